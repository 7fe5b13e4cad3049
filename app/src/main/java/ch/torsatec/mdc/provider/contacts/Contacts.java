/*
 * Exposes contacts and their addresses, media files, coordinates, group assignments and employment
 * links, plus contact groups, as a content provider over one SQLite database opened through
 * DbHelper. Each operation matches the URI against the pattern table, turns the contact path
 * segment into a local row id (directly when it parses as a number, otherwise by looking up the
 * serverId column), and then reads or writes the matching table. Inserts, updates and deletes
 * notify the content resolver, so cursors registered by query are refreshed. Media rows own a file
 * in the app's external pictures directory: insert names it, update guards it, delete removes it
 * and openFile serves it.
 */
package ch.torsatec.mdc.provider.contacts;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import ch.torsatec.mdc.provider.ProviderAuthorities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * This class offers access to contacts and their data. Which are contacts and
 * groups of contacts.
 *
 */
public class Contacts extends ContentProvider {
	/**
	 * Authority under which every URI in the matcher below is registered; the nested classes build
	 * their content URIs from it as well.
	 */
	public static final String AUTHORITY = "ch.torsatec.content.contact";

	/**
	 * Match codes returned by the UriMatcher. The FIND codes address a collection, such as all
	 * contacts or all addresses of one contact, and the GET codes address one entry inside it.
	 */
	private static final int CONTACT_FIND = 1;
	private static final int CONTACT_GET = 2;
	private static final int EMPLOYEE_FIND = 3;
	private static final int EMPLOYER_FIND = 4;
	private static final int ADDRESS_FIND = 5;
	private static final int ADDRESS_GET = 6;
	private static final int MEDIA_FIND = 7;
	private static final int MEDIA_GET = 8;
	private static final int GROUP_FIND = 9;
	private static final int GROUP_GET = 10;
	private static final int GROUP_ASSIGNMENT_FIND = 11;
	private static final int GROUP_ASSIGNMENT_GET = 12;
	private static final int COORDINATES_GET = 13;
	private static final int COORDINATES_FIND = 14;
	


