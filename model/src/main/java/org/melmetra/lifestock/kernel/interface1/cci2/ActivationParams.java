/*
 * Parameter object carrying an activation key and a user ID token.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface ActivationParams {

    String getActivationKey();
    String getUserIdToken();

    enum Member {
        activationKey,
        userIdToken,
        ;
    }

}
