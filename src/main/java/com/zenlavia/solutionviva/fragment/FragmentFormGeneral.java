/*
 * Runs the general visit form for one work order. The form loads the job, its visit row and the
 * signed-in user by job id, fills the read-only header, and restores a saved draft with its
 * photos. It collects the action, work detail, a finished-or-rejected choice, customer data, a
 * signature, a map location and radio signal readings. Saving passes validation and one or more
 * confirmation dialogs, then writes photo, job and visit rows through one database connection, and
 * either starts a send or refreshes the host activity and closes it. onCreateView binds the views
 * before onActivityCreated fills them, and a phone state listener and an airplane-mode monitor
 * feed the shared signal fields.
 */
package com.zenlavia.solutionviva.fragment;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityFirma;
import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasGeneral;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.database.dao.DaoVisitaGeneral;
import com.zenlavia.solutionviva.dialog.DialogFirma;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.fragment.mod.UtilForm;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitaGeneral;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.servicenetwork.MonitorChangeAvion;
import com.zenlavia.solutionviva.servicenetwork.MonitorService;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.RadioBase;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentFormGeneral extends Fragment implements OnListenerChangeMode{

	/**
	 * Log tag, used only by the network-type log in onDataConnectionStateChanged.
	 */
	private static final String TAG="ActivityTag";

	/**
	 * Request code handed to UtilImage.capturarImagen when the camera is opened for a new photo.
	 */
	private static int CAPTURAR_FOTO=10;

	private View mView;

	/**
	 * Job record loaded in onActivityCreated; its state code, state name and draft flag are
	 * rewritten and stored again on every save.
	 */
	private Trabajos mTrabajo;

	/**
	 * Stored visit row for the job; on save its claim and equipment fields are copied into a fresh
	 * VisitasGeneral, and its ids build the update and photo conditions.
	 */
	private  VisitasGeneral mVisitGeneral;
	
	private Usuarios mUsuario;
	
	private TextView txtNumFormulario,txtNumTac,txtNumBoleta;

	private TextView txtFechaLimite,txtTiempoRestante;

	private TextView txtNomCliente,txtTelReferencia;

	private TextView txtCiudadAsl;

	private TextView txtDireccion;

	private TextView txtFechaReclamo;
	
	private TextView txtNombreUsuario,txtCiUsuario,txtGrupoUsuario;

	
	private CheckBox cbxClienteActual;

	private EditText edtNombreCliente,edtCiCliente,edtCorreoElectronico;

	private EditText edtTipoAccion,edtDetalleTrabajoRealizado;
	
	private CheckBox cbxFinalizado,cbxRechazado;

	private LinearLayout lnlCampoDato_Usuario,lnlCampoFoto;

	private LinearLayout lnlCampoFirma;

	private LinearLayout lnlCampoFinalizacion,lnlCampoDatoCliente,lnlCampoBtnFoto;

	private Button btnBuscarMiUbicacion;

	private Button btnGuardar;

	/**Campo conexion a red*/
	private TelephonyManager tm;
	
	private TextView txtSen,txtRadioBase,txtLatitud,txtLongitud;

	private Button btnCambiarSen,btnDetener;
	
	private String estadoActualSen;


	//firma
	private ImageView imgFirmaCliente;

	private Button btnBorrarFirma;

	/**
	 * Signature bitmap from the signature activity or from a draft; it is written to the visit
	 * only while blnFotoFirma is true.
	 */
	private Bitmap bmFirmaCliente;

	private DialogFirma dlgFirma;

	/**
	 * Last network type reported by onDataConnectionStateChanged; verificandoTipo reads it to
	 * decide whether to clear the signal text.
	 */
	private int networkTypeActual;

	/**
	 * Set true for GPRS, EDGE and CDMA and false for the other types matched in
	 * onDataConnectionStateChanged.
	 */
	private boolean datosMedidos2G;

	/**
	 * True once a signature is accepted or restored from a draft; reestablecerFirma and a
	 * cancelled signature set it false. Validation receives it, and on save it chooses between
	 * storing the image and storing the spinner text as the reason.
	 */
	private boolean blnFotoFirma;
	
	private OnListenerFirma mListenerFirma;
	
	private Spinner spTipoFirma;
	
	/**
	 * Holds whichever signature-type array was loaded last; initVar loads the rejected-visit list.
	 */
	private String[] listaTipoFirma;

	private TextView txtFechaActual;
	
	private OnListenerImagenes mListenerImagenes;
	
	private DialogImagen dglFotos;

	private OnListenerMiUbicacion mListenerMiUbicacion;

	private DialogFragmentMap dlgDialogFragmentMap;

	private Gallery glFotografias;

	private LinearLayout btnAgregarFoto;

	private LinearLayout btnSeleccionarImagen;

	/**
	 * Attached photo files in gallery order; kept in step with listaRutaImagenes, which holds the
	 * same paths as PathCommet entries.
	 */
	private List<File> ruta_imagenes;

	private List<PathCommet> listaRutaImagenes;

	/**
	 * Paths removed in the image dialog; it grows across dialog sessions and is passed whole to
	 * DaoFotografia.deleteImages each time.
	 */
	List<String> listEliminarfoto;

	/**
	 * Array copy of ruta_imagenes built for the gallery adapter and the image dialog.
	 */
	private File[] imagenes;

	/**
	 * Listeners for the information dialog currently shown; each button handler cancels dlgInf and
	 * clears its own reference.
	 */
	private OnListenerDialogInf mDialogInf,mListenerDialogInf ;

	private DialogInformacion dlgInf;

	/**
	 * Send-result listener created by actulizarLista; its onEnviado posts the result name to
	 * handlerMensaje.
	 */
	private OnListenerTrabajoEnviado mAuditoriaEnviado;
	
	/**
	 * Airplane-mode state from onChange; while true, the data-freeze button only shows a toast and
	 * signal updates show no coverage.
	 */
	private boolean modoAvion=false;

	/**
	 * Key of the job shown; written in onSaveInstanceState so a recreated fragment reloads the
	 * same records.
	 */
	private long idTrabajo;
	
	
	/**
	 * When recreated, the id comes from the saved state; on first creation it comes from the
	 * arguments set by newInstance.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(savedInstanceState!=null)	{

			idTrabajo=savedInstanceState.getLong(Conexion.str_ID_TRABAJO);


		}else{

			idTrabajo=getArguments().getLong(Conexion.str_ID_TRABAJO);


		}

		// The job and visit rows for idTrabajo must exist, because cargarDatosGenerales
		// dereferences both without null checks.
		mTrabajo=DaoTrabajo.getTrabajo(getActivity(), idTrabajo);

		mVisitGeneral=DaoVisitaGeneral.getVisitaGeneral(getActivity(), idTrabajo);

		mUsuario=UtilUsuario.recuperarUsuario(getActivity());
		// Defaults are filled before the draft is applied, so draft values, such as a different
		// customer name, overwrite them.
		cargarDatosGenerales();

		if(mTrabajo.isGuardadoBorrador())
		{
			cargarBorrador();

		}

		// Phone-state listening and the monitor toggle are set up last, after all data is on
		// screen.
		setUpViews();


	}



	/**
	 * Stores the job id under the same key that onActivityCreated and onSaveInstanceState use.
	 */
	public static FragmentFormGeneral newInstance(long idTrabajo) {
		FragmentFormGeneral fragment = new FragmentFormGeneral();
		Bundle args = new Bundle();
		args.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * Inflates the layout and binds every view here, so onActivityCreated can fill them later.
	 * This fragment is registered with the airplane-mode monitor, which reports back through
	 * onChange.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView=inflater.inflate(R.layout.fragment_form_general, container,false);

		initVar();
		MonitorChangeAvion.executeMonitorChangeAvion(getActivity(), this);

		return mView;
	}

	/**
	 * Binds views, wires their listeners and creates the empty photo lists; those lists must exist
	 * before cargarBorrador adds stored photos to them in onActivityCreated.
	 */
	private void initVar(){

		//Datos de instalacion normal

		txtNumFormulario=(TextView)mView.findViewById(R.id.txtNumFormFI);
		
		txtNumTac=(TextView)mView.findViewById(R.id.txtNumTacFI);
		
		txtNumBoleta=(TextView)mView.findViewById(R.id.txtNumeroBolProcFI);
		
		txtFechaLimite=(TextView)mView.findViewById(R.id.txtFechaLimiteFI);
		
		txtTiempoRestante=(TextView)mView.findViewById(R.id.txtTiempoRestanteFI);
		
		txtNomCliente=(TextView)mView.findViewById(R.id.txtNombreComercializadorDatComInsW);
		
		txtTelReferencia=(TextView)mView.findViewById(R.id.txtTelefonoRefDatComInsW);
		
		txtCiudadAsl=(TextView)mView.findViewById(R.id.txtCiudadAslDatComInsW);
		
		txtDireccion=(TextView)mView.findViewById(R.id.txtDireccionDatComInsW);

		txtFechaReclamo=(TextView)mView.findViewById(R.id.txtFechaIngresoFInstW);	

		//Datos de cliente
		
		cbxClienteActual=(CheckBox)mView.findViewById(R.id.cbxRepetirDatosClienteDCT);
		
		cbxFinalizado=(CheckBox)mView.findViewById(R.id.cbxFinalizadoOpcFin);
		
		cbxRechazado=(CheckBox)mView.findViewById(R.id.cbxRechazadoOpcFin);
		

		lnlCampoFirma=(LinearLayout)mView.findViewById(R.id.lyCampoFirmaDCT);
		
		btnBorrarFirma=(Button)mView.findViewById(R.id.btnBorrarFirmaDCT);

		btnBuscarMiUbicacion=(Button)mView.findViewById(R.id.btnBuscarMiUbicacionDUS);

		btnGuardar=(Button)mView.findViewById(R.id.btnGuardarFFGeneral);
		
		
		edtCiCliente=(EditText)mView.findViewById(R.id.edtCiComDCT);
		
		edtCorreoElectronico=(EditText)mView.findViewById(R.id.edtCorreoElectronicoDCT);

		edtNombreCliente=(EditText)mView.findViewById(R.id.edtNomComDCT);


		//datos usuario
	
		txtFechaActual=(TextView)mView.findViewById(R.id.txtFechaFinalizacionFechFin);


		txtSen=(TextView)mView.findViewById(R.id.txtNivelSenalDUS);

		txtRadioBase=(TextView)mView.findViewById(R.id.txtRadioBasDUS);

		txtLatitud=(TextView)mView.findViewById(R.id.txtLatDUS);

		txtLongitud=(TextView)mView.findViewById(R.id.txtLonDUS);

		btnDetener=(Button)mView.findViewById(R.id.btnEstablecerDatosDUS);

		btnCambiarSen=(Button)mView.findViewById(R.id.btnActDes3GDUS);

		imgFirmaCliente=(ImageView)mView.findViewById(R.id.imgFirmaDCT);

		spTipoFirma=(Spinner)mView.findViewById(R.id.spTipoFirmaDCT);
		
		
		txtNombreUsuario=(TextView)mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		
		txtCiUsuario=(TextView)mView.findViewById(R.id.txtCiUDetailClieUsu);
		
		txtGrupoUsuario=(TextView)mView.findViewById(R.id.txtGrupoDetalleClieUsu);
		
		btnAgregarFoto=(LinearLayout)mView.findViewById(R.id.btnAgregarFotoFI);

		lnlCampoBtnFoto=(LinearLayout)mView.findViewById(R.id.lnlCampoBtnsFi);

		btnSeleccionarImagen=(LinearLayout)mView.findViewById(R.id.btnAgregarImagenFI);

		btnSeleccionarImagen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Saves the form as a draft before leaving for the image picker, so typed data is
				// kept; with borrador true the save marks the job as a draft and the screen stays
				// open.
				guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
				UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE,
						TipoFormulario.TELPU_VISITA_TECNICA.name(), 	
						0, "");


			}
		});


		glFotografias=(Gallery)mView.findViewById(R.id.glFotografiaFI);
		
		edtTipoAccion=(EditText)mView.findViewById(R.id.edtTipoAccionFGeneral);
		
		edtDetalleTrabajoRealizado=(EditText)mView.findViewById(R.id.edtDetalleTrabajoRealizadoFGeneral);
		
		
		// The name field starts locked to the job's customer. setChecked runs before the checkbox
		// listener is attached, so the clearing code in that listener does not run here.
		edtNombreCliente.setEnabled(false);

		cbxClienteActual.setChecked(true);

		btnAgregarFoto.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {


				// Same draft save as the image picker, done before the camera opens.
				guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
				UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO,
						TipoFormulario.GENERAL.name(), 0,"");
			}
		});

		
		btnDetener.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Toggles whether signal and cell readings are frozen; it is refused in airplane
				// mode.
				if(!modoAvion){
					// tipoConexion holds the last name from onDataConnectionStateChanged. 3G
					// names, or an empty name (before any callback, or for an unmatched type),
					// show the switch-to-2G message instead of toggling.
					if(tipoConexion.equals("HSDPA") || tipoConexion.equals("UMTS") || tipoConexion.equals("HSUPA") ||
							tipoConexion.equals("HSPA") ||tipoConexion.equals(""))
					{
						Toast.makeText(getActivity(), R.string.msg_cambiar_2g, Toast.LENGTH_SHORT).show();
					}
					else{
						// While datosActuales is true, onSignalStrengthsChanged skips its updates,
						// so the displayed readings stay fixed; the button text flips between the
						// two states.
						if(datosActuales)
						{							
							btnDetener.setText(getActivity().getResources().getString(R.string.establecer_datos));
							datosActuales=false;
							
						}else
						{
							btnDetener.setText(getActivity().getResources().getString(R.string.actualizar_datos));
							datosActuales=true;
						}
					}
				}else Toast.makeText(getActivity(), "Deshabilitar modo avion", Toast.LENGTH_SHORT).show();
			}
		});

		btnBorrarFirma.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				reestablecerFirma();

			}
		});

		btnBuscarMiUbicacion.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				obtenerUbicacion();

			}
		});
		
		
		
		// Checked restores and locks the job's customer name; unchecked empties the name and
		// enables it for typing. Both branches clear the CI and email fields.
		cbxClienteActual.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){

					edtCiCliente.setText("");
					edtCorreoElectronico.setText("");
					edtNombreCliente.setText(mTrabajo.getCustomerName());
					edtNombreCliente.setEnabled(false);
				}else{
					edtCiCliente.setText("");
					edtNombreCliente.setText("");
					edtCorreoElectronico.setText("");
					edtNombreCliente.setEnabled(true);
					edtNombreCliente.requestFocus();
				}

			}
		});

		
		//firma finalizado

		cbxFinalizado.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Finalizado and Rechazado stay opposite: checking one unchecks the other, and
				// unchecking one checks the other. The nested setChecked ends the chain because
				// CompoundButton fires no change event when the state is already the one
				// requested.
				if(arg1){

					cbxRechazado.setChecked(false);

				}else cbxRechazado.setChecked(true);

			}
		});

		cbxRechazado.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){

					cbxFinalizado.setChecked(false);

				}else cbxFinalizado.setChecked(true);

			}
		});

		imgFirmaCliente.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				firmaCliente();

			}
		});

		btnGuardar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				verificarDatosForm();

			}
		});

		// Clears the signal text for non-2G types and then opens the system data roaming settings.
		btnCambiarSen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				verificandoTipo();

				Intent in = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
				startActivity(in);

			}
		});


		// Created here, before onActivityCreated, because cargarBorrador and setRutaFoto add
		// entries to these lists.
		ruta_imagenes= new ArrayList<File>();

		listaRutaImagenes=new ArrayList<PathCommet>();

		listEliminarfoto=new ArrayList<String>();

		// The rejected-visit signature types are the list loaded when the form starts.
		llenarTipoFirmaRechazado();


	}

	/**
	 * Fills the header from the job, visit and user records. UtilCont.tiempoRestante computes the
	 * deadline and remaining time from the maximum attention hours and the start date and writes
	 * them into the two text views. The city and ASL values are joined with "/".
	 */
	private void cargarDatosGenerales(){
		txtNumFormulario.setText(mTrabajo.getCodForm());
		
		txtNumTac.setText(mTrabajo.getTac());
		
		txtNumBoleta.setText(mVisitGeneral.getIdCod());
		
		UtilCont utl=new UtilCont();
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);
		
		txtNomCliente.setText(mTrabajo.getCustomerName());
		
		txtTelReferencia.setText(mTrabajo.getCustomerPhone());
		
		//CIUDAD/ASL
		txtCiudadAsl.setText(mTrabajo.getCustomerLocality()+"/"+mTrabajo.getCustomerAsl());
		//Nombre de cliente
		edtNombreCliente.setText(mTrabajo.getCustomerName());
		//Direccion de cliente
		txtDireccion.setText(mTrabajo.getCustomerAddress());
		//Datos de usuario
		txtNombreUsuario.setText(mUsuario.getNomUsuario()+" "+mUsuario.getApeUsuario());

		txtCiUsuario.setText(mUsuario.getCiUsuario());

		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
			
		txtFechaActual.setText(UtilFecha.fechaActualSH());
		
	}
	/**
	 * Registers phoneStateListener for data connection and signal strength changes. The toggle
	 * starts checked when MonitorService is found running; setChecked runs before its listener is
	 * attached, so setup itself neither starts nor stops the service.
	 */
	private void setUpViews(){


		/** Campo conexion a network*/
		tm = (TelephonyManager)getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);

		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE|
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		ToggleButton monitorButton = (ToggleButton) mView.findViewById(R.id.toggleButton1);
		monitorButton.setChecked(isServiceRunning("com.zenlavia.solutionviva.servicenetwork.MonitorService"));
		monitorButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// toggle the service on or off depending on whether the button was checked or unchecked
				if (isChecked)
					getActivity().startService(new Intent(getActivity(), MonitorService.class));
				else
					detenerseñal();

			}


		});
	}


	@Override
	public void onDestroy() {        
		// tm is assigned in setUpViews, so this relies on onActivityCreated having run;
		// LISTEN_NONE stops both callbacks.
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		actuzalizar=false;
		super.onDestroy();
	}

	private boolean actuzalizar=true;
	/**
	 * Receives send results as a TipoMensaje name in msg.obj. Each failure case raises
	 * intentosEnvio, which verDialogGuar reads to offer local saving.
	 */
	Handler handlerMensaje = new Handler(){  
		public void handleMessage(Message msg) { 

			String nombreTipo=(String)msg.obj;
			// valueOf throws IllegalArgumentException for a name that is not a TipoMensaje
			// constant.
			TipoMensaje tipo=TipoMensaje.valueOf(nombreTipo);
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

				// The server message is shown in a dialog unless it is the invalid-session text,
				// which shows the login toast instead, or is empty, which shows nothing more.
				if(!Conexion.MENSAJE_ERROR.equals("Sesión inválida"))
				{
					if(!Conexion.MENSAJE_ERROR.equals("") ){
						UtilUsuario.verDialogHora(getActivity(),Conexion.MENSAJE_ERROR);

					}
				}
				else Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			// A successful send refreshes the form list and closes the host activity through
			// actualizar.
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
				if(mAuditoriaEnviado!=null){

					mAuditoriaEnviado.onEnviado(tipo);

				}
				Log.i("TIPO",nombreTipo);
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

	/**
	 * Scans up to 50 running services and compares each class name with the one given; it keeps
	 * looping after a match, which does not change the result.
	 */
	private boolean isServiceRunning(String serviceName){
		boolean serviceRunning = false;
		ActivityManager am = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
		List<RunningServiceInfo> l = am.getRunningServices(50);
		Iterator<RunningServiceInfo> i = l.iterator();
		while (i.hasNext()) {
			RunningServiceInfo runningServiceInfo = i.next();

			if(runningServiceInfo.service.getClassName().equals(serviceName)){
				serviceRunning = true;
			}
		}
		return serviceRunning;
	}

	public void detenerseñal()
	{

		getActivity().stopService(new Intent(getActivity(), MonitorService.class));
	}


	/**
	 * The listener reaches ActivityFirma through a static setter before the activity starts.
	 * Accept stores and shows the bitmap and sets blnFotoFirma; cancel clears both but leaves the
	 * image view as it was. Either way the listener clears its own reference.
	 */
	public void firmaCliente(){

		mListenerFirma=new OnListenerFirma() {

			public void onCancel() {
				blnFotoFirma=false;
				mListenerFirma=null;
				bmFirmaCliente=null;

			}

			public void onAceptFirma(Bitmap bitmap) {
				blnFotoFirma=true;
				bmFirmaCliente=bitmap;
				imgFirmaCliente.setImageBitmap(bitmap);
				mListenerFirma=null;


			}
		};

		Intent intent=new Intent(getActivity(), ActivityFirma.class);

		ActivityFirma.setlistenerFirma(mListenerFirma);

		startActivity(intent);
	}


	/**
	 * For rejected visits, choosing "cannot sign", "refused to sign" or "not applicable" hides the
	 * signature area and resets the signature, so blnFotoFirma becomes false; any other choice
	 * shows the area.
	 */
	private void llenarTipoFirmaRechazado(){
		listaTipoFirma=getResources().getStringArray(R.array.items_tipo_firma_visit_tp);


		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, listaTipoFirma);

		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spTipoFirma.setAdapter(adapter_state);

		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String item=(String) parentView.getItemAtPosition(position);

				if(item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar)) || item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar))
						|| item.equals(getActivity().getResources().getString(R.string.no_aplica))){
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();

				}else lnlCampoFirma.setVisibility(View.VISIBLE);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {


			}
		});


	}
	/**
	 * Same as the rejected variant, but "not applicable" is not among the choices that hide the
	 * signature area.
	 */
	private void llenarTipoFirmaFinalizado(){
		listaTipoFirma=getResources().getStringArray(R.array.items_tipo_firma);


		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, listaTipoFirma);

		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spTipoFirma.setAdapter(adapter_state);

		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String item=(String) parentView.getItemAtPosition(position);

				if(item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar)) || item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar)))
				{
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();

				}else lnlCampoFirma.setVisibility(View.VISIBLE);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {


			}
		});


	}
	/**
	 * Opens the map dialog as a child fragment; the listener is passed through a static setter.
	 * Both outcomes cancel the dialog and clear the listener.
	 */
	private void obtenerUbicacion(){

		mListenerMiUbicacion=new OnListenerMiUbicacion() {

			@Override
			public void onMiUbicacion(Location location) {
				mListenerMiUbicacion=null;

				dlgDialogFragmentMap.getDialog().cancel();

				// Coordinates are stored as plain text, for example -17.78 becomes "-17.78";
				// verificarDatosForm refuses to save while latitude is empty.
				txtLatitud.setText(location.getLatitude()+"");
				txtLongitud.setText(location.getLongitude()+"");

			}

			@Override
			public void onCancel() {
				mListenerMiUbicacion=null;

				dlgDialogFragmentMap.getDialog().cancel();



			}
		};

		FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMap = new DialogFragmentMap();
		DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion,false,null,0);

		dlgDialogFragmentMap.show(fm, "dlgMap");
	}

	/**
	 * Adds a photo only if the file exists. Both photo lists grow together with an empty comment,
	 * then the gallery is rebuilt.
	 */
	public void setRutaFoto(String rutaFoto){

		File file=new File(rutaFoto);

		if(file.exists())
		{
			ruta_imagenes.add(file);

			PathCommet pathCommet=new PathCommet();
			pathCommet.setComment("");
			pathCommet.setPathImage(rutaFoto);

			listaRutaImagenes.add(pathCommet);

			cargarGaleriaAmbiente();	
		}




	}
	/**
	 * Updates the signal and cell text only while readings are not frozen; in airplane mode it
	 * writes the no-coverage text.
	 */
	final PhoneStateListener phoneStateListener = new PhoneStateListener()
	{
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength){
			// Converts the GSM ASU value to dBm as asu*2-113; for example, ASU 20 gives 40-113 =
			// -73.
			Log.i("ActivityTagGSMSigASU",        (signalStrength.getGsmSignalStrength()*2)-113+"");
			            //Obteniendo la relacion entre el numero de errores y el numero total de errores
			signalStrength.getGsmBitErrorRate();

			signalStrength.getEvdoSnr();
			signalStrength.getEvdoEcio();
			signalStrength.getEvdoDbm();
			signalStrength.getCdmaEcio();

			if(!datosActuales)
			{
				if(!modoAvion)
				{
					txtRadioBase.setText(RadioBase.getCellId(getActivity()));

					// An empty cell id from RadioBase is taken as no coverage; otherwise the dBm
					// value is shown, for example "-73 dB".
					if(! txtRadioBase.getText().equals("")){
						txtSen.setText(((signalStrength.getGsmSignalStrength()*2)-113) + " dB");
					}
					else{
						txtSen.setText(getResources().getString(R.string.sin_cobertura));
					}

					// Logs the ASU as a share of 31, for example 20/31*100 = 64.
					Log.i("ActivityTagsignalStrengthOut", ((int)((signalStrength.getGsmSignalStrength()/31.0)*100))+"");
				}else txtSen.setText(getResources().getString(R.string.sin_cobertura));
			}



		}
		// Maps the reported network type to a name for tipoConexion, plus the 2G flag and
		// networkTypeActual.
		@Override
		public void onDataConnectionStateChanged(int state, int networkType){
			String name="";
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:{
				name="UNKNOWN";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_UNKNOWN;
				Log.i(TAG+" NetworkType", networkType+" is "+name);
				break;
			}
			case TelephonyManager.NETWORK_TYPE_GPRS:
				name="GPRS";
				datosMedidos2G=true;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_GPRS;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				name="EDGE";
				datosMedidos2G=true;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_EDGE;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				name="UMTS";
				datosMedidos2G=false;
				// UMTS stores NETWORK_TYPE_UNKNOWN as the current type; verificandoTipo treats
				// both by clearing the signal text.
				networkTypeActual=TelephonyManager.NETWORK_TYPE_UNKNOWN;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				name="CDMA";
				datosMedidos2G=true;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_CDMA;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				name="EVDO0";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_EVDO_0;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				name="EVDOA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_EVDO_A;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				name="1xRTT";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_1xRTT;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				name="HSDPA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_HSDPA;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				name="HSUPA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_HSUPA;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				name="HSPA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_HSPA;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				name="IDEN";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_IDEN;
				break;

			// Unmatched types leave the name empty and keep the previous flag and current type.
			default:
				break;
			}
			tipoConexion=name;


		}
	};
	/**
	 * Starts empty, so the freeze button shows the switch-to-2G message until a data connection
	 * callback arrives.
	 */
	private String tipoConexion="";

	/**
	 * Shows the placeholder drawable and clears the flag; bmFirmaCliente keeps its bitmap but is
	 * not saved while the flag is false.
	 */
	public void reestablecerFirma(){
		Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_firma);
		imgFirmaCliente.setImageBitmap(bm);
		blnFotoFirma=false;
	}
	/**
	 * False means signal and cell readings update live.
	 */
	private boolean datosActuales=false;

	/**
	 * Copies the file list into the array and sets a new adapter on each call; tapping an item
	 * opens the image dialog at that position.
	 */
	public void cargarGaleriaAmbiente(){



		imagenes=new File[ruta_imagenes.size()];
		for(int i=0;i<ruta_imagenes.size();i++){

			imagenes[i]=ruta_imagenes.get(i);

		}

		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
		glFotografias.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


				verDialogImagen(position);

			}
		});

	}

	/**
	 * Opens the image dialog over the current photos. On confirm, the photo list is rebuilt from
	 * the files the dialog returns.
	 */
	public void verDialogImagen(int position){

		mListenerImagenes= new OnListenerImagenes() {

			@Override
			public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommets,boolean isChange) {

				// Any stored path not among the returned files is queued for deletion; paths are
				// compared with getAbsolutePath, so stored paths must be absolute to match.
				// Example: A, B, C in, A, C back, so B is queued.
				for(PathCommet ruta : listaRutaImagenes){
					boolean eliminarFoto=true;
					for(int i=0;i<imagenesNuevas.length;i++){

						if(ruta.getPathImage().equals(imagenesNuevas[i].getAbsolutePath()))
						{
							eliminarFoto=false;
						}
					}

					if(eliminarFoto){

						listEliminarfoto.add(ruta.getPathImage());

					}
				}
				imagenes=new File[imagenesNuevas.length];
				imagenes=imagenesNuevas;
				ruta_imagenes=new ArrayList<File>();

				// Rebuilds both lists from the returned files, each with an empty comment.
				int limit= imagenesNuevas.length;

				listaRutaImagenes=new ArrayList<PathCommet>();

				PathCommet pathCommet=new PathCommet();
				for(int i=0;i<limit;i++)
				{
					ruta_imagenes.add(imagenes[i]);


					pathCommet=new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(imagenes[i].getAbsolutePath());
					listaRutaImagenes.add(pathCommet);

				}

				dglFotos.cancel();

				cargarGaleriaAmbiente();
				// Deletes the queued photo rows for this job after the gallery shows the new set.
				DaoFotografia.deleteImages(getActivity(), listEliminarfoto, mTrabajo.getId_trabajo());

				mListenerImagenes=null;

			}

			@Override
			public void onCerrar(boolean isChange) {

				dglFotos.cancel();

				mListenerImagenes=null;

			}
		};

		dglFotos = new DialogImagen(getActivity(), 
				imagenes, 
				position, 
				mListenerImagenes, 
				true,
				listaRutaImagenes,
				false); 

		dglFotos.show();
	}

	/**
	 * Checks, in order: action text, work detail, a finished-or-rejected choice, customer data
	 * through UtilForm, then a location. The first failure shows its message and stops.
	 */
	private void verificarDatosForm(){

		if(edtTipoAccion.getText().toString().equals(""))
		{
			UtilMensaje.mensaje(getActivity(), R.string.msg_des_tipo_accion);

		}else if(edtDetalleTrabajoRealizado.getText().toString().equals(""))
		{
			UtilMensaje.mensaje(getActivity(), R.string.msg_des_detalle_trabajo_realizado);

		}else if(!cbxFinalizado.isChecked() && !cbxRechazado.isChecked())
		{
			UtilMensaje.mensaje(getActivity(), R.string.msg_seleccionar_tipo_finalinalizado);

		}else if(!UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFotoFirma, spTipoFirma, getActivity())){

			// Reached when UtilForm.verificarDatosCliente returns false; a location is still
			// required before any dialog opens.
			if(txtLatitud.getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();

			}else
			{
				// Both branches pass the same message; only the connectivity result, forwarded as
				// sinInternet, differs.
				if(VerificarInternet.verificaConexion(getActivity(), true)){
					
					verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo",true);
				}else
				{
					verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo",false);

				}


			}

		}

	}
	
	/**
	 * First choice dialog. Accept leads to a send confirmation (tipoGuardado true); cancel with
	 * accion true leads to a local-save confirmation.
	 */
	public void verDialogGuar(final boolean finalizar,final boolean borrador, String mensaje,final boolean sinInternet){

		mDialogInf=new OnListenerDialogInf() {

			@Override
			public void onCancelar(boolean accion) {
				dlgInf.cancel();
				mDialogInf=null;
				if(accion){
					verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_guardar),sinInternet,false);
				} 

			}

			@Override
			public void onAceptar() {

				dlgInf.cancel();
				mDialogInf=null;
				verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_enviar),sinInternet,true);

			}
		};
		boolean verGuardar=true;

		String mensajeActual="Enviar los datos ingresados";

		Log.e("intentosEnvio", intentosEnvio+"");
		// intentosEnvio starts at 1 and grows by one per failed send. verGuardar true hides the
		// local-save option (ocultarBoton), so it appears after three failures or whenever no
		// connection is detected. After three failures the caller's message replaces the
		// default text.
		if(intentosEnvio>3)
		{
			verGuardar=false;
			mensajeActual=mensaje;
		}
		if(!VerificarInternet.verificaConexion(getActivity(), true)) verGuardar=false;	

		boolean verEnviar=true;


		dlgInf = new DialogInformacion(
				getActivity(),
				getActivity().getResources().getString(R.string.opcion),
				mensajeActual,getActivity().getResources().getString(R.string.guardar),getActivity().getResources().getString(R.string.enviar),
				(sinInternet)?false:verEnviar,
						mDialogInf,verGuardar);
		dlgInf.show();


	}

	/**
	 * Yes/no confirmation. Yes with tipoGuardado goes to verificarEnvio; otherwise the form is
	 * saved locally with enviarWS false, which sets the job to EN_ESPERA and closes the activity.
	 */
	public void verDialogEjecutarAccion(final boolean finalizar,final boolean borrador,String mensaje,boolean sinInternet,final boolean tipoGuardado){

		mDialogInf = new OnListenerDialogInf() {


			@Override
			public void onCancelar(boolean accion) {
				dlgInf.cancel();
				mDialogInf=null;

			} 

			@Override
			public void onAceptar() {
				dlgInf.cancel();
				mDialogInf=null;
				if(tipoGuardado){
					verificarEnvio(finalizar, borrador, true); 

				}else guardarDatos_DB(finalizar, borrador, false);

			}
		};

		dlgInf=new DialogInformacion(
				getActivity(),
				getActivity().getResources().getString(R.string.opcion),
				mensaje,
				getActivity().getResources().getString(R.string.no),getActivity().getResources().getString(R.string.si),false,
				mDialogInf,false);
		dlgInf.show();

	}


	/**
	 * On a connection Connectivity does not rate as fast, asks for one more confirmation before
	 * saving with enviarWS true; otherwise it saves straight away.
	 */
	public void verificarEnvio(final boolean finalizar,final boolean borrador, boolean enviarWS){
		if(!Connectivity.isConnectedFast(getActivity())){

			mListenerDialogInf=new OnListenerDialogInf() {

				@Override
				public void onCancelar(boolean accion) {
					mListenerDialogInf=null;
					dlgInf.cancel();

				}

				@Override
				public void onAceptar() {

					mListenerDialogInf=null;
					dlgInf.cancel();

					guardarDatos_DB(finalizar, borrador, true);

				}
			};

			dlgInf = new DialogInformacion(getActivity(),
					"Advertencia",
					"Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar",false,mListenerDialogInf,false);

			dlgInf.show();

		}else
		{


			guardarDatos_DB(finalizar, borrador, true);


		}
	}

	
	/**
	 * Starts at 1 and is raised by each failed send in handlerMensaje; it is not saved in
	 * onSaveInstanceState, so recreation resets it.
	 */
	private int intentosEnvio=1;

	/**
	 * Opens the database, writes the visit and closes it. An EjecutionDBExcepcion is printed and
	 * the user is told that the data was not saved.
	 */
	public void guardarDatos_DB(boolean finalizado,boolean borrador,boolean enviarWS){
		// finalizado is only logged here; the save reads the checkboxes itself.
		Log.i("met guardarDatosDB",finalizado+" "+borrador);
		VivaATT_DB data=new VivaATT_DB(getActivity());
		try {
			data.connect();



			// All photo, job and visit writes share this one connection.
			guradarVisitRechazado(data, borrador, enviarWS);

			data.close();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Error al guardar los datos", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds a new visit row from the stored visit plus the form. Draft saves set only the draft
	 * flag. Final saves set the job to PENDIENTE when sending or EN_ESPERA when kept locally.
	 * Photos are inserted, the job and visit are updated by id, and then a final save either
	 * starts the send or closes the screen.
	 */
	private void guradarVisitRechazado(VivaATT_DB data,boolean borrador,boolean enviarWS) throws EjecutionDBExcepcion{
		VisitasGeneral visit=new VisitasGeneral();

		visit.setFinalizado(cbxFinalizado.isChecked());

		// True when either box is checked; the paired checkbox listeners keep both from being
		// checked together.
		visit.setSeleccionFinalizadoRechazado(cbxFinalizado.isChecked() || cbxRechazado.isChecked());

		if(!borrador)
		{
			if(enviarWS){
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
			}else{
				mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
			}

			mTrabajo.setGuardadoBorrador(false);



		}else mTrabajo.setGuardadoBorrador(true);


		// Claim, equipment and connection fields are not edited on this screen, so they are copied
		// unchanged from the stored visit.
		visit.setClaimFailure(mVisitGeneral.getClaimFailure());
		visit.setClaimProblem(mVisitGeneral.getClaimProblem());
		visit.setClaimType(mVisitGeneral.getClaimType());
		
		
		visit.setCpeMac(mVisitGeneral.getCpeMac());
		visit.setCpeModel(mVisitGeneral.getCpeModel());
		visit.setIdClaim(mVisitGeneral.getIdClaim());
		
		visit.setMadeForm(mVisitGeneral.getMadeForm());
		visit.setServiceIdentifier(mVisitGeneral.getServiceIdentifier());
		visit.setTacState(mVisitGeneral.getTacState());
		
		visit.setTelpuEquipment(mVisitGeneral.getTelpuEquipment());	
		visit.setTelpuError(mVisitGeneral.getTelpuError());
		visit.setTelpuOpeningDays(mVisitGeneral.getTelpuOpeningDays());
		visit.setTelpuOpeningHours(mVisitGeneral.getTelpuOpeningHours());
		visit.setTelpuQuantity(mVisitGeneral.getTelpuQuantity());
		visit.setTelpuType(mVisitGeneral.getTelpuType());
		
		visit.setTypeConexion(mVisitGeneral.getTypeConexion());
		visit.setIdCod(mVisitGeneral.getIdCod());
		
		
	//parte 2
		
		visit.setTipoAccion(edtTipoAccion.getText().toString());
		
		visit.setDesTrabajoRealizado(edtDetalleTrabajoRealizado.getText().toString());
		

		// Unless "not applicable" is chosen, the customer flag, data and either the signature or
		// the reason text are stored.
		if(!spTipoFirma.getSelectedItem().equals(getResources().getString(R.string.no_aplica))){
			visit.setClienteActual(cbxClienteActual.isChecked());
			visit.setNomCliente(edtNombreCliente.getText().toString());
			visit.setCiCliente(edtCiCliente.getText().toString());
			visit.setCorreoCliente(edtCorreoElectronico.getText().toString());

			Log.i("blnFotoFirma",blnFotoFirma+"");

			// With a signature, the bitmap is stored; without one, the spinner's text, such as a
			// refusal, is stored as the reason.
			if(blnFotoFirma)
			{
				visit.setFirmaCliente(true);
				visit.setImagenFirma(bmFirmaCliente);
			}else
			{
				visit.setFirmaCliente(false);
				visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
			}

		}else
		{
			// For "not applicable" the visit is always marked as the current customer, and no
			// signature fields are set.
			visit.setClienteActual(true);
			visit.setNomCliente(edtNombreCliente.getText().toString());
			visit.setCiCliente(edtCiCliente.getText().toString());
			visit.setCorreoCliente(edtCorreoElectronico.getText().toString());
		}

		// Location, cell and signal are stored as displayed text, so the signal can be "-73 dB" or
		// the no-coverage string.
		visit.setLatitud(txtLatitud.getText().toString());

		visit.setLongitud(txtLongitud.getText().toString());
		
		visit.setRadioBase(txtRadioBase.getText().toString());
		
		visit.setNivelSen(txtSen.getText().toString());
		
		visit.setIdVisitaGeneral(mVisitGeneral.getIdVisitaGeneral());
		visit.setIdTrabajo(mVisitGeneral.getIdTrabajo());
		visit.setFechafinalizacion(UtilFecha.fechaActual());

		if(!borrador)
		{
			if(enviarWS){
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
			}else{
				mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
			}
			mTrabajo.setGuardadoBorrador(false);



		}else mTrabajo.setGuardadoBorrador(true);
		// Photo rows are inserted before the job and visit updates.
		guardarFotos(data, borrador);

		
		data.update(mTrabajo,new Condition("id_trabajo="+mVisitGeneral.getIdTrabajo()));

		data.update(visit,new Condition("idVisitaGeneral="+mVisitGeneral.getIdVisitaGeneral()));
		
		// Draft saves stop here and leave the form open; a final save sends or closes.
		if(!borrador)
		{
			if(enviarWS){

				actulizarLista();	

			}else actualizar();

		}


	}
	/**
	 * The listener posts the result name to handlerMensaje and then clears itself. The sender is
	 * reset, given the activity and the visit and job ids, and started.
	 */
	public void actulizarLista(){

		mAuditoriaEnviado=new OnListenerTrabajoEnviado() {

			@Override
			public void onEnviado(TipoMensaje tipo) {

				Message message=new Message();
				message.obj=tipo.name();
				handlerMensaje.sendMessage(message);


				mAuditoriaEnviado=null;
				Log.i("handlerMensaje", "ok");

			}
		};

		SendVisitaGeneral enviar=new SendVisitaGeneral();
		enviar.reset();

		enviar.setActivity(getActivity());

		enviar.setVariablesIntalacion(mVisitGeneral.getIdVisitaGeneral(),
				mTrabajo.getId_trabajo());

		enviar.executeEnvio(getActivity(),mAuditoriaEnviado);

	}
	/**
	 * For each listed photo whose file exists, inserts a row only if none matches form type
	 * GENERAL, this visit, this job and the same path, so repeated draft saves do not add
	 * duplicate rows.
	 */
	public void guardarFotos(VivaATT_DB data,boolean borrador) throws EjecutionDBExcepcion{

		for(PathCommet ruta : listaRutaImagenes){

			File file=new File(ruta.getPathImage());

			if(file.exists()){

				// single quotes in the path are doubled so they stay inside the SQL literal
				Fotografias foto_anterior=data.selectFirst(Fotografias.class, 
						new Condition("tipoForm="+TipoFormulario.GENERAL.ordinal()+" AND idForm="+mVisitGeneral.getIdVisitaGeneral()+" AND idTrab="+mVisitGeneral.getIdTrabajo()+" AND rutaFoto='"+ruta.getPathImage().replace("'", "''")+"'"));

				if(foto_anterior==null){

					Fotografias foto= new Fotografias();
					foto.setIdForm(mVisitGeneral.getIdVisitaGeneral());
					foto.setIdTrab(mTrabajo.getId_trabajo());
					foto.setRutaFoto(ruta.getPathImage());
					foto.setComment("");
					foto.setTipoForm(TipoFormulario.GENERAL.ordinal());
					// Mobile code is file name, form type ordinal and job id joined by
					// underscores, for example "foto.jpg_N_42" where N is the GENERAL ordinal.
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.GENERAL.ordinal()+"_"+mTrabajo.getId_trabajo());


					foto.setNomFoto(file.getName());

					data.insert(foto);
				}
			}


		}

	}

	/**
	 * Clears the signal text for each listed non-2G type; GPRS, EDGE, CDMA and unlisted types
	 * leave it as it is.
	 */
	private void verificandoTipo(){

		switch (networkTypeActual) {
		
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			txtSen.setText("");
			break;
		
		case TelephonyManager.NETWORK_TYPE_UMTS:
			txtSen.setText("");
			break;
		
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			txtSen.setText("");
			break;
			
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			txtSen.setText("");
			break;
			
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			txtSen.setText("");
			break;
			
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			txtSen.setText("");
			break;
			
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			txtSen.setText("");
			break;	
			
		case TelephonyManager.NETWORK_TYPE_HSPA:
			txtSen.setText("");
			break;
			
		case TelephonyManager.NETWORK_TYPE_IDEN:
			txtSen.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * Restores draft fields into views whose listeners are already attached, so each setChecked
	 * here runs that listener.
	 */
	private void cargarBorrador(){
		
		
		edtTipoAccion.setText(mVisitGeneral.getTipoAccion());
		
		edtDetalleTrabajoRealizado.setText(mVisitGeneral.getDesTrabajoRealizado());
	
		// A checkbox is set only when a choice was stored; its listener then unchecks the other
		// box.
		if(mVisitGeneral.isSeleccionFinalizadoRechazado()){

			if(mVisitGeneral.isFinalizado())
			{
				cbxFinalizado.setChecked(true);

			}else cbxRechazado.setChecked(true);


		}
		// The signature is restored only when flagged and the stored bitmap is not null.
		if(mVisitGeneral.isFirmaCliente()){
			if(mVisitGeneral.getImagenFirma()!=null)
			{
				imgFirmaCliente.setImageBitmap(mVisitGeneral.getImagenFirma());
				blnFotoFirma=true;
				bmFirmaCliente=mVisitGeneral.getImagenFirma();
			}
		}
		
		txtLatitud.setText(mVisitGeneral.getLatitud());
	
		txtLongitud.setText(mVisitGeneral.getLongitud());
		
		// Unchecking runs the listener, which clears the name, CI and email fields; for that
		// reason the name is set after it, and CI and email after the if.
		if(!mVisitGeneral.isClienteActual()){
			cbxClienteActual.setChecked(false);
			edtNombreCliente.setText(mVisitGeneral.getNomCliente());
		}
		edtCiCliente.setText(mVisitGeneral.getCiCliente());
		edtCorreoElectronico.setText(mVisitGeneral.getCorreoCliente());
		
		// Stored photos are loaded last, into lists that initVar already created.
		verificarFotografias();
	}
	/**
	 * Loads the photo rows for form type GENERAL, this visit and this job, and adds each path to
	 * both lists without checking that the file exists. The gallery is built only when at least
	 * one row is found; a database error is printed and the gallery stays empty.
	 */
	public void verificarFotografias(){
		VivaATT_DB data=new VivaATT_DB(getActivity());
		try {
			data.connect();

			List<Fotografias> list_fotos=data.select(Fotografias.class, 
					new Condition("tipoForm="+TipoFormulario.GENERAL.ordinal()+" AND idForm="+mVisitGeneral.getIdVisitaGeneral()+" AND idTrab="+mTrabajo.getId_trabajo()));

			// The connection is closed before the rows are processed, because only the returned
			// list is used afterwards.
			data.close();

			if(list_fotos.size()>0){

				Log.i("cantidad foto",list_fotos.size()+"");

				for(Fotografias item:list_fotos){

					File file= new File(item.getRutaFoto());
					ruta_imagenes.add(file);

					PathCommet pathCommet=new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(item.getRutaFoto());

					listaRutaImagenes.add(pathCommet);
				}

				cargarGaleriaAmbiente();
			}

		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks ActivityFormulario to refresh through its static method, then finishes the host
	 * activity.
	 */
	public void actualizar(){
		ActivityFormulario.actualizar();
		getActivity().finish();

	}

	/**
	 * Only the job id is kept; everything else is reloaded from the database when the fragment is
	 * recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		super.onSaveInstanceState(outState);
	}



	/**
	 * Airplane-mode callback from MonitorChangeAvion. The mode is stored, and unless readings are
	 * frozen the signal and cell text is reset through the helper that matches the new mode.
	 */
	@Override
	public void onChange(boolean estado) {

		// True only when the host activity is an ActivityFormulario; other hosts leave all state
		// unchanged.
		if((ActivityFormulario)getActivity() instanceof ActivityFormulario){

			modoAvion=estado;

			if(!datosActuales){

				if(estado){
					MonitorChangeAvion.resetDatosSen(txtSen, txtRadioBase);

				}else MonitorChangeAvion.resetDatos(txtSen, txtRadioBase);

			}
		}

	}


}
