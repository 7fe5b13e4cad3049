/*
 * Keeps product sync progress as one pipe-delimited string in the account's user data under
 * ACCOUNT_DATA_KEY. The static publish methods write that string, and the read method decodes it
 * into a Display with a headline, a detail text and an optional progress value. When the account
 * data also names a run, read adds counts of saved media from the local database through DbHelper.
 * While no sync is running, read keeps the last Display it built and returns it again if neither
 * the stored status nor the run id has changed, so it skips the database queries.
 */
package ch.torsatec.mdc.provider.products.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.products.DbHelper;

import java.util.Objects;

public final class ProductSyncProgress {
    public static final String ACCOUNT_DATA_KEY = "productsSyncProgress";

    /**
     * Each phase maps to a string resource for the headline. COMPLETE holds 0 because read returns
     * empty texts for it and never looks up its resource.
     */
    public enum Phase {
        LOADING(R.string.product_sync_progress_loading),
        DOWNLOADING(R.string.product_sync_progress_downloading),
        FINISHING(R.string.product_sync_progress_finishing),
        RETRYING(R.string.product_sync_progress_retrying),
        WAITING_FOR_NETWORK(R.string.product_sync_progress_waiting_for_network),
        INTERRUPTED(R.string.product_sync_progress_interrupted),
        COMPLETE(0),
        FEED_UNAVAILABLE(R.string.sync_feed_unavailable),
        PERMISSION_DENIED(R.string.product_sync_progress_permission_denied),
        SERVER_BUSY(R.string.product_sync_progress_server_busy),
        STORAGE_ERROR(R.string.product_sync_progress_storage_error),
        FAILED(R.string.product_sync_progress_failed);

        private final int message;

        Phase(int message) {
            this.message = message;
        }

        public int messageResource() {
            return message;
        }
    }

    /**
     * Same as the full overload, but stores no page position.
     */
    public static void publish(Context context, Account account, Phase phase, String page, int pageTotal,
                               boolean automaticRetry) {
        publish(context, account, phase, page, pageTotal, automaticRetry, null);
    }

    public static void publish(Context context, Account account, Phase phase, String page, int pageTotal,
                               boolean automaticRetry, PagePosition position) {
        AccountManager accountManager = AccountManager.get(context);
        Status status = new Status(phase, page, pageTotal, automaticRetry, position);
        // A null page means the caller does not know the current page. For phases where
        // retainLastPage keeps a page, the page, item total and position are copied from the
        // stored status, so a retry or error still shows the last page's counts.
        if (page == null) {
            status = status.retainLastPage(Status.decode(accountManager.getUserData(account, ACCOUNT_DATA_KEY)));
        }
        accountManager.setUserData(account, ACCOUNT_DATA_KEY, status.encode());
    }

    /**
     * Cache of the last Display built while no sync was running, keyed on the decoded status and
     * run id. Setting previousStatus to null disables the cache until the next idle result is
     * stored.
     */
    private Status previousStatus;
    private String previousRunId;
    private Display previousDisplay;

