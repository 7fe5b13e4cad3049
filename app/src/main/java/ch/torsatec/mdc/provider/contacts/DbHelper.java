/*
 * Owns the SQLite schema of the contacts store: contacts, groups and their assignments, addresses,
 * media, memberships between contacts, and coordinates, all tied to contact rows by cascading
 * foreign keys. onCreate builds the whole schema, onUpgrade brings older files forward and resets
 * the account's contact sync markers, and onOpen turns on foreign key enforcement so the cascades
 * apply. The media and wipe helpers share TABLE_NAMES, which leaves out the coordinates table, so
 * deleteDatabase empties that one on its own.
 */
package ch.torsatec.mdc.provider.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.media.MediaMaintenance;

import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "contact.db";
	/**
	 * Raising this runs onUpgrade, which needs a matching oldVersion step for the new schema.
	 */
	private static final int DB_VERSION = 4;
	/**
	 * Kept for the AccountManager lookups in onUpgrade.
	 */
	private final Context context;
	/**
	 * An inner join, so contacts without a group assignment are left out and a contact in two
	 * groups appears twice.
	 */
	protected static final String GROUP_JOIN_TABLE = "contact INNER JOIN groupAssignment "
		+ "ON (contact._id = groupAssignment.contactId)";
	protected static final String CONTACT_TABLE = "contact";
	private static final String CONTACT_CREATE = "create table contact (_id INTEGER primary key autoincrement, "
			+ "serverId TEXT, "
			+ "name TEXT, "
			+ "warningText TEXT, "
			+ "search1 TEXT, "
			+ "personalNumber TEXT "
			+ ")";
	/**
	 * Makes serverId a unique key for contacts; a second insert with the same serverId fails,
	 * though SQLite allows several NULLs.
	 */
	private static final String CONTACT_IDX1 = "create unique index contact_idx1 on contact (serverId)";

	protected static final String GROUP_TABLE = "contactGroup";
	private static final String GROUP_CREATE = "create table contactGroup (_id INTEGER primary key autoincrement, "
			+ "serverId TEXT, "
			+ "name TEXT "
			+ ")";
	private static final String GROUP_IDX1 = "create unique index group_idx1 on contactGroup (serverId)";
	
	protected static final String ADDRESS_TABLE = "address";
	private static final String ADDRESS_CREATE = "create table address (_id INTEGER primary key autoincrement, "
			+ "serverId TEXT, "
			+ "contact INTEGER, "
			+ "type INTEGER, "
			+ "email TEXT, "
			+ "phoneNumber TEXT, "
			+ "postalAddress TEXT, "
			+ "comment TEXT, "
			+ " FOREIGN KEY (contact) REFERENCES contact(_id) ON DELETE CASCADE"
			+ ")";

	protected static final String MEDIA_TABLE = "media";
	private static final String MEDIA_CREATE = "create table media (_mid INTEGER primary key autoincrement, "
			+ "contacttId INTEGER, "
			+ "serverId TEXT, "
			+ "mimeType TEXT, "
			+ "name TEXT, "
			+ "isDetails INTEGER, "
			+ "_data TEXT, "
			+ " FOREIGN KEY (contacttId) REFERENCES contact(_id) ON DELETE CASCADE"
			+ ")";
	
	protected static final String GROUP_ASSIGNMENT_TABLE = "groupAssignment";
	private static final String GROUP_ASSIGNMENT_CREATE = "create table groupAssignment (_gaid INTEGER primary key autoincrement, "
			+ "contactId INTEGER, "
			+ "groupId INTEGER, "
			+ "groupSid TEXT, "
			+ " FOREIGN KEY (contactId) REFERENCES contact(_id) ON DELETE CASCADE, "
			+ " FOREIGN KEY (groupId) REFERENCES contactGroup(_id) ON DELETE CASCADE "
			+ ")";

	protected static final String MEMBERSHIP_TABLE = "membership";
	private static final String MEMBERSHIP_CREATE = "create table membership (_msid INTEGER primary key autoincrement, "
			+ "fromContactId INTEGER, "
			+ "fromContactSid TEXT, "
			+ "toContactId INTEGER, "
			+ "toContactSid TEXT, "
			+ "memberRole INTEGER, "
			+ " FOREIGN KEY (fromContactId) REFERENCES contact(_id) ON DELETE CASCADE, "
			+ " FOREIGN KEY (toContactId) REFERENCES contact(_id) ON DELETE CASCADE "
			+ ")";


	protected static final String CONTACTCOORDINATES_TABLE = "contactCoordinates";
	/**
	 * Added in version 3; both coordinates are required on every row.
	 */
	private static final String CONTACTCOORDINATES_CREATE = "create table contactCoordinates (_id INTEGER primary key autoincrement, "
			+ "contactId INTEGER, "
			+ "lng NUMERIC NOT NULL, "
			+ "lat NUMERIC NOT NULL, "
			+ " FOREIGN KEY (contactId) REFERENCES contact(_id) ON DELETE CASCADE"
			+ ")";

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Referenced tables are created before the tables whose foreign keys point at them, and
		// the unique indexes come last.
		db.execSQL(CONTACT_CREATE);
		db.execSQL(GROUP_CREATE);
		db.execSQL(ADDRESS_CREATE);
		db.execSQL(MEDIA_CREATE);
		db.execSQL(GROUP_ASSIGNMENT_CREATE);
		db.execSQL(MEMBERSHIP_CREATE);
		db.execSQL(CONTACTCOORDINATES_CREATE);
		db.execSQL(CONTACT_IDX1);
		db.execSQL(GROUP_IDX1);
		AcoLog.d(DB_NAME, "db created");
	}

	/**
	 * Steps are cumulative, so a version 1 database runs all three in order. Both sync resets
	 * touch only the first account of this type, if one exists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AcoLog.d(DB_NAME, "upgrade from " + oldVersion + " to " + newVersion);
		if (oldVersion < 2) {
			// Existing address rows get a NULL comment.
			db.execSQL("ALTER TABLE " + ADDRESS_TABLE + " ADD COLUMN comment TEXT");
			// reset the sync state so all contacts are fetched again
			AccountManager accman = AccountManager.get(context);
			Account[] accounts = accman.getAccountsByType("ch.torsatec.account");
			if (accounts.length > 0) {
				accman.setUserData(accounts[0], "lastSyncContacts", "0");
				accman.setUserData(accounts[0], "contactsGeneration", "-1");
			}
		}
		if (oldVersion < 3) {
			// The same statement as onCreate, so an upgraded database ends with the same
			// coordinates table as a fresh one.
			db.execSQL(CONTACTCOORDINATES_CREATE);
		}
		if (oldVersion < 4) {
			// Resets the same two sync markers as the version 2 step, so a version 3 database also
			// starts its contact sync over.
			AccountManager accman = AccountManager.get(context);
			Account[] accounts = accman.getAccountsByType("ch.torsatec.account");
			if (accounts.length > 0) {
				accman.setUserData(accounts[0], "lastSyncContacts", "0");
				accman.setUserData(accounts[0], "contactsGeneration", "-1");
			}
		}
	}
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");

		}
	}

	/**
	 * Passed to MediaMaintenance.clearDownloads and walked by deleteDatabase.
	 */
	private static final String[] TABLE_NAMES = new String[] {
			"contact",
			"contactGroup",
			"address",
			"media",
			"groupAssignment",
			"membership"
	};


	public List<String> getMediaPaths() {
		// A null selection and null arguments read the paths of every media row.
		return MediaMaintenance.readPaths(getReadableDatabase(), MEDIA_TABLE, null, null);
    }

	public List<String> clearDownloads() {
		return MediaMaintenance.clearDownloads(getWritableDatabase(), TABLE_NAMES, MEDIA_TABLE);
	}

	/**
	 * Empties the listed tables and the coordinates table but keeps the schema. Foreign keys are switched off so the order
	 * of the deletes cannot trip a constraint or cascade, and they are switched back on
	 * afterwards.
	 */
	public void deleteDatabase() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("PRAGMA foreign_keys=OFF;");
		for (String table: TABLE_NAMES) {
			db.execSQL("delete from " + table);
		}
		// Coordinates are not in TABLE_NAMES, so they are emptied separately before enforcement is
		// switched back on.
		db.execSQL("delete from " + CONTACTCOORDINATES_TABLE);
		db.execSQL("PRAGMA foreign_keys=ON;");
	}
}
