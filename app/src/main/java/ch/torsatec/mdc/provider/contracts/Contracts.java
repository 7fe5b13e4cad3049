/*
 * Stores contracts in SQLite and serves them with their positions, pictures, contract and position
 * config values, transportation groups and location traces, routing each URI through a UriMatcher
 * code that picks the table and filter in query, insert, update and delete. Writes seldom touch
 * one table alone: a new contract copies its contract type's config and may create positions from
 * an order or a product classification, and a new position copies product config and recomputes
 * its quantity. Position and picture changes re-derive the owning contract's state and sync state
 * through updateContractStates and updateContractDerivates. Deleting a contract only sets
 * CANCELED, while the other tables are deleted row by row after a query with the same URI and
 * selection. The call method runs named operations keyed by the Operations constants, and the
 * nested classes hold the column names, URI builders and enums whose ordinals are stored in the
 * state columns.
 */
package ch.torsatec.mdc.provider.contracts;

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
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import ch.torsatec.mdc.common.NotificationHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.Duration;
import ch.torsatec.mdc.provider.ProviderAuthorities;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.ContractState;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.SyncState;
import ch.torsatec.mdc.provider.contracts.Contracts.Position.PositionState;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.ConfigSet;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.ContractType;
import net.welvobex.base.codes.PaymentTerms;
import net.welvobex.model.interface1.cci.CalcRule;
import net.welvobex.model.interface1.cci.ConfigEditorFormula;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.ProductType;
import net.welvobex.model.interface1.cci.ReportType;

/**
 * Contracts data provider.
 * 
 * CRUD for all contract related data and management operations (ie complete contract, reopen contract).
 */

public class Contracts extends ContentProvider {

	private static final String TAG = "ContractsProvider";

    /**
     * Every URI pattern below is registered under this authority, and the CONTENT_URI constants of
     * the nested classes are built from it, so all of them change together with it.
     */
    public static final String AUTHORITY = "ch.torsatec.content.contract";


	/**
	 * Match codes returned by uriMatcher: FIND codes stand for a collection and GET codes for a
	 * single row, and the switch statements in getType, query, insert, update, delete and call
	 * rely on each code being distinct.
	 */
	private static final int CONTRACT_GET = 1;
	private static final int CONTRACT_FIND = 2;
	
	private static final int POSITION_GET = 3;
	private static final int POSITION_FIND = 4;
	
	private static final int PICTURE_GET = 5;
	private static final int PICTURE_FIND = 6;
	
    private static final int TRANSPORTATIONGROUP_FIND = 7;
    private static final int TRANSPORTATIONGROUP_GET = 8;
    
    private static final int TRANSPORTPOSITION_FIND = 9;
    
    private static final int CONTRACT_CONFIG_FIND = 10;
    private static final int CONTRACT_CONFIG_GET = 11;

    private static final int POSITION_CONFIG_FIND = 12;
    private static final int POSITION_CONFIG_GET = 13;

    private static final int LOCATION_TRACE_FIND = 14;
    private static final int LOCATION_TRACE_GET = 15;

    /**
     * Filled once in the static block below; a '#' segment matches only a number while '*' matches
     * any text, which is why config and location trace items can also be addressed by a
     * non-numeric segment.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Shared, read-only SQL text for the work time overlap check, built once in a static block and
     * only ever read through toString in op_validate_worktime.
     */
    private static final StringBuilder worktimeQuery;

	static {
		// Any URI not registered below yields NO_MATCH, which insert, update, delete and getType
		// turn into an IllegalArgumentException and query turns into a null cursor.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "contract", CONTRACT_FIND);
		uriMatcher.addURI(AUTHORITY, "contract/#", CONTRACT_GET);
		
		// Positions, pictures and configs are nested under a contract id, so path segment 1 is the
		// contract id and segment 3 the child id; query, insert and delete read those indices
		// directly from the path.
		uriMatcher.addURI(AUTHORITY, "contract/#/position", POSITION_FIND);
		uriMatcher.addURI(AUTHORITY, "contract/#/position/#", POSITION_GET);

		uriMatcher.addURI(AUTHORITY, "contract/#/picture", PICTURE_FIND);
		uriMatcher.addURI(AUTHORITY, "contract/#/picture/#", PICTURE_GET);

        uriMatcher.addURI(AUTHORITY, "transportationGroup", TRANSPORTATIONGROUP_FIND);
        uriMatcher.addURI(AUTHORITY, "transportationGroup/#", TRANSPORTATIONGROUP_GET);

        uriMatcher.addURI(AUTHORITY, "transportPosition", TRANSPORTPOSITION_FIND);

        uriMatcher.addURI(AUTHORITY, "contract/#/config", CONTRACT_CONFIG_FIND);
        // The last segment may be a numeric config row id or a config type name; query first tries
        // to parse a number and otherwise matches on CONFIG_TYPE.
        uriMatcher.addURI(AUTHORITY, "contract/#/config/*", CONTRACT_CONFIG_GET);
        
        uriMatcher.addURI(AUTHORITY, "contract/#/position/#/config", POSITION_CONFIG_FIND);
        uriMatcher.addURI(AUTHORITY, "contract/#/position/#/config/*", POSITION_CONFIG_GET);

        uriMatcher.addURI(AUTHORITY, "locationTrace", LOCATION_TRACE_FIND);
        uriMatcher.addURI(AUTHORITY, "locationTrace/*", LOCATION_TRACE_GET);
	}

	static {
		// Finds a position of another entry by the same employee whose work period overlaps a
		// candidate period. cip1 binds the employee config row, cip2 and cip3 bind the start and
		// end rows of either the WORKTIME or the WORKTIME2 pair, and the overlap test is existing
		// start before candidate end and existing end after candidate begin. The eleven
		// placeholders are filled by position in op_validate_worktime, so any change to their
		// order here has to be mirrored there.
		worktimeQuery = new StringBuilder();
		// The four selected columns are read by index 0 to 3 in op_validate_worktime: partner
		// name, product name, start and end of the overlapping period.
		worktimeQuery.append("select contr.partnerName, pos.productName, cip2.datetimeValue, cip3.datetimeValue ");
		worktimeQuery.append("from contract contr ");
		worktimeQuery.append("  inner join position pos on (contr." + Contract.ID + " = pos." + Position.CONTRACT_ID + ") ");
		worktimeQuery.append("  inner join configPosition cip1 on (cip1." + ConfigPosition.POSITION_ID + " = pos." + Position.ID + ") ");
		worktimeQuery.append("  inner join configPosition cip2 on (cip2." + ConfigPosition.POSITION_ID + " = pos." + Position.ID + ") ");
		worktimeQuery.append("  inner join configPosition cip3 on (cip3." + ConfigPosition.POSITION_ID + " = pos." + Position.ID + ") ");

		// Restricts the self-joins to contracts dated within the window that op_validate_worktime
		// computes around the candidate period.
		worktimeQuery.append("where contr." + Contract.CONTRACT_DATE1 + " >= ? and contr." + Contract.CONTRACT_DATE1 + " <= ? ");
		// Canceled contracts stay in the table after delete, so they are excluded here; the
		// ordinal is a constant and is written into the SQL as a literal.
		worktimeQuery.append("  and contr." + Contract.CONTRACT_STATE + " <> " + ContractState.CANCELED.ordinal());
		worktimeQuery.append("  and cip1." + ConfigPosition.CONFIG_EDITOR + " = ? and cip1." + ConfigPosition.STRING_VALUE + " = ? ");
		// Both ends must come from the same editor pair, since cip2 and cip3 are tested together;
		// a WORKTIME start is never combined with a WORKTIME2 end.
		worktimeQuery.append("  and ((cip2." + ConfigPosition.CONFIG_EDITOR + " = ? and cip3." + ConfigPosition.CONFIG_EDITOR + " = ?) ");
		worktimeQuery.append("    or (cip2." + ConfigPosition.CONFIG_EDITOR + " = ? and cip3." + ConfigPosition.CONFIG_EDITOR + " = ?)) ");
		// Both comparisons are strict, so touching periods do not overlap. Example: existing 08:00
		// to 12:00 against candidate 12:00 to 14:00 gives 08:00 < 14:00 true but 12:00 > 12:00
		// false, so the row is not returned.
		worktimeQuery.append("  and cip2." + ConfigPosition.DATETIME_VALUE + " < ? ");
		worktimeQuery.append("  and cip3." + ConfigPosition.DATETIME_VALUE + " > ? ");
		// Excludes the position being validated, so re-checking an already stored entry does not
		// find itself as its own overlap.
		worktimeQuery.append("  and pos." + Position.ID + " <> ? ");
	}

    /**
     * Created in onCreate and used by every operation; reads go through getWritableDatabase as
     * well, so one handle serves both queries and writes.
     */
    private DbHelper dbHelper;

