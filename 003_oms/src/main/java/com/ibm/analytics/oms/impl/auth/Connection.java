/*
 * Runs one synchronous HTTP request per call sequence over HttpURLConnection. A caller may set
 * basic-auth credentials, then calls buildRequest to open the connection, set headers and write
 * any POST body, then calls getResponse to read the reply as text. Parameters are a map from name
 * to value arrays. They go into the query string, the POST body or a bearer header, chosen by the
 * location argument.
 */
package com.ibm.analytics.oms.impl.auth;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.commons.codec.binary.Base64;

/**
 * HTTP Client class. Builds and executes synchronous HTTP requests.
 *      Implemented using HTTP URL connection.
 *
 */
public class Connection {

	private HttpURLConnection conn = null;
	/**
	 * When both are set, they take precedence over any access token in the parameters.
	 */
	private String baUsername = null;
	private String baPassword = null;

	public void buildRequest(String httpRequestMethod, String baseStringUri, String parameterLocation, Map<String, String[]> params) throws IOException {
		System.out.println("Connection.buildRequest() httpRequestMethod: " + httpRequestMethod + ", baseStringUri = " + baseStringUri + ", parameterLocation = " + parameterLocation);
		
		String query = ""; // this query will contain encoded parameterized part of URI and is concatenated with base string uri to build the URL for a GET call
		
		// Chooses the separator before the encoded parameters. With no '?' it is "?", so ".../p"
		// becomes ".../p?a=1". With '?' as the last character it is nothing. With '?' elsewhere it
		// is "&", unless the URI already ends in "&".
		int index=baseStringUri.lastIndexOf('?');
		String start=""; // either & or ? will be appended at start
		if (index==baseStringUri.length()-1) {
			start="";
		} else if (index>-1) {
			if (baseStringUri.lastIndexOf("&") != baseStringUri.length() - 1) {
				start = "&";
			}
		} else if (index==-1) {
			start="?";
		}
		
		// Only the QUERY location puts parameters into the URL. An empty map still appends the
		// separator, giving ".../p?".
		if (parameterLocation.equals("QUERY")) {
			query = query + start + mapToNameValueString(params); // Query part of URL starts with ? if it is needed
		}

		URL url = new URL(baseStringUri + query);
		
		System.out.println("Connection.buildRequest() url = " + url.toString());

		conn = (HttpURLConnection) url.openConnection();

		try {
			// The casts inside need an https URL. Other schemes throw ClassCastException, which is
			// not caught here. The two security exceptions are only logged, and the connection
			// then keeps its default socket factory.
			doTrustToCertificates(conn);
		} catch (KeyManagementException e) {
			System.out.println("KeyManagementException: " + e.getMessage());
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException: " + e.getMessage());
			e.printStackTrace();
		}

		if (conn != null) {
			System.out.println("Connection.buildRequest() conn !=null ");
			conn.setRequestMethod(httpRequestMethod);
			conn.setRequestProperty("Content-Type", "");

			// Basic credentials win when both are set. Otherwise a bearer header is added only for
			// the HEADER location, only when the map has an access_token key, and with the value
			// from Utilities.getFirstParam.
			if (baUsername != null && baPassword != null) {
				String baHeaderValue = generateBAHeader();
				if (baHeaderValue != null) {
					System.out.println("Connection.buildRequest() setting basic authentication header");
					conn.setRequestProperty("Authorization", baHeaderValue);
				}
			} else if (parameterLocation.equals("HEADER") && params.containsKey("access_token")) {
				String header = "Bearer " + Utilities.getFirstParam(params, "access_token");
				System.out.println("Connection.buildRequest() setting Authorization header");
				conn.setRequestProperty("Authorization", header);
			}

			// The body is written here, inside buildRequest, so headers and credentials must be
			// final before this call. Locations other than BODY still send an empty form body.
			if (httpRequestMethod.equals("POST")) // POST
			{
				String body = "";
				if (parameterLocation.equals("BODY")) {
					body = mapToNameValueString(params); // Body of POST starts without ?
				}

				System.out.println("Connection.buildRequest() Content-Type = application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(body);
				wr.flush();
				wr.close();
			} 

		}
	}

	public void setBACredentials(String username, String password) {
		System.out.println("Connection.setBACredentials() username = " + username);
		baUsername = username;
		baPassword = password;
	}

	public String getResponse() throws IOException {
		final int BUFFER_SIZE = 1024;
		String response = null;

		System.out.println("Before Connection.getResponse2()");
		conn.connect();

		System.out.println("After Connection.getResponse()");

		// Reading the response.
		InputStream stream = null;
		StringBuffer sb = new StringBuffer();
		// Status 200 to 399 reads the normal stream and any other status reads the error stream.
		// If the error stream is null, the status message alone becomes the response.
		if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 400) {
			stream = conn.getInputStream();

		} else {
			stream = conn.getErrorStream();
		}

		if (stream != null) {
			int read;
			char[] buffer = new char[BUFFER_SIZE];
			InputStreamReader sr = new InputStreamReader(stream, "UTF-8");
			try {
				// Reads in chunks of up to 1024 characters until read returns -1. The text is
				// decoded as UTF-8 whatever the response declares.
				do {
					read = sr.read(buffer, 0, buffer.length);
					if (read > 0) {
						sb.append(buffer, 0, read);
					}
				} while (read >= 0);
			} finally {
				sr.close();
			}
		} else {
			sb.append(conn.getResponseMessage());
		}

		response = sb.toString();
		System.out.println("Connection.getResponse() length = " + response.length());
		return response;
	}

