package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.zenlavia.solutionviva.database.InstallLte;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.dao.DaoInstallLte;
import com.zenlavia.solutionviva.database.dao.DaoVisitLte;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.mod.fragment.checkf.EnumImageCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The LTE families (IFIXED install, complaint, verify and sale verification): each form is
 * opened from the job board, filled in and sent to the backend stand-in; then the rules these
 * forms rest on (refusals, saving for later without a connection, the send replies).
 */
@RunWith(RobolectricTestRunner.class)
public class FormLteTest {

	private ActivityExpandList board;
	private ActivityFormulario form;

	@Test
	public void lteInstallIsFinalisedAndSent() throws Exception {
		open("11001");
		click(R.id.cbxFinalizadoOpcFin);
		type(form, R.id.form_install_lte_edittext_location_device, "Sala, junto a la ventana");
		List<EditText> serials = articleSerials();
		// on the fresh form a scan fills the row of the article whose serial it reads
		scan("HUA-99999-9");
		Dialog refused = shownDialog();
		assertEquals("El serial escaneado no coincide con ninguno de los artículos", alertMessage(refused));
		refused.dismiss();
		scan("HUA-11001-2");
		assertEquals("", serials.get(0).getText().toString());
		assertEquals("HUA-11001-2", serials.get(1).getText().toString());
		serials.get(0).setText("HUA-11001-1");
		File init = takePhoto(form, R.id.btnFotoEstadoSenIniFVisitTW);
		File end = takePhoto(form, R.id.btnFotoEstadoFinFVisitTW);
		takePhoto(form, R.id.btnAgregarFotoFI);
		type(form, R.id.edtCiComDCT, "4567890");
		sign(form);
		locateAndShow(-17.7833, -63.1821);
		send(R.id.fragment_form_install_lte_button_save);

		assertSentAs("11001", EstadoForm.FINALIZADO);
		InstallLte saved = DaoInstallLte.getInstallLte(board, job("11001").getId_trabajo());
		assertEquals(init.getAbsolutePath(), saved.getPathImageStateInit());
		assertEquals(end.getAbsolutePath(), saved.getPathImageStateEnd());
		JSONObject json = receivedForm("install_form_lte", "11001");
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals(-17.7833, json.getDouble("latitude"), 1e-9);
		assertEquals("Sala, junto a la ventana", json.getString("cpeLocation"));
		assertEquals("Si", json.getString("customerSign"));
		assertEquals("HUA-11001-1", json.getJSONArray("items").getJSONObject(0).getString("verifySerial"));
		assertEquals(4, json.getJSONArray("tacInstalledLteImagesCollection").length());
		List<String> parts = receivedParts("install_form_lte", "11001");
		assertTrue(parts.toString(), parts.containsAll(Arrays.asList("firma_cliente", "estado_ini", "estado_fin")));
		assertEquals(4, parts.size());

		// sent again from the detail screen, it carries the server's form id and each state
		// photo the id the first reply gave it
		JSONArray given = reply(receivedFormDir("install_form_lte", "11001")).getJSONArray("images");
		resend("11001", R.id.fragment_detail_form_install_lte_button_send);
		json = receivedForm("install_form_lte", "11001");
		assertEquals(job("11001").getIdWS(), json.optLong("idTacInstalledLteForm"));
		for (String state : new String[] { "estado_ini", "estado_fin" })
			assertEquals(state, imageId(given, state, "idTacInstalledLteImage"),
					imageId(json.getJSONArray("tacInstalledLteImagesCollection"), state, "idTacInstalledLteImage"));
	}

