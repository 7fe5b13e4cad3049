/*
 * Builds and refreshes an Android form that shows one contract and lets the user edit it. On the
 * first refresh after init or clear, createChildViews turns the loaded contract data into fixed
 * system fields plus editors for the config entries not hidden for the report type, sorts them by
 * the Short stored under tag_prio and adds them to the contract grid. Every creator also registers
 * an UpdateHandler that copies values from later ContractData into its view and applies the
 * read-only flag computed in refresh. User edits flow the other way, from view listeners into the
 * controller; the view writes data itself only when the stopwatch and counter fields clear their
 * detail rows through the content resolver. clear tears the fields down so the next refresh builds
 * them again.
 */
package ch.torsatec.mdc.reporting.contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.Files;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.provider.contacts.ContactHelper;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.ContractState;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.SyncState;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.ContractTypeData;
import ch.torsatec.mdc.provider.tasks.LoadContractTask.ContractData;
import ch.torsatec.mdc.provider.tasks.LoadContractTask.PictureData;
import ch.torsatec.mdc.provider.tasks.MediaData;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.views.BooleanFld;
import ch.torsatec.mdc.reporting.views.ClickableTextWithLabel;
import ch.torsatec.mdc.reporting.views.ContractAmounts;
import ch.torsatec.mdc.reporting.views.DateWithLabel;
import ch.torsatec.mdc.reporting.views.DurationCalculation;
import ch.torsatec.mdc.reporting.views.LocationFld;
import ch.torsatec.mdc.reporting.views.Medias;
import ch.torsatec.mdc.reporting.views.NumericWide;
import ch.torsatec.mdc.reporting.views.SpinnerNoLabel;
import ch.torsatec.mdc.reporting.views.SpinnerWithLabel;
import ch.torsatec.mdc.reporting.views.TextNoLabel;
import ch.torsatec.mdc.reporting.views.TextWithLabel;
import ch.torsatec.mdc.reporting.views.Thumbnails;
import ch.torsatec.mdc.reporting.views.Warning;
import ch.torsatec.mdc.reporting.views.WorkTime1;
import ch.torsatec.mdc.reporting.views.WorkTimeDateSelection;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.ContractType;
import net.welvobex.base.codes.Need;
import net.welvobex.base.codes.PaymentTerms;
import net.welvobex.model.interface1.cci.CalcRule;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.ReportType;

/**
 * Shows the detail of a contract.
 */
public class ContractDetailView extends LinearLayout {

	// *************************************************************************************************
	// *** constants *********************************************************************************
	// *************************************************************************************************
	private static final String TAG = "ContractDetailView";
	/**
	 * Values stored under the tag_name tag of the system-field views; they begin with two dashes,
	 * while the config editors store their config type under the same tag instead.
	 */
	private static final String NAME_CONTRACTTYPE = "--contractType";
	private static final String NAME_CONTRACTDATE = "--contractDate";
	private static final String NAME_PARTNER = "--partner";
	private static final String NAME_ORDER = "--order";
	private static final String NAME_THIRDPARTY = "--thirdparty";
	private static final String NAME_RELATEDPRODUCT = "--relatedproduct";
	private static final String NAME_REPORTER = "--reporter";
	private static final String NAME_IMAGES = "--medias";    // value swapped with NAME_MEDIAS
	private static final String NAME_MEDIAS = "--images";    // value swapped with NAME_IMAGES
	private static final String NAME_AMOUNTS = "--amounts";
	private static final String NAME_PAYMENT = "--payment";
	private static final String NAME_COMMENT = "--comment";
	private static final String NAME_SYNC_WARNING = "--syncWarning";

	/**
	 * Sort keys for the system fields, read back by the comparator in createChildViews; lower
	 * numbers come first, so the default order is sync warning (10), contract type (100), date
	 * (200), partner (300), order (400), third party (500), related product (600), resource (700),
	 * reporter (800), amounts (1000), payment (1100), comment (20000), order medias (21000) and
	 * photos (22000). Config editors carry their own configured priority and interleave with
	 * these.
	 */
	private static final short PRIO_CONTRACTTYPE = 100;
	private static final short PRIO_CONTRACTDATE = 200;
	private static final short PRIO_ORDER = 400;
	/**
	 * Declared after PRIO_ORDER but smaller, so the partner field sorts above the order field.
	 */
	private static final short PRIO_PARTNER = 300;
	private static final short PRIO_RELATEDPRODUCT = 600;
	private static final short PRIO_RESOURCE = 700;
	private static final short PRIO_REPORTER = 800;
	private static final short PRIO_AMOUNTS = 1000;
	private static final short PRIO_PAYMENT = 1100;
	/**
	 * Photos at 22000 sort after the order medias at 21000, and both come after the default
	 * comment at 20000.
	 */
	private static final short PRIO_IMAGES = 22000;
	private static final short PRIO_MEDIAS = 21000;
	private static final short PRIO_THIRDPARTY = 500;
	private static final short PRIO_COMMENT = 20000;
	/**
	 * The smallest system priority, so the sync warning sorts to the top unless a config entry
	 * uses a lower priority.
	 */
	private static final short PRIO_SYNC_WARNING = 10;

	// *************************************************************************************************
	// *** input masks and formats *******************************************************************
	// *************************************************************************************************
	static final String INPUT_MASK_INTEGER = "^\\d{0,10}$";
	static final String INPUT_MASK_DECIMAL = "^?\\d{0,8}(\\.\\d{0,3})?$";
	/**
	 * The _M variants add an optional leading minus; the editors pick them when the config has a
	 * minimum length, so for example "-42" passes INPUT_MASK_INTEGER_M but not INPUT_MASK_INTEGER,
	 * which accepts only up to ten digits. Partial input such as "-" also matches, so the user can
	 * keep typing.
	 */
	static final String INPUT_MASK_INTEGER_M = "^-?\\d{0,10}$";
	/**
	 * Up to eight integer digits and an optional fraction of up to three digits, so
	 * "-12345678.125" matches while "1.2345" does not; "12." matches too, which lets the user type
	 * the point before the fraction digits.
	 */
	static final String INPUT_MASK_DECIMAL_M = "^-?\\d{0,8}(\\.\\d{0,3})?$";

	/**
	 * Used for the read-only contract date field only: two-digit day and month, four-digit year,
	 * then 24-hour hours and minutes.
	 */
	static final DateFormat TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	/**
	 * Formats stored integers for display and parses typed text back, grouping every three digits,
	 * so 1234567 shows as 1,234,567 under a locale whose grouping symbol is a comma. Parsing
	 * throws a ParseException when the text has no leading number, for example an empty string,
	 * which the editors turn into a null value.
	 */
	static final NumberFormat INTEGER_FORMAT = new DecimalFormat("#,###,###,##0;-#,###,###,##0");
	/**
	 * Shows at most three fraction digits and drops trailing zeros, so 2.50 shows as 2.5 and
	 * 1.23456 becomes 1.235 with the default half-even rounding; the editors parse typed text back
	 * with the same pattern.
	 */
	static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###;-##,###,##0.###");
	// *************************************************************************************************

	// *************************************************************************************************
	// *** interfaces and subclasses *****************************************************************
	// *************************************************************************************************
	private interface UpdateHandler {

		/**
		 * updates an editor after a modification in the contractData
		 *
		 * @param contractData data from loader
		 * @param forceReadOnly <code>true</code> to force all fields to be set to READ_ONLY
		 */
		void handleUpdate(ContractData contractData, boolean forceReadOnly);
	}
	// *************************************************************************************************
	// *************************************************************************************************
	// *************************************************************************************************

	// *************************************************************************************************
	// *** members ************************************************************************************
	// *************************************************************************************************
	private String contractId;

	/**
	 * Set at the end of the first refresh that builds the fields; while false, refresh builds the
	 * child views and registers the keyboard, and clear sets it back to false.
	 */
	private boolean isInitialized = false;
	/**
	 * One or more entries per created field, filled while createChildViews runs and replayed in
	 * that creation order, system fields first, on every refresh; clear empties it together with
	 * the views, so no handler outlives the view it writes to.
	 */
	private final List<UpdateHandler> updateHandlers = new ArrayList<>();
	/**
	 * Container for the sorted child views; it is looked up in init, so init must run before
	 * refresh or clear.
	 */
	ViewGroup contractGrid;

	/**
	 * Guards for the combined editors: several config entries map to one worktime or duration
	 * view, and the first entry that reaches its creator sets the flag so the later entries create
	 * nothing. clear resets all three.
	 */
	private boolean worktime1FieldsCreated = false;
	private boolean durationCalcFieldsCreated = false;
	private boolean durationCalc2FieldsCreated = false;

	// attributes
	private boolean useFullscreenLayouts = false;

	// injected members
	ContractDetailController controller;
	/**
	 * Custom keyboard shared with the rest of the screen; refresh registers this view with it once
	 * per build and clear unregisters it.
	 */
	MdcKeyboard keyboard;

	// *************************************************************************************************
	// *** constructors *******************************************************************************
	// *************************************************************************************************
	public ContractDetailView(final Context context) {
		super(context);
	}

	public ContractDetailView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ContractDetailView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	// *************************************************************************************************
	// *** public methods *****************************************************************************
	// *************************************************************************************************

	/**
	 * Initializes the view for a new contract.
	 * <p/>
	 * The new contract is not set! Call refresh() to do this.
	 *
	 * @param contractId      ID of the contract to be shown
	 * @param controller      controller to collect the events
	 * @param onScreenKeypad  screen keypad to be used
	 */
	protected void init(final String contractId, final ContractDetailController controller,
			final MdcKeyboard onScreenKeypad) {
		AcoLog.d(TAG, "init new view for contract " + contractId);

		// details
		this.contractId = contractId;
		this.controller = controller;
		this.keyboard = onScreenKeypad;
		// findViewById returns null when no descendant has R.id.contractDetail, so the layout must
		// already be inflated here or refresh and clear fail on contractGrid.
		contractGrid = (ViewGroup) findViewById(R.id.contractDetail);
	}

	/**
	 * Switches the expected contract id without touching the views, so the next refresh only runs
	 * the existing handlers unless clear ran first; a null id becomes the placeholder "***",
	 * against which refresh compares each incoming server id.
	 */
	protected void reInit(final String contractId) {
		this.contractId = contractId == null ? "***" : contractId;
	}

	protected void clear() {
		// unregister the keyboard
		keyboard.unregisterView(this);
		// Drops the listeners added to the controller by the stopwatch and counter fields, so they
		// no longer reach views that are removed below.
		controller.clearUpdateListeners();

		// Resetting the flags and handlers makes the next refresh rebuild every field from the
		// data it receives, including the combined worktime and duration editors.
		isInitialized = false;
		updateHandlers.clear();
		contractGrid.removeAllViews();
		worktime1FieldsCreated = false;
		durationCalcFieldsCreated = false;
		durationCalc2FieldsCreated = false;
	}


