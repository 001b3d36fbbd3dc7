package com.zenlavia.database;

/**
 * Configuracion de la base de datos: el archivo SQLite que se abre.
 * */
public class Configuration {

	private String dataBaseName;

	/**
	 * @param dataBaseName nombre (o ruta completa) del archivo de la base de datos.
	 * */
	public Configuration(String dataBaseName) {
		this.dataBaseName = dataBaseName;
	}

	public String getDataBaseName() {
		return dataBaseName;
	}

}
