package net.welvobex.model.depot1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOUserException;

import org.junit.Test;
import org.melmetra.kernel.base.jmi1.BooleanProperty;
import org.melmetra.kernel.depot1.jmi1.DepotPosition;
import org.melmetra.kernel.depot1.jmi1.Segment;
import org.melmetra.kernel.depot1.jmi1.SimpleBooking;

import stubs.server.InMemoryStore;

public class AbacusBookingLocksTest {

    static final String DEPOTS = "xri://@openmdx*org.melmetra.kernel.depot1/provider/TORSATEC/segment/Lifestock";

    final InMemoryStore store = new InMemoryStore().register().actAs("admin-Lifestock");
    final DepotPosition position = store.create(DepotPosition.class, DEPOTS + "/entity/E/depotHolder/H/depot/D/position/P");

    SimpleBooking booking(String id, int day) {
        SimpleBooking booking = store.create(SimpleBooking.class, DEPOTS + "/simpleBooking/" + id);
        InMemoryStore.set(booking, "position", position);
        InMemoryStore.set(booking, "bookingType", (short) 1);
        return InMemoryStore.set(booking, "valueDate", Date.from(Instant.parse("2026-03-01T00:00:00Z").plusSeconds(86400L * day)));
    }

    @Test
    public void locksChangeOnlyInTheirOwnTransactionAndResetUnlocksWhatWasPreviewed() throws Exception {
        store.create(Segment.class, DEPOTS);
        SimpleBooking march = booking("B1", 3);
        SimpleBooking april = booking("B2", 40);
        assertThrows(IllegalStateException.class, () -> AbacusBookingLocks.lock(march));
        AbacusBookingLocks.inTransaction(store.getPersistenceManager(), List.of(march.refGetPath(), april.refGetPath()), () -> {
            AbacusBookingLocks.lock(march);
            AbacusBookingLocks.lock(april);
            return null;
        });
        assertTrue(AbacusBookingLocks.isLocked(march));
        assertThrows(IllegalStateException.class, () -> AbacusBookingLocks.inTransaction(store.getPersistenceManager(), List.of(march.refGetPath()), () -> {
            AbacusBookingLocks.lock(march);
            return null;
        }));
        assertThrows(JDOUserException.class, () -> AbacusBookingLocks.assertMarkerMutationAllowed((BooleanProperty) march.getProperty("abacusPayrollExportLock")));

        AbacusBookingReset.Preview preview = AbacusBookingReset.preview(position, (short) 1, Instant.parse("2026-03-01T00:00:00Z"), Instant.parse("2026-03-31T00:00:00Z"));
        assertEquals(Map.of(march.refGetPath(), AbacusBookingLocks.generation(march)), preview.bookings());
        assertEquals(1, AbacusBookingReset.reset(position, preview));
        assertFalse(AbacusBookingLocks.isLocked(march));
        assertTrue(AbacusBookingLocks.isLocked(april));
        assertThrows(IllegalStateException.class, () -> AbacusBookingReset.reset(position, preview));
    }
}
