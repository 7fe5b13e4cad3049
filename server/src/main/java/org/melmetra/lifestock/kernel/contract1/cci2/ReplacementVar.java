package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class ReplacementVar of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface ReplacementVar
    extends org.openmdx.base.cci2.BasicObject {

}
