/*
 * Inputs for ending an update: a feedId string and a list of knownIds strings.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

import java.util.List;

public interface EndUpdateParams {

    public enum Member {
        feedId,
        knownIds
    }

    String getFeedId();
    List<String> getKnownIds();
}
