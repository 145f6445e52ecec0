/*
 * Reads an HTTP entity's content into one String, using either the platform default charset or a
 * named encoding. Both entry points wrap the content stream in a reader and share
 * parseEntityContent, which closes it.
 */
package es.brinerex.froid.webservice.rest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;

/**
 * Utility that parses the {@link HttpEntity} of an {@link org.apache.http.HttpResponse}
 * <br>Profit of it :D
 */
public class HttpResponseEntityContentParser {
	
	
	public static String parseHttpResponseContent(final HttpEntity entity) throws IllegalStateException,
			IOException {
		final InputStreamReader entityContentReader = new InputStreamReader(entity.getContent());
		return parseEntityContent(entityContentReader);
	}

	public static String parseHttpResponseContent(final HttpEntity entity, final String encoding) throws IllegalStateException,
		IOException {
		// An unknown encoding name throws UnsupportedEncodingException before any reading.
		final InputStreamReader entityContentReader = new InputStreamReader(entity.getContent(), encoding);
		return parseEntityContent(entityContentReader);
	}
	
	private static String parseEntityContent(final InputStreamReader isEntityContentReader) throws IOException { 
		  try {
			  final StringBuilder sbResponse = new StringBuilder();
				final BufferedReader bfHttpResponseContent = new BufferedReader(isEntityContentReader);
				while(true) {
					// readLine drops line terminators and nothing puts them back, so a body of
					// "a\nb" becomes "ab".
					final String line = bfHttpResponseContent.readLine();
					if (line==null)
						break; 
					sbResponse.append(line);
				}
				return sbResponse.toString();
	    } finally {
	    	// Closing in finally releases the entity stream even when reading fails.
	    	isEntityContentReader.close();
	    }
		
	}
	
	
}
