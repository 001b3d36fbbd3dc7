/*
 * Drives the TELPU and WiMAX install, complaint and uninstall forms from the board under
 * Robolectric. It then checks what reached the backend, the job's stored state and the read-only
 * detail screen each closed job opens. Most tests fill a form, press its save button, accept the
 * send dialogs until the form finishes, and pass the received form to sent. sent checks the state,
 * the customer CI, the fixed location, and that each pathPhoto name found by photos has a file
 * part. Other tests reopen drafts to check their data, leave a required field empty, and make
 * sends fail until the job is kept on the device for later.
 */
package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.InstalacionWimax;
import com.zenlavia.solutionviva.database.VisitasWiMax;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.net.Conexion;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The TELPU and WiMAX forms and their closed jobs' read-only details, from the board against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FormTpWimaxTest {

	/** Where the device is when the forms ask for its location. */
	private static final double LATITUDE = -16.5, LONGITUDE = -68.15;

	/**
	 * Closes TELPU install 10101 as Finalizado with the second point type, a photo, a signature
	 * and a captured 2G reading. Both the original detail screen and one rebuilt by recreate must
	 * show the customer's CI.
	 */
	@Test
	public void tpInstallIsSentFinalizado() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10101");
		PhoneStateListener phone = phoneListener(form);

		click(form, R.id.cbxFinalizadoFI);
		((Spinner) form.findViewById(R.id.spTipoClasePuntoFI)).setSelection(1);
		type(form, R.id.edtCiComDCT, "4455667");
		takePhoto(form, R.id.btnAgregarFotoFI);
		sign(form);
		// capture reports the radio state and presses the form's capture button, so the rssi and
		// btsSiteId asserted below come from this step.
		capture(form, phone, R.id.btnEstablecerDatosDUS);
		locate(form, R.id.btnBuscarMiUbicacionDUS, LATITUDE, LONGITUDE);
		click(form, R.id.btnGuardarFFI);
		acceptDialogsUntilClosed(form);

		JSONObject json = sent("install_form_tp", "10101", EstadoForm.FINALIZADO, "4455667");
		assertEquals(2, json.getJSONArray("tacInstalledTpImagesCollection").length());
		assertEquals("Punto múltiple", json.getString("typeTpInstall"));
		assertEquals(-85, json.getInt("rssi"));
		assertEquals("30417", json.getString("btsSiteId"));
		ActivityDetalleForm detail = closed(board, "10101");
		assertEquals("4455667", text(detail, R.id.txtCiClieDetailClieUsu));
		// turned, the detail screen still shows the install
		ActivityDetalleForm turned = Robolectric.buildActivity(ActivityDetalleForm.class, tapRow(board, 2, "10101"))
				.setup().recreate().get();
		// recreate destroys and rebuilds the activity as a configuration change does, so the CI
		// shown here must be restored by the new instance.
		assertEquals("4455667", text(turned, R.id.txtCiClieDetailClieUsu));
	}

	/**
	 * Rejects TELPU complaint 10201 with one failure and one outside event ticked; the closed
	 * job's detail screen must hide its send button.
	 */
	@Test
	public void tpComplaintIsSentRechazado() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10201");
		PhoneStateListener phone = phoneListener(form);

		click(form, R.id.cbxRechazadoFTVTP);
		tick(form, R.id.tbFallastpFVTTP, "Cabina sin tono");
		tick(form, R.id.tbEventosAjenosFVTTP, "Cliente ausente");
		type(form, R.id.edtCiComDCT, "4455668");
		takePhoto(form, R.id.btnAgregarFotoFI);
		sign(form);
		capture(form, phone, R.id.btnEstablecerDatosDUS);
		locate(form, R.id.btnBuscarMiUbicacionDUS, LATITUDE, LONGITUDE);
		click(form, R.id.cbxDireccionSiFVTTP);
		click(form, R.id.btnGuardarFVTTP);
		acceptDialogsUntilClosed(form);

		JSONObject json = sent("complaint_form_tp", "10201", EstadoForm.RECHAZADO, "4455668");
		assertEquals(2, json.getJSONArray("images").length());
		assertEquals(101, firstId(json, "failures", "idFailure"));
		assertEquals(1101, firstId(json, "nonSystemFailures", "idNonSystemFailure"));
		assertEquals(-85, json.getInt("rssi"));
		ActivityDetalleForm detail = closed(board, "10201");
		assertEquals("4455668", text(detail, R.id.txtCiClieDetailClieUsu));
		assertEquals(View.GONE, detail.findViewById(R.id.btnEnviarVisitTP).getVisibility());
	}

	/**
	 * Closes WiMAX complaint 10301 with its failure, its resolution and separate photos for the
	 * initial and final states.
	 */
	@Test
	public void wimaxComplaintIsSentFinalizado() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10301");

		click(form, R.id.cbxFinalizadoOpcFin);
		tick(form, R.id.tbCampoItemsFallaWFVisitTW, "CPE sin sincronismo");
		tick(form, R.id.tbCampoItemResolucionFVisitTW, "Reconfiguración del CPE");
		takePhoto(form, R.id.btnFotoEstadoSenIniFVisitTW);
		takePhoto(form, R.id.btnFotoEstadoFinFVisitTW);
		type(form, R.id.edtCiComDCT, "4455669");
		sign(form);
		locate(form, R.id.btnBuscarUbicacionDatUbi, LATITUDE, LONGITUDE);
		click(form, R.id.btnGuardarFFVisitTW);
		acceptDialogsUntilClosed(form);

		JSONObject json = sent("complaint_form_wx", "10301", EstadoForm.FINALIZADO, "4455669");
		// the server ids of the signature and state photos are kept, so a resend doesn't upload them anew
		VivaATT_DB data = openDatabase(form);
		// The visit row is found by the job's local id, not by the tac.
		VisitasWiMax visit = data.selectFirst(VisitasWiMax.class, new Condition("idTrabajo=" + job("10301").getId_trabajo()));
		data.close();
		// The sent flags and a positive signature id record that each upload succeeded, which is
		// what lets a resend skip them.
		assertTrue(visit.isEnviadoFirma() && visit.getIdFirmaWS() > 0);
		assertTrue(visit.isEnviadoFotoEstadoIni() && visit.isEnviadoFotoEstadoFin());
		assertEquals(3, json.getJSONArray("images").length());
		assertEquals(201, firstId(json, "failures", "idFailure"));
		assertEquals(4201, firstId(json, "resolutionTypes", "idResolutionType"));
		ActivityDetalleForm detail = closed(board, "10301");
		assertEquals("4455669", text(detail, R.id.txtCiClieDetailClieUsu));
		assertEquals(View.GONE, detail.findViewById(R.id.btnEnviarFDVisitWimax).getVisibility());
	}

	/**
	 * Closes WiMAX install 10401 as an outdoor install with serial, MAC, equipment location and
	 * two state photos, then checks the image ids the server returned.
	 */
	@Test
	public void wimaxInstallIsSentFinalizado() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10401");

		click(form, R.id.cbxFinalizadoOpcFin);
		// Spinner position 1 picks the fastener whose id is asserted in
		// tacInstalledWxFastenersCollection.
		click(form, R.id.cbxOutdoorFInstW);
		((Spinner) form.findViewById(R.id.spTipoSujecionFInstW)).setSelection(1);
		type(form, R.id.edtSerialFInstW, "SN-WX-401");
		type(form, R.id.edtMacFInstW, "00:1A:2B:3C:4D:01");
		type(form, R.id.edtUbicacionEquipoFInstW, "Techo");
		takePhoto(form, R.id.btnEstadoSenOneFInstW);
		takePhoto(form, R.id.btnEstadoSenDosFIntW);
		type(form, R.id.edtCiComDCT, "4455670");
		sign(form);
		locate(form, R.id.btnBuscarUbicacionDatUbi, LATITUDE, LONGITUDE);
		click(form, R.id.btnGuardarFFInstW);
		acceptDialogsUntilClosed(form);

		JSONObject json = sent("install_form_wx", "10401", EstadoForm.FINALIZADO, "4455670");
		assertEquals(3, json.getJSONArray("tacInstalledWxImagesCollection").length());
		assertEquals("SN-WX-401", json.getString("cpeSerialNo"));
		assertEquals(3201, firstId(json, "tacInstalledWxFastenersCollection", "idFastener"));
		// the ids the server gave the initial and final state photos are kept as photo A and B
		JSONArray given = reply(receivedFormDir("install_form_wx", "10401")).getJSONArray("idTacInstalledWxImage");
		VivaATT_DB data = openDatabase(form);
		InstalacionWimax install = data.selectFirst(InstalacionWimax.class, new Condition("idTrabajo=" + job("10401").getId_trabajo()));
		data.close();
		// imageId takes, from the server's reply, the id given to the image tagged ESTADO_INI or
		// ESTADO_FIN; the install row must hold these as photo A and photo B respectively.
		assertEquals(imageId(given, Conexion.ESTADO_INI, "idTacInstalledWxImage"), install.getIdFotoEstadoAWS());
		assertEquals(imageId(given, Conexion.ESTADO_FIN, "idTacInstalledWxImage"), install.getIdFotoEstadoBWS());
		ActivityDetalleForm detail = closed(board, "10401");
		assertEquals("4455670", text(detail, R.id.txtCiClieDetailClieUsu));
		assertEquals(View.GONE, detail.findViewById(R.id.btnEnviarFDIntW).getVisibility());
	}

	/**
	 * Closes WiMAX uninstall 10501 with a cut, indoor equipment and one material row.
	 */
	@Test
	public void wimaxUninstallIsSentFinalizado() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10501");

		click(form, R.id.cbxFinalizadoOpcFin);
		click(form, R.id.cbxDesCorteFDesw);
		click(form, R.id.cbxIndoorFDesW);
		// The quantity typed into the material row is sent as the description of the first
		// equipment.
		fillRow(form, R.id.tbCampoItemMaterialFDesW, "Cable UTP (metros)", "10");
		takePhoto(form, R.id.btnAgregarFotoFI);
		type(form, R.id.edtCiComDCT, "4455671");
		sign(form);
		locate(form, R.id.btnBuscarUbicacionDatUbi, LATITUDE, LONGITUDE);
		click(form, R.id.btnGuardarFFDesW);
		acceptDialogsUntilClosed(form);

		JSONObject json = sent("install_form_wx", "10501", EstadoForm.FINALIZADO, "4455671");
		assertEquals(2, json.getJSONArray("tacInstalledWxImagesCollection").length());
		assertEquals(2201, firstId(json, "tacInstalledWxEquipmentsCollection", "idEquipment"));
		assertEquals("10", json.getJSONArray("tacInstalledWxEquipmentsCollection").getJSONObject(0).getString("description"));
		ActivityDetalleForm detail = closed(board, "10501");
		assertEquals("4455671", text(detail, R.id.txtCiClieDetailClieUsu));
		assertEquals(View.GONE, detail.findViewById(R.id.btnEnviarFFDDesWimax).getVisibility());
	}

	/**
	 * A draft left by finishing the form must reopen with the repeat-client box ticked and the
	 * job's own customer name.
	 */
	@Test
	public void wimaxUninstallDraftKeepsTheJobsCustomer() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10501");
		click(form, R.id.cbxFinalizadoOpcFin);
		// Taking a photo stores the draft, so the data present at that moment is what reopening
		// shows, even though finish saves nothing.
		takePhoto(form, R.id.btnAgregarFotoFI);
		form.finish();

		ActivityFormulario reopened = openForm(board, "10501");
		assertTrue(((CheckBox) reopened.findViewById(R.id.cbxRepetirDatosClienteDCT)).isChecked());
		assertEquals("Gabriela Roca", text(reopened, R.id.edtNomComDCT));
	}

	/**
	 * Two rejected drafts use the same event with different texts, and the second also has its own
	 * signer; reopening 10402 must show its own values, not those of 10401 stored just before.
	 */
	@Test
	public void wimaxInstallRejectedDraftsKeepTheirOwnEventTextAndSigner() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario first = rejectedDraft(board, "10401", "Sin toma de energía");
		takePhoto(first, R.id.btnAgregarFotoFI);
		first.finish();
		ActivityFormulario form = rejectedDraft(board, "10402", "Techo inaccesible");
		// This click clears the repeat-client box so a different signer name can be typed.
		click(form, R.id.cbxRepetirDatosClienteDCT);
		type(form, R.id.edtNomComDCT, "Ana Suárez");
		takePhoto(form, R.id.btnAgregarFotoFI);
		form.finish();

		ActivityFormulario reopened = openForm(board, "10402");
		// edtDesSubItemText is looked up inside the event table, so the text read is the one
		// belonging to that ticked event.
		assertEquals("Techo inaccesible", text(reopened.findViewById(R.id.tbCampoItemEventoAjenoFInstW), R.id.edtDesSubItemText));
		assertEquals("Ana Suárez", text(reopened, R.id.edtNomComDCT));
	}

	/**
	 * Indoor equipment without a location description is refused with a toast; no send dialog
	 * opens and the job stays PENDIENTE.
	 */
	@Test
	public void requiredFieldLeftEmptyIsRefused() throws Exception {
		ActivityFormulario form = openForm(board(TECNICO, TECNICO_PASS), "10402");

		click(form, R.id.cbxFinalizadoOpcFin);
		click(form, R.id.cbxIndoorFInstW);
		click(form, R.id.btnGuardarFFInstW);

		assertEquals(form.getString(R.string.msg_describir_ubicacion_equipo), ShadowToast.getTextOfLatestToast());
		assertNull(shownDialog());
		assertEquals(EstadoForm.PENDIENTE.ordinal(), job("10402").getEstadoTrab());
	}

	/**
	 * Three failure causes in a row: an unknown session, an unreachable backend and no connection.
	 * Each shows its own toast and leaves the form open; only then is the job kept on the device
	 * as EN_ESPERA.
	 */
	@Test
	public void failedSendsKeepTheFormOpenThenItIsSavedForLater() throws Exception {
		ActivityFormulario form = openForm(board(TECNICO, TECNICO_PASS), "10502");
		click(form, R.id.cbxRechazadoOpcFin);
		tick(form, R.id.tbCampoItemEventoAjenoFDesW, "Cliente no entrega el equipo");
		// No signature is taken; the signature type is set to No aplica instead.
		pick((Spinner) form.findViewById(R.id.spTipoFirmaDCT), form.getString(R.string.no_aplica));
		locate(form, R.id.btnBuscarUbicacionDatUbi, LATITUDE, LONGITUDE);

		// the server no longer knows the stored session: it answers "Sesión inválida"
		String session = storeSessionId(form, "expired");
		failedSend(form, R.id.btnGuardarFFDesW, R.string.debe_iniciar_sesion);

		// the server is down
		storeSessionId(form, session);
		// The real session is stored back first, so only the unreachable address causes this
		// second failure.
		pointAtUnreachableBackend();
		failedSend(form, R.id.btnGuardarFFDesW, R.string.tiempo_conexion_excedida);
		assertEquals(EstadoForm.PENDIENTE.ordinal(), job("10502").getEstadoTrab());

		// no connection: a third failure; then the dialog offers Guardar, which keeps the job on
		// the device for later
		goOffline(form);
		failedSend(form, R.id.btnGuardarFFDesW, R.string.sin_internet);
		click(form, R.id.btnGuardarFFDesW);
		View guardar = shownDialog().findViewById(R.id.btnCancelarDInf);
		assertEquals(View.VISIBLE, guardar.getVisibility());
		guardar.performClick();
		acceptDialogsUntilClosed(form);
		// EN_ESPERA, unlike the PENDIENTE kept after the earlier failed attempts.
		assertEquals(EstadoForm.EN_ESPERA.ordinal(), job("10502").getEstadoTrab());
	}

	// ---- steps

	/** Opens the WiMAX install job as Rechazado, ticks the event that asks for a text and types it. */
	private static ActivityFormulario rejectedDraft(ActivityExpandList board, String tac, String conditions) throws Exception {
		ActivityFormulario form = openForm(board, tac);
		click(form, R.id.cbxRechazadoOpcFin);
		tick(form, R.id.tbCampoItemEventoAjenoFInstW, "Domicilio sin condiciones");
		type(form, R.id.edtDesSubItemText, conditions);
		return form;
	}

	/** Presses the form's save button, accepts the send dialogs and waits for the failure's toast. */
	private static void failedSend(ActivityFormulario form, int saveButton, int message) {
		// Resetting first means showedToast can only match a toast from this attempt, not an
		// identical one left by an earlier failure.
		ShadowToast.reset();
		click(form, saveButton);
		String expected = form.getString(message);
		// Each idle pass accepts any send dialog that is showing, until the expected toast
		// appears; the form must still be open afterwards so the next attempt can reuse it.
		idleUntil("the failure", () -> acceptSendDialog() && ShadowToast.showedToast(expected));
		assertFalse(form.isFinishing());
	}

	/**
	 * The board reloaded after the send: the job's row is in group 2 (closed) and opens the
	 * read-only detail screen (tipo_conexion false).
	 */
	private static ActivityDetalleForm closed(ActivityExpandList board, String tac) {
		Intent intent = tapRow(board, 2, tac);
		// The default is true, so a missing extra fails the assertion just as a true value does.
		assertFalse(intent.getBooleanExtra(Conexion.str_CAMBIAR_CONEXION, true));
		return start(ActivityDetalleForm.class, intent);
	}

	/** The form's PhoneStateListener: the last one registered when the form opened. */
	private static PhoneStateListener phoneListener(ActivityFormulario form) {
		TelephonyManager tm = (TelephonyManager) form.getSystemService(Context.TELEPHONY_SERVICE);
		return shadowOf(tm).getListener();
	}

	/** The phone reports an EDGE (2G) data connection and a -85 dBm GSM signal; the form freezes it. */
	private static void capture(ActivityFormulario form, PhoneStateListener phone, int captureButton) {
		// EDGE makes the reading 2G, as in the Movil tests, so -85 dBm is what the form freezes as
		// rssi.
		phone.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_EDGE);
		reportGsmSignal(form, -85);
		click(form, captureButton);
	}

	/**
	 * The form the stand-in received at this path for this tac, with a file part for each of its
	 * photos; and the job's new state in SQLite.
	 */
	private static JSONObject sent(String path, String tac, EstadoForm state, String ci) throws Exception {
		// received is the directory the backend wrote for this path and tac; formJson reads the
		// form from it, and partsText lists its file parts.
		File received = receivedFormDir(path, tac);
		JSONObject json = formJson(received);
		assertEquals(state.name(), json.getString("tacState"));
		assertEquals(ci, json.getString("customerCi"));
		// A zero delta is used because the location must equal exactly the values passed to
		// locate.
		assertEquals(LATITUDE, json.getDouble("latitude"), 0);
		assertEquals(LONGITUDE, json.getDouble("longitude"), 0);
		String parts = partsText(received);
		for (String photo : photos(json, new ArrayList<String>()))
			assertTrue(photo + " has no file part", parts.startsWith(photo + "\t") || parts.contains("\n" + photo + "\t"));
		assertEquals(state.ordinal(), job(tac).getEstadoTrab());
		return json;
	}

	/** The pathPhoto names of the json's images. */
	private static List<String> photos(Object node, List<String> names) throws Exception {
		// Walks objects and arrays depth first and collects the name inside each pathPhoto object
		// at any depth, keeping duplicates; other values end that branch. For example
		// {"images":[{"pathPhoto":{"name":"a"}}]} yields [a].
		if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			if (o.has("pathPhoto"))
				names.add(o.getJSONObject("pathPhoto").getString("name"));
			for (Iterator<String> keys = o.keys(); keys.hasNext();)
				photos(o.get(keys.next()), names);
		} else if (node instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) node).length(); i++)
				photos(((JSONArray) node).get(i), names);
		}
		return names;
	}
}
