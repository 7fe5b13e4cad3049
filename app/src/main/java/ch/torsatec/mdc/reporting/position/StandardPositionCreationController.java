/*
 * Drives position creation as a chain of activity-for-result steps. nextStep launches the first
 * picker that its flags still require: product, new animal, memo list, choices, then second-hand
 * product. onActivityResult records the chosen product ids in positionsValues, clears the matching
 * flag and calls nextStep again. When no flag is left, nextStep inserts any new animal product and
 * then one position per collected entry, copying the second-hand product's data into each
 * position. It returns the first inserted position's uri and deactivates the controller. A result
 * code other than OK, memo list or create-new ends the chain with null.
 */
package ch.torsatec.mdc.reporting.position;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.listviews.ProductSelection;
import ch.torsatec.mdc.reporting.listviews.ProductSelectionMulti;
import ch.torsatec.mdc.reporting.memolist.ProductMemoRepository;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.PositionCreation;
import net.welvobex.model.interface1.cci.ProductType;

class StandardPositionCreationController extends AbstractPositionCreationController {
    private static final String TAG = StandardPositionCreationController.class.getSimpleName();

    /**
     * Request codes that let onActivityResult tell which picker answered.
     */
    private static final int PICK_PRODUCT = 1200;
    private static final int PICK_CHOICES = 1201;
    private static final int PICK_SECONDHAND = 1202;
    private static final int PICK_MEMOLIST = 1203;
    private static final int CREATE_ANIMAL = 1204;

    /**
     * Collected across steps; each entry becomes one inserted position and carries at least a
     * productId.
     */
    private final List<ContentValues> positionsValues = new ArrayList<>();
    private String secondHandSelection;
    private Uri secondHandBase;
    private Uri choiceHolderUri;
    private String choiceHolderName;
    private Long optionHolderPos;
    private ContentValues newAnimalValues = null;
    /**
     * Starting true makes the first nextStep open product selection. The other flags are raised by
     * picker results.
     */
    private boolean mustPickProduct = true;
    private boolean mustCreateAnimal = false;
    private boolean mustPickChoices = false;
    private boolean mustPickMemolist = false;
    private boolean mustPickSecondhandProduct = false;

    StandardPositionCreationController(final Fragment fragment, final LoadContractTask.ContractData contract, final String[] projection) {
        super(fragment, contract, projection);
    }

    @Override
    public Uri onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The memo list and create-new codes from ProductSelection count as successful answers
        // alongside RESULT_OK. Anything else, such as a cancel, deactivates the chain and returns
        // null.
        if (resultCode != Activity.RESULT_OK && resultCode != ProductSelection.RESULT_MEMOLIST && resultCode != ProductSelection.RESULT_CREATE_NEW) {
            setActive(false);
            return null;
        }

