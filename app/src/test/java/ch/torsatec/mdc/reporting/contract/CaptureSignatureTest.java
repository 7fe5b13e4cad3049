package ch.torsatec.mdc.reporting.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.reporting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A contract that needs a signature is signed under its summary, then locked. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureSignatureTest {

	@Test
	public void signsUnderTheSummaryAndLocks() throws Exception {
		ProviderFixture f = new ProviderFixture();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		f.sync();
		Uri contract = f.contract("c-signed", "Muster Anna", System.currentTimeMillis());

		Intent sign = new Intent(f.context, CaptureSignatureActivity.class).putExtra(MediaStore.EXTRA_OUTPUT, contract);
		CaptureSignatureActivity activity = Robolectric.buildActivity(CaptureSignatureActivity.class, sign).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String summary = shadowOf((WebView) activity.findViewById(R.id.summary_html)).getLastLoadDataWithBaseURL().data;
		assertTrue(summary.contains("<b>Hof Muster AG</b>"));
		assertEquals(View.GONE, activity.findViewById(R.id.signatureGroup2).getVisibility());

		View pad = ((ViewGroup) activity.findViewById(R.id.signatureContainer)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 40, 0));
		assertFalse(activity.findViewById(R.id.btn_ok).isEnabled());   // the signer is required
		((EditText) activity.findViewById(R.id.signer)).setText("A. Farmer");
		assertTrue(activity.findViewById(R.id.btn_ok).isEnabled());
		activity.findViewById(R.id.btn_ok).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Uri configs = Contracts.ConfigContract.contentUri(contract);
		String picture = f.strings(Contracts.Picture.contentUri(contract), "serverId", "type = ?",
				String.valueOf(Contracts.Picture.Type.SIGNATURE.ordinal())).get(0);
		assertEquals(picture, f.strings(configs, "stringValue", "configType = ?", "signature").get(0));
		assertEquals("A. Farmer", f.strings(configs, "stringValue", "configType = ?", "signer").get(0));
		assertNotNull(f.strings(configs, "datetimeValue", "configType = ?", "signedAt").get(0));
		assertEquals(String.valueOf(Contracts.Contract.ContractState.LOCKED.ordinal()), f.string(contract, "contractState"));
	}
}
