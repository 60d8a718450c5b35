package com.ibm.analytics.oms.client.impl;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

/**
 * An SSL socket factory that accepts any server certificate and host name, so that the client
 * can talk to OMS servers with self-signed certificates.
 */
public class TrustAllSSLSocketFactory extends SSLConnectionSocketFactory {

    /** A TLS context whose trust manager accepts every certificate. */
    public static final SSLContext SSL_CONTEXT = createContext();

    public TrustAllSSLSocketFactory(SSLContext sslContext) {
        super(sslContext, NoopHostnameVerifier.INSTANCE);
    }

    private static SSLContext createContext() {
        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { trustAll }, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not create the SSL context", e);
        }
    }
}
