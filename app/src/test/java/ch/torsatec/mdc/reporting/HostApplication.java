package ch.torsatec.mdc.reporting;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * ReportingApplication as Android starts it: Android creates the manifest's content providers
 * (among them FirebaseInitProvider, which starts FirebaseApp) before Application.onCreate, which
 * Robolectric leaves to the first query; this host does it first.
 */
public class HostApplication extends ReportingApplication {
    @Override
    public void onCreate() {
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
