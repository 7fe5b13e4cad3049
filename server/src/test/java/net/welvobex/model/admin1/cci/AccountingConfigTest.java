package net.welvobex.model.admin1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Optional;

import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.base.jmi1.BooleanProperty;
import org.melmetra.kernel.base.jmi1.StringProperty;
import org.melmetra.kernel.depot1.jmi1.DepotEntity;
import org.melmetra.kernel.depot1.jmi1.DepotHolder;

public class AccountingConfigTest {

    @Test
    public void depotHoldersLeadToTheirEntitiesAndInvoiceBookingsAreSummarizedByDefault() {
        Crm crm = new Crm();
        String entities = "xri://@openmdx*org.melmetra.kernel.depot1/provider/TORSATEC/segment/Lifestock/entity/";
        DepotEntity entity = crm.store.create(DepotEntity.class, entities + "E1");
        DepotHolder holder = crm.store.create(DepotHolder.class, entities + "E1/depotHolder/H1");
        crm.settings("accounting");
        AccountingConfig config = AccountingConfig.get(crm.business);
        assertEquals(Optional.empty(), config.getAccountingDepotEntity());
        assertTrue(config.isSummarizeInvoiceBookings());

        // a holder set again replaces the earlier one
        config.setAccountingDepotHolder(crm.store.create(DepotHolder.class, entities + "E1/depotHolder/H2"));
        config.setAccountingDepotHolder(holder);
        crm.property(crm.settings("accounting"), StringProperty.class, "depotHolderCostAccounting", "H1");
        crm.property(crm.settings("accounting"), BooleanProperty.class, "summarizeInvoiceBookings", false);
        assertEquals(Optional.of(holder), config.getAccountingDepotHolder());
        assertEquals(Optional.of(entity), config.getAccountingDepotEntity());
        assertEquals(Optional.empty(), config.getCostingDepotHolder());
        assertFalse(config.isSummarizeInvoiceBookings());
    }
}
