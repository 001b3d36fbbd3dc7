package com.zenlavia.solutionviva;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock.OnCreatePanelMenuListener;
import com.actionbarsherlock.ActionBarSherlock.OnMenuItemSelectedListener;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.expandlist.Child;
import com.zenlavia.solutionviva.net.Conexion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the job tests: the backend stand-in (stubs/backend) named by the system property
 * "backend" (http://127.0.0.1:PORT, set by stubs/backend/serve.sh), waiting for the app's background
 * work, answering its dialogs, logging in through ActvityLogin as the app does, filling in and
 * sending a form, the device's state (location, connection, signal) and the forms the stand-in
 * received (in the folder named by the system property "backend.received").
 */
public final class TestSupport {

	public static final String TECNICO = "tecnico1", TECNICO_PASS = "tec1-2015";
	public static final String TECNICO2 = "tecnico2", TECNICO2_PASS = "tec2-2015";
	public static final String VENDEDOR = "vendedor1", VENDEDOR_PASS = "ven1-2015";

	private TestSupport() {}

	/** The application of the test that last pointed the app at the stand-in. */
	private static Context testApplication;

	/**
	 * Points the app at the stand-in; the app's own defaults stay in Conexion. A new test (a new
	 * application) starts with a stand-in that remembers no form: the ones received before are moved
	 * into the received folder's "earlier" folder, which the stand-in does not read.
	 */
	public static void pointAtBackend() {
		String host = System.getProperty("backend");
		if (host != null && !host.isEmpty()) {
			Conexion.DIRECCION_URL = host + "/custsupport/services/";
			Conexion.URL_ADDRESS_LOCATION = host + "/geoservice/ReverseGeocoder?action=point";
		}
		String received = System.getProperty("backend.received");
		if (received != null && testApplication != RuntimeEnvironment.getApplication()) {
			testApplication = RuntimeEnvironment.getApplication();
			File earlier = new File(received, "earlier");
			earlier.mkdirs();
			for (File form : new File(received).listFiles((dir, name) -> name.matches("\\d+-.*")))
				if (!form.renameTo(new File(earlier, form.getName())))
					throw new AssertionError("could not move away " + form);
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The newest dialog on screen, or null. */
	public static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The newest dialog on screen if it is the app's DialogInformacion, or null. */
	public static Dialog shownInformationDialog() {
		Dialog dialog = shownDialog();
		return dialog != null && dialog.findViewById(R.id.btnAceptarDInf) != null ? dialog : null;
	}

	/** Presses the accepting button of an AlertDialog or of the app's DialogInformacion. */
	public static void accept(Dialog dialog) {
		if (dialog instanceof AlertDialog)
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		else
			dialog.findViewById(R.id.btnAceptarDInf).performClick();
		idle();
	}

	/** The message of an AlertDialog (UtilMensaje's refusals). */
	public static String alertMessage(Dialog dialog) {
		return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
	}

	/** The message of the app's DialogInformacion. */
	public static String informationMessage(Dialog dialog) {
		return text(dialog, R.id.txtMensajeDInf);
	}

	/**
	 * The technician's phone: automatic date and time on, and a GSM cell in reach (RadioBase reads
	 * its id on the form screens; ShadowGsmPhone lists its neighbours).
	 */
	public static void phone() {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(201, 30417);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
	}

	/** Starts the launcher screen on the technician's phone, against the stand-in. */
	public static ActvityLogin startLogin() {
		pointAtBackend();
		phone();
		return Robolectric.buildActivity(ActvityLogin.class).setup().get();
	}

	/** Types the credentials and presses "Ingresar". */
	public static void enter(ActvityLogin login, String user, String password) {
		((EditText) login.findViewById(R.id.edtUsuarioAL)).setText(user);
		((EditText) login.findViewById(R.id.edtLoginAL)).setText(password);
		login.findViewById(R.id.btnIngresarAL).performClick();
	}

	/**
	 * Logs in, accepting the app's dialogs on the way (user change, updates available), and
	 * returns the intent of the home screen that the login opens.
	 */
	public static Intent login(String user, String password) {
		ActvityLogin login = startLogin();
		enter(login, user, password);
		final Intent[] next = new Intent[1];
		idleUntil("the screen after login", () -> {
			next[0] = shadowOf(login).getNextStartedActivity();
			if (next[0] == null) {
				Dialog dialog = shownDialog();
				if (dialog instanceof AlertDialog || shownInformationDialog() != null)
					accept(dialog);
			}
			return next[0] != null;
		});
		return next[0];
	}

	/** Logs in as a technician and starts the job board, waiting until the download ends. */
	public static ActivityExpandList board(String user, String password) {
		Intent intent = login(user, password);
		ActivityExpandList board = Robolectric.buildActivity(ActivityExpandList.class, intent).setup().get();
		idleUntil("the job board", () -> board.findViewById(R.id.exp_list) != null);
		return board;
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Taps the board row of this tac in group 0 (pending), 1 (waiting to be sent) or 2 (closed)
	 * and returns the intent that the row starts.
	 */
	public static Intent tapRow(ActivityExpandList board, int group, String tac) {
		int position = rowPosition(board, group, tac);
		if (position < 0)
			throw new AssertionError("no row " + tac + " in group " + group);
		ExpandableListView list = (ExpandableListView) board.findViewById(R.id.exp_list);
		list.getExpandableListAdapter().getChildView(group, position, false, null, list).performClick();
		return shadowOf(board).getNextStartedActivity();
	}

	/** The position of the board row of this tac in the group, or -1. */
	public static int rowPosition(ActivityExpandList board, int group, String tac) {
		ExpandableListAdapter adapter = ((ExpandableListView) board.findViewById(R.id.exp_list)).getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(group); i++)
			if (tac.equals(((Child) adapter.getChild(group, i)).getTac()))
				return i;
		return -1;
	}

	/** Whether the board lists the job in group 0 (pending), 1 (waiting to be sent) or 2 (closed). */
	public static boolean listed(ActivityExpandList board, int group, String tac) {
		return rowPosition(board, group, tac) >= 0;
	}

	/** Opens the pending job of this tac in its form screen, as a tap on the board does. */
	public static ActivityFormulario openForm(ActivityExpandList board, String tac) {
		ActivityFormulario form = start(ActivityFormulario.class, tapRow(board, 0, tac));
		Dialog dialog = shownInformationDialog();
		if (dialog != null)
			dialog.dismiss();
		return form;
	}

	/**
	 * Answers the camera that a form opened through UtilImage.capturarImagen: writes a small JPEG
	 * where the camera was asked to put it and hands the result back to the host activity.
	 */
	public static File answerCamera(Activity host) throws IOException {
		ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
		if (camera == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()))
			throw new AssertionError("the camera was not opened");
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeJpeg(photo, 40, Color.BLUE);
		shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		return photo;
	}

	/** Presses the button that opens the camera and answers it; returns the photo. */
	public static File takePhoto(Activity host, int button) throws IOException {
		click(host, button);
		return answerCamera(host);
	}

	/** Writes a JPEG this wide (30 pixels high) in one colour to the file. */
	public static void writeJpeg(File file, int width, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * The customer signs: presses the form's signature image, which opens ActivityFirma, draws a
	 * stroke on its MultitouchView and presses the capture button, which hands the bitmap back to
	 * the form.
	 */
	public static void sign(Activity host) {
		click(host, R.id.imgFirmaDCT);
		Intent intent = shadowOf(host).getNextStartedActivity();
		if (intent == null || !ActivityFirma.class.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("the signature screen was not opened");
		ActivityFirma firma = start(ActivityFirma.class, intent);
		View pad = firma.findViewById(R.id.fondo);
		pad.layout(0, 0, 300, 200);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 120, 0));
		firma.findViewById(R.id.btnCapturarFirma).performClick();
		idle();
	}

	// ------------------------------------------------------------------- the screens' views

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Clicks the view and runs what the click posted. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Ticks the checklist row (item_txt_cbx) with this label in the given table. */
	public static void tick(Activity activity, int table, String label) {
		ViewGroup rows = (ViewGroup) activity.findViewById(table);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.txtDescripcionITC);
			if (text != null && label.equals(text.getText().toString())) {
				rows.getChildAt(i).findViewById(R.id.cbxOpcionITC).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Types into the row (item_text_editext_linea) with this label in the given table. */
	public static void fillRow(Activity activity, int table, String label, String value) {
		ViewGroup rows = (ViewGroup) activity.findViewById(table);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.txtTituloItemTextEdit);
			if (text != null && label.equals(text.getText().toString())) {
				((EditText) rows.getChildAt(i).findViewById(R.id.edtDesItemTextEdit)).setText(value);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Selects the Spinner entry with this label; it must stay selected. */
	public static void pick(Spinner spinner, String label) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				idle();
				assertEquals(label, spinner.getSelectedItem());
				return;
			}
		}
		throw new AssertionError("no entry " + label);
	}

	/**
	 * Presses the entry of the activity's ActionBarSherlock menu that has this title (after
	 * forgetting earlier toasts, so a wait for the outcome's toast sees a new one).
	 */
	public static void pressMenuItem(Activity activity, int title) {
		ShadowToast.reset();
		Menu menu = new MenuBuilder(activity);
		((OnCreatePanelMenuListener) activity).onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = findMenuItem(menu, activity.getString(title));
		if (item == null)
			throw new AssertionError("no menu entry " + activity.getString(title));
		((OnMenuItemSelectedListener) activity).onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	private static MenuItem findMenuItem(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			MenuItem found = title.equals(String.valueOf(item.getTitle())) ? item
					: item.hasSubMenu() ? findMenuItem(item.getSubMenu(), title) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	// ------------------------------------------------------------------- the device

	/** Gives the device a GPS fix here as its last known location. */
	public static void giveDeviceLocation(Context context, double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * Gives the device a fix, presses the form's location button and accepts the location in the
	 * map dialog (DialogFragmentMap) once it shows the fix.
	 */
	public static void locate(ActivityFormulario form, int button, double latitude, double longitude) {
		giveDeviceLocation(form, latitude, longitude);
		form.findViewById(button).performClick();
		Fragment content = form.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		idleUntil("the map dialog with the fix", () -> {
			Fragment map = content.getChildFragmentManager().findFragmentByTag("dlgMap");
			return map != null && map.getView() != null && !text(map.getView(), R.id.txtMiUbicacionDFM).isEmpty();
		});
		Fragment map = content.getChildFragmentManager().findFragmentByTag("dlgMap");
		map.getView().findViewById(R.id.btnMiubicacionDFM).performClick();
		idle();
	}

	/** Takes the device off line and returns the network it had. */
	public static NetworkInfo goOffline(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		return network;
	}

	/** Puts the device on this network. */
	public static void goOnline(Context context, NetworkInfo network) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	/** A GSM reading of this many dBm, as the radio reports it. */
	public static SignalStrength gsmSignal(int dbm) {
		return new SignalStrength(new CellSignalStrengthCdma(),
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build(), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
	}

	/** The phone reports a GSM signal of this many dBm. */
	public static void reportGsmSignal(Context context, int dbm) {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(gsmSignal(dbm));
		idle();
	}

	/** Stores this session id as the logged-in user's; returns the one stored before. */
	public static String storeSessionId(Context context, String session) {
		SharedPreferences user = context.getSharedPreferences(Conexion.str_DATOS_USUARIO, Context.MODE_PRIVATE);
		String before = user.getString(Conexion.str_ID_SESSION, "");
		user.edit().putString(Conexion.str_ID_SESSION, session).commit();
		return before;
	}

	/** Points the app at a port where no server answers. */
	public static void pointAtUnreachableBackend() {
		Conexion.DIRECCION_URL = "http://127.0.0.1:1/custsupport/services/";
	}

	// ------------------------------------------------------------------- the app's data

	public static VivaATT_DB openDatabase(Context context) throws Exception {
		VivaATT_DB data = new VivaATT_DB(context);
		data.connect();
		return data;
	}

	/** The job (Trabajos row) of this tac, or null. */
	public static Trabajos job(String tac) {
		VivaATT_DB data = new VivaATT_DB(RuntimeEnvironment.getApplication());
		try {
			data.connect();
			return data.selectFirst(Trabajos.class, new Condition("tac='" + tac + "'"));
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			data.close();
		}
	}

	// ------------------------------------------------------------------- sending a form

	/** Presses the accepting button of the shown DialogInformacion once it is enabled; always true. */
	public static boolean acceptSendDialog() {
		Dialog dialog = shownInformationDialog();
		if (dialog != null && dialog.findViewById(R.id.btnAceptarDInf).isEnabled())
			accept(dialog);
		return true;
	}

	/** Accepts the send dialogs (send, confirm, 2G warning) until the screen closes. */
	public static void acceptDialogsUntilClosed(Activity screen) {
		idleUntil("the screen to close", () -> acceptSendDialog() && screen.isFinishing());
	}

	/**
	 * Accepts the send dialogs (send, confirm, 2G warning) until the stand-in has received a new
	 * form at this path; returns its folder.
	 */
	public static File acceptDialogsUntilReceived(String path) {
		int before = receivedForms(path).length;
		idleUntil("the form at " + path, () -> acceptSendDialog() && receivedForms(path).length > before);
		File[] all = receivedForms(path);
		return all[all.length - 1];
	}

	/** The folders of the forms the stand-in received at this path, oldest first. */
	public static File[] receivedForms(String path) {
		File[] all = new File(System.getProperty("backend.received")).listFiles(
				(dir, name) -> name.endsWith("-" + path) && new File(dir, name + "/form.json").exists());
		all = all == null ? new File[0] : all;
		Arrays.sort(all);
		return all;
	}

	/** The newest form received at this path whose json has this value under the key, or null. */
	public static File findReceivedForm(String path, String key, String value) throws Exception {
		File[] all = receivedForms(path);
		for (int i = all.length - 1; i >= 0; i--)
			if (value.equals(formJson(all[i]).optString(key)))
				return all[i];
		return null;
	}

	/** The newest form received at this path for this tac; fails if none came. */
	public static File receivedFormDir(String path, String tac) throws Exception {
		File dir = findReceivedForm(path, "tac", tac);
		if (dir == null)
			throw new AssertionError("the stand-in received no " + path + " for " + tac);
		return dir;
	}

	/** The json of the newest form received at this path for this tac. */
	public static JSONObject receivedForm(String path, String tac) throws Exception {
		return formJson(receivedFormDir(path, tac));
	}

	/** The json part of a received form. */
	public static JSONObject formJson(File received) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(received, "form.json").toPath()), StandardCharsets.UTF_8));
	}

	/** The reply the stand-in gave a received form (its accepted.json). */
	public static JSONObject reply(File received) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(received, "accepted.json").toPath()),
				StandardCharsets.UTF_8)).getJSONObject("reply");
	}

	/** The id under key of the image entry with this mobileCode, 0 if the entry has none. */
	public static long imageId(JSONArray images, String mobileCode, String key) throws Exception {
		for (int i = 0; i < images.length(); i++)
			if (mobileCode.equals(images.getJSONObject(i).optString("mobileCode")))
				return images.getJSONObject(i).optLong(key);
		throw new AssertionError("no image entry " + mobileCode + " in " + images);
	}

	/** The index of a received form's file parts: a line "part name<TAB>file<TAB>bytes" each. */
	public static String partsText(File received) throws IOException {
		return new String(Files.readAllBytes(new File(received, "parts.txt").toPath()), StandardCharsets.UTF_8);
	}

	/** The id of the first classifier entry {"idX":{"idX":N}} of a json list. */
	public static long firstId(JSONObject json, String list, String key) throws Exception {
		return json.getJSONArray(list).getJSONObject(0).getJSONObject(key).getLong(key);
	}
}
