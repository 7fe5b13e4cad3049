/*
 * Synchronizes one account's configuration with the server and pushes locally created orders to
 * it. performSync runs performCurrentSync, which skips the work inside a refresh window, fetches
 * the config with getConfig and reconciles the business and contract types into the config
 * provider. It then steps the order group feed and the order feed through begin, update and end
 * calls until each is closed. Feed progress (feed id, sequence number, generation and last sync
 * time) is kept in account user data, so each step method picks its call from what the previous
 * one stored and an interrupted pass resumes later. submitLocalOrder is independent of the sync
 * pass and writes the server id back over the local one.
 */
package ch.torsatec.mdc.provider.config.sync.rest;

import static org.openmdx.base.persistence.cci.PersistenceHelper.currentUnitOfWork;
import static org.w3c.spi2.Datatypes.member;
import static org.w3c.spi2.Structures.create;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.common.NotificationHelper;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.config.sync.ConfigManager;
import ch.torsatec.mdc.provider.media.MediaMaintenance;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.products.sync.rest.SyncToServer;
import ch.torsatec.mdc.provider.sync.BatchOperation;
import ch.torsatec.mdc.provider.sync.DownloadUtil;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.provider.sync.ProgressHelper;
import ch.torsatec.mdc.provider.sync.rest.RestUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jdo.PersistenceManager;

import net.welvobex.base.codes.SyncTopic;
import net.welvobex.model.interface1.cci.Status;
import net.welvobex.model.interface1.cci.SyncStatus;

import org.melmetra.lifestock.kernel.interface1.cci2.CreateOrderParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.ContractTypeT;
import org.melmetra.lifestock.kernel.interface1.jmi1.CreateOrderResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.GetConfigParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.GetConfigResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.MdcInterface_V1;
import org.melmetra.lifestock.kernel.interface1.jmi1.MediaInfoT;
import org.melmetra.lifestock.kernel.interface1.jmi1.OrderGroupT;
import org.melmetra.lifestock.kernel.interface1.jmi1.OrderT;
import org.openmdx.kernel.jdo.ReducedJDOHelper;

public class SyncConfig {
    /**
     * Durations in milliseconds: MIN1 is 60,000, MIN15 is 900,000 and HOURS6 is 21,600,000. MIN1
     * and MIN15 set the refresh window in performCurrentSync.
     */
    private static final long MIN1 = 60 * 1000;
    private static final long MIN15 = 15 * MIN1;
    private static final long HOURS6 = 6 * 60 * MIN1;
    /**
     * Used for the account manager, the content resolver, progress and notifications, and to build
     * the server interface on every request attempt.
     */
    private final Context context;

    public SyncConfig(Context context) {
        super();
        this.context = context;
    }

    private static final String TAG = "SyncConfig";
    /**
     * Captures the file name from a Content-Disposition header in retrieveMedia. The greedy prefix
     * makes the last "filename" in the header win, and spaces around "=" are allowed. The lazy
     * group with an optional trailing quote drops one closing quote, so inline; filename = "photo
     * 1.jpg" yields photo 1.jpg.
     */
    private static final Pattern FILENAME_PATTERN = Pattern.compile("^.*filename\\s*=\\s*\"?(.*?)\"?$");

    /**
     * Runs the config sync for one account through TorsatecAccount.runSync and reports whether it
     * succeeded. The callback stores its result in an AtomicBoolean because a lambda cannot assign
     * a local variable. The value returned is whatever the callback stored by the time runSync
     * returns, and false if it never set it.
     */
    public boolean performSync(final Account account, final boolean force) {
        AtomicBoolean done = new AtomicBoolean();
        TorsatecAccount.runSync(context, account, () -> {
            boolean success = performCurrentSync(account, force);
            done.set(success);
        });
        return done.get();
    }

    /**
     * Performs one sync pass in a fixed order: refresh-window check, config fetch with retries,
     * business and contract type reconciliation, the order group feed, the order feed, then
     * recording the server's sync time. It returns true only when the window check says up to date
     * or both feeds were closed in this run. Any exception that escapes the retry loops reaches
     * the outer catch and yields false.
     */
    private boolean performCurrentSync(Account account, boolean force) {
        AccountManager accountManager = AccountManager.get(context);
        // The media scope is held for the whole pass and is closed by try-with-resources on every
        // return, including the early ones.
        try (MediaMaintenance.Scope scope = MediaMaintenance.mediaOperation()) {
            AcoLog.i(TAG, "Start Sync");
            String periodStr;
            long refreshPeriod;
            // Stays 0 when "lastSyncConfig" is missing or not a number, because Long.parseLong
            // throws on null and the empty catch swallows it. A zero time puts the pass outside
            // the window, and business media are then requested relative to the epoch.
            long lastSyncTime = 0;
            long now = System.currentTimeMillis();
            try {
                lastSyncTime = Long.parseLong(accountManager.getUserData(account, "lastSyncConfig"));
            } catch (Exception e) {
            }

            periodStr = accountManager.getUserData(account, "configRefreshPeriod");

            // The stored period is in seconds. It is turned into milliseconds and shortened by
            // MIN15 / 60, which is 15,000 ms. For example "3600" gives 3,600,000 - 15,000 =
            // 3,585,000 ms, and with no stored period the window is 900,000 - 15,000 = 885,000 ms.
            // A stored value that is not a number throws and ends in the outer catch.
            refreshPeriod = (periodStr != null ? Long.parseLong(accountManager.getUserData(account, "configRefreshPeriod")) * 1000 : MIN15) - MIN15 / 60;
            // Forcing does not bypass the check: a forced sync within 60,000 ms of the last
            // recorded sync still returns early as up to date.
            if (force) {
                refreshPeriod = MIN1;
            }
            // lastSyncTime holds the server's sync time from the previous successful pass and is
            // compared here with the device clock.
            boolean isUpToDate = now - lastSyncTime <= refreshPeriod;
            // An up-to-date account counts as success, so performSync returns true without
            // contacting the server.
            if (isUpToDate) {
                AcoLog.i(TAG, "Config is upToDate, period " + Long.toString(refreshPeriod));
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_up_to_date);
                return true;
            }

            // Reset exception message
            accountManager.setUserData(account, "configMessage", null);

            // One batch collects the business and contract type changes and is applied once, after
            // both reconciliations.
            final BatchOperation asyncBatch = new BatchOperation(context.getContentResolver(), "ch.torsatec.content.config");

            ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_retrieve_contracttypes);
            GetConfigParams asyncParams = create(GetConfigParams.class);
            GetConfigResult result = null;
            boolean success = false;
            // Counts failed attempts. The fourth failure rethrows, so getConfig is tried at most
            // four times, back to back with no delay.
            short failureCounter = 0;

