/*
 * Checks UtilImage's camera and gallery launches by reading the intents Robolectric records for
 * startActivityForResult. It also reads the SharedPreferences file named Conexion.str_RUTA_FOTO,
 * where the pending photo's path, form and item type are kept. A second test writes a signature
 * bitmap with grabarFirma to Conexion.FIRMA_JPG, decodes it back, and checks borrarFirma removes
 * it.
 */
package com.zenlavia.solutionviva.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.zenlavia.solutionviva.net.Conexion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/**
 * Photos: the pending capture that the host activity reads back with the camera's result,
 * the gallery pick; and the signature file that the send classes post.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilImageTest {

	@Test
	public void captureAndPickLeaveThePendingPhoto() {
		FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		UtilImage.capturarImagen(act, "ImagenCliente_", Conexion.CAPTURAR_FOTO, "IFIXED_VERIFY", 0, "ImagenCliente");

		// Each getNextStartedActivityForResult call returns the earliest launch not yet taken, so
		// the later call gets the gallery launch.
		ShadowActivity.IntentForResult camara = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
		assertEquals(Conexion.CAPTURAR_FOTO, camara.requestCode);
		// The camera's output URI must point to a .jpg file with the given prefix that already
		// exists before any picture is taken.
		File foto = new File(((Uri) camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(foto.isFile());
		assertTrue(foto.getName().startsWith("ImagenCliente_") && foto.getName().endsWith(".jpg"));
		// The pending photo's path, form name and item type are all stored under keys of the
		// preferences file named after str_RUTA_FOTO.
		SharedPreferences pref = act.getSharedPreferences(Conexion.str_RUTA_FOTO, Context.MODE_PRIVATE);
		assertEquals(foto.getAbsolutePath(), pref.getString(Conexion.str_RUTA_FOTO, null));
		assertEquals("IFIXED_VERIFY", pref.getString(Conexion.str_TIPO_FORM_NAME, null));
		assertEquals("ImagenCliente", pref.getString(Conexion.str_TYPE_ITEM_IMAGE, null));

		// After a gallery pick the stored path reads "" and the photo-state key holds
		// TIPO_FOTO_ESTAD_FIN.
		UtilImage.SeleccionarImagenSD(act, Conexion.SELECT_IMAGE, "WIMAX_VISITA_TECNICA", Conexion.TIPO_FOTO_ESTAD_FIN, "");
		ShadowActivity.IntentForResult galeria = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galeria.intent.getData());
		assertEquals(Conexion.SELECT_IMAGE, galeria.requestCode);
		assertEquals("", pref.getString(Conexion.str_RUTA_FOTO, null));
		assertEquals(Conexion.TIPO_FOTO_ESTAD_FIN, pref.getInt(Conexion.str_FOTO_ESTADO, 0));
	}

	@Test
	public void signatureFileIsWrittenAndDeleted() throws Exception {
		// A 30x10 bitmap: a decoded width of 30 shows the file came from this bitmap.
		Bitmap firma = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
		UtilImage.grabarFirma(firma);
		byte[] jpeg = Files.readAllBytes(new File(Conexion.FIRMA_JPG).toPath());
		assertEquals(30, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		// The file at FIRMA_JPG must be gone after borrarFirma.
		UtilImage.borrarFirma();
		assertFalse(new File(Conexion.FIRMA_JPG).exists());
	}
}
