package air.activity;

import air.StubServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test support: the other member of a chat. TCChatManager is a singleton that the app's side uses,
 * so this member is a plain client of the stub server's chat relay, speaking its line protocol
 * (see MeiyoServer): it logs in, sends messages shaped as the app sends them and reads what the
 * relay hands it.
 */
final class ChatPeer {
	final String No, Name, Head, Sex = "1";
	private final Writer Out;
	private final LinkedBlockingQueue<JSONObject> Lines = new LinkedBlockingQueue<>();

	/** Registers a new member (a man) and logs it in to the relay. */
	ChatPeer() throws Exception {
		JSONObject Data = StubServer.Register(StubServer.NewEmail(), Map.of("sex", "1", "find_sex", "2")).getJSONObject("data");
		No = Data.getString("member_no");
		Name = Data.getString("nick_name");
		Head = Data.getString("default_photo");
		String Host = System.getenv("MEIYO_SERVER");
		Socket Sock = new Socket(Host == null || Host.isEmpty() ? "127.0.0.1" : Host, 8091);
		Out = new OutputStreamWriter(Sock.getOutputStream(), StandardCharsets.UTF_8);
		BufferedReader In = new BufferedReader(new InputStreamReader(Sock.getInputStream(), StandardCharsets.UTF_8));
		Write(new JSONObject().put("type", "login").put("user", No).put("pwd", "secret1"));
		if (!new JSONObject(In.readLine()).getBoolean("ok"))
			throw new AssertionError("the peer could not log in to the relay");
		Thread Reader = new Thread(() -> {
			try {
				for (String Line; (Line = In.readLine()) != null;)
					Lines.add(new JSONObject(Line));
			} catch (Exception Err) {
				// the test is over
			}
		}, "ChatPeer " + No);
		Reader.setDaemon(true);
		Reader.start();
	}

	private synchronized void Write(JSONObject Jo) throws IOException {
		Out.write(Jo.toString() + "\n");
		Out.flush();
	}

	/**
	 * Sends one message to the member ToId as the app's SendMessage builds it: the text body, the
	 * sender's and receiver's names, head images and sexes, and the extend map (MsgType 1 text,
	 * 2 image with BigImg/SmallImg, 3 voice with Voice/VoiceTime). Waits for the relay's receipt.
	 */
	void Send(String ToId, String ToName, String Text, String MsgType, Map<String, String> Extend, long SendTime) throws Exception {
		JSONObject MsgExtend = new JSONObject();
		for (String Key : new String[] {"BigImg", "BigWidth", "BigHeight", "SmallImg", "SmallWidth", "SmallHeight", "Voice", "VoiceTime"})
			MsgExtend.put(Key, Extend.getOrDefault(Key, ""));
		MsgExtend.put("MsgType", MsgType);
		String Tag = UUID.randomUUID().toString();
		JSONObject Message = new JSONObject().put("messageTag", Tag).put("messageID", "")
				.put("toId", ToId).put("toName", ToName).put("toHead", "").put("toExtend", new JSONObject().put("ToSex", "2"))
				.put("fromId", No).put("fromName", Name).put("fromHead", Head).put("fromExtend", new JSONObject().put("FromSex", Sex))
				.put("msgExtend", MsgExtend).put("chatType", 100).put("messageType", 1).put("sendTime", SendTime)
				.put("bodies", new JSONArray().put(new JSONObject().put("kind", "text").put("content", Text).put("extend", "")));
		Write(new JSONObject().put("type", "send").put("message", Message));
		JSONObject Receipt = Next("receipt");
		if (!Tag.equals(Receipt.getString("tag")))
			throw new AssertionError("receipt for another message: " + Receipt);
	}

	void SendText(String ToId, String ToName, String Text, long SendTime) throws Exception {
		Send(ToId, ToName, Text, "1", Map.of(), SendTime);
	}

	/** The next line of the given type the relay sent this member (others are dropped). */
	JSONObject Next(String Type) throws Exception {
		long End = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
		while (true) {
			JSONObject Jo = Lines.poll(Math.max(1, End - System.nanoTime()), TimeUnit.NANOSECONDS);
			if (Jo == null)
				throw new AssertionError("the peer got no " + Type);
			if (Type.equals(Jo.getString("type")))
				return Jo;
		}
	}

	/** The next message the relay handed over, as the app sent it. */
	JSONObject NextMessage() throws Exception {
		return Next("message").getJSONObject("message");
	}

	/** The bytes at a URL the stub server serves. */
	static byte[] Fetch(String Url) throws IOException {
		try (InputStream Is = new URL(Url).openStream()) {
			return Is.readAllBytes();
		}
	}
}
