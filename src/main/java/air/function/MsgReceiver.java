package air.function;

import air.activity.Chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MyService. A received chat message (ReceiveMsg with the sender's ToID, ToName,
 * ToHeadImg and ToSex, as Login's notify listener sends it) becomes a status-bar notification
 * that opens Chat with that sender; a ReceiveMsg with only a "Msg" extra (e.g. SendMessage's
 * send failure) shows that text under the app name.
 */
public class MsgReceiver extends BroadcastReceiver {
	private final CollectInfo Ci = new CollectInfo();

	@Override
	public void onReceive(Context Acontext, Intent It) {
		try {
			if ("air.meiyo.intent.action.ReceiveMsg".equals(It.getAction())) {
				HandleNotification Hnf = new HandleNotification(Acontext);
				String Msg = It.getStringExtra("Msg");
				String ToID = It.getStringExtra("ToID");
				if (ToID != null) {
					Intent Ai = new Intent(Acontext, Chat.class);
					Ai.putExtra("ToID", ToID);
					Ai.putExtra("ToName", It.getStringExtra("ToName"));
					Ai.putExtra("ToHeadImg", It.getStringExtra("ToHeadImg"));
					Ai.putExtra("ToSex", It.getStringExtra("ToSex"));
					// One notification per sender: a newer message replaces that sender's older one.
					Hnf.ShowNotification(ToID.hashCode(), It.getStringExtra("ToName"), Msg, Ai);
				} else {
					Hnf.ShowNotification(0, Acontext.getString(air.actionbar.R.string.app_name), Msg, null);
				}
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}
}
