package ch.torsatec.mdc.provider.contracts.sync;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import ch.torsatec.mdc.common.util.AcoLog;

/**
 * Service to handle Account sync. It instantiates the sync adapter named in
 * its "adapter_class" meta data and returns its IBinder.
 */
public class SyncService extends Service {
  private static final String TAG = "SyncService";
  private static final Object syncAdapterLock = new Object();
  private static AbstractThreadedSyncAdapter syncAdapter = null;

  @Override
  public void onCreate() {
    // The adapter is static and shared by all instances of this service. It is created at most
    // once, under the lock. The meta data is still read on every onCreate.
    synchronized (syncAdapterLock) {
      try {
        ComponentName c = new ComponentName(this, getClass());
        ServiceInfo info = getPackageManager().getServiceInfo(c, PackageManager.GET_META_DATA);
        String adapterClass = info.metaData.getString("adapter_class");
        if (syncAdapter == null) {
          syncAdapter = (AbstractThreadedSyncAdapter)
              Class.forName(adapterClass)
                  .getConstructor(Context.class).newInstance(getApplicationContext());
        }
      } catch (Exception e) {
        AcoLog.w(TAG, e);
        AcoLog.submitException(e);
        // Failure is rethrown so that the service cannot start without an adapter.
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Relies on onCreate having run first, because it sets syncAdapter.
    return syncAdapter.getSyncAdapterBinder();
  }

}