	/**
	 * Converts a Map containing name - String[value] to following format:
	 * name=val1&names=val2...
	 * 
	 * @param params
	 *            The specified Map
	 * @return The String for the Map
	 * @throws IOException
	 */
	private String mapToNameValueString(Map<String, String[]> params) throws IOException {
		String result = null;

		StringBuffer sb = new StringBuffer();
		Iterator<Map.Entry<String, String[]>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String[]> e = iter.next();
			String key = e.getKey();
			String[] values = e.getValue();

			// Entries with a null or empty key, or a null value array, are skipped. Each value
			// becomes its own pair, so {a:["1","2"], b:["x y"]} gives "a=1&a=2&b=x+y", in map
			// iteration order.
			if (key != null && key.length() > 0 && values != null) {
				for (int i = 0; i < values.length; i++) {
					String value = values[i];

					sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");
				}
			}

		}
		// Removes the '&' after the last pair; an empty map yields "".
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		result = sb.toString();

		
		return result;
	}

	private String generateBAHeader() {

		String result = null;

		// Encodes "user:password" with the platform default charset, so "u" and "p" give "Basic
		// dTpw". Returns null if either credential is missing.
		if (baUsername != null && baPassword != null) {
			String ba = baUsername + ":" + baPassword;
			String baEncoded = new String(Base64.encodeBase64(ba.getBytes()));
			result = "Basic " + baEncoded;
		}

		return result;
	}

	private void doTrustToCertificates(URLConnection urlConnection) throws NoSuchAlgorithmException, KeyManagementException {

		// Use the platform's default trust managers so certificate chains are validated
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, null, null);
		((HttpsURLConnection) urlConnection).setSSLSocketFactory(sc.getSocketFactory());
		((HttpsURLConnection) urlConnection).setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
	}

	public final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(final String urlHostName, final SSLSession session) {
			// A mismatch is only logged; the result comes entirely from the default hostname
			// verifier.
			if ((urlHostName != null) && (!urlHostName.equals(session.getPeerHost()))) {
				System.out.println("HostnameVerifier.verify() URL host name <" + urlHostName
						+ "> does not match the SSL certificate host name <" + session.getPeerHost() + ">.");
			}
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
		}
	};

}
