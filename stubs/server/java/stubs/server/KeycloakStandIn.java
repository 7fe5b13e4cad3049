// Stand-in for the Keycloak sign-in service (not rebuilt here): a plain OpenID Connect endpoint set of one realm
// on localhost (an ephemeral port), serving the JWKS, userinfo and refresh-token grant that the filters call.
package stubs.server;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Signs RS256 tokens with one key (kid "standin"), remembers the access and refresh tokens of each
 * sign-in, and answers userinfo with 200 only for a live access token.
 */
public final class KeycloakStandIn implements AutoCloseable {

    private final HttpServer server;
    private final RSAKey key;
    private final String realm;
    /** Live access tokens and refresh tokens, each to its user; a refresh token also to its client. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> refreshTokens = new ConcurrentHashMap<>();

    private KeycloakStandIn(String realm) throws IOException, JOSEException {
        this.realm = realm;
        this.key = new RSAKeyGenerator(2048).keyID("standin").generate();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "/realms/" + realm + "/protocol/openid-connect/";
        server.createContext(base + "certs", exchange -> send(exchange, 200, new JWKSet(key.toPublicJWK()).toString()));
        server.createContext(base + "userinfo", this::userinfo);
        server.createContext(base + "token", this::token);
        server.start();
    }

    public static KeycloakStandIn start(String realm) throws IOException, JOSEException {
        return new KeycloakStandIn(realm);
    }

    /** The base URL, as KEYCLOAK_AUTH_SERVER_URL and KEYCLOAK_INTERNAL_URL name it. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public String issuer() {
        return url() + "/realms/" + realm;
    }

    /** Signs the claims with the realm key. */
    public String sign(JWTClaimsSet claims) throws JOSEException {
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.getKeyID()).build(), claims);
        jwt.sign(new RSASSASigner(key));
        return jwt.serialize();
    }

    /** Signs a user in for the client: {access token, refresh token}. */
    public String[] login(String username, String clientId) {
        Date now = new Date();
        String access;
        try {
            access = sign(new JWTClaimsSet.Builder()
                .issuer(issuer()).subject(UUID.randomUUID().toString()).audience("account")
                .claim("preferred_username", username).claim("azp", clientId)
                .issueTime(now).expirationTime(new Date(now.getTime() + 300_000)).build());
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, username);
        refreshTokens.put(refresh, new String[] {username, clientId});
        return new String[] {access, refresh};
    }

    /** Lets an access token run out; its refresh token stays usable. */
    public void expire(String accessToken) {
        accessTokens.remove(accessToken);
    }

    /** Ends every session of the user, as a sign-out at the sign-in service does. */
    public void logout(String username) {
        accessTokens.values().removeIf(username::equals);
        refreshTokens.values().removeIf(owner -> owner[0].equals(username));
    }

    private void userinfo(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String user = authorization != null && authorization.startsWith("Bearer ")
            ? accessTokens.get(authorization.substring(7)) : null;
        if (user == null) {
            send(exchange, 401, "{\"error\":\"invalid_token\"}");
        } else {
            send(exchange, 200, "{\"preferred_username\":\"" + user + "\"}");
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String[] owner = "refresh_token".equals(form.get("grant_type")) ? refreshTokens.get(form.get("refresh_token")) : null;
        if (owner == null || !owner[1].equals(form.get("client_id"))) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        refreshTokens.remove(form.get("refresh_token"));
        String[] tokens = login(owner[0], owner[1]);
        send(exchange, 200, "{\"access_token\":\"" + tokens[0] + "\",\"refresh_token\":\"" + tokens[1]
            + "\",\"token_type\":\"Bearer\"}");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
