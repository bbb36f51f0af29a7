package com.cynora.thinkchatsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cynora.thinkchatsdk.DB.TCDBHelper;
import com.cynora.thinkchatsdk.DB.TCMessageTable;
import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyMessageListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stands in for the ThinkChat SDK: the chat client. It talks to the chat relay (the stub server,
 * port 8091) over a plain socket, one JSON object per line:
 *   to the relay    {"type":"login","user":member_no,"pwd":password,"domain":host name}
 *                   {"type":"send","message":{...the whole TCMessage...}}
 *   from the relay  {"type":"login","ok":true} or {"type":"login","ok":false,"msg":why}
 *                   {"type":"receipt","tag":message tag,"id":message id}
 *                   {"type":"error","tag":message tag,"code":n,"msg":why}
 *                   {"type":"message","message":{...}}
 *                   {"type":"conflict"} (the same member logged in elsewhere; the relay hangs up)
 * Login results come on the main thread, send results on a background thread; received messages
 * are stored in TCMessageTable and handed to the notify listener on a background thread (those
 * that arrive before a listener is set wait for it).
 */
public class TCChatManager
{
	private static TCChatManager Instance;
	private Context Acontext;
	private String LogisticServer;
	private Link Current;
	private TCNotifyMessageListener NotifyListener;
	private final ArrayList<TCMessage> Waiting = new ArrayList<TCMessage>();
	/** The last message of each conversation, by the other member's id. */
	private final HashMap<String, TCMessage> Sessions = new HashMap<String, TCMessage>();
	private final ExecutorService SendThread = Executors.newSingleThreadExecutor(TCChatManager::Daemon);
	private final ExecutorService NotifyThread = Executors.newSingleThreadExecutor(TCChatManager::Daemon);
	/** Logins run one after another, so that each ends the connection of the one before. */
	private final ExecutorService LoginThread = Executors.newSingleThreadExecutor(TCChatManager::Daemon);

	public static synchronized void init(Context context)
	{
		getInstance().Acontext = context.getApplicationContext();
	}

	public static synchronized TCChatManager getInstance()
	{
		if (Instance == null)
			Instance = new TCChatManager();
		return Instance;
	}

	/** The logistics (file) server's address; kept only, the stand-in sends files by URL. */
	public void setLogitiscServer(String Url)
	{
		LogisticServer = Url;
	}

	public void setNotifyMessageListener(final TCNotifyMessageListener Listener)
	{
		NotifyThread.execute(() -> {
			NotifyListener = Listener;
			for (TCMessage TcMsg : Waiting)
				Listener.doComplete(TcMsg);
			Waiting.clear();
		});
	}

	public synchronized void addSession(TCMessage TcMsg)
	{
		Sessions.put(TcMsg.getFromId(), TcMsg);
	}

	/** Connects and logs in on the login thread; the previous connection, if any, ends. */
	public void loginXmpp(final String Host, final String Port, final String HostName, final String User,
			final String Pwd, final LoginListenser Listener)
	{
		LoginThread.execute(() -> Login(Host, Port, HostName, User, Pwd, Listener));
	}

	private void Login(String Host, String Port, String HostName, String User, String Pwd, final LoginListenser Listener)
	{
		Link L = null;
		// The notify listener belongs to a login: until the new one is set, messages wait.
		NotifyThread.execute(() -> NotifyListener = null);
		try
		{
			synchronized (this)
			{
				if (Current != null)
					Current.Close();
				Current = null;
			}
			Socket Sock = new Socket();
			Sock.connect(new InetSocketAddress(Host, Integer.parseInt(Port)), 10000);
			L = new Link(Sock);
			L.Write(new JSONObject().put("type", "login").put("user", User).put("pwd", Pwd).put("domain", HostName));
			String Line = L.In.readLine();
			final JSONObject Reply = new JSONObject(Line == null ? "{\"msg\":\"The chat server hung up.\"}" : Line);
			if (!Reply.optBoolean("ok"))
			{
				L.Close();
				OnMain(() -> Listener.onFailed(Reply.optString("msg")));
				return;
			}
			synchronized (this)
			{
				Current = L;
			}
		}
		catch (final Exception Err)
		{
			if (L != null)
				L.Close();
			OnMain(() -> Listener.onFailed(Err.toString()));
			return;
		}
		OnMain(Listener::onSuccess);
		final Link Reading = L;
		Daemon(() -> Read(Reading, Listener)).start();
	}

