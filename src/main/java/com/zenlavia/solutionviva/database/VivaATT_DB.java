/*
 * Opens the application's SQLite database through ConectorDB, with the file viva_tec.sqlitle
 * placed in the app-private database directory. It supplies a listener whose createTables builds
 * one table per entity class. refreshTables does nothing.
 */
package com.zenlavia.solutionviva.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavia.database.ConectorDB;
import com.zenlavia.database.Configuration;
import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.event.DataBaseListener;

import java.io.File;

public class VivaATT_DB extends ConectorDB {

	public VivaATT_DB(Context context) {
		// getDir creates the private directory when it is missing, so the file path can be built
		// before the database exists.
		super(context, new Configuration(context.getDir("database", Context.MODE_PRIVATE).getAbsolutePath()+File.separator+"viva_tec.sqlitle"), new DataBaseListener() {
					
					// Empty: a call here leaves existing tables and data as they are.
					@Override
					public void refreshTables(SQLiteDatabase db) {}
					
					@Override
					public void createTables(SQLiteDatabase db) {
						
						// One try wraps every statement, so an EjecutionDBExcepcion stops at the
						// class that raised it and skips every table after it in this list.
						try {

							// Each line generates the CREATE statement from an annotated class and
							// runs it at once, so the tables are created in the order listed here.
							db.execSQL(ConectorDB.generateSQLCreateTable(InstalacionesForm.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(Trabajos.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(EquiposCabinas.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(Fotografias.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(VisitasTP.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(Fallas.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(EventosAjenos.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(Partes_Equipo.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(RelPartesEquipo.class));							
							db.execSQL(ConectorDB.generateSQLCreateTable(RelTipoFalla.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(RelTipoEvenoAjeno.class)); 
							db.execSQL(ConectorDB.generateSQLCreateTable(SubEventosAjenos.class)); 
							db.execSQL(ConectorDB.generateSQLCreateTable(SubFallas.class)); 							
							db.execSQL(ConectorDB.generateSQLCreateTable(Resolucion.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(SubResolucion.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(InstalacionWimax.class));
							// Builds the VisitasWiMax table from that class's @Table and @Column
							// annotations.
							db.execSQL(ConectorDB.generateSQLCreateTable(VisitasWiMax.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(RelSubResolucion.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(RelSubTipoEventoAjeno.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(RelSubTipoFalla.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(EquiposCPE.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(RelTipoResolucion.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(Sujecion.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(Visitas.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(RelEventosAjenosVisitas.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(VisitasVsatLD.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(FotografiasVisitasAnteriores.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(RelSubTipoEventoAjenosVisitas.class));
							
							db.execSQL(ConectorDB.generateSQLCreateTable(VisitasLDGSM.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(EquipoLdGsm.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(VisitasMovil.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(VisitasGeneral.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(Diagnostico.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(SubDiagnostico.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(RelDiagnostico.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(RelSubDiagnostico.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(InstallLte.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(VisitLte.class));
							db.execSQL(ConectorDB.generateSQLCreateTable(LteVerify.class));
							
						} catch (EjecutionDBExcepcion e) {
							// Only prints the stack trace; tables created before the failure stay,
							// and the error does not reach the caller of createTables.
							e.printStackTrace();
						}						
					}
				});		
	}
}
