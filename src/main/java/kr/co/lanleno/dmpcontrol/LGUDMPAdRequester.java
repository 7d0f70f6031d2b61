/*
 * Fetches one ad for a slot over HTTP GET and turns the response body into an LGUDMPAdElem.
 * requestAd builds the query with makeParams and appendParam, sends it with a fresh client, picks
 * the body charset through getContentCharSet, reads the body with generateString and hands it to
 * LGUDMPAdElem.createAdElem. Each failure returns null, and most also record a numeric code
 * through AdStateManage.getInstance(slotID).setError.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LGUDMPAdRequester {
	private static final String SDK_VERSION = "3.0";
	private static final String DEFAULT_DLY_URL = "http://uplus.kr/cd/cdNavi/retrieveAdnPortal.dmd";
	private static final String CHARSET = "UTF-8";
  	
	private static final String TAG = "LGUDMPAdRequester";
	
	/**
	 * Connect and socket read timeouts, 10 000 ms each.
	 */
	private static int CON_TIMEOUT  = 10 * 1000;
	private static int READ_TIMEOUT = 10 * 1000;

  public static LGUDMPAdElem requestAd(Context context, String deliveryURL, String slotID,
			boolean houseAD, String deviceId) {
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CON_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
		
		// A new client is made on each call, and the finally block below shuts its connection
		// manager down, so it is not reused.
		final DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		String response = "";
		
        // Make the URL (HTTP GET, deliveryURL?params).
		if(TextUtils.isEmpty(deliveryURL))
		{
			// An empty or null URL falls back to the built-in delivery address.
			deliveryURL = DEFAULT_DLY_URL;
		}
		
    	  
		String sParam = makeParams(context, slotID, houseAD, deviceId);
		
	    // makeParams starts with "&", so the URL reads like base?&var01=3.0&var02=...
	    String mUrl = String.format("%s?%s", deliveryURL, sParam);
	    
	    PhoneManager.Debug(TAG, "deliveryURL: " + mUrl);
		
        // Make the HTTP request to Delivery server.
		final HttpRequestBase httpRequest = new HttpGet(mUrl);
		
		if (httpRequest != null) {
			String charSet;
			InputStream inputStream;
			int nStatus;
			int contentLength;
		
			try {
				final HttpResponse httpResponse = httpclient.execute(httpRequest);
				nStatus = httpResponse.getStatusLine().getStatusCode();
				// The charset comes from the Content-Type header, so "text/html; charset=EUC-KR"
				// gives EUC-KR, and otherwise UTF-8 is used. The null check keeps
				// getContentCharSet from throwing.
				charSet = httpResponse.getEntity() == null ? null : getContentCharSet(httpResponse.getEntity());
				
				if ( TextUtils.isEmpty(charSet))
				{
					charSet = CHARSET;
				}
				
				if (nStatus == HttpStatus.SC_OK && httpResponse.getEntity() != null) {
					
					inputStream = httpResponse.getEntity().getContent();
					// getContentLength is -1 when the length is unknown. Only a declared length of
					// zero is rejected below, and only after the body has been read.
					contentLength = (int) httpResponse.getEntity().getContentLength();
					
					response = generateString(inputStream, charSet);
					
					if (contentLength == 0) {
						PhoneManager.Error(TAG,
								"The HTTP response is too long.");
						return null;
					}
				}
				else
				{
					// Reached for any status other than 200, and also for a 200 without a body,
					// which falls to the default code 8.
					switch(nStatus)
					{
						case 300 :
							AdStateManage.getInstance(slotID).setError(1);
							break;
						case 310 :
							AdStateManage.getInstance(slotID).setError(4);
							break;
						case 320 :
							AdStateManage.getInstance(slotID).setError(10);
							break;
						case 330 :
							AdStateManage.getInstance(slotID).setError(11);
							break;
						default :
							AdStateManage.getInstance(slotID).setError(8);
							break;
					}
					return null;
				}
			} catch (ClientProtocolException cpe) {
				// Protocol, state and I/O failures all record code 5.
				PhoneManager.Error(TAG,
						"Http protocol error occured." , cpe);
				AdStateManage.getInstance(slotID).setError(5);
				return null;
		
			} catch (IllegalStateException ise) {
				PhoneManager.Error(TAG,
						"Could not get a HTTP response from the server." , ise);
				AdStateManage.getInstance(slotID).setError(5);
				return null;
			} catch (IOException ioe) {
				PhoneManager.Error(TAG,
						"Could not establish a HTTP connection to the server or could not get a response properly from the server.", ioe);
				AdStateManage.getInstance(slotID).setError(5);
				return null;
			} finally {
				// Runs on every path, the early returns included, and releases the connection.
				httpclient.getConnectionManager().shutdown();
			}
		}

		LGUDMPAdElem adElem;
		
		// An empty body records code 8, including one that generateString emptied after a read
		// error. A parse failure in createAdElem is only logged and returns null without a code.
		if(!TextUtils.isEmpty(response)) {
			adElem = null;
			try
			{
				adElem = LGUDMPAdElem.createAdElem(slotID, deliveryURL, houseAD, response);
			}
			catch(Exception e)
			{
				PhoneManager.Error(TAG, "createAdElem Error" , e );
			}
		} else {
			adElem = null;
			AdStateManage.getInstance(slotID).setError(8);
		}
		return adElem;
	}
	
  	private static String generateString(final InputStream stream, final String charSet ){
		InputStreamReader reader = null;
		try {
			// An unknown charset name falls back to the platform default decoding.
			reader = new InputStreamReader(stream, charSet);
		} catch(UnsupportedEncodingException e) {
			reader = new InputStreamReader(stream);
		}
		
		
		BufferedReader buffer = new BufferedReader(reader);
		
		StringBuilder sb = new StringBuilder();
		
		String cur;
		try {
			while ((cur = buffer.readLine())!= null) {
				// Lines are joined without their line breaks, so "a\nb" becomes "ab".
				sb.append(cur);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// a body cut off part way is not an answer
			sb.setLength(0);
		}
		try {
			// The stream is closed here whether or not reading failed.
			stream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}		
		return sb.toString();
	}
	
	private static String makeParams(Context context, String slotID, boolean houseAD,
			String deviceId) {
		StringBuilder sb = new StringBuilder();
		
		PhoneManager.getBrand(context);
		String sModel = PhoneManager.getModel();
		
		// Orientation
	  	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	  	Display display = wm.getDefaultDisplay();
	  	// The display rotation as a number turned into text, for example "0".
	  	String orientation = display.getOrientation() + "";
		
		appendParam(sb, "var01", SDK_VERSION);
		appendParam(sb, "var02", slotID);
		// var04 is always sent empty, as "var04=".
		appendParam(sb, "var04", ""); 
		if (TextUtils.isEmpty(sModel)) {
			sModel = "";
		}
		appendParam(sb, "var05", sModel);
		appendParam(sb, "var07", houseAD ? "TRUE" : "FALSE");
		appendParam(sb, "var08", "Android");
		appendParam(sb, "var09", deviceId);
		appendParam(sb, "var20", "TRUE");
		appendParam(sb, "var21", orientation);

		return sb.toString();
	}
	
	private static void appendParam(StringBuilder param, String key, String val) {
		try
		{
			// A null or empty value still adds the key, with an empty value. Keys and values are
			// form-encoded in UTF-8, so a model "SM G900" becomes "SM+G900".
			if (TextUtils.isEmpty(val)) {
				param.append("&").append(URLEncoder.encode(key, CHARSET)).append("=").append("");
			} else {
				param.append("&").append(URLEncoder.encode(key, CHARSET)).append("=").append(URLEncoder.encode(val, CHARSET));
			}
		}catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static String getContentCharSet(final HttpEntity entity) throws ParseException {        
    if (entity == null) {
        throw new IllegalArgumentException("HTTP entity may not be null");
    }
    
    String charset = null;
    if (entity.getContentType() != null) {
        // Only the first element of the Content-Type header is searched; no header, or no charset
        // parameter, gives null.
        HeaderElement values[] = entity.getContentType().getElements();
        if (values.length > 0) {
            NameValuePair param = values[0].getParameterByName("charset");
            if (param != null) {
               charset = param.getValue();
            }
        }
    }
    
    return charset;
}   
}
