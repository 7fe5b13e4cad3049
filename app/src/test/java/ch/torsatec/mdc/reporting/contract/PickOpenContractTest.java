package ch.torsatec.mdc.reporting.contract;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.ContractState;
import ch.torsatec.mdc.reporting.R;

import net.welvobex.model.interface1.cci.ReportType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The open contracts of earlier days, to pick one. */
@RunWith(RobolectricTestRunner.class)
public class PickOpenContractTest {

	@Test
	public void listsOnlyOpenContractsOfEarlierDays() {
		ProviderFixture f = new ProviderFixture();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		f.contractType("CT1", ReportType.STANDARD.ordinal());
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		Uri open = f.contract("CT1", "Farm A", now - 3 * day);
		Uri closed = f.contract("CT1", "Farm B", now - 2 * day);
		ContentValues v = new ContentValues();
		v.put("contractState", ContractState.CLOSED.ordinal());
		f.cr.update(closed, v, null, null);
		f.contract("CT1", "Farm C", now);

		PickOpenContract pick = Robolectric.buildActivity(PickOpenContract.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = pick.getListView();
		assertEquals(1, list.getAdapter().getCount());
		list.layout(0, 0, 480, 800);
		assertEquals("Farm A", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		shadowOf(list).performItemClick(0);

		ShadowActivity result = shadowOf(pick);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		Intent data = result.getResultIntent();
		assertEquals(f.string(open, "serverId"), data.getStringExtra(PickOpenContract.SERVER_ID_KEY));
		assertEquals("CT1", data.getStringExtra(PickOpenContract.CONTRACT_TYPE_KEY));
		assertEquals(now - 3 * day, data.getLongExtra(PickOpenContract.DATE_KEY, 0));
	}
}
