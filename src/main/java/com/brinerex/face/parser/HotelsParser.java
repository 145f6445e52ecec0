/*
 * Converts JSON objects from the base JSONParser into Hotel models and picks the key mapping from
 * the request name. getHotels reads the full-list keys and getUpdatedHotels the update keys, which
 * differ only for address and web. Other names give an empty list. Any missing key aborts the call
 * with JSONException.
 */
package com.brinerex.face.parser;

import com.brinerex.face.factory.JSONParser;
import com.brinerex.face.model.Hotel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelsParser extends JSONParser{
	
	/**
	 * Each constructor replaces the empty default; passing null leads to NullPointerException in
	 * parseHotels once an object is processed.
	 */
	private String wname ="";

	public HotelsParser(String wname, JSONObject jsonObjectToParse) {
		super(wname, jsonObjectToParse);
		this.wname=wname;		
	}
	
	public HotelsParser(String wname, List<JSONObject> jsonObjectsToParse) {
		super(wname, jsonObjectsToParse);
		this.wname=wname;
	}

	public List<Hotel> parseHotels() throws JSONException, ParseException {
		
		List<Hotel> hotels = new ArrayList<Hotel>();
		
		for(JSONObject jsonHotel : this.getJsonObjectsToParse()){
			// Case-sensitive exact matches; each object is added by at most one branch.
			if(wname.equals("getHotels"))			
			hotels.add(parseHotel(jsonHotel));
			
			if(wname.equals("getUpdatedHotels"))			
			hotels.add(parseHotelUpdate(jsonHotel));		
		}
		return hotels;
	}

	private Hotel parseHotel(JSONObject jsonHotel) throws JSONException, ParseException {
		Hotel hotel = new Hotel();
		hotel.setNid(replaceStrangeCharacter(jsonHotel.getString("nid")));
		hotel.setNode_title(replaceStrangeCharacter(jsonHotel.getString("node_title")));
		hotel.setAclaraciones(replaceStrangeCharacter(jsonHotel.getString("aclaraciones")));
		hotel.setDireccion(replaceStrangeCharacter(jsonHotel.getString("direccion")));
		hotel.setEmail(replaceStrangeCharacter(jsonHotel.getString("email")));
		hotel.setMenu(replaceStrangeCharacter(jsonHotel.getString("menú")));
		hotel.setProvincia(replaceStrangeCharacter(jsonHotel.getString("provincia")));
		// Upper-cased with the default locale and trimmed before the character replacement, so "
		// madrid " is stored as "MADRID"; the update path does the same.
		hotel.setProvinciaagr(replaceStrangeCharacter(jsonHotel.getString("provinciaagr").toUpperCase().trim()));
		hotel.setWeb(replaceStrangeCharacter(jsonHotel.getString("web")));
		hotel.setRecomendacion(replaceStrangeCharacter(jsonHotel.getString("recomendacion")));
		hotel.setTelefono(replaceStrangeCharacter(jsonHotel.getString("telefono")));
		hotel.setTipo(replaceStrangeCharacter(jsonHotel.getString("tipo")));
		hotel.setCocina(replaceStrangeCharacter(jsonHotel.getString("cocina")));
				
		// Only the exact lower-case string true sets the flag, so "True" or "1" leave it false.
		if(replaceStrangeCharacter(jsonHotel.getString("borrado_logico")).equals("true")){
			hotel.setErased(true);
		}//Si no tenemos un true entonces es un false.																		
		else{
			hotel.setErased(false);
		}
		return hotel;
	}
	
	/**
	 * Mirrors parseHotel except for two keys: the address comes from direccion_r and the web from
	 * web_r.
	 */
	private Hotel parseHotelUpdate(JSONObject jsonHotel) throws JSONException, ParseException {
		Hotel hotel = new Hotel();
		hotel.setNid(replaceStrangeCharacter(jsonHotel.getString("nid")));
		hotel.setNode_title(replaceStrangeCharacter(jsonHotel.getString("node_title")));
		hotel.setAclaraciones(replaceStrangeCharacter(jsonHotel.getString("aclaraciones")));
		// The association update reads direccion_p, while hotels use the _r suffix here.
		hotel.setDireccion(replaceStrangeCharacter(jsonHotel.getString("direccion_r")));
		hotel.setEmail(replaceStrangeCharacter(jsonHotel.getString("email")));
		// The menu key contains an accented letter and must match the feed exactly.
		hotel.setMenu(replaceStrangeCharacter(jsonHotel.getString("menú")));
		hotel.setProvincia(replaceStrangeCharacter(jsonHotel.getString("provincia")));
		hotel.setProvinciaagr(replaceStrangeCharacter(jsonHotel.getString("provinciaagr").toUpperCase().trim()));
		hotel.setWeb(replaceStrangeCharacter(jsonHotel.getString("web_r")));
		hotel.setRecomendacion(replaceStrangeCharacter(jsonHotel.getString("recomendacion")));
		hotel.setTelefono(replaceStrangeCharacter(jsonHotel.getString("telefono")));
		hotel.setTipo(replaceStrangeCharacter(jsonHotel.getString("tipo")));
		hotel.setCocina(replaceStrangeCharacter(jsonHotel.getString("cocina")));
						
		if(replaceStrangeCharacter(jsonHotel.getString("borrado_logico")).equals("true")){
			hotel.setErased(true);
		}//Si no tenemos un true entonces es un false.																		
		else{
			hotel.setErased(false);
		}
		return hotel;
	}
}
