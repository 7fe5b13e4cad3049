/*
 * Posts, cancels and sets up status bar notifications on one default channel. Each notifiy variant
 * builds a notification with the warning icon, the current time and auto-cancel, then posts it
 * under the caller's id. Posting again with the same id replaces the earlier notification, and
 * clear removes it. createNotificationChannel registers CHANNEL_ID and must run before posting on
 * Android 8.0 and newer, where notifications on an unregistered channel are not shown.
 */
package ch.torsatec.mdc.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

public final class NotificationHelper {
   /**
    * Fixed ids, one per kind of notification, so each kind has at most one notification showing
    * and can be cleared by its id.
    */
   public static final int ID_SYNC = 1;
   public static final int ID_LOCATION = 2;
   public static final int ID_SCALE_OR_SCANNER = 3;
   public static final int ID_MSG = 4;
   public static final int ID_SCALE = 5;
   public static final int ID_SCANNER_SERVICE = 6;
   public static final int ID_BARCODE = 7;
   public static final int ID_LOCATION_TRACE = 8;

   /**
    * Channel id shared by every builder call and by the channel registration; both sides must use
    * the same value.
    */
   public final static String CHANNEL_ID = "welvobex.notification.default";

   private NotificationHelper() {
      // disabled constructor
   }

   /**
    * Shows the exception's message, or its simple class name when the message is null, under the
    * title string txtId.
    */
   public static void notifiyException(Context context, int notificatonId, int txtId, Exception e) {
      final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
      builder.setContentTitle(context.getResources().getString(txtId));
      if (e.getMessage() != null) {
         builder.setContentText(e.getMessage());
      } else {
         builder.setContentText(e.getClass().getSimpleName());
      }
      builder.setSmallIcon(R.drawable.notification_warn);
      builder.setWhen(System.currentTimeMillis());
      // Auto-cancel removes the notification when the user taps it.
      builder.setAutoCancel(true);

      final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.notify(notificatonId, builder.build());
   }

   /**
    * Cancels the notification posted under the same id; nothing happens if none is showing.
    */
   public static void clear(final Context context, final int notificationId) {
      final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.cancel(notificationId);
   }

   public static void notifiy(final Context ctx, final int notificationId, final int titleId, final int msgId) {
      final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID);
      builder.setContentTitle(ctx.getResources().getString(titleId));
      builder.setContentText(ctx.getResources().getString(msgId));
      builder.setSmallIcon(R.drawable.notification_warn);
      builder.setAutoCancel(true);
      builder.setWhen(System.currentTimeMillis());
      final NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.notify(notificationId, builder.build());
   }

   /**
    * Like the resource variant above, but the system cancels the notification after timoutAfter
    * milliseconds, and it sets the default notification sound.
    */
   public static void notifiy(final Context ctx, final int notificationId, final int titleId, final int msgId, long timoutAfter) {
      final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID);
      builder.setContentTitle(ctx.getResources().getString(titleId));
      builder.setContentText(ctx.getResources().getString(msgId));
      builder.setSmallIcon(R.drawable.notification_warn);
      builder.setAutoCancel(true);
      builder.setWhen(System.currentTimeMillis());
      builder.setTimeoutAfter(timoutAfter);
      builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
      final NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.notify(notificationId, builder.build());
   }
   
   /**
    * Posts literal title and text strings instead of string resources.
    */
   public static void notifiy(final Context context, int notificatonId, final String title, final String text) {
      final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
      builder.setContentTitle(title);
      builder.setContentText(text);
      builder.setSmallIcon(R.drawable.notification_warn);
      builder.setWhen(System.currentTimeMillis());
      builder.setAutoCancel(true);

      final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.notify(notificatonId, builder.build());
   }

   public static void createNotificationChannel(final Context context) {

      // Create the NotificationChannel, but only on API 26+ because
      // the NotificationChannel class is new and not in the support library
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         final CharSequence name = context.getResources().getString(R.string.notification_channel_name);
         final String description = context.getResources().getString(R.string.notification_channel_description);
         final int importance = NotificationManager.IMPORTANCE_DEFAULT;
         final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
         channel.setDescription(description);
         // Register the channel with the system; you can't change the importance
         // or other notification behaviors after this
         final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
         notificationManager.createNotificationChannel(channel);
      }
   }

}
