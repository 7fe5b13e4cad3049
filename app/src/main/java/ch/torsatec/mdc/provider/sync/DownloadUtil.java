/*
 * Builds authenticated HttpURLConnections for endpoints under "welvobex-download2-TORSATEC", using
 * the origin from the WELVOBEX_ORIGIN build-config value. Each public method adds its query
 * parameters and a bearer header taken from the account's stored password. They return null when
 * no account or token exists. openConnection does not connect, so the caller still chooses the
 * request method and starts the request.
 */
package ch.torsatec.mdc.provider.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;

import ch.torsatec.mdc.common.BuildConfigUtil;
import ch.torsatec.mdc.provider.sync.rest.LocalBackendOrigin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class DownloadUtil {
    static final String TAG = "DownloadUtil";

    public static final HttpURLConnection createMediaConnection(String identity, Date since, Context context) throws IOException {

        AccountManager accountManager = AccountManager.get(context);

        // Only the first account of type "ch.torsatec.account" is used; null is returned when
        // there is none.
        Account[] accounts = accountManager.getAccountsByType("ch.torsatec.account");
        if (accounts.length == 0) {
            return null;
        }

        final Uri.Builder builder = downloadUri(context, "media");
        builder.appendQueryParameter("identity", identity);
        // The time is sent as epoch milliseconds, so new Date(0) becomes "0".
        builder.appendQueryParameter("since", Long.toString(since.getTime()));

        final String legacyToken = accountManager.getPassword(accounts[0]);
        return connect(builder, legacyToken);
    }

    public static HttpURLConnection createProductSyncPagesConnection(Context context, Account account,
            String productFeedLabel, int localGeneration, Date productSyncLastSyncTime,
            int sequenceNumber) throws IOException {
        String legacyToken = AccountManager.get(context).getPassword(account);
        // A null or empty password returns null before any URL is built.
        if (legacyToken == null || legacyToken.isEmpty()) {
            return null;
        }
        Uri.Builder builder = downloadUri(context, "product-sync-pages");
        builder.appendQueryParameter("lastGeneration", Integer.toString(localGeneration));
        // Epoch milliseconds, the same encoding as "since" in the media request.
        builder.appendQueryParameter("lastSyncTime", Long.toString(productSyncLastSyncTime.getTime()));
        builder.appendQueryParameter("sequenceNumber", Integer.toString(sequenceNumber));
        HttpURLConnection connection = connect(builder, legacyToken);
        // The header can still be added because connect only opened the connection and nothing has
        // been sent yet.
        connection.setRequestProperty("X-Welvobex-Product-Feed", productFeedLabel);
        return connection;
    }

    /**
     * Builds "<WELVOBEX_ORIGIN>/welvobex-download2-TORSATEC/<method>" from the build config origin.
     */
    private static Uri.Builder downloadUri(Context context, String method) {
        // The origin is rebuilt from build config on every call rather than cached.
        LocalBackendOrigin origin = LocalBackendOrigin.from(
                (String) BuildConfigUtil.getBuildConfigValue(context, "WELVOBEX_ORIGIN"));
        return origin.uriBuilder()
                .appendPath("welvobex-download2-TORSATEC")
                .appendPath(method);
    }

    private static HttpURLConnection connect(Uri.Builder builder, String legacyToken)
            throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        // The stored password is sent unchanged as the bearer token.
        connection.setRequestProperty("Authorization", "Bearer " + legacyToken);
        return connection;
    }
}
