/*
 * HTTP helpers. postJson and getJson run their work inside a Runnable handed to MJPools.execute
 * and report through RequestCallback; uploadFile blocks the caller and returns a boolean. postJson
 * POSTs a JSON body over HTTPS with a trace header, and below API 24 installs a trust manager
 * built from the network_config resource. getJson reads a text body only when the status is 200.
 * uploadFile sends a multipart form: the file as a zip part, then string fields. The timeouts are
 * mutable statics, read when each async request is built.
 */
package com.dradenix.mjweather.tool;

import android.os.Build;
import android.text.TextUtils;

import com.commonsware.cwac.netsecurity.CompositeTrustManager;
import com.commonsware.cwac.netsecurity.TrustManagerBuilder;
import com.dradenix.mjweather.callback.RequestCallback;
import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.mjweather.manager.RegisterManager;
import com.dradenix.mjweather.provider.R;

import com.dradenix.mjweather.register.Tls12SocketFactory;
import com.dradenix.thread.MJPools;
import com.dradenix.tool.AppDelegate;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpUtil {
	/**
	 * Timeouts in milliseconds, read by postJson and getJson; uploadFile sets its own 5000.
	 */
	public static int connectTimeout = 5000;
	public static int readTimeout = 5000;

	/**
	 * Reads the body line by line and adds "\n" after each line, so "a\r\nb" becomes "a\nb\n". An
	 * IOException partway through is printed and the text read so far is returned; the stream is
	 * closed in either case.
	 */
	private static String readStream(InputStream is) {
		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
		String line;
		StringBuilder res = new StringBuilder();
		try {
			while ((line = bufferReader.readLine()) != null) {
				res.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res.toString();
	}

	/**
	 * The url must be https, because the connection is cast to HttpsURLConnection; a failed cast,
	 * a null params or any I/O error ends in onError("-3", ...). The callback is invoked from
	 * inside the Runnable.
	 */
	public static void postJson(final String url, final String params, final RequestCallback callback) {
		MJPools.execute(new Runnable() {
			@Override
			public void run() {
				HttpsURLConnection connection = null;
				InputStream responseInStream = null;
				ByteArrayOutputStream byteArrayOutPutStream = null;

				try {
					MJLogger.debug("BWList", "BWList post url  = " + url + ",params = " + params);
					URL urlObj = new URL(url);

					connection = (HttpsURLConnection) urlObj.openConnection();
					// region ssl 证书

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						TrustManagerBuilder builder = new TrustManagerBuilder();
						builder.withConfig(AppDelegate.getAppContext(), R.xml.network_config);
						CompositeTrustManager compositeTrustManager = builder.build();
						compositeTrustManager.setHost(urlObj.getHost());
						// If the config yields no trust managers, the connection keeps its default
						// socket factory.
						if (compositeTrustManager.size() > 0) {
							SSLContext sslcontext = SSLContext.getInstance("TLS");
							sslcontext.init(null, new TrustManager[] {compositeTrustManager}, null);
							// API 19 and below wrap the factory in Tls12SocketFactory; API 20 to
							// 23 use the context's factory directly.
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
								connection.setSSLSocketFactory(new Tls12SocketFactory(sslcontext.getSocketFactory()));
							} else {
								connection.setSSLSocketFactory(sslcontext.getSocketFactory());
							}
						}
					}
					// endregion
					connection.setRequestMethod("POST");
					connection.setConnectTimeout(connectTimeout);
					connection.setReadTimeout(readTimeout);

					connection.setRequestProperty("content-type", "application/json");
					// Every request gets a fresh id from RegisterManager in the RTraceID header.
					connection.setRequestProperty("RTraceID", RegisterManager.generateUniqueId());
					connection.setDoOutput(true);
					connection.setDoInput(true);

					// The body is params encoded as UTF-8; opening the output stream connects.
					DataOutputStream out = new DataOutputStream(connection.getOutputStream());
					out.write(params.getBytes("UTF-8"));
					out.flush();
					out.close();

					// HttpURLConnection throws here for error statuses such as 404 or 500, so
					// these reach the catch and give "-3" rather than the status code.
					responseInStream = connection.getInputStream();
					byteArrayOutPutStream = new ByteArrayOutputStream();

					byte[] buff = new byte[1024];
					int len;

					while ((len = responseInStream.read(buff)) != -1) {
						byteArrayOutPutStream.write(buff, 0, len);
						byteArrayOutPutStream.flush();
					}

					String result = new String(byteArrayOutPutStream.toByteArray(), "UTF-8");
					// An empty body gives onError("-4", ...) instead of onSuccess.
					if (!TextUtils.isEmpty(result)) {
						callback.onSuccess(result);
					} else {
						callback.onError("-4", "http response empty!");
					}

					MJLogger.debug("BWList", "BWList result = " + result);

				} catch (Exception exception) {
					MJLogger.debug("BWList", "BWList exception = " + exception.toString());
					exception.printStackTrace();
					callback.onError("-3", exception.toString() + exception.getMessage());
				} finally {
					// Errors during cleanup are swallowed and never reach the callback.
					try {
						if (connection != null) {
							connection.disconnect();
						}
						if (responseInStream != null) {
							responseInStream.close();
						}
						if (byteArrayOutPutStream != null) {
							byteArrayOutPutStream.close();
						}
					} catch (Exception exception) {

					}
				}
			}
		});
	}

	/**
	 * No TLS setup, and the cast is to HttpURLConnection, so http and https urls both work.
	 */
	public static void getJson(final String url, final RequestCallback callback) {
		MJPools.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				InputStream responseInStream = null;
				try {
					URL urlObj = new URL(url);
					connection = (HttpURLConnection) urlObj.openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(connectTimeout);
					connection.setReadTimeout(readTimeout);
					// Caching is off, so every call goes to the server.
					connection.setUseCaches(false);
					int response = connection.getResponseCode();
					UserLog.log("MeizuAar", "request userid responseCode = " + response);
					// Any code other than 200, such as 204 or 404, goes to onError with the code
					// as a string, and no body is read.
					if (response != HttpURLConnection.HTTP_OK) {
						callback.onError(String.valueOf(response), "http code not 2XX");
						return;
					}
					responseInStream = new BufferedInputStream(connection.getInputStream());
					String result = readStream(responseInStream);

					UserLog.log("MeizuAar", "request userid result = " + result);

					if (!TextUtils.isEmpty(result)) {
						callback.onSuccess(result);
					} else {
						callback.onError("-4", "http response empty!");
					}
				} catch (Exception exception) {
					// The full exception is logged, but the callback gets only "-3" and a fixed
					// message.
					UserLog.log("MeizuAar", "request userid http exception 222 = " + Util.exceptionToString(exception));
					callback.onError("-3", "http exception");
				} finally {
					try {
						if (connection != null) {
							connection.disconnect();
						}
						if (responseInStream != null) {
							responseInStream.close();
						}
					} catch (Exception exception) {

					}
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread. Returns true only when the server answers 200; any other status
	 * or any exception gives false. params may be null or empty.
	 */
	public static boolean uploadFile(String postURL, Map<String, String> params, File file) {
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		InputStream inputStream = null;
		InputStream is = null;
		OutputStream os = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "----WebKitFormBoundaryDwvXSRMl0TBsL6kW";
		// Each part is "--" + boundary + CRLF, headers, a blank line, the content and a CRLF; the
		// body ends with "--" + boundary + "--" + CRLF.
		String endMp = twoHyphens + boundary + twoHyphens + lineEnd;
		try {
			URL url = new URL(postURL);
			connection = (HttpURLConnection)url.openConnection();
			connection.setReadTimeout(5000);
			connection.setConnectTimeout(5000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Charset", "utf-8");
			connection.setRequestProperty("connection", "keep-alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);
			// Both streams wrap the connection output: the file part goes through outputStream,
			// then the fields and the end marker through os, and this order of writes makes up the
			// body.
			os = new DataOutputStream(connection.getOutputStream());
			outputStream = new DataOutputStream(connection.getOutputStream());
			StringBuffer sb0 = new StringBuffer();
			sb0.append(twoHyphens).append(boundary).append("\r\n");
			sb0.append("Content-Disposition: form-data; name=\"statfile\"; filename=\"" + file.getName() + "\"" + "\r\n");
			sb0.append("Content-Type: application/zip" + "\r\n");
			sb0.append(lineEnd);
			outputStream.write(sb0.toString().getBytes());
			is = new FileInputStream(file);
			// The file is copied in chunks of up to 1,048,576 bytes.
			byte[] buffer = new byte[1024 * 1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			is.close();
			outputStream.write(lineEnd.getBytes());
			// Each entry becomes one part, e.g. name "uid" with value "42" gives "--" + boundary +
			// "\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n42\r\n".
			if (params != null && !params.isEmpty()) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String name = entry.getKey();
					String value = entry.getValue();
					String content = "Content-Disposition: form-data; name=\"" + name+ "\"";
					String cont = twoHyphens + boundary + lineEnd + content + lineEnd + lineEnd + value + lineEnd;
					os.write(cont.getBytes());
				}
			}
			os.write(endMp.getBytes());
			os.flush();
			os.close();
			MJLogger.debug("MeizuAar", "upload code = " + connection.getResponseCode());
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				//接受服务器的返回，如果返回值为false，则说明文件上传出错
				inputStream = connection.getInputStream();
				int ch;
				StringBuffer b = new StringBuffer();
				// Each byte is read as a char from 0 to 255, so re-encoding as ISO-8859-1 recovers
				// the raw bytes, which are then decoded as UTF-8; the result is only logged.
				while ((ch = inputStream.read()) != -1) {
					b.append((char) ch);
				}
				String result = b.toString();
				result = new String(result.getBytes("iso8859-1"), "utf-8");
				MJLogger.debug("MeizuAar", "upload result = " + result);
				return true;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (connection != null) {
					connection.disconnect();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
}