	/**
	 * Refresh the view with the details of the specified contract.
	 *
	 * @param contractData A {@link ContractData} that must contain at least the id.
	 */
	protected void refresh(final ContractData contractData) {
		// Null data hides the grid but keeps its views, and sets the placeholder id, so any later
		// data is dropped by the id check below until reInit sets a real id.
		if (contractData == null) {
			AcoLog.d(TAG, "contractData was null");
			contractGrid.setVisibility(View.INVISIBLE);
			contractId = "***";
			return;
		}
		// Data for another contract, for example a late loader result after reInit switched ids,
		// is ignored and changes nothing on screen.
		if (!contractData.getServerId().equals(contractId)) {
			AcoLog.w(TAG, "refresh for different contract");
			return;
		}
		contractGrid.setVisibility(View.VISIBLE);

		AcoLog.d(TAG, "refresh details " + contractData.getContractUri());
		// Fields are built once per init and clear cycle from the first matching data; later data
		// with new config entries gets no new views until clear is called. createChildViews reads
		// the contract type, so this first data needs one.
		if (!isInitialized) {
			for (final View childView : createChildViews(contractData)) {
				contractGrid.addView(childView);
			}
		}

		// forceReadOnly can only widen the lock: each handler still applies its own config Need,
		// so a READONLY field stays read-only even while the contract itself is editable.
		final ContractTypeData contractType = contractData.getContractType();
		// only open or ready contracts that are not rejected and have a type are editable
		final boolean readOnly = (contractData.getContractState() != ContractState.OPEN && contractData.getContractState() != ContractState.READY) ||
				(contractData.getSyncState() == SyncState.REJECTED || contractType == null);
		// updates the fields
		for (final UpdateHandler updateHandler : updateHandlers) {
			// Handlers run in registration order, not display order, and most read their values
			// from the data passed here rather than from the data their view was built from.
			updateHandler.handleUpdate(contractData, readOnly);
		}
		// Registration happens after the first handler pass, so the keyboard puts focus on a field
		// that already shows its value and read-only state; later refreshes skip this block.
		if (!isInitialized) {
			// register the custom keyboard
			keyboard.registerAdditionalView(this);
			// focus the first field
			keyboard.setFocusToFirst();
			isInitialized = true;
		}
	}

	// *************************************************************************************************
	// *** helper methods *****************************************************************************
	// *************************************************************************************************

	/**
	 * creates child views according to the configuration data
	 *
	 * @param contractData configuration data
	 *
	 * @return list of ordered child views
	 */
	private Collection<View> createChildViews(final ContractData contractData) {
		// The report type of the contract type decides each entry's Need; entries that are HIDDEN
		// for it get no view and no handler at all.
		final ReportType reportType = contractData.getContractType().getReportType();
		// collect the views to be displayed
		final List<View> children = new ArrayList<>();
		// System fields are added first, so a config editor with the same priority as a system
		// field ends up after it in the stable sort below.
		children.addAll(createSystemFields(contractData));
		// Entries are visited in the order getAll returns them, which is the tie-breaking order
		// among config editors with equal priority.
		for (final ConfigData cfg : contractData.getConfigValues().getAll()) {
			AcoLog.d(TAG, cfg.toString());
			if (cfg.getNeed(reportType) == Need.HIDDEN) continue;
			View item = null;
			// Several editor kinds share a creator: the six WORKTIME1 kinds build one WorkTime1
			// view, each DURATIONCALC and DURATIONCALC2 triple builds one DurationCalculation, and
			// the creator returns null for the later members. Kinds not listed here, such as the
			// product filter entries, also leave item null and only reach the log line below.
			switch (cfg.getConfigEditor()) {
				// Counter, stopwatch duration, interval and random-number entries are edited as
				// plain values with the standard editor; the dedicated counter and stopwatch views
				// come from the COUNTER1_DETAILS and STOPWATCH1_DETAILS cases.
				case COUNTER1_COUNT:
				case STANDARD:
				case STOPWATCH1_DURATION:
				case INTERVAL_BEGIN:
				case INTERVAL_END:
				case RANDOM_NUMBER:
					item = createStandardEditor(contractData, cfg, reportType);
					break;
				case STANDARD_NO_LABEL:
					item = createStandardEditorNoLabel(cfg, reportType);
					break;
				case SORT_FIELD:
					item = createSortField(cfg, reportType);
					break;
				case LOCATION:
					item = createLocationField(cfg, reportType);
					break;
				case TEXT:
				case TEXT_PRIVATE:
					item = createTextField(cfg, reportType, contractData.getContractType().getName());
					break;
				case NUMERIC_WIDE:
					item = createNumericWideField(cfg, reportType);
					break;
				case EMPLOYEE:
					item = createEmployeeField(cfg, reportType);
					break;
				case EMPLOYEE_PARTNER:
					item = createEmployeeOfPartnerField(contractData.getPartnerId(), cfg, reportType);
					break;
				case STOPWATCH1_DETAILS:
					item = createStopWatch1(contractData, reportType);
					break;
				case COUNTER1_DETAILS:
					item = createCounter1(contractData, reportType);
					break;
				case TEXT_SIMPLE:
					item = createSimpleTextField(cfg, reportType, contractData.getContractType().getName());
					break;
				case TEXT_ORDERDEFAULT:
					item = createOrderdefaultTextField(cfg, reportType, contractData);
					break;
				case WORKTIME1_START1:
				case WORKTIME1_END1:
				case WORKTIME1_START2:
				case WORKTIME1_END2:
				case WORKTIME1_BREAK:
				case WORKTIME1_QUANTITY:
					item = createWorktimeFields(contractData, reportType);
					break;
				case DURATIONCALC_DURATION:
				case DURATIONCALC_START:
				case DURATIONCALC_END:
					item = createDurationCalcFields(contractData, reportType);
					break;
				case DURATIONCALC2_DURATION:
				case DURATIONCALC2_START:
				case DURATIONCALC2_END:
					item = createDurationCalc2Fields(contractData, reportType);
					break;
				case SPACER:
					item = createSpacerField(cfg);
					break;
				case PRODUCT1_PRODUCT:
					item = createProduct1SelectionField(contractData, reportType);
					break;
				case PRODUCT2_PRODUCT:
					item = createProduct2SelectionField(contractData, reportType);
					break;
				case PRODUCTA_PRODUCT:
					item = createProductASelectionField(contractData, reportType);
					break;
				case BOOLEAN:
					item = createBooleanField(cfg, reportType);
					break;
			}
			// A null item is expected in several cases, for example the second WORKTIME1 entry, a
			// STRING entry without value map in the no-label editor, or a stopwatch whose entries
			// are incomplete.
			if (item != null) {
				children.add(item);
			} else {
				AcoLog.d(TAG, "no editor created for " + cfg.toString());
			}
		}
		// sort the views
		Collections.sort(children, (child1, child2) -> {
			// Collections.sort is stable, so equal priorities keep the order in which views were
			// added: system fields in createSystemFields order, then config editors in config
			// order. Every child must carry a Short under tag_prio; a missing tag makes compareTo
			// throw.
			Short prio1 = (Short) child1.getTag(R.id.tag_prio);
			Short prio2 = (Short) child2.getTag(R.id.tag_prio);
			return prio1.compareTo(prio2);
		});
		return children;
	}

	/**
	 * creates a spacer field, not attached to the configuration data, but using the tagId
	 * @param cfg configuration data
	 * @return spacer field
	 */
	private View createSpacerField(final ConfigData cfg) {
		// Inflated without a root, so the grid assigns default layout parameters when refresh adds
		// the spacer.
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup spacer = (ViewGroup) inflater.inflate(R.layout.fld_spacer, null, false);
		// No UpdateHandler is registered, so a spacer shows the same label for its whole life.
		spacer.setTag(R.id.tag_prio, cfg.getPriority());
		spacer.setTag(R.id.tag_name, cfg.getConfigType());
		final TextView label = (TextView) spacer.findViewById(R.id.label);
		// The label is hidden when it is missing or just repeats the config type; for example a
		// spacer whose label equals its type shows only the empty space.
		if (cfg.getLabel() == null || cfg.getLabel().equals(cfg.getConfigType())) {
			label.setVisibility(GONE);
		} else {
			label.setText(cfg.getLabel());
		}
		return spacer;
	}

