/*
 * Runs the screen where a technician fills in, saves and sends a wireless installation form for
 * one job, whose id comes from the fragment arguments. onActivityCreated reads the job, its
 * installation record, the user and the catalogue lists from the local database, then builds rows
 * for equipment parts and external events and reloads a saved draft. The finished and rejected
 * checkboxes work as an exclusive pair and choose which sections are shown, which checks
 * verificarDatosForm runs and which save method guardarDatos_DB calls. A save passes through two
 * confirmation dialogs and then writes rows; a final save either starts the upload, whose outcome
 * reaches handlerMensaje, or closes the activity. Several lists are kept in step by index: each
 * event with its row holder, each equipment part with its text box, and each gallery file with its
 * path entry.
 */
package com.zenlavia.solutionviva.fragment;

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

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityFirma;
import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstalacionWimax;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.Sujecion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogComentario;
import com.zenlavia.solutionviva.dialog.DialogFirma;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.CategoriaForm;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.fragment.mod.UtilForm;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendInstalacionWimax;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilAnim;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemEquipoMaterial;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentFormInstalacionWimax extends Fragment {

	/**
	 * Request code given to UtilImage.capturarImagen by all three camera buttons; the calls differ
	 * only in the photo-type argument (0 or one of the two Conexion state constants).
	 */
	private static int CAPTURAR_FOTO = 10;
	private View mView;
	/**
	 * Job id taken from the saved state or from the arguments; used only to load the job and
	 * installation rows in onActivityCreated.
	 */
	private long idTrabajo;
	private Trabajos mTrabajo;
	private Usuarios mUsuario;
	private TextView txtNumFormulario;
	private TextView txtNumTac;
	private TextView txtNumBoleta;
	private TextView txtFechaLimite;
	private TextView txtTiempoRestante;
	private TextView txtDatosVisita;
	private TextView txtNomCliente;
	private TextView txtTelReferencia;
	private TextView txtCiudadAsl;
	private TextView txtDireccion;
	private TextView txtFechaReclamo;
	private TextView txtEntidadConsumo;
	private TextView txtNombreUsuario;
	private TextView txtCiUsuario;
	private TextView txtGrupoUsuario;
	private TextView txtFechaActual;
	private TextView txtLatitud;
	private TextView txtLongitud;
	private TextView txtComentario;
	private ImageView imgFirmaCliente;
	private ImageView imgFotoEstadoUno;
	private ImageView imgFotoEstadoDos;
	private ImageView imgComentario;
	private Gallery glFotografias;
	/**
	 * Holders for the material text boxes, one per entry of mListParteEquipoMaterial and in the
	 * same order, so index i of both lists refers to the same part when saving or reloading a
	 * draft.
	 */
	private List<EntItemEquipoMaterial> mListEntItemEquipoMaterial;
	private Spinner spTipoFirma;
	private EditText edtCiCliente;
	private EditText edtCorreoElectronico;
	private EditText edtNombreCliente;
	private EditText edtUbicacionEquipo;
	private EditText edtObsDireccionErronea;
	private EditText edtObsPcReqMinimos;
	private EditText edtOtroTipoSujecion;
	private EditText edtMac;
	private EditText edtSerial;
	private CheckBox cbxClienteActual;
	private CheckBox cbxpcReqMinimosNo;
	private CheckBox cbxpcReqMinimosSi;
	private CheckBox cbxFinalizado;
	private CheckBox cbxRechazado;
	private CheckBox cbxDireccionCorrectaNo;
	private CheckBox cbxDireccionCorrectaSi;
	private CheckBox cbxIndoor;
	private CheckBox cbxOutdoor;
	private CheckBox cbxEquipoOperableOK;
	private CheckBox cbxCambioTipoConexion;
	private TableLayout tbCampoDatoUsuarioItem;
	private TableLayout tbCampoItemsEventosAjenos;
	private TableLayout tbCampoMaterial;
	private LinearLayout lnlCampoDatosUsuario;
	private LinearLayout lnlCampoDatosCliente;
	private LinearLayout lnlCampoEstadoSen;
	private LinearLayout lnlCampoEventosAjenos;
	private LinearLayout lnlCampoFechaFinalizacion;
	private LinearLayout lnlCampoFirma;
	private LinearLayout lnlCampoDetalleAtencion;
	private LinearLayout lnlCampoDetalleAtencionDirCorrecta;
	private LinearLayout lnlCampoUbicacion;
	private LinearLayout lnlCamposFoto;
	private LinearLayout lnlCampoFotografias;
	private LinearLayout lnlCampoBtnFoto;
	private LinearLayout lnlCampoComentario;
	private LinearLayout lnlCampoSujecion;
	private Button btnBuscarMiUbicacion;
	private Button btnFotoEstadoUno;
	private Button btnFotoEstadoDos;
	private Button btnAgregar;
	private Button btnBorrarFirma;
	private Button btnGuardar;
	private LinearLayout btnAgregarFoto;
	private LinearLayout btnSeleccionarImagen;
	private Spinner spDatosVisita;
	/**
	 * True only after an accepted signature (or a reloaded draft that had one); reestablecerFirma
	 * and a cancelled signature set it back to false, and save methods read it to choose between
	 * bitmap and signature-type text.
	 */
	private boolean blnFotoFirma;
	/**
	 * Set once a photo path is received or reloaded from a draft with an existing file; the
	 * finished-form check demands both state flags.
	 */
	private boolean blnFotoEstadoSenUno;
	private boolean blnFotoEstadoSenDos;
	/**
	 * File paths of the two state photos, copied into the installation record on every finished
	 * save, drafts included.
	 */
	private String rutaFotoEstadoSenUno;
	private String rutaFotoEstadoSenDos;
	/**
	 * Array copy of ruta_imagenes, because GalleryAdapter and DialogImagen take a File array
	 * rather than a list.
	 */
	private File[] imagenes;
	private DialogImagen dglFotos;
	private Spinner spTipoSujecion;
	private List<Sujecion> mListSujecion;
	private List<Partes_Equipo> mListParteEquipoMaterial;
	private List<EventosAjenos> mListEventosAjenos;
	/**
	 * Row holders for external events, in the same order as mListEventosAjenos, so a position
	 * picks the checkbox and sub-field for the event at the same index.
	 */
	private List<EntItemForm> mListEventosAjenosItem;
	private String[] listaTipoFirma;
	private String[] listaTipoSujecion;
	private String[] listaDatosVisita;
	/**
	 * True while the chosen fastener has an extra free-text field; guardarFinalizadoInstalacionW
	 * stores that text only when this is set.
	 */
	private boolean blnOtroTipoSujecion;
	private Bitmap bmFirmaCliente;
	/**
	 * Gallery files; each add or rebuild also adds a matching PathCommet to listaRutaImagenes, and
	 * guardarFotos saves from that second list.
	 */
	private List<File> ruta_imagenes;
	private List<PathCommet> listaRutaImagenes;
	/**
	 * Paths the user removed in the image dialog, queued for eliminarFotos to delete from the
	 * database and disk.
	 */
	List<String> listEliminarfoto;
	private InstalacionWimax mInstalacionWimax;
	private OnListenerMiUbicacion mListenerMiUbicacion;
	private DialogFragmentMap dlgDialogFragmentMap;
	private DialogFirma dlgFirma;
	private OnListenerFirma mListenerFirma;
	private OnListenerImagenes mListenerImagenes;
	private OnListenerDialogInf mDialogInf;
	private OnListenerDialogInf mListenerDialogInf;
	private DialogInformacion dlgInf;
	private OnListenerTrabajoEnviado mAuditoriaEnviado;
	/**
	 * Starts at 1 and grows by one for each failed send outcome handled by handlerMensaje;
	 * verDialogGuar changes its dialog once the count passes 3.
	 */
	private int intentosEnvio = 1;
	private OnListenerComentario mListenerComentario;
	private DialogComentario dlgComentario;

	/**
	 * Stores the job id in the arguments under Conexion.str_ID_TRABAJO, the key onActivityCreated
	 * reads back.
	 */
	public static FragmentFormInstalacionWimax newInstance(long idTrabajo) {
		FragmentFormInstalacionWimax f = new FragmentFormInstalacionWimax();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		f.setArguments(b);

		return f;
	}

	/**
	 * Inflates the layout and binds every view through initVar before returning, because
	 * onActivityCreated fills those views right after.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_form_instalacion_wimax, container, false);
		initVar();
		return mView;
	}

	/**
	 * Loads all data once the host activity exists; the order matters because later steps read
	 * fields set by earlier ones.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A saved state takes priority; otherwise the id set by newInstance is used.
		if (savedInstanceState != null) {
			idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
		} else {
			idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
		}
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();

			// Both lookups use selectFirst with a condition on the job id, so only the first
			// matching row of each table is used.
			mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo=" + idTrabajo));

			mInstalacionWimax = data.selectFirst(InstalacionWimax.class, new Condition("idTrabajo=" + idTrabajo));

			mUsuario = UtilUsuario.recuperarUsuario(getActivity());

			// Fastener catalogue limited to enabled WIMAX installation entries; llenarTipoSujecion
			// shows them behind a placeholder, so spinner position p maps to list index p-1.
			mListSujecion = data.select(Sujecion.class, new Condition("consumptionEntityType='" + TipoFormSimple.WIMAX.name() + "' AND audEnabled=1 AND category='" + CategoriaForm.INSTALACIÓN.name() + "'"));

			// Equipment parts for the material table, with the same type, category and enabled
			// filter expressed in this table's column names.
			mListParteEquipoMaterial = data.select(Partes_Equipo.class, new Condition("consumption_entity_type='" + TipoFormSimple.WIMAX.name() + "' AND category='" + CategoriaForm.INSTALACIÓN.name() + "' AND aud_enabled=1"));
			
			// cargarEquipo reads mInstalacionWimax, so it must come after that record is loaded;
			// the event rows and the general data (spinners, material rows) must exist before
			// cargarBorrador writes into them.
			cargarEquipo(data);
			cargarDatosEventosAjenos(data);
			cargarDatosGenerales();

			// Draft values are restored only when the job row was last saved as a draft; the
			// connection stays open for cargarBorrador and is closed afterwards.
			if (mTrabajo.isGuardadoBorrador()) {
				cargarBorrador(data);
			}
			data.close();
		} catch (EjecutionDBExcepcion e) {
			// On a database error the stack trace is printed and the form stays partly filled.
			e.printStackTrace();
		}
	}

	/**
	 * Binds views and wires listeners; the paired checkboxes form exclusive toggles where each
	 * listener sets its partner to the opposite state, and because setChecked only calls a
	 * listener when the state changes, the bounce stops after one step (checking Indoor unchecks
	 * Outdoor, whose listener then sets Indoor true, already true, so nothing further fires).
	 */
	private void initVar() {
		txtNumFormulario = (TextView) mView.findViewById(R.id.txtNumFormFI);
		txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		txtNumBoleta = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		txtTiempoRestante = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);
		txtNomCliente = (TextView) mView.findViewById(R.id.txtNombreComercializadorDatComInsW);
		txtTelReferencia = (TextView) mView.findViewById(R.id.txtTelefonoRefDatComInsW);
		txtCiudadAsl = (TextView) mView.findViewById(R.id.txtCiudadAslDatComInsW);
		txtDireccion = (TextView) mView.findViewById(R.id.txtDireccionDatComInsW);
		txtFechaReclamo = (TextView) mView.findViewById(R.id.txtFechaIngresoFInstW);
		txtEntidadConsumo = (TextView) mView.findViewById(R.id.txtEntidadConsumoFInstW);
		txtDatosVisita = (TextView) mView.findViewById(R.id.txtDatoVisitaFInstW);

		lnlCampoDetalleAtencion = (LinearLayout) mView.findViewById(R.id.lnlCampoDetalleAtencionFInstW);
		lnlCampoDatosCliente = (LinearLayout) mView.findViewById(R.id.lnlCampoDatosClienteFInstW);
		lnlCampoDatosUsuario = (LinearLayout) mView.findViewById(R.id.lnlCampoDatosUsuarioFInstW);
		lnlCampoEstadoSen = (LinearLayout) mView.findViewById(R.id.lnlCampoValoresSenFInstW);
		lnlCampoEventosAjenos = (LinearLayout) mView.findViewById(R.id.lnlCampoEventosAjenosFInstW);
		lnlCampoFechaFinalizacion = (LinearLayout) mView.findViewById(R.id.lnlCampoFinalizacionFInstW);
		lnlCampoUbicacion = (LinearLayout) mView.findViewById(R.id.lnlCampoUbicacionFInstW);
		lnlCampoFotografias = (LinearLayout) mView.findViewById(R.id.lnlCampoFotoFInstW);
		lnlCampoFirma = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);
		lnlCampoDetalleAtencionDirCorrecta = (LinearLayout) mView.findViewById(R.id.lnlCampoDetalleAtencionDirCorrectaFinstW);
		
		tbCampoMaterial = (TableLayout) mView.findViewById(R.id.tbCampoMaterialFInstW);
		tbCampoDatoUsuarioItem = (TableLayout) mView.findViewById(R.id.tbCampoUsuarioItemDCT);
		tbCampoItemsEventosAjenos = (TableLayout) mView.findViewById(R.id.tbCampoItemEventoAjenoFInstW);
		
		cbxClienteActual = (CheckBox) mView.findViewById(R.id.cbxRepetirDatosClienteDCT);
		cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);

		btnAgregar = (Button) mView.findViewById(R.id.btnAgregarCambioFVisitTW);
		btnBorrarFirma = (Button) mView.findViewById(R.id.btnBorrarFirmaDCT);
		btnBuscarMiUbicacion = (Button) mView.findViewById(R.id.btnBuscarUbicacionDatUbi);
		btnFotoEstadoUno = (Button) mView.findViewById(R.id.btnEstadoSenOneFInstW);		
		btnFotoEstadoDos = (Button) mView.findViewById(R.id.btnEstadoSenDosFIntW);
		btnGuardar = (Button) mView.findViewById(R.id.btnGuardarFFInstW);

		edtCiCliente = (EditText) mView.findViewById(R.id.edtCiComDCT);
		edtCorreoElectronico = (EditText) mView.findViewById(R.id.edtCorreoElectronicoDCT);
		edtNombreCliente = (EditText) mView.findViewById(R.id.edtNomComDCT);

		txtFechaActual = (TextView) mView.findViewById(R.id.txtFechaFinalizacionFechFin);
		txtLatitud = (TextView) mView.findViewById(R.id.txtLatitudDatUbi);
		txtLongitud = (TextView) mView.findViewById(R.id.txtLongitudDatUbi);

		imgFirmaCliente = (ImageView) mView.findViewById(R.id.imgFirmaDCT);
		imgFotoEstadoUno = (ImageView) mView.findViewById(R.id.imgValorSenUnoFInstW);
		imgFotoEstadoDos = (ImageView) mView.findViewById(R.id.imgValorSenDosFInstW);

		spTipoFirma = (Spinner) mView.findViewById(R.id.spTipoFirmaDCT);

		txtNombreUsuario = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		txtCiUsuario = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		txtGrupoUsuario = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);

		lnlCamposFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoFotografiaFVisitTW);
		lnlCampoSujecion = (LinearLayout) mView.findViewById(R.id.lnlCampoSujecionFVisitW);		
		btnAgregarFoto = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
		lnlCampoBtnFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoBtnsFi);
		btnSeleccionarImagen = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);
		lnlCampoComentario = (LinearLayout) mView.findViewById(R.id.lnlCampoComentarioFInsW);

		txtComentario = (TextView) mView.findViewById(R.id.txtComentarioItemCom);
		imgComentario = (ImageView) mView.findViewById(R.id.imgComentarioItemCom);
		// The comment icon opens the comment dialog, whose text ends up in txtComentario, which
		// both save methods read.
		imgComentario.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				verDialogComentario();
			}
		});

		glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);

		edtOtroTipoSujecion = (EditText) mView.findViewById(R.id.edtOtroFInstW);
		
		// The box is checked before its listener is attached further down, so the client fields
		// are not cleared here; cargarDatosGenerales fills the locked name from the job.
		edtNombreCliente.setEnabled(false);
		cbxClienteActual.setChecked(true);

		// Before leaving for the camera, the form is saved as a draft with the current
		// finished/rejected choice, so the job is marked as a draft and onActivityCreated can
		// restore the entries; a draft save neither sends nor closes the screen.
		btnAgregarFoto.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
				UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO, TipoFormulario.WIMAX_INSTALACION.name(), 0, "");
			}
		});

		// Same draft save before picking an existing image; the result is reported with
		// Conexion.SELECT_IMAGE instead of CAPTURAR_FOTO.
		btnSeleccionarImagen.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
				UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE, TipoFormulario.WIMAX_INSTALACION.name(), 0, "");
			}
		});

		btnBorrarFirma.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				reestablecerFirma();
			}
		});

		btnBuscarMiUbicacion.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				obtenerUbicacion();
			}
		});

		// State photo one uses the same draft-then-capture sequence, tagged with
		// Conexion.TIPO_FOTO_ESTADO_UNO_IW so the result can be told apart from gallery photos.
		btnFotoEstadoUno.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
				UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO, TipoFormulario.WIMAX_INSTALACION.name(), Conexion.TIPO_FOTO_ESTADO_UNO_IW, "");
			}
		});

		btnFotoEstadoDos.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
				UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO, TipoFormulario.WIMAX_INSTALACION.name(), Conexion.TIPO_FOTO_ESTADO_DOS_IW, "");
			}
		});

		// Saving always starts with validation; the dialogs only open when every check passes.
		btnGuardar.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				verificarDatosForm();
			}
		});

		// Checked means the job's own customer signs, so the name comes from the job and is
		// locked; unchecked clears the name and unlocks it for another person. Both states clear
		// the CI and email fields.
		cbxClienteActual.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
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

		// Both states reveal the sections shared by the two outcomes; checking shows the finished
		// layout and unchecks Rechazado, while unchecking checks Rechazado, whose listener then
		// switches to the rejected layout, so after the first click exactly one of the pair stays
		// checked.
		cbxFinalizado.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				lnlCampoDatosCliente.setVisibility(View.VISIBLE);
				lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
				lnlCampoUbicacion.setVisibility(View.VISIBLE);
				lnlCampoFechaFinalizacion.setVisibility(View.VISIBLE);
				lnlCampoFotografias.setVisibility(View.VISIBLE);
				lnlCampoComentario.setVisibility(View.VISIBLE);
				if (isChecked) {
					lnlCampoDetalleAtencionDirCorrecta.setVisibility(View.VISIBLE);
					cbxRechazado.setChecked(false);
					lnlCampoEventosAjenos.setVisibility(View.GONE);
					UtilAnim.expand(lnlCampoDetalleAtencion);
					lnlCampoEstadoSen.setVisibility(View.VISIBLE);
					// Each time the form is marked finished, the signature-type spinner gets a
					// fresh adapter with the finished list, so a choice made under the rejected
					// list is dropped.
					llenarTipoFirmaFinalizado();
				} else {
					cbxRechazado.setChecked(true);
				}
			}
		});

		// Mirror of the finished listener: checking hides the attention detail and state-photo
		// sections, expands the external-events list and loads the rejected signature types.
		cbxRechazado.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				lnlCampoDatosCliente.setVisibility(View.VISIBLE);
				lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
				lnlCampoUbicacion.setVisibility(View.VISIBLE);
				lnlCampoFechaFinalizacion.setVisibility(View.VISIBLE);
				lnlCampoFotografias.setVisibility(View.VISIBLE);
				lnlCampoComentario.setVisibility(View.VISIBLE);
				if (isChecked) {
					lnlCampoDatosCliente.setVisibility(View.VISIBLE);
					cbxFinalizado.setChecked(false);
					lnlCampoDetalleAtencion.setVisibility(View.GONE);
					lnlCampoEstadoSen.setVisibility(View.GONE);
					UtilAnim.expand(lnlCampoEventosAjenos);
					lnlCampoEventosAjenos.setVisibility(View.VISIBLE);
					llenarTipoFirmaRechazado();
				} else {
					cbxFinalizado.setChecked(true);
				}
			}
		});

		imgFirmaCliente.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				firmaCliente();
			}
		});

		spDatosVisita = (Spinner) mView.findViewById(R.id.spDatosVisitaFInstW);
		spTipoSujecion = (Spinner) mView.findViewById(R.id.spTipoSujecionFInstW);
		cbxDireccionCorrectaNo = (CheckBox) mView.findViewById(R.id.cbxDireccionCorrectaNoFInstW);
		cbxDireccionCorrectaSi = (CheckBox) mView.findViewById(R.id.cbxDireccionCorrectaSiFInstW);
		cbxpcReqMinimosNo = (CheckBox) mView.findViewById(R.id.cbxPcReqMinimoFInstW);
		cbxpcReqMinimosSi = (CheckBox) mView.findViewById(R.id.cbxPcReqMinimoSiFInstW);
		cbxIndoor = (CheckBox) mView.findViewById(R.id.cbxIndoorFInstW);
		cbxOutdoor = (CheckBox) mView.findViewById(R.id.cbxOutdoorFInstW);
		cbxEquipoOperableOK = (CheckBox) mView.findViewById(R.id.cbxSedejaEquipoOKFInstW);
		cbxCambioTipoConexion = (CheckBox) mView.findViewById(R.id.cbxCambioTipoConexionFInstW);
		edtObsDireccionErronea = (EditText) mView.findViewById(R.id.edtObsDireccionCorrectaFInstW);
		edtObsPcReqMinimos = (EditText) mView.findViewById(R.id.edtObsPCReqMinFInstW);
		
		edtSerial = (EditText) mView.findViewById(R.id.edtSerialFInstW);
		edtMac = (EditText) mView.findViewById(R.id.edtMacFInstW);
		edtUbicacionEquipo = (EditText) mView.findViewById(R.id.edtUbicacionEquipoFInstW);

		// A wrong address hides the client data and the correct-address detail section; unchecking
		// flips the partner so one answer stays selected.
		cbxDireccionCorrectaNo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					lnlCampoDatosCliente.setVisibility(View.GONE);
					cbxDireccionCorrectaSi.setChecked(false);
					lnlCampoDetalleAtencionDirCorrecta.setVisibility(View.GONE);
				} else {
					cbxDireccionCorrectaSi.setChecked(true);
				}
			}
		});

		cbxDireccionCorrectaSi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbxDireccionCorrectaNo.setChecked(false);
					lnlCampoDatosCliente.setVisibility(View.VISIBLE);
					lnlCampoDetalleAtencionDirCorrecta.setVisibility(View.VISIBLE);
				} else {
					cbxDireccionCorrectaNo.setChecked(true);
				}
			}
		});

		// Exclusive yes/no pair for the PC minimum-requirements answer; only the "Si" box is read
		// when saving.
		cbxpcReqMinimosNo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbxpcReqMinimosSi.setChecked(false);
				} else {
					cbxpcReqMinimosSi.setChecked(true);
				}
			}
		});

		cbxpcReqMinimosSi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbxpcReqMinimosNo.setChecked(false);
				} else {
					cbxpcReqMinimosNo.setChecked(true);
				}
			}
		});

		// Indoor and Outdoor form an exclusive pair and the fastener section is shown only for
		// Outdoor, which is also the only case where the fastener is validated and saved.
		cbxIndoor.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbxOutdoor.setChecked(false);
					lnlCampoSujecion.setVisibility(View.GONE);
				} else {
					cbxOutdoor.setChecked(true);
					lnlCampoSujecion.setVisibility(View.VISIBLE);
				}
			}
		});

		cbxOutdoor.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbxIndoor.setChecked(false);
					lnlCampoSujecion.setVisibility(View.VISIBLE);
				} else {
					cbxIndoor.setChecked(true);
					lnlCampoSujecion.setVisibility(View.GONE);
				}
			}
		});
		// Photo state starts empty; the gallery lists are created here so setRutaFoto and
		// verificarFotografias can append to them, and the fastener section stays hidden until
		// Outdoor is chosen.
		blnFotoEstadoSenUno = false;
		blnFotoEstadoSenDos = false;
		ruta_imagenes = new ArrayList<File>();
		listaRutaImagenes = new ArrayList<PathCommet>();
		listEliminarfoto = new ArrayList<String>();
		lnlCampoSujecion.setVisibility(View.GONE);		
	}

	/**
	 * Fills the read-only header and user data from mTrabajo, mInstalacionWimax and mUsuario, then
	 * builds the visit, fastener and material widgets that cargarBorrador later sets.
	 */
	private void cargarDatosGenerales() {
		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mInstalacionWimax.getIdCod());

		UtilCont utl = new UtilCont();
		// UtilCont writes the deadline and remaining time into the two text views, computed from
		// the job's maximum attention hours and its start date.
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);

		txtDatosVisita.setText(mTrabajo.getTacAction());

		txtNomCliente.setText(mTrabajo.getCustomerName());
		txtTelReferencia.setText(mTrabajo.getCustomerPhone());
		// Locality and ASL share one text view, joined by a slash.
		txtCiudadAsl.setText(mTrabajo.getCustomerLocality() + "/" + mTrabajo.getCustomerAsl());

		edtNombreCliente.setText(mTrabajo.getCustomerName());

		txtFechaReclamo.setText(mTrabajo.getStartDate());
		txtEntidadConsumo.setText(mTrabajo.getConsumptionEntityId());
		txtDireccion.setText(mTrabajo.getCustomerAddress());

		txtNombreUsuario.setText(mUsuario.getNomUsuario() + " " + mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());

		// Shows the current date as the finish date; the save methods store their own
		// UtilFecha.fechaActual() value instead of this text.
		txtFechaActual.setText(UtilFecha.fechaActualSH());

		cargarDatosVisita();
		llenarTipoSujecion();
		llenarMaterial();
	}

	/**
	 * Prefills serial and MAC from the equipment row of this job when one exists; otherwise the
	 * fields stay empty and the finished-form checks demand them.
	 */
	private void cargarEquipo(VivaATT_DB data) throws EjecutionDBExcepcion {
		EquiposCPE equipo = data.selectFirst(EquiposCPE.class, new Condition("idTrabajo=" + mInstalacionWimax.getIdTrabajo()));
		
		if(equipo != null){
			edtSerial.setText(equipo.getSerial());
			edtMac.setText(equipo.getMac());
		}
	}
	
	/**
	 * Rebuilds the external-event table from enabled WIMAX installation events sorted by
	 * orderField; the ORDER BY clause travels inside the condition text.
	 */
	private void cargarDatosEventosAjenos(VivaATT_DB data) throws EjecutionDBExcepcion {
		tbCampoItemsEventosAjenos.removeAllViews();

		mListEventosAjenos = new ArrayList<EventosAjenos>();
		List<EventosAjenos> mListEvento = data.select(EventosAjenos.class, new Condition("consumption_entity_type='" + TipoFormSimple.WIMAX.name() + "' AND category='" + CategoriaForm.INSTALACIÓN.name() + "' AND aud_enabled=1 ORDER BY orderField ASC"));

		mListEventosAjenosItem = new ArrayList<EntItemForm>();
		int cont = 0;
		for (EventosAjenos evento : mListEvento) {
			// Each event gets its running index as position and is added to mListEventosAjenos
			// right after its row holder, keeping both lists aligned from index 0.
			adicionarItemEventoAjeno(evento, cont, data);
			mListEventosAjenos.add(evento);
			cont++;
		}
	}

	/**
	 * Adds one checkbox row for an event and, for events with an extra field, a hidden sub-row
	 * (text box or combobox) right below it; the holder is appended last, so its index equals
	 * position only when rows are added in sequence as cargarDatosEventosAjenos does.
	 */
	public void adicionarItemEventoAjeno(final EventosAjenos resolucion, final int position, VivaATT_DB data) throws EjecutionDBExcepcion {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
		TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
		CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);

		txtItem.setText(resolucion.getNon_system_failure());

		// The listener looks up its own holder by position at click time, since the holder and its
		// sub-row are created after the listener is attached; it toggles the sub-row only for
		// events with an extra field.
		cbxOpcion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (resolucion.isOtherField() && resolucion.isAud_enabled()) {
					if (mListEventosAjenosItem.get(position).getLnlCampo() != null) {
						if (isChecked) {
							mListEventosAjenosItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
						} else {
							mListEventosAjenosItem.get(position).getLnlCampo().setVisibility(View.GONE);
						}
					}
				}
			}
		});

		EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		tbCampoItemsEventosAjenos.addView(vi);

		// The sub-field type comes from the first SubEventosAjenos row of the event; if no row
		// exists, the event has a checkbox but no sub-row, and the holder's type stays unset.
		if (resolucion.isOtherField() && resolucion.isAud_enabled()) {
			SubEventosAjenos subFalla = data.selectFirst(SubEventosAjenos.class, new Condition("idNonSystemFailure=" + resolucion.getId_non_system_failure()));

			if (subFalla != null) {
				// valueOf throws IllegalArgumentException when the stored type text matches no
				// TipoSubItem constant, which would stop loading the remaining events.
				TipoSubItem tipoDato = TipoSubItem.valueOf(subFalla.getTypeField());				
				switch (tipoDato) {
				case text:
					LinearLayout elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
					EditText edtSubItem = (EditText) elem.findViewById(R.id.edtDesSubItemText);
					edtSubItem.setHint(resolucion.getNon_system_failure());
					elem.setVisibility(View.GONE);					
					itemForm.setLnlCampo(elem);
					itemForm.setTipo(tipoDato.name());
					itemForm.setEdtDescripcionText(edtSubItem);
					// Only text sub-fields keep their sub-item id here; a combobox choice is
					// matched to its id by label when the rejected form is saved.
					itemForm.setIdSubItem(subFalla.getIdSubNonServiceFailure());
					tbCampoItemsEventosAjenos.addView(elem);
					break;
				case combobox:
					LinearLayout elemSubCombo = (LinearLayout) inflater.inflate(R.layout.sub_item_combobox, null);
					Spinner spDes = (Spinner) elemSubCombo.findViewById(R.id.spDesSubItenCombo);
					List<SubEventosAjenos> listSubEventos = data.select(SubEventosAjenos.class, new Condition("idNonSystemFailure=" + resolucion.getId_non_system_failure()));
					// The spinner array holds a placeholder at index 0 and the labels after it;
					// with 3 sub-events the array has 4 entries, and index 1..3 take list items
					// 0..2, so position 0 means nothing chosen.
					String[] listaTipoPunto = new String[listSubEventos.size() + 1];
					listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
					for (int index = 1, limit = listSubEventos.size() + 1; index < limit; index++) {
						listaTipoPunto[index] = listSubEventos.get(index - 1).getLabelField();
					}
					ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoPunto);
					adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spDes.setAdapter(adapter_state);
					elemSubCombo.setVisibility(View.GONE);
					itemForm.setLnlCampo(elemSubCombo);
					itemForm.setTipo(tipoDato.name());
					itemForm.setSpSeleccion(spDes);
					tbCampoItemsEventosAjenos.addView(elemSubCombo);
					break;

				default:
					break;
				}
			}
		}

		mListEventosAjenosItem.add(itemForm);
	}	

	/**
	 * Rebuilds the material table and its holder list together, one row per equipment part in list
	 * order.
	 */
	private void llenarMaterial() {
		tbCampoMaterial.removeAllViews();
		mListEntItemEquipoMaterial = new ArrayList<EntItemEquipoMaterial>();
		Partes_Equipo material;
		int limit = mListParteEquipoMaterial.size();
		Log.i("mListParteEquipoMaterial", mListParteEquipoMaterial.size()+"");
		for (int index = 0; index < limit; index++) {
			material = mListParteEquipoMaterial.get(index);
			tbCampoMaterial.addView(adicionarItemMaterial(material, index));
		}
	}

	/**
	 * Creates one material row and registers its holder; the order of calls fixes the index later
	 * used to match the holder with its part.
	 */
	public TableRow adicionarItemMaterial(Partes_Equipo material, int position) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater.inflate(R.layout.item_text_editext_linea, null);
		TextView txtItem = (TextView) vi.findViewById(R.id.txtTituloItemTextEdit);
		EditText edtDes = (EditText) vi.findViewById(R.id.edtDesItemTextEdit);

		EntItemEquipoMaterial itemTextEdit = new EntItemEquipoMaterial();
		itemTextEdit.setTxtTitulo(txtItem);
		itemTextEdit.setEdtDescripcion(edtDes);
		mListEntItemEquipoMaterial.add(itemTextEdit);

		txtItem.setText(material.getEquipment());
		return vi;
	}

	/**
	 * Puts the placeholder drawable back and clears the flag; the old bitmap stays in
	 * bmFirmaCliente, but saves check the flag first and so store the signature-type text instead.
	 */
	public void reestablecerFirma() {
		Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_firma);
		imgFirmaCliente.setImageBitmap(bm);
		blnFotoFirma = false;
	}

	/**
	 * Opens the map dialog with a listener that writes the location as text and closes the dialog;
	 * validation only checks that the latitude text is not empty.
	 */
	private void obtenerUbicacion() {
		mListenerMiUbicacion = new OnListenerMiUbicacion() {
			public void onMiUbicacion(Location location) {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
				// Concatenating with an empty string turns the double into text, so a latitude of
				// -16.5 is shown and later saved as "-16.5".
				txtLatitud.setText(location.getLatitude() + "");
				txtLongitud.setText(location.getLongitude() + "");
			}

			public void onCancel() {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
			}
		};

		FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMap = new DialogFragmentMap();
		// The listener is handed over through a static setter before show, so it must be set
		// before the dialog starts.
		DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion, false, null, 0);
		dlgDialogFragmentMap.show(fm, "dlgMap");
	}

	/**
	 * Loads the signature types for a finished form; the signature pad is shown unless the client
	 * cannot or would not sign, and those two choices also reset any drawn signature.
	 */
	private void llenarTipoFirmaFinalizado() {
		listaTipoFirma = getResources().getStringArray(R.array.items_tipo_firma);
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoFirma);
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoFirma.setAdapter(adapter_state);
		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				String item = (String) parentView.getItemAtPosition(position);
				if (!item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar)) && !item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar))) {
					lnlCampoFirma.setVisibility(View.VISIBLE);
				} else {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
	}

	/**
	 * Fills the fastener spinner with a placeholder plus one entry per catalogue row, so spinner
	 * position p refers to mListSujecion.get(p-1).
	 */
	private void llenarTipoSujecion() {
		blnOtroTipoSujecion = false;
		listaTipoSujecion = new String[mListSujecion.size() + 1];
		int index = 1;
		listaTipoSujecion[0] = getResources().getString(R.string.seleccionar);
		for (Sujecion sujecion : mListSujecion) {
			listaTipoSujecion[index] = sujecion.getFastener();
			index++;
		}
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoSujecion);
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoSujecion.setAdapter(adapter_state);
		spTipoSujecion.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Choosing position 2, for example, checks mListSujecion.get(1); if that row has
				// an extra field the free-text box appears and the flag is set, otherwise both are
				// cleared. The placeholder only hides the box.
				if (position != 0) {
					if (mListSujecion.get(position - 1).isOtherField()) {
						edtOtroTipoSujecion.setVisibility(View.VISIBLE);
						blnOtroTipoSujecion = true;
					} else {
						edtOtroTipoSujecion.setVisibility(View.GONE);
						blnOtroTipoSujecion = false;
					}
				} else {
					edtOtroTipoSujecion.setVisibility(View.GONE);
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
	}

	/**
	 * Loads the signature types for a rejected form, which add a "no aplica" option; that choice
	 * hides the signature pad and the user data table, and the rejected checks and save treat it
	 * as a special case.
	 */
	private void llenarTipoFirmaRechazado() {
		listaTipoFirma = getResources().getStringArray(R.array.items_tipo_firma_visit_tp);
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoFirma);
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoFirma.setAdapter(adapter_state);
		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				String item = (String) parentView.getItemAtPosition(position);
				if (!item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar)) && !item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar)) &&  !item.equals(getActivity().getResources().getString(R.string.no_aplica))) {
					lnlCampoFirma.setVisibility(View.VISIBLE);
					tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
				} else {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();	
					if (item.equals(getActivity().getResources().getString(R.string.no_aplica))) {
						tbCampoDatoUsuarioItem.setVisibility(View.GONE);					
					}else{
						tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);						
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
	}


	/**
	 * The signature listener is given to ActivityFirma through a static setter before the activity
	 * starts; accepting stores and shows the bitmap and sets the flag, while cancelling clears the
	 * bitmap and flag but leaves the image view as it was.
	 */
	public void firmaCliente() {
		mListenerFirma = new OnListenerFirma() {
			public void onCancel() {
				blnFotoFirma = false;
				mListenerFirma = null;
				bmFirmaCliente = null;
			}

			public void onAceptFirma(Bitmap bitmap) {
				blnFotoFirma = true;
				bmFirmaCliente = bitmap;
				imgFirmaCliente.setImageBitmap(bitmap);
				mListenerFirma = null;
			}
		};

		Intent intent = new Intent(getActivity(), ActivityFirma.class);
		ActivityFirma.setlistenerFirma(mListenerFirma);
		startActivity(intent);
	}

	/**
	 * Fills the visit-data spinner from a string array resource.
	 */
	private void cargarDatosVisita() {
		listaDatosVisita = getResources().getStringArray(R.array.items_datos_visita);
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaDatosVisita);
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDatosVisita.setAdapter(adapter_state);
		spDatosVisita.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				String itemAtPosition = (String) parentView.getItemAtPosition(position);

			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});
	}

	/**
	 * Entry point for the first state photo's path: the file is decoded into the preview, the flag
	 * lets validation pass and the path is kept for saving.
	 */
	public void setRutaFotoEstadoUno(String rutaFoto) {
		Bitmap bitmap = BitmapFactory.decodeFile(rutaFoto);
		imgFotoEstadoUno.setImageBitmap(bitmap);
		blnFotoEstadoSenUno = true;
		rutaFotoEstadoSenUno = rutaFoto;
	}

	/**
	 * Same as setRutaFotoEstadoUno for the second state photo.
	 */
	public void setRutaFotoEstadoDos(String rutaFoto) {
		Bitmap bitmap = BitmapFactory.decodeFile(rutaFoto);
		imgFotoEstadoDos.setImageBitmap(bitmap);
		blnFotoEstadoSenDos = true;
		rutaFotoEstadoSenDos = rutaFoto;
	}

	/**
	 * Entry point for a gallery photo; paths whose file does not exist are ignored, and accepted
	 * ones go into both gallery lists with an empty comment before the gallery is redrawn.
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
	 * Copies the file list into the array GalleryAdapter needs and sets a fresh adapter, so this
	 * must run after every change to ruta_imagenes; tapping an item opens the image dialog at that
	 * position.
	 */
	public void cargarGaleriaAmbiente() {
		imagenes = new File[ruta_imagenes.size()];
		for (int i = 0; i < ruta_imagenes.size(); i++) {
			imagenes[i] = ruta_imagenes.get(i);
		}

		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
		glFotografias.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				verDialogImagen(position);
			}
		});
	}

	/**
	 * Opens the image dialog on the current photos; when it returns its remaining set, every
	 * earlier path missing from that set is queued for deletion and both gallery lists are rebuilt
	 * from it.
	 */
	public void verDialogImagen(int position) {
		mListenerImagenes = new OnListenerImagenes() {
			public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommets, boolean isChange) {
				// For example, with photos A, B and C and a returned set of A and C, only B is
				// queued and the lists become A and C, each with an empty comment.
				for (PathCommet ruta : listaRutaImagenes) {
					boolean eliminarFoto = true;
					for (int i = 0, dim = imagenesNuevas.length; i < dim; i++) {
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
				for (int i = 0; i < limit; i++) {
					ruta_imagenes.add(imagenes[i]);
					PathCommet pathCommet = new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(imagenes[i].getAbsolutePath());
					listaRutaImagenes.add(pathCommet);
				}
				// The dialog is closed, the gallery redrawn and only then are the queued photos
				// deleted.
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
		dglFotos = new DialogImagen(getActivity(), imagenes, position, mListenerImagenes, true, listaRutaImagenes, false);
		dglFotos.show();
	}

	/**
	 * For each queued path, the photo row of this job is looked up; only when a row exists are the
	 * row and the file deleted, so a photo never saved to the database keeps its file.
	 */
	public void eliminarFotos() {
		if (!listEliminarfoto.isEmpty()) {
			VivaATT_DB data = new VivaATT_DB(getActivity());
			try {
				data.connect();
				for (String ruta : listEliminarfoto) {
					Fotografias foto = data.selectFirst(Fotografias.class, new Condition("idTrab=" + mTrabajo.getId_trabajo() + " AND rutaFoto='" + ruta + "'"));
					if (foto != null) {
						Log.i("foto", foto.toString());
						data.delete(Fotografias.class, new Condition("idTrab=" + mTrabajo.getId_trabajo() + " AND rutaFoto='" + ruta + "'"));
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
	 * Checks run in a fixed order and the first failing check shows its message and stops; only a
	 * form passing every check reaches verDialogGuar.
	 */
	private void verificarDatosForm() {
		if (!cbxFinalizado.isChecked() && !cbxRechazado.isChecked()) {
			mensaje(R.string.msg_seleccionar_tipo_finalinalizado);
		} else {
			// Si no se marcó opcion finaliazado
			if (!cbxFinalizado.isChecked()) {
				// VERIFICAR RELACIÓN EVENTOS AJENOS
				boolean seleccion = false;
				// A rejected form needs at least one external event checked.
				for (EntItemForm opcion : mListEventosAjenosItem) {
					if (opcion.getCbxOpcion().isChecked()) {
						seleccion = true;
					}
				}
				if (!seleccion) {
					mensaje(R.string.msg_sin_seleccion_evento_ajeno);
				} else {
					seleccion = false;
					int cont = 0;
					String campo = "";
					// Each checked event with an extra field needs a filled text box or a combobox
					// choice beyond the placeholder; campo keeps the name of the last such event
					// in list order for the message.
					for (EntItemForm opcionItem : mListEventosAjenosItem) {
						if (opcionItem.getCbxOpcion().isChecked() && mListEventosAjenos.get(cont).isOtherField()) {
							// cont indexes both aligned lists, so the holder and the event read
							// here belong to the same row.
							TipoSubItem tipo = TipoSubItem.valueOf(mListEventosAjenosItem.get(cont).getTipo());
							switch (tipo) {
							case text:
								if (mListEventosAjenosItem.get(cont).getEdtDescripcionText().getText().toString().equals("")) {
									seleccion = true;
									campo = mListEventosAjenos.get(cont).getNon_system_failure();
								}
								break;
							case combobox:
								if (mListEventosAjenosItem.get(cont).getSpSeleccion().getSelectedItemPosition() == 0) {
									seleccion = true;
									campo = mListEventosAjenos.get(cont).getNon_system_failure();
								}
								break;
							default:
								break;
							}
						}
						cont++;
					}
					if (seleccion) {						
						mensaje(getResources().getString(R.string.msg_sin_adicion_tipo_evento_ajeno_pun), campo);
					} else if (!spTipoFirma.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica))) {
						if (UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFotoFirma, spTipoFirma, getActivity())) {
						} else if (txtLatitud.getText().toString().equals("")) {
							Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
						} else {
							// The connection check result is passed as the last argument of
							// verDialogGuar, which uses it to set how the send option is passed to
							// the dialog.
							if (VerificarInternet.verificaConexion(getActivity(), true)) {
								verDialogGuar(cbxFinalizado.isChecked(), false, "Desea enviar datos o guardalos en el dipositivo", true);
							} else {
								verDialogGuar(cbxFinalizado.isChecked(), false, "Desea enviar datos o guardalos en el dipositivo", false);
							}
						}
					} else if (txtLatitud.getText().toString().equals("")) {
						Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
					} else {
						if (VerificarInternet.verificaConexion(getActivity(), true)) {
							verDialogGuar(cbxFinalizado.isChecked(), false, "Desea enviar datos o guardalos en el dipositivo", true);
						} else {
							verDialogGuar(cbxFinalizado.isChecked(), false, "Desea enviar datos o guardalos en el dipositivo", false);
						}
					}								
				}
			} else {
				// A finished form is checked in this order: connection type, serial, MAC,
				// equipment location, fastener for outdoor, both state photos, client data and
				// location.
				if (!cbxIndoor.isChecked() && !cbxOutdoor.isChecked()) {
					mensaje(R.string.msg_seleccionar_tipo_conexion);
				} else if (edtSerial.getText().toString().equals("")) {
					mensaje(R.string.msg_llenar_campo_serial);
				} else if (edtMac.getText().toString().equals("")) {
					mensaje(R.string.msg_llenar_campo_mac);
				} else if (edtUbicacionEquipo.getText().toString().equals("")) {
					mensaje(R.string.msg_describir_ubicacion_equipo);
				}else if (cbxOutdoor.isChecked() && spTipoSujecion.getSelectedItemPosition() == 0) {
					mensaje(R.string.msg_seleccionar_tipo_sujecion);
				} else if (!blnFotoEstadoSenUno) {
					// Both missing-photo cases show the same message.
					mensaje(R.string.msg_no_existe_foto_estado);
				} else if (!blnFotoEstadoSenDos) {
					mensaje(R.string.msg_no_existe_foto_estado);
				} else if (UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFotoFirma, spTipoFirma, getActivity())) {
				}  else if (txtLatitud.getText().toString().equals("")) {
					Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
				} else {
					if (VerificarInternet.verificaConexion(getActivity(), true)) {
						// The finished path passes true for finalizar directly, since
						// cbxFinalizado is known to be checked in this branch.
						verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", true);
					} else {
						verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", false);
					}
				}
			}
		}
	}

	/**
	 * Shows the two texts joined by a single space in a short toast.
	 */
	public void mensaje(String inicio, String complemento) {
		Toast.makeText(getActivity(), inicio + " " + complemento, Toast.LENGTH_SHORT).show();
	}

	public void mensaje(int id) {
		Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * First dialog of a save: accepting leads to confirming a send, and onCancelar with accion
	 * true leads to confirming a local save; onCancelar with false only closes the dialog.
	 */
	public void verDialogGuar(final boolean finalizar, final boolean borrador, String mensaje, final boolean sinInternet) {
		boolean verEnviar = true;
		mDialogInf = new OnListenerDialogInf() {
			public void onCancelar(boolean accion) {
				dlgInf.cancel();
				mDialogInf = null;
				if (accion) {
					verDialogEjecutarAccion(finalizar,borrador,getActivity().getResources().getString(R.string.msg_accion_guardar), sinInternet, false);					
				}				
			}

			public void onAceptar() {
				dlgInf.cancel();
				mDialogInf = null;
				verDialogEjecutarAccion(finalizar,borrador,getActivity().getResources().getString(R.string.msg_accion_enviar), sinInternet, true);				
			}
		};
		// The dialog text defaults to a fixed send prompt; after more than three failed sends
		// (counter at 4 or more) verGuardar turns false and the caller's message is used instead.
		boolean verGuardar = true;
		String mensajeActual = "Enviar los datos ingresados";
		Log.e("intentosEnvio", "" + intentosEnvio);
		if(intentosEnvio > 3){
			verGuardar = false;
			mensajeActual = mensaje;
		}
		// Without a connection verGuardar is also false, whatever the counter holds.
		if(!VerificarInternet.verificaConexion(getActivity(), true)){
			verGuardar = false;
		}
		// When sinInternet is true, false is passed in place of verEnviar; otherwise verEnviar,
		// which stays true.
		dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString(R.string.opcion), mensajeActual, getActivity().getResources().getString(R.string.guardar), getActivity().getResources().getString(R.string.enviar), sinInternet ? false : verEnviar, mDialogInf, verGuardar);
		dlgInf.show();
	}

	/**
	 * Yes/no confirmation for the action chosen in verDialogGuar: yes with tipoGuardado goes to
	 * verificarEnvio to save and send, yes without it saves locally with no sending; no just
	 * closes.
	 */
	public void verDialogEjecutarAccion(final boolean finalizar, final boolean borrador,	String mensaje, boolean sinInternet, final boolean tipoGuardado) {
		mDialogInf = new OnListenerDialogInf() {
			public void onCancelar(boolean accion) {
				dlgInf.cancel();
				mDialogInf = null;
			}
			public void onAceptar() {
				dlgInf.cancel();
				mDialogInf = null;
				if (tipoGuardado) {
					verificarEnvio(finalizar, borrador,true);
				} else {
					guardarDatos_DB(finalizar, borrador,false);
				}
			}
		};
		dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString(R.string.opcion), mensaje, getActivity().getResources().getString(R.string.no), getActivity().getResources().getString(R.string.si), false, mDialogInf, false);
		dlgInf.show();
	}
	
	/**
	 * On a connection that Connectivity.isConnectedFast reports as slow, a warning dialog asks
	 * before saving and sending; otherwise it saves and sends at once.
	 */
	public void verificarEnvio(final boolean finalizar, final boolean borrador,final boolean enviarWS) {
		if (!Connectivity.isConnectedFast(getActivity())) {
			mListenerDialogInf = new OnListenerDialogInf() {
				public void onCancelar(boolean accion) {
					mListenerDialogInf = null;
					dlgInf.cancel();
				}

				public void onAceptar() {
					mListenerDialogInf = null;
					dlgInf.cancel();
					guardarDatos_DB(finalizar, borrador,true);
				}
			};

			dlgInf = new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar", false, mListenerDialogInf, false);
			dlgInf.show();
		} else {
			guardarDatos_DB(finalizar, borrador,true);
		}
	}

	/**
	 * Opens the database, saves through the finished or rejected path and closes; a database error
	 * is only printed.
	 */
	public void guardarDatos_DB(boolean finalizado, boolean borrador,boolean enviarWS) {
		Log.i("met guardarDatosDB", finalizado + " " + borrador);
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			if(finalizado){
				guardarFinalizadoInstalacionW(data, borrador, enviarWS);
			}else{
				guradarInstalacionRechazo(data, borrador, enviarWS);
			}
			data.close();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one photo row per gallery path whose file exists, unless a row with the same form,
	 * job and path already exists, so repeated draft saves do not add duplicates.
	 */
	public void guardarFotos(VivaATT_DB data, boolean borrador) throws EjecutionDBExcepcion {
		for (PathCommet ruta : listaRutaImagenes) {
			Fotografias foto = new Fotografias();
			foto.setIdForm(mInstalacionWimax.getIdInstalacionWimax());
			foto.setIdTrab(mTrabajo.getId_trabajo());
			foto.setRutaFoto(ruta.getPathImage());
			foto.setComment("");
			File file = new File(ruta.getPathImage());
			if (file.exists()) {
				foto.setTipoForm(4L);
				// The mobile code joins file name, the literal 4 and the job id, e.g. "a.jpg_4_25"
				// for file a.jpg on job 25.
				foto.setMobileCode(file.getName() + "_" + 4 + "_" + mTrabajo.getId_trabajo());
				foto.setNomFoto(file.getName());
				Fotografias foto_anterior = data.selectFirst(Fotografias.class, new Condition("tipoForm=4 AND idForm=" + mInstalacionWimax.getIdInstalacionWimax() + " AND idTrab=" + mTrabajo.getId_trabajo() + " AND rutaFoto='" + ruta.getPathImage() + "'"));
				if (foto_anterior == null) {
					data.insert(foto);
				}
			}
			Log.i("foto", foto.toString());
		}
	}
	
	/**
	 * Builds a fresh installation record that keeps the key fields of the loaded one and takes
	 * every other value from the form, sets the job state, saves material, photos, the job and the
	 * record, and then sends or closes unless this is a draft.
	 */
	public void guardarFinalizadoInstalacionW(VivaATT_DB data, boolean borrador,boolean enviarWS) throws EjecutionDBExcepcion{
		InstalacionWimax instalacion = new InstalacionWimax();
		instalacion.setIdInstalacionWimax(mInstalacionWimax.getIdInstalacionWimax());
		instalacion.setIdCod(mInstalacionWimax.getIdCod());
		instalacion.setIdTrabajo(mInstalacionWimax.getIdTrabajo());
		instalacion.setConnectionType(mInstalacionWimax.getConnectionType());
		instalacion.setFormId(mInstalacionWimax.getFormId());
		instalacion.setProcessId(mInstalacionWimax.getProcessId());
		instalacion.setTacState(mInstalacionWimax.getTacState());
				
		// A final save marks the job PENDIENTE when it will be sent and EN_ESPERA when only
		// stored, keeping both the enum ordinal and its name, and clears the draft flag; a draft
		// only sets the flag and leaves the state as it was.
		if (!borrador) {
			if(enviarWS){
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
			} else {
				mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
			}
			mTrabajo.setGuardadoBorrador(false);
		} else {
			mTrabajo.setGuardadoBorrador(true);
		}		
				
		instalacion.setFinalizado(true);
		instalacion.setDireccionCorrecta(cbxDireccionCorrectaSi.isChecked());
		instalacion.setObsDireccion(edtObsDireccionErronea.getText().toString());
		instalacion.setNomCliente(edtNombreCliente.getText().toString());
		instalacion.setCiCliente(edtCiCliente.getText().toString());
		instalacion.setCorreoCliente(edtCorreoElectronico.getText().toString());
		instalacion.setLatitud(txtLatitud.getText().toString());
		instalacion.setLongitud(txtLongitud.getText().toString());
		instalacion.setFechaFinalizacion(UtilFecha.fechaActual());
		
		instalacion.setPcRequisitosMinimos(cbxpcReqMinimosSi.isChecked());
		instalacion.setObsPcRequisitos(edtObsPcReqMinimos.getText().toString());
		// The indoor/outdoor pair is stored only when one of them is checked, as a "chosen" flag
		// plus an indoor flag, which cargarBorrador reads back the same way.
		if (cbxIndoor.isChecked() || cbxOutdoor.isChecked()) {
			instalacion.setSeleccionIndoorOutdoor(true);
			instalacion.setConexionINDOOR(cbxIndoor.isChecked());
		}
		
		instalacion.setSerial(edtSerial.getText().toString());
		instalacion.setMac(edtMac.getText().toString());
		instalacion.setUbicacionEquipo(edtUbicacionEquipo.getText().toString());
		
		// The fastener is stored only for outdoor; a draft saved before validation may hold the
		// placeholder text, which cargarBorrador matches to no catalogue row.
		if (cbxOutdoor.isChecked()) {
			instalacion.setTipoSujecion(spTipoSujecion.getSelectedItem().toString());
			if (blnOtroTipoSujecion) {
				instalacion.setOtroTipoSujecion(edtOtroTipoSujecion.getText().toString());
			}
		}
		instalacion.setRutaFotoEstadoSenUno(rutaFotoEstadoSenUno);
		instalacion.setRutaFotoEstadoSenDos(rutaFotoEstadoSenDos);
		
		// cont walks parts and holders together; a filled box updates or inserts the row for that
		// job and equipment id, and an empty box deletes it, so clearing a quantity removes an
		// earlier entry.
		int cont = 0;
		for (EntItemEquipoMaterial itemMaterial : mListEntItemEquipoMaterial) {
			if (!itemMaterial.getEdtDescripcion().getText().toString().equals("")) {
				RelPartesEquipo relEquipo = new RelPartesEquipo();
				relEquipo.setIdTrabajo(mInstalacionWimax.getIdTrabajo());
				relEquipo.setIdEquipment(mListParteEquipoMaterial.get(cont).getId_equipment());
				relEquipo.setIdVisitTP(-1L);
				relEquipo.setTipoUso(itemMaterial.getEdtDescripcion().getText().toString());
				// An existing row is kept by copying its id into the new object before the update,
				// so the row is replaced rather than duplicated.
				RelPartesEquipo relEquipoAnterior = data.selectFirst(RelPartesEquipo.class, new Condition("idTrabajo=" + mInstalacionWimax.getIdTrabajo() + " AND idEquipment=" + mListParteEquipoMaterial.get(cont).getId_equipment()));
				if (relEquipoAnterior != null) {
					relEquipo.setIdRelPartesEquipoVisitTP(relEquipoAnterior.getIdRelPartesEquipoVisitTP());
					data.update(relEquipo, new Condition("idTrabajo=" + mInstalacionWimax.getIdTrabajo() + " AND idEquipment=" + mListParteEquipoMaterial.get(cont).getId_equipment()));
				} else {
					data.insert(relEquipo);
				}
			} else {
				data.delete(RelPartesEquipo.class, new Condition("idTrabajo=" + mInstalacionWimax.getIdTrabajo() + " AND idEquipment=" + mListParteEquipoMaterial.get(cont).getId_equipment()));
			}
			cont++;
		}
		
		instalacion.setEquipoOperable(cbxEquipoOperableOK.isChecked());
		instalacion.setCambioTipoConexion(cbxCambioTipoConexion.isChecked());
		
		instalacion.setClienteActual(cbxClienteActual.isChecked());
		instalacion.setNomCliente(edtNombreCliente.getText().toString());
		instalacion.setCiCliente(edtCiCliente.getText().toString());
		instalacion.setCorreoCliente(edtCorreoElectronico.getText().toString());

		// Without a drawn signature the chosen signature type is stored as text; with one, the
		// bitmap is stored.
		if (!blnFotoFirma) {
			instalacion.setFirmaCliente(false);
			instalacion.setDesFirma(spTipoFirma.getSelectedItem().toString());
		} else {
			instalacion.setBmFirmaCliente(bmFirmaCliente);
			instalacion.setFirmaCliente(true);
		}

		instalacion.setComentario(txtComentario.getText().toString());
		
		// Photos are saved before the job and record updates, and the upload or screen close is
		// started only after all writes are done.
		guardarFotos(data, borrador);
		
		data.update(mTrabajo, new Condition("id_trabajo=" + mInstalacionWimax.getIdTrabajo()));
		data.update(instalacion, new Condition("idInstalacionWimax=" + mInstalacionWimax.getIdInstalacionWimax()));
		if (!borrador) {
			if(enviarWS){
				actulizarLista();
			} else {
				actualizar();	
			}			
		}
	}

	/**
	 * Saves a rejected installation: same key copy and job-state rules as the finished path, then
	 * the event links of this job are replaced as a whole.
	 */
	private void guradarInstalacionRechazo(VivaATT_DB data, boolean borrador, boolean enviarWS) throws EjecutionDBExcepcion {
		InstalacionWimax instalacion = new InstalacionWimax();
		instalacion.setIdInstalacionWimax(mInstalacionWimax.getIdInstalacionWimax());
		instalacion.setIdCod(mInstalacionWimax.getIdCod());
		instalacion.setIdTrabajo(mInstalacionWimax.getIdTrabajo());
		instalacion.setConnectionType(mInstalacionWimax.getConnectionType());
		instalacion.setFormId(mInstalacionWimax.getFormId());
		instalacion.setProcessId(mInstalacionWimax.getProcessId());
		instalacion.setTacState(mInstalacionWimax.getTacState());
				
		if (!borrador) {			
			if(enviarWS){
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
			} else {
				mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
			}
			mTrabajo.setGuardadoBorrador(false);
		} else {
			mTrabajo.setGuardadoBorrador(true);
		}
		
		instalacion.setFinalizado(false);
		
		int cont = 0;
		// All earlier event links and sub-links of the job are deleted first, so after a draft and
		// a final save only the current choices remain.
		List<RelTipoEvenoAjeno> listaRel = data.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo=" + mInstalacionWimax.getIdTrabajo()));
		for (RelTipoEvenoAjeno reltipo : listaRel) {
			data.delete(RelTipoEvenoAjeno.class, new Condition("idRelProbAjenoVisitTP=" + reltipo.getIdRelProbAjenoVisitTP()));
		}

		List<RelSubTipoEventoAjeno> listaRelSub = data.select(RelSubTipoEventoAjeno.class, new Condition("idTrabajo=" + mInstalacionWimax.getIdTrabajo()));
		for (RelSubTipoEventoAjeno relSub : listaRelSub) {
			data.delete(RelSubTipoEventoAjeno.class, new Condition("idRelSubTipoEventoAjeno=" + relSub.getIdRelSubTipoEventoAjeno()));
		}
		
		// cont indexes the aligned event and holder lists; each checked event gets a link row, and
		// events with an extra field also get a sub-link holding the typed text or chosen label.
		for (EntItemForm item : mListEventosAjenosItem) {
			if (item.getCbxOpcion().isChecked()) {
				EventosAjenos eventoAjeno = mListEventosAjenos.get(cont);
				Log.i("evento ajeno",eventoAjeno.toString());
				RelTipoEvenoAjeno rel = new RelTipoEvenoAjeno();
				rel.setIdProblemaAjeno(eventoAjeno.getId_non_system_failure());
				rel.setProblemaAjeno(eventoAjeno.getNon_system_failure());
				rel.setIdTrabajo(mInstalacionWimax.getIdTrabajo());
				if (eventoAjeno.isOtherField()) {
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubTipoEventoAjeno relSubTipoFalla = new RelSubTipoEventoAjeno();
					switch (subItem) {
					case text:
						relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
						relSubTipoFalla.setIdSubEventoAjeno(item.getIdSubItem());
						relSubTipoFalla.setIdTrabajo(mInstalacionWimax.getIdTrabajo());
						relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
						relSubTipoFalla.setIdSubEventoAjeno(item.getIdSubItem());
						data.insert(relSubTipoFalla);
						break;
					case combobox:
						relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
						relSubTipoFalla.setIdTrabajo(mInstalacionWimax.getIdTrabajo());
						relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
						// A combobox sub-event is found again by its label text and event id.
						// A draft saved before validation may still show the placeholder, which
						// matches no row.
						SubEventosAjenos subEventoItem = data.selectFirst(SubEventosAjenos.class, new Condition("labelField='" + item.getSpSeleccion().getSelectedItem().toString() + "' AND idNonSystemFailure=" + eventoAjeno.getId_non_system_failure()));
						// Without a matching sub-event row the combobox sub-link is skipped, while
						// the main event link is still inserted.
						if (subEventoItem != null) {
							relSubTipoFalla.setIdSubEventoAjeno(subEventoItem.getIdSubNonServiceFailure());
							data.insert(relSubTipoFalla);
						}
						break;

					default:
						break;
					}					
				}
				Log.i("relEventoAjeno", rel.toString());
				data.insert(rel);
			}
			cont++;
		}

		instalacion.setNomCliente(edtNombreCliente.getText().toString());
		instalacion.setCiCliente(edtCiCliente.getText().toString());
		instalacion.setCorreoCliente(edtCorreoElectronico.getText().toString());
		// With a real signature type the form's client fields and signature are stored; with "no
		// aplica" the record uses the job's customer name, an empty CI and email, and
		// clienteActual true.
		if (!spTipoFirma.getSelectedItem().equals(getResources().getString(R.string.no_aplica))) {
			instalacion.setClienteActual(cbxClienteActual.isChecked());
			instalacion.setNomCliente(edtNombreCliente.getText().toString());
			instalacion.setCiCliente(edtCiCliente.getText().toString());
			instalacion.setCorreoCliente(edtCorreoElectronico.getText().toString());
			if (blnFotoFirma) {
				instalacion.setFirmaCliente(true);
				instalacion.setBmFirmaCliente(bmFirmaCliente);
			} else {
				instalacion.setFirmaCliente(false);
				instalacion.setDesFirma(spTipoFirma.getSelectedItem().toString());
			}
		}else{
			instalacion.setDesFirma(spTipoFirma.getSelectedItem().toString());
			instalacion.setClienteActual(true);
			instalacion.setNomCliente(mTrabajo.getCustomerName());
			instalacion.setCiCliente("");
			instalacion.setCorreoCliente("");
		}
		instalacion.setLatitud(txtLatitud.getText().toString());
		instalacion.setLongitud(txtLongitud.getText().toString());		
		instalacion.setComentario(txtComentario.getText().toString());
		instalacion.setFechaFinalizacion(UtilFecha.fechaActual());
		
		guardarFotos(data, borrador);
		
		data.update(mTrabajo, new Condition("id_trabajo=" + mInstalacionWimax.getIdTrabajo()));
		data.update(instalacion, new Condition("idInstalacionWimax=" + mInstalacionWimax.getIdInstalacionWimax()));
		if (!borrador) {
			if(enviarWS){
				actulizarLista();
			} else {
				actualizar();	
			}
		}	
	}
	
	/**
	 * Starts the upload of this installation; the result listener posts the outcome name through
	 * handlerMensaje so toasts and screen changes happen through that handler, and then drops
	 * itself.
	 */
	public void actulizarLista() {
		mAuditoriaEnviado = new OnListenerTrabajoEnviado() {
			public void onEnviado(TipoMensaje tipo) {
				Message message = new Message();
				message.obj = tipo.name();
				handlerMensaje.sendMessage(message);
				mAuditoriaEnviado = null;
			}
		};
		// The sender is reset and given the activity, the installation id and the job id before
		// executeEnvio starts it.
		SendInstalacionWimax enviarAuditoria = new SendInstalacionWimax();
		enviarAuditoria.reset();
		enviarAuditoria.setActivity(getActivity());

		enviarAuditoria.setVariablesIntalacion(mInstalacionWimax.getIdInstalacionWimax(), mTrabajo.getId_trabajo());
		enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);
	}

	/**
	 * Restores a draft into the widgets built earlier; the signature-type adapter is loaded in
	 * each branch before the stored type text is matched against listaTipoFirma.
	 */
	private void cargarBorrador(VivaATT_DB data) throws EjecutionDBExcepcion {
		if (mInstalacionWimax.isFinalizado()) {
			llenarTipoFirmaFinalizado();
			// Checking the box also runs its listener, which sets the finished layout and unchecks
			// Rechazado.
			cbxFinalizado.setChecked(true);			
			cbxDireccionCorrectaSi.setChecked(mInstalacionWimax.isDireccionCorrecta());
			cbxpcReqMinimosSi.setChecked(mInstalacionWimax.isPcRequisitosMinimos());
			if (mInstalacionWimax.getObsDireccion() != null) {
				edtObsDireccionErronea.setText(mInstalacionWimax.getObsDireccion());
			}
			if (mInstalacionWimax.getObsPcRequisitos() != null) {
				edtObsPcReqMinimos.setText(mInstalacionWimax.getObsPcRequisitos());
			}
			if (mInstalacionWimax.getUbicacionEquipo() != null) {
				edtUbicacionEquipo.setText(mInstalacionWimax.getUbicacionEquipo());
			}
			// Only a stored choice restores indoor or outdoor; the pair listener then unchecks the
			// partner and sets the fastener section's visibility.
			if (mInstalacionWimax.isSeleccionIndoorOutdoor()) {
				if (mInstalacionWimax.isConexionINDOOR()) {
					cbxIndoor.setChecked(true);
				} else {
					cbxOutdoor.setChecked(true);
				}
			}	
			cbxEquipoOperableOK.setChecked(mInstalacionWimax.isEquipoOperable());
			cbxCambioTipoConexion.setChecked(mInstalacionWimax.isCambioTipoConexion());
			// The stored fastener is matched by name; a name equal to mListSujecion.get(2) selects
			// spinner position 3 because of the placeholder, and its free text is restored only
			// for extra-field fasteners.
			if (mInstalacionWimax.getTipoSujecion() != null) {
				int pos = 0;
				for (Sujecion sujecion : mListSujecion) {
					if (sujecion.getFastener().equals(mInstalacionWimax.getTipoSujecion())) {
						spTipoSujecion.setSelection(pos + 1);
						if (sujecion.isOtherField()) {
							if (mInstalacionWimax.getOtroTipoSujecion() != null) {
								edtOtroTipoSujecion.setText(mInstalacionWimax.getOtroTipoSujecion());
							}
						}
					}
					pos++;
				}
			}
			// A state photo is restored only if its file still exists; otherwise the flag stays
			// false and the finished checks ask for the photo again.
			if (mInstalacionWimax.getRutaFotoEstadoSenUno() != null) {
				File file = new File(mInstalacionWimax.getRutaFotoEstadoSenUno());
				if (file.exists()) {
					blnFotoEstadoSenUno = true;
					rutaFotoEstadoSenUno = mInstalacionWimax.getRutaFotoEstadoSenUno();
					Bitmap bm = BitmapFactory.decodeFile(mInstalacionWimax.getRutaFotoEstadoSenUno());
					imgFotoEstadoUno.setImageBitmap(bm);
				}
			}
			if (mInstalacionWimax.getRutaFotoEstadoSenDos() != null) {
				File file = new File(mInstalacionWimax.getRutaFotoEstadoSenDos());
				if (file.exists()) {
					blnFotoEstadoSenDos = true;
					rutaFotoEstadoSenDos = mInstalacionWimax.getRutaFotoEstadoSenDos();
					Bitmap bm = BitmapFactory.decodeFile(mInstalacionWimax.getRutaFotoEstadoSenDos());
					imgFotoEstadoDos.setImageBitmap(bm);
				}	
			}
			if (mInstalacionWimax.isFirmaCliente()) {
				bmFirmaCliente = mInstalacionWimax.getBmFirmaCliente();
				blnFotoFirma = true;
				imgFirmaCliente.setImageBitmap(bmFirmaCliente);
			} else if (mInstalacionWimax.getDesFirma() != null) {
				for (int index = 0, limit = listaTipoFirma.length; index < limit; index++) {
					if (mInstalacionWimax.getDesFirma().equals(listaTipoFirma[index])) {
						spTipoFirma.setSelection(index);
					}
				}
			}
			// Each stored material row is matched to its part by equipment id, and pos picks the
			// text box at the same index as that part.
			List<RelPartesEquipo> listMaterial = data.select(RelPartesEquipo.class, new Condition("idTrabajo=" + mInstalacionWimax.getIdTrabajo()));
			if (listMaterial.size() > 0) {
				int pos = 0;
				for (Partes_Equipo itenParteEquipo : mListParteEquipoMaterial) {
					for (RelPartesEquipo relItemEquipo : listMaterial) {
						if (itenParteEquipo.getId_equipment() == relItemEquipo.getIdEquipment()) {
							mListEntItemEquipoMaterial.get(pos).getEdtDescripcion().setText(relItemEquipo.getTipoUso());
						}
					}
					pos++;
				}
			}		
		}else {
			// A non-finished draft is treated as rejected; checking the box runs its listener,
			// which loads the rejected layout.
			cbxRechazado.setChecked(true);
			llenarTipoFirmaRechazado();
			List<RelTipoEvenoAjeno> mRelListaEventoAjeno = data.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo=" + mInstalacionWimax.getIdTrabajo()));
			int cont = 0;
			// For each event with a stored link its checkbox is checked, which also shows its
			// sub-row; cont keeps event and holder in step.
			for (EventosAjenos eventoAjeno : mListEventosAjenos) {
				Log.i("eventoAjeno", eventoAjeno.toString());
				for (RelTipoEvenoAjeno itemEventoAjeno : mRelListaEventoAjeno) {
					if (eventoAjeno.getId_non_system_failure() == itemEventoAjeno.getIdProblemaAjeno()) {
						Log.i("itemEventoAjeno", itemEventoAjeno.toString());
						mListEventosAjenosItem.get(cont).getCbxOpcion().setChecked(true);
						if (eventoAjeno.isOtherField()) {
							TipoSubItem tipo = TipoSubItem.valueOf(mListEventosAjenosItem.get(cont).getTipo());
							// The sub-value is found by event id and job; text is copied back, and
							// a combobox label is matched from index 1 so the placeholder is never
							// chosen.
							RelSubTipoEventoAjeno subEventoAjeno = data.selectFirst(RelSubTipoEventoAjeno.class, new Condition("idEventoAjeno=" + itemEventoAjeno.getIdProblemaAjeno() + " AND idTrabajo=" + mInstalacionWimax.getIdTrabajo()));
							switch (tipo) {
							case text:
								if (subEventoAjeno != null) {
									mListEventosAjenosItem.get(cont).getEdtDescripcionText().setText(subEventoAjeno.getLabelField());
								}
								break;
							case combobox:
								if (subEventoAjeno != null) {
									Spinner spSub = mListEventosAjenosItem.get(cont).getSpSeleccion();
									for (int index = 1; index < spSub.getCount(); index++) {
										if (subEventoAjeno.getLabelField().equals(spSub.getItemAtPosition(index))) {
											spSub.setSelection(index);
										}
									}
								}
								break;
							default:
								break;
							}
						}
					}
				}
				cont++;
			}
		}
		
		// Client fields are restored for both outcomes; a different signer unlocks the name box
		// just as unchecking the box would, without clearing the fields.
		if (!mInstalacionWimax.isClienteActual()) {
			cbxClienteActual.setChecked(false);
			edtNombreCliente.setText(mInstalacionWimax.getNomCliente());
			edtNombreCliente.setEnabled(true);
		} else {
			edtNombreCliente.setText(mInstalacionWimax.getNomCliente());
		}
		edtCorreoElectronico.setText(mInstalacionWimax.getCorreoCliente());
		edtCiCliente.setText(mInstalacionWimax.getCiCliente());
		
		// The signature is restored again here for both outcomes; with no bitmap, the stored
		// signature type is chosen by text in whichever list is loaded.
		if (mInstalacionWimax.isFirmaCliente()) {
			imgFirmaCliente.setImageBitmap(mInstalacionWimax.getBmFirmaCliente());
			blnFotoFirma = true;
			bmFirmaCliente = mInstalacionWimax.getBmFirmaCliente();
		} else if (mInstalacionWimax.getDesFirma() != null) {
			for (int index = 0, limit = listaTipoFirma.length; index < limit; index++) {
				if (mInstalacionWimax.getDesFirma().equals(listaTipoFirma[index])) {
					spTipoFirma.setSelection(index);
				}
			}
		}
		if (mInstalacionWimax.getLatitud() != null) {
			txtLatitud.setText(mInstalacionWimax.getLatitud());
		}
		if (mInstalacionWimax.getLongitud() != null) {
			txtLongitud.setText(mInstalacionWimax.getLongitud());
		}
		// The comment is copied only when it is not empty.
		if (!mInstalacionWimax.getComentario().equals("")) {
			txtComentario.setText(mInstalacionWimax.getComentario());
		}
		// The gallery is rebuilt last from the photo rows stored for this form and job.
		verificarFotografias();
	}

	/**
	 * Appends every stored photo of this installation and job to both gallery lists and redraws
	 * the gallery; unlike setRutaFoto, it does not check that each file exists.
	 */
	public void verificarFotografias() {
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			List<Fotografias> list_fotos = data.select(Fotografias.class, new Condition("tipoForm=" + TipoFormulario.WIMAX_INSTALACION.ordinal() + " AND idForm=" + mInstalacionWimax.getIdInstalacionWimax() + " AND idTrab=" + mTrabajo.getId_trabajo()));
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
	 * Tells ActivityFormulario to refresh through its static method and then closes the host
	 * activity, which ends the form screen.
	 */
	public void actualizar() {	
		ActivityFormulario.actualizar();
		getActivity().finish();
	}

	/**
	 * Opens the comment dialog prefilled with the current comment; accepting writes the text into
	 * txtComentario, where both save methods read it, and hides the keyboard.
	 */
	private void verDialogComentario() {
		mListenerComentario = new OnListenerComentario() {
			public void onCancelar() {
				mListenerComentario = null;
				dlgComentario.cancel();
			}

			public void onAceptarComentario(String comentario) {
				txtComentario.setText(comentario);
				dlgComentario.cancel();
				mListenerComentario = null;
				UtilUsuario.ocultarTeclado(getActivity());
			}
		};
		dlgComentario = new DialogComentario(getActivity(), txtComentario.getText().toString(), getResources().getString(R.string.comentario), mListenerComentario);
		dlgComentario.show();
	}
	
	/**
	 * Turns the posted outcome name back into a TipoMensaje; each failure shows a toast and raises
	 * intentosEnvio, which verDialogGuar checks, while AUDITADO reports success and closes the
	 * screen through actualizar.
	 */
	Handler handlerMensaje = new Handler() {
		public void handleMessage(Message msg) {
			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			switch (tipo) {
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
				// When the stored error text equals the invalid-session text, a log-in toast is
				// shown; any other non-empty error text is shown in a dialog through
				// UtilUsuario.verDialogHora.
				if (!Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
					}
				}else{
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				}
				intentosEnvio++;
				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
				if (mAuditoriaEnviado != null) {
					mAuditoriaEnviado.onEnviado(tipo);
				}
				Log.i("TIPO", nombreTipo);
				actualizar();
				break;
			case ERROR_TIEMPO:
				Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			default:
				break;
			}
		}
	};
}
