/*
 * Queues ContentProviderOperations and applies them in one applyBatch call to a single authority,
 * returning one result URI per operation in queue order. executeOrThrow passes provider failures
 * to the caller, while execute reports and logs them and returns an empty list instead. The queue
 * is shared between add and execute, so an instance is meant for one batch at a time.
 */
package ch.torsatec.mdc.provider.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import ch.torsatec.mdc.common.util.AcoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that wraps ContentResolver.applyBatch. Operations are collected and applied
 * in a single batch; the queue is cleared after every execution.
 */
public final class BatchOperation {
    private final String TAG = "BatchOperation";
    private final ContentResolver resolver;
    private final String authority;
    /**
     * Queue order is the order applyBatch applies the operations and the order of the returned
     * URIs.
     */
    private final ArrayList<ContentProviderOperation> operations;

    public BatchOperation(ContentResolver resolver, String authority) {
        this.resolver = resolver;
        this.authority = authority;
        operations = new ArrayList<>();
    }

    public int size() {
        return operations.size();
    }

    public void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    /**
     * An empty return can mean either that nothing was queued or that the batch failed.
     */
    public List<Uri> execute() {
        try {
            return executeOrThrow();
        } catch (OperationApplicationException | RemoteException e) {
            AcoLog.submitException(e);
            AcoLog.e(TAG, "storing data failed", e);
            return new ArrayList<>();
        }
    }

    public List<Uri> executeOrThrow() throws OperationApplicationException, RemoteException {
        List<Uri> result = new ArrayList<>();

        // With nothing queued the resolver is never called.
        if (operations.isEmpty()) {
            return result;
        }

        try {
            ContentProviderResult[] contentProviderResults =
                    resolver.applyBatch(authority, operations);

            // Every queued operation must have produced a result
            if (contentProviderResults != null && contentProviderResults.length == operations.size()) {
                for (ContentProviderResult contentProviderResult : contentProviderResults) {
                    result.add(contentProviderResult.uri);
                }
            } else {
                // For example, three queued operations but two results end up here.
                throw new OperationApplicationException("Incomplete provider batch results");
            }
        } finally {
            // Cleared in finally, so a failed batch is dropped and not sent again by the next
            // execute.
            operations.clear();
        }

        return result;
    }
}
