/*
 * Result object holding a feed id string and an int status.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface BeginUpdateResult {

    String getFeedId();
    int getStatus();

    enum Member {
        feedId,
        status,
        ;
    }

}
