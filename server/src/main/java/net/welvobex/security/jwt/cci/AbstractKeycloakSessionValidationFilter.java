package net.welvobex.security.jwt.cci;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nimbusds.jwt.SignedJWT;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Scope;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.welvobex.application.tracing.BusinessTracing;

/**
 * Servlet filter that validates Keycloak SSO sessions periodically.
 *
 * <p>This filter checks that Keycloak access tokens stored in the session are still valid by
 * calling the Keycloak userinfo endpoint. If the session is invalid (e.g., user logged out in
 * Keycloak), the local session is invalidated and the user is redirected to the application's
 * context path.
 *
 * <h2>Excluded Paths</h2>
 *
 * Subclasses define the paths that skip validation by overriding {@link
 * #shouldSkipValidation(String)}.
 */
public abstract class AbstractKeycloakSessionValidationFilter implements Filter {

  /** Outcome of a Keycloak session validation attempt. */
  public enum SessionValidationResult {
    /** The session is valid (HTTP 200 from Keycloak). */
    VALID,

    /** The session is invalid (HTTP non-200); the user must re-authenticate. */
    INVALID,

    /** Validation could not be performed (error); the local session is invalidated. */
    ERROR
  }

  /**
   * Stays false until init runs, so doFilter passes everything through before then.
   */
  private boolean keycloakEnabled = false;
  private String keycloakAuthUrl;
  private String keycloakPublicUrl;
  private String keycloakRealm;
  private String clientId;
  private String clientSecret;
  /**
   * Replaced in init by the configured interval.
   */
  private long validationIntervalMs = 60000;

  /**
   * Determine the Keycloak client ID to use for SSO operations.
   *
   * @param configuration The configuration instance.
   * @return The Keycloak client ID.
   */
  protected abstract String getClientId(JwtConfiguration configuration);

  /**
   * Determine the Keycloak client secret to use for SSO operations.
   *
   * @param configuration The configuration instance.
   * @return The Keycloak client secret (may be null for public clients).
   */
  protected abstract String getClientSecret(JwtConfiguration configuration);

  /**
   * Provide the logger used by this filter.
   *
   * @return The logger.
   */
  protected Logger logger() {
    // Named after the runtime subclass, so log records show the concrete filter.
    return Logger.getLogger(getClass().getName());
  }

  /**
   * Return the Keycloak auth URL used for backend token validation.
   *
   * @return The Keycloak auth URL.
   */
  protected final String getKeycloakAuthUrl() {
    return keycloakAuthUrl;
  }

  /**
   * Handle a hook for additional validation steps. Subclasses may override this to add additional
   * checks before performing standard Keycloak validation.
   *
   * @return A SessionValidationResult indicating whether the session is valid, invalid, or in an
   *     error state. If null is returned, standard Keycloak validation logic proceeds.
   */
  protected SessionValidationResult beforeValidateKeycloakSession() {
    return null;
  }

  /**
   * Handle a Keycloak HTTP response during session validation. Subclasses may use this to track
   * the response status. Called only in cases where Keycloak responded with a status code.
   *
   * @param responseCode The HTTP status code received from Keycloak.
   */
  protected void onValidationHttpResponse(int responseCode) {}

  /**
   * Determine whether the local session should be treated as a locally recovered session.
   *
   * <p>When this returns true, the request passed down the chain is wrapped so that it always
   * exposes this session.
   *
   * @param session Current HTTP session.
   * @return true to preserve the local session and let the application handle any subsequent
   *     invalidation.
   */
  protected boolean isLocalSessionRecovery(HttpSession session) {
    return false;
  }

  /** Store information needed to recover a local session after the servlet container rotates it. */
  protected void captureLocalSessionRecovery(HttpServletRequest request, HttpSession session) {}

  /** Return a previously captured local session for a request that references a stale one. */
  protected HttpSession capturedLocalSessionRecovery(HttpServletRequest request) {
    return null;
  }

