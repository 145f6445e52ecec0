/*
 * Holds one EAN record's id_ean and state strings, as EanParser fills them from JSON.
 */
package com.brinerex.face.model;

public class Ean {
	
	private String id_ean;
	private String state;
	
	public String getId_ean() {
		return id_ean;
	}
	public void setId_ean(String id_ean) {
		this.id_ean = id_ean;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
