/*
 * Tries to close a contract automatically, found by its server id, using the app's content
 * provider. The public method loads the contract and stops if it has no type or is closed,
 * cancelled or locked. It also stops if its report type is not standard or a signature is needed.
 * Otherwise it sets missing position quantities to zero, validates every position, and then closes
 * the open positions and the contract. Refusals after the state check are written at the top of
 * the contract's comment column by addMessageToContract. Every outcome ends with a manual,
 * non-retrying sync request for the contract authority.
 */
package ch.torsatec.mdc.reporting.contract;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.position.Validation;

import java.util.ArrayList;
import java.util.List;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.Need;
import net.welvobex.model.interface1.cci.ReportType;

/**
 * conditions to auto close a contract:
 * <ul>
 *     <li>is a contract type we know</li>
 *     <li>contract state is not "closed", "cancelled", "locked"</li>
 *     <li>is signature required? no further action</li>
 *     <li>validate positions</li>
 *     <li>position is open?
 *         close position!</li>
 *     <li>contract is ok?
 *         close contract!</li>
 * </ul>
 */
public class ContractCloser {

    private static final String TAG = ContractCloser.class.getSimpleName();

    /**
     * All provider queries, updates and calls here are blocking and run on the caller's thread.
     */
    public static void closeContract(String contractServerId, Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Contracts.Contract.CONTENT_URI,
                    new String[]{"_id"},
                    "serverId = ?",
                    new String[]{contractServerId}, null);
            // Only the first row that matches the server id is processed, so any further matches
            // are ignored.
            if (cursor.moveToNext()) {
                Uri contractUri = ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, cursor.getLong(0));
                LoadContractTask.ContractData contractData = LoadContractTask.getContractData(contractUri, context);
                // A null contract type, or a closed, cancelled or locked state, ends processing
                // with only a log warning, and no comment is written to the contract.
                if (contractData.getContractType() == null ||
                        contractData.getContractState() == Contracts.Contract.ContractState.CLOSED ||
                        contractData.getContractState() == Contracts.Contract.ContractState.CANCELED ||
                        contractData.getContractState() == Contracts.Contract.ContractState.LOCKED) {
                    AcoLog.w(TAG, "invalid contractState");
                    return; // do nothing
                }
                // Only the STANDARD report type is closed automatically, and any other type gets
                // an explanatory comment instead.
                if (contractData.getContractType().getReportType()!=ReportType.STANDARD) {
                    addMessageToContract(contractUri, context, context.getResources().getString(R.string.closer_invalid_contracttype));
                    return; // do not autoclose this contract
                }
                // The SIGNATURE_IMG config entry decides the signature need. REQUIRED settles it
                // directly, any other need asks the provider, and having no such entry means no
                // signature is needed.
                ConfigData signatureEditor = contractData.getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_IMG);
                boolean isSignatureRequired = false;
                if (signatureEditor != null) {
                    if (signatureEditor.getNeed() == Need.REQUIRED) {
                        isSignatureRequired = true;
                    } else {
                        // Check ContentProvider
                        Bundle input = new Bundle();
                        input.putParcelable("uri", contractUri);
                        // The provider's checkSignatureRequired method returns its answer under
                        // the needsSignature key of the result bundle.
                        Bundle response = context.getContentResolver().call(contractUri, "checkSignatureRequired", null, input);
                        isSignatureRequired = response.getBoolean("needsSignature");
                    }
                }
                if (isSignatureRequired) {
                    addMessageToContract(contractUri, context, context.getResources().getString(R.string.closer_signature_required));
                    return; // do not autoclose this contract
                }
                // contract ok, continue checking position
                LoadPositionTask.PositionData[] positions = LoadPositionTask.getPositions(contractData.getContractUri(), context);
                // A null quantity is stored as 0.0, and the flag triggers a reload so that
                // validation works on the stored values.
                boolean hasPositionWithoutQty = false;
                for (LoadPositionTask.PositionData position : positions) {
                    if (position.getQuantity() == null) {
                        hasPositionWithoutQty = true;
                        // set zero as quantity
                        ContentValues qtyCv = new ContentValues();
                        qtyCv.put("quantity", 0.0);
                        context.getContentResolver().update(position.getPositionUri(), qtyCv, null, null);
                    }
                }
                if (hasPositionWithoutQty) {
                    // reload positions
                    positions = LoadPositionTask.getPositions(contractData.getContractUri(), context);
                }
                // now validate them
                StringBuilder validationMessage = new StringBuilder();
                boolean validatedOk = true;
                // Open positions are only collected here, and none is closed unless every position
                // passes validation.
                List<Uri> openPositions = new ArrayList<>();
                for (LoadPositionTask.PositionData position : positions) {
                    // The product name followed by a colon is passed to Validation.validate as a
                    // label. Messages from all failing positions are joined in position order.
                    Validation.Result result = Validation.validate(position.getProduct().getName() + ":", position, contractData, context);
                    if (!result.isValid) {
                        validationMessage.append(result.message);
                        validatedOk = false;
                    } else {
                        // close open positions
                        if (position.getPositionState() == Contracts.Position.PositionState.OPEN) {
                            openPositions.add(position.getPositionUri());
                        }
                    }
                }
                // One failed position blocks closing of every position and the contract. The
                // collected messages follow a localized heading on the next line.
                if (!validatedOk) {
                    addMessageToContract(contractUri, context, context.getResources().getString(R.string.closer_validation_failure) + "\n"
                            + validationMessage.toString());
                } else {
                    ContentValues cv = new ContentValues();
                    // Each open position is closed through the provider's close method on its own
                    // URI, before the contract-level check.
                    for (Uri openPos : openPositions) {
                        // close position
                        Bundle input = new Bundle();
                        input.putParcelable("uri", openPos);
                        Bundle response = context.getContentResolver().call(openPos, "close", null, input);
                    }
                    // close the contract
                    ValidationResult contractValidation = StandardValidation.validateContract(contractData, context);
                    if (contractValidation.isValid()) {
                        Bundle input = new Bundle();
                        input.putParcelable("uri", contractData.getContractUri());
                        Bundle response = context.getContentResolver().call(contractData.getContractUri(), "close", null, input);
                    } else {
                        addMessageToContract(contractUri, context, context.getResources().getString(R.string.closer_validation_failure) + "\n"
                                + contractValidation.getMessage());
                    }
                }
            } else {
                AcoLog.w(TAG, "no contract "+contractServerId);
            }
        } finally {
            // Errors from closing the cursor are swallowed so that the sync request below still
            // runs.
            try {
                cursor.close();
            } catch (Exception e) {
                // ignore
            }
            // The sync runs in finally, so every exit path triggers it, including early returns
            // and a missing contract. It uses the first account of this type, if one is registered.
            Account[] accounts = AccountManager.get(context).getAccountsByType("ch.torsatec.account");
            Bundle settingsBundle = new Bundle();
            // MANUAL makes the framework run the sync regardless of auto-sync settings, and
            // DO_NOT_RETRY stops it from being rescheduled after a failure.
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
            if (accounts.length > 0) {
                ContentResolver.requestSync(accounts[0], "ch.torsatec.content.contract", settingsBundle);
            }
        }
    }

    /**
     * Puts the message in front of the existing comment with a newline between them. For example,
     * message "A" with stored comment "B" becomes "A\nB", while a null comment leaves the message
     * unchanged. Repeated calls therefore put the newest message first.
     */
    private static void addMessageToContract(Uri contractUri, Context context, String message) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contractUri, new String[]{"comment"}, null, null, null);
            cursor.moveToNext();
            if (!cursor.isNull(0)) {
                message += "\n" + cursor.getString(0);
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                // ignore
            }
        }
        // The write happens after the cursor is closed and replaces the whole comment column with
        // the combined text.
        ContentValues cv = new ContentValues();
        cv.put("comment", message);
        context.getContentResolver().update(contractUri, cv, null, null);
    }
}