  /**
   * Handle a local session state before Keycloak token validation. Subclasses may synchronize local
   * application state here and return true when the current request was completely handled.
   */
  protected boolean handleLocalSessionState(
      HttpServletRequest request, HttpServletResponse response, HttpSession session)
      throws IOException, ServletException {
    return false;
  }

  /** Handle a request that has no current local session but references a stale one. */
  protected boolean handleMissingLocalSession(
      HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    return false;
  }

  /**
   * Handle a request whose local session was found invalidated while it was being processed.
   * Return true when the current request was completely handled.
   */
  protected boolean handleInvalidatedLocalSession(
      HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    return false;
  }

  /** Perform application-specific cleanup before authentication attributes are cleared. */
  protected void cleanupModuleSessionState(HttpSession session) {}

  /**
   * Handle a ConnectException during session validation.
   *
   * @param e The ConnectException.
   * @return The validation result to use; {@link SessionValidationResult#ERROR} by default.
   */
  protected SessionValidationResult onValidationConnectException(ConnectException e) {
    logWarning(
        "onValidationConnectException",
        "Cannot connect to Keycloak; session will be treated as invalid");
    return SessionValidationResult.ERROR;
  }

  /**
   * Handle an unexpected exception during session validation.
   *
   * @param e The Exception that occurred.
   * @return The validation result to use; {@link SessionValidationResult#ERROR} by default.
   */
  protected SessionValidationResult onValidationException(Exception e) {
    logWarning(
        "onValidationException", "Error validating Keycloak session; failing closed");
    return SessionValidationResult.ERROR;
  }

  @Override
  public void init(FilterConfig filterConfig) {
    var configuration = new JwtConfiguration(filterConfig);
    keycloakEnabled = configuration.isUseKeycloak();
    keycloakAuthUrl = configuration.getKeycloakInternalUrl();
    keycloakPublicUrl = configuration.getKeycloakAuthServerUrl();
    keycloakRealm = configuration.getKeycloakRealm();
    validationIntervalMs = configuration.getKeycloakSessionValidationIntervalMs();
    clientId = getClientId(configuration);
    clientSecret = getClientSecret(configuration);

    // The client secret is deliberately left out of this message.
    logInfo(
        "init",
        "KeycloakSessionValidationFilter initialized: enabled="
            + keycloakEnabled
            + ", keycloakUrl="
            + keycloakAuthUrl
            + ", validationInterval="
            + validationIntervalMs
            + "ms");
  }

