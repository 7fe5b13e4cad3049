package ch.torsatec.mdc.reporting.position;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.reporting.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The providers with the stand-in backend's seed synced, and MainActivity showing the positions
 * of a contract as the contract list selects it. AsyncTasks run at once; their results arrive
 * when the main looper idles.
 */
class PositionFixture extends ProviderFixture {
	static final long NOW = System.currentTimeMillis();

	PositionFixture() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		sync();
	}

	/** a contract of the seed's report type with the seed's partner Muster Anna */
	Uri contract(String type) {
		Uri contract = contract(type, "Muster Anna", NOW);
		ContentValues v = new ContentValues();
		v.put("partnerId", "contact-1");
		cr.update(contract, v, null, null);
		return contract;
	}

	/**
	 * Runs the main looper for a moment rather than until it is empty: a list's smooth scroll asks
	 * for frames until it reaches its row, which a list that Robolectric never draws does not.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** idles the main looper until done holds */
	static void await(BooleanSupplier done) {
		idle();
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** taps the keys on the keypad */
	static void type(NumericKeyboard keypad, String keys) {
		for (char key : keys.toCharArray()) {
			keypad.onPress(key);
			keypad.onRelease(key);
		}
	}

	/**
	 * The contract list's broadcast with the type that Android resolves from the provider before
	 * it matches the receivers' filters (Robolectric matches the intent as it is).
	 */
	static Intent announce(String action, Uri contract) {
		return new Intent(action).setDataAndType(contract, "vnd.android.cursor.item/vnd.torsatec.contract");
	}

	/** MainActivity with the contract selected (none if null), as ContractListController announces it */
	MainActivity main(Uri contract) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		if (contract != null) {
			context.sendBroadcast(announce("ch.torsatec.mdc.contractSelected", contract));
			idle();
		}
		return main;
	}
}