    public Display read(Context context, Account account, boolean syncInProgress) {
        AccountManager accountManager = AccountManager.get(context);
        Status status = Status.decode(accountManager.getUserData(account, ACCOUNT_DATA_KEY));
        if (status == null) {
            previousStatus = null;
            return null;
        }
        // With no sync running, an in-flight phase left in storage is shown as INTERRUPTED,
        // because the run ended without publishing a final phase.
        Phase phase = status.visiblePhase(syncInProgress);
        if (phase == Phase.COMPLETE) {
            previousStatus = null;
            return new Display(phase, "", "", null);
        }
        boolean downloading = phase == Phase.DOWNLOADING;
        boolean loading = phase == Phase.LOADING;
        // The run id is used only while a feed entry is also stored; without it, no database
        // counts are read.
        String runId = accountManager.getUserData(account, "productsSyncFeed") != null
                ? accountManager.getUserData(account, "productsSyncRun")
                : null;
        // The cache is reused only when idle and when both status and run id are equal. Record
        // equality compares every component, including position. During a sync the counts change,
        // so the Display is always rebuilt.
        if (!syncInProgress && status.equals(previousStatus) && Objects.equals(runId, previousRunId)) {
            return previousDisplay;
        }
        // Cleared first so that the early return on a database error leaves no stale cache behind.
        previousStatus = null;
        // When waiting for the network without an automatic retry, the network-error headline
        // replaces the phase's own message.
        String message = context.getString(phase == Phase.WAITING_FOR_NETWORK && !status.automaticRetry()
                ? R.string.product_sync_progress_network_error : phase.messageResource());
        StringBuilder detail = new StringBuilder();
        Integer progress = null;
        if (runId != null) {
            try (DbHelper dbHelper = new DbHelper(context)) {
                String page = status.page();
                PagePosition position = status.position();
                boolean completedFinalPage = phase == Phase.FINISHING
                        && position != null && position.isLastPage();
                // A page is described only if it belongs to this run (it starts with "runId:") and
                // its item total is not negative. During FINISHING, it is described only once the
                // last page is done.
                boolean hasCurrentPage = (phase != Phase.FINISHING || completedFinalPage)
                        && page != null && page.startsWith(runId + ":") && status.pageTotal() >= 0;
                if (hasCurrentPage) {
                    // An item total of 0 means the page had no items, so the query is skipped and
                    // the "page applied" texts are used instead.
                    int current = status.pageTotal() == 0
                            ? 0
                            : dbHelper.countSyncedMedia(page, true);
                    if (status.pageTotal() == 0 && position != null) {
                        detail.append(position.total() == 0
                                ? context.getString(R.string.product_sync_progress_page_applied, position.number())
                                : context.getString(R.string.product_sync_progress_pages_applied,
                                position.number(), position.total()));
                    } else if (position == null) {
                        detail.append(context.getString(R.string.product_sync_progress_page_saved,
                                current, status.pageTotal()));
                    } else if (position.total() == 0) {
                        detail.append(context.getString(R.string.product_sync_progress_page_saved_with_number,
                                current, status.pageTotal(), position.number()));
                    } else {
                        detail.append(context.getString(R.string.product_sync_progress_page_saved_with_position,
                                current, status.pageTotal(), position.number(), position.total()));
                    }
                    // A percentage is computed only when the total page count is known. It is kept
                    // while DOWNLOADING or LOADING, and in FINISHING only when the last page
                    // reaches exactly 10000.
                    if (position != null && position.total() > 0) {
                        // Example: page 3 of 4 with 5 of 10 items saved gives (2 + 0.5) * 10000 /
                        // 4 = 6250, that is 62.50%.
                        Integer rawProgress = position.percentHundredths(current, status.pageTotal());
                        if (!downloading && !loading && (!completedFinalPage || rawProgress != 10000)) {
                            rawProgress = null;
                        }
                        progress = rawProgress;
                    }
                } else if (!loading) {
                    int saved = dbHelper.countSyncedMedia(runId, false);
                    detail.append(context.getResources().getQuantityString(
                            R.plurals.product_sync_progress_saved, saved, saved));
                }
            } catch (SQLiteException e) {
                AcoLog.w("ProductSyncProgress", "Could not read saved product media counts", e);
                appendNextStep(context, detail, phase, status.automaticRetry());
                return new Display(phase, message, detail.toString(), null);
            }
        }
        appendNextStep(context, detail, phase, status.automaticRetry());
        Display display = new Display(phase, message, detail.toString(), progress);
        // Cached only when idle, since counts read during a sync are outdated at once.
        if (!syncInProgress) {
            previousStatus = status;
            previousRunId = runId;
            previousDisplay = display;
        }
        return display;
    }

    /**
     * Adds a guidance line for error phases, on a new line if detail already has text.
     * automaticRetry chooses between a "will retry automatically" hint and a hint that asks the
     * user to act. STORAGE_ERROR and the in-flight phases add nothing.
     */
    private static void appendNextStep(Context context, StringBuilder detail, Phase phase, boolean automaticRetry) {
        int nextStep = 0;
        switch (phase) {
            case FAILED:
                nextStep = R.string.product_sync_progress_retry_failed;
                break;
            case FEED_UNAVAILABLE:
                nextStep = R.string.sync_feed_contact_admin;
                break;
            case PERMISSION_DENIED:
                nextStep = R.string.product_sync_progress_check_access;
                break;
            case WAITING_FOR_NETWORK:
                nextStep = automaticRetry
                        ? R.string.product_sync_progress_automatic_retry
                        : R.string.product_sync_progress_check_network;
                break;
            case SERVER_BUSY:
                nextStep = automaticRetry
                        ? R.string.product_sync_progress_automatic_retry
                        : R.string.product_sync_progress_try_later;
                break;
            case STORAGE_ERROR:
                break;
            case COMPLETE:
            case LOADING:
            case DOWNLOADING:
            case FINISHING:
            case RETRYING:
            case INTERRUPTED:
            default:
                break;
        }
        if (nextStep == 0) {
            return;
        }
        if (detail.length() > 0) {
            detail.append('\n');
        }
        detail.append(context.getString(nextStep));
    }

    /**
     * percentHundredths runs from 0 to 10000, or is null when no progress bar should be shown.
     */
    public record Display(Phase phase, String phaseText, String detail, Integer percentHundredths) {
        public Display {
        }

        public Phase phase() {
            return phase;
        }

        public String phaseText() {
            return phaseText;
        }

        public String detail() {
            return detail;
        }

