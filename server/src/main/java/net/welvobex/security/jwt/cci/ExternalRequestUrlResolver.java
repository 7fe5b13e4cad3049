package net.welvobex.security.jwt.cci;

import jakarta.servlet.http.HttpServletRequest;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves externally visible request URLs, honoring standard proxy forwarding headers.
 * <p>
 * This resolver uses {@code Forwarded}, {@code X-Forwarded-Proto}, {@code X-Forwarded-Host},
 * and {@code X-Forwarded-Port} when present, and falls back to the servlet container's
 * reported scheme/host/port otherwise.
 */
public final class ExternalRequestUrlResolver {
    /**
     * This class has only static methods and is never instantiated.
     */
    private ExternalRequestUrlResolver() {
    }

    /**
     * Resolves the externally visible base URL for the current request.
     *
     * @param request the incoming servlet request
     *
     * @return the external base URL, such as {@code https://app.example}
     */
    public static String resolveExternalBaseUrl(HttpServletRequest request) {
        return resolveForwardedRequestContext(request).baseUrl();
    }

    /**
     * Resolves the externally visible request URL for the current request.
     *
     * @param request the incoming servlet request
     *
     * @return the external request URL, including the request URI
     */
    public static String resolveExternalRequestUrl(HttpServletRequest request) {
        return resolveForwardedRequestContext(request).requestUrl();
    }

    /**
     * Resolves the externally visible base URL for the current request, including the deployment
     * context path when the application is hosted below {@code /}.
     *
     * @param request the incoming servlet request
     *
     * @return the external application base URL, such as
     *         {@code https://app.example/context/}
     */
    public static String resolveExternalContextBaseUrl(HttpServletRequest request) {
        return resolveExternalBaseUrl(request) + normalizeContextPath(request.getContextPath());
    }

    /**
     * Resolves the externally visible request metadata for the current request.
     *
     * @param request the incoming servlet request
     *
     * @return the resolved request context
     */
    public static ForwardedRequestContext resolveForwardedRequestContext(HttpServletRequest request) {
        String fallbackScheme = request.getScheme();
        String fallbackHost = request.getServerName();
        int fallbackPort = request.getServerPort();

        // A Forwarded header carrying proto or host takes precedence, and then every X-Forwarded-*
        // header is ignored, including X-Forwarded-Port.
        ForwardedValues forwarded = parseForwardedHeader(firstHeaderValue(request, "Forwarded"));
        boolean hasForwarded = forwarded != null;

        String scheme = hasForwarded
                ? firstNonBlank(forwarded.proto(), fallbackScheme)
                : firstNonBlank(firstHeaderValue(request, "X-Forwarded-Proto"), fallbackScheme);

        String authority = hasForwarded
                ? firstNonBlank(forwarded.host(), fallbackHost)
                : firstNonBlank(firstHeaderValue(request, "X-Forwarded-Host"), fallbackHost);

        HostPort hostPort = parseHostPort(authority);
        String host = hostPort.host();
        // With Forwarded, the port comes only from its host value. Otherwise X-Forwarded-Port
        // overrides any port in X-Forwarded-Host.
        String portValue = hasForwarded
                ? hostPort.port()
                : firstNonBlank(firstHeaderValue(request, "X-Forwarded-Port"), hostPort.port());

        // A forwarded host, or a changed scheme on the container's default port, means the
        // container's own port is not the external one.
        boolean externalDefault = hasForwarded
                || firstHeaderValue(request, "X-Forwarded-Host") != null
                || (!fallbackScheme.equalsIgnoreCase(scheme) && fallbackPort == defaultPort(fallbackScheme));
        int port = externalDefault
                ? parsePortOrDefault(portValue, defaultPort(scheme))
                : parsePortOrDefault(portValue, fallbackPort);
        String baseUrl = scheme + "://" + host + portSuffix(scheme, port);
        String requestUrl = baseUrl + request.getRequestURI();
        return new ForwardedRequestContext(baseUrl, requestUrl, scheme, host, port);
    }

    /**
     * Applies forwarded request headers derived from the target URI to an outbound HTTP connection.
     *
     * @param connection the outbound upstream connection
     * @param targetUri  the upstream target URI
     */
    public static void applyForwardedHeaders(HttpURLConnection connection, URI targetUri) {
        if (connection == null || targetUri == null) {
            return;
        }
        forwardedHeadersFor(targetUri).forEach(connection::setRequestProperty);
    }

    public static Map<String, String> forwardedHeadersFor(URI targetUri) {
        if (targetUri == null) {
            return Collections.emptyMap();
        }
        String scheme = targetUri.getScheme();
        String host = targetUri.getHost();
        if (scheme == null || host == null || host.isBlank()) {
            return Collections.emptyMap();
        }

        String authority = targetUri.getAuthority();
        int port = targetUri.getPort();
        // The authority keeps an explicit port, for example "api.internal:9000", matching what a
        // Host header carries.
        String forwardedHost = authority == null || authority.isBlank() ? host : authority;

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Host", forwardedHost);
        headers.put("X-Forwarded-Proto", scheme);
        headers.put("X-Forwarded-Host", forwardedHost);
        // URI.getPort() is -1 when the URI has no explicit port, so the scheme default is sent
        // instead.
        headers.put("X-Forwarded-Port", String.valueOf(port >= 0 ? port : defaultPort(scheme)));

        String pathPrefix = normalizeForwardedPrefix(targetUri.getPath());
        if (pathPrefix != null) {
            headers.put("X-Forwarded-Prefix", pathPrefix);
        }
        // The returned map is unmodifiable.
        return Map.copyOf(headers);
    }

