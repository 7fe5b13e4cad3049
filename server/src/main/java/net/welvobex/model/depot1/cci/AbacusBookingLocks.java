/*
 * Guards simple bookings with a boolean marker property stored under a fixed qualifier. The marker
 * records whether a booking is locked for the Abacus payroll export. lock and unlock only work
 * inside inTransaction. That method snapshots store state for the given booking paths, opens its
 * own transaction and keeps a thread-local context: the persistence manager, the snapshot, and the
 * booking paths authorized so far. lock and unlock add their booking to that set before writing
 * the marker. The assert methods reject edits to protected bookings and marker changes made
 * outside an authorized context, and isConflict recognizes the error codes they throw.
 */
package net.welvobex.model.depot1.cci;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.jdo.JDOException;
import javax.jdo.JDOHelper;
import javax.jdo.JDOUserException;
import javax.jdo.PersistenceManager;

import net.welvobex.model.depot1.spi.AbacusBookingStore;

import org.melmetra.kernel.base.jmi1.BooleanProperty;
import org.melmetra.kernel.depot1.jmi1.SimpleBooking;
import org.openmdx.base.accessor.rest.DirtyObjects;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;

public final class AbacusBookingLocks {

  private static final String QUALIFIER = "abacusPayrollExportLock";
  /**
   * Set only while inTransaction runs on the current thread. Its presence is also how nesting is
   * detected.
   */
  private static final ThreadLocal<MutationContext> MUTATION_CONTEXT = new ThreadLocal<>();
  // Features that may still change on a locked booking
  private static final Set<String> INDEPENDENT_LOCK_FEATURES =
      Set.of(
          "bookingStatus",
          "isLocked",
          "lockingReason",
          "lockModifiedAt",
          "modifiedAt",
          "modifiedBy");

  private AbacusBookingLocks() {
  }

  public static <T> T inTransaction(
      final PersistenceManager pm,
      final Collection<Path> affectedPositions,
      final TransactionWork<T> work)
      throws Exception {
    // Nesting is refused: the pm must have no open transaction and the thread no context. This
    // guarantees the commit and rollback below belong to this call alone.
    if (pm.currentTransaction().isActive() || MUTATION_CONTEXT.get() != null) {
      throw new IllegalStateException("Abacus lock transaction must own its transaction");
    }
    // Each booking's expected state is fixed here, before the refresh. prepareMarker later rejects
    // any booking missing from this snapshot or already in the requested state.
    final var versions = AbacusBookingStore.snapshot(affectedPositions);
    // Discards cached state, so the work reads current data rather than values loaded earlier
    // through this pm.
    pm.refreshAll();
    pm.currentTransaction().begin();
    MUTATION_CONTEXT.set(new MutationContext(pm, new HashSet<>(), versions));
    final T result;
    try {
      result = work.run();
      pm.currentTransaction().commit();
    } finally {
      // The transaction is still active here only when work or commit threw, and rolling back
      // keeps the pm usable. The inner finally clears the thread-local even if the rollback itself
      // fails.
      try {
        if (pm.currentTransaction().isActive()) {
          pm.currentTransaction().rollback();
        }
      } finally {
        MUTATION_CONTEXT.remove();
      }
    }
    return result;
  }

  @FunctionalInterface
  public interface TransactionWork<T> {
    T run() throws Exception;
  }

  /**
   * A marker whose value is false or null counts as unlocked.
   */
  public static boolean isLocked(final SimpleBooking booking) {
    final var marker = marker(booking);
    return marker != null && Boolean.TRUE.equals(marker.isBooleanValue());
  }

  public static void lock(final SimpleBooking booking) throws ServiceException {
    // Authorization happens after this check but before the marker is created. That order lets the
    // property added below pass assertMarkerMutationAllowed for this booking.
    if (isLocked(booking)) {
      throw new IllegalStateException("Booking is already locked");
    }
    authorizeMarkerMutation(booking);
    var marker = marker(booking);
    // A marker left by an earlier unlock is reused; a new one is created only on the first lock.
    if (marker == null) {
      marker = JDOHelper.getPersistenceManager(booking).newInstance(BooleanProperty.class);
      marker.setName(QUALIFIER);
      booking.addProperty(QUALIFIER, marker);
    }
    prepareMarker(booking, marker, true);
  }

  public static void unlock(final SimpleBooking booking) throws ServiceException {
    final var marker = marker(booking);
    // Unlocking a booking that is unlocked or has no marker is a no-op and needs no owned
    // transaction.
    if (marker == null || !Boolean.TRUE.equals(marker.isBooleanValue())) {
      return;
    }
    authorizeMarkerMutation(booking);
    prepareMarker(booking, marker, false);
  }

  public static void assertCanStore(final SimpleBooking booking) throws ServiceException {
    // New bookings are never blocked. A protected existing booking may only change the features in
    // INDEPENDENT_LOCK_FEATURES. For example, editing only modifiedAt and bookingStatus passes,
    // while changing any other feature throws.
    if (!JDOHelper.isNew(booking)
        && isProtectedDuringTransaction(booking)
        && DirtyObjects.getModifiedFeatures(booking).stream()
        .anyMatch(feature -> !INDEPENDENT_LOCK_FEATURES.contains(feature))) {
      throw new JDOUserException("ABACUS_EXPORT_LOCKED");
    }
  }

