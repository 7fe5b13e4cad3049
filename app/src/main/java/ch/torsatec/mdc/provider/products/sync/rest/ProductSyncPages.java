/*
 * Tracks which page of a product sync run is being fetched and, where the server reports it, how
 * many pages the run has in total. observe turns a saved token, the current run id and the request
 * sequence into a Cursor whose ordinal counts pages within that run. remaining asks an HTTP
 * endpoint how many pages are left, and Cursor.withRemainingPages folds that answer into a total.
 * position hands ordinal and total to ProductSyncProgress. Between calls the Cursor survives only
 * as the string from encode, which decode reads back.
 */
package ch.torsatec.mdc.provider.products.sync.rest;

import ch.torsatec.mdc.provider.products.sync.ProductSyncProgress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class ProductSyncPages {
    /**
     * Returned by remaining for a 404 or 405 reply; withRemainingPages turns it into a cursor
     * marked metadataUnsupported, so canRequestMetadata stops asking.
     */
    static final int UNSUPPORTED = -1;
    /**
     * Bodies longer than this many bytes make remaining return 0 instead of being parsed.
     */
    private static final int MAX_RESPONSE_BYTES = 256;
    private static final int CONNECT_TIMEOUT_MILLIS = 600;
    private static final int FIRST_PAGE_READ_TIMEOUT_MILLIS = 2_500;

    private ProductSyncPages() {
    }

    /**
     * Example: token "r|3|2|false|5", runId "r" and sequence 4 give ordinal 3 and keep total 5,
     * while the same token with sequence 3 keeps ordinal 2. Sequence 0 always gives ordinal 1. Any
     * other case gives ordinal 0: a different run id, an unreadable token, a lower sequence, or a
     * stored ordinal of 0.
     */
    static Cursor observe(String token, String runId, int sequence) {
        Cursor cursor = Cursor.decode(token);
        boolean sameRun = cursor != null && cursor.runId().equals(runId);
        boolean unsupported = sameRun && cursor.metadataUnsupported();
        int ordinal = 0;
        if (sequence == 0) {
            ordinal = 1;
        } else if (sameRun && cursor.ordinal() > 0 && sequence == cursor.sequence()) {
            ordinal = cursor.ordinal();
        } else if (sameRun && cursor.ordinal() > 0 && cursor.ordinal() < Integer.MAX_VALUE && sequence > cursor.sequence()) {
            ordinal = cursor.ordinal() + 1;
        }
        return new Cursor(runId, sequence, ordinal, unsupported, sameRun ? cursor.total() : 0);
    }

    /**
     * Returns the positive remainingPages value from the JSON reply, UNSUPPORTED for 404 or 405,
     * and 0 otherwise. That covers a null connection, other status codes, oversized bodies, a
     * missing or non-integer field, and I/O or JSON errors.
     */
    static int remaining(HttpURLConnection connection, boolean firstPage) {
        if (connection == null) {
            return 0;
        }
        try {
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            // The first page gets a longer read timeout than later pages.
            connection.setReadTimeout(firstPage ? FIRST_PAGE_READ_TIMEOUT_MILLIS : CONNECT_TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_NOT_FOUND || response == HttpURLConnection.HTTP_BAD_METHOD) {
                return UNSUPPORTED;
            }
            if (response != HttpURLConnection.HTTP_OK) {
                return 0;
            }
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[64];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // The size is checked before writing, so the buffer never grows past
                    // MAX_RESPONSE_BYTES.
                    if (output.size() + read > MAX_RESPONSE_BYTES) {
                        return 0;
                    }
                    output.write(buffer, 0, read);
                }
                Object value = new JSONObject(new String(output.toByteArray(), StandardCharsets.UTF_8)).opt("remainingPages");
                return value instanceof Integer && (Integer) value > 0 ? (Integer) value : 0;
            }
        } catch (IOException | JSONException ignored) {
            return 0;
        } finally {
            connection.disconnect();
        }
    }

    record Cursor(
        String runId,
        int sequence,
        int ordinal,
        boolean metadataUnsupported,
        int total
    ) {
        /**
         * The field order here must match the indices decode reads.
         */
        String encode() {
            return runId + "|" + sequence + "|" + ordinal + "|" + metadataUnsupported + "|" + total;
        }

        static Cursor decode(String token) {
            if (token == null) {
                return null;
            }
            String[] value = token.split("\\|", -1);
            // Four-field tokens are accepted and read with total 0; an empty run id or any
            // negative number makes the token unreadable.
            if ((value.length != 4 && value.length != 5) || value[0].isEmpty()) {
                return null;
            }
            try {
                int sequence = Integer.parseInt(value[1]);
                int ordinal = Integer.parseInt(value[2]);
                int total = value.length == 5 ? Integer.parseInt(value[4]) : 0;
                if (sequence < 0 || ordinal < 0 || total < 0) {
                    return null;
                }
                return new Cursor(value[0], sequence, ordinal, Boolean.parseBoolean(value[3]), total);
            } catch (NumberFormatException exception) {
                return null;
            }
        }

        /**
         * Metadata is requested only once the ordinal is known, no total is stored yet and the
         * server has not answered 404 or 405.
         */
        boolean canRequestMetadata() {
            return ordinal > 0 && total == 0 && !metadataUnsupported;
        }

        Cursor withRemainingPages(int remaining) {
            if (remaining == UNSUPPORTED) {
                return new Cursor(runId, sequence, ordinal, true, 0);
            }
            // Counts the pages before the current one plus the remaining count, so ordinal 3 and
            // remaining 4 give 6. The sum is computed in long, so a result past Integer.MAX_VALUE
            // leaves the cursor unchanged instead of wrapping.
            long totalPages = (long) ordinal - 1L + (long) remaining;
            if (ordinal <= 0 || remaining <= 0 || totalPages > Integer.MAX_VALUE) {
                return this;
            }
            return new Cursor(runId, sequence, ordinal, false, (int) totalPages);
        }

        ProductSyncProgress.PagePosition position() {
            if (ordinal <= 0) {
                return null;
            }
            // A total smaller than the ordinal, including the unset 0, is reported as 0.
            return new ProductSyncProgress.PagePosition(ordinal, total < ordinal ? 0 : total);
        }
    }
}
