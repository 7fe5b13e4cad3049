/*
 * Uploads locally changed contracts, their positions, configuration items and pictures to a server
 * during an Android account sync, then uploads pending location-trace rows. onPerformSync hands
 * performSync to TorsatecAccount.runSync. performSync pings the server, syncs configuration, then
 * walks every NEW or DIRTY contract row. It sends each row through handleDelete or handleUpdate
 * and writes the returned status back as the row's syncState. handleUpdate assembles its request
 * from prepareConfig, preparePositions, getMediaIds and prepareMedia. A volatile flag set by
 * onSyncCanceled is checked between steps and cleared in performSync's finally block, so
 * cancelling stops work at the next checkpoint rather than interrupting a call.
 */
package ch.torsatec.mdc.provider.contracts.sync.rest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import ch.torsatec.mdc.common.NotificationHelper;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.config.sync.rest.SyncConfig;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract;
import ch.torsatec.mdc.provider.media.MediaMaintenance;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.products.sync.rest.SyncToServer;
import ch.torsatec.mdc.provider.sync.BatchOperation;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.provider.sync.ProgressHelper;
import ch.torsatec.mdc.provider.sync.rest.RestUtilities;
import ch.torsatec.mdc.provider.tasks.ConfigData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.resource.ResourceException;

import net.welvobex.base.codes.PaymentTerms;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.Operation;
import net.welvobex.model.interface1.cci.Status;

