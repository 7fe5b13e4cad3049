package org.melmetra.lifestock.kernel.admin1.cci2;

/**
 * The structure WelvobexServiceManagementTerminateWelvobexModuleParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexServiceManagementTerminateWelvobexModuleParams {

}
