/*
 * Exercises the login screen against the test backend and checks where each outcome leads. A good
 * login goes to the job board with every classifier flag set and stores the user and session. A
 * wrong password shows the server's error and starts nothing. With the server down, a user stored
 * by an earlier online login may enter offline. A second user's login replaces the first user's
 * jobs in the local database.
 */
package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.util.UtilUsuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in and switching user, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void technicianLogsInAndIsSentToTheJobBoardWithEveryTableFlagged() {
		// login returns the intent that the login screen started next, so its target and extras
		// can be inspected.
		Intent next = login(TECNICO, TECNICO_PASS);

		assertEquals(ActivityExpandList.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(Conexion.str_ACTUALIZAR_TAB, false));
		// Every entry in the classifier array must be true, and so must the refresh-tables flag
		// checked above.
		for (boolean flag : next.getBooleanArrayExtra(Conexion.str_ACTUALIZAR_CLASIFICADORES_ARRAY))
			assertTrue(flag);
		// A fresh login activity serves only as a Context to read back the stored user alias and a
		// non-empty session id.
		ActvityLogin any = startLogin();
		assertEquals(TECNICO, UtilUsuario.recuperarUsuario(any).getAliUsuario());
		assertFalse(UtilUsuario.recuperarIdSession(any).isEmpty());
	}

	/** A phone whose IMEI holds the digits 8000 logs in like any other. */
	@Test
	public void phoneWhoseImeiHolds8000LogsIn() {
		Context context = RuntimeEnvironment.getApplication();
		// The shadow TelephonyManager reports this device id before logging in, so the login runs
		// with that IMEI.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358000041234567");
		Intent next = login(TECNICO, TECNICO_PASS);

		assertEquals(ActivityExpandList.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		ActvityLogin login = startLogin();
		enter(login, TECNICO, "wrong");
		idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(Conexion.MENSAJE_ERROR, ShadowToast.getTextOfLatestToast());
		// The message is also checked to be non-empty, so the equality above cannot pass on two
		// empty strings.
		assertTrue(Conexion.MENSAJE_ERROR.length() > 0);
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void storedUserEntersOfflineWhenTheServerIsDown() {
		// An online login must come first, so that the user is stored for the offline entry that
		// follows.
		login(TECNICO, TECNICO_PASS);
		ActvityLogin login = startLogin();
		pointAtUnreachableBackend();
		enter(login, TECNICO, TECNICO_PASS);
		idleUntil("the offline offer", () -> shownInformationDialog() != null);
		accept(shownInformationDialog());

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ActivityExpandList.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void anotherUserWipesThePreviousUsersJobs() throws Exception {
		board(TECNICO, TECNICO_PASS);
		// One database handle is opened for the first user and queried again after the second
		// user's login. Tac 10101 belongs to the first user's jobs and 20101 to the second's.
		VivaATT_DB data = openDatabase(startLogin());
		assertNotNull(data.selectFirst(Trabajos.class, new Condition("tac='10101'")));

		board(TECNICO2, TECNICO2_PASS);

		assertEquals(null, data.selectFirst(Trabajos.class, new Condition("tac='10101'")));
		assertNotNull(data.selectFirst(Trabajos.class, new Condition("tac='20101'")));
		data.close();
	}
}
