/*
 * Configuration response: a BusinessConfigT, a contract type list whose element type T the caller
 * picks among ContractTypeT subtypes, an int status and a sync Date.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

import java.util.Date;
import java.util.List;

public interface GetConfigResult {

    public enum Member {
        business,
        contractTypes,
        status,
        syncTime
    }

    BusinessConfigT getBusiness();
    <T extends ContractTypeT> List<T> getContractTypes();
    int getStatus();
    Date getSyncTime();

}