  @Override
  public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {

    // A disabled filter or a non-HTTP request passes through untouched.
    if (!keycloakEnabled || !(request instanceof HttpServletRequest)) {
      chain.doFilter(request, response);
      return;
    }

    var httpRequest = (HttpServletRequest) request;
    if (!(response instanceof HttpServletResponse)) {
      chain.doFilter(request, response);
      return;
    }

    var httpResponse = (HttpServletResponse) response;
    var requestUrl = httpRequest.getRequestURI();

    // Does not create a session for anonymous requests.
    HttpSession session = httpRequest.getSession(false);
    if (session == null) {
      if (shouldSkipValidation(requestUrl)) {
        chain.doFilter(request, response);
        return;
      }

      // A session id arrived by cookie but the container no longer knows it. The subclass may
      // answer the request itself or supply a previously captured session to continue with.
      if (hasStaleRequestedSession(httpRequest)) {
        if (handleMissingLocalSession(httpRequest, httpResponse)) {
          return;
        }
        // May stay null, in which case the request passes through unvalidated.
        session = capturedLocalSessionRecovery(httpRequest);
      }

      if (session == null) {
        chain.doFilter(request, response);
        return;
      }
    }

    // Recovery data is captured before any validation, while the session is still usable.
    var localSessionRecovery = isLocalSessionRecovery(session);
    if (localSessionRecovery) {
      captureLocalSessionRecovery(httpRequest, session);
    }

    String accessToken;
    boolean unauthenticated = false;
    ServletRequest findRequest;
    try {
      accessToken = (String) session.getAttribute("keycloak_access_token");

      // Skipped paths still read the token, but there is no Keycloak call and no local-state hook.
      // A present token is wrapped into a principal without being revalidated.
      if (shouldSkipValidation(requestUrl)) {
        // No access token in session - user is unauthenticated
        if (accessToken == null) {
          unauthenticated = true;
        }
      } else {
        // Runs on every non-skipped path before the token is inspected, including when no token is
        // stored.
        if (handleLocalSessionState(httpRequest, httpResponse, session)) {
          return;
        }

        // No access token in session - user is unauthenticated
        if (accessToken == null) {
          unauthenticated = true;
        } else {
          // Check if we need to validate (based on interval)
          var lastValidation = (Long) session.getAttribute("keycloak_last_validation");
          var now = currentTimeMillis();

          // Validation runs when none has been recorded yet or the interval has fully elapsed.
          // With the default of 60000 ms, a request 59,999 ms after the last success skips the
          // call and one at 60,000 ms makes it.
          if (lastValidation == null || (now - lastValidation) >= validationIntervalMs) {
            // Time to validate the session; a refresh may replace the access token
            accessToken = validateOrRefreshSession(session, accessToken);
            if (accessToken == null) {
              // Session invalid - log out locally
              logInfo("doFilter", "Keycloak session invalid; invalidating local session");
              invalidateLocalSession(session);

              // Redirect to the application's context path
              var loginUrl = httpRequest.getContextPath();
              logInfo("doFilter", "Redirecting to login after SSO logout: " + loginUrl);
              httpResponse.sendRedirect(loginUrl);
              return;
            }

            // Record the time of this successful validation
            session.setAttribute("keycloak_last_validation", now);
          }
        }
      }

      // Downstream code then gets the recovered session from getSession even when the container's
      // own request has none for it.
      findRequest = localSessionRecovery
          ? new CapturedLocalSessionRequest(httpRequest, session)
          : request;
    } catch (IllegalStateException e) {
      if (handleInvalidatedLocalSession(httpRequest, httpResponse)) {
        return;
      }
      throw e;
    }

    try {
      if (unauthenticated) {
        // User is unauthenticated - do not wrap request with Keycloak principal
        chain.doFilter(findRequest, response);
      } else {
        // Wrap request with JWT principal
        doFilterWrapped((HttpServletRequest) findRequest, response, chain, accessToken);
      }
    } catch (IllegalStateException e) {
      // Only a recovery session that is really invalidated is handed to the subclass. Other
      // IllegalStateExceptions from the chain are rethrown.
      if (localSessionRecovery && isInvalidated(session)
          && handleInvalidatedLocalSession(httpRequest, httpResponse)) {
        return;
      }
      throw e;
    }
  }

  /**
   * Process the filter chain with a JWT-wrapped request.
   *
   * <p>The access token is parsed and the request is wrapped with a principal named after the
   * token's {@code preferred_username} claim, or its subject if that claim is absent. If the token
   * cannot be parsed, the original request is passed on.
   *
   * @param request The HTTP request.
   * @param response The HTTP response.
   * @param chain The filter chain.
   * @param accessToken The Keycloak access token.
   * @throws IOException if an I/O error occurs.
   * @throws ServletException if a servlet error occurs.
   */
  protected final void doFilterWrapped(
      HttpServletRequest request,
      ServletResponse response,
      FilterChain chain,
      String accessToken)
      throws IOException, ServletException {

    try {
      // Parse the token to get the principal name
      var signedJwt = SignedJWT.parse(accessToken);
      var principalName = signedJwt.getJWTClaimsSet().getStringClaim("preferred_username");
      if (principalName == null) {
        principalName = signedJwt.getJWTClaimsSet().getSubject();
      }
      Date expirationTime = signedJwt.getJWTClaimsSet().getExpirationTime();
      Map<String, Object> claims = signedJwt.getJWTClaimsSet().getClaims();

      // Create an authenticated principal from the JWT
      var principal = new JwtPrincipal(principalName, accessToken, expirationTime, claims);

      // Wrap the request to use the JWT principal
      var wrappedRequest = new JwtAuthenticatedRequest(request, principal);

      chain.doFilter(wrappedRequest, response);
    } catch (ParseException e) {
      logWarning("doFilterWrapped", "Failed to parse access token for wrapping request");
      // If we can't parse the token, just pass the original request
      chain.doFilter(request, response);
    }
  }

