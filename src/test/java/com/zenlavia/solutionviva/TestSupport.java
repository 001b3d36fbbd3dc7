package com.zenlavia.solutionviva;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.expandlist.Child;
import com.zenlavia.solutionviva.net.Conexion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the job tests: the backend stand-in (stubs/backend) named by the system property
 * "backend" (http://127.0.0.1:PORT, set by stubs/backend/serve.sh), waiting for the app's background
 * work, answering its dialogs, and logging in through ActvityLogin as the app does.
 */
public final class TestSupport {

	public static final String TECNICO = "tecnico1", TECNICO_PASS = "tec1-2015";
	public static final String TECNICO2 = "tecnico2", TECNICO2_PASS = "tec2-2015";
	public static final String VENDEDOR = "vendedor1", VENDEDOR_PASS = "ven1-2015";

	private TestSupport() {}

	/** Points the app at the stand-in; the app's own defaults stay in Conexion. */
	public static void pointAtBackend() {
		String host = System.getProperty("backend");
		if (host != null && !host.isEmpty()) {
			Conexion.DIRECCION_URL = host + "/custsupport/services/";
			Conexion.URL_ADDRESS_LOCATION = host + "/geoservice/ReverseGeocoder?action=point";
		}
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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

	/** Presses the accepting button of an AlertDialog or of the app's DialogInformacion. */
	public static void accept(Dialog dialog) {
		if (dialog instanceof AlertDialog)
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		else
			dialog.findViewById(R.id.btnAceptarDInf).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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
				if (dialog instanceof AlertDialog || dialog != null && dialog.findViewById(R.id.btnAceptarDInf) != null)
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
		ExpandableListView list = (ExpandableListView) board.findViewById(R.id.exp_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			if (tac.equals(((Child) adapter.getChild(group, i)).getTac())) {
				adapter.getChildView(group, i, false, null, list).performClick();
				return shadowOf(board).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + tac + " in group " + group);
	}

	/** Opens the pending job of this tac in its form screen, as a tap on the board does. */
	public static ActivityFormulario openForm(ActivityExpandList board, String tac) {
		ActivityFormulario form = start(ActivityFormulario.class, tapRow(board, 0, tac));
		Dialog dialog = shownDialog();
		if (dialog != null && dialog.findViewById(R.id.btnAceptarDInf) != null)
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
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		return photo;
	}

	/**
	 * Signs on the ActivityFirma that a form opened: draws a stroke on its MultitouchView and
	 * presses the capture button, which hands the bitmap back to the form.
	 */
	public static void sign(Activity host) {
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
		shadowOf(Looper.getMainLooper()).idle();
	}
}
