package net.welvobex.model.admin1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.admin1.jmi1.ComponentConfiguration;
import org.melmetra.kernel.base.jmi1.DecimalProperty;
import org.melmetra.kernel.base.jmi1.IntegerProperty;
import org.melmetra.kernel.product1.jmi1.AbstractFilterProduct;
import org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegment;

import stubs.server.InMemoryStore;

public class AnimalConfigTest {

    static final String ADMIN = "xri://@openmdx*org.melmetra.kernel.admin1/provider/TORSATEC/segment/Lifestock";

    @Test
    public void businessValuesWinOverTheGlobalConfigurationAndSettersUpdateInPlace() throws Exception {
        Crm crm = new Crm();
        crm.store.create(AcoSegment.class, ADMIN);
        ComponentConfiguration global = crm.store.create(ComponentConfiguration.class, ADMIN + "/configuration/L2AAAF4UQBXT1KS7FWDENZRWZ");
        crm.property(global, IntegerProperty.class, "singlePigLifetime", 180);
        crm.property(global, IntegerProperty.class, "minFirstServingAgePigs", 200);
        ComponentConfiguration forecast = InMemoryStore.set(crm.store.create(ComponentConfiguration.class, ADMIN + "/configuration/F"),
            "name", "Schlachtprognose Standard");
        crm.property(forecast, DecimalProperty.class, "kg", new BigDecimal("110.5"));

        AnimalConfig config = AnimalConfig.get(crm.business);
        assertEquals(180, config.getSinglePigLifetime());
        assertTrue(config.isSendReproToEbj());
        assertEquals(Map.of("kg", new BigDecimal("110.5")), config.getSlaughterForecast());

        crm.property(crm.settings("animals"), IntegerProperty.class, "singlePigLifetime", 150);
        assertEquals(150, config.getSinglePigLifetime());
        assertEquals(200, config.getMinFirstServingAgePigs());
        assertEquals(200, config.getCountTuppedAsReturnedAfter());
        config.setSendReproToEbj(false);
        config.setCattleRegistry((short) 3);
        config.setCattleRegistry((short) 4);
        assertFalse(config.isSendReproToEbj());
        assertEquals(4, config.getCattleRegistry());
        assertEquals(1, config.nextStableNr());
        assertEquals(2, config.nextStableNr());
        assertEquals(4, crm.settings("animals").getProperty().size());

        AbstractFilterProduct pigs = crm.store.create(AbstractFilterProduct.class, "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productFilter/P");
        config.addPigFilter(pigs);
        assertEquals(List.of(pigs), config.getPigFilters());
        config.removeFilter(pigs);
        assertEquals(List.of(), config.getPigFilters());
    }
}
