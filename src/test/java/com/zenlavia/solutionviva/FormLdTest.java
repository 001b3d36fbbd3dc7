/*
 * Robolectric tests that drive ActivityFormulario for the VSAT job 10601 and the LD GSM job 10701:
 * they tick rows, click checkboxes, type, sign, locate and photograph, then press the form's
 * Guardar and accept dialogs until a request arrives under the form's endpoint name. Each test
 * then reads that request's JSON and file parts, and finally checks the job's row in SQLite and
 * the reloaded board. fillLdGsm is the fill shared by the three LD GSM send tests. closed must run
 * only after the send, because it waits for the form to finish before it reads the stored state.
 */
package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The VSAT LD and LD GSM visit forms: filled in ActivityFormulario, closed as Finalizado
 * and sent to the backend stand-in, then shown read-only from the reloaded board. Also the rules
 * of the VSAT form: Guardar refused before the job's start and while a choice is missing, and the
 * draft it keeps before the camera restored when the form is opened reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class FormLdTest {

	@Test
	public void vsatVisitIsFinishedAndSent() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10601");

		// Finalizado is chosen first; the refusal test shows Guardar checks the closing type
		// before the failure and resolution tables.
		click(form, R.id.cbxFinalizadoOpcFin);
		tick(form, R.id.tbCampoItemFallaFVisitVsatLd, "Antena desalineada");
		tick(form, R.id.tbCampoItemTrabRealizadoFVisitVsatLd, "Realineación de antena");
		tick(form, R.id.tbCampoItemTrabRealizadoFVisitVsatLd, "Otra resolución");
		// findViewById on the table searches only that table's subtree, so the combo picked is the
		// one in the resolution table and not a combo of another table.
		pick((Spinner) form.findViewById(R.id.tbCampoItemTrabRealizadoFVisitVsatLd).findViewById(R.id.spDesSubItenCombo),
				"Cambio de cable coaxial");
		click(form, R.id.cbxFotovoltaicaFVisitVsatLd);
		click(form, R.id.cbxExisteEnergiaComercialAClocNoFVisitVsatLd);
		click(form, R.id.cbxExisteCartillaDiscadoLdNOFVisitVsatld);
		click(form, R.id.cbxReemplazoSiFVisitVsatLd);
		click(form, R.id.cbxCambioDelegadoNoFVisitVsatLd);
		click(form, R.id.cbxCambioCabinaSiFVisitVsatLd);
		click(form, R.id.cbxExisteCoberturaOtroOpNoFVisitVsatLd);
		// The value typed in the SQF row comes back as the JSON field sqf, checked below.
		fillRow(form, R.id.tbCampoItemRelevamientoDatSistemaFVisitVsatLd, "SQF", "72");
		type(form, R.id.edtCiComDCT, "4455667");
		sign(form);
		locate(form, R.id.btnBuscarUbicacionDatUbi, -17.7834, -63.1821);
		// Checks that the fix reached the form as text before saving, so a later failure on
		// latitude points at the send and not at locating.
		assertEquals("-17.7834", text(form, R.id.txtLatitudDatUbi));
		// The photo file is kept so assertPhotoParts can match its name against the images'
		// mobileCode and the file parts.
		File photo = takePhoto(form, R.id.btnAgregarFotoFI);

		click(form, R.id.btnGuardarFFVisitVsatLd);
		File received = acceptDialogsUntilReceived("complaint_form_vsat");

		JSONObject json = formJson(received);
		assertEquals("10601", json.getString("tac"));
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals("4455667", json.getString("customerCi"));
		assertEquals("Si", json.getString("customerSign"));
		assertEquals("72", json.getString("sqf"));
		assertEquals(true, json.getBoolean("photovoltaicDc"));
		assertEquals(false, json.getBoolean("commercialEnergyOnTown"));
		assertEquals(true, json.getBoolean("requestPlaceCallBox"));
		assertEquals(true, json.getBoolean("advertisingMaterialChange"));
		assertEquals(1, json.getJSONArray("subResolutionTypes").length()); // the draft's row is replaced
		assertEquals(-17.7834, Double.parseDouble(json.getString("latitude")), 1e-9);
		// firstId reads the first entry only; 301 belongs to the single failure row ticked above.
		assertEquals(301, firstId(json, "failures", "idFailure"));
		assertEquals(4301, firstId(json, "resolutionTypes", "idResolutionType"));
		assertPhotoParts(received, json, photo);
		View detail = closed(board, form, "10601");
		// The No answer on commercial energy shows as checked in the detail, matching
		// commercialEnergyOnTown false in the JSON.
		assertTrue(((CheckBox) detail.findViewById(R.id.cbxExisteEnergiaComercialAClocNoFVisitVsatLd)).isChecked());
		assertEquals("4455667", text(detail, R.id.txtCiClieDetailClieUsu));
	}

	@Test
	public void ldGsmVisitIsFinishedWithTheSignalAndAChangedTerminalAndSent() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10701");
		reportGsmSignal(form, -73);
		// The reported -73 is shown with a " dB" suffix; the same number is expected as rssi
		// below.
		assertEquals("-73 dB", text(form, R.id.txtNivelSenalDUS));

		File photo = fillLdGsm(form);

		click(form, R.id.btnGuardarFFVisitLdGsm);
		File received = acceptDialogsUntilReceived("complaint_form_ldgsm");

		JSONObject json = formJson(received);
		assertEquals("10701", json.getString("tac"));
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals(-73, json.getDouble("rssi"), 0);
		// Compared with what the form displays rather than a fixed site, so only the copy from
		// screen to JSON is tested.
		assertEquals(text(form, R.id.txtRadioBasDUS), json.getString("btsSiteId"));
		// Typed in fillLdGsm after answering Si on other operators' coverage.
		assertEquals("Tigo", json.getString("otherTelco"));
		assertEquals(true, json.getBoolean("noteRemoveEquipment"));
		// In both send tests ReemplazoSi is clicked and advertisingMaterialChange is true,
		// although the cabin answer differs between them.
		assertEquals(true, json.getBoolean("advertisingMaterialChange"));
		assertEquals(401, firstId(json, "failures", "idFailure"));
		assertEquals(2401, firstId(json, "equipments", "idEquipment"));
		// Two entries, matching the two sets of identifier, IMEI and SIM fields typed in
		// fillLdGsm.
		assertEquals(2, json.getJSONArray("items").length());
		assertPhotoParts(received, json, photo);
		View detail = closed(board, form, "10701");
		assertEquals("7788990", text(detail, R.id.txtCiClieDetailClieUsu));
		assertEquals("Antena GSM", text(detail, R.id.txtCambioAccesorioFDVisitLdGsm));
	}

	@Test
	public void ldGsmVisitWithNoCellIsSentWithNoSignal() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		// An empty GsmCellLocation is set before the form opens; even with a -73 signal reported,
		// the send carries rssi 0 and an empty btsSiteId.
		shadowOf((TelephonyManager) board.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new GsmCellLocation());
		ActivityFormulario form = openForm(board, "10701");
		reportGsmSignal(form, -73);
		fillLdGsm(form);

		click(form, R.id.btnGuardarFFVisitLdGsm);
		JSONObject json = formJson(acceptDialogsUntilReceived("complaint_form_ldgsm"));
		assertEquals(0, json.getDouble("rssi"), 0);
		assertEquals("", json.getString("btsSiteId"));
	}

	@Test
	public void ldGsmVisitWithAFailureLeftOnItsPromptIsSent() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10701");
		fillLdGsm(form);
		tick(form, R.id.tbCampoItemFallasFVisitLdGsm, "Otra falla de terminal"); // its list left on "seleccionar"

		click(form, R.id.btnGuardarFFVisitLdGsm);
		JSONObject json = formJson(acceptDialogsUntilReceived("complaint_form_ldgsm"));
		// Index 1 is read directly because entry 0 is "Sin señal GSM" (401) from fillLdGsm; this
		// second row still sends its own id, 403.
		assertEquals(403, json.getJSONArray("failures").getJSONObject(1).getJSONObject("idFailure").getLong("idFailure"));
	}

	@Test
	public void vsatFormListsOnlyTheVsatFailures() throws Exception {
		ActivityFormulario form = openForm(board(TECNICO, TECNICO_PASS), "10601");
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.tbCampoItemFallaFVisitVsatLd);
		int failures = 0;
		// Only children holding the checkbox count, so other rows in the table are not counted as
		// failures.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i).findViewById(R.id.cbxOpcionITC) != null)
				failures++;
		assertEquals(4, failures); // 301 to 304, not the other forms' RECLAMO failures
	}

	@Test
	public void vsatFormIsRefusedBeforeTheJobStartsAndWhileAChoiceIsMissing() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario early = openForm(board, "10602");
		click(early, R.id.btnGuardarFFVisitVsatLd);
		// The date refusal comes as an information dialog, unlike the alert dialogs that
		// assertRefused reads for the later steps.
		assertEquals(early.getString(R.string.msg_fecha_actual_erronea), informationMessage(shownDialog()));

		ActivityFormulario form = openForm(board, "10601");
		// The refusals come in this order: closing type, failure, resolution; switching to
		// Rechazado makes the foreign event the missing choice.
		assertRefused(form, R.string.msg_seleccionar_tipo_finalinalizado);
		click(form, R.id.cbxFinalizadoOpcFin);
		assertRefused(form, R.string.msg_sin_seleccion_tipo_falla);
		tick(form, R.id.tbCampoItemFallaFVisitVsatLd, "Antena desalineada");
		assertRefused(form, R.string.msg_sin_seleccion_tipo_resolucion);
		click(form, R.id.cbxRechazadoOpcFin);
		assertRefused(form, R.string.msg_sin_seleccion_evento_ajeno);

		Trabajos job = job("10601");
		// After four refused presses the job is still pending with no draft flag, so a refused
		// Guardar writes nothing.
		assertEquals(EstadoForm.PENDIENTE.ordinal(), job.getEstadoTrab());
		assertEquals(false, job.isGuardadoBorrador());
	}

	@Test
	public void vsatDraftSavedBeforeThePhotoIsRestoredWhenTheFormIsOpenedAgain() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10601");
		click(form, R.id.cbxFinalizadoOpcFin);
		tick(form, R.id.tbCampoItemFallaFVisitVsatLd, "Módem satelital sin enlace");
		click(form, R.id.cbxFotovoltaicaFVisitVsatLd);
		click(form, R.id.cbxExisteEnergiaComercialAClocSiFVisitVsatLd);
		type(form, R.id.edtNombreEmpresaFVisitVsatLd, "CRE");
		// Going to the camera is what stores the draft; the form is then finished without any
		// Guardar.
		takePhoto(form, R.id.btnAgregarFotoFI);
		form.finish();

		ActivityFormulario reopened = openForm(board, "10601");
		assertTrue(((CheckBox) reopened.findViewById(R.id.cbxFinalizadoOpcFin)).isChecked());
		// ticked finds the row by its title, so a changed row order does not break this check.
		assertTrue(ticked(reopened, R.id.tbCampoItemFallaFVisitVsatLd, "Módem satelital sin enlace"));
		assertTrue(((CheckBox) reopened.findViewById(R.id.cbxExisteEnergiaComercialAClocSiFVisitVsatLd)).isChecked());
		assertEquals("CRE", text(reopened, R.id.edtNombreEmpresaFVisitVsatLd));
	}

	// ----- steps -----

	/** Fills the LD GSM form as Finalizado with a changed terminal, signed and located; returns the photo. */
	private static File fillLdGsm(ActivityFormulario form) throws Exception {
		click(form, R.id.cbxFinalizadoOpcFin);
		tick(form, R.id.tbCampoItemFallasFVisitLdGsm, "Sin señal GSM");
		tick(form, R.id.tbCampoItemResolucionLdGsm, "Antena GSM");
		// The change box is set before the add button is pressed, and the terminal fields are
		// typed only after that press.
		click(form, R.id.cbxCambioFVisitLdGsm);
		click(form, R.id.btnAgregarCambioFVisitLdGsm);
		type(form, R.id.edtIdeSRItemTLG, "ETS10701");
		type(form, R.id.edtImeiSRItemTLG, "356000000000001");
		type(form, R.id.edtSimSRItemTLG, "8959100000000001");
		type(form, R.id.edtProblemaSRItemTLG, "No enciende");
		type(form, R.id.edtIdeSDItemTLG, "ETS20000");
		type(form, R.id.edtImeiSDItemTLG, "356000000000002");
		type(form, R.id.edtSimSDItemTLG, "8959100000000002");
		click(form, R.id.cbxExisteCartillaDiscadoLdNOFVisitLdGsm);
		click(form, R.id.cbxReemplazoSiFVisitLdGsm);
		click(form, R.id.cbxCambioDelegadoNoFVisitLdGsm);
		click(form, R.id.cbxCambioCabinaNoFVisitLdGsm);
		// Coverage by another operator is answered Si before the operators' names are typed.
		click(form, R.id.cbxExisteCoberturaOtroOpSiFVisitLdGsm);
		type(form, R.id.edtNombresOperadoresFVisitLdGsm, "Tigo");
		click(form, R.id.cbxSeDejoNotaConstanciaSiFVisitLdGsm);
		type(form, R.id.edtCiComDCT, "7788990");
		sign(form);
		locate(form, R.id.btnBuscarMiUbicacionDUS, -17.3895, -66.1568);
		// Checks the fix reached the longitude field before the photo is taken.
		assertEquals("-66.1568", text(form, R.id.txtLonDUS));
		// The photo is taken last, after the signature and location.
		return takePhoto(form, R.id.btnAgregarFotoFI);
	}

	/** Guardar is refused with this message of the code's own (UtilMensaje) and nothing is saved. */
	private static void assertRefused(ActivityFormulario form, int message) {
		// Always presses the VSAT Guardar, so this helper fits only the VSAT form.
		click(form, R.id.btnGuardarFFVisitVsatLd);
		Dialog dialog = shownDialog();
		assertEquals(form.getString(message), alertMessage(dialog));
		// Accepting closes the refusal before the caller's next step and next press.
		accept(dialog);
	}

	/** Whether the checklist row (item_txt_cbx) titled so in the given table is ticked. */
	private static boolean ticked(Activity form, int table, String title) {
		ViewGroup rows = (ViewGroup) form.findViewById(table);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Rows without a description view give null and are skipped.
			TextView txt = (TextView) rows.getChildAt(i).findViewById(R.id.txtDescripcionITC);
			if (txt != null && title.equals(txt.getText().toString()))
				return ((CheckBox) rows.getChildAt(i).findViewById(R.id.cbxOpcionITC)).isChecked();
		}
		// A missing title fails the test rather than returning false, so a renamed row cannot pass
		// as unticked.
		throw new AssertionError("no row " + title);
	}

	/** The photo and the signature went as file parts named by their mobileCode. */
	private static void assertPhotoParts(File received, JSONObject json, File photo) throws Exception {
		String parts = partsText(received);
		// The photo's file name followed by an underscore is the prefix expected at the start of
		// the image's mobileCode.
		String code = photo.getName() + "_";
		boolean photoListed = false;
		for (int i = 0; i < json.getJSONArray("images").length(); i++)
			photoListed |= json.getJSONArray("images").getJSONObject(i).getString("mobileCode").startsWith(code);
		assertTrue(json.toString(), photoListed);
		assertTrue(parts, parts.contains(code));
		// The signature part's name is followed by a tab, the separator receivedParts in
		// FormLteTest splits on.
		assertTrue(parts, parts.contains("firma_cliente\t"));
	}

	/**
	 * The job is FINALIZADO in SQLite and the board, reloaded by the form, shows it closed: its
	 * row opens the read-only detail screen, whose content is returned.
	 */
	private static View closed(ActivityExpandList board, ActivityFormulario form, String tac) {
		// Waits for the form to finish before reading SQLite, so the state read is the one left
		// after the send.
		idleUntil("the form to close", form::isFinishing);
		assertEquals(EstadoForm.FINALIZADO.ordinal(), job(tac).getEstadoTrab());
		// Group 2 of the board is where closed jobs are listed; FormLteTest finds a job saved for
		// later in group 1.
		assertTrue("board reloaded with " + tac + " closed", listed(board, 2, tac));
		// The intent from tapping the closed row starts the detail activity; content_frame holds
		// the read-only form.
		return start(ActivityDetalleForm.class, tapRow(board, 2, tac)).findViewById(R.id.content_frame);
	}
}
