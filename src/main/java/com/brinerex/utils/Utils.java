package com.brinerex.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Reads every line of the stream. An empty stream gives an empty text.
	 */
	public static String convertToString(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			text.append(line).append('\n');
		}
		return text.toString();
	}

	public static JSONObject parseObjectResponse(HttpResponse res) throws IllegalStateException, IOException, JSONException {
		InputStream is = res.getEntity().getContent();
		// Strips the byte order mark character, which the JSON parser would not accept before the
		// JSON text.
		try {
			return new JSONObject(Utils.convertToString(is).replace("\uFEFF",""));
		} finally {
			is.close();
		}
	}

	public static JSONArray parseArrayResponse(HttpResponse res) throws IllegalStateException, IOException, JSONException {
		InputStream is = res.getEntity().getContent();
		try {
			return new JSONArray(Utils.convertToString(is).replace("\uFEFF",""));
		} finally {
			is.close();
		}
	}
	
	/**
	 * Null or empty input gives an empty list. Otherwise the list starts with the input, followed
	 * by an upper-case and a lower-case variant for each plain vowel, each with that single vowel
	 * accented. For example, "casa" gives casa, CÁSA, cása, CASÁ, casá.
	 */
	public static ArrayList<String> calculateSqlStringsForSearch(String input){
		ArrayList<String> arrayResult = new ArrayList<String>();
		
		//Se comprueba que no esté vacío
		if (input!=null && input.length()>0){
		
			//Se añade la inserción de la variable de partida
			arrayResult.add(input);
			
			//Se convierte todo a mayúsculas
			String inputNormalized;
			inputNormalized = input.toUpperCase(new Locale("es","ES"));
			
			//Se eliminan acentos
			inputNormalized = Utils.deleteAccents(inputNormalized);
			
			// Here acentuadas holds the plain vowels and noAcentuadas the accented ones. U appears
			// twice, so each U yields both Ú and Ü variants.
			String acentuadas = "AEIOUU";
			String noAcentuadas = "ÁÉÍÓÚÜ";
			//Se generan variantes con cada vocal acentuada por separado
			for (int i = 0; i < inputNormalized.length(); i++) {
		         char c = inputNormalized.charAt(i);
		         for (int j = 0; j < acentuadas.length(); j++) {
		        	 if (c==acentuadas.charAt(j)){
		        		 String newString = inputNormalized.substring(0, i) + noAcentuadas.charAt(j) + inputNormalized.substring(i+1);
		        		 arrayResult.add(newString);
		        		 arrayResult.add(newString.toLowerCase(new Locale("es","ES")));
		        	 }			        	 
		         }		         
		    }
		}
		
		return arrayResult;
	}
	
	public static String deleteAccents(String input){
		String result = "";
		
		//Se comprueba que no esté vacío
		if (input!=null && input.length()>0){
					
			String inputNormalized;
			inputNormalized = input;
			
			String acentuadas = "áéíóúüÁÉÍÓÚÜ";
			String noAcentuadas = "aeiouuAEIOUU";
			//Se sustituyen las vocales acentuadas por las no acentuadas
			for (int i = 0; i < inputNormalized.length(); i++) {
		         char c = inputNormalized.charAt(i);
		         for (int j = 0; j < acentuadas.length(); j++) {
		        	 if (c==acentuadas.charAt(j)){
		        		 // Every swap replaces one character with one character, so index i stays
		        		 // valid while the string is rebuilt.
		        		 inputNormalized = inputNormalized.substring(0, i) + noAcentuadas.charAt(j) + inputNormalized.substring(i+1);				        		 
		        	 }			        	 
		         }		         
		    }
			result=inputNormalized;
		}
		
		return result;
	}
}
