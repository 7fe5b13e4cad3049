package net.welvobex.model.admin1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Optional;

import net.welvobex.model.cci.Crm;
import net.welvobex.model.product1.cci.WorktimeProduct;

import org.junit.Test;
import org.melmetra.kernel.base.jmi1.IntegerProperty;
import org.melmetra.kernel.base.jmi1.ReferenceProperty;
import org.melmetra.kernel.depot1.jmi1.DepotGroup;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProduct;

public class WorktimeConfigTest {

    @Test
    public void settingsFallBackToTheirDefaultsAndTheTotpSecretIsReplaced() throws Exception {
        Crm crm = new Crm();
        crm.store.create(org.melmetra.lifestock.kernel.product1.jmi1.AcoSegment.class, WorktimeProduct.HOLIDAY.path().getPrefix(5));
        AcoProduct holiday = crm.store.create(AcoProduct.class, WorktimeProduct.HOLIDAY.path());
        crm.settings("worktime");
        WorktimeConfig config = WorktimeConfig.get(crm.business);
        assertEquals(23, config.getDayEndHr());
        assertSame(holiday, config.getHolydayProduct());
        assertEquals(Optional.empty(), config.getTimeclockTotpSecret());

        DepotGroup absences = crm.store.create(DepotGroup.class, "xri://@openmdx*org.melmetra.kernel.depot1/provider/TORSATEC/segment/Lifestock/entity/E1/depotGroup/A");
        config.setAbsenceDepotgroup(absences);
        config.setTimeclockTotpSecret("ABC");
        config.setTimeclockTotpSecret("DEF");
        crm.property(crm.settings("worktime"), IntegerProperty.class, "tageswechsel", 4);
        AcoProduct vacation = crm.store.create(AcoProduct.class, WorktimeProduct.HOLIDAY.path().getParent().getChild("V"));
        crm.property(crm.settings("worktime"), ReferenceProperty.class, "ferientage", vacation);
        assertEquals(Optional.of(absences), config.getAbsenceDepotgroup());
        assertEquals(Optional.empty(), config.getExpensesDepotgroup());
        assertEquals(Optional.of("DEF"), config.getTimeclockTotpSecret());
        assertEquals(4, config.getDayEndHr());
        assertSame(vacation, config.getHolydayProduct());
        assertEquals(4, crm.settings("worktime").getProperty().size());
    }
}
