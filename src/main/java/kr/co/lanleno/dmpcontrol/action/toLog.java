/*
 * Sends a fire-and-forget HTTP GET to a configured log URL when the action runs. doAction checks
 * that the URL is not empty, then starts a thread that parses the URL and builds a client with
 * connect and read timeouts and a UTF-8 content charset. The thread then runs the request and
 * reads the body through generateString only when the status is not 200. The client's connection
 * manager is shut down once the request finishes.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.lanleno.dmpcontrol.PhoneManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 패킷 전송을 수행하기 위한 액션 개체 클래스
 */
public class toLog extends action {
	protected static final String TAG = "toLog";		// 디버깅 태그

	private static int CON_TIMEOUT = 10 * 1000; 		// 연결 대기 시간
	private static int READ_TIMEOUT = 10 * 1000; 		// 읽기 대기 시간
	private static final String CHARSET = "UTF-8";		// 문자열 인코딩

	/**
	 * Target of the GET; when null or empty, doAction does nothing.
	 */
	private String mLogUrl;

	/**
	 * 생성자
	 * @param logUrl 로그 전송 Url
	 */
	public toLog(String logUrl) {
		super(null);
		mLogUrl = logUrl;
	}

	/**
	 * 패킷 전송 수행 함수
	 */
	@Override
	public void doAction(View frame)
	{
		if (!TextUtils.isEmpty(mLogUrl)) {
			PhoneManager.Debug(TAG, String.format("Log url: %s", mLogUrl));

			// The network call runs on its own thread, so doAction returns at once and the frame
			// argument is not used.
			new Thread(new Runnable() {
				@Override
				public void run() {
					URL destinationURL = null;

					// A malformed URL leaves destinationURL null, so the thread ends without
					// sending anything.
					try {
						destinationURL = new URL(mLogUrl);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

					if (destinationURL != null) {
						HttpParams httpParameters = new BasicHttpParams();
						// Ten seconds to connect and ten to read, as the ad request has.
						HttpConnectionParams.setConnectionTimeout(httpParameters, CON_TIMEOUT);
						HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
						HttpProtocolParams.setContentCharset(httpParameters, CHARSET);
						DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

						HttpRequestBase httpRequest;

						// toURI can reject characters that URL accepts, such as a space; the
						// thread then returns.
						try {
							httpRequest = new HttpGet(destinationURL.toURI());
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						if (httpRequest != null) {
							try {
								HttpResponse httpResponse = httpclient.execute(httpRequest);
								int nStatus = httpResponse.getStatusLine().getStatusCode();
								// Only non-200 responses have their body read and logged, so a 200
								// body is never consumed.
								if (nStatus != 200) {
									String response = generateString(httpResponse.getEntity().getContent(), CHARSET);

									PhoneManager.Debug(TAG, String.format("Log response[%d]: %s", nStatus, response));
								}

							} catch (IllegalStateException | IOException | IllegalArgumentException e) {
							}
						}

						// Close the connection
						httpclient.getConnectionManager().shutdown();
					}
				}
			}).start();
		}
	}

	/**
	 * InputStream을 문자열 형태로 생성함
	 *
	 * @param stream 입력 스트림
	 * @param format 문자 인코딩 형태
	 * @return 문자열
	 */
	private static String generateString(InputStream stream, String format) {
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(stream, format);

		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when the named one is unsupported.
			reader = new InputStreamReader(stream);
		}
		BufferedReader buffer = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();

		try {
			String cur;
			// readLine strips line terminators, so a body with lines "a" and "b" becomes "ab".
			while ((cur = buffer.readLine()) != null) {
				sb.append(cur);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// The stream is closed here, so the caller cannot read it again.
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}
}
