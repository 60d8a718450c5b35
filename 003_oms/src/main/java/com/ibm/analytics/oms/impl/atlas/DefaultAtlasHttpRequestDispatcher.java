/*
 * Sends Atlas REST requests over Apache HttpClient and turns the replies into AtlasHttpResponse
 * objects. dispatchRequest builds a fresh client for each call, registers this object as its retry
 * handler, routes the request by type to one of four execute methods, then copies status, reason,
 * body and content type through processResponse before closing both response and client. The retry
 * interval and limit are read once in the constructor and shared by every call through
 * retryRequest, which HttpClient consults after an I/O failure.
 */
package com.ibm.analytics.oms.impl.atlas;

import com.ibm.analytics.oms.PojoConnectionOptions;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.RequestType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * This basic implementation of the Atlas HTTP request dispatcher uses
 * Apache HTTPClient 4 to dispatch HTTP request to Atlas and to handle
 * responses from it.  A basic retry mechanism is also provided that
 * will retry connections a certain number of times, and pause for
 * particular millisecond amount of time between retries.
 */
public class DefaultAtlasHttpRequestDispatcher implements IAtlasRequestDispatcher, HttpRequestRetryHandler {
    /**
     * Used as the source class name in the entering and exiting trace records of dispatchRequest.
     */
    private static final String CLASS_NAME = DefaultAtlasHttpRequestDispatcher.class.getName();
    private static final Logger logger_ = Logger.getLogger(CLASS_NAME);

    /**
     * Milliseconds that retryRequest sleeps before each retry.
     */
    private long retryInterval_;
    /**
     * Compared with HttpClient's execution count in retryRequest, so it counts retries rather than
     * attempts.
     */
    private int maxRetries_;

    /**
     * Both settings are read once here, so the options object must not be null, and later changes
     * to it do not reach this dispatcher.
     */
    public DefaultAtlasHttpRequestDispatcher( PojoConnectionOptions options ) {
        retryInterval_ = options.getAtlasRetryInterval();
        maxRetries_ = options.getAtlasMaxRetries();
    }

    /**
     * Sends the request to Atlas.  The request is retried when an I/O error
     * occurs while sending it.  This method does not retry when Atlas returns
     * an error response.
     * @param request The request to send.
     *
     * @throws OMException
     */
    @Override
    public AtlasHttpResponse dispatchRequest(AtlasHttpRequest request) throws OMException {
        final String methodName = "dispatchRequest";
        logger_.entering(CLASS_NAME, methodName, request.toString());

        // A new client is built per call, so connections are not pooled across calls, and the
        // retry handler applies only to this one request.
        HttpClientBuilder builder = HttpClientBuilder.create();
        builder.setRetryHandler(this);

        CloseableHttpClient client = builder.build();
        AtlasHttpResponse result = null;

        // Send failures are already wrapped as OMException inside the execute methods; this catch
        // mainly covers IOExceptions raised while processResponse reads the body.
        try {
            CloseableHttpResponse response = executeRequest(request, client);
            result = processResponse( response );
        } catch (IOException e) {
            logger_.log(Level.SEVERE, "Could not process http response", e );
            throw new OMException( "Could not process http response", e );
        } finally {
            // Closing in finally frees the client on both the success and the failure path; a
            // close error is only logged so it cannot hide the result or the original exception.
            try {
                client.close();
            } catch (IOException e) {
                logger_.log(Level.SEVERE, "Error shutting down httpclient", e );
            }
        }
        logger_.exiting(CLASS_NAME, methodName, result.toString());
        return result;
    }

    /**
     * Dispatches the request.  Handles creating and populating an HTTP request to
     * send to Atlas.
     * @return the HTTP response, or null for an unsupported request type
     * @throws OMException
     */
    private CloseableHttpResponse
        executeRequest(AtlasHttpRequest request, CloseableHttpClient client) throws OMException {

        // Only POST and PUT attach a body; GET and DELETE send just the URI.
        if(request.getRequestType() == RequestType.POST){
        	return executePostRequest(client,request);
        } else if(request.getRequestType() == RequestType.GET){
        	return executeGetRequest(client,request);

        } else if(request.getRequestType() == RequestType.PUT){
        	return executePutRequest(client,request);

        } else if(request.getRequestType() == RequestType.DELETE){
        	return executeDeleteRequest(client,request);
        }

        return null;
    }

    private CloseableHttpResponse executeGetRequest(CloseableHttpClient client, AtlasHttpRequest request) throws OMException {
	    try {
	        // Any JSON on the request is ignored for GET.
	        HttpGet get = new HttpGet( request.getUri() );
	        return client.execute(get);
	    } catch (ClientProtocolException e) {
	        // ClientProtocolException is a subclass of IOException, so the first catch takes
	        // protocol errors before the general I/O case.
	        logger_.log(Level.SEVERE,"Could not send GET request to Atlas. " +  request.getUri().toString(), e );
	        throw new OMException("Could not send GET request to Atlas. " + request.getUri().toString(), e );
	    } catch (IOException e) {
	        logger_.log(Level.SEVERE,"Could not send GET request to Atlas. " +  request.getUri().toString(), e );
	        throw new OMException("Could not send GET request to Atlas. " + request.getUri().toString(), e );
	    }
    }

