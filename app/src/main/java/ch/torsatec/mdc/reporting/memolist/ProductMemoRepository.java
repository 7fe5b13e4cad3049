package ch.torsatec.mdc.reporting.memolist;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The product memo list: products noted for later reports, by server id with their names, kept in
 * the app's private preferences.
 */
public class ProductMemoRepository {

    private static final String FILE_NAME = "productMemoList";

    private ProductMemoRepository() {
        // static class
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void addProduct(String serverId, String name, Context context) {
        getPrefs(context).edit().putString(serverId, name).apply();
    }

    public static void delete(String serverId, Context context) {
        getPrefs(context).edit().remove(serverId).apply();
    }

    public static boolean isEmpty(Context context) {
        return getPrefs(context).getAll().isEmpty();
    }

    /**
     * @return server id -> product name of each noted product
     */
    public static Map<String, String> getEntries(Context context) {
        Map<String, String> entries = new HashMap<>();
        getPrefs(context).getAll().forEach((id, name) -> entries.put(id, (String) name));
        return entries;
    }
}
