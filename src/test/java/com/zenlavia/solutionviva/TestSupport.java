package com.zenlavia.solutionviva;

import com.zenlavia.solutionviva.net.Conexion;

/**
 * Points the app at the backend stand-in (stubs/backend) named by the system property "backend"
 * (http://127.0.0.1:PORT, set by stubs/backend/serve.sh); the app's own defaults stay in Conexion.
 */
public final class TestSupport {

	private TestSupport() {}

	public static void pointAtBackend() {
		String host = System.getProperty("backend");
		if (host != null && !host.isEmpty()) {
			Conexion.DIRECCION_URL = host + "/custsupport/services/";
			Conexion.URL_ADDRESS_LOCATION = host + "/geoservice/ReverseGeocoder?action=point";
		}
	}
}
