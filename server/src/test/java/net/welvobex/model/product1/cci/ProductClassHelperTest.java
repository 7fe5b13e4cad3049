package net.welvobex.model.product1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import net.welvobex.base.codes.ProductClassRelation;
import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.product1.jmi1.ProductClassificationRelationship;
import org.melmetra.lifestock.kernel.account1.jmi1.BusinessBusinessClassificationResult;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProduct;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProductVisibleClassificationsResult;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.openmdx.base.naming.Path;

import stubs.server.InMemoryStore;

public class ProductClassHelperTest {

    @Test
    public void classesOfAFeatureAndTheBusinessClassOfAProductsCatalogBasket() {
        Crm crm = new Crm();
        crm.products();
        Path classes = new Path(Crm.PRODUCTS).getChild("productClassification");
        AcoProductClassification feed = crm.classification(classes.getChild("Feed"), null);
        AcoProductClassification oats = crm.classification(classes.getChild("Oats"), feed);
        AcoProductClassification organic = crm.classification(classes.getChild("Organic"), null);
        AcoProductClassification farm = crm.classification(classes.getChild("Farm"), null);
        AcoProductClassification arable = crm.classification(classes.getChild("Arable"), farm);
        ProductClassificationRelationship basket = crm.store.create(ProductClassificationRelationship.class, arable.refGetPath().getDescendant("relationship", "K"));
        InMemoryStore.set(InMemoryStore.set(basket, "relationshipType", ProductClassRelation.CATALOG_BASKET_BELONGS_TO.code()), "relationshipTo", organic);
        AcoAbstractProduct product = crm.store.create(AcoAbstractProduct.class, Crm.PRODUCTS + "/product/P");
        crm.store.operation("visibleClassifications", (p, none) -> InMemoryStore.set(crm.pm.newInstance(AcoAbstractProductVisibleClassificationsResult.class),
            "classification", List.of(organic, oats)));
        crm.store.operation("businessClassification", (b, none) -> InMemoryStore.set(crm.pm.newInstance(BusinessBusinessClassificationResult.class),
            "classification", farm));

        assertEquals(List.of(oats), ProductClassHelper.getClassesOfFeature(product, feed));
        assertSame(arable, ProductClassHelper.getBusinessBwk(product, crm.business));
    }
}
