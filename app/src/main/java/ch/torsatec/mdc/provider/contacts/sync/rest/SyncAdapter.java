/*
 * Synchronizes the account's contacts with a server feed in three resumable phases, keeping
 * progress in AccountManager user data. onPerformSync hands performSync to
 * TorsatecAccount.runSync. performSync holds a Wi-Fi lock, pings the server, then calls
 * syncContacts repeatedly until it returns false. syncContacts reads the stored feed ID and
 * sequence number and picks one of three steps: beginContacts opens a feed, updateContacts pages
 * through changed accounts and downloads their media, and endContacts deletes contacts the server
 * reports obsolete and stores the new generation and sync time. onSyncCanceled sets a volatile
 * flag that these steps check around their server calls.
 */
package ch.torsatec.mdc.provider.contacts.sync.rest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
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
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contacts.sync.ContactManager;
import ch.torsatec.mdc.provider.media.MediaMaintenance;
import ch.torsatec.mdc.provider.sync.BatchOperation;
import ch.torsatec.mdc.provider.sync.DownloadUtil;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.provider.sync.ProgressHelper;
import ch.torsatec.mdc.provider.sync.rest.RestUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jdo.PersistenceManager;

import net.welvobex.base.codes.SyncTopic;
import net.welvobex.model.interface1.cci.SyncStatus;

import org.melmetra.lifestock.kernel.interface1.jmi1.AccountT;
import org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.MdcInterface_V1;
import org.melmetra.lifestock.kernel.interface1.jmi1.MediaInfoT;
import org.openmdx.base.persistence.cci.PersistenceHelper;
import org.openmdx.kernel.jdo.ReducedJDOHelper;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

