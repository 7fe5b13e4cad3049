package org.melmetra.lifestock.kernel.account1.jmi1;

/**
 * The class AcoContact of the model package org.melmetra.lifestock.kernel.account1.
 */
public interface AcoContact
    extends org.melmetra.lifestock.kernel.account1.cci2.AcoContact,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.account1.jmi1.Contact {

}
