/*
 * Pulls three server feeds in a fixed order (locations, product filters, products), each as a
 * resumable state machine kept in the account's user data. A begin call stores a feed id and
 * sequence "0". getUpdates calls then page through the feed, storing each next sequence number,
 * until the server answers OK. That answer clears the sequence, so the next step sends the end
 * call, which deletes obsolete rows and clears the feed. performSync repeats each phase's step
 * method until it returns false. Product media are downloaded by two worker threads, and a product
 * page's next sequence number is stored only after all its downloads succeeded.
 */
package ch.torsatec.mdc.provider.products.sync.rest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;

import ch.torsatec.mdc.common.NotificationHelper;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.media.MediaMaintenance;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.products.ReferenceException;
import ch.torsatec.mdc.provider.products.sync.ProductManager;
import ch.torsatec.mdc.provider.products.sync.ProductSyncProgress;
import ch.torsatec.mdc.provider.sync.BatchOperation;
import ch.torsatec.mdc.provider.sync.DownloadUtil;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.provider.sync.ProgressHelper;
import ch.torsatec.mdc.provider.sync.rest.RestUtilities;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jdo.PersistenceManager;

import net.welvobex.base.codes.SyncTopic;
import net.welvobex.model.interface1.cci.SyncStatus;

import org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.LocationT;
import org.melmetra.lifestock.kernel.interface1.jmi1.MdcInterface_V1;
import org.melmetra.lifestock.kernel.interface1.jmi1.ProductFilterT;
import org.melmetra.lifestock.kernel.interface1.jmi1.ProductT;
import org.openmdx.base.persistence.cci.PersistenceHelper;
import org.openmdx.kernel.jdo.ReducedJDOHelper;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

