/*
 * Shows a stored LTE installation record as a read-only detail screen. It takes an installation id
 * from the saved state or the arguments, loads the installation and its job from the local DAOs,
 * and fills the header, technician, client, signature, location, photo gallery and equipment rows.
 * It then shows either the finalized section or the rejected section. Editing and capture controls
 * are hidden or disabled. When the job state is 2, a send button runs this chain: connection
 * check, optional slow-network warning, confirmation, then SendInstallLte. The result comes back
 * through a Handler that shows a message and, on success, refreshes the detail activity and
 * finishes it.
 */
package com.zenlavia.solutionviva.mod.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.solutionviva.ActivityDetalleForm;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstallLte;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.dao.DaoEquimentCPE;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoInstallLte;
import com.zenlavia.solutionviva.database.dao.DaoRelPartEquiment;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.addsend.SendInstallLte;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemArticleLte;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Built through newInstance so that the installation id argument is present when onActivityCreated
 * reads it.
 */
public class FragmentDetailInstallLte extends Fragment{

	private View mView;
	
	private LinearLayout mLinearLayoutCaptureSignal;
	private LinearLayout mLinearLayoutDetail;
	private LinearLayout mLinearLayoutEvent;
	private LinearLayout mLinearLayoutMaterial;
	
	private TextView mteTextViewLcationDevice;
	
	private LinearLayout linearLayoutArticleLte;
	private LinearLayout linearLayoutDataArticleLte;
	private LinearLayout linearLayoutSubAction;
	private TextView textViewSubAction;
	
	private Button mButtonSend;
	private Button mButtonCaptureStateInit;
	private Button mButtonCaptureStateEnd;
	
	private CheckBox mCheckBoxFinalized;
	private CheckBox mCheckBoxOffcast;
	private CheckBox mCheckBoxDeviceOperable;
	private CheckBox mCheckBoxChangeConnection;
	
	private TextView mTextViewEvent;
	private TextView mTextViewSerial;
	private TextView mTextViewImei;
	private TextView mTextViewMaterial;
	private TextView mTextViewNameAllClient;
	private TextView mTextViewDNI;
	private TextView mTextViewEmailClient;
	private TextView mTextViewDescriptionFirm;
	private TextView mTextViewComment;
	private TextView mTextViewDateSave;
	
	private ImageView mImageViewFirm;
	private ImageView mImageViewStateEnd;
	private ImageView mImageViewStateInit;
	private Gallery mGallery;
	
	/**
	 * Rebuilt by loadGallery from listFileImages. The same array goes to GalleryAdapter and
	 * DialogImagen, so a gallery position indexes the dialog's image directly.
	 */
	private File[] images;
	/**
	 * Filled in step with listPathImages by verifyImageSave, so index i in both lists refers to
	 * the same stored photo.
	 */
	private List<File> listFileImages;
	private List<PathCommet> listPathImages;
	
    private LinearLayout mLinearLayoutCaptureImage;
    private LinearLayout mLinearLayoutSelectImage;
	
    /**
     * Dialog and send callbacks are kept in fields and set back to null inside their own callbacks
     * once they have run.
     */
    private OnListenerImagenes mListenerImagenes;
    OnListenerDialogInf mListenerDialogInf;
    private OnListenerTrabajoEnviado mAuditoriaEnviado;
	
	private DialogImagen dglFotos;
	DialogInformacion dlgInf;
	
	/**
	 * Kept so that onSaveInstanceState can store it and a recreated fragment reloads the same
	 * record.
	 */
	private long idInstall;
	
	/**
	 * Null when no installation matches idInstall. mTrabajo is then also null and initVar leaves
	 * the content fields at their layout defaults.
	 */
	private InstallLte mInstallLte;
	
	private Trabajos mTrabajo;
	private List<EquiposCPE> mListEquiposCPEs;
	/**
	 * One view holder per equipment row, added in the same order as mListEquiposCPEs.
	 */
	private List<EntItemArticleLte> mListEntArticleLte;
	
