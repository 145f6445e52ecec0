/*
 * Carries one sell point's fields as mutable properties. The getters and setters store and return
 * values unchanged, with no validation.
 */
package com.brinerex.face.model;

/**
 * Plain data holder for one sell point built by SellpointParser.
 */
public class Sellpoint {

	/**
	 * Kept as a String, unlike Association's Long nid, so no numeric parsing happens here and null
	 * means unset.
	 */
	private String nid;
	/**
	 * A primitive boolean, so it starts as false and can never be null. Its getter is named
	 * getErased rather than isErased.
	 */
	private boolean erased;
	private String node_title;
	private String direccion;
	private String provincia;
	/**
	 * Stored apart from provincia, and neither value is derived from the other here.
	 */
	private String provinciaagr;
	private String email;
	private String observaciones;
	private String telefono;
	private String tipo;
	private String web;

	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public boolean getErased() {
		return erased;
	}
	public void setErased(boolean erased) {
		this.erased = erased;
	}
	public String getNode_title() {
		return node_title;
	}
	public void setNode_title(String node_title) {
		this.node_title = node_title;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public String getProvincia() {
		return provincia;
	}
	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
	public String getProvinciaagr() {
		return provinciaagr;
	}
	public void setProvinciaagr(String provinciaagr) {
		this.provinciaagr = provinciaagr;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getWeb() {
		return web;
	}
	public void setWeb(String web) {
		this.web = web;
	}
}
