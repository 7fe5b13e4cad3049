package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AcoProductClassification of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoProductClassification
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoProductClassification,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getAliasName();

    java.lang.String getName();

    <T extends org.melmetra.kernel.product1.jmi1.ProductClassificationRelationship> java.util.List<T> getRelationship(org.melmetra.kernel.product1.cci2.ProductClassificationRelationshipQuery query);

    java.lang.Boolean isDisabled();

    org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassificationSubclassesResult subclasses(org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassificationSubclassesParams params);

}
