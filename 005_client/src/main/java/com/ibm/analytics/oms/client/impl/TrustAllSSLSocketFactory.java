package com.ibm.analytics.oms.client.impl;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

/**
 * The SSL socket factory of the OMS client. It checks the server's certificate against the JVM's
 * trust store, where a self-signed OMS certificate is added (javax.net.ssl.trustStore), and checks
 * the server's host name against it.
 */
public class TrustAllSSLSocketFactory extends SSLConnectionSocketFactory {

    /** A TLS context with the platform's default trust managers. */
    public static final SSLContext SSL_CONTEXT = createContext();

    public TrustAllSSLSocketFactory(SSLContext sslContext) {
        super(sslContext);
    }

    private static SSLContext createContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not create the SSL context", e);
        }
    }
}
