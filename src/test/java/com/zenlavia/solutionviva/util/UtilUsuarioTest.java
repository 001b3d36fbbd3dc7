/*
 * Stores a user with UtilUsuario.guardarUsuario and reads it back through the same activity,
 * starting from the empty state: no user, and "" for both the session and the update date. The
 * user is built with Gson from login-style JSON, so its keys must land in the matching Usuarios
 * getters; the password is set apart. A second save with the remember flag on and a new session
 * checks what is overwritten and what is kept.
 */
package com.zenlavia.solutionviva.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.zenlavia.solutionviva.database.Usuarios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The logged-in user as ActvityLogin stores it (login reply + password) and the rest of the app
 * reads it back: offline login, "recordar", session for the send classes, last update date.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilUsuarioTest {

	@Test
	public void userAndSessionAreStoredAndReadBack() {
		// The activity is only built, not set up; it serves as the context for the stored data.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		assertNull(UtilUsuario.recuperarUsuario(activity));
		assertEquals("", UtilUsuario.recuperarIdSession(activity));
		assertEquals("", UtilUsuario.ultimUpdate(activity));

		// The JSON keys (user_id, nombre, apellido_paterno and so on) must fill the getters
		// asserted below.
		Usuarios usuario = new Gson().fromJson("{\"user_id\":12,\"nombre\":\"Ana\",\"apellido_paterno\":\"Rojas\","
				+ "\"username\":\"arojas\",\"rol\":\"vendedor\",\"grupo\":\"G1\",\"documento\":\"4455\"}", Usuarios.class);
		usuario.setLogUsuario("s3creta");
		// The false flag is what mostrarDatos reports later; "SES-1" is the session id read back.
		UtilUsuario.guardarUsuario(activity, usuario, false, "SES-1");
		// The update date is stored and returned as the same text.
		UtilUsuario.guardarFechaActualizacion(activity, "01-02-2024 10:00");

		Usuarios leido = UtilUsuario.recuperarUsuario(activity);
		assertEquals(12, leido.getIdUsuario());
		assertEquals("arojas", leido.getAliUsuario());
		assertEquals("s3creta", leido.getLogUsuario());
		assertEquals("Ana", leido.getNomUsuario());
		assertEquals("Rojas", leido.getApeUsuario());
		assertEquals("vendedor", leido.getRolUsuario());
		assertEquals("G1", leido.getGruUsuario());
		assertEquals("4455", leido.getCiUsuario());
		assertFalse(UtilUsuario.mostrarDatos(activity));
		assertEquals("SES-1", UtilUsuario.recuperarIdSession(activity));
		assertEquals("01-02-2024 10:00", UtilUsuario.ultimUpdate(activity));

		// session renewal (DialogIniciarSesion) keeps the user and the "recordar" choice
		UtilUsuario.guardarUsuario(activity, leido, true, "SES-2");
		// Saving again with true and "SES-2" must turn mostrarDatos on, replace the session id and
		// keep the password.
		assertTrue(UtilUsuario.mostrarDatos(activity));
		assertEquals("SES-2", UtilUsuario.recuperarIdSession(activity));
		assertEquals("s3creta", UtilUsuario.recuperarUsuario(activity).getLogUsuario());
	}
}
