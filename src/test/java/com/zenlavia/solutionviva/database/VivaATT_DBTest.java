/*
 * Exercises the app's SQLite storage under Robolectric with the application context. The first
 * test checks install-form ids per job, and the second takes a sale request with a signature
 * bitmap through DaoLteVerify. The third stores jobs through DaoTrabajo and then selects and
 * deletes them on a VivaATT_DB connection using Condition objects. The last feeds a failures
 * catalog to Obtener_Json_Files and reads back what was kept. The row counts asserted assume each
 * test starts with empty tables.
 */
package com.zenlavia.solutionviva.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.database.sql.cond.IqualTo;
import com.zenlavia.database.sql.cond.Like;
import com.zenlavia.database.sql.cond.Or;
import com.zenlavia.database.sql.cond.Y;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.request.Obtener_Json_Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

/**
 * Rows through VivaATT_DB (real SQLite) the way the app's own code stores and reads them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VivaATT_DBTest {

	/**
	 * Application context shared by every test; all DAO calls and VivaATT_DB connections are
	 * opened on it.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void formRowIsCreatedOnceAJob() {
		long id = UtilDB.obtenerIdInstalacion(ctx, 7);
		assertTrue(id > 0);
		// Asking again for job 7 must return the same row id, so only the first call creates the
		// row; job 8 must get a row of its own.
		assertEquals(id, UtilDB.obtenerIdInstalacion(ctx, 7));
		assertNotEquals(id, UtilDB.obtenerIdInstalacion(ctx, 8));
	}

	@Test
	public void saleRequestRoundTripWithSignature() {
		// White 40x20 bitmap with one black pixel, so sameAs at the end fails if pixel data is
		// lost or changed on storage.
		Bitmap firma = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		firma.eraseColor(Color.WHITE);
		firma.setPixel(3, 4, Color.BLACK);
		LteVerify nueva = new LteVerify();
		nueva.setIdTrabajo(5);
		nueva.setTacState(EstadoForm.REGISTRADO.name());
		// The accented letter and the apostrophe check that non-ASCII text and quote characters
		// survive the insert.
		nueva.setCustomerName("Pérez O'Neil");
		nueva.setLatitude(-17.7833);
		nueva.setEraser(true);
		nueva.setBmFirmaCliente(firma);
		long id = DaoLteVerify.saveLteRequestCheck(ctx, nueva);
		// The id comes back as the return value; the object passed in keeps 0.
		assertEquals(0, nueva.getIdLteVerify());

		LteVerify leida = DaoLteVerify.getLteRequestCheck(ctx, DaoLteVerify.queryIdTrabajo(5));
		assertEquals(id, leida.getIdLteVerify());
		assertEquals("Pérez O'Neil", leida.getCustomerName());
		// A delta of 0 demands the exact double back.
		assertEquals(-17.7833, leida.getLatitude(), 0);
		assertTrue(leida.isEraser());
		assertTrue(leida.getBmFirmaCliente().sameAs(firma));

		leida.setTacState(EstadoForm.PENDIENTE_ENVIO.name());
		// After the state change, the status query must find the row under the new state and not
		// under the old one, so the update replaced the row instead of adding one.
		DaoLteVerify.updateLteRequestCheck(ctx, leida, DaoLteVerify.queryID(id));
		assertEquals(1, DaoLteVerify.getListArrayLteRequestCheck(ctx,
				DaoLteVerify.queryStatusList(Collections.singletonList(EstadoForm.PENDIENTE_ENVIO.name()))).size());
		assertEquals(0, DaoLteVerify.getListArrayLteRequestCheck(ctx,
				DaoLteVerify.queryStatusList(Collections.singletonList(EstadoForm.REGISTRADO.name()))).size());
	}

	@Test
	public void jobsSelectedByConditionsAndDeleted() throws Exception {
		// The apostrophe in the tac is matched again at the IqualTo lookup below.
		long uno = DaoTrabajo.insert(ctx, trabajo("T'1", "Ana Rojas", true));
		long dos = DaoTrabajo.insert(ctx, trabajo("T2", "Luis Vaca", false));
		Trabajos leido = DaoTrabajo.getTrabajo(ctx, uno);
		leido.setCodForm("F-9");
		// The codForm change must be visible in the select that follows.
		DaoTrabajo.update(ctx, leido);

		VivaATT_DB data = new VivaATT_DB(ctx);
		// The connection must be opened before any select or delete and is closed at the end of
		// the test.
		data.connect();
		// the board's query (ActivityExpandList): booleans are stored as 1/0
		List<Trabajos> pendientes = data.select(Trabajos.class,
				new Condition("estadoTrab=" + EstadoForm.PENDIENTE.ordinal() + " AND enabled=1"));
		assertEquals(1, pendientes.size());
		assertEquals("F-9", pendientes.get(0).getCodForm());
		// Only the "Luis Vaca" row is disabled, and the lowercase "vaca" pattern still has to find
		// it through the Or branch.
		assertEquals(dos, data.selectFirst(Trabajos.class,
				new Y(new Or(new Like("customerName", "vaca"), new IqualTo("tac", "none")), new IqualTo("enabled", 0)))
				.getId_trabajo());
		assertEquals(uno, data.selectFirst(Trabajos.class, new IqualTo("tac", "T'1")).getId_trabajo());

		// Deleting the first job must leave only the second, so the plain select counts 1.
		data.delete(Trabajos.class, new Condition("id_trabajo=" + uno));
		assertEquals(1, data.select(Trabajos.class).size());
		data.close();
	}

	@Test
	public void catalogDownloadSkipsRepeatedKeys() throws Exception {
		// The activity is only built, not set up; the download routine just needs it as a context.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Two entries share idFailure 1: the stored table must end with 2 rows, and the first text
		// ("a") must be the one kept.
		new Obtener_Json_Files().guardarFallasTP(new JSONArray("[{\"idFailure\":1,\"failure\":\"a\"},"
				+ "{\"idFailure\":1,\"failure\":\"b\"},{\"idFailure\":2,\"failure\":\"c\"}]"), activity);

		VivaATT_DB data = new VivaATT_DB(ctx);
		data.connect();
		assertEquals(2, data.select(Fallas.class).size());
		assertEquals("a", data.selectFirst(Fallas.class, new Condition("id_failure=1")).getFailure());
		data.close();
	}

	/**
	 * New jobs are created in the PENDIENTE state (its ordinal) so that the estadoTrab condition
	 * above can match them.
	 */
	private static Trabajos trabajo(String tac, String cliente, boolean enabled) {
		Trabajos t = new Trabajos();
		t.setTac(tac);
		t.setCustomerName(cliente);
		t.setEnabled(enabled);
		t.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
		return t;
	}
}
