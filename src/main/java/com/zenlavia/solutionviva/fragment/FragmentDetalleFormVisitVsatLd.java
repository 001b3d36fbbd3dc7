/*
 * Shows a read-only detail screen for one VSAT LD technical visit and can send that visit to the
 * server. onActivityCreated takes the visit id from saved state or arguments and loads the visit,
 * its job and the current user. When the visit is finished, it fills the fault, resolution,
 * survey, energy, operator, signature and photo sections and disables every input. It then fills
 * the general header. The send button starts a chain of steps: a connectivity check, a warning on
 * a slow network, a confirmation, then each unsent history visit of the job is sent one at a time
 * through handlerMensajeHis, and the visit form is sent last through handlerMensaje. The fields
 * mListVisita, enviarHistorialPos and enviarHistorialCantidad carry the chain's progress between
 * the asynchronous send callbacks.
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
import android.widget.EditText;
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
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VisitasVsatLD;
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
import com.zenlavia.solutionviva.send.SendVisitVsatLd;
import com.zenlavia.solutionviva.send.SendVisitVsatLdHistorial;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemEquipoMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento para mostrar el form
 */
public class FragmentDetalleFormVisitVsatLd extends Fragment {

	/**
	 * Root view inflated in onCreateView; every findViewById in initVar goes through it, so
	 * initVar must run only after inflation.
	 */
	private View mView;
	private EditText edtNombreEmpresa, edtNombresOperadores;
	private TextView txtNumFormulario, txtNumTac, txtNumBoleta,
			txtFechaLimite, txtTiempoRestante;
	private TextView txtDelegado, txtNumeroLineaLD, txtLocalidad,
			txtProvincia, txtDepartamento, txtProblemaReportado,
			txtNumeroReferencia, txtFechaReclamo;
	private TextView txtNombreUsuario, txtCiUsuario, txtGrupoUsuario,
			txtLatitud, txtLongitud;
	private TextView txtNombreCliente, txtCorreoCliente, txtCiCliente;

	private TextView txtDesNoFirma, txtFechaActual;
	private ImageView imgFirmaCliente;
	private LinearLayout lnlCampoConstanciaCoberturaOtroOperador,
			lnlCampoDatosCliente, lnlCampoDatosUsuario,
			lnlCampoDescripcionTrabajoRealizado, lnlCampoEventosAjenos,
			lnlCampoFallas, lnlCampoFinalizacion,
			lnlCampoInformacionComplementaria, lnlCampoInfSistemaEnergia,
			lnlCampoRelevaminetoDatosSistSat, lnlCampoUbicacion, lnlCampoFoto;
	private LinearLayout lnlCampoNombreEmpresa, lnlCampoItemExisteEnergiaLoc,
			lnlCampoNombresEmpresas,lnlCampoFirma;
	private TableRow trCampoItemReemplazo;
	private CheckBox cbxCambioDelegadoNo, cbxCambioDelegadoSi;
	private CheckBox cbxCambioUbiCabinaNo, cbxCambioUbiCabinaSi;
	private CheckBox cbxCartilasDiscadoNo, cbxCartilasDiscadoSi ;
	private CheckBox cbxClienteActual;
	private CheckBox cbxEnergiaComercialAc, cbxExisteEnergiaComAcNo,
			cbxExisteEnergiaComAcSi;
	private CheckBox cbxFinalizado, cbxFotovoltaicaDc, cbxRechazado,
			cbxReemplazoNo, cbxReemplazoSi;
	private CheckBox cbxExisteOtrosOperadoresSi, cbxExisteOtrosOperadoresNo,
			cbxSeDejoNotaSi, cbxSeDejoNotaNo;
	private Button btnGuardar;
	private Gallery glFotografias;
	/**
	 * Photo files given to both the gallery adapter and the image dialog; rebuilt from
	 * ruta_imagenes in cargarGaleriaAmbiente and replaced wholesale by the dialog callback.
	 */
	private File[] imagenes;

	/**
	 * Photo files that exist on disk, kept in the same order as listaRutaImagenes so gallery
	 * positions match between the two lists.
	 */
	private List<File> ruta_imagenes;

	private LinearLayout lnlCampoBtnsFoto;
	private TableLayout tbCampoRelevamientoItem;
	private LinearLayout lnlCampoFallaItem;
	private TextView txtEventosAjenos;
	private TextView txtResolucion;
	private OnListenerTrabajoEnviado mListenerEnviado;
	private VisitasVsatLD mVisitVsatLd;
	private Trabajos mTrabajo;
	/**
	 * idVisit is the VisitasVsatLD key; it is read from arguments or saved state and written back
	 * in onSaveInstanceState so a re-created fragment reloads the same visit.
	 */
	private long idVisit, idTrabajo;
	private Usuarios mUsuario;

	private OnListenerImagenes mListenerImagenes;
	private DialogImagen dglFotos;
	/**
	 * One entry per shown photo, holding its absolute path and an empty comment, in the same order
	 * as ruta_imagenes.
	 */
	private List<PathCommet> listaRutaImagenes;
	private TextView textViewComment;
	private OnListenerDialogInf mListenerDialogInf;
	private DialogInformacion dlgInf;
	private LinearLayout linearLayoutFieldComment;
	/**
	 * Receives the path of every photo that was listed before the image dialog closed but is
	 * missing from the set the dialog returned.
	 */
	List<String> listEliminarfoto = new ArrayList<>();
	private OnListenerTrabajoEnviado mEnviadoHis;
	private List<Visitas> mListVisita;
	/**
	 * Progress of the history send chain: the count is the number of unsent visits and the
	 * position is the index being sent now; enviarHistorial resets both before the first send.
	 */
	private int enviarHistorialCantidad, enviarHistorialPos;
	/**
	 * Receives the outcome of the final form send as the enum constant's name in msg.obj and maps
	 * it back with valueOf, so obj must be the exact name of a TipoMensaje constant or valueOf
	 * throws IllegalArgumentException. Created without a Looper argument, it binds to the thread
	 * that builds the fragment, so its UI work runs there.
	 */
	Handler handlerMensaje = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			// When the fragment is detached no toast can be shown, but a successful AUDITADO still
			// refreshes the detail list through the static ActivityDetalleForm.actualizar.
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

