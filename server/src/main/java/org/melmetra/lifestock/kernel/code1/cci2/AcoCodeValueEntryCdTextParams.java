package org.melmetra.lifestock.kernel.code1.cci2;

/**
 * The structure AcoCodeValueEntryCdTextParams of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface AcoCodeValueEntryCdTextParams {

}
