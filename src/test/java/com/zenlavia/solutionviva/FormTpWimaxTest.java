package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.net.Conexion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

/** J5 for the TELPU and WiMAX forms and J7, from the board against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FormTpWimaxTest {

	@Test
	public void tpInstallIsSentFinalizado() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10101");
		PhoneStateListener phone = phoneListener(form);

		click(form, R.id.cbxFinalizadoFI);
		((Spinner) form.findViewById(R.id.spTipoClasePuntoFI)).setSelection(1);
		((EditText) form.findViewById(R.id.edtCiComDCT)).setText("4455667");
		click(form, R.id.btnAgregarFotoFI);
		answerCamera(form);
		click(form, R.id.imgFirmaDCT);
		sign(form);
		capture(form, phone, R.id.btnEstablecerDatosDUS);
		locate(form, R.id.btnBuscarMiUbicacionDUS);
		click(form, R.id.btnGuardarFFI);
		send(form);

		JSONObject json = sent("install_form_tp", "10101", EstadoForm.FINALIZADO, "4455667");
		assertEquals(2, json.getJSONArray("tacInstalledTpImagesCollection").length());
		assertEquals("Punto múltiple", json.getString("typeTpInstall"));
		assertEquals(-85, json.getInt("rssi"));
		assertEquals("30417", json.getString("btsSiteId"));
		ActivityDetalleForm detail = closed(board, "10101");
		assertEquals("4455667", text(detail, R.id.txtCiClieDetailClieUsu));
	}

	@Test
	public void tpComplaintIsSentRechazado() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10201");
		PhoneStateListener phone = phoneListener(form);

		click(form, R.id.cbxRechazadoFTVTP);
		tick(form, R.id.tbFallastpFVTTP, "Cabina sin tono");
		tick(form, R.id.tbEventosAjenosFVTTP, "Cliente ausente");
		((EditText) form.findViewById(R.id.edtCiComDCT)).setText("4455668");
		click(form, R.id.btnAgregarFotoFI);
		answerCamera(form);
		click(form, R.id.imgFirmaDCT);
		sign(form);
		capture(form, phone, R.id.btnEstablecerDatosDUS);
		locate(form, R.id.btnBuscarMiUbicacionDUS);
		click(form, R.id.cbxDireccionSiFVTTP);
		click(form, R.id.btnGuardarFVTTP);
		send(form);

		JSONObject json = sent("complaint_form_tp", "10201", EstadoForm.RECHAZADO, "4455668");
		assertEquals(2, json.getJSONArray("images").length());
		assertEquals(101, id(json, "failures", "idFailure"));
		assertEquals(1101, id(json, "nonSystemFailures", "idNonSystemFailure"));
		assertEquals(-85, json.getInt("rssi"));
		ActivityDetalleForm detail = closed(board, "10201");
		assertEquals("4455668", text(detail, R.id.txtCiClieDetailClieUsu));
		assertEquals(View.GONE, detail.findViewById(R.id.btnEnviarVisitTP).getVisibility());
	}

	@Test
	public void wimaxComplaintIsSentFinalizado() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10301");

		click(form, R.id.cbxFinalizadoOpcFin);
		tick(form, R.id.tbCampoItemsFallaWFVisitTW, "CPE sin sincronismo");
		tick(form, R.id.tbCampoItemResolucionFVisitTW, "Reconfiguración del CPE");
		click(form, R.id.btnFotoEstadoSenIniFVisitTW);
		answerCamera(form);
		click(form, R.id.btnFotoEstadoFinFVisitTW);
		answerCamera(form);
		((EditText) form.findViewById(R.id.edtCiComDCT)).setText("4455669");
		click(form, R.id.imgFirmaDCT);
		sign(form);
		locate(form, R.id.btnBuscarUbicacionDatUbi);
		click(form, R.id.btnGuardarFFVisitTW);
		send(form);

		JSONObject json = sent("complaint_form_wx", "10301", EstadoForm.FINALIZADO, "4455669");
		assertEquals(3, json.getJSONArray("images").length());
		assertEquals(201, id(json, "failures", "idFailure"));
		assertEquals(4201, id(json, "resolutionTypes", "idResolutionType"));
		ActivityDetalleForm detail = closed(board, "10301");
		assertEquals("4455669", text(detail, R.id.txtCiClieDetailClieUsu));
		assertEquals(View.GONE, detail.findViewById(R.id.btnEnviarFDVisitWimax).getVisibility());
	}

	@Test
	public void wimaxInstallIsSentFinalizado() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10401");

		click(form, R.id.cbxFinalizadoOpcFin);
		click(form, R.id.cbxOutdoorFInstW);
		((Spinner) form.findViewById(R.id.spTipoSujecionFInstW)).setSelection(1);
		((EditText) form.findViewById(R.id.edtSerialFInstW)).setText("SN-WX-401");
		((EditText) form.findViewById(R.id.edtMacFInstW)).setText("00:1A:2B:3C:4D:01");
		((EditText) form.findViewById(R.id.edtUbicacionEquipoFInstW)).setText("Techo");
		click(form, R.id.btnEstadoSenOneFInstW);
		answerCamera(form);
		click(form, R.id.btnEstadoSenDosFIntW);
		answerCamera(form);
		((EditText) form.findViewById(R.id.edtCiComDCT)).setText("4455670");
		click(form, R.id.imgFirmaDCT);
		sign(form);
		locate(form, R.id.btnBuscarUbicacionDatUbi);
		click(form, R.id.btnGuardarFFInstW);
		send(form);

		JSONObject json = sent("install_form_wx", "10401", EstadoForm.FINALIZADO, "4455670");
		assertEquals(3, json.getJSONArray("tacInstalledWxImagesCollection").length());
		assertEquals("SN-WX-401", json.getString("cpeSerialNo"));
		assertEquals(3201, id(json, "tacInstalledWxFastenersCollection", "idFastener"));
		ActivityDetalleForm detail = closed(board, "10401");
		assertEquals("4455670", text(detail, R.id.txtCiClieDetailClieUsu));
		assertEquals(View.GONE, detail.findViewById(R.id.btnEnviarFDIntW).getVisibility());
	}

	@Test
	public void wimaxUninstallIsSentFinalizado() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10501");

		click(form, R.id.cbxFinalizadoOpcFin);
		click(form, R.id.cbxDesCorteFDesw);
		click(form, R.id.cbxIndoorFDesW);
		fill(form, R.id.tbCampoItemMaterialFDesW, "Cable UTP (metros)", "10");
		click(form, R.id.btnAgregarFotoFI);
		answerCamera(form);
		((EditText) form.findViewById(R.id.edtCiComDCT)).setText("4455671");
		click(form, R.id.imgFirmaDCT);
		sign(form);
		locate(form, R.id.btnBuscarUbicacionDatUbi);
		click(form, R.id.btnGuardarFFDesW);
		send(form);

		JSONObject json = sent("install_form_wx", "10501", EstadoForm.FINALIZADO, "4455671");
		assertEquals(2, json.getJSONArray("tacInstalledWxImagesCollection").length());
		assertEquals(2201, id(json, "tacInstalledWxEquipmentsCollection", "idEquipment"));
		assertEquals("10", json.getJSONArray("tacInstalledWxEquipmentsCollection").getJSONObject(0).getString("description"));
		ActivityDetalleForm detail = closed(board, "10501");
		assertEquals("4455671", text(detail, R.id.txtCiClieDetailClieUsu));
		assertEquals(View.GONE, detail.findViewById(R.id.btnEnviarFFDDesWimax).getVisibility());
	}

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

	@Test
	public void failedSendsKeepTheFormOpenThenItIsSavedForLater() throws Exception {
		ActivityFormulario form = openForm(board(TECNICO, TECNICO_PASS), "10502");
		click(form, R.id.cbxRechazadoOpcFin);
		tick(form, R.id.tbCampoItemEventoAjenoFDesW, "Cliente no entrega el equipo");
		Spinner firma = (Spinner) form.findViewById(R.id.spTipoFirmaDCT);
		firma.setSelection(Arrays.asList(form.getResources().getStringArray(R.array.items_tipo_firma_visit_tp))
				.indexOf(form.getString(R.string.no_aplica)));
		locate(form, R.id.btnBuscarUbicacionDatUbi);

		// the server no longer knows the stored session: it answers "Sesión inválida"
		SharedPreferences user = form.getSharedPreferences(Conexion.str_DATOS_USUARIO, Context.MODE_PRIVATE);
		String session = user.getString(Conexion.str_ID_SESSION, "");
		user.edit().putString(Conexion.str_ID_SESSION, "expired").commit();
		failedSend(form, R.id.btnGuardarFFDesW, R.string.debe_iniciar_sesion);

		// the server is down
		user.edit().putString(Conexion.str_ID_SESSION, session).commit();
		Conexion.DIRECCION_URL = "http://127.0.0.1:1/custsupport/services/";
		failedSend(form, R.id.btnGuardarFFDesW, R.string.tiempo_conexion_excedida);
		assertEquals(EstadoForm.PENDIENTE.ordinal(), job("10502").getEstadoTrab());

		// no connection: a third failure; then the dialog offers Guardar, which keeps the job on
		// the device for later
		shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		failedSend(form, R.id.btnGuardarFFDesW, R.string.sin_internet);
		click(form, R.id.btnGuardarFFDesW);
		View guardar = shownDialog().findViewById(R.id.btnCancelarDInf);
		assertEquals(View.VISIBLE, guardar.getVisibility());
		guardar.performClick();
		send(form);
		assertEquals(EstadoForm.EN_ESPERA.ordinal(), job("10502").getEstadoTrab());
	}

	// ---- steps

	/** Presses the form's save button, accepts the send dialogs and waits for the failure's toast. */
	private static void failedSend(ActivityFormulario form, int saveButton, int message) {
		ShadowToast.reset();
		click(form, saveButton);
		String expected = form.getString(message);
		idleUntil("the failure", () -> acceptSendDialogs() && ShadowToast.showedToast(expected));
		assertFalse(form.isFinishing());
	}

	/**
	 * The board reloaded after the send: the job's row is in group 2 (closed) and opens the
	 * read-only detail screen (tipo_conexion false).
	 */
	private static ActivityDetalleForm closed(ActivityExpandList board, String tac) {
		Intent intent = tapRow(board, 2, tac);
		assertFalse(intent.getBooleanExtra(Conexion.str_CAMBIAR_CONEXION, true));
		return start(ActivityDetalleForm.class, intent);
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types into the row with this label (item_text_editext_linea) in the given table. */
	private static void fill(ActivityFormulario form, int table, String label, String value) {
		ViewGroup rows = (ViewGroup) form.findViewById(table);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.txtTituloItemTextEdit);
			if (text != null && label.equals(text.getText().toString())) {
				((EditText) rows.getChildAt(i).findViewById(R.id.edtDesItemTextEdit)).setText(value);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Ticks the checklist row with this label (item_txt_cbx) in the given table. */
	private static void tick(ActivityFormulario form, int table, String label) {
		ViewGroup rows = (ViewGroup) form.findViewById(table);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.txtDescripcionITC);
			if (text != null && label.equals(text.getText().toString())) {
				rows.getChildAt(i).findViewById(R.id.cbxOpcionITC).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static void click(ActivityFormulario form, int id) {
		form.findViewById(id).performClick();
		idleUntil("the click", () -> true);
	}

	/** The form's PhoneStateListener: the last one registered when the form opened. */
	private static PhoneStateListener phoneListener(ActivityFormulario form) {
		TelephonyManager tm = (TelephonyManager) form.getSystemService(Context.TELEPHONY_SERVICE);
		return shadowOf(tm).getListener();
	}

	/** The phone reports an EDGE (2G) data connection and a -85 dBm GSM signal; the form freezes it. */
	private static void capture(ActivityFormulario form, PhoneStateListener phone, int captureButton) {
		phone.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_EDGE);
		TelephonyManager tm = (TelephonyManager) form.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(Collections.singletonList(
						CellSignalStrengthGsmBuilder.newBuilder().setRssi(-85).build()))
				.build());
		click(form, captureButton);
	}

	/** Gives the device a fix, opens the form's map dialog and accepts the location it shows. */
	private static void locate(ActivityFormulario form, int locationButton) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-16.5);
		fix.setLongitude(-68.15);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		click(form, locationButton);
		Fragment content = form.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		Fragment map = content.getChildFragmentManager().findFragmentByTag("dlgMap");
		idleUntil("the map's fix", () -> ((TextView) map.getView().findViewById(R.id.txtMiUbicacionDFM))
				.getText().length() > 0);
		map.getView().findViewById(R.id.btnMiubicacionDFM).performClick();
		idleUntil("the location", () -> true);
	}

	/** Accepts the send dialogs (send, confirm, 2G warning) and waits until the form closes. */
	private static void send(ActivityFormulario form) {
		idleUntil("the send", () -> acceptSendDialogs() && form.isFinishing());
	}

	/** Presses Enviar / Sí on the form's DialogInformacion, if one is waiting; always true. */
	private static boolean acceptSendDialogs() {
		Dialog dialog = shownDialog();
		if (dialog != null && dialog.findViewById(R.id.btnAceptarDInf) != null
				&& dialog.findViewById(R.id.btnAceptarDInf).isEnabled())
			accept(dialog);
		return true;
	}

	private static Trabajos job(String tac) throws Exception {
		VivaATT_DB data = new VivaATT_DB(RuntimeEnvironment.getApplication());
		data.connect();
		Trabajos trabajo = data.selectFirst(Trabajos.class, new Condition("tac='" + tac + "'"));
		data.close();
		return trabajo;
	}

	/**
	 * The form the stand-in received at this path for this tac, with a file part for each of its
	 * photos; and the job's new state in SQLite.
	 */
	private static JSONObject sent(String path, String tac, EstadoForm state, String ci) throws Exception {
		File[] dirs = new File(System.getProperty("backend.received")).listFiles();
		Arrays.sort(dirs);
		for (int i = dirs.length - 1; i >= 0; i--) {
			if (!dirs[i].getName().endsWith("-" + path))
				continue;
			JSONObject json = new JSONObject(read(new File(dirs[i], "form.json")));
			if (!tac.equals(json.optString("tac")))
				continue;
			assertEquals(state.name(), json.getString("tacState"));
			assertEquals(ci, json.getString("customerCi"));
			assertEquals(-16.5, json.getDouble("latitude"), 0);
			assertEquals(-68.15, json.getDouble("longitude"), 0);
			String parts = read(new File(dirs[i], "parts.txt"));
			for (String photo : photos(json, new ArrayList<String>()))
				assertTrue(photo + " has no file part", parts.startsWith(photo + "\t") || parts.contains("\n" + photo + "\t"));
			assertEquals(state.ordinal(), job(tac).getEstadoTrab());
			return json;
		}
		throw new AssertionError("the stand-in received no " + path + " for " + tac);
	}

	/** The pathPhoto names of the json's images. */
	private static List<String> photos(Object node, List<String> names) throws Exception {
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

	/** The id of the first classifier entry {"idX":{"idX":N}} of a collection. */
	private static long id(JSONObject json, String collection, String key) throws Exception {
		return json.getJSONArray(collection).getJSONObject(0).getJSONObject(key).getLong(key);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
