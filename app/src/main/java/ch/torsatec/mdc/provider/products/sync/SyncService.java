/*
 * A bound service that hosts one sync adapter and returns its binder to callers. The adapter is
 * built once by reflection from the class named in this service's "adapter_class" manifest
 * meta-data. It is kept in a static field that every instance shares, and a lock guards its
 * creation.
 */
package ch.torsatec.mdc.provider.products.sync;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import ch.torsatec.mdc.common.util.AcoLog;

public class SyncService extends Service {
    private static final String TAG = "Products_SyncAdapter";
    private static final Object syncAdapterLock = new Object();
    private static AbstractThreadedSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                try {
                    ComponentName cn = new ComponentName(this, this.getClass());
                    ServiceInfo serviceInfo = getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
                    // The named class needs a public constructor that takes a Context, and it gets
                    // the application context. Any failure is reported, logged and rethrown, so
                    // the service fails to start instead of binding with a null adapter.
                    Class<?> syncAdapterClass = Class.forName(serviceInfo.metaData.getString("adapter_class"));
                    syncAdapter = (AbstractThreadedSyncAdapter) syncAdapterClass
                            .getConstructor(Context.class).newInstance(getApplicationContext());
                } catch (Exception e) {
                    AcoLog.submitException(e);
                    AcoLog.w(TAG, e);
                    throw new RuntimeException(e);
                }
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Depends on onCreate having already set the shared adapter.
        return syncAdapter.getSyncAdapterBinder();
    }
}