  public static void assertCanDelete(final SimpleBooking booking) throws ServiceException {
    if (isProtectedDuringTransaction(booking)) {
      throw new JDOUserException("ABACUS_EXPORT_LOCKED");
    }
  }

  /**
   * True while the marker is set. It is also true while a persisted marker's booleanValue has been
   * changed in the current unit of work, so a booking being unlocked stays protected until that
   * change is committed.
   */
  private static boolean isProtectedDuringTransaction(final SimpleBooking booking)
      throws ServiceException {
    final var marker = marker(booking);
    return marker != null
        && (Boolean.TRUE.equals(marker.isBooleanValue())
        || !JDOHelper.isNew(marker)
        && JDOHelper.isDirty(marker)
        && DirtyObjects.getModifiedFeatures(marker).contains("booleanValue"));
  }

  public static void assertMarkerMutationAllowed(final BooleanProperty property) {
    final var path = property.refGetPath();
    if (path == null
        || path.size() < 9
        || !QUALIFIER.equals(path.getLastSegment().toClassicRepresentation())) {
      return;
    }
    // Only lock markers attached to a simple booking are guarded
    final var ownerPath = path.getParent().getParent();
    if (ownerPath.size() != 7
        || !"simpleBooking".equals(ownerPath.getSegment(5).toClassicRepresentation())) {
      return;
    }
    final var context = MUTATION_CONTEXT.get();
    // The change is rejected when there is no context, or when this booking was not passed to lock
    // or unlock within the current context.
    if (context == null || !context.allowed().contains(ownerPath)) {
      throw new JDOUserException("ABACUS_EXPORT_LOCKED");
    }
  }

  public static void assertMarkerDeletionAllowed(final BooleanProperty property) {
    // Deleting a marker that is not set to true is allowed without any context.
    if (!Boolean.TRUE.equals(property.isBooleanValue())) {
      return;
    }
    assertMarkerMutationAllowed(property);
  }

  private static void authorizeMarkerMutation(final SimpleBooking booking) {
    final var pm = JDOHelper.getPersistenceManager(booking);
    final var context = MUTATION_CONTEXT.get();
    // The booking must belong to the very pm the context was opened with, and that pm's
    // transaction must still be active.
    if (context == null
        || context.pm() != pm
        || !pm.currentTransaction().isActive()) {
      throw new IllegalStateException("Owned Abacus lock transaction required");
    }
    context.allowed().add(booking.refGetPath());
  }

  private static void prepareMarker(
      final SimpleBooking booking, final BooleanProperty marker, final boolean locked) {
    // The context is present because authorizeMarkerMutation ran first. A booking absent from the
    // snapshot, or already locked or unlocked as requested, means the selection changed after
    // inTransaction started.
    final var state = MUTATION_CONTEXT.get().versions().get(booking.refGetPath());
    if (state == null || state.locked() == locked) {
      throw new IllegalStateException("Abacus booking selection changed");
    }
    // userString0 and userString2 copy the revision and generation from the snapshot. userString1
    // gets a fresh random UUID, which is the value generation returns, so every lock or unlock
    // changes it.
    marker.setUserString0(Long.toString(state.revision()));
    marker.setUserString2(state.generation());
    marker.setUserString1(UUID.randomUUID().toString());
    marker.setBooleanValue(locked);
  }

  public static String generation(final SimpleBooking booking) {
    final var marker = marker(booking);
    return marker == null ? null : marker.getUserString1();
  }

  /**
   * Walks the causes and JDO nested exceptions breadth-first, using an identity set to stop
   * cycles. Returns true if any message contains one of the two lock error codes.
   */
  public static boolean isConflict(final Throwable problem) {
    final var pending = new ArrayDeque<Throwable>();
    final var visited = Collections.<Throwable>newSetFromMap(new IdentityHashMap<>());
    pending.add(problem);
    while (!pending.isEmpty()) {
      final var current = pending.removeFirst();
      if (!visited.add(current)) {
        continue;
      }
      final var message = current.getMessage();
      if (message != null
          && (message.contains("ABACUS_CONCURRENT_BOOKING")
          || message.contains("ABACUS_EXPORT_LOCKED"))) {
        return true;
      }
      if (current.getCause() != null) {
        pending.add(current.getCause());
      }
      if (current instanceof JDOException jdo && jdo.getNestedExceptions() != null) {
        for (final var nested : jdo.getNestedExceptions()) {
          if (nested != null) {
            pending.add(nested);
          }
        }
      }
    }
    return false;
  }

  private static BooleanProperty marker(final SimpleBooking booking) {
    final var property = booking.getProperty(QUALIFIER);
    if (property == null) {
      return null;
    }
    // A property under the qualifier that is not a BooleanProperty with the same name is treated
    // as an error, not as absent.
    if (property instanceof final BooleanProperty marker && QUALIFIER.equals(marker.getName())) {
      return marker;
    }
    throw new IllegalStateException("Unexpected Abacus booking lock property");
  }

  private record MutationContext(
      PersistenceManager pm,
      Set<Path> allowed,
      Map<Path, AbacusBookingStore.State> versions) {
  }
}
