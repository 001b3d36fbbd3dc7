/*
 * Covers the sales rep's side of the app against the test backend. requestBoard logs in as the rep
 * and waits for ActivityRequestCheck, whose expandable list groups LteVerify rows under NUEVO,
 * PENDIENTE DE ENVIO and ENVIADO. create adds a row through the Crear dialog, tapRow opens a row
 * in ActivityFormulario, and content returns the fragment shown there. Forms are filled with fill,
 * pickLocation and photos, then sent. The backend's received submission is compared through
 * receivedRequest, and the local row state through lteVerify. verifyAsTechnician posts a
 * verification straight to the backend over HTTP, so the board's Actualizar can pull it down.
 */
package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.dialog.DialogFragmentMapSelectLocation;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.mod.fragment.checkf.FragmentPreInstallLte;
import com.zenlavia.solutionviva.mod.fragment.checkf.FragmentRequestCheck;
import com.zenlavia.solutionviva.net.Conexion;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sales rep's jobs: the request board, creating a request, filling in and sending a
 * coverage request, and the pre-install capture, from the login against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

	/**
	 * Group positions in the board's expandable list, in the order groupLabel reads them.
	 */
	private static final int NUEVO = 0, PENDIENTE_ENVIO = 1, ENVIADO = 2;

	/**
	 * At login the ENVIADO group holds 8 requests. The search filter's fifth item narrows it to
	 * the three tacs checked below.
	 */
	@Test
	public void boardGroupsTheRequestsFiltersTheSentOnesAndOpensARequest() {
		ActivityRequestCheck board = requestBoard();

		assertEquals("NUEVO 0", groupLabel(board, NUEVO));
		assertEquals("PENDIENTE DE ENVIO 0", groupLabel(board, PENDIENTE_ENVIO));
		assertEquals("ENVIADO 8", groupLabel(board, ENVIADO));
		// The NUEVO group shows no search icon, while ENVIADO has one.
		assertEquals(View.GONE, groupView(board, NUEVO).findViewById(R.id.item_section_imageview_search).getVisibility());

		groupView(board, ENVIADO).findViewById(R.id.item_section_imageview_search).performClick();
		AlertDialog filter = (AlertDialog) shownDialog();
		shadowOf(filter).clickOnItem(4); // ASIGNADO
		idle();
		assertEquals("ENVIADO 3", groupLabel(board, ENVIADO));
		assertEquals("[90002, 90003, 90008]", tacs(board, ENVIADO).toString());

		// Opening a sent request starts ActivityFormulario as a request check with action 0,
		// filled with the stored customer.
		Intent open = tapRow(board, ENVIADO, "90002");
		assertEquals(TipoFormulario.IFIXED_REQUEST_CHECK.name(), open.getStringExtra(Conexion.str_NAME_TIPO_FORMULARIO));
		assertEquals(0, open.getIntExtra(Conexion.str_ACTION_FORM, -1));
		Fragment form = content(start(ActivityFormulario.class, open));
		assertTrue(form instanceof FragmentRequestCheck);
		assertEquals("90002", text(form.getView(), R.id.form_request_check_textview_tac));
		assertEquals("Ricardo Vaca", text(form.getView(), R.id.form_request_check_edittext_name_client));
	}

	/**
	 * One request and one pre-install row are created. They start as REGISTRADO and
	 * PRE_INSTALACION, both counted under NUEVO, and ENVIADO stays at 8.
	 */
	@Test
	public void createStoresARequestOrAPreInstallRowThatTheBoardShowsAndOpens() {
		ActivityRequestCheck board = requestBoard();

		long request = create(board, R.id.dialog_create_form_radiobutton_request);
		long preInstall = create(board, R.id.dialog_create_form_radiobutton_pre_install);

		assertEquals(EstadoForm.REGISTRADO.name(), lteVerify(board, request).getTacState());
		assertEquals(EstadoForm.PRE_INSTALACION.name(), lteVerify(board, preInstall).getTacState());
		assertEquals("NUEVO 2", groupLabel(board, NUEVO));
		assertEquals("ENVIADO 8", groupLabel(board, ENVIADO));
		// New rows are found by their job id, passed as a Long.
		assertTrue(content(start(ActivityFormulario.class, tapRow(board, NUEVO, request))) instanceof FragmentRequestCheck);
		Intent open = tapRow(board, NUEVO, preInstall);
		assertEquals(TipoFormulario.IFIXED_PRE_INSTALL.name(), open.getStringExtra(Conexion.str_NAME_TIPO_FORMULARIO));
		assertTrue(content(start(ActivityFormulario.class, open)) instanceof FragmentPreInstallLte);
	}

	/**
	 * Online send. The marker is dragged away from the device's point, two photos are taken and
	 * the first is deleted, then the request is sent.
	 */
	@Test
	public void requestFilledInOnlineIsSentAndGetsTheServersTac() throws Exception {
		ActivityRequestCheck board = requestBoard();
		long id = create(board, R.id.dialog_create_form_radiobutton_request);
		ActivityFormulario form = start(ActivityFormulario.class, tapRow(board, NUEVO, id));
		Fragment fragment = content(form);

		fill(fragment, "Lucía Ibáñez", "70011223");
		// The device reports one point and the marker is dragged to another. The sent latitude and
		// longitude must be the dragged point.
		pickLocation(fragment, -17.76521, -63.19614, new LatLng(-17.7834, -63.1812));
		assertEquals("Santa Cruz de la Sierra", text(fragment.getView(), R.id.form_request_check_textview_city));
		assertEquals("Calle Ingavi, Casco Viejo", text(fragment.getView(), R.id.form_request_check_textview_address));
		takePhoto(form, R.id.btnAgregarFotoFI);
		File photo = takePhoto(form, R.id.btnAgregarFotoFI);
		// the first photo is removed again in the photo viewer
		((Gallery) fragment.getView().findViewById(R.id.glFotografiaFI)).performItemClick(null, 0, 0);
		Dialog viewer = shownDialog();
		viewer.findViewById(R.id.imEliminarDI).performClick();
		viewer.findViewById(R.id.btnEfectuarCambiosDI).performClick();
		fragment.getView().findViewById(R.id.fragment_form_request_check_button_send).performClick();
		idleUntil("the request sent", form::isFinishing);

		JSONObject sent = formJson(receivedRequest("Lucía Ibáñez"));
		assertEquals("70011223", sent.getString("phoneContact"));
		// The form shows the full city name, but the department sent is "Santa Cruz".
		assertEquals("Santa Cruz", sent.getString("departamentName"));
		assertEquals("Calle Ingavi, Casco Viejo", sent.getString("customerAddress"));
		assertEquals(-17.7834, sent.getDouble("latitude"), 1e-9);
		assertEquals(-63.1812, sent.getDouble("longitude"), 1e-9);
		assertEquals("Casa de rejas negras", sent.getString("customerAddressObs"));
		// The outgoing JSON carries no tac. The tac read back at the end comes from the server and
		// must be above 90008.
		assertFalse(sent.has("tac"));
		assertEquals(1, sent.getJSONArray("images").length());
		String code = sent.getJSONArray("images").getJSONObject(0).getString("mobileCode");
		assertTrue(code.startsWith(photo.getName()));
		// The parts text of the submission must begin with the single image's mobileCode followed
		// by a tab.
		assertTrue(partsText(receivedRequest("Lucía Ibáñez")).startsWith(code + "\t"));
		LteVerify row = lteVerify(board, id);
		assertEquals(EstadoForm.PENDIENTE.name(), row.getTacState());
		String tac = DaoTrabajo.getTrabajo(board, id).getTac();
		assertTrue(tac, Long.parseLong(tac) > 90008);
		// The sent request joins the 8 preloaded rows in ENVIADO, giving 9.
		assertEquals("ENVIADO 9", groupLabel(board, ENVIADO));
	}

	/**
	 * Offline send: the request is queued as PENDIENTE_ENVIO, locked against edits, refused while
	 * still offline, and sent once connectivity is back.
	 */
	@Test
	public void requestFilledInOfflineWaitsAndIsSentWhenReopened() throws Exception {
		ActivityRequestCheck board = requestBoard();
		long id = create(board, R.id.dialog_create_form_radiobutton_request);
		ActivityFormulario form = start(ActivityFormulario.class, tapRow(board, NUEVO, id));
		Fragment fragment = content(form);
		fill(fragment, "Pedro Suárez", "70044556");
		pickLocation(fragment, -17.7509, -63.176, null);

		// Going offline through the board's Context is enough for the form's send to find no
		// network.
		NetworkInfo network = goOffline(board);
		fragment.getView().findViewById(R.id.fragment_form_request_check_button_send).performClick();
		// Accepting the dialog closes the form and moves the row to PENDIENTE DE ENVIO.
		accept(shownDialog());
		assertTrue(form.isFinishing());
		assertEquals(EstadoForm.PENDIENTE_ENVIO.name(), lteVerify(board, id).getTacState());
		assertEquals("PENDIENTE DE ENVIO 1", groupLabel(board, PENDIENTE_ENVIO));

		form = start(ActivityFormulario.class, tapRow(board, PENDIENTE_ENVIO, id));
		View view = content(form).getView();
		// queued: no change can be made any more, only Enviar
		for (int input : new int[] { R.id.form_request_check_edittext_name_client, R.id.form_request_check_edittext_reference_phone,
				R.id.form_request_check_edittext_obs_address, R.id.btnBuscarUbicacionDatUbi, R.id.btnAgregarFotoFI,
				R.id.btnAgregarImagenFI, R.id.imgComentarioItemCom })
			assertFalse(view.findViewById(input).isEnabled());
		View send = view.findViewById(R.id.fragment_form_request_check_button_send);
		send.performClick();
		// While offline, pressing Enviar only shows the sin_internet toast. The same button sends
		// once goOnline has restored the network.
		assertEquals(board.getString(R.string.sin_internet), ShadowToast.getTextOfLatestToast());
		goOnline(board, network);
		send.performClick();
		idleUntil("the request sent", form::isFinishing);

		// With no marker drag, the address comes from reverse geocoding of the device's point.
		assertEquals("Av. Cristo Redentor, Norte", formJson(receivedRequest("Pedro Suárez")).getString("customerAddress"));
		assertEquals(EstadoForm.PENDIENTE.name(), lteVerify(board, id).getTacState());
		assertNotNull(DaoTrabajo.getTrabajo(board, id).getTac());
		assertEquals("PENDIENTE DE ENVIO 0", groupLabel(board, PENDIENTE_ENVIO));
	}

	/**
	 * Validation order: the customer name is checked before the location, and a refused send
	 * leaves the row REGISTRADO.
	 */
	@Test
	public void sendRefusesARequestWithoutCustomerNameOrLocation() {
		ActivityRequestCheck board = requestBoard();
		long id = create(board, R.id.dialog_create_form_radiobutton_request);
		Fragment fragment = content(start(ActivityFormulario.class, tapRow(board, NUEVO, id)));
		View send = fragment.getView().findViewById(R.id.fragment_form_request_check_button_send);

		send.performClick();
		assertEquals(board.getString(R.string.msg_introduce_name_client), alertMessage(shownDialog()));
		// The first alert is dismissed so shownDialog returns the location alert next.
		shownDialog().dismiss();
		fill(fragment, "Ana Rojas", "70000001");
		send.performClick();
		assertEquals(board.getString(R.string.msg_ubicacion_no_encontrada), alertMessage(shownDialog()));
		assertEquals(EstadoForm.REGISTRADO.name(), lteVerify(board, id).getTacState());
	}

	/**
	 * Tac 90005 shows its coverage section with Si and Indoor ticked and disabled. 90006, with No,
	 * hides the indoor/outdoor group. 90001 shows no coverage section at all.
	 */
	@Test
	public void resolvedRequestsShowTheirCoverage() {
		ActivityRequestCheck board = requestBoard();

		Fragment covered = content(start(ActivityFormulario.class, tapRow(board, ENVIADO, "90005")));
		assertEquals(View.VISIBLE, covered.getView().findViewById(R.id.form_request_check_linearlayout_data_coverage).getVisibility());
		assertTrue(checked(covered, R.id.form_request_check_radiobutton_radio_si));
		assertTrue(checked(covered, R.id.form_request_check_radiobutton_radio_indoor));
		assertFalse(covered.getView().findViewById(R.id.form_request_check_radiobutton_radio_si).isEnabled());

		Fragment rejected = content(start(ActivityFormulario.class, tapRow(board, ENVIADO, "90006")));
		assertTrue(checked(rejected, R.id.form_request_check_radiobutton_radio_no));
		assertEquals(View.GONE, rejected.getView().findViewById(R.id.form_request_check_radiogroup_io).getVisibility());

		Fragment pending = content(start(ActivityFormulario.class, tapRow(board, ENVIADO, "90001")));
		assertEquals(View.GONE, pending.getView().findViewById(R.id.form_request_check_linearlayout_data_coverage).getVisibility());
	}

	/**
	 * A verification posted before the rep's first download, and another posted after it, must
	 * both appear FINALIZADO with outdoor coverage. ENVIADO stays at 8 and still lists 90004, so
	 * the rows are updated in place.
	 */
	@Test
	public void actualizarTakesTheTechniciansVerificationOfARequest() throws Exception {
		verifyAsTechnician("90008"); // before the sales rep's download: a request new to his phone
		ActivityRequestCheck board = requestBoard();
		assertFinalizedWithOutdoorCoverage(board, "90008");
		verifyAsTechnician("90002"); // after it: a request his phone already has
		pressMenuItem(board, R.string.actualizar);
		idleUntil("the download", () -> board.getString(R.string.actualizacion_existosa)
				.equals(ShadowToast.getTextOfLatestToast()));

		assertFinalizedWithOutdoorCoverage(board, "90002");
		assertEquals("ENVIADO 8", groupLabel(board, ENVIADO));
		assertTrue(tacs(board, ENVIADO).contains("90004"));
	}

	/**
	 * The eight image slots alternate: even indexes use the camera, odd ones the gallery.
	 */
	@Test
	public void preInstallTakesEightImagesFromCameraOrGalleryAndShowsTheLocation() throws Exception {
		ActivityRequestCheck board = requestBoard();
		long id = create(board, R.id.dialog_create_form_radiobutton_pre_install);
		ActivityFormulario form = start(ActivityFormulario.class, tapRow(board, NUEVO, id));
		Fragment fragment = content(form);
		int[] options = { R.id.dialog_select_image_radiobutton_client, R.id.dialog_select_image_radiobutton_diagnostic,
				R.id.dialog_select_image_radiobutton_dni_front, R.id.dialog_select_image_radiobutton_dni_back,
				R.id.dialog_select_image_radiobutton_facade, R.id.dialog_select_image_radiobutton_invoice_ligth,
				R.id.dialog_select_image_radiobutton_measurer, R.id.dialog_select_image_radiobutton_speed };
		int[] slots = { R.id.form_pre_install_lte_imageview_client, R.id.form_pre_install_lte_imageview_diagnostic,
				R.id.form_pre_install_lte_imageview_dni_front, R.id.form_pre_install_lte_imageview_dni_reverse,
				R.id.form_pre_install_lte_imageview_facade, R.id.form_pre_install_lte_imageview_invoice,
				R.id.form_pre_install_lte_imageview_measurer, R.id.form_pre_install_lte_imageview_speed };

		for (int i = 0; i < slots.length; i++) {
			// Camera shots come back 40 pixels wide, and gallery files are written 20 + i wide.
			// For example, slot 3 must show a 23-pixel image.
			boolean camera = i % 2 == 0;
			fragment.getView().findViewById(camera ? R.id.form_pre_install_lte_linearlayout_camera
					: R.id.form_pre_install_lte_linearlayout_gallery).performClick();
			Dialog select = shownDialog();
			((CompoundButton) select.findViewById(options[i])).setChecked(true);
			select.findViewById(R.id.dialog_select_image_button_aceppt).performClick();
			if (camera) {
				answerCamera(form);
			} else {
				ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
				// The gallery picker must be started with SELECT_IMAGE_GALLERY. Its result carries
				// the file URI of the prepared JPEG as data.
				assertEquals(Conexion.SELECT_IMAGE_GALLERY, picker.requestCode);
				shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK,
						new Intent().setData(Uri.fromFile(jpeg(form, 20 + i))));
				idle();
			}
			// The selection dialog must have closed after the image arrived.
			assertFalse(select.isShowing());
			assertEquals("slot " + i, camera ? 40 : 20 + i, shownWidth(fragment, slots[i]));
		}

		// No drag here, so the device's point fills the latitude field and is reverse geocoded to
		// the city and address.
		pickLocation(fragment, -16.9121, -62.6184, null);
		assertEquals("-16.9121", text(fragment.getView(), R.id.txtLatitudDatUbi));
		assertEquals("San Julián", text(fragment.getView(), R.id.form_pre_install_lte_textview_city));
		assertEquals("Av. Principal, Centro", text(fragment.getView(), R.id.form_pre_install_lte_textview_address));
	}

	/**
	 * A photo taken while the pre-install screen is rebuilt (the phone turned) lands in the slot
	 * chosen before; leaving the screen while its address is looked up is harmless.
	 */
	@Test
	public void preInstallSurvivesBeingRebuiltOrLeftWhileWaiting() throws Exception {
		// A controller is used instead of start so the same screen can be recreated and later
		// destroyed.
		ActivityRequestCheck board = requestBoard();
		long id = create(board, R.id.dialog_create_form_radiobutton_pre_install);
		ActivityController<ActivityFormulario> screen = Robolectric.buildActivity(ActivityFormulario.class,
				tapRow(board, NUEVO, id)).setup();
		content(screen.get()).getView().findViewById(R.id.form_pre_install_lte_linearlayout_camera).performClick();
		Dialog select = shownDialog();
		((CompoundButton) select.findViewById(R.id.dialog_select_image_radiobutton_speed)).setChecked(true);
		select.findViewById(R.id.dialog_select_image_button_aceppt).performClick();
		// The camera intent is captured before the recreate. After it, a blue 40-pixel JPEG is
		// written to the intent's EXTRA_OUTPUT path, and the result goes to the new activity
		// instance.
		ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		screen.recreate();
		writeJpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, Color.BLUE);
		shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(40, shownWidth(content(screen.get()), R.id.form_pre_install_lte_imageview_speed));

		// The same controller then serves for leaving the rebuilt screen during the address
		// lookup.
		leaveDuringTheAddressLookup(screen);
	}

	/** Leaving a new request's screen while the address of its point is looked up is harmless. */
	@Test
	public void requestLeftDuringTheAddressLookup() {
		ActivityRequestCheck board = requestBoard();
		long id = create(board, R.id.dialog_create_form_radiobutton_request);
		leaveDuringTheAddressLookup(Robolectric.buildActivity(ActivityFormulario.class, tapRow(board, NUEVO, id)).setup());
	}

	/** Turning the phone rebuilds the request board with its groups. */
	@Test
	public void requestBoardIsRebuiltWhenThePhoneTurns() {
		// The board is built through a controller from the login intent so it can be recreated.
		// The test waits for its adapter both before and after the recreate.
		ActivityController<ActivityRequestCheck> turned = Robolectric.buildActivity(ActivityRequestCheck.class,
				login(VENDEDOR, VENDEDOR_PASS)).setup();
		idleUntil("the request board", () -> list(turned.get()) != null && list(turned.get()).getExpandableListAdapter() != null);
		turned.recreate();
		idleUntil("the turned board", () -> list(turned.get()) != null && list(turned.get()).getExpandableListAdapter() != null);
		assertEquals("ENVIADO 8", groupLabel(turned.get(), ENVIADO));
	}

	// ----------------------------------------------------------------------------------- steps

	/** Logs in as the sales rep and starts his home screen, waiting until the download ends. */
	private static ActivityRequestCheck requestBoard() {
		// The sales rep's login must lead to ActivityRequestCheck. Its list and adapter appear
		// only after the download, hence the wait.
		Intent intent = login(VENDEDOR, VENDEDOR_PASS);
		assertEquals(ActivityRequestCheck.class.getName(), intent.getComponent().getClassName());
		ActivityRequestCheck board = start(ActivityRequestCheck.class, intent);
		idleUntil("the request board", () -> list(board) != null && list(board).getExpandableListAdapter() != null);
		return board;
	}

	private static ExpandableListView list(Activity board) {
		// findViewById yields null until the board's list fragment is laid out, which is why the
		// waits test for null first.
		return (ExpandableListView) board.findViewById(R.id.fragment_lsit_expand_request_check_expand);
	}

	private static View groupView(Activity board, int group) {
		// Builds a fresh group view from the adapter, with no view to recycle, so it reflects the
		// adapter's current data.
		return list(board).getExpandableListAdapter().getGroupView(group, false, null, list(board));
	}

	private static String groupLabel(Activity board, int group) {
		// Idling first lets pending list updates land. The result joins section name and count
		// with a space, for example "ENVIADO 8".
		idle();
		View view = groupView(board, group);
		return text(view, R.id.txtSectionItemS) + " " + text(view, R.id.txtCantidadItemS);
	}

	private static List<String> tacs(Activity board, int group) {
		ExpandableListAdapter adapter = list(board).getExpandableListAdapter();
		List<String> tacs = new ArrayList<>();
		// Tacs are collected in adapter order, which the filter test compares as a list string.
		for (int i = 0; i < adapter.getChildrenCount(group); i++)
			tacs.add(text(adapter.getChildView(group, i, false, null, list(board)), R.id.item_request_check_textview_tac));
		return tacs;
	}

	/** Taps the row of this tac (a String) or job id (a Long) and returns the intent it starts. */
	private static Intent tapRow(Activity board, int group, Object tacOrId) {
		ExpandableListAdapter adapter = list(board).getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			LteVerify row = (LteVerify) adapter.getChild(group, i);
			View view = adapter.getChildView(group, i, false, null, list(board));
			String tac = text(view, R.id.item_request_check_textview_tac);
			// Only the first row whose tac text or job id matches is clicked. A Long argument can
			// match only the id, and a String only the tac text.
			if (tacOrId.equals(tac) || tacOrId.equals(row.getIdTrabajo())) {
				view.performClick();
				Intent intent = shadowOf(board).getNextStartedActivity();
				assertEquals(ActivityFormulario.class.getName(), intent.getComponent().getClassName());
				return intent;
			}
		}
		throw new AssertionError("no row " + tacOrId + " in group " + group);
	}

	/** Crear, picks the kind of form in DialogCreateForm and returns the new job's id. */
	private static long create(ActivityRequestCheck board, int option) {
		// Ids are read before and after the Crear dialog. The new row is taken to be the one with
		// the largest id, which must have grown.
		long before = lastJob(board);
		pressMenuItem(board, R.string.create);
		Dialog dialog = shownDialog();
		((CompoundButton) dialog.findViewById(option)).setChecked(true);
		dialog.findViewById(R.id.dialog_create_form_button_aceppt).performClick();
		idle();
		assertFalse(dialog.isShowing());
		long id = lastJob(board);
		assertTrue(id > before);
		return id;
	}

	private static long lastJob(Context context) {
		// Returns the largest idTrabajo among all rows, or 0 when there are none.
		long last = 0;
		for (LteVerify row : DaoLteVerify.getListArrayLteRequestCheck(context, "1=1"))
			last = Math.max(last, row.getIdTrabajo());
		return last;
	}

	private static LteVerify lteVerify(Context context, long idTrabajo) {
		return DaoLteVerify.getLteRequestCheck(context, DaoLteVerify.queryIdTrabajo(idTrabajo));
	}

	private static Fragment content(ActivityFormulario form) {
		// Idling first lets pending fragment transactions finish before the content frame is read.
		idle();
		return form.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static boolean checked(Fragment fragment, int id) {
		return ((CompoundButton) fragment.getView().findViewById(id)).isChecked();
	}

	private static void fill(Fragment fragment, String name, String phone) {
		((EditText) fragment.getView().findViewById(R.id.form_request_check_edittext_name_client)).setText(name);
		((EditText) fragment.getView().findViewById(R.id.form_request_check_edittext_reference_phone)).setText(phone);
		((EditText) fragment.getView().findViewById(R.id.form_request_check_edittext_obs_address)).setText("Casa de rejas negras");
	}

	/**
	 * Opens the map from the form's location button with the device at (lat, lon), stops following
	 * it, drags the marker to moveTo (unless null), accepts, and waits for the reverse geocoder.
	 */
	private static void pickLocation(Fragment fragment, double lat, double lon, LatLng moveTo) {
		// The device location is set first so the map opens there. The stop button ends following,
		// so a later location update does not undo the drag. The wait ends when the address text,
		// whose view depends on the fragment type, is no longer empty.
		giveDeviceLocation(fragment.getActivity(), lat, lon);
		fragment.getView().findViewById(R.id.btnBuscarUbicacionDatUbi).performClick();
		idle();
		DialogFragmentMapSelectLocation map = (DialogFragmentMapSelectLocation) fragment.getChildFragmentManager()
				.findFragmentByTag("dlgMap");
		View view = map.getView();
		GoogleMap googleMap = ((MapView) view.findViewById(R.id.dialog_fragment_map_select_mapview)).getMap();
		view.findViewById(R.id.dialog_fragment_map_select_button_stop).performClick();
		if (moveTo != null)
			assertTrue(googleMap.dragMarker(googleMap.getMarkers().get(0), moveTo));
		view.findViewById(R.id.dialog_fragment_map_select_button_accept).performClick();
		idle();
		assertFalse(map.isAdded());
		int address = fragment instanceof FragmentPreInstallLte ? R.id.form_pre_install_lte_textview_address
				: R.id.form_request_check_textview_address;
		idleUntil("the address", () -> !text(fragment.getView(), address).isEmpty());
	}

	/**
	 * Picks a point on the form's map with the phone offline, so the address lookup fails and
	 * would say so, and leaves the screen before the lookup ends.
	 */
	private static void leaveDuringTheAddressLookup(ActivityController<ActivityFormulario> screen) {
		// Connectivity is cut after following stops but before Accept, so the address lookup
		// fails. The lookup dialog is taken right after Accept and the screen is destroyed at
		// once. The wait then ends when that dialog is no longer showing.
		Fragment fragment = content(screen.get());
		giveDeviceLocation(screen.get(), -16.9121, -62.6184);
		fragment.getView().findViewById(R.id.btnBuscarUbicacionDatUbi).performClick();
		idle();
		View map = fragment.getChildFragmentManager().findFragmentByTag("dlgMap").getView();
		map.findViewById(R.id.dialog_fragment_map_select_button_stop).performClick();
		goOffline(screen.get());
		map.findViewById(R.id.dialog_fragment_map_select_button_accept).performClick();
		Dialog lookup = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		idleUntil("the end of the address lookup", () -> !lookup.isShowing());
	}

	/** A JPEG of this width in the app's files, as a gallery would hand back. */
	private static File jpeg(Context context, int width) throws Exception {
		// Temp files go into the app's files directory and are painted red, unlike the blue camera
		// shot.
		File file = File.createTempFile("gallery", ".jpg", context.getFilesDir());
		writeJpeg(file, width, Color.RED);
		return file;
	}

	/** Width of the image shown in a slot. */
	private static int shownWidth(Fragment fragment, int slot) {
		// Reads the width of the bitmap the slot displays. The cast fails if the slot holds no
		// BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) fragment.getView().findViewById(slot)).getDrawable()).getBitmap().getWidth();
	}

	/** Opens the sent request: FINALIZADO, with coverage "Si" and "Outdoor" ticked. */
	private static void assertFinalizedWithOutdoorCoverage(ActivityRequestCheck board, String tac) {
		Fragment form = content(start(ActivityFormulario.class, tapRow(board, ENVIADO, tac)));
		assertEquals(EstadoForm.FINALIZADO.name(), text(form.getView(), R.id.form_request_check_textview_state));
		assertTrue(checked(form, R.id.form_request_check_radiobutton_radio_si));
		assertTrue(checked(form, R.id.form_request_check_radiobutton_radio_outdoor));
	}

	/** The technician's phone logs in and sends its verification of the request: "Si", outdoor. */
	private static void verifyAsTechnician(String tac) throws Exception {
		pointAtBackend(); // a new test's stand-in forgets earlier forms here, not at a later login
		// The backend root comes from the "backend" system property.
		String services = System.getProperty("backend") + "/custsupport/services/mobile/";
		HttpURLConnection login = (HttpURLConnection) new URL(services + "login?username=" + TECNICO + "&password="
				+ TECNICO_PASS + "&imei=1&mobile_date=01-01-2015%2000:00").openConnection();
		assertEquals(200, login.getResponseCode());
		HttpURLConnection post = (HttpURLConnection) new URL(services + "verify_form_lte").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
		// The multipart body is written by hand with the boundary "part" and a single "json" field
		// holding the verification.
		post.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
		String json = new JSONObject().put("tac", tac).put("tacState", "FINALIZADO").put("hasCoverage", "Si")
				.put("typeCoverage", "Outdoor").toString();
		try (OutputStream out = post.getOutputStream()) {
			out.write(("--part\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n" + json + "\r\n--part--\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		// The backend's reply must contain "success":true for the verification to count.
		assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"success\":true"));
	}

	/** The request that the stand-in received for this customer. */
	private static File receivedRequest(String customer) throws Exception {
		// The request is found among verify_sale_form_lte submissions by its customerName. A null
		// result becomes an AssertionError naming the customer.
		File received = findReceivedForm("verify_sale_form_lte", "customerName", customer);
		if (received == null)
			throw new AssertionError("no request of " + customer + " received");
		return received;
	}
}
