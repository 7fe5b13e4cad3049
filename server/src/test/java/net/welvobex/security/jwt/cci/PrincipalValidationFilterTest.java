package net.welvobex.security.jwt.cci;

import static org.junit.Assert.assertEquals;

import com.nimbusds.jwt.JWTClaimsSet;

import java.util.Date;

import javax.jdo.PersistenceManager;

import net.welvobex.model.cci.Segments;

import org.junit.Test;
import org.melmetra.security.realm1.jmi1.Principal;
import org.openmdx.base.naming.Path;
import org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealm;

import stubs.server.InMemoryStore;
import stubs.server.KeycloakStandIn;

public class PrincipalValidationFilterTest {

    @Test
    public void onlyPrincipalsThatExistAndAreEnabledPass() throws Exception {
        InMemoryStore store = new InMemoryStore().register();
        PersistenceManager pm = store.getPersistenceManager();
        WelvobexRealm realm = store.create(WelvobexRealm.class, new Path("xri://@openmdx*org.openmdx.security.realm1")
            .getDescendant("provider", Segments.providerName, "segment", "Root", "realm", Segments.segmentName));
        for (String name : new String[] {"alice", "bob"}) {
            Principal principal = pm.newInstance(Principal.class);
            principal.setDisabled(name.equals("bob"));
            realm.addPrincipal(name, principal);
        }
        try (KeycloakStandIn keycloak = KeycloakStandIn.start("welvobex");
                ServletHost host = new ServletHost(null).filter(JwtAuthenticationFilter.class,
                    "KEYCLOAK_ENABLED", "true", "KEYCLOAK_AUTH_SERVER_URL", keycloak.url(),
                    "KEYCLOAK_INTERNAL_URL", keycloak.url(), "jwt.audience", "account")
                    .filter(PrincipalValidationFilter.class).start()) {
            String[] answers = new String[3];
            String[] users = {"alice", "bob", "carol"};
            for (int i = 0; i < users.length; i++) {
                answers[i] = host.get("/app/x", "Authorization", "Bearer " + keycloak.sign(new JWTClaimsSet.Builder()
                    .issuer(keycloak.issuer()).audience("account").subject(users[i])
                    .expirationTime(new Date(System.currentTimeMillis() + 60_000)).build())).body();
            }
            assertEquals("alice", answers[0]);
            assertEquals("{\"status\":\"FAILED\",\"code\":401,\"message\":\"Principal is disabled\"}", answers[1]);
            assertEquals("{\"status\":\"FAILED\",\"code\":401,\"message\":\"Principal not found\"}", answers[2]);
        }
    }
}
