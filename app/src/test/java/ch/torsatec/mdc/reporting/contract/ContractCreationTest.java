package ch.torsatec.mdc.reporting.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupMenu;

import ch.torsatec.mdc.common.DateHelper;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.tasks.LoadContractTypeTask;
import ch.torsatec.mdc.reporting.ReportingMode;

import java.util.Date;
import java.util.List;

import net.welvobex.model.interface1.cci.OrderGroupType;
import net.welvobex.model.interface1.cci.ReportType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

/** New contracts and copies, as the contract list starts them through ContractCreationController. */
@RunWith(RobolectricTestRunner.class)
public class ContractCreationTest {
	private static final long DAY = 24 * 3600 * 1000L;

	/** the contract list's fragment: it hands the results of the steps on to the flow */
	public static class Host extends Fragment {
		ContractCreationController flow;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			flow.onActivityResult(requestCode, resultCode, data);
		}
	}

	private ProviderFixture f;
	private Activity activity;
	private Host host;

	@Before
	public void setUp() {
		f = new ProviderFixture();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		host = new Host();
		activity.getFragmentManager().beginTransaction().add(host, "host").commitNow();
	}

	private void type(String id, ReportType reportType, String column, Object value) {
		Uri type = f.contractType(id, reportType.ordinal());
		ContentValues v = new ContentValues();
		v.put(column, value.toString());
		f.cr.update(type, v, null, null);
	}

	private ContractCreationController start(String typeId, Date forDate, Uri template) {
		host.flow = new ContractCreationController(host, activity.getWindow().getDecorView(), typeId, ReportingMode.STANDARD,
				forDate, LoadContractTypeTask.getContractTypeData(f.context), null, null, template);
		host.flow.nextStep();
		shadowOf(Looper.getMainLooper()).idle();
		return host.flow;
	}

	private Intent created() {
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		Intent intent = sent.get(sent.size() - 1);
		assertEquals("ch.torsatec.mdc.contractCreated", intent.getAction());
		return intent;
	}

	private Uri contract(Intent created) {
		List<String> ids = f.strings(Contracts.Contract.CONTENT_URI, "_id", "serverId = ?", created.getStringExtra("serverId"));
		return Uri.withAppendedPath(Contracts.Contract.CONTENT_URI, ids.get(0));
	}

	@Test
	public void newContractOfAChosenTypeWithItsPartner() {
		type("CT1", ReportType.STANDARD, "name", "Visit");
		type("CT2", ReportType.STANDARD, "clientGroupId", "G1");
		type("LOAD", ReportType.TRANSPORTATION_LOAD, "name", "Load");
		ContentValues v = new ContentValues();
		v.put(Contacts.Group.SERVER_ID, "G1");
		v.put(Contacts.Group.NAME, "Customers");
		f.cr.insert(Contacts.Group.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Contacts.Contact.SERVER_ID, "A1");
		v.put(Contacts.Contact.FULL_NAME, "Farm A");
		f.cr.insert(Contacts.Contact.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Contacts.GroupAssignment.GROUP_SERVER_ID, "G1");
		f.cr.insert(Contacts.GroupAssignment.groupAssignmentUri(Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, "A1")), v);

		Date yesterday = new Date(System.currentTimeMillis() - DAY);
		ContractCreationController flow = start(null, yesterday, null);
		PopupMenu types = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(2, types.getMenu().size());   // the standard types only
		int ct2 = "Type CT2".equals(types.getMenu().getItem(0).getTitle().toString()) ? 0 : 1;
		shadowOf(types).getOnMenuItemClickListener().onMenuItemClick(types.getMenu().getItem(ct2));
		shadowOf(Looper.getMainLooper()).idle();   // the group's only member is taken without asking

		assertFalse(flow.isActive());
		Intent created = created();
		assertFalse(created.getBooleanExtra("switchToCurrentDay", true));
		Uri contract = contract(created);
		assertEquals("CT2", f.string(contract, "contractType"));
		assertEquals("A1", f.string(contract, "partnerId"));
		assertEquals("Farm A", f.string(contract, "partnerName"));
		assertEquals(DateHelper.bod(yesterday), DateHelper.bod(new Date(Long.parseLong(f.string(contract, "contractDate1")))));
	}

	@Test
	public void copyTakesTypeAndPartnerOfTheTemplate() {
		type("CT1", ReportType.STANDARD, "name", "Visit");
		Uri template = f.contract("CT1", "Farm B", System.currentTimeMillis());
		ContentValues v = new ContentValues();
		v.put("partnerId", "B1");
		f.cr.update(template, v, null, null);

		start("CT1", new Date(), template);
		Uri copy = contract(created());
		assertFalse(copy.equals(template));
		assertEquals("B1", f.string(copy, "partnerId"));
		assertEquals("Farm B", f.string(copy, "partnerName"));
	}

	@Test
	public void aContractWithoutPartnerAsksForTheAddressAndKeepsToTheBackdatingLimit() {
		type("CT1", ReportType.STANDARD, "backdatingDays", 2);
		ContractCreationController flow = start("CT1", new Date(System.currentTimeMillis() - 5 * DAY), null);
		ShadowActivity.IntentForResult editAddress = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EditAddress.class.getName(), editAddress.intent.getComponent().getClassName());
		Intent address = new Intent().putExtra(EditAddress.ADDRESS_KEY, "Hof 3, Bern");
		shadowOf(activity).receiveResult(editAddress.intent, Activity.RESULT_OK, address);

		assertFalse(flow.isActive());
		Intent created = created();
		assertTrue(created.getBooleanExtra("switchToCurrentDay", false));
		Uri contract = contract(created);
		assertEquals("Hof 3, Bern", f.string(contract, "partnerName"));
		assertEquals(DateHelper.bod(new Date()), DateHelper.bod(new Date(Long.parseLong(f.string(contract, "contractDate1")))));
	}

	@Test
	public void aRoutePositionTakesTheRouteAndHidesIt() {
		type("R", ReportType.ROUTE_POSITION, "name", "Route");
		ContentValues v = new ContentValues();
		v.put("serverId", "RT1");
		v.put("name", "Tour 1");
		v.put("type", OrderGroupType.TRANSPORTATION_ROUTE.ordinal());
		v.put("hidden", 0);
		f.cr.insert(Configuration.OrderGroup.CONTENT_URI, v);
		ContractCreationController flow = start("R", new Date(), null);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PickRoute.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(OrderGroupType.TRANSPORTATION_ROUTE.ordinal(), pick.intent.getIntExtra(PickRoute.ROUTE_TYPE_KEY, -1));
		Intent route = new Intent().putExtra(PickRoute.ROUTE_SERVERID_KEY, "RT1").putExtra(PickRoute.ROUTE_NAME_KEY, "Tour 1");
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, route);

		assertFalse(flow.isActive());
		Uri contract = contract(created());
		assertEquals("RT1", f.string(contract, "routeId"));
		assertEquals("Tour 1", f.string(contract, "partnerName"));
		assertEquals("1", f.string(Configuration.OrderGroup.CONTENT_URI, "hidden"));
	}
}
