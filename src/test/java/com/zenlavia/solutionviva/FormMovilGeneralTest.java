package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoVisitaGeneral;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.expandlist.Child;
import com.zenlavia.solutionviva.net.Conexion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J5 for the Movil and General visit forms and J6 (a General visit saved on the device, sent
 * later from the detail screen), from the job board against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FormMovilGeneralTest {

	@Test
	public void generalVisitIsClosedAndSent() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10901");
		File photo = fillGeneral(form);

		form.findViewById(R.id.btnGuardarFFGeneral).performClick();
		send();
		idleUntil("the board reloaded", () -> row(board, 2, "10901"));
		assertEquals(EstadoForm.FINALIZADO.ordinal(), estado(form, "10901"));
		assertTrue(form.isFinishing());

		JSONObject json = received("complaint_form", "10901");
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals("FORM-GN-RC", json.getString("codForm"));
		assertEquals("Cambio de router", json.getString("tacAction"));
		assertEquals("Se cambió el router", json.getString("tacObs"));
		assertEquals("4455667", json.getString("customerCi"));
		assertEquals("Si", json.getString("customerSign"));
		assertEquals(-17.7634, json.getDouble("latitude"), 1e-6);
		assertEquals(-63.1821, json.getDouble("longitude"), 1e-6);
		String parts = parts("complaint_form", "10901");
		assertTrue(parts, parts.contains(photo.getName() + "_9_"));
		assertTrue(parts, parts.contains(Conexion.FIRMA_CLIENTE + "\t"));
	}

	@Test
	public void movilVisitIsClosedAndSent() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10801");
		TelephonyManager tm = (TelephonyManager) form.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener radio = shadowOf(tm).getListener();
		form.findViewById(R.id.cbxFinalizadoOpcFin).performClick();

		((Spinner) form.findViewById(R.id.spOpcionItemDrop)).setSelection(4); // Mes y año de compra
		shadowOf(Looper.getMainLooper()).idle();
		shownDialog().dismiss(); // the options it disables
		form.findViewById(R.id.btnCalendarSubItemMont).performClick();
		Dialog calendario = shownDialog();
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		((DatePicker) calendario.findViewById(R.id.DatePicker01)).updateDate(year, Calendar.JUNE, 1);
		calendario.findViewById(R.id.btnAceptarDlgCalendar).performClick();
		String compra = "Terminal comprado en JUNIO de " + year;
		assertEquals(compra, text(form, R.id.txtFechaSubItemMont));
		check(form, R.id.tbCampoItemFallaFVisitM, "Llamadas caídas");
		check(form, R.id.tbCampoItemResolucionFVisitM, "Configuración APN");
		((EditText) form.findViewById(R.id.edtCiComDCT)).setText("5566778");
		form.findViewById(R.id.imgComentarioItemCom).performClick();
		Dialog comentario = shownDialog();
		((EditText) comentario.findViewById(R.id.edtComentarioDlgComentario)).setText("APN reconfigurado");
		comentario.findViewById(R.id.btnAceptarDlgComentario).performClick();

		radio.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_EDGE);
		shadowOf(tm).setSignalStrength(MonitorTest.gsm(-73));
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup filas = (ViewGroup) form.findViewById(R.id.tblCampoItemDatSenUbiFM);
		for (int i = 1; i < filas.getChildCount(); i++) // under the header, one row a network type
			filas.getChildAt(i).findViewById(R.id.btnEstadoItemTC).performClick(); // capture
		form.findViewById(R.id.btnAgregarFotoFI).performClick();
		File photo = answerCamera(form);
		form.findViewById(R.id.imgFirmaDCT).performClick();
		sign(form);
		locate(form, R.id.btnUbicacionDatSenUbiFM, -17.7521, -63.1957);
		assertEquals("-17.7521", text(form, R.id.txtLatitudeDatSenUbiFM));

		form.findViewById(R.id.btnGuardarFFVisitM).performClick();
		send();
		idleUntil("the board reloaded", () -> row(board, 2, "10801"));
		assertEquals(EstadoForm.FINALIZADO.ordinal(), estado(form, "10801"));
		assertTrue(form.isFinishing());

		JSONObject json = received("complaint_form_mobile", "10801");
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals("5566778", json.getString("customerCi"));
		assertEquals("APN reconfigurado", json.getString("tacObs"));
		assertEquals(-63.1957, json.getDouble("longitude"), 1e-6);
		JSONObject gsm = json.getJSONArray("networkServices").getJSONObject(0);
		assertEquals("2G", gsm.getString("networkService"));
		assertEquals(-73, gsm.getInt("rssi"));
		assertEquals("30417", gsm.getString("btsSiteId"));
		assertEquals(3, json.getJSONArray("networkServices").length());
		assertEquals(5104, id(json, "diagnosticTypes", "idDiagnosticType"));
		assertEquals(51041, id(json, "subDiagnosticTypes", "idSubDiagnosticType"));
		assertEquals(compra, json.getJSONArray("subDiagnosticTypes").getJSONObject(0).getString("valueField"));
		assertEquals(501, id(json, "failures", "idFailure"));
		assertEquals(4501, id(json, "resolutionTypes", "idResolutionType"));
		String parts = parts("complaint_form_mobile", "10801");
		assertTrue(parts, parts.contains(photo.getName() + "_8_"));
		assertTrue(parts, parts.contains(Conexion.FIRMA_CLIENTE + "\t"));
	}

	@Test
	public void incompleteFormsAreRefusedWithTheirMessages() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario movil = openForm(board, "10801");
		movil.findViewById(R.id.cbxFinalizadoOpcFin).performClick();
		movil.findViewById(R.id.btnGuardarFFVisitM).performClick();
		assertEquals(movil.getString(R.string.msg_sin_seleccion_tipo_falla), message(shownDialog()));

		ActivityFormulario general = openForm(board, "10901");
		((EditText) general.findViewById(R.id.edtTipoAccionFGeneral)).setText("Cambio de router");
		general.findViewById(R.id.btnGuardarFFGeneral).performClick();
		assertEquals(general.getString(R.string.msg_des_detalle_trabajo_realizado), message(shownDialog()));
		assertEquals(EstadoForm.PENDIENTE.ordinal(), estado(general, "10901"));
	}

	@Test
	public void generalVisitSavedOfflineIsSentFromTheDetailScreen() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		ActivityFormulario form = openForm(board, "10902");
		fillGeneral(form);
		ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		form.findViewById(R.id.btnGuardarFFGeneral).performClick();
		View guardar = shownDialog().findViewById(R.id.btnCancelarDInf);
		assertEquals(View.VISIBLE, guardar.getVisibility());
		guardar.performClick();
		accept(shownDialog()); // Si
		assertEquals(EstadoForm.EN_ESPERA.ordinal(), estado(form, "10902"));
		assertTrue(row(board, 1, "10902"));

		shadowOf(cm).setActiveNetworkInfo(online);
		Intent intent = tapRow(board, 1, "10902");
		assertTrue(intent.getBooleanExtra(Conexion.str_CAMBIAR_CONEXION, false));
		long idTrabajo = intent.getLongExtra(Conexion.str_ID_TRABAJO, 0);
		assertEquals(DaoVisitaGeneral.getVisitaGeneral(board, idTrabajo).getIdVisitaGeneral(),
				intent.getLongExtra(Conexion.str_ID_INSTALACION, 0));
		ActivityDetalleForm detalle = start(ActivityDetalleForm.class, intent);
		assertEquals("Cambio de router", text(detalle, R.id.txtTipoAccionFDVisitG));
		detalle.findViewById(R.id.btnEnviarFFDVisitG).performClick();
		accept(shownDialog()); // 2G: Enviar
		accept(shownDialog()); // Enviar
		idleUntil("the board reloaded", () -> row(board, 2, "10902"));

		assertEquals(EstadoForm.FINALIZADO.ordinal(), estado(detalle, "10902"));
		assertTrue(detalle.isFinishing());
		assertEquals("FINALIZADO", received("complaint_form", "10902").getString("tacState"));
	}

	/** Enviar, then Si, then Enviar on the 2G warning (the default network is 2G). */
	private static void send() {
		accept(shownDialog());
		accept(shownDialog());
		accept(shownDialog());
	}

	/** Fills the General form's required fields, photo, signature and location; returns the photo. */
	private static File fillGeneral(ActivityFormulario form) throws Exception {
		((EditText) form.findViewById(R.id.edtTipoAccionFGeneral)).setText("Cambio de router");
		((EditText) form.findViewById(R.id.edtDetalleTrabajoRealizadoFGeneral)).setText("Se cambió el router");
		form.findViewById(R.id.cbxFinalizadoOpcFin).performClick();
		((EditText) form.findViewById(R.id.edtCiComDCT)).setText("4455667");
		form.findViewById(R.id.btnAgregarFotoFI).performClick();
		File photo = answerCamera(form);
		form.findViewById(R.id.imgFirmaDCT).performClick();
		sign(form);
		locate(form, R.id.btnBuscarMiUbicacionDUS, -17.7634, -63.1821);
		assertEquals("-17.7634", text(form, R.id.txtLatDUS));
		return photo;
	}

	/**
	 * Gives the device a last known location, opens the form's map dialog with the button, lets
	 * the map pick the fix up and accepts it.
	 */
	private static void locate(ActivityFormulario form, int button, double lat, double lon) {
		LocationManager lm = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		form.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment content = form.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		DialogFragment map = (DialogFragment) content.getChildFragmentManager().findFragmentByTag("dlgMap");
		map.getDialog().findViewById(R.id.btnMiubicacionDFM).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks the checklist row with this label. */
	private static void check(Activity form, int table, String label) {
		ViewGroup rows = (ViewGroup) form.findViewById(table);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView item = (TextView) rows.getChildAt(i).findViewById(R.id.txtDescripcionITC);
			if (item != null && label.equals(item.getText().toString())) {
				rows.getChildAt(i).findViewById(R.id.cbxOpcionITC).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** The id of the first entry of a json list of {"idX":{"idX":N}}. */
	private static long id(JSONObject json, String list, String key) throws Exception {
		return json.getJSONArray(list).getJSONObject(0).getJSONObject(key).getLong(key);
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static long estado(Context context, String tac) {
		VivaATT_DB data = new VivaATT_DB(context);
		try {
			data.connect();
			return data.selectFirst(Trabajos.class, new Condition("tac='" + tac + "'")).getEstadoTrab();
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			data.close();
		}
	}

	private static boolean row(ActivityExpandList board, int group, String tac) {
		ExpandableListView list = (ExpandableListView) board.findViewById(R.id.exp_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(group); i++)
			if (tac.equals(((Child) adapter.getChild(group, i)).getTac()))
				return true;
		return false;
	}

	/** The newest form of this tac that the stand-in received on mobile/<endpoint>. */
	private static File receivedDir(String endpoint, String tac) throws Exception {
		File[] dirs = new File(System.getProperty("backend.received")).listFiles(
				f -> f.isDirectory() && f.getName().endsWith("-" + endpoint));
		File found = null;
		for (File dir : dirs) {
			JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(dir, "form.json").toPath()),
					StandardCharsets.UTF_8));
			if (tac.equals(json.optString("tac")) && (found == null || dir.getName().compareTo(found.getName()) > 0))
				found = dir;
		}
		assertNotNull("no form " + tac + " received on " + endpoint, found);
		return found;
	}

	private static JSONObject received(String endpoint, String tac) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(receivedDir(endpoint, tac), "form.json").toPath()),
				StandardCharsets.UTF_8));
	}

	private static String parts(String endpoint, String tac) throws Exception {
		return new String(Files.readAllBytes(new File(receivedDir(endpoint, tac), "parts.txt").toPath()),
				StandardCharsets.UTF_8);
	}
}
