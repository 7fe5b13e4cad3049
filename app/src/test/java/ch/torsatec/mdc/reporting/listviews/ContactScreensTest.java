package ch.torsatec.mdc.reporting.listviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.reporting.R;

import net.welvobex.model.interface1.cci.AddressType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BackendTestRunner.class)
public class ContactScreensTest {
	private final ListScreens f = new ListScreens();

	private Uri contact(String serverId, String name, String phone) {
		ContentValues v = new ContentValues();
		v.put(Contacts.Contact.SERVER_ID, serverId);
		v.put(Contacts.Contact.FULL_NAME, name);
		f.cr.insert(Contacts.Contact.CONTENT_URI, v);
		Uri contact = Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, serverId);
		v = new ContentValues();
		v.put(Contacts.Address.TYPE, AddressType.PHONE_BUSINESS.ordinal());
		v.put(Contacts.Address.PHONE_NUMBER, phone);
		f.cr.insert(Contacts.Address.contentUri(contact), v);
		return contact;
	}

	private void group(String groupServerId, String... contacts) {
		ContentValues v = new ContentValues();
		v.put(Contacts.Group.SERVER_ID, groupServerId);
		v.put(Contacts.Group.NAME, groupServerId);
		f.cr.insert(Contacts.Group.CONTENT_URI, v);
		for (String c : contacts) {
			v = new ContentValues();
			v.put(Contacts.GroupAssignment.GROUP_SERVER_ID, groupServerId);
			f.cr.insert(Contacts.GroupAssignment.groupAssignmentUri(Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, c)), v);
		}
	}

	@Test
	public void contactListSearchesAndShowsDetailsWithCallMediaAndHtml() throws Exception {
		f.sync();
		ContactList list = Robolectric.buildActivity(ContactList.class).setup().get();
		ListScreens.await(() -> list.adapter.getGroupCount() >= 4);

		((TextView) list.findViewById(R.id.search_text)).setText("Anna");
		ListScreens.await(() -> list.adapter.getGroupCount() == 1);
		ExpandableListView lv = list.getExpandableListView();
		lv.expandGroup(0);
		ListScreens.await(() -> ListScreens.text(lv, "+41 79 000 00 01") != null);

		ViewGroup row = (ViewGroup) ListScreens.text(lv, "+41 79 000 00 01").getParent();
		row.findViewById(R.id.button).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+41 79 000 00 01", call.getDataString());
		// the media strip lists the picture, the html details go to the web view
		assertEquals("hofplan.png", ((TextView) lv.findViewById(R.id.medias).findViewById(R.id.media_name)).getText().toString());
		assertEquals(View.VISIBLE, lv.findViewById(R.id.detail_html).getVisibility());
	}

	public static class Caller extends Activity {
		Intent result;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			result = data;
		}
	}

	@Test
	public void pickContactReturnsTheOnlyMemberAtOnceAndOtherwiseOpensThePicker() {
		contact("A1", "Farm Anna", "1");
		contact("B1", "Bakery Beat", "2");
		contact("C1", "Cheese Carl", "3");
		group("ONE", "A1");
		group("TWO", "B1", "C1");
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();

		ContactSelection.pickContact(caller, 7, "ONE", "Kunde", null, false);
		ListScreens.await(() -> caller.result != null);
		assertEquals("A1", caller.result.getStringExtra(ContactSelection.SERVER_ID_KEY));

		ContactSelection.pickContact(caller, 7, "TWO", "Kunde", "C1", false);
		ListScreens.await(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
		Intent start = shadowOf(caller).getNextStartedActivityForResult().intent;
		ContactSelection picker = Robolectric.buildActivity(ContactSelection.class, start).setup().get();
		ListScreens.await(() -> picker.adapter.getGroupCount() == 2 && picker.okButton.isEnabled());
		picker.okButton.performClick(); // the preselected contact C1 is open
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("Cheese Carl", shadowOf(picker).getResultIntent().getStringExtra(ContactSelection.NAME_KEY));
		assertEquals("C1", shadowOf(picker).getResultIntent().getStringExtra(ContactSelection.SERVER_ID_KEY));
	}
}
