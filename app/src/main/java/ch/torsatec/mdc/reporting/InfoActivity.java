/*
 * Shows an about page in a WebView. getHtml assembles one HTML table listing the business name,
 * the first account of type ch.torsatec.account, app version and last update time, enabled
 * features, last sync time and the grouped Android ID. onCreate then loads that page at the zoom
 * scale stored in the preferences. The business, user, version and hardware ID rows always write
 * their label cell but add a value cell only when the value is available.
 */
package ch.torsatec.mdc.reporting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.reporting.scanner.ScannerHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.Set;

import net.welvobex.base.codes.ScannerSupport;

public class InfoActivity extends Activity {
	
	private static DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.info, null);
        setContentView(view);

        WebView wv = (WebView)findViewById(R.id.info_view);
        int scale = Preferences.getStoredWebviewScale(this);
        wv.setInitialScale(scale);
        // No base URL is passed; the generated page is inline HTML without relative references.
        wv.loadDataWithBaseURL(null, getHtml(), "text/html", "UTF-8", null);
        wv.requestLayout();
    }
	
	
	private String getHtml() {
		StringBuilder r = new StringBuilder();
		r.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">");
		r.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"></head><body><h1>");
		r.append(getString(R.string.application_name));
		r.append("</h1><h3>");
		r.append(getString(R.string.application_vendor));
		r.append("</h3><table><tr><td>");
		r.append(getString(R.string.application_business));
		r.append("</td>");

        LoadBusinessTask.BusinessData data = LoadBusinessTask.getBusinessData(this);
		if (data != null) {
            r.append("<td>");
            r.append(data.getName());
            r.append("</td>");
        }
		r.append("</tr><tr><td>");
		r.append(getString(R.string.application_user));
		r.append("</td>");

		AccountManager mgr = AccountManager.get(this);
		
		// Only the first matching account is shown; with none, the user row has just its label.
		Account[] accounts = mgr.getAccountsByType("ch.torsatec.account");
		if (accounts.length > 0) {
			r.append("<td><b>");
			r.append(accounts[0].name);
			r.append("</b></td>");
		}
		
		r.append("</tr><tr><td>");
		r.append(getString(R.string.application_version));
		r.append("</td>");
		
		PackageInfo pInfo;
		// If the app's own package info can't be found, the version row keeps only its label.
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			r.append("<td><b>");
	        r.append(pInfo.versionName+" ("+Integer.toString(pInfo.versionCode)+")");
			r.append("</b><br>");
			// lastUpdateTime is in epoch milliseconds, so it converts directly to a Date for the
			// formatted resource string.
			r.append(getString(R.string.version_whatever,new Date(pInfo.lastUpdateTime)));
			r.append("</td>");
			
		} catch (PackageManager.NameNotFoundException e) {
		}
		r.append("</tr><tr><td>");
		r.append(getString(R.string.installed_features));
		r.append("</td><td>");
		// sep stays empty until the first feature is written, so <br> appears only between
		// entries, never before the first.
		String sep = "";
		Set<ScannerSupport> scannerSupportSet = ScannerHelper.configuredFeatures(this);
		try (final Cursor cursor = getContentResolver().query(Configuration.Business.CONTENT_URI, new String[]{"locationTraceEneabled"}, null, null, null)) {
			if (cursor.moveToNext()) {
				// The business configuration stores the location-trace switch as an integer with 1
				// meaning on; an empty result lists no location feature.
				boolean enabled = cursor.getInt(0) == 1;
				if (enabled) {
					r.append(getResources().getString(R.string.location_trace_title));
					sep = "<br>";
				}
			}
		}
		for(ScannerSupport scanner : scannerSupportSet) {
			r.append(sep);
			r.append(scanner.moduleTitle());
			sep = "<br>";
		}
		r.append("</td></tr><tr><td>");
		r.append(getString(R.string.application_last_sync));
		r.append("</td><td>");
		if (TorsatecAccount.isDataCurrent(this, false)) {
			// Subtracting lastSyncSince from the current time gives the moment of the last sync;
			// isDataCurrent only picks which wording presents it.
			r.append(getString(R.string.version_current,new Date(System.currentTimeMillis()-TorsatecAccount.lastSyncSince(this))));
		} else {
			r.append(getString(R.string.version_outdated,new Date(System.currentTimeMillis()-TorsatecAccount.lastSyncSince(this))));
		}
		r.append("</td></tr><tr><td>");

		r.append(getString(R.string.hardware_id));
		r.append("</td>");
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId != null) {
			r.append("<td>");
			char[] cs = deviceId.toCharArray();

			// group the id into blocks of four characters separated by dots
			StringBuilder dF = new StringBuilder();
			// Walking from the end and prepending, a dot lands after each character whose index i
			// satisfies (i+1)%4==0, except the last character. A 16-character id abcdefghijklmnop
			// becomes abcd.efgh.ijkl.mnop, and abcdef becomes abcd.ef.
			for(int i=cs.length-1;i>=0;i--) {
				if (i > 0 && i < cs.length-1) {
					if ((i+1) % 4 == 0) dF.insert(0, '.');
				}
				dF.insert(0, cs[i]);
			}

			r.append(dF);
			r.append("</td>");
		}
		r.append("</tr></table></body></html>");
		return r.toString();
	}
	

}
