/*
 * Drives a technical-visit form for a WiMAX job inside an Android support Fragment: it loads the
 * job (Trabajos) and its visit row (VisitasWiMax) by the id passed in the arguments, shows their
 * read-only data, and builds checkbox lists from the failure, resolution and non-system-event
 * catalogs. The user marks the visit as finished or rejected; the two boxes stay mutually
 * exclusive and decide which sections show and which rows are validated and saved. Saving runs
 * verificarDatosForm, then verDialogGuar and verDialogEjecutarAccion, then guardarDatos_DB, which
 * rewrites relation rows, CPE pairs and photo records and either leaves the job waiting, uploads
 * it with SendVisitWimax, or keeps it as a draft that cargarBorrador restores on the next open.
 * Each catalog list and its widget item list are parallel by index, and the validation, save and
 * restore loops all rely on that.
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
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasWiMax;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.dialog.DialogFirma;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.MostrarDialog;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.fragment.mod.UtilForm;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitWimax;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilAnim;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemCPE;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the widgets, the loaded rows and all form state for one job in instance fields, so the
 * listeners created in initVar read whatever the load and save methods last stored there.
 */
public class FragmentFormVisitaTecnicaWimax extends Fragment{

	/**
	 * Root of the inflated layout; initVar looks up every widget from it, so it must be set before
	 * initVar runs.
	 */
	private View mView;
	
	
	 private LinearLayout lnlCampoCambioEquipo;
	    private LinearLayout lnlCampoCambioEquipoDetalle;
	    private LinearLayout lnlCampoDatosCliente;
	    private LinearLayout lnlCampoDatosUsuario;
	    private LinearLayout lnlCampoEstadoSen;
	    private LinearLayout lnlCampoEventosAjenos;
	    private LinearLayout lnlCampoFallas;
	    private LinearLayout lnlCampoFechaFinalizacion;
	    private LinearLayout lnlCampoResolucion;
	    private LinearLayout lnlCampoUbicacion;
	    private LinearLayout lnlCampoFotografias;
	    private LinearLayout lnlCampoFirma;
	    private TextView txtNumBoleta;
	    private TextView txtNumFormulario;
	    private TextView txtNumTac;
	    private TableLayout tbCampoDatoUsuarioItem;
	    private TableLayout tbCampoItemsEventosAjenos;
	    private TableLayout tbCampoItemsFalla;
	    private TableLayout tbCampoItemsResolucion;
	    private TextView txtCiUsuario;
	    private TextView txtCiudadAsl;
	    private TextView txtDireccion;
	    private TextView txtGrupoUsuario;
	    private TextView txtNomCliente;
	    private TextView txtNombreUsuario;
	    private TextView txtProblemareportado;
	    private TextView txtTelReferencia;
	    private TextView txtTipoConexion;
	    private TextView txtEntidadConsumo;
	    private TextView txtFechaReclamo;
	    private TextView txtModeloCPE;
	    private TextView txtTipoReclamo;
	    private TextView txtPlan;
	    private TextView txtFalla;
	    private TextView txtHorarioAtencion;
	    private TextView txtFechaActual;
	    private TextView txtLatitud;
	    private TextView txtLongitud;
	    private TextView txtFechaLimite;
	    private TextView txtTiempoRestante;
	    private EditText edtCiCliente;
	    private EditText edtNombreCliente;
	    private EditText edtCorreoElectronico;
	    private Button btnGuardar;
	    private Button btnAgregar;
	    private Button btnBorrarFirma;
	    private LinearLayout btnAgregarFoto;
	    private LinearLayout btnSeleccionarImagen;
	    
	    private Button btnBuscarMiUbicacion;
	    private Button btnFotoEstadoFin;
	    private Button btnFotoEstadoIni;
	    
	    private ImageView imgFotoEstadoFin;
	    private ImageView imgFotoEstadoIni;
	    private ImageView imgFirmaCliente;
	    private CheckBox cbxFinalizado;
	    private CheckBox cbxRechazado;
	    private Spinner spTipoFirma;
	    private CheckBox cbxCambios;
	    private CheckBox cbxClienteActual;
	    
	    private Gallery glFotografias;
	    private LinearLayout lnlCampoItemsCambioEquipo;
	    private LinearLayout lnlCampoItemsEstadoSenFin;
	    private LinearLayout lnlCampoItemsEstadoSenIni;
	    private LinearLayout lnlCamposFoto;
	    private LinearLayout lnlCampoBtnFoto;
	    /**
	     * Send callback kept while an upload runs; it posts the outcome to handlerMensaje and then
	     * nulls itself.
	     */
	    private OnListenerTrabajoEnviado mAuditoriaEnviado;
	    /**
	     * Listener for the save and send choice dialogs; each dialog builder replaces it, and its
	     * handlers null it once a button is handled.
	     */
	    private OnListenerDialogInf mDialogInf;
	    /**
	     * Listener used only by the slow-connection warning in verificarEnvio, kept apart from
	     * mDialogInf.
	     */
	    OnListenerDialogInf mListenerDialogInf;
	    private OnListenerImagenes mListenerImagenes;
	    private OnListenerMiUbicacion mListenerMiUbicacion;
	    private OnListenerFirma mListenerFirma;
	    /**
	     * Array copy of ruta_imagenes handed to the gallery adapter and to DialogImagen;
	     * cargarGaleriaAmbiente rebuilds it from the list.
	     */
	    private File[] imagenes;
	    
	    private DialogImagen dglFotos;
	    private DialogInformacion dlgInf;
	    private DialogFirma dlgFirma;
	    /**
	     * Signature bitmap returned by ActivityFirma; both save paths write it to the visit only
	     * while blnFotoFirma is true.
	     */
	    private Bitmap bmFirmaCliente;
	    /**
	     * Gallery paths paired with empty comments, kept in the same order as ruta_imagenes;
	     * guardarFotos turns each entry into a photo record.
	     */
	    private List<PathCommet> listaRutaImagenes;
	    /**
	     * Entries of whichever signature-type array was last loaded into spTipoFirma;
	     * cargarBorrador searches it to reselect a saved description.
	     */
	    private String[] listaTipoFirma;
	    private DialogFragmentMap dlgDialogFragmentMap;
	    
	    private List<File> ruta_imagenes;
	
	
	 /**
	  * Request code handed to UtilImage.capturarImagen by all three camera buttons.
	  */
	 private static int CAPTURAR_FOTO =10;
	    /**
	     * Tag passed to capturarImagen by the arrival-state photo button, where the gallery camera
	     * button passes 0.
	     */
	    private static int TIPO_FOTO_ESTADO_INI =200;
	    /**
	     * Tag passed to capturarImagen by the departure-state photo button, where the gallery
	     * camera button passes 0.
	     */
	    private static int TIPO_FOTO_ESTAD_FIN = 300;
	    private long idTrabajo;
	    private Trabajos mTrabajo;
	    private VisitasWiMax mVisitWiMax;
	    private List<Fallas> mListFalla; 
	    private List<EventosAjenos>mListEventosAjenos;
	    private List<Resolucion>mListResolucion;
	    /**
	     * One EntItemForm per failure catalog entry, at the same index as in mListFalla; the event
	     * and resolution item lists mirror their catalogs the same way.
	     */
	    private List<EntItemForm> mListFallaItem;
	    private List<EntItemForm> mListEventosAjenosItem;
	    private List<EntItemForm> mListResolucionItem;
	    /**
	     * One entry per CPE row shown in the equipment-change section; an entry's index plus one
	     * is the number printed on its row.
	     */
	    private List<EntItemCPE> listEquipoCPE;
	    /**
	     * True once a signature was accepted and not reset; validation and both save paths branch
	     * on it.
	     */
	    private boolean blnFotoFirma;
	    /**
	     * Set by setRutaFotoEstadoIni or by a restored draft; the finished path refuses to
	     * continue unless this and blnFotoEstadoSenFin are both true.
	     */
	    private boolean blnFotoEstadoSenIni;
	    private boolean blnFotoEstadoSenFin;
	    private String rutaFotoEstadoSenIni;
	    private String rutaFotoEstadoSenFin;
	    /**
	     * Paths the user removed in the image viewer, handed to DaoFotografia.deleteImages by
	     * eliminarFotos.
	     */
	    List<String> listEliminarfoto;
	    private Usuarios mUsuario;
	    
	    /**
	     * Send-attempt counter: it starts at 1 and each failed outcome in handlerMensaje adds one,
	     * so after three failures it reads 4 and verDialogGuar, which tests for more than 3,
	     * switches to the caller's message.
	     */
	    private int intentosEnvio=1;
	    