	/**
	 * In the patterns, "*" matches any single path segment and "#" matches only digits. So
	 * contact/abc/groupAssignment/7 matches GROUP_ASSIGNMENT_GET, while
	 * contact/abc/groupAssignment/x matches nothing and gets NO_MATCH.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, "contact", CONTACT_FIND);
		uriMatcher.addURI(AUTHORITY, "contact/*", CONTACT_GET);
		uriMatcher.addURI(AUTHORITY, "contact/*/employee", EMPLOYEE_FIND);
		uriMatcher.addURI(AUTHORITY, "contact/*/employer", EMPLOYER_FIND);
		uriMatcher.addURI(AUTHORITY, "contact/*/address", ADDRESS_FIND);
		uriMatcher.addURI(AUTHORITY, "contact/*/address/*", ADDRESS_GET);
		uriMatcher.addURI(AUTHORITY, "contact/*/media", MEDIA_FIND);
		uriMatcher.addURI(AUTHORITY, "contact/*/media/*", MEDIA_GET);
		uriMatcher.addURI(AUTHORITY, "group", GROUP_FIND);
		uriMatcher.addURI(AUTHORITY, "group/*", GROUP_GET);
		uriMatcher.addURI(AUTHORITY, "contact/*/groupAssignment/#", GROUP_ASSIGNMENT_GET);
		uriMatcher.addURI(AUTHORITY, "contact/*/groupAssignment", GROUP_ASSIGNMENT_FIND);
		uriMatcher.addURI(AUTHORITY, "contact/*/coordinate", COORDINATES_FIND);
		uriMatcher.addURI(AUTHORITY, "contact/*/coordinate/#", COORDINATES_GET);
	}
	
	/**
	 * Created in onCreate, which the framework runs before any query, insert, update or delete, so
	 * every operation can rely on it being set.
	 */
	private DbHelper dbHelper;

    /**
     * Only the helper object is built here; the database itself is opened lazily by
     * getWritableDatabase on each call.
     */
    public boolean onCreate() {
    	this.dbHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * Reports MIME types only for the codes listed; any other match, including the coordinate and
     * group-assignment paths, is rejected with IllegalArgumentException.
     */
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case CONTACT_FIND:
            	 return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.torsatec.contact";
            case CONTACT_GET:
            	 return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.torsatec.contact";
            case ADDRESS_FIND:
            case EMPLOYEE_FIND:
            case MEDIA_FIND:
            case GROUP_FIND:
            	return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.torsatec.contact";
            case GROUP_GET:
            	return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.torsatec.contact";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Builds one SQLiteQueryBuilder per call. Each case adds a WHERE restriction taken from the
     * path, picks the table and runs the query, combining the caller's selection, arguments and
     * sort order with that restriction. Unknown URIs throw.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    	Cursor c;
    	List<String> pathSegments = uri.getPathSegments();
        switch (uriMatcher.match(uri)) {
            case CONTACT_FIND:
            	// A caller filtering on groupId needs the groupAssignment columns, so the contact
            	// table is joined with groupAssignment on contactId; otherwise the plain contact
            	// table is used.
            	if(selection!=null && selection.contains(Contact.GROUP_ID)) {
            		builder.setTables("contact INNER JOIN groupAssignment ON ("+
            				"contact._id = groupAssignment.contactId)");
            	}
            	else {
            		builder.setTables("contact");
            	}
        		c = builder.query(db, projection,selection,selectionArgs,null,null,
            			sortOrder);
        		break;
            case CONTACT_GET:
            	// The segment is tried first as a local _id; a segment made only of digits is
            	// therefore always looked up by _id and never by serverId.
            	boolean found = false;
            	try {
            		builder.appendWhere(Contact.ID + " = " + Long.parseLong(pathSegments.get(1)));
            		found = true;
            	} catch(Exception e) {
            		// not a Long
            	}
            	if (! found) {
            		// Non-numeric segments are compared with serverId through
            		// appendWhereEscapeString, which quotes the text as an SQL string literal
            		// before adding it to the WHERE clause.
            		builder.appendWhere(Contact.SERVER_ID + " = ");
            		builder.appendWhereEscapeString(pathSegments.get(1));
            	}
            	if(selection!=null && selection.contains(Contact.GROUP_ID)) {
            		builder.setTables("contact INNER JOIN groupAssignment ON ("+
            				"contact._id = groupAssignment.contactId)");
            	}
            	else {
            		builder.setTables("contact");
            	}
        		c = builder.query(db, projection,selection,selectionArgs,null,null,
            			sortOrder);
            	break;
            // Lists membership rows in which the path contact is the employer, meaning
            // fromContactId equals it. A non-numeric segment is resolved through serverId first.
            case EMPLOYEE_FIND:
            	try {
					builder.appendWhere(Employment.EMPLOYER_ID + " = " +
							Long.parseLong(pathSegments.get(1)));
				} catch(Exception e) {
					try(Cursor cur = db.query("contact",
							new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
							new String[]{pathSegments.get(1)}, null, null,null)
							) {
	            		if(cur.moveToNext()) {
	            			builder.appendWhere(
									Employment.EMPLOYER_ID + " = " +
										cur.getString(0));
	            		}
	            		else {
	            			// A server id with no matching contact ends the query with
	            			// SQLException instead of returning an empty cursor.
	            			throw new SQLException("no such contact");
	            		}
	            	}
				}
            	builder.setTables("membership");
        		c = builder.query(db, projection,selection,selectionArgs,null,null,
            			sortOrder);
        		break;
            // The mirror of EMPLOYEE_FIND: membership rows in which the path contact is the
            // employee, meaning toContactId equals it.
            case EMPLOYER_FIND:
            	try {
					builder.appendWhere(Employment.EMPLOYEE_ID + " = " +
							Long.parseLong(pathSegments.get(1)));
				} catch(Exception e) {
					try(Cursor cur = db.query("contact", new String[]{Contact.ID}, 
							Contact.SERVER_ID + " = ?",
							new String[]{pathSegments.get(1)}, null, null,null)
							) {
	            		if(cur.moveToNext()) {
	            			builder.appendWhere(Employment.EMPLOYEE_ID + " = " +
									cur.getString(0));
	            		}
	            		else {
	            			throw new SQLException("no such contact");
	            		}
	            	}
				}
            	builder.setTables("membership");
        		c = builder.query(db, projection,selection,selectionArgs,null,null,
            			sortOrder);
            	break;
            // Addresses point to their contact through the column named "contact", which holds the
            // local contact _id.
            case ADDRESS_FIND:
            	try {
					builder.appendWhere(Address.CONTACT_ID + " = " +
							Long.parseLong(pathSegments.get(1)));
				} catch(Exception e) {
					try(Cursor cur = db.query("contact", new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
							new String[]{pathSegments.get(1)}, null, null,null)
							) {
	            		if(cur.moveToNext()) {
	            			builder.appendWhere(Address.CONTACT_ID + " = " +
									cur.getString(0));
	            		}
	            		else {
	            			throw new SQLException("no such contact");
	            		}
	            	}
				}
            	builder.setTables("address");
        		c = builder.query(db, projection,selection,selectionArgs,null,null,
            			sortOrder);
        		break;
            case MEDIA_GET:
            	// The media id restriction ends in " AND " so that the contact restriction added
            	// in the next case completes the expression. For contact/3/media/5 the WHERE
            	// clause becomes "_mid=5 AND contacttId = 3". A non-numeric media segment throws
            	// NumberFormatException here.
            	builder.appendWhere(Media.ID + "=" + Long.parseLong(uri.getPathSegments().get(3)) + " AND ");
            	// fall through: the media entry is also restricted to the contact
            case MEDIA_FIND:
            	// The found flag is reused from the CONTACT_GET case. Java allows this because the
            	// variable is declared earlier in the same switch block, even though that case did
            	// not run.
            	found = false;
            	try {
            		builder.appendWhere(Media.CONTACT_ID + " = " + Long.parseLong(pathSegments.get(1)));
            		found = true;
            	} catch(Exception e) {
            		// not a Long
            	}
            	if (! found) {
            		// The lookup cursor is closed in finally whether or not the contact is found.
            		// The close call is wrapped so that a failure there does not replace the
            		// exception already being thrown.
            		Cursor cur = null;
            		try {
            			cur = db.query("contact", new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
			            		new String[]{pathSegments.get(1)}, null, null,null);
            			if(cur.moveToNext()) {
            				builder.appendWhere(Media.CONTACT_ID + " = " + cur.getInt(0));
            			} else {
            				throw new SQLException("no such product " + uri);	
            			}
            				
            		}  finally {
            			try {
            				cur.close();
            			} catch(Exception ignore) {
            				
            			}
            		}
            	}
        		builder.setTables("media");
        		c = builder.query(db, projection,selection,selectionArgs,null,null,
            			sortOrder);
        		break;
            // Returns groups filtered only by the caller's selection; no restriction comes from
            // the path.
            case GROUP_FIND:
        		builder.setTables("contactGroup");
        		c = builder.query(db, projection,selection,selectionArgs,null,null,
            			sortOrder);
        		break;
            // Groups use the same two-way lookup as contacts: numeric segments match _id, and any
            // other segment is matched against serverId as an escaped string literal.
            case GROUP_GET:
            	found = false;
            	try {
            		builder.appendWhere(Group.ID + " = " + Long.parseLong(pathSegments.get(1)));
            		found = true;
            	} catch(Exception e) {
            		// not a Long
            	}
            	if (! found) {
            		builder.appendWhere(Group.SERVER_ID + " = ");
            		builder.appendWhereEscapeString(pathSegments.get(1));
            	}
        		builder.setTables("contactGroup");
        		c = builder.query(db, projection,selection,selectionArgs,null,null,
            			sortOrder);
            	break;
            // Lists the group assignments of one contact, keyed by the contactId column of
            // groupAssignment.
            case GROUP_ASSIGNMENT_FIND:
            	found = false;
            	try {
            		builder.appendWhere(GroupAssignment.CONTACT_ID + " = " + Long.parseLong(pathSegments.get(1)));
            		found = true;
            	} catch(Exception e) {
            		// not a Long
            	}
            	if (! found) {
            		Cursor cur = null;
            		try {
            			cur = db.query("contact", new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
			            		new String[]{pathSegments.get(1)}, null, null,null);
            			if(cur.moveToNext()) {
            				builder.appendWhere(GroupAssignment.CONTACT_ID + " = " + cur.getString(0));
            			} else {
            				throw new SQLException("no such contact");	
            			}
            		}  finally {
            			try {
            				cur.close();
            			} catch(Exception ignore) {
            			}
            		}
            	}
        		builder.setTables("groupAssignment");
        		c = builder.query(db, projection,selection,selectionArgs,null,null,
            			sortOrder);
        		break;
            // Lists the coordinates stored for one contact. The server id lookup reports the full
            // URI in its error message.
            case COORDINATES_FIND:
            	found = false;
            	try {
            		builder.appendWhere(ContactCoordinates.CONTACT_ID + " = " + Long.parseLong(pathSegments.get(1)));
            		found = true;
            	} catch(Exception e) {
            		// not a Long
            	}
            	if (! found) {
            		Cursor cur = null;
            		try {
            			cur = db.query("contact", new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
			            		new String[]{pathSegments.get(1)}, null, null,null);
            			if(cur.moveToNext()) {
            				builder.appendWhere(ContactCoordinates.CONTACT_ID+ " = " + cur.getInt(0));
            			} else {
            				throw new SQLException("no such contact " + uri);	
            			}
            		}  finally {
            			try {
            				cur.close();
            			} catch(Exception ignore) {
            				
            			}
            		}
            	}
            	builder.setTables("contactCoordinates");
        		c = builder.query(db, projection,selection,selectionArgs,null,null,
            			sortOrder);
        		break;
            default:
            	throw new UnsupportedOperationException("query not supportd " + uri);
        }
        // Registers the cursor for change notifications on the request URI, so a notifyChange on
        // that URI from insert, update or delete lets observers re-query.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Resolves the owning contact from the path, completes the row with derived columns and
     * inserts it. The new row id is appended to the request URI, for example contact/3/address
     * becomes contact/3/address/12, and that URI is notified and returned.
     */
    public Uri insert(Uri uri, ContentValues initValues) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	List<String> pathSegments = uri.getPathSegments();
        long rowID;

        switch (uriMatcher.match(uri)) {
            case CONTACT_FIND:
            	rowID = db.insert("contact", null, initValues);
            	break;
            // Media rows get their contact id from the path and a generated file name under the
            // external pictures directory. The caller writes the file content later through
            // openFile.
            case MEDIA_FIND:
        		long contacttId;
        		try {
        			contacttId = Long.parseLong(uri.getPathSegments().get(1));
        		} catch(Exception e) {
        			Cursor cur = null;
        			try {
        				cur = db.query("contact",
        						new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
        						new String[]{uri.getPathSegments().get(1)}, null, null,null);
	        			if(cur.moveToNext()) {
	        				contacttId = cur.getLong(0);
	        			} else {
	        				throw new SQLException("Failed to insert row into " + uri + " - unknown contact");	
	        			}
        			} finally {
        				try {
        					cur.close();
        				} catch(Exception e1) {
        					
        				}
        			}
            	}
        		initValues.put(Media.CONTACT_ID, contacttId);
        		// The file extension is taken from the MIME type: "text/plain" gives ".txt", and
        		// any other type gives the text after its last slash, so "image/jpeg" gives
        		// ".jpeg". Without a MIME type the file has no extension.
        		String ext = "";
        		if(initValues.containsKey(Media.MIME_TYPE)) {
        			if ("text/plain".equals(initValues.getAsString(Media.MIME_TYPE))) {
        				ext = ".txt";
        			} else {
        				String[] ss = initValues.getAsString(Media.MIME_TYPE).split("\\/");
        				ext = "." + ss[ss.length-1];
        			}
        		}
        		// A random UUID makes the name unique within the directory, so two media inserts
        		// never share one file.
        		initValues.put(Media.MEDIA_FILE_NAME, 
        				new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        						, UUID.randomUUID().toString()+ext).getAbsolutePath());
        		// Media and coordinates return or throw inside their own case instead of breaking
        		// to the shared tail below, which performs the same check and notification.
        		rowID = db.insert("media",null,initValues);
        		if (rowID > 0) {
        			Uri mURI = ContentUris.withAppendedId(uri, rowID);
        			getContext().getContentResolver().notifyChange(mURI, null);
        			return mURI;
        		}
        		throw new SQLException("Failed to insert row into " + uri);
        	case GROUP_FIND:
        		rowID = db.insert("contactGroup",null,initValues);
        		break;
        	// Assignments store the group both by local id and by server id. The caller must
        	// supply at least one of groupId or groupSid; the missing one is looked up in
        	// contactGroup below.
        	case GROUP_ASSIGNMENT_FIND:
        		try {
        			contacttId = Long.parseLong(pathSegments.get(1));
        			initValues.put(GroupAssignment.CONTACT_ID, contacttId);
        		} catch(Exception cne) {
        			Cursor cur = null;
        			try {
        				cur = db.query("contact", new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
        						new String[]{pathSegments.get(1)}, null, null,null);
	        			if(cur.moveToNext()) {
	        				contacttId = cur.getLong(0);
	        				initValues.put(GroupAssignment.CONTACT_ID, contacttId);
	        			} else {
	        				throw new SQLException("no such contact");	
	        			}
        			} finally {
        				try {
        					cur.close();
        				} catch(Exception e) {
        					
        				}
        			}
            	}
        		// When only groupId was given, its serverId is copied into groupSid. For example,
        		// groupId 4 with serverId "g-a" adds groupSid "g-a".
        		if(!initValues.containsKey(GroupAssignment.GROUP_SERVER_ID)) {
        			Cursor cur = null;
        			try {
        				cur = db.query("contactGroup", new String[]{"serverId"}, "_id = ?",
        						new String[]{Long.toString(initValues.getAsLong(GroupAssignment.GROUP_ID))}, null, null,null);
	        			if(cur.moveToNext()) {
	        				initValues.put(GroupAssignment.GROUP_SERVER_ID, cur.getString(0));
	        			} else {
	        				throw new SQLException("no such group");	
	        			}
        			} finally {
        				try {
        					cur.close();
        				} catch(Exception e) {
        					
        				}
        			}
        		}
        		// When only groupSid was given, the matching local _id is stored as groupId. If
        		// both were given, neither lookup runs and the pair is stored as supplied.
        		if(!initValues.containsKey(GroupAssignment.GROUP_ID)) {
        			Cursor cur = null;
        			try {
        				cur = db.query("contactGroup", new String[]{"_id"}, "serverId = ?",
        						new String[]{initValues.getAsString(GroupAssignment.GROUP_SERVER_ID)}, null, null,null);
	        			if(cur.moveToNext()) {
	        				initValues.put(GroupAssignment.GROUP_ID, cur.getLong(0));
	        			} else {
	        				throw new SQLException("no such group " + initValues.getAsString(GroupAssignment.GROUP_SERVER_ID));	
	        			}
        			} finally {
        				try {
        					cur.close();
        				} catch(Exception e) {
        					
        				}
        			}
        		}
        		rowID = db.insert("groupAssignment",null,initValues);
        		break;
        	// Coordinates are linked to the local contact id through the contactId column. A
        	// missing contact fails before anything is inserted.
        	case COORDINATES_FIND:
        		try {
        			long contactId = Long.parseLong(pathSegments.get(1));
        			initValues.put(ContactCoordinates.CONTACT_ID, contactId);
        		} catch(Exception cne) {
        			Cursor cur = null;
        			try {
        				cur = db.query("contact", new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
        						new String[]{uri.getPathSegments().get(1)}, null, null,null);
	        			if(cur.moveToNext()) {
	        				long contactId = cur.getLong(0);
	        				initValues.put(ContactCoordinates.CONTACT_ID, contactId);
	        			} else {
	        				throw new SQLException("Failed to insert row into " + uri + " - unknown contact");	
	        			}
        			} finally {
        				try {
        					cur.close();
        				} catch(Exception e) {
        					
        				}
        			}
            	}
        		rowID = db.insert("contactCoordinates",null,initValues);
        		if (rowID > 0) {
        			Uri mURI = ContentUris.withAppendedId(uri, rowID);
        			getContext().getContentResolver().notifyChange(mURI, null);
        			return mURI;
        		}
        		throw new SQLException("Failed to insert row into " + uri);
            // Inserting under contact/X/employer records X as the employee, filling toContactId
            // and toContactSid from its contact row. The employer must come in the values as
            // fromContactId or fromContactSid.
            case EMPLOYER_FIND:
                Cursor cur = null;
            	try {
            		// a numeric segment is looked up by local id first, anything failing falls back to the server id
        			Long.parseLong(pathSegments.get(1));
        			// If the numeric lookup finds no row, the SQLException thrown here is caught
        			// by the outer catch, which retries the same segment as a server id. So "123"
        			// matches a contact whose _id is 123 first, and serverId "123" second.
        			try {
        				cur = db.query("contact", new String[]{Contact.ID, Contact.SERVER_ID}, Contact.ID + " = ?",
        						new String[]{pathSegments.get(1)}, null, null,null);
	        			if(cur.moveToNext()) {
	        				long toContactId = cur.getLong(0);
	        				initValues.put(Employment.EMPLOYEE_ID, toContactId);
	        				initValues.put(Employment.EMPLOYEE_SERVER_ID, cur.getString(1));
	        			} else {
	        				throw new SQLException("no such contact");	
	        			}
        			} finally {
        				try {
        					cur.close();
        				} catch(Exception e) {
        					
        				}
        			}
        		} catch(Exception cne) {
        			try {
        				cur = db.query("contact", new String[]{Contact.ID, Contact.SERVER_ID}, Contact.SERVER_ID + " = ?",
        						new String[]{pathSegments.get(1)}, null, null,null);
	        			if(cur.moveToNext()) {
	        				long toContactId = cur.getLong(0);
	        				initValues.put(Employment.EMPLOYEE_ID, toContactId);
	        				initValues.put(Employment.EMPLOYEE_SERVER_ID, cur.getString(1));
	        			} else {
	        				throw new SQLException("no such contact");	
	        			}
        			} finally {
        				try {
        					cur.close();
        				} catch(Exception e) {
        					
        				}
        			}
            	}
            	// The employer's server id is derived from fromContactId when absent. This lookup
            	// needs fromContactId to be present in the values.
            	if(!initValues.containsKey(Employment.EMPLOYER_SERVER_ID)) {
        			try {
        				cur = db.query("contact", new String[]{Contact.SERVER_ID}, Contact.ID + " = ?",
        						new String[]{
        						Long.toString(initValues.getAsLong(Employment.EMPLOYER_ID))
        								}, null, null,null);
	        			if(cur.moveToNext()) {
	        				initValues.put(Employment.EMPLOYER_SERVER_ID, cur.getString(0));
	        			} else {
	        				throw new SQLException("no such contact");	
	        			}
        			} finally {
        				try {
        					cur.close();
        				} catch(Exception e) {
        					
        				}
        			}
        		}
        		// The employer's local id is derived from fromContactSid when absent. If both ids
        		// are supplied they are stored as given, without any check that they belong
        		// together.
        		if(!initValues.containsKey(Employment.EMPLOYER_ID)) {
        			try {
        				cur = db.query("contact", new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
        						new String[]{initValues.getAsString(Employment.EMPLOYER_SERVER_ID)}, null, null,null);
	        			if(cur.moveToNext()) {
	        				initValues.put(Employment.EMPLOYER_ID, cur.getLong(0));
	        			} else {
	        				throw new SQLException("no such contact");	
	        			}
        			} finally {
        				try {
        					cur.close();
        				} catch(Exception e) {
        					
        				}
        			}
        		}
            	rowID = db.insert("membership",null,initValues);
           		break;
        	// Address rows take the contact's local id in the "contact" column, resolved from the
        	// path the same way as for queries.
        	case ADDRESS_FIND:
        		try {
					initValues.put(Address.CONTACT_ID, Long.parseLong(pathSegments.get(1)));
				} catch(Exception e) {
					try(Cursor cur1 = db.query("contact", new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
							new String[]{pathSegments.get(1)}, null, null,null)
							) {
	            		if(cur1.moveToNext()) {
	            			initValues.put(Address.CONTACT_ID, cur1.getLong(0));
	            		}
	            		else {
	            			throw new SQLException("no such contact");
	            		}
	            	}
				}
        		rowID = db.insert("address", null, initValues);
        		break;
            default:throw new SQLException("unknown URI to insert "+ uri);
        }

        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, so only positive ids
        // produce a result URI; anything else becomes SQLException.
        if (rowID > 0) {
            Uri mURI = ContentUris.withAppendedId(uri, rowID);
            getContext().getContentResolver().notifyChange(mURI, null);
            return mURI;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

	/**
	 * Updates one contact, one group, one address, or the media rows of a contact. It returns the
	 * number of rows changed and notifies the request URI even when that number is zero.
	 */
	public int update(Uri uri, ContentValues values,String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String> pathSegments = uri.getPathSegments();
		int count;
		String where;
		String[] args;
		boolean found;
		switch (uriMatcher.match(uri)) {
		case CONTACT_GET:
			found = true;
			try {
				// Parsing and re-formatting normalises the id, so "007" is bound as "7" and
				// matches _id 7. A non-numeric segment is bound unchanged against serverId.
				args = new String[]{Long.toString(Long.parseLong(pathSegments.get(1)))};
			} catch(Exception nfe) {
				found = false;
				args = new String[]{pathSegments.get(1)};
			}
			if(found) {
				where = Contact.ID + "= ?";
			} else {
				where = Contact.SERVER_ID + "= ?";
			}
			count = db.update("contact", values, where, args);
			break;
		case GROUP_GET:
			found = true;
			try {
				args = new String[]{Long.toString(Long.parseLong(pathSegments.get(1)))};
			} catch(Exception nfe) {
				found = false;
				args = new String[]{pathSegments.get(1)};
			}
			if(found) {
				where = Group.ID + "= ?";
			} else {
				where = Group.SERVER_ID + "= ?";
			}
			count = db.update("contactGroup", values, where, args);
			break;
		// Media updates first check any new file path, then reuse this provider's own query to
		// find the target rows. Each row is updated by its _mid, so the caller's selection only
		// narrows which media of the contact are changed.
		case MEDIA_FIND:
		case MEDIA_GET:
			if(values.containsKey(Media.MEDIA_FILE_NAME)) {
				String path = values.getAsString(Media.MEDIA_FILE_NAME);
				// A null path skips the check; any other path must resolve inside the media
				// directory, or the update is refused before any row is touched.
				if(path != null && !isInMediaDir(path)) {
					throw new SQLException("Invalid media file " + path);
				}
			}
			Cursor cur = null;
			String[] proj = new String[]{Media.CONTACT_ID, Media.ID};
			count = 0;
			try {
				cur = query(uri,proj,selection,selectionArgs,null);
				while(cur.moveToNext()) {
					count += db.update("media",values,Media.ID + " = ?",new String[]{cur.getString(1)});
				}
			} finally {
				try {
					cur.close();
				} catch(Exception e) {
					
				}
			}
			break;
		// The address is addressed by segment 3. The contact segment is not used, so the address
		// is matched by _id or serverId alone.
		case ADDRESS_GET:
			found = true;
			try {
				args = new String[]{Long.toString(Long.parseLong(pathSegments.get(3)))};
			} catch(Exception nfe) {
				found = false;
				args = new String[]{pathSegments.get(3)};
			}
			if(found) {
				where = Address.ID + "= ?";
			} else {
				where = Address.SERVER_ID + "= ?";
			}
			count = db.update("address", values, where, args);
			break;
		default:throw new SQLException("Update not supported " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Resolves both paths with getCanonicalPath, which removes ".." steps and follows symbolic
	 * links, before comparing them. The trailing separator keeps a sibling such as
	 * ".../Pictures2/a.jpg" from matching a base ".../Pictures". A missing external directory or
	 * an IOException counts as outside.
	 */
	private boolean isInMediaDir(String path) {
		File base = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if(base == null) {
			return false;
		}
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(basePath);
		} catch(IOException e) {
			return false;
		}
	}
	
    /**
     * Deletes rows addressed by the URI and returns how many were removed. Unlike insert, it
     * notifies the request URI itself rather than a per-row URI.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	List<String> pathSegments = uri.getPathSegments();
		int count;
		long contactId;
        switch (uriMatcher.match(uri)) {
        	case CONTACT_GET:
        		String where = Contact.ID + "= ?";
        		String[] args;
        		try {
        			args = new String[]{Long.toString(Long.parseLong(pathSegments.get(1)))};
        		} catch(Exception nfe) {
        			args = new String[]{pathSegments.get(1)};
        			where = Contact.SERVER_ID + "= ?";
        		}
        		count =  db.delete("contact", where, args);
        		break;
        	// Removes the membership rows in which the path contact is the employee. The raw
        	// segment is bound as the argument: a numeric segment is compared with toContactId,
        	// any other with toContactSid.
        	case EMPLOYER_FIND:
        		String[] a = new String[]{pathSegments.get(1)};
        		where = Employment.EMPLOYEE_SERVER_ID + " = ?";
        		try {
        			Long.parseLong(pathSegments.get(1));
        			where = Employment.EMPLOYEE_ID + " = ?";
        		} catch(Exception e) {
    				// not a long
    			}
        		count = db.delete("membership", where,a);
        		break;
        	// The address is chosen by segment 3 alone, as in update, using _id for numbers and
        	// serverId otherwise.
        	case ADDRESS_GET:
        		where = Address.ID + "= ?";
        		try {
        			args = new String[]{Long.toString(Long.parseLong(pathSegments.get(3)))};
        		} catch(Exception nfe) {
        			args = new String[]{pathSegments.get(3)};
        			where = Address.SERVER_ID + "= ?";
        		}
        		count =  db.delete("address", where, args);
        		break;
        	// Deletes every coordinate row of the contact, since the coordinate id is not part of
        	// this pattern.
        	case COORDINATES_FIND:
        		try {
        			contactId = Long.parseLong(pathSegments.get(1));
        		} catch(Exception cne) {
        			Cursor cur = null;
        			try {
        				cur = db.query("contact", new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
        						new String[]{pathSegments.get(1)}, null, null,null);
	        			if(cur.moveToNext()) {
	        				contactId = cur.getLong(0);
	        			} else {
	        				throw new SQLException("no such contact " + uri);	
	        			}
        			} finally {
        				try {
        					cur.close();
        				} catch(Exception e) {
        					
        				}
        			}
            	}
            	where = ContactCoordinates.CONTACT_ID + " = ?";
            	count = db.delete("contactCoordinates", where, new String[]{
            			Long.toString(contactId)});
            	break;
        	// Matching media rows are found through this provider's own query, so the contact and
        	// media id restrictions apply the same way as for reads. Each row is deleted by _mid,
        	// and its file from the _data column is removed if it exists. The result of the file
        	// deletion does not affect the count.
        	case MEDIA_FIND:
        	case MEDIA_GET:
        		String[] sp = new String[]{Media.CONTACT_ID ,Media.ID, Media.MEDIA_FILE_NAME};
        		count = 0;
        		try(Cursor cur = query(uri, sp, selection, selectionArgs, null)) {
        			while(cur.moveToNext()) {
        				count += db.delete("media", "_mid = ?", 
        						new String[]{cur.getString(1)});
        				File f = new File(cur.getString(2));
        				if(f.exists()) {
        					f.delete();
        				}
        			}	
        		}
        		break;
        	// The numeric last segment is taken as groupId, not as the assignment's own _gaid.
        	// Only the assignment linking this contact to that group is removed.
        	case GROUP_ASSIGNMENT_GET:
        		try {
        			contactId = Long.parseLong(pathSegments.get(1));
        		} catch(Exception cne) {
        			try(Cursor cur = db.query("contact", 
        					new String[]{Contact.ID}, Contact.SERVER_ID + " = ?",
            				new String[]{pathSegments.get(1)}, null, null,null)) {
        				if(cur.moveToNext()) {
	        				contactId = cur.getLong(0);
	        			} else {
	        				throw new SQLException("no such contact");	
	        			}
        			}
            	}
            	where = GroupAssignment.CONTACT_ID + " = ? AND "+GroupAssignment.GROUP_ID +" = ?";
        		count = db.delete("groupAssignment", where, new String[]{Long.toString(contactId), pathSegments.get(3)});
        		break;
        	
        	default:throw new SQLException("Delete not supported " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    
    /**
     * Column names of the contact table. CONTENT_URI is the collection URI that query and insert
     * accept for CONTACT_FIND.
     */
    public static final class Contact {
    	public static final String ID = BaseColumns._ID;
    	public static final String FULL_NAME = "name";
    	/**
    	 * Naming this column in a contact query's selection makes query join groupAssignment, so
    	 * that contacts can be filtered by group.
    	 */
    	public static final String GROUP_ID = "groupId";
    	public static final String PERSONAL_NUMBER = "personalNumber";
    	public static final String SERVER_ID = "serverId";
    	public static final String WARNING_TEXT = "warningText";
    	public static final String SEARCH1 = "search1";
    	public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "contact");
    }
    
    /**
     * Both directions of the membership table. employeeUri(c) lists rows where c is the employer
     * (fromContactId), and employerUri(c) lists and accepts rows where c is the employee
     * (toContactId).
     */
    public static class Employment {
    	public static final Uri employeeUri(Uri contactUri) {
    		return Uri.withAppendedPath(contactUri,"employee");
    	}
    	public static final String EMPLOYEE_ID = "toContactId";
    	public static final String EMPLOYEE_SERVER_ID = "toContactSid";
    	public static final Uri employerUri(Uri contactUri) {
    		return Uri.withAppendedPath(contactUri,"employer");
    	}
    	public static final String EMPLOYER_ID = "fromContactId";
    	public static final String EMPLOYER_SERVER_ID = "fromContactSid";
    }
    
    /**
     * Full membership column set. The id and contact columns share their names with the Employment
     * constants that query, insert and delete use.
     */
    protected static final class Membership {
    	protected static final String ID = "_msid";
    	protected static final String FROM_CONTACT_ID = "fromContactId";
    	protected static final String FROM_CONTACT_SERVER_ID = "fromContactSid";
    	protected static final String TO_CONTACT_ID = "toContactId";
    	protected static final String TO_CONTACT_SERVER_ID = "toContactSid";
    	protected static final String MEMBER_ROLE = "memberRole";
    }
    
    public static final class ContactCoordinates {
    	public static final Uri contentUri(Uri contactUri) {
    		return Uri.withAppendedPath(contactUri,"coordinate");
    	}
    	public static final String ID = BaseColumns._ID;
    	/**
    	 * Reuses the contactId column name of groupAssignment, so both tables link to a contact
    	 * under the same name.
    	 */
    	public static final String CONTACT_ID = GroupAssignment.CONTACT_ID;
    	public static final String LATITUDE = "lat";
    	public static final String LONGITUDE = "lng";
    }
    
    /**
     * groupAssignmentUri(c) addresses the assignments of contact c. Appending a numeric group id
     * to it gives the URI that delete accepts.
     */
    public static final class GroupAssignment {
    	public static final Uri groupAssignmentUri(Uri contactUri) {
    		return Uri.withAppendedPath(contactUri,"groupAssignment");
    	}
    	protected static final String ID = "_gaid";
    	protected static final String CONTACT_ID = "contactId";
    	public static final String GROUP_ID = "groupId";
    	public static final String GROUP_SERVER_ID = "groupSid";
    }
    
    public static final class Group {
    	/**
    	 * Both ID and SERVER_ID can stand in a group URI; numeric segments are read as ID.
    	 */
    	public static final String ID = BaseColumns._ID;
    	public static final String SERVER_ID = "serverId";
    	public static final String NAME = "name";
    	public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "group");
    }
    
    public static final class Address {
    	public static final Uri contentUri(Uri contactUri) {
    		return Uri.withAppendedPath(contactUri,"address");
    	}
    	public static final String ID = BaseColumns._ID;
    	/**
    	 * Holds the local contact _id, never the contact's serverId, since both query and insert
    	 * resolve server ids before use.
    	 */
    	public static final String CONTACT_ID = "contact";
    	public static final String SERVER_ID = "serverId";
    	public static final String TYPE = "type";
    	public static final String EMAIL = "email";
    	public static final String PHONE_NUMBER = "phoneNumber";
    	public static final String POSTAL_ADDRESS = "postalAddress";
    	public static final String COMMENT = "comment";
    }
    
    /**
     * Media column names. contentUri(c) gives the collection that insert, update, delete and query
     * accept for contact c.
     */
    public static final class Media {
    	public static final Uri contentUri(Uri contactUri) {
    		return Uri.withAppendedPath(contactUri,"media");
    	}
    	public static final String ID = "_mid";
    	public static final String CONTACT_ID = "contacttId";
    	public static final String MIME_TYPE = "mimeType";
    	/**
    	 * Named _data because openFileHelper reads the file path from this column; insert fills it
    	 * with the generated path, and update only accepts paths inside the media directory.
    	 */
    	public static final String MEDIA_FILE_NAME = "_data";
    	public static final String NAME = "name";
    	public static final String IS_DETAILS = "isDetails";
    	public static final String SERVER_ID = "serverId";
    }
    
    /**
     * openFileHelper queries the URI, reads the path from the _data column of the single matching
     * row and opens that file in the requested mode. A media item URI such as contact/3/media/5
     * therefore opens the file recorded for that row.
     */
    @Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		return openFileHelper(uri, mode);
	}

}
