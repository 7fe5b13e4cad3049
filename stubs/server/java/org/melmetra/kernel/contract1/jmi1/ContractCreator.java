// Stand-in for org.melmetra.kernel.contract1.jmi1.ContractCreator of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface ContractCreator
    extends org.melmetra.kernel.contract1.cci2.ContractCreator,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.contract1.jmi1.ContractType getDefaultType();

    java.lang.String getName();

    java.lang.Boolean isDisabled();

}
