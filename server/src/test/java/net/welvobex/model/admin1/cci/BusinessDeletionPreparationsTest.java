package net.welvobex.model.admin1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import javax.jdo.JDOObjectNotFoundException;

import net.welvobex.base.codes.AccountState;
import net.welvobex.model.admin1.cci.BusinessDeletionPreparations.CandidateScan;
import net.welvobex.model.admin1.cci.BusinessDeletionPreparations.ResetPreview;
import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.melmetra.lifestock.kernel.account1.jmi1.BusinessInternalNumberResult;

import stubs.server.InMemoryStore;

public class BusinessDeletionPreparationsTest {

    final Crm crm = new Crm();

    Business business(String number, boolean ceased, Boolean deleteCandidate) {
        Business business = crm.store.create(Business.class, Crm.ACCOUNTS + "/account/N" + number);
        InMemoryStore.set(business, "internalNr", number);
        InMemoryStore.set(business, "accountState", ceased ? AccountState.CEASED.code() : (short) 0);
        return InMemoryStore.set(business, "deleteCandidate", deleteCandidate);
    }

    @Test
    public void ceasedBusinessesArePreparedAndResetAgainstThePreviewedFingerprint() {
        // the CRM server's internal number: missing for a business whose number is gone
        crm.store.operation("internalNumber", (business, none) -> {
            Object nr = ((Business) business).refGetValue("internalNr");
            if (nr == null) {
                throw new JDOObjectNotFoundException("no internal number");
            }
            return InMemoryStore.set(crm.pm.newInstance(BusinessInternalNumberResult.class), "nr", nr);
        });
        Business ceased = business("100", true, null);
        Business prepared = business("300", true, true);
        Business active = business("200", false, true);
        business(null, true, false);

        assertEquals(new CandidateScan(List.of(ceased), 1), BusinessDeletionPreparations.inspectPrepareCandidates(crm.pm));
        assertEquals(List.of(prepared), BusinessDeletionPreparations.inspectPreparedCandidates(crm.pm).businesses());
        assertThrows(IllegalArgumentException.class, () -> BusinessDeletionPreparations.validatePreparedBusinesses(crm.pm, List.of(active.refGetPath(), ceased.refGetPath())));
        ResetPreview preview = BusinessDeletionPreparations.previewResetPreparedBusinesses(crm.pm);
        assertEquals(List.of("200", "300"), preview.internalNumbers());
        assertEquals(2, BusinessDeletionPreparations.resetPreparedBusinesses(crm.pm, preview.fingerprint()));
        assertEquals(List.of(), BusinessDeletionPreparations.getPreparedBusinesses(crm.pm));
        assertThrows(IllegalStateException.class, () -> BusinessDeletionPreparations.resetPreparedBusinesses(crm.pm, preview.fingerprint()));
    }
}
