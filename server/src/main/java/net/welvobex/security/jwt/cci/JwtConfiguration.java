/*
 * Builds the JWT settings once from a filter or servlet configuration, where each setting is read
 * with ConfigurationUtil.getParameter and a nested call or literal supplies its default, and all
 * fields are final. Some values are derived while reading: the JWKS URL, and an expected issuer
 * that depends on Keycloak mode. Getters expose the settings, and three loaders build keys on
 * demand. Keystore keys are loaded through KeyStoreUtil. Legacy public keys come from listed files
 * and from an optional directory, and each may be PEM or raw DER.
 */
package net.welvobex.security.jwt.cci;

import java.util.Base64;

import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

import net.welvobex.security.util.ConfigurationUtil;
import net.welvobex.security.util.KeyStoreUtil;

/**
 * JWT Configuration for keystore and validation settings.
 * 
 * Supports both legacy JWT mode and Keycloak OIDC mode.
 */
public class JwtConfiguration {

    private static final Logger logger = Logger.getLogger(JwtConfiguration.class.getName());

    private final boolean useKeycloak;
    private final String keycloakAuthServerUrl;
    private final String keycloakRealm;
    private final String keycloakJwksUrl;
    private final String legacyIssuer;
    private final String expectedIssuer;
    private final String expectedAudience;
    private final java.util.Optional<String> expectedScope;
    private final String keystorePath;
    private final List<String> legacyPublicKeyPaths;
    private final java.util.Optional<String> legacyPublicKeyDirectory;
    private final String keystorePassword;
    private final String keyAlias;
    private final List<String> excludedPaths;
    
    // Keycloak-specific configuration
    private final String keycloakInternalUrl;
    private final String keycloakClientIdSmartui;
    private final String keycloakClientIdCore;
    private final String keycloakClientIdApps;
    private final String keycloakClientIdExtApi;
    private final String keycloakClientIdMobile;
    private final String keycloakClientSecretSmartui;
    private final String keycloakClientSecretCore;
    private final String keycloakClientSecretApps;
    private final long keycloakSessionValidationIntervalMs;
    private final int keycloakConnectionPoolSize;
    private final String jwtKeyPassword;

    /**
     * The cast to Object selects the private constructor; a plain this(fc) would be a recursive
     * constructor call and would not compile.
     */
    public JwtConfiguration(FilterConfig fc) {
        this((Object) fc);
    }