	@Test
	public void lteComplaintIsFinalisedWithACpeChangeAndSent() throws Exception {
		open("11101");
		assertEquals("LTE Hogar 10 Mbps", text(form, R.id.txtPlanDCW));
		click(R.id.cbxFinalizadoOpcFin);
		tick(form, R.id.form_visit_lte_tablelayout_data_fail, "Sin conexión LTE");
		tick(form, R.id.form_visit_technique_lte_tablelayout_resolution, "Reinicio y reconfiguración del CPE");
		click(R.id.form_visit_lte_checkbox_yes_cpe);
		type(form, R.id.item_device_change_edittext_serial_device_previus, "HUA-OLD-1");
		type(form, R.id.item_device_change_edittext_imei_device_previus, "A4:7B:2C:10:11:01");
		type(form, R.id.item_device_change_edittext_problem, "No enciende");
		type(form, R.id.item_device_change_edittext_serial_device_new, "HUA-NEW-1");
		type(form, R.id.item_device_change_edittext_imei_new, "A4:7B:2C:10:11:99");
		takePhoto(form, R.id.btnFotoEstadoSenIniFVisitTW);
		takePhoto(form, R.id.btnFotoEstadoFinFVisitTW);
		takePhoto(form, R.id.btnAgregarFotoFI);
		type(form, R.id.edtCiComDCT, "3344556");
		sign(form);
		locateAndShow(-17.7901, -63.1755);
		send(R.id.fragment_form_visita_tecnica_lte_button_save);

		assertSentAs("11101", EstadoForm.FINALIZADO);
		assertEquals("LTE Hogar 10 Mbps", DaoVisitLte.getVisitLte(board, job("11101").getId_trabajo()).getLtePlan());
		JSONObject json = receivedForm("complaint_form_lte", "11101");
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals(-63.1755, json.getDouble("longitude"), 1e-9);
		assertEquals(601, firstId(json, "failures", "idFailure"));
		assertEquals(4601, firstId(json, "resolutionTypes", "idResolutionType"));
		assertEquals("HUA-NEW-1", json.getJSONArray("cpeItems").getJSONObject(1).getString("serialNo"));
		assertEquals(4, json.getJSONArray("images").length());
		List<String> parts = receivedParts("complaint_form_lte", "11101");
		assertTrue(parts.toString(), parts.containsAll(Arrays.asList("firma_cliente", "estado_ini", "estado_fin")));
		assertEquals(4, parts.size());
	}

	@Test
	public void lteVerifyIsFinalisedWithItsLabelledImagesAndSent() throws Exception {
		open("11201");
		click(R.id.cbxFinalizadoOpcFin);
		pick(inside(R.id.form_check_tablelayout_resolution), "Servicio verificado");
		List<View> items = imageItems();
		assertEquals(EnumImageCheck.values().length, items.size());
		List<String> itemPhotos = new ArrayList<String>();
		for (View item : items) {
			item.findViewById(R.id.item_image_button_capture).performClick();
			itemPhotos.add(answerCamera(form).getAbsolutePath());
		}
		takePhoto(form, R.id.btnAgregarFotoFI);
		type(form, R.id.edtCiComDCT, "5566778");
		sign(form);
		locateAndShow(-17.7630, -63.1950);
		send(R.id.fragment_form_check_button_save);

		assertSentAs("11201", EstadoForm.FINALIZADO);
		// the rows follow EnumImageCheck: measurer, facade, client, diagnostic, speed test, ...
		InstallLte saved = DaoInstallLte.getCheck(board, DaoInstallLte.queryIdWork(job("11201").getId_trabajo()));
		assertEquals(itemPhotos.subList(0, 5), Arrays.asList(saved.getPathImageMeasurer(), saved.getPathImageFacade(),
				saved.getPathImageClient(), saved.getPathImageDiagnostic(), saved.getPathImageSpeed()));
		JSONObject json = receivedForm("install_form_lte", "11201");
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals(4621, firstId(json, "tacInstalledLteResolutionTypesCollection", "idResolutionType"));
		List<String> parts = receivedParts("install_form_lte", "11201");
		assertTrue(parts.toString(), parts.containsAll(Arrays.asList("firma_cliente", "ImagenMedidorLuz",
				"ImagenFachadaCasa", "ImagenCliente", "ImageDiagnosticoMenu", "ImagenSpeedTest")));
		assertEquals(7, parts.size());

		// sent again from the detail screen, it carries the server's form id
		resend("11201", R.id.fragment_detail_form_check_button_send);
		assertEquals(job("11201").getIdWS(), receivedForm("install_form_lte", "11201").optLong("idTacInstalledLteForm"));
	}

