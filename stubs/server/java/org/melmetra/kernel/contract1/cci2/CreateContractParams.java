// Stand-in for org.melmetra.kernel.contract1.cci2.CreateContractParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.cci2;

public interface CreateContractParams {

    java.util.Date getActiveOn();

    org.melmetra.kernel.contract1.cci2.AbstractContract getBasedOn();

    org.melmetra.kernel.contract1.cci2.ContractType getContractType();

    java.lang.String getDescription();

    java.lang.String getName();

    java.lang.Short getPriority();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        activeOn,
        basedOn,
        contractType,
        description,
        name,
        priority,
        ;
    }

}