            while (!success) {
                // An interrupted thread stops the pass with false before any request.
                // lastSyncConfig is left as it was, so the next pass tries again.
                if (Thread.currentThread()
                        .isInterrupted()) {
                    return false;
                }

                try {
                    // A fresh interface and persistence manager are obtained on every attempt. The
                    // request runs between begin and commit of the manager's current unit of work,
                    // and result is read only after commit succeeds.
                    MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                    PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                    currentUnitOfWork(pm).begin();
                    result = mdcInterface.getConfig(asyncParams);
                    currentUnitOfWork(pm).commit();
                    success = true;

                    List<ContractTypeT> contractTypes = result.getContractTypes();
                    AcoLog.d(TAG, "got " + contractTypes.size() + " contractTypes");
                    success = true;
                } catch (Exception ex) {
                    failureCounter++;
                    // A failure while the thread is interrupted returns false at once instead of
                    // retrying.
                    if (!Thread.currentThread()
                            .isInterrupted()) {
                        if (failureCounter <= 3) {
                            ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_retrying);
                            AcoLog.w(TAG, "got Exception, retrying...");
                        } else {
                            throw ex;
                        }
                    } else {
                        return false;
                    }
                }
            }

            // The numeric status is compared with Status.OK's ordinal and mapped back through
            // Status.values(), so a status outside the enum's range throws
            // ArrayIndexOutOfBoundsException into the outer catch. On a non-OK status nothing is
            // written locally. The status name is shown, logged, stored as configMessage and
            // raised as a notification.
            if (result.getStatus() != Status.OK.ordinal()) {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_sync_status, Status.values()[result.getStatus()].name());
                Exception e2 = new Exception("Sync-status: " + Status.values()[result.getStatus()].name());
                AcoLog.submitException(e2);
                AcoLog.e(TAG, "Sync failed", e2);
                accountManager.setUserData(account, "configMessage", "Sync-status: " + Status.values()[result.getStatus()].name());
                NotificationHelper.notifiyException(context, NotificationHelper.ID_SYNC, R.string.config_sync_failed_title,
                        e2);
                return false;
            }

            // Kept aside and written to "lastSyncConfig" only after both feeds complete, so a pass
            // that stops midway is not treated as up to date next time.
            long serverSyncTime = result.getSyncTime()
                    .getTime();

            // Business
            String businessId = result.getBusiness()
                    .getBusinessId();
            // Reconciles the single server business against the server ids stored locally. The
            // matching id is updated, a missing one is added, and every other local id is deleted.
            // For example, local ids {A, B} with server business A update A and delete B.
            Set<String> syncedEntries = new HashSet<>(Arrays.asList(ConfigManager.getBusinessSeverIds(context)));
            boolean remove = syncedEntries.remove(businessId);
            if (remove) {
                ConfigManager.updateBusiness(context, result.getBusiness(), asyncBatch);
            } else {
                ConfigManager.addBusiness(context, result.getBusiness(), asyncBatch);
            }
            for (String entry : syncedEntries) {
                ConfigManager.deleteBusiness(context, entry, asyncBatch);
            }

            // Media are fetched immediately, before asyncBatch is executed, with the previous
            // config sync time as the reference date. retrieveMedia falls back to the epoch when
            // no row for a media item is stored yet.
            for (MediaInfoT mediaInfo : result.getBusiness()
                    .getMediaInfo()) {
                retrieveMedia(mediaInfo.getMediaId(), Configuration.Media.BUSINESS_MEDIA_URI, new Date(lastSyncTime), false);
            }

            // Same diff as for the business, over all contract types. Each server type updates or
            // adds its row and removes its id from the local set, and ids left in the set are
            // deleted.
            Set<String> contractSyncedEntries = new HashSet<>(
                    Arrays.asList(ConfigManager.getContractTypeSeverIds(context)));
            List<ContractTypeT> contractTypes = result.getContractTypes();
            ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_got_contracttypes, contractTypes.size());
            for (ContractTypeT entry : contractTypes) {
                String contractTypeId = entry.getContractTypeId();
                boolean removeContract = contractSyncedEntries.remove(contractTypeId);
                if (removeContract) {
                    ConfigManager.updateContractType(context, entry, asyncBatch);
                } else {
                    ConfigManager.addContractType(context, entry, asyncBatch);
                }

            }
            for (String entry : contractSyncedEntries) {
                ConfigManager.deleteContractType(context, entry, asyncBatch);
            }
            // Applies the business and contract type changes together. The feed steps below write
            // the provider through batches of their own.
            asyncBatch.execute();

            // ordergroups
            boolean more = true;
            // Each iteration records whether a feed was open before calling the step method, and
            // the loop runs until a step returns false. State between steps lives only in account
            // user data, so the loop condition alone cannot tell success from failure.
            boolean feedOpen = false;
            while (more) {
                feedOpen = accountManager.getUserData(account, "orderGroupsSyncFeed") != null;
                more = syncOrderGroups(account, accountManager);
            }
            // Finished only when the last call closed an open feed.
            boolean groupsDone = feedOpen && accountManager.getUserData(account, "orderGroupsSyncFeed") == null;
            // orders
            more = true;
            // Runs the order feed the same way once the group loop has stopped, even when the
            // group feed did not finish.
            feedOpen = false;
            while (more) {
                feedOpen = accountManager.getUserData(account, "ordersSyncFeed") != null;
                more = syncOrders(account, accountManager);
            }
            boolean ordersDone = feedOpen && accountManager.getUserData(account, "ordersSyncFeed") == null;
            // A pass that leaves either feed open returns false and skips recording the sync time.
            // The open feed, sequence number and generation stay in user data, so the next pass
            // resumes with an update or end call rather than a new begin.
            if (!groupsDone || !ordersDone) {
                return false;
            }
            // Stores the server's sync time, not the device clock, as the reference for the next
            // refresh-window check and for business media dates.
            accountManager.setUserData(account, "lastSyncConfig", Long.toString(serverSyncTime));
            String lastContactSync = accountManager.getUserData(account, "lastSyncContacts");
            // if there is no lastContactSync value, we trigger a sync also for that.
            if (lastContactSync == null) {
                // The contact sync is requested as manual and not to be retried, under the contact
                // authority for the same account.
                Bundle b = new Bundle();
                b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                b.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
                ContentResolver
                        .requestSync(account, "ch.torsatec.content.contact", b);
            }
            success = true;
            return success;
        } catch (Exception ex) {
            // Covers rethrown retry failures, media download failures and parsing errors alike.
            // The exception message is stored under "configMessage". Network failures only update
            // progress; other failures also raise a notification and are submitted through AcoLog.
            RestUtilities.log(TAG, ex);
            accountManager.setUserData(account, "configMessage", "Exception: " + ex.getMessage());
            boolean isNetworkExcepiton = RestUtilities.isNetworkFailure(ex);
            if (isNetworkExcepiton) {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_network_exception);
            } else {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_processing_exception);
                NotificationHelper.notifiyException(context, NotificationHelper.ID_SYNC, R.string.config_sync_failed_title, ex);
                AcoLog.submitException(ex);
            }
            return false;
        } finally {
            // Logged on every exit path, including the up-to-date return.
            AcoLog.d(TAG, "End Sync");
        }
    }

    /**
     * Picks the next step of the order group feed from account user data. No feed id means begin,
     * a feed id with no sequence number means end, and a feed id with a sequence number means
     * fetch the next page. A typical run is begin (stores feed F and "0"), update returning
     * OK_WITH_MORE (stores the next sequence number), update returning OK (clears it), then end
     * (clears F). The returned boolean tells the caller whether to call again.
     */
    private boolean syncOrderGroups(Account account, AccountManager accountManager) throws Exception {
        String srvStr = accountManager.getUserData(account, "lastSyncOrderGroup");
        // Missing values default to epoch time, generation -1 and sequence 0, and only the update
        // step uses them.
        Date lastSync = new Date(srvStr != null ? Long.parseLong(srvStr) : 0);
        String genStr = accountManager.getUserData(account, "orderGroupsGeneration");
        int lastGeneration = genStr != null ? Integer.parseInt(genStr) : -1;
        String curSeqStr = accountManager.getUserData(account, "orderGroupsCurrentSequenceNumber");
        int currentSeq = curSeqStr != null ? Integer.parseInt(curSeqStr) : 0;
        String previousFeed = accountManager.getUserData(account, "orderGroupsSyncFeed");
        boolean hasFeed = previousFeed != null;
        // A feed without a sequence number is the state the update step leaves after the server
        // reported the last page with OK.
        boolean stillOpenFeed = hasFeed && curSeqStr == null;
        if (!hasFeed) {
            return beginOrderGroups(account, accountManager);
        } else if (stillOpenFeed) {
            return endOrderGroups(previousFeed, account, accountManager);
        } else {
            return updateOrderGroups(previousFeed, lastGeneration, lastSync, currentSeq, account, accountManager);
        }
    }

    /**
     * Same state machine for orders, using the "orders..." keys and "lastSyncOrder". The keys are
     * separate from the group keys, so the two feeds progress and restart independently.
     */
    private boolean syncOrders(Account account, AccountManager accountManager) throws Exception {
        String srvStr = accountManager.getUserData(account, "lastSyncOrder");
        Date lastSync = new Date(srvStr != null ? Long.parseLong(srvStr) : 0);
        String genStr = accountManager.getUserData(account, "ordersGeneration");
        int lastGeneration = genStr != null ? Integer.parseInt(genStr) : -1;
        String curSeqStr = accountManager.getUserData(account, "ordersCurrentSequenceNumber");
        int currentSeq = curSeqStr != null ? Integer.parseInt(curSeqStr) : 0;
        String previousFeed = accountManager.getUserData(account, "ordersSyncFeed");
        boolean hasFeed = previousFeed != null;
        boolean stillOpenFeed = hasFeed && curSeqStr == null;
        if (!hasFeed) {
            return beginOrders(account, accountManager);
        } else if (stillOpenFeed) {
            return endOrders(previousFeed, account, accountManager);
        } else {
            return updateOrders(previousFeed, lastGeneration, lastSync, currentSeq, account, accountManager);
        }
    }

    /**
     * Fetches one page of the order feed with the stored feed id, generation, last sync time and
     * sequence number, and writes the orders and their media. It returns true after a page or a
     * restart so the caller keeps stepping. Any other status returns false, leaving the feed and
     * sequence number unchanged for a later pass.
     */
    private boolean updateOrders(String previousFeed, int lastGeneration, Date lastSync, int currentSeq, Account account,
                                 AccountManager accountManager) throws Exception {
        GetUpdatesParams params = create(GetUpdatesParams.class,
                member(org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.feedId, previousFeed),
                member(org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.lastGeneration, lastGeneration),
                member(org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.lastSyncTime, lastSync),
                member(org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.sequenceNumber, currentSeq));

        GetUpdatesResult result = null;
        boolean success = false;
        // Up to four attempts with no interrupt check and no delay. The fourth failure propagates
        // to performCurrentSync's catch.
        short failureCounter = 0;

        while (!success) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                currentUnitOfWork(pm).begin();
                result = mdcInterface.getUpdates(params);
                currentUnitOfWork(pm).commit();
                success = true;

                List<OrderT> allorders = result.getOrders();
                AcoLog.d(TAG, "got " + allorders.size() + " orders");
                success = true;
            } catch (Exception ex) {
                failureCounter++;
                if (failureCounter <= 3) {
                    ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                } else {
                    throw ex;
                }

            }
        }

        if (success) {
            // Any status index outside SyncStatus throws here and fails the whole pass.
            switch (SyncStatus.values()[result.getStatus()]) {
            case OK:
            case OK_WITH_MORE: {
                BatchOperation asyncBatch = new BatchOperation(context.getContentResolver(), "ch.torsatec.content.config");
                List<OrderT> orders = result.getOrders();
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_got_orders, orders.size(),
                        result.getNextSequenceNumber());
                // An order already known locally, shown by a positive row id from lookupOrderId,
                // is updated; otherwise it is added. Either call returns the Uri used as the base
                // of the order's media location.
                for (OrderT order : orders) {
                    long lookupOrderId = ConfigManager.lookupOrderId(context, order.getOrderId());
                    Uri uri = lookupOrderId > 0 ? ConfigManager.updateOrder(context, order, lookupOrderId, asyncBatch)
                            : ConfigManager.addOrder(context, order, asyncBatch);
                    // The batch is executed after every order so its row is written before its
                    // media are downloaded. A failed media download throws and aborts the page
                    // before the sequence number is advanced, so the same page is fetched again
                    // next time.
                    asyncBatch.execute();
                    for (MediaInfoT mediaInfo : order.getMediaInfo()) {
                        retrieveMedia(mediaInfo.getMediaId(), Configuration.Media.contentUri(uri), lastSync, mediaInfo.isDetails());
                    }
                }
                asyncBatch.execute();

                // OK_WITH_MORE stores the server's next sequence number as its int value, so the
                // following step asks for the next page.
                if (result.getStatus() == SyncStatus.OK.ordinal()) {
                    // We are done -> reset the sequenceNumber
                    accountManager.setUserData(account, "ordersCurrentSequenceNumber", null);
                } else {
                    accountManager.setUserData(account, "ordersCurrentSequenceNumber",
                            Integer.toString(result.getNextSequenceNumber()
                                    .intValue()));
                }
                success = true;
                return success;
            }
            // A restart request clears feed id, sequence number and generation and returns true.
            // The caller's next step then begins a new feed, and later update requests send
            // generation -1.
            case MUST_RESTART: {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_server_requests_restart);
                accountManager.setUserData(account, "ordersCurrentSequenceNumber", null);
                accountManager.setUserData(account, "ordersSyncFeed", null);
                accountManager.setUserData(account, "ordersGeneration", null);
                success = true;
                return success;
            }
            // Returns false with the feed still open, which the caller counts as not done.
            case SERVER_ERROR:
            default: {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_processing_exception);
                AcoLog.w(TAG, "getUpdates failed ");
                break;
            }
            }
        } else {
            ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_processing_exception);
            AcoLog.w(TAG, "getUpdates failed ");
        }
        return false;
    }

    /**
     * Group counterpart of updateOrders: fetches one page of the order group feed and writes
     * groups through a batch that is flushed whenever it holds 50 or more operations, plus once at
     * the end. Sequence handling, restart handling and return values match updateOrders, using the
     * "orderGroups..." keys.
     */
    private boolean updateOrderGroups(String previousFeed, int lastGeneration, Date lastSync, int currentSeq, Account account,
                                      AccountManager accountManager) throws Exception {
        GetUpdatesParams params = create(GetUpdatesParams.class,
                member(org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.feedId, previousFeed),
                member(org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.lastGeneration, lastGeneration),
                member(org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.lastSyncTime, lastSync),
                member(org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams.Member.sequenceNumber, currentSeq));

        GetUpdatesResult result = null;
        boolean success = false;
        short failureCounter = 0;

        while (!success) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                currentUnitOfWork(pm).begin();
                result = mdcInterface.getUpdates(params);
                currentUnitOfWork(pm).commit();
                success = true;

                List<OrderGroupT> groups = result.getOrderGroups();
                AcoLog.d(TAG, "got " + groups.size() + " groups");
                success = true;
            } catch (Exception ex) {
                failureCounter++;
                if (failureCounter <= 3) {
                    ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                } else {
                    throw ex;
                }

            }
        }

        if (success) {
            switch (SyncStatus.values()[result.getStatus()]) {
            case OK:
            case OK_WITH_MORE: {
                BatchOperation asyncBatch = new BatchOperation(context.getContentResolver(), "ch.torsatec.content.config");

                List<OrderGroupT> groups = result.getOrderGroups();
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_got_ordergroups, groups.size(),
                        result.getNextSequenceNumber());
                for (OrderGroupT group : groups) {

                    long lookupOrderGroupId = ConfigManager.lookupGroupId(context, group.getId());
                    if (lookupOrderGroupId > 0) {
                        ConfigManager.updateGroup(context, group, lookupOrderGroupId, asyncBatch);
                    } else {
                        ConfigManager.addGroup(context, group, asyncBatch);
                    }

                    // Flushing at 50 bounds the size of each provider batch on large pages. No
                    // media are fetched for groups, so rows need not be written one by one.
                    if (asyncBatch.size() >= 50) {
                        asyncBatch.execute();
                    }
                }
                asyncBatch.execute();
                if (result.getStatus() == SyncStatus.OK.ordinal()) {
                    // We are done -> reset the sequenceNumber
                    accountManager.setUserData(account, "orderGroupsCurrentSequenceNumber", null);
                } else {
                    accountManager.setUserData(account, "orderGroupsCurrentSequenceNumber",
                            Integer.toString(result.getNextSequenceNumber()
                                    .intValue()));
                }
                success = true;
                return success;
            }
            case MUST_RESTART: {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_server_requests_restart);
                accountManager.setUserData(account, "orderGroupsCurrentSequenceNumber", null);
                accountManager.setUserData(account, "orderGroupsSyncFeed", null);
                accountManager.setUserData(account, "orderGroupsGeneration", null);
                success = true;
                return success;
            }
            case SERVER_ERROR:
            default: {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_processing_exception);
                AcoLog.w(TAG, "getUpdates failed ");
                break;
            }
            }
        } else {
            ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_processing_exception);
            AcoLog.w(TAG, "getUpdates failed ");
        }
        return false;
    }

    /**
     * Closes the order feed: it sends every locally stored order id to the server, which answers
     * with the ids it no longer has. Returning false on OK ends the caller's loop with the feed
     * cleared, which is exactly the condition performCurrentSync treats as done.
     */
    private boolean endOrders(String feedId, Account account, AccountManager accountManager) throws Exception {
        // All local order ids go out as knownIds, including ids of orders not yet submitted. The
        // array is wrapped in a fixed-size list view.
        List<String> orderIds = Arrays.asList(ConfigManager.getOrderIds(context));

        EndUpdateParams params = create(EndUpdateParams.class,
                member(org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateParams.Member.feedId, feedId),
                member(org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateParams.Member.knownIds, orderIds));

        EndUpdateResult result = null;
        boolean success = false;
        short failureCounter = 0;

        while (!success) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                currentUnitOfWork(pm).begin();
                result = mdcInterface.endUpdate(params);
                currentUnitOfWork(pm).commit();
                success = true;

            } catch (Exception ex) {
                failureCounter++;
                if (failureCounter <= 3) {
                    ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                } else {
                    throw ex;
                }

            }
        }
        if (success) {
            switch (SyncStatus.values()[result.getStatus()]) {
            case OK: {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_got_order_deletes,
                        result.getObsoleteIds()
                                .size());
                BatchOperation asyncBatch = new BatchOperation(context.getContentResolver(), "ch.torsatec.content.config");

                // Ids that are local are skipped, so unsubmitted orders keep their data. For every
                // other obsolete id, the group assignments, coordinates and resource assignments
                // are removed, with the batch flushed at 50 operations.
                for (String orderId : result.getObsoleteIds()) {
                    boolean localId = Configuration.Order.isLocalId(orderId);
                    if (!localId) {
                        ConfigManager.deleteOrderGoupAssignments(context, orderId, asyncBatch);
                        ConfigManager.deleteOrderCoordinates(context, orderId, asyncBatch);
                        ConfigManager.deleteOrderResourceAssignments(context, orderId, asyncBatch);
                        if (asyncBatch.size() >= 50) {
                            asyncBatch.execute();
                        }
                    }
                }
                asyncBatch.execute();
                // Clearing the feed id and storing the new generation and sync time make the next
                // pass begin a fresh feed and send these values in its update requests.
                accountManager.setUserData(account, "ordersSyncFeed", null);
                accountManager.setUserData(account, "ordersGeneration",
                        Integer.toString(result.getNewGeneration()
                                .intValue()));
                accountManager.setUserData(account, "lastSyncOrder", Long.toString(result.getNewSyncTime()
                        .getTime()));
                success = false;
                return success;
            }
            case MUST_RESTART: {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_server_requests_restart);
                accountManager.setUserData(account, "ordersCurrentSequenceNumber", null);
                accountManager.setUserData(account, "ordersSyncFeed", null);
                accountManager.setUserData(account, "ordersGeneration", null);
                success = true;
                return success;
            }
            // Any other status returns false and leaves the feed open, so the next pass calls
            // endUpdate again.
            default: {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_processing_exception);
                AcoLog.w(TAG, "getUpdates failed ");
                break;
            }
            }
        } else {
            ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_processing_exception);
            AcoLog.w(TAG, "endUpdate failed ");
        }
        return false;
    }

    /**
     * Group counterpart of endOrders: sends all local group ids, deletes each obsolete group
     * through a batch flushed at 50, then clears "orderGroupsSyncFeed" and stores the new
     * generation and "lastSyncOrderGroup". Unlike orders, no id is skipped as local.
     */
    private boolean endOrderGroups(String feedId, Account account, AccountManager accountManager) throws Exception {
        List<String> groupIds = Arrays.asList(ConfigManager.getGroupIds(context));

        EndUpdateParams params = create(EndUpdateParams.class,
                member(org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateParams.Member.feedId, feedId),
                member(org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateParams.Member.knownIds, groupIds));

        EndUpdateResult result = null;
        boolean success = false;
        short failureCounter = 0;

        while (!success) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                currentUnitOfWork(pm).begin();
                result = mdcInterface.endUpdate(params);
                currentUnitOfWork(pm).commit();
                success = true;

            } catch (Exception ex) {
                failureCounter++;
                if (failureCounter <= 3) {
                    ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                } else {
                    throw ex;
                }

            }
        }
        if (success) {
            switch (SyncStatus.values()[result.getStatus()]) {
            case OK: {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_got_ordergroup_deletes,
                        result.getObsoleteIds()
                                .size());
                BatchOperation asyncBatch = new BatchOperation(context.getContentResolver(), "ch.torsatec.content.config");

                for (String groupId : result.getObsoleteIds()) {

                    ConfigManager.deleteGroup(context, groupId, asyncBatch);
                    if (asyncBatch.size() >= 50) {
                        asyncBatch.execute();
                    }
                }
                asyncBatch.execute();
                accountManager.setUserData(account, "orderGroupsSyncFeed", null);
                accountManager.setUserData(account, "orderGroupsGeneration",
                        Integer.toString(result.getNewGeneration()
                                .intValue()));
                accountManager.setUserData(account, "lastSyncOrderGroup",
                        Long.toString(result.getNewSyncTime()
                                .getTime()));
                success = false;
                return success;
            }
            case MUST_RESTART: {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_server_requests_restart);
                accountManager.setUserData(account, "orderGroupsCurrentSequenceNumber", null);
                accountManager.setUserData(account, "orderGroupsSyncFeed", null);
                accountManager.setUserData(account, "orderGroupsGeneration", null);
                success = true;
                return success;
            }
            default: {
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_processing_exception);
                AcoLog.w(TAG, "getUpdates failed ");
                break;
            }
            }
        } else {
            ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_processing_exception);
            AcoLog.w(TAG, "endUpdate failed ");
        }
        return false;
    }

    /**
     * Downloads one media item into the table at uri, replacing any row stored there for the same
     * server id. The reference date is lastSync when a row for serverId already exists and the
     * epoch otherwise. A 304 response leaves the stored row untouched, and the fifth failure is
     * rethrown to the caller.
     */
    private void retrieveMedia(String serverId, Uri uri, Date lastSync, boolean isDetails) throws Exception {
        // do we already have it?
        Cursor localId = null;
        Date lastUpdated = lastSync;
        try {
            localId = context.getContentResolver()
                    .query(uri, new String[]{"_data"}, "serverId = ? ", new String[]{serverId}, null);
            // With no row for this server id there is nothing to compare against, so the request
            // is made relative to the epoch instead of lastSync.
            if (!localId.moveToNext()) {
                // not synced yet...
                lastUpdated = new Date(0);
            }
        } finally {
            // Close failures are ignored so they cannot mask an exception from the query.
            try {
                localId.close();
            } catch (Exception e) {
            }
        }

        AcoLog.d(TAG, "load " + uri + " lastUpdated: " + lastUpdated);

        // Counts failures. Failures 1 to 4 loop again immediately, so the download is attempted at
        // most five times.
        int retries = 0;
        boolean done = false;
        while (!done) {
            OutputStream os = null;
            InputStream in = null;
            HttpURLConnection connection = null;
            try {
                connection = DownloadUtil.createMediaConnection(serverId, lastUpdated, context);
                // A null connection is mapped to -1, which falls into the default case and is
                // retried like any unexpected status.
                final int responseCode = connection != null ? connection.getResponseCode() : -1;
                switch (responseCode) {
                case HttpURLConnection.HTTP_OK: {
                    // The old row is deleted before the new one is inserted, so a successful
                    // download leaves one row for the serverId. A retry after a partial write
                    // deletes the partial row and starts over.
                    context.getContentResolver()
                            .delete(uri, "serverId = ? ", new String[]{serverId});

                    String mimeType = connection.getContentType();
                    String disposition = connection.getHeaderField("Content-Disposition");
                    Matcher m = disposition != null ? FILENAME_PATTERN.matcher(disposition) : null;
                    // For "attachment; filename=report.pdf" the name is "report.pdf", and
                    // surrounding quotes are dropped, so filename="a.pdf" yields a.pdf too. With
                    // no header or no match the name is "Datei".
                    String name = m != null && m.matches() ? m.group(1) : "Datei";

                    // The new row carries the server id, MIME type, file name and an isDetails
                    // flag stored as 1 or 0. The content itself is written through the Uri
                    // returned by insert.
                    ContentValues values = new ContentValues();
                    values.put("serverId", serverId);
                    values.put("mimeType", mimeType);
                    values.put("name", name);
                    values.put("isDetails", isDetails ? 1 : 0);
                    Uri mediaUri = context.getContentResolver()
                            .insert(uri, values);

                    os = context.getContentResolver()
                            .openOutputStream(mediaUri);
                    in = connection.getInputStream();
                    // Copies the body in 4096-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                    done = true;

                    break;
                }

                case HttpURLConnection.HTTP_NOT_MODIFIED: {
                    // that's ok
                    done = true;
                    break;
                }

                // Any other status becomes an IOException, so the catch below counts it as a
                // failed attempt.
                default:
                    AcoLog.w(TAG, "Status " + responseCode + " while downloading " + serverId);
                    throw new IOException("Status " + responseCode + " while downloading media");
                }

            } catch (Exception e) {
                retries++;
                if (retries <= 4) {
                    AcoLog.d(TAG, "retrying...");
                } else {
                    throw e;
                }
            } finally {
                // Cleanup runs after every attempt. Each close is guarded separately because
                // connection, os or in may still be null, and errors there are ignored.
                try {
                    connection.disconnect();
                } catch (Exception e2) {
                }
                try {
                    os.close();
                } catch (Exception e2) {
                }
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }
        }

    }

    /**
     * Opens a new order feed with the ORDERS topic code. On OK it stores the feed id and sequence
     * number "0" and returns true. The "0" makes the next syncOrders call fetch pages from the
     * start instead of seeing a feed without a sequence number and ending it at once.
     */
    private boolean beginOrders(Account account, AccountManager accountManager) throws Exception {
        boolean success;
        BeginUpdateParams beginParams = create(BeginUpdateParams.class,
                member(org.melmetra.lifestock.kernel.interface1.cci2.BeginUpdateParams.Member.topic, SyncTopic.ORDERS.code()));

        BeginUpdateResult result = null;
        success = false;
        short failureCounter = 0;
        while (!success) {

            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                currentUnitOfWork(pm).begin();
                result = mdcInterface.beginUpdate(beginParams);
                currentUnitOfWork(pm).commit();
                success = true;
            } catch (Exception ex) {
                failureCounter++;
                if (failureCounter <= 3) {
                    ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                } else {
                    throw ex;
                }
            }
        }
        if (success) {
            SyncStatus status = SyncStatus.values()[result.getStatus()];
            // When reportMissingFeedAtStart handles the status, false is returned with no feed
            // stored, so performCurrentSync counts orders as not done.
            if (ProgressHelper.reportMissingFeedAtStart(context, status, R.string.config_provider_name, R.string.sync_feed_orders)) {
                return false;
            }
            if (status == SyncStatus.OK) {
                accountManager.setUserData(account, "ordersSyncFeed", result.getFeedId());
                accountManager.setUserData(account, "ordersCurrentSequenceNumber", "0");
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_got_order_feed);
                success = true;
                return success;
            }
        }
        // Reached for any status other than OK that was not handled above.
        ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_processing_exception);
        AcoLog.w(TAG, "beginUpdate failed ");

        return false;
    }

    /**
     * Counterpart of beginOrders for the ORDER_GROUPS topic, storing "orderGroupsSyncFeed" and
     * "orderGroupsCurrentSequenceNumber".
     */
    private boolean beginOrderGroups(Account account, AccountManager accountManager) throws Exception {
        boolean success;
        BeginUpdateParams beginParams = create(BeginUpdateParams.class,
                member(org.melmetra.lifestock.kernel.interface1.cci2.BeginUpdateParams.Member.topic, SyncTopic.ORDER_GROUPS.code()));

        BeginUpdateResult result = null;
        success = false;
        short failureCounter = 0;
        while (!success) {

            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                currentUnitOfWork(pm).begin();
                result = mdcInterface.beginUpdate(beginParams);
                currentUnitOfWork(pm).commit();
                success = true;
            } catch (Exception ex) {
                failureCounter++;
                if (failureCounter <= 3) {
                    ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                } else {
                    throw ex;
                }
            }
        }
        if (success) {
            SyncStatus status = SyncStatus.values()[result.getStatus()];
            if (ProgressHelper.reportMissingFeedAtStart(context, status, R.string.config_provider_name, R.string.sync_feed_order_groups)) {
                return false;
            }
            if (status == SyncStatus.OK) {
                accountManager.setUserData(account, "orderGroupsSyncFeed", result.getFeedId());
                accountManager.setUserData(account, "orderGroupsCurrentSequenceNumber", "0");
                ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_got_ordegroup_feed);
                success = true;
                return success;
            }
        }
        ProgressHelper.publishProgress(context, R.string.config_provider_name, R.string.progress_processing_exception);
        AcoLog.w(TAG, "beginUpdate failed ");

        return false;
    }

    /**
     * Projection and column positions for reading a local order. Each COL_ constant is the index
     * of its column in PROJECTION, so the two must change together.
     */
    private static final class LocalOrderQuery {
        static final String[] PROJECTION = new String[] {"_id", "name", "serverId", "partnerId",
                "typeId", "notesText", "customerReference", "relatedProductId"};
        static final int COL_ID = 0;
        static final int COL_NAME = 1;
        static final int COL_SERVER_ID = 2;
        static final int COL_PARTNER_ID = 3;
        static final int COL_TYPE_ID = 4;
        static final int COL_NOTE = 5;
        static final int COL_CUSTOMER_REFERENCE = 6;
        static final int COL_RELATED_PRODUCT_ID = 7;
        static final Uri CONTENT_URI = Configuration.Order.CONTENT_URI;
    }

    /**
     * Submits the order whose localId is orderId and returns the server order id, or null when no
     * such local row exists. An order whose serverId is already a non-local id is returned without
     * a request, so calling this twice does not create a second server order. On success, the
     * order row and its group assignments are switched from the local id to the server id.
     */
    public String submitLocalOrder(String orderId, String accountName, String currentUserOrderGroupId)
            throws Exception {
        Cursor cur = null;
        try {
            cur = context.getContentResolver()
                    .query(LocalOrderQuery.CONTENT_URI, LocalOrderQuery.PROJECTION, "localId = ?",
                            new String[]{orderId}, null);
            if (cur != null) {
                if (cur.moveToNext()) {
                    String serverId = cur.getString(LocalOrderQuery.COL_SERVER_ID);
                    // A null serverId, or one that is still a local id, means the order has not
                    // been created on the server yet.
                    if (serverId != null && !Configuration.Order.isLocalId(serverId)) {
                        // already submitted
                        return serverId;
                    }
                    String contractTypeId = cur.getString(LocalOrderQuery.COL_TYPE_ID);
                    String name = cur.getString(LocalOrderQuery.COL_NAME);
                    String partnerId = cur.getString(LocalOrderQuery.COL_PARTNER_ID);
                    String note = cur.getString(LocalOrderQuery.COL_NOTE);
                    String relatedProductId = cur.getString(LocalOrderQuery.COL_RELATED_PRODUCT_ID);
                    String customerReference = cur.getString(LocalOrderQuery.COL_CUSTOMER_REFERENCE);
                    long dbId = cur.getLong(LocalOrderQuery.COL_ID);

                    Uri orderUri = ContentUris.withAppendedId(Configuration.Order.CONTENT_URI, dbId);
                    // Reads the order's coordinates sorted by _id ascending, so the row with the
                    // lowest _id is the one sent. The projection lists lng before lat, hence lat
                    // is index 1 and lng index 0.
                    Cursor gps = context.getContentResolver()
                            .query(Configuration.OrderCoordinates.contentUri(orderUri),
                                    new String[]{"lng", "lat"}, null, null,
                                    "_id ASC");
                    Double lat = null;
                    Double lng = null;
                    try {
                        if (gps.moveToNext()) {
                            lat = gps.getDouble(1);
                            lng = gps.getDouble(0);
                        }
                    } finally {
                        try {
                            gps.close();
                        } catch (Exception e) {
                        }
                    }
                    // A related product that exists only locally is submitted through SyncToServer
                    // first. The order row is updated to the returned server id before the request
                    // is built, so the request never carries a local product id.
                    if (relatedProductId != null && Products.Product.isLocalId(relatedProductId)) {
                        // Submit the local product first:
                        String productId = SyncToServer.submitLocalProduct(relatedProductId, accountName, context);
                        if (productId == null) {
                            throw new Exception("productId was null after submitting local product");
                        } else {
                            // set productId of order
                            ContentValues values = new ContentValues();
                            values.put("relatedProductId", productId);
                            context.getContentResolver()
                                    .update(orderUri, values, null, null);
                            relatedProductId = productId;
                        }
                    }
                    CreateOrderResult result = null;
                    boolean success = false;
                    short failureCounter = 0;
                    // Same four-attempt retry as the other requests, but without progress
                    // messages.
                    while (!success) {
                        try {
                            MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                            PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                            // use org.melmetra.lifestock.kernel.interface1.cci2.CreateOrderParams.Member,
                            // not
                            // org.melmetra.lifestock.kernel.interface1.jmi1.CreateOrderParams.Member
                            List members = new ArrayList<>();
                            // The local order id goes to the server as contractId. Type, contract,
                            // name and partner are always added; the other members are added only
                            // when present.
                            members.add(member(CreateOrderParams.Member.contractTypeId, contractTypeId));
                            members.add(member(CreateOrderParams.Member.contractId, orderId));
                            members.add(member(CreateOrderParams.Member.name, name));
                            members.add(member(CreateOrderParams.Member.partnerId, partnerId));
                            if (relatedProductId != null) {
                                members.add(member(CreateOrderParams.Member.relatedProductId, relatedProductId));
                            }
                            if (customerReference != null) {
                                members.add(member(CreateOrderParams.Member.customerReference, customerReference));
                            }
                            if (currentUserOrderGroupId != null) {
                                members.add(member(CreateOrderParams.Member.reporterId, currentUserOrderGroupId));
                            }
                            if (note != null) {
                                members.add(member(CreateOrderParams.Member.note, note));
                            }
                            // Coordinates are sent only as a pair, converted to BigDecimal with
                            // DECIMAL64 precision, which keeps 16 significant digits.
                            if (lat != null && lng != null) {
                                members.add(member(CreateOrderParams.Member.latitude,
                                        new BigDecimal(lat, MathContext.DECIMAL64)));
                                members.add(member(CreateOrderParams.Member.longitude,
                                        new BigDecimal(lng, MathContext.DECIMAL64)));
                            }
                            org.melmetra.lifestock.kernel.interface1.jmi1.CreateOrderParams params = create(
                                    org.melmetra.lifestock.kernel.interface1.jmi1.CreateOrderParams.class, members);

                            currentUnitOfWork(pm).begin();
                            result = mdcInterface.createOrder(params);
                            currentUnitOfWork(pm).commit();
                            success = true;
                        } catch (Exception ex) {
                            failureCounter++;
                            if (failureCounter <= 3) {
                                AcoLog.w(TAG, "got Exception, retrying...");
                            } else {
                                throw ex;
                            }
                        }
                    }

                    // On OK, the new server id is written to the order row and every group
                    // assignment that still references the local id is rewritten to it; u is the
                    // number of assignments changed. Any other status throws with the status name,
                    // leaving the order local for a later attempt.
                    if (result.getStatus() == Status.OK.ordinal()) {
                        OrderT order = result.getOrder();
                        ContentValues values = new ContentValues();
                        String srvId = order.getOrderId();
                        values.put("serverId", order.getOrderId());
                        context.getContentResolver()
                                .update(orderUri, values, null, null);
                        ContentValues values2 = new ContentValues();
                        values2.put("orderServerId", srvId);
                        int u = context.getContentResolver()
                                .update(Configuration.OrderGroupAssignment.CONTENT_URI, values2,
                                        "orderServerId = ?", new String[]{orderId});

                        AcoLog.d(TAG, "new order created serverId: " + srvId + " localId: " + orderId + " updatedAssignments: " + u);

                        return srvId;
                    } else {
                        throw new Exception("Create Order Status:" + Status.values()[result.getStatus()].name());
                    }
                }
            }
        } finally {
            // Also runs on the early return for an already submitted order. Close errors,
            // including those from a null cursor, are ignored.
            try {
                cur.close();
            } catch (Exception e) {
            }
        }
        // Reached when the query returned no cursor or no row for orderId.
        return null;
    }

}
