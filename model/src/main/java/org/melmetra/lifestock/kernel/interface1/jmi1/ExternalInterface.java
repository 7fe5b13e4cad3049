package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * External interface
 * 
 */
public interface ExternalInterface
    extends org.melmetra.lifestock.kernel.interface1.cci2.ExternalInterface,org.openmdx.base.accessor.jmi.cci.RefObject_1_0 {

}
