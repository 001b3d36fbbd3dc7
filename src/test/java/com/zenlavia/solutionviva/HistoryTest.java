package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.FormLdTest.*;
import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.FotografiasVisitasAnteriores;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J8: an LD GSM visit put on hold ("En espera") is stored as history and sent at once; the job
 * stays pending; previous visits are listed and resent; unsent ones go before the final form.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private static final String TAC = "10701";

	@Test
	public void visitOnHoldIsStoredAndSentAtOnceAndTheJobStaysPending() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, TAC);
		File photo = holdVisit(form);
		File received = send(form, "complaint_form_ldgsm");
		closeWith(form);

		JSONObject json = json(received);
		assertEquals(TAC, json.getString("tac"));
		assertEquals("ESPERA", json.getString("tacState"));
		assertEquals("No aplica", json.getString("customerSign"));
		assertEquals(1401, json.getJSONArray("nonSystemFailures").getJSONObject(0)
				.getJSONObject("idNonSystemFailure").getLong("idNonSystemFailure"));
		assertEquals(-17.3895, Double.parseDouble(json.getString("latitude")), 1e-9);
		assertPhotoPart(received, photo);
		VivaATT_DB data = db(form);
		Visitas visit = data.selectFirst(Visitas.class, new Condition("idTrabajo=" + job(data).getId_trabajo()));
		assertTrue(visit.isEnviadoWS());
		assertTrue(data.selectFirst(FotografiasVisitasAnteriores.class,
				new Condition("idVisitaEspera=" + visit.getIdVisita())).isEnviadoWS());
		assertEquals(EstadoForm.PENDIENTE.ordinal(), job(data).getEstadoTrab());
		data.close();
		assertTrue("board reloaded with the job still pending", inGroup(board, 0, TAC));
	}

	@Test
	public void unsentVisitIsListedInTheFormAndGoesBeforeTheFinalForm() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, TAC);
		NetworkInfo network = offline(form);
		holdVisit(form);
		closeWith(form);
		shadowOf(connectivity(form)).setActiveNetworkInfo(network);

		form = openForm(board, TAC);
		press(form, R.string.visitas_anteriores);
		Dialog previous = shownDialog();
		ViewGroup rows = (ViewGroup) previous.findViewById(R.id.lnlCampoItemDlgVisitasAnt);
		assertEquals(1, rows.getChildCount());
		assertEquals("Responsable de la cabina ausente", text(rows.getChildAt(0), R.id.txtEventoAjenoItemVisitAnt).trim());
		previous.findViewById(R.id.imgBackDlgVisitasAnt).performClick();

		File[] before = received(new File(System.getProperty("backend.received")), "complaint_form_ldgsm");
		finishVisit(form);
		closeWith(form);
		File[] all = received(new File(System.getProperty("backend.received")), "complaint_form_ldgsm");
		assertEquals(before.length + 2, all.length);
		assertEquals("ESPERA", json(all[all.length - 2]).getString("tacState"));
		assertEquals("FINALIZADO", json(all[all.length - 1]).getString("tacState"));
		VivaATT_DB data = db(form);
		assertEquals(EstadoForm.FINALIZADO.ordinal(), job(data).getEstadoTrab());
		assertTrue(data.selectFirst(Visitas.class, new Condition("idTrabajo=" + job(data).getId_trabajo())).isEnviadoWS());
		data.close();
	}

	@Test
	public void previousVisitsOfAJobSavedForLaterAreListedAndOneIsResent() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, TAC);
		NetworkInfo network = offline(form);
		holdVisit(form);
		closeWith(form);
		form = openForm(board, TAC);
		finishVisit(form);
		answer(form, R.string.guardar);
		answer(form, R.string.si);
		assertTrue(form.isFinishing());
		shadowOf(connectivity(form)).setActiveNetworkInfo(network);

		ActivityDetalleForm detail = start(ActivityDetalleForm.class, tapRow(board, 1, TAC));
		press(detail, R.string.visitas_anteriores);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityListaVisita.class.getName(), next.getComponent().getClassName());
		ActivityListaVisita list = start(ActivityListaVisita.class, next);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.lnlCampoItemsActListaVist);
		assertEquals(1, rows.getChildCount());
		VivaATT_DB data = db(list);
		assertEquals(data.selectFirst(Visitas.class, new Condition("idTrabajo=" + job(data).getId_trabajo())).getFechaVisita(),
				text(rows.getChildAt(0), R.id.txtFechaItemVisitAnt));
		data.close();
		assertEquals("Pendiente", text(rows.getChildAt(0), R.id.txtUbicacionItemVisitAnt));
		assertTrue(text(rows.getChildAt(0), R.id.txtEventoAjenoItemVisitAnt).contains("Responsable de la cabina ausente"));

		rows.getChildAt(0).performClick();
		Dialog detalle = shownDialog();
		assertEquals("-17.3895 -66.1568", ((TextView) detalle.findViewById(R.id.txtUbicacionDlgDetalleHis)).getText().toString());
		detalle.findViewById(R.id.btnEnviarFormDlgDetalleHis).performClick();
		File resent = send(list, "complaint_form_ldgsm");

		assertEquals("ESPERA", json(resent).getString("tacState"));
		idleUntil("the list reloaded", () -> "Enviado".equals(text(
				((ViewGroup) list.findViewById(R.id.lnlCampoItemsActListaVist)).getChildAt(0), R.id.txtUbicacionItemVisitAnt)));
		data = db(list);
		assertEquals(EstadoForm.EN_ESPERA.ordinal(), job(data).getEstadoTrab());
		data.close();
	}

	// ----- steps -----

	/**
	 * Fills the form as a visit on hold: "En espera", an outside event, no signature ("No
	 * aplica"), the location and a photo; then presses Guardar. Returns the photo.
	 */
	private static File holdVisit(ActivityFormulario form) throws Exception {
		View v = form.findViewById(R.id.content_frame);
		click(v, R.id.cbxRechazadoOpcFin);
		tick(v, R.id.tbCampoItemEventoAjenoFVisitLdGsm, "Responsable de la cabina ausente");
		select(v, R.id.spTipoFirmaDCT, form.getString(R.string.no_aplica));
		locate(form, R.id.btnBuscarUbicacionDatUbi, -17.3895, -66.1568);
		v.findViewById(R.id.btnAgregarFotoFI).performClick();
		File photo = answerCamera(form);
		v.findViewById(R.id.btnGuardarFFVisitLdGsm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return photo;
	}

	/** Fills the form as finished (no signature: "No quiso firmar") and presses Guardar. */
	private static void finishVisit(ActivityFormulario form) {
		View v = form.findViewById(R.id.content_frame);
		click(v, R.id.cbxFinalizadoOpcFin);
		tick(v, R.id.tbCampoItemFallasFVisitLdGsm, "Terminal no enciende");
		tick(v, R.id.tbCampoItemResolucionLdGsm, "Cargador");
		click(v, R.id.cbxExisteCartillaDiscadoLdSIFVisitLdGsm);
		click(v, R.id.cbxCambioDelegadoNoFVisitLdGsm);
		click(v, R.id.cbxCambioCabinaNoFVisitLdGsm);
		click(v, R.id.cbxExisteCoberturaOtroOpNoFVisitLdGsm);
		type(v, R.id.edtCiComDCT, "7788990");
		select(v, R.id.spTipoFirmaDCT, form.getString(R.string.no_quiso_firmar));
		locate(form, R.id.btnBuscarMiUbicacionDUS, -17.3895, -66.1568);
		v.findViewById(R.id.btnGuardarFFVisitLdGsm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(View root, int spinner, String item) {
		Spinner sp = (Spinner) root.findViewById(spinner);
		for (int i = 0; i < sp.getCount(); i++)
			if (item.equals(sp.getItemAtPosition(i)))
				sp.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(item, sp.getSelectedItem());
	}

	/** Presses the button of the shown DialogInformacion that reads so. */
	private static void answer(Activity host, int label) {
		Dialog dialog = shownDialog();
		for (int id : new int[] { R.id.btnAceptarDInf, R.id.btnCancelarDInf }) {
			TextView button = (TextView) dialog.findViewById(id);
			if (button.getVisibility() == View.VISIBLE && host.getString(label).equals(button.getText().toString())) {
				button.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no button " + host.getString(label));
	}

	/** Accepts the form's dialogs until it closes (the history dialog's Aceptar closes it). */
	private static void closeWith(ActivityFormulario form) {
		idleUntil("the form to close", () -> {
			Dialog dialog = shownDialog();
			if (dialog != null && dialog.findViewById(R.id.btnAceptarDInf) != null
					&& dialog.findViewById(R.id.btnAceptarDInf).isEnabled())
				accept(dialog);
			return form.isFinishing();
		});
	}

	private static ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Takes the device off line and returns the network it had. */
	private static NetworkInfo offline(Context context) {
		NetworkInfo network = connectivity(context).getActiveNetworkInfo();
		shadowOf(connectivity(context)).setActiveNetworkInfo(null);
		return network;
	}

	private static void assertPhotoPart(File received, File photo) throws Exception {
		String parts = new String(java.nio.file.Files.readAllBytes(new File(received, "parts.txt").toPath()), "UTF-8");
		assertTrue(parts, parts.contains(photo.getName() + "_"));
	}

	/** Presses the entry of the activity's ActionBarSherlock menu that has this title. */
	private static void press(Activity activity, int title) {
		MenuBuilder menu = new MenuBuilder(activity);
		if (activity instanceof ActivityFormulario)
			((ActivityFormulario) activity).onCreateOptionsMenu(menu);
		else
			((ActivityDetalleForm) activity).onCreateOptionsMenu(menu);
		MenuItem item = find(menu, activity.getString(title));
		assertNotNull("menu entry " + activity.getString(title), item);
		if (activity instanceof ActivityFormulario)
			((ActivityFormulario) activity).onOptionsItemSelected(item);
		else
			((ActivityDetalleForm) activity).onOptionsItemSelected(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle())))
				return item;
			if (item.hasSubMenu() && find(item.getSubMenu(), title) != null)
				return find(item.getSubMenu(), title);
		}
		return null;
	}

	private static VivaATT_DB db(Context context) throws Exception {
		VivaATT_DB data = new VivaATT_DB(context);
		data.connect();
		return data;
	}

	private static Trabajos job(VivaATT_DB data) throws Exception {
		return data.selectFirst(Trabajos.class, new Condition("tac='" + TAC + "'"));
	}
}
