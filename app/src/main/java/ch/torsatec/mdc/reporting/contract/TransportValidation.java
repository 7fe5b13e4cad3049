/*
 * Validates transport repositories on a background thread and returns one ValidationResult array
 * per repository. Each array has one entry per loading, in the iteration order of getLoadings,
 * followed by a final entry for the repository's own quantity check. A loading's entry combines
 * the contract validation message with the messages of every position that fails validation. An
 * entry is valid exactly when its accumulated message is empty. Only the first array passed to
 * execute is processed.
 */
package ch.torsatec.mdc.reporting.contract;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.provider.tasks.TransportRepository;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.position.Validation;

abstract class TransportValidation extends AsyncTask<TransportRepository[], Void, ValidationResult[][]> {
    /**
     * Used from the background thread to read string resources and to load contracts and
     * positions.
     */
    private final Context context;

    protected TransportValidation(Context context) {
        this.context = context;
    }

    @Override protected ValidationResult[][] doInBackground(TransportRepository[]... arraysOfArray) {
        TransportRepository[] repositoriesArray = arraysOfArray[0];
        ValidationResult[][] allValidationResult = new ValidationResult[repositoriesArray.length][];
        for (int repositoryIndex = 0; repositoryIndex < repositoriesArray.length; repositoryIndex++) {
            TransportRepository transportRepository = repositoriesArray[repositoryIndex];
            int loadingSize = transportRepository.getLoadings().size();
            // one result per loading, plus a last one for the repository itself
            ValidationResult[] validationResults = new ValidationResult[loadingSize+1];
            allValidationResult[repositoryIndex] = validationResults;
            StringBuilder message = new StringBuilder();
            // The quantity checks are mutually exclusive, so at most one message is added, and a
            // quantity of zero gives a valid repository entry. When canFixQuantity is true, the
            // autofix message is used for both signs.
            if (transportRepository.getQuantity() > 0) {
                if(transportRepository.canFixQuantity()) {
                    message.append(context.getResources().getString(R.string.err_autofix_unload_quantity));
                } else {
                    message.append(context.getResources().getString(R.string.err_repository_not_empty));
                }
                message.append('\n');
            }
            if (transportRepository.getQuantity() < 0) {
                if(transportRepository.canFixQuantity()) {
                    message.append(context.getResources().getString(R.string.err_autofix_unload_quantity));
                } else {
                    message.append(context.getResources().getString(R.string.err_repository_minus));
                }
                message.append('\n');
            }
            // Stored at index loadingSize, the slot after the last loading entry.
            validationResults[loadingSize] = new ValidationResult(message.length() == 0, message);
            int loadingIndex = 0;
            for (TransportRepository.Loading loading :  transportRepository.getLoadings()) {
                message = new StringBuilder();
                Uri contractUri = loading.getContractUri();
                LoadContractTask.ContractData contract = LoadContractTask.getContractData(contractUri, context);
                ValidationResult validationResult = StandardValidation.validateContract(contract, context);
                // The contract's message is appended whether or not it is valid, so any message it
                // carries makes this loading invalid.
                message.append(validationResult.getMessage());
                LoadPositionTask.PositionData[] positions = LoadPositionTask.getPositions(contractUri, context);
                for (LoadPositionTask.PositionData position : positions) {
                    // The product name prefix tells the user which position each appended message
                    // refers to.
                    Validation.Result positionResult = Validation.validate(position.getProduct().getName() + ": ", position, contract, context);
                    if (!positionResult.isValid) {
                        message.append(positionResult.message);
                    }
                }
                // loadingIndex runs from 0 to loadingSize - 1, filling every slot before the
                // repository entry.
                validationResults[loadingIndex++] = new ValidationResult(message.length() == 0, message);
            }
        }
        return allValidationResult;
    }
}
