/*
 * Hosts the reporting home screen: a contract list and a position list, shown side by side in one
 * layout variant or as a two-page swipe pager in the other, with an on-screen numeric keyboard
 * under them. onCreate builds the chosen layout, registers the broadcast receivers and starts the
 * scale and scanner services; recalcLayout then sizes the panes after the first layout pass and
 * again whenever the root's size or the window insets change. A reporting-mode change goes from a
 * menu item through changeReportingMode as a broadcast, comes back through the receiver and
 * reaches displayReportingMode, which sets the title and rebuilds the menu. loadReportTypes fills
 * availableTypes, which decides the default mode and which mode switches the menu offers. onStart
 * checks permissions before anything loads, then opens account setup when there is no account, and
 * scanned barcodes go to whichever position list fragment currently exists.
 */
package ch.torsatec.mdc.reporting;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ch.torsatec.mdc.common.activity.HtmlViewer;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.settings.DisplaySettings;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.settings.Printing;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.activity.ManualSync;
import ch.torsatec.mdc.provider.setup.AccountSetupActivity;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.provider.tasks.ContractTypeData;
import ch.torsatec.mdc.provider.tasks.LoadContractTypeTask;
import ch.torsatec.mdc.provider.tools.SqliteExporter;
import ch.torsatec.mdc.reporting.contract.ContractListFragment;
import ch.torsatec.mdc.reporting.listviews.ContactList;
import ch.torsatec.mdc.reporting.listviews.OrderSelection;
import ch.torsatec.mdc.reporting.listviews.ProductList;
import ch.torsatec.mdc.reporting.memolist.ProductMemoListActivity;
import ch.torsatec.mdc.reporting.memolist.ProductMemoRepository;
import ch.torsatec.mdc.reporting.position.PositionListFragment;
import ch.torsatec.mdc.reporting.scale.ConnectionState;
import ch.torsatec.mdc.reporting.scale.ScaleService;
import ch.torsatec.mdc.reporting.scale.ScaleSettingsDialog;
import ch.torsatec.mdc.reporting.scale.animals.PksaScaleService;
import ch.torsatec.mdc.reporting.scale.trucks.JaboScaleService;
import ch.torsatec.mdc.reporting.scanner.ScannerAwareActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerHelper;
import ch.torsatec.mdc.reporting.scanner.ScannerInfoActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerService;
import ch.torsatec.mdc.reporting.scanner.ScannerSettingActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.welvobex.model.interface1.cci.ReportType;

public class MainActivity extends ScannerAwareActivity {
    final static String TAG = "MainActivity";
    /**
     * The intent carries a ReportingMode ordinal under REPORTING_MODE_KEY; the receiver in
     * onCreate ignores an index outside the enum's range.
     */
    public static final String REPORTING_MODE_CHANGED_ACTION = "ch.torsatec.reporting.reportingModeChanged";
    public static final String REPORTING_MODE_KEY = "reportingMode";

    /**
     * Extra key for the report date in epoch milliseconds, sent with REPORT_DATE_CHANGED_ACTION;
     * the daily summary intent uses the same literal string.
     */
    public static final String REPORT_DATE = "reportDate";

    public static final String REPORT_DATE_CHANGED_ACTION = "ch.torsatec.reporting.reportDateChanged";

    /**
     * Moves the pager to page 1. Only the small layout has a pager, so in the large layout the
     * receiver does nothing for this action.
     */
    public static final String SWIPE_TO_POSITIONS = "ch.torsatec.reporting.swipeToPos";

    /**
     * Moves the pager back to page 0; like SWIPE_TO_POSITIONS, it has no effect when viewPager is
     * null.
     */
    public static final String SWIPE_TO_CONTRACTS = "ch.torsatec.reporting.swipeToContracts";

    public static final String COLLAPSE_REPORTS_ACTION = "ch.torsatec.reporting.collapseReports";

    /**
     * True when the inflated root has the id main_large. It selects the two-column layout in
     * onCreate and decides where onBarcodeRead sends barcodes.
     */
    private boolean isLargeView;

    /**
     * Set only in the small layout; it stays null in the large layout, and several callers test
     * for that.
     */
    private ViewPager viewPager;

