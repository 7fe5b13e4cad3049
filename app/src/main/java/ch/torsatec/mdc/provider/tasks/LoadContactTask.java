/*
 * Loads one contact, addressed by a Uri, into a ContactData snapshot using separate
 * content-provider queries for its own row, its employees, its addresses and its media. The
 * employee link rows yield contact ids, and loadEmployee turns each id into an EmployeeData with
 * two more queries before the list is sorted by name. Address rows are dispatched by their
 * AddressType ordinal into phone, mobile or postal entries, and a null comment is replaced by a
 * localized default label. Only the first Uri passed to the task is used.
 */
package ch.torsatec.mdc.provider.tasks;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.contacts.Contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.welvobex.model.interface1.cci.AddressType;

public class LoadContactTask extends AsyncTask<Uri, Void, LoadContactTask.ContactData> {
    private static final String TAG = "LoadContactTask";
    // ###############################################################################################
    private final Context context;
    // ###############################################################################################
    public LoadContactTask(final Context context) {
        this.context = context;
    }

    // ###############################################################################################
    public static class Adr {
        public final String address;
        public final String label;

        public Adr(final String address, final String label) {
            this.address = address;
            this.label = label;
        }
    }
    // ###############################################################################################
    public static class EmployeeData {
        final long id;
        final String name;
        final List<Adr> mobileNumber;
        final List<Adr> phoneNumber;
        public EmployeeData(final long id,
                            final String name,
                            final List<Adr> mobileNumber,
                            final List<Adr> phoneNumber) {
            this.id = id;
            this.name = name;
            this.mobileNumber = mobileNumber;
            this.phoneNumber = phoneNumber;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<Adr> getMobileNumber() {
            return mobileNumber;
        }

        public List<Adr> getPhoneNumber() {
            return phoneNumber;
        }
    }
    // ###############################################################################################
    public static class ContactData {
        final long id;
        final String name;
        final String warningText;
        final Adr postalAddress;
        final List<Adr> mobileNumber;
        final List<Adr> phoneNumber;
        final List<EmployeeData> employees;
        final List<MediaData> media;

        public ContactData(final long id,
                           final String name,
                           final String warningText,
                           final Adr postalAddress,
                           final List<Adr> mobileNumber,
                           final List<Adr> phoneNumber,
                           final List<EmployeeData> employees,
                           final List<MediaData> media) {
            this.name = name;
            this.warningText = warningText;
            this.postalAddress = postalAddress;
            this.mobileNumber = mobileNumber;
            this.phoneNumber = phoneNumber;
            this.employees = employees;
            this.media = media;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public Adr getPostalAddress() {
            return postalAddress;
        }

        public String getWarningText() {
            return warningText;
        }

        public List<Adr> getMobileNumber() {
            return mobileNumber;
        }

        public List<Adr> getPhoneNumber() {
            return phoneNumber;
        }

        public List<EmployeeData> getEmployees() {
            return employees;
        }

        public List<MediaData> getMedia() {
            return media;
        }

        /**
         * Appends the id to the contact collection Uri. Example: id 42 gives CONTENT_URI followed
         * by "/42".
         */
        public Uri getUri() {
            return ContentUris.withAppendedId(Contacts.Contact.CONTENT_URI, id);
        }
    }

