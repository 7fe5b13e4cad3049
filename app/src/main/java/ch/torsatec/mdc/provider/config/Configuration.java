/*
 * A ContentProvider that serves the app's SQLite data under one authority: contract types and
 * their config entries, orders with their positions, media, coordinates and resource assignments,
 * businesses, order groups, resources, keywords and number specs. Nested classes hold each
 * entity's content URI and column names. The static UriMatcher turns an incoming URI into a code,
 * and query, insert, update and delete switch on that code to pick a table or view and to add
 * WHERE terms taken from the path segments. Most update and delete paths first run this class's
 * own query with the caller's selection, then change each returned row by its _id and notify that
 * row's URI. The CRUD methods rely on onCreate having created the database helper.
 */
package ch.torsatec.mdc.provider.config;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import ch.torsatec.mdc.provider.ProviderAuthorities;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.UUID;

import net.welvobex.model.interface1.cci.ReportType;

/**
 * Registered under AUTHORITY. The nested classes hold only constants and URI builders; all
 * database logic lives in the provider methods further down.
 */
public class Configuration extends ContentProvider {
	public static final String AUTHORITY = "ch.torsatec.content.config";
	
	/**
	 * Column names of the contracttype table plus its base URI. query resolves contractType/<x> by
	 * _id when x parses as a long, and by serverId otherwise.
	 */
	public static final class ContractType {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "contractType");
		
