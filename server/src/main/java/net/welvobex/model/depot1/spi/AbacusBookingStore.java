package net.welvobex.model.depot1.spi;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jdo.PersistenceManager;

import net.welvobex.model.depot1.cci.AbacusBookingLocks;
import net.welvobex.utils.Utils;

import org.melmetra.kernel.base.jmi1.BooleanProperty;
import org.melmetra.kernel.base.jmi1.Property;
import org.melmetra.kernel.depot1.jmi1.SimpleBooking;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;

/**
 * Reads the stored lock state of bookings, apart from any caller's persistence manager, so that
 * a lock transaction can check that what it changes is still what was read before it began.
 */
public final class AbacusBookingStore {

  private static final String QUALIFIER = "abacusPayrollExportLock";

  private AbacusBookingStore() {
  }

  /**
   * The committed lock state of a booking: whether it is locked, the revision that its next lock
   * change gets (one more than the stored one, 0 without a marker) and the marker's current
   * generation (null without a marker).
   */
  public record State(boolean locked, long revision, String generation) {
  }

  /**
   * The state of each booking given by path, in the given order.
   */
  public static Map<Path, State> snapshot(final Collection<Path> bookings) throws ServiceException {
    final Map<Path, State> states = new LinkedHashMap<>();
    try (PersistenceManager pm = Utils.getPersistenceManagerFactory().getPersistenceManager()) {
      for (final Path path : bookings) {
        final SimpleBooking booking = pm.getObjectById(SimpleBooking.class, path);
        final Property marker = booking.getProperty(QUALIFIER);
        long revision = 0;
        if (marker instanceof final BooleanProperty lock && lock.getUserString0() != null) {
          revision = Long.parseLong(lock.getUserString0()) + 1;
        }
        states.put(path, new State(AbacusBookingLocks.isLocked(booking), revision, AbacusBookingLocks.generation(booking)));
      }
    }
    return states;
  }

}
