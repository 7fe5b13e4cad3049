package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class ReplacementVar of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface ReplacementVar
    extends org.melmetra.lifestock.kernel.contract1.cci2.ReplacementVar,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getKey();

    java.lang.String getValue();

}
