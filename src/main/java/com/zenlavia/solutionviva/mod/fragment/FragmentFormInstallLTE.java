/*
 * Drives the Android screen where a technician closes an LTE installation job as finished or as
 * rejected, then stores the result on the device or sends it. onActivityCreated loads the job and
 * its installation record by the id from the arguments. initVar then binds the views, builds the
 * material, foreign-event and article rows, restores a saved draft and attaches the listeners. The
 * finished and rejected checkboxes decide which sections show and which rules checkDataForm
 * applies; checkDataForm leads through two confirmation dialogs to saveData, which writes the
 * finished or the rejected data through the DAO classes. Index-aligned lists pair each row's
 * widgets with the record it came from, and send results come back through handlerMensaje.
 */
package com.zenlavia.solutionviva.mod.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.zenlavia.solutionviva.ActivityFirma;
import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstallLte;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.dao.DaoEquimentCPE;
import com.zenlavia.solutionviva.database.dao.DaoForeignEvent;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoInstallLte;
import com.zenlavia.solutionviva.database.dao.DaoPartEquiment;
import com.zenlavia.solutionviva.database.dao.DaoRelPartEquiment;
import com.zenlavia.solutionviva.database.dao.DaoRelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoSubForeignEvent;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.dialog.DialogCommentCount;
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
import com.zenlavia.solutionviva.send.addsend.SendInstallLte;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemArticleLte;
import com.zenlavia.solutionviva.utilequipo.EntItemEquipoMaterial;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all form state in fields because the dialogs, the signature activity and the send task
 * report back later through listener objects stored here.
 */
public class FragmentFormInstallLTE extends FragmentSignal
{
	/**
	 * Root view inflated in onCreateView; initVar looks up every widget from it, so it must exist
	 * before onActivityCreated runs.
	 */
	private View mView;
	private DialogFirma dlgFirma;
	private TextView mTextViewDateCurrent, mTextViewLatitud, mTextViewLongitude, mTextViewComment, textViewSubAction;
	/**
	 * Job id from the fragment arguments; it is the key for every DAO read and write in this
	 * class.
	 */
	private long idTrabajo;
	private CheckBox mCheckBoxFinalized, mCheckBoxOffcast, mCheckBoxClientCurrent, mCheckBoxDeviceOperable, mCheckBoxChangeConnection;
	private LinearLayout mLinearLayoutDetail, mLinearLayoutEvent, mLinearLayoutDateEnd, mLinearLayoutDateUser, 
	mLinearLayoutDataLocation, mLinearLayoutGallery, mLinearLayoutDataSignal, mLinearLayoutMaterial, mLinearLayoutComment, mLinearLayoutDataEnd;
	private LinearLayout mLinearLayoutSelectImage,  mLinearLayoutCaptureImage, mLinearLayoutFieldFirm;
	private Button mButtonSave, mButtonLocation, mButtonCaptureStateEnd, mButtonCaptureStateInit, mButtonFirmDelete;
	/**
	 * Signature type labels from R.array.items_tipo_firma in spinner order, so an index here is a
	 * spinner position; loadEraser uses this to reselect a stored label.
	 */
	private String[] dataFirm;
	private Spinner mSpinnerTypeFirm;
	private ImageView mImageViewFirmClient, mImageViewCommnet, mImageViewStateEnd, mImageViewStateInit;
	private EditText mEditTextNameAllClient, mEditTextEmailClient, mEditTextDNI, mEditTextSerialCPE, mEditTextImeiCPE, mEditTextLocationDevice;
	private Bitmap mBitmapFirmClient;
	/**
	 * existFirm is true only while a drawn signature is shown, and saveData stores
	 * mBitmapFirmClient only then, otherwise the spinner label. The two image flags record that a
	 * state photo exists; checkDataForm requires both for a finished install.
	 */
	private boolean existFirm, isImageStateInit, isImageStateEnd;
	private String pathImageStateEnd, pathImageStateInit;
	private Trabajos mTrabajo;
	/**
	 * Array given to the gallery adapter and the image dialog; loadGallery rebuilds it from
	 * listFileImages.
	 */
	private File[] images;
	private Gallery mGallery;
	/**
	 * Send attempt counter starting at 1; each failure handled in handlerMensaje adds one, and
	 * verDialogGuar changes its offer once the count passes 3.
	 */
	private int intentosEnvio = 1;
	private DialogInformacion dlgInf;
	/**
	 * Each listener field holds the callback of the dialog that is open and is set back to null
	 * when that dialog answers.
	 */
	private OnListenerDialogInf mDialogInf, mListenerDialogInf;
	private OnListenerComentario mListenerComentario;
	private OnListenerFirma mListenerFirma;
	private DialogCommentCount dlgComentario;
	/**
	 * listFileImages and listPathImages grow together, one entry per photo, so index i in one
	 * refers to the same photo as index i in the other.
	 */
	private List<File> listFileImages;
	private List<PathCommet> listPathImages;
	/**
	 * Paths removed in the image dialog, collected for DaoFotografia.deleteImages; entries are
	 * only ever added to it.
	 */
	List <String> listEliminarfoto;
    private OnListenerImagenes mListenerImagenes;
    private DialogImagen dglFotos;
    private InstallLte mInstallLte;
    /**
     * Material parts and their row widgets in mEntItemEquipoMaterials share indices because
     * loadMaterial adds one row per part in list order; savefinalized relies on that pairing.
     */
    private List<Partes_Equipo> mListPartEquipmetMaterial;
    private List<EntItemEquipoMaterial> mEntItemEquipoMaterials;
    /**
     * Foreign events and their entries in mEntItemFormsEvent share indices the same way;
     * checkDataForm and saveRejected walk both with one counter.
     */
    private List<EventosAjenos> mListEventosAjenos; 
    private List<EntItemForm> mEntItemFormsEvent;
    private DialogFragmentMap dlgDialogFragmentMap;
    private OnListenerMiUbicacion mListenerMiUbicacion;
    private OnListenerTrabajoEnviado mAuditoriaEnviado; 
    private TableLayout mTableLayoutDataEvent, mTableLayoutDataMaterial; 
    
    private LinearLayout linearLayoutArticle, linearLayoutArticleList, linearLayoutSubAction;
    /**
     * Articles of this job and their row entries in mListEntArticleLte share indices;
     * saveArticleLte, checkDataForm and setDataScan rely on that.
     */
    private List<EquiposCPE> mListArticleList;
    private List<EntItemArticleLte> mListEntArticleLte;
    
    private LinearLayout linearLayoutScaner;
    
