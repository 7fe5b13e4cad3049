/*
 * Mirrors server-side configuration onto rows of the local content provider: a business with its
 * coordinates, keyword lists, resources, media and number specs, plus contract types, orders with
 * their positions, and order groups with group assignments. Lookup helpers query the provider
 * directly for server ids or local `_id` values. The add, update and delete methods mostly build
 * `ContentProviderOperation`s and append them to a caller-supplied `BatchOperation`, so the caller
 * decides when they are applied. Some methods execute the batch mid-way: before a business logo is
 * streamed, and when the URI of a newly inserted contract type or order is needed for its child
 * rows. The update methods reconcile child rows: they read what is stored, update matches, insert
 * new entries and queue deletes for rows the server no longer sends.
 */
package ch.torsatec.mdc.provider.config.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.settings.Preferences.Editor;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.BatchOperation;
import ch.torsatec.mdc.provider.tools.SyncUtils;

import java.io.OutputStream;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.melmetra.lifestock.kernel.interface1.jmi1.BusinessConfigT;
import org.melmetra.lifestock.kernel.interface1.jmi1.ConfigItemT;
import org.melmetra.lifestock.kernel.interface1.jmi1.ContractTypeT;
import org.melmetra.lifestock.kernel.interface1.jmi1.KeywordListT;
import org.melmetra.lifestock.kernel.interface1.jmi1.LngLatT;
import org.melmetra.lifestock.kernel.interface1.jmi1.MediaInfoT;
import org.melmetra.lifestock.kernel.interface1.jmi1.NumberSpecT;
import org.melmetra.lifestock.kernel.interface1.jmi1.OrderGroupAssignmentT;
import org.melmetra.lifestock.kernel.interface1.jmi1.OrderGroupT;
import org.melmetra.lifestock.kernel.interface1.jmi1.OrderPositionT;
import org.melmetra.lifestock.kernel.interface1.jmi1.OrderT;
import org.melmetra.lifestock.kernel.interface1.jmi1.ResourceT;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public final class ConfigManager {

	/**
	 * Log tag for every message written by this class, taken from the class's simple name.
	 */
	private static String TAG = ConfigManager.class.getSimpleName();


	/**
	 * Returns the `serverId` of every stored business row, in the provider's default order; a null
	 * cursor yields an empty array.
	 */
	public static String[] getBusinessSeverIds(Context context) {
		Cursor c = context.getContentResolver().query(Configuration.Business.CONTENT_URI,
		new String[]{"serverId"}, null, null, null);
		if (c != null) {
			// The array is sized from the cursor's row count before iterating, so each row fills
			// exactly one slot.
			String[] array = new String[c.getCount()];
			int i = 0;
			try {
				while (c.moveToNext()) {
					array[i++] = c.getString(0);
				}
			} finally {
				c.close();
			}
			return array;
		}
		return new String[0];
	}

	/**
	 * Collects the `orderServerId` values of all group assignments. Several assignments can share
	 * one order, so a set removes repeats and the result has no defined order.
	 */
	public static String[] getOrderIds(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Configuration.OrderGroupAssignment.CONTENT_URI, new String[]{"orderServerId"}, null, null, null);
			Set<String> assignments = new HashSet<String>();
			while (cursor.moveToNext()) {
				assignments.add(cursor.getString(0));
			}
			return assignments.toArray(new String[]{});
		} finally {
			// Failures from `close` are ignored here, including a cursor left null by the query.
			try {
				cursor.close();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Same pattern as `getBusinessSeverIds`, applied to contract type rows: one `serverId` per
	 * row, or an empty array on a null cursor.
	 */
	public static String[] getContractTypeSeverIds(Context context) {
		Cursor c = context.getContentResolver().query(Configuration.ContractType.CONTENT_URI,
			new String[]{"serverId"}, null, null, null);
		if (c != null) {
			String[] array = new String[c.getCount()];
			int i = 0;
			try {
				while (c.moveToNext()) {
					array[i++] = c.getString(0);
				}
			} finally {
				c.close();
			}
			return array;
		}
		return new String[0];
	}

	/**
	 * Finds the local `_id` of the assignment linking the given server order id and server group
	 * id. If several rows match, the first one in the cursor wins. Returns -1 when none match, and
	 * `updateOrder` treats only values above 0 as found.
	 */
	public static long lookupAssignmentId(Context context, String orderId, String groupId) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Configuration.OrderGroupAssignment.CONTENT_URI, new String[]{"_id"}, "orderServerId = ? AND groupServerId = ?", new String[]{orderId, groupId}, null);
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			} else {
				return -1;
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Maps an order's server id to its local `_id`, or -1 when no such row is stored yet.
	 * `addGroupAssignment` uses the result to fill the `orderId` column.
	 */
	public static long lookupOrderId(Context context, String id) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Configuration.Order.CONTENT_URI, new String[]{"_id"}, "serverId = ? ", new String[]{id}, null);
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			} else {
				return -1;
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Maps a group's server id to its local `_id`, or -1 when absent. It is used by
	 * `addGroupAssignment` and by `deleteGroup`.
	 */
	public static long lookupGroupId(Context context, String id) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Configuration.OrderGroup.CONTENT_URI, new String[]{"_id"}, "serverId = ? ", new String[]{id}, null);
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			} else {
				return -1;
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Queues an update of the stored business row and brings its child tables in line with the
	 * server object. Coordinates are also deleted immediately. The batch is executed mid-way when
	 * a logo is present, and the currency preference is written at once. It throws whatever batch
	 * execution, stream writing or currency parsing throws.
	 */
	public static void updateBusiness(Context context, BusinessConfigT business, BatchOperation batch) throws Exception {

		AcoLog.i(TAG, "update " + business.getBusinessId());
		Builder builder;
		// The business row is addressed by its server id appended as a path segment, not by
		// numeric `_id`. The same URI later receives the logo bytes.
		Uri businessUri = Uri.withAppendedPath(Configuration.Business.CONTENT_URI, business.getBusinessId());

		// This update targets the business row addressed by its server id.
		builder = ContentProviderOperation.newUpdate(businessUri);
		builder.withValue("name", business.getBusinessName());
		builder.withValue("vatNumber", business.getVatNumber());
		builder.withValue("address", business.getBusinessAddress());
		builder.withValue("clientEmployeesGroupId", business.getClientEmployeeGroupId());
		builder.withValue("settingsProtection", business.getSettingsProtection());
		// The Boolean flags may be null, and null is stored as false.
		builder.withValue("locationTraceEneabled", (business.isLocationTraceEnabled() != null && business.isLocationTraceEnabled()));
		builder.withValue("orderPositionsLocked", (business.isOrderPositionsLocked() != null && business.isOrderPositionsLocked()));
		// Feature numbers are joined with commas, so [3, 7, 12] becomes "3,7,12". An empty list
		// stores null and clears the column, whereas `addBusiness` leaves the column out in that
		// case.
		StringBuilder sb = new StringBuilder();
		String sep = "";
		for (Integer f : business.getDynamicFeatures()) {
			sb.append(sep);
			sb.append(f.toString());
			sep = ",";
		}
		if (sb.length() > 0) {
			builder.withValue("dynamicFeatures", sb.toString());
		} else {
			builder.withValue("dynamicFeatures", null);
		}
		batch.add(builder.build());


		// This delete runs at once through the resolver, not through the batch. Every stored
		// coordinate is gone before the queued inserts below are applied.
		context.getContentResolver().delete(Configuration.BusinessCoordinates.CONTENT_URI, null, null);
		for (LngLatT p : business.getCoordinates()) {
			builder = ContentProviderOperation.newInsert(Configuration.BusinessCoordinates.CONTENT_URI);
			builder.withValue("lat", p.getLatitude().doubleValue());
			builder.withValue("lng", p.getLongitude().doubleValue());
			batch.add(builder.build());
		}

		Cursor cursor = null;
		try {
			// Maps each stored keyword list name to its local `_id`, so server lists are matched
			// by name.
			Map<String, Long> keywordMap = new HashMap<>();
			cursor = context.getContentResolver().query(Configuration.Keywords.CONTENT_URI, new String[]{"_id", "name"}, null, null, null);
			while (cursor.moveToNext()) {
				// duplicate names: drop all keyword lists and insert them anew
				if (keywordMap.put(cursor.getString(1), cursor.getLong(0)) != null) {
					// After clearing, every server list takes the insert branch. The table-wide
					// delete was queued before those inserts, so the batch removes all rows first
					// and then rebuilds them.
					keywordMap.clear();
					batch.add(ContentProviderOperation.newDelete(Configuration.Keywords.CONTENT_URI).build());
					break;
				}
			}
			for (KeywordListT p : business.getKeywordList()) {
				// Keywords are joined with "##", so ["a", "b"] becomes "a##b". An empty keyword
				// list stores an empty string.
				StringBuilder str = new StringBuilder();
				sep = "";
				for (String s : p.getKeywords()) {
					str.append(sep + s);
					sep = "##";
				}
				if (!keywordMap.containsKey(p.getName())) {
					builder = ContentProviderOperation.newInsert(Configuration.Keywords.CONTENT_URI);
					builder.withValue("name", p.getName());
					builder.withValue("keywordlist", str.toString());
					batch.add(builder.build());
				} else {
					builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Configuration.Keywords.CONTENT_URI, keywordMap.get(p.getName())));
					builder.withValue("name", p.getName());
					builder.withValue("keywordlist", str.toString());
					batch.add(builder.build());
				}
				// Removing each matched name leaves only the stored lists that the server no
				// longer sends.
				keywordMap.remove(p.getName());
			}
			// Each leftover entry is a stale list and is queued for deletion by its `_id`.
			for (Long xid : keywordMap.values()) {
				batch.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(Configuration.Keywords.CONTENT_URI, xid)).build());
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}


		// Maps resource `serverId` to local `_id`, so that server resources are either updated in
		// place or inserted.
		Map<String, Long> resouceMap = new HashMap<String, Long>();
		cursor = null;
		try {
			cursor = context.getContentResolver().query(Configuration.Resource.CONTENT_URI, new String[]{"_id", "serverId"}, null, null, null);
			while (cursor.moveToNext()) {
				resouceMap.put(cursor.getString(1), cursor.getLong(0));
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		// `sortKey` counts from 0 in server order for inserts and updates alike. For example,
		// resources A, B and C get 0, 1 and 2, whether they are new or already stored.
		int sortKey = 0;
		for (ResourceT resouce : business.getResources()) {
			Builder insert;
			if (!resouceMap.containsKey(resouce.getResourceId())) {
				// insert
				insert = ContentProviderOperation.newInsert(Configuration.Resource.CONTENT_URI);
				insert.withValue("serverId", resouce.getResourceId());
				insert.withValue("name", resouce.getName());
				insert.withValue("sortKey", sortKey++);
				batch.add(insert.build());
			} else {
				// update
				Builder update = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Configuration.Resource.CONTENT_URI, resouceMap.get(resouce.getResourceId())));
				update.withValue("name", resouce.getName());
				update.withValue("sortKey", sortKey++);
				batch.add(update.build());
			}
			// Matched ids are removed, so the loop below deletes only the resources the server
			// dropped.
			resouceMap.remove(resouce.getResourceId());
		}
		for (Long xid : resouceMap.values()) {
			batch.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(Configuration.Resource.CONTENT_URI, xid)).build());
		}

		// The batch is executed first so the business row is updated before its logo is written
		// through `openOutputStream` on the same URI. Without a logo, or with an empty one, the
		// stored logo is left untouched.
		if (business.getLogo() != null && business.getLogo().length > 0) {
			batch.execute();
			OutputStream stream = context.getContentResolver().openOutputStream(businessUri);
			try {
				stream.write(business.getLogo());
			} finally {
				stream.close();
			}
		}

		cursor = null;
		try {
			// Business media are only pruned here. Stored rows whose `serverId` is missing from
			// the server's media list are queued for deletion, and nothing is inserted.
			List<MediaInfoT> infos = business.getMediaInfo();
			Set<String> mediaIdSet = new HashSet<String>();
			for (MediaInfoT info : infos) {
				mediaIdSet.add(info.getMediaId());
			}
			cursor = context.getContentResolver().query(Configuration.Media.BUSINESS_MEDIA_URI, new String[]{"_id", "serverId"}, null, null, null);
			while (cursor.moveToNext()) {
				if (!mediaIdSet.contains(cursor.getString(1))) {
					Uri deletUri = ContentUris.withAppendedId(Configuration.Media.BUSINESS_MEDIA_URI, cursor.getLong(0));
					batch.add(ContentProviderOperation.newDelete(deletUri).build());
				}
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}

		// The currency defaults to "CHF" when the server sends none. The preference is written
		// only when the code differs from the current one. `Currency.getInstance` throws
		// `IllegalArgumentException` for an unknown code, and that exception propagates out of
		// this method.
		String currency = "CHF";
		if (business.getCurrency() != null) {
			currency = business.getCurrency();
		}
		if (!currency.equals(Preferences.getCurrency(context).getCurrencyCode())) {
			Editor edit = Preferences.getEditor(context);
			edit.setCurrency(Currency.getInstance(currency));
			edit.apply();
		}

		// Number specs are replaced wholesale. The table-wide delete is queued ahead of the
		// inserts, so the batch applies it first.
		batch.add(ContentProviderOperation.newDelete(Configuration.NumberSpec.CONTENT_URI).build());
		for (NumberSpecT p : business.getNumberSpec()) {
			AcoLog.d(TAG, p.getPrefix() + " " + p.getScope());
			builder = ContentProviderOperation.newInsert(Configuration.NumberSpec.CONTENT_URI);
			builder.withValue("format", p.getFormat());
			builder.withValue("helpText", p.getHelpText());
			builder.withValue("prefixType", p.getNumberType());
			builder.withValue("prefix", p.getPrefix());
			builder.withValue("scope", p.getScope());
			// The boolean is stored as 1 or 0.
			builder.withValue("searchable", p.isSearchable() ? 1 : 0);
			batch.add(builder.build());
		}
	}

	/**
	 * Queues the insert of a business that is not stored yet, along with its coordinates, keyword
	 * lists, resources and number specs. Nothing is read back or reconciled, because no child rows
	 * are expected to exist. It shares the logo and currency handling of `updateBusiness`.
	 */
	public static void addBusiness(Context context, BusinessConfigT business, BatchOperation batch) throws Exception {

		AcoLog.i(TAG, "add " + business.getBusinessId());
		Builder builder;

		builder = ContentProviderOperation.newInsert(Configuration.Business.CONTENT_URI);
		builder.withValue("serverId", business.getBusinessId());
		builder.withValue("name", business.getBusinessName());
		builder.withValue("vatNumber", business.getVatNumber());
		builder.withValue("address", business.getBusinessAddress());
		builder.withValue("settingsProtection", business.getSettingsProtection());
		// The column is set only when the value is non-null, unlike in `updateBusiness`, which
		// always writes it.
		if (business.getClientEmployeeGroupId() != null) {
			builder.withValue("clientEmployeesGroupId", business.getClientEmployeeGroupId());
		}
		builder.withValue("locationTraceEneabled", (business.isLocationTraceEnabled() != null && business.isLocationTraceEnabled()));
		builder.withValue("orderPositionsLocked", (business.isOrderPositionsLocked() != null && business.isOrderPositionsLocked()));
		StringBuilder sb = new StringBuilder();
		String sep = "";
		for (Integer f : business.getDynamicFeatures()) {
			sb.append(sep);
			sb.append(f.toString());
			sep = ",";
		}
		// An empty feature list leaves `dynamicFeatures` unset rather than storing null.
		if (sb.length() > 0) {
			builder.withValue("dynamicFeatures", sb.toString());
		}
		batch.add(builder.build());

		for (LngLatT p : business.getCoordinates()) {
			builder = ContentProviderOperation.newInsert(Configuration.BusinessCoordinates.CONTENT_URI);
			builder.withValue("lat", p.getLatitude().doubleValue());
			builder.withValue("lng", p.getLongitude().doubleValue());
			batch.add(builder.build());
		}

		for (KeywordListT p : business.getKeywordList()) {
			builder = ContentProviderOperation.newInsert(Configuration.Keywords.CONTENT_URI);
			builder.withValue("name", p.getName());
			StringBuilder str = new StringBuilder();
			sep = "";
			for (String s : p.getKeywords()) {
				str.append(sep + s);
				sep = "##";
			}
			builder.withValue("keywordlist", str.toString());
			batch.add(builder.build());
		}

		// Resources are numbered 0, 1, 2 and so on in server order, the same way as in
		// `updateBusiness`.
		int sortKey = 0;
		for (ResourceT r : business.getResources()) {
			builder = ContentProviderOperation.newInsert(Configuration.Resource.CONTENT_URI);
			builder.withValue("serverId", r.getResourceId());
			builder.withValue("name", r.getName());
			builder.withValue("sortKey", sortKey++);
			batch.add(builder.build());
		}

		Uri businessUri = Uri.withAppendedPath(Configuration.Business.CONTENT_URI, business.getBusinessId());
		// Executing the batch makes the inserted business row exist before its logo stream is
		// opened by server id.
		if (business.getLogo() != null && business.getLogo().length > 0) {
			batch.execute();
			OutputStream stream = context.getContentResolver().openOutputStream(businessUri);
			try {
				stream.write(business.getLogo());
			} finally {
				stream.close();
			}
		}

		String currency = "CHF";
		if (business.getCurrency() != null) {
			currency = business.getCurrency();
		}
		if (!currency.equals(Preferences.getCurrency(context).getCurrencyCode())) {
			Editor edit = Preferences.getEditor(context);
			edit.setCurrency(Currency.getInstance(currency));
			edit.apply();
		}

		// The number specs are inserted without the table-wide delete that `updateBusiness` queues
		// first.
		for (NumberSpecT p : business.getNumberSpec()) {
			builder = ContentProviderOperation.newInsert(Configuration.NumberSpec.CONTENT_URI);
			builder.withValue("format", p.getFormat());
			builder.withValue("helpText", p.getHelpText());
			builder.withValue("prefixType", p.getNumberType());
			builder.withValue("prefix", p.getPrefix());
			builder.withValue("scope", p.getScope());
			builder.withValue("searchable", p.isSearchable() ? 1 : 0);
			batch.add(builder.build());
		}
	}

	/**
	 * Queues a delete of the business row addressed by server id. `withYieldAllowed` marks a point
	 * where the provider may yield during a long batch. Child tables are not touched here.
	 */
	public static void deleteBusiness(Context context, String id, BatchOperation batch) {
		AcoLog.i(TAG, "remove " + id);
		Builder p;
		p = ContentProviderOperation.newDelete(Uri.withAppendedPath(Configuration.Business.CONTENT_URI, id));
		p.withYieldAllowed(true);
		batch.add(p.build());
	}

	/**
	 * Queues an update of the contract type row, addressed by server id. Its configuration items
	 * are then replaced: a delete on the config sub-URI is queued, followed by one insert per item
	 * built by `SyncUtils`.
	 */
	public static void updateContractType(Context context, ContractTypeT contractType, BatchOperation batch) throws Exception {

		AcoLog.i(TAG, "update " + contractType.getName());
		Uri uri = Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, contractType.getContractTypeId());
		Builder p = ContentProviderOperation.newUpdate(uri);
		p.withValue("name", contractType.getName());
		p.withValue("productClassificationId", contractType.getProductClassificationId());
		p.withValue("extendedProductClassificationId", contractType.getExtendedProductClassificationId());
		p.withValue("productClassificationAutoId", contractType.getProductClassificationAutoId());
		p.withValue("clientGroupId", contractType.getClientGroupId());
		p.withValue("clientGroupName", contractType.getClientGroupName());
		p.withValue("thirdpartyGroupId", contractType.getThirdpartyGroupId());
		p.withValue("thirdpartyGroupName", contractType.getThirdpartyGroupName());
		p.withValue("thirdpartyLabel", contractType.getThirdpartyLabel());
		p.withValue("relatedProductClassificationId", contractType.getRelatedProductClassificationId());
		p.withValue("orderProductClassificationId", contractType.getOrderProductClassificationId());
		p.withValue("calculationRule", (contractType.getCalculationRule() != null) ? contractType.getCalculationRule() : 0);
		// Nullable Boolean flags written with the `!= null &&` test store false for null. Values
		// passed straight through, such as `isCanCreateOrder()`, keep a null as null.
		p.withValue("sticky", contractType.isSticky() != null && contractType.isSticky());
		p.withValue("shortenedPositionCreation", contractType.isShortenedPositionCreation() != null && contractType.isShortenedPositionCreation());
		p.withValue("relatedProdCustSpec", contractType.isRelatedProductIsCustomerSpecific() != null && contractType.isRelatedProductIsCustomerSpecific());
		p.withValue("reportType", contractType.getReportType());
		p.withValue("orderGroupId", contractType.getOrderGroupId());
		p.withValue("orderGroupName", contractType.getOrderGroupName());
		p.withValue("canCreateOrder", contractType.isCanCreateOrder());
		p.withValue("canCreateRelatedProduct", contractType.isCanCreateRelatedProduct());
		p.withValue("createScheduledPositionsWithQuantity", contractType.isCreateDispoPositionsWithQuantity());
		p.withValue("copyOrderPositions", contractType.isCopyOrderPositions() != null && contractType.isCopyOrderPositions());
		p.withValue("nonDelimitedProductSelection", contractType.isNonDeliminatedProductSelection() != null && contractType.isNonDeliminatedProductSelection());
		p.withValue("partnerNavEnabled", contractType.isPartnerNavigationEnabled() != null && contractType.isPartnerNavigationEnabled());
		p.withValue("partnerSpecificPositionSelection", contractType.isPartnerSpecificPositionSelection() != null && contractType.isPartnerSpecificPositionSelection());
		p.withValue("transferToStore", contractType.getInventoryBookings());
		p.withValue("orderingPriority", (contractType.getPriority() != null) ? contractType.getPriority().shortValue() : 0);
		p.withValue("backdatingDays", contractType.getAllowedBackdatingDays());
		p.withValue("positionTemplateId", contractType.getPositionTemplate());
		p.withValue("contractTypeType", contractType.getContractTypeType());
		p.withValue("insertFromMemoList", contractType.isInsertFromMemoList());
		p.withValue("productsNewerThan", contractType.getProductsNewerThan());
		// `positionCreation` is written only when present, so the stored value survives a null
		// from the server.
		if (contractType.getPositionCreation() != null) {
			p.withValue("positionCreation", contractType.getPositionCreation());
		}
		// Add-on numbers are joined with commas, so [1, 4] becomes "1,4". An empty list stores an
		// empty string.
		StringBuilder stringBuilder = new StringBuilder();
		String sep = "";
		for (int i : contractType.getAddOn()) {
			stringBuilder.append(sep + Integer.toString(i));
			sep = ",";
		}
		p.withValue("addOns", stringBuilder.toString());
		p.withValue("timeLag", contractType.getTimeLag());
		// Unlike the other flags, `canReopenReport` defaults to true when null: only an explicit
		// false stores false.
		p.withValue("canReopenReport", (contractType.isCanReopenReport() == null || contractType.isCanReopenReport()) ? true : false);
		batch.add(p.build());


		// The delete is queued before the inserts, so stale items are gone before the new ones are
		// added when the batch runs.
		Uri configUri = Configuration.ConfigContractType.contentUri(uri);
		p = ContentProviderOperation.newDelete(configUri);
		p.withYieldAllowed(true);
		batch.add(p.build());

		for (ConfigItemT confItem : contractType.getConfiguration()) {
			batch.add(SyncUtils.createAddConfigItemOperation(configUri, confItem));
		}
	}

	/**
	 * Inserts a contract type, then executes the batch to learn the new row's URI and queues its
	 * configuration items under that URI. The items take effect only when the caller executes the
	 * batch again.
	 */
	public static void addContractType(Context context, ContractTypeT contractType, BatchOperation batch) throws Exception {
		AcoLog.i(TAG, "add " + contractType.getName());
		Builder p = ContentProviderOperation.newInsert(Configuration.ContractType.CONTENT_URI);
		p.withValue("serverId", contractType.getContractTypeId());
		p.withValue("name", contractType.getName());
		p.withValue("productClassificationId", contractType.getProductClassificationId());
		p.withValue("extendedProductClassificationId", contractType.getExtendedProductClassificationId());
		p.withValue("productClassificationAutoId", contractType.getProductClassificationAutoId());
		p.withValue("clientGroupId", contractType.getClientGroupId());
		p.withValue("clientGroupName", contractType.getClientGroupName());
		p.withValue("thirdpartyGroupId", contractType.getThirdpartyGroupId());
		p.withValue("thirdpartyGroupName", contractType.getThirdpartyGroupName());
		p.withValue("thirdpartyLabel", contractType.getThirdpartyLabel());
		p.withValue("relatedProductClassificationId", contractType.getRelatedProductClassificationId());
		p.withValue("orderProductClassificationId", contractType.getOrderProductClassificationId());
		p.withValue("calculationRule", (contractType.getCalculationRule() != null) ? contractType.getCalculationRule() : 0);
		p.withValue("sticky", contractType.isSticky() != null && contractType.isSticky());
		p.withValue("shortenedPositionCreation", contractType.isShortenedPositionCreation() != null && contractType.isShortenedPositionCreation());
		p.withValue("reportType", contractType.getReportType());
		p.withValue("orderGroupId", contractType.getOrderGroupId());
		p.withValue("orderGroupName", contractType.getOrderGroupName());
		p.withValue("canCreateOrder", contractType.isCanCreateOrder());
		p.withValue("createScheduledPositionsWithQuantity", contractType.isCreateDispoPositionsWithQuantity());
		p.withValue("canCreateRelatedProduct", contractType.isCanCreateRelatedProduct());
		p.withValue("nonDelimitedProductSelection", contractType.isNonDeliminatedProductSelection() != null && contractType.isNonDeliminatedProductSelection());
		p.withValue("partnerNavEnabled", contractType.isPartnerNavigationEnabled() != null && contractType.isPartnerNavigationEnabled());
		p.withValue("partnerSpecificPositionSelection", contractType.isPartnerSpecificPositionSelection() != null && contractType.isPartnerSpecificPositionSelection());
		p.withValue("relatedProdCustSpec", contractType.isRelatedProductIsCustomerSpecific() != null && contractType.isRelatedProductIsCustomerSpecific());
		p.withValue("copyOrderPositions", contractType.isCopyOrderPositions() != null && contractType.isCopyOrderPositions());
		p.withValue("transferToStore", contractType.getInventoryBookings());
		p.withValue("orderingPriority", (contractType.getPriority() != null) ? contractType.getPriority().shortValue() : 0);
		p.withValue("backdatingDays", contractType.getAllowedBackdatingDays());
		p.withValue("positionTemplateId", contractType.getPositionTemplate());
		p.withValue("contractTypeType", contractType.getContractTypeType());
		p.withValue("timeLag", contractType.getTimeLag());
		p.withValue("insertFromMemoList", contractType.isInsertFromMemoList());
		p.withValue("canReopenReport", (contractType.isCanReopenReport() == null || contractType.isCanReopenReport()) ? true : false);
		p.withValue("productsNewerThan", contractType.getProductsNewerThan());
		if (contractType.getPositionCreation() != null) {
			p.withValue("positionCreation", contractType.getPositionCreation());
		}
		StringBuilder stringBuilder = new StringBuilder();
		String sep = "";
		for (int i : contractType.getAddOn()) {
			stringBuilder.append(sep + Integer.toString(i));
			sep = ",";
		}
		p.withValue("addOns", stringBuilder.toString());
		batch.add(p.build());
		// The last URI in the result is taken as the contract type's, so its insert must be the
		// final operation in the batch. Any operations the caller queued earlier are applied by
		// this call too.
		List<Uri> res = batch.execute();
		Uri tpUri = res.get(res.size() - 1);

		Uri configUri = Configuration.ConfigContractType.contentUri(tpUri);
		for (ConfigItemT confItem : contractType.getConfiguration()) {
			batch.add(SyncUtils.createAddConfigItemOperation(configUri, confItem));
		}
	}

	public static void deleteContractType(
		Context context,
		String id,
		BatchOperation batch) {
		AcoLog.i(TAG, "remove " + id);
		Builder p;
		p = ContentProviderOperation.newDelete(Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, id));
		p.withYieldAllowed(true);
		batch.add(p.build());
	}

	/**
	 * Queues an update of the order stored under `localOrderId` and reconciles its positions,
	 * group assignments, coordinates, resource assignments and media. Returns the local order URI.
	 */
	public static Uri updateOrder(
		Context context,
		OrderT order,
		long localOrderId,
		BatchOperation batch) throws Exception {

		AcoLog.i(TAG, "update " + order.getOrderId());
		Uri orderUri = ContentUris.withAppendedId(Configuration.Order.CONTENT_URI, localOrderId);
		Builder o = ContentProviderOperation.newUpdate(orderUri);
		o.withValue("name", order.getName());
		o.withValue("partnerId", order.getPartnerId());
		o.withValue("partnerName", order.getPartnerName());
		// `orderDate` is written only when present, so a null keeps the stored date.
		// `plannedDurationHrs` is stored as text, and a null clears it.
		if (order.getOrderDate() != null) {
			o.withValue("orderDate", order.getOrderDate().getTime());
		}
		o.withValue("customerReference", order.getCustomerReference());
		o.withValue("relatedProductName", order.getRelatedProductName());
		o.withValue("plannedDurationHrs", ((order.getPlannedDurationHrs() != null) ? order.getPlannedDurationHrs().toString() : null));
		o.withValue("searchKey", order.getSearchKey());
		o.withValue("transportationGroup", order.getTransportationGroup());
		batch.add(o.build());

		Cursor positionCursor;
		Set<String> positionIds = new HashSet<String>();
		Set<String> orderIds = new HashSet<String>();
		positionCursor = null;
		try {
			// `positionIds` receives the server ids of the positions already stored under this
			// order. `orderIds` collects the position ids the server sends.
			positionCursor = context.getContentResolver().query(Configuration.OrderPosition.contentUri(orderUri), new String[]{"serverId"}, null, null, null);
			while (positionCursor.moveToNext()) {
				positionIds.add(positionCursor.getString(0));
			}
		} finally {
			try {
				positionCursor.close();
			} catch (Exception e) {
			}
		}

		for (OrderPositionT pos : order.getPositions()) {
			orderIds.add(pos.getPositionId());
			// Positions are addressed by their server id under the order's position URI.
			Uri uri1 = Uri.withAppendedPath(Configuration.OrderPosition.contentUri(orderUri), pos.getPositionId());
			if (positionIds.contains(pos.getPositionId())) {
				// The update writes every quantity column, so a null from the server clears it.
				// The insert branch leaves null quantities out. Quantities are stored as text.
				Builder up = ContentProviderOperation.newUpdate(uri1);
				up.withValue("serverId", pos.getPositionId());
				up.withValue("productId", pos.getProductId());
				up.withValue("maxQuantity", ((pos.getMaxQuantity() != null) ? pos.getMaxQuantity().toString() : null));
				up.withValue("minQuantity", ((pos.getMinQuantity() != null) ? pos.getMinQuantity().toString() : null));
				up.withValue("quantity", ((pos.getQuantity() != null) ? pos.getQuantity().toString() : null));
				up.withValue("name", pos.getName());
				batch.add(up.build());
			} else {
				Builder ip = ContentProviderOperation.newInsert(Configuration.OrderPosition.contentUri(orderUri));
				ip.withValue("serverId", pos.getPositionId());
				ip.withValue("productId", pos.getProductId());
				if (pos.getMaxQuantity() != null) {
					ip.withValue("maxQuantity", pos.getMaxQuantity().toString());
				}
				if (pos.getMinQuantity() != null) {
					ip.withValue("minQuantity", pos.getMinQuantity().toString());
				}
				if (pos.getQuantity() != null) {
					ip.withValue("quantity", pos.getQuantity().toString());
				}
				ip.withValue("name", pos.getName());
				batch.add(ip.build());
			}
			// After each position, `assertProduct` may request a product sync if the referenced
			// product is not stored locally.
			assertProduct(context, Uri.withAppendedPath(Products.Product.CONTENT_URI, pos.getProductId()));
		}
		// Stored positions missing from the server list are queued for deletion. For example,
		// stored {p1, p2, p3} against server {p1, p3, p4} updates p1 and p3, inserts p4 and
		// deletes p2.
		for (String id : positionIds) {
			if (!orderIds.contains(id)) {
				batch.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(Configuration.OrderPosition.contentUri(orderUri), id)).build());
			}
		}


		// Each assignment is looked up by server order id and group id and then updated or added.
		// The lookups query the provider directly, so they see only stored rows, not operations
		// still waiting in the batch.
		Set<String> groupIds = new HashSet<String>();
		for (OrderGroupAssignmentT asssignment : order.getGroups()) {
			groupIds.add(asssignment.getGroupId());
			long id = lookupAssignmentId(context, order.getOrderId(), asssignment.getGroupId());
			if (id > 0) {
				updateGroupAssignment(context, id, order, asssignment, batch);
			} else {
				addGroupAssignment(context, order, asssignment, batch);
			}
		}
		// Stale assignments are found through the local `orderId` column, using the group ids
		// collected in the loop above.
		deleteObsoleteGroupAssignments(context, localOrderId, groupIds, batch);


		// Coordinates
		Uri orderCoordinatesUri = Configuration.OrderCoordinates.contentUri(orderUri);
		// As with business coordinates, the delete is immediate and the inserts are queued. Here
		// latitude and longitude are stored as text.
		context.getContentResolver().delete(orderCoordinatesUri, null, null);
		for (LngLatT p : order.getCoordinates()) {
			Builder ip = ContentProviderOperation.newInsert(orderCoordinatesUri);
			ip.withValue("lat", p.getLatitude().toString());
			ip.withValue("lng", p.getLongitude().toString());
			batch.add(ip.build());
		}

		// Assigned Resources
		Uri orderResourcesUri = Configuration.ResourceAssignment.contentUri(orderUri);
		// Resource assignments are replaced the same way: an immediate delete, then one queued
		// insert per `resourceServerId`.
		context.getContentResolver().delete(orderResourcesUri, null, null);
		for (String resourceId : order.getAssignedToResourceIds()) {
			Builder ip = ContentProviderOperation.newInsert(orderResourcesUri);
			ip.withValue("resourceServerId", resourceId);
			batch.add(ip.build());
		}

		Cursor cursor = null;
		try {
			// Order media are only pruned: stored media rows whose `serverId` is not in the
			// order's list are queued for deletion, and nothing is inserted.
			List<String> mediaIds = order.getMediaIds();
			cursor = context.getContentResolver().query(Configuration.Media.contentUri(orderUri), new String[]{"_id", "serverId"}, null, null, null);
			while (cursor.moveToNext()) {
				if (!mediaIds.contains(cursor.getString(1))) {
					Uri deletUri = ContentUris.withAppendedId(Configuration.Media.contentUri(orderUri), cursor.getLong(0));
					batch.add(ContentProviderOperation.newDelete(deletUri).build());
				}
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}

		return orderUri;
	}

	// Requests a product sync when the referenced product is not known locally
	private static void assertProduct(Context context, Uri uri) {
		// Queries the product URI. If no row comes back, it requests a sync of the product
		// authority on the first account of the app's account type. Nothing happens when no such
		// account exists, and `requestSync` returns without waiting for the sync.
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
			if (!cursor.moveToNext()) {
				Account[] accounts = AccountManager.get(context).getAccountsByType("ch.torsatec.account");
				if (accounts.length > 0) {
					ContentResolver.requestSync(accounts[0], "ch.torsatec.content.product", new Bundle());
				}
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Inserts a new order with its positions, group assignments, coordinates and resource
	 * assignments, and returns the URI of the new order row. Coordinates and resource assignments
	 * stay queued for the caller to execute.
	 */
	public static Uri addOrder(
		Context context,
		OrderT order,
		BatchOperation batch) throws Exception {
		AcoLog.i(TAG, "add " + order.getOrderId());
		Builder p = ContentProviderOperation.newInsert(Configuration.Order.CONTENT_URI);
		p.withValue("serverId", order.getOrderId());
		p.withValue("name", order.getName());
		p.withValue("partnerId", order.getPartnerId());
		p.withValue("partnerName", order.getPartnerName());
		p.withValue("customerReference", order.getCustomerReference());
		p.withValue("relatedProductName", order.getRelatedProductName());
		p.withValue("transportationGroup", order.getTransportationGroup());

		// Optional values are written only when present, leaving those columns unset otherwise.
		if (order.getOrderDate() != null) {
			p.withValue("orderDate", order.getOrderDate().getTime());
		}
		if (order.getPlannedDurationHrs() != null) {
			p.withValue("plannedDurationHrs", order.getPlannedDurationHrs().toString());
		}
		if (order.getSearchKey() != null) {
			p.withValue("searchKey", order.getSearchKey());
		}
		batch.add(p.build());

		// Executing here makes the order row exist. Its URI, the last one in the result, then
		// becomes the parent of the positions, and `lookupOrderId` inside `addGroupAssignment` can
		// find its local `_id`.
		List<Uri> uris = batch.execute();
		Uri uri = uris.get(uris.size() - 1);

		// Each position is inserted under the new order's URI, with null quantities left out. A
		// product check follows for each one.
		for (OrderPositionT pos : order.getPositions()) {
			Builder ip = ContentProviderOperation.newInsert(Configuration.OrderPosition.contentUri(uri));
			ip.withValue("serverId", pos.getPositionId());
			ip.withValue("productId", pos.getProductId());
			if (pos.getMaxQuantity() != null) {
				ip.withValue("maxQuantity", pos.getMaxQuantity().toString());
			}
			if (pos.getMinQuantity() != null) {
				ip.withValue("minQuantity", pos.getMinQuantity().toString());
			}
			if (pos.getQuantity() != null) {
				ip.withValue("quantity", pos.getQuantity().toString());
			}
			ip.withValue("name", pos.getName());
			batch.add(ip.build());
			assertProduct(context, Uri.withAppendedPath(Products.Product.CONTENT_URI, pos.getProductId()));
		}
		// The queued positions are applied here, before any group assignments are queued.
		batch.execute();
		for (OrderGroupAssignmentT assitgnmentT : order.getGroups()) {
			addGroupAssignment(context, order, assitgnmentT, batch);
		}

		List<LngLatT> coordinates = order.getCoordinates();
		Uri orderCoordiantesUri = Configuration.OrderCoordinates.contentUri(uri);
		for (LngLatT c : coordinates) {
			Builder ip = ContentProviderOperation.newInsert(orderCoordiantesUri);
			ip.withValue("lat", c.getLatitude().toString());
			ip.withValue("lng", c.getLongitude().toString());
			batch.add(ip.build());
		}

		List<String> resourceUris = order.getAssignedToResourceIds();
		Uri orderResourceUri = Configuration.ResourceAssignment.contentUri(uri);
		for (String id : resourceUris) {
			Builder ip = ContentProviderOperation.newInsert(orderResourceUri);
			ip.withValue("resourceServerId", id);
			batch.add(ip.build());
		}
		return uri;
	}

	/**
	 * Stores both the server ids and the local `_id`s of the order and group, resolved at call
	 * time; either id is -1 if its row is not stored yet. The break window is written only when
	 * both ends are present.
	 */
	public static void addGroupAssignment(Context context, OrderT order, OrderGroupAssignmentT assignment, BatchOperation batch) {
		Builder builder = ContentProviderOperation.newInsert(Configuration.OrderGroupAssignment.CONTENT_URI);
		builder.withValue("orderServerId", order.getOrderId());
		builder.withValue("orderId", lookupOrderId(context, order.getOrderId()));
		builder.withValue("groupServerId", assignment.getGroupId());
		builder.withValue("groupId", lookupGroupId(context, assignment.getGroupId()));
		if (assignment.getBreakFrom() != null && assignment.getBreakUntil() != null) {
			builder.withValue("breakFrom", assignment.getBreakFrom().getTime());
			builder.withValue("breakUntil", assignment.getBreakUntil().getTime());
		}
		builder.withValue("sequenceNumber", assignment.getSequenceNumber());
		batch.add(builder.build());
	}

	/**
	 * Updates an assignment by local id. The break window is cleared to null unless both ends are
	 * present, and the sequence number is always rewritten. The order and group links are not
	 * changed.
	 */
	public static void updateGroupAssignment(Context context, long assignmentId, OrderT order, OrderGroupAssignmentT assignment, BatchOperation batch) {
		Builder builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Configuration.OrderGroupAssignment.CONTENT_URI, assignmentId));
		if (assignment.getBreakFrom() != null && assignment.getBreakUntil() != null) {
			builder.withValue("breakFrom", assignment.getBreakFrom().getTime());
			builder.withValue("breakUntil", assignment.getBreakUntil().getTime());
		} else {
			builder.withValue("breakFrom", null);
			builder.withValue("breakUntil", null);
		}
		builder.withValue("sequenceNumber", assignment.getSequenceNumber());
		batch.add(builder.build());
	}

	/**
	 * Selects the assignments of one order through the local `orderId` column, passed as text, and
	 * queues deletes for those whose `groupServerId` is not in `groupIds`. An empty set deletes
	 * every assignment of that order.
	 */
	public static void deleteObsoleteGroupAssignments(
		Context context,
		long orderId,
		Set<String> groupIds,
		BatchOperation batch) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Configuration.OrderGroupAssignment.CONTENT_URI, new String[]{"_id", "groupServerId"}, "orderId = ?", new String[]{Long.toString(orderId)}, null);
			while (cursor.moveToNext()) {
				if (!groupIds.contains(cursor.getString(1))) {
					Builder group = ContentProviderOperation.newDelete(ContentUris.withAppendedId(Configuration.OrderGroupAssignment.CONTENT_URI, cursor.getLong(0)));
					group.withYieldAllowed(true);
					batch.add(group.build());
				}
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Queues a delete for every assignment of the order, selected by its server id rather than by
	 * the local `orderId` used in `deleteObsoleteGroupAssignments`.
	 */
	public static void deleteOrderGoupAssignments(
		Context context,
		String orderId,
		BatchOperation batch) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Configuration.OrderGroupAssignment.CONTENT_URI, new String[]{"_id"}, "orderServerId = ?", new String[]{orderId}, null);
			while (cursor.moveToNext()) {
				Builder group = ContentProviderOperation.newDelete(ContentUris.withAppendedId(Configuration.OrderGroupAssignment.CONTENT_URI, cursor.getLong(0)));
				group.withYieldAllowed(true);
				batch.add(group.build());
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

	public static void deleteOrderResourceAssignments(
		Context context,
		String orderId,
		BatchOperation batch) {
		Cursor cursor = null;
		try {
			// The order is first resolved by server id to its local `_id`. That id then selects
			// resource assignments through `directUri`.
			cursor = context.getContentResolver().query(
				Uri.withAppendedPath(Configuration.Order.CONTENT_URI, orderId),
				new String[]{"_id"},
				null,
				null,
				null);
			while (cursor.moveToNext()) {
				// The inner cursor has its own `finally`, so it is closed on every outer iteration
				// even if that iteration throws.
				Cursor group = null;
				try {
					group = context.getContentResolver().query(
						Configuration.ResourceAssignment.directUri,
						new String[]{"_id"},
						"orderId = ?",
						new String[]{cursor.getString(0)},
						null);
					while (group.moveToNext()) {
						Builder del = ContentProviderOperation.newDelete(
							ContentUris.withAppendedId(
								Configuration.ResourceAssignment.directUri,
								group.getLong(0)));
						del.withYieldAllowed(true);
						batch.add(del.build());
					}
				} finally {
					try {
						group.close();
					} catch (Exception ignored) {
					}
				}
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Same two-step resolution as `deleteOrderResourceAssignments`, here queuing deletes for the
	 * order's coordinate rows.
	 */
	public static void deleteOrderCoordinates(
		Context context,
		String orderId,
		BatchOperation batch) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
				Uri.withAppendedPath(Configuration.Order.CONTENT_URI, orderId),
				new String[]{"_id"},
				null,
				null,
				null);
			while (cursor.moveToNext()) {
				Cursor group = null;
				try {
					group = context.getContentResolver().query(
						Configuration.OrderCoordinates.directUri,
						new String[]{"_id"},
						"orderId = ?",
						new String[]{cursor.getString(0)},
						null);
					while (group.moveToNext()) {
						Builder del = ContentProviderOperation.newDelete(
							ContentUris.withAppendedId(
								Configuration.OrderCoordinates.directUri,
								group.getLong(0)));
						del.withYieldAllowed(true);
						batch.add(del.build());
					}
				} finally {
					try {
						group.close();
					} catch (Exception ignored) {
					}
				}
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The local group id is resolved at call time, so the group must already be stored for the
	 * delete to address it.
	 */
	public static void deleteGroup(
		Context context,
		String groupId,
		BatchOperation batch) {
		Builder group = ContentProviderOperation.newDelete(ContentUris.withAppendedId(Configuration.OrderGroup.CONTENT_URI, lookupGroupId(context, groupId)));
		group.withYieldAllowed(true);
		batch.add(group.build());

	}

	/**
	 * Returns the distinct `serverId` values of all stored order groups, in no defined order.
	 */
	public static String[] getGroupIds(Context context) {
		Cursor cursor = null;
		try {
			Set<String> ids = new HashSet<String>();
			cursor = context.getContentResolver().query(Configuration.OrderGroup.CONTENT_URI, new String[]{"serverId"}, null, null, null);
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
			return ids.toArray(new String[]{});
		} finally {
			try {
				cursor.close();
			} catch (Exception e1) {
			}
		}

	}

	/**
	 * Updates a group by local id. `plannedExecutionAt` is written only when present, and the
	 * group `type`, which `addGroup` sets, is left unchanged.
	 */
	public static void updateGroup(Context context, OrderGroupT group, long localGroupId, BatchOperation batch) {
		AcoLog.i(TAG, "update " + group.getId());
		Builder builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Configuration.OrderGroup.CONTENT_URI, localGroupId));
		builder.withValue("name", group.getName());
		builder.withValue("description", group.getDescription());
		builder.withValue("resourceId", group.getAssignedToResourceId());
		if (group.getPlannedExecutionAt() != null) {
			builder.withValue("plannedExecutionAt", group.getPlannedExecutionAt().getTime());
		}
		builder.withValue("checksum", group.getChecksum());
		batch.add(builder.build());
	}

	/**
	 * Queues the insert of a new group with its server id, type, assigned resource and checksum.
	 * The planned execution time is included only when present.
	 */
	public static void addGroup(Context context, OrderGroupT group, BatchOperation batch) {
		AcoLog.i(TAG, "add " + group.getId());
		Builder builder = ContentProviderOperation.newInsert(Configuration.OrderGroup.CONTENT_URI);
		builder.withValue("serverId", group.getId());
		builder.withValue("name", group.getName());
		builder.withValue("description", group.getDescription());
		builder.withValue("type", group.getGroupType());
		builder.withValue("resourceId", group.getAssignedToResourceId());
		if (group.getPlannedExecutionAt() != null) {
			builder.withValue("plannedExecutionAt", group.getPlannedExecutionAt().getTime());
		}
		builder.withValue("checksum", group.getChecksum());
		batch.add(builder.build());
	}
}
