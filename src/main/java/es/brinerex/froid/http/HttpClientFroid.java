package es.brinerex.froid.http;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Single point that builds the HTTP clients of the library.
 */
public class HttpClientFroid {

	private static final HttpClientFroid INSTANCE = new HttpClientFroid();

	public static HttpClientFroid getInstance() {
		return INSTANCE;
	}

	/**
	 * A new client over a thread-safe connection manager for http and https, with UTF-8 content.
	 */
	public HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}
}
