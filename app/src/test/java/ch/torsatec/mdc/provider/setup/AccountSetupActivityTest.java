package ch.torsatec.mdc.provider.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.provider.sync.StandInBackend;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.provider.sync.rest.RestUtilities;

import java.util.function.BooleanSupplier;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dev.samstevens.totp.code.DefaultCodeGenerator;

/** Setting the device up against the stand-in backend: by an administrator's login, and by a QR reference. */
@RunWith(BackendTestRunner.class)
public class AccountSetupActivityTest {
	private ProviderFixture f;

	@Before
	public void setUp() throws Exception {
		StandInBackend.ensureRunning();
		f = new ProviderFixture();
		Settings.Secure.putString(f.context.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
	}

	/** Runs the main looper until the screen's background work has shown its result. */
	static void await(BooleanSupplier shown) throws InterruptedException {
		for (int i = 0; i < 600 && !shown.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shown.getAsBoolean());
	}

	/** the setup screen after the administrator's login */
	static Activity login(String admin) throws Exception {
		Activity setup = Robolectric.buildActivity(AccountSetupActivity.class).setup().get();
		((EditText) setup.findViewById(R.id.username)).setText(admin);
		((EditText) setup.findViewById(R.id.password)).setText(admin + "-secret");
		((EditText) setup.findViewById(R.id.totp)).setText(new DefaultCodeGenerator().generate("JBSWY3DPEHPK3PXP",
				System.currentTimeMillis() / 30_000));
		setup.findViewById(R.id.btn_ok).performClick();
		return setup;
	}

	@Test
	public void loginPicksAUserAndActivatesTheDevice() throws Exception {
		Activity setup = login("admin");
		// the administrator has one role: its users come at once
		ListView users = setup.findViewById(R.id.userList);
		await(() -> users.getVisibility() == View.VISIBLE && users.getCount() == 2);
		// OK without a chosen user keeps the buttons
		setup.findViewById(R.id.btn_ok).performClick();
		assertEquals(View.VISIBLE, setup.findViewById(R.id.buttons).getVisibility());
		shadowOf(users).performItemClick(0);
		setup.findViewById(R.id.btn_ok).performClick();
		ListView types = setup.findViewById(R.id.reporttypeList);
		await(() -> types.getCount() >= 2);   // the seed's report types for the app
		assertEquals("anna", TorsatecAccount.getAccountId(f.context));
		assertEquals(RestUtilities.AuthResult.OK, RestUtilities.ping(f.context, "contractsMessage"));
	}

	@Test
	public void anAdministratorWithTwoRolesPicksOneFirst() throws Exception {
		Activity setup = login("chef");
		ListView roles = setup.findViewById(R.id.roleList);
		await(() -> roles.getVisibility() == View.VISIBLE && roles.getCount() == 2);
		// OK without a chosen role keeps the buttons
		setup.findViewById(R.id.btn_ok).performClick();
		assertEquals(View.VISIBLE, setup.findViewById(R.id.buttons).getVisibility());
		shadowOf(roles).performItemClick(1);
		setup.findViewById(R.id.btn_ok).performClick();
		ListView users = setup.findViewById(R.id.userList);
		await(() -> users.getVisibility() == View.VISIBLE && users.getCount() == 1);   // the stable's one user
	}

	@Test
	public void aQrReferenceAndItsCodeSetTheAccountUp() throws Exception {
		ActivityController<AccountSetupActivity> setup = Robolectric.buildActivity(AccountSetupActivity.class).setup();
		setup.get().findViewById(R.id.qr_setup_entry).performClick();
		Intent qrStart = shadowOf(setup.get()).getNextStartedActivityForResult().intent;
		QrSetupActivity qr = Robolectric.buildActivity(QrSetupActivity.class, qrStart).setup().get();
		// what the camera scan hands back
		qr.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "{\"v\":1,\"reference\":\"qr-beat-1\"}"));
		await(() -> qr.findViewById(R.id.qr_code).isShown());
		((EditText) qr.findViewById(R.id.qr_code)).setText("246810");
		qr.findViewById(R.id.qr_activate).performClick();
		await(qr::isFinishing);
		shadowOf(setup.get()).receiveResult(qrStart, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		ListView types = setup.get().findViewById(R.id.reporttypeList);
		await(() -> types.getCount() >= 2);   // the seed's report types for the app
		assertEquals("beat", TorsatecAccount.getAccountId(f.context));
		assertEquals(RestUtilities.AuthResult.OK, RestUtilities.ping(f.context, "contractsMessage"));
		assertEquals(1, AccountManager.get(f.context).getAccountsByType(TorsatecAccount.ACCOUNT_TYPE).length);
	}

	@Test
	public void theCameraButtonOpensTheCaptureScreen() {
		QrSetupActivity qr = Robolectric.buildActivity(QrSetupActivity.class).setup().get();
		qr.findViewById(R.id.qr_camera).performClick();
		Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		assertTrue(capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner).isShown());
		assertNull(capture.getActionBar());
	}
}
