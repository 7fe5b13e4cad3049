package ch.torsatec.mdc.reporting.listviews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.scanner.ScannerService;

import com.handheldgroup.serialport.SerialPort;

import java.util.List;

import net.welvobex.base.codes.ScannerSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

@RunWith(BackendTestRunner.class)
public class ProductScreensTest {
	private final ListScreens f = new ListScreens();

	private Uri product(String serverId, String name) {
		Uri p = f.product(serverId, name);
		ContentValues v = new ContentValues();
		v.put("searchIndex", name.replace(" ", ""));
		f.cr.update(p, v, null, null);
		return p;
	}

	public static class Caller extends Fragment {
		int resultCode;
		Intent result;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.resultCode = resultCode;
			result = data;
		}
	}

	private Caller caller() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Caller caller = new Caller();
		host.getFragmentManager().beginTransaction().add(caller, "caller").commitNow();
		return caller;
	}

	private ProductSelection picker(Caller caller) {
		ListScreens.await(() -> shadowOf(caller.getActivity()).peekNextStartedActivityForResult() != null);
		Intent start = shadowOf(caller.getActivity()).getNextStartedActivityForResult().intent;
		ProductSelection s = Robolectric.buildActivity(ProductSelection.class, start).setup().get();
		ListScreens.await(() -> s.adapter.getGroupCount() == 2);
		return s;
	}

	@Test
	public void productListSearchesAndFindsTheScannedTag() throws Exception {
		f.sync();   // product-c, Kuh Bella, carries the RFID FDX number F:756000000000001
		// the scanner service with the Nautiz X6 reader stand-in, bound as the system would
		Preferences.getEditor(f.context).setScanner1Type(ScannerSupport.NAUTIZ_X6_RFID.ordinal())
				.setScanner1Timeout(0).setScanner1Keys(List.of(KeyEvent.KEYCODE_F1)).apply();
		ServiceController<ScannerService> service = Robolectric.buildService(ScannerService.class).create().startCommand(0, 1);
		ScannerService.Binder binder = (ScannerService.Binder) service.get().onBind(null);
		shadowOf((android.app.Application) f.context)
				.setComponentNameAndServiceForBindService(new ComponentName(f.context, ScannerService.class), binder);
		try {
			ProductList list = Robolectric.buildActivity(ProductList.class, new Intent()).setup().get();
			ListScreens.await(() -> list.adapter.getGroupCount() >= 3);
			((TextView) list.findViewById(R.id.search_text)).setText("stroh");
			ListScreens.await(() -> list.adapter.getGroupCount() == 1);

			KeyEvent trigger = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1);
			ListScreens.await(() -> list.onKeyDown(KeyEvent.KEYCODE_F1, trigger)); // once the service's driver is up
			byte[] tag = new byte[22];
			System.arraycopy(new byte[] { 2, -1, -16, 0x23, 16 }, 0, tag, 0, 5);
			System.arraycopy("756000000000001".getBytes(), 0, tag, 5, 15);
			tag[21] = 3;
			SerialPort.opened(SerialPort.getSerialPath()).receive(tag);
			// the one hit is expanded at once and its details are loaded
			ListScreens.await(() -> list.adapter.getGroupCount() == 1 && list.getExpandableListView().isGroupExpanded(0)
					&& ListScreens.text(list.getExpandableListView(), "Kuh Bella") != null);
		} finally {
			service.destroy();
		}
	}

	@Test
	public void pickProductReturnsASingleMatchAtOnce() {
		product("P1", "Hay bale");
		product("P2", "Straw bale");
		Caller caller = caller();
		ProductSelection.pickProduct(caller, 4, null, null, null, "Produkt", null, null, null, new String[] {"P2", "P9"}, false, false, false);
		ListScreens.await(() -> caller.result != null);
		assertEquals(Activity.RESULT_OK, caller.resultCode);
		assertEquals("Straw bale", caller.result.getStringExtra(ProductSelection.NAME_KEY));
		assertEquals("P2", caller.result.getStringExtra(ProductSelection.PRODUCT_ID_KEY));
	}

	@Test
	public void productPickerReturnsTheChosenProductANewOneOrTheMemoList() {
		product("P1", "Hay bale");
		product("P2", "Straw bale");
		Caller caller = caller();
		ProductSelection.pickProduct(caller, 4, null, null, null, "Produkt", null, null, null, null, false, true, false);
		ProductSelection s = picker(caller);
		assertEquals(View.GONE, s.findViewById(R.id.new_button).getVisibility());
		s.getExpandableListView().expandGroup(1);
		ListScreens.await(() -> s.okButton.isEnabled());
		s.okButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("P2", shadowOf(s).getResultIntent().getStringExtra(ProductSelection.PRODUCT_ID_KEY));
		assertFalse(shadowOf(s).getResultIntent().getBooleanExtra(ProductSelection.CHOICE_HOLDER_FLAG_KEY, true));

		ProductSelection.pickProduct(caller, 4, null, null, null, "Produkt", null, null, null, null, false, true, false);
		ProductSelection memo = picker(caller);
		memo.findViewById(R.id.memolist_button).performClick();
		assertEquals(ProductSelection.RESULT_MEMOLIST, shadowOf(memo).getResultCode());

		ProductSelection.pickProduct(caller, 4, null, null, null, "Produkt", null, null, null, null, true, false, false);
		ProductSelection create = picker(caller);
		assertEquals(View.GONE, create.findViewById(R.id.memolist_button).getVisibility());
		create.findViewById(R.id.new_button).performClick();
		assertEquals(ProductSelection.RESULT_CREATE_NEW, shadowOf(create).getResultCode());
	}

	@Test
	public void productSelectionMultiReturnsTheCheckedProducts() {
		product("P1", "Hay bale");
		product("P2", "Straw bale");
		product("P3", "Wheat");
		ProductSelectionMulti s = Robolectric.buildActivity(ProductSelectionMulti.class,
				new Intent().putExtra(ProductSelectionMulti.TITLE_KEY, "Produkte")).setup().get();
		ListScreens.await(() -> s.adapter.getGroupCount() == 3);
		((TextView) s.findViewById(R.id.search_text)).setText("bale");
		ListScreens.await(() -> s.adapter.getGroupCount() == 2 && s.getExpandableListView().getChildCount() >= 2);
		for (int i = 0; i < 2; i++) {
			final int row = i;
			ListScreens.await(() -> s.getExpandableListView().getChildAt(row) != null);
			s.getExpandableListView().getChildAt(row).findViewById(R.id.selector).performClick();
		}
		s.okButton.performClick();
		Intent result = shadowOf(s).getResultIntent();
		assertArrayEquals(new String[] { "Straw bale", "Hay bale" }, result.getStringArrayExtra(ProductSelectionMulti.NAME_KEY));
		assertEquals(Uri.withAppendedPath(Products.Product.CONTENT_URI, "P2"), result.getParcelableArrayExtra(ProductSelectionMulti.URIS_KEY)[0]);
	}
}
