package ch.torsatec.mdc.provider.sync;

import android.content.Context;
import android.content.Intent;

import ch.torsatec.mdc.provider.R;

import net.welvobex.model.interface1.cci.SyncStatus;

/**
 * Builds localized sync progress messages and broadcasts them with the action and extras defined
 * in TorsatecAccount.
 */
public class ProgressHelper
{
	private ProgressHelper()
	{
	}

	/**
	 * Handles START-before-CONTINUE validation for a feed based sync provider.
	 *
	 * @param context current context used for resources and broadcasting
	 * @param status validation result of the feed sync
	 * @param authorityResId provider authority name resource
	 * @param missingFeedResId localized feed name resource used in the message
	 * @return true, if sync should stop immediately
	 */
	public static boolean reportMissingFeedAtStart( Context context, SyncStatus status, int authorityResId, int missingFeedResId )
	{
		// Only MUST_RESTART stops the sync. Any other status, including null, returns false
		// without broadcasting.
		if ( status != SyncStatus.MUST_RESTART )
		{
			return false;
		}

		// The missing feed is passed by its localized name as the single format argument.
		publishProgress( context, authorityResId, R.string.progress_sync_feed_missing, context.getString( missingFeedResId ) );
		return true;
	}

	/**
	 * Broadcasts a user facing sync progress message for the provided authority.
	 *
	 * @param context current context used for resources and broadcasting
	 * @param authorityResId provider display name resource
	 * @param messageResId message resource id
	 * @param messageArgs optional format arguments for the message
	 */
	public static void publishProgress( Context context, int authorityResId, int messageResId, Object... messageArgs )
	{
		// The number and types of messageArgs must match the placeholders in the message resource.
		String message = context.getString( messageResId, messageArgs );
		String authority = context.getString( authorityResId );

		// Receivers tell providers apart by the provider extra. The timestamp records when the
		// broadcast was sent.
		Intent intent = new Intent( TorsatecAccount.SYNC_PROGRESS_ACTION );
		intent.putExtra( TorsatecAccount.SYNC_PROGRESS_MESSAGE, message );
		intent.putExtra( TorsatecAccount.SYNC_PROGRESS_TIMESTAMP, System.currentTimeMillis() );
		intent.putExtra( TorsatecAccount.SYNC_PROGRESS_PROVIDER, authority );
		context.sendBroadcast( intent );
	}
}
