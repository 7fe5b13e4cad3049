package ch.torsatec.mdc.common;

import android.content.Context;

/**
 * Reads a field of the app's BuildConfig. The class lies in the app's namespace, which the
 * application id may extend by a flavour suffix (ch.torsatec.mdc.reporting.mdm).
 */
public final class BuildConfigUtil {

    private BuildConfigUtil() {
    }

    public static Object getBuildConfigValue(Context context, String fieldName) {
        String pkg = context.getPackageName();
        while (true) {
            try {
                return Class.forName(pkg + ".BuildConfig").getField(fieldName).get(null);
            } catch (ClassNotFoundException e) {
                int dot = pkg.lastIndexOf('.');
                if (dot < 0) {
                    return null;
                }
                pkg = pkg.substring(0, dot);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
    }
}
