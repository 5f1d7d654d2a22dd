/*
 * Creates an Apache HttpClient set to HTTP/1.1, UTF-8 content and the two timeouts passed in.
 * Under a thread-safe connection manager it registers plain sockets for http on port 80 and
 * CustomSSLSocketFactory for https on 443. If building that setup throws, it logs the message and
 * returns a DefaultHttpClient with the same parameters but its default scheme setup.
 */
package com.velnelin.mk3starter.classes;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Builds a new HTTP client per call, with both timeouts set and HTTPS checked against the JVM's
 * trust store through CustomSSLSocketFactory.
 */
public class CustomHttpClient
{
    private static final String TAG = "CustomHttpClient";

    public static HttpClient getNewHttpClient(int connectionTimeout, int socketTimeout)
    {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // Both timeouts are in milliseconds, and a value of zero means no timeout at all.
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);

        try
        {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // A null key store means the JVM's default trust store.
            registry.register(new Scheme("https", new CustomSSLSocketFactory(null), 443));

            // ThreadSafeClientConnManager lets this one client serve requests from several
            // threads, each taking its own pooled connection.
            return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage());
            return new DefaultHttpClient(params);
        }
    }
}
