package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ContractTypeData;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.ReportingMode;
import ch.torsatec.mdc.reporting.listviews.ContactSelection;
import ch.torsatec.mdc.reporting.listviews.DisposedOrderSelection;
import ch.torsatec.mdc.reporting.listviews.OrderSelection;
import ch.torsatec.mdc.reporting.listviews.ProductSelection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.welvobex.model.interface1.cci.OrderGroupType;
import net.welvobex.model.interface1.cci.ProductType;
import net.welvobex.model.interface1.cci.ReportType;

/**
 * Creates a new contract, or a copy of a template contract, as a chain of steps: the contract type
 * (a popup on the anchor when the caller gave none), the route, the partner, the order, the
 * related product (or a new one through CreateProductActivity) and, when the type names no partner
 * source, a free-text address. Each nextStep call starts at most one step; the last one inserts
 * the contract and broadcasts contractCreated.
 */
class ContractCreationController {
    private static final String TAG = ContractCreationController.class.getSimpleName();

    private static final int PICK_ROUTE = 600;
    private static final int PICK_PARTNER = 601;
    private static final int PICK_ORDER = 602;
    private static final int PICK_RELATED_PRODUCT = 603;
    private static final int CREATE_PRODUCT = 604;
    private static final int EDIT_ADDRESS = 605;

    private final Fragment fragment;
    private final View anchor;
    private final ReportingMode mode;
    private final Date forDate;
    private final ContractTypeData[] availableTypes;
    private final Uri templateUri;
    private ContractTypeData type;
    private boolean active = true;
    private boolean typeRequested = false;
    private boolean mustPickRoute, mustPickPartner, mustPickOrder, mustPickRelatedProduct, mustEditAddress;
    private final ContentValues values = new ContentValues();
    private String partnerId;

