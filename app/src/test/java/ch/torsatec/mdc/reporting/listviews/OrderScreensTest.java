package ch.torsatec.mdc.reporting.listviews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;

import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.reporting.R;

import net.welvobex.model.interface1.cci.AddressType;
import net.welvobex.model.interface1.cci.ReportType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {
	private final ListScreens f = new ListScreens();

	private Uri order(String serverId, String name, String partnerId, String partnerName, String group) {
		ContentValues v = new ContentValues();
		v.put(Configuration.Order.SERVER_ID, serverId);
		v.put(Configuration.Order.NAME, name);
		v.put(Configuration.Order.PARTNER_ID, partnerId);
		v.put(Configuration.Order.PARTNER_NAME, partnerName);
		v.put(Configuration.Order.ORDER_DATE, System.currentTimeMillis() - 86_400_000L);
		v.put(Configuration.Order.PLANNED_DURATION_HRS, 1.5);
		Uri order = f.cr.insert(Configuration.Order.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Configuration.OrderGroupAssignment.ORDER_ID, order.getLastPathSegment());
		v.put(Configuration.OrderGroupAssignment.ORDER_SERVER_ID, serverId);
		v.put(Configuration.OrderGroupAssignment.GROUP_SERVER_ID, group);
		f.cr.insert(Configuration.OrderGroupAssignment.CONTENT_URI, v);
		return order;
	}

	private void seed() throws Exception {
		ContentValues v = new ContentValues();
		v.put(Contacts.Contact.SERVER_ID, "A1");
		v.put(Contacts.Contact.FULL_NAME, "Farm Anna");
		f.cr.insert(Contacts.Contact.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Contacts.Address.TYPE, AddressType.PHONE_MOBILE.ordinal());
		v.put(Contacts.Address.PHONE_NUMBER, "079 555 66 77");
		f.cr.insert(Contacts.Address.contentUri(Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, "A1")), v);
		Uri hay = order("O1", "Hay delivery", "A1", "Farm Anna", "G1");
		order("O2", "Straw", "B1", "Bakery Beat", "G1");
		order("O3", "Other group", "A1", "Farm Anna", "G2");
		f.media(Configuration.Media.contentUri(hay), "M1", "map.pdf", "application/pdf", false, "%PDF");
	}

	private static Intent start(Class<?> screen, String key, Object value, boolean readOnly) {
		Intent i = new Intent().setClassName("ch.torsatec.mdc.reporting.mdm", screen.getName()).putExtra("readOnly", readOnly);
		return value instanceof String[] ? i.putExtra(key, (String[]) value) : i.putExtra(key, (String) value);
	}

	@Test
	public void orderSelectionPicksAnOrderOfTheGroupWithItsDetailsCallAndMedia() throws Exception {
		seed();
		OrderSelection s = Robolectric.buildActivity(OrderSelection.class, start(OrderSelection.class, OrderSelection.GROUP_ID_KEY, "G1", false)).setup().get();
		ListScreens.await(() -> s.adapter.getGroupCount() == 2);
		assertTrue(!s.okButton.isEnabled());
		ExpandableListView lv = s.getExpandableListView();
		lv.expandGroup(1); // sorted by partner: Bakery Beat, Farm Anna
		ListScreens.await(() -> ListScreens.text(lv, "map.pdf") != null);
		assertTrue(s.okButton.isEnabled());

		((View) ListScreens.text(lv, "079 555 66 77").getParent()).findViewById(R.id.button).performClick();
		assertEquals("tel:079 555 66 77", shadowOf(s).getNextStartedActivity().getDataString());
		((View) ListScreens.text(lv, "map.pdf").getParent()).performClick();
		Intent view = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("ch.torsatec.mdc.files", view.getData().getAuthority());
		assertEquals("%PDF", new String(f.cr.openInputStream(view.getData()).readAllBytes()));

		s.okButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();
		assertEquals("O1", result.getStringExtra(OrderSelection.SERVER_ID_KEY));
		assertEquals("Farm Anna", result.getStringExtra(OrderSelection.PARTNER_NAME_KEY));
		assertEquals("A1", result.getStringExtra(OrderSelection.PARTNER_ID_KEY));
	}

	@Test
	public void readOnlyOrderSelectionShowsOnlyTheGivenOrderWithoutOk() throws Exception {
		seed();
		Intent i = start(OrderSelection.class, OrderSelection.GROUP_ID_KEY, "G1", true).putExtra(OrderSelection.SERVER_ID_KEY, "O2");
		OrderSelection s = Robolectric.buildActivity(OrderSelection.class, i).setup().get();
		ListScreens.await(() -> s.adapter.getGroupCount() == 1 && ListScreens.text(s.getExpandableListView(), "1.5") != null);
		assertEquals(View.GONE, s.okButton.getVisibility());
		assertEquals(s.getString(R.string.title_display_single_order), s.getTitle().toString());
	}

	@Test
	public void disposedOrderSelectionReturnsTheOrderWithTheGroupsScheduledTypes() throws Exception {
		seed();
		ContentValues v = new ContentValues();
		v.put(Configuration.ContractType.ORDER_GROUP_ID, "G1");
		f.cr.update(f.contractType("CT-S", ReportType.SCHEDULED.ordinal()), v, null, null);
		f.cr.update(f.contractType("CT-X", ReportType.STANDARD.ordinal()), v, null, null);
		DisposedOrderSelection s = Robolectric.buildActivity(DisposedOrderSelection.class,
				start(DisposedOrderSelection.class, DisposedOrderSelection.GROUP_IDS_KEY, new String[] { "G1" }, false)).setup().get();
		ListScreens.await(() -> s.adapter.getGroupCount() == 2);
		// no resource is set: the warning shows and all orders are listed
		assertEquals(View.VISIBLE, s.findViewById(R.id.warning_group).getVisibility());
		s.getExpandableListView().expandGroup(0);
		ListScreens.await(() -> ListScreens.text(s.getExpandableListView(), "1.5") != null);
		s.okButton.performClick();
		Intent result = shadowOf(s).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertArrayEquals(new String[] { "CT-S" }, result.getStringArrayExtra(DisposedOrderSelection.TYPE_ID_KEY));
	}
}
