/*
 * Turns each JSON object from the base JSONParser into an Ean and keeps the input order. The
 * request name is only passed to the base class. A missing id_ean or state key throws
 * JSONException, so no list is returned.
 */
package com.brinerex.face.parser;

import com.brinerex.face.factory.JSONParser;
import com.brinerex.face.model.Ean;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EanParser extends JSONParser {

	public EanParser(String wname, JSONObject jsonObjectToParse) {
		super(wname, jsonObjectToParse);
	}
	
	public EanParser(String wname, List<JSONObject> jsonObjectToParse) {
		super(wname, jsonObjectToParse);
	}
	
	public List<Ean> parseEans() throws JSONException, ParseException {

		List<Ean> eans = new ArrayList<Ean>();
		
		for(JSONObject jsonEan : this.getJsonObjectsToParse()){
			
			eans.add(parseEan(jsonEan));		
		}
		return eans;
	}

	private Ean parseEan(JSONObject jsonEan) throws JSONException, ParseException {
		
		Ean ean = new Ean();
		
		// Both values go through the inherited character replacement before they are stored.
		ean.setId_ean(replaceStrangeCharacter(jsonEan.getString("id_ean")));
		ean.setState(replaceStrangeCharacter(jsonEan.getString("state")));
	
		return ean;
	}
}
