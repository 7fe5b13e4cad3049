package org.openmdx.lifestock.security.authentication1.cci2;

/**
 * The class Certificate of the model package org.openmdx.lifestock.security.authentication1.
 */
public interface Certificate
    extends org.openmdx.security.authentication1.cci2.Credential {

}