	@Override
	public boolean onCreate() {
		
		// Only the helper object is created here; returning true tells the platform the provider
		// is ready.
		dbHelper = new DbHelper(getContext());

		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Item and directory types share one subtype for all listed tables; codes not listed here,
		// such as transportation groups, transport positions and location traces, reach the
		// default branch.
		switch (uriMatcher.match(uri)) {
		case CONTRACT_GET:
		case POSITION_GET:
		case PICTURE_GET:
		case CONTRACT_CONFIG_GET:
		case POSITION_CONFIG_GET:
			return "vnd.android.cursor.item/vnd.torsatec.contract";
		case CONTRACT_FIND:
		case POSITION_FIND:
		case PICTURE_FIND:
		case CONTRACT_CONFIG_FIND:
		case POSITION_CONFIG_FIND:
			return "vnd.android.cursor.dir/vnd.torsatec.contract";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		
		// Opened once for the whole call; row-selecting queries inside the cases go through this
		// provider's own query method so that the URI's id and parent filters apply.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = null;
        Cursor p2Cursor = null;
		int count = 0;
		
		// Every case except contracts first queries the rows matching uri plus where, then deletes
		// them one by one by primary key so each can be followed up and notified separately.
		switch (uriMatcher.match(uri)) {
		case CONTRACT_FIND:
		case CONTRACT_GET:

			// Contracts are never removed physically: delete becomes an update to CANCELED, so its
			// per-row state work and notifications happen in update, and count stays 0 for this
			// case.
			ContentValues cv = new ContentValues();
			cv.put(Contract.CONTRACT_STATE, ContractState.CANCELED.ordinal());
			
			// The caller's where and selectionArgs are passed through unchanged, so a
			// CONTRACT_FIND URI with a null selection cancels every contract in the table.
			update(uri, cv, where, selectionArgs);
			
			break;
			
		case POSITION_FIND:
		case POSITION_GET:

			// Column order matters: index 0 is read as the contract id and index 1 as the position
			// id, both in the loop below and as the parent id of the child check.
			String[] positionProjection = new String[] {
				Position.CONTRACT_ID,		// 0
				Position.ID					// 1
			};
			
			try {
                // All positions are checked before any row is deleted, because the delete
                // statements only run after this loop has finished.
                cursor = query(uri, positionProjection, where, selectionArgs, null);
                Set<Uri> contractsChanged = new HashSet<>();
                Set<Uri> positionsDeleted = new HashSet<>();
                while (cursor.moveToNext()) {
                    long contractId = cursor.getInt(0);
                    Uri contract = ContentUris.withAppendedId(Contract.CONTENT_URI, contractId);
                    // a position with closed child positions must not be deleted
                    try {
                        // Looks for children whose PARENT_ID is this position and whose state is
                        // CLOSED; only whether a row exists matters, so the projection is simply
                        // reused. A single closed child throws PositionHasChildException while
                        // nothing has been deleted yet, and the outer finally still closes the
                        // main cursor.
                        p2Cursor = query(Position.contentUri(contract), positionProjection,
                            Position.PARENT_ID + " = ? AND " + Position.POSITION_STATE + " == ?",
                            new String[]{
                                cursor.getString(1),
                                Integer.toString(Position.PositionState.CLOSED.ordinal())
                            }, null);
                        if (p2Cursor.moveToNext()) {
                            throw new PositionHasChildException();
                        }
                    } finally {
                        try {
                            p2Cursor.close();
                        } catch (Exception ex) {
                        }
                    }
                    // Sets remove duplicates, so a contract with several deleted positions is
                    // recalculated and notified only once.
                    contractsChanged.add(contract);
                    positionsDeleted.add(ContentUris.withAppendedId(Position.contentUri(contract), cursor.getLong(1)));
                }
                for (Uri uo : positionsDeleted) {
                    // Each position is deleted by the id in the last segment of its collected URI;
                    // count sums the rows actually removed.
                    count = count + db.delete("position", Position.ID + " = ?", new String[]{uo.getLastPathSegment()});
                }
                // Follow-up work is skipped entirely when the selection matched nothing or nothing
                // could be deleted.
                if (count > 0) {
                    for (Uri uc : contractsChanged) {
                        // The contract state is re-derived from the remaining positions and the
                        // totals from CalculationRules are merged in; the row is written only when
                        // values remain, and the contract is notified only when
                        // updateContractDerivates reports a change beyond sync state and
                        // timestamps.
                        ContentValues contentValues = Contracts.updateContractStates(uc, getContext());
                        contentValues.putAll(CalculationRules.recalculateContract(uc, getContext()));
                        if (contentValues.size() > 0) {
                            if (updateContractDerivates(uc, contentValues)) {
                                getContext().getContentResolver().notifyChange(uc, null);
                            }
                        }
                    }
                    // Runs after the positions are gone, so a group whose last position of a
                    // non-canceled contract was just deleted is found empty and removed.
                    deleteObsoleteTransportationGroups();
                    for (Uri uo : positionsDeleted) {
                        getContext().getContentResolver().notifyChange(uo, null);
                    }
                }

            } finally {
				try { cursor.close(); } catch (Exception ex) {}
			}

			break;
			
		case POSITION_CONFIG_GET:
		case POSITION_CONFIG_FIND:
			
            // Path segment 1 is the contract id; it is used only to rebuild the notification URI
            // of each deleted config row, while the position id comes from the row itself.
            long configContractId = Long.parseLong(uri.getPathSegments().get(1));
            Uri contract = ContentUris.withAppendedId(Contract.CONTENT_URI, configContractId);
            
            final String[] configProjection = new String[] {
                    ConfigPosition.ID,
                    ConfigPosition.POSITION_ID
            };
            
            try {
            	// query adds the position filter and, for a single item, the id or config type;
            	// the rows found are then deleted one by one by primary key.
            	cursor = query(uri, configProjection, where, selectionArgs, null);
            	
            	while (cursor.moveToNext()) {
            		count = count +
            		db.delete( "configPosition", 
            				ConfigPosition.ID + " = ?", 
            				new String[] {
            				cursor.getString(0)
            		});

            		Uri item = ConfigPosition.contentUri(
            				ContentUris.withAppendedId(
            						Position.contentUri(contract), 
            						cursor.getLong(1)));
            		item = ContentUris.withAppendedId(item, cursor.getLong(0));
            		getContext().getContentResolver().notifyChange(item, null);
            	}
			} catch (Exception ex) {
				// Any failure inside the loop, a bad path segment included, is rethrown as
				// SQLException carrying the URI.
				throw new SQLException("Failed to delete " + uri, ex);
			} finally {
				try { cursor.close(); } catch (Exception ex) {}
			}
            break;
            
		case CONTRACT_CONFIG_GET:
		case CONTRACT_CONFIG_FIND:
			
            final String[] cconfigProjection = new String[] {
                    ConfigContract.ID,
                    ConfigContract.CONTRACT_ID
            };
            
            try {
            	// Same pattern as position config: select through query so the contract filter
            	// applies, delete by id, notify each removed row.
            	cursor = query(uri, cconfigProjection, where, selectionArgs, null);
            	
            	while (cursor.moveToNext()) {
            		count = count +
            		db.delete( "configContract", 
            				ConfigContract.ID + " = ?", 
            				new String[] {
            				cursor.getString(0)
            		});

            		// The contract id for the notification URI is taken from the row (index 1)
            		// rather than from the request URI.
            		Uri item = ConfigContract.contentUri(
            				ContentUris.withAppendedId(
            						Contract.CONTENT_URI, 
            						cursor.getLong(1)));
            		item = ContentUris.withAppendedId(item, cursor.getLong(0));
            		getContext().getContentResolver().notifyChange(item, null);
            	}
			} catch (Exception ex) {
				throw new SQLException("Failed to delete " + uri, ex);
			} finally {
				try { cursor.close(); } catch (Exception ex) {}
			}
            break;

		case PICTURE_GET:
		case PICTURE_FIND:

			// Index 2 is the _data column, which holds the absolute path of the image file
			// reserved when the picture was inserted.
			String[] pictureProjection = new String[] {
				Picture.CONTRACT_ID,		// 0
				Picture.ID,					// 1
				Picture.IMAGE_FILE_NAME		// 2
			};
			
			try {
				cursor = query(uri, pictureProjection, where, selectionArgs, null);

				Set<Uri> contractsChanged = new HashSet<Uri>();
				Set<Uri> positionsChanged = new HashSet<Uri>();
				
				while (cursor.moveToNext()) {
					// The contract id is read before the row is deleted and is used to re-derive
					// that contract's state once the loop is done.
					long contractId = cursor.getInt(0);
					count = count +
							db.delete("picture", Picture.ID + " = ?", new String[] {
								cursor.getString(1)
							});
					
					Uri pictureContract = ContentUris.withAppendedId(Contract.CONTENT_URI, contractId);
					contractsChanged.add(pictureContract);
                    positionsChanged.add(ContentUris.withAppendedId(Picture.contentUri(pictureContract), 
                            cursor.getLong(1)));
					
					// A file that does not exist is skipped, so deleting a picture whose image was
					// never written still removes the row without error.
					File pict = new File(cursor.getString(2));
					if (pict.exists()) {
						pict.delete();
					}
				}
				
				if (count > 0) {
					for (Uri uc : contractsChanged) {
	                	// Only derived states are refreshed here, which typically turns an IN_SYNC
	                	// contract DIRTY; the result of updateContractDerivates is not used, so no
	                	// contract notification follows.
	                	ContentValues contentValues = Contracts.updateContractStates(uc, getContext());
	                	updateContractDerivates(uc, contentValues);
					}
                    for (Uri uo : positionsChanged) {
                        getContext().getContentResolver().notifyChange(uo, null);
                    }
				}
				
			} finally {
				try { cursor.close(); } catch (Exception ex) {}
			}
			break;
			
		case LOCATION_TRACE_GET:
		case LOCATION_TRACE_FIND:

            // Location traces have no parent, so only the id is needed to delete and to notify.
            String[] locationTraceProjection = new String[] {
                LocationTrace.ID};

            try {
                cursor = query(uri, locationTraceProjection, where, selectionArgs, null);

                while (cursor.moveToNext()) {
                    count = count +
                            db.delete("locationTrace", LocationTrace.ID + " = ?", new String[] {
                                    cursor.getString(0)
                            });
                    // The notification URI is built from the row's own id under
                    // LocationTrace.CONTENT_URI, whichever of the two trace URIs the caller used.
                    Uri trace = ContentUris.withAppendedId(LocationTrace.CONTENT_URI, cursor.getLong(0));
                    getContext().getContentResolver().notifyChange(trace, null);
                }

            } finally {
                try { cursor.close(); } catch (Exception ex) {}
            }
            break;

		case TRANSPORTATIONGROUP_GET:
		case TRANSPORTATIONGROUP_FIND:

			// Also reached from deleteObsoleteTransportationGroups, which passes a KEY selection
			// on the collection URI.
			String[] groupProjection = new String[] {
					TransportationGroup.ID,								// 0
			};
			
			try {
				// Each matched group is deleted by id and notified; positions that still carry its
				// key are not changed by this case.
				cursor = query(uri, groupProjection, where, selectionArgs, null);
				
				while (cursor.moveToNext()) {
					count = count +
							db.delete("transportationGroup", TransportationGroup.ID + " = ?", new String[] {
								cursor.getString(0)
							});
					Uri group = ContentUris.withAppendedId(TransportationGroup.CONTENT_URI, cursor.getLong(0));
					getContext().getContentResolver().notifyChange(group, null);
				}
				
			} finally {
				try { cursor.close(); } catch (Exception ex) {}
			}
			break;
			
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		// Canceled contracts leave count at 0, so only physical deletions are logged here.
		if (count != 0) {
			AcoLog.i(TAG, count + " Contracts/Positions deleted " + uri);
		}

		return count;
	}

	/**
	 * Get transportationgroups with no more relations to a position.
	 */
	private void deleteObsoleteTransportationGroups() {
		Cursor cursor = null;
		Cursor posCursor = null;
		
		try {
			// Only open groups (IS_CLOSED = 0) are candidates for removal; closed groups are kept
			// even when no positions refer to them anymore.
			cursor = query(TransportationGroup.CONTENT_URI, 
					new String[] {
							TransportationGroup.KEY
					}, 
					TransportationGroup.IS_CLOSED + " = 0", 
					null, 
					null);
			
			while (cursor.moveToNext()) {
				// The cursor of the previous group is closed before the variable is reused; on the
				// first pass it is still null and the empty catch absorbs the resulting exception.
				try { posCursor.close(); } catch (Exception ex) {}
				// Searches through the transportPosition join so the contract state of each
				// position can be tested; a group whose only positions belong to canceled
				// contracts counts as empty.
				posCursor = query(TransportationGroupPosition.CONTENT_URI,
						new String[] {
								TransportationGroupPosition.POSITION_ID
						}, TransportationGroupPosition.TRANSPORTATION_GROUP + " = ? AND " + TransportationGroupPosition.CONTRACT_STATE + " <> ?", 
						new String[] {
								cursor.getString(0),
								Integer.toString(ContractState.CANCELED.ordinal())
						}, null);
				
				if (posCursor.moveToNext()) {
					//do nothing
				} else {
					// Deletes by key through this provider's own delete, which takes the
					// TRANSPORTATIONGROUP_FIND path and notifies the removed group.
					delete(TransportationGroup.CONTENT_URI, 
							TransportationGroup.KEY + " = ? ", 
							new String[] {
							cursor.getString(0)
					});
				}
			}
		} finally {
			try { cursor.close(); } catch (Exception ex) {}
			try { posCursor.close(); } catch (Exception ex) {}
		}
	}

    /**
     * Reads contractTypeType for the given contract type from the configuration provider and
     * reports whether it equals the credit-customer or invoice code. The first row is read without
     * testing moveToNext, so the contract type must exist; try-with-resources closes the cursor.
     */
    private boolean isInvoice(String contractType) {
        try (Cursor cursor = getContext().getContentResolver().query(
                Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, contractType),
                new String[] {"contractTypeType"}, null, null, null)){
            cursor.moveToNext();
            return cursor.getInt(0) == ContractType.CREDIT_CUSTOMER.code()
                || cursor.getInt(0) == ContractType.INVOICE.code();
        }
    }

    /**
     * Fills a newly inserted contract in two steps: first the order positions of its order, when
     * the contract type's report type is ROUTE_POSITION or its copyOrderPositions flag is 1, then
     * one position for each product of the contract type's classification. Every position goes
     * through insert, so it receives product values and config, and
     * op_pos_create_related_positions then adds its option children. In this class it is reached
     * only from the contract insert, and not at all when NO_POSITIONS was supplied.
     */
    private void createDisposedAndAutoPositions(Uri uri) {
        Cursor cursor = null;
        Cursor pCursor = null;
        Cursor oCursor = null;
        Cursor positionCursor = null;

        try {
            cursor = query(uri, new String[]{
                            Contract.CONTRACT_TYPE,
                            Contract.ID,
                            Contract.ORDER_ID
                    }, null,
                    null, null);

            // The contract is read through the given URI; a contract that cannot be found produces
            // no positions.
            if (cursor.moveToNext()) {
                Uri ct = Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, cursor.getString(0));
                pCursor = getContext().getContentResolver().query(ct, new String[] {
                        "reportType",
                        "productClassificationAutoId",
                        "createScheduledPositionsWithQuantity",
                        "copyOrderPositions"
                }, null, null, null);

                // pCursor columns: 0 report type ordinal, 1 classification id, 2 quantity flag for
                // scheduled positions, 3 copyOrderPositions flag.
                if (pCursor.moveToNext()) {
                    // first copy the order positions, if reporttype is ROUTE_POSITION
                    // or the contracttype is to copy order positions
                    ReportType reportType = ReportType.values()[pCursor.getInt(0)];
                    // A null copyOrderPositions value counts as false.
                    boolean copyPositions = !pCursor.isNull(3) && pCursor.getInt(3) == 1;
                    if ((reportType == ReportType.ROUTE_POSITION || copyPositions)
                            && !cursor.isNull(2)) {
                        // Quantities are copied when the contract type asks for scheduled
                        // positions with quantity, and whenever positions are copied by flag;
                        // otherwise the position gets the product's default quantity, if any, from
                        // addProductValues.
                        boolean copyWithQuantity = pCursor.getInt(2) == 1 || copyPositions;
                        // The order is looked up by the contract's ORDER_ID string to obtain its
                        // local _id, which the order position URI needs.
                        oCursor = getContext().getContentResolver().query(
                                Uri.withAppendedPath(Configuration.Order.CONTENT_URI, cursor.getString(2)),
                                new String[]{"_id"}, null, null, null);
                        if (oCursor.moveToNext()) {
                            Uri order = ContentUris.withAppendedId(Configuration.Order.CONTENT_URI, oCursor.getLong(0));
                            positionCursor = getContext().getContentResolver().query(Configuration.OrderPosition.contentUri(order), new String[]{
                                "productId",
                                "serverId",
                                "quantity"
                            }, null, null, null);
                            while (positionCursor.moveToNext()) {
                                Uri positionUri = Position.contentUri(uri);
                                ContentValues cv = new ContentValues();
                                cv.put(Position.PRODUCT_ID, positionCursor.getString(0));
                                // Links the new position to the order position's serverId.
                                cv.put(Position.ORDER_POSITION_ID, positionCursor.getString(1));
                                if (copyWithQuantity) {
                                    cv.put(Position.QUANTITY, positionCursor.getDouble(2));
                                }
                                Uri insertedPosition = getContext().getContentResolver().insert(positionUri, cv);
                                // Each copied position immediately gets its option children before
                                // the next order position is inserted.
                                op_pos_create_related_positions(insertedPosition);
                            }
                        }
                    }
                    // now create automatic positions for all products of the contract type's classification
                    if (pCursor.isNull(1)) {
                        // Without a classification there are no automatic positions; returning
                        // here still runs the finally block that closes every cursor.
                        return;
                    }
                    // The order positions cursor is closed before the variable is reused;
                    // otherwise only the second cursor would be closed in finally.
                    if (positionCursor != null) { positionCursor.close(); }
                    // Products are matched by classServerId against the classification id stored
                    // on the contract type.
                    positionCursor = getContext().getContentResolver().query(
                            Products.Product.CONTENT_URI,
                            new String[]{ "serverId"},
                            "classServerId = ?",
                            new String[] {pCursor.getString(1)}, null);
                    while (positionCursor.moveToNext()) {
                        Uri positionUri = Position.contentUri(uri);
                        ContentValues cv = new ContentValues();
                        cv.put(Position.PRODUCT_ID, positionCursor.getString(0));
                        // The URI returned by insert is passed straight on, so each automatic
                        // product also gets its option positions.
                        op_pos_create_related_positions(getContext().getContentResolver().insert(positionUri, cv));
                    }

                }
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception ex) {
            }
            try {
                pCursor.close();
            } catch (Exception ex) {
            }
            try {
                positionCursor.close();
            } catch (Exception ex) {
            }
            try {
                oCursor.close();
            } catch (Exception ex) {
            }
        }

    }