	/**
	 * creates an editor for a numeric field which will fill the remaining screen width
	 *
	 * @param cfg configuration data
	 * @param reportType type of report (sets field read only in some cases)
	 *
	 * @return editor layout
	 */
	private View createNumericWideField(final ConfigData cfg, final ReportType reportType) {
		final NumericWide wFld = new NumericWide(getContext());
		wFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
		wFld.setTag(R.id.tag_prio, cfg.getPriority());
		// Focus priority is the config priority times ten plus 500000, so priority 150 gives
		// 501500; the combined worktime and duration editors use priority times ten without the
		// offset.
		wFld.setFocusPrio(new Integer(cfg.getPriority()) * 10 + 500000);
		wFld.setTag(R.id.tag_name, cfg.getConfigType());
		// Unlike the standard editor, this field takes its input mask from the config for every
		// data type instead of the built-in patterns.
		wFld.setInputMask(cfg.getInputMask());
		switch (cfg.getDataType()) {
			case INTEGER:
				// The incrementer uses the config's minLen and maxLen as its bounds.
				wFld.enableIncrementer(cfg.getMinLen(), cfg.getMaxLen());
				// Text that does not parse, including an emptied field, sends null, so clearing
				// the field clears the stored value; "1,234" sends 1234 where a comma is the
				// grouping symbol.
				wFld.setOnTextChangedListener((view, newValue) -> {
					Integer itemValue = null;
					try {
						itemValue = INTEGER_FORMAT.parse(newValue.toString()).intValue();
					} catch (Exception e) {
					}
					controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
							cfg.getConfigEditor(), itemValue);
				});
				// A null value shows as empty text; other values are formatted with
				// INTEGER_FORMAT, so the text shown parses back to the same number.
				updateHandlers.add((data, forceReadOnly) -> {
					final Object value = data.getConfigValues().getWithType(cfg.getConfigType()).getValue();
					if (value != null) {
						wFld.setText(INTEGER_FORMAT.format(value),
								cfg.getNeed(reportType) == Need.READONLY || forceReadOnly);
					} else {
						wFld.setText(null, cfg.getNeed(reportType) == Need.READONLY || forceReadOnly);
					}
				});
				break;
			case DECIMAL:
				wFld.enableIncrementer(cfg.getMinLen(), cfg.getMaxLen());
				wFld.setOnTextChangedListener((view, newValue) -> {
					Double itemValue = null;
					try {
						itemValue = DECIMAL_FORMAT.parse(newValue.toString()).doubleValue();
					} catch (Exception e) {
					}
					controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
							cfg.getConfigEditor(), itemValue);
				});
				updateHandlers.add((data, forceReadOnly) -> {
					final Object value = data.getConfigValues().getWithType(cfg.getConfigType()).getValue();
					if (value != null) {
						wFld.setText(DECIMAL_FORMAT.format(value),
								cfg.getNeed(reportType) == Need.READONLY || forceReadOnly);

					} else {
						wFld.setText(null, cfg.getNeed(reportType) == Need.READONLY || forceReadOnly);
					}
				});
				break;
			// Strings go to the controller exactly as typed, without parsing or formatting.
			case STRING:
				wFld.setOnTextChangedListener((view, newValue) -> controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(),
						cfg.getUri(), cfg.getConfigEditor(), newValue.toString()));
				updateHandlers.add((data, forceReadOnly) -> wFld.setText((String) data.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
						cfg.getNeed(reportType) == Need.READONLY || forceReadOnly));
				break;
			// Other data types still return the view, but with no listener or handler it never
			// shows or sends a value.
			default:
				break;
		}
		return wFld;
	}

	/**
	 * creates an editor which displays a contact (employee) and starts a new activity for selection
	 *
	 * @param cfg configuration data
	 *
	 * @return editor layout
	 */
	private View createEmployeeField(final ConfigData cfg, final ReportType reportType) {
		// Only STRING entries hold an employee id here; any other data type yields no field.
		if (cfg.getDataType() != DataType.STRING) return null;
		final ClickableTextWithLabel textFld = new ClickableTextWithLabel(getContext(), useFullscreenLayouts);
		textFld.setLabel(cfg.getLabel());
		textFld.setTag(R.id.tag_prio, cfg.getPriority());
		textFld.setTag(R.id.tag_name, cfg.getConfigType());
		// The tap goes to the controller together with the current read-only flag, which leaves it
		// to the controller whether to open a selection.
		textFld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				controller.employeeClick(cfg.getConfigType(), textFld.isReadOnly());
			}
		});
		final Need need = cfg.getNeed(reportType);
		updateHandlers.add(new UpdateHandler() {
			// Caches the last id and its resolved name so the contact lookup runs only when the id
			// changes; two refreshes with the same id call getDisplayName once.
			private String lastId = null;
			private String lastName = null;
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				final String itemId = (String) contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue();
				// A null id clears the text and also resets lastId below, so a later non-null id
				// is looked up again.
				if (itemId == null) {
					textFld.setText(null, need == Need.READONLY || forceReadOnly);
				} else {
					if (!itemId.equals(lastId)) {
						lastName = ContactHelper.getDisplayName(itemId, getContext());
						textFld.setText(lastName, need == Need.READONLY || forceReadOnly);
					} else {
						// not the best solution to keep track of the different loader events...
						textFld.setText(lastName, need == Need.READONLY || forceReadOnly);
					}
				}
				lastId = itemId;
			}
		});
		return textFld;
	}

	/**
	 * creates a selection element showing all related employees.
	 *
	 * @param partnerId partner for the field
	 * @param cfg configuration data
	 *
	 * @return editor layout
	 */
	private View createEmployeeOfPartnerField(final String partnerId, final ConfigData cfg, final ReportType reportType) {

		// Builds a spinner over the partner's employees; a labelled entry gets SpinnerWithLabel,
		// an unlabelled one SpinnerNoLabel, with otherwise identical handling.
		if (cfg.getDataType() != DataType.STRING) return null;
		final Need need = cfg.getNeed(reportType);
		// The choices are built from the partner known at creation and rebuilt by the handler
		// whenever the partner changes.
		final Map<String, Object> choices = buildEmployeeValueMap(ContactHelper.getEmployeeMap(partnerId, getContext()));
		if (cfg.getLabel() != null) {
			final SpinnerWithLabel selectionFld = new SpinnerWithLabel(getContext(), choices, cfg.getDataType(), useFullscreenLayouts);
			selectionFld.setLabel(cfg.getLabel());
			selectionFld.setTag(R.id.tag_prio, cfg.getPriority());
			selectionFld.setTag(R.id.tag_name, cfg.getConfigType());
			selectionFld.setOnItemSelectedListener(new SpinnerWithLabel.OnItemSelectedListener() {
				@Override
				public void onItemSelected(final Object value) {
					// The blank placeholder entry comes back as "NULL" and is sent as null, which
					// clears the stored employee.
					controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
							cfg.getConfigEditor(), value == null || value.equals("NULL") ? null : value);
				}
			});
			// Remembers the partner whose employees the spinner currently lists, seeded with the
			// partner at creation.
			class EmployeeChoicesHandler implements UpdateHandler {
				private String lastPartnerId;

				EmployeeChoicesHandler(String lastPartnerId) {
					this.lastPartnerId = lastPartnerId;
				}

				@Override
				public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
					// reload handling if changed partner
					if (lastPartnerId == null ? contractData.getPartnerId() != null : !lastPartnerId.equals(contractData.getPartnerId())) {
						// A null last partner counts as a change only when the new one is
						// non-null. On a change the selected employee is cleared through the
						// controller and the choices reloaded, but the spinner value is not set in
						// this pass. Example: built for P1, data with P2 clears and reloads, and
						// the next data with P2 takes the else branch and sets the value.
						controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
								cfg.getConfigEditor(), null);
						final Map<String, Object> choices = buildEmployeeValueMap(ContactHelper.getEmployeeMap(
								contractData.getPartnerId(), getContext()));
						selectionFld.updateValueMap(choices);
						lastPartnerId = contractData.getPartnerId();
					} else {
						selectionFld.setValue(contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
								need == Need.READONLY || forceReadOnly);
					}
				}
			}
			// Seeded with the creation partner, so the first refresh with that same partner only
			// sets the value.
			updateHandlers.add(new EmployeeChoicesHandler(partnerId));
			return selectionFld;
		}
		// field without a label
		final SpinnerNoLabel selectionFld = new SpinnerNoLabel(getContext(), choices, cfg.getDataType());
		selectionFld.setTag(R.id.tag_prio, cfg.getPriority());
		selectionFld.setTag(R.id.tag_name, cfg.getConfigType());
		selectionFld.setOnItemSelectedListener(new SpinnerNoLabel.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final Object value) {
				controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
						cfg.getConfigEditor(), value == null || value.equals("NULL") ? null : value);
			}
		});
		// Same handler as in the labelled branch, bound to the unlabelled spinner.
		class EmployeeChoicesHandler implements UpdateHandler {
			private String lastPartnerId;

			EmployeeChoicesHandler(String lastPartnerId) {
				this.lastPartnerId = lastPartnerId;
			}

			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				// reload handling if changed partner
				if (lastPartnerId == null ? contractData.getPartnerId() != null : !lastPartnerId.equals(contractData.getPartnerId())) {
					controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
							cfg.getConfigEditor(), null);
					final Map<String, Object> choices = buildEmployeeValueMap(ContactHelper.getEmployeeMap(
							contractData.getPartnerId(), getContext()));
					selectionFld.updateValueMap(choices);
					lastPartnerId = contractData.getPartnerId();
				} else {
					selectionFld.setValue(contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
							need == Need.READONLY || forceReadOnly);
				}
			}
		}
		updateHandlers.add(new EmployeeChoicesHandler(partnerId));
		return selectionFld;
	}

	/**
	 * builds a sorted value map of the employees with an additional empty entry.
	 *
	 * @param employees the to be shown employees
	 *
	 * @return sorted value map
	 */
	private static Map<String, Object> buildEmployeeValueMap(final Map<String, Object> employees) {
		// TreeMap sorts the choices by their display key, and the blank key sorts before names
		// that start with a letter or digit, so the empty choice then heads the list; an employee
		// key equal to the blank would be replaced by it.
		final Map<String, Object> valueMap = new TreeMap<>(employees);
		valueMap.put(" ", "NULL");    // placeholder for no selection; must be a string value
		return valueMap;
	}

	/**
	 * creates a view showing the stopwatch details
	 *
	 * @param contractData dataset with contract data and config values
	 *
	 * @return created view
	 */
	private View createStopWatch1(final ContractData contractData, final ReportType reportType) {
		// Needs both the STRING detail entry and a DECIMAL duration entry with a unit; otherwise
		// no view is built here, while the duration entry still gets its standard editor through
		// its own case.
		ConfigData detailCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.STOPWATCH1_DETAILS);
		ConfigData durationCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.STOPWATCH1_DURATION);
		if (detailCfg == null || detailCfg.getDataType() != DataType.STRING ||
				durationCfg == null || durationCfg.getDataType() != DataType.DECIMAL || durationCfg.getUom() == null) {
			AcoLog.w(TAG, "invalid or missing field for stopwatch");
			return null;
		}
		// field to be returned
		final ClickableTextWithLabel textFld = new ClickableTextWithLabel(getContext(), useFullscreenLayouts);
		textFld.setLabel(detailCfg.getLabel());
		textFld.setTag(R.id.tag_prio, detailCfg.getPriority());
		textFld.setTag(R.id.tag_name, detailCfg.getConfigType());
		textFld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Taps on a read-only field do nothing.
				if (!textFld.isReadOnly()) {
					// clear the focus before starting the stopwatch
					keyboard.clearFocus();
					controller.stopWatch1Click();
				}
			}
		});
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				// The field shows the detail text stored in the config, not the duration value.
				final String displayValue =
						(String) contractData.getConfigValues().getWithType(detailCfg.getConfigType()).getValue();
				textFld.setText(displayValue, detailCfg.getNeed(reportType) == Need.READONLY || forceReadOnly);
			}
		});
		// install update listener
		controller.addUpdateListener(new ContractDetailController.UpdateListener() {
			@Override
			public void onFieldUpdated(final String configType, final ConfigEditor configEditor, final Object value) {
				// Registered with the controller instead of updateHandlers, so it reacts to each
				// field change as it is reported: any change of the STOPWATCH1_DURATION value
				// empties the detail text on screen and writes null into the stringValue column of
				// the detail row through the content resolver.
				if (configEditor == ConfigEditor.STOPWATCH1_DURATION) {
					textFld.setText(null, textFld.isReadOnly());
					final ContentValues emptyData = new ContentValues();
					emptyData.putNull("stringValue");
					getContext().getContentResolver().update(detailCfg.getUri(), emptyData, null, null);
				}
			}
		});
		return textFld;
	}

	/**
	 * creates a view for counting (a number per contract)
	 *
	 * @param contractData dataset with contract data and config values
	 *
	 * @return created view
	 */
	private View createCounter1(final ContractData contractData, final ReportType reportType) {
		// Mirror of the stopwatch field for counters: needs a STRING detail entry and an INTEGER
		// count entry with a unit, otherwise returns null.
		ConfigData detailCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.COUNTER1_DETAILS);
		ConfigData countCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.COUNTER1_COUNT);
		if (detailCfg == null || detailCfg.getDataType() != DataType.STRING ||
				countCfg == null || countCfg.getDataType() != DataType.INTEGER || countCfg.getUom() == null) {
			AcoLog.w(TAG, "invalid or missing field for counter");
			return null;
		}
		// field to be returned
		final ClickableTextWithLabel textFld = new ClickableTextWithLabel(getContext(), R.layout.fld_clickable_text_with_label2);
		textFld.setLabel(detailCfg.getLabel());
		textFld.setTag(R.id.tag_prio, detailCfg.getPriority());
		textFld.setTag(R.id.tag_name, detailCfg.getConfigType());
		textFld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!textFld.isReadOnly()) {
					// clear the focus before starting the counter
					keyboard.clearFocus();
					controller.counter1Click();
				}
			}
		});
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				final String displayValue =
						(String) contractData.getConfigValues().getWithType(detailCfg.getConfigType()).getValue();
				textFld.setText(displayValue, detailCfg.getNeed(reportType) == Need.READONLY || forceReadOnly);
			}
		});
		// install update listener
		controller.addUpdateListener(new ContractDetailController.UpdateListener() {
			@Override
			public void onFieldUpdated(final String configType, final ConfigEditor configEditor, final Object value) {
				// A change of the count value clears the detail text and its stored stringValue,
				// as a duration change does for the stopwatch.
				if (configEditor == ConfigEditor.COUNTER1_COUNT) {
					textFld.setText(null, textFld.isReadOnly());
					final ContentValues emptyData = new ContentValues();
					emptyData.putNull("stringValue");
					getContext().getContentResolver().update(detailCfg.getUri(), emptyData, null, null);
				}
			}
		});
		return textFld;
	}

	/**
	 * create a text editor field that will start a new activity for editing
	 *
	 * @param cfg configuration
	 * @param contractTypeName custom label for the menu.
	 *
	 * @return created view
	 */
	private View createTextField(final ConfigData cfg, final ReportType reportType, final String contractTypeName) {
		// The view never sends values itself; it reports taps on editable fields to the controller
		// and shows the stored text on each refresh.
		if (cfg.getDataType() != DataType.STRING) return null;
		final ClickableTextWithLabel textFld = new ClickableTextWithLabel(getContext(), R.layout.fld_clickable_text_with_label);
		textFld.setLabel(cfg.getLabel());
		textFld.setTag(R.id.tag_prio, cfg.getPriority());
		textFld.setTag(R.id.tag_name, cfg.getConfigType());
		textFld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!textFld.isReadOnly()) {
					// send the event to the controller
					controller.textFieldClick(cfg.getConfigType());
				}
			}
		});
		final Need need = cfg.getNeed(reportType);
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				final String text = (String) contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue();
				textFld.setText(text, need == Need.READONLY || forceReadOnly);
			}
		});
		return textFld;
	}

	/**
	 * create a text editor field that will start a new activity for editing
	 * <pre>same as TEXT but shows the text directly.</pre>
	 * @param cfg configuration
	 * @param contractTypeName custom label for the menu.
	 * @return created view
	 */
	private View createSimpleTextField(final ConfigData cfg, final ReportType reportType, final String contractTypeName) {
		// Same wiring and layout as createTextField, but taps go to simpleTextFieldClick.
		if (cfg.getDataType() != DataType.STRING) return null;
		final ClickableTextWithLabel textFld = new ClickableTextWithLabel(getContext(), R.layout.fld_clickable_text_with_label);
		textFld.setLabel(cfg.getLabel());
		textFld.setTag(R.id.tag_prio, cfg.getPriority());
		textFld.setTag(R.id.tag_name, cfg.getConfigType());
		// A read-only field ignores the tap, so the controller only hears about editable ones.
		textFld.setOnClickListener((view) -> {
				if (!textFld.isReadOnly()) {
					// send the event to the controller
					controller.simpleTextFieldClick(cfg.getConfigType());
				}
		});
		final Need need = cfg.getNeed(reportType);
		updateHandlers.add((contractData, forceReadOnly) -> {
            final String text = (String) contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue();
            textFld.setText(text, need == Need.READONLY || forceReadOnly);
        });
		return textFld;
	}

	/**
	 * create a text editor field that starts a new activity for editing based on the order data
	 *
	 * @param cfg configuration
	 *
	 * @return created view
	 */
	private View createOrderdefaultTextField(final ConfigData cfg, final ReportType reportType, final ContractData contract) {
		// Only STRING entries; the shown text is the stored value or, when that is null, a text
		// attached to the order.
		if (cfg.getDataType() != DataType.STRING) return null;
		final ClickableTextWithLabel textFld = new ClickableTextWithLabel(getContext(), R.layout.fld_clickable_text_with_label);
		textFld.setLabel(cfg.getLabel());
		textFld.setTag(R.id.tag_prio, cfg.getPriority());
		textFld.setTag(R.id.tag_name, cfg.getConfigType());
		textFld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!textFld.isReadOnly()) {
					// send the event to the controller
					controller.orderdefaultTextFieldClick(cfg.getConfigType());
				}
			}
		});
		final Need need = cfg.getNeed(reportType);
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				// A stored value always wins; only a null value falls back to the order text.
				Object text = contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue();
				if(text!=null) {
					textFld.setText((String) text, need == Need.READONLY || forceReadOnly);
				} else {
					// find order text
					for (MediaData media : contract.getOrderMedias()) {
						// Searches the order medias of the data given at creation, not of this
						// update, for a plain-text media whose name equals the config label; the
						// first match is read through the content resolver and shown.
						if ("text/plain".equals(media.getMimeType()) && cfg.getLabel().equals(media.getName())) {
							String defaultText;
							try {
								defaultText = Files.getStringFromInputStream(getContext().getContentResolver().openInputStream(media.getUri()));
							} catch (Exception e) {
								AcoLog.w(TAG, "could not read media content", e);
								// An unreadable media shows "???" in the field instead of ending
								// the refresh with an exception.
								defaultText = "???";
							}
							textFld.setText(defaultText, need == Need.READONLY || forceReadOnly);
							// Returns after the first match; when no media matches, the field
							// keeps whatever text it showed before.
							return;
						}
					}
				}
			}
		});
		return textFld;
	}

	/**
	 * creates an editor for a location field
	 *
	 * @param cfg configuration data
	 *
	 * @return editor layout
	 */
	private View createLocationField(final ConfigData cfg, final ReportType reportType) {
		// Only STRING entries; the stored value is the location string the field reports, sent
		// unchanged to the controller.
		if(cfg.getDataType()!=DataType.STRING) return null;
		final LocationFld locationFld = new LocationFld(getContext()); // currently no fullscreen layout!
		locationFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
		locationFld.setTag(R.id.tag_prio, cfg.getPriority());
		locationFld.setTag(R.id.tag_name, cfg.getConfigType());
		locationFld.setOnItemSelectedListener(new LocationFld.OnItemSelectedListener() {
			@Override
			public void onItemSelected(String gpsLocation) {
				controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(), cfg.getConfigEditor(), gpsLocation);
			}
		});
		final Need need = cfg.getNeed(reportType);
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				final String gpsLocation = (String) contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue();
				locationFld.setValue(gpsLocation, need == Need.READONLY || forceReadOnly);
			}
		});
		return locationFld;
	}

	/**
	 * creates a field for changing the product1 selection configuration
	 *
	 * @param contractData dataset with contract data and config values
	 *
	 * @return created view
	 */
	private View createProduct1SelectionField(final ContractData contractData, final ReportType reportType) {
		// Needs a PRODUCT1_FILTER entry with a value and a STRING PRODUCT1_PRODUCT entry; the
		// filter value is matched against the products' classServerId column.
		ConfigData filterCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.PRODUCT1_FILTER);
		ConfigData fieldCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.PRODUCT1_PRODUCT);
		if (filterCfg == null || filterCfg.getValue() == null ||
				fieldCfg == null || fieldCfg.getDataType() != DataType.STRING) {
			AcoLog.w(TAG, "invalid or missing field for productSelection");
			return null;
		}
		// choices maps product name to server id in name order, as the spinner takes display text
		// to value; a repeated name keeps its first position but holds the later server id.
		final Map<String, Object> choices = new LinkedHashMap<>();
		final Map<String, String> choiceMap = new HashMap<>();
		// try-with-resources closes the cursor; columns are read by position, 0 for serverId and 1
		// for name as in the projection.
		try (final Cursor productCursor = getContext().getContentResolver().query(
				Products.Product.CONTENT_URI,
				new String[]{"serverId", "name"},
				"classServerId = ?",
				new String[]{(String) filterCfg.getValue()},
				"name asc")) {
			while (productCursor.moveToNext()) {
				choices.put(productCursor.getString(1), productCursor.getString(0));
				choiceMap.put(productCursor.getString(0), productCursor.getString(1));
			}
		}
		final SpinnerWithLabel productSelection = new SpinnerWithLabel(getContext(), choices, DataType.STRING, useFullscreenLayouts);
		productSelection.setLabel(fieldCfg.getLabel());
		productSelection.setTag(R.id.tag_prio, fieldCfg.getPriority());
		productSelection.setTag(R.id.tag_name, fieldCfg.getConfigType());
		productSelection.setOnItemSelectedListener((value) -> {
			// A "NULL" selection is sent as null; any other value is a product server id.
			String returnValue = "NULL".equals(value) ? null : (String) value;
			controller.updateConfigValue(fieldCfg.getConfigType(), fieldCfg.getDataType(), fieldCfg.getUri(), fieldCfg.getConfigEditor(), returnValue);
		});
		// The handler looks the entry up again by editor kind in each new data and uses the
		// entry's Need without the report type.
		updateHandlers.add((data, forceReadOnly) -> {
			ConfigData field = data.getConfigValues().getWithEditor(ConfigEditor.PRODUCT1_PRODUCT);
			productSelection.setValue(field.getValue(), field.getNeed() == Need.READONLY || forceReadOnly);
		});
		return productSelection;
	}

	/**
	 * creates a field for changing the product2 selection configuration
	 *
	 * @param contractData dataset with contract data and config values
	 *
	 * @return created view
	 */
	private View createProduct2SelectionField(final ContractData contractData, final ReportType reportType) {
		// Same as the product1 field, but listing the products for the PRODUCT2_FILTER value and
		// storing into the PRODUCT2_PRODUCT entry.
		ConfigData filterCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.PRODUCT2_FILTER);
		ConfigData fieldCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.PRODUCT2_PRODUCT);
		if (filterCfg == null || filterCfg.getValue() == null ||
				fieldCfg == null || fieldCfg.getDataType() != DataType.STRING) {
			AcoLog.w(TAG, "invalid or missing field for productSelection");
			return null;
		}
		final Map<String, Object> choices = new LinkedHashMap<>();
		final Map<String, String> choiceMap = new HashMap<>();
		try (final Cursor productCursor = getContext().getContentResolver().query(
				Products.Product.CONTENT_URI,
				new String[]{"serverId", "name"},
				"classServerId = ?",
				new String[]{(String) filterCfg.getValue()},
				"name asc")) {
			while (productCursor.moveToNext()) {
				choices.put(productCursor.getString(1), productCursor.getString(0));
				choiceMap.put(productCursor.getString(0), productCursor.getString(1));
			}
		}
		final SpinnerWithLabel productSelection = new SpinnerWithLabel(getContext(), choices, DataType.STRING, useFullscreenLayouts);
		productSelection.setLabel(fieldCfg.getLabel());
		productSelection.setTag(R.id.tag_prio, fieldCfg.getPriority());
		productSelection.setTag(R.id.tag_name, fieldCfg.getConfigType());
		productSelection.setOnItemSelectedListener((value) -> {
			String returnValue = "NULL".equals(value) ? null : (String) value;
			controller.updateConfigValue(fieldCfg.getConfigType(), fieldCfg.getDataType(), fieldCfg.getUri(), fieldCfg.getConfigEditor(), returnValue);
		});
		updateHandlers.add((data, forceReadOnly) -> {
			ConfigData field = data.getConfigValues().getWithEditor(ConfigEditor.PRODUCT2_PRODUCT);
			productSelection.setValue(field.getValue(), field.getNeed() == Need.READONLY || forceReadOnly);
		});
		return productSelection;
	}

	/**
	 * creates a field for changing the productA selection configuration
	 *
	 * @param contractData dataset with contract data and config values
	 *
	 * @return created view
	 */
	private View createProductASelectionField(final ContractData contractData, final ReportType reportType) {
		// Instead of a spinner this shows the selected product's name and leaves choosing to the
		// controller, which receives the target row URI, the filter entry and the read-only flag.
		ConfigData filterCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.PRODUCTA_FILTER);
		ConfigData fieldCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.PRODUCTA_PRODUCT);
		if (filterCfg == null || filterCfg.getValue() == null ||
				fieldCfg == null || fieldCfg.getDataType() != DataType.STRING) {
			AcoLog.w(TAG, "invalid or missing field for productSelection");
			return null;
		}
		final ClickableTextWithLabel productSelection = new ClickableTextWithLabel(getContext(), false);
		productSelection.setLabel(fieldCfg.getLabel());
		productSelection.setTag(R.id.tag_prio, fieldCfg.getPriority());
		productSelection.setTag(R.id.tag_name, fieldCfg.getConfigType());
		productSelection.setOnClickListener((view) -> {
			controller.productAClick(fieldCfg.getUri(), filterCfg, productSelection.isReadOnly());
		});
		updateHandlers.add((data, forceReadOnly) -> {
			ConfigData field = data.getConfigValues().getWithEditor(ConfigEditor.PRODUCTA_PRODUCT);
			// The stored product id is resolved to its name through Products on every refresh; a
			// null value shows empty.
			productSelection.setText((field.getValue()!=null)?Products.getProductName((String)field.getValue(), getContext()):null, field.getNeed() == Need.READONLY || forceReadOnly);
		});
		return productSelection;
	}


	/**
	 * creates an editor for a boolean value
	 *
	 * @param cfg configuration data
	 *
	 * @return editor layout
	 */
	private View createBooleanField(final ConfigData cfg, final ReportType reportType) {
		// Two choices in insertion order, yes then no, mapping to Boolean.TRUE and Boolean.FALSE;
		// the selected value goes to the controller unchanged.
		final Need need = cfg.getNeed(reportType);
		final Map<String, Object> valueMap = new LinkedHashMap<>();
		valueMap.put(getContext().getString(R.string.yes), Boolean.TRUE);
		valueMap.put(getContext().getString(R.string.no), Boolean.FALSE);
		final SpinnerWithLabel selectionFld = new SpinnerWithLabel(getContext(), valueMap, cfg.getDataType(), useFullscreenLayouts);
		selectionFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
		selectionFld.setTag(R.id.tag_prio, cfg.getPriority());
		selectionFld.setTag(R.id.tag_name, cfg.getConfigType());
		selectionFld.setOnItemSelectedListener(new SpinnerWithLabel.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final Object value) {
				controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
						cfg.getConfigEditor(), value);
			}
		});
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				selectionFld.setValue(contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
						need == Need.READONLY || forceReadOnly);
			}
		});
		return selectionFld;
	}

	/**
	 * creates an editor to change the sort key
	 *
	 * @param cfg configuration data
	 *
	 * @return editor layout
	 */
	private TextWithLabel createSortField(final ConfigData cfg, final ReportType reportType) {
		// Edits the contract's sort key rather than a config value: typing calls updateSortKey and
		// each refresh reads getSortKey.
		final TextWithLabel txtFld = new TextWithLabel(getContext(), useFullscreenLayouts);
		final Need need = cfg.getNeed(reportType);
		txtFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
		txtFld.setTag(R.id.tag_prio, cfg.getPriority());
		txtFld.setFocusPrio(new Integer(cfg.getPriority()) * 10 + 500000);
		txtFld.setTag(R.id.tag_name, cfg.getConfigType());
		txtFld.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged(final View view, final CharSequence newValue) {
				controller.updateSortKey(newValue.toString());
			}
		});
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				txtFld.setText(contractData.getSortKey(), need == Need.READONLY || forceReadOnly);
			}
		});
		return txtFld;
	}

	/**
	 * creates an editor which displays the start, end and duration and is able to calculate one
	 * value from the other both
	 *
	 * @param contractData dataset with contract data and config values
	 *
	 * @return editor layout
	 */
	private View createDurationCalcFields(final ContractData contractData, final ReportType reportType) {
		// only one combined editor for START, END and DURATION
		if (durationCalcFieldsCreated) return null;
		// The flag is set before the null check, so when an entry is missing the other two entries
		// of the triple do not retry and log again.
		durationCalcFieldsCreated = true;
		// get start, end and duration configuration
		ConfigData startCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_START);
		ConfigData endCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_END);
		ConfigData durationCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_DURATION);
		// cancel if one is null
		if (startCfg == null || endCfg == null || durationCfg == null) {
			AcoLog.w(TAG, "missing field for durationCalc");
			return null;
		}
		// custom editor
		final DurationCalculation durationFld = new DurationCalculation(getContext(),
				contractData.getContractDate(),
				durationCfg.getUom());
		// Sort and focus priority come from the duration entry; the focus priority is priority
		// times ten with no 500000 offset, so priority 30 gives 300.
		durationFld.setTag(R.id.tag_prio, durationCfg.getPriority());
		durationFld.setFocusPrio(durationCfg.getPriority() * 10);
		durationFld.setTag(R.id.tag_name, durationCfg.getConfigType());
		durationFld.setLabels(startCfg.getLabel(), endCfg.getLabel(), durationCfg.getLabel());
		// All three values are reported together, each with the URI of its own config row.
		durationFld.setChangeListener((startDate, endDate, duration) -> {
			controller.durationParamsChanged(startDate, startCfg.getUri(),
					endDate, endCfg.getUri(),
					duration, durationCfg.getUri());
		});
		// The entries are fetched again from each update, and each part gets its own read-only
		// flag from its Need, so a READONLY duration stays fixed while start and end remain
		// editable.
		updateHandlers.add((contractData1, forceReadOnly) -> {
			ConfigData startCfg1 = contractData1.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_START);
			ConfigData endCfg1 = contractData1.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_END);
			ConfigData durationCfg1 = contractData1.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC_DURATION);
			durationFld.setValues((Date) startCfg1.getValue(), forceReadOnly || startCfg1.getNeed(reportType) == Need.READONLY,
					(Date) endCfg1.getValue(), forceReadOnly || endCfg1.getNeed(reportType) == Need.READONLY,
					(Double) durationCfg1.getValue(), forceReadOnly || durationCfg1.getNeed(reportType) == Need.READONLY);
		});
		return durationFld;
	}

	/**
	 * creates an editor which displays the start, end and duration and is able to calculate one
	 * value from the other both
	 *
	 * @param contractData dataset with contract data and config values
	 *
	 * @return editor layout
	 */
	private View createDurationCalc2Fields(final ContractData contractData, final ReportType reportType) {
		// only one combined editor for START, END and DURATION
		if (durationCalc2FieldsCreated) return null;
		// Identical to createDurationCalcFields, but for the DURATIONCALC2 entries and with its
		// own flag, so both combined editors can appear for one contract.
		durationCalc2FieldsCreated = true;
		// get start, end and duration configuration
		ConfigData startCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC2_START);
		ConfigData endCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC2_END);
		ConfigData durationCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC2_DURATION);
		// cancel if one is null
		if (startCfg == null || endCfg == null || durationCfg == null) {
			AcoLog.w(TAG, "missing field for durationCalc2");
			return null;
		}
		// custom editor
		final DurationCalculation durationFld = new DurationCalculation(getContext(),
				contractData.getContractDate(),
				durationCfg.getUom());
		durationFld.setTag(R.id.tag_prio, durationCfg.getPriority());
		durationFld.setFocusPrio(durationCfg.getPriority() * 10);
		durationFld.setTag(R.id.tag_name, durationCfg.getConfigType());
		durationFld.setLabels(startCfg.getLabel(), endCfg.getLabel(), durationCfg.getLabel());
		durationFld.setChangeListener((startDate, endDate, duration) -> {
			controller.durationParamsChanged(startDate, startCfg.getUri(),
					endDate, endCfg.getUri(),
					duration, durationCfg.getUri());
		});
		updateHandlers.add((contractData1, forceReadOnly) -> {
			ConfigData startCfg1 = contractData1.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC2_START);
			ConfigData endCfg1 = contractData1.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC2_END);
			ConfigData durationCfg1 = contractData1.getConfigValues().getWithEditor(ConfigEditor.DURATIONCALC2_DURATION);
			durationFld.setValues((Date) startCfg1.getValue(), forceReadOnly || startCfg1.getNeed(reportType) == Need.READONLY,
					(Date) endCfg1.getValue(), forceReadOnly || endCfg1.getNeed(reportType) == Need.READONLY,
					(Double) durationCfg1.getValue(), forceReadOnly || durationCfg1.getNeed(reportType) == Need.READONLY);
		});
		return durationFld;
	}


	/**
	 * creates a view for entering the worktime
	 *
	 * @param contractData dataset with contract data and config values
	 *
	 * @return created view
	 */
	private View createWorktimeFields(final ContractData contractData, final ReportType reportType) {
		if (worktime1FieldsCreated) return null;
		// One WorkTime1 view serves all six WORKTIME1 entries; the flag is set before the null
		// check, so a missing entry is logged once.
		worktime1FieldsCreated = true;
		ConfigData startTime1Cfg = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_START1);
		ConfigData endTime1Cfg = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_END1);
		ConfigData startTime2Cfg = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_START2);
		ConfigData endTime2Cfg = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_END2);
		ConfigData breakTimeCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_BREAK);
		ConfigData quantityCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_QUANTITY);
		// the break is optional, all other fields are required
		if (startTime1Cfg == null || endTime1Cfg == null || startTime2Cfg == null || endTime2Cfg == null || quantityCfg == null) {
			AcoLog.w(TAG, "missing field for worktime1");
			return null;
		}
		// custom editor
		final WorkTime1 workTimeFld = new WorkTime1(getContext(), contractData.getContractDate(),
				(breakTimeCfg != null) ? breakTimeCfg.getValueMap() : null,
				quantityCfg.getUom(),
				WorkTimeDateSelection.isEnabled(contractData.getConfigValues(), startTime1Cfg, endTime1Cfg, startTime2Cfg, endTime2Cfg));
		// Sort priority, focus priority and tag name come from the START1 entry; the break choices
		// come from the break entry's value map when present, and the quantity unit is taken from
		// the quantity entry.
		workTimeFld.setTag(R.id.tag_prio, startTime1Cfg.getPriority());
		workTimeFld.setFocusPrio(startTime1Cfg.getPriority() * 10);
		workTimeFld.setTag(R.id.tag_name, startTime1Cfg.getConfigType());
		workTimeFld.setLabels(startTime1Cfg.getLabel(),
				endTime1Cfg.getLabel(),
				startTime2Cfg.getLabel(),
				endTime2Cfg.getLabel(),
				(breakTimeCfg != null) ? breakTimeCfg.getLabel() : null,
				quantityCfg.getLabel());
		// Every change reports all six values with their row URIs; a missing break entry passes
		// null as its URI.
		workTimeFld.setChangeListener((start1, end1, start2, end2, breakTime, quantity) -> {
			controller.worktimeParamsChanged(start1, startTime1Cfg.getUri(),
					end1, endTime1Cfg.getUri(),
					start2, startTime2Cfg.getUri(),
					end2, endTime2Cfg.getUri(),
					breakTime, breakTimeCfg != null ? breakTimeCfg.getUri() : null,
					quantity, quantityCfg.getUri());
		});
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				ConfigData startTime1Cfg1 = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_START1);
				ConfigData endTime1Cfg1 = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_END1);
				ConfigData startTime2Cfg1 = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_START2);
				ConfigData endTime2Cfg1 = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_END2);
				ConfigData breakTimeCfg1 = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_BREAK);
				ConfigData quantityCfg1 = contractData.getConfigValues().getWithEditor(ConfigEditor.WORKTIME1_QUANTITY);
				// Without a break entry the break value is null and always read-only; the other
				// five entries are read from each update without null checks, so they must stay
				// present.
				workTimeFld.setValues((Date) startTime1Cfg1.getValue(), startTime1Cfg1.getNeed(reportType) == Need.READONLY || forceReadOnly,
						(Date) endTime1Cfg1.getValue(), endTime1Cfg1.getNeed(reportType) == Need.READONLY || forceReadOnly,
						(Date) startTime2Cfg1.getValue(), startTime2Cfg1.getNeed(reportType) == Need.READONLY || forceReadOnly,
						(Date) endTime2Cfg1.getValue(), endTime2Cfg1.getNeed(reportType) == Need.READONLY || forceReadOnly,
						(breakTimeCfg1 != null) ? (Integer) breakTimeCfg1.getValue() : null,
						breakTimeCfg1 == null ? true : breakTimeCfg1.getNeed(reportType) == Need.READONLY || forceReadOnly,
						(Double) quantityCfg1.getValue(),
						quantityCfg1.getNeed(reportType) == Need.READONLY || forceReadOnly);
			}
		});
		return workTimeFld;
	}

	/**
	 * Creates a list of views with data from the contract as system fields.
	 *
	 * @param contractData The {@link ContractData}. If this method gets called by a background thread,
	 *                     the object must be complete (at least the joined data)!
	 *
	 * @return A {@link List} containing the views.
	 */
	private List<View> createSystemFields(final ContractData contractData) {
		// Builds the fields shown for every contract plus those the contract type enables, each
		// with its handler; the list order matters only where priorities are equal, because
		// createChildViews sorts the result.
		final List<View> commonFields = new ArrayList<>();
		// sync warning
		final Warning warnView = new Warning(getContext());
		// Built hidden; its handler shows it only while the sync state is REJECTED.
		warnView.setMessage(R.string.warn_sync_rejected);
		warnView.setTag(R.id.tag_prio, PRIO_SYNC_WARNING);
		warnView.setTag(R.id.tag_name, NAME_SYNC_WARNING);
		commonFields.add(warnView);
		warnView.setVisibility(GONE);
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				if (contractData.getSyncState() == SyncState.REJECTED) {
					warnView.setVisibility(View.VISIBLE);
				} else {
					warnView.setVisibility(View.GONE);
				}
			}
		});
		// Information for contractType selection
		final TextWithLabel contractTypeField = new TextWithLabel(getContext(), useFullscreenLayouts);
		// Always read-only because the handler passes true; route positions show the route name
		// instead of the type name, and data without a type shows "???".
		contractTypeField.setLabel(R.string.label_contractType);
		contractTypeField.setTag(R.id.tag_prio, PRIO_CONTRACTTYPE);
		// Same focus rule as the config editors: 100 times ten plus 500000 gives 501000.
		contractTypeField.setFocusPrio(PRIO_CONTRACTTYPE * 10 + 500000);
		contractTypeField.setTag(R.id.tag_name, NAME_CONTRACTTYPE);
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				// route positions show the route name
				final String displayText;
				if (contractData.getContractType() != null) {
					if (contractData.getContractType().getReportType() == ReportType.ROUTE_POSITION) {
						displayText = contractData.getRouteName();
					} else {
						displayText = contractData.getContractType().getName();
					}
				} else {
					displayText = "???";
				}
				contractTypeField.setText(displayText, true);
			}
		});
		commonFields.add(contractTypeField);
		final TextWithLabel contractDateField = new TextWithLabel(getContext(), useFullscreenLayouts);
		contractDateField.setLabel(R.string.label_contractdate);
		contractDateField.setTag(R.id.tag_prio, PRIO_CONTRACTDATE);
		// Focus priority 200 times ten plus 500000 gives 502000, one step after the contract type
		// field.
		contractDateField.setFocusPrio(PRIO_CONTRACTDATE * 10 + 500000);
		contractDateField.setTag(R.id.tag_name, NAME_CONTRACTDATE);
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				// Formatted with the shared TIME_FORMAT and always read-only, so the contract date
				// is never editable here.
				contractDateField.setText(TIME_FORMAT.format(contractData.getContractDate()), true);
			}
		});
		commonFields.add(contractDateField);
		// partner selection
		final ConfigData cfg = contractData.getConfigValues().getWithEditor(ConfigEditor.PARTNER);
		// The PARTNER entry, when present, only contributes its Need to the read-only flag; label
		// and priority stay fixed.
		final ClickableTextWithLabel partnerField = new ClickableTextWithLabel(getContext(), useFullscreenLayouts);
		partnerField.setLabel(R.string.label_customer);
		partnerField.setTag(R.id.tag_prio, PRIO_PARTNER);
		partnerField.setTag(R.id.tag_name, NAME_PARTNER);
		partnerField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				controller.clientClick(partnerField.isReadOnly());
			}
		});

		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				// Read-only when forced, when an order is set, or when the PARTNER entry is
				// READONLY, here checked without the report type.
				partnerField.setText(contractData.getPartnerName(), forceReadOnly || contractData.getOrderId() != null ||
						(cfg != null && cfg.getNeed() == Need.READONLY));
			}
		});
		commonFields.add(partnerField);
		// order selection
		if (contractData.getContractType().getOrderGroupId() != null) {
			// Order, third-party and related-product fields exist only when the contract type at
			// creation defines the matching group or classification; their presence is not checked
			// again on refresh.
			final ClickableTextWithLabel orderField = new ClickableTextWithLabel(getContext(), useFullscreenLayouts);
			orderField.setLabel(R.string.label_order);
			orderField.setTag(R.id.tag_prio, PRIO_ORDER);
			orderField.setTag(R.id.tag_name, NAME_ORDER);
			orderField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					controller.orderClick(orderField.isReadOnly());
				}
			});
			updateHandlers.add(new UpdateHandler() {
				@Override
				public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
					// The order text is always shown read-only; the tap still reports the field's
					// read-only state to the controller.
					orderField.setText(contractData.getOrderName(), true);
				}
			});
			commonFields.add(orderField);
		}
		// third party
		if (contractData.getContractType().getThirdPartyGroupId() != null) {
			final ClickableTextWithLabel thirdPartyField = new ClickableTextWithLabel(getContext(), useFullscreenLayouts);
			// The label comes from the contract type, and the handler shows the carrier name.
			thirdPartyField.setLabel(contractData.getContractType().getThirdPartyLabel());
			thirdPartyField.setTag(R.id.tag_prio, PRIO_THIRDPARTY);
			thirdPartyField.setTag(R.id.tag_name, NAME_THIRDPARTY);
			thirdPartyField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					controller.thirdPartyClick(thirdPartyField.isReadOnly());
				}
			});
			updateHandlers.add(new UpdateHandler() {
				@Override
				public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
					thirdPartyField.setText(contractData.getCarrierName(), forceReadOnly);
				}
			});
			commonFields.add(thirdPartyField);
		}
		// related product
		if (contractData.getContractType().getRelatedProductClassificationId() != null) {
			final ClickableTextWithLabel relatedProductField = new ClickableTextWithLabel(getContext(), useFullscreenLayouts);
			relatedProductField.setLabel(R.string.label_relatedproduct);
			relatedProductField.setTag(R.id.tag_prio, PRIO_RELATEDPRODUCT);
			relatedProductField.setTag(R.id.tag_name, NAME_RELATEDPRODUCT);
			relatedProductField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					controller.relatedProductClick(relatedProductField.isReadOnly());
				}
			});
			updateHandlers.add(new UpdateHandler() {
				@Override
				public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
					relatedProductField.setText(contractData.getRelatedProductName(), forceReadOnly);
				}
			});
			commonFields.add(relatedProductField);
		}
		// selected equipment
		if (contractData.getResourceId() != null) {
			// Equipment appears only if the contract has a resource at creation; an "equipment"
			// config entry may supply label and priority, otherwise the default label and
			// PRIO_RESOURCE apply.
			ConfigData resourceCfg = contractData.getConfigValues().getWithType("equipment");
			final TextWithLabel equipmentField = new TextWithLabel(getContext(), useFullscreenLayouts);
			if (resourceCfg != null && resourceCfg.getLabel() != null) {
				equipmentField.setLabel(resourceCfg.getLabel());
			} else {
				equipmentField.setLabel(R.string.label_equipment);
			}
			// For example an equipment entry with priority 250 places this field between the date
			// (200) and the partner (300).
			equipmentField.setTag(R.id.tag_prio, resourceCfg != null ? resourceCfg.getPriority() : PRIO_RESOURCE);
			equipmentField.setTag(R.id.tag_name, "equipment");
			updateHandlers.add(new UpdateHandler() {
				@Override
				public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
					equipmentField.setText(contractData.getResourceName(), true);
				}
			});
			commonFields.add(equipmentField);
		}
		// reporter
		final ClickableTextWithLabel reporterField = new ClickableTextWithLabel(getContext(), useFullscreenLayouts);
		// Always present; taps pass the current read-only flag to the controller, which is set
		// when forced or when a reporter id is preset in the preferences.
		reporterField.setLabel(R.string.label_reporter);
		reporterField.setTag(R.id.tag_prio, PRIO_REPORTER);
		reporterField.setTag(R.id.tag_name, NAME_REPORTER);
		reporterField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				controller.reporterClick(reporterField.isReadOnly());
			}
		});
		updateHandlers.add(new UpdateHandler() {
			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				// only editable while no reporter is preset
				reporterField.setText(contractData.getReporterName(),
						forceReadOnly || Preferences.getReporterId(getContext()) != null);
			}
		});
		commonFields.add(reporterField);
		// Amount information
		if (contractData.getContractType().getCalculationRule() != CalcRule.NO_RULE) {
			// Amounts appear for every calculation rule except NO_RULE and are display-only; the
			// handler passes the base total and the total including tax.
			final ContractAmounts amounts = new ContractAmounts(getContext());
			amounts.setTag(R.id.tag_prio, PRIO_AMOUNTS);
			amounts.setTag(R.id.tag_name, NAME_AMOUNTS);
			updateHandlers.add(new UpdateHandler() {
				@Override
				public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
					amounts.setAmounts(contractData.getTotalBaseAmount(), contractData.getTotalAmountIncludingTax());
				}
			});
			commonFields.add(amounts);
		}
		// payment
		if (contractData.getContractType().getContractTypeType() == ContractType.CREDIT_CUSTOMER ||
				contractData.getContractType().getContractTypeType() == ContractType.INVOICE) {
			// Payment is offered only for CREDIT_CUSTOMER and INVOICE types; each label maps to a
			// PaymentTerms ordinal, which the spinner returns as the Integer passed to
			// updatePayment and which the handler matches against the ordinal of the stored terms.
			final Map<String, Object> valueMap = new LinkedHashMap<>();
			valueMap.put(getContext().getString(R.string.payment_CASH), PaymentTerms.CASH.ordinal());
			valueMap.put(getContext().getString(R.string.payment_CREDIT_CARD), PaymentTerms.CREDIT_CARD.ordinal());
			valueMap.put(getContext().getString(R.string.payment_TWINT), PaymentTerms.TWINT.ordinal());
			final SpinnerWithLabel paymentFld = new SpinnerWithLabel(getContext(), valueMap, DataType.INTEGER, useFullscreenLayouts);
			paymentFld.setLabel(getContext().getString(R.string.payment_label));
			paymentFld.setTag(R.id.tag_prio, PRIO_PAYMENT);
			paymentFld.setTag(R.id.tag_name, NAME_PAYMENT);
			paymentFld.setOnItemSelectedListener(new SpinnerWithLabel.OnItemSelectedListener() {
				@Override
				public void onItemSelected(final Object value) {
					controller.updatePayment((Integer) value);
				}
			});
			updateHandlers.add(new UpdateHandler() {
				@Override
				public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
					paymentFld.setValue(contractData.getPaymentTerms().ordinal(), forceReadOnly);
				}
			});
			commonFields.add(paymentFld);
		}
		// Comment (contract comment or STANDARD variant)
		final ConfigData commentCfg = contractData.getConfigValues().getWithEditor(ConfigEditor.STANDARD_COMMENT);
		// The comment view is created in both branches, but with a STANDARD_COMMENT entry whose
		// Need is HIDDEN it is neither added nor given a handler.
		final ClickableTextWithLabel commentFld = new ClickableTextWithLabel(getContext(), R.layout.fld_clickable_text_with_label);
		// build comment field
		commentFld.setTag(R.id.tag_name, NAME_COMMENT);
		// With the entry, label and priority come from it and a READONLY Need also blocks taps;
		// the text still comes from the contract comment, not from the entry's value.
		if(commentCfg!=null){
			if (commentCfg.getNeed() !=  Need.HIDDEN) {
				commentFld.setLabel(commentCfg.getLabel());
				commentFld.setTag(R.id.tag_prio, commentCfg.getPriority());
				commentFld.setOnClickListener(view -> {
					if (!commentFld.isReadOnly() && commentCfg.getNeed() != Need.READONLY)
						controller.commentClick();
				});
				updateHandlers.add((data, forceReadOnly) -> commentFld.setText(data.getComment(),forceReadOnly));
				commonFields.add(commentFld);
			}
		} else {
			// Without the entry, the default label and PRIO_COMMENT place the comment after all
			// fixed fields below 20000.
			commentFld.setLabel(R.string.label_comment);
			commentFld.setTag(R.id.tag_prio, PRIO_COMMENT);
			commentFld.setOnClickListener(view -> {
				if (!commentFld.isReadOnly()) controller.commentClick();
			});

			updateHandlers.add((data, forceReadOnly) -> commentFld.setText(data.getComment(),forceReadOnly));
			commonFields.add(commentFld);
		}
		// photos
		final Thumbnails imageContainer = new Thumbnails(getContext());
		// Starts hidden; the handler shows it when pictures exist, and a long press is reported as
		// a delete request together with the read-only flag.
		imageContainer.setTag(R.id.tag_prio, PRIO_IMAGES);
		imageContainer.setTag(R.id.tag_name, NAME_IMAGES);
		imageContainer.setOnClickListener(new Thumbnails.OnClickListener() {
			@Override
			public void onLongClick(final Uri pictureUri) {
				controller.deleteImage(pictureUri, imageContainer.isReadOnly());
			}

			@Override
			public void onClick(final Uri pictureUri) {
				controller.imageClick(pictureUri, imageContainer.isReadOnly());
			}
		});
		commonFields.add(imageContainer);
		imageContainer.setVisibility(GONE);
		updateHandlers.add(new UpdateHandler() {
			// The set of pictures shown last; reset on empty data so the next non-empty set always
			// reloads.
			private Set<PictureData> last;

			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				imageContainer.setReadOnly(forceReadOnly);
				final PictureData[] pictureData = contractData.getPictures();
				if (pictureData == null || pictureData.length <= 0) {
					imageContainer.setVisibility(GONE);
					last = null;
				} else {
					imageContainer.setVisibility(VISIBLE);
					// only reload the images if they changed
					final Set<PictureData> commonPictures = new HashSet<>(Arrays.asList(pictureData));
					// Comparing as sets ignores order, so the same pictures in a different array
					// order cause no reload.
					if (!commonPictures.equals(last)) {
						imageContainer.setImages(pictureData);
						last = commonPictures;
					}
				}
			}
		});
		// order medias
		final Medias mediaContainer = new Medias(getContext());
		// Order medias behave like the photos but without a read-only flag or click handling; the
		// handler expects a non-null array.
		mediaContainer.setTag(R.id.tag_prio, PRIO_MEDIAS);
		mediaContainer.setTag(R.id.tag_name, NAME_MEDIAS);
		commonFields.add(mediaContainer);
		mediaContainer.setVisibility(GONE);
		updateHandlers.add(new UpdateHandler() {
			Set<MediaData> last;

			@Override
			public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
				final MediaData[] mediaData = contractData.getOrderMedias();
				if (mediaData.length <= 0) {
					mediaContainer.setVisibility(GONE);
					last = null;
				} else {
					mediaContainer.setVisibility(VISIBLE);
					final Set<MediaData> commonMedias = new HashSet<>(Arrays.asList(mediaData));
					if (!commonMedias.equals(last)) {
						mediaContainer.setMedias(mediaData);
						last = commonMedias;
					}
				}
			}
		});
		return commonFields;
	}

	/**
	 * creates an editor component without a label
	 *
	 * @param cfg configuration data
	 *
	 * @return editor layout
	 */
	private View createStandardEditorNoLabel(final ConfigData cfg, final ReportType reportType) {
		// Like createStandardEditor but with unlabelled views and only for INTEGER, DECIMAL and
		// STRING; a STRING entry needs a value map, and every other case returns null.
		final Need need = cfg.getNeed(reportType);
		switch (cfg.getDataType()) {
			case INTEGER:
				if (!cfg.hasValueMap()) {
					final TextNoLabel txtFld = new TextNoLabel(getContext());
					// A minLen in the config switches to the mask that allows a minus sign; the
					// incrementer gets the same minLen and maxLen as bounds.
					txtFld.setInputPattern(cfg.getMinLen() != null ? INPUT_MASK_INTEGER_M : INPUT_MASK_INTEGER);
					txtFld.setTag(R.id.tag_prio, cfg.getPriority());
					txtFld.setFocusPrio(new Integer(cfg.getPriority()) * 10 + 500000);
					txtFld.setTag(R.id.tag_name, cfg.getConfigType());
					txtFld.setUom(cfg.getUom());
					txtFld.enableIncrementer(cfg.getMinLen(), cfg.getMaxLen());
					// "42" sends 42, and an emptied field sends null because parsing an empty
					// string throws and the catch leaves the value null.
					txtFld.setOnTextChangedListener((view, newValue) -> {
							Integer itemValue = null;
							try {
								itemValue = INTEGER_FORMAT.parse(newValue.toString()).intValue();
							} catch (Exception e) {
							}
							controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
									cfg.getConfigEditor(), itemValue);
					});
					updateHandlers.add((contractData, forceReadOnly) -> {
						final Object value = contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue();
						if (value != null) {
							txtFld.setText(INTEGER_FORMAT.format(value), need == Need.READONLY || forceReadOnly);
						} else {
							txtFld.setText(null, need == Need.READONLY || forceReadOnly);
						}
					});
					return txtFld;
				} else {
					// create according selection control
					final SpinnerNoLabel selectionFld = new SpinnerNoLabel(getContext(), cfg.getValueMap(), cfg.getDataType());
					// With a value map, a spinner replaces the text field and sends the selected
					// map value unchanged.
					selectionFld.setTag(R.id.tag_prio, cfg.getPriority());
					selectionFld.setTag(R.id.tag_name, cfg.getConfigType());
					selectionFld.setUom(cfg.getUom());
					selectionFld.setOnItemSelectedListener(new SpinnerNoLabel.OnItemSelectedListener() {
						@Override
						public void onItemSelected(final Object value) {
							controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
									cfg.getConfigEditor(), value);
						}
					});
					updateHandlers.add(new UpdateHandler() {
						@Override
						public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
							selectionFld.setValue(contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
									need == Need.READONLY || forceReadOnly);
						}
					});
					return selectionFld;
				}
			case DECIMAL:
				if (!cfg.hasValueMap()) {
					final TextNoLabel txtFld = new TextNoLabel(getContext());
					// Up to eight integer and three fraction digits, with a minus only when minLen
					// is set.
					txtFld.setInputPattern(cfg.getMinLen() != null ? INPUT_MASK_DECIMAL_M : INPUT_MASK_DECIMAL);
					txtFld.setTag(R.id.tag_prio, cfg.getPriority());
					txtFld.setFocusPrio(new Integer(cfg.getPriority()) * 10 + 500000);
					txtFld.setTag(R.id.tag_name, cfg.getConfigType());
					txtFld.setUom(cfg.getUom());
					txtFld.enableIncrementer(cfg.getMinLen(), cfg.getMaxLen());
					// "2.5" sends 2.5 under a locale whose decimal separator is a point; text that
					// does not parse sends null.
					txtFld.setOnTextChangedListener((view, newValue) -> {
							Double itemValue = null;
							try {
								itemValue = DECIMAL_FORMAT.parse(newValue.toString()).doubleValue();
							} catch (Exception e) {
							}
							controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
									cfg.getConfigEditor(), itemValue);
					});
					updateHandlers.add((contractData, forceReadOnly) -> {
						final Object value = contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue();
						if (value != null) {
							txtFld.setText(DECIMAL_FORMAT.format(value), need == Need.READONLY || forceReadOnly);
						} else {
							txtFld.setText(null, need == Need.READONLY || forceReadOnly);
						}
					});
					return txtFld;
				} else {
					// create according selection control
					final SpinnerNoLabel selectionFld = new SpinnerNoLabel(getContext(), cfg.getValueMap(), cfg.getDataType());
					selectionFld.setTag(R.id.tag_prio, cfg.getPriority());
					selectionFld.setTag(R.id.tag_name, cfg.getConfigType());
					selectionFld.setUom(cfg.getUom());
					selectionFld.setOnItemSelectedListener(new SpinnerNoLabel.OnItemSelectedListener() {
						@Override
						public void onItemSelected(final Object value) {
							controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
									cfg.getConfigEditor(), value);
						}
					});
					updateHandlers.add(new UpdateHandler() {
						@Override
						public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
							selectionFld.setValue(contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
									need == Need.READONLY || forceReadOnly);
						}
					});
					return selectionFld;
				}
			case STRING:
				// Free-text STRING entries get no unlabelled editor; createChildViews then only
				// logs them.
				if (!cfg.hasValueMap()) {
					// no text editing by now
					return null;
				} else {
					// create according selection control
					final SpinnerNoLabel selectionFld = new SpinnerNoLabel(getContext(), cfg.getValueMap(), cfg.getDataType());
					selectionFld.setTag(R.id.tag_prio, cfg.getPriority());
					selectionFld.setTag(R.id.tag_name, cfg.getConfigType());
					selectionFld.setOnItemSelectedListener(new SpinnerNoLabel.OnItemSelectedListener() {
						@Override
						public void onItemSelected(final Object value) {
							controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
									cfg.getConfigEditor(), value);
						}
					});
					updateHandlers.add(new UpdateHandler() {
						@Override
						public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
							selectionFld.setValue(contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
									need == Need.READONLY || forceReadOnly);
						}
					});
					return selectionFld;
				}
			default:
				// unknown
				return null;
		}
	}

	/**
	 * creates an editor component to edit a non-custom field
	 *
	 * @param cfg          configuration data
	 *
	 * @return editor layout
	 */
	private View createStandardEditor(final ContractData contractData, final ConfigData cfg, final ReportType reportType) {
		// The Need for the report type is read once here, so each handler combines this fixed Need
		// with the forceReadOnly flag of every refresh.
		final Need need = cfg.getNeed(reportType);
		switch (cfg.getDataType()) {
			case INTEGER:
				if (!cfg.hasValueMap()) {
					final TextWithLabel txtFld = new TextWithLabel(getContext(), cfg.getUom() != null);
					txtFld.setInputPattern(cfg.getMinLen() != null ? INPUT_MASK_INTEGER_M : INPUT_MASK_INTEGER);
					// The label falls back to the config type when the entry has none.
					txtFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
					txtFld.setTag(R.id.tag_prio, cfg.getPriority());
					txtFld.setFocusPrio(new Integer(cfg.getPriority()) * 10 + 500000);
					txtFld.setTag(R.id.tag_name, cfg.getConfigType());
					txtFld.setUom(cfg.getUom());
					txtFld.enableIncrementer(cfg.getMinLen(), cfg.getMaxLen());
					// Typing "1,234" sends 1234 where a comma groups digits, and intValue drops
					// any fraction the parser returns; unparsable text sends null.
					txtFld.setOnTextChangedListener((view, newValue) -> {
                            Integer itemValue = null;
                            try {
                                itemValue = INTEGER_FORMAT.parse(newValue.toString()).intValue();
                            } catch (Exception e) {
                            }
                            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
                                    cfg.getConfigEditor(), itemValue);
                    });
					// Formatted with INTEGER_FORMAT, so the shown text parses back to the same
					// number on the next edit.
					updateHandlers.add((contractData1, forceReadOnly) -> {
                            final Object value = contractData1.getConfigValues().getWithType(cfg.getConfigType()).getValue();
                            if (value != null) {
                                txtFld.setText(INTEGER_FORMAT.format(value),
                                        need == Need.READONLY || forceReadOnly);
                            } else {
                                txtFld.setText(null, need == Need.READONLY || forceReadOnly);
                            }
                    });
					return txtFld;
				} else {
					// create according selection control
					final SpinnerWithLabel selectionFld = new SpinnerWithLabel(getContext(), cfg.getValueMap(), cfg.getDataType(), useFullscreenLayouts);
					selectionFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
					selectionFld.setTag(R.id.tag_prio, cfg.getPriority());
					selectionFld.setTag(R.id.tag_name, cfg.getConfigType());
					selectionFld.setUom(cfg.getUom());
					selectionFld.setOnItemSelectedListener(new SpinnerWithLabel.OnItemSelectedListener() {
						@Override
						public void onItemSelected(final Object value) {
							controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
									cfg.getConfigEditor(), value);
						}
					});
					updateHandlers.add(new UpdateHandler() {
						@Override
						public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
							selectionFld.setValue(contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
									need == Need.READONLY || forceReadOnly);
						}
					});
					return selectionFld;
				}
			case DECIMAL:
				if (!cfg.hasValueMap()) {
					final TextWithLabel txtFld = new TextWithLabel(getContext(), cfg.getUom() != null);
					txtFld.setInputPattern(cfg.getMinLen() != null ? INPUT_MASK_DECIMAL_M : INPUT_MASK_DECIMAL);
					txtFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
					txtFld.setTag(R.id.tag_prio, cfg.getPriority());
					txtFld.setFocusPrio(new Integer(cfg.getPriority()) * 10 + 500000);
					txtFld.setTag(R.id.tag_name, cfg.getConfigType());
					txtFld.setUom(cfg.getUom());
					txtFld.enableIncrementer(cfg.getMinLen(), cfg.getMaxLen());
					txtFld.setOnTextChangedListener((view, newValue) -> {
                            Double itemValue = null;
                            try {
                                itemValue = DECIMAL_FORMAT.parse(newValue.toString()).doubleValue();
                            } catch (Exception e) {
                            }
                            controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
                                    cfg.getConfigEditor(), itemValue);
                    });
					updateHandlers.add((contractData12, forceReadOnly) -> {
                            final Object value = contractData12.getConfigValues().getWithType(cfg.getConfigType()).getValue();
                            if (value != null) {
                                txtFld.setText(DECIMAL_FORMAT.format(value),
                                        need == Need.READONLY || forceReadOnly);
                            } else {
                                txtFld.setText(null, need == Need.READONLY || forceReadOnly);
                            }
                    });
					return txtFld;
				} else {
					// create according selection control
					final SpinnerWithLabel selectionFld = new SpinnerWithLabel(getContext(), cfg.getValueMap(), cfg.getDataType(), useFullscreenLayouts);
					selectionFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
					selectionFld.setTag(R.id.tag_prio, cfg.getPriority());
					selectionFld.setTag(R.id.tag_name, cfg.getConfigType());
					selectionFld.setUom(cfg.getUom());
					selectionFld.setOnItemSelectedListener(new SpinnerWithLabel.OnItemSelectedListener() {
						@Override
						public void onItemSelected(final Object value) {
							controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
									cfg.getConfigEditor(), value);
						}
					});
					updateHandlers.add(new UpdateHandler() {
						@Override
						public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
							selectionFld.setValue(contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
									need == Need.READONLY || forceReadOnly);
						}
					});
					return selectionFld;
				}
			case STRING:
				if (!cfg.hasValueMap()) {
					// Free text is limited only by the config's input mask, not by a built-in
					// pattern, and is sent as typed.
					final TextWithLabel txtFld = new TextWithLabel(getContext(), cfg.getUom() != null);
					txtFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
					txtFld.setTag(R.id.tag_prio, cfg.getPriority());
					txtFld.setFocusPrio(new Integer(cfg.getPriority()) * 10 + 500000);
					txtFld.setTag(R.id.tag_name, cfg.getConfigType());
					txtFld.setInputMask(cfg.getInputMask());
					txtFld.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
						@Override
						public void onTextChanged(final View view, final CharSequence newValue) {
							controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
									cfg.getConfigEditor(), newValue.toString());
						}
					});
					updateHandlers.add(new UpdateHandler() {
						@Override
						public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
							txtFld.setText((String) contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
									need == Need.READONLY || forceReadOnly);
						}
					});
					return txtFld;
				} else {
					// create according selection control
					final SpinnerWithLabel selectionFld = new SpinnerWithLabel(getContext(), cfg.getValueMap(), cfg.getDataType(), useFullscreenLayouts);
					selectionFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
					selectionFld.setTag(R.id.tag_prio, cfg.getPriority());
					selectionFld.setTag(R.id.tag_name, cfg.getConfigType());
					selectionFld.setOnItemSelectedListener(new SpinnerWithLabel.OnItemSelectedListener() {
						@Override
						public void onItemSelected(final Object value) {
							controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
									cfg.getConfigEditor(), value);
						}
					});
					updateHandlers.add(new UpdateHandler() {
						@Override
						public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
							selectionFld.setValue(contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
									need == Need.READONLY || forceReadOnly);
						}
					});
					return selectionFld;
				}
			// BOOLEAN entries get a check box; the checked state is sent as a Boolean, and the
			// stored value is cast to Boolean for setValue.
			case BOOLEAN:
				final BooleanFld checkFld = new BooleanFld(getContext());
				checkFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
				checkFld.setTag(R.id.tag_prio, cfg.getPriority());
				checkFld.setTag(R.id.tag_name, cfg.getConfigType());
				checkFld.setOnCheckedListener(new BooleanFld.OnCheckedListener() {
					@Override
					public void itemChecked(final boolean itemChecked) {
						controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
								cfg.getConfigEditor(), itemChecked);
					}
				});
				updateHandlers.add(new UpdateHandler() {
					@Override
					public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
						checkFld.setValue((Boolean) contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
								need == Need.READONLY || forceReadOnly);
					}
				});
				return checkFld;
			// DATETIME entries get a date editor seeded with the contract date; the chosen Date
			// goes to the controller and stored values are cast to Date.
			case DATETIME:
				final DateWithLabel dateFld = new DateWithLabel(getContext(), contractData.getContractDate());
				dateFld.setLabel(cfg.getLabel() != null ? cfg.getLabel() : cfg.getConfigType());
				dateFld.setTag(R.id.tag_prio, cfg.getPriority());
				dateFld.setTag(R.id.tag_name, cfg.getConfigType());
				dateFld.setOnChangedListener(new DateWithLabel.OnChangedListener() {
					@Override
					public void onChanged(final Date dateValue) {
						controller.updateConfigValue(cfg.getConfigType(), cfg.getDataType(), cfg.getUri(),
								cfg.getConfigEditor(), dateValue);
					}
				});
				updateHandlers.add(new UpdateHandler() {
					@Override
					public void handleUpdate(final ContractData contractData, final boolean forceReadOnly) {
						dateFld.setValue((Date) contractData.getConfigValues().getWithType(cfg.getConfigType()).getValue(),
								need == Need.READONLY || forceReadOnly);
					}
				});
				return dateFld;
			// Any other data type produces no view, which createChildViews logs.
			default:
				// unknown
				return null;
		}
	}

	/**
	 * Read only while fields are created, so it takes effect when set before the first refresh
	 * after init or clear.
	 */
	public void setUseFullscreenLayouts(boolean useFullscreenLayouts) {
		this.useFullscreenLayouts = useFullscreenLayouts;
	}

	/**
	 * The id refresh accepts, which is the placeholder "***" after null data or a null reInit.
	 */
	protected String getContractId() {
		return contractId;
	}
}