	    /**
	     * Builds the fragment with the job id stored under Conexion.str_ID_TRABAJO, the key
	     * onActivityCreated reads when there is no saved state.
	     */
	    public static FragmentFormVisitaTecnicaWimax newInstance (long idTrabajo) 
	    {
			
	    	FragmentFormVisitaTecnicaWimax fragment = new FragmentFormVisitaTecnicaWimax();
	        Bundle args = new Bundle();
	        args.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
	        fragment.setArguments(args);
	        return fragment;
	    }
	    
	    
	    /**
	     * Inflates the layout and wires every widget and listener; no data is loaded here because
	     * the job and its rows are read later in onActivityCreated.
	     */
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) 
	    {
	    	super.onCreate(savedInstanceState);
	    	mView= inflater.inflate(R.layout.fragment_form_visita_tecnica_wimax, container, false);
	    	initVar();
	    	
	        return mView;
	    }
	    
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState)
	    {
	        super.onActivityCreated(savedInstanceState);
	        	
	        // An id written by onSaveInstanceState takes precedence over the creation arguments
	        // when the fragment is recreated, so the same job is reloaded.
	        if (savedInstanceState != null)       
	    		idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
	        
	        else
	        	idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
	    	
	        // One connection serves the whole load; the item builders and cargarBorrador receive
	        // it as a parameter and run their queries on it.
	        VivaATT_DB data = new VivaATT_DB(getActivity());
	    	try 
	    	{
				data.connect();
				
				// Both rows must exist for this id, because the rest of the class uses mTrabajo
				// and mVisitWiMax without null checks.
				mTrabajo= data.selectFirst(Trabajos.class, new Condition ("id_trabajo="+idTrabajo));
				mVisitWiMax= data.selectFirst(VisitasWiMax.class, new Condition ("idTrabajo="+idTrabajo));
				
				mUsuario = UtilUsuario.recuperarUsuario(getActivity());
				// The catalogs are filtered to WIMAX and sorted by orderField; that order fixes
				// the index linking each catalog entry to its widget item. Only events of category
				// RECLAMO are loaded for the rejection list.
				mListFalla= data.select(Fallas.class, new Condition ("consumption_entity_type='"+TipoFormSimple.WIMAX.name()+"' ORDER BY orderField ASC"));
				mListEventosAjenos= data.select(EventosAjenos.class, new Condition ("consumption_entity_type='"+TipoFormSimple.WIMAX.name()+"' AND category='RECLAMO'  ORDER BY orderField ASC"));
				mListResolucion= data.select(Resolucion.class, new Condition ("consumptionEntityType='"+TipoFormSimple.WIMAX.name()+"' ORDER BY orderField ASC"));
				// Read-only data is shown first, then the three checkbox tables are built;
				// cargarBorrador has to run after them because it checks boxes by index in the
				// item lists these calls create.
				cargarDatosGenerales();
				cargarDatosFallas(data);
				cargarDatosResolucion(data);
				cargarDatosEventosAjenos(data);
				
				// Only jobs saved as drafts restore earlier input; a fresh job opens with neither
				// the finished nor the rejected box checked.
				if(mTrabajo.isGuardadoBorrador())
					cargarBorrador(data);
				
				data.close();
			} 
	    	catch (EjecutionDBExcepcion e) 
			{
				// Database failures are only logged; the screen keeps whatever parts were filled
				// before the exception.
				e.printStackTrace();
				data.close();
			}
	    }
	   
	    /**
	     * Looks up every widget from mView and attaches the listeners; it runs before any data is
	     * loaded, so listeners that read mTrabajo depend on onActivityCreated having finished
	     * first.
	     */
	    private void initVar()
		{
			txtNumFormulario= (TextView)mView.findViewById(R.id.txtNumFormFI);
			txtNumTac= (TextView)mView.findViewById(R.id.txtNumTacFI);
			txtNumBoleta= (TextView)mView.findViewById(R.id.txtNumeroBolProcFI);
			txtFechaLimite= (TextView)mView.findViewById(R.id.txtFechaLimiteFI);
			txtTiempoRestante= (TextView)mView.findViewById(R.id.txtTiempoRestanteFI);
			txtNomCliente= (TextView)mView.findViewById(R.id.txtClienteDCW);
			txtTelReferencia= (TextView)mView.findViewById(R.id.txtTelefonoReferenciaDCW);
			txtCiudadAsl= (TextView)mView.findViewById(R.id.txtCiudadAslDCW);
			txtDireccion= (TextView)mView.findViewById(R.id.txtDireccionDCW);
			txtProblemareportado= (TextView)mView.findViewById(R.id.txtProblemaReportadoDCW);
			txtTipoConexion= (TextView)mView.findViewById(R.id.txtTipoConexionDCW); 
			txtPlan= (TextView)mView.findViewById(R.id.txtPlanDCW);
			txtFechaReclamo = (TextView)mView.findViewById(R.id.txtFechaReclamoFVisitTW);
			txtModeloCPE = (TextView) mView.findViewById(R.id.txtModeloCpeFVisitTW);
			txtEntidadConsumo=(TextView)mView.findViewById(R.id.txtEntidadConsumoFVisitTW);
			txtTipoReclamo= (TextView)mView.findViewById(R.id.txtTipoReclamoFVisitTW);
			txtFalla= (TextView)mView.findViewById(R.id.txtFallaFVisitTW);
			 txtHorarioAtencion= (TextView)mView.findViewById(R.id.txtHorarioAtencionFVisitTW);
			//........................Layout...................................
		    lnlCampoCambioEquipo= (LinearLayout)mView.findViewById(R.id.lnlCampoCambioEquipoFVisitTW);
			lnlCampoCambioEquipoDetalle= (LinearLayout)mView.findViewById(R.id.lnlCampoCambioEquipoDetalleFVisitTW);
			lnlCampoDatosCliente= (LinearLayout)mView.findViewById(R.id.lnlCampoDatosClienteFVisitTW);
			lnlCampoDatosUsuario= (LinearLayout)mView.findViewById(R.id.lnlCampoDatosUsuarioFVisitTW);
			lnlCampoEstadoSen= (LinearLayout)mView.findViewById(R.id.lnlCampoEstadoSenalFVisitTW);
			lnlCampoEventosAjenos= (LinearLayout)mView.findViewById(R.id.lnlCampoEventosAjenosFVisitTW);
			lnlCampoFallas= (LinearLayout)mView.findViewById(R.id.lnlCampoFallasWimaxFVisitTW);
			lnlCampoFechaFinalizacion=(LinearLayout)mView.findViewById(R.id.lnlCampoFechaFinalizacionFVisitTW);
			lnlCampoResolucion= (LinearLayout)mView.findViewById(R.id.lnlCampoResolucionFVisitTW);
			lnlCampoUbicacion= (LinearLayout)mView.findViewById(R.id.lnlCampoUbicacionFVisitTW);
			lnlCampoFotografias= (LinearLayout)mView.findViewById(R.id.lnlCampoFotografiaFVisitTW);
			lnlCampoFirma= (LinearLayout)mView.findViewById(R.id.lyCampoFirmaDCT);
			tbCampoDatoUsuarioItem= (TableLayout)mView.findViewById(R.id.tbCampoUsuarioItemDCT);
			lnlCampoItemsCambioEquipo=(LinearLayout)mView.findViewById(R.id.lnlCampoItemsCambioEquipoFVisitTW);
			lnlCampoItemsEstadoSenFin=(LinearLayout)mView.findViewById(R.id.lnlCampoItemsEstadoFinFVisitTW);
			lnlCampoItemsEstadoSenIni=(LinearLayout)mView.findViewById(R.id.lnlCampoItemEstadoLlegarFVisitTW);
			tbCampoItemsEventosAjenos=(TableLayout)mView.findViewById(R.id.tbCampoItemEventoAjenoFVisitTW);
			tbCampoItemsFalla= (TableLayout)mView.findViewById(R.id.tbCampoItemsFallaWFVisitTW);
			tbCampoItemsResolucion= (TableLayout)mView.findViewById(R.id.tbCampoItemResolucionFVisitTW);
			 //................................Text..........................................
		    txtFechaActual= (TextView)mView.findViewById(R.id.txtFechaFinalizacionFechFin);
		    txtLatitud= (TextView)mView.findViewById(R.id.txtLatitudDatUbi);
		    txtLongitud= (TextView)mView.findViewById(R.id.txtLongitudDatUbi);
		   //.............................CheckBox........................................
			cbxCambios= (CheckBox)mView.findViewById(R.id.cbxCambiosFVisitTW);
			cbxClienteActual= (CheckBox)mView.findViewById(R.id.cbxRepetirDatosClienteDCT);
			cbxFinalizado= (CheckBox)mView.findViewById(R.id.cbxFinalizadoOpcFin);
			cbxRechazado= (CheckBox)mView.findViewById(R.id.cbxRechazadoOpcFin);
			  //................................EditText.........................................
		    edtCiCliente = (EditText) mView.findViewById(R.id.edtCiComDCT);
			edtCorreoElectronico= (EditText) mView.findViewById(R.id.edtCorreoElectronicoDCT);
			edtNombreCliente= (EditText) mView.findViewById(R.id.edtNomComDCT);
			//....................................ImageView...................................
		    imgFirmaCliente= (ImageView) mView.findViewById(R.id.imgFirmaDCT);
		    imgFotoEstadoFin= (ImageView) mView.findViewById(R.id.imgFotoEstadoFinFVisitTW);
		    imgFotoEstadoIni= (ImageView)mView.findViewById(R.id.imgFotoEstadoIniFVisitTW);
		    //...............................Spinner........................................
			spTipoFirma = (Spinner) mView.findViewById(R.id.spTipoFirmaDCT);
			//.........................TextView..............................................
			txtNombreUsuario= (TextView)mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
			txtCiUsuario = (TextView)mView.findViewById(R.id.txtCiUDetailClieUsu);
			txtGrupoUsuario= (TextView)mView.findViewById(R.id.txtGrupoDetalleClieUsu);
			//.............................Button............................................
			btnAgregar= (Button)mView.findViewById(R.id.btnAgregarCambioFVisitTW);
			btnBorrarFirma= (Button)mView.findViewById(R.id.btnBorrarFirmaDCT);
			btnBuscarMiUbicacion= (Button)mView.findViewById(R.id.btnBuscarUbicacionDatUbi);
			btnFotoEstadoFin= (Button)mView.findViewById(R.id.btnFotoEstadoFinFVisitTW);
			btnFotoEstadoIni=(Button)mView.findViewById(R.id.btnFotoEstadoSenIniFVisitTW);
			btnGuardar= (Button)mView.findViewById(R.id.btnGuardarFFVisitTW);
			//.........................LinearLayout.................................................................
			// variable para la foto
			lnlCamposFoto= (LinearLayout)mView.findViewById(R.id.lnlCampoFotoFVTTP);
			btnAgregarFoto= (LinearLayout)mView.findViewById(R.id.btnAgregarFotoFI);
			lnlCampoBtnFoto= (LinearLayout)mView.findViewById(R.id.lnlCampoBtnsFi);
			btnSeleccionarImagen=(LinearLayout)mView.findViewById(R.id.btnAgregarImagenFI);
			glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);
		   //................................................................................
			 edtNombreCliente.setEnabled(false);
			cbxClienteActual.setChecked(true);
			// Before leaving for the camera, the current input is saved as a draft (borrador true,
			// no send), using the finished box to choose which save path runs, so nothing typed is
			// lost while the camera is open.
			btnAgregarFoto.setOnClickListener(new OnClickListener() 
		    {
				@Override
				public void onClick(View arg0) 
				{
					guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
					
					UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO, TipoFormulario.WIMAX_VISITA_TECNICA.name(), 0, "");
				} 
			});
			
			// Same draft save as the camera button, then the image picker opens with request code
			// Conexion.SELECT_IMAGE.
			btnSeleccionarImagen.setOnClickListener(new OnClickListener() 
		    {
				@Override
				public void onClick(View arg0) 
				{
					guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
					UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE, TipoFormulario.WIMAX_VISITA_TECNICA.name(), 0, "");
				} 
			});
			
			btnAgregar.setOnClickListener(new OnClickListener()
				{
				@Override
				public void onClick(View arg0) 
				{
					agregarTarifador();
				}
			});
			
			btnBorrarFirma.setOnClickListener(new OnClickListener() 
				{
				@Override
				public void onClick(View arg0) 
				{
					reestablecerFirma();
				}
			});
			
			btnBuscarMiUbicacion.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					obtenerUbicacion();
				}
			});
			
			// The state photos belong to the finished path, so these buttons save through
			// guardarFinalizadoVisit as a draft whichever outcome box is checked.
			btnFotoEstadoFin.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					guardarDatos_DB(true, true, false);
					UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO, TipoFormulario.WIMAX_VISITA_TECNICA.name(), TIPO_FOTO_ESTAD_FIN, "");
				}
			});
			
			btnFotoEstadoIni.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					guardarDatos_DB(true, true, false);
					UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO, TipoFormulario.WIMAX_VISITA_TECNICA.name(), TIPO_FOTO_ESTADO_INI, "");
				}
			});
			
			btnGuardar.setOnClickListener(new OnClickListener()
				{
				@Override
				public void onClick(View arg0) 
				{
					// Validation starts only when UtilFecha.isWithinRange accepts the job's start
					// date against the current date; otherwise a warning dialog is shown and the
					// form is not checked.
					if(UtilFecha.isWithinRange(mTrabajo.getStartDate(), UtilFecha.fechaActual()))
						verificarDatosForm();
					else 
					{
						MostrarDialog.verDialogInformacion(getActivity(), 
										getString(R.string.advertencia), 
										getString(R.string.msg_fecha_actual_erronea));
					}
				}
			});
			
			// Shows the CPE detail section only while changes are marked, and relabels the box
			// with the yes or no string.
			cbxCambios.setOnCheckedChangeListener(new OnCheckedChangeListener(){
										@Override
										public void onCheckedChanged(CompoundButton arg0,boolean activo) 
										{
											if(activo)
											{
												lnlCampoCambioEquipoDetalle.setVisibility(View.VISIBLE);
												cbxCambios.setText(getResources().getString(R.string.si));
											}
											else
											{
												lnlCampoCambioEquipoDetalle.setVisibility(View.GONE);
												cbxCambios.setText(getResources().getString(R.string.no));
											}
										}
									});
			
			// Switching the same-client box clears the ID and email in both directions; checked
			// puts back the job's customer name and locks it, unchecked empties the name and
			// focuses it for manual entry.
			cbxClienteActual.setOnCheckedChangeListener(new OnCheckedChangeListener()
										{
											@Override
											public void onCheckedChanged(CompoundButton arg0,boolean activadoo) 
											{
												
												
												if(activadoo)
												{
													edtCiCliente.setText("");
													edtCorreoElectronico.setText("");
													edtNombreCliente.setText(mTrabajo.getCustomerName());
													edtNombreCliente.setEnabled(false);
												}
												else 
												{
													edtCiCliente.setText("");
													edtNombreCliente.setText("");
													edtCorreoElectronico.setText("");
													edtNombreCliente.setEnabled(true);
													edtNombreCliente.requestFocus();
												}
											}
										});
			
			// The outcome boxes are kept exclusive: checking one unchecks the other and unchecking
			// one checks the other. Listeners fire only on a real change, so checking Finalizado
			// while Rechazado is on fires Rechazado's listener with false, which sets Finalizado
			// to true again with no further callback; once either is chosen exactly one stays
			// checked.
			cbxFinalizado.setOnCheckedChangeListener(new OnCheckedChangeListener()
										{
										@Override
										public void onCheckedChanged(CompoundButton arg0,boolean activadoo) 
										{
											// Either outcome reveals the shared client, user,
											// location, end-date and photo sections before the
											// outcome-specific ones.
											lnlCampoDatosCliente.setVisibility(View.VISIBLE);
											lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
											lnlCampoUbicacion.setVisibility(View.VISIBLE);
											lnlCampoFechaFinalizacion.setVisibility(View.VISIBLE);
											lnlCampoFotografias.setVisibility(View.VISIBLE);
											if(activadoo)
											{
												cbxRechazado.setChecked(false);
												lnlCampoEventosAjenos.setVisibility(View.GONE);
												UtilAnim.expand(lnlCampoFallas);
												lnlCampoResolucion.setVisibility(View.VISIBLE);
												lnlCampoCambioEquipo.setVisibility(View.VISIBLE);
												lnlCampoEstadoSen.setVisibility(View.VISIBLE);
												// Loads the finished signature types; this also sets
												// listaTipoFirma, which cargarBorrador searches
												// after checking this box.
												llenarTipoFirmaFinalizado();
												
											}
											else
											{
												cbxRechazado.setChecked(true);
											}
										}
									});
			
			// Mirror of the finished listener: it hides the failure, resolution, equipment and
			// signal sections, reveals the non-system events and loads the rejection signature
			// list.
			cbxRechazado.setOnCheckedChangeListener(new OnCheckedChangeListener()
										{
										@Override
										public void onCheckedChanged(CompoundButton arg0,boolean activadoo) 
										{
											lnlCampoDatosCliente.setVisibility(View.VISIBLE);
											lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
											lnlCampoUbicacion.setVisibility(View.VISIBLE);
											lnlCampoFechaFinalizacion.setVisibility(View.VISIBLE);
											lnlCampoFotografias.setVisibility(View.VISIBLE);
											if(activadoo)
											{
												cbxFinalizado.setChecked(false);
												lnlCampoResolucion.setVisibility(View.GONE);
												lnlCampoCambioEquipo.setVisibility(View.GONE);
												lnlCampoEstadoSen.setVisibility(View.GONE);
												lnlCampoFallas.setVisibility(View.GONE);
												UtilAnim.expand(lnlCampoEventosAjenos);
												lnlCampoEventosAjenos.setVisibility(View.VISIBLE);
												llenarTipoFirmaRechazado();
											}
											else
											{
												cbxFinalizado.setChecked(true);
											}
										}
									});
			
			imgFirmaCliente.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0) 
					{
						firmaCliente();
					}
				});
		
			
			// Equipment detail starts hidden until cbxCambios is checked; the lists are created
			// here so the first gallery image or CPE row has somewhere to go.
			lnlCampoCambioEquipoDetalle.setVisibility(View.GONE);
			listEquipoCPE= new ArrayList<EntItemCPE>();
			blnFotoEstadoSenFin= false;
			blnFotoEstadoSenIni= false;
			
			ruta_imagenes= new ArrayList<File>();
			listaRutaImagenes= new ArrayList<PathCommet>();
			
			listEliminarfoto= new  ArrayList<String>();
			
		}
	    
	    
	    /**
	     * Copies job and visit data into the read-only labels. The attention-hours label joins the
	     * hours and, in parentheses, the observation, skipping any part that is null; hours 08-12
	     * with observation call first show as 08-12 (call first), and a null hours value with the
	     * same observation shows only the bracketed part after a space.
	     */
	    private void cargarDatosGenerales()
	    {
	    	txtNumFormulario.setText(mTrabajo.getCodForm());
	    	txtNumTac.setText(mTrabajo.getTac());
	    	txtNumBoleta.setText(mVisitWiMax .getIdCod());
	    	
	    	UtilCont utl= new UtilCont();
	    	// UtilCont fills the deadline and remaining-time labels from the job's maximum
	    	// attention hours and its start date.
	    	utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);
	    	txtNomCliente.setText(mTrabajo.getCustomerName());
	    	txtTelReferencia.setText(mTrabajo.getCustomerPhone());
	    	txtCiudadAsl.setText(mTrabajo.getCustomerLocality()+"/"+mTrabajo.getCustomerAsl());
	    	txtProblemareportado.setText(mVisitWiMax.getClaimProblem());
	    	txtTipoConexion.setText(mVisitWiMax.getTypeConexion());
	    	txtDireccion.setText(mTrabajo.getCustomerAddress());
	    	txtPlan.setText(mVisitWiMax.getWimaxPlan());
	    	txtFechaReclamo.setText(mTrabajo.getStartDate());
	    	txtModeloCPE.setText(mVisitWiMax.getCpeModel());
	    	txtEntidadConsumo.setText(mVisitWiMax.getServiceIdentifier());
	    	txtTipoReclamo.setText(mVisitWiMax.getClaimType());
	    	txtFalla.setText(mVisitWiMax.getClaimFailure());
	    	String horaAtencion="";
	    	if(mVisitWiMax.getVisitingHours()!=null)
	    		horaAtencion+=mVisitWiMax.getVisitingHours();
	    	if(mVisitWiMax.getVisitingHoursObs()!=null)
	    		horaAtencion+=" ("+mVisitWiMax.getVisitingHoursObs()+")";
	    	
	    	txtHorarioAtencion.setText(horaAtencion);
	    	
	    	edtNombreCliente.setText(mTrabajo.getCustomerName());
	    	txtNombreUsuario.setText(mUsuario.getNomUsuario()+" "+mUsuario.getApeUsuario());
			txtCiUsuario.setText(mUsuario.getCiUsuario());
			txtGrupoUsuario.setText(mUsuario.getGruUsuario());
	    	
			
			// The end-date label shows the date at which the screen opened; the stored end date is
			// taken again at save time.
			txtFechaActual.setText(UtilFecha.fechaActualSH());
			
	    		
	    }
	    
	    /**
	     * Rebuilds the failure table from scratch and creates mListFallaItem, adding items in
	     * catalog order so index i of both lists refers to the same failure.
	     */
	    private void cargarDatosFallas(VivaATT_DB data) throws EjecutionDBExcepcion
		 {
			tbCampoItemsFalla.removeAllViews();
			mListFallaItem= new ArrayList<>();
			
			int limit = mListFalla.size();
			int index;
			for(index=0; index<limit; index++)
			{
				Fallas fallas = mListFalla.get(index);
				adicionarItemFalla(fallas, index, data);
			}
		 }
		
		/**
		 * Adds one catalog row and, when the failure has its extra field enabled, a hidden
		 * sub-field below it. The first SubFallas row's typeField chooses a free-text box or a
		 * spinner; TipoSubItem.valueOf throws if the value is not a constant name. Items without a
		 * sub-row keep tipo null, which later loops use to skip sub-field handling.
		 */
		public void adicionarItemFalla(final Fallas falla, final int position, final VivaATT_DB data ) throws EjecutionDBExcepcion
		{
			LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TableRow vi=(TableRow)inflater.inflate(R.layout.item_txt_cbx, null);
			TextView txtItem= (TextView)vi.findViewById(R.id.txtDescripcionITC);
			CheckBox cbxOpcion= (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
			
			txtItem.setText(falla.getFailure());
			
			// The listener looks the item up by position only when clicked, after this method has
			// appended it, and toggles the sub-field's visibility only for entries that have one.
			cbxOpcion.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean activo) 
					{
						if(falla.isOtherField() && falla.isAud_enabled())
						{
							if(mListFallaItem.get(position).getLnlCampo()!=null)
							{
								if(activo)
									mListFallaItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
								
								else
									mListFallaItem.get(position).getLnlCampo().setVisibility(View.GONE);
							}
						}
					}
				});
			
			EntItemForm itemForm = new EntItemForm();
			itemForm.setCbxOpcion(cbxOpcion);
			itemForm.setTxtTitulo(txtItem);
			tbCampoItemsFalla.addView(vi);
			
			if(falla.isOtherField() && falla.isAud_enabled())
			{
				// Only the first matching SubFallas row decides the field type; the combobox case
				// then lists every row for the failure.
				SubFallas subFalla= data.selectFirst(SubFallas.class, new Condition ("idFailure="+falla.getId_failure()));
				 Log.i("falla", falla.toString());
				if(subFalla!=null)
				{
					 TipoSubItem tipoDato = TipoSubItem.valueOf(subFalla.getTypeField());
					 switch(tipoDato)
					 {
					 	case text:
					 		LinearLayout elem= (LinearLayout)inflater.inflate(R.layout.sub_item_text, null);
					 		EditText edtSubItem =(EditText)elem.findViewById(R.id.edtDesSubItemText);
					 		edtSubItem.setHint(falla.getFailure());
					 		elem.setVisibility(View.GONE);
					 		
							itemForm.setLnlCampo(elem);
							itemForm.setTipo(tipoDato.name());
							itemForm.setEdtDescripcionText(edtSubItem);
							// Only the text case stores the sub-item id now; a spinner's id is
							// found at save time by looking up the chosen label.
							itemForm.setIdSubItem(subFalla.getIdSubFailure());
							tbCampoItemsFalla.addView(elem);
							break;
							
					 	case combobox:
					 		LinearLayout elemCB = (LinearLayout)inflater.inflate(R.layout.sub_item_combobox, null);
					 		Spinner spDes= (Spinner) elemCB.findViewById(R.id.spDesSubItenCombo);
					 		
					 		// The spinner array has one more slot than there are sub-rows: slot 0
					 		// holds the select prompt and slots 1..n the labels. With 3 rows the
					 		// array has 4 entries, and validation treats position 0 as nothing
					 		// chosen.
					 		List<SubFallas> listSubEventos= data.select(SubFallas.class, new Condition ("idFailure="+falla.getId_failure()));
					 		String[] listaTipoPunto = new String[listSubEventos.size()+1];
					 		listaTipoPunto[0]=getActivity().getResources().getString(R.string.seleccionar);
					 		int limit=listSubEventos.size()+1;
					 		for(int index= 1; index<limit; index++)
					 		{
					 			listaTipoPunto[index]=listSubEventos.get(index-1).getLabelField();
					 		}
					 		
							ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,listaTipoPunto);
							adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spDes.setAdapter(adapter_state);
							elemCB.setVisibility(View.GONE);
							
							itemForm.setLnlCampo(elemCB);
							itemForm.setTipo(tipoDato.name());
							itemForm.setSpSeleccion(spDes);
							tbCampoItemsFalla.addView(elemCB);
									
					 		break;
					 }
				}
			}
			// Appended last, so its index equals position and matches the catalog index used by
			// the listener above.
			mListFallaItem.add(itemForm);
		}
		
		/**
		 * Same build as the failure table, for the non-system events shown in the rejected path.
		 */
		private void cargarDatosEventosAjenos(VivaATT_DB data) throws EjecutionDBExcepcion
		 {
			tbCampoItemsEventosAjenos.removeAllViews();
			mListEventosAjenosItem= new ArrayList<>();
			
			int limit = mListEventosAjenos.size();
			int index;
			for(index=0; index<limit; index++)
			{
				EventosAjenos eventosAjenos = mListEventosAjenos.get(index);
				adicionarItemEventoAjeno(eventosAjenos, index, data);
			}
		 }
		
		/**
		 * Builds an event row with an optional hidden sub-field exactly as adicionarItemFalla
		 * does, keyed by idNonSystemFailure against SubEventosAjenos; the parameter named
		 * resolucion holds an EventosAjenos.
		 */
		public void adicionarItemEventoAjeno(final EventosAjenos resolucion, final int position, final VivaATT_DB data ) throws EjecutionDBExcepcion
		{
			LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TableRow vi=(TableRow)inflater.inflate(R.layout.item_txt_cbx, null);
			TextView txtItem= (TextView)vi.findViewById(R.id.txtDescripcionITC);
			CheckBox cbxOpcion= (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
			
			txtItem.setText(resolucion.getNon_system_failure());
			
			cbxOpcion.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean activo) 
					{
						if(resolucion.isOtherField() && resolucion.isAud_enabled())
						{
							if(mListEventosAjenosItem.get(position).getLnlCampo()!=null)
							{
								if(activo)
									mListEventosAjenosItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
								
								else
									mListEventosAjenosItem.get(position).getLnlCampo().setVisibility(View.GONE);
							}
						}
					}
				});
			
			EntItemForm itemForm = new EntItemForm();
			itemForm.setCbxOpcion(cbxOpcion);
			itemForm.setTxtTitulo(txtItem);
			tbCampoItemsEventosAjenos.addView(vi);
			
			if(resolucion.isOtherField() && resolucion.isAud_enabled())
			{
				SubEventosAjenos subFalla= data.selectFirst(SubEventosAjenos.class, new Condition ("idNonSystemFailure="+resolucion.getId_non_system_failure()));
				if(subFalla!=null)
				{
					 TipoSubItem tipoDato = TipoSubItem.valueOf(subFalla.getTypeField());
					 switch(tipoDato)
					 {
					 	case text:
					 		LinearLayout elem= (LinearLayout)inflater.inflate(R.layout.sub_item_text, null);
					 		EditText edtSubItem =(EditText)elem.findViewById(R.id.edtDesSubItemText);
					 		edtSubItem.setHint(resolucion.getNon_system_failure());
					 		elem.setVisibility(View.GONE);
					 		
							itemForm.setLnlCampo(elem);
							itemForm.setTipo(tipoDato.name());
							itemForm.setEdtDescripcionText(edtSubItem);
							// For events the text case stores getIdSubNonServiceFailure as the
							// sub-item id.
							itemForm.setIdSubItem(subFalla.getIdSubNonServiceFailure());
							tbCampoItemsEventosAjenos.addView(elem);
							break;
							
					 	case combobox:
					 		LinearLayout elemCB = (LinearLayout)inflater.inflate(R.layout.sub_item_combobox, null);
					 		Spinner spDes= (Spinner) elemCB.findViewById(R.id.spDesSubItenCombo);
					 		
					 		List<SubEventosAjenos> listSubEventos= data.select(SubEventosAjenos.class, new Condition ("idNonSystemFailure="+resolucion.getId_non_system_failure()));
					 		String[] listaTipoPunto = new String[listSubEventos.size()+1];
					 		listaTipoPunto[0]=getActivity().getResources().getString(R.string.seleccionar);
					 		int limit=listSubEventos.size()+1;
					 		for(int index= 1; index<limit; index++)
					 		{
					 			listaTipoPunto[index]=listSubEventos.get(index-1).getLabelField();
					 		}
					 		
							ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,listaTipoPunto);
							adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spDes.setAdapter(adapter_state);
							elemCB.setVisibility(View.GONE);
							
							itemForm.setLnlCampo(elemCB);
							itemForm.setTipo(tipoDato.name());
							itemForm.setSpSeleccion(spDes);
							tbCampoItemsEventosAjenos.addView(elemCB);
									
					 		break;
					 }
				}
			}
			mListEventosAjenosItem.add(itemForm);
		}
		
		/**
		 * Same build for resolution types, which are used only in the finished path.
		 */
		private void cargarDatosResolucion(VivaATT_DB data) throws EjecutionDBExcepcion
		 {
			tbCampoItemsResolucion.removeAllViews();
			mListResolucionItem= new ArrayList<>();
			
			int limit = mListResolucion.size();
			int index;
			for(index=0; index<limit; index++)
			{
				Resolucion resolucion = mListResolucion.get(index);
				adicionarItemResolucion(resolucion, index, data);
			}
		 }
		
		/**
		 * Resolution rows follow the same pattern, keyed by idResolutionType against
		 * SubResolucion, with the enabled flag read through isAudEnabled.
		 */
		public void adicionarItemResolucion(final Resolucion resolucion, final int position, final VivaATT_DB data ) throws EjecutionDBExcepcion
		{
			LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TableRow vi=(TableRow)inflater.inflate(R.layout.item_txt_cbx, null);
			TextView txtItem= (TextView)vi.findViewById(R.id.txtDescripcionITC);
			CheckBox cbxOpcion= (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
			
			txtItem.setText(resolucion.getResolutionType());
			cbxOpcion.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean activo) 
					{
						if(resolucion.isOtherField() && resolucion.isAudEnabled())
						{
							if(mListResolucionItem.get(position).getLnlCampo()!=null)
							{
								if(activo)
									mListResolucionItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
								
								else
									mListResolucionItem.get(position).getLnlCampo().setVisibility(View.GONE);
							}
						}
					}
				});
			
			EntItemForm itemForm = new EntItemForm();
			itemForm.setCbxOpcion(cbxOpcion);
			itemForm.setTxtTitulo(txtItem);
			tbCampoItemsResolucion.addView(vi);
			
			if(resolucion.isOtherField() && resolucion.isAudEnabled())
			{
				SubResolucion subRes= data.selectFirst(SubResolucion.class, new Condition ("idResolutionType="+resolucion.getIdResolutionType()));
				if(subRes!=null)
				{
					 TipoSubItem tipoDato = TipoSubItem.valueOf(subRes.getTypeField());
					 switch(tipoDato)
					 {
					 	case text:
					 		LinearLayout elem= (LinearLayout)inflater.inflate(R.layout.sub_item_text, null);
					 		EditText edtSubItem =(EditText)elem.findViewById(R.id.edtDesSubItemText);
					 		edtSubItem.setHint(resolucion.getResolutionType());
					 		elem.setVisibility(View.GONE);
					 		
							itemForm.setLnlCampo(elem);
							itemForm.setTipo(tipoDato.name());
							itemForm.setEdtDescripcionText(edtSubItem);
							itemForm.setIdSubItem(subRes.getIdSubResolutionType());
							tbCampoItemsResolucion.addView(elem);
							break;
							
					 	case combobox:
					 		LinearLayout elemCB = (LinearLayout)inflater.inflate(R.layout.sub_item_combobox, null);
					 		Spinner spDes= (Spinner) elemCB.findViewById(R.id.spDesSubItenCombo);
					 		
					 		List<SubResolucion> listSubEventos= data.select(SubResolucion.class, new Condition ("idResolutionType="+resolucion.getIdResolutionType()));
					 		String[] listaTipoPunto = new String[listSubEventos.size()+1];
					 		listaTipoPunto[0]=getActivity().getResources().getString(R.string.seleccionar);
					 		int limit=listSubEventos.size()+1;
					 		for(int index= 1; index<limit; index++)
					 		{
					 			listaTipoPunto[index]=listSubEventos.get(index-1).getLabelField();
					 		}
					 		
							ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,listaTipoPunto);
							adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spDes.setAdapter(adapter_state);
							elemCB.setVisibility(View.GONE);
							
							itemForm.setLnlCampo(elemCB);
							itemForm.setTipo(tipoDato.name());
							itemForm.setSpSeleccion(spDes);
							tbCampoItemsResolucion.addView(elemCB);
									
					 		break;
					 }
				}
			}
			mListResolucionItem.add(itemForm);
		}
		
		/**
		 * Appends an empty CPE row numbered after the current ones; with two rows present the new
		 * one shows 3.
		 */
		public void agregarTarifador()
		{
			lnlCampoItemsCambioEquipo.addView((adicionarItemTarifadorActualAnterior(listEquipoCPE.size()+1, true, null)));
		}
		
		/**
		 * Inflates one CPE row with MAC and serial boxes for the unit left (SD) and the unit
		 * collected (SR) plus a problem box, registers it in listEquipoCPE and returns it for the
		 * caller to add. When nuevo is false, texts and saved ids are copied from itemEnt, which
		 * must then be non-null. A row already sent to the web service loses its delete button.
		 */
		public ViewGroup adicionarItemTarifadorActualAnterior(final int position,boolean nuevo, EntItemCPE itemEnt)
	   	{
	   			 final ViewGroup vi;
	   			   
	   			 LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   			 vi = (ViewGroup)inflater.inflate(R.layout.item_sr_sd_cpe, null);
	   			 EditText edtMacSD= (EditText)vi.findViewById(R.id.edtMacSDItemCPE);
	   			 EditText edtMacSR= (EditText)vi.findViewById(R.id.edtMacSRItemCPE);
	   			 EditText edtSerialSD= (EditText)vi.findViewById(R.id.edtSerialSDItemCPE);
	   			 EditText edtSerialSR= (EditText)vi.findViewById(R.id.edtSerialSRItemCPE);
	   			 EditText edtProblema= (EditText)vi.findViewById(R.id.edtProblemaSRItemCPE);
	   			 Button btnEliminar= (Button)vi.findViewById(R.id.btnEliminarItemCPE);
	   			 TextView txtNum= (TextView)vi.findViewById(R.id.txtNumItemCPE);
	   			 txtNum.setText(position+"");
	   			 final EntItemCPE item = new EntItemCPE();
	   			 item.setEdtMacSD(edtMacSD);
	   			 item.setEdtMacSR(edtMacSR);
	   			 item.setEdtProblemaSR(edtProblema);
	   			 item.setEdtSerialSD(edtSerialSD);
	   			 item.setEdtSerialSR(edtSerialSR);
	   			 
	   			 // The delete index is fixed at creation as position-1; borrarItemsTarifador
	   			 // rebuilds every row afterwards, so the captured numbers stay in step with the
	   			 // list.
	   			 btnEliminar.setOnClickListener(new OnClickListener()
	   			 		{
							@Override
							public void onClick(View arg0) 
							{
								borrarItemsTarifador(position-1);
							}
						});
	   			 
	   			 if(!nuevo)
	   			 {
	   				 item.getEdtMacSD().setText(itemEnt.getEdtMacSD().getText());
		   			 item.getEdtMacSR().setText(itemEnt.getEdtMacSR().getText());
		   			 item.getEdtProblemaSR().setText(itemEnt.getEdtProblemaSR().getText());
		   			 item.getEdtSerialSD().setText(itemEnt.getEdtSerialSD().getText());
		   			 item.getEdtSerialSR().setText(itemEnt.getEdtSerialSR().getText());
		   			 
		   			 // Saved ids are carried over so the next save updates the existing EquiposCPE
		   			 // records instead of inserting new ones.
		   			 if(itemEnt.isGuardado())
		   			 {
		   				item.setGuardado(true);
		   				item.setIdEquipoSD(itemEnt.getIdEquipoSD());
		   				item.setIdEquipoSR(itemEnt.getIdEquipoSR());
		   				
		   				if(itemEnt.isEnviadoWS())
		   				{
		   					item.setEnviadoWS(true);
		   					btnEliminar.setVisibility(View.GONE);
		   				}
		   			 }
	   			 }
	   			 
	   		   
	   			 listEquipoCPE.add(item);
	   			 
	   	   
	   	   return vi;
	   	}
		
		/**
		 * Removes the CPE row at pos. A row already saved loses both its EquiposCPE records first;
		 * then all rows are rebuilt to renumber them. Deleting row 2 of rows 1, 2, 3 removes index
		 * 1 and leaves rows shown as 1 and 2, whose delete buttons now target indices 0 and 1.
		 */
		public void borrarItemsTarifador(int pos)
	   	{
	   		EntItemCPE item = listEquipoCPE.get(pos);
	   		
	   		if(item.isGuardado())
			{
	   			VivaATT_DB data = new VivaATT_DB(getActivity());
	  			try {
	  				data.connect();
	  				
	  				data.delete(EquiposCPE.class, new Condition("idEquipoCpe="+item.getIdEquipoSD()));
	  				data.delete(EquiposCPE.class, new Condition("idEquipoCpe="+item.getIdEquipoSR()));
	  				
	  				Log.i("eliminaqdo", item.getIdEquipoSD()+"_  _"+item.getIdEquipoSR());
	  				data.close();
	  			}
				catch (EjecutionDBExcepcion e)
				{
					e.printStackTrace();
				}
			}
	   		
	   		listEquipoCPE.remove(pos);
	   		llenarDuplaTarifador(listEquipoCPE);
	   	}
		
		/**
		 * Clears the layout, starts a fresh listEquipoCPE and recreates a row for each old entry,
		 * copying its texts and ids. The loop walks the list object passed in, which is the old
		 * one, so replacing the field first does not disturb the iteration.
		 */
		public void llenarDuplaTarifador(List<EntItemCPE> codsActual)
		{
			lnlCampoItemsCambioEquipo.removeAllViews();
			listEquipoCPE= new ArrayList<>();
			for (EntItemCPE item : codsActual) 
			{
					lnlCampoItemsCambioEquipo.addView(adicionarItemTarifadorActualAnterior(listEquipoCPE.size()+1, false, item));
			}
		}
		/**
	   * Método que setea la ruta de la fotografia ambiente
	   */
	  public void setRutaFoto(String rutaFoto)
	  {
		  
		  // Adds a captured or selected image to the gallery only when the file exists, so a
		  // missing path is ignored. The path goes into both parallel lists with an empty comment,
		  // and the gallery is rebuilt.
		  File file = new File(rutaFoto);
	      if(file.exists())
	      {
	    	  ruta_imagenes.add(file);
			  PathCommet pathCommet = new PathCommet();
			  pathCommet.setComment("");
			  pathCommet.setPathImage(rutaFoto);
			  listaRutaImagenes.add(pathCommet);
			  
			  cargarGaleriaAmbiente();
	      }
	  }
	  
	/**
	* Metodo que carga la galeria con las imagenes ambiente
	*/
	public void cargarGaleriaAmbiente()
	{
		 
		 // Copies ruta_imagenes into a new array and sets a new adapter on each call, so the
		 // gallery shows the current list; a tap opens the viewer at that index.
		 imagenes   = new File[ruta_imagenes.size()];
		 for(int i = 0; i < ruta_imagenes.size(); i++)
	     {
				imagenes[i] = ruta_imagenes.get(i);
	     }
		 
		 glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
	    
	    glFotografias.setOnItemClickListener(new OnItemClickListener() 
	    {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View v, int position, long id) 
			{
				verDialogImagen(position);
			}
		});
	}
	
	  
	/**
	 * Opens DialogImagen on the current images. When the dialog reports its remaining images, each
	 * old path not among them is queued in listEliminarfoto; old a, b, c with returned a, c queues
	 * b. The lists are then rebuilt from the returned files with empty comments, the gallery
	 * refreshed and eliminarFotos run.
	 */
	public void verDialogImagen(int position)
	{
		
		mListenerImagenes = new OnListenerImagenes() {
		@Override
		public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommets,
				boolean isChange) 
	     {
			boolean eliminarFoto;
			for(PathCommet ruta: listaRutaImagenes){
				 eliminarFoto= true;
				
					
					int dim =imagenesNuevas.length;
					for(int i = 0; i<dim; i++)
					{
						// Paths are compared with getAbsolutePath, so a stored path counts as kept
						// only when it matches the absolute form exactly.
						if(ruta.getPathImage().equals(imagenesNuevas[i].getAbsolutePath()))
						{
							eliminarFoto= false;
							
						}
					}
					
					if(eliminarFoto)
						listEliminarfoto.add( ruta.getPathImage());
				
			}
				
				imagenes   = new File[imagenesNuevas.length];
				imagenes = imagenesNuevas;
				
				ruta_imagenes= new ArrayList<File>();
				int limit= imagenesNuevas.length;
				listaRutaImagenes= new ArrayList<PathCommet>();
				for(int i = 0; i<limit; i++){
					
					ruta_imagenes.add(imagenes[i]);
					
					PathCommet pathCommet = new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(imagenes[i].getAbsolutePath());
					listaRutaImagenes.add(pathCommet);
				}		
			
				// The dialog is closed before the gallery is rebuilt, and the listener clears
				// itself so a later viewer gets a fresh one.
				dglFotos.cancel();
				cargarGaleriaAmbiente();
				eliminarFotos();
				
				mListenerImagenes = null;

		}

		@Override
		public void onCerrar(boolean isChange) 
		{
			
			dglFotos.cancel();
			mListenerImagenes = null;
		
		}
	};

	dglFotos = new DialogImagen(getActivity(), imagenes, position,
	mListenerImagenes,true,listaRutaImagenes,false);
	dglFotos.show();
	}
	
	
	/**
	 * Shows the arrival-state photo from its file and sets the flag and path that
	 * verificarDatosForm and guardarFinalizadoVisit read.
	 */
	public void setRutaFotoEstadoIni(String rutaFoto)
	{
		Log.i("blnFotoEstadoSenIni", "true");
		Bitmap bitmap = BitmapFactory.decodeFile(rutaFoto);
	    imgFotoEstadoIni.setImageBitmap(bitmap);
	    blnFotoEstadoSenIni=true;
	    rutaFotoEstadoSenIni=rutaFoto;
	}
	
	/**
	 * Shows the departure-state photo from its file and sets the flag and path that the finished
	 * validation and save read.
	 */
	public void setRutaFotoEstadoFin(String rutaFoto)
    {
		Log.i("blnFotoEstadoSenFin", "true");
    	Bitmap bitmap = BitmapFactory.decodeFile(rutaFoto);
	    imgFotoEstadoFin.setImageBitmap(bitmap);
	    blnFotoEstadoSenFin=true;
	    rutaFotoEstadoSenFin=rutaFoto;
    }
	
	/**
	 * Short toast built from a string resource id.
	 */
	public void mensaje(int id)
	{
		Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Toast joining a prefix and a detail with one space; validation uses it to name the catalog
	 * entry whose sub-field is empty.
	 */
	public void mensaje(String inicio, String complemento)
	{
		Toast.makeText(getActivity(),inicio+" "+complemento, Toast.LENGTH_SHORT).show();
	}
	
	 /**
	  * Registers a one-shot signature listener on ActivityFirma through its static setter, which
	  * is why it is set before startActivity. Accept stores and shows the bitmap and sets
	  * blnFotoFirma; cancel clears both. Either way the listener nulls this fragment's reference.
	  */
	 public void firmaCliente()
	 {
			mListenerFirma=new OnListenerFirma() 
			{
				@Override
				public void onCancel()
				{
					blnFotoFirma=false;
					mListenerFirma=null;
					bmFirmaCliente=null;
				}
				
				@Override
				public void onAceptFirma(Bitmap bitmap) 
				{
					blnFotoFirma=true;
					bmFirmaCliente=bitmap;
					imgFirmaCliente.setImageBitmap(bitmap);
					mListenerFirma=null;
				}
			};
	    	
	    	Intent intent= new Intent(getActivity(), ActivityFirma.class);
			ActivityFirma.setlistenerFirma(mListenerFirma);
			
			startActivity(intent);
			
	 }
	 
	 /**
	  * Puts back the placeholder image and clears blnFotoFirma; bmFirmaCliente is left as is, but
	  * both save paths store the bitmap only while the flag is true.
	  */
	 public void reestablecerFirma()
	 {
		 Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_firma);
		 imgFirmaCliente.setImageBitmap(bm);
		 blnFotoFirma= false;
		 
	 }
	 
	 /**
	  * Fills the signature-type spinner for a finished visit. Any choice other than the
	  * no_sabe_firmar and no_quiso_firmar strings shows the signature area; those two hide it and
	  * reset any signature taken.
	  */
	 private void llenarTipoFirmaFinalizado()
	 {
		 listaTipoFirma=getResources().getStringArray(R.array.items_tipo_firma);
		
		 ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,listaTipoFirma);
		 adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 spTipoFirma.setAdapter(adapter_state);
		 spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
				{
					String item = (String) parentView.getItemAtPosition(position);

					if(!item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar))&&
								!item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar)))
					{
						lnlCampoFirma.setVisibility(View.VISIBLE);
					}
					else
					{
						lnlCampoFirma.setVisibility(View.GONE);
						reestablecerFirma();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView)
				{
					
				}

			});
	 }
	 
	 /**
	  * Rejected-visit variant with a third hiding choice, no_aplica, which also hides the client
	  * data table; the other two hiding choices keep that table visible.
	  */
	 private void llenarTipoFirmaRechazado()
	 {
		 listaTipoFirma=getResources().getStringArray(R.array.items_tipo_firma_visit_tp);
		
		 ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,listaTipoFirma);
		 adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 spTipoFirma.setAdapter(adapter_state);
		 spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
				{
					String item = (String) parentView.getItemAtPosition(position);

					if(!item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar))&&
								!item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar))&&
								!item.equals(getActivity().getResources().getString(R.string.no_aplica)))
					{
						lnlCampoFirma.setVisibility(View.VISIBLE);
						tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
					}
					else
					{
						lnlCampoFirma.setVisibility(View.GONE);
						reestablecerFirma();
						if(item.equals(getActivity().getResources().getString(R.string.no_aplica)))
							tbCampoDatoUsuarioItem.setVisibility(View.GONE);
						else
							tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView)
				{
					
				}

			});
	 }
	 
	 /**
	  * Opens the map dialog through the child fragment manager after handing it a listener via a
	  * static setter. A found location writes latitude and longitude as text, which validation
	  * later requires to be non-empty; cancel just closes the dialog.
	  */
	 private void obtenerUbicacion()
		{
			mListenerMiUbicacion=new OnListenerMiUbicacion() 
			{
				@Override
				public void onMiUbicacion(Location location)
				{
					mListenerMiUbicacion=null;
					
					dlgDialogFragmentMap.getDialog().cancel();
					txtLatitud.setText(location.getLatitude()+"");
					txtLongitud.setText(location.getLongitude()+"");
				}
				
				@Override
				public void onCancel()
				{
					mListenerMiUbicacion=null;
					dlgDialogFragmentMap.getDialog().cancel();
				}
			};
			
			FragmentManager fm = getChildFragmentManager();
		 	dlgDialogFragmentMap= new DialogFragmentMap();
		 	DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion,false,null,0);
		 	dlgDialogFragmentMap.show(fm , "dlgMap");
		}
		
		/**
		 * First dialog of the submit flow, offering save or send. Cancel with accion true leads to
		 * a save confirmation and accept to a send confirmation; both go to
		 * verDialogEjecutarAccion with the matching tipoGuardado.
		 */
		public void verDialogGuar(final boolean finalizar, final boolean borrador,String mensaje, final boolean sinInternet)
		{
			mDialogInf=new OnListenerDialogInf() 
			{
				@Override
				public void onCancelar(boolean accion)
				{
					dlgInf.cancel();
					mDialogInf=null;
					if(accion)
					{
						verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_guardar), sinInternet, false);
					}
				}
				
				@Override
				public void onAceptar() 
				{
					dlgInf.cancel();
					mDialogInf=null;
					verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_enviar), sinInternet, true);
				}
			};
				// verGuardar starts true and turns false once more than three attempts are counted
				// or when VerificarInternet reports no connection; after three failures the
				// caller's message also replaces the default text. The seventh dialog argument is
				// the negation of sinInternet.
				boolean verGuardar= true;
				String mensajeActual= "Enviar los datos ingresados";
				
				Log.e("intentosEnvio", intentosEnvio+"");
				if(intentosEnvio>3)
				{
					verGuardar=false;
					mensajeActual= mensaje;
				}
			
			if(!VerificarInternet.verificaConexion(getActivity(), true))
			   verGuardar=false;
			
			dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString(R.string.opcion), mensajeActual, 
					getActivity().getResources().getString(R.string.guardar), getActivity().getResources().getString(R.string.enviar), sinInternet?false:true, mDialogInf, verGuardar);
			dlgInf.show();
		}
		
		/**
		 * Yes/no confirmation. Yes with tipoGuardado runs verificarEnvio to send; yes without it
		 * saves locally through guardarDatos_DB with enviarWS false, which leaves a non-draft job
		 * EN_ESPERA and closes the screen.
		 */
		public void verDialogEjecutarAccion(final boolean finalizar, final boolean borrador, String mensaje,boolean sinInternet, final boolean tipoGuardado)
		{
			
			mDialogInf=new OnListenerDialogInf() 
			{
				@Override
				public void onCancelar(boolean accion)
				{
					dlgInf.cancel();
					mDialogInf=null;
				}
				
				@Override
				public void onAceptar() 
				{
					dlgInf.cancel();
					mDialogInf = null;
					if(tipoGuardado)
						verificarEnvio(finalizar, borrador, true);
					
					else
						guardarDatos_DB(finalizar, borrador, false);
				}
			};
			
			
			dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString(R.string.opcion), mensaje,
					 getActivity().getResources().getString(R.string.no), getActivity().getResources().getString(R.string.si), false, mDialogInf, false);
			dlgInf.show();
		}
		
		/**
		 * When Connectivity.isConnectedFast rejects the connection, the user is warned first and
		 * may cancel; otherwise, or after confirming, the form is saved with enviarWS true so the
		 * save path starts the upload.
		 */
		public void verificarEnvio(final boolean finalizar, final boolean borrador,final boolean enviarWS)
		{
			
			if(!Connectivity.isConnectedFast(getActivity()))
			{
				
				mListenerDialogInf= new OnListenerDialogInf() 
				{
					@Override
					public void onCancelar(boolean accion) {
						mListenerDialogInf=null;
						dlgInf.cancel();
					}
					
					@Override
					public void onAceptar() {
						mListenerDialogInf=null;
						dlgInf.cancel();
						
						guardarDatos_DB(finalizar,  borrador,  true);
					}
				};
				
				dlgInf= new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con se\u00f1al 2G, desea enviar los datos",
						"Cancelar", "Enviar", false, mListenerDialogInf, false);
				dlgInf.show();
				
			}
			
			else 
				guardarDatos_DB(finalizar,  borrador,  true);
		}
		
		/**
		 * Opens a connection, saves through the finished or rejected path according to finalizado
		 * and closes it. borrador keeps the job as a draft; for a non-draft, enviarWS picks
		 * PENDIENTE and an upload over EN_ESPERA and closing the screen. Database errors are
		 * logged and the connection closed.
		 */
		public void guardarDatos_DB(boolean finalizado, boolean borrador, boolean enviarWS)
		{
			Log.i("met guardarDatosDB", finalizado+" "+borrador);
			
			VivaATT_DB data= new VivaATT_DB(getActivity());
			try
			{
				data.connect();
				
				if(finalizado)	
					guardarFinalizadoVisit(data, borrador, enviarWS);
				
				else
					guradarVisitRechazado(data, borrador, enviarWS);
				data.close();
				} 
			catch (EjecutionDBExcepcion e)
			{
				e.printStackTrace();
				data.close();
			}
		}
		
		/**
		 * Checks the form step by step, stopping at the first problem with a message; only a form
		 * passing every step reaches verDialogGuar. The finished path checks failures,
		 * resolutions, CPE rows, both state photos, client data and location; the rejected path
		 * checks events, client data unless the signature type is no_aplica, and location.
		 */
		private void verificarDatosForm()
		{
			
			if(cbxFinalizado.isChecked()||cbxRechazado.isChecked())
			{
				
				if(cbxFinalizado.isChecked())
				{
					Log.i("por finalizado", "ok");
					boolean seleccion = false;
					
					// At least one failure must be checked before sub-fields are examined.
					for (EntItemForm opcionItem : mListFallaItem) 
					{
						if(opcionItem.getCbxOpcion().isChecked())
						{
							seleccion= true;
						}
					}
					
					if(!seleccion)
					{
						UtilMensaje.mensaje(getActivity(), R.string.msg_sin_seleccion_tipo_falla);
						return;
					}
					else
					{
						seleccion= false;
						
						int cont=0; 
						String campo= "";
						// Each checked failure with a sub-field needs non-empty text or a spinner
						// choice past position 0. cont walks both parallel lists; when several are
						// incomplete, campo keeps the last one found, and that is the name shown.
						for (EntItemForm opcionItem : mListFallaItem) 
						{
							if(opcionItem.getCbxOpcion().isChecked())
							{
								if(mListFalla.get(cont).isOtherField() && mListFallaItem.get(cont).getTipo()!=null)
								{
									TipoSubItem tipo = TipoSubItem.valueOf(mListFallaItem.get(cont).getTipo());
									 	
									switch (tipo)
									{
										case text:
											
											if(mListFallaItem.get(cont).getEdtDescripcionText().getText().toString().equals(""))
											{
												seleccion= true;
												campo= mListFalla.get(cont).getFailure();
											}
											
											break;
										case combobox:
											
											if(mListFallaItem.get(cont).getSpSeleccion().getSelectedItemPosition()==0)
											{
												seleccion= true;
												campo= mListFalla.get(cont).getFailure();
											}
											break;
											default:
									}
								}
							}
							cont++;
						}
						
						if(seleccion)
						{
							mensaje(getResources().getString(R.string.msg_sin_adicion_tipo_falla_pun), campo);
							return;
						}
						else
						{
							seleccion= false;
							// The same two checks, at least one and filled sub-fields, repeated
							// for resolutions.
							for (EntItemForm opcionItem : mListResolucionItem) 
							{
								if(opcionItem.getCbxOpcion().isChecked())
								{
									seleccion= true;
								}
							}
							
							if(!seleccion)
							{
								mensaje(R.string.msg_sin_seleccion_tipo_resolucion);
								return;
							}
							else
							{
								seleccion= false;
								
								cont=0; 
								campo= "";
								for (EntItemForm opcionItem : mListResolucionItem) 
								{
									if(opcionItem.getCbxOpcion().isChecked())
									{
										if(mListResolucion.get(cont).isOtherField() && mListResolucionItem.get(cont).getTipo()!=null)
										{
											TipoSubItem tipo = TipoSubItem.valueOf(mListResolucionItem.get(cont).getTipo());
											 	
											switch (tipo)
											{
												case text:
													
													if(mListResolucionItem.get(cont).getEdtDescripcionText().getText().toString().equals(""))
													{
														seleccion= true;
														campo= mListResolucion.get(cont).getResolutionType();
													}
													
													break;
												case combobox:
													
													if(mListResolucionItem.get(cont).getSpSeleccion().getSelectedItemPosition()==0)
													{
														seleccion= true;
														campo= mListResolucion.get(cont).getResolutionType();
													}
													break;
													default:
											}
										}
									}
									cont++;
								}
								
								if(seleccion)
								{
									mensaje(getResources().getString(R.string.msg_sin_adicion_resolucion_pun), campo);
									return;
								}
								else
								{
									if(cbxCambios.isChecked())
									{
										if(listEquipoCPE.size()==0)
										{
											mensaje(R.string.ningun_cpe_adicionado);
											return;
										}
									}
									
									
									cont=0;
									seleccion= false;
									String mensaje="";
									
									if(cbxCambios.isChecked())
									{
										if(listEquipoCPE.size()==0)
										{
										mensaje(R.string.ningun_tarifador_adicionado);
										return;
										}
									else
									{
											
											// Each CPE row is checked in order: all four boxes
											// empty, then missing MACs, then missing serials. The
											// loop breaks at the first incomplete row, so cont
											// counts only complete rows and cont+1 is that row's
											// number; if row 2 lacks only the SD MAC, the message
											// gets 2 and the SD MAC suffix. The problem box is not
											// checked.
											for (EntItemCPE item : listEquipoCPE) 
											{
												boolean campoVacio = false;
												mensaje="Datos incompletos en el tarifador ";	
											if(item.getEdtMacSD().getText().toString().equals("")&&
															item.getEdtSerialSD().getText().toString().equals("")&&
															item.getEdtMacSR().getText().toString().equals("")&&
															item.getEdtSerialSR().getText().toString().equals(""))
											{
														mensaje="No exite nimguna informaci\u00f3n en el CPE: "+(cont+1);
												campoVacio= true;
												seleccion= true;
											}
													
											if(!campoVacio)
													{
															if(item.getEdtMacSD().getText().toString().equals("")||
																		item.getEdtMacSR().getText().toString().equals(""))
												{
																	mensaje+=" "+(cont+1);
															
															if(item.getEdtMacSD().getText().toString().equals(""))
																{
																mensaje+=",para dejar(MAC) ";
																campoVacio= true;
																seleccion= true;
																}
															
																	
																if(item.getEdtMacSR().getText().toString().equals(""))
																	{
																		mensaje+=",para recoger(MAC)";	
																		campoVacio= true;
																		seleccion= true;
																	}
																		
												}
															
															if(!campoVacio)
															{
																		if(item.getEdtSerialSD().getText().toString().equals("")||
																					item.getEdtSerialSR().getText().toString().equals(""))
																		{
																			mensaje+=" "+(cont+1);
																			if(item.getEdtSerialSD().getText().toString().equals(""))
																				{
																					mensaje+=",para deja (SERIAL) ";	
																					campoVacio= true;
																					seleccion= true;
																				}
														
																
																			if(item.getEdtSerialSR().getText().toString().equals(""))
																				{
																				mensaje+=",para recoger (SERIAL)";	
																				campoVacio= true;
																				seleccion= true;
																				}
																		}
																		
																		if(!campoVacio)
																		cont++;
																		
																		else
																			break;
															}
															else
																
																break;
													}
													else
														break;
											}
									}
									}
									
									if(seleccion)
									{
										Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
										return;
									}
									else
									{
											// Both signal-state photos are required, arrival
											// checked first.
											if(!blnFotoEstadoSenIni)
											{
												mensaje(R.string.msg_no_existe_foto_estado_ini);
												return;
											}
											
											
											if(!blnFotoEstadoSenFin)
											{
												mensaje(R.string.msg_no_existe_foto_estado_fin);
												return;
											}
											else
											{
												
												// A true result from UtilForm.verificarDatosCliente
												// stops the flow in both paths, so the finished path
												// goes on only when it returns false.
												if(!UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFotoFirma, spTipoFirma, getActivity()))
												{
													
													if(txtLatitud.getText().toString().equals(""))
													{
														Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
														return; 
													}
													else
													{
														// Both branches open the same choice dialog; only
														// the sinInternet flag differs, taken from
														// VerificarInternet.
														if(VerificarInternet.verificaConexion(getActivity(), true))
														{
															verDialogGuar(true, false,"Desea enviar datos o guardalos en el dipositivo", true);
														}
														else
														{
															verDialogGuar(true, false,"Desea enviar datos o guardalos en el dipositivo", false);
														}
													}
													
												}
											}
								}
							}
						}
					}
					
				}
				}
				else
				{
					// Rejected path: at least one non-system event must be checked, then their
					// sub-fields are checked as for failures.
					boolean seleccion= false;
					for (EntItemForm opcion : mListEventosAjenosItem) 
					{
						if(opcion.getCbxOpcion().isChecked())
						{
							seleccion= true;
						}
					}
					
					if(!seleccion)
					{
						mensaje(R.string.msg_sin_seleccion_evento_ajeno);
						return;
					}
					else
					{
						seleccion= false;
						
						int cont=0; 
						String campo= "";
						for (EntItemForm opcionItem : mListEventosAjenosItem) 
						{
							if(opcionItem.getCbxOpcion().isChecked())
							{
								if(mListEventosAjenos.get(cont).isOtherField() && mListEventosAjenosItem.get(cont).getTipo()!=null)
								{
									TipoSubItem tipo = TipoSubItem.valueOf(mListEventosAjenosItem.get(cont).getTipo());
								 	
									switch (tipo)
									{
										case text:
											
											if(mListEventosAjenosItem.get(cont).getEdtDescripcionText().getText().toString().equals(""))
											{
												seleccion= true;
												campo= mListEventosAjenos.get(cont).getNon_system_failure();
											}
											
											break;
										case combobox:
											
											if(mListEventosAjenosItem.get(cont).getSpSeleccion().getSelectedItemPosition()==0)
											{
												seleccion= true;
												campo= mListEventosAjenos.get(cont).getNon_system_failure();
											}
											break;
											default:
									}
								}
							}
							cont++;
						}
						
						if(seleccion)
						{
							mensaje(getResources().getString(R.string.msg_sin_adicion_tipo_evento_ajeno_pun), campo);
							return;
						}
						else
						{
							// Client data is checked only when the signature type is not
							// no_aplica, matching the rejected save, which fills defaults in that
							// case.
							if(!spTipoFirma.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica)))
							{
								if(UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFotoFirma, spTipoFirma, getActivity()))
									return;
							}

							if(txtLatitud.getText().toString().equals(""))
							{
								Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
								return; 
							}
							else
							{
								
								if(VerificarInternet.verificaConexion(getActivity(), true))
								{
									verDialogGuar(false, false, "Desea enviar informaci\u00f3n o guardalos en el dispositivo", true);
								}
								else
								{
									verDialogGuar(false, false,"Sin conexi\u00f3n, desea guardar la informac\u00edon en el dispositivo", false);
								}
							}
						}
					}
				}
				
			}
			else
				mensaje(R.string.msg_seleccionar_tipo_finalinalizado);
		}
		
		/**
		 * Writes a finished visit. Non-draft: PENDIENTE when sending, EN_ESPERA otherwise, draft
		 * flag cleared; draft: flag set. A new VisitasWiMax gets the loaded claim data plus the
		 * form values and is written over the row by id, with the job and photos. Old failure and
		 * resolution relations are deleted before checked ones are inserted, so repeated saves add
		 * no duplicates.
		 */
		public void guardarFinalizadoVisit(VivaATT_DB data, boolean borrador, boolean enviarWS) throws EjecutionDBExcepcion
		{
			Log.i("guardarFinalizadoVisit", "ok");
			VisitasWiMax visit = new VisitasWiMax();
			visit.setFinalizado(true);
			
			if(!borrador)
			{
				if( enviarWS){
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
				}else{
					mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
					mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
				}
				mTrabajo.setGuardadoBorrador(false);
			}
			else
			{
				mTrabajo.setGuardadoBorrador(true);
			}
			
			// Claim and plan fields are copied from the row loaded at start, so the update writes
			// them back unchanged.
			visit.setClaimFailure(mVisitWiMax.getClaimFailure());
			visit.setClaimProblem(mVisitWiMax.getClaimProblem());
			visit.setClaimType(mVisitWiMax.getClaimType());
			visit.setCpeMac(mVisitWiMax.getCpeMac());
			visit.setCpeModel(mVisitWiMax.getCpeModel());
			visit.setIdClaim(mVisitWiMax.getIdClaim());
			visit.setMadeForm(mVisitWiMax.getMadeForm());
			visit.setServiceIdentifier(mVisitWiMax.getServiceIdentifier());
			visit.setTacState(mVisitWiMax.getTacState());
			visit.setTelpuEquipment(mVisitWiMax.getTelpuEquipment());
			visit.setTelpuError(mVisitWiMax.getTelpuError());
			visit.setTelpuOpeningDays(mVisitWiMax.getTelpuOpeningDays());
			visit.setTelpuOpeningHours(mVisitWiMax.getTelpuOpeningHours());
			visit.setTelpuQuantity(mVisitWiMax.getTelpuQuantity());
			visit.setTelpuType(mVisitWiMax.getTelpuType());
			visit.setTypeConexion(mVisitWiMax.getTypeConexion());
			visit.setIdCod(mVisitWiMax.getIdCod());
			visit.setWimaxPlan(mVisitWiMax.getWimaxPlan());
			visit.setVisitingHours(mVisitWiMax.getVisitingHours());
			visit.setVisitingHoursObs(mVisitWiMax.getVisitingHoursObs());
			//Borrar rel falla antigua +++ INICIO
			List<RelTipoFalla> lisRelTipoFallaTPs= data.select(RelTipoFalla.class, new Condition("idTrabajo="+mVisitWiMax.getIdTrabajo()));
			
			// Deletes the job's failure relations one by one by their own id; the sub-relations
			// below are removed the same way.
			for (RelTipoFalla mRelTipoFallaTP : lisRelTipoFallaTPs) 
			{
				data.delete(RelTipoFalla.class, new Condition ("idRelTipoFallaTP="+mRelTipoFallaTP.getIdRelTipoFallaTP()));
			}
			
			List<RelSubTipoFalla> lisRelSubTipoFalla= data.select(RelSubTipoFalla.class, new Condition ("idTrabajo="+mVisitWiMax.getIdTrabajo()));
			
			for (RelSubTipoFalla mRelSubTipoFallaTP : lisRelSubTipoFalla) 
			{
				data.delete(RelSubTipoFalla.class, new Condition ("idRelSubTipoFalla="+mRelSubTipoFallaTP.getIdRelSubTipoFalla()));
			}
			//Borrar rel falla antigua +++ FINAL
			
			int cont=0; 
			// cont follows the item list, so mListFalla.get(cont) is the catalog entry behind this
			// checkbox.
			for (EntItemForm item : mListFallaItem) 
			{
				if(item.getCbxOpcion().isChecked())
				{
					Fallas falla = mListFalla.get(cont);
					
					RelTipoFalla rel = new RelTipoFalla();
					rel.setIdFailure(falla.getId_failure());
					rel.setFailure(falla.getFailure());
					rel.setIdTrabajo(mVisitWiMax.getIdTrabajo());
					
					if(falla.isOtherField() && item.getTipo()!=null)
					{
							TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
						
							RelSubTipoFalla relSubTipoFalla= new RelSubTipoFalla();
						 	
						 	switch (subItem)
						 	{
								case text:
									relSubTipoFalla= new RelSubTipoFalla();
									relSubTipoFalla.setIdFailure(falla.getId_failure());
									relSubTipoFalla.setIdSubFailure(item.getIdSubItem());
									relSubTipoFalla.setIdTrabajo(mVisitWiMax.getIdTrabajo());
									relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
									
									data.insert(relSubTipoFalla);
									break;
									
								// A spinner choice is stored by its label; the sub-item id comes
								// from the SubFallas row with that label and failure. If none
								// matches, only the sub-relation is skipped and the main relation
								// is still inserted after the switch.
								case combobox:
									relSubTipoFalla= new RelSubTipoFalla();
									relSubTipoFalla.setIdFailure(falla.getId_failure());
									relSubTipoFalla.setIdTrabajo(mVisitWiMax.getIdTrabajo());
									relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
									
									SubFallas subEventoItem =  data.selectFirst(SubFallas.class, new Condition ("labelField='"+item.getSpSeleccion().getSelectedItem().toString()+"' AND idFailure="+falla.getId_failure()));
									if(subEventoItem==null)
										break;
									relSubTipoFalla.setIdSubFailure(subEventoItem.getIdSubFailure());
									data.insert(relSubTipoFalla);
											
						 			break;
						 	}
					}
					
					// The main relation is inserted for every checked failure, with or without a
					// sub-field.
					data.insert(rel);
				}
				cont++;
			}
			
			
			//Borrar rel resolucion antigua +++ INICIO
			List<RelTipoResolucion> lisRelResolution= data.select(RelTipoResolucion.class, new Condition("idTrabajo="+mVisitWiMax.getIdTrabajo()));
			
			// Same replace-all step for resolutions and their sub-relations before the checked
			// ones are written.
			for (RelTipoResolucion idRelTipoRes : lisRelResolution) 
			{
				data.delete(RelTipoResolucion.class, new Condition ("idRelTipoResolucion="+idRelTipoRes.getIdRelTipoResolucion()));
			}
			
			List<RelSubResolucion> lisRelSubResolution= data.select(RelSubResolucion.class, new Condition ("idTrabajo="+mVisitWiMax.getIdTrabajo()));
			
			for (RelSubResolucion idRelTipoRes : lisRelSubResolution) 
			{
				data.delete(RelSubResolucion.class, new Condition ("idRelSubResolucion="+idRelTipoRes.getIdRelSubResolucion()));
			}
			//Borrar rel resolucion antigua +++ FINAL
			
			cont=0; 
			// Resolutions are written the same way as failures, keyed by idResolutionType, with
			// the same label lookup for spinner choices.
			for (EntItemForm item : mListResolucionItem) 
			{
				if(item.getCbxOpcion().isChecked())
				{
					Resolucion resolucion = mListResolucion.get(cont);
					
					RelTipoResolucion rel = new RelTipoResolucion();
					rel.setIdResolucion(resolucion.getIdResolutionType());
					rel.setResolucion(resolucion.getResolutionType());
					rel.setIdTrabajo(mVisitWiMax.getIdTrabajo());
					
					if(resolucion.isOtherField() && item.getTipo()!=null)
					{
							TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
						
							RelSubResolucion relSubTipoResolucion= new RelSubResolucion();
						 	
						 	switch (subItem)
						 	{
								case text:
									relSubTipoResolucion= new RelSubResolucion();
									relSubTipoResolucion.setIdResolucion(resolucion.getIdResolutionType());
									relSubTipoResolucion.setIdSubResolucion(item.getIdSubItem());
									relSubTipoResolucion.setIdTrabajo(mVisitWiMax.getIdTrabajo());
									relSubTipoResolucion.setLabelField(item.getEdtDescripcionText().getText().toString());
									
									data.insert(relSubTipoResolucion);
									break;
									
								case combobox:
									relSubTipoResolucion= new RelSubResolucion();
									relSubTipoResolucion.setIdResolucion(resolucion.getIdResolutionType());
									relSubTipoResolucion.setIdTrabajo(mVisitWiMax.getIdTrabajo());
									relSubTipoResolucion.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
										
									SubResolucion subEventoItem =  data.selectFirst(SubResolucion.class, new Condition ("labelField='"+item.getSpSeleccion().getSelectedItem().toString()+"' AND idResolutionType="+resolucion.getIdResolutionType()));
									if(subEventoItem==null)
										break;
									relSubTipoResolucion.setIdSubResolucion(subEventoItem.getIdSubResolutionType());
									data.insert(relSubTipoResolucion);
									
						 			break;
						 	}
					}
					data.insert(rel);
				}
				cont++;
			}
			
			// Each CPE row becomes two EquiposCPE records: the unit left (seRecoge false) and the
			// unit collected (seRecoge true, with the problem text), linked by the collected
			// record's idNuevoEquipo pointing at the left record's id.
			if(cbxCambios.isChecked())
			{
				visit.setCambioCPE(true);
				cont = 0;
				for (EntItemCPE item : listEquipoCPE) 
				{
					EquiposCPE equipoSD = new EquiposCPE();
					equipoSD.setSeRecoge(false);
					equipoSD.setSerial(item.getEdtSerialSD().getText().toString());
					equipoSD.setMac(item.getEdtMacSD().getText().toString());

					EquiposCPE equipoSR = new EquiposCPE();
					equipoSR.setSerial(item.getEdtSerialSR().getText().toString());
					equipoSR.setMac(item.getEdtMacSR().getText().toString());
					equipoSR.setProblema(item.getEdtProblemaSR().getText().toString());
					equipoSR.setSeRecoge(true);
					
					// A row whose stored SD id exists for this job is updated in place, keeping
					// its id and any web-service id; its SR record is then loaded by its stored id
					// and must exist.
					EquiposCPE anteriorSD = data.selectFirst(EquiposCPE.class, new Condition("idEquipoCpe="+item.getIdEquipoSD()+" AND idTrabajo="+mVisitWiMax.getIdTrabajo()));
					
					if(anteriorSD!= null)
					{
						equipoSD.setIdEquipoCpe(anteriorSD.getIdEquipoCpe());
						equipoSD.setIdTrabajo(mTrabajo.getId_trabajo());
						
						if(anteriorSD.isEnviadoWS())
						{
							equipoSD.setEnviadoWS(true);
							equipoSD.setIdEquipoWS(anteriorSD.getIdEquipoWS());
						}
						
						data.update(equipoSD, new Condition("idEquipoCpe="+item.getIdEquipoSD()+" AND idTrabajo="+mVisitWiMax.getIdTrabajo()));
						
						EquiposCPE anteriorSR = data.selectFirst(EquiposCPE.class, new Condition("idEquipoCpe="+item.getIdEquipoSR()+" AND idTrabajo="+mVisitWiMax.getIdTrabajo()));
						equipoSR.setIdNuevoEquipo(equipoSD.getIdEquipoCpe());
						equipoSR.setIdEquipoCpe(anteriorSR.getIdEquipoCpe());
						
						if(anteriorSR.isEnviadoWS())
						{
							equipoSR.setEnviadoWS(true);
							equipoSR.setIdEquipoWS(anteriorSR.getIdEquipoWS());
						}
						
						equipoSR.setIdTrabajo(mTrabajo.getId_trabajo());
						data.update(equipoSR, new Condition("idEquipoCpe="+item.getIdEquipoSR()));

						Log.i("actua_equipoSD", equipoSD.toString());
						Log.i("actua_equipoSR", equipoSR.toString());
					}
					else if(!item.getEdtMacSD().getText().toString().equals("")&&
							!item.getEdtSerialSD().getText().toString().equals("")&&
							!item.getEdtMacSR().getText().toString().equals("")&&
							!item.getEdtSerialSR().getText().toString().equals(""))
					{
						// A new pair is inserted only when all four MAC and serial boxes are
						// filled, so incomplete rows in a draft are not stored. The SD id is read
						// back as the newest id for the job, the SR is inserted and found by
						// idNuevoEquipo, and both ids go into the list entry marked saved, so the
						// next save updates it.
						equipoSD.setIdTrabajo(mTrabajo.getId_trabajo());
						data.insert(equipoSD);
						List<EquiposCPE> lisEquiposCpe= data.select(EquiposCPE.class, new Condition("idTrabajo="+mVisitWiMax.getIdTrabajo()+" ORDER BY idEquipoCpe DESC"));
						EquiposCPE equipoSD1 = lisEquiposCpe.get(0);
						
						equipoSR.setIdNuevoEquipo(equipoSD1.getIdEquipoCpe());
						equipoSR.setIdTrabajo(mTrabajo.getId_trabajo());
						data.insert(equipoSR);
						EquiposCPE equipoSR1 = data.selectFirst(EquiposCPE.class, new Condition("idNuevoEquipo="+equipoSD1.getIdEquipoCpe()));
					
						listEquipoCPE.get(cont).setIdEquipoSD(equipoSD1.getIdEquipoCpe());
						listEquipoCPE.get(cont).setIdEquipoSR(equipoSR1.getIdEquipoCpe());
						listEquipoCPE.get(cont).setGuardado(true);
						
						Log.i("inser_equipoSD", equipoSD1.toString());
						Log.i("inser_equipoSR", equipoSR1.toString());
					}
					cont++;
				}
			}
			
			// State photo paths are stored as held in the fields, null when no photo was taken or
			// restored.
			visit.setRutaFotoEstadoSenIni(rutaFotoEstadoSenIni);
			visit.setRutaForoEstadoSenFin(rutaFotoEstadoSenFin);
			
			visit.setClienteActual(cbxClienteActual.isChecked());
			visit.setNomCliente(edtNombreCliente.getText().toString());
			visit.setCiCliente(edtCiCliente.getText().toString());
			visit.setCorreoCliente(edtCorreoElectronico.getText().toString());
			
			// Without an accepted signature the chosen signature type is saved as its description;
			// with one, the bitmap is stored.
			if(!blnFotoFirma)
			{
				visit.setFirmaCliente(false);
				visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
			}
			else
			{
				visit.setBmFirmaCliente(bmFirmaCliente);
				visit.setFirmaCliente(true);
			}
			
			visit.setLatitud(txtLatitud.getText().toString());
			visit.setLongitud(txtLongitud.getText().toString());
			// The stored end date is the moment of saving, not the date shown when the screen
			// opened.
			visit.setFechaFinalizacion(UtilFecha.fechaActual());
			visit.setIdVisitWiMax(mVisitWiMax.getIdVisitWiMax());
			visit.setIdTrabajo(mVisitWiMax.getIdTrabajo());
			
			mTrabajo.setGuardadoBorrador( borrador);
			
			// Photos are written before the job and visit rows; the job update also stores the
			// state set at the top.
			guardarFotos( data, borrador);
			data.update(mTrabajo, new Condition("id_trabajo="+mVisitWiMax.getIdTrabajo()));
			data.update(visit, new Condition("idVisitWiMax="+mVisitWiMax.getIdVisitWiMax()));
			
			// After a final save, sending starts the upload and leaves the screen open for its
			// result, while a local save closes the screen at once through actualizar.
			if(!borrador)
			{
				if( enviarWS )
					actulizarLista();
				else 
					actualizar();
			}

			Log.i("guardarFinalizadoVisit", "acabado");
		}
		
		/**
		 * Writes a rejected visit with the same job-state rules and claim copy as the finished
		 * path, but it replaces the non-system event relations instead of failures and resolutions
		 * and stores no CPE pairs or state photos.
		 */
		private void guradarVisitRechazado(VivaATT_DB data, boolean borrador, boolean enviarWS) throws EjecutionDBExcepcion
		{
			VisitasWiMax visit = new VisitasWiMax();
			visit.setFinalizado(false);
			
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
			}
			else
			{
				mTrabajo.setGuardadoBorrador(true);
			}
			
			visit.setClaimFailure(mVisitWiMax.getClaimFailure());
			visit.setClaimProblem(mVisitWiMax.getClaimProblem());
			visit.setClaimType(mVisitWiMax.getClaimType());
			visit.setCpeMac(mVisitWiMax.getCpeMac());
			visit.setCpeModel(mVisitWiMax.getCpeModel());
			visit.setIdClaim(mVisitWiMax.getIdClaim());
			visit.setMadeForm(mVisitWiMax.getMadeForm());
			visit.setServiceIdentifier(mVisitWiMax.getServiceIdentifier());
			visit.setTacState(mVisitWiMax.getTacState());
			visit.setTelpuEquipment(mVisitWiMax.getTelpuEquipment());
			visit.setTelpuError(mVisitWiMax.getTelpuError());
			visit.setTelpuOpeningDays(mVisitWiMax.getTelpuOpeningDays());
			visit.setTelpuOpeningHours(mVisitWiMax.getTelpuOpeningHours());
			visit.setTelpuQuantity(mVisitWiMax.getTelpuQuantity());
			visit.setTelpuType(mVisitWiMax.getTelpuType());
			visit.setTypeConexion(mVisitWiMax.getTypeConexion());
			visit.setIdCod(mVisitWiMax.getIdCod());
			visit.setWimaxPlan(mVisitWiMax.getWimaxPlan());
			visit.setVisitingHours(mVisitWiMax.getVisitingHours());
			visit.setVisitingHoursObs(mVisitWiMax.getVisitingHoursObs());
		
			//Borrar rel evento ajeno antigua +++ INICIO
			List<RelTipoEvenoAjeno>	lisRelTipoEventoAjeno= data.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo="+mVisitWiMax.getIdTrabajo()));
			
			// Old event relations and sub-relations of the job are deleted before the checked ones
			// are inserted.
			for (RelTipoEvenoAjeno idRelTipoEventoAjeno : lisRelTipoEventoAjeno) 
			{
				data.delete(RelTipoEvenoAjeno.class, new Condition ("idRelProbAjenoVisitTP="+idRelTipoEventoAjeno.getIdRelProbAjenoVisitTP()));
			}
			
			List<RelSubTipoEventoAjeno> lisRelSubTipoEventoAjeno= data.select(RelSubTipoEventoAjeno.class, new Condition ("idTrabajo="+mVisitWiMax.getIdTrabajo()));
			
			for (RelSubTipoEventoAjeno idRelSubTipoFalla : lisRelSubTipoEventoAjeno) 
			{
				data.delete(RelSubTipoEventoAjeno.class, new Condition ("idRelSubTipoEventoAjeno="+idRelSubTipoFalla.getIdRelSubTipoEventoAjeno()));
			}
			//Borrar rel evento ajeno antigua +++ FINAL
			
			int cont=0; 
			for (EntItemForm item : mListEventosAjenosItem) 
			{
				if(item.getCbxOpcion().isChecked())
				{
					EventosAjenos eventoAjeno = mListEventosAjenos.get(cont);
					Log.i("evento ajeno", eventoAjeno.toString());
					RelTipoEvenoAjeno rel = new RelTipoEvenoAjeno();
					rel.setIdProblemaAjeno(eventoAjeno.getId_non_system_failure());
					rel.setProblemaAjeno(eventoAjeno.getNon_system_failure());
					rel.setIdTrabajo(mVisitWiMax.getIdTrabajo());
					
					if(eventoAjeno.isOtherField() && item.getTipo()!=null)
					{
							TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
						
							RelSubTipoEventoAjeno relSubTipoFalla= new RelSubTipoEventoAjeno();
						 	
						 	switch (subItem)
						 	{
								case text:
									relSubTipoFalla= new RelSubTipoEventoAjeno();
									relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
									relSubTipoFalla.setIdSubEventoAjeno(item.getIdSubItem());
									relSubTipoFalla.setIdTrabajo(mVisitWiMax.getIdTrabajo());
									relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
									
									data.insert(relSubTipoFalla);
									Log.i("relSubTipoFalla tx", relSubTipoFalla.toString());
									break;
									
								// As with failures, a spinner label without a matching
								// SubEventosAjenos row skips only the sub-relation.
								case combobox:
									relSubTipoFalla= new RelSubTipoEventoAjeno();
									relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
									relSubTipoFalla.setIdTrabajo(mVisitWiMax.getIdTrabajo());
									relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
										
									SubEventosAjenos subEventoItem =  data.selectFirst(SubEventosAjenos.class, new Condition ("labelField='"+item.getSpSeleccion().getSelectedItem().toString()+"' AND idNonSystemFailure="+eventoAjeno.getId_non_system_failure()));
									if(subEventoItem==null)
										break;
									relSubTipoFalla.setIdSubEventoAjeno(subEventoItem.getIdSubNonServiceFailure());
									data.insert(relSubTipoFalla);
									
									Log.i("relSubTipoFalla cb", relSubTipoFalla.toString());
						 			break;
						 	}
					}
					
					Log.i("relEventoAjeno", rel.toString());
					data.insert(rel);
				}

				cont++;
			}
			
			// With a signature type other than no_aplica, the client fields and signature come
			// from the form; with no_aplica the visit records the job's customer name as the
			// current client with empty ID and email.
			if(!spTipoFirma.getSelectedItem().equals(getResources().getString(R.string.no_aplica)))
			{
			
				visit.setClienteActual(cbxClienteActual.isChecked());
				visit.setNomCliente(edtNombreCliente.getText().toString());
				visit.setCiCliente(edtCiCliente.getText().toString());
				visit.setCorreoCliente(edtCorreoElectronico.getText().toString());
				
				if(blnFotoFirma)
				{
					visit.setFirmaCliente(true);
					visit.setBmFirmaCliente(bmFirmaCliente);
				}
				else
				{
					visit.setFirmaCliente(false);
					visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
				}
			}
			else
			{
				visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
				visit.setClienteActual(true);
				visit.setNomCliente(mTrabajo.getCustomerName());
				visit.setCiCliente("");
				visit.setCorreoCliente("");
			}
			
			visit.setLatitud(txtLatitud.getText().toString());
			visit.setLongitud(txtLongitud.getText().toString());
			visit.setFechaFinalizacion(UtilFecha.fechaActual());
			visit.setIdVisitWiMax(mVisitWiMax.getIdVisitWiMax());
			visit.setIdTrabajo(mVisitWiMax.getIdTrabajo());
		
			guardarFotos(data, borrador);
			data.update(mTrabajo, new Condition("id_trabajo="+mVisitWiMax.getIdTrabajo()));
			data.update(visit, new Condition("idVisitWiMax="+mVisitWiMax.getIdVisitWiMax()));
			
			if(!borrador)
			{
				if(enviarWS )
					actulizarLista();
				else 
					actualizar();
			}
		}
		
		/**
		 * Inserts a photo record for each gallery path whose file exists, skipping paths already
		 * recorded for this form type, visit and job, so repeated saves add only new photos. The
		 * mobile code joins file name, form-type ordinal and job id with underscores, so IMG_1.jpg
		 * for job 57 gives IMG_1.jpg, the ordinal and 57 joined that way.
		 */
		public void guardarFotos(VivaATT_DB data, boolean borrador) throws EjecutionDBExcepcion
		{
			for(PathCommet ruta: listaRutaImagenes)
			{
				Fotografias foto= new Fotografias();
				
				foto.setIdForm(mVisitWiMax.getIdVisitWiMax());
				foto.setIdTrab(mTrabajo.getId_trabajo());
				foto.setRutaFoto(ruta.getPathImage());
				
				File file = new File(ruta.getPathImage());
				if(file.exists())
				{
					foto.setTipoForm(TipoFormulario.WIMAX_VISITA_TECNICA.ordinal());
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.WIMAX_VISITA_TECNICA.ordinal()+"_"+mTrabajo.getId_trabajo());
					foto.setNomFoto(file.getName());
					
					Fotografias foto_anterior= data.selectFirst(Fotografias.class, new Condition("tipoForm="+TipoFormulario.WIMAX_VISITA_TECNICA.ordinal()+
							" AND idForm="+mVisitWiMax.getIdVisitWiMax()+" AND idTrab="+mTrabajo.getId_trabajo()+" AND rutaFoto='"+ruta.getPathImage()+"'"));
					
					if(foto_anterior==null)
						data.insert(foto);
				}
				
				Log.i("foto", foto.toString());
			}
		}
		
		/**
		 * Starts the upload of this visit through SendVisitWimax with the visit and job ids. The
		 * callback only posts the outcome name to handlerMensaje, so the outcome is handled on the
		 * handler's thread, and then clears itself.
		 */
		public void actulizarLista()
		{
			mAuditoriaEnviado= new OnListenerTrabajoEnviado() 
		{
				@Override
				public void onEnviado(TipoMensaje tipo) 
				{
					Message message = new Message();
					message.obj = tipo.name();
					handlerMensaje.sendMessage(message);
					
					mAuditoriaEnviado = null;
				}
			};
			SendVisitWimax enviarAuditoria = new SendVisitWimax();
			enviarAuditoria.reset();
			enviarAuditoria.setActivity(getActivity());
			enviarAuditoria.setVariablesIntalacion(mVisitWiMax.getIdVisitWiMax(), mTrabajo.getId_trabajo());
			enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);
		}
		
		/**
		 * Built with the no-argument Handler constructor, so it is bound to the looper of the
		 * thread that created the fragment. It turns the posted name back into a TipoMensaje:
		 * success shows a toast and closes the screen through actualizar, while each failure type
		 * shows a toast and adds one to intentosEnvio for the next verDialogGuar.
		 */
		Handler handlerMensaje= new Handler ()
		{
			@Override
			public void handleMessage(Message msg)
		  	{ 
				String nombreTipo = (String) msg.obj;
				TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
				
				switch(tipo)
				{
					case AUDITADO: 
						Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
											
						// The send callback clears itself right after posting, so this call runs
						// only while it is still set.
						if(mAuditoriaEnviado != null)
							mAuditoriaEnviado.onEnviado(tipo);

						Log.i("TIPO", nombreTipo);
						actualizar();
						
						break;
						
					case ERROR_TIEMPO:
						Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
						intentosEnvio++;
						
						break;
					
					case SIN_INTERNET:
						Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
						intentosEnvio++;
						
						break;
						
					case SERVIDOR_CAIDO:
						Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
						intentosEnvio++;
						
						break;
					
					// For a send error the static Conexion.MENSAJE_ERROR chooses the follow-up:
					// the invalid-session text asks the user to log in, any other non-empty text
					// is shown by UtilUsuario.verDialogHora, and an empty one adds nothing.
					case ENVIADO_ERROR:
						Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
						
						if(!Conexion.MENSAJE_ERROR.equals("Sesi\u00f3n inv\u00e1lida"))
						{
							if(!Conexion.MENSAJE_ERROR.equals("")) 
								UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
						}
						else
							Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();	
						
						intentosEnvio++;
						
						break;
					
					case SIN_SESSION:
						Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
						intentosEnvio++;
						
						break;
						
						default:
						break;
				}
				
			}
		};
		
		/**
		 * Asks ActivityFormulario to refresh through its static method and finishes the host
		 * activity, which ends the form.
		 */
		public void actualizar()
		{
			ActivityFormulario.actualizar();
			getActivity().finish();
		}
		
		
		/**
		 * Restores a draft into the widgets built earlier. Checking the finished or rejected box
		 * fires its listener, which shows the sections and loads the signature list searched
		 * further down. Catalog entries are matched to saved relations by id, and cont gives the
		 * item index.
		 */
		private void cargarBorrador(VivaATT_DB data) throws EjecutionDBExcepcion
		{
			if(mVisitWiMax.isFinalizado())
			{
				cbxFinalizado.setChecked(true);
				
				List<RelTipoFalla> mListaFalla= data.select(RelTipoFalla.class, new Condition("idTrabajo="+mVisitWiMax.getIdTrabajo()));
				
				int cont=0;
				for (Fallas falla : mListFalla)
				{
					for (RelTipoFalla itemFalla : mListaFalla)
					{
						if(falla.getId_failure()==itemFalla.getIdFailure())
						{
							mListFallaItem.get(cont).getCbxOpcion().setChecked(true);
							
							// Only text sub-fields get a saved value back here; the switch has no
							// combobox case, so spinners keep their first entry.
							if(falla.isOtherField() && mListFallaItem.get(cont).getTipo()!=null)
							{

								TipoSubItem tipo = TipoSubItem.valueOf(mListFallaItem.get(cont).getTipo());
							 	
								switch (tipo)
								{
									case text:
										// The sub-relation is looked up by failure id and job, and
										// the first match fills the text box.
										RelSubTipoFalla subFalla= data.selectFirst(RelSubTipoFalla.class, new Condition("idFailure="+itemFalla.getIdFailure()+" AND idTrabajo="+mVisitWiMax.getIdTrabajo()));
										if(subFalla!=null)
											mListFallaItem.get(cont).getEdtDescripcionText().setText(subFalla.getLabelField());
										break;
										default:
								}
							}
						}
					}
					cont++;
				}
				
				

				List<RelTipoResolucion> mListaRelResolucion= data.select(RelTipoResolucion.class, new Condition("idTrabajo="+mVisitWiMax.getIdTrabajo()));
				
				cont=0;
				for (Resolucion resolucion : mListResolucion)
				{
					for (RelTipoResolucion itemResolucion : mListaRelResolucion)
					{
						if(itemResolucion.getIdResolucion()==resolucion.getIdResolutionType())
						{
							mListResolucionItem.get(cont).getCbxOpcion().setChecked(true);
							
							if(resolucion.isOtherField() && mListResolucionItem.get(cont).getTipo()!=null)
							{

								TipoSubItem tipo = TipoSubItem.valueOf(mListResolucionItem.get(cont).getTipo());
							 	
								switch (tipo)
								{
									case text:
										RelSubResolucion subResolucion= data.selectFirst(RelSubResolucion.class, new Condition("idResolucion="+itemResolucion.getIdResolucion()+" AND idTrabajo="+mVisitWiMax.getIdTrabajo()));
										if(subResolucion!=null)
											mListResolucionItem.get(cont).getEdtDescripcionText().setText(subResolucion.getLabelField());
										break;
										default:
								}
							}
						}
					}
					cont++;
				}
				
				// A saved state-photo path restores the image together with the flag validation
				// checks, so the photo need not be taken again.
				if(mVisitWiMax.getRutaFotoEstadoSenIni()!=null&&
						!mVisitWiMax.getRutaFotoEstadoSenIni().equals(""))
				{
					Bitmap bm= BitmapFactory.decodeFile(mVisitWiMax.getRutaFotoEstadoSenIni());
					
					imgFotoEstadoIni.setImageBitmap(bm);
					rutaFotoEstadoSenIni=  mVisitWiMax.getRutaFotoEstadoSenIni();
					
					blnFotoEstadoSenIni= true;
				}
				
				if(mVisitWiMax.getRutaForoEstadoSenFin()!=null&&
						!mVisitWiMax.getRutaForoEstadoSenFin().equals(""))
				{
					Bitmap bm= BitmapFactory.decodeFile(mVisitWiMax.getRutaForoEstadoSenFin());
					
					imgFotoEstadoFin.setImageBitmap(bm);
					rutaFotoEstadoSenFin=  mVisitWiMax.getRutaForoEstadoSenFin();
					
					blnFotoEstadoSenFin= true;
				}
				
				// CPE pairs are rebuilt from the collected records (seRecoge=1) and the left
				// record each points to through idNuevoEquipo. Plain EditTexts only carry values
				// into adicionarItemTarifadorActualAnterior, which copies their text into a real
				// row; the web-service flag comes from the left unit.
				if(mVisitWiMax.isCambioCPE())
				{
					cbxCambios.setChecked(true);
					
					 List<EquiposCPE> listaEquipo= data.select(EquiposCPE.class, new Condition("idTrabajo="+mVisitWiMax.getIdTrabajo()+" AND seRecoge=1"));
					 for (EquiposCPE equipoSR : listaEquipo) 
					 {
						 	EquiposCPE equipoSD= data.selectFirst(EquiposCPE.class, new Condition ("idEquipoCpe="+equipoSR.getIdNuevoEquipo()+" AND idTrabajo="+mVisitWiMax.getIdTrabajo()));
						 	
						 	Log.i("equipoSR", equipoSR.toString());
						 	Log.i("equipoSD", equipoSD.toString());
						 	
						    EntItemCPE item= new EntItemCPE();
						    
						    EditText edtItem = new EditText(getActivity());
						    edtItem.setText(equipoSR.getProblema());
						    item.setEdtProblemaSR(edtItem);
						    
						    edtItem = new EditText(getActivity());
						    edtItem.setText(equipoSD.getSerial());
						    item.setEdtSerialSD(edtItem);
						    
						    edtItem = new EditText(getActivity());
						    edtItem.setText(equipoSR.getSerial());
						    item.setEdtSerialSR(edtItem);
						    
						    edtItem = new EditText(getActivity());
						    edtItem.setText(equipoSD.getMac());
						    item.setEdtMacSD(edtItem);
						    
						    edtItem = new EditText(getActivity());
						    edtItem.setText(equipoSR.getMac());
						    item.setEdtMacSR(edtItem);
						    
						    item.setIdEquipoSD(equipoSD.getIdEquipoCpe());
						    item.setIdEquipoSR(equipoSR.getIdEquipoCpe());
						    
						    item.setGuardado(true);
						    item.setEnviadoWS(equipoSD.isEnviadoWS());
					 
					 		lnlCampoItemsCambioEquipo.addView(adicionarItemTarifadorActualAnterior(listEquipoCPE.size()+1, false, item));
					  }
					 
				}
			}
			else
			{
				cbxRechazado.setChecked(true);
				
				List<RelTipoEvenoAjeno> mRelListaEventoAjeno= data.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo="+mVisitWiMax.getIdTrabajo()));
				
				int cont=0;
				for (EventosAjenos eventoAjeno : mListEventosAjenos)
				{
					Log.i("eventoAjeno", eventoAjeno.toString());
					for (RelTipoEvenoAjeno itemEventoAjeno : mRelListaEventoAjeno)
					{
						if(eventoAjeno.getId_non_system_failure()==itemEventoAjeno.getIdProblemaAjeno())
						{
							Log.i("itemEventoAjeno", itemEventoAjeno.toString());
							mListEventosAjenosItem.get(cont).getCbxOpcion().setChecked(true);
							
							if(eventoAjeno.isOtherField() && mListEventosAjenosItem.get(cont).getTipo()!=null)
							{

								TipoSubItem tipo = TipoSubItem.valueOf(mListEventosAjenosItem.get(cont).getTipo());
							 	
								switch (tipo)
								{
									case text:
										RelSubTipoEventoAjeno subEventoAjeno= data.selectFirst(RelSubTipoEventoAjeno.class, new Condition("idEventoAjeno="+itemEventoAjeno.getIdProblemaAjeno()+" AND idTrabajo="+mVisitWiMax.getIdTrabajo()));
										if(subEventoAjeno!=null)
											mListEventosAjenosItem.get(cont).getEdtDescripcionText().setText(subEventoAjeno.getLabelField());
										break;
										default:
								}
							}
						}
					}
					cont++;
				}
			}
			
			// Unchecking the same-client box fires its listener, which clears name, ID and email,
			// so the saved email and ID are set only after that. When the box stays checked, the
			// saved name replaces the job's customer name.
			if(!mVisitWiMax.isClienteActual())
			{
				cbxClienteActual.setChecked(false);
				edtNombreCliente.setEnabled(true);
			}
			else
			{
				edtNombreCliente.setText(mVisitWiMax.getNomCliente());
			}
			
			edtCorreoElectronico.setText(mVisitWiMax.getCorreoCliente());
			edtCiCliente.setText(mVisitWiMax.getCiCliente());
			
			// A stored bitmap restores the signature; otherwise the saved description selects the
			// spinner entry with the same text in listaTipoFirma.
			if(mVisitWiMax.isFirmaCliente())
			{
				imgFirmaCliente.setImageBitmap(mVisitWiMax.getBmFirmaCliente());
				blnFotoFirma= true;
				bmFirmaCliente = mVisitWiMax.getBmFirmaCliente();
			}
			else if(mVisitWiMax.getDesFirma()!=null)
			{
				int limit=listaTipoFirma.length;
				
				for(int index=0; index<limit; index++)
				{
					if(mVisitWiMax.getDesFirma().equals(listaTipoFirma[index]))
						spTipoFirma.setSelection(index);
				}
			}
			
			if(mVisitWiMax.getLatitud()!=null)
				txtLatitud.setText(mVisitWiMax.getLatitud());
			
			if(mVisitWiMax.getLongitud()!=null)
				txtLongitud.setText(mVisitWiMax.getLongitud());
			// Last step: the photo records of this form are loaded into the gallery.
			verificarFotografias();
		}
		
		/**
		 * Reads this form's photo records through its own connection, closed before the results
		 * are used, and appends each path to both gallery lists without the file-exists check
		 * setRutaFoto applies. The gallery is rebuilt only when at least one record exists.
		 */
		public void verificarFotografias()
		{
				VivaATT_DB data= new VivaATT_DB(getActivity());
				
				try 
				{
					data.connect();
					
					List<Fotografias> list_fotos= data.select(Fotografias.class,new Condition("tipoForm="+TipoFormulario.WIMAX_VISITA_TECNICA.ordinal()+
								" AND idForm="+mVisitWiMax.getIdVisitWiMax()+" AND idTrab="+mTrabajo.getId_trabajo()));
					
					data.close();
					Log.i("vetificado_lis", "fotografiad");
				
					if(list_fotos.size()>0)
					{
						Log.i("vetificado_lis", "lisfotografiad");
							for(Fotografias item :list_fotos)
							{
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
				}
				catch (EjecutionDBExcepcion e)
				{
					e.printStackTrace();
				}
			
		}
		
		/**
		 * Keeps the job id across recreation; onActivityCreated reads it back before falling back
		 * to the arguments.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
			super.onSaveInstanceState(outState);
		}
		
		/**
		 * Hands the queued paths and the job id to DaoFotografia.deleteImages when there is
		 * anything to delete.
		 */
		public void eliminarFotos()
		{
			Log.e("DELETE IMAGES", listEliminarfoto.size()+"");
			if(!listEliminarfoto.isEmpty()){
				
				DaoFotografia.deleteImages( getActivity(), listEliminarfoto, idTrabajo);
		}
		}
}
