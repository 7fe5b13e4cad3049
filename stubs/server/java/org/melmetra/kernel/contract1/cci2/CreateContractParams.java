// Stand-in for org.melmetra.kernel.contract1.cci2.CreateContractParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.cci2;

public interface CreateContractParams {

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