    /**
     * Filled by onAttachFragment. Weak references keep this list from holding on to fragments the
     * framework has released.
     */
    private List<WeakReference<Fragment>> fragmentList = new ArrayList<>();

    /**
     * Null until it is restored from saved state or until loadReportTypes chooses a mode; while it
     * is null, onPrepareOptionsMenu hides both mode switches.
     */
    ReportingMode currentReportingMode = null;

    /**
     * Report types returned by the last loadReportTypes run; the set is cleared and refilled on
     * each load.
     */
    Set<ReportType> availableTypes = new HashSet<>();

    private MdcKeyboard keyboard;

    /**
     * Request code for the account setup activity, matched in onActivityResult.
     */
    private static final int REGISTRATION = 1;

    /**
     * onStart runs each time the activity becomes visible, including on return from setup, so this
     * flag limits the setup launch to once per activity instance.
     */
    private boolean registrationStarted = false;

    /**
     * Only assigned in the large layout; in the small layout the pager adapter keeps its own
     * reference.
     */
    private PositionListFragment positionListFragment;

    /**
     * The root's padding as set in XML, captured once in onCreate before recalcLayout adds the
     * insets to it.
     */
    Paddings basePaddings = new Paddings(0, 0, 0, 0);
    /**
     * System bar and display cutout insets, updated by the insets listener on API 30 and later; on
     * older versions they stay zero.
     */
    Paddings systemInsets = new Paddings(0, 0, 0, 0);

    /**
     * Stays false until the first global layout; recalcLayout returns early before that because
     * view sizes are still zero.
     */
    boolean isRendered = false;

    /**
     * Window height in pixels. Used for the pager height only when system insets are non-zero.
     */
    int screenHeight;

    /**
     * Starts at the moment the activity is created, changes when REPORT_DATE_CHANGED_ACTION
     * arrives, and is handed to the daily summary screen.
     */
    long currentReportDate = System.currentTimeMillis();

    private BroadcastReceiver broadcastReceiver;

    /**
     * Null until the binding connects and again after the service disconnects.
     */
    ScaleService scaleService;

    /**
     * Non-null only while startScaleService has started and bound a service; stopScaleService uses
     * it to decide whether there is anything to stop.
     */
    private Intent scaleServiceIntent;

    ConnectionState scaleState = ConnectionState.DISCONNECTED;

    String scaleStateDescription = null;

