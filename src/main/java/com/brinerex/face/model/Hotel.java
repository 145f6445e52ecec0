/*
 * Carries one hotel record from HotelsParser as strings plus a logical-deletion flag. Values
 * arrive after the parser's character replacement. direccion and web come from different JSON
 * keys, depending on whether the full list or the update list was parsed.
 */
package com.brinerex.face.model;

public class Hotel {
	
	private String nid;
	private String email;
	private String node_title;
	private String aclaraciones;
	/**
	 * Filled from direccion for getHotels and from direccion_r for getUpdatedHotels.
	 */
	private String direccion;
	private String menu;
	private String provincia;
	/**
	 * HotelsParser trims this and upper-cases it with the default locale, so " madrid " is stored
	 * as "MADRID".
	 */
	private String provinciaagr;
	/**
	 * Read from web or web_r, chosen the same way as direccion.
	 */
	private String web;
	private String recomendacion;
	private String telefono;
	private String tipo;
	private String cocina;
	/**
	 * Set from borrado_logico: exactly "true" gives true, while "TRUE" or "1" give false.
	 */
	private boolean erased;
		
	public boolean getErased() {
		return erased;
	}
	public void setErased(boolean erased) {
		this.erased = erased;
	}
	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getNode_title() {
		return node_title;
	}
	public void setNode_title(String node_title) {
		this.node_title = node_title;
	}
	public String getAclaraciones() {
		return aclaraciones;
	}
	public void setAclaraciones(String aclaraciones) {
		this.aclaraciones = aclaraciones;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public String getMenu() {
		return menu;
	}
	public void setMenu(String menu) {
		this.menu = menu;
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
	public String getWeb() {
		return web;
	}
	public void setWeb(String web) {
		this.web = web;
	}
	public String getRecomendacion() {
		return recomendacion;
	}
	public void setRecomendacion(String recomendacion) {
		this.recomendacion = recomendacion;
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
	public String getCocina() {
		return cocina;
	}
	public void setCocina(String cocina) {
		this.cocina = cocina;
	}
}
