package net.welvobex.security.jwt.cci;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Service for creating and validating API tokens with scopes.
 * <p>
 * This service handles the lifecycle of custom API tokens, including
 * generation with scopes and validation.
 */
public record ApiTokenService(JwtConfiguration config) {
    private static final Logger logger = Logger.getLogger(ApiTokenService.class.getName());
    private static final String AUDIENCE_API = "welvobexAPI";
    private static final String CLAIM_SCOPE = "scope";

    /**
     * Creates a new API token for the given user with specified scopes.
     *
     * @param username the username
     * @param scopes   list of scopes to grant
     * @param ttl      the time-to-live for the token
     *
     * @return the JWT API token string
     *
     * @throws JwtCreationException if token signing fails
     */
    public String createApiToken(String username, List<ApiScope> scopes, Duration ttl) throws JwtCreationException {
        try {
            // This check sits inside the try, so a null or empty scope list reaches the caller as
            // JwtCreationException, not IllegalArgumentException.
            if (scopes == null || scopes.isEmpty()) {
                throw new IllegalArgumentException("At least one scope is required");
            }

            Date now = new Date();
            // A zero or negative ttl yields a token that validation rejects as soon as the current
            // time passes its expiry. A null ttl fails here and is wrapped like any other error.
            Date expiryTime = Date.from(now.toInstant().plus(ttl));

            // Build scope string (comma-separated)
            String scopeString = scopes.stream()
                    .map(ApiScope::scope)
                    .collect(Collectors.joining(","));

            JWTClaimsSet claimsSet = new JWTClaimsSet.Builder()
                    .subject(username)
                    .issuer(config.getExpectedIssuer())
                    .audience(AUDIENCE_API)
                    .issueTime(now)
                    .expirationTime(expiryTime)
                    .notBeforeTime(now)
                    .claim(CLAIM_SCOPE, scopeString)
                    .build();

            // RS256 must agree with the RSASSAVerifier used in validateAndExtractUsername; both
            // sides load keys from the same configuration.
            JWSHeader header = new JWSHeader.Builder(JWSAlgorithm.RS256).build();
            SignedJWT signedJWT = new SignedJWT(header, claimsSet);

            RSASSASigner signer = new RSASSASigner(config.loadPrivateKey());
            signedJWT.sign(signer);

            String token = signedJWT.serialize();
            logger.fine("API token created for user: " + username + " with scopes: " + scopeString +
                    ", expires: " + expiryTime);
            return token;

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to create API token for user: " + username, e);
            throw new JwtCreationException("Failed to create API token", e);
        }
    }

    /**
     * Validates an API token signed by this server for specific scopes.
     *
     * @param token          the JWT API token string
     * @param requiredScopes scopes required to access the resource
     *
     * @return the username from the token
     *
     * @throws JwtValidationException if token is invalid, expired, or missing required scopes
     */
    public String validateAndExtractUsername(String token, List<ApiScope> requiredScopes) throws JwtValidationException {
        try {
            // Thrown inside the try, so the generic catch below turns it into
            // JwtValidationException.
            if (requiredScopes == null || requiredScopes.isEmpty()) {
                throw new IllegalArgumentException("At least one required scope must be specified");
            }

            SignedJWT signedJWT = SignedJWT.parse(token);

            // Verify signature
            RSASSAVerifier verifier = new RSASSAVerifier(config.loadPublicKey());
            // Claims are read only after the signature check, so no claim is trusted before it
            // passes.
            if (!signedJWT.verify(verifier)) {
                throw new JwtValidationException("Token signature verification failed");
            }

            JWTClaimsSet claims = signedJWT.getJWTClaimsSet();

            // Validate issuer
            if (!config.getExpectedIssuer().equals(claims.getIssuer())) {
                throw new JwtValidationException("Invalid issuer: " + claims.getIssuer());
            }

            // Validate audience
            if (!claims.getAudience().contains(AUDIENCE_API)) {
                throw new JwtValidationException("Invalid audience");
            }

            // Validate expiration
            Date now = new Date();
            // exp is mandatory here while nbf is optional. There is no clock-skew allowance, and a
            // token is still accepted at the exact expiry instant, because after() is strict.
            if (claims.getExpirationTime() == null || now.after(claims.getExpirationTime())) {
                throw new JwtValidationException("Token expired");
            }

            // Validate nbf (not before)
            if (claims.getNotBeforeTime() != null && now.before(claims.getNotBeforeTime())) {
                throw new JwtValidationException("Token not yet valid");
            }

            String username = claims.getSubject();
            if (username == null || username.isEmpty()) {
                throw new JwtValidationException("Token has no subject");
            }

            // Extract and validate scopes
            String scopeClaim = claims.getStringClaim(CLAIM_SCOPE);
            if (scopeClaim == null || scopeClaim.isEmpty()) {
                throw new JwtValidationException("Token has no scope claim");
            }

            // Parse token scopes
            Set<ApiScope> tokenScopes = Arrays.stream(scopeClaim.split(","))
                    .map(String::trim)
                    .map(ApiScope::fromString)
                    .collect(Collectors.toSet());

            // Check if all required scopes are present
            for (ApiScope requiredScope : requiredScopes) {
                if (!tokenScopes.contains(requiredScope)) {
                    throw new JwtValidationException("Missing required scope: " + requiredScope.scope());
                }
            }

            logger.fine("Token validated successfully for user: " + username + " with scopes: " + scopeClaim);
            return username;

        } catch (JwtValidationException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Token validation failed", e);
            throw new JwtValidationException("Token validation failed: " + e.getMessage(), e);
        }
    }

