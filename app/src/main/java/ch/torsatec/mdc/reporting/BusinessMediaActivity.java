/*
 * Shows the business media stored by the configuration provider in a Medias view. The media are
 * loaded in the background when the screen is created, and again when the refresh button is
 * pressed; a refresh first runs a configuration sync. Each load runs a RefreshMediaTask: its
 * background step queries the provider, and its onPostExecute, overridden at each call site, hands
 * the array to mediaList. The cancel button only finishes the activity.
 */
package ch.torsatec.mdc.reporting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.config.sync.rest.SyncConfig;
import ch.torsatec.mdc.provider.tasks.MediaData;
import ch.torsatec.mdc.reporting.views.Medias;

public class BusinessMediaActivity extends Activity {
	private static final String TAG = BusinessMediaActivity.class.getSimpleName();
	/**
	 * Assigned in onCreate before the first task is started, because every task's onPostExecute
	 * writes its result into this view.
	 */
	private Medias mediaList;
	
	@Override
	protected void onStart() {
		AcoLog.d(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AcoLog.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AcoLog.d(TAG, "onCreate");
		// The orientation comes from the stored preference and is applied before the layout is
		// inflated.
		this.setRequestedOrientation(Preferences.getScreenOrientation(this));
		ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.business_media, null);
		setContentView(view);
		InsetsHelper.handleInsets(view);
		
		{
			ImageButton btn = (ImageButton) this.findViewById(R.id.cancel_button);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BusinessMediaActivity.this.finish();
				}
			});
		}
		
		{
			mediaList = (Medias) findViewById(R.id.media_list);
			RefreshMediaTask task = new RefreshMediaTask() {
				@Override
				protected void onPostExecute(MediaData[] medias) {
					BusinessMediaActivity.this.mediaList.setMedias(medias, 28, 18);
				}
			};
			// false skips the sync, so the first load only reads what the provider already holds
			// locally.
			task.execute(false);
			
			ImageButton btn = (ImageButton) this.findViewById(R.id.refresh_button);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RefreshMediaTask task = new RefreshMediaTask() {
						@Override
						protected void onPostExecute(MediaData[] medias) {
							BusinessMediaActivity.this.mediaList.setMedias(medias, 28, 18);
						}
					};
					// true makes doInBackground sync the configuration before reading, so newly
					// fetched media appear in the list.
					task.execute(true);
				}
			});
		}
	}
	
	/**
	 * Takes one Boolean that says whether to sync first, and returns the media rows newest first,
	 * ordered by descending _id; a query with no rows gives an empty array.
	 */
	private class RefreshMediaTask extends AsyncTask<Boolean, Void, MediaData[]> {
		@Override	
		protected MediaData[] doInBackground(Boolean... params) {
			if (params.length > 0) {
				if (params[0] != null && params[0].booleanValue()) {
					// Uses the first account of this app's account type; a failed sync only logs a
					// warning, and the list is still read from local data.
					Account account = AccountManager.get(BusinessMediaActivity.this).getAccountsByType("ch.torsatec.account")[0];
					SyncConfig sync = new SyncConfig(BusinessMediaActivity.this);
					if (!sync.performSync(account, true)) {
						AcoLog.w(TAG, "SyncConfig failed");
					}
				}
			}
			
			MediaData[] content = new MediaData[0];
			Cursor c = null;
			try {
				c = BusinessMediaActivity.this.getContentResolver().query(Configuration.Media.BUSINESS_MEDIA_URI, new String[] {
					"_id", "name", "mimeType", "_data", "serverId"
				}, null, null, "_id desc");
				// The array is sized from the cursor count, so each row fills one slot in order;
				// columns are read by their position in the projection above.
				content = new MediaData[c.getCount()];
				int i = 0;
				while (c.moveToNext()) {
					Uri mediaUri = ContentUris.withAppendedId(Configuration.Media.BUSINESS_MEDIA_URI, c.getLong(0));
					String name = c.getString(1);
					String mime = c.getString(2);
					String path = c.getString(3);
					String imageId = c.getString(4);
					content[i++] = new MediaData(name, mediaUri, mime, path, imageId);
				}
			} finally {
				// Any exception raised while closing the cursor is swallowed, so it cannot replace
				// the result or an exception already thrown by the query.
				try {
					c.close();
					AcoLog.d(TAG, "loaded " + content.length + " medias");
				} catch (Exception ignore) {
				}
			}
			return content;
		}
	}
}
