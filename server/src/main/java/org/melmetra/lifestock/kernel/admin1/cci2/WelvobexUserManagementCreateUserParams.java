package org.melmetra.lifestock.kernel.admin1.cci2;

/**
 * The structure WelvobexUserManagementCreateUserParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexUserManagementCreateUserParams {

}
