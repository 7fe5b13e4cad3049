/*
 * Exposes one primitive int status, which cannot be null.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * UpdateContractResult<br>
 */
public interface UpdateContractResult {

    public int getStatus(
    );

    public static enum Member {
        status;
    }

}
