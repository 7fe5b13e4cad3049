package net.welvobex.security.jwt.cci;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.ee11.servlet.FilterHolder;
import org.eclipse.jetty.ee11.servlet.ServletContextHandler;
import org.eclipse.jetty.ee11.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Jetty on an ephemeral localhost port with context /app, the given filters and a servlet that
 * answers with the name of the request's principal ("-" without one).
 */
public final class ServletHost implements AutoCloseable {

    final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    private final Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    public ServletHost(HttpServlet servlet) {
        context.setContextPath("/app");
        context.addServlet(new ServletHolder(servlet != null ? servlet : new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.getWriter().print(request.getUserPrincipal() == null ? "-" : request.getUserPrincipal().getName());
            }
        }), "/*");
        server.setHandler(context);
    }

    /** Adds a filter with its init parameters as name, value pairs. */
    public ServletHost filter(Class<? extends Filter> filter, String... parameters) {
        FilterHolder holder = new FilterHolder(filter);
        for (int i = 0; i < parameters.length; i += 2) {
            holder.setInitParameter(parameters[i], parameters[i + 1]);
        }
        context.addFilter(holder, "/*", EnumSet.of(DispatcherType.REQUEST));
        return this;
    }

    public ServletHost start() throws Exception {
        server.start();
        return this;
    }

    /** GET of a path below the server root, with headers as name, value pairs. */
    public HttpResponse<String> get(String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port() + path));
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    int port() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** A PKCS12 key store with an RSA key under "jwt-key", password "changeit", made by keytool. */
    public static Path keystore() throws Exception {
        Path file = Files.createTempDirectory("jwt").resolve("jwt.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", "jwt-key", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=jwt",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", "changeit")
            .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        return file;
    }

    /** A servlet configuration with the init parameters as name, value pairs. */
    public static ServletConfig config(String... parameters) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < parameters.length; i += 2) {
            map.put(parameters[i], parameters[i + 1]);
        }
        return new ServletConfig() {
            public String getServletName() { return "test"; }
            public ServletContext getServletContext() { return null; }
            public String getInitParameter(String name) { return map.get(name); }
            public Enumeration<String> getInitParameterNames() { return Collections.enumeration(map.keySet()); }
        };
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
