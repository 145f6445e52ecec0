package com.brinerex.face.parser;

import com.brinerex.face.factory.JSONParser;
import com.brinerex.face.model.Hotel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelsParser extends JSONParser{
	
	private String wname ="";

	public HotelsParser(String wname, JSONObject jsonObjectToParse) {
		super(wname, jsonObjectToParse);
		this.wname=wname;		
	}
	
	public HotelsParser(String wname, List<JSONObject> jsonObjectsToParse) {
		super(wname, jsonObjectsToParse);
		this.wname=wname;
	}

	/**
	 * Only "getHotels" and "getUpdatedHotels" produce entries, and any other name yields an empty
	 * list. The first missing key in any object throws and discards every hotel parsed so far.
	 */
	public List<Hotel> parseHotels() throws JSONException, ParseException {
		
		List<Hotel> hotels = new ArrayList<Hotel>();
		
		for(JSONObject jsonProduct : this.getJsonObjectsToParse()){
			if(wname.equals("getHotels"))			
			hotels.add(parseHotel(jsonProduct));
			
			if(wname.equals("getUpdatedHotels"))			
			hotels.add(parseHotelUpdate(jsonProduct));		
		}
		return hotels;
	}

	private Hotel parseHotel(JSONObject jsonProduct) throws JSONException, ParseException {
		Hotel hotel = new Hotel();
		hotel.setNid(replaceStrangeCharacter(jsonProduct.getString("nid")));
		hotel.setNode_title(replaceStrangeCharacter(jsonProduct.getString("node_title")));
		hotel.setAclaraciones(replaceStrangeCharacter(jsonProduct.getString("aclaraciones")));
		hotel.setDireccion(replaceStrangeCharacter(jsonProduct.getString("direccion")));
		hotel.setEmail(replaceStrangeCharacter(jsonProduct.getString("email")));
		hotel.setMenu(replaceStrangeCharacter(jsonProduct.getString("menú")));
		hotel.setProvincia(replaceStrangeCharacter(jsonProduct.getString("provincia")));
		// Upper-casing and trimming happen before replacement, so values that differ only in case
		// or surrounding spaces end up equal.
		hotel.setProvinciaagr(replaceStrangeCharacter(jsonProduct.getString("provinciaagr").toUpperCase().trim()));
		hotel.setWeb(replaceStrangeCharacter(jsonProduct.getString("web")));
		hotel.setRecomendacion(replaceStrangeCharacter(jsonProduct.getString("recomendacion")));
		hotel.setTelefono(replaceStrangeCharacter(jsonProduct.getString("telefono")));
		hotel.setTipo(replaceStrangeCharacter(jsonProduct.getString("tipo")));
		hotel.setCocina(replaceStrangeCharacter(jsonProduct.getString("cocina")));
				
		// Any value other than exactly "true", such as "TRUE" or "1", is stored as not erased.
		if(replaceStrangeCharacter(jsonProduct.getString("borrado_logico")).equals("true")){
			hotel.setErased(true);
		}//Si no tenemos un true entonces es un false.																		
		else{
			hotel.setErased(false);
		}
		return hotel;
	}
	
	/**
	 * Same as parseHotel, except the address comes from "direccion_r" and the web from "web_r".
	 */
	private Hotel parseHotelUpdate(JSONObject jsonProduct) throws JSONException, ParseException {
		Hotel hotel = new Hotel();
		hotel.setNid(replaceStrangeCharacter(jsonProduct.getString("nid")));
		hotel.setNode_title(replaceStrangeCharacter(jsonProduct.getString("node_title")));
		hotel.setAclaraciones(replaceStrangeCharacter(jsonProduct.getString("aclaraciones")));
		hotel.setDireccion(replaceStrangeCharacter(jsonProduct.getString("direccion_r")));
		hotel.setEmail(replaceStrangeCharacter(jsonProduct.getString("email")));
		hotel.setMenu(replaceStrangeCharacter(jsonProduct.getString("menú")));
		hotel.setProvincia(replaceStrangeCharacter(jsonProduct.getString("provincia")));
		hotel.setProvinciaagr(replaceStrangeCharacter(jsonProduct.getString("provinciaagr").toUpperCase().trim()));
		hotel.setWeb(replaceStrangeCharacter(jsonProduct.getString("web_r")));
		hotel.setRecomendacion(replaceStrangeCharacter(jsonProduct.getString("recomendacion")));
		hotel.setTelefono(replaceStrangeCharacter(jsonProduct.getString("telefono")));
		hotel.setTipo(replaceStrangeCharacter(jsonProduct.getString("tipo")));
		hotel.setCocina(replaceStrangeCharacter(jsonProduct.getString("cocina")));
						
		if(replaceStrangeCharacter(jsonProduct.getString("borrado_logico")).equals("true")){
			hotel.setErased(true);
		}//Si no tenemos un true entonces es un false.																		
		else{
			hotel.setErased(false);
		}
		return hotel;
	}
}
