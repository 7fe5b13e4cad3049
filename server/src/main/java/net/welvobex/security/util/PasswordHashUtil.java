package net.welvobex.security.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Checks a password against its stored hash: the digest (algorithm) of salt and password, in the
 * given encoding, written as base64 or hex (output).
 */
public final class PasswordHashUtil {

    private PasswordHashUtil() {
    }

    public static String hashPassword(String password, String algorithm, String encoding, String salt, String output) throws Exception {
        final MessageDigest digest = MessageDigest.getInstance(algorithm);
        final Charset charset = Charset.forName(encoding);
        if (salt != null) {
            digest.update(salt.getBytes(charset));
        }
        final byte[] hash = digest.digest(password.getBytes(charset));
        return "hex".equalsIgnoreCase(output) ? HexFormat.of().formatHex(hash) : Base64.getEncoder().encodeToString(hash);
    }

    public static boolean validatePassword(String password, String storedPassword, String algorithm, String encoding, String salt, String output) throws Exception {
        if (password == null || storedPassword == null) {
            return false;
        }
        final String hash = hashPassword(password, algorithm, encoding, salt, output);
        final Charset charset = Charset.forName(encoding);
        return "hex".equalsIgnoreCase(output)
            ? MessageDigest.isEqual(hash.getBytes(charset), storedPassword.toLowerCase().getBytes(charset))
            : MessageDigest.isEqual(hash.getBytes(charset), storedPassword.getBytes(charset));
    }

}