        AcoLog.d(TAG, "requestCode:" + requestCode);
        switch (requestCode) {
            case PICK_PRODUCT:
                if (resultCode == ProductSelection.RESULT_MEMOLIST) {
                    mustPickMemolist = true;
                } else if (resultCode == ProductSelection.RESULT_CREATE_NEW) {
                    mustCreateAnimal = true;
                } else {
                    final Uri products = data.getData();
                    final String productId = products.getLastPathSegment();
                    // A choice holder is not stored as a position itself; its uri and name are
                    // kept so that the next step lets the user pick its choices.
                    final boolean isChoiceHolder = data.getExtras().getBoolean("isChoiceHolder");
                    final String choiceHolderName = data.getExtras().getString("name");
                    if (isChoiceHolder) {
                        mustPickChoices = true;
                        choiceHolderUri = products;
                        this.choiceHolderName = choiceHolderName;
                    } else {
                        // A product whose config carries a second-hand selection adds a
                        // second-hand pick step.
                        secondHandSelection = getSecondHandSelection(products);
                        mustPickSecondhandProduct = secondHandSelection != null;
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put("productId", productId);
                        // optionHolderPos is set in nextStep when the contract has an option
                        // master, which links the new position to it as parent.
                        if (optionHolderPos != null) {
                            contentValues.put("parentId", optionHolderPos);
                        }
                        positionsValues.add(contentValues);
                    }
                }
                // Cleared for memo list, create-new and normal picks alike, so nextStep moves past
                // product selection.
                mustPickProduct = false;
                break;
            case PICK_CHOICES:
                // Each returned uri's last path segment is taken as a product id; choice positions
                // get no parentId.
                final Parcelable[] uris = data.getExtras().getParcelableArray("uris");
                for (final Parcelable uri : uris) {
                    final Uri targetUri = (Uri) uri;
                    final String productId = targetUri.getLastPathSegment();
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("productId", productId);
                    positionsValues.add(contentValues);
                }
                mustPickChoices = false;
                break;
            case PICK_SECONDHAND:
                // Stored for the final step, which copies this product's name, price, comment and
                // numbers into every collected position.
                secondHandBase = data.getData();
                mustPickSecondhandProduct = false;
                break;
            case PICK_MEMOLIST:
                final Parcelable[] puris = data.getExtras().getParcelableArray("uris");
                for (final Parcelable uri : puris) {
                    final Uri targetUri = (Uri) uri;
                    final String productId = targetUri.getLastPathSegment();
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("productId", productId);
                    positionsValues.add(contentValues);
                    // Each product taken from the memo list is removed from the repository.
                    ProductMemoRepository.delete(productId, getFragment().getContext());
                }
                mustPickMemolist = false;
                break;
            case CREATE_ANIMAL:
                // The animal product is only prepared here; nextStep inserts it in its final step
                // and turns it into a position.
                newAnimalValues = new ContentValues();
                newAnimalValues.put("name", data.getStringExtra("animalNumber"));
                newAnimalValues.put("contractTypeId", getContract().getContractType().getContractTypeId());
                newAnimalValues.put("responsibleId", getContract().getPartnerId());
                newAnimalValues.put("responsibleName", getContract().getPartnerName());
                final String searchKey = Products.buildProductSearchKey(ProductType.STANDARD, newAnimalValues.getAsString("name"), Collections.emptyList(), null, null, null, null, getFragment().getActivity());
                newAnimalValues.put("searchIndex", searchKey);
                newAnimalValues.put("productType", ProductType.ANIMAL.ordinal());
                mustCreateAnimal = false;
                break;
        }
        // Continues the chain; this returns null while another picker is still to be shown.
        return nextStep();
    }

    /**
     * Scans the product's config rows and returns the string value of the first row whose
     * configEditor equals SECOND_HAND_SELECTION's ordinal, or null if there is none. The result
     * fills the argument that the other pickProduct calls use for a classification id.
     */
    private String getSecondHandSelection(final Uri products) {
        try (final Cursor cursor = getFragment().getActivity().getContentResolver().query(Products.ConfigProduct.contentUri(products), new String[]{"configEditor", "stringValue"}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) == ConfigEditor.SECOND_HAND_SELECTION.ordinal())
                    return cursor.getString(1);
            }
            return null;
        }
    }

    @Override
    public Uri nextStep() {
        if (!isActive()) return null;

        // Stays null unless this call reaches the final insert step.
        Uri posUri = null;
        final ContentResolver contentResolver = getFragment().getActivity().getContentResolver();
        if (mustPickProduct) {
            // Records the option master position before product selection, so the picked product
            // can be linked to it.
            if (getContract().getOptionMasterUri() != null && !getContract().getContractType().isNonDelimitedProductSelection()) {
                optionHolderPos = getContract().getOptionMasterPos();
            }
            if (getContract().getOptionMasterUri() != null && !getContract().getContractType().isNonDelimitedProductSelection()) {
                // Three selection variants share the title, scanned products and the
                // animal-creation switch (on only for STANDARD_WITH_ANIMAL_CREATION). With an
                // option master the choice is limited to that master's uri; a partner-specific
                // contract type filters by the partner's classification; otherwise the contract
                // type's classifications apply and the memo list entry is offered only if enabled
                // and non-empty.
                ProductSelection.pickProduct(getFragment(), PICK_PRODUCT, null, null, null, getFragment().getResources().getString(R.string.title_select_product), choiceHolderUri, getContract().getOptionMasterUri(), null, getScannedProducts(), getContract().getContractType().getPositionCreation() == PositionCreation.STANDARD_WITH_ANIMAL_CREATION, false, false);
            } else if (getContract().getContractType().isPartnerSpecificPositionSelection()) {
                ProductSelection.pickProduct(getFragment(), PICK_PRODUCT, partnerSpecificClassificationId(), null, null, getFragment().getResources().getString(R.string.title_select_product), choiceHolderUri, null, null, getScannedProducts(), getContract().getContractType().getPositionCreation() == PositionCreation.STANDARD_WITH_ANIMAL_CREATION, false, false);
            } else {
                final boolean insertFromMemoList = getContract().getContractType().insertFromMemoList() && !ProductMemoRepository.isEmpty(getFragment().getContext());
                ProductSelection.pickProduct(getFragment(), PICK_PRODUCT, getContract().getContractType().getProductClassificationId(), getContract().getContractType().getExtendedProductClassificationId(), null, getFragment().getResources().getString(R.string.title_select_product), choiceHolderUri, null, null, getScannedProducts(), getContract().getContractType().getPositionCreation() == PositionCreation.STANDARD_WITH_ANIMAL_CREATION, insertFromMemoList, false);
            }
        } else if (mustCreateAnimal) {
            final Intent intent = new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, getFragment().getActivity(), CreateAnimalActivity.class);
            intent.putExtra("contractTypeName", getContract().getContractType().getName());
            getFragment().startActivityForResult(intent, CREATE_ANIMAL);
        } else if (mustPickMemolist) {
            final Intent intent = new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, getFragment().getActivity(), ProductSelectionMulti.class);
            intent.putExtra("title", getFragment().getContext().getString(R.string.product_memolist_title));
            intent.putExtra("serverIds", ProductMemoRepository.getEntries(getFragment().getContext()).keySet().toArray(new String[0]));
            getFragment().startActivityForResult(intent, PICK_MEMOLIST);
        } else if (mustPickChoices) {
            final Intent intent = new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, getFragment().getActivity(), ProductSelectionMulti.class);
            intent.putExtra("choiceHolder", choiceHolderUri);
            intent.putExtra("title", MessageFormat.format(getFragment().getResources().getString(R.string.title_choose_product), choiceHolderName));
            getFragment().startActivityForResult(intent, PICK_CHOICES);
        } else if (mustPickSecondhandProduct) {
            ProductSelection.pickProduct(getFragment(), PICK_SECONDHAND, secondHandSelection, null, null, getFragment().getResources().getString(R.string.title_select_secondhand_product), null, null, null, null, false, false, false);
            // Cleared right after launching, so the flag is already false when the result returns.
            mustPickSecondhandProduct = false;
        } else {
            // Final step: every pick is done, so all positions are created now.
            if (newAnimalValues != null) {
                // The new animal becomes a product first. Its serverId is read back and added as
                // the productId of one more position, and a missing row aborts with a
                // RuntimeException.
                final Uri productUri = contentResolver.insert(Products.Product.CONTENT_URI, newAnimalValues);

                try (final Cursor cursor = contentResolver.query(productUri, new String[]{"serverId"}, null, null, null)) {
                    if (cursor.moveToNext()) {
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put("productId", cursor.getString(0));
                        positionsValues.add(contentValues);
                    } else {
                        throw new RuntimeException("product insert failed - no serverid returned");
                    }
                }

                // Gives the new product the partner-specific classification at once, since
                // "immediate" is set.
                final Bundle extras = new Bundle();
                extras.putParcelable("uri", productUri);
                extras.putStringArrayList("classification", new ArrayList<>(Collections.singletonList(partnerSpecificClassificationId())));
                extras.putBoolean("immediate", true);
                contentResolver.call(productUri, "updateClassification", null, extras);
            }
            // Second-hand data is queried again for each position, so all positions receive the
            // same name, price, comment and numbers.
            for (final ContentValues contentValues : positionsValues) {
                final StringBuilder relatedBuilder = new StringBuilder();
                String comment = null;
                if (secondHandBase != null) {
                    try (final Cursor cursor = contentResolver.query(secondHandBase, new String[]{"name", "pricePerUnit", "descriptionExtern"}, null, null, null)) {
                        cursor.moveToNext();
                        contentValues.put("productName", cursor.getString(0));
                        if (!cursor.isNull(1))
                            contentValues.put("pricePerUnit", cursor.getDouble(1));
                        if (!cursor.isNull(2))
                            comment = cursor.getString(2);
                    }

                    // Joins the product numbers as "prefix:number" with ", ", e.g. "A:12, B:7".
                    try (final Cursor cursor = contentResolver.query(Products.ProductNumber.contentUri(secondHandBase), new String[]{"prefix", "number"}, null, null, null)) {
                        String separator = "";
                        while (cursor.moveToNext()) {
                            relatedBuilder.append(separator);
                            separator = ", ";
                            relatedBuilder.append(cursor.getString(0)).append(":").append(cursor.getString(1));
                        }
                    }
                }

                // Each position is inserted under the contract, and then addRelatedPositions is
                // called on it.
                final Uri insertedUri = contentResolver.insert(Contracts.Position.contentUri(getContract().getContractUri()), contentValues);
                final Bundle extras = new Bundle();
                extras.putParcelable("uri", insertedUri);
                contentResolver.call(insertedUri, "addRelatedPositions", null, extras);
                // the first inserted position is returned
                if (posUri == null) {
                    posUri = insertedUri;
                }

                // Writes the joined numbers into the position's SECOND_HAND_NUMBER config row. A
                // position without such a row is left unchanged.
                if (relatedBuilder.length() > 0) {
                    final Uri configUri;
                    try (final Cursor cursor = contentResolver.query(Contracts.ConfigPosition.contentUri(insertedUri), new String[]{"_id"}, "configEditor = ?", new String[]{Integer.toString(ConfigEditor.SECOND_HAND_NUMBER.ordinal())}, null)) {
                        if (cursor.moveToNext()) {
                            configUri = ContentUris.withAppendedId(Contracts.ConfigPosition.contentUri(insertedUri), cursor.getLong(0));
                            final ContentValues cv = new ContentValues();
                            cv.put("stringValue", relatedBuilder.toString());
                            contentResolver.update(configUri, cv, null, null);
                        }
                    }
                }

                // The comment goes into the config row whose configType is "comment", if the
                // position has one.
                if (comment != null) {
                    final Uri configUri;
                    try (final Cursor cursor = contentResolver.query(Contracts.ConfigPosition.contentUri(insertedUri), new String[]{"_id"}, "configType = ?", new String[]{"comment"}, null)) {
                        if (cursor.moveToNext()) {
                            configUri = ContentUris.withAppendedId(Contracts.ConfigPosition.contentUri(insertedUri), cursor.getLong(0));
                            final ContentValues cv = new ContentValues();
                            cv.put("stringValue", comment);
                            contentResolver.update(configUri, cv, null, null);
                        }
                    }
                }

                // The SECOND_HAND_ORIGINAL row receives the last path segment of the second-hand
                // product's uri.
                if (secondHandBase != null) {
                    final Uri configUri;
                    try (final Cursor cursor = contentResolver.query(Contracts.ConfigPosition.contentUri(insertedUri), new String[]{"_id"}, "configEditor = ?", new String[]{Integer.toString(ConfigEditor.SECOND_HAND_ORIGINAL.ordinal())}, null)) {
                        if (cursor.moveToNext()) {
                            configUri = ContentUris.withAppendedId(Contracts.ConfigPosition.contentUri(insertedUri), cursor.getLong(0));
                            final ContentValues cv = new ContentValues();
                            cv.put("stringValue", secondHandBase.getLastPathSegment());
                            contentResolver.update(configUri, cv, null, null);
                        }
                    }
                }
            }
            // Ends the chain, so later nextStep calls return null.
            setActive(false);
        }
        return posUri;
    }

    /**
     * Looks up the classifications whose partnerId is the contract's partner. It logs a warning
     * unless exactly one matches, and returns the first one's serverId, or null when there is
     * none.
     */
    private String partnerSpecificClassificationId() {
        try (final Cursor classifications = getFragment().getActivity().getContentResolver().query(Products.Classification.CONTENT_URI, new String[]{"serverId"}, "partnerId = ?", new String[]{getContract().getPartnerId()}, null)) {
            if (classifications.getCount() != 1) {
                AcoLog.w(TAG, getContract().getContractType().getName() + " has 0 or >1 filters for " + getContract().getPartnerId());
            }
            if (classifications.moveToNext()) {
                return classifications.getString(0);
            } else {
                return null;
            }
        }
    }

}