        public Integer percentHundredths() {
            return percentHundredths;
        }

    }

    /**
     * The state that publish stores and read decodes. The nested position is optional.
     */
    record Status(Phase phase, String page, int pageTotal, boolean automaticRetry, PagePosition position) {
        Status {
        }

        public boolean automaticRetry() {
            return automaticRetry;
        }

        public String page() {
            return page;
        }

        public int pageTotal() {
            return pageTotal;
        }

        public Phase phase() {
            return phase;
        }

        public PagePosition position() {
            return position;
        }

        Status(Phase phase, String page, int pageTotal, boolean automaticRetry) {
            this(phase, page, pageTotal, automaticRetry, null);
        }

        // Format: phase|page|pageTotal|automaticRetry[|number|total]
        String encode() {
            // A null page is written as an empty field, and decode turns an empty field back into
            // null.
            String encoded = phase.name() + "|" + (page == null ? "" : page) + "|" + pageTotal + "|" + automaticRetry;
            return position == null ? encoded : encoded + "|" + position.number() + "|" + position.total();
        }

        static Status decode(String encoded) {
            if (encoded == null) {
                return null;
            }
            // The -1 limit keeps trailing empty fields, so "LOADING||5|true" still splits into 4
            // parts. Any other count than 4 or 6 is treated as no stored status.
            String[] parts = encoded.split("\\|", -1);
            if (parts.length != 4 && parts.length != 6) {
                return null;
            }
            try {
                return new Status(
                        Phase.valueOf(parts[0]),
                        parts[1].isEmpty() ? null : parts[1],
                        Integer.parseInt(parts[2]),
                        Boolean.parseBoolean(parts[3]),
                        decodePosition(parts));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        /**
         * A bad or invalid position only drops the position; the rest of the status is kept.
         */
        private static PagePosition decodePosition(String[] parts) {
            if (parts.length != 6) {
                return null;
            }
            try {
                return new PagePosition(Integer.parseInt(parts[4]), Integer.parseInt(parts[5]));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        /**
         * Keeps this phase and automaticRetry, but takes the page, item total and position from
         * the previous status for phases that still refer to a page. DOWNLOADING, COMPLETE and
         * FEED_UNAVAILABLE keep their own values.
         */
        Status retainLastPage(Status previous) {
            if (previous == null || previous.page() == null) {
                return this;
            }
            boolean hasCurrentPage;
            switch (phase) {
                case LOADING, FINISHING, RETRYING, WAITING_FOR_NETWORK,
                     INTERRUPTED, PERMISSION_DENIED, SERVER_BUSY, STORAGE_ERROR, FAILED -> hasCurrentPage = true;
                case DOWNLOADING, COMPLETE, FEED_UNAVAILABLE -> hasCurrentPage = false;
                default -> hasCurrentPage = false;
            }
            if (!hasCurrentPage) {
                return this;
            }
            return new Status(phase, previous.page(), previous.pageTotal(),
                    automaticRetry, previous.position());
        }

        /**
         * Maps in-flight phases to INTERRUPTED when no sync is running. Every other phase passes
         * through unchanged.
         */
        Phase visiblePhase(boolean syncInProgress) {
            if (syncInProgress) {
                return phase;
            }
            switch (phase) {
                case LOADING, DOWNLOADING, RETRYING, FINISHING ->
                    {return Phase.INTERRUPTED;}
                default ->
                    {return phase;}
            }
        }
    }

    /**
     * number is 1-based, and a total of 0 means the page count is unknown. The constructor rejects
     * number < 1, a negative total, and a number past a known total.
     */
    public record PagePosition(int number, int total) {
        public PagePosition {
            if (number < 1 || total < 0 || (total != 0 && total < number)) {
                throw new IllegalArgumentException("Invalid product page position");
            }
        }

        public int number() {
            return number;
        }

        public int total() {
            return total;
        }

        /**
         * Returns 10000 only on the last page once current reaches pageTotal. Otherwise the value
         * is capped at 9999 so it never shows complete too early. Example: page 4 of 4 with 9 of
         * 10 items gives 3.9 * 10000 / 4 = 9750.
         */
        int percentHundredths(int current, int pageTotal) {
            if (isLastPage() && current >= pageTotal) {
                return 10000;
            }
            return Math.min(9999, (int) Math.round(completedPages(current, pageTotal) * 10000d / total));
        }

        private boolean isLastPage() {
            return number == total;
        }

        private double completedPages(int current, int pageTotal) {
            // A page with no items counts as fully done. The saved fraction is clamped to the
            // range 0 to 1, so over-counting cannot go beyond one page.
            double pageSuccess = pageTotal == 0 ? 1d : Math.max(0d, Math.min(1d, (double) current / pageTotal));
            return (number - 1) + pageSuccess;
        }

    }
}
