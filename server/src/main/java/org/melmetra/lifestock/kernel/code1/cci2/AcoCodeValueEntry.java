package org.melmetra.lifestock.kernel.code1.cci2;

/**
 * The class AcoCodeValueEntry of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface AcoCodeValueEntry
    extends org.openmdx.base.cci2.BasicObject {

}