    // ###############################################################################################
    @Override
    protected ContactData doInBackground(final Uri ... uris) {
        final Uri uri = uris[0];
        String name = null;
        String warningText = null;
        Adr postalAddress = null;
        // If the contact query returns no row, id stays 0 while name and warningText stay null,
        // and the remaining queries still run.
        long id = 0;

        try(final Cursor data = context.getContentResolver().query(uri, new String [] { "name", "_id", "warningText" }, null, null, null)) {
            if(data.moveToNext()) {
                name = data.getString(0);
                id = data.getLong(1);
                // warningText is left null when the column is null rather than reading it.
                if(!data.isNull(2))
                    warningText = data.getString(2);
            }
        }

        final List<EmployeeData> employees = new ArrayList<>();
        // Each link row gives a linked contact id, and loadEmployee runs two queries per row, so
        // the number of queries grows with the number of employees.
        try(final Cursor data = context.getContentResolver().query(Contacts.Employment.employeeUri(uri), new String[] { "toContactId" }, null, null, null)) {
            while(data.moveToNext()) {
                employees.add(loadEmployee(data.getLong(0)));
            }
        }

        // String.compareTo is case-sensitive, so uppercase initials sort before lowercase ones
        // (for example, "Zed" comes before "anna").
        Collections.sort(employees, (a, b) -> a.getName().compareTo(b.getName()));

        final List<Adr> phoneNumbers = new ArrayList<Adr>();
        final List<Adr> mobileNumber = new ArrayList<Adr>();
        try(final Cursor data = context.getContentResolver().query(Contacts.Address.contentUri(uri), new String [] { "type", "phoneNumber", "postalAddress", "comment" }, null, null, null)) {
            while(data.moveToNext()) {
                // The type column stores an AddressType ordinal, which is turned back into the
                // enum constant by position in values().
                final AddressType adrType = AddressType.values()[data.getInt(0)];
                // Types other than the five listed cases fall through the switch and are ignored.
                switch(adrType) {
                    case PHONE_BUSINESS:
                    case PHONE_PRIVATE:
                        phoneNumbers.add(new Adr(data.getString(1), data.isNull(3)? context.getString(R.string.label_phonenumber): data.getString(3)));
                        break;
                    case PHONE_MOBILE:
                        mobileNumber.add(new Adr(data.getString(1), data.isNull(3)? context.getString(R.string.label_mobilenumber): data.getString(3)));
                        break;
                    case POSTAL_BUSINESS:
                    case POSTAL_PRIVATE:
                        // postalAddress is overwritten on every postal row, so the last business
                        // or private postal row returned wins.
                        postalAddress = new Adr(data.getString(2), data.isNull(3)? context.getString(R.string.label_partneraddress): data.getString(3));
                        break;
                }
            }
        }

        final List<MediaData> media = new ArrayList<>();
        // Rows come back sorted by name in ascending order, which fixes the order of the media
        // list.
        try(final Cursor data = context.getContentResolver().query(Contacts.Media.contentUri(uri), new String[] {
                "name",
                "_mid",
                "mimeType",
                "_data",
                "serverId",
                "isDetails" }, null, null, "name asc")) {
            while(data.moveToNext()) {
                final String name1 = data.getString(0);
                final long mid = data.getLong(1);
                final String mimeType = data.getString(2);
                final String path = data.getString(3);
                final String serverId = data.getString(4);
                // The details flag is true only for the value 1, and any other value counts as
                // false.
                final boolean isDetails = data.getInt(5) == 1;
                // Each item Uri is the contact's media collection Uri with the row's _mid
                // appended, so it addresses that single media entry.
                media.add(new MediaData(name1, ContentUris.withAppendedId(Contacts.Media.contentUri(uri), mid), mimeType, path, serverId, isDetails));
            }
        }

        return new ContactData(id, name, warningText, postalAddress, mobileNumber, phoneNumbers, employees, media);
    }

    // ###############################################################################################
    private EmployeeData loadEmployee(final long id) {
        final Uri uri = ContentUris.withAppendedId(Contacts.Contact.CONTENT_URI, id);
        try(final Cursor data = context.getContentResolver().query(uri, new String[] { "name" }, null, null, null);
            final Cursor addresses = context.getContentResolver().query(Contacts.Address.contentUri(uri), new String [] { "type", "phoneNumber", "comment" }, null, null, null)) {

            // The name is read from the first row of the contact query, which is expected to exist
            // for every linked id.
            data.moveToNext();
            final String name = data.getString(0);
            final List<Adr> phoneNumbers = new ArrayList<Adr>();
            final List<Adr> mobileNumber = new ArrayList<Adr>();

            while(addresses.moveToNext()) {
                final AddressType adrType = AddressType.values()[addresses.getInt(0)];
                switch(adrType) {
                    case PHONE_BUSINESS:
                    case PHONE_PRIVATE:
                        phoneNumbers.add(new Adr(addresses.getString(1), addresses.isNull(2)? context.getString(R.string.label_phonenumber): addresses.getString(2)));
                        break;
                    case PHONE_MOBILE:
                        mobileNumber.add(new Adr(addresses.getString(1), addresses.isNull(2)? context.getString(R.string.label_mobilenumber): addresses.getString(2)));
                        break;
                }
            }

            return new EmployeeData(id, name, mobileNumber, phoneNumbers);
        }
    }

    // ###############################################################################################
}
