// Stand-in: the app's web API and chat server, which can't be had here (see the class comment).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stands in for the app's web API and chat server (neither can be had). One plain Java program,
 * JDK only: `java stubs/server/MeiyoServer.java [dataFolder]` listens on the host MEIYO_SERVER
 * names (default 127.0.0.1), port 8090 for the web API and 8091 for the chat relay. Tests start it
 * in-process with MeiyoServer.start(dataFolder).
 *
 * Members live in memory; the files they upload are saved in dataFolder/files and served back at
 * http://HOST:8090/files/NAME (an image NAME also gets its small copy s_NAME). Every web reply is
 * one line, {"state":{"code":"0","msg":""},"data":...}; a failure has another code, a msg and
 * "data":{}; a member's address (user .. editpwd below) asked without a member_no answers HTTP 400.
 * The web addresses (POST, form fields as the app sends them):
 *   login         username (e-mail or MeiYo ID), password, locat_*, GPRS_1 (lng), GPRS_2 (lat)
 *   register      multipart: email, password, comfirm_password, nick_name, sex, birth_*, find_sex,
 *                 send_other, mobileno, locat_*, GPRS_*, and the head image as a file part
 *   search        find_sex_me (sought sex; 1 men, 2 women, else either), find_sex_to (the sex
 *                 they seek; 1 or 2 keeps members whose find_sex is it or 0), agefrom, ageto,
 *                 search_type (3 within 50 km, 2 same city, 1 same province, 0 everywhere),
 *                 locat_prov, locat_city, GPRS_1, GPRS_2 (the searcher's), currentpage (from 0)
 *   user          member_no
 *   amendmeiyoid  member_no, username
 *   useredit      member_no, nick_name, find_sex
 *   headimg?member_no=N  multipart with the image as a file part
 *   delpic?member_no=N   photo_id
 *   editpwd       member_no, pswd
 *   upload        multipart: member_no, typefile (1 image, 2 voice) and the file part
 * A file part is any part with a filename (HttpMultipartPost names it "file", AsyncWeb names it
 * after the file).
 *
 * The chat relay speaks one JSON object per line (see TCChatManager): a client logs in with
 * {"type":"login","user":member_no,"pwd":password}; {"type":"send","message":{...}} goes to the
 * member message.toId, live or when that member next logs in, and the sender gets
 * {"type":"receipt","tag":..,"id":..}, or {"type":"error",...} for an unknown receiver. A second
 * login of the same member sends {"type":"conflict"} to the first session and closes it.
 */
public class MeiyoServer
{
	static final int WebPort = 8090, ChatPort = 8091;
	static final int PageSize = 10;
	static final List<String> MemberAddresses = List.of("/user", "/amendmeiyoid", "/useredit", "/headimg", "/delpic", "/editpwd");
	static final double NearbyKm = 50;
	static final int SmallSide = 200;

	private final String Host;
	private final Path FileDir;
	private final Map<String, Member> Members = new LinkedHashMap<>();
	private int NextMemberNo = 10001, NextPhotoId = 1;
	private long NextMessageId = 1;
	private final Map<String, Session> Live = new HashMap<>();
	private final Map<String, List<String>> Queued = new HashMap<>();

	public static void main(String[] Args) throws IOException, InterruptedException
	{
		Path Data = Paths.get(Args.length > 0 ? Args[0] : System.getProperty("java.io.tmpdir") + "/meiyo-data");
		MeiyoServer S = new MeiyoServer(Data);
		S.Listen();
		System.out.println("MeiyoServer: web http://" + S.Host + ":" + WebPort + "/, chat " + S.Host + ":" + ChatPort
				+ ", files in " + S.FileDir.toAbsolutePath());
		Thread.currentThread().join();
	}

	/**
	 * Starts the server in this JVM for the tests, once: later calls do nothing, and ports already
	 * taken (a server started by hand, or by another class loader) count as started.
	 */
	public static synchronized void start(Path DataDir)
	{
		if (System.getProperty("stubserver.started") != null)
			return;
		try
		{
			new MeiyoServer(DataDir).Listen();
		}
		catch (BindException Err)
		{
			System.out.println("MeiyoServer: ports taken, using the server already running");
		}
		catch (IOException Err)
		{
			throw new RuntimeException(Err);
		}
		System.setProperty("stubserver.started", "true");
	}

	MeiyoServer(Path DataDir) throws IOException
	{
		String H = System.getenv("MEIYO_SERVER");
		Host = H == null || H.isEmpty() ? "127.0.0.1" : H;
		FileDir = DataDir.resolve("files");
		Files.createDirectories(FileDir);
		System.setProperty("java.awt.headless", "true");
	}

	void Listen() throws IOException
	{
		HttpServer Web = HttpServer.create(new InetSocketAddress(Host, WebPort), 0);
		ServerSocket Chat;
		try
		{
			Chat = new ServerSocket();
			Chat.bind(new InetSocketAddress(Host, ChatPort));
		}
		catch (IOException Err)
		{
			Web.stop(0);
			throw Err;
		}
		Web.createContext("/", this::Handle);
		Web.setExecutor(Executors.newCachedThreadPool(MeiyoServer::Daemon));
		// Started from a daemon thread, the server's own thread is a daemon too: a test JVM can end.
		Thread Starter = Daemon(Web::start);
		Starter.start();
		try
		{
			Starter.join();
		}
		catch (InterruptedException Err)
		{
			throw new IOException(Err);
		}
		Daemon(() -> Accept(Chat)).start();
	}

	static Thread Daemon(Runnable R)
	{
		Thread T = new Thread(R, "MeiyoServer");
		T.setDaemon(true);
		return T;
	}

	// ------------------------------------------------------------------ web API

	private void Handle(HttpExchange Ex) throws IOException
	{
		String Path = Ex.getRequestURI().getPath();
		try
		{
			if (Path.startsWith("/files/"))
			{
				ServeFile(Ex, Path.substring("/files/".length()));
				return;
			}
			Form F = ReadForm(Ex);
			if (MemberAddresses.contains(Path) && F.Get("member_no").isEmpty())
			{
				Send(Ex, 400, "text/plain", "member_no is required".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String Reply;
			synchronized (this)
			{
				switch (Path)
				{
					case "/login": Reply = Login(F); break;
					case "/register": Reply = Register(F); break;
					case "/search": Reply = Search(F); break;
					case "/user": Reply = User(F); break;
					case "/amendmeiyoid": Reply = AmendMeiYoID(F); break;
					case "/useredit": Reply = UserEdit(F); break;
					case "/headimg": Reply = HeadImg(F); break;
					case "/delpic": Reply = DelPic(F); break;
					case "/editpwd": Reply = EditPwd(F); break;
					case "/upload": Reply = Upload(F); break;
					default:
						Send(Ex, 404, "text/plain", ("No such address: " + Path).getBytes(StandardCharsets.UTF_8));
						return;
				}
			}
			System.out.println("MeiyoServer: " + Path + " -> " + Reply.substring(0, Math.min(Reply.length(), 120)));
			Send(Ex, 200, "application/json; charset=UTF-8", (Reply + "\n").getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception Err)
		{
			Err.printStackTrace();
			Send(Ex, 200, "application/json; charset=UTF-8", (Fail("9", Err.toString()) + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private String Login(Form F)
	{
		String Name = F.Get("username");
		Member M = null;
		for (Member Each : Members.values())
		{
			if (Name.equals(Each.F.get("email")) || Name.equals(Each.F.get("username")))
				M = Each;
		}
		if (M == null)
			return Fail("1", "No member has this e-mail or MeiYo ID.");
		if (!M.F.get("password").equals(F.Get("password")))
			return Fail("2", "Wrong password.");
		for (String Key : new String[] { "locat_cntry", "locat_prov", "locat_city", "locat_cnty", "GPRS_1", "GPRS_2" })
		{
			if (!F.Get(Key).isEmpty())
				M.F.put(Key, F.Get(Key));
		}
		return Ok(Profile(M));
	}

	private String Register(Form F) throws IOException
	{
		String Email = F.Get("email");
		for (Member Each : Members.values())
		{
			if (Email.equals(Each.F.get("email")))
				return Fail("1", "This e-mail is already registered.");
		}
		if (!F.Get("password").equals(F.Get("comfirm_password")))
			return Fail("2", "The two passwords differ.");
		Member M = new Member(String.valueOf(NextMemberNo++));
		for (String Key : new String[] { "email", "password", "nick_name", "sex", "birth_year", "birth_month",
				"birth_day", "find_sex", "send_other", "mobileno", "locat_cntry", "locat_prov", "locat_city",
				"locat_cnty", "GPRS_1", "GPRS_2" })
			M.F.put(Key, F.Get(Key));
		if (F.File != null)
			M.Photos.add(new Photo(String.valueOf(NextPhotoId++), SaveImage(F.File).Name, "2"));
		Members.put(M.No, M);
		return Ok(Profile(M));
	}

	private String Search(Form F)
	{
		String Sex = F.Get("find_sex_me"), SexTo = F.Get("find_sex_to");
		int From = Int(F.Get("agefrom"), 0), To = Int(F.Get("ageto"), 1000);
		String Type = F.Get("search_type");
		int Now = Year.now().getValue();
		List<Object> Found = new ArrayList<>();
		List<Member> All = new ArrayList<>(Members.values());
		Collections.reverse(All);
		for (Member M : All)
		{
			if ((Sex.equals("1") || Sex.equals("2")) && !Sex.equals(M.F.get("sex")))
				continue;
			if ((SexTo.equals("1") || SexTo.equals("2")) && !SexTo.equals(M.F.get("find_sex")) && !"0".equals(M.F.get("find_sex")))
				continue;
			int Age = Now - Int(M.F.get("birth_year"), Now + 1);
			if (Age < From || Age > To)
				continue;
			if (Type.equals("3"))
			{
				double Km = Km(F.Get("GPRS_1"), F.Get("GPRS_2"), M.F.get("GPRS_1"), M.F.get("GPRS_2"));
				if (!(Km <= NearbyKm))
					continue;
			}
			else if (Type.equals("2"))
			{
				if (!F.Get("locat_prov").equals(M.F.get("locat_prov")) || !F.Get("locat_city").equals(M.F.get("locat_city")))
					continue;
			}
			else if (Type.equals("1"))
			{
				if (!F.Get("locat_prov").equals(M.F.get("locat_prov")))
					continue;
			}
			Map<String, Object> Row = new LinkedHashMap<>();
			Row.put("member_no", M.No);
			Row.put("default_photo", DefaultPhoto(M));
			for (String Key : new String[] { "nick_name", "birth_year", "locat_prov", "locat_city", "GPRS_1", "GPRS_2", "sex" })
				Row.put(Key, M.F.get(Key));
			Found.add(Row);
		}
		int Page = Int(F.Get("currentpage"), 0);
		int Start = Math.min(Found.size(), Math.max(0, Page) * PageSize);
		return Ok(Found.subList(Start, Math.min(Found.size(), Start + PageSize)));
	}

	private String User(Form F)
	{
		Member M = Members.get(F.Get("member_no"));
		if (M == null)
			return Fail("1", "No such member.");
		Map<String, Object> Data = Profile(M);
		List<Object> Pics = new ArrayList<>();
		for (Photo P : M.Photos)
			Pics.add(PhotoJson(P));
		Data.put("total_pics", String.valueOf(M.Photos.size()));
		Data.put("total_pics_show", String.valueOf(M.Photos.size()));
		Data.put("piclist", Pics);
		return Ok(Data);
	}

	private String AmendMeiYoID(Form F)
	{
		Member M = Members.get(F.Get("member_no"));
		if (M == null)
			return Fail("1", "No such member.");
		String Id = F.Get("username");
		for (Member Each : Members.values())
		{
			if (Each != M && Id.equals(Each.F.get("username")))
				return Fail("2", "This MeiYo ID is already taken.");
		}
		M.F.put("username", Id);
		return Ok(new LinkedHashMap<>());
	}

	private String UserEdit(Form F)
	{
		Member M = Members.get(F.Get("member_no"));
		if (M == null)
			return Fail("1", "No such member.");
		M.F.put("nick_name", F.Get("nick_name"));
		M.F.put("find_sex", F.Get("find_sex"));
		return Ok(new LinkedHashMap<>());
	}

	/** Adds a photo to the album; it becomes the head image when the member has none. */
	private String HeadImg(Form F) throws IOException
	{
		Member M = Members.get(F.Get("member_no"));
		if (M == null)
			return Fail("1", "No such member.");
		if (F.File == null)
			return Fail("2", "No image was sent.");
		String Level = DefaultPhoto(M).isEmpty() ? "2" : "";
		Photo P = new Photo(String.valueOf(NextPhotoId++), SaveImage(F.File).Name, Level);
		M.Photos.add(P);
		return Ok(PhotoJson(P));
	}

	/** Removes a photo from the album and its files; the head image passes to the first one left. */
	private String DelPic(Form F) throws IOException
	{
		Member M = Members.get(F.Get("member_no"));
		if (M == null)
			return Fail("1", "No such member.");
		for (Photo P : M.Photos)
		{
			if (P.Id.equals(F.Get("photo_id")))
			{
				M.Photos.remove(P);
				if (P.Level.equals("2") && !M.Photos.isEmpty())
					M.Photos.get(0).Level = "2";
				Files.deleteIfExists(FileDir.resolve(P.Name));
				Files.deleteIfExists(FileDir.resolve("s_" + P.Name));
				return Ok(new LinkedHashMap<>());
			}
		}
		return Fail("2", "No such photo.");
	}

	private String EditPwd(Form F)
	{
		Member M = Members.get(F.Get("member_no"));
		if (M == null)
			return Fail("1", "No such member.");
		M.F.put("password", F.Get("pswd"));
		return Ok(new LinkedHashMap<>());
	}

	private String Upload(Form F) throws IOException
	{
		if (F.File == null)
			return Fail("1", "No file was sent.");
		Map<String, Object> Data = new LinkedHashMap<>();
		if (F.Get("typefile").equals("1"))
		{
			Saved S = SaveImage(F.File);
			Data.put("furl", Url(S.Name));
			Data.put("fmurl", Url("s_" + S.Name));
			Data.put("width", String.valueOf(S.Width));
			Data.put("height", String.valueOf(S.Height));
		}
		else
		{
			String Name = NewName(F.File.FileName, ".amr");
			Files.write(FileDir.resolve(Name), F.File.Bytes);
			Data.put("furl", Url(Name));
			Data.put("fmurl", Url(Name));
			Data.put("width", "0");
			Data.put("height", "0");
		}
		return Ok(Data);
	}

	/** The member's fields as login and user answer them; no MeiYo ID is JSON null. */
	private Map<String, Object> Profile(Member M)
	{
		Map<String, Object> Data = new LinkedHashMap<>();
		Data.put("member_no", M.No);
		Data.put("username", M.F.get("username"));
		for (String Key : new String[] { "nick_name", "sex", "birth_year", "birth_month", "birth_day", "find_sex",
				"locat_cntry", "locat_prov", "locat_city", "locat_cnty", "GPRS_1", "GPRS_2" })
			Data.put(Key, M.F.get(Key));
		Data.put("default_photo", DefaultPhoto(M));
		return Data;
	}

	/** The small copy of the head image (the photo of level 2), or "". */
	private String DefaultPhoto(Member M)
	{
		for (Photo P : M.Photos)
		{
			if (P.Level.equals("2"))
				return Url("s_" + P.Name);
		}
		return "";
	}

	private Map<String, Object> PhotoJson(Photo P)
	{
		Map<String, Object> J = new LinkedHashMap<>();
		J.put("photo_id", P.Id);
		J.put("photo_path", Url(P.Name));
		J.put("photo_level", P.Level);
		return J;
	}

	private String Url(String Name)
	{
		return "http://" + Host + ":" + WebPort + "/files/" + Name;
	}

	/** Saves an image and its small copy s_NAME (scaled to SmallSide, or copied if unreadable). */
	private Saved SaveImage(Upload U) throws IOException
	{
		Saved S = new Saved();
		S.Name = NewName(U.FileName, ".jpg");
		Files.write(FileDir.resolve(S.Name), U.Bytes);
		Path Small = FileDir.resolve("s_" + S.Name);
		BufferedImage Img = ImageIO.read(new ByteArrayInputStream(U.Bytes));
		if (Img == null)
		{
			Files.write(Small, U.Bytes);
			return S;
		}
		S.Width = Img.getWidth();
		S.Height = Img.getHeight();
		double Scale = Math.min(1.0, (double) SmallSide / Math.max(S.Width, S.Height));
		boolean Png = S.Name.endsWith(".png");
		BufferedImage Scaled = new BufferedImage(Math.max(1, (int) Math.round(S.Width * Scale)),
				Math.max(1, (int) Math.round(S.Height * Scale)), Png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D G = Scaled.createGraphics();
		G.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		G.drawImage(Img, 0, 0, Scaled.getWidth(), Scaled.getHeight(), null);
		G.dispose();
		if (!ImageIO.write(Scaled, Png ? "png" : "jpg", Small.toFile()))
			Files.write(Small, U.Bytes);
		return S;
	}

	/** A new file name (hex, so the app's replace("s_", "") only ever drops the small prefix). */
	private static String NewName(String Original, String DefaultExt)
	{
		int Dot = Original == null ? -1 : Original.lastIndexOf('.');
		String Ext = Dot < 0 ? DefaultExt : Original.substring(Dot).toLowerCase();
		if (!Ext.matches("\\.[a-z0-9]{1,5}"))
			Ext = DefaultExt;
		return UUID.randomUUID().toString().replace("-", "") + Ext;
	}

	private void ServeFile(HttpExchange Ex, String Name) throws IOException
	{
		Path P = FileDir.resolve(Name).normalize();
		if (Name.contains("/") || !P.startsWith(FileDir) || !Files.isRegularFile(P))
		{
			Send(Ex, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String Type = Name.endsWith(".png") ? "image/png" : Name.endsWith(".amr") ? "audio/amr"
				: Name.endsWith(".jpg") || Name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		Send(Ex, 200, Type, Files.readAllBytes(P));
	}

	private static void Send(HttpExchange Ex, int Status, String Type, byte[] Body) throws IOException
	{
		Ex.getResponseHeaders().set("Content-Type", Type);
		Ex.sendResponseHeaders(Status, Body.length);
		try (OutputStream Os = Ex.getResponseBody())
		{
			Os.write(Body);
		}
	}

	static String Ok(Object Data)
	{
		return "{\"state\":{\"code\":\"0\",\"msg\":\"\"},\"data\":" + Json(Data) + "}";
	}

	static String Fail(String Code, String Msg)
	{
		return "{\"state\":{\"code\":" + Json(Code) + ",\"msg\":" + Json(Msg) + "},\"data\":{}}";
	}

	static int Int(String S, int Default)
	{
		try
		{
			return Integer.parseInt(S.trim());
		}
		catch (Exception Err)
		{
			return Default;
		}
	}

	/** Great-circle distance in km between two lng/lat pairs; NaN if one is not a number. */
	static double Km(String Lng1, String Lat1, String Lng2, String Lat2)
	{
		try
		{
			double A1 = Math.toRadians(Double.parseDouble(Lat1)), A2 = Math.toRadians(Double.parseDouble(Lat2));
			double DLat = A2 - A1, DLng = Math.toRadians(Double.parseDouble(Lng2) - Double.parseDouble(Lng1));
			double H = Math.pow(Math.sin(DLat / 2), 2) + Math.cos(A1) * Math.cos(A2) * Math.pow(Math.sin(DLng / 2), 2);
			return 2 * 6371 * Math.asin(Math.sqrt(H));
		}
		catch (Exception Err)
		{
			return Double.NaN;
		}
	}

	static class Member
	{
		final String No;
		/** Fields under the names the API uses; "username" is the MeiYo ID (absent until set). */
		final Map<String, String> F = new HashMap<>();
		final List<Photo> Photos = new ArrayList<>();

		Member(String No)
		{
			this.No = No;
		}
	}

	static class Photo
	{
		final String Id, Name;
		String Level;

		Photo(String Id, String Name, String Level)
		{
			this.Id = Id;
			this.Name = Name;
			this.Level = Level;
		}
	}

	static class Saved
	{
		String Name;
		int Width, Height;
	}

	// ------------------------------------------------------------------ request forms

	static class Upload
	{
		final String FileName;
		final byte[] Bytes;

		Upload(String FileName, byte[] Bytes)
		{
			this.FileName = FileName;
			this.Bytes = Bytes;
		}
	}

	/** The query, url-encoded or multipart fields of a request, and its first file part. */
	static class Form
	{
		final Map<String, String> Fields = new HashMap<>();
		Upload File;

		String Get(String Name)
		{
			String V = Fields.get(Name);
			return V == null ? "" : V;
		}
	}

	static Form ReadForm(HttpExchange Ex) throws IOException
	{
		Form F = new Form();
		String Query = Ex.getRequestURI().getRawQuery();
		if (Query != null)
			UrlEncoded(Query, F);
		byte[] Body = Ex.getRequestBody().readAllBytes();
		String Type = Ex.getRequestHeaders().getFirst("Content-Type");
		Matcher B = Pattern.compile("boundary=\"?([^\";]+)").matcher(Type == null ? "" : Type);
		if (Type != null && Type.startsWith("multipart/") && B.find())
			Multipart(Body, B.group(1), F);
		else
			UrlEncoded(new String(Body, StandardCharsets.UTF_8), F);
		return F;
	}

	static void UrlEncoded(String Text, Form F)
	{
		for (String Pair : Text.split("&"))
		{
			if (Pair.isEmpty())
				continue;
			int Eq = Pair.indexOf('=');
			String Name = Eq < 0 ? Pair : Pair.substring(0, Eq);
			String Value = Eq < 0 ? "" : Pair.substring(Eq + 1);
			F.Fields.put(URLDecoder.decode(Name, StandardCharsets.UTF_8), URLDecoder.decode(Value, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern PartName = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
	private static final Pattern PartFile = Pattern.compile("filename=\"([^\"]*)\"");

	/** Splits the body at each "--boundary"; a part with a filename is a file, the rest fields. */
	static void Multipart(byte[] Body, String Boundary, Form F)
	{
		byte[] Delim = ("--" + Boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> At = new ArrayList<>();
		for (int i = IndexOf(Body, Delim, 0, Body.length); i >= 0; i = IndexOf(Body, Delim, i + Delim.length, Body.length))
			At.add(i);
		for (int k = 0; k + 1 < At.size(); k++)
		{
			int Start = At.get(k) + Delim.length, End = At.get(k + 1);
			if (End - Start >= 2 && Body[Start] == '\r' && Body[Start + 1] == '\n')
				Start += 2;
			if (End - Start >= 2 && Body[End - 2] == '\r' && Body[End - 1] == '\n')
				End -= 2;
			int Split = IndexOf(Body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), Start, End);
			if (Split < 0)
				continue;
			String Headers = new String(Body, Start, Split - Start, StandardCharsets.UTF_8);
			byte[] Content = Arrays.copyOfRange(Body, Split + 4, End);
			Matcher Name = PartName.matcher(Headers), File = PartFile.matcher(Headers);
			if (File.find())
			{
				if (F.File == null && Content.length > 0)
					F.File = new Upload(File.group(1), Content);
			}
			else if (Name.find())
				F.Fields.put(Name.group(1), new String(Content, StandardCharsets.UTF_8));
		}
	}

	static int IndexOf(byte[] Hay, byte[] Needle, int From, int To)
	{
		Outer:
		for (int i = From; i + Needle.length <= To; i++)
		{
			for (int j = 0; j < Needle.length; j++)
			{
				if (Hay[i + j] != Needle[j])
					continue Outer;
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ chat relay

	private void Accept(ServerSocket Chat)
	{
		while (true)
		{
			try
			{
				Socket S = Chat.accept();
				Daemon(new Session(S)::Run).start();
			}
			catch (IOException Err)
			{
				Err.printStackTrace();
				return;
			}
		}
	}

	/** One client connection to the relay. */
	class Session
	{
		final Socket Sock;
		final Writer Out;
		String Me;

		Session(Socket Sock) throws IOException
		{
			this.Sock = Sock;
			Out = new OutputStreamWriter(Sock.getOutputStream(), StandardCharsets.UTF_8);
		}

		/** Writes one line; false if the connection is gone. */
		synchronized boolean Send(String Line)
		{
			try
			{
				Out.write(Line + "\n");
				Out.flush();
				return true;
			}
			catch (IOException Err)
			{
				return false;
			}
		}

		void Close()
		{
			try
			{
				Sock.close();
			}
			catch (IOException Err)
			{
				Err.printStackTrace();
			}
		}

		void Run()
		{
			try
			{
				BufferedReader In = new BufferedReader(new InputStreamReader(Sock.getInputStream(), StandardCharsets.UTF_8));
				String Line;
				while ((Line = In.readLine()) != null)
				{
					@SuppressWarnings("unchecked")
					Map<String, Object> Jo = (Map<String, Object>) new JsonReader(Line).Value();
					if ("login".equals(Jo.get("type")))
					{
						if (!Login(String.valueOf(Jo.get("user")), String.valueOf(Jo.get("pwd"))))
							break;
					}
					else if ("send".equals(Jo.get("type")) && Me != null)
					{
						@SuppressWarnings("unchecked")
						Map<String, Object> Message = (Map<String, Object>) Jo.get("message");
						Relay(this, Message);
					}
				}
			}
			catch (Exception Err)
			{
				System.out.println("MeiyoServer: chat session " + Me + " ended: " + Err);
			}
			synchronized (MeiyoServer.this)
			{
				if (Me != null)
					Live.remove(Me, this);
			}
			Close();
		}

		boolean Login(String User, String Pwd)
		{
			synchronized (MeiyoServer.this)
			{
				Member M = Members.get(User);
				if (M == null || !M.F.get("password").equals(Pwd))
				{
					Send("{\"type\":\"login\",\"ok\":false,\"msg\":\"Wrong member number or password.\"}");
					return false;
				}
				Me = User;
				Session Old = Live.put(User, this);
				if (Old != null && Old != this)
				{
					Old.Send("{\"type\":\"conflict\"}");
					Old.Close();
				}
				Send("{\"type\":\"login\",\"ok\":true}");
				List<String> Waiting = Queued.remove(User);
				if (Waiting != null)
				{
					for (String Each : Waiting)
						Deliver(User, Each);
				}
				System.out.println("MeiyoServer: chat login " + User);
				return true;
			}
		}
	}

	private synchronized void Relay(Session From, Map<String, Object> Message)
	{
		String Tag = String.valueOf(Message.get("messageTag"));
		String To = String.valueOf(Message.get("toId"));
		if (!Members.containsKey(To))
		{
			From.Send("{\"type\":\"error\",\"tag\":" + Json(Tag) + ",\"code\":1,\"msg\":\"Unknown receiver.\"}");
			return;
		}
		String Id = "M" + NextMessageId++;
		Message.put("messageID", Id);
		Deliver(To, "{\"type\":\"message\",\"message\":" + Json(Message) + "}");
		From.Send("{\"type\":\"receipt\",\"tag\":" + Json(Tag) + ",\"id\":" + Json(Id) + "}");
	}

	/** Hands a line to the member's live session, or keeps it until the member logs in. */
	private synchronized void Deliver(String To, String Line)
	{
		Session S = Live.get(To);
		if (S == null || !S.Send(Line))
			Queued.computeIfAbsent(To, K -> new ArrayList<>()).add(Line);
	}

	// ------------------------------------------------------------------ JSON

	static String Json(Object V)
	{
		if (V == null)
			return "null";
		if (V instanceof Map)
		{
			StringBuilder Sb = new StringBuilder("{");
			for (Map.Entry<?, ?> E : ((Map<?, ?>) V).entrySet())
				Sb.append(Sb.length() > 1 ? "," : "").append(Json(String.valueOf(E.getKey()))).append(':').append(Json(E.getValue()));
			return Sb.append('}').toString();
		}
		if (V instanceof List)
		{
			StringBuilder Sb = new StringBuilder("[");
			for (Object E : (List<?>) V)
				Sb.append(Sb.length() > 1 ? "," : "").append(Json(E));
			return Sb.append(']').toString();
		}
		if (V instanceof Number || V instanceof Boolean)
			return String.valueOf(V);
		StringBuilder Sb = new StringBuilder("\"");
		for (char C : V.toString().toCharArray())
		{
			if (C == '"' || C == '\\')
				Sb.append('\\').append(C);
			else if (C < 0x20 || C == 0x2028 || C == 0x2029)
				Sb.append(String.format("\\u%04x", (int) C));
			else
				Sb.append(C);
		}
		return Sb.append('"').toString();
	}

	/** Reads one JSON value: objects as LinkedHashMap, arrays as List, numbers as Long or Double. */
	static class JsonReader
	{
		private final String S;
		private int I;

		JsonReader(String S)
		{
			this.S = S;
		}

		Object Value()
		{
			Space();
			char C = S.charAt(I);
			if (C == '{')
			{
				Map<String, Object> M = new LinkedHashMap<>();
				I++;
				Space();
				if (S.charAt(I) == '}')
				{
					I++;
					return M;
				}
				while (true)
				{
					Space();
					String Key = Str();
					Space();
					Expect(':');
					M.put(Key, Value());
					Space();
					if (S.charAt(I++) == '}')
						return M;
				}
			}
			if (C == '[')
			{
				List<Object> L = new ArrayList<>();
				I++;
				Space();
				if (S.charAt(I) == ']')
				{
					I++;
					return L;
				}
				while (true)
				{
					L.add(Value());
					Space();
					if (S.charAt(I++) == ']')
						return L;
				}
			}
			if (C == '"')
				return Str();
			if (S.startsWith("true", I))
			{
				I += 4;
				return true;
			}
			if (S.startsWith("false", I))
			{
				I += 5;
				return false;
			}
			if (S.startsWith("null", I))
			{
				I += 4;
				return null;
			}
			int Start = I;
			while (I < S.length() && "+-0123456789.eE".indexOf(S.charAt(I)) >= 0)
				I++;
			String Num = S.substring(Start, I);
			if (Num.isEmpty())
				throw new IllegalArgumentException("JSON: unexpected '" + C + "' at " + Start);
			return Num.matches("-?\\d+") ? (Object) Long.parseLong(Num) : (Object) Double.parseDouble(Num);
		}

		private String Str()
		{
			Expect('"');
			StringBuilder Sb = new StringBuilder();
			while (true)
			{
				char C = S.charAt(I++);
				if (C == '"')
					return Sb.toString();
				if (C != '\\')
				{
					Sb.append(C);
					continue;
				}
				char E = S.charAt(I++);
				switch (E)
				{
					case 'n': Sb.append('\n'); break;
					case 't': Sb.append('\t'); break;
					case 'r': Sb.append('\r'); break;
					case 'b': Sb.append('\b'); break;
					case 'f': Sb.append('\f'); break;
					case 'u': Sb.append((char) Integer.parseInt(S.substring(I, I + 4), 16)); I += 4; break;
					default: Sb.append(E);
				}
			}
		}

		private void Space()
		{
			while (I < S.length() && Character.isWhitespace(S.charAt(I)))
				I++;
		}

		private void Expect(char C)
		{
			if (S.charAt(I++) != C)
				throw new IllegalArgumentException("JSON: expected '" + C + "' at " + (I - 1));
		}
	}
}
