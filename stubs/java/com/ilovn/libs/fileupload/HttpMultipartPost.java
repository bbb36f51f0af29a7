package com.ilovn.libs.fileupload;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Stands in for the fileupload library's HttpMultipartPost: sends the form parts and the files
 * (each in a part named "file") as one multipart POST, built with httpmime and sent with
 * httpclient on a worker thread. CallBack gets the upload progress in percent, CallBackMsg the
 * first line of the server's reply, or "500" on a timeout and "0" on any other failure, as
 * air.function.AsyncWeb answers; both are called on the main thread.
 */
public class HttpMultipartPost
{
	public interface CallBack
	{
		void update(Integer Progress);
	}

	public interface CallBackMsg
	{
		void msg(String WebData);
	}

	private final String Url;
	private final String[] FilePaths;
	private final String Encode;
	private final FormBodyPart[] Parts;
	private CallBack Cb;
	private CallBackMsg CbMsg;

	public HttpMultipartPost(String Url, String[] FilePaths, String Encode, FormBodyPart[] Parts)
	{
		this.Url = Url;
		this.FilePaths = FilePaths;
		this.Encode = Encode;
		this.Parts = Parts;
	}

	public void setCallBack(CallBack Cb)
	{
		this.Cb = Cb;
	}

	public void setCallBackMsg(CallBackMsg CbMsg)
	{
		this.CbMsg = CbMsg;
	}

	public void execute()
	{
		new Thread(this::Post, "HttpMultipartPost").start();
	}

	private void Post()
	{
		String Result;
		try
		{
			MultipartEntityBuilder Meb = MultipartEntityBuilder.create();
			Meb.setCharset(Charset.forName(Encode));
			for (FormBodyPart Part : Parts)
				Meb.addPart(Part);
			for (String Path : FilePaths)
				Meb.addPart("file", new FileBody(new File(Path)));
			DefaultHttpClient Dhc = new DefaultHttpClient();
			HttpParams Hp = Dhc.getParams();
			HttpConnectionParams.setConnectionTimeout(Hp, 60000);
			HttpConnectionParams.setSoTimeout(Hp, 60000);
			HttpPost Hpost = new HttpPost(Url);
			Hpost.setEntity(new Counted(Meb.build()));
			HttpResponse Hr = Dhc.execute(Hpost);
			Result = "0";
			if (Hr.getStatusLine().getStatusCode() == 200)
			{
				BufferedReader Br = new BufferedReader(new InputStreamReader(Hr.getEntity().getContent(), Encode));
				String Line = Br.readLine();
				Br.close();
				if (Line != null)
					Result = Line;
			}
			Dhc.getConnectionManager().shutdown();
		}
		catch (InterruptedIOException Err)
		{
			Result = "500";
		}
		catch (Exception Err)
		{
			Result = "0";
		}
		final String WebData = Result;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (CbMsg != null)
				CbMsg.msg(WebData);
		});
	}

	/** The request body, reporting each new whole percent written. */
	private class Counted extends HttpEntityWrapper
	{
		Counted(HttpEntity Entity)
		{
			super(Entity);
		}

		@Override
		public void writeTo(OutputStream Out) throws IOException
		{
			final long Total = getContentLength();
			super.writeTo(new FilterOutputStream(Out)
			{
				long Written = 0;
				int Percent = -1;

				@Override
				public void write(byte[] B, int Off, int Len) throws IOException
				{
					out.write(B, Off, Len);
					Count(Len);
				}

				@Override
				public void write(int B) throws IOException
				{
					out.write(B);
					Count(1);
				}

				private void Count(int Len)
				{
					Written += Len;
					final int Now = Total > 0 ? (int) (Written * 100 / Total) : 0;
					if (Now != Percent && Cb != null)
					{
						Percent = Now;
						new Handler(Looper.getMainLooper()).post(() -> Cb.update(Now));
					}
				}
			});
		}
	}
}
