package net.welvobex.model.admin1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import net.welvobex.model.cci.Crm;

import org.apache.commons.mail2.jakarta.SimpleEmail;
import org.junit.Test;
import org.melmetra.kernel.admin1.jmi1.ComponentConfiguration;
import org.melmetra.kernel.base.jmi1.ReferenceProperty;
import org.melmetra.kernel.base.jmi1.StringProperty;
import org.melmetra.kernel.base.jmi1.UriProperty;
import org.melmetra.kernel.uom1.jmi1.Uom;
import org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegment;

import stubs.server.InMemoryStore;

public class WelvobexConfigTest {

    @Test
    public void propertiesOfTheLifestockConfigurationAndTheContractUoms() throws Exception {
        Crm crm = new Crm();
        crm.store.create(AcoSegment.class, AnimalConfigTest.ADMIN);
        ComponentConfiguration lifestock = crm.store.create(ComponentConfiguration.class, AnimalConfigTest.ADMIN + "/configuration/lifestock");
        crm.property(lifestock, StringProperty.class, "sftpUser", "hof-test");
        crm.property(lifestock, StringProperty.class, "alarmMail", "a@example.org;b@example.org");
        crm.property(lifestock, StringProperty.class, "accountSearchStopWords", "ag,gmbh");
        crm.property(lifestock, UriProperty.class, "smsServiceUrl", "http://localhost/sms");
        ComponentConfiguration uoms = InMemoryStore.set(crm.store.create(ComponentConfiguration.class, AnimalConfigTest.ADMIN + "/configuration/U"), "name", "contractUoms");
        Uom kg = crm.store.create(Uom.class, "xri://@openmdx*org.melmetra.kernel.uom1/provider/TORSATEC/segment/Root/uom/kg");
        crm.property(uoms, ReferenceProperty.class, "kg", kg);

        WelvobexConfig.accountSearchStopWords = null; // cached once per server, here perhaps by another test
        WelvobexConfig config = WelvobexConfig.get(crm.pm);
        assertTrue(config.isTestAccount());
        assertEquals("http://localhost/sms", config.getSmsServiceUrl());
        assertEquals(Set.of("ag", "gmbh"), config.getAccountSearchStopWords());
        assertEquals(List.of(kg), config.getContractUoms());
        SimpleEmail email = new SimpleEmail();
        config.setAlarmEmailAsTo(email);
        assertEquals(2, email.getToAddresses().size());
    }
}
