/*
 * Drives the form for one stored work order (Trabajos) and its LteVerify record. The technician
 * marks the order finalized or rejected, ticks resolution or foreign-event checklists, enters
 * client and signature data, location, photos and a comment, then keeps the result on the device
 * or sends it. onActivityCreated loads both records by job id, and initVar binds the views, builds
 * the checklist rows and, for a draft, restores saved values before any listener is attached. The
 * send button runs checkDataForm and then a chain of DialogInformacion prompts that ends in
 * saveData. saveData writes relation rows, photos, the job and the LteVerify, then either finishes
 * the activity or starts SendLteCheckSale, whose result comes back through handlerMensaje.
 */
package com.zenlavia.solutionviva.mod.fragment.checkf;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.solutionviva.ActivityFirma;
import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.dao.DaoForeignEvent;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
import com.zenlavia.solutionviva.database.dao.DaoRelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelSubTypeResolution;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoResolucion;
import com.zenlavia.solutionviva.database.dao.DaoResolution;
import com.zenlavia.solutionviva.database.dao.DaoSubForeignEvent;
import com.zenlavia.solutionviva.database.dao.DaoSubResolution;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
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
import com.zenlavia.solutionviva.send.addsend.SendLteCheckSale;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding all form state in fields; mCheck and mTrabajo are the records that every save
 * path mutates in place before they are written back.
 */
public class FragmentFormLteCheckSale extends Fragment{

	private View mView;
	
	/**
	 * Work order loaded by idTrabajo; may be null if the DAO finds nothing, in which case the
	 * header fields are left empty.
	 */
	private Trabajos mTrabajo;
	/**
	 * Job id taken from saved state when present, otherwise from the arguments set by newInstance;
	 * it keys every DAO lookup and delete in this fragment.
	 */
	private long idTrabajo;
	
	private EditText mEditTextDNI;
	private EditText mEditTextEmailClient;
	private EditText mEditTextNameAllClient;
	
	
	private CheckBox mCheckBoxFinalized, mCheckBoxOffcast;
	private CheckBox mCheckBoxClientCurrent;
	
	private Spinner mSpinnerTypeFirm;
	private TextView mTextViewLongitude;
	private TextView mTextViewLatitud;
	
	private RadioButton mRadioButtonIndoor, mRadioButtonOutdoor, mRadioButtonYesCoverage, mRadioButtonNotCoverage;
	
	private ImageView mImageViewFirmClient;
	private LinearLayout mLinearLayoutFieldFirm;
	private LinearLayout mLinearLayoutComment;
	private LinearLayout mLinearLayoutDataCoverage;
	
	private LinearLayout mLinearLayoutCaptureImage;
	private LinearLayout mLinearLayoutSelectImage;
	private LinearLayout mLinearLayoutDataResolution; 
	private LinearLayout mLinearLayoutDataEnd;
	private LinearLayout mLinearLayoutDataUser;
	private Button mButtonLocation;
	private Button mButtonFirmDelete;
	private TextView mTextViewDate;
	
	private LinearLayout mlLinearLayoutGallery;
	private TextView mTextViewTac;
	private TextView mTextViewState;
	private LinearLayout mLinearLayoutLocation;
	 private LinearLayout mLinearLayoutDateEnd;
	private TextView mTextViewNameClient;
	private TextView mTextViewReferencePhone;
	private TextView mTextViewCity;
	private TextView mTextViewAddress;
	private TextView mTextViewObsAddress;
	private ImageView mImageViewComment;
	private TextView mTextViewDateCurrent;
	private TextView mTextViewComment;
	/**
	 * LteVerify row for this job, found with the query built by DaoLteVerify.queryIdTrabajo;
	 * saveData copies the form into it and updates it by its own id.
	 */
	private LteVerify mCheck;
	private DialogComentario dlgComentario;
	private DialogFirma dlgFirma;
	private Button mButtonSave;
	
	private OnListenerMiUbicacion mListenerMiUbicacion;
	private DialogFragmentMap dlgDialogFragmentMap;
	
	private Gallery mGallery;
	private File[] images;
	private DialogImagen dglFotos;
	private OnListenerImagenes mListenerImagenes;
	
	private RadioGroup mRadioGroupIO;
	private RadioGroup mRadioGroupCoverage;
	/**
	 * Last checked button of the indoor/outdoor group; stays null until the user picks one, which
	 * checkDataForm uses to detect an unanswered question.
	 */
	private RadioButton mRadioButtonSelectIO = null;
	/**
	 * Last checked coverage button; null means "not answered", and its label text (compared with
	 * R.string.si) decides both the indoor/outdoor visibility and the stored coverage flag.
	 */
	private RadioButton mRadioButtonSelectCoverage=null;
	private OnListenerDialogInf mDialogInf;
	private OnListenerDialogInf mListenerDialogInf;
	private DialogInformacion dlgInf;
	
	private LinearLayout mLinearLayoutEvent;
	
	private TableLayout mTableLayoutEvent;
	private TableLayout mTableLayoutResolution;
	
	/**
	 * Events shown in mTableLayoutEvent, in row order; index i here matches index i of
	 * mEntItemFormsEvent, which saveRejected relies on.
	 */
	private List<EventosAjenos> mListEventosAjenos;
	private List<EntItemForm> mEntItemFormsEvent;
	/**
	 * One entry per resolution row, index-aligned with mListResolution, holding the checkbox and
	 * the optional sub field used when saving.
	 */
	private List<EntItemForm> mEntItemFormResolution;
	
	private List<Resolucion> mListResolution;
	/**
	 * Labels currently in the signature-type spinner; replaced by loadFirmData, and loadEraser
	 * searches it to reselect the stored description.
	 */
	private String[] dataFirm; 
	private TableLayout mTableLayoutDataClient;
	
	
	private OnListenerComentario mListenerComentario;
	private OnListenerFirma mListenerFirma;
	private OnListenerTrabajoEnviado mAuditoriaEnviado;
	/**
	 * Counts failed send attempts starting at 1; handlerMensaje raises it on each failure type and
	 * verDialogGuar checks it against 3.
	 */
	private int intentosEnvio = 1;
	private List<ItemImage> mListItemImage;
	/**
	 * Photo files shown in the gallery; kept the same length and order as listPathImages, because
	 * loadGallery sizes its array from this list but loops over the other.
	 */
	private List<File> listFileImages;
	/**
	 * Paths with empty comments for the same photos, passed to DaoFotografia.saveListImage on
	 * every save and to DialogImagen.
	 */
	private List<PathCommet> listPathImages;
	private Bitmap mBitmapFirmClient;
	/**
	 * True only while a drawn signature bitmap is accepted; when false, saves store the spinner
	 * text as the signature description instead of the bitmap.
	 */
	private boolean existFirm;
	/**
	 * Paths removed in the image dialog; entries are only added, so it grows over the fragment's
	 * life and eliminarFotos passes every path removed so far.
	 */
	List<String> listEliminarfoto;
	
	/**
	 * Creates the fragment with the job id in its arguments under Conexion.str_ID_TRABAJO, the
	 * same key onActivityCreated and onSaveInstanceState use.
	 */
	public static FragmentFormLteCheckSale newInstance(long id) {
		FragmentFormLteCheckSale f = new FragmentFormLteCheckSale();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_TRABAJO, id);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Inflates without attaching (attachToRoot false) and keeps the root in mView, from which
		// initVar and the radio listeners look up every child view.
		mView = inflater.inflate( R.layout.fragment_form_lte_check_sale, container, false );
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// A recreated fragment reads the id it stored in onSaveInstanceState; a fresh one reads
		// the id from newInstance's arguments.
		if( savedInstanceState != null )
			idTrabajo = savedInstanceState.getLong( Conexion.str_ID_TRABAJO );
		else
			idTrabajo = getArguments().getLong( Conexion.str_ID_TRABAJO );
		
		mTrabajo = DaoTrabajo.getTrabajo(getActivity(), idTrabajo);
		String query = DaoLteVerify.queryIdTrabajo(idTrabajo);
		// Both records must be loaded before initVar, which fills the header from them and
		// restores a draft only when both are non-null.
		mCheck= DaoLteVerify.getLteRequestCheck(getActivity(), query);

