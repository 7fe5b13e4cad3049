/*
 * Manages the app's sync account through AccountManager and keeps per-feed sync bookkeeping in
 * that account's userdata. create registers the account and schedules the contract, product and
 * contact authorities. replaceFromQr, purge, truncate and truncatDownloads tear down local
 * databases, userdata or downloads; when an account exists, all of them except purge then request
 * fresh syncs, replaceFromQr doing so through create. lastSyncSince, isDataCurrent and getLockAt
 * read the stored feed timestamps to decide whether data is stale and when it becomes locked.
 * Every lookup uses the first account of ACCOUNT_TYPE, and a fair read/write lock keeps work run
 * through runSync from overlapping an account swap.
 */
package ch.torsatec.mdc.provider.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.common.BuildConfigUtil;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.DbHelper;
import ch.torsatec.mdc.provider.media.MediaMaintenance;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class TorsatecAccount
{
	/**
	 * These constants are keys for AccountManager userdata on the sync account; each feed
	 * (products, contacts, locations, order groups, product filter, orders) has its own sequence
	 * number, feed, last-feed-time and generation entries.
	 */
	public static final String USERDATA_PRODUCTS_MESSAGE_KEY = "productsMessage";

	/**
	 * Read by lastSyncProducts. It is a different key from
	 * USERDATA_PRODUCTS_LAST_SYNCFEED_TIME_KEY, which lastSyncSince reads, and it is not listed in
	 * USERDATA_KEYS, so truncate and truncatDownloads leave it in place.
	 */
	public static final String USERDATA_PRODUCTS_LAST_SYNC_TIME_KEY = "lastSynchedProducts";

	public static final String USERDATA_CONTACTS_MESSAGE_KEY = "contactsMessage";
	public static final String USERDATA_CONTRACTS_MESSAGE_KEY = "contractsMessage";
	/**
	 * lastSyncSince parses this value, together with the contacts and products feed times, as
	 * epoch milliseconds using Long.parseLong.
	 */
	public static final String USERDATA_LAST_SYNC_CONTRACTS_KEY = "lastSyncContracts";
	public static final String USERDATA_LAST_SYNC_CONFIG_KEY = "lastSyncConfig";
	public static final String USERDATA_CONFIG_MESSAGE_KEY = "configMessage";
	/**
	 * Written once by create from the SYNC_CONFIG_PERIOD build config value; it is absent from
	 * USERDATA_KEYS, so the resets keep it.
	 */
	public static final String USERDATA_CONFIG_REFRESH_PERIOD_KEY = "configRefreshPeriod";
	public static final String USERDATA_PRODUCTS_SYNC_RUN_KEY = "productsSyncRun";
	public static final String USERDATA_PRODUCTS_SYNC_PAGE_CURSOR_KEY = "productsSyncPageCursor";
	public static final String USERDATA_PRODUCTS_GENERATION_KEY = "productsGeneration";
	public static final String USERDATA_PRODUCTS_CURRENT_SEQUENCE_NUMBER = "productsCurrentSequenceNumber";
	public static final String USERDATA_PRODUCTS_SYNC_FEED = "productsSyncFeed";
	public static final String USERDATA_PRODUCTS_LAST_SYNCFEED_TIME_KEY = "lastSyncProducts";
	public static final String USERDATA_CONTACTS_CURRENT_SEQUENCE_NUMBER = "contactsCurrentSequenceNumber";
	public static final String USERDATA_CONTACTS_SYNC_FEED = "contactsSyncFeed";
	public static final String USERDATA_CONTACTS_LAST_SYNCFEED_TIME_KEY = "lastSyncContacts";
	public static final String USERDATA_CONTACTS_GENERATION_KEY = "contactsGeneration";
	public static final String USERDATA_LOCATIONS_CURRENT_SEQUENCE_NUMBER = "locationsCurrentSequenceNumber";
	public static final String USERDATA_LOCATIONS_SYNC_FEED = "locationsSyncFeed";
	public static final String USERDATA_LOCATIONS_LAST_SYNCFEED_TIME_KEY = "lastSyncLocations";
	public static final String USERDATA_LOCATIONS_GENERATION_KEY = "locationsGeneration";
	public static final String USERDATA_ORDERGROUPS_CURRENT_SEQUENCE_NUMBER = "orderGroupsCurrentSequenceNumber";
	public static final String USERDATA_ORDERGROUPS_SYNC_FEED = "orderGroupsSyncFeed";
	public static final String USERDATA_ORDERGROUPS_LAST_SYNCFEED_TIME_KEY = "lastSyncOrderGroup";
	public static final String USERDATA_ORDERGROUPS_GENERATION_KEY = "orderGroupsGeneration";
	public static final String USERDATA_PRODUCTFILTER_CURRENT_SEQUENCE_NUMBER = "productfilterCurrentSequenceNumber";
	public static final String USERDATA_PRODUCTFILTER_SYNC_FEED = "productfilterSyncFeed";
	public static final String USERDATA_PRODUCTFILTER_LAST_SYNCFEED_TIME_KEY = "lastSyncProductfilter";
	public static final String USERDATA_PRODUCTFILTER_GENERATION_KEY = "productfilterGeneration";
	public static final String USERDATA_ORDERS_CURRENT_SEQUENCE_NUMBER = "ordersCurrentSequenceNumber";
	public static final String USERDATA_ORDERS_SYNC_FEED = "ordersSyncFeed";
	public static final String USERDATA_ORDERS_LAST_SYNCFEED_TIME_KEY = "lastSyncOrder";
	public static final String USERDATA_ORDERS_GENERATION_KEY = "ordersGeneration";

	public static final String CONTACTS_FEED_UNAVAILABLE = "contactsFeedUnavailable";
	/**
	 * A flag to indicate whether a sync progress DATA state is current
	 */
	private static final String USERDATA_CURRENT_DATA = "currentData";
	/**
	 * moment, the DATA is locked
	 */
	private static final String USERDATA_LOCK_DATA_AT = "lockDataAt";
	/**
	 * userdata keys to reset
	 */
	private static List<String> USERDATA_KEYS = Arrays.asList(USERDATA_CURRENT_DATA, USERDATA_LOCK_DATA_AT,
	                                                          USERDATA_PRODUCTS_MESSAGE_KEY,
	                                                          USERDATA_PRODUCTS_SYNC_RUN_KEY,
	                                                          USERDATA_PRODUCTS_SYNC_PAGE_CURSOR_KEY,
	                                                          "productsSyncProgress",
	                                                          USERDATA_PRODUCTS_LAST_SYNCFEED_TIME_KEY,
	                                                          USERDATA_PRODUCTS_GENERATION_KEY,
	                                                          USERDATA_PRODUCTS_CURRENT_SEQUENCE_NUMBER,
	                                                          USERDATA_PRODUCTS_SYNC_FEED,
	                                                          USERDATA_CONTACTS_MESSAGE_KEY,
	                                                          USERDATA_CONTACTS_LAST_SYNCFEED_TIME_KEY,
	                                                          USERDATA_CONTACTS_CURRENT_SEQUENCE_NUMBER,
	                                                          USERDATA_CONTACTS_SYNC_FEED,
	                                                          USERDATA_LOCATIONS_LAST_SYNCFEED_TIME_KEY,
	                                                          USERDATA_LOCATIONS_GENERATION_KEY,
	                                                          USERDATA_LOCATIONS_CURRENT_SEQUENCE_NUMBER,
	                                                          USERDATA_LOCATIONS_SYNC_FEED,
	                                                          USERDATA_ORDERGROUPS_LAST_SYNCFEED_TIME_KEY,
	                                                          USERDATA_ORDERGROUPS_GENERATION_KEY,
	                                                          USERDATA_ORDERGROUPS_CURRENT_SEQUENCE_NUMBER,
	                                                          USERDATA_ORDERGROUPS_SYNC_FEED,
	                                                          USERDATA_PRODUCTFILTER_LAST_SYNCFEED_TIME_KEY,
	                                                          USERDATA_PRODUCTFILTER_GENERATION_KEY,
	                                                          USERDATA_PRODUCTFILTER_CURRENT_SEQUENCE_NUMBER,
	                                                          USERDATA_PRODUCTFILTER_SYNC_FEED,
	                                                          USERDATA_ORDERS_LAST_SYNCFEED_TIME_KEY,
	                                                          USERDATA_ORDERS_GENERATION_KEY,
	                                                          USERDATA_ORDERS_CURRENT_SEQUENCE_NUMBER,
	                                                          USERDATA_ORDERS_SYNC_FEED,
	                                                          USERDATA_LAST_SYNC_CONTRACTS_KEY,
	                                                          USERDATA_LAST_SYNC_CONFIG_KEY,
	                                                          USERDATA_CONTRACTS_MESSAGE_KEY,
	                                                          USERDATA_CONFIG_MESSAGE_KEY);

	public static final String TAG = "TorsatecAccount";
	public static final String ACCOUNT_TYPE = "ch.torsatec.account";
	/**
	 * ProgressHelper.publishProgress broadcasts this action with the message text, a
	 * System.currentTimeMillis() timestamp and the provider display name under the three extras
	 * below.
	 */
	public static final String SYNC_PROGRESS_ACTION = "ch.torsatec.account.syncProgress";
	public static final String SYNC_PROGRESS_MESSAGE = "ch.torsatec.account.syncProgress.message";
	public static final String SYNC_PROGRESS_TIMESTAMP = "ch.torsatec.account.syncProgress.timestamp";
	public static final String SYNC_PROGRESS_PROVIDER = "ch.torsatec.account.syncProgress.provider";
	/**
	 * delay time, the data are current
	 */
	public static final long WARN_DELAY = 3 * 24 * 3600 * 1000;
	/**
	 * delay time, after the data are locked
	 */
	private static final long LOCK_DELAY = 7 * 24 * 3600 * 1000;

	/**
	 * Profile lock.
	 *
	 * Sync start takes read lock. Account creation takes write lock.
	 */
	private static final ReentrantReadWriteLock PROFILE_LOCK = new ReentrantReadWriteLock( true );

	private TorsatecAccount()
	{
	}

	/**
	 * Run something within sync execution time
	 *
	 * If current account not equals to inbound profile - skip run.
	 *
	 * @param account - current sync profile
	 * @param runnable - runnable to run
	 */
	public static void runSync( Context context, Account account, Runnable runnable )
	{
		// A read lock lets syncs for different authorities run together, while replaceFromQr's
		// write lock waits for all of them to finish; because the lock is fair, a writer already
		// waiting also blocks new read acquisitions.
		PROFILE_LOCK.readLock().lock();

		try
		{
			// getAccountId returns null when no account exists, and equals(null) is false. The
			// runnable is therefore skipped both when there is no account and when the sync
			// belongs to an account that has since been replaced.
			if ( account.name.equals( getAccountId( context ) ) )
			{
				runnable.run();
			}
		}
		finally
		{
			// Releasing in finally matters even when the runnable throws; otherwise a later
			// replaceFromQr would wait forever for the write lock.
			PROFILE_LOCK.readLock().unlock();
		}
	}

	/**
	 * Replace current account with a new one using QR credentials.
	 *
	 * This operation is guarded by profile lock, so no sync/background job is
	 * able to overlap with the account swap.
	 *
	 * @param context application context
	 * @param accountName target account name
	 * @param authToken target auth token (password)
	 */
	public static void replaceFromQr( Context context, String accountName, String authToken )
	{
		AccountManager manager = AccountManager.get( context );
		// This first round of cancellation happens before the write lock is requested, so running
		// syncs that hold read locks are asked to stop while this thread waits.
		Account activeAccounts[] = manager.getAccountsByType( ACCOUNT_TYPE );
		for ( Account active : activeAccounts )
		{
			ContentResolver.cancelSync( active, null );
		}

		PROFILE_LOCK.writeLock().lock();

		try
		{
			// Accounts are listed again under the lock because the set may have changed while
			// waiting. Sync is cancelled once more for each account before it is removed.
			AccountManager innerManager = AccountManager.get( context );
			Account allAccounts[] = innerManager.getAccountsByType( ACCOUNT_TYPE );
			for ( Account account : allAccounts )
			{
				ContentResolver.cancelSync( account, null );

				if ( !innerManager.removeAccountExplicitly( account ) )
				{
					// A failed removal aborts here with databases and preferences untouched, and
					// finally still releases the lock.
					throw new IllegalStateException( "QR account replacement failed" );
				}
			}

			// All four databases are deleted only after every old account is gone, and the write
			// lock keeps runSync work out while the data disappears.
			new ch.torsatec.mdc.provider.config.DbHelper( context ).deleteDatabase();
			new ch.torsatec.mdc.provider.contracts.DbHelper( context ).deleteDatabase();
			new ch.torsatec.mdc.provider.products.DbHelper( context ).deleteDatabase();
			new ch.torsatec.mdc.provider.contacts.DbHelper( context ).deleteDatabase();

			// Reporter, resource and hidden report types are cleared so nothing from the previous
			// account carries over to the new one.
			Preferences.getEditor( context )
					.setReporterId( null )
					.setResourceId( null )
					.setHiddenReporttypes( Collections.emptySet() )
					.apply();

			// create runs while the write lock is held, including its two one-second pauses
			// between sync requests; any runSync call made in that time blocks until this method's
			// finally releases the lock.
			create( context, accountName, authToken );

			// create does not report whether addAccountExplicitly failed, so success is checked by
			// reading back the first account name. A mismatch throws after the old account and its
			// data are already gone.
			if ( !accountName.equals( TorsatecAccount.getAccountId( context ) ) )
			{
				throw new IllegalStateException( "Account creation failed" );
			}

			for ( String authority : new String[]{
					"ch.torsatec.content.contract",
					"ch.torsatec.content.product",
					"ch.torsatec.content.contact"
			} )
			{
				// Notifies observers of each authority's root URI so that views bound to these
				// providers reload after the reset.
				context.getContentResolver().notifyChange( Uri.parse( "content://" + authority ), null );
			}

			AcoLog.i(TAG, "event=mobile_qr_business_switch outcome=applied" );
		}
		finally
		{
			PROFILE_LOCK.writeLock().unlock();
		}
	}

	/**
	 * Returns the milliseconds elapsed since the oldest of the contracts, contacts and products
	 * feed sync times. With now = 10,000, contracts = 9,000, contacts = 7,000 and products =
	 * 8,000, the oldest is 7,000, giving 3,000.
	 */
	public static long lastSyncSince( Context ctx )
	{
		long timeStamp = System.currentTimeMillis();
		AccountManager manager = AccountManager.get( ctx );
		Account[] accountArray = manager.getAccountsByType( ACCOUNT_TYPE );
		if ( accountArray.length == 0 )
		{
			// Long.MAX_VALUE with no account makes any WARN_DELAY comparison in isDataCurrent
			// report stale data.
			return Long.MAX_VALUE;
		}

		Account account = accountArray[0];

		Long lastContracts = null;
		if ( manager.getUserData( account, USERDATA_LAST_SYNC_CONTRACTS_KEY ) != null )
		{
			lastContracts = Long.parseLong( manager.getUserData( account, USERDATA_LAST_SYNC_CONTRACTS_KEY ) );
		}
		Long lastContacts = null;
		if ( manager.getUserData( account, USERDATA_CONTACTS_LAST_SYNCFEED_TIME_KEY ) != null )
		{
			lastContacts = Long.parseLong( manager.getUserData( account, USERDATA_CONTACTS_LAST_SYNCFEED_TIME_KEY ) );
		}
		Long lastProducts = null;
		if ( manager.getUserData( account, USERDATA_PRODUCTS_LAST_SYNCFEED_TIME_KEY ) != null )
		{
			lastProducts = Long.parseLong( manager.getUserData( account, USERDATA_PRODUCTS_LAST_SYNCFEED_TIME_KEY ) );
		}

		// If any of the three feeds has never recorded a time, the result is Long.MAX_VALUE, so a
		// feed that has never completed counts as stale.
		if ( lastContracts == null || lastContacts == null || lastProducts == null )
		{
			return Long.MAX_VALUE;
		}

		// After the early return all three values are non-null, so these three lines simply take
		// the minimum of the times.
		long lastsync = ( lastContracts != null ? lastContracts : timeStamp );
		lastsync = ( lastContacts != null && lastContacts < lastsync ? lastContacts : lastsync );
		lastsync = ( lastProducts != null && lastProducts < lastsync ? lastProducts : lastsync );

		// A stored time later than now yields a negative result, which isDataCurrent treats as
		// current.
		return timeStamp - lastsync;
	}

	/**
	 * Returns the time stored under "lastSynchedProducts", or epoch 0 when there is no account or
	 * no value; a non-numeric value makes parseLong throw NumberFormatException.
	 */
	public static Date lastSyncProducts( Context ctx )
	{
		AccountManager manager = AccountManager.get( ctx );
		Account[] accountArray = manager.getAccountsByType( ACCOUNT_TYPE );
		if ( accountArray.length == 0 )
		{
			return new Date( 0 );
		}

		Account account = accountArray[0];

		if ( manager.getUserData( account, USERDATA_PRODUCTS_LAST_SYNC_TIME_KEY ) != null )
		{
			return new Date( Long.parseLong( manager.getUserData( account, USERDATA_PRODUCTS_LAST_SYNC_TIME_KEY ) ) );
		}
		else
		{
			return new Date( 0 );
		}
	}

	/**
	 * delete all downloaded data
	 *
	 * @param ctx
	 */
	public static boolean purge( Context ctx )
	{
		AccountManager manager = AccountManager.get( ctx );
		Account[] accountArray = manager.getAccountsByType( ACCOUNT_TYPE );
		if ( accountArray.length > 0 )
		{
			String name = accountArray[0].name;
			// Only the first account is removed. getResult blocks until removal finishes, and
			// AccountManager throws IllegalStateException when it is called on the main thread;
			// the catch below turns that, or any failure, into a logged false.
			AccountManagerFuture<Boolean> future = manager.removeAccount( accountArray[0], null, null );
			boolean isRemoved;
			try
			{
				isRemoved = future.getResult().booleanValue();
			}
			catch ( Exception e )
			{
				AcoLog.w( TAG, "could not purge " + name, e );
				return false;
			}
			// Databases are deleted only after removal is confirmed; preferences are not touched
			// here, unlike in truncate and replaceFromQr.
			if ( isRemoved )
			{
				( new DbHelper( ctx ) ).deleteDatabase();
				( new ch.torsatec.mdc.provider.contracts.DbHelper( ctx ) ).deleteDatabase();
				( new ch.torsatec.mdc.provider.products.DbHelper( ctx ) ).deleteDatabase();
				( new ch.torsatec.mdc.provider.contacts.DbHelper( ctx ) ).deleteDatabase();
				AcoLog.d( TAG, name + " purged" );

				return true;
			}
			else
			{
				AcoLog.w( TAG, name + " not removed" );
				return false;
			}
		}
		else
		{
			AcoLog.w( TAG, "Account not found" );
			return false;
		}
	}

	/**
	 * delete all downloaded data
	 *
	 * @param ctx
	 */
	public static void truncate( Context ctx )
	{
		// Databases and the reporterId are cleared even when no account exists; only the userdata
		// reset and the sync requests depend on finding one.
		new DbHelper( ctx ).deleteDatabase();
		new ch.torsatec.mdc.provider.contracts.DbHelper( ctx ).deleteDatabase();
		new ch.torsatec.mdc.provider.products.DbHelper( ctx ).deleteDatabase();
		new ch.torsatec.mdc.provider.contacts.DbHelper( ctx ).deleteDatabase();

		// delete all reporterId
		final Preferences.Editor editor = Preferences.getEditor( ctx );
		editor.setReporterId( null );
		editor.apply();

		AccountManager manager = AccountManager.get( ctx );
		Account[] accountArray = manager.getAccountsByType( ACCOUNT_TYPE );
		if ( accountArray.length < 1 )
		{
			AcoLog.w( TAG, "account not found" );
			return;
		}

		Account account = accountArray[0];
		// Clears every key in USERDATA_KEYS, including the current-data flag, the lock time and
		// all feed cursors, sequence numbers and times. Until contracts, contacts and products
		// have synced again, lastSyncSince returns Long.MAX_VALUE.
		for ( String key : USERDATA_KEYS )
		{
			manager.setUserData( account, key, null );
		}

		Bundle bundle;
		bundle = new Bundle();
		// Manual requests ask the framework to ignore auto-sync settings and backoff; do-not-retry
		// stops a failed sync from being rescheduled.
		bundle.putBoolean( ContentResolver.SYNC_EXTRAS_MANUAL, true );
		bundle.putBoolean( ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true );

		ContentResolver.requestSync( account, "ch.torsatec.content.contract", bundle );
		try
		{
			// One-second gaps space the requests in contract, product, contact order, which blocks
			// the calling thread for about two seconds; an interrupt only cuts a pause short.
			Thread.sleep( 1000 );
		}
		catch ( InterruptedException ignore )
		{
		}
		ContentResolver.requestSync( account, "ch.torsatec.content.product", bundle );
		try
		{
			Thread.sleep( 1000 );
		}
		catch ( InterruptedException ignore )
		{
		}
		ContentResolver.requestSync( account, "ch.torsatec.content.contact", bundle );
	}

	/**
	 * delete all downloaded media data
	 *
	 * @param ctx
	 */
	public static void truncatDownloads( Context ctx )
	{
		AccountManager manager = AccountManager.get( ctx );
		Account account;
		// The MediaMaintenance exclusive scope covers both the download clearing and the userdata
		// reset. It closes after the helpers and before any sync is requested.
		try (MediaMaintenance.Scope ignored = MediaMaintenance.exclusiveOperation())
		{
			try (DbHelper helper = new DbHelper( ctx );
				 ch.torsatec.mdc.provider.products.DbHelper helper2 = new ch.torsatec.mdc.provider.products.DbHelper(
						 ctx );
				 ch.torsatec.mdc.provider.contacts.DbHelper helper3 = new ch.torsatec.mdc.provider.contacts.DbHelper(
						 ctx ))
			{
				// Downloads are cleared in the config, products and contacts databases, and each
				// clearDownloads result goes to MediaMaintenance.deleteFiles; the contracts
				// database is not touched here.
				MediaMaintenance.deleteFiles( ctx, helper.clearDownloads() );
				MediaMaintenance.deleteFiles( ctx, helper2.clearDownloads() );
				MediaMaintenance.deleteFiles( ctx, helper3.clearDownloads() );

				Account[] accountArray = manager.getAccountsByType( ACCOUNT_TYPE );
				if ( accountArray.length < 1 )
				{
					AcoLog.w( TAG, "account not found" );
					// With no account, downloads are already cleared but no sync is requested. The
					// return also keeps account definitely assigned for the code after the block.
					return;
				}

				account = accountArray[0];
				for ( String key : USERDATA_KEYS )
				{
					manager.setUserData( account, key, null );
				}
			}
		}
		// force contracts sync again to re-sync files
		Bundle bundle;
		bundle = new Bundle();
		bundle.putBoolean( ContentResolver.SYNC_EXTRAS_MANUAL, true );
		bundle.putBoolean( ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true );
		// Only contract and product syncs are requested, one straight after the other with no
		// pauses and no contact sync.
		ContentResolver.requestSync( account, "ch.torsatec.content.contract", bundle );
		ContentResolver.requestSync( account, "ch.torsatec.content.product", bundle );
	}

	/**
	 * Create a new account for the sync adapter
	 *
	 * @param ctx
	 * @param account
	 */
	public static void create( Context ctx, String account, String password )
	{
		// Creates the account with only the refresh period in its userdata, then marks each of the
		// three authorities syncable, auto-syncing and periodic.
		AcoLog.d( TAG, "create Account");

		AccountManager manager = AccountManager.get( ctx );
		Account acct = new Account( account, ACCOUNT_TYPE );
		Bundle bundle = new Bundle();
		// store configRefreshPeriod to userdata
		bundle.putString( USERDATA_CONFIG_REFRESH_PERIOD_KEY,
		                  BuildConfigUtil.getBuildConfigValue( ctx, "SYNC_CONFIG_PERIOD" ).toString() );
		// The boolean result is ignored. replaceFromQr checks the outcome afterwards through
		// getAccountId, while other callers get no signal.
		manager.addAccountExplicitly( acct, password, bundle );

		// This is a device-wide switch, not limited to this account.
		ContentResolver.setMasterSyncAutomatically( true );

		// contact provider
		ContentResolver.setIsSyncable( acct, "ch.torsatec.content.contact", 1 );
		ContentResolver.setSyncAutomatically( acct, "ch.torsatec.content.contact", true );
		// The period comes from build config cast to Long, and addPeriodicSync reads it as
		// seconds; a value of another type throws ClassCastException.
		ContentResolver.addPeriodicSync( acct, "ch.torsatec.content.contact", new Bundle(),
		                                 (Long)BuildConfigUtil.getBuildConfigValue( ctx, "SYNC_CONTACTS_PERIOD" ) );

		// product provider
		ContentResolver.setIsSyncable( acct, "ch.torsatec.content.product", 1 );
		ContentResolver.setSyncAutomatically( acct, "ch.torsatec.content.product", true );
		ContentResolver.addPeriodicSync( acct, "ch.torsatec.content.product", new Bundle(),
		                                 (Long)BuildConfigUtil.getBuildConfigValue( ctx, "SYNC_PRODUCTS_PERIOD" ) );

		// contract provider
		ContentResolver.setIsSyncable( acct, "ch.torsatec.content.contract", 1 );
		ContentResolver.setSyncAutomatically( acct, "ch.torsatec.content.contract", true );
		ContentResolver.addPeriodicSync( acct, "ch.torsatec.content.contract", new Bundle(),
		                                 (Long)BuildConfigUtil.getBuildConfigValue( ctx, "SYNC_CONTRACTS_PERIOD" ) );

		// force sync
		Bundle synbundle;
		synbundle = new Bundle();
		synbundle.putBoolean( ContentResolver.SYNC_EXTRAS_MANUAL, true );
		synbundle.putBoolean( ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true );

		// Uses the same contract, product, contact order and one-second pauses as truncate.
		ContentResolver.requestSync( acct, "ch.torsatec.content.contract", synbundle );
		try
		{
			Thread.sleep( 1000 );
		}
		catch ( InterruptedException ignore )
		{
		}
		ContentResolver.requestSync( acct, "ch.torsatec.content.product", synbundle );
		try
		{
			Thread.sleep( 1000 );
		}
		catch ( InterruptedException ignore )
		{
		}
		ContentResolver.requestSync( acct, "ch.torsatec.content.contact", synbundle );
	}

	public static void setPassword( Context ctx, String password )
	{
		AcoLog.d( TAG, "set password");
		AccountManager manager = AccountManager.get( ctx );
		Account[] accountArray = manager.getAccountsByType( ACCOUNT_TYPE );
		if ( accountArray.length > 0 )
		{
			// Only the first account gets the password; when no account exists, the call does
			// nothing.
			manager.setPassword( accountArray[0], password );
		}
	}

	/**
	 * Returns the name of the first account of ACCOUNT_TYPE, or null. runSync and replaceFromQr
	 * compare account names against this value.
	 */
	public static String getAccountId( Context ctx )
	{
		AccountManager manager = AccountManager.get( ctx );
		Account[] accountArray = manager.getAccountsByType( ACCOUNT_TYPE );
		if ( accountArray.length > 0 )
		{
			return accountArray[0].name;
		}
		else
		{
			return null;
		}
	}

	/**
	 * takes current DATA lock state and set it to lock state
	 *
	 * @param ctx
	 * @param update flag to update lock state
	 * @return true, if sync is in time
	 *
	 *         <pre>
	 * locks the data if sync date too old
	 * unlocks data if sync date is current again
	 *         </pre>
	 */
	public static boolean isDataCurrent( Context ctx, boolean update )
	{
		// Reports whether the synced data is recent enough, and with update true records the
		// change into or out of the locked countdown.
		AccountManager am = AccountManager.get( ctx );
		Account[] accountList = am.getAccountsByType( ACCOUNT_TYPE );

		if ( accountList.length == 0 )
		{
			// With no account, data counts as current, so nothing is marked for locking before an
			// account exists.
			return true;
		}

		// WARN_DELAY is 3×24×3600×1000 = 259,200,000 ms: if the oldest feed synced two days ago
		// the data is current, and if it synced four days ago it is not.
		boolean dataIsCurrent = ( lastSyncSince( ctx ) < WARN_DELAY );

		if ( update )
		{
			String currentData = am.getUserData( accountList[0], USERDATA_CURRENT_DATA );
			// null is okay

			if ( currentData == null || Boolean.parseBoolean( currentData ) )
			{
				if ( !dataIsCurrent )
				{
					am.setUserData( accountList[0], USERDATA_CURRENT_DATA, Boolean.FALSE.toString() );
					am.setUserData( accountList[0], USERDATA_LOCK_DATA_AT, Long.toString(
							System.currentTimeMillis() + LOCK_DELAY ) );
				}
			}
			else
			{
				if ( dataIsCurrent )
				{
					am.setUserData( accountList[0], USERDATA_CURRENT_DATA, Boolean.TRUE.toString() );
					am.setUserData( accountList[0], USERDATA_LOCK_DATA_AT, null );
				}
			}
		}
		return dataIsCurrent;
	}

	/**
	 * return the moment, the data at lock state will be locked
	 *
	 * @param ctx
	 * @return locking moment in milliseconds since 1970 or null (not locked)
	 */
	public static Long getLockAt( Context ctx )
	{
		AccountManager am = AccountManager.get( ctx );
		Account[] accountList = am.getAccountsByType( ACCOUNT_TYPE );

		if ( accountList.length == 0 )
		{
			return null;
		}
		else
		{
			// This value is set and cleared by isDataCurrent with update true, and it is also
			// cleared by truncate and truncatDownloads through USERDATA_KEYS; a non-numeric value
			// makes parseLong throw.
			String lockTSstr = am.getUserData( accountList[0], USERDATA_LOCK_DATA_AT );
			if ( lockTSstr != null )
			{
				return Long.parseLong( lockTSstr );
			}
			else
			{
				return null;
			}
		}
	}
}
