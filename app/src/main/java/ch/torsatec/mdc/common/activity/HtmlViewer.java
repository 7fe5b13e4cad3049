/*
 * Shows HTML in a WebView that is built in code and added to an inflated container, with the
 * screen orientation and initial zoom taken from the stored preferences. The page comes from the
 * HTML_TEXT string extra when that is present, and otherwise from the intent's data URI.
 */
package ch.torsatec.mdc.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.R;
import ch.torsatec.mdc.common.settings.Preferences;

public class HtmlViewer extends Activity {

	public static final String HTML_TEXT = "htmlText";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(Preferences.getScreenOrientation(this));
		LayoutInflater li = getLayoutInflater();
		ViewGroup v = (ViewGroup) li.inflate(R.layout.webview_container, null);
		setContentView(v);
		InsetsHelper.handleInsets(v);

		WebView webview= new WebView(this);
		webview.setInitialScale(Preferences.getStoredWebviewScale(this));
		v.addView(webview);

		Intent intent= getIntent();

		// With a string extra, an asset page is loaded first and then replaced by the given markup
		// with a null base URL; without it, the intent must carry a data URI.
		if ( intent.getStringExtra(HTML_TEXT) != null) {
			webview.loadUrl("file:///android_asset/empty.html");
			webview.loadDataWithBaseURL(null, intent.getStringExtra(HTML_TEXT), "text/html", "UTF-8", null);
		}
		else {
			webview.loadUrl(intent.getData().toString());
		}
	}
}
