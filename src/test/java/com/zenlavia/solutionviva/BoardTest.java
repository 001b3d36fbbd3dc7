/*
 * Robolectric tests of the job board. Each test opens the board with the technician's credentials,
 * then checks the database and the expandable list against the backend's served JSON files or
 * against rows the test edits itself. Groups are addressed by index (0 PENDIENTE, 1 PENDIENTE DE
 * ENVIO, 2 FINALIZADO - RECHAZADO) and rows by their tac. After database edits the list is rebuilt
 * with actualizar. The private helpers at the end read the served files and render headers, rows
 * and SLA dots straight from the list adapter.
 */
package com.zenlavia.solutionviva;

import static com.zenlavia.solutionviva.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Diagnostico;
import com.zenlavia.solutionviva.database.EquiposCabinas;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstalacionesForm;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubDiagnostico;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Sujecion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasGeneral;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.propuestamap.ActivityMap;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The technician's job board (ActivityExpandList) and its menu, against the backend stand-in:
 * the download and "Actualizar", groups and SLA dots, "Eliminar", "Iniciar sesión" and
 * "Mi ubicación". Menu entries are pressed through the activity's own ActionBarSherlock menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	/**
	 * After the first download, every catalog table must hold as many rows as its served file. The
	 * pending group must count exactly the enabled PENDIENTE jobs, and the other two groups must
	 * start empty.
	 */
	@Test
	public void loginDownloadsCatalogsAndJobsAndTheBoardGroupsThemByState() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);

		VivaATT_DB data = openDatabase(board);
		// Pairs each served file name with the entity class its rows are stored as.
		Object[][] catalogs = { { "Failures", Fallas.class }, { "NonSystemFailures", EventosAjenos.class },
				{ "Equipments", Partes_Equipo.class }, { "Fasteners", Sujecion.class },
				{ "ResolutionTypes", Resolucion.class }, { "SubNonServiceFailures", SubEventosAjenos.class },
				{ "subResolutionTypes", SubResolucion.class }, { "SubFailures", SubFallas.class },
				{ "DiagnosticTypes", Diagnostico.class }, { "SubDiagnosticTypes", SubDiagnostico.class } };
		for (Object[] catalog : catalogs)
			assertEquals((String) catalog[0], served("tables/" + catalog[0]).length(),
					data.select((Class<?>) catalog[1]).size());
		// The expected pending count comes from the database, filtered the same way the board must
		// filter: PENDIENTE state and enabled.
		int pending = data.select(Trabajos.class,
				new Condition("estadoTrab=" + EstadoForm.PENDIENTE.ordinal() + " AND enabled=1")).size();
		assertGroup(board, 0, "PENDIENTE", pending);
		assertGroup(board, 1, "PENDIENTE DE ENVIO", 0);
		assertGroup(board, 2, "FINALIZADO - RECHAZADO", 0);
		// every open work order is a pending row; a disabled one is kept hidden, a closed one skipped
		for (String list : new String[] { "complaint_list", "install_list" }) {
			JSONArray orders = served("work-orders/tecnico1/" + list);
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				String tac = order.getString("tac");
				// Closed orders must not be stored at all. For open ones, being listed must equal
				// the order's enabled flag, so a disabled order has to be absent from the list.
				if (order.getString("tacState").matches("FINALIZADO|RECHAZADO"))
					assertNull(tac, job(tac));
				else
					assertEquals(tac, order.getBoolean("enabled"), listed(board, 0, tac));
			}
		}
		data.close();
		// A row's label is the form code followed by its description in parentheses.
		assertEquals("TELPU(Form. instalación TELPU)", text(row(board, 0, "10101"), R.id.txtNombreEstacionItemEP));
		// the stand-in's jobs of 2015 are long overdue, those of 2035 have years left
		assertEquals(R.drawable.ic_circle_red, dot(board, "10101"));
		assertEquals(R.drawable.ic_circle_green, dot(board, "10102"));
	}

	/**
	 * Fixes the SLA thresholds. Each job starts half an hour from now, so a limit of 0 leaves 0.5
	 * h (red) and a limit of 1 leaves 1.5 h (orange). From the expected colors: red below one
	 * whole hour, orange 1 to 11, yellow 12 to 23, green from 24.
	 */
	@Test
	public void slaDotGoesByWholeHoursLeft() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		// each job starts half an hour from now, so its hours left are its limit plus a half
		String start = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(System.currentTimeMillis() + 30 * 60000));
		String[][] limits = { { "10101", "-1" }, { "10102", "0" }, { "10201", "1" }, { "10202", "11" },
				{ "10301", "12" }, { "10302", "23" }, { "10401", "24" } };
		VivaATT_DB data = openDatabase(board);
		for (String[] limit : limits) {
			Trabajos trabajo = job(limit[0]);
			trabajo.setStartDate(start);
			trabajo.setMaxHourAtention(limit[1]);
			// Matching by id means only the edited job changes.
			data.update(trabajo, new Condition("id_trabajo=" + trabajo.getId_trabajo()));
		}
		data.close();
		// Rebuilds the list from the edited rows; without it the rows would keep the values from
		// the download.
		board.actualizar();

		assertEquals(R.drawable.ic_circle_red, dot(board, "10101"));
		assertEquals(R.drawable.ic_circle_red, dot(board, "10102"));
		assertEquals(R.drawable.ic_circle_orange, dot(board, "10201"));
		assertEquals(R.drawable.ic_circle_orange, dot(board, "10202"));
		assertEquals(R.drawable.ic_circle_yellow, dot(board, "10301"));
		assertEquals(R.drawable.ic_circle_yellow, dot(board, "10302"));
		assertEquals(R.drawable.ic_circle_green, dot(board, "10401"));
	}

	/**
	 * A start date that does not match the expected pattern gets the neutral ic_next_black icon,
	 * and only on that row; its neighbour still gets a colored dot.
	 */
	@Test
	public void aStartDateInAnotherPatternGetsTheNeutralDot() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		VivaATT_DB data = openDatabase(board);
		Trabajos trabajo = job("10101");
		// Year-first with dashes, unlike the dd/MM/yyyy HH:mm the SLA test writes.
		trabajo.setStartDate("2035-01-01 08:00");
		trabajo.setMaxHourAtention("24");
		data.update(trabajo, new Condition("id_trabajo=" + trabajo.getId_trabajo()));
		data.close();
		board.actualizar();

		assertEquals(R.drawable.ic_next_black, dot(board, "10101"));
		assertEquals(R.drawable.ic_circle_green, dot(board, "10102"));
	}

	@Test
	public void aDownloadRefusedForAnExpiredSessionStillShowsTheBoard() throws Exception {
		ActivityExpandList first = board(TECNICO, TECNICO_PASS);
		// the board opens again with the login's update flags; the server has dropped the session
		storeSessionId(first, "caducada");
		ActivityExpandList board = start(ActivityExpandList.class, first.getIntent());

		// Waits only for the list to exist; by then both the refusal toast and the stored rows
		// must be there.
		idleUntil("the job board", () -> board.findViewById(R.id.exp_list) != null);
		assertEquals(board.getString(R.string.debe_iniciar_sesion), ShadowToast.getTextOfLatestToast());
		// A job from the first download is still listed, so a refused download leaves stored jobs
		// in place.
		assertTrue(listed(board, 0, "10101"));
	}

	/**
	 * Actualizar downloads tables only when the server flags them as changed since the stored
	 * update date.
	 */
	@Test
	public void actualizarDownloadsOnlyWhatTheServerFlags() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		VivaATT_DB data = openDatabase(board);
		int pending = count(board, 0);
		// Deleting one job locally makes a re-download visible, since it can come back only if the
		// jobs table is fetched again.
		data.delete(Trabajos.class, new Condition("tac='10102'"));

		// nothing changed on the server since the download (dated a minute on: a fresh clone's data files
		// may date from the download's own minute): nothing comes, the list stays
		UtilUsuario.guardarFechaActualizacion(board,
				new SimpleDateFormat("dd-MM-yyyy'%20'HH:mm").format(new Date(System.currentTimeMillis() + 60000)));
		// The stored date carries %20 in place of the space, the same form as the old date used
		// below.
		pressMenuItem(board, R.string.actualizar);
		// No toast is awaited here; the check counts as finished once no dialog is showing.
		idleUntil("the update check", () -> shownDialog() == null);
		assertNull(job("10102"));
		// The header dropped by one, so an unflagged check left the local deletion as it was.
		assertEquals(pending - 1, count(board, 0));

		// last updated long ago: every table is flagged and downloaded again
		UtilUsuario.guardarFechaActualizacion(board, "01-01-2015%2000:00");
		pressMenuItem(board, R.string.actualizar);
		// The success toast marks the end of the full download.
		idleUntil("the download", () -> board.getString(R.string.actualizacion_existosa)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(job("10102"));
		data.close();
		// The count is back to its value before the deletion, so the jobs table was downloaded
		// again.
		assertEquals(pending, count(board, 0));
		assertTrue(listed(board, 0, "10102"));
		// A successful download moves the stored update date on.
		assertNotEquals("01-01-2015%2000:00", UtilUsuario.ultimUpdate(board));
	}

	/**
	 * Eliminar lists closed jobs. Choosing one and confirming removes the job, its
	 * InstalacionesForm and EquiposCabinas rows, its Fotografias rows and the photo file on disk.
	 */
	@Test
	public void eliminarDeletesTheChosenClosedJobWithItsRowsAndPhotoFiles() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		int pending = count(board, 0);
		VivaATT_DB data = openDatabase(board);
		// job 10102 closed as a send leaves it: FINALIZADO, with a sent photo on the device
		Trabajos trabajo = job("10102");
		long id = trabajo.getId_trabajo();
		// FINALIZADO together with enviadoWS puts the job in group 2 and in the deletion dialog.
		trabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
		trabajo.setDesEstadoTrab(EstadoForm.FINALIZADO.name());
		trabajo.setEnviadoWS(true);
		data.update(trabajo, new Condition("id_trabajo=" + id));
		// The photo is named foto_1_ plus the job id, the same name used as its mobile code below.
		File photo = new File(board.getFilesDir(), "foto_1_" + id + ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		}
		Fotografias foto = new Fotografias();
		foto.setIdTrab(id);
		foto.setRutaFoto(photo.getPath());
		foto.setMobileCode("foto_1_" + id);
		foto.setEnviadoWS(true);
		data.insert(foto);
		// The form rows must exist beforehand, so their absence afterwards proves they were
		// deleted with the job.
		assertNotNull(data.selectFirst(InstalacionesForm.class, new Condition("idTrabajo=" + id)));
		assertFalse(data.select(EquiposCabinas.class, new Condition("idTrabajo=" + id)).isEmpty());
		board.actualizar();
		// Refreshing moves the closed job into group 2 before the menu is used.
		assertEquals(1, count(board, 2));

		pressMenuItem(board, R.string.eliminar);
		Dialog seleccion = shownDialog();
		LinearLayout rows = (LinearLayout) seleccion.findViewById(R.id.lnlCampoItemFormularioDlgEliminacion);
		// Exactly one row: the jobs that are still pending are not offered.
		assertEquals(1, rows.getChildCount());
		assertEquals("10102", text(rows.getChildAt(0), R.id.txtNumTacItemEliTrab));
		((CheckBox) rows.getChildAt(0).findViewById(R.id.cbxOpcionItemEliTrab)).setChecked(true);
		seleccion.findViewById(R.id.btnEliminarDlgEliminacion).performClick();
		accept(shownDialog()); // "Desea eliminar las boletas seleccionadas"
		// The deletion is awaited through the group 2 header reaching 0.
		idleUntil("the deletion", () -> count(board, 2) == 0);

		assertNull(job("10102"));
		assertNull(data.selectFirst(InstalacionesForm.class, new Condition("idTrabajo=" + id)));
		assertTrue(data.select(EquiposCabinas.class, new Condition("idTrabajo=" + id)).isEmpty());
		assertTrue(data.select(Fotografias.class, new Condition("idTrab=" + id)).isEmpty());
		data.close();
		// The file on disk is removed as well as its Fotografias row.
		assertFalse(photo.exists());
		// The count is pending - 1 because 10102 left the pending group when it was closed, and it
		// must not return.
		assertEquals(pending - 1, count(board, 0));
	}

	/**
	 * Two closed jobs of different form types must each show their own type label in the deletion
	 * dialog.
	 */
	@Test
	public void eliminarLabelsEachClosedRowByItsOwnFormType() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		VivaATT_DB data = openDatabase(board);
		for (String tac : new String[] { "10201", "11101" }) {
			Trabajos trabajo = job(tac);
			// Only the state changes, with no actualizar before the menu, yet both jobs appear, so
			// the dialog reads the current database.
			trabajo.setEstadoTrab(EstadoForm.FINALIZADO.ordinal());
			data.update(trabajo, new Condition("id_trabajo=" + trabajo.getId_trabajo()));
		}
		data.close();

		pressMenuItem(board, R.string.eliminar);
		LinearLayout rows = (LinearLayout) shownDialog().findViewById(R.id.lnlCampoItemFormularioDlgEliminacion);
		assertEquals(2, rows.getChildCount());
		// The second row is checked, so its label must not repeat the first row's TELPU type.
		assertEquals("11101", text(rows.getChildAt(1), R.id.txtNumTacItemEliTrab)); // after a TELPU row
		assertEquals("IFIXED_VISITA_TECNICA(Form. visita técnica LTE)", text(rows.getChildAt(1), R.id.txtTipoFormItemEliTrab));
	}

	/**
	 * Tapping a closed job whose form is a general visit opens ActivityDetalleForm. The intent
	 * carries the job id, and its ID_INSTALACION extra is the id of the job's VisitasGeneral row.
	 */
	@Test
	public void closedGeneralRowOpensTheDetailOfItsOwnVisit() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		VivaATT_DB data = openDatabase(board);
		Trabajos trabajo = job("10902");
		long id = trabajo.getId_trabajo();
		trabajo.setEstadoTrab(EstadoForm.RECHAZADO.ordinal());
		data.update(trabajo, new Condition("id_trabajo=" + id));
		board.actualizar();

		Intent detail = tapRow(board, 2, "10902");
		assertEquals(ActivityDetalleForm.class.getName(), detail.getComponent().getClassName());
		// The default here is true, so a missing extra fails just like a true one.
		assertFalse(detail.getBooleanExtra(Conexion.str_CAMBIAR_CONEXION, true));
		assertEquals(id, detail.getLongExtra(Conexion.str_ID_TRABAJO, 0));
		assertEquals(data.selectFirst(VisitasGeneral.class, new Condition("idTrabajo=" + id)).getIdVisitaGeneral(),
				detail.getLongExtra(Conexion.str_ID_INSTALACION, 0));
		// The job has no VisitasMovil row, so the passed id cannot have come from that table.
		assertNull(data.selectFirst(VisitasMovil.class, new Condition("idTrabajo=" + id)));
		data.close();
	}

	@Test
	public void iniciarSesionRenewsAnExpiredSession() throws Exception {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		// the server no longer knows the session the device holds
		UtilUsuario.guardarUsuario(board, UtilUsuario.recuperarUsuario(board), UtilUsuario.mostrarDatos(board), "caducada");
		// The in-memory copy is set too, so neither copy still holds the valid session.
		Conexion.ID_SESSION_USUARIO = "caducada";

		pressMenuItem(board, R.string.actualizar);
		idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(board.getString(R.string.debe_iniciar_sesion), ShadowToast.getTextOfLatestToast());

		pressMenuItem(board, R.string.iniciar_sesion);
		Dialog dialog = shownDialog();
		// The dialog comes prefilled with the saved user's alias.
		assertEquals(TECNICO, text(dialog, R.id.edtUsuarioDlgIniciarSesion));
		// Login succeeds without any typing, so the dialog's fields already hold usable
		// credentials.
		dialog.findViewById(R.id.btnIngresarDlgIniciarSesion).performClick();
		idleUntil("the new session", () -> board.getString(R.string.sesion_iniciada)
				.equals(ShadowToast.getTextOfLatestToast()));
		String session = UtilUsuario.recuperarIdSession(board);
		// A new, non-empty session replaces the dropped one, and the saved user stays the same.
		assertNotEquals("caducada", session);
		assertFalse(session.isEmpty());
		assertEquals(TECNICO, UtilUsuario.recuperarUsuario(board).getAliUsuario());

		// the stand-in takes the new session: a full update goes through
		UtilUsuario.guardarFechaActualizacion(board, "01-01-2015%2000:00");
		// With the old date stored, every table is flagged, and the full download now succeeds
		// under the new session.
		pressMenuItem(board, R.string.actualizar);
		idleUntil("the download", () -> board.getString(R.string.actualizacion_existosa)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The menu entry launches ActivityMap. Started with a known device location, the map's camera
	 * must center on it at zoom 17.
	 */
	@Test
	public void miUbicacionOpensTheMapFollowingTheDevice() {
		ActivityExpandList board = board(TECNICO, TECNICO_PASS);
		pressMenuItem(board, R.string.mi_ubicacion);
		Intent intent = shadowOf(board).getNextStartedActivity();
		assertEquals(ActivityMap.class.getName(), intent.getComponent().getClassName());

		// The location is set before the map starts from the captured intent.
		giveDeviceLocation(RuntimeEnvironment.getApplication(), -17.3936, -66.1570);
		ActivityMap map = start(ActivityMap.class, intent);
		GoogleMap googleMap = ((MapView) map.findViewById(R.id.map_div_fragment)).getMap();
		idleUntil("the map to follow the device", () -> googleMap.getCameraPosition().zoom == 17);

		CameraPosition camera = googleMap.getCameraPosition();
		// The 1e-9 tolerance means the coordinates must pass through unchanged.
		assertEquals(-17.3936, camera.target.latitude, 1e-9);
		assertEquals(-66.1570, camera.target.longitude, 1e-9);
	}

	// ------------------------------------------------------------------------------- steps

	/** A data file of the backend stand-in. */
	private static JSONArray served(String name) throws Exception {
		// The path is relative to the working directory, so the tests must run where
		// stubs/backend/data resolves.
		return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/backend/data/" + name + ".json")),
				StandardCharsets.UTF_8));
	}

	private static ExpandableListView list(ActivityExpandList board) {
		return (ExpandableListView) board.findViewById(R.id.exp_list);
	}

	/** The count the group's header shows. */
	private static int count(ActivityExpandList board, int group) {
		ExpandableListView list = list(board);
		// Builds a fresh header from the adapter, so the count is what the adapter renders now,
		// whatever is on screen.
		View header = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		return Integer.parseInt(text(header, R.id.txtCantidadItemS));
	}

	private static void assertGroup(ActivityExpandList board, int group, String name, int rows) {
		ExpandableListView list = list(board);
		View header = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		assertEquals(name, text(header, R.id.txtSectionItemS));
		assertEquals(rows, count(board, group));
		// The header's count must also agree with the adapter's child count, so a header out of
		// step with its rows fails.
		assertEquals(rows, list.getExpandableListAdapter().getChildrenCount(group));
	}

	private static View row(ActivityExpandList board, int group, String tac) {
		// A negative position means no row with that tac, which fails with the tac in the message.
		int position = rowPosition(board, group, tac);
		assertTrue("no row " + tac, position >= 0);
		// Renders the child from the adapter instead of finding it on screen, so rows in collapsed
		// groups can be checked too.
		return list(board).getExpandableListAdapter().getChildView(group, position, false, null, list(board));
	}

	/** The drawable of the SLA dot of a pending row. */
	private static int dot(ActivityExpandList board, String tac) {
		ImageView dot = (ImageView) row(board, 0, tac).findViewById(R.id.imgEstadoItemEP);
		// Robolectric records the resource a bitmap was created from, so the dot is identified by
		// drawable id rather than by its pixels.
		return shadowOf(((BitmapDrawable) dot.getDrawable()).getBitmap()).getCreatedFromResId();
	}
}
