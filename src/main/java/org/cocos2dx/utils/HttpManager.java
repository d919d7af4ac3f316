/*
 * Runs HTTP GET or POST requests synchronously on the caller's thread and keeps each result in a
 * static map under a caller-chosen id. doHttpRequest checks the URL, performs the request through
 * executeHttpRequest and stores the response. getResponseCode and getResponseHeader then read that
 * response, and getResponseBody returns the body and removes the entry, so it must be called last.
 * Cookies are shared with the WebView CookieManager: stored cookies are sent, and Set-Cookie
 * headers are saved. A 301, 302 or 303 answer is followed by hand, and body progress is reported
 * to native code through downloadProgress.
 */
package org.cocos2dx.utils;

import android.annotation.SuppressLint;
import android.util.Patterns;
import android.webkit.CookieManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

@SuppressLint("UseSparseArrays")
public class HttpManager {
	  private static final int BUFFER_SIZE = 1024;
	  private static int HttpTransactionId = 1;
	  private static final String TAG = "cocos2d-x debug: CCHTTPRequest";
	  
	  /**
	   * Holds finished responses by id. Every access below locks on the map itself, since callers
	   * may run on different threads.
	   */
	  private static HashMap<Integer, HttpResponse> mPendingRequestMap = new HashMap<Integer, HttpResponse>();

	  /**
	   * Returns the given id on success, and -1 when the URL does not match Patterns.WEB_URL or
	   * the request fails; a failed request is not stored. Reusing an id replaces the earlier
	   * response.
	   */
	  public static int doHttpRequest(String Url, String method, Map<String, String> headers, String body, int id) { 
	    if (!Patterns.WEB_URL.matcher(Url).matches())
	      id = -1; 
	    else {
	      HttpResponse httpResponse = new HttpResponse();
	      if (!executeHttpRequest(Url, method, headers, body, httpResponse, id))
	        id = -1; 
	      else {
	        synchronized (mPendingRequestMap) {
	        	mPendingRequestMap.put(id, httpResponse);
	        }
	      }
	    }
	    
	    return id;
	  } 

