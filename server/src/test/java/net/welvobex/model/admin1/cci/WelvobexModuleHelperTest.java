package net.welvobex.model.admin1.cci;

import static org.junit.Assert.assertEquals;

import java.util.List;

import net.welvobex.base.codes.ContractState;
import net.welvobex.base.codes.WelvobexModule;
import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.admin1.jmi1.ComponentConfiguration;
import org.melmetra.kernel.base.jmi1.ReferenceProperty;
import org.melmetra.kernel.contract1.jmi1.ContractGroupAssignment;
import org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegment;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoContractGroup;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesOrder;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesOrderPosition;
import org.melmetra.lifestock.kernel.contract1.jmi1.Segment;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProduct;

import stubs.server.InMemoryStore;

public class WelvobexModuleHelperTest {

    static final String CONTRACTS = "xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock";

    final Crm crm = new Crm();

    AcoSalesOrder order(String id, AcoProduct product, ContractState state, AcoContractGroup group) {
        AcoSalesOrder order = InMemoryStore.set(crm.store.create(AcoSalesOrder.class, CONTRACTS + "/salesOrder/" + id), "contractState", state.code());
        InMemoryStore.set(crm.store.create(AcoSalesOrderPosition.class, order.refGetPath().getDescendant("position", "1")), "product", product);
        InMemoryStore.set(crm.store.create(ContractGroupAssignment.class, order.refGetPath().getDescendant("groupAssignment", "1")), "contractGroup", group);
        return order;
    }

    @Test
    public void serviceContractsAreTheLiveOrdersOfTheModulesProductInTheServiceGroup() {
        crm.products();
        crm.store.create(Segment.class, CONTRACTS);
        AcoContractGroup services = crm.store.create(AcoContractGroup.class, CONTRACTS + "/contractGroup/S");
        AcoContractGroup others = crm.store.create(AcoContractGroup.class, CONTRACTS + "/contractGroup/O");
        crm.store.create(AcoSegment.class, "xri://@openmdx*org.melmetra.kernel.admin1/provider/TORSATEC/segment/Lifestock");
        crm.property(crm.store.create(ComponentConfiguration.class, "xri://@openmdx*org.melmetra.kernel.admin1/provider/TORSATEC/segment/Lifestock/configuration/lifestock"),
            ReferenceProperty.class, "livestockServiceContractsGroup", services);
        AcoProduct worktime = crm.store.create(AcoProduct.class, WelvobexModule.WorktimeAndAbsences.productId());
        AcoProduct other = crm.store.create(AcoProduct.class, Crm.PRODUCTS + "/product/X");

        AcoSalesOrder live = order("O1", worktime, ContractState.SCHEDULED_ACTIVE, services);
        order("O2", worktime, ContractState.CANCELLED, services);
        order("O3", worktime, ContractState.SCHEDULED_ACTIVE, others);
        order("O4", other, ContractState.SCHEDULED_ACTIVE, services);
        assertEquals(List.of(live), WelvobexModuleHelper.serviceContracts(crm.pm, WelvobexModule.WorktimeAndAbsences).toList());
        assertEquals(WelvobexModule.WorktimeAndAbsences, WelvobexModuleHelper.moduleOf(live));
    }
}
