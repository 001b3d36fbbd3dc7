package com.zenlavia.solutionviva;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.net.Conexion;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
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

	/** Starts the launcher screen (its automatic-time warning closed). */
	public static ActvityLogin startLogin() {
		pointAtBackend();
		ActvityLogin login = Robolectric.buildActivity(ActvityLogin.class).setup().get();
		Dialog warning = shownDialog();
		if (warning != null)
			warning.dismiss();
		return login;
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
}