	/** Reads the relay's lines until the connection ends. */
	private void Read(Link L, final LoginListenser Listener)
	{
		try
		{
			String Line;
			while ((Line = L.In.readLine()) != null)
			{
				JSONObject Jo = new JSONObject(Line);
				String Type = Jo.getString("type");
				if (Type.equals("message"))
				{
					Received(TCMessage.fromJson(Jo.getJSONObject("message")));
				}
				else if (Type.equals("receipt"))
				{
					Pending P = L.Take(Jo.getString("tag"));
					if (P != null)
					{
						P.TcMsg.setMessageID(Jo.getString("id"));
						P.Listener.doComplete(P.TcMsg);
					}
				}
				else if (Type.equals("error"))
				{
					Pending P = L.Take(Jo.getString("tag"));
					if (P != null)
						P.Listener.onError(P.TcMsg, new TCError(Jo.getInt("code"), Jo.getString("msg")));
				}
				else if (Type.equals("conflict"))
				{
					// A connection that a newer login has replaced has no conflict to report.
					synchronized (this)
					{
						if (Current == L)
							OnMain(Listener::onConflict);
					}
					break;
				}
			}
		}
		catch (Exception Err)
		{
			Log.d("TCChatManager", "connection ended: " + Err);
		}
		synchronized (this)
		{
			if (Current == L)
				Current = null;
		}
		L.Close();
		// Messages still waiting for a receipt on this connection have not arrived.
		for (Pending P : L.TakeAll())
			P.Listener.onError(P.TcMsg, new TCError(2, "The connection to the chat server ended."));
	}

	private void Received(final TCMessage TcMsg)
	{
		NotifyThread.execute(() -> {
			try
			{
				new TCMessageTable(TCDBHelper.getInstance(Acontext).getWritableDatabase()).insert(TcMsg);
			}
			catch (Exception Err)
			{
				Log.e("TCChatManager", "storing a message: " + Err);
			}
			if (NotifyListener == null)
				Waiting.add(TcMsg);
			else
				NotifyListener.doComplete(TcMsg);
		});
	}

	/** Sends on a background thread; the result comes through the listener. */
	public void sendMessage(final TCMessage TcMsg, final TCMessageListener Listener)
	{
		SendThread.execute(() -> {
			Link L;
			synchronized (TCChatManager.this)
			{
				L = Current;
			}
			if (L == null)
			{
				Listener.onError(TcMsg, new TCError(1, "Not logged in to the chat server."));
				return;
			}
			L.Put(TcMsg.getMessageTag(), new Pending(TcMsg, Listener));
			try
			{
				L.Write(new JSONObject().put("type", "send").put("message", TcMsg.toJson()));
			}
			catch (Exception Err)
			{
				if (L.Take(TcMsg.getMessageTag()) != null)
					Listener.onError(TcMsg, new TCError(2, Err.toString()));
			}
		});
	}

	private static void OnMain(Runnable R)
	{
		new Handler(Looper.getMainLooper()).post(R);
	}

	private static Thread Daemon(Runnable R)
	{
		Thread T = new Thread(R, "TCChatManager");
		T.setDaemon(true);
		return T;
	}

	/** A sent message and who wants its result. */
	private static class Pending
	{
		final TCMessage TcMsg;
		final TCMessageListener Listener;

		Pending(TCMessage TcMsg, TCMessageListener Listener)
		{
			this.TcMsg = TcMsg;
			this.Listener = Listener;
		}
	}

	/** One connection to the relay and the sends still waiting for their receipt on it. */
	private static class Link
	{
		final Socket Sock;
		final BufferedReader In;
		final Writer Out;
		private final HashMap<String, Pending> Sending = new HashMap<String, Pending>();

		Link(Socket Sock) throws IOException
		{
			this.Sock = Sock;
			In = new BufferedReader(new InputStreamReader(Sock.getInputStream(), "UTF-8"));
			Out = new OutputStreamWriter(Sock.getOutputStream(), "UTF-8");
		}

		synchronized void Write(JSONObject Jo) throws IOException
		{
			Out.write(Jo.toString() + "\n");
			Out.flush();
		}

		synchronized void Put(String Tag, Pending P)
		{
			Sending.put(Tag, P);
		}

		synchronized Pending Take(String Tag)
		{
			return Sending.remove(Tag);
		}

		synchronized ArrayList<Pending> TakeAll()
		{
			ArrayList<Pending> All = new ArrayList<Pending>(Sending.values());
			Sending.clear();
			return All;
		}

		void Close()
		{
			try
			{
				Sock.close();
			}
			catch (IOException Err)
			{
				Log.d("TCChatManager", "close: " + Err);
			}
		}
	}
}
