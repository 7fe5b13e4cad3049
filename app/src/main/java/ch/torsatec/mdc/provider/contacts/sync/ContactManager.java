/*
 * Turns a server account object into content provider operations that insert, update or delete a
 * local contact and its addresses, employer links, group assignments, media and coordinates. The
 * operations are collected in a BatchOperation for the caller to apply. A contact is addressed by
 * appending its server account id to the contact URI, and each child table hangs off that contact
 * URI. Employer contacts and groups that a contact refers to are created at once through the
 * ContentResolver, outside the batch, so they exist before the batched links to them run.
 * updateContact compares existing child rows with the server data, while addContact only inserts.
 */
package ch.torsatec.mdc.provider.contacts.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.config.Configuration.Business;
import ch.torsatec.mdc.provider.config.Configuration.ContractType;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contacts.Contacts.Address;
import ch.torsatec.mdc.provider.contacts.Contacts.Contact;
import ch.torsatec.mdc.provider.contacts.Contacts.ContactCoordinates;
import ch.torsatec.mdc.provider.contacts.Contacts.Employment;
import ch.torsatec.mdc.provider.contacts.Contacts.Group;
import ch.torsatec.mdc.provider.contacts.Contacts.GroupAssignment;
import ch.torsatec.mdc.provider.contacts.Contacts.Media;
import ch.torsatec.mdc.provider.sync.BatchOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.welvobex.model.interface1.cci.AddressType;

import org.melmetra.lifestock.kernel.interface1.jmi1.AccountT;
import org.melmetra.lifestock.kernel.interface1.jmi1.AddressT;
import org.melmetra.lifestock.kernel.interface1.jmi1.LngLatT;

/**
 * Class for managing contacts sync related operations
 */
public final class ContactManager {
	private static final String TAG = "ContactManager";

	/**
	 * Returns the local _id of the contact whose server id is accountId, or -1 when the query
	 * yields no row; only the first row is read.
	 */
	public static final long lookupContact(Context context, String accountId) {
		try (Cursor c = context.getContentResolver().query(
				Uri.withAppendedPath(Contact.CONTENT_URI, accountId),
				new String[] { "_id" }, null, null, null);) {
			if (!c.moveToNext())
				return -1;

			return c.getLong(0);
		}
	}

