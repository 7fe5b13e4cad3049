package ch.torsatec.mdc.reporting.position;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.scannerApi.IScanCallback;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.Duration;
import ch.torsatec.mdc.common.widget.MdcEditText.OnTextChangedListener;
import ch.torsatec.mdc.common.widget.MdcTextView;
import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.contacts.ContactHelper;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadContractTask.ContractData;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask.PositionData;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.position.PositionDetailController.UpdateListener;
import ch.torsatec.mdc.reporting.scanner.ScannerAwareActivity;
import ch.torsatec.mdc.reporting.views.Barcode;
import ch.torsatec.mdc.reporting.views.BarcodeTvd;
import ch.torsatec.mdc.reporting.views.BooleanFld;
import ch.torsatec.mdc.reporting.views.ClickableTextNoLabel;
import ch.torsatec.mdc.reporting.views.ClickableTextWithLabel;
import ch.torsatec.mdc.reporting.views.Counter;
import ch.torsatec.mdc.reporting.views.Counter3;
import ch.torsatec.mdc.reporting.views.DateDiffCalculation;
import ch.torsatec.mdc.reporting.views.DateWithLabel;
import ch.torsatec.mdc.reporting.views.DateWithLabel.OnChangedListener;
import ch.torsatec.mdc.reporting.views.Dosierung;
import ch.torsatec.mdc.reporting.views.DurationCalculation;
import ch.torsatec.mdc.reporting.views.LocationFld;
import ch.torsatec.mdc.reporting.views.NumericWide;
import ch.torsatec.mdc.reporting.views.PriceCalculation;
import ch.torsatec.mdc.reporting.views.QuantityCalculation1;
import ch.torsatec.mdc.reporting.views.QuantityCalculation2;
import ch.torsatec.mdc.reporting.views.SpinnerNoLabel;
import ch.torsatec.mdc.reporting.views.SpinnerWithLabel;
import ch.torsatec.mdc.reporting.views.SpinnerWithLabel.OnItemSelectedListener;
import ch.torsatec.mdc.reporting.views.TextNoLabel;
import ch.torsatec.mdc.reporting.views.TextWithLabel;
import ch.torsatec.mdc.reporting.views.TruckWeights;
import ch.torsatec.mdc.reporting.views.TzwField;
import ch.torsatec.mdc.reporting.views.WorkTime;
import ch.torsatec.mdc.reporting.views.WorkTime2;
import ch.torsatec.mdc.reporting.views.WorkTimeDateSelection;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.InventoryBookingType;
import net.welvobex.base.codes.Need;
import net.welvobex.base.codes.NumberType;
import net.welvobex.model.admin1.cci.EditMask;
import net.welvobex.model.interface1.cci.CalcRule;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.LocationType;
import net.welvobex.model.interface1.cci.ProductType;
import net.welvobex.model.interface1.cci.ReportType;

/**
 * Vertical layout that hosts the position editors inside its R.id.positionDetail group; as an
 * IScanCallback it receives barcodes itself and forwards each one to the field-level callbacks
 * collected while fields were built.
 */
public class PositionDetailView extends LinearLayout implements IScanCallback {
	/**
	 * Priorities of the fields built in createSystemFields, stored as Short tags under
	 * R.id.tag_prio so they sort together with config fields by their own getPriority(); a config
	 * field with priority 150 lands between quantity (100) and price (200). Each PRIO value times
	 * ten is also used as the field's focus priority, e.g. quantity gets 1000.
	 */
	private static final short PRIO_PRODUCT = 0;
	/**
	 * The NAME constants are stored under R.id.tag_name on the system fields and are the field
	 * names compared in controller update listeners, e.g. a listener reacts when fieldname equals
	 * NAME_QUANTITY.
	 */
	protected static final String NAME_PRODUCT = "--product";
	private static final short PRIO_QUANTITY = 100;
	protected static final String NAME_QUANTITY = "--quantity";
	/**
	 * Not attached to any view here; it is only a field name that controller update listeners
	 * compare against, and the quantity fields react to it by showing the recalculated value
	 * through their presenter.
	 */
	protected static final String NAME_RECALCULATED_QUANTITY = "--recalculated-quantity";
	private static final short PRIO_PRICE = 200;
	protected static final String NAME_PRICE = "--price";
	private static final short PRIO_DISCOUNT = 210;
	protected static final String NAME_DISCOUNT = "--discount";
	/**
	 * EAN and location priorities are far above the others, so these read-mostly fields sort after
	 * config fields with smaller priorities.
	 */
	private static final short PRIO_EAN = 10000;
	protected static final String NAME_EAN = "--ean";
	private static final short PRIO_LOCATION = 10100;
	protected static final String NAME_LOCATION = "--location";

	/**
	 * Update handler for partner-dependent spinners. On each refresh it compares the contract's
	 * partner with the one it last saw; on a change it clears the stored config value through the
	 * controller, reloads the employee choices of the new partner and remembers that partner,
	 * otherwise it shows the stored value. The partner id given to the constructor must be
	 * non-null because equals is called on it.
	 */
	private final class EmployeeChoicesHandler implements UpdateHandler {
		private String lastPartnerId;
		private final SpinnerWithLabel v;
		private final Need need;
		private final ConfigData cfg;

		private EmployeeChoicesHandler(String lastPartnerId, SpinnerWithLabel v, Need need, ConfigData cfg) {
			this.lastPartnerId = lastPartnerId;
			this.v = v;
			this.need = need;
			this.cfg = cfg;
		}

