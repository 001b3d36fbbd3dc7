/*
 * Holds one address lookup result as plain strings, bound by Gson to Spanish JSON keys through
 * @SerializedName. It has no logic beyond getters, setters and a toString that prints every field.
 * FragmentPreInstallLte receives it from RequestLocation and reads the city and address.
 */
package com.zenlavia.solutionviva.model;

import com.google.gson.annotations.SerializedName;

public class LocationAddress {
	/**
	 * Gson matches on the annotation value, not the field name, so "ciudad" fills city; changing
	 * an annotation string changes which JSON key is read.
	 */
	@SerializedName("ciudad")
	private String city;
	@SerializedName("cod_ciu")
	private String codCiu;
	@SerializedName("departamento")
	private String departament;
	@SerializedName("cod_dep")
	private String codDep;
	
	@SerializedName("cod_bar")
	private String codBar;
	@SerializedName("municipio")
	private String municipality;
	@SerializedName("provincia")
	private String province;
	@SerializedName("barrio")
	private String neighborhood;
	@SerializedName("uv")
	private String uv;
	@SerializedName("calle")
	private String street;
	@SerializedName("supervisor_cuadrante")
	private String supervisorQuadrant;
	@SerializedName("cuadrante")
	private String quadrant;
	
	@SerializedName("area_venta")
	private String areaSale;
	@SerializedName("elevation")
	private String elevation;
	@SerializedName("square")
	private String square;
	@SerializedName("bbox")
	private String bbox;
	@SerializedName("direccion")
	private String address;
	
	@SerializedName("wktSt")
	private String wktSt;
	
	public String getCodDep() {
		return codDep;
	}
	public void setCodDep(String codDep) {
		this.codDep = codDep;
	}
	public String getCodBar() {
		return codBar;
	}
	public void setCodBar(String codBar) {
		this.codBar = codBar;
	}
	
	/**
	 * An empty result here makes FragmentPreInstallLte show a missing-detail toast.
	 */
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCodCiu() {
		return codCiu;
	}
	public void setCodCiu(String codCiu) {
		this.codCiu = codCiu;
	}
	public String getDepartament() {
		return departament;
	}
	public void setDepartament(String departament) {
		this.departament = departament;
	}
	
	public String getMunicipality() {
		return municipality;
	}
	public void setMunicipality(String municipality) {
		this.municipality = municipality;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getNeighborhood() {
		return neighborhood;
	}
	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}
	public String getUv() {
		return uv;
	}
	public void setUv(String uv) {
		this.uv = uv;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getSupervisorQuadrant() {
		return supervisorQuadrant;
	}
	public void setSupervisorQuadrant(String supervisorQuadrant) {
		this.supervisorQuadrant = supervisorQuadrant;
	}
	public String getQuadrant() {
		return quadrant;
	}
	public void setQuadrant(String quadrant) {
		this.quadrant = quadrant;
	}
	public String getAreaSale() {
		return areaSale;
	}
	public void setAreaSale(String areaSale) {
		this.areaSale = areaSale;
	}
	public String getElevation() {
		return elevation;
	}
	public void setElevation(String elevation) {
		this.elevation = elevation;
	}
	public String getSquare() {
		return square;
	}
	public void setSquare(String square) {
		this.square = square;
	}
	public String getBbox() {
		return bbox;
	}
	public void setBbox(String bbox) {
		this.bbox = bbox;
	}
	/**
	 * Read by FragmentPreInstallLte to fill its address text.
	 */
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getWktSt() {
		return wktSt;
	}
	public void setWktSt(String wktSt) {
		this.wktSt = wktSt;
	}
	
	/**
	 * Lists all eighteen fields; unset ones print as null.
	 */
	@Override
	public String toString() {
		return "LoactionAddress [codDep=" + codDep + ", codBar=" + codBar
				+ ", city=" + city + ", codCiu=" + codCiu + ", departament="
				+ departament + ", municipality=" + municipality + ", province="
				+ province + ", neighborhood=" + neighborhood + ", uv=" + uv
				+ ", street=" + street + ", supervisorQuadrant="
				+ supervisorQuadrant + ", quadrant=" + quadrant + ", areaSale="
				+ areaSale + ", elevation=" + elevation + ", square=" + square
				+ ", bbox=" + bbox + ", address=" + address + ", wktSt=" + wktSt +"]";
	}
	
	
	
	
}
