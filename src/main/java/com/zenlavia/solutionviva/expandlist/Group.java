package com.zenlavia.solutionviva.expandlist;

import java.util.ArrayList;

/**
 * Grupo de la lista de trabajos: nombre, cantidad de trabajos, sus filas e imagen del encabezado.
 */
public class Group {

	private String name;
	private int cantidad;
	private ArrayList<Child> items;
	private int idImage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCantidad() {
		return cantidad;
	}

	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}

	public ArrayList<Child> getItems() {
		return items;
	}

	public void setItems(ArrayList<Child> items) {
		this.items = items;
	}

	public int getIdImage() {
		return idImage;
	}

}
