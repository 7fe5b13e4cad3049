package net.welvobex.security.jwt.cci;

import static org.junit.Assert.assertEquals;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.junit.Test;

public class ExternalRequestUrlResolverTest {

    @Test
    public void forwardedHeadersDecideTheExternalUrls() throws Exception {
        HttpServlet echo = new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.getWriter().print(ExternalRequestUrlResolver.resolveExternalRequestUrl(request) + " "
                    + ExternalRequestUrlResolver.resolveExternalContextBaseUrl(request));
            }
        };
        try (ServletHost host = new ServletHost(echo).start()) {
            assertEquals("http://localhost:" + host.port() + "/app/x http://localhost:" + host.port() + "/app/",
                host.get("/app/x").body());
            // the first of the listed values wins; the explicit port overrides the host's
            assertEquals("https://app.example:8443/app/x https://app.example:8443/app/", host.get("/app/x",
                "X-Forwarded-Proto", "https, http", "X-Forwarded-Host", "app.example:9000, proxy",
                "X-Forwarded-Port", "8443").body());
            // Forwarded beats every X-Forwarded-* header, and without a port the scheme's default applies
            assertEquals("https://[::1]/app/x https://[::1]/app/", host.get("/app/x",
                "Forwarded", "proto=https;host=\"[::1]\", proto=http", "X-Forwarded-Port", "9999").body());
        }
        assertEquals(Map.of("Host", "kc.example", "X-Forwarded-Proto", "https", "X-Forwarded-Host", "kc.example",
            "X-Forwarded-Port", "443", "X-Forwarded-Prefix", "/auth"),
            ExternalRequestUrlResolver.forwardedHeadersFor(URI.create("https://kc.example/auth/")));
    }
}