    private static ForwardedValues parseForwardedHeader(String headerValue) {
        if (headerValue == null || headerValue.isBlank()) {
            return null;
        }

        // Only the first comma-separated element is read, from the proxy closest to the client.
        // Keys are matched case-insensitively and values are unquoted.
        String firstElement = firstToken(headerValue, ',');
        String[] parts = firstElement.split(";");
        String proto = null;
        String host = null;
        for (String part : parts) {
            String[] tokens = part.trim().split("=", 2);
            if (tokens.length != 2) {
                continue;
            }
            String key = tokens[0].trim().toLowerCase();
            String value = unquote(tokens[1].trim());
            if ("proto".equals(key) && !value.isBlank()) {
                proto = value;
            } else if ("host".equals(key) && !value.isBlank()) {
                host = value;
            }
        }
        // Returning null when neither proto nor host is found lets the X-Forwarded-* headers apply
        // instead.
        if ((proto != null && !proto.isBlank()) || (host != null && !host.isBlank())) {
            return new ForwardedValues(proto, host);
        }
        return null;
    }

    private static String firstHeaderValue(HttpServletRequest request, String name) {
        String value = request.getHeader(name);
        if (value == null || value.isBlank()) {
            return null;
        }
        // Proxy chains append values, so only the first, client-facing entry is used.
        return firstToken(value, ',').trim();
    }

    private static String firstToken(String value, char delimiter) {
        int index = value.indexOf(delimiter);
        return index >= 0 ? value.substring(0, index) : value;
    }

    private static HostPort parseHostPort(String hostHeader) {
        if (hostHeader == null || hostHeader.isBlank()) {
            // Reached only when both the header and the container's server name are blank.
            return new HostPort("localhost", null);
        }

        String trimmed = hostHeader.trim();
        // Bracketed IPv6 keeps its brackets: "[::1]:8443" gives host "[::1]" and port "8443".
        if (trimmed.startsWith("[")) {
            int endBracket = trimmed.indexOf(']');
            if (endBracket >= 0) {
                String host = trimmed.substring(0, endBracket + 1);
                String remainder = trimmed.substring(endBracket + 1);
                String port = remainder.startsWith(":") ? remainder.substring(1) : null;
                return new HostPort(host, port);
            }
        }

        int lastColon = trimmed.lastIndexOf(':');
        // A value with several colons and no brackets is treated as a bare IPv6 host without a
        // port.
        if (lastColon > 0 && trimmed.indexOf(':') == lastColon) {
            return new HostPort(trimmed.substring(0, lastColon), trimmed.substring(lastColon + 1));
        }
        return new HostPort(trimmed, null);
    }

    private static int parsePortOrDefault(String portValue, int defaultPort) {
        if (portValue == null || portValue.isBlank()) {
            return defaultPort;
        }
        try {
            // There is no range check; a zero or negative result makes portSuffix omit the port.
            return Integer.parseInt(portValue.trim());
        } catch (NumberFormatException ignored) {
            return defaultPort;
        }
    }

    private static String portSuffix(String scheme, int port) {
        // Nonpositive ports and the scheme's default port produce no suffix, so the URLs stay
        // canonical.
        if (port <= 0) {
            return "";
        }
        if ("http".equalsIgnoreCase(scheme) && port == 80) {
            return "";
        }
        if ("https".equalsIgnoreCase(scheme) && port == 443) {
            return "";
        }
        return ":" + port;
    }

    private static int defaultPort(String scheme) {
        // Any scheme other than https maps to 80.
        return "https".equalsIgnoreCase(scheme) ? 443 : 80;
    }

    private static String normalizeForwardedPrefix(String path) {
        // The root path sends no prefix; trailing slashes are stripped, so "/api/" becomes "/api".
        if (path == null || path.isBlank() || "/".equals(path)) {
            return null;
        }
        String normalized = path.trim();
        while (normalized.length() > 1 && normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    private static String normalizeContextPath(String contextPath) {
        if (contextPath == null || contextPath.isBlank() || "/".equals(contextPath)) {
            return "/";
        }
        return contextPath.endsWith("/") ? contextPath : contextPath + "/";
    }

    private static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                // The returned value is trimmed, so header padding never reaches the built URL.
                return value.trim();
            }
        }
        return null;
    }

    private static String unquote(String value) {
        // Quotes are stripped only when both ends are quoted.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public record ForwardedRequestContext(String baseUrl, String requestUrl, String scheme, String host, int port) {
    }

    private record ForwardedValues(String proto, String host) {
    }

    private record HostPort(String host, String port) {
    }
}
