package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.expandlist.Child;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J5 for the VSAT LD and LD GSM visit forms: filled in ActivityFormulario, closed as Finalizado
 * and sent to the backend stand-in, then shown read-only from the reloaded board. Also the rules
 * of the VSAT form: Guardar refused before the job's start and while a choice is missing, and the
 * draft it keeps before the camera restored when the form is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class FormLdTest {

	@Test
	public void vsatVisitIsFinishedAndSent() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10601");
		View v = form.findViewById(R.id.content_frame);

		click(v, R.id.cbxFinalizadoOpcFin);
		tick(v, R.id.tbCampoItemFallaFVisitVsatLd, "Antena desalineada");
		tick(v, R.id.tbCampoItemTrabRealizadoFVisitVsatLd, "Realineación de antena");
		click(v, R.id.cbxFotovoltaicaFVisitVsatLd);
		click(v, R.id.cbxExisteEnergiaComercialAClocNoFVisitVsatLd);
		click(v, R.id.cbxExisteCartillaDiscadoLdNOFVisitVsatld);
		click(v, R.id.cbxReemplazoSiFVisitVsatLd);
		click(v, R.id.cbxCambioDelegadoNoFVisitVsatLd);
		click(v, R.id.cbxCambioCabinaSiFVisitVsatLd);
		click(v, R.id.cbxExisteCoberturaOtroOpNoFVisitVsatLd);
		fillRow(v, R.id.tbCampoItemRelevamientoDatSistemaFVisitVsatLd, "SQF", "72");
		type(v, R.id.edtCiComDCT, "4455667");
		v.findViewById(R.id.imgFirmaDCT).performClick();
		sign(form);
		locate(form, R.id.btnBuscarUbicacionDatUbi, -17.7834, -63.1821);
		assertEquals("-17.7834", text(v, R.id.txtLatitudDatUbi));
		v.findViewById(R.id.btnAgregarFotoFI).performClick();
		File photo = answerCamera(form);

		v.findViewById(R.id.btnGuardarFFVisitVsatLd).performClick();
		File received = send(form, "complaint_form_vsat");

		JSONObject json = json(received);
		assertEquals("10601", json.getString("tac"));
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals("4455667", json.getString("customerCi"));
		assertEquals("Si", json.getString("customerSign"));
		assertEquals("72", json.getString("sqf"));
		assertEquals(true, json.getBoolean("photovoltaicDc"));
		assertEquals(false, json.getBoolean("commercialEnergyOnTown"));
		assertEquals(true, json.getBoolean("requestPlaceCallBox"));
		assertEquals(-17.7834, Double.parseDouble(json.getString("latitude")), 1e-9);
		assertEquals(301, json.getJSONArray("failures").getJSONObject(0).getJSONObject("idFailure").getLong("idFailure"));
		assertEquals(4301, json.getJSONArray("resolutionTypes").getJSONObject(0).getJSONObject("idResolutionType").getLong("idResolutionType"));
		assertPhotoParts(received, json, photo);
		View detail = closed(board, form, "10601");
		assertTrue(((CheckBox) detail.findViewById(R.id.cbxExisteEnergiaComercialAClocNoFVisitVsatLd)).isChecked());
		assertEquals("4455667", text(detail, R.id.txtCiClieDetailClieUsu));
	}

	@Test
	public void ldGsmVisitIsFinishedWithTheSignalAndAChangedTerminalAndSent() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10701");
		View v = form.findViewById(R.id.content_frame);
		gsmSignal(form, -73);
		assertEquals("-73 dB", text(v, R.id.txtNivelSenalDUS));

		click(v, R.id.cbxFinalizadoOpcFin);
		tick(v, R.id.tbCampoItemFallasFVisitLdGsm, "Sin señal GSM");
		tick(v, R.id.tbCampoItemResolucionLdGsm, "Antena GSM");
		click(v, R.id.cbxCambioFVisitLdGsm);
		click(v, R.id.btnAgregarCambioFVisitLdGsm);
		type(v, R.id.edtIdeSRItemTLG, "ETS10701");
		type(v, R.id.edtImeiSRItemTLG, "356000000000001");
		type(v, R.id.edtSimSRItemTLG, "8959100000000001");
		type(v, R.id.edtProblemaSRItemTLG, "No enciende");
		type(v, R.id.edtIdeSDItemTLG, "ETS20000");
		type(v, R.id.edtImeiSDItemTLG, "356000000000002");
		type(v, R.id.edtSimSDItemTLG, "8959100000000002");
		click(v, R.id.cbxExisteCartillaDiscadoLdSIFVisitLdGsm);
		click(v, R.id.cbxCambioDelegadoNoFVisitLdGsm);
		click(v, R.id.cbxCambioCabinaNoFVisitLdGsm);
		click(v, R.id.cbxExisteCoberturaOtroOpSiFVisitLdGsm);
		type(v, R.id.edtNombresOperadoresFVisitLdGsm, "Tigo");
		click(v, R.id.cbxSeDejoNotaConstanciaSiFVisitLdGsm);
		type(v, R.id.edtCiComDCT, "7788990");
		v.findViewById(R.id.imgFirmaDCT).performClick();
		sign(form);
		locate(form, R.id.btnBuscarMiUbicacionDUS, -17.3895, -66.1568);
		assertEquals("-66.1568", text(v, R.id.txtLonDUS));
		v.findViewById(R.id.btnAgregarFotoFI).performClick();
		File photo = answerCamera(form);

		v.findViewById(R.id.btnGuardarFFVisitLdGsm).performClick();
		File received = send(form, "complaint_form_ldgsm");

		JSONObject json = json(received);
		assertEquals("10701", json.getString("tac"));
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals(-73, json.getDouble("rssi"), 0);
		assertEquals(text(v, R.id.txtRadioBasDUS), json.getString("btsSiteId"));
		assertEquals("Tigo", json.getString("otherTelco"));
		assertEquals(true, json.getBoolean("noteRemoveEquipment"));
		assertEquals(401, json.getJSONArray("failures").getJSONObject(0).getJSONObject("idFailure").getLong("idFailure"));
		assertEquals(2401, json.getJSONArray("equipments").getJSONObject(0).getJSONObject("idEquipment").getLong("idEquipment"));
		assertEquals(2, json.getJSONArray("items").length());
		assertPhotoParts(received, json, photo);
		View detail = closed(board, form, "10701");
		assertEquals("7788990", text(detail, R.id.txtCiClieDetailClieUsu));
	}

	@Test
	public void vsatFormIsRefusedBeforeTheJobStartsAndWhileAChoiceIsMissing() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario early = openForm(board, "10602");
		click(early.findViewById(R.id.content_frame), R.id.btnGuardarFFVisitVsatLd);
		assertEquals(early.getString(R.string.msg_fecha_actual_erronea),
				((TextView) shownDialog().findViewById(R.id.txtMensajeDInf)).getText().toString());

		ActivityFormulario form = openForm(board, "10601");
		View v = form.findViewById(R.id.content_frame);
		assertRefused(form, R.string.msg_seleccionar_tipo_finalinalizado);
		click(v, R.id.cbxFinalizadoOpcFin);
		assertRefused(form, R.string.msg_sin_seleccion_tipo_falla);
		tick(v, R.id.tbCampoItemFallaFVisitVsatLd, "Antena desalineada");
		assertRefused(form, R.string.msg_sin_seleccion_tipo_resolucion);
		click(v, R.id.cbxRechazadoOpcFin);
		assertRefused(form, R.string.msg_sin_seleccion_evento_ajeno);

		VivaATT_DB data = new VivaATT_DB(form);
		data.connect();
		Trabajos job = data.selectFirst(Trabajos.class, new Condition("tac='10601'"));
		data.close();
		assertEquals(EstadoForm.PENDIENTE.ordinal(), job.getEstadoTrab());
		assertEquals(false, job.isGuardadoBorrador());
	}

	@Test
	public void vsatDraftSavedBeforeThePhotoIsRestoredWhenTheFormIsOpenedAgain() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10601");
		View v = form.findViewById(R.id.content_frame);
		click(v, R.id.cbxFinalizadoOpcFin);
		tick(v, R.id.tbCampoItemFallaFVisitVsatLd, "Módem satelital sin enlace");
		click(v, R.id.cbxFotovoltaicaFVisitVsatLd);
		click(v, R.id.cbxExisteEnergiaComercialAClocSiFVisitVsatLd);
		type(v, R.id.edtNombreEmpresaFVisitVsatLd, "CRE");
		click(v, R.id.btnAgregarFotoFI);
		answerCamera(form);
		form.finish();

		v = openForm(board, "10601").findViewById(R.id.content_frame);
		assertTrue(((CheckBox) v.findViewById(R.id.cbxFinalizadoOpcFin)).isChecked());
		assertTrue(ticked(v, R.id.tbCampoItemFallaFVisitVsatLd, "Módem satelital sin enlace"));
		assertTrue(((CheckBox) v.findViewById(R.id.cbxExisteEnergiaComercialAClocSiFVisitVsatLd)).isChecked());
		assertEquals("CRE", text(v, R.id.edtNombreEmpresaFVisitVsatLd));
	}

	// ----- steps -----

	/** Guardar is refused with this message of the code's own (UtilMensaje) and nothing is saved. */
	static void assertRefused(ActivityFormulario form, int message) throws Exception {
		click(form.findViewById(R.id.content_frame), R.id.btnGuardarFFVisitVsatLd);
		Dialog dialog = shownDialog();
		assertEquals(form.getString(message),
				String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()));
		accept(dialog);
	}

	/** The phone reports a GSM signal of this many dBm. */
	static void gsmSignal(Activity host, int dbm) {
		android.telephony.SignalStrength signal = new android.telephony.SignalStrength(
				new android.telephony.CellSignalStrengthCdma(),
				new android.telephony.CellSignalStrengthGsm(dbm, 0, Integer.MAX_VALUE),
				new android.telephony.CellSignalStrengthWcdma(), new android.telephony.CellSignalStrengthTdscdma(),
				new android.telephony.CellSignalStrengthLte(), new android.telephony.CellSignalStrengthNr());
		shadowOf((android.telephony.TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE))
				.setSignalStrength(signal);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Ticks the checklist row (item_txt_cbx) titled so in the given table. */
	static void tick(View root, int table, String title) {
		ViewGroup rows = (ViewGroup) root.findViewById(table);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView txt = (TextView) rows.getChildAt(i).findViewById(R.id.txtDescripcionITC);
			if (txt != null && title.equals(txt.getText().toString())) {
				((CheckBox) rows.getChildAt(i).findViewById(R.id.cbxOpcionITC)).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	static boolean ticked(View root, int table, String title) {
		ViewGroup rows = (ViewGroup) root.findViewById(table);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView txt = (TextView) rows.getChildAt(i).findViewById(R.id.txtDescripcionITC);
			if (txt != null && title.equals(txt.getText().toString()))
				return ((CheckBox) rows.getChildAt(i).findViewById(R.id.cbxOpcionITC)).isChecked();
		}
		throw new AssertionError("no row " + title);
	}

	/** Types into the survey row (item_text_editext_linea) titled so. */
	static void fillRow(View root, int table, String title, String value) {
		ViewGroup rows = (ViewGroup) root.findViewById(table);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView txt = (TextView) rows.getChildAt(i).findViewById(R.id.txtTituloItemTextEdit);
			if (txt != null && title.equals(txt.getText().toString())) {
				((EditText) rows.getChildAt(i).findViewById(R.id.edtDesItemTextEdit)).setText(value);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Gives the device a last known fix, presses the form's location button and accepts the map
	 * dialog once it shows the fix.
	 */
	static void locate(ActivityFormulario form, int button, double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		form.findViewById(button).performClick();
		Fragment host = form.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		idleUntil("the map dialog with the fix", () -> {
			DialogFragmentMap map = (DialogFragmentMap) host.getChildFragmentManager().findFragmentByTag("dlgMap");
			return map != null && map.getView() != null
					&& !((TextView) map.getView().findViewById(R.id.txtMiUbicacionDFM)).getText().toString().isEmpty();
		});
		DialogFragmentMap map = (DialogFragmentMap) host.getChildFragmentManager().findFragmentByTag("dlgMap");
		map.getView().findViewById(R.id.btnMiubicacionDFM).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers the save dialogs (send, confirm, 2G warning) with their accepting button until the
	 * stand-in has received a new form at this path; returns its folder.
	 */
	static File send(Activity host, String path) {
		File dir = new File(System.getProperty("backend.received"));
		int before = received(dir, path).length;
		idleUntil("the form at " + path, () -> {
			Dialog dialog = shownDialog();
			if (dialog != null && dialog.findViewById(R.id.btnAceptarDInf) != null
					&& dialog.findViewById(R.id.btnAceptarDInf).isEnabled())
				accept(dialog);
			return received(dir, path).length > before;
		});
		File[] all = received(dir, path);
		return all[all.length - 1];
	}

	static File[] received(File dir, String path) {
		File[] all = dir.listFiles((d, name) -> name.endsWith("-" + path) && new File(d, name + "/form.json").exists());
		all = all == null ? new File[0] : all;
		Arrays.sort(all);
		return all;
	}

	static JSONObject json(File received) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(received, "form.json").toPath()), StandardCharsets.UTF_8));
	}

	/** The photo and the signature went as file parts named by their mobileCode. */
	static void assertPhotoParts(File received, JSONObject json, File photo) throws Exception {
		String parts = new String(Files.readAllBytes(new File(received, "parts.txt").toPath()), StandardCharsets.UTF_8);
		String code = photo.getName() + "_";
		boolean photoListed = false;
		for (int i = 0; i < json.getJSONArray("images").length(); i++)
			photoListed |= json.getJSONArray("images").getJSONObject(i).getString("mobileCode").startsWith(code);
		assertTrue(json.toString(), photoListed);
		assertTrue(parts, parts.contains(code));
		assertTrue(parts, parts.contains("firma_cliente\t"));
	}

	/**
	 * The job is FINALIZADO in SQLite and the board, reloaded by the form, shows it closed: its
	 * row opens the read-only detail screen, whose content is returned.
	 */
	static View closed(ActivityExpandList board, ActivityFormulario form, String tac) throws Exception {
		idleUntil("the form to close", form::isFinishing);
		VivaATT_DB data = new VivaATT_DB(form);
		data.connect();
		Trabajos job = data.selectFirst(Trabajos.class, new Condition("tac='" + tac + "'"));
		data.close();
		assertEquals(EstadoForm.FINALIZADO.ordinal(), job.getEstadoTrab());
		assertTrue("board reloaded with " + tac + " closed", inGroup(board, 2, tac));
		return start(ActivityDetalleForm.class, tapRow(board, 2, tac)).findViewById(R.id.content_frame);
	}

	/** Whether the board now shows the job in group 0 (pending), 1 (to send) or 2 (closed). */
	static boolean inGroup(ActivityExpandList board, int group, String tac) {
		ExpandableListAdapter list = ((ExpandableListView) board.findViewById(R.id.exp_list)).getExpandableListAdapter();
		for (int i = 0; i < list.getChildrenCount(group); i++)
			if (tac.equals(((Child) list.getChild(group, i)).getTac()))
				return true;
		return false;
	}
}
