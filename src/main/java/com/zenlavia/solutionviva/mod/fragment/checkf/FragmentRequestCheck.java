/*
 * Shows and edits one LTE coverage check record, found in the local database by the job id passed
 * to newInstance. onActivityCreated reads that id, init binds the views and listeners, and
 * loadData fills the form and locks or unlocks it by the record's state. A map dialog supplies
 * coordinates, which start an address lookup that fills city and address; photos are added through
 * addImage or edited in an image dialog, and the comment dialog edits the observation. On send,
 * checkDataForm validates the form, then either saves and uploads through SendLteRequesCheck,
 * whose result reaches handlerMensaje, or saves the record offline as PENDIENTE_ENVIO and closes
 * the activity. listFileImages and listPathImages are parallel lists and must stay the same length
 * and order.
 */
package com.zenlavia.solutionviva.mod.fragment.checkf;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.dialog.DialogComentario;
import com.zenlavia.solutionviva.dialog.DialogFragmentMapSelectLocation;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.mod.fragment.UtilData;
import com.zenlavia.solutionviva.model.LocationAddress;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.request.RequestLocation;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.addsend.SendLteRequesCheck;
import com.zenlavia.solutionviva.util.DigitalClock;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentRequestCheck extends Fragment {

	/**
	 * Job id used by loadData to load both the Trabajos row and its LteVerify record.
	 */
	private long idTrabajo;
	
	private View mView;
	
	private TextView textViewTac;
	private TextView textViewState;
	private TextView textViewMod;
	private EditText editTextNameClient;
	private EditText editTextReferencePhone;
	private TextView textViewCity;
	
	private TextView textViewAddress;
	private EditText editTextObsAddress;
	private TextView textViewLatitude;
	private TextView textViewLongitude;
	
	private LinearLayout mLineLayoutDataCoverage;
	
	private LinearLayout mLinearLayoutCaptureImage;
	private LinearLayout mLinearLayoutSelectImage;
	
	private Gallery mGallery;
	private List<ItemImage> mListItemImage;
	
	private TextView textViewComment;
	private ImageView imageViewComment;
	
	private TextView textViewAsign;
	private TextView textViewLastComment;
	private TextView textViewDateCurrent;
	private TextView textViewTitleDateCurrent;
	private LinearLayout mLinearLayoutImportant;
	
	private RadioGroup mRadioGroupCoverage;
	private RadioGroup mRadioGroupIO;
	private RadioButton mRadioButtonIndoor;
	private RadioButton mRadioButtonOutdoor;
	private RadioButton mRadioButtonYes;
	private RadioButton mRadioButtonNot;
	
	private DigitalClock mClock;	
	private Button buttonLocation;
	private Button buttonSend;
	
	private DialogComentario dlgComentario;
	private DialogImagen dglFotos;
	private DialogFragmentMapSelectLocation  dlgDialogFragmentMapSelect;
	private DialogInformacion dlgInf;
	
	private Trabajos mTrabajo;
	
	private LteVerify mLteRequestCheck;
	private RequestLocation requestLocation;
	private LocationAddress mLocationAddress;
	
	private OnListenerTrabajoEnviado mListenerTrabajoEnviado;
	
	private OnListenerMiUbicacion mListenerMiUbicacion;
	private OnListenerDialogInf mDialogInf;
	private OnListenerComentario mListenerComentario;
	private OnListenerImagenes mListenerImagenes;
	
	private List<File> listFileImages;
	private List<PathCommet> listPathImages;
	private File[] images;
	
	/**
	 * Stores the id under Conexion.str_ID_TRABAJO, the key onActivityCreated reads when there is
	 * no saved state.
	 */
	public static FragmentRequestCheck newInstance(long id){
		FragmentRequestCheck f = new FragmentRequestCheck();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_TRABAJO, id);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_form_request_check, container, false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A saved state takes precedence over the fragment arguments.
		if(savedInstanceState != null) {
			idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
		} else {
			idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
		}
		
		// init reads views from mView, so it can only run after onCreateView has inflated the
		// layout.
		init();

	}
	
	private void init(){
		textViewTac = (TextView) mView.findViewById(R.id.form_request_check_textview_tac);
		textViewState = (TextView)mView.findViewById(R.id.form_request_check_textview_state);
		textViewMod = (TextView)mView.findViewById(R.id.form_request_check_textview_modification);
		editTextNameClient = (EditText) mView.findViewById(R.id.form_request_check_edittext_name_client);
		editTextReferencePhone = (EditText) mView.findViewById(R.id.form_request_check_edittext_reference_phone);
		textViewCity = (TextView)mView.findViewById(R.id.form_request_check_textview_city);
		
		textViewAddress = (TextView) mView.findViewById(R.id.form_request_check_textview_address);
		editTextObsAddress = (EditText) mView.findViewById(R.id.form_request_check_edittext_obs_address);
		textViewLatitude = (TextView) mView.findViewById(R.id.txtLatitudDatUbi);
		textViewLongitude = (TextView) mView.findViewById(R.id.txtLongitudDatUbi);
		
		mLinearLayoutCaptureImage = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
		mLinearLayoutSelectImage = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);
		
		mClock = (DigitalClock) mView.findViewById(R.id.digitalClockFechFin);
		
		// The lists are created here, before loadData, because loadImageData appends to them.
		listFileImages = new ArrayList<File>();
		listPathImages = new ArrayList<PathCommet>();
		listEliminarfoto = new ArrayList<String>();
		
		mGallery =(Gallery)mView.findViewById(R.id.glFotografiaFI);
		mListItemImage = new ArrayList<ItemImage>();
		
		textViewComment = (TextView)mView.findViewById(R.id.txtComentarioItemCom);
		imageViewComment = (ImageView)mView.findViewById(R.id.imgComentarioItemCom);
		
		textViewAsign = (TextView) mView.findViewById(R.id.form_request_check_textview_asign);
		textViewLastComment = (TextView) mView.findViewById(R.id.form_request_check_textviewlast_comment);
		
		textViewDateCurrent = (TextView) mView.findViewById(R.id.txtFechaFinalizacionFechFin);
		textViewTitleDateCurrent = (TextView) mView.findViewById(R.id.fecha_finalizacion_textview_title);
		
		mLinearLayoutImportant = (LinearLayout)mView.findViewById(R.id.form_request_check_linearlayout_important);
		buttonSend = (Button)mView.findViewById(R.id.fragment_form_request_check_button_send);
		buttonLocation = (Button)mView.findViewById(R.id.btnBuscarUbicacionDatUbi);
		
		mLineLayoutDataCoverage = (LinearLayout) mView.findViewById(R.id.form_request_check_linearlayout_data_coverage);
		mRadioGroupCoverage = (RadioGroup) mView.findViewById(R.id.form_request_check_radiogroup_coverage);
		mRadioGroupIO = (RadioGroup) mView.findViewById(R.id.form_request_check_radiogroup_io);
		mRadioButtonIndoor = (RadioButton) mView.findViewById(R.id.form_request_check_radiobutton_radio_indoor);
		mRadioButtonOutdoor = (RadioButton) mView.findViewById(R.id.form_request_check_radiobutton_radio_outdoor);
		mRadioButtonYes = (RadioButton) mView.findViewById(R.id.form_request_check_radiobutton_radio_si);
		mRadioButtonNot = (RadioButton) mView.findViewById(R.id.form_request_check_radiobutton_radio_no);
		
		buttonLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLocation();
			}
		});
		
		// saveData(true, false) first stores the form as a REGISTRADO draft, so typed values and
		// the photo list are persisted before the camera opens.
		mLinearLayoutCaptureImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData(true, false);
				UtilImage.capturarImagen(getActivity(), "", Conexion.CAPTURAR_FOTO, TipoFormulario.IFIXED_REQUEST_CHECK.name(), 0, "");
			}
		});

		mLinearLayoutSelectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData(true, false);
				UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE, TipoFormulario.IFIXED_REQUEST_CHECK.name(), 0, "" );
			}
		});
		
		buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDataForm();
			}
		});

		imageViewComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verDialogComentario();
			}
		});
		
		// Runs last because it writes into every view bound above.
		loadData();
	}
	
	private void loadData() {
		// Default date and title; loadData replaces the date with the saved date for any state
		// other than REGISTRADO.
		textViewDateCurrent.setText(UtilFecha.fechaActualSH());
		textViewTitleDateCurrent.setText("Fecha de Envío");
		
		mTrabajo = DaoTrabajo.getTrabajo(getActivity(), idTrabajo);
		mLteRequestCheck = DaoLteVerify.getLteRequestCheck(getActivity(), DaoLteVerify.queryIdTrabajo(idTrabajo));
		
		// With no record the form stays empty, enumStateRequestCheck stays null and saveData
		// returns without doing anything.
		if(mLteRequestCheck != null) {
			
			textViewTac.setText(mTrabajo.getTac());
			
			// PENDIENTE shows a fixed title; every other state shows its raw name.
			if(mLteRequestCheck.getTacState().equals(EstadoForm.PENDIENTE.name())){
				textViewState.setText(UtilData.TITLE_PENDENT_ATENTION);
			} else {
				textViewState.setText(mLteRequestCheck.getTacState());
			}
			
			textViewMod.setText(mLteRequestCheck.getAudUpdateUser());
			textViewAsign.setText(mLteRequestCheck.getLastAssignedUser());
			textViewLastComment.setText(mLteRequestCheck.getLastComment());
			
			editTextNameClient.setText(mLteRequestCheck.getCustomerName());
			textViewCity.setText(mLteRequestCheck.getCityName());
			editTextReferencePhone.setText(mLteRequestCheck.getPhoneContact());
			textViewAddress.setText(mLteRequestCheck.getCustomerAddress());
			editTextObsAddress.setText(mLteRequestCheck.getCustomerAddressObs());
			textViewComment.setText(mLteRequestCheck.getObservation());
			
			// Coverage answers are shown only for FINALIZADO or RECHAZADO records whose verify
			// state is RESUELTO, and only as disabled radios; for example, hasCoverage false
			// checks "no" and hides the indoor/outdoor group.
			if(mLteRequestCheck.getTacState().equals(EstadoForm.FINALIZADO.name())  || mLteRequestCheck.getTacState().equals(EstadoForm.RECHAZADO.name())){
				if(mLteRequestCheck.getTacStateVerify().equals(EstadoForm.RESUELTO.name())){
					mLineLayoutDataCoverage.setVisibility(View.VISIBLE);
					
					if(mLteRequestCheck.isHasCoverage()){
						mRadioButtonYes.setChecked(true);
						if(mLteRequestCheck.isIndoor()){
							mRadioButtonIndoor.setChecked(true);
						} else {
							mRadioButtonOutdoor.setChecked(true);
						}						
					} else {
						mRadioButtonNot.setChecked(true);
						mRadioGroupIO.setVisibility(View.GONE);
					}
					
					mRadioButtonNot.setEnabled(false);
					mRadioButtonYes.setEnabled(false);
					mRadioButtonIndoor.setEnabled(false);
					mRadioButtonOutdoor.setEnabled(false);
				}else{
					mLineLayoutDataCoverage.setVisibility(View.GONE);					
				}
			} else {
				mLineLayoutDataCoverage.setVisibility(View.GONE);
			}
			
			// A latitude of exactly 0 is treated as unset, and draft records do not show their
			// coordinates here.
			if(!mLteRequestCheck.isEraser() && mLteRequestCheck.getLatitude() != 0) {
				textViewLatitude.setText(mLteRequestCheck.getLatitude()+"");
				textViewLongitude.setText(mLteRequestCheck.getLongitude()+"");
			}
			
			loadImageData();
			
			// valueOf throws IllegalArgumentException if the stored state is not an EstadoForm
			// name.
			enumStateRequestCheck = EstadoForm.valueOf(mLteRequestCheck.getTacState());
			// REGISTRADO stays editable; PENDIENTE_ENVIO is locked and shows its save date; any
			// other state is locked, shows the send button and its coordinates, and falls back to
			// the creation date when the save date is null or empty.
			switch(enumStateRequestCheck) {
			case REGISTRADO: 
				mLinearLayoutImportant.setVisibility(View.GONE);
				break;
			case PENDIENTE_ENVIO:
				mLinearLayoutImportant.setVisibility(View.GONE);
				lockData();
				textViewDateCurrent.setText(mLteRequestCheck.getDateSaveLit());
				break;
			default:
				lockData();
				buttonSend.setVisibility(View.VISIBLE);
				textViewDateCurrent.setText(mLteRequestCheck.getDateSaveLit());
				textViewLatitude.setText(mLteRequestCheck.getLatitude()+"");
				textViewLongitude.setText(mLteRequestCheck.getLongitude()+"");
				textViewDateCurrent.setText(mLteRequestCheck.getDateSaveLit());
				
				if(mLteRequestCheck.getDateSaveLit() == null || mLteRequestCheck.getDateSaveLit().equals("")) {
					textViewDateCurrent.setText(mLteRequestCheck.getAudCreateDate());
				}
				
				Log.e("Data: ", mLteRequestCheck.toString());
				break;
			}
		}
	}
	
	/**
	 * Disables the inputs and the location, photo and comment controls, but not buttonSend.
	 */
	private void lockData() {
		editTextNameClient.setEnabled(false);
		editTextReferencePhone.setEnabled(false);
		editTextObsAddress.setEnabled(false);
		buttonLocation.setEnabled(false);
		mLinearLayoutCaptureImage.setEnabled(false);
		mLinearLayoutSelectImage.setEnabled(false);
		imageViewComment.setEnabled(false);
	}

	/**
	 * Set by loadData from the record's state; checkDataForm and the image dialog callback read
	 * it.
	 */
	EstadoForm enumStateRequestCheck;
	
	/**
	 * The listener is handed to the dialog through a static setter before show; a chosen point is
	 * written into the latitude and longitude views, which saveData later parses, and then starts
	 * the address lookup.
	 */
	private void getLocation() {
		mListenerMiUbicacion = new OnListenerMiUbicacion() {
			@Override
			public void onMiUbicacion(Location location) {
				// Each callback clears the listener and closes the map dialog.
				mListenerMiUbicacion = null;
				dlgDialogFragmentMapSelect.getDialog().cancel();
				textViewLatitude.setText(location.getLatitude()+"");
				textViewLongitude.setText(location.getLongitude()+"");
				updateLocation(location);
			}
			@Override
			public void onCancel() {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMapSelect.getDialog().cancel();
			}
		};
		
		FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMapSelect = new DialogFragmentMapSelectLocation ();
		DialogFragmentMapSelectLocation.setListenerUbicacion(mListenerMiUbicacion, Conexion.RADIO_200);
		dlgDialogFragmentMapSelect.show(fm, "dlgMap");
	}
	
	/**
	 * The dialog opens with the current comment; on accept the text goes into textViewComment,
	 * which saveData stores as the observation.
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
				textViewComment.setText(comentario);
				dlgComentario.cancel();
				mListenerComentario = null;
				UtilUsuario.ocultarTeclado(getActivity());
			}
		};
		
		dlgComentario = new DialogComentario(getActivity(), textViewComment.getText().toString(), getResources().getString(R.string.comentario), mListenerComentario);
		dlgComentario.show();		
	}
	
	private void loadImageData() {
		// Queries by record id with job id 0 and the form type ordinal, the same keys saveData
		// uses when it writes the photo list.
		List<Fotografias> list = DaoFotografia.getListFotos(getActivity(), 0L, mLteRequestCheck.getIdLteVerify(), TipoFormulario.IFIXED_REQUEST_CHECK.ordinal());
		
		// With no photos the method returns before setting a gallery adapter.
		if (list.size() > 0) {
			for (Fotografias item : list) {
				Log.i("vetificado_r",item.getRutaFoto());
				File file = new File(item.getRutaFoto());
				listFileImages.add(file);
				PathCommet pathCommet = new PathCommet();
				pathCommet.setComment("");
				pathCommet.setPathImage(item.getRutaFoto());
				listPathImages.add(pathCommet);
			}
		}
		else {
			return;
		}
		
		loadGallery();
	}
	
	/**
	 * Rebuilds the array from listFileImages, sized by listPathImages, and sets a new adapter on
	 * each call; this relies on both lists having equal length.
	 */
	public void loadGallery() {
		images = new File[listPathImages.size()];
		
        for(int i =0; i < listPathImages.size(); i++){
        	images[i] = listFileImages.get(i);
        }
        
        mGallery.setAdapter(new GalleryAdapter(getActivity(), images));
        
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View v, int position, long id)
            {
                showDialogImagen(position);
            }
        });
    }
	
	public void showDialogImagen(int position) {
		
		mListenerImagenes = new OnListenerImagenes() {
			@Override
			public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommetss, boolean isChange){
				// Dialog edits are applied only while the record is REGISTRADO; in any other state
				// this callback changes nothing and leaves the dialog open.
				if (enumStateRequestCheck.name().equals(EstadoForm.REGISTRADO.name())){
					int dim = imagenesNuevas.length;
					boolean eliminarFoto;
					// Each old path missing from the returned files is queued for deletion; for
					// example, old [a, b, c] with returned [a, c] queues b.
					for (PathCommet ruta: listPathImages) {
						
						eliminarFoto = true;
						for (int i = 0; i < dim; i++) {
							if(ruta.getPathImage().equals(imagenesNuevas[i].getAbsolutePath()))
								eliminarFoto=false;
						}
						if(eliminarFoto)
							listEliminarfoto.add(ruta.getPathImage());						
					}
					
					images = new File[imagenesNuevas.length];
					images = imagenesNuevas;				
					// Both lists are rebuilt from the dialog result, taking the comment at the
					// same index from listPathCommetss, so that list must be at least as long as
					// imagenesNuevas.
					listFileImages = new ArrayList<File>();
					listPathImages = new ArrayList<PathCommet>();
					
					int limit = imagenesNuevas.length;
					for (int i = 0; i < limit; i++) {
						listFileImages.add(images[i]);
						PathCommet pathCommet = new PathCommet();
						pathCommet.setComment(listPathCommetss.get(i).getComment());
						pathCommet.setPathImage(images[i].getAbsolutePath());
						listPathImages.add(pathCommet);
					}
					
					dglFotos.cancel();
					loadGallery();
					// Called after the gallery reloads, so deleted rows are removed only after the
					// view shows the new list.
					eliminarFotos();
					mListenerImagenes = null;
				}
			}
			@Override
			public void onCerrar(boolean isChange) {
				dglFotos.cancel();
				mListenerImagenes = null;
			}
		};
		
		dglFotos = new DialogImagen(getActivity(), images, position, mListenerImagenes, true, listPathImages, true);
		dglFotos.show();
	}
	
	/**
	 * Paths removed in the image dialog; eliminarFotos deletes the queued rows.
	 */
	List<String> listEliminarfoto;
	
	public void eliminarFotos() {
		// The photo rows of this form carry job id 0 (saveData stores them by record id), so
		// they are matched by that id and their path.
		if (!listEliminarfoto.isEmpty())
			DaoFotografia.deleteImages(getActivity(), listEliminarfoto, 0L);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(Trabajos.ID, idTrabajo);
	}
	
	/**
	 * eraser true saves a REGISTRADO draft; eraser false with send true stores the record and
	 * uploads it; eraser false with send false marks it PENDIENTE_ENVIO, stores it and closes the
	 * activity.
	 */
	private void saveData(boolean eraser, boolean send) {
		if(mLteRequestCheck == null) {
			return;
		}
		mLteRequestCheck.setCustomerName(editTextNameClient.getText().toString());
		mLteRequestCheck.setPhoneContact(editTextReferencePhone.getText().toString());
		
		mLteRequestCheck.setCityName(textViewCity.getText().toString());
		// The department comes only from the last address lookup result.
		if(mLocationAddress != null) {
			if(mLocationAddress.getDepartament() != null)
				mLteRequestCheck.setDepartamentName(mLocationAddress.getDepartament());
		}
		
		mLteRequestCheck.setCustomerAddress(textViewAddress.getText().toString());
		mLteRequestCheck.setCustomerAddressObs(editTextObsAddress.getText().toString());
		
		// Empty text keeps the stored value; the text is otherwise set from a double, so
		// parseDouble reads it back.
		if(!textViewLatitude.getText().toString().equals("")){
			mLteRequestCheck.setLatitude(Double.parseDouble(textViewLatitude.getText().toString()));
		}
		
		if(!textViewLongitude.getText().toString().equals("")){
			mLteRequestCheck.setLongitude(Double.parseDouble(textViewLongitude.getText().toString()));
		}
			
		mLteRequestCheck.setObservation(textViewComment.getText().toString());
		
		mLteRequestCheck.setEraser(eraser);
		
		// The photo list is written on every call, keyed by record id with job id 0.
		DaoFotografia.saveListImageRequestCheck(getActivity(), listPathImages, mLteRequestCheck.getIdLteVerify(), 0L, TipoFormulario.IFIXED_REQUEST_CHECK.ordinal());
		
		if(!eraser){
			if(send){
				// A record already saved offline keeps its original save date when it is sent
				// later.
				if(!mLteRequestCheck.getTacState().equals(EstadoForm.PENDIENTE_ENVIO.name()))
					mLteRequestCheck.setDateSaveLit(UtilFecha.fechaActual());
				
				DaoLteVerify.updateLteRequestCheck(getActivity(), mLteRequestCheck, DaoLteVerify.queryID(mLteRequestCheck.getIdLteVerify()));
				sendData();
			}else{
				mLteRequestCheck.setDateSaveLit(UtilFecha.fechaActual());
				mLteRequestCheck.setTacState(EstadoForm.PENDIENTE_ENVIO.name());			
				DaoLteVerify.updateLteRequestCheck(getActivity(), mLteRequestCheck, DaoLteVerify.queryID(mLteRequestCheck.getIdLteVerify()));
				finishForm();	
			}			
		}else{
			mLteRequestCheck.setTacState(EstadoForm.REGISTRADO.name());
			mLteRequestCheck.setEraser(true);
			DaoLteVerify.updateLteRequestCheck(getActivity(), mLteRequestCheck, DaoLteVerify.queryID(mLteRequestCheck.getIdLteVerify()));
		}
	}
	
	/**
	 * Fields are checked in order (name, phone, latitude), and only the first missing one is
	 * reported; longitude is not checked because both coordinates are set together.
	 */
	private void checkDataForm() {
		if(editTextNameClient.getText().toString().equals("")){
			UtilMensaje.mensaje(getActivity(), R.string.msg_introduce_name_client);
		}else if(editTextReferencePhone.getText().toString().equals("")){
			UtilMensaje.mensaje(getActivity(), R.string.msg_introduce_reference_phone);
		}else if(textViewLatitude.getText().toString().equals("")){
			UtilMensaje.mensaje(getActivity(), R.string.msg_ubicacion_no_encontrada);
		}else{
			if(VerificarInternet.verificaConexion(getActivity(), true)){
				saveData(false, true);
			}else{
				// Offline, a record not yet saved for later sending asks for confirmation; one
				// already in PENDIENTE_ENVIO only shows the no-internet message.
				if(enumStateRequestCheck != EstadoForm.PENDIENTE_ENVIO){
					verDialogGuar();
				}else{
					Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();	
				}
			}
		}
	}

	/**
	 * Accepting saves the form offline through saveData(false, false), which also closes the
	 * activity; cancelling only closes the dialog.
	 */
	public void verDialogGuar() {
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
				saveData(false, false);
			}			
		};
		String message = "Por falta de internet se guadaran los datos intotroducidos para ser enviado mas tarde.\n" +
				"Nota: Realizado esta acción no podra realizar ningun cambio";
		
		dlgInf = new DialogInformacion (getActivity(), getActivity().getResources().getString(R.string.app_name_customer_support),
				message, getActivity().getResources().getString(R.string.cancelar),
				getActivity().getResources().getString(R.string.aceptar), false, mDialogInf, false);
					
		dlgInf.show();
	}
	
	/**
	 * Paths of files that do not exist are ignored; a new photo reaches the database only on the
	 * next saveData call.
	 */
	public void addImage(String rutaFoto) {
		File file = new File(rutaFoto);
		
		if (file.exists()) {
			listFileImages.add(file);
			PathCommet pathCommet = new PathCommet();
			pathCommet.setComment("");
			pathCommet.setPathImage(rutaFoto);
			listPathImages.add(pathCommet);
			loadGallery();	 
		}
	}
	
	 /**
	  * Calls the static ActivityFormulario.actualizar before finishing the host activity.
	  */
	 private void finishForm() {
		    ActivityFormulario.actualizar();
		    getActivity().finish();
	}
	 
	 
	/**
	 * Receives a TipoMensaje name as a String in msg.obj; once the fragment is detached, only
	 * AUDITADO still has an effect, a refresh.
	 */
	Handler handlerMensaje = new Handler(){
			@Override
			public void handleMessage(Message msg){
				String nombreTipo = (String) msg.obj;
				TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
				if (getActivity() == null) {
					if (tipo == TipoMensaje.AUDITADO) {
						ActivityFormulario.actualizar();
					}
					return;
				}

				switch (tipo) {
				case SERVIDOR_CAIDO:
					Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
					break;
				case SIN_INTERNET:
					Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
					break;
				case ENVIADO_ERROR:
					Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();

					// Conexion.MENSAJE_ERROR is a shared static; one specific text shows the login
					// message, and any other non-empty text is shown in a dialog.
					if(Conexion.MENSAJE_ERROR.equals("Sesión inválida")){
						Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
					}else if(!Conexion.MENSAJE_ERROR.equals("")){
						UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
					}
					break;
				case SIN_SESSION:
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
					break;
				// AUDITADO is the success case: it confirms the send and closes the form.
				case AUDITADO:
					Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
					finishForm();
					break;
				case ERROR_TIEMPO:
					Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};


	/**
	 * The send callback converts its result into a Message for handlerMensaje, so the UI work runs
	 * on the handler's looper thread.
	 */
	private void sendData() {
		mListenerTrabajoEnviado = new OnListenerTrabajoEnviado() {
			@Override
			public void onEnviado(TipoMensaje tipo) {
		    	Message message =  new Message();
		    	message.obj = tipo.name();
		    	handlerMensaje.sendMessage(message);
		    	mListenerTrabajoEnviado = null;
			}
		};
		
		SendLteRequesCheck sendCheck = new SendLteRequesCheck();
		// The record was already updated in the database by saveData, and setData is given its id
		// before executeEnvio starts the upload.
		sendCheck.setData(getActivity(), mLteRequestCheck.getIdLteVerify());
		sendCheck.executeEnvio(getActivity(), mListenerTrabajoEnviado);		
	}
	
	 /**
	  * Starts a reverse lookup of the chosen coordinates; the result arrives in onLocation.
	  */
	 private void updateLocation(final Location location) {	
		  requestLocation = new RequestLocation() {
			@Override
			public void onLocation(TipoMensaje tipoMensaje,	LocationAddress locationAddress) {
				// Kept whatever the result, so saveData can read the department from it. Nothing is
				// shown once the screen is gone.
				mLocationAddress = locationAddress;
				if (getActivity() == null) return;

				// GUARDADO fills the city and address fields and warns if the city is empty; any
				// other result clears both fields, so a failed lookup never leaves stale values.
				if (tipoMensaje.name().equals(TipoMensaje.GUARDADO.name())) {
					textViewCity.setText(locationAddress.getCity());
					textViewAddress.setText(locationAddress.getAddress());
					
					if(textViewCity.getText().toString().equals("")){
						Toast.makeText(getActivity(), R.string.sorry_not_detail_location, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(getActivity(), R.string.sorry_not_detail_description, Toast.LENGTH_SHORT).show();
					textViewCity.setText("");
					textViewAddress.setText("");
				}
			}
		};
		
		requestLocation.executeClasificadores(getActivity(), location.getLatitude(), location.getLongitude());		
	 }
}