    /**
     * Once bound, takes the service instance from its binder and asks it to connect to the scale
     * device.
     */
    ServiceConnection scaleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AcoLog.d(TAG, "scaleService connected");
            ScaleService.ScaleBinder binder = (ScaleService.ScaleBinder)iBinder;
            scaleService = binder.getService();
            scaleService.connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AcoLog.d(TAG, "scaleService disconnected");
            scaleService = null;
        }
    };

    /**
     * The "stateId" extra holds a ConnectionState ordinal. A missing extra defaults to
     * DISCONNECTED's ordinal, and an out-of-range value such as -1 also falls back to
     * DISCONNECTED; the description may be null.
     */
    final BroadcastReceiver scaleEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int stateId = intent.getIntExtra("stateId", ConnectionState.DISCONNECTED.ordinal());
            ConnectionState[] states = ConnectionState.values();
            scaleState = stateId >= 0 && stateId < states.length ? states[stateId] : ConnectionState.DISCONNECTED;
            scaleStateDescription = intent.getStringExtra("description");
            AcoLog.d(TAG, "scaleState: " + scaleState.getText() + " " + (scaleStateDescription != null ? scaleStateDescription : ""));
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AcoLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Restores the mode saved by onSaveInstanceState. The title is applied again after
        // setContentView, at the currentReportingMode check further down.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("currentReportType")) {
                displayReportingMode(ReportingMode.values()[savedInstanceState.getInt("currentReportType")]);
            }
        }

        // The keyboard is created first because both layout branches add its view to the root.
        keyboard = new NumericKeyboard(this);

        setRequestedOrientation(Preferences.getScreenOrientation(this));

        // The id of the inflated root tells which variant of the main layout the resource system
        // picked.
        ViewGroup rootView = (ViewGroup)getLayoutInflater().inflate(R.layout.main, null);

        isLargeView = rootView.getId() == R.id.main_large;
        if (isLargeView) {
            // large display
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment contractListFragment = fm.findFragmentByTag("ContractListFragment");
            if (contractListFragment == null) {
                AcoLog.d(TAG, "create new ContractListFragment");
                contractListFragment = new ContractListFragment();
                ft.add(R.id.contractList_container, contractListFragment, "ContractListFragment");
            } else {
                AcoLog.d(TAG, "attach ContractListFragment");
                ft.attach(contractListFragment);
            }

            positionListFragment = (PositionListFragment) fm.findFragmentByTag("PositionListFragment");
            if (positionListFragment == null) {
                AcoLog.d(TAG, "create new PositionListFragment");
                positionListFragment = new PositionListFragment();
                ft.add(R.id.positionList_container, positionListFragment, "PositionListFragment");
            } else {
                AcoLog.d(TAG, "attach PositionListFragment");
                ft.attach(positionListFragment);
            }

            // The transaction is committed asynchronously, so the fragments get their views later
            // than this line.
            ft.commit();
            // keyboard at the bottom right of the RelativeLayout
            RelativeLayout.LayoutParams keyboardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // These are only the initial parameters; recalcLayout later replaces them with a
            // half-width column.
            rootView.addView(keyboard.getKeyboardView(), keyboardParams);
        } else {
            // small display
            PagerAdapter adapter = new PagerAdapter(getFragmentManager());
            viewPager = rootView.findViewById(R.id.pager);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Page 1 is allowed only when the contract list's navButton is visible;
                    // otherwise the pager snaps back to page 0. If the contract list has no view
                    // yet, the swipe is let through.
                    if (position == 1) {
                        // check if a contract was selected
                        Fragment contractListFragment = (Fragment) adapter.instantiateItem(viewPager, 0);
                        View contractListView = contractListFragment.getView();
                        if (contractListView != null && contractListView.findViewById(R.id.navButton).getVisibility() != View.VISIBLE) {
                            viewPager.setCurrentItem(0);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            //  wrap content, bottom of screen
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The keyboard is appended to the LinearLayout root, so it sits below the pager.
            rootView.addView(keyboard.getKeyboardView(), params);
        }

        // This has to be read before recalcLayout sets base plus insets as the root padding;
        // reading it later would add the insets twice.
        basePaddings = new Paddings(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());

        // The height is needed for the first recalcLayout, which can happen before any size
        // change.
        updateScreenHeight();

        // start measuring after screen is rendered
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A one-shot listener: it removes itself, marks the screen as rendered and runs
                // the first layout pass with real sizes.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                isRendered = true;
                recalcLayout(rootView);
            }
        });
        rootView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only a change in width or height counts, so layout passes caused by recalcLayout's
            // own padding and parameter changes do not trigger it again while the root keeps its
            // size.
            boolean layoutChanged = right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop;
            if (isRendered && layoutChanged) {
                updateScreenHeight();
                recalcLayout(rootView);
            }
        });
        rootView.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            // On API 30 and later the insets are stored and consumed so that the children do not
            // get them as well; on older versions they pass through and systemInsets stays zero.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                systemInsets = Paddings.of(windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()));
                recalcLayout(rootView);
                return WindowInsets.CONSUMED;
            } else {
                return windowInsets;
            }
        });

        setContentView(rootView);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        // The action bar exists only after setContentView, so the title from the restored mode is
        // applied again here.
        if (currentReportingMode != null) {
            displayReportingMode(currentReportingMode);
        } else {
            actionBar.setTitle(R.string.title_reports);
        }
        ImageView homeIcon = findViewById(android.R.id.home);
        if (homeIcon != null) {
            // The platform home icon may be missing, in which case nothing is padded.
            homeIcon.setPadding(0,0,20,0);
        }

        keyboard.attachTo(rootView);

        // Started here and stopped in onDestroy.
        stickyContractsHandler = new StickyContractsHandler(this);
        stickyContractsHandler.startHandlingStickyContracts();

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AcoLog.d(TAG, "Intent received " + intent.getAction());
                switch (intent.getAction()) {
                    case REPORTING_MODE_CHANGED_ACTION:
                        // A missing extra gives index 0; an index outside the enum's range is
                        // dropped without changing the mode.
                        int newReportingModeIndex = intent.getIntExtra(REPORTING_MODE_KEY, 0);
                        ReportingMode[] modes = ReportingMode.values();
                        if (newReportingModeIndex < 0 || newReportingModeIndex >= modes.length) {
                            break;
                        }
                        ReportingMode newReportingMode = modes[newReportingModeIndex];
                        displayReportingMode(newReportingMode);
                        break;
                    case REPORT_DATE_CHANGED_ACTION:
                        // A missing date extra falls back to the current time.
                        currentReportDate = intent.getLongExtra(REPORT_DATE, System.currentTimeMillis());
                        AcoLog.d(TAG, "date changed received " + new Date(currentReportDate));
                        break;
                    case SWIPE_TO_POSITIONS:
                        if (viewPager != null) {
                            viewPager.setCurrentItem(1);
                        }
                        break;
                    case SWIPE_TO_CONTRACTS:
                        if (viewPager != null) {
                            viewPager.setCurrentItem(0);
                        }
                        break;
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.REPORTING_MODE_CHANGED_ACTION);
        intentFilter.addAction(MainActivity.REPORT_DATE_CHANGED_ACTION);
        intentFilter.addAction(MainActivity.SWIPE_TO_CONTRACTS);
        intentFilter.addAction(MainActivity.SWIPE_TO_POSITIONS);

        IntentFilter scaleFilter = new IntentFilter("ch.torsatec.mdc.reporting.Scale.state");

        // From API 33 on, runtime receivers must declare whether they are exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
            registerReceiver(scaleEventReceiver, scaleFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
            registerReceiver(scaleEventReceiver, scaleFilter);
        }
        // The services start last, after both receivers are registered, so that scale state
        // broadcasts sent once the service connects can be received.
        startScaleService();
        startScannerService();
    }

    private void updateScreenHeight() {
        // API 30 and later reads the current window bounds; older versions use the default
        // display's metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            screenHeight = bounds.height();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
        }
    }

    private StickyContractsHandler stickyContractsHandler;

    @Override
    protected void onDestroy() {
        AcoLog.d(TAG, "onDestroy");
        if (stickyContractsHandler != null) {
            stickyContractsHandler.stopHandlingStickyContracts();
        }
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                // ignore
            }
        }
        if (scaleEventReceiver != null) {
            try {
                unregisterReceiver(scaleEventReceiver);
            } catch (Exception e) {
                // ignore
            }
        }

        stopScaleService();
        super.onDestroy();
    }

    /**
     * Sizes the panes for the current layout variant. The base padding plus the insets becomes the
     * root padding in both branches.
     */
    protected void recalcLayout(ViewGroup rootView) {
        if (!isRendered) {
            return;
        }

        Paddings paddings = basePaddings.add(systemInsets);

        TypedValue actionBarValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarValue, true)) {
            TypedValue.complexToDimensionPixelSize(actionBarValue.data, getResources().getDisplayMetrics());
        }
        View keyboardView = keyboard.getKeyboardView();

        // Only the small layout has a pager, so finding one selects this branch.
        View pager = findViewById(R.id.pager);
        if (pager != null) {
            int pagerHeight;
            // Without insets, the pager gets the root height minus the keyboard and the base
            // padding, e.g. 1200 - 300 - 16 - 16 = 868. With insets it uses the window height,
            // e.g. 2400 - 600 - 80 - 48 = 1672 for zero base padding and top and bottom insets of
            // 80 and 48.
            if (systemInsets.bottom == 0 && systemInsets.top == 0) {
                pagerHeight = rootView.getHeight() - keyboardView.getHeight() - basePaddings.top - basePaddings.bottom;
            } else {
                pagerHeight = screenHeight - keyboardView.getHeight() - paddings.top - paddings.bottom;
            }
            LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pagerHeight);
            pager.setLayoutParams(pagerParams);

            rootView.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
        } else {
            // Large layout: two columns, each half the root width, rounded. For a width of 1600
            // and margins of 16, the contract list is 784 wide plus a 16 right margin, and the
            // position list and keyboard are each 800 wide on the right.
            View contractListView = findViewById(R.id.contractList_container);
            View positionListView = findViewById(R.id.positionList_container);

            int margins = getResources().getDimensionPixelSize(R.dimen.areaMargins);
            int columnWidth = (int)Math.round(rootView.getWidth() * .5);
            RelativeLayout.LayoutParams contractListViewParams = new RelativeLayout.LayoutParams(columnWidth - margins, RelativeLayout.LayoutParams.MATCH_PARENT);
            contractListViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contractListViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            contractListViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contractListViewParams.rightMargin = margins;
            contractListView.setLayoutParams(contractListViewParams);
            rootView.recomputeViewAttributes(contractListView);

            // position list
            RelativeLayout.LayoutParams positionListViewParams = new RelativeLayout.LayoutParams(columnWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The position list fills the right column from the top down to the keyboard, with a
            // bottom margin that separates the two.
            positionListViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.contractList_container);
            positionListViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            positionListViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            positionListViewParams.addRule(RelativeLayout.ABOVE, keyboardView.getId());
            positionListViewParams.bottomMargin = margins;
            positionListView.setLayoutParams(positionListViewParams);

            // keyboard
            RelativeLayout.LayoutParams keyboardParams = new RelativeLayout.LayoutParams(columnWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            keyboardView.setLayoutParams(keyboardParams);

            rootView.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
            rootView.recomputeViewAttributes(contractListView);
            rootView.recomputeViewAttributes(positionListView);
            rootView.recomputeViewAttributes(keyboardView);
        }
    }

    @Override
    protected void onStart() {
        AcoLog.d(TAG, "onStart");
        super.onStart();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AcoLog.d(TAG, "width: " + metrics.widthPixels + " height: " + metrics.heightPixels);

        List<String> missingPermissions = PermissionCheckHelper.getMissingPermissions(this);
        if (!missingPermissions.isEmpty()) {
            AcoLog.d(TAG, "requesting permissions");
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), 0);
        } else {
            AcoLog.d(TAG, "permissions are ok");
            loadReportTypes();

            // Account setup opens only when no account id exists and it has not already been
            // started from this instance.
            if (TorsatecAccount.getAccountId(this) == null && !registrationStarted) {
                AcoLog.d(TAG, "start Registration Activity");
                registrationStarted = true;
                Intent registrationIntent = new Intent(this, AccountSetupActivity.class);
                startActivityForResult(registrationIntent, REGISTRATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> missing = PermissionCheckHelper.getMissingPermissions(this);
        if (missing.isEmpty()) {
            recreate();
        } else {
            String html = "Ooops";
            // If the raw resource cannot be read, the fallback text is used instead.
            try (InputStream in_s = getResources().openRawResource(R.raw.m710_permissions)) {
                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                html = new String(b);
            } catch (Exception e) {
            }
            StringBuilder list = new StringBuilder();
            for (String p : missing) {
                list.append("<li>").append(p).append("</li>");
            }
            // The list of missing permissions becomes argument 0 of MessageFormat; single quotes
            // in the resource text act as MessageFormat quote characters.
            html  = MessageFormat.format(html, list.toString());
            Intent i = new Intent(this, HtmlViewer.class);
            i.putExtra("htmlText", html);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onStop() {
        AcoLog.d(TAG, "onStop");
        super.onStop();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AcoLog.d(TAG, "onSaveInstanceState");

        if (currentReportingMode != null) {
            // The ordinal saved here is read back under the same key in onCreate.
            outState.putInt("currentReportType", currentReportingMode.ordinal());
        }

        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onResume() {
        AcoLog.d(TAG, "onResume");
        super.onResume();

        // Re-applies the orientation preference in case it changed while another screen, such as
        // display settings, was in front.
        if (getRequestedOrientation() != Preferences.getScreenOrientation(this)) {
            setRequestedOrientation(Preferences.getScreenOrientation(this));
        }
    }

    @Override
    protected void onPause() {
        AcoLog.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_activity_options, menu);

        MenuItem standardReports = menu.findItem(R.id.standard_reports);
        standardReports.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The mode is changed by broadcast, so the menu and the receiver share one path
                // into displayReportingMode.
                changeReportingMode(ReportingMode.STANDARD);
                return false;
            }
        });

        MenuItem transportationReports = menu.findItem(R.id.transportation_reports);
        transportationReports.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                changeReportingMode(ReportingMode.TRANSPORTATION);
                return false;
            }
        });

        MenuItem settings = menu.findItem(R.id.rapporting_settings);
        settings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(MainActivity.this, ReportingSettingsDialog.class);
                MainActivity.this.startActivity(i);
                return false;
            }
        });

        MenuItem accountSettings = menu.findItem(R.id.welvobex_account_settings);
        accountSettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(MainActivity.this, AccountSetupActivity.class);
                MainActivity.this.startActivity(i);
                return false;
            }
        });

        MenuItem displaySettings = menu.findItem(R.id.display_settings);
        if (displaySettings != null) {
            displaySettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent i = new Intent(MainActivity.this, DisplaySettings.class);
                    MainActivity.this.startActivity(i);
                    return false;
                }
            });
        }

        menu.findItem(R.id.info).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(MainActivity.this, InfoActivity.class);
                MainActivity.this.startActivity(i);
                return false;
            }
        });

        MenuItem printingItem = menu.findItem(R.id.printing);
        printingItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(MainActivity.this, Printing.class);
                MainActivity.this.startActivity(i);
                return false;
            }
        });
        menu.findItem(R.id.scanner).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, ScannerSettingActivity.class));
            return false;
        });
        menu.findItem(R.id.scanner_info).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, ScannerInfoActivity.class));
            return false;
        });
        menu.findItem(R.id.export_db).setOnMenuItemClickListener(item -> {
            SqliteExporter exporter = new SqliteExporter(this);
            // The export runs on the thread pool rather than the serial AsyncTask executor.
            exporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return false;
        });
        menu.findItem(R.id.daily_summary).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(MainActivity.this, DailySummaryActivity.class);
                // The key matches REPORT_DATE, so the summary opens on the date currently selected
                // here.
                i.putExtra("reportDate", currentReportDate);
                MainActivity.this.startActivity(i);
                return false;
            }
        });
        menu.findItem(R.id.medialist).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(MainActivity.this, BusinessMediaActivity.class);
                MainActivity.this.startActivity(i);
                return false;
            }
        });
        menu.findItem(R.id.orderlist).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(MainActivity.this, OrderSelection.class);
                i.putExtra("readOnly", true);
                MainActivity.this.startActivity(i);
                return false;
            }
        });
        menu.findItem(R.id.productlist).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(MainActivity.this, ProductList.class);
                MainActivity.this.startActivity(i);
                return false;
            }
        });
        menu.findItem(R.id.memolist).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(MainActivity.this, ProductMemoListActivity.class);
                MainActivity.this.startActivity(i);
                return false;
            }
        });
        menu.findItem(R.id.accountlist).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(MainActivity.this, ContactList.class);
                MainActivity.this.startActivity(i);
                return false;
            }
        });
        menu.findItem(R.id.manual_sync).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(MainActivity.this, ManualSync.class);
                MainActivity.this.startActivity(i);
                return false;
            }
        });

        MenuItem scaleItem = menu.findItem(R.id.scale);
        if (scaleItem != null) {
            scaleItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent i = new Intent(MainActivity.this, ScaleSettingsDialog.class);
                    MainActivity.this.startActivity(i);
                    return false;
                }
            });
        }

        return true;
    }

    /**
     * invalidateOptionsMenu makes onPrepareOptionsMenu recompute which mode switches are visible;
     * a mode not covered by the switch gets "???" as its title.
     */
    void displayReportingMode(ReportingMode type) {
        AcoLog.d(TAG, "display Mode " + type.name());
        currentReportingMode = type;

        invalidateOptionsMenu();
        ActionBar actionBar = getActionBar();
        switch (currentReportingMode) {
            case STANDARD:
                actionBar.setTitle(R.string.title_reports);
                break;
            case TRANSPORTATION:
                actionBar.setTitle(R.string.title_transportation);
                break;
            default:
                actionBar.setTitle("???");
        }
    }

    /**
     * Does not set the mode directly: the broadcast goes to every registered receiver of the
     * action, including this activity's, which then calls displayReportingMode. The ordinal stored
     * under "reportType" is what loadReportTypes restores, so reordering the enum would change
     * what a saved value means.
     */
    void changeReportingMode(ReportingMode type) {
        AcoLog.d(TAG, "set type " + type.name());
        Intent intent = new Intent(REPORTING_MODE_CHANGED_ACTION, null);
        intent.putExtra(REPORTING_MODE_KEY, type.ordinal());
        sendBroadcast(intent);
        // save for later sessions
        SharedPreferences pref = getSharedPreferences("reportingPreferences", MODE_PRIVATE);
        pref.edit().putInt("reportType", type.ordinal()).apply();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // enable menu items
        MenuItem transportationReports = menu.findItem(R.id.transportation_reports);
        boolean allowTransportation = false;
        boolean allowStandardReports = false;
        for (ReportType rt : availableTypes) {
            switch (ReportingMode.fromReportType(rt)) {
                case TRANSPORTATION:
                    allowTransportation = true;
                    break;
                case STANDARD:
                    allowStandardReports = true;
                    break;
            }
        }

        transportationReports.setVisible(currentReportingMode == null ? false : allowTransportation && currentReportingMode != ReportingMode.TRANSPORTATION);

        MenuItem standardReports = menu.findItem(R.id.standard_reports);
        standardReports.setVisible(currentReportingMode == null ? false : allowStandardReports && currentReportingMode != ReportingMode.STANDARD);

        menu.findItem(R.id.welvobex_account_settings).setVisible(true);

        // The memo list is enabled only when the repository has entries, and the scanner settings
        // only when a scanner is available; the export entry is disabled each time the menu is
        // prepared.
        menu.findItem(R.id.memolist).setEnabled(!ProductMemoRepository.isEmpty(this));
        menu.findItem(R.id.scanner).setEnabled(ScannerHelper.isScannerAvailable(this));
        menu.findItem(R.id.export_db).setEnabled(false);

        return true;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        fragmentList.add(new WeakReference<>(fragment));
    }

    /**
     * Page 0 is the contract list and page 1 the position list. getItem is called only for pages
     * that have no fragment yet, so instantiateItem also records page 1 when an existing or
     * restored fragment is reused.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Read by onBarcodeRead; it stays null until page 1 has been instantiated.
         */
        PositionListFragment positionListFragment;

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return new ContractListFragment();
                case 1:
                    positionListFragment = new PositionListFragment();
                    return positionListFragment;
            }
            // Any position other than 0 or 1 clears the reference and throws.
            positionListFragment = null;
            throw new IllegalArgumentException("position " + i + " not supported");
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 1) {
                positionListFragment = (PositionListFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public MdcKeyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Loads the report types on the thread pool; onPostExecute runs on the main thread, where it
     * updates availableTypes, picks a default mode if none is set, and refreshes the menu.
     */
    void loadReportTypes() {
        AcoLog.d(TAG, "start loading report types, current type: " + (currentReportingMode != null ? currentReportingMode.name() : "NULL")); //NOI18N
        LoadContractTypeTask loadContractTypeTask = new LoadContractTypeTask(this) {
            @Override
            protected void onPostExecute(ContractTypeData[] reportContractTypes) {
                AcoLog.d(TAG, "done loading report types, current type: " + (currentReportingMode != null ? currentReportingMode.name() : "NULL")); //NOI18N
                availableTypes.clear();
                boolean allowTransportation = false;
                for (ContractTypeData data : reportContractTypes) {
                    availableTypes.add(data.getReportType());
                }
                // A saved mode takes priority. Without one, TRANSPORTATION is chosen if any loaded
                // type maps to it, otherwise STANDARD. Both go through changeReportingMode, so the
                // choice is also saved.
                if (currentReportingMode == null) {
                    SharedPreferences pref = getSharedPreferences("reportingPreferences", MODE_PRIVATE);
                    if (pref.contains("reportType")) {
                        changeReportingMode(ReportingMode.values()[pref.getInt("reportType", 0)]);
                    } else {
                        for (ReportType rt : availableTypes) {
                            switch (ReportingMode.fromReportType(rt)) {
                                case TRANSPORTATION:
                                    allowTransportation = true;
                                    break;
                            }
                        }
                        if (allowTransportation) {
                            changeReportingMode(ReportingMode.TRANSPORTATION);
                        } else {
                            changeReportingMode(ReportingMode.STANDARD);
                        }
                    }
                }
                invalidateOptionsMenu();
            }
        };
        loadContractTypeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AcoLog.d(TAG, "onActivityResult " + requestCode);
        if (requestCode == REGISTRATION) {
            if (resultCode != RESULT_OK || TorsatecAccount.getAccountId(this) == null) {
                finish();
            }
        }
    }

    /**
     * Immutable padding values for four sides; add returns a new sum and leaves both operands
     * unchanged.
     */
    static class Paddings {
        final int left, top, right, bottom;

        Paddings(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /**
         * The Insets fields are only read on API 29 and later, where that class exists; older
         * versions get zeros.
         */
        static Paddings of(Insets insets) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                return new Paddings(insets.left, insets.top, insets.right, insets.bottom);
            else
                return new Paddings(0, 0, 0, 0);
        }

        Paddings add(Paddings p) {
            return new Paddings(left + p.left, top + p.top, right + p.right, bottom + p.bottom);
        }
    }

    /**
     * Applies system bar and cutout insets as the view's own padding and consumes them on API 30
     * and later; on older versions the insets pass through and the padding is left as it is.
     */
    static class ApplyInsetListener implements View.OnApplyWindowInsetsListener {

        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return WindowInsets.CONSUMED;
            } else {
                return insets;
            }
        }
    }

    @Override
    public void onBarcodeRead(Barcode barcode) {
        AcoLog.d(TAG, "got " + barcode.getData());
        if (isLargeView) {
            if (positionListFragment != null) {
                positionListFragment.onBarcodeRead(barcode);
            }
        } else {
            if (viewPager != null) {
                PagerAdapter adapter = (PagerAdapter)viewPager.getAdapter();
                if (adapter.positionListFragment != null) {
                    adapter.positionListFragment.onBarcodeRead(barcode);
                }
            }
        }
    }

    private void startScaleService() {
        // The first scale type is used only with automatic weighing and a chosen device, the
        // second only with a chosen device; with any other setting no scale service starts.
        Class<?> serviceClass = null;
        if (Preferences.getScaleType(this) == Preferences.ScaleType.PKSA &&
                !Preferences.isManualWeightEntry(this) &&
                Preferences.getScaleDevice(this) != null) {
            serviceClass = PksaScaleService.class;
        } else {
            if (Preferences.getScaleType(this) == Preferences.ScaleType.BOESCH &&
                            Preferences.getScaleDevice(this) != null) {
                serviceClass = JaboScaleService.class;
            }
        }
        if (serviceClass != null) {
            AcoLog.d(TAG, "starting scaleService " + serviceClass.getSimpleName());
            Intent i = new Intent(this, serviceClass);
            // Started as well as bound, so the service lifetime is not tied to the binding alone;
            // stopScaleService both unbinds and stops it.
            startService(i);
            bindService(i, scaleConnection, Context.BIND_AUTO_CREATE);
            scaleServiceIntent = i;
        }
    }

    private void startScannerService() {
        Intent i = new Intent(this, ScannerService.class);
        try {
            // startService can throw IllegalStateException when the platform does not allow a
            // background service start; the failure is logged and the screen works without the
            // scanner service.
            startService(i);
        } catch (IllegalStateException e) {
            AcoLog.w(TAG, "could not start Scanner service", e); //NOI18N
        }
    }

    private void stopScaleService() {
        if (scaleServiceIntent != null) {
            AcoLog.d(TAG, "stoping scaleService");
            // Unbinds before stopping, and clears the intent so that a second call does nothing.
            unbindService(scaleConnection);
            stopService(scaleServiceIntent);
            scaleServiceIntent = null;
        }
    }
}
