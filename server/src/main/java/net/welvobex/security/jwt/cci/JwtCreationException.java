/*
 * Checked exception for failures while creating a JWT, with a message and an optional cause.
 */
package net.welvobex.security.jwt.cci;

public class JwtCreationException extends Exception {
    public JwtCreationException(String message) {
        super(message);
    }

    public JwtCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
