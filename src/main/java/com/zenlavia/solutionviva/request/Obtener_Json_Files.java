/*
 * Downloads one server table or job list as JSON on a background thread and blocks the caller
 * until that data has been written into the local VivaATT_DB store. descargarJson fetches the text
 * through JsonPostGet and checks an optional success flag. It then hands the parsed array to the
 * saver chosen by the TipoTabla argument. Catalog savers replace their whole table, while the
 * complaint, install and verify-sale methods merge records keyed by tac. The worker and the
 * waiting caller share the tipoMensaje and sw fields: the caller polls sw, so every path that
 * finishes the work must store tipoMensaje first and then set sw to 1.
 */
package com.zenlavia.solutionviva.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Diagnostico;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.EquiposCabinas;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.InstalacionWimax;
import com.zenlavia.solutionviva.database.InstalacionesForm;
import com.zenlavia.solutionviva.database.InstallLte;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubDiagnostico;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Sujecion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitLte;
import com.zenlavia.solutionviva.database.VisitasGeneral;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VisitasTP;
import com.zenlavia.solutionviva.database.VisitasVsatLD;
import com.zenlavia.solutionviva.database.VisitasWiMax;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
import com.zenlavia.solutionviva.enumclass.CategoriaForm;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoTabla;
import com.zenlavia.solutionviva.net.Conexion;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Obtener_Json_Files {

	public ProgressDialog progressDialog;
	/**
	 * Raw response text from the last request. The background thread writes it, and only that
	 * thread reads it afterwards.
	 */
	private String jObjectJson;
	static int numero_emotions = 0;
	/**
	 * Keys of the optional status object a server may send instead of an array: a boolean under
	 * SUCCESS and an error text under MESSAGE.
	 */
	private static String SUCCESS = "success";
	private static String MESSAGE = "message";
	/**
	 * Passed unchanged to getGetOffsetLimit on paged requests; callers set it before calling
	 * descargarJson.
	 */
	public boolean order;
	/**
	 * Table of the current request; the worker thread reads it to choose which saver runs.
	 */
	private TipoTabla reqTablas;
	/**
	 * Completion flag for the worker. 0 means still running and 1 means tipoMensaje holds the
	 * outcome. Because it is volatile, writing tipoMensaje before writing sw makes that result
	 * visible to the thread polling sw.
	 */
	public volatile int sw;
	/**
	 * Outcome of the last descargarJson call. Savers overwrite it when they finish.
	 */
	private TipoMensaje tipoMensaje;

	/**
	 * Returns GUARDADO when the data was stored, ENVIADO_ERROR when the server answered
	 * success=false, and SERVIDOR_CAIDO for no response or any exception on the worker thread. A
	 * limit of 0 requests the whole list; any other value sends limit, offset, order and columna
	 * for paging.
	 */
	public TipoMensaje descargarJson(final Activity activity,
			final String condition, final int offset, final int limit,
			TipoTabla tabla, final String columna) {
		// Reset before the thread starts so the wait loop below cannot see a 1 left over from an
		// earlier call.
		tipoMensaje = TipoMensaje.VACIO;
		sw = 0;
		reqTablas = tabla;
		// Network and database work run on a separate thread, while the calling thread waits
		// further down for sw.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JsonPostGet json = new JsonPostGet();
					//Validar si Envia o No el limit y offset
					if (limit != 0) {
						// Paged request, used only when a non-zero limit was given.
						jObjectJson = json.getGetOffsetLimit(condition,
								activity, limit, offset, order, columna);
					} else {
						jObjectJson = json.getGetURL(condition, activity, true,
								false);
					}
					// A null or empty body is treated as an unreachable server.
					if (jObjectJson != null
							&& !jObjectJson.toString().equals("")) {
						JSONObject verificandoJson = null;
						boolean successreps = true;
						// Any body that does not start with '[' is parsed as a status object.
						// Example: {"success":false,"message":"x"} sets successreps to false. An
						// object without a success key leaves successreps true, and the JSONArray
						// parse below then throws, which ends in SERVIDOR_CAIDO.
						if (jObjectJson.charAt(0) != '[') {
							verificandoJson = new JSONObject(jObjectJson);
							if (verificandoJson.has(SUCCESS))
								successreps = verificandoJson
										.getBoolean(SUCCESS);
						}
						// An empty array "[]" goes to the second switch so that catalog tables are
						// still cleared. Any other array is parsed and dispatched.
						if (successreps) {
							if (!jObjectJson.toString().equals("[]")) {
								JSONArray jsonArray = new JSONArray(jObjectJson);
								Log.e("jsonArray", jsonArray.toString());
								// In each listed case the saver itself sets tipoMensaje and sw, so
								// this branch does not set them after the switch.
								switch (reqTablas) {
								case Failures:
									guardarFallasTP(jsonArray, activity);
									break;
								case NonSystemFailures:
									guardarProblemasAjenos(jsonArray, activity);
									break;
								case Equipments:
									guardarPartesEquipo(jsonArray, activity);
									break;
								case Fasteners:
									guardarSujecion(jsonArray, activity);
									break;
								case ResolutionTypes:
									guardarResolucion(jsonArray, activity);
									break;
								case SubNonServiceFailures:
									guardarSubEventosAjenos(jsonArray, activity);
									break;
								case SubResolutionTypes:
									guardarSubResolucion(jsonArray, activity);
									break;
								case SubFailures:
									guardarSubFallas(jsonArray, activity);
									break;
								case complaint_list:
									actualizarAgregarVisit(activity, jsonArray);
									break;
								case install_list:
									actualizarAgregarTrabajos(activity,
											jsonArray);
									break;
								case DiagnosticTypes:
									guardarDiagnostico(jsonArray, activity);
									break;
								case SubDiagnosticTypes:
									guardarSubDiagnostico(jsonArray, activity);
									break;
								case verify_sale_list:
									saveVerifySaleList(jsonArray, activity);
									break;
								default:
									break;
								}
							} else {
								// Passing an empty array makes each catalog saver delete all its
								// local rows and insert nothing. Fasteners, complaint_list,
								// install_list and verify_sale_list fall to default here, so their
								// local data stays as it is.
								switch (reqTablas) {
								case Failures:
									guardarFallasTP(new JSONArray(), activity);
									break;
								case NonSystemFailures:
									guardarProblemasAjenos(new JSONArray(),
											activity);
									break;
								case Equipments:
									guardarPartesEquipo(new JSONArray(),
											activity);
									break;
								case ResolutionTypes:
									guardarResolucion(new JSONArray(), activity);
									break;
								case SubNonServiceFailures:
									guardarSubEventosAjenos(new JSONArray(),
											activity);
									break;
								case SubResolutionTypes:
									guardarSubResolucion(new JSONArray(),
											activity);
									break;
								case SubFailures:
									guardarSubFallas(new JSONArray(), activity);
									break;
								case DiagnosticTypes:
									guardarDiagnostico(new JSONArray(), activity);
									break;
								case SubDiagnosticTypes:
									guardarSubDiagnostico(new JSONArray(),
											activity);
									break;
								default:
									break;
								}
								// The savers above have already set these values; this also covers
								// the default case, where nothing ran.
								tipoMensaje = TipoMensaje.GUARDADO;
								sw = 1;
							}

						}else {
							// Reached only for a status object with success=false. The server's
							// message is stored in the shared Conexion.MENSAJE_ERROR for the UI to
							// show, and getString throws if the key is missing, which the catch
							// turns into SERVIDOR_CAIDO.
							Conexion.MENSAJE_ERROR = verificandoJson
									.getString(MESSAGE);
							tipoMensaje = TipoMensaje.ENVIADO_ERROR;
							sw = 1;
						}
					}
					else{
						// No usable body came back from JsonPostGet.
						tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
						sw = 1;
					}
				} catch (Exception e1) {
					// Any failure on the worker, including parse errors and runtime exceptions
					// from the savers, is reported as SERVIDOR_CAIDO and releases the waiting
					// caller.
					e1.printStackTrace();
					tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
					sw = 1;
				}
			}
		}).start();
		// Blocks the calling thread, checking every 100 ms, until the worker sets sw. A path that
		// never sets sw keeps this loop running.
		while (sw != 1) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// tipoMensaje is read only after sw is seen as 1, so it holds the worker's final value.
		Log.i("jso", tipoMensaje.name());
		return tipoMensaje;	
	}

	/**
	 * Replaces the Fallas table with the array contents. All of the catalog savers below follow
	 * this same pattern: delete every local row, then insert each element.
	 */
	public void guardarFallasTP(JSONArray jsonArray, Activity activity) {
		VivaATT_DB data = new VivaATT_DB(activity);
		try {

			data.connect();
			// Existing rows are deleted one at a time by their own id_failure. Example: three
			// stored rows and a two-element array leave exactly those two rows.
			List<Fallas> registros = data.select(Fallas.class);
			for (Fallas registro : registros) {
				data.delete(Fallas.class, new Condition(" id_failure="
						+ registro.getId_failure()));
			}

			// An empty array leaves the table cleared, which is how descargarJson wipes a catalog
			// the server no longer returns.
			int cont = jsonArray.length();
			if (cont > 0) {
				for (int i = 0; i < cont; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// A database error on one element is printed and skipped, so the table can end
					// up with fewer rows than the array. A JSONException or Gson parse error
					// instead goes to the outer catch, after the old rows are already gone.
					try {
						Gson gson = new Gson();
						Fallas option = gson.fromJson(jsonObject.toString(),
								Fallas.class);
						Log.i("Fallas_tp", option.toString());
						data.insert(option);
					} catch (EjecutionDBExcepcion e) {

						e.printStackTrace();
					}
				}
			}
			// tipoMensaje is stored before sw so that the waiting caller reads the final outcome.
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (Exception e) {
			// Any exception, including a failed connect or select, is reported as SERVIDOR_CAIDO.
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}
	}

	/**
	 * Same replace pattern for EventosAjenos, keyed by id_non_system_failure.
	 */
	public void guardarProblemasAjenos(JSONArray jsonArray, Activity activity) {
		VivaATT_DB data = new VivaATT_DB(activity);

		try {

			data.connect();
			List<EventosAjenos> registros = data.select(EventosAjenos.class);
			for (EventosAjenos registro : registros) {
				data.delete(
						EventosAjenos.class,
						new Condition("id_non_system_failure="
								+ registro.getId_non_system_failure()));
			}

			int cont = jsonArray.length();
			if (cont > 0) {
				for (int i = 0; i < cont; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					try {
						Gson gson = new Gson();
						EventosAjenos option = gson.fromJson(
								jsonObject.toString(), EventosAjenos.class);
						Log.i("EventosAjenos", option.toString());
						data.insert(option);
					} catch (EjecutionDBExcepcion e) {

						e.printStackTrace();
					}
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}
	}
	
	/**
	 * Replaces Partes_Equipo rows, deleting them by idParteEquipo.
	 */
	public void guardarPartesEquipo(JSONArray jsonArray, Activity activity) {
		VivaATT_DB data = new VivaATT_DB(activity);
		try {

			data.connect();
			List<Partes_Equipo> registros = data.select(Partes_Equipo.class);
			for (Partes_Equipo registro : registros) {
				data.delete(Partes_Equipo.class, new Condition(
						" idParteEquipo=" + registro.getIdParteEquipo()));
			}

			int cont = jsonArray.length();
			if (cont > 0) {
				for (int i = 0; i < cont; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					try {
						Gson gson = new Gson();
						Partes_Equipo option = gson.fromJson(
								jsonObject.toString(), Partes_Equipo.class);
						data.insert(option);
					} catch (EjecutionDBExcepcion e) {

						e.printStackTrace();
					}
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}
	}

	/**
	 * Replaces Resolucion rows, deleting them by idResolutionType.
	 */
	public void guardarResolucion(JSONArray jsonArray, Activity activity) {

		VivaATT_DB data = new VivaATT_DB(activity);
		try {

			data.connect();
			List<Resolucion> registros = data.select(Resolucion.class);
			for (Resolucion registro : registros) {
				data.delete(Resolucion.class, new Condition(
						" idResolutionType=" + registro.getIdResolutionType()));
			}

			int cont = jsonArray.length();
			if (cont > 0) {
				for (int i = 0; i < cont; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					try {
						Gson gson = new Gson();
						Resolucion option = gson.fromJson(
								jsonObject.toString(), Resolucion.class);
						data.insert(option);
					} catch (EjecutionDBExcepcion e) {

						e.printStackTrace();
					}
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}

	}

	/**
	 * Replaces SubFallas rows, keyed by idSubFailure. This saver logs each element after inserting
	 * it instead of before.
	 */
	public void guardarSubFallas(JSONArray jsonArray, Activity activity) {

		VivaATT_DB data = new VivaATT_DB(activity);
		try {

			data.connect();
			List<SubFallas> registros = data.select(SubFallas.class);
			for (SubFallas registro : registros) {
				data.delete(SubFallas.class, new Condition("idSubFailure="
						+ registro.getIdSubFailure()));
			}

			int cont = jsonArray.length();
			if (cont > 0) {
				for (int i = 0; i < cont; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					try {
						Gson gson = new Gson();
						SubFallas option = gson.fromJson(jsonObject.toString(),
								SubFallas.class);
						data.insert(option);
						Log.i("SubFallas VER", option.toString());
					} catch (EjecutionDBExcepcion e) {

						e.printStackTrace();
					}
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}
	}

	/**
	 * Replaces SubEventosAjenos rows, keyed by idSubNonServiceFailure.
	 */
	public void guardarSubEventosAjenos(JSONArray jsonArray, Activity activity) {

		VivaATT_DB data = new VivaATT_DB(activity);
		try {

			data.connect();
			List<SubEventosAjenos> registros = data
					.select(SubEventosAjenos.class);
			for (SubEventosAjenos registro : registros) {
				data.delete(SubEventosAjenos.class, new Condition(
						" idSubNonServiceFailure="
								+ registro.getIdSubNonServiceFailure()));
			}

			int cont = jsonArray.length();
			if (cont > 0) {
				for (int i = 0; i < cont; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					try {
						Gson gson = new Gson();
						SubEventosAjenos option = gson.fromJson(
								jsonObject.toString(), SubEventosAjenos.class);
						data.insert(option);
					} catch (EjecutionDBExcepcion e) {

						e.printStackTrace();
					}
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}

	}

	/**
	 * Replaces SubResolucion rows, keyed by idSubResolutionType.
	 */
	public void guardarSubResolucion(JSONArray jsonArray, Activity activity) {

		VivaATT_DB data = new VivaATT_DB(activity);
		try {

			data.connect();
			List<SubResolucion> registros = data.select(SubResolucion.class);
			for (SubResolucion registro : registros) {
				data.delete(SubResolucion.class, new Condition(
						" idSubResolutionType="
								+ registro.getIdSubResolutionType()));
			}

			int cont = jsonArray.length();
			if (cont > 0) {
				for (int i = 0; i < cont; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					try {
						Gson gson = new Gson();
						SubResolucion option = gson.fromJson(
								jsonObject.toString(), SubResolucion.class);
						data.insert(option);
					} catch (EjecutionDBExcepcion e) {

						e.printStackTrace();
					}
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}

	}

	/**
	 * Replaces Sujecion rows, keyed by idFastener. descargarJson calls it only for a non-empty
	 * array.
	 */
	public void guardarSujecion(JSONArray jsonArray, Activity activity) {
		VivaATT_DB data = new VivaATT_DB(activity);
		try {

			data.connect();
			List<Sujecion> registros = data.select(Sujecion.class);
			for (Sujecion registro : registros) {
				data.delete(Sujecion.class, new Condition(" idFastener="
						+ registro.getIdFastener()));
			}

			int cont = jsonArray.length();
			if (cont > 0) {
				for (int i = 0; i < cont; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					try {
						Gson gson = new Gson();
						Sujecion option = gson.fromJson(jsonObject.toString(),
								Sujecion.class);
						Log.i("Sujecion", option.toString());
						data.insert(option);
					} catch (EjecutionDBExcepcion e) {

						e.printStackTrace();
					}
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}
	}

	/**
	 * Replaces Diagnostico rows, keyed by idDiagnosticType.
	 */
	public void guardarDiagnostico(JSONArray jsonArray, Activity activity) {
		VivaATT_DB data = new VivaATT_DB(activity);
		try {

			data.connect();
			List<Diagnostico> registros = data.select(Diagnostico.class);
			for (Diagnostico registro : registros) {
				data.delete(Diagnostico.class, new Condition(
						" idDiagnosticType=" + registro.getIdDiagnosticType()));
			}

			int cont = jsonArray.length();
			if (cont > 0) {
				for (int i = 0; i < cont; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					try {
						Gson gson = new Gson();
						Diagnostico option = gson.fromJson(
								jsonObject.toString(), Diagnostico.class);
						Log.i("Diagnostico", option.toString());
						data.insert(option);
					} catch (EjecutionDBExcepcion e) {

						e.printStackTrace();
					}
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}
	}

	/**
	 * Replaces SubDiagnostico rows, keyed by idSubDiagnosticType.
	 */
	public void guardarSubDiagnostico(JSONArray jsonArray, Activity activity) {
		VivaATT_DB data = new VivaATT_DB(activity);
		try {

			data.connect();
			List<SubDiagnostico> registros = data
					.select(SubDiagnostico.class);
			for (SubDiagnostico registro : registros) {
				data.delete(SubDiagnostico.class, new Condition(
						" idSubDiagnosticType="
								+ registro.getIdSubDiagnosticType()));
			}

			int cont = jsonArray.length();
			if (cont > 0) {
				for (int i = 0; i < cont; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					try {
						Gson gson = new Gson();
						SubDiagnostico option = gson.fromJson(
								jsonObject.toString(), SubDiagnostico.class);
						Log.i("Diagnostico", option.toString());
						data.insert(option);
					} catch (EjecutionDBExcepcion e) {

						e.printStackTrace();
					}
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}
	}

	/**
	 * Merges verify-sale records. Each element yields a Trabajos row found or created by tac and
	 * one LteVerify row linked to it by idTrabajo. Unlike the other job lists, no tacState filter
	 * is applied and the enabled flag is not read.
	 */
	private void saveVerifySaleList(JSONArray jsonArray, Activity activity) {
		Log.e("JA", jsonArray.toString());
		VivaATT_DB data = new VivaATT_DB(activity);
		try {
			data.connect();
			int cantidad = jsonArray.length();
			// Every element is handled in turn. Only JSONException and EjecutionDBExcepcion are
			// caught here, so other exceptions propagate to the thread's catch in descargarJson.
			for (int i = 0; i < cantidad; i++) {
				Gson gson = new Gson();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Trabajos mTrabajo = gson.fromJson(jsonObject.toString(),
						Trabajos.class);
				Log.i("jsonObjectTRABAJO", jsonObject.toString());
				long idTrabajo = 0;
				// tac is the key that matches a server record to a local job, quoted through
				// sqlText.
				Trabajos mTrabajoAnterior = data.selectFirst(Trabajos.class,
						new Condition("tac=" + sqlText(mTrabajo.getTac())));

				// A new job is marked as a pending, enabled IFIXED verify-sale form. The value
				// returned by insert becomes its id.
				if (mTrabajoAnterior == null) {
					mTrabajo.setId_tipo_formulario(TipoFormulario.IFIXED_VERIFY_SALE.ordinal());
					mTrabajo.setNameTipoForm(TipoFormulario.IFIXED_VERIFY_SALE.name());
					mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
					mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
					mTrabajo.setConsumptionEntityName(TipoFormSimple.IFIXED.name());
					mTrabajo.setConsumptionEntityType(TipoFormSimple.IFIXED.name());
					mTrabajo.setEnabled(true);
					idTrabajo = data.insert(mTrabajo);
					Log.e("TRAB", mTrabajo.toString());
				} else {
					// An existing job keeps its stored fields and only provides its id.
					idTrabajo = mTrabajoAnterior.getId_trabajo();
				}
				// The same JSON element is parsed a second time into LteVerify, and the existing
				// verification for the job is looked up.
				LteVerify lteVerify = gson.fromJson(jsonObject.toString(),LteVerify.class);
				lteVerify.setIdTrabajo(idTrabajo);
				LteVerify installLte_ant = data.selectFirst(LteVerify.class,
						new Condition("idTrabajo=" + idTrabajo));
				String typeIndoor = "indoor";
				String strSi = "si";
				typeIndoor = typeIndoor.toLowerCase();
				strSi = strSi.toLowerCase();
				String hasCoverage = "";
				String typeCoverage = "";
				// Missing keys leave the value empty. Because of the lowercasing below, the
				// comparisons ignore case.
				if (jsonObject.has("hasCoverage"))
					hasCoverage = jsonObject.getString("hasCoverage");
				if (jsonObject.has("typeCoverage"))
					typeCoverage = jsonObject.getString("typeCoverage");
				hasCoverage = hasCoverage.toLowerCase();
				typeCoverage = typeCoverage.toLowerCase();
				// Example: hasCoverage "Si" with typeCoverage "INDOOR" gives hasCoverage true and
				// indoor true. "Si" with "outdoor" gives hasCoverage true and indoor false, and any
				// other non-empty hasCoverage gives hasCoverage false.
				if (installLte_ant == null) {
					if (hasCoverage != null && !hasCoverage.equals("")) {
						
						if (hasCoverage.equals(strSi)) {
							lteVerify.setHasCoverage(true);
							if (typeCoverage.equals(typeIndoor)) {
								lteVerify.setIndoor(true);
							} else {
								lteVerify.setIndoor(false);
							}
						} else {
							lteVerify.setHasCoverage(false);
						}
					}
					
					// Server labels with spaces are replaced by the matching EstadoForm constant
					// names. Any other tacState is kept as sent.
					if(lteVerify.getTacState() != null){
						if(lteVerify.getTacState().equals("EN APROBACION"))
							lteVerify.setTacState(EstadoForm.EN_APROBACION.name());
						if(lteVerify.getTacState().equals("EN ESPERA"))
							lteVerify.setTacState(EstadoForm.EN_ESPERA.name());
						}
					
						data.insert(lteVerify);
						Log.e("lteVerify", lteVerify.toString());
				} else {

					// Only these four fields plus the coverage, lastComment and rejectDesc reach the
					// stored row. tacState is copied as sent, and the label mapping below runs on
					// the stored row.
					installLte_ant.setTacState(lteVerify.getTacState());
					installLte_ant.setPlanType(lteVerify.getPlanType());
					installLte_ant.setTypeCoverage(lteVerify.getTypeCoverage());
					installLte_ant.setTacStateVerify(lteVerify.getTacStateVerify());
					
					// An empty hasCoverage leaves the stored coverage flags unchanged.
					if (hasCoverage != null && !hasCoverage.equals("")) {
						
						if (hasCoverage.equals(strSi)) {
							installLte_ant.setHasCoverage(true);
							if (typeCoverage.equals(typeIndoor)) {
								installLte_ant.setIndoor(true);
							} else {
								installLte_ant.setIndoor(false);
							}
						} else {
							installLte_ant.setHasCoverage(false);
						}
					}
						
						installLte_ant.setLastComment(lteVerify.getLastComment());
						installLte_ant.setRejectDesc(lteVerify.getRejectDesc());
					
					if("EN APROBACION".equals(installLte_ant.getTacState()))
						installLte_ant.setTacState(EstadoForm.EN_APROBACION.name());
					if("EN ESPERA".equals(installLte_ant.getTacState()))
						installLte_ant.setTacState(EstadoForm.EN_ESPERA.name());
						
					
					// The stored row is rewritten with the merged values. The row is chosen by the
					// condition DaoLteVerify.queryID builds from its idLteVerify.
					data.update(installLte_ant,
							new Condition(DaoLteVerify.queryID(installLte_ant.getIdLteVerify())));
					Log.e("UpdateNEW", lteVerify.toString());
					Log.e("UpdateANT", installLte_ant.toString());
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (JSONException e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}
	}

	/**
	 * Merges the install job list. Elements whose tacState is FINALIZADO or RECHAZADO are ignored.
	 * Unknown tacs create a job plus its type-specific records, and known tacs only have their
	 * enabled state refreshed.
	 */
	public void actualizarAgregarTrabajos(Activity activity, JSONArray array) {
		VivaATT_DB data = new VivaATT_DB(activity);
		try {
			data.connect();
			int cantidad = array.length();
			Log.e("*T*jsonObjectTRABAJO", cantidad + "");
			for (int i = 0; i < cantidad; i++) {
				Gson gson = new Gson();
				JSONObject jsonObject = array.getJSONObject(i);
				Log.e("jsonObjectTRABAJO", jsonObject.toString());
				Trabajos mTrabajo = gson.fromJson(jsonObject.toString(),
						Trabajos.class);
				// getString throws JSONException when tacState is missing, which ends the whole
				// method with SERVIDOR_CAIDO.
				if (!jsonObject.getString("tacState").equals("FINALIZADO")
						&& !jsonObject.getString("tacState")
								.equals("RECHAZADO")) {
					Trabajos mTrabajoAnterior = data.selectFirst(
							Trabajos.class,
							new Condition("tac=" + sqlText(mTrabajo.getTac())));
					// Detail records are created only together with a new job. A tac that is
					// already stored never reaches this branch again.
					if (mTrabajoAnterior == null) {
						// A new job is stored only when its consumptionEntityType names a type;
						// empty, "null", "?" and unknown names skip the element entirely.
						if (mTrabajo.getConsumptionEntityType() != null
								&& !mTrabajo.getConsumptionEntityType()
										.equals("")
								&& !mTrabajo.getConsumptionEntityType().equals(
										"null")
								&& !mTrabajo.getConsumptionEntityType().equals(
										"?")
								&& TipoFormSimple.contains(mTrabajo.getConsumptionEntityType())) {
							Log.e("error", mTrabajo.getConsumptionEntityType());
							// The form type comes from consumptionEntityType. TELPU and WIMAX map
							// directly, and IFIXED is refined by tacAction. Any other type is
							// inserted without a form type.
							TipoFormSimple tipo = TipoFormSimple.valueOf(mTrabajo.getConsumptionEntityType());
							switch (tipo) {
							case TELPU:
								mTrabajo.setId_tipo_formulario(TipoFormulario.TELPU_INSTALACION.ordinal());
								mTrabajo.setNameTipoForm(TipoFormulario.TELPU_INSTALACION.name());
								break;
							case WIMAX:
								mTrabajo.setId_tipo_formulario(TipoFormulario.WIMAX_INSTALACION.ordinal());
								mTrabajo.setNameTipoForm(TipoFormulario.WIMAX_INSTALACION.name());
								break;
							case IFIXED:
								// CategoriaForm.valueOf throws IllegalArgumentException for a
								// tacAction that is not a constant name. Both INSTALACIÓN and
								// UNINSTALL use the IFIXED install form.
								CategoriaForm cat = CategoriaForm.valueOf(mTrabajo.getTacAction());
								switch (cat) {
								case INSTALACIÓN:
									mTrabajo.setId_tipo_formulario(TipoFormulario.IFIXED_INSTALACION.ordinal());
									mTrabajo.setNameTipoForm(TipoFormulario.IFIXED_INSTALACION.name());
									break;
								case UNINSTALL:
									mTrabajo.setId_tipo_formulario(TipoFormulario.IFIXED_INSTALACION.ordinal());
									mTrabajo.setNameTipoForm(TipoFormulario.IFIXED_INSTALACION.name());
									break;
								case VERIFY:
									mTrabajo.setId_tipo_formulario(TipoFormulario.IFIXED_VERIFY.ordinal());
									mTrabajo.setNameTipoForm(TipoFormulario.IFIXED_VERIFY.name());
									break;
								default:
									break;
								}
								
								break;

							default:
								break;
							}
							mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
							mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
							data.insert(mTrabajo);
							// reload the stored job to get its generated id
							mTrabajo = data.selectFirst(Trabajos.class,
									new Condition("tac=" + sqlText(mTrabajo.getTac())));
							// The type is read again from the reloaded row, which decides which
							// detail records follow.
							tipo = TipoFormSimple.valueOf(mTrabajo.getConsumptionEntityType());
							switch (tipo) {
							case TELPU: {
								InstalacionesForm form = new InstalacionesForm();
								form.setIdTrabajo(mTrabajo.getId_trabajo());
								// formId is required here; getString throws if it is missing.
								form.setIdCod(jsonObject.getString("formId"));
								InstalacionesForm form_ant = data.selectFirst(InstalacionesForm.class,new Condition("idTrabajo="+ mTrabajo.getId_trabajo()));
								if (form_ant == null) {
									data.insert(form);
								}
								// items arrives as a string holding a JSON array. Every entry
								// becomes an EquiposCabinas row for the job.
								JSONArray jaEquipos = new JSONArray(jsonObject.getString("items"));
								int limitEquipo = jaEquipos.length();
								for (int index = 0; index < limitEquipo; index++) {
									EquiposCabinas mEquipoCabina = gson.fromJson(jaEquipos.getString(index), EquiposCabinas.class);
									mEquipoCabina.setIdTrabajo(mTrabajo.getId_trabajo());
									// The mobile code joins the service identifier and the job id.
									// Example: serviceIdentifier 42 on job 7 gives "42_7".
									mEquipoCabina.setMobileCode(String.valueOf(mEquipoCabina.getServiceIdentifier())
											+ "_" + mTrabajo.getId_trabajo());
									data.insert(mEquipoCabina);
								}
								// TELPU jobs skip the LTE install step below.
								continue;
							}
							case WIMAX: {
								// The WiMAX install record takes processId as its code and is
								// inserted only if none exists for the job.
								InstalacionWimax instW =gson.fromJson(jsonObject.toString(),InstalacionWimax.class);
								instW.setIdTrabajo(mTrabajo.getId_trabajo());
								InstalacionWimax visitTp_ant = data.selectFirst(InstalacionWimax.class,new Condition("idTrabajo="+ mTrabajo.getId_trabajo()));
								instW.setIdCod(jsonObject.getString("processId"));
								
								if (visitTp_ant == null) {
									data.insert(instW);
								} 
								JSONArray jaEquipos = new JSONArray(jsonObject.getString("items"));
								Log.e("item***", jaEquipos.toString()); 
								EquiposCPE mEquipo;
								int limitEquipo = jaEquipos.length();
								// only the first item is stored
								for (int index = 0; index < limitEquipo; index++) {
									JSONObject jEquiCPE = jaEquipos.getJSONObject(index);
									mEquipo = new EquiposCPE();
									mEquipo.setIdTrabajo(mTrabajo.getId_trabajo());
									mEquipo.setSerial(jEquiCPE.getString("serial"));
									mEquipo.setMac(jEquiCPE.getString("mac"));
									
									// The job's first stored CPE row receives the new serial and
									// mac; if there is none, a row is inserted.
									EquiposCPE mEquipoAnterior = data.selectFirst(EquiposCPE.class, new Condition("idTrabajo="+mTrabajo.getId_trabajo()));
									if(mEquipoAnterior!=null){
										mEquipoAnterior.setSerial(mEquipo.getSerial());
										mEquipoAnterior.setMac(mEquipo.getMac());
										data.update(mEquipoAnterior, new Condition("idTrabajo="+mTrabajo.getId_trabajo()));
									} 
									else{
										data.insert(mEquipo);
									}
									break;
								}
								// Leaving the switch with break, rather than continue, sends WIMAX
								// jobs on to the LTE install step.
								break;
							}
							case IFIXED:
								break;
							// Types other than TELPU, WIMAX and IFIXED keep only their Trabajos
							// row.
							default:
								continue;
							}
							// WIMAX and IFIXED jobs also get the LTE install record
							InstallLte installLte = gson.fromJson(jsonObject.toString(),InstallLte.class);
							installLte.setIdTrabajo(mTrabajo.getId_trabajo());
							// At most one InstallLte per job: a row is inserted only when none
							// exists, and an existing row is not updated.
							InstallLte installLte_ant = data.selectFirst(
									InstallLte.class,
									new Condition("idTrabajo="
											+ mTrabajo.getId_trabajo()));
							installLte.setIdCod(jsonObject
									.getString("processId"));
							if (installLte_ant == null) {
								data.insert(installLte);
							} 
							// items is optional here. Each entry must carry serial, mac,
							// description and idItem, while observation may be absent.
							if(jsonObject.has("items")){
								JSONArray jaEquipos = new JSONArray(jsonObject.getString("items"));
								EquiposCPE mEquipo;
								int limitEquipo = jaEquipos.length();
								for (int index = 0; index < limitEquipo; index++) {
									JSONObject jEquiCPE = jaEquipos
											.getJSONObject(index);
									mEquipo = new EquiposCPE();
									mEquipo.setIdTrabajo(mTrabajo
											.getId_trabajo());
									mEquipo.setSerial(jEquiCPE.getString("serial"));
									mEquipo.setMac(jEquiCPE.getString("mac"));
									mEquipo.setDescription(jEquiCPE
											.getString("description"));
									if (jEquiCPE.has("observation"))
										mEquipo.setObservation(jEquiCPE
												.getString("observation"));
									mEquipo.setIdEquipoWS(jEquiCPE.getLong("idItem"));
									// An equipment entry is matched by its server idItem together
									// with the job. When found, the stored idEquipoCpe is copied
									// so that the update keeps the local key.
									EquiposCPE mEquipoAnterior = data.selectFirst(
													EquiposCPE.class,
													new Condition("idEquipoWS="
															+ mEquipo.getIdEquipoWS() + 
															" AND idTrabajo="
															+ mTrabajo.getId_trabajo()));
									if (mEquipoAnterior != null) {
										mEquipo.setIdEquipoCpe(mEquipoAnterior.getIdEquipoCpe());
										data.update(mEquipo, 
												new Condition("idTrabajo="
												+ mTrabajo.getId_trabajo()));
									} else {
										data.insert(mEquipo);
									}
								}
							}
						}
					} else {

						// For a tac already stored, enabled=true reopens the job as a pending
						// draft, and false only disables it. getBoolean throws if enabled is
						// missing.
						if (jsonObject.getBoolean("enabled")) {
							mTrabajoAnterior.setEnabled(true);
							mTrabajoAnterior.setGuardadoBorrador(true);
							mTrabajoAnterior.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
							mTrabajoAnterior.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
							data.update(
									mTrabajoAnterior,
									new Condition("tac="
											+ sqlText(jsonObject.getString("tac"))));
						} else {
							mTrabajoAnterior.setEnabled(false);
							data.update(
									mTrabajoAnterior,
									new Condition("tac="
											+ sqlText(jsonObject.getString("tac"))));
						}
					}
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (JSONException e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}
	}

	/**
	 * Merges the complaint (visit) job list. It uses the same tacState filter and the same enabled
	 * refresh as actualizarAgregarTrabajos, but it creates a visit record instead of install
	 * records.
	 */
	public void actualizarAgregarVisit(Activity activity, JSONArray array) {
		VivaATT_DB data = new VivaATT_DB(activity);
		try {
			data.connect();
			int cantidad = array.length();
			Log.i("cantidad", cantidad + "");
			for (int i = 0; i < cantidad; i++) {
				Gson gson = new Gson();
				JSONObject jsonObject = array.getJSONObject(i);
				Trabajos mTrabajo = gson.fromJson(jsonObject.toString(),
						Trabajos.class);
				Log.e("jsonObject", jsonObject.toString());
				if (!jsonObject.getString("tacState").equals("FINALIZADO")
						&& !jsonObject.getString("tacState").equals("RECHAZADO")) {
					Trabajos mTrabajoAnterior = data.selectFirst(
							Trabajos.class,
							new Condition("tac=" + sqlText(mTrabajo.getTac())));
					if (mTrabajoAnterior == null) {
						Log.i("mTrabajo", mTrabajo.toString());

						// Elements with a null or empty consumptionEntityType create nothing.
						if (mTrabajo.getConsumptionEntityType() != null && !mTrabajo.getConsumptionEntityType().equals("")) {
							TipoFormSimple tipo;
							// Unlike install jobs, an unrecognised type is not skipped: it falls
							// back to GENERAL and gets a general visit.
							boolean existeTipoForm = TipoFormSimple.contains(mTrabajo.getConsumptionEntityType());
							if(existeTipoForm)
								tipo = TipoFormSimple.valueOf(mTrabajo.getConsumptionEntityType());
							else
								tipo = TipoFormSimple.GENERAL;
							
							// Each known type has its own technical-visit form; GENERAL and any
							// unlisted type use TipoFormulario.GENERAL.
							switch (tipo) {
							case TELPU:
								mTrabajo.setId_tipo_formulario(TipoFormulario.TELPU_VISITA_TECNICA.ordinal());
								mTrabajo.setNameTipoForm(TipoFormulario.TELPU_VISITA_TECNICA.name());
								break;
							case WIMAX:
								mTrabajo.setId_tipo_formulario(TipoFormulario.WIMAX_VISITA_TECNICA.ordinal());
								mTrabajo.setNameTipoForm(TipoFormulario.WIMAX_VISITA_TECNICA.name());
								break;
							case LD_VSAT:
								mTrabajo.setId_tipo_formulario(TipoFormulario.VSAT_LD_VISITA_TECNICA.ordinal());
								mTrabajo.setNameTipoForm(TipoFormulario.VSAT_LD_VISITA_TECNICA.name());
								break;
							case LD_GSM:
								mTrabajo.setId_tipo_formulario(TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal());
								mTrabajo.setNameTipoForm(TipoFormulario.LD_GSM_VISITA_TECNICA.name());
								break;
							case MOVIL:
								mTrabajo.setId_tipo_formulario(TipoFormulario.MOVIL_VISITA_TECNICA.ordinal());
								mTrabajo.setNameTipoForm(TipoFormulario.MOVIL_VISITA_TECNICA.name());
								break;
							case IFIXED:
								mTrabajo.setId_tipo_formulario(TipoFormulario.IFIXED_VISITA_TECNICA.ordinal());
								mTrabajo.setNameTipoForm(TipoFormulario.IFIXED_VISITA_TECNICA.name());
								break;
								default:
									mTrabajo.setId_tipo_formulario(TipoFormulario.GENERAL.ordinal());
									mTrabajo.setNameTipoForm(TipoFormulario.GENERAL.name());
									break;
							}

							mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
							mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
							Log.i("mTrabajoINSERT", mTrabajo.toString());
							data.insert(mTrabajo);
							// reload the stored job to get its generated id
							mTrabajo = data.selectFirst(Trabajos.class,
									new Condition("tac=" + sqlText(mTrabajo.getTac())));
							// The type is resolved again from the reloaded row, with the same
							// GENERAL fallback.
							if (TipoFormSimple.contains(mTrabajo.getConsumptionEntityType()))
								tipo = TipoFormSimple.valueOf(mTrabajo.getConsumptionEntityType());
							else
								tipo = TipoFormSimple.GENERAL;
							
							// Every branch parses the same JSON into its own visit class, takes
							// idClaim as the code, and inserts only if the job has no visit of
							// that class yet.
							switch (tipo) {
							case TELPU:
								// The TELPU visit links to the job through idTrab; the other visit
								// classes use idTrabajo.
								VisitasTP visitTp = gson.fromJson(jsonObject.toString(),VisitasTP.class);
								visitTp.setIdTrab(mTrabajo.getId_trabajo());

								VisitasTP visitTelPu_ant = data.selectFirst(VisitasTP.class,
										new Condition("idTrab=" + mTrabajo.getId_trabajo()));
								// idClaim is required; getString throws if it is missing, which
								// ends the method.
								visitTp.setIdCod(jsonObject.getString("idClaim"));
								if (visitTelPu_ant == null) {
									data.insert(visitTp);
									
								} 
								break;
							case WIMAX:
								VisitasWiMax visitW =gson.fromJson(jsonObject.toString(),VisitasWiMax.class);
								visitW.setIdTrabajo(mTrabajo.getId_trabajo());
								VisitasWiMax visitW_ant = data.selectFirst(VisitasWiMax.class,new Condition("idTrabajo=" + mTrabajo.getId_trabajo()));
								visitW.setIdCod(jsonObject.getString("idClaim"));
								if (visitW_ant == null)
									data.insert(visitW);
								break;
							case LD_VSAT:
								VisitasVsatLD visitVS =gson.fromJson(jsonObject.toString(),VisitasVsatLD.class);
								visitVS.setIdTrabajo(mTrabajo.getId_trabajo());
								VisitasVsatLD visitVS_ant = data.selectFirst(VisitasVsatLD.class,new Condition("idTrabajo=" + mTrabajo.getId_trabajo()));
								visitVS.setIdCod(jsonObject.getString("idClaim"));
								if (visitVS_ant == null)
									data.insert(visitVS);
								break;
								
							case LD_GSM:
								VisitasLDGSM visitGSM =gson.fromJson(jsonObject.toString(),VisitasLDGSM.class);
								visitGSM.setIdTrabajo(mTrabajo.getId_trabajo());
								VisitasLDGSM visitGSM_ant = data.selectFirst(VisitasLDGSM.class,new Condition("idTrabajo=" + mTrabajo.getId_trabajo()));
								visitGSM.setIdCod(jsonObject.getString("idClaim"));
								if (visitGSM_ant == null)
									data.insert(visitGSM);
								break;
								
							case MOVIL:
								VisitasMovil visitM = gson.fromJson(jsonObject.toString(),VisitasMovil.class);
								visitM.setIdTrabajo(mTrabajo.getId_trabajo());
								VisitasMovil visitM_ant = data.selectFirst(VisitasMovil.class,new Condition("idTrabajo=" + mTrabajo.getId_trabajo()));
								visitM.setIdCod(jsonObject.getString("idClaim"));
								if (visitM_ant == null)
									data.insert(visitM);
								break;
							case IFIXED:
								VisitLte visitlte = gson.fromJson(jsonObject.toString(),VisitLte.class);
								visitlte.setIdTrabajo(mTrabajo.getId_trabajo());
								VisitLte visitltAnt = data.selectFirst(VisitLte.class,new Condition("idTrabajo=" + mTrabajo.getId_trabajo()));
								visitlte.setIdCod(jsonObject.getString("idClaim"));
								if (visitltAnt == null)
									data.insert(visitlte);
								break;
								// A job whose type is GENERAL or unlisted gets a VisitasGeneral
								// row.
								default:
									VisitasGeneral visitG = gson.fromJson(jsonObject.toString(),VisitasGeneral.class);
									visitG.setIdTrabajo(mTrabajo.getId_trabajo());
									VisitasGeneral visitG_ant = data.selectFirst(VisitasGeneral.class,new Condition("idTrabajo=" + mTrabajo.getId_trabajo()));
									visitG.setIdCod(jsonObject.getString("idClaim"));
									if (visitG_ant == null)
										data.insert(visitG);
									break;
							}	
						}
					} else {

						// Known tacs are re-enabled as pending drafts or disabled, matching the
						// install list handling.
						if (jsonObject.getBoolean("enabled")) {
							mTrabajoAnterior.setEnabled(true);
							mTrabajoAnterior.setGuardadoBorrador(true);
							mTrabajoAnterior.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
							mTrabajoAnterior.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
							data.update(
									mTrabajoAnterior,
									new Condition("tac="
											+ sqlText(jsonObject.getString("tac"))));
						} else {
							mTrabajoAnterior.setEnabled(false);
							data.update(
									mTrabajoAnterior,
									new Condition("tac="
											+ sqlText(jsonObject.getString("tac"))));
						}
					}
				}
			}
			tipoMensaje = TipoMensaje.GUARDADO;
			sw = 1;
			data.close();
		} catch (JSONException e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			tipoMensaje = TipoMensaje.SERVIDOR_CAIDO;
			sw = 1;
		}
	}

	/**
	 * Builds a SQL string literal by doubling embedded single quotes. Example: O'Neil becomes
	 * 'O''Neil'. A null value becomes the text 'null', not SQL NULL.
	 */
	private static String sqlText(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Opens a GET request and returns the response body stream, or null when the status is
	 * anything other than 200.
	 */
	public InputStream OpenHttpConnection(String urlString) throws IOException {
		InputStream in = null;
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();

		// URLs whose scheme does not give an HttpURLConnection are refused.
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			// Redirects are followed, so the status checked below belongs to the final response.
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();

			// A non-200 response leaves in as null instead of throwing.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception e) {
			// Any failure during setup, connect or status read is rethrown as a plain IOException
			// without the original exception attached.
			throw new IOException("Error connecting");
		}
		return in;
	}

}
