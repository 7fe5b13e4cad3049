/*
 * Releases Abacus export locks on one depot position in two steps. preview selects the locked
 * bookings of a booking type within a value-date interval and records each one's lock generation.
 * reset later unlocks exactly that selection. It fails if the selection, including any generation,
 * differs from the preview, so bookings locked, unlocked or relocked in between force a new
 * preview.
 */
package net.welvobex.model.depot1.cci;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.jdo.JDOHelper;

import net.welvobex.model.cci.Segments;

import org.melmetra.kernel.depot1.cci2.SimpleBookingQuery;
import org.melmetra.kernel.depot1.jmi1.DepotPosition;
import org.melmetra.kernel.depot1.jmi1.SimpleBooking;
import org.openmdx.base.accessor.jmi.cci.RefObject_1_0;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;
import org.openmdx.base.persistence.cci.UserObjects;

public final class AbacusBookingReset {

  private AbacusBookingReset() {
  }

  public static Preview preview(
      final DepotPosition position,
      final short bookingType,
      final java.time.Instant from,
      final java.time.Instant to)
      throws ServiceException {
    Objects.requireNonNull(position);
    // An interval where from equals to is accepted; only a missing or reversed bound is rejected.
    if (from == null || to == null || from.isAfter(to)) {
      throw new IllegalArgumentException("Invalid value-date interval");
    }
    return new Preview(
        position.refGetPath(), bookingType, from, to, select(position, bookingType, from, to));
  }

  public static int reset(final DepotPosition position, final Preview preview) throws Exception {
    if (!position.refGetPath().equals(preview.position())) {
      throw new IllegalArgumentException("Reset position differs from the preview");
    }
    final var transactionPersistenceManager = JDOHelper.getPersistenceManager(position);
    final var pmf = transactionPersistenceManager.getPersistenceManagerFactory();
    // A separate pm for the caller's first principal runs the unlock in its own transaction,
    // because inTransaction refuses an already active one. try-with-resources closes this pm.
    final var principal = UserObjects.getPrincipalChain(transactionPersistenceManager).getFirst();
    try (var pm = pmf.getPersistenceManager(principal, null)) {
      final var locked = pm.getObjectById(DepotPosition.class, preview.position());
      try {
        return AbacusBookingLocks.inTransaction(
            pm,
            preview.bookings().keySet(),
            () -> {
              final var selected =
                  select(
                      locked,
                      preview.bookingType(),
                      preview.from(),
                      preview.to());
              // Map equality compares both paths and generations. A booking relocked since the
              // preview carries a new generation and fails the comparison.
              if (!selected.equals(preview.bookings())) {
                throw new IllegalStateException("Reset selection changed; preview again");
              }
              // Sorting the paths gives the same unlock order on every run.
              for (final Path path : selected.keySet().stream().sorted().toList()) {
                AbacusBookingLocks.unlock(pm.getObjectById(SimpleBooking.class, path));
              }
              return selected.size();
            });
      } catch (final Exception problem) {
        // Lock conflicts raised by the store are reported as the same stale-selection error as a
        // changed selection.
        if (AbacusBookingLocks.isConflict(problem)) {
          throw new IllegalStateException("Reset selection changed; preview again", problem);
        }
        throw problem;
      }
    }
  }

  private static java.util.Map<Path, String> select(
      final DepotPosition position,
      final short bookingType,
      final java.time.Instant from,
      final java.time.Instant to)
      throws ServiceException {
    final var pm = JDOHelper.getPersistenceManager(position);
    final var query = (SimpleBookingQuery) pm.newQuery(SimpleBooking.class);
    query.thereExistsPosition().equalTo(position);
    query.bookingType().equalTo(bookingType);
    query.valueDate().between(Date.from(from), Date.from(to));
    // Only bookings whose marker is true are kept, keyed by path with their generation as the
    // value.
    return Segments.welvobex(pm).depots().getSimpleBooking(query).stream()
        .filter(AbacusBookingLocks::isLocked)
        .collect(Collectors.toUnmodifiableMap(RefObject_1_0::refGetPath, AbacusBookingLocks::generation));
  }

  public record Preview(
      Path position,
      short bookingType,
      java.time.Instant from,
      java.time.Instant to,
      java.util.Map<Path, String> bookings) {

    public Preview {
      Objects.requireNonNull(position);
      Objects.requireNonNull(from);
      Objects.requireNonNull(to);
      // Map.copyOf makes an unmodifiable copy, so later changes to the caller's map cannot alter
      // the selection that reset compares against.
      bookings = Map.copyOf(bookings);
      if (from.isAfter(to)) {
        throw new IllegalArgumentException("Invalid value-date interval");
      }
    }

    public int count() {
      return bookings.size();
    }
  }
}
