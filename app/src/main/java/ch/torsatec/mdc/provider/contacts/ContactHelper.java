/*
 * Reads single facts about one contact from the contacts content provider, addressing it by
 * appending the given id to the contact URI; the employee map needs one follow-up query per linked
 * contact.
 */
package ch.torsatec.mdc.provider.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ch.torsatec.mdc.common.util.AcoLog;

import java.util.Map;
import java.util.TreeMap;

import net.welvobex.model.interface1.cci.AddressType;

public final class ContactHelper {
    private static final String TAG = ContactHelper.class.getSimpleName();
    private ContactHelper() {
    }

    public static final String getPostalAddress(String contactsId, Context ctx) {
        Uri uri = Contacts.Address.contentUri(Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, contactsId));
        // Address types are matched by enum ordinal, so the stored type column must hold
        // AddressType ordinals; with both a business and a private address, the provider decides
        // which comes first.
        try (Cursor c = ctx.getContentResolver().query(uri, new String[]{"postalAddress"},
                                                "type in (?,?)" ,
                                                new String[]{Integer.toString(AddressType.POSTAL_BUSINESS.ordinal()),
                                                             Integer.toString(AddressType.POSTAL_PRIVATE.ordinal())}, null)) {
            if (c.moveToNext()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            AcoLog.w(TAG, e);
        }

        return "";
    }

    public static final String getDisplayName(String contactsId, Context ctx) {
        Uri uri = Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, contactsId);
        // Unlike getPostalAddress, query failures are not caught here and reach the caller; a
        // missing contact gives "???".
        try (Cursor c = ctx.getContentResolver().query(uri, new String[]{"name"}, null, null, null)) {
            if (!c.moveToNext()) {
                return "???";
            }
            return c.getString(0);
        }
    }

    public static final Map<String, Object> getEmployeeMap(String contactsId, Context ctx) {
        Uri empUri = Contacts.Employment.employeeUri(Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, contactsId));
        Map<String, Object> result = new TreeMap<>();
        // Each employment row names a target contact id, whose name and serverId are fetched with
        // a second query; targets with no contact row are skipped.
        try (Cursor c = ctx.getContentResolver().query(empUri, new String[]{"toContactId"}, null,null,null);) {
            while (c.moveToNext()) {
                Uri emp = ContentUris.withAppendedId(Contacts.Contact.CONTENT_URI, c.getLong(0));
                try (Cursor e = ctx.getContentResolver().query(emp, new String[]{"name", "serverId"}, null, null, null)) {
                    if (e.moveToNext()) {
                        // Keyed by name, so the map iterates in name order and a later contact
                        // with the same name replaces the earlier one.
                        result.put(e.getString(0), e.getString(1));
                    }
                }
            }
        }
        return result;
    }

}
