package net.welvobex.security.util;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Loads keys from a key store file (PKCS12 or JKS).
 */
public final class KeyStoreUtil {

    private KeyStoreUtil() {
    }

    private static KeyStore load(String keystorePath, String keystorePassword) throws Exception {
        final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(Path.of(keystorePath))) {
            keyStore.load(in, keystorePassword == null ? null : keystorePassword.toCharArray());
        }
        return keyStore;
    }

    /**
     * The public key of the certificate stored under the alias.
     */
    public static PublicKey loadPublicKey(String keystorePath, String keystorePassword, String alias) throws Exception {
        final Certificate certificate = load(keystorePath, keystorePassword).getCertificate(alias);
        if (certificate == null) {
            throw new IllegalArgumentException("No certificate for alias " + alias + " in " + keystorePath);
        }
        return certificate.getPublicKey();
    }

    /**
     * The private key stored under the alias, protected by the key store password.
     */
    public static PrivateKey loadPrivateKey(String keystorePath, String keystorePassword, String alias) throws Exception {
        return loadPrivateKey(keystorePath, keystorePassword, alias, keystorePassword);
    }

    public static PrivateKey loadPrivateKey(String keystorePath, String keystorePassword, String alias, String keyPassword) throws Exception {
        final Key key = load(keystorePath, keystorePassword).getKey(alias, keyPassword == null ? null : keyPassword.toCharArray());
        if (!(key instanceof PrivateKey privateKey)) {
            throw new IllegalArgumentException("No private key for alias " + alias + " in " + keystorePath);
        }
        return privateKey;
    }

}
