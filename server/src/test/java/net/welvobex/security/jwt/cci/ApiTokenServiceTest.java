package net.welvobex.security.jwt.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ApiTokenServiceTest {

    @Test
    public void tokensAreCreatedValidatedForTheirScopesAndDescribed() throws Exception {
        Path keystore = ServletHost.keystore();
        ApiTokenService service = new ApiTokenService(new JwtConfiguration(ServletHost.config(
            "welvobex.jwt.keystore.path", keystore.toString(), "welvobex.jwt.keystore.password", "changeit")));
        String token = service.createApiToken("alice", List.of(ApiScope.INCIDENT_WEBHOOK), Duration.ofMinutes(5));

        assertEquals("alice", service.validateAndExtractUsername(token, List.of(ApiScope.INCIDENT_WEBHOOK)));
        Map<String, Object> description = ApiTokenService.describe(token);
        assertEquals("RS256", description.get("algorithm"));
        assertEquals(List.of("welvobexAPI"), description.get("audience"));
        assertEquals(Map.of("scope", "incidentWebhook"), description.get("customClaims"));
        assertEquals(true, description.get("valid"));

        String expired = service.createApiToken("alice", List.of(ApiScope.INCIDENT_WEBHOOK), Duration.ofMinutes(-1));
        assertEquals("Token expired", assertThrows(JwtValidationException.class,
            () -> service.validateAndExtractUsername(expired, List.of(ApiScope.INCIDENT_WEBHOOK))).getMessage());
        assertEquals(false, ApiTokenService.describe(expired).get("valid"));
        assertThrows(JwtCreationException.class, () -> service.createApiToken("alice", List.of(), Duration.ofMinutes(5)));
        // a token of another issuer's configuration fails the issuer check
        ApiTokenService other = new ApiTokenService(new JwtConfiguration(ServletHost.config("jwt.issuer", "https://other.example",
            "welvobex.jwt.keystore.path", keystore.toString(), "welvobex.jwt.keystore.password", "changeit")));
        assertEquals("Invalid issuer: https://issuer.example", assertThrows(JwtValidationException.class,
            () -> other.validateAndExtractUsername(token, List.of(ApiScope.INCIDENT_WEBHOOK))).getMessage());
    }
}
