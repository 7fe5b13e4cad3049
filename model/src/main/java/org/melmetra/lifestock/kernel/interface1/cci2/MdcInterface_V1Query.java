package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface MdcInterface_V1Query extends org.melmetra.lifestock.kernel.interface1.cci2.ExternalInterfaceQuery {

}
