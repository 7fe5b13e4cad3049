/*
 * Read-only account record exposing identifiers, names, employer data, notes and lists of
 * addresses, coordinates and media through getters. Each list getter is generic, so the caller
 * picks T within the bound of the element interface.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

import java.util.List;

public interface AccountT {

    String getAccountId();
    String getAccountNumber();
    <T extends AddressT> List<T> getAddress();
    <T extends LngLatT> List<T> getCoordinates();
    String getDetailsDocument();
    String getEmployerId();
    List<String> getEmployerIds();
    String getEmployerName();
    List<String> getEmployerNames();
    String getFirstName();
    List<String> getGroupIds();
    List<String> getMediaIds();
    <T extends MediaInfoT> List<T> getMediaInfo();
    String getName();
    String getNote();
    String getWarningText();

    /**
     * One constant per getter, named as the getter without its get prefix and sorted
     * alphabetically; the two lists match one to one.
     */
    enum Member {
        accountId,
        accountNumber,
        address,
        coordinates,
        detailsDocument,
        employerId,
        employerIds,
        employerName,
        employerNames,
        firstName,
        groupIds,
        mediaIds,
        mediaInfo,
        name,
        note,
        warningText,
        ;
    }

}
