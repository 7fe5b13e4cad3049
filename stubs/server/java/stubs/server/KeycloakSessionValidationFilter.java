// Stand-in for the web application that loads AbstractKeycloakSessionValidationFilter (not part of this code):
// the subclass such an application gives, with its client and the paths that skip validation.
package stubs.server;

import net.welvobex.security.jwt.cci.AbstractKeycloakSessionValidationFilter;
import net.welvobex.security.jwt.cci.JwtConfiguration;

/**
 * Validates the sessions of the SmartUI client; sign-in pages and static files skip validation.
 */
public class KeycloakSessionValidationFilter extends AbstractKeycloakSessionValidationFilter {

    @Override
    protected String getClientId(JwtConfiguration configuration) {
        return configuration.getKeycloakClientIdSmartui();
    }

    @Override
    protected String getClientSecret(JwtConfiguration configuration) {
        return configuration.getKeycloakClientSecretSmartui();
    }

    @Override
    protected boolean shouldSkipValidation(String requestUrl) {
        return requestUrl.endsWith("/login") || requestUrl.contains("/static/");
    }
}
