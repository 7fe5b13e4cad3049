/*
 * Drives the contract detail screen: it builds or reuses a ContractDetailView, launches picker and
 * editor activities for the selected contract, and writes their results back through the
 * ContentResolver. Each click handler stores the target row URI(s) in subActivityContext and
 * starts an activity with a request code. onActivityResult then reads those URIs by request code,
 * clears the bundle and updates the rows. The bundle survives recreation through
 * onSaveInstanceState and the constructors. Direct edits such as durations, work times, config
 * values, sort key and payment go straight to the provider, and updateConfigValue also notifies
 * the registered UpdateListeners.
 */
package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.common.activity.CounterActivity;
import ch.torsatec.mdc.common.activity.StopWatchActivity;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.Files;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.MediaData;
import ch.torsatec.mdc.reporting.EditCommentActivity;
import ch.torsatec.mdc.reporting.EditSimpleTextActivity;
import ch.torsatec.mdc.reporting.MainActivity;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.listviews.ContactSelection;
import ch.torsatec.mdc.reporting.listviews.DisposedOrderSelection;
import ch.torsatec.mdc.reporting.listviews.OrderSelection;
import ch.torsatec.mdc.reporting.listviews.ProductSelection;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.ReportType;

public class ContractDetailController {

	private static final String TAG = "ContractDetailController";
	/**
	 * Key under which subActivityContext is saved in onSaveInstanceState and read back by both
	 * constructors.
	 */
	private static final String SUB_ACTIVIT_CONTEXT_KEY = "contractDetail.subActivityContext";
	/**
	 * Request codes passed to startActivityForResult. Each selects one case in onActivityResult,
	 * so they must stay distinct from each other and from the code 0 used by clientClick's
	 * display-only pick.
	 */
	private static final int EDIT_COMMENT = 504;
	private static final int PICK_PARTNER = 500;
	private static final int PICK_THIRDPARTY = 501;
	private static final int PICK_ORDER = 505;
	private static final int PICK_REPORTER = 503;
	private static final int PICK_RELATED_PRODUCT = 502;
	private static final int PICK_EMPLOYEE = 507;
	private static final int STOP_WATCH = 508;
	private static final int EDIT_TEXT = 506;
	private static final int COUNTER1 = 509;
	private static final int EDIT_SIMPLE_TEXT = 510;
    private static final int PICK_PRODUCTA = 511;

    /**
     * Hosting activity, used for resources, the content resolver, layout inflation and as the
     * launcher when no fragment is set.
     */
    private final Activity context;

	private final ContractModel model;
	/**
	 * Target URIs of the pending sub-activity, keyed by name ("contractUri", "configUri", and
	 * others). When it is null, a RESULT_OK result is ignored, which is how read-only launches
	 * discard their results.
	 */
	Bundle subActivityContext;
	/**
	 * Cached view returned again by createView instead of inflating a new one.
	 */
	protected ContractDetailView detailView;
    /**
     * Null when built with the Activity constructor. Otherwise launches go through the fragment,
     * so results are delivered to the fragment.
     */
    private final Fragment fragment;
    /**
     * Notified by updateConfigValue after each config write, in the order they were added.
     */
    private List<UpdateListener> updateListeners = new ArrayList<ContractDetailController.UpdateListener>();
	
	/**
	 * With a null savedInstanceState, subActivityContext stays null and no result target is
	 * pending.
	 */
	public ContractDetailController(ContractModel model, Activity context, Bundle savedInstanceState) {
		this.context = context;
        this.fragment = null;
		this.model = model;
		if (savedInstanceState != null)
			subActivityContext = savedInstanceState.getBundle(SUB_ACTIVIT_CONTEXT_KEY);
	}

    /**
     * The context is taken from fragment.getActivity(), so the fragment must already be attached
     * when this runs, or every later resource and resolver call fails.
     */
    public ContractDetailController(ContractModel model, Fragment fragment, Bundle savedInstanceState) {
        this.model = model;
        this.fragment = fragment;
        this.context = fragment.getActivity();
        if (savedInstanceState != null)
            subActivityContext = savedInstanceState.getBundle(SUB_ACTIVIT_CONTEXT_KEY);
    }

