/*
 * Mutable data holder with no logic. It keeps text fields plus one long id and one int type code,
 * and each getter returns whatever the matching setter last stored.
 */
package com.zenlavia.solutionviva.expandlist;

public class Child 
{
	private String actionForm;
	private String name;
	private String dir;
	private String tac;
	/**
	 * Primitive long, so it reads 0 rather than null until set.
	 */
	private long id_trab;
	/**
	 * Primitive int that defaults to 0; name_tipo_formulario is stored separately, and nothing
	 * here keeps the two consistent.
	 */
	private int tipo_formulario;
	private String numeroBolPro;
	private String name_tipo_formulario;
	/**
	 * fechaFinal and maxHora stay raw strings; this class does no parsing or format checking.
	 */
	private String  fechaFinal;
	private String  maxHora;
	
	public String getActionForm() {
		return actionForm;
	}
	public void setActionForm(String actionForm) {
		this.actionForm = actionForm;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDir() {
		return dir;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	public String getTac() {
		return tac;
	}
	public void setTac(String tac) {
		this.tac = tac;
	}
	public long getId_trab() {
		return id_trab;
	}
	public void setId_trab(long id_trab) {
		this.id_trab = id_trab;
	}
	public int getTipo_formulario() {
		return tipo_formulario;
	}
	public void setTipo_formulario(int tipo_formulario) {
		this.tipo_formulario = tipo_formulario;
	}
	
	public String getNumeroBolPro() {
		return numeroBolPro;
	}
	public void setNumeroBolPro(String numeroBolPro) {
		this.numeroBolPro = numeroBolPro;
	}
	public String getName_tipo_formulario() {
		return name_tipo_formulario;
	}
	public void setName_tipo_formulario(String name_tipo_formulario) {
		this.name_tipo_formulario = name_tipo_formulario;
	}
	public String getFechaFinal() {
		return fechaFinal;
	}
	public void setFechaFinal(String fechaFinal) {
		this.fechaFinal = fechaFinal;
	}
	public String getMaxHora() {
		return maxHora;
	}
	public void setMaxHora(String maxHora) {
		this.maxHora = maxHora;
	}
	
}
