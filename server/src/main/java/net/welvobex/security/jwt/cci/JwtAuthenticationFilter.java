/*
 * Authenticates each HTTP request by a bearer JWT before letting it reach the rest of the filter
 * chain. init reads the settings once and loads the RSA verification keys. doFilter then does the
 * following for each request: it passes through in pass-through mode or for excluded paths,
 * extracts the token, and verifies its signature. The signature is checked against the JWKS keys
 * first with the legacy keys as fallback, or against the legacy keys alone. It then checks the
 * time, issuer, audience, scope, role and identity claims and wraps the request with a
 * JwtPrincipal. Any failure ends the request with a JSON 401 body instead of calling the chain,
 * and every field set in init is read by later doFilter calls.
 */
package net.welvobex.security.jwt.cci;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.welvobex.security.util.ConfigurationUtil;

public class JwtAuthenticationFilter implements Filter {

    private static final Logger logger = Logger.getLogger(JwtAuthenticationFilter.class.getName());

    private static final String BEARER_PREFIX = "Bearer ";
    private static final String AUTHORIZATION_HEADER = "Authorization";

    private JwtConfiguration config;
    private KeycloakJwksPublicKeyLocator keycloakKeyLocator;
    /**
     * Primary key from config.loadPublicKey(); in JWKS mode it stays null when loading fails,
     * otherwise it is also the first entry of legacyPublicKeys.
     */
    private RSAPublicKey publicKey;
    /**
     * Combined with config.isUseKeycloak() being false, this turns the whole filter into a
     * pass-through.
     */
    private boolean keycloakOnly;
    private String authenticatedAuthType;
    private String signedJwtAttribute;
    private String principalClaim;
    /**
     * Starts as an empty immutable list, so verifyWithLegacyPublicKey returns false when init
     * returned early in pass-through mode.
     */
    private List<RSAPublicKey> legacyPublicKeys = List.of();
    /**
     * An empty list disables the role check in validateRequiredRoles.
     */
    private List<String> requiredRoles = List.of();
    /**
     * Records which key set verified the token; validateClaims uses it to allow the legacy issuer
     * only for legacy-signed tokens in JWKS mode.
     */
    private enum SignatureSource {
        KEYCLOAK_JWKS,
        LEGACY_KEYSTORE
    }

