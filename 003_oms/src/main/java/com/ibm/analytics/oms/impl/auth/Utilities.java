/*
 * Static helpers that keep request parameters as name to String-array maps, send OAuth-style
 * requests through Connection, and parse JSON replies into maps with Jackson. On the main path,
 * getProtectedResource reads the method, URI and location from the parameters and filters the rest
 * against a Constants set. doOAuthRequest then sends the filtered parameters, parses the reply,
 * and fails on an "error" key. getConnection, getURLConnection and getResponse form a separate
 * plain HTTP path that returns the body and the status as a ConnectionResponse.
 */
package com.ibm.analytics.oms.impl.auth;

import com.ibm.analytics.oms.impl.auth.exception.OmsBmGException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import org.codehaus.jackson.map.ObjectMapper;

public class Utilities {

	
	
	/**
	 * Static, so it is shared by all callers; while it is non-null it stands in for every
	 * Connection that doOAuthRequest would otherwise create.
	 */
	private static Connection mockConnection_ = null;
	
	public static void setMockConnection(Connection mockConnection){
		mockConnection_ = mockConnection;
	}
	
	

	/**
	 * On any parse failure it prints the input and throws a RuntimeException wrapping the cause,
	 * so callers get no null for bad JSON. A body that is not a JSON object cannot map to Map.
	 */
	public static Map<String, Object> readValue(String str) {
		Map<String, Object> jsonMap = null;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			jsonMap = objectMapper.readValue(str, Map.class);
		} catch (Exception e) {
			System.out.println("Failed to parse " + str);
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return jsonMap;
	}
	
	/**
	 * Gives "" rather than null when the key is missing or its array is empty.
	 */
	public static String getFirstParam(Map<String, String[]> m, String key) {
		String[] values = m.get(key);
		return values != null && values.length != 0?values[0]:"";
	}

	/**
	 * For a key in neither Constants set, new values are appended to the existing ones:
	 * "scope"=["a"] plus ["b", null] becomes ["a","b"]. For a key in either set, the old values
	 * are replaced. Null entries are dropped, and if nothing is left the map is not touched, so
	 * any existing entry stays.
	 */
	public static void addParam(Map<String, String[]> m, String key, String[] values) {
		List<String> l = new ArrayList<String>();
		if(m.containsKey(key) && !Constants.OAuthParametersSet.contains(key) && !Constants.ConfigParametersSet.contains(key)) {
			String[] origvalues = m.get(key);
			l.addAll(Arrays.asList(origvalues));
		}

		if(values != null) {
			for(int val = 0; val < values.length; ++val) {
				if(values[val] != null) {
					l.add(values[val]);
				}
			}
		}

		if(l.size() > 0) {
			m.put(key, l.toArray(new String[0]));
		}

	}
	
	public static void addParam(Map<String, String[]> m, String key, String value) {
		addParam(m, key, new String[]{value});
	}
	
	/**
	 * The remove step makes this a replace. With a null value the key simply ends up absent.
	 */
	public static void setParam(Map<String, String[]> m, String key, String value) {
		m.remove(key);
		addParam(m, key, new String[]{value});
	}

	/**
	 * Copies only entries whose key is in validParams, reusing the same arrays. A null or empty
	 * input or set gives an empty map, never null.
	 */
	public static Map<String, String[]> buildValidRequestMap(Map<String, String[]> params, Set<String> validParams) {
		HashMap requestMap = new HashMap();
		if(params != null && params.size() > 0 && validParams != null && validParams.size() > 0) {
			Iterator iter = params.entrySet().iterator();

			while(iter.hasNext()) {
				Map.Entry e = (Map.Entry)iter.next();
				String key = (String)e.getKey();
				String[] values = (String[])e.getValue();
				if(validParams.contains(key)) {
					requestMap.put(key, values);
				}
			}
		}

		return requestMap;
	}
	
