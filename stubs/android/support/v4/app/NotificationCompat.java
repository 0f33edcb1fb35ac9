// Stand-in for the support library's NotificationCompat, with the member names its caller uses;
// each call is handed on to android.app.Notification.Builder, which does the work.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		/** The title. */
		public Builder a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** The text. */
		public Builder b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** The large icon. */
		public Builder a(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		/** Ongoing. */
		public Builder a(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		/** The small icon. */
		public Builder a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** The content intent. */
		public Builder a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/** Builds the notification. */
		public Notification a() {
			return builder.build();
		}
	}
}
