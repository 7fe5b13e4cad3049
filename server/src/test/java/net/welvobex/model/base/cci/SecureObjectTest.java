package net.welvobex.model.base.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.kernel.generic.jmi1.PropertySet;

public class SecureObjectTest {

    @Test
    public void businessGroupsDependOnWhetherTheObjectIsBelowAnAccount() {
        Crm crm = new Crm();
        crm.business.setExtString0("tenant-1");
        Contact contact = crm.store.create(Contact.class, Crm.ACCOUNTS + "/account/C1");
        SecureObject.setBusinessGroups(contact, crm.business, false, false);
        assertEquals(List.of(crm.admins, crm.groups.getAccountReadGroup(), crm.groups.getAccountUpdateGroup()), contact.getOwningGroup());
        assertEquals("tenant-1", contact.getExtString0());

        PropertySet settings = crm.store.create(PropertySet.class,
            "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/propertySet/P1");
        SecureObject.setBusinessGroups(settings, crm.business, false, true);
        assertEquals(List.of(crm.admins, crm.groups.getReadGroup()), settings.getOwningGroup());

        assertFalse(SecureObject.isPublic(settings));
        SecureObject.makePublic(settings, false);
        assertTrue(SecureObject.isPublic(settings));
    }
}
