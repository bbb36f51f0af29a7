/*
 * Wraps HTTP calls for the app: a status probe, a text GET, a form POST whose body can be
 * flattened from JSON, a raw stream fetch, and a multipart upload of fields plus one file. The
 * first three use the Apache DefaultHttpClient with 5-second connect and read timeouts; the last
 * two use HttpURLConnection. Results come back as strings, where "200", "500" and "0" act as
 * status codes alongside real bodies. Failures are passed to the shared CollectInfo, whose Record
 * writes a log entry and then kills the process, so a fallback value written after that call is
 * returned only if Record comes back.
 */
package air.function;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncWeb{
    /**
     * One logger per instance; the Context passed in must have a MyApplication as its application
     * context, because Record casts to it.
     */
    private final CollectInfo Ci=new CollectInfo();
    private final Context context;
    public AsyncWeb(Context Acontext){
        context=Acontext;
    }
    /**
     * Returns "200" only for status 200; any other status leaves "0", and an exception such as a
     * timeout sets "500".
     */
    public String ReturnUrlStatue(String Url){
        String Result="0";
        try {
			// A new client is built on every call, so no connections or cookies carry over from
			// one call to the next.
			DefaultHttpClient Dhc=new DefaultHttpClient();
			HttpParams Hp = Dhc.getParams();
			HttpConnectionParams.setConnectionTimeout(Hp, 5000);
			HttpConnectionParams.setSoTimeout(Hp, 5000);
			HttpResponse Hr = Dhc.execute(new HttpGet(Url));
			if(Hr.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				Result="200";
			}
		} catch (Exception Err) {
			Result="500";
			Ci.Record(Err.toString(),context);
		}
        return Result;
    }
    /**
     * This sends a GET. The body is decoded with Encode and every line, including
     * the last, ends in "\n"; a non-200 status gives "0".
     */
    public String GetData(String Url, String Encode){
    	String Result="0";
    	DefaultHttpClient Dhc;
        try {
           StringBuilder Sb=new StringBuilder();
           Dhc=new DefaultHttpClient();
           HttpParams Hp = Dhc.getParams();
           HttpConnectionParams.setConnectionTimeout(Hp, 5000);
           HttpConnectionParams.setSoTimeout(Hp, 5000);
           HttpResponse Hr = Dhc.execute(new HttpGet(Url));
           if(Hr.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
		        HttpEntity entity = Hr.getEntity();
		        if (entity != null) {
		            InputStream instream = entity.getContent();
		            // An unknown charset name in Encode throws here and goes to the catch, which
		            // sets "500".
		            BufferedReader Br=new BufferedReader(new InputStreamReader(instream, Encode), 8192);
		            String line = null;
		            while ((line = Br.readLine()) != null) {
		                Sb.append(line + "\n");
		            }
		            Br.close();
		        }
		        Dhc.getConnectionManager().shutdown();
		        // When the response has no entity, a 200 still yields an empty string rather than
		        // "0".
		        Result=Sb.toString();
		   }
		   else Result="0";
        }
        catch(Exception e){
        	Result="500";
        	Ci.Record(e.toString(),context);
        	return Result;
        }
        return Result;
    }
    /**
     * Sends PostValue as a URL-encoded form and reads the body the way GetData does. With DataType
     * 1 the body must be a JSON array of objects, and the result is all their values joined; any
     * other DataType returns the raw body. Status 500 gives "500", other non-200 statuses give
     * "0", and an exception gives "0" after Record.
     */
    public String PostData(ArrayList<NameValuePair> PostValue,String Url, String Encode, int DataType){
    	String Result="0";
    	DefaultHttpClient Dhc;
        try {
           StringBuilder Sb=new StringBuilder();
           Dhc=new DefaultHttpClient();
           HttpParams Hp = Dhc.getParams();
           HttpConnectionParams.setConnectionTimeout(Hp, 5000);
           HttpConnectionParams.setSoTimeout(Hp, 5000);
           HttpPost Hpost = new HttpPost(Url);
           // Encode is also the form's charset, so field values are percent-encoded in that
           // charset.
           Hpost.setEntity(new UrlEncodedFormEntity(PostValue, Encode));
           HttpResponse Hr = Dhc.execute(Hpost);
           if(Hr.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
		        HttpEntity entity = Hr.getEntity();
		        if(entity!=null){
		            InputStream instream = entity.getContent();
		            BufferedReader Br=new BufferedReader(new InputStreamReader(instream, Encode), 8192);
		            String line = null;
		            while ((line = Br.readLine()) != null) {
		                Sb.append(line + "\n");
		            }
		            Br.close();
		        }
		        Dhc.getConnectionManager().shutdown();
		        if(DataType==1){
		        	// A body that is not a JSON array throws here and goes to the catch.
		        	JSONArray Jarray=new JSONArray(Sb.toString());
		        	for (int i = 0; i < Jarray.length(); i++) {
	        			JSONObject Jobject = Jarray.getJSONObject(i);                                                
	        			Iterator<?> Ikeys = Jobject.keys();
	        			while(Ikeys.hasNext()) {
                            // Result still holds its initial "0", so the values are appended after
                            // it: [{"a":"x","b":"y"},{"c":"z"}] gives "0xyz" when keys() yields a
                            // before b.
                            Result+=Jobject.getString(Ikeys.next().toString());
                        }
	                }
		        }
		        else Result=Sb.toString();
		   }
		   else if(Hr.getStatusLine().getStatusCode()==HttpStatus.SC_INTERNAL_SERVER_ERROR){
               Result="500";
           }
           else Result="0";
        }
        catch(Exception e){
        	Ci.Record(e.toString(),context);
        	return "0";
        }
        return Result;
    }
    /**
     * Sends a GET and hands back the live response stream when the status is 200, otherwise null;
     * the caller reads that stream and closes it.
     */
    public InputStream ReturnStream(String url) { 
        InputStream inStream = null; 
        try { 
        	URL infoUrl = new URL(url); 
        	URLConnection connection= infoUrl.openConnection(); 
        	HttpURLConnection httpConnection=(HttpURLConnection)connection; 
        	// getResponseCode sends the request; any status other than 200 leaves inStream null.
        	int responseCode=httpConnection.getResponseCode(); 
        	if(responseCode==HttpURLConnection.HTTP_OK){ 
        		inStream = httpConnection.getInputStream(); 
        	} 
	        } catch (MalformedURLException e) { 
	            Ci.Record(e.toString(),context);
	            e.printStackTrace(); 
	        } catch (IOException e) { 
	        	Ci.Record(e.toString(),context);
	        	e.printStackTrace(); 
	        }
	        return inStream; 
    } 
    /**
     * Uploads Params as text fields and, when FileUri is not empty, the file at that local path,
     * all in one multipart/form-data POST. Returns the first line of the response, "" for an empty
     * UrlString, and "500" or "0" on errors.
     */
    public String PostData(String UrlString,Map<String, Object> Params,String FileUri,String FileName, String FileMime) {
		String Result = ""; 
		String End = "\r\n";
		String UploadUrl=UrlString;
		String MultipartFormData= "multipart/form-data";
		// Fixed boundary: no field value or file content may contain it, or the body is split at
		// that point.
		String Boundary = "---------7d4a6d158c9";
		if(!UploadUrl.equals("")){
			try { 
				URL Url = new URL(UploadUrl);
				HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
				conn.setDoInput(true); 
				conn.setDoOutput(true); 
				conn.setUseCaches(false); 
				conn.setConnectTimeout(60000);  
				conn.setReadTimeout(60000);
				conn.setRequestMethod("POST");  
				conn.setRequestProperty("Connection", "Keep-Alive"); 
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type",MultipartFormData + "; boundary=" + Boundary);
				StringBuilder Sb = new StringBuilder();
				// Each field becomes --Boundary CRLF, a Content-Disposition header, a blank line,
				// the value and CRLF; a null value is appended as the text "null".
				for (Map.Entry<String, Object> entry : Params.entrySet()) {
					Sb.append("--");
					Sb.append(Boundary);
					Sb.append("\r\n");
					Sb.append("Content-Disposition: form-data; name=\""+entry.getKey()+"\"\r\n\r\n");
					Sb.append(entry.getValue());
					Sb.append("\r\n");
				}
				// This delimiter opens the file part, whose headers follow directly; with no file
				// the closing delimiter follows the fields.
				if(!FileUri.equals("")) {
					Sb.append("--");
					Sb.append(Boundary);
					Sb.append("\r\n");
				}
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				// The field text is encoded with the platform default charset.
				dos.write(Sb.toString().getBytes());
				// A null FileUri throws at the check above and goes to the catch; an empty one sends
				// no file part.
				if(!FileUri.equals("") && !FileUri.equals(null)) {
					// FileName is used as both the field name and the file name; FileMime is sent
					// as the part's Content-Type.
					dos.write(("Content-Disposition: form-data; name=\""+FileName+"\"; filename=\""+FileName+"\""+ "\r\n").getBytes());
					// writeBytes keeps only the low byte of each char, so FileMime must be ASCII.
					dos.writeBytes("Content-Type: " + FileMime + "\r\n\r\n");
					FileInputStream fis = new FileInputStream(FileUri);
					// The file is copied in 1024-byte chunks, so it is never held in memory all at
					// once.
					byte[] buffer = new byte[1024];
					int count = 0;
					while ((count = fis.read(buffer)) != -1) {
						dos.write(buffer, 0, count);
					}
					// This CRLF ends the file data before the closing delimiter.
					dos.writeBytes(End);
					fis.close();
				}
				// The closing delimiter is written whether or not a file part was sent.
				dos.writeBytes("--" + Boundary + "--\r\n");
				dos.flush();
				InputStream is = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, "utf-8");
				// Only the first line of the reply is kept; an empty reply gives null.
				Result = new BufferedReader(isr).readLine();
				isr.close(); dos.close(); conn.disconnect();
			}
			catch (Exception Err) { 
				Ci.Record(Err.toString(),context);
				// Throwable.toString is just the class name when the exception has no message, so
				// only a timeout without a message maps to "500".
				if(Err.toString().trim().equals("java.net.SocketTimeoutException")){
					return "500";
				}
				else return "0";
			}
		}
        return Result;
    }
}
