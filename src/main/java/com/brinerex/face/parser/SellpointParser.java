/*
 * Turns a list of JSON objects into Sellpoint models, choosing the key mapping by the web service
 * name given to the constructor. parseSellpoints walks the objects held by the JSONParser
 * superclass. For "getSellpoint" it uses parseSellpoint, and for "getUpdatedSellpoints" it uses
 * parseSellpointUpdate. Every string field passes through the inherited replaceStrangeCharacter.
 * The two mappings differ only in the address key and in whether borrado_logico is cleaned before
 * it is compared.
 */
package com.brinerex.face.parser;

import com.brinerex.face.factory.JSONParser;
import com.brinerex.face.model.Sellpoint;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SellpointParser extends JSONParser {
	/**
	 * Service name that selects the key mapping in parseSellpoints. Both constructors set it from
	 * wsName.
	 */
	private String wname = null;

	
	public SellpointParser(String wsName, JSONObject jsonObjectToParse) {
		super(wsName, jsonObjectToParse);
		wname = wsName;

	}

	public SellpointParser(String wsName, List<JSONObject> jsonObjectsToParse) {
		super(wsName, jsonObjectsToParse);
		wname = wsName;

	}

	/**
	 * The names are compared exactly and case-sensitively. Any other name adds nothing, so the
	 * result is an empty list. A null name throws NullPointerException as soon as there is one
	 * object to parse. A key missing from an object makes getString throw JSONException, which
	 * aborts the whole list.
	 */
	public List<Sellpoint> parseSellpoints() throws JSONException, ParseException {
		List<Sellpoint> sellpoints = new ArrayList<Sellpoint>();
		for (JSONObject jsonSellpoint : getJsonObjectsToParse()) {
			if (wname.equals("getSellpoint"))
			sellpoints.add(parseSellpoint(jsonSellpoint));
			
			if (wname.equals("getUpdatedSellpoints"))
			sellpoints.add(parseSellpointUpdate(jsonSellpoint));
		}
		return sellpoints;

	}

	private Sellpoint parseSellpoint(JSONObject jsonSellpoint) throws JSONException, ParseException {
		
		
		Sellpoint sellpoint = new Sellpoint();
		sellpoint.setNid(this.replaceStrangeCharacter(jsonSellpoint.getString("nid")));
		sellpoint.setNode_title(this.replaceStrangeCharacter(jsonSellpoint.getString("node_title"))); 
		sellpoint.setDireccion(this.replaceStrangeCharacter(jsonSellpoint.getString("direccion")));
		sellpoint.setEmail(this.replaceStrangeCharacter(jsonSellpoint.getString("email")));
		sellpoint.setObservaciones(this.replaceStrangeCharacter(jsonSellpoint.getString("observaciones")));
		sellpoint.setProvincia(this.replaceStrangeCharacter(jsonSellpoint.getString("provincia")));
		// The province value is upper-cased and trimmed before the replacement, so " madrid " is
		// stored as "MADRID".
		sellpoint.setProvinciaagr(this.replaceStrangeCharacter(jsonSellpoint.getString("provinciaagr").toUpperCase().trim()));
		sellpoint.setTelefono(this.replaceStrangeCharacter(jsonSellpoint.getString("telefono")));
		sellpoint.setTipo(this.replaceStrangeCharacter(jsonSellpoint.getString("tipo")));
		sellpoint.setWeb(this.replaceStrangeCharacter(jsonSellpoint.getString("web")));
		// Only the exact string "true" marks the sellpoint as erased. Values such as "TRUE" or "1"
		// give false.
		if(jsonSellpoint.getString("borrado_logico").equals("true"))
			sellpoint.setErased(true);
		else
			sellpoint.setErased(false);
		
		return sellpoint;
	}
	private Sellpoint parseSellpointUpdate(JSONObject jsonSellpoint) throws JSONException, ParseException {
		
		
		Sellpoint sellpoint = new Sellpoint();
		sellpoint.setNid(this.replaceStrangeCharacter(jsonSellpoint.getString("nid")));
		sellpoint.setNode_title(this.replaceStrangeCharacter(jsonSellpoint.getString("node_title"))); 
		// The update feed carries the address under "direccion_p" instead of "direccion".
		sellpoint.setDireccion(this.replaceStrangeCharacter(jsonSellpoint.getString("direccion_p")));
		sellpoint.setEmail(this.replaceStrangeCharacter(jsonSellpoint.getString("email")));
		sellpoint.setObservaciones(this.replaceStrangeCharacter(jsonSellpoint.getString("observaciones")));
		sellpoint.setProvincia(this.replaceStrangeCharacter(jsonSellpoint.getString("provincia")));
		sellpoint.setProvinciaagr(this.replaceStrangeCharacter(jsonSellpoint.getString("provinciaagr").toUpperCase().trim()));
		sellpoint.setTelefono(this.replaceStrangeCharacter(jsonSellpoint.getString("telefono")));
		sellpoint.setTipo(this.replaceStrangeCharacter(jsonSellpoint.getString("tipo")));
		sellpoint.setWeb(this.replaceStrangeCharacter(jsonSellpoint.getString("web")));
		// Unlike parseSellpoint, the flag is cleaned before it is compared with "true".
		if(this.replaceStrangeCharacter(jsonSellpoint.getString("borrado_logico")).equals("true"))
			sellpoint.setErased(true);
		else
			sellpoint.setErased(false);
		
		return sellpoint;
	}

}