	  private static boolean executeHttpRequest(String Url, String method, Map<String, String> headers, String body, HttpResponse httpResponse, int id) {
		    HttpURLConnection connection = null;
		    // Sets the process-wide default for HttpURLConnection; the instance setting below
		    // overrides it for the first connection.
		    HttpURLConnection.setFollowRedirects(true);
		    boolean ret = false;
		    try
		    {
		      URL uri = new URL(Url);
		      connection = (HttpURLConnection)uri.openConnection();
		      CookieManager cookieManager = CookieManager.getInstance();
		      String cookie = cookieManager.getCookie(connection.getURL().toString());
		      if (cookie != null)
		        connection.setRequestProperty("Cookie", cookie); 
		      // Any method other than POST, compared without regard to case, is sent as GET.
		      if (method.equalsIgnoreCase("POST")) {
		        connection.setDoOutput(true);
		        connection.setRequestMethod("POST");
		      } else {
		        connection.setRequestMethod("GET");
		      }
		      connection.setDoInput(true);
		      connection.setUseCaches(false);
		      // Turned off so that a 3xx answer reaches the code below, which saves its cookies
		      // before following it.
		      connection.setInstanceFollowRedirects(false);
		      // Both timeouts take milliseconds, so this value is 10,000 seconds.
		      final int DEFAULT_TIMEOUT = 10000000;
		      connection.setConnectTimeout(DEFAULT_TIMEOUT);
		      connection.setReadTimeout(DEFAULT_TIMEOUT);
		      // Set before the caller's headers, so a caller-supplied Accept-Encoding replaces it.
		      connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
		      Iterator<Map.Entry<String, String>> entries = headers.entrySet().iterator();
		      while (entries.hasNext())
		      {
		        Map.Entry<String, String> entry = entries.next();
		        connection.setRequestProperty(entry.getKey(), entry.getValue());
		      }

		      connection.connect();
		      DataOutputStream out;
		      // The body is written after connect and encoded as UTF-8. A POST with a null body
		      // sends no body.
		      if ((method.equalsIgnoreCase("POST")) && (body != null))
		      {
		        out = new DataOutputStream(connection.getOutputStream());
		        out.write(body.getBytes("UTF-8"));
		        out.flush();
		        out.close();
		      }

		      // Reading the status completes the exchange, so for a POST the body must already be
		      // written by this point.
		      int responseCode = connection.getResponseCode();
		      // Only one redirect hop is followed. The new request is not POST and does not resend
		      // the body. Caller headers are resent only to the same origin.
		      // A redirect without Location is kept as the final response.
		      String location = connection.getHeaderField("Location");
		      // Other 3xx codes, such as 307, and any 3xx without a Location header are returned
		      // as the final response.
		      if (((responseCode == HttpURLConnection.HTTP_MOVED_TEMP) || (responseCode == HttpURLConnection.HTTP_MOVED_PERM) || (responseCode == HttpURLConnection.HTTP_SEE_OTHER)) && (location != null)) {
		          // Cookies set by the redirect response are saved under the URL that sent them,
		          // before the connection is switched.
		          List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
		          if (setCookies != null) {
		            for (String setCookie : setCookies) {
		              cookieManager.setCookie(connection.getURL().toString(), setCookie);
		            }
		          }

		          // A relative Location is resolved against the request's URL.
		          URL redirectUrl = new URL(connection.getURL(), location);
		          // Computed from the old connection's URL, before that connection is replaced.
		          boolean sameOrigin = isSameOrigin(connection.getURL(), redirectUrl);

		          connection = (HttpURLConnection)redirectUrl.openConnection();
		          cookie = cookieManager.getCookie(redirectUrl.toString());
		          if (cookie != null)
		            connection.setRequestProperty("Cookie", cookie);
		          connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
		          connection.setConnectTimeout(DEFAULT_TIMEOUT);
		          connection.setReadTimeout(DEFAULT_TIMEOUT);

		          if (sameOrigin) {
		            for (Map.Entry<String, String> entry : headers.entrySet()) {
		              connection.setRequestProperty(entry.getKey(), entry.getValue());
		            }
		          }
		      }
		      // For a followed redirect, this call is the one that actually sends the new request.
		      List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
		      if (setCookies != null) {
		        for (String setCookie : setCookies) {
		          cookieManager.setCookie(connection.getURL().toString(), setCookie);
		        }

		      }

		      httpResponse.responseCode = connection.getResponseCode();
		      // One "Name: value" line per header value of the final response; the status line
		      // (null key) is left out.
		      StringBuilder responseHeaders = new StringBuilder();
		      for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
		        if (header.getKey() != null) {
		          for (String value : header.getValue()) {
		            responseHeaders.append(header.getKey()).append(": ").append(value).append('\n');
		          }
		        }
		      }
		      httpResponse.responseHeaders = responseHeaders.toString();

		      // Any code below 400, including an unfollowed 3xx, is read from the normal input
		      // stream.
		      if (httpResponse.responseCode < HttpURLConnection.HTTP_BAD_REQUEST)
		      {
		        String contentEncoding = connection.getHeaderField("Content-Encoding");

		        // gzip is checked before deflate, and both are matched as substrings of
		        // Content-Encoding.
		        BufferedInputStream bis = (contentEncoding != null) && (contentEncoding.indexOf("gzip") != -1) ? new BufferedInputStream(new GZIPInputStream(connection.getInputStream()))
		            : (contentEncoding != null) && (contentEncoding.indexOf("deflate") != -1) ? new BufferedInputStream(new InflaterInputStream(connection.getInputStream())) : new BufferedInputStream(connection.getInputStream());

		        ByteArrayOutputStream bos = new ByteArrayOutputStream();

		        String filesize = connection.getHeaderField("Content-Length");
		        // When Content-Length is absent, the 1 is only a placeholder and no progress is
		        // reported. A non-numeric value throws and fails the whole request. Example:
		        // Content-Length 4096 with a first read of 1024 bytes gives downloadProgress(id,
		        // 1024, 4096).
		        int totalBytes = filesize != null ? Integer.parseInt(filesize) : 1;

		        byte[] buffer = new byte[BUFFER_SIZE];

		        int totalBytesRead = 0;
		        int bytesRead;
		        while ((bytesRead = bis.read(buffer)) != -1)
		        {
		          bos.write(buffer, 0, bytesRead);

		          if (filesize != null) {
		            totalBytesRead += bytesRead;
		            int progressPercent = totalBytesRead * 100 / totalBytes;

		            downloadProgress(id, totalBytesRead, totalBytes);
		          }
		        }
		        httpResponse.responseBody = bos.toByteArray();
		        bos.close();
		        bis.close();
		      }
		      else
		      {
		        // Error responses (4xx, 5xx) still return their body, read from the error stream.
		        BufferedInputStream bis = new BufferedInputStream(connection.getErrorStream());

		        ByteArrayOutputStream bos = new ByteArrayOutputStream();
		        byte[] buffer = new byte[BUFFER_SIZE];
		        int bytesRead;
		        while ((bytesRead = bis.read(buffer)) != -1)
		        {
		          bos.write(buffer, 0, bytesRead);
		        }
		        httpResponse.responseBody = bos.toByteArray();
		        bos.close();
		        bis.close();
		      }
		      ret = true;
		    } catch (Exception error) {
		      httpResponse.responseCode = -1;
		      ByteArrayOutputStream bos = new ByteArrayOutputStream();
		      error.printStackTrace(new PrintStream(bos));
		    }
		    finally {
		      // Disconnects whichever connection is current, which is the redirect connection if a
		      // redirect was followed.
		      if (connection != null)
		        connection.disconnect();
		    }
		    return ret;
		  }

		  /**
		   * Origins match when scheme and host agree, ignoring case, and the effective ports are
		   * equal; a missing port counts as the protocol's default. So an http URL without a port
		   * and one with port 80 on the same host match, while http and https on the same host do
		   * not.
		   */
		  private static boolean isSameOrigin(URL first, URL second)
		  {
		    int firstPort = first.getPort() == -1 ? first.getDefaultPort() : first.getPort();
		    int secondPort = second.getPort() == -1 ? second.getDefaultPort() : second.getPort();
		    return first.getProtocol().equalsIgnoreCase(second.getProtocol())
		        && first.getHost().equalsIgnoreCase(second.getHost())
		        && firstPort == secondPort;
		  }

		  public static int getResponseCode(int id)
		  {
		    HttpResponse response;
		    synchronized (mPendingRequestMap) {
		      response = mPendingRequestMap.get(id);
		    }
		    // An unknown id, including one whose body was already taken, reads as 404.
		    return response != null ? response.responseCode : HttpURLConnection.HTTP_NOT_FOUND;
		  }

		  public static String getResponseHeader(int id) {
		    HttpResponse response;
		    synchronized (mPendingRequestMap) {
		      response = mPendingRequestMap.get(id);
		    }
		    return response != null ? response.responseHeaders : null;
		  }

		  public static byte[] getResponseBody(int id)
		  {
		    HttpResponse response;
		    synchronized (mPendingRequestMap) {
		      response = mPendingRequestMap.get(id);
		      // Because the entry is removed, a second call, or any getter called after this one,
		      // finds nothing.
		      if (response != null)
		        mPendingRequestMap.remove(id);
		    }
		    return response != null ? response.responseBody : null;
		  }
		  public static boolean removeHttpRequest(int id)
		  {
		    synchronized (mPendingRequestMap) {
		      mPendingRequestMap.remove(id);
		      // Returns true whether or not the id was present.
		      return true;
		    }
		  }
		  
		  /**
		   * Implemented in native code and called on the requesting thread after each chunk is
		   * read.
		   */
		  public static native void downloadProgress(int id, int downloadedSize, int totalSize);

}