  /**
   * Determine whether a request path should skip Keycloak session validation. Subclasses define the
   * excluded paths for their application.
   *
   * @param requestUrl The request URI.
   * @return true if validation should be skipped.
   */
  protected abstract boolean shouldSkipValidation(String requestUrl);

  /**
   * Validate a Keycloak session by calling the userinfo endpoint.
   *
   * @param accessToken The Keycloak access token.
   * @return A {@link SessionValidationResult} indicating whether the session is valid, invalid, or
   *     in an error state.
   */
  protected SessionValidationResult validateKeycloakSession(String accessToken) {
    Span span =
        startAuthSpan("welvobex.auth.keycloak.userinfo", "auth.keycloak.userinfo");
    try (Scope ignored = span.makeCurrent()) {
      // A non-null hook result skips the HTTP call entirely, and the span is marked skipped rather
      // than succeeded or failed.
      var hookResult = beforeValidateKeycloakSession();
      if (hookResult != null) {
        // Hook result provides early exit before Keycloak check
        BusinessTracing.markSkipped(span);
        return hookResult;
      }

      var userinfoUrl =
          keycloakAuthUrl + "/realms/" + keycloakRealm + "/protocol/openid-connect/userinfo";

      HttpURLConnection conn = null;
      try {
        logFine("validateKeycloakSession", "Validating Keycloak session with userinfo endpoint");
        conn = openConnection(URI.create(userinfoUrl));
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Authorization", "Bearer " + accessToken);

        // Headers derived from the public URL are added only when it is configured. A failure here
        // is logged and the request is still sent without them.
        if (keycloakPublicUrl != null) {
          try {
            ExternalRequestUrlResolver.applyForwardedHeaders(
                conn, URI.create(keycloakPublicUrl));
          } catch (Exception preserveOriginalHeaderFailure) {
            logWarning("validateKeycloakSession", "Failed to set Keycloak proxy headers");
          }
        }

        // Both limits are 5 s, so one call can block for about 10 s. Timeouts raise
        // SocketTimeoutException, not ConnectException, and so reach onValidationException.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);

        int responseCode = conn.getResponseCode();
        logFine(
            "validateKeycloakSession", "Keycloak userinfo endpoint returned status: " + responseCode);
        span.setAttribute(
            BusinessTracing.HTTP_RESPONSE_STATUS_CODE, (long) responseCode);

        // Hook for subclass-specific response tracking
        onValidationHttpResponse(responseCode);

        // Only exactly 200 counts as valid. Every other status, including other 2xx codes, yields
        // INVALID and a refresh attempt.
        if (responseCode == 200) {
          // Session is valid
          BusinessTracing.markSuccess(span);
          return SessionValidationResult.VALID;
        } else {
          // Token validation failed - invalid/expired token
          logWarning("validateKeycloakSession", "Keycloak token validation failed with HTTP " + responseCode);
          BusinessTracing.markError(span);
          return SessionValidationResult.INVALID;
        }
      } catch (ConnectException e) {
        // Keycloak not reachable - fail closed. An application-specific subclass may choose to fail open here.
        BusinessTracing.markError(span);
        return onValidationConnectException(e);
      } catch (Exception e) {
        // Unexpected exception - fail closed. An application-specific subclass may choose to fail open here.
        BusinessTracing.markError(span);
        return onValidationException(e);
      } finally {
        if (conn != null) {
          conn.disconnect();
        }
      }
    } finally {
      span.end();
    }
  }

