/*
 * Drives the LD GSM form of one job through the app's screens under Robolectric, then checks what
 * the test backend received and what the local database holds. Each test logs in as the
 * technician, opens the job's form from the board and fills it as a visit on hold with holdVisit.
 * Depending on the test, the visit is sent at once, or it is kept while offline and sent before
 * the final form that finishVisit fills. Offline tests must call goOnline with the NetworkInfo
 * that goOffline returned before any submission is expected. Received submissions are read back
 * with formJson and compared field by field.
 */
package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.FotografiasVisitasAnteriores;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An LD GSM visit put on hold ("En espera") is stored as history and sent at once; the job
 * stays pending; previous visits are listed and resent; unsent ones go before the final form, and
 * the stand-in serves the order closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Tac of the job every test opens. job(TAC) is looked up again after each flow instead of
	 * being kept, so its asserted state is the one the flow left in the database.
	 */
	private static final String TAC = "10701";

	/**
	 * Online case: the hold is sent immediately, but the job itself is not closed.
	 */
	@Test
	public void visitOnHoldIsStoredAndSentAtOnceAndTheJobStaysPending() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, TAC);
		// The returned photo file lets assertPhotoPart check later that its name appears among the
		// parts of the submission.
		File photo = holdVisit(form);
		// Dialogs are accepted until a complaint_form_ldgsm submission arrives, and that received
		// file is kept. Only then are the remaining dialogs accepted until the form closes.
		File received = acceptDialogsUntilReceived("complaint_form_ldgsm");
		acceptDialogsUntilClosed(form);

		JSONObject json = formJson(received);
		assertEquals(TAC, json.getString("tac"));
		// ESPERA is the state sent to the server for the visit, while the local job is expected to
		// stay PENDIENTE further down.
		assertEquals("ESPERA", json.getString("tacState"));
		// The "No aplica" choice that holdVisit makes in the signature spinner travels as
		// customerSign.
		assertEquals("No aplica", json.getString("customerSign"));
		assertEquals(1401, firstId(json, "nonSystemFailures", "idNonSystemFailure"));
		// Latitude arrives as a string, so it is parsed and compared with a 1e-9 tolerance against
		// the -17.3895 that holdVisit passed to locate.
		assertEquals(-17.3895, Double.parseDouble(json.getString("latitude")), 1e-9);
		assertPhotoPart(received, photo);
		VivaATT_DB data = openDatabase(form);
		// The visit row is found through the job's id_trabajo. Its photo row is then found through
		// idVisitaEspera, and both must carry the sent flag after the online send.
		Visitas visit = data.selectFirst(Visitas.class, new Condition("idTrabajo=" + job(TAC).getId_trabajo()));
		assertTrue(visit.isEnviadoWS());
		assertTrue(data.selectFirst(FotografiasVisitasAnteriores.class,
				new Condition("idVisitaEspera=" + visit.getIdVisita())).isEnviadoWS());
		assertEquals(EstadoForm.PENDIENTE.ordinal(), job(TAC).getEstadoTrab());
		data.close();
		// Group 0 of the board is where this assertion expects the still pending job to be listed
		// after the reload.
		assertTrue("board reloaded with the job still pending", listed(board, 0, TAC));
	}

	/**
	 * Offline case: the hold is stored unsent, shown under previous visits, and sent ahead of the
	 * final form once the network is back.
	 */
	@Test
	public void unsentVisitIsListedInTheFormAndGoesBeforeTheFinalForm() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, TAC);
		// The NetworkInfo returned here is needed later to restore connectivity with goOnline.
		NetworkInfo network = goOffline(form);
		holdVisit(form);
		acceptDialogsUntilClosed(form);
		goOnline(form, network);

		// The form is reopened from the same board after connectivity returns.
		form = openForm(board, TAC);
		pressMenuItem(form, R.string.visitas_anteriores);
		Dialog previous = shownDialog();
		ViewGroup rows = (ViewGroup) previous.findViewById(R.id.lnlCampoItemDlgVisitasAnt);
		// Exactly one previous visit is expected: the hold saved while offline.
		assertEquals(1, rows.getChildCount());
		assertEquals("Responsable de la cabina ausente", text(rows.getChildAt(0), R.id.txtEventoAjenoItemVisitAnt).trim());
		// The back image closes the dialog so the form can be filled and saved.
		previous.findViewById(R.id.imgBackDlgVisitasAnt).performClick();

		// The count is taken before saving, so the two new submissions can be told apart. The last
		// two files, in the order receivedForms gives, must be the held visit (ESPERA) followed by
		// the final form (FINALIZADO).
		File[] before = receivedForms("complaint_form_ldgsm");
		finishVisit(form);
		acceptDialogsUntilClosed(form);
		File[] all = receivedForms("complaint_form_ldgsm");
		assertEquals(before.length + 2, all.length);
		assertEquals("ESPERA", formJson(all[all.length - 2]).getString("tacState"));
		assertEquals("FINALIZADO", formJson(all[all.length - 1]).getString("tacState"));
		VivaATT_DB data = openDatabase(form);
		assertEquals(EstadoForm.FINALIZADO.ordinal(), job(TAC).getEstadoTrab());
		// The stored visit is now flagged as sent, because it went out together with the final
		// form.
		assertTrue(data.selectFirst(Visitas.class, new Condition("idTrabajo=" + job(TAC).getId_trabajo())).isEnviadoWS());
		data.close();

		// the stand-in now serves the order closed: "Actualizar" downloads it and the job stays closed
		pressMenuItem(board, R.string.actualizar);
		// Waits until the latest toast reads actualizacion_existosa, meaning the board's download
		// has finished.
		idleUntil("the download", () -> board.getString(R.string.actualizacion_existosa)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(EstadoForm.FINALIZADO.ordinal(), job(TAC).getEstadoTrab());
		// After the download the closed job is listed in group 2 of the board.
		assertTrue(listed(board, 2, TAC));
	}

	/**
	 * The hold is saved offline, then the final form is kept with Guardar and Sí without sending.
	 * The job is then opened from group 1 of the board to browse and resend its previous visits.
	 */
	@Test
	public void previousVisitsOfAJobSavedForLaterAreListedAndOneIsResent() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, TAC);
		NetworkInfo network = goOffline(form);
		holdVisit(form);
		acceptDialogsUntilClosed(form);
		form = openForm(board, TAC);
		finishVisit(form);
		answer(form, R.string.guardar);
		answer(form, R.string.si);
		// With no network, the form closes right after Sí, so nothing has been sent yet.
		assertTrue(form.isFinishing());
		goOnline(form, network);

		ActivityDetalleForm detail = start(ActivityDetalleForm.class, tapRow(board, 1, TAC));
		pressMenuItem(detail, R.string.visitas_anteriores);
		// Robolectric only records the started intent. The list activity is therefore started by
		// hand from the captured intent, after checking its target class.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityListaVisita.class.getName(), next.getComponent().getClassName());
		ActivityListaVisita list = start(ActivityListaVisita.class, next);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.lnlCampoItemsActListaVist);
		assertEquals(1, rows.getChildCount());
		VivaATT_DB data = openDatabase(list);
		// The row's date text must equal the fechaVisita stored for the job's visit.
		assertEquals(data.selectFirst(Visitas.class, new Condition("idTrabajo=" + job(TAC).getId_trabajo())).getFechaVisita(),
				text(rows.getChildAt(0), R.id.txtFechaItemVisitAnt));
		data.close();
		// "Pendiente" marks an unsent visit. After the resend, the same column is expected to read
		// "Enviado".
		assertEquals("Pendiente", text(rows.getChildAt(0), R.id.txtUbicacionItemVisitAnt));
		assertTrue(text(rows.getChildAt(0), R.id.txtEventoAjenoItemVisitAnt).contains("Responsable de la cabina ausente"));

		rows.getChildAt(0).performClick();
		Dialog detalle = shownDialog();
		// The detail dialog shows the location as latitude and longitude separated by one space,
		// the same point holdVisit gave.
		assertEquals("-17.3895 -66.1568", text(detalle, R.id.txtUbicacionDlgDetalleHis));
		detalle.findViewById(R.id.btnEnviarFormDlgDetalleHis).performClick();
		// The send button of the detail dialog produces a new complaint_form_ldgsm submission,
		// which is collected by accepting dialogs.
		File resent = acceptDialogsUntilReceived("complaint_form_ldgsm");

		assertEquals("ESPERA", formJson(resent).getString("tacState"));
		// The row container is looked up again on each check, because the list may rebuild its
		// rows when it reloads.
		idleUntil("the list reloaded", () -> "Enviado".equals(text(
				((ViewGroup) list.findViewById(R.id.lnlCampoItemsActListaVist)).getChildAt(0), R.id.txtUbicacionItemVisitAnt)));
		// After the resend, the job's local state is EN_ESPERA.
		assertEquals(EstadoForm.EN_ESPERA.ordinal(), job(TAC).getEstadoTrab());
	}

	// ----- steps -----

	/**
	 * Fills the form as a visit on hold: "En espera", an outside event, no signature ("No
	 * aplica"), the location and a photo; then presses Guardar. Returns the photo.
	 */
	private static File holdVisit(ActivityFormulario form) throws Exception {
		// The end-state option clicked here is the one that the tests above see arrive as tacState
		// ESPERA.
		click(form, R.id.cbxRechazadoOpcFin);
		tick(form, R.id.tbCampoItemEventoAjenoFVisitLdGsm, "Responsable de la cabina ausente");
		pick((Spinner) form.findViewById(R.id.spTipoFirmaDCT), form.getString(R.string.no_aplica));
		// These coordinates are the ones later checked in the sent JSON and in the detail dialog.
		locate(form, R.id.btnBuscarUbicacionDatUbi, -17.3895, -66.1568);
		File photo = takePhoto(form, R.id.btnAgregarFotoFI);
		click(form, R.id.btnGuardarFFVisitLdGsm);
		return photo;
	}

	/** Fills the form as finished (no signature: "No quiso firmar") and presses Guardar. */
	private static void finishVisit(ActivityFormulario form) {
		// Unlike holdVisit, this uses a different location button (btnBuscarMiUbicacionDUS) and
		// types a CI number, next to the failure, resolution and yes/no boxes.
		click(form, R.id.cbxFinalizadoOpcFin);
		tick(form, R.id.tbCampoItemFallasFVisitLdGsm, "Terminal no enciende");
		tick(form, R.id.tbCampoItemResolucionLdGsm, "Cargador");
		click(form, R.id.cbxExisteCartillaDiscadoLdSIFVisitLdGsm);
		click(form, R.id.cbxCambioDelegadoNoFVisitLdGsm);
		click(form, R.id.cbxCambioCabinaNoFVisitLdGsm);
		click(form, R.id.cbxExisteCoberturaOtroOpNoFVisitLdGsm);
		type(form, R.id.edtCiComDCT, "7788990");
		pick((Spinner) form.findViewById(R.id.spTipoFirmaDCT), form.getString(R.string.no_quiso_firmar));
		locate(form, R.id.btnBuscarMiUbicacionDUS, -17.3895, -66.1568);
		click(form, R.id.btnGuardarFFVisitLdGsm);
	}

	/** Presses the button of the shown DialogInformacion that reads so. */
	private static void answer(Activity host, int label) {
		Dialog dialog = shownDialog();
		// Both dialog buttons are tried. Only a visible button whose text equals the label string
		// is pressed, and idle lets the click's work run before returning. If no button matches,
		// an AssertionError names the missing label.
		for (int id : new int[] { R.id.btnAceptarDInf, R.id.btnCancelarDInf }) {
			TextView button = (TextView) dialog.findViewById(id);
			if (button.getVisibility() == View.VISIBLE && host.getString(label).equals(button.getText().toString())) {
				button.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + host.getString(label));
	}

	/**
	 * The submission's parts text must contain the photo's file name directly followed by "_", not
	 * just the bare name.
	 */
	private static void assertPhotoPart(File received, File photo) throws Exception {
		String parts = partsText(received);
		assertTrue(parts, parts.contains(photo.getName() + "_"));
	}
}
