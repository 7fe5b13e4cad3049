package ch.torsatec.mdc.reporting.position;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.reporting.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import net.welvobex.base.codes.NumberScope;
import net.welvobex.base.codes.PositionCreation;
import net.welvobex.model.interface1.cci.ReportType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The providers with a business and a classification K1, and MainActivity showing the positions
 * of a contract as the contract list selects it. AsyncTasks run at once; their results arrive
 * when the main looper idles.
 */
class PositionFixture extends ProviderFixture {
	static final long NOW = System.currentTimeMillis();

	PositionFixture() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		ContentValues v = new ContentValues();
		v.put("serverId", "B1");
		v.put("name", "Agro Services");
		cr.insert(Configuration.Business.CONTENT_URI, v);
		v = new ContentValues();
		v.put("serverId", "K1");
		v.put("name", "Feed");
		cr.insert(Products.Classification.CONTENT_URI, v);
	}

	/** a contract type of the given report type and position creation, for the products of K1 */
	Uri type(String serverId, ReportType reportType, PositionCreation creation) {
		Uri type = contractType(serverId, reportType.ordinal());
		ContentValues v = new ContentValues();
		v.put("positionCreation", creation.code());
		v.put("productClassificationId", "K1");
		cr.update(type, v, null, null);
		return type;
	}

	/** a product of classification K1 */
	public Uri product(String serverId, String name) {
		Uri p = super.product(serverId, name);
		Uri byId = Uri.withAppendedPath(Products.Product.CONTENT_URI, serverId);
		Bundle request = new Bundle();
		request.putParcelable("uri", byId);
		request.putStringArrayList("classification", new ArrayList<>(Collections.singletonList("K1")));
		request.putBoolean("immediate", true);
		cr.call(byId, "updateClassification", null, request);
		return p;
	}

	/** a number spec: scans of the symbology are looked up under its name as prefix */
	void spec(Symbology symbology) {
		ContentValues v = new ContentValues();
		v.put("prefix", symbology.name());
		v.put("scope", NumberScope.PRODUCT_GLOBAL.code());
		v.put("prefixType", symbology.toNumberPrefixType());
		cr.insert(Configuration.NumberSpec.CONTENT_URI, v);
	}

	/** a product number that scans of the given symbology find */
	void number(String serverId, Symbology symbology, String number) {
		spec(symbology);
		ContentValues v = new ContentValues();
		v.put("prefix", symbology.name());
		v.put("number", number);
		cr.insert(Products.ProductNumber.contentUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, serverId)), v);
	}

	/**
	 * Runs the main looper for a moment rather than until it is empty: a list's smooth scroll asks
	 * for frames until it reaches its row, which a list that Robolectric never draws does not.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** idles the main looper until done holds */
	static void await(BooleanSupplier done) {
		idle();
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The contract list's broadcast with the type that Android resolves from the provider before
	 * it matches the receivers' filters (Robolectric matches the intent as it is).
	 */
	static Intent announce(String action, Uri contract) {
		return new Intent(action).setDataAndType(contract, "vnd.android.cursor.item/vnd.torsatec.contract");
	}

	/** MainActivity with the contract selected (none if null), as ContractListController announces it */
	MainActivity main(Uri contract) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		if (contract != null) {
			context.sendBroadcast(announce("ch.torsatec.mdc.contractSelected", contract));
			idle();
		}
		return main;
	}
}
