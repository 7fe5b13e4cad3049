package ch.torsatec.mdc.reporting.listviews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.reporting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BackendTestRunner.class)
public class OrderScreensTest {
	private final ListScreens f = new ListScreens();

	private static Intent start(Class<?> screen, String key, Object value, boolean readOnly) {
		Intent i = new Intent().setClassName("ch.torsatec.mdc.reporting.mdm", screen.getName()).putExtra("readOnly", readOnly);
		return value instanceof String[] ? i.putExtra(key, (String[]) value) : i.putExtra(key, (String) value);
	}

	@Test
	public void orderSelectionPicksAnOrderOfTheGroupWithItsDetailsCallAndMedia() throws Exception {
		f.sync();
		OrderSelection s = Robolectric.buildActivity(OrderSelection.class, start(OrderSelection.class, OrderSelection.GROUP_ID_KEY, "c-group", false)).setup().get();
		ListScreens.await(() -> s.adapter.getGroupCount() == 2);
		assertTrue(!s.okButton.isEnabled());
		ExpandableListView lv = s.getExpandableListView();
		lv.expandGroup(1); // sorted by partner: Keller Beat, Muster Anna
		ListScreens.await(() -> ListScreens.text(lv, "anfahrt.pdf") != null);
		assertTrue(s.okButton.isEnabled());

		((View) ListScreens.text(lv, "+41 79 000 00 01").getParent()).findViewById(R.id.button).performClick();
		assertEquals("tel:+41 79 000 00 01", shadowOf(s).getNextStartedActivity().getDataString());
		((View) ListScreens.text(lv, "anfahrt.pdf").getParent()).performClick();
		Intent view = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("ch.torsatec.mdc.files", view.getData().getAuthority());
		assertTrue(new String(f.cr.openInputStream(view.getData()).readAllBytes()).startsWith("%PDF-1.4"));

		s.okButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();
		assertEquals("c-order-1", result.getStringExtra(OrderSelection.SERVER_ID_KEY));
		assertEquals("Muster Anna", result.getStringExtra(OrderSelection.PARTNER_NAME_KEY));
		assertEquals("contact-1", result.getStringExtra(OrderSelection.PARTNER_ID_KEY));
	}

	@Test
	public void readOnlyOrderSelectionShowsOnlyTheGivenOrderWithoutOk() throws Exception {
		f.sync();
		Intent i = start(OrderSelection.class, OrderSelection.GROUP_ID_KEY, "c-group", true).putExtra(OrderSelection.SERVER_ID_KEY, "c-order-2");
		OrderSelection s = Robolectric.buildActivity(OrderSelection.class, i).setup().get();
		ListScreens.await(() -> s.adapter.getGroupCount() == 1 && ListScreens.text(s.getExpandableListView(), "Hauptgasse 5, 4500 Solothurn") != null);
		assertEquals(View.GONE, s.okButton.getVisibility());
		assertEquals(s.getString(R.string.title_display_single_order), s.getTitle().toString());
	}

	@Test
	public void disposedOrderSelectionReturnsTheOrderWithTheGroupsScheduledTypes() throws Exception {
		f.sync();
		DisposedOrderSelection s = Robolectric.buildActivity(DisposedOrderSelection.class,
				start(DisposedOrderSelection.class, DisposedOrderSelection.GROUP_IDS_KEY, new String[] { "c-group" }, false)).setup().get();
		ListScreens.await(() -> s.adapter.getGroupCount() == 2);
		// no resource is set: the warning shows and all orders are listed
		assertEquals(View.VISIBLE, s.findViewById(R.id.warning_group).getVisibility());
		s.getExpandableListView().expandGroup(0);
		ListScreens.await(() -> ListScreens.text(s.getExpandableListView(), "+41 79 000 00 01") != null);
		s.okButton.performClick();
		Intent result = shadowOf(s).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertArrayEquals(new String[] { "c-tour" }, result.getStringArrayExtra(DisposedOrderSelection.TYPE_ID_KEY));
	}
}
