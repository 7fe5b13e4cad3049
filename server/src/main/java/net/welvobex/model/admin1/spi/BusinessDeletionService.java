package net.welvobex.model.admin1.spi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;

import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;

import net.welvobex.base.codes.AccountState;
import net.welvobex.model.admin1.cci.BusinessDeletionPreparations.CandidateScan;
import net.welvobex.model.admin1.cci.BusinessDeletionPreparations.ResetPreview;
import net.welvobex.model.cci.Segments;

import org.melmetra.lifestock.kernel.account1.cci2.BusinessQuery;
import org.melmetra.lifestock.kernel.account1.jmi1.Business;
import org.openmdx.base.naming.Path;

/**
 * Businesses to be deleted are first prepared: they are marked as delete candidates. A ceased
 * business may be prepared; a prepared business stays a candidate while it is ceased. The marks
 * are reset together, against the fingerprint of a preview, so that a reset changes exactly what
 * was previewed.
 */
public final class BusinessDeletionService {

  private BusinessDeletionService() {}

  private static List<Business> businesses(PersistenceManager pm, Boolean deleteCandidate, boolean ceasedOnly) {
    final BusinessQuery query = (BusinessQuery) pm.newQuery(Business.class);
    if (Boolean.TRUE.equals(deleteCandidate)) {
      query.thereExistsDeleteCandidate().isTrue();
    } else if (Boolean.FALSE.equals(deleteCandidate)) {
      query.forAllDeleteCandidate().isFalse();
    }
    if (ceasedOnly) {
      query.accountState().equalTo(AccountState.CEASED.code());
    }
    return Segments.welvobex(pm).accounts().getAccount(query);
  }

  private static CandidateScan scan(List<Business> found) {
    final List<Business> businesses = new ArrayList<>();
    int unresolved = 0;
    for (final Business business : found) {
      try {
        business.internalNumber().getNr();
        businesses.add(business);
      } catch (JDOObjectNotFoundException e) {
        unresolved++;
      }
    }
    return new CandidateScan(businesses, unresolved);
  }

  public static CandidateScan inspectPrepareCandidates(PersistenceManager pm) {
    return scan(businesses(pm, Boolean.FALSE, true));
  }

  public static CandidateScan inspectPreparedCandidates(PersistenceManager pm) {
    return scan(businesses(pm, Boolean.TRUE, true));
  }

  public static List<Business> getPreparedBusinesses(PersistenceManager pm) {
    return List.copyOf(businesses(pm, Boolean.TRUE, false));
  }

  /**
   * Throws IllegalArgumentException naming the first reference that is not a prepared business.
   */
  public static void validatePreparedBusinesses(PersistenceManager pm, List<Path> businessRefs) {
    final Set<Path> prepared = new HashSet<>();
    for (final Business business : getPreparedBusinesses(pm)) {
      prepared.add(business.refGetPath());
    }
    for (final Path ref : businessRefs) {
      if (!prepared.contains(ref)) {
        throw new IllegalArgumentException("Not a prepared business: " + ref);
      }
    }
  }

  /**
   * The internal numbers of the prepared businesses, sorted, and the SHA-256 of them joined by
   * line breaks, in hex.
   */
  public static ResetPreview previewResetPreparedBusinesses(PersistenceManager pm) {
    final List<String> numbers = new ArrayList<>();
    for (final Business business : getPreparedBusinesses(pm)) {
      numbers.add(business.internalNumber().getNr());
    }
    numbers.sort(null);
    try {
      final byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.join("\n", numbers).getBytes(StandardCharsets.UTF_8));
      return new ResetPreview(numbers, HexFormat.of().formatHex(hash));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Unmarks every prepared business in one transaction and returns how many, provided the
   * prepared set still has the expected fingerprint; else throws IllegalStateException.
   */
  public static int resetPreparedBusinesses(PersistenceManager pm, String expectedFingerprint) {
    if (!previewResetPreparedBusinesses(pm).fingerprint().equals(expectedFingerprint)) {
      throw new IllegalStateException("Prepared businesses changed; preview again");
    }
    final List<Business> prepared = getPreparedBusinesses(pm);
    pm.currentTransaction().begin();
    try {
      for (final Business business : prepared) {
        business.setDeleteCandidate(Boolean.FALSE);
      }
      pm.currentTransaction().commit();
    } finally {
      if (pm.currentTransaction().isActive()) {
        pm.currentTransaction().rollback();
      }
    }
    return prepared.size();
  }
}
