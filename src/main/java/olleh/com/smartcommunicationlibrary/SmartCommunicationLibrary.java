/*
 * Sends an HTTP request to a URL assembled from a host, an interface name and a call name, and
 * reports the outcome to an Android Handler as a Message. request() builds the form-style
 * parameter string, sends it by POST or GET, and collects a successful body into stringBuffer.
 * Depending on responseType, the Handler receives either that raw buffer or a map of element names
 * to text, built with an XML pull parser and re-decoded through LocalString. targetHandler must be
 * set before calling request(), and resultCode, stringBuffer and itemMap are replaced on each
 * call.
 */
package olleh.com.smartcommunicationlibrary;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SmartCommunicationLibrary {

	public int resultCode;
	public StringBuffer stringBuffer;
	public Handler targetHandler;
	/**
	 * Obtained from targetHandler at the start of each request; what is 0 on success, -1 for a
	 * non-200 status, -2 for an exception during the exchange and -3 for a parse failure.
	 */
	Message msg = null;
	public HashMap<String, String> itemMap;
	public String xmlValue;
	/**
	 * Passed to setConnectTimeout in milliseconds; the default 0 means HttpURLConnection waits
	 * without limit.
	 */
	public int timeoutInterval;
	public static final int SmartCommunicationResponseRawDataType = 0;
	public static final int SmartCommunicationResponseParserType = 1;
	public static final int SmartCommunicationLibraryServerReal = 0;
	public static final int SmartCommunicationLibraryServerDev = 1;
	public String serverName = null;
	public String httpMethod = null;
	public String interfaceName = null;
	public int serverType = 1;
	/**
	 * 0 (SmartCommunicationResponseRawDataType) posts the raw buffer; any other value parses the
	 * body as XML and also switches the read charset to 8859_1.
	 */
	public int responseType = 0;


	public static final String SERVER_NAME = "203.0.113.10";
	public static final String TB_SERVER_NAME = "203.0.113.10";
	public static final String INTERFACE_NAME = "interface";
	

	/** 파라메타 변환 */
	public static String LocalString(String val) {
		// Turns each char back into one ISO-8859-1 byte, then decodes those bytes as strict UTF-8,
		// falling back to EUC-KR when they are not valid UTF-8. For example, the UTF-8 bytes C3 A9
		// read as the two chars 'Ã' and '©' become "é" again; null input returns null.
		String retStr = null;
		if (val != null) {
			try {
				byte[] b = val.getBytes("8859_1");
				Charset utf8charset = Charset.forName("UTF-8");
				CharsetDecoder utf8Decoder = utf8charset.newDecoder();
				try {
					CharBuffer cbuf = utf8Decoder.decode(ByteBuffer.wrap(b));
					retStr = cbuf.toString();
				} catch (CharacterCodingException e) {
					retStr = new String(b, "EUC-KR");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		return retStr;
	}

	

	public boolean request(String inf, HashMap<String, String> value) {
		StringBuffer postData = new StringBuffer();
		HttpURLConnection conn = null;
		PrintWriter pw = null;
		BufferedReader reader = null;
		// These run outside the try, so a null targetHandler throws to the caller instead of being
		// posted.
		itemMap = new HashMap<String, String>();
		stringBuffer = new StringBuffer();
		msg = targetHandler.obtainMessage();
		try {
			String urlString = null;


			// A null or empty value falls back to the default constant; the scheme is always
			// https.
			if (serverName != null && serverName.length() != 0 && serverName.compareTo("") != 0) {
				urlString = "https://" + serverName;
			} else {
				urlString = "https://" + SERVER_NAME;

			}
			
			if (interfaceName != null && interfaceName.length() != 0
					&& interfaceName.compareTo("") != 0) {
				urlString = urlString + "/" + interfaceName;
			} else {
				urlString = urlString + "/" + INTERFACE_NAME;
			}
			
			

			if (inf != null && inf.length() != 0 && inf.compareTo("") != 0) {
				urlString = urlString + "/" + inf;
			} else {
				return false;
			}
			
			
			URL url = new URL(urlString);

			// Pairs are joined as key=value& in HashMap iteration order with no encoding, so
			// {"id":"a"} becomes "id=a&". A null map throws and is reported as -2.
			Set<String> keys = value.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String param_key = iterator.next();
				String param_value = value.get(param_key);
				postData.append(param_key + "=" + param_value + "&");
			}

			// Any non-empty httpMethod selects GET regardless of its text, putting the parameters
			// in the query string instead of the body.
			boolean isGet = httpMethod != null && httpMethod.length() != 0;
			conn = (HttpURLConnection) (isGet && postData.length() != 0
					? new URL(urlString + "?" + postData) : url).openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(!isGet);
			conn.setUseCaches(false);

			if (httpMethod == null) {
				conn.setRequestMethod("POST");
			} else if (httpMethod.length() == 0 || httpMethod.compareTo("") == 0) {
				conn.setRequestMethod("POST");
			} else {
				conn.setRequestMethod("GET");
			}

			conn.setConnectTimeout(timeoutInterval);
			conn.setDefaultUseCaches(false);
			conn.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");

			if (!isGet) {
				OutputStreamWriter osw = new OutputStreamWriter(
						conn.getOutputStream(), "utf-8");
				pw = new PrintWriter(osw);
				pw.write(postData.toString());
				pw.flush();
			}

			// Reading the status sends the request, so the POST body must already be flushed.
			resultCode = conn.getResponseCode();

			if (resultCode == HttpURLConnection.HTTP_OK) {
				// In parse mode 8859_1 maps each byte to one char, which lets LocalString recover
				// the original bytes later.
				reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream(),
								responseType == SmartCommunicationResponseRawDataType
										? Charset.defaultCharset().name() : "8859_1"));
				String s = null;
				while (true) {
					s = reader.readLine();
					if (s == null)
						break;
					// Every line gets "\n", so the original line endings are normalised and a
					// final newline is added.
					stringBuffer.append(s + "\n");
				}
				reader.close();
			} else {
				// The error body is read with the default charset and posted as a String.
				StringBuffer errorBuffer = new StringBuffer();
				InputStream errorStream = conn.getErrorStream();
				if (errorStream != null) {
					reader = new BufferedReader(new InputStreamReader(errorStream));
					String line;
					while ((line = reader.readLine()) != null)
						errorBuffer.append(line + "\n");
					reader.close();
				}
				if (pw != null)
					pw.close();
				conn.disconnect();
				msg.what = -1;
				msg.obj = errorBuffer.toString();
				targetHandler.sendMessage(msg);
				return false;
			}
			if (pw != null)
				pw.close();
			conn.disconnect();

		} catch (Exception e) {
			msg.what = -2;
			msg.obj = e.toString();
			targetHandler.sendMessage(msg);
			return false;
		} finally {
			if (pw != null)
				pw.close();
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}

		if (responseType == SmartCommunicationResponseRawDataType) {
			msg.what = 0;
			// The posted object is the same StringBuffer held in the field.
			msg.obj = stringBuffer;
			targetHandler.sendMessage(msg);
			return true;
		} else {
			// parse the response into tag name / text pairs
			try {
				String startTag = "";
				String endTag = "";
				String text = "";

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(stringBuffer.toString()));
				int eventType = xpp.getEventType();
				// An entry is stored only when an end tag matches the latest start tag, so leaf
				// elements are kept and containers are not. For <r><a>1</a><b>2</b></r> the map is
				// {a=1, b=2}; at </r> startTag is still "b". A repeated name keeps its last value.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						startTag = xpp.getName();
						text = "";
						break;
					case XmlPullParser.END_TAG:
						endTag = xpp.getName();

						if (startTag.equals(endTag)) {

							text = LocalString(text);
							itemMap.put(LocalString(startTag), text);
						}
						break;

					case XmlPullParser.TEXT:
						text = xpp.getText();
						break;
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				msg.what = -3;
				msg.obj = e.toString();
				targetHandler.sendMessage(msg);
				return false;
			}
			msg.what = 0;
			msg.obj = itemMap;
			targetHandler.sendMessage(msg);
			return true;
		}
	}
}
