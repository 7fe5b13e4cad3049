package org.melmetra.lifestock.kernel.base.cci2;

/**
 * The structure NumberedAssignNumberParams of the model package org.melmetra.lifestock.kernel.base.
 */
public interface NumberedAssignNumberParams {

}
