/*
 * Drives the Movil and General visit forms end to end under Robolectric. Each test opens a job
 * from the board and fills the form through its widgets, dialogs and the simulated telephony
 * listener. It then saves, accepts the send dialogs until the activity finishes, and checks three
 * things: the job's state in SQLite, its group on the board, and the JSON and file parts the
 * backend received. fillGeneral and sendMovilWithDiagnosis hold the shared filling steps, so tests
 * that vary one detail, such as the diagnosis position or a removed photo, reuse the rest
 * unchanged.
 */
package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.Spinner;

import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoVisitaGeneral;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.net.Conexion;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Movil and General visit forms, and a General visit saved on the device, sent
 * later from the detail screen, from the job board against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FormMovilGeneralTest {

	/**
	 * Sends a finished General visit for job 10901 and checks four things: the job moves to the
	 * board's closed group 2, it is stored as FINALIZADO, the form activity finishes, and the
	 * received complaint_form carries the typed fields, the location set in fillGeneral and parts
	 * for both the photo and the client signature.
	 */
	@Test
	public void generalVisitIsClosedAndSent() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10901");
		click(form, R.id.cbxRepetirDatosClienteDCT); // "Cliente actual" off and on again
		// The customerName asserted below is never typed, so it must come back from the job once
		// the box is ticked again after being cleared.
		click(form, R.id.cbxRepetirDatosClienteDCT);
		File photo = fillGeneral(form);

		click(form, R.id.btnGuardarFFGeneral);
		// The board reloads only after the send completes, so the test idles until row 10901
		// appears under group 2 before reading the job's state.
		acceptDialogsUntilClosed(form);
		idleUntil("the board reloaded", () -> listed(board, 2, "10901"));
		assertEquals(EstadoForm.FINALIZADO.ordinal(), job("10901").getEstadoTrab());
		assertTrue(form.isFinishing());

		JSONObject json = receivedForm("complaint_form", "10901");
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals("FORM-GN-RC", json.getString("codForm"));
		assertEquals("Cambio de router", json.getString("tacAction"));
		assertEquals("Se cambió el router", json.getString("tacObs"));
		assertEquals("4455667", json.getString("customerCi"));
		assertEquals("Hotel Los Tajibos", json.getString("customerName"));
		assertFalse(json.has("idTacComplaintForm")); // a first send has no server form id
		assertEquals("Si", json.getString("customerSign"));
		assertEquals(-17.7634, json.getDouble("latitude"), 1e-6);
		assertEquals(-63.1821, json.getDouble("longitude"), 1e-6);
		// Each file part is listed by partsText under the file name; a General visit photo is
		// expected as its name followed by _9_, and the signature part as Conexion.FIRMA_CLIENTE
		// followed by a tab.
		String parts = partsText(receivedFormDir("complaint_form", "10901"));
		assertTrue(parts, parts.contains(photo.getName() + "_9_"));
		assertTrue(parts, parts.contains(Conexion.FIRMA_CLIENTE + "\t"));
	}

	/** A photo stored with a draft and then removed in the photo viewer is not sent. */
	@Test
	public void generalPhotoRemovedAfterADraftIsNotSent() throws Exception {
		ActivityFormulario form = openForm(board(TECNICO, TECNICO_PASS), "10901");
		File removed = fillGeneral(form);
		File kept = takePhoto(form, R.id.btnAgregarFotoFI); // the camera button saves a draft with the first photo first
		((Gallery) form.findViewById(R.id.glFotografiaFI)).performItemClick(null, 0, 0);
		// The gallery's first item is the photo fillGeneral took, already stored with the draft;
		// the viewer's delete and apply buttons must remove it from what is sent, not only from
		// the screen.
		Dialog viewer = shownDialog();
		viewer.findViewById(R.id.imEliminarDI).performClick();
		viewer.findViewById(R.id.btnEfectuarCambiosDI).performClick();

		click(form, R.id.btnGuardarFFGeneral);
		acceptDialogsUntilClosed(form);
		String parts = partsText(receivedFormDir("complaint_form", "10901"));
		// The removed photo's name must be absent from every part, while the photo taken
		// afterwards still goes out with the General suffix.
		assertFalse(parts, parts.contains(removed.getName()));
		assertTrue(parts, parts.contains(kept.getName() + "_9_"));
	}

	/**
	 * Closes Movil visit 10801 with a dated diagnosis, a failure, a resolution, the network
	 * readings, a photo, a signature and a location, then checks the complaint_form_mobile json
	 * field by field.
	 */
	@Test
	public void movilVisitIsClosedAndSent() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10801");
		// The form registers its PhoneStateListener when it opens; the shadow hands back that
		// listener so the test can fire radio events into it directly.
		TelephonyManager tm = (TelephonyManager) form.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener radio = shadowOf(tm).getListener();
		click(form, R.id.cbxFinalizadoOpcFin);

		((Spinner) form.findViewById(R.id.spOpcionItemDrop)).setSelection(4); // Mes y año de compra
		// The diagnosis selection is handled on the main looper, so idling lets its dialog appear
		// before shownDialog looks for it.
		idle();
		shownDialog().dismiss(); // the options it disables
		click(form, R.id.btnCalendarSubItemMont);
		Dialog calendario = shownDialog();
		// The expected label is built from this same computed year, so the assertion matches
		// whatever year the test runs in.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		((DatePicker) calendario.findViewById(R.id.DatePicker01)).updateDate(year, Calendar.JUNE, 1);
		calendario.findViewById(R.id.btnAceptarDlgCalendar).performClick();
		String compra = "Terminal comprado en JUNIO de " + year;
		// Only the month name, in capitals, and the year reach the label; the day chosen in the
		// picker does not appear.
		assertEquals(compra, text(form, R.id.txtFechaSubItemMont));
		tick(form, R.id.tbCampoItemFallaFVisitM, "Llamadas caídas");
		tick(form, R.id.tbCampoItemResolucionFVisitM, "Configuración APN");
		type(form, R.id.edtCiComDCT, "5566778");
		// The observation is entered through the comment dialog, and its text is what the server
		// receives as tacObs.
		click(form, R.id.imgComentarioItemCom);
		Dialog comentario = shownDialog();
		((EditText) comentario.findViewById(R.id.edtComentarioDlgComentario)).setText("APN reconfigurado");
		comentario.findViewById(R.id.btnAceptarDlgComentario).performClick();

		// An EDGE connection marks the network as 2G, so the -73 dBm GSM signal reported next
		// becomes the 2G entry sent first in networkServices.
		radio.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_EDGE);
		reportGsmSignal(form, -73);
		ViewGroup filas = (ViewGroup) form.findViewById(R.id.tblCampoItemDatSenUbiFM);
		for (int i = 1; i < filas.getChildCount(); i++) // under the header, one row a network type
			filas.getChildAt(i).findViewById(R.id.btnEstadoItemTC).performClick(); // capture
		File photo = takePhoto(form, R.id.btnAgregarFotoFI);
		sign(form);
		locate(form, R.id.btnUbicacionDatSenUbiFM, -17.7521, -63.1957);
		assertEquals("-17.7521", text(form, R.id.txtLatitudeDatSenUbiFM));

		click(form, R.id.btnGuardarFFVisitM);
		acceptDialogsUntilClosed(form);
		idleUntil("the board reloaded", () -> listed(board, 2, "10801"));
		assertEquals(EstadoForm.FINALIZADO.ordinal(), job("10801").getEstadoTrab());
		assertTrue(form.isFinishing());

		JSONObject json = receivedForm("complaint_form_mobile", "10801");
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals("5566778", json.getString("customerCi"));
		assertEquals("APN reconfigurado", json.getString("tacObs"));
		assertEquals(-63.1957, json.getDouble("longitude"), 1e-6);
		JSONObject gsm = json.getJSONArray("networkServices").getJSONObject(0);
		assertEquals("2G", gsm.getString("networkService"));
		assertEquals(-73, gsm.getInt("rssi"));
		assertEquals("30417", gsm.getString("btsSiteId"));
		assertEquals(3, json.getJSONArray("networkServices").length());
		// firstId reads the named id field of the first object in the named array; the
		// sub-diagnosis also carries the purchase label as its valueField.
		assertEquals(5104, firstId(json, "diagnosticTypes", "idDiagnosticType"));
		assertEquals(51041, firstId(json, "subDiagnosticTypes", "idSubDiagnosticType"));
		assertEquals(compra, json.getJSONArray("subDiagnosticTypes").getJSONObject(0).getString("valueField"));
		assertEquals(501, firstId(json, "failures", "idFailure"));
		assertEquals(4501, firstId(json, "resolutionTypes", "idResolutionType"));
		String parts = partsText(receivedFormDir("complaint_form_mobile", "10801"));
		// Movil photo parts end in _8_, unlike the _9_ of General ones.
		assertTrue(parts, parts.contains(photo.getName() + "_8_"));
		assertTrue(parts, parts.contains(Conexion.FIRMA_CLIENTE + "\t"));
	}

	/**
	 * Sends through sendMovilWithDiagnosis with the dropdown's first diagnosis and checks that the
	 * failure ticked in the helper still goes out with it.
	 */
	@Test
	public void movilVisitWithTheFirstDiagnosisIsSentWithItsFailure() throws Exception {
		JSONObject json = sendMovilWithDiagnosis(1); // Terminal configurado correctamente
		assertEquals(5101, firstId(json, "diagnosticTypes", "idDiagnosticType"));
		assertEquals(501, firstId(json, "failures", "idFailure"));
	}

	/** A diagnosis whose sub-item is a time interval is saved and sent with that sub-item. */
	@Test
	public void movilVisitWithAnIntervalDiagnosisIsSentWithItsSubItem() throws Exception {
		JSONObject json = sendMovilWithDiagnosis(6); // Intervalo sin servicio
		assertEquals(5106, firstId(json, "diagnosticTypes", "idDiagnosticType"));
		assertEquals(51061, firstId(json, "subDiagnosticTypes", "idSubDiagnosticType"));
	}

	/**
	 * Each form is refused with its own alert before anything is sent: the Movil form has a
	 * closing state but no failure ticked, and the General form has an action type but no detail
	 * of the work done.
	 */
	@Test
	public void incompleteFormsAreRefusedWithTheirMessages() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario movil = openForm(board, "10801");
		click(movil, R.id.cbxFinalizadoOpcFin);
		click(movil, R.id.btnGuardarFFVisitM);
		assertEquals(movil.getString(R.string.msg_sin_seleccion_tipo_falla), alertMessage(shownDialog()));

		ActivityFormulario general = openForm(board, "10901");
		type(general, R.id.edtTipoAccionFGeneral, "Cambio de router");
		click(general, R.id.btnGuardarFFGeneral);
		assertEquals(general.getString(R.string.msg_des_detalle_trabajo_realizado), alertMessage(shownDialog()));
		assertEquals(EstadoForm.PENDIENTE.ordinal(), job("10901").getEstadoTrab());
	}

	/**
	 * Saves General visit 10902 on the device while offline, sends it later from the detail screen
	 * once online, then sends it again to check that the server's form id is reused.
	 */
	@Test
	public void generalVisitSavedOfflineIsSentFromTheDetailScreen() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10902");
		fillGeneral(form);
		// goOffline returns the previous NetworkInfo so goOnline can restore the same connection
		// later.
		NetworkInfo online = goOffline(form);

		click(form, R.id.btnGuardarFFGeneral);
		// Without a connection, the send dialog shows btnCancelarDInf as the Guardar choice;
		// pressing it and answering Si stores the job as EN_ESPERA, which lists it in group 1.
		View guardar = shownDialog().findViewById(R.id.btnCancelarDInf);
		assertEquals(View.VISIBLE, guardar.getVisibility());
		guardar.performClick();
		accept(shownDialog()); // Si
		assertEquals(EstadoForm.EN_ESPERA.ordinal(), job("10902").getEstadoTrab());
		assertTrue(listed(board, 1, "10902"));

		goOnline(form, online);
		// A group 1 row opens the detail screen with str_CAMBIAR_CONEXION true, the job's id, and
		// under str_ID_INSTALACION the id of the stored General visit row rather than the job's
		// own id.
		Intent intent = tapRow(board, 1, "10902");
		assertTrue(intent.getBooleanExtra(Conexion.str_CAMBIAR_CONEXION, false));
		long idTrabajo = intent.getLongExtra(Conexion.str_ID_TRABAJO, 0);
		assertEquals(DaoVisitaGeneral.getVisitaGeneral(board, idTrabajo).getIdVisitaGeneral(),
				intent.getLongExtra(Conexion.str_ID_INSTALACION, 0));
		ActivityDetalleForm detalle = start(ActivityDetalleForm.class, intent);
		assertEquals("Cambio de router", text(detalle, R.id.txtTipoAccionFDVisitG));
		click(detalle, R.id.btnEnviarFFDVisitG);
		acceptDialogsUntilClosed(detalle); // 2G: Enviar, Enviar
		idleUntil("the board reloaded", () -> listed(board, 2, "10902"));

		assertEquals(EstadoForm.FINALIZADO.ordinal(), job("10902").getEstadoTrab());
		assertTrue(detalle.isFinishing());
		assertEquals("FINALIZADO", receivedForm("complaint_form", "10902").getString("tacState"));

		// waiting to be sent again, it is resent with the server's form id
		Trabajos trabajo = job("10902");
		// Forcing EN_ESPERA back into SQLite and reloading the board puts the row in group 1
		// again; the job now holds the idWS from the first send, which must come back as
		// idTacComplaintForm.
		trabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
		VivaATT_DB data = openDatabase(board);
		data.update(trabajo, new Condition("id_trabajo=" + idTrabajo));
		data.close();
		board.actualizar();
		ActivityDetalleForm again = start(ActivityDetalleForm.class, tapRow(board, 1, "10902"));
		click(again, R.id.btnEnviarFFDVisitG);
		acceptDialogsUntilClosed(again);
		assertEquals(trabajo.getIdWS(), receivedForm("complaint_form", "10902").getLong("idTacComplaintForm"));
	}

	/**
	 * Closes the Movil visit 10801 with the diagnosis at this position of its dropdown, a failure,
	 * a resolution and the network readings, sends it and returns the received json.
	 */
	private static JSONObject sendMovilWithDiagnosis(int position) throws Exception {
		ActivityFormulario form = openForm(board(TECNICO, TECNICO_PASS), "10801");
		PhoneStateListener radio = shadowOf((TelephonyManager) form.getSystemService(Context.TELEPHONY_SERVICE)).getListener();
		click(form, R.id.cbxFinalizadoOpcFin);
		((Spinner) form.findViewById(R.id.spOpcionItemDrop)).setSelection(position);
		idle();
		// Dismissed as in movilVisitIsClosedAndSent, without changing anything, so the helper
		// works for each position tested.
		shownDialog().dismiss();
		tick(form, R.id.tbCampoItemFallaFVisitM, "Llamadas caídas");
		tick(form, R.id.tbCampoItemResolucionFVisitM, "Configuración APN");
		type(form, R.id.edtCiComDCT, "5566778");
		radio.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_EDGE);
		reportGsmSignal(form, -73);
		ViewGroup filas = (ViewGroup) form.findViewById(R.id.tblCampoItemDatSenUbiFM);
		for (int i = 1; i < filas.getChildCount(); i++)
			filas.getChildAt(i).findViewById(R.id.btnEstadoItemTC).performClick();
		// No photo is taken here, so only the signature part goes with this form.
		sign(form);
		locate(form, R.id.btnUbicacionDatSenUbiFM, -17.7521, -63.1957);

		click(form, R.id.btnGuardarFFVisitM);
		acceptDialogsUntilClosed(form);
		return receivedForm("complaint_form_mobile", "10801");
	}

	/** Fills the General form's required fields, photo, signature and location; returns the photo. */
	private static File fillGeneral(ActivityFormulario form) throws Exception {
		type(form, R.id.edtTipoAccionFGeneral, "Cambio de router");
		type(form, R.id.edtDetalleTrabajoRealizadoFGeneral, "Se cambió el router");
		// Ticking Finalizado makes the visit close as FINALIZADO on save.
		click(form, R.id.cbxFinalizadoOpcFin);
		type(form, R.id.edtCiComDCT, "4455667");
		File photo = takePhoto(form, R.id.btnAgregarFotoFI);
		sign(form);
		// The General form's location comes from the button in the location section (DUS), not
		// from a button of its own as on the Movil form.
		locate(form, R.id.btnBuscarMiUbicacionDUS, -17.7634, -63.1821);
		assertEquals("-17.7634", text(form, R.id.txtLatDUS));
		return photo;
	}
}
