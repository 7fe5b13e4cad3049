package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The query AcoProductClassificationQuery of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoProductClassificationQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.BooleanTypePredicate forAllDisabled();

}