/**
 * Gegenstück zum GetUpdates Service ({@link MdcInterface_V1}).
 * Synchronisiert nacheinander Standorte, Produktefilter und Produkte, jeweils über einen
 * "Begin" Aufruf, mehrere "GetUpdates" Aufrufe und einen "End" Aufruf.
 * Der Stand der Synchronisation wird in den Kontodaten gesichert, damit eine
 * unterbrochene Synchronisation fortgesetzt werden kann.
 * Die Medien der Produkte werden pro Seite parallel heruntergeladen.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Log tag for every message here; performSync also uses it as the WifiLock tag.
     */
    private static final String TAG = "ProductsSyncAdapter";

    /** Pattern zum erkennen des Dateinamens von den 'Content-Disposition' header Zeilen */
    private static final Pattern FILENAME_PATTERN = Pattern.compile("^.*filename\\s*=\\s*\"?(.*?)\"?$");
    /**
     * Size of the media thread pool and of the first batch that syncMediaPage submits. Each
     * finished download submits at most one more, so no more than two downloads of a page run at
     * the same time.
     */
    private static final int MAX_MEDIA_DOWNLOADS = 2;
    /**
     * Opens the HTTP connection for one media id, passing the date used for a conditional request.
     * fetchMedia treats a null connection like an HTTP 401 answer, which ends the page without
     * retrying. The public constructor binds this to DownloadUtil.createMediaConnection; the
     * package-private constructor accepts any other implementation.
     */
    @FunctionalInterface
    interface MediaConnection {
        HttpURLConnection open(String mediaId, Date since) throws IOException;
    }

    private final Context context;
    private final MediaConnection mediaConnection;
    /**
     * Connections currently opened by media workers. Workers add and remove entries while
     * cancelMediaWorkers iterates from another thread, hence a concurrent set.
     * closeMediaConnection disconnects only when it removed the entry itself, so a connection
     * reached both by its worker's finally block and by a cancel is disconnected once.
     */
    private final Set<HttpURLConnection> activeMediaConnections =
            ConcurrentHashMap.newKeySet();
    /**
     * Set by onSyncCanceled on another thread and read by the sync thread and the media workers,
     * so it is volatile. performSync clears it in its finally block, and also at the very start
     * when a cancel arrived after the previous run had ended.
     */
    private volatile boolean cancelRequested = false;

    /**
     * Passes true as autoInitialize to AbstractThreadedSyncAdapter. Package-private so that
     * another MediaConnection can replace the network download.
     */
    SyncAdapter(Context context, MediaConnection mediaConnection) {
        super(context, true);
        this.context = context;
        this.mediaConnection = mediaConnection;
    }

    public SyncAdapter(final Context context) {
        // The lambda captures the constructor's context and uses it for every connection it opens.
        this(context, (mediaId, since) -> DownloadUtil.createMediaConnection(mediaId, since, context));
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // The whole run happens inside runSync, with performSync as its body.
        TorsatecAccount.runSync(context, account,
                () -> performSync(account, extras, authority, provider, syncResult));
    }

    /**
     * Runs one sync: clears the old failure notification, holds a Wi-Fi lock, checks authorization
     * with a ping, then drives the three phases one after another. Caught exceptions are mapped to
     * a ProductSyncProgress phase and counted in syncResult. The finally block publishes
     * INTERRUPTED whenever the run was cancelled, which also covers the early returns inside the
     * try.
     */
    private void performSync(Account account, Bundle extras, String authority,
                             ContentProviderClient provider, SyncResult syncResult) {
        // A flag still set here came after the previous run's finally block had cleared it. It is
        // consumed so the following run is not aborted as well, and this run ends without touching
        // the network.
        if (cancelRequested) {
            cancelRequested = false;
            ProductSyncProgress.publish(context, account,
                    ProductSyncProgress.Phase.INTERRUPTED, null, -1, false);
            AcoLog.d(TAG, "sync canceled");
            return;
        }

        // The failure notification of an earlier run is removed before anything else happens.
        NotificationHelper.clear(context, NotificationHelper.ID_SYNC);
        // allowSmartRetry is only handed to ProductSyncProgress.publish as its retry argument. It
        // is used when the ping finds no connection and for the retryable phases in the catch
        // block; SYNC_EXTRAS_DO_NOT_RETRY turns it off for both.
        boolean allowSmartRetry = true;
        AccountManager am = AccountManager.get(context);
        if (extras != null && extras.getBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY)) {
            allowSmartRetry = false;
        }
        WifiManager.WifiLock wifiLock = null;
        // The media operation handle spans the whole run. As a try-with-resources resource it is
        // closed before the catch and finally blocks below run.
        try (var mediaOperation = MediaMaintenance.mediaOperation()) {
            ProductSyncProgress.publish(context, account,
                    ProductSyncProgress.Phase.LOADING, null, -1, false);
            ProgressHelper.publishProgress(context,
                    R.string.product_provider_name, R.string.progress_start_sync);
            AcoLog.i(TAG, "Start Sync");
            WifiManager wm = (WifiManager)context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // Without the needed permission acquire throws SecurityException and the sync
            // continues without the lock; the finally block releases the lock only if it is held.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
            try {
                wifiLock.acquire();
            }
            catch (SecurityException exception) {
                AcoLog.i(TAG, "could not get WifiLock", exception);
            }

            // One ping decides whether any phase runs. Failed or rejected logins count as auth
            // exceptions and publish PERMISSION_DENIED. A connection failure counts as an IO
            // exception and publishes WAITING_FOR_NETWORK, with retry allowed unless the request
            // disabled it. Any other non-OK answer publishes FAILED. In all these cases no phase
            // is started.
            RestUtilities.AuthResult authResult = RestUtilities.ping(context, "productsMessage");
            if (authResult != RestUtilities.AuthResult.OK) {
                if (authResult == RestUtilities.AuthResult.LOGIN_FAILED ||
                        authResult == RestUtilities.AuthResult.REJECTED) {
                    syncResult.stats.numAuthExceptions++;
                    ProductSyncProgress.publish(context, account,
                            ProductSyncProgress.Phase.PERMISSION_DENIED, null, -1, false);
                }
                else if (authResult == RestUtilities.AuthResult.CONNECTION_FAILED) {
                    syncResult.stats.numIoExceptions++;
                    ProductSyncProgress.publish(context, account,
                            ProductSyncProgress.Phase.WAITING_FOR_NETWORK,
                            null, -1, allowSmartRetry);
                }
                else {
                    // todo nicht erwartete Ergebnis
                    ProductSyncProgress.publish(context, account,
                            ProductSyncProgress.Phase.FAILED, null, -1, false);
                }
            }
            else {
                // Each return inside the try still passes through the finally block, which sees
                // the flag and publishes INTERRUPTED.
                if (cancelRequested) {
                    AcoLog.d(TAG, "sync canceled");
                    return;
                }

                // locations erhalten
                boolean completed1;
                // Each call performs one step and returns true when another step of the same phase
                // should follow. On a first run the sequence is begin (true), one getUpdates per
                // page (true each), then end (false). A failed step returns false and ends only
                // this phase; the product filter phase below still runs.
                do {
                    completed1 = syncLocations(account, am);
                } while (completed1);
                if (cancelRequested) {
                    AcoLog.d(TAG, "sync canceled");
                    return;
                }

                // filter erhalten
                boolean completed2;
                // Same step loop for product filters; it starts only after the location loop has
                // returned false.
                do {
                    completed2 = syncProductfilter(account, am);
                }while (completed2);
                if (cancelRequested) {
                    AcoLog.d(TAG, "sync canceled");
                    return;
                }

                // produkte erhalten
                boolean completed3;
                // The product step loop; besides the server state it also maintains the media
                // files and the page progress published through ProductSyncProgress.
                do {
                    completed3 = syncProducts(account, syncResult, am);
                }while (completed3);
            }
        }
        catch (Exception exception) {
            // A cancelled run reports nothing here, whatever exception the cancellation caused;
            // the finally block publishes INTERRUPTED instead.
            if (!syncCancelled()) {
                ProductSyncProgress.Phase phase;
                // HTTP 401 or 403 while downloading media counts as an auth failure; this includes
                // a media connection that could not be opened.
                if (exception instanceof MediaHttpException
                        && ((MediaHttpException)exception).isForbidden()) {
                    syncResult.stats.numAuthExceptions++;
                    phase = ProductSyncProgress.Phase.PERMISSION_DENIED;
                }
                else if (exception instanceof MediaHttpException
                        && ((MediaHttpException)exception).status == 503) {
                    // An HTTP 503 that outlasted fetchMedia's retries becomes SERVER_BUSY, one of
                    // the two phases that may request a retry.
                    syncResult.stats.numIoExceptions++;
                    phase = ProductSyncProgress.Phase.SERVER_BUSY;
                }
                else if (exception instanceof MediaStorageException) {
                    // Tested before isNetworkFailure because MediaStorageException is itself an
                    // IOException. A full or unwritable device therefore gets STORAGE_ERROR,
                    // whatever isNetworkFailure would say about it.
                    phase = ProductSyncProgress.Phase.STORAGE_ERROR;
                    AcoLog.submitException(exception);
                }
                else if (RestUtilities.isNetworkFailure(exception)) {
                    syncResult.stats.numIoExceptions++;
                    phase = ProductSyncProgress.Phase.WAITING_FOR_NETWORK;
                }
                else {
                    // All remaining exceptions end as FAILED and are handed to
                    // AcoLog.submitException.
                    phase = ProductSyncProgress.Phase.FAILED;
                    AcoLog.submitException(exception);
                }
                AcoLog.w(TAG, "product sync phase=" + phase +
                        " failure=" + exception.getClass().getSimpleName());
                // A retry is requested only for SERVER_BUSY and WAITING_FOR_NETWORK, and only when
                // the request allowed it. The three phases tested below are not retried and also
                // raise a user notification.
                ProductSyncProgress.publish(context, account, phase, null, -1,
                        allowSmartRetry && (
                                phase == ProductSyncProgress.Phase.SERVER_BUSY
                                        || phase == ProductSyncProgress.Phase.WAITING_FOR_NETWORK));
                if (phase == ProductSyncProgress.Phase.FAILED
                        || phase == ProductSyncProgress.Phase.PERMISSION_DENIED
                        || phase == ProductSyncProgress.Phase.STORAGE_ERROR) {
                    NotificationHelper.notifiy(context,
                            NotificationHelper.ID_SYNC,
                            R.string.product_sync_failed_title, phase.messageResource());
                }
            }
        }
        finally {
            // Read before the flag is cleared, since clearing first would hide a cancel that
            // arrived during this run; a pending thread interrupt also counts.
            boolean interrupted = syncCancelled();
            cancelRequested = false;
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
            if (interrupted)
                ProductSyncProgress.publish(context, account,
                        ProductSyncProgress.Phase.INTERRUPTED, null, -1, false);
        }
    }

    // LOCATIONS

    /**
     * Führt den nächsten Schritt der Standort-Synchronisation aus (Begin, GetUpdates oder End).
     *
     * @param account      mit der man die Sync betreibt
     * @param accountManager hält den Synchronisationsstand des Kontos
     * @return true, wenn ein weiterer Schritt folgen soll
     * @throws Exception wenn der Aufruf auch nach 3 Wiederholungen fehlschlägt
     */
    private boolean syncLocations(Account account, AccountManager accountManager) throws Exception  {

        // diese Angaben sind für das Kommunikation mit dem MDC erforderlich
        String lastSyncString = accountManager.getUserData(account, "lastSyncLocations");
        // Without stored values, the first getUpdates of an account sends the epoch as
        // lastSyncTime and -1 as generation.
        Date lastSync = new Date(lastSyncString != null ? Long.parseLong(lastSyncString) : 0);
        String generationString = accountManager.getUserData(account, "locationsGeneration");
        int generation = generationString != null ? Integer.parseInt(generationString) : -1;
        // gibt null, wenn noch kein sync durchgeführt worden ist, bzw: die Fortsetzung notwendig ist
        String currentSequenceNumberString = accountManager.getUserData(account, "locationsCurrentSequenceNumber");
        int sequenceNumber = currentSequenceNumberString != null ? Integer.parseInt(currentSequenceNumberString) : 0;
        // der Token für den mdc erhällt man, sobald der 'beginUpdate' fehlerfrei durchgegangen ist
        String syncFeed = accountManager.getUserData(account, "locationsSyncFeed");

        // mögliche Fehlermeldung löschen
        accountManager.setUserData(account, "productsMessage", null);

        boolean feedAvailable = syncFeed != null;
        // The stored pair selects the step. No feed means begin. A feed with a sequence number
        // means getUpdates for that page. A feed without a sequence number means end, because the
        // last getUpdates answered OK and removed the number. As the pair lives in the account
        // data, a run that stops between steps resumes at the same step next time.
        boolean restartWithEndRequest = feedAvailable && currentSequenceNumberString == null;
        if (!feedAvailable) {
            return beginLocations(account, accountManager);
        }
        if (restartWithEndRequest) {
            return endLocations(syncFeed, account, accountManager);
        }
        else {
            return updateLocations(syncFeed, generation, lastSync, sequenceNumber, account, accountManager);
        }
    }

    /**
     * Starts a location feed. attempts counts failures: the first three failures are retried and
     * the fourth is rethrown, so the call is made at most four times, with no pause between tries.
     * A cancel leaves the loop early with updateResult possibly still null, which is why the flag
     * is checked before the result is read.
     */
    private boolean beginLocations(Account account, AccountManager accountManager) throws Exception {

        // topic wird vom mdc gefordert
        Class<BeginUpdateParams> param = BeginUpdateParams.class;
        BeginUpdateParams update = Structures.create(param,
                Datatypes.member(BeginUpdateParams.Member.topic, SyncTopic.LOCATIONS.code()));

        // der Aufruf wird bei Fehlern bis zu dreimal wiederholt
        short attempts = 0;
        boolean attemptFinished = false;
        BeginUpdateResult updateResult = null;
        // Schleife, bis das Ergebnis zurückkommt oder die Wiederholungen erschöpft sind
        while (!attemptFinished && !this.cancelRequested) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                // begin and commit bracket the single remote call; the interface and its
                // persistence manager are fetched again on every attempt.
                PersistenceHelper.currentUnitOfWork(pm).begin();
                updateResult = mdcInterface.beginUpdate(update);
                PersistenceHelper.currentUnitOfWork(pm).commit();
                attemptFinished = true;
            }
            catch (Exception exception) {
                // todo abhängheit von den verschiedene Vernetzungsauslösern hier
                if (attempts++ < 3) {
                    ProgressHelper.publishProgress(context, R.string.product_provider_name,
                            R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                }
                else {
                    throw exception;
                }
            }
        }

        if (cancelRequested) {
            return false;
        }

        assert updateResult != null;
        assert attemptFinished;
        // The status arrives as an ordinal of SyncStatus. A value outside the enum throws
        // ArrayIndexOutOfBoundsException, which reaches performSync's catch block.
        SyncStatus syncStatus = SyncStatus.values()[updateResult.getStatus()];

        // When reportMissingFeedAtStart returns true for this status, the phase ends without
        // storing a feed, so the next sync begins again.
        if (ProgressHelper.reportMissingFeedAtStart(context, syncStatus,
                R.string.product_provider_name, R.string.sync_feed_locations)) {
            return false;
        }

        // Only OK stores the feed id together with sequence "0", which routes the next step to
        // getUpdates. Any other status ends the phase with the feed still unset.
        boolean proceedWithEnd = syncStatus == SyncStatus.OK;

        if (proceedWithEnd) {
            // die Begin Operation ist ohne Fehler verlaufen
            // Token sichern, sequence Nummer 0, jetzt folgen die 'update' aufrufe
            accountManager.setUserData(account, "locationsSyncFeed", updateResult.getFeedId());
            accountManager.setUserData(account, "locationsCurrentSequenceNumber", "0");
            ProgressHelper.publishProgress(context, R.string.product_provider_name,
                    R.string.progress_got_location_feed);
            // erlaubt Fortsetzung
            return true;
        }
        ProgressHelper.publishProgress(context, R.string.product_provider_name,
                R.string.progress_processing_exception);
        AcoLog.w(TAG, "beginUpdate Locations failed ");
        return false;
    }

    /**
     * Closes a location feed. It sends the ids of all locally stored locations and deletes those
     * the server reports as obsolete. On OK the feed is cleared, and the new generation and sync
     * time become the values sent by the next feed's getUpdates calls. MUST_RESTART clears feed,
     * sequence and generation and returns true, so the loop at once begins a new feed, which is
     * then read with generation -1. lastSyncLocations is kept.
     */
    private boolean endLocations(final String syncFeed, Account account, AccountManager accountManager) throws Exception {
        final Class<EndUpdateParams> param = EndUpdateParams.class;
        List<String> ids = Arrays.asList(ProductManager.getLocationIds(this.context));
        final EndUpdateParams endUpdateParams = Structures.create(param,
                Datatypes.member(EndUpdateParams.Member.feedId, syncFeed),
                Datatypes.member(EndUpdateParams.Member.knownIds, ids));

        EndUpdateResult endUpdateResult = null;
        short attempts = 0;
        boolean attemptFinished = false;
        // Same four-try loop as in beginLocations.
        while (!attemptFinished && !this.cancelRequested) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                PersistenceHelper.currentUnitOfWork(pm).begin();
                endUpdateResult = mdcInterface.endUpdate(endUpdateParams);
                PersistenceHelper.currentUnitOfWork(pm).commit();
                attemptFinished = true;
            }
            catch (Exception exception) {
                // todo abhängheit von den verschiedene Vernetzungsauslösern hier
                if (attempts++ < 3) {
                    ProgressHelper.publishProgress(context, R.string.product_provider_name,
                            R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                }
                else {
                    throw exception;
                }
            }
        }
        if (cancelRequested) {
            return false;
        }

        assert endUpdateResult != null;
        assert attemptFinished;
        SyncStatus syncStatus = SyncStatus.values()[endUpdateResult.getStatus()];

        switch (syncStatus) {
            case OK:
                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_got_location_deletes, endUpdateResult.getObsoleteIds().size());
                BatchOperation batchOperation = new BatchOperation(this.getContext().getContentResolver(),
                        "ch.torsatec.content.product");
                // Deletions are queued, and the batch is executed whenever it holds 50 or more
                // operations and once more after the loop. The account data is changed only after
                // that final execute.
                for (String id : endUpdateResult.getObsoleteIds()) {
                    ProductManager.deleteLocation(context, account, id, batchOperation);
                    if (batchOperation.size() >= 50){
                        batchOperation.execute();
                    }
                }
                batchOperation.execute();
                // Angaben für die wiederholende Synchronisation
                // Feed entfernen, signalisiert 'fertig'
                accountManager.setUserData(account, "locationsSyncFeed", null);
                accountManager.setUserData(account, "locationsGeneration",
                        Integer.toString(endUpdateResult.getNewGeneration()));
                accountManager.setUserData(account, "lastSyncLocations",
                        Long.toString(endUpdateResult.getNewSyncTime().getTime()));
                return false;

            case MUST_RESTART:
                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_server_requests_restart);
                accountManager.setUserData(account, "locationsCurrentSequenceNumber", null);
                accountManager.setUserData(account, "locationsSyncFeed", null);
                accountManager.setUserData(account, "locationsGeneration", null);
                return true;

            default:
                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_processing_exception);
                AcoLog.w(TAG, "endUpdates Locations failed, status=" + syncStatus.name());
                return false;
        }
    }

    /**
     * Fetches one page of locations for the stored feed and sequence number and writes it to the
     * provider. OK removes the sequence number, so the next step is the end call; OK_WITH_MORE
     * stores the next number. The rows are written before the sequence number changes, so a run
     * stopped in between fetches the same page again.
     */
    private boolean updateLocations(final String syncFeed, final int generation, final Date lastSync,
                                    final int sequenceNumber, Account account, AccountManager accountManager)
            throws Exception {

        final Class<GetUpdatesParams> param = GetUpdatesParams.class;
        final GetUpdatesParams getUpdatesParams = Structures.create(param,
                Datatypes.member(GetUpdatesParams.Member.feedId, syncFeed),
                Datatypes.member(GetUpdatesParams.Member.lastGeneration, generation),
                Datatypes.member(GetUpdatesParams.Member.lastSyncTime, lastSync),
                Datatypes.member(GetUpdatesParams.Member.sequenceNumber, sequenceNumber));

        short attempts = 0;
        boolean attemptFinished = false;
        GetUpdatesResult updateResult = null;
        // Schleife, bis der das Ergebnis zurückkommt
        while (!attemptFinished && !this.cancelRequested) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                PersistenceHelper.currentUnitOfWork(pm).begin();
                updateResult = mdcInterface.getUpdates(getUpdatesParams);
                PersistenceHelper.currentUnitOfWork(pm).commit();
                attemptFinished = true;
                // Ergebnis Statistik auswerten
                AcoLog.d(TAG, "got " + updateResult.getLocations().size() + " locations");
                attemptFinished = true;
            }
            catch (Exception exception) {
                // todo abhängheit von den verschiedene Vernetzungsauslösern hier
                if (attempts++ < 3) {
                    ProgressHelper.publishProgress(context, R.string.product_provider_name,
                            R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                }
                else {
                    throw exception;
                }
            }
        }
        if (cancelRequested) {
            return false;
        }

        assert updateResult != null;
        assert attemptFinished;
        SyncStatus syncStatus = SyncStatus.values()[updateResult.getStatus()];

        switch (syncStatus) {
            case OK:
            case OK_WITH_MORE:
                BatchOperation batchOperation = new BatchOperation(this.getContext().getContentResolver(),
                        "ch.torsatec.content.product");

                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_got_locations, updateResult.getLocations().size(),
                        updateResult.getNextSequenceNumber());
                // Each location is matched by its EAN; a positive local id means it exists and is
                // updated, otherwise it is added.
                for (LocationT location : updateResult.getLocations()) {
                    // todo dauert diese Prozedur pro location / wenn zu lang, unterbrechen
                    long locationId = ProductManager.lookupLocation(this.getContext(), location.getEan());
                    if (locationId > 0) {
                        ProductManager.updateLocation(this.getContext(), account, location, batchOperation);
                    }
                    else {
                        ProductManager.addLocation(this.getContext(), account, location, batchOperation);
                    }
                    // Same flush rule as for deletions: execute at 50 queued operations and once
                    // after the loop.
                    if (batchOperation.size() >= 50) {
                        batchOperation.execute();
                    }
                }
                batchOperation.execute();

                // Angaben für die wiederholende Synchronisation
                if (syncStatus == SyncStatus.OK) {
                    // sequenceNumber entfernen, signalisiert 'fertig'
                    accountManager.setUserData(account, "locationsCurrentSequenceNumber", null);
                }
                else {
                    // sequenceNumber sichern
                    accountManager.setUserData(account, "locationsCurrentSequenceNumber",
                            Integer.toString(updateResult.getNextSequenceNumber()));
                }
                return true;

            // Same reset as in endLocations: the loop begins a new feed, which is then read with
            // generation -1.
            case MUST_RESTART:
                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_server_requests_restart);
                accountManager.setUserData(account, "locationsCurrentSequenceNumber", null);
                accountManager.setUserData(account, "locationsSyncFeed", null);
                accountManager.setUserData(account, "locationsGeneration", null);
                return true;

            // SERVER_ERROR, and any status not handled above, ends the phase with feed and
            // sequence unchanged, so the next sync repeats this page.
            case SERVER_ERROR:
                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_processing_exception);
                AcoLog.w(TAG, "getUpdates Locations failed, status=" + syncStatus.name());
                return false;

            default:
                break;
        }
        ProgressHelper.publishProgress(context, R.string.product_provider_name,
                R.string.progress_processing_exception);
        AcoLog.w(TAG, "getUpdates Locations failed ");
        return false;
    }


    // PRODUCTFILTERS

    private boolean syncProductfilter(Account account, AccountManager accountManager) throws Exception  {
        // Same step selection as syncLocations, using the productfilter keys of the account data.
        String lastSyncString = accountManager.getUserData(account, "lastSyncProductfilter");
        Date lastSync = new Date(lastSyncString != null ? Long.parseLong(lastSyncString) : 0);
        String generationString = accountManager.getUserData(account, "productfilterGeneration");
        int generation = generationString != null ? Integer.parseInt(generationString) : -1;
        // gibt null, wenn noch kein sync durchgeführt worden ist, bzw: die Fortsetzung notwendig ist
        String currentSequenceNumberString = accountManager.getUserData(account, "productfilterCurrentSequenceNumber");
        int sequenceNumber = currentSequenceNumberString != null ? Integer.parseInt(currentSequenceNumberString) : 0;
        String syncFeed = accountManager.getUserData(account, "productfilterSyncFeed");

        accountManager.setUserData(account, "productsMessage", null);

        boolean feedAvailable = syncFeed != null;
        boolean restartWithEndRequest = feedAvailable && currentSequenceNumberString == null;
        if (!feedAvailable) {
            return beginProductfilter(account, accountManager);
        }
        if (restartWithEndRequest) {
            return endProductfilter(syncFeed, account, accountManager);
        }
        else {
            return updateProductfilter(syncFeed, generation, lastSync, sequenceNumber, account, accountManager);
        }
    }

    /**
     * Starts a product filter feed; apart from the topic and the account keys it behaves like
     * beginLocations.
     */
    private boolean beginProductfilter(Account account, AccountManager accountManager) throws Exception  {

        // topic wird vom mdc gefordert
        Class<BeginUpdateParams> param = BeginUpdateParams.class;
        BeginUpdateParams update = Structures.create(param,
                Datatypes.member(BeginUpdateParams.Member.topic, SyncTopic.PRODUCT_FILTERS.code()));

        // der Aufruf wird bei Fehlern bis zu dreimal wiederholt
        short attempts = 0;
        boolean attemptFinished = false;
        BeginUpdateResult result = null;
        // Schleife, bis das Ergebnis zurückkommt oder die Wiederholungen erschöpft sind
        while (!attemptFinished && !this.cancelRequested) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                PersistenceHelper.currentUnitOfWork(pm).begin();
                result = mdcInterface.beginUpdate(update);
                PersistenceHelper.currentUnitOfWork(pm).commit();
                attemptFinished = true;
            }
            catch (Exception exception) {
                // todo abhängheit von den verschiedene Vernetzungsauslösern hier
                if (attempts++ < 3) {
                    ProgressHelper.publishProgress(context, R.string.product_provider_name,
                            R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                }
                else {
                    throw exception;
                }
            }
        }
        if (cancelRequested) {
            return false;
        }

        assert result != null;
        assert attemptFinished;
        SyncStatus syncStatus = SyncStatus.values()[result.getStatus()];

        if (ProgressHelper.reportMissingFeedAtStart(context, syncStatus,
                R.string.product_provider_name, R.string.sync_feed_product_filters)) {
            return false;
        }

        boolean proceedWithEnd = syncStatus == SyncStatus.OK;

        if (proceedWithEnd) {
            // die Begin Operation ist ohne Fehler verlaufen
            // Token sichern, sequence Nummer 0, jetzt folgen die 'update' aufrufe
            accountManager.setUserData(account,  "productfilterSyncFeed", result.getFeedId());
            accountManager.setUserData(account, "productfilterCurrentSequenceNumber", "0");
            ProgressHelper.publishProgress(context, R.string.product_provider_name,
                    R.string.progress_got_productfilter_feed);
            // erlaubt Fortsetzung
            return true;
        }
        ProgressHelper.publishProgress(context, R.string.product_provider_name,
                R.string.progress_processing_exception);
        AcoLog.w(TAG, "beginUpdate Productfilter failed ");
        return false;
    }

    /**
     * Closes the product filter feed with the ids of all stored filters; batching and status
     * handling are the same as in endLocations.
     */
    private boolean endProductfilter(final String syncFeed, Account account, AccountManager accountManager) throws Exception   {
        final Class<EndUpdateParams> param = EndUpdateParams.class;
        List<String> ids = Arrays.asList(ProductManager.getProductfilterIds(this.context));
        final EndUpdateParams endUpdateParams = Structures.create(param,
                Datatypes.member(EndUpdateParams.Member.feedId, syncFeed),
                Datatypes.member(EndUpdateParams.Member.knownIds, ids));

        EndUpdateResult endUpdateResult = null;
        boolean attemptFinished = false;
        short attempts = 0;
        while (!attemptFinished && !this.cancelRequested) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                PersistenceHelper.currentUnitOfWork(pm).begin();
                endUpdateResult = mdcInterface.endUpdate(endUpdateParams);
                PersistenceHelper.currentUnitOfWork(pm).commit();
                attemptFinished = true;
            }
            catch (Exception exception) {
                // todo abhängheit von den verschiedene Vernetzungsauslösern hier
                if (attempts++ < 3) {
                    ProgressHelper.publishProgress(context, R.string.product_provider_name,
                            R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                }
                else {
                    throw exception;
                }
            }
        }
        if (cancelRequested) {
            return false;
        }

        assert endUpdateResult != null;
        assert attemptFinished;
        SyncStatus syncStatus = SyncStatus.values()[endUpdateResult.getStatus()];

        switch (syncStatus) {
            case OK:
                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_got_productfilter_deletes, endUpdateResult.getObsoleteIds().size());
                BatchOperation batchOperation = new BatchOperation(this.getContext().getContentResolver(),
                        "ch.torsatec.content.product");
                for (String id : endUpdateResult.getObsoleteIds()) {
                    ProductManager.deleteProductfilter(context, account, id, batchOperation);
                    if (batchOperation.size() >= 50){
                        batchOperation.execute();
                    }
                }
                batchOperation.execute();
                // Angaben für die wiederholende Synchronisation
                // Feed entfernen, signalisiert 'fertig'
                accountManager.setUserData(account, "productfilterSyncFeed", null);
                accountManager.setUserData(account, "productfilterGeneration",
                        Integer.toString(endUpdateResult.getNewGeneration()));
                accountManager.setUserData(account, "lastSyncProductfilter",
                        Long.toString(endUpdateResult.getNewSyncTime().getTime()));
                return false;

            case MUST_RESTART:
                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_server_requests_restart);
                accountManager.setUserData(account, "productfilterCurrentSequenceNumber", null);
                accountManager.setUserData(account, "productfilterSyncFeed", null);
                accountManager.setUserData(account, "productfilterGeneration", null);
                return true;

            default:
                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_processing_exception);
                AcoLog.w(TAG, "endUpdate Productfilter failed, status=" + syncStatus.name());
                return false;
        }
    }

    /**
     * Pages through product filters as updateLocations does for locations. OK removes the sequence
     * number and OK_WITH_MORE stores the next one.
     */
    private boolean updateProductfilter(final String syncFeed, final int generation, final Date lastSync,
                                        final int sequenceNumber, Account account, AccountManager accountManager)
            throws Exception {

        final Class<GetUpdatesParams> param = GetUpdatesParams.class;
        final GetUpdatesParams getUpdatesParams = Structures.create(param,
                Datatypes.member(GetUpdatesParams.Member.feedId, syncFeed),
                Datatypes.member(GetUpdatesParams.Member.lastGeneration, generation),
                Datatypes.member(GetUpdatesParams.Member.lastSyncTime, lastSync),
                Datatypes.member(GetUpdatesParams.Member.sequenceNumber, sequenceNumber));

        short attempts = 0;
        boolean attemptFinished = false;
        GetUpdatesResult updateResult = null;
        // Schleife, bis der das Ergebnis zurückkommt
        while (!attemptFinished && !this.cancelRequested) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                PersistenceHelper.currentUnitOfWork(pm).begin();
                updateResult = mdcInterface.getUpdates(getUpdatesParams);
                PersistenceHelper.currentUnitOfWork(pm).commit();
                attemptFinished = true;
                // Ergebnis Statistik auswerten
                AcoLog.d(TAG, "got " + updateResult.getProductFilters().size() + " productFilter");
                attemptFinished = true;
            }
            catch (Exception exception) {
                // todo abhängheit von den verschiedene Vernetzungsauslösern hier
                if (attempts++ < 3) {
                    ProgressHelper.publishProgress(context, R.string.product_provider_name,
                            R.string.progress_retrying);
                    AcoLog.w(TAG, "got Exception, retrying...");
                }
                else {
                    throw exception;
                }
            }
        }
        if (cancelRequested) {
            return false;
        }

        assert updateResult != null;
        assert attemptFinished;
        SyncStatus syncStatus = SyncStatus.values()[updateResult.getStatus()];

        switch (syncStatus) {
            case OK:
            case OK_WITH_MORE:
                BatchOperation batchOperation = new BatchOperation(this.getContext().getContentResolver(),
                        "ch.torsatec.content.product");

                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_got_productfilter, updateResult.getProductFilters().size(),
                        updateResult.getNextSequenceNumber());
                for (ProductFilterT productFilter : updateResult.getProductFilters()) {
                    // todo dauert diese Prozedur pro ProductFilter / wenn zu lang, unterbrechen
                    long productfilterId = ProductManager.lookupProductfilter(this.getContext(), productFilter.getId());
                    // Filters are matched by their id rather than an EAN; a positive local id
                    // means update, otherwise add.
                    if (productfilterId > 0) {
                        ProductManager.updateProductfilter(this.getContext(), account, productFilter, batchOperation);
                    }
                    else {
                        ProductManager.addProductfilter(this.getContext(), account, productFilter, batchOperation);
                    }
                    if (batchOperation.size() >= 50) {
                        batchOperation.execute();
                    }
                }
                batchOperation.execute();

                // Angaben für die wiederholende Synchronisation
                if (syncStatus == SyncStatus.OK) {
                    // sequenceNumber entfernen, signalisiert "fertig"
                    accountManager.setUserData(account, "productfilterCurrentSequenceNumber", null);
                }
                else {
                    // sequenceNumber sichern
                    accountManager.setUserData(account, "productfilterCurrentSequenceNumber",
                            Integer.toString(updateResult.getNextSequenceNumber()));
                }
                return true;

            // Resets this feed's sequence, feed and generation and returns true, so a new filter
            // feed begins at once.
            case MUST_RESTART:
                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_server_requests_restart);
                accountManager.setUserData(account, "productfilterCurrentSequenceNumber", null);
                accountManager.setUserData(account, "productfilterSyncFeed", null);
                accountManager.setUserData(account, "productfilterGeneration", null);
                return true;

            case SERVER_ERROR:
                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_processing_exception);
                AcoLog.w(TAG, "getUpdates Productfilter failed, status=" + syncStatus.name());
                return false;

            default:
                break;
        }
        ProgressHelper.publishProgress(context, R.string.product_provider_name,
                R.string.progress_processing_exception);
        AcoLog.w(TAG, "getUpdates Productfilter failed ");
        return false;
    }


    // PRODUCTS



    private boolean syncProducts(Account account, SyncResult result, AccountManager accountManager) throws Exception  {
        // Same step selection as for locations, with two additions. Each step first publishes its
        // phase to ProductSyncProgress. A getUpdates step also needs the run id kept in
        // productsSyncRun.
        String lastSyncString = accountManager.getUserData(account, "lastSyncProducts");
        Date lastSync = new Date(lastSyncString != null ? Long.parseLong(lastSyncString) : 0);
        String generationString = accountManager.getUserData(account, "productsGeneration");
        int generation = generationString != null ? Integer.parseInt(generationString) : -1;
        // gibt null, wenn noch kein sync durchgeführt worden ist, bzw: die Fortsetzung notwendig ist
        String currentSequenceNumberString = accountManager.getUserData(account, "productsCurrentSequenceNumber");
        int sequenceNumber = currentSequenceNumberString != null ? Integer.parseInt(currentSequenceNumberString) : 0;
        String syncFeed = accountManager.getUserData(account, "productsSyncFeed");

        accountManager.setUserData(account, "productsMessage", null);

        boolean feedAvailable = syncFeed != null;
        boolean restartWithEndRequest = feedAvailable && currentSequenceNumberString == null;
        if (!feedAvailable) {
            ProductSyncProgress.publish(context, account,
                    ProductSyncProgress.Phase.LOADING, null, -1, false);
            return beginProducts(account, accountManager);
        }
        if (restartWithEndRequest) {
            ProductSyncProgress.publish(context, account,
                    ProductSyncProgress.Phase.FINISHING, null, -1, false);
            return endProducts(syncFeed, account, result, accountManager);
        }
        else {
            // The run id is normally written by beginProducts; it is created here when a feed is
            // resumed without one. Together with the sequence number it names the page recorded
            // with each stored media file. Keeping it unchanged lets retrieveMedia skip media that
            // a page already stored before an interruption.
            String syncRun = accountManager.getUserData(account, "productsSyncRun");
            if (syncRun == null) {
                syncRun = UUID.randomUUID().toString();
                accountManager.setUserData(account, "productsSyncRun", syncRun);
            }
            return updateProducts(syncFeed, generation, lastSync, sequenceNumber,
                    syncRun, account, result, accountManager);
        }
    }

    /**
     * Starts the product feed. Unlike the other begin calls, a retry publishes RETRYING with retry
     * permitted, a missing feed publishes FEED_UNAVAILABLE and any other failure publishes FAILED.
     * On OK a new random run id is stored along with sequence "0" and the feed id. The media page
     * names of a new feed therefore differ from those of the previous feed.
     */
    private boolean beginProducts(final Account account, AccountManager accountManager) throws Exception  {

        // topic wird vom mdc gefordert
        final Class<BeginUpdateParams> param = BeginUpdateParams.class;
        BeginUpdateParams update = Structures.create(param,
                Datatypes.member(BeginUpdateParams.Member.topic, SyncTopic.PRODUCTS.code()));

        // der Aufruf wird bei Fehlern bis zu dreimal wiederholt
        short attempts = 0;
        boolean attemptFinished = false;
        BeginUpdateResult updateResult = null;
        // Schleife, bis das Ergebnis zurückkommt oder die Wiederholungen erschöpft sind
        while (!attemptFinished && !this.cancelRequested) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                PersistenceHelper.currentUnitOfWork(pm).begin();
                updateResult = mdcInterface.beginUpdate(update);
                PersistenceHelper.currentUnitOfWork(pm).commit();
                attemptFinished = true;
            }
            catch (Exception exception) {
                // todo abhängheit von den verschiedene Vernetzungsauslösern hier
                if (attempts++ < 3) {
                    ProductSyncProgress.publish(context, account,
                            ProductSyncProgress.Phase.RETRYING, null, -1, true);
                    AcoLog.w(TAG, "got Exception, retrying...");
                }
                else {
                    throw exception;
                }
            }
        }
        if (cancelRequested) {
            return false;
        }

        assert updateResult != null;
        assert attemptFinished;
        SyncStatus syncStatus = SyncStatus.values()[updateResult.getStatus()];
        boolean proceedWithEnd;

        if (ProgressHelper.reportMissingFeedAtStart(context, syncStatus,
                R.string.product_provider_name, R.string.sync_feed_products)) {
            ProductSyncProgress.publish(context, account,
                    ProductSyncProgress.Phase.FEED_UNAVAILABLE, null, -1, false);
            return false;
        }

        proceedWithEnd = syncStatus == SyncStatus.OK;

        if (proceedWithEnd) {
            // die Begin Operation ist ohne Fehler verlaufen
            // Token sichern, sequence Nummer 0, jetzt folgen die 'update' aufrufe
            accountManager.setUserData(account,
                    "productsSyncRun", UUID.randomUUID().toString());
            accountManager.setUserData(account,
                    "productsCurrentSequenceNumber", "0");
            accountManager.setUserData(account,
                    "productsSyncFeed", updateResult.getFeedId());
            ProgressHelper.publishProgress(context, R.string.product_provider_name,
                    R.string.progress_got_product_feed);
            // erlaubt Fortsetzung
            return true;
        }
        ProductSyncProgress.publish(context, account,
                ProductSyncProgress.Phase.FAILED, null, -1, false);
        AcoLog.w(TAG, "beginUpdate Products failed ");
        return false;
    }

    /**
     * Closes the product feed. The known ids go out in chunks of at most 5000, one endUpdate per
     * chunk with the same feed id, and each chunk's obsolete products are deleted before the next
     * chunk is sent. Only the OK answer to the last chunk stores generation and sync times, clears
     * the feed and publishes COMPLETE.
     */
    private boolean endProducts(final String syncFeed, Account account,
                                SyncResult result, AccountManager accountManager) throws Exception  {

        final Class<EndUpdateParams> param = EndUpdateParams.class;
        List<String> ids = Arrays.asList(ProductManager.getSeverIds(this.getContext()));
        int from = 0;
        int max = 5000;
        EndUpdateResult endUpdateResult = null;
        // Using <= lets an empty id list still send one call. For example, 12000 ids give chunks
        // 0–5000, 5000–10000 and 10000–12000. Exactly 10000 ids give two chunks, since after the
        // second one from equals the size and the OK branch finishes the feed. Zero ids send one
        // empty list.
        while (from <= ids.size()) {
            int to = Math.min(ids.size(), from+max);
            List<String> list = ids.subList(from, to);
            from = to;
            final EndUpdateParams endUpdateParams = Structures.create(param,
                    Datatypes.member(EndUpdateParams.Member.feedId, syncFeed),
                    Datatypes.member(EndUpdateParams.Member.knownIds, list));

            boolean attemptFinished = false;
            short attempts = 0;
            // The retry counter is reset for every chunk, so each chunk gets up to four tries.
            while (!attemptFinished && !this.cancelRequested) {
                try {
                    MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                    PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                    PersistenceHelper.currentUnitOfWork(pm).begin();
                    endUpdateResult = mdcInterface.endUpdate(endUpdateParams);
                    PersistenceHelper.currentUnitOfWork(pm).commit();
                    attemptFinished = true;
                }
                catch (Exception exception) {
                    // todo abhängheit von den verschiedene Vernetzungsauslösern hier
                    if (attempts++ < 3) {
                        ProductSyncProgress.publish(context, account,
                                ProductSyncProgress.Phase.RETRYING, null, -1, true);
                        AcoLog.w(TAG, "got Exception, retrying...");
                    }
                    else {
                        throw exception;
                    }
                }
            }
            if (cancelRequested) {
                return false;
            }

            assert endUpdateResult != null;
            assert attemptFinished;
            SyncStatus syncStatus = SyncStatus.values()[endUpdateResult.getStatus()];

            switch (syncStatus) {
                case OK:
                    ProgressHelper.publishProgress(context, R.string.product_provider_name,
                            R.string.progress_got_product_deletes, endUpdateResult.getObsoleteIds().size());
                    BatchOperation batchOperation = new BatchOperation(this.getContext().getContentResolver(),
                            "ch.torsatec.content.product");
                    for (String id : endUpdateResult.getObsoleteIds()) {
                        // Checked for each obsolete id. A cancel stops the deletions before the
                        // feed is finished, and because feed and missing sequence number stay
                        // stored, the next sync repeats the end call.
                        throwIfSyncCancelled();
                        // Ids that Products.Product.isLocalId accepts are never deleted, even when
                        // the server lists them; only a warning is logged.
                        if (Products.Product.isLocalId(id)) {
                            AcoLog.w(TAG, "kann lokales Produkt" + id + " nicht löschen");
                        }
                        else {
                            AcoLog.d(TAG, "lösche " + id);
                            ProductManager.deleteProduct(getContext(), account, id, batchOperation);
                            // Each deleted product counts as one update in the sync statistics.
                            result.stats.numUpdates++;
                            if (batchOperation.size() >= 50) {
                                executeProductBatch(batchOperation);
                            }
                        }
                    }
                    // executeProductBatch turns a provider failure into an IOException, which ends
                    // the sync through performSync's catch block.
                    executeProductBatch(batchOperation);
                    // Further chunks follow before the run ends.
                    if (from < ids.size()) {
                        break;
                    }
                    // A cancel arriving after the last deletions still keeps the feed from being
                    // marked finished.
                    throwIfSyncCancelled();
                    // Angaben für die wiederholende Synchronisation
                    accountManager.setUserData(account, "productsGeneration",
                            Integer.toString(endUpdateResult.getNewGeneration()));
                    // lastSyncProducts carries the server's sync time for the next feed, while
                    // lastSynchedProducts records the device clock.
                    accountManager.setUserData(account, "lastSyncProducts",
                            Long.toString(endUpdateResult.getNewSyncTime().getTime()));
                    // für ui
                    accountManager.setUserData(account, "lastSynchedProducts",
                            Long.toString(System.currentTimeMillis()));
                    // Feed entfernen, signalisiert 'fertig'
                    accountManager.setUserData(account,
                            "productsSyncFeed", null);
                    ProductSyncProgress.publish(context, account,
                            ProductSyncProgress.Phase.COMPLETE, null, -1, false);
                    SimpleDateFormat _dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    AcoLog.d(TAG, "products ok, timestamp = " + _dateFormat.format(endUpdateResult.getNewSyncTime()));

                    return false;

                // Clears feed, sequence and generation; the loop then begins a new feed, and
                // beginProducts replaces the run id.
                case MUST_RESTART:
                    ProgressHelper.publishProgress(context, R.string.product_provider_name,
                            R.string.progress_server_requests_restart);
                    accountManager.setUserData(account,
                            "productsSyncFeed", null);
                    accountManager.setUserData(account, "productsCurrentSequenceNumber", null);
                    accountManager.setUserData(account, "productsGeneration", null);
                    return true;

                default:
                    ProductSyncProgress.publish(context, account,
                            ProductSyncProgress.Phase.FAILED, null, -1, false);
                    AcoLog.w(TAG, "endUpdate Products failed " + syncStatus.name());
                    return false;

            }
        }
        ProductSyncProgress.publish(context, account,
                ProductSyncProgress.Phase.FAILED, null, -1, false);
        AcoLog.w(TAG, "endUpdate Products failed ");
        return false;
    }

    /**
     * Fetches one product page and applies it. The sequence number is not stored here:
     * applyProductPage's commit step writes it after every media file of the page is stored. A
     * failure anywhere in between makes the next attempt fetch the same page again under the same
     * run id.
     */
    private boolean updateProducts(final String syncFeed, final int generation, final Date lastSync,
                                   final int sequenceNumber, String syncRun, Account account,
                                   SyncResult result, AccountManager accountManager)
            throws Exception {
        ProductSyncProgress.publish(context, account,
                ProductSyncProgress.Phase.LOADING, null, -1, false);
        // Page metadata for progress is read before the page itself; its failures never stop the
        // product data sync.
        ProductSyncProgress.PagePosition pagePosition =
                observeProductPage(accountManager, account, syncFeed,
                        generation, lastSync, syncRun, sequenceNumber);
        final Class<GetUpdatesParams> param = GetUpdatesParams.class;
        final GetUpdatesParams getUpdatesParams = Structures.create(param,
                Datatypes.member(GetUpdatesParams.Member.feedId, syncFeed),
                Datatypes.member(GetUpdatesParams.Member.lastGeneration, generation),
                Datatypes.member(GetUpdatesParams.Member.lastSyncTime, lastSync),
                Datatypes.member(GetUpdatesParams.Member.sequenceNumber, sequenceNumber));

        short attempts = 0;
        boolean attemptFinished = false;
        GetUpdatesResult updateResult = null;
        // Schleife, bis der das Ergebnis zurückkommt
        while (!attemptFinished && !this.cancelRequested) {
            try {
                MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                PersistenceHelper.currentUnitOfWork(pm).begin();
                updateResult = mdcInterface.getUpdates(getUpdatesParams);
                PersistenceHelper.currentUnitOfWork(pm).commit();
                attemptFinished = true;
                // Ergebnis Statistik auswerten
                AcoLog.d(TAG, "got " + updateResult.getProducts().size() + " products");
                attemptFinished = true;
            }
            catch (Exception exception) {
                // todo abhängheit von den verschiedene Vernetzungsauslösern hier
                if (attempts++ < 3) {
                    ProductSyncProgress.publish(context, account,
                            ProductSyncProgress.Phase.RETRYING, null, -1, true);
                    AcoLog.w(TAG, "got Exception, retrying...");
                }
                else {
                    throw exception;
                }
            }
        }
        if (cancelRequested) {
            return false;
        }

        assert updateResult != null;
        assert attemptFinished;
        SyncStatus syncStatus = SyncStatus.values()[updateResult.getStatus()];

        switch (syncStatus) {
            case OK:
            case OK_WITH_MORE:
                try {
                    ProgressHelper.publishProgress(context, R.string.product_provider_name,
                            R.string.progress_got_products, updateResult.getProducts().size(),
                            updateResult.getNextSequenceNumber());
                    // null for OK: the commit then removes the stored sequence number, so the next
                    // step is the end call.
                    String nextSequenceNumber = syncStatus == SyncStatus.OK
                            ? null : Integer.toString(updateResult.getNextSequenceNumber());
                    // The metadata's view of the last page must agree with the server status; if
                    // not, the total is set to 0 and only the page number is kept. For example,
                    // page 3 of 3 with OK_WITH_MORE becomes 3 of 0, and page 2 of 3 with OK
                    // becomes 2 of 0.
                    if (pagePosition != null && pagePosition.total() > 0
                            && (pagePosition.number() == pagePosition.total()) != (syncStatus == SyncStatus.OK)) {
                        pagePosition = new ProductSyncProgress.PagePosition(pagePosition.number(), 0);
                    }
                    // The media page name is the run id, a colon and the requested sequence
                    // number; run "r1" at sequence 4 gives "r1:4". It is stored with every media
                    // row downloaded for this page.
                    applyProductPage(updateResult.getProducts(), lastSync, syncRun + ":" +
                                    sequenceNumber, nextSequenceNumber,
                            account, result, pagePosition);
                }
                catch (ReferenceException exception) {
                    // Resets both the product and the product filter feeds and returns false. The
                    // filter phase has already finished in this run, so both feeds start over on
                    // the next sync, filters first.
                    ProductSyncProgress.publish(context, account,
                            ProductSyncProgress.Phase.FAILED, null, -1, false);
                    AcoLog.d(TAG, "reference error");
                    AcoLog.submitException(exception);
                    // Produkte und Produktefilter müssen neu synchronisiert werden
                    ProgressHelper.publishProgress(context, R.string.product_provider_name,
                            R.string.progress_restart_due_to_reference_error);
                    // Angaben für die wiederholende Synchronisation
                    accountManager.setUserData(account,
                            "productsSyncFeed", null);
                    accountManager.setUserData(account,
                            "productsCurrentSequenceNumber", null);
                    accountManager.setUserData(account,
                            "productsGeneration", null);
                    accountManager.setUserData(account,
                            "productfilterCurrentSequenceNumber", null);
                    accountManager.setUserData(account,
                            "productfilterSyncFeed", null);
                    accountManager.setUserData(account,
                            "productfilterGeneration", null);
                    return false;
                }
                return true;

            // Clears feed, sequence and generation and returns true, so a new product feed begins
            // at once.
            case MUST_RESTART:
                ProgressHelper.publishProgress(context, R.string.product_provider_name,
                        R.string.progress_server_requests_restart);
                accountManager.setUserData(account,
                        "productsSyncFeed", null);
                accountManager.setUserData(account,
                        "productsCurrentSequenceNumber", null);
                accountManager.setUserData(account,
                        "productsGeneration", null);
                return true;

            // The feed and sequence number stay stored, so the next sync repeats this page.
            case SERVER_ERROR:
                ProductSyncProgress.publish(context, account,
                        ProductSyncProgress.Phase.FAILED, null, -1, false);
                AcoLog.w(TAG, "getUpdates Products failed, status=" + syncStatus.name());
                return false;

            default:
                break;
        }
        ProductSyncProgress.publish(context, account,
                ProductSyncProgress.Phase.FAILED, null, -1, false);
        AcoLog.w(TAG, "getUpdates Products failed");
        return false;
    }

    /**
     * Decodes the stored page cursor for this run and sequence number. When the cursor allows it,
     * the number of remaining pages is fetched through a separate connection. The re-encoded
     * cursor is then stored and its page position returned. An IOException or
     * IllegalArgumentException from the metadata request leaves remaining at 0, and only the
     * elapsed time and whether a count arrived are logged.
     */
    private ProductSyncProgress.PagePosition observeProductPage(AccountManager accountManager,
                                                                Account account, String syncFeed, int generation,
                                                                Date lastSync, String syncRun,
                                                                int sequenceNumber) {
        ProductSyncPages.Cursor cursor = ProductSyncPages.observe(
                accountManager.getUserData(account, "productsSyncPageCursor"),
                syncRun, sequenceNumber);
        if (cursor.canRequestMetadata()) {
            long started = System.nanoTime();
            int remaining = 0;
            try {
                // The flag passed is true for sequence 0, the first getUpdates page after a begin.
                remaining = ProductSyncPages.remaining(DownloadUtil.createProductSyncPagesConnection(
                        context, account, syncFeed, generation, lastSync, sequenceNumber),
                        sequenceNumber == 0);
            }
            catch (IOException | IllegalArgumentException exception) {
                // Progress metadata must not make product data retrieval fail.
            }
            AcoLog.d(TAG, "product page metadata elapsedMs=" +
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - started) +
                    " available=" + (remaining > 0));
            cursor = cursor.withRemainingPages(remaining);
        }
        accountManager.setUserData(account, "productsSyncPageCursor", cursor.encode());
        return cursor.position();
    }

    /** Verarbeite die erhaltene Daten und erstelle die Datenbankeinträge. */
    void applyProductPage(List<ProductT> products, Date since, String mediaPage,
                          String nextSequenceNumber, Account account, SyncResult result)
            throws Exception  {
        // Same as the full method, with no page position attached to the published progress.
        applyProductPage(products, since, mediaPage, nextSequenceNumber, account, result, null);
    }

    /** Verarbeite die erhaltene Daten und erstelle die Datenbankeinträge. */
    void applyProductPage(List<ProductT> products, Date since, String mediaPage,
                          String nextSequenceNumber, Account account, SyncResult result,
                          ProductSyncProgress.PagePosition pagePosition)
            throws Exception  {
        // Writes a page in two stages. First each product row is added or updated and its batch
        // executed at once, so the row exists before any of its media are stored. Then all media
        // of the page are downloaded. Only if that succeeds does the commit step finish each
        // product's media, store the next sequence number and count the updates; after a failed
        // download the rows stay written but the sequence number is unchanged.
        ContentResolver resolver = context.getContentResolver();

        // Jeder Produkt aktualisieren
        BatchOperation productBatch = new BatchOperation(
                resolver, "ch.torsatec.content.product");
        // Keeps page order, which both the media requests and the commit step follow.
        Map<Uri, ProductPageEntry> productEntries = new LinkedHashMap<>();
        for (ProductT product: products) {
            // Checked before each product, so a cancel leaves the rows written so far and the
            // sequence number unchanged.
            throwIfSyncCancelled();
            // todo dauert die Auffindung eine erhebliche Weile / dann refactor a cached Map
            long productId = ProductManager.lookupProduct(this.context, product.getProductId());
            // A positive local id from the lookup means the product exists and is updated;
            // otherwise it is added. Either way the returned Uri identifies the row that its media
            // belong to.
            Uri productUri = productId > 0
                    ? ProductManager.updateProduct(context, account, product, productBatch)
                    : ProductManager.addProduct(context, account, product, productBatch);
            executeProductBatch(productBatch);
            productEntries.put(productUri, new ProductPageEntry(product.getImageId(), productMedia(product)));
        }

        // One request per media id of each product, in page order. A product without media adds
        // none but is still finished in the commit step.
        List<MediaRequest> mediaRequests = new ArrayList<>();
        for (Map.Entry<Uri, ProductPageEntry> entry : productEntries.entrySet()) {
            // sobald die Produktinhalte im Datenbank gespeichert worden sind, laufen
            // die Bilderupdates parallel
            for (Map.Entry<String, Boolean> media : entry.getValue().media().entrySet()) {
                mediaRequests.add(new MediaRequest(media.getKey(), entry.getKey(), media.getValue()));
            }
        }
        MediaPageProgress mediaPageProgress = new MediaPageProgress(
                account, mediaPage, mediaRequests.size(), pagePosition);
        if (!mediaRequests.isEmpty()) {
            // The download phase is announced only when there is something to download.
            mediaPageProgress.publish(ProductSyncProgress.Phase.DOWNLOADING);
        }
        syncMediaPage(mediaRequests, since, mediaPage, mediaPageProgress,
                () -> {
                    // Runs on the sync thread after all downloads succeeded. finishProductMedia
                    // receives each product's image id and the full set of its media ids, and the
                    // batch is executed per product.
                    for (Map.Entry<Uri, ProductPageEntry> entry : productEntries.entrySet()) {
                        throwIfSyncCancelled();
                        ProductPageEntry product = entry.getValue();
                        ProductManager.finishProductMedia(resolver, entry.getKey(), product.imageId(),
                                product.media().keySet(), productBatch);
                        executeProductBatch(productBatch);
                    }
                    // A cancel at this point keeps the old sequence number, so the whole page is
                    // applied again on the next run.
                    throwIfSyncCancelled();
                    // Passing null removes the key, which routes the next step to the end call.
                    AccountManager.get(context).setUserData(account,
                            "productsCurrentSequenceNumber", nextSequenceNumber);
                    result.stats.numUpdates += productEntries.size();
                    // A page without media never switched to DOWNLOADING, so LOADING is published
                    // again here together with the page position.
                    if (!productEntries.isEmpty() && mediaRequests.isEmpty() && pagePosition != null) {
                        mediaPageProgress.publish(ProductSyncProgress.Phase.LOADING);
                    }
                });
    }

    /**
     * Maps each media id of a product to whether it is the details document, keeping order. The
     * media info list takes precedence, and a null isDetails counts as false. Only when that list
     * yields nothing are the plain media ids used, with the one equal to the details document
     * marked true. Example: ids [a, b] with details document b give {a=false, b=true}. A repeated
     * id keeps its first position and its last flag.
     */
    private static Map<String, Boolean> productMedia(ProductT product) {
        LinkedHashMap<String, Boolean> media = new LinkedHashMap<>();
        for (var item : product.getMediaInfo()) {
            media.put(item.getMediaId(), Boolean.TRUE.equals(item.isDetails()));
        }
        if (media.isEmpty()) {
            String detailsId = product.getDetailsDocument();
            for (String id : product.getMediaIds()) {
                media.put(id, Objects.equals(id, detailsId));
            }
        }
        return media;
    }

    /**
     * Turns the two checked provider failures into IOException, the only checked exception that
     * PageCommit and the media code may throw.
     */
    private static void executeProductBatch(BatchOperation batch) throws IOException {
        try {
            batch.executeOrThrow();
        }
        catch (OperationApplicationException | RemoteException exception) {
            throw new IOException("Cannot persist product page", exception);
        }
    }

    /**
     * The step that syncMediaPage runs once all media requests succeeded and the sync is not
     * cancelled.
     */
    @FunctionalInterface
    interface PageCommit {
        void commit() throws IOException;
    }

    /**
     * One media id to fetch for one product row; details becomes the row's isDetails value.
     */
    record MediaRequest(String mediaId, Uri productUri, boolean details) {
    }

    /**
     * Same as the full method, without download progress.
     */
    void syncMediaPage(List<MediaRequest> mediaRequests, Date since, String mediaPage,
                       PageCommit commit)
            throws IOException {
        syncMediaPage(mediaRequests, since, mediaPage, null, commit);
    }

    /**
     * Downloads with a sliding window. MAX_MEDIA_DOWNLOADS requests are submitted first, and each
     * completion lets the next one be submitted, until as many completions were taken as there
     * were requests. With five requests, r1 and r2 start, the next three completions submit r3, r4
     * and r5, and two more completions end the loop. An empty list goes straight to the commit.
     * The first failed download ends the page.
     */
    private void syncMediaPage(List<MediaRequest> mediaRequests, Date since, String mediaPage,
                               MediaPageProgress mediaPageProgress, PageCommit commit)
            throws IOException {
        throwIfSyncCancelled();
        if (!mediaRequests.isEmpty()) {
            ExecutorService executor = Executors.newFixedThreadPool(MAX_MEDIA_DOWNLOADS);
            var completed = new ExecutorCompletionService<Void>(executor);
            var requests = mediaRequests.iterator();
            int submitted = 0;
            var executionError = (Throwable)null;
            try {
                while (submitted < MAX_MEDIA_DOWNLOADS && requests.hasNext()) {
                    submitMedia(completed, requests.next(), since, mediaPage, mediaPageProgress);
                    submitted++;
                }
                int finished = 0;
                while (finished < mediaRequests.size()) {
                    // take blocks until any worker completes, and get rethrows that worker's
                    // exception wrapped in ExecutionException.
                    completed.take().get();
                    finished++;
                    // The InterruptedIOException raised here is not caught below; the finally
                    // block then sees the cancelled state and cancels the workers.
                    throwIfSyncCancelled();
                    if (requests.hasNext()) {
                        var request = requests.next();
                        submitMedia(completed, request, since, mediaPage, mediaPageProgress);
                    }
                }
            }
            catch (InterruptedException exception) {
                // The interrupt status is restored so that syncCancelled sees it in the finally
                // block and in later checks.
                Thread.currentThread().interrupt();
                throw cancelledMedia(exception);
            }
            catch (ExecutionException exception) {
                executionError = exception.getCause();
                // After a 401 or 403 the other download cannot succeed either, so the workers are
                // cancelled at once.
                if (executionError instanceof MediaHttpException failure && failure.isForbidden()) {
                    cancelMediaWorkers(executor);
                }
                else {
                    // For any other failure, the other in-flight download is allowed to finish and
                    // its result, if any, is checked. If it failed with 401 or 403, that auth
                    // failure is thrown instead, with the first failure suppressed, so performSync
                    // reports missing permission rather than the first error.
                    finishMediaWorkers(executor);
                    Future<Void> failedTask = completed.poll();
                    if (failedTask != null) {
                        try {
                            failedTask.get();
                        }
                        catch (ExecutionException exception2) {
                            var cause = exception2.getCause();
                            if (cause instanceof MediaHttpException failure
                                    && failure.isForbidden()) {
                                failure.addSuppressed(executionError);
                                executionError = failure;
                            }
                        }
                        catch (InterruptedException exception2) {
                            Thread.currentThread().interrupt();
                            throw cancelledMedia(exception2);
                        }
                    }
                }
                // IOExceptions and Errors keep their type; anything else is wrapped in an
                // IOException.
                if (executionError instanceof IOException ioException) throw ioException;
                if (executionError instanceof Error error) throw error;
                throw new IOException("Cannot process product media", executionError);
            }
            finally {
                // Runs on every path; after an earlier shutdown it only waits until the pool has
                // terminated.
                finishMediaWorkers(executor);
            }
        }
        // Last check before the commit, so a cancel during the final download keeps the page from
        // being committed.
        throwIfSyncCancelled();
        commit.commit();
    }

    /**
     * The task returns null; the value only marks completion for the completion service.
     */
    private void submitMedia(ExecutorCompletionService<Void> completed, MediaRequest request,
                             Date since, String mediaPage, MediaPageProgress mediaPageProgress) {
        completed.submit(() -> {
            retrieveMedia(request.mediaId(), request.productUri(), since, request.details(),
                    mediaPage, mediaPageProgress);
            return null;
        });
    }

    /**
     * Stops the pool and waits in one-second slices until every worker has ended. A cancelled sync
     * stops the workers at once; otherwise running downloads may finish. An interrupt during the
     * wait escalates to a cancel, and the interrupt status is restored at the end. The method does
     * not return while a worker is still running.
     */
    private void finishMediaWorkers(ExecutorService executor) {
        if (syncCancelled()) cancelMediaWorkers(executor);
        else executor.shutdown();
        boolean interrupted = false;
        try {
            while (!executor.isTerminated()) {
                try {
                    executor.awaitTermination(1, TimeUnit.SECONDS);
                }
                catch (InterruptedException exception) {
                    interrupted = true;
                    cancelMediaWorkers(executor);
                }
            }
        }
        finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    /**
     * shutdownNow interrupts the workers, but a worker blocked in network I/O may not react to an
     * interrupt, so every tracked connection is disconnected as well.
     */
    private void cancelMediaWorkers(ExecutorService executor) {
        executor.shutdownNow();
        for (HttpURLConnection connection : activeMediaConnections) {
            closeMediaConnection(connection);
        }
    }

    /**
     * Only the caller that removes the connection from the set disconnects it; a failing
     * disconnect is logged by exception class only.
     */
    private void closeMediaConnection(HttpURLConnection connection) {
        if (activeMediaConnections.remove(connection)) {
            try {
                connection.disconnect();
            }
            catch (RuntimeException exception) {
                AcoLog.w(TAG, "Cannot disconnect product media connection: " +
                        exception.getClass().getSimpleName());
            }
        }
    }

    /** Erhalte ein Bild oder Berichts Bild entweder neu vom Server oder behalte die vorhandene Datei. */
    void retrieveMedia(final String mediaId, Uri productUri, Date since, boolean details)
            throws IOException {
        // Without a page name the skip check of the full method never applies, so the server is
        // always asked, conditionally if a readable file exists.
        retrieveMedia(mediaId, productUri, since, details, null, null);
    }

    /**
     * Brings one media row of a product up to date. The row is looked up by server id and skipped
     * when its file is readable and already belongs to this page with the same details flag;
     * otherwise the media is downloaded, conditionally when a file exists. A 304 only refreshes
     * isDetails and syncPage. A new file is moved from its .part name into place and registered in
     * the row, and only then is the previous file deleted.
     */
    private void retrieveMedia(final String mediaId, Uri productUri, Date since, boolean details,
                               String mediaPage, MediaPageProgress mediaPageProgress)
            throws IOException {
        throwIfSyncCancelled();
        ContentResolver resolver = context.getContentResolver();
        Uri mediaUri = Products.Media.contentUri(productUri);
        Uri existingMedia = null;
        String existingPath = null;
        boolean existingDetails = false;
        String existingPage = null;
        // Only the first matching row is used.
        try (Cursor cursor = resolver.query(mediaUri, new String[] {
                BaseColumns._ID, "_data", "isDetails", "syncPage" }, "serverId = ?", new String[] {
                        mediaId }, null)) {
            if (cursor == null) throw new IOException("Cannot read product media");
            if (cursor.moveToFirst()) {
                existingMedia = ContentUris.withAppendedId(mediaUri, cursor.getLong(0));
                existingPath = cursor.getString(1);
                existingDetails = cursor.getInt(2) != 0;
                existingPage = cursor.getString(3);
            }
        }
        File existingFile = existingPath == null ? null : new File(existingPath);
        // A row whose file is missing or unreadable is treated as having no file, and the download
        // is then unconditional.
        boolean existingMediaFile = existingFile != null && existingFile.isFile() && existingFile.canRead();
        // This is how a resumed page avoids downloading again: media already stored under the same
        // page name, e.g. "r1:4", with an unchanged details flag are left alone.
        if (existingMediaFile && mediaPage != null && mediaPage.equals(existingPage) &&
                existingDetails == details) {
            return;
        }
        // Without a usable file the epoch is sent as the since date and conditional is false, so a
        // 304 answer is not accepted.
        Date effectiveSince = existingMediaFile ? since : new Date(0);
        MediaDownload download = fetchMedia(mediaId, effectiveSince, existingMediaFile,
                mediaPageProgress);
        // null comes only from a 304 to a conditional request. That requires a readable existing
        // file and thus a matched row, so existingMedia is set here.
        if (download == null) {
            throwIfSyncCancelled();
            if (existingDetails != details || !Objects.equals(mediaPage, existingPage)) {
                ContentValues values = new ContentValues();
                values.put("isDetails", details ? 1 : 0);
                values.put("syncPage", mediaPage);
                // Exactly one row must change, otherwise the page fails.
                if (resolver.update(existingMedia, values, null, null) != 1) {
                    throw new IOException("Cannot update product media metadata");
                }
            }
            AcoLog.d(TAG, "product media status=304 bytes=0");
            return;
        }
        boolean mediaPublished = false;
        try {
            throwIfSyncCancelled();
            // The staged file lies in the destination's directory, so this is a rename within one
            // folder; a failed rename counts as a storage error.
            if (!download.staged().renameTo(download.destination())) {
                throw new MediaStorageException(new IOException("Cannot publish product media file"));
            }
            // A cancel after the rename deletes the new file before any row refers to it.
            if (syncCancelled()) {
                MediaMaintenance.deleteFiles(context,
                        Collections.singletonList(download.destination().getAbsolutePath()));
                throwIfSyncCancelled();
            }
            ContentValues values = new ContentValues();
            values.put("serverId", mediaId);
            values.put("mimeType", download.mimeType());
            values.put("name", download.name());
            values.put("isDetails", details ? 1 : 0);
            values.put("_data", download.destination().getAbsolutePath());
            // Seite der Synchronisation, aus der das Medium stammt
            values.put("syncPage", mediaPage);
            // If the provider throws, the new file is deleted only when no row refers to its path,
            // and the exception then propagates.
            try {
                if (existingMedia == null) {
                    mediaPublished = resolver.insert(mediaUri, values) != null;
                }
                else {
                    mediaPublished = resolver.update(existingMedia, values, null, null) == 1;
                }
            } catch (RuntimeException exception) {
                removeUnregisteredMedia(resolver, mediaUri, download.destination(), exception);
                throw exception;
            }
            // An insert that returned no Uri, or an update that did not change exactly one row,
            // leaves the new file unreferenced, so it is deleted.
            if (!mediaPublished) {
                MediaMaintenance.deleteFiles(context,
                        Collections.singletonList(download.destination().getAbsolutePath()));
                throw new IOException("Cannot persist product media");
            }
        }
        finally {
            // The staged path is removed on every path, which covers failures before or during the
            // rename.
            MediaMaintenance.deleteFiles(context,
                    Collections.singletonList(download.staged().getAbsolutePath()));
        }
        // The old file is deleted only after the row points to the new one.
        if (existingPath != null) {
            MediaMaintenance.deleteFiles(context, Collections.singletonList(existingPath));
        }
        AcoLog.d(TAG, "product media status=200 bytes=" + download.bytes());
    }

    /**
     * Deletes the file only when the query succeeds and finds no row with that path; a failing
     * cleanup query is attached to the original failure as suppressed.
     */
    private void removeUnregisteredMedia(ContentResolver resolver, Uri mediaUri, File file,
                                         RuntimeException failure) {
        String path = file.getAbsolutePath();
        try (Cursor cursor = resolver.query(mediaUri, new String[] { BaseColumns._ID },
                "_data = ?", new String[] { path }, null)) {
            if (cursor != null && !cursor.moveToFirst()) {
                MediaMaintenance.deleteFiles(context, Collections.singletonList(path));
            }
        } catch (RuntimeException cleanupFailure) {
            failure.addSuppressed(cleanupFailure);
        }
    }

    /**
     * Makes up to five attempts and returns null for a 304 to a conditional request, otherwise a
     * download staged in a .part file. Failures are retried, except on the fifth attempt, after a
     * cancel, for storage errors and for 401 or 403. A 503 waits for its Retry-After time, while
     * other retries start without delay. RuntimeExceptions are not retried.
     */
    private MediaDownload fetchMedia(String mediaId, Date since, boolean conditional,
                                     MediaPageProgress mediaPageProgress) throws IOException {
        int attempts = 0;
        while (true) {
            throwIfSyncCancelled();
            HttpURLConnection connection = null;
            long retryDelayMillis = 0;
            try {
                connection = mediaConnection.open(mediaId, since);
                // Treated as 401, which isForbidden accepts, so it is not retried.
                if (connection == null) {
                    throw new MediaHttpException(HttpURLConnection.HTTP_UNAUTHORIZED);
                }
                // Registered before the response is read, so cancelMediaWorkers can disconnect a
                // connection that is still waiting for the server.
                activeMediaConnections.add(connection);
                throwIfSyncCancelled();
                // 15 seconds to connect and 30 seconds between reads; a timeout is an IOException
                // and is retried.
                connection.setConnectTimeout(15_000);
                connection.setReadTimeout(30_000);
                int status = connection.getResponseCode();
                throwIfSyncCancelled();
                // Without a usable local file a 304 is treated like any other unexpected status
                // and retried.
                if (status == HttpURLConnection.HTTP_NOT_MODIFIED && conditional) {
                    return null;
                }
                if (status != HttpURLConnection.HTTP_OK) {
                    AcoLog.d(TAG, "product media status=" + status + " attempt=" + (attempts + 1));
                    // Only a 503 waits before the next attempt; a 500, for example, is retried at
                    // once.
                    if (status == HttpURLConnection.HTTP_UNAVAILABLE) {
                        retryDelayMillis = retryAfterMillis(connection);
                    }
                    throw new MediaHttpException(status);
                }
                String mimeType = connection.getContentType();
                String disposition = connection.getHeaderField("Content-Disposition");
                // A missing header is matched as an empty string, which does not match, so the
                // name falls back to "Datei".
                Matcher filename = FILENAME_PATTERN.matcher(disposition == null ? "" : disposition);
                File file;
                // newMediaFile reports a storage problem as IllegalStateException; wrapped as
                // MediaStorageException it is not retried.
                try {
                    file = Products.newMediaFile(context, mimeType);
                }
                catch (IllegalStateException exception) {
                    throw new MediaStorageException(exception);
                }
                // The download goes to a ".part" sibling, which only retrieveMedia renames to the
                // final name.
                File staged = new File(file.getParentFile(), file.getName() + ".part");
                try {
                    long bytes = downloadMedia(connection, staged);
                    return new MediaDownload(staged, file, mimeType,
                            filename.matches() ? filename.group(1) : "Datei", bytes);
                }
                catch (IOException | RuntimeException exception) {
                    // A failed or partial download leaves no staged file behind.
                    MediaMaintenance.deleteFiles(context,
                            Collections.singletonList(staged.getAbsolutePath()));
                    throw exception;
                }
            }
            catch (IOException exception) {
                attempts++;
                // The counter is raised before the check, so failures 1 to 4 are retried and the
                // fifth is thrown. A cancel raises InterruptedIOException, which lands here and is
                // rethrown because syncCancelled is true.
                if (attempts == 5 || syncCancelled() ||
                        exception instanceof MediaStorageException ||
                        exception instanceof MediaHttpException failure && failure.isForbidden()) {
                    throw exception;
                }
                AcoLog.d(TAG, "retrying product media after attempt=" + attempts);
            }
            finally {
                // Each attempt's connection is closed before any waiting, whether the attempt
                // succeeded or failed.
                if (connection != null) closeMediaConnection(connection);
            }
            // Retry progress is shown while waiting, even when the delay is zero.
            if (mediaPageProgress != null) mediaPageProgress.startRetry();
            try {
                Thread.sleep(retryDelayMillis);
            }
            catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                throw cancelledMedia(exception);
            }
            finally {
                if (mediaPageProgress != null) mediaPageProgress.endRetry();
            }
        }
    }

    /** Wartezeit aus dem 'Retry-After' header, auf höchstens 5 Sekunden begrenzt. */
    private static long retryAfterMillis(HttpURLConnection connection) {
        // The header value is clamped to 0 to 5 seconds. A missing header makes parseInt throw, as
        // a date value does, and both wait one second. Examples: "3" gives 3000, "-2" gives 0,
        // "60" gives 5000.
        int seconds;
        try {
            seconds = Math.min(5, Math.max(0, Integer.parseInt(connection.getHeaderField("Retry-After"))));
        }
        catch (NumberFormatException exception) {
            return 1000L;
        }
        return seconds * 1000L;
    }

    /**
     * Copies the body in 16 KiB chunks and checks for a cancel after each read. Write failures
     * become MediaStorageException and are not retried; read failures stay plain IOException and
     * are. After both streams are closed, the byte count must equal Content-Length when the server
     * sent one. For example, 800 bytes for a length of 1000 raise EOFException, which fetchMedia
     * retries.
     */
    private long downloadMedia(HttpURLConnection connection, File staged) throws IOException {
        long bytes = 0;
        try (InputStream input = connection.getInputStream();
             OutputStream output = openMediaFile(staged)) {
            byte[] buffer = new byte[16_384];
            int read;
            while ((read = input.read(buffer)) != -1) {
                throwIfSyncCancelled();
                try {
                    output.write(buffer, 0, read);
                }
                catch (IOException exception) {
                    throw new MediaStorageException(exception);
                }
                bytes += read;
            }
        }
        long expected = connection.getContentLengthLong();
        if (expected >= 0 && bytes != expected) {
            throw new EOFException("Incomplete product media download");
        }
        return bytes;
    }

    /**
     * A file that cannot be created counts as a storage error, not a network error.
     */
    private static OutputStream openMediaFile(File staged) throws MediaStorageException {
        try {
            return new FileOutputStream(staged);
        }
        catch (IOException exception) {
            throw new MediaStorageException(exception);
        }
    }

    /**
     * Turns an interrupt into an IOException so it fits the media methods' signatures, keeping the
     * interrupt as cause.
     */
    private static InterruptedIOException cancelledMedia(InterruptedException cause) {
        InterruptedIOException exception = new InterruptedIOException("Product media sync cancelled");
        exception.initCause(cause);
        return exception;
    }

    /**
     * Media workers are interrupted by shutdownNow without the flag being set, so the thread's
     * interrupt status is checked as well.
     */
    private boolean syncCancelled() {
        return cancelRequested || Thread.currentThread().isInterrupted();
    }

    private void throwIfSyncCancelled() throws InterruptedIOException {
        if (syncCancelled()) {
            throw new InterruptedIOException("Product media sync cancelled");
        }
    }

    @Override
    public void onSyncCanceled() {
        // The flag is set before the base class interrupts the sync thread, so the thread sees it
        // once it wakes.
        cancelRequested = true;
        super.onSyncCanceled();
        AcoLog.d(TAG, "cancel requested");
    }

    /**
     * Carries the HTTP status of a failed media request. performSync gives 401/403 and 503 their
     * own phases, and fetchMedia and syncMediaPage stop at once on 401/403.
     */
    private static final class MediaHttpException extends IOException {
        private final int status;

        MediaHttpException(int status) {
            super("HTTP " + status + " while downloading product media");
            this.status = status;
        }

        boolean isForbidden() {
            return status == HttpURLConnection.HTTP_UNAUTHORIZED ||
                    status == HttpURLConnection.HTTP_FORBIDDEN;
        }
    }

    /**
     * staged is the .part file written by downloadMedia; destination is the final path that
     * retrieveMedia renames it to and stores in the row.
     */
    private record MediaDownload(File staged, File destination, String mimeType, String name,
                                 long bytes) {
    }

    /**
     * Marks failures of the device's storage rather than the network; fetchMedia does not retry it
     * and performSync publishes STORAGE_ERROR.
     */
    private static final class MediaStorageException extends IOException {
        MediaStorageException(Exception exception) {
            super("Cannot store product media on the device", exception);
        }
    }

    /**
     * Per-product data kept from the row write until the commit step: the image id and the media
     * map from productMedia.
     */
    private record ProductPageEntry(String imageId, Map<String, Boolean> media) {
    }

    /**
     * Progress for one product page, shared by both download workers; it reports the page name,
     * the number of media requests and the page position. The synchronized retry counter publishes
     * RETRYING when the first worker starts waiting and DOWNLOADING when the last one stops,
     * unless cancelled. Example: A starts (0 to 1, RETRYING), B starts (1 to 2), A ends (2 to 1),
     * B ends (1 to 0, DOWNLOADING).
     */
    private final class MediaPageProgress {
        private final Account account;
        private final String page;
        private final int total;
        private final ProductSyncProgress.PagePosition position;
        private int retrying;

        MediaPageProgress(Account account, String page, int total,
                          ProductSyncProgress.PagePosition position) {
            this.account = account;
            this.page = page;
            this.total = total;
            this.position = position;
        }

        /**
         * The retry argument is true only for the RETRYING phase.
         */
        void publish(ProductSyncProgress.Phase phase) {
            ProductSyncProgress.publish(context, account, phase, page, total,
                    phase == ProductSyncProgress.Phase.RETRYING, position);
        }

        synchronized void startRetry() {
            if (retrying++ == 0) {
                publish(ProductSyncProgress.Phase.RETRYING);
            }
        }

        synchronized void endRetry() {
            if (--retrying == 0 && !syncCancelled()) {
                publish(ProductSyncProgress.Phase.DOWNLOADING);
            }
        }
    }
}
