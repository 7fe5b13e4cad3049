/*
 * Conditions over an end-of-update result. newGeneration and newSyncTime are optional, with typed
 * forAll and thereExists variants, obsoleteIds is a multivalued String list, and status is a
 * direct Integer predicate.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface EndUpdateResultQuery
  extends org.w3c.cci2.AnyTypePredicate
{

  org.w3c.cci2.ComparableTypePredicate<Integer> forAllNewGeneration(
  );

  org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllNewSyncTime(
  );

  org.w3c.cci2.StringTypePredicate forAllObsoleteIds(
  );

  org.w3c.cci2.OptionalFeaturePredicate newGeneration(
  );

  org.w3c.cci2.OptionalFeaturePredicate newSyncTime(
  );

  /**
   * Multivalued, so it has no orderBy method; element conditions use forAllObsoleteIds and
   * thereExistsObsoleteIds.
   */
  org.w3c.cci2.MultivaluedFeaturePredicate obsoleteIds(
  );

  org.w3c.cci2.SimpleTypeOrder orderByNewGeneration(
  );

  org.w3c.cci2.SimpleTypeOrder orderByNewSyncTime(
  );

  org.w3c.cci2.SimpleTypeOrder orderByStatus(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> status(
  );

  org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsNewGeneration(
  );

  org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsNewSyncTime(
  );

  org.w3c.cci2.StringTypePredicate thereExistsObsoleteIds(
  );

}
