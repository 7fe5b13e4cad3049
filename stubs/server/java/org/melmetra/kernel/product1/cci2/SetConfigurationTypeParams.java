// Stand-in for org.melmetra.kernel.product1.cci2.SetConfigurationTypeParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.cci2;

public interface SetConfigurationTypeParams {

    org.melmetra.kernel.product1.cci2.ProductConfigurationTypeSet getConfigurationType();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        configurationType,
        ;
    }

}
