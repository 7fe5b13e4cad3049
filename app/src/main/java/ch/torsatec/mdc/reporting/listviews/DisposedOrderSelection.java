/*
 * Shows the orders that belong to the order groups passed in the launching intent, in a window
 * sized like a dialog. The user either picks one order and gets it back as the activity result or,
 * in read-only mode, only views it. A CursorLoader queries the order provider with a filter built
 * from the group ids, an optional single server id and an optional resource id. The cursor feeds
 * an expandable list whose group rows summarise each order and whose child view is filled
 * asynchronously with order detail. Expanding a group records its server id and enables OK, and
 * collapsing clears it; on OK, handleOk gathers the order's values and its scheduled contract
 * types into the result intent.
 */
package ch.torsatec.mdc.reporting.listviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ListWithExpandableDetailAdapter;
import ch.torsatec.mdc.common.widget.MdcAlertDialogBuilder;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.tasks.LoadDisposedOrderTask;
import ch.torsatec.mdc.provider.tasks.MediaData;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.navigation.Navigator;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.welvobex.model.interface1.cci.ReportType;

public class DisposedOrderSelection extends ExpandableListActivity
		implements
		LoaderManager.LoaderCallbacks {

	static final String TAG = DisposedOrderSelection.class.getSimpleName();

	/**
	 * Extra keys, read from the launching intent (read-only flag, server id, group ids, report
	 * date) and written into the result intent on OK (server id, partner name, partner id,
	 * contract type ids).
	 */
	public static final String PARTNER_ID_KEY = "partnerId";
	public static final String READ_ONLY_KEY = "readOnly";
	public static final String SERVER_ID_KEY = "serverId";
	public static final String REPORTDATE_KEY = "reportDate";
	public static final String PARTNER_NAME_KEY = "partnerName";
	public static final String GROUP_IDS_KEY = "groupIds";
	public static final String TYPE_ID_KEY = "typeId";

	/**
	 * Server id of the chosen order; null means nothing is selected and OK stays disabled. In
	 * read-only mode, a value from the intent narrows the query to that single order.
	 */
	private String selectedServerId = null;
	/**
	 * Resource id the order list is filtered by; null means all orders of the groups are listed.
	 */
	String filterResourceId = null;

	boolean readOnly = false;
	String[] orderGroupIds = null;
	ListWithExpandableDetailAdapter adapter;
	ImageButton okButton;

	Navigator navigator;

	/**
	 * Id of the only loader; each loader callback ignores other ids.
	 */
	private static final int DISPOSED_ORDER_LIST_LOADER = 1;
	private static final DateFormat LONG_DF = new SimpleDateFormat(
			"EEE dd.MM.yyyy HH:mm");
	/**
	 * Formats the group row date as a day name followed by day, month and time without leading
	 * zeros and without a year.
	 */
	static final DateFormat SHORT_DF = new SimpleDateFormat("EEE d.M. H:mm");
	private static final NumberFormat NF = new DecimalFormat("##0.##");

	Date reportDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AcoLog.d(TAG, "onCreate");
		setRequestedOrientation(Preferences
				.getScreenOrientation(DisposedOrderSelection.this));
		ViewGroup v = (ViewGroup) getLayoutInflater().inflate(
				R.layout.disposed_order_list, null);
		setContentView(v);
		InsetsHelper.handleInsets(v);

		// size the dialog to the screen minus the dialog margins
		DisplayMetrics metrics = new DisplayMetrics();
		// Example: a 1080 px wide screen with a 96 px horizontal dialog margin gives a 984 px wide
		// window.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		params.width = metrics.widthPixels
				- getResources().getDimensionPixelSize(
						R.dimen.dialogMarginHorizontal);
		params.height = metrics.heightPixels
				- getResources().getDimensionPixelSize(
						R.dimen.dialogMarginVertical);
		this.getWindow().setAttributes(params);

		// The intent must carry extras; the group ids read here are required later by
		// onCreateLoader and handleOk.
		readOnly = getIntent().getExtras().getBoolean(READ_ONLY_KEY);
		if ((getIntent()).getExtras().getString(SERVER_ID_KEY) != null) {
			selectedServerId = getIntent().getExtras().getString(SERVER_ID_KEY);
		}
		orderGroupIds = getIntent().getExtras().getStringArray(GROUP_IDS_KEY);

		// A missing report date falls back to the default -1, fails the > 0 test and becomes the
		// current time.
		if (getIntent() != null
				&& getIntent().getExtras().getLong(REPORTDATE_KEY, -1) > 0)
			reportDate = new Date(getIntent().getExtras().getLong(REPORTDATE_KEY));
		else
			reportDate = new Date();

		if (readOnly)
			setTitle(R.string.title_display_single_order);
		else
			setTitle(R.string.title_select_order);

		// On a fresh start the configured resource filters the list. On recreation the saved value
		// is used, and because onSaveInstanceState skips a null filter, a missing key restores
		// null, which is "all orders".
		if (savedInstanceState == null) {
			filterResourceId = Preferences.getResourceId(this);
		} else {
			filterResourceId = savedInstanceState
					.getString("filterResourceId");
		}

		View warningGroup = findViewById(R.id.warning_group);
		// The warning is shown only when no resource is configured and the user must pick an
		// order.
		if (Preferences.getResourceId(this) == null && !readOnly) {
			warningGroup.setVisibility(View.VISIBLE);
		} else {
			warningGroup.setVisibility(View.GONE);
		}

		// The filter radio group appears only when picking and the preference allows showing all
		// orders; otherwise the list keeps the initial filter.
		if (!readOnly && Preferences.isShowAllDisposedOrders(this)) {
			RadioButton rb_filtered_orders = findViewById(R.id.filter_disposed_orders);
			rb_filtered_orders
					.setText(Preferences.getResourceId(this) != null ? Configuration
							.getResourceName(Preferences.getResourceId(this), this) : null);

			RadioButton rb_all_orders = findViewById(R.id.filter_all_orders);
			// The radio state mirrors the restored filter, so a saved "all orders" choice survives
			// recreation.
			rb_filtered_orders.setChecked(filterResourceId != null);
			rb_all_orders.setChecked(!rb_filtered_orders.isChecked());
			RadioGroup rb_group = findViewById(R.id.filter_group);
			rb_group.setOnCheckedChangeListener((group, checkedId) -> {
				if (checkedId == R.id.filter_all_orders) {
					filterResourceId = null;
				} else {
					filterResourceId = Preferences
							.getResourceId(this);
				}
				// A new filter may drop the selected order, so the selection is cleared and OK
				// disabled before reloading.
				selectedServerId = null;
				okButton.setEnabled(false);
				LoaderManager loader = getLoaderManager();
				// Destroying first matters: initLoader with an existing id would reuse the old
				// loader and its query, while after destroy onCreateLoader runs again with the new
				// filterResourceId; forceLoad then starts the query.
				loader.destroyLoader(DISPOSED_ORDER_LIST_LOADER);
				loader.initLoader(DISPOSED_ORDER_LIST_LOADER, new Bundle(),
						DisposedOrderSelection.this).forceLoad();
			});
		} else {
			findViewById(R.id.filter_group).setVisibility(View.GONE);
		}

		okButton = findViewById(R.id.ok_button);
		okButton.setOnClickListener(v1 -> handleOk());
		okButton.setEnabled(false);

		if (readOnly) {
			okButton.setVisibility(View.GONE);
		}

		ImageButton cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(v1 -> {
			setResult(Activity.RESULT_CANCELED);
			finish();
		});

		adapter = new ListWithExpandableDetailAdapter(DisposedOrderSelection.this,
				R.layout.order_group_open, R.layout.order_group_closed,
				R.layout.object_detail) {

			@Override
			protected void bindGroupView(View view, Context context,
										 Cursor cursor, boolean isExpanded) {

				// Column indexes come from DisposedOrderQuery and must match the loader's
				// projection order.
				long id = cursor.getLong(DisposedOrderQuery.COL_ID);
				String serverId = cursor.getString(DisposedOrderQuery.COL_SERVER_ID);
				String customerName = cursor.getString(DisposedOrderQuery.COL_PARTNER_NAME);
				Date orderDate = new Date(
						cursor.getLong(DisposedOrderQuery.COL_ORDER_DATE));
				String orderName = cursor.getString(DisposedOrderQuery.COL_ORDER_NAME);
				String relatedProductName = cursor
						.isNull(DisposedOrderQuery.COL_RELATED_PRODUCT_NAME) ? null
						: cursor.getString(DisposedOrderQuery.COL_RELATED_PRODUCT_NAME);
				TextView line1 = view.findViewById(R.id.line1);

				line1.setText(SHORT_DF.format(orderDate) + " - " + customerName);
				TextView line2 = view.findViewById(R.id.line2);

				line2.setText(orderName);

				TextView line3 = view.findViewById(R.id.line3);
				// The third line is hidden for orders without a related product so the row does
				// not show an empty line.
				if (relatedProductName == null) {
					line3.setVisibility(View.GONE);
				} else {
					line3.setVisibility(View.VISIBLE);
					line3.setText(relatedProductName);
				}
			}

			@Override
			public View getChildView(final int groupPosition, int childPosition,
									 boolean isLastChild, View convertView, ViewGroup parent) {

				Cursor groupCursor = (Cursor) adapter.getGroup(groupPosition);
				final Long groupId = Long.valueOf(groupCursor.getLong(DisposedOrderQuery.COL_ID));

				// Each child view is tagged with its order _id, so a recycled view for the same
				// order is returned as is and its detail is not loaded again.
				if (convertView != null && groupId.equals(convertView.getTag())) {
					return convertView;
				}

				AcoLog.d(TAG, "create new View contactId:" + groupId + " convert:"
						+ (convertView != null ? convertView.getTag() : "NULL"));

				// Passing null instead of convertView forces a fresh view, so detail of another
				// order loaded into a recycled view is never shown.
				final View v = super.getChildView(groupPosition, childPosition,
						isLastChild, null, parent);
				v.setTag(groupId);

				// Order detail is loaded off the UI thread by the order's _id URI and bound to the
				// view once ready; a null result only logs a warning.
				new LoadDisposedOrderTask(DisposedOrderSelection.this) {
					@Override
					protected void onPostExecute(OrderData orderData) {
						if (orderData != null) {

							// The report date goes to the detail view only when picking; read-only
							// views get null.
							OrderDetail.load((ViewGroup) v, orderData,
									readOnly ? null	: reportDate, navigator);
						} else {
							AcoLog.w(TAG, "orderData was null");
						}
					}
				}
						.execute(ContentUris.withAppendedId(
								Configuration.Order.CONTENT_URI, groupId));

				return v;
			}
		};
		ExpandableListView list = findViewById(android.R.id.list);
		// Keeps at most one group open. The others are collapsed before the selection is recorded,
		// because each collapse fires the collapse listener, which clears selectedServerId;
		// reversing the order would lose the new selection.
		list.setOnGroupExpandListener(groupPosition -> {
			// close other open groups
			for (int i = 0; i < adapter.getGroupCount(); ++i) {
				if (list.isGroupExpanded(i) && i != groupPosition) {
					list.collapseGroup(i);
				}
			}

			if (!readOnly) {
				Cursor c = (Cursor) adapter.getGroup(groupPosition);
				selectedServerId = c.getString(DisposedOrderQuery.COL_SERVER_ID);
				okButton.setEnabled(!readOnly);
			}
		});
		// Collapsing the open group leaves nothing selected, so OK is disabled again.
		list.setOnGroupCollapseListener(groupPosition -> {
			selectedServerId = null;
			okButton.setEnabled(false);
		});
		setListAdapter(adapter);

		LoaderManager loader = getLoaderManager();
		loader.destroyLoader(DISPOSED_ORDER_LIST_LOADER);
		// No arguments are needed because onCreateLoader builds its query from fields.
		loader.initLoader(DISPOSED_ORDER_LIST_LOADER, null, this);
		// Created after the loaders are set up and disconnected again in onDestroy.
		navigator = new Navigator(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (filterResourceId != null) {
			outState.putString("filterResourceId", filterResourceId);
		}
		AcoLog.d(TAG, "onSaveInstanceState");
	}

	/**
	 * Builds one placeholder per group id. Example: ids {"A","B"} give "groupServerId in ( ? ,? )"
	 * with args [A, B]; further clauses append their own "?" and arg in the same order, so
	 * placeholders and args stay aligned.
	 */
	public Loader onCreateLoader(int id, Bundle args) {
		if (id != DISPOSED_ORDER_LIST_LOADER) {
			return null;
		}
		// get the orders of the given order groups

		List<String> tempArgs = new ArrayList<String>();
		StringBuilder whereFilters = new StringBuilder();
		whereFilters.append("groupServerId in ( ");
		String[] ids = orderGroupIds;
		String del = "";
		for (String id2 : ids) {
			whereFilters.append(del + "? ");
			del = ",";
			tempArgs.add(id2);
		}
		whereFilters.append(")");

		// The single-order restriction applies only in read-only mode; when picking,
		// selectedServerId is the user's choice and must not narrow the list.
		if (readOnly && selectedServerId != null) {
			whereFilters.append(" AND serverId = ?");
			tempArgs.add(selectedServerId);
		}

		if (filterResourceId != null) {
			whereFilters.append(" and resourceServerId = ?");
			tempArgs.add(filterResourceId);
		}
		AcoLog.d(TAG, whereFilters.toString());
		// Joins the selection args with commas only for the debug log; the query uses tempArgs
		// directly.
		StringBuilder timestamp = new StringBuilder();
		del = "";
		for (String s : tempArgs) {
			timestamp.append((del + s));
			del = ",";
		}
		AcoLog.d(TAG, timestamp.toString());


		return new CursorLoader(this, Configuration.Order.CONTENT_URI,
				DisposedOrderQuery.PROJECTION, whereFilters.toString(), tempArgs.toArray(new String[0]),
				DisposedOrderQuery.SORT_ORDER);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		navigator.disconnect();
	}

	public void onLoaderReset(Loader loader) {
		if (loader.getId() != DISPOSED_ORDER_LIST_LOADER) {
			return;
		}

		// Drops the adapter's cursor when the loader's data goes away.
		adapter.swapCursor(null);
	}

	public void onLoadFinished(Loader loader, Object o) {
		if (loader.getId() != DISPOSED_ORDER_LIST_LOADER) {
			return;
		}
		Cursor newCursor = (Cursor) o;
		adapter.swapCursor(newCursor);
		// A single result is expanded at once, which through the expand listener also selects it
		// and enables OK when picking.
		if (newCursor.getCount() == 1) {
			getExpandableListView().expandGroup(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the orientation preference in case it changed while this activity was in the
		// background.
		int screenOrientation = getRequestedOrientation();
		int configuredOrientation = Preferences
				.getScreenOrientation(DisposedOrderSelection.this);
		if (screenOrientation != configuredOrientation) {
			setRequestedOrientation(configuredOrientation);
		}

	}

	private void showMediaPopup(MediaData[] mediaData, View view) {
		PopupMenu popup = new PopupMenu(DisposedOrderSelection.this, view); // Anchor
		// view
		// your
		// PopupMenu
		// is
		// displayed
		// relative
		// to
		try {
			// Force icons to show
			Field[] fields = popup.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper
							.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			AcoLog.d(TAG, "force Icon failed", e);
		}

		for (int i = 0; i < mediaData.length; i++) {
			MenuItem menu_item = popup.getMenu().add(0, i, 0,
					mediaData[i].getName());
			final MediaData sub_item = mediaData[i];
			switch (sub_item.getMimeType()) {
				case "image/png":
				case "image/jpeg":
					menu_item.setIcon(getResources().getDrawable(
							R.drawable.picture));
					break;
				case "text/html":
					menu_item.setIcon(getResources().getDrawable(R.drawable.html));
					break;
				case "application/pdf":
					menu_item
							.setIcon(getResources().getDrawable(R.drawable.pdf));
					break;
				case "text/plain":
					menu_item
							.setIcon(getResources().getDrawable(R.drawable.text));
					break;
			}
			menu_item
					.setOnMenuItemClickListener(item -> {
						openMedia(sub_item);
						return true;
					});
		}
		popup.show(); // Showing popup menu
	}

	private void openMedia(MediaData sub_item) {
		File f = new File(sub_item.getFileName());
		if (!f.exists() || !f.canRead()) {
			AcoLog.w(TAG, "cannot read from " + sub_item.getFileName());
			return;
		}
		Uri uri = FileProvider.getUriForFile(DisposedOrderSelection.this,
				"ch.torsatec.mdc.files", f);
		AcoLog.d(TAG, "open file " + uri + " " + sub_item.getMimeType());

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, sub_item.getMimeType());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (Exception x) {
			AcoLog.e("error", "" + x);
		}
	}

	/**
	 * Does nothing when no order is selected. Otherwise it reads the order by server id,
	 * restricted to the given groups, and returns its values on OK.
	 */
	void handleOk() {
		if (selectedServerId != null) {
			Uri id = Uri.withAppendedPath(Configuration.Order.CONTENT_URI, selectedServerId);
			Cursor c = null;
			Cursor c2 = null;
			Cursor c3 = null;
			try {
				List<String> tempArgs = new ArrayList<>();
				StringBuilder timestamp = new StringBuilder();
				timestamp.append("groupServerId in ( ");
				String del = "";
				String[] ids = orderGroupIds;
				// Same placeholder building as in onCreateLoader: one "?" per group id, each id
				// added to the args in order.
				for (String id2 : ids) {
					timestamp.append(del + "? ");
					del = ",";
					tempArgs.add(id2);
				}
				timestamp.append(")");
				c = getContentResolver().query(id,
						new String[]{"orderDate",
								"serverId",
								"partnerName",
								"partnerId",
								"_id"},
						timestamp.toString(),
						tempArgs.toArray(new String[0]), null);
				// Only the first matching row is used; column indexes follow the projection just
				// above (0 orderDate, 1 serverId, 2 partnerName, 3 partnerId, 4 _id).
				c.moveToNext();
				final String serverId = c.getString(1);
				final String partnerName = c.getString(2);
				final String partnerId = c.getString(3);
				long orderDate = c.getLong(0);
				Uri queryAssignment = Configuration.OrderGroupAssignment.CONTENT_URI;
				// Finds every group the order is assigned to, by the order's local _id rather than
				// its server id.
				c3 = getContentResolver()
						.query(queryAssignment,
								new String[]{"groupServerId"},
								"orderId = ?",
								new String[]{c.getString(4)}, null);
				// A set, so a contract type reached through several groups is returned once.
				Set<String> contractTypeIds = new HashSet<String>();

				while (c3.moveToNext()) {
					// Per group, collects the contract types whose report type matches SCHEDULED,
					// compared by its ordinal as stored in the provider.
					c2 = getContentResolver()
							.query(Configuration.ContractType.CONTENT_URI,
									new String[]{"serverId"},
									"orderGroupId = ? and reportType = ?",
									new String[]{c3.getString(0),
											Integer.toString(ReportType.SCHEDULED.ordinal())}, null);
					while (c2.moveToNext()) {
						contractTypeIds.add(c2.getString(0));
					}
					c2.close();
					// Nulled after each close so the finally block does not close the same cursor
					// twice.
					c2 = null;
				}

				// Confirmation is needed only for orders on a later day. Example: an order later
				// today passes the first test but isToday is true, so it is returned at once; an
				// order dated tomorrow opens the dialog.
				if (orderDate > System.currentTimeMillis()
						&& !DateUtils.isToday(orderDate)) {
					AlertDialog.Builder alertDialogBuilder = new MdcAlertDialogBuilder(
							DisposedOrderSelection.this);

					alertDialogBuilder.setTitle(R.string.title_predated);
					alertDialogBuilder
							.setMessage(getResources().getString(
									R.string.message_predated, new Date(
											(orderDate))));
					alertDialogBuilder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// Confirming returns the same result data as the direct branch
									// below; cancelling only dismisses the dialog and keeps this
									// activity open.
									dialogInterface.dismiss();
									Intent data = new Intent();
									data.setData(id);
									data.putExtra(SERVER_ID_KEY,
											serverId);
									data.putExtra(PARTNER_NAME_KEY,
											partnerName);
									data.putExtra(PARTNER_ID_KEY,
											partnerId);
									data.putExtra(TYPE_ID_KEY,
											contractTypeIds
													.toArray(new String[0]));
									setResult(Activity.RESULT_OK, data);
									finish();
								}
							});
					alertDialogBuilder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});
					alertDialogBuilder.show();
				} else {
					Intent data = new Intent();
					data.setData(id);
					data.putExtra(SERVER_ID_KEY, serverId);
					data.putExtra(PARTNER_NAME_KEY, partnerName);
					data.putExtra(PARTNER_ID_KEY, partnerId);
					data.putExtra(TYPE_ID_KEY,
							contractTypeIds.toArray(new String[0]));
					setResult(Activity.RESULT_OK, data);
					finish();
				}

			} finally {
				// Each cursor is closed in its own try so a failing close does not skip the
				// others.
				try {
					c.close();
				} catch (Exception ex) {
				}
				try {
					c2.close();
				} catch (Exception ex) {
				}
				try {
					c3.close();
				} catch (Exception ex) {
				}
			}

		}
	}

	/**
	 * PROJECTION order defines the COL_ indexes below; changing one requires changing the other.
	 */
	final static class DisposedOrderQuery {
		final static String[] PROJECTION = {
				"_id",
				"partnerName",
				"serverId",
				"orderDate",
				"name",
				"relatedProductName"};

		final static int COL_ID = 0;
		final static int COL_PARTNER_NAME = 1;
		final static int COL_SERVER_ID = 2;
		final static int COL_ORDER_DATE = 3;
		final static int COL_ORDER_NAME = 4;
		final static int COL_RELATED_PRODUCT_NAME = 5;

		/**
		 * Lists orders by ascending order date.
		 */
		final static String SORT_ORDER = "orderDate COLLATE LOCALIZED ASC";
	}

}
