package es.brinerex.froid.webservice.rest;

import es.brinerex.froid.http.HttpClientFroid;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

/**
 * Collects GET, POST and binary parameters, then sends them with one perform call. Parameters last
 * for one executed request only: they are cleared afterwards, whether the request succeeds or
 * fails.
 */
public class HttpWebServicesRequester {

	private List<NameValuePair> postParameters;
	private List<NameValuePair> getParameters;
	private List<BinaryValuePair> binaryParameters;
	private final HttpClient httpClient;
	private String encoding = HTTP.UTF_8;

	private static final String LOG_TAG = HttpWebServicesRequester.class
			.getSimpleName();

	public HttpWebServicesRequester() {
		// Every request from this instance goes through this one client and carries this
		// User-Agent.
		this.httpClient = HttpClientFroid.getInstance().createHttpClient();
		this.httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
				"android app");
		this.postParameters = new ArrayList<NameValuePair>();
		this.getParameters = new ArrayList<NameValuePair>();
		this.binaryParameters = new ArrayList<BinaryValuePair>();
	}

	/**
	 * Executes the POST request to the specified URL with the current
	 * parameters and with the parameters in a Multipart form
	 * 
	 * @param wsUri
	 *            The WS string URL
	 * @return The response of the WS call
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws URISyntaxException
	 */
	public String performMultiPartPostWsCall(final String wsUri)
			throws IOException, ClientProtocolException, URISyntaxException {
		// GET parameters go into the URL query for POST calls too.
		final URL urlWSCall = this.createURIForWSCall(wsUri);
		final HttpPost postRequest = new HttpPost(urlWSCall.toURI());
		postRequest.setEntity(this.generatePostMultipartEntity());
		return this.executeRequest(postRequest);
	}

	/**
	 * Generate the {@link MultipartEntity} that will be part of a POST request
	 * 
	 * @return
	 * 		the multipart entity with all the info of post and binary parameters.
	 * @throws UnsupportedEncodingException
	 */
	private MultipartEntity generatePostMultipartEntity()
			throws UnsupportedEncodingException {
		// Plain parameters are added before binary ones, so the parts appear in that order in the
		// body.
		final MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		this.addPlainParameters(multipartEntity);
		this.addBinaryParameters(multipartEntity);
		return multipartEntity;
	}

	/**
	 * Add the plain parameters to the entity
	 * 
	 * @param multipartEntity
	 * 		the multipart entity where the plain parameters will be added
	 * @throws UnsupportedEncodingException
	 */
	private void addPlainParameters(final MultipartEntity multipartEntity)
			throws UnsupportedEncodingException {
		for (final NameValuePair postParameter : this.postParameters) {
			multipartEntity.addPart(postParameter.getName(), new StringBody(
					postParameter.getValue(), Charset.forName(this.encoding)));
		}
	}

	/**
	 * Add the binary parameters to the entity
	 * 
	 * @param multipartEntity
	 * 		the multipart entity where the binary parameters will be added
	 * @throws UnsupportedEncodingException
	 */
	private void addBinaryParameters(final MultipartEntity multipartEntity)
			throws UnsupportedEncodingException {
		for (final BinaryValuePair binaryParameter : this.binaryParameters) {
			// Every binary part is sent as application/octet-stream under its own file name.
			final ByteArrayBody byteArrayBody = new ByteArrayBody(
					binaryParameter.getValue(), "application/octet-stream",
					binaryParameter.getFileName());
			multipartEntity.addPart(binaryParameter.getName(), byteArrayBody);
		}
	}
	
	/**
	 * Executes the POST request to the specified URL with the current added
	 * parameters
	 * 
	 * @param wsUri
	 * 		the WS string URL
	 * @return 
	 * 		The response of the WS call
	 * @throws URISyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String performPlainPostWsCall(final String wsUri)
			throws URISyntaxException, ClientProtocolException, IOException {
		final URL urlWSCall = this.createURIForWSCall(wsUri);
		final HttpPost postRequest = new HttpPost(urlWSCall.toURI());
		final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
				this.postParameters, this.encoding);
		postRequest.setEntity(entity);
		return this.executeRequest(postRequest);

	}

	/**
	 * Executes the GET request to the specified URL with the current added
	 * parameters
	 * 
	 * @param wsUri
	 * 		The WS string URL
	 * @return
	 * 		The response of the WS call
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public String performGetWsCall(final String wsUri) throws IOException,
			ClientProtocolException, URISyntaxException {
		final URL urlWSCall = this.createURIForWSCall(wsUri);
		final HttpGet getRequest = new HttpGet(urlWSCall.toURI());
		return this.executeRequest(getRequest);
	}

	private URL createURIForWSCall(final String wsUri)
			throws MalformedURLException {
		final String stringOfParameters = URLEncodedUtils.format(
				this.getParameters, this.encoding);
		final StringBuffer url = new StringBuffer(wsUri);
		if ((stringOfParameters != null) && (stringOfParameters.length() > 0)) {
			url.append("?");
			url.append(stringOfParameters);
		}
		return new URL(url.toString());
	}

	/**
	 * Execute the request and return the content parsed in a String
	 * 
	 * @param request
	 *            The type of request to execute
	 * @return The response of the WS call
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private <E extends HttpRequestBase> String executeRequest(final E request)
			throws IOException, ClientProtocolException {
		// Stays null when the response has no entity.
		String parsedResponse = null;
		try {
			final HttpResponse wsResponse = this.httpClient.execute(request);
			if (wsResponse.getEntity() != null) {
				parsedResponse = HttpResponseEntityContentParser.parseHttpResponseContent(wsResponse.getEntity());
			}
		} finally {
			// Runs even when execute throws, so a retry must add its parameters again. Failures
			// before executeRequest is reached (bad URL, URI syntax, unsupported encoding) leave
			// the parameters in place.
			this.cleanParams();
		}
		return parsedResponse;
	}

	public void addGetParam(final String key, final String value) {
		this.getParameters.add(new BasicNameValuePair(key, value));
	}

	public void addGetParams(final List<NameValuePair> params) {
		this.getParameters.addAll(params);
	}

	public void addPostParam(final String key, final String value) {
		this.postParameters.add(new BasicNameValuePair(key, value));
	}

	public void addPostParams(final List<NameValuePair> params) {
		this.postParameters.addAll(params);
	}

	/**
	 * Add a binary parameter
	 * 
	 * @param binaryParam
	 * 	the binary parameter as a {@link BinaryValuePair}
	 */
	public void addBinaryParameter(final BinaryValuePair binaryParam) {
		this.binaryParameters.add(binaryParam);
	}

	/**
	 * Add binary parameters
	 * 
	 * @param binaryParameters
	 *            the list of binary parameters
	 */
	public void addBinaryParameters(final List<BinaryValuePair> binaryParameters) {
		// A null list throws NullPointerException from addAll.
		this.binaryParameters.addAll(binaryParameters);
	}

	private void cleanParams() {
		this.postParameters = new ArrayList<NameValuePair>();
		this.getParameters = new ArrayList<NameValuePair>();
		this.binaryParameters = new ArrayList<BinaryValuePair>();
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * Only changes how the query string is encoded in createURIForWSCall.
	 */
	public void setEncoding(final String encoding) {
		this.encoding = encoding;
	}

}
