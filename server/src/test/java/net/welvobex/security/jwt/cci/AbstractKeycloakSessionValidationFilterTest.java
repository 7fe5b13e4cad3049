package net.welvobex.security.jwt.cci;

import static org.junit.Assert.assertEquals;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.junit.Test;

import stubs.server.KeycloakSessionValidationFilter;
import stubs.server.KeycloakStandIn;

public class AbstractKeycloakSessionValidationFilterTest {

    @Test
    public void sessionTokensAreCheckedRefreshedAndEndedWithTheSignIn() throws Exception {
        try (KeycloakStandIn keycloak = KeycloakStandIn.start("welvobex")) {
            HttpServlet app = new HttpServlet() {
                @Override
                protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                    if (request.getRequestURI().endsWith("/login")) {
                        String[] tokens = keycloak.login("alice", "welvobex-smartui");
                        request.getSession().setAttribute("keycloak_access_token", tokens[0]);
                        request.getSession().setAttribute("keycloak_refresh_token", tokens[1]);
                    } else if (request.getRequestURI().endsWith("/expire")) {
                        keycloak.expire((String) request.getSession().getAttribute("keycloak_access_token"));
                    }
                    response.getWriter().print(request.getUserPrincipal() == null ? "-" : request.getUserPrincipal().getName());
                }
            };
            try (ServletHost host = new ServletHost(app).filter(KeycloakSessionValidationFilter.class,
                    "KEYCLOAK_ENABLED", "true", "KEYCLOAK_AUTH_SERVER_URL", keycloak.url(),
                    "KEYCLOAK_INTERNAL_URL", keycloak.url(), "KEYCLOAK_REALM", "welvobex",
                    "KEYCLOAK_SESSION_VALIDATION_INTERVAL_MS", "0").start()) {
                assertEquals("-", host.get("/app/x").body());
                assertEquals("-", host.get("/app/login").body());
                assertEquals("alice", host.get("/app/x").body());
                // the userinfo check fails for the run-out token and the refresh grant gives a new one
                assertEquals("alice", host.get("/app/expire").body());
                assertEquals("alice", host.get("/app/x").body());

                keycloak.logout("alice");
                var redirect = host.get("/app/x");
                assertEquals(302, redirect.statusCode());
                assertEquals("/app", java.net.URI.create(redirect.headers().firstValue("Location").get()).getPath());
                assertEquals("-", host.get("/app/x").body());
            }
        }
    }
}
