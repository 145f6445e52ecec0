/*
 * Holds the state shared by JSON parsers: a web-service name plus either a list of JSON objects or
 * a single object, depending on which constructor is used. The other one stays null until it is
 * set, and only the single object has a setter. Subclasses read these through the getters.
 */
package com.brinerex.face.factory;

import java.util.List;

import org.json.JSONObject;

public abstract class JSONParser {

	private final String wsName;
	private List<JSONObject> jsonObjectsToParse;
	private JSONObject jsonObjectToParse;
	
	public JSONParser(
		final String pWsName,
		final List<JSONObject> pJsonObjectsToParse) {
	
		this.wsName = pWsName;
		this.jsonObjectsToParse = pJsonObjectsToParse;
	
	}
	
	public JSONParser(
		final String pWsName,
		final JSONObject pJsonObjectToParse) {
	
		this.wsName = pWsName;
		this.jsonObjectToParse = pJsonObjectToParse;
	
	}
	
	public String getWsName() {
		return this.wsName;
	}

	public List<JSONObject> getJsonObjectsToParse() {
		return this.jsonObjectsToParse;
	}
	
	public JSONObject getJsonObjectToParse() {
		return this.jsonObjectToParse;
	}
	
	public void setJsonObjectToParse(
		final JSONObject pJsonObjectToParse) {
		
		this.jsonObjectToParse = pJsonObjectToParse;
		
	}
	
	/**
	 * Replacements run in the order written, so "&amp;quot;" first becomes "&quot;" and then "'".
	 * A null pText throws NullPointerException at the first replaceAll.
	 */
	public String replaceStrangeCharacter(String pText) {
		
		String result = pText;
		
		result = result.replaceAll("&#039;", "'");
		result = result.replaceAll("&amp;", "&");
		result = result.replaceAll("&quot;", "\'");
		
		return result;
		
	}
	
}
