package ch.torsatec.mdc.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.config.sync.rest.SyncConfig;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contacts.sync.rest.SyncAdapter;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.StandInBackend;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;

import java.util.ArrayList;
import java.util.List;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.model.interface1.cci.DataType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The four providers, registered under their authorities as the manifest does, and the rows the
 * provider tests build on.
 */
public class ProviderFixture {
	public final Context context = RuntimeEnvironment.getApplication();
	public final ContentResolver cr = context.getContentResolver();

	public ProviderFixture() {
		Robolectric.buildContentProvider(Configuration.class).create(Configuration.AUTHORITY);
		Robolectric.buildContentProvider(Products.class).create(Products.AUTHORITY);
		Robolectric.buildContentProvider(Contacts.class).create(Contacts.AUTHORITY);
		Robolectric.buildContentProvider(Contracts.class).create(Contracts.AUTHORITY);
	}

	/** the stand-in backend's config (business, resources), contacts and products, as anna's sync adapters bring them */
	public void syncSeed() throws Exception {
		StandInBackend.ensureRunning();
		Account account = new Account("anna", TorsatecAccount.ACCOUNT_TYPE);
		AccountManager.get(context).addAccountExplicitly(account, "legacy-token-anna", null);
		new SyncConfig(context).performSync(account, false);
		new SyncAdapter(context).onPerformSync(account, new Bundle(), Contacts.AUTHORITY, null, new SyncResult());
		new ch.torsatec.mdc.provider.products.sync.rest.SyncAdapter(context).onPerformSync(account, new Bundle(), Products.AUTHORITY, null,
				new SyncResult());
	}

	/** a contract type with the given server id and report type ordinal */
	public Uri contractType(String serverId, int reportType) {
		ContentValues v = new ContentValues();
		v.put("serverId", serverId);
		v.put("name", "Type " + serverId);
		v.put("reportType", reportType);
		return cr.insert(Configuration.ContractType.CONTENT_URI, v);
	}

	public Uri product(String serverId, String name) {
		ContentValues v = new ContentValues();
		v.put("serverId", serverId);
		v.put("name", name);
		v.put("uom", "Stk");
		v.put("productType", 0);
		return cr.insert(Products.Product.CONTENT_URI, v);
	}

	public Uri contract(String contractType, String partner, long date) {
		ContentValues v = new ContentValues();
		v.put("contractType", contractType);
		v.put("partnerName", partner);
		v.put("contractDate1", date);
		return cr.insert(Contracts.Contract.CONTENT_URI, v);
	}

	public Uri position(Uri contract, String productId) {
		ContentValues v = new ContentValues();
		v.put("productId", productId);
		return cr.insert(Contracts.Position.contentUri(contract), v);
	}

	/** a config row (contract type, product, contract or position config collection) */
	public Uri config(Uri configUri, String type, ConfigEditor editor, DataType dataType, String column, Object value) {
		ContentValues v = new ContentValues();
		v.put("configType", type);
		v.put("configEditor", editor.ordinal());
		v.put("datatype", dataType.ordinal());
		v.put("need", 0);
		if (value instanceof Long) {
			v.put(column, (Long) value);
		} else if (value instanceof Double) {
			v.put(column, (Double) value);
		} else if (value instanceof Integer) {
			v.put(column, (Integer) value);
		} else {
			v.put(column, (String) value);
		}
		return cr.insert(configUri, v);
	}

	public List<String> strings(Uri uri, String column, String selection, String... args) {
		List<String> result = new ArrayList<>();
		try (Cursor c = cr.query(uri, new String[] { column }, selection, args.length == 0 ? null : args, null)) {
			while (c.moveToNext()) {
				result.add(c.getString(0));
			}
		}
		return result;
	}

	public String string(Uri uri, String column) {
		List<String> values = strings(uri, column, null);
		return values.isEmpty() ? null : values.get(0);
	}
}
