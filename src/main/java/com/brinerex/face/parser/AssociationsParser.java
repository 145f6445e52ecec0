/*
 * Converts JSON objects held by the base JSONParser into Association models. The request name
 * given to the constructor picks the key mapping: getAsociations uses the full-list keys and
 * getUpdatedAssociations the update keys, which differ only for address and web. Any other name
 * yields an empty list. A missing key or a non-numeric nid aborts the whole call, so no partial
 * list is returned.
 */
package com.brinerex.face.parser;

import com.brinerex.face.factory.JSONParser;
import com.brinerex.face.model.Association;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociationsParser extends JSONParser{
	
	/**
	 * Copy of the request name that is also passed to the base class; a null value makes
	 * parseAsociations throw NullPointerException on its first object.
	 */
	private String wname;

	public AssociationsParser(String wname, JSONObject jsonObjectToParse) {
		super(wname, jsonObjectToParse);
		this.wname=wname;
	}
	
	public AssociationsParser(String wname, List<JSONObject> jsonObjectsToParse) {
		super(wname, jsonObjectsToParse);
		this.wname=wname;
	}

	public List<Association>parseAsociations() throws JSONException, ParseException {
		
		List<Association> asociations = new ArrayList<Association>();
		
		for(JSONObject jsonAsociation : this.getJsonObjectsToParse()){
			
			// Exact, case-sensitive matches; the two names differ, so each object is added at most
			// once.
			if(wname.equals("getAsociations"))			
			asociations.add(parseAsociation(jsonAsociation));
			
			if(wname.equals("getUpdatedAssociations"))			
			asociations.add(parseAsociationUpdate(jsonAsociation));
		}
		return asociations;
	}

	private Association parseAsociation(JSONObject jsonAsociation) throws JSONException, ParseException {
		
		Association asociation = new Association();
		
		// Long.valueOf throws NumberFormatException, which is unchecked and not declared here,
		// when the cleaned nid is not a whole number.
		asociation.setNid(Long.valueOf(replaceStrangeCharacter(jsonAsociation.getString("nid"))));
		asociation.setNode_title(replaceStrangeCharacter(jsonAsociation.getString("node_title")));
		asociation.setCiudad(replaceStrangeCharacter(jsonAsociation.getString("ciudad")));
		asociation.setComunidad(replaceStrangeCharacter(jsonAsociation.getString("comunidad")));
		// The key must match exactly, including the accented letter, the spaces and the hyphen.
		asociation.setCorreo_electronico_altas(replaceStrangeCharacter(jsonAsociation.getString("correo electrónico - altas")));
		asociation.setCorreo_electronico_consultas(replaceStrangeCharacter(jsonAsociation.getString("correo electrónico - consultas")));
		asociation.setDireccion(replaceStrangeCharacter(jsonAsociation.getString("dirección")));
		asociation.setHorario(replaceStrangeCharacter(jsonAsociation.getString("horario")));
		asociation.setTelefono_1(replaceStrangeCharacter(jsonAsociation.getString("teléfono 1")));
		asociation.setTelefono_2(replaceStrangeCharacter(jsonAsociation.getString("teléfono 2")));
		asociation.setWeb(replaceStrangeCharacter(jsonAsociation.getString("web")));
		
		return asociation;
	}
	
	/**
	 * Same as parseAsociation, except that the address is read from direccion_p and the web from
	 * web_r.
	 */
	private Association parseAsociationUpdate(JSONObject jsonAsociation) throws JSONException, ParseException {
		
		Association asociation = new Association();
		
		asociation.setNid(Long.valueOf(replaceStrangeCharacter(jsonAsociation.getString("nid"))));
		asociation.setNode_title(replaceStrangeCharacter(jsonAsociation.getString("node_title")));
		asociation.setCiudad(replaceStrangeCharacter(jsonAsociation.getString("ciudad")));
		asociation.setComunidad(replaceStrangeCharacter(jsonAsociation.getString("comunidad")));
		asociation.setCorreo_electronico_altas(replaceStrangeCharacter(jsonAsociation.getString("correo electrónico - altas")));
		asociation.setCorreo_electronico_consultas(replaceStrangeCharacter(jsonAsociation.getString("correo electrónico - consultas")));
		asociation.setDireccion(replaceStrangeCharacter(jsonAsociation.getString("direccion_p")));
		asociation.setHorario(replaceStrangeCharacter(jsonAsociation.getString("horario")));
		asociation.setTelefono_1(replaceStrangeCharacter(jsonAsociation.getString("teléfono 1")));
		asociation.setTelefono_2(replaceStrangeCharacter(jsonAsociation.getString("teléfono 2")));
		asociation.setWeb(replaceStrangeCharacter(jsonAsociation.getString("web_r")));
		
		return asociation;
	}
}