	/**
	 * Returns null without any request if an argument is null. getProtectedResource passes "" from
	 * getFirstParam instead of null, so it always reaches the request.
	 */
	public static Map<String, Object> doOAuthRequest(String httpRequestMethod, 
				String endpointUri, String parameterLocation, 
				Map<String, String[]> params, boolean useBA) throws IOException, OmsBmGException {
		Map<String, Object> result = null;
		if (params != null && httpRequestMethod != null && endpointUri != null && parameterLocation != null) {
			// Parameters that go in a body cannot ride on a GET, so that combination is sent as
			// POST.
			if (httpRequestMethod.equals("GET")
					&& parameterLocation
							.equals("BODY")) {
				httpRequestMethod = "POST";
			}

			URL url = new URL(endpointUri);
			String queryString = url.getQuery();
			Map<String, String[]>  allParams = new HashMap<String, String[]>();
			parseResponse(queryString, allParams);
			allParams.putAll(params);
			Connection conn = new Connection();
			if(mockConnection_ != null)
				conn = mockConnection_;
			// Works on a copy so that removing client_secret below leaves the caller's map
			// unchanged.
			Map<String, String[]> requestMap = new HashMap<String, String[]>(params);
			// With useBA, both credentials go to setBACredentials and the secret is dropped from
			// the request parameters, while client_id stays in them; getProtectedResource passes
			// false.
			if (useBA && requestMap.containsKey("client_id")
					&& requestMap.containsKey("client_secret")) {
				String clientId = Utilities.getFirstParam(requestMap,
						"client_id");
				String clientSecret = null;
				String[] clientSecrets = requestMap.remove("client_secret");
				if (clientSecrets != null && clientSecrets.length > 0)
					clientSecret = clientSecrets[0];
				if (clientId != null && clientSecret != null) {
					System.out
							.println("Utilities.doOAuthRequest() setting BA credentials in conn"
									+ " - clientId = "
									+ clientId);
					conn.setBACredentials(clientId, clientSecret);
				}
			}
			conn.buildRequest(httpRequestMethod, endpointUri, parameterLocation, requestMap);
			System.out
					.println("Utilities.doOAuthRequest() after conn.buildRequest"
							+ "- requestMap keys = " + requestMap.keySet());
			String response = conn.getResponse();
			System.out.println("Utilities.doOAuthRequest() response received");
			// A non-JSON body throws RuntimeException from readValue, and a JSON reply with an
			// "error" key throws OmsBmGException naming the endpoint.
			result = Utilities.readValue(response);

			if (result.containsKey("error")) {
				throw new OmsBmGException("Call to " + endpointUri + " failed: " + result.get("error"));
			}
		}

		return result;
	}
	
