package org.melmetra.lifestock.kernel.account1.cci2;

/**
 * The class AcoContact of the model package org.melmetra.lifestock.kernel.account1.
 */
public interface AcoContact
    extends org.melmetra.kernel.account1.cci2.Contact {

}
