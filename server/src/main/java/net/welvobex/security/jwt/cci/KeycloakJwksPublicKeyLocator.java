package net.welvobex.security.jwt.cci;

import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keycloak JWKS (JSON Web Key Set) Public Key Locator
 * 
 * Fetches and caches public keys from Keycloak JWKS endpoint
 * for RS256 JWT signature verification.
 */
public class KeycloakJwksPublicKeyLocator {

    private static final Logger logger = Logger.getLogger(KeycloakJwksPublicKeyLocator.class.getName());
    
    private final String jwksUrl;
    private final HttpClient httpClient;
    
    // Cache for public keys (key = kid, value = cached key with timestamp)
    private final Map<String, CachedKey> keyCache;
    
    // Cache TTL: 1 hour
    private static final long CACHE_TTL_MS = 3600000;
    
    /**
     * Create a new JWKS public key locator.
     * 
     * @param jwksUrl The JWKS endpoint URL (e.g., http://keycloak:8080/realms/welvobex/protocol/openid-connect/certs)
     */
    public KeycloakJwksPublicKeyLocator(String jwksUrl) {
        // The connect timeout bounds only connection setup; each JWKS request gets its own timeout
        // in refreshKeys.
        this.jwksUrl = jwksUrl;
        this.httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();
        this.keyCache = new ConcurrentHashMap<>();
        logger.info("KeycloakJwksPublicKeyLocator initialized with JWKS URL: " + jwksUrl);
    }
    
    /**
     * Get a public key by Key ID (kid).
     * 
     * @param kid The Key ID from the JWT header
     * @return The RSA public key
     * @throws Exception if key cannot be fetched or is not found
     */
    public RSAPublicKey getPublicKey(String kid) throws Exception {
        // A blank kid is rejected before the cache or the network is touched.
        if (kid == null || kid.isBlank()) {
            throw new JwtValidationException("JWT header is missing 'kid'");
        }
        
        // Check cache first
        CachedKey cached = keyCache.get(kid);
        // Expired entries are not removed; a later refresh only overwrites them.
        if (cached != null && !cached.isExpired()) {
            logger.fine("Using cached public key for kid: " + kid);
            return cached.publicKey;
        }
        
        // Fetch fresh keys from JWKS endpoint
        logger.info("Fetching JWKS from Keycloak: " + jwksUrl);
        // Every miss or expiry fetches the whole set, so each unknown kid costs one HTTP request.
        refreshKeys();
        
        // Check cache again after refresh
        cached = keyCache.get(kid);
        if (cached == null || cached.isExpired()) {
            throw new JwtValidationException("Public key not found for kid: " + kid);
        }
        
        return cached.publicKey;
    }
    
    /**
     * Get all cached public keys, fetching them if the cache is empty.
     * 
     * @return List of all cached RSA public keys
     */
    public List<RSAPublicKey> getAllPublicKeys() throws Exception {
        // Keys are returned regardless of age; the TTL applies only in getPublicKey.
        if (keyCache.isEmpty()) {
            refreshKeys();
        }
        
        List<RSAPublicKey> keys = new ArrayList<>();
        for (CachedKey cached : keyCache.values()) {
            if (cached != null && cached.publicKey != null) {
                keys.add(cached.publicKey);
            }
        }
        
        // A second fetch happens only when the cache held no usable key. If the JWKS holds only
        // non-RSA keys, the cache stays empty.
        if (keys.isEmpty()) {
            refreshKeys();
            for (CachedKey cached : keyCache.values()) {
                if (cached != null && cached.publicKey != null) {
                    keys.add(cached.publicKey);
                }
            }
        }
        
        return keys;
    }
    
    /**
     * Refresh the key cache from the JWKS endpoint.
     * 
     * @throws Exception if JWKS cannot be fetched or parsed
     */
    private synchronized void refreshKeys() throws Exception {
        // refreshKeys is synchronized, so fetches run one at a time, but callers waiting behind a
        // fetch still run their own afterwards.
        try {
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(jwksUrl))
                .timeout(Duration.ofSeconds(10))
                .GET()
                .build();
            
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            
            // Any status other than 200, including other 2xx codes, fails the refresh.
            if (response.statusCode() != 200) {
                throw new Exception("JWKS endpoint returned status: " + response.statusCode());
            }
            
            JWKSet jwkSet = JWKSet.parse(response.body());
            
            // Cache all keys
            for (JWK jwk : jwkSet.getKeys()) {
                // Non-RSA entries such as EC or symmetric keys are skipped.
                if (jwk instanceof RSAKey) {
                    RSAKey rsaKey = (RSAKey) jwk;
                    String kid = rsaKey.getKeyID();
                    RSAPublicKey publicKey = rsaKey.toRSAPublicKey();
                    
                    // A refresh adds or replaces entries and resets their age. It never removes
                    // kids missing from the new set.
                    keyCache.put(kid, new CachedKey(publicKey));
                    logger.fine("Cached public key with kid: " + kid);
                }
            }
            
            // The count includes keys kept from earlier refreshes.
            logger.info("Successfully refreshed JWKS cache with " + keyCache.size() + " keys");
            
        } catch (Exception e) {
            // Logged and rethrown so callers still see the original cause.
            logger.log(Level.SEVERE, "Failed to refresh JWKS from Keycloak", e);
            throw e;
        }
    }
    
    /**
     * Clear the key cache.
     */
    public void clearCache() {
        // The next lookup fetches from the endpoint again.
        keyCache.clear();
        logger.info("JWKS cache cleared");
    }
    
    /**
     * Internal class to hold cached key with timestamp.
     */
    private static class CachedKey {
        final RSAPublicKey publicKey;
        final long timestamp;
        
        CachedKey(RSAPublicKey publicKey) {
            this.publicKey = publicKey;
            this.timestamp = System.currentTimeMillis();
        }
        
        boolean isExpired() {
            // The comparison is strict: a key cached at t=0 is still valid at 3,600,000 ms and
            // expired from 3,600,001 ms.
            return System.currentTimeMillis() - timestamp > CACHE_TTL_MS;
        }
    }
}
