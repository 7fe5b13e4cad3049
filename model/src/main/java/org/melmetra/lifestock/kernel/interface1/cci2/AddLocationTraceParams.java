/*
 * Parameter object holding one list of LocationTraceT entries, named by its Member constant.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

import java.util.List;

public interface AddLocationTraceParams {

    <T extends LocationTraceT> List<T> getLocationTrace();

    enum Member {
        locationTrace,
        ;
    }

}
