package net.welvobex.model.contract1.cci;

import static net.welvobex.model.contract1.cci.ContractCreatorMappingArt.INVOICE_FROM_SALES_ORDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.welvobex.base.codes.Currency;
import net.welvobex.model.admin1.cci.BusinessConfig;
import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.base.jmi1.BooleanProperty;
import org.melmetra.kernel.contract1.jmi1.ContractGroupAssignment;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoContractGroup;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContract;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreator;
import org.melmetra.lifestock.kernel.contract1.jmi1.InvoiceCreator;
import org.melmetra.lifestock.kernel.contract1.jmi1.SalesOrderCreator;
import org.melmetra.lifestock.kernel.contract1.jmi1.Segment;
import org.openmdx.base.exception.ServiceException;

import stubs.server.InMemoryStore;

public class ContractCreatorResolverTest {

    static final String CONTRACTS = "xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock";

    final Crm crm = new Crm();
    final ContractCreatorResolver resolver = new ContractCreatorResolver();

    <T extends AcoSalesContractCreator> T creator(Class<T> type, String id, boolean isDefault) {
        T creator = crm.store.create(type, CONTRACTS + "/contractCreator/" + id);
        InMemoryStore.set(creator, "name", id);
        InMemoryStore.set(creator, "hidden", false);
        InMemoryStore.set(creator, "contractCurrency", Currency.CHF.code());
        return InMemoryStore.set(creator, "defaultCreator", isDefault);
    }

    AcoContractGroup group(String id, boolean businessUnit) {
        return InMemoryStore.set(InMemoryStore.set(crm.store.create(AcoContractGroup.class, CONTRACTS + "/contractGroup/" + id),
            "name", id), "businessUnit", businessUnit);
    }

    @Test
    public void defaultsComeFromTheCreatorsThenFromLegacyKeysThenFromTheMappingOfTheBusinessUnit() throws ServiceException {
        crm.store.create(Segment.class, CONTRACTS);
        BusinessConfig.create(crm.business);
        InvoiceCreator first = creator(InvoiceCreator.class, "I1", true);
        InvoiceCreator second = creator(InvoiceCreator.class, "I2", false);
        creator(SalesOrderCreator.class, "S1", true);
        AcoSalesContract order = InMemoryStore.set(crm.store.create(AcoSalesContract.class, CONTRACTS + "/salesOrder/O1"),
            "contractCurrency", Currency.CHF.code());
        assertEquals(Optional.of(first), resolver.resolveDefaultWithoutPredecessor(crm.business, InvoiceCreator.class));
        assertEquals(List.of(first, second), resolver.listCandidatesForConversion(crm.business, INVOICE_FROM_SALES_ORDER, order));
        assertThrows(ServiceException.class, () -> resolver.resolveForRecurringInvoice(crm.business, order));
        ContractCreatorDefaultsJson.writeLegacyOnly(crm.business, Map.of("RECURRING_INVOICES", List.of(second.refMofId())));
        assertEquals(second, resolver.resolveForRecurringInvoice(crm.business, order));

        crm.property(crm.settings("lifestock"), BooleanProperty.class, "hasBusinessUnits", true);
        AcoContractGroup north = group("North", true);
        AcoContractGroup hay = group("Hay", false);
        InMemoryStore.set(first, "contractGroup", List.of(north));
        for (AcoContractGroup group : List.of(north, hay)) {
            InMemoryStore.set(crm.store.create(ContractGroupAssignment.class, CONTRACTS + "/salesOrder/O1/groupAssignment/" + group.getName()),
                "contractGroup", group);
        }
        assertEquals(Optional.empty(), resolver.resolveDefaultWithoutPredecessor(crm.business, InvoiceCreator.class));
        assertEquals(List.of(first), resolver.listCandidatesForConversion(crm.business, INVOICE_FROM_SALES_ORDER, order));
        ContractCreatorDefaultsJson.writeDocument(crm.business, ContractCreatorDefaultsJson.readDocument(crm.business).withConfigRetiringLegacy(
            new ContractCreatorDefaultsDocument.Config(List.of()).upsertMapping(north.refMofId(),
                new ContractCreatorDefaultsDocument.Mapping(hay.refMofId(), INVOICE_FROM_SALES_ORDER, List.of(first.refMofId())))));
        assertEquals(List.of(second.refMofId()), ContractCreatorDefaultsJson.readDocument(crm.business).legacyAlt().get("RECURRING_INVOICES"));
        assertEquals(first, resolver.resolveForConversion(crm.business, INVOICE_FROM_SALES_ORDER, order));
        assertEquals(first, resolver.resolveForRecurringInvoice(crm.business, order));
        assertThrows(ServiceException.class, () -> resolver.resolveForConversion(crm.business, ContractCreatorMappingArt.SALES_ORDER_FROM_QUOTE, order));
    }

    @Test
    public void storedDefaultsAreCheckedOnRead() {
        assertThrows(IllegalArgumentException.class, () -> ContractCreatorDefaultsJson.parse("{\"version\":2}"));
        IllegalArgumentException unknownArt = assertThrows(IllegalArgumentException.class, () -> ContractCreatorDefaultsJson.parse(
            "{\"version\":1,\"config\":{\"byBusinessUnit\":[{\"businessUnitId\":null,\"mappings\":[{\"contractGroupId\":\"G\",\"art\":\"X\",\"creatorIds\":[\"C\"]}]}]}}"));
        assertEquals("Invalid contract creator defaults at document.config.byBusinessUnit[0].mappings[0].art: unknown mapping type", unknownArt.getMessage());
    }
}
