/*
 * Carries one product record from ProductsParser: identifiers, names, brand, company, weight,
 * three manufacturer categories and yes/no flags. Strings arrive after the parser's character
 * replacement. Each key the parser reads must be present for an instance to be built.
 */
package com.brinerex.face.model;

public class Product {
	
	/**
	 * Kept as the string received, whereas AssociationsParser converts its nid to a long.
	 */
	private String nid;
	/**
	 * Barcode string taken from the ean key, with no format check in the parser.
	 */
	private String ean;
	private String node_title;
	private String nombre_descripcion;
	private String marca;
	private String empresa;
	private String gramaje;
	/**
	 * Three manufacturer category levels, each read from its own categoriafabricante key.
	 */
	private String categoriafabricante1;
	private String categoriafabricante2;
	private String categoriafabricante3;
	/**
	 * True only when the JSON value is exactly Si; si, SI or Sí give false.
	 */
	private boolean marca_garantia;
	/**
	 * Parsed the same way as marca_garantia, from the listado_libro key.
	 */
	private boolean listado_libro;
	private boolean els;
	
	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public String getEan() {
		return ean;
	}
	public void setEan(String ean) {
		this.ean = ean;
	}
	public String getNode_title() {
		return node_title;
	}
	public void setNode_title(String node_title) {
		this.node_title = node_title;
	}
	public String getNombre_descripcion() {
		return nombre_descripcion;
	}
	public void setNombre_descripcion(String nombre_descripcion) {
		this.nombre_descripcion = nombre_descripcion;
	}
	public String getMarca() {
		return marca;
	}
	public void setMarca(String marca) {
		this.marca = marca;
	}
	public String getEmpresa() {
		return empresa;
	}
	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}
	public String getGramaje() {
		return gramaje;
	}
	public void setGramaje(String gramaje) {
		this.gramaje = gramaje;
	}
	public String getCategoriafabricante1() {
		return categoriafabricante1;
	}
	public void setCategoriafabricante1(String categoriafabricante1) {
		this.categoriafabricante1 = categoriafabricante1;
	}
	public String getCategoriafabricante2() {
		return categoriafabricante2;
	}
	public void setCategoriafabricante2(String categoriafabricante2) {
		this.categoriafabricante2 = categoriafabricante2;
	}
	public String getCategoriafabricante3() {
		return categoriafabricante3;
	}
	public void setCategoriafabricante3(String categoriafabricante3) {
		this.categoriafabricante3 = categoriafabricante3;
	}
	public boolean isMarca_garantia() {
		return marca_garantia;
	}
	public void setMarca_garantia(boolean marca_garantia) {
		this.marca_garantia = marca_garantia;
	}
	public boolean isListado_libro() {
		return listado_libro;
	}
	public void setListado_libro(boolean listado_libro) {
		this.listado_libro = listado_libro;
	}
	public boolean isEls() {
		return els;
	}
	public void setEls(boolean els) {
		this.els = els;
	}
}
