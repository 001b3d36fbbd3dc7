/*
 * Shows one stored LTE sale-check record and its job as a read-only detail screen, and lets the
 * user send it to the server. The install id comes from saved state or the arguments, and from it
 * the verification record and its job are loaded; initVar then fills the views, and
 * verifyImageSave fills two parallel lists that feed the photo gallery. Sending runs through a
 * chain of steps: connectivity check, an optional slow-network warning, a confirmation dialog,
 * then SendLteCheckSale. The send result arrives as a message on handlerMensaje, which shows
 * toasts and, on AUDITADO, refreshes ActivityDetalleForm and finishes the activity.
 */
package com.zenlavia.solutionviva.mod.fragment.checkf;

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
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.solutionviva.ActivityDetalleForm;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoResolucion;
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
import com.zenlavia.solutionviva.send.addsend.SendLteCheckSale;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentFormDetailLteCheckSale extends Fragment{

	private LinearLayout mLinearLayoutDetail, mLinearLayoutEvent, mLinearLayoutResolution;
	private Trabajos mTrabajo;
	private Gallery mGallery;
	private DialogImagen dglFotos;
	private File[] images;
	private View mView;
	private Button mButtonSend;
	private long idInstall;
	private TextView mTextViewTac, mTextViewState, mTextViewDate, mTextViewNameClient, mTextViewReferencePhone;
	private TextView mTextViewCity, mTextViewAddress, mTextViewObsAddress, mTextViewEvent, mTextViewResolution, mTextViewComment;
	private TextView mTextViewDNI, mTextViewNameAllClient, mTextViewEmailClient, mTextViewDescriptionFirm, mTextViewDateSave;
	private CheckBox mCheckBoxFinalized, mCheckBoxOffcast;
	private RadioButton mRadioButtonNot, mRadioButtonYes, mRadioButtonIndoor, mRadioButtonOutdoor;
	private RadioGroup mRadioGroupCoverage, mRadioGroupIO;
	private ImageView mImageViewFirm;
	private List<File> listFileImages;
	private List<PathCommet> listPathImages;

	private OnListenerImagenes mListenerImagenes;
	private OnListenerTrabajoEnviado mAuditoriaEnviado;
	private LinearLayout mLinearLayoutCaptureImage;
	private LinearLayout mLinearLayoutSelectImage;

	/**
	 * Verification record loaded in onActivityCreated; null when no record matches the install id,
	 * in which case every field fill is skipped.
	 */
	private LteVerify mCheckForm;


	/**
	 * Stores the id under Conexion.str_ID_INSTALACION, the same key onActivityCreated and
	 * onSaveInstanceState use, so all three must stay in step.
	 */
	public static FragmentFormDetailLteCheckSale newInstance(long idInstalacion){
		FragmentFormDetailLteCheckSale f = new FragmentFormDetailLteCheckSale();
		Bundle b  = new Bundle();
		b.putLong(Conexion.str_ID_INSTALACION,idInstalacion);
		f.setArguments(b);
		return f;
	}

	/**
	 * Keeps the inflated root in mView because initVar finds every widget through it, so this must
	 * run before onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_detail_lte_check_sale, container, false);
		return mView;
	}

	/**
	 * Saves the id so a recreated fragment reads it from saved state and does not depend on the
	 * arguments.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(Conexion.str_ID_INSTALACION, idInstall);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state takes precedence over the arguments when both exist.
		if (savedInstanceState != null){
			idInstall = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);
		}else{
			idInstall = getArguments().getLong(Conexion.str_ID_INSTALACION);
		}

		// The id is first turned into a query by DaoLteVerify.queryID and then resolved; the
		// result may be null.
		mCheckForm = DaoLteVerify.getLteRequestCheck(getActivity(), DaoLteVerify.queryID(idInstall));

		Log.e("Data it", String.valueOf(mCheckForm));

		// The job is looked up only when a verification exists, so either both are set or mTrabajo
		// is null; initVar relies on this for its guards.
		mTrabajo = mCheckForm != null ? DaoTrabajo.getTrabajo(getActivity(), mCheckForm.getIdTrabajo()) : null;
		initVar();
	}

	/**
	 * Finds all widgets, hides the capture and select image controls so photos can only be viewed,
	 * fills data only when both records exist, and decides whether the send button is shown.
	 */
	private void initVar() {
		TextView textViewLatitude, textViewLongitude;
		mLinearLayoutDetail = (LinearLayout) mView.findViewById(R.id.form_detail_lte_check_sale_linearlayout_detail);
		mLinearLayoutEvent = (LinearLayout) mView.findViewById(R.id.form_detail_lte_check_sale_linearlayout_event);
		mLinearLayoutResolution = (LinearLayout) mView.findViewById(R.id.form_detail_lte_check_sale_linearlayout_resolution);
		mButtonSend = (Button) mView.findViewById(R.id.fragment_detail_lte_check_sale_button_send);
		TextView textViewNumberForm = (TextView) mView.findViewById(R.id.txtNumFormFI);
		TextView textViewNumberTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		TextView textViewNumber = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		TextView textViewNameClient = (TextView) mView.findViewById(R.id.txtNombreComercializadorDatComInsW);
		TextView textViewPhoneReference = (TextView) mView.findViewById(R.id.txtTelefonoRefDatComInsW);
		TextView textViewCityAsl = (TextView) mView.findViewById(R.id.txtCiudadAslDatComInsW);
		TextView textViewAddress = (TextView) mView.findViewById(R.id.txtDireccionDatComInsW);
		TextView textViewDateComplaint = (TextView) mView.findViewById(R.id.txtFechaIngresoFInstW);
		TextView textViewEntityConsumption = (TextView) mView.findViewById(R.id.txtEntidadConsumoFInstW);
		TextView textViewUser = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		TextView textViewUserDNI = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		TextView textViewGroup = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);

		mTextViewTac = (TextView) mView.findViewById(R.id.title_verify_textview_tac);
		mTextViewState = (TextView) mView.findViewById(R.id.title_verify_textview_state);
		mTextViewDate = (TextView) mView.findViewById(R.id.title_verify_textview_date);
		mTextViewNameClient = (TextView) mView.findViewById(R.id.title_verify_textview_name_client);
		mTextViewReferencePhone = (TextView) mView.findViewById(R.id.title_verify_textview_reference_phone);
		mTextViewCity = (TextView) mView.findViewById(R.id.title_verify_textview_city);
		mTextViewAddress = (TextView) mView.findViewById(R.id.title_verify_textview_address);
		mTextViewObsAddress = (TextView) mView.findViewById(R.id.title_verify_textview_obs_address);

		mCheckBoxFinalized = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		mCheckBoxOffcast = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);

		mTextViewEvent = (TextView) mView.findViewById(R.id.form_detail_lte_check_sale_textview_event);
		mTextViewResolution = (TextView) mView.findViewById(R.id.form_detail_lte_check_sale_textview_resolution);

		mTextViewNameAllClient = (TextView) mView.findViewById(R.id.txtNombreClienteDetalleClieUsu);
		mTextViewDNI = (TextView) mView.findViewById(R.id.txtCiClieDetailClieUsu);
		mTextViewEmailClient = (TextView) mView.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
		mTextViewDescriptionFirm = (TextView) mView.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
		mImageViewFirm = (ImageView) mView.findViewById(R.id.imgFimaDetalleClieUsu);
		// Both lists must exist before verifyImageSave runs further down, because it appends to
		// them.
		listFileImages = new ArrayList<File>();
		listPathImages= new ArrayList<PathCommet>();

		mRadioButtonIndoor = (RadioButton) mView.findViewById(R.id.form_detail_lte_check_sale_radiobutton_radio_indoor);
		mRadioButtonOutdoor = (RadioButton) mView.findViewById(R.id.form_detail_lte_check_sale_radiobutton_radio_outdoor);
		mRadioButtonYes = (RadioButton) mView.findViewById(R.id.form_detail_lte_check_sale_radiobutton_radio_si);
		mRadioButtonNot = (RadioButton) mView.findViewById(R.id.form_detail_lte_check_sale_radiobutton_radio_no);
		mRadioGroupCoverage = (RadioGroup) mView.findViewById(R.id.form_detail_lte_check_sale_radiogroup_coverage);
		mRadioGroupIO = (RadioGroup) mView.findViewById(R.id.form_detail_lte_check_sale_radiogroup_io);
		textViewLatitude = (TextView)mView.findViewById(R.id.txtLatDatDetUbi);
		textViewLongitude = (TextView)mView.findViewById(R.id.txtLonDatDetUbi);
		mGallery = (Gallery)mView.findViewById(R.id.glFotografiaFI);
		mLinearLayoutCaptureImage = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
		mLinearLayoutSelectImage = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);

		mLinearLayoutCaptureImage.setVisibility(View.GONE);
		mLinearLayoutSelectImage.setVisibility(View.GONE);

		mTextViewComment = (TextView) mView.findViewById(R.id.txtComentarioP);

		mTextViewDateSave = (TextView) mView.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);

		// With no record or no job, every view keeps its layout default and only the send-button
		// logic below runs.
		if(mTrabajo != null && mCheckForm != null){

			textViewNumberForm.setText(mTrabajo.getCodForm());
			textViewNumberTac.setText(mTrabajo.getTac());
			textViewNumber.setText(mCheckForm.getIdCod());
			textViewNameClient.setText(mTrabajo.getCustomerName());
			textViewPhoneReference.setText(mTrabajo.getCustomerPhone());
			// Locality and ASL are joined with a slash, so a locality "A" with ASL "B" shows as
			// "A/B".
			textViewCityAsl.setText(mTrabajo.getCustomerLocality()+"/"+mTrabajo.getCustomerAsl());
			textViewAddress.setText(mTrabajo.getCustomerAddress());
			textViewDateComplaint.setText(mTrabajo.getStartDate());
			textViewEntityConsumption.setText(mTrabajo.getConsumptionEntityId());
			TextView textViewLimitDate = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
			TextView textViewRemeaningTime = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);

			mTextViewTac.setText(mTrabajo.getTac());
			mTextViewState.setText(mCheckForm.getTacState());
			mTextViewDate.setText(mCheckForm.getAudCreateDate());
			mTextViewNameClient.setText(mCheckForm.getCustomerName());
			mTextViewReferencePhone.setText(mCheckForm.getPhoneContact());
			mTextViewCity.setText(mCheckForm.getCityName());
			mTextViewAddress.setText(mCheckForm.getCustomerAddress());
			mTextViewObsAddress.setText(mCheckForm.getCustomerAddressObs());

			Usuarios usuario = UtilUsuario.recuperarUsuario(getActivity());

			// User name, id and group are filled only when the stored user has a name; otherwise
			// those views stay empty.
			if (usuario.getNomUsuario() != null) {
				textViewUser.setText(usuario.getNomUsuario()+" "+usuario.getApeUsuario());
				textViewUserDNI.setText(usuario.getCiUsuario());
				textViewGroup.setText(usuario.getGruUsuario());
			}	

			// The client signature is shown either as a text description or as a bitmap, never
			// both; the unused view is hidden.
			if (!mCheckForm.isFirmaCliente()) {
				mTextViewDescriptionFirm.setText(mCheckForm.getDesFirma());
				mImageViewFirm.setVisibility(View.GONE);
			} else {
				mTextViewDescriptionFirm.setVisibility(View.GONE);
				mImageViewFirm.setImageBitmap(mCheckForm.getBmFirmaCliente());
			}

			mTextViewNameAllClient.setText(mCheckForm.getNomCliente());
			mTextViewEmailClient.setText(mCheckForm.getCorreoCliente());
			mTextViewDNI.setText(mCheckForm.getCiCliente());
			textViewLatitude.setText(mCheckForm.getLatitudText());
			textViewLongitude.setText(mCheckForm.getLongitudText());

			// Runs inside the null guard because it reads ids from both mTrabajo and mCheckForm.
			verifyImageSave();

			mTextViewComment.setText(mCheckForm.getObservation());
			mTextViewDateSave.setText(mCheckForm.getFechaFinalizacion());

			// A finalized record shows coverage and resolution; any other record is treated as
			// rejected and shows only the event.
			if(mCheckForm.isFinalizado()){
				loadDataFinalize();
			} else {
				loadDataOffcast();
			}

			// Both checkboxes are disabled, so the state set by the load methods cannot be changed
			// by the user.
			mCheckBoxFinalized.setEnabled(false);
			mCheckBoxOffcast.setEnabled(false);
		}



		// The button appears only when the job's state equals 2; the click listener below is
		// attached either way.
		if(mTrabajo != null && mTrabajo.getEstadoTrab() == 2){
			mButtonSend.setVisibility(View.VISIBLE);
		} else {
			mButtonSend.setVisibility(View.GONE);
		}

		mButtonSend.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				verificarConexion();
			}
		});
	}

	/**
	 * Fills the finalized layout: checks the finalized box, loads the resolution text for the job,
	 * and mirrors the stored coverage flags into the radio buttons, which are then disabled.
	 */
	private void loadDataFinalize() {
		mLinearLayoutEvent.setVisibility(View.GONE);
		// The event text is still set although its container was just hidden.
		mTextViewEvent.setText(DaoRelTipoAjeno.getTextRelTipoEvenoAjeno(getActivity(), mTrabajo.getId_trabajo()));

		mCheckBoxFinalized.setChecked(true);
		mTextViewResolution.setText(DaoRelTipoResolucion.getTextRelTipoResolution(getActivity(), mTrabajo.getId_trabajo()));


		// Indoor or outdoor is chosen only when coverage exists; without coverage the
		// indoor/outdoor group is hidden entirely.
		if(mCheckForm.isHasCoverage()){
			mRadioButtonYes.setChecked(true);
			if(mCheckForm.isIndoor()){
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
	}

	/**
	 * Fills the rejected layout: hides the resolution and detail sections, checks the rejected box
	 * and shows the event text for the job.
	 */
	private void loadDataOffcast(){
		mLinearLayoutResolution.setVisibility(View.GONE);
		mLinearLayoutDetail.setVisibility(View.GONE);
		mCheckBoxOffcast.setChecked(true);
		mTextViewEvent.setText(DaoRelTipoAjeno.getTextRelTipoEvenoAjeno(getActivity(), mTrabajo.getId_trabajo()));
	}


	/**
	 * Builds the array the gallery adapter and image dialog share; it is sized from listPathImages
	 * but filled from listFileImages, which is correct only because verifyImageSave adds to both
	 * lists together, so three photos give three entries at indexes 0 to 2.
	 */
	public void loadGallery() {

		images = new File[listPathImages.size()];

		for (int i = 0; i < listPathImages.size(); i++) {
			images[i] = listFileImages.get(i);
		}

		mGallery.setAdapter(new GalleryAdapter(getActivity(), images));
		// A tap opens the image dialog at the tapped index in the same images array.
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				showDialogImagen(position);					
			}
		});
	}

	/**
	 * Loads the photos saved for this job, this verification id and the IFIXED_VERIFY_SALE form
	 * type, turning each row into a File and a PathCommet at the same index.
	 */
	private void verifyImageSave(){
		File file;
		List<Fotografias> list  = DaoFotografia.getListFotos(getActivity(), mTrabajo.getId_trabajo(), mCheckForm.getIdLteVerify(), TipoFormulario.IFIXED_VERIFY_SALE.ordinal());
		Log.e("Dim IMAGES", list.size()+"");

		// With zero photos the gallery gets no adapter and images stays null.
		if(list.size() > 0){
			for (Fotografias item : list) {
				file = new File(item.getRutaFoto());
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
	 * Opens the image viewer at the given position; both callbacks just close the dialog and drop
	 * the listener, so any images or comments the dialog returns are ignored.
	 */
	public void showDialogImagen(int position){
		mListenerImagenes = new OnListenerImagenes() {		
			@Override
			public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommetss, boolean isChange) {
				dglFotos.cancel();
				mListenerImagenes = null;
			}

			@Override
			public void onCerrar(boolean isChange) {
				dglFotos.cancel();
				mListenerImagenes = null;
			}	
		};
		dglFotos = new DialogImagen(getActivity(),images,position,mListenerImagenes,false, listPathImages, true);
		dglFotos.show();
	}

	/**
	 * The dialog and its listener are shared by both confirmation steps; each callback clears the
	 * listener and cancels the dialog before moving on.
	 */
	DialogInformacion dlgInf;
	OnListenerDialogInf mListenerDialogInf;

	/**
	 * First step of sending: without a connection only a toast is shown; with a slow connection
	 * the user must accept a warning before reaching verificarEnvio; with a fast one
	 * verificarEnvio runs at once.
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

						// Continues to the send confirmation only when the user accepts the
						// slow-network warning; cancelling ends the flow.
						verificarEnvio();
					}
				};

				dlgInf = new DialogInformacion(getActivity(), "Advertencia",
						"Actualmente esta con señal 2G, desea enviar los datos",
						"Cancelar", "Enviar", false, mListenerDialogInf, false);
				dlgInf.show();

			} else {
				verificarEnvio();
			}
		} else {
			Toast.makeText(getActivity(),"Sin conexion a internet",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Second step: connectivity is checked again because the user may have spent time on the
	 * previous dialog, then a confirmation dialog leads to actulizarLista.
	 */
	private void verificarEnvio() {
		if (VerificarInternet.verificaConexion(getActivity(), true)) {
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

			dlgInf = new DialogInformacion(getActivity(), "Enviar",
					"Desea enviar el formulario?", "Cancelar", "Enviar", false,
					mListenerDialogInf, false);
			dlgInf.show();

		} else {
			Toast.makeText(getActivity(),"Sin conexion a internet",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Final step: starts SendLteCheckSale with the verification id and job id; its result reaches
	 * the UI only through the callback, which posts it to handlerMensaje.
	 */
	public void actulizarLista() {
		if (VerificarInternet.verificaConexion(getActivity(), true)) {
			mAuditoriaEnviado = new OnListenerTrabajoEnviado() {
				@Override
				public void onEnviado(TipoMensaje tipo) {
					// The enum is passed by name as a string; handleMessage turns it back with
					// TipoMensaje.valueOf, so the name must match an enum constant.
					Message message = new Message();
					message.obj = tipo.name();
					handlerMensaje.sendMessage(message);
					// The callback clears its own field right after posting the message.
					mAuditoriaEnviado= null;
				}
			};

			SendLteCheckSale enviarAuditoria = new SendLteCheckSale();
			// reset is called before the activity and ids are set, so the sender starts each run
			// from a cleared state.
			enviarAuditoria.reset();
			enviarAuditoria.setActivity(getActivity());
			enviarAuditoria.setVariablesIntalacion(mCheckForm.getIdLteVerify(), mTrabajo.getId_trabajo());
			enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);
		} else {
			Toast.makeText(getActivity(),"Sin conexion a internet",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that builds the fragment; this is where send results become toasts or screen changes.
	 */
	Handler handlerMensaje = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);

			// When the fragment is detached, no toast can be shown; only a successful send still
			// refreshes the detail activity, and every other result is dropped.
			if (getActivity() == null) {
				if (tipo == TipoMensaje.AUDITADO) {
					ActivityDetalleForm.actualizar();
				}
				return;
			}

			switch (tipo) {
			case SERVIDOR_CAIDO:
				Toast
				.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT)
				.show();
				break;

			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT)
				.show();
				break;

			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();
				// Beyond the generic error toast, the shared error text decides what follows: the
				// literal "Sesión inválida" shows the login toast, and any other non-empty text is
				// shown in a dialog.
				if (Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
							Toast.LENGTH_SHORT).show();

				} else {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
					}
				}

				break;

			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT)
				.show();
				break;

			// Success shows a toast and then refreshes the detail screen and closes this one
			// through actualizar.
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT)
				.show();

				if (mAuditoriaEnviado != null) {
					mAuditoriaEnviado.onEnviado(tipo);
				}

				Log.i("TIPO", nombreTipo);
				actualizar();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Refreshes the detail activity and finishes the host activity; it calls getActivity() without
	 * a check, so it is reached only after the handler has confirmed the fragment is attached.
	 */
	public void actualizar() {
		ActivityDetalleForm.actualizar();
		getActivity().finish();		
	}
}
