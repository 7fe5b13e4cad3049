package net.welvobex.model.admin1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.util.NoSuchElementException;

import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.admin1.jmi1.ComponentConfiguration;
import org.melmetra.kernel.base.jmi1.DecimalProperty;
import org.melmetra.kernel.base.jmi1.IntegerProperty;
import org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegment;

import stubs.server.InMemoryStore;

public class FatteningConfigTest {

    @Test
    public void limitsComeFromTheGlobalConfigurationAndTheLotOverlapFromTheBusiness() {
        Crm crm = new Crm();
        crm.store.create(AcoSegment.class, AnimalConfigTest.ADMIN);
        ComponentConfiguration mast = InMemoryStore.set(crm.store.create(ComponentConfiguration.class, AnimalConfigTest.ADMIN + "/configuration/M"), "name", "Mast");
        crm.property(mast, DecimalProperty.class, "minGrowingRateDay", new BigDecimal("0.65"));
        crm.property(mast, IntegerProperty.class, "maxPufa", 17);
        crm.settings("fattening");
        FatteningConfig config = FatteningConfig.get(crm.business);
        assertEquals(0.65f, config.getMinGrowingRatePerDay(), 0f);
        assertEquals(17, config.getMaxPufa());
        assertThrows(NoSuchElementException.class, config::getMinPufa);
        assertThrows(NoSuchElementException.class, config::getMaxLotOverlap);
        config.setMaxLotOverlap(3);
        config.setMaxLotOverlap(5);
        assertEquals(5, config.getMaxLotOverlap());
        assertEquals(1, crm.settings("fattening").getProperty().size());
    }
}
