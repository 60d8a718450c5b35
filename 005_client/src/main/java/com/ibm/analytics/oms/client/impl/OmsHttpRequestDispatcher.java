/*
 * Sends one OmsHttpRequest through a fresh Apache HttpClient and turns the reply into an
 * OmsHttpResponse. dispatchRequest builds the client with this object as its retry handler.
 * executeRequest picks a method-specific builder by request type, and every builder funnels into
 * executeRequest_, which sets up the BASIC auth cache and the custom headers. processResponse
 * copies status, reason, body and content type, then closes the response. The client is closed
 * after each dispatch, so no connection state carries over between calls, and retryRequest repeats
 * only failed connection attempts.
 */
package com.ibm.analytics.oms.client.impl;

import com.ibm.analytics.oms.exception.OMException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * Sends OMS http requests and retries them while the server cannot be reached.
 */
public class OmsHttpRequestDispatcher implements HttpRequestRetryHandler {
    private final static String CLASS_NAME = OmsHttpRequestDispatcher.class.getName();
    private final static Logger logger_ = Logger.getLogger(CLASS_NAME);

    public OmsHttpResponse dispatchRequest(OmsHttpRequest request) throws OMException {
        final String methodName = "dispatchRequest";
        logger_.entering(CLASS_NAME, methodName, request.toString());
		HttpClientBuilder builder = HttpClientBuilder.create();
		// HttpClient calls back into retryRequest on this instance whenever an IOException ends an
		// execution, so the retry policy lives in this class.
		builder.setRetryHandler(this);

		//
		//  Need to wrap our request in an http client so we can use
		//  self-signed certificates from the trust store.
		//
		TrustAllSSLSocketFactory sslSocketFactory = new TrustAllSSLSocketFactory(TrustAllSSLSocketFactory.SSL_CONTEXT);
		builder.setSSLSocketFactory(sslSocketFactory);
		// A new client is built for every request and is closed in the finally block below
		// whatever the outcome, so callers never manage its lifetime.
		CloseableHttpClient client = builder.build();
		
		OmsHttpResponse result = null;
        try {
            CloseableHttpResponse response = executeRequest(request, client);
            // processResponse reads the whole body into memory and closes the response before the
            // client itself is closed in the finally block.
            result = processResponse(response);
        } catch (IOException e) {
            // Only an IOException from processResponse, while reading or closing the response,
            // reaches this handler, since the execute methods declare just OMException; it is
            // logged and rethrown as an OMException.
            logger_.log(Level.SEVERE, "Could not process http response", e);
            throw new OMException("Could not process http response", e);
        }
        finally{
            try {
                client.close();
            } catch (IOException e) {
                // A failure while closing is only logged, so it cannot hide the result or replace
                // an exception already in flight.
                logger_.log(Level.SEVERE, "Error shutting down httpclient", e);
            }
        }
        logger_.exiting(CLASS_NAME, methodName, result.toString());
        return result;
    }

    /**
     * Routes on the enum value; a request type matching none of the four branches yields null,
     * which processResponse passes through as a null result.
     */
    private CloseableHttpResponse executeRequest(OmsHttpRequest request, CloseableHttpClient client) throws OMException {
        if (request.getRequestType() == RequestType.POST) {
            return executePostRequest(client, request);
        } else if (request.getRequestType() == RequestType.GET) {
            return executeGetRequest(client, request);
        } else if (request.getRequestType() == RequestType.PUT) {
            return executePutRequest(client, request);
        } else if (request.getRequestType() == RequestType.DELETE) {
            return executeDeleteRequest(client, request);
        }
        return null;
    }

    private CloseableHttpResponse executeGetRequest(CloseableHttpClient client,
            OmsHttpRequest request) throws OMException {
        try {
            HttpGet get = new HttpGet(request.getUri());
            return executeRequest_(client, request, get);
        } catch (ClientProtocolException e) {
            logger_.log(Level.SEVERE, "Could not send GET request to Atlas. " + request.getUri().toString(), e);
            throw new OMException("Could not send GET request to Atlas. " + request.getUri().toString(), e);
        } catch (IOException e) {
            logger_.log(Level.SEVERE, "Could not send GET request to Atlas. " + request.getUri().toString(), e);
            throw new OMException("Could not send GET request to Atlas. " + request.getUri().toString(), e);
        }
    }

    private CloseableHttpResponse executeRequest_(CloseableHttpClient client,
            OmsHttpRequest request, HttpRequestBase httpRequest)
            throws IOException, ClientProtocolException {
        URI uri = request.getUri();
        String hostname = uri.getHost();
        // URI.getPort returns -1 when the URI names no port, and HttpHost treats -1 as the
        // scheme's default port, e.g. 443 for https.
        int port = uri.getPort();
        String scheme = uri.getScheme();
        HttpHost target = new HttpHost(hostname, port, scheme);
        // Create AuthCache instance
        AuthCache cache = new BasicAuthCache();
        // Generate BASIC scheme object and add it to the local
        // auth cache
        BasicScheme basicAuth = new BasicScheme();
        // Registering a BasicScheme for this exact host in the auth cache lets HttpClient use
        // BASIC on the first attempt instead of waiting for a challenge.
        cache.put(target, basicAuth);

        // Add AuthCache to the execution context
        HttpClientContext ctx = HttpClientContext.create();
        ctx.setAuthCache(cache);

        // Headers are added here so that GET, POST, PUT and DELETE all carry the same context and
        // batch secret.
        addCustomHeaders(httpRequest, request);

        return client.execute(target, httpRequest, ctx);
    }

