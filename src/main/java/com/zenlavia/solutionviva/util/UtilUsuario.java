package com.zenlavia.solutionviva.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.net.Conexion;

/**
 * Datos del usuario que inicio sesion, guardados en las preferencias Conexion.str_DATOS_USUARIO:
 * el usuario (con su password en logUsuario), si se recuerdan sus datos, el id de sesion y la
 * fecha de la ultima actualizacion. Ademas, datos del dispositivo (IMEI, version, hora automatica).
 */
public class UtilUsuario {

	private static SharedPreferences preferencias(Context context) {
		return context.getSharedPreferences(Conexion.str_DATOS_USUARIO, Context.MODE_PRIVATE);
	}

	/**
	 * Guarda el usuario, si se deben recordar sus datos en el login y el id de la sesion.
	 */
	public static void guardarUsuario(Activity activity, Usuarios usuario, boolean recordar, String idSession) {
		preferencias(activity).edit()
				.putLong(Conexion.str_ID_USUARIO, usuario.getIdUsuario())
				.putString(Conexion.str_ALIAS_USUARIO, usuario.getAliUsuario())
				.putString(Conexion.str_LOGIN_USUARIO, usuario.getLogUsuario())
				.putString(Conexion.str_NOMBRE_USUARIO, usuario.getNomUsuario())
				.putString(Conexion.str_APELLIDOS, usuario.getApeUsuario())
				.putString(Conexion.str_CI_USUARIO, usuario.getCiUsuario())
				.putString(Conexion.str_EMAIL_USUARIO, usuario.getEmaUsuario())
				.putString(Conexion.str_GRUPO_USUARIO, usuario.getGruUsuario())
				.putString(Conexion.str_ROL_USUARIO, usuario.getRolUsuario())
				.putString(Conexion.str_TELEFONO_USUARIO, usuario.getTelUsuario())
				.putString(Conexion.str_CIUDAD_USUARIO, usuario.getCiuUsuario())
				.putBoolean(Conexion.str_RECORDAR, recordar)
				.putString(Conexion.str_ID_SESSION, idSession)
				.commit();
	}

	/**
	 * El usuario guardado, o null si todavia no se guardo ninguno.
	 */
	public static Usuarios recuperarUsuario(Activity activity) {
		SharedPreferences pref = preferencias(activity);
		if (!pref.contains(Conexion.str_ALIAS_USUARIO)) {
			return null;
		}
		Usuarios usuario = new Usuarios();
		usuario.setIdUsuario(pref.getLong(Conexion.str_ID_USUARIO, 0));
		usuario.setAliUsuario(pref.getString(Conexion.str_ALIAS_USUARIO, null));
		usuario.setLogUsuario(pref.getString(Conexion.str_LOGIN_USUARIO, null));
		usuario.setNomUsuario(pref.getString(Conexion.str_NOMBRE_USUARIO, null));
		usuario.setApeUsuario(pref.getString(Conexion.str_APELLIDOS, null));
		usuario.setCiUsuario(pref.getString(Conexion.str_CI_USUARIO, null));
		usuario.setEmaUsuario(pref.getString(Conexion.str_EMAIL_USUARIO, null));
		usuario.setGruUsuario(pref.getString(Conexion.str_GRUPO_USUARIO, null));
		usuario.setRolUsuario(pref.getString(Conexion.str_ROL_USUARIO, null));
		usuario.setTelUsuario(pref.getString(Conexion.str_TELEFONO_USUARIO, null));
		usuario.setCiuUsuario(pref.getString(Conexion.str_CIUDAD_USUARIO, null));
		return usuario;
	}

	/**
	 * Si el usuario pidio recordar sus datos en el login.
	 */
	public static boolean mostrarDatos(Activity activity) {
		return preferencias(activity).getBoolean(Conexion.str_RECORDAR, false);
	}

	/**
	 * El id de la sesion guardado, "" si no hay.
	 */
	public static String recuperarIdSession(Context context) {
		return preferencias(context).getString(Conexion.str_ID_SESSION, "");
	}

	/**
	 * Fecha de la ultima actualizacion descargada, "" si no hay.
	 */
	public static String ultimUpdate(Activity activity) {
		return preferencias(activity).getString(Conexion.str_ULTIMA_ACTUALIZACION, "");
	}

	public static void guardarFechaActualizacion(Activity activity, String fecha) {
		preferencias(activity).edit().putString(Conexion.str_ULTIMA_ACTUALIZACION, fecha).commit();
	}

	/**
	 * IMEI del dispositivo. Donde el sistema no lo entrega (permiso o version de Android) se usa
	 * el ANDROID_ID.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Activity activity) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (imei == null) {
			imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/**
	 * versionName de la aplicacion, "" si no se puede leer.
	 */
	public static String obtenerVersion(Activity activity) {
		try {
			String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Si la fecha y hora del dispositivo se toman automaticamente de la red.
	 */
	public static boolean verificarHoraFechaAutomatica(Activity activity) {
		return Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
	}

	/**
	 * Muestra el mensaje del servidor en un dialogo con un solo boton.
	 */
	public static void verDialogHora(FragmentActivity activity, String mensaje) {
		DialogInformacion dialog = new DialogInformacion(activity,
				activity.getResources().getString(R.string.advertencia), mensaje,
				activity.getResources().getString(R.string.cerrar),
				activity.getResources().getString(R.string.aceptar), false, null, true);
		dialog.show();
	}

	public static void ocultarTeclado(FragmentActivity activity) {
		View vista = activity.getCurrentFocus();
		if (vista == null) {
			vista = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(vista.getWindowToken(), 0);
	}

}
