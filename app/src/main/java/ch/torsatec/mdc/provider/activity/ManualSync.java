/*
 * Shows a screen that starts a manual sync of the contract, product and contact authorities for
 * the first account of the account type and reports how the sync is going. onStart registers a
 * receiver that prepends progress broadcasts to a list and starts a polling loop on the main
 * looper; onStop unregisters the receiver and ends the loop. Each poll reads sync-active flags and
 * account user data on the main thread for contacts and contracts. Product progress is read on a
 * single-thread executor and then applied back on the main thread, where a stale result is dropped
 * by checking the executor's identity.
 */
package ch.torsatec.mdc.provider.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.products.sync.ProductSyncProgress;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ManualSync extends Activity {

    static final String TAG = "ManualSync";
    /**
     * Formats the last-sync times in setProviderRow.
     */
    final DateFormat DF = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    /**
     * Bound to the main looper, so both the poll and the posted product results touch views on the
     * UI thread.
     */
    private final Handler providerInfoHandler = new Handler(Looper.getMainLooper());
    private final ProviderInfoRunner providerInfoRunner = new ProviderInfoRunner();
    /**
     * Created in onStart only when an account exists and nulled in onStop; its identity tells a
     * posted result whether it belongs to the current start cycle.
     */
    private ExecutorService productStatusReader;
    private ProductSyncProgress productProgress;
    ProgressAdapter progressAdapter;
    TextView lastSyncContacts, lastSyncProducts, lastSyncContracts, productSyncStatus;
    TextView contactsIndicator, productsIndicator, contractsIndicator;
    TextView productSyncDetail, productSyncPausedCounter;
    View productSyncProgressRow;
    ProgressBar productSyncProgressBar;
    TextView productSyncPercent;
    ImageButton playButton;
    AccountManager manager;
    Account torsatecAccount;
    BroadcastReceiver broadcastReceiver;
    /**
     * Gates rescheduling, so the one-second loop ends once the activity is stopped.
     */
    boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.manual_sync, null);
        setContentView(v);
        InsetsHelper.handleInsets(v);

        progressAdapter = new ProgressAdapter(this);
        ListView lv = (ListView)findViewById(android.R.id.list);
        lv.setAdapter(progressAdapter);

        lastSyncContacts = (TextView) findViewById(R.id.last_sync_contacts);
        lastSyncProducts = (TextView) findViewById(R.id.last_sync_products);
        lastSyncContracts = (TextView) findViewById(R.id.last_sync_contracts);
        productSyncStatus = (TextView) findViewById(R.id.product_sync_status);
        contactsIndicator = (TextView) findViewById(R.id.contacts_indicator);
        productsIndicator = (TextView) findViewById(R.id.products_indicator);
        contractsIndicator = (TextView) findViewById(R.id.contracts_indicator);
        productSyncDetail = (TextView) findViewById(R.id.product_sync_detail);
        productSyncPausedCounter = (TextView) findViewById(R.id.product_sync_paused_counter);
        if (Build.VERSION.SDK_INT >= 26) {
            productSyncPausedCounter.setMaxLines(1);
        }
        productSyncProgressRow = findViewById(R.id.product_sync_progress);
        productSyncProgressBar = (ProgressBar) findViewById(R.id.product_sync_progress_bar);
        productSyncPercent = (TextView) findViewById(R.id.product_sync_percent);

        playButton = (ImageButton) findViewById(R.id.btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSync();
            }
        });

        ImageButton stopButton = (ImageButton) findViewById(R.id.btn_cancel);
        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        manager = AccountManager.get(this);
    }

    /**
     * Does nothing without an account. The button is disabled at once so a second tap cannot queue
     * more requests, and the next poll enables it again once none of the three syncs reports
     * active. The lastSyncConfig user data is reset to "0" before the three requests go out.
     */
    protected void startSync() {
        if (torsatecAccount == null)
            return;
        playButton.setEnabled(false);
        manager.setUserData(torsatecAccount, "lastSyncConfig", "0");
        Bundle extras = new Bundle();
        // Both flags go with each of the three requests, marking them as user-started and asking
        // that they not be retried.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean("do_not_retry", true);
        ContentResolver.requestSync(torsatecAccount, "ch.torsatec.content.contract", extras);
        ContentResolver.requestSync(torsatecAccount, "ch.torsatec.content.product", extras);
        ContentResolver.requestSync(torsatecAccount, "ch.torsatec.content.contact", extras);
    }

    protected void stopSync() {
        ContentResolver.cancelSync(torsatecAccount, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is built on each start; entries are inserted at index 0 so the newest is
        // on top, and a missing timestamp extra becomes 0.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                long ts = intent.getLongExtra("ch.torsatec.account.syncProgress.timestamp", 0);
                String provider = intent.getStringExtra("ch.torsatec.account.syncProgress.provider");
                String msg = intent.getStringExtra("ch.torsatec.account.syncProgress.message");
                progressAdapter.insert(new ProgressUpdate(provider, ts, msg), 0);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ch.torsatec.account.syncProgress");
        // From API 26 the flags overload is used, and the receiver is marked exported so
        // broadcasts sent from outside this app still arrive.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(broadcastReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
        isActive = true;
        Account[] accounts;
        accounts = manager.getAccountsByType("ch.torsatec.account");
        // Only the first account is used; with none, the button stays disabled and no polling
        // starts.
        torsatecAccount = accounts.length == 0 ? null : accounts[0];
        // Starts disabled and hides the product rows until the first poll decides what to show.
        playButton.setEnabled(false);
        productSyncStatus.setVisibility(View.GONE);
        productSyncDetail.setVisibility(View.GONE);
        productSyncPausedCounter.setVisibility(View.GONE);
        productSyncProgressRow.setVisibility(View.GONE);
        if (torsatecAccount != null) {
            // Fresh reader and executor each cycle, since onStop shut down the previous ones;
            // posting runs the first poll right away.
            productProgress = new ProductSyncProgress();
            productStatusReader = Executors.newSingleThreadExecutor();
            providerInfoHandler.post(providerInfoRunner);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        isActive = false;
        // Drops a pending poll; a product result already queued from the old executor is caught by
        // the identity check instead.
        providerInfoHandler.removeCallbacks(providerInfoRunner);
        if (productStatusReader != null) {
            // Interrupts a product read that is still running.
            productStatusReader.shutdownNow();
            productStatusReader = null;
            productProgress = null;
        }
    }

    class ProviderInfoRunner implements Runnable {

        @Override
        public void run() {
            // Runs on the main thread; the play button is enabled only when none of the three
            // authorities is syncing.
            boolean contactSyncActive = ContentResolver.isSyncActive(torsatecAccount, "ch.torsatec.content.contact");
            boolean productSyncActive = ContentResolver.isSyncActive(torsatecAccount, "ch.torsatec.content.product");
            boolean contractSyncActive = ContentResolver.isSyncActive(torsatecAccount, "ch.torsatec.content.contract");
            playButton.setEnabled(!contactSyncActive && !productSyncActive && !contractSyncActive);

            String contactsMessage = manager.getUserData(torsatecAccount, "contactsMessage");
            String lastSyncedContacts = manager.getUserData(torsatecAccount, "lastSyncContacts");
            String contractsMessage = manager.getUserData(torsatecAccount, "contractsMessage");
            String lastSyncedContracts = manager.getUserData(torsatecAccount, "lastSyncContracts");
            String productsMessage = manager.getUserData(torsatecAccount, "productsMessage");
            String lastSyncedProducts = manager.getUserData(torsatecAccount, "lastSyncProducts");

            // The stored marker is replaced by localized two-line text, which setProviderRow then
            // shows as an error.
            if ("contactsFeedUnavailable".equals(contactsMessage))
                contactsMessage = getString(R.string.sync_feed_unavailable)+"\n"+getString(R.string.sync_feed_contact_admin);
            setProviderRow(lastSyncContacts, contactsIndicator, contactsMessage, lastSyncedContacts, contactSyncActive);
            setProviderRow(lastSyncContracts, contractsIndicator, contractsMessage, lastSyncedContracts, contractSyncActive);
            // Copied into locals so the background task keeps this cycle's account, executor and
            // reader even if onStop nulls the fields meanwhile.
            Account account = torsatecAccount;
            ExecutorService serialExecutor = productStatusReader;
            ProductSyncProgress reader = productProgress;
            // Product progress is read off the main thread, then applied on it
            serialExecutor.execute(() -> {
                ProductSyncProgress.Display productStatus = reader.read(ManualSync.this, account, productSyncActive);
                providerInfoHandler.post(() -> {
                    // Ignore results from a reader that was stopped in the meantime
                    if (productStatusReader != serialExecutor)
                        return;
                    // INTERRUPTED is shown as paused, and FEED_UNAVAILABLE as an error row.
                    boolean paused = productStatus != null
                            && productStatus.phase() == ProductSyncProgress.Phase.INTERRUPTED;
                    boolean feedUnavailable = productStatus != null
                            && productStatus.phase() == ProductSyncProgress.Phase.FEED_UNAVAILABLE;
                    // Three cases: feed unavailable shows phase text and detail as the message,
                    // giving the "!" glyph; any other unfinished phase hides the date and shows
                    // the running glyph only when active and not paused; COMPLETE or no status
                    // falls back to the stored user data, counted as running only when there is no
                    // status and the framework reports the sync active.
                    if (feedUnavailable) {
                        setProviderRow(lastSyncProducts, productsIndicator,
                                productStatus.phaseText() + "\n" + productStatus.detail(),
                                lastSyncedProducts, productSyncActive);
                    } else if (productStatus != null && productStatus.phase() != ProductSyncProgress.Phase.COMPLETE) {
                        setVisibleText(lastSyncProducts, null);
                        setIndicator(productsIndicator, productSyncActive && !paused, false, false);
                    } else {
                        setProviderRow(lastSyncProducts, productsIndicator,
                                productsMessage, lastSyncedProducts, productStatus == null && productSyncActive);
                    }
                    // Slot 0 of the relative drawables is the start one; the icon is only swapped
                    // when the paused state changes, not on every poll.
                    boolean hasPausedIcon = productsIndicator.getCompoundDrawablesRelative()[0] != null;
                    if (paused != hasPausedIcon) {
                        productsIndicator.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                paused ? R.drawable.product_sync_paused : 0, 0, 0, 0);
                    }
                    // Paused forces the view visible, because setIndicator leaves it INVISIBLE
                    // when it has no glyph, for example when paused, inactive and without a sync
                    // time.
                    if (paused)
                        productsIndicator.setVisibility(View.VISIBLE);
                    // Only the paused icon is described and exposed to accessibility; otherwise
                    // the indicator is hidden from it.
                    productsIndicator.setContentDescription(paused ? productStatus.phaseText() : null);
                    productsIndicator.setImportantForAccessibility(paused
                            ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                            : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    setVisibleText(productSyncPausedCounter, paused ? productStatus.detail() : null);
                    setVisibleText(productSyncStatus, productStatus != null && !paused && !feedUnavailable ? productStatus.phaseText() : null);
                    setVisibleText(productSyncDetail, productStatus != null && !paused && !feedUnavailable ? productStatus.detail() : null);
                    // The value is in hundredths of a percent, so 4250 is shown as 42.5 through
                    // the division by 100.0, while the bar gets 4250 itself.
                    Integer percent = productStatus == null ? null : productStatus.percentHundredths();
                    // The bar spins without a value only while LOADING and no percentage is known.
                    boolean indeterminate = percent == null && productStatus != null
                            && productStatus.phase() == ProductSyncProgress.Phase.LOADING;
                    productSyncProgressBar.setIndeterminate(indeterminate);
                    if (percent != null && productSyncProgressBar.getProgress() != percent)
                        productSyncProgressBar.setProgress(percent);
                    setVisibleText(productSyncPercent,
                            percent == null ? null : getString(R.string.product_sync_progress_percent, percent / 100.0));
                    // The progress row appears only when there is a spinner or a percentage to
                    // show.
                    productSyncProgressRow.setVisibility(indeterminate || percent != null
                            ? View.VISIBLE : View.GONE);
                    // The next poll is booked only after this result is applied, so at most one
                    // read is in flight and the polls are spaced one second after each result; a
                    // stale result returns above and does not reschedule.
                    scheduleProviderInfoUpdate();
                });
            });
        }
    }

    /**
     * Stops re-posting once onStop has cleared isActive.
     */
    void scheduleProviderInfoUpdate() {
        if (isActive)
            providerInfoHandler.postDelayed(providerInfoRunner, 1000);
    }

    /**
     * Text priority is running, then message, then the last-sync time, then empty. lastSynced must
     * be a decimal millisecond count: "0" formats as the epoch, and a non-numeric value makes
     * Long.parseLong throw.
     */
    private void setProviderRow(TextView valueView, TextView iconView, String message, String lastSynced, boolean active) {
        setVisibleText(valueView, active
                ? getString(R.string.running)
                : message != null ? message : lastSynced != null
                ? DF.format(new Date(Long.parseLong(lastSynced))) : null);
        // Any non-null message counts as an error for the indicator.
        setIndicator(iconView, active, lastSynced != null, message != null);
    }

    /**
     * Glyph priority is running "⟳", then error "!", then synced "✓", then none. GONE becomes
     * INVISIBLE so the indicator column keeps its width.
     */
    private static void setIndicator(TextView view, boolean active, boolean hasSyncTime, boolean hasError) {
        setVisibleText(view, active ? "⟳" : hasError ? "!" : hasSyncTime ? "✓" : null);
        if (view.getVisibility() == View.GONE)
            view.setVisibility(View.INVISIBLE);
    }

    /**
     * Null is treated as empty. Text is only set when it differs, so the one-second polls do not
     * rewrite identical text, and an empty text hides the view.
     */
    private static void setVisibleText(TextView view, String text) {
        if (text == null)
            text = "";
        if (!TextUtils.equals(view.getText(), text))
            view.setText(text);
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * One progress broadcast: the provider name, a millisecond timestamp and a message.
     */
    static class ProgressUpdate {
        final String providerName;
        final long timestamp;
        final String message;

        protected ProgressUpdate(String providerName, long timestamp, String message) {
            this.providerName = providerName;
            this.timestamp = timestamp;
            this.message = message;
        }
    }

    /**
     * Entries are shown newest first, because the receiver inserts each one at position 0.
     */
    static class ProgressAdapter extends ArrayAdapter<ProgressUpdate> {

        /**
         * Shows each entry's time of day down to milliseconds.
         */
        static final DateFormat DF = new SimpleDateFormat("HH:mm:ss.SSS");

        ProgressAdapter(Context context) {
            super(context, R.layout.sync_progress_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout v;
            // New rows wrap the inflated item layout in a LinearLayout, which is why recycled
            // views can be cast back to LinearLayout.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = new LinearLayout(getContext());
                vi.inflate(R.layout.sync_progress_item, v, true);
            } else {
                v = (LinearLayout) convertView;
            }
            ProgressUpdate p = getItem(position);
            TextView timestampTv = (TextView) v.findViewById(R.id.timestamp);
            TextView providerTv = (TextView) v.findViewById(R.id.provider);
            TextView messageTv = (TextView) v.findViewById(R.id.message);
            timestampTv.setText(DF.format(new Date(p.timestamp)));
            providerTv.setText(p.providerName);
            messageTv.setText(p.message);
            return v;
        }
    }
}
