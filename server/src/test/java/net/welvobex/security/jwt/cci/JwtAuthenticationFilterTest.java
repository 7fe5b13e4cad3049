package net.welvobex.security.jwt.cci;

import static org.junit.Assert.assertEquals;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.welvobex.security.util.KeyStoreUtil;

import org.junit.Test;

import stubs.server.KeycloakStandIn;

public class JwtAuthenticationFilterTest {

    private static final long MINUTE = 60_000;

    private static JWTClaimsSet.Builder claims(String issuer, String audience, long expiresIn) {
        return new JWTClaimsSet.Builder().issuer(issuer).audience(audience).subject("alice")
            .expirationTime(new Date(System.currentTimeMillis() + expiresIn));
    }

    private static String status(HttpResponse<String> response) {
        return response.statusCode() + " " + response.body();
    }

    private static String error(String message) {
        return "401 {\"status\":\"FAILED\",\"errors\":[{\"code\":401,\"message\":\"" + message + "\"}]}";
    }

    @Test
    public void keystoreTokensPassAndOthersGetTheJson401() throws Exception {
        Path keystore = ServletHost.keystore();
        try (ServletHost host = new ServletHost(null).filter(JwtAuthenticationFilter.class,
                "welvobex.jwt.keystore.path", keystore.toString(), "welvobex.jwt.keystore.password", "changeit",
                "jwt.excludedPaths", "/app/public").start()) {
            SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256),
                claims("https://issuer.example", "welvobexRest", MINUTE).build());
            jwt.sign(new RSASSASigner(KeyStoreUtil.loadPrivateKey(keystore.toString(), "changeit", "jwt-key")));
            SignedJWT expired = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256),
                claims("https://issuer.example", "welvobexRest", -MINUTE).build());
            expired.sign(new RSASSASigner(KeyStoreUtil.loadPrivateKey(keystore.toString(), "changeit", "jwt-key")));

            assertEquals("200 alice", status(host.get("/app/x", "Authorization", "Bearer " + jwt.serialize())));
            assertEquals(error("Token expired"), status(host.get("/app/x", "Authorization", "Bearer " + expired.serialize())));
            assertEquals(error("Missing JWT token"), status(host.get("/app/x")));
            assertEquals(error("Invalid JWT token format"), status(host.get("/app/x", "Authorization", "Bearer x")));
            assertEquals("200 -", status(host.get("/app/public/page")));
            assertEquals("200 -", status(host.get("/app/x/site.css")));
        }
    }

    @Test
    public void anApplicationErrorBehindAValidTokenIsNoAuthenticationFailure() throws Exception {
        Path keystore = ServletHost.keystore();
        HttpServlet failing = new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) {
                throw new IllegalStateException("application error");
            }
        };
        try (ServletHost host = new ServletHost(failing).filter(JwtAuthenticationFilter.class,
                "welvobex.jwt.keystore.path", keystore.toString(), "welvobex.jwt.keystore.password", "changeit").start()) {
            SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256),
                claims("https://issuer.example", "welvobexRest", MINUTE).build());
            jwt.sign(new RSASSASigner(KeyStoreUtil.loadPrivateKey(keystore.toString(), "changeit", "jwt-key")));
            assertEquals(500, host.get("/app/x", "Authorization", "Bearer " + jwt.serialize()).statusCode());
        }
    }

    @Test
    public void keycloakTokensAreCheckedForIssuerTimeAudienceScopeAndRole() throws Exception {
        try (KeycloakStandIn keycloak = KeycloakStandIn.start("welvobex");
                ServletHost host = new ServletHost(null).filter(JwtAuthenticationFilter.class,
                    "KEYCLOAK_ENABLED", "true", "KEYCLOAK_AUTH_SERVER_URL", keycloak.url(),
                    "KEYCLOAK_INTERNAL_URL", keycloak.url(), "KEYCLOAK_REALM", "welvobex",
                    "jwt.audience", "welvobexAccess", "jwt.scope", "api", "jwt.requiredRoles", "user").start()) {
            JWTClaimsSet good = claims(keycloak.issuer(), "account", MINUTE).claim("azp", "welvobex-smartui")
                .claim("preferred_username", "bob").claim("scope", "openid api")
                .claim("realm_access", Map.of("roles", List.of("user"))).build();
            assertEquals("200 bob", status(host.get("/app/x", "Authorization", "Bearer " + keycloak.sign(good))));

            String[] bad = {
                keycloak.sign(new JWTClaimsSet.Builder(good).issuer("https://other.example").build()),
                keycloak.sign(new JWTClaimsSet.Builder(good).notBeforeTime(new Date(System.currentTimeMillis() + MINUTE)).build()),
                keycloak.sign(new JWTClaimsSet.Builder(good).claim("azp", "foreign").build()),
                keycloak.sign(new JWTClaimsSet.Builder(good).claim("scope", "openid").build()),
                keycloak.sign(new JWTClaimsSet.Builder(good).claim("realm_access", Map.of("roles", List.of("guest"))).build())};
            String[] messages = {"Invalid issuer: https://other.example", "Token not yet valid",
                "Invalid audience: [account] expected: welvobexAccess", "Required scope 'api' is missing in token",
                "Required role missing: expected one of [user]"};
            for (int i = 0; i < bad.length; i++) {
                assertEquals(error(messages[i]), status(host.get("/app/x", "Authorization", "Bearer " + bad[i])));
            }
        }
    }
}
