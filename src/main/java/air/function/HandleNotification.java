package air.function;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The app's status-bar notifications: shows one, and CancalAll removes all of them.
 */
public class HandleNotification {
	private final Context Acontext;
	private final NotificationManager Nm;

	public HandleNotification(Context context) {
		this.Acontext = context;
		this.Nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Shows a notification with the app icon under Id (a later one with the same Id replaces it).
	 * Touching it starts Ai when Ai is not null, and removes it.
	 */
	@SuppressWarnings("deprecation")
	public void ShowNotification(int Id, String Title, String Text, Intent Ai) {
		Notification.Builder Nb = new Notification.Builder(Acontext)
				.setSmallIcon(air.actionbar.R.drawable.ic_launcher)
				.setContentTitle(Title)
				.setContentText(Text)
				.setTicker(Text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		if (Ai != null) {
			Ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The request code is the Id, so each notification keeps its own extras.
			Nb.setContentIntent(PendingIntent.getActivity(Acontext, Id, Ai, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		Nm.notify(Id, Nb.getNotification());
	}

	public void CancalAll() {
		Nm.cancelAll();
	}
}
