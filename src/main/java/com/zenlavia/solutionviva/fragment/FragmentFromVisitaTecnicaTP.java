package com.zenlavia.solutionviva.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityFirma;
import com.zenlavia.solutionviva.ActivityFormulario;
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
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasTP;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogComentario;
import com.zenlavia.solutionviva.dialog.DialogFirma;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.MostrarDialog;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.CategoriaForm;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.fragment.mod.UtilForm;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitTP;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.servicenetwork.MonitorChangeAvion;
import com.zenlavia.solutionviva.servicenetwork.MonitorService;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.RadioBase;
import com.zenlavia.solutionviva.util.UtilAnim;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;
import com.zenlavia.solutionviva.utilequipo.EntTarCod;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnListenerChangeMode so that MonitorChangeAvion, which receives this instance in
 * onCreateView, can report airplane mode changes through onChange.
 */
public class FragmentFromVisitaTecnicaTP extends Fragment implements OnListenerChangeMode {

	/**
	 * Creates the fragment with the given id stored under Conexion.str_ID_TRABAJO in its
	 * arguments; onActivityCreated reads it back and uses it as the id_trabajo and idTrab filter
	 * for the job and visit rows.
	 */
	public static FragmentFromVisitaTecnicaTP newInstance(long idInstalacion) {
		FragmentFromVisitaTecnicaTP f = new FragmentFromVisitaTecnicaTP();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_TRABAJO, idInstalacion);
		f.setArguments(b);
		return f;
	}

	/**
	 * Callback handed to SendVisitTP in actulizarLista; it forwards the send outcome to
	 * handlerMensaje and then clears itself.
	 */
	private OnListenerTrabajoEnviado mAuditoriaEnviado;

	private View mView;
	/**
	 * Job id restored from the saved state or the arguments, and written back in
	 * onSaveInstanceState so a recreated fragment reloads the same job.
	 */
	private long idTrabajo;
	/**
	 * Job row and its visit row (matched by idTrab); the save methods copy the fixed visit fields
	 * from mVisitaTp into a fresh VisitasTP and update the job row in place.
	 */
	private Trabajos mTrabajo;
	private VisitasTP mVisitaTp;
	private Usuarios mUsuario;
	private TableLayout tbCampoFallaTp, tbCampoEventosAjenos, tbCampoGarantia,
			tbCampoDatoUsuarioItem;
	private LinearLayout lnlCampoTarifadores, lnlCampoTarifador,
			lnlCampoFirma, lnlCamposFoto, lnlCampoBtnFoto, lnlCampoDatSen,
			lnlCampoEventoAjeno, lnlCampoFechaFin, lnlCampoFinalizado,
			lnlCampoDatosFin;
	private LinearLayout btnAgregarFoto, btnSeleccionarImagen;
	private Button btnGuardar, btnCalcularNumCab, btnAdicionarTar,
			btnBuscarUbicacion, btnBorrarFirma, btnCambiarSen, btnCapturarDatos,
			btnDetenerActualizacion, btnActDes3G;
	private CheckBox cbxCambioTarifador, cbxClienteActual, cbxFinalizado,
			cbxRechazado, cbxMantenimiento, cbxDireccionSi, cbxDireccionNo,
			cbxSiCredito, cbxNoCredito;
	private EditText edtNumCabNoFuncionando, edtNumCabFuncionando,
			edtNombreCliente, edtCiCliente, edtCorreoElectronico;
	private TextView txtCodForm, txtFechaLimite, txtFechaIngreso,
			txtLocalidadAsl, txtRadioBase, txtTiempoRestante, txtTelReferencia,
			txtNomComercializador, txtProblemaReportado, txtDireccion, txtLat,
			txtLon, txtNivelSen, txtTituloCodForm, txtCantidadCabina,
			txtFechaFinalizacion, txtDireccionRef, txtHorario;
	private TextView txtNombreUsuario, txtciUsuario, txtGrupoUsuario, txtNumForm, txtNumTac, txtComentario;
	/**
	 * Parts catalog; entry i matches warranty row i and index i of the six lists listCampoGarantia
	 * to mListCantidadB, because mostrarCambioGarantia builds them together in this order.
	 */
	private List<Partes_Equipo> mListaParteEquipos;
	/**
	 * One EntTarCod per rate-meter block in lnlCampoTarifadores; a block shows the number index +
	 * 1 and its delete button removes that index.
	 */
	private List<EntTarCod> listTarifador;
	private List<CheckBox> listCampoGarantia, listCampoFueraGarantia,
			listCampoBonificado;
	private List<EditText> mListCantidadCG, mListCantidadSG, mListCantidadB;
	/**
	 * Row controls for failures and for external events; index i belongs to entry i of
	 * mListaFallasTP or mListaProblemasAjenos, and validation, saving and draft loading walk both
	 * with one shared counter.
	 */
	private List<EntItemForm> mListFallaItem, mListEventosAjenosItem;
	private List<Fallas> mListaFallasTP;
	private List<EventosAjenos> mListaProblemasAjenos;
	private ImageView bmFirma, imgComentario;
	private Bitmap bmFirmaCliente;
	/**
	 * imagenFirma becomes true once a signature bitmap is accepted or restored and decides whether
	 * the image or the spinner reason is saved; expandDirRef tracks whether the reference address
	 * shows on one line.
	 */
	private boolean imagenFirma, expandDirRef;
	private DialogFirma dlgFirma;
	private OnListenerFirma mListenerFirma;
	private TelephonyManager tm;
	/**
	 * While true, the phone listener stops rewriting the signal and cell fields, so the captured
	 * readings stay fixed; validation refuses to continue while it is false.
	 */
	private boolean datosActuales = false;

	private Spinner spTipoFirma;
	private String[] listaTipoFirma;
	/**
	 * imagenes is the array handed to the gallery adapter and the image dialog, rebuilt from
	 * ruta_imagenes; listaRutaImagenes holds the same paths for saving.
	 */
	private File[] imagenes;
	private List<File> ruta_imagenes;
	private List<PathCommet> listaRutaImagenes;
	private Gallery glFotografias;
	private DialogImagen dglFotos;
	private OnListenerImagenes mListenerImagenes;
	/**
	 * Paths removed in the image dialog that wait for eliminarFotos to delete their database rows
	 * and files.
	 */
	List<String> listEliminarfoto;

	private OnListenerDialogInf mDialogInf;
	private OnListenerDialogInf mListenerDialogInf;
	private DialogInformacion dlgInf;
	/**
	 * Network type name from the last data connection callback; it stays empty until the first
	 * callback or when the type is not one of the mapped ones, and the capture button refuses to
	 * work while it is empty or a 3G name.
	 */
	private String tipoConexion = "";
	public boolean actualizar = true;

	private OnListenerComentario mListenerComentario;
	private DialogComentario dlgCometario;

	private DialogFragmentMap dlgDialogFragmentMap;
	private OnListenerMiUbicacion mListenerMiUbicacion;

	/**
	 * Airplane mode flag, set in initVar from the current system state and updated by onChange;
	 * while true the phone listener writes the no-coverage text.
	 */
	private boolean modoAvion = false;
	
	/**
	 * Request code passed to UtilImage.capturarImagen when a photo is taken.
	 */
	private final int CAPTURAR_FOTO = 10;

	/**
	 * Inflates the form layout, binds every view through initVar and registers with
	 * MonitorChangeAvion; the data loading waits for onActivityCreated, when the host activity is
	 * available.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_form_visita_tecnica_tp,
				container, false);
		initVar();
		MonitorChangeAvion.executeMonitorChangeAvion(getActivity(), this);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A saved state wins over the arguments, so the id survives recreation even when the
		// arguments bundle is missing it.
		if (savedInstanceState != null)
			idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
		else
			idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
		// One connection serves every read below; on a database exception the stack trace is
		// printed, the remaining loading steps are skipped and setUpViews still runs.
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			mTrabajo = data.selectFirst(Trabajos.class, new Condition(
					"id_trabajo=" + idTrabajo));
			mVisitaTp = data.selectFirst(VisitasTP.class, new Condition("idTrab="
					+ idTrabajo));
			mUsuario = UtilUsuario.recuperarUsuario(getActivity());
			// Only enabled TELPU catalog rows are loaded, ordered by orderField or equipment; that
			// order becomes the row order on screen and the index used everywhere else.
			mListaFallasTP = data.select(Fallas.class, new Condition(
					"aud_enabled = 1 AND consumption_entity_type='"
							+ TipoFormSimple.TELPU.name()
							+ "' ORDER BY orderField ASC"));
			mListaParteEquipos = data.select(Partes_Equipo.class, new Condition(
					"aud_enabled = 1 AND consumption_entity_type='"
							+ TipoFormSimple.TELPU.name() + "' AND category='"
							+ CategoriaForm.RECLAMO.name()
							+ "' ORDER BY equipment ASC"));
			mListaProblemasAjenos = data.select(EventosAjenos.class,
					new Condition("aud_enabled = 1 AND consumption_entity_type='"
							+ TipoFormSimple.TELPU.name()
							+ "' ORDER BY orderField ASC"));
			// completarDatos needs the job, visit, user and parts list loaded above, and builds
			// the parts table through mostrarCambioGarantia.
			completarDatos();
			mostrarTipoFallaTP(data);
			mostrarEventoAjeno(data);
			// The draft is restored after the failure and event rows exist, because cargarBorrador
			// checks their boxes by position.
			if (mTrabajo.isGuardadoBorrador()) {
				cargarBorrador(data);
			}
			data.close();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
		setUpViews();
	}

	/**
	 * Binds the layout views to fields, attaches the listeners and resets the path and rate-meter
	 * collections; it runs in onCreateView, before any database row is loaded.
	 */
	private void initVar() {
		txtCodForm = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		txtTituloCodForm = (TextView) mView.findViewById(R.id.txtTipoBoletaFI);
		txtCantidadCabina = (TextView) mView
				.findViewById(R.id.txtCantidadTarifadorFVTTP);
		txtFechaFinalizacion = (TextView) mView
				.findViewById(R.id.txtFechaFinalizacionFTVTP);
		txtLat = (TextView) mView.findViewById(R.id.txtLatDUS);
		txtLocalidadAsl = (TextView) mView.findViewById(R.id.txtLocAslFVTTP);
		txtLon = (TextView) mView.findViewById(R.id.txtLonDUS);
		txtNivelSen = (TextView) mView.findViewById(R.id.txtNivelSenalDUS);
		txtNomComercializador = (TextView) mView
				.findViewById(R.id.txtNombreComercializadorFTVTP);
		txtNumForm = (TextView) mView.findViewById(R.id.txtNumFormFI);
		txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		txtProblemaReportado = (TextView) mView
				.findViewById(R.id.txtProblemaReportadoFTVTP);
		txtRadioBase = (TextView) mView.findViewById(R.id.txtRadioBasDUS);
		txtTelReferencia = (TextView) mView
				.findViewById(R.id.txtTelReferenciaFTVTP);
		txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		txtFechaIngreso = (TextView) mView
				.findViewById(R.id.txtFechaIngresoDatIngresoBol);
		txtDireccion = (TextView) mView.findViewById(R.id.txtDireccionFTVTP);
		txtTiempoRestante = (TextView) mView
				.findViewById(R.id.txtTiempoRestanteFI);
		txtNombreUsuario = (TextView) mView
				.findViewById(R.id.txtNombreTecnicoDCT);
		txtciUsuario = (TextView) mView.findViewById(R.id.txtCiDCT);
		txtGrupoUsuario = (TextView) mView.findViewById(R.id.txtGrupoTecnicoDUS);
		txtHorario = (TextView) mView.findViewById(R.id.txtHorarioAtencionFTVTP);

		tbCampoEventosAjenos = (TableLayout) mView
				.findViewById(R.id.tbEventosAjenosFVTTP);
		tbCampoFallaTp = (TableLayout) mView.findViewById(R.id.tbFallastpFVTTP);
		tbCampoGarantia = (TableLayout) mView.findViewById(R.id.tbCambiosFVTTP);

		btnAdicionarTar = (Button) mView
				.findViewById(R.id.btnAdicionarTarifadorFTVTP);
		btnBorrarFirma = (Button) mView.findViewById(R.id.btnBorrarFirmaDCT);
		btnBuscarUbicacion = (Button) mView
				.findViewById(R.id.btnBuscarMiUbicacionDUS);
		btnCambiarSen = (Button) mView.findViewById(R.id.btnActDes3GDUS);
		btnDetenerActualizacion = (Button) mView
				.findViewById(R.id.btnEstablecerDatosDUS);
		btnGuardar = (Button) mView.findViewById(R.id.btnGuardarFVTTP);

		lnlCampoTarifadores = (LinearLayout) mView
				.findViewById(R.id.lyCampoTarifadorFTVTP);
		lnlCampoFinalizado = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFinalizadoFVTTP);
		lnlCampoFirma = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);
		lnlCampoDatSen = (LinearLayout) mView
				.findViewById(R.id.lnlCampoDatSenFVTTP);
		lnlCampoEventoAjeno = (LinearLayout) mView
				.findViewById(R.id.lnlCampoEventoAjenoFVTTP);
		lnlCampoDatosFin = (LinearLayout) mView
				.findViewById(R.id.lnlCampoDatosFinFVTTP);
		lnlCampoFechaFin = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFechaFinalizacionFVTTP);
		lnlCampoTarifador = (LinearLayout) mView
				.findViewById(R.id.lnlCampoTarifadorFVTTP);

		cbxClienteActual = (CheckBox) mView
				.findViewById(R.id.cbxRepetirDatosClienteDCT);
		cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoFTVTP);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoFTVTP);
		tbCampoDatoUsuarioItem = (TableLayout) mView
				.findViewById(R.id.tbCampoUsuarioItemDCT);
		cbxCambioTarifador = (CheckBox) mView
				.findViewById(R.id.cbxCambioTarifadorFVTTP);

		edtCiCliente = (EditText) mView.findViewById(R.id.edtCiComDCT);
		edtCorreoElectronico = (EditText) mView
				.findViewById(R.id.edtCorreoElectronicoDCT);
		edtNombreCliente = (EditText) mView.findViewById(R.id.edtNomComDCT);
		edtNumCabFuncionando = (EditText) mView
				.findViewById(R.id.edtNumCabinasFunFVTTP);
		edtNumCabNoFuncionando = (EditText) mView
				.findViewById(R.id.edtNumCabinasNoFunFVTTP);

		lnlCamposFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoFotoFVTTP);
		btnAgregarFoto = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
		lnlCampoBtnFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoBtnsFi);
		btnSeleccionarImagen = (LinearLayout) mView
				.findViewById(R.id.btnAgregarImagenFI);

		btnCalcularNumCab = (Button) mView
				.findViewById(R.id.btnCantidadTotalCabinasFVTTP);

		glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);

		bmFirma = (ImageView) mView.findViewById(R.id.imgFirmaDCT);

		btnActDes3G = (Button) mView.findViewById(R.id.btnActDes3GDUS);
		btnCapturarDatos = (Button) mView.findViewById(R.id.btnEstablecerDatosDUS);

		spTipoFirma = (Spinner) mView.findViewById(R.id.spTipoFirmaDCT);

		txtComentario = (TextView) mView.findViewById(R.id.txtComentarioItemCom);
		imgComentario = (ImageView) mView.findViewById(R.id.imgComentarioItemCom);

		cbxMantenimiento = (CheckBox) mView.findViewById(R.id.cbxMantenimientoRutinaFVTTP);
		cbxSiCredito = (CheckBox) mView.findViewById(R.id.cbxSiCreditoFVTTP);
		cbxNoCredito = (CheckBox) mView.findViewById(R.id.cbxNoCreditoFVTTP);
		cbxDireccionNo = (CheckBox) mView.findViewById(R.id.cbxDireccionNoFVTTP);
		cbxDireccionSi = (CheckBox) mView.findViewById(R.id.cbxDireccionSiFVTTP);
		txtDireccionRef = (TextView) mView.findViewById(R.id.txtDireccionRefFTVTP);

		expandDirRef = false;
		// Tapping the reference address switches between one line and full text; expandDirRef
		// holds the current mode.
		txtDireccionRef.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expandDirRef) {
					txtDireccionRef.setSingleLine(true);
					expandDirRef = false;
				} else {
					txtDireccionRef.setSingleLine(false);
					expandDirRef = true;
				}
			}
		});

		// Adds an empty rate-meter block numbered after the existing ones.
		btnAdicionarTar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				agregarTarifador();
			}
		});

		btnBorrarFirma.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reestablecerFirma();
			}
		});

		btnBuscarUbicacion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				obtenerUbicacion();
			}
		});

		btnCambiarSen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		btnDetenerActualizacion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!modoAvion) {
					if (!tipoConexion.equals("HSDPA") && !tipoConexion.equals("UMTS") && !tipoConexion.equals("HSUPA") 
							&& !tipoConexion.equals("HSPA") && !tipoConexion.equals("")){
						if (datosActuales) {
							btnCapturarDatos.setText(getActivity().getResources().getString(R.string.establecer_datos));
							datosActuales = false;
							if (modoAvion) {
								MonitorChangeAvion.resetDatosSen(txtNivelSen, txtRadioBase);
							}
						} else {
							btnCapturarDatos.setText(getActivity().getResources().getString(R.string.actualizar_datos));
							datosActuales = true;
						}
					}else{
						Toast.makeText(getActivity(), R.string.msg_cambiar_2g, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(getActivity(), "Deshabilitar modo avion", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Writes the form as a draft before starting the camera; the finalized flag passed picks
		// the writer, so with neither status box checked the rejected writer runs.
		btnAgregarFoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
				UtilImage
						.capturarImagen(getActivity(), "", CAPTURAR_FOTO,
								TipoFormulario.TELPU_VISITA_TECNICA.name(),
								0, "");
			}
		});

		// Same draft save before picking an image from storage, tagged with the TELPU visit form
		// name.
		btnSeleccionarImagen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
				UtilImage.SeleccionarImagenSD(getActivity(),
						Conexion.SELECT_IMAGE,
						TipoFormulario.TELPU_VISITA_TECNICA.name(), 0, "");
			}
		});

		// Validation starts only when UtilFecha.isWithinRange accepts the job start date against
		// the current date; otherwise a warning dialog shows and nothing is checked or saved.
		btnGuardar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (UtilFecha.isWithinRange(mTrabajo.getStartDate(),
						UtilFecha.fechaActual())) {
					verificarCampos();
				} else {
					MostrarDialog.verDialogInformacion(
							getActivity(),
							getString(R.string.advertencia),
							getString(R.string.msg_fecha_actual_erronea));
				}

			}
		});

		btnCalcularNumCab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				calcularTotalCab();
			}
		});

		// The two status boxes act like a radio pair: checking one unchecks the other, and
		// unchecking one checks the other. CompoundButton notifies only on a real state change, so
		// the chain stops after one step, e.g. unchecking finalized checks rejected, whose
		// listener then loads the rejected signature options.
		cbxRechazado
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						lnlCampoFechaFin.setVisibility(View.VISIBLE);
						if (arg1) {
							cbxFinalizado.setChecked(false);
							lnlCampoFinalizado.setVisibility(View.GONE);
							lnlCamposFoto.setVisibility(View.VISIBLE);
							lnlCampoDatSen.setVisibility(View.VISIBLE);
							lnlCampoEventoAjeno.setVisibility(View.VISIBLE);
							lnlCampoDatosFin.setVisibility(View.GONE);
							lnlCampoDatosFin.setVisibility(View.VISIBLE);
							// The rejected option list adds a not-applicable choice that also
							// hides the client data table.
							llenarTipoFirmaRechazado();
						} else {
							cbxFinalizado.setChecked(true);
							UtilAnim.expand(lnlCampoFinalizado);
						}

					}
				});

		// Checking finalized hides the external event block and loads the finalized signature
		// options, which replace the spinner adapter and its selection.
		cbxFinalizado
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						lnlCampoFechaFin.setVisibility(View.VISIBLE);
						if (arg1) {
							cbxRechazado.setChecked(false);
							UtilAnim.expand(lnlCampoFinalizado);
							lnlCamposFoto.setVisibility(View.VISIBLE);
							lnlCampoDatSen.setVisibility(View.VISIBLE);
							lnlCampoEventoAjeno.setVisibility(View.GONE);
							lnlCampoDatosFin.setVisibility(View.VISIBLE);
							llenarTipoFirmaFinalizado();
						} else
							cbxRechazado.setChecked(true);

					}
				});

		// When checked, the client name comes from the job and is locked; in both states the ID
		// number and email are cleared, and unchecking also clears the name and focuses it for
		// typing.
		cbxClienteActual
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							edtCiCliente.setText("");
							edtCorreoElectronico.setText("");
							edtNombreCliente.setText(mTrabajo.getCustomerName());
							edtNombreCliente.setEnabled(false);
						} else {
							edtCiCliente.setText("");
							edtNombreCliente.setText("");
							edtCorreoElectronico.setText("");
							edtNombreCliente.setEnabled(true);
							edtNombreCliente.requestFocus();
						}

					}
				});

		// Tapping the signature image opens ActivityFirma through firmaCliente.
		bmFirma.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				firmaCliente();
			}
		});

		// Clears the signal text for the non-2G types listed in verificandoTipo, then opens the
		// system data roaming settings.
		btnActDes3G.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				verificandoTipo();
				Intent in = new Intent("android.settings.DATA_ROAMING_SETTINGS");
				startActivity(in);
			}
		});
		
		// Capturing is refused when tipoConexion is empty or one of HSDPA, UMTS, HSUPA or HSPA.
		// Otherwise the cell id is refreshed and datosActuales flips: from false to true the
		// readings freeze and the label changes to the update text; pressing again unfreezes them
		// and the listener resumes.
		btnCapturarDatos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!tipoConexion.equals("HSDPA") && !tipoConexion.equals("UMTS") && !tipoConexion.equals("HSUPA") && 
						!tipoConexion.equals("HSPA") && !tipoConexion.equals("")){
					txtRadioBase.setText(RadioBase.getCellId(getActivity()));
					if (datosActuales) {
						btnCapturarDatos.setText(getActivity().getResources().getString(R.string.establecer_datos));
						datosActuales = false;
					} else {
						btnCapturarDatos.setText(getActivity().getResources().getString(R.string.actualizar_datos));
						datosActuales = true;
					}
				}else {
					Toast.makeText(getActivity(), R.string.msg_cambiar_2g, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The rate-meter block is shown only while this box is checked, and the box label switches
		// between the yes and no strings.
		cbxCambioTarifador.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1){
					lnlCampoTarifador.setVisibility(View.VISIBLE);
					cbxCambioTarifador.setText(getResources().getString(R.string.si));
				}else{
					lnlCampoTarifador.setVisibility(View.GONE);
					cbxCambioTarifador.setText(getResources().getString(R.string.no));
				}
			}
		});
		
		imgComentario.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				verDialogComentario();
			}
		});

		// Credit yes and no behave as a radio pair once either is checked; before the first choice
		// both are unchecked, which verificarCampos reports.
		cbxNoCredito.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					cbxSiCredito.setChecked(false);
				} else {
					cbxSiCredito.setChecked(true);
				}
			}
		});

		cbxSiCredito.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbxNoCredito.setChecked(false);
				} else {
					cbxNoCredito.setChecked(true);
				}
			}
		});

		// Address yes and no work the same way; validation needs one of them checked before it
		// offers to save.
		cbxDireccionNo
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cbxDireccionSi.setChecked(false);
						} else {
							cbxDireccionSi.setChecked(true);
						}
					}
				});

		cbxDireccionSi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cbxDireccionNo.setChecked(false);
						} else {
							cbxDireccionNo.setChecked(true);
						}
					}
				});
		
		// Shows the current cell id at once; in airplane mode the readings are reset just below.
		txtRadioBase.setText(RadioBase.getCellId(getActivity()));
		
		// The collections are created here because initVar runs before the draft and photo loading
		// add to them.
		lnlCampoTarifadores.removeAllViews();
		listTarifador = new ArrayList<EntTarCod>();
		ruta_imagenes = new ArrayList<File>();
		listaRutaImagenes = new ArrayList<PathCommet>();
		listEliminarfoto = new ArrayList<String>();
		
		if (MonitorChangeAvion.isAirplaneModeOn(getActivity())) {
			modoAvion = true;
			MonitorChangeAvion.resetDatosSen(txtNivelSen, txtRadioBase);
		}
	}

	/**
	 * Copies job, visit and user values into the header and client fields, builds the parts table
	 * and starts the remaining-time display from the job's maximum attention hours and start date.
	 */
	private void completarDatos() {
		txtDireccionRef.setText(mTrabajo.getCustomerAddressRef());
		txtCodForm.setText(mVisitaTp.getIdCod());
		txtTituloCodForm.setText(getActivity().getResources().getString(
				R.string.numero_boleta));
		txtFechaLimite.setText(mTrabajo.getEndDate());
		txtFechaIngreso.setText(mTrabajo.getStartDate());
		// Locality and ASL are joined with a slash, e.g. a locality X and ASL 4 show as X/4.
		txtLocalidadAsl.setText(mTrabajo.getCustomerLocality() + "/"
				+ mTrabajo.getCustomerAsl());
		txtNomComercializador.setText(mTrabajo.getCustomerName());
		txtNumTac.setText(mTrabajo.getTac());
		txtDireccion.setText(mTrabajo.getCustomerAddress());
		txtTelReferencia.setText(mTrabajo.getCustomerPhone());
		// The client listener from initVar is already attached, so a state change here runs it and
		// clears the ID and email; the name is then set again below.
		cbxClienteActual.setChecked(true);
		txtFechaFinalizacion.setText(UtilFecha.fechaActualSH());

		txtNumForm.setText(mTrabajo.getCodForm());
		txtProblemaReportado.setText(mVisitaTp.getClaimProbem());

		edtNombreCliente.setText(mTrabajo.getCustomerName());
		edtNombreCliente.setEnabled(false);

		txtNombreUsuario.setText(mUsuario.getNomUsuario() + " "
				+ mUsuario.getApeUsuario());
		txtciUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
		
		txtHorario.setText(mVisitaTp.getTelpuOpeningDays()+" "+mVisitaTp.getTelpuOpeningHours());

		mostrarCambioGarantia();
		UtilCont utl = new UtilCont();
		// UtilCont.tiempoRestante receives both text views and writes its results into them.
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(),
				mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);
	}

	/**
	 * Clears the failure table and rebuilds mListFallaItem with one row per catalog failure; a
	 * second call discards the old rows and their state.
	 */
	public void mostrarTipoFallaTP(VivaATT_DB data)
			throws EjecutionDBExcepcion {
		tbCampoFallaTp.removeAllViews();
		mListFallaItem = new ArrayList<EntItemForm>();
		int limit = mListaFallasTP.size();
		for (int index = 0; index < limit; index++) {
			Fallas fallas = mListaFallasTP.get(index);
			adicionarItemFalla(fallas, index, data);
		}
	}

	/**
	 * Adds one failure row and, for failures with an extra field, a hidden sub-field row right
	 * below it. The listener reads mListFallaItem.get(position) at click time, which works because
	 * the item is appended at the end of this method and rows are built in index order.
	 */
	public void adicionarItemFalla(final Fallas falla, final int position,
			VivaATT_DB data) throws EjecutionDBExcepcion {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
		TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
		CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
		txtItem.setText(falla.getFailure());

		cbxOpcion
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Only failures with an extra field have a sub-field to show; for the
						// others getLnlCampo stays null and the checkbox just changes state.
						if (falla.isOtherField() && falla.isAud_enabled()) {
							if (mListFallaItem.get(position).getLnlCampo() != null) {
								if (arg1) {
									mListFallaItem.get(position).getLnlCampo()
											.setVisibility(View.VISIBLE);
								} else {
									mListFallaItem.get(position).getLnlCampo()
											.setVisibility(View.GONE);
								}
							}
						}

					}
				});

		EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		tbCampoFallaTp.addView(vi);
		// The sub-field type comes from the first SubFallas row of the failure; with no such row
		// the item keeps a null type and validation and saving skip its sub-field.
		if (falla.isOtherField() && falla.isAud_enabled()) {
			SubFallas subFalla = data.selectFirst(SubFallas.class,
					new Condition("idFailure=" + falla.getId_failure()));
			Log.i("falla", falla.toString());
			TipoSubItem tipoDato;
			if (subFalla != null) {
				// TipoSubItem.valueOf throws IllegalArgumentException when typeField does not
				// match a constant name, and that exception is not caught by the database handler
				// around these calls.
				tipoDato = TipoSubItem.valueOf(subFalla.getTypeField());
				switch (tipoDato) {
				// For text, the first SubFallas row's id is kept in the item, so the saved sub
				// relation points at it whatever the user types.
				case text:
					LinearLayout elem = (LinearLayout) inflater.inflate(
							R.layout.sub_item_text, null);
					EditText edtSubItem = (EditText) elem
							.findViewById(R.id.edtDesSubItemText);
					edtSubItem.setHint(falla.getFailure());
					elem.setVisibility(View.GONE);
					itemForm.setLnlCampo(elem);
					itemForm.setTipo(tipoDato.name());
					itemForm.setEdtDescripcionText(edtSubItem);
					itemForm.setIdSubItem(subFalla.getIdSubFailure());
					tbCampoFallaTp.addView(elem);
					break;
				// For a combobox, entry 0 is the select prompt and the labels follow, e.g. three
				// SubFallas rows give an array of four; validation treats position 0 as no choice,
				// and saving resolves the id from the chosen label.
				case combobox:
					LinearLayout elem1 = (LinearLayout) inflater.inflate(
							R.layout.sub_item_combobox, null);
					Spinner spDes = (Spinner) elem1
							.findViewById(R.id.spDesSubItenCombo);
					List<SubFallas> listSubEventos = data.select(
							SubFallas.class, new Condition("idFailure="
									+ falla.getId_failure()));
					String[] listaTipoPunto = new String[listSubEventos.size() + 1];
					listaTipoPunto[0] = getActivity().getResources().getString(
							R.string.seleccionar);
					int limit = listSubEventos.size() + 1;
					for (int index = 1; index < limit; index++) {
						listaTipoPunto[index] = listSubEventos.get(index - 1)
								.getLabelField();
					}
					ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
							getActivity(), R.layout.spinner_item, listaTipoPunto);
					adapter_state
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spDes.setAdapter(adapter_state);
					elem1.setVisibility(View.GONE);
					itemForm.setLnlCampo(elem1);
					itemForm.setTipo(tipoDato.name());
					itemForm.setSpSeleccion(spDes);
					tbCampoFallaTp.addView(elem1);
					break;
				}
			}
		}
		mListFallaItem.add(itemForm);
	}

	/**
	 * Fills the signature type spinner with the finalized options; choosing either cannot-sign
	 * reason hides the signature area and restores the placeholder image, so a drawn signature is
	 * dropped.
	 */
	private void llenarTipoFirmaFinalizado() {
		listaTipoFirma = getResources().getStringArray(R.array.items_tipo_firma);
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, listaTipoFirma);
		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoFirma.setAdapter(adapter_state);
		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String item = (String) parentView.getItemAtPosition(position);
				if (item.equals(getActivity().getResources().getString(
						R.string.no_sabe_firmar))
						|| item.equals(getActivity().getResources().getString(
								R.string.no_quiso_firmar))) {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
				} else {
					lnlCampoFirma.setVisibility(View.VISIBLE);
				}

			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
	}

	/**
	 * Fills the spinner with the rejected options; the not-applicable choice also hides the client
	 * data table, which guradarVisitRechazado replaces with the job's customer name.
	 */
	private void llenarTipoFirmaRechazado() {
		listaTipoFirma = getResources().getStringArray(
				R.array.items_tipo_firma_visit_tp);
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, listaTipoFirma);
		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoFirma.setAdapter(adapter_state);
		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String item = (String) parentView.getItemAtPosition(position);
				if (item.equals(getActivity().getResources().getString(
						R.string.no_sabe_firmar))
						|| item.equals(getActivity().getResources().getString(
								R.string.no_quiso_firmar))
						|| item.equals(getActivity().getResources().getString(
								R.string.no_aplica))) {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
					if (item.equals(getActivity().getResources().getString(
							R.string.no_aplica)))
						tbCampoDatoUsuarioItem.setVisibility(View.GONE);
					else
						tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
				} else {
					lnlCampoFirma.setVisibility(View.VISIBLE);
					tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
	}

	/**
	 * Builds one parts row with in-warranty, out-of-warranty and bonus checkboxes, each paired
	 * with a quantity field, and appends all six controls to the parallel lists, so position must
	 * equal the list size before the call.
	 */
	public TableRow adicionarItemGarantia(String item, final int position) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater.inflate(R.layout.item_garantia, null);
		TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionIG);
		CheckBox cbxOpcionEnGarantia = (CheckBox) vi
				.findViewById(R.id.cbxOpcionEnGarantiaIG);
		CheckBox cbxOpcionFueraGarantia = (CheckBox) vi
				.findViewById(R.id.cbxOpcionFueraGarantiaIG);
		CheckBox cbxOpcionBonificado = (CheckBox) vi
				.findViewById(R.id.cbxOpcionBonificadoIG);

		EditText edtCantidadG = (EditText) vi.findViewById(R.id.edtCantidadIG);
		EditText edtCantidadNG = (EditText) vi.findViewById(R.id.edtCantidadNIG);
		EditText edtCantidadBonificado = (EditText) vi
				.findViewById(R.id.edtCantidadBIG);

		listCampoGarantia.add(cbxOpcionEnGarantia);
		listCampoFueraGarantia.add(cbxOpcionFueraGarantia);
		listCampoBonificado.add(cbxOpcionBonificado);

		mListCantidadCG.add(edtCantidadG);
		mListCantidadSG.add(edtCantidadNG);
		mListCantidadB.add(edtCantidadBonificado);

		// Checking shows and focuses the quantity field; unchecking hides and clears it, so an
		// unchecked column saves no quantity. The setChecked inside matches the state already set,
		// so it fires no further callback.
		cbxOpcionEnGarantia
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							listCampoGarantia.get(position).setChecked(true);
							mListCantidadCG.get(position).setVisibility(
									View.VISIBLE);
							mListCantidadCG.get(position).requestFocus();
						} else {
							listCampoGarantia.get(position).setChecked(false);
							mListCantidadCG.get(position).setVisibility(
									View.GONE);
							mListCantidadCG.get(position).setText("");

						}
					}
				});

		cbxOpcionFueraGarantia
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							listCampoFueraGarantia.get(position).setChecked(
									true);
							mListCantidadSG.get(position).setVisibility(
									View.VISIBLE);
							mListCantidadSG.get(position).requestFocus();
						} else {
							listCampoFueraGarantia.get(position).setChecked(
									false);
							mListCantidadSG.get(position).setVisibility(
									View.GONE);
							mListCantidadSG.get(position).setText("");

						}
					}
				});

		cbxOpcionBonificado
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							listCampoBonificado.get(position).setChecked(true);
							mListCantidadB.get(position).setVisibility(
									View.VISIBLE);
							mListCantidadB.get(position).requestFocus();
						} else {
							listCampoBonificado.get(position).setChecked(false);
							mListCantidadB.get(position).setVisibility(View.GONE);
							mListCantidadB.get(position).setText("");

						}
					}
				});
		txtItem.setText(item);
		return vi;
	}

	/**
	 * Header row placed above the parts rows; it is not added to the parallel lists, so list index
	 * i is table child i + 1.
	 */
	public TableRow adicionarItemGarantiaCabecera() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater.inflate(
				R.layout.item_cabecera_garantia, null);
		return vi;
	}

	/**
	 * Rebuilds the external event table the same way as the failure table, one row per catalog
	 * event in query order.
	 */
	public void mostrarEventoAjeno(VivaATT_DB data)
			throws EjecutionDBExcepcion {
		tbCampoEventosAjenos.removeAllViews();
		mListEventosAjenosItem = new ArrayList<EntItemForm>();
		int limit = mListaProblemasAjenos.size();
		for (int index = 0; index < limit; index++) {
			EventosAjenos eventosAjenos = mListaProblemasAjenos.get(index);
			Log.i("eventosAjenos", eventosAjenos.toString());
			adicionarItemEventoAjeno(eventosAjenos, index, data);
		}
	}

	/**
	 * Same structure as adicionarItemFalla, with the sub-field taken from SubEventosAjenos by
	 * idNonSystemFailure.
	 */
	public void adicionarItemEventoAjeno(final EventosAjenos evento,
			final int position, VivaATT_DB data) throws EjecutionDBExcepcion {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
		TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
		CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
		txtItem.setText(evento.getNon_system_failure());
		cbxOpcion
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (evento.isOtherField() && evento.isAud_enabled()) {
							if (mListEventosAjenosItem.get(position)
									.getLnlCampo() != null) {
								if (arg1) {
									mListEventosAjenosItem.get(position)
											.getLnlCampo()
											.setVisibility(View.VISIBLE);
								} else {
									mListEventosAjenosItem.get(position)
											.getLnlCampo()
											.setVisibility(View.GONE);
								}
							}
						}
					}
				});

		EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		tbCampoEventosAjenos.addView(vi);
		if (evento.isOtherField() && evento.isAud_enabled()) {
			SubEventosAjenos subFalla = data.selectFirst(SubEventosAjenos.class,
					new Condition("idNonSystemFailure="
							+ evento.getId_non_system_failure()));
			TipoSubItem tipoDato;
			if (subFalla != null) {
				tipoDato = TipoSubItem.valueOf(subFalla.getTypeField());
				switch (tipoDato) {
				case text:
					LinearLayout elem = (LinearLayout) inflater.inflate(
							R.layout.sub_item_text, null);
					EditText edtSubItem = (EditText) elem
							.findViewById(R.id.edtDesSubItemText);
					edtSubItem.setHint(evento.getNon_system_failure());
					elem.setVisibility(View.GONE);
					itemForm.setLnlCampo(elem);
					itemForm.setTipo(tipoDato.name());
					itemForm.setEdtDescripcionText(edtSubItem);
					itemForm.setIdSubItem(subFalla.getIdSubNonServiceFailure());
					tbCampoEventosAjenos.addView(elem);
					break;
				case combobox:
					LinearLayout elem1 = (LinearLayout) inflater.inflate(
							R.layout.sub_item_combobox, null);
					Spinner spDes = (Spinner) elem1
							.findViewById(R.id.spDesSubItenCombo);
					List<SubEventosAjenos> listSubEventos = data.select(
							SubEventosAjenos.class, new Condition(
									"idNonSystemFailure="
											+ evento.getId_non_system_failure()));
					String[] listaTipoPunto = new String[listSubEventos.size() + 1];
					listaTipoPunto[0] = getActivity().getResources().getString(
							R.string.seleccionar);
					int limit = listSubEventos.size() + 1;
					for (int index = 1; index < limit; index++) {
						listaTipoPunto[index] = listSubEventos.get(index - 1)
								.getLabelField();
					}
					ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
							getActivity(), R.layout.spinner_item, listaTipoPunto);
					adapter_state
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spDes.setAdapter(adapter_state);
					elem1.setVisibility(View.GONE);
					itemForm.setLnlCampo(elem1);
					itemForm.setTipo(tipoDato.name());
					itemForm.setSpSeleccion(spDes);
					tbCampoEventosAjenos.addView(elem1);
					break;
				}
			}
		}
		mListEventosAjenosItem.add(itemForm);
	}

	/**
	 * Recreates the six parallel lists before adding rows, so their indexes restart at zero in
	 * step with mListaParteEquipos.
	 */
	public void mostrarCambioGarantia() {
		tbCampoGarantia.removeAllViews();
		listCampoGarantia = new ArrayList<CheckBox>();
		listCampoFueraGarantia = new ArrayList<CheckBox>();
		listCampoBonificado = new ArrayList<CheckBox>();
		mListCantidadCG = new ArrayList<EditText>();
		mListCantidadSG = new ArrayList<EditText>();
		mListCantidadB = new ArrayList<EditText>();
		int limit = mListaParteEquipos.size();
		tbCampoGarantia.addView(adicionarItemGarantiaCabecera());
		for (int index = 0; index < limit; index++) {
			tbCampoGarantia.addView(adicionarItemGarantia(
					mListaParteEquipos.get(index).getEquipment(), index));
		}
	}

	/**
	 * Only paths whose file exists are added; each gets an empty comment and the gallery is
	 * rebuilt.
	 */
	public void setRutaFoto(String rutaFoto) {
		File file = new File(rutaFoto);
		if (file.exists()) {
			ruta_imagenes.add(file);
			PathCommet pathCommet = new PathCommet();
			pathCommet.setComment("");
			pathCommet.setPathImage(rutaFoto);
			listaRutaImagenes.add(pathCommet);
			cargarGaleriaAmbiente();
		}
	}

	/**
	 * Empties the gallery and drops pending deletions, so files queued for removal stay on disk.
	 */
	public void actualizarGaleria() {
		ruta_imagenes = new ArrayList<File>();
		listaRutaImagenes = new ArrayList<PathCommet>();
		listEliminarfoto = new ArrayList<String>();
		cargarGaleriaAmbiente();
	}

	/**
	 * Copies ruta_imagenes into a new array, sets a fresh adapter and opens the image dialog at
	 * the tapped position.
	 */
	public void cargarGaleriaAmbiente() {
		imagenes = new File[ruta_imagenes.size()];
		for (int i = 0; i < ruta_imagenes.size(); i++) {
			imagenes[i] = ruta_imagenes.get(i);
		}
		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
		glFotografias.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				verDialogImagen(position);
			}
		});
	}

	/**
	 * Opens the image dialog on the current photos. When it returns a new set, removed paths are
	 * queued and the lists are rebuilt from the dialog's array with empty comments, e.g. photos a,
	 * b, c returned as a, c queue b and leave the lists as [a, c].
	 */
	public void verDialogImagen(int position) {
		mListenerImagenes = new OnListenerImagenes() {

			public void onImagenesActuales(File[] imagenesNuevas,
					List<PathCommet> listPathCommets, boolean isChange) {
				int i;
				// Photos no longer present in the dialog are queued for deletion
				for (PathCommet ruta : listaRutaImagenes) {
					boolean eliminarFoto = true;
					int dim = imagenesNuevas.length;
					for (i = 0; i < dim; i++) {
						if (ruta.getPathImage().equals(
								imagenesNuevas[i].getAbsolutePath())) {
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
				for (i = 0; i < limit; i++) {
					ruta_imagenes.add(imagenes[i]);
					PathCommet pathCommet = new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(imagenes[i].getAbsolutePath());
					listaRutaImagenes.add(pathCommet);
				}
				// The gallery is refreshed before the deletions so it no longer references the
				// removed files.
				dglFotos.cancel();
				cargarGaleriaAmbiente();
				eliminarFotos();
				mListenerImagenes = null;
			}

			public void onCerrar(boolean isChange) {
				dglFotos.cancel();
				mListenerImagenes = null;
			}
		};
		dglFotos = new DialogImagen(getActivity(), imagenes, position,
				mListenerImagenes, true, listaRutaImagenes, false);
		dglFotos.show();
	}

	/**
	 * Deletes the row and the file for each queued path that has a Fotografias row for this job;
	 * paths with no row are left on disk. The queue is not emptied here, and on a later call the
	 * deleted paths find no row and are skipped.
	 */
	public void eliminarFotos() {
		if (!listEliminarfoto.isEmpty()) {
			VivaATT_DB data = new VivaATT_DB(getActivity());
			try {
				data.connect();
				for (String ruta : listEliminarfoto) {
					Fotografias foto = data.selectFirst(Fotografias.class,
							new Condition("idTrab=" + mTrabajo.getId_trabajo()
									+ " AND rutaFoto='" + ruta + "'"));
					if (foto != null) {
						Log.i("foto", foto.toString());
						data.delete(Fotografias.class, new Condition("idTrab="
								+ mTrabajo.getId_trabajo() + " AND rutaFoto='"
								+ ruta + "'"));
						File file = new File(ruta);
						file.delete();
					}
				}
				data.close();
			} catch (EjecutionDBExcepcion e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks the form step by step and stops at the first problem with a message. At least one
	 * failure must be checked, with its sub-field filled; then a status must be chosen. Finalized
	 * needs the cabin total, the credit answer, quantities, complete rate meters and client data;
	 * rejected needs an external event and the signature or not-applicable choice. Both then need
	 * a signal reading, frozen readings, a location and the address answer before the save dialog
	 * opens.
	 */
	public void verificarCampos() {
		boolean seleccion = false;
		for (EntItemForm opcionItem : mListFallaItem) {
			if (opcionItem.getCbxOpcion().isChecked())
				seleccion = true;
		}
		if (seleccion) {
			seleccion = false;
			int cont = 0;
			String campo = "";
			for (EntItemForm opcionItem : mListFallaItem) {
				if (opcionItem.getCbxOpcion().isChecked()) {
					// The same counter indexes the catalog list and the row list, which works
					// because both were built in the same order.
					if (mListaFallasTP.get(cont).isOtherField()
							&& mListFallaItem.get(cont).getTipo() != null) {
						TipoSubItem tipo = TipoSubItem.valueOf(mListFallaItem
								.get(cont).getTipo());
						switch (tipo) {
						case text:
							if (mListFallaItem.get(cont).getEdtDescripcionText()
									.getText().toString().equals("")) {
								seleccion = true;
								// When several sub-fields are empty, campo ends with the last one,
								// and that name is the one shown.
								campo = mListaFallasTP.get(cont).getFailure();
							}
							break;
						case combobox:
							if (mListFallaItem.get(cont).getSpSeleccion()
									.getSelectedItemPosition() == 0) {
								seleccion = true;
								campo = mListaFallasTP.get(cont).getFailure();
							}
							break;
						}
					}
				}
				cont++;
			}
			if (!seleccion) {
				if (cbxFinalizado.isChecked()
						|| cbxRechazado.isChecked()) {
					if (cbxFinalizado.isChecked()) {
						if (txtCantidadCabina.getText().toString().equals("")) {
							mensaje(R.string.calcular_total_cabinas);
						} else {
							// verificarCantidad parses the numbers again, so edits made after
							// pressing calculate make the comparison fail with its own message.
							if (verificarCantidad(txtCantidadCabina.getText()
									.toString())) {
								if (cbxSiCredito.isChecked()
										|| cbxNoCredito.isChecked()) {
									seleccion = false;
									cont = 0;
									// A checked column with an empty quantity fails; the three
									// columns are checked in turn and the first failure shows the
									// quantity message.
									for (CheckBox opcion : listCampoGarantia) {
										if (opcion.isChecked()) {
											if (mListCantidadCG.get(cont)
													.getText().toString()
													.equals(""))
												seleccion = true;
										}
										cont++;
									}
									if (!seleccion) {
										seleccion = false;
										cont = 0;
										for (CheckBox opcion : listCampoFueraGarantia) {
											if (opcion.isChecked()) {
												if (mListCantidadSG.get(cont)
														.getText().toString()
														.equals(""))
													seleccion = true;
											}
											cont++;
										}
										if (!seleccion) {
											cont = 0;
											for (CheckBox opcion : listCampoBonificado) {
												if (opcion.isChecked()) {
													if (mListCantidadB
															.get(cont)
															.getText()
															.toString()
															.equals(""))
														seleccion = true;
												}
												cont++;
											}
											if (!seleccion) {
												cont = 0;
												String mensaje = "";
												boolean campoVacio;
												// With swap checked and no block added, the check
												// returns at once with its own message.
												if (cbxCambioTarifador.isChecked()){
													if (listTarifador.size()==0){
														mensaje(R.string.ningun_tarifador_adicionado);
														return;
													}else{
														// Stops at the first rate meter with missing data
														for (EntTarCod item : listTarifador){
															campoVacio = false;
															mensaje = "Datos incompletos en el tarifador ";
															// A block with all seven fields empty is reported as
															// having no data, numbered by its position starting
															// at one.
															if (item.getEdtIdeSD().getText().toString().equals("") && 
																item.getEdtIdeSR().getText().toString().equals("") &&
																item.getEdtImeiSD().getText().toString().equals("") && 
																item.getEdtImeiSR().getText().toString().equals("") &&
																item.getEdtSimSD().getText().toString().equals("") &&
																item.getEdtSimSR().getText().toString().equals("") &&
																item.getEdtDescripcionProblemaSR().getText().toString().equals("")){
																mensaje = "No exite nimguna información en el tarifador: "+(cont+1);
																campoVacio = true;
																seleccion = true;
															}
															// Otherwise the pairs are checked in order IDE,
															// IMEI, SIM, then the fault description, and only
															// the first incomplete group is described, e.g.
															// block 2 missing only the IMEI to leave gets the
															// IMEI to-leave text after its number.
															if (!campoVacio){
																if (item.getEdtIdeSD().getText().toString().equals("")
																		|| item.getEdtIdeSR().getText().toString().equals("")) {
																	mensaje += " "+(cont+1);
																	if (item.getEdtIdeSD().getText().toString().equals("")) {
																		mensaje +=",para recoger (IDE) ";
																		campoVacio = true;
																		seleccion = true;
																	}
																	if (item.getEdtIdeSR().getText().toString().equals("")) {
																		mensaje +=",para dejar(IDE)";
																		campoVacio = true;
																		seleccion = true;
																	}
																}
																if (!campoVacio){
																	if (item.getEdtImeiSD().getText().toString().equals("")
																			|| item.getEdtImeiSR().getText().toString().equals("")) {
																		mensaje +=" "+(cont+1);
																		if (item.getEdtImeiSD().getText().toString().equals("")) {
																			mensaje += ",para recoger (IMEI) ";
																			campoVacio = true;
																			seleccion = true;
																		}
																		if (item.getEdtImeiSR().getText().toString().equals("")) {
																			mensaje +=",para dejar (IMEI)";
																			campoVacio = true;
																			seleccion = true;
																		}
																	}
																	if (!campoVacio){
																		if (!campoVacio){
																			if (item.getEdtSimSD().getText().toString().equals("")
																					|| item.getEdtSimSR().getText().toString().equals("")) {
																				mensaje +=" "+(cont+1);
																				if (item.getEdtSimSD().getText().toString().equals("")) {
																					mensaje +=",para recoger (SIM)";
																					campoVacio = true;
																					seleccion = true;
																				}
																				if (item.getEdtSimSR().getText().toString().equals("")) {
																					mensaje +=",para dejar (SIM)";
																					campoVacio = true;
																					seleccion = true;
																				}
																			}
																			if (!campoVacio){
																				if (item.getEdtDescripcionProblemaSR().getText().toString().equals("")) {
																					mensaje += ",para recoger (Descripción de falla)";
																					campoVacio = true;
																					seleccion = true;
																				}
																			}
																		}else
																			break;
																	}else
																		break;
																}else
																	break;
															}else
																break;
															if (campoVacio)
																break;
															cont++;
														}
													}
												}
												if (!seleccion) {
													// Continues only when UtilForm.verificarDatosCliente
													// returns false, after the client name, ID,
													// signature flag and spinner have been passed to it.
													if (!UtilForm
															.verificarDatosCliente(
																	cbxClienteActual,
																	edtNombreCliente,
																	edtCiCliente,
																	imagenFirma,
																	spTipoFirma,
																	getActivity())) {
														if (txtNivelSen.getText()
																.toString()
																.equals("")) {
															Toast.makeText(
																	getActivity(),
																	R.string.esperando_sn,
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															if (!txtNivelSen
																	.getText()
																	.toString()
																	.equals("")) {
																// The readings must be frozen with the capture
																// button before saving, so the saved signal matches
																// what was shown.
																if (!datosActuales) {
																	Toast.makeText(
																			getActivity(),
																			R.string.msg_detener,
																			Toast.LENGTH_SHORT)
																			.show();
																} else {
																	if (txtLat
																			.getText()
																			.toString()
																			.equals("")) {
																		Toast.makeText(
																				getActivity(),
																				R.string.msg_ubicacion_no_encontrada,
																				Toast.LENGTH_SHORT)
																				.show();
																	} else {
																		if (!cbxDireccionNo
																				.isChecked()
																				&& !cbxDireccionSi
																						.isChecked()) {
																			mensaje(R.string.msg_direccion_coincide);
																		} else {
																			// The fourth argument receives the result of the
																			// connection check, and verDialogGuar passes false
																			// as its button flag whenever that value is true.
																			if (VerificarInternet
																					.verificaConexion(
																							getActivity(),
																							true)) {
																				verDialogGuar(
																						true,
																						false,
																						"Desea enviar datos o guardalos en el dipositivo",
																						true);
																			} else {
																				verDialogGuar(
																						true,
																						false,
																						"Desea enviar datos o guardalos en el dipositivo",
																						false);
																			}
																		}
																	}
																}
															}
														}
													}
												} else {
													Toast.makeText(
															getActivity(),
															mensaje,
															Toast.LENGTH_SHORT)
															.show();
												}
											} else
												mensaje(R.string.especificar_cantidad);
										} else
											mensaje(R.string.especificar_cantidad);
									} else
										mensaje(R.string.especificar_cantidad);
								} else
									mensaje(R.string.msg_seleccionar_opcion_credito);
							}
						}
					} else {
						// Rejected path: at least one external event must be checked and its
						// sub-field filled, checked the same way as the failures.
						seleccion = false;
						for (EntItemForm opcion : mListEventosAjenosItem) {
							if (opcion.getCbxOpcion().isChecked()) {
								seleccion = true;
							}
						}
						if (seleccion) {
							seleccion = false;
							cont = 0;
							campo = "";
							for (EntItemForm opcionItem : mListEventosAjenosItem) {
								if (opcionItem.getCbxOpcion().isChecked()) {
									if (mListaProblemasAjenos.get(cont)
											.isOtherField()
											&& mListEventosAjenosItem.get(cont)
													.getTipo() != null) {
										TipoSubItem tipo = TipoSubItem
												.valueOf(mListEventosAjenosItem
														.get(cont).getTipo());
										switch (tipo) {
										case text:
											if (mListEventosAjenosItem.get(cont)
													.getEdtDescripcionText()
													.getText().toString()
													.equals("")) {
												seleccion = true;
												campo = mListaProblemasAjenos
														.get(cont)
														.getNon_system_failure();
											}
											break;
										case combobox:
											if (mListEventosAjenosItem.get(cont)
													.getSpSeleccion()
													.getSelectedItemPosition() == 0) {
												seleccion = true;
												campo = mListaProblemasAjenos
														.get(cont)
														.getNon_system_failure();
											}
											break;
										}
									}
								}
								cont++;
							}
							if (!seleccion) {
								// Choosing not applicable skips the client data check.
								if (spTipoFirma
										.getSelectedItem()
										.equals(getActivity().getResources()
												.getString(R.string.no_aplica))
										|| !UtilForm
												.verificarDatosCliente(
														cbxClienteActual,
														edtNombreCliente,
														edtCiCliente,
														imagenFirma,
														spTipoFirma,
														getActivity())) {
									if (txtNivelSen.getText().toString()
											.equals("")) {
										Toast.makeText(getActivity(),
												R.string.esperando_sn,
												Toast.LENGTH_SHORT).show();
									} else {
										if (!txtNivelSen.getText().toString()
												.equals("")) {
											if (!datosActuales) {
												Toast.makeText(getActivity(),
														R.string.msg_detener,
														Toast.LENGTH_SHORT)
														.show();
											} else {
												if (txtLat.getText()
														.toString()
														.equals("")) {
													Toast.makeText(
															getActivity(),
															R.string.msg_ubicacion_no_encontrada,
															Toast.LENGTH_SHORT)
															.show();
												} else {
													if (!cbxDireccionNo
															.isChecked()
															&& !cbxDireccionSi
																	.isChecked()) {
														mensaje(R.string.msg_direccion_coincide);
													} else {
														if (VerificarInternet
																.verificaConexion(
																		getActivity(),
																		true)) {
															verDialogGuar(
																	false,
																	false,
																	"Desea enviar información o guardalos en el dispositivo",
																	true);
														} else {
															verDialogGuar(false, false, "Sin conexión, desea guardar la informacíon en el dispositivo", false);
														}
													}
												}
											}
										}
									}

								}
							} else
								UtilMensaje.mensaje(getActivity(),
										getResources().getString(
												R.string.msg_sin_adicion_tipo_evento_ajeno_pun),
										campo);
						} else {
							UtilMensaje
									.mensaje(getActivity(),R.string.msg_sin_seleccion_evento_ajeno);
						}
					}

				} else {
					mensaje(R.string.msg_seleccionar_tipo_finalinalizado);
				}
			} else {
				UtilMensaje.mensaje(getActivity(),
						getResources().getString(
								R.string.msg_sin_adicion_tipo_falla_pun),
						campo);
			}
		} else
			UtilMensaje
					.mensaje(getActivity(),R.string.msg_sin_seleccion_tipo_falla);
	}

	/**
	 * Shows a short toast for a string resource.
	 */
	public void mensaje(int id) {
		Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Joins two string resources with a space and shows them as one toast.
	 */
	public void mensaje(int id_a, int id_b) {
		String mensaje = getActivity().getResources().getString(id_a) + " "
				+ getActivity().getResources().getString(id_b);
		Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Counts the comma-separated cabin numbers in both fields and writes the sum, e.g.
	 * "12345678,87654321" and "11112222" give 3. A piece of another length, such as " 12345678"
	 * with a space (9 characters) or the empty piece in "a,,b", stops the count with the matching
	 * message and leaves the total unchanged.
	 */
	public void calcularTotalCab() {
		if (edtNumCabFuncionando.getText().toString().equals("")
				&& edtNumCabNoFuncionando.getText().toString().equals("")) {
			mensaje(R.string.msg_sin_cantidad_cabina_func_no_func);
		} else {
			boolean numerosCorrectos = true;
			int cantidadCabfuncionando = 0, cantidadCabNofuncionando = 0;
			// Cabin numbers are comma separated and must have 8 characters each
			if (!edtNumCabFuncionando.getText().toString().equals("")) {
				String[] cadena = edtNumCabFuncionando.getText().toString()
						.split(",");
				for (int i = 0; i < cadena.length; i++) {
					if (cadena[i].length() == 8) {
						cantidadCabfuncionando++;
					} else {
						numerosCorrectos = false;
					}
				}
				if (!numerosCorrectos) {
					mensaje(R.string.msg_num_invalido_cabina_sin_falla);
				}
			}
			// The second field is checked only when the first was valid, so only one
			// invalid-number message appears.
			if (numerosCorrectos) {
				numerosCorrectos = true;
				if (!edtNumCabNoFuncionando.getText().toString().equals("")) {
					String[] cadena = edtNumCabNoFuncionando.getText().toString()
							.split(",");
					for (int i = 0; i < cadena.length; i++) {
						if (cadena[i].length() == 8) {
							cantidadCabNofuncionando++;
						} else {
							numerosCorrectos = false;
						}
					}
					if (!numerosCorrectos) {
						mensaje(R.string.msg_num_invalido_cabina_con_falla);
					} else {
						txtCantidadCabina.setText(String
								.valueOf(cantidadCabNofuncionando
										+ cantidadCabfuncionando));
					}
				} else {
					txtCantidadCabina.setText(String
							.valueOf(cantidadCabNofuncionando
									+ cantidadCabfuncionando));
				}
			}
		}
	}

	/**
	 * Repeats the counting of calcularTotalCab and returns true only when both fields are valid
	 * and the sum equals the given total, e.g. total "3" with two numbers in one field and one in
	 * the other passes. Every failure shows its message and returns false.
	 */
	private boolean verificarCantidad(String cantidad) {
		boolean correcto = false;
		boolean numerosCorrectos = true;
		int cantidadCabfuncionando = 0, cantidadCabNofuncionando = 0;
		if (!edtNumCabFuncionando.getText().toString().equals("")) {
			String[] cadena = edtNumCabFuncionando.getText().toString()
					.split(",");
			for (int i = 0; i < cadena.length; i++) {
				if (cadena[i].length() == 8) {
					cantidadCabfuncionando++;
				} else {
					numerosCorrectos = false;
				}
			}
			if (!numerosCorrectos) {
				mensaje(R.string.msg_num_invalido_cabina_sin_falla);
			}
		}
		if (numerosCorrectos) {
			numerosCorrectos = true;
			if (!edtNumCabNoFuncionando.getText().toString().equals("")) {
				String[] cadena = edtNumCabNoFuncionando.getText().toString()
						.split(",");
				for (int i = 0; i < cadena.length; i++) {
					if (cadena[i].length() == 8) {
						cantidadCabNofuncionando++;
					} else {
						numerosCorrectos = false;
					}
				}
				if (!numerosCorrectos) {
					mensaje(R.string.msg_num_invalido_cabina_con_falla);
				} else {
					// Integer.parseInt is safe here in practice because the total text is only
					// written by calcularTotalCab as a decimal number.
					if (Integer.parseInt(cantidad) == (cantidadCabNofuncionando + cantidadCabfuncionando)) {
						correcto = true;
					} else
						mensaje(R.string.msg_cantidad_incorrecta);
				}
			} else {
				if (Integer.parseInt(cantidad) == (cantidadCabNofuncionando + cantidadCabfuncionando)) {
					correcto = true;
				} else
					mensaje(R.string.msg_cantidad_incorrecta);

			}
		}

		return correcto;
	}

	/**
	 * The new block gets number size + 1, which adicionarItemTarifador turns back into index size
	 * when its delete button is pressed.
	 */
	public void agregarTarifador(){
		lnlCampoTarifadores.addView(adicionarItemTarifador(listTarifador.size()+1, true, null));
	}
	
	/**
	 * Builds one rate-meter block (SD fields for the unit left, SR fields for the unit picked up)
	 * and appends its EntTarCod to listTarifador, so position must be the new size at call time.
	 * For an existing item, the texts and saved ids are copied from itemEnt; a block already sent
	 * has its delete button hidden.
	 */
	public ViewGroup adicionarItemTarifador(final int position,boolean nuevo, EntTarCod itemEnt) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup vi = (ViewGroup) inflater.inflate(R.layout.item_tarifador_nuevo_antiguo, null);
		EditText edtIdeSR = (EditText) vi.findViewById(R.id.edtIdeITN_SR);
		EditText edtIdeSD = (EditText) vi.findViewById(R.id.edtIdeITN_SD);
		EditText edtImeiSR = (EditText) vi.findViewById(R.id.edtImeiITN_SR);
		EditText edtImeiSD = (EditText) vi.findViewById(R.id.edtImeiITN_SD);
		EditText edtSimSR = (EditText) vi.findViewById(R.id.edtSimITN_SR);
		EditText edtSimSD = (EditText) vi.findViewById(R.id.edtSimITN_SD);
		EditText edtNumSR = (EditText) vi.findViewById(R.id.edtNumCabITN_SR);
		EditText edtNumSD = (EditText) vi.findViewById(R.id.edtNumCabITN_SD);
		EditText edtDesFalla = (EditText) vi.findViewById(R.id.edtProblemaDetalleITN_SR);
		
		TextView txtNumTarifador = (TextView) vi.findViewById(R.id.txtNumTarifadorITNA);
		
		Button btnEliminar = (Button) vi.findViewById(R.id.btnEliminarITNA);
		txtNumTarifador.setText(position+"");
		EntTarCod item = new EntTarCod();
		item.setEdtNumSD(edtNumSD);
		item.setEdtImeiSD(edtImeiSD);
		item.setEdtSimSD(edtSimSD);
		item.setEdtIdeSD(edtIdeSD);
		
		item.setEdtDescripcionProblemaSR(edtDesFalla);
		item.setEdtIdeSR(edtIdeSR);
		item.setEdtImeiSR(edtImeiSR);
		item.setEdtNumSR(edtNumSR);
		item.setEdtSimSR(edtSimSR);
		btnEliminar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The captured position is fixed when the block is built; llenarDuplaTarifador
				// rebuilds every block after a delete so the captured numbers match the list
				// again.
				borrarItemsTarifador(position-1);
			}
		});
		if (!nuevo){
			item.getEdtIdeSD().setText(itemEnt.getEdtIdeSD().getText().toString());
			item.getEdtImeiSD().setText(itemEnt.getEdtImeiSD().getText().toString());
			item.getEdtSimSD().setText(itemEnt.getEdtSimSD().getText().toString());
			item.getEdtNumSD().setText(itemEnt.getEdtNumSD().getText().toString());
			item.getEdtDescripcionProblemaSR().setText(itemEnt.getEdtDescripcionProblemaSR().getText().toString());
			item.getEdtIdeSR().setText(itemEnt.getEdtIdeSR().getText().toString());
			item.getEdtImeiSR().setText(itemEnt.getEdtImeiSR().getText().toString());
			item.getEdtSimSR().setText(itemEnt.getEdtSimSR().getText().toString());
			item.getEdtNumSR().setText(itemEnt.getEdtNumSR().getText().toString());
			if (itemEnt.isGuardado()){
				item.setGuardado(true);
				item.setIdEquipoSD(itemEnt.getIdEquipoSD());
				item.setIdEquipoSR(itemEnt.getIdEquipoSR());
				if(itemEnt.isEnviadoWS()){
					item.setEnviadoWS(true);
					btnEliminar.setVisibility(View.GONE);
				}
			}
		}
		listTarifador.add(item);
		return vi;
	}

	/**
	 * Deletes the saved SD and SR rows of the block, if any, removes it from the list and rebuilds
	 * the remaining blocks, e.g. deleting block 2 of 3 renumbers the last block to 2.
	 */
	public void borrarItemsTarifador(int pos){
		EntTarCod item = listTarifador.get(pos);
		if (item.isGuardado()){
			VivaATT_DB data = new VivaATT_DB(getActivity());
			try {
				data.connect();
				data.delete(EquiposCabinas.class, new Condition("idEquipo="+item.getIdEquipoSD()));
				data.delete(EquiposCabinas.class, new Condition("idEquipo="+item.getIdEquipoSR()));
				data.close();
			} catch (EjecutionDBExcepcion e) {
				e.printStackTrace();
			}
		}
		listTarifador.remove(pos);
		llenarDuplaTarifador(listTarifador);
	}
	
	/**
	 * Rebuilds the blocks from the given list; when called with listTarifador, the parameter still
	 * refers to the old list while the field is replaced, so each item is copied into a fresh
	 * block and added to the new list.
	 */
	public void llenarDuplaTarifador(List<EntTarCod> codsActual){
		lnlCampoTarifadores.removeAllViews();						
		listTarifador = new ArrayList<EntTarCod>();
		for (EntTarCod item : codsActual){
			lnlCampoTarifadores.addView(adicionarItemTarifador(listTarifador.size()+1, false,item));
		}
	}
	
	/**
	 * Puts back the placeholder image and clears the signature flag, so the saved record falls
	 * back to the spinner reason.
	 */
	public void reestablecerFirma() {
		Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.ic_firma);
		bmFirma.setImageBitmap(bm);
		imagenFirma = false;
	}

	public void verDialogFirma() {
		mListenerFirma = new OnListenerFirma() {

			public void onCancel() {
				dlgFirma.cancel();
				imagenFirma = false;
				mListenerFirma = null;
				bmFirmaCliente = null;
			}

			public void onAceptFirma(Bitmap bitmap) {
				imagenFirma = true;
				bmFirmaCliente = bitmap;
				bmFirma.setImageBitmap(bitmap);
				mListenerFirma = null;
				dlgFirma.cancel();
			}
		};
		dlgFirma = new DialogFirma(getActivity(), mListenerFirma);
		dlgFirma.show();
	}

	/**
	 * Looks through up to 50 running services for one whose class name equals the given name.
	 */
	private boolean isServiceRunning(String serviceName) {
		boolean serviceRunning = false;
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(50);
		Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningServiceInfo runningServiceInfo = i.next();
			if (runningServiceInfo.service.getClassName().equals(serviceName)) {
				serviceRunning = true;
			}
		}
		return serviceRunning;
	}

	/**
	 * Registers the phone listener for signal strength and data connection changes, and links the
	 * toggle to MonitorService, showing whether it runs and starting or stopping it. It runs after
	 * the data loading, and tm set here is what onDestroy uses to unregister.
	 */
	@SuppressWarnings("static-access")
	private void setUpViews() {
		tm = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
						| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		ToggleButton monitorButton = (ToggleButton) mView.findViewById(R.id.toggleButton1);
		monitorButton.setChecked(isServiceRunning("com.zenlavia.solutionviva.servicenetwork.MonitorService"));
		monitorButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					getActivity().startService(new Intent(getActivity(),MonitorService.class));
				} else {
					detenerseñal();
				}

			}
		});

	}

	public void detenerseñal() {
		getActivity().stopService(
				new Intent(getActivity(), MonitorService.class));
	}

	/**
	 * Unregisters the phone listener before the fragment goes away so it stops touching the views.
	 */
	public void onDestroy() {
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * Updates the signal and cell fields on each signal change while the readings are not frozen,
	 * and records the network type for the capture checks.
	 */
	final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			Log.i("ActivityTagGSMSigASU", (signalStrength.getGsmSignalStrength() * 2 - 113) + "");
			signalStrength.getGsmBitErrorRate();
			signalStrength.getEvdoSnr();
			signalStrength.getEvdoEcio();
			signalStrength.getEvdoDbm();
			signalStrength.getCdmaEcio();
			// Frozen readings are left as captured; in airplane mode the no-coverage text is
			// written instead.
			if (!datosActuales) {
				if (!modoAvion) {
					txtRadioBase.setText(RadioBase.getCellId(getActivity()));
					// An empty cell id means no coverage; otherwise ASU 20, for example, shows as
					// 20 * 2 - 113 = -73 dB.
					if (!txtRadioBase.getText().equals("")) {
						// ASU to dBm
						txtNivelSen.setText((signalStrength.getGsmSignalStrength() * 2 - 113) + " dB");
					} else {
						txtNivelSen.setText(getActivity().getResources().getString(R.string.sin_cobertura));
					}
					// Logs the ASU as a share of 31, e.g. 20 gives 64.
					Log.i("ActivityTagsignalStrengthOut",
							(int) ((signalStrength.getGsmSignalStrength() / 31.0) * 100) + "");
				} else {
					txtNivelSen.setText(getActivity().getResources().getString(R.string.sin_cobertura));
				}
			}
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			String name = "";
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				name = "UNKNOWN";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_UNKNOWN;
				Log.i("ActivityTag NetworkType", networkType + " is " + "UNKNOWN");
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				name = "GPRS";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_GPRS;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				name = "EDGE";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_EDGE;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				name = "UMTS";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_UMTS;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				name = "CDMA";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_CDMA;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				name = "EVDO0";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_EVDO_0;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				name = "EVDOA";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_EVDO_A;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				name = "1xRTT";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_1xRTT;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				name = "HSDPA";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_HSDPA;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				name = "HSUPA";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_HSUPA;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				name = "HSPA";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_HSPA;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				name = "IDEN";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_IDEN;
				break;
			}
			tipoConexion = name;
		}
	};
	/**
	 * Starts at 1 and grows by one on each failed send in handlerMensaje; above 3, verDialogGuar
	 * shows the given message and hides the save choice.
	 */
	private int intentosEnvio = 1;

	/**
	 * First choice dialog: accept asks to confirm sending, and cancel with a true flag asks to
	 * confirm a local save. The given message is used only after more than three failed sends;
	 * without a connection the save choice is also hidden.
	 */
	public void verDialogGuar(final boolean finalizar, final boolean borrador,
			String mensaje, final boolean sinInternet) {
		boolean mostrarBoton = true;
		mDialogInf = new OnListenerDialogInf() {

			@Override
			public void onCancelar(boolean accion) {
				dlgInf.cancel();
				mDialogInf = null;
				if (accion) {
					verDialogEjecutarAccion(
							finalizar,
							borrador,
							getActivity().getResources().getString(
									R.string.msg_accion_guardar), sinInternet,
							false);
				}
			}

			@Override
			public void onAceptar() {
				dlgInf.cancel();
				mDialogInf = null;
				verDialogEjecutarAccion(finalizar, borrador,
						getActivity().getResources().getString(
								R.string.msg_accion_enviar), sinInternet, true);
			}
		};

		boolean verGuardar = true;
		String mensajeActual = "Enviar los datos ingresados";
		Log.e("intentosEnvio", intentosEnvio + "");
		// After several failed sends the given message is shown instead
		if (intentosEnvio > 3) {
			verGuardar = false;
			mensajeActual = mensaje;
		}
		if (!VerificarInternet.verificaConexion(getActivity(), true))
			verGuardar = false;
		dlgInf = new DialogInformacion(getActivity(), getActivity()
				.getResources().getString(R.string.opcion), mensajeActual,
				getActivity().getResources().getString(R.string.guardar),
				getActivity().getResources().getString(R.string.enviar),
				sinInternet ? false : mostrarBoton, mDialogInf, verGuardar);
		dlgInf.show();
	}

	/**
	 * Confirmation dialog: yes sends through verificarEnvio, or saves locally with enviarWS false,
	 * which marks the job as waiting and closes the screen; no does nothing.
	 */
	public void verDialogEjecutarAccion(final boolean finalizar,
			final boolean borrador, String mensaje, final boolean sinInternet,
			final boolean tipoGuardado) {
		mDialogInf = new OnListenerDialogInf() {

			@Override
			public void onCancelar(boolean accion) {
				dlgInf.cancel();
				mDialogInf = null;
			}

			@Override
			public void onAceptar() {
				dlgInf.cancel();
				mDialogInf = null;
				if (tipoGuardado) {
					verificarEnvio(finalizar, borrador, true);
				} else {
					guardarDatos_DB(finalizar, borrador, false);
				}
			}
		};
		dlgInf = new DialogInformacion(getActivity(), getActivity()
				.getResources().getString(R.string.opcion), mensaje,
				getActivity().getResources().getString(R.string.no),
				getActivity().getResources().getString(R.string.si), false,
				mDialogInf, false);
		dlgInf.show();
	}

	/**
	 * On a connection Connectivity.isConnectedFast does not accept, the user must confirm before
	 * saving and sending; cancelling saves nothing.
	 */
	public void verificarEnvio(final boolean finalizar, final boolean borrador,
			final boolean enviarWS) {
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
					guardarDatos_DB(finalizar, borrador, true);
				}
			};
			dlgInf = new DialogInformacion(getActivity(), "Advertencia",
					"Actualmente esta con señal 2G, desea enviar los datos",
					"Cancelar", "Enviar", false, mListenerDialogInf, false);
			dlgInf.show();
		} else {
			guardarDatos_DB(finalizar, borrador, true);
		}
	}

	/**
	 * Uses one connection for the whole save. A database error is logged and shown to the user, the
	 * screen stays open and no send starts.
	 */
	public void guardarDatos_DB(boolean finalizado, boolean borrador, boolean enviarWS) {
		Log.i("met guardarDatosDB", finalizado + " " + borrador);
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			// The finalized box picks the writer; every other case, including neither box checked,
			// goes through the rejected writer.
			if (finalizado)
				guardarFinalizadoVisitTP(data, borrador, enviarWS);
			else 
				guradarVisitRechazado(data, borrador, enviarWS);
			data.close();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Error al guardar los datos en el dispositivo",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes a finalized visit. It builds a fresh VisitasTP from the loaded visit's fixed fields
	 * and the form, replaces the failure, sub-failure and parts relations, writes the rate-meter
	 * rows and photos, then updates the job and visit rows. A non-draft save then sends or closes
	 * the screen.
	 */
	public void guardarFinalizadoVisitTP(VivaATT_DB data, boolean borrador, boolean enviarWS) throws EjecutionDBExcepcion{
		VisitasTP instalaciones = new VisitasTP();
		instalaciones.setFinalizado(true);
		// Non-draft saves set the job to PENDIENTE when sending and EN_ESPERA when kept locally,
		// storing both the enum ordinal and its name; a draft keeps the state and only sets the
		// draft flag.
		if (!borrador) {
			if (enviarWS) {
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
			} else {
				mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
			}
			mTrabajo.setGuardadoBorrador(false);
		} else
			mTrabajo.setGuardadoBorrador(true);
		
		instalaciones.setClaimProbem(mVisitaTp.getClaimProbem());
		instalaciones.setCpeMac(mVisitaTp.getCpeMac());
		instalaciones.setCpeModel(mVisitaTp.getCpeModel());
		instalaciones.setServiceIdentifier(mVisitaTp.getServiceIdentifier());
		instalaciones.setCpeSerial(mVisitaTp.getCpeSerial());
		instalaciones.setTelpuEquipment(mVisitaTp.getTelpuEquipment());
		instalaciones.setTelpuError(mVisitaTp.getTelpuError());
		instalaciones.setTelpuOpeningDays(mVisitaTp.getTelpuOpeningDays());
		instalaciones.setTelpuOpeningHours(mVisitaTp.getTelpuOpeningHours());
		instalaciones.setTelpuQuantity(mVisitaTp.getTelpuQuantity());
		instalaciones.setTelpuType(mVisitaTp.getTelpuType());
		instalaciones.setIdCod(mVisitaTp.getIdCod());
		// Existing relations are deleted before the checked ones are inserted, so unchecked items
		// disappear on a new save.
		List<RelTipoFalla> lisRelTipoFallaTPs = data.select(RelTipoFalla.class,
				new Condition("idTrabajo=" + mVisitaTp.getIdTrab()));
		for (RelTipoFalla mRelTipoFallaTP : lisRelTipoFallaTPs) {
			data.delete(RelTipoFalla.class, new Condition("idRelTipoFallaTP="
					+ mRelTipoFallaTP.getIdRelTipoFallaTP()));
		}
		List<RelSubTipoFalla> lisRelSubTipoFalla = data.select(RelSubTipoFalla.class,new Condition("idTrabajo=" + mVisitaTp.getIdTrab()));
		for (RelSubTipoFalla mRelSubTipoFallaTP : lisRelSubTipoFalla) {
			data.delete(RelSubTipoFalla.class, new Condition("idRelSubTipoFalla="+ mRelSubTipoFallaTP.getIdRelSubTipoFalla()));
		}
		int cont = 0;
		for (EntItemForm item : mListFallaItem) {
			if (item.getCbxOpcion().isChecked()) {
				Fallas falla = mListaFallasTP.get(cont);
				RelTipoFalla rel = new RelTipoFalla();
				rel.setIdFailure(falla.getId_failure());
				rel.setFailure(falla.getFailure());
				rel.setIdTrabajo(mVisitaTp.getIdTrab());
				// A text sub-field saves the typed text with the id kept at build time; a combobox
				// saves the chosen label and looks up its id by label and failure, inserting no
				// sub relation when the label has no match, while the failure relation is still
				// inserted.
				if (falla.isOtherField() && item.getTipo() != null){
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubTipoFalla relSubTipoFalla = new RelSubTipoFalla();
					switch (subItem) {
					case text:
						relSubTipoFalla.setIdFailure(falla.getId_failure());
						relSubTipoFalla.setIdSubFailure(item.getIdSubItem());
						relSubTipoFalla.setIdTrabajo(mVisitaTp.getIdTrab());
						relSubTipoFalla.setLabelField(item
								.getEdtDescripcionText().getText().toString());
						data.insert(relSubTipoFalla);
						break;
					case combobox:
						relSubTipoFalla.setIdFailure(falla.getId_failure());
						relSubTipoFalla.setIdTrabajo(mVisitaTp.getIdTrab());
						relSubTipoFalla.setLabelField(item.getSpSeleccion()
								.getSelectedItem().toString());
						SubFallas subEventoItem = data.selectFirst(
								SubFallas.class,
								new Condition("labelField='"
										+ item.getSpSeleccion()
												.getSelectedItem().toString()
										+ "' AND idFailure="
										+ falla.getId_failure()));
						if (subEventoItem != null) {
							relSubTipoFalla.setIdSubFailure(subEventoItem
									.getIdSubFailure());
							data.insert(relSubTipoFalla);
						}
						break;
					}
				}
				data.insert(rel);
			}
			cont++;
		}
		
		// The raw comma-separated cabin lists are stored as typed.
		instalaciones.setNumCabFalla(edtNumCabNoFuncionando.getText().toString());
		instalaciones.setNumCabSinFalla(edtNumCabFuncionando.getText().toString());
		
		int limit = mListaParteEquipos.size();
		CheckBox opcionG, opcionNG, opcionB;
		Partes_Equipo part;
		// Part relations are tied to the visit id rather than the job; one row is inserted per
		// checked column with a quantity, tagged with the localized label that cargarBorrador
		// compares against. Bonus rows are also marked as warranty.
		List<RelPartesEquipo> list = data.select(RelPartesEquipo.class,
				new Condition("idVisitTP=" + mVisitaTp.getIdVisitTP()));
		for (RelPartesEquipo rel_equ : list) {
			data.delete(RelPartesEquipo.class, new Condition(
					"idRelPartesEquipoVisitTP="
							+ rel_equ.getIdRelPartesEquipoVisitTP()));
		}
		
		for (int index = 0; index < limit; index++) {
			opcionG = listCampoGarantia.get(index);
			opcionNG = listCampoFueraGarantia.get(index);
			opcionB = listCampoBonificado.get(index);
			part = mListaParteEquipos.get(index);
			if (opcionG.isChecked()
					&& !mListCantidadCG.get(index).getText().toString().equals("")) {
				RelPartesEquipo rel = new RelPartesEquipo();
				rel.setIdEquipment(part.getId_equipment());
				rel.setWarranty(true);
				rel.setIdVisitTP(mVisitaTp.getIdVisitTP());
				rel.setCantidad(Integer.parseInt(mListCantidadCG.get(index)
						.getText().toString()));
				rel.setTipo(getResources().getString(R.string.en_garantia));
				data.insert(rel);
				Log.i("rel_garantia", rel.toString());
			}
			if (opcionNG.isChecked()
					&& !mListCantidadSG.get(index).getText().toString().equals("")) {
				RelPartesEquipo rel = new RelPartesEquipo();
				rel.setIdEquipment(part.getId_equipment());
				rel.setWarranty(false);
				rel.setIdVisitTP(mVisitaTp.getIdVisitTP());
				rel.setCantidad(Integer.parseInt(mListCantidadSG.get(index)
						.getText().toString()));
				rel.setTipo(getResources().getString(R.string.fuera_garantia));
				data.insert(rel);
				Log.i("rel_no_garantia", rel.toString());
			}
			if (opcionB.isChecked()
					&& !mListCantidadB.get(index).getText().toString().equals("")) {
				RelPartesEquipo rel = new RelPartesEquipo();
				rel.setIdEquipment(part.getId_equipment());
				rel.setWarranty(true);
				rel.setIdVisitTP(mVisitaTp.getIdVisitTP());
				rel.setCantidad(Integer.parseInt(mListCantidadB.get(index)
						.getText().toString()));
				rel.setTipo(getResources().getString(R.string.bonificado));
				data.insert(rel);
				Log.i("rel_bonificado", rel.toString());
			}
		}
		// Each block yields an SD row for the unit left and an SR row for the unit picked up,
		// linked through SR idNuevoEquipo = SD idEquipo.
		cont = 0;
		if (cbxCambioTarifador.isChecked()){
			instalaciones.setCambioTarifador(true);
			for (EntTarCod item: listTarifador){
				
				EquiposCabinas equipoSD = new EquiposCabinas();
				equipoSD.setSeRecoge(false);
				equipoSD.setServiceIdentifier(item.getEdtNumSD().getText().toString());
				equipoSD.setSerial(item.getEdtIdeSD().getText().toString());
				equipoSD.setImei(item.getEdtImeiSD().getText().toString());
				equipoSD.setSim(item.getEdtSimSD().getText().toString());
				equipoSD.setNumEquipoAntiguo(item.getEdtNumSR().getText().toString());
				
				EquiposCabinas equipoSR = new EquiposCabinas();
				equipoSR.setServiceIdentifier(item.getEdtNumSR().getText().toString());
				equipoSR.setSerial(item.getEdtIdeSR().getText().toString());
				equipoSR.setImei(item.getEdtImeiSR().getText().toString());
				equipoSR.setSim(item.getEdtSimSR().getText().toString());
				equipoSR.setSeRecoge(true);
				equipoSR.setDescripcionFalla(item.getEdtDescripcionProblemaSR().getText().toString());
				
				EquiposCabinas anteriorSD = data.selectFirst(EquiposCabinas.class, new Condition("idEquipo="+item.getIdEquipoSD()
						+ " AND idTrabajo="+mVisitaTp.getIdTrab()));
				
				// A saved block updates both rows in place and keeps their web-service id when
				// they were already sent.
				if (item.isGuardado()){
					equipoSD.setIdEquipo(anteriorSD.getIdEquipo());
					equipoSD.setIdTrabajo(mTrabajo.getId_trabajo());
					if (anteriorSD.isEnviadoWS()){
						equipoSD.setEnviadoWS(true);
						equipoSD.setIdEquipoWS(anteriorSD.getIdEquipoWS());
					}
					data.update(equipoSD, new Condition("idEquipo="+item.getIdEquipoSD()+" AND idTrabajo="+mVisitaTp.getIdTrab()));
					
					EquiposCabinas anteriorSR = data.selectFirst(EquiposCabinas.class, new Condition("idEquipo="+item.getIdEquipoSR()
							+ " AND idTrabajo="+mVisitaTp.getIdTrab()));
					
					equipoSR.setIdNuevoEquipo(equipoSD.getIdEquipo());
					equipoSR.setIdEquipo(anteriorSR.getIdEquipo());
					if (anteriorSR.isEnviadoWS()){
						equipoSR.setEnviadoWS(true);
						equipoSR.setIdEquipoWS(anteriorSR.getIdEquipoWS());
					}
					equipoSR.setIdTrabajo(mTrabajo.getId_trabajo());
					data.update(equipoSR, new Condition("idEquipo="+item.getIdEquipoSR()));
					
					Log.i("actua_equipoSD", equipoSD.toString());
					Log.i("actua_equipoSR", equipoSR.toString());
				}else{
					// A new block is inserted only when SIM, IDE and IMEI are filled on both
					// sides; number and description may be empty.
					if (!item.getEdtSimSD().getText().toString().equals("")&&
							!item.getEdtIdeSD().getText().toString().equals("")&&
							!item.getEdtImeiSD().getText().toString().equals("")&&
							!item.getEdtSimSR().getText().toString().equals("")&&
							!item.getEdtIdeSR().getText().toString().equals("")&&
							!item.getEdtImeiSR().getText().toString().equals("")){
						equipoSD.setIdTrabajo(mTrabajo.getId_trabajo());
						data.insert(equipoSD);
						
						// The newest row of this job is the one just inserted
						List<EquiposCabinas> listEquipoCab = data.select(EquiposCabinas.class, new Condition("idTrabajo="+mVisitaTp.getIdTrab()
								+ " ORDER BY idEquipo DESC"));
						EquiposCabinas equipoSD1 = listEquipoCab.get(0);
						
						equipoSR.setIdNuevoEquipo(equipoSD1.getIdEquipo());
						equipoSR.setIdTrabajo(mTrabajo.getId_trabajo());
						data.insert(equipoSR);
						
						// The SR row is found through its link to the new SD id, and both ids are
						// written back to the block and it is marked saved, so the next save
						// updates instead of inserting.
						EquiposCabinas equipoSR1 = data.selectFirst(
								EquiposCabinas.class,
								new Condition("idNuevoEquipo="+equipoSD1.getIdEquipo()));
						
						listTarifador.get(cont).setIdEquipoSD(equipoSD1.getIdEquipo());
						listTarifador.get(cont).setIdEquipoSR(equipoSR1.getIdEquipo());
						listTarifador.get(cont).setGuardado(true);
						
						Log.i("inser_equipoSD", equipoSD1.toString());
						Log.i("inser_equipoSR", equipoSR1.toString());
					}
				}
				cont++;
			}
		}
		instalaciones.setClienteActual(cbxClienteActual.isChecked());
		instalaciones.setNomCliente(edtNombreCliente.getText().toString());
		instalaciones.setCiCliente(edtCiCliente.getText().toString());
		instalaciones.setCorreo(edtCorreoElectronico.getText().toString());
		// Without a signature image the selected spinner reason is stored instead.
		if (!imagenFirma) {
			instalaciones.setFirmaCliente(false);
			instalaciones.setDesNoFirma(spTipoFirma.getSelectedItem().toString());
		} else{
			instalaciones.setFirmaImage(bmFirmaCliente);
			instalaciones.setFirmaCliente(true);
		}
		instalaciones.setNivelSen(txtNivelSen.getText().toString());
		instalaciones.setRadBase(txtRadioBase.getText().toString());
		instalaciones.setLan(txtLat.getText().toString());
		instalaciones.setLog(txtLon.getText().toString());
		instalaciones.setFechaFinalizacion(UtilFecha.fechaActual());
		instalaciones.setIdVisitTP(mVisitaTp.getIdVisitTP());
		instalaciones.setIdTrab(mVisitaTp.getIdTrab());
		mTrabajo.setGuardadoBorrador(borrador);
		if (!txtComentario.getText().toString().equals("")){
			instalaciones.setComentario(true);
			instalaciones.setComVisit(txtComentario.getText().toString());
		}
		instalaciones.setMantenimientoRutina(cbxMantenimiento.isChecked());
		// The answered flag is set only when one credit box is checked; the credit value then
		// follows the yes box.
		if (cbxSiCredito.isChecked() || cbxNoCredito.isChecked()){
			instalaciones.setSeleccionCreditoSiNo(true);
			if (cbxSiCredito.isChecked()){
				instalaciones.setCredito(true);
			}else{
				instalaciones.setCredito(false);
			}
		}
		if (cbxDireccionNo.isChecked() || cbxDireccionSi.isChecked()) {
			instalaciones.setSelecccionDirErroneaSiNo(true);
			if (cbxDireccionSi.isChecked()) {
				instalaciones.setDireccionActual(true);
			} else {
				instalaciones.setDireccionActual(false);
			}
		}
		// Photos are recorded before the job and visit updates, on the same connection.
		guardarFotos(data, borrador);
		data.update(mTrabajo,
				new Condition("id_trabajo=" + mVisitaTp.getIdTrab()));
		data.update(instalaciones, new Condition("idVisitTP="
				+ mVisitaTp.getIdVisitTP()));
		// After a final save, sending runs actulizarLista and a local save closes the screen; a
		// draft stays open.
		if (!borrador) {
			if (enviarWS)
				actulizarLista();
			else
				actualizar();
		}
	}
	
	/**
	 * Writes a rejected visit. Like the finalized writer it copies the fixed fields, replaces the
	 * failure relations and stores signal, location, comment and photos, but it skips parts and
	 * rate meters and also replaces the external event relations.
	 */
	private void guradarVisitRechazado(VivaATT_DB data, boolean borrador,boolean enviarWS) throws EjecutionDBExcepcion {
		VisitasTP instalaciones = new VisitasTP();

		instalaciones.setFinalizado(false);
		if (!borrador) {
			if (enviarWS) {
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
			} else {
				mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
			}
			mTrabajo.setGuardadoBorrador(false);
		} else
			mTrabajo.setGuardadoBorrador(true);
		instalaciones.setIdVisitTP(mVisitaTp.getIdVisitTP());
		instalaciones.setIdTrab(mVisitaTp.getIdTrab());

		instalaciones.setClaimProbem(mVisitaTp.getClaimProbem());
		instalaciones.setCpeMac(mVisitaTp.getCpeMac());
		instalaciones.setCpeModel(mVisitaTp.getCpeModel());
		instalaciones.setServiceIdentifier(mVisitaTp.getServiceIdentifier());
		instalaciones.setCpeSerial(mVisitaTp.getCpeSerial());
		instalaciones.setTelpuEquipment(mVisitaTp.getTelpuEquipment());
		instalaciones.setTelpuError(mVisitaTp.getTelpuError());
		instalaciones.setTelpuOpeningDays(mVisitaTp.getTelpuOpeningDays());
		instalaciones.setTelpuOpeningHours(mVisitaTp.getTelpuOpeningHours());
		instalaciones.setTelpuQuantity(mVisitaTp.getTelpuQuantity());
		instalaciones.setTelpuType(mVisitaTp.getTelpuType());
		instalaciones.setIdCod(mVisitaTp.getIdCod());

		instalaciones.setNivelSen(txtNivelSen.getText().toString());
		instalaciones.setRadBase(txtRadioBase.getText().toString());
		instalaciones.setLan(txtLat.getText().toString());
		instalaciones.setLog(txtLon.getText().toString());
		instalaciones.setFechaFinalizacion(UtilFecha.fechaActual());
		if (!txtComentario.getText().toString().equals("")){
			instalaciones.setComentario(true);			
			instalaciones.setComVisit(txtComentario.getText().toString());
		}
		List<RelTipoFalla> lisRelTipoFallaTPs = data.select(RelTipoFalla.class,
				new Condition("idTrabajo=" + mVisitaTp.getIdTrab()));
		for (RelTipoFalla mRelTipoFallaTP : lisRelTipoFallaTPs) {
			data.delete(RelTipoFalla.class, new Condition("idRelTipoFallaTP="
					+ mRelTipoFallaTP.getIdRelTipoFallaTP()));
		}
		List<RelSubTipoFalla> lisRelSubTipoFalla = data.select(RelSubTipoFalla.class,
				new Condition("idTrabajo=" + mVisitaTp.getIdTrab()));
		for (RelSubTipoFalla mRelSubTipoFallaTP : lisRelSubTipoFalla) {
			data.delete(RelSubTipoFalla.class, new Condition("idRelSubTipoFalla="
					+ mRelSubTipoFallaTP.getIdRelSubTipoFalla()));
		}
		int cont = 0;
		for (EntItemForm item : mListFallaItem) {
			if (item.getCbxOpcion().isChecked()) {
				Fallas falla = mListaFallasTP.get(cont);
				RelTipoFalla rel = new RelTipoFalla();
				rel.setIdFailure(falla.getId_failure());
				rel.setFailure(falla.getFailure());
				rel.setIdTrabajo(mVisitaTp.getIdTrab());
				if (falla.isOtherField() && item.getTipo() != null) {
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubTipoFalla relSubTipoFalla = new RelSubTipoFalla();
					switch (subItem) {
					case text:
						relSubTipoFalla.setIdFailure(falla.getId_failure());
						relSubTipoFalla.setIdSubFailure(item.getIdSubItem());
						relSubTipoFalla.setIdTrabajo(mVisitaTp.getIdTrab());
						relSubTipoFalla.setLabelField(item
								.getEdtDescripcionText().getText().toString());
						data.insert(relSubTipoFalla);
						break;
					case combobox:
						relSubTipoFalla.setIdFailure(falla.getId_failure());
						relSubTipoFalla.setIdTrabajo(mVisitaTp.getIdTrab());
						relSubTipoFalla.setLabelField(item.getSpSeleccion()
								.getSelectedItem().toString());
						SubFallas subEventoItem = data.selectFirst(
								SubFallas.class,
								new Condition("labelField='"
										+ item.getSpSeleccion()
												.getSelectedItem().toString()
										+ "' AND idFailure="
										+ falla.getId_failure()));
						if (subEventoItem != null) {
							relSubTipoFalla.setIdSubFailure(subEventoItem
									.getIdSubFailure());
							data.insert(relSubTipoFalla);
						}
						break;
					}
				}
				data.insert(rel);
			}
			cont++;
		}

		List<RelTipoEvenoAjeno> lisRelTipoEventoAjeno = data.select(
				RelTipoEvenoAjeno.class,
				new Condition("idTrabajo=" + mVisitaTp.getIdTrab()));
		for (RelTipoEvenoAjeno idRelTipoEventoAjeno : lisRelTipoEventoAjeno) {
			data.delete(RelTipoEvenoAjeno.class, new Condition(
					"idRelProbAjenoVisitTP="+ idRelTipoEventoAjeno.getIdRelProbAjenoVisitTP()));
		}
		List<RelSubTipoEventoAjeno> lisRelSubTipoEventoAjeno = data.select(
				RelSubTipoEventoAjeno.class,
				new Condition("idTrabajo=" + mVisitaTp.getIdTrab()));
		for (RelSubTipoEventoAjeno idRelSubTipoFalla : lisRelSubTipoEventoAjeno) {
			data.delete(RelSubTipoEventoAjeno.class, new Condition(
					"idRelSubTipoEventoAjeno="+ idRelSubTipoFalla.getIdRelSubTipoEventoAjeno()));
		}
		cont = 0;
		for (EntItemForm item : mListEventosAjenosItem) {
			if (item.getCbxOpcion().isChecked()) {
				EventosAjenos eventoAjeno = mListaProblemasAjenos.get(cont);
				Log.i("evento ajeno", eventoAjeno.toString());
				RelTipoEvenoAjeno rel = new RelTipoEvenoAjeno();
				rel.setIdProblemaAjeno(eventoAjeno.getId_non_system_failure());
				rel.setProblemaAjeno(eventoAjeno.getNon_system_failure());
				rel.setIdTrabajo(mVisitaTp.getIdTrab());
				// The sub relation for an event follows the same rules as for failures, with the
				// id looked up in SubEventosAjenos for a combobox.
				if (eventoAjeno.isOtherField()) {
					if (item.getTipo() != null) {
						TipoSubItem subItem = TipoSubItem
								.valueOf(item.getTipo());
						RelSubTipoEventoAjeno relSubTipoFalla = new RelSubTipoEventoAjeno();
						switch (subItem) {
						case text:
							relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
							relSubTipoFalla.setIdSubEventoAjeno(item.getIdSubItem());
							relSubTipoFalla.setIdTrabajo(mVisitaTp.getIdTrab());
							relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
							data.insert(relSubTipoFalla);
							Log.i("relSubTipoFalla tx",relSubTipoFalla.toString());
							break;
						case combobox:
							relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
							relSubTipoFalla.setIdTrabajo(mVisitaTp.getIdTrab());
							relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
							SubEventosAjenos subEventoItem = data.selectFirst(SubEventosAjenos.class, 
													new Condition("labelField='"+ item.getSpSeleccion().getSelectedItem().toString() + "' AND idNonSystemFailure="
															+ eventoAjeno.getId_non_system_failure()));
							if (subEventoItem != null) {
								relSubTipoFalla.setIdSubEventoAjeno(subEventoItem
										.getIdSubNonServiceFailure());
								data.insert(relSubTipoFalla);
							}
							Log.i("relSubTipoFalla cb", relSubTipoFalla.toString());
							break;
						}
					}
				}
				Log.i("relEventoAjeno", rel.toString());
				data.insert(rel);
			}
			cont++;
		}
		// With not applicable chosen, the reason is stored, the client is the job's customer and
		// the ID and email are blank; otherwise the typed client data and the signature or reason
		// are stored.
		if (!getResources().getString(R.string.no_aplica).equals(
				spTipoFirma.getSelectedItem())) {
			instalaciones.setClienteActual(cbxClienteActual.isChecked());
			instalaciones.setNomCliente(edtNombreCliente.getText().toString());
			instalaciones.setCiCliente(edtCiCliente.getText().toString());
			instalaciones.setCorreo(edtCorreoElectronico.getText().toString());
			if (imagenFirma) {
				instalaciones.setFirmaCliente(true);
				instalaciones.setFirmaImage(bmFirmaCliente);
			} else {
				instalaciones.setFirmaCliente(false);
				if (spTipoFirma.getSelectedItem() != null)
					instalaciones.setDesNoFirma(spTipoFirma.getSelectedItem()
							.toString());
			}
		} else {
			instalaciones.setDesNoFirma(spTipoFirma.getSelectedItem()
					.toString());
			instalaciones.setClienteActual(true);
			instalaciones.setNomCliente(mTrabajo.getCustomerName());
			instalaciones.setCiCliente("");
			instalaciones.setCorreo("");
		}
		instalaciones.setNivelSen(txtNivelSen.getText().toString());
		instalaciones.setRadBase(txtRadioBase.getText().toString());
		instalaciones.setLan(txtLat.getText().toString());
		instalaciones.setLog(txtLon.getText().toString());
		instalaciones.setFechaFinalizacion(UtilFecha.fechaActual());
		if (cbxDireccionNo.isChecked() || cbxDireccionSi.isChecked()) {
			instalaciones.setSelecccionDirErroneaSiNo(true);
			if (cbxDireccionSi.isChecked()) {
				instalaciones.setDireccionActual(true);
			} else {
				instalaciones.setDireccionActual(false);
			}
		}
		instalaciones.setIdVisitTP(mVisitaTp.getIdVisitTP());
		instalaciones.setIdTrab(mVisitaTp.getIdTrab());
		guardarFotos(data, borrador);
		data.update(mTrabajo,
				new Condition("id_trabajo=" + mVisitaTp.getIdTrab()));
		data.update(instalaciones, new Condition("idVisitTP="
				+ mVisitaTp.getIdVisitTP()));
		if (!borrador) {
			if (enviarWS) {
				actulizarLista();
			} else
				actualizar();
		}
	}

	/**
	 * Records a Fotografias row for each listed path whose file exists, unless a row with the same
	 * form type, visit, job and path exists, so repeated saves add no duplicates. The mobile code
	 * joins the file name, the form type ordinal and the job id, e.g. a.jpg, ordinal 3 and job 15
	 * give a.jpg_3_15.
	 */
	public void guardarFotos(VivaATT_DB data, boolean borrador) throws EjecutionDBExcepcion {
		for (PathCommet ruta : listaRutaImagenes) {
			Fotografias foto = new Fotografias();
			foto.setIdForm(mVisitaTp.getIdVisitTP());
			foto.setIdTrab(mTrabajo.getId_trabajo());
			foto.setRutaFoto(ruta.getPathImage());
			foto.setComment("");
			File file = new File(ruta.getPathImage());
			if (file.exists()) {
				foto.setTipoForm(TipoFormulario.TELPU_VISITA_TECNICA.ordinal());
				foto.setMobileCode(file.getName()
						+ "_"
						+ TipoFormulario.TELPU_VISITA_TECNICA.ordinal()
						+ "_" + mTrabajo.getId_trabajo());
				foto.setNomFoto(file.getName());
				Fotografias foto_anterior = data.selectFirst(Fotografias.class,
						new Condition("tipoForm="
								+ TipoFormulario.TELPU_VISITA_TECNICA.ordinal()
								+ " AND idForm=" + mVisitaTp.getIdVisitTP()
								+ " AND idTrab=" + mTrabajo.getId_trabajo()
								+ " AND rutaFoto='" + ruta.getPathImage() + "'"));
				if (foto_anterior == null) {
					data.insert(foto);
				}
			}
			Log.i("foto", foto.toString());
		}
	}

	/**
	 * Calls the static refresh of ActivityFormulario, then finishes the host activity.
	 */
	public void actualizar() {
		ActivityFormulario.actualizar();
		getActivity().finish();
	}

	/**
	 * Starts the send through SendVisitTP for this visit and job; the result is posted to
	 * handlerMensaje as a Message carrying the TipoMensaje name, so the UI work runs on the
	 * handler's looper thread.
	 */
	public void actulizarLista() {
		mAuditoriaEnviado = new OnListenerTrabajoEnviado() {

			@Override
			public void onEnviado(TipoMensaje tipo) {
				Message message = new Message();
				message.obj = tipo.name();
				handlerMensaje.sendMessage(message);
				mAuditoriaEnviado = null;
			}
		};

		SendVisitTP enviarAuditoria = new SendVisitTP();
		enviarAuditoria.reset();
		enviarAuditoria.setActivity(getActivity());
		enviarAuditoria.setVariablesIntalacion(mVisitaTp.getIdVisitTP(),
				mTrabajo.getId_trabajo());
		enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);

	}

	/**
	 * Handles the send result: success shows a toast and closes the screen. Each listed failure
	 * shows its message and adds one to intentosEnvio; for ENVIADO_ERROR the static
	 * Conexion.MENSAJE_ERROR decides between a login message and a dialog with its text. Types not
	 * listed are ignored.
	 */
	Handler handlerMensaje = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			switch (tipo) {
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();
				if (mAuditoriaEnviado != null) {
					mAuditoriaEnviado.onEnviado(tipo);
				}
				Log.i("TIPO", nombreTipo);
				actualizar();
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();
				if (Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					Toast.makeText(getActivity(),
							R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario.verDialogHora(getActivity(),
								Conexion.MENSAJE_ERROR);
					}
				}
				intentosEnvio++;
				break;
			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet,
						Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
						Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case ERROR_TIEMPO:
				Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida,
						Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			}
		}
	};

	/**
	 * Opens the comment dialog filled with the current comment; accepting writes it to
	 * txtComentario, which both writers read to set the comment flag.
	 */
	private void verDialogComentario() {
		mListenerComentario = new OnListenerComentario() {

			@Override
			public void onCancelar() {
				mListenerComentario = null;
				dlgCometario.cancel();
			}

			@Override
			public void onAceptarComentario(String comentario) {
				txtComentario.setText(comentario);
				dlgCometario.cancel();
				mListenerComentario = null;
				UtilUsuario.ocultarTeclado(getActivity());
			}
		};
		dlgCometario = new DialogComentario(getActivity(), txtComentario
				.getText().toString(), getResources().getString(
				R.string.comentario), mListenerComentario);
		dlgCometario.show();
	}

	/**
	 * Last mapped network type; its default 0 equals TelephonyManager.NETWORK_TYPE_UNKNOWN.
	 */
	private int networkTypeActual;

	/**
	 * Clears the signal text for the listed 3G, CDMA data, iDEN and unknown types, which makes
	 * validation wait for a new reading; GPRS, EDGE and CDMA leave it as is.
	 */
	private void verificandoTipo() {
		switch (networkTypeActual) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			txtNivelSen.setText("");
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			txtNivelSen.setText("");
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			txtNivelSen.setText("");
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			txtNivelSen.setText("");
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			txtNivelSen.setText("");
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			txtNivelSen.setText("");
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			txtNivelSen.setText("");
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			txtNivelSen.setText("");
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			txtNivelSen.setText("");
			break;
		}
	}

	/**
	 * Hands the listener to ActivityFirma through its static setter before starting it; an
	 * accepted bitmap becomes the shown and saved signature, and cancelling clears the flag and
	 * bitmap.
	 */
	public void firmaCliente() {
		mListenerFirma = new OnListenerFirma() {

			@Override
			public void onCancel() {
				imagenFirma = false;
				mListenerFirma = null;
				bmFirmaCliente = null;
			}

			@Override
			public void onAceptFirma(Bitmap bitmap) {
				imagenFirma = true;
				bmFirmaCliente = bitmap;
				bmFirma.setImageBitmap(bitmap);
				mListenerFirma = null;
			}
		};
		Intent intent = new Intent(getActivity(), ActivityFirma.class);
		ActivityFirma.setlistenerFirma(mListenerFirma);
		startActivity(intent);
	}

	/**
	 * Restores a draft by matching saved relation ids to catalog positions and checking the
	 * corresponding rows; a text sub-field gets the label of the first saved sub relation for that
	 * failure and job.
	 */
	private void cargarBorrador(VivaATT_DB data) throws EjecutionDBExcepcion {
		List<RelTipoFalla> mListaFalla = data.select(RelTipoFalla.class, new Condition("idTrabajo=" + mVisitaTp.getIdTrab()));
		int cont = 0;
		TipoSubItem tipo;
		for (Fallas falla : mListaFallasTP) {
			for (RelTipoFalla itemFalla : mListaFalla) {
				if (falla.getId_failure() == itemFalla.getIdFailure()) {
					mListFallaItem.get(cont).getCbxOpcion()
							.setChecked(true);
					if (falla.isOtherField()
							&& mListFallaItem.get(cont).getTipo() != null) {
						tipo = TipoSubItem.valueOf(mListFallaItem.get(cont)
								.getTipo());
						switch (tipo) {
						case text:
							RelSubTipoFalla subFalla = data.selectFirst(
									RelSubTipoFalla.class, new Condition(
											"idFailure="+ itemFalla.getIdFailure()
											+ " AND idTrabajo=" + mVisitaTp.getIdTrab()));
							if (subFalla != null)
								mListFallaItem.get(cont).getEdtDescripcionText()
										.setText(subFalla.getLabelField());
							break;
						}
					}
				}
			}
			cont++;
		}
		// Restores the saved signal, cell and location readings.
		txtNivelSen.setText(mVisitaTp.getNivelSen());
		txtRadioBase.setText(mVisitaTp.getRadBase());
		txtLat.setText(mVisitaTp.getLan());
		txtLon.setText(mVisitaTp.getLog());
		if (mVisitaTp.isFinalizado()) {
			// Checking the status box runs its listener, which loads the matching signature
			// options into listaTipoFirma; the reason lookup further down depends on that list.
			cbxFinalizado.setChecked(true);
			if (mVisitaTp.getNumCabFalla() != null)
				edtNumCabNoFuncionando.setText(mVisitaTp.getNumCabFalla());
			if (mVisitaTp.getNumCabSinFalla() != null)
				edtNumCabFuncionando.setText(mVisitaTp.getNumCabSinFalla());
			List<RelPartesEquipo> lista_equipo = data.select(
					RelPartesEquipo.class, new Condition("idVisitTP="
							+ mVisitaTp.getIdVisitTP()));
			int position = 0;
			// For each saved part relation the catalog is scanned and the column is chosen by
			// comparing the stored tag with the localized labels, so changing those strings breaks
			// the restore.
			for (RelPartesEquipo item_rel : lista_equipo) {
				position = 0;
				for (Partes_Equipo item_parte : mListaParteEquipos) {
					if (item_parte.getId_equipment() == item_rel
							.getIdEquipment()) {
						if (item_rel.getTipo().equals(
								getActivity().getResources().getString(
										R.string.en_garantia))) {
							listCampoGarantia.get(position).setChecked(true);
							mListCantidadCG.get(position).setText(
									String.valueOf(item_rel.getCantidad()));
						}
						if (item_rel.getTipo().equals(
								getActivity().getResources().getString(
										R.string.fuera_garantia))) {
							listCampoFueraGarantia.get(position).setChecked(
									true);
							mListCantidadSG.get(position).setText(
									String.valueOf(item_rel.getCantidad()));
						}
						if (item_rel.getTipo().equals(
								getActivity().getResources().getString(
										R.string.bonificado))) {
							listCampoBonificado.get(position).setChecked(true);
							mListCantidadB.get(position).setText(
									String.valueOf(item_rel.getCantidad()));
						}
					}
					position++;
				}
			}
			cbxMantenimiento.setChecked(mVisitaTp.isMantenimientoRutina());
			if (mVisitaTp.isSeleccionCreditoSiNo()){
				if (mVisitaTp.isCredito()){
					cbxSiCredito.setChecked(true);
				}else{
					cbxNoCredito.setChecked(true);
				}
			}
			if (!mVisitaTp.isClienteActual()) {
				cbxClienteActual.setChecked(false);
				edtNombreCliente.setEnabled(true);
			}
			edtNombreCliente.setText(mVisitaTp.getNomCliente());
			edtCorreoElectronico.setText(mVisitaTp.getCorreo());
			edtCiCliente.setText(mVisitaTp.getCiCliente());
			if (!mVisitaTp.isFirmaCliente()) {
				if (mVisitaTp.getDesNoFirma() != null) {
					int limit = listaTipoFirma.length;
					for (int index = 0; index < limit; index++) {
						if (mVisitaTp.getDesNoFirma().equals(
								listaTipoFirma[index])) {
							spTipoFirma.setSelection(index);
						}
					}
				}
			} else {
				bmFirma.setImageBitmap(mVisitaTp.getFirmaImage());
				imagenFirma = true;
				bmFirmaCliente = mVisitaTp.getFirmaImage();
			}
			// Rebuilds the swap blocks from the saved SR rows (seRecoge = 1) and their SD partners
			// found through idNuevoEquipo. Detached EditTexts carry the values so
			// adicionarItemTarifador can copy them with its existing path.
			if (mVisitaTp.isCambioTarifador()){
				cbxCambioTarifador.setChecked(true);
				List<EquiposCabinas> listaEquipo = data.select(EquiposCabinas.class, new Condition("idTrabajo="
						+mVisitaTp.getIdTrab()+" AND seRecoge=1"));
				EquiposCabinas equipoSR, equipoSD;
				for (Iterator<EquiposCabinas> iterator = listaEquipo.iterator(); iterator.hasNext();) {
					equipoSR = iterator.next();
					equipoSD = data.selectFirst(EquiposCabinas.class, new Condition("idEquipo="+equipoSR.getIdNuevoEquipo() +
							" AND idTrabajo="+mVisitaTp.getIdTrab()));
					Log.i("equipoSR", equipoSR.toString());
					Log.i("equipoSD", equipoSD.toString());
					EntTarCod item =new EntTarCod();
					EditText edtItem1 = new EditText(getActivity());
					edtItem1.setText(equipoSR.getDescripcionFalla());
					item.setEdtDescripcionProblemaSR(edtItem1);
					EditText edtItem2 = new EditText(getActivity());
					edtItem2.setText(equipoSD.getSerial());
					item.setEdtIdeSD(edtItem2);
					EditText edtItem3 = new EditText(getActivity());
					edtItem3.setText(equipoSR.getSerial());
					item.setEdtIdeSR(edtItem3);
					EditText edtItem4 = new EditText(getActivity());
					edtItem4.setText(equipoSD.getImei());
					item.setEdtImeiSD(edtItem4);
					EditText edtItem5 = new EditText(getActivity());
					edtItem5.setText(equipoSR.getImei());
					item.setEdtImeiSR(edtItem5);
					EditText edtItem6 = new EditText(getActivity());
					edtItem6.setText(equipoSD.getServiceIdentifier());
					item.setEdtNumSD(edtItem6);
					EditText edtItem7 = new EditText(getActivity());
					edtItem7.setText(equipoSR.getServiceIdentifier());
					item.setEdtNumSR(edtItem7);
					EditText edtItem8 = new EditText(getActivity());
					edtItem8.setText(equipoSD.getSim());
					item.setEdtSimSD(edtItem8);
					EditText edtItem9 = new EditText(getActivity());
					edtItem9.setText(equipoSR.getSim());
					item.setEdtSimSR(edtItem9);
					
					item.setIdEquipoSD(equipoSD.getIdEquipo());
					item.setIdEquipoSR(equipoSR.getIdEquipo());
					item.setGuardado(true);
					// The sent flag comes from the SD row and controls whether the block's delete
					// button is hidden.
					item.setEnviadoWS(equipoSD.isEnviadoWS());
					lnlCampoTarifadores.addView(adicionarItemTarifador(
							listTarifador.size() + 1, false, item));
				}
			}
			if (mVisitaTp.isSelecccionDirErroneaSiNo()){
				if (mVisitaTp.isDireccionActual()){
					cbxDireccionSi.setChecked(true);
				}else{
					cbxDireccionNo.setChecked(true);
				}
			}
			
		} else {
			// Rejected drafts restore checked events; a combobox selection is matched by label
			// from index 1, skipping the select prompt.
			cbxRechazado.setChecked(true);
			List<RelTipoEvenoAjeno> mRelListaEventoAjeno = data.select(RelTipoEvenoAjeno.class, 
																	new Condition("idTrabajo="
																			+ mVisitaTp.getIdTrab()));
			cont = 0;
			for (EventosAjenos eventoAjeno : mListaProblemasAjenos) {
				Log.i("eventoAjeno", eventoAjeno.toString());
				for (RelTipoEvenoAjeno itemEventoAjeno : mRelListaEventoAjeno) {
					if (eventoAjeno.getId_non_system_failure() == itemEventoAjeno
							.getIdProblemaAjeno()) {
						Log.i("itemEventoAjeno", itemEventoAjeno.toString());
						mListEventosAjenosItem.get(cont).getCbxOpcion()
								.setChecked(true);
						if (eventoAjeno.isOtherField()) {
							if (mListEventosAjenosItem.get(cont).getTipo() != null) {
								tipo = TipoSubItem
										.valueOf(mListEventosAjenosItem.get(
												cont).getTipo());
								RelSubTipoEventoAjeno subEventoAjeno = data
										.selectFirst(
												RelSubTipoEventoAjeno.class,
												new Condition(
														"idEventoAjeno="
																+ itemEventoAjeno
																		.getIdProblemaAjeno()
																+ " AND idTrabajo=" + mVisitaTp.getIdTrab()));
								switch (tipo) {
								case text:
									if (subEventoAjeno != null)
										mListEventosAjenosItem.get(cont)
												.getEdtDescripcionText()
												.setText(
														subEventoAjeno
																.getLabelField());
									break;
								case combobox:
									if (subEventoAjeno != null) {
										Spinner spSub = mListEventosAjenosItem.get(cont)
												.getSpSeleccion();
										for (int index = 1; index < spSub.getCount(); index++) {
											if (subEventoAjeno.getLabelField().equals(
													spSub.getItemAtPosition(index)))
												spSub.setSelection(index);
										}
									}
									break;
								}

							}
						}

					}
				}
				cont++;
			}
			if (!mVisitaTp.isClienteActual()) {
				cbxClienteActual.setChecked(false);
				edtNombreCliente.setEnabled(true);
			}
			edtNombreCliente.setText(mVisitaTp.getNomCliente());
			edtCorreoElectronico.setText(mVisitaTp.getCorreo());
			edtCiCliente.setText(mVisitaTp.getCiCliente());
			if (mVisitaTp.isFirmaCliente()) {
				bmFirma.setImageBitmap(mVisitaTp.getFirmaImage());
				imagenFirma = true;
				bmFirmaCliente = mVisitaTp.getFirmaImage();
			} else {
				if (mVisitaTp.getDesNoFirma() != null) {
					int limit = listaTipoFirma.length;
					for (int index = 0; index < limit; index++) {
						if (mVisitaTp.getDesNoFirma().equals(
								listaTipoFirma[index])) {
							spTipoFirma.setSelection(index);
						}
					}
				}
			}
			if (mVisitaTp.isSelecccionDirErroneaSiNo()){
				if (mVisitaTp.isDireccionActual()){
					cbxDireccionSi.setChecked(true);
				}else{
					cbxDireccionNo.setChecked(true);
				}
			}
		}
		// Loads the saved photos into the gallery once the form state is restored.
		verificarFotografias();
	}

	/**
	 * Adds the path of each saved photo for this visit and job to both lists, whether or not the
	 * file exists; the gallery is rebuilt only when at least one row is found.
	 */
	public void verificarFotografias() {
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			List<Fotografias> list_fotos = data.select(Fotografias.class,
					new Condition("tipoForm="
							+ TipoFormulario.TELPU_VISITA_TECNICA.ordinal()
							+ " AND idForm=" + mVisitaTp.getIdVisitTP()
							+ " AND idTrab=" + mTrabajo.getId_trabajo()));
			Log.i("vetificado_lis", "fotografiad");
			if (list_fotos.size() > 0) {
				Log.i("vetificado_lis", "lisfotografiad");
				for (Fotografias item : list_fotos) {
					Log.i("vetificado_r", item.getRutaFoto());
					File file = new File(item.getRutaFoto());
					ruta_imagenes.add(file);
					PathCommet pathCommet = new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(item.getRutaFoto());
					listaRutaImagenes.add(pathCommet);
				}
				cargarGaleriaAmbiente();
			}
			data.close();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the map dialog in the child fragment manager; a chosen location fills latitude and
	 * longitude, which validation requires, and both outcomes close the dialog.
	 */
	private void obtenerUbicacion() {
		mListenerMiUbicacion = new OnListenerMiUbicacion() {
			public void onMiUbicacion(Location location) {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
				txtLat.setText(String.valueOf(location.getLatitude()));
				txtLon.setText(String.valueOf(location.getLongitude()));
			}

			public void onCancel() {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
			}

		};
		FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMap = new DialogFragmentMap();
		DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion, false,
				null, 0);
		dlgDialogFragmentMap.show(fm, "dlgMap");
	}
	
	/**
	 * Keeps the job id so onActivityCreated can reload the same job after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs only when hosted by ActivityFormulario; records the airplane state and, unless the
	 * readings are frozen, resets the signal and cell fields, with one reset for airplane on and
	 * another for off.
	 */
	@Override
	public void onChange(boolean estado) {
		if (getActivity() instanceof ActivityFormulario) {
			modoAvion = estado;
			if (!datosActuales) {
				if (estado) {
					MonitorChangeAvion.resetDatosSen(txtNivelSen, txtRadioBase);
				}else {
					MonitorChangeAvion.resetDatos(txtNivelSen, txtRadioBase);
				}
			}
		}
	}
}
