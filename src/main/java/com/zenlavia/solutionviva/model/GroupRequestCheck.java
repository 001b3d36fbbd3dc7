package com.zenlavia.solutionviva.model;

import com.zenlavia.solutionviva.database.LteVerify;

import java.util.ArrayList;

/**
 * Grupo de la lista de solicitudes: nombre, cantidad y sus solicitudes.
 */
public class GroupRequestCheck {

	private String name;
	private int count;
	private ArrayList<LteVerify> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<LteVerify> getItems() {
		return items;
	}

	public void setItems(ArrayList<LteVerify> items) {
		this.items = items;
	}

}
