package ch.torsatec.mdc.reporting.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import ch.torsatec.mdc.provider.products.Products;
import org.robolectric.shadows.ShadowActivity;

import ch.torsatec.mdc.provider.contacts.Contacts;
import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.PaymentTerms;

import net.welvobex.model.interface1.cci.AddressType;
import net.welvobex.model.interface1.cci.DataType;
import org.robolectric.shadows.ShadowAlertDialog;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.PopupMenu;
import android.widget.TextView;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.ContractState;
import ch.torsatec.mdc.provider.tasks.LoadContractTask.ContractData;
import java.io.OutputStream;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.reporting.MainActivity;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.ReportingMode;
import ch.torsatec.mdc.reporting.listviews.DisposedOrderSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.welvobex.model.interface1.cci.ReportType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The contract list of MainActivity: by day and type, by transport group, with both filter dialogs. */
@RunWith(BackendTestRunner.class)
public class ContractListTest {
	static final long DAY = 24 * 3600 * 1000L;
	static final long NOW = System.currentTimeMillis();
	ProviderFixture f;
	MainActivity main;

	@Before
	public void setUp() {
		f = new ProviderFixture();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf((Application) f.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		// the account that f.sync() sets up, for the tests that sync
		AccountManager.get(f.context).addAccountExplicitly(new Account("anna", "ch.torsatec.account"), "legacy-token-anna", null);
		ContentValues v = new ContentValues();
		v.put("serverId", "B1");
		v.put("name", "Agro Services");
		f.cr.insert(Configuration.Business.CONTENT_URI, v);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	static void await(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** started after a sync: the seed's transport types open the transport reports, so the user picks the standard ones */
	void startStandard() {
		start();
		shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.standard_reports, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	ContractListFragment contractList() {
		for (android.app.Fragment fragment : main.getFragmentManager().getFragments()) {
			if (fragment instanceof ContractListFragment) {
				return (ContractListFragment) fragment;
			}
		}
		throw new IllegalStateException("no contract list");
	}

	View listView() {
		return contractList().getView();
	}

	ExpandableListView list() {
		return listView().findViewById(android.R.id.list);
	}

	/** the partner names the list shows */
	List<String> shown() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list().getExpandableListAdapter().getGroupCount(); i++) {
			names.add(((Cursor) list().getExpandableListAdapter().getGroup(i)).getString(1));
		}
		return names;
	}

	void awaitShown(String... names) {
		for (int i = 0; i < 100 && !shown().equals(List.of(names)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		assertEquals(List.of(names), shown());
	}

	DialogFragment openFilter() {
		listView().findViewById(R.id.contractList_filter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) main.getFragmentManager().findFragmentByTag("filterDialog");
	}

	void click(DialogFragment dialog, int id) {
		dialog.getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void byDayAndTypeWithTheStandardFilter() {
		f.contractType("CT1", ReportType.STANDARD.ordinal());
		f.contractType("CT2", ReportType.STANDARD.ordinal());
		f.contract("CT1", "Farm A", NOW);
		f.contract("CT2", "Farm B", NOW);
		f.contract("CT1", "Farm C", NOW - DAY);
		start();
		awaitShown("Farm A", "Farm B");

		DialogFragment filter = openFilter();
		click(filter, R.id.filter_date_minus);
		click(filter, R.id.filter_ok);
		awaitShown("Farm C");

		filter = openFilter();
		click(filter, R.id.filter_date_plus);
		Spinner types = filter.getView().findViewById(R.id.contractType);
		types.setSelection(2);   // all types, Type CT1, Type CT2
		shadowOf(Looper.getMainLooper()).idle();
		click(filter, R.id.filter_ok);
		awaitShown("Farm B");
	}

	/** a transport contract with one position in the given transport group (a new one if null); returns the group's key */
	String transport(String type, String partner, String group) {
		ContentValues v = new ContentValues();
		v.put(Contracts.Position.PRODUCT_ID, "P1");
		v.put(Contracts.Position.QUANTITY, 5.0);
		v.put(Contracts.Position.TRANSPORTATION_GROUP, group != null ? group : Contracts.Position.NEW_TRANSPORTATION_GROUP_ID);
		Uri position = f.cr.insert(Contracts.Position.contentUri(f.contract(type, partner, NOW)), v);
		return f.string(position, Contracts.Position.TRANSPORTATION_GROUP);
	}

	@Test
	public void byTransportGroupWithTheTransportFilter() {
		f.contractType("LOAD", ReportType.TRANSPORTATION_LOAD.ordinal());
		f.contractType("UNLOAD", ReportType.TRANSPORTATION_UNLOAD.ordinal());
		f.product("P1", "Pigs");
		String group = transport("LOAD", "Farm A", null);
		transport("UNLOAD", "Farm B", group);
		transport("LOAD", "Farm C", null);
		start();
		main.sendBroadcast(new Intent("ch.torsatec.reporting.reportingModeChanged").putExtra("reportingMode", ReportingMode.TRANSPORTATION.ordinal()));
		awaitShown("Farm A", "Farm B", "Farm C");   // the open transports

		// TransportFilterDialog itself selects its group spinner before it swaps the groups in, which Robolectric's
		// spinner reports at once (Android only after the next layout): its result is given as it returns it
		ContractModel.TransportationFilter filter = new ContractModel.TransportationFilter();
		filter.setFilterOn(ContractModel.FilterOn.GROUP);
		filter.setTransportationGroup(group, "Group 1", false);
		contractList().onActivityResult(122, Activity.RESULT_OK, new Intent().putExtra("filter", filter.asBundle()));
		awaitShown("Farm A", "Farm B");
	}

	/** expands the contract at the given place, as a tap does */
	void select(int group) {
		list().expandGroup(group);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void option(int item) {
		listView().findViewById(R.id.contractActions_button).performClick();
		PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(options.getMenu().findItem(item).isEnabled());
		shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().findItem(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void optionsReopenPhotoAndDelete() throws Exception {
		f.sync();
		Uri closed = f.contract("c-pictures", "Farm A", NOW);
		ContentValues v = new ContentValues();
		v.put("contractState", ContractState.CLOSED.ordinal());
		f.cr.update(closed, v, null, null);
		Uri open = f.contract("c-pictures", "Farm B", NOW + 1);
		startStandard();
		awaitShown("Farm A", "Farm B");

		select(0);
		await(() -> listView().findViewById(R.id.contractActions_button).isEnabled());
		option(R.id.menuitem_reopen_contract);
		assertEquals(String.valueOf(ContractState.OPEN.ordinal()), f.string(closed, "contractState"));

		select(1);
		await(() -> f.string(open, "serverId").equals(selectedServerId()));
		option(R.id.menuitem_photo);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("ch.torsatec.mdc.files", target.getAuthority());
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (OutputStream out = f.cr.openOutputStream(target)) {   // the camera writes where it is told
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		contractList().onActivityResult(121, Activity.RESULT_OK, new Intent());
		assertEquals(1, f.strings(Contracts.Picture.contentUri(open), "_id", "type = ?",
				String.valueOf(Contracts.Picture.Type.FOTO.ordinal())).size());

		select(0);
		await(() -> f.string(closed, "serverId").equals(selectedServerId()));
		option(R.id.menuitem_delete);
		awaitShown("Farm B");
	}

	String selectedServerId() {
		ContractModel model = ReflectionHelpers.getField(ReflectionHelpers.getField(contractList(), "listController"), "model");
		ContractData data = model.getSelectedContract();
		return data == null ? null : data.getServerId();
	}

	@Test
	public void completingValidatesClosesOrAsksForTheSignature() throws Exception {
		f.sync();
		Uri plain = f.contract("c-pictures", "Farm A", NOW);
		Uri toSign = f.contract("c-signed", "Farm B", NOW + 1);
		f.contract("type-delivery", "Farm C", NOW + 2);
		startStandard();
		awaitShown("Farm A", "Farm B", "Farm C");
		View complete = listView().findViewById(R.id.completeContract_button);

		select(0);
		await(complete::isEnabled);
		complete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(ContractState.CLOSED.ordinal()), f.string(plain, "contractState"));

		select(1);
		await(() -> complete.isEnabled() && f.string(toSign, "serverId").equals(selectedServerId()));
		complete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sign = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureSignatureActivity.class.getName(), sign.getComponent().getClassName());
		assertEquals(toSign, sign.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		select(2);
		View invalid = listView().findViewById(R.id.invalidContract_button);
		await(() -> invalid.getVisibility() == View.VISIBLE && invalid.isEnabled());
		invalid.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(ch.torsatec.mdc.common.R.id.message);
		assertEquals("Stunden fehlt\n", message.getText().toString());

		main.sendBroadcast(new Intent("ch.torsatec.reporting.reportingModeChanged").putExtra("reportingMode", ReportingMode.TRANSPORTATION.ordinal()));
		shadowOf(Looper.getMainLooper()).idle();
		complete.performClick();
		assertEquals(CloseRepositoryActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void navigatesToThePartnersAddress() {
		Uri type = f.contractType("CT1", ReportType.STANDARD.ordinal());
		ContentValues v = new ContentValues();
		v.put("partnerNavEnabled", 1);
		v.put("clientGroupId", "G1");
		f.cr.update(type, v, null, null);
		v = new ContentValues();
		v.put("serverId", "A1");
		v.put("name", "Farm A");
		f.cr.insert(Contacts.Contact.CONTENT_URI, v);
		v = new ContentValues();
		v.put("type", AddressType.POSTAL_BUSINESS.ordinal());
		v.put("postalAddress", "Hof 1\n3000 Bern");
		f.cr.insert(Contacts.Address.contentUri(Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, "A1")), v);
		Uri contract = f.contract("CT1", "Farm A", NOW);
		v = new ContentValues();
		v.put("partnerId", "A1");
		f.cr.update(contract, v, null, null);
		start();
		awaitShown("Farm A");

		select(0);
		View navi = listView().findViewById(R.id.navi_button);
		await(navi::isEnabled);
		navi.performClick();
		Intent navigation = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", navigation.getPackage());
		assertEquals("google.navigation:q=Hof%201%2C3000%20Bern", navigation.getData().toString());
	}

	/** a contact that is the only member of its group */
	void member(String group, String serverId, String name) {
		ContentValues v = new ContentValues();
		v.put(Contacts.Group.SERVER_ID, group);
		v.put(Contacts.Group.NAME, group);
		f.cr.insert(Contacts.Group.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Contacts.Contact.SERVER_ID, serverId);
		v.put(Contacts.Contact.FULL_NAME, name);
		f.cr.insert(Contacts.Contact.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Contacts.GroupAssignment.GROUP_SERVER_ID, group);
		f.cr.insert(Contacts.GroupAssignment.groupAssignmentUri(Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, serverId)), v);
	}

	/** taps the detail field with the given name */
	void tapField(String name) {
		await(() -> {
			list().layout(0, 0, 480, 4000);
			return field(list(), name) != null;
		});
		field(list(), name).findViewById(R.id.text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View field(View view, String name) {
		if (name.equals(view.getTag(R.id.tag_name))) {
			return view;
		}
		if (view instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = field(group.getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void detailFormSavesPartnerThirdPartyReporterRelatedProductAndConfig() {
		Uri type = f.contractType("CT1", ReportType.STANDARD.ordinal());
		ContentValues v = new ContentValues();
		v.put("clientGroupId", "G1");
		v.put("thirdpartyGroupId", "G2");
		v.put("thirdpartyLabel", "Carrier");
		v.put("relatedProductClassificationId", "K1");
		f.cr.update(type, v, null, null);
		member("G1", "A1", "Farm A");
		member("G2", "T1", "Truck Ltd");
		member("B1", "R1", "Rita Reporter");
		f.product("P9", "Tractor");
		f.config(Configuration.ConfigContractType.contentUri(type), "plate", ConfigEditor.TEXT_SIMPLE, DataType.STRING, "stringValue", "BE 1");
		Uri contract = f.contract("CT1", "Farm Z", NOW);
		start();
		awaitShown("Farm Z");
		select(0);
		await(() -> f.string(contract, "serverId").equals(selectedServerId()));

		tapField("--partner");
		assertEquals("A1", f.string(contract, "partnerId"));
		assertEquals("Farm A", f.string(contract, "partnerName"));
		tapField("--thirdparty");
		assertEquals("T1", f.string(contract, "thirdpartyId"));
		tapField("--reporter");
		assertEquals("R1", f.string(contract, "reporterId"));
		tapField("--relatedproduct");
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Products.Product.CONTENT_URI, "P9")));
		assertEquals("P9", f.string(contract, "relatedProductId"));
		tapField("plate");
		pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("BE 1", pick.intent.getStringExtra("text"));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("text", "BE 123"));
		assertEquals("BE 123", f.strings(Contracts.ConfigContract.contentUri(contract), "stringValue", "configType = ?", "plate").get(0));
	}
	@Test
	public void deleteRouteAndReopenTransport() {
		f.contractType("LOAD", ReportType.TRANSPORTATION_LOAD.ordinal());
		f.product("P1", "Pigs");
		ContentValues v = new ContentValues();
		v.put("serverId", "RT1");
		v.put("name", "Tour 1");
		v.put("hidden", 1);
		f.cr.insert(Configuration.OrderGroup.CONTENT_URI, v);
		v = new ContentValues();
		v.put("routeId", "RT1");
		v.put("routeName", "Tour 1");
		f.cr.update(f.contract("LOAD", "Farm A", NOW), v, null, null);
		f.cr.update(f.contract("LOAD", "Farm B", NOW + 1), v, null, null);
		String group = transport("LOAD", "Farm C", null);
		start();
		main.sendBroadcast(new Intent("ch.torsatec.reporting.reportingModeChanged").putExtra("reportingMode", ReportingMode.TRANSPORTATION.ordinal()));
		awaitShown("Farm A", "Farm C", "Farm B");   // by sort key, then date

		select(0);
		await(() -> selectedServerId() != null);
		option(R.id.menuitem_delete_route);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitShown("Farm C");
		assertEquals("0", f.string(Configuration.OrderGroup.CONTENT_URI, "hidden"));

		v = new ContentValues();
		v.put("isClosed", 1);
		f.cr.update(Contracts.TransportationGroup.CONTENT_URI, v, "key = ?", new String[] { group });
		ContractModel.TransportationFilter filter = new ContractModel.TransportationFilter();
		filter.setFilterOn(ContractModel.FilterOn.GROUP);
		filter.setTransportationGroup(group, "Group 1", true);
		contractList().onActivityResult(122, Activity.RESULT_OK, new Intent().putExtra("filter", filter.asBundle()));
		awaitShown("Farm C");
		select(0);
		await(() -> selectedServerId() != null);
		option(R.id.menuitem_reopen_transport);
		await(() -> "0".equals(f.string(Contracts.TransportationGroup.CONTENT_URI, "isClosed")));
	}

	@Test
	public void detailFormShowsTheAmountsAndSavesThePayment() throws Exception {
		f.sync();
		Uri contract = f.contract("c-invoice", "Farm A", NOW);
		ContentValues v = new ContentValues();
		v.put("productId", "product-b");
		v.put("quantity", 2.0);
		v.put("pricePerUnit", 12.0);
		f.cr.insert(Contracts.Position.contentUri(contract), v);
		startStandard();
		awaitShown("Farm A");
		select(0);
		await(() -> {
			list().layout(0, 0, 480, 4000);
			return field(list(), "--amounts") != null;
		});

		View amounts = field(list(), "--amounts");
		assertEquals("24.00", ((TextView) amounts.findViewById(R.id.totalAmount)).getText().toString());
		assertEquals("25.94", ((TextView) amounts.findViewById(R.id.totalAmountIncludingTax)).getText().toString());
		Spinner payment = field(list(), "--payment").findViewById(R.id.spinner);
		payment.setSelection(2);   // cash, credit card, TWINT
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(PaymentTerms.TWINT.ordinal()), f.string(contract, "paymentTerms"));
	}

	@Test
	public void orderPickingMakesTheContractOfTheChosenOrderWithItsDocument() throws Exception {
		f.sync();
		startStandard();
		listView().findViewById(R.id.newContract_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupMenu types = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < types.getMenu().size(); i++) {
			if ("Tourauftrag".equals(types.getMenu().getItem(i).getTitle().toString())) {
				shadowOf(types).getOnMenuItemClickListener().onMenuItemClick(types.getMenu().getItem(i));
			}
		}
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		DisposedOrderSelection orders = Robolectric.buildActivity(DisposedOrderSelection.class, pick).setup().get();
		await(() -> orders.getExpandableListView().getExpandableListAdapter().getGroupCount() == 2);
		orders.getExpandableListView().expandGroup(0);   // c-order-1 comes first in the tour
		await(() -> orders.findViewById(R.id.ok_button).isEnabled());
		orders.findViewById(R.id.ok_button).performClick();
		shadowOf(main).receiveResult(pick, shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
		awaitShown("Muster Anna");
		Uri contract = Uri.withAppendedPath(Contracts.Contract.CONTENT_URI, f.strings(Contracts.Contract.CONTENT_URI, "_id", "orderId = ?", "c-order-1").get(0));
		assertEquals("contact-1", f.string(contract, "partnerId"));

		select(0);
		await(() -> {
			list().layout(0, 0, 480, 4000);
			return field(list(), "--images") != null && field(list(), "--images").getVisibility() == View.VISIBLE;
		});
		View document = ((ViewGroup) field(list(), "--images")).getChildAt(0);   // the order's medias
		assertEquals("anfahrt.pdf", ((TextView) document.findViewById(R.id.media_name)).getText().toString());
		document.performClick();
		Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		assertTrue(new String(f.cr.openInputStream(view.getData()).readAllBytes()).startsWith("%PDF-1.4"));

		// the tour is closed once it has a closed position: one is added and closed in the position list, which
		// hears of the selection with the type that Android, not Robolectric, resolves
		main.sendBroadcast(new Intent("ch.torsatec.mdc.contractSelected").setDataAndType(contract, "vnd.android.cursor.item/vnd.torsatec.contract"));
		View positions = (View) main.findViewById(R.id.positionList_buttons).getParent();
		await(() -> positions.findViewById(R.id.newPosition_button).isEnabled());
		positions.findViewById(R.id.newPosition_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Products.Product.CONTENT_URI, "product-b")).putExtra("serverId", "product-b"));
		ExpandableListView rows = positions.findViewById(android.R.id.list);
		await(() -> rows.getExpandableListAdapter().getGroupCount() == 1);
		ContentValues v = new ContentValues();
		v.put("quantity", 6.0);   // as typed in the position's form
		f.cr.update(Uri.withAppendedPath(Contracts.Position.contentUri(contract), f.strings(Contracts.Position.contentUri(contract), "_id", null).get(0)), v, null, null);
		rows.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		await(() -> positions.findViewById(R.id.completePosition_button).isEnabled());
		positions.findViewById(R.id.completePosition_button).performClick();
		View complete = listView().findViewById(R.id.completeContract_button);
		await(complete::isEnabled);
		complete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(ContractState.CLOSED.ordinal()), f.string(contract, "contractState"));
	}
}