	/**
	 * A reopened LTE verify draft with a speed-test photo still has empty ID and invoice rows, so
	 * the finalised save asks for the DNI front photo.
	 */
	@Test
	public void reopenedLteVerifyDraftStillAsksForTheIdPhotos() throws Exception {
		open("11201");
		click(R.id.cbxFinalizadoOpcFin);
		List<View> items = imageItems();
		for (View item : items.subList(0, 5)) {
			item.findViewById(R.id.item_image_button_capture).performClick();
			answerCamera(form);
		}
		items.get(5).findViewById(R.id.item_image_button_capture).performClick(); // stores the draft
		form.finish();

		form = openForm(board, "11201");
		click(R.id.cbxFinalizadoOpcFin);
		pick(inside(R.id.form_check_tablelayout_resolution), "Servicio verificado");
		assertEquals("Completar image de :" + form.getString(R.string.fc_dni_front),
				refusal(R.id.fragment_form_check_button_save));
	}

	@Test
	public void lteSaleVerificationIsFinalisedWithCoverageAndSent() throws Exception {
		open("90002");
		click(R.id.cbxFinalizadoOpcFin);
		tick(form, R.id.form_lte_check_sale_tablelayout_resolution, "Cobertura confirmada");
		click(R.id.form_lte_check_sale_radiobutton_si);
		click(R.id.form_lte_check_sale_radiobutton_indoor);
		takePhoto(form, R.id.btnAgregarFotoFI);
		type(form, R.id.edtCiComDCT, "6234567");
		sign(form);
		// within 150 m of the sale's location (-17.79512, -63.19478)
		locateAndShow(-17.7952, -63.1948);
		send(R.id.fragment_form_lte_check_sale_button_send);

		assertSentAs("90002", EstadoForm.FINALIZADO);
		JSONObject json = receivedForm("verify_form_lte", "90002");
		assertEquals("FINALIZADO", json.getString("tacState"));
		assertEquals("Si", json.getString("hasCoverage"));
		assertEquals("Indoor", json.getString("typeCoverage"));
		assertEquals(4631, firstId(json, "tacVerifiedLteResolutionTypesCollection", "idResolutionType"));
		assertEquals(2, json.getJSONArray("tacVerifiedLteImagesCollection").length());
		assertEquals(2, receivedParts("verify_form_lte", "90002").size());
	}