    /**
     * Stores the job id in the arguments bundle so onActivityCreated can read it back, also when
     * the system recreates the fragment.
     */
    public static FragmentFormInstallLTE newInstance(long idInstalacion)
	{
		FragmentFormInstallLTE f = new FragmentFormInstallLTE();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_TRABAJO, idInstalacion);
		f.setArguments(b);
		return f;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_form_install_lte, container, false);		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getLong with the arguments value as default means a saved state without the key still
		// yields the job id from the arguments.
		if(savedInstanceState != null)
			idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO, getArguments().getLong(Conexion.str_ID_TRABAJO));
		else
			idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);		
		// Both records are read before initVar, which fills the views from them and skips that
		// filling when either is null.
		mTrabajo = DaoTrabajo.getTrabajo(getActivity(), idTrabajo);
		mInstallLte = DaoInstallLte.getInstallLte(getActivity(), idTrabajo);
		initVar();
	}
	
	/**
	 * Binds every view, builds the dynamic rows, fills the header and restores a draft, and only
	 * afterwards attaches the outcome, client and signature listeners. Because those listeners are
	 * attached after loadEraser, the setChecked calls made while restoring don't run them, which
	 * is why loadEraser sets section visibility itself.
	 */
	private void initVar()
	{
		TextView textViewNumberForm = (TextView) mView.findViewById(R.id.txtNumFormFI);
		TextView textViewNumberTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		TextView textViewNumber = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		
		TextView textViewNameClient = (TextView) mView.findViewById(R.id.txtNombreComercializadorDatComInsW);
		TextView textViewPhoneReference = (TextView) mView.findViewById(R.id.txtTelefonoRefDatComInsW);
		TextView textViewCityAsl = (TextView) mView.findViewById(R.id.txtCiudadAslDatComInsW);
		TextView textViewAddress = (TextView) mView.findViewById(R.id.txtDireccionDatComInsW);
		TextView textViewDateComplaint = (TextView) mView.findViewById(R.id.txtFechaIngresoFInstW);
		TextView textViewEntityConsumption = (TextView) mView.findViewById(R.id.txtEntidadConsumoFInstW);
		
		//secciones del formulario
		mLinearLayoutMaterial = (LinearLayout) mView.findViewById(R.id.form_install_lte_linearlayout_material);
		mLinearLayoutComment = (LinearLayout) mView.findViewById(R.id.form_install_lte_linearlayout_comment);
		mLinearLayoutDataEnd = (LinearLayout) mView.findViewById(R.id.form_install_lte_linearlayout_data_end);
		
		mLinearLayoutDataLocation = (LinearLayout) mView.findViewById(R.id.form_install_lte_linearlayout_data_location);
		mLinearLayoutDateUser = (LinearLayout) mView.findViewById(R.id.form_install_lte_linearlayout_data_user);
		mLinearLayoutDetail= (LinearLayout) mView.findViewById(R.id.form_install_lte_linearlayout_detail);
		mLinearLayoutEvent = (LinearLayout) mView.findViewById(R.id.form_install_lte_linearlayout_event);
		mLinearLayoutGallery = (LinearLayout) mView.findViewById(R.id.form_install_lte_linearlayout_gallery);;
		mLinearLayoutDateEnd = (LinearLayout) mView.findViewById(R.id.form_install_lte_linearlayout_date_end);
		mLinearLayoutDataSignal = (LinearLayout) mView.findViewById(R.id.form_install_lte_linearlayout_state_signal);;
		
		mCheckBoxFinalized = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		mCheckBoxOffcast = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
		mEditTextDNI = (EditText) mView.findViewById(R.id.edtCiComDCT);
		mEditTextEmailClient = (EditText) mView.findViewById(R.id.edtCorreoElectronicoDCT);
		mEditTextNameAllClient = (EditText) mView.findViewById(R.id.edtNomComDCT);
		mCheckBoxClientCurrent = (CheckBox) mView.findViewById(R.id.cbxRepetirDatosClienteDCT);
		mTableLayoutDataEvent = (TableLayout) mView.findViewById(R.id.form_install_lte_tablelayout_data_event);
		
		mEditTextSerialCPE = (EditText) mView.findViewById(R.id.form_install_lte_edittext_serial);
		mEditTextImeiCPE = (EditText) mView.findViewById(R.id.form_install_lte_edittext_imei);
		mEditTextLocationDevice = (EditText) mView.findViewById(R.id.form_install_lte_edittext_location_device);
		mButtonCaptureStateEnd = (Button) mView.findViewById(R.id.btnFotoEstadoFinFVisitTW);
		mButtonCaptureStateInit = (Button) mView.findViewById(R.id.btnFotoEstadoSenIniFVisitTW);
		mImageViewStateEnd = (ImageView) mView.findViewById(R.id.imgFotoEstadoFinFVisitTW);
		mImageViewStateInit = (ImageView) mView.findViewById(R.id.imgFotoEstadoIniFVisitTW);
		
		//linear layout cpe equimente
		mTableLayoutDataMaterial = (TableLayout) mView.findViewById(R.id.form_install_lte_tablelayout_data_material);
		mCheckBoxDeviceOperable = (CheckBox) mView.findViewById(R.id.form_install_lte_checkbox_device_operable);
		mCheckBoxChangeConnection = (CheckBox) mView.findViewById(R.id.form_install_lte_checkbox_change_type_connection);
		
		//datos cliente
		mImageViewFirmClient = (ImageView) mView.findViewById(R.id.imgFirmaDCT);
		mSpinnerTypeFirm = (Spinner) mView.findViewById(R.id.spTipoFirmaDCT);
		mButtonFirmDelete = (Button) mView.findViewById(R.id.btnBorrarFirmaDCT);
		mLinearLayoutFieldFirm = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);
		//detalle de tecnico
		TextView textViewUser = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		TextView textViewUserDNI = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		TextView textViewGroup = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);
		//datos de la ubicacion
		mTextViewLatitud = (TextView) mView.findViewById(R.id.txtLatitudDatUbi);
		mTextViewLongitude = (TextView) mView.findViewById(R.id.txtLongitudDatUbi);
		mButtonLocation = (Button) mView.findViewById(R.id.btnBuscarUbicacionDatUbi);
		
		//datos imagenes fotografia
		mGallery = (Gallery) mView.findViewById(R.id.glFotografiaFI);
		mLinearLayoutCaptureImage = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
		mLinearLayoutSelectImage = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);
		//linear esto para enviar el comentario
		mTextViewComment = (TextView) mView.findViewById(R.id.txtComentarioItemCom);
		mImageViewCommnet = (ImageView)mView.findViewById(R.id.imgComentarioItemCom);
		
		//linear layout botonos
		mButtonSave = (Button) mView.findViewById(R.id.fragment_form_install_lte_button_save);
		//fecha finalizacion
		mTextViewDateCurrent = (TextView) mView.findViewById(R.id.txtFechaFinalizacionFechFin);
		
		//sub action
		textViewSubAction = (TextView) mView.findViewById(R.id.form_install_lte_text_view_sub_action);
		linearLayoutSubAction = (LinearLayout) mView.findViewById(R.id.form_install_lte_linear_layout_sub_action);
		
		//articulos
		linearLayoutArticle = (LinearLayout) mView.findViewById(R.id.form_install_lte_linear_layout_article);
		linearLayoutArticleList = (LinearLayout) mView.findViewById(R.id.form_install_lte_linear_layout_article_list);
		
		//escaner
		linearLayoutScaner = (LinearLayout) mView.findViewById(R.id.form_install_lte_linear_layout_scaner);
		
		// All sections start hidden; they appear when the user ticks finished or rejected, whose
		// listeners call allViewField(true).
		allViewField(false);
		// The spinner adapter must exist before loadEraser, which selects a stored signature label
		// in it.
		loadFirmData();
		loadEquiment();
		loadMaterial();
		loadForeignEvents();
		// Article rows and their list must exist before loadEraser, checkDataForm and setDataScan,
		// which all index into mListEntArticleLte.
		loadArticleList();
		
		mTextViewDateCurrent.setText(UtilFecha.fechaActualSH());
		// The photo lists are created after the row builders but before loadEraser, whose
		// verifyImageSave appends stored photos to them.
		listFileImages = new ArrayList<File>();
		listPathImages = new ArrayList<PathCommet>();
		listEliminarfoto = new ArrayList<String>();
		
		if(mTrabajo != null && mInstallLte != null)
		{
			textViewNumberForm.setText(mTrabajo.getCodForm());
			textViewNumberTac.setText(mTrabajo.getTac());
			textViewNumber.setText(mInstallLte.getIdCod());
			
			textViewNameClient.setText(mTrabajo.getCustomerName());
			textViewPhoneReference.setText(mTrabajo.getCustomerPhone());
			// Shows locality and ASL joined by a slash, so locality A and ASL B give A/B;
			// String.valueOf turns a null locality into the text null.
			textViewCityAsl.setText(new StringBuilder(String.valueOf(mTrabajo.getCustomerLocality())).append("/").append(mTrabajo.getCustomerAsl()).toString());
			textViewAddress.setText(mTrabajo.getCustomerAddress());		
			textViewDateComplaint.setText(mTrabajo.getStartDate());
			textViewEntityConsumption.setText(mTrabajo.getConsumptionEntityId());
			
			TextView textViewDateLimit = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);//referencia al texto de la fecha limite
	        TextView textViewTimeRemaining = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);//referencia al texto del tiempo restante
	        UtilCont utl = new UtilCont();//objeto utl que nos ayudara a realizar los calculos
	        //Realiza los calculos correspondientes obteniendo la fecha limite a la cual se debe resolver el incidente
	        utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), textViewDateLimit, textViewTimeRemaining);
			//setear el nombre del usuario con el que entro al sistema
			Usuarios usuario = UtilUsuario.recuperarUsuario(getActivity());
			// Technician data is shown only when the stored user has a name.
			if(usuario.getNomUsuario()!= null)
			{
				textViewUser.setText(new StringBuilder(String.valueOf(usuario.getNomUsuario())).append(" ").append(usuario.getApeUsuario()).toString());
				textViewUserDNI.setText(usuario.getCiUsuario());
				textViewGroup.setText(usuario.getGruUsuario());
			}
			//colocar los datos del cliente final
			mEditTextNameAllClient.setEnabled(false);
			mCheckBoxClientCurrent.setChecked(true);
			mEditTextNameAllClient.setText(mTrabajo.getCustomerName());
			mEditTextDNI.setText(mTrabajo.getCiCliente());
			
			// insertar el subaction
			if(mTrabajo.getSubAction() == null || mTrabajo.getSubAction().isEmpty())
				linearLayoutSubAction.setVisibility(View.GONE);
			else
			{
				linearLayoutSubAction.setVisibility(View.VISIBLE);
				textViewSubAction.setText(mTrabajo.getSubAction());
			}
			
			// A job saved as a draft, which the photo buttons and a save on the device do, gets
			// its stored answers reloaded into the form.
			if(mTrabajo.isGuardadoBorrador())
				loadEraser();
		}
		

		// Finished and rejected work as a pair: ticking one unticks the other, and unticking one
		// ticks the other, so once either is touched exactly one stays checked. Ticking finished
		// hides the foreign-event section and clears every wrong-serial mark, since those belong
		// to a rejection.
		mCheckBoxFinalized.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) 
			{
				// Each change first shows every section; the branch below then hides the ones that
				// don't apply.
				FragmentFormInstallLTE.this.allViewField(true);
				if(arg1)
				{
					mCheckBoxOffcast.setChecked(false);
					mLinearLayoutEvent.setVisibility(View.GONE);
					resetSerial();
				}
				else
					mCheckBoxOffcast.setChecked(true);
			}
		});
		
		// Ticking rejected hides the detail, material and signal sections, which only a finished
		// install fills.
		mCheckBoxOffcast.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) 
			{
				FragmentFormInstallLTE.this.allViewField(true);
				if(arg1)
				{
					mCheckBoxFinalized.setChecked(false);
					mLinearLayoutDetail.setVisibility(View.GONE);
					mLinearLayoutMaterial.setVisibility(View.GONE);
					mLinearLayoutDataSignal.setVisibility(View.GONE);
				}
				else 
					mCheckBoxFinalized.setChecked(true);
			}
		});	
		
		// Ticked means the job's customer is the client, so the name comes from the job and is
		// locked; unticked clears the name for another person and unlocks it. DNI and email are
		// cleared either way.
		mCheckBoxClientCurrent.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) 
			{
				if(arg1)
				{
					mEditTextDNI.setText("");
					mEditTextEmailClient.setText("");
					mEditTextNameAllClient.setText(mTrabajo.getCustomerName());
					mEditTextNameAllClient.setEnabled(false);
					mEditTextDNI.requestFocus();
				}
				else
				{
					mEditTextDNI.setText("");
					mEditTextNameAllClient.setText("");
					mEditTextEmailClient.setText("");					
					mEditTextNameAllClient.setEnabled(true);
					mEditTextNameAllClient.requestFocus();
				}
				
			}
		});
		// The two labels meaning the client can't or won't sign hide the signature field and drop
		// any drawn signature, so saveData stores the label instead of a bitmap.
		mSpinnerTypeFirm.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
				String item = (String)parentView.getItemAtPosition(position);								
				if(item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar)) || item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar)))
				{
					mLinearLayoutFieldFirm.setVisibility(View.GONE);//no concede la firma
					reestablishFirm();
				}
				else
					mLinearLayoutFieldFirm.setVisibility(View.VISIBLE);
			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) 
			{
			}
		});
		// Tapping the signature image opens the drawing activity through showFormClient.
		mImageViewFirmClient.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View arg0) 
			{
				showFormClient();
			}
		});
		mButtonFirmDelete.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View arg0) 
			{
				reestablishFirm();
			}
		});
		mButtonLocation.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View arg0) 
			{			
				getLocation();
			}
		});
		
		// Before leaving for the camera, the current input is saved as a draft under the current
		// outcome, so loadEraser can restore it when the form is built again.
		mLinearLayoutCaptureImage.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				saveData(mCheckBoxFinalized.isChecked(), true, false);
				UtilImage.capturarImagen(getActivity(), "", Conexion.CAPTURAR_FOTO,TipoFormulario.IFIXED_INSTALACION.name(), 0,"");				
			}
		});
		
		// Same draft save before an image is picked from storage.
		mLinearLayoutSelectImage.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				saveData(mCheckBoxFinalized.isChecked(), true, false);
				UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE,TipoFormulario.IFIXED_VERIFY.name(), 0,"");
				
			}
		});
		mImageViewCommnet.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				verDialogComentario();
			}
		});
		// Save only starts validation; nothing is written until the user confirms the dialogs that
		// follow.
		mButtonSave.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View arg0) 
			{
				checkDataForm();
			}
		});
		// The state photo buttons save the draft as finished, since state photos belong to the
		// finished branch; the TIPO_FOTO constant passed to capturarImagen tells which state photo
		// is being taken.
		mButtonCaptureStateEnd.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				saveData(true, true, false);
				UtilImage.capturarImagen(getActivity(), "", Conexion.CAPTURAR_FOTO, TipoFormulario.IFIXED_INSTALACION.name(), Conexion.TIPO_FOTO_ESTAD_FIN, "");
				}	
		});
		mButtonCaptureStateInit.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				saveData(true, true, false);
				UtilImage.capturarImagen(getActivity(), "", Conexion.CAPTURAR_FOTO, TipoFormulario.IFIXED_INSTALACION.name() , Conexion.TIPO_FOTO_ESTADO_INI, "");
				}	
		});
		
		// The scan intent is started from the activity, so its result goes to the activity's
		// onActivityResult under ESCANEAR_SERIAL, not to this fragment.
		linearLayoutScaner.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				getActivity().startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), Conexion.ESCANEAR_SERIAL);
			}
		});
	}
	
	/**
	 * Shows or hides every section at once, except the comment section, which stays hidden in both
	 * cases. The outcome listeners call it with true and then hide what doesn't apply to their
	 * outcome.
	 */
	private void allViewField(boolean visible)
	{
		if(visible)
		{
			mLinearLayoutMaterial.setVisibility(View.VISIBLE);
			mLinearLayoutComment.setVisibility(View.GONE);
			mLinearLayoutDataEnd.setVisibility(View.VISIBLE);
			
			mLinearLayoutDataLocation.setVisibility(View.VISIBLE);
			mLinearLayoutDateUser.setVisibility(View.VISIBLE);
			mLinearLayoutDetail.setVisibility(View.VISIBLE);
			mLinearLayoutEvent.setVisibility(View.VISIBLE);
			mLinearLayoutDateEnd.setVisibility(View.VISIBLE);
			mLinearLayoutGallery.setVisibility(View.VISIBLE);
			mLinearLayoutDataSignal.setVisibility(View.VISIBLE);
			linearLayoutArticle.setVisibility(View.VISIBLE);
		}
		else
		{
			mLinearLayoutMaterial.setVisibility(View.GONE);
			mLinearLayoutComment.setVisibility(View.GONE);
			mLinearLayoutDataEnd.setVisibility(View.GONE);
			
			mLinearLayoutDataLocation.setVisibility(View.GONE);
			mLinearLayoutDateUser.setVisibility(View.GONE);
			mLinearLayoutDetail.setVisibility(View.GONE);
			mLinearLayoutEvent.setVisibility(View.GONE);
			mLinearLayoutDateEnd.setVisibility(View.GONE);
			mLinearLayoutGallery.setVisibility(View.GONE);
			mLinearLayoutDataSignal.setVisibility(View.GONE);
			linearLayoutArticle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the signature type spinner from the dataFirm labels, keeping their order so positions
	 * match dataFirm indices.
	 */
	private void loadFirmData()
	{
		dataFirm = getResources().getStringArray(R.array.items_tipo_firma);
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, dataFirm);
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerTypeFirm.setAdapter(adapter_state);
	}
	
	/**
	 * When the job has a CPE record, its serial and MAC fill the serial and IMEI fields and both
	 * are locked; otherwise the fields stay empty and editable.
	 */
	private void loadEquiment()
	{
		EquiposCPE equipo = DaoEquimentCPE.getEquipoCPE(getActivity(), idTrabajo);
		if(equipo != null)
		{
			mEditTextSerialCPE.setText(equipo.getSerial());
			mEditTextImeiCPE.setText(equipo.getMac());
			mEditTextSerialCPE.setEnabled(false);
			mEditTextImeiCPE.setEnabled(false);
		}
	}
	
	/**
	 * Rebuilds the material table from the parts set up for IFIXED installations; clearing the
	 * table and starting a new row list keeps views and mEntItemEquipoMaterials in step with
	 * mListPartEquipmetMaterial by index.
	 */
	private void loadMaterial()
	{
		mListPartEquipmetMaterial = DaoPartEquiment.getPartes_Equipos(getActivity(), TipoFormSimple.IFIXED, CategoriaForm.INSTALACIÓN);		
		mTableLayoutDataMaterial.removeAllViews();
		mEntItemEquipoMaterials = new ArrayList<EntItemEquipoMaterial>();
		int limit = mListPartEquipmetMaterial.size();
		for(int index = 0;index < limit; index++)
		{
			Partes_Equipo material = mListPartEquipmetMaterial.get(index);
			mTableLayoutDataMaterial.addView(addItemMaterial(material, index));
		}	
	}
		
	/**
	 * Inflates one title-and-text row for a part, records its widgets, and prefills the text with
	 * the usage stored for this job and part when a record exists.
	 */
	public TableRow addItemMaterial(Partes_Equipo material, final int position) 
	{
	    
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    TableRow vi = (TableRow)inflater.inflate(R.layout.item_text_editext_linea, null);
	    TextView txtItem = (TextView) vi.findViewById(R.id.txtTituloItemTextEdit);
	    EditText edtDes = (EditText)vi.findViewById(R.id.edtDesItemTextEdit);
	    
	    EntItemEquipoMaterial itemTextEdit = new EntItemEquipoMaterial();
		itemTextEdit.setTxtTitulo(txtItem);
		itemTextEdit.setEdtDescripcion(edtDes);
		mEntItemEquipoMaterials.add(itemTextEdit);
	    
		txtItem.setText(material.getEquipment());		 					
		RelPartesEquipo equipo = DaoRelPartEquiment.getRelPartesEquipo(getActivity(), idTrabajo, material.getId_equipment()); 
        if(equipo != null)
        	edtDes.setText(equipo.getTipoUso());
	    return vi;
	}
	
	/**
	 * Rebuilds the foreign-event table; cont passes each event's list index so its row entry lands
	 * at the same index in mEntItemFormsEvent.
	 */
	private void loadForeignEvents()
	{
		mTableLayoutDataEvent.removeAllViews();
		mListEventosAjenos = DaoForeignEvent.getListForeignEvent(getActivity(), TipoFormSimple.IFIXED, CategoriaForm.INSTALACIÓN);
		mEntItemFormsEvent = new ArrayList<EntItemForm>();
		int cont = 0;
		for(EventosAjenos evento : mListEventosAjenos)
		{			
			adicionarItemEventoAjeno(evento, cont);
			cont++;			
		}
	}	
	/**
	 * Adds a checkbox row for one foreign event and, when the event has an extra field and is
	 * enabled, a hidden sub-row holding a text field or a spinner. The entry is added to
	 * mEntItemFormsEvent before the saved tick is restored, because setChecked runs the listener,
	 * which reads this entry by position.
	 */
	public void adicionarItemEventoAjeno(final EventosAjenos eventoAjeno, final int position) 
	{	    
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    TableRow vi = (TableRow)inflater.inflate(R.layout.item_txt_cbx, null);	    
	    TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
	    CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
	    		
		txtItem.setText(eventoAjeno.getNon_system_failure());   
		// Ticking an event shows its sub-row and, through resetEventoAjeno, unticks every other
		// event, so at most one event stays ticked; unticking hides the sub-row.
		cbxOpcion.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) 
			{
				if(eventoAjeno.isOtherField() && eventoAjeno.isAud_enabled())
				{
					// Events whose sub-event record is missing get no sub-row, hence the null
					// check.
					if(mEntItemFormsEvent.get(position).getLnlCampo() != null)
					{
						if(arg1)
							mEntItemFormsEvent.get(position).getLnlCampo().setVisibility(View.VISIBLE);
						else
							mEntItemFormsEvent.get(position).getLnlCampo().setVisibility(View.GONE);
					}
				}
				if(arg1)
					resetEventoAjeno(position);
			}
		});
		
		RelTipoEvenoAjeno relTipoEvenoAjeno = DaoRelTipoAjeno.getRelTipoEvenoAjeno(getActivity(), idTrabajo, eventoAjeno.getId_non_system_failure());
		EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);		
		//adicionar el campo de subtipo dependiendo al elemento que se ha seleccionado
		mTableLayoutDataEvent.addView(vi);
		if(eventoAjeno.isOtherField() && eventoAjeno.isAud_enabled())
		{
			SubEventosAjenos subFalla = DaoSubForeignEvent.getSubForeignEvent(getActivity(), eventoAjeno);
			if(subFalla != null)
			{				
				// The sub-event's type field picks the widget; valueOf throws if the text is not a
				// TipoSubItem constant name.
				TipoSubItem tipoDato = TipoSubItem.valueOf(subFalla.getTypeField());
				switch (tipoDato) 
				{
					case text:
						LinearLayout elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
						EditText edtSubItem = (EditText) elem.findViewById(R.id.edtDesSubItemText);
						edtSubItem.setHint(eventoAjeno.getNon_system_failure());
						elem.setVisibility(View.GONE);		  
						itemForm.setLnlCampo(elem);
						itemForm.setTipo(tipoDato.name());
						itemForm.setEdtDescripcionText(edtSubItem);
						itemForm.setIdSubItem(subFalla.getIdSubNonServiceFailure());
						
						// A text sub-field is prefilled with the label stored for this job, event
						// and sub-event.
						RelSubTipoEventoAjeno relSubTipoEventoAjeno = DaoRelSubTipoEventoAjeno.getSubTipoEventoAjeno(getActivity(), idTrabajo,
								eventoAjeno.getId_non_system_failure(), subFalla.getIdSubNonServiceFailure());
						if(relSubTipoEventoAjeno != null)
							edtSubItem.setText(relSubTipoEventoAjeno.getLabelField());
						mTableLayoutDataEvent.addView(elem);
						break;
					case combobox:
						LinearLayout elem_combo = (LinearLayout) inflater.inflate(R.layout.sub_item_combobox, null);
						Spinner spDes = (Spinner) elem_combo.findViewById(R.id.spDesSubItenCombo); 
						List<SubEventosAjenos> listSubEventos = DaoSubForeignEvent.getListSubForeignEvent(getActivity(), eventoAjeno);
						// The spinner list puts a prompt at index 0 and shifts labels by one: with
						// three sub-events the array has four entries and sub-event k sits at
						// index k+1, so position 0 always means nothing chosen.
						String[] listaTipoPunto = new String[listSubEventos.size() + 1];
						listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
						int limit = listSubEventos.size() + 1;
						for(int index = 1; index < limit; index++)
							listaTipoPunto[index] = listSubEventos.get(index-1).getLabelField();
						
						ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, listaTipoPunto);
						adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spDes.setAdapter(adapter_state);
						elem_combo.setVisibility(View.GONE);
						itemForm.setLnlCampo(elem_combo);	
						itemForm.setTipo(tipoDato.name());
						itemForm.setSpSeleccion(spDes);
						RelSubTipoEventoAjeno relSubEvento;
						// For each stored choice, the position of the matching label plus one is
						// selected, undoing the prompt shift.
						for(SubEventosAjenos ajenos : listSubEventos)
						{
							relSubEvento = DaoRelSubTipoEventoAjeno.getSubTipoEventoAjeno(getActivity(), idTrabajo, eventoAjeno.getId_non_system_failure(), ajenos.getIdSubNonServiceFailure());
							if(relSubEvento != null)
							{
								limit = listSubEventos.size();
								for(int i = 0; i < limit; i++)
								{
									if(relSubEvento.getLabelField().equals(listSubEventos.get(i).getLabelField()))
										spDes.setSelection(i+1);
								}
							}
						}										
						mTableLayoutDataEvent.addView(elem_combo);
						break;
					default:
						break;
				
				}
			}
		}
		
		
		// Added for every event, with or without a sub-row, to keep indices aligned with
		// mListEventosAjenos.
		mEntItemFormsEvent.add(itemForm);
		if(relTipoEvenoAjeno != null)
			cbxOpcion.setChecked(true);
	}
	
	/**
	 * Unticks every event row except the one at position; pressSerial passes -1, which matches no
	 * row, to untick all of them. Each untick runs that row's listener, which hides its sub-row.
	 */
	private void resetEventoAjeno(int position)
	{
		for(int i = 0;i < mEntItemFormsEvent.size(); i++)
		{
			if(i != position)
				mEntItemFormsEvent.get(i).getCbxOpcion().setChecked(false);
		}
	}
	
	/**
	 * Rebuilds the article list for this job; each row is appended to mListEntArticleLte at the
	 * same index as its EquiposCPE.
	 */
	private void loadArticleList()
	{
		linearLayoutArticleList.removeAllViews();
		mListArticleList = DaoEquimentCPE.getListEquipoCPE(getActivity(), idTrabajo);
        mListEntArticleLte = new ArrayList<EntItemArticleLte>();
		
		int cont = 0;
		for(EquiposCPE item : mListArticleList)
		{			
			addArticleLte(item, cont);
			cont++;			
		}
	}	
	
	/**
	 * Builds one article row: title, code and serial are shown, observation and verification
	 * serial are prefilled, and the literal text null counts as a missing value. A missing
	 * description shows a fixed placeholder title.
	 */
	public void addArticleLte(final EquiposCPE articleLte, final int position) 
	{	    
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout vi = (LinearLayout)inflater.inflate(R.layout.item_article_lte, null);
	    
	    TextView textViewTitle = (TextView) vi.findViewById(R.id.item_article_lte_text_view_title);
	    TextView textViewCode = (TextView) vi.findViewById(R.id.item_article_lte_text_view_code);
	    TextView textViewSerial = (TextView) vi.findViewById(R.id.item_article_lte_text_view_serial);	    
	    TextView textViewCountObservation = (TextView) vi.findViewById(R.id.item_article_lte_text_view_count_observation);
	    EditText editTextObservation = (EditText) vi.findViewById(R.id.item_article_lte_edit_text_observation);
	    EditText editTextVerifySerial = (EditText) vi.findViewById(R.id.item_article_lte_edit_text_verify_serial);
	    CheckBox checkBoxSerial = (CheckBox) vi.findViewById(R.id.item_article_lte_check_box_serial);
	    
	    if(articleLte.getDescription() != null && !articleLte.getDescription().equals("null"))
	    	textViewTitle.setText(articleLte.getDescription());
	    else
	    	textViewTitle.setText("Sin descripción");
	    
	    if(articleLte.getMac() != null && !articleLte.getMac().equals("null"))
	    	textViewCode.setText(articleLte.getMac());
	    
	    if(articleLte.getSerial() != null && !articleLte.getSerial().equals("null"))
	    	textViewSerial.setText(articleLte.getSerial());
	    
	    if(articleLte.getObservation() != null && !articleLte.getObservation().equals("null"))
	    	editTextObservation.setText(articleLte.getObservation());	
	    if(articleLte.getVerificationSerial() != null && !articleLte.getVerificationSerial().equals("null"))
	    	editTextVerifySerial.setText(articleLte.getVerificationSerial());	
	    	        	
	    EntItemArticleLte item = new EntItemArticleLte();
	    item.setTextViewTitle(textViewTitle);
	    item.setTextViewCode(textViewCode);
	    item.setTextViewSerial(textViewSerial);	    
        item.setEditTextObservation(editTextObservation);
        item.setIdArticleLte(articleLte.getIdEquipoCpe());
        item.setTextViewObservationCount(textViewCountObservation);
        item.setCheckBoxSerial(checkBoxSerial);      
        item.setEditTextVerifySerial(editTextVerifySerial);
	        
	    editTextObservation.addTextChangedListener(new TextWatcher() 
	   	{
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) 
			{
				if(arg0.length()!=0)
				{
					// Shows how many of 300 characters remain: 275 typed leaves 25, shown orange;
					// 295 leaves 5, shown red; at exactly 300 a message appears as well. Under 30
					// left is orange, under 10 red, otherwise black.
					int total = 300 - (arg0.length());
					mListEntArticleLte.get(position).getTextViewObservationCount().setText(new StringBuilder().append(total).toString());
					if(total < 30)
					{
						mListEntArticleLte.get(position).getTextViewObservationCount().setTextColor(getResources().getColor(R.color.naranjado));
						
						if(total < 10)
							mListEntArticleLte.get(position).getTextViewObservationCount().setTextColor(getResources().getColor(R.color.rojo));				
						
						if(total == 0)
							UtilMensaje.mensaje(getActivity(),"Sobrepaso el limite de caracteres introducidos");
					}
					else
						mListEntArticleLte.get(position).getTextViewObservationCount().setTextColor(getResources().getColor(R.color.negro));				
				}
				else 
				{
					// An empty field resets the counter to 300 in black.
					mListEntArticleLte.get(position).getTextViewObservationCount().setText("300");
					mListEntArticleLte.get(position).getTextViewObservationCount().setTextColor(getResources().getColor(R.color.negro));
				}
			}
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}			
			public void afterTextChanged(Editable arg0) {}
		});
	    
	    // Marking or unmarking a serial as wrong can switch the outcome; pressSerial decides from
	    // all rows together.
	    checkBoxSerial.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) 
			{
				Log.e("checkbox", new StringBuilder().append(arg1).toString());
				pressSerial();
			}
		});
	    	        
		mListEntArticleLte.add(item);
		linearLayoutArticleList.addView(vi);
	}
	
	/**
	 * If any article's serial is marked wrong, the install becomes a rejection: finished is
	 * unticked, which through its listener ticks rejected, and every foreign event is unticked and
	 * its section hidden, since a wrong serial stands in for a foreign event. With no mark left,
	 * finished is ticked again if it is not.
	 */
	private void pressSerial()
	{
		boolean press = false;
		for(EntItemArticleLte articleLte : mListEntArticleLte)
    	{    		
    		if(articleLte.getCheckBoxSerial().isChecked())
    			press = true;
    	}
		
		if(press)
		{
			mCheckBoxFinalized.setChecked(false);
			resetEventoAjeno(-1);
			mLinearLayoutEvent.setVisibility(View.GONE);
		}
		else
		{
			if(!mCheckBoxFinalized.isChecked())
				mCheckBoxFinalized.setChecked(true);
		}
	}
	/**
	 * Clears every wrong-serial mark; each cleared box runs its listener and so pressSerial.
	 */
	private void resetSerial()
	{
		for(EntItemArticleLte articleLte : mListEntArticleLte)
    	{    		
    		if(articleLte.getCheckBoxSerial().isChecked())
    			articleLte.getCheckBoxSerial().setChecked(false);
    	}
    	
	}
	
	/**
	 * Puts back the placeholder image and marks the signature as absent; mBitmapFirmClient keeps
	 * its old value, but saveData ignores it while existFirm is false.
	 */
	private void reestablishFirm()
	{
		Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_firma);
		mImageViewFirmClient.setImageBitmap(bm);
		existFirm = false;
	}
	
	/**
	 * The listener reaches ActivityFirma through a static setter before the activity starts and
	 * clears itself after one answer. Accepting stores and shows the bitmap and sets existFirm;
	 * cancelling clears both.
	 */
	public void showFormClient()
	{	
		mListenerFirma = new OnListenerFirma()
		{	
			@Override
			public void onCancel()
			{
				existFirm = false;
				mListenerFirma = null;
				mBitmapFirmClient = null;
			}			
			@Override
			public void onAceptFirma(Bitmap bitmap)
			{
				existFirm = true;
				mBitmapFirmClient = bitmap;
				mImageViewFirmClient.setImageBitmap(bitmap);
				mListenerFirma = null;
			}
		};
		
		Intent intent = new Intent(getActivity(), ActivityFirma.class);
		ActivityFirma.setlistenerFirma(mListenerFirma);
		startActivity(intent);
	}
	
	/**
	 * Opens the map dialog in the child fragment manager with the listener registered on the
	 * dialog class before show. A found location is written as latitude and longitude text, which
	 * checkDataForm requires and saveData stores.
	 */
	private void getLocation()
	{
		mListenerMiUbicacion = new OnListenerMiUbicacion() 
		{
			
			@Override
			public void onMiUbicacion(Location location) 
			{
				
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();	
				mTextViewLatitud.setText(new StringBuilder().append(location.getLatitude()).toString());
				mTextViewLongitude.setText(new StringBuilder().append(location.getLongitude()).toString());					
			}
			
			@Override
			public void onCancel() 
			{
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
			}
		};
		FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMap = new DialogFragmentMap();
		DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion, false, null,0);
		dlgDialogFragmentMap.show(fm, "dlgMap");	
	}
	
	/**
	 * Adds a photo only when its file exists, with an empty comment in the parallel path list,
	 * then rebuilds the gallery.
	 */
	public void addImage(String rutaFoto)
	{		
		File file = new File(rutaFoto);
		if(file.exists())
		{			
			listFileImages.add(file);
			PathCommet pathCommet = new PathCommet();
			pathCommet.setComment("");
			pathCommet.setPathImage(rutaFoto);
			listPathImages.add(pathCommet);
			loadGallery();
		}
	}
	
	/**
	 * Copies listFileImages into a new array sized by listPathImages, which always holds the same
	 * count, and hands it to a new adapter; tapping a photo opens the image dialog at that
	 * position.
	 */
	public void loadGallery()
	{
		images = new File[listPathImages.size()];
		for(int i=0; i<listPathImages.size(); i++)
			images[i] = listFileImages.get(i);
		
		mGallery.setAdapter(new GalleryAdapter(getActivity(), images));
		mGallery.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{			
				FragmentFormInstallLTE.this.showDialogImagen(position);
			}
		});		
		
	}
	
	/**
	 * Opens the image dialog on the current photos. On confirm, every old path missing from the
	 * returned files is queued for deletion, both lists are rebuilt in the returned order with
	 * their comments, the gallery is redrawn and the queued paths go to
	 * DaoFotografia.deleteImages.
	 */
	public void showDialogImagen(int position)
	{		
		mListenerImagenes = new OnListenerImagenes() 
		{
			@Override
			public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommetss, boolean isChange) 
			{
				int dim = imagenesNuevas.length;
				for(PathCommet ruta : listPathImages)
				{
					boolean eliminarFoto = true;
					for(int i = 0; i < dim; i++)
					{
						// A path is kept when any returned file has the same absolute path; with
						// three old photos and two returned, the missing one is queued.
						if(ruta.getPathImage().equals(imagenesNuevas[i].getAbsolutePath()))
											eliminarFoto = false;
					}											
					if(eliminarFoto)
						listEliminarfoto.add(ruta.getPathImage());
				}
					
				images = new File[imagenesNuevas.length];
				images = imagenesNuevas;

				listFileImages = new ArrayList<File>();
				listPathImages = new ArrayList<PathCommet>();
				int limit = imagenesNuevas.length;
				for(int i = 0; i < limit; i++)
				{
					listFileImages.add(images[i]);							
					PathCommet pathCommet = new PathCommet();
					// The returned comment list is read with the same index as the returned files.
					pathCommet.setComment(listPathCommetss.get(i).getComment());
					pathCommet.setPathImage(images[i].getAbsolutePath());
					listPathImages.add(pathCommet);
				}
				dglFotos.cancel();
				loadGallery();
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

		boolean isChange = true;
			
		dglFotos = new DialogImagen(getActivity(), images,
				position,mListenerImagenes, isChange, listPathImages, true);
		dglFotos.show();
	}
	
	/**
	 * Calls the DAO only when some path has been queued.
	 */
	public void eliminarFotos()
	{
		if(!listEliminarfoto.isEmpty())
			DaoFotografia.deleteImages(getActivity(), listEliminarfoto, idTrabajo);
	}
	
	/**
	 * Opens the comment dialog prefilled with the current comment; accepting writes the text to
	 * the comment view, which saveData reads, and hides the keyboard.
	 */
	private void verDialogComentario()
	{
		mListenerComentario = new OnListenerComentario() 
		{
			@Override
			public void onCancelar() 
			{
				mListenerComentario = null;
				dlgComentario.cancel();					
			}
			
			@Override
			public void onAceptarComentario(String comentario) 
			{					
				mTextViewComment.setText(comentario);	
				dlgComentario.cancel();
				mListenerComentario = null;
				UtilUsuario.ocultarTeclado(getActivity());
			}
		};		
		dlgComentario = new DialogCommentCount(getActivity(), mTextViewComment.getText().toString(), 
				getResources().getString(R.string.comentario), mListenerComentario);
		dlgComentario.show();
	}
	
	/**
	 * Checks the form for the chosen outcome and stops at the first failed rule with a message; if
	 * all pass, it opens the send-or-save dialog with finalizar set to the outcome and borrador
	 * false. With neither outcome ticked only a message is shown.
	 */
	private void checkDataForm()
	{
		if(mCheckBoxFinalized.isChecked() || mCheckBoxOffcast.isChecked())
		{
			// Rejected branch.
			if(!mCheckBoxFinalized.isChecked())
			{	
				boolean selectData = false; 	
				
				// A foreign event is required only when no article serial is marked wrong, since a
				// wrong serial already explains the rejection.
				boolean isRequireEventFail = true;
				for(EntItemArticleLte articleLte : mListEntArticleLte)
		    	{    		
		    		if(articleLte.getCheckBoxSerial().isChecked())
		    			isRequireEventFail = false;
		    	}
				if(isRequireEventFail)
				{
					for(EntItemForm entItemForm : mEntItemFormsEvent)
					{
						if(entItemForm.getCbxOpcion().isChecked())
							selectData = true;
					}
					if(!selectData)
					{
						UtilMensaje.mensaje(getActivity(), R.string.msg_sin_seleccion_evento_ajeno);
						return;
					}					
				}					
					
				selectData = false;
				String campo = "";
				int cont = 0;
				// Each ticked event with an extra field must have it filled: text not empty,
				// spinner not on the prompt at position 0. getTipo is null for events without a
				// sub-row. The last offending event's name goes into the message.
				for(EntItemForm opcionItem : mEntItemFormsEvent)
				{
					if(opcionItem.getCbxOpcion().isChecked() && mListEventosAjenos.get(cont).isOtherField() && opcionItem.getTipo() != null)
					{
						TipoSubItem tipo = TipoSubItem.valueOf(opcionItem.getTipo());
						switch (tipo) 
						{
							case text:
								if(opcionItem.getEdtDescripcionText().getText().toString().equals(""))
								{
									selectData = true;
									campo = mListEventosAjenos.get(cont).getNon_system_failure();
								}
								break;
							case combobox:
								if(opcionItem.getSpSeleccion().getSelectedItemPosition() == 0)
								{
									selectData = true;
									campo = mListEventosAjenos.get(cont).getNon_system_failure();
								}
								break;
							default:
								break;
						}
					}
					cont++;
				}
				if(selectData)
				{
					UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_sin_adicion_tipo_evento_ajeno_pun), campo);
					return;
				}				
				
				// A serial marked wrong needs an observation; the first such article is named in
				// the message, with the placeholder when it has no description.
				String messageSerial = "";
				int countArticle = 0;
		    	for(EntItemArticleLte articleLte : mListEntArticleLte)
		    	{    		
		    		if(articleLte.getCheckBoxSerial().isChecked() && articleLte.getEditTextObservation().getText().toString().isEmpty())
		    		{		    			
		    			String nameArticle = mListArticleList.get(countArticle).getDescription();
		    			if(nameArticle == null || nameArticle.equals("null") || nameArticle.isEmpty())
		    				nameArticle = "Sin descripción";	
		    			messageSerial = "Introducir observación en el serial marcado incorrecto" + " (" + nameArticle + ")";
		    			break;
		    		}		    	        
		    		countArticle++;
		    	}
		    	if(!messageSerial.isEmpty())
				{
					UtilMensaje.mensaje(getActivity(), messageSerial);
					return;
				}		    	
		    	
				// Client data is checked unless the signature type says it doesn't apply;
				// verificarDatosCliente returning true stops the save.
				if(!mSpinnerTypeFirm.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica)) && UtilForm.verificarDatosCliente(mCheckBoxClientCurrent, mEditTextNameAllClient, mEditTextDNI,
						existFirm, mSpinnerTypeFirm, getActivity()))
					return;
			
				// An empty latitude means no location has been taken yet.
				if(mTextViewLatitud.getText().toString().equals("")) 
				{
					UtilMensaje.mensaje(getActivity(), R.string.msg_ubicacion_no_encontrada);
					return;
				}
				
				// Both calls pass the result of the connection check as the last argument.
				if(VerificarInternet.verificaConexion(getActivity(), true))
					verDialogGuar(false, false, "Desea enviar datos o guardalos en el dipositivo", true);														
				else
					verDialogGuar(false, false, "Desea enviar datos o guardalos en el dipositivo", false);	
			}
			else
			{				
				// Finished branch: a description of where the device is placed is required.
				if(mEditTextLocationDevice.getText().toString().equals(""))
				{
					UtilMensaje.mensaje(getActivity(), R.string.msg_describir_ubicacion_equipo);
					return;
				}
				boolean isVerifySerial = true;
				int countArticle = 0;
				String messageArticle = "";
		    	// Each article with a serial must have a verification serial that equals it once
		    	// both are trimmed, so a stored ABC1 with a trailing space matches an entered
		    	// ABC1. Articles without a serial are skipped.
		    	for(EntItemArticleLte articleLte : mListEntArticleLte)
		    	{    		    		
		    		if(mListArticleList.get(countArticle).getSerial() == null || mListArticleList.get(countArticle).getSerial().isEmpty())
		    		{
		    			countArticle++;
		    			continue;
		    		}
	    			if(articleLte.getEditTextVerifySerial().getText().toString().trim().isEmpty())
	    			{
	    				String nameArticle = mListArticleList.get(countArticle).getDescription();
		    			if(nameArticle == null || nameArticle.equals("null") || nameArticle.isEmpty())
		    				nameArticle = "Sin descripción";
	    				isVerifySerial = false;
	    				messageArticle = "Debe escanear o introducir el serial de " + nameArticle;
		    			break;
	    			}
	    			else if(!articleLte.getEditTextVerifySerial().getText().toString().trim().equals(mListArticleList.get(countArticle).getSerial().trim()))		    			
	    			{	    				
	    				String nameArticle = mListArticleList.get(countArticle).getDescription();
		    			if(nameArticle == null || nameArticle.equals("null") || nameArticle.isEmpty())
		    				nameArticle = "Sin descripción";
	    				isVerifySerial = false;
	    				messageArticle = "El serial introducido de " + nameArticle + " no coincide con el serial descrito";
		    			break;
	    			}
		    	    countArticle++;
		    	}
		    	if(!isVerifySerial)
				{
					UtilMensaje.mensaje(getActivity(), messageArticle);
					return;
				}		    	
				
				// Both state photos must exist; the same message serves for either one.
				if(!isImageStateInit)
				{
					UtilMensaje.mensaje(getActivity(), R.string.msg_no_existe_foto_estado);
					return;
				}
				
				if(!isImageStateEnd)
				{
					UtilMensaje.mensaje(getActivity(), R.string.msg_no_existe_foto_estado);
					return;
				}
				
				// Client, signature and location rules are the same as in the rejected branch.
				if(!mSpinnerTypeFirm.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica)) && UtilForm.verificarDatosCliente(mCheckBoxClientCurrent, mEditTextNameAllClient, mEditTextDNI,
						existFirm, mSpinnerTypeFirm, getActivity()))
					return;
				
				if(mTextViewLatitud.getText().toString().equals("")) 
				{
					UtilMensaje.mensaje(getActivity(), R.string.msg_ubicacion_no_encontrada);
					return;
				}	
				if(VerificarInternet.verificaConexion(getActivity(), true))
					verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", true);
				else
					verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", false);
			}
		}
		else UtilMensaje.mensaje(getActivity(), R.string.msg_seleccionar_tipo_finalinalizado);
	}
	
	/**
	 * Builds a new InstallLte with the stored record's ids and state plus the current client,
	 * signature, location and comment, sets the job state from the flags, then hands over to
	 * savefinalized or saveRejected. A draft only sets the job's draft flag; a final save clears
	 * it and sets PENDIENTE when sending or EN_ESPERA when stored on the device.
	 */
	private void saveData(boolean finalizado, boolean borrador, boolean enviarWS)
    {
    	InstallLte instalacion = new InstallLte();
		instalacion.setIdInstallLte(mInstallLte.getIdInstallLte());
		instalacion.setIdCod(mInstallLte.getIdCod());
		instalacion.setIdTrabajo(mInstallLte.getIdTrabajo());
		instalacion.setConnectionType(mInstallLte.getConnectionType());
		instalacion.setFormId(mInstallLte.getFormId());
		instalacion.setProcessId(mInstallLte.getProcessId());
		instalacion.setTacState(mInstallLte.getTacState());
		
		instalacion.setNomCliente(mEditTextNameAllClient.getText().toString());
		instalacion.setCiCliente(mEditTextDNI.getText().toString());
		instalacion.setCorreoCliente(mEditTextEmailClient.getText().toString());		
		
		// Without a drawn signature the spinner label records why; with one, the bitmap is stored.
		if(!existFirm)
    	{
    		instalacion.setFirmaCliente(false);
    		instalacion.setDesFirma(mSpinnerTypeFirm.getSelectedItem().toString());    		
    	}
    	else
    	{
    		instalacion.setBmFirmaCliente(mBitmapFirmClient);
    		instalacion.setFirmaCliente(true);
    	}
		
		// Location is set only when latitude text exists, so a form without a location leaves
		// those fields unset.
		if(!mTextViewLatitud.getText().toString().equals("") && !mTextViewLatitud.getText().toString().equals(""))
		{
			instalacion.setLongitud(mTextViewLongitude.getText().toString().trim());
			instalacion.setLatitud(mTextViewLatitud.getText().toString().trim());
		}
		
		instalacion.setComment(mTextViewComment.getText().toString());
		
		if(!borrador)
		{
			if(enviarWS)
			{
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
			}
			else
			{
				mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
			}			
			mTrabajo.setGuardadoBorrador(false);
		} 
		else
			mTrabajo.setGuardadoBorrador(true);
		
		if(finalizado)
			savefinalized(borrador, enviarWS, instalacion);
		else
			saveRejected(borrador, enviarWS, instalacion);
		
    }
	
	/**
	 * Writes the finished install: materials, article checks, device flags, state photo paths,
	 * client and signature, end date, photos, then the job and the install record. Only a final
	 * save leaves the form: sending starts the upload, storing refreshes the list and closes the
	 * activity.
	 */
	private void savefinalized(boolean eraser, boolean send, InstallLte instalacion)
	{
		instalacion.setFinalizado(true);	
		
		instalacion.setLocationDevice(mEditTextLocationDevice.getText().toString());
		int cont = 0;
		for(EntItemEquipoMaterial itemMaterial : mEntItemEquipoMaterials)
		{
			 // A material with text is inserted or updated; an empty one has its stored usage
			 // deleted, so clearing a field removes that record.
			 if(!itemMaterial.getEdtDescripcion().getText().toString().equals(""))
             {	            	 
            	 RelPartesEquipo relEquipo = new RelPartesEquipo();
            	 relEquipo.setIdTrabajo(mInstallLte.getIdTrabajo());
            	 relEquipo.setIdEquipment(mListPartEquipmetMaterial.get(cont).getId_equipment());
            	 relEquipo.setIdVisitTP(-1L);
            	 relEquipo.setTipoUso(itemMaterial.getEdtDescripcion().getText().toString());
            	 DaoRelPartEquiment.SaveUpdateRelTrabajoEquiment(getActivity(), idTrabajo, relEquipo, mListPartEquipmetMaterial.get(cont).getId_equipment());
             }
			 else
				 DaoRelPartEquiment.deleteRelPartEquiment(getActivity(), idTrabajo, mListPartEquipmetMaterial.get(cont).getId_equipment());
			 cont++;
		}
		
		saveArticleLte();
		instalacion.setDeviceOperable(mCheckBoxDeviceOperable.isChecked());
		instalacion.setChangeTypeConexion(mCheckBoxChangeConnection.isChecked());		
		
		instalacion.setClienteActual(mCheckBoxClientCurrent.isChecked());
		// A state photo path is stored only after the photo was taken or restored.
		if(isImageStateInit)
			instalacion.setPathImageStateInit(pathImageStateInit);
		if(isImageStateEnd)
			instalacion.setPathImageStateEnd(pathImageStateEnd);					
		
		instalacion.setNomCliente(mEditTextNameAllClient.getText().toString());
		instalacion.setCiCliente(mEditTextDNI.getText().toString());
		instalacion.setCorreoCliente(mEditTextEmailClient.getText().toString());
		if(!existFirm)
    	{
    		instalacion.setFirmaCliente(false);
    		instalacion.setDesFirma(mSpinnerTypeFirm.getSelectedItem().toString());    		
    	}
    	else
    	{
    		instalacion.setBmFirmaCliente(mBitmapFirmClient);
    		instalacion.setFirmaCliente(true);
    	}
				
		instalacion.setComment(mTextViewComment.getText().toString());		
		instalacion.setFechaFinalizacion(UtilFecha.fechaActual());   
		
		DaoFotografia.saveListImage(getActivity(), listPathImages, mInstallLte.getIdInstallLte(), mTrabajo, TipoFormulario.IFIXED_INSTALACION.ordinal());
		DaoTrabajo.update(getActivity(), mTrabajo);
		DaoInstallLte.updateInstallLte(getActivity(), instalacion);	
		if(!eraser)
		{
			if(send)
				actulizarLista();
			else
				actualizar();
		}	
	}
	
	/**
	 * Writes the rejection. All foreign-event and sub-event links of the job are deleted first and
	 * the ticked events are stored again, so unticked ones disappear. Articles, comment, end date,
	 * photos, job and install record are then saved as in savefinalized.
	 */
	private void saveRejected(boolean eraser, boolean send, InstallLte instalacion)
	{
		instalacion.setFinalizado(false);
		int cont = 0;
		DaoRelTipoAjeno.deleteItems(getActivity(), idTrabajo);
		DaoRelSubTipoEventoAjeno.deleteItems(getActivity(), idTrabajo);
		for(EntItemForm item : mEntItemFormsEvent)
		{
			if(item.getCbxOpcion().isChecked())
			{
				EventosAjenos eventoAjeno = mListEventosAjenos.get(cont);
				RelTipoEvenoAjeno rel = new RelTipoEvenoAjeno();
				rel.setIdProblemaAjeno(eventoAjeno.getId_non_system_failure());
				rel.setProblemaAjeno(eventoAjeno.getNon_system_failure());
				rel.setIdTrabajo(idTrabajo);
				// A sub-event link is written only for events with an extra field whose sub-row
				// was built.
				if(eventoAjeno.isOtherField() && item.getTipo() != null)
				{
					//adicionar el subtipo de evento ajeno, si hay
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					
					RelSubTipoEventoAjeno relSubTipoFalla = new RelSubTipoEventoAjeno();
					switch (subItem) 
					{
						case text:
							relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
							relSubTipoFalla.setIdSubEventoAjeno(item.getIdSubItem());
							relSubTipoFalla.setIdTrabajo(idTrabajo);
							relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
							relSubTipoFalla.setIdSubEventoAjeno(item.getIdSubItem());
							DaoRelSubTipoEventoAjeno.saveRelSubTipoEventoAjeno(getActivity(), relSubTipoFalla);
							break;
						// The selected label is looked up to find its sub-event id; when no
						// sub-event has that label, as with the prompt, no sub-event link is
						// stored.
						case combobox:
							relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
							relSubTipoFalla.setIdTrabajo(idTrabajo);
							relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
							SubEventosAjenos subEventoItem = DaoSubForeignEvent.getSubForeignEventLabel(getActivity(), item.getSpSeleccion().getSelectedItem().toString(), 
									eventoAjeno.getId_non_system_failure());
							if(subEventoItem != null)
							{
								Log.e("Select", subEventoItem.toString());
								relSubTipoFalla.setIdSubEventoAjeno(subEventoItem.getIdSubNonServiceFailure());
								DaoRelSubTipoEventoAjeno.saveRelSubTipoEventoAjeno(getActivity(), relSubTipoFalla);
							}
							break;
						default:
							break;
					}
				}
				Log.i("relEventoAjeno", rel.toString());
				DaoRelTipoAjeno.saveRelTipoAjeno(getActivity(), rel);
			}
			cont++;
		}
		saveArticleLte();
		instalacion.setComment(mTextViewComment.getText().toString());
		instalacion.setFechaFinalizacion(UtilFecha.fechaActual());   
		
		DaoFotografia.saveListImage(getActivity(), listPathImages, mInstallLte.getIdInstallLte(), mTrabajo, TipoFormulario.IFIXED_INSTALACION.ordinal());
		DaoTrabajo.update(getActivity(), mTrabajo);
		DaoInstallLte.updateInstallLte(getActivity(), instalacion);	
		if(!eraser)
		{
			if(send)
				actulizarLista();
			else
				actualizar();
		}
	}
	
	/**
	 * Copies each row's trimmed observation, wrong-serial mark and trimmed verification serial
	 * into the EquiposCPE at the same index, then updates them all with one DAO call.
	 */
	private void saveArticleLte()
	{
		int cont = 0;
		for(EntItemArticleLte item : mListEntArticleLte)
		{			
			mListArticleList.get(cont).setObservation(item.getEditTextObservation().getText().toString().trim());
			mListArticleList.get(cont).setInvalidate(item.getCheckBoxSerial().isChecked());
			mListArticleList.get(cont).setVerificationSerial(item.getEditTextVerifySerial().getText().toString().trim());
			cont++;
		}	
		DaoEquimentCPE.updateCPE(getActivity(), mListArticleList);
	}
    
    //trabajo enviado
    Handler handlerMensaje = new Handler()
    {
    	// Receives a send result as a TipoMensaje name in msg.obj. When the fragment is no longer
    	// attached, only a successful send refreshes the list. Otherwise success shows a toast and
    	// closes the form through actualizar, and each failure shows its own toast and adds one to
    	// intentosEnvio.
    	@Override
    	public void handleMessage(android.os.Message msg)
    	{
    		String nombreTipo = (String) msg.obj;    				
    		// valueOf throws if the text is not a TipoMensaje constant name.
    		TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
    		if(getActivity() == null)
    		{
    			if(tipo == TipoMensaje.AUDITADO)
    				ActivityFormulario.actualizar();
    			return;
    		}
    		switch (tipo) 
    		{
				case AUDITADO: 
				{
					Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
					if(mAuditoriaEnviado != null)
						mAuditoriaEnviado.onEnviado(tipo);
					Log.i("TIPO", nombreTipo);
					actualizar();
				}
					break;
				case SIN_INTERNET:
				{
					Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
					intentosEnvio++;
				}
					break;
				case SIN_SESSION:
				{
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
					intentosEnvio++;
				}
					break;
				case SERVIDOR_CAIDO:
				{	
					Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
					intentosEnvio++;
				}
					break;	
				case ENVIADO_ERROR:
				{
					Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
					// An error other than an invalid session shows a non-empty server message in a
					// dialog; an invalid session asks the user to log in.
					if(!Conexion.MENSAJE_ERROR.equals("Sesión inválida"))
					{
						if(!Conexion.MENSAJE_ERROR.equals(""))
					  		UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
					}
					else
						//enviar mensaje que no inicia session y que debe iniciar session
						Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();	
					intentosEnvio++;
				}
					break;
					
				case ERROR_TIEMPO:
					Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
					intentosEnvio++;
					break;
				default:
					break;
			}	
    	};
    };
    
    /**
     * Starts the upload of this installation and job through SendInstallLte. The listener posts
     * the result into handlerMensaje, so toasts and refresh run on the thread that created the
     * handler, and it clears itself after the first call.
     */
    public void actulizarLista()
    {
    	mAuditoriaEnviado = new OnListenerTrabajoEnviado()
    	{    		
			@Override
			public void onEnviado(TipoMensaje tipo) 
			{
				android.os.Message message = new android.os.Message();
				message.obj = tipo.name();
				handlerMensaje.sendMessage(message);
				mAuditoriaEnviado = null;
			}
		};    	
    	SendInstallLte enviarAuditoria = new SendInstallLte();
    	enviarAuditoria.reset();
    	enviarAuditoria.setActivity(getActivity());
    	enviarAuditoria.setVariablesIntalacion(mInstallLte.getIdInstallLte(), mTrabajo.getId_trabajo());
    	enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);    	
    }
	
	/**
	 * Shows the start-state photo and records its path; the flag lets checkDataForm pass and makes
	 * savefinalized store the path.
	 */
	public void setPathImageInit(String path)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		mImageViewStateInit.setImageBitmap(bitmap);
		mImageViewStateInit.setVisibility(View.VISIBLE);
		isImageStateInit = true;
		pathImageStateInit = path;
	}
	
	/**
	 * Same as setPathImageInit for the end-state photo.
	 */
	public void setPathImageEnd(String path)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		mImageViewStateEnd.setImageBitmap(bitmap);
		mImageViewStateEnd.setVisibility(View.VISIBLE);
		isImageStateEnd = true;
		pathImageStateEnd = path;
	}
	
	/**
	 * Refreshes the activity's list and closes the activity, which ends this form.
	 */
	public void actualizar()
	{
		ActivityFormulario.actualizar();
		getActivity().finish();
	}
    
    /**
     * First dialog: accepting leads to the send confirmation, and the other button with calificar
     * true leads to the save-on-device confirmation. While intentosEnvio is at most 3 it asks to
     * send; from 4, reached after three failures, it shows the caller's message and verGuardar is
     * false, which is also the case without a connection. The dialog receives the negation of
     * sinInternet.
     */
    public void verDialogGuar(final boolean finalizar, final boolean borrador, String mensaje, final boolean sinInternet)
    {
    	mDialogInf = new OnListenerDialogInf() 
    	{			
			@Override
			public void onCancelar(boolean calificar) 
			{	
				dlgInf.cancel();
				mDialogInf = null;				
				if(calificar)	
					verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_guardar), sinInternet, false);				
			}
			
			@Override
			public void onAceptar() 
			{
				dlgInf.cancel();
				mDialogInf = null;
				verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_enviar), sinInternet, true);				
			}
		};
		
		boolean verGuardar = true;
		String mensajeActual = "Enviar los datos ingresados";		
		if(intentosEnvio > 3)
		{
			verGuardar = false;
			mensajeActual = mensaje;	
		}
		if(!VerificarInternet.verificaConexion(getActivity(), true))
			verGuardar = false;
		
		
		dlgInf = new DialogInformacion(getActivity(),getActivity().getResources().getString(R.string.opcion), mensajeActual ,
				getActivity().getResources().getString(R.string.guardar),getActivity().getResources().getString(R.string.enviar), (sinInternet ? false : true), mDialogInf,
				verGuardar);
		dlgInf.show();
    }
    
    /**
     * Yes/no confirmation: yes with tipoGuardado sends through verificarEnvio, otherwise saveData
     * stores the data on the device with enviarWS false.
     */
    public void verDialogEjecutarAccion(final boolean finalizar, final boolean borrador, String mensaje, boolean sinInternet, final boolean tipoGuardado)
    {
    	mDialogInf = new OnListenerDialogInf() 
    	{			
			@Override
			public void onCancelar(boolean calificar) 
			{				
				dlgInf.cancel();
				mDialogInf = null;
			}
			
			@Override
			public void onAceptar() 
			{
				dlgInf.cancel();
				mDialogInf = null;
				if(tipoGuardado)
					verificarEnvio(finalizar, borrador, true);				
				else	
					saveData(finalizar, borrador, false);
			}
		};
		
		
		dlgInf = new DialogInformacion(getActivity(),getActivity().getResources().getString(R.string.opcion), mensaje ,
				getActivity().getResources().getString(R.string.no),getActivity().getResources().getString(R.string.si), false, mDialogInf, false);
		dlgInf.show();
    }
    
    /**
     * On a connection that Connectivity doesn't rate as fast, the user must confirm a warning
     * before saveData sends; otherwise it sends at once.
     */
    public void verificarEnvio(final boolean finalizar, final boolean borrador, boolean enviarWS)
    {
    	if(!Connectivity.isConnectedFast(getActivity()))
    	{
    		//advertir que la conexion es lenta antes de enviar
        	mListenerDialogInf = new OnListenerDialogInf() 
        	{			
    			@Override
    			public void onCancelar(boolean calificar) 
    			{
    				mListenerDialogInf = null;
    				dlgInf.cancel();
    			}				
    			@Override
    			public void onAceptar() 
    			{
    				mListenerDialogInf = null;
    				dlgInf.cancel();
    				saveData(finalizar, borrador, true);
    			}
    		};    		
    		dlgInf = new DialogInformacion(getActivity(),"Advertencia", "Actualmente esta con señal 2G, desea enviar los datos" ,
    				"Cancelar","Enviar", false, mListenerDialogInf, false);
    		dlgInf.show();
    	}
    	else
    		saveData(finalizar, borrador, true);
    }
    
    /**
     * Restores a draft into the form. The outcome listeners are not attached yet, so setChecked
     * only sets the box and each branch sets section visibility itself. Client, signature,
     * location, comment and stored photos are restored for both outcomes.
     */
    private void loadEraser()
    {  	 
    	linearLayoutArticle.setVisibility(View.VISIBLE);
    	if(mInstallLte.isFinalizado())
    	{
    		// Finished layout; the comment section stays hidden, as in allViewField.
    		mCheckBoxFinalized.setChecked(true);
    		mLinearLayoutDetail.setVisibility(View.VISIBLE);
    		mLinearLayoutDataSignal.setVisibility(View.VISIBLE);
    		mLinearLayoutDataEnd.setVisibility(View.VISIBLE);
    		mLinearLayoutDateUser.setVisibility(View.VISIBLE);
    		mLinearLayoutDataLocation.setVisibility(View.VISIBLE);
    		mLinearLayoutGallery.setVisibility(View.VISIBLE);
    		mLinearLayoutComment.setVisibility(View.GONE);
    		mLinearLayoutDateEnd.setVisibility(View.VISIBLE);   	
    		mLinearLayoutMaterial.setVisibility(View.VISIBLE);
    		if(mInstallLte.getLocationDevice() != null)
    			mEditTextLocationDevice.setText(mInstallLte.getLocationDevice());    		
	    	
    		// A state photo is restored only when its file still exists; otherwise the flag stays
    		// false and the photo must be taken again.
    		if(mInstallLte.getPathImageStateInit() != null)
    		{
    			File file = new File(mInstallLte.getPathImageStateInit());
    			if(file.exists())
    			{    				    				
    				isImageStateInit = true;
    				pathImageStateInit = mInstallLte.getPathImageStateInit();
    				Bitmap bm = BitmapFactory.decodeFile(mInstallLte.getPathImageStateInit());
    				mImageViewStateInit.setImageBitmap(bm);
    				mImageViewStateInit.setVisibility(View.VISIBLE);
    			}
    		}
    		if(mInstallLte.getPathImageStateEnd() != null)
    		{
    			File file = new File(mInstallLte.getPathImageStateEnd());
    			if(file.exists())
    			{    				    				
    				isImageStateEnd = true;
    				pathImageStateEnd = mInstallLte.getPathImageStateEnd();
    				Bitmap bm = BitmapFactory.decodeFile(mInstallLte.getPathImageStateEnd());
    				mImageViewStateEnd.setImageBitmap(bm);
    				mImageViewStateEnd.setVisibility(View.VISIBLE);
    			}
    		}    		    			 		
    		
    		mCheckBoxDeviceOperable.setChecked(mInstallLte.isDeviceOperable());
    		mCheckBoxChangeConnection.setChecked(mInstallLte.isChangeTypeConexion());   		
    	}
    	else
    	{
    		// Rejected layout; event ticks were already restored by adicionarItemEventoAjeno from
    		// the stored links.
    		mCheckBoxOffcast.setChecked(true);
    		mLinearLayoutEvent.setVisibility(View.VISIBLE);
    		mLinearLayoutDataEnd.setVisibility(View.VISIBLE);
    		mLinearLayoutDateUser.setVisibility(View.VISIBLE);
    		mLinearLayoutDataLocation.setVisibility(View.VISIBLE);
    		mLinearLayoutGallery.setVisibility(View.VISIBLE);
    		mLinearLayoutComment.setVisibility(View.GONE);
    		mLinearLayoutDateUser.setVisibility(View.VISIBLE);
    		mLinearLayoutDateEnd.setVisibility(View.VISIBLE);		
    	}
    	
        // A stored own-customer choice keeps the job's name locked; otherwise the stored name is
        // put back and made editable.
        if(mInstallLte.isClienteActual())
        {
        	mCheckBoxClientCurrent.setChecked(true);
        	mEditTextNameAllClient.setEnabled(false);
        }
        else
        {
        	mEditTextNameAllClient.setText(mInstallLte.getNomCliente());	    		
        	mCheckBoxClientCurrent.setChecked(false);
        	mEditTextNameAllClient.setEnabled(true);
        }
        
        mEditTextEmailClient.setText(mInstallLte.getCorreoCliente());
        mEditTextDNI.setText(mInstallLte.getCiCliente());
        
        // Without a drawn signature, the stored label is reselected by its index in dataFirm; with
        // one, the stored bitmap is shown and existFirm set.
        if(!mInstallLte.isFirmaCliente())
         {
         	if(mInstallLte.getDesFirma() != null) 
         	{
         		int limit = dataFirm.length;
         		for(int index = 0; index < limit;index++)
         		{
         			if(mInstallLte.getDesFirma().equals(dataFirm[index]))
         				mSpinnerTypeFirm.setSelection(index);
         		}
         	}
         }
         else
         {
         	mBitmapFirmClient = mInstallLte.getBmFirmaCliente();
     		existFirm = true;
     		mImageViewFirmClient.setImageBitmap(mBitmapFirmClient);
         }
        
        // Location is restored only when both coordinates were stored.
        if(mInstallLte.getLatitud() != null && mInstallLte.getLongitud() != null)
         {
        	 mTextViewLongitude.setText(mInstallLte.getLongitud());
         	 mTextViewLatitud.setText(mInstallLte.getLatitud());       	 
         }
        if(mInstallLte.getComment() != null)
        	mTextViewComment.setText(mInstallLte.getComment());  
        verifyImageSave();
    }
    
	/**
	 * Adds the photos stored for this job and installation to both photo lists with empty comments
	 * and rebuilds the gallery when there are any; files are not checked for existence here.
	 */
	private void verifyImageSave()
    {		
		List<Fotografias> list = DaoFotografia.getListFotos(getActivity(), idTrabajo, mInstallLte.getIdInstallLte(), TipoFormulario.IFIXED_INSTALACION.ordinal());	
		Log.e("Dim IMAGES", new StringBuilder().append(list.size()).toString());
        if(list.size() > 0)
		{				
			for(Fotografias item : list)
			{
				Log.i("vetificado_r",item.getRutaFoto());				
				File file = new File(item.getRutaFoto());
				listFileImages.add(file);
				PathCommet pathCommet = new PathCommet();
				pathCommet.setComment("");
				pathCommet.setPathImage(item.getRutaFoto());	
				listPathImages.add(pathCommet);
			}
			loadGallery();
		}           
    }
	
	/**
	 * A row is filled when its article's serial equals the scanned code, as the check before saving compares them.
	 * Every matching row gets it, and the message appears only when none match.
	 */
	public void setDataScan(String code)
	{
		boolean isFound = false;
		for(int i = 0, limit = mListArticleList.size();i < limit;i++)
		{
			if(mListArticleList.get(i).getSerial() != null && mListArticleList.get(i).getSerial().trim().equals(code.trim()))
			{
				isFound = true;
				// Index i is valid in mListEntArticleLte because loadArticleList builds both lists
				// together in the same order.
				mListEntArticleLte.get(i).getEditTextVerifySerial().setText(code);
			}
		}
		if(!isFound)
			UtilMensaje.mensaje(getActivity(), "El serial escaneado no coincide con ninguno de los artículos");
	}
}
