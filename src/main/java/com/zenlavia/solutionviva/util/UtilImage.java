package com.zenlavia.solutionviva.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.zenlavia.solutionviva.net.Conexion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fotos de los formularios (camara y galeria) y la firma del cliente.
 * La foto pendiente se guarda en las preferencias Conexion.str_RUTA_FOTO: la actividad que
 * recibe el resultado (ActivityFormulario) lee de ahi la ruta, el formulario, el tipo de foto y
 * el item de imagen.
 */
public class UtilImage {

	/**
	 * Crea un archivo .jpg vacio (nombre que empieza con prefijo) en la carpeta de imagenes de la
	 * aplicacion y abre la camara para que guarde la foto en el.
	 */
	public static void capturarImagen(FragmentActivity act, String prefijo, int requestCode, String formName,
			int tipoFoto, String itemImage) {
		File foto;
		try {
			File carpeta = act.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			carpeta.mkdirs();
			String fecha = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			foto = File.createTempFile(prefijo + "IMG_" + fecha + "_", ".jpg", carpeta);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		guardarPendiente(act, foto.getAbsolutePath(), formName, tipoFoto, itemImage);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(foto));
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * Abre la galeria para elegir una imagen; su ruta llega con el resultado.
	 */
	public static void SeleccionarImagenSD(FragmentActivity act, int requestCode, String formName, int tipoFoto,
			String itemImage) {
		guardarPendiente(act, "", formName, tipoFoto, itemImage);

		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		act.startActivityForResult(intent, requestCode);
	}

	private static void guardarPendiente(FragmentActivity act, String ruta, String formName, int tipoFoto,
			String itemImage) {
		act.getSharedPreferences(Conexion.str_RUTA_FOTO, Context.MODE_PRIVATE).edit()
				.putString(Conexion.str_RUTA_FOTO, ruta)
				.putString(Conexion.str_TIPO_FORM_NAME, formName)
				.putInt(Conexion.str_FOTO_ESTADO, tipoFoto)
				.putString(Conexion.str_TYPE_ITEM_IMAGE, itemImage)
				.commit();
	}

	/**
	 * Escribe la firma como JPEG en Conexion.FIRMA_JPG, el archivo que se envia con el formulario.
	 */
	public static void grabarFirma(Bitmap firma) {
		File archivo = new File(Conexion.FIRMA_JPG);
		archivo.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(archivo);
			try {
				firma.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void borrarFirma() {
		new File(Conexion.FIRMA_JPG).delete();
	}

}
