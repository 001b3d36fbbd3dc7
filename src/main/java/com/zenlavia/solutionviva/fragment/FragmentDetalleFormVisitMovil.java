/*
 * Shows a stored mobile visit record read-only and lets the user send it to the server. The
 * fragment takes a record id from its arguments and binds every view. It then loads the visit, its
 * job and the current user from the local database. One of two fill paths runs, depending on
 * whether the visit is finalized, and shared header and client fields are filled after it. The
 * send button runs a chain of connectivity and confirmation dialogs before handing the record to
 * SendVisitaMovil. The send outcome comes back as a TipoMensaje name through handlerMensaje, which
 * shows a toast and, on success, closes the host activity.
 */
package com.zenlavia.solutionviva.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityDetalleForm;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Diagnostico;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.RelDiagnostico;
import com.zenlavia.solutionviva.database.RelSubDiagnostico;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitaMovil;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle order matters: newInstance stores the id, onCreateView inflates the layout and
 * runs initVar, and only then can onActivityCreated load data into the bound views.
 */
public class FragmentDetalleFormVisitMovil extends Fragment {

	private View mView;
	// Objeto
	private VisitasMovil mVisitMovil;
	/**
	 * Loaded from UtilUsuario.recuperarUsuario in onActivityCreated and loaded again in
	 * completarDatosFinalizado; its name, surname, ci and group fill the technician fields.
	 */
	private Usuarios mUsuario;
	/**
	 * The Trabajos row whose id_trabajo equals the visit's idTrabajo; its estadoTrab decides
	 * whether the send button is shown.
	 */
	private Trabajos mTrabajo;
	/**
	 * Matched against idVisitaMovil in the query, although it is stored under the
	 * str_ID_INSTALACION key in both the arguments and the saved state.
	 */
	private long idVisit;

	// Campo lineales
	private LinearLayout lnlCampoFinalizacion;
	private LinearLayout lnlCampoFoto;
	private LinearLayout lnlCampoCliente;
	private LinearLayout lnlCampoUsuario;
	/**
	 * Bound to lnlCampoItemDetalleVG; it is hidden only on the rejected path, when the signature
	 * description equals the no_aplica string.
	 */
	private LinearLayout lnlCampoUsuarioItem;
	private LinearLayout lnlCampoEventoAjeno;
	private LinearLayout lnlCampoFalla;
	/**
	 * Container that cargarFallas clears and refills with alternating title rows and description
	 * rows.
	 */
	private LinearLayout lnlCampoFallaItem;
	/**
	 * Hidden unconditionally in initVar, so no photo action buttons appear on this screen.
	 */
	private LinearLayout lnlCampoBtnsFoto;
	private LinearLayout lnlCampoComentario;
	private LinearLayout lnlCampoResolucion;

	// CheckBox
	private CheckBox cbxFinalizado;
	/**
	 * Both checkboxes are checked by the matching fill path and then disabled, so they only
	 * display the outcome.
	 */
	private CheckBox cbxRechazado;
	// Foto
	private Gallery glFotografias;

	// Caja de Texto
	private TextView txtNumFormulario;
	private TextView txtNumTac;
	private TextView txtNumBoleta;
	private TextView txtFechaLimite;
	private TextView txtTiempoRestante;
	private TextView txtNomCliente;
	private TextView txtTelReferencia;
	private TextView txtCiudadAsl;
	private TextView txtDireccion;
	private TextView txtProblema;
	private TextView txtNumeroIdentificador;
	private TextView txtFechaReclamo;
	private TextView txtEventosAjenos;
	private TextView txtDiagnostico;
	private TextView txtResolucion;
	private TextView txtComentario;
	
	private TextView txtRadioBase;
	private TextView txtNivelSen;
	private TextView txtLongitud;
	private TextView txtLatitud;
	/**
	 * Receives one inflated row per entry of the visit's connection JSON array.
	 */
	private TableLayout tblCampoDatSenUbi;
	
	private TextView txtNombreUsuario;
	private TextView txtCiUsuario;
	private TextView txtGrupoUsuario;