    /**
     * Carries both the parsed JWT and its claims so doFilter can expose the signed JWT as a
     * request attribute without parsing the token again.
     */
    private record AuthenticationResult(SignedJWT signedJWT, JWTClaimsSet claimsSet) {
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        try {
            config = new JwtConfiguration(filterConfig);
            // Boolean.parseBoolean yields false for any value other than "true" in any letter
            // case, so a mistyped setting leaves the filter active.
            keycloakOnly = Boolean.parseBoolean(ConfigurationUtil.getParameter(
                    filterConfig,
                    "jwt.keycloakOnly",
                    "false"));
            authenticatedAuthType = optionalConfigValue(filterConfig, "jwt.authType");
            signedJwtAttribute = optionalConfigValue(filterConfig, "jwt.signedJwtAttribute");
            principalClaim = optionalConfigValue(filterConfig, "jwt.principalClaim");
            // Entries are trimmed and empty ones dropped, so "admin, ops," becomes [admin, ops].
            requiredRoles = parseCommaSeparated(ConfigurationUtil.getParameter(filterConfig, "jwt.requiredRoles", ""));

            // This early return leaves the key locator and keys unset; doFilter tests the same
            // condition first, so they are never used in this mode.
            if (keycloakOnly && !config.isUseKeycloak()) {
                logger.info("JWT Authentication Filter initialized in legacy pass-through mode");
                return;
            }

            if (config.isUseKeycloak()) {
                keycloakKeyLocator = new KeycloakJwksPublicKeyLocator(config.getKeycloakJwksUrl());

                List<RSAPublicKey> loadedLegacyKeys = new ArrayList<>();
                // In JWKS mode the primary key is optional: a failure is only logged, and the
                // fallback relies on config.loadLegacyPublicKeys() alone.
                try {
                    publicKey = config.loadPublicKey();
                    loadedLegacyKeys.add(publicKey);
                    logger.info("JWT Authentication Filter loaded legacy fallback public key");
                } catch (Exception e) {
                    logger.log(Level.INFO, "Legacy fallback public key not available in Keycloak mode: " + e.getMessage());
                }
                loadedLegacyKeys.addAll(config.loadLegacyPublicKeys());
                // List.copyOf makes the list immutable and throws on a null element, which the
                // outer catch turns into a ServletException.
                legacyPublicKeys = List.copyOf(loadedLegacyKeys);
                if (legacyPublicKeys.size() > 1) {
                    logger.info("JWT Authentication Filter loaded " + (legacyPublicKeys.size() - 1) + " additional legacy JWT public key(s)");
                }
                logger.info("JWT Authentication Filter initialized with Keycloak mode");
            } else {
                // In legacy-only mode a missing primary key is fatal, because the exception
                // propagates to the outer catch.
                publicKey = config.loadPublicKey();
                List<RSAPublicKey> loadedLegacyKeys = new ArrayList<>();
                loadedLegacyKeys.add(publicKey);
                loadedLegacyKeys.addAll(config.loadLegacyPublicKeys());
                legacyPublicKeys = List.copyOf(loadedLegacyKeys);
                logger.info("JWT Authentication Filter initialized with legacy mode");
            }

        } catch (Exception e) {
            // Wrapping every failure in a ServletException reports to the container that the
            // filter could not start.
            logger.log(Level.SEVERE, "Failed to initialize JWT filter", e);
            throw new ServletException("Failed to initialize JWT filter", e);
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        // The casts assume HTTP traffic; any other request type fails here with a
        // ClassCastException.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        if (keycloakOnly && !config.isUseKeycloak()) {
            chain.doFilter(request, response);
            return;
        }

        String path = requestPath(httpRequest);
        // Excluded paths go down the chain with the original request and no principal attached.
        if (isExcludedPath(path)) {
            chain.doFilter(request, response);
            return;
        }

        // Assigned only inside the try; every catch returns, so it is definitely set when
        // chain.doFilter is reached.
        JwtAuthenticatedRequest wrappedRequest;
        try {
            String token = extractToken(httpRequest);

            if (token == null) {
                sendUnauthorized(httpResponse, "Missing JWT token");
                return;
            }

            AuthenticationResult authenticationResult = validateToken(token);
            JWTClaimsSet claimsSet = authenticationResult.claimsSet();
            // Only set when jwt.signedJwtAttribute is configured; the attribute goes on the
            // original request.
            if (signedJwtAttribute != null) {
                httpRequest.setAttribute(signedJwtAttribute, authenticationResult.signedJWT());
            }
            // The expiration time is non-null here, because validateClaims already rejected tokens
            // without one.
            JwtPrincipal principal = createPrincipal(claimsSet, token, claimsSet.getExpirationTime());

            wrappedRequest = new JwtAuthenticatedRequest(httpRequest, principal, authenticatedAuthType);

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Successfully authenticated user: " + principal.getName());
            }

        } catch (ParseException e) {
            // ParseException comes from SignedJWT.parse or from reading the claims, for input that
            // is not a well-formed signed JWT.
            logger.log(Level.WARNING, "Invalid JWT token format", e);
            sendUnauthorized(httpResponse, "Invalid JWT token format");
            return;
        } catch (JOSEException e) {
            // JOSEException arises when the signature fails in legacy-only mode or when the
            // verification library fails.
            logger.log(Level.WARNING, "JWT signature verification failed", e);
            sendUnauthorized(httpResponse, "Invalid JWT signature");
            return;
        } catch (JwtValidationException e) {
            logger.log(Level.WARNING, "JWT validation failed: " + e.getMessage(), e);
            // The validation message is returned to the client verbatim as the 401 message.
            sendUnauthorized(httpResponse, e.getMessage());
            return;
        } catch (Exception e) {
            // Any other exception gets a generic message, so internal details stay out of the
            // response body.
            logger.log(Level.SEVERE, "JWT authentication error", e);
            sendUnauthorized(httpResponse, "Authentication failed");
            return;
        }

