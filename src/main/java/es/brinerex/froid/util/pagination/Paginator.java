/*
 * Holds the offset and limit for paged requests, which default to 0 and 10. It renders them as
 * "offset" and "limit" HTTP name-value parameters.
 */
package es.brinerex.froid.util.pagination;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Paginator {

	public static final int DEFAULT_LIMIT = 10;
	public static final int DEFAULT_OFFSET = 0;
	private final List<NameValuePair> paginatorAsParameters;
	private Integer limit;
	private Integer offset;

	public Paginator() {
		this.offset = DEFAULT_OFFSET;
		this.limit = DEFAULT_LIMIT;
		this.paginatorAsParameters = new ArrayList<NameValuePair>();
	}

	public Paginator(Integer offset, Integer limit) {
		this.offset = offset;
		this.limit = limit;
		this.paginatorAsParameters = new ArrayList<NameValuePair>();
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	/**
	 * Each call clears and refills one internal list and returns that same list object, so lists
	 * from earlier calls change too. A null offset or limit throws a NullPointerException.
	 */
	public List<NameValuePair> getAsParameters() {
		paginatorAsParameters.clear();
		paginatorAsParameters.add(new BasicNameValuePair("offset", offset
				.toString()));
		paginatorAsParameters
				.add(new BasicNameValuePair("limit", limit.toString()));
		return paginatorAsParameters;
	}

	public Integer getOffset() {
		return offset;
	}

	public Integer getLimit() {
		return limit;
	}

	@Override
	public String toString() {
		return "offset: " + offset + "\n" + "limit: " + limit;
	}

}