    private CloseableHttpResponse executePostRequest(CloseableHttpClient client, AtlasHttpRequest request) throws OMException {
    		try {
	                HttpPost post = new HttpPost( request.getUri() );
	                // Set up the body
	                byte[] body = request.getJson().getBytes(StandardCharsets.UTF_8);
	                InputStreamEntity entity =
	                        new InputStreamEntity(
	                        new ByteArrayInputStream(body), body.length,
	                        ContentType.APPLICATION_JSON );

	                // Buffering copies the stream into memory and makes the entity repeatable,
	                // which HttpClient needs before it can resend a body when retryRequest asks
	                // for a retry.
	                BufferedHttpEntity wrapper = new BufferedHttpEntity( entity );
	                post.setEntity( wrapper );
	                return client.execute(post);
    		} catch (ClientProtocolException e) {
    	        logger_.log(Level.SEVERE,"Could not send POST request to Atlas. " +  request.getUri().toString(), e );
    	        throw new OMException("Could not send POST request to Atlas. " + request.getUri().toString(), e );
    	    } catch (IOException e) {
    	        logger_.log(Level.SEVERE,"Could not send POST request to Atlas. " +  request.getUri().toString(), e );
    	        throw new OMException("Could not send POST request to Atlas. " + request.getUri().toString(), e );
    	    }
    }

    private CloseableHttpResponse executePutRequest(CloseableHttpClient client, AtlasHttpRequest request) throws OMException {
    	try {
	                HttpPut put = new HttpPut( request.getUri() );
	                // When there is no JSON, the PUT goes out with no entity at all.
	                if (request.getJson() != null) {
	                    // Set up the body
	                    byte[] body = request.getJson().getBytes(StandardCharsets.UTF_8);
	                    InputStreamEntity entity =
	                            new InputStreamEntity(
	                            new ByteArrayInputStream(body), body.length,
	                            ContentType.APPLICATION_JSON );
	                    BufferedHttpEntity wrapper = new BufferedHttpEntity( entity );
	                    put.setEntity( wrapper );
	                }
	                return client.execute(put);
    		} catch (ClientProtocolException e) {
    	        logger_.log(Level.SEVERE,"Could not send PUT request to Atlas. " +  request.getUri().toString(), e );
    	        throw new OMException("Could not send PUT request to Atlas. " + request.getUri().toString(), e );
    	    } catch (IOException e) {
    	        logger_.log(Level.SEVERE,"Could not send PUT request to Atlas. " +  request.getUri().toString(), e );
    	        throw new OMException("Could not send PUT request to Atlas. " + request.getUri().toString(), e );
    	    }
    }

    private CloseableHttpResponse executeDeleteRequest(CloseableHttpClient client, AtlasHttpRequest request) throws OMException {
    	try {
	    	// DELETE carries no body even if the request holds JSON.
	    	HttpDelete delete = new HttpDelete( request.getUri() );
	    	return client.execute(delete);
    	} catch (ClientProtocolException e) {
	        logger_.log(Level.SEVERE,"Could not send GET request to Atlas. " +  request.getUri().toString(), e );
	        throw new OMException("Could not send GET request to Atlas. " + request.getUri().toString(), e );
	    } catch (IOException e) {
	        logger_.log(Level.SEVERE,"Could not send GET request to Atlas. " +  request.getUri().toString(), e );
	        throw new OMException("Could not send GET request to Atlas. " + request.getUri().toString(), e );
	    }
    }
    /**
     * Takes the Apache HTTP response and wraps it up in an AtlasHttpResponse
     * @throws IOException
     */
    private AtlasHttpResponse processResponse( CloseableHttpResponse response) throws IOException{
        // A null response, as returned for an unsupported request type, becomes a null result.
        if (response == null) return null;

        // The finally block closes the response even when reading the body fails, which releases
        // its connection.
        try {
            AtlasHttpResponse result = new AtlasHttpResponse();
            result.setReasonPhrase( response.getStatusLine().getReasonPhrase() );
            result.setStatusCode( response.getStatusLine().getStatusCode() );


            // Without an entity, the body and content type stay unset on the result, so callers
            // must expect them to be null, for example on an empty reply.
            if (response.getEntity()!=null) {
                ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(responseStream);
                // The body is decoded as UTF-8.
                result.setResponseBody( new String( responseStream.toByteArray(), StandardCharsets.UTF_8 ) );

                HttpEntity entity = response.getEntity();

                // The Content-Type header may be absent, in which case only the body is recorded.
                if (entity.getContentType() != null) {
                    result.setContentType( entity.getContentType().getValue() );
                }
            }
            return result;
        } finally {
            response.close();
        }
    }

    /**
     * Retries requests to Atlas regardless of the kind of error, up to the
     * configured maximum number of retries, pausing between attempts.  Tune
     * this using the options exposed in PojoConnectionOptions.
     */
    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // An empty suffix is used when no exception is passed, so the log lines stay readable.
        String exceptionMessage = exception == null? "" : ": " + exception.toString();

        // With maxRetries_ set to 3, failures on executions 1 to 3 are retried and the failure on
        // execution 4 ends the loop, giving four attempts in all.
        if (executionCount > maxRetries_) {
            logger_.log(Level.WARNING, "Error while sending request to Atlas" + exceptionMessage);
            logger_.log(Level.SEVERE, "Giving up after " + maxRetries_ + " retries.");
            return false;
        }

        try {
            logger_.log(Level.WARNING, "Error while sending request to Atlas" + exceptionMessage);
            logger_.log(Level.WARNING, "Retrying in " + retryInterval_ + " ms...");
            // The sleep blocks the calling thread; with 3 retries of 2000 ms a failing request
            // waits about 6 seconds in total before it gives up.
            Thread.sleep(retryInterval_);
        } catch (InterruptedException e) {
            // The interrupt is logged, the thread's interrupt flag is restored and no retry happens.
            logger_.log(Level.WARNING, "Interrupted while waiting to retry connection to Atlas", e );
            Thread.currentThread().interrupt();
            return false;
        }
        // Returning true makes HttpClient re-execute the same request, which is possible for
        // bodies only because they were buffered.
        return true;
    }

}
