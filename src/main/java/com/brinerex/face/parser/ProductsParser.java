/*
 * Turns each JSON object from the base JSONParser into a Product, in input order, with one key
 * mapping whatever the request name. Every string passes through the inherited character
 * replacement, and the two yes/no fields become booleans. Any missing key throws JSONException, so
 * no list is returned.
 */
package com.brinerex.face.parser;

import com.brinerex.face.factory.JSONParser;
import com.brinerex.face.model.Product;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsParser extends JSONParser {

	public ProductsParser(String wname, JSONObject jsonObjectToParse) {
		super(wname, jsonObjectToParse);
	}

	public ProductsParser(String wname, List<JSONObject> jsonObjectsToParse) {
		super(wname, jsonObjectsToParse);
	}

	public List<Product> parseProducts() throws JSONException, ParseException {
		
		List<Product> products = new ArrayList<Product>();
		
		for(JSONObject jsonProduct : this.getJsonObjectsToParse()){
			
			products.add(parseProduct(jsonProduct));		
		}
		return products;
	}

	private Product parseProduct(JSONObject jsonProduct) throws JSONException, ParseException {
		Product product = new Product();
		// nid stays a string here; AssociationsParser is the parser that converts its nid to a
		// number.
		product.setNid(replaceStrangeCharacter(jsonProduct.getString("nid")));
		product.setEan(replaceStrangeCharacter(jsonProduct.getString("ean")));
		product.setNode_title(replaceStrangeCharacter(jsonProduct.getString("node_title")));
		product.setNombre_descripcion(replaceStrangeCharacter(jsonProduct.getString("nombre_descripcion")));
		product.setMarca(replaceStrangeCharacter(jsonProduct.getString("marca")));
		product.setEmpresa(replaceStrangeCharacter(jsonProduct.getString("empresa")));
		product.setGramaje(replaceStrangeCharacter(jsonProduct.getString("gramaje")));
		product.setCategoriafabricante1(replaceStrangeCharacter(jsonProduct.getString("categoriafabricante1")));
		product.setCategoriafabricante2(replaceStrangeCharacter(jsonProduct.getString("categoriafabricante2")));	
		product.setCategoriafabricante3(replaceStrangeCharacter(jsonProduct.getString("categoriafabricante3")));
								
		// Only the exact value Si gives true; si, SI, Sí, true or 1 all give false.
		if(replaceStrangeCharacter(jsonProduct.getString("marca_garantia")).equals("Si")){
			product.setMarca_garantia(true);
		}		
		else{
			product.setMarca_garantia(false);
		}
		
		// Same rule as marca_garantia; the search query separately filters on a listado_libro
		// column equal to 1.
		if(replaceStrangeCharacter(jsonProduct.getString("listado_libro")).equals("Si")){
			product.setListado_libro(true);
		}		
		else{
			product.setListado_libro(false);
		}
		
		return product;
	}
}
