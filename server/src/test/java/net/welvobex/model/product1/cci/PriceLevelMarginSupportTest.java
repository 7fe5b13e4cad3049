package net.welvobex.model.product1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.welvobex.base.codes.Currency;
import net.welvobex.model.cci.Crm;
import net.welvobex.model.product1.cci.PriceLevelMarginSupport.Margin;
import net.welvobex.model.product1.cci.PriceLevelMarginSupport.MarginMatch;

import org.junit.Test;
import org.melmetra.lifestock.kernel.code1.jmi1.SegmentGetAppTextResult;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProduct;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProductVisibleClassificationsResult;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoPriceLevel;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.melmetra.lifestock.kernel.product1.jmi1.ProductClassAssignmentPriceLevel;
import org.openmdx.base.naming.Path;

import stubs.server.InMemoryStore;

public class PriceLevelMarginSupportTest {

    final Crm crm = new Crm();

    void assign(AcoPriceLevel level, AcoProductClassification productClass, String discount, boolean percentage) {
        ProductClassAssignmentPriceLevel assignment = crm.store.create(ProductClassAssignmentPriceLevel.class,
            level.refGetPath().getDescendant("assignedProductClass", productClass.getName()));
        InMemoryStore.set(InMemoryStore.set(InMemoryStore.set(assignment, "productClass", productClass), "discount", new BigDecimal(discount)),
            "discountIsPercentage", percentage);
    }

    @Test
    public void theMarginOfTheDeepestClassWinsAndOverlapsAreReported() {
        crm.products();
        Path classes = new Path(Crm.PRODUCTS).getChild("productClassification");
        AcoProductClassification feed = crm.classification(classes.getChild("Feed"), null);
        AcoProductClassification grain = crm.classification(classes.getChild("Grain"), feed);
        AcoProductClassification oats = crm.classification(classes.getChild("Oats"), grain);
        AcoPriceLevel level = InMemoryStore.set(crm.store.create(AcoPriceLevel.class, Crm.PRODUCTS + "/priceLevel/L"), "name", "Retail");
        InMemoryStore.set(level, "priceCurrency", Currency.CHF.code());
        assign(level, feed, "10", true);
        assign(level, grain, "2", false);
        AcoAbstractProduct product = InMemoryStore.set(crm.store.create(AcoAbstractProduct.class, Crm.PRODUCTS + "/product/P"), "name", "Hafer");
        InMemoryStore.set(product, "productNumber", "7");
        crm.store.operation("visibleClassifications", (p, none) -> InMemoryStore.set(crm.pm.newInstance(AcoAbstractProductVisibleClassificationsResult.class),
            "classification", List.of(oats)));
        crm.store.create(org.melmetra.lifestock.kernel.code1.jmi1.Segment.class, "xri://@openmdx*org.melmetra.kernel.code1/provider/TORSATEC/segment/Root");
        crm.store.operation("getAppText", (codes, params) -> InMemoryStore.set(crm.pm.newInstance(SegmentGetAppTextResult.class),
            "longText", "{0}: {1} [{2}]"));

        MarginMatch match = PriceLevelMarginSupport.findMatchingMargin(product, PriceLevelMarginSupport.buildMarginRules(level));
        assertEquals(grain.refGetPath(), match.selected().classification());
        assertTrue(match.isAmbiguous());
        assertEquals("Hafer (7): Retail / Grain: 2 CHF [Retail / Feed: 10 %]", PriceLevelMarginSupport.formatAmbiguityWarning(product, match, (short) 0));

        List<String> warnings = new ArrayList<>();
        Map<Path, Margin> margins = PriceLevelMarginSupport.buildMarginMap(level, (short) 0, warnings);
        assertEquals(2, warnings.size());
        Margin fixed = PriceLevelMarginSupport.getMatchingMargin(product, margins);
        assertEquals(new Margin(new BigDecimal("2"), false, Currency.CHF), fixed);
        assertEquals(new BigDecimal("7.99"), PriceLevelMarginSupport.applyMarginDiscount(new BigDecimal("9.99"), fixed));
        assertEquals(new BigDecimal("8.74"), PriceLevelMarginSupport.applyMarginDiscount(new BigDecimal("9.99"), new Margin(new BigDecimal("12.5"), true, Currency.CHF)));
    }
}