    private CloseableHttpResponse executePostRequest(
		 CloseableHttpClient client, OmsHttpRequest request) throws OMException {
        try {
        	HttpPost post = new HttpPost(request.getUri());
        	String json = request.getJson();
        	// The entity length is the UTF-8 byte count rather than the character count; for
        	// example "é" is one char but two bytes, so the declared length must come from
        	// jsonBytes.
        	byte[] jsonBytes = json.getBytes(StandardCharsets.UTF_8);
            InputStreamEntity entity = new InputStreamEntity(
                     new ByteArrayInputStream(jsonBytes), jsonBytes.length,
                     ContentType.APPLICATION_JSON);
            post.setEntity(entity);
            return executeRequest_(client, request, post);
        } catch (ClientProtocolException e) {
            logger_.log(Level.SEVERE, "Could not send POST request to Atlas. " + request.getUri().toString(), e);
            throw new OMException("Could not send POST request to Atlas. " + request.getUri().toString(), e);
        } catch (IOException e) {
            logger_.log(Level.SEVERE, "Could not send POST request to Atlas. " + request.getUri().toString(), e);
            throw new OMException("Could not send POST request to Atlas. " + request.getUri().toString(), e);
        }
    }

    private CloseableHttpResponse executePutRequest(
            CloseableHttpClient client, OmsHttpRequest request)
            throws OMException {
        try {
        	HttpPut put = new HttpPut(request.getUri());
            // A PUT without JSON goes out with no body at all, unlike POST, which always encodes
            // its JSON.
            if (request.getJson() != null) {
            	byte[] jsonBytes = request.getJson().getBytes(StandardCharsets.UTF_8);
            	InputStreamEntity entity = new InputStreamEntity(
                        new ByteArrayInputStream(jsonBytes), jsonBytes.length,
                        ContentType.APPLICATION_JSON);
            	put.setEntity(entity);
            }

            return executeRequest_(client, request, put);
        } catch (ClientProtocolException e) {
            logger_.log(Level.SEVERE, "Could not send PUT request to Atlas. " + request.getUri().toString(), e);
            throw new OMException("Could not send PUT request to Atlas. " + request.getUri().toString(), e);
        } catch (IOException e) {
            logger_.log(Level.SEVERE, "Could not send PUT request to Atlas. " + request.getUri().toString(), e);
            throw new OMException("Could not send PUT request to Atlas. " + request.getUri().toString(), e);
        }
    }

    private CloseableHttpResponse executeDeleteRequest(
			CloseableHttpClient client, OmsHttpRequest request) throws OMException {
        try {
            HttpDelete delete = new HttpDelete(request.getUri());
            return executeRequest_(client, request, delete);
        } catch (ClientProtocolException e) {
            logger_.log(Level.SEVERE, "Could not send GET request to Atlas. " + request.getUri().toString(), e);
            throw new OMException("Could not send GET request to Atlas. " + request.getUri().toString(), e);
        } catch (IOException e) {
            logger_.log(Level.SEVERE, "Could not send GET request to Atlas. " + request.getUri().toString(), e);
            throw new OMException("Could not send GET request to Atlas. " + request.getUri().toString(), e);
        }
    }

    /**
     * A null response means executeRequest matched no request type, so there is nothing to read or
     * close.
     */
    private OmsHttpResponse processResponse(CloseableHttpResponse response) throws IOException {
        if (response == null) {
            // no request was executed, so there is nothing to process
            return null;
        }
        
        OmsHttpResponse result = null;
        try {
            result = new OmsHttpResponse();
            result.setReasonPhrase(response.getStatusLine().getReasonPhrase());
            result.setStatusCode(response.getStatusLine().getStatusCode());
            if (response.getEntity() != null) {
                HttpEntity entity = response.getEntity();
                ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
                // The body is decoded as UTF-8 whatever charset the content type declares.
                entity.writeTo(responseStream);
                result.setResponseBody(new String(responseStream.toByteArray(), StandardCharsets.UTF_8));
                if (entity.getContentType() != null) {
                    result.setContentType(entity.getContentType().getValue());
                }
            }
        } finally{
            // Closing in finally releases the connection even when copying the body fails.
            response.close();
        }
        return result;
    }

    /**
     * executionCount starts at 1 for the first attempt. Attempts 1 to 12 that fail to connect each
     * sleep 5 seconds and retry, and the 13th failure returns false, so there are 13 attempts with
     * 12 waits, about 60 seconds in all.
     */
    @Override
    public boolean retryRequest(IOException exception, int executionCount,
            HttpContext context) {
        // HttpHostConnectException means the connection itself could not be opened, so a request
        // is repeated only when it never reached the server; other I/O failures end at once.
        if (!(exception instanceof HttpHostConnectException)) {
            // Do not retry for exceptions other than a connection failure
            return false;
        }
        if (executionCount > 12) {
            // Do not retry if over max retry count (wait for 1 minute)
            return false;
        }
        try {
            logger_.log(Level.INFO, "Retrying in 5 seconds...");
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            logger_.log(Level.WARNING, "Interrupted while waiting to retry connection to Atlas", e);
            // The interrupt flag is restored so code further up the stack still sees that the
            // thread was interrupted.
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }
    

    private void addCustomHeaders(HttpRequestBase httpRequest, OmsHttpRequest omsRequest) {
      // Both values are copied from the OmsHttpRequest, which translateRequest fills from the
      // InternalClientRequest.
      httpRequest.addHeader("Oms-Context", omsRequest.getContext());
      httpRequest.addHeader("Batch-Secret", omsRequest.getBatchSecret());
    }
  }
