package net.welvobex.model.admin1.cci;

import java.util.List;

import javax.jdo.PersistenceManager;

import net.welvobex.model.admin1.spi.BusinessDeletionService;

import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.openmdx.base.naming.Path;

/**
 * Static facade; every operation delegates to BusinessDeletionService.
 */
public final class BusinessDeletionPreparations {
  private BusinessDeletionPreparations() {}

  /// Inspects the businesses that are candidates for preparation and reports per-business blockers.
  public static CandidateScan inspectPrepareCandidates(PersistenceManager pm) {
    return BusinessDeletionService.inspectPrepareCandidates(pm);
  }

  /// Inspects only currently already-prepared businesses and reports whether they would still pass
  /// the effective reset-candidate rules before [#resetPreparedBusinesses(PersistenceManager, String)].
  public static CandidateScan inspectPreparedCandidates(PersistenceManager pm) {
    return BusinessDeletionService.inspectPreparedCandidates(pm);
  }

  /// Returns the current set of prepared delete-candidate businesses.
  public static List<Business> getPreparedBusinesses(PersistenceManager pm) {
    return BusinessDeletionService.getPreparedBusinesses(pm);
  }

  /// Verifies the supplied account references against the current prepared business set.
  public static void validatePreparedBusinesses(PersistenceManager pm, List<Path> businessRefs) {
    BusinessDeletionService.validatePreparedBusinesses(pm, businessRefs);
  }

  /// Builds a preview for resetting prepared business deletion candidates.
  public static ResetPreview previewResetPreparedBusinesses(PersistenceManager pm) {
    return BusinessDeletionService.previewResetPreparedBusinesses(pm);
  }

  /// Executes the delete-candidate reset for the given preview fingerprint.
  public static int resetPreparedBusinesses(PersistenceManager pm, String expectedFingerprint) {
    return BusinessDeletionService.resetPreparedBusinesses(pm, expectedFingerprint);
  }

  /// Reset preview for businesses currently marked as `delete candidate`.
  public record ResetPreview(List<String> internalNumbers, String fingerprint) {
    public ResetPreview {
      // Copying makes the list unmodifiable and detached from the caller's list. A null list or
      // null element throws NullPointerException.
      internalNumbers = List.copyOf(internalNumbers);
    }
  }

  /// Read-only candidate scan for prepare checks or prepared-set diagnostics.
  ///
  /// `businesses` holds the scanned businesses; `unresolvedReferences` counts references that
  /// could not be resolved during the scan.
  public record CandidateScan(List<Business> businesses, int unresolvedReferences) {
    public CandidateScan {
      // Same copy rule: businesses cannot be null, cannot contain null, and later changes to the
      // caller's list are not seen.
      businesses = List.copyOf(businesses);
    }
  }
}