	/**
	 * The view is reinitialized only when the requested contract differs from the one it shows.
	 * For example, a view showing "A" is returned untouched for "A", but for "B" it is cleared and
	 * initialized again. That reinit path takes the keyboard from the host, which must then be a
	 * MainActivity.
	 */
	public ContractDetailView createView(String contractId, MdcKeyboard keyboard) {
		ContractDetailView v = detailView;
		if (v != null) {
			if (v.getContractId() == null || !v.getContractId().equals(contractId)) {
				v.clear();
				v.init(contractId, this, ((MainActivity)context).getKeyboard());
			}
		} else {
			// Inflated without a parent, so the root element of R.layout.contract_detail must
			// itself be a ContractDetailView.
			v = (ContractDetailView) context.getLayoutInflater().inflate(R.layout.contract_detail, null);
			v.init(contractId, this, keyboard);
			AcoLog.d(TAG, "new detail view created for contract " + contractId);
			detailView = v;
		}
		return v;
	}

	/**
	 * Only RESULT_OK is handled. A cancelled result leaves subActivityContext as it was until the
	 * next click overwrites it. Every case reads its target URI(s) from the bundle, clears it, and
	 * writes the returned extras with a single update per row.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK){
			// Reached when the launch was read-only or locked, because those paths set
			// subActivityContext to null.
			if (subActivityContext == null){
				AcoLog.d(TAG, "activityResult without subActivityContext");
				return;
			}
			ContentResolver cr;
			switch (requestCode) {
			case EDIT_COMMENT:
				{
					ContentValues v = new ContentValues();
					Uri contractUri = subActivityContext.getParcelable("contractUri");
					subActivityContext = null;
					String comment = data.getExtras().getString("comment");
					v.put("comment", comment);
					cr = context.getContentResolver();
					cr.update(contractUri, v, null, null);
				}
				break;
			// The contact picker returns both the display name and the server id, and both are
			// stored on the contract row together.
			case PICK_PARTNER:
				{
					ContentValues v = new ContentValues();
					Uri contractUri = subActivityContext.getParcelable("contractUri");
					subActivityContext = null;
					String partnerName = data.getStringExtra("name");
					String partnerId = data.getStringExtra("serverId");
					v.put("partnerId", partnerId);
					v.put("partnerName", partnerName);
					cr = context.getContentResolver();
					cr.update(contractUri, v, null, null);
				}
				break;
			case PICK_THIRDPARTY:
				{
					ContentValues v = new ContentValues();
					Uri contractUri = subActivityContext.getParcelable("contractUri");
					subActivityContext = null;
					String partnerId = data.getStringExtra("serverId");
					v.put("thirdpartyId", partnerId);
					cr = context.getContentResolver();
					cr.update(contractUri, v, null, null);
				}
				break;
			// The picked product's id is the last segment of the returned data URI. For example, a
			// URI ending in /42 stores "42".
			case PICK_RELATED_PRODUCT:
				{
					String relatedProductId = data.getData().getLastPathSegment();
					ContentValues v = new ContentValues();
					v.put("relatedProductId", relatedProductId);
					Uri contractUri = subActivityContext.getParcelable("contractUri");
					subActivityContext = null;
					cr = context.getContentResolver();
					cr.update(contractUri, v, null, null);
				}
				break;
			// Unlike the contract cases, this writes to the config row stored under "configUri" by
			// employeeClick.
			case PICK_EMPLOYEE:
			{
				ContentValues v = new ContentValues();
				v.put("stringValue", data.getStringExtra("serverId"));
				Uri configUri = subActivityContext.getParcelable("configUri");
				subActivityContext = null;
				cr = context.getContentResolver();
				cr.update(configUri, v, null, null);
			}
			break;
			case PICK_REPORTER:
				{
					ContentValues v = new ContentValues();
					Uri contractUri = subActivityContext.getParcelable("contractUri");
					subActivityContext = null;
					v.put("reporterId", data.getStringExtra("serverId"));
					cr = context.getContentResolver();
					cr.update(contractUri, v, null, null);
				}
				break;
			// Picking an order also returns the order's partner, so the order, partner id and
			// partner name change in one update.
			case PICK_ORDER:
			{
				ContentValues v = new ContentValues();
				Uri contractUri = subActivityContext.getParcelable("contractUri");
				subActivityContext = null;
				String partnerName = data.getStringExtra("name");
				String orderId = data.getStringExtra("serverId");
				String partnerId = data.getStringExtra("partnerId");
				v.put("orderId", orderId);
				v.put("partnerName", partnerName);
				v.put("partnerId", partnerId);
				cr = context.getContentResolver();
				cr.update(contractUri, v, null, null);
			}
			break;
			// Two config rows are updated here. The bundle is cleared only after both URIs are
			// read, unlike the single-row cases, which clear it straight away.
			case STOP_WATCH:
				{
					ContentValues v = new ContentValues();
					String details = data.getExtras().getString("details");
					Uri detailsUri =subActivityContext.getParcelable("configDetailsUri");
					v.put("stringValue", details);
					context.getContentResolver().update(detailsUri, v, null, null);

					v = new ContentValues();
					double duration = data.getExtras().getDouble("quantity");
					Uri durationUri =subActivityContext.getParcelable("configDurationUri");
					v.put("decimalValue", duration);
					context.getContentResolver().update(durationUri, v, null, null);

					subActivityContext = null;
				}
				break;

			// Same flow as STOP_WATCH, but the count is read as an int and stored in integerValue
			// of the row stored under "configCounterUri".
			case COUNTER1:
			{
				ContentValues v = new ContentValues();
				String details = data.getExtras().getString("details");
				Uri detailsUri =subActivityContext.getParcelable("configDetailsUri");
				v.put("stringValue", details);
				context.getContentResolver().update(detailsUri, v, null, null);

				v = new ContentValues();
				int quantity = data.getExtras().getInt("quantity");
				Uri counterUri =subActivityContext.getParcelable("configCounterUri");
				v.put("integerValue", quantity);
				context.getContentResolver().update(counterUri, v, null, null);

				subActivityContext = null;
			}
			break;

			// EditSimpleTextActivity returns its text under "text", while EDIT_TEXT below reads
			// "comment" because it was launched with EditCommentActivity.
			case EDIT_SIMPLE_TEXT: 
			{
				ContentValues v = new ContentValues();
				String stringValue = data.getExtras().getString("text");
				Uri configDataUri =subActivityContext.getParcelable("configUri");
				subActivityContext = null;
				v.put("stringValue", stringValue);
				context.getContentResolver().update(configDataUri, v, null, null);
			}
			break;
			case EDIT_TEXT:
				{
					ContentValues v = new ContentValues();
					String comment = data.getExtras().getString("comment");
					Uri configDataUri =subActivityContext.getParcelable("configUri");
					subActivityContext = null;
					v.put("stringValue", comment);
					context.getContentResolver().update(configDataUri, v, null, null);
				}
				break;
				
		    // Stores the picked product's server id, taken from the last URI segment, into the
		    // config row that productAClick saved.
		    case PICK_PRODUCTA:
			{
			    Uri dataUri =subActivityContext.getParcelable("configUri");
                subActivityContext = null;
                String serverId = data.getData().getLastPathSegment();
                ContentValues values = new ContentValues();
                values.put("stringValue", serverId);
                context.getContentResolver().update(dataUri, values, null, null);
			}
			break;
			// Unknown request codes change nothing and leave subActivityContext set.
			default:
				break;
			}
		}
	}

	/**
	 * Does nothing until createView has produced a view.
	 */
	public void refresh() {
		ContractDetailView v = detailView;
		if (v != null)
			v.refresh(model.getSelectedContract());
	}

