/*
 * Checked exception for JWT validation failures, such as a missing kid or an unknown signing key.
 */
package net.welvobex.security.jwt.cci;

public class JwtValidationException extends Exception {
    public JwtValidationException(String message) {
        super(message);
    }

    public JwtValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
