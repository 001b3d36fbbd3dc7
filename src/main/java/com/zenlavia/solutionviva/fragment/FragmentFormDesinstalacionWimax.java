/*
 * Drives a form that records the uninstallation of a WiMAX service for one job. It loads the job,
 * its uninstall record, catalog lists and any saved draft from the local database, and renders
 * them as checkboxes, spinners and generated table rows. The user marks the visit as finished or
 * rejected, and the matching branch of verificarDatosForm validates the inputs before a chain of
 * confirmation dialogs reaches guardarDatos_DB, which writes the record, material, event and photo
 * rows and then either closes the host activity or hands the job to SendDesinstalacionWimax, whose
 * result returns through handlerMensaje. Several pairs of lists are built in the same order and
 * read by a shared index, so rows, catalog entries and saved relations line up only while that
 * order holds. Views must be bound in onCreateView before onActivityCreated fills them.
 */
package com.zenlavia.solutionviva.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.zenlavia.solutionviva.send.SendDesinstalacionWimax;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilAnim;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemEquipoMaterial;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in fields: views bound once in initVar, entities loaded in onActivityCreated,
 * and user input such as the signature bitmap, photo paths and the photo deletion queue, which
 * builds up until a save. The annotation silences the lint check raised by the anonymous Handler
 * subclass declared below.
 */
@SuppressLint("HandlerLeak")
public class FragmentFormDesinstalacionWimax extends Fragment {
	private View mView;
	/**
	 * Uninstall record for the job, read once in onActivityCreated. Saves never write to this
	 * object; they copy its identifiers into a fresh InstalacionWimax and update the row with that
	 * id.
	 */
	private InstalacionWimax mDesinstalacionWimax;
	private Trabajos mTrabajo;
	private Usuarios mUsuario;
	/**
	 * CPE equipment linked to the job, or null when none exists; when present, its MAC and serial
	 * are shown and locked.
	 */
	private EquiposCPE mEquipoCPE;

	/**
	 * Request code passed to UtilImage.capturarImagen when the add-photo button launches the
	 * camera.
	 */
	private static int CAPTURAR_FOTO = 10;

	private boolean actuzalizar = true, datosActuales = false;
	/**
	 * Job id taken from the fragment arguments or, after recreation, from the saved state;
	 * onSaveInstanceState writes it back.
	 */
	private long idTrabajo;

	private OnListenerFirma mListenerFirma;
	private OnListenerComentario mListenerComentario;
	private OnListenerMiUbicacion mListenerMiUbicacion;
	private OnListenerImagenes mListenerImagenes;
	private OnListenerDialogInf mListenerDialogInf;
	/**
	 * Listener of the save-or-send dialogs; each of its callbacks clears it once the dialog
	 * closes.
	 */
	private OnListenerDialogInf mDialogInf;
	/**
	 * Set in actulizarLista; it receives the send result and forwards it to handlerMensaje.
	 */
	private OnListenerTrabajoEnviado mAuditoriaEnviado;

	private String tipoConexion;

	private DialogFragmentMap dlgDialogFragmentMap;
	private DialogComentario dlgComentario;
	private DialogInformacion dlgInf;
	private DialogImagen dglFotos;
	private DialogFirma dlgFirma;

	private TextView txtNumFormulario, txtNumTac, txtNumBoleta, txtFechaLimite,
			txtTiempoRestante, txtNomCliente, txtTelReferencia, txtCiudadAsl,
			txtDireccion, txtFechaReclamo, txtEntidadConsumo, txtFechaActual,
			txtLatitud, txtLongitud, txtComentario;

	private LinearLayout lnlCampoDatosCliente, lnlCampoDatosDesconexion,
			lnlCampoDatosSenUbi, lnlCampoDatosVisita, lnlCampoFinalizacion,
			lnlCampoFoto, lnlCampoDatoUsuario, lnlCampoEventoAjeno,
			lnlCampoComentario, lnlCampoItemTipoSujecion, lnlCampoBtnFoto,
			btnAgregarFoto, btnSeleccionarImagen, lnlCampoFirma;

	private TableLayout tbCampoDatoUsuarioItem, tbCampoItemMaterial,
			tbCampoItemEventoAjeno;

	private CheckBox cbxFinalizado, cbxRechazado, cbxDesCorte, cbxDesTraslado,
			cbxCpe, cbxAntenaEnterna, cbxIndoor, cbxOutdoor, cbxFuente,
			cbxClienteActual;

	private EditText edtNombreCliente, edtCiCliente, edtCorreoElectronico,
			edtMac, edtSerial, edtOtroTipoSujecion;

	private Spinner spTipoFirma, spTipoSujecion;

	private String[] listaTipoFirma, listaTipoSujecion;

	private Button btnBorrarFirma, btnMiUbicacion, btnGuardar;

	private ImageView imgFirmaCliente, imgComentario;

	private TextView txtNombreUsuario, txtCiUsuario, txtGrupoUsuario;
	/**
	 * Last accepted signature. Saves use it only while blnFotoFirma is true, so after a reset the
	 * bitmap stays here but is ignored.
	 */
	private Bitmap bmFirmaCliente;

	/**
	 * Photo state kept in parallel: ruta_imagenes feeds the gallery, listaRutaImagenes holds the
	 * same paths with empty comments for saving and for the viewer dialog, and imagenes is the
	 * array copy handed to both.
	 */
	private List<File> ruta_imagenes;
	/**
	 * Paths the user removed in the viewer, which eliminarFotos processes. Entries are never taken
	 * out, so later runs find no row for paths already handled and skip them.
	 */
	private List<String> listEliminarfoto;
	private List<PathCommet> listaRutaImagenes;
	private File[] imagenes;
	private Gallery glFotografias;

	/**
	 * The material and external-event catalogs are read by index together with
	 * mListEntItemEquipoMaterial and mListEventosAjenosItem, whose rows are built in the same
	 * order.
	 */
	private List<Partes_Equipo> mListParteEquipoMaterial;
	private List<Sujecion> mListSujecion;
	private List<EventosAjenos> mListEventosAjenos;
	private List<EntItemEquipoMaterial> mListEntItemEquipoMaterial;
	private List<EntItemForm> mListEventosAjenosItem;

	/**
	 * blnFotoFirma is true only while an accepted signature is shown. It decides whether a save
	 * stores the bitmap or the chosen signature-type text.
	 */
	private boolean blnFotoFirma, blnOtroTipoSujecion;

	/**
	 * Counts failed send results, starting at 1. Each failure message in handlerMensaje adds one,
	 * and verDialogGuar changes its dialog once the count exceeds 3, that is, after three
	 * failures.
	 */
	private int intentosEnvio = 1;