        chain.doFilter(wrappedRequest, response);
    }

    private String extractToken(HttpServletRequest request) {
        String authHeader = request.getHeader(AUTHORIZATION_HEADER);

        // The prefix match is case-sensitive with exactly one space, so "bearer abc" yields null
        // and a "Missing JWT token" reply. Trim turns "Bearer   abc " into "abc".
        if (authHeader != null && authHeader.startsWith(BEARER_PREFIX)) {
            return authHeader.substring(BEARER_PREFIX.length()).trim();
        }

        return null;
    }

    private static String optionalConfigValue(FilterConfig filterConfig, String parameterName) {
        String value = ConfigurationUtil.getParameter(filterConfig, parameterName, null);
        // A blank setting is treated as unset, and the null it returns disables the related
        // feature in doFilter and getStringClaim.
        if (value == null || value.isBlank()) {
            return null;
        }
        return value.trim();
    }

    private static List<String> parseCommaSeparated(String value) {
        if (value == null || value.isBlank()) {
            return List.of();
        }

        // Stream.toList returns an unmodifiable list, matching the List.of() returned for empty
        // input.
        return Arrays.stream(value.split(","))
                .map(String::trim)
                .filter(entry -> !entry.isEmpty())
                .toList();
    }

    private AuthenticationResult validateToken(String token)
            throws ParseException, JOSEException, JwtValidationException {
        // SignedJWT.parse throws ParseException for anything that is not a compact JWS, before any
        // key is tried.
        SignedJWT signedJWT = SignedJWT.parse(token);
        SignatureSource signatureSource;

        if (config.isUseKeycloak()) {
            // Try the Keycloak JWKS first, then fall back to the legacy keys.
            String keycloakError = verifyWithKeycloakJwks(signedJWT);
            // A null error string means the JWKS verification succeeded.
            if (keycloakError == null) {
                signatureSource = SignatureSource.KEYCLOAK_JWKS;
            } else if (verifyWithLegacyPublicKey(signedJWT)) {
                signatureSource = SignatureSource.LEGACY_KEYSTORE;
                logger.fine("JWT signature validated with legacy fallback key in Keycloak mode");
            } else {
                // When both key sets fail, the JWKS error text becomes the 401 message.
                throw new JwtValidationException("Failed to load Keycloak public key: " + keycloakError);
            }
        } else {
            if (!verifyWithLegacyPublicKey(signedJWT)) {
                throw new JOSEException("JWT signature verification failed");
            }
            signatureSource = SignatureSource.LEGACY_KEYSTORE;
        }

        // Claims are read only after a signature has verified, so unverified content never drives
        // the claim checks.
        JWTClaimsSet claimsSet = signedJWT.getJWTClaimsSet();
        validateClaims(claimsSet, signatureSource);
        return new AuthenticationResult(signedJWT, claimsSet);
    }

    private String verifyWithKeycloakJwks(SignedJWT signedJWT) {
        try {
            String kid = signedJWT.getHeader().getKeyID();
            // Without a kid, every JWKS key is tried in order and the first one that verifies
            // wins; null keys are skipped.
            if (kid == null || kid.isBlank()) {
                for (RSAPublicKey key : keycloakKeyLocator.getAllPublicKeys()) {
                    if (key == null) {
                        continue;
                    }
                    JWSVerifier verifier = new RSASSAVerifier(key);
                    if (signedJWT.verify(verifier)) {
                        return null;
                    }
                }
                return "JWT header is missing 'kid' and signature could not be verified against JWKS";
            }

            // Any exception from the key lookup or the verifier is caught below and turned into
            // its message, or its simple class name when the message is null, so the caller can
            // still fall back.
            RSAPublicKey keycloakPublicKey = keycloakKeyLocator.getPublicKey(kid);
            JWSVerifier verifier = new RSASSAVerifier(keycloakPublicKey);
            if (signedJWT.verify(verifier)) {
                return null;
            }
            return "JWT signature verification failed against JWKS";
        } catch (Exception e) {
            return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        }
    }

    private boolean verifyWithLegacyPublicKey(SignedJWT signedJWT) {
        // The list is empty in pass-through mode or when no legacy key loaded in JWKS mode.
        if (legacyPublicKeys.isEmpty()) {
            return false;
        }

        for (RSAPublicKey legacyPublicKey : legacyPublicKeys) {
            if (legacyPublicKey == null) {
                continue;
            }
            // A failure on one key is logged at FINE and the loop moves on to the next key.
            try {
                JWSVerifier verifier = new RSASSAVerifier(legacyPublicKey);
                if (signedJWT.verify(verifier)) {
                    return true;
                }
            } catch (Exception e) {
                logger.log(Level.FINE, "Legacy fallback signature verification failed", e);
            }
        }

        return false;
    }

    private void validateClaims(JWTClaimsSet claimsSet, SignatureSource signatureSource)
            throws JwtValidationException {

        // One instant serves both time checks, and no clock skew is allowed: an exp one
        // millisecond before now is rejected.
        Date now = new Date();

        Date expirationTime = claimsSet.getExpirationTime();
        // A token without exp is treated as expired.
        if (expirationTime == null || expirationTime.before(now)) {
            throw new JwtValidationException("Token expired");
        }

        Date notBeforeTime = claimsSet.getNotBeforeTime();
        if (notBeforeTime != null && notBeforeTime.after(now)) {
            throw new JwtValidationException("Token not yet valid");
        }

        // Validate issuer
        String issuer = claimsSet.getIssuer();
        // The legacy issuer is accepted only in JWKS mode for legacy-signed tokens; a JWKS-signed
        // token must carry the expected issuer.
        if (config.isUseKeycloak() && signatureSource == SignatureSource.LEGACY_KEYSTORE) {
            if (!config.getExpectedIssuer().equals(issuer) && !config.getLegacyIssuer().equals(issuer)) {
                throw new JwtValidationException("Invalid issuer: " + issuer);
            }
        } else if (!config.getExpectedIssuer().equals(issuer)) {
            throw new JwtValidationException("Invalid issuer: " + issuer);
        }

        if (!isAcceptedAudience(claimsSet)) {
            throw new JwtValidationException(
                    "Invalid audience: " + claimsSet.getAudience() +
                            " expected: " + config.getExpectedAudience()
            );
        }

        // Validate scope if configured
        Optional<String> expectedScope = config.getExpectedScope();
        if (expectedScope.isPresent()) {
            Object scopeClaim = claimsSet.getClaim("scope");
            if (!(scopeClaim instanceof String)) {
                throw new JwtValidationException("Missing or invalid 'scope' claim");
            }
            // The scope claim is split on single spaces and matched exactly, so "read write"
            // satisfies an expected scope of "write" but not "writ".
            List<String> scopes = List.of(((String) scopeClaim).split(" "));
            if (!scopes.contains(expectedScope.get())) {
                throw new JwtValidationException(
                        "Required scope '" + expectedScope.get() + "' is missing in token");
            }
        }

        // Roles are checked before identity, so a token failing both reports the role error.
        validateRequiredRoles(claimsSet);

        if (!hasUsablePrincipalIdentifier(claimsSet)) {
            throw new JwtValidationException("Missing or empty subject");
        }
    }

    private void validateRequiredRoles(JWTClaimsSet claimsSet) throws JwtValidationException {
        if (requiredRoles.isEmpty()) {
            return;
        }

        Set<String> tokenRoles = extractRoles(claimsSet);
        // Roles are matched as an OR: with required [admin, ops], a token holding only ops passes.
        for (String requiredRole : requiredRoles) {
            if (tokenRoles.contains(requiredRole)) {
                return;
            }
        }

        throw new JwtValidationException("Required role missing: expected one of " + requiredRoles);
    }

    /**
     * Merges the top-level roles claim, realm_access.roles and the roles of every client entry in
     * resource_access; LinkedHashSet removes duplicates across the sources.
     */
    private static Set<String> extractRoles(JWTClaimsSet claimsSet) {
        Set<String> roles = new LinkedHashSet<>();
        addRoles(roles, claimsSet.getClaim("roles"));
        addNestedRoles(roles, claimsSet.getClaim("realm_access"));

        Object resourceAccess = claimsSet.getClaim("resource_access");
        if (resourceAccess instanceof Map<?, ?> resourceAccessMap) {
            resourceAccessMap.values().forEach(value -> addNestedRoles(roles, value));
        }

        return roles;
    }

    private static void addNestedRoles(Set<String> roles, Object claim) {
        // When the claim is a map, its "roles" entry is used; otherwise the claim itself is read
        // as a roles list or string.
        if (claim instanceof Map<?, ?> claimMap) {
            addRoles(roles, claimMap.get("roles"));
            return;
        }

        addRoles(roles, claim);
    }

    private static void addRoles(Set<String> roles, Object rolesClaim) {
        if (rolesClaim instanceof Collection<?> collection) {
            collection.forEach(role -> addRole(roles, role));
            return;
        }

        // The string is split on runs of commas or whitespace, so "a, b c" gives a, b and c. An
        // empty leading piece from a separator at the start is dropped by addRole.
        if (rolesClaim instanceof String rolesValue) {
            Arrays.stream(rolesValue.split("[,\\s]+"))
                    .forEach(role -> addRole(roles, role));
        }
    }

    private static void addRole(Set<String> roles, Object role) {
        if (role == null) {
            return;
        }

        // toString lets non-string entries such as numbers count as roles by their text.
        String value = role.toString().trim();
        if (!value.isEmpty()) {
            roles.add(value);
        }
    }

    private boolean isAcceptedAudience(JWTClaimsSet claimsSet) {
        // An exact entry in the aud list equal to the expected audience is accepted right away.
        if (claimsSet.getAudience().contains(config.getExpectedAudience())) {
            return true;
        }

        // Accept aud=account when azp names one of the configured first-party client ids.
        if (config.isUseKeycloak() && isFirstPartyAccountAudienceExpected() &&
                claimsSet.getAudience().contains("account")) {
            // azp must be a string equal to one of the five configured client ids; a non-string
            // azp falls through to false.
            Object authorizedParty = claimsSet.getClaim("azp");
            if (authorizedParty instanceof String value) {
                return value.equals(config.getKeycloakClientIdCore()) ||
                        value.equals(config.getKeycloakClientIdSmartui()) ||
                        value.equals(config.getKeycloakClientIdApps()) ||
                        value.equals(config.getKeycloakClientIdExtApi()) ||
                        value.equals(config.getKeycloakClientIdMobile());
            }
        }

        return false;
    }

    /**
     * The aud=account fallback applies only when the expected audience is one of these two values.
     */
    private boolean isFirstPartyAccountAudienceExpected() {
        return "welvobexAccess".equals(config.getExpectedAudience()) ||
                "mobileAccess".equals(config.getExpectedAudience());
    }

    /**
     * Checks the configured claim first, then sub, and in JWKS mode also preferred_username and
     * azp. Each of these cases leads createPrincipal to a non-null name.
     */
    private boolean hasUsablePrincipalIdentifier(JWTClaimsSet claimsSet) {
        if (getStringClaim(claimsSet, principalClaim) != null) {
            return true;
        }

        String subject = claimsSet.getSubject();
        if (subject != null && !subject.trim().isEmpty()) {
            return true;
        }

        if (!config.isUseKeycloak()) {
            return false;
        }

        Object preferredUsername = claimsSet.getClaim("preferred_username");
        if (preferredUsername instanceof String value && value != null && !value.trim().isEmpty()) {
            return true;
        }

        Object authorizedParty = claimsSet.getClaim("azp");
        return authorizedParty instanceof String value && value != null && !value.trim().isEmpty();
    }

    private JwtPrincipal createPrincipal(JWTClaimsSet claimsSet, String token, Date expiresAt)
            throws ParseException {

        String subject = claimsSet.getSubject();

        // In JWKS mode preferred_username overrides even a present sub, while azp is used only
        // when sub is blank. For example, with no principalClaim, sub "abc" and preferred_username
        // "jdoe", the name is "jdoe".
        if (config.isUseKeycloak()) {
            String preferredUsername = getStringClaim(claimsSet, principalClaim);
            if (preferredUsername != null) {
                subject = preferredUsername;
            } else {
                preferredUsername = getStringClaim(claimsSet, "preferred_username");
                if (preferredUsername != null) {
                    subject = preferredUsername;
                } else if (subject == null || subject.trim().isEmpty()) {
                    subject = getStringClaim(claimsSet, "azp");
                }
            }
        } else {
            String principalName = getStringClaim(claimsSet, principalClaim);
            if (principalName != null) {
                subject = principalName;
            }
        }

        // The principal keeps the raw token and the full claims map alongside the chosen name.
        return new JwtPrincipal(
                subject,
                token,
                expiresAt,
                claimsSet.getClaims()
        );
    }

    /**
     * A null claim name, a missing claim or whitespace-only text all yield null; other values are
     * converted to text with toString and trimmed.
     */
    private static String getStringClaim(JWTClaimsSet claimsSet, String claimName) {
        if (claimName == null) {
            return null;
        }

        Object value = claimsSet.getClaim(claimName);
        if (value == null) {
            return null;
        }

        String stringValue = value.toString().trim();
        return stringValue.isEmpty() ? null : stringValue;
    }

    private static String requestPath(HttpServletRequest request) {
        String contextPath = request.getContextPath();
        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();
        // The context path is included, so excluded prefixes are compared against paths such as
        // "/app" + "/api" + "/x" = "/app/api/x"; missing parts count as empty.
        return (contextPath == null ? "" : contextPath)
                + (servletPath == null ? "" : servletPath)
                + (pathInfo == null ? "" : pathInfo);
    }

    private boolean isExcludedPath(String path) {
        // Any prefix in config.getExcludedPaths() or one of the five suffixes skips
        // authentication. The suffix test is case-sensitive, so ".PNG" is not excluded.
        return config.getExcludedPaths().stream()
                .anyMatch(path::startsWith) ||
                path.endsWith(".css") ||
                path.endsWith(".js") ||
                path.endsWith(".png") ||
                path.endsWith(".jpg") ||
                path.endsWith(".ico");
    }

    private void sendUnauthorized(HttpServletResponse response, String message) throws IOException {
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setContentType("application/json; charset=UTF-8");
        // Both cache headers keep proxies and browsers from storing the error reply.
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Pragma", "no-cache");

        // The body has the form {"status":"FAILED","errors":[{"code":401,"message":"..."}]}.
        JsonObject errorResponse = Json.createObjectBuilder()
                .add("status", "FAILED")
                .add("errors", Json.createArrayBuilder()
                        .add(Json.createObjectBuilder()
                                .add("code", 401)
                                .add("message", message)))
                .build();

        response.getWriter().write(errorResponse.toString());
    }

    @Override
    public void destroy() {
        // Only logs; the filter holds no resources that it releases here.
        logger.info("JWT Authentication Filter destroyed");
    }
}
