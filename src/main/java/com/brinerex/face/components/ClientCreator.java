/*
 * Builds and holds one Apache HttpClient set up for HTTP/1.1, UTF-8 content and 60-second
 * timeouts. Callers must run crearCliente before getClienteHTTP. The client normally sits on a
 * thread-safe pooled connection manager that knows the plain http and SSL https schemes. If that
 * setup throws, it falls back to a default client with the same parameters.
 */
package com.brinerex.face.components;

import android.util.Log;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ClientCreator {

    /**
     * Milliseconds, so 60000 is 60 seconds; used as the connect timeout, the socket read timeout
     * and the wait for a pooled connection.
     */
    private final int tiempoEspera = 60000;
    private final String LOG_TAG = "CreadorCliente";
    private HttpClient clienteHTTP;

    public ClientCreator() {
    }

    /**
     * Crea el cliente HTTP establecido sus configuraciones
     */
    public void crearCliente() {

        HttpParams parametros = new BasicHttpParams();
        parametros.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        parametros.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
        parametros.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, tiempoEspera);
        parametros.setParameter(CoreConnectionPNames.SO_TIMEOUT, tiempoEspera);
        // Bounds how long a request waits for a free connection from the manager, apart from the
        // connect and read timeouts.
        ConnManagerParams.setTimeout(parametros, tiempoEspera);
        HttpConnectionParams.setConnectionTimeout(parametros, tiempoEspera);
        HttpConnectionParams.setSoTimeout(parametros, tiempoEspera);
        try {
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sslSocketFactory, 443));
            // The thread-safe manager lets this single client serve requests from several threads
            // at once.
            ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(parametros, registry);
            clienteHTTP = new DefaultHttpClient(connectionManager, parametros);
        } catch (Exception e) {
            Log.w( LOG_TAG, e);
            // The fallback keeps the timeouts and charset but uses the client's default connection
            // setup instead of the registry above.
            clienteHTTP = new DefaultHttpClient(parametros);
        }
    }

    /**
     * Returns null until crearCliente has run.
     */
    public HttpClient getClienteHTTP() {
        return clienteHTTP;
    }
}
