/*
 * Finds which of a product's visible classifications fall under a given class. getClassesOfFeature
 * keeps the product classifications that lie in a feature class's subclass set. getBusinessBwk
 * maps the targets of CATALOG_BASKET_BELONGS_TO relationships back to the business class holding
 * them and returns the one reached by the product's first matching classification. If none
 * matches, it falls back to getClassesOfFeature over the business classification.
 */
package net.welvobex.model.product1.cci;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import net.welvobex.base.codes.ProductClassRelation;
import net.welvobex.model.cci.NoArg;

import org.melmetra.kernel.product1.cci2.ProductClassificationRelationshipQuery;
import org.melmetra.kernel.product1.jmi1.ProductClassificationRelationship;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProduct;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;

public final class ProductClassHelper {

    /**
     * Results keep the order of the product's visible classifications. Membership uses the
     * classification objects' equals and hashCode, not their paths.
     */
    public static List<AcoProductClassification> getClassesOfFeature(
        AcoAbstractProduct product,
        AcoProductClassification feature) {

        Set<AcoProductClassification> featureSubclasses = new HashSet<>(
            feature.subclasses(PP.subclasses(true)).getClassification());

        return product.visibleClassifications(NoArg.inst()).getClassification().stream().filter(featureSubclasses::contains).toList();
    }

    /**
     * The map goes from each relationship target to the business subclass owning the relationship.
     * When two subclasses point to the same target, the one iterated last wins.
     */
    public static AcoProductClassification getBusinessBwk(AcoAbstractProduct product, Business business) {
        Map<AcoProductClassification, AcoProductClassification> bwkToBusinessMap = new HashMap<>();

        PersistenceManager pm = JDOHelper.getPersistenceManager(product);
        ProductClassificationRelationshipQuery bwkToBwkClassificationRelationshipQuery = (ProductClassificationRelationshipQuery) pm
                .newQuery(ProductClassificationRelationship.class);
        // One query object, filtered only by relationship type, is reused for every
        // getRelationship call, including the fallback.
        bwkToBwkClassificationRelationshipQuery.relationshipType().equalTo(ProductClassRelation.CATALOG_BASKET_BELONGS_TO.code());

        for (AcoProductClassification spartenOrSektorClassification : business.businessClassification(NoArg.inst()).getClassification()
                .subclasses(PP.subclasses(true)).getClassification()) {
            for (ProductClassificationRelationship rel : spartenOrSektorClassification.getRelationship(bwkToBwkClassificationRelationshipQuery)) {
                bwkToBusinessMap.put((AcoProductClassification) rel.getRelationshipTo(), spartenOrSektorClassification);
            }
        }

        // The first product classification that is a known target decides the result, in the order
        // visibleClassifications returns them.
        for (AcoProductClassification farmClassification : product.visibleClassifications(NoArg.inst()).getClassification()) {
            if (bwkToBusinessMap.containsKey(farmClassification)) {
                return bwkToBusinessMap.get(farmClassification);
            }
        }

        // no match, get any featureclass of business having a bwk relationship
        return getClassesOfFeature(product, business.businessClassification(NoArg.inst()).getClassification()).stream()
            .filter(clazz -> !clazz.getRelationship(bwkToBwkClassificationRelationshipQuery).isEmpty()).findAny().orElse(null);

    }

}
