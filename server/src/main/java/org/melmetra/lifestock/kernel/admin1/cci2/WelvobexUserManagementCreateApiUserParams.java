package org.melmetra.lifestock.kernel.admin1.cci2;

/**
 * The structure WelvobexUserManagementCreateApiUserParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexUserManagementCreateApiUserParams {

}
