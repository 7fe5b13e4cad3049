package org.openmdx.lifestock.security.authentication1.jmi1;

/**
 * The class Certificate of the model package org.openmdx.lifestock.security.authentication1.
 */
public interface Certificate
    extends org.openmdx.lifestock.security.authentication1.cci2.Certificate,
        org.openmdx.security.authentication1.jmi1.Credential {

    java.lang.String getSerialNumber();

    java.lang.String getSubjectCN();

}
