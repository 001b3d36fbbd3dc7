package com.zenlavia.database.event;

import android.database.sqlite.SQLiteDatabase;

/**
 * Evento para la base de datos. Es generacion automatica de las tablas 
 * */
public interface DataBaseListener {
	
	/**
	 * Evento que se produce cada vez que sea necesario construir las tablas
	 * */
	void createTables(SQLiteDatabase db);
	
	/**
	 * Evento que se produce cuando es necesario reconstruir las tablas
	 * */
	void refreshTables(SQLiteDatabase DB);
}
