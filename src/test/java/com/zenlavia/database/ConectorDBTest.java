package com.zenlavia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavia.database.sql.cond.IqualTo;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.RelDiagnostico;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CREATE TABLE that the ORM builds from @Table/@Column: the shape of the hand-written tables in
 * ActvityLogin.verificarModificacionesDB (table and columns named as class and fields).
 */
@RunWith(RobolectricTestRunner.class)
public class ConectorDBTest {

	@Test
	public void createTableFromColumns() throws Exception {
		assertEquals("CREATE TABLE RelDiagnostico (idRelDiagnostico INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
				+ " , idDiagnostico INTEGER NOT NULL , diagnostico TEXT , idTrabajo INTEGER NOT NULL );",
				ConectorDB.generateSQLCreateTable(RelDiagnostico.class));

		String lte = ConectorDB.generateSQLCreateTable(LteVerify.class);
		for (String columna : new String[] { "idLteVerify INTEGER PRIMARY KEY AUTOINCREMENT", "customerName TEXT ,",
				"latitude REAL", "eraser BOOLEAN", "bmFirmaCliente BLOB ," }) {
			assertTrue(columna, lte.contains(columna));
		}
	}

	/** A compared value is always a quoted literal, a name that begins with "Select" too. */
	@Test
	public void comparedValueIsQuoted() {
		assertEquals("nomCliente='Selecta S.R.L.'", new IqualTo("nomCliente", "Selecta S.R.L.").parse());
	}
}
