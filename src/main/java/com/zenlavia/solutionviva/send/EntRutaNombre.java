package com.zenlavia.solutionviva.send;

/**
 * Archivo que se envia en el formulario: su ruta en el dispositivo y el nombre de la parte.
 */
public class EntRutaNombre {

	private String ruta;
	private String nombre;

	public EntRutaNombre(String ruta, String nombre) {
		this.ruta = ruta;
		this.nombre = nombre;
	}

	public String getRuta() {
		return ruta;
	}

	public String getNombre() {
		return nombre;
	}

}