	/**
	 * The partner is locked when read-only or when the contract type's related product is customer
	 * specific. If the type has a client group but no order group, the picker can edit the
	 * partner. Otherwise the existing partner, if any, is only shown read-only with request code
	 * 0.
	 */
	protected void clientClick(boolean readOnly){
		if (model.getSelectedContract() == null) 
			return;
		boolean lockPartner = readOnly || model.getSelectedContract().getContractType().isRelatedProductIsCustomerSpecific();
		// Cleared first so that a locked or display-only pick leaves no target behind and its
		// result is dropped.
		subActivityContext = null;
		if (model.getSelectedContract().getContractType().getClientGroupId() != null
				&& model.getSelectedContract().getContractType().getOrderGroupId() == null) {
			if (!lockPartner) {
				subActivityContext = new Bundle();
				subActivityContext.putParcelable("contractUri", model.getSelectedContract().getContractUri());
			}
			// Passes the fragment when present, so the picker's result returns to whichever
			// component hosts this controller.
			ContactSelection.pickContact(fragment==null ? context : fragment, PICK_PARTNER, model.getSelectedContract().getContractType().getClientGroupId(), context.getResources().getString(R.string.title_select_client), 
					model.getSelectedContract().getPartnerId(), lockPartner);
		} else {
			if (model.getSelectedContract().getPartnerId() != null)
				ContactSelection.pickContact(fragment==null ? context : fragment, 0, null, context.getResources().getString(R.string.title_select_client), model.getSelectedContract().getPartnerId(), true);
		}
	}