	/**
	 * Splits on "&" and then on "=", without URL-decoding. "a=1&flag" adds a=["1"] and flag=[""],
	 * while "a=b=c" gives three parts and is skipped. It returns true only if a pair named
	 * access_token with a value was seen.
	 */
	public static boolean parseResponse(String response, Map<String, String[]> params) {
		boolean result = false;
		if(response != null) {
			String[] pairs = response.split("&");
			if(pairs != null) {
				for(int i = 0; i < pairs.length; ++i) {
					String[] nameval = pairs[i].split("=");
					if(nameval != null && nameval.length == 2) {
						if(nameval[0].equals("access_token")) {
							result = true;
						}

						Utilities.addParam(params, nameval[0], nameval[1]);
						System.out.println("[response] " + nameval[0] + "=" + nameval[1]);
					} else if(nameval != null && nameval.length == 1) {
						Utilities.addParam(params, nameval[0], "");
						System.out.println("[response] " + nameval[0] + "=");
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * IOExceptions are printed and rethrown unchanged; OmsBmGException and runtime exceptions pass
	 * through without logging.
	 */
	public static Map<String, Object> getProtectedResource(Map<String, String[]> params) throws IOException, OmsBmGException {

		Map<String, Object> response = null;
		try {
			String httpRequestMethod = Utilities.getFirstParam(params,
					"http_request_method");
			String baseStringUri = Utilities
					.getFirstParam(params, "endpoint_uri");
			String parameterLocation = Utilities.getFirstParam(params,
					"parameter_location");
			Map<String, String[]> requestParams = Utilities.buildValidRequestMap(params, Constants.ProtectedResourceParametersSet);
			response = Utilities.doOAuthRequest(httpRequestMethod, baseStringUri,
					parameterLocation, requestParams, false);
			
		} catch (IOException e) {
			System.out.println("Utilities.getProtectedResource() e.getMessage() = " + e.getMessage());
			e.printStackTrace();
			throw e;
		}

		 
		return response;
	}
	


	/**
	 * No parameter_location or access_token is set, so the location reaches doOAuthRequest as "".
	 */
	public static Map<String, Object> getRuntimeInfo(String apiInfoEndPoint) throws IOException, OmsBmGException {
		Map<String, Object> result = null;
		Map<String, String[]> params= new HashMap<String, String[]>();
		Utilities.setParam(params, "endpoint_uri", apiInfoEndPoint);
		Utilities.setParam(params, "http_request_method", "GET");
		result = Utilities.getProtectedResource(params);
		return result;
	}
	
	public static ConnectionResponse getConnection(String endPointURI, String httpMethod,
			Properties requestProps, String jsonString)
			throws IOException {
		URL url = new URL(endPointURI);
		URLConnection connection = url.openConnection();
		ConnectionResponse response = getURLConnection(connection, httpMethod,
				requestProps, jsonString);
		return response;
	}
	
	/**
	 * The cast needs an HttpURLConnection, and requestProps must not be null. A body is written
	 * only for POST, PUT or DELETE, and a null jsonString sends an empty body. The body is written
	 * before getResponse reads the reply, as the connection requires.
	 */
	public static ConnectionResponse getURLConnection(URLConnection connection, String httpMethod,
			Properties requestProps, String jsonString)
			throws IOException {
		String body = (jsonString != null ? jsonString : "");
		((HttpURLConnection) connection).setRequestMethod(httpMethod);
		Iterator it = requestProps.keySet().iterator();

		while (it.hasNext()) {
			String key = (String) it.next();
			connection.setRequestProperty(key, requestProps.getProperty(key));
		}

		if (httpMethod.equalsIgnoreCase("POST")
				|| httpMethod.equalsIgnoreCase("PUT")
				|| httpMethod.equalsIgnoreCase("DELETE")) {

			connection.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(connection
					.getOutputStream());
			try {
				wr.write(body);
				wr.flush();
			} finally {
				wr.close();
			}
		}

		ConnectionResponse response = getResponse((HttpURLConnection) connection);
		return response;
	}

	private static ConnectionResponse getResponse(HttpURLConnection connection)
			throws IOException {
		InputStream stream = null;
		int BUFFER_SIZE = 1024;
		ConnectionResponse connResponse = new ConnectionResponse();
		StringBuffer sb = new StringBuffer();
		connection.connect();

		int responseCode = connection.getResponseCode();
		// Prints the status, the timeouts and every header to standard output on each call.
		logConnectionDetails(connection, Level.SEVERE);

		// 2xx and 3xx replies are read from the input stream and all others from the error stream.
		// The error stream can be null, and then the status message becomes the body.
		if (responseCode >= 200 && responseCode < 400) {
			stream = connection.getInputStream();
		} else {
			stream = connection.getErrorStream();
		}

		if (stream != null) {
			char[] buffer = new char[BUFFER_SIZE];
			int read;
			// Decodes as UTF-8 in chunks of 1024 chars until read returns -1.
			InputStreamReader sr = new InputStreamReader(stream, "UTF-8");
			try {
				do {
					read = sr.read(buffer, 0, buffer.length);
					if (read > 0)
						sb.append(buffer, 0, read);
				} while (read >= 0);
			} finally {
				sr.close();
			}

		} else {
			sb.append(connection.getResponseMessage());

		}

		connResponse = new ConnectionResponse(sb.toString(), responseCode);

		return connResponse;
	}
	
	private static void logConnectionDetails(HttpURLConnection connection,
			Level level) throws IOException {
		StringBuffer headerBuffer = new StringBuffer();
		if (connection != null) {
			System.out.println("responseCode :" + connection.getResponseCode()
					+ "\n" + "connectTimeout :" + connection.getConnectTimeout()
					+ "readTimeout :" + connection.getReadTimeout());
			// HttpURLConnection lists the status line under a null key, so the output includes an
			// entry such as "null=HTTP/1.1 200 OK ;".
			Map<String, List<String>> headers = connection.getHeaderFields();
			Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
			for (Map.Entry<String, List<String>> entry : entrySet) {
				headerBuffer.append(entry.getKey() + "=");
				List<String> headerValues = entry.getValue();
				for (String value : headerValues) {
					headerBuffer.append(value + " ");
				}
				headerBuffer.append(";");
			}// for
			System.out.println("Headers :" + new String(headerBuffer));
		}// if
	}	
}
