package ch.torsatec.mdc.reporting.listviews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.torsatec.mdc.provider.ProviderFixture;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The providers with a usable SIM, and waits for the lists' loaders and load tasks. */
class ListScreens extends ProviderFixture {

	ListScreens() {
		shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
	}

	/** Runs the main looper, with time passing for layout, until done holds (background loads finish meanwhile). */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** the first view below root, depth first, that is a TextView showing text */
	static TextView text(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
