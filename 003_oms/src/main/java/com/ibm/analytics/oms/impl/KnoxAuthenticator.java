/*
 * Sends one authenticated HTTPS GET to an authorize endpoint on the local gateway and hands back
 * the HTTP response. The session info given at construction supplies the user name for basic
 * credentials and the context that becomes the request's query. Each call to authenticate builds
 * its own credentials provider, SSL context and client, so calls share no connection state. Any
 * SSL setup, URI or transport failure is rethrown as OMException.
 */
package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.exception.OMException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class KnoxAuthenticator {

	private static final Logger logger_ = Logger.getLogger(KnoxAuthenticator.class.getName());

	private ISessionInfo sessionOptions_;

	public KnoxAuthenticator(ISessionInfo sessionOptions) {
		sessionOptions_ = sessionOptions;
	}

	/**
	 * Builds a new client on every call; the client and any response are closed in the finally
	 * block before the response object is returned.
	 */
	public CloseableHttpResponse authenticate() throws OMException {
		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		// An AuthScope with null host, port -1, null realm and null scheme matches any target, so
		// the credentials are offered to whichever server challenges the request.
		credentialsProvider.setCredentials(new AuthScope(null, -1, null, null),
				new UsernamePasswordCredentials(sessionOptions_.getUsername(), "TODO"));

		SSLContextBuilder builder = new SSLContextBuilder();
		SSLContext sslContext = null;
		try {
			// With no key or trust material loaded, the builder produces a context from the
			// platform defaults; either checked exception becomes an OMException.
			sslContext = builder.build();
		} catch (NoSuchAlgorithmException e) {
			throw new OMException(e.getMessage(), e);
		} catch (KeyManagementException e) {
			throw new OMException(e.getMessage(), e);
		}

		SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext);

		// Create HTTP client using the credential provider
		CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(sslsf)
				.setDefaultCredentialsProvider(credentialsProvider).build();

		URI uri;
		try {
			// The multi-argument URI constructor quotes characters that are illegal in a query, so
			// a context with spaces still yields a valid URL; a null context produces the literal
			// query al=null.
			uri = new URI("https", null, "localhost", 8443, "/gateway/default/omsserve/v1/authorize",
					"al=" + sessionOptions_.getContext(), null);
		} catch (URISyntaxException e) {
			throw new OMException(e.getMessage(), e);
		}
		String url = uri.toString();
		CloseableHttpResponse response = null;
		try {

			HttpGet get = new HttpGet(url);
			response = client.execute(get);

			// Status and reason are only logged at FINE; any status, including an error code, is
			// returned without raising an exception.
			String reasonPhrase = response.getStatusLine().getReasonPhrase();
			int statusCode = response.getStatusLine().getStatusCode();
			logger_.fine("Status received from Knox:" + statusCode);
			logger_.fine("Reason:" + reasonPhrase);
		} catch (ClientProtocolException e) {
			logger_.log(Level.SEVERE, "Could not send GET request to Knox. " + url, e);
			throw new OMException("Could not send GET request to Knox. " + url, e);
		} catch (IOException e) {
			logger_.log(Level.SEVERE, "Could not send GET request to Knox. " + url, e);
			throw new OMException("Could not send GET request to Knox. " + url, e);
		} finally {
			// A failure while closing is only logged, so it never replaces the returned value or
			// an exception already propagating from the try block.
			try {
				client.close();
				if (response != null) {
					response.close();
				}
			} catch (IOException e) {
				logger_.log(Level.SEVERE, "Error shutting down httpclient", e);
			}
		}

		return response;
	}
}
