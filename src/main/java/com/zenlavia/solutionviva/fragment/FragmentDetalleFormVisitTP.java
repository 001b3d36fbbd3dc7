/*
 * Shows a stored field-visit record read-only and lets the technician submit it. onActivityCreated
 * loads the visit by the id passed through newInstance, then its job and the job's picked-up
 * equipment, and fills the screen through one of two paths. A finished visit shows failures,
 * warranty and bonus parts, equipment swaps and signature; a rejected one shows failures and
 * outside events instead. Both paths end in verificarFotografias, which feeds the photo gallery
 * and its viewer dialog. The send button runs connectivity checks and confirmation dialogs ending
 * in SendVisitTP, whose result comes back as a TipoMensaje name through handlerMensaje.
 */
package com.zenlavia.solutionviva.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityDetalleForm;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquiposCabinas;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasTP;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitTP;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentDetalleFormVisitTP extends Fragment {
	// ----------- objetos ------------
	private long idVisitTP, idTrabajo;
	private String miPosition;
	/**
	 * Collects the absolute paths of photos that the image dialog reports as no longer present;
	 * filled only in the dialog listener of verDialogImagen.
	 */
	List<String> listEliminarfoto;
	/**
	 * Kept in the same order as imagenes and listaRutaImagenes, so a gallery position indexes the
	 * same photo in all three.
	 */
	private List<File> ruta_imagenes;
	/**
	 * Equipment rows of the job marked seRecoge=1; llenarEquipo pairs each with its replacement
	 * when the visit is finished.
	 */
	private List<EquiposCabinas> lEquipoSeRecoge;
	/**
	 * Array handed to GalleryAdapter and DialogImagen; rebuilt from ruta_imagenes by
	 * cargarGaleriaAmbiente.
	 */
	private File[] imagenes;

	private View mView;
	private VisitasTP mVisitasTP;
	private Trabajos mTrabajo;
	private Usuarios mUsuario;

	private OnListenerImagenes mListenerImagenes;
	private OnListenerTrabajoEnviado mAuditoriaEnviado;

	/**
	 * Shared by the slow-connection warning and the send confirmation; each listener cancels
	 * whichever dialog is currently held here.
	 */
	DialogInformacion dlgInf;
	OnListenerDialogInf mListenerDialogInf;
	// ----------- var fragment ------------
	// control DialogImagen
	private DialogImagen dglFotos;
	/**
	 * Path entries with empty comments, rebuilt together with ruta_imagenes and passed to
	 * DialogImagen alongside imagenes.
	 */
	private List<PathCommet> listaRutaImagenes;

	// ----------- objetos Layout ------------
	private LinearLayout lnlCampoDetalleClieUsu, lnlCampoUsuarioItem,
			lnlCampoBtnsFoto, lnlCampoTar, lnlCampoFinalizado,
			lnlCampoFirma, lnlCampoEventoAjeno,lnlCampoSenUbi,
			lnlCampoUsuClie, lnlCampoFoto, lnlCampoComentario;

	// --------------- objetos------------------

	private TextView txtNumForm, txtCabinasSinFalla, txtNombreTecnico,
			txtNumTac, txtTelRef, txtLocalASL, txtTipoFalla, txtTotalCab,
			txtCabinasConFalla, txtEnGarantia, txtFueraGarantia,
			txtBonificacion, txtNumeroBoleta, txtHorarios;

	private TextView txtProblemaReportado, txtComercializar, txtDireccion,
			txtFechaFinalizacion, txtFechaLimite, txtFechaReclamo,
			txtEventosAjenos;

	private TextView txtNivelSen, txtRadioBase, txtLat, txtLon;

	private TextView txtNombreCliente, txtCiCliente, txtCorreoElectronico,
			txtCiTecnico, txtGrupo, txtDesFirma;

	private TextView txtComentario, txtTiempoRestante;

	private CheckBox cbxFinalizado, cbxRechazado, cbxNoCredito, cbxSiCredito,
			cbxDireccionSi, cbxDireccionNo, cbxMantenimientoRutina;

	private ImageView imgFirma;

	// galeria y botones
	private Gallery glFotografias;
	private Button btnEnviar;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment; the send listener posts here so the toasts and activity changes run
	 * on that thread. msg.obj carries a TipoMensaje constant name, turned back into the enum by
	 * valueOf.
	 */
	Handler handlerMensaje = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			// When the fragment is detached there is no context for toasts, so only a successful
			// send still matters: the list screen is refreshed statically and the message is
			// otherwise dropped.
			if (getActivity() == null) {
				if (tipo == TipoMensaje.AUDITADO)
					ActivityDetalleForm.actualizar();
				return;
			}

			switch (tipo) {
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
						Toast.LENGTH_SHORT).show();
				break;

			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet,
						Toast.LENGTH_SHORT).show();
				break;

			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();
				break;

			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();
				// The server error text is compared literally; an invalid-session reply shows the
				// login toast, any other non-empty text is shown in a dialog, and an empty text
				// adds nothing after the generic error toast.
				if (Conexion.MENSAJE_ERROR.equals("Sesi\u00f3n inv\u00e1lida")) {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!Conexion.MENSAJE_ERROR.equals(""))
						UtilUsuario.verDialogHora(getActivity(),
								Conexion.MENSAJE_ERROR);
				}
				break;

			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();

				// The listener installed in actulizarLista clears mAuditoriaEnviado right after
				// posting, so this call happens only if a listener is still set when the message
				// is handled.
				if (mAuditoriaEnviado != null)
					mAuditoriaEnviado.onEnviado(tipo);

				Log.i("TIPO", nombreTipo);
				// Refreshes the list screen and finishes the hosting activity, closing this detail
				// view once the visit is sent.
				actualizar();

				break;
			}
		}
	};

	/**
	 * The id is stored under Conexion.str_ID_INSTALACION, the same key onActivityCreated and
	 * onSaveInstanceState use, so arguments and saved state stay interchangeable.
	 */
	public static FragmentDetalleFormVisitTP newInstance(long idInstaiacion) {
		FragmentDetalleFormVisitTP nuevo = new FragmentDetalleFormVisitTP();
		Bundle param = new Bundle();
		param.putLong(Conexion.str_ID_INSTALACION, idInstaiacion);
		nuevo.setArguments(param);
		return nuevo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mView = inflater.inflate(R.layout.fragment_detalle_visit_tp, container,
				false);
		// initVar must run here because onActivityCreated, which the fragment lifecycle calls
		// after onCreateView, writes into the views it binds.
		initVar();

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state wins over the arguments, so after recreation the id saved in
		// onSaveInstanceState is the one reloaded.
		if (savedInstanceState != null)
			idVisitTP = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);
		else
			idVisitTP = getArguments().getLong(Conexion.str_ID_INSTALACION);

		Log.i("idVisitTP", idVisitTP + "");
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {

			data.connect();
			// Loads the visit by its id, then the job it belongs to through getIdTrab, then the
			// job's equipment flagged for pickup; later steps read mVisitasTP and mTrabajo without
			// re-querying.
			mVisitasTP = data.selectFirst(VisitasTP.class, new Condition(
					"idVisitTP=" + idVisitTP));
			mTrabajo = data.selectFirst(Trabajos.class, new Condition(
					"id_trabajo=" + mVisitasTP.getIdTrab()));

			lEquipoSeRecoge = data
					.select(EquiposCabinas.class, new Condition("idTrabajo="
							+ mTrabajo.getId_trabajo() + " AND seRecoge=1"));

			// Finished visits also get the equipment swap rows from llenarEquipo; rejected visits
			// never show that section.
			if (mVisitasTP.isFinalizado()) {
				completarDatosFinalizado(data);
				llenarEquipo(data);
			} else {
				completarDatosRecchazado(data);
			}
			txtNumeroBoleta.setText(mVisitasTP.getIdCod());
			// The send button is shown only when the job state equals 2; any other state leaves
			// the record view-only.
			if (mTrabajo.getEstadoTrab() == 2) {
				btnEnviar.setVisibility(View.VISIBLE);
			} else {
				btnEnviar.setVisibility(View.GONE);
			}
			Log.i("mVisit", mVisitasTP.toString());
			Log.i("mTrabajo", mTrabajo.toString());

		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(Conexion.str_ID_INSTALACION, idVisitTP);
	}

	/**
	 * Fills the finished-visit layout from the shared connection opened by onActivityCreated, so
	 * it must be called while data is connected. It hides the outside-events block, builds the
	 * failure and parts lists, sets client, technician and location fields, and finally loads
	 * photos through verificarFotografias.
	 */
	public void completarDatosFinalizado(VivaATT_DB data)
			throws EjecutionDBExcepcion {

		mUsuario = UtilUsuario.recuperarUsuario(getActivity());

		lnlCampoEventoAjeno.setVisibility(View.GONE);
		// Each failure is appended as a space, its name, an optional label in parentheses and a
		// comma; failure ids with no Fallas row are skipped. Example: A with label x and then B
		// gives " A (x), B," before the trailing comma is cut.
		String cadena = "";
		List<RelTipoFalla> list_rel_falla = data.select(RelTipoFalla.class,
				new Condition("idTrabajo=" + mVisitasTP.getIdTrab()));
		for (RelTipoFalla rel : list_rel_falla) {
			Fallas falla = data.selectFirst(Fallas.class, new Condition(
					"id_failure=" + rel.getIdFailure()));
			if (falla != null) {
				cadena += " " + falla.getFailure();
				if (falla.isOtherField()) {
					RelSubTipoFalla relSubTipoFalla = data.selectFirst(
							RelSubTipoFalla.class,
							new Condition("idTrabajo=" + mVisitasTP.getIdTrab()
									+ " AND idFailure="
									+ falla.getId_failure()));

					// A failure flagged as other-field gets the label of the RelSubTipoFalla row for
					// this job and failure, when that row exists.
					cadena += relSubTipoFalla != null ? " (" + relSubTipoFalla.getLabelField() + ")," : ",";
				} else {
					cadena += ",";
				}
			}
		}
		// Drops only the final comma; an empty list stays empty because of the length check, and
		// the leading space of the first entry is kept.
		if (cadena.length() > 1)
			cadena = cadena.substring(0, cadena.length() - 1);
		txtTipoFalla.setText(cadena);
		txtCabinasConFalla.setText(mVisitasTP.getNumCabFalla());
		txtCabinasSinFalla.setText(mVisitasTP.getNumCabSinFalla());

        // Must follow the two setText calls above, since calcularTotalCab checks those TextViews
        // before splitting the visit's cabin strings.
        calcularTotalCab();

		if (mVisitasTP.isCredito()) {
			cbxSiCredito.setChecked(true);
		} else {
			cbxNoCredito.setChecked(true);
		}

		if (mVisitasTP.isMantenimientoRutina()) {
			cbxMantenimientoRutina.setChecked(true);
		}

		if (mVisitasTP.isDireccionActual()) {
			cbxDireccionSi.setChecked(true);
		} else {
			cbxDireccionNo.setChecked(true);
		}

		txtHorarios.setText(mVisitasTP.getTelpuOpeningDays() + " "
				+ mVisitasTP.getTelpuOpeningHours());
		txtComercializar.setText(mTrabajo.getCustomerName());
		txtDireccion.setText(mTrabajo.getCustomerAddress());

		// The tipo column is matched against the text of a string resource, so stored rows must
		// contain exactly that resource text for the current configuration. Warranty parts require
		// warranty=1, out-of-warranty parts warranty=0, and bonus parts match on tipo only.
		List<RelPartesEquipo> lista_partes_garantia = data.select(
				RelPartesEquipo.class,
				new Condition("idVisitTP=" + mVisitasTP.getIdVisitTP()
						+ " AND warranty =1 AND tipo='"
						+ getActivity().getResources().getString(
								R.string.en_garantia) + "'"));

		cadena = "";
		for (RelPartesEquipo rel : lista_partes_garantia) {

			Partes_Equipo equipo = data.selectFirst(Partes_Equipo.class,
					new Condition("id_equipment=" + rel.getIdEquipment()));
			if (equipo != null) {
				// Each part becomes " name(quantity),"; for example two rows give " Coin box(2),
				// Handset(1)" after the trailing comma is removed below.
				cadena += " " + equipo.getEquipment() + "("
						+ rel.getCantidad() + ")" + ",";

			}
		}
		if (cadena.length() > 1)
			cadena = cadena.substring(0, cadena.length() - 1);

		txtEnGarantia.setText(cadena);

		lista_partes_garantia = data.select(
				RelPartesEquipo.class,
				new Condition("idVisitTP=" + mVisitasTP.getIdVisitTP()
						+ " AND warranty = 0 AND tipo='"
						+ getActivity().getResources().getString(
								R.string.fuera_garantia) + "'"));

		cadena = "";
		for (RelPartesEquipo rel : lista_partes_garantia) {
			Partes_Equipo equipo = data.selectFirst(Partes_Equipo.class,
					new Condition("id_equipment=" + rel.getIdEquipment()));
			if (equipo != null) {
				cadena += " " + equipo.getEquipment() + "("
						+ rel.getCantidad() + ")" + ",";
			}
		}
		if (cadena.length() > 1)
			cadena = cadena.substring(0, cadena.length() - 1);

		txtFueraGarantia.setText(cadena);
		lista_partes_garantia = data.select(
				RelPartesEquipo.class,
				new Condition("idVisitTP=" + mVisitasTP.getIdVisitTP()
						+ " AND tipo='"
						+ getActivity().getResources().getString(
								R.string.bonificado) + "'"));

		cadena = "";
		for (RelPartesEquipo rel : lista_partes_garantia) {
			Partes_Equipo equipo = data.selectFirst(Partes_Equipo.class,
					new Condition("id_equipment=" + rel.getIdEquipment()));
			if (equipo != null) {
				cadena += " " + equipo.getEquipment() + "("
						+ rel.getCantidad() + ")" + ",";
			}
		}
		if (cadena.length() > 1)
			cadena = cadena.substring(0, cadena.length() - 1);
		txtBonificacion.setText(cadena);
		txtFechaFinalizacion.setText(mVisitasTP.getFechaFinalizacion());
		txtFechaLimite.setText(mTrabajo.getEndDate());
		txtFechaReclamo.setText(mTrabajo.getStartDate());
		txtGrupo.setText(mUsuario.getGruUsuario());
		txtLat.setText(mVisitasTP.getLan());
		txtLocalASL.setText(mTrabajo.getCustomerAsl());
		txtLon.setText(mVisitasTP.getLog());
		txtNivelSen.setText(mVisitasTP.getNivelSen());
		txtNombreCliente.setText(mVisitasTP.getNomCliente());
		txtCiCliente.setText(mVisitasTP.getCiCliente());
		txtCorreoElectronico.setText(mVisitasTP.getCorreo());
		txtCiTecnico.setText(mUsuario.getCiUsuario());
		txtNombreTecnico.setText(mUsuario.getNomUsuario() + " "
				+ mUsuario.getApeUsuario());
		txtNumForm.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtProblemaReportado.setText(mVisitasTP.getClaimProbem());
		txtRadioBase.setText(mVisitasTP.getRadBase());
		txtTelRef.setText(mTrabajo.getCustomerPhone());
		cbxFinalizado.setChecked(true);
		// Without a client signature the reason text is shown and the whole signature block is
		// hidden; with one, the reason text is hidden and the stored bitmap is shown.
		if (!mVisitasTP.isFirmaCliente()) {
			txtDesFirma.setText(mVisitasTP.getDesNoFirma());
			lnlCampoFirma.setVisibility(View.GONE);
		} else {
			txtDesFirma.setVisibility(View.GONE);
			imgFirma.setImageBitmap(mVisitasTP.getFirmaImage());
		}

		// The remaining-time calculation still runs so txtFechaLimite gets its value, but the
		// remaining-time text is hidden for finished visits.
		UtilCont utl = new UtilCont();
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(),
				mTrabajo.getStartDate(),
				txtFechaLimite, txtTiempoRestante);
		txtTiempoRestante.setVisibility(View.GONE);
		verificarFotografias();

		// Disabled after being checked so it only displays the stored value, matching the other
		// checkboxes disabled in initVar.
		cbxMantenimientoRutina.setEnabled(false);

	}

	
	/**
	 * Counts comma-separated cabin entries in the visit's with-failure and without-failure strings
	 * and shows their sum. Example: "3,5" and "7" give 2 + 1 = 3. Java's split drops trailing
	 * empty pieces, so "3,5," still counts 2, while "3,,5" counts 3.
	 */
	public void calcularTotalCab(){
        int cantidadCabfuncionando =0,cantidadCabNofuncionando =0;
        if(!txtCabinasSinFalla.getText().equals("")){
            String[] cadena = mVisitasTP.getNumCabSinFalla().split(",");
            for (int i = 0; i < cadena.length; i++) {
                cantidadCabfuncionando++;
            }
        }

        if(!txtCabinasConFalla.getText().equals("")){
            String[] cadena = mVisitasTP.getNumCabFalla().split(",");
            for (int i = 0; i < cadena.length; i++) {
                cantidadCabNofuncionando++;
            }
        }

        txtTotalCab.setText(String.valueOf(cantidadCabNofuncionando+cantidadCabfuncionando));
    }

	/**
	 * Fills the rejected-visit layout using the connection already opened by the caller. It hides
	 * the finished-only block, shows the outside-events block, builds the failure and
	 * outside-event lists in the same comma format as the finished path, and ends with
	 * verificarFotografias.
	 */
	public void completarDatosRecchazado(VivaATT_DB data)
			throws EjecutionDBExcepcion {
		mUsuario = UtilUsuario.recuperarUsuario(getActivity());

		lnlCampoFinalizado.setVisibility(View.GONE);

		txtNumForm.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtTelRef.setText(mTrabajo.getCustomerPhone());
		txtLocalASL.setText(mTrabajo.getCustomerAsl());

		cbxRechazado.setChecked(true);

		txtProblemaReportado.setText(mVisitasTP.getClaimProbem());
		txtComercializar.setText(mTrabajo.getCustomerName());
		String cadena = "";
		List<RelTipoFalla> list_rel_falla = data.select(RelTipoFalla.class,
				new Condition("idTrabajo=" + mVisitasTP.getIdTrab()));
		for (RelTipoFalla rel : list_rel_falla) {
			Fallas falla = data.selectFirst(Fallas.class, new Condition(
					"id_failure=" + rel.getIdFailure()));
			if (falla != null) {
				cadena += " " + falla.getFailure();
				if (falla.isOtherField()) {
					RelSubTipoFalla relSubTipoFalla = data.selectFirst(
							RelSubTipoFalla.class,
							new Condition("idTrabajo=" + mVisitasTP.getIdTrab()
									+ " AND idFailure="
									+ falla.getId_failure()));

					cadena += relSubTipoFalla != null ? " (" + relSubTipoFalla.getLabelField() + ")," : ",";
				} else {
					cadena += ",";
				}
			}
		}
		if (cadena.length() > 1)
			cadena = cadena.substring(0, cadena.length() - 1);
		txtTipoFalla.setText(cadena);

		txtHorarios.setText(mVisitasTP.getTelpuOpeningDays() + " "
				+ mVisitasTP.getTelpuOpeningHours());
		txtNivelSen.setText(mVisitasTP.getNivelSen());
		txtRadioBase.setText(mVisitasTP.getRadBase());
		txtLat.setText(mVisitasTP.getLan());
		txtLon.setText(mVisitasTP.getLog());
		txtFechaFinalizacion.setText(mVisitasTP.getFechaFinalizacion());
		txtDireccion.setText(mTrabajo.getCustomerAddress());

		lnlCampoEventoAjeno.setVisibility(View.VISIBLE);

		cadena = "";
		List<RelTipoEvenoAjeno> list_rel_evento_ajeno = data.select(
				RelTipoEvenoAjeno.class,
				new Condition("idTrabajo=" + mVisitasTP.getIdTrab()));
		// Outside events use the same " name (label)," format as failures; the label lookup uses
		// the relation's own idTrabajo and idProblemaAjeno rather than the visit's fields.
		for (RelTipoEvenoAjeno rel : list_rel_evento_ajeno) {
			EventosAjenos Evento = data.selectFirst(EventosAjenos.class,
					new Condition("id_non_system_failure="
							+ rel.getIdProblemaAjeno()));
			Log.i("falla", String.valueOf(Evento));
			Log.i("rel", rel.toString());
			if (Evento != null) {

				cadena += " " + Evento.getNon_system_failure();
				if (Evento.isOtherField()) {
					RelSubTipoEventoAjeno relSubTipoEventoAjeno = data
							.selectFirst(RelSubTipoEventoAjeno.class,
									new Condition("idTrabajo="
											+ rel.getIdTrabajo()
											+ " AND idEventoAjeno="
											+ rel.getIdProblemaAjeno()));
					if (relSubTipoEventoAjeno != null)
						cadena += " (" + relSubTipoEventoAjeno.getLabelField()
								+ "),";
					else
						cadena += ",";
				} else {
					cadena += ",";
				}
			}
		}
		if (cadena.length() > 1)
			cadena = cadena.substring(0, cadena.length() - 1);
		txtEventosAjenos.setText(cadena);

		if (mVisitasTP.isDireccionActual()) {
			cbxDireccionSi.setChecked(true);
		} else {
			cbxDireccionNo.setChecked(true);
		}

		txtNombreCliente.setText(mVisitasTP.getNomCliente());
		txtCiCliente.setText(mVisitasTP.getCiCliente());
		txtCorreoElectronico.setText(mVisitasTP.getCorreo());

		// An unsigned visit whose reason equals the no_aplica resource text hides the whole
		// client/user item block; any other reason hides only the signature image and shows the
		// reason.
		if (!mVisitasTP.isFirmaCliente()) {
			if (!mVisitasTP.getDesNoFirma().equals(
					getActivity().getResources().getString(R.string.no_aplica))) {
				imgFirma.setVisibility(View.GONE);
				txtDesFirma.setText(mVisitasTP.getDesNoFirma());
			} else {
				lnlCampoUsuarioItem.setVisibility(View.GONE);
			}
		} else {
			txtDesFirma.setVisibility(View.GONE);
			imgFirma.setImageBitmap(mVisitasTP.getFirmaImage());
		}

		txtFechaReclamo.setText(mTrabajo.getStartDate());
		txtNombreTecnico.setText(mUsuario.getNomUsuario() + " "
				+ mUsuario.getApeUsuario());
		txtCiTecnico.setText(mUsuario.getCiUsuario());
		txtGrupo.setText(mUsuario.getGruUsuario());

		// Unlike the finished path, the remaining-time text is left visible here.
		UtilCont utl = new UtilCont();
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(),
				mTrabajo.getStartDate(),
				txtFechaLimite, txtTiempoRestante);

		verificarFotografias();
	}

	/**
	 * Binds every view field from mView, hides the photo action buttons and disables the option
	 * checkboxes so the screen stays read-only; the only interactive control wired here is the
	 * send button.
	 */
	private void initVar() {

		txtHorarios = (TextView) mView.findViewById(R.id.txtHorarioAtencionFTVTP);

		txtCabinasConFalla = (TextView) mView.findViewById(R.id.txtCabinasConFallaFDVisitTP);
		txtCabinasSinFalla = (TextView) mView.findViewById(R.id.txtCabinasSinFallaFDVisitTP);

		txtCiCliente = (TextView) mView.findViewById(R.id.txtCiClieDetailClieUsu);
		txtCorreoElectronico = (TextView) mView.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
		txtCiTecnico = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		txtComercializar = (TextView) mView.findViewById(R.id.txtNombreComercializadorFTVTP);
		txtDesFirma = (TextView) mView.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
		txtDireccion = (TextView) mView.findViewById(R.id.txtDireccionFTVTP);
		txtEnGarantia = (TextView) mView.findViewById(R.id.txtEnGarantiaFDVisitTP);
		txtEventosAjenos = (TextView) mView.findViewById(R.id.txtProblemaAjenoFDVisitTP);
		txtFechaFinalizacion = (TextView) mView.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);
		txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		txtFechaReclamo = (TextView) mView.findViewById(R.id.txtFechaIngresoDatIngresoBol);
		txtFueraGarantia = (TextView) mView.findViewById(R.id.txtFueraGarantiaFDViditTP);
		txtGrupo = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);
		txtLat = (TextView) mView.findViewById(R.id.txtLatDetSenUbi);
		txtLocalASL = (TextView) mView.findViewById(R.id.txtLocAslFVTTP);
		txtLon = (TextView) mView.findViewById(R.id.txtLonDetSenUbi);
		txtNivelSen = (TextView) mView.findViewById(R.id.txtNivelSenDetSenUbi);
		txtNombreCliente = (TextView) mView.findViewById(R.id.txtNombreClienteDetalleClieUsu);
		lnlCampoDetalleClieUsu = (LinearLayout) mView.findViewById(R.id.lnlCampodetItemDetalleVG);
		lnlCampoUsuarioItem = (LinearLayout) mView.findViewById(R.id.lnlCampoItemDetalleVG);
		txtNumForm = (TextView) mView.findViewById(R.id.txtNumFormFI);
		txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		txtProblemaReportado = (TextView) mView.findViewById(R.id.txtProblemaReportadoFTVTP);
		txtRadioBase = (TextView) mView.findViewById(R.id.txtRadioBaseDetSenUbi);
		txtTelRef = (TextView) mView.findViewById(R.id.txtTelReferenciaFTVTP);
		txtTipoFalla = (TextView) mView.findViewById(R.id.txtTipoFallaFDVisitTP);
		cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
		txtTotalCab = (TextView) mView.findViewById(R.id.txtTotalCabinaFDVisitTP);
		txtNombreTecnico = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		txtTiempoRestante = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);
		lnlCampoBtnsFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoBtnsFi);
		glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);

		lnlCampoBtnsFoto.setVisibility(View.GONE);
		lnlCampoTar = (LinearLayout) mView.findViewById(R.id.lnlCampoEquipoFDVisitTP);

		imgFirma = (ImageView) mView.findViewById(R.id.imgFimaDetalleClieUsu);

		lnlCampoFinalizado = (LinearLayout) mView.findViewById(R.id.lnlCampoFinalizadoFDVisitTP);

		lnlCampoFirma = (LinearLayout) mView.findViewById(R.id.lnlCampoFirmaDetalleClieUsu);

		lnlCampoEventoAjeno = (LinearLayout) mView.findViewById(R.id.lnlCampoEventosAjenoFDVisitTP);

		lnlCampoSenUbi = (LinearLayout) mView.findViewById(R.id.lnlCampoSenUbiFDVisitTP);

		lnlCampoUsuClie = (LinearLayout) mView.findViewById(R.id.lnlCampoClieUsuDFVisitTP);
		lnlCampoFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoFotFDVisitTP);
		lnlCampoComentario = (LinearLayout) mView.findViewById(R.id.lnlCampoComentarioFDVisitTP);
		txtComentario = (TextView) mView.findViewById(R.id.txtComentarioP);
		btnEnviar = (Button) mView.findViewById(R.id.btnEnviarVisitTP);
		txtBonificacion = (TextView) mView.findViewById(R.id.txtBonificacionFDVisitTP);
		cbxSiCredito = (CheckBox) mView.findViewById(R.id.cbxSiCreditoFVTTP);
		cbxNoCredito = (CheckBox) mView.findViewById(R.id.cbxNoCreditoFVTTP);
		cbxDireccionNo = (CheckBox) mView.findViewById(R.id.cbxDireccionNoFVTTP);
		cbxDireccionSi = (CheckBox) mView.findViewById(R.id.cbxDireccionSiFVTTP);
		cbxMantenimientoRutina = (CheckBox) mView.findViewById(R.id.cbxMantenimientoRutinaFDVisitTP);
		txtNumeroBoleta = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);

		// Sending always goes through verificarConexion, which may show a slow-connection warning
		// before the confirmation dialog.
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				verificarConexion();
			}
		});

		cbxFinalizado.setEnabled(false);
		cbxRechazado.setEnabled(false);
		cbxNoCredito.setEnabled(false);
		cbxSiCredito.setEnabled(false);
		cbxDireccionNo.setEnabled(false);
		cbxDireccionSi.setEnabled(false);

	}

	/**
	 * Rebuilds the photo lists from scratch on each call. Only rows whose file still exists on
	 * disk are added, so if rows exist but no file is found the gallery is loaded empty while the
	 * photo block stays visible; with no rows at all the block is hidden.
	 */
	public void verificarFotografias() {

		ruta_imagenes = new ArrayList<File>();

		listaRutaImagenes = new ArrayList<PathCommet>();

		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			// Photos are matched by form type 2, this visit's id and the job id, so photos of
			// other forms on the same job are excluded.
			List<Fotografias> list_fotos = data.select(Fotografias.class,
					new Condition("tipoForm=2"
							+ " AND idForm=" + mVisitasTP.getIdVisitTP()
							+ " AND idTrab=" + mTrabajo.getId_trabajo()));
			if (list_fotos.size() > 0) {
				for (Fotografias item : list_fotos) {
					File file = new File(item.getRutaFoto());
					if (file.exists()) {
						ruta_imagenes.add(file);

						PathCommet pathCommet = new PathCommet();
						pathCommet.setComment("");
						pathCommet.setPathImage(item.getRutaFoto());
						listaRutaImagenes.add(pathCommet);
					}
				}
				cargarGaleriaAmbiente();
			} else {
				lnlCampoFoto.setVisibility(View.GONE);
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}

	/**
	 * Copies ruta_imagenes into the array shared by the adapter and the viewer dialog, keeping
	 * positions aligned so a tap at position n opens photo n.
	 */
	public void cargarGaleriaAmbiente() {
		imagenes = new File[ruta_imagenes.size()];

		for (int i = 0; i < ruta_imagenes.size(); i++) {
			imagenes[i] = ruta_imagenes.get(i);
		}
		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
		glFotografias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				verDialogImagen(position);
			}
		});
	}

	/**
	 * Opens the image dialog at the tapped position. When the dialog returns a new set, every old
	 * path not present among the returned absolute paths is recorded in listEliminarfoto, then all
	 * three photo collections are rebuilt from the returned files and the gallery is reloaded.
	 */
	public void verDialogImagen(int position) {

		mListenerImagenes = new OnListenerImagenes() {
			@Override
			public void onImagenesActuales(File[] imagenesNuevas,
					List<PathCommet> listPathCommets, boolean isChange) {
				boolean eliminarFoto = true;
				for (PathCommet ruta : listaRutaImagenes) {
					eliminarFoto = true;
					for (int i = 0, dim = imagenesNuevas.length; i < dim; i++) {
						// An old path survives if it equals any returned file's absolute path; the
						// inner loop checks all returned files before deciding.
						if (ruta.getPathImage().equals(imagenesNuevas[i].getAbsolutePath())) {
							eliminarFoto = false;
						}
					}
					if (eliminarFoto) {
						listEliminarfoto.add(ruta.getPathImage());
					}
				}
				imagenes = new File[imagenesNuevas.length];
				imagenes = imagenesNuevas;
				ruta_imagenes = new ArrayList<File>();
				int limit = imagenesNuevas.length;
				listaRutaImagenes = new ArrayList<PathCommet>();
				PathCommet pathCommet = new PathCommet();
				for (int i = 0; i < limit; i++) {
					ruta_imagenes.add(imagenes[i]);
					pathCommet = new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(imagenes[i].getAbsolutePath());
					listaRutaImagenes.add(pathCommet);
				}
				// The dialog is closed before the gallery is reloaded, and the listener clears
				// itself so a new one is created on the next tap.
				dglFotos.cancel();
				cargarGaleriaAmbiente();
				mListenerImagenes = null;
			}

			@Override
			public void onCerrar(boolean isChange) {
				dglFotos.cancel();
				mListenerImagenes = null;
			}
		};

		dglFotos = new DialogImagen(getActivity(), imagenes, position,
				mListenerImagenes, false, listaRutaImagenes, false);
		dglFotos.show();
	}

	/**
	 * Inflates one read-only row comparing the picked-up equipment with its replacement: the SR
	 * fields show the old unit and the SD fields the new one, with the delete button hidden.
	 * position is shown as the row number, starting at 1 from llenarEquipo.
	 */
	public ViewGroup adicionarItemTarifadorActualAnterior(int position,
			EquiposCabinas anterior, EquiposCabinas equipoActual) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup vi = (ViewGroup) inflater.inflate(R.layout.item_tarifador_nuevo_antiguo,
				null);

		EditText edtIdeSR = (EditText) vi.findViewById(R.id.edtIdeITN_SR);
		EditText edtIdeSD = (EditText) vi.findViewById(R.id.edtIdeITN_SD);
		EditText edtImeiSR = (EditText) vi.findViewById(R.id.edtImeiITN_SR);
		EditText edtImeiSD = (EditText) vi.findViewById(R.id.edtImeiITN_SD);
		EditText edtSimSR = (EditText) vi.findViewById(R.id.edtSimITN_SR);
		EditText edtSimSD = (EditText) vi.findViewById(R.id.edtSimITN_SD);
		EditText edtNumSR = (EditText) vi.findViewById(R.id.edtNumCabITN_SR);
		EditText edtNumSD = (EditText) vi.findViewById(R.id.edtNumCabITN_SD);

		EditText edtDescripcionProblema = (EditText) vi.findViewById(R.id.edtProblemaDetalleITN_SR);
		TextView txtNumTarifador = (TextView) vi.findViewById(R.id.txtNumTarifadorITNA);
		Button btnEliminar = (Button) vi.findViewById(R.id.btnEliminarITNA);
		txtNumTarifador.setText("" + position);
		edtIdeSR.setText(anterior.getSerial());
		edtIdeSD.setText(equipoActual.getSerial());

		edtImeiSR.setText(anterior.getImei());
		edtImeiSD.setText(equipoActual.getImei());

		edtSimSR.setText(anterior.getSim());
		edtSimSD.setText(equipoActual.getSim());

		edtNumSR.setText(anterior.getServiceIdentifier());
		edtNumSD.setText(equipoActual.getServiceIdentifier());

		edtDescripcionProblema.setText(anterior.getDescripcionFalla());

		edtIdeSR.setEnabled(false);
		edtIdeSD.setEnabled(false);

		edtImeiSR.setEnabled(false);
		edtImeiSD.setEnabled(false);

		edtSimSR.setEnabled(false);
		edtSimSD.setEnabled(false);

		edtNumSR.setEnabled(false);
		edtNumSD.setEnabled(false);

		btnEliminar.setVisibility(View.GONE);
		edtDescripcionProblema.setEnabled(false);
		return vi;
	}

	/**
	 * Clears earlier rows first so a repeated call does not duplicate them; each picked-up unit is
	 * paired with the row whose idEquipo equals its getIdNuevoEquipo, and rows are numbered from
	 * 1.
	 */
	private void llenarEquipo(VivaATT_DB data) throws EjecutionDBExcepcion {
		lnlCampoTar.removeAllViews();
		int cont = 1;
		for (EquiposCabinas equipo : lEquipoSeRecoge) {
			EquiposCabinas mEquipo = data.selectFirst(EquiposCabinas.class,
					new Condition("idEquipo=" + equipo.getIdNuevoEquipo()));
			lnlCampoTar.addView(adicionarItemTarifadorActualAnterior(cont,
					equipo, mEquipo));
			cont++;
		}
	}

	////////////////////////////////////////////////////
	/*                   ENVIO                       */
	//////////////////////////////////////////////////

	public void actulizarLista() {
		// Checks connectivity again, then installs a one-shot listener that forwards the send
		// result to handlerMensaje by TipoMensaje name and clears itself. SendVisitTP is reset and
		// given the activity plus visit and job ids before executeEnvio starts the send.
		if (VerificarInternet.verificaConexion(getActivity(), true)) {
			mAuditoriaEnviado = new OnListenerTrabajoEnviado() {
				@Override
				public void onEnviado(TipoMensaje tipo) {

					android.os.Message message = new android.os.Message();
					message.obj = tipo.name();
					handlerMensaje.sendMessage(message);

					mAuditoriaEnviado = null;
				}

			};
			SendVisitTP enviarAuditoria = new SendVisitTP();
			enviarAuditoria.reset();
			enviarAuditoria.setActivity(getActivity());
			enviarAuditoria.setVariablesIntalacion(mVisitasTP.getIdVisitTP(),
					mTrabajo.getId_trabajo());

			enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);

		} else {
			Toast.makeText(getActivity(), "Sin conexion a internet",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Needs an attached activity, which the handler guarantees by calling it only after its null
	 * check.
	 */
	public void actualizar() {
		ActivityDetalleForm.actualizar();
		getActivity().finish();
	}


	/**
	 * First step of sending: without internet only a toast is shown; on a connection that
	 * Connectivity does not report as fast, a warning dialog must be accepted before moving on to
	 * verificarEnvio.
	 */
	private void verificarConexion(){
        // si tiene conexion a internet
        if (VerificarInternet.verificaConexion(getActivity(), true)) {
            if (!Connectivity.isConnectedFast(getActivity())) {//preguntamos si es conexion lenta
                mListenerDialogInf = new OnListenerDialogInf() {
                    @Override
                    public void onCancelar(boolean accion) {
                        mListenerDialogInf = null;
                        dlgInf.cancel();
                    }

                    @Override
                    public void onAceptar() {
                        mListenerDialogInf = null;
                        dlgInf.cancel();
                        verificarEnvio();
                    }
                };

                dlgInf = new DialogInformacion(getActivity(), "Advertencia",
                        "Actualmente esta con se\u00f1al 2G, desea enviar los datos", "Cancelar", "Enviar", false, mListenerDialogInf, false);
                dlgInf.show();

            }else{
                verificarEnvio();
            }
        }else {
            //no tiene conexion
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second step: connectivity is checked again, since time may have passed in the warning
     * dialog, and the user must confirm before actulizarLista, which checks a third time and
     * starts the send.
     */
    private void verificarEnvio(){
        //si tiene conexion
        if (VerificarInternet.verificaConexion(getActivity(), true)) {

            mListenerDialogInf = new OnListenerDialogInf() {
                @Override
                public void onCancelar(boolean accion) {
                    mListenerDialogInf = null;
                    dlgInf.cancel();
                }

                @Override
                public void onAceptar() {
                    mListenerDialogInf = null;
                    dlgInf.cancel();
                    actulizarLista();
                }
            };

            dlgInf = new DialogInformacion(getActivity(), "Enviar",
                    "Desea enviar el formulario?", "Cancelar", "Enviar", false, mListenerDialogInf, false);
            dlgInf.show();

        } else {
            //no tiene conexion
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }
}
