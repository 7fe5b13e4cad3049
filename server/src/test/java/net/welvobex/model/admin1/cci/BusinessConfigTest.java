package net.welvobex.model.admin1.cci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.welvobex.kernel.backend.sync.mobileReports.contacts.CustomerReportType;
import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.base.jmi1.IntegerProperty;

public class BusinessConfigTest {

    @Test
    public void settingsAreStoredAsPropertiesAndBookingNumbersComeInBlocks() {
        Crm crm = new Crm();
        BusinessConfig config = BusinessConfig.create(crm.business);
        config.setHiddenTabs(new String[] {"orders", "stock"});
        config.setReportMaxAge(6);
        config.setReportMaxAge(12);

        BusinessConfig read = BusinessConfig.get(crm.business);
        assertArrayEquals(new String[] {"orders", "stock"}, read.getHiddenTabs());
        assertEquals(12, read.getReportMaxAge());
        assertEquals(CustomerReportType.NONE, read.getCustomerReportType());
        assertEquals(2, crm.business.getPropertySet("lifestock").getProperty().size());
        assertEquals(crm.admins, crm.business.getPropertySet("lifestock").getOwningGroup().get(0));

        assertEquals(1, config.getNextBookingNumber());
        assertEquals(2, read.getNextBookingNumber());
        assertEquals(Integer.valueOf(51), ((IntegerProperty) crm.business.getPropertySet("lifestock").getProperty("bookingNr")).getIntegerValue());
    }
}
