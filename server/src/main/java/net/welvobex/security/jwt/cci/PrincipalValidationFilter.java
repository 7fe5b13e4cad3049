package net.welvobex.security.jwt.cci;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.security.Principal;

import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;

import net.welvobex.model.cci.Segments;
import net.welvobex.model.realm1.cci.WelvobexPrincipal;
import net.welvobex.utils.Utils;

import org.openmdx.base.exception.ServiceException;

/**
 * Principal Validation Filter
 * 
 * Validates that the JWT-authenticated principal still exists in the welvobex Realm
 * and is not disabled. All failures are answered with 401 Unauthorized.
 */
public class PrincipalValidationFilter implements Filter {
    
    /**
     * Null until init succeeds; doFilter uses it without a check.
     */
    PersistenceManagerFactory pmf;
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        Filter.super.init(filterConfig);
        
        try {
            // Wrapping as ServletException fails filter init instead of leaving pmf null.
            this.pmf = Utils.getPersistenceManagerFactory();
        } catch (ServiceException e) {
            throw new ServletException(e);
        }
    }
    
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
    throws IOException, ServletException {
        
        // The casts assume an HTTP request; anything else throws ClassCastException.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        
        // Get principal from request
        Principal userPrincipal = httpRequest.getUserPrincipal();
        
        // Relies on an earlier stage having set the user principal. Without a principal or its
        // name, the request gets 401 and the chain stops.
        if (userPrincipal == null || userPrincipal.getName() == null) {
            // No principal - return 401 (authentication failed)
            sendUnauthorized(httpResponse, "Missing authenticated principal");
            return;
        }
        
        // Check if principal still exists in Realm
        try (PersistenceManager pm = pmf.getPersistenceManager(WelvobexPrincipal.SYSTEM_ADMIN.id(), null)) {
            // The persistence manager is opened with WelvobexPrincipal.SYSTEM_ADMIN's id rather than
            // the caller's. It stays open while the rest of the chain runs, since chain.doFilter
            // is inside the try.
            org.melmetra.security.realm1.jmi1.Principal principal =
                    (org.melmetra.security.realm1.jmi1.Principal) Segments.welvobex(pm).welvobexRealm().
                    getPrincipal(userPrincipal.getName());
            
            // Only these checks answer 401; exceptions from the lookup propagate. A null disabled
            // flag counts as enabled.
            if (principal == null) {
                // Principal not found in Realm - return 401
                sendUnauthorized(httpResponse, "Principal not found");
                return;
            }
            
            // Check if principal is disabled
            if (principal.isDisabled() != null && principal.isDisabled()) {
                // Principal disabled - return 401
                sendUnauthorized(httpResponse, "Principal is disabled");
                return;
            }
            
            // Principal exists and is enabled - allow request to continue
            chain.doFilter(request, response);
        }
    }
    
    private void sendUnauthorized(HttpServletResponse response, String message) throws IOException {
        // Standardize all authentication failures to 401 Unauthorized
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setContentType("application/json; charset=UTF-8");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Pragma", "no-cache");
        
        // The JSON builder escapes the message text.
        JsonObject result = Json.createObjectBuilder()
                .add("status", "FAILED")
                .add("code", HttpServletResponse.SC_UNAUTHORIZED)
                .add("message", message)
            .build();
        response.getWriter().write(result.toString());
    }
}
