package org.openmdx.lifestock.security.authentication1.cci2;

/**
 * The class TimeBasedOneTimePassword of the model package org.openmdx.lifestock.security.authentication1.
 */
public interface TimeBasedOneTimePassword
    extends org.openmdx.security.authentication1.cci2.Credential {

    java.util.List<Integer> getScratchCode();

    java.lang.String getSecret();

    void setSecret(java.lang.String string);

    void setVersion(short value);

}