    ContractCreationController(Fragment fragment, View anchor, String contractTypeId, ReportingMode mode, Date forDate,
            ContractTypeData[] availableTypes, LoadBusinessTask.BusinessData business, String partnerId, Uri templateUri) {
        this.fragment = fragment;
        this.anchor = anchor;
        this.mode = mode;
        this.forDate = forDate;
        this.availableTypes = availableTypes;
        this.partnerId = partnerId;
        this.templateUri = templateUri;
        if (contractTypeId != null) {
            for (ContractTypeData t : availableTypes) {
                if (contractTypeId.equals(t.getContractTypeId())) {
                    setType(t);
                }
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    private void setType(ContractTypeData t) {
        type = t;
        ReportType reportType = t.getReportType();
        mustPickRoute = reportType == ReportType.ROUTE_POSITION || reportType == ReportType.SCHEDULED_TRANSPORTATION_LOAD
                || reportType == ReportType.SCHEDULED_TRANSPORTATION_UNLOAD;
        if (templateUri != null) {
            // a copy takes partner, third party, order and related product of its template
            try (Cursor c = fragment.getActivity().getContentResolver().query(templateUri, new String[] {"partnerId", "partnerName",
                    "thirdpartyId", "thirdpartyName", "orderId", "relatedProductId", "relatedProductName"}, null, null, null)) {
                if (c.moveToFirst()) {
                    String[] names = c.getColumnNames();
                    for (int i = 0; i < names.length; i++) {
                        if (!c.isNull(i)) {
                            values.put(names[i], c.getString(i));
                        }
                    }
                }
            }
        }
        mustPickOrder = t.getOrderGroupId() != null && !values.containsKey("orderId");
        mustPickPartner = t.getClientGroupId() != null && t.getOrderGroupId() == null && !values.containsKey("partnerName");
        mustPickRelatedProduct = t.getRelatedProductClassificationId() != null && !values.containsKey("relatedProductId");
        mustEditAddress = !mustPickRoute && t.getClientGroupId() == null && t.getOrderGroupId() == null && !values.containsKey("partnerName");
    }

    /**
     * Starts the next pending step, or creates the contract when none is left.
     */
    public void nextStep() {
        if (!active) {
            return;
        }
        if (type == null) {
            chooseType();
        } else if (mustPickRoute) {
            Intent intent = new Intent(fragment.getActivity(), PickRoute.class);
            intent.putExtra(PickRoute.ROUTE_TYPE_KEY, (type.getReportType() == ReportType.ROUTE_POSITION
                    ? OrderGroupType.TRANSPORTATION_ROUTE : OrderGroupType.SCHEDULED_TRANSPORTATION).ordinal());
            fragment.startActivityForResult(intent, PICK_ROUTE);
        } else if (mustPickPartner) {
            ContactSelection.pickContact(fragment, PICK_PARTNER, type.getClientGroupId(),
                    fragment.getResources().getString(R.string.title_select_client), partnerId, false);
        } else if (mustPickOrder) {
            Intent intent;
            if (type.getReportType() == ReportType.SCHEDULED) {
                intent = new Intent(Intent.ACTION_PICK, Configuration.Order.CONTENT_URI, fragment.getActivity(), DisposedOrderSelection.class);
                intent.putExtra("groupIds", new String[] {type.getOrderGroupId()});
            } else {
                intent = new Intent(Intent.ACTION_PICK, Configuration.Order.CONTENT_URI, fragment.getActivity(), OrderSelection.class);
                intent.putExtra(OrderSelection.GROUP_ID_KEY, type.getOrderGroupId());
                intent.putExtra(OrderSelection.REPORTDATE_KEY, contractDate().getTime());
            }
            fragment.startActivityForResult(intent, PICK_ORDER);
        } else if (mustPickRelatedProduct) {
            ProductSelection.pickProduct(fragment, PICK_RELATED_PRODUCT, type.getRelatedProductClassificationId(), null,
                    type.isRelatedProductIsCustomerSpecific() ? values.getAsString("partnerId") : null,
                    fragment.getResources().getString(R.string.title_select_relatedproduct), null, null, null, null,
                    type.isCanCreateRelatedProduct(), false, false);
        } else if (mustEditAddress) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), EditAddress.class), EDIT_ADDRESS);
        } else {
            createContract();
            active = false;
        }
    }

    /**
     * @return true when the flow is finished, by creating the contract or by a cancelled step
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_RELATED_PRODUCT && resultCode == ProductSelection.RESULT_CREATE_NEW) {
            Intent intent = new Intent(fragment.getActivity(), CreateProductActivity.class);
            intent.putExtra(CreateProductActivity.CONTRACT_TYPE_NAME_KEY, type.getName());
            fragment.startActivityForResult(intent, CREATE_PRODUCT);
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            active = false;
            return true;
        }
        switch (requestCode) {
            case PICK_ROUTE:
                values.put("routeId", data.getStringExtra(PickRoute.ROUTE_SERVERID_KEY));
                values.put("routeName", data.getStringExtra(PickRoute.ROUTE_NAME_KEY));
                values.put("routePlannedExecutionAt", data.getLongExtra(PickRoute.ROUTE_PLANNED_EXECUTION_AT, 0));
                mustPickRoute = false;
                break;
            case PICK_PARTNER:
                values.put("partnerId", data.getStringExtra("serverId"));
                values.put("partnerName", data.getStringExtra("name"));
                mustPickPartner = false;
                break;
            case PICK_ORDER:
                values.put("orderId", data.getStringExtra("serverId"));
                values.put("partnerId", data.getStringExtra("partnerId"));
                values.put("partnerName", data.getStringExtra(type.getReportType() == ReportType.SCHEDULED
                        ? DisposedOrderSelection.PARTNER_NAME_KEY : OrderSelection.PARTNER_NAME_KEY));
                mustPickOrder = false;
                break;
            case PICK_RELATED_PRODUCT:
                values.put("relatedProductId", data.getData().getLastPathSegment());
                mustPickRelatedProduct = false;
                break;
            case CREATE_PRODUCT:
                values.put("relatedProductId", createProduct(data));
                if (data.getStringExtra(CreateProductActivity.PRODUCT_COMMENT_KEY) != null) {
                    values.put("comment", data.getStringExtra(CreateProductActivity.PRODUCT_COMMENT_KEY));
                }
                mustPickRelatedProduct = false;
                break;
            case EDIT_ADDRESS:
                values.put("partnerName", data.getStringExtra(EditAddress.ADDRESS_KEY));
                mustEditAddress = false;
                break;
            default:
                return false;
        }
        nextStep();
        return !active;
    }

    private void chooseType() {
        final List<ContractTypeData> types = new ArrayList<>();
        for (ContractTypeData t : availableTypes) {
            if (ReportingMode.fromReportType(t.getReportType()) == mode) {
                types.add(t);
            }
        }
        if (types.size() == 1) {
            setType(types.get(0));
            nextStep();
            return;
        }
        if (types.isEmpty() || typeRequested) {
            active = false;
            return;
        }
        typeRequested = true;
        PopupMenu popup = new PopupMenu(fragment.getActivity(), anchor);
        for (int i = 0; i < types.size(); i++) {
            popup.getMenu().add(Menu.NONE, i, i, types.get(i).getName());
        }
        popup.setOnMenuItemClickListener(item -> {
            setType(types.get(item.getItemId()));
            nextStep();
            return true;
        });
        popup.setOnDismissListener(menu -> {
            if (type == null) {
                active = false;
            }
        });
        popup.show();
    }

    /**
     * The day of forDate at the current time; today when there is no date or when the type allows
     * no backdating that far.
     */
    private Calendar contractDate() {
        Calendar now = Calendar.getInstance();
        if (forDate == null) {
            return now;
        }
        Calendar date = Calendar.getInstance();
        date.setTime(forDate);
        now.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (type.getBackdatingDays() != null) {
            Calendar oldest = Calendar.getInstance();
            oldest.add(Calendar.DAY_OF_MONTH, -type.getBackdatingDays());
            oldest.set(Calendar.HOUR_OF_DAY, 0);
            oldest.set(Calendar.MINUTE, 0);
            oldest.set(Calendar.SECOND, 0);
            oldest.set(Calendar.MILLISECOND, 0);
            if (now.before(oldest)) {
                return Calendar.getInstance();
            }
        }
        return now;
    }

    private String createProduct(Intent data) {
        ContentResolver cr = fragment.getActivity().getContentResolver();
        String name = data.getStringExtra(CreateProductActivity.PRODUCT_NAME_KEY);
        String serialNumber = data.getStringExtra(CreateProductActivity.PRODUCT_SERIALNUMBER_KEY);
        ContentValues product = new ContentValues();
        product.put("name", name);
        product.put("serialNumber", serialNumber);
        product.put("productType", ProductType.STANDARD.ordinal());
        product.put("contractTypeId", type.getContractTypeId());
        product.put("responsibleId", values.getAsString("partnerId"));
        product.put("responsibleName", values.getAsString("partnerName"));
        product.put("searchIndex", Products.buildProductSearchKey(ProductType.STANDARD, name, Collections.emptyList(), serialNumber,
                null, values.getAsString("partnerName"), null, fragment.getActivity()));
        Uri productUri = cr.insert(Products.Product.CONTENT_URI, product);
        Bundle extras = new Bundle();
        extras.putParcelable("uri", productUri);
        extras.putStringArrayList("classification", new ArrayList<>(Collections.singletonList(type.getRelatedProductClassificationId())));
        extras.putBoolean("immediate", true);
        cr.call(productUri, "updateClassification", null, extras);
        try (Cursor c = cr.query(productUri, new String[] {"serverId"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private void createContract() {
        ContentResolver cr = fragment.getActivity().getContentResolver();
        Calendar date = contractDate();
        values.put(Contracts.Contract.CONTRACT_TYPE, type.getContractTypeId());
        values.put(Contracts.Contract.CONTRACT_DATE1, date.getTimeInMillis());
        if (!values.containsKey("partnerName")) {
            values.put("partnerName", values.containsKey("routeName") ? values.getAsString("routeName") : type.getName());
        }
        Uri contractUri = cr.insert(Contracts.Contract.CONTENT_URI, values);
        if (values.containsKey("routeId")) {
            // the route is taken: it leaves the list of routes until the route is deleted
            ContentValues hide = new ContentValues();
            hide.put("hidden", 1);
            cr.update(Configuration.OrderGroup.CONTENT_URI, hide, "serverId = ?", new String[] {values.getAsString("routeId")});
        }
        String serverId;
        try (Cursor c = cr.query(contractUri, new String[] {"serverId"}, null, null, null)) {
            c.moveToFirst();
            serverId = c.getString(0);
        }
        AcoLog.d(TAG, "created " + contractUri);
        Intent created = new Intent("ch.torsatec.mdc.contractCreated");
        created.setDataAndType(contractUri, "vnd.android.cursor.item/vnd.torsatec.contract");
        created.putExtra("serverId", serverId);
        created.putExtra("switchToCurrentDay", forDate != null && !sameDay(forDate, date));
        fragment.getActivity().sendBroadcast(created);
    }

    private static boolean sameDay(Date day, Calendar other) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        return c.get(Calendar.YEAR) == other.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
