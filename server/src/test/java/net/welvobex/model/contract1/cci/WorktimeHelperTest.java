package net.welvobex.model.contract1.cci;

import static org.junit.Assert.assertEquals;

import java.util.List;

import net.welvobex.model.cci.Crm;
import net.welvobex.model.product1.cci.WorktimeClassifications;

import org.junit.Test;
import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.kernel.contract1.jmi1.DeliveryAdvicePosition;
import org.melmetra.kernel.contract1.jmi1.DeliveryAdvicePositionGetEmployeeResult;
import org.melmetra.lifestock.kernel.contract1.jmi1.DeliveryAdvice;
import org.melmetra.lifestock.kernel.contract1.jmi1.DispoResource;
import org.melmetra.lifestock.kernel.contract1.jmi1.Segment;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProductIsClassifiedAsResult;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProduct;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;

import stubs.server.InMemoryStore;

public class WorktimeHelperTest {

    @Test
    public void theEnabledResourcesOfTheEmployeesOnWorktimePositions() {
        Crm crm = new Crm();
        crm.products();
        AcoProductClassification worktime = crm.classification(WorktimeClassifications.WORKTIME_ANY.path(), null);
        AcoProductClassification hours = crm.classification(WorktimeClassifications.WORKTIME_ANY.path().getParent().getChild("H"), worktime);
        crm.store.operation("isClassifiedAs", (product, params) -> InMemoryStore.set(crm.pm.newInstance(AcoAbstractProductIsClassifiedAsResult.class),
            "classified", ((List<?>) ((AcoProduct) product).refGetValue("classification")).stream().anyMatch(c -> c == hours || c == worktime)));
        crm.store.operation("getEmployee", (position, none) -> InMemoryStore.set(crm.pm.newInstance(DeliveryAdvicePositionGetEmployeeResult.class),
            "emp", ((DeliveryAdvicePosition) position).refGetValue("employee")));
        AcoProduct labour = InMemoryStore.set(crm.store.create(AcoProduct.class, Crm.PRODUCTS + "/product/L"), "classification", List.of(hours));
        AcoProduct diesel = InMemoryStore.set(crm.store.create(AcoProduct.class, Crm.PRODUCTS + "/product/D"), "classification", List.of());

        String contracts = "xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock";
        crm.store.create(Segment.class, contracts);
        Contact anna = crm.store.create(Contact.class, Crm.ACCOUNTS + "/account/C1");
        Contact otto = crm.store.create(Contact.class, Crm.ACCOUNTS + "/account/C2");
        DispoResource annasTractor = InMemoryStore.set(crm.store.create(DispoResource.class, contracts + "/dispoResource/R1"), "contact", anna);
        InMemoryStore.set(InMemoryStore.set(crm.store.create(DispoResource.class, contracts + "/dispoResource/R2"), "contact", anna), "disabled", true);
        InMemoryStore.set(crm.store.create(DispoResource.class, contracts + "/dispoResource/R3"), "contact", otto);
        DeliveryAdvice report = crm.store.create(DeliveryAdvice.class, contracts + "/deliveryAdvice/A");
        int i = 0;
        for (Object[] line : new Object[][] {{labour, anna}, {labour, anna}, {diesel, otto}}) {
            DeliveryAdvicePosition position = crm.store.create(DeliveryAdvicePosition.class, report.refGetPath().getDescendant("position", "" + i++));
            InMemoryStore.set(InMemoryStore.set(position, "product", line[0]), "employee", line[1]);
        }
        assertEquals(List.of(annasTractor), WorktimeHelper.resourcesOfReport(report));
    }
}