import org.melmetra.lifestock.kernel.interface1.cci2.ContractT;
import org.melmetra.lifestock.kernel.interface1.cci2.LocationTraceT;
import org.melmetra.lifestock.kernel.interface1.jmi1.AddLocationTraceParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.ConfigItemT;
import org.melmetra.lifestock.kernel.interface1.jmi1.ContractCompleteParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.ContractPositionT;
import org.melmetra.lifestock.kernel.interface1.jmi1.MdcInterface_V1;
import org.melmetra.lifestock.kernel.interface1.jmi1.MediaT;
import org.melmetra.lifestock.kernel.interface1.jmi1.PutMediaParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.UpdateContractParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.UpdateContractResult;
import org.openmdx.base.mof.cci.Multiplicity;
import org.openmdx.base.persistence.cci.PersistenceHelper;
import org.openmdx.base.resource.Records;
import org.openmdx.kernel.jdo.ReducedJDOHelper;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

	private static final String TAG = "ContractsSyncAdapter";
	private final Context context;

	/**
	 * Written by onSyncCanceled, which may run on another thread, and read by the sync thread,
	 * hence volatile. It is cleared at the start of performSync when already set, and always in
	 * its finally block, so one cancel affects at most one run.
	 */
	private volatile boolean cancelRequested = false;
	/**
	 * Shared empty list record sent as the positions of every delete request. It is built once
	 * when the class loads and stays null if the record factory throws.
	 */
	private static List EMPTY_LIST;

	static {
		try {
			EMPTY_LIST = (List) Records.getRecordFactory().createIndexedRecord(Multiplicity.LIST.toString());
		} catch (ResourceException e) {
			// EMPTY_LIST stays null
		}
	}

	/**
	 * Passing true to the superclass asks the framework to auto-initialize the sync adapter.
	 */
	public SyncAdapter(Context context) {
		super(context, true);
		this.context = context;
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		// The real work runs as a lambda passed to TorsatecAccount.runSync together with the
		// context and account, so any setup done there surrounds the whole upload.
		TorsatecAccount.runSync(context, account, () -> performSync(account, extras, authority, provider, syncResult));
	}

	private void performSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		// A cancel that arrived while no sync was running is consumed here: this run does nothing
		// and the flag is cleared, so the following run proceeds normally.
		if (cancelRequested) {
			cancelRequested = false;
			AcoLog.d(TAG, "sync canceled");
			return;
		}

		// Clears the sync notification left by an earlier run, so a notification visible
		// afterwards reflects failures of this run only.
		NotificationHelper.clear(context, NotificationHelper.ID_SYNC);

		AccountManager accountManager = AccountManager.get(context);
		WifiManager.WifiLock wifiLock = null;
		// The media maintenance scope is opened before any work and closed by try-with-resources
		// on every exit, including early returns on cancel and exceptions.
		try (MediaMaintenance.Scope scope = MediaMaintenance.mediaOperation()) {
			AcoLog.i(TAG, "Start Sync");
			ProgressHelper.publishProgress(context, R.string.contract_provider_name, R.string.progress_start_sync);

			// Captured before any upload and stored as lastSyncContracts only when the run
			// finishes uncancelled, so rows changed during the run carry a later time than the
			// recorded sync.
			long syncTime = System.currentTimeMillis();
			// A full Wi-Fi lock keeps the radio active while the uploads run. It is created before
			// the acquire attempt so the finally block can release it.
			wifiLock = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);

			// Without the permission, acquire throws SecurityException; this is logged and the
			// sync continues without the lock.
			try {
				wifiLock.acquire();
			} catch (SecurityException e) {
				AcoLog.i(TAG, "could not get WifiLock", e);
			}

			// Contracts are only uploaded when the ping reports OK; any other result just logs a
			// warning and skips the rest of the run.
			if (RestUtilities.ping(context, "contractsMessage") == RestUtilities.AuthResult.OK) {
				if (cancelRequested) {
					AcoLog.d(TAG, "sync canceled");
					return;
				}

				// Configuration must sync successfully before contracts are sent. On failure the
				// config error message is copied into contractsMessage and the retry is delayed.
				SyncConfig sync = new SyncConfig(context);
				if (sync.performSync(account, false)) {
					if (cancelRequested) {
						AcoLog.d(TAG, "sync canceled");
						return;
					}

					// Clears the previous error message. Any EXCEPTION result in the loop below
					// writes a new one, so the stored message ends up describing the most recent
					// failure of this run.
					accountManager.setUserData(account, "contractsMessage", null);

					// Set once any CLOSED or LOCKED contract uploads with OK; it triggers a second
					// configuration sync, with the flag true, after the loop.
					boolean doAgain = false;

					// Selects NEW and DIRTY rows in ascending _id order, so older contracts are
					// sent first. The progress total is the full row count, including rows skipped
					// later.
					try (Cursor cursor = context.getContentResolver().query(DirtyContractsQuery.CONTENT_URI, DirtyContractsQuery.PROJECTION, DirtyContractsQuery.SELECTION, DirtyContractsQuery.SELECTION_ARGS, DirtyContractsQuery.ORDER_BY)) {
						ProgressHelper.publishProgress(context, R.string.contract_provider_name, R.string.progress_upload_contracts, cursor.getCount());
						while (cursor.moveToNext()) {
							// Breaking here skips the remaining rows. The check after the loop
							// then also skips the timestamp update and the location-trace upload.
							if (cancelRequested) break;
							// Read before the upload so the success update below can use it as a
							// guard against edits made while the upload runs.
							long modifiedAt = cursor.getLong(DirtyContractsQuery.COL_MODIFIED_AT);
							MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);

							// Stored integers are enum ordinals. Reordering the constants of
							// SyncState or ContractState would change how existing rows are read.
							Contract.SyncState syncState = Contract.SyncState.values()[cursor.getInt(DirtyContractsQuery.COL_SYNC_STATE)];
							Contract.ContractState contractState = Contract.ContractState.values()[cursor.getInt(DirtyContractsQuery.COL_CONTRACT_STATE)];
							Status result;
							Operation operation;
							Uri uri = ContentUris.withAppendedId(Contract.CONTENT_URI, cursor.getLong(DirtyContractsQuery.COL_ID));

							// Mapping: NEW or DIRTY with state CANCELED sends DELETE; NEW
							// otherwise sends CREATE; DIRTY otherwise sends UPDATE. Given the
							// query's selection, only these two sync states arrive, and the final
							// else just skips anything else.
							if (syncState == Contract.SyncState.NEW) {
								if (contractState == Contract.ContractState.CANCELED) {
									operation = Operation.DELETE;
								} else {
									operation = Operation.CREATE;
								}
							} else if (syncState == Contract.SyncState.DIRTY) {
								if (contractState == Contract.ContractState.CANCELED) {
									operation = Operation.DELETE;
								} else {
									operation = Operation.UPDATE;
								}
							} else {
								continue;
							}
							if (operation == Operation.DELETE) {
								result = handleDelete(cursor, mdcInterface);
								// OK marks the row IN_SYNC and REJECTED marks it REJECTED.
								// EXCEPTION leaves syncState untouched, so the row is selected
								// again next run. Any other status, NOP included, throws and ends
								// the whole run in the outer catch.
								switch (result) {
									case OK: {
										ProgressHelper.publishProgress(context, R.string.contract_provider_name, R.string.progress_contract_ok);
										ContentValues values = new ContentValues();
										values.put("doNotNotify", true);
										values.put("syncState", Contract.SyncState.IN_SYNC.ordinal());
										context.getContentResolver().update(uri, values, null, null);
										AcoLog.d(TAG, "delete ok " + uri);
										break;
									}
									case REJECTED: {
										ProgressHelper.publishProgress(context, R.string.contract_provider_name, R.string.progress_contract_rejected);
										NotificationHelper.notifiy(context, NotificationHelper.ID_SYNC, R.string.contract_sync_failed_title, R.string.contract_sync_rejected);
										ContentValues values = new ContentValues();
										values.put("doNotNotify", true);
										values.put("syncState", Contract.SyncState.REJECTED.ordinal());
										context.getContentResolver().update(uri, values, null, null);
										AcoLog.w(TAG, "delete rejected " + uri);
										break;
									}
									case EXCEPTION:
										ProgressHelper.publishProgress(context, R.string.contract_provider_name, R.string.progress_contract_failed);
										NotificationHelper.notifiy(context, NotificationHelper.ID_SYNC, R.string.contract_sync_failed_title, R.string.contract_sync_exception);
										AcoLog.w(TAG, "delete exception " + uri);
										accountManager.setUserData(account, "contractsMessage", "delete exception");
										break;
									default:
										throw new IllegalArgumentException("illegeal state returned from server");
								}

							} else {
								// Filled by prepareMedia, via handleUpdate, with the URIs of
								// pictures whose bytes were read and sent. They are marked IN_SYNC
								// only when the contract result is OK.
								List<Uri> picturesToUpdate = new ArrayList<>();

								result = handleUpdate(operation, cursor, mdcInterface, picturesToUpdate);

								ContentValues values = new ContentValues();
								values.put("doNotNotify", true);
								switch (result) {
									case OK:
										ProgressHelper.publishProgress(context, R.string.contract_provider_name, R.string.progress_contract_ok);
										values.put("syncState", Contract.SyncState.IN_SYNC.ordinal());
										// syncAt is stamped only when the contract was created on
										// the server, not on later updates.
										if (operation == Operation.CREATE) {
											values.put("syncAt", System.currentTimeMillis());
										}

										// The update applies only if modifiedAt still equals the
										// value read before the upload. Example: read 1000, the
										// user edits during upload so it becomes 1500; no row
										// matches, update returns 0, and the row stays NEW or
										// DIRTY and is sent again next run.
										int update = context.getContentResolver().update(uri, values, "modifiedAt = ?", new String[]{Long.toString(modifiedAt)});
										if (update > 0) {
											AcoLog.d(TAG, "create/update ok " + uri);
										} else {
											AcoLog.d(TAG, "create/update ok with concurrent update " + uri);
										}
										// A successful CLOSED or LOCKED contract triggers the
										// second configuration sync after the loop.
										if(contractState ==  Contract.ContractState.CLOSED || contractState ==  Contract.ContractState.LOCKED)
											doAgain = true;

										// A fresh ContentValues is used so the contract's keys are
										// not written into the picture rows; only the picture
										// syncState is set.
										values = new ContentValues();
										values.put("syncState", Contracts.Picture.SyncState.IN_SYNC.ordinal());

										for (Uri pictureUri : picturesToUpdate) {
											context.getContentResolver().update(pictureUri, values, null, null);
										}
										break;
									case REJECTED:
										ProgressHelper.publishProgress(context, R.string.contract_provider_name, R.string.progress_contract_rejected);
										NotificationHelper.notifiy(context, NotificationHelper.ID_SYNC, R.string.contract_sync_failed_title, R.string.contract_sync_rejected);
										// Unlike the OK path, REJECTED is written without the
										// modifiedAt guard, so it overwrites the state even if the
										// row was edited meanwhile.
										values.put("syncState", Contract.SyncState.REJECTED.ordinal());
										context.getContentResolver().update(uri, values, null, null);
										AcoLog.w(TAG, "create/update rejected " + uri);
										break;
									// The contract keeps its NEW or DIRTY state and its pictures
									// keep theirs, so both are retried next run.
									case EXCEPTION:
										ProgressHelper.publishProgress(context, R.string.contract_provider_name, R.string.progress_contract_failed);
										NotificationHelper.notifiy(context, NotificationHelper.ID_SYNC, R.string.contract_sync_failed_title, R.string.contract_sync_exception);
										AcoLog.w(TAG, "create/update exception " + uri);
										accountManager.setUserData(account, "contractsMessage", "create/update exception");
										break;
									// handleUpdate returns NOP for open contracts that still
									// reference a local product or order id. Nothing is written,
									// so the row stays dirty and is reconsidered next run.
									case NOP:
										ProgressHelper.publishProgress(context, R.string.contract_provider_name, R.string.progress_contract_later);
										break;
									default:
										throw new IllegalArgumentException("illegeal state returned from server");
								}
							}
						}
					}
					if (cancelRequested) {
						AcoLog.d(TAG, "canceled");
					} else {
						// The second configuration sync runs only after all rows were processed
						// without a cancel.
						if(doAgain)
							sync.performSync(account, true);
						// Stored as a decimal string of milliseconds, e.g. "1234567".
						accountManager.setUserData(account, "lastSyncContracts", Long.toString(syncTime));
						// A second ping with the same message key; its result is not checked.
						RestUtilities.ping(context, "contractsMessage");
						if (cancelRequested) {
							AcoLog.d(TAG, "canceled");
						} else {
							// Location traces are uploaded only after the contracts, and only if
							// no cancel arrived during the second ping.
							uploadLocationTrace();
							AcoLog.i(TAG, "Sync complete");
						}
					}
				} else {
					AcoLog.w(TAG, "Sync Canceled (config sync failed)");
					accountManager.setUserData(account, "contractsMessage", accountManager.getUserData(account, "configMessage"));
					// delayUntil is in seconds while currentTimeMillis is in milliseconds, so the
					// value is divided by 1000 first. Example: 5_000_000 ms becomes 5000 s plus
					// 30, giving 5030.
					syncResult.delayUntil = System.currentTimeMillis() / 1000L + 30L;
				}
			} else {
				AcoLog.w(TAG, "Ping Canceled");
			}
		} catch (final Exception e) {
			RestUtilities.log(TAG, e);
			accountManager.setUserData(account, "contractsMessage", "Exception: " + e.getMessage());
			if (!RestUtilities.isNetworkFailure(e)) {
				AcoLog.submitException(e);
				NotificationHelper.notifiyException(context, NotificationHelper.ID_SYNC, R.string.contract_sync_failed_title, e);
			}
		} finally {
			// Clearing here means a cancel received during this run does not skip the next one.
			// Any exception from release is swallowed, which also covers a lock that was never
			// created.
			cancelRequested = false;
			try {
				wifiLock.release();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Works in two phases on one batch. Rows already marked sent=1 are queued for deletion. Then
	 * the unsent rows are sent in a single server call; each is queued for deletion except the
	 * last, which is marked sent=1 and so removed in a later run. Example: unsent _id 7, 8, 9
	 * yields deletes for 7 and 8 and sent=1 for 9. When no unsent rows exist the batch is never
	 * executed, so queued deletes wait for a run with new rows.
	 */
	private void uploadLocationTrace() throws ResourceException {
		BatchOperation batchOperation = new BatchOperation(getContext().getContentResolver(), "ch.torsatec.content.contract");

		try (Cursor cursor = context.getContentResolver().query(Contracts.LocationTrace.CONTENT_URI, new String[]{"_id"}, "sent = 1", null, "_id desc")) {
			while (cursor.moveToNext()) {
				Uri uri = ContentUris.withAppendedId(Contracts.LocationTrace.CONTENT_URI, cursor.getLong(0));
				ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
				builder.withYieldAllowed(true);
				ContentProviderOperation operation = builder.build();
				batchOperation.add(operation);
			}
		}
		// Ascending _id order makes isLast the row with the highest _id, which is the one kept
		// with sent=1.
		try (Cursor cursor = context.getContentResolver().query(Contracts.LocationTrace.CONTENT_URI, new String[]{"longitude", "latitude", "timeAt", "_id", "speed"}, "sent = 0", null, "_id asc")) {
			int count = cursor.getCount();
			if (count > 0) {
				MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
				PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
				List locationTrace = (List) Records.getRecordFactory().createIndexedRecord(Multiplicity.LIST.toString());
				while (cursor.moveToNext()) {
					List members = new ArrayList<>();
					// BigDecimal.valueOf uses the double's shortest decimal string, so 8.5417
					// stays 8.5417 rather than its exact binary expansion.
					BigDecimal bigDecimal = BigDecimal.valueOf(cursor.getDouble(0));
					members.add(Datatypes.member(LocationTraceT.Member.longitude, bigDecimal));
					bigDecimal = BigDecimal.valueOf(cursor.getDouble(1));
					members.add(Datatypes.member(LocationTraceT.Member.latitude, bigDecimal));
					members.add(Datatypes.member(LocationTraceT.Member.time, new Date(cursor.getLong(2))));
					// Speed is optional and sent only when the column is not null.
					if (!cursor.isNull(4)) {
						// The float is widened to double before valueOf, so 1.1f becomes
						// 1.100000023841858 rather than 1.1.
						bigDecimal = BigDecimal.valueOf(cursor.getFloat(4));
						members.add(Datatypes.member(LocationTraceT.Member.speed, bigDecimal));
					}
					locationTrace.add(Structures.create(org.melmetra.lifestock.kernel.interface1.jmi1.LocationTraceT.class, members));

					Uri uri = ContentUris.withAppendedId(Contracts.LocationTrace.CONTENT_URI, cursor.getLong(3));
					if (cursor.isLast()) {
						ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
						builder.withValue("sent", 1);
						builder.withYieldAllowed(true);
						ContentProviderOperation operation = builder.build();
						batchOperation.add(operation);
					} else {
						ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
						builder.withYieldAllowed(true);
						ContentProviderOperation operation = builder.build();
						batchOperation.add(operation);
					}

				}
				AddLocationTraceParams addLocationTraceParams = Structures.create(AddLocationTraceParams.class, Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.AddLocationTraceParams.Member.locationTrace, locationTrace));
				long time = System.currentTimeMillis();
				// The batch runs only after the server call has committed, so local rows are
				// deleted or marked only if addLocationTrace returned without throwing.
				PersistenceHelper.currentUnitOfWork(pm).begin();
				mdcInterface.addLocationTrace(addLocationTraceParams);
				PersistenceHelper.currentUnitOfWork(pm).commit();

				batchOperation.execute();

				// The logged time covers the server call and the local batch together.
				AcoLog.d(TAG, "send " + count + " locations time " + Long.toString(System.currentTimeMillis() - time));
				ProgressHelper.publishProgress(context, R.string.contract_provider_name, R.string.progress_locationtrace, count);
			}
		}

	}

	/**
	 * Returns NOP for open contracts that still reference a local product, order or position
	 * product. Otherwise it first submits a local product or order and stores the server id
	 * through the provider's updateLocalId call. It then sends the contract, then every new or
	 * updated picture, then contractComplete, each in its own unit of work. The returned status
	 * comes from updateContract alone, and pictures and completion are sent before that status is
	 * examined.
	 */
	private Status handleUpdate(Operation operation, Cursor cursor, MdcInterface_V1 mdcInterface, List<Uri> picturesToUpdate) throws Exception {

		AcoLog.d(TAG, "start handling update operation");

		String productId = cursor.getString(DirtyContractsQuery.COL_RELATED_PRODUCT_ID);
		String contractServerId = cursor.getString(DirtyContractsQuery.COL_SERVER_ID);
		String orderId = cursor.getString(DirtyContractsQuery.COL_ORDER_ID);
		// contractId is read from the same serverId column as contractServerId.
		String contractId = cursor.getString(DirtyContractsQuery.COL_SERVER_ID);
		Uri uri = ContentUris.withAppendedId(Contract.CONTENT_URI, cursor.getLong(DirtyContractsQuery.COL_ID));
		// The position loop stops at the first local product id, and is not entered at all when
		// the contract's own product or order is already local.
		boolean localId = (productId != null && Products.Product.isLocalId(productId)) || (orderId != null && Configuration.Order.isLocalId(orderId));
		try (Cursor positions = context.getContentResolver().query(Contracts.Position.contentUri(uri), new String[]{"productId"}, null, null, null)) {
			while (!localId && positions.moveToNext()) {
				localId = Products.Product.isLocalId(positions.getString(0));
			}
		}

		// Open contracts with local references are held back until they are CLOSED or LOCKED; the
		// caller keeps them dirty on NOP.
		if (localId) {
			Contract.ContractState contractState = Contract.ContractState.values()[cursor.getInt(DirtyContractsQuery.COL_CONTRACT_STATE)];
			if (!(contractState == Contract.ContractState.CLOSED || contractState == Contract.ContractState.LOCKED)) {
				AcoLog.d(TAG, "contract with new order or product will not be sychronized in open state");
				return Status.NOP;
			}
		}

		// If the server returns no id for the local product, the failure is reported with the
		// contract's name column and date formatted as dd.MM.yyyy, and the contract is REJECTED.
		if (productId != null && Products.Product.isLocalId(productId)) {
			productId = SyncToServer.submitLocalProduct(productId, contractServerId, getContext());
			if (productId != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("uri", uri);
				bundle.putString("productId", productId);

				getContext().getContentResolver().call(uri, "updateLocalId", null, bundle);
			} else {
				SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
				AcoLog.submitException(new Exception("productId was null after submitting local product " + cursor.getString(DirtyContractsQuery.COL_CONTRACT_NAME) + " " + format.format(cursor.getLong(DirtyContractsQuery.COL_CONTRACT_DATE1))));
				return Status.REJECTED;
			}
		}
		// A null order id throws instead, which reaches performSync's outer catch and ends the
		// whole run.
		if (orderId != null && Configuration.Order.isLocalId(orderId)) {
			orderId = new SyncConfig(context).submitLocalOrder(orderId, contractServerId, cursor.getString(DirtyContractsQuery.COL_REPORTER_ID));
			if (orderId != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("uri", uri);
				bundle.putString("orderId", orderId);

				getContext().getContentResolver().call(uri, "updateLocalId", null, bundle);
			} else {
				throw new Exception("orderId was null after submitting local order");
			}
		}

		PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
		// Read again here because the earlier read is scoped to the local-id check.
		Contract.ContractState contractState = Contract.ContractState.values()[cursor.getInt(DirtyContractsQuery.COL_CONTRACT_STATE)];
		List members = new ArrayList<>();
		if (!cursor.isNull(DirtyContractsQuery.COL_PARTNER_ID)) {
			members.add(Datatypes.member(ContractT.Member.partnerId, cursor.getString(DirtyContractsQuery.COL_PARTNER_ID)));
		}
		if (orderId != null) {
			members.add(Datatypes.member(ContractT.Member.orderId, orderId));
		}
		if (!cursor.isNull(DirtyContractsQuery.COL_THIRDPARTY_ID)) {
			members.add(Datatypes.member(ContractT.Member.thirdpartyId, cursor.getString(DirtyContractsQuery.COL_THIRDPARTY_ID)));
		}
		if (!cursor.isNull(DirtyContractsQuery.COL_REPORTER_ID)) {
			members.add(Datatypes.member(ContractT.Member.reporterId, cursor.getString(DirtyContractsQuery.COL_REPORTER_ID)));
		}
		if (!cursor.isNull(DirtyContractsQuery.COL_RESOURCE_ID)) {
			members.add(Datatypes.member(ContractT.Member.resourceId, cursor.getString(DirtyContractsQuery.COL_RESOURCE_ID)));
		}

		members.add(Datatypes.member(ContractT.Member.contractDate, new Date(cursor.getLong(DirtyContractsQuery.COL_CONTRACT_DATE1))));
		// The operation is sent as its enum ordinal, so the server must use the same constant
		// order.
		members.add(Datatypes.member(ContractT.Member.operation, operation.ordinal()));

		members.add(Datatypes.member(ContractT.Member.contractId, cursor.getString(DirtyContractsQuery.COL_SERVER_ID)));
		if (!cursor.isNull(DirtyContractsQuery.COL_COMMENT)) {
			members.add(Datatypes.member(ContractT.Member.comment, cursor.getString(DirtyContractsQuery.COL_COMMENT)));
		}
		members.add(Datatypes.member(ContractT.Member.typeId, cursor.getString(DirtyContractsQuery.COL_CONTRACT_TYPE)));
		if (productId != null) {
			members.add(Datatypes.member(ContractT.Member.relatedProductId, productId));
		}
		// pending is true for every state except CLOSED and LOCKED.
		members.add(Datatypes.member(ContractT.Member.pending, contractState != Contract.ContractState.CLOSED && contractState != Contract.ContractState.LOCKED));
		if (!cursor.isNull(DirtyContractsQuery.COL_TOTAL_AMOUNT_INCLUDING_TAX)) {
			BigDecimal price = BigDecimal.valueOf(cursor.getDouble(DirtyContractsQuery.COL_TOTAL_AMOUNT_INCLUDING_TAX));
			// The total is sent with four decimals rounded half up, e.g. 12.34565 becomes 12.3457.
			price = price.setScale(4, RoundingMode.HALF_UP);
			members.add(Datatypes.member(ContractT.Member.totalAmountIncludingTax, price));
		}
		if (!cursor.isNull(DirtyContractsQuery.COL_PAID_AMOUNT)) {
			BigDecimal paidAmount = BigDecimal.valueOf(cursor.getDouble(DirtyContractsQuery.COL_PAID_AMOUNT));
			// The paid amount is sent with two decimals rounded half up, e.g. 9.995 becomes 10.00.
			paidAmount = paidAmount.setScale(2, RoundingMode.HALF_UP);
			members.add(Datatypes.member(ContractT.Member.paidAmount, paidAmount));
		}
		if (!cursor.isNull(DirtyContractsQuery.COL_ROUTE_ID)) {
			members.add(Datatypes.member(ContractT.Member.routeId, cursor.getString(DirtyContractsQuery.COL_ROUTE_ID)));
		}
		if (!cursor.isNull(DirtyContractsQuery.COL_ROUTE_PLANNED_EXECUTION_AT)) {
			members.add(Datatypes.member(ContractT.Member.routePlannedExecutionAt, new Date(cursor.getLong(DirtyContractsQuery.COL_ROUTE_PLANNED_EXECUTION_AT))));
		}
		if(!cursor.isNull(DirtyContractsQuery.COL_PAYMENT_TERMS)) {
			// The stored ordinal selects a PaymentTerms constant, whose code() is what the server
			// receives.
			PaymentTerms paymentTerms = PaymentTerms.values()[cursor.getInt(DirtyContractsQuery.COL_PAYMENT_TERMS)];
			members.add(Datatypes.member(ContractT.Member.paymentTerms, paymentTerms.code()));
		}

		List<ConfigItemT> configurations = prepareConfig(Contracts.ConfigContract.contentUri(uri));
		members.add(Datatypes.member(ContractT.Member.configuration, configurations));

		// May submit local position products to the server as a side effect before the contract
		// itself is sent.
		List<ContractPositionT> positions = preparePositions(uri, contractId);
		members.add(Datatypes.member(ContractT.Member.positions, positions));

		// Lists the server ids of all pictures of the contract, whatever their sync state.
		List<String> media = getMediaIds(uri);
		members.add(Datatypes.member(ContractT.Member.mediaIds, media));

		org.melmetra.lifestock.kernel.interface1.jmi1.ContractT contractT = Structures.create(org.melmetra.lifestock.kernel.interface1.jmi1.ContractT.class, members);
		UpdateContractParams updateContractParams = Structures.create(UpdateContractParams.class, Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.UpdateContractParams.Member.contract, contractT));
		long contractTime = System.currentTimeMillis();
		PersistenceHelper.currentUnitOfWork(pm).begin();
		UpdateContractResult res = mdcInterface.updateContract(updateContractParams);
		PersistenceHelper.currentUnitOfWork(pm).commit();
		AcoLog.d(TAG, "update time " + Long.toString(System.currentTimeMillis() - contractTime));

		// Only pictures in NEW or UPDATED state are sent here. Their URIs are appended to
		// picturesToUpdate for the caller to mark IN_SYNC.
		List<MediaT> mediaToUpdate = prepareMedia(uri, picturesToUpdate);
		for (MediaT mediaT : mediaToUpdate) {
			AcoLog.d(TAG, "send " + mediaT.getName());
			PutMediaParams putMediaParams = Structures.create(PutMediaParams.class, Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.PutMediaParams.Member.contractId, cursor.getString(DirtyContractsQuery.COL_SERVER_ID)), Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.PutMediaParams.Member.media, mediaT));
			PersistenceHelper.currentUnitOfWork(pm).begin();
			mdcInterface.putMedia(putMediaParams);
			PersistenceHelper.currentUnitOfWork(pm).commit();

		}

		// contractComplete is sent after all media, once per contract, whatever the update status
		// was.
		ContractCompleteParams contractCompleteParams = Structures.create(ContractCompleteParams.class, Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractCompleteParams.Member.contractId, cursor.getString(DirtyContractsQuery.COL_SERVER_ID)));
		PersistenceHelper.currentUnitOfWork(pm).begin();
		mdcInterface.contractComplete(contractCompleteParams);
		PersistenceHelper.currentUnitOfWork(pm).commit();

		int status = res.getStatus();
		// The server status integer is used as a Status ordinal, so the two sides must share the
		// constant order.
		Status checked = Status.values()[status];
		AcoLog.d(TAG, "update finished, status: " + checked.name());
		return checked;
	}


	/**
	 * Returns a record list of picture server ids. A null cursor yields an empty list, and close
	 * errors are ignored.
	 */
	private List<String> getMediaIds(Uri uri) throws ResourceException {
		List<String> res = (List<String>) Records.getRecordFactory().createIndexedRecord(Multiplicity.LIST.toString());
		Cursor query = null;
		try {
			query = context.getContentResolver().query(Contracts.Picture.contentUri(uri), PictureQuery.PROJECTION, null, null, null);
			while (query != null && query.moveToNext()) {
				res.add(query.getString(PictureQuery.COL_SERVER_ID));
			}
		} finally {
			if (query != null)
				try {
					query.close();
				} catch (Exception e) {
				}
		}
		return res;
	}

	/**
	 * Builds one media structure per NEW or UPDATED picture, reading each file fully into memory
	 * in 4096-byte chunks, with the MIME type fixed to image/jpeg. If reading one picture fails,
	 * the error is logged and submitted and that picture is skipped. It is then left out of
	 * picturesToUpdate, so it keeps its state and is retried.
	 */
	private List<MediaT> prepareMedia(Uri uri, List<Uri> picturesToUpdate) throws ResourceException {
		List<MediaT> res = (List<MediaT>) Records.getRecordFactory().createIndexedRecord(Multiplicity.LIST.toString());
		Cursor query = null;
		try {
			query = context.getContentResolver().query(Contracts.Picture.contentUri(uri), PictureQuery.PROJECTION, "syncState in (?,?)", new String[]{Integer.toString(Contracts.Picture.SyncState.NEW.ordinal()), Integer.toString(Contracts.Picture.SyncState.UPDATED.ordinal())}, null);
			while (query != null && query.moveToNext()) {
				Uri pictureUri = ContentUris.withAppendedId(Contracts.Picture.contentUri(uri), query.getLong(PictureQuery.COL_ID));
				List members = new ArrayList<>();

				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.MediaT.Member.mediaId, query.getString(PictureQuery.COL_SERVER_ID)));
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.MediaT.Member.name, query.getString(PictureQuery.COL_NAME)));
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.MediaT.Member.mimeType, "image/jpeg"));
				InputStream stream = null;
				try {
					stream = context.getContentResolver().openInputStream(pictureUri);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int read;
					// read returns -1 at end of stream, which ends the loop.
					while ((read = stream.read(buffer)) > 0) {
						baos.write(buffer, 0, read);
					}
					baos.close();
					byte[] content = baos.toByteArray();
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.MediaT.Member.content, content));
					res.add(Structures.create(MediaT.class, members));
					// The uri is recorded only after the file has been read.
					picturesToUpdate.add(pictureUri);
				} catch (Throwable t) {
					AcoLog.e(TAG, "could not add image", t);
					AcoLog.submitException(t);
				} finally {
					try {
						// Close errors are ignored, including when openInputStream failed and no
						// stream exists.
						stream.close();
					} catch (Exception e) {
					}
				}
			}

		} finally {
			if (query != null) {
				try {
					query.close();
				} catch (Exception e) {
				}
			}
		}
		return res;
	}

	/**
	 * Returns positions in SORT_ORDER, skipping those still in PENDING_PRODUCT_CHOICE. A local
	 * product id is submitted first and the new id is stored through updateLocalId, with the
	 * position URI in the bundle but the call addressed to the contract URI. When the server
	 * returns no id, the failure is reported and the position is still sent with a null productId.
	 */
	private List<ContractPositionT> preparePositions(final Uri uri, final String contractId) throws Exception {
		List<ContractPositionT> res = (List<ContractPositionT>) Records.getRecordFactory().createIndexedRecord(Multiplicity.LIST.toString());
		Cursor query = null;
		try {
			query = context.getContentResolver().query(Contracts.Position.contentUri(uri), PositionQuery.PROJECTION, null, null, PositionQuery.SORT_ORDER);
			while (query != null && query.moveToNext()) {
				if (query.getInt(PositionQuery.COL_POSITION_STATE) == Contracts.Position.PositionState.PENDING_PRODUCT_CHOICE.ordinal()) continue;
				String productId = query.getString(PositionQuery.COL_PRODUCT_ID);
				if (Products.Product.isLocalId(productId)) {
					productId = SyncToServer.submitLocalProduct(productId, contractId, getContext());
					if (productId != null) {

						Bundle bundle = new Bundle();
						bundle.putParcelable("uri", ContentUris.withAppendedId(Contracts.Position.contentUri(uri), query.getLong(PositionQuery.COL_ID)));
						bundle.putString("productId", productId);

						getContext().getContentResolver().call(uri, "updateLocalId", null, bundle);
					} else {
						SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
						AcoLog.submitException(new Exception("productId was null after submitting local product "));
					}
				}

				Uri positionUri = ContentUris.withAppendedId(Contracts.Position.contentUri(uri), query.getLong(PositionQuery.COL_ID));
				List members = new ArrayList<>();
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT.Member.positionId, query.getString(PositionQuery.COL_SERVER_ID)));
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT.Member.productId, productId));
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT.Member.name, query.getString(PositionQuery.COL_NAME)));
				// Quantity is always sent, with two decimals rounded half up, e.g. 2.345 becomes
				// 2.35.
				BigDecimal bigDecimal = BigDecimal.valueOf(query.getDouble(PositionQuery.COL_QUANTITY));
				bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT.Member.quantity, bigDecimal));
				if (!query.isNull(PositionQuery.COL_PRICE_PER_UNIT)) {
					bigDecimal = BigDecimal.valueOf(query.getDouble(PositionQuery.COL_PRICE_PER_UNIT));
					bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT.Member.pricePerUnit, bigDecimal));
				}
				if (!query.isNull(PositionQuery.COL_DISCOUNT)) {
					// The discount is sent as an int percent and only when present.
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT.Member.discountPercent, query.getInt(PositionQuery.COL_DISCOUNT)));

				}
				if (!query.isNull(PositionQuery.COL_ASSIGNED_EAN)) {
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT.Member.assignedEan, query.getString(PositionQuery.COL_ASSIGNED_EAN)));

				}
				if (!query.isNull(PositionQuery.COL_LOCATION)) {
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT.Member.location, query.getString(PositionQuery.COL_LOCATION)));
				}
				if (!query.isNull(PositionQuery.COL_TRANSPORTATION_GROUP)) {
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT.Member.transportGroup, query.getString(PositionQuery.COL_TRANSPORTATION_GROUP)));
				}
				if(!query.isNull(PositionQuery.COL_ORDER_POSITION_ID)) {
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT.Member.orderPositionId, query.getString(PositionQuery.COL_ORDER_POSITION_ID)));
				}

				// Each position carries its own configuration items, read from the position's
				// config URI.
				List<ConfigItemT> configurations = prepareConfig(Contracts.ConfigPosition.contentUri(positionUri));
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT.Member.configuration, configurations));
				res.add(Structures.create(ContractPositionT.class, members));
			}
		} finally {
			if (query != null)
				try {
					query.close();
				} catch (Exception e) {
				}
		}
		return res;
	}

	/**
	 * Builds configuration items from the given URI, skipping rows whose data type is NONE. Each
	 * typed value is added only when its column is not null, while editor, need and priority are
	 * always sent.
	 */
	private List<ConfigItemT> prepareConfig(Uri uri) throws ResourceException {
		List<ConfigItemT> res = (List<ConfigItemT>) Records.getRecordFactory().createIndexedRecord(Multiplicity.LIST.toString());
		Cursor query = null;
		try {
			query = context.getContentResolver().query(uri, ConfigData.PROJECTION, null, null, null);
			while (query.moveToNext()) {
				// Items whose data type is NONE are not sent.
				DataType dataType = DataType.values()[query.getInt(ConfigData.COL_DATA_TYPE)];
				if (dataType == DataType.NONE) {
					continue;
				}

				List members = new ArrayList<>();
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.configurationType, query.getString(ConfigData.COL_CONFIG_TYPE)));
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.dataType, query.getInt(ConfigData.COL_DATA_TYPE)));
				if (!query.isNull(ConfigData.COL_BOOLEAN_VALUE)) {
					// Only 1 maps to true; any other stored integer maps to false.
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.booleanValue, query.getInt(ConfigData.COL_BOOLEAN_VALUE) == 1));
				}
				if (!query.isNull(ConfigData.COL_DATETIME_VALUE)) {
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.dateTimeValue, new Date(query.getLong(ConfigData.COL_DATETIME_VALUE))));
				}
				if (!query.isNull(ConfigData.COL_DECIMAL_VALUE)) {
					// The BigDecimal(double) constructor keeps the exact binary value, so 0.1 is
					// sent as 0.1000000000000000055511151231257827021181583404541015625, unlike
					// the valueOf conversions used elsewhere.
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.decimalValue, new BigDecimal(query.getDouble(ConfigData.COL_DECIMAL_VALUE))));
				}
				if (!query.isNull(ConfigData.COL_INTEGER_VALUE)) {
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.integerValue, query.getInt(ConfigData.COL_INTEGER_VALUE)));
				}
				if (!query.isNull(ConfigData.COL_STRING_VALUE)) {
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.stringValue, query.getString(ConfigData.COL_STRING_VALUE)));
				}
				if (!query.isNull(ConfigData.COL_LABEL)) {
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.label, query.getString(ConfigData.COL_LABEL)));
				}
				if (!query.isNull(ConfigData.COL_VALUE_MAP)) {
					members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.valueMap, query.getString(ConfigData.COL_VALUE_MAP)));
				}
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.editor, query.getInt(ConfigData.COL_CONFIG_EDITOR)));
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.need, query.getInt(ConfigData.COL_NEED)));
				// Priority is read and sent as a short.
				members.add(Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT.Member.priority, query.getShort(ConfigData.COL_PRIORITY)));
				res.add(Structures.create(ConfigItemT.class, members));
			}
		} finally {
			try {
				query.close();
			} catch (Exception e) {
			}
		}
		return res;
	}

	/**
	 * Sends a minimal contract with operation DELETE, the row's server id and contract type, no
	 * positions and pending false, in one unit of work. Returns the server's status mapped by
	 * ordinal.
	 */
	private Status handleDelete(Cursor cursor, MdcInterface_V1 mdcInterface) {

		AcoLog.d(TAG, "start handling update operation");

		PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
		List members = new ArrayList<>();
		// partnerId and contractDate are filled with fixed values, a literal string and time zero,
		// instead of the row's data.
		members.add(Datatypes.member(ContractT.Member.partnerId, "<>"));
		members.add(Datatypes.member(ContractT.Member.contractDate, new Date(0)));
		members.add(Datatypes.member(ContractT.Member.operation, Operation.DELETE.ordinal()));
		members.add(Datatypes.member(ContractT.Member.contractId, cursor.getString(DirtyContractsQuery.COL_SERVER_ID)));
		members.add(Datatypes.member(ContractT.Member.typeId, cursor.getString(DirtyContractsQuery.COL_CONTRACT_TYPE)));
		members.add(Datatypes.member(ContractT.Member.positions, EMPTY_LIST));
		members.add(Datatypes.member(ContractT.Member.pending, false));
		org.melmetra.lifestock.kernel.interface1.jmi1.ContractT contractT = Structures.create(org.melmetra.lifestock.kernel.interface1.jmi1.ContractT.class, members);
		UpdateContractParams updateContractParams = Structures.create(UpdateContractParams.class, Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.UpdateContractParams.Member.contract, contractT));
		PersistenceHelper.currentUnitOfWork(pm).begin();
		UpdateContractResult res = mdcInterface.updateContract(updateContractParams);
		PersistenceHelper.currentUnitOfWork(pm).commit();
		int status = res.getStatus();
		Status checked = Status.values()[status];
		AcoLog.d(TAG, "delete finished, status: " + checked.name());
		return checked;
	}


	/**
	 * This overrides the default, which interrupts the sync thread. Here a flag is set and the
	 * running sync stops at its next cancel check.
	 */
	@Override
	public void onSyncCanceled() {
		// The flag is only read at checkpoints in performSync, so a server call already in
		// progress completes first. If no sync is running, the next performSync consumes the flag
		// and returns at once.
		AcoLog.d(TAG, "cancel requested");
		cancelRequested = true;
	}

	/**
	 * Each COL_ constant is the index of its column in PROJECTION, so the two must change
	 * together. The selection matches the DIRTY and NEW sync-state ordinals.
	 */
	final static class DirtyContractsQuery {
		public static final Uri CONTENT_URI = Contract.CONTENT_URI;
		public static final String[] PROJECTION = new String[]{"_id", "serverId", "contractDate1", "contractType", "syncState", "partnerId", "thirdpartyId", "comment", "contractState", "relatedProductId", "totalAmountIncludingTax", "paidAmount", "modifiedAt", "reporterId", "orderId", "resourceId", "routePlannedExecutionAt", "routeId", "partnerName", "paymentTerms"};
		public static final int COL_ID = 0;
		public static final int COL_SERVER_ID = 1;
		public static final int COL_CONTRACT_DATE1 = 2;
		public static final int COL_CONTRACT_TYPE = 3;
		public static final int COL_SYNC_STATE = 4;
		public static final int COL_PARTNER_ID = 5;
		public static final int COL_THIRDPARTY_ID = 6;
		public static final int COL_COMMENT = 7;
		public static final int COL_CONTRACT_STATE = 8;
		public static final int COL_RELATED_PRODUCT_ID = 9;
		public static final int COL_TOTAL_AMOUNT_INCLUDING_TAX = 10;
		public static final int COL_PAID_AMOUNT = 11;
		public static final int COL_MODIFIED_AT = 12;
		public static final int COL_REPORTER_ID = 13;
		public static final int COL_ORDER_ID = 14;
		public static final int COL_RESOURCE_ID = 15;
		public static final int COL_ROUTE_PLANNED_EXECUTION_AT = 16;
		public static final int COL_ROUTE_ID = 17;
		/**
		 * Index 18 of PROJECTION is the partnerName column.
		 */
		public static final int COL_CONTRACT_NAME = 18;
		public static final int COL_PAYMENT_TERMS = 19;
		public static final String SELECTION = "syncState IN (?,?)";
		public static final String[] SELECTION_ARGS = new String[]{Integer.toString(Contract.SyncState.DIRTY.ordinal()), Integer.toString(Contract.SyncState.NEW.ordinal())};
		public static final String ORDER_BY = "_id ASC";

	}

	final static class PositionQuery {
		/**
		 * Rows with a null productSortkey come last, then rows ordered by sortkey, product name
		 * and _id. Example: sortkeys null, "B", "A" give the order A, B, null.
		 */
		private static final String SORT_ORDER = "case when productSortkey is null then 1 else 0 end, productSortkey COLLATE LOCALIZED ASC, productName COLLATE LOCALIZED ASC, _id COLLATE LOCALIZED ASC";
		public static final String[] PROJECTION = new String[]{"_id", "serverId", "productId", "quantity", "pricePerUnit", "positionState", "assignedEan", "location", "transportationGroup", "productName", "discountPercent", "orderPositionId"};
		public static final int COL_ID = 0;
		public static final int COL_SERVER_ID = 1;
		public static final int COL_PRODUCT_ID = 2;
		public static final int COL_QUANTITY = 3;
		public static final int COL_PRICE_PER_UNIT = 4;
		public static final int COL_POSITION_STATE = 5;
		public static final int COL_ASSIGNED_EAN = 6;
		public static final int COL_LOCATION = 7;
		public static final int COL_TRANSPORTATION_GROUP = 8;
		public static final int COL_NAME = 9;
		public static final int COL_DISCOUNT = 10;
		public static final int COL_ORDER_POSITION_ID = 11;

	}

	final static class PictureQuery {
		/**
		 * Used both to list media ids and to load picture files. The COL_ constants index this
		 * projection.
		 */
		public static final String[] PROJECTION = new String[]{"_id", "serverId", "syncState", "contractId", "name"};
		public static final int COL_ID = 0;
		public static final int COL_SERVER_ID = 1;
		public static final int COL_SYNC_STATE = 2;
		public static final int COL_CONTRACT_ID = 3;
		public static final int COL_NAME = 4;

	}
}