    /**
	 * Create config set for taskUri, copying config from configSet.
	 * 
	 * @param configSet source of configurations
	 * @param taskUri position to add config to
	 * @param priorPosition position whose last entered values are taken as default, may be null
	 * @param contractDate date to complete time-only values with, may be null
	 */
	private void copyConfig(Uri configSet, Uri taskUri, Uri priorPosition, Long contractDate) {
		
		Cursor productCursor = null;
		Cursor c = null;
		Uri gpsLongitude = null;
		Uri gpsLatitude = null;
		
		try {
			// Each row of the template set (contract type config or product config) becomes one
			// config row under taskUri, inserted through this provider's insert.
			c = getContext().getContentResolver().query(
					configSet, 
					ConfigData.PROJECTION, 
					null, 
					null, 
					null);
			while (c.moveToNext()) {
				// The config type is the key that links a template row to the prior position's row
				// of the same kind.
				String productScopedConfigType = c.getString(ConfigData.COL_CONFIG_TYPE);

				ConfigEditor ce = ConfigEditor.values()[c.getInt(ConfigData.COL_CONFIG_EDITOR)];
				// With the last-entered-as-default flag set and a prior position given, the prior
				// position's config row of the same type with at least one non-null value column
				// supplies the values instead of the template.
				if (c.isNull(ConfigData.COL_LAST_ENTERED_AS_DEFAULT) == false && c.getInt(ConfigData.COL_LAST_ENTERED_AS_DEFAULT) == 1) {
					// take the value last entered in the prior position
					if (priorPosition != null) {
						productCursor = getContext().getContentResolver().query(
								ConfigPosition.contentUri(priorPosition), 
								ConfigData.PROJECTION, 
								ConfigPosition.CONFIG_TYPE + " = ? AND coalesce(booleanValue, stringValue, integerValue, decimalValue, datetimeValue) IS NOT NULL", 
								new String[] {productScopedConfigType}, 
								null);
						// The prior position has no value of this type, so the template row c is
						// used.
						if (productCursor.moveToNext() == false) {
							productCursor.close();
							productCursor = null;
						}
					}
				}
				
				// Metadata such as type, priority, data type, editor, label and limits always
				// comes from the template row c; only the value columns may come from the prior
				// position.
				ContentValues cv = new ContentValues();
				cv.put(ConfigPosition.CONFIG_TYPE, productScopedConfigType);
				cv.put(ConfigPosition.PRIORITY, c.getShort(ConfigData.COL_PRIORITY));
				cv.put(ConfigPosition.DATA_TYPE, c.getInt(ConfigData.COL_DATA_TYPE));

				// Values come from the prior position when it has a value of this type, otherwise
				// from the template.
				Cursor source = productCursor != null ? productCursor : c;
				// The template's data type chooses the value column; when the source has no value,
				// nothing is put and the inserted row stores null there.
				switch (DataType.values()[c.getInt(ConfigData.COL_DATA_TYPE)]) {
					case DATETIME:
						// TIMESTAMP1 ignores both sources and stores the time at which this config
						// row is created.
						if (ce == ConfigEditor.TIMESTAMP1) {
							// timestamp of the insert
							cv.put(ConfigPosition.DATETIME_VALUE, System.currentTimeMillis());
						} else if (source.isNull(ConfigData.COL_DATETIME_VALUE) == false) {
                            // contractDate is passed by contract insert, position insert and
                            // product change; the COPY_CONFIG operation passes null, so its
                            // datetime values are copied unchanged.
                            if (contractDate != null) {
                                // a time without date gets the date of the contract
                                Calendar reftime = Calendar.getInstance();
                                reftime.setTimeInMillis(contractDate.longValue());
                                Calendar ctime = Calendar.getInstance();
                                ctime.setTimeInMillis(source.getLong(ConfigData.COL_DATETIME_VALUE));

                                // A time-only value is stored as a moment on the epoch day in
                                // local time; it is moved to the contract's day while hour and
                                // minute are kept. Example: template 07:30 on the epoch day and
                                // contract day D give 07:30 on D, while a template that already
                                // has a real date is left as it is.
                                if (ctime.get(Calendar.YEAR) == 1970
                                        && ctime.get(Calendar.MONTH) == Calendar.JANUARY
                                        && ctime.get(Calendar.DAY_OF_YEAR) == 1) {
                                    ctime.set(Calendar.YEAR, reftime.get(Calendar.YEAR));
                                    ctime.set(Calendar.MONTH, reftime.get(Calendar.MONTH));
                                    ctime.set(Calendar.DAY_OF_YEAR, reftime.get(Calendar.DAY_OF_YEAR));
                                }
                                cv.put(ConfigPosition.DATETIME_VALUE, ctime.getTimeInMillis());
                            } else {
                                cv.put(ConfigPosition.DATETIME_VALUE, source.getLong(ConfigData.COL_DATETIME_VALUE));
                            }
						}
						break;
					case INTEGER:
						// RANDOM_NUMBER draws a fresh value for each new row instead of copying
						// one; the upper bound is ten to the power of the max length, default 6,
						// so maxLen 4 gives a value from 0 to 9999.
						if (ce == ConfigEditor.RANDOM_NUMBER) {
							int len = 6;
							if (c.isNull(ConfigData.COL_MAX_LEN) == false) {
								len = c.getInt(ConfigData.COL_MAX_LEN);
							}
							int limit = 1;
							// Example: len 3 runs three times, 1 to 10 to 100 to 1000, so nextInt
							// returns 0 to 999; stored as an integer, a draw such as 42 has fewer
							// digits than len.
							for (int back = 0; back < len; back++) {
								limit = limit * 10;
							}
							Random rd = new Random();
							cv.put(ConfigPosition.INTEGER_VALUE, rd.nextInt(limit));
						} else {
							if (source.isNull(ConfigData.COL_INTEGER_VALUE) == false) {
								cv.put(ConfigPosition.INTEGER_VALUE, source.getLong(ConfigData.COL_INTEGER_VALUE));
							}
						}
						break;
					case STRING:
						// For string configs the same editor yields len characters instead of a
						// number, default 6, again drawn fresh for every new row.
						if (ce == ConfigEditor.RANDOM_NUMBER) {
							int len = 6;
							if (c.isNull(ConfigData.COL_MAX_LEN) == false) {
								len = c.getInt(ConfigData.COL_MAX_LEN);
							}
							// digits and latin letters only
							String gen = new Random().ints('0', 'z' + 1)
									.filter(v1 -> (v1 <= '9' || v1 >= 'A') && (v1 <= 'Z' || v1 >= 'a'))
									.limit(len)
									.collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
									.toString();
							// The stream draws code points from '0' to 'z' and filters out the
							// punctuation lying between the digit, upper-case and lower-case
							// ranges, so exactly len characters are kept.
							cv.put(ConfigPosition.STRING_VALUE, gen);
						} else {
							if (source.isNull(ConfigData.COL_STRING_VALUE) == false) {
								// An EMPLOYEE field filled from the template rather than from a
								// prior position gets the reporter id from preferences, but only
								// when the template row itself has a string value.
								if(ConfigEditor.EMPLOYEE == ce && productCursor == null) {
									cv.put(ConfigPosition.STRING_VALUE, Preferences.getReporterId(getContext()));
								} else {
								    cv.put(ConfigPosition.STRING_VALUE, source.getString(ConfigData.COL_STRING_VALUE));
								}
							}
						}
						break;
					case DECIMAL:
						if (source.isNull(ConfigData.COL_DECIMAL_VALUE) == false) {
							// GPS1 coordinates are left empty here and filled asynchronously once
							// both new row URIs are known.
							if (ce == ConfigEditor.GPS1_LONGITUDE ||
								ce == ConfigEditor.GPS1_LATITUDE) {
								// ignore, set to value later
							} else {
								cv.put(ConfigPosition.DECIMAL_VALUE, source.getDouble(ConfigData.COL_DECIMAL_VALUE));
							}
						}
						break;
					case BOOLEAN:
						if (source.isNull(ConfigData.COL_BOOLEAN_VALUE) == false) {
							cv.put(ConfigPosition.BOOLEAN_VALUE, source.getInt(ConfigData.COL_BOOLEAN_VALUE));
						}
						break;
				}
				
				// The prior position cursor is closed for each template row, so at most one such
				// cursor is open at a time.
				if (productCursor != null) {
					productCursor.close();
					productCursor = null;
				}
				// The editor is copied from the template; op_pos_close, op_recalculate_quantity
				// and the work time query later find rows by this value.
				cv.put(ConfigPosition.CONFIG_EDITOR, c.getInt(ConfigData.COL_CONFIG_EDITOR));
				if (c.isNull(ConfigData.COL_LABEL) == false) {
					cv.put(ConfigPosition.LABEL, c.getString(ConfigData.COL_LABEL));
				}
				cv.put(ConfigPosition.NEED, c.getInt(ConfigData.COL_NEED));
				if (c.isNull(ConfigData.COL_NEED_LOAD) == false) {
					cv.put(ConfigPosition.NEED_LOAD, c.getInt(ConfigData.COL_NEED_LOAD));
				}
				if (c.isNull(ConfigData.COL_NEED_UNLOAD) == false) {
					cv.put(ConfigPosition.NEED_UNLOAD, c.getInt(ConfigData.COL_NEED_UNLOAD));
				}
				if (c.isNull(ConfigData.COL_UOM) == false) {
					cv.put(ConfigPosition.UOM, c.getString(ConfigData.COL_UOM));
				}
				if (c.isNull(ConfigData.COL_INPUT_MASK) == false) {
					cv.put(ConfigPosition.INPUT_MASK, c.getString(ConfigData.COL_INPUT_MASK));
				}
				if (c.isNull(ConfigData.COL_VALUE_MAP) == false) {
					cv.put(ConfigPosition.VALUE_MAP, c.getString(ConfigData.COL_VALUE_MAP));
				}
				if (c.isNull(ConfigData.COL_MIN_LEN) == false) {
					cv.put(ConfigPosition.MIN_LEN, c.getInt(ConfigData.COL_MIN_LEN));
				}
				if (c.isNull(ConfigData.COL_MAX_LEN) == false) {
					cv.put(ConfigPosition.MAX_LEN, c.getInt(ConfigData.COL_MAX_LEN));
				}
				AcoLog.d(TAG, "insert " + cv);
				// taskUri decides the target: a contract config URI reaches CONTRACT_CONFIG_FIND
				// and a position config URI reaches POSITION_CONFIG_FIND, which set the parent id.
				Uri result = insert(taskUri, cv);
				// Remembers the new rows of the GPS1 pair; when a set contains several rows of one
				// kind, only the last one is kept.
				if (ce == ConfigEditor.GPS1_LONGITUDE) {
					gpsLongitude = result;
				} else if (ce == ConfigEditor.GPS1_LATITUDE) {
					gpsLatitude = result;
				}
			}
		} finally {
			try { c.close(); } catch (Exception ex) {}
			try { productCursor.close(); } catch (Exception ex) {}
		}
		
		// Both coordinate rows must exist; the lookup finishes after copyConfig has returned, so
		// the rows are empty at first and are filled later through ContentResolver.update.
		if (gpsLongitude != null && gpsLatitude != null) {
			FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(getContext());

			Uri finalGpsLongitude = gpsLongitude;
			Uri finalGpsLatitude = gpsLatitude;
			// getLastLocation can succeed with a null location when none is known; that case and a
			// failed lookup both log a warning and show the same notification.
			client.getLastLocation()
					.addOnSuccessListener(location -> {
						if (location != null) {
							ContentValues cv = new ContentValues();
							cv.put(ConfigPosition.DECIMAL_VALUE, location.getLongitude());
							getContext().getContentResolver().update(finalGpsLongitude, cv, null, null);

							ContentValues cv2 = new ContentValues();
							cv2.put(ConfigPosition.DECIMAL_VALUE, location.getLatitude());
							getContext().getContentResolver().update(finalGpsLatitude, cv2, null, null);
						} else {
							AcoLog.w(TAG, "Location service not available");
							NotificationHelper.notifiy(getContext(), 
									NotificationHelper.ID_LOCATION, 
									R.string.location_service_not_available, 
									R.string.location_service_not_available);
						}
					})
					.addOnFailureListener((ex) -> {
						AcoLog.w(TAG, "Location service not available", ex);
						NotificationHelper.notifiy(getContext(), 
								NotificationHelper.ID_LOCATION, 
								R.string.location_service_not_available, 
								R.string.location_service_not_available);
					});
		}
	}
	
	/**
	 * Adds the values of the product (name, uom, quantity, price, location, sort key) to the position values.
	 * 
	 * @param contractUri contract of the position
	 * @param cv position values
	 * @return uris of the product and of the position template of the contract type, null if the product is unknown
	 */
	private List<Uri> addProductValues(Uri contractUri, ContentValues cv) {
		String productId = cv.getAsString(Position.PRODUCT_ID);
		// A position without a product gets no product values and no templates, so insert copies
		// no config for it.
		if (productId == null) {
			return null;
		}

		Uri productUri = Uri.withAppendedPath(Products.Product.CONTENT_URI, productId);
		Uri contractType = null;
		// The contract type supplies the calculation rule and an optional template product whose
		// config is added to every position of the contract.
		Cursor contractCursor = getContext().getContentResolver().query(
				contractUri, 
				new String[] {
						Contract.CONTRACT_TYPE
				}, 
				null, 
				null, 
				null);
		try {
			if (contractCursor != null && contractCursor.moveToNext()) {
				contractType = Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, contractCursor.getString(0));
			}
		} finally {
			if (contractCursor != null) {
				contractCursor.close();
			}
		}

		// A contract that cannot be read is handled like an unknown product.
		if (contractType == null) {
			return null;
		}
		
		CalcRule cr = CalcRule.NO_RULE;
		Uri additionalTemplateUri = null;
		Cursor contractTypeCursor = getContext().getContentResolver().query(
				contractType,
				new String[] {
						"calculationRule",
						"positionTemplateId",
				}, 
				null, 
				null, 
				null);
		try {
			if (contractTypeCursor != null && contractTypeCursor.moveToNext()) {
				// The calculation rule is stored as a CalcRule ordinal.
				cr = CalcRule.values()[contractTypeCursor.getInt(0)];
				if (contractTypeCursor.isNull(1) == false) {
					additionalTemplateUri = Uri.withAppendedPath(Products.Product.CONTENT_URI, contractTypeCursor.getString(1));
				}
			}
		} finally {
			if (contractTypeCursor != null) {
				contractTypeCursor.close();
			}
		}

		ProductType pt = ProductType.STANDARD;
		String productName = null;
		String productUom = null;
		Double productQuantity = null;
		Double productPricePerUnit = null;
		String productLocation = null;
		String productSortKey = null;
		Cursor prcursor = getContext().getContentResolver().query(
				productUri, 
				new String[] {
						"name",
						"uom",
						"defaultQuantity",
						"pricePerUnit",
						"location",
						"sortKey",
						"productType"
				}, 
				null, 
				null, 
				null);
		try {
			if (prcursor != null && prcursor.moveToNext()) {
				productName = prcursor.getString(0);
				productUom = prcursor.getString(1);
				if (prcursor.isNull(2) == false) {
					productQuantity = prcursor.getDouble(2);
				}
				if (prcursor.isNull(3) == false) {
					productPricePerUnit = prcursor.getDouble(3);
				}
				if (prcursor.isNull(4) == false) {
					productLocation = prcursor.getString(4);
				}
				if (prcursor.isNull(5) == false) {
					productSortKey = prcursor.getString(5);
				}
				// The product type is read as an ordinal from the last projected column.
				pt = ProductType.values()[prcursor.getInt(6)];
			}
		} finally {
			if (prcursor != null) {
				prcursor.close();
			}
		}

		// A product row without a name counts as unknown, and so does a product that is not found.
		if (productName == null) {
			return null;
		}

