package net.welvobex.security.jwt.cci;

import java.security.Principal;
import java.util.Map;
import java.util.Objects;

/**
 * Principal implementation for JWT-based authentication.
 * 
 * This class represents an authenticated user principal extracted from a JWT token.
 * It provides access to claims and metadata from the token.
 */
public class JwtPrincipal implements Principal {

    private final String name;
    private final String accessToken;
    private final java.util.Date tokenExpiry;
    private final Map<String, Object> claims;

    /**
     * Get the raw access token for forwarding to downstream services.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Get the token expiration date.
     */
    public java.util.Date getTokenExpiry() {
        return tokenExpiry;
    }

    /**
     * name and claims must be non-null; accessToken and tokenExpiry may be null. The claims map
     * and the Date are stored by reference, so later changes by the caller show through.
     */
    public JwtPrincipal(String name, String accessToken, java.util.Date tokenExpiry, Map<String, Object> claims) {
        this.name = Objects.requireNonNull(name, "Name cannot be null");
        this.accessToken = accessToken;
        this.tokenExpiry = tokenExpiry;
        this.claims = Objects.requireNonNull(claims, "Claims cannot be null");
    }

    /**
     * Gets the subject/name from the JWT token.
     * 
     * @return Principal name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Gets a claim value from the JWT token.
     * 
     * @param claimName The claim name (e.g., "email", "roles")
     * @return The claim value, or null if not found
     */
    public Object getClaim(String claimName) {
        return claims.get(claimName);
    }

    /**
     * Gets a claim as String.
     * 
     * @param claimName The claim name
     * @return The claim value as String, or null if not found
     */
    public String getStringClaim(String claimName) {
        Object value = claims.get(claimName);
        // Non-string claims become their toString form, e.g. a list claim gives "[a, b]".
        return value != null ? value.toString() : null;
    }

    /**
     * Gets all claims from the JWT token.
     * 
     * @return Immutable Map of all claims
     */
    public Map<String, Object> getAllClaims() {
        // Map.copyOf throws NullPointerException if any claim key or value is null, while getClaim
        // would just return it.
        return Map.copyOf(claims);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        JwtPrincipal that = (JwtPrincipal) obj;
        // Identity is name plus raw token, and expiry and claims are ignored. The same user
        // holding two tokens gives unequal principals.
        return Objects.equals(name, that.name) && Objects.equals(accessToken, that.accessToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, accessToken);
    }

    @Override
    public String toString() {
        // Token and claims are left out, so logging a principal does not expose them.
        return String.format("JwtPrincipal{name='%s'}", name);
    }
}