  /**
   * Validate the session and optionally refresh tokens.
   *
   * @param session The current HTTP session.
   * @param accessToken The Keycloak access token.
   * @return The valid access token, or null if session is invalid.
   */
  protected String validateOrRefreshSession(HttpSession session, String accessToken) {
    var validationResult = validateKeycloakSession(accessToken);

    if (validationResult == SessionValidationResult.VALID) {
      // Session is valid
      return accessToken;
    }

    // Only an explicit rejection tries a refresh. ERROR falls through to null, which makes
    // doFilter invalidate the session and redirect.
    if (validationResult == SessionValidationResult.INVALID) {
      // Token was rejected by Keycloak - invalid token. Attempt refresh if refresh token is available.
      var refreshToken = (String) session.getAttribute("keycloak_refresh_token");
      if (refreshToken != null) {
        logInfo("validateOrRefreshSession", "Access token expired; attempting refresh");
        return refreshAccessToken(session, refreshToken);
      }
      return null;
    }

    // Unexpected error.
    return null;
  }

  /**
   * Refresh the access token using the refresh token.
   *
   * @param session The HTTP session to update.
   * @param refreshToken The Keycloak refresh token.
   * @return The new access token, or null if refresh fails.
   */
  protected String refreshAccessToken(HttpSession session, String refreshToken) {
    Span span =
        startAuthSpan("welvobex.auth.keycloak.refresh", "auth.keycloak.refresh");
    try (Scope ignored = span.makeCurrent()) {
      var tokenUrl =
          keycloakAuthUrl + "/realms/" + keycloakRealm + "/protocol/openid-connect/token";

      HttpURLConnection conn = null;
      try {
        conn = openConnection(URI.create(tokenUrl));
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        if (keycloakPublicUrl != null) {
          try {
            ExternalRequestUrlResolver.applyForwardedHeaders(
                conn, URI.create(keycloakPublicUrl));
          } catch (Exception preserveOriginalHeaderFailure) {
            logWarning("refreshAccessToken", "Failed to set Keycloak proxy headers");
          }
        }

        // Each value is form-encoded, so characters such as '+' survive; for example "a+b" is sent
        // as "a%2Bb".
        var postData =
            "grant_type=refresh_token"
                + "&refresh_token="
                + URLEncoder.encode(refreshToken, StandardCharsets.UTF_8)
                + "&client_id="
                + URLEncoder.encode(clientId, StandardCharsets.UTF_8);

        // A null or empty secret leaves the parameter out, as for a public client.
        if (clientSecret != null && !clientSecret.isEmpty()) {
          postData += "&client_secret=" + URLEncoder.encode(clientSecret, StandardCharsets.UTF_8);
        }

        try (OutputStream os = conn.getOutputStream()) {
          os.write(postData.getBytes(StandardCharsets.UTF_8));
        }

        int responseCode = conn.getResponseCode();
        span.setAttribute(
            BusinessTracing.HTTP_RESPONSE_STATUS_CODE, (long) responseCode);
        if (responseCode == 200) {
          try (InputStream is = conn.getInputStream()) {
            var response = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(response).getAsJsonObject();

            // A response without access_token makes get return null. The resulting
            // NullPointerException is caught below and the refresh yields null.
            var newAccessToken = json.get("access_token").getAsString();
            var newRefreshToken =
                json.has("refresh_token") ? json.get("refresh_token").getAsString() : null;
            var newIdToken = json.has("id_token") ? json.get("id_token").getAsString() : null;

            // Update session
            session.setAttribute("keycloak_access_token", newAccessToken);
            if (newRefreshToken != null) {
              session.setAttribute("keycloak_refresh_token", newRefreshToken);
            }
            if (newIdToken != null) {
              session.setAttribute("keycloak_id_token", newIdToken);
            }

            logInfo("refreshAccessToken", "Token refresh successful");
            BusinessTracing.markSuccess(span);
            return newAccessToken;
          }
        } else {
          BusinessTracing.markError(span);
          var errorStream = conn.getErrorStream();
          if (errorStream != null) {
            try (InputStream is = errorStream) {
              // The error body is read and discarded; its content is not logged.
              is.readAllBytes();
            }
          }

          logWarning("refreshAccessToken", "Token refresh failed with HTTP " + responseCode);
          return null;
        }
      } catch (Exception e) {
        BusinessTracing.markError(span);
        logWarning("refreshAccessToken", "Error refreshing token");
        return null;
      } finally {
        if (conn != null) {
          conn.disconnect();
        }
      }
    } finally {
      span.end();
    }
  }