		// For ANIMAL products the template product's default quantity and unit replace the
		// product's own; a null unit in the template sets the unit to null.
		if (additionalTemplateUri != null && pt == ProductType.ANIMAL) {
			Cursor c = getContext().getContentResolver().query(
					additionalTemplateUri, 
					new String[] {
							"defaultQuantity",
							"uom"
					}, 
					null, 
					null, 
					null);
			try {
				if (c != null && c.moveToNext()) {
					if (c.isNull(0) == false) {
						productQuantity = c.getDouble(0);
					}
					productUom = c.getString(1);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		
		// Caller-supplied name, price, quantity and location are kept, and product values only
		// fill the gaps; sort key and unit, by contrast, are always written from the product.
		if (cv.containsKey(Position.NAME) == false) {
			cv.put(Position.NAME, productName);
		}
		if (productSortKey != null) {
			cv.put(Position.PRODUCT_SORTKEY, productSortKey);
		} else if (pt == ProductType.ANIMAL){
	        // An ANIMAL position without a sort key is ordered by creation time: the current
	        // milliseconds are padded with zeros to 14 digits so the text sorts the same way as
	        // the number.
	        DecimalFormat df = new DecimalFormat("00000000000000");
	        cv.put(Position.PRODUCT_SORTKEY, df.format(System.currentTimeMillis()));
		} else {
		    // An explicit null clears a sort key left by a previous product when this runs from
		    // the update path.
		    cv.putNull(Position.PRODUCT_SORTKEY);
		}
		cv.put(Position.UOM, productUom);
		// A price is carried over only when the contract type has a calculation rule.
		if (cr != CalcRule.NO_RULE && productPricePerUnit != null) {
			if (cv.containsKey(Position.PRICE_PER_UNIT) == false) {
				cv.put(Position.PRICE_PER_UNIT, productPricePerUnit);
			}
		}
		if (cv.containsKey(Position.QUANTITY) == false && productQuantity != null) {
			cv.put(Position.QUANTITY, productQuantity);
		}
		if (cv.containsKey(Position.LOCATION) == false && productLocation != null) {
			cv.put(Position.LOCATION, productLocation);
		}
		
		// The product comes first and the template second; insert copies config in this order.
		if (additionalTemplateUri != null) {
			return Arrays.asList(productUri, additionalTemplateUri);
		} else {
			return Arrays.asList(productUri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

		long rowID;
		
		switch (uriMatcher.match(uri)) {
		case CONTRACT_FIND: {

            // NO_POSITIONS is a request flag, not a column: its presence, whatever its value,
            // suppresses automatic positions, and it is removed so the insert does not name an
            // unknown column.
            boolean noPositions = contentValues.containsKey(Contract.NO_POSITIONS);
			contentValues.remove(Contract.NO_POSITIONS);
			
			if (contentValues.containsKey(Contract.SERVER_ID) == false) {
				// A locally created contract gets a server id made of the prefix 'mdc:' and a
				// random UUID, so the required-field check below finds one.
				contentValues.put(Contract.SERVER_ID, "mdc:" + UUID.randomUUID().toString());
			}

			// New contracts start with sync state NEW and contract state OPEN unless the caller
			// sets them.
			if (contentValues.containsKey(Contract.SYNC_STATE) == false) {
				contentValues.put(Contract.SYNC_STATE, SyncState.NEW.ordinal());
			}

			if (contentValues.containsKey(Contract.CONTRACT_STATE) == false) {
				contentValues.put(Contract.CONTRACT_STATE, ContractState.OPEN.ordinal());
			}

			if (contentValues.containsKey(Contract.RESOUCE_ID) == false) {
				String resourceId = Preferences.getResourceId(getContext());
				if (resourceId != null) {
					contentValues.put(Contract.RESOUCE_ID, resourceId);
				}
			}

            // Payment terms default to CASH only for invoice and credit-customer contract types;
            // isInvoice is asked only when a contract type is present.
            if (contentValues.containsKey(Contract.PAYMENT_TERMS) == false && contentValues.containsKey(Contract.CONTRACT_TYPE)) {
                if (isInvoice((String) contentValues.get(Contract.CONTRACT_TYPE))) {
                    contentValues.put(Contract.PAYMENT_TERMS, PaymentTerms.CASH.ordinal());
                }
            }

            contentValues.put(Contract.MODIFIED_AT, System.currentTimeMillis());

			// The check runs after the defaults, so server id and both states are always present
			// unless the caller put them as null; CONTRACT_DATE1, CONTRACT_TYPE and CONTRACT_NAME
			// must come from the caller. Failing here writes nothing.
			for (String fn : Contract.REQUIRED_FIELDS) {
				if (contentValues.containsKey(fn) == false || contentValues.get(fn) == null) {
					throw new SQLException("Missing value (" + fn + " in insert " + uri);
				}
			}

			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
			// success.
			rowID = db.insert("contract", null, contentValues);
			
			if (rowID > 0) {
				Uri uri2 = ContentUris.withAppendedId(Contract.CONTENT_URI, rowID);

				// Config is copied from the contract type once the row exists, because the config
				// URI carries the new contract id; CONTRACT_DATE1 is passed so time-only defaults
				// get the contract's day.
				String contractTypePk = contentValues.getAsString(Contract.CONTRACT_TYPE);
				Uri ct = Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, contractTypePk);
				copyConfig(	
						Configuration.ConfigContractType.contentUri(ct), 
						ConfigContract.contentUri(uri2),
                        null,
                        contentValues.getAsLong(Contract.CONTRACT_DATE1));
				
				// Each automatic position goes through the position insert, which re-derives the
				// contract state on its own.
				if (!noPositions) {
					createDisposedAndAutoPositions(uri2);
				}
				
				// The notification is sent last, after config and positions exist, so observers
				// never see a half-filled contract.
				getContext().getContentResolver().notifyChange(uri2, null);
				
				return uri2;
			}
			throw new SQLException("Failed to insert row into " + uri);
		}

		case CONTRACT_CONFIG_FIND: {
            
            // The parent id taken from the URI overrides any CONTRACT_ID already in the values.
            long configContractId = Long.parseLong(uri.getPathSegments().get(1));
            Uri contract = ContentUris.withAppendedId(Contract.CONTENT_URI, configContractId);
            
            contentValues.put(ConfigContract.CONTRACT_ID, configContractId);

            rowID = db.insert("configContract", null, contentValues);

            if (rowID > 0) {
                Uri newConfig = ConfigContract.contentUri(contract);
				newConfig = ContentUris.withAppendedId(newConfig, rowID);
				getContext().getContentResolver().notifyChange(newConfig, null);
				
				return newConfig;
			}
			
			throw new SQLException("Failed to insert row into " + uri);
		}

        case POSITION_CONFIG_FIND: {
            
            // Segment 1 is the contract id and segment 3 the position id; the first only serves to
            // build the returned URI.
            long configContractId = Long.parseLong(uri.getPathSegments().get(1));
            long configPositionId = Long.parseLong(uri.getPathSegments().get(3));
            Uri contract = ContentUris.withAppendedId(Contract.CONTENT_URI, configContractId);
            Uri position = ContentUris.withAppendedId(
            		Position.contentUri(contract),
            		configPositionId);
            
            // POSITION_ID names the configPosition column called 'contract', which holds the
            // position id.
            contentValues.put(ConfigPosition.POSITION_ID, configPositionId);
            
            rowID = db.insert("configPosition", null, contentValues);

            if (rowID > 0) {
				Uri newConfig = ConfigPosition.contentUri(position);
				newConfig = ContentUris.withAppendedId(newConfig, rowID);
				getContext().getContentResolver().notifyChange(newConfig, null);
				
				return newConfig;
			}
			
			throw new SQLException("Failed to insert row into " + uri);
		}
        
		case POSITION_FIND: {
            // IGNORE_CONFIG is a flag like NO_POSITIONS: its presence suppresses config copying,
            // and it is removed before the insert.
            boolean ignoreCopyConfig = contentValues.containsKey(Position.IGNORE_CONFIG);
            contentValues.remove(Position.IGNORE_CONFIG);
        	
            long contractId = Long.parseLong(uri.getPathSegments().get(1));
			Uri contract = ContentUris.withAppendedId(Contract.CONTENT_URI, contractId);
			
	        contentValues.put(Position.CONTRACT_ID, contractId);
	        
			if (contentValues.containsKey(Position.SERVER_ID) == false) {
				contentValues.put(Position.SERVER_ID, "mdc:" + UUID.randomUUID().toString());
			}

			// A state is derived only when the caller gave none: a product whose choice URI
			// returns rows starts PENDING_PRODUCT_CHOICE, otherwise the position starts OPEN.
			if (!contentValues.containsKey(Position.POSITION_STATE)) {
			    //check if related product should be inserted here
			    boolean requirePending = false;
			    if (contentValues.containsKey(Position.PRODUCT_ID)) {
			        String productId = contentValues.getAsString(Position.PRODUCT_ID);
			        Cursor cursor = null;
			        try {
                        cursor = getContext().getContentResolver().query(
                                Products.Product.choiceUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, productId)),
                                new String[] {"_id"}, 
                                null, 
                                null, 
                                null);
                        if (cursor != null && cursor.moveToNext()) {
                            contentValues.put(Position.POSITION_STATE, Position.PositionState.PENDING_PRODUCT_CHOICE.ordinal());
                            requirePending = true;
                        }
			        } finally {
			            try {
			                cursor.close();
			            } catch (Exception ex) {}
			        }
			    }
                if (requirePending == false) {
                    contentValues.put(Position.POSITION_STATE, Position.PositionState.OPEN.ordinal());
                }
			}

			// Runs before the required-field check; a null result means no product config will be
			// copied later.
			List<Uri> products = addProductValues(contract, contentValues);
			
			if (contentValues.containsKey(Position.TRANSPORTATION_GROUP)) {
				// The marker value asks for a new transportation group; it is replaced by the key
				// of a group created from the product id and the name that addProductValues has
				// just filled in.
				if (	Position.NEW_TRANSPORTATION_GROUP_ID.equals(
							contentValues.getAsString(Position.TRANSPORTATION_GROUP))) {
					if (	contentValues.containsKey(Position.PRODUCT_ID) == false ||
							contentValues.containsKey(Position.NAME) == false) {
						throw new SQLException("Missing product in insert " + uri);
					}
					
					contentValues.put(Position.TRANSPORTATION_GROUP, 
							op_create_transportation_group(db,
									contentValues.getAsString(Position.PRODUCT_ID), 
									contentValues.getAsString(Position.NAME)));				
				}
			}

			// Server id and contract id are set above, so this only fails when the caller put an
			// explicit null server id, which containsKey still reports as present.
			for (String fn : Position.REQUIRED_FIELDS) {
				if (contentValues.containsKey(fn) == false || contentValues.get(fn) == null) {
					throw new SQLException("Missing value (" + fn + " in insert " + uri);
				}
			}

			// Derived amounts from CalculationRules are merged in first, so the row is written
			// complete in one insert.
			ContentValues cv = CalculationRules.recalculatePosition(
		    		contentValues, 
		    		ContentUris.withAppendedId(Contract.CONTENT_URI, contractId), 
		    		getContext());
		    
			contentValues.putAll(cv);
			
			rowID = db.insert("position", null, contentValues);

			// Contract date and type are read whether or not the insert succeeded; the date
			// completes time-only config values and the template product decides how the prior
			// position is chosen.
			Cursor c = getContext().getContentResolver().query(
					contract, 
					new String[] {
							Contract.CONTRACT_DATE1,
							Contract.CONTRACT_TYPE
					}, 
					null, null, null);
			Uri specialProduct = null;
			String productId = contentValues.getAsString(Position.PRODUCT_ID);
            Long ctime = null;
			try {
				if (c.moveToNext()) {
                    ctime = c.getLong(0);
					Uri contractType = 
							Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, c.getString(1));
					Cursor cp = getContext().getContentResolver().query(contractType, new String[] {
							"positionTemplateId"
					}, null, null, null);
					try {
						if (cp != null && cp.moveToNext()	&& cp.isNull(0) == false) {
							specialProduct = Uri.withAppendedPath(Products.Product.CONTENT_URI, cp.getString(0));
						}
					} finally {
						if (cp != null) {
							cp.close();
						}
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			
			if (rowID > 0) {
				//insert default properties for product
				uri =  ContentUris.withAppendedId(uri, rowID);

				// Config is copied unless suppressed or the product still has to be chosen; the
				// update path copies it once the choice is made. POSITION_STATE was set above
				// whenever the caller omitted it.
				if (ignoreCopyConfig == false &&
						contentValues.getAsInteger(Position.POSITION_STATE) != PositionState.PENDING_PRODUCT_CHOICE.ordinal()) {
					Cursor cursor = null;
					Uri uriOfSimilar = null;
					// Without a template product the prior position is the newest other position
					// with the same product; with one, it is the newest other position of the
					// contract, whatever its product.
					if (specialProduct == null) {
						try {
						cursor = getContext().getContentResolver().query(
								Position.contentUri(contract), 
								new String[] {
										Position.ID
								}, 
								Position.PRODUCT_ID + " = ? AND " + Position.ID + " <> ?", 
								new String[] {
										productId, 
										Long.toString(rowID)
								}, 
								Position.ID + " DESC ");
							if (cursor.moveToNext()) {
								uriOfSimilar = ContentUris.withAppendedId(Position.contentUri(contract), cursor.getLong(0));
							}
						} finally {
							try { cursor.close(); } catch (Exception ex) {}
						}
					} else {
						try {
							cursor = getContext().getContentResolver().query(
									Position.contentUri(contract), 
									new String[] {
											Position.ID
									}, 
									Position.ID + " <> ?", 
									new String[] {
											Long.toString(rowID)
									}, 
									Position.ID + " DESC ");
							if (cursor.moveToNext()) {
								uriOfSimilar = ContentUris.withAppendedId(Position.contentUri(contract), cursor.getLong(0));
							}
						} finally {
							try { cursor.close(); } catch (Exception ex) {}
						}
					}
					// Product config is copied before template config, both with the same prior
					// position and contract date.
					if (products != null)
					for (Uri product : products) {
						copyConfig(
								Products.ConfigProduct.contentUri(product), 
								ConfigPosition.contentUri(uri),
								uriOfSimilar,
								ctime);
					}
					// Quantity formulas run only after the config rows they read exist.
					op_recalculate_quantity(uri);
				}

                // The contract state is re-derived for every position insert, totals only when a
                // value that feeds them is present; MODIFIED_AT makes sure the contract row is
                // written even when nothing else changed.
                ContentValues contentValues2 = Contracts.updateContractStates(contract, getContext());

                if (contentValues.containsKey(Position.QUANTITY)
                    || contentValues.containsKey(Position.PRICE_PER_UNIT)
                    || contentValues.containsKey(Position.DISCOUNT_PERCENT)) {
                    contentValues2.putAll(CalculationRules.recalculateContract(contract, getContext()));
                }

                contentValues2.put(Contract.MODIFIED_AT, System.currentTimeMillis());
                // The contract is notified only when something beyond sync state and timestamps
                // changed; MODIFIED_AT alone does not count.
                if (updateContractDerivates(contract, contentValues2)) {
					getContext().getContentResolver().notifyChange(contract, null);
				}

				getContext().getContentResolver().notifyChange(uri, null);
				
				return uri;
			}
			
			throw new SQLException("Failed to insert row into " + uri);
		}

		case PICTURE_FIND: {
			long contractId = Long.parseLong(uri.getPathSegments().get(1));

			Uri contract = ContentUris.withAppendedId(Contract.CONTENT_URI, contractId);
			
			// A picture without a THUMBNAIL key is refused before anything is written.
			if (contentValues.containsKey(Picture.THUMBNAIL) == false) {
				throw new SQLException("missing thumbnail");
			}
			
			if (contentValues.containsKey(Picture.SERVER_ID) == false) {
				contentValues.put(Picture.SERVER_ID, "mdc:" + UUID.randomUUID().toString());
			}

			// Without a name but with a type, the name becomes the type's prefix, a dash and a
			// timestamp in yyyyMMddHHmmssSSS form; with neither, no name is set.
			if (contentValues.containsKey(Picture.NAME) == false) {
			    if (contentValues.containsKey(Picture.TYPE)) {
                    DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    String time = df.format(new Date());
                    contentValues.put(Picture.NAME, 
                            Picture.Type.values()[contentValues.getAsInteger(Picture.TYPE)].prefix() + "-" + time);
                }
			}
			
			contentValues.put(Picture.CONTRACT_ID, contractId);
			contentValues.put(Picture.SYNC_STATE, Picture.SyncState.NEW.ordinal());

			// Only a path is reserved here; the image is written later through openFile, which
			// finds the path in the _data column.
			File pict = new File(
					getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), 
					UUID.randomUUID().toString() + ".jpeg");
			contentValues.put(Picture.IMAGE_FILE_NAME, pict.getAbsolutePath());
			
			AcoLog.d(TAG, "picture file " + pict.getAbsolutePath());
			
			rowID = db.insert("picture", null, contentValues);
			
			if (rowID > 0) {
				Uri p = ContentUris.withAppendedId(uri, rowID);
				
				// A new picture counts as a change to the contract, so its states are re-derived;
				// the boolean result is not used and the contract is not notified.
				updateContractDerivates(contract, updateContractStates(contract, getContext()));
				
				getContext().getContentResolver().notifyChange(p, null);
				
				return p;
			}
			
			throw new SQLException("Failed to insert row into " + uri);
		}

        case LOCATION_TRACE_FIND: {
            // Location traces are stored as given, without defaults or checks.
            rowID = db.insert("locationTrace", null, contentValues);

            if (rowID > 0) {
                Uri newTrace = ContentUris.withAppendedId(LocationTrace.CONTENT_URI, rowID);
                getContext().getContentResolver().notifyChange(newTrace, null);

                return newTrace;
            }

            throw new SQLException("Failed to insert row into " + uri);
        }

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}
	
	/**
	 * Insert a new transportation group.
	 * 
	 * @param group name of the new transportation group
	 * @param productId product the group refers to
	 * 
	 * @return a unique key of the new transportation group
	 */
	private String op_create_transportation_group(SQLiteDatabase db, String productId, String group) {
		ContentValues cv = new ContentValues();
		
		// The random key, not the row id, is what positions store in TRANSPORTATION_GROUP and what
		// deleteObsoleteTransportationGroups matches on.
		String unique = UUID.randomUUID().toString();
		
		cv.put(TransportationGroup.KEY, unique);
		cv.put(TransportationGroup.IS_CLOSED, 0);
		cv.put(TransportationGroup.CREATED_AT, System.currentTimeMillis());
		cv.put(TransportationGroup.NAME, group);
		cv.put(TransportationGroup.PRODUCT_ID, productId);
		
		long rowID = db.insert("transportationGroup", null, cv);
		
		// A failed insert throws, so no caller ever receives a key without a stored group.
		if (rowID <= 0) {
			throw new SQLException("Failed to insert transportationGroup for " + productId);
		}
		
		return unique;
	}
	
	/**
	 * Close position means:
	 * <ul>
	 * <li>Update values in position config with external information (gps coordinates, timestamp).</li>
	 * <li>Update position to closed.</li>
	 * </ul>
	 * 
	 * @param uri
	 */
	private void op_pos_close (Uri uri) {
		//gather config info
		Cursor c = null;
		Uri configUri = ConfigPosition.contentUri(uri);
		ConfigData latitude = null;
		ConfigData longitude = null;
		ConfigData timeRef = null;
		try {
			c = query(
					configUri,
					ConfigData.PROJECTION, 
					null, null, null);
			// Only the last row of each editor kind is kept when a position has several.
			while (c.moveToNext()) {
				ConfigEditor ce = ConfigEditor.values()[c.getInt(ConfigData.COL_CONFIG_EDITOR)];
				switch (ce) {
				case GPS_LATITUDE:
					latitude = new ConfigData(configUri, c);
					break;
				case GPS_LONGITUDE:
					longitude = new ConfigData(configUri, c);
					break;
				// TIMESTAMP falls through to the empty default, which does nothing more.
				case TIMESTAMP:
					timeRef = new ConfigData(configUri, c);
				default:
				}
			}
		} finally {
			try { c.close(); } catch (Exception ex) {}
		}
		
		// GPS coordinates are filled asynchronously; by the time they arrive the position has
		// already been set to CLOSED below.
		if (latitude != null && longitude != null) {
			ConfigData finalLongitude = longitude;
			ConfigData finalLatitude = latitude;
			FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(getContext());
			client.getLastLocation()
			.addOnSuccessListener(task -> {
				if (task != null) {
					ContentValues cv = new ContentValues();
					cv.put(ConfigPosition.DECIMAL_VALUE, task.getLongitude());
					getContext().getContentResolver().update(finalLongitude.getUri(), cv, null, null);

					ContentValues cv2 = new ContentValues();
					cv2.put(ConfigPosition.DECIMAL_VALUE, task.getLatitude());
					getContext().getContentResolver().update(finalLatitude.getUri(), cv2, null, null);
				} else {
					AcoLog.w(TAG, "Location service not available");
					NotificationHelper.notifiy(getContext(), 
							NotificationHelper.ID_LOCATION, 
							R.string.location_service_not_available, 
							R.string.location_service_not_available);
				}
			})
			.addOnFailureListener((ex) -> {
				AcoLog.w(TAG, "Location service not available", ex);
				NotificationHelper.notifiy(getContext(), 
						NotificationHelper.ID_LOCATION, 
						R.string.location_service_not_available, 
						R.string.location_service_not_available);
			});
		}
		
		// The timestamp is written synchronously, before the state change.
		if (timeRef != null) {
			ContentValues cv = new ContentValues();
			cv.put(ConfigPosition.DATETIME_VALUE, System.currentTimeMillis());
			getContext().getContentResolver().update(timeRef.getUri(), cv, null, null);
		}

		ContentValues cv = new ContentValues();
		cv.put(Position.POSITION_STATE, PositionState.CLOSED.ordinal());
		// The state change goes through update, which re-derives the contract, so a contract whose
		// last open position closes becomes READY.
		update(uri, cv, null, null);
	}
	
	/**
	 * Inserts a child position for every option of the position's product.
	 * 
	 * @param uri position to add the related positions to
	 */
	private void op_pos_create_related_positions(Uri uri) {
        Uri product = null;
	    Cursor c = null;
	    Cursor cp = null;
	    try {
	        c = query(uri, new String[] {Position.PRODUCT_ID}, null, null, null);
	        if (c != null && c.moveToFirst()) {
	            String pid = c.getString(0);
	            // Segment 1 of the position URI is the contract id and segment 3 the position id,
	            // which becomes PARENT_ID of every child.
	            Uri main = Uri.withAppendedPath(Contract.CONTENT_URI, uri.getPathSegments().get(1));
	            Uri target = Position.contentUri(main);
	            product = Products.Product.optionUri(
                        Uri.withAppendedPath(Products.Product.CONTENT_URI, pid));
	            // Options are inserted with sorted ones first by sortKey, unsorted ones last, and
	            // then by name, so the children get ascending row ids in that order.
	            cp = getContext().getContentResolver().query(
	                    product,
		    		    new String[] {
				                "serverId"
		    		    },
		    		    null, null, 
						"case when sortKey is null then 1 else 0 end, sortKey COLLATE LOCALIZED ASC," +
								"name COLLATE LOCALIZED ASC");
	            if (cp != null) {
	                while (cp.moveToNext()) {
	                    pid = cp.getString(0);
	                    ContentValues cv = new ContentValues();
	                    cv.put(Position.PRODUCT_ID, pid);
	                    cv.put(Position.PARENT_ID, uri.getPathSegments().get(3));
						// Each child goes through insert and so gets product values, a state and
						// config; insert itself does not create options of the child.
						insert(target, cv);
	                }
	            }
	        } else {
	            // An unreadable position only logs a warning; nothing is inserted.
	            AcoLog.w(TAG, "could not read product " + uri);
	        }
	    } finally {
	        try {
		    	c.close();
	        } catch (Exception ex) {}
	        try {
		    	cp.close();
	        } catch (Exception ex) {}
        }
	}

	/**
	 * Sets the position back to OPEN through update, which re-derives the contract so a READY
	 * contract returns to OPEN.
	 */
	private void op_pos_reopen(Uri uri) {
		ContentValues cv = new ContentValues();
		cv.put(Position.POSITION_STATE, PositionState.OPEN.ordinal());
		update(uri, cv, null, null);
	}
	
	/**
	 * Recalculates the quantity field, based on various entries in the positions config data.
	 * 
	 * @param uri position to be recalculated
	 */
	private void op_recalculate_quantity(Uri uri) {
		List<ConfigData> instances = new ArrayList<ConfigData>();
		ConfigEditorFormula formula = ConfigEditorFormula.NONE;
		Double quantity = null;
		String uom = null;
		
		Cursor c = null;
		Cursor cp = null;
		try {
			Uri cposUri = ConfigPosition.contentUri(uri);
			c = query(
				cposUri, 
				ConfigData.PROJECTION, 
				null, 
				null, 
				null);
			// Every config row whose editor names a formula other than NONE is collected; the
			// formula of the last such row wins, so one position is expected to use a single
			// formula.
			while (c.moveToNext()) {
				ConfigEditor ce = ConfigEditor.values()[c.getInt(ConfigData.COL_CONFIG_EDITOR)];
				if (ce.formula() != null && ce.formula().equals(ConfigEditorFormula.NONE.name()) == false) {
					instances.add(new ConfigData(cposUri, c));
					formula = ConfigEditorFormula.valueOf(ce.formula());
				}
			}
			
			// The current quantity and unit are read first; when a formula lacks inputs, this
			// quantity is written back unchanged apart from rounding.
			cp = query(uri, new String[] {
					Position.QUANTITY,
					Position.UOM
			}, null, null, null);
    		if (cp.moveToNext()) {
    			if (cp.isNull(0) == false) {
    				quantity = cp.getDouble(0);
    			}
    			uom = cp.getString(1);
    		}
		} finally {
			try { c.close(); } catch (Exception ex) {}
			try { cp.close(); } catch (Exception ex) {}
		}
		
		// The collected rows are the only inputs; getWithEditor returns null for an editor without
		// a row.
		ConfigSet configSet = new ConfigSet(instances.toArray(new ConfigData[0]));
		
		switch (formula) {
		case TRUCKWEIGHT:
			Double entry = null;
			Double exit = null;
			if (configSet.getWithEditor(ConfigEditor.TRUCK_ENTRY_WEIGHT) != null) {
				entry = (Double)configSet.getWithEditor(ConfigEditor.TRUCK_ENTRY_WEIGHT).getValue();
			}
			if (configSet.getWithEditor(ConfigEditor.TRUCK_EXIT_WEIGHT) != null) {
				exit = (Double)configSet.getWithEditor(ConfigEditor.TRUCK_EXIT_WEIGHT).getValue();
			}

			if (entry != null && exit != null) {
				// Example: entry weight 18500 and exit weight 7200 give a quantity of 11300.
				quantity = entry - exit;
			}
			break;
		case COUNTER:
			Double start = null;
			Double end = null;
			Double coefficient = null;
			if (configSet.getWithEditor(ConfigEditor.COUNTER_START) != null) {
				start = (Double)configSet.getWithEditor(ConfigEditor.COUNTER_START).getValue();
			}
			if (configSet.getWithEditor(ConfigEditor.COUNTER_END) != null) {
				end = (Double)configSet.getWithEditor(ConfigEditor.COUNTER_END).getValue();
			}
			if (configSet.getWithEditor(ConfigEditor.COUNTER_COEFFICIENT) != null) {
				coefficient = (Double)configSet.getWithEditor(ConfigEditor.COUNTER_COEFFICIENT).getValue();
			}

			// Readings are used only when start is not greater than end, and the coefficient
			// defaults to 1. Example: start 120.5, end 130.5, coefficient 2 give 20.
			if (start != null && end != null && start <= end) {
				if (coefficient == null) {
					coefficient = Double.valueOf(1);
				}
				quantity = (end - start) * coefficient;
			}
			break;
        case COUNTER3:
            Integer bucketCount = null;
            Double bucketContent = null;
            Double counterCoefficient = null;
            if (configSet.getWithEditor(ConfigEditor.COUNTER3_COUNT) != null) {
            	bucketCount = (Integer)configSet.getWithEditor(ConfigEditor.COUNTER3_COUNT).getValue();
            }
            if (configSet.getWithEditor(ConfigEditor.COUNTER3_CONVERSION) != null) {
            	bucketContent = (Double)configSet.getWithEditor(ConfigEditor.COUNTER3_CONVERSION).getValue();
            }
            if (configSet.getWithEditor(ConfigEditor.COUNTER3_COEFFICIENT) != null) {
            	counterCoefficient = (Double)configSet.getWithEditor(ConfigEditor.COUNTER3_COEFFICIENT).getValue();
            }

            // The coefficient defaults to 1. Example: 12 buckets with a content of 0.5 and no
            // coefficient give 6.
            if (bucketCount != null && bucketContent != null) {
                if (counterCoefficient == null) {
                	counterCoefficient = 1.0;
                }
                quantity = bucketCount * bucketContent * counterCoefficient;
            }
            break;
		case QUANTITYCALC1:
            Double field1 = null;
            Double field2 = null;
            Double percent = null;
            if (configSet.getWithEditor(ConfigEditor.QUANTITYCALC1_FIELD1) != null) {
            	field1 = (Double)configSet.getWithEditor(ConfigEditor.QUANTITYCALC1_FIELD1).getValue();
            }
            if (configSet.getWithEditor(ConfigEditor.QUANTITYCALC1_FIELD2) != null) {
            	field2 = (Double)configSet.getWithEditor(ConfigEditor.QUANTITYCALC1_FIELD2).getValue();
            }
            if (configSet.getWithEditor(ConfigEditor.QUANTITYCALC1_COEFFICIENT) != null) {
            	percent = (Double)configSet.getWithEditor(ConfigEditor.QUANTITYCALC1_COEFFICIENT).getValue();
            }
            // The percent factor defaults to 0.01. Example: 200 times 50 times 0.01 gives 100.
            if (field1 != null && field2 != null) {
                if (percent == null) {
                	percent = 0.01;
                }
                quantity = field1 * field2 * percent;
            }
			break;
		case QUANTITYCALC2:
            Double area = null;
            Double areaDensity = null;
            Double packageSize = null;
            Double calcCoefficient = null;
            if (configSet.getWithEditor(ConfigEditor.QUANTITYCALC2_AREA) != null) {
            	area = (Double)configSet.getWithEditor(ConfigEditor.QUANTITYCALC2_AREA).getValue();
            }
            if (configSet.getWithEditor(ConfigEditor.QUANTITYCALC2_AREALDENSITY) != null) {
            	areaDensity = (Double)configSet.getWithEditor(ConfigEditor.QUANTITYCALC2_AREALDENSITY).getValue();
            }
            if (configSet.getWithEditor(ConfigEditor.QUANTITYCALC2_PACKAGESIZE) != null) {
            	packageSize = (Double)configSet.getWithEditor(ConfigEditor.QUANTITYCALC2_PACKAGESIZE).getValue();
            }
            if (configSet.getWithEditor(ConfigEditor.QUANTITYCALC2_COEFFICIENT) != null) {
            	calcCoefficient = (Double)configSet.getWithEditor(ConfigEditor.QUANTITYCALC2_COEFFICIENT).getValue();
            }
            // A package size of zero leaves the quantity unchanged instead of dividing by it.
            // Example: area 100, density 2.5, coefficient 1 and package size 25 give 10.
            if (area != null && areaDensity != null && packageSize != null && packageSize != 0) {
                if (calcCoefficient == null) {
                	calcCoefficient = 1.0;
                }
                quantity = area * areaDensity * calcCoefficient / packageSize;
            }
			break;
		case DATE_DIFF:
            Date dateBegin = null;
            Date dateEnd = null;
            if (configSet.getWithEditor(ConfigEditor.DATE_DIFF_BEGIN) != null) {
            	dateBegin = (Date)configSet.getWithEditor(ConfigEditor.DATE_DIFF_BEGIN).getValue();
            }
            if (configSet.getWithEditor(ConfigEditor.DATE_DIFF_END) != null) {
            	dateEnd = (Date)configSet.getWithEditor(ConfigEditor.DATE_DIFF_END).getValue();
            }
            if (dateBegin != null && dateEnd != null) {
                // The day count comes from Duration.daysBetweenInclusive and is stored as a
                // decimal quantity.
                quantity = (double)Duration.daysBetweenInclusive(dateBegin, dateEnd);
            }
			break;
		case WORKTIME:
			// The result is in hours unless the unit is 'min' (any case); a null unit also means
			// hours.
			boolean doHours = uom == null || ("min".equalsIgnoreCase(uom) == false);
			Date dstart = null;
			Date dend = null;
			Integer minutesBreak = null;
			if (configSet.getWithEditor(ConfigEditor.WORKTIME_START) != null) {
				dstart = (Date)configSet.getWithEditor(ConfigEditor.WORKTIME_START).getValue();
			}
			if (configSet.getWithEditor(ConfigEditor.WORKTIME_END) != null) {
				dend = (Date)configSet.getWithEditor(ConfigEditor.WORKTIME_END).getValue();
			}
			if (configSet.getWithEditor(ConfigEditor.WORKTIME_BREAK) != null) {
				minutesBreak = (Integer)configSet.getWithEditor(ConfigEditor.WORKTIME_BREAK).getValue();
			}
			
			if (dstart != null && dend != null) {
				long msctime = 0;
				long msdbreak = 0;
				if (minutesBreak != null) {
					msdbreak = minutesBreak.intValue() * 60000L;
				}
				long msdwork = 0;
				// An end not after start gives zero time, and a break at least as long as the span
				// gives zero work. Example: 08:00 to 12:30 with a 30 minute break gives 4 hours,
				// or 240 when the unit is min.
				if (dstart.before(dend)) {
					msctime = dend.getTime() - dstart.getTime();
				}
				if (msdbreak < msctime) {
					msdwork = msctime - msdbreak;
				}
				
                quantity = msdwork / (doHours ? 3600000.0 : 60000.0);
			}
			
			break;
		case WORKTIME2:
			boolean doHoursAll = uom == null || ("min".equalsIgnoreCase(uom) == false);
			Date dstart2 = null;
			Date dend2 = null;
			Integer minutesBreak2 = null;
			Integer persons = null;
			if (configSet.getWithEditor(ConfigEditor.WORKTIME2_START) != null) {
				dstart2 = (Date)configSet.getWithEditor(ConfigEditor.WORKTIME2_START).getValue();
			}
			if (configSet.getWithEditor(ConfigEditor.WORKTIME2_END) != null) {
				dend2 = (Date)configSet.getWithEditor(ConfigEditor.WORKTIME2_END).getValue();
			}
			if (configSet.getWithEditor(ConfigEditor.WORKTIME2_BREAK) != null) {
				minutesBreak2 = (Integer)configSet.getWithEditor(ConfigEditor.WORKTIME2_BREAK).getValue();
			}
			if (configSet.getWithEditor(ConfigEditor.WORKTIME2_COUNT) != null) {
				persons = (Integer)configSet.getWithEditor(ConfigEditor.WORKTIME2_COUNT).getValue();
			}
			
			if (dstart2 != null && dend2 != null && persons != null) {
				long msctime2 = 0;
				long msdbreak2 = 0;
				if (minutesBreak2 != null) {
					msdbreak2 = minutesBreak2.intValue() * 60000L;
				}
				long msdwork2 = 0;
				if (dstart2.before(dend2)) {
					msctime2 = dend2.getTime() - dstart2.getTime();
				}
				if (msdbreak2 < msctime2) {
					msdwork2 = msctime2 - msdbreak2;
				}
				// Net work time is multiplied by the number of persons. Example: 3 hours of work
				// and 2 persons give 6 hours.
				msdwork2 = msdwork2 * persons.intValue();

                quantity = msdwork2 / (doHoursAll ? 3600000.0 : 60000.0);
			}
			
			break;
		case NONE:
			break;
		default:
			throw new UnsupportedOperationException(formula.name());
		}
		
		// The result is rounded to two decimals with Math.round, so 10 divided by 3 becomes 3.33;
		// a null quantity clears the column. The write goes through update, which recalculates
		// position amounts and contract totals because QUANTITY is present.
		if (formula != ConfigEditorFormula.NONE) {
			ContentValues cv = new ContentValues();
			if (quantity != null) {
				cv.put(Position.QUANTITY,  
				Double.valueOf(Math.round(quantity * 100.0) / 100.0));
			} else {
				cv.putNull(Position.QUANTITY);
			}
			update(uri, cv, null, null);
		}
	}
	
	/**
	 * Sets the contract to LOCKED or CLOSED through update, then, when the contract has an order
	 * and its closeOrder contract config is true, deletes that order's group assignments in the
	 * configuration provider by the order's server id.
	 */
	private void op_contract_close(Uri uri, boolean locked) {
		ContentValues cv = new ContentValues();
		cv.put(Contract.CONTRACT_STATE,
				locked ? ContractState.LOCKED.ordinal() : ContractState.CLOSED.ordinal());
		update(uri, cv, null, null);

		Cursor cContract = null;
		Cursor cConfig = null;
		try {
			cContract = query(uri, new String[] {
					Contract.ORDER_ID
			}, null, null, null);
			// Contracts without an order skip the closeOrder check entirely.
			if (cContract.moveToNext() && cContract.isNull(0) == false) {
				//related order is to be closed as well?
				cConfig = query(
						ConfigContract.contentUri(uri), 
						new String[] {
								ConfigContract.BOOLEAN_VALUE
						}, 
						ConfigContract.CONFIG_TYPE + " = ?", 
						new String[] {
								"closeOrder"
						}, null);
				if (cConfig.moveToNext() && cConfig.isNull(0) == false && cConfig.getInt(0) == 1) {
					//related order must be closed, hide order from ui
					getContext().getContentResolver().delete(Configuration.OrderGroupAssignment.CONTENT_URI,
							"orderServerId = ?", 
							new String[] {
									cContract.getString(0)
					});
					AcoLog.d(TAG, "related order " + cContract.getString(0) + " hidden");
				}
			}
		} finally {
			try { cContract.close(); } catch (Exception ex) {}
			try { cConfig.close(); } catch (Exception ex) {}
		}
	}
	
	/**
	 * Sets a contract to READY through update, which re-derives the state at once: an open
	 * position or no positions at all turn it OPEN. A LOCKED contract is left unchanged and only a
	 * warning is logged.
	 */
	private void op_contract_reopen(Uri uri) {
		Cursor cursor = null;
		try {
			cursor = query(uri, new String[] {
					Contract.CONTRACT_STATE
			}, null, null, null);
			cursor.moveToNext();
			if (cursor.getInt(0) == ContractState.LOCKED.ordinal()) {
				AcoLog.w(TAG, "locked contract cannot be reopened");
				return;
			}
		} finally {
			try { cursor.close(); } catch (Exception ex) {}
		}

		ContentValues cv = new ContentValues();
		cv.put(Contract.CONTRACT_STATE, ContractState.READY.ordinal());
		update(uri, cv, null, null);
	}
	
	/**
	 * Check if a rfid is not yet used.
	 * Querying configuration data for barcode-rfid entries will check unused state.
	 * 
	 * @param rfid unique number to check for existence
	 * @return boolean result
	 */
	private boolean op_check_unique_rfid(String rfid) {
		Cursor cursor = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Queries configPosition directly rather than through query, so rfids in the positions of
        // every contract, canceled ones included, count as used.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("configPosition");

		try {
			cursor = builder.query(db, new String[] {
					ConfigPosition.ID
			}, ConfigPosition.CONFIG_EDITOR + " = ? AND " + ConfigPosition.STRING_VALUE + " = ?",
				new String[] {
					Integer.toString(ConfigEditor.BARCODE_RFID_UHF.ordinal()),
					rfid
			}, null, null, null);
			
			if (cursor.moveToNext()) {
				return false;
			}
			
			return true;
		} finally {
			try { cursor.close(); } catch (Exception ex) {}
		}
	}
	
	/**
	 * Returns KEY_VALID true when no other position of the given employee overlaps the period from
	 * begin to end, otherwise false together with partner, product, start and end of the first
	 * overlapping entry found.
	 */
	private Bundle op_validate_worktime(Bundle extras) {
		Bundle result;
		
		// KEY_URI must be a position URI, and both overlap keys must hold Long values, since they
		// are turned into query arguments below.
		Uri nu = (Uri)extras.get(Operations.KEY_URI);
		Long begin = (Long)extras.get(Operations.KEY_OVERLAPPING_BEGIN);
		Long end = (Long)extras.get(Operations.KEY_OVERLAPPING_END);
		// The last path segment of the position URI is the position excluded from the search.
		Long cid = Long.parseLong(nu.getLastPathSegment());
		
		// sc and se bound the contract date window of the query; they come from
		// WorktimeOverlapQueryWindow applied to the candidate begin and end.
		Long sc = WorktimeOverlapQueryWindow.start(begin);
		Long se = WorktimeOverlapQueryWindow.end(end);
		
		String employee = (String)extras.get(Operations.KEY_EMPLOYEE);
		
		Cursor cursor = null;

		// The array follows worktimeQuery's placeholder order: window, employee editor and value,
		// the two editor pairs, then end before begin, because the query compares existing starts
		// with the candidate end first.
		String[] args = new String[11];
		args[ 0] = sc.toString();
		args[ 1] = se.toString();
		args[ 2] = Integer.toString(ConfigEditor.EMPLOYEE.ordinal());
		args[ 3] = employee;
		args[ 4] = Integer.toString(ConfigEditor.WORKTIME_START.ordinal());
		args[ 5] = Integer.toString(ConfigEditor.WORKTIME_END.ordinal());
		args[ 6] = Integer.toString(ConfigEditor.WORKTIME2_START.ordinal());
		args[ 7] = Integer.toString(ConfigEditor.WORKTIME2_END.ordinal());
		args[ 8] = end.toString();
		args[ 9] = begin.toString();
		args[10] = cid.toString();
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try {
			cursor = db.rawQuery(worktimeQuery.toString(), args);
			result = new Bundle();
			
			if (cursor.moveToNext()) {
				String partnerName = cursor.getString(0);
				String productName = cursor.getString(1);
				long overlapBegin = cursor.getLong(2);
				long overlapEnd = cursor.getLong(3);
				
				result.putBoolean(Operations.KEY_VALID, false);
				result.putString(Operations.KEY_OVERLAPPING_CONTRACT, partnerName);
				result.putString(Operations.KEY_OVERLAPPING_POSITION, productName);
				result.putLong(Operations.KEY_OVERLAPPING_BEGIN, overlapBegin);
				result.putLong(Operations.KEY_OVERLAPPING_END, overlapEnd);
			} else {
				result.putBoolean(Operations.KEY_VALID, true);
			}
			
		} finally {
			try { cursor.close(); } catch (Exception ex) {}
		}
		
		return result;
	}
	
	/**
	 * Check if a time lag must be obeyed on a contract (based on productId in positions and contract type in contract).
	 * @param productId
	 * @param notAfter
	 * @param contractType
	 * @param currentReport - this report id must be excluded
	 * @return boolean result if save
	 */
	private boolean op_check_time_lag(String productId, long notAfter, String contractType, long currentReport) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		
		try {
			// Looks for contracts of the same type with a position for the product, dated after
			// notAfter, not canceled and not the current report; 'not in (?)' with one argument
			// acts as a not-equal test.
			cursor = db.query("contract INNER JOIN position ON (position.contractId = contract._id)", 
        			new String[] {
        				"contract._id"
        			},
        			"position.productId = ? AND contract.contractType = ? " +
        			"AND contract._id not in (?) AND contract.contractDate1 > ? " + 
        			"AND contract.contractState not in (?)",
        			new String[] {
        				productId,
        				contractType,
        				Long.toString(currentReport),
        				Long.toString(notAfter),
        				Integer.toString(ContractState.CANCELED.ordinal())
        			}, 
        			null, 
        			null,
        			null);
			// The lag is kept only when no such contract exists.
			return cursor.getCount() == 0;
        } finally {
        	try { cursor.close(); } catch (Exception ex) {}
        }
	}
	
	/**
	 * Update values of contract into db
	 * @param contract - uri of contract
	 * @param updateValues - changed values
	 * @return true if values other than sync state and timestamps were changed
	 */
	private boolean updateContractDerivates(Uri contract, ContentValues updateValues) {
	    // SQLiteDatabase.update throws on empty values, so an empty set returns false without
	    // touching the database.
	    if (updateValues.size() == 0) {
	        return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(
                "contract", 
                updateValues, 
                Contract.ID + " = ?", 
                new String[] {Long.toString(ContentUris.parseId(contract))});
        // The keys are removed from the caller's object after the write, so callers should not
        // rely on the object keeping them.
        updateValues.remove(Contract.SYNC_STATE);
        updateValues.remove(Contract.FIRST_SYNC_AT);
        updateValues.remove(Contract.MODIFIED_AT);
        return updateValues.size() > 0;
    }

	/**
	 * Computes the derived states of a contract from its positions and its sync state.
	 * 
	 * @param contract - uri of contract
	 */
    private static ContentValues updateContractStates(Uri contract, Context context) {
    	Cursor cursor = null;
    	Cursor cursorPositions = null;

		ContentValues result = new ContentValues();
		String[] projectionPositionState = new String[] { 
    		Position.POSITION_STATE
    	};
		String[] projectionContractState = new String[] { 
    		Contract.CONTRACT_STATE,
    		Contract.SYNC_STATE,
    		Contract.ID
    	};
    	try {
			cursor = context.getContentResolver().query(
					contract,
					projectionContractState, 
					null,
					null, 
					null);
			// The URI names a single contract, so the loop normally runs once; it goes through the
			// ContentResolver, not straight to the database.
			while (cursor.moveToNext()) {
				ContractState cs = ContractState.values()[cursor.getInt(0)]; 
				SyncState ss = SyncState.values()[cursor.getInt(1)];
				ContractState ns = null;
				//adapt state of contract
				if (cs == ContractState.OPEN	|| cs == ContractState.READY) {
					//only for open or ready states automatics are applied
					Uri cPos = ContentUris.withAppendedId(Contract.CONTENT_URI, cursor.getLong(2));
					cPos = Position.contentUri(cPos);
					cursorPositions = context.getContentResolver().query(
							cPos,
							projectionPositionState, 
							null,
							null, 
							null);
					// Any OPEN or PENDING_PRODUCT_CHOICE position makes a READY contract OPEN
					// again; when all positions are CLOSED, an OPEN contract becomes READY.
					// Example: a READY contract that gains a new open position becomes OPEN.
					if (cursorPositions.moveToNext()) {
						boolean hasOpenPositions = false;
						do {
							PositionState ps = PositionState.values()[cursorPositions.getInt(0)];
							if (ps == PositionState.OPEN || ps == PositionState.PENDING_PRODUCT_CHOICE) {
								hasOpenPositions = true;
								break;
							}
						} while (cursorPositions.moveToNext());
						if (hasOpenPositions && cs == ContractState.READY) {
							ns = ContractState.OPEN;
						} else if (hasOpenPositions == false && cs == ContractState.OPEN) {
							ns = ContractState.READY;
						}
					} else {
						//force if there are no positions
						if (cs != ContractState.OPEN) {
							// A contract without positions is forced to OPEN, so an empty READY
							// contract reverts.
							ns = ContractState.OPEN;
						}
					}
				}
				if (ns != null) {
					result.put(Contract.CONTRACT_STATE, ns.ordinal());
				}
				// Every call marks an IN_SYNC contract DIRTY; NEW and REJECTED stay as they are,
				// and the result is empty when nothing applies.
				if (ss == SyncState.IN_SYNC) {
					result.put(Contract.SYNC_STATE, SyncState.DIRTY.ordinal());
				}
			}

		} finally {
			try { cursor.close(); } catch (Exception ex) {}
			try { cursorPositions.close(); } catch (Exception ex) {}
		}
    	return result;
    }
  
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case CONTRACT_GET:

			// GET cases append their id filter and fall through to the FIND case, which adds the
			// parent filter and the table; the missing break is what combines the two.
			builder.appendWhere(Contract.ID + "=" + uri.getPathSegments().get(1));

		case CONTRACT_FIND:

			builder.setTables("contract");
			break;
		
		case POSITION_GET:
			
			// appendWhere concatenates, so the trailing ' AND ' joins this id filter to the
			// contract filter added in the next case, giving for example '_id=5 AND contractId=2'.
			builder.appendWhere(Position.ID+ "=" + uri.getPathSegments().get(3) + " AND ");
		
		case POSITION_FIND:
			
			builder.appendWhere(Position.CONTRACT_ID + "=" + uri.getPathSegments().get(1));

			builder.setTables("position");
			
			break;

		case CONTRACT_CONFIG_GET:
			// A numeric segment selects by row id; anything else fails parseLong and is matched as
			// an escaped config type string, so a config type made only of digits would be read as
			// an id.
			try {
    			long configId = Long.parseLong(uri.getPathSegments().get(3));
    			builder.appendWhere(ConfigContract.ID + " = " + configId + " AND ");
    		} catch (Exception ex) {
    			// not a number, so the segment is the config type
    			builder.appendWhere(ConfigContract.CONFIG_TYPE + " = ");
    			builder.appendWhereEscapeString(uri.getPathSegments().get(3));
    			builder.appendWhere(" AND ");
    		}
		case CONTRACT_CONFIG_FIND:
            
            builder.appendWhere(ConfigContract.CONTRACT_ID + "=" + uri.getPathSegments().get(1));

            builder.setTables("configContract");
            
            break;

		case POSITION_CONFIG_GET:
    		try {
    			long configId = Long.parseLong(uri.getPathSegments().get(5));
    			builder.appendWhere(ConfigPosition.ID + " = " + configId + " AND ");
    		} catch (Exception ex) {
    			// not a number, so the segment is the config type
    			builder.appendWhere(ConfigPosition.CONFIG_TYPE + " = ");
    			builder.appendWhereEscapeString(uri.getPathSegments().get(5));
    			builder.appendWhere(" AND ");
    		}
		case POSITION_CONFIG_FIND:
            
            builder.appendWhere(ConfigPosition.POSITION_ID + "=" + uri.getPathSegments().get(3));

            builder.setTables("configPosition");
            
            break;

		case PICTURE_GET:
			
			builder.appendWhere(Picture.ID+ "=" + uri.getPathSegments().get(3) + " AND ");
		
		case PICTURE_FIND:
			
			builder.appendWhere(Picture.CONTRACT_ID + "=" + uri.getPathSegments().get(1));

			builder.setTables("picture");
			
			break;

		case TRANSPORTATIONGROUP_GET:
			
			// Filters by group id and falls through; both group cases return their cursor
			// directly.
			builder.appendWhere(TransportationGroup.ID + "=" + uri.getPathSegments().get(1));
		
		case TRANSPORTATIONGROUP_FIND:
			
			builder.setTables("transportationGroup");
			Cursor transportationGroupCursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			transportationGroupCursor.setNotificationUri(getContext().getContentResolver(), uri);

			return transportationGroupCursor;

        case TRANSPORTPOSITION_FIND:

            // The columns must be table-qualified, as in TransportationGroupPosition, since both
            // tables share names such as _id; only positions with a group and a contract in
            // CLOSED, LOCKED, OPEN or READY are returned.
            builder.setTables("position INNER JOIN contract ON (position.contractId = contract._id)");
            builder.appendWhere(TransportationGroupPosition.CONTRACT_STATE + " IN ( "
            		+ Integer.toString(ContractState.CLOSED.ordinal()) + ","
            		+ Integer.toString(ContractState.LOCKED.ordinal()) + ","
            		+ Integer.toString(ContractState.OPEN.ordinal()) + ","
            		+ Integer.toString(ContractState.READY.ordinal()) + ") AND " 
            		+ TransportationGroupPosition.TRANSPORTATION_GROUP + " IS NOT NULL");
            Cursor transportationPositionCursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            transportationPositionCursor.setNotificationUri(getContext().getContentResolver(), uri);

            return transportationPositionCursor;
            
        case LOCATION_TRACE_GET:

            // The id is matched by '*', so it is escaped as a string literal rather than appended
            // raw.
            builder.appendWhere(LocationTrace.ID + "=");
            builder.appendWhereEscapeString(uri.getPathSegments().get(1));
        case LOCATION_TRACE_FIND:

            builder.setTables("locationTrace");
            Cursor locationTraceCursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            locationTraceCursor.setNotificationUri(getContext().getContentResolver(), uri);

            return locationTraceCursor;

		default:
			// Unmatched URIs return null here rather than throwing, unlike the other entry points.
			return null;
		}

		Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// The cursor watches the requested URI and its descendants, so the per-row notifications
		// sent by insert, update and delete also refresh list cursors.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	/**
	 * Update the contracts, positions, pictures, transportation groups, configs or location traces matched by the uri.
	 */
	@Override
	public int update(Uri uri, ContentValues cv, String where, String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = 0;
		
		switch (uriMatcher.match(uri)) {
		case CONTRACT_GET:
		case CONTRACT_FIND:
		    
		    // _DO_NOT_NOTIFY is a flag, removed before the write; when present, no per-contract
		    // notification is sent.
		    boolean doNotNotify = cv.containsKey(Contract._DO_NOT_NOTIFY);
		    cv.remove(Contract._DO_NOT_NOTIFY);

		    // MODIFIED_AT is set on every contract update and is taken out again below when
		    // deciding whether states must be re-derived.
		    cv.put(Contract.MODIFIED_AT, System.currentTimeMillis());
			
    		Cursor cursor = null;
    		try {
				// Rows are matched first and updated one by one by id, so each can be re-derived
				// and notified on its own.
				cursor = query(uri, new String[] {
						Contract.ID,
						Contract.CONTRACT_STATE,
						Contract.SYNC_STATE
					}, where, selectionArgs, null);
    			while (cursor.moveToNext()) {
					count = count +
							db.update(
									"contract",
									cv,
									Contract.ID + " = ?",
									new String[] {
										cursor.getString(0)
									});
					Uri id = ContentUris.withAppendedId(Contract.CONTENT_URI, cursor.getLong(0));
					
					// Derived states are recomputed only when something besides sync state and
					// timestamps changed. This way a sync run that only sets SYNC_STATE does not
					// make an IN_SYNC contract DIRTY again. The keys are removed from a copy, so
					// every row is written with the caller's values.
					ContentValues changed = new ContentValues(cv);
					changed.remove(Contract.SYNC_STATE);
					changed.remove(Contract.FIRST_SYNC_AT);
	                changed.remove(Contract.MODIFIED_AT);
					
					if (changed.size() > 0) {
                        // Derived states are written in a second update after the caller's values,
                        // so a state set by the caller can be replaced at once; for example READY
                        // with an open position becomes OPEN.
                        ContentValues cv2 = updateContractStates(id, getContext());
                        if (cv2.size() > 0) {
                        	db.update(
        							"contract",
        							cv2,
        							Contract.ID + " = ?",
        							new String[] {
        									cursor.getString(0)
        							});
                        }
					}
					
					if (doNotNotify == false) {
						getContext().getContentResolver().notifyChange(id, null);
					}
    			}
			} finally {
				try { cursor.close(); } catch (Exception ex) {}
			}
    		
    		break;
			
		case POSITION_GET:
		case POSITION_FIND:

            cursor = null;
    		try {
				cursor = query(uri, new String[] {
						Position.CONTRACT_ID,
						Position.ID,
				        Position.POSITION_STATE
					}, where, selectionArgs, null);
    			while (cursor.moveToNext()) {

    			    // Contract and position id come from the row, so a FIND URI with a selection
    			    // can update positions and contracts one after another.
    			    long contractId = cursor.getInt(0);
    			    long positionId = cursor.getLong(1);
					Uri contract = ContentUris.withAppendedId(Contract.CONTENT_URI, contractId);
					Uri cposition = ContentUris.withAppendedId(Position.contentUri(contract), positionId);
                    boolean requireProductChange = false;
                    
                    // PRODUCT_ID gets special handling only while the position waits for a product
                    // choice; otherwise a product change just updates the column, with no new
                    // config.
                    if (cursor.getInt(2) == Position.PositionState.PENDING_PRODUCT_CHOICE.ordinal()) {
                        boolean stillPending = false;
                        if (cv.containsKey(Position.PRODUCT_ID)) {
                            //check product
                            String productId = cv.getAsString(Position.PRODUCT_ID); 
                            Cursor c2 = null;
                            try {
                                c2 = getContext().getContentResolver().query(
                        				Products.Product.choiceUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, productId)),
                        				new String[] {
                        						"_id"
                        					}, 
                        					null, null, null);
                                // A chosen product that itself has choices keeps the position
                                // pending.
                                if (c2 != null && c2.moveToNext()) {
                                	//again product selection required
                                    cv.put(Position.POSITION_STATE, Position.PositionState.PENDING_PRODUCT_CHOICE.ordinal());
                                    stillPending = true;
                                }
                            } finally {
                                try {
                                    c2.close();
                                } catch (Exception ex) {}
                            }
                        }
                        
                        // Product values are merged into cv, which every matched row shares, so
                        // values added here are also written to later rows of the same call.
                        addProductValues(contract, cv);
                        
                        // the product is chosen, its config is copied
                        requireProductChange = stillPending == false
                                && cv.containsKey(Position.POSITION_STATE)
                                && cv.getAsInteger(Position.POSITION_STATE) != Position.PositionState.PENDING_PRODUCT_CHOICE.ordinal();
                    }
                    
					// The row is written before its config is copied, so the product and state are
					// stored even if copying fails.
					count = count + db.update(
									"position",
									cv, 
									Position.ID  + " = ?", 
									new String[] {
										cursor.getString(1)
									});
					Cursor c2 = null;
					Cursor c3 = null;
    		        // Config is copied only when the caller set POSITION_STATE to a non-pending
    		        // value along with the product; with a product alone the row is updated but
    		        // stays PENDING_PRODUCT_CHOICE without config.
    		        if (requireProductChange) {
                        String productId = cv.getAsString(Position.PRODUCT_ID);
                        Uri oposition = null;
                        Uri contractType = null;
                        Long ctime = null;
        
                        try {
                            // The newest other position with the same product becomes the prior
                            // position for last-entered defaults.
                            c2 = getContext().getContentResolver().query(
                            		Position.contentUri(contract), 
                            		new String[] {
	                                Position.ID,
	                                Position.QUANTITY
                            		}, 
                            		Position.PRODUCT_ID + " = ? AND " + Position.ID + " <> ?", 
                            		new String[] {
                            				productId, 
                            				Long.toString(positionId)
                            		}, 
                            		Position.ID + " DESC");
                            if (c2.moveToNext()) {
                                oposition = ContentUris.withAppendedId(Position.contentUri(contract), c2.getLong(0));
                            }
                            c3 = getContext().getContentResolver().query(
				            		contract, 
		                            new String[] {
				                    		Contract.CONTRACT_DATE1,
	                                		Contract.CONTRACT_TYPE
		                            }, 
		                            null, null, null);
                            if (c3.moveToNext()) {
                                ctime = c3.getLong(0);
				                Uri ct = 
				                      Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, c3.getString(1));
				                Cursor cp = getContext().getContentResolver().query(ct, new String[] {
				                        "positionTemplateId"
				                }, null, null, null);
				                try {
				                    if (cp != null && cp.moveToNext() && cp.isNull(0) == false) {
				                        contractType = Uri.withAppendedPath(Products.Product.CONTENT_URI, cp.getString(0));
				                    }
				                } finally {
				                    if (cp != null) {
				                        cp.close();
				                    }
				                }
                            }
                            
                            //TODO irrelevante values werden nicht aus den values weggeworfen
                            
                            // Ziehen der Values neu
                            copyConfig(Products.ConfigProduct.contentUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, productId)), 
		                           ConfigPosition.contentUri(cposition),
		                           oposition,
                                   ctime);
                            // The contract type's template product config is copied after the
                            // product's own config.
                            if (contractType != null) {
                                copyConfig(Products.ConfigProduct.contentUri(contractType), 
		                                   ConfigPosition.contentUri(cposition),
		                                   oposition,
		                                   ctime);
                            }
                            // The quantity formula runs after both config sets exist.
                            op_recalculate_quantity(cposition);
                        } finally {
                            try {
                                c2.close();
                            } catch (Exception ex) {}
                            try {
                                c3.close();
                            } catch (Exception ex) {}
                        }
                    }
					// Amount-related changes recalculate the position and write its derived
					// amounts in a second update.
					if (cv.containsKey(Position.QUANTITY)
							|| cv.containsKey(Position.PRICE_PER_UNIT)
							|| cv.containsKey(Position.DISCOUNT_PERCENT)) {
						ContentValues cv2 = CalculationRules.recalculatePosition(cposition, getContext());
						if (cv2.size() > 0) {
            				db.update(
									"position",
									cv2, 
									Position.ID  + " = ?", 
									new String[] {
										cursor.getString(1)
									});
						}
					}

                    // Contract states are re-derived after every position update, whichever
                    // columns changed.
                    ContentValues cv3 = Contracts.updateContractStates(contract, getContext());
                    
                    if (cv.containsKey(Position.QUANTITY)
                            || cv.containsKey(Position.PRICE_PER_UNIT)
                            || cv.containsKey(Position.DISCOUNT_PERCENT)) {
                        cv3.putAll(CalculationRules.recalculateContract(contract, getContext()));
                    }

                    // MODIFIED_AT makes cv3 non-empty, so the contract row is always written and
                    // its modification time moves.
                    cv3.put(Contract.MODIFIED_AT, System.currentTimeMillis());
                    if (cv3.size() > 0) {
                        if (updateContractDerivates(contract, cv3)) {
                        	 getContext().getContentResolver().notifyChange(contract, null);
						}
                    }
                    
                    // The position is always notified, while the contract only when
                    // updateContractDerivates reports a real change.
                    getContext().getContentResolver().notifyChange(cposition, null);
    			}
			} finally {
				try { cursor.close(); } catch (Exception ex) {}
			}
    		break;
			
		case PICTURE_GET:
		case PICTURE_FIND:

			//mark unsynced
			if (cv.containsKey(Picture.SYNC_STATE) == false) {
				// Any picture change marks it UPDATED unless the caller supplies a sync state
				// itself.
				cv.put(Picture.SYNC_STATE, Picture.SyncState.UPDATED.ordinal());
			}

			cursor = null;
    		try {
				cursor = query(uri, new String[] {
						Picture.CONTRACT_ID,
						Picture.ID					
					}, where, selectionArgs, null);
    			// Picture updates send no notification and leave the contract state unchanged.
    			while (cursor.moveToNext()) {
					count = count +
							db.update("picture", cv, Picture.ID + " = ?", new String[] {
								cursor.getString(1)
							});
    			}
			} finally {
				try { cursor.close(); } catch (Exception ex) {}
			}
        	break;

        case TRANSPORTATIONGROUP_GET:
        case TRANSPORTATIONGROUP_FIND:
        	
        	// Groups are updated by id, and no notification is sent.
        	cursor = query(uri, new String[] {
        			TransportationGroup.ID
        		}, where, selectionArgs, null);
			
        	try {
	            while (cursor.moveToNext()) {
	            	count = count + db.update(
	            			"transportationGroup", 
	            			cv, 
	            			TransportationGroup.ID + " = ?", new String[] {
	            			cursor.getString(0)
	            	});
	            }
        	} finally {
        		try { cursor.close(); } catch (Exception ex) {}
        	}

            break;
		case CONTRACT_CONFIG_GET:
		case CONTRACT_CONFIG_FIND:
			
			String[] cconfigProjection = new String[] {
					ConfigContract.ID,
					ConfigContract.CONTRACT_ID
			};

			cursor = null;
    		try {
				// Each updated contract config row is notified under its own contract, taken from
				// the row.
				cursor = query(uri, cconfigProjection, where, selectionArgs, null);
    			while (cursor.moveToNext()) {
					count = count +
							db.update(
									"configContract", 
									cv, 
									ConfigContract.ID + " = ?", 
									new String[] {
										cursor.getString(0)
									});
					
					Uri item = ConfigContract.contentUri(
	        				ContentUris.withAppendedId(
	        						Contract.CONTENT_URI, 
	        						cursor.getLong(1)));
	        		item = ContentUris.withAppendedId(item, cursor.getLong(0));
	        		getContext().getContentResolver().notifyChange(item, null);
    			}
			} finally {
				try { cursor.close(); } catch (Exception ex) {}
			}
			
        	break;
        	
		case POSITION_CONFIG_GET:
		case POSITION_CONFIG_FIND:
			
            // The contract id from the URI only serves the notification URIs; the position id
            // comes from each row.
            long configContractId = Long.parseLong(uri.getPathSegments().get(1));
            Uri contract = ContentUris.withAppendedId(Contract.CONTENT_URI, configContractId);
            
			String[] configProjection = new String[] {
					ConfigPosition.ID,
					ConfigPosition.POSITION_ID
			};

			cursor = null;
    		try {
				cursor = query(uri, configProjection, where, selectionArgs, null);
    			while (cursor.moveToNext()) {
					count = count +
							db.update("configPosition", cv, ConfigPosition.ID + " = ?", new String[] {
								cursor.getString(0)
							});
					
					Uri item = ConfigPosition.contentUri(
	        				ContentUris.withAppendedId(
	        						Position.contentUri(contract), 
	        						cursor.getLong(1)));
	        		item = ContentUris.withAppendedId(item, cursor.getLong(0));
	        		getContext().getContentResolver().notifyChange(item, null);
    			}
			} finally {
				try { cursor.close(); } catch (Exception ex) {}
			}
			
            break;
            
        case LOCATION_TRACE_GET:
        case LOCATION_TRACE_FIND:

            // Traces are updated by id, and no notification is sent.
            cursor = query(uri, new String[] {
                    LocationTrace.ID
                }, where, selectionArgs, null);
            	
            try {
                while (cursor.moveToNext()) {
                    count = count + db.update(
                        "locationTrace", 
                        cv, 
                        LocationTrace.ID + " = ?", new String[] {
                        cursor.getString(0)
                    });
                }
            } finally {
                try { cursor.close(); } catch (Exception ex) {}
            }

            break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return count;
	}
	
	/**
	 * Run operations with parameters in a bundle.
	 * Generic operation entry, see {@link Operations}.
	 * 
	 * @param method name of operation to run
	 * @param arg rfid to check for {@link Operations#CHECK_UNIQUE_RFID}
	 * @param args parameters of the operation, {@link Operations#KEY_URI} refers to the contract or position
	 */
	@Override
	public Bundle call(String method, String arg, Bundle args) {

	    // Operations that carry their own arguments come first; COPY_CONFIG passes no prior
	    // position and no contract date, so time-only values are copied unchanged.
	    if (Operations.COPY_CONFIG.equals(method)) {
	        Uri fromUri = args.getParcelable(Operations.KEY_COPY_FROM_URI);
	        Uri toUri = args.getParcelable(Operations.KEY_COPY_TO_URI);
	        copyConfig(fromUri, toUri, null, null);
            return null;
        }

	    if (Operations.CREATE_TRANSPORTATION_GROUP.equals(method)) {
	        String productId = args.getString(Operations.KEY_PRODUCT_ID);
	        String name = args.getString(Operations.KEY_NAME);
			String key = op_create_transportation_group(
					dbHelper.getWritableDatabase(),
					productId, 
					name);
	        Bundle result = new Bundle();
	        result.putString(Operations.KEY_TRANSPORTATION_GROUP_ID, key);
            return result;
        }

	    // The rfid comes in the plain arg string, not in the Bundle.
	    if (Operations.CHECK_UNIQUE_RFID.equals(method)) {
	        boolean isUnique = op_check_unique_rfid(arg);
	        Bundle result = new Bundle();
	        result.putBoolean(Operations.KEY_IS_UNIQUE, isUnique);
	        return result;
	    }

	    if (Operations.CHECK_TIME_LAG.equals(method)) {
	        String ct = args.getString(Operations.KEY_CONTRACTTYPE);
	        long notAfter = args.getLong(Operations.KEY_NOT_AFTER);
	        long current = args.getLong(Operations.KEY_CURRENT_REPORT);
	        String productId = args.getString(Operations.KEY_PRODUCT_ID);
	        
	        boolean valid = op_check_time_lag(productId, notAfter, ct, current);
	        Bundle result = new Bundle();
	        result.putBoolean(Operations.KEY_VALID, valid);
            return result;
        }
	    
	    // All remaining operations need KEY_URI; its match code decides whether the method applies
	    // to a position or a contract, and an unknown method name returns null without effect.
	    if (args.containsKey(Operations.KEY_URI) == false) {
	        return null;
	    }
	    Uri uri = args.getParcelable(Operations.KEY_URI);
	    
	    switch (uriMatcher.match(uri)) {
	    case POSITION_GET:
	        if (Operations.CLOSE.equals(method)) {
	            op_pos_close(uri);
	            return null;
	        }
	        if (Operations.REOPEN.equals(method)) {
	            op_pos_reopen(uri);
	            return null;
	        }
	        if (Operations.CREATE_RELATED_POSITIONS.equals(method)) {
	            op_pos_create_related_positions(uri);
	            return null;
	        }
	        if (Operations.VALIDATE_WORK_TIME.equals(method)) {
	            return op_validate_worktime(args);
	        }
	        if (Operations.RECALCULATE_QUANTITY.equals(method)) {
	            op_recalculate_quantity(uri);
	            return null;
	        }
	        // Replaces the product id stored on the position; unlike the other position operations
	        // it returns null only after falling through.
	        if (Operations.UPDATE_LOCAL_ID.equals(method)) {
	        	//Zum Abgleich der clientId nötig, wenn Produkt vor dem Synch geändert wurde.
	        	op_update_local_positionproduct(uri, args.getString(Operations.KEY_PRODUCT_ID));
	        }
	        return null;
	    case CONTRACT_GET:
	        if (Operations.CLOSE.equals(method)) {
	            op_contract_close(uri, false);
	            return null;
	        }
	        if (Operations.LOCK.equals(method)) {
	            op_contract_close(uri, true);
	            return null;
	        }
	        if (Operations.REOPEN.equals(method)) {
	            op_contract_reopen(uri);
	            return null;
	        }
	        if (Operations.CHECK_CONTRACTPOSITIONS_REQUIRED.equals(method)) {
	            return op_contractpositions_require_signature(uri);
	        }
	        // With KEY_PRODUCT_ID the related product is updated, otherwise the order id; both are
	        // written straight to the table.
	        if (Operations.UPDATE_LOCAL_ID.equals(method)) {
	        	if(args.containsKey(Operations.KEY_PRODUCT_ID)){
	        		//Zum Abgleich der clientId nötig, wenn Produkt vor dem Synch geändert wurde.
	        		op_update_local_relatedproduct(uri, args.getString(Operations.KEY_PRODUCT_ID));
	        	}else{
	        		op_update_local_order(uri, args.getString(Operations.KEY_ORDER_ID));
	        	}
	        }
	        return null;
	    }
	    
		return null;
	}
	
	/**
	 * Updates the productId in the Position with the new productId
	 * since the productId was replaced with the server productId.
	 * @param uri the position to be changed
	 * @param productId the new productId
	 */
	private void op_update_local_positionproduct(Uri uri, String productId){
        // Written with SQLiteDatabase directly, bypassing update, so no state is re-derived, no
        // sync state changes and nothing is notified; segment 3 is the position id.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Position.PRODUCT_ID, productId);
        db.update( "position", 
	        cv, 
	        Position.ID + " = ?", 
	        new String[] {uri.getPathSegments().get(3) });
	}
	
	/**
	 * Updates the orderId in the Contracts with the new orderId
	 * since the orderId was replaced with the server orderId.
	 * @param uri the contract to be changed
	 * @param orderId the new orderId
	 */
	private void op_update_local_order(Uri uri, String orderId){
        // Written directly as well, without notification or state work; segment 1 is the contract
        // id.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Contract.ORDER_ID, orderId);
        db.update( "contract", 
	        cv, 
	        Contract.ID + " = ?", 
	        new String[] {uri.getPathSegments().get(1) });
	}
	
	
	/**
	 * Updates the relatedProductId in the Contracts table, since the relatedProductId was replaced with the server relatedProductId.
	 * @param uri the contract to be changed
	 * @param productId the new relatedProductId
	 */
	private void op_update_local_relatedproduct(Uri uri, String productId){
        // Same direct write as the order update, this time for RELATED_PRODUCT_ID.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Contract.RELATED_PRODUCT_ID, productId);
        db.update( "contract", 
	        cv, 
	        Contract.ID + " = ?", 
	        new String[] {uri.getPathSegments().get(1) });
	}
	
	/**
	 * Checks whether a position of the report requires a signature.
	 *
	 * @param uri the report uri to check for signature required
	 */
	private Bundle op_contractpositions_require_signature(Uri uri){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        Cursor c = null;
        Cursor stringCursor = null;
        boolean result = false;

        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Collects the ids of all positions of the contract into an inline IN list; with no
            // positions the query is skipped and the result stays false.
            c = query(Position.contentUri(uri), 
				new String[] { Position.ID }, 
				null, null, null);
            
            int cnt = c.getCount();
            if (cnt > 0) {
                stringBuilder.append(ConfigPosition.CONFIG_EDITOR).append(" = ").append(Integer.toString(ConfigEditor.SIGNATURE_REQUIRED.ordinal())).append(" AND ");
                stringBuilder.append(ConfigPosition.BOOLEAN_VALUE).append(" = 1 AND ");
                stringBuilder.append(ConfigPosition.POSITION_ID).append(" IN (");
    			String sep = "";
                while (c.moveToNext()) {
                	stringBuilder.append(sep).append(c.getString(0));
                	sep = ",";
                }
                stringBuilder.append(")");
                stringCursor = db.query(
                		"configPosition", 
            			new String[] {
                            ConfigPosition.ID
            			}, 
                		stringBuilder.toString(), 
            			null, null, null, null);
                // One config row with the SIGNATURE_REQUIRED editor and boolean 1 among those
                // positions is enough for true.
                result = stringCursor.moveToNext();
            }
			
        } finally {
            try { c.close(); } catch (Exception ex) {}
            try { stringCursor.close(); } catch (Exception ex) {}
        }
        
        Bundle bundle = new Bundle();
        bundle.putBoolean(Operations.KEY_IS_NEEDS_SIGNATURE, result);
        return bundle;
	}
	
	/**
	 * Opens the file referenced by the _data column of the uri.
	 */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    	// openFileHelper reads the _data column of the single row the URI selects and opens that
    	// file; for pictures it is the path reserved at insert.
    	return openFileHelper(uri, mode);
    }

	/**
	 * Column names of the contract table plus the flags NO_POSITIONS and _DO_NOT_NOTIFY, which
	 * insert and update remove before writing.
	 */
	public static final class Contract {
		public static final String COMMENT = "comment";
		public static final String CONTRACT_DATE1 = "contractDate1";
		public static final String CONTRACT_NAME = "partnerName";
		public static final String CONTRACT_STATE = "contractState";
		public static final String CONTRACT_TYPE = "contractType";
		public static final String FIRST_SYNC_AT = "syncAt";
		public static final String ID = "_id";
		public static final String MODIFIED_AT = "modifiedAt";
		public static final String NO_POSITIONS = "doNotAutocreate";
		public static final String ORDER_ID = "orderId";
		public static final String PAID_AMOUNT = "paidAmount";
		public static final String PARTNER_ID = "partnerId";
		public static final String PAYMENT_TERMS = "paymentTerms";
		public static final String RELATED_PRODUCT_ID = "relatedProductId";
		public static final String RELATED_PRODUCT_NAME = "relatedProductName";
		public static final String REPORTER_ID = "reporterId";
		public static final String RESOUCE_ID = "resourceId";
		public static final String ROUTE_ID = "routeId";
		public static final String ROUTE_NAME = "routeName";
		public static final String ROUTE_PLANNED_EXECUTION_AT = "routePlannedExecutionAt";
		public static final String SERVER_ID = "serverId";
		public static final String SORT_KEY = "sortKey";
		public static final String SYNC_STATE = "syncState";
		public static final String THIRDPARTY_ID = "thirdpartyId";
		public static final String THIRDPARTY_NAME = "thirdpartyName";
		public static final String TOTAL_AMOUNT = "totalAmount";
		public static final String TOTAL_AMOUNT_INCLUDING_TAX = "totalAmountIncludingTax";
		public static final String TOTAL_BASE_AMOUNT = "totalBaseAmount1";
		public static final String TOTAL_TAX_AMOUNT = "totalTaxAmount1";
		public static final String _DO_NOT_NOTIFY = "doNotNotify";
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "contract");
		/**
		 * Checked on contract insert after defaults have been applied.
		 */
		static final String[] REQUIRED_FIELDS = {
				SERVER_ID,
				CONTRACT_DATE1,
				CONTRACT_TYPE,
				CONTRACT_STATE,
				SYNC_STATE,
				CONTRACT_NAME
		};

		/**
		 * Selection of contracts having a position in one of the given transportation groups.
		 * 
		 * @param count number of transportation group arguments
		 */
		public static String transportationGroupSelection(int count) {
			// Appends one placeholder per argument, so count 3 gives 'IN (?,?,?)'; count 0 gives
			// an empty list, which SQLite accepts and which matches no row.
			StringBuilder builder = new StringBuilder(" EXISTS ( SELECT * FROM position WHERE contract. _id = position.contractId AND position.transportationGroup IN (");
			String sep = "";
			int i = 0;
			while (i < count) {
				builder.append(sep.concat("?"));
				i++;
				sep = ",";
			}
			return builder.append(") ) ").toString();
		}

		/**
		 * Stored as ordinals, so the order of the constants must not change.
		 */
		public enum ContractState {
			OPEN,
			CLOSED,
			CANCELED,
			READY,
			LOCKED
		}

		/**
		 * Stored as ordinals; updateContractStates moves IN_SYNC to DIRTY.
		 */
		public enum SyncState {
			NEW,
			DIRTY,
			IN_SYNC,
			REJECTED
		}
	}

	public static final class ConfigContract {
		public static final String BOOLEAN_VALUE = "booleanValue";
		public static final String CONFIG_EDITOR = "configEditor";
		public static final String CONFIG_TYPE = "configType";
		public static final String CONTRACT_ID = "contract";
		public static final String DATA_TYPE = "datatype";
		public static final String DATETIME_VALUE = "datetimeValue";
		public static final String DECIMAL_VALUE = "decimalValue";
		public static final String ID = "_id";
		public static final String INPUT_MASK = "inputMask";
		public static final String INTEGER_VALUE = "integerValue";
		public static final String LABEL = "label";
		public static final String LAST_ENTERED_AS_DEFAULT = "lastEnteredAsDefault";
		public static final String MAX_LEN = "maxLen";
		public static final String MIN_LEN = "minLen";
		public static final String NEED = "need";
		public static final String NEED_LOAD = "needL";
		public static final String NEED_UNLOAD = "needU";
		public static final String PRIORITY = "priority";
		public static final String STRING_VALUE = "stringValue";
		public static final String UOM = "uom";
		public static final String VALUE_MAP = "valueMap";

		public static final Uri contentUri(Uri contract) {
			return Uri.withAppendedPath(contract, "config");
		}
	}

	public static final class Position {
		public static final String AMOUNT = "amount";
		public static final String ASSIGNED_EAN = "assignedEan";
		public static final String BASE_AMOUNT = "baseAmount";
		public static final String CONTRACT_ID = "contractId";
		public static final String DISCOUNT_AMOUNT = "discountAmount";
		public static final String DISCOUNT_PERCENT = "discountPercent";
		public static final String ID = "_id";
		public static final String IGNORE_CONFIG = "ignoreConfig";
		public static final String LOCATION = "location";
		public static final String NAME = "productName";
		/**
		 * Marker value put in TRANSPORTATION_GROUP on position insert to request a new group;
		 * insert replaces it with the new group's key before writing.
		 */
		public static final String NEW_TRANSPORTATION_GROUP_ID = "#N#E#W#G#R#O#U#P";
		public static final String ORDER_POSITION_ID = "orderPositionId";
		public static final String PARENT_ID = "parentId";
		public static final String POSITION_STATE = "positionState";
		public static final String PRICE_PER_UNIT = "pricePerUnit";
		public static final String PRODUCT_ID = "productId";
		public static final String PRODUCT_SORTKEY = "productSortkey";
		public static final String QUANTITY = "quantity";
		public static final String SERVER_ID = "serverId";
		public static final String TAX_AMOUNT = "taxAmount";
		public static final String TRANSPORTATION_GROUP = "transportationGroup";
		public static final String UOM = "uom";
		/**
		 * Checked on position insert; both are filled by insert when the caller leaves them out.
		 */
		static final String[] REQUIRED_FIELDS = {
				SERVER_ID,
				CONTRACT_ID
		};

		public static final Uri contentUri(Uri contract) {
			return Uri.withAppendedPath(contract, "position");
		}

		/**
		 * Stored as ordinals; OPEN and PENDING_PRODUCT_CHOICE both count as open for the contract
		 * state.
		 */
		public enum PositionState {
			OPEN,
			CLOSED,
			PENDING_PRODUCT_CHOICE
		}
	}

	public static final class ConfigPosition {
		public static final String BOOLEAN_VALUE = "booleanValue";
		public static final String CONFIG_EDITOR = "configEditor";
		public static final String CONFIG_TYPE = "configType";
		public static final String DATA_TYPE = "datatype";
		public static final String DATETIME_VALUE = "datetimeValue";
		public static final String DECIMAL_VALUE = "decimalValue";
		public static final String ID = "_id";
		public static final String INPUT_MASK = "inputMask";
		public static final String INTEGER_VALUE = "integerValue";
		public static final String LABEL = "label";
		public static final String LAST_ENTERED_AS_DEFAULT = "lastEnteredAsDefault";
		public static final String MAX_LEN = "maxLen";
		public static final String MIN_LEN = "minLen";
		public static final String NEED = "need";
		public static final String NEED_LOAD = "needL";
		public static final String NEED_UNLOAD = "needU";
		/**
		 * The configPosition column holding the position id is named 'contract', just as in
		 * configContract.
		 */
		public static final String POSITION_ID = "contract";
		public static final String PRIORITY = "priority";
		public static final String STRING_VALUE = "stringValue";
		public static final String UOM = "uom";
		public static final String VALUE_MAP = "valueMap";

		public static final Uri contentUri(Uri position) {
			return Uri.withAppendedPath(position, "config");
		}
	}

	public static final class Picture {
		public static final String CONTEXT = "context";
		public static final String CONTRACT_ID = "contractId";
		public static final String ID = "_id";
		/**
		 * The column name must stay _data, because openFileHelper looks up that column.
		 */
		protected static final String IMAGE_FILE_NAME = "_data";
		public static final String NAME = "name";
		public static final String SERVER_ID = "serverId";
		public static final String SYNC_STATE = "syncState";
		public static final String THUMBNAIL = "thumbnail";
		public static final String TYPE = "type";

		public static final Uri contentUri(Uri contract) {
			return Uri.withAppendedPath(contract, "picture");
		}

		/**
		 * Each prefix starts the name generated for a picture inserted without a name.
		 */
		public enum Type {
			FOTO("5FOTO"),
			SKETCH("3SKIZZE"),
			SIGNATURE("1UNTERSCHRIFT");

			private final String prefix;

			Type(String prefix) {
				this.prefix = prefix;
			}

			public String prefix() {
				return prefix;
			}
		}

		/**
		 * Stored as ordinals; insert sets NEW and update sets UPDATED unless a state is given.
		 */
		public enum SyncState {
			NEW,
			IN_SYNC,
			UPDATED
		}
	}

	public static final class TransportationGroup {
		public static final String CLOSED_AT = "closedAt";
		public static final String CREATED_AT = "createdAt";
		public static final String ID = "_id";
		public static final String IS_CLOSED = "isClosed";
		public static final String KEY = "key";
		public static final String NAME = "name";
		public static final String PRODUCT_ID = "productId";
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "transportationGroup");
	}

	public static final class LocationTrace {
		public static final String ID = "_id";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String SENT = "sent";
		public static final String SPEED = "speed";
		public static final String TIME = "timeAt";
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "locationTrace");
	}

	/**
	 * Table-qualified names for the position and contract join behind transportPosition, used
	 * where plain names would be ambiguous.
	 */
	public static final class TransportationGroupPosition {
		public static final String CONTRACT_DATE1 = "contract.contractDate1";
		public static final String CONTRACT_ID = "contract._id";
		public static final String CONTRACT_STATE = "contract.contractState";
		public static final String CONTRACT_TYPE = "contract.contractType";
		public static final String PARTNER_ID = "contract.partnerId";
		public static final String PARTNER_NAME = "contract.partnerName";
		public static final String POSITION_ID = "position._id";
		public static final String PRODUCT_ID = "position.productId";
		public static final String PRODUCT_NAME = "position.productName";
		public static final String QUANTITY = "position.quantity";
		public static final String TRANSPORTATION_GROUP = "position.transportationGroup";
		public static final String UOM = "position.uom";
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "transportPosition");
	}

	/**
	 * Method names accepted by call and the Bundle keys of their arguments and results.
	 */
	public static final class Operations {
		public static final String CHECK_CONTRACTPOSITIONS_REQUIRED = "checkSignatureRequired";
		public static final String CHECK_TIME_LAG = "checkTimeLag";
		public static final String CHECK_UNIQUE_RFID = "isRfidUnique";
		public static final String CLOSE = "close";
		public static final String COPY_CONFIG = "copyConfig";
		public static final String CREATE_RELATED_POSITIONS = "addRelatedPositions";
		public static final String CREATE_TRANSPORTATION_GROUP = "createTransportationGroup";
		public static final String KEY_CONTRACTTYPE = "contractType";
		public static final String KEY_COPY_FROM_URI = "fromUri";
		public static final String KEY_COPY_TO_URI = "toUri";
		public static final String KEY_CURRENT_REPORT = "current";
		public static final String KEY_EMPLOYEE = "employee";
		public static final String KEY_IS_NEEDS_SIGNATURE = "needsSignature";
		public static final String KEY_IS_UNIQUE = "isUnique";
		public static final String KEY_NAME = "name";
		public static final String KEY_NOT_AFTER = "after";
		public static final String KEY_ORDER_ID = "orderId";
		public static final String KEY_ORIENTATION = "orientation";
		public static final String KEY_OVERLAPPING_BEGIN = "ol_begin";
		public static final String KEY_OVERLAPPING_CONTRACT = "ol_contract";
		public static final String KEY_OVERLAPPING_END = "ol_end";
		public static final String KEY_OVERLAPPING_POSITION = "ol_pos";
		public static final String KEY_PRODUCT_ID = "productId";
		public static final String KEY_TRANSPORTATION_GROUP_ID = "transportationGroup";
		public static final String KEY_URI = "uri";
		public static final String KEY_VALID = "valid";
		public static final String LOCK = "lock";
		public static final String RECALCULATE_QUANTITY = "recalculateQuantity";
		public static final String REOPEN = "reopen";
		public static final String UPDATE_LOCAL_ID = "updateLocalId";
		public static final String VALIDATE_WORK_TIME = "validateWorkTime";
	}
}
