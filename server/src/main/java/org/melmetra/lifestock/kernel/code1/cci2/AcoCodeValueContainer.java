package org.melmetra.lifestock.kernel.code1.cci2;

/**
 * The class AcoCodeValueContainer of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface AcoCodeValueContainer
    extends org.openmdx.base.cci2.BasicObject {

}
