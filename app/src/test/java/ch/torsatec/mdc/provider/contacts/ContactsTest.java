package ch.torsatec.mdc.provider.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import ch.torsatec.mdc.provider.ProviderFixture;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Test
	public void contactsAddressesAndGroupsAreReadWrittenAndDeleted() {
		ProviderFixture f = new ProviderFixture();
		ContentValues v = new ContentValues();
		v.put(Contacts.Contact.SERVER_ID, "A1");
		v.put(Contacts.Contact.FULL_NAME, "Farm A");
		f.cr.insert(Contacts.Contact.CONTENT_URI, v);
		Uri contact = Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, "A1");
		v = new ContentValues();
		v.put(Contacts.Address.EMAIL, "a@farm.example");
		Uri address = f.cr.insert(Contacts.Address.contentUri(contact), v);
		assertEquals(Arrays.asList("a@farm.example"), f.strings(Contacts.Address.contentUri(contact), Contacts.Address.EMAIL, null));

		v = new ContentValues();
		v.put(Contacts.Group.SERVER_ID, "G1");
		v.put(Contacts.Group.NAME, "Customers");
		f.cr.insert(Contacts.Group.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Contacts.GroupAssignment.GROUP_SERVER_ID, "G1");
		f.cr.insert(Contacts.GroupAssignment.groupAssignmentUri(contact), v);
		String groupId = f.strings(Contacts.Group.CONTENT_URI, Contacts.Group.ID, null).get(0);
		assertEquals(Arrays.asList("Farm A"), f.strings(Contacts.Contact.CONTENT_URI, Contacts.Contact.FULL_NAME,
				Contacts.Contact.GROUP_ID + " = ?", groupId));

		v = new ContentValues();
		v.put(Contacts.Contact.FULL_NAME, "Farm B");
		assertEquals(1, f.cr.update(contact, v, null, null));
		assertEquals("Farm B", f.string(contact, Contacts.Contact.FULL_NAME));
		assertEquals(1, f.cr.delete(address, null, null));
		assertTrue(f.strings(Contacts.Address.contentUri(contact), Contacts.Address.EMAIL, null).isEmpty());
		assertEquals(1, f.cr.delete(contact, null, null));
	}
}