	/** A point picked on the map of a sale verification is checked against the sale's own location. */
	@Test
	public void saleVerificationRefusesAPickedPointFromAFixOutOfRange() {
		open("90002");
		giveDeviceLocation(form, -17.8001, -63.1948); // about 550 m from the sale
		click(R.id.btnBuscarUbicacionDatUbi);
		Fragment content = form.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		idleUntil("the map dialog with the fix", () -> {
			Fragment map = content.getChildFragmentManager().findFragmentByTag("dlgMap");
			return map != null && map.getView() != null && !text(map.getView(), R.id.txtMiUbicacionDFM).isEmpty();
		});
		View map = content.getChildFragmentManager().findFragmentByTag("dlgMap").getView();
		((MapView) map.findViewById(R.id.mapDFM)).getMap().performMapLongClick(new LatLng(-17.7952, -63.1948));
		map.findViewById(R.id.btnMiubicacionDFM).performClick();
		idle();
		assertEquals("No es encuentra dentro del rango permitido", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.txtLatitudDatUbi));
	}

	/** The finalised LTE install refuses each missing piece, in order, with the code's own text. */
	@Test
	public void lteInstallRefusesWhatIsMissingWithItsOwnMessages() throws Exception {
		open("11001");
		int save = R.id.fragment_form_install_lte_button_save;
		assertEquals("Seleccione Finalizado o Rechazado", refusal(save));
		click(R.id.cbxFinalizadoOpcFin);
		assertEquals("Describa la ubicación del equipo", refusal(save));
		type(form, R.id.form_install_lte_edittext_location_device, "Sala");
		List<EditText> serials = articleSerials();
		serials.get(0).setText("HUA-99999-9");
		assertEquals("El serial introducido de Huawei B310 (1) no coincide con el serial descrito", refusal(save));
		serials.get(0).setText("HUA-11001-1");
		assertEquals("Debe escanear o introducir el serial de Huawei B310 (2)", refusal(save));
		serials.get(1).setText("HUA-11001-2");
		assertEquals("Debe tomar las fotografías de estado", refusal(save));
		takePhoto(form, R.id.btnFotoEstadoSenIniFVisitTW);
		assertEquals("Debe tomar las fotografías de estado", refusal(save));
		takePhoto(form, R.id.btnFotoEstadoFinFVisitTW);
		assertEquals("Llene el CI del cliente", refusal(save));
		type(form, R.id.edtCiComDCT, "4567890");
		assertEquals("Debe obtener la firma del cliente", refusal(save));
		sign(form);
		assertEquals("Debe obtener la ubicación", refusal(save));

		assertEquals(EstadoForm.PENDIENTE.ordinal(), job("11001").getEstadoTrab());
		assertFalse(form.isFinishing());
	}

	/**
	 * Marking an article's serial as invalid turns the install into a rejection that needs no
	 * foreign event but an observation on that article; it is sent as RECHAZADO.
	 */
	@Test
	public void invalidSerialRejectsTheLteInstall() throws Exception {
		open("11002");
		click(R.id.cbxFinalizadoOpcFin);
		View article = ((ViewGroup) view(R.id.form_install_lte_linear_layout_article_list)).getChildAt(0);
		((CheckBox) article.findViewById(R.id.item_article_lte_check_box_serial)).setChecked(true);
		assertTrue(((CheckBox) view(R.id.cbxRechazadoOpcFin)).isChecked());
		assertFalse(((CheckBox) view(R.id.cbxFinalizadoOpcFin)).isChecked());
		EditText observation = (EditText) article.findViewById(R.id.item_article_lte_edit_text_observation);
		observation.setText("");
		int save = R.id.fragment_form_install_lte_button_save;
		assertEquals("Introducir observación en el serial marcado incorrecto (Huawei B310 (1))", refusal(save));
		observation.setText("Etiqueta ilegible");
		pick((Spinner) view(R.id.spTipoFirmaDCT), "No quiso firmar");
		type(form, R.id.edtCiComDCT, "7788990");
		locateAndShow(-17.7700, -63.1800);
		send(save);

		assertSentAs("11002", EstadoForm.RECHAZADO);
		JSONObject json = receivedForm("install_form_lte", "11002");
		assertEquals("RECHAZADO", json.getString("tacState"));
		assertEquals("No quiso firmar", json.getString("customerSign"));
		JSONObject item = json.getJSONArray("items").getJSONObject(0);
		assertTrue(item.getBoolean("invalidate"));
		assertEquals("Etiqueta ilegible", item.getString("observation"));
		assertEquals(0, json.getJSONArray("tacInstalledLteNonServiceFailuresCollection").length());
	}

	/**
	 * Online the send dialog hides "Guardar"; without a connection it offers it, and saving keeps
	 * the job on the device as EN_ESPERA, closes the form and reloads the board, sending nothing.
	 */
	@Test
	public void withoutConnectionTheRejectedLteVerifyIsSavedForLater() throws Exception {
		open("11202");
		click(R.id.cbxRechazadoOpcFin);
		pick(inside(R.id.form_visit_lte_tablelayout_data_event), "Cliente no permite el ingreso");
		pick((Spinner) view(R.id.spTipoFirmaDCT), "No aplica");
		locateAndShow(-17.7800, -63.1700);
		click(R.id.fragment_form_check_button_save);
		Dialog options = shownDialog();
		assertEquals(View.GONE, options.findViewById(R.id.btnCancelarDInf).getVisibility());
		options.findViewById(R.id.imgBackDInf).performClick();
		idle();

		goOffline(board);
		click(R.id.fragment_form_check_button_save);
		options = shownDialog();
		assertEquals(View.VISIBLE, options.findViewById(R.id.btnCancelarDInf).getVisibility());
		options.findViewById(R.id.btnCancelarDInf).performClick();
		idle();
		assertEquals("¿Está seguro de guardar la información en el dispositivo?", informationMessage(shownDialog()));
		accept(shownDialog());

		assertEquals(EstadoForm.EN_ESPERA.ordinal(), job("11202").getEstadoTrab());
		assertTrue(form.isFinishing());
		assertTrue(listed(board, 1, "11202"));
		assertNull(findReceivedForm("install_form_lte", "tac", "11202"));
	}

	/**
	 * An expired session and a server that can't be reached leave the job pending with the code's
	 * toasts; after three failed sends the dialog offers saving on the device.
	 */
	@Test
	public void failedSendsOfTheSaleVerificationKeepItPending() throws Exception {
		open("90008");
		click(R.id.cbxFinalizadoOpcFin);
		tick(form, R.id.form_lte_check_sale_tablelayout_resolution, "Cobertura con observaciones");
		click(R.id.form_lte_check_sale_radiobutton_no);
		pick((Spinner) view(R.id.spTipoFirmaDCT), "No quiso firmar");
		type(form, R.id.edtCiComDCT, "8891234");
		locateAndShow(-17.7834, -63.1822);
		int save = R.id.fragment_form_lte_check_sale_button_send;

		storeSessionId(board, "caducada");
		assertEquals("Sesión inválida, debe iniciar sesión nuevamente", sendFailing(save));
		pointAtUnreachableBackend();
		assertEquals("Tiempo de conexión excedido, intente nuevamente", sendFailing(save));
		assertEquals("Tiempo de conexión excedido, intente nuevamente", sendFailing(save));
		pointAtBackend();

		click(save);
		Dialog options = shownDialog();
		assertEquals("Desea enviar datos o guardalos en el dipositivo", informationMessage(options));
		assertEquals(View.VISIBLE, options.findViewById(R.id.btnCancelarDInf).getVisibility());
		assertEquals(EstadoForm.PENDIENTE.ordinal(), job("90008").getEstadoTrab());
		assertFalse(form.isFinishing());
		assertNull(findReceivedForm("verify_form_lte", "tac", "90008"));
	}

	/** Turning the phone keeps the LTE install and complaint forms on their job. */
	@Test
	public void lteFormsKeepTheirJobWhenThePhoneTurns() {
		board = board(TECNICO, TECNICO_PASS);
		for (String tac : new String[] { "11001", "11101" }) {
			ActivityController<ActivityFormulario> turned = Robolectric.buildActivity(ActivityFormulario.class,
					tapRow(board, 0, tac)).setup().recreate();
			idle();
			assertEquals(tac, text(turned.get(), R.id.txtNumTacFI));
		}
	}

	// ------------------------------------------------------------------------------------ steps

	/** Puts the sent job back to waiting, opens its detail from the board and sends it again. */
	private void resend(String tac, int sendButton) {
		Trabajos trabajo = job(tac);
		trabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
		DaoTrabajo.update(board, trabajo);
		board.actualizar();
		ActivityDetalleForm detail = start(ActivityDetalleForm.class, tapRow(board, 1, tac));
		TestSupport.click(detail, sendButton);
		acceptDialogsUntilClosed(detail);
	}

	private void open(String tac) {
		board = board(TECNICO, TECNICO_PASS);
		form = openForm(board, tac);
		// the phone's data connection: LTE
		goOnline(board, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) form.findViewById(id);
	}

	/** Clicks the view; a CheckBox is checked. */
	private void click(int id) {
		View v = view(id);
		if (v instanceof CheckBox)
			((CheckBox) v).setChecked(true);
		else
			v.performClick();
		idle();
	}

	/** The classifier combo inside the given table. */
	private Spinner inside(int tableId) {
		return (Spinner) ((View) view(tableId)).findViewById(R.id.spDesSubItenCombo);
	}

	private List<EditText> articleSerials() {
		ViewGroup list = view(R.id.form_install_lte_linear_layout_article_list);
		List<EditText> serials = new ArrayList<EditText>();
		for (int i = 0; i < list.getChildCount(); i++)
			serials.add((EditText) list.getChildAt(i).findViewById(R.id.item_article_lte_edit_text_verify_serial));
		return serials;
	}

	/** Presses "Escanear serial" and answers the phone's barcode scanner with the code. */
	private void scan(String code) {
		click(R.id.form_install_lte_linear_layout_scaner);
		ShadowActivity.IntentForResult scanner = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scanner == null ? null : scanner.intent.getAction());
		shadowOf(form).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		idle();
	}

	/** The labelled image rows of the LTE verify form. */
	private List<View> imageItems() {
		ViewGroup list = view(R.id.form_check_linearlayout_image_data);
		List<View> items = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.item_image_button_capture) != null)
				items.add(list.getChildAt(i));
		return items;
	}

	/**
	 * Accepts the device's fix in the map of the form's location button; the form's latitude and
	 * longitude must then show it.
	 */
	private void locateAndShow(double latitude, double longitude) {
		locate(form, R.id.btnBuscarUbicacionDatUbi, latitude, longitude);
		assertEquals(String.valueOf(latitude), text(form, R.id.txtLatitudDatUbi));
		assertEquals(String.valueOf(longitude), text(form, R.id.txtLongitudDatUbi));
	}

	/** Presses the form's save button, chooses Enviar and confirms. */
	private void send(int saveButton) {
		click(saveButton);
		for (int step = 0; step < 2; step++) {
			Dialog dialog = shownInformationDialog();
			if (dialog == null)
				throw new AssertionError("no send dialog; toast: " + ShadowToast.getTextOfLatestToast());
			accept(dialog);
		}
	}

	/** Sends and returns the toast the form answers the failed send with. */
	private String sendFailing(int saveButton) {
		int toasts = ShadowToast.shownToastCount();
		send(saveButton);
		idleUntil("the send's reply", () -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Presses save and returns the message the form refuses with: its UtilMensaje dialog, or the
	 * toast of the client-data check. No send dialog may open.
	 */
	private String refusal(int saveButton) {
		Toast before = ShadowToast.getLatestToast();
		click(saveButton);
		Dialog dialog = shownDialog();
		if (dialog instanceof AlertDialog) {
			dialog.dismiss();
			return alertMessage(dialog);
		}
		assertNull("the form went on to send", dialog);
		assertTrue("no refusal", ShadowToast.getLatestToast() != before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The job reaches its state in SQLite, the form closes and the board reloads listing it as closed. */
	private void assertSentAs(String tac, EstadoForm state) {
		idleUntil("the job " + state, () -> job(tac).getEstadoTrab() == state.ordinal());
		idleUntil("the form to close", () -> form.isFinishing());
		assertTrue("the board lists " + tac + " as closed", listed(board, 2, tac));
	}

	/** Names of the file parts received with the form. */
	private static List<String> receivedParts(String path, String tac) throws Exception {
		List<String> names = new ArrayList<String>();
		for (String line : partsText(receivedFormDir(path, tac)).split("\n"))
			if (!line.isEmpty())
				names.add(line.split("\t")[0]);
		return names;
	}
}