    /**
     * Routes through the fragment when one is set, so the result reaches the fragment's
     * onActivityResult rather than the activity's.
     */
    private void startActivityForResult(Intent intent, int actionCode){
        if(fragment != null)
            fragment.startActivityForResult(intent, actionCode);
        else
            context.startActivityForResult(intent, actionCode);
    }

    private void startActivity(Intent intent){
        if(fragment != null)
            fragment.startActivity(intent);
        else
            context.startActivity(intent);
    }

	/**
	 * Both branches launch a picker with PICK_ORDER and preselect the current order. Scheduled
	 * report types use DisposedOrderSelection with the group id wrapped in a one-element
	 * "groupIds" array, and other types use OrderSelection with "orderGroupId".
	 */
	protected void orderClick(boolean readOnly) {
		if (model.getSelectedContract().getContractType().getOrderGroupId() != null) {
			if (model.getSelectedContract().getContractType().getReportType() == ReportType.SCHEDULED){
				// The explicit component class decides which activity opens; the action and data
				// URI only accompany it.
				Intent intent = new Intent(Intent.ACTION_PICK, ch.torsatec.mdc.provider.contacts.Contacts.Contact.CONTENT_URI, 
						context, DisposedOrderSelection.class);
				intent.putExtra("groupIds", new String[]{model.getSelectedContract().getContractType().getOrderGroupId()});
				intent.putExtra("readOnly", true);
				if (model.getSelectedContract().getOrderId() != null)
					intent.putExtra("serverId", model.getSelectedContract().getOrderId());
				subActivityContext = new Bundle();
				subActivityContext.putParcelable("contractUri", model.getSelectedContract().getContractUri());
				startActivityForResult(intent, PICK_ORDER);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK, ch.torsatec.mdc.provider.contacts.Contacts.Contact.CONTENT_URI, 
						context, OrderSelection.class);
				intent.putExtra("orderGroupId", model.getSelectedContract().getContractType().getOrderGroupId());
				intent.putExtra("readOnly", true);
				if (model.getSelectedContract().getOrderId() != null)
					intent.putExtra("serverId", model.getSelectedContract().getOrderId());
				subActivityContext = new Bundle();
				subActivityContext.putParcelable("contractUri", model.getSelectedContract().getContractUri());
				startActivityForResult(intent, PICK_ORDER);
			}
		}
	}

	/**
	 * Returns without a picker when the contract type defines no third-party group. The title
	 * joins the type's third-party label and R.string.select_text with a space, and the current
	 * carrier id is preselected.
	 */
	protected void thirdPartyClick(boolean readOnly) {
		if (model.getSelectedContract() == null || model.getSelectedContract().getContractType().getThirdPartyGroupId() == null)
			return;
		if (!readOnly) {
			subActivityContext = new Bundle();
			subActivityContext.putParcelable("contractUri", model.getSelectedContract().getContractUri());
		} else
			subActivityContext = null;
		ContactSelection.pickContact(fragment==null ? context : fragment, PICK_THIRDPARTY, model.getSelectedContract().getContractType().getThirdPartyGroupId(), model.getSelectedContract().getContractType().getThirdPartyLabel()
				 + " " +
				context.getResources().getString(R.string.select_text), model.getSelectedContract().getCarrierId(), readOnly);
	}
	
	/**
	 * The picker is limited to the contract type's product classification. For customer-specific
	 * products it also receives the partner id under "conatctId". A read-only launch uses
	 * startActivity, so no result comes back at all.
	 */
	protected void relatedProductClick(boolean readOnly) {
		if (model.getSelectedContract() == null || model.getSelectedContract().getContractType().getRelatedProductClassificationId() == null)
			return;
		Intent intent = new Intent(
				android.content.Intent.ACTION_PICK,
				Products.Product.CONTENT_URI, context,
				ProductSelection.class);
		intent.putExtra("classification", model.getSelectedContract().getContractType().getRelatedProductClassificationId());
		if (model.getSelectedContract().getContractType().isRelatedProductIsCustomerSpecific()) {
			intent.putExtra("conatctId", model.getSelectedContract().getPartnerId());
		}
		intent.putExtra("title", context.getResources().getString(R.string.title_select_relatedproduct));
		if (model.getSelectedContract().getRelatedProductId() != null)
			intent.putExtra("serverId", model.getSelectedContract().getRelatedProductId());
		if (!readOnly) {
			subActivityContext = new Bundle();
			subActivityContext.putParcelable("contractUri", model.getSelectedContract().getContractUri());
			startActivityForResult(intent, PICK_RELATED_PRODUCT);
		} else {
			subActivityContext = null;
			intent.putExtra("readOnly", Boolean.TRUE);
			startActivity(intent);
		}
	}

	/**
	 * Reporters are picked from the group whose id is the business id. In read-only mode the
	 * target is cleared, so any result is discarded.
	 */
	protected void reporterClick(boolean readOnly) {
		if (model.getSelectedContract() != null) {
			if (!readOnly) {
				subActivityContext = new Bundle();
				subActivityContext.putParcelable("contractUri", model.getSelectedContract().getContractUri());
			} else 
				subActivityContext = null;
			ContactSelection.pickContact(fragment==null ? context : fragment, PICK_REPORTER, model.getBusiness().getId(), context.getResources().getString(R.string.title_select_reporter), model.getSelectedContract().getReporterId(), 
					readOnly);
		}
	}

	/**
	 * The config row is looked up by type and dereferenced without a check, so a row of configType
	 * must exist. Its value is cast to String and used as the preselected contact.
	 */
	protected void employeeClick(String configType, boolean readOnly) {
		if (model.getSelectedContract() != null) {
			ConfigData config = model.getSelectedContract().getConfigValues().getWithType(configType);
			if (!readOnly) {
				subActivityContext = new Bundle();
				subActivityContext.putParcelable("configUri", config.getUri());
			} else
				subActivityContext = null;
			ContactSelection.pickContact(fragment==null ? context : fragment, PICK_EMPLOYEE, model.getBusiness().getId(), context.getResources().getString(R.string.title_select_employee), (String) config.getValue(), 
					readOnly);
		}
	}

	/**
	 * The contract's comment and type name prefill EditCommentActivity, and the result is written
	 * to the contract row under EDIT_COMMENT.
	 */
	protected void commentClick() {
		if (model.getSelectedContract() != null) {
			Intent intent=new Intent();
			intent.setClass(context,EditCommentActivity.class);
			intent.putExtra("comment", model.getSelectedContract().getComment());
			intent.putExtra("contractType", model.getSelectedContract().getContractType().getName());
			subActivityContext = new Bundle();
			subActivityContext.putParcelable("contractUri", model.getSelectedContract().getContractUri());
			startActivityForResult(intent, EDIT_COMMENT);
		}
	}

	/**
	 * Both editor rows must exist, and their values must be a String and a Double, or the casts
	 * fail. Their URIs are stored under the names that the STOP_WATCH case reads back.
	 */
	protected void stopWatch1Click() {
		if (model.getSelectedContract() != null) {
			ConfigData details = model.getSelectedContract().getConfigValues().getWithEditor(ConfigEditor.STOPWATCH1_DETAILS);
			ConfigData quantity = model.getSelectedContract().getConfigValues().getWithEditor(ConfigEditor.STOPWATCH1_DURATION);
			Intent intent=new Intent();
			intent.setClass(context,StopWatchActivity.class);
			intent.putExtra("details", (String) details.getValue());
			intent.putExtra("quantity", (Double) quantity.getValue());
			intent.putExtra("Uom", quantity.getUom());
			subActivityContext = new Bundle();
			subActivityContext.putParcelable("configDetailsUri", details.getUri());
			subActivityContext.putParcelable("configDurationUri", quantity.getUri());
			startActivityForResult(intent, STOP_WATCH);
		}
	}

	/**
	 * Same as stopWatch1Click, but for the counter rows, whose count value must be an Integer.
	 */
	protected void counter1Click() {
		if (model.getSelectedContract() != null) {
			ConfigData details = model.getSelectedContract().getConfigValues().getWithEditor(ConfigEditor.COUNTER1_DETAILS);
			ConfigData quantity = model.getSelectedContract().getConfigValues().getWithEditor(ConfigEditor.COUNTER1_COUNT);
			Intent intent=new Intent();
			intent.setClass(context,CounterActivity.class);
			intent.putExtra("details", (String) details.getValue());
			intent.putExtra("quantity", (Integer) quantity.getValue());
			intent.putExtra("Uom", quantity.getUom());
			subActivityContext = new Bundle();
			subActivityContext.putParcelable("configDetailsUri", details.getUri());
			subActivityContext.putParcelable("configCounterUri", quantity.getUri());
			startActivityForResult(intent, COUNTER1);
		}
	}

	/**
	 * Reuses the comment editor for a config text field. The EDIT_TEXT code makes the result go to
	 * that config row's stringValue instead of the contract comment.
	 */
	protected void textFieldClick(String configType) {
		if (model.getSelectedContract() != null) {
			ConfigData config = model.getSelectedContract().getConfigValues().getWithType(configType);
			Intent intent=new Intent();
			intent.setClass(context,EditCommentActivity.class);
			intent.putExtra("comment", (String) config.getValue());
			intent.putExtra("contractType", model.getSelectedContract().getContractType().getName());
			subActivityContext = new Bundle();
			subActivityContext.putParcelable("configUri", config.getUri());
			startActivityForResult(intent, EDIT_TEXT);
		}
	}
	
	/**
	 * The config label becomes the editor title.
	 */
	protected void simpleTextFieldClick(String configType) {
		if (model.getSelectedContract() != null) {
			ConfigData config = model.getSelectedContract().getConfigValues().getWithType(configType);
			Intent intent=new Intent();
			intent.setClass(context,EditSimpleTextActivity.class);
			intent.putExtra("text", (String) config.getValue());
			intent.putExtra("title", config.getLabel());
			intent.putExtra("contractType", model.getSelectedContract().getContractType().getName());
			subActivityContext = new Bundle();
			subActivityContext.putParcelable("configUri", config.getUri());
			startActivityForResult(intent, EDIT_SIMPLE_TEXT);
		}
	}
	
	/**
	 * When the config value is unset, the editor is prefilled from the first text/plain order
	 * media whose name equals the config label. If no media matches, the editor opens with a null
	 * prefill.
	 */
	protected void orderdefaultTextFieldClick(String configType) {
		if (model.getSelectedContract() != null) {
			ConfigData config = model.getSelectedContract().getConfigValues().getWithType(configType);
			String contractType=null;
			if (config.getValue() == null) {
				// value not set yet: copy it from the order's plain text media with the same name
				MediaData[] orderMedias = model.getSelectedContract().getOrderMedias();
				// The loop stops at the first matching media even when reading it fails.
				for (MediaData data : orderMedias) {
					if ("text/plain".equals(data.getMimeType()) && config.getLabel().equals(data.getName())) {
						try {
							InputStream is = context.getContentResolver().openInputStream(data.getUri());
							contractType = Files.getStringFromInputStream(is);
						} catch (Exception e) {
							AcoLog.w(TAG, "could not read media content", e);
							// On a read failure the editor is prefilled with "???".
							contractType = "???";
						}						
						break;
					}
				}
			} else
				contractType = (String) config.getValue();
			// The prefill only reaches the editor; the config row changes only if the editor
			// returns RESULT_OK, through the EDIT_TEXT case.
			Intent intent=new Intent();
			intent.setClass(context,EditCommentActivity.class);
			intent.putExtra("comment", contractType);
			intent.putExtra("contractType", model.getSelectedContract().getContractType().getName());
			subActivityContext = new Bundle();
			subActivityContext.putParcelable("configUri", config.getUri());
			startActivityForResult(intent, EDIT_TEXT);
		}
	}

	/**
	 * Writes three config rows, one update each. Dates are stored as epoch milliseconds, so a Date
	 * one second after the epoch becomes 1000. A null argument writes SQL NULL, so clearing a
	 * field clears the stored value.
	 */
	public void durationParamsChanged(Date start, Uri startDetailsUri, Date end, Uri endDetailsUri, Double duration, Uri durationUri) {
		if (model.getSelectedContract() == null)
			return;
		
		ContentResolver cr = context.getContentResolver();
		ContentValues v = new ContentValues();
		if (start != null)
			v.put("datetimeValue", start.getTime());
		else
			v.putNull("datetimeValue");
		cr.update(startDetailsUri, v, null, null);
		
		v = new ContentValues();
		if (end != null)
			v.put("datetimeValue", end.getTime());
		else
			v.putNull("datetimeValue");
		cr.update(endDetailsUri, v, null, null);

		v = new ContentValues();
		if (duration != null)
			v.put("decimalValue", duration);
		else
			v.putNull("decimalValue");
		cr.update(durationUri, v, null, null);
	}

	/**
	 * Reads the config row fresh from the provider rather than from the model. In read-only mode
	 * it shows the chosen product, or nothing when none is set. Otherwise it opens a picker
	 * limited to the classification held in prodDesc, preselects the current product and expects a
	 * PICK_PRODUCTA result.
	 */
	protected void productAClick(Uri configDataUri, ConfigData prodDesc, boolean readOnly) {
		ConfigData config;
		// Try-with-resources closes the cursor before any activity is started.
		try (Cursor c = context.getContentResolver().query(configDataUri, ConfigData.PROJECTION, null, null, null)) {
		    c.moveToNext();
		    config = new ConfigData(configDataUri, c);
		}
		if (readOnly) {
			if (config.getValue() == null)
				return; 
            Intent intent = new Intent(android.content.Intent.ACTION_PICK,
                    Products.Product.CONTENT_URI, context,
                    ProductSelection.class);
            intent.putExtra("title", config.getLabel());
            intent.putExtra("serverId", (String)(config.getValue()));
            intent.putExtra("readOnly", Boolean.TRUE);
            startActivity(intent);
            return;
		}
        subActivityContext = new Bundle();
        subActivityContext.putParcelable("configUri", configDataUri);
		Intent intent = new Intent(android.content.Intent.ACTION_PICK,
				Products.Product.CONTENT_URI, context,
				ProductSelection.class);
		intent.putExtra("classification", (String)(prodDesc.getValue()));
		// The label fills the {0} placeholder of R.string.title_choose_product through
		// MessageFormat.
		intent.putExtra("title", MessageFormat.format(context.getResources().getString(R.string.title_choose_product), config.getLabel()));
		if (config.getValue() != null)
		    intent.putExtra("serverId", (String)(config.getValue()));
		intent.putExtra("readOnly", false);
		intent.putExtra("canCreateNew", false);
		startActivityForResult(intent, PICK_PRODUCTA);
	}

	/**
	 * Writes up to six config rows in turn, with null arguments stored as SQL NULL and dates as
	 * epoch milliseconds. The hours row is skipped entirely when hoursDetailsUri is null. The
	 * duration goes to broutt as a decimalValue.
	 */
	public void worktimeParamsChanged(Date start, Uri startDetailsUri,
			Date hstart, Uri hstartDetailsUri, Date hend, Uri hendDetailsUri,
			Date end, Uri endDetailsUri, Integer hours, Uri hoursDetailsUri, Double duration,
			Uri broutt) {
		if (model.getSelectedContract() == null)
			return;
		
		ContentResolver cr = context.getContentResolver();
		ContentValues v = new ContentValues();
		if (start != null)
			v.put("datetimeValue", start.getTime());
		else
			v.putNull("datetimeValue");
		cr.update(startDetailsUri, v, null, null);
		
		v = new ContentValues();
		if (hstart != null)
			v.put("datetimeValue", hstart.getTime());
		else
			v.putNull("datetimeValue");
		cr.update(hstartDetailsUri, v, null, null);

		// This reuses the ContentValues from the hstart row. It only holds datetimeValue, which is
		// overwritten here, so the hend update carries only the hend value.
		if (hend != null)
			v.put("datetimeValue", hend.getTime());
		else
			v.putNull("datetimeValue");
		cr.update(hendDetailsUri, v, null, null);
		
		v = new ContentValues();
		if (end != null)
			v.put("datetimeValue", end.getTime());
		else
			v.putNull("datetimeValue");
		cr.update(endDetailsUri, v, null, null);

		if (hoursDetailsUri != null) {
			v = new ContentValues();
			if (hours != null)
				v.put("integerValue", hours);
			else
				v.putNull("integerValue");
			cr.update(hoursDetailsUri, v, null, null);
		}
		v = new ContentValues();
		if (duration != null)
			v.put("decimalValue", duration);
		else
			v.putNull("decimalValue");
		cr.update(broutt, v, null, null);
		
	}

	/**
	 * Writes one column of the selected contract row, and does nothing when no contract is
	 * selected.
	 */
	protected void updateSortKey(String newKey) {
		if (model.getSelectedContract() != null) {
			ContentValues v = new ContentValues();
			v.put("sortKey", newKey);
			context.getContentResolver().update(model.getSelectedContract().getContractUri(), v, null, null);
		}
	}

	protected void updatePayment(int payment) {
		if (model.getSelectedContract() != null) {
			ContentValues v = new ContentValues();
			v.put("paymentTerms", payment);
			context.getContentResolver().update(model.getSelectedContract().getContractUri(), v, null, null);
		}
	}

	// parameterName is passed on to the update listeners to identify the changed value
	protected void updateConfigValue(String parameterName, DataType dt, Uri configUri, ConfigEditor type, Object point) {
		// The column is chosen by the DataType, and point must be of the matching Java type or the
		// cast fails. For example, DATETIME with a Date writes its milliseconds to datetimeValue,
		// and listeners still receive the Date itself. An unhandled DataType returns before any
		// write or notification.
		ContentValues v = new ContentValues();
		switch (dt){
		case STRING:
			if (point != null)
				v.put("stringValue", (String)point);
			else
				v.putNull("stringValue");
			break;
		case BOOLEAN:
			if (point != null)
				v.put("booleanValue", (Boolean)point);
			else
				v.putNull("booleanValue");
			break;
		case DATETIME:
			if (point != null)
				v.put("datetimeValue", ((Date)point).getTime());
			else
				v.putNull("datetimeValue");
			break;
		case INTEGER:
			if (point != null)
				v.put("integerValue", (Integer)point);
			else
				v.putNull("integerValue");
			break;
		case DECIMAL:
			if (point != null)
				v.put("decimalValue", (Double)point);
			else
				v.putNull("decimalValue");
			break;
		default:
			return;
		};
		context.getContentResolver().update(configUri, v, null, null);
        fireUpdateListeners(parameterName, type, point);
	}
	
	/**
	 * The stored "type" column is used as an index into Contracts.Picture.Type.values(), so it
	 * must hold a valid ordinal. Read-only access or a FOTO picture opens the viewer, and any
	 * other type opens the sketch editor. Neither launch expects a result.
	 */
	protected void imageClick(Uri uri, boolean readOnly) {
		// resolve the picture type
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[]{"type", "context"}, null, null, null);
			if (c.moveToNext()){
				Contracts.Picture.Type type = Contracts.Picture.Type.values()[c.getInt(0)];
				if (readOnly || type == Contracts.Picture.Type.FOTO) {
					// open viewer
					Intent intent = new Intent();
					intent.setClass(context, PictureViewerActivity.class);
					intent.putExtra("contract", model.getSelectedContract().getContractUri());
					intent.putExtra("picture", uri);
					intent.putExtra("readonly", readOnly);
					startActivity(intent);
				} else {
					// open draw activity
					Intent intent = new Intent("torsatec.DrawSketch.Edit", uri, context, DrawSketchActivity.class);
					// Launched through the activity even when a fragment hosts this controller.
					context.startActivity(intent);
				}
			}
			
		} finally {
			// Any exception while closing the cursor is swallowed, so the outcome of the launch
			// above is not affected.
			try {
				c.close();
			} catch (Exception e){}
		}
	}

	/**
	 * Deletes the picture row only when editing is allowed.
	 */
	protected void deleteImage(Uri uri, boolean readOnly) {
		if (!readOnly) {
			context.getContentResolver().delete(uri, null, null);
		}
	}

	/**
	 * Saves the pending target, possibly null, so a result that arrives after the host is
	 * recreated still finds its rows through the constructors.
	 */
	protected void onSaveInstanceState(Bundle instate) {
		instate.putBundle(SUB_ACTIVIT_CONTEXT_KEY, subActivityContext);
	}
	
	/**
	 * Duplicates are not filtered, so a listener added twice is called twice.
	 */
	protected void addUpdateListener(UpdateListener l) {
	    updateListeners.add(l);
	}
	
	protected void clearUpdateListeners() {
	    updateListeners.clear();
	}
	
	private void fireUpdateListeners(String parameterName, ConfigEditor type, Object point) {
        for (UpdateListener l : updateListeners) {
            l.onFieldUpdated(parameterName, type, point);
        }
    }

    /**
     * Callback run after each write made by updateConfigValue, with the caller's parameter name,
     * the editor type and the raw value that was written.
     */
    protected static interface UpdateListener {
	    
	    void onFieldUpdated(String name, ConfigEditor type, Object value);
	    
	}
}
