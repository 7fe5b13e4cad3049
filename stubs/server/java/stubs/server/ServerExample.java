// Example (README names its command): Jetty with the server code's filters, the Keycloak stand-in and the
// CRM server's stand-in, and one request through them with a token and one without.
package stubs.server;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.EnumSet;

import net.welvobex.model.cci.Segments;
import net.welvobex.security.jwt.cci.ExternalRequestUrlResolver;
import net.welvobex.security.jwt.cci.JwtAuthenticationFilter;
import net.welvobex.security.jwt.cci.PrincipalValidationFilter;

import org.eclipse.jetty.ee11.servlet.FilterHolder;
import org.eclipse.jetty.ee11.servlet.ServletContextHandler;
import org.eclipse.jetty.ee11.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.melmetra.security.realm1.jmi1.Principal;
import org.openmdx.base.naming.Path;
import org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealm;

public final class ServerExample {

    public static void main(String[] args) throws Exception {
        InMemoryStore store = new InMemoryStore().register();
        WelvobexRealm realm = store.create(WelvobexRealm.class, new Path("xri://@openmdx*org.openmdx.security.realm1")
            .getDescendant("provider", Segments.providerName, "segment", "Root", "realm", Segments.segmentName));
        realm.addPrincipal("alice", store.getPersistenceManager().newInstance(Principal.class));

        try (KeycloakStandIn keycloak = KeycloakStandIn.start("welvobex")) {
            ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
            context.setContextPath("/app");
            for (String name : new String[] {"KEYCLOAK_ENABLED", "KEYCLOAK_AUTH_SERVER_URL", "KEYCLOAK_INTERNAL_URL",
                    "jwt.audience"}) {
                context.setInitParameter(name, switch (name) {
                    case "KEYCLOAK_ENABLED" -> "true";
                    case "jwt.audience" -> "account";
                    default -> keycloak.url();
                });
            }
            for (Class<? extends jakarta.servlet.Filter> filter : java.util.List.of(KeycloakSessionValidationFilter.class,
                    JwtAuthenticationFilter.class, PrincipalValidationFilter.class)) {
                context.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
            }
            context.addServlet(new ServletHolder(new HttpServlet() {
                @Override
                protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                    response.getWriter().print("Hello " + request.getUserPrincipal().getName() + " at "
                        + ExternalRequestUrlResolver.resolveExternalRequestUrl(request));
                }
            }), "/*");
            Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            server.setHandler(context);
            server.start();
            try {
                URI uri = URI.create("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app/hello");
                HttpClient client = HttpClient.newHttpClient();
                String token = keycloak.login("alice", "welvobex-smartui")[0];
                for (HttpRequest request : new HttpRequest[] {
                        HttpRequest.newBuilder(uri).header("Authorization", "Bearer " + token)
                            .header("X-Forwarded-Proto", "https").header("X-Forwarded-Host", "app.example")
                            .header("X-Forwarded-Port", "443").build(),
                        HttpRequest.newBuilder(uri).build()}) {
                    HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                    System.out.println(response.statusCode() + " " + response.body());
                }
            } finally {
                server.stop();
            }
        }
    }
}
