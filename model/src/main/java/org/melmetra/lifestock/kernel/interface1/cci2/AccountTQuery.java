/*
 * Query view over AccountT built from one accessor per feature, typed by the feature's kind.
 * accountId and name get StringTypePredicate directly, the other single-valued features
 * OptionalFeaturePredicate, and list features MultivaluedFeaturePredicate. For structured lists,
 * element-level conditions use AddressTQuery, LngLatTQuery or MediaInfoTQuery; for string values
 * they use StringTypePredicate.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface AccountTQuery 
    extends org.w3c.cci2.AnyTypePredicate
{

    org.w3c.cci2.StringTypePredicate accountId();
    org.w3c.cci2.OptionalFeaturePredicate accountNumber();
    /**
     * Conditions on individual addresses go through forAllAddress or thereExistsAddress, which
     * return AddressTQuery rather than this multivalued predicate.
     */
    org.w3c.cci2.MultivaluedFeaturePredicate address();
    org.w3c.cci2.MultivaluedFeaturePredicate coordinates();
    org.w3c.cci2.OptionalFeaturePredicate detailsDocument();
    org.w3c.cci2.OptionalFeaturePredicate employerId();
    org.w3c.cci2.MultivaluedFeaturePredicate employerIds();
    org.w3c.cci2.OptionalFeaturePredicate employerName();
    org.w3c.cci2.MultivaluedFeaturePredicate employerNames();
    org.w3c.cci2.OptionalFeaturePredicate firstName();
    /**
     * The forAll and thereExists accessors start here. Every feature except accountId and name has
     * both, matching those two being the only features typed as plain StringTypePredicate.
     */
    org.w3c.cci2.StringTypePredicate forAllAccountNumber();
    AddressTQuery forAllAddress();
    LngLatTQuery forAllCoordinates();
    org.w3c.cci2.StringTypePredicate forAllDetailsDocument();
    org.w3c.cci2.StringTypePredicate forAllEmployerId();
    org.w3c.cci2.StringTypePredicate forAllEmployerIds();
    org.w3c.cci2.StringTypePredicate forAllEmployerName();
    org.w3c.cci2.StringTypePredicate forAllEmployerNames();
    org.w3c.cci2.StringTypePredicate forAllFirstName();
    org.w3c.cci2.StringTypePredicate forAllGroupIds();
    org.w3c.cci2.StringTypePredicate forAllMediaIds();
    MediaInfoTQuery forAllMediaInfo();
    org.w3c.cci2.StringTypePredicate forAllNote();
    org.w3c.cci2.StringTypePredicate forAllWarningText();
    org.w3c.cci2.MultivaluedFeaturePredicate groupIds();
    org.w3c.cci2.MultivaluedFeaturePredicate mediaIds();
    org.w3c.cci2.MultivaluedFeaturePredicate mediaInfo();
    org.w3c.cci2.StringTypePredicate name();
    org.w3c.cci2.OptionalFeaturePredicate note();
    /**
     * Only the nine single-valued features have orderBy accessors, all StringTypeOrder. List
     * features such as address, groupIds or mediaInfo cannot be sorted on through this interface.
     */
    org.w3c.cci2.StringTypeOrder orderByAccountId();
    org.w3c.cci2.StringTypeOrder orderByAccountNumber();
    org.w3c.cci2.StringTypeOrder orderByDetailsDocument();
    org.w3c.cci2.StringTypeOrder orderByEmployerId();
    org.w3c.cci2.StringTypeOrder orderByEmployerName();
    org.w3c.cci2.StringTypeOrder orderByFirstName();
    org.w3c.cci2.StringTypeOrder orderByName();
    org.w3c.cci2.StringTypeOrder orderByNote();
    org.w3c.cci2.StringTypeOrder orderByWarningText();
    org.w3c.cci2.StringTypePredicate thereExistsAccountNumber();
    AddressTQuery thereExistsAddress();
    LngLatTQuery thereExistsCoordinates();
    org.w3c.cci2.StringTypePredicate thereExistsDetailsDocument();
    org.w3c.cci2.StringTypePredicate thereExistsEmployerId();
    org.w3c.cci2.StringTypePredicate thereExistsEmployerIds();
    org.w3c.cci2.StringTypePredicate thereExistsEmployerName();
    org.w3c.cci2.StringTypePredicate thereExistsEmployerNames();
    org.w3c.cci2.StringTypePredicate thereExistsFirstName();
    org.w3c.cci2.StringTypePredicate thereExistsGroupIds();
    org.w3c.cci2.StringTypePredicate thereExistsMediaIds();
    MediaInfoTQuery thereExistsMediaInfo();
    org.w3c.cci2.StringTypePredicate thereExistsNote();
    org.w3c.cci2.StringTypePredicate thereExistsWarningText();
    org.w3c.cci2.OptionalFeaturePredicate warningText();

}