				// The server message is read before the generic toast so it can also be shown in a
				// dialog below.
				String msgError = Conexion.MENSAJE_ERROR;
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();

				// The session-error text gets a login toast instead of a dialog; an empty message
				// gets only the generic error toast; any other text opens the verDialogHora
				// dialog.
				if (Conexion.MENSAJE_ERROR
						.equals("Sesi\u00f3n inv\u00e1lida")) {
					Toast.makeText(getActivity(),
							R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario.verDialogHora(getActivity(), msgError);
					}
				}

				break;

			case SIN_SESSION:

				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
						Toast.LENGTH_SHORT).show();
				break;

			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();

				// The listener in actulizarLista sets this field to null right after posting, so
				// when the message is handled on the main loop the field is normally already null;
				// this check stops the callback from posting AUDITADO a second time.
				if (mListenerEnviado != null)
					mListenerEnviado.onEnviado(tipo);
				Log.i("TIPO", nombreTipo);
				// actualizar refreshes the list and finishes the activity, so this is the last
				// step the screen performs after a successful send.
				actualizar();

				break;
			}

		}
	};
	/**
	 * Uses the same message mapping as handlerMensaje, but drives the history chain instead. When
	 * the fragment is detached it does nothing at all, so the chain stops there and the form is
	 * not sent.
	 */
	Handler handlerMensajeHis = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;
			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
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

				String msgError = Conexion.MENSAJE_ERROR;
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();

				if (Conexion.MENSAJE_ERROR
						.equals("Sesi\u00f3n inv\u00e1lida")) {
					Toast.makeText(getActivity(),
							R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario.verDialogHora(getActivity(), msgError);
					}
				}

				break;

			case SIN_SESSION:

				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
						Toast.LENGTH_SHORT).show();
				break;

			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();
				// Each successful history send moves to the next visit. Example with 3 unsent
				// visits: positions 0, 1 and 2 are sent, the third AUDITADO makes the position 3,
				// which is not below 3, and actulizarLista then sends the form itself. Any other
				// outcome ends the chain without sending the form.
				enviarHistorialPos++;
				if (enviarHistorialPos < enviarHistorialCantidad) {
					Log.i("VISIRA", mListVisita.get(enviarHistorialPos)
							.toString()
							+ " " + enviarHistorialPos);
					enviarHis(mListVisita.get(enviarHistorialPos));
				} else {
					actulizarLista();
				}
				break;
			}

		}
	};

	/**
	 * A public no-argument constructor lets the framework re-create the fragment; data is passed
	 * in through newInstance arguments.
	 */
	public FragmentDetalleFormVisitVsatLd() {
	}

	/**
	 * The id is stored under Conexion.str_ID_INSTALACION and is later matched against
	 * idVisitaVsatLD in onActivityCreated.
	 */
	public static FragmentDetalleFormVisitVsatLd newInstance(long idInstalacion) {
		FragmentDetalleFormVisitVsatLd f = new FragmentDetalleFormVisitVsatLd();

		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_INSTALACION, idInstalacion);
		f.setArguments(b);

		return f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with attachToRoot false; the fragment manager adds the returned view to the
		// container itself.
		mView = inflater
				.inflate(R.layout.fragment_detalle_visita_vsat_ld, container, false);
		// Only binds views and the button listener here; data loading waits for onActivityCreated,
		// which needs the activity and the arguments.
		initVar();
		return mView;
	}

	/**
	 * Inicializa las variables
	 */
	private void initVar() {

		txtNumFormulario = (TextView) mView.findViewById(R.id.txtNumFormFI);
		txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		txtNumBoleta = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		txtTiempoRestante = (TextView) mView
				.findViewById(R.id.txtTiempoRestanteFI);

		txtDelegado = (TextView) mView.findViewById(R.id.txtDelegadoDatDel);
		txtNumeroLineaLD = (TextView) mView
				.findViewById(R.id.txtNumeroLineaLDDatDel);
		txtLocalidad = (TextView) mView.findViewById(R.id.txtLocalidadDatDel);

		txtProvincia = (TextView) mView.findViewById(R.id.txtProvinciaDatDel);
		txtDepartamento = (TextView) mView
				.findViewById(R.id.txtDepartamentoDatDel);

		txtProblemaReportado = (TextView) mView
				.findViewById(R.id.txtProblemaReportadoDatDel);
		txtNumeroReferencia = (TextView) mView.findViewById(R.id.txtTelRefDatDel);
		txtFechaReclamo = (TextView) mView
				.findViewById(R.id.txtFechaIngresoDatIngresoBol);

		cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);

		lnlCampoConstanciaCoberturaOtroOperador = (LinearLayout) mView
				.findViewById(R.id.lnlCampoConstanciaCoberturaFDVisitVsatLd);
		lnlCampoDatosCliente = (LinearLayout) mView
				.findViewById(R.id.lnlCampoClienteFDVisitVsatLd);
		lnlCampoDatosUsuario = (LinearLayout) mView
				.findViewById(R.id.lnlCampoUsuarioFDVisitVsatLd);

		lnlCampoDescripcionTrabajoRealizado = (LinearLayout) mView
				.findViewById(R.id.lnlCampoResolucionFDVisitVsatLd);

		lnlCampoEventosAjenos = (LinearLayout) mView
				.findViewById(R.id.lnlCampoEventoAjenoFDVisitVsatLd);
		lnlCampoFallas = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFallaFDVisitVsatLd);
		lnlCampoFinalizacion = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFinalizacionFDVisitVsatLd);
		lnlCampoInformacionComplementaria = (LinearLayout) mView
				.findViewById(R.id.lnlCampoInformacionComplementariaFDVisitVsatLd);
		lnlCampoInfSistemaEnergia = (LinearLayout) mView
				.findViewById(R.id.lnlCampoInformacionSistEnergiaFDVisitVsatLD);
		lnlCampoRelevaminetoDatosSistSat = (LinearLayout) mView
				.findViewById(R.id.lnlCampoRelevamientoDatFDVisitVsatLd);
		lnlCampoUbicacion = (LinearLayout) mView
				.findViewById(R.id.lnlCampoUbiFDVisitVsatLd);
		lnlCampoFoto = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFotoFDVisitVsatLd);
		
		 // Signature section container.
		 lnlCampoFirma = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);


		tbCampoRelevamientoItem = (TableLayout) mView
				.findViewById(R.id.tbCampoItemRelevamientoDatSistemaFDVisitVsatLd);
		lnlCampoFallaItem = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFallaItemFDVisitVsatLd);
		txtEventosAjenos = (TextView) mView
				.findViewById(R.id.txtEventoAjenoFDVisitVsatLd);
		txtResolucion = (TextView) mView
				.findViewById(R.id.txtResolucionFDVisitVsatLd);

		lnlCampoItemExisteEnergiaLoc = (LinearLayout) mView
				.findViewById(R.id.lnlCampoItemExisteEnergiaLocFVisitVsatLd);
		lnlCampoNombreEmpresa = (LinearLayout) mView
				.findViewById(R.id.lnlCampoItemNombreEmpresaVsatLd);
		lnlCampoNombresEmpresas = (LinearLayout) mView
				.findViewById(R.id.lnlCampoItemNombresEmpresasFVisitVsatLd);
		trCampoItemReemplazo = (TableRow) mView
				.findViewById(R.id.trCampoItemReemplazoFVisitVsatLd);

		cbxCambioDelegadoNo = (CheckBox) mView
				.findViewById(R.id.cbxCambioDelegadoNoFVisitVsatLd);
		cbxCambioDelegadoSi = (CheckBox) mView
				.findViewById(R.id.cbxCambioDelegadoSiFVisitVsatLd);
		cbxCambioUbiCabinaNo = (CheckBox) mView
				.findViewById(R.id.cbxCambioCabinaNoFVisitVsatLd);
		cbxCambioUbiCabinaSi = (CheckBox) mView
				.findViewById(R.id.cbxCambioCabinaSiFVisitVsatLd);
		cbxCartilasDiscadoNo = (CheckBox) mView
				.findViewById(R.id.cbxExisteCartillaDiscadoLdNOFVisitVsatld);
		cbxCartilasDiscadoSi = (CheckBox) mView
				.findViewById(R.id.cbxExisteCartillaDiscadoLdSIFVisitVsatld);
		cbxClienteActual = (CheckBox) mView
				.findViewById(R.id.cbxRepetirDatosClienteDCT);
		cbxEnergiaComercialAc = (CheckBox) mView
				.findViewById(R.id.cbxEnergiaComercialACFVisitVsatLd);
		cbxExisteEnergiaComAcNo = (CheckBox) mView
				.findViewById(R.id.cbxExisteEnergiaComercialAClocNoFVisitVsatLd);
		cbxExisteEnergiaComAcSi = (CheckBox) mView
				.findViewById(R.id.cbxExisteEnergiaComercialAClocSiFVisitVsatLd);
		cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxFotovoltaicaDc = (CheckBox) mView
				.findViewById(R.id.cbxFotovoltaicaFVisitVsatLd);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
		cbxReemplazoNo = (CheckBox) mView
				.findViewById(R.id.cbxReemplazoNoFVisitVsatLd);
		cbxReemplazoSi = (CheckBox) mView
				.findViewById(R.id.cbxReemplazoSiFVisitVsatLd);

		cbxExisteOtrosOperadoresSi = (CheckBox) mView
				.findViewById(R.id.cbxExisteCoberturaOtroOpSiFVisitVsatLd);
		cbxExisteOtrosOperadoresNo = (CheckBox) mView
				.findViewById(R.id.cbxExisteCoberturaOtroOpNoFVisitVsatLd);

		cbxSeDejoNotaSi = (CheckBox) mView
				.findViewById(R.id.cbxSeDejoNotaConstanciaSiFVisitVsatLd);
		cbxSeDejoNotaNo = (CheckBox) mView
				.findViewById(R.id.cbxSeDejoNotaConstanciaNoFVisitVsatLd);

		edtNombreEmpresa = (EditText) mView
				.findViewById(R.id.edtNombreEmpresaFVisitVsatLd);
		edtNombresOperadores = (EditText) mView
				.findViewById(R.id.edtNombresOperadoresFVisitVsatLd);

		edtNombreEmpresa = (EditText) mView
				.findViewById(R.id.edtNombreEmpresaFVisitVsatLd);
		edtNombresOperadores = (EditText) mView
				.findViewById(R.id.edtNombresOperadoresFVisitVsatLd);

		txtNombreUsuario = (TextView) mView
				.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		txtCiUsuario = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		txtGrupoUsuario = (TextView) mView
				.findViewById(R.id.txtGrupoDetalleClieUsu);

		txtLatitud = (TextView) mView.findViewById(R.id.txtLatDatDetUbi);
		txtLongitud = (TextView) mView.findViewById(R.id.txtLonDatDetUbi);
		btnGuardar = (Button) mView.findViewById(R.id.btnEnviarFDVisitVsatLd);

		txtNombreCliente = (TextView) mView
				.findViewById(R.id.txtNombreClienteDetalleClieUsu);
		txtCorreoCliente = (TextView) mView
				.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
		txtCiCliente = (TextView) mView
				.findViewById(R.id.txtCiClieDetailClieUsu);

		txtDesNoFirma = (TextView) mView
				.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
		txtFechaActual = (TextView) mView
				.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);
		imgFirmaCliente = (ImageView) mView
				.findViewById(R.id.imgFimaDetalleClieUsu);

		glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);
		lnlCampoBtnsFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoBtnsFi);
		// The photo action buttons stay hidden because this screen only displays photos.
		lnlCampoBtnsFoto.setVisibility(View.GONE);
		linearLayoutFieldComment = (LinearLayout) mView.findViewById(R.id.form_detail_visit_vsat_ld_linearlayout_field_comment);
		textViewComment = 	(TextView)mView.findViewById(R.id.txtComentarioP);

		// The send chain starts in verificarConexion; whether the button is visible at all depends
		// on the job state checked in onActivityCreated.
		btnGuardar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verificarConexion();
			}
		});
		

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Saved state takes priority; on first creation the arguments must exist, so the fragment
		// has to be built through newInstance, or getLong is called on null.
		if (savedInstanceState != null) {

			idVisit = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);

		} else {
			Bundle b = getArguments();
			idVisit = b.getLong(Conexion.str_ID_INSTALACION);

		}

		// A single connection is shared by the loaders that receive it and is closed in finally
		// even on error; verificarFotografias opens a separate connection of its own while this
		// one is still open.
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();

			mVisitVsatLd = data.selectFirst(VisitasVsatLD.class, new Condition(
					"idVisitaVsatLD=" + idVisit));
			// The job is found through the visit's idTrabajo, so the visit has to be loaded first.
			mTrabajo = data.selectFirst(Trabajos.class, new Condition(
					"id_trabajo=" + mVisitVsatLd.getIdTrabajo()));
			mUsuario = UtilUsuario.recuperarUsuario(getActivity());

			// The finished-only sections are filled first; cargarDatosGenerales then writes the
			// header, user fields and boleta number again.
			if (mVisitVsatLd.isFinalizado())
				completarDatosFinalizado(data);

			txtNumBoleta.setText(mVisitVsatLd.getIdCod());
			// Only job state 2 shows the send button; any other state hides it.
			if (mTrabajo.getEstadoTrab() == 2){
				btnGuardar.setVisibility(View.VISIBLE);
			}else{
				btnGuardar.setVisibility(View.GONE);
			}
			cargarDatosGenerales();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}

	/**
	 * Cargar los datos generales en el formulario
	 */
	private void cargarDatosGenerales() {

		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mVisitVsatLd.getIdCod());

		UtilCont utl = new UtilCont();
		// UtilCont works out the deadline and the remaining time from the job's maximum attention
		// hours and its start date, and writes them into the two given views.
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(),
				mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);

		txtDelegado.setText(mTrabajo.getCustomerName());
		txtNumeroLineaLD.setText(mVisitVsatLd.getServiceIdentifier());
		txtLocalidad.setText(mTrabajo.getCustomerLocality());
		txtNumeroReferencia.setText(mTrabajo.getCustomerPhone());

		txtProvincia.setText(mTrabajo.getCustomerProv());
		txtDepartamento.setText(mTrabajo.getCustomerDepto());

		txtProblemaReportado.setText(mVisitVsatLd.getClaimProblem());
		txtFechaReclamo.setText(mTrabajo.getStartDate());

		// Full user name built as first name, a space, then last name.
		txtNombreUsuario.setText(mUsuario.getNomUsuario() + " "
				+ mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
		
		// A null comment is shown as empty text rather than passed to setText.
		if(mVisitVsatLd.getComentario()!=null){
			textViewComment.setText(mVisitVsatLd.getComentario());
		}else{
			textViewComment.setText("");
		}

	}

	/**
	 * Cargar los datos del formulario finalizado
	 */
	public void completarDatosFinalizado(VivaATT_DB data)
			throws EjecutionDBExcepcion {

		// The user is fetched again here so this method also works when it is called on its own.
		mUsuario = UtilUsuario.recuperarUsuario(getActivity());
		// Datos para completar el formulario
		lnlCampoEventosAjenos.setVisibility(View.GONE);

		lnlCampoNombreEmpresa.setVisibility(View.GONE);
		lnlCampoItemExisteEnergiaLoc.setVisibility(View.GONE);
		lnlCampoNombresEmpresas.setVisibility(View.GONE);

		lnlCampoNombreEmpresa.setVisibility(View.GONE);
		lnlCampoItemExisteEnergiaLoc.setVisibility(View.GONE);
		lnlCampoNombresEmpresas.setVisibility(View.GONE);
		// The rejected box is relabelled with the espera string and finalizado is ticked; both are
		// disabled further down, so they show a fixed outcome.
		cbxRechazado.setText(getActivity().getResources().getString(
				R.string.espera));

		cbxFinalizado.setChecked(true);
		// Cargar los problemas falla
		cargarFallas(data);
		// Cargar los trabajos realizados
		cargarResolucion(data);
		// Cargar los datos de relevamiento
		cargarDatosRelevamiento();

		// Sistema de Energia autonoma
		if (mVisitVsatLd.isFotovolcaita()) {
			// Photovoltaic power ticks DC, unticks AC and shows the question about commercial
			// power in the locality; the company name row appears only when that answer is yes.
			// With AC power the whole follow-up row stays hidden.
			cbxEnergiaComercialAc.setChecked(false);
			cbxFotovoltaicaDc.setChecked(true);
			lnlCampoItemExisteEnergiaLoc.setVisibility(View.VISIBLE);

			if (mVisitVsatLd.isEnergiaComercialLocalidad()) {
				cbxExisteEnergiaComAcNo.setChecked(false);
				cbxExisteEnergiaComAcSi.setChecked(true);
				lnlCampoNombreEmpresa.setVisibility(View.VISIBLE);
				edtNombreEmpresa.setText(mVisitVsatLd.getNombreEmpresa());
			} else {
				cbxExisteEnergiaComAcNo.setChecked(true);
				cbxExisteEnergiaComAcSi.setChecked(false);
				lnlCampoNombreEmpresa.setVisibility(View.GONE);
			}

		} else {
			cbxEnergiaComercialAc.setChecked(true);
			cbxFotovoltaicaDc.setChecked(false);
			lnlCampoItemExisteEnergiaLoc.setVisibility(View.GONE);
		}

		// Existe cartilla de material DISCADO
		if (!mVisitVsatLd.isExistenCartillaMaterial()) {
			// With no dialing card, the replacement row is shown along with its stored yes/no
			// answer; when a card exists the row stays hidden.
			cbxCartilasDiscadoNo.setChecked(true);
			cbxCartilasDiscadoSi.setChecked(false);

			trCampoItemReemplazo.setVisibility(View.VISIBLE);

			if (mVisitVsatLd.isReemplazo()) {
				cbxReemplazoNo.setChecked(false);
				cbxReemplazoSi.setChecked(true);
			} else {
				cbxReemplazoNo.setChecked(true);
				cbxReemplazoSi.setChecked(false);
			}

		} else {
			cbxCartilasDiscadoNo.setChecked(false);
			cbxCartilasDiscadoSi.setChecked(true);
			// Label reemplazo
			trCampoItemReemplazo.setVisibility(View.GONE);
		}

		// Cambio de delegado
		if (mVisitVsatLd.isCambioDelegado()) {
			// Each yes/no pair is set so exactly one box is ticked, matching the stored boolean.
			cbxCambioDelegadoNo.setChecked(false);
			cbxCambioDelegadoSi.setChecked(true);
		} else {
			cbxCambioDelegadoNo.setChecked(true);
			cbxCambioDelegadoSi.setChecked(false);
		}

		// Cambio de ubicacion de la cabina
		if (mVisitVsatLd.isCambioCabina()) {
			cbxCambioUbiCabinaSi.setChecked(true);
			cbxCambioUbiCabinaNo.setChecked(false);
		} else {
			cbxCambioUbiCabinaSi.setChecked(false);
			cbxCambioUbiCabinaNo.setChecked(true);
		}

		// Existen varios operadores
		if (mVisitVsatLd.isOtrosOperadores()) {
			// Other operators present shows their names and the note yes/no pair; otherwise the
			// names row stays hidden and the note boxes keep their layout state.
			cbxExisteOtrosOperadoresNo.setChecked(false);
			cbxExisteOtrosOperadoresSi.setChecked(true);

			lnlCampoNombresEmpresas.setVisibility(View.VISIBLE);
			edtNombresOperadores.setText(mVisitVsatLd.getNombresOperadores());

			if (mVisitVsatLd.isSeDejoNota()) {
				cbxSeDejoNotaNo.setChecked(false);
				cbxSeDejoNotaSi.setChecked(true);
			} else {
				cbxSeDejoNotaNo.setChecked(true);
				cbxSeDejoNotaSi.setChecked(false);
			}
		} else {
			cbxExisteOtrosOperadoresNo.setChecked(true);
			cbxExisteOtrosOperadoresSi.setChecked(false);
			lnlCampoNombresEmpresas.setVisibility(View.GONE);
		}

		txtNombreCliente.setText(mVisitVsatLd.getNombreCliente());
		txtCorreoCliente.setText(mVisitVsatLd.getCorreoCliente());
		txtCiCliente.setText(mVisitVsatLd.getCiCliente());

		// An unsigned form shows the reason text and hides the image; a signed form shows the
		// stored bitmap and hides the text.
		if (!mVisitVsatLd.isFirmaCliente()) {
			txtDesNoFirma.setText(mVisitVsatLd.getDesFirma());
			imgFirmaCliente.setVisibility(View.GONE);
		} else {
			txtDesNoFirma.setVisibility(View.GONE);
			imgFirmaCliente.setImageBitmap(mVisitVsatLd.getBmFirmaCliente());
		}

		txtNombreUsuario.setText(mUsuario.getNomUsuario() + " "
				+ mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
		txtLatitud.setText(mVisitVsatLd.getLatitud());
		txtLongitud.setText(mVisitVsatLd.getLongitud());
		txtTiempoRestante.setVisibility(View.GONE);
		// Loads the photo gallery for this visit, or hides the photo section when no photo rows
		// exist.
		verificarFotografias();
		txtFechaActual.setText(mVisitVsatLd.getFechaFinalizacion());

		// Every input is disabled so the finished form cannot be edited.
		edtNombreEmpresa.setEnabled(false);
		edtNombresOperadores.setEnabled(false);

		cbxCambioDelegadoNo.setEnabled(false);
		cbxCambioDelegadoSi.setEnabled(false);

		cbxCambioUbiCabinaNo.setEnabled(false);
		cbxCambioUbiCabinaSi.setEnabled(false);

		cbxCartilasDiscadoNo.setEnabled(false);
		cbxCartilasDiscadoSi.setEnabled(false);

		cbxEnergiaComercialAc.setEnabled(false);
		cbxExisteEnergiaComAcNo.setEnabled(false);
		cbxExisteEnergiaComAcSi.setEnabled(false);

		cbxExisteOtrosOperadoresNo.setEnabled(false);
		cbxExisteOtrosOperadoresSi.setEnabled(false);

		cbxFinalizado.setEnabled(false);
		cbxFotovoltaicaDc.setEnabled(false);
		cbxRechazado.setEnabled(false);

		cbxReemplazoNo.setEnabled(false);
		cbxReemplazoSi.setEnabled(false);

		cbxSeDejoNotaNo.setEnabled(false);
		cbxSeDejoNotaSi.setEnabled(false);

	}

	/**
	 * Cargar las fallas obtenidas en el trabajo
	 */
	private void cargarFallas(VivaATT_DB data) throws EjecutionDBExcepcion {

		// The container is cleared first so a reload does not add duplicate rows. Categorised
		// failures come first, then uncategorised ones under an empty heading.
		lnlCampoFallaItem.removeAllViews();

		// The GROUP BY is appended inside the condition text, so the query returns one row for
		// each failure category of the LD_VSAT type.
		List<Fallas> listaGrupoFall = data.select(Fallas.class, new Condition(
				"consumption_entity_type='" + TipoFormSimple.LD_VSAT.name()
						+ "' GROUP BY category"));
		List<Fallas> mFallasItemGroup;

		List<RelTipoFalla> relFalla = data.select(RelTipoFalla.class,
				new Condition("idTrabajo=" + mVisitVsatLd.getIdTrabajo()));

		String descripcion;

		int limit, contador = 0, limitGrupo = listaGrupoFall.size();
		Fallas fallaG, fallas;
		RelSubTipoFalla relSubTipoFalla;
		// For each non-null category, every failure in that category whose id appears among the
		// job's failure relations adds its name to the line.
		for (int index = 0; index < limitGrupo; index++) {

			fallaG = listaGrupoFall.get(index);

			if (fallaG.getCategory() != null) {

				mFallasItemGroup = data.select(Fallas.class, new Condition(
						"category='" + fallaG.getCategory() + "'"));

				limit = mFallasItemGroup.size();
				descripcion = "";

				for (int index_x = 0; index_x < limit; index_x++) {
					fallas = mFallasItemGroup.get(index_x);
					for (RelTipoFalla rFalla : relFalla) {
						// Each failure is checked against every relation of the job, so two
						// relation rows with the same id add the name twice.
						if (rFalla.getIdFailure() == fallas.getId_failure()) {
							descripcion += fallas.getFailure() + ", ";
						}
					}
					contador++;
				}
				// A heading and a line are added only when something matched. Example: matches A
				// and B give "A, B, ", and cutting the last two characters leaves "A, B".
				if (descripcion.length() > 0) {
					adicionarItemSeccion(fallaG.getCategory(), index);
					descripcion = descripcion.substring(0,
							descripcion.length() - 2);

					adicionarItemDesFalla(descripcion);
				}
			}
		}

		// This empty heading is added every time, even when no uncategorised failure matches.
		adicionarItemSeccion("", 0);
		// Second pass over all LD_VSAT failures; only those with a null category are used here,
		// since categorised ones were listed above.
		mFallasItemGroup = data.select(Fallas.class, new Condition(
				"consumption_entity_type='" + TipoFormSimple.LD_VSAT.name()
						+ "'"));

		limit = mFallasItemGroup.size();
		descripcion = "";

		for (int index_x = 0; index_x < limit; index_x++) {
			fallas = mFallasItemGroup.get(index_x);
			if (fallas.getCategory() == null) {

				for (RelTipoFalla rFalla : relFalla) {
					if (rFalla.getIdFailure() == fallas.getId_failure()) {
						descripcion += fallas.getFailure();

						// Failures with an extra field get their sub-type label for this job and
						// failure in parentheses, as in "X (label), "; when no sub-type row exists
						// only the separator is added.
						if (fallas.isOtherField()) {
							relSubTipoFalla = data
									.selectFirst(
											RelSubTipoFalla.class,
											new Condition(
													"idTrabajo="
															+ mVisitVsatLd
																	.getIdTrabajo()
															+ " AND idFailure="
															+ fallas.getId_failure()));
							descripcion += relSubTipoFalla != null ? " ("
									+ relSubTipoFalla.getLabelField() + "), " : ", ";
						} else
							descripcion += ", ";

					}
				}

				contador++;

			}
		}

		// The trailing ", " is removed only when something was added, because an empty string
		// cannot be cut by two.
		if (descripcion.length() > 0) {

			descripcion = descripcion
					.substring(0, descripcion.length() - 2);
			adicionarItemDesFalla(descripcion);
		}

	}

	/**
	 * Insetar opcion de falla seccion
	 */
	public void adicionarItemSeccion(String titulo, int position) {
		// Inflated with no parent and added to the failure container as a heading row.
		TableRow vi = (TableRow) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_titulo, null);

		TextView txtItem = (TextView) vi.findViewById(R.id.txtTituloItemTitulo);
		txtItem.setText(titulo);

		lnlCampoFallaItem.addView(vi);

	}

	/**
	 * Insertar la descripcion de la falla
	 */
	public void adicionarItemDesFalla(String titulo) {
		// Inflated with no parent and added to the failure container as the text line under the
		// last heading.
		LinearLayout vi = (LinearLayout) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_text, null);

		TextView txtItem = (TextView) vi.findViewById(R.id.txtDesItemText);
		txtItem.setText(titulo);

		lnlCampoFallaItem.addView(vi);

	}

	/**
	 * Cargar la resolucion realizada en el trabajo
	 */
	private void cargarResolucion(VivaATT_DB data) throws EjecutionDBExcepcion {

		// Resolution names for the job are joined as "R1, R2"; with no rows the field is set to
		// empty text.
		List<RelTipoResolucion> listRel = data.select(RelTipoResolucion.class,
				new Condition("idTrabajo=" + mVisitVsatLd.getIdTrabajo()));

		String cadena = "";
		for (RelTipoResolucion rel : listRel) {
			cadena += rel.getResolucion() + ", ";
		}

		// This guard is needed because substring(0, -2) on an empty string would throw.
		if (cadena.length() > 0)
			cadena = cadena.substring(0, cadena.length() - 2);

		txtResolucion.setText(cadena);
	}

	/**
	 * Cargar los datos de relevamiento
	 */
	private void cargarDatosRelevamiento() {
		// One row is built for each entry of items_relevamiento_datos, in array order, after
		// clearing old rows.
		tbCampoRelevamientoItem.removeAllViews();
		String[] mlistRelevamientoDatos = getResources().getStringArray(
				R.array.items_relevamiento_datos);

		int limit = mlistRelevamientoDatos.length;
		for (int index = 0; index < limit; index++) {
			tbCampoRelevamientoItem.addView(adicionarItemRelevameintoDatos(
					mlistRelevamientoDatos[index], index));
		}

	}

	/**
	 * Insertar los datos de relevamiento
	 */
	public TableRow adicionarItemRelevameintoDatos(String titulo, int position) {
		// The row label is compared with fixed string resources to pick which stored visit value
		// to show. The comparison is exact equality, so array entries must match those resource
		// strings; a label that matches none leaves the field empty.
		TableRow vi = (TableRow) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_text_editext_linea, null);
		TextView txtItem = (TextView) vi
				.findViewById(R.id.txtTituloItemTextEdit);
		EditText edtDes = (EditText) vi.findViewById(R.id.edtDesItemTextEdit);

		txtItem.setText(titulo);

		// This item object only pairs the row's title and field views.
		EntItemEquipoMaterial itemForm = new EntItemEquipoMaterial();
		itemForm.setEdtDescripcion(edtDes);
		itemForm.setTxtTitulo(txtItem);

		// Cargar los datos de Buc_RX_Power
		if (titulo.equals(getActivity().getResources().getString(
				R.string.rd_buc_tx_power))) {
			edtDes.setText(mVisitVsatLd.getBuc_rx_power());
		}

		// Cargar los datos de ES_NO
		if (titulo.toString().equals(
				getActivity().getResources().getString(R.string.rd_es_nol))) {
			edtDes.setText(mVisitVsatLd.getEs_no());
		}

		// Cargar los datos de RX Status
		if (titulo.toString().equals(
				getActivity().getResources().getString(R.string.rd_rx_status))) {
			edtDes.setText(mVisitVsatLd.getRx_status());
		}

		// Cargar los datos de Service Status
		if (titulo.toString().equals(
				getActivity().getResources().getString(
						R.string.rd_service_status))) {
			edtDes.setText(mVisitVsatLd.getService_status());
		}

		// Cargar los datos de Soft Status
		if (titulo.equals(getActivity().getResources().getString(
				R.string.rd_soft_status))) {
			edtDes.setText(mVisitVsatLd.getSoft_status());
		}

		// Cargar los datos de SQF
		if (titulo.equals(getActivity().getResources().getString(
				R.string.rd_sqf))) {
			edtDes.setText(mVisitVsatLd.getSqf());
		}

		// Cargar los datos de Service tcp aceleration
		if (titulo.equals(getActivity().getResources().getString(
				R.string.rd_tcp_acele_status))) {
			edtDes.setText(mVisitVsatLd.getTcp_aceleration_status());
		}

		// Cargar los datos de Service tx_status
		if (titulo.equals(getActivity().getResources().getString(
				R.string.rd_tx_status))) {
			edtDes.setText(mVisitVsatLd.getTx_status());
		}

		// Survey values are display-only.
		edtDes.setEnabled(false);
		return vi;
	}

	/**
	 * Verificar si existe fotografias que asociadas a la intalacion
	 */
	public void verificarFotografias() {

		// Both photo lists are reset on each call so repeated loads do not pile up entries.
		ruta_imagenes = new ArrayList<>();
		listaRutaImagenes = new ArrayList<>();

		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();

			// Photos are matched by form type, visit id and job id. The form type is stored as the
			// enum ordinal, so the order of the TipoFormulario constants must stay as it is for
			// stored rows to match.
			List<Fotografias> list_fotos = data.select(Fotografias.class,
					new Condition("tipoForm="
							+ TipoFormulario.VSAT_LD_VISITA_TECNICA.ordinal()
							+ " AND idForm=" + mVisitVsatLd.getIdVisitaVsatLD()
							+ " AND idTrab=" + mTrabajo.getId_trabajo()));

			// Rows whose file no longer exists on disk are skipped. If rows exist but none of
			// their files do, the gallery gets an empty adapter and the section stays visible.
			if (list_fotos.size() > 0) {
				PathCommet mcomment = new PathCommet();
				File file;
				for (Fotografias item : list_fotos) {
					file = new File(item.getRutaFoto());

					if (file.exists()) {
						ruta_imagenes.add(file);
						mcomment = new PathCommet();
						mcomment.setComment("");
						mcomment.setPathImage(item.getRutaFoto());
						listaRutaImagenes.add(mcomment);
					}

				}
				cargarGaleriaAmbiente();

			} else {

				// With no rows at all, the whole photo section is hidden.
				lnlCampoFoto.setVisibility(View.GONE);

			}

		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}

	}

	/**
	 * Cargar fotografias en la galeria
	 */
	public void cargarGaleriaAmbiente() {
		// The list is copied into an array because the adapter and the dialog take File[]; indexes
		// stay aligned with listaRutaImagenes.
		imagenes = new File[ruta_imagenes.size()];
		for (int i = 0; i < ruta_imagenes.size(); i++) {
			imagenes[i] = ruta_imagenes.get(i);
		}

		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));

		// Tapping a photo opens the dialog on that same position.
		glFotografias.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				verDialogImagen(position);
			}
		});
	}

	/**
	 * Ver fotografias de la galeria
	 */
	public void verDialogImagen(int position) {

		mListenerImagenes = new OnListenerImagenes() {

			@Override
			public void onImagenesActuales(File[] imagenesNuevas,
					List<PathCommet> listPathCommets, boolean isChange) {

				// Every old path missing from the returned array is queued for deletion. Example:
				// old a, b, c and new a, c add b to listEliminarfoto.
				for (PathCommet ruta : listaRutaImagenes) {
					boolean eliminarFoto = true;
					for (int i = 0, dim = imagenesNuevas.length; i < dim; i++) {

						if (imagenesNuevas[i].getAbsolutePath().equals(ruta.getPathImage())) {
							eliminarFoto = false;
						}
					}

					if (eliminarFoto) {

						listEliminarfoto.add(ruta.getPathImage());
					}
				}
				// The field ends up pointing at the dialog's own array; the array built on the
				// line before is discarded.
				imagenes = new File[imagenesNuevas.length];
				imagenes = imagenesNuevas;
				ruta_imagenes = new ArrayList<File>();
				int limit = imagenesNuevas.length;
				PathCommet mComment;
				listaRutaImagenes = new ArrayList<PathCommet>();
				// Both lists are rebuilt from the returned array in its order, each with an empty
				// comment, so gallery positions stay aligned.
				for (int index = 0; index < limit; index++) {
					ruta_imagenes.add(imagenes[index]);
					mComment = new PathCommet();
					mComment.setComment("");
					mComment.setPathImage(imagenes[index].getAbsolutePath());
					listaRutaImagenes.add(mComment);
				}
				// The dialog is closed before the gallery is reloaded; the listener field is
				// cleared so each dialog gets a fresh callback.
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

		// Opened at the tapped position with the current files and path list; the callback above
		// receives the result.
		dglFotos = new DialogImagen(getActivity(), imagenes, position, mListenerImagenes,
				false, listaRutaImagenes,false);
		dglFotos.show();

	}

	/**
	 * Verifica la conexion a internet y advierte si la conexion es lenta (2G) antes de enviar el trabajo
	 */
	private void verificarConexion() {
		// On a connection that is up but slow, a warning dialog asks for confirmation; accepting
		// continues to verificarEnvio, which checks the connection again.
		if (VerificarInternet.verificaConexion(getActivity(), true)) {
			if (!Connectivity.isConnectedFast(getActivity())) {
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
				// Cancelling only closes the dialog; nothing is sent.
				dlgInf = new DialogInformacion(getActivity(), "Advertencia",
						"Actualmente esta con señal 2G, desea enviar los datos",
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
	 * Confirma el envio del form y envia primero el historial pendiente.
	 */
	private void verificarEnvio() {

		// Connectivity is checked again because time may pass while the warning dialog is open.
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
					// Confirming starts with the pending history visits; the form itself is sent
					// only after they all succeed.
					enviarHistorial();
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
	 * Envia el formulario de la visita al servidor
	 */
	public void actulizarLista() {

		// Sends the visit form itself; it runs once the history chain ends or when no history is
		// pending.
		if (VerificarInternet.verificaConexion(getActivity(), true)) {
			// The listener posts only the outcome name, so toasts and closing the screen happen in
			// handlerMensaje and not in the sender's callback.
			mListenerEnviado = new OnListenerTrabajoEnviado() {
				@Override
				public void onEnviado(TipoMensaje tipo) {
					Message message = new Message();
					message.obj = tipo.name();
					handlerMensaje.sendMessage(message);
					mListenerEnviado = null;
				}
			};
			SendVisitVsatLd enviar = new SendVisitVsatLd();
			// A new sender is used for each send and is reset and set up with the activity and the
			// visit and job ids before executeEnvio runs.
			enviar.reset();
			enviar.setActivity(getActivity());
			enviar.setVariablesIntalacion(mVisitVsatLd.getIdVisitaVsatLD(),
					mTrabajo.getId_trabajo());
			enviar.executeEnvio(getActivity(), mListenerEnviado);
		} else {

			Toast.makeText(getActivity(), "Sin conexion a internet",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Obtiene las visitas del historial no enviadas y las envia
	 */
	private void enviarHistorial() {

		VivaATT_DB data = new VivaATT_DB(getActivity());

		try {
			data.connect();

			// Loads the job's visits not yet sent to the server, flagged with enviadoWS=0; the
			// connection is closed as soon as this query finishes.
			mListVisita = data.select(Visitas.class, new Condition(
					"idTrabajo=" + mVisitVsatLd.getIdTrabajo()
							+ " AND enviadoWS=0"));
			data.close();
			// The counters must be set before the first send, because handlerMensajeHis reads them
			// when each result comes back.
			enviarHistorialCantidad = mListVisita.size();
			enviarHistorialPos = 0;

			// With nothing pending, the form is sent straight away.
			if (mListVisita.size() > 0) {
				enviarHis(mListVisita.get(enviarHistorialPos));
			} else {
				actulizarLista();

			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}

	}
	/**
	 * Envia una visita del historial al servidor
	 */
	public void enviarHis(Visitas visitas) {

		// A fresh listener for each history visit posts the result to handlerMensajeHis, which
		// picks the next visit or sends the form.
		mEnviadoHis = new OnListenerTrabajoEnviado() {
			@Override
			public void onEnviado(TipoMensaje tipo) {
				Message message = new Message();
				message.obj = tipo.name();
				handlerMensajeHis.sendMessage(message);

				mEnviadoHis = null;
			}
		};

		SendVisitVsatLdHistorial enviar = new SendVisitVsatLdHistorial();
		enviar.reset();
		enviar.setActivity(getActivity());
		// The history sender gets the visit's own id and the current job id.
		enviar.setVariablesIntalacion(visitas.getIdVisita(),
				mTrabajo.getId_trabajo(), true);

		enviar.executeEnvio(getActivity(), mEnviadoHis);
	}
	/**
	 * Actualiza el detalle y cierra la actividad
	 */
	public void actualizar() {
		// The static detail list is refreshed before the activity closes; this needs an attached
		// activity, which handlerMensaje checks before it calls here.
		ActivityDetalleForm.actualizar();
		getActivity().finish();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the visit id is saved; everything else is read again from the database when the
		// fragment is re-created.
		outState.putLong(Conexion.str_ID_INSTALACION, idVisit);
		super.onSaveInstanceState(outState);
	}
}