		@Override
		public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
			// A changed partner makes the previous selection meaningless, so the stored value is
			// set to null before the choice list is replaced; in this branch the spinner value
			// itself is not set, the next refresh shows the stored (now null) value.
			if (!lastPartnerId.equals(contract.getPartnerId())) {
				PositionDetailView.this.controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(),
				        cfg.getUri(), cfg.getConfigEditor(), null);
				// buildEmployeeValueMap adds the blank " " entry mapped to "NULL", so the new list
				// still offers an empty choice.
				Map<String, Object> values = buildEmployeeValueMap(ContactHelper.getEmployeeMap(
				        contract.getPartnerId(), getContext()));
				v.updateValueMap(values);
				lastPartnerId = contract.getPartnerId();
			}
			else {
				// Same partner: just reflect the stored value, locked when the config is READONLY
				// for this report type or the whole position is read-only.
				v.setValue(position.getConfigValues().getWithType(cfg.getConfigType())
                    .getValue(), need == Need.READONLY || readOnly);
			}
		}
	}

	/**
	 * Same as EmployeeChoicesHandler, for a spinner without label.
	 */
	private final class EmployeeChoicesNoLabelHandler implements UpdateHandler {
		private String lastPartnerId;
		private final SpinnerNoLabel v;
		private final Need need;
		private final ConfigData cfg;

		private EmployeeChoicesNoLabelHandler(String lastPartnerId, SpinnerNoLabel v, Need need, ConfigData cfg) {
			this.lastPartnerId = lastPartnerId;
			this.v = v;
			this.need = need;
			this.cfg = cfg;
		}

		@Override
		public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
			// Identical partner-change logic to EmployeeChoicesHandler, only the target widget
			// type differs.
			if (!lastPartnerId.equals(contract.getPartnerId())) {
				PositionDetailView.this.controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(),
				        cfg.getUri(), cfg.getConfigEditor(), null);
				Map<String, Object> values = buildEmployeeValueMap(ContactHelper.getEmployeeMap(
				        contract.getPartnerId(), getContext()));
				v.updateValueMap(values);
				lastPartnerId = contract.getPartnerId();
			}
			else {
				v.setValue(position.getConfigValues().getWithType(cfg.getConfigType())
            .getValue(), need == Need.READONLY || readOnly);
			}
		}
	}

	/**
	 * Shared formats for showing and parsing values. DecimalFormat built from a pattern uses the
	 * default locale's symbols; with comma grouping and dot decimal, INTEGER_FORMAT shows 1234567
	 * as "1,234,567", DECIMAL_FORMATQ shows 1234.5 as "1,234.5" (at most two fraction digits),
	 * DECIMAL_FORMAT allows three fraction digits and PRICE_FORMAT always shows two, so 3.5
	 * becomes "3.50". Parsing an empty string with any of them throws, which the listeners turn
	 * into a null value.
	 */
	private static final String TAG = "PositionDetailView";
	static final DateFormat TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	static final NumberFormat INTEGER_FORMAT = new DecimalFormat("#,###,###,##0;-#,###,###,##0");
	static final NumberFormat DECIMAL_FORMATQ = new DecimalFormat("###,##0.##;-###,##0.##");
	static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###;-##,###,##0.###");
	static final NumberFormat PRICE_FORMAT = new DecimalFormat("###,##0.00;-###,##0.00");

	/**
	 * Regex input patterns handed to text fields. INTEGER allows up to ten digits, so "1234567890"
	 * passes and "12345678901" does not; the _M variants add an optional leading minus. DECIMAL
	 * allows up to eight integer digits and three decimals, e.g. "12345678.123"; DECIMALQ allows
	 * six and two, e.g. "123456.78".
	 */
	static final String INPUT_MASK_INTEGER = "^\\d{0,10}$";
	static final String INPUT_MASK_DECIMAL = "^?\\d{0,8}(\\.\\d{0,3})?$";
	static final String INPUT_MASK_INTEGER_M = "^-?\\d{0,10}$";
	static final String INPUT_MASK_DECIMAL_M = "^-?\\d{0,8}(\\.\\d{0,3})?$";
	static final String INPUT_MASK_DECIMALQ = "^?\\d{0,6}(\\.\\d{0,2})?$";
	static final String INPUT_MASK_DECIMALQ_M = "^-?\\d{0,6}(\\.\\d{0,2})?$";

	/**
	 * Set by init and used by refresh, clear and every field listener, so init must run before any
	 * of them.
	 */
	PositionDetailController controller;
	/**
	 * Id of the position this view shows; refresh ignores data for any other id, and an empty
	 * refresh sets it to -1.
	 */
	private long positionId;
	/**
	 * Read only at the moment fields are created, so changing it after the form is built does not
	 * affect existing fields.
	 */
	private boolean useFullscreenLayouts = false;

	/**
	 * Per-field callback that copies fresh position data into its widget. Every create method
	 * registers one, refresh calls them in registration order, and readOnly already folds in the
	 * position state and the contract's sync state.
	 */
	private interface UpdateHandler {
		void handleUpdate(ContractData contract, PositionData position, boolean readOnly);
	}

	/**
	 * isProductInitialized guards the single product field; isInitialized guards building the
	 * remaining fields and registering the keyboard, so both run once per position until clear()
	 * resets them.
	 */
	private boolean isProductInitialized = false;
	private boolean isInitialized = false;
	/**
	 * Filled by the create methods while fields are built and emptied only by clear(); handlers
	 * hold references to their widgets, so clearing them together with removing the views keeps
	 * the two in step.
	 */
	private final List<UpdateHandler> updateHandlers = new ArrayList<UpdateHandler>();

	/**
	 * Several ConfigEditor values belong to one composite widget (for example WORKTIME_START,
	 * WORKTIME_END and WORKTIME_BREAK), so createChildViews calls the same create method once per
	 * matching config. These flags let only the first call build; later calls return null. Each
	 * flag is set before the required-field check, so a group with missing configs is not retried
	 * until clear().
	 */
	private boolean priceCalcFieldsCreated = false;
	private boolean quantityCalc1FieldsCreated = false;
	private boolean quantityCalc2FieldsCreated = false;
	private boolean worktimeFieldsCreated = false;
	private boolean worktime2FieldsCreated = false;
	private boolean catalogProductFieldsCreated = false;
	private boolean counterFieldsCreated = false;
	private boolean counter3FieldsCreated = false;
	private boolean truckFieldsCreated = false;
	private boolean durationCalcFieldsCreated = false;
	private boolean tzwFieldsCreated = false;
	private boolean dosierungsFieldsCreated = false;
	private boolean dateDiffFieldsCreated = false;

	/**
	 * Optional; every use checks for null, so the view works without an on-screen keyboard.
	 */
	MdcKeyboard keyboard;
	/**
	 * Kept so updateWeight can push a scale reading into the truck weighing widget after it has
	 * been built.
	 */
	private TruckWeights truckWeights;

	public PositionDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PositionDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PositionDetailView(Context context) {
		super(context);
	}

	/**
	 * Binds the controller and keyboard for the lifetime of the view; must be called before the
	 * first refresh.
	 */
	protected void init(long positionId, PositionDetailController controller, MdcKeyboard keyboard) {
		this.controller = controller;
		this.keyboard = keyboard;
		this.positionId = positionId;
	}

	/**
	 * Switches the expected position id only; existing fields and handlers stay, so callers that
	 * need a new form must clear first.
	 */
	protected void reInit(long positionId) {
		this.positionId = positionId;
	}

	/**
	 * Loads position data into the form. Null data hides the detail group and clears everything.
	 * Otherwise data for another position is ignored, the product field is added once, and
	 * positions waiting for a product choice only refresh the handlers already registered. Any
	 * other state builds the full form on first use, then runs every handler and finally registers
	 * the keyboard once.
	 */
	protected void refresh(ContractData contract, PositionData positionData, boolean isLastPosition) {
		ViewGroup positionDetail = (ViewGroup) findViewById(R.id.positionDetail);
		// Either argument missing means nothing can be shown; positionId becomes -1 so any later
		// data for a real position is treated as foreign until reInit sets a new id.
		if (positionData == null || contract == null) {
			AcoLog.d(TAG, "positionData was null");
			// clear all fields
			positionDetail.setVisibility(View.INVISIBLE);
			positionId = -1l;
			clear();
		}
		else {
			// The position id is taken from the last URI segment, e.g. a URI ending in "/42" gives
			// 42; asynchronous loads for a position that is no longer shown are dropped here
			// without touching the form.
			if (Long.parseLong(positionData.getPositionUri().getLastPathSegment()) != positionId) {
				AcoLog.w(TAG, "refresh for different position");
				return;
			}
			else {
				positionDetail.setVisibility(View.VISIBLE);
			}
			AcoLog.d(TAG, "refresh " + positionData.getPositionUri());

			// Added separately from the other fields so a position still waiting for its product
			// choice already shows the product field that lets the user choose one.
			if (!isProductInitialized) {
				positionDetail.addView(createProductField(contract, positionData));
				isProductInitialized = true;
			}

			// only open positions of contracts that were not rejected are editable
			boolean editable = positionData.getPositionState() == Contracts.Position.PositionState.OPEN
			        && contract.getSyncState() != Contracts.Contract.SyncState.REJECTED;
			// While the product is not chosen only the existing handlers (the product field's) are
			// run; isInitialized stays false, so the full form is built on the first refresh after
			// a product has been chosen.
			if (positionData.getPositionState() == Contracts.Position.PositionState.PENDING_PRODUCT_CHOICE) {
				for (UpdateHandler handler : updateHandlers) {
					handler.handleUpdate(contract, positionData, !editable);
				}
			}
			else {
				// Children are created only once per position; later refreshes reuse the same
				// views and just replay the handlers.
				if (!isInitialized) {
					for (View child : createChildViews(contract, positionData)) {
						positionDetail.addView(child);
					}
				}

				// Debug output of the amount figures of the loaded position.
				AcoLog.d(TAG,
				        "amount: "
				                + toDisplayString(positionData.getAmount() + " taxAmount: "
				                        + positionData.getTaxAmount() + " discountAmount: "
				                        + positionData.getDiscountAmount() + " baseAmount: "
				                        + positionData.getBaseAmount()));

				// Runs after the children are added so the handlers they registered fill their
				// widgets in this same refresh.
				for (UpdateHandler handler : updateHandlers) {
					handler.handleUpdate(contract, positionData, !editable);
				}
				// The keyboard is registered after the first fill so it sees the complete set of
				// fields; setFocusToFirst then moves focus to the first one.
				if (!isInitialized) {
					// register keyboard listener
					if (keyboard != null) {
						keyboard.registerAdditionalView(this);
						keyboard.setFocusToFirst();
					}
					isInitialized = true;
				}
			}
		}
	}

	/**
	 * Text for log output, with "NULL" in place of a null object.
	 */
	private String toDisplayString(Object object) {
		if (object == null) {
			return "NULL";
		}
		else return object.toString();
	}

	/**
	 * Builds all fields except the product field. System fields come first, then one editor per
	 * config value whose need for the report type is not HIDDEN, dispatched on its ConfigEditor.
	 * Group editors produce their composite only once, and null results are logged and skipped.
	 * Every returned view must carry a Short under R.id.tag_prio, because the comparators cast
	 * that tag.
	 */
	private Collection<View> createChildViews(final ContractData contract, final PositionData positionData) {
		ReportType reportType = contract.getContractType().getReportType();

		List<View> views = new ArrayList<View>();
		views.addAll(createSystemFields(contract, positionData));
		// Orders the system fields by their PRIO tags; the final sort below reorders the whole
		// list again.
		Collections.sort(views, new Comparator<View>() {
			@Override
			public int compare(View lhs, View rhs) {
				return ((Short) lhs.getTag(R.id.tag_prio)).compareTo(((Short) rhs.getTag(R.id.tag_prio)));
			}
		});

		// Config values are visited in the order getAll() returns them, which decides the order
		// among views with equal priority after the stable sort.
		for (final ConfigData cfg : positionData.getConfigValues().getAll()) {
			AcoLog.d(TAG, cfg.toString());

			// HIDDEN configs get no view at all, so they also get no update handler or listener.
			if (cfg.getNeed(reportType) != Need.HIDDEN) {
				View child = null;

				// Editors without a case here, such as QUANTITY, PRICE and DISCOUNT (handled in
				// createSystemFields) or the filter and name helper configs read by other fields,
				// fall to default and produce no view.
				switch (cfg.getConfigEditor()) {
					case INTERVAL_BEGIN:
					case INTERVAL_END:
					case STANDARD:
					case RANDOM_NUMBER:
						child = createStandardEditor(contract, cfg, reportType);
						break;

					case NUMERIC_WIDE:
						child = createNumericWideField(cfg, reportType);
						break;

					// The duration and count values of stopwatch 1 and counter 1 are shown as
					// plain unlabelled editors; their details fields are separate clickable views
					// built by createStopwatch1 and createCounter1.
					case STOPWATCH1_DURATION:
					case COUNTER1_COUNT:
					case STANDARD_NO_LABEL:
						child = createStandardEditorNoLabel(cfg, reportType);
						break;

					case STOPWATCH1_DETAILS:
						child = createStopwatch1(positionData, reportType);
						break;

					case STOPWATCH2_DETAILS:
						child = createStopwatch2(positionData, reportType);
						break;

					case COUNTER1_DETAILS:
						child = createCounter1(positionData, reportType);
						break;

					case COUNTER2_DETAILS:
						child = createCounter2(positionData, reportType);
						break;

					// All four counter-3 editors lead to one Counter3 widget; createCounter3Fields
					// returns null after the first call.
					case COUNTER3_DETAILS:
					case COUNTER3_CONVERSION:
					case COUNTER3_COEFFICIENT:
					case COUNTER3_COUNT:
						child = createCounter3Fields(positionData, reportType);
						break;

					case SUMM1D:
						child = createSumm1d(cfg, reportType);
						break;

					case SUMM2D:
						child = createSumm2d(cfg, reportType);
						break;

					case QUANTITYCALC1_FIELD1:
					case QUANTITYCALC1_FIELD2:
					case QUANTITYCALC1_COEFFICIENT:
						child = createQuantitycalc1Fields(positionData, reportType);
						break;

					case QUANTITYCALC2_AREA:
					case QUANTITYCALC2_AREALDENSITY:
					case QUANTITYCALC2_PACKAGESIZE:
					case QUANTITYCALC2_COEFFICIENT:
						child = createQuantitycalc2Fields(positionData, reportType);
						break;

					case PRICECALC_PRICEPURCHASE:
					case PRICECALC_MARGIN:
					case PRICECALC_EXCHANGERATE:
						child = createPricecalcFields(positionData, reportType);
						break;

					case WORKTIME_START:
					case WORKTIME_END:
					case WORKTIME_BREAK:
						child = createWorktimeFields(contract, positionData, reportType);
						break;

					case WORKTIME2_START:
					case WORKTIME2_END:
					case WORKTIME2_BREAK:
					case WORKTIME2_COUNT:
						child = createWorktime2Fields(contract, positionData, reportType);
						break;

					case DATE_DIFF_BEGIN:
					case DATE_DIFF_END:
						child = createDateDiffFields(positionData, reportType);
						break;

					case COUNTER_START:
					case COUNTER_END:
					case COUNTER_COEFFICIENT:
						child = createCounterFields(positionData, reportType);
						break;

					case DURATIONCALC_DURATION:
					case DURATIONCALC_START:
					case DURATIONCALC_END:
						child = createDurationCalcFields(contract, positionData, reportType);
						break;

					case TRUCK_ENTRY_TIME:
					case TRUCK_ENTRY_WEIGHT:
					case TRUCK_EXIT_TIME:
					case TRUCK_EXIT_WEIGHT:
						child = createTruckWeightingFields(positionData);
						break;

					case LOCATION:
						child = createLocationField(cfg, reportType);
						break;

					case TEXT:
						child = createTextField(cfg, reportType, contract.getContractType().getName());
						break;

					case TEXT_SIMPLE:
						child = createSimpleTextField(cfg, reportType, contract.getContractType().getName());
						break;

					case EMPLOYEE:
						child = createEmployeeField(cfg, reportType);
						break;

					case EMPLOYEE_PARTNER:
						child = createEmployeeOfPartnerField(contract.getPartnerId(), cfg, reportType);
						break;

					case PRODUCTREFERENCE_REF:
						child = createProductreferenceField(cfg, reportType);
						break;

					case MULTIPOS_PRODUCT:
						child = createMultiposField(cfg);
						break;

					case STABLE:
						child = createStableField(positionData, contract.getPartnerId(), cfg, reportType);
						break;

					// Barcode editors differ only in the symbologies the field accepts and in
					// whether scanned text may be changed afterwards; only
					// BARCODE_ALL_UNCHANGEABLE passes true for that.
					case BARCODE_DATAMATRIX:
						child = createBarcodeField(cfg, false, Symbology.DATA_MATRIX);
						break;

					case BARCODE_EAN128:
						child = createBarcodeField(cfg, false, Symbology.EAN128);
						break;

					case BARCODE_EAN128_TVD:
						child = createBarcodeTvdField(cfg, reportType);
						break;

					// Both RFID editors use the same FDX symbology and the same field type.
					case BARCODE_RFID:
					case BARCODE_RFIDM:
						child = createBarcodeField(cfg, false, Symbology.RFID_FDX);
						break;

					case BARCODE_RFID_UHF:
						child = createBarcodeField(cfg, false, Symbology.RFID_UHF);
						break;

					case BARCODE_ALL:
						child = createBarcodeField(cfg, false, Symbology.REAL_BC());
						break;

					case BARCODE_ALL_UNCHANGEABLE:
						child = createBarcodeField(cfg, true, Symbology.REAL_BC());
						break;

					case CATALOG_PRODUCT_PREFIX:
					case CATALOG_PRODUCT_NUMBER:
						child = createCatalogProductField(positionData, reportType);
						break;

					case PRODUCT1_PRODUCT:
						child = createProduct1SelectionField(positionData, reportType);
						break;

					case PRODUCT2_PRODUCT:
						child = createProduct2SelectionField(positionData, reportType);
						break;

					case PRODUCTA_PRODUCT:
						child = createProductASelectionField(positionData, reportType);
						break;

					case SPACER:
						child = createSpacerField(cfg);
						break;

					case TZW_WEIGHT:
					case TZW_TZW:
					case TZW_FACTOR:
					case TZW_START:
						child = createTzwFields(positionData, reportType);
						break;

					case DOS_DOSIS:
					case DOS_FACTOR:
					case DOS_MEDI:
					case DOS_MEDIFILTER:
					case DOS_WEIGHT:
						child = createDosierungsFilds(positionData);
						break;

					case BOOLEAN:
						child = createBooleanField(cfg, reportType);
						break;

					default:
						break;
				}

				// A null child means a wrong data type, missing companion configs, an already
				// built group or an unsupported editor.
				if (child != null) {
					views.add(child);
				}
				else {
					AcoLog.d(TAG, "no editor created for " + cfg.toString());
				}
			}

		}

		// Final ordering by priority tag. Collections.sort is stable, so views with equal priority
		// keep their insertion order: system fields first, then config editors in config order.
		Collections.sort(views, new Comparator<View>() {
			@Override
			public int compare(View lhs, View rhs) {
				return ((Short) lhs.getTag(R.id.tag_prio)).compareTo(((Short) rhs.getTag(R.id.tag_prio)));
			}
		});

		return views;
	}

	/**
	 * Yes/no spinner mapping the localised display strings to Boolean values; the LinkedHashMap
	 * keeps "yes" before "no". The label falls back to the config type when no label is set, and
	 * each selection is stored through the controller.
	 */
	private View createBooleanField(final ConfigData cfg, ReportType reportType) {
		final Need need = cfg.getNeed(reportType);
		Map<String, Object> tfMap = new LinkedHashMap<String, Object>();
		tfMap.put(getContext().getString(R.string.yes), true);
		tfMap.put(getContext().getString(R.string.no), false);

		final SpinnerWithLabel v = new SpinnerWithLabel(getContext(), tfMap, cfg.getDataType(), true);
		String lbl = cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType();
		v.setLabel(lbl);
		v.setTag(R.id.tag_prio, cfg.getPriority());
		v.setTag(R.id.tag_name, cfg.getConfigType());
		v.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(Object newValue) {
				controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
				        cfg.getConfigEditor(), newValue);
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				v.setValue(position.getConfigValues().getWithType(cfg.getConfigType()).getValue(), need == Need.READONLY
				        || readOnly);
			}
		});
		return v;
	}

	/**
	 * Spinner of the partner's stables, only for STRING configs. The location provider is queried
	 * for entries of the partner with location type STABLE, ordered by name, and each display name
	 * is mapped to its EAN; the stable listed first in the product's locations is left out. Two
	 * stables with the same name keep one entry, since the later put replaces the earlier value.
	 */
	private View createStableField(final PositionData positionData, final String partnerId, final ConfigData cfg,
	        ReportType reportType) {
		if (cfg.getDataType() != DataType.STRING) {
			return null;
		}

		final Need need = cfg.getNeed(reportType);
		Map<String, Object> location2stables = new LinkedHashMap<String, Object>();

		try (Cursor cursor = getContext().getContentResolver().query(Products.Location.CONTENT_URI,
		        new String[] { "ean", "name" }, "ofBusinessId = ? AND locationType = ?",
		        new String[] { partnerId, Integer.toString(LocationType.STABLE.ordinal()) }, "name asc")) {
			while (cursor.moveToNext()) {
				String display = cursor.getString(1);
				String stableEan = cursor.getString(0);
				// skip the stable the product is currently located in
				if (positionData.getProduct().getLocations().length > 0
				        && positionData.getProduct().getLocations()[0].getServerId().equals(stableEan)) {
					continue;
				}

				location2stables.put(display, stableEan);
			}
		}

		// A label on the config selects the captioned spinner, otherwise the compact one without
		// caption.
		if (cfg.getLabel() != null) {
			// spinner with caption
			final SpinnerWithLabel v = new SpinnerWithLabel(getContext(), location2stables, cfg.getDataType(),
			        useFullscreenLayouts);
			String lbl = cfg.getLabel();
			v.setLabel(lbl);
			v.setTag(R.id.tag_prio, cfg.getPriority());
			v.setTag(R.id.tag_name, cfg.getConfigType());
			v.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(Object newValue) {
					// "NULL" is the sentinel stored for the blank entry, so it is turned back into
					// a real null before storing.
					controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
					        cfg.getConfigEditor(), (newValue != null && !newValue.equals("NULL") ? newValue : null));
				}
			});

			// The partner-change handler clears the stored value when the contract's partner
			// changes and otherwise shows the stored value.
			updateHandlers.add(new EmployeeChoicesHandler(partnerId, v, need, cfg));
			return v;
		}
		else {
			// spinner without caption
			final SpinnerNoLabel v = new SpinnerNoLabel(getContext(), location2stables, cfg.getDataType());
			v.setTag(R.id.tag_prio, cfg.getPriority());
			v.setTag(R.id.tag_name, cfg.getConfigType());

			v.setOnItemSelectedListener(new SpinnerNoLabel.OnItemSelectedListener() {
				@Override
				public void onItemSelected(Object newValue) {
					controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
					        cfg.getConfigEditor(), (newValue != null && !newValue.equals("NULL") ? newValue : null));
				}
			});

			updateHandlers.add(new EmployeeChoicesNoLabelHandler(partnerId, v, need, cfg));
			return v;
		}
	}

	/**
	 * Clickable summary of a multi-position entry, hidden whenever the config value is null. The
	 * text is the quantity truncated to a whole number, a "!" when it exceeds the config's maxLen,
	 * then the label; quantity 12.7 with maxLen 10 and label "Tiere" becomes "12! Tiere", quantity
	 * 8 becomes "8 Tiere". Clicks reach the controller only while the field is not read-only.
	 */
	private View createMultiposField(final ConfigData cfg) {
		final ClickableTextNoLabel v = new ClickableTextNoLabel(getContext(), R.layout.fld_clickable_text_no_label1);
		v.setTag(R.id.tag_prio, cfg.getPriority());
		v.setTag(R.id.tag_name, cfg.getConfigType());
		v.setOnClickListener(view -> {
            if (!v.isReadOnly()) {
                controller.multiposClick();
            }
        });
		updateHandlers.add((contract, position, readOnly) -> {
			String multiposConfig = (String) position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
			if (multiposConfig == null) {
				v.setVisibility(View.GONE);
			}
			else {
				v.setVisibility(View.VISIBLE);
				// With no quantity the text consists of the label alone and the widget is told so
				// through the second setText argument.
				boolean katalogClear = position.getQuantity() == null;
				String catalogText = "";
				if (position.getQuantity() != null) {
					Long quVal = new Double(position.getQuantity()).longValue();
					catalogText += Long.toString(quVal);
					if (cfg.getMaxLen() != null && quVal > cfg.getMaxLen()) {
						catalogText += "! ";
					}
					else {
						catalogText += " ";
					}
				}
				catalogText += cfg.getLabel();
				v.setText(catalogText, katalogClear);
			}
		});
		return v;
	}

	/**
	 * Visual separator whose caption is hidden when the config has no label or the label just
	 * repeats the config type; it registers no update handler because it shows no data.
	 */
	private View createSpacerField(final ConfigData cfg) {
		ViewGroup vo = (ViewGroup) ((LayoutInflater) getContext().getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fld_spacer, null, false);
		ViewGroup v = vo;
		v.setTag(R.id.tag_prio, cfg.getPriority());
		v.setTag(R.id.tag_name, cfg.getConfigType());

		TextView lbl = (TextView) v.findViewById(R.id.label);
		if (cfg.getLabel() == null || cfg.getLabel().equals(cfg.getConfigType())) {
			lbl.setVisibility(View.GONE);
		}
		else {
			lbl.setText(cfg.getLabel());
		}

		return v;
	}

	/**
	 * Clickable summary of counter-1 details. Requires a STRING details config and an INTEGER
	 * count config with a unit; otherwise no view is built. Clicking (when editable) hides the
	 * keyboard and lets the controller open the counter, and any edit of the count clears the
	 * details both on screen and in the stored config.
	 */
	private View createCounter1(final PositionData positionData, final ReportType reportType) {
		final ConfigData cfgDetails = positionData.getConfigValues().getWithEditor(ConfigEditor.COUNTER1_DETAILS);
		final ConfigData cfgCount = positionData.getConfigValues().getWithEditor(ConfigEditor.COUNTER1_COUNT);

		if (cfgDetails == null || cfgDetails.getDataType() != DataType.STRING || cfgCount == null
		        || cfgCount.getDataType() != DataType.INTEGER || cfgCount.getUom() == null) {
			AcoLog.w(TAG, "invalid or missing field for counter");
			return null;
		}

		final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(),
		        R.layout.fld_clickable_text_with_label2);
		String lbl = cfgDetails.getLabel();
		v.setLabel(lbl);
		v.setTag(R.id.tag_prio, cfgDetails.getPriority());
		v.setTag(R.id.tag_name, cfgDetails.getConfigType());
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!v.isReadOnly()) {
					// Focus is cleared before the controller opens another screen so the keyboard
					// does not stay attached to a field of this form.
					if (PositionDetailView.this.keyboard != null) {
						PositionDetailView.this.keyboard.clearFocus();
					}
					PositionDetailView.this.controller.counter1Click();
				}
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				String value = (String) position.getConfigValues().getWithType(cfgDetails.getConfigType()).getValue();
				v.setText(value, cfgDetails.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				if (configEditor == ConfigEditor.COUNTER1_COUNT) {
					// Details describe a previous count, so they are emptied as soon as the count
					// is edited; the read-only state of the widget is kept.
					v.setText(null, v.isReadOnly());

					// clear details after count change
					ContentValues contentValues = new ContentValues();
					contentValues.putNull("stringValue");
					getContext().getContentResolver().update(cfgDetails.getUri(), contentValues, null, null);
				}
			}
		});

		return v;
	}

	/**
	 * Single Counter3 widget for the details, count and conversion configs. Requires STRING
	 * details, INTEGER count with unit and DECIMAL conversion with unit. Count and conversion
	 * changes are forwarded to the controller with their config URIs, and a changed count first
	 * clears the stored details. The handler looks up all three configs again in each refresh's
	 * data, so it shows the values of the latest load.
	 */
	private View createCounter3Fields(final PositionData positionData, final ReportType reportType) {
		if (counter3FieldsCreated) {
			return null;
		}
		counter3FieldsCreated = true;

		final ConfigData cfgDetails = positionData.getConfigValues().getWithEditor(ConfigEditor.COUNTER3_DETAILS);
		final ConfigData cfgCount = positionData.getConfigValues().getWithEditor(ConfigEditor.COUNTER3_COUNT);
		final ConfigData cfgConversion = positionData.getConfigValues().getWithEditor(ConfigEditor.COUNTER3_CONVERSION);

		if (cfgDetails == null || cfgDetails.getDataType() != DataType.STRING || cfgCount == null
		        || cfgCount.getDataType() != DataType.INTEGER || cfgCount.getUom() == null
		        || cfgConversion == null || cfgConversion.getDataType() != DataType.DECIMAL
		        || cfgConversion.getUom() == null) {
			AcoLog.w(TAG, "invalid or missing field for counter");
			return null;
		}

		final Counter3 v = new Counter3(getContext());
		String lblDetails = cfgDetails.getLabel();
		// Units come from the count and conversion configs; both were checked for non-null above.
		v.setLabels(lblDetails);
		v.setUoms(cfgCount.getUom(), cfgConversion.getUom());
		v.setTag(R.id.tag_prio, cfgDetails.getPriority());
		v.setTag(R.id.tag_name, cfgDetails.getConfigType());

		v.setChangeListener(new Counter3.ChangeListener() {
			@Override
			public void onCountChanged(Integer newValue) {
				// clear details after count change
				ContentValues contentValues = new ContentValues();
				contentValues.putNull("stringValue");
				getContext().getContentResolver().update(cfgDetails.getUri(), contentValues, null, null);

				PositionDetailView.this.controller.counter3CountChanged(newValue, cfgCount.getUri());
			}

			@Override
			public void onConversionChanged(Double newValue) {
				PositionDetailView.this.controller.counter3ConversionChanged(newValue, cfgConversion.getUri());
			}

			// Clicks on the details text hide the keyboard and open the counter through the
			// controller, unless the text is read-only.
			@Override
			public void onDetailClicked(MdcTextView text) {
				if (!text.isReadOnly()) {
					if (PositionDetailView.this.keyboard != null) {
						PositionDetailView.this.keyboard.clearFocus();
					}
					PositionDetailView.this.controller.counter3Click();
				}
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				ConfigData cfgCount = position.getConfigValues().getWithEditor(ConfigEditor.COUNTER3_COUNT);
				ConfigData cfgConversion = position.getConfigValues().getWithEditor(ConfigEditor.COUNTER3_CONVERSION);
				ConfigData cfgDetails = position.getConfigValues().getWithEditor(ConfigEditor.COUNTER3_DETAILS);
				v.setValues((String) cfgDetails.getValue(),
				        cfgDetails.getNeed(reportType) == Need.READONLY || readOnly,
				        (Integer) cfgCount.getValue(), cfgCount.getNeed(reportType) == Need.READONLY || readOnly,
				        (Double) cfgConversion.getValue(), cfgConversion.getNeed(reportType) == Need.READONLY
				                || readOnly);
			}
		});

		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				// A count update from the controller clears the details; a quantity update clears
				// the details and also the stored count, since both derive from the previous
				// quantity.
				if (configEditor == ConfigEditor.COUNTER3_COUNT) {
					// clear details after count change
					ContentValues contentValues = new ContentValues();
					contentValues.putNull("stringValue");
					getContext().getContentResolver().update(cfgDetails.getUri(), contentValues, null, null);
				}
				else if (fieldname.equals(NAME_QUANTITY)) {
					ContentValues contentValues = new ContentValues();
					contentValues.putNull("stringValue");
					getContext().getContentResolver().update(cfgDetails.getUri(), contentValues, null, null);

					ContentValues contentValues2 = new ContentValues();
					contentValues2.putNull("integerValue");
					getContext().getContentResolver().update(cfgCount.getUri(), contentValues2, null, null);
				}
			}
		});

		return v;
	}

	/**
	 * Clickable summary of counter-2 details, requiring only a STRING details config. Clicks (when
	 * editable) open the counter through the controller, and a quantity change empties the details
	 * on screen and in the stored config.
	 */
	private View createCounter2(final PositionData positionData, final ReportType reportType) {
		final ConfigData cfgDetails = positionData.getConfigValues().getWithEditor(ConfigEditor.COUNTER2_DETAILS);

		if (cfgDetails == null || cfgDetails.getDataType() != DataType.STRING) {
			AcoLog.w(TAG, "invalid or missing field for counter");
			return null;
		}

		final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(),
		        R.layout.fld_clickable_text_with_label2);
		String lbl = cfgDetails.getLabel();
		v.setLabel(lbl);
		v.setTag(R.id.tag_prio, cfgDetails.getPriority());
		v.setTag(R.id.tag_name, cfgDetails.getConfigType());
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!v.isReadOnly()) {
					if (PositionDetailView.this.keyboard != null) {
						PositionDetailView.this.keyboard.clearFocus();
					}
					PositionDetailView.this.controller.counter2Click();
				}
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				String value = (String) position.getConfigValues().getWithType(cfgDetails.getConfigType()).getValue();
				v.setText(value, cfgDetails.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		// clear details after quantity change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				if (fieldname.equals(NAME_QUANTITY)) {
					v.setText(null, v.isReadOnly());

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("stringValue");
					getContext().getContentResolver().update(cfgDetails.getUri(), contentValues, null, null);
				}
			}
		});

		return v;
	}

	/**
	 * Clickable summary for a one-dimensional sum entry on a STRING config; opens the controller's
	 * editor on click and is emptied, on screen and in storage, when the quantity changes.
	 */
	private View createSumm1d(final ConfigData cfg, final ReportType reportType) {
		if (cfg.getDataType() != DataType.STRING) {
			AcoLog.w(TAG, "invalid field for summ1d");
			return null;
		}

		final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(),
		        R.layout.fld_clickable_text_with_label2);
		String lbl = cfg.getLabel();
		v.setLabel(lbl);
		v.setTag(R.id.tag_prio, cfg.getPriority());
		v.setTag(R.id.tag_name, cfg.getConfigType());
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!v.isReadOnly()) {
					if (PositionDetailView.this.keyboard != null) {
						PositionDetailView.this.keyboard.clearFocus();
					}
					PositionDetailView.this.controller.summ1dClick();
				}
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				String value = (String) position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
				v.setText(value, cfg.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		// clear details after quantity change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				if (fieldname.equals(NAME_QUANTITY)) {
					v.setText(null, v.isReadOnly());

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("stringValue");
					getContext().getContentResolver().update(cfg.getUri(), contentValues, null, null);
				}
			}
		});

		return v;
	}

	/**
	 * Two-dimensional variant of the sum field with the same click and quantity-reset rules,
	 * opening the controller's second sum editor.
	 */
	private View createSumm2d(final ConfigData cfg, final ReportType reportType) {
		if (cfg.getDataType() != DataType.STRING) {
			AcoLog.w(TAG, "invalid field for summ2d");
			return null;
		}

		final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(),
		        R.layout.fld_clickable_text_with_label2);
		String lbl = cfg.getLabel();
		v.setLabel(lbl);
		v.setTag(R.id.tag_prio, cfg.getPriority());
		v.setTag(R.id.tag_name, cfg.getConfigType());
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!v.isReadOnly()) {
					if (PositionDetailView.this.keyboard != null) {
						PositionDetailView.this.keyboard.clearFocus();
					}
					PositionDetailView.this.controller.summ2dClick();
				}
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				String value = (String) position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
				v.setText(value, cfg.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		// clear details after quantity change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				if (fieldname.equals(NAME_QUANTITY)) {
					v.setText(null, v.isReadOnly());

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("stringValue");
					getContext().getContentResolver().update(cfg.getUri(), contentValues, null, null);
				}
			}
		});

		return v;
	}

	/**
	 * Composite truck weighing widget for entry and exit weight plus optional entry and exit
	 * times. Both weight configs are required; missing time configs are passed to the controller
	 * as null URIs. The handler shows only the two weights and uses the position's read-only flag
	 * without the configs' need, and a quantity change clears the widget and nulls all present
	 * configs in storage.
	 */
	private View createTruckWeightingFields(final PositionData positionData) {
		if (truckFieldsCreated) {
			return null;
		}
		truckFieldsCreated = true;

		final ConfigData cfgEntryWeight = positionData.getConfigValues().getWithEditor(
		        ConfigEditor.TRUCK_ENTRY_WEIGHT);
		final ConfigData cfgExitWeight = positionData.getConfigValues().getWithEditor(ConfigEditor.TRUCK_EXIT_WEIGHT);
		final ConfigData cfgEntryTime = positionData.getConfigValues().getWithEditor(ConfigEditor.TRUCK_ENTRY_TIME);
		final ConfigData cfgExitTime = positionData.getConfigValues().getWithEditor(ConfigEditor.TRUCK_EXIT_TIME);

		if (cfgEntryWeight == null || cfgExitWeight == null) {
			AcoLog.w(TAG, "missing field for truckWeighting");
			return null;
		}

		final TruckWeights v = new TruckWeights(getContext(), useFullscreenLayouts);

		v.setTag(R.id.tag_prio, cfgEntryWeight.getPriority());
		v.setTag(R.id.tag_name, cfgEntryWeight.getConfigType());
		// The unit shown is the position's unit; it is set once here and not updated by the
		// handler.
		v.setUom(positionData.getUom());
		v.setChangeListener(new TruckWeights.ChangeListener() {
			@Override
			public void onValuesChanged(Double newValue1, Double newValue2) {
				PositionDetailView.this.controller.truckWeightChanged(newValue1, cfgEntryWeight.getUri(),
				        cfgEntryTime != null ? cfgEntryTime.getUri() : null, newValue2, cfgExitWeight.getUri(),
				        cfgExitTime != null ? cfgExitTime.getUri() : null);
			}
		});

		// Remembered so updateWeight can feed scale readings into this widget.
		truckWeights = v;

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				final ConfigData entryWeightCfg = position.getConfigValues().getWithEditor(
				        ConfigEditor.TRUCK_ENTRY_WEIGHT);
				final ConfigData exitWeightCfg = position.getConfigValues().getWithEditor(
				        ConfigEditor.TRUCK_EXIT_WEIGHT);
				v.setValues((Double) entryWeightCfg.getValue(), (Double) exitWeightCfg.getValue(), readOnly);
			}
		});

		// clear details after quantity change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				if (NAME_QUANTITY.equals(fieldname)) {
					v.clearValues();

					ContentResolver cr = getContext().getContentResolver();

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("decimalValue");

					// The same ContentValues with a null decimalValue is written to every present
					// config, including the time configs.
					cr.update(cfgEntryWeight.getUri(), contentValues, null, null);
					cr.update(cfgExitWeight.getUri(), contentValues, null, null);
					if (cfgEntryTime != null) {
						cr.update(cfgEntryTime.getUri(), contentValues, null, null);
					}
					if (cfgExitTime != null) {
						cr.update(cfgExitTime.getUri(), contentValues, null, null);
					}
				}
			}
		});

		return v;
	}

	/**
	 * Updates the weight, if a truckWeighting is entered at the moment.
	 */
	public void updateWeight(double newWeight) {
		if (this.truckWeights != null && ((ViewGroup) findViewById(R.id.positionDetail)).getVisibility() == View.VISIBLE) {
			this.truckWeights.updateWeight(newWeight);
		}
	}

	/**
	 * Composite start/end counter with an optional coefficient. Start and end configs are
	 * required. When both have a unit the widget gets both units; the incrementers use the
	 * configs' minLen and maxLen as limits. On change the controller receives both values with
	 * their URIs and the coefficient value read from the config captured when the widget was
	 * built.
	 */
	private View createCounterFields(final PositionData positionData, final ReportType reportType) {
		if (counterFieldsCreated) {
			return null;
		}
		counterFieldsCreated = true;

		final ConfigData cfgStart = positionData.getConfigValues().getWithEditor(ConfigEditor.COUNTER_START);
		final ConfigData cfgEnd = positionData.getConfigValues().getWithEditor(ConfigEditor.COUNTER_END);
		final ConfigData cfgCoeff = positionData.getConfigValues().getWithEditor(ConfigEditor.COUNTER_COEFFICIENT);
		if (cfgStart == null || cfgEnd == null) {
			AcoLog.w(TAG, "missing field for counter");
			return null;
		}

		// Both units must be present for the unit display to be switched on; one unit alone is
		// treated like none.
		boolean countingUnknown = (cfgStart.getUom() != null && cfgEnd.getUom() != null);
		final Counter v = new Counter(getContext(), countingUnknown, useFullscreenLayouts);

		v.setTag(R.id.tag_prio, cfgStart.getPriority());
		// Focus priority is the config priority times ten, e.g. priority 7 gives 70, on the same
		// scale as the system fields' PRIO times ten.
		v.setFocusPrio(cfgStart.getPriority() * 10);
		v.setTag(R.id.tag_name, cfgStart.getConfigType());
		v.setLabels(cfgStart.getLabel() != null ? cfgStart.getLabel() : cfgStart.getConfigType(),
		        cfgEnd.getLabel() != null ? cfgEnd.getLabel() : cfgEnd.getConfigType());
		if (countingUnknown) {
			v.setUoms(cfgStart.getUom(), cfgEnd.getUom());
		}

		v.enableIncrementer(cfgStart.getMinLen(), cfgStart.getMaxLen(), cfgEnd.getMinLen(), cfgEnd.getMaxLen());
		v.setChangeListener(new Counter.ChangeListener() {
			@Override
			public void onValuesChanged(Double newValue1, Double newValue2) {
				PositionDetailView.this.controller.counterParamsChanged(newValue1, cfgStart.getUri(), newValue2,
				        cfgEnd.getUri(), cfgCoeff != null ? (Double) cfgCoeff.getValue() : null);
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				final ConfigData startCfg = position.getConfigValues().getWithEditor(ConfigEditor.COUNTER_START);
				final ConfigData endCfg = position.getConfigValues().getWithEditor(ConfigEditor.COUNTER_END);
				v.setValues((Double) startCfg.getValue(),
				        startCfg.getNeed(reportType) == Need.READONLY || readOnly, (Double) endCfg.getValue(),
				        endCfg.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		// clear details after quantity change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				// After a quantity change only configs that are input for this report type are
				// nulled in storage, so computed or preset values survive while the widget itself
				// is cleared entirely.
				if (NAME_QUANTITY.equals(fieldname)) {
					v.clearValues();

					ContentResolver cr = getContext().getContentResolver();

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("decimalValue");

					if (cfgStart.isInput(reportType)) {
						cr.update(cfgStart.getUri(), contentValues, null, null);
					}
					if (cfgEnd.isInput(reportType)) {
						cr.update(cfgEnd.getUri(), contentValues, null, null);
					}
				}
			}
		});

		return v;
	}

	/**
	 * Clickable summary of stopwatch-2 details on a STRING config; clicks (when editable) hide the
	 * keyboard and open the stopwatch through the controller, and a quantity change empties the
	 * details.
	 */
	private View createStopwatch2(final PositionData positionData, final ReportType reportType) {
		final ConfigData cfgDetails = positionData.getConfigValues().getWithEditor(ConfigEditor.STOPWATCH2_DETAILS);

		if (cfgDetails == null || cfgDetails.getDataType() != DataType.STRING) {
			AcoLog.w(TAG, "invalid or missing field for stopwatch");
			return null;
		}

		final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(),
		        R.layout.fld_clickable_text_with_label2);
		String lbl = cfgDetails.getLabel();
		v.setLabel(lbl);
		v.setTag(R.id.tag_prio, cfgDetails.getPriority());
		v.setTag(R.id.tag_name, cfgDetails.getConfigType());
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!v.isReadOnly()) {
					if (PositionDetailView.this.keyboard != null) {
						PositionDetailView.this.keyboard.clearFocus();
					}
					PositionDetailView.this.controller.stopWatch2Click();
				}
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				String value = (String) position.getConfigValues().getWithType(cfgDetails.getConfigType()).getValue();
				v.setText(value, cfgDetails.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		// clear details after quantity change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				if (fieldname.equals(NAME_QUANTITY)) {
					v.setText(null, v.isReadOnly());

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("stringValue");
					getContext().getContentResolver().update(cfgDetails.getUri(), contentValues, null, null);
				}
			}
		});

		return v;
	}

	/**
	 * Clickable summary of stopwatch-1 details. Requires STRING details and a DECIMAL duration
	 * config with a unit; the duration itself is edited by the unlabelled standard editor. Editing
	 * that duration empties the details on screen and in storage.
	 */
	private View createStopwatch1(final PositionData positionData, final ReportType reportType) {
		final ConfigData cfgDetails = positionData.getConfigValues().getWithEditor(ConfigEditor.STOPWATCH1_DETAILS);
		final ConfigData cfgDuration = positionData.getConfigValues().getWithEditor(ConfigEditor.STOPWATCH1_DURATION);

		if (cfgDetails == null || cfgDetails.getDataType() != DataType.STRING || cfgDuration == null
		        || cfgDuration.getDataType() != DataType.DECIMAL || cfgDuration.getUom() == null) {
			AcoLog.w(TAG, "invalid or missing field for stopwatch");
			return null;
		}

		final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(),
		        R.layout.fld_clickable_text_with_label2);
		String lbl = cfgDetails.getLabel();
		v.setLabel(lbl);
		v.setTag(R.id.tag_prio, cfgDetails.getPriority());
		v.setTag(R.id.tag_name, cfgDetails.getConfigType());
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!v.isReadOnly()) {
					if (PositionDetailView.this.keyboard != null) {
						PositionDetailView.this.keyboard.clearFocus();
					}
					PositionDetailView.this.controller.stopWatch1Click();
				}
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				String value = (String) position.getConfigValues().getWithType(cfgDetails.getConfigType()).getValue();
				v.setText(value, cfgDetails.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		// clear details after duration change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				// Keyed on the editor type rather than the field name, so only duration edits
				// reset the details.
				if (configEditor == ConfigEditor.STOPWATCH1_DURATION) {
					v.setText(null, v.isReadOnly());

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("stringValue");
					getContext().getContentResolver().update(cfgDetails.getUri(), contentValues, null, null);
				}
			}
		});

		return v;
	}

	/**
	 * Location picker for STRING configs, returning null for other types. Its barcode listener is
	 * added to scanCallbacks so scanned location codes reach it, and the chosen value is stored
	 * through the controller.
	 */
	private View createLocationField(final ConfigData cfg, final ReportType reportType) {
		if (cfg.getDataType() == DataType.STRING) {
			final LocationFld v = new LocationFld(getContext());
			String lbl = cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType();
			v.setLabel(lbl);
			v.setTag(R.id.tag_prio, cfg.getPriority());
			v.setTag(R.id.tag_name, cfg.getConfigType());

			scanCallbacks.add(v.getBarcodeListener());

			v.setOnItemSelectedListener(new LocationFld.OnItemSelectedListener() {
				@Override
				public void onItemSelected(String newValue) {
					controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
					        cfg.getConfigEditor(), newValue);
				}
			});

			final Need need = cfg.getNeed(reportType);
			updateHandlers.add(new UpdateHandler() {

				@Override
				public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
					v.setValue((String) position.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
					        need == Need.READONLY || readOnly);
				}
			});
			return v;
		}
		else {
			return null;
		}
	}

	/**
	 * Clickable text for a STRING config whose editing happens elsewhere: a click asks the
	 * controller to open a text editor for this config type, but only while the field is editable.
	 */
	private View createTextField(final ConfigData cfg, final ReportType reportType, final String contractName) {
		if (cfg.getDataType() == DataType.STRING) {
			final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(),
			        R.layout.fld_clickable_text_with_label);
			v.setLabel(cfg.getLabel());
			v.setTag(R.id.tag_prio, cfg.getPriority());
			v.setTag(R.id.tag_name, cfg.getConfigType());
			v.setOnClickListener(view -> {
                if (!v.isReadOnly()) {
                    controller.textFieldClick(cfg.getConfigType());
                }
            });

			final Need need = cfg.getNeed(reportType);
			updateHandlers.add((contract, position, readOnly) -> {
                String value = (String) position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
                v.setText(value, need == Need.READONLY || readOnly);
            });
			return v;
		}
		else {
			return null;
		}
	}

	/**
	 * Same as the text field, except clicks go to the controller's simple text editor.
	 */
	private View createSimpleTextField(final ConfigData cfg, final ReportType reportType,
	        final String contractName) {
		if (cfg.getDataType() == DataType.STRING) {
			final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(),
			        R.layout.fld_clickable_text_with_label);
			v.setLabel(cfg.getLabel());
			v.setTag(R.id.tag_prio, cfg.getPriority());
			v.setTag(R.id.tag_name, cfg.getConfigType());
			v.setOnClickListener(view -> {
                if (!v.isReadOnly()) {
                    controller.simpleTextFieldClick(cfg.getConfigType());
                }
            });

			final Need need = cfg.getNeed(reportType);
			updateHandlers.add((contract, position, readOnly) -> {
                String value = (String) position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
                v.setText(value, need == Need.READONLY || readOnly);
            });
			return v;
		}
		else {
			return null;
		}
	}

	/**
	 * Shows the referenced product's name, taken from the PRODUCTREFERENCE_NAME config rather than
	 * from this config's own value. A present name makes the text read-only, an absent one leaves
	 * it editable. Clicks always reach the controller, which gets the read-only state and decides
	 * what to do.
	 */
	private View createProductreferenceField(final ConfigData cfg, final ReportType reportType) {
		if (cfg.getDataType() == DataType.STRING) {
			final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(), this.useFullscreenLayouts);
			v.setLabel(cfg.getLabel());
			v.setTag(R.id.tag_prio, cfg.getPriority());
			v.setTag(R.id.tag_name, cfg.getConfigType());
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					PositionDetailView.this.controller.productreferenceClick(cfg.getConfigType(), v.isReadOnly());
				}
			});

			updateHandlers.add(new UpdateHandler() {

				@Override
				public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
					String value = null;
					if (position.getConfigValues().getWithEditor(ConfigEditor.PRODUCTREFERENCE_NAME) != null) {
						value = (String) position.getConfigValues().getWithEditor(ConfigEditor.PRODUCTREFERENCE_NAME)
						        .getValue();
					}
					if (value != null) {
						v.setText(value, true);
					}
					else {
						v.setText(null, false);
					}
				}
			});
			return v;
		}
		return null;
	}

	/**
	 * Barcode entry field accepting the given symbologies, with the config's max length and input
	 * mask; ro fixes scanned text when true. Text changes are stored as strings (or null), the
	 * field's scan listener joins scanCallbacks, and its handler applies only the position's
	 * read-only flag, not the config's need.
	 */
	private View createBarcodeField(ConfigData cfg, boolean ro, Symbology... symbologys) {
		Barcode v = new Barcode(getContext(), cfg.getMaxLen(), cfg.getInputMask(), ro, symbologys);
		v.setTag(R.id.tag_prio, cfg.getPriority());
		v.setTag(R.id.tag_name, cfg.getConfigType());
		v.setLabel(cfg.getLabel());
		v.setOnBarcodeChangedListener(text -> {
            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(),
                    text != null ? text.toString() : null);
        });
		scanCallbacks.add(v.getBarcodeListener());
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				String value = (String) position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
				v.setText(value, readOnly);
			}
		});
		return v;
	}

	/**
	 * TVD barcode field: text can be edited through the controller's text editor on click and is
	 * also filled by scans. When the context is a ScannerAwareActivity, multi-scan mode is
	 * switched on and isMultiscan records this so clear() can switch it off again.
	 */
	private View createBarcodeTvdField(final ConfigData cfg, final ReportType reportType) {
		BarcodeTvd v = new BarcodeTvd(getContext());
		v.setTag(R.id.tag_prio, cfg.getPriority());
		v.setTag(R.id.tag_name, cfg.getConfigType());
		v.setLabel(cfg.getLabel());
		v.setOnClickListener(view -> {
            if (!v.isReadOnly()) {
                controller.textFieldClick(cfg.getConfigType());
            }
        });
		v.setOnBarcodeChangedListener(text -> {
            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(),
                    text != null ? text.toString() : null);
        });
		scanCallbacks.add(v.getBarcodeListener());
		final Need need = cfg.getNeed(reportType);
		updateHandlers.add((contract, position, readOnly) -> {
            String value = (String) position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
            v.setText(value, need == Need.READONLY || readOnly);
        });

		if (getContext() instanceof ScannerAwareActivity) {
			((ScannerAwareActivity) getContext()).setMultiScan(true);
			isMultiscan = true;
		}

		return v;
	}

	/**
	 * Clickable employee field that stores an id and shows the contact's display name. The handler
	 * caches the last id and name, so the contact lookup runs only when the stored id changes;
	 * e.g. two refreshes with id "e7" look up the name once. A null id shows empty text. Clicks
	 * always reach the controller together with the read-only state.
	 */
	private View createEmployeeField(final ConfigData cfg, final ReportType reportType) {
		if (cfg.getDataType() == DataType.STRING) {
			final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(), this.useFullscreenLayouts);
			v.setTextId(R.id.position_employee_text);
			v.setLabel(cfg.getLabel());
			v.setTag(R.id.tag_prio, cfg.getPriority());
			v.setTag(R.id.tag_name, cfg.getConfigType());
			v.setOnClickListener(view -> {
                PositionDetailView.this.controller.employeeClick(cfg.getConfigType(), v.isReadOnly());
            });

			final Need need = cfg.getNeed(reportType);
			updateHandlers.add(new UpdateHandler() {
				String lastId = null;
				String lastName = null;

				@Override
				public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
					String id = (String) position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
					if (id == null) {
						v.setText(null, need == Need.READONLY || readOnly);
					}
					else if (!id.equals(lastId)) {
						lastName = ContactHelper.getDisplayName(id, getContext());
						v.setText(lastName, need == Need.READONLY || readOnly);
					}
					else {
						v.setText(lastName, need == Need.READONLY || readOnly);
					}
					lastId = id;
				}
			});
			return v;
		}
		return null;
	}

	/**
	 * Spinner of the products in the class named by the PRODUCT1_FILTER value, mapping product
	 * names to server ids in name order. Requires a filter with a value and a STRING product
	 * config. A selection of the "NULL" sentinel or nothing stores null. The handler reads the
	 * product config again on each refresh and uses its need without a report type.
	 */
	private View createProduct1SelectionField(final PositionData positionData, final ReportType reportType) {
		final ConfigData cfgFilter = positionData.getConfigValues().getWithEditor(ConfigEditor.PRODUCT1_FILTER);

		final ConfigData cfgProduct = positionData.getConfigValues().getWithEditor(ConfigEditor.PRODUCT1_PRODUCT);

		if (cfgFilter == null || cfgFilter.getValue() == null || cfgProduct == null
		        || cfgProduct.getDataType() != DataType.STRING) {
			AcoLog.w(TAG, "invalid or missing field for productSelection");
			return null;
		}

		Map<String, Object> displayValueMap = new LinkedHashMap<String, Object>();
		Map<String, String> value2Display = new HashMap<>();

		// Products with the same name keep one entry in displayValueMap, because the later put
		// replaces the earlier server id.
		try (Cursor c = getContext().getContentResolver().query(Products.Product.CONTENT_URI,
		        new String[] { "serverId", "name" },
		        "classServerId = ?", new String[] { (String) cfgFilter.getValue() }, "name asc")) {
			while (c.moveToNext()) {
				displayValueMap.put(c.getString(1), c.getString(0));
				value2Display.put(c.getString(0), c.getString(1));
			}
		}
		final SpinnerWithLabel v = new SpinnerWithLabel(getContext(), displayValueMap, DataType.STRING,
		        useFullscreenLayouts);
		String lbl = cfgProduct.getLabel();
		v.setLabel(lbl);
		v.setTag(R.id.tag_prio, cfgProduct.getPriority());
		v.setTag(R.id.tag_name, cfgProduct.getConfigType());
		v.setOnItemSelectedListener(newValue -> {
            String val = (newValue == null || "NULL".equals(newValue)) ? null : (String) newValue;
            controller.updateConfigValue(cfgProduct.getConfigType(), cfgProduct.getDataType(), cfgProduct.getUri(),
                    cfgProduct.getConfigEditor(), val);
        });

		updateHandlers.add((contract, position, readOnly) -> {
            ConfigData config = position.getConfigValues().getWithEditor(ConfigEditor.PRODUCT1_PRODUCT);
            v.setValue(config.getValue(), config.getNeed() == Need.READONLY || readOnly);
        });
		return v;
	}

	/**
	 * Same as the product-1 selection, driven by the PRODUCT2 filter and product configs.
	 */
	private View createProduct2SelectionField(final PositionData positionData, final ReportType reportType) {
		final ConfigData cfgFilter = positionData.getConfigValues().getWithEditor(ConfigEditor.PRODUCT2_FILTER);
		final ConfigData cfgProduct = positionData.getConfigValues().getWithEditor(ConfigEditor.PRODUCT2_PRODUCT);

		if (cfgFilter == null || cfgFilter.getValue() == null || cfgProduct == null
		        || cfgProduct.getDataType() != DataType.STRING) {
			AcoLog.w(TAG, "invalid or missing field for productSelection");
			return null;
		}

		Map<String, Object> displayValueMap = new LinkedHashMap<String, Object>();
		Map<String, String> value2Display = new HashMap<>();

		try (Cursor c = getContext().getContentResolver().query(Products.Product.CONTENT_URI,
		        new String[] { "serverId", "name" },
		        "classServerId = ?", new String[] { (String) cfgFilter.getValue() }, "name asc")) {
			while (c.moveToNext()) {
				displayValueMap.put(c.getString(1), c.getString(0));
				value2Display.put(c.getString(0), c.getString(1));
			}
		}
		final SpinnerWithLabel v = new SpinnerWithLabel(getContext(), displayValueMap, DataType.STRING,
		        useFullscreenLayouts);
		String lbl = cfgProduct.getLabel();
		v.setLabel(lbl);
		v.setTag(R.id.tag_prio, cfgProduct.getPriority());
		v.setTag(R.id.tag_name, cfgProduct.getConfigType());
		v.setOnItemSelectedListener(newValue -> {
            String val = (newValue == null || "NULL".equals(newValue)) ? null : (String) newValue;
            controller.updateConfigValue(cfgProduct.getConfigType(), cfgProduct.getDataType(), cfgProduct.getUri(),
                cfgProduct.getConfigEditor(), val);
        });

		updateHandlers.add((contract, position, readOnly) -> {
            ConfigData config = position.getConfigValues().getWithEditor(ConfigEditor.PRODUCT2_PRODUCT);
            v.setValue(config.getValue(), config.getNeed() == Need.READONLY || readOnly);
        });
		return v;
	}


	/**
	 * Product choice shown as clickable text instead of a spinner. The click hands the product
	 * config URI, the filter config and the read-only state to the controller; scans are forwarded
	 * to the controller with the same context while the field is editable. The handler shows the
	 * product name looked up from the stored server id, or nothing when no product is stored.
	 */
	private View createProductASelectionField(final PositionData positionData, final ReportType reportType) {
		final ConfigData cfgFilter = positionData.getConfigValues().getWithEditor(ConfigEditor.PRODUCTA_FILTER);
		final ConfigData cfgProduct = positionData.getConfigValues().getWithEditor(ConfigEditor.PRODUCTA_PRODUCT);

		if (cfgFilter == null || cfgFilter.getValue() == null || cfgProduct == null
		        || cfgProduct.getDataType() != DataType.STRING) {
			AcoLog.w(TAG, "invalid or missing field for productSelection");
			return null;
		}

		final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(), false);
		v.setLabel(cfgProduct.getLabel());
		v.setTag(R.id.tag_prio, cfgProduct.getPriority());
		v.setTag(R.id.tag_name, cfgProduct.getConfigType());
		v.setOnClickListener(view -> controller.productAClick(cfgProduct.getUri(), cfgFilter, v.isReadOnly()));

		scanCallbacks.add(barcode -> {
			if (!v.isReadOnly()) {
				controller.productAHandleBarcode(barcode, cfgProduct.getUri(), cfgFilter);
			}
		});

		updateHandlers.add((contract, position, readOnly) -> {
            ConfigData config = position.getConfigValues().getWithEditor(ConfigEditor.PRODUCTA_PRODUCT);
            String display = config.getValue() != null ?
                Products.getProductName((String) config.getValue(), getContext()) : null;
            v.setText(display, config.getNeed() == Need.READONLY || readOnly);
        });
		return v;
	}

	/**
	 * Spinner of the partner's employees with a blank first entry. EmployeeChoicesHandler or
	 * EmployeeChoicesNoLabelHandler reloads the list when the contract's partner changes.
	 */
	private View createEmployeeOfPartnerField(final String partnerId, final ConfigData cfg, final ReportType reportType) {
		if (cfg.getDataType() == DataType.STRING) {
			final Need need = cfg.getNeed(reportType);

			// The choices are built once from the partner passed in; the partner-change handlers
			// replace them later when the contract's partner changes.
			Map<String, Object> displayValueMap = buildEmployeeValueMap(ContactHelper
			        .getEmployeeMap(partnerId, getContext()));

			if (cfg.getLabel() != null) {
				final SpinnerWithLabel v = new SpinnerWithLabel(getContext(), displayValueMap, cfg.getDataType(),
				        useFullscreenLayouts);
				String lbl = cfg.getLabel();
				v.setLabel(lbl);
				v.setTag(R.id.tag_prio, cfg.getPriority());
				v.setTag(R.id.tag_name, cfg.getConfigType());
				v.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(Object newValue) {
						controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
						        cfg.getConfigEditor(), (newValue != null && !newValue.equals("NULL") ? newValue : null));
					}
				});

				updateHandlers.add(new EmployeeChoicesHandler(partnerId, v, need, cfg));
				return v;
			}
			else {
				final SpinnerNoLabel v = new SpinnerNoLabel(getContext(), displayValueMap, cfg.getDataType());
				v.setTag(R.id.tag_prio, cfg.getPriority());
				v.setTag(R.id.tag_name, cfg.getConfigType());

				v.setOnItemSelectedListener(new SpinnerNoLabel.OnItemSelectedListener() {
					@Override
					public void onItemSelected(Object newValue) {
						controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
						        cfg.getConfigEditor(), (newValue != null && !newValue.equals("NULL") ? newValue : null));
					}
				});

				updateHandlers.add(new EmployeeChoicesNoLabelHandler(partnerId, v, need, cfg));
				return v;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Sorts the employees by display name and adds a blank entry " " mapped to the "NULL"
	 * sentinel. A space sorts before letters and digits in natural String order, so
	 * {"Meier","Arnold"} becomes " ", "Arnold", "Meier" and the blank choice comes first. A
	 * display name that is itself " " would be replaced by the blank entry.
	 */
	private static Map<String, Object> buildEmployeeValueMap(Map<String, Object> displayValueMap) {
		TreeMap<String, Object> vals = new TreeMap<String, Object>(displayValueMap);
		vals.put(" ", "NULL");
		return vals;
	}

	/**
	 * Catalog product number field for the prefix and number configs, built once per form. The
	 * number is shown through an EditMask taken from the product spec of the stored prefix, with
	 * "{}{}{}" as fallback when building it fails. Clicks (when editable) open the controller's
	 * number editor, and scans with data are forwarded to the controller with the prefix and the
	 * number config URI.
	 */
	private View createCatalogProductField(final PositionData positionData, final ReportType reportType) {
		if (catalogProductFieldsCreated) {
			return null;
		}
		catalogProductFieldsCreated = true;

		final ConfigData cfgNumber = positionData.getConfigValues().getWithEditor(ConfigEditor.CATALOG_PRODUCT_NUMBER);
		final ConfigData cfgPrefix = positionData.getConfigValues().getWithEditor(ConfigEditor.CATALOG_PRODUCT_PREFIX);

		if (cfgNumber == null || cfgPrefix == null) {
			AcoLog.w(TAG, "missing field for productCatalog");
			return null;
		}

		EditMask em = null;
		try {
			// The prefix is read from the config as it was when the field was built; the mask is
			// not rebuilt on later refreshes.
			em = new EditMask(NumberPrefixes.getProductSpec(null, (String) cfgPrefix.getValue(), getContext()).format,
			        NumberType.UNDEFINED);
		} catch (Exception e) {
			AcoLog.w(TAG, "invalid format", e);
			try {
				em = new EditMask("{}{}{}", NumberType.UNDEFINED);
			} catch (ParseException e1) {
			}
		}

		final ClickableTextWithLabel v = new ClickableTextWithLabel(getContext(), R.layout.fld_clickable_text_with_label);
		v.setLabel(cfgNumber.getLabel());
		v.setTag(R.id.tag_prio, cfgNumber.getPriority());
		v.setTag(R.id.tag_name, cfgNumber.getConfigType());
		v.setOnClickListener(view -> {
            if (!v.isReadOnly()) {
                controller.productNumberFieldClick();
            }
        });

		final Need need = cfgNumber.getNeed(reportType);

		final EditMask editMask = em;

		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				String value = (String) position.getConfigValues().getWithEditor(ConfigEditor.CATALOG_PRODUCT_NUMBER).getValue();

				// A value the mask cannot format is shown unformatted instead of failing the
				// refresh.
				if (value != null) {
					try {
						v.setText(editMask.format(value), need == Need.READONLY || readOnly);
					} catch (ParseException e) {
						v.setText(value, need == Need.READONLY || readOnly);
					}
				}
				else {
					v.setText(null, need == Need.READONLY || readOnly);
				}
			}
		});

		scanCallbacks.add(barcode -> {
            if (!v.isReadOnly()) {
                // Scans without data are ignored; read-only fields ignore every scan.
                if (barcode.getData() != null) {
                    controller.updateCatalogProductNumber(barcode.getData(), (String) cfgPrefix.getValue(), cfgNumber.getUri());
                }
            }
        });
		return v;
	}

	/**
	 * Field to enter the hours worked.
	 * @return null if the fields were already created or are missing
	 */
	private View createWorktimeFields(ContractData contractData, final PositionData positionData, final ReportType reportType) {
		if (worktimeFieldsCreated) {
			return null;
		}
		worktimeFieldsCreated = true;

		final ConfigData cfgStart = positionData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME_START);
		final ConfigData cfgEnd = positionData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME_END);
		final ConfigData cfgBreak = positionData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME_BREAK);
		if (cfgStart == null || cfgEnd == null) {
			AcoLog.w(TAG, "missing field for worktime");
			return null;
		}
		// The contract date, the break choices from the break config's value map and whether dates
		// may be chosen are fixed at construction; a missing break config passes null for the
		// choices.
		final WorkTime v = new WorkTime(getContext(),
		        contractData.getContractDate(),
		        cfgBreak != null ? cfgBreak.getValueMap() : null,
		        WorkTimeDateSelection.isEnabled(
		                positionData.getConfigValues(), cfgStart, cfgEnd));

		v.setTag(R.id.tag_prio, cfgStart.getPriority());
		v.setFocusPrio(cfgStart.getPriority() * 10);
		v.setTag(R.id.tag_name, cfgStart.getConfigType());
		v.setLabels(
		        cfgStart.getLabel(),
		        cfgEnd.getLabel(),
		        cfgBreak != null ? cfgBreak.getLabel() : null);

		// All three values go to the controller in one call together with their config URIs;
		// without a break config its URI is passed as null.
		v.setChangeListener(new WorkTime.ChangeListener() {
			@Override
			public void onValuesChanged(Date start, Date end, Integer breakMinutes) {
				PositionDetailView.this.controller.worktimeParamsChanged(
				        start,
				        cfgStart.getUri(),
				        end,
				        cfgEnd.getUri(),
				        breakMinutes,
				        cfgBreak != null ? cfgBreak.getUri() : null);
			}
		});

		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				final ConfigData startCfg = position.getConfigValues().getWithEditor(ConfigEditor.WORKTIME_START);
				final ConfigData endCfg = position.getConfigValues().getWithEditor(ConfigEditor.WORKTIME_END);
				final ConfigData breakCfg = position.getConfigValues().getWithEditor(ConfigEditor.WORKTIME_BREAK);
				// A missing break config shows no break and locks that part of the widget.
				v.setValues((Date) startCfg.getValue(),
				        startCfg.getNeed(reportType) == Need.READONLY || readOnly,
				        (Date) endCfg.getValue(),
				        endCfg.getNeed(reportType) == Need.READONLY || readOnly,
				        breakCfg != null ? (Integer) breakCfg.getValue() : null,
				        breakCfg == null || breakCfg.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		// clear details after quantity change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				// A changed quantity clears the widget and nulls the stored start, end and break,
				// but only for configs that are input for this report type; start and end are
				// stored as datetimes, the break as an integer.
				if (NAME_QUANTITY.equals(fieldname)) {
					v.clearValues();

					ContentResolver cr = getContext().getContentResolver();

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("datetimeValue");

					if (cfgStart.isInput(reportType)) {
						cr.update(cfgStart.getUri(), contentValues, null, null);
					}
					if (cfgEnd.isInput(reportType)) {
						cr.update(cfgEnd.getUri(), contentValues, null, null);
					}
					if (cfgBreak != null && cfgBreak.isInput(reportType)) {
						contentValues = new ContentValues();
						contentValues.putNull("integerValue");
						cr.update(cfgBreak.getUri(), contentValues, null, null);
					}
				}
			}
		});

		return v;
	}

	/**
	 * Field to enter the hours worked.
	 * @return null if the fields were already created or are missing
	 */
	private View createWorktime2Fields(ContractData contractData, final PositionData positionData, final ReportType reportType) {
		if (worktime2FieldsCreated) {
			return null;
		}
		worktime2FieldsCreated = true;

		final ConfigData cfgStart = positionData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME2_START);
		final ConfigData cfgEnd = positionData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME2_END);
		final ConfigData cfgBreak = positionData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME2_BREAK);
		final ConfigData cfgCount = positionData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME2_COUNT);
		// Unlike the first work-time group, the count config is required here as well as start and
		// end.
		if (cfgStart == null || cfgEnd == null || cfgCount == null) {
			AcoLog.w(TAG, "missing field for worktime2");
			return null;
		}
		final WorkTime2 v = new WorkTime2(getContext(),
		        contractData.getContractDate(),
		        cfgBreak != null ? cfgBreak.getValueMap() : null,
		        WorkTimeDateSelection.isEnabled(
		                positionData.getConfigValues(), cfgStart, cfgEnd));

		v.setTag(R.id.tag_prio, cfgStart.getPriority());
		v.setFocusPrio(cfgStart.getPriority() * 10);
		v.setTag(R.id.tag_name, cfgStart.getConfigType());
		v.setLabels(
		        cfgStart.getLabel(),
		        cfgEnd.getLabel(),
		        cfgBreak != null ? cfgBreak.getLabel() : null,
		        cfgCount.getLabel());

		// The count's minLen and maxLen serve as lower and upper bounds of the count incrementer.
		v.enableIncrementer(cfgCount.getMinLen(), cfgCount.getMaxLen());

		// One callback carries all four values, each paired with its config URI; a missing break
		// config yields a null URI.
		v.setChangeListener((start, end, breakMinutes, count) -> PositionDetailView.this.controller.worktime2ParamsChanged(
		        start,
		        cfgStart.getUri(),
		        end,
		        cfgEnd.getUri(),
		        breakMinutes,
		        cfgBreak != null ? cfgBreak.getUri() : null,
		        count,
		        cfgCount.getUri()));

		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				final ConfigData startCfg = position.getConfigValues().getWithEditor(ConfigEditor.WORKTIME2_START);
				final ConfigData endCfg = position.getConfigValues().getWithEditor(ConfigEditor.WORKTIME2_END);
				final ConfigData breakCfg = position.getConfigValues().getWithEditor(ConfigEditor.WORKTIME2_BREAK);
				final ConfigData countCfg = position.getConfigValues().getWithEditor(ConfigEditor.WORKTIME2_COUNT);
				v.setValues((Date) startCfg.getValue(),
				        startCfg.getNeed(reportType) == Need.READONLY || readOnly,
				        (Date) endCfg.getValue(),
				        endCfg.getNeed(reportType) == Need.READONLY || readOnly,
				        breakCfg != null ? (Integer) breakCfg.getValue() : null,
				        breakCfg == null || breakCfg.getNeed(reportType) == Need.READONLY || readOnly,
				        (Integer) countCfg.getValue(),
				        countCfg.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		// clear details after quantity change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				// Quantity changes reset start and end datetimes and the break and count integers,
				// each only where the config is an input for this report type.
				if (NAME_QUANTITY.equals(fieldname)) {
					v.clearValues();

					ContentResolver cr = getContext().getContentResolver();

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("datetimeValue");

					if (cfgStart.isInput(reportType)) {
						cr.update(cfgStart.getUri(), contentValues, null, null);
					}
					if (cfgEnd.isInput(reportType)) {
						cr.update(cfgEnd.getUri(), contentValues, null, null);
					}
					if (cfgBreak != null && cfgBreak.isInput(reportType)) {
						contentValues = new ContentValues();
						contentValues.putNull("integerValue");
						cr.update(cfgBreak.getUri(), contentValues, null, null);
					}
					if (cfgCount.isInput(reportType)) {
						contentValues = new ContentValues();
						contentValues.putNull("integerValue");
						cr.update(cfgCount.getUri(), contentValues, null, null);
					}
				}
			}
		});

		return v;
	}

	/**
	 * Field to enter two dates to calculate the difference between them.
	 */
	private View createDateDiffFields(final PositionData positionData,
	        final ReportType reportType) {
		// Built once per form from the begin and end configs, both required; the controller
		// receives both dates with their URIs on every change, and a quantity change clears the
		// widget and the stored input dates.
		if (dateDiffFieldsCreated) {
			return null;
		}
		dateDiffFieldsCreated = true;

		final ConfigData cfgBegin = positionData.getConfigValues().getWithEditor(ConfigEditor.DATE_DIFF_BEGIN);
		final ConfigData cfgEnd = positionData.getConfigValues().getWithEditor(ConfigEditor.DATE_DIFF_END);
		if (cfgBegin == null || cfgEnd == null) {
			AcoLog.w(TAG, "missing field for date_diff");
			return null;
		}
		final DateDiffCalculation v = new DateDiffCalculation(getContext(), useFullscreenLayouts);

		v.setTag(R.id.tag_prio, cfgBegin.getPriority());
		v.setTag(R.id.tag_name, cfgBegin.getConfigType());
		v.setLabels(cfgBegin.getLabel(), cfgEnd.getLabel());

		v.setChangeListener((start, end) -> {
            PositionDetailView.this.controller.dateDiffParamsChanged(
                start,
                cfgBegin.getUri(),
                end,
                cfgEnd.getUri());
        });

		updateHandlers.add((contract, position, readOnly) -> {
            final ConfigData beginCfg = position.getConfigValues().getWithEditor(ConfigEditor.DATE_DIFF_BEGIN);
            final ConfigData endCfg = position.getConfigValues().getWithEditor(ConfigEditor.DATE_DIFF_END);
            v.setValues((Date) beginCfg.getValue(),
                    beginCfg.getNeed(reportType) == Need.READONLY || readOnly,
                    (Date) endCfg.getValue(),
                    endCfg.getNeed(reportType) == Need.READONLY || readOnly);
        });

		// clear details after quantity change
		controller.addUpdateListener((fieldName, configEditor, value) -> {
            if (NAME_QUANTITY.equals(fieldName)) {
                v.clearValues();

                ContentResolver cr = getContext().getContentResolver();

                ContentValues contentValues = new ContentValues();
                contentValues.putNull("datetimeValue");

                if (cfgBegin.isInput(reportType)) {
                    cr.update(cfgBegin.getUri(), contentValues, null, null);
                }
                if (cfgEnd.isInput(reportType)) {
                    cr.update(cfgEnd.getUri(), contentValues, null, null);
                }
            }
        });

		return v;
	}


	/**
	 * Start, end and duration widget; all three configs are required and the duration's unit is
	 * passed to the widget. Every change sends the three values with their URIs to the controller.
	 * The handler locks each part by its own need, and no quantity listener is registered for this
	 * group.
	 */
	private View createDurationCalcFields(ContractData contractData, final PositionData positionData, final ReportType reportType) {
		if (durationCalcFieldsCreated) {
			return null;
		}
		durationCalcFieldsCreated = true;

		final ConfigData cfgStart = positionData.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_START);
		final ConfigData cfgEnd = positionData.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_END);
		final ConfigData cfgDuration = positionData.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_DURATION);

		if (cfgStart == null || cfgEnd == null || cfgDuration == null) {
			AcoLog.w(TAG, "missing field for durationCalc");
			return null;
		}
		final DurationCalculation v = new DurationCalculation(getContext(),
				contractData.getContractDate(), cfgDuration.getUom());

		v.setTag(R.id.tag_prio, cfgDuration.getPriority());
		// Priority and focus order are taken from the duration config, not from start, so the
		// group sorts where the duration is configured.
		v.setFocusPrio(cfgDuration.getPriority() * 10);
		v.setTag(R.id.tag_name, cfgDuration.getConfigType());
		v.setLabels(cfgStart.getLabel(), cfgEnd.getLabel(), cfgDuration.getLabel());

		v.setChangeListener((newValue1, newValue2, newValue3) -> PositionDetailView.this.controller.durationParamsChanged(
		        newValue1,
		        cfgStart.getUri(),
		        newValue2,
		        cfgEnd.getUri(),
		        newValue3,
		        cfgDuration.getUri()));

		updateHandlers.add((contract, position, readOnly) -> {
            final ConfigData startCfg = position.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_START);
            final ConfigData endCfg = position.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_END);
            final ConfigData durationCfg = position.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_DURATION);
            v.setValues((Date) startCfg.getValue(),
                    startCfg.getNeed(reportType) == Need.READONLY || readOnly,
                    (Date) endCfg.getValue(),
                    endCfg.getNeed(reportType) == Need.READONLY || readOnly,
                    (Double) durationCfg.getValue(),
                    durationCfg.getNeed(reportType) == Need.READONLY || readOnly);
        });

		return v;
	}

	/**
	 * Dosage widget requiring weight, medication, medication filter, factor and dose configs. The
	 * medication list holds products of the class named by the filter value, name to server id, in
	 * name order; the factor choices come from the factor config's value map, and an OPTIONAL
	 * medication need is passed on. Every change sends all four values with their URIs to the
	 * controller, and the handler uses only the position's read-only flag.
	 */
	private View createDosierungsFilds(final PositionData positionData) {
		if (dosierungsFieldsCreated) {
			return null;
		}
		dosierungsFieldsCreated = true;

		final ConfigData cfgWeight = positionData.getConfigValues().getWithEditor(ConfigEditor.DOS_WEIGHT);
		final ConfigData cfgMedi = positionData.getConfigValues().getWithEditor(ConfigEditor.DOS_MEDI);
		final ConfigData cfgFilter = positionData.getConfigValues().getWithEditor(ConfigEditor.DOS_MEDIFILTER);
		final ConfigData cfgFactor = positionData.getConfigValues().getWithEditor(ConfigEditor.DOS_FACTOR);
		final ConfigData cfgDosis = positionData.getConfigValues().getWithEditor(ConfigEditor.DOS_DOSIS);

		if (cfgWeight == null || cfgMedi == null || cfgFilter == null || cfgFactor == null || cfgDosis == null) {
			AcoLog.w(TAG, "missing field in dosierung");
			return null;
		}

		Map<String, Object> mapMedi = new LinkedHashMap<String, Object>();

		try (Cursor c = getContext().getContentResolver().query(Products.Product.CONTENT_URI,
                new String[] { "serverId", "name" },
            "classServerId = ?", new String[] { (String) cfgFilter.getValue() },
            "name asc")) {
            while (c.moveToNext()) {
                mapMedi.put(c.getString(1), c.getString(0));
            }
        }

		final Dosierung v = new Dosierung(getContext(), mapMedi, cfgFactor.getValueMap(),
				cfgMedi.getNeed() == Need.OPTIONAL);

		v.setTag(R.id.tag_prio, cfgWeight.getPriority());
		v.setFocusPrio(cfgWeight.getPriority() * 10);
		v.setTag(R.id.tag_name, cfgWeight.getConfigType());
		v.setLabels(cfgWeight.getLabel(), cfgMedi.getLabel(), cfgFactor.getLabel(), cfgDosis.getLabel());
		v.setUoms(cfgWeight.getUom(), cfgDosis.getUom());
		v.setChangeListener((medi, weight, factor, dosis) -> PositionDetailView.this.controller.dosierungParamsChanged(
		        medi,
		        cfgMedi.getUri(),
		        weight,
		        cfgWeight.getUri(),
		        factor,
		        cfgFactor.getUri(),
		        dosis,
		        cfgDosis.getUri()));

		updateHandlers.add((contract, position, readOnly) -> {
            final ConfigData weightCfg = position.getConfigValues().getWithEditor(ConfigEditor.DOS_WEIGHT);
            final ConfigData mediCfg = position.getConfigValues().getWithEditor(ConfigEditor.DOS_MEDI);
            final ConfigData factorCfg = position.getConfigValues().getWithEditor(ConfigEditor.DOS_FACTOR);
            final ConfigData dosisCfg = position.getConfigValues().getWithEditor(ConfigEditor.DOS_DOSIS);
            v.setValues(
                    (Double) weightCfg.getValue(),
                    (String) mediCfg.getValue(),
                    (Double) factorCfg.getValue(),
                    (Double) dosisCfg.getValue(),
                    readOnly);
        });

		return v;
	}

	/**
	 * Weight field with a derived second value, built from the TZW configs. Factor and start must
	 * be present and hold values, which are read once as doubles together with the product's age
	 * from its birth date (0 without one). Only the weight is stored through the controller; the
	 * handler shows the stored weight and locks it by the weight config's need or the position's
	 * read-only flag.
	 */
	private View createTzwFields(final PositionData positionData, final ReportType reportType) {
		if (tzwFieldsCreated) {
			return null;
		}
		tzwFieldsCreated = true;

		final ConfigData cfgWeight = positionData.getConfigValues().getWithEditor(ConfigEditor.TZW_WEIGHT);
		final ConfigData cfgTzw = positionData.getConfigValues().getWithEditor(ConfigEditor.TZW_TZW);
		final ConfigData cfgFactor = positionData.getConfigValues().getWithEditor(ConfigEditor.TZW_FACTOR);
		final ConfigData cfgStart = positionData.getConfigValues().getWithEditor(ConfigEditor.TZW_START);

		if (cfgStart == null || cfgTzw == null || cfgFactor == null || cfgWeight == null
		        || cfgFactor.getValue() == null || cfgStart.getValue() == null) {
			AcoLog.w(TAG, "missing field for TZW");
			return null;
		}

		final Need need = cfgWeight.getNeed(reportType);
		double start = (Double) cfgStart.getValue();
		double dayFactor = (Double) cfgFactor.getValue();
		Date bd = positionData.getProduct().getBirthDate();
		// A missing birth date counts as age 0, so the widget still gets a usable number.
		int age = bd == null ? 0 : Duration.age(bd);
		final TzwField v = new TzwField(getContext(), start, dayFactor, age);

		v.setTag(R.id.tag_prio, cfgWeight.getPriority());
		v.setFocusPrio(cfgWeight.getPriority() * 10);
		v.setTag(R.id.tag_name, cfgWeight.getConfigType());
		v.setLabels(
		        cfgWeight.getLabel(),
		        cfgTzw.getLabel());

		v.setChangeListener(newValue -> controller.updateConfigValue(cfgWeight.getConfigType(), cfgWeight.getDataType(),
		        cfgWeight.getUri(), cfgWeight.getConfigEditor(), newValue));

		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				final ConfigData config = position.getConfigValues().getWithType(cfgWeight.getConfigType());
				Double value = (Double) config.getValue();
				if (value != null) {
					v.setValue(value, need == Need.READONLY || readOnly);
				}
				else {
					v.setValue(null, need == Need.READONLY || readOnly);
				}
			}
		});

		return v;
	}

	/**
	 * Two-value quantity calculation with optional coefficient; both field configs are required,
	 * and a label on the first switches the labelled layout on. Changes send both values, their
	 * URIs and the coefficient value captured at build time to the controller. A quantity change
	 * clears the widget and nulls the stored inputs.
	 */
	private View createQuantitycalc1Fields(final PositionData positionData, final ReportType reportType) {
		if (quantityCalc1FieldsCreated) {
			return null;
		}
		quantityCalc1FieldsCreated = true;

		final ConfigData cfgField1 = positionData.getConfigValues().getWithEditor(ConfigEditor.QUANTITYCALC1_FIELD1);
		final ConfigData cfgField2 = positionData.getConfigValues().getWithEditor(ConfigEditor.QUANTITYCALC1_FIELD2);
		final ConfigData cfgCoeff = positionData.getConfigValues().getWithEditor(
		        ConfigEditor.QUANTITYCALC1_COEFFICIENT);
		if (cfgField1 == null || cfgField2 == null) {
			AcoLog.w(TAG, "missing field for quantitycalculation1");
			return null;
		}
		final QuantityCalculation1 v = new QuantityCalculation1(getContext(), cfgField1.getLabel() != null,
				useFullscreenLayouts);

		v.setTag(R.id.tag_prio, cfgField1.getPriority());
		v.setFocusPrio(cfgField1.getPriority() * 10);
		v.setTag(R.id.tag_name, cfgField1.getConfigType());
		v.setUoms(cfgField1.getUom(), cfgField2.getUom());
		v.setLabel(cfgField1.getLabel(), cfgField2.getLabel());
		// Each field's minLen and maxLen become the bounds of its incrementer, in the order first
		// min, first max, second min, second max.
		v.enableIncrementer(cfgField1.getMinLen(), cfgField1.getMaxLen(), cfgField2.getMinLen(), cfgField2.getMaxLen());
		v.setChangeListener(new QuantityCalculation1.ChangeListener() {
			@Override
			public void onValuesChanged(Double newValue1, Double newValue2) {
				PositionDetailView.this.controller.quantityCalc1ParamsChanged(newValue1, cfgField1.getUri(), newValue2,
				        cfgField2.getUri(), cfgCoeff != null ? (Double) cfgCoeff.getValue() : null);
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				final ConfigData cfg1 = position.getConfigValues().getWithEditor(ConfigEditor.QUANTITYCALC1_FIELD1);
				final ConfigData cfg2 = position.getConfigValues().getWithEditor(ConfigEditor.QUANTITYCALC1_FIELD2);
				v.setValues((Double) cfg1.getValue(), cfg1.getNeed(reportType) == Need.READONLY || readOnly,
						(Double) cfg2.getValue(), cfg2.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		// clear details after quantity change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				if (NAME_QUANTITY.equals(fieldname)) {
					v.clearValues();

					ContentResolver cr = getContext().getContentResolver();

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("decimalValue");

					if (cfgField1.isInput(reportType)) {
						cr.update(cfgField1.getUri(), contentValues, null, null);
					}
					if (cfgField2.isInput(reportType)) {
						cr.update(cfgField2.getUri(), contentValues, null, null);
					}
				}
			}
		});

		return v;
	}

	/**
	 * Three-value quantity calculation from area, areal density and package size, with optional
	 * coefficient; the first three are required. The controller receives all values, their URIs
	 * and the coefficient captured when the widget was built, and a quantity change resets the
	 * stored inputs.
	 */
	private View createQuantitycalc2Fields(final PositionData positionData, final ReportType reportType) {
		if (quantityCalc2FieldsCreated) {
			return null;
		}
		quantityCalc2FieldsCreated = true;

		final ConfigData cfgArea = positionData.getConfigValues().getWithEditor(ConfigEditor.QUANTITYCALC2_AREA);
		final ConfigData cfgArealDensity = positionData.getConfigValues().getWithEditor(
		        ConfigEditor.QUANTITYCALC2_AREALDENSITY);
		final ConfigData cfgPackageSize = positionData.getConfigValues().getWithEditor(
		        ConfigEditor.QUANTITYCALC2_PACKAGESIZE);
		final ConfigData cfgCoeff = positionData.getConfigValues().getWithEditor(
		        ConfigEditor.QUANTITYCALC2_COEFFICIENT);
		if (cfgArea == null || cfgArealDensity == null || cfgPackageSize == null) {
			AcoLog.w(TAG, "missing field for quantitycalculation2");
			return null;
		}
		final QuantityCalculation2 v = new QuantityCalculation2(getContext(), cfgArea.getLabel() != null,
				useFullscreenLayouts);

		v.setTag(R.id.tag_prio, cfgArea.getPriority());
		v.setFocusPrio(cfgArea.getPriority() * 10);
		v.setTag(R.id.tag_name, cfgArea.getConfigType());
		v.setUom(cfgArea.getUom(), cfgArealDensity.getUom(), cfgPackageSize.getUom());
		v.setLabel(cfgArea.getLabel(), cfgArealDensity.getLabel(), cfgPackageSize.getLabel());
		v.enableIncrementer(cfgArea.getMinLen(), cfgArea.getMaxLen(), cfgArealDensity.getMinLen(),
		        cfgArealDensity.getMaxLen(), cfgPackageSize.getMinLen(), cfgPackageSize.getMaxLen());
		v.setChangeListener(new QuantityCalculation2.ChangeListener() {
			@Override
			public void onValuesChanged(Double newValue1, Double newValue2, Double newValue3) {
				PositionDetailView.this.controller.quantityCalc2ParamsChanged(newValue1, cfgArea.getUri(), newValue2,
				        cfgArealDensity.getUri(), newValue3, cfgPackageSize.getUri(), cfgCoeff != null ? (Double) cfgCoeff
				                .getValue() : null);
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				final ConfigData cfg1 = position.getConfigValues().getWithEditor(ConfigEditor.QUANTITYCALC2_AREA);
				final ConfigData cfg2 = position.getConfigValues()
				        .getWithEditor(ConfigEditor.QUANTITYCALC2_AREALDENSITY);
				final ConfigData cfg3 = position.getConfigValues()
				        .getWithEditor(ConfigEditor.QUANTITYCALC2_PACKAGESIZE);

				v.setValues((Double) cfg1.getValue(), cfg1.getNeed(reportType) == Need.READONLY || readOnly,
				        (Double) cfg2.getValue(), cfg2.getNeed(reportType) == Need.READONLY || readOnly,
				        (Double) cfg3.getValue(), cfg3.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		// clear details after quantity change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				if (NAME_QUANTITY.equals(fieldname)) {
					v.clearValues();

					ContentResolver cr = getContext().getContentResolver();

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("decimalValue");

					if (cfgArea.isInput(reportType)) {
						cr.update(cfgArea.getUri(), contentValues, null, null);
					}
					if (cfgArealDensity.isInput(reportType)) {
						cr.update(cfgArealDensity.getUri(), contentValues, null, null);
					}
					if (cfgPackageSize.isInput(reportType)) {
						cr.update(cfgPackageSize.getUri(), contentValues, null, null);
					}
				}
			}
		});

		return v;
	}

	/**
	 * Purchase price, exchange rate and margin widget; all three configs are required and labels
	 * fall back to config types. Each change sends the three values with URIs to the controller.
	 * Here the reset trigger is a change of the price field (NAME_PRICE), which clears the widget
	 * and nulls all three stored values regardless of their need.
	 */
	private View createPricecalcFields(final PositionData positionData, final ReportType reportType) {
		if (priceCalcFieldsCreated) {
			return null;
		}
		priceCalcFieldsCreated = true;

		final ConfigData cfgPrice = positionData.getConfigValues().getWithEditor(ConfigEditor.PRICECALC_PRICEPURCHASE);
		final ConfigData cfgRate = positionData.getConfigValues().getWithEditor(ConfigEditor.PRICECALC_EXCHANGERATE);
		final ConfigData cfgMargin = positionData.getConfigValues().getWithEditor(ConfigEditor.PRICECALC_MARGIN);
		if (cfgPrice == null || cfgRate == null || cfgMargin == null) {
			AcoLog.w(TAG, "missing field for pricecalculation");
			return null;
		}
		final PriceCalculation v = new PriceCalculation(getContext());

		v.setTag(R.id.tag_prio, cfgPrice.getPriority());
		v.setFocusPrio(cfgPrice.getPriority() * 10);
		v.setTag(R.id.tag_name, cfgPrice.getConfigType());
		v.setLabels(cfgPrice.getLabel() != null ? cfgPrice.getLabel() : cfgPrice.getConfigType(), cfgRate.getLabel() != null ? cfgRate
		        .getLabel() : cfgRate.getConfigType(), cfgMargin.getLabel() != null ? cfgMargin.getLabel()
		        : cfgMargin.getConfigType());
		v.setChangeListener(new PriceCalculation.ChangeListener() {
			@Override
			public void onValuesChanged(Double newValue1, Double newValue2, Double newValue3) {
				PositionDetailView.this.controller.priceCalcParamsChanged(newValue1, cfgPrice.getUri(), newValue2,
				        cfgRate.getUri(), newValue3, cfgMargin.getUri());
			}
		});

		updateHandlers.add(new UpdateHandler() {

			@Override
			public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
				final ConfigData priceCfg = position.getConfigValues().getWithEditor(
				        ConfigEditor.PRICECALC_PRICEPURCHASE);
				final ConfigData rateCfg = position.getConfigValues().getWithEditor(ConfigEditor.PRICECALC_EXCHANGERATE);
				final ConfigData marginCfg = position.getConfigValues().getWithEditor(ConfigEditor.PRICECALC_MARGIN);
				v.setValues((Double) priceCfg.getValue(),
				        priceCfg.getNeed(reportType) == Need.READONLY || readOnly, (Double) rateCfg.getValue(),
				        rateCfg.getNeed(reportType) == Need.READONLY || readOnly, (Double) marginCfg.getValue(),
				        marginCfg.getNeed(reportType) == Need.READONLY || readOnly);
			}
		});

		// clear details after price change
		controller.addUpdateListener(new UpdateListener() {
			@Override
			public void onFieldUpdated(String fieldname, final ConfigEditor configEditor, Object value) {
				if (NAME_PRICE.equals(fieldname)) {
					v.clearValues();

					ContentResolver cr = getContext().getContentResolver();

					ContentValues contentValues = new ContentValues();
					contentValues.putNull("decimalValue");

					cr.update(cfgPrice.getUri(), contentValues, null, null);
					cr.update(cfgRate.getUri(), contentValues, null, null);
					cr.update(cfgMargin.getUri(), contentValues, null, null);
				}
			}
		});

		return v;
	}

	/**
	 * Builds the fields that exist apart from the config list: quantity, price, discount, assigned
	 * EAN and location, each tagged with a PRIO value and NAME constant. Each field sends parsed
	 * input to the matching controller method; text that does not parse, including an empty field,
	 * is sent as null. Whether price and discount appear depends on the contract type's
	 * calculation rule and their configs' need.
	 */
	@SuppressWarnings("unused")
	private Collection<View> createSystemFields(final ContractData contractData,
	        final PositionData positionData) {

		List<View> fields = new ArrayList<View>();
		ReportType reportType = contractData.getContractType().getReportType();

		// amount + unit
		final ConfigData quantityCfg = positionData.getConfigValues().getWithEditor(ConfigEditor.QUANTITY);
		// Without a QUANTITY config the quantity is treated as REQUIRED, so the field is shown; it
		// is omitted only when the config says HIDDEN.
		Need quantityNeed = quantityCfg != null ? quantityCfg.getNeed() : Need.REQUIRED;
		if (quantityNeed != Need.HIDDEN) {
			// A product with a minimum quantity gets the signed pattern, so "-12.5" is accepted;
			// otherwise the unsigned quantity pattern applies.
			final String amountInputMask = positionData.getProduct().getMinQuantity() != null ? INPUT_MASK_DECIMALQ_M
			        : INPUT_MASK_DECIMALQ;
			// With a labelled quantity config the captioned field is used and its incrementer
			// bounds come from the config's minLen and maxLen.
			if (quantityCfg != null && quantityCfg.getLabel() != null) {
				final TextWithLabel v = new TextWithLabel(getContext(), true);
				// The presenter gets the field's setText as its output and the quantity format;
				// the READONLY need is fixed at construction and passed again on each load
				// together with the position's flag.
				final QuantityFieldPresenter presenter = new QuantityFieldPresenter(v::setText, DECIMAL_FORMATQ, quantityNeed == Need.READONLY);
				String lbl = quantityCfg.getLabel();
				v.setLabel(lbl);
				v.setTag(R.id.tag_prio, PRIO_QUANTITY);
				v.setFocusPrio(PRIO_QUANTITY * 10);
				v.setTag(R.id.tag_name, NAME_QUANTITY);
				v.setInputPattern(amountInputMask);
				v.setUom(positionData.getUom());
				v.enableIncrementer(quantityCfg.getMinLen(), quantityCfg.getMaxLen());
				v.setOnTextChangedListener(new OnTextChangedListener() {
					@Override
					public void onTextChanged(View view, CharSequence text) {
						Double quantity = null;
						try {
							// "12.5" becomes 12.5; empty or unparseable text becomes null, which
							// is still passed to the controller.
							quantity = DECIMAL_FORMATQ.parse(text.toString()).doubleValue();
						} catch (Exception e) {
						}
						PositionDetailView.this.controller.quantityChanged(quantity);
					}
				});

				updateHandlers.add((contract, position, readOnly) -> {
                    presenter.showLoadedQuantity(position.getQuantity(), (quantityNeed == Need.READONLY || readOnly));
                    v.setUom(position.getUom());
                });
				// Recalculated quantities arrive as controller field updates named
				// NAME_RECALCULATED_QUANTITY and are shown through the presenter instead of being
				// reloaded.
				controller.addUpdateListener((fieldName, configEditor, value) -> {
                    if (NAME_RECALCULATED_QUANTITY.equals(fieldName)) {
                        presenter.showRecalculatedQuantity(value);
                    }
                });
				fields.add(v);
			}
			else {
				// Without a label the compact field is used, and the incrementer bounds come from
				// the product's minimum and maximum quantity truncated to int, e.g. 2.9 gives 2.
				final TextNoLabel v = new TextNoLabel(getContext());
				final QuantityFieldPresenter presenter = new QuantityFieldPresenter(v::setText, DECIMAL_FORMATQ, quantityNeed == Need.READONLY);
				v.setTag(R.id.tag_prio, PRIO_QUANTITY);
				v.setFocusPrio(PRIO_QUANTITY * 10);
				v.setTag(R.id.tag_name, NAME_QUANTITY);
				v.setInputPattern(amountInputMask);
				v.setUom(positionData.getUom());
				v.enableIncrementer(
				        positionData.getProduct().getMinQuantity() != null ? positionData.getProduct().getMinQuantity().intValue() : null,
				        positionData.getProduct().getMaxQuantity() != null ? positionData.getProduct().getMaxQuantity().intValue() : null);
				v.setOnTextChangedListener(new OnTextChangedListener() {
					@Override
					public void onTextChanged(View view, CharSequence text) {
						Double quantity = null;
						try {
							quantity = DECIMAL_FORMATQ.parse(text.toString()).doubleValue();
						} catch (Exception e) {
						}
						PositionDetailView.this.controller.quantityChanged(quantity);
					}
				});

				updateHandlers.add((contract, position, readOnly) -> {
					presenter.showLoadedQuantity(position.getQuantity(), (quantityNeed == Need.READONLY || readOnly));
					v.setUom(position.getUom());
				});
				controller.addUpdateListener((fieldName, configEditor, value) -> {
					if (NAME_RECALCULATED_QUANTITY.equals(fieldName)) {
						presenter.showRecalculatedQuantity(value);
					}
				});
				fields.add(v);
			}
		}

		// price
		ConfigData priceCfg = positionData.getConfigValues().getWithEditor(ConfigEditor.PRICE);
		// Three-state flag: null means no price field, false an editable one, true a locked one.
		// Any calculation rule other than NO_RULE forces an editable field; e.g. NO_RULE with a
		// READONLY price config gives true, NO_RULE with no config gives null.
		Boolean ro;
		if (contractData.getContractType().getCalculationRule() != CalcRule.NO_RULE) {
			ro = false;
		}
		else if (priceCfg != null && priceCfg.getNeed(reportType) != Need.HIDDEN) {
			ro = priceCfg.getNeed(reportType) == Need.READONLY;
		}
		else {
			ro = null;
		}
		if (ro != null) {
			final TextNoLabel v = new TextNoLabel(getContext());
			v.setTag(R.id.tag_prio, PRIO_PRICE);
			v.setFocusPrio(PRIO_PRICE * 10);
			v.setTag(R.id.tag_name, NAME_PRICE);
			// Signed input is allowed only when the price config has a maxLen; without a config
			// the unsigned pattern is used.
			v.setInputPattern(priceCfg == null || priceCfg.getMaxLen() == null ? INPUT_MASK_DECIMALQ : INPUT_MASK_DECIMALQ_M);
			// The unit shows the configured currency code per position unit, e.g. "EUR / kg".
			v.setUom(Preferences.getCurrency(getContext()).getCurrencyCode() + " / " + positionData.getUom());
			v.enableIncrementer(priceCfg != null ? priceCfg.getMinLen() : null, priceCfg != null ? priceCfg.getMaxLen() : null);
			v.setOnTextChangedListener(new OnTextChangedListener() {
				@Override
				public void onTextChanged(View view, CharSequence text) {
					Double price = null;
					try {
						price = DECIMAL_FORMATQ.parse(text.toString()).doubleValue();
					} catch (Exception e) {
					}
					PositionDetailView.this.controller.priceChanged(price);
				}
			});
			// The unboxed flag is captured here so the handler can combine it with each refresh's
			// read-only flag.
			final boolean readOnly = ro;
			updateHandlers.add(new UpdateHandler() {
				@Override
				public void handleUpdate(ContractData contract, PositionData position, boolean readOnly2) {
					// Prices are shown with exactly two decimals via PRICE_FORMAT but parsed back
					// with DECIMAL_FORMATQ.
					v.setText(position.getPricePerUnit() == null ? null : PRICE_FORMAT
					        .format(position.getPricePerUnit()), readOnly || readOnly2);
				}
			});
			fields.add(v);
		}

		// discount
		ConfigData discountCfg = positionData.getConfigValues().getWithEditor(ConfigEditor.DISCOUNT);
		// Same three-state decision as for the price, applied to the DISCOUNT config; the variable
		// is reused.
		if (contractData.getContractType().getCalculationRule() != CalcRule.NO_RULE) {
			ro = false;
		}
		else if (discountCfg != null && discountCfg.getNeed(reportType) != Need.HIDDEN) {
			ro = discountCfg.getNeed(reportType) == Need.READONLY;
		}
		else {
			ro = null;
		}
		if (ro != null) {
			final TextWithLabel v = new TextWithLabel(getContext(), true);
			v.setTag(R.id.tag_prio, PRIO_DISCOUNT);
			v.setFocusPrio(PRIO_DISCOUNT * 10);
			v.setTag(R.id.tag_name, NAME_DISCOUNT);
			v.setUom("%");
			v.setLabel(getContext().getString(R.string.label_discount));
			v.enableIncrementer(discountCfg != null ? discountCfg.getMinLen() : null,
			        discountCfg != null ? discountCfg.getMaxLen() : null);
			v.setOnTextChangedListener(new OnTextChangedListener() {
				@Override
				public void onTextChanged(View view, CharSequence text) {
					Integer discount = null;
					try {
						// Discounts are whole percentages; "12" gives 12, and empty or unparseable
						// text gives null.
						discount = INTEGER_FORMAT.parse(text.toString()).intValue();
					} catch (Exception e) {
						discount = null;
					}
					PositionDetailView.this.controller.discountChanged(discount);
				}
			});
			final boolean readOnly2 = ro;
			updateHandlers.add(new UpdateHandler() {
				@Override
				public void handleUpdate(ContractData contract, PositionData position, boolean readOnly3) {
					Integer discount = position.getDiscountPercent();
					if (discount != null) {
						v.setText(INTEGER_FORMAT.format(position.getDiscountPercent()), readOnly2 || readOnly3);
					}
					else {
						v.setText(null, readOnly2 || readOnly3);
					}
				}
			});
			fields.add(v);
		}

		// ean
		if (positionData.getAssignedEan() != null) {
			final TextWithLabel v = new TextWithLabel(getContext(), false);
			v.setLabel(R.string.label_ean);
			v.setTag(R.id.tag_prio, PRIO_EAN);
			v.setFocusPrio(PRIO_EAN * 10);
			v.setTag(R.id.tag_name, NAME_EAN);
			updateHandlers.add(new UpdateHandler() {
				@Override
				public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
					v.setText(position.getAssignedEan(), true);
				}
			});
			fields.add(v);
		}

		//location
		if (contractData.getContractType().getInventoryBookings() == InventoryBookingType.INCOMMING
				|| contractData.getContractType().getInventoryBookings() == InventoryBookingType.INVENTORY) {
			final LocationFld v = new LocationFld(getContext());

			v.setLabel(R.string.label_location);
			v.setTag(R.id.tag_prio, PRIO_LOCATION);
			v.setTag(R.id.tag_name, NAME_LOCATION);

			v.setOnItemSelectedListener(new LocationFld.OnItemSelectedListener() {
				@Override
				public void onItemSelected(String newValue) {
					controller.locationChanged(newValue);
				}
			});

			updateHandlers.add(new UpdateHandler() {

				@Override
				public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
					v.setValue(position.getLocation(), readOnly);
				}
			});
			fields.add(v);
		}
		else if ((positionData.getLocation() != null
				|| positionData.getProduct().getLocations().length > 0
				|| contractData.getContractType().getInventoryBookings() == InventoryBookingType.RELOCATION)
				&& positionData.getProduct().getProductType() != ProductType.ANIMAL) {
			final LocationFld v = new LocationFld(getContext(), positionData.getProduct().getLocations());

			v.setLabel(R.string.label_location);
			v.setTag(R.id.tag_prio, PRIO_LOCATION);
			v.setTag(R.id.tag_name, NAME_LOCATION);

			v.setOnItemSelectedListener(new LocationFld.OnItemSelectedListener() {
				@Override
				public void onItemSelected(String newValue) {
					controller.locationChanged(newValue);
				}
			});

			updateHandlers.add(new UpdateHandler() {

				@Override
				public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
					v.setValue(position.getLocation(), readOnly);
				}
			});
			fields.add(v);
		}
		return fields;
	}

	/**
	 * Builds the single product field in one of three forms. With a POSITION_MULTI config it is a
	 * read-only label showing an RFID number if the product has one, else the position name, and
	 * it is hidden while editable. With a POSITION_NAME config on a position with a chosen product
	 * it opens the name editor. Otherwise it is a product chooser that is locked once the product
	 * choice is no longer pending.
	 */
	private View createProductField(ContractData contractData, final PositionData positionData) {
		ConfigData nameConfig = positionData.getConfigValues().getWithEditor(ConfigEditor.POSITION_NAME);
		ConfigData multiNameConfig = positionData.getConfigValues().getWithEditor(ConfigEditor.POSITION_MULTI);

		if (multiNameConfig != null) {
			final ClickableTextNoLabel v = new ClickableTextNoLabel(getContext());
			v.setTag(R.id.tag_prio, PRIO_PRODUCT);
			v.setTag(R.id.tag_name, NAME_PRODUCT);
			v.setOnClickListener(view -> controller.productClick(v.isReadOnly()));
			updateHandlers.add((contract, position, readOnly) -> {
                // The multi-position label is visible only in read-only mode; otherwise it is
                // hidden.
                if (readOnly) {
                    v.setVisibility(View.VISIBLE);
                    // prefer an RFID number as display text
                    for (NumberPrefixes.NR nr : position.getProduct().getNumbers()) {
                        switch (nr.type) {
                            case RFID_UHF:
                            case RFID_FDX:
                                v.setText(nr.formatted(), true);
                                return;
                            default:
                                break;
                        }
                    }
                    v.setText(position.getName(), true);
                } else {
                    v.setVisibility(View.GONE);
                }
            });

			return v;
		}
		else if (nameConfig != null
		        && positionData.getPositionState() != Contracts.Position.PositionState.PENDING_PRODUCT_CHOICE) {
			final ClickableTextNoLabel v = new ClickableTextNoLabel(getContext(), R.layout.fld_clickable_text_no_label);
			v.setTag(R.id.tag_prio, PRIO_PRODUCT);
			v.setTag(R.id.tag_name, NAME_PRODUCT);
			v.setOnClickListener(view -> {
                if (!v.isReadOnly()) {
                    controller.nameFieldClick();
                }
            });

			// The name need is taken once for the contract's report type and combined with the
			// position's read-only flag on every refresh.
			final Need nameNeed = nameConfig.getNeed(contractData.getContractType().getReportType());
			updateHandlers.add((contract, position, readOnly) -> {
                v.setText(position.getName(), readOnly || nameNeed == Need.READONLY);
            });
			return v;
		}
		else {
			final ClickableTextNoLabel v = new ClickableTextNoLabel(getContext());
			v.setTag(R.id.tag_prio, PRIO_PRODUCT);
			v.setTag(R.id.tag_name, NAME_PRODUCT);
			v.setOnClickListener(view -> controller.productClick(v.isReadOnly()));
			// Read-only follows the position state only: editable while a product choice is
			// pending, locked afterwards. The click always reaches the controller together with
			// that state.
			updateHandlers.add((contract, position, readOnly) -> {
				v.setText(position.getName(),
				        position.getPositionState() != Contracts.Position.PositionState.PENDING_PRODUCT_CHOICE);
			});
			return v;
		}
	}

	/**
	 * Plain editor for a STANDARD-like config, chosen by data type: INTEGER and DECIMAL get a text
	 * field or, with a value map, a spinner; DATETIME a date field around the contract date;
	 * STRING a text field with the config's input mask or a spinner; BOOLEAN a checkbox field; any
	 * other type yields null. Every variant stores changes through updateConfigValue and registers
	 * a handler locking by need or position read-only state.
	 */
	private View createStandardEditor(final ContractData contractData, final ConfigData cfg, final ReportType reportType) {
		final Need need = cfg.getNeed(reportType);
		switch (cfg.getDataType()) {
			case INTEGER:
				if (!cfg.hasValueMap()) {
                    final TextWithLabel v = new TextWithLabel(getContext(), cfg.getUom() != null);
                    // A configured minLen switches to the signed pattern, so with minLen -5 the
                    // field accepts "-3"; without minLen only unsigned digits pass.
                    v.setInputPattern(cfg.getMinLen() != null ? INPUT_MASK_INTEGER_M : INPUT_MASK_INTEGER);
                    String lbl = cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType();
                    v.setLabel(lbl);
                    v.setTag(R.id.tag_prio, cfg.getPriority());
                    v.setFocusPrio(cfg.getPriority() * 10);
                    v.setTag(R.id.tag_name, cfg.getConfigType());
                    v.setUom(cfg.getUom());
                    v.enableIncrementer(cfg.getMinLen(), cfg.getMaxLen());
                    v.setOnTextChangedListener((view, text) -> {
                        Integer value = null;
                        try {
                            // Parsing "1,234" yields 1234; empty text throws and leaves null, so
                            // clearing the field stores null.
                            value = INTEGER_FORMAT.parse(text.toString()).intValue();
                        } catch (Exception e) {
                        }
                        controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(), value);
                    });

                    updateHandlers.add((contract, position, readOnly) -> {
                        Object numVal = position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
                        if (numVal != null) {
                            v.setText(INTEGER_FORMAT.format(numVal), need == Need.READONLY || readOnly);
                        } else {
                            v.setText(null, need == Need.READONLY || readOnly);
                        }
                    });
                    return v;
				}else{
                    // With a value map the choices are fixed and the selected map value is stored
                    // as is.
                    final SpinnerWithLabel v = new SpinnerWithLabel(getContext(), cfg.getValueMap(), cfg.getDataType(), useFullscreenLayouts);
                    String lbl = cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType();
                    v.setLabel(lbl);
                    v.setTag(R.id.tag_prio, cfg.getPriority());
                    v.setTag(R.id.tag_name, cfg.getConfigType());
                    v.setUom(cfg.getUom());
                    v.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Object newValue) {
                            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(), newValue);
                        }
                    });
                    updateHandlers.add(new UpdateHandler() {
                        @Override
                        public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
                            v.setValue(position.getConfigValues().getWithType(cfg.getConfigType()).getValue(), need == Need.READONLY || readOnly);
                        }
                    });
                    return v;
                }
			case DATETIME:
				// The contract date is handed to the date field when it is created.
				final DateWithLabel v1 = new DateWithLabel(getContext(), contractData.getContractDate());
				String lbl1 = cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType();
				v1.setLabel(lbl1);
				v1.setTag(R.id.tag_prio, cfg.getPriority());
				v1.setTag(R.id.tag_name, cfg.getConfigType());
				v1.setOnChangedListener(new OnChangedListener() {
					@Override
					public void onChanged(Date newValue) {
						controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg
						        .getConfigEditor(), newValue);
					}
				});
				updateHandlers.add(new UpdateHandler() {
					@Override
					public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
						v1.setValue((Date) position.getConfigValues().getWithType(cfg.getConfigType()).getValue(), need == Need.READONLY || readOnly);
					}
				});
				return v1;
			case DECIMAL:
				if (!cfg.hasValueMap()) {
                    final TextWithLabel v = new TextWithLabel(getContext(), cfg.getUom() != null);

                    // Signed decimal pattern only when minLen is set, e.g. "-0.125" then passes,
                    // with up to three decimals.
                    v.setInputPattern(cfg.getMinLen() != null ? INPUT_MASK_DECIMAL_M : INPUT_MASK_DECIMAL);
                    String lbl = cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType();
                    v.setLabel(lbl);
                    v.setTag(R.id.tag_prio, cfg.getPriority());
                    v.setFocusPrio(cfg.getPriority() * 10);
                    v.setTag(R.id.tag_name, cfg.getConfigType());
                    v.setUom(cfg.getUom());
                    v.enableIncrementer(cfg.getMinLen(), cfg.getMaxLen());

                    v.setOnTextChangedListener((view, sequence) -> {
                        Double value = null;
                        try {
                            // "1,234.5" parses to 1234.5; empty text gives null, which clears the
                            // stored value.
                            value = DECIMAL_FORMAT.parse(sequence.toString()).doubleValue();
                        } catch (Exception e) {
                        }
                        controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(), value);
                    });

                    updateHandlers.add((contract, position, readOnly) -> {
                        Object numVal = position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
                        if (numVal != null) {
                            v.setText(DECIMAL_FORMAT.format(numVal), need == Need.READONLY || readOnly);
                        } else {
                            v.setText(null, need == Need.READONLY || readOnly);
                        }
                    });
                    return v;
				} else  {

                    final SpinnerWithLabel v = new SpinnerWithLabel(getContext(), cfg.getValueMap(), cfg.getDataType(), useFullscreenLayouts);
                    String lbl = cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType();
                    v.setLabel(lbl);
                    v.setTag(R.id.tag_prio, cfg.getPriority());
                    v.setTag(R.id.tag_name, cfg.getConfigType());
                    v.setUom(cfg.getUom());
                    v.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Object newValue) {
                            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(), newValue);
                        }
                    });
                    updateHandlers.add(new UpdateHandler() {
                        @Override
                        public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
                            v.setValue(position.getConfigValues().getWithType(cfg.getConfigType()).getValue(), need == Need.READONLY || readOnly);
                        }
                    });
                    return v;
                }
			case STRING:
				if (!cfg.hasValueMap()) {
                    final TextWithLabel v = new TextWithLabel(getContext(), cfg.getUom() != null);
                    String lbl = cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType();
                    v.setLabel(lbl);
                    v.setTag(R.id.tag_prio, cfg.getPriority());
                    v.setFocusPrio(cfg.getPriority() * 10);
                    v.setTag(R.id.tag_name, cfg.getConfigType());
                    // Strings use the config's own input mask and are stored as typed, with no
                    // parsing.
                    v.setInputMask(cfg.getInputMask());
                    v.setOnTextChangedListener(new OnTextChangedListener() {
                        @Override
                        public void onTextChanged(View view, CharSequence sequence) {
                            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(), sequence.toString());
                        }
                    });
                    updateHandlers.add(new UpdateHandler() {
                        @Override
                        public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
                            v.setText((String) position.getConfigValues().getWithType(cfg.getConfigType()).getValue(), need == Need.READONLY || readOnly);
                        }
                    });
                    return v;
				} else  {

                    final SpinnerWithLabel v = new SpinnerWithLabel(getContext(), cfg.getValueMap(), cfg.getDataType(), useFullscreenLayouts);
                    String lbl = cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType();
                    v.setLabel(lbl);
                    v.setTag(R.id.tag_prio, cfg.getPriority());
                    v.setTag(R.id.tag_name, cfg.getConfigType());
                    v.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Object newValue) {
                            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(), newValue);
                        }
                    });
                    updateHandlers.add(new UpdateHandler() {
                        @Override
                        public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
                            v.setValue(position.getConfigValues().getWithType(cfg.getConfigType()).getValue(), need == Need.READONLY || readOnly);
                        }
                    });
                    return v;
                }
			case BOOLEAN:

				// Booleans use a check field and store the checked state directly.
				final BooleanFld v = new BooleanFld(getContext());
				String lbl = cfg.getLabel() !=null ? cfg.getLabel() : cfg.getConfigType();
				v.setLabel(lbl);
				v.setTag(R.id.tag_prio, cfg.getPriority());
				v.setTag(R.id.tag_name, cfg.getConfigType());

				v.setOnCheckedListener(new BooleanFld.OnCheckedListener() {
					@Override
					public void itemChecked(boolean newVal) {
						controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg
								.getConfigEditor(), newVal);
					}
				});
				updateHandlers.add(new UpdateHandler() {
					@Override
					public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
						v.setValue((Boolean) position.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
						        need == Need.READONLY || readOnly);
					}
				});

				return v;

			default:
				return null;
		}

	}

	/**
	 * Caption-less counterpart of createStandardEditor used for STANDARD_NO_LABEL and the
	 * stopwatch-1 duration and counter-1 count editors. It covers INTEGER and DECIMAL text or
	 * spinner fields and STRING only with a value map; a STRING without value map and other data
	 * types return null.
	 */
	private View createStandardEditorNoLabel(final ConfigData cfg, final ReportType reportType) {
		final Need need = cfg.getNeed(reportType);
		switch (cfg.getDataType()) {
			case INTEGER:
				if (!cfg.hasValueMap()) {
                    final TextNoLabel v = new TextNoLabel(getContext());
                    v.setInputPattern(cfg.getMinLen() != null ? INPUT_MASK_INTEGER_M : INPUT_MASK_INTEGER);
                    v.setTag(R.id.tag_prio, cfg.getPriority());
                    v.setFocusPrio(cfg.getPriority() * 10);
                    v.setTag(R.id.tag_name, cfg.getConfigType());
                    v.setUom(cfg.getUom());
                    v.enableIncrementer(cfg.getMinLen(), cfg.getMaxLen());
                    v.setOnTextChangedListener(new OnTextChangedListener() {
                        @Override
                        public void onTextChanged(View view, CharSequence sequence) {
                            Integer value = null;
                            try {
                                value = INTEGER_FORMAT.parse(sequence.toString()).intValue();
                            } catch (Exception e) {
                            }
                            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(), value);
                        }
                    });

                    updateHandlers.add(new UpdateHandler() {
                        @Override
                        public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
                            Object numVal = position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
                            if (numVal != null) {
                                v.setText(INTEGER_FORMAT.format(numVal), need == Need.READONLY || readOnly);
                            } else {
                                v.setText(null, need == Need.READONLY || readOnly);
                            }
                        }
                    });
                    return v;
				} else  {

                    final SpinnerNoLabel v = new SpinnerNoLabel(getContext(), cfg.getValueMap(), cfg.getDataType());
                    v.setTag(R.id.tag_prio, cfg.getPriority());
                    v.setTag(R.id.tag_name, cfg.getConfigType());
                    v.setUom(cfg.getUom());
                    v.setOnItemSelectedListener(new SpinnerNoLabel.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Object newValue) {
                            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(), newValue);
                        }
                    });
                    updateHandlers.add(new UpdateHandler() {
                        @Override
                        public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
                            v.setValue(position.getConfigValues().getWithType(cfg.getConfigType()).getValue(), need == Need.READONLY || readOnly);
                        }
                    });
                    return v;
                }
			case DECIMAL:
				if (!cfg.hasValueMap()) {
                    final TextNoLabel v = new TextNoLabel(getContext());

                    v.setInputPattern(cfg.getMinLen() != null ? INPUT_MASK_DECIMAL_M : INPUT_MASK_DECIMAL);
                    v.setTag(R.id.tag_prio, cfg.getPriority());
                    // Unlike the integer variant, decimals get 500000 added to their focus
                    // priority, so priority 3 gives 500030 instead of 30.
                    v.setFocusPrio(cfg.getPriority() * 10 + 500000);
                    v.setTag(R.id.tag_name, cfg.getConfigType());
                    v.setUom(cfg.getUom());
                    v.enableIncrementer(cfg.getMinLen(), cfg.getMaxLen());

                    v.setOnTextChangedListener(new OnTextChangedListener() {
                        @Override
                        public void onTextChanged(View view, CharSequence sequence) {
                            Double value = null;
                            try {
                                value = DECIMAL_FORMAT.parse(sequence.toString()).doubleValue();
                            } catch (Exception e) {
                            }
                            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(), value);
                        }
                    });

                    updateHandlers.add(new UpdateHandler() {
                        @Override
                        public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
                            Object numVal = position.getConfigValues().getWithType(cfg.getConfigType()).getValue();
                            if (numVal != null) {
                                v.setText(DECIMAL_FORMAT.format(numVal), readOnly || need == Need.READONLY);
                            } else {
                                v.setText(null, readOnly || need == Need.READONLY);
                            }
                        }
                    });
                    return v;
				} else {

                    final SpinnerNoLabel v = new SpinnerNoLabel(getContext(), cfg.getValueMap(), cfg.getDataType());
                    v.setTag(R.id.tag_prio, cfg.getPriority());
                    v.setTag(R.id.tag_name, cfg.getConfigType());
                    v.setUom(cfg.getUom());
                    v.setOnItemSelectedListener(new SpinnerNoLabel.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Object newValue) {
                            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(), newValue);
                        }
                    });
                    updateHandlers.add(new UpdateHandler() {
                        @Override
                        public void handleUpdate(ContractData contract, PositionData position, boolean readOnly) {
                            v.setValue(position.getConfigValues().getWithType(cfg.getConfigType()).getValue(), need == Need.READONLY || readOnly);
                        }
                    });
                    return v;
                }
			case STRING:
				// A STRING without value map has no caption-less editor and yields null, which
				// createChildViews logs.
				if (cfg.hasValueMap()) {

					final SpinnerNoLabel v = new SpinnerNoLabel(getContext(), cfg.getValueMap(), cfg.getDataType());
					v.setTag(R.id.tag_prio, cfg.getPriority());
					v.setTag(R.id.tag_name, cfg.getConfigType());
					v.setOnItemSelectedListener(new SpinnerNoLabel.OnItemSelectedListener() {
						@Override
						public void onItemSelected(Object newValue) {
							controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg
							        .getConfigEditor(), newValue);
						}
					});
					updateHandlers.add((contract, position, readOnly) -> {
                        v.setValue(position.getConfigValues().getWithType(cfg.getConfigType()).getValue(), need == Need.READONLY || readOnly);
                    });
					return v;
				} else {
                    return null;
                }
			default:
				return null;
		}

	}

	/**
	 * Wide numeric field; label falls back to the config type and focus priority gets the same
	 * 500000 offset as caption-less decimals. INTEGER and DECIMAL get incrementers with minLen and
	 * maxLen, parse typed text (null on failure) and format stored numbers; STRING stores raw
	 * text. Any other data type returns the field with no listener and no update handler.
	 */
	private View createNumericWideField(final ConfigData data, final ReportType reportType) {
		final NumericWide v = new NumericWide(getContext());
		String lbl = data.getLabel() != null ? data.getLabel() : data.getConfigType();
		v.setLabel(lbl);
		v.setTag(R.id.tag_prio, data.getPriority());
		v.setFocusPrio(data.getPriority() * 10 + 500000);
		v.setTag(R.id.tag_name, data.getConfigType());
		v.setInputMask(data.getInputMask());
		switch (data.getDataType()) {
			case INTEGER:
				v.enableIncrementer(data.getMinLen(), data.getMaxLen());

				v.setOnTextChangedListener((view, sequence) -> {
                    Integer value = null;
                    try {
                        value = INTEGER_FORMAT.parse(sequence.toString()).intValue();
                    } catch (Exception e) {
                    }
                    controller.updateConfigValue(data.getConfigType(), data.getDataType(), data.getUri(),
                        data.getConfigEditor(), value);
                });

				updateHandlers.add((contract, position, readOnly) -> {
                    Object numVal = position.getConfigValues().getWithType(data.getConfigType()).getValue();
                    if (numVal != null) {
                        v.setText(INTEGER_FORMAT.format(numVal), data.getNeed(reportType) == Need.READONLY || readOnly);
                    }
                    else {
                        v.setText(null, data.getNeed(reportType) == Need.READONLY || readOnly);
                    }
                });
				return v;
			case DECIMAL:
				v.enableIncrementer(data.getMinLen(), data.getMaxLen());

				v.setOnTextChangedListener((view, sequence) -> {
                    Double value = null;
                    try {
                        value = DECIMAL_FORMAT.parse(sequence.toString()).doubleValue();
                    } catch (Exception e) {
                    }
                    controller.updateConfigValue(data.getConfigType(), data.getDataType(), data.getUri(), data
                        .getConfigEditor(), value);
                });

				updateHandlers.add((contract, position, readOnly) -> {
                    Object numVal = position.getConfigValues().getWithType(data.getConfigType()).getValue();
                    if (numVal != null) {
                        v.setText(DECIMAL_FORMAT.format(numVal), data.getNeed(reportType) == Need.READONLY || readOnly);
                    } else {
                        v.setText(null, data.getNeed(reportType) == Need.READONLY || readOnly);
                    }
                });
				return v;

			case STRING:
				v.setOnTextChangedListener((view, sequence) ->
                    controller.updateConfigValue(data.getConfigType(), data.getDataType(), data.getUri(), data
                        .getConfigEditor(), sequence.toString()));

				updateHandlers.add((contract, position, readOnly) ->
                v.setText((String) position.getConfigValues().getWithType(data.getConfigType()).getValue(),
                    data.getNeed(reportType) == Need.READONLY || readOnly));
				return v;
			default:
				return v;
		}
	}

	/**
	 * Takes effect only for fields created after the call, since the flag is read while building
	 * fields.
	 */
	public void setUseFullscreenLayouts(boolean useFullscreenLayouts) {
		this.useFullscreenLayouts = useFullscreenLayouts;
	}

	/**
	 * Undoes everything a built form set up: keyboard registration, controller update listeners,
	 * multi-scan mode if a TVD field switched it on, initialisation and group flags, update
	 * handlers, child views and scan callbacks. After this the next refresh of a position rebuilds
	 * the whole form.
	 */
	protected void clear() {
		if (keyboard != null) {
			keyboard.unregisterView(PositionDetailView.this);
		}
		// Controller listeners capture views and configs of this form, so they are dropped
		// together with the views.
		controller.clearUpdateListeners();
		// Multi-scan is switched off only if a TVD field turned it on while this form was built.
		if (isMultiscan != null && isMultiscan && getContext() instanceof ScannerAwareActivity) {
			((ScannerAwareActivity) getContext()).setMultiScan(false);
		}
		isProductInitialized = false;
		isInitialized = false;
		updateHandlers.clear();

		priceCalcFieldsCreated = false;
		quantityCalc1FieldsCreated = false;
		quantityCalc2FieldsCreated = false;
		worktimeFieldsCreated = false;
		worktime2FieldsCreated = false;
		catalogProductFieldsCreated = false;
		counterFieldsCreated = false;
		counter3FieldsCreated = false;
		truckFieldsCreated = false;
		durationCalcFieldsCreated = false;
		tzwFieldsCreated = false;
		dosierungsFieldsCreated = false;
		dateDiffFieldsCreated = false;

		((ViewGroup) findViewById(R.id.positionDetail)).removeAllViews();
		scanCallbacks.clear();
	}

	// ---------- barcode handling ------------------

	private List<IScanCallback> scanCallbacks = new ArrayList<IScanCallback>();
	/**
	 * Null until a TVD barcode field turns multi-scan on; after that clear() uses it to turn the
	 * mode off again.
	 */
	private Boolean isMultiscan = null;

	/**
	 * Every registered callback receives every barcode in registration order; each field decides
	 * itself, for example by its read-only state, whether to use it.
	 */
	@Override
	public void onBarcodeRead(ch.torsatec.mdc.common.scannerApi.Barcode barcode) {
		AcoLog.d(TAG, "bc: " + barcode.getData() + " callbacks: " + scanCallbacks.size());
		for (IScanCallback callback : scanCallbacks) {
			callback.onBarcodeRead(barcode);
		}
	}

	/**
	 * Returns -1 after a refresh without data, until reInit sets another id.
	 */
	protected long getPositionId() {
		return positionId;
	}
}
