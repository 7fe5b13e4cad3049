/*
 * Validates a configured backend origin and keeps it with its host name, so callers can build
 * request URIs or a web application URL from it. The static factory is the only way to get an
 * instance, and it accepts either one fixed local debug origin or a bare https origin with a DNS
 * host name.
 */
package ch.torsatec.mdc.provider.sync.rest;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses the WELVOBEX backend origin from Android build metadata. */
public final class LocalBackendOrigin {

    /**
     * Group 1 is the host, made of lowercase dot-separated labels of letters, digits and inner
     * hyphens; any port, path, query, user info or uppercase letter fails the match.
     */
    private static final Pattern HTTPS_ORIGIN = Pattern.compile(
        "^https://([a-z0-9](?:[a-z0-9-]*[a-z0-9])?(?:\\.[a-z0-9](?:[a-z0-9-]*[a-z0-9])?){0,126})$");

    private static final String LOCAL_DEBUG_ADB_ORIGIN = "https://localhost:8443";

    private final String origin;
    private final String hostname;

    private LocalBackendOrigin(String origin, String hostname) {
        this.origin = origin;
        this.hostname = hostname;
    }

    public static LocalBackendOrigin from(String origin) {
        if (origin == null) {
            throw new IllegalArgumentException("WELVOBEX backend origin is missing.");
        }
        // Checked before the pattern, because the pattern allows no port at all.
        if (LOCAL_DEBUG_ADB_ORIGIN.equals(origin)) {
            return new LocalBackendOrigin(origin, "localhost");
        }
        Matcher matcher = HTTPS_ORIGIN.matcher(origin);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("WELVOBEX backend origin must be exactly "
                + "https://host or https://localhost:8443 without user info, an arbitrary "
                + "port, path, query, or fragment.");
        }
        String hostname = matcher.group(1);
        if (hostname.length() > 253 || hostname.matches("[0-9]+(?:\\.[0-9]+)+")) {
            throw new IllegalArgumentException("WELVOBEX backend origin must be exactly "
                + "https://host or https://localhost:8443 without user info, an arbitrary "
                + "port, path, query, or fragment.");
        }
        return new LocalBackendOrigin(origin, hostname);
    }

    public String getHostname() {
        return hostname;
    }

    public Uri.Builder uriBuilder() {
        return Uri.parse(origin).buildUpon();
    }

    public String webApplicationUrl(String contextName) {
        if (contextName == null || !contextName.matches("[A-Za-z0-9-]+")) {
            throw new IllegalArgumentException("WELVOBEX web application context is invalid.");
        }
        return origin + "/" + contextName + "/";
    }
}
