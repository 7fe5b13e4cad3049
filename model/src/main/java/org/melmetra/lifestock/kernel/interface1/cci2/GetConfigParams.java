/*
 * Input for fetching configuration, carrying the single string xxLanguage.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

@SuppressWarnings("unused")
public interface GetConfigParams {

    public enum Member {
        xxLanguage
    }

    String getXxLanguage();
}