		Log.e("check", String.valueOf(mCheck));
		this.initVar();
	
		
	}
	
	/**
	 * Binds every view, builds the two checklists, restores a draft if the job is marked as one,
	 * and only then registers the listeners. Because the listeners come last, the setChecked calls
	 * made during restore (finalized/rejected, current client) do not trigger their show/hide or
	 * field-clearing logic; loadEraser sets visibility itself instead.
	 */
	private void initVar(){
		TextView textViewNumberForm  = (TextView)mView.findViewById(R.id.txtNumFormFI);
		TextView textViewNumberTac  = (TextView)mView.findViewById(R.id.txtNumTacFI);
		TextView textViewNumber  = (TextView)mView.findViewById(R.id.txtNumeroBolProcFI);
		TextView textViewMarketer  = (TextView)mView.findViewById(R.id.txtNombreComercializadorDatComInsW);
		TextView textViewRefPhone  = (TextView)mView.findViewById(R.id.txtTelefonoRefDatComInsW);
		TextView textViewCity  = (TextView)mView.findViewById(R.id.txtCiudadAslDatComInsW);
		TextView textViewDirection  = (TextView)mView.findViewById(R.id.txtDireccionDatComInsW);
		TextView textViewDateComplaint  = (TextView)mView.findViewById(R.id.txtFechaIngresoFInstW);
		TextView textViewEntityConsumption  = (TextView)mView.findViewById(R.id.txtEntidadConsumoFInstW);

		mTextViewTac  = (TextView)mView.findViewById(R.id.title_verify_textview_tac);
		mTextViewState  = (TextView)mView.findViewById(R.id.title_verify_textview_state);
		mTextViewDate = (TextView)mView.findViewById(R.id.title_verify_textview_date);
		mTextViewNameClient = (TextView)mView.findViewById(R.id.title_verify_textview_name_client);
		mTextViewReferencePhone = (TextView)mView.findViewById(R.id.title_verify_textview_reference_phone);
		mTextViewCity = (TextView)mView.findViewById(R.id.title_verify_textview_city);
		mTextViewAddress = (TextView)mView.findViewById(R.id.title_verify_textview_address);
		mTextViewObsAddress = (TextView)mView.findViewById(R.id.title_verify_textview_obs_address);
		
		mLinearLayoutDataEnd = (LinearLayout)mView.findViewById(R.id.form_lte_check_sale_linearlayout_data_end);
		mLinearLayoutDataUser = (LinearLayout)mView.findViewById(R.id.form_lte_check_sale_linearlayout_data_user);
		mLinearLayoutEvent  = (LinearLayout)mView.findViewById(R.id.form_lte_check_sale_linearlayout_event);
		mLinearLayoutLocation = (LinearLayout)mView.findViewById(R.id.form_lte_check_sale_linearlayout_data_location);
		mLinearLayoutDateEnd = (LinearLayout)mView.findViewById(R.id.form_lte_check_sale_linearlayout_date_end);
		mlLinearLayoutGallery = (LinearLayout)mView.findViewById(R.id.form_lte_check_sale_linearlayout_gallery);
		mLinearLayoutComment = (LinearLayout)mView.findViewById(R.id.form_lte_check_sale_linearlayout_comment);
		
		mLinearLayoutDataCoverage = (LinearLayout)mView.findViewById(R.id.form_lte_check_sale_linearlayout_coverage);
		
		//DATA Event Error
		mTableLayoutEvent = (TableLayout)mView.findViewById(R.id.form_lte_check_sale_tablelayout_data_event);
		mTableLayoutResolution = (TableLayout)mView.findViewById(R.id.form_lte_check_sale_tablelayout_resolution);
		
		
		//DATA Resolution
		mLinearLayoutDataResolution = (LinearLayout)mView.findViewById(R.id.form_lte_check_sale_linearlayout_resolution);
		mRadioGroupCoverage = (RadioGroup)mView.findViewById(R.id.form_lte_check_sale_radiogroup_coverage);
		mRadioGroupIO = (RadioGroup)mView.findViewById(R.id.form_lte_check_sale_radiogroup_io);
	
		// Second handles to the client header text views, filled below from the work order's
		// customer fields.
		TextView textViewNameClient  = (TextView)mView.findViewById(R.id.txtNombreComercializadorDatComInsW);
		TextView textViewPhoneReference  = (TextView)mView.findViewById(R.id.txtTelefonoRefDatComInsW);
		TextView textViewCityAsl  = (TextView)mView.findViewById(R.id.txtCiudadAslDatComInsW);
		TextView textViewAddress  = (TextView)mView.findViewById(R.id.txtDireccionDatComInsW);
		
		TextView textViewDeadline  = (TextView)mView.findViewById(R.id.txtFechaLimiteFI);
		TextView textViewRemainingTime  = (TextView)mView.findViewById(R.id.txtTiempoRestanteFI);
		
		mCheckBoxFinalized = (CheckBox)mView.findViewById(R.id.cbxFinalizadoOpcFin);
		mCheckBoxOffcast = (CheckBox)mView.findViewById(R.id.cbxRechazadoOpcFin);
		mImageViewFirmClient = (ImageView)mView.findViewById(R.id.imgFirmaDCT);
		mSpinnerTypeFirm = (Spinner)mView.findViewById(R.id.spTipoFirmaDCT);
		mButtonFirmDelete = (Button)mView.findViewById(R.id.btnBorrarFirmaDCT);
		mLinearLayoutFieldFirm = (LinearLayout)mView.findViewById(R.id.lyCampoFirmaDCT);
		mEditTextDNI  = (EditText)mView.findViewById(R.id.edtCiComDCT);
		mEditTextEmailClient  = (EditText)mView.findViewById(R.id.edtCorreoElectronicoDCT);
		mEditTextNameAllClient   = (EditText)mView.findViewById(R.id.edtNomComDCT);
		
		mCheckBoxClientCurrent = (CheckBox)mView.findViewById(R.id.cbxRepetirDatosClienteDCT);
		
		TextView textViewUser  = (TextView)mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		TextView textViewUserDNI  = (TextView)mView.findViewById(R.id.txtCiUDetailClieUsu);
		TextView textViewGroup  = (TextView)mView.findViewById(R.id.txtGrupoDetalleClieUsu);
		
		mTextViewLatitud  = (TextView)mView.findViewById(R.id.txtLatitudDatUbi);
		mTextViewLongitude  = (TextView)mView.findViewById(R.id.txtLongitudDatUbi);
		mButtonLocation = (Button)mView.findViewById(R.id.btnBuscarUbicacionDatUbi);
		
		
		mLinearLayoutCaptureImage = (LinearLayout)mView.findViewById(R.id.btnAgregarFotoFI);
		mLinearLayoutSelectImage= (LinearLayout)mView.findViewById(R.id.btnAgregarImagenFI);
		mTextViewDateCurrent = (TextView)mView.findViewById(R.id.txtFechaFinalizacionFechFin);
		mButtonSave = (Button)mView.findViewById(R.id.fragment_form_lte_check_sale_button_send);
		
		
		mTableLayoutDataClient = (TableLayout)mView.findViewById(R.id.tbCampoUsuarioItemDCT);
		
		mTextViewComment = (TextView)mView.findViewById(R.id.txtComentarioItemCom);
		mImageViewComment = (ImageView)mView.findViewById(R.id.imgComentarioItemCom);
		
		mRadioButtonIndoor = (RadioButton)mView.findViewById(R.id.form_lte_check_sale_radiobutton_indoor);
		mRadioButtonOutdoor = (RadioButton)mView.findViewById(R.id.form_lte_check_sale_radiobutton_outdoor);
		mRadioButtonYesCoverage = (RadioButton)mView.findViewById(R.id.form_lte_check_sale_radiobutton_si);
		mRadioButtonNotCoverage = (RadioButton)mView.findViewById(R.id.form_lte_check_sale_radiobutton_no);
		
		// The indoor/outdoor question stays hidden until the coverage listener sees the "yes"
		// label selected.
		mRadioGroupIO.setVisibility(View.GONE);
		
		// The photo lists must exist before loadEraser, since its verifyImageSave appends to them.
		listFileImages = new  ArrayList<File>();
		listPathImages= new  ArrayList<PathCommet>();
		listEliminarfoto= new  ArrayList<String>();
		
		mGallery = (Gallery)mView.findViewById(R.id.glFotografiaFI);
		mListItemImage = new ArrayList<ItemImage>();
		
		// Everything below the header starts hidden; the finalized and rejected checkboxes, or a
		// restored draft, reveal the sections.
		this.allViewField(false);
		// Checklist rows are rebuilt from the catalog, and each row checks itself if a relation
		// row for this job already exists, so saved choices reappear without loadEraser.
		this.loadForeignEvents();
		this.loadDataResolution();
		mTextViewDateCurrent.setText(UtilFecha.fechaActualSH());
		
		if(mTrabajo!=null&&mCheck!=null){
			textViewNumberForm.setText(mTrabajo.getCodForm());
			textViewNumberTac.setText(mTrabajo.getTac());
			textViewNumber.setText(mCheck.getIdCod());
			
			textViewNameClient.setText(mTrabajo.getCustomerName());
			textViewPhoneReference.setText(mTrabajo.getCustomerPhone());
			// Shown as locality and ASL joined by a slash, for example "Centro/12" when the two
			// fields hold those values.
			textViewCityAsl.setText(mTrabajo.getCustomerLocality()+"/"+mTrabajo.getCustomerAsl());
			textViewAddress.setText(mTrabajo.getCustomerAddress());
			textViewDateComplaint.setText(mTrabajo.getStartDate());
			textViewEntityConsumption.setText(mTrabajo.getConsumptionEntityId());
			
			//Deadline
			TextView  textViewDeadlineDate = (TextView)mView.findViewById(R.id.txtFechaLimiteFI);
			
			TextView  textViewRemainingTimeValue = (TextView)mView.findViewById(R.id.txtTiempoRestanteFI);
			
			Usuarios usuario = UtilUsuario.recuperarUsuario(getActivity());
			
			// User fields are written only when the stored user has a name; otherwise the
			// technician block keeps its layout defaults.
			if(usuario.getNomUsuario()!=null){
				textViewUser.setText(usuario.getNomUsuario()+" "+usuario.getApeUsuario());
				textViewUserDNI.setText(usuario.getCiUsuario());
				textViewGroup.setText(usuario.getGruUsuario());
				
			}
			
			// Default client mode: the "current client" box is checked and the name is locked to
			// the work order's customer; this runs before the checkbox listener exists, so the DNI
			// set on the next line survives.
			mEditTextNameAllClient.setEnabled(false);
			mCheckBoxClientCurrent.setChecked(true);
			mEditTextNameAllClient.setText(mTrabajo.getCustomerName());
			mEditTextDNI.setText(mTrabajo.getCiCliente());
			
			mTextViewTac.setText(mTrabajo.getTac());
			mTextViewState.setText(mCheck.getTacState());
			mTextViewDate.setText(mCheck.getAudCreateDate());
			mTextViewNameClient.setText(mCheck.getCustomerName());
			mTextViewReferencePhone.setText(mCheck.getPhoneContact());
			mTextViewCity.setText(mCheck.getCityName());
			mTextViewAddress.setText(mCheck.getCustomerAddress());
			mTextViewObsAddress.setText(mCheck.getCustomerAddressObs());
			
			// Only jobs flagged as drafts get their LteVerify values pushed back into the form.
			if(mTrabajo.isGuardadoBorrador()){
				this.loadEraser();
			}
		
		}
		// Finalized and rejected act as a pair: checking one unchecks the other, and unchecking
		// one checks the other. Trace: the user unchecks finalized, this sets rejected to true,
		// and the rejected listener re-shows everything, hides resolution and coverage, and loads
		// the rejected signature types. The nested setChecked on finalized is a no-op because its
		// state already matches, so no loop occurs.
		mCheckBoxFinalized.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// All sections are shown first, and each branch then hides what does not apply;
				// the finalized branch hides the foreign-event list and reloads the finalized
				// signature types.
				allViewField(true);
				if(isChecked){
					mCheckBoxOffcast.setChecked(false);
					mLinearLayoutEvent.setVisibility(View.GONE);
					mLinearLayoutDataCoverage.setVisibility(View.VISIBLE);
					mLinearLayoutDataEnd.setVisibility(View.VISIBLE);
					loadFirmData(false);
				}else{
					mCheckBoxOffcast.setChecked(true);
				}
			}
		});
		
		mCheckBoxOffcast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Rejected branch: hides resolution and coverage, keeps the foreign-event list
				// visible, and loads the alternate signature type array.
				allViewField(true);
				if(isChecked){
					mCheckBoxFinalized.setChecked(false);
					
					mLinearLayoutDataResolution.setVisibility(View.GONE);
					mLinearLayoutDataCoverage.setVisibility(View.GONE);
					loadFirmData(true);
				}else{
					mCheckBoxFinalized.setChecked(true);
				}
				
			}
		});
		
		// Fires whenever loadFirmData installs a new adapter as well as on user picks. The three
		// "cannot sign" style labels hide the drawing area and clear any accepted signature. The
		// "no aplica" label also hides the client data table; any other label shows both areas.
		mSpinnerTypeFirm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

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

					mLinearLayoutFieldFirm.setVisibility(View.GONE);
					reestablishFirm();

					if (item.equals(getActivity().getResources().getString(
							R.string.no_aplica))) {
						mTableLayoutDataClient.setVisibility(View.GONE);
					} else {
						mTableLayoutDataClient.setVisibility(View.VISIBLE);
					}

				} else {
					mLinearLayoutFieldFirm.setVisibility(View.VISIBLE);
					mTableLayoutDataClient.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) 
			{
			}
		});
		
		
		// Tapping the signature image opens ActivityFirma; the result comes back through the
		// listener set up in showFormClient.
		mImageViewFirmClient.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFormClient();
				
			}
		});
		
		mButtonFirmDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reestablishFirm();
				
			}
		});
		// Checked: the name is taken from the work order and locked, and DNI and email are
		// blanked. Unchecked: all three are blanked and the name becomes editable and focused.
		// Toggling either way discards typed DNI and email.
		mCheckBoxClientCurrent.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                if( isChecked )
                {
                	mEditTextDNI.setText("");
					mEditTextEmailClient.setText("");
					mEditTextNameAllClient.setText(mTrabajo.getCustomerName());
					mEditTextNameAllClient.setEnabled(false);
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
		
		
		
		mButtonLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getLocation();
				
			}
		});
		
		// Stores a draft first (eraser true, send false), so the form, relation rows and current
		// photo list are persisted before the camera activity takes over; as a draft this changes
		// no job status and does not finish the activity.
		mLinearLayoutCaptureImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveData(mCheckBoxFinalized.isChecked(), true, false);
				UtilImage.capturarImagen(getActivity(), "", Conexion.CAPTURAR_FOTO, TipoFormulario.IFIXED_VERIFY_SALE.name(), 0, "");
			
				
			}
		});
		
		// Same draft save as the capture button, then opens the image picker with the same form
		// type tag.
		mLinearLayoutSelectImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveData(mCheckBoxFinalized.isChecked(), true, false);
				UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE, TipoFormulario.IFIXED_VERIFY_SALE.name(), 0, "");
				
			}
		});
		
		
		mButtonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkDataForm();
				
			}
		});
		
		mImageViewComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verDialogComentario();
				
			}
		});
		
		// Only records the chosen button; it is not cleared when the group is hidden again, so an
		// earlier pick survives a later switch of coverage to "no".
		mRadioGroupIO.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mRadioButtonSelectIO = (RadioButton)mView.findViewById(checkedId);
				
			}
		});
		
		// Coverage is judged by button label, not id: only a label equal to R.string.si shows the
		// indoor/outdoor group.
		mRadioGroupCoverage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				
				Log.e("Coverage", "OK");
				mRadioButtonSelectCoverage = (RadioButton)mView.findViewById(checkedId);
			
				Log.e("Coverage", mRadioButtonSelectCoverage.getText().toString());
				if(mRadioButtonSelectCoverage.getText().toString().equals(getString(R.string.si))){
					
					mRadioGroupIO.setVisibility(View.VISIBLE);
				}else{
					mRadioGroupIO.setVisibility(View.GONE);
				}
				
				

			}
		});
	}

	
	
	
	/**
	 * Shows or hides the nine form sections together; callers then hide the individual sections
	 * that do not apply to the chosen outcome.
	 */
	private void allViewField(boolean show){
		if(show){
			mLinearLayoutDataEnd.setVisibility(View.VISIBLE);
			mLinearLayoutDataUser.setVisibility(View.VISIBLE);
			mLinearLayoutEvent.setVisibility(View.VISIBLE);
			mLinearLayoutLocation.setVisibility(View.VISIBLE);
			 mLinearLayoutDateEnd.setVisibility(View.VISIBLE);
			mlLinearLayoutGallery.setVisibility(View.VISIBLE);
			mLinearLayoutDataCoverage.setVisibility(View.VISIBLE);
			mLinearLayoutComment.setVisibility(View.VISIBLE);
			mLinearLayoutDataResolution.setVisibility(View.VISIBLE);
		}else{
			mLinearLayoutDataEnd.setVisibility(View.GONE);
			mLinearLayoutDataUser.setVisibility(View.GONE);
			mLinearLayoutEvent.setVisibility(View.GONE);
			mLinearLayoutLocation.setVisibility(View.GONE);
			 mLinearLayoutDateEnd.setVisibility(View.GONE);
			mlLinearLayoutGallery.setVisibility(View.GONE);
			
			mLinearLayoutDataCoverage.setVisibility(View.GONE);
			mLinearLayoutComment.setVisibility(View.GONE);
			mLinearLayoutDataResolution.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the foreign-event table from the catalog for IFIXED and VERIFY_SALE, appending one
	 * row per event with a running position so that list indexes and row indexes stay equal.
	 */
	private void loadForeignEvents(){
		mTableLayoutEvent.removeAllViews();
		mListEventosAjenos = DaoForeignEvent.getListForeignEvent(getActivity(),TipoFormSimple.IFIXED, CategoriaForm.VERIFY_SALE);
		mEntItemFormsEvent = new ArrayList<EntItemForm>();
		int position=0;
		
		// The full sub-event table is loaded here only to be logged; the rows fetch their own
		// sub-events.
		List<SubEventosAjenos> list = DaoSubForeignEvent.getListSubForeignEventALL(getActivity());
		Log.e("LIST SubEventosAjenos", list.size()+"");
		 for(SubEventosAjenos item:list){
			 Log.e("SubEventosAjenos", item.toString());
		 }
		for(EventosAjenos item:mListEventosAjenos){
			this.adicionarItemEventoAjeno(item, position);
			position++;
		}
		
	}
	
	/**
	 * Adds one checkbox row, plus an optional hidden sub field, for an event. The checkbox
	 * listener reads mEntItemFormsEvent.get(position), which is only valid once this method has
	 * appended itemForm. That is why the row is pre-checked at the end, after the add, so the
	 * listener can already find its entry and reveal the sub field.
	 */
	public void adicionarItemEventoAjeno(final EventosAjenos eventoAjeno,final int position) {
	    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
	    TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
	    final CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
	    
	    
	    txtItem.setText(eventoAjeno.getNon_system_failure());
	 
	    cbxOpcion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only events flagged as having an extra field and being enabled toggle a sub
				// field; for others the checkbox has no side effect.
				if(eventoAjeno.isOtherField()&&eventoAjeno.isAud_enabled()){
					if(mEntItemFormsEvent.get(position).getLnlCampo()!=null){
						if(isChecked){
							mEntItemFormsEvent.get(position).getLnlCampo().setVisibility(View.VISIBLE);
						}else{
							mEntItemFormsEvent.get(position).getLnlCampo().setVisibility(View.GONE);
						}
					}
				}	
			}
		});
	    
	    
	    
	    // A relation row for this job and event means the event was saved as checked earlier.
	    RelTipoEvenoAjeno relTipoEvenoAjeno = DaoRelTipoAjeno.getRelTipoEvenoAjeno(getActivity(), idTrabajo, eventoAjeno.getId_non_system_failure());
	    EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		
	    mTableLayoutEvent.addView(vi);
	    
	    if(eventoAjeno.isOtherField()&&eventoAjeno.isAud_enabled()){
	    	SubEventosAjenos subEventosAjenos = DaoSubForeignEvent.getSubForeignEvent(getActivity(), eventoAjeno);
	    	if(subEventosAjenos!=null){
	    		Log.e("SubEventosAjenos ", eventoAjeno.getNon_system_failure()+" / "+subEventosAjenos.toString());
	    		// The stored field type must equal a TipoSubItem constant name; Enum.valueOf
	    		// throws IllegalArgumentException for any other string. Types other than text and
	    		// combobox add no sub field.
	    		TipoSubItem tipoDato =TipoSubItem.valueOf(subEventosAjenos.getTypeField());
	    		RelSubTipoEventoAjeno relSubTipoEventoAjeno;
	    		switch(tipoDato){
	    	    case text:
		    		// Text sub field: hidden until its checkbox is ticked, hinted with the event
		    		// label, and prefilled with a previously saved label when a sub relation
		    		// exists for this job.
		    		final LinearLayout elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
		    		EditText edtSubItem = (EditText)elem.findViewById(R.id.edtDesSubItemText);
		    		edtSubItem.setHint(eventoAjeno.getNon_system_failure());
			
		    		elem.setVisibility(View.GONE);
		    		itemForm.setLnlCampo(elem);
		    		itemForm.setTipo(tipoDato.name());
		    		itemForm.setEdtDescripcionText(edtSubItem);
		    		itemForm.setIdSubItem(subEventosAjenos.getIdSubNonServiceFailure());
		    		relSubTipoEventoAjeno=DaoRelSubTipoEventoAjeno.getSubTipoEventoAjeno(getActivity(), idTrabajo, eventoAjeno.getId_non_system_failure(), subEventosAjenos.getIdSubNonServiceFailure());
		    		if(relSubTipoEventoAjeno!=null){
		    			edtSubItem.setText(relSubTipoEventoAjeno.getLabelField());
		    		}
		    		mTableLayoutEvent.addView(elem);
		    		break;
	    	    case combobox:
	    	    	final LinearLayout elem2 = (LinearLayout) inflater.inflate(R.layout.sub_item_combobox, null);
		    		final Spinner spDes = (Spinner)elem2.findViewById(R.id.spDesSubItenCombo);
		    		
		    		
					List<SubEventosAjenos> listSubEventos=DaoSubForeignEvent.getListSubForeignEvent(getActivity(), eventoAjeno);
					// Slot 0 holds the "seleccionar" prompt, so sub-event i sits at index i+1. For
					// example, 3 sub-events give an array of length 4, and a saved label equal to
					// the second sub-event selects index 2.
					String[] listaTipoPunto = new String[listSubEventos.size()+1];
					listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
					
					
					int cont2=1;
					for (SubEventosAjenos tipoPunto : listSubEventos) {
						listaTipoPunto[cont2] = tipoPunto.getLabelField();
						cont2++;
					}
					
					ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
							getActivity(), R.layout.spinner_item, listaTipoPunto);
					adapter_state
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spDes.setAdapter(adapter_state);
		    		elem2.setVisibility(View.GONE);
		    		itemForm.setLnlCampo(elem2);
		    		itemForm.setTipo(tipoDato.name());
		    		itemForm.setSpSeleccion(spDes);
		    		
		    		// For every sub-event that has a saved relation, the saved label is matched
		    		// against all labels and the spinner is moved to the match; with duplicate
		    		// labels the last match wins.
		    		for(SubEventosAjenos item:listSubEventos){
		    			relSubTipoEventoAjeno=DaoRelSubTipoEventoAjeno.getSubTipoEventoAjeno(getActivity(), idTrabajo, eventoAjeno.getId_non_system_failure(), item.getIdSubNonServiceFailure());
						if(relSubTipoEventoAjeno!=null){
		    				for(int cont=0;cont<listSubEventos.size();cont++){
		    					if(relSubTipoEventoAjeno.getLabelField().equals(listSubEventos.get(cont).getLabelField())){
		    						spDes.setSelection(cont+1);
		    					}	
		    				}
		    			}
		    		}
		    		mTableLayoutEvent.addView(elem2);
	    	        break;
	    	        
	    		 }
	    		
	    	}
	    }
	    // Appended in the same order as mListEventosAjenos, so saveRejected's counter maps each
	    // entry back to its event.
	    mEntItemFormsEvent.add(itemForm);
	    if(relTipoEvenoAjeno!=null){
	    	// Pre-checking here fires the listener, which can now find this entry and makes the
	    	// sub field visible for restored events.
	    	cbxOpcion.setChecked(true);
	    }
	    
	}
	
	/**
	 * Rebuilds the resolution table for IFIXED and VERIFY_SALE in catalog order, keeping
	 * mEntItemFormResolution index-aligned with mListResolution for savefinalized.
	 */
	private void loadDataResolution(){
		mListResolution  = DaoResolution.getListResolution(getActivity(), TipoFormSimple.IFIXED, CategoriaForm.VERIFY_SALE.name());
		mTableLayoutResolution.removeAllViews();
		mEntItemFormResolution= new ArrayList<EntItemForm>();
		int position=0;
		
		for(int cont=0;cont<mListResolution.size();cont++){
			final Resolucion resolucion = mListResolution.get(cont);
			this.addItemResolution(resolucion, position);
			position++;
		}
		
	}
	
	/**
	 * Resolution counterpart of adicionarItemEventoAjeno. The listener reads
	 * mEntItemFormResolution.get(position), so the entry must be appended before the row is
	 * pre-checked at the end.
	 */
	public void addItemResolution(final Resolucion resolucion,final int position) {
	    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
	    TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
	    final CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
	   
	    
	    txtItem.setText(resolucion.getResolutionType());
	    
	    cbxOpcion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(resolucion.isOtherField()&&resolucion.isAudEnabled()){
					if(mEntItemFormResolution.get(position).getLnlCampo()!=null){
						if(isChecked){
							mEntItemFormResolution.get(position).getLnlCampo().setVisibility(View.VISIBLE);;
						}else{
							mEntItemFormResolution.get(position).getLnlCampo().setVisibility(View.GONE);
						}
					}
				}
				
			}
		});
	  EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
	    mTableLayoutResolution.addView(vi);
	    
	   // Looked up before the sub field is built; a non-null result pre-checks the row at the end.
	   RelTipoResolucion relTipoResolucion = DaoRelTipoResolucion.getRelTipoResolucion(getActivity(), idTrabajo, resolucion.getIdResolutionType());
	   if(resolucion.isOtherField()&&resolucion.isAudEnabled()){
		   // Only one sub-resolution is fetched per resolution, and its type decides whether a
		   // text field or a spinner is built.
		   SubResolucion subResolucion = DaoSubResolution.getSubFallasIdResolution(getActivity(), resolucion.getIdResolutionType());
		   if(subResolucion!=null){
			   TipoSubItem tipoSubItem = TipoSubItem.valueOf(subResolucion.getTypeField());
			   switch(tipoSubItem){
			     case text:
			     {
			    	    final LinearLayout elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
			    		EditText edtSubItem = (EditText)elem.findViewById(R.id.edtDesSubItemText);
			    		edtSubItem.setHint(resolucion.getResolutionType());
				
			    		elem.setVisibility(View.GONE);
			    		itemForm.setLnlCampo(elem);
			    		itemForm.setTipo(tipoSubItem.name());
			    		itemForm.setEdtDescripcionText(edtSubItem);
			    		itemForm.setIdSubItem(subResolucion.getIdSubResolutionType());
			    		RelSubResolucion relSubResolucion = DaoRelSubTypeResolution.getRelSubResolucion(getActivity(), idTrabajo, resolucion.getIdResolutionType(), subResolucion.getIdSubResolutionType());
			    		if(relSubResolucion!=null){
			    			edtSubItem.setText(relSubResolucion.getLabelField());
			    		}
			    		mTableLayoutResolution.addView(elem);
			    		break;
			     }
			     case combobox:
			    	    final LinearLayout elem2 = (LinearLayout) inflater.inflate(R.layout.sub_item_combobox, null);
			    		final Spinner spDes = (Spinner)elem2.findViewById(R.id.spDesSubItenCombo);
			    		
			    		
						// Spinner options are all sub-resolutions sharing this resolution id; slot
						// 0 holds the prompt, as in the event spinner.
						List<SubResolucion> listSubResolucions=DaoSubResolution.getListSubResolucionsIdResolution(getActivity(), subResolucion.getIdResolutionType());
						String[] listaTipoPunto = new String[listSubResolucions.size()+1];
						listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
						
						
						int cont2=1;
						for (SubResolucion tipoPunto : listSubResolucions) {
							listaTipoPunto[cont2] = tipoPunto.getLabelField();
							cont2++;
						}
						
						ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
								getActivity(), R.layout.spinner_item, listaTipoPunto);
						adapter_state
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spDes.setAdapter(adapter_state);
			    		elem2.setVisibility(View.GONE);
			    		itemForm.setLnlCampo(elem2);
			    		itemForm.setTipo(tipoSubItem.name());
			    		itemForm.setSpSeleccion(spDes);
			    		
			    		for(SubResolucion sub_Resolucion:listSubResolucions){
			    			RelSubResolucion relSubResolucion = DaoRelSubTypeResolution.getRelSubResolucion(getActivity(), idTrabajo, resolucion.getIdResolutionType(), sub_Resolucion.getIdSubResolutionType());
							if(relSubResolucion!=null){
			    				for(int cont=0;cont<listSubResolucions.size();cont++){
			    					if(relSubResolucion.getLabelField().equals(listSubResolucions.get(cont).getLabelField())){
			    						spDes.setSelection(cont+1);
			    					}
			    				}
			    			}
			    		}
			    		mTableLayoutResolution.addView(elem2);
			    		break;
			   }
		   }
		
	   }
	   // Appended before the pre-check so the checkbox listener's get(position) succeeds.
	   mEntItemFormResolution.add(itemForm);
	   if(relTipoResolucion!=null){
			 cbxOpcion.setChecked(true);
		 }
		 
	}
	
	
	
	
	/**
	 * Restores a draft into the form. The outcome comes from isFinalizado: finalized shows all
	 * sections except foreign events, and rejected shows all except coverage. In each branch,
	 * loadFirmData runs before the signature restore below, because the stored description is
	 * searched in the dataFirm array it loads.
	 */
	private void loadEraser(){
		if(mCheck.isFinalizado()){
			
			
			this.allViewField(true);
			this.loadFirmData(false);
			mLinearLayoutEvent.setVisibility(View.GONE);
			mCheckBoxFinalized.setChecked(true);
			
		}else{
			this.allViewField(true);
			
			this.loadFirmData(true);
			mCheckBoxOffcast.setChecked(true);
			mLinearLayoutDataCoverage.setVisibility(View.GONE);
		}
		
		
		
		// In current-client mode the name was already set from the work order in initVar;
		// otherwise the stored name is shown and made editable.
		if(mCheck.isClienteActual()){
			mCheckBoxClientCurrent.setChecked(true);
			mEditTextNameAllClient.setEnabled(false);
			
		}else{
			mEditTextNameAllClient.setText(mCheck.getNomCliente());
			mCheckBoxClientCurrent.setChecked(false);
			mEditTextNameAllClient.setEnabled(true);
			
		}
		
		
		mEditTextEmailClient.setText(mCheck.getCorreoCliente());
		mEditTextDNI.setText(mCheck.getCiCliente());
		// Without a drawn signature, the spinner is set to the index whose label equals the stored
		// description; if none matches, the adapter's default selection remains.
		if(!mCheck.isFirmaCliente()){
			if(mCheck.getDesFirma()!=null){
				for(int cont=0;cont<dataFirm.length;cont++){
					if(mCheck.getDesFirma().equals(dataFirm[cont])){
						mSpinnerTypeFirm.setSelection(cont);
					}
				}
			}
			
		}else{
			// A stored bitmap restores existFirm, so a later save writes the bitmap again rather
			// than the spinner text.
			mBitmapFirmClient = mCheck.getBmFirmaCliente();
			existFirm=true;
			mImageViewFirmClient.setImageBitmap(mBitmapFirmClient);	
				
		}
		
		
		
		
		// Coordinates are restored only when both text values are stored; otherwise the location
		// fields stay empty and checkDataForm will ask for a location.
		if(mCheck.getLatitudText()!=null&&mCheck.getLongitudText()!=null){
			mTextViewLongitude.setText(mCheck.getLongitudText());
			mTextViewLatitud.setText(mCheck.getLatitudText());
		}
		mTextViewComment.setText(mCheck.getComment());
	
		this.verifyImageSave();
	}
	
	/**
	 * Selects items_tipo_firma_visit_tp for rejected visits and items_tipo_firma for finalized
	 * ones, and replaces the spinner adapter, which also triggers the spinner's selection
	 * listener.
	 */
	private void loadFirmData( boolean noSabeFirmar ){
			if(noSabeFirmar)
				dataFirm = getResources().getStringArray(R.array.items_tipo_firma_visit_tp);
			else 
				dataFirm = getResources().getStringArray(R.array.items_tipo_firma);
			
	
			ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, dataFirm);
			adapter_state
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerTypeFirm.setAdapter(adapter_state);
			
		
	}
	
	/**
	 * Shows the placeholder signature drawable and clears existFirm; mBitmapFirmClient is kept,
	 * but saves ignore it while existFirm is false.
	 */
	private void reestablishFirm(){
		Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_firma);
		mImageViewFirmClient.setImageBitmap(bm);
		existFirm = false;
		
	}
	
	/**
	 * The callback is handed over through ActivityFirma's static setter before the activity
	 * starts. Accept stores and shows the bitmap and sets existFirm. Cancel clears the bitmap and
	 * existFirm. Both callbacks drop the listener reference.
	 */
	public void showFormClient(){
		mListenerFirma = new OnListenerFirma(){

			@Override
			public void onCancel() {
				existFirm =false;
				mListenerFirma=null;
				mBitmapFirmClient=null;
				
			}

			@Override
			public void onAceptFirma(Bitmap bitmap) {
				existFirm = true;
				mBitmapFirmClient = bitmap;
				mImageViewFirmClient.setImageBitmap(bitmap);
				mListenerFirma=null;
				
			}
			
		};
		
		Intent intent = new Intent(getActivity(),ActivityFirma.class);
		ActivityFirma.setlistenerFirma(mListenerFirma);
		startActivity(intent);
	}
	
	/**
	 * Opens the map dialog centred on the coordinates stored in mCheck, with Conexion.RADIO_150 as
	 * the radius argument. A picked location is written into the latitude and longitude views as
	 * plain decimal text, which saveData later copies into mCheck. Both callbacks close the
	 * dialog.
	 */
	private void getLocation(){
		mListenerMiUbicacion = new OnListenerMiUbicacion(){

			@Override
			public void onMiUbicacion(Location location) {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
				mTextViewLatitud.setText(location.getLatitude()+"");
				mTextViewLongitude.setText(location.getLongitude()+"");
				
			}

			@Override
			public void onCancel() {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
				
			}
			
		};
		
		FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMap = new DialogFragmentMap();
		
		Location locationRef = new Location("");
		locationRef.setLongitude(mCheck.getLongitude());
		locationRef.setLatitude(mCheck.getLatitude());
		
		DialogFragmentMap.setListenerUbicacion( mListenerMiUbicacion, true, locationRef, Conexion.RADIO_150 );
		dlgDialogFragmentMap.show(fm, "dlgMap");
	}
	
	/**
	 * Copies the client, signature, location and comment fields into mCheck and sets the job's
	 * state. eraser true marks a draft and leaves the status alone. eraser false with send true
	 * sets PENDIENTE and ends in a send. eraser false with send false sets EN_ESPERA and finishes
	 * the activity. The finalized flag chooses which checklist is persisted.
	 */
	private void saveData( boolean finalized, boolean eraser, boolean send){
		mCheck.setNomCliente(mEditTextNameAllClient.getText().toString());
		mCheck.setCiCliente(mEditTextDNI.getText().toString());
		mCheck.setCorreoCliente(mEditTextEmailClient.getText().toString());
		mCheck.setClienteActual(mCheckBoxClientCurrent.isChecked());
		// With no accepted signature, the spinner's current label is stored as the signature
		// description.
		if(!existFirm){
			mCheck.setFirmaCliente(false);
			mCheck.setDesFirma(mSpinnerTypeFirm.getSelectedItem().toString());
		}else{
			mCheck.setBmFirmaCliente(mBitmapFirmClient);
			mCheck.setFirmaCliente(true);
		}
		
		// Both coordinate views must be non-empty, otherwise mCheck keeps its earlier coordinates.
		if(!mTextViewLatitud.getText().toString().equals("")&&!mTextViewLongitude.getText().toString().equals("")){
			mCheck.setLongitudText(mTextViewLongitude.getText().toString().trim());
			mCheck.setLatitudText(mTextViewLatitud.getText().toString().trim());
		}
		
		
		
		mCheck.setComment(mTextViewComment.getText().toString());
		
		if(!eraser){
			
			
			
			if(send){
				// Both the ordinal and the name of the EstadoForm value are stored on the job.
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
			}else{
				mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
			}
			
			mTrabajo.setGuardadoBorrador(false);
		}else{
			mTrabajo.setGuardadoBorrador(true);
			
		}
		if(finalized){
			this.savefinalized(eraser,send,mCheck);
		}else{
			this.saveRejected(eraser,send,mCheck);
		}
		
	}
	
	
	/**
	 * Persists a rejected outcome. All event relations and sub relations for this job are deleted
	 * first and the checked ones re-inserted, so unticked events disappear from storage. Photos,
	 * the job and the LteVerify row are then written, and for non-drafts the method either sends
	 * or finishes.
	 */
	private void saveRejected(boolean eraser, boolean send, LteVerify instalacion){
		instalacion.setFinalizado(false);
		
		int cont=0;
		DaoRelTipoAjeno.deleteItems(getActivity(), idTrabajo);
		DaoRelSubTipoEventoAjeno.deleteItems(getActivity(), idTrabajo);
		for(EntItemForm item:mEntItemFormsEvent){
			
			// cont advances for every entry, checked or not, so mListEventosAjenos.get(cont) is
			// the event of this row.
			if(item.getCbxOpcion().isChecked()){
				EventosAjenos eventoAjeno=mListEventosAjenos.get(cont);
				RelTipoEvenoAjeno rel = new RelTipoEvenoAjeno();
				rel.setIdProblemaAjeno(eventoAjeno.getId_non_system_failure());
				rel.setProblemaAjeno(eventoAjeno.getNon_system_failure());
				rel.setIdTrabajo(idTrabajo);
				
				// getTipo is null for events built without a sub field, so only rows that have one
				// write a sub relation.
				if(eventoAjeno.isOtherField()&&item.getTipo()!=null){
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubTipoEventoAjeno relSubTipoFalla = new RelSubTipoEventoAjeno();
					switch(subItem){
					   case text:
						   relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());						   
						   relSubTipoFalla.setIdSubEventoAjeno(item.getIdSubItem());
						   relSubTipoFalla.setIdTrabajo(idTrabajo);
						   relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
						   relSubTipoFalla.setIdSubEventoAjeno(item.getIdSubItem());
						   DaoRelSubTipoEventoAjeno.saveRelSubTipoEventoAjeno(getActivity(), relSubTipoFalla);
					    break;
					   // The sub-event id is found by looking up the selected label for this
					   // event; the sub relation is saved only when that lookup returns a row,
					   // while the parent relation below is saved regardless.
					   case combobox:
						   relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
						   relSubTipoFalla.setIdTrabajo(idTrabajo);
						   relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
						   SubEventosAjenos subEventoItem = DaoSubForeignEvent.getSubForeignEventLabel(getActivity(), item.getSpSeleccion().getSelectedItem().toString(), eventoAjeno.getId_non_system_failure());
						   if(subEventoItem!=null){
							   Log.e("Select", subEventoItem.toString());
							   relSubTipoFalla.setIdSubEventoAjeno(subEventoItem.getIdSubNonServiceFailure());
							   
							   
							   DaoRelSubTipoEventoAjeno.saveRelSubTipoEventoAjeno(getActivity(), relSubTipoFalla);
						   }
					   break;
					}
				}
			
				Log.i("relEventoAjeno", rel.toString());

				DaoRelTipoAjeno.saveRelTipoAjeno(getActivity(), rel);
			}
			cont++;
		}
		instalacion.setComment(mTextViewComment.getText().toString());
		instalacion.setFechaFinalizacion(UtilFecha.fechaActual());
		
		// Photos, the job row and the LteVerify row are written in every mode, drafts included.
		DaoFotografia.saveListImage( getActivity(), listPathImages, mCheck.getIdLteVerify(), mTrabajo, TipoFormulario.IFIXED_VERIFY_SALE.ordinal() );
		DaoTrabajo.update(getActivity(), mTrabajo);
		DaoLteVerify.updateLteRequestCheck(getActivity(), instalacion, DaoLteVerify.queryID(mCheck.getIdLteVerify()));
		
		
		if(!eraser){
			if(send){
				this.actulizarLista();
			}else{
				this.actualizar();
				
			}
		}
		
		
	}
	
	
	/**
	 * Persists a finalized outcome with the same delete-then-reinsert scheme for resolutions and
	 * sub resolutions, indexed by cont against mListResolution. It then sets coverage and indoor
	 * flags for non-drafts and rewrites client and signature data before writing photos, job and
	 * LteVerify.
	 */
	private void savefinalized(boolean eraser, boolean send, LteVerify instalacion){
		instalacion.setFinalizado(true);
		DaoRelTipoResolucion.deleteItems(getActivity(), idTrabajo);
		DaoRelSubTypeResolution.deleteItems(getActivity(), idTrabajo);
		int cont=0;
		for(EntItemForm item:mEntItemFormResolution){
			
			if(item.getCbxOpcion().isChecked()){
				Resolucion resolucion = mListResolution.get(cont);
				RelTipoResolucion rel = new RelTipoResolucion();
				rel.setIdResolucion(resolucion.getIdResolutionType());
				rel.setResolucion(resolucion.getResolutionType());
				rel.setIdTrabajo(idTrabajo);
				
				if(resolucion.isOtherField()&&item.getTipo()!=null){
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubResolucion relSubTipoFalla=  new RelSubResolucion();
					switch(subItem){
					   case text:
						   relSubTipoFalla.setIdResolucion(resolucion.getIdResolutionType());						   
						   relSubTipoFalla.setIdSubResolucion(item.getIdSubItem());
						   relSubTipoFalla.setIdTrabajo(idTrabajo);
						   relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
						   relSubTipoFalla.setIdSubResolucion(item.getIdSubItem());
						   DaoRelSubTypeResolution.saveRelTypeResolution(getActivity(), relSubTipoFalla);
					    break;
					   case combobox:
						   relSubTipoFalla.setIdResolucion(resolucion.getIdResolutionType());
						   relSubTipoFalla.setIdTrabajo(idTrabajo);
						   relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
						   SubResolucion subEventoItem = DaoSubResolution.getSubResolutionIdResolutionDescription(getActivity(), resolucion.getIdResolutionType(), item.getSpSeleccion().getSelectedItem().toString());
						   if(subEventoItem!=null){
							   Log.e("Select", subEventoItem.toString());
							   relSubTipoFalla.setIdSubResolucion(subEventoItem.getIdSubResolutionType());
							   DaoRelSubTypeResolution.saveRelTypeResolution(getActivity(), relSubTipoFalla);
						   }
					   break;
					}
				}
			
				Log.i("relResolution", rel.toString());

				DaoRelTipoResolucion.saveRelTypeResolution(getActivity(), rel);
			}
			cont++;
		}
		
		// Non-draft saves are only reached after checkDataForm has required a coverage answer for
		// a finalized form, and an indoor/outdoor answer when coverage is "yes".
		if(!eraser){
			if(mRadioButtonSelectCoverage.getText().toString().equals(getString(R.string.si))){
				instalacion.setHasCoverage(true);
			}else{
				instalacion.setHasCoverage(false);
			}
		
			// The indoor flag is written only when there is coverage; otherwise the record keeps
			// whatever indoor value it had.
			if(instalacion.isHasCoverage()){
				
				if(mRadioButtonSelectIO.getText().toString().equals(getString(R.string.indoor))){
					instalacion.setIndoor(true);
				}else{
					instalacion.setIndoor(false);
				}
			}
		}
		
		
			 instalacion.setClienteActual(mCheckBoxClientCurrent.isChecked());
			 instalacion.setNomCliente(mEditTextNameAllClient.getText().toString());
			 instalacion.setCiCliente(mEditTextDNI.getText().toString());
			 instalacion.setCorreoCliente(mEditTextEmailClient.getText().toString());
		
		if(!existFirm){
			instalacion.setFirmaCliente(false);
			instalacion.setDesFirma(mSpinnerTypeFirm.getSelectedItem().toString());
		}else{
			instalacion.setBmFirmaCliente(mBitmapFirmClient);
			instalacion.setFirmaCliente(true);
		}
		
		instalacion.setComment(mTextViewComment.getText().toString());
		instalacion.setFechaFinalizacion(UtilFecha.fechaActual());
		Log.e("UpdateData", instalacion.toString());
		DaoFotografia.saveListImage( getActivity(), listPathImages, mCheck.getIdLteVerify(), mTrabajo, TipoFormulario.IFIXED_VERIFY_SALE.ordinal() );
		DaoTrabajo.update(getActivity(), mTrabajo);
		DaoLteVerify.updateLteRequestCheck(getActivity(), instalacion, DaoLteVerify.queryID(mCheck.getIdLteVerify()));
		
		if(!eraser){
			if(send){
				this.actulizarLista();
			}else{
				this.actualizar();
				
			}
		}
	}
	
	
	/**
	 * ENVIANDO LISTA DE TRABAJOS
	 */
	public void actulizarLista() {
		// Wraps the send result into a Message whose obj is the TipoMensaje name, so
		// handlerMensaje processes it on its own looper thread; the listener field is cleared
		// after posting.
		mAuditoriaEnviado = new OnListenerTrabajoEnviado(){

			@Override
			public void onEnviado( TipoMensaje tipo ) 
			{
				Message message = new Message(); 
				message.obj = tipo.name();
				handlerMensaje.sendMessage( message );
				mAuditoriaEnviado = null;
			}  
		}; 
	
		// A fresh sender is reset, given the activity and the check and job ids, then started with
		// the listener above.
		SendLteCheckSale enviarAuditoria = new SendLteCheckSale();
		enviarAuditoria.reset();
		enviarAuditoria.setActivity( getActivity());		
		enviarAuditoria.setVariablesIntalacion(mCheck.getIdLteVerify(), mTrabajo.getId_trabajo());	
		
		enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado );
	}
	
	/**
	 * Refreshes the form list through ActivityFormulario's static method and closes the hosting
	 * activity.
	 */
	public void actualizar() 
	{					
		
			ActivityFormulario.actualizar();
			getActivity().finish();
	}
	
	
	/**
	 * Maps the send outcome to a toast. If the fragment is no longer attached, only AUDITADO
	 * refreshes the list, and nothing else happens. Each failure type raises intentosEnvio;
	 * success shows the sent message and finishes the activity through actualizar.
	 */
	Handler handlerMensaje = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String nombreTipo = (String)msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf( nombreTipo );
			if( getActivity() == null )
			{
				if( tipo == TipoMensaje.AUDITADO )
					ActivityFormulario.actualizar();
				return;
			}
			switch( tipo )
			{
				case SERVIDOR_CAIDO:
				{
					Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
					intentosEnvio++;
				} break;
				case SIN_INTERNET:
				{
					Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
					intentosEnvio++;
				} break;
				case ENVIADO_ERROR: 
				{
					Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
				
					// A Conexion.MENSAJE_ERROR equal to the fixed session text shows the login
					// toast; any other non-empty message is shown with UtilUsuario.verDialogHora.
					if( Conexion.MENSAJE_ERROR.equals("Sesión inválida"))
					{
						Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
					}
					else
					{
						if( !Conexion.MENSAJE_ERROR.equals("") )
							UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
					}
					intentosEnvio++;
				}break;
				case SIN_SESSION: 
				{
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
					intentosEnvio++;
				}break;
				case AUDITADO:
				{
					Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
					if( mAuditoriaEnviado != null )
						mAuditoriaEnviado.onEnviado(tipo );
					Log.i("TIPO", nombreTipo);
					actualizar();
				} break; 
				case ERROR_TIEMPO:
						Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
						intentosEnvio++;
					break;
			}
		}
	};
	
	
	/**
	 * Validates before offering save or send. One of finalized or rejected must be checked.
	 * Finalized additionally needs a coverage answer, and an indoor/outdoor answer when the answer
	 * is "yes". Both outcomes then proceed only when the signature type is "no aplica" or
	 * UtilForm.verificarDatosCliente returns false, and a latitude must be present. The result of
	 * VerificarInternet.verificaConexion is passed as verDialogGuar's last argument.
	 */
	private void checkDataForm(){
		
		if(!mCheckBoxFinalized.isChecked()&&!mCheckBoxOffcast.isChecked()){
			UtilMensaje.mensaje( getActivity(), R.string.msg_seleccionar_tipo_finalinalizado );
			return;
		}else if(mCheckBoxFinalized.isChecked()){
			String message;
			
			// Each unanswered question shows a message and stops here, since no later branch runs.
			if(mRadioButtonSelectCoverage==null){
				 message = "Responder si se tiene cobertura";
				UtilMensaje.mensaje(getActivity(), message);
				
			}else if(mRadioButtonSelectCoverage.getText().toString().equals(getString(R.string.si))&&mRadioButtonSelectIO==null){
				 message = "Responder si es INDOOR - OUTDOOR";
				UtilMensaje.mensaje(getActivity(), message);
			}else{
				// When this condition is false nothing further happens here.
				if(mSpinnerTypeFirm.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica)) || !UtilForm.verificarDatosCliente(mCheckBoxClientCurrent, mEditTextNameAllClient, mEditTextDNI, existFirm, mSpinnerTypeFirm, getActivity())){
					
					if(mTextViewLatitud.getText().toString().equals("")){
						UtilMensaje.mensaje( getActivity(), R.string.msg_ubicacion_no_encontrada );
						return;
					}else{
						if(VerificarInternet.verificaConexion(getActivity(), true)){
							verDialogGuar(true, false,"Desea enviar datos o guardalos en el dipositivo",true);
						}else{
							verDialogGuar(true, false,"Desea enviar datos o guardalos en el dipositivo",false);
						}
					}
				}
				
			}
			
		}else{
			
			// The rejected path skips the coverage questions and applies only the signature and
			// location checks.
			if(mSpinnerTypeFirm.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica)) || !UtilForm.verificarDatosCliente(mCheckBoxClientCurrent, mEditTextNameAllClient, mEditTextDNI,existFirm, mSpinnerTypeFirm, getActivity())){
				
				if(mTextViewLatitud.getText().toString().equals("")){
					UtilMensaje.mensaje( getActivity(), R.string.msg_ubicacion_no_encontrada );
					return;
				}else{
					if(VerificarInternet.verificaConexion(getActivity(), true)){
						verDialogGuar(false, false, "Desea enviar datos o guardalos en el dipositivo", true);	
					}else{
						verDialogGuar(false, false, "Desea enviar datos o guardalos en el dipositivo",false);	
	
					}
				}
				
			}	
		}
	}
	
	
	/**
	 * First prompt: "send" leads to a send confirmation, and "save" (onCancelar with accion true)
	 * leads to a save confirmation, both through verDialogEjecutarAccion. The save option is
	 * hidden when there is no connection.
	 */
	public void verDialogGuar( final boolean finalizar, final boolean borrador, String mensaje, final boolean sinInternet )
	{
		mDialogInf = new OnListenerDialogInf() {
			
			@Override
			public void onCancelar(boolean accion) {
				dlgInf.cancel();
				mDialogInf = null;
				if(accion)
					verDialogEjecutarAccion( finalizar, borrador, getActivity().getResources().getString( R.string.msg_accion_guardar), sinInternet, false );
				
			}
			
			@Override
			public void onAceptar() {
				dlgInf.cancel();
				mDialogInf = null;
				verDialogEjecutarAccion( finalizar, borrador, getActivity().getResources().getString( R.string.msg_accion_enviar), sinInternet, true );
				
			}
		};
		boolean verGuardar = true;
		String mensajeActual = "Enviar los datos ingresados";
		// after several failed sends the save option is hidden and the given message is shown
		if( intentosEnvio > 3 ){	
			verGuardar = false;
			mensajeActual = mensaje;
		}
		if(!VerificarInternet.verificaConexion(getActivity(), true))
			verGuardar = false;
		
		// The last flag carries verGuardar, and the flag before it is the negation of sinInternet.
		dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString( R.string.opcion ), mensajeActual, getActivity().getResources().getString( R.string.guardar ), getActivity().getResources().getString( R.string.enviar ), sinInternet ? false : true, mDialogInf, verGuardar );
		dlgInf.show();
	}
	
	/**
	 * Yes/no confirmation. On yes, a send goes through verificarEnvio, while a save calls saveData
	 * with send false. From checkDataForm borrador is false, so a save marks the job EN_ESPERA and
	 * finishes the activity.
	 */
	public void verDialogEjecutarAccion( final boolean finalizar, final boolean borrador, String mensaje, boolean sinInternet, final boolean tipoGuardado ){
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
				if( tipoGuardado ){
					verificarEnvio(finalizar, borrador, true );
				}else{
					
					
					saveData(finalizar, borrador,false );
					
				}
					
			}
		};
		
		dlgInf = new DialogInformacion( getActivity(), getActivity().getResources().getString( R.string.opcion ), mensaje, getActivity().getResources().getString( R.string.no ), getActivity().getResources().getString( R.string.si ), false, mDialogInf,false);
		dlgInf.show();
		
	}
	
	/**
	 * On a connection that Connectivity does not report as fast, a warning dialog asks before
	 * sending; confirming or a fast connection both call saveData with send true.
	 */
	public void verificarEnvio(final boolean finalizar, final boolean borrador, final boolean enviarWS){
		
		if(!Connectivity.isConnectedFast(getActivity())){
			mListenerDialogInf = new OnListenerDialogInf() {
				
				@Override
				public void onCancelar(boolean accion) {
					mListenerDialogInf=null;
					dlgInf.cancel();
					
				}
				
				@Override
				public void onAceptar() {
					mListenerDialogInf=null;
					dlgInf.cancel();
					saveData(finalizar, borrador, true);
				}
			};
			dlgInf = new DialogInformacion( getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar", false, mListenerDialogInf, false);
			dlgInf.show();
		}else{
			saveData(finalizar, borrador, true);
		}
	}
	
	/**
	 * Loads the photos stored for this job, check and form type, and appends each path to both
	 * parallel lists with an empty comment before showing the gallery.
	 */
	private void verifyImageSave(){
		
		List<Fotografias> list = DaoFotografia.getListFotos(getActivity(), idTrabajo, mCheck.getIdLteVerify(), TipoFormulario.IFIXED_VERIFY_SALE.ordinal());
		if(list.size()>0){
			
			for(Fotografias item:list){
				
				File file = new File(item.getRutaFoto());
				listFileImages.add(file);
				
				PathCommet pathCommet = new PathCommet();
				pathCommet.setComment("");
				pathCommet.setPathImage(item.getRutaFoto());
				listPathImages.add(pathCommet);
				
			}
			this.loadGallery();
		}
	
	}
	
	/**
	 * Rebuilds the gallery from the photo list; tapping a thumbnail opens DialogImagen at that
	 * index.
	 */
	public void loadGallery(){
		
		images = new File[listFileImages.size()];
		for(int cont=0;cont<listPathImages.size();cont++){
			
			images[cont]= listFileImages.get(cont);
		}
		
		mGallery.setAdapter(new GalleryAdapter(getActivity(), images));
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		      
				showDialogImagen(position);
		    
		    }
		  });
		
	}
	
	
	
	/**
	 * Opens the image dialog. When it reports the current images, every stored path missing from
	 * the returned array is queued for deletion, and both lists are rebuilt from the array.
	 * Example: paths A, B, C and a returned array of A, C queue B, and the lists become A, C. Then
	 * the gallery reloads and the queued paths are deleted.
	 */
	public void showDialogImagen(final int position){
	
			mListenerImagenes = new OnListenerImagenes() {

				@Override
				public void onImagenesActuales(File[] imagenesNuevas,
						List<PathCommet> listPathCommetss,boolean isChange) {
					Log.e("SIZE imagenesNuevas",imagenesNuevas.length+"");
					Log.e("SIZE listPathCommetss",listPathCommetss.size()+"");
					
					boolean eliminarFoto=false;
					int dim = imagenesNuevas.length;
					for( PathCommet ruta : listPathImages)
					{
						eliminarFoto=true;
						for( int i = 0; i < dim; i++ )
						{
							if(ruta.getPathImage().equals(imagenesNuevas[i].getAbsolutePath())){
								eliminarFoto=false;
							}
						}
						if(eliminarFoto){
							listEliminarfoto.add(ruta.getPathImage());
						}
					}					
					
					
					images = new File[imagenesNuevas.length];
			
					images=imagenesNuevas;
					listFileImages=new ArrayList<File>();
					int longitud = imagenesNuevas.length;
					
					 listPathImages=new ArrayList<PathCommet>();
					for(int cont=0;cont<longitud;cont++){
						listFileImages.add(images[cont]);
						PathCommet pathCommet = new PathCommet();
						pathCommet.setComment("");
						pathCommet.setPathImage(images[cont].getAbsolutePath());
						listPathImages.add(pathCommet);
					}
					
					dglFotos.cancel();
					loadGallery();
					eliminarFotos();
					mListenerImagenes = null;
					
				}

				@Override
				public void onCerrar(boolean isChange) {
					dglFotos.cancel();
					mListenerImagenes = null;
					
				}

			};

			dglFotos = new DialogImagen(getActivity(), images, position,
					 mListenerImagenes,  true,listPathImages,true);
			dglFotos.show();

		
	}
	
	/**
	 * Deletes the queued photo rows for this job; an empty queue skips the DAO call.
	 */
	public void eliminarFotos(){
		
		Log.e("DELETE IMAGES", listEliminarfoto.size()+"");
		if(!listEliminarfoto.isEmpty()){
			DaoFotografia.deleteImages(getActivity(), listEliminarfoto, idTrabajo);
		}
		
	}
	
	/**
	 * Adds a photo only if the file exists on disk, appending to both parallel lists so they stay
	 * the same length before the gallery reloads.
	 */
	public void addImage(String rutaFoto){
		File file = new File(rutaFoto);
		if(file.exists()){
			
			listFileImages.add(file);
			PathCommet pathCommet = new PathCommet();
			pathCommet.setComment("");
			pathCommet.setPathImage(rutaFoto);
			listPathImages.add(pathCommet);
			
			this.loadGallery();
		}
	}
	
	/**
	 * Opens the comment editor prefilled with the current comment; accepting writes it into
	 * mTextViewComment, which every save reads into the LteVerify record.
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
				mTextViewComment.setText( comentario );
				dlgComentario.cancel();
				mListenerComentario = null;
				UtilUsuario.ocultarTeclado( getActivity() );
			}
		};
		
		dlgComentario = new DialogComentario( getActivity(), mTextViewComment.getText().toString() , getResources().getString( R.string.comentario), mListenerComentario );
		dlgComentario.show();
	}
	
	/* Guardar estado de la actividad */
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		// Only the job id is kept; on recreation onActivityCreated reloads the records from the
		// database using it.
		super.onSaveInstanceState( outState );
		outState.putLong( Conexion.str_ID_TRABAJO, idTrabajo );
	}

	
}