	/**
	 * Receives the TipoMensaje name posted by actulizarLista's listener and turns it into user
	 * feedback on the thread that owns this handler. Each of the five failure cases shows a toast
	 * and adds to intentosEnvio; only AUDITADO closes the form, through actualizar.
	 */
	Handler handlerMensaje = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String nombreTipo = (String) msg.obj;
			// valueOf throws IllegalArgumentException for a string that names no TipoMensaje
			// constant. The message built in actulizarLista carries tipo.name(), so it matches.
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			switch (tipo) {
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
						Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet,
						Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();

				// The server text in Conexion.MENSAJE_ERROR decides the follow-up. The fixed
				// invalid-session text becomes a login toast, an empty text adds nothing, and any
				// other text is shown in a dialog.
				if (!Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {

					if (!Conexion.MENSAJE_ERROR.equals("")) {

						UtilUsuario.verDialogHora(getActivity(),
								Conexion.MENSAJE_ERROR);
					}
				} else {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
							Toast.LENGTH_SHORT).show();
				}
				intentosEnvio++;
				break;
			case ERROR_TIEMPO:
				Toast.makeText(getActivity(),
						R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT)
						.show();
				intentosEnvio++;
				break;
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();
				// Notifies a registered send listener, if one is still set, before actualizar
				// closes the form.
				if (mAuditoriaEnviado != null) {
					mAuditoriaEnviado.onEnviado(tipo);
				}
				Log.i("TIPO", nombreTipo);
				actualizar();
				break;
			default:
				break;
			}
		};
	};

	public FragmentFormDesinstalacionWimax() {
	}

	/**
	 * Factory that stores the job id in the arguments bundle under Conexion.str_ID_TRABAJO, the
	 * same key that onActivityCreated and onSaveInstanceState use.
	 */
	public static FragmentFormDesinstalacionWimax newInstance(long idTrabajo) {
		FragmentFormDesinstalacionWimax f = new FragmentFormDesinstalacionWimax();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		f.setArguments(b);
		return f;
	}

	/**
	 * Inflates the layout and binds views and listeners through initVar. Data is filled later in
	 * onActivityCreated, which needs these fields already set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_form_desinstalacion_wimax,
				container, false);
		initVar();
		return mView;
	};

	/**
	 * Loads the job and its related data in one database session and fills the form. Order
	 * matters: cargarDatosEventosAjenos and cargarDatosGenerales build the row lists that
	 * cargarBorrador indexes into, so the draft can only be restored after them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state takes priority, so a recreated fragment keeps the id written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
		} else {
			idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
		}

		VivaATT_DB data = new VivaATT_DB(getActivity());

		try {
			data.connect();

			mTrabajo = data.selectFirst(Trabajos.class, new Condition(
					"id_trabajo=" + idTrabajo));
			mDesinstalacionWimax = data.selectFirst(InstalacionWimax.class,
					new Condition("idTrabajo=" + idTrabajo));

			mUsuario = UtilUsuario.recuperarUsuario(getActivity());

			// Material catalog for WiMAX with category INSTALACIÓN; llenarMaterial turns each
			// entry into one text row.
			mListParteEquipoMaterial = data.select(Partes_Equipo.class,
					new Condition("consumption_entity_type='"
							+ TipoFormSimple.WIMAX.name() + "' AND category='"
							+ CategoriaForm.INSTALACIÓN.name() + "'"));
			// Only enabled fastening types of the uninstall category are offered in the fastener
			// spinner, in query order.
			mListSujecion = data.select(Sujecion.class,
					new Condition("consumptionEntityType='"
							+ TipoFormSimple.WIMAX.name()
							+ "' AND audEnabled=1 AND category='"
							+ CategoriaForm.DESINSTALACIÓN.name() + "'"));

			// Looked up by the uninstall record's job id, so the record must already be loaded by
			// the query above.
			mEquipoCPE = data.selectFirst(EquiposCPE.class, new Condition(
					"idTrabajo=" + mDesinstalacionWimax.getIdTrabajo()));

			cargarDatosEventosAjenos(data);
			cargarDatosGenerales();

			// A draft is restored only when the job carries the draft flag, which the save methods
			// set when called with borrador true.
			if (mTrabajo.isGuardadoBorrador() == true) {
				cargarBorrador(data);
			}

			data.close();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
	};

	/**
	 * Binds every view from mView and wires the listeners that keep the form consistent. Several
	 * checkbox pairs act as exclusive choices: checking one unchecks its partner and unchecking
	 * one checks the partner, so once either is chosen exactly one stays checked. The chain stops
	 * after one hop because setChecked fires no callback when the state does not change. All
	 * detail sections start hidden until finished or rejected is picked.
	 */
	private void initVar() {
		txtNumFormulario = (TextView) mView.findViewById(R.id.txtNumFormFI);
		txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		txtNumBoleta = (TextView) mView
				.findViewById(R.id.txtNumeroBolProcFI);
		txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		txtTiempoRestante = (TextView) mView
				.findViewById(R.id.txtTiempoRestanteFI);
		txtNomCliente = (TextView) mView
				.findViewById(R.id.txtNombreComercializadorDatComInsW);
		txtTelReferencia = (TextView) mView
				.findViewById(R.id.txtTelefonoRefDatComInsW);
		txtCiudadAsl = (TextView) mView
				.findViewById(R.id.txtCiudadAslDatComInsW);
		txtDireccion = (TextView) mView
				.findViewById(R.id.txtDireccionDatComInsW);
		txtFechaReclamo = (TextView) mView
				.findViewById(R.id.txtFechaIngresoFInstW);
		txtEntidadConsumo = (TextView) mView
				.findViewById(R.id.txtEntidadConsumoFInstW);

		// campos de detalle

		lnlCampoDatosCliente = (LinearLayout) mView
				.findViewById(R.id.lnlCampoDatosClienteFDesW);
		lnlCampoDatosDesconexion = (LinearLayout) mView
				.findViewById(R.id.lnlCampoDesconexionFDesW);
		lnlCampoDatosSenUbi = (LinearLayout) mView
				.findViewById(R.id.lnlCampoSenUbiFDesW);
		lnlCampoDatosVisita = (LinearLayout) mView
				.findViewById(R.id.lnlCampoDatosVisitaFDesW);
		lnlCampoFinalizacion = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFinalizacionFDesW);
		lnlCampoFoto = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFotoFDesW);
		lnlCampoDatoUsuario = (LinearLayout) mView
				.findViewById(R.id.lnlCampoDatoUsuarioFDesW);
		lnlCampoEventoAjeno = (LinearLayout) mView
				.findViewById(R.id.lnlCampoEventoAjenoFDesW);
		tbCampoDatoUsuarioItem = (TableLayout) mView
				.findViewById(R.id.tbCampoUsuarioItemDCT);
		lnlCampoComentario = (LinearLayout) mView
				.findViewById(R.id.lnlCampoObservacionesFDesW);
		lnlCampoItemTipoSujecion = (LinearLayout) mView
				.findViewById(R.id.lnlCampoItemTipoSujecionFDesW);

		// detalle tipo campo

		tbCampoItemMaterial = (TableLayout) mView
				.findViewById(R.id.tbCampoItemMaterialFDesW);
		tbCampoItemEventoAjeno = (TableLayout) mView
				.findViewById(R.id.tbCampoItemEventoAjenoFDesW);
		cbxAntenaEnterna = (CheckBox) mView
				.findViewById(R.id.cbxAntenaExternaFDesW);
		cbxClienteActual = (CheckBox) mView
				.findViewById(R.id.cbxRepetirDatosClienteDCT);
		cbxCpe = (CheckBox) mView.findViewById(R.id.cbxCpeFDesW);
		cbxDesCorte = (CheckBox) mView.findViewById(R.id.cbxDesCorteFDesw);
		cbxDesTraslado = (CheckBox) mView
				.findViewById(R.id.cbxDesTrasladoFDesW);
		cbxFinalizado = (CheckBox) mView
				.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
		cbxIndoor = (CheckBox) mView.findViewById(R.id.cbxIndoorFDesW);
		cbxOutdoor = (CheckBox) mView.findViewById(R.id.cbxOutdoorFDesW);
		cbxFuente = (CheckBox) mView.findViewById(R.id.cbxFuenteFDesW);

		edtCiCliente = (EditText) mView.findViewById(R.id.edtCiComDCT);
		edtCorreoElectronico = (EditText) mView
				.findViewById(R.id.edtCorreoElectronicoDCT);
		edtNombreCliente = (EditText) mView.findViewById(R.id.edtNomComDCT);
		edtMac = (EditText) mView.findViewById(R.id.edtMacFDesW);
		edtSerial = (EditText) mView.findViewById(R.id.edtSerialFDesW);
		edtOtroTipoSujecion = (EditText) mView
				.findViewById(R.id.edtOtroTipoSujecionFDesW);
		spTipoFirma = (Spinner) mView.findViewById(R.id.spTipoFirmaDCT);

		txtNombreUsuario = (TextView) mView
				.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		txtCiUsuario = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		txtGrupoUsuario = (TextView) mView
				.findViewById(R.id.txtGrupoDetalleClieUsu);

		// CAMPOS DATOS INGRESADOS POR EL USUARIO
		imgFirmaCliente = (ImageView) mView.findViewById(R.id.imgFirmaDCT);

		txtNombreUsuario = (TextView) mView
				.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		txtCiUsuario = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		txtGrupoUsuario = (TextView) mView
				.findViewById(R.id.txtGrupoDetalleClieUsu);
		txtFechaActual = (TextView) mView
				.findViewById(R.id.txtFechaFinalizacionFechFin);
		txtLatitud = (TextView) mView.findViewById(R.id.txtLatitudDatUbi);
		txtLongitud = (TextView) mView.findViewById(R.id.txtLongitudDatUbi);

		imgComentario = (ImageView) mView
				.findViewById(R.id.imgComentarioItemCom);
		txtComentario = (TextView) mView.findViewById(R.id.txtComentarioItemCom);

		btnMiUbicacion = (Button) mView
				.findViewById(R.id.btnBuscarUbicacionDatUbi);
		btnAgregarFoto = (LinearLayout) mView
				.findViewById(R.id.btnAgregarFotoFI);
		lnlCampoBtnFoto = (LinearLayout) mView
				.findViewById(R.id.lnlCampoBtnsFi);
		btnSeleccionarImagen = (LinearLayout) mView
				.findViewById(R.id.btnAgregarImagenFI);
		btnBorrarFirma = (Button) mView.findViewById(R.id.btnBorrarFirmaDCT);
		btnGuardar = (Button) mView.findViewById(R.id.btnGuardarFFDesW);
		glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);

		lnlCampoFirma = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);
		spTipoSujecion = (Spinner) mView.findViewById(R.id.spTipoSujecionFDesW);

		// Starts in current-client mode, where the name comes from the job and cannot be edited.
		// This setChecked runs before the listener below is attached, so it does not clear the
		// fields.
		edtNombreCliente.setEnabled(false);
		cbxClienteActual.setChecked(true);
		// The fastener row belongs to the outdoor option and stays hidden until outdoor is
		// checked.
		lnlCampoItemTipoSujecion.setVisibility(View.GONE);

		imgFirmaCliente.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				firmaCliente();
			}
		});

		// Before the camera activity takes over, saves the current input as a draft so the entered
		// data and listed photos are already in the database. With neither finished nor rejected
		// checked, this takes the rejection save path.
		btnAgregarFoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
				UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO,
						TipoFormulario.WIMAX_DESINSTALACION.name(), 0, "");
			}
		});

		// Makes the same draft save, then opens the image picker with request code
		// Conexion.SELECT_IMAGE.
		btnSeleccionarImagen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
				UtilImage.SeleccionarImagenSD(getActivity(),
						Conexion.SELECT_IMAGE,
						TipoFormulario.TELPU_VISITA_TECNICA.name(), 0, "");
			}
		});

		btnBorrarFirma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reestablecerFirma();
			}
		});

		// Checked means the job's customer is the signer: the name is refilled from the job and
		// locked. Unchecked clears the name and unlocks it for typing. Either way, CI and email
		// are emptied.
		cbxClienteActual
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							edtCiCliente.setText("");
							edtCorreoElectronico.setText("");
							edtNombreCliente.setText(mTrabajo
									.getCustomerName());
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

		// Either choice reveals the sections common to both outcomes. Finished also shows the
		// visit and disconnection data, hides the external events and loads the finished
		// signature-type list. Unchecking finished checks rejected instead.
		cbxFinalizado
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						lnlCampoDatosCliente.setVisibility(View.VISIBLE);
						lnlCampoDatoUsuario.setVisibility(View.VISIBLE);
						lnlCampoDatosSenUbi.setVisibility(View.VISIBLE);
						lnlCampoFinalizacion.setVisibility(View.VISIBLE);
						lnlCampoFoto.setVisibility(View.VISIBLE);
						lnlCampoComentario.setVisibility(View.VISIBLE);

						if (isChecked) {

							lnlCampoEventoAjeno.setVisibility(View.GONE);
							lnlCampoDatosVisita.setVisibility(View.VISIBLE);
							lnlCampoDatosDesconexion.setVisibility(View.VISIBLE);
							cbxRechazado.setChecked(false);
							UtilAnim.expand(lnlCampoDatosVisita);
							llenarTipoFirmaFinalizado();
						} else {
							cbxRechazado.setChecked(true);
						}
					}
				});

		// Mirrors the finished listener. Rejected shows the external-event list, hides the visit
		// and disconnection sections and loads the rejection signature list, which adds a
		// not-applicable option.
		cbxRechazado
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						lnlCampoDatosCliente.setVisibility(View.VISIBLE);
						lnlCampoDatoUsuario.setVisibility(View.VISIBLE);
						lnlCampoDatosSenUbi.setVisibility(View.VISIBLE);
						lnlCampoFinalizacion.setVisibility(View.VISIBLE);
						lnlCampoFoto.setVisibility(View.VISIBLE);
						lnlCampoComentario.setVisibility(View.VISIBLE);

						if (isChecked) {
							lnlCampoEventoAjeno.setVisibility(View.VISIBLE);
							cbxFinalizado.setChecked(false);
							lnlCampoDatosVisita.setVisibility(View.GONE);
							lnlCampoDatosDesconexion.setVisibility(View.GONE);
							UtilAnim.expand(lnlCampoDatosCliente);
							llenarTipoFirmaRechazado();
						} else {
							cbxFinalizado.setChecked(true);
						}
					}
				});

		// Indoor and outdoor exclude each other, and in both listeners the fastener row follows
		// the outdoor state.
		cbxIndoor
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cbxOutdoor.setChecked(false);
							lnlCampoItemTipoSujecion.setVisibility(View.GONE);
						} else {
							cbxOutdoor.setChecked(true);
							lnlCampoItemTipoSujecion.setVisibility(View.VISIBLE);
						}
					}
				});

		cbxOutdoor
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cbxIndoor.setChecked(false);
							lnlCampoItemTipoSujecion.setVisibility(View.VISIBLE);
						} else {
							cbxIndoor.setChecked(true);
							lnlCampoItemTipoSujecion.setVisibility(View.GONE);
						}
					}
				});

		// The cut and relocation uninstall types exclude each other the same way; the saved flag
		// desisntalacionTraslado is true for relocation.
		cbxDesCorte
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cbxDesTraslado.setChecked(false);
						} else {
							cbxDesTraslado.setChecked(true);
						}
					}
				});

		cbxDesTraslado
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cbxDesCorte.setChecked(false);
						} else {
							cbxDesCorte.setChecked(true);
						}
					}
				});

		btnMiUbicacion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				obtenerUbicacion();
			}
		});

		btnGuardar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verificarDatosForm();
			}
		});

		imgComentario.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verDialogComentario();
			}
		});

		// These sections stay hidden until finished or rejected is chosen; the checkbox listeners
		// above reveal them.
		lnlCampoDatosCliente.setVisibility(View.GONE);
		lnlCampoDatosDesconexion.setVisibility(View.GONE);
		lnlCampoDatosSenUbi.setVisibility(View.GONE);
		lnlCampoDatosVisita.setVisibility(View.GONE);
		lnlCampoFinalizacion.setVisibility(View.GONE);
		lnlCampoFoto.setVisibility(View.GONE);
		lnlCampoFoto.setVisibility(View.GONE);
		lnlCampoDatoUsuario.setVisibility(View.GONE);
		lnlCampoEventoAjeno.setVisibility(View.GONE);
		lnlCampoComentario.setVisibility(View.GONE);

		// Photo and signature state starts empty; verificarFotografias and setRutaFoto add to
		// these lists later.
		ruta_imagenes = new ArrayList<File>();
		listaRutaImagenes = new ArrayList<PathCommet>();
		listEliminarfoto = new ArrayList<String>();
		blnFotoFirma = false;
	}

	/**
	 * Copies job, user and equipment data into the read-only header and client fields, then builds
	 * the material rows and the fastener spinner. It needs mTrabajo, mUsuario,
	 * mDesinstalacionWimax and the catalog lists already loaded.
	 */
	private void cargarDatosGenerales() {

		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mDesinstalacionWimax.getIdCod());

		UtilCont utl = new UtilCont();

		// UtilCont derives the deadline and the remaining time from the job's maximum attention
		// hours and start date, and writes them into the two text views.
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(),
				mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);

		txtNomCliente.setText(mTrabajo.getCustomerName());
		txtTelReferencia.setText(mTrabajo.getCustomerPhone());
		txtCiudadAsl.setText(mTrabajo.getCustomerLocality() + "/"
				+ mTrabajo.getCustomerAsl());

		edtNombreCliente.setText(mTrabajo.getCustomerName());
		txtFechaReclamo.setText(mTrabajo.getStartDate());
		txtEntidadConsumo.setText(mTrabajo.getConsumptionEntityId());
		txtDireccion.setText(mTrabajo.getCustomerAddress());

		txtNombreUsuario.setText(mUsuario.getNomUsuario() + " "
				+ mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());

		txtFechaActual.setText(UtilFecha.fechaActualSH());

		// A known CPE fixes MAC and serial; without one, both fields stay editable and start
		// empty.
		if (mEquipoCPE != null) {
			edtMac.setText(mEquipoCPE.getMac());
			edtSerial.setText(mEquipoCPE.getSerial());

			edtMac.setEnabled(false);
			edtSerial.setEnabled(false);
		}

		llenarMaterial();

		llenarTipoSujecion();

	}

	/**
	 * Loads the enabled external-event catalog for WiMAX uninstalls, sorted by orderField, and
	 * builds one row per entry. mListEventosAjenos and mListEventosAjenosItem are refilled side by
	 * side, so index n of each refers to the same event; validation, saving and draft restore rely
	 * on that pairing.
	 */
	private void cargarDatosEventosAjenos(VivaATT_DB data)
			throws EjecutionDBExcepcion {

		mListEventosAjenos = new ArrayList<EventosAjenos>();

		List<EventosAjenos> mListPruebaEventosAjenos = data.select(
				EventosAjenos.class, new Condition("consumption_entity_type='"
						+ TipoFormSimple.WIMAX.name()
						+ "' AND category='"
						+ CategoriaForm.DESINSTALACIÓN.name()
						+ "' AND aud_enabled=1 ORDER BY orderField ASC"));

		tbCampoItemEventoAjeno.removeAllViews();
		mListEventosAjenosItem = new ArrayList<EntItemForm>();

		int cont = 0;

		for (EventosAjenos eventoAjeno : mListPruebaEventosAjenos) {
			adicionarItemEventoAjeno(eventoAjeno, cont, data);
			mListEventosAjenos.add(eventoAjeno);
			cont++;
		}
	}

	/**
	 * Builds the checkbox row for one external event and, when the event has an extra field, a
	 * hidden sub-field placed right below it. The EntItemForm is appended last, and its index must
	 * equal position because the click listener finds its item by that index. This holds because
	 * cargarDatosEventosAjenos clears the list and counts from 0.
	 */
	public void adicionarItemEventoAjeno(final EventosAjenos resolucion,
			final int position, VivaATT_DB data) throws EjecutionDBExcepcion {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater
				.inflate(R.layout.item_txt_cbx, null);

		final TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
		final CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);

		txtItem.setText(resolucion.getNon_system_failure());

		cbxOpcion
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only events with an enabled extra field toggle a sub-field. The null
						// check skips events whose sub-record was missing, since no sub-field was
						// built for them.
						if (resolucion.isOtherField()
								&& resolucion.isAud_enabled()) {

							if (mListEventosAjenosItem.get(position)
									.getLnlCampo() != null) {

								if (isChecked) {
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

		tbCampoItemEventoAjeno.addView(vi);

		if (resolucion.isOtherField() && resolucion.isAud_enabled()) {

			// The first sub-record's typeField picks the widget. valueOf throws
			// IllegalArgumentException if typeField names no TipoSubItem constant.
			SubEventosAjenos subFalla = data.selectFirst(
					SubEventosAjenos.class, new Condition(
							"idNonSystemFailure="
									+ resolucion.getId_non_system_failure()));

			if (subFalla != null) {

				TipoSubItem tipoDato = TipoSubItem.valueOf(subFalla
						.getTypeField());

				List<SubEventosAjenos> listSubEventos;

				switch (tipoDato) {

				// Free-text sub-field: the event label becomes the hint, and the sub-record id is
				// kept for saving.
				case text:
					LinearLayout elem = (LinearLayout) inflater.inflate(
							R.layout.sub_item_text, null);

					EditText edtSubItem = (EditText) elem
							.findViewById(R.id.edtDesSubItemText);
					edtSubItem.setHint(resolucion.getNon_system_failure());
					elem.setVisibility(View.GONE);

					itemForm.setLnlCampo(elem);
					itemForm.setTipo(tipoDato.name());
					itemForm.setEdtDescripcionText(edtSubItem);
					itemForm.setIdSubItem(subFalla.getIdSubNonServiceFailure());
					tbCampoItemEventoAjeno.addView(elem);
					break;
				case combobox:
					LinearLayout elem1 = (LinearLayout) inflater.inflate(
							R.layout.sub_item_combobox, null);
					Spinner spDes = (Spinner) elem1
							.findViewById(R.id.spDesSubItenCombo);

					listSubEventos = data.select(SubEventosAjenos.class,
							new Condition("idNonSystemFailure="
									+ resolucion.getId_non_system_failure()));

					// The choices are one prompt plus every sub-record label, so index i above 0
					// maps to listSubEventos.get(i - 1); with 3 sub-records the array has 4
					// entries. Index 0 means nothing chosen, which validation rejects.
					String[] listaTipoPunto = new String[listSubEventos.size() + 1];

					listaTipoPunto[0] = getActivity().getResources().getString(
							R.string.seleccionar);

					int limit = listSubEventos.size() + 1;

					for (int index = 1; index < limit; index++) {
						listaTipoPunto[index] = listSubEventos.get(index - 1)
								.getLabelField();
					}

					ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
							getActivity(), R.layout.spinner_item,
							listaTipoPunto);

					adapter_state
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spDes.setAdapter(adapter_state);

					elem1.setVisibility(View.GONE);

					itemForm.setLnlCampo(elem1);
					itemForm.setTipo(tipoDato.name());
					itemForm.setSpSeleccion(spDes);
					tbCampoItemEventoAjeno.addView(elem1);

					break;
				default:
					break;
				}
			}
		}

		mListEventosAjenosItem.add(itemForm);
	}

	/**
	 * Builds one editable row per material catalog entry, refilling mListEntItemEquipoMaterial in
	 * catalog order so row i matches mListParteEquipoMaterial.get(i).
	 */
	private void llenarMaterial() {

		tbCampoItemMaterial.removeAllViews();

		mListEntItemEquipoMaterial = new ArrayList<EntItemEquipoMaterial>();

		int limit = mListParteEquipoMaterial.size();

		for (int index = 0; index < limit; index++) {

			Partes_Equipo material = mListParteEquipoMaterial.get(index);

			tbCampoItemMaterial.addView(adicionarItemMaterial(material, index));
		}
	}

	/**
	 * Inflates a title-and-text row for one material and records it; the typed text is saved as
	 * that material's usage value.
	 */
	public TableRow adicionarItemMaterial(Partes_Equipo material, int position) {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater.inflate(
				R.layout.item_text_editext_linea, null);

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
	 * Opens ActivityFirma, first passing the listener through its static setter. Accepting stores
	 * and shows the bitmap and sets blnFotoFirma. Cancelling clears both but leaves the image view
	 * showing whatever it had.
	 */
	public void firmaCliente() {

		mListenerFirma = new OnListenerFirma() {

			@Override
			public void onCancel() {
				blnFotoFirma = false;
				mListenerFirma = null;
				bmFirmaCliente = null;
			}

			@Override
			public void onAceptFirma(Bitmap bitmap) {
				blnFotoFirma = true;
				bmFirmaCliente = bitmap;
				imgFirmaCliente.setImageBitmap(bmFirmaCliente);

				mListenerFirma = null;
			}
		};

		Intent intent = new Intent(getActivity(), ActivityFirma.class);
		ActivityFirma.setlistenerFirma(mListenerFirma);
		startActivity(intent);
	}

	/**
	 * Fills the fastener spinner with a prompt at index 0 followed by each fastener name, so
	 * position p above 0 is mListSujecion.get(p - 1); with fasteners A and B, picking B is
	 * position 2, which maps to list index 1. A type marked as an other field reveals the
	 * free-text box that verificarDatosForm validates.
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

		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, listaTipoSujecion);

		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoSujecion.setAdapter(adapter_state);

		spTipoSujecion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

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

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	/**
	 * Loads the finished-visit signature types. Picking cannot-sign or refused-to-sign hides the
	 * signature area and resets it, so blnFotoFirma is false and the save stores the chosen text
	 * instead of a bitmap.
	 */
	private void llenarTipoFirmaFinalizado() {
		listaTipoFirma = getResources().getStringArray(
				R.array.items_tipo_firma);

		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, listaTipoFirma);

		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spTipoFirma.setAdapter(adapter_state);

		spTipoFirma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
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

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	/**
	 * Puts the placeholder drawable back and clears blnFotoFirma. bmFirmaCliente keeps its value,
	 * but saves ignore it while the flag is false.
	 */
	public void reestablecerFirma() {
		Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.ic_firma);
		imgFirmaCliente.setImageBitmap(bm);

		blnFotoFirma = false;
	}

	/**
	 * Shows the map dialog through the child fragment manager, first registering the listener with
	 * DialogFragmentMap's static setter. A location fills the latitude and longitude text views
	 * with the coordinates as strings. Validation requires a non-empty latitude, so sending needs
	 * such a result or coordinates restored from a draft.
	 */
	private void obtenerUbicacion() {
		mListenerMiUbicacion = new OnListenerMiUbicacion() {

			@Override
			public void onMiUbicacion(Location location) {

				mListenerMiUbicacion = null;

				dlgDialogFragmentMap.getDialog().cancel();

				txtLatitud.setText(location.getLatitude() + "");
				txtLongitud.setText(location.getLongitude() + "");
			}

			@Override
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
	 * Rejection signature list. Not applicable also hides the signer data table, while cannot-sign
	 * and refused keep it visible; all three hide and reset the signature area.
	 */
	private void llenarTipoFirmaRechazado() {
		listaTipoFirma = getResources().getStringArray(
				R.array.items_tipo_firma_visit_tp);

		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, listaTipoFirma);

		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spTipoFirma.setAdapter(adapter_state);

		spTipoFirma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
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
							R.string.no_aplica))) {
						tbCampoDatoUsuarioItem.setVisibility(View.GONE);
					} else {
						tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
					}

				} else {
					lnlCampoFirma.setVisibility(View.VISIBLE);
					tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	/**
	 * Adds a photo by path only if the file exists. It appends the file to both photo lists with
	 * an empty comment and rebuilds the gallery.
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
	 * Copies the file list into a new array and gives the gallery a fresh adapter; tapping an item
	 * opens the viewer at that position.
	 */
	public void cargarGaleriaAmbiente() {

		imagenes = new File[ruta_imagenes.size()];

		for (int i = 0; i < ruta_imagenes.size(); i++) {
			imagenes[i] = ruta_imagenes.get(i);
		}

		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));

		glFotografias
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						verDialogImagen(position);
					}
				});
	}

	/**
	 * Opens the image viewer on the current photos. On confirm, every known path missing from the
	 * returned files, compared by absolute path, is queued in listEliminarfoto; with a, b and c
	 * shown and a and c returned, only b is queued. Both photo lists are then rebuilt from the
	 * returned array with empty comments, the gallery reloads and eliminarFotos runs.
	 */
	public void verDialogImagen(int position) {

		mListenerImagenes = new OnListenerImagenes() {

			@Override
			public void onImagenesActuales(File[] imagenesNuevas,
					List<PathCommet> listPathCommets, boolean isChange) {

				for (PathCommet ruta : listaRutaImagenes) {

					boolean eliminarFoto = true;

					int dim = imagenesNuevas.length;

					for (int i = 0; i < dim; i++) {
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

				dglFotos.cancel();

				cargarGaleriaAmbiente();

				eliminarFotos();

				mListenerImagenes = null;

			}

			@Override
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
	 * For each queued path of this job, deletes the database row and then the file. A file is
	 * removed only when its row exists, so photos added in this session but never saved keep their
	 * files on disk.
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

						data.delete(Fotografias.class,
								new Condition("idTrab="
										+ mTrabajo.getId_trabajo()
										+ " AND rutaFoto='" + ruta + "'"));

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

	@Override
	public void onDestroy() {
		actuzalizar = false;
		super.onDestroy();
	}

	/**
	 * Validates the form and, when everything passes, opens the save-or-send dialog with the
	 * current network check. Finished requires a cut or relocation type, indoor or outdoor, for
	 * outdoor a fastener plus its other-field text, and at least one material value. Rejected
	 * requires a checked external event whose extra field, if it has one, is filled. Both then
	 * require UtilForm.verificarDatosCliente to return false, unless rejected with not applicable,
	 * and a non-empty latitude. Each failure shows one message and stops.
	 */
	private void verificarDatosForm() {

		if (cbxFinalizado.isChecked() || cbxRechazado.isChecked()) {

			if (cbxFinalizado.isChecked()) {

				if (!cbxDesCorte.isChecked() && !cbxDesTraslado.isChecked()) {

					UtilMensaje
							.mensaje(
									getActivity(),
									R.string.msg_seleccionar_desinstalacion_traslado_corte);
				} else {
					if (cbxIndoor.isChecked() || cbxOutdoor.isChecked()) {

						if (cbxOutdoor.isChecked()) {

							// Position 0 is the prompt, so the check below can use position - 1
							// without going below index 0.
							if (spTipoSujecion.getSelectedItemPosition() == 0) {
								UtilMensaje
										.mensaje(
												getActivity(),
												R.string.msg_seleccionar_tipo_sujecion);
								return;
							}
							
							if(spTipoSujecion.getSelectedItemPosition() != 0){
								if(mListSujecion.get(spTipoSujecion.getSelectedItemPosition()-1).isOtherField()
										&& edtOtroTipoSujecion.getText().toString().equals("")){
									
									UtilMensaje.mensaje(getActivity(), R.string.msg_llenar_campo_otro_tipo_sujecion);
									return;
								}
							}
						}
						
						//verificarCampoMaterial
						
						int cont = 0;

						// Counts non-empty material rows. At least one value is needed; other rows
						// may stay empty.
						for (EntItemEquipoMaterial itemEquipo : mListEntItemEquipoMaterial) {
							if (!itemEquipo.getEdtDescripcion().getText()
									.toString().equals("")) {
								cont++;
							}
						}

						if (cont == 0) {
							UtilMensaje
									.mensaje(
											getActivity(),
											R.string.msg_llenar_datos_des_material);
						} else {

							if (!UtilForm
									.verificarDatosCliente(cbxClienteActual,
											edtNombreCliente, edtCiCliente,
											blnFotoFirma, spTipoFirma,
											getActivity())) {

								if (txtLatitud.getText().toString().equals("")) {
									Toast.makeText(getActivity(),
											R.string.msg_ubicacion_no_encontrada,
											Toast.LENGTH_SHORT).show();
								} else {

									// The network check result is passed on as sinInternet, which
									// is true when a connection was found. No data is saved at
									// this point.
									if (VerificarInternet.verificaConexion(
											getActivity(), true)) {
										verDialogGuar(
												cbxFinalizado.isChecked(),
												false,
												"Desea enviar datos o guardalos en el dipositivo",
												true);
									} else {
										verDialogGuar(
												cbxFinalizado.isChecked(),
												false,
												"Desea enviar datos o guardalos en el dipositivo",
												false);
									}
								}
							}
						}

					} else {
						UtilMensaje.mensaje(getActivity(),
								R.string.msg_seleccionar_tipo_conexion);
					}
				}

			} else {

				// Rejected path: at least one external event must be checked first.
				boolean seleccion = false;

				for (EntItemForm opcion : mListEventosAjenosItem) {

					if (opcion.getCbxOpcion().isChecked()) {
						seleccion = true;
					}
				}

				if (!seleccion) {
					UtilMensaje.mensaje(getActivity(),
							R.string.msg_sin_seleccion_evento_ajeno);
				} else {

					seleccion = false;

					int cont = 0;
					String campo = "";

					// Walks rows and catalog by the shared index cont. A checked event with an
					// extra field fails when its text is empty or its spinner is still on the
					// prompt; if several fail, campo holds the last one's label for the message.
					for (EntItemForm opcionItem : mListEventosAjenosItem) {

						if (opcionItem.getCbxOpcion().isChecked()) {

							if (mListEventosAjenos.get(cont).isOtherField()) {
								TipoSubItem tipo = TipoSubItem
										.valueOf(mListEventosAjenosItem.get(
												cont).getTipo());

								switch (tipo) {
								case text:
									if (mListEventosAjenosItem.get(cont)
											.getEdtDescripcionText().getText()
											.toString().equals("")) {
										seleccion = true;
										campo = mListEventosAjenos.get(cont)
												.getNon_system_failure();
									}
									break;
								case combobox:
									if (mListEventosAjenosItem.get(cont)
											.getSpSeleccion()
											.getSelectedItemPosition() == 0) {
										seleccion = true;
										campo = mListEventosAjenos.get(cont)
												.getNon_system_failure();
									}
									break;
								default:
									break;
								}
							}
						}

						cont++;
					}

					if (seleccion) {
						UtilMensaje
								.mensaje(
										getActivity(),
										getResources()
												.getString(
														R.string.msg_sin_adicion_tipo_evento_ajeno_pun),
										campo);
					} else {

						// Not applicable as the signature type skips the client-data check,
						// matching the save, which then fills the client from the job.
						if (!spTipoFirma
								.getSelectedItem()
								.equals(getActivity().getResources().getString(
										R.string.no_aplica))) {

							if (!UtilForm
									.verificarDatosCliente(cbxClienteActual,
											edtNombreCliente, edtCiCliente,
											blnFotoFirma, spTipoFirma,
											getActivity())) {

								if (txtLatitud.getText().toString().equals("")) {
									Toast.makeText(getActivity(),
											R.string.msg_ubicacion_no_encontrada,
											Toast.LENGTH_SHORT).show();
								} else {

									if (VerificarInternet.verificaConexion(
											getActivity(), true)) {
										verDialogGuar(
												cbxFinalizado.isChecked(),
												false,
												"Desea enviar datos o guardalos en el dipositivo",
												true);
									} else {
										verDialogGuar(
												cbxFinalizado.isChecked(),
												false,
												"Desea enviar datos o guardalos en el dipositivo",
												false);
									}
								}
							}
						} else {

							if (txtLatitud.getText().toString().equals("")) {
								Toast.makeText(getActivity(),
										R.string.msg_ubicacion_no_encontrada,
										Toast.LENGTH_SHORT).show();
							} else {

								if (VerificarInternet.verificaConexion(
										getActivity(), true)) {
									verDialogGuar(cbxFinalizado.isChecked(),
											false,
											"Desea enviar datos o guardalos en el dipositivo",
											true);
								} else {
									verDialogGuar(cbxFinalizado.isChecked(),
											false,
											"Desea enviar datos o guardalos en el dipositivo",
											false);
								}
							}
						}
					}
				}

			}

		} else {
			UtilMensaje.mensaje(getActivity(),
					R.string.msg_seleccionar_tipo_finalinalizado);
		}
	}

	/**
	 * First dialog: offers saving on the device or sending. onCancelar with accion true leads to a
	 * save confirmation, with false the dialog just closes, and accepting leads to a send
	 * confirmation; each forwards finalizar, borrador and sinInternet unchanged. After three
	 * failed sends intentosEnvio exceeds 3, so verGuardar becomes false and the caller's message
	 * replaces the default text.
	 */
	public void verDialogGuar(final boolean finalizar, final boolean borrador,
			String mensaje, final boolean sinInternet) {
		mDialogInf = new OnListenerDialogInf() {

			@Override
			public void onCancelar(boolean accion) {

				dlgInf.cancel();
				mDialogInf = null;
				if (accion) {
					verDialogEjecutarAccion(
							finalizar,
							borrador,
							getActivity()
									.getResources()
									.getString(
											R.string.msg_accion_guardar),
							sinInternet, false);
				}
			}

			@Override
			public void onAceptar() {

				dlgInf.cancel();
				mDialogInf = null;
				verDialogEjecutarAccion(finalizar, borrador, getActivity()
						.getResources().getString(R.string.msg_accion_enviar),
						sinInternet, true);
			}
		};

		boolean verGuardar = true;
		String mensajeActual = "Enviar los datos ingresados";

		Log.e("intentosEnvio", intentosEnvio + "");

		if (intentosEnvio > 3) {
			verGuardar = false;
			mensajeActual = mensaje;
		}

		dlgInf = new DialogInformacion(getActivity(), getActivity()
				.getResources().getString(R.string.opcion), mensajeActual,
				getActivity().getResources().getString(R.string.guardar),
				getActivity().getResources().getString(R.string.enviar),
				!(sinInternet), mDialogInf, verGuardar);
		dlgInf.show();
	}

	/**
	 * Yes/no confirmation for the chosen action. Yes with tipoGuardado true goes through
	 * verificarEnvio to a save that sends; otherwise it saves locally with enviarWS false, which
	 * leaves a non-draft job in EN_ESPERA.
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
	 * Before sending, checks whether the connection is fast. On a slow link the user is warned and
	 * must confirm. A fast link, or confirming the warning, ends in guardarDatos_DB with enviarWS
	 * true.
	 */
	public void verificarEnvio(final boolean finalizado,
			final boolean borrador, boolean enviarWS) {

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
					guardarDatos_DB(finalizado, borrador, true);
				}
			};

			dlgInf = new DialogInformacion(getActivity(), "Advertencia",
					"Actualmente esta con señal 2G, desea enviar los datos",
					"Cancelar", "Enviar", false, mListenerDialogInf, false);
			dlgInf.show();

		} else {
			guardarDatos_DB(finalizado, borrador, true);
		}
	}

	/**
	 * Opens one database session, routes to the finished or rejected save according to finalizado,
	 * and closes the session after the save returns.
	 */
	public void guardarDatos_DB(boolean finalizado, boolean borrador,
			boolean enviarWS) {

		Log.i("met guardarDatosDB", finalizado + " " + borrador);

		VivaATT_DB data = new VivaATT_DB(getActivity());

		try {
			data.connect();

			if (finalizado) {
				guardarFinalizadoInstalacionW(data, borrador, enviarWS);
			} else {
				guradarInstalacionRechazo(data, borrador, enviarWS);
			}

			data.close();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the finished outcome. It builds a fresh InstalacionWimax that copies identifiers and
	 * server fields from the loaded record and takes everything else from the form, then updates
	 * the existing row by its id. Material rows, photos and the job row are written in the same
	 * session. Outside a draft, sending goes to actulizarLista, and saving locally closes the form
	 * through actualizar.
	 */
	public void guardarFinalizadoInstalacionW(VivaATT_DB data,
			boolean borrador, boolean enviarWS) throws EjecutionDBExcepcion {

		InstalacionWimax mDesinstalacion = new InstalacionWimax();

		mDesinstalacion.setIdInstalacionWimax(mDesinstalacionWimax
				.getIdInstalacionWimax());
		mDesinstalacion.setIdCod(mDesinstalacionWimax.getIdCod());
		mDesinstalacion.setIdTrabajo(mDesinstalacionWimax.getIdTrabajo());
		mDesinstalacion.setConnectionType(mDesinstalacionWimax
				.getConnectionType());
		mDesinstalacion.setFormId(mDesinstalacionWimax.getFormId());
		mDesinstalacion.setProcessId(mDesinstalacionWimax.getProcessId());
		mDesinstalacion.setTacState(mDesinstalacionWimax.getTacState());

		// Job state: a draft only sets the draft flag and leaves the state as it was. A final save
		// clears the flag and sets PENDIENTE when sending or EN_ESPERA when only saving, storing
		// both the enum ordinal and its name.
		if (!borrador) {

			if (enviarWS) {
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

		mDesinstalacion.setFinalizado(true);

		// seleccionTrasladoCorte records that a choice was made and desisntalacionTraslado which
		// one, true meaning relocation. A draft with neither box checked leaves both unset.
		if (cbxDesTraslado.isChecked() || cbxDesCorte.isChecked()) {
			mDesinstalacion.setSeleccionTrasladoCorte(true);
			mDesinstalacion.setDesisntalacionTraslado(cbxDesTraslado
					.isChecked());
		}

		mDesinstalacion.setCpe(cbxCpe.isChecked());
		mDesinstalacion.setAntenaExterna(cbxAntenaEnterna.isChecked());

		if (cbxOutdoor.isChecked() || cbxIndoor.isChecked()) {
			mDesinstalacion.setSeleccionIndoorOutdoor(true);
			mDesinstalacion.setConexionINDOOR(cbxIndoor.isChecked());

			if (cbxOutdoor.isChecked()) {
				// The fastener is stored as the spinner's display text, which cargarBorrador
				// matches back by name. A draft saved on the prompt stores the prompt text, which
				// matches no fastener, so the spinner stays on the prompt after restore.
				mDesinstalacion.setTipoSujecion(spTipoSujecion.getSelectedItem()
						.toString());
				
				if(spTipoSujecion.getSelectedItemPosition() != 0 && mListSujecion.get(spTipoSujecion.getSelectedItemPosition()-1).isOtherField()){
					mDesinstalacion.setOtroTipoSujecion(edtOtroTipoSujecion.getText().toString());
				}
			}
		}

		mDesinstalacion.setFuente(cbxFuente.isChecked());

		mDesinstalacion.setClienteActual(cbxClienteActual.isChecked());

		mDesinstalacion.setNomCliente(edtNombreCliente.getText().toString());
		mDesinstalacion.setCiCliente(edtCiCliente.getText().toString());
		mDesinstalacion.setCorreoCliente(edtCorreoElectronico.getText()
				.toString());

		mDesinstalacion.setMac(edtMac.getText().toString());
		mDesinstalacion.setSerial(edtSerial.getText().toString());

		// With no accepted signature, the selected signature-type text is stored instead of a
		// bitmap.
		if (!blnFotoFirma) {
			mDesinstalacion.setFirmaCliente(false);
			mDesinstalacion.setDesFirma(spTipoFirma.getSelectedItem()
					.toString());
		} else {
			mDesinstalacion.setBmFirmaCliente(bmFirmaCliente);
			mDesinstalacion.setFirmaCliente(true);
		}

		int cont = 0;

		// Walks material rows and catalog by the shared index cont. A filled row is upserted by
		// job and equipment id, and an update reuses the existing row id. An empty row deletes any
		// stored relation, so clearing a value removes it.
		for (EntItemEquipoMaterial itemMaterial : mListEntItemEquipoMaterial) {

			if (!itemMaterial.getEdtDescripcion().getText().toString()
					.equals("")) {
				RelPartesEquipo relEquipo = new RelPartesEquipo();
				relEquipo.setIdTrabajo(mDesinstalacionWimax.getIdTrabajo());
				relEquipo.setIdEquipment(mListParteEquipoMaterial.get(cont)
						.getId_equipment());
				relEquipo.setIdVisitTP(-1L);
				relEquipo.setTipoUso(itemMaterial.getEdtDescripcion().getText()
						.toString());

				RelPartesEquipo relEquipoAnterior = data.selectFirst(
						RelPartesEquipo.class,
						new Condition("idTrabajo="
								+ mDesinstalacionWimax.getIdTrabajo()
								+ " AND idEquipment="
								+ mListParteEquipoMaterial.get(cont)
										.getId_equipment()));

				if (relEquipoAnterior != null) {
					relEquipo.setIdRelPartesEquipoVisitTP(relEquipoAnterior
							.getIdRelPartesEquipoVisitTP());

					data.update(
							relEquipo,
							new Condition("idTrabajo="
									+ mDesinstalacionWimax.getIdTrabajo()
									+ " AND idEquipment="
									+ mListParteEquipoMaterial.get(cont)
											.getId_equipment()));

				} else {
					data.insert(relEquipo);
				}

			} else {
				data.delete(
						RelPartesEquipo.class,
						new Condition("idTrabajo="
								+ mDesinstalacionWimax.getIdTrabajo()
								+ " AND idEquipment="
								+ mListParteEquipoMaterial.get(cont)
										.getId_equipment()));
			}

			cont++;
		}

		mDesinstalacion.setLongitud(txtLongitud.getText().toString());
		mDesinstalacion.setLatitud(txtLatitud.getText().toString());
		mDesinstalacion.setComentario(txtComentario.getText().toString());
		mDesinstalacion.setFechaFinalizacion(UtilFecha.fechaActual());

		// Photos are stored before the job and the record, so all rows exist before the send or
		// close that follows.
		guardarFotos(data, borrador);

		data.update(mTrabajo, new Condition("id_trabajo="
				+ mDesinstalacionWimax.getIdTrabajo()));
		data.update(mDesinstalacion, new Condition("idInstalacionWimax="
				+ mDesinstalacionWimax.getIdInstalacionWimax()));

		if (borrador == false) {
			if (enviarWS) {
				actulizarLista();
			} else {
				actualizar();
			}
		}

	}

	/**
	 * Saves the rejected outcome. The job's previous event and sub-event relations are deleted
	 * first and rebuilt from the checked rows, so the stored set mirrors the current checkboxes.
	 * Client and signature data depend on the signature type; coordinates, comment, date and
	 * photos are then written as in the finished save.
	 */
	private void guradarInstalacionRechazo(VivaATT_DB data, boolean borrador,
			boolean enviarWS) throws EjecutionDBExcepcion {

		InstalacionWimax mDesinstalacion = new InstalacionWimax();

		mDesinstalacion.setIdInstalacionWimax(mDesinstalacionWimax
				.getIdInstalacionWimax());
		mDesinstalacion.setIdCod(mDesinstalacionWimax.getIdCod());
		mDesinstalacion.setIdTrabajo(mDesinstalacionWimax.getIdTrabajo());

		mDesinstalacion.setConnectionType(mDesinstalacionWimax
				.getConnectionType());
		mDesinstalacion.setFormId(mDesinstalacionWimax.getFormId());
		mDesinstalacion.setProcessId(mDesinstalacionWimax.getProcessId());
		mDesinstalacion.setTacState(mDesinstalacionWimax.getTacState());

		if (!borrador) {

			if (enviarWS) {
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

		mDesinstalacion.setFinalizado(false);

		int cont = 0;

		List<RelTipoEvenoAjeno> listaRel = data.select(
				RelTipoEvenoAjeno.class, new Condition("idTrabajo="
						+ mDesinstalacionWimax.getIdTrabajo()));

		for (RelTipoEvenoAjeno reltipo : listaRel) {

			data.delete(RelTipoEvenoAjeno.class, new Condition(
					"idRelProbAjenoVisitTP="
							+ reltipo.getIdRelProbAjenoVisitTP()));

		}

		List<RelSubTipoEventoAjeno> listaRelSub = data.select(
				RelSubTipoEventoAjeno.class, new Condition("idTrabajo="
						+ mDesinstalacionWimax.getIdTrabajo()));

		for (RelSubTipoEventoAjeno relSub : listaRelSub) {

			data.delete(RelSubTipoEventoAjeno.class, new Condition(
					"idRelSubTipoEventoAjeno="
							+ relSub.getIdRelSubTipoEventoAjeno()));
		}

		// Rows and catalog pair by index cont. Each checked event gets one relation. An extra text
		// field adds a sub-relation holding the typed text. A combobox adds one only when the
		// chosen label matches a sub-record, so a draft saved on the prompt writes none.
		for (EntItemForm item : mListEventosAjenosItem) {

			if (item.getCbxOpcion().isChecked()) {

				EventosAjenos eventoAjeno = mListEventosAjenos.get(cont);

				Log.i("evento ajeno", eventoAjeno.toString());

				RelTipoEvenoAjeno rel = new RelTipoEvenoAjeno();
				rel.setIdProblemaAjeno(eventoAjeno.getId_non_system_failure());
				rel.setProblemaAjeno(eventoAjeno.getNon_system_failure());
				rel.setIdTrabajo(mDesinstalacionWimax.getIdTrabajo());

				if (eventoAjeno.isOtherField()) {
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());

					RelSubTipoEventoAjeno relSubTipoFalla = new RelSubTipoEventoAjeno();

					switch (subItem) {
					case text:
						relSubTipoFalla.setIdEventoAjeno(eventoAjeno
								.getId_non_system_failure());
						relSubTipoFalla
								.setIdSubEventoAjeno(item.getIdSubItem());
						relSubTipoFalla
								.setIdTrabajo(mDesinstalacionWimax.getIdTrabajo());

						relSubTipoFalla.setLabelField(item.getEdtDescripcionText()
								.getText().toString());
						data.insert(relSubTipoFalla);
						break;
					case combobox:

						relSubTipoFalla.setIdEventoAjeno(eventoAjeno
								.getId_non_system_failure());
						relSubTipoFalla
								.setIdTrabajo(mDesinstalacionWimax.getIdTrabajo());
						relSubTipoFalla.setLabelField(item.getSpSeleccion()
								.getSelectedItem().toString());

						SubEventosAjenos subEventoItem = data.selectFirst(
								SubEventosAjenos.class,
								new Condition(
										"labelField='"
												+ item.getSpSeleccion()
														.getSelectedItem()
														.toString()
												+ "' AND idNonSystemFailure="
												+ eventoAjeno
														.getId_non_system_failure()));
						if (subEventoItem != null) {
							relSubTipoFalla
									.setIdSubEventoAjeno(subEventoItem
											.getIdSubNonServiceFailure());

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

		if (!spTipoFirma.getSelectedItem().equals(
				getResources().getString(R.string.no_aplica))) {
			mDesinstalacion.setClienteActual(cbxClienteActual.isChecked());
			mDesinstalacion.setNomCliente(edtNombreCliente.getText().toString());
			mDesinstalacion.setCiCliente(edtCiCliente.getText().toString());
			mDesinstalacion.setCorreoCliente(edtCorreoElectronico.getText()
					.toString());

			if (blnFotoFirma) {
				mDesinstalacion.setFirmaCliente(true);
				mDesinstalacion.setBmFirmaCliente(bmFirmaCliente);
			} else {
				mDesinstalacion.setFirmaCliente(false);
				mDesinstalacion.setDesFirma(spTipoFirma.getSelectedItem()
						.toString());
			}
		} else {
			// Not applicable: the signer is taken to be the job's customer with empty CI and
			// email, and the type text is stored in place of any signature.
			mDesinstalacion.setDesFirma(spTipoFirma.getSelectedItem()
					.toString());
			mDesinstalacion.setClienteActual(true);
			mDesinstalacion.setNomCliente(mTrabajo.getCustomerName());
			mDesinstalacion.setCiCliente("");
			mDesinstalacion.setCorreoCliente("");
		}

		mDesinstalacion.setLatitud(txtLatitud.getText().toString());
		mDesinstalacion.setLongitud(txtLongitud.getText().toString());
		mDesinstalacion.setComentario(txtComentario.getText().toString());

		mDesinstalacion.setFechaFinalizacion(UtilFecha.fechaActual());

		guardarFotos(data, borrador);

		data.update(mTrabajo, new Condition("id_trabajo="
				+ mDesinstalacionWimax.getIdTrabajo()));
		data.update(mDesinstalacion, new Condition("idInstalacionWimax="
				+ mDesinstalacionWimax.getIdInstalacionWimax()));

		if (!borrador) {

			if (enviarWS) {
				actulizarLista();
			} else {
				actualizar();
			}
		}
	}

	/**
	 * Inserts a photo row for each listed path whose file exists and that has no row yet for this
	 * form type, record and job, so repeated draft saves add no duplicates. mobileCode joins the
	 * file name, the form ordinal and the job id with underscores; name.jpg with ordinal k and job
	 * 42 gives name.jpg_k_42. Paths whose files are missing are skipped.
	 */
	public void guardarFotos(VivaATT_DB data, boolean borrador)
			throws EjecutionDBExcepcion {

		for (PathCommet ruta : listaRutaImagenes) {

			Fotografias foto = new Fotografias();
			foto.setIdForm(mDesinstalacionWimax.getIdInstalacionWimax());
			foto.setIdTrab(mTrabajo.getId_trabajo());
			foto.setRutaFoto(ruta.getPathImage());
			foto.setComment("");

			File file = new File(ruta.getPathImage());

			if (file.exists()) {
				foto.setTipoForm(TipoFormulario.WIMAX_DESINSTALACION.ordinal());
				foto.setMobileCode(file.getName() + "_"
						+ TipoFormulario.WIMAX_DESINSTALACION.ordinal() + "_"
						+ mTrabajo.getId_trabajo());
				foto.setNomFoto(file.getName());
				Fotografias foto_anterior = data.selectFirst(
						Fotografias.class,
						new Condition("tipoForm="
								+ TipoFormulario.WIMAX_DESINSTALACION.ordinal()
								+ " AND idForm="
								+ mDesinstalacionWimax.getIdInstalacionWimax()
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
	 * Starts the send through SendDesinstalacionWimax. Its result callback wraps the TipoMensaje
	 * name in a Message for handlerMensaje, so the UI reactions run in handleMessage, and then
	 * clears mAuditoriaEnviado.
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

		SendDesinstalacionWimax enviar = new SendDesinstalacionWimax();
		enviar.reset();
		enviar.setActivity(getActivity());
		enviar.setVariablesIntalacion(
				mDesinstalacionWimax.getIdInstalacionWimax(),
				mTrabajo.getId_trabajo());
		enviar.executeEnvio(getActivity(), mAuditoriaEnviado);
	}

	/**
	 * Restores a saved draft into the form, using the rows built by cargarDatosEventosAjenos and
	 * cargarDatosGenerales. When checking the finished or rejected box changes its state, the
	 * box's listener reveals the sections and assigns listaTipoFirma, which the signature restore
	 * near the end reads.
	 */
	private void cargarBorrador(VivaATT_DB data) throws EjecutionDBExcepcion {

		if (mDesinstalacionWimax.isFinalizado()) {

			cbxFinalizado.setChecked(true);

			if (mDesinstalacionWimax.isSeleccionTrasladoCorte()) {

				if (mDesinstalacionWimax.isDesisntalacionTraslado()) {
					cbxDesTraslado.setChecked(true);
				} else {
					cbxDesCorte.setChecked(true);
				}
			}

			cbxCpe.setChecked(mDesinstalacionWimax.isCpe());
			cbxAntenaEnterna.setChecked(mDesinstalacionWimax.isAntenaExterna());

			if (mDesinstalacionWimax.isSeleccionIndoorOutdoor()) {

				if (!mDesinstalacionWimax.isConexionINDOOR()) {

					// Checking outdoor also reveals the fastener row through its listener. The
					// saved fastener name is matched against the catalog, and the spinner is set
					// to the list index plus 1 to skip the prompt.
					cbxOutdoor.setChecked(true);
					
					if(mDesinstalacionWimax.getTipoSujecion()!=null){
						
						int pos = 0;
						
						for (Sujecion sujecion : mListSujecion) {
							
							if(sujecion.getFastener().equals(mDesinstalacionWimax.getTipoSujecion())){
								
								spTipoSujecion.setSelection(pos+1);
								
								if(sujecion.isOtherField() && mDesinstalacionWimax.getOtroTipoSujecion()!=null){
									edtOtroTipoSujecion.setText(mDesinstalacionWimax.getOtroTipoSujecion());
								}
							}
							
							pos++;
						}
					}
					
				} else {
					cbxIndoor.setChecked(true);
				}
			}

			cbxFuente.setChecked(mDesinstalacionWimax.isFuente());

			List<RelPartesEquipo> listMaterial = data.select(
					RelPartesEquipo.class, new Condition("idTrabajo="
							+ mDesinstalacionWimax.getIdTrabajo()));

			// Matches stored relations to catalog entries by equipment id and writes the usage
			// text into the row with the same index.
			if (listMaterial.size() > 0) {
				int pos = 0;
				for (Partes_Equipo itenParteEquipo : mListParteEquipoMaterial) {
					for (RelPartesEquipo relItemEquipo : listMaterial) {
						if (itenParteEquipo.getId_equipment() == relItemEquipo
								.getIdEquipment()) {
							mListEntItemEquipoMaterial.get(pos)
									.getEdtDescripcion()
									.setText(relItemEquipo.getTipoUso());
						}
					}
					pos++;
				}
			}
		} else {

			// Rejected draft: each event with a stored relation is checked, which also shows its
			// sub-field, and its sub-value is restored from the sub-relation for that event and
			// job.
			cbxRechazado.setChecked(true);

			List<RelTipoEvenoAjeno> mRelListaEventoAjeno = data.select(
					RelTipoEvenoAjeno.class, new Condition("idTrabajo="
							+ mDesinstalacionWimax.getIdTrabajo()));

			int cont = 0;

			for (EventosAjenos eventoAjeno : mListEventosAjenos) {

				for (RelTipoEvenoAjeno itemEventoAjeno : mRelListaEventoAjeno) {

					if (eventoAjeno.getId_non_system_failure() == itemEventoAjeno
							.getIdProblemaAjeno()) {

						mListEventosAjenosItem.get(cont).getCbxOpcion()
								.setChecked(true);

						if (eventoAjeno.isOtherField()) {

							TipoSubItem tipo = TipoSubItem
									.valueOf(mListEventosAjenosItem.get(cont)
											.getTipo());

							RelSubTipoEventoAjeno subEventoAjeno = data
									.selectFirst(
											RelSubTipoEventoAjeno.class,
											new Condition(
													"idEventoAjeno="
															+ itemEventoAjeno
																	.getIdProblemaAjeno()
															+ " AND idTrabajo="
															+ mDesinstalacionWimax
																	.getIdTrabajo()));
							switch (tipo) {
							case text:


								if (subEventoAjeno != null) {
									mListEventosAjenosItem
											.get(cont)
											.getEdtDescripcionText()
											.setText(subEventoAjeno.getLabelField());
								}
								break;
							case combobox:


								if (subEventoAjeno != null) {
									Spinner spSub = mListEventosAjenosItem
											.get(cont).getSpSeleccion();
									int limitSub = spSub.getCount();

									// Searches the spinner entries from index 1, skipping the
									// prompt, for the stored label; with no match, the prompt
									// stays selected.
									for (int index = 1; index < limitSub; index++) {
										if (subEventoAjeno.getLabelField().equals(
												spSub.getItemAtPosition(index))) {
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

		// Unchecking current client runs its listener, which clears name, CI and email, so the
		// saved values are written after it.
		if (mDesinstalacionWimax.isClienteActual() == false) {
			cbxClienteActual.setChecked(false);
			edtNombreCliente.setText(mDesinstalacionWimax.getNomCliente());
			edtNombreCliente.setEnabled(true);
		} else {
			edtNombreCliente.setText(mDesinstalacionWimax.getNomCliente());
		}

		edtCorreoElectronico.setText(mDesinstalacionWimax.getCorreoCliente());
		edtCiCliente.setText(mDesinstalacionWimax.getCiCliente());

		// A stored bitmap is shown and becomes the current signature again. Otherwise the spinner
		// is set to the entry whose text equals the saved signature type.
		if (mDesinstalacionWimax.isFirmaCliente()) {
			imgFirmaCliente.setImageBitmap(mDesinstalacionWimax
					.getBmFirmaCliente());
			blnFotoFirma = true;
			bmFirmaCliente = mDesinstalacionWimax.getBmFirmaCliente();
		} else {
			if (mDesinstalacionWimax.getDesFirma() != null) {
				int limit = listaTipoFirma.length;

				for (int index = 0; index < limit; index++) {
					if (mDesinstalacionWimax.getDesFirma().equals(
							listaTipoFirma[index])) {
						spTipoFirma.setSelection(index);
					}
				}
			}
		}

		if (mDesinstalacionWimax.getLatitud() != null) {
			txtLatitud.setText(mDesinstalacionWimax.getLatitud());
		}

		if (mDesinstalacionWimax.getLongitud() != null) {
			txtLongitud.setText(mDesinstalacionWimax.getLongitud());
		}

		// Saved photos are loaded last and appended to the photo lists.
		verificarFotografias();

	}

	/**
	 * Reads the photo rows for this form type, record and job and appends each path to both photo
	 * lists without checking that the file exists. The gallery is rebuilt only when rows were
	 * found.
	 */
	public void verificarFotografias() {
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			List<Fotografias> list_fotos = data.select(
					Fotografias.class,
					new Condition("tipoForm="
							+ TipoFormulario.WIMAX_DESINSTALACION.ordinal()
							+ " AND idForm="
							+ mDesinstalacionWimax.getIdInstalacionWimax()
							+ " AND idTrab=" + mTrabajo.getId_trabajo()));

			if (list_fotos.size() > 0) {
				for (Fotografias item : list_fotos) {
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
	 * Calls ActivityFormulario.actualizar and finishes the host activity, ending the form after a
	 * local save or a confirmed send.
	 */
	public void actualizar() {
		ActivityFormulario.actualizar();
		getActivity().finish();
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
	 * Opens the comment editor prefilled with the current text. Accepting writes the text into
	 * txtComentario, which both save methods read, and hides the keyboard.
	 */
	private void verDialogComentario() {

		mListenerComentario = new OnListenerComentario() {

			@Override
			public void onCancelar() {
				mListenerComentario = null;
				dlgComentario.cancel();
			}

			@Override
			public void onAceptarComentario(String comentario) {
				txtComentario.setText(comentario);
				dlgComentario.cancel();
				mListenerComentario = null;
				UtilUsuario.ocultarTeclado(getActivity());
			}

		};

		dlgComentario = new DialogComentario(getActivity(), txtComentario
				.getText().toString(), getResources().getString(
				R.string.comentario), mListenerComentario);
		dlgComentario.show();
	}
}