	/**
	 * Stores the id under Conexion.str_ID_INSTALACION, the same key that onActivityCreated and
	 * onSaveInstanceState use.
	 */
	public static FragmentDetailInstallLte newInstance(long idInstalacion){
		FragmentDetailInstallLte f = new FragmentDetailInstallLte();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_INSTALACION, idInstalacion);
		
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in mView because initVar finds every child view through it. It
		// is not attached here, since the fragment manager adds the returned view.
		mView =  inflater.inflate(R.layout.fragment_detail_form_install_lte, container, false);
		
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A saved state takes priority over the creation arguments. If neither holds the key,
		// getLong yields 0.
		if(savedInstanceState != null){
			idInstall = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);
		}else{
			idInstall = getArguments().getLong(Conexion.str_ID_INSTALACION);
		}
		mInstallLte = DaoInstallLte.getInstallLteIdLte(getActivity(), idInstall);
		
		// The job is looked up only when an installation was found, so both end up null or both
		// are loaded.
		mTrabajo = mInstallLte != null ? DaoTrabajo.getTrabajo(getActivity(), mInstallLte.getIdTrabajo()) : null;
		// Must run after both records are loaded, because initVar reads mInstallLte and mTrabajo
		// to fill the views.
		initVar();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id alone; the records are reloaded from the DAOs on recreation rather than
		// kept in the bundle.
		outState.putLong(Conexion.str_ID_INSTALACION, idInstall);
	}

	/**
	 * Looks up the views, hides capture controls, fills content only when both records exist, and
	 * then decides send button visibility and wires its click.
	 */
	private void initVar() {
		
		mLinearLayoutCaptureSignal = (LinearLayout) mView.findViewById(R.id.form_detail_install_lte_linearlayout_state_signal);
		mLinearLayoutDetail = (LinearLayout) mView.findViewById(R.id.form_detail_install_lte_linearlayout_detail);
		mLinearLayoutEvent = (LinearLayout) mView.findViewById(R.id.form_detail_install_lte_linearlayout_event);
		mLinearLayoutMaterial = (LinearLayout) mView.findViewById(R.id.form_detail_install_lte_linearlayout_material);
		mButtonSend = (Button) mView.findViewById(R.id.fragment_detail_form_install_lte_button_send);

		TextView textViewNumberForm = (TextView) mView.findViewById(R.id.txtNumFormFI);
		TextView textViewNumberTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		
		TextView textViewNumber = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		TextView textViewNameClient= (TextView) mView.findViewById(R.id.txtNombreComercializadorDatComInsW);
		TextView textViewPhoneReference  = (TextView) mView.findViewById(R.id.txtTelefonoRefDatComInsW);
		TextView textViewCityAsl = (TextView) mView.findViewById(R.id.txtCiudadAslDatComInsW);
		TextView textViewAddress = (TextView) mView.findViewById(R.id.txtDireccionDatComInsW);
		TextView textViewDateComplaint = (TextView) mView.findViewById(R.id.txtFechaIngresoFInstW);
		TextView textViewEntityConsumption = (TextView) mView.findViewById(R.id.txtEntidadConsumoFInstW);
		
		TextView textViewUser = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		TextView textViewUserDNI = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		TextView textViewGroup = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);
		
		mCheckBoxFinalized = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		mCheckBoxOffcast = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
		
		mTextViewEvent = (TextView) mView.findViewById(R.id.form_detail_install_lte_textview_event);
		mTextViewSerial = (TextView) mView.findViewById(R.id.form_detail_install_lte_textview_serial);
		mTextViewImei = (TextView) mView.findViewById(R.id.form_detail_install_lte_textview_imei);
		
		mteTextViewLcationDevice = (TextView) mView.findViewById(R.id.form_detail_install_lte_textview_location_device);
		
		mButtonCaptureStateEnd = (Button) mView.findViewById(R.id.btnFotoEstadoFinFVisitTW);
		mButtonCaptureStateInit = (Button) mView.findViewById(R.id.btnFotoEstadoSenIniFVisitTW);
		
		mImageViewStateEnd = (ImageView) mView.findViewById(R.id.imgFotoEstadoFinFVisitTW);
		mImageViewStateInit = (ImageView) mView.findViewById(R.id.imgFotoEstadoIniFVisitTW);
		
		// Photos are only displayed here, so both state-photo capture buttons are hidden.
		mButtonCaptureStateEnd.setVisibility(View.GONE);
		mButtonCaptureStateInit.setVisibility(View.GONE);
		
		mCheckBoxDeviceOperable = (CheckBox) mView.findViewById(R.id.form_detail_install_lte_checkbox_device_operable);
		mCheckBoxChangeConnection = (CheckBox) mView.findViewById(R.id.form_detail_install_lte_checkbox_change_type_connection);
		
		mTextViewMaterial = (TextView) mView.findViewById(R.id.form_detail_install_lte_textview_material);
		
		mTextViewNameAllClient = (TextView) mView.findViewById(R.id.txtNombreClienteDetalleClieUsu);
		mTextViewDNI = (TextView) mView.findViewById(R.id.txtCiClieDetailClieUsu);
		mTextViewEmailClient = (TextView) mView.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
		mTextViewDescriptionFirm = (TextView) mView.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
		
		mImageViewFirm = (ImageView) mView.findViewById(R.id.imgFimaDetalleClieUsu);
		
		// Created empty before verifyImageSave appends to them. Each call to initVar starts from
		// fresh lists, so photos are not duplicated.
		listFileImages = new ArrayList<File>();
		listPathImages = new ArrayList<PathCommet>();
		
		TextView textViewLatitude = (TextView) mView.findViewById(R.id.txtLatDatDetUbi);
		TextView textViewLongitude = (TextView) mView.findViewById(R.id.txtLonDatDetUbi);
		
		mGallery = (Gallery) mView.findViewById(R.id.glFotografiaFI);
	    mLinearLayoutCaptureImage = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
	    mLinearLayoutSelectImage = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);
	    
	    // Adding photos by camera or picker is hidden on this read-only screen.
	    mLinearLayoutCaptureImage.setVisibility(View.GONE);
	    mLinearLayoutSelectImage.setVisibility(View.GONE);
	    
	    mTextViewComment = (TextView) mView.findViewById(R.id.txtComentarioP);
	    mTextViewDateSave = (TextView) mView.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);
	    
	    
	    linearLayoutArticleLte = (LinearLayout) mView.findViewById(R.id.form_detail_install_lte_linear_layout_article);
	    linearLayoutDataArticleLte = (LinearLayout) mView.findViewById(R.id.form_detail_install_lte_linear_layout_article_list);
	    
	    textViewSubAction = (TextView) mView.findViewById(R.id.form_detail_install_lte_text_view_sub_action);
	    linearLayoutSubAction = (LinearLayout) mView.findViewById(R.id.form_detail_install_lte_linear_layout_sub_action);				    
	    
		
		// Both records must be present. Otherwise every content field keeps its layout default and
		// only the send button logic below runs.
		if(mTrabajo != null && mInstallLte != null){
			textViewNumberForm.setText(mTrabajo.getCodForm());
			textViewNumberTac.setText(mTrabajo.getTac());
			textViewNumber.setText(mInstallLte.getIdCod());
			textViewNameClient.setText(mTrabajo.getCustomerName());
			textViewPhoneReference.setText(mTrabajo.getCustomerPhone());
			// Locality and ASL are joined with a slash; for example "A" and "B" display as "A/B".
			textViewCityAsl.setText(mTrabajo.getCustomerLocality() + "/" + mTrabajo.getCustomerAsl());
			textViewAddress.setText(mTrabajo.getCustomerAddress());
			textViewDateComplaint.setText(mTrabajo.getStartDate());
			textViewEntityConsumption.setText(mTrabajo.getConsumptionEntityId());
			
			TextView textViewDateLimit = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
			TextView textViewTimeRemaining = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);
			
			UtilCont utl = new UtilCont();
			
			// UtilCont derives the limit date and remaining time from the job's maximum attention
			// hours and start date, and writes them into the two text views.
			utl.tiempoRestante(mTrabajo.getMaxHourAtention(),mTrabajo.getStartDate() , textViewDateLimit, textViewTimeRemaining);
			
			
			Usuarios usuario = UtilUsuario.recuperarUsuario(getActivity());
			// Technician data is shown only when the stored user has a name. The user object
			// itself is dereferenced, so recuperarUsuario must not return null here.
			if(usuario.getNomUsuario() != null){
				textViewUser.setText(usuario.getNomUsuario() + " " + usuario.getApeUsuario());
				textViewUserDNI.setText(usuario.getCiUsuario());
				textViewGroup.setText(usuario.getGruUsuario());
			}
			
			// Without a client signature, the signature description text is shown and the image is
			// hidden. With one, the description is hidden and the stored bitmap is shown.
			if(!mInstallLte.isFirmaCliente()){
				mTextViewDescriptionFirm.setText(mInstallLte.getDesFirma());
				mImageViewFirm.setVisibility(View.GONE);
			}else{
				mTextViewDescriptionFirm.setVisibility(View.GONE);
				mImageViewFirm.setImageBitmap(mInstallLte.getBmFirmaCliente());
			}
			
			mTextViewNameAllClient.setText(mInstallLte.getNomCliente());
			mTextViewEmailClient.setText(mInstallLte.getCorreoCliente());
			mTextViewDNI.setText(mInstallLte.getCiCliente());
			
			textViewLatitude.setText(mInstallLte.getLatitud());
			textViewLongitude.setText(mInstallLte.getLongitud());
			
			// Runs after listFileImages and listPathImages are created above, since it appends to
			// them.
			verifyImageSave();
			
			mTextViewComment.setText(mInstallLte.getComment());
			mTextViewDateSave.setText(mInstallLte.getFechaFinalizacion());
			
			// The sub-action row appears only for a non-null, non-empty value; null and "" both
			// hide it.
			if(mTrabajo.getSubAction() != null && !mTrabajo.getSubAction().isEmpty()){
				linearLayoutSubAction.setVisibility(LinearLayout.VISIBLE);
				textViewSubAction.setText(mTrabajo.getSubAction());
			}else{
				linearLayoutSubAction.setVisibility(LinearLayout.GONE);
			}
			
			// Equipment rows are loaded for both outcomes, before the finalized or rejected branch
			// picks which other sections stay visible.
			loadArticleList();
			// Any installation not flagged as finalized is treated as rejected; there is no third
			// display state.
			if(mInstallLte.isFinalizado()){
				loadDataFinalize();
			}else{
				loadDataOffcast();
			}
			
			// The outcome checkboxes only reflect the stored result and cannot be toggled.
			mCheckBoxFinalized.setEnabled(false);
			mCheckBoxOffcast.setEnabled(false);
		}
		
		// The send button appears only when the job exists and its state is exactly 2. Any other
		// state, or a missing job, hides it.
		if(mTrabajo != null && mTrabajo.getEstadoTrab() == 2){
			mButtonSend.setVisibility(View.VISIBLE);
		}else{
			mButtonSend.setVisibility(View.GONE);
		}
		
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts the send chain: verificarConexion, then verificarEnvio, then
				// actulizarLista.
				verificarConexion();
			}
		});
		
		// Disabled in every case, including when the records are missing and the checkboxes keep
		// their layout state.
		mCheckBoxDeviceOperable.setEnabled(false);
		mCheckBoxChangeConnection.setEnabled(false);
	}
	
	
	/**
	 * Finalized view. It hides the event section and fills the device, state photos, materials and
	 * device flags from the installation and its job.
	 */
	private void loadDataFinalize(){
		mLinearLayoutEvent.setVisibility(LinearLayout.GONE);
		linearLayoutArticleLte.setVisibility(LinearLayout.VISIBLE);
		
		mCheckBoxFinalized.setChecked(true);
		
		// Uses the single CPE returned for the job. If there is none, the IMEI and serial views
		// keep their defaults. The view named IMEI is filled from getMac.
		EquiposCPE equipo = DaoEquimentCPE.getEquipoCPE(getActivity(), mTrabajo.getId_trabajo());
		if(equipo != null){
			mTextViewImei.setText(equipo.getMac());
			mTextViewSerial.setText(equipo.getSerial());
		}
		mteTextViewLcationDevice.setText(mInstallLte.getLocationDevice());
		
		
		// A state photo is decoded only when the path is non-null and the file still exists on
		// disk. Otherwise the ImageView keeps its layout image.
		if(mInstallLte.getPathImageStateInit() != null){
			File file = new File(mInstallLte.getPathImageStateInit());
			if(file.exists()){
				Bitmap bm = BitmapFactory.decodeFile(mInstallLte.getPathImageStateInit());
				mImageViewStateInit.setImageBitmap(bm);
			}
		}
		
		if(mInstallLte.getPathImageStateEnd() != null){
			File file = new File(mInstallLte.getPathImageStateEnd());
			if(file.exists()){
				Bitmap bm = BitmapFactory.decodeFile(mInstallLte.getPathImageStateEnd());
				mImageViewStateEnd.setImageBitmap(bm);
			}
		}
		
		// The materials text is assembled by DaoRelPartEquiment from the job's part relations.
		mTextViewMaterial.setText(DaoRelPartEquiment.getTextRelPartesEquipo(getActivity(), mTrabajo.getId_trabajo()));
		
		mCheckBoxDeviceOperable.setChecked(mInstallLte.isDeviceOperable());
		mCheckBoxChangeConnection.setChecked(mInstallLte.isChangeTypeConexion());
		
	}
	
	/**
	 * Rejected view. It keeps the equipment list, hides the signal, detail and material sections,
	 * checks the rejected box and shows the event text for the job.
	 */
	private void loadDataOffcast(){
		
		linearLayoutArticleLte.setVisibility(LinearLayout.VISIBLE);
		mLinearLayoutCaptureSignal.setVisibility(LinearLayout.GONE);
		mLinearLayoutDetail.setVisibility(LinearLayout.GONE);
		mLinearLayoutMaterial.setVisibility(LinearLayout.GONE);
		
		mCheckBoxOffcast.setChecked(true);
		
		mTextViewEvent.setText(DaoRelTipoAjeno.getTextRelTipoEvenoAjeno(getActivity(), mTrabajo.getId_trabajo()));
	}
	
	/**
	 * Copies listFileImages into a new array sized by listPathImages.size(). This relies on
	 * verifyImageSave having grown both lists together. Tapping an item opens the photo dialog at
	 * that position.
	 */
	public void loadGallery(){
		images = new File[listPathImages.size()];
	        
        for(int i = 0; i < listPathImages.size(); i++) {
            images[i] = listFileImages.get(i);
        }
        
        mGallery.setAdapter(new GalleryAdapter(getActivity(), images));
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				showDialogImagen(position);
				
			}
		});
	}
	
	/**
	 * Queries photos by job id, installation id and the IFIXED_INSTALACION form type ordinal. For
	 * each photo, a File and a PathCommet with its comment are appended. With no photos,
	 * loadGallery is not called: the gallery gets no adapter and images stays null.
	 */
	private void verifyImageSave(){
		List<Fotografias> list = DaoFotografia.getListFotos(getActivity(), mTrabajo.getId_trabajo(), mInstallLte.getIdInstallLte(), TipoFormulario.IFIXED_INSTALACION.ordinal());
		Log.e("Dim IMAGES", String.valueOf(list.size()));
		if(list.size() > 0){
			for(Fotografias item: list){
				File file = new File(item.getRutaFoto());
				listFileImages.add(file);
				
				PathCommet pathCommet = new PathCommet();
				pathCommet.setComment(item.getComment());
				pathCommet.setPathImage(item.getRutaFoto());
				
				listPathImages.add(pathCommet);
				
			}
			loadGallery();
		}
	}
	
	/**
	 * Opens DialogImagen on images at the tapped position, with the photo comments. It is reached
	 * only from gallery clicks, which exist only after loadGallery has built images.
	 */
	public void showDialogImagen(int position){
		mListenerImagenes = new OnListenerImagenes() {
			
			@Override
			public void onImagenesActuales(File[] imagenesNuevas,List<PathCommet> listPathCommetss, boolean isChange) {
				dglFotos.cancel();
				mListenerImagenes = null;
			}
			@Override
			public void onCerrar(boolean isChange) {
				dglFotos.cancel();
				mListenerImagenes = null;
			}
		};
		dglFotos = new DialogImagen(getActivity(),images,position,mListenerImagenes,false,listPathImages,true);
		dglFotos.show();
	}
	
	
	/**
	 * There are three outcomes. With no connection, a toast is shown. With a connection that is
	 * not fast, a warning dialog is shown, and its accept button continues to verificarEnvio. With
	 * a fast connection, it continues directly.
	 */
	private void verificarConexion(){
		if(VerificarInternet.verificaConexion(getActivity(),true)){
			if(!Connectivity.isConnectedFast(getActivity())){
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
				
				// This warning appears whenever Connectivity reports a connection that is not
				// fast, whatever the actual network type.
				dlgInf = new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar", false, mListenerDialogInf, false);
				dlgInf.show();
			}else{
				verificarEnvio();
			}
		}else{
			Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Checks the connection again, because time may pass while the warning dialog is open. It then
	 * asks for confirmation; accepting starts actulizarLista.
	 */
	private void verificarEnvio(){
		if(VerificarInternet.verificaConexion(getActivity(),true)){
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
			
			dlgInf = new DialogInformacion(getActivity(), "Enviar", "Desea enviar el formulario?", "Cancelar", "Enviar", false, mListenerDialogInf, false);
			dlgInf.show();
		}else{
			Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
		}
	}
	
	// Receives the send result by enum name and shows the matching message
	Handler handlerMensaje = new Handler(){

		// msg.obj carries a TipoMensaje name posted by the send callback, and valueOf turns it
		// back into the constant; an unknown name would throw IllegalArgumentException.
		@Override
		public void handleMessage(Message msg) {
			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			// When the fragment is detached, there is no context for toasts. Only success is
			// handled, by refreshing the detail activity through its static method.
			if(getActivity() == null){
				if(tipo == TipoMensaje.AUDITADO)
					ActivityDetalleForm.actualizar();
				return;
			}
			switch(tipo){
				case AUDITADO:
					Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
					if(mAuditoriaEnviado != null)
						mAuditoriaEnviado.onEnviado(tipo);
					
					Log.i("TIPO",nombreTipo);
					
					// On success, refreshes the detail activity and finishes it, so the screen is
					// not left showing the pre-send state.
					actualizar();
					return;
				case SIN_INTERNET:
					Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
					return;
				case SIN_SESSION:
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
					return;
				case SERVIDOR_CAIDO:
					Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
					return;
				// After the generic error toast, the server text in Conexion.MENSAJE_ERROR decides
				// the extra feedback. "Sesión inválida" shows the login toast, other non-empty
				// text shows a dialog, and empty text adds nothing. The case falls into default,
				// which only breaks.
				case ENVIADO_ERROR:
					Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
					if(!Conexion.MENSAJE_ERROR.equals("Sesión inválida")){
						if(!Conexion.MENSAJE_ERROR.equals("")){
							UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
						}						
					}else{
						Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
					}
				default:
					break;
			}
		}

	};
	
	/**
	 * Creates a callback that posts the result name to handlerMensaje, so the UI reaction runs on
	 * the handler's thread. It then configures SendInstallLte with the activity and the
	 * installation and job ids before calling executeEnvio.
	 */
	public void actulizarLista(){
		if(VerificarInternet.verificaConexion(getActivity(),true)){
			mAuditoriaEnviado = new OnListenerTrabajoEnviado() {
				@Override
				public void onEnviado(TipoMensaje tipo) {
					Message message = new Message();
					message.obj = tipo.name();
					// Only the enum name travels in the message; handleMessage converts it back
					// with valueOf.
					handlerMensaje.sendMessage(message);
					
					// Cleared right after posting, so the callback holds no reference after one
					// result.
					mAuditoriaEnviado = null;
				}
			};
			SendInstallLte enviarAuditoria = new SendInstallLte();
			enviarAuditoria.reset();
			enviarAuditoria.setActivity(getActivity());
			enviarAuditoria.setVariablesIntalacion(mInstallLte.getIdInstallLte(), mTrabajo.getId_trabajo());
			enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);
			
		}else{
			Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Clears the container first, so a repeated call replaces the rows instead of appending
	 * duplicates. It then adds one row per CPE of the job, in DAO order.
	 */
	private void loadArticleList(){
		linearLayoutDataArticleLte.removeAllViews();
		
		mListEquiposCPEs = DaoEquimentCPE.getListEquipoCPE(getActivity(), mTrabajo.getId_trabajo());
		mListEntArticleLte = new ArrayList<EntItemArticleLte>();
		
		int cont = 0;
		for(EquiposCPE item : mListEquiposCPEs){
			addEquiomentCpe(item, cont);
			cont++;
		}
		
	}
	
	/**
	 * Inflates one read-only equipment row and fills title, code, serial, observation and
	 * verification serial. It disables the inputs, records a holder in mListEntArticleLte and
	 * appends the row to the list container.
	 */
	public void addEquiomentCpe(EquiposCPE articleLte, int position){

		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the row's root layout attributes are not applied;
		// addView gives it default LinearLayout parameters.
		LinearLayout vista = (LinearLayout) vi.inflate(R.layout.item_article_lte, null);
		
		TextView textViewTitle = (TextView) vista.findViewById(R.id.item_article_lte_text_view_title);
		TextView textViewCode = (TextView) vista.findViewById(R.id.item_article_lte_text_view_code);
		TextView textViewSerial = (TextView) vista.findViewById(R.id.item_article_lte_text_view_serial);
		
		TextView textViewObservationCount = (TextView) vista.findViewById(R.id.item_article_lte_text_view_count_observation);
		EditText editTextObservation = (EditText) vista.findViewById(R.id.item_article_lte_edit_text_observation);
		EditText editTextVerifySerial = (EditText) vista.findViewById(R.id.item_article_lte_edit_text_verify_serial);
		CheckBox checkBoxSerial = (CheckBox) vista.findViewById(R.id.item_article_lte_check_box_serial);
		
		textViewObservationCount.setVisibility(TextView.GONE);
		
		
		// A null value and the literal string "null" are treated alike. The title falls back to
		// "Sin descripción", while the other fields just keep their layout text.
		if(articleLte.getDescription()!= null && !articleLte.getDescription().equals("null")){
			textViewTitle.setText(articleLte.getDescription());
		}else{
			textViewTitle.setText("Sin descripción");
		}
		
		if(articleLte.getMac() != null && !articleLte.getMac().equals("null")){
			textViewCode.setText(articleLte.getMac());
		}
		
		if(articleLte.getSerial() != null && !articleLte.getSerial().equals("null")){
			textViewSerial.setText(articleLte.getSerial());
		}
		
		if(articleLte.getObservation() != null && !articleLte.getObservation().equals("null")){
			editTextObservation.setText(articleLte.getObservation());
		}
		
		if(articleLte.getVerificationSerial() != null && !articleLte.getVerificationSerial().equals("null")){
			editTextVerifySerial.setText(articleLte.getVerificationSerial());
		}
		
		// The checkbox shows the stored invalidate flag and is disabled below, so it cannot be
		// changed here.
		checkBoxSerial.setChecked(articleLte.isInvalidate());
		
		EntItemArticleLte item = new EntItemArticleLte();
		
		item.setTextViewTitle(textViewTitle);
		item.setTextViewCode(textViewCode);
		item.setTextViewSerial(textViewSerial);
		item.setEditTextObservation(editTextObservation);
		// The holder keeps the CPE id, so its row can be matched back to the equipment record.
		item.setIdArticleLte(articleLte.getIdEquipoCpe());
		item.setCheckBoxSerial(checkBoxSerial);
		
		editTextObservation.setEnabled(false);
		editTextVerifySerial.setEnabled(false);
		checkBoxSerial.setEnabled(false);
		
		mListEntArticleLte.add(item);
		
		
		linearLayoutDataArticleLte.addView(vista);
	}
	
	/**
	 * Refreshes the detail activity through its static method, then finishes the host. getActivity
	 * must be non-null, which handleMessage checks before reaching this.
	 */
	public void actualizar(){
		ActivityDetalleForm.actualizar();
		getActivity().finish();
	}
	
	
}