/**
 * Progress lives in user-data keys of the account. contactsSyncFeed holds the open feed.
 * contactsCurrentSequenceNumber holds the next page and is absent once the feed has been read to
 * the end. contactsGeneration and lastSyncContacts come from the last completed feed.
 * contactsMessage holds the latest status or error text.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "ContactsSyncAdapter";
    /**
     * Group 1 is everything after the last "filename=", without surrounding quotes. For
     * attachment; filename="a.jpg" it yields a.jpg.
     */
    private static final Pattern FILENAME_PATTERN = Pattern.compile("^.*filename\\s*=\\s*\"?(.*?)\"?$");
    
    private final Context context;

    /**
     * Set by onSyncCanceled, which may run on another thread than the sync, hence volatile.
     * performSync clears it in its finally block, so a cancel affects only the run it interrupts.
     */
    private volatile boolean cancelRequested = false;

    public SyncAdapter(Context context) {
        // Passing true for autoInitialize lets the base class handle initialize-only sync requests
        // by marking the account syncable, without calling onPerformSync.
        super(context, true);
        this.context = context;
    }    
    
    @Override
    public void onPerformSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient provider, final SyncResult syncResult) {
        TorsatecAccount.runSync(this.context, account, () -> performSync(account, extras, authority, provider, syncResult));
    }
    
    private void performSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient provider, final SyncResult syncResult) {
        // A cancel that arrived while no sync was running is consumed here: the flag is cleared
        // and this run does nothing.
        if (cancelRequested) {
            cancelRequested = false;
            AcoLog.d(TAG, "sync canceled");
            return;
        }

        // Clears the failure notification of an earlier run; the catch block below reposts under
        // the same ID if this run fails.
        NotificationHelper.clear(context, NotificationHelper.ID_SYNC);
        
        final AccountManager accountManager = AccountManager.get(context);
        
        WifiManager.WifiLock wfLock = null;
        // The media scope stays open for the whole sync and is closed on every exit, including the
        // early returns after the ping and cancel checks.
        try (final MediaMaintenance.Scope mediaOperation = MediaMaintenance.mediaOperation()) {
            ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_start_sync);
            AcoLog.i(TAG, "Start Sync");
            WifiManager manager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A full Wi-Fi lock keeps the radio active during downloads. A SecurityException on
            // acquire is only logged, and the sync continues without the lock.
            wfLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "ContactsSyncAdapter");
            try {
                wfLock.acquire();
            } catch (SecurityException ex) {
                AcoLog.i(TAG, "could not get WifiLock", ex);
            }
            // An unreachable or unauthorized server ends the run quietly: no exception is
            // reported, no notification is posted and no retry delay is set.
            if (RestUtilities.ping(context, "contactsMessage") != RestUtilities.AuthResult.OK) {
                AcoLog.w(TAG, "Ping Canceled");
                return; 
            }
            if (cancelRequested) {
                AcoLog.d(TAG, "sync canceled");
                return;
            }
            
            // Each pass does one phase step; a true result means the stored state moved on and the
            // next step should run right away. A typical run is begin, one or more update pages,
            // then end.
            boolean moreUpdates = true;
            while(moreUpdates) {
                moreUpdates = syncContacts(account, syncResult, accountManager);
            }
        } catch (Exception ex) {
            RestUtilities.log(TAG, ex);
            accountManager.setUserData(account, "contactsMessage", "Exception: " + ex.getMessage());
            // delayUntil is an epoch time in seconds, set 30 seconds ahead, so the sync manager waits 30 seconds before retrying after
            // a network failure. Other errors are reported and shown as notification 1.
            if (RestUtilities.isNetworkFailure(ex)) {
                ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_network_exception);
                syncResult.delayUntil = System.currentTimeMillis() / 1000L + 30L;
            } else {
                ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_processing_exception);
                AcoLog.submitException(ex);
                NotificationHelper.notifiyException(context, NotificationHelper.ID_SYNC, R.string.contact_sync_failed_title, ex);
            }
        } finally {
            cancelRequested = false;
            if (wfLock != null) {
                try {
                    // release throws when the lock is not held, as happens after a failed acquire,
                    // so the error is swallowed.
                    wfLock.release();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Perform a sync with the server-side contacts. We send a request to the
     * server to give us all contacts that have changed since the last sync.
     *
     * @return TRUE to call again
     */
    private boolean syncContacts(final Account account, final SyncResult syncResult, final AccountManager accountManager) throws Exception {

        String value = accountManager.getUserData(account, "lastSyncContacts");
        // With no stored value this is the epoch, the earliest possible time, so the first feed
        // asks for everything.
        final Date lastUpdated = new Date(value == null ? 0 : Long.parseLong(value));
        
        value = accountManager.getUserData(account, "contactsGeneration");
        // -1 means no feed has completed yet, or a restart cleared the generation.
        final int generation = value == null ? -1 : Integer.parseInt(value);

        value = accountManager.getUserData(account, "contactsCurrentSequenceNumber");
        final int sequenceNumber = value == null ? 0 : Integer.parseInt(value);
        
        final String feedId = accountManager.getUserData(account, "contactsSyncFeed");
        accountManager.setUserData(account, "contactsMessage", null);
        
        // value now holds the sequence number read above. So the end step is chosen when a feed is
        // open but its sequence key is gone, which updateContacts does after the final page.
        final boolean activeSync = feedId != null;
        final boolean endUpdate = activeSync && value == null;
        
        // Example: with no feed stored, begin runs. Begin stores feed F and sequence "0", so the
        // next call updates. A final OK page clears the sequence, so the call after that runs
        // endContacts with F.
        if (!activeSync) {
            return beginContacts(account, accountManager);
        } else if (endUpdate) {
            return endContacts(feedId, account, syncResult, accountManager);
        } else {
            return updateContacts(feedId, generation, lastUpdated, sequenceNumber, account, syncResult, accountManager);
        }
    }
    
    private boolean updateContacts(final String feedId, final int generation, final Date lastUpdated, final int sequenceNumber, final Account account, final SyncResult syncResult, final AccountManager accountManager) throws Exception {
        final GetUpdatesParams params = Structures.create(GetUpdatesParams.class, 
                Datatypes.member( org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.feedId, feedId),
                Datatypes.member( org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.lastGeneration, generation),
                Datatypes.member( org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.lastSyncTime, lastUpdated),
                Datatypes.member( org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.sequenceNumber, sequenceNumber)
        );
        
        GetUpdatesResult result = null;
        boolean retry = true;
        // tries is checked before it increments. The first three failures (tries 0, 1 and 2) retry
        // at once with no pause, and the fourth rethrows, so getUpdates is attempted at most four
        // times.
        short tries = 0;
        // A cancel ends the loop between attempts. The unit of work wraps each server call in
        // begin and commit.
        while (retry && !cancelRequested) {
            try {
                final MdcInterface_V1 melmetra = RestUtilities.getMdcInterface(this.context);
                final PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(melmetra);
                PersistenceHelper.currentUnitOfWork(pm).begin();
                result = melmetra.getUpdates(params);
                PersistenceHelper.currentUnitOfWork(pm).commit();
                retry = false;
                AcoLog.d(TAG, "got " + result.getAccounts().size() + " accounts");
            } catch (Exception ex) {
                // retry again
                if (tries++ < 3) {
                    ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                } else { //give up
                    throw ex;
                }
            }
        }
        
        // A cancel returns false, which ends the performSync loop without touching the stored
        // sequence, so the next run repeats this page.
        if (cancelRequested) {
            return false;
        }

        if (retry) {
            ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_processing_exception);
            AcoLog.w(TAG, "getUpdates failed ");
            return false;
        }
        
        // The status code is used as an index into the enum's declaration order; a code outside
        // that range throws, and performSync's handler ends the run.
        final SyncStatus status = SyncStatus.values()[result.getStatus()];
        switch (status) {
            case OK:
            case OK_WITH_MORE:
                // One batch is shared by the whole page and executed once per account.
                final BatchOperation batchOperation = new BatchOperation(getContext().getContentResolver(), "ch.torsatec.content.contact");
                final List<AccountT> accounts = result.getAccounts();
                ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_got_accounts, accounts.size(), result.getNextSequenceNumber());
                for (AccountT acc : accounts) {
                    final long localId = ContactManager.lookupContact(getContext(), acc.getAccountId());
                    // A local ID above zero means the server account is already stored, so it is
                    // updated in place; otherwise a new contact is added.
                    final Uri contactUri = localId > 0 ? ContactManager.updateContact (getContext(), account, acc, batchOperation)
                                                       : ContactManager.addContact    (getContext(), account, acc, batchOperation);
                    // Runs this account's queued operations before its media are fetched, so the
                    // contact changes are applied before media records are written under
                    // contactUri.
                    batchOperation.execute();
                    for (MediaInfoT media : acc.getMediaInfo()) {
                        // Each media item is downloaded separately. lastUpdated lets media that
                        // are already stored be fetched only if they changed since the last
                        // completed feed.
                        retrieveMedia(this.context, media.getMediaId(), contactUri, lastUpdated, media.isDetails());
                    }
                    syncResult.stats.numUpdates++;
                }
                // OK marks the last page, and clearing the sequence routes the next syncContacts
                // call to endContacts. OK_WITH_MORE stores the next page number, so the next call
                // fetches that page.
                if (status == SyncStatus.OK) { //current sequence is finished
                    accountManager.setUserData(account, "contactsCurrentSequenceNumber", null);
                } else {
                    accountManager.setUserData(account, "contactsCurrentSequenceNumber", Integer.toString(result.getNextSequenceNumber()));
                }
                return true;
                
            // Clears the feed, sequence and generation so the next call opens a fresh feed with
            // generation -1. lastSyncContacts is kept.
            case MUST_RESTART:
                ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_server_requests_restart);
                accountManager.setUserData(account, "contactsCurrentSequenceNumber", null);
                accountManager.setUserData(account, "contactsSyncFeed", null);
                accountManager.setUserData(account, "contactsGeneration", null);
                return true;

            case SERVER_ERROR:
                ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_processing_exception);
                AcoLog.w(TAG, "getUpdates failed ");
                return false;
        }
        // Any status not handled by the switch stops the run without changing the stored state.
        ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_processing_exception);
        AcoLog.w(TAG, "getUpdates failed ");
        return false;
    }    

    private boolean endContacts(final String feedId, final Account account, final SyncResult syncResult, final AccountManager accountManager) {
        // Sends the server IDs of all local contacts so the server can report which of them no
        // longer exist.
        final List<String> keepIds = ContactManager.getServerIds(getContext()); 
        final EndUpdateParams params = Structures.create(EndUpdateParams.class, 
                Datatypes.member( org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateParams.Member.feedId, feedId),
                Datatypes.member( org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateParams.Member.knownIds, keepIds)
        );
        EndUpdateResult result = null;
        boolean retry = true;
        short tries = 0;
        while (retry && !cancelRequested) {
            try {
                final MdcInterface_V1 melmetra = RestUtilities.getMdcInterface(this.context);
                final PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(melmetra);
                PersistenceHelper.currentUnitOfWork(pm).begin();
                result = melmetra.endUpdate(params);
                PersistenceHelper.currentUnitOfWork(pm).commit();
                retry = false;
            } catch (Exception ex) {
                // retry again
                if (tries++ < 3) {
                    ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                } else { //give up
                    throw ex;
                }
            }
        }
        
        // A cancel leaves the feed open with its sequence cleared, so the next run retries this
        // end step.
        if (cancelRequested) {
            return false;
        }

        if (retry) {
            ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_processing_exception);
            AcoLog.w(TAG, "endUpdate failed ");
            return false;
        }
        
        final SyncStatus status = SyncStatus.values()[result.getStatus()];
        switch (status) {
        case OK:
            ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_got_contact_deletes, result.getObsoleteIds().size());
            final BatchOperation batchOperation = new BatchOperation(getContext().getContentResolver(), "ch.torsatec.content.contact");
            // Every obsolete ID is queued into one batch, executed once after the loop.
            for (String serverId : result.getObsoleteIds()) {
                ContactManager.deleteContact(getContext(), account, serverId, batchOperation);
                syncResult.stats.numUpdates++;
            }
            batchOperation.execute();
            // Closing the feed and storing the generation and sync time completes the sync.
            // Returning false ends the run, and the next run begins a new feed from these values.
            accountManager.setUserData(account, "contactsSyncFeed", null);
            accountManager.setUserData(account, "contactsGeneration", Integer.toString(result.getNewGeneration()));
            accountManager.setUserData(account, "lastSyncContacts",  Long.toString(result.getNewSyncTime().getTime()));
            return false;

        case MUST_RESTART:
            ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_server_requests_restart);
            accountManager.setUserData(account, "contactsCurrentSequenceNumber", null);
            accountManager.setUserData(account, "contactsSyncFeed", null);
            accountManager.setUserData(account, "contactsGeneration", null);
            return true;

        case SERVER_ERROR:
            ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_processing_exception);
            AcoLog.w(TAG, "endUpdate failed ");
            return false;
        }
        
        ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_processing_exception);
        AcoLog.w(TAG, "endUpdate failed ");
        return false;
    }
    
    private boolean beginContacts(final Account account, final AccountManager accountManager) {

        // If the contact groups cannot be ensured, no feed is opened and the run ends.
        if (!ContactManager.assertGroups(getContext())) {
            return false;
        }
        
        final BeginUpdateParams params = Structures.create(BeginUpdateParams.class, 
                Datatypes.member(org.melmetra.lifestock.kernel.interface1.cci2.BeginUpdateParams.Member.topic, SyncTopic.CONTACTS.code())
        );
        BeginUpdateResult result = null;
        boolean retry = true;
        short tries = 0;
        while (retry && !cancelRequested) {
            try {
                final MdcInterface_V1 melmetra = RestUtilities.getMdcInterface(this.context);
                final PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(melmetra);
                PersistenceHelper.currentUnitOfWork(pm).begin();
                result = melmetra.beginUpdate(params);
                PersistenceHelper.currentUnitOfWork(pm).commit();
                retry = false;
            } catch (Exception ex) {
                // retry again
                if (tries++ < 3) {
                    ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                } else { //give up
                    throw ex;
                }
            }
        }
        
        if (cancelRequested) {
            return false;
        }

        if (retry) {
            ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_processing_exception);
            AcoLog.w(TAG, "beginUpdate failed ");
            return false;
        }
        
        final SyncStatus status = SyncStatus.values()[result.getStatus()];
        // When the helper reports the contacts feed as missing, the message key records it and the
        // run stops without opening a feed.
        if (ProgressHelper.reportMissingFeedAtStart(this.context, status, R.string.contact_provider_name, R.string.sync_feed_contacts)) {
            accountManager.setUserData(account, "contactsMessage", "contactsFeedUnavailable");
            return false;
        }
        
        if (status == SyncStatus.OK) {
            accountManager.setUserData(account, "contactsSyncFeed", result.getFeedId());
            // Storing "0" instead of leaving the key absent routes the next syncContacts call to
            // updateContacts rather than endContacts.
            accountManager.setUserData(account, "contactsCurrentSequenceNumber", "0");
            ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_got_contact_feed);
            return true;
        } else {
            ProgressHelper.publishProgress(this.context, R.string.contact_provider_name, R.string.progress_processing_exception);
            AcoLog.w(TAG, "beginUpdate failed ");
            return false;
        }
    }
    
    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        // The flag is checked at the start of performSync, after the ping, and around each phase's
        // server calls. It is not checked while a page of accounts or their media is being
        // processed.
        cancelRequested   = true;
        AcoLog.d(TAG, "cancel requested");
    }

    /**
     * retrieve a media object's data and store it as a media record of the contact.
     * @param mediaDetails   stored as the record's isDetails flag.
     */
    private static void retrieveMedia(final Context context, final String mediaId, final Uri contactUri, final Date lastUpdated, final boolean mediaDetails) throws Exception {
        // Media records are stored under the contact's URI, one per server media ID.
        final Uri mediaUri = Contacts.Media.contentUri(contactUri);
        boolean mediaExists = false;
        // Only the presence of a record with this serverId matters; the _data column is not read.
        try (final Cursor cursor = context.getContentResolver().query(mediaUri, new String[] {"_data"}, "serverId = ? ", new String[] {mediaId}, null)) {
            if (cursor.moveToNext()) {
                mediaExists = true;
            }
        }
        
        // Example: a media item already stored asks only for changes since lastUpdated and may get
        // 304. A new media item uses the epoch so the server returns the full content.
        final Date rangeFrom = mediaExists ? lastUpdated : new Date(0);
        AcoLog.d(TAG, "load " + mediaUri + " lastUpdated: " + rangeFrom);
        boolean retry = true;
        int tries = 0;
        while (retry) {
            HttpURLConnection conn = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                conn = DownloadUtil.createMediaConnection(mediaId, rangeFrom, context);
                final int responseCode = conn.getResponseCode();
                switch (responseCode) {
                    // 304 leaves the existing record and its data untouched.
                    case HttpURLConnection.HTTP_NOT_MODIFIED: //no update - no news
                        break;
                        
                    case HttpURLConnection.HTTP_OK:	 //200 Data has been returned, a new record is created
                        // Removing the old record first keeps at most one record per serverId. It
                        // also replaces a record left half written by an earlier failed attempt.
                        context.getContentResolver().delete(mediaUri, "serverId = ? ", new String[] {mediaId});
                        String mimeType = conn.getContentType();
                        final String disposition = conn.getHeaderField("Content-Disposition");
                        final Matcher m = disposition != null ? FILENAME_PATTERN.matcher(disposition) : null;
                        // Without a Content-Disposition header, or with one the pattern does not
                        // match, the record is named "Datei".
                        final String filename = m != null && m.matches() ? m.group(1) : "Datei";
                        final ContentValues values = new ContentValues();
                        values.put("serverId", mediaId);
                        values.put("mimeType", mimeType);
                        values.put("name", filename);
                        values.put("isDetails", mediaDetails ? 1 : 0);
                        final Uri newRowUri = context.getContentResolver().insert(mediaUri, values);
                        // The content is written into the stream the provider opens for the newly
                        // inserted record.
                        outputStream = context.getContentResolver().openOutputStream(newRowUri);
                        inputStream = conn.getInputStream();
                        // Copies the body in 4096-byte chunks until read returns -1 at the end of
                        // the stream.
                        final byte[] buffer = new byte[4096];
                        int n = 0;
                        while ((n = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, n);
                        }
                        break;
                        
                    default:
                        AcoLog.w(TAG, "Status " + responseCode + " while downloading " + mediaId);
                        // Other status codes become an IOException so they go through the same
                        // retry path as network errors.
                        throw new IOException("Status " + responseCode + " while downloading media");
                }
                retry = false;
                
            } catch (Exception ex) {
                // The check uses <= before the increment, so failures with tries at 0 through 3
                // retry. The fifth failure rethrows, giving at most five attempts, with no pause
                // between them.
                if (tries++ <= 3) {
                    retry = true;
                    AcoLog.d(TAG, "retrying...");
                } else { //give up                    
                    throw ex;
                }
            } finally {
                // Each close has its own try, so a null or failing resource does not prevent the
                // others from being closed. This cleanup runs after every attempt.
                try {conn.disconnect();       } catch (Exception ignore) {}
                try {outputStream.close();} catch (Exception ignore) {}
                try {inputStream.close(); } catch (Exception ignore) {}
            }
        }
    }
}
