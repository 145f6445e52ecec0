/*
 * Carries one association's contact and location fields as mutable properties. Every getter
 * returns the stored value unchanged and every setter overwrites it without validation, so any
 * field stays null until it is set.
 */
package com.brinerex.face.model;

/**
 * Plain data holder for one association built by AssociationsParser.
 */
public class Association {

	/**
	 * This is a boxed Long, so an unset identifier reads as null rather than 0. Unboxing it to
	 * long before it is set throws a NullPointerException.
	 */
	private Long nid;
	private String node_title;
	private String direccion;
	private String ciudad;
	private String comunidad;
	/**
	 * The two telefono fields are independent slots, and nothing here requires the second to be
	 * set when the first is.
	 */
	private String telefono_1;
	private String telefono_2;
	private String horario;
	private String correo_electronico_consultas;
	/**
	 * Likewise, the two correo_electronico fields are stored separately, and neither falls back to
	 * the other.
	 */
	private String correo_electronico_altas;
	private String web;

	public Long getNid() {
		return nid;
	}
	public void setNid(Long nid) {
		this.nid = nid;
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
	public String getCiudad() {
		return ciudad;
	}
	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}
	public String getComunidad() {
		return comunidad;
	}
	public void setComunidad(String comunidad) {
		this.comunidad = comunidad;
	}
	public String getTelefono_1() {
		return telefono_1;
	}
	public void setTelefono_1(String telefono_1) {
		this.telefono_1 = telefono_1;
	}
	public String getTelefono_2() {
		return telefono_2;
	}
	public void setTelefono_2(String telefono_2) {
		this.telefono_2 = telefono_2;
	}
	public String getHorario() {
		return horario;
	}
	public void setHorario(String horario) {
		this.horario = horario;
	}
	public String getCorreo_electronico_consultas() {
		return correo_electronico_consultas;
	}
	public void setCorreo_electronico_consultas(String correo_electronico_consultas) {
		this.correo_electronico_consultas = correo_electronico_consultas;
	}
	public String getCorreo_electronico_altas() {
		return correo_electronico_altas;
	}
	public void setCorreo_electronico_altas(String correo_electronico_altas) {
		this.correo_electronico_altas = correo_electronico_altas;
	}
	public String getWeb() {
		return web;
	}
	public void setWeb(String web) {
		this.web = web;
	}
}