		public static final String ID = "_id";
		public static final String SERVER_ID = "serverId";
		public static final String NAME = "name";
		public static final String REPORT_TYPE = "reportType";
		public static final String CAN_CREATE_ORDER = "canCreateOrder";
		/**
		 * The column behind this constant is transferToStore, so select it through the constant
		 * rather than through a name guessed from the identifier.
		 */
		public static final String INVENTORY_BOOKINGS = "transferToStore";
		public static final String CAN_REOPEN_REPORT = "canReopenReport";
		public static final String COPY_ORDER_POSITIONS = "copyOrderPositions";
		public static final String INSERT_FROM_MEMO_LIST = "insertFromMemoList";
		public static final String CLIENT_GROUP_ID = "clientGroupId";
		public static final String CLIENT_GROUP_NAME = "clientGroupName";
		public static final String ORDER_GROUP_ID = "orderGroupId";
		public static final String ORDER_GROUP_NAME = "orderGroupName";
		public static final String POSITION_CREATION = "positionCreation";
		public static final String CALCULATION_RULE = "calculationRule";
		public static final String THIRDPARTY_GROUP_ID = "thirdpartyGroupId";
		public static final String THIRDPARTY_GROUP_NAME = "thirdpartyGroupName";
		public static final String THIRDPARTY_LABEL = "thirdpartyLabel";
		public static final String PRODUCT_CLASSIFICATION_ID = "productClassificationId";
		public static final String PRODUCT_CLASSIFICATION_AUTO_ID = "productClassificationAutoId";
		public static final String BACKDATING_DAYS = "backdatingDays";
		public static final String TIME_LAG = "timeLag";
		public static final String ADD_ONS = "addOns";
		public static final String POSITION_TEMPLATE_ID = "positionTemplateId";
		public static final String STICKY = "sticky";
		public static final String PRODUCTS_NEWER_THAN = "productsNewerThan";
		public static final String PARTNER_SPECIFIC_POSITION_SELECTION = "partnerSpecificPositionSelection";
		public static final String SHORTENED_POSITION_CREATION = "shortenedPositionCreation";
		public static final String CREATE_SCHEDULED_POSITIONS_WITH_QUANTITY = "createScheduledPositionsWithQuantity";
		public static final String EXTENDED_PRODUCT_CLASSIFICATION_ID = "extendedProductClassificationId";
		public static final String CONTRACT_TYPE_TYPE = "contractTypeType";
		public static final String ORDERING_PRIORITY = "orderingPriority";
		public static final String PARTNER_NAVIGATION_ENABLED = "partnerNavEnabled";
		public static final String ORDER_PRODUCT_CLASSIFICATION_ID = "orderProductClassificationId";
		public static final String CAN_CREATE_RELATED_PRODUCT = "canCreateRelatedProduct";
		public static final String RELATED_PRODUCT_CLASSIFICATION_ID = "relatedProductClassificationId";
		public static final String RELATED_PRODUCT_IS_CUSTOMER_SPECIFIC = "relatedProdCustSpec";
		public static final String NON_DELIMITED_PRODUCT_SELECTION = "nonDelimitedProductSelection";
	}
	
	/**
	 * Column names of the configContracttype table, whose rows belong to one contract type through
	 * the contractType column. It has no fixed URI: contentUri appends config to a contract type
	 * URI, so contractType/7 becomes contractType/7/config, which the matcher maps to the list of
	 * that type's entries.
	 */
	public static final class ConfigContractType  {
		public static final Uri contentUri(Uri contracttypeUri) {
			return Uri.withAppendedPath(contracttypeUri, "config");
		}
		
		public static final String ID = "_id";
		public static final String LABEL = "label";
		public static final String CONTRACTTYPE_ID = "contractType";
		public static final String DATA_TYPE = "datatype";
		public static final String VALUE_MAP = "valueMap";
		public static final String MAX_LEN = "maxLen";
		public static final String MIN_LEN = "minLen";
		public static final String INTEGER_VALUE = "integerValue";
		public static final String STRING_VALUE = "stringValue";
		public static final String NEED_LOAD = "needL";
		public static final String NEED_UNLOAD = "needU";
		public static final String NEED = "need";
		public static final String CONFIG_EDITOR = "configEditor";
		public static final String LAST_ENTERED_AS_DEFAULT = "lastEnteredAsDefault";
		public static final String UOM = "uom";
		public static final String DECIMAL_VALUE = "decimalValue";
		public static final String DATETIME_VALUE = "datetimeValue";
		public static final String INPUT_MASK = "inputMask";
		public static final String CONFIG_TYPE = "configType";
		public static final String BOOLEAN_VALUE = "booleanValue";
		public static final String PRIORITY = "priority";
	}
	
	/**
	 * Column names and base URI of the orders table. query may read these columns from
	 * orderGroupView, orderResourceView or orderGroupAndResourceView instead when the selection or
	 * projection names group or resource ids.
	 */
	public static final class Order {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "order");

		public static final String ID = "_id";
		public static final String SERVER_ID = "serverId";
		public static final String LOCAL_ID = "localId";
		public static final String NAME = "name";
		public static final String TYPE_ID = "typeId";
		public static final String SEARCH_KEY = "searchKey";
		public static final String PARTNER_ID = "partnerId";
		public static final String PARTNER_NAME = "partnerName";
		public static final String ORDER_DATE = "orderDate";
		public static final String RELATED_PRODUCT_ID = "relatedProductId";
		public static final String RELATED_PRODUCT_NAME = "relatedProductName";
		
		public static final String LOCAL_NOTE = "notesText";
		
		public static final String CUSTOMER_REFERENCE = "customerReference";
		
		public static final String TRANSPORTATION_GROUP = "transportationGroup";
		public static final String GROUP_SERVER_ID = "groupServerId";
		public static final String RESOURCE_SERVER_ID = "resourceServerId";
		public static final String PLANNED_DURATION_HRS = "plannedDurationHrs";
		
		
		/* Internal field holding the hash code of the partnerId, set on insert */
		protected static final String PARTNER__ID = "_partnerId";

		
		/**
		 * Tells whether a server id was generated on the device. insert gives an order that has
		 * neither server nor local id the value mdc: followed by a random UUID, so such ids start
		 * with mdc:. A null id yields false, and a value such as 4711 yields false as well.
		 */
		public static boolean isLocalId(String serverId) {
			if(serverId==null)
				return false;
			return serverId.startsWith("mdc:");
		}
	}
	
	/**
	 * Column names of the orderPositions table. Rows are addressed either as
	 * order/<orderId>/position/<id>, built by contentUri, or as orderpos/<serverId>, which query
	 * resolves by serverId. The matcher registers orderpos only with that trailing segment.
	 */
	public static final class OrderPosition {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "orderpos");
		
		public static final Uri contentUri(Uri orderUri) {
			return Uri.withAppendedPath(orderUri, "position");
		}
		
		public static final String ID = "_id";
		public static final String ORDER_ID = "orderId";
		public static final String SERVER_ID = "serverId";
		public static final String PRODUCT_ID = "productId";
		public static final String NAME = "name";
		public static final String QUANTITY = "quantity";
		public static final String MIN_QUANTITY = "minQuantity";
		public static final String MAX_QUANTITY = "maxQuantity";

	}
	
	/**
	 * Column names shared by the media and businessMedia tables. Order media live under
	 * order/<orderId>/media, built by contentUri, and business media live under bmedia. insert
	 * stores a generated file path in the _data column, which openFile reads.
	 */
	public static final class Media {
		public static final Uri BUSINESS_MEDIA_URI = ProviderAuthorities.contentUri(AUTHORITY, "bmedia");
		public static final Uri contentUri(Uri orderUri) {
			return Uri.withAppendedPath(orderUri, "media");
		}
		
		public static final String ID = "_id";
		public static final String ORDER_ID = "orderId";
		public static final String NAME = "name";
		public static final String SERVER_ID = "serverId";
		public static final String IS_DETAILS = "isDetails";
		public static final String MIME_TYPE = "mimeType";
		/**
		 * Named _data because openFileHelper opens the file whose path this column holds for the
		 * row the URI selects.
		 */
		public static final String MEDIA_FILE_NAME = "_data";
		
	}
	
	/**
	 * Column names of the business table. business/<x> resolves x by _id when it parses as a long,
	 * and by serverId otherwise.
	 */
	public static final class Business {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "business");
		
		public static final String NAME = "name";
		public static final String ADDRESS = "address";
		public static final String VAT_NUMBER = "vatNumber";
		public static final String ORDER_POSITIONS_LOCKED = "orderPositionsLocked";
		/**
		 * Filled only by insert, with a path under the private businessImages directory named
		 * after the server id; callers do not set it.
		 */
		protected static final String LOGO_FILE_NAME = "_data";
		public static final String ID = "_id";
		public static final String SERVER_ID = "serverId";
		public static final String CLIENT_EMPLOYEES_GROUP_ID = "clientEmployeesGroupId";
		public static final String LOCATION_TRACE_ENABLED = "locationTraceEneabled";
		public static final String DYNAMIC_FEATURES = "dynamicFeatures";
		public static final String SETTINGS_PROTECTION = "settingsProtection";
	}
	
	/**
	 * Columns of orderPartners, read only through a DISTINCT query. insert, update and delete all
	 * reject this URI with IllegalArgumentException.
	 */
	public static final class Partner {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "orderPartner");
		
		public static final String ID = "_id";
		public static final String PARTNER_NAME = "partnerName";
		public static final String PARTNER_ID = "partnerId";
		public static final String GROUP_ID = "groupServerId";
		public static final String ORDER_KEYS = "orderKeys";
		public static final String ORDER_NAMES = "orderNames";
	}
	
	/**
	 * Column names of the resources table. resource/<x> resolves by _id or serverId in the same
	 * way as orders, and getResourceName reads NAME by SERVER_ID.
	 */
	public static final class Resource {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "resource");
		
		public static final String ID = "_id";
		public static final String SERVER_ID = "serverId";
		public static final String NAME = "name";
		public static final String SORT_KEY = "sortKey";
	}
	
	/**
	 * Columns of resourceAssignments, which link an order to a resource server id. Rows are
	 * reachable under order/<orderId>/resource, where insert fills orderId from the path, or
	 * directly under directUri. query and delete accept both forms.
	 */
	public static final class ResourceAssignment {
		public static final Uri directUri = ProviderAuthorities.contentUri(AUTHORITY, "orderResource");
		public static final Uri contentUri(Uri orderUri) {
			return Uri.withAppendedPath(orderUri, "resource");
		}
		
		public static final String ID = "_id";
		public static final String ORDER_ID = "orderId";
		public static final String RESOURCE_SERVER_ID = "resourceServerId";
	}
	
	/**
	 * Column names of the keywords table. keywords/<n> needs a numeric _id, because query parses
	 * it with Long.parseLong and throws NumberFormatException for anything else.
	 */
	public static final class Keywords {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "keywords");
		
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String KEYWORDLIST = "keywordlist";
	}
	
	/**
	 * Column names of the numberSpec table. Only the bare URI is registered, and delete passes the
	 * caller's selection straight to the table without reading rows first.
	 */
	public static final class NumberSpec {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "numberSpec");
		
		public static final String ID = "_id";
		public static final String SCOPE = "scope";
		public static final String HELP_TEXT = "helpText";
		public static final String FORMAT = "format";
		public static final String PREFIX_TYPE = "prefixType";
		public static final String PREFIX = "prefix";
		public static final String SEARCHABLE = "searchable";
	}
	
	/**
	 * Rows of orderCoordinates, addressed under an order through contentUri
	 * (order/<orderId>/coordinate) or globally through directUri. The # patterns in the matcher
	 * admit only numeric row ids.
	 */
	public static final class OrderCoordinates {
		public static final Uri directUri = ProviderAuthorities.contentUri(AUTHORITY, "orderCoordinate");
		
		public static final Uri contentUri(Uri context) {
			return Uri.withAppendedPath(context, "coordinate");
		}
		
		public static final String ID = "_id";
		public static final String ORDER_ID = "orderId";
		public static final String LATITUDE = "lat";
		public static final String LONGITUDE = "lng";
	}
	
	/**
	 * The businessCoordinates table sits behind a single URI. insert and delete act on it
	 * directly, with delete using the caller's selection.
	 */
	public static final class BusinessCoordinates {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "businessCoordinate");
		
		public static final String ID = "_id";
		public static final String LATITUDE = "lat";
		public static final String LONGITUDE = "lng";
	}
	
	/**
	 * Column names of the groupAssignments table; orderGroupAssignment/<n> with a numeric n
	 * selects one row by _id. GROUP_ID is also one of the names that make query read orders from a
	 * group view.
	 */
	public static final class OrderGroupAssignment {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "orderGroupAssignment");
		
		public static final String ID = "_id";
		public static final String GROUP_SERVER_ID = "groupServerId";
		public static final String ORDER_ID = "orderId";
		public static final String SEQUENCE_NUMBER = "sequenceNumber";
		public static final String ORDER_SERVER_ID = "orderServerId";
		public static final String BREAK_FROM = "breakFrom";
		public static final String BREAK_UNTIL = "breakUntil";
		public static final String GROUP_ID = "groupId";
	}
	
	/**
	 * Column names of the orderGroups table. orderGroup/<x> resolves by _id when x is numeric, and
	 * by serverId otherwise.
	 */
	public static final class OrderGroup {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "orderGroup");
		
		public static final String ID = "_id";
		public static final String SERVER_ID = "serverId";
		public static final String NAME = "name";
		public static final String RESOURCE_ID = "resourceId";
		public static final String PLANNED_EXECUTION_AT = "plannedExecutionAt";
		public static final String DESCRIPTION = "description";
		public static final String TYPE = "type";
		public static final String CHECKSUM = "checksum";
		public static final String HIDDEN = "hidden";
	}
	
	
	/**
	 * Maps each URI path under AUTHORITY to one of the codes below. A FIND code stands for a list
	 * path, a GET code for one row under it, and DIRECT codes for the same rows addressed without
	 * their parent order or contract type. getType treats codes 0 to 18 as supported.
	 */
	private static final UriMatcher uriMatcher;
	private static final int CONTRACTTYPE_GET = 0;
	private static final int CONTRACTTYPE_FIND = 1;
	private static final int ORDER_GET = 2;
	private static final int ORDER_FIND = 3;
	private static final int PARTNER_FIND = 4;
	private static final int BUSINESS_GET = 5;
	private static final int BUSINESS_FIND = 6;
	private static final int ORDERPOS_GET = 7;
	private static final int ORDERPOS_FIND = 8;
	private static final int ORDERPOS_GET_DIRECT = 9;
	private static final int MEDIA_GET = 10;
	private static final int MEDIA_FIND = 11;
	private static final int CONTRACTTYPE_CONFIG_FIND = 12;
	private static final int CONTRACTTYPE_CONFIG_GET = 13;
	private static final int CONTRACTTYPE_CONFIG_GETDIRECT = 14;
	private static final int ORDERGROUP_GET = 15;
	private static final int ORDERGROUP_FIND = 16;
	private static final int GROUP_ASSIGNMENT_GET = 17;
	private static final int GROUP_ASSIGNMENT_FIND = 18;
	private static final int BUSINESS_MEDIA_GET = 19;
	private static final int BUSINESS_MEDIA_FIND = 20;
	private static final int RESOURCE_GET = 21;
	private static final int RESOURCE_FIND = 22;
	private static final int KEYWORDS_GET = 23;
	private static final int KEYWORDS_FIND = 24;
	private static final int ORDERCOORDINATE_GET = 25;
	private static final int ORDERCOORDINATE_FIND = 26;
	private static final int ORDERCOORDINATE_DIRECT_FIND = 27;
	private static final int ORDERCOORDINATE_DIRECT_GET = 28;
	private static final int BUSINESSCOORDINATE = 30;
	private static final int ORDERRESOURCE_GET = 31;
	private static final int ORDERRESOURCE_FIND = 32;
	private static final int ORDERRESOURCE_DIRECT_FIND = 33;
	private static final int ORDERRESOURCE_DIRECT_GET = 34;
	private static final int NUMBERSPEC_FIND = 35;
	
	/**
	 * Created in onCreate. Every query, insert, update and delete asks it for the writable
	 * database, even when only reading.
	 */
	private DbHelper dbHelper;

	static {
		// NO_MATCH makes match return -1 for any path that is not registered, which sends each
		// CRUD method to its exception branch. A * segment matches any text and a # segment
		// matches only digits, so the # routes can splice the segment into SQL as a number.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "contractType", CONTRACTTYPE_FIND);
		uriMatcher.addURI(AUTHORITY, "contractType/*", CONTRACTTYPE_GET);
		uriMatcher.addURI(AUTHORITY, "contractType/*/config", CONTRACTTYPE_CONFIG_FIND);
		uriMatcher.addURI(AUTHORITY, "contractType/*/config/*", CONTRACTTYPE_CONFIG_GET);
		uriMatcher.addURI(AUTHORITY, "contractTypeConfig/*", CONTRACTTYPE_CONFIG_GETDIRECT);
		uriMatcher.addURI(AUTHORITY, "order", ORDER_FIND);
		uriMatcher.addURI(AUTHORITY, "orderPartner", PARTNER_FIND);
		uriMatcher.addURI(AUTHORITY, "order/*", ORDER_GET);
		uriMatcher.addURI(AUTHORITY, "business", BUSINESS_FIND);
		uriMatcher.addURI(AUTHORITY, "business/*", BUSINESS_GET);
		uriMatcher.addURI(AUTHORITY, "order/*/position", ORDERPOS_FIND);
		uriMatcher.addURI(AUTHORITY, "order/*/position/*", ORDERPOS_GET);
		uriMatcher.addURI(AUTHORITY, "orderpos/*", ORDERPOS_GET_DIRECT);
		uriMatcher.addURI(AUTHORITY, "order/*/media", MEDIA_FIND);
		uriMatcher.addURI(AUTHORITY, "order/*/media/#", MEDIA_GET);
		uriMatcher.addURI(AUTHORITY,  "orderGroup/*", ORDERGROUP_GET);
		uriMatcher.addURI(AUTHORITY,  "orderGroup", ORDERGROUP_FIND);
		uriMatcher.addURI(AUTHORITY,  "orderGroupAssignment/#", GROUP_ASSIGNMENT_GET);
		uriMatcher.addURI(AUTHORITY,  "orderGroupAssignment", GROUP_ASSIGNMENT_FIND);
		uriMatcher.addURI(AUTHORITY,  "bmedia", BUSINESS_MEDIA_FIND);
		uriMatcher.addURI(AUTHORITY,  "bmedia/#", BUSINESS_MEDIA_GET);
		uriMatcher.addURI(AUTHORITY,  "resource", RESOURCE_FIND);
		uriMatcher.addURI(AUTHORITY,  "resource/*", RESOURCE_GET);
		uriMatcher.addURI(AUTHORITY, "keywords", KEYWORDS_FIND);
		uriMatcher.addURI(AUTHORITY, "keywords/*", KEYWORDS_GET);
		uriMatcher.addURI(AUTHORITY, "order/*/coordinate", ORDERCOORDINATE_FIND);
		uriMatcher.addURI(AUTHORITY, "order/*/coordinate/#", ORDERCOORDINATE_GET);
		uriMatcher.addURI(AUTHORITY, "orderCoordinate", ORDERCOORDINATE_DIRECT_FIND);
		uriMatcher.addURI(AUTHORITY, "orderCoordinate/#", ORDERCOORDINATE_DIRECT_GET);
		uriMatcher.addURI(AUTHORITY, "businessCoordinate", BUSINESSCOORDINATE);
		uriMatcher.addURI(AUTHORITY, "order/*/resource", ORDERRESOURCE_FIND);
		uriMatcher.addURI(AUTHORITY, "order/*/resource/#", ORDERRESOURCE_GET);
		uriMatcher.addURI(AUTHORITY, "orderResource", ORDERRESOURCE_DIRECT_FIND);
		uriMatcher.addURI(AUTHORITY, "orderResource/#", ORDERRESOURCE_DIRECT_GET);
		uriMatcher.addURI(AUTHORITY, "numberSpec", NUMBERSPEC_FIND);
	} 

	
	@Override
	public boolean onCreate() {
		// Returning true reports a successful start; each CRUD method then obtains the database
		// from this helper.
		this.dbHelper = new DbHelper(getContext());
		return true;
	}

	/**
	 * Returns one directory MIME type for codes 0 to 18, single-row codes included: contractType/5
	 * (code 0) and orderGroupAssignment (code 18) both get it. Codes from 19 upward, such as
	 * bmedia or resource, and unmatched paths (-1) throw IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {
		int match = uriMatcher.match(uri);
		if(match >= 0 && match <= 18)
			return "vnd.android.cursor.dir/vnd.torsatec.config";
		 throw new IllegalArgumentException("Unsupported URI: " + uri);
	}

	/**
	 * Builds one SQLiteQueryBuilder per call. Single-row codes append a WHERE term from the path,
	 * and most then fall through into their list case, which picks the table and runs the query
	 * with the caller's projection, selection and sort. The builder wraps its appended terms and
	 * the caller's selection in parentheses joined by AND. The returned cursor is registered for
	 * change notifications on the requested URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor;
		
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    
	    // The segments exclude the authority, so index 0 is the first path word, such as order,
	    // and index 1 is the id that follows it.
	    List<String> pathSegments = uri.getPathSegments();
	    switch (uriMatcher.match(uri)) {
	    // For order/<x>, a segment that parses as a long selects by _id and anything else selects
	    // by serverId, quoted through appendWhereEscapeString. So order/42 gives _id=42, while
	    // order/mdc:ab gives serverId= 'mdc:ab'. No break follows, so execution continues into
	    // ORDER_FIND with this term in place.
	    case ORDER_GET:
	    	try {
	    		qb.appendWhere(Order.ID+"="+Long.parseLong(pathSegments.get(1)));
	    	} catch(Exception e) {
	    		qb.appendWhere(Order.SERVER_ID+"= ");
	    		qb.appendWhereEscapeString(pathSegments.get(1));
	    	}
	    case ORDER_FIND:
	    	// The table is chosen by plain substring tests on the lowercased selection and
	    	// projection names. For example, selection groupServerId = ? with projection
	    	// resourceServerId passes both tests and reads orderGroupAndResourceView, while a null
	    	// selection and null projection read orders. Any text containing groupid, such as a
	    	// column orderGroupId, also counts as a group reference.
	    	StringBuilder sb = new StringBuilder();
		    if (selection!=null)
		    	sb.append(selection.toLowerCase());
		    if(projection!=null)
		    	for(String s : projection) {
		    		sb.append(' ');
		    		sb.append(s.toLowerCase());
		    }
		    
		    boolean contains = sb.toString().contains(Order.GROUP_SERVER_ID.toLowerCase());
		    contains = contains || sb.toString().contains(OrderGroupAssignment.GROUP_ID.toLowerCase());
		    boolean hasResource = sb.toString().contains(Order.RESOURCE_SERVER_ID.toLowerCase());
		    if(hasResource && contains)
		    	qb.setTables("orderGroupAndResourceView");
		    else if(contains)
		    	qb.setTables("orderGroupView");
		    else if(hasResource)
		    	qb.setTables("orderResourceView");
		    else
		    	qb.setTables("orders");
		    
		    // with a projection, orders are grouped by server id unless the group server id is requested
		    String groupBy = null;
		    // Example: projection {_id, name} adds GROUP BY serverId, so rows sharing a server id
		    // collapse into one; projection {_id, groupServerId} leaves groupBy null, and a null
		    // projection never groups.
		    if(projection != null) {
		    	groupBy = Order.SERVER_ID;
			    for(String s : projection) {
			    	if(s.equals(Order.GROUP_SERVER_ID)) {
			    		groupBy = null;
			    		break;
			    	}
			    }
		    }
		    // having stays null; groupBy is the only aggregation this query uses.
		    cursor = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
		    break;
	    // Applies the same _id-or-serverId rule as for orders, then falls through so that
	    // CONTRACTTYPE_FIND reads contracttype with this term applied.
	    case CONTRACTTYPE_GET:
	    	try {
	    		qb.appendWhere(ContractType.ID+"="+Long.parseLong(pathSegments.get(1)));
	    	} catch(Exception e) {
	    		qb.appendWhere(ContractType.SERVER_ID+"= ");
	    		qb.appendWhereEscapeString(pathSegments.get(1));
	    	}
	    case CONTRACTTYPE_FIND:
	    	qb.setTables("contracttype");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    case PARTNER_FIND:
	    	// Reads orderPartners with distinct set, so identical result rows appear only once.
	    	// The path carries no filter, and this case never uses the builder.
	    	cursor = db.query(true, "orderPartners", projection, selection, selectionArgs, null, null, sortOrder, null);
	    	break;
	    // Applies the same _id-or-serverId rule, then falls through to read the business table.
	    case BUSINESS_GET:
	    	try {
	    		qb.appendWhere(Business.ID+"="+Long.parseLong(pathSegments.get(1)));
	    	} catch(Exception e) {
	    		qb.appendWhere(Business.SERVER_ID+"= ");
	    		qb.appendWhereEscapeString(pathSegments.get(1));
	    	}
	    case BUSINESS_FIND:
	    	qb.setTables("business");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // For order/<o>/position/<p>, segment 3 chooses _id or serverId and leaves a trailing AND,
	    // which the fall-through completes with the order filter. order/12/position/5 thus gives
	    // _id=5 AND orderId='12'. The order id is always quoted as text, whatever form it has.
	    case ORDERPOS_GET:
	    	try {
	    		qb.appendWhere(OrderPosition.ID+"="+Long.parseLong(pathSegments.get(3))+" AND ");
	    	} catch(Exception e) {
	    		qb.appendWhere(OrderPosition.SERVER_ID+"= ");
	    		qb.appendWhereEscapeString(pathSegments.get(3));
	    		qb.appendWhere(" AND ");
	    	}
	    case ORDERPOS_FIND:
	    	qb.appendWhere(OrderPosition.ORDER_ID+"=");
	    	qb.appendWhereEscapeString(pathSegments.get(1));
	    	qb.setTables("orderPositions");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // orderpos/<serverId> matches positions by serverId alone, without any order filter.
	    case ORDERPOS_GET_DIRECT:
	    	qb.appendWhere(OrderPosition.SERVER_ID+" = ");
	    	qb.appendWhereEscapeString(uri.getPathSegments().get(1));
	    	qb.setTables("orderPositions");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // Segment 3 comes from a # pattern, so it consists of digits and is spliced in unquoted.
	    // The trailing AND is completed by the order filter in MEDIA_FIND.
	    case MEDIA_GET:
	    	qb.appendWhere(Media.ID+"="+uri.getPathSegments().get(3)+" AND ");
	    case MEDIA_FIND:
	    	qb.appendWhere(Media.ORDER_ID+"=");
	    	qb.appendWhereEscapeString(uri.getPathSegments().get(1));
	    	qb.setTables("media");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // Handles contractType/<t>/config/<k>. When t is not a long, the contract type's local _id
	    // is first looked up by serverId, and a missing row throws SQLException. Then k selects by
	    // _id when numeric, otherwise by configType. Example: contractType/abc/config/weight, with
	    // serverId abc stored at _id 7, gives contractType = 7 AND configType = 'weight'.
	    case CONTRACTTYPE_CONFIG_GET:
	    	try {
	    		qb.appendWhere(ConfigContractType.CONTRACTTYPE_ID+" = "+Long.parseLong(pathSegments.get(1))+" AND ");
	    	} catch(Exception e) {
		    	//query for the local contracttype id 
		    	Cursor c = null;
		    	try {
		    		c = db.query("contracttype", new String[]{ContractType.ID}, ContractType.SERVER_ID +" = ?", new String[]{pathSegments.get(1)}, null, null, null);
		    		if(!c.moveToNext())
		    			throw new SQLException("no such contracttype " + uri);
		    		qb.appendWhere(ConfigContractType.CONTRACTTYPE_ID+" = "+c.getInt(0)+" AND ");
		    	}
		    	finally {
		    		// The empty catch also covers c still being null when the lookup query itself
		    		// threw, so that exception propagates unchanged.
		    		try{c.close();}catch(Exception ee){}
		    	}
	    	}
	    	try {
	    		qb.appendWhere(ConfigContractType.ID+" = "+Long.parseLong(pathSegments.get(3)));
	    	} catch(Exception e) {
	    		qb.appendWhere(ConfigContractType.CONFIG_TYPE+" = ");
	    		qb.appendWhereEscapeString(pathSegments.get(3));
	    	}
	    	qb.setTables("configContracttype");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // Uses the same contract type resolution as the single-entry case but adds no row key, so
	    // it lists every config entry of that type.
	    case CONTRACTTYPE_CONFIG_FIND:
	    	try {
	    		qb.appendWhere(ConfigContractType.CONTRACTTYPE_ID+" = "+Long.parseLong(pathSegments.get(1)));
	    	} catch(Exception e) {
		    	//query for the local contracttype id 
		    	Cursor c = null;
		    	try {
		    		c = db.query("contracttype", new String[]{ContractType.ID}, ContractType.SERVER_ID +" = ?", new String[]{pathSegments.get(1)}, null, null, null);
		    		if(!c.moveToNext())
		    			throw new SQLException("no such contracttype " + uri);
		    		qb.appendWhere(ConfigContractType.CONTRACTTYPE_ID+" = "+c.getInt(0));
		    	}
		    	finally {
		    		try{c.close();}catch(Exception ee){}
		    	}
	    	}
	    	qb.setTables("configContracttype");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // contractTypeConfig/<id> selects one entry by its own _id, quoted as text, without naming
	    // its contract type.
	    case CONTRACTTYPE_CONFIG_GETDIRECT:
	    	qb.appendWhere(ConfigContractType.ID+" = ");
	    	qb.appendWhereEscapeString(uri.getPathSegments().get(1));
	    	qb.setTables("configContracttype");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    case ORDERGROUP_FIND:
	    	qb.setTables("orderGroups");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // Unlike most single-row cases, this one sets its table itself instead of falling through,
	    // but it applies the same _id-or-serverId rule.
	    case ORDERGROUP_GET:
	    	try {
	    		qb.appendWhere(OrderGroup.ID+"="+Long.parseLong(pathSegments.get(1)));
	    	} catch(Exception e) {
	    		qb.appendWhere(OrderGroup.SERVER_ID+"= ");
	    		qb.appendWhereEscapeString(pathSegments.get(1));
	    	}
	    	qb.setTables("orderGroups");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    case GROUP_ASSIGNMENT_FIND:
	    	qb.setTables("groupAssignments");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // Segment 1 has passed the # pattern, so concatenating it yields a numeric comparison.
	    case GROUP_ASSIGNMENT_GET:
	    	qb.appendWhere(OrderGroupAssignment.ID+"="+uri.getPathSegments().get(1));
	    	qb.setTables("groupAssignments");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    case BUSINESS_MEDIA_GET:
	    	// bmedia/<n> is restricted to digits by its pattern and compared against _id in
	    	// businessMedia.
	    	qb.appendWhere(Media.ID+"="+uri.getPathSegments().get(1));
	    	qb.setTables("businessMedia");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    case BUSINESS_MEDIA_FIND:
	    	qb.setTables("businessMedia");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // Applies the same _id-or-serverId rule, then falls through to read resources.
	    case RESOURCE_GET:
	    	try {
	    		qb.appendWhere(Resource.ID+"="+Long.parseLong(pathSegments.get(1)));
	    	} catch(Exception e) {
	    		qb.appendWhere(Resource.SERVER_ID+"= ");
	    		qb.appendWhereEscapeString(pathSegments.get(1));
	    	}
	    case RESOURCE_FIND:
	    	qb.setTables("resources");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // The segment must parse as a long; a non-numeric keywords/<x> throws
	    // NumberFormatException rather than falling back to a name.
	    case KEYWORDS_GET:
	    	qb.appendWhere(Keywords.ID+"="+Long.parseLong(pathSegments.get(1)));
	    case KEYWORDS_FIND:
	    	qb.setTables("keywords");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // Takes the numeric row id from the # pattern, then the fall-through adds the quoted order
	    // id from segment 1.
	    case ORDERCOORDINATE_GET:
	    	qb.appendWhere(OrderCoordinates.ID+"="+uri.getPathSegments().get(3)+" AND ");
	    case ORDERCOORDINATE_FIND:
	    	qb.appendWhere(OrderCoordinates.ORDER_ID+"=");
	    	qb.appendWhereEscapeString(uri.getPathSegments().get(1));
	    	qb.setTables("orderCoordinates");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // orderCoordinate/<n> filters by _id only, and the fall-through sets the table.
	    case ORDERCOORDINATE_DIRECT_GET:
	    	qb.appendWhere(OrderCoordinates.ID+"="+uri.getPathSegments().get(1));
	    case ORDERCOORDINATE_DIRECT_FIND:
	    	qb.setTables("orderCoordinates");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    case BUSINESSCOORDINATE:
	    	qb.setTables("businessCoordinates");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // Combines the numeric assignment id with a trailing AND, which the fall-through completes
	    // with the quoted order id.
	    case ORDERRESOURCE_GET:
	    	qb.appendWhere(ResourceAssignment.ID+"="+uri.getPathSegments().get(3)+" AND ");
	    case ORDERRESOURCE_FIND:
	    	qb.appendWhere(ResourceAssignment.ORDER_ID+"=");
	    	qb.appendWhereEscapeString(uri.getPathSegments().get(1));
	    	qb.setTables("resourceAssignments");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    // orderResource/<n> filters by _id alone, across all orders.
	    case ORDERRESOURCE_DIRECT_GET:
	    	qb.appendWhere(ResourceAssignment.ID+"="+uri.getPathSegments().get(1));
	    case ORDERRESOURCE_DIRECT_FIND:
	    	qb.setTables("resourceAssignments");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    case NUMBERSPEC_FIND:
	    	qb.setTables("numberSpec");
	    	cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    	break;
	    default:
	        throw new IllegalArgumentException("Unsupported URI: " + uri);
	    }
	    
	    // Reached only by cases that assigned a cursor, because the default branch has already
	    // thrown.
	    cursor.setNotificationUri(getContext().getContentResolver(), uri);
	    return cursor;
	}

	/**
	 * Inserts into the table chosen by the URI's list code, adding columns derived from the path
	 * or generated here, then notifies the new row's URI and returns it. SQLiteDatabase.insert
	 * returns -1 on failure, so an id of 0 or below leaves the switch and reaches the SQLException
	 * at the end. A single-row or unregistered URI throws IllegalArgumentException.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    long id;
	    
	    switch(uriMatcher.match(uri)) {
	    case CONTRACTTYPE_FIND:
	    	id = db.insert("contracttype", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(ContractType.CONTENT_URI, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case ORDER_FIND:
	    	// partnerId must be present, because its string hash goes into the internal _partnerId
	    	// column and a missing value gives null, whose hashCode throws NullPointerException.
	    	// Example: partnerId P1 stores 80*31+49 = 2529.
	    	values.put(Order.PARTNER__ID, values.getAsString(Order.PARTNER_ID).hashCode());
	    	// Only when both ids are absent does one generated value fill both, which lets
	    	// Order.isLocalId recognise the order. A caller who supplies either id alone gets no
	    	// generated value for the other.
	    	if(!values.containsKey(Order.SERVER_ID) && !values.containsKey(Order.LOCAL_ID)) {
	    		String localId = "mdc:"+UUID.randomUUID().toString();
	    		values.put(Order.LOCAL_ID, localId);
	    		values.put(Order.SERVER_ID, localId);
	    	}
	    	id = db.insert("orders", null, values);
	    	if(id > 0) {
	    		// The returned URI carries the row id, which query resolves by _id because it
	    		// parses as a long.
	    		uri = ContentUris.withAppendedId(Order.CONTENT_URI, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case BUSINESS_FIND:
	    	// getDir creates the private directory when it is missing. The logo path is that
	    	// directory plus the business server id, so serverId must be in values: a null child
	    	// name makes the File constructor throw.
	    	File businessImagesDir = getContext().getDir("businessImages", Context.MODE_PRIVATE);
	    	values.put(Business.LOGO_FILE_NAME, new File(businessImagesDir, values.getAsString(Business.SERVER_ID)).getAbsolutePath());
	    	id = db.insert("business", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(Business.CONTENT_URI, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case ORDERPOS_FIND:
	    	// Here the order segment must be numeric, unlike in query, which also accepts server
	    	// ids; a non-numeric segment throws NumberFormatException. The parsed id fills orderId
	    	// and builds the returned order/<o>/position/<row> URI, after which id is reused for
	    	// the new row.
	    	id = Long.parseLong(uri.getPathSegments().get(1));
	    	Uri orderUri = ContentUris.withAppendedId(Order.CONTENT_URI, id);
	    	values.put(OrderPosition.ORDER_ID, id);
	    	id = db.insert("orderPositions", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(OrderPosition.contentUri(orderUri), id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case MEDIA_FIND:
	    	// The order id from the path overrides any orderId already in values.
	    	values.put(Media.ORDER_ID, Long.parseLong(uri.getPathSegments().get(1)));
	    	// file extension from the mime type; plain text keeps ".txt", no mime type gives none
	    	String extension = ".txt";
	    	// Worked cases: image/jpeg splits into image and jpeg and gives .jpeg; a value without
	    	// a slash, such as png, gives .png.
	    	if(values.containsKey(Media.MIME_TYPE)) {
	    		if(!"text/plain".equals(values.getAsString(Media.MIME_TYPE))) {
	    			String[] mimeParts = values.getAsString(Media.MIME_TYPE).split("\\/");
	    			extension = "."+mimeParts[mimeParts.length-1];
	    		}
	    	} else
	    		extension = "";
	    	// The file only receives a path here: the app's external pictures directory plus a
	    	// random UUID name. Nothing is written at this point, and openFile later opens
	    	// whatever exists at that path.
	    	values.put(Media.MEDIA_FILE_NAME,
	    			new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), UUID.randomUUID().toString()+extension).getAbsolutePath());
	    	id = db.insert("media", null, values);
	    	if(id > 0) {
	    		// The new id is appended to the request URI itself, giving order/<o>/media/<row>,
	    		// which MEDIA_GET matches.
	    		uri = ContentUris.withAppendedId(uri, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case CONTRACTTYPE_CONFIG_FIND:
	    	try {
	    		// The contract type segment may be a local _id or a serverId. A serverId is
	    		// resolved by lookup, and an unknown one aborts with SQLException before anything
	    		// is inserted.
	    		id = Long.parseLong(uri.getPathSegments().get(1));
	    	} catch(Exception e) {
	    		Cursor c = null;
	    		try {
		    		c = db.query("contracttype", new String[]{ContractType.ID}, ContractType.SERVER_ID+" = ?", new String[]{uri.getPathSegments().get(1)}, null, null, null);
		    		if(c.moveToNext()) 
		    			id = c.getLong(0);
		    		else
		    			throw new SQLException("Failed to insert row into " + uri +" - unknown contractType");
	    		} finally {
	    			try{c.close();}catch(Exception ee){}
	    		}
	    	}
	    	// The resolved local id fills the contractType column and builds the returned
	    	// contractType/<id>/config/<row> URI; id is then reused for the new row.
	    	Uri contractTypeUri = ContentUris.withAppendedId(ContractType.CONTENT_URI, id);
	    	values.put(ConfigContractType.CONTRACTTYPE_ID, id);
	    	id = db.insert("configContracttype", null, values);
	    	if(id > 0) {
	    		uri = ConfigContractType.contentUri(contractTypeUri);
	    		uri = ContentUris.withAppendedId(uri, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case ORDERGROUP_FIND:
	    	id = db.insert("orderGroups", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(OrderGroup.CONTENT_URI, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case GROUP_ASSIGNMENT_FIND:
	    	id = db.insert("groupAssignments", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(OrderGroupAssignment.CONTENT_URI, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case BUSINESS_MEDIA_FIND:
	    	// Uses the same extension rule as for order media, reusing the extension variable
	    	// declared in that case; business media carry no order id.
	    	extension = ".txt";
	    	if(values.containsKey(Media.MIME_TYPE)) {
	    		if(!"text/plain".equals(values.getAsString(Media.MIME_TYPE))) {
	    			String[] mimeParts = values.getAsString(Media.MIME_TYPE).split("\\/");
	    			extension = "."+mimeParts[mimeParts.length-1];
	    		}
	    	} else
	    		extension = "";
	    	values.put(Media.MEDIA_FILE_NAME,
	    			new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), UUID.randomUUID().toString()+extension).getAbsolutePath());
	    	id = db.insert("businessMedia", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(uri, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case RESOURCE_FIND:
	    	id = db.insert("resources", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(Resource.CONTENT_URI, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case KEYWORDS_FIND:
	    	id = db.insert("keywords", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(Keywords.CONTENT_URI, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case ORDERCOORDINATE_FIND:
	    	// The order segment must be numeric. It overrides orderId in values, and the returned
	    	// URI is order/<o>/coordinate/<row>.
	    	values.put(OrderCoordinates.ORDER_ID, Long.parseLong(uri.getPathSegments().get(1)));
	    	id = db.insert("orderCoordinates", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(uri, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    // Business coordinates, and number specs further down, return their new URI without
	    // calling notifyChange.
	    case BUSINESSCOORDINATE:
	    	id = db.insert("businessCoordinates", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(uri, id);
	        	return uri;
	    	}
	    	break;
	    case ORDERRESOURCE_FIND:
	    	// As with coordinates, the numeric order segment fills orderId, and the result is
	    	// order/<o>/resource/<row>.
	    	values.put(ResourceAssignment.ORDER_ID, Long.parseLong(uri.getPathSegments().get(1)));
	    	id = db.insert("resourceAssignments", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(uri, id);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        	return uri;
	    	}
	    	break;
	    case NUMBERSPEC_FIND:
	    	id = db.insert("numberSpec", null, values);
	    	if(id > 0) {
	    		uri = ContentUris.withAppendedId(uri, id);
	        	return uri;
	    	}
	    	break;
	    default:
	        throw new IllegalArgumentException("Unsupported URI: " + uri);
	    }
	    
	    // Reached when an insert returned -1 or 0.
	    throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Most cases first read the matching rows through this provider's own query, so path filters,
	 * view choice and grouping all apply, then delete each row by _id and notify its URI. The
	 * return value is the sum of deleted rows. Business coordinates and number specs are deleted
	 * directly with the caller's selection. Paths without a case, such as orderPartner,
	 * orderpos/<id> or contractTypeConfig/<id>, reach the final IllegalArgumentException.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    int affectedRows = 0;
	    Cursor c;
		switch(uriMatcher.match(uri)) {
	    case CONTRACTTYPE_GET:
	    case CONTRACTTYPE_FIND:
	    	c = null;
	    	try {
	    		// Rows are deleted while the cursor is still open, each delete targeting one _id
	    		// read from it.
	    		c = query(uri, new String[] { ContractType.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("contracttype", ContractType.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(ContractType.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case ORDER_FIND:
	    case ORDER_GET:
	    	c = null;
	    	try {
	    		// Because the projection is only _id, query groups by serverId and returns one _id
	    		// per server id. The selection alone decides which order view is read.
	    		c = query(uri, new String[] { Order.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("orders", Order.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(Order.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case BUSINESS_FIND:	
	    case BUSINESS_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { Business.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("business", Business.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(Business.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
		case ORDERPOS_FIND:
	    case ORDERPOS_GET:
	    	c = null;
	    	try {
	    		// Reading orderId alongside _id lets each notification use the row's own
	    		// order/<o>/position/<p> URI.
	    		c = query(uri, new String[] { OrderPosition.ID, OrderPosition.ORDER_ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("orderPositions", OrderPosition.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(OrderPosition.contentUri(ContentUris.withAppendedId(Order.CONTENT_URI, c.getLong(1))), c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	catch(Exception e) {
	    		// errors are ignored, the rows deleted so far are reported
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
		case MEDIA_FIND:
	    case MEDIA_GET:
	    	c = null;
	    	try {
	    		// The _data path is read before the row is removed, so the stored file can be
	    		// deleted afterwards. A missing file is skipped, and the result of the file delete
	    		// is not checked.
	    		c = query(uri, new String[] { Media.ORDER_ID, Media.ID, Media.MEDIA_FILE_NAME }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("media", Media.ID+" = ?", new String[]{ c.getString(1) });
	    			File f = new File(c.getString(2));
	    			if(f.exists())
	    				f.delete();
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
		case CONTRACTTYPE_CONFIG_FIND:
	    case CONTRACTTYPE_CONFIG_GET:
	    	c = null;
	    	try {
	    		// The contract type id of each row rebuilds its nested notification URI: row 3 of
	    		// type 7 notifies contractType/7/config/3.
	    		c = query(uri, new String[] { ConfigContractType.ID, ConfigContractType.CONTRACTTYPE_ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("configContracttype", ConfigContractType.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ConfigContractType.contentUri(ContentUris.withAppendedId(ContractType.CONTENT_URI, c.getLong(1)));
	    	    	itemUri = ContentUris.withAppendedId(itemUri, c.getLong(0));
	    			getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
		case ORDERGROUP_FIND:
	    case ORDERGROUP_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { OrderGroup.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("orderGroups", OrderGroup.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(OrderGroup.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
		case GROUP_ASSIGNMENT_FIND:
	    case GROUP_ASSIGNMENT_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { OrderGroupAssignment.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("groupAssignments", OrderGroupAssignment.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(OrderGroupAssignment.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
		case BUSINESS_MEDIA_FIND:
	    case BUSINESS_MEDIA_GET:
	    	c = null;
	    	try {
	    		// Business media follow the same pattern as order media: delete the row, then
	    		// remove the file at its _data path, with no notification.
	    		c = query(uri, new String[] { Media.ID, Media.MEDIA_FILE_NAME }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("businessMedia", Media.ID+" = ?", new String[]{ c.getString(0) });
	    			File f = new File(c.getString(1));
	    			if(f.exists())
	    				f.delete();
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
		case RESOURCE_FIND:
	    case RESOURCE_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { Resource.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("resources", Resource.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(Resource.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case KEYWORDS_FIND:
	    case KEYWORDS_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { Keywords.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("keywords", Keywords.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(Keywords.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case ORDERCOORDINATE_FIND:
	    case ORDERCOORDINATE_GET:
	    case ORDERCOORDINATE_DIRECT_FIND:
	    case ORDERCOORDINATE_DIRECT_GET:
	    	c = null;
	    	try {
	    		// All four coordinate forms delete through the matching query, and no notification
	    		// is sent for them.
	    		c = query(uri, new String[] { OrderCoordinates.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.delete("orderCoordinates", OrderCoordinates.ID+" = ?", new String[]{ c.getString(0) });
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case BUSINESSCOORDINATE:
	    	// Deletes directly, so the return value is the table's own count and no notification
	    	// is sent.
	    	return db.delete("businessCoordinates", selection, selectionArgs);
	    case ORDERRESOURCE_FIND:
	    case ORDERRESOURCE_GET:
	    case ORDERRESOURCE_DIRECT_FIND:
	    case ORDERRESOURCE_DIRECT_GET:
	    	// try-with-resources closes this cursor; an exception thrown by query propagates.
	    	try (Cursor cc = query(uri, new String[] { ResourceAssignment.ID }, selection, selectionArgs, null)) {
	    		while(cc.moveToNext()) {
	    			affectedRows += db.delete("resourceAssignments", ResourceAssignment.ID+" = ?", new String[]{ cc.getString(0) });
	    		}
	    	}
	    	return affectedRows;
	    case NUMBERSPEC_FIND:
	    	return db.delete("numberSpec", selection, selectionArgs);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/**
	 * Applies the same values to each row that this provider's query returns for the URI and
	 * selection, matching by _id. It notifies per row in most cases and returns the total count.
	 * Media, business media and order coordinates are updated without notifications. Any code
	 * without a case, such as direct coordinate or resource assignment paths, business coordinates
	 * or number specs, throws IllegalArgumentException.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    int affectedRows = 0;
	    Cursor c;
	    switch (uriMatcher.match(uri)) {
	    case CONTRACTTYPE_FIND:
	    case CONTRACTTYPE_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { ContractType.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.update("contracttype", values, ContractType.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(ContractType.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case ORDER_FIND:
    	case ORDER_GET:
    		c = null;
    		try {
	    		c = query(uri, new String[] { Order.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			// Values are always written to the orders table, even when the selection made
	    			// query read from a view; only the _id taken from the view row is used.
	    			affectedRows += db.update("orders", values, Order.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(Order.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case BUSINESS_FIND:	
	    case BUSINESS_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { Business.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.update("business", values, Business.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(Business.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
		case ORDERPOS_FIND:
	    case ORDERPOS_GET:
	    	c = null;
	    	try {
	    		// orderId is read next to _id only to build the nested notification URI for each
	    		// updated position.
	    		c = query(uri, new String[] { OrderPosition.ID, OrderPosition.ORDER_ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.update("orderPositions", values, OrderPosition.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(OrderPosition.contentUri(ContentUris.withAppendedId(Order.CONTENT_URI, c.getLong(1))), c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
		case MEDIA_FIND:
	    case MEDIA_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { Media.ORDER_ID, Media.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext())
	    			affectedRows += db.update("media", values, Media.ID+" = ?", new String[]{ c.getString(1) });
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
		case CONTRACTTYPE_CONFIG_FIND:
	    case CONTRACTTYPE_CONFIG_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { ConfigContractType.ID, ConfigContractType.CONTRACTTYPE_ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.update("configContracttype", values, ConfigContractType.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ConfigContractType.contentUri(ContentUris.withAppendedId(ContractType.CONTENT_URI, c.getLong(1)));
	    	    	itemUri = ContentUris.withAppendedId(itemUri, c.getLong(0));
	    			getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case CONTRACTTYPE_CONFIG_GETDIRECT:
	    	c = null;
	    	try {
	    		// The caller's selection and arguments are replaced by a match on the id from the
	    		// path, quoted as text. query adds the same condition from the URI, so both must
	    		// hold.
	    		c = query(uri, new String[] { ConfigContractType.ID, ConfigContractType.CONTRACTTYPE_ID }, ConfigContractType.ID+" = ?", new String [] { uri.getPathSegments().get(1) }, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.update("configContracttype", values, ConfigContractType.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ConfigContractType.contentUri(ContentUris.withAppendedId(ContractType.CONTENT_URI, c.getLong(1)));
	    	    	itemUri = ContentUris.withAppendedId(itemUri, c.getLong(0));
	    			getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case ORDERGROUP_FIND:
	    case ORDERGROUP_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { OrderGroup.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.update("orderGroups", values, OrderGroup.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(OrderGroup.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case GROUP_ASSIGNMENT_FIND:
	    case GROUP_ASSIGNMENT_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { OrderGroupAssignment.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.update("groupAssignments", values, OrderGroupAssignment.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(OrderGroupAssignment.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case BUSINESS_MEDIA_FIND:
	    case BUSINESS_MEDIA_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { Media.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext())
	    			affectedRows += db.update("businessMedia", values, Media.ID+" = ?", new String[]{ c.getString(0) });
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case RESOURCE_FIND:
	    case RESOURCE_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { Resource.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.update("resources", values, Resource.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(Resource.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case KEYWORDS_FIND:
	    case KEYWORDS_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { Keywords.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			affectedRows += db.update("keywords", values, Keywords.ID+" = ?", new String[]{ c.getString(0) });
	    			Uri itemUri = ContentUris.withAppendedId(Keywords.CONTENT_URI, c.getLong(0));
	    	    	getContext().getContentResolver().notifyChange(itemUri, null);
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    case ORDERCOORDINATE_FIND:
	    case ORDERCOORDINATE_GET:
	    	c = null;
	    	try {
	    		c = query(uri, new String[] { OrderCoordinates.ORDER_ID, OrderCoordinates.ID }, selection, selectionArgs, null);
	    		while(c.moveToNext()) {
	    			// Column 1 is _id here because the projection lists orderId first.
	    			affectedRows += db.update("orderCoordinates", values, OrderCoordinates.ID+" = ?", new String[]{ c.getString(1) });
	    		}
	    	}
	    	finally {
	    		try{c.close();}catch(Exception e){}
	    	}
	    	return affectedRows;
	    }
		throw new IllegalArgumentException("Unknown URI " + uri);
		
	}
	
	/**
	 * Delegates to openFileHelper, which queries the URI for the _data column, expects exactly one
	 * row and throws FileNotFoundException otherwise, then opens that path with the given mode.
	 * Media and bmedia rows carry such a path from insert, and business rows carry their logo
	 * path.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return openFileHelper(uri, mode);
	}
	
	/**
	 * Returns true when at least one contract type's reportType holds the ordinal of
	 * TRANSPORTATION_LOAD or TRANSPORTATION_UNLOAD; the ordinals are passed as strings. The query
	 * goes through the content resolver, so it reaches this provider by its authority.
	 */
	public static boolean hasTransportationReports(Context context) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContractType.CONTENT_URI, new String[]{ContractType.ID}, 
					ContractType.REPORT_TYPE+" IN (?,?)", 
					new String[]{Integer.toString(ReportType.TRANSPORTATION_LOAD.ordinal()), Integer.toString(ReportType.TRANSPORTATION_UNLOAD.ordinal())}, null);
			return c.getCount() > 0;
		}
		finally {
			// The empty catch also absorbs c being null when the query threw, leaving the query's
			// exception to propagate.
			try{c.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Looks up a resource's display name by server id through the resolver. The first matching row
	 * wins, and no match yields the literal ???.
	 */
	public static String getResourceName(String resourceServerId, Context context) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Resource.CONTENT_URI, new String[]{Resource.NAME}, Resource.SERVER_ID+" = ?", new String[]{resourceServerId}, null);
			if(c.moveToNext())
				return c.getString(0);
			return "???";
		}
		finally {
			try{c.close();}catch(Exception e){}
		}
	}
}