	/**
	 * Queues an update of the contact row, then brings each child table in line with the server:
	 * addresses and group assignments are compared by server id, employer links are wholly
	 * replaced, media rows missing from the server list are deleted, and coordinates are cleared
	 * at once and reinserted. Returns the contact URI built from the server id.
	 */
	public static Uri updateContact(Context context, Account account,
			AccountT accountObj, BatchOperation batchOperation) {
		AcoLog.i(TAG, "update " + accountObj.getAccountId());
		Uri uri = Uri.withAppendedPath(Contact.CONTENT_URI,
				accountObj.getAccountId());
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(uri);
		// The stored name is "name, firstName" when a first name exists, e.g. Muster and Hans give
		// "Muster, Hans"; otherwise it is the name alone.
		if (accountObj.getFirstName() == null)
			builder.withValue("name", accountObj.getName());
		else
			builder.withValue("name", accountObj.getName() + ", "
					+ accountObj.getFirstName());
		builder.withValue("search1", getSearchString(accountObj));
		builder.withValue("warningText", accountObj.getWarningText());
		builder.withValue("personalNumber",
				accountObj.getAccountNumber());
		builder.withYieldAllowed(true);
		batchOperation.add(builder.build());

		// Maps each existing address serverId to its local _id; entries still left after the loop
		// below belong to addresses the server no longer sends.
		Map<String, Long> addresses = new HashMap<>();
		try (Cursor c = context.getContentResolver().query(
				Address.contentUri(uri),
				new String[] { "_id", "serverId" }, null, null,
				null);) {
			while (c.moveToNext())
				addresses.put(c.getString(1), c.getLong(0));
		}
		for (AddressT address : accountObj.getAddress()) {
			// Removing the entry marks the address as still present so it is not deleted later; a
			// hit becomes an update of that row, a miss becomes an insert carrying the server id.
			Long id = addresses.remove(address.getAddressId());
			if (id != null) {
				builder = ContentProviderOperation.newUpdate(ContentUris
						.withAppendedId(Address.contentUri(uri), id));
			} else {
				builder = ContentProviderOperation.newInsert(Address
						.contentUri(uri));
				builder.withValue("serverId", address.getAddressId());
			}
			builder.withValue("type", address.getAddressType());
			builder.withValue("comment", address.getComment());
			// The stored type index picks the enum constant by ordinal, and that constant decides
			// which column receives the address text.
			AddressType type = AddressType.values()[address.getAddressType()];
			switch (type) {
			case EMAIL_BUSINESS:
			case EMAIL_PRIVATE:
				builder.withValue("email", address.getAddress());
				break;
			case PHONE_BUSINESS:
			case PHONE_FAX:
			case PHONE_MOBILE:
			case PHONE_PRIVATE:
				builder.withValue("phoneNumber", address.getAddress());
				break;
			case POSTAL_BUSINESS:
			case POSTAL_PRIVATE:
				builder.withValue("postalAddress", address.getAddress());
				break;
			default:
				AcoLog.w(TAG, "unknown addresstype " + type.name());
				// Queues no operation; because the map entry was already removed, an existing row
				// of this type is neither updated nor deleted.
				continue;
			}
			builder.withYieldAllowed(true);
			batchOperation.add(builder.build());
		}
		for (Long deletedAddress : addresses.values()) {
			builder = ContentProviderOperation.newDelete(ContentUris
					.withAppendedId(Address.contentUri(uri), deletedAddress));
			builder.withYieldAllowed(true);
			batchOperation.add(builder.build());
		}

		// Employer links are not compared: every existing link is deleted first and one is
		// inserted per server employer, so this delete must be queued before the inserts.
		builder = ContentProviderOperation.newDelete(Employment
				.employerUri(uri));
		builder.withYieldAllowed(true);
		batchOperation.add(builder.build());
		Iterator<String> employerIds = accountObj.getEmployerIds().iterator();
		Iterator<String> employerNames = accountObj.getEmployerNames()
				.iterator();
		// Ids and names are paired by position; the loop stops at the shorter list, so surplus ids
		// or names are ignored.
		while (employerIds.hasNext() && employerNames.hasNext()) {
			String employerId = employerIds.next();
			// Creates the employer right away as a contact with only its server id and name if it
			// is not yet stored, so the link has a target.
			assertContact(context, employerId, employerNames.next());
			builder = ContentProviderOperation.newInsert(Employment
					.employerUri(uri));
			builder.withValue("fromContactSid", employerId);
			builder.withYieldAllowed(true);
			batchOperation.add(builder.build());
		}

		// Maps each assigned group's server id to the local group id that addresses the assignment
		// row when it has to be deleted.
		Map<String, Long> assignedGroups = new HashMap<>();
		try (Cursor c = context.getContentResolver().query(
				GroupAssignment.groupAssignmentUri(uri),
				new String[] { "groupId",
						"groupSid" }, null, null, null)) {
			while (c.moveToNext())
				assignedGroups.put(c.getString(1), c.getLong(0));
		}
		for (String groupId : accountObj.getGroupIds()) {
			Long oldId = assignedGroups.remove(groupId);
			// Groups that are already assigned need no operation; a new one gets its group created
			// as a placeholder if missing, then an assignment insert.
			if (oldId == null) {
				assertGroup(context, groupId, null);
				builder = ContentProviderOperation
						.newInsert(GroupAssignment.groupAssignmentUri(uri));
				builder.withValue("groupSid", groupId);
				builder.withYieldAllowed(true);
				batchOperation.add(builder.build());
			}
		}
		for (Long deletedGroupId : assignedGroups.values()) {
			builder = ContentProviderOperation.newDelete(ContentUris
					.withAppendedId(GroupAssignment.groupAssignmentUri(uri),
							deletedGroupId));
			builder.withYieldAllowed(true);
			batchOperation.add(builder.build());
		}
		
		// media
		List<String> mediaIds = accountObj.getMediaIds();
		// Deletes only the media rows whose serverId is not in the server's list; media the server
		// lists are neither inserted nor updated here.
		try (Cursor c = context.getContentResolver().query(
				Media.contentUri(uri),
				new String[] { "_mid", "serverId" }, null, null,
				null);) {
			while (c.moveToNext()) {
				if (!mediaIds.contains(c.getString(1))) {
					builder = ContentProviderOperation
							.newDelete(ContentUris.withAppendedId(
									Media.contentUri(uri), c.getLong(0)));
					batchOperation.add(builder.build());
				}
			}
		}

		// coordinates
		Uri coordUri = ContactCoordinates.contentUri(uri);
		// This delete runs immediately rather than through the batch, so the old coordinates are
		// gone before the queued inserts are applied.
		context.getContentResolver().delete(coordUri, null, null);
		for (LngLatT coordinate : accountObj.getCoordinates()) {
			builder = ContentProviderOperation.newInsert(coordUri);
			// Latitude and longitude are stored as the text of their toString.
			builder.withValue("lat", coordinate
					.getLatitude().toString());
			builder.withValue("lng", coordinate
					.getLongitude().toString());
			batchOperation.add(builder.build());
		}
		return uri;
	}

