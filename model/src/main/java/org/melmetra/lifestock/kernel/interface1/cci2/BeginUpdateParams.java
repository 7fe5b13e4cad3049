/*
 * Parameter object with a single short-valued topic feature.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface BeginUpdateParams {

    short getTopic();

    enum Member {
        topic,
        ;
    }

}