  /** Open an HTTP connection. Subclasses may override. */
  protected HttpURLConnection openConnection(URI uri) throws IOException {
    // The cast assumes an http or https URI. Any other scheme throws ClassCastException, which the
    // callers' catch-all turns into ERROR or a null token.
    return (HttpURLConnection) uri.toURL().openConnection();
  }

  /** Return the current time in milliseconds. Subclasses may override. */
  protected long currentTimeMillis() {
    // An override point for controlling time, for example in tests.
    return System.currentTimeMillis();
  }

  /**
   * Determine whether a session has already been invalidated.
   *
   * <p>This is only used for sessions marked as local-session recovery.
   */
  private static boolean isInvalidated(HttpSession session) {
    // Probes with getAttribute, which throws IllegalStateException on an invalidated session.
    try {
      session.getAttribute("keycloak_access_token");
      return false;
    } catch (IllegalStateException alreadyInvalidated) {
      return true;
    }
  }

  /**
   * Invalidate the local session and clear application-specific user state.
   *
   * @param session The HTTP session to invalidate.
   */
  protected final void invalidateLocalSession(HttpSession session) {
    // The cleanup hook runs first, while attributes are still readable.
    cleanupModuleSessionState(session);

    // Clear SSO-related attributes
    try {
      session.removeAttribute("keycloak_access_token");
      session.removeAttribute("keycloak_id_token");
      session.removeAttribute("keycloak_refresh_token");
      session.removeAttribute("keycloak_username");
      session.removeAttribute("keycloak_last_validation");
      session.removeAttribute("welvobexPrincipalName");
    } catch (Exception ignoredRemoveAttributeFailure) {
      logWarning("invalidateLocalSession", "Error removing local session attributes");
    }

    // Invalidate the session
    try {
      session.invalidate();
    } catch (IllegalStateException ignoredAlreadyInvalidated) {
      logFine("invalidateLocalSession", "Session already invalidated");
    }
  }

  /**
   * Ids sent by URL rewriting are not treated as stale; only cookie-borne ids are.
   */
  private static boolean hasStaleRequestedSession(HttpServletRequest request) {
    return request.getRequestedSessionId() != null
        && request.isRequestedSessionIdFromCookie()
        && !request.isRequestedSessionIdValid();
  }

  private void logInfo(String method, String message) {
    logger().logp(Level.INFO, getClass().getName(), method, message + BusinessTracing.currentTraceLogFields());
  }

  private void logWarning(String method, String message) {
    logger().logp(Level.WARNING, getClass().getName(), method, message + BusinessTracing.currentTraceLogFields());
  }

  private void logFine(String method, String message) {
    logger().logp(Level.FINE, getClass().getName(), method, message + BusinessTracing.currentTraceLogFields());
  }

  private void log(String method, Level level, String message, Throwable throwable) {
    logger()
        .logp(level, getClass().getName(), method, message + BusinessTracing.currentTraceLogFields(), throwable);
  }

  private Span startAuthSpan(String name, String operation) {
    return BusinessTracing.startSpan(
        name,
        BusinessTracing.attributes(
                operation, "auth", "keycloak")
            .put(BusinessTracing.WELVOBEX_INTEGRATION, "keycloak")
            .build());
  }

  /**
   * Both getSession variants return the captured session and ignore the create flag, so no new
   * session is ever created through this wrapper.
   */
  private static final class CapturedLocalSessionRequest extends HttpServletRequestWrapper {

    private final HttpSession session;

    private CapturedLocalSessionRequest(HttpServletRequest request, HttpSession session) {
      super(request);
      this.session = session;
    }

    @Override
    public HttpSession getSession(boolean create) {
      return session;
    }

    @Override
    public HttpSession getSession() {
      return session;
    }
  }

  @Override
  public void destroy() {
    // Nothing to clean up
  }
}