	/**
	 * Builds the search1 text from the name, the optional first name, then each phone number and
	 * postal address, joined by single spaces; email addresses are left out.
	 */
	private static String getSearchString(AccountT accountObj) {
		StringBuilder sb = new StringBuilder();
		sb.append(accountObj.getName());
		if (accountObj.getFirstName() != null) {
			sb.append(' ').append(accountObj.getFirstName());
		}
		for (AddressT address : accountObj.getAddress()) {
			AddressType type = AddressType.values()[address.getAddressType()];
			switch (type) {
			case PHONE_BUSINESS:
			case PHONE_FAX:
			case PHONE_MOBILE:
			case PHONE_PRIVATE:
				sb.append(' ').append(
						address.getAddress().replace(" ", "").replace("+41", "0"));
				break;
			case POSTAL_BUSINESS:
			case POSTAL_PRIVATE:
				// Newlines in postal addresses become spaces, which keeps the search text on one
				// line.
				sb.append(' ').append(address.getAddress().replace("\n", " "));
				break;
			default:
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Adds the operations inserting a contact with its addresses, employers,
	 * groups and coordinates to the batch.
	 */
	public static Uri addContact(Context context, Account account,
			AccountT accountObj, BatchOperation batchOperation) {
		AcoLog.i(TAG, "add " + accountObj.getAccountId());
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Contact.CONTENT_URI);
		// Unlike updateContact, the insert sets serverId, which is what the server id path in the
		// child URIs below resolves against.
		builder.withValue("serverId", accountObj.getAccountId());
		if (accountObj.getFirstName() == null)
			builder.withValue("name", accountObj.getName());
		else
			builder.withValue("name", accountObj.getName() + ", "
					+ accountObj.getFirstName());
		builder.withValue("search1", getSearchString(accountObj));
		builder.withValue("personalNumber",
				accountObj.getAccountNumber());
		builder.withValue("warningText", accountObj.getWarningText());
		builder.withYieldAllowed(true);
		batchOperation.add(builder.build());

		// Child rows are addressed through the server id path; the batch applies the contact
		// insert first because it was queued first.
		Uri uri = Uri.withAppendedPath(Contact.CONTENT_URI,
				accountObj.getAccountId());
		// Every address is inserted; an unknown type is skipped with a warning, as in
		// updateContact.
		for (AddressT address : accountObj.getAddress()) {
			builder = ContentProviderOperation.newInsert(Address
					.contentUri(uri));
			builder.withValue("serverId", address.getAddressId());
			builder.withValue("type", address.getAddressType());
			builder.withValue("comment", address.getComment());
			AddressType type = AddressType.values()[address.getAddressType()];
			switch (type) {
			case EMAIL_BUSINESS:
			case EMAIL_PRIVATE:
				builder.withValue("email", address.getAddress());
				break;
			case PHONE_BUSINESS:
			case PHONE_FAX:
			case PHONE_MOBILE:
			case PHONE_PRIVATE:
				builder.withValue("phoneNumber", address.getAddress());
				break;
			case POSTAL_BUSINESS:
			case POSTAL_PRIVATE:
				builder.withValue("postalAddress", address.getAddress());
				break;
			default:
				AcoLog.w(TAG, "unknown addresstype " + type.name());
				continue;
			}
			builder.withYieldAllowed(true);
			batchOperation.add(builder.build());
		}

		// Employer ids and names are paired by position as in updateContact, and missing employer
		// contacts are created right away.
		Iterator<String> employerIds = accountObj.getEmployerIds().iterator();
		Iterator<String> employerNames = accountObj.getEmployerNames()
				.iterator();
		while (employerIds.hasNext() && employerNames.hasNext()) {
			String employerId = employerIds.next();
			assertContact(context, employerId, employerNames.next());
			builder = ContentProviderOperation.newInsert(Employment
					.employerUri(uri));
			builder.withValue("fromContactSid", employerId);
			builder.withYieldAllowed(true);
			batchOperation.add(builder.build());
		}

		// Each group is created as a placeholder if missing before its assignment is queued.
		for (String groupId : accountObj.getGroupIds()) {
			assertGroup(context, groupId, null);
			builder = ContentProviderOperation
					.newInsert(GroupAssignment.groupAssignmentUri(uri));
			builder.withValue("groupSid", groupId);
			builder.withYieldAllowed(true);
			batchOperation.add(builder.build());
		}

		// coordinates
		Uri coordUri = ContactCoordinates.contentUri(uri);
		// No earlier delete is needed because the contact is new.
		for (LngLatT coordinate : accountObj.getCoordinates()) {
			builder = ContentProviderOperation.newInsert(coordUri);
			builder.withValue("lat", coordinate
					.getLatitude().toString());
			builder.withValue("lng", coordinate
					.getLongitude().toString());
			batchOperation.add(builder.build());
		}
		return uri;
	}

	/**
	 * Adds the operation deleting the contact with the given server id to the
	 * batch.
	 */
	public static void deleteContact(Context context, Account account,
			String accountId, BatchOperation batchOperation) {
		AcoLog.i(TAG, "deleting " + accountId);
		// Queues a single delete of the contact row addressed by its server id; no child rows are
		// touched here.
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(Uri.withAppendedPath(Contact.CONTENT_URI, accountId));
		builder.withYieldAllowed(true);
		batchOperation.add(builder.build());
	}

	/**
	 * Inserts a contact holding only serverId and name, immediately and outside any batch, when no
	 * contact has that server id; an existing contact stays unchanged, including its name.
	 */
	private static void assertContact(Context context, String serverId,
			String name) {
		try (Cursor c = context.getContentResolver().query(
				Uri.withAppendedPath(Contact.CONTENT_URI, serverId),
				new String[] { "_id" }, null, null, null);) {
			if (!c.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("serverId", serverId);
				values.put("name", name);
				context.getContentResolver().insert(Contacts.Contact.CONTENT_URI,
						values);
			}
		}
	}

	/**
	 * Returns the serverId of every local contact in cursor order, or an empty list when none
	 * exist.
	 */
	public static List<String> getServerIds(Context context) {
		List<String> serverIds = new ArrayList<>();
		try (Cursor c = context.getContentResolver().query(Contact.CONTENT_URI,
				new String[] { "serverId" }, null, null, null)) {
			while (c.moveToNext())
				serverIds.add(c.getString(0));
		}
		return serverIds;
	}

	/**
	 * Creates or renames the groups named by contract types (client and third-party groups) and by
	 * businesses. Returns true if at least one group was handled, false when neither table yields
	 * one.
	 */
	public static final boolean assertGroups(Context context) {
		ContentResolver cr = context.getContentResolver();
		boolean res = false;
		try (Cursor c = cr.query(ContractType.CONTENT_URI, new String[] {
				"clientGroupId", "clientGroupName",
				"thirdpartyGroupId",
				"thirdpartyGroupName" }, null, null, null);) {
			while (c.moveToNext()) {
				// A null id column means the contract type has no such group, so that group is
				// skipped.
				if (!c.isNull(0)) {
					assertGroup(context, c.getString(0), c.getString(1));
					res = true;
				}
				if (!c.isNull(2)) {
					assertGroup(context, c.getString(2), c.getString(3));
					res = true;
				}
			}
		}
		try (Cursor c = cr.query(Business.CONTENT_URI, new String[] {
				"serverId", "name",
				"clientEmployeesGroupId" }, null, null, null);) {
			while (c.moveToNext()) {
				// Each business is itself always handled as a group, using its server id and name.
				assertGroup(context, c.getString(0), c.getString(1));
				if (!c.isNull(2)) {
					// The client employees group takes its name from a string resource rather than
					// from the database.
					assertGroup(
							context,
							c.getString(2),
							context.getResources().getString(
									R.string.clientEmployeesGroupName));
				}
				res = true;
			}
		}
		return res;
	}

	/**
	 * With a name, updates the group's name and inserts the group when no row was updated, so the
	 * given name always ends up stored. Without a name, only inserts a placeholder named "Group"
	 * when the group is missing, leaving an existing name intact.
	 */
	private static void assertGroup(Context context, String groupId, String name) {
		ContentResolver cr = context.getContentResolver();
		ContentValues value = new ContentValues();
		Uri uri = Uri.withAppendedPath(Group.CONTENT_URI, groupId);
		if (name != null) {
			value.put("name", name);
			if (cr.update(uri, value, null, null) == 0) {
				AcoLog.d(TAG, "group inserted " + groupId);
				value.put("serverId", groupId);
				cr.insert(Group.CONTENT_URI, value);
			} else {
				AcoLog.d(TAG, "group updated " + groupId);
			}
		} else {
			try (Cursor c = cr.query(uri, null, null, null, null);) {
				if (!c.moveToNext()) {
					AcoLog.d(TAG, "group inserted " + groupId);
					value.put("serverId", groupId);
					value.put("name", "Group");
					cr.insert(Group.CONTENT_URI, value);
				}
			}
		}
	}
}
