package net.welvobex.model.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import net.welvobex.base.codes.Currency;
import net.welvobex.base.codes.ModifyOwningGroupMode;
import net.welvobex.base.codes.PriceUsage;
import net.welvobex.model.activity1.cci.AP;
import net.welvobex.model.admin1.cci.ADP;
import net.welvobex.model.base.cci.BP;
import net.welvobex.model.contract1.cci.CP;
import net.welvobex.model.product1.cci.PP;
import net.welvobex.model.realm1.cci.RP;

import org.junit.Test;
import org.melmetra.kernel.activity1.jmi1.NewActivityParams;
import org.melmetra.kernel.base.jmi1.ModifyOwningGroupsParams;
import org.melmetra.kernel.contract1.jmi1.CreateSalesContractParams;
import org.melmetra.lifestock.kernel.admin1.jmi1.WelvobexServiceManagementActivateWelvobexModuleParams;
import org.melmetra.lifestock.kernel.product1.jmi1.CalculatePriceFromPartsParams;
import org.melmetra.lifestock.kernel.product1.jmi1.GetPrice2Params;

/** The parameter structures that the CRM server's operations receive. */
public class ParameterFactoriesTest {

    final Crm crm = new Crm();
    final Date now = new Date();

    @Test
    public void adminParametersKeepCustomerAndProviderApart() {
        Crm provider = new Crm();
        WelvobexServiceManagementActivateWelvobexModuleParams params = ADP.activateWelvobexModule((short) 4, crm.business, provider.business, now);
        assertSame(crm.business, params.getCustomer());
        assertSame(provider.business, params.getProvider());
        assertEquals(Short.valueOf((short) 4), params.getModule());
        assertEquals(Boolean.TRUE, ADP.prepareDeletionOfBusiness(crm.business, true).isTransactionDataOnly());
    }

    @Test
    public void contractParametersCarryTheCurrencyCode() {
        CreateSalesContractParams params = CP.createSalesContract("Order", null, null, now, null, now, Currency.CHF.code(), null,
            crm.business, null, null, null, null, null);
        assertEquals(Short.valueOf(Currency.CHF.code()), params.getContractCurrency());
        assertSame(crm.business, params.getCustomer());
        assertNull(params.getPriority());
        assertEquals(new BigDecimal("2"), CP.createPosition(true, "P", new BigDecimal("2"), now, null, null, null).getQuantity());
    }

    @Test
    public void productParametersStoreCodesOfTheirEnums() {
        CalculatePriceFromPartsParams parts = PP.calculatePriceFromParts(List.of(PP.componentPriceSource(null, PriceUsage.PURCHASE)), now,
            Currency.EUR, true, null);
        assertEquals(Short.valueOf(Currency.EUR.code()), parts.getCurrency());
        assertEquals(Short.valueOf(PriceUsage.PURCHASE.code()), parts.getPriceSources().get(0).getPriceUsage());
        GetPrice2Params price = PP.getPrice2(now, null, BigDecimal.ONE, null, null, null, List.of(PriceUsage.SALE.code()), crm.business, (short) 756, null);
        assertSame(crm.business, price.getCustomer());
        assertEquals(List.of(PriceUsage.SALE.code()), price.getPriceUsage());
    }

    @Test
    public void aPlainActivityHasNameAndDescriptionOnly() {
        NewActivityParams params = AP.newActivity("Visit", "Stable 3");
        assertEquals("Visit", params.getName());
        assertEquals("Stable 3", params.getDescription());
        assertNull(params.getDetailedDescription());
        assertEquals(Short.valueOf((short) 0), params.getPriority());
    }

    @Test
    public void owningGroupParametersCarryTheModeCode() {
        ModifyOwningGroupsParams params = BP.replaceOwningGroup(List.of(crm.admins), ModifyOwningGroupMode.RECURSIVE);
        assertEquals(List.of(crm.admins), params.getGroup());
        assertEquals(Short.valueOf(ModifyOwningGroupMode.RECURSIVE.code()), params.getMode());
    }

    @Test
    public void realmParametersNameTheBusiness() {
        assertSame(crm.business, RP.getBusinessObjectGroups(crm.business).getBusiness());
        assertSame(crm.business, RP.createBusinessGroups(crm.business).getBusiness());
    }
}
