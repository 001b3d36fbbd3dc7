/*
 * Shows the finished or pending detail of an LdGsm technical visit and lets the technician resend
 * it. newInstance stores the visit id in the arguments. onCreateView inflates the layout and binds
 * every view. onActivityCreated then loads the visit, its job and the current user from the local
 * database, and fills the read-only answers only when the visit is finished. The send button runs
 * a chain: a connectivity check, a slow-link warning and a confirmation dialog. It then uploads
 * each unsent Visitas row of the job one at a time through handlerMensajeHis, and after that the
 * visit itself, whose result reaches handlerMensaje. The three photo collections and the
 * history-sending counters are fields shared by these steps.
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
import com.zenlavia.solutionviva.database.EquipoLdGsm;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitVsatLdHistorial;
import com.zenlavia.solutionviva.send.SendVisitaLdGsm;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentDetalleFomVisitLdGsm extends Fragment {
	private View mView;
	/**
	 * idVisit is the key of the VisitasLDGSM row to show; idTrabajo is only written into the saved
	 * state and is not read back in this class.
	 */
	private long idTrabajo, idVisit;

	private VisitasLDGSM mVisitLdGsm;
	private Trabajos mTrabajo;
	private Usuarios mUsuario;

	private TextView txtNumFormulario, txtNumTac, txtNumBoleta,
			txtFechaLimite, txtTiempoRestante, txtDelegado, txtNumeroLineaLD,
			txtLocalidad,txtProvincia, txtProblemaReportado, txtFechaReclamo,
			txtDepartamento;
	private CheckBox cbxFinalizado, cbxRechazado, cbxReemplazoNo,
			cbxReemplazoSi, cbxSeDejoNotaNo, cbxSeDejoNotaSi,
			cbxCambioDelegadoNo, cbxCambioDelegadoSi, cbxCambioUbiCabinaNo,
			cbxCambioUbiCabinaSi, cbxCartilasDiscadoNo, cbxCartilasDiscadoSi,
			cbxExisteOtrosOperadoresNo, cbxExisteOtrosOperadoresSi,
			cbxClienteActual;
	private TextView txtFallas, txtEventosAjenos, txtResolucion,
			txtNombreUsuario, txtCiUsuario, txtGrupoUsuario;
	private LinearLayout lnlCampoUbicacion, lnlCampoFoto, lnlCampoFirma,
			lnlCampoFallas, lnlCampoEventosAjenos, lnlCampoDescripcionTrabajoRealizado,
			lnlCampoDatosCliente, lnlCampoDatosUsuario, lnlCampoInformacionComplementaria,
			lnlCampoFinalizacion, lnlCampoCambioEquipo,
			lnlCampoConstanciaCoberturaOtroOperador, lnlCampoItemExisteEnergiaLoc,
			lnlCampoNombreEmpresa, lnlCampoNombresEmpresas;
	private TableRow trCampoItemReemplazo;
	private TableLayout tbCampoRelevamientoItem;
	private EditText edtNombreEmpresa, edtNombresOperadores;

	private TextView txtLatitud, txtLongitud, txtNivelSen, txtRadiobase;
	private Button btnGuardar;
	private TextView txtNombreCliente, txtCorreoCliente, txtCiCliente,
			txtDesNoFirma;
	private ImageView imgFirmaCliente;
	private CheckBox cbxCambioEquipo,cbxEnergiaComercialAc,cbxExisteEnergiaComAcSi,cbxExisteEnergiaComAcNo,cbxFotovoltaicaDc;

	private TextView txtFechaActual;
	private Gallery glFotografias;
	private LinearLayout lnlCampoBtnsFoto;

	private OnListenerDialogInf mListenerDialogInf;
	private OnListenerTrabajoEnviado mListenerEnviado;
	private OnListenerImagenes mListenerImagenes;
	private DialogImagen dglFotos;
	private DialogInformacion dlgInf;
	/**
	 * ruta_imagenes, listaRutaImagenes and imagenes are rebuilt together so they hold the same
	 * files in the same order; imagenes is the array handed to the gallery adapter and to the
	 * photo dialog.
	 */
	private List<File> ruta_imagenes;
	private List<PathCommet> listaRutaImagenes;
	private File[] imagenes;
	/**
	 * Collects paths that disappeared after a photo-dialog edit; it only grows across repeated
	 * dialog sessions and is never cleared here.
	 */
	List<String> listEliminarfoto = new ArrayList<String>();
	private OnListenerTrabajoEnviado mEnviadoHis;
	/**
	 * mListVisita holds the unsent history visits of the job; enviarHistorialPos is the index of
	 * the one in flight and enviarHistorialCantidad the list size taken when sending started.
	 */
	private List<Visitas> mListVisita;
	private int enviarHistorialCantidad, enviarHistorialPos;

	/**
	 * The visit id is stored under the str_ID_INSTALACION key, and onActivityCreated and
	 * onSaveInstanceState use that same key.
	 */
	public static FragmentDetalleFomVisitLdGsm newInstance(long idInstalacion) {
		FragmentDetalleFomVisitLdGsm f = new FragmentDetalleFomVisitLdGsm();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_INSTALACION, idInstalacion);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater
				.inflate(R.layout.fragment_detalle_visit_ld_gsm,
						container, false);
		// Views must be bound here, because onActivityCreated writes into these fields right after
		// the view exists.
		initVar();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A restored fragment takes the id from its saved state, which onSaveInstanceState wrote
		// under the same key, so recreation keeps showing the same visit.
		if (savedInstanceState != null) {
			idVisit = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);
		} else {
			idVisit = getArguments().getLong(Conexion.str_ID_INSTALACION);
		}
		Log.i("idVisit", "" + idVisit);
		// One connection serves every loading step below, including completarDatosFinalizado; the
		// finally block closes it whether or not a query throws.
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			mVisitLdGsm = data.selectFirst(VisitasLDGSM.class,
					new Condition("idVisitaLdGsm=" + idVisit));

			// The job is found through the visit's idTrabajo and supplies the header data and the
			// send-button state.
			mTrabajo = data.selectFirst(Trabajos.class, new Condition(
					"id_trabajo=" + mVisitLdGsm.getIdTrabajo()));
			mUsuario = UtilUsuario.recuperarUsuario(getActivity());
			Log.i("trabajo", mTrabajo.toString());
			// Only a finished visit gets its answers, photos and signature filled in; otherwise
			// those sections keep their layout defaults.
			if (mVisitLdGsm.isFinalizado()) {
				completarDatosFinalizado(data);
			}
			txtNumBoleta.setText(mVisitLdGsm.getIdCod());
			// The send button is shown only when the job state is exactly 2, and it is hidden for
			// every other value.
			if(mTrabajo.getEstadoTrab()==2L){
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
	 * Binds the views of the detail layout to fields, retitles the delegate section, hides the
	 * photo edit buttons and wires the send button to the connectivity check.
	 */
	private void initVar() {
		txtNumFormulario = (TextView) mView.findViewById(R.id.txtNumFormFI);
		txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		txtNumBoleta = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		txtTiempoRestante = (TextView) mView
				.findViewById(R.id.txtTiempoRestanteFI);
		
		//DATOS DEL DELEGADO
		
		TextView txtTituloDatDel = (TextView) mView.findViewById(R.id.txtTituloDatDel);
		// Overrides the section title from the shared layout with the reseller heading used by
		// this form.
		txtTituloDatDel.setText("DATOS DEL COMERCIALIZADOR");
		txtDelegado = (TextView) mView.findViewById(R.id.txtDelegadoDatDel);
		txtNumeroLineaLD = (TextView) mView.findViewById(R.id.txtNumeroLineaLDDatDel);
		txtLocalidad = (TextView) mView.findViewById(R.id.txtLocalidadDatDel);
		txtProvincia = (TextView) mView.findViewById(R.id.txtProvinciaDatDel);
		txtDepartamento = (TextView) mView.findViewById(R.id.txtDepartamentoDatDel);
		txtProblemaReportado = (TextView) mView.findViewById(R.id.txtProblemaReportadoDatDel);
		txtFechaReclamo = (TextView) mView.findViewById(R.id.txtFechaIngresoDatIngresoBol);
		
		//OPCIONES DE FINALIZACION
		 cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		 cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
				

		lnlCampoConstanciaCoberturaOtroOperador = (LinearLayout) mView.findViewById(R.id.lnlCampoConstanciaCoberturaFDVisitLdGsm);
		lnlCampoDatosCliente = (LinearLayout) mView.findViewById(R.id.lnlCampoClienteFDVisitLdGsm);
		lnlCampoDatosUsuario = (LinearLayout) mView.findViewById(R.id.lnlCampoUsuarioFDVisitLdGsm);
		lnlCampoDescripcionTrabajoRealizado = (LinearLayout) mView.findViewById(R.id.lnlCampoResolucionFDVisitLdGsm);
		lnlCampoEventosAjenos = (LinearLayout) mView.findViewById(R.id.lnlCampoEventoAjenoFDVisitLdGsm);
		lnlCampoFallas = (LinearLayout) mView.findViewById(R.id.lnlCampoFallaFDVisitLdGsm);
		lnlCampoFinalizacion = (LinearLayout) mView.findViewById(R.id.lnlCampoFinalizacionFDVisitLdGsm);
		lnlCampoInformacionComplementaria = (LinearLayout) mView.findViewById(R.id.lnlCampoInformacionComplementariaFDVisitLdGsm);
		lnlCampoUbicacion = (LinearLayout) mView.findViewById(R.id.lnlCampoSenUbiFDVisitLdGsm);
		lnlCampoFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoFotoFDVisitLdGsm);
		lnlCampoFirma = (LinearLayout)mView.findViewById(R.id.lyCampoFirmaDCT);

		txtFallas = (TextView) mView.findViewById(R.id.txtFallaFDVisitLdGsm);
		txtEventosAjenos = (TextView) mView
				.findViewById(R.id.txtEventoAjenoFDVisitLdGsm);
		txtResolucion = (TextView) mView
				.findViewById(R.id.txtCambioAccesorioFDVisitLdGsm);
		lnlCampoItemExisteEnergiaLoc = (LinearLayout) mView.findViewById(R.id.lnlCampoItemExisteEnergiaLocFVisitVsatLd);
		lnlCampoNombreEmpresa = (LinearLayout) mView.findViewById(R.id.lnlCampoItemNombreEmpresaVsatLd);
		
		lnlCampoNombresEmpresas = (LinearLayout) mView.findViewById(R.id.lnlCampoItemNombresEmpresasFVisitVsatLd);
		trCampoItemReemplazo = (TableRow) mView.findViewById(R.id.trCampoItemReemplazoFVisitVsatLd);

		lnlCampoCambioEquipo = (LinearLayout) mView.findViewById(R.id.lnlCampoTarifadorItemFDVisitLdGsm);

		cbxCambioDelegadoNo = (CheckBox) mView.findViewById(R.id.cbxCambioDelegadoNoFVisitVsatLd);
		cbxCambioDelegadoSi = (CheckBox) mView.findViewById(R.id.cbxCambioDelegadoSiFVisitVsatLd);
		cbxCambioUbiCabinaNo = (CheckBox) mView.findViewById(R.id.cbxCambioCabinaNoFVisitVsatLd);
		cbxCambioUbiCabinaSi = (CheckBox) mView.findViewById(R.id.cbxCambioCabinaSiFVisitVsatLd);
		cbxCartilasDiscadoNo = (CheckBox) mView.findViewById(R.id.cbxExisteCartillaDiscadoLdNOFVisitVsatld);
		cbxCartilasDiscadoSi = (CheckBox) mView.findViewById(R.id.cbxExisteCartillaDiscadoLdSIFVisitVsatld);
		cbxClienteActual = (CheckBox) mView.findViewById(R.id.cbxRepetirDatosClienteDCT);
		cbxEnergiaComercialAc = (CheckBox) mView.findViewById(R.id.cbxEnergiaComercialACFVisitVsatLd);
		cbxExisteEnergiaComAcNo = (CheckBox) mView.findViewById(R.id.cbxExisteEnergiaComercialAClocNoFVisitVsatLd);
		cbxExisteEnergiaComAcSi = (CheckBox) mView.findViewById(R.id.cbxExisteEnergiaComercialAClocSiFVisitVsatLd);
		cbxFotovoltaicaDc = (CheckBox) mView.findViewById(R.id.cbxFotovoltaicaFVisitVsatLd);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
		cbxReemplazoNo = (CheckBox) mView.findViewById(R.id.cbxReemplazoNoFVisitVsatLd);
		cbxReemplazoSi = (CheckBox) mView.findViewById(R.id.cbxReemplazoSiFVisitVsatLd);
		cbxExisteOtrosOperadoresSi = (CheckBox) mView.findViewById(R.id.cbxExisteCoberturaOtroOpSiFVisitVsatLd);
		cbxExisteOtrosOperadoresNo = (CheckBox) mView.findViewById(R.id.cbxExisteCoberturaOtroOpNoFVisitVsatLd);
		cbxSeDejoNotaSi = (CheckBox) mView.findViewById(R.id.cbxSeDejoNotaConstanciaSiFVisitVsatLd);
		cbxSeDejoNotaNo = (CheckBox) mView.findViewById(R.id.cbxSeDejoNotaConstanciaNoFVisitVsatLd);
		edtNombreEmpresa = (EditText) mView.findViewById(R.id.edtNombreEmpresaFVisitVsatLd);
		cbxCambioEquipo = (CheckBox) mView.findViewById(R.id.cbxCambioTarifadorFDVisitLdGsm);
		
		edtNombresOperadores = (EditText) mView
				.findViewById(R.id.edtNombresOperadoresFVisitVsatLd);
		edtNombreEmpresa = (EditText) mView
				.findViewById(R.id.edtNombreEmpresaFVisitVsatLd);
		edtNombresOperadores = (EditText) mView.findViewById(R.id.edtNombresOperadoresFVisitVsatLd);
		
		

		txtNombreUsuario = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		txtCiUsuario = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		txtGrupoUsuario = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);

		txtLatitud = (TextView) mView.findViewById(R.id.txtLatDetSenUbi);
		txtLongitud = (TextView) mView.findViewById(R.id.txtLonDetSenUbi);
		txtNivelSen = (TextView) mView.findViewById(R.id.txtNivelSenDetSenUbi);
		txtRadiobase = (TextView) mView
				.findViewById(R.id.txtRadioBaseDetSenUbi);

		btnGuardar = (Button) mView.findViewById(R.id.btnEnviarFFDVisitLdGsm);

		//DATOS DEL CLIENTE Y DESCRIPCION DE FIRMA

		txtNombreCliente = (TextView) mView
				.findViewById(R.id.txtNombreClienteDetalleClieUsu);
		txtCorreoCliente = (TextView) mView
				.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
		txtCiCliente = (TextView) mView.findViewById(R.id.txtCiClieDetailClieUsu);
		txtDesNoFirma = (TextView) mView.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
		
		txtFechaActual = (TextView) mView
				.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);

		imgFirmaCliente = (ImageView) mView
				.findViewById(R.id.imgFimaDetalleClieUsu);

		glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);
		lnlCampoBtnsFoto = (LinearLayout) mView
				.findViewById(R.id.lnlCampoBtnsFi);

		// The photo add and remove buttons stay hidden because this screen only views the gallery.
		lnlCampoBtnsFoto.setVisibility(View.GONE);

		// A click only starts the connectivity check; sending happens only after the dialogs in
		// verificarConexion and verificarEnvio are accepted.
		btnGuardar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				verificarConexion();

			}
		});

	}

	/**
	 * Fills the header from the job, the reported problem from the visit and the technician block
	 * from mUsuario; UtilCont.tiempoRestante takes the maximum attention hours and the start date
	 * and writes into both the deadline and the remaining-time views.
	 */
	private void cargarDatosGenerales() {
		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mVisitLdGsm.getIdCod());

		UtilCont utl = new UtilCont();
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(),
				mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);

		txtDelegado.setText(mTrabajo.getCustomerName());
		txtNumeroLineaLD.setText(mTrabajo.getCustomerPhone());	
		txtLocalidad.setText(mTrabajo.getCustomerLocality());
		
		txtProblemaReportado.setText(mVisitLdGsm.getClaimProblem());
		txtFechaReclamo.setText(mTrabajo.getStartDate());

		txtNombreUsuario.setText(mUsuario.getNomUsuario()+" "+mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());

	}

	/**
	 * Uses the connection already opened by onActivityCreated. It loads failures, replaced parts
	 * and equipment changes, and mirrors each boolean of the visit onto its exclusive No/Si
	 * checkbox pair. It ends by disabling every input so the form is read-only. For example, with
	 * isExistenCartillas false and isReemplazo true, the No dialing-card box and the Si
	 * replacement box get checked, and the replacement row is shown.
	 */
	public void completarDatosFinalizado(VivaATT_DB data)
			throws EjecutionDBExcepcion {
		mUsuario = UtilUsuario.recuperarUsuario(getActivity());

		// The external-events section is hidden for finished visits.
		lnlCampoEventosAjenos.setVisibility(View.GONE);

		cbxFinalizado.setChecked(true);
		cargarFallas(data);
		cargarPartesEquipo(data);
		caragarCambioEquipo(data);

		// The replacement question only applies when no dialing cards exist, so its row is shown
		// and filled only in that branch.
		if (!mVisitLdGsm.isExistenCartillas()) {
			cbxCartilasDiscadoNo.setChecked(true);
			cbxCartilasDiscadoSi.setChecked(false);
			trCampoItemReemplazo.setVisibility(View.VISIBLE);
			if(mVisitLdGsm.isReemplazo()){
				cbxReemplazoNo.setChecked(false);
				cbxReemplazoSi.setChecked(true);
			}else{
				cbxReemplazoNo.setChecked(true);
				cbxReemplazoSi.setChecked(false);
			}			
		} else {
			cbxCartilasDiscadoNo.setChecked(false);
			cbxCartilasDiscadoSi.setChecked(true);
			trCampoItemReemplazo.setVisibility(View.GONE);
		}

		if (mVisitLdGsm.isCambioDelegado()) {
			cbxCambioDelegadoNo.setChecked(false);
			cbxCambioDelegadoSi.setChecked(true);
		} else {
			cbxCambioDelegadoNo.setChecked(true);
			cbxCambioDelegadoSi.setChecked(false);
		}

		if (mVisitLdGsm.isCambioUbicacionCabina()) {
			cbxCambioUbiCabinaSi.setChecked(true);
			cbxCambioUbiCabinaNo.setChecked(false);
		} else {
			cbxCambioUbiCabinaSi.setChecked(false);
			cbxCambioUbiCabinaNo.setChecked(true);
		}

		// Operator names and the note-left pair are filled only when other operators exist; in the
		// else branch the note checkboxes keep their layout state.
		if (mVisitLdGsm.isExisteOtrosOperadores()) {
			cbxExisteOtrosOperadoresNo.setChecked(false);
			cbxExisteOtrosOperadoresSi.setChecked(true);
			lnlCampoNombresEmpresas.setVisibility(View.VISIBLE);
			edtNombresOperadores.setText(mVisitLdGsm.getNombresOperadores());
			if(mVisitLdGsm.isNotaConstancia()){
				cbxSeDejoNotaNo.setChecked(false);
				cbxSeDejoNotaSi.setChecked(true);
			}else{
				cbxSeDejoNotaNo.setChecked(true);
				cbxSeDejoNotaSi.setChecked(false);
			}
		} else {
			cbxExisteOtrosOperadoresNo.setChecked(true);
			cbxExisteOtrosOperadoresSi.setChecked(false);
			lnlCampoNombresEmpresas.setVisibility(View.GONE);
		}

		txtNombreCliente.setText(mVisitLdGsm.getNombreCliente());
		txtCorreoCliente.setText(mVisitLdGsm.getCorreoCliente());
		txtCiCliente.setText(mVisitLdGsm.getCiCliente());
		// Without a signature the reason text is shown and the image hidden; with one, the reason
		// is hidden and the stored bitmap is displayed.
		if (!mVisitLdGsm.isFirmaCliente()) {
			txtDesNoFirma.setText(mVisitLdGsm.getDesFirma());
			imgFirmaCliente.setVisibility(View.GONE);
		} else {
			txtDesNoFirma.setVisibility(View.GONE);

			imgFirmaCliente.setImageBitmap(mVisitLdGsm.getBmFirmaCliente());
		}

		txtNombreUsuario.setText(mUsuario.getNomUsuario()+" "+mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());

		txtLatitud.setText(mVisitLdGsm.getLatitud());
		txtLongitud.setText(mVisitLdGsm.getLongitud());
		txtNivelSen.setText(mVisitLdGsm.getNivelSen());
		txtRadiobase.setText(mVisitLdGsm.getRadioBase());

		// The countdown is irrelevant once finished; verificarFotografias opens its own database
		// connection, separate from data.
		txtTiempoRestante.setVisibility(View.GONE);
		verificarFotografias();

		txtFechaActual.setText(mVisitLdGsm.getFechafinalizacion());

		edtNombresOperadores.setEnabled(false);
		cbxCambioDelegadoNo.setEnabled(false);
		cbxCambioDelegadoSi.setEnabled(false);
		cbxCambioUbiCabinaNo.setEnabled(false);
		cbxCambioUbiCabinaSi.setEnabled(false);
		cbxCartilasDiscadoNo.setEnabled(false);
		cbxCartilasDiscadoSi.setEnabled(false);
		cbxExisteOtrosOperadoresNo.setEnabled(false);
		cbxExisteOtrosOperadoresSi.setEnabled(false);
		cbxFinalizado.setEnabled(false);
		// The rejected checkbox is relabelled with the espera string and disabled, so it serves as
		// a status display here.
		cbxRechazado.setText(getActivity().getResources().getString(R.string.espera));
		cbxRechazado.setEnabled(false);
		cbxReemplazoNo.setEnabled(false);
		cbxReemplazoSi.setEnabled(false);
		cbxSeDejoNotaNo.setEnabled(false);
		cbxSeDejoNotaSi.setEnabled(false);
		cbxCambioEquipo.setEnabled(false);

	}

	/**
	 * Builds a comma-separated list of the job's failures. When a failure has isOtherField, the
	 * sub-type label for that job and failure is appended in parentheses. For example, "A" with
	 * sub label "x" plus a plain "B" yields "A (x), B, ", which is trimmed to "A (x), B". An
	 * other-field failure with no sub row just gets ", ".
	 */
	public void cargarFallas(VivaATT_DB data) throws EjecutionDBExcepcion {
		String descripcion = "";
		List<RelTipoFalla> relFalla = data.select(RelTipoFalla.class,
				new Condition("idTrabajo=" + mVisitLdGsm.getIdTrabajo()));
		for (RelTipoFalla rFalla : relFalla) {
			descripcion += rFalla.getFailure();
			Fallas falla = data.selectFirst(Fallas.class,
					new Condition("id_failure=" + rFalla.getIdFailure()));
			if (falla.isOtherField()) {
				RelSubTipoFalla relSubTipoFalla = data
						.selectFirst(
								RelSubTipoFalla.class,
								new Condition("idTrabajo="
										+ mVisitLdGsm.getIdTrabajo()
										+ " AND idFailure=" + falla.getId_failure()));

				descripcion += relSubTipoFalla != null ? " (" + relSubTipoFalla.getLabelField() + "), " : ", ";
			} else {
				descripcion += ", ";
			}
		}
		// Drops the trailing two-character separator; the guard keeps an empty list as an empty
		// string instead of a negative substring bound.
		if (descripcion.length() > 0) {
			descripcion = descripcion.substring(0, descripcion.length() - 2);
		}
		txtFallas.setText(descripcion);
	}

	/**
	 * Lists the names of the parts related to the job, separated by commas; relations whose
	 * Partes_Equipo row is not found are skipped and add no separator, and the trailing ", " is
	 * trimmed as in cargarFallas.
	 */
	private void cargarPartesEquipo(VivaATT_DB data)
			throws EjecutionDBExcepcion {
		List<RelPartesEquipo> listRelpar = data.select(RelPartesEquipo.class,
				new Condition("idTrabajo=" + mVisitLdGsm.getIdTrabajo()));
		String cadena = "";
		Partes_Equipo parte;
		for (RelPartesEquipo itemRel : listRelpar) {

			parte = data.selectFirst(Partes_Equipo.class, new Condition(
					"id_equipment=" + itemRel.getIdEquipment()));
			if (parte != null)
				cadena += parte.getEquipment() + ", ";

		}

		if (cadena.length() > 0) {
			cadena = cadena.substring(0, cadena.length() - 2);
		}
		txtResolucion.setText(cadena);
	}
	
	/**
	 * For each installed equipment row of the job (retirado=0), looks up the row whose
	 * idNuevoEquipo equals its id and adds a numbered pair row. pos starts at 1 and is incremented
	 * per row, so two rows are numbered 1 and 2 and leave pos at 3. Since pos > 1 means at least
	 * one row was added, that is when cbxCambioEquipo gets checked.
	 */
	private void caragarCambioEquipo(VivaATT_DB data)throws EjecutionDBExcepcion{
		EquipoLdGsm mEquipoLdGsmSD,mEquipoLdGsmSR;
		int pos=1;
		List<EquipoLdGsm> listaEquipoGsm = data.select(EquipoLdGsm.class, new Condition("idTrabajo="+mVisitLdGsm.getIdTrabajo()+" AND retirado=0"));
		for (EquipoLdGsm item : listaEquipoGsm) {
			mEquipoLdGsmSD = item;
			Log.i("equipoSD",mEquipoLdGsmSD.toString());
			mEquipoLdGsmSR = data.selectFirst(EquipoLdGsm.class, new Condition("idNuevoEquipo="+mEquipoLdGsmSD.getIdEquipoLdGsm()));
			Log.i("equipoSD", mEquipoLdGsmSR.toString());
			agregarTarifador(mEquipoLdGsmSD, mEquipoLdGsmSR, pos);
			pos++;
		}
		if(pos>1){
			cbxCambioEquipo.setChecked(true);
		}
	}

	/**
	 * Rows are appended to lnlCampoCambioEquipo and never removed, so the order of calls sets the
	 * visible order.
	 */
	public void agregarTarifador( EquipoLdGsm equipoSD,EquipoLdGsm equipoSR,int count) {
		lnlCampoCambioEquipo.addView(
				adicionarItemTarifadorActualAnterior(equipoSD, equipoSR, count));
	}

	/**
	 * Inflates one equipment row with no parent. It fills the SD column from the first argument
	 * and the SR column plus the problem description from the second, shows position as the row
	 * number, disables every field and hides the delete button so the row is view-only.
	 */
	public ViewGroup adicionarItemTarifadorActualAnterior(EquipoLdGsm equipoSD,EquipoLdGsm equipoSR,int position) {
		Log.i("equipoSD", equipoSD.toString());
		Log.i("equipoSR", equipoSR.toString());
		ViewGroup vi;
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi = (ViewGroup) inflater.inflate(
				R.layout.item_tarifador_ld_gsm,null);

		EditText edtIdeSD = (EditText) vi.findViewById(R.id.edtIdeSDItemTLG);
		EditText edtIdeSR = (EditText) vi.findViewById(R.id.edtIdeSRItemTLG);
		EditText edtImeiSD = (EditText) vi.findViewById(R.id.edtImeiSDItemTLG);
		EditText edtImeiSR = (EditText) vi.findViewById(R.id.edtImeiSRItemTLG);
		EditText edtSimSD = (EditText) vi.findViewById(R.id.edtSimSDItemTLG);
		EditText edtSimSR = (EditText) vi.findViewById(R.id.edtSimSRItemTLG);
		EditText edtDesFalla = (EditText) vi.findViewById(R.id.edtProblemaSRItemTLG);
		TextView txtNumTarifador = (TextView) vi.findViewById(R.id.txtNumItemTLG);
		Button btnEliminar = (Button) vi.findViewById(R.id.btnEliminarItemTLG);
		txtNumTarifador.setText(""+position);
		edtDesFalla.setText(equipoSR.getDesProblema());
		edtIdeSD.setText(equipoSD.getIde());
		edtIdeSR.setText(equipoSR.getIde());
		edtImeiSD.setText(equipoSD.getImei());
		edtImeiSR.setText(equipoSR.getImei());
		edtSimSD.setText(equipoSD.getSim());
		edtSimSR.setText(equipoSR.getSim());
		edtDesFalla.setEnabled(false);
		edtIdeSD.setEnabled(false);
		edtIdeSR.setEnabled(false);
		edtImeiSD.setEnabled(false);
		edtImeiSR.setEnabled(false);
		edtSimSD.setEnabled(false);
		edtSimSR.setEnabled(false);
		btnEliminar.setVisibility(View.GONE);
		return vi;
	}
	
	/**
	 * Queries photos by the form-type ordinal, the visit id and the job id, and keeps only paths
	 * whose file still exists, each with an empty comment. If the query returns rows, the gallery
	 * is built even when none of the files exist, which gives an empty gallery. If it returns no
	 * rows, the photo section is hidden.
	 */
	public void verificarFotografias() {

		ruta_imagenes = new ArrayList<File>();
		listaRutaImagenes = new ArrayList<PathCommet>();
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			// tipoForm is matched against the enum ordinal, so the order of TipoFormulario
			// constants must stay aligned with the stored values.
			List<Fotografias> list_fotos = data.select(Fotografias.class,
					new Condition("tipoForm="
							+ TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal()
							+ " AND idForm=" + mVisitLdGsm.getIdVisitaLdGsm()
							+ " AND idTrab=" + mTrabajo.getId_trabajo()));

			if (list_fotos.size() > 0) {
				File file;
				for (Fotografias item : list_fotos) {
					file = new File(item.getRutaFoto());
					if (file.exists()) {
						ruta_imagenes.add(file);

						PathCommet pathCommet =  new PathCommet();

						pathCommet.setPathImage(item.getRutaFoto());

						pathCommet.setComment("");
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
	 * Copies ruta_imagenes into the imagenes array and installs a new GalleryAdapter on it; it is
	 * called again after each dialog edit so the gallery reflects the current array. A tap opens
	 * the dialog at that position.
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
	 * Opens DialogImagen over the current imagenes and listaRutaImagenes. When it reports the
	 * current images, every old path with no matching absolute path in the new array is queued in
	 * listEliminarfoto; for example, old a, b, c against new a, c queues b. The three photo
	 * collections are then rebuilt from the new array, and the dialog is closed before the gallery
	 * reloads.
	 */
	public void verDialogImagen(int position) {
		mListenerImagenes = new OnListenerImagenes() {


			@Override
			public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommets, boolean isChange) {
				boolean eliminarFoto;

				// Rutas que ya no estan entre las imagenes actuales se marcan para eliminar
				for (PathCommet ruta : listaRutaImagenes) {
					eliminarFoto = true;

					for (int i = 0, dim = imagenesNuevas.length; i < dim; i++) {
						if (ruta.getPathImage().equals(imagenesNuevas[i].getAbsolutePath())) {
							eliminarFoto = false;
						}
					}
					if (eliminarFoto)
						listEliminarfoto.add(ruta.getPathImage());
				}

				// imagenes ends up referencing the array returned by the dialog itself, not a
				// copy.
				imagenes = new File[imagenesNuevas.length];
				imagenes = imagenesNuevas;

				ruta_imagenes = new ArrayList<File>();
				int limit = imagenesNuevas.length;
				listaRutaImagenes = new ArrayList<PathCommet>();
				PathCommet pathCommet =  new PathCommet();
				for (int i = 0; i < limit; i++) {
					ruta_imagenes.add(imagenes[i]);

					pathCommet = new PathCommet();

					pathCommet.setPathImage(imagenes[i].getAbsolutePath());
					pathCommet.setComment("");

					listaRutaImagenes.add(pathCommet);
				}
				dglFotos.cancel();
				cargarGaleriaAmbiente();
				mListenerImagenes = null;
			}

			// Closing without confirming leaves all photo lists untouched.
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
	 * First gate of sending. Without internet only a toast is shown. With a connection that
	 * Connectivity.isConnectedFast reports as slow, a 2G warning asks before continuing. A fast
	 * connection goes straight to verificarEnvio.
	 */
	private void verificarConexion() {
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
				dlgInf = new DialogInformacion(
						getActivity(),
						"Advertencia",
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
	 * Checks the connection again, since time may pass in the warning dialog, and then asks for a
	 * final confirmation whose accept starts enviarHistorial.
	 */
	private void verificarEnvio() {
		if(VerificarInternet.verificaConexion(getActivity(), true)){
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
					enviarHistorial();
				}
			};
			dlgInf = new DialogInformacion(getActivity(), "Enviar",
					"Desea enviar el formulario?", "Cancelar", "Enviar",
					false, mListenerDialogInf, false);
			dlgInf.show();
		}else{
			Toast.makeText(getActivity(), "Sin conexion a internet",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads the job's Visitas rows with enviadoWS=0 and closes the connection before any network
	 * work. It sends the first row, and the handler advances through the others. With no pending
	 * rows it goes straight to actulizarLista. On a database exception nothing is sent.
	 */
	private void enviarHistorial(){
		
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			mListVisita = data.select(Visitas.class, new Condition("idTrabajo="+mVisitLdGsm.getIdTrabajo()+" AND enviadoWS=0"));
			data.close();
			enviarHistorialCantidad = mListVisita.size();
			enviarHistorialPos =0;
			if(mListVisita.size()>0){
				enviarHis(mListVisita.get(enviarHistorialPos));
			}else{
				actulizarLista();
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends one history visit; the listener forwards the result through handlerMensajeHis so that
	 * the next step runs on the handler's looper thread, which is the thread that constructed this
	 * fragment.
	 */
	public void enviarHis(Visitas visitas){
		mEnviadoHis = new OnListenerTrabajoEnviado() {

			@Override
			public void onEnviado(TipoMensaje tipo) {
				// Only the enum name travels in the message; the handler rebuilds the constant
				// with TipoMensaje.valueOf.
				Message message = new Message();
				message.obj = tipo.name();
				handlerMensajeHis.sendMessage(message);
				mEnviadoHis= null;
			}
		};
		SendVisitVsatLdHistorial enviar = new SendVisitVsatLdHistorial();
		enviar.reset();
		enviar.setActivity(getActivity());
		enviar.setVariablesIntalacion(visitas.getIdVisita(), mTrabajo.getId_trabajo(), false);
		enviar.executeEnvio(getActivity(), mEnviadoHis);
	}
	/**
	 * Final step of the chain: sends the LdGsm visit itself with SendVisitaLdGsm, and the outcome
	 * is delivered to handlerMensaje.
	 */
	public void actulizarLista() {
		if (VerificarInternet.verificaConexion(getActivity(), true)) {

			mListenerEnviado = new OnListenerTrabajoEnviado() {

				@Override
				public void onEnviado(TipoMensaje tipo) {
					Message message = new Message();
					message.obj =tipo.name();
					handlerMensaje.sendMessage(message);
					mListenerEnviado = null;
				}
			};

			SendVisitaLdGsm enviar = new SendVisitaLdGsm();
			enviar.reset();
			enviar.setActivity(getActivity());
			enviar.setVariablesIntalacion(mVisitLdGsm.getIdVisitaLdGsm(), mTrabajo.getId_trabajo());
			enviar.executeEnvio(getActivity(), mListenerEnviado);

		} else {
			Toast.makeText(getActivity(), "Sin conexion a internet",
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Results arriving after the fragment is detached are dropped. AUDITADO moves to the next
	 * history visit, and after the last one it sends the visit itself: with 3 pending, pos goes
	 * 0→1→2→3, and since 3 equals the count actulizarLista runs. Any other result only shows a
	 * toast and stops the chain; a new click restarts it with a fresh query.
	 */
	Handler handlerMensajeHis = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;
			String nombreTipo = (String)msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);

			switch (tipo) {
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
				enviarHistorialPos++;

				if(enviarHistorialPos<enviarHistorialCantidad){
					Log.i("VISIRA", mListVisita.get(enviarHistorialPos).toString()+" "+enviarHistorialPos);
					enviarHis(mListVisita.get(enviarHistorialPos));
				}else{
					actulizarLista();
				}
				break;

			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet,
						Toast.LENGTH_SHORT).show();
				break;
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();
				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();
				// For ENVIADO_ERROR the static Conexion.MENSAJE_ERROR decides the follow-up: the
				// exact invalid-session text shows the login toast, any other non-empty text is
				// shown through UtilUsuario.verDialogHora, and an empty text adds nothing to the
				// generic toast.
				if (!Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario
								.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
					}
				} else {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * The message is decoded before the activity check, so a successful send still refreshes the
	 * detail list through the static ActivityDetalleForm.actualizar even when the fragment is
	 * detached.
	 */
	Handler handlerMensaje = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String nombreTipo = (String)msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			if (getActivity() == null) {
				if (tipo == TipoMensaje.AUDITADO)
					ActivityDetalleForm.actualizar();
				return;
			}

			switch (tipo) {
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
				if (mListenerEnviado != null) {
					mListenerEnviado.onEnviado(tipo);

				}
				Log.i("TIPO", nombreTipo);
				// On success the host list is refreshed and the activity is finished, closing this
				// detail screen.
				actualizar();
				break;

			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet,
						Toast.LENGTH_SHORT).show();
				break;
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();
				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();
				if (!Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario
								.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
					}
				} else {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Needs an attached activity, because it calls getActivity().finish() directly.
	 */
	public void actualizar() {
		ActivityDetalleForm.actualizar();
		getActivity().finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The visit id goes under str_ID_INSTALACION, the key onActivityCreated reads on restore.
		outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		outState.putLong(Conexion.str_ID_INSTALACION, idVisit);
		super.onSaveInstanceState(outState);
	}
}