	private TextView txtNombreCliente;
	private TextView txtCiCliente;
	private TextView txtCorreoCliente;
	private TextView txtFechaActual;
	private TextView txtDesNoFirma;
	// Imagen
	private ImageView imgFirmaCliente;
	// Button
	private Button btnGuardar;
	// Dialogo de informacion
	private DialogInformacion dlgInf;
	// Listener
	private OnListenerDialogInf mListenerDialogInf;
	/**
	 * Set in actulizarLista and nulled by its own onEnviado callback once the result has been
	 * posted.
	 */
	private OnListenerTrabajoEnviado mListenerEnviado;
	// Lista de direccion image
	private File[] imagenes;
	/**
	 * ruta_imagenes and listaRutaImagenes are kept index-aligned: entry i of each refers to the
	 * same photo, and imagenes is the array copy that the gallery adapter reads.
	 */
	private List<File> ruta_imagenes;
	/**
	 * Collects the path of every photo the image dialog returned without, with one entry added per
	 * confirmation in which the path is missing.
	 */
	List<String> listEliminarfoto = new ArrayList<String>();
	private List<PathCommet> listaRutaImagenes;
	// Listener del dialogo
	private OnListenerImagenes mListenerImagenes;
	/**
	 * The dialog that is currently open; both listener callbacks cancel it before the listener is
	 * dropped.
	 */
	private DialogImagen dglFotos;

