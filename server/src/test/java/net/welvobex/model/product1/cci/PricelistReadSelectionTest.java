package net.welvobex.model.product1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvobex.base.codes.PriceLevelKind;
import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.account1.jmi1.AccountAssignment;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoPriceLevel;
import org.openmdx.base.exception.ServiceException;

import stubs.server.InMemoryStore;

public class PricelistReadSelectionTest {

    final Crm crm = new Crm();

    AcoPriceLevel level(String name, PriceLevelKind kind, Date validTo) {
        AcoPriceLevel level = InMemoryStore.set(crm.store.create(AcoPriceLevel.class, Crm.PRODUCTS + "/priceLevel/" + name), "name", name);
        return InMemoryStore.set(InMemoryStore.set(level, "kind", kind.code()), "validTo", validTo);
    }

    @Test
    public void currentNonGlobalLevelsByDefaultFilteredByCustomerAndKind() throws ServiceException {
        var products = crm.products();
        AcoPriceLevel open = level("B", PriceLevelKind.BUSINESS_WIDE, null);
        AcoPriceLevel expired = level("A", PriceLevelKind.BUSINESS_WIDE, new Date(System.currentTimeMillis() - 86_400_000L));
        AcoPriceLevel global = level("G", PriceLevelKind.GLOBAL, null);
        AcoPriceLevel special = level("C", PriceLevelKind.CUSTOMER_SPECIFIC, new Date(System.currentTimeMillis() + 86_400_000L));
        InMemoryStore.set(crm.store.create(AccountAssignment.class, special.refGetPath().getDescendant("assignedAccount", "1")), "account", crm.business);

        assertEquals(List.of(special, open), PricelistReadSelection.select(Map.of(), List.of("-name$x"), products));
        assertEquals(List.of(expired, open, special), PricelistReadSelection.select(Map.of("current", false), List.of("name"), products));
        assertEquals(List.of(special), PricelistReadSelection.select(Map.of("customer", crm.business.refMofId()), List.of(), products));
        Map<String, Object> globals = new HashMap<>(Map.of("globalPricelists", true, "kind", Integer.toString(PriceLevelKind.GLOBAL.code())));
        assertEquals(List.of(global), PricelistReadSelection.select(globals, List.of(), products));
        assertEquals(List.of(expired), PricelistReadSelection.select(Map.of("priceLevel", expired.refMofId()), List.of(), products));
        assertEquals(1, PricelistReadSelection.count(Map.of("excludeKind", List.of(PriceLevelKind.CUSTOMER_SPECIFIC.code())), products));
        assertFalse(PricelistReadSelection.isCurrent(expired));
    }
}
