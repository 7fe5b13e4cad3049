package org.melmetra.lifestock.kernel.account1.cci2;

/**
 * The class Business of the model package org.melmetra.lifestock.kernel.account1.
 */
public interface Business
    extends org.openmdx.base.cci2.BasicObject,
        org.melmetra.kernel.account1.cci2.Account {

}
