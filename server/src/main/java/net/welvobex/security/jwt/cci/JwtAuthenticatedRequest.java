/*
 * Wraps an incoming servlet request so that code reading the request sees the given JWT principal
 * as the user principal and remote user. The other calls go to the wrapped request, except the
 * auth type, which is overridden only when one is supplied.
 */
package net.welvobex.security.jwt.cci;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.security.Principal;

/**
 * Wrapper that adds JWT principal to the servlet request.
 */
public class JwtAuthenticatedRequest extends HttpServletRequestWrapper {
    private final JwtPrincipal principal;
    private final String authType;

    public JwtAuthenticatedRequest(HttpServletRequest request, JwtPrincipal principal) {
        // Passing a null auth type makes getAuthType report the wrapped request's own value.
        this(request, principal, null);
    }

    public JwtAuthenticatedRequest(HttpServletRequest request, JwtPrincipal principal, String authType) {
        super(request);
        this.principal = principal;
        this.authType = authType;
    }

    @Override
    public Principal getUserPrincipal() {
        return principal;
    }

    @Override
    public String getRemoteUser() {
        // Uses the principal's name, so the remote user always matches getUserPrincipal.
        return principal.getName();
    }

    @Override
    public String getAuthType() {
        return authType != null ? authType : super.getAuthType();
    }

    public JwtPrincipal getJwtPrincipal() {
        return principal;
    }
}