    public JwtConfiguration(ServletConfig sc) {
        this((Object) sc);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so any other value for
     * KEYCLOAK_ENABLED leaves Keycloak mode off.
     */
    private JwtConfiguration(Object sc) {
        // Keycloak configuration
        this.useKeycloak = Boolean.parseBoolean(
            ConfigurationUtil.getParameter(sc, "KEYCLOAK_ENABLED", "false")
        );
        
        this.keycloakAuthServerUrl = ConfigurationUtil.getParameter(sc,
            "KEYCLOAK_AUTH_SERVER_URL",
            ConfigurationUtil.getParameter(sc, "keycloak.auth.server.url", "http://localhost:8180")
        );
        
        // Use internal URL for JWKS fetching, falling back to the auth server URL
        String internalUrl = ConfigurationUtil.getParameter(sc, "KEYCLOAK_INTERNAL_URL", null);
        String jwksBaseUrl = internalUrl != null && !internalUrl.isEmpty() ? internalUrl : keycloakAuthServerUrl;
        
        // Precedence is the KEYCLOAK_REALM parameter, then keycloak.realm, then the KEYCLOAK_REALM
        // environment variable, then "welvobex".
        this.keycloakRealm = ConfigurationUtil.getParameter(sc,
            "KEYCLOAK_REALM",
            ConfigurationUtil.getParameter(sc, "keycloak.realm",
                System.getenv().getOrDefault("KEYCLOAK_REALM", "welvobex"))
        );
        
        this.keycloakJwksUrl = jwksBaseUrl + "/realms/" + keycloakRealm + "/protocol/openid-connect/certs";
        
        this.legacyIssuer = ConfigurationUtil.getParameter(sc,
            "jwt.issuer",
            "https://issuer.example"
        );
        this.expectedIssuer = useKeycloak
            ? keycloakAuthServerUrl + "/realms/" + keycloakRealm
            : legacyIssuer;
        this.expectedAudience = ConfigurationUtil.getParameter(sc,
            "jwt.audience",
            "welvobexRest"
        );
        // The Optional is empty when no scope is configured, so scope checking can be skipped.
        this.expectedScope = java.util.Optional.ofNullable(
            ConfigurationUtil.getParameter(sc, "jwt.scope", null)
        );
        this.keystorePath = ConfigurationUtil.getParameter(sc,
            "welvobex.jwt.keystore.path",
            ""
        );
        // Blank entries are dropped, so an unset parameter yields an empty list and no explicit
        // files are loaded.
        this.legacyPublicKeyPaths = splitCommaSeparated(ConfigurationUtil.getParameter(sc,
            "welvobex.jwt.legacy.public.key.paths",
            ""
        ));
        // A value that is only whitespace becomes an empty Optional rather than a directory path.
        this.legacyPublicKeyDirectory = java.util.Optional.ofNullable(ConfigurationUtil.getParameter(sc,
            "welvobex.jwt.legacy.public.key.dir",
            null
        )).map(String::trim).filter(value -> !value.isBlank());
        // The welvobex.jwt.keystore.password parameter beats JWT_KEYSTORE_PASSWORD; with both absent
        // the password is empty.
        this.keystorePassword = ConfigurationUtil.getParameter(sc,
            "welvobex.jwt.keystore.password",
            ConfigurationUtil.getParameter(sc, "JWT_KEYSTORE_PASSWORD", "")
        );
        this.keyAlias = ConfigurationUtil.getParameter(sc,
            "welvobex.jwt.keystore.alias",
            "jwt-key"
        );
        // Entries are trimmed but, unlike splitCommaSeparated, blanks are kept: " /login ,
        // /health" gives [/login, /health], while "/a,,/b" gives a middle entry of "". The list
        // cannot be modified.
        this.excludedPaths = Arrays
            .stream(ConfigurationUtil.getParameter(sc,
                "jwt.excludedPaths",
                "/login,/public,/health,/static"
            ).split(","))
            .map(String::trim)
            .toList();
        
        // Keycloak client configuration
        this.keycloakInternalUrl = ConfigurationUtil.getParameter(sc,
            "KEYCLOAK_INTERNAL_URL",
            "http://welvobex-keycloak:8080"
        );
        this.keycloakClientIdSmartui = ConfigurationUtil.getParameter(sc,
            "KEYCLOAK_CLIENT_ID_SMARTUI",
            ConfigurationUtil.getParameter(sc, "keycloak.client.id.smartui", "welvobex-smartui")
        );
        this.keycloakClientIdCore = ConfigurationUtil.getParameter(sc,
            "KEYCLOAK_CLIENT_ID_CORE",
            ConfigurationUtil.getParameter(sc, "keycloak.client.id.core", "welvobex-core")
        );
        this.keycloakClientIdApps = ConfigurationUtil.getParameter(sc,
            "KEYCLOAK_CLIENT_ID_APPS",
            ConfigurationUtil.getParameter(sc, "keycloak.client.id.apps", "welvobex-apps")
        );
        this.keycloakClientIdExtApi = ConfigurationUtil.getParameter(sc,
            "KEYCLOAK_CLIENT_ID_EXT_API",
            ConfigurationUtil.getParameter(sc, "keycloak.client.id.ext.api", "welvobex-ext-api")
        );
        this.keycloakClientIdMobile = ConfigurationUtil.getParameter(sc,
            "KEYCLOAK_CLIENT_ID_MOBILE",
            ConfigurationUtil.getParameter(sc, "keycloak.client.id.mobile", "welvobex-mobile")
        );
        this.keycloakClientSecretSmartui = ConfigurationUtil.getParameter(sc,
            "KEYCLOAK_CLIENT_SECRET_SMARTUI",
            System.getenv().getOrDefault("KEYCLOAK_CLIENT_SECRET_SMARTUI", "")
        );
        this.keycloakClientSecretCore = ConfigurationUtil.getParameter(sc,
            "KEYCLOAK_CLIENT_SECRET_CORE",
            System.getenv().getOrDefault("KEYCLOAK_CLIENT_SECRET_CORE", "")
        );
        // With no Apps secret set, the SmartUI secret is reused.
        this.keycloakClientSecretApps = ConfigurationUtil.getParameter(sc,
            "KEYCLOAK_CLIENT_SECRET_APPS",
            keycloakClientSecretSmartui
        );
        // A non-numeric value throws NumberFormatException here, and the whole configuration then
        // fails to build; the same holds for the pool size below.
        this.keycloakSessionValidationIntervalMs = Long.parseLong(
            ConfigurationUtil.getParameter(sc,
                "KEYCLOAK_SESSION_VALIDATION_INTERVAL_MS",
                System.getenv().getOrDefault("KEYCLOAK_SESSION_VALIDATION_INTERVAL_MS", "30000")
            )
        );
        this.keycloakConnectionPoolSize = Integer.parseInt(
            ConfigurationUtil.getParameter(sc,
                "KEYCLOAK_CONNECTION_POOL_SIZE",
                System.getenv().getOrDefault("KEYCLOAK_CONNECTION_POOL_SIZE", "20")
            )
        );
        this.jwtKeyPassword = ConfigurationUtil.getParameter(sc,
            "JWT_KEY_PASSWORD",
            System.getenv().getOrDefault("JWT_KEY_PASSWORD", "")
        );

        // Only the mode, issuer and audience are logged; no passwords or client secrets.
        logger.info("JWT Configuration loaded - Mode: " + (useKeycloak ? "Keycloak" : "Legacy") + 
                    ", Issuer: " + expectedIssuer + ", Audience: " + expectedAudience);
    }

    public RSAPublicKey loadPublicKey() throws Exception {
        // The cast throws ClassCastException if the aliased keystore entry does not hold an RSA
        // key.
        return (RSAPublicKey) KeyStoreUtil.loadPublicKey(
            keystorePath,
            keystorePassword,
            keyAlias
        );
    }

    /**
     * Explicit paths are loaded first, in configured order, and then directory files sorted by
     * path, so the order of the result is stable. Any file that cannot be read or parsed throws
     * and aborts the whole load. The returned list cannot be modified.
     */
    public List<RSAPublicKey> loadLegacyPublicKeys() throws Exception {
        List<RSAPublicKey> publicKeys = new ArrayList<>();
        for (String publicKeyPath : legacyPublicKeyPaths) {
            publicKeys.add(loadPublicKeyFile(Path.of(publicKeyPath)));
        }

        if (legacyPublicKeyDirectory.isPresent()) {
            Path directory = Path.of(legacyPublicKeyDirectory.get());
            // A missing directory is logged and the keys already loaded from explicit paths are
            // still returned. A path that exists but is not a directory throws instead.
            if (Files.notExists(directory)) {
                logger.info("Legacy JWT public key directory does not exist: " + directory);
                return List.copyOf(publicKeys);
            }
            if (!Files.isDirectory(directory)) {
                throw new IllegalArgumentException("Legacy JWT public key directory is not a directory: "
                    + directory);
            }
            // try-with-resources closes the directory stream that Files.list opens.
            try (Stream<Path> paths = Files.list(directory)) {
                for (Path path : paths
                    .filter(Files::isRegularFile)
                    .filter(JwtConfiguration::isLegacyPublicKeyCandidate)
                    .sorted()
                    .toList()) {
                    publicKeys.add(loadPublicKeyFile(path));
                }
            }
        }

        return List.copyOf(publicKeys);
    }

    public RSAPrivateKey loadPrivateKey() throws Exception {
        // JWT_KEY_PASSWORD is used as the key-entry password only when it is non-blank; otherwise
        // the keystore password is used for both the store and the entry.
        String effectivePrivateKeyPassword = jwtKeyPassword == null || jwtKeyPassword.isBlank()
            ? keystorePassword
            : jwtKeyPassword;
        try {
            return (RSAPrivateKey) KeyStoreUtil.loadPrivateKey(
                keystorePath,
                keystorePassword,
                keyAlias,
                effectivePrivateKeyPassword
            );
        } catch (Exception ex) {
            // A retry happens only when a distinct key password was tried. It then uses the
            // three-argument overload, so a keystore whose entry shares the store password still
            // loads. When the passwords match, the original exception is rethrown.
            if (!effectivePrivateKeyPassword.equals(keystorePassword)) {
                logger.fine("Could not load JWT private key with JWT_KEY_PASSWORD; retrying with keystore password");
                return (RSAPrivateKey) KeyStoreUtil.loadPrivateKey(
                    keystorePath,
                    keystorePassword,
                    keyAlias
                );
            }
            throw ex;
        }
    }

    public String getExpectedIssuer() {
        return expectedIssuer;
    }

    public String getLegacyIssuer() {
        return legacyIssuer;
    }

    public String getExpectedAudience() {
        return expectedAudience;
    }

    public List<String> getLegacyPublicKeyPaths() {
        return legacyPublicKeyPaths;
    }

    public java.util.Optional<String> getLegacyPublicKeyDirectory() {
        return legacyPublicKeyDirectory;
    }

    public List<String> getExcludedPaths() {
        return excludedPaths;
    }

    /**
     * Check if Keycloak JWT validation should be used instead of legacy mode.
     */
    public boolean isUseKeycloak() {
        return useKeycloak;
    }

    /**
     * Get Keycloak authentication server URL.
     */
    public String getKeycloakAuthServerUrl() {
        return keycloakAuthServerUrl;
    }

    /**
     * Get Keycloak realm name.
     */
    public String getKeycloakRealm() {
        return keycloakRealm;
    }

    /**
     * Get Keycloak JWKS endpoint URL for fetching public keys.
     */
    public String getKeycloakJwksUrl() {
        return keycloakJwksUrl;
    }

    /**
     * Get Keycloak internal URL.
     */
    public String getKeycloakInternalUrl() {
        return keycloakInternalUrl;
    }

    /**
     * Get SmartUI OAuth 2.0 client ID.
     */
    public String getKeycloakClientIdSmartui() {
        return keycloakClientIdSmartui;
    }

    /**
     * Get Core OAuth 2.0 client ID.
     */
    public String getKeycloakClientIdCore() {
        return keycloakClientIdCore;
    }

    /**
     * Get Apps OAuth 2.0 client ID.
     */
    public String getKeycloakClientIdApps() {
        return keycloakClientIdApps;
    }

    /**
     * Get External API OAuth 2.0 client ID.
     */
    public String getKeycloakClientIdExtApi() {
        return keycloakClientIdExtApi;
    }

    /**
     * Get Mobile OAuth 2.0 client ID.
     */
    public String getKeycloakClientIdMobile() {
        return keycloakClientIdMobile;
    }

    /**
     * Get SmartUI client secret (for confidential clients).
     */
    public String getKeycloakClientSecretSmartui() {
        return keycloakClientSecretSmartui;
    }

    /**
     * Get Core client secret.
     */
    public String getKeycloakClientSecretCore() {
        return keycloakClientSecretCore;
    }

    /**
     * Get Apps client secret.
     */
    public String getKeycloakClientSecretApps() {
        return keycloakClientSecretApps;
    }

    public java.util.Optional<String> getExpectedScope() {
        return expectedScope;
    }

    /**
     * Get session validation interval in milliseconds.
     */
    public long getKeycloakSessionValidationIntervalMs() {
        return keycloakSessionValidationIntervalMs;
    }

    /**
     * Get connection pool size.
     */
    public int getKeycloakConnectionPoolSize() {
        return keycloakConnectionPoolSize;
    }

    public String getJwtKeyPassword() {
        return jwtKeyPassword;
    }

    /**
     * Returns an empty list for null or blank input and skips blank entries: "a.pem, ,b.pub" gives
     * [a.pem, b.pub]. The result cannot be modified.
     */
    private static List<String> splitCommaSeparated(String value) {
        if (value == null || value.isBlank()) {
            return Collections.emptyList();
        }
        return Arrays.stream(value.split(","))
            .map(String::trim)
            .filter(entry -> !entry.isBlank())
            .toList();
    }

    private static RSAPublicKey loadPublicKeyFile(Path path) throws Exception {
        // PEM armor is stripped first; the remaining bytes must be an X.509 SubjectPublicKeyInfo
        // encoding, or generatePublic throws.
        byte[] encoded = decodePublicKeyBytes(Files.readAllBytes(path));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        var publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(encoded));
        // A key of another algorithm is rejected with an error that names the file.
        if (!(publicKey instanceof RSAPublicKey rsaPublicKey)) {
            throw new IllegalArgumentException("Legacy JWT public key is not an RSA key: " + path);
        }
        return rsaPublicKey;
    }

    private static boolean isLegacyPublicKeyCandidate(Path path) {
        // The file name is lowercased, so KEY.PEM matches. Because && binds tighter than ||, the
        // "pub" test applies only to .der: public.der matches, server.der does not, and any .pem
        // or .pub file matches.
        String fileName = path.getFileName().toString().toLowerCase();
        return fileName.endsWith(".pem")
            || fileName.endsWith(".pub")
            || fileName.endsWith(".der") && fileName.contains("pub");
    }

    /**
     * Input without a "-----BEGIN" marker is returned unchanged and treated as DER. Otherwise the
     * BEGIN and END lines and all whitespace are removed, and the rest is Base64-decoded. The
     * basic decoder throws IllegalArgumentException on any non-Base64 character left over.
     */
    private static byte[] decodePublicKeyBytes(byte[] input) {
        String value = new String(input, StandardCharsets.US_ASCII);
        if (!value.contains("-----BEGIN")) {
            return input;
        }
        String base64 = value
            .replaceAll("-----BEGIN [^-]+-----", "")
            .replaceAll("-----END [^-]+-----", "")
            .replaceAll("\\s", "");
        return Base64.getDecoder().decode(base64);
    }
}
