/*
 * Result of ending an update. newGeneration is a boxed Integer and can be null, whereas the int
 * status always holds a value.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

import java.util.Date;
import java.util.List;

public interface EndUpdateResult {

    public enum Member {
        newGeneration,
        newSyncTime,
        obsoleteIds,
        status
    }

    Integer getNewGeneration();
    Date getNewSyncTime();
    List<String> getObsoleteIds();
    int getStatus();

}
