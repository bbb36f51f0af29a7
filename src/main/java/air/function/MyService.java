/*
 * Runs a started service that, on its first start, registers one broadcast receiver for six custom
 * actions behind a permission, and unregisters it when destroyed; the Mr field links the two
 * steps.
 */
package air.function;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class MyService extends Service {

	// Receiver registered in onStart, kept so the same instance can be unregistered
	private MsgReceiver Mr;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can only start this service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startid) {

		// onStart runs on every start request, so this check keeps later starts from registering a
		// second receiver.
		if (Mr != null) {
			return;
		}
		Mr = new MsgReceiver();
		IntentFilter If = new IntentFilter();
		If.addAction("air.meiyo.intent.action.CheckMe");
		If.addAction("air.meiyo.intent.action.Interesting");
		If.addAction("air.meiyo.intent.action.OnLine");
		If.addAction("air.meiyo.intent.action.PhotoContent");
		If.addAction("air.meiyo.intent.action.ReceiveMsg");
		If.addAction("air.meiyo.intent.action.MyShareContent");
		// Only senders holding this permission reach the receiver, and the null handler runs it on
		// the main thread.
		this.registerReceiver(Mr, If, "air.zhiji.meiyo.permission.MESSAGE", null);

	}

	@Override
	public void onDestroy() {

		// The null check skips unregistering when nothing was registered.
		if (Mr != null) {
			this.unregisterReceiver(Mr);
			Mr = null;
		}
	}
}
