package ch.torsatec.mdc.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;

import ch.torsatec.mdc.common.activity.HtmlViewer;
import ch.torsatec.mdc.common.settings.DisplaySettings;
import ch.torsatec.mdc.common.settings.Printing;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.activity.ManualSync;
import ch.torsatec.mdc.provider.setup.AccountSetupActivity;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.reporting.listviews.ContactList;
import ch.torsatec.mdc.reporting.listviews.OrderSelection;
import ch.torsatec.mdc.reporting.listviews.ProductList;
import ch.torsatec.mdc.reporting.memolist.ProductMemoListActivity;
import ch.torsatec.mdc.reporting.memolist.ProductMemoRepository;
import ch.torsatec.mdc.reporting.scale.ScaleSettingsDialog;
import ch.torsatec.mdc.reporting.scanner.ScannerInfoActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerSettingActivity;

import net.welvobex.model.interface1.cci.ReportType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's start, its reporting modes and the screens of its options menu. */
@RunWith(BackendTestRunner.class)
public class MainActivityTest {
    private ProviderFixture f;
    private Application app;

    @Before
    public void setUp() {
        f = new ProviderFixture();
        app = (Application) f.context;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(PermissionCheckHelper.getMissingPermissions(app).toArray(new String[0]));
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private void account() {
        AccountManager.get(app).addAccountExplicitly(new Account("anna", TorsatecAccount.ACCOUNT_TYPE), "pw", null);
    }

    @Test
    public void startsWithoutAccountAtTheAccountSetup() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent setup = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(AccountSetupActivity.class.getName(), setup.getComponent().getClassName());
        shadowOf(controller.get()).receiveResult(setup, Activity.RESULT_CANCELED, null);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void startsWithAnAccountToTheReportLists() {
        account();
        MainActivity main = start();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertNotNull(main.findViewById(R.id.pager));
        assertEquals(app.getString(R.string.title_reports), main.getActionBar().getTitle());
        // the process's ON_START reaches the location trace, which finds no Play services on this host
        assertTrue(ShadowLog.getLogsForTag("ReportingApplication").stream().anyMatch(log -> "GooglePlayServices not available".equals(log.msg)));
    }

    @Test
    @Config(qualifiers = "large")
    public void showsBothListsSideBySideOnALargeScreen() {
        account();
        MainActivity main = start();
        assertNotNull(main.findViewById(R.id.main_large));
        assertNotNull(main.getFragmentManager().findFragmentByTag("ContractListFragment"));
        assertNotNull(main.getFragmentManager().findFragmentByTag("PositionListFragment"));
    }

    @Test
    public void missingPermissionsAreListed() {
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = start();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        main.onRequestPermissionsResult(0, new String[0], new int[0]);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlViewer.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("htmlText").contains("<li>android.permission.CAMERA</li>"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchesBetweenStandardAndTransportationReports() {
        account();
        f.contractType("CT1", ReportType.STANDARD.ordinal());
        f.contractType("CT2", ReportType.TRANSPORTATION_LOAD.ordinal());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.title_transportation), controller.get().getActionBar().getTitle());
        // a rotation keeps the mode and its title
        MainActivity main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.title_transportation), main.getActionBar().getTitle());

        Menu menu = shadowOf(main).getOptionsMenu();
        assertFalse(menu.findItem(R.id.transportation_reports).isVisible());
        menu.performIdentifierAction(R.id.standard_reports, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.title_reports), main.getActionBar().getTitle());
        assertEquals(ReportingMode.STANDARD.ordinal(), app.getSharedPreferences("reportingPreferences", 0).getInt("reportType", -1));
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.transportation_reports).isVisible());
        assertFalse(menu.findItem(R.id.standard_reports).isVisible());
    }

    @Test
    public void optionsMenuOpensItsScreens() throws Exception {
        f.sync();
        ProductMemoRepository.addProduct("product-a", "Futter 25 kg", app);
        MainActivity main = start();
        Menu menu = shadowOf(main).getOptionsMenu();
        Object[][] items = {
                { R.id.rapporting_settings, ReportingSettingsDialog.class }, { R.id.welvobex_account_settings, AccountSetupActivity.class },
                { R.id.display_settings, DisplaySettings.class }, { R.id.info, InfoActivity.class }, { R.id.printing, Printing.class },
                { R.id.scanner, ScannerSettingActivity.class }, { R.id.scanner_info, ScannerInfoActivity.class },
                { R.id.daily_summary, DailySummaryActivity.class }, { R.id.medialist, BusinessMediaActivity.class },
                { R.id.orderlist, OrderSelection.class }, { R.id.productlist, ProductList.class },
                { R.id.memolist, ProductMemoListActivity.class }, { R.id.accountlist, ContactList.class },
                { R.id.manual_sync, ManualSync.class }, { R.id.scale, ScaleSettingsDialog.class } };
        for (Object[] item : items) {
            menu.performIdentifierAction((Integer) item[0], 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), intent == null ? null : intent.getComponent().getClassName());
            Robolectric.buildActivity(((Class<?>) item[1]).asSubclass(Activity.class), intent).setup();
        }
        assertTrue(menu.findItem(R.id.memolist).isEnabled());
        assertTrue(menu.findItem(R.id.scanner).isEnabled());   // the business's scanner features came with the sync
        assertFalse(menu.findItem(R.id.export_db).isEnabled());
    }
}