    /**
     * Describes a token without validating signature or required scopes.
     *
     * @param token the JWT token string
     *
     * @return a map of token claims
     *
     * @throws JwtValidationException if token cannot be parsed
     */
    public static Map<String, Object> describe(String token) throws JwtValidationException {
        // Static and unverified: the signature, issuer and audience are never checked, so "valid"
        // below reflects only the exp/nbf time window.
        try {
            SignedJWT signedJWT = SignedJWT.parse(token);
            JWTClaimsSet claims = signedJWT.getJWTClaimsSet();

            Map<String, Object> description = new LinkedHashMap<>();
            description.put("algorithm", signedJWT.getHeader().getAlgorithm().getName());
            description.put("type", signedJWT.getHeader().getType() != null ? 
                signedJWT.getHeader().getType().toString() : null);
            description.put("subject", claims.getSubject());
            description.put("issuer", claims.getIssuer());
            description.put("audience", claims.getAudience());
            description.put("issuedAt", claims.getIssueTime());
            description.put("expirationTime", claims.getExpirationTime());
            description.put("notBefore", claims.getNotBeforeTime());
            description.put("jwtID", claims.getJWTID());

            // Add custom claims (non-standard claim names)
            Map<String, Object> customClaims = new LinkedHashMap<>();
            // The scope claim is not in the standard list, so it appears under customClaims.
            for (String claim : claims.getClaims().keySet()) {
                if (!isStandardClaim(claim)) {
                    customClaims.put(claim, claims.getClaim(claim));
                }
            }
            if (!customClaims.isEmpty()) {
                description.put("customClaims", customClaims);
            }

            // Add validation status
            Date now = new Date();
            boolean isExpired = claims.getExpirationTime() != null && now.after(claims.getExpirationTime());
            boolean isNotYetValid = claims.getNotBeforeTime() != null && now.before(claims.getNotBeforeTime());
            description.put("expired", isExpired);
            description.put("notYetValid", isNotYetValid);
            description.put("valid", !isExpired && !isNotYetValid);

            return description;

        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to describe token", e);
            throw new JwtValidationException("Failed to describe token: " + e.getMessage(), e);
        }
    }

    /**
     * Checks if a claim name is a standard JWT claim.
     *
     * @param claimName the claim name
     *
     * @return true if the claim is a standard JWT claim
     */
    private static boolean isStandardClaim(String claimName) {
        return switch (claimName) {
            // These are the claims already placed in the description above; excluding them keeps
            // customClaims free of duplicates.
            case "sub", "iss", "aud", "exp", "nbf", "iat", "jti" -> true;
            default -> false;
        };
    }
}
