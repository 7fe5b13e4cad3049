package org.melmetra.lifestock.kernel.admin1.cci2;

/**
 * The structure WelvobexServiceManagementIsWelvobexEnabledParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexServiceManagementIsWelvobexEnabledParams {

}