	/**
	 * Receives the outcome of a send as a TipoMensaje name in msg.obj. Because the no-argument
	 * Handler binds to the Looper of the thread that builds the fragment, the toasts and the
	 * finish call run there and not on the sender's thread.
	 */
	Handler handlerMensaje = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String nombreTipo = (String) msg.obj;
			// valueOf throws for an unknown name, but the only sender shown posts tipo.name(), so
			// the value always round-trips.
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			// With no activity attached, no toast can be shown; only AUDITADO still acts, by
			// refreshing ActivityDetalleForm's data, and every other outcome is dropped.
			if (getActivity() == null) {
				if (tipo == TipoMensaje.AUDITADO)
					ActivityDetalleForm.actualizar();
				return;
			}
			switch (tipo) {
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();
				break;
			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet,
						Toast.LENGTH_SHORT).show();
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();
				// Conexion.MENSAJE_ERROR holds the server's error text. The invalid-session text
				// gets the login toast, any other non-empty text opens a dialog, and an empty text
				// leaves only the generic error toast.
				if (!Conexion.MENSAJE_ERROR.equals("Sesi\u00f3n inv\u00e1lida")) {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario.verDialogHora(getActivity(),
								Conexion.MENSAJE_ERROR);
					}
				} else {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
						Toast.LENGTH_SHORT).show();
				break;
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();
				// The listener built in actulizarLista nulls this field right after posting, so
				// the forward happens only if the field has been set again in the meantime.
				if (mListenerEnviado != null) {
					mListenerEnviado.onEnviado(tipo);
				}
				Log.i("TIPO", nombreTipo);
				// Refreshes the detail activity and finishes it, so the screen closes after a
				// successful send.
				actualizar();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Puts the id into the arguments Bundle so that it survives re-creation of the fragment by the
	 * framework.
	 */
	public static FragmentDetalleFormVisitMovil newInstance(long idInstalacion) {
		FragmentDetalleFormVisitMovil f = new FragmentDetalleFormVisitMovil();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_INSTALACION, idInstalacion);
		f.setArguments(b);
		return f;
	}

	/**
	 * Inflates without attaching to the container, leaving the attach to the fragment manager,
	 * then binds the views before returning the root.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_detalle_form_visit_movil,
				container, false);
		initVar();
		return mView;
	}

	/**
	 * Every field must be bound here before onActivityCreated writes to them. The click listener
	 * starts the send chain verificarConexion, then verificarEnvio, then actulizarLista.
	 */
	private void initVar() {
		// valores principales
		txtNumFormulario = (TextView) mView.findViewById(R.id.txtNumFormFI);
		txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		txtNumBoleta = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		txtTiempoRestante = (TextView) mView
				.findViewById(R.id.txtTiempoRestanteFI);
		// Datos del cliente
		txtNomCliente = (TextView) mView
				.findViewById(R.id.txtClienteDatClienteMov);
		txtTelReferencia = (TextView) mView
				.findViewById(R.id.txtTelRefDatClienteMov);
		txtCiudadAsl = (TextView) mView
				.findViewById(R.id.txtCiudadAslDatClienteMov);
		txtDireccion = (TextView) mView
				.findViewById(R.id.txtDireccionDatClienteMov);
		txtProblema = (TextView) mView
				.findViewById(R.id.txtProblemaDatClienteMov);
		txtNumeroIdentificador = (TextView) mView
				.findViewById(R.id.txtNumeroIdentificadoDatClienteMov);
		txtFechaReclamo = (TextView) mView
				.findViewById(R.id.txtFechaIngresoDatIngresoBol);

		// Opcion de llenar el formulario
		cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxRechazado = (CheckBox) mView
				.findViewById(R.id.cbxRechazadoOpcFin);

		// layout
		lnlCampoCliente = (LinearLayout) mView
				.findViewById(R.id.lnlCampoClienteFDVisitMov);
		lnlCampoEventoAjeno = (LinearLayout) mView
				.findViewById(R.id.lnlCampoEventosAjenosFDVisitMov);
		lnlCampoFalla = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFallaFDVisitMov);
		lnlCampoFallaItem = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFallaItemFDVisitMov);
		lnlCampoFinalizacion = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFinalizacionFDVisitMov);
		lnlCampoFoto = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFotoFDVisitMov);
		lnlCampoResolucion = (LinearLayout) mView
				.findViewById(R.id.lnlCampoResolucionFDVisitMov);
		lnlCampoUsuario = (LinearLayout) mView
				.findViewById(R.id.lnlCampoUsuarioFDVisitMov);
		lnlCampoUsuarioItem = (LinearLayout) mView
				.findViewById(R.id.lnlCampoItemDetalleVG);

		txtEventosAjenos = (TextView) mView
				.findViewById(R.id.txtEventoAjenoFDVisitMov);
		txtResolucion = (TextView) mView
				.findViewById(R.id.txtResolucionFDVisitMov);
		txtDiagnostico = (TextView) mView
				.findViewById(R.id.txtDiagnosticoFDVisitMov);
		
		
		// SENAL Y UBICACION
		txtRadioBase = (TextView) mView.findViewById(R.id.txtRadioBaseDetSenUbi);
		txtNivelSen = (TextView) mView.findViewById(R.id.txtNivelSenDetSenUbi);
		txtLongitud = (TextView) mView.findViewById(R.id.txtLongitudeDetDatSenUbiFM);
		txtLatitud = (TextView) mView.findViewById(R.id.txtLatitudeDetDatSenUbiFM);

		// Cliente
		txtNombreCliente = (TextView) mView.findViewById(R.id.txtNombreClienteDetalleClieUsu);
		txtCorreoCliente = (TextView) mView.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
		txtCiCliente = (TextView) mView.findViewById(R.id.txtCiClieDetailClieUsu);
		txtDesNoFirma = (TextView) mView.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
		txtFechaActual = (TextView) mView.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);
		imgFirmaCliente = (ImageView) mView.findViewById(R.id.imgFimaDetalleClieUsu);

		// Fotos
		glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);
		lnlCampoBtnsFoto = (LinearLayout) mView
				.findViewById(R.id.lnlCampoBtnsFi);

		btnGuardar = (Button) mView.findViewById(R.id.btnEnviarFFDVisitMov);

		lnlCampoBtnsFoto.setVisibility(View.GONE);

		// Datos del usuario
		txtNombreUsuario = (TextView) mView
				.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		txtCiUsuario = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		txtGrupoUsuario = (TextView) mView
				.findViewById(R.id.txtGrupoDetalleClieUsu);
		// Comentario
		txtComentario = (TextView) mView
				.findViewById(R.id.txtComentarioP);
		lnlCampoComentario = (LinearLayout) mView
				.findViewById(R.id.lnlCampoComentarioFDVisitMov);	
		// Tabla de conexiones
		tblCampoDatSenUbi = (TableLayout) mView.findViewById(R.id.tblCampoItemDetDatSenUbiFM);
		

		btnGuardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				verificarConexion();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// After re-creation, the saved id from onSaveInstanceState is used; on first creation, the
		// id comes from the arguments set by newInstance.
		if (savedInstanceState != null) {
			idVisit = savedInstanceState
					.getLong(Conexion.str_ID_INSTALACION);
		} else {
			idVisit = getArguments().getLong(Conexion.str_ID_INSTALACION);
		}

		// One connection is shared by both fill paths and closed in finally, even when a query
		// throws; verificarFotografias opens a second connection of its own.
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			// Each query condition is built by concatenating the numeric id into the SQL text.
			mVisitMovil = data
					.selectFirst(VisitasMovil.class, new Condition(
							"idVisitaMovil=" + idVisit));

			mTrabajo = data.selectFirst(Trabajos.class, new Condition(
					"id_trabajo=" + mVisitMovil.getIdTrabajo()));
			mUsuario = UtilUsuario
					.recuperarUsuario(getActivity());
			
			// Any visit that is not finalized is treated as rejected. Each path hides the sections
			// that belong to the other.
			if (mVisitMovil.isFinalizado()) {
				completarDatosFinalizado(data);
			} else {
				completarDatosRechazado(data);
			}
			txtNumBoleta.setText(mVisitMovil.getIdCod());
			// The send button is shown only when estadoTrab equals 2; any other state leaves the
			// screen read-only.
			if (mTrabajo.getEstadoTrab() == 2) {
				btnGuardar.setVisibility(View.VISIBLE);
			} else {
				btnGuardar.setVisibility(View.GONE);
			}
			
			// Runs after the fill path, so it writes the technician fields a second time with the
			// same user data.
			cargarDatosGenerales();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}

	/**
	 * Fills the header, client and technician fields from mTrabajo, mVisitMovil and mUsuario, all
	 * three of which must already be loaded.
	 */
	private void cargarDatosGenerales() {
		// valores principales
		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mVisitMovil.getIdCod());
		UtilCont utl = new UtilCont();
		// The limit date and remaining time views are handed to UtilCont.tiempoRestante along with
		// the job's maximum attention hours and start date.
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(),
				mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);

		// Datos del cliente
		txtNomCliente.setText(mTrabajo.getCustomerName());
		txtTelReferencia.setText(mTrabajo.getCustomerPhone());
		// Joins locality and ASL with a slash, for example locality "Centro" and ASL "12" give
		// "Centro/12".
		txtCiudadAsl.setText(new StringBuilder()
				.append(mTrabajo.getCustomerLocality()).append("/")
				.append(mTrabajo.getCustomerAsl()).toString());
		txtDireccion.setText(mTrabajo.getCustomerAddress());
		txtProblema.setText(mVisitMovil.getClaimProblem());
		txtNumeroIdentificador.setText(mVisitMovil.getServiceIdentifier());
		txtFechaReclamo.setText(mTrabajo.getStartDate());

		// datos del usuario
		txtNombreUsuario.setText(new StringBuilder().append(mUsuario.getNomUsuario()).append(" ").append(mUsuario.getApeUsuario()).toString());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());

		// An empty comment hides the whole comment section; a non-empty one is written into
		// txtComentario.
		if (mVisitMovil.getComentario().equals("")) {
			lnlCampoComentario.setVisibility(View.GONE);
		} else {
			txtComentario.setText(mVisitMovil.getComentario());
		}

	}

	/**
	 * Fills the finalized view. It hides external events, builds the diagnosis, failure and
	 * resolution text, shows the signature or the reason for its absence, adds the signal rows and
	 * the photos, and then locks both checkboxes.
	 */
	public void completarDatosFinalizado(VivaATT_DB data) throws EjecutionDBExcepcion {
		mUsuario = UtilUsuario.recuperarUsuario(getActivity());
		lnlCampoEventoAjeno.setVisibility(View.GONE);
		cbxFinalizado.setChecked(true);
		cargarDiagnostico(data);
		cargarFallas(data);
		cargarResolucion(data);

		// Cliente
		txtNombreCliente.setText(mVisitMovil.getNomCliente());
		txtCorreoCliente.setText(mVisitMovil.getCorreoCliente());
		txtCiCliente.setText(mVisitMovil.getCiCliente());
		// Without a client signature, the stored description is shown and the image is hidden;
		// with a signature, the stored bitmap is shown and the description is hidden.
		if (!mVisitMovil.isFirmaCliente()) {
			txtDesNoFirma.setText(mVisitMovil.getDesFirma());
			imgFirmaCliente.setVisibility(View.GONE);
		} else {
			txtDesNoFirma.setVisibility(View.GONE);
			imgFirmaCliente.setImageBitmap(mVisitMovil.getImagenFirma());
		}
		txtNombreUsuario.setText(new StringBuilder().append(mUsuario.getNomUsuario()).append(" ").append(mUsuario.getApeUsuario()).toString());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());

		// valor de redes y ubicacion
		cargarDatosSunUbi();

		// Hidden on this path only; the rejected path leaves the remaining time visible.
		txtTiempoRestante.setVisibility(View.GONE);

		verificarFotografias();

		txtFechaActual.setText(mVisitMovil.getFechafinalizacion());
		cbxFinalizado.setEnabled(false);
		cbxRechazado.setEnabled(false);
	}

	
	/**
	 * datoConexion is a JSON array of objects, each with type, signal level and radio base keys.
	 * For example, a two-element array adds two rows in array order.
	 */
	private void cargarDatosSunUbi() {
		txtLatitud.setText(mVisitMovil.getLatitud());
		txtLongitud.setText(mVisitMovil.getLongitud());
		
		JSONArray ja;
		try {
			ja = new JSONArray(mVisitMovil.getDatoConexion());
			int limit = ja.length();
			for (int i = 0; i < limit; i++) {
				JSONObject jo = new JSONObject(ja.get(i).toString());
				adicionarItemSen(jo.getString(Conexion.str_TIPO_CONEXION),
						jo.getString(Conexion.str_NIVEL_SEN), jo.getString(Conexion.str_RADIO_BASE));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflated with a null parent, so the row takes its layout params from the table on addView.
	 * The state button is hidden because the rows are display-only.
	 */
	private void adicionarItemSen(String tipo, String nivelSen, String radioBase) {
		TableRow vi = (TableRow) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.item_tipo_conexion, null);
		TextView txtTipo = (TextView) vi
				.findViewById(R.id.txtTipoItemTC);
		TextView txtValorSen = (TextView) vi
				.findViewById(R.id.txtNivelSenItemTC);
		TextView txtValorRadioBase = (TextView) vi
				.findViewById(R.id.txtRadioBaseItemTC);
		Button btnEstadoItemTC = (Button) vi
				.findViewById(R.id.btnEstadoItemTC);
		btnEstadoItemTC.setVisibility(View.GONE);
		
		txtTipo.setText(tipo);
		txtValorSen.setText(nivelSen);
		txtValorRadioBase.setText(radioBase);
		tblCampoDatSenUbi.addView(vi);

	}
	
	/**
	 * For each diagnosis linked to the job, appends its name and looks up its catalog row. When
	 * that row has otherField set, the free-text label from RelSubDiagnostico is added in
	 * parentheses. For example, "Antena" with label "rota" followed by "Cable" builds "Antena
	 * (rota), Cable, ".
	 */
	private void cargarDiagnostico(VivaATT_DB data) throws EjecutionDBExcepcion {
		List<RelDiagnostico> listRel = data.select(RelDiagnostico.class, new Condition("idTrabajo=" + mVisitMovil.getIdTrabajo()));
		String cadena = "";
		for (RelDiagnostico rel : listRel) {
			cadena += rel.getDiagnostico();
			Diagnostico rels = data.selectFirst(Diagnostico.class, new Condition("idDiagnosticType=" + rel.getIdDiagnostico()));
			if (rels.isOtherField()) {
				RelSubDiagnostico relSubTipoFalla = data.selectFirst(
						RelSubDiagnostico.class,
						new Condition("idTrabajo="
								+ mVisitMovil.getIdTrabajo()
								+ " AND idDiagnostico=" + rels.getIdDiagnosticType()));
				cadena += relSubTipoFalla != null ? " (" + relSubTipoFalla.getLabelField() + "), " : ", ";
			}else{
				cadena += ", ";
			}
		}
		// Every entry ends in exactly ", ", so cutting two characters removes only the last
		// separator; an empty list leaves the text empty.
		if (cadena.length() > 0) {
			cadena = cadena.substring(0, cadena.length() - 2);
		}
		txtDiagnostico.setText(cadena);
	}
	
	/**
	 * Appends a title row to lnlCampoFallaItem; rows appear in call order, so the caller decides
	 * the layout sequence.
	 */
	public void adicionarItemSeccion(String titulo, int position) {
		TableRow vi = (TableRow) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.item_titulo, null);
		TextView txtItem = (TextView) vi
				.findViewById(R.id.txtTituloItemTitulo);

		txtItem.setText(titulo);
		lnlCampoFallaItem.addView(vi);
	}

	/**
	 * Appends a free-text row to the same container as the titles, directly under the last title
	 * added.
	 */
	public void adicionarItemDesFalla(String titulo) {
		LinearLayout vi = (LinearLayout) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.item_text, null);
		TextView txtItem = (TextView) vi
				.findViewById(R.id.txtDesItemText);

		txtItem.setText(titulo);
		lnlCampoFallaItem.addView(vi);
	}

	/**
	 * Works in two passes. The first lists selected failures grouped under their category, giving
	 * one title and one description row per category. The second lists selected uncategorized
	 * failures, adding otherField labels, in a single description after a blank title row.
	 */
	private void cargarFallas(VivaATT_DB data) throws EjecutionDBExcepcion {
		// Clearing first keeps a repeated load from duplicating rows.
		lnlCampoFallaItem.removeAllViews();
		// The condition text carries GROUP BY category, so this yields one Fallas row per category
		// of the MOVIL entity type.
		List<Fallas> listaGrupoFall = data.select(Fallas.class, new Condition("consumption_entity_type='" + TipoFormSimple.MOVIL.name()  + "' GROUP BY category"));
		List<RelTipoFalla> relFalla = data.select(RelTipoFalla.class, new Condition("idTrabajo=" + mVisitMovil.getIdTrabajo()));
		int contador = 0;
		int limitGrupo = listaGrupoFall.size();
		for (int index = 0; index < limitGrupo; index++) {
			Fallas fallaG = listaGrupoFall.get(index);
			if(fallaG.getCategory() != null){
				// This per-category query filters on category alone, without the entity type, and
				// quotes the category value directly in the SQL.
				List<Fallas> mFallasItemGroup = data.select(Fallas.class, new Condition("category='" + fallaG.getCategory() + "'"));
				int limit = mFallasItemGroup.size();
				String descripcion = "";
				for (int index_x = 0; index_x < limit; index_x++) {
					Fallas fallas = mFallasItemGroup.get(index_x);
					// A failure name is appended once for each matching relation row, so duplicate
					// relations repeat the name.
					for (RelTipoFalla rFalla : relFalla) {
						if (rFalla.getIdFailure() == fallas.getId_failure()) {
							descripcion += fallas.getFailure() + ", ";
						}
					}
					contador++;
				}
				// A category with no selected failure gets neither a title nor a description.
				if(descripcion.length() > 0){
					adicionarItemSeccion(fallaG.getCategory(), index);
					descripcion = descripcion.substring(0, descripcion.length() - 2);
					adicionarItemDesFalla(descripcion);
				}
			}
		}
		
		// The blank title row separates the categorized groups from the uncategorized list and is
		// added even when that list is empty.
		adicionarItemSeccion("", 0);
		List<Fallas> mFallasItemGroup = data.select(Fallas.class, new Condition("consumption_entity_type='" + TipoFormSimple.MOVIL.name()  + "'"));
		int limit = mFallasItemGroup.size();
		String descripcion = "";
		for (int index_x = 0; index_x < limit; index_x++) {
			Fallas fallas = mFallasItemGroup.get(index_x);
			// Only failures without a category are handled here, because categorized ones were
			// listed in the first pass.
			if(fallas.getCategory() == null){
				for (RelTipoFalla rFalla : relFalla) {
					if (rFalla.getIdFailure() == fallas.getId_failure()) {
						descripcion += fallas.getFailure();
						
						if (fallas.isOtherField()) {
							RelSubTipoFalla relSubTipoFalla = data.selectFirst(RelSubTipoFalla.class,
									new Condition("idTrabajo="+mVisitMovil.getIdTrabajo()+" AND idFailure="+fallas.getId_failure()));
							descripcion += relSubTipoFalla != null ? " (" + relSubTipoFalla.getLabelField() + "), " : ", ";
						}else{
							descripcion += ", ";
						}
					}
				}
				contador++;
			}
		}
		if (descripcion.length() > 0) {
			descripcion = descripcion.substring(0, descripcion.length() - 2);
			adicionarItemDesFalla(descripcion);
		}
	}

	/**
	 * Follows the same pattern as cargarDiagnostico, using RelTipoResolucion, the Resolucion
	 * catalog and RelSubResolucion labels, with the same ", " separator and trim.
	 */
	private void cargarResolucion(VivaATT_DB data) throws EjecutionDBExcepcion {
		List<RelTipoResolucion> listRel = data.select(
				RelTipoResolucion.class,
				new Condition("idTrabajo=" + mVisitMovil.getIdTrabajo()));
		String cadena = "";
		for (RelTipoResolucion rel : listRel) {
			cadena += rel.getResolucion();
			Resolucion rels = data.selectFirst(Resolucion.class,
					new Condition("idResolutionType=" + rel.getIdResolucion()));

			if (rels.isOtherField()) {
				RelSubResolucion relSubTipoFalla = data
						.selectFirst(RelSubResolucion.class, new Condition(
								"idTrabajo=" + mVisitMovil.getIdTrabajo()
										+ " AND idResolucion="
										+ rels.getIdResolutionType()));
				cadena += relSubTipoFalla != null ? " (" + relSubTipoFalla.getLabelField() + "), " : ", ";
			}else{
				cadena += ", ";
			}

		}
		if (cadena.length() > 0) {
			cadena = cadena.substring(0, cadena.length() - 2);
		}
		txtResolucion.setText(cadena);
	}

	/**
	 * Queries the photos stored for this form type, visit and job, and keeps only those whose file
	 * still exists on disk. If rows exist but no file is found, the gallery is loaded empty and
	 * the section stays visible; with no rows, the section is hidden.
	 */
	public void verificarFotografias() {
		ruta_imagenes = new ArrayList<File>();
		listaRutaImagenes = new ArrayList<PathCommet>();

		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			List<Fotografias> list_fotos = data
					.select(Fotografias.class,
							new Condition("tipoForm="
									+ TipoFormulario.MOVIL_VISITA_TECNICA
											.ordinal() + " AND idForm="
									+ mVisitMovil.getIdVisitaMovil()
									+ " AND idTrab=" + mTrabajo.getId_trabajo()));

			if (list_fotos.size() > 0) {
				for (Fotografias item : list_fotos) {
					File file = new File(item.getRutaFoto());
					if (file.exists()) {
						ruta_imagenes.add(file);
						PathCommet pathCommet = new PathCommet();
						pathCommet.setComment(item
								.getComment());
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
	 * Copies the list into a File array because GalleryAdapter takes an array. It then sets the
	 * adapter and makes a tap open the image dialog at the tapped position.
	 */
	public void cargarGaleriaAmbiente() {
		int index = 0;
		imagenes = new File[ruta_imagenes.size()];
		for (File ruta : ruta_imagenes) {
			imagenes[index] = ruta;
			index++;
		}

		glFotografias
				.setAdapter(new GalleryAdapter(getActivity(), imagenes));
		glFotografias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				verDialogImagen(position);
			}
		});
	}

	/**
	 * Opens DialogImagen on the current photos and comments. On confirmation, paths no longer
	 * present are recorded, the three photo collections are rebuilt from the dialog's result, and
	 * the gallery is reloaded; on close, the dialog is only dismissed.
	 */
	public void verDialogImagen(int position) {
		mListenerImagenes = new OnListenerImagenes() {

			@Override
			public void onImagenesActuales(File[] imagenesNuevas,
					List<PathCommet> listPathCommets, boolean isChange) {
				
				// For example, old paths a, b and c with new files a and c add only b to
				// listEliminarfoto.
				for(PathCommet ruta : listaRutaImagenes){
					boolean eliminarFoto = true;
					for(int i = 0 ; i < imagenesNuevas.length ; i++){
						if(imagenesNuevas[i].getAbsolutePath().equals(ruta.getPathImage())){
							eliminarFoto = false;
						}
					}
					if(eliminarFoto){
						listEliminarfoto.add(ruta.getPathImage());
					}
				}
				
				// The freshly allocated array is replaced at once by a reference to the dialog's
				// array, so imagenes shares it.
				imagenes = new File[imagenesNuevas.length];
				imagenes = imagenesNuevas;
				ruta_imagenes = new ArrayList<File>();
				int limit = imagenesNuevas.length;
				listaRutaImagenes = new ArrayList<PathCommet>();
				PathCommet pathCommet = new PathCommet();
				for (int i = 0; i < limit; i++) {
					ruta_imagenes.add(imagenes[i]);
					pathCommet = new PathCommet();
					// Relies on listPathCommets being index-aligned with imagenesNuevas and at
					// least as long.
					pathCommet.setComment(listPathCommets.get(i)
							.getComment());
					pathCommet.setPathImage(imagenes[i].getAbsolutePath());
					listaRutaImagenes.add(pathCommet);
				}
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
				mListenerImagenes, false, listaRutaImagenes, true);
		dglFotos.show();
	}

	/**
	 * Fills the rejected view. It hides failures and resolution and lists the external events,
	 * each prefixed by a space and followed by a comma, with otherField labels in parentheses.
	 * Catalog rows that are not found are skipped. For example, "Lluvia" and "Corte" build "
	 * Lluvia, Corte,", which is trimmed to " Lluvia, Corte".
	 */
	private void completarDatosRechazado(VivaATT_DB data) throws EjecutionDBExcepcion {
		lnlCampoFalla.setVisibility(View.GONE);
		lnlCampoResolucion.setVisibility(View.GONE);
		cbxRechazado.setChecked(true);
		String cadena = "";
		List<RelTipoEvenoAjeno> list_rel_evento_ajeno = data
				.select(RelTipoEvenoAjeno.class, new Condition(
						"idTrabajo=" + mVisitMovil.getIdTrabajo()));
		for (RelTipoEvenoAjeno rel : list_rel_evento_ajeno) {
			EventosAjenos falla = data.selectFirst(EventosAjenos.class,
					new Condition("id_non_system_failure="
							+ rel.getIdProblemaAjeno()));
			if (falla != null) {
				cadena += " " + falla.getNon_system_failure();
				if (falla.isOtherField()) {
					RelSubTipoEventoAjeno relSubTipoEventoAjeno = data
							.selectFirst(
									RelSubTipoEventoAjeno.class,
									new Condition(
											"idTrabajo="
													+ mVisitMovil
															.getIdTrabajo()
													+ " AND idEventoAjeno="
													+ falla.getId_non_system_failure()));
					cadena += relSubTipoEventoAjeno != null ? " ("
							+ relSubTipoEventoAjeno.getLabelField() + ")," : ",";
				} else {
					cadena += ",";
				}
			}
		}
		// Cuts only the trailing comma; the leading space of the first entry stays.
		if (cadena.length() > 1) {
			cadena = cadena.substring(0, cadena.length() - 1);
		}

		txtEventosAjenos.setText(cadena);

		Log.i("mVisitMovil", mVisitMovil.toString());
		// Campo cliente
		txtNombreCliente.setText(mVisitMovil.getNomCliente());
		txtCiCliente.setText(mVisitMovil.getCiCliente());
		txtCorreoCliente.setText(mVisitMovil.getCorreoCliente());

		// Three cases: signed shows the bitmap; unsigned with a reason other than no_aplica shows
		// the reason without the image; unsigned with no_aplica hides the whole
		// lnlCampoUsuarioItem block.
		if (!mVisitMovil.isFirmaCliente()) {
			if (!mVisitMovil.getDesFirma().equals(getActivity().getResources().getString(R.string.no_aplica))) {
				imgFirmaCliente.setVisibility(View.GONE);
				txtDesNoFirma.setText(mVisitMovil.getDesFirma());
			}else{
				lnlCampoUsuarioItem.setVisibility(View.GONE);
			}
		} else {
			txtDesNoFirma.setVisibility(View.GONE);
			imgFirmaCliente.setImageBitmap(mVisitMovil.getImagenFirma());
		}

		cargarDatosSunUbi();
		
		txtFechaActual.setText(mVisitMovil.getFechafinalizacion());

		cbxFinalizado.setEnabled(false);
		cbxRechazado.setEnabled(false);
		verificarFotografias();
	}

	/**
	 * First step of sending. With no connection, a toast is shown. A slow link gets a 2G warning
	 * dialog, which continues only on accept, and a fast link goes straight to confirmation.
	 */
	private void verificarConexion() {
		if (VerificarInternet.verificaConexion(getActivity(), true)) {
			if (!Connectivity.isConnectedFast(getActivity())) {
				// Each callback nulls the listener and cancels the dialog before continuing, so
				// verificarEnvio can replace both dlgInf and mListenerDialogInf.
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
				dlgInf = new DialogInformacion(
						getActivity(),
						"Advertencia",
						"Actualmente esta con se\u00f1al 2G, desea enviar los datos",
						"Cancelar", "Enviar", false, mListenerDialogInf, false);
				dlgInf.show();
			} else {
				verificarEnvio();
			}
		} else {
			Toast.makeText(getActivity(), "Sin conexion a internet",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Connectivity is checked again because time may have passed in the warning dialog; accepting
	 * the confirmation starts the upload.
	 */
	private void verificarEnvio() {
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
					"Desea enviar el formulario?", "Cancelar", "Enviar", false,
					mListenerDialogInf, false);
			dlgInf.show();
		} else {
			Toast.makeText(getActivity(), "Sin conexion a internet",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Configures SendVisitaMovil with the visit and job ids and starts it. The listener only
	 * converts the outcome into a message, leaving all UI work to handlerMensaje.
	 */
	public void actulizarLista() {
		if (VerificarInternet.verificaConexion(getActivity(), true)) {
			mListenerEnviado = new OnListenerTrabajoEnviado() {
				@Override
				public void onEnviado(TipoMensaje tipo) {
					
					Message message = new Message();
					// Only the enum name is sent, because handleMessage rebuilds the TipoMensaje
					// with valueOf.
					message.obj = tipo.name();
					handlerMensaje.sendMessage(message);
					mListenerEnviado = null;
				}
			};
			SendVisitaMovil enviar = new SendVisitaMovil();
			enviar.reset();
			enviar.setActivity(getActivity());
			enviar.setVariablesIntalacion(mVisitMovil.getIdVisitaMovil(), mTrabajo.getId_trabajo());
			enviar.executeEnvio(getActivity(), mListenerEnviado);
		} else {
			Toast.makeText(getActivity(), "Sin conexion a internet",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Needs an attached activity; handleMessage reaches this only after its null check on
	 * getActivity.
	 */
	public void actualizar() {
		ActivityDetalleForm.actualizar();
		getActivity().finish();
	}

	/**
	 * Writes the id under the same key that onActivityCreated reads first, so a re-created
	 * fragment reloads the same visit.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong(Conexion.str_ID_INSTALACION, idVisit);
		super.onSaveInstanceState(outState);
	}

}
