package ch.torsatec.mdc.reporting.contract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.reporting.R;

import net.welvobex.model.interface1.cci.ReportType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Completing in transport mode: the open transport repositories are validated and closed. */
@RunWith(RobolectricTestRunner.class)
public class CloseRepositoryActivityTest {
	private ProviderFixture f;
	private String key;
	private Uri unload;

	@Before
	public void setUp() {
		f = new ProviderFixture();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		f.contractType("LOAD", ReportType.TRANSPORTATION_LOAD.ordinal());
		f.contractType("UNLOAD", ReportType.SCHEDULED_TRANSPORTATION_UNLOAD.ordinal());
		f.product("P1", "Pigs");
	}

	private void transport(double loaded, double unloaded) {
		ContentValues v = new ContentValues();
		v.put(Contracts.Position.PRODUCT_ID, "P1");
		v.put(Contracts.Position.QUANTITY, loaded);
		v.put(Contracts.Position.TRANSPORTATION_GROUP, Contracts.Position.NEW_TRANSPORTATION_GROUP_ID);
		f.cr.insert(Contracts.Position.contentUri(f.contract("LOAD", "Farm A", 1000)), v);
		key = f.strings(Contracts.TransportationGroup.CONTENT_URI, "key", null).get(0);
		v.put(Contracts.Position.QUANTITY, unloaded);
		v.put(Contracts.Position.TRANSPORTATION_GROUP, key);
		unload = f.contract("UNLOAD", "Farm B", 2000);
		f.cr.insert(Contracts.Position.contentUri(unload), v);
	}

	private ShadowActivity closeAll() {
		CloseRepositoryActivity activity = Robolectric.buildActivity(CloseRepositoryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.getListView().getCount());
		assertTrue(activity.canClose(0));
		activity.getListView().setItemChecked(0, true);
		activity.findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		return shadowOf(activity);
	}

	@Test
	public void closesAnEmptyRepository() {
		transport(5, 5);
		ShadowActivity activity = closeAll();
		assertEquals(Activity.RESULT_OK, activity.getResultCode());
		assertArrayEquals(new String[] { key }, activity.getResultIntent().getStringArrayExtra("repositoryNumber"));
		assertTrue(activity.getResultIntent().getStringArrayExtra("repositoryName")[0].contains(" | "));
		assertEquals("1", f.string(Contracts.TransportationGroup.CONTENT_URI, "isClosed"));
		assertEquals(String.valueOf(Contracts.Contract.ContractState.CLOSED.ordinal()), f.string(unload, "contractState"));
	}

	@Test
	public void aScheduledUnloadTakesUpWhatIsLeft() {
		transport(5, 3);
		closeAll();
		assertEquals("5", f.string(Contracts.Position.contentUri(unload), "quantity"));
		assertEquals("1", f.string(Contracts.TransportationGroup.CONTENT_URI, "isClosed"));
	}

	@Test
	public void anOverdrawnRepositoryWithoutScheduledUnloadCannotBeClosed() {
		f.contractType("UNLOAD2", ReportType.TRANSPORTATION_UNLOAD.ordinal());
		ContentValues v = new ContentValues();
		v.put("contractType", "UNLOAD2");
		transport(5, 3);
		f.cr.update(unload, v, null, null);
		CloseRepositoryActivity activity = Robolectric.buildActivity(CloseRepositoryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.canClose(0));
	}
}
