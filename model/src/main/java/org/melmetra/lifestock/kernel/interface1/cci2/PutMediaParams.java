/*
 * Read-only parameters pairing a contract id string with a MediaT value.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * PutMediaParams<br>
 */
public interface PutMediaParams {

    public String getContractId(
    );

    public MediaT getMedia(
    );

    public static enum Member {
        contractId,
        media;
    }

}
