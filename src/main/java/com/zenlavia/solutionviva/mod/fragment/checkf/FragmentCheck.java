/*
 * Shows and saves the verification form for one work item, keyed by the id in the arguments or in
 * the saved state. onActivityCreated loads the Trabajos row and its InstallLte record, and initVar
 * then builds the spinners and image rows, fills the header, restores any draft and wires the
 * listeners. Saving runs checkDataForm, then verDialogGuar, then verDialogEjecutarAccion, then
 * verificarEnvio or saveData. saveData builds a fresh InstallLte and hands it to savefinalized or
 * saveRejected, which write relation rows, photos, the work and the record. A send goes through
 * SendCheck, and its result comes back through handlerMensaje.
 */
package com.zenlavia.solutionviva.mod.fragment.checkf;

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
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.solutionviva.ActivityFirma;
import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstallLte;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.dao.DaoForeignEvent;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoInstallLte;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoResolucion;
import com.zenlavia.solutionviva.database.dao.DaoResolution;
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
import com.zenlavia.solutionviva.fragment.mod.UtilForm;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.addsend.SendCheck;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The work id is the only state that crosses recreation. Every other field is rebuilt from the
 * database, or from widgets created again by initVar, each time onActivityCreated runs.
 */
public class FragmentCheck extends Fragment {

	/**
	 * Loaded by id. saveData changes its state and draft flag, and the save branches write it back
	 * through DaoTrabajo.update.
	 */
	private Trabajos mTrabajo;
	/**
	 * The stored record for this work. saveData copies its ids and fixed fields into each new
	 * InstallLte it builds, loadEraser reads draft values from it, and loadDataImageData reads
	 * saved image paths from it.
	 */
	private InstallLte mCheck;
	/**
	 * Key for every relation lookup, relation delete and photo query in this form.
	 */
	private long idTrabajo;
	/**
	 * Handed to SendCheck for one upload. Its callback posts the result to handlerMensaje and then
	 * clears this field.
	 */
	private OnListenerTrabajoEnviado mAuditoriaEnviado;
	/**
	 * Starts at 1 and goes up by one for each failed send result in handlerMensaje. Once it passes
	 * 3 (after three failures it is 4), verDialogGuar shows the caller's message and hides the
	 * save option.
	 */
	private int intentosEnvio = 1;
	/**
	 * True only after a signature bitmap is accepted or restored from a draft. While false, saves
	 * store the selected signature-type text instead of the bitmap.
	 */
	private boolean existFirm;
	/**
	 * Signature bitmap returned by ActivityFirma or restored from the draft. It is written only
	 * while existFirm is true.
	 */
	private Bitmap mBitmapFirmClient;
	private List<EventosAjenos> mListEventosAjenos;
	private List<Resolucion> mListResolution;
	/**
	 * Backing array of the signature-type spinner. loadFirmData replaces it with the finalized or
	 * the rejected list, and loadEraser matches a saved description against it by index.
	 */
	private String dataFirm[];
	/**
	 * One entry per image row, in the order the rows were added. saveData maps each entry to an
	 * InstallLte path by its enum, and checkDataForm requires a path on every entry before a
	 * finalized form may be sent.
	 */
	private List<ItemImage> mListItemImage;
	private List<EntItemForm> mEntItemFormsEvent;
	/**
	 * Paths the image dialog dropped. eliminarFotos passes them to DaoFotografia.deleteImages for
	 * this work.
	 */
	List<String> listEliminarfoto;

	private View mView;

	/* Component */
	private TextView mTextViewLongitude;
	private TextView mTextViewLatitud;
	private TextView mTextViewDateCurrent;
	private TextView mTextViewComment;

	private Spinner mSpinnerTypeFirm;
	private Spinner mSpinnerNonSystem;
	private Spinner mSpinnerResolution;

	private EditText mEditTextNameAllClient;
	private EditText mEditTextEmailClient;
	private EditText mEditTextDNI;

	private CheckBox mCheckBoxFinalized;
	private CheckBox mCheckBoxOffcast;
	private CheckBox mCheckBoxClientCurrent;
	private CheckBox mCheckBoxChangeConnection;

	private Button mButtonSave;
	private Button mButtonLocation;
	private Button mButtonFirmDelete;

	private ImageView mImageViewFirmClient;
	private ImageView mImageViewComment;

	private LinearLayout mLinearLayoutLocation;
	private LinearLayout mLinearLayoutComment;
    private LinearLayout mLinearLayoutDateEnd;
    private LinearLayout mLinearLayoutImageData;
    private LinearLayout mLinearLayoutDataImportant;
    private LinearLayout mlLinearLayoutGallery;
    private LinearLayout mLinearLayoutFail;
    private LinearLayout mLinearLayoutEvent;
    private LinearLayout mLinearLayoutDataUser;
    private LinearLayout mLinearLayoutDataEnd;
    private LinearLayout mLinearLayoutFieldFirm;
    private LinearLayout mLinearLayoutCaptureImage;
    private LinearLayout mLinearLayoutSelectImage;
  
	private TableLayout mTableLayoutEvent;
	private TableLayout mTableLayoutResolution;
	private TableLayout mTableLayoutDataClient;

	/* Objetos */
	private DialogFragmentMap dlgDialogFragmentMap;
	private OnListenerMiUbicacion mListenerMiUbicacion;

	/**
	 * Kept parallel to listFileImages: same length, same order. This is the list handed to
	 * DaoFotografia.saveListImage.
	 */
	private List<PathCommet> listPathImages;
	/**
	 * File view of listPathImages, used to build the gallery's array.
	 */
	private List<File> listFileImages;
	private Gallery mGallery;
	private DialogImagen dglFotos;
	private OnListenerImagenes mListenerImagenes;
	/**
	 * Array shown by the gallery and handed to the image dialog. loadGallery rebuilds it, or the
	 * dialog's result replaces it.
	 */
	private File[] images;

	/**
	 * Shared by the save, confirm and slow-network dialogs. Each listener cancels whatever dialog
	 * this field holds at the moment its button is pressed.
	 */
	private DialogInformacion dlgInf;
	private OnListenerDialogInf mDialogInf;

	private OnListenerFirma mListenerFirma;
	private DialogFirma dlgFirma;

	private OnListenerComentario mListenerComentario;
	private DialogComentario dlgComentario;

	/**
	 * Listener for the slow-network warning only, kept apart from mDialogInf.
	 */
	private OnListenerDialogInf mListenerDialogInf;

	/**
	 * Only the id goes into the arguments bundle, under the same key that onActivityCreated and
	 * onSaveInstanceState use.
	 */
	public static FragmentCheck newInstance(long id, boolean create) {
		FragmentCheck f = new FragmentCheck();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_TRABAJO, id);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in mView because initVar and the load methods find every widget through it.
		mView = inflater.inflate(R.layout.fragment_form_check, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A saved state takes precedence over the arguments. Both carry the id under
		// Conexion.str_ID_TRABAJO.
		if (savedInstanceState != null) {
			this.idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
		} else {
			this.idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
		}

		// Either lookup may come back null. initVar fills the header and restores the draft only
		// when both are non-null.
		mTrabajo = DaoTrabajo.getTrabajo(getActivity(), this.idTrabajo);
		String query = DaoInstallLte.queryIdWork(this.idTrabajo);
		mCheck = DaoInstallLte.getCheck(getActivity(), query);
		// Must run after both records are loaded, because building the image rows and restoring
		// the draft read mCheck.
		initVar();
	}

	/**
	 * Binds the widgets, hides the input sections, builds the spinners and image rows, fills the
	 * header, restores a draft, and only then attaches the listeners. Because the listeners come
	 * last, the setChecked calls made during the header fill and in loadEraser fire none of them,
	 * which is why loadEraser repeats their visibility work itself.
	 */
	private void initVar() {
		TextView txtNumFormFI = (TextView) mView.findViewById(R.id.txtNumFormFI);
		TextView txtNumTacFI = (TextView) mView.findViewById(R.id.txtNumTacFI);
		TextView txtNumeroBolProcFI = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		TextView mTextViewNameClient = (TextView) mView.findViewById(R.id.txtNombreComercializadorDatComInsW); /* Nombre del comercializador */
		TextView mTextViewPhoneReference = (TextView) mView.findViewById(R.id.txtTelefonoRefDatComInsW);/* Telefono Referencia */
		TextView mTextViewCityAsl = (TextView) mView.findViewById(R.id.txtCiudadAslDatComInsW); /* Ciudad Asl */
		TextView mTextViewAddress = (TextView) mView.findViewById(R.id.txtDireccionDatComInsW); /* Direccion*/
		TextView mTextViewDateComplaint = (TextView) mView.findViewById(R.id.txtFechaIngresoFInstW); /* Fecha ingreso reclamo */
		TextView mTextViewEntityConsumption = (TextView) mView.findViewById(R.id.txtEntidadConsumoFInstW); /* Entidad de consumo */

        mLinearLayoutDataEnd = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_data_end);
        mLinearLayoutDataUser = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_data_user);
        mLinearLayoutEvent = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_event);
        mLinearLayoutFail = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_fail);
        mLinearLayoutLocation = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_data_location);
        mLinearLayoutDateEnd = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_date_end);
        mlLinearLayoutGallery = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_gallery);
        mLinearLayoutImageData = (LinearLayout) mView.findViewById(R.id.form_check_linearlayout_image_data);
        mLinearLayoutComment = (LinearLayout) mView.findViewById(R.id.form_check_linearlayout_comment);
        mLinearLayoutDataImportant = (LinearLayout) mView.findViewById(R.id.form_check_linear_layout_data_important);

        mTableLayoutEvent = (TableLayout) mView.findViewById(R.id.form_visit_lte_tablelayout_data_event);
        mTableLayoutResolution = (TableLayout) mView.findViewById(R.id.form_check_tablelayout_resolution);

        mTextViewNameClient = (TextView) mView.findViewById(R.id.txtNombreComercializadorDatComInsW); /* Nombre del comercializador */
        mTextViewPhoneReference = (TextView) mView.findViewById(R.id.txtTelefonoRefDatComInsW);/* Telefono Referencia */
        mTextViewCityAsl = (TextView) mView.findViewById(R.id.txtCiudadAslDatComInsW); /* Ciudad Asl */
        mTextViewAddress = (TextView) mView.findViewById(R.id.txtDireccionDatComInsW); /* Direccion*/

		TextView mTextViewDateLimit = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		TextView mTextViewTimeRemaining = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);
		mCheckBoxFinalized = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		mCheckBoxOffcast = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);

		mImageViewFirmClient = (ImageView) mView.findViewById(R.id.imgFirmaDCT);
		mSpinnerTypeFirm = (Spinner) mView.findViewById(R.id.spTipoFirmaDCT);
		mButtonFirmDelete = (Button) mView.findViewById(R.id.btnBorrarFirmaDCT);
		mLinearLayoutFieldFirm = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);
		mEditTextDNI = (EditText) mView.findViewById(R.id.edtCiComDCT);
		mEditTextEmailClient = (EditText) mView.findViewById(R.id.edtCorreoElectronicoDCT);
		mEditTextNameAllClient = (EditText) mView.findViewById(R.id.edtNomComDCT);
		mCheckBoxClientCurrent = (CheckBox) mView.findViewById(R.id.cbxRepetirDatosClienteDCT);

		TextView mTextViewUser = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		TextView mTextViewUserDNI = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		TextView mTextViewGroup = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);

		mTextViewLatitud = (TextView) mView.findViewById(R.id.txtLatitudDatUbi);
		mTextViewLongitude = (TextView) mView.findViewById(R.id.txtLongitudDatUbi);
		mButtonLocation = (Button) mView.findViewById(R.id.btnBuscarUbicacionDatUbi);

		mLinearLayoutCaptureImage = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
		mLinearLayoutSelectImage = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);

		mTextViewDateCurrent = (TextView) mView
				.findViewById(R.id.txtFechaFinalizacionFechFin); /* Fecha actual */

		mButtonSave = (Button) mView.findViewById(R.id.fragment_form_check_button_save);
		mTableLayoutDataClient = (TableLayout) mView.findViewById(R.id.tbCampoUsuarioItemDCT);

		mTextViewComment = (TextView) mView.findViewById(R.id.txtComentarioItemCom);
		mImageViewComment = (ImageView) mView.findViewById(R.id.imgComentarioItemCom);
		mCheckBoxChangeConnection = (CheckBox) mView.findViewById(R.id.form_check_checkbox_change_type_connection);

		// All three lists start empty here. verifyImageSave fills the first two from the database
		// when a draft is restored.
		listFileImages = new ArrayList<File>();
		listPathImages = new ArrayList<PathCommet>();
		listEliminarfoto = new ArrayList<String>();

		mGallery = (Gallery) mView.findViewById(R.id.glFotografiaFI);
		// Must exist before loadDataImageData, which appends a row entry for each image type.
		mListItemImage = new ArrayList<ItemImage>();

		/* Ocultar los campos */
		allViewField(false);

		/* Cargar eventos ajenos */
		loadForeignEvents();

        /* Cargar los items de imagenes */
        loadDataImageData();

		/* Cargar Tipo resolicion */
		loadDataResolution();

		// Shows today's date each time the form opens, not a stored finish date.
		mTextViewDateCurrent.setText(UtilFecha.fechaActualSH());

		if (mTrabajo != null && mCheck != null) {
			txtNumFormFI.setText(mTrabajo.getCodForm());
			txtNumTacFI.setText(mTrabajo.getTac());
            txtNumeroBolProcFI.setText(mCheck.getIdCod());
			mTextViewNameClient.setText(mTrabajo.getCustomerName());
			mTextViewPhoneReference.setText(mTrabajo.getCustomerPhone());
			// Locality and ASL are joined with a slash, for example a locality "A" and an ASL "B"
			// show as "A/B".
			mTextViewCityAsl.setText(mTrabajo.getCustomerLocality() + "/"	+ mTrabajo.getCustomerAsl());
			mTextViewAddress.setText(mTrabajo.getCustomerAddress());
			mTextViewDateComplaint.setText(mTrabajo.getStartDate());
			mTextViewEntityConsumption.setText(mTrabajo.getConsumptionEntityId());

            mTextViewDateLimit = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
            mTextViewTimeRemaining = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);

			UtilCont cal = new UtilCont();
			// UtilCont works out the limit date and the remaining time from the maximum attention
			// hours and the start date, and writes them into the two TextViews.
			cal.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), mTextViewDateLimit, mTextViewTimeRemaining);
			Usuarios usuario = UtilUsuario.recuperarUsuario(getActivity());

			// The technician block is filled only when the stored user has a name.
			if(usuario.getNomUsuario() != null){
				mTextViewUser.setText(usuario.getNomUsuario()+ " "+ usuario.getApeUsuario());
				mTextViewUserDNI.setText(usuario.getCiUsuario());
				mTextViewGroup.setText(usuario.getGruUsuario());
			}

			// Default client state: current client ticked and the name locked to the work's
			// customer. The box's listener is not attached yet, so ticking it here does not clear
			// the DNI set just after.
			mEditTextNameAllClient.setEnabled(false);
			mCheckBoxClientCurrent.setChecked(true);
			mEditTextNameAllClient.setText(mTrabajo.getCustomerName());
			mEditTextDNI.setText(mTrabajo.getCiCliente());

			// A draft overrides the defaults above.
			if (mTrabajo.isGuardadoBorrador()) {
				loadEraser();
			}
		}

		// Checking this box untics the rejected box. That box's listener then runs
		// allViewField(true) and tries to re-check this one, which is already checked, so nothing
		// fires. Only after that nested call returns are the event section hidden and the image
		// rows shown, so these lines must stay after the setChecked call or the nested
		// allViewField would show the sections again. Unchecking this box checks the rejected one,
		// so once the user touches either box, one of them always stays checked.
		mCheckBoxFinalized.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						allViewField(true);
						if (isChecked) {
							mCheckBoxOffcast.setChecked(false);
							mLinearLayoutEvent.setVisibility(View.GONE);
                            mLinearLayoutImageData.setVisibility(View.VISIBLE);
							loadFirmData(false);
						} else {
							mCheckBoxOffcast.setChecked(true);
						}
					}
				});

		// Mirror of the finalized listener. The failure section and the image rows are hidden
		// after the nested call, and the signature types switch to the rejected list.
		mCheckBoxOffcast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						allViewField(true);
						if (isChecked) {
                            mCheckBoxFinalized.setChecked(false);
							mLinearLayoutFail.setVisibility(View.GONE);
                            mLinearLayoutImageData.setVisibility(View.GONE);
							loadFirmData(true);
						} else {
							mCheckBoxFinalized.setChecked(true);
						}
					}
				});

		// The three no-signature choices hide the signature pad and reset the signature, so
		// existFirm becomes false and saves store this item's text. "No aplica" also hides the
		// client data table. Any other choice shows both.
		mSpinnerTypeFirm.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The cast holds because every adapter set on this spinner is built from a String
				// array.
				String item = (String) parentView.getItemAtPosition(position);

				if (item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar))
						|| item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar))
						|| item.equals(getActivity().getResources().getString(R.string.no_aplica))) {

					mLinearLayoutFieldFirm.setVisibility(View.GONE);
					reestablishFirm();
					if (item.equals(getActivity().getResources().getString(R.string.no_aplica))) {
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
			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});

		// Tapping the signature image opens ActivityFirma. The result comes back through the
		// listener set in showFormClient.
		mImageViewFirmClient.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showFormClient();
			}
		});

		mButtonFirmDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reestablishFirm();
			}
		});

		// Both branches clear the DNI and email. Checked locks the name to the work's customer.
		// Unchecked empties the name, unlocks it and focuses it for typing.
		mCheckBoxClientCurrent
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mEditTextDNI.setText("");
							mEditTextEmailClient.setText("");
							mEditTextNameAllClient.setText(mTrabajo.getCustomerName());
							mEditTextNameAllClient.setEnabled(false);
						} else {
							mEditTextDNI.setText("");
							mEditTextNameAllClient.setText("");
							mEditTextEmailClient.setText("");
							mEditTextNameAllClient.setEnabled(true);
							mEditTextNameAllClient.requestFocus();
						}
					}
				});

		mButtonLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getLocation();
			}
		});

		// Saves a draft first, with eraser true and send false, so saveData leaves the state
		// unchanged and does not close the screen; the input therefore sits in the database while
		// the camera runs. The photo path is fed back in through addImage or setPathItemImage.
		mLinearLayoutCaptureImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveData(mCheckBoxFinalized.isChecked(), true, false);
				UtilImage.capturarImagen(getActivity(), "", Conexion.CAPTURAR_FOTO, TipoFormulario.IFIXED_VERIFY.name(), 0, "");
			}
		});

		// Same draft-then-launch order as the capture button, but picking from storage.
		mLinearLayoutSelectImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveData(mCheckBoxFinalized.isChecked(), true, false);
				UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE, TipoFormulario.IFIXED_VERIFY.name(), 0, "");
			}
		});

		// Save goes through validation only. Nothing is written until the user confirms in the
		// dialogs that follow.
		mButtonSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkDataForm();
			}
		});

		mImageViewComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				verDialogComentario();
			}
		});
	}

	/**
	 * Metodo para ocultar y mostrar los campos de ingreso de datos
	 * @param visible si es tru se visualiza
	 */
	private void allViewField(boolean visible) {
		// The image rows and the signature pad or client table are outside this switch. The
		// checkbox listeners and the signature spinner set those separately.
		if (visible) {
            mLinearLayoutDataEnd.setVisibility(View.VISIBLE);
            mLinearLayoutDataUser.setVisibility(View.VISIBLE);
            mLinearLayoutEvent.setVisibility(View.VISIBLE);
            mLinearLayoutFail.setVisibility(View.VISIBLE);
            mLinearLayoutLocation.setVisibility(View.VISIBLE);
            mLinearLayoutDateEnd.setVisibility(View.VISIBLE);
            mlLinearLayoutGallery.setVisibility(View.VISIBLE);
            mLinearLayoutDataImportant.setVisibility(View.VISIBLE);
            mLinearLayoutComment.setVisibility(View.VISIBLE);
		} else {
            mLinearLayoutDataEnd.setVisibility(View.GONE);
            mLinearLayoutDataUser.setVisibility(View.GONE);
            mLinearLayoutEvent.setVisibility(View.GONE);
            mLinearLayoutFail.setVisibility(View.GONE);
            mLinearLayoutLocation.setVisibility(View.GONE);
            mLinearLayoutDateEnd.setVisibility(View.GONE);
            mlLinearLayoutGallery.setVisibility(View.GONE);
            mLinearLayoutDataImportant.setVisibility(View.GONE);
            mLinearLayoutComment.setVisibility(View.GONE);
		}
	}

	/**
	 * Metodo para cargar los eventos ajenos
	 */
	private void loadForeignEvents() {
		// Clearing first keeps repeated calls from stacking a second spinner into the table.
		mTableLayoutEvent.removeAllViews();

		mListEventosAjenos = DaoForeignEvent.getListForeignEvent(getActivity(), TipoFormSimple.IFIXED, CategoriaForm.VERIFY);

		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout elem = (LinearLayout) layoutInflater.inflate(R.layout.sub_item_combobox, null);

		mSpinnerNonSystem = (Spinner) elem.findViewById(R.id.spDesSubItenCombo);

		// The array is one longer than the list. Index 0 holds the "select" prompt and list item i
		// sits at i + 1, so with 3 events the array has 4 entries and the event at list index 2
		// shows at position 3. saveRejected subtracts 1 to map back.
		String listaTipoPunto[] = new String[mListEventosAjenos.size() + 1];
		listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
		for (int index = 1; index < mListEventosAjenos.size() + 1; index++) {
			listaTipoPunto[index] = mListEventosAjenos.get(index - 1).getNon_system_failure();
		}

		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoPunto);
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerNonSystem.setAdapter(adapter_state);

		// Starts at 1 to skip the prompt. Each event that has a relation row for this work moves
		// the selection there; if several match, the last one wins.
		int pos = 1;
		for (EventosAjenos ajenos : mListEventosAjenos) {
			RelTipoEvenoAjeno relSubTipoEventoAjeno = DaoRelTipoAjeno.getRelTipoEvenoAjeno(getActivity(), this.idTrabajo, ajenos.getId_non_system_failure());
			if (relSubTipoEventoAjeno != null) {
				mSpinnerNonSystem.setSelection(pos);
			}
			pos++;
		}

		mTableLayoutEvent.addView(elem);
	}

	/**
	 * Metodo para cargar los tipos de resolucion
	 */
	private void loadDataResolution() {
		mListResolution = DaoResolution.getListResolution(getActivity(), TipoFormSimple.IFIXED, CategoriaForm.VERIFY.name());

		mTableLayoutResolution.removeAllViews();
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout elem = (LinearLayout) layoutInflater.inflate(R.layout.sub_item_combobox, null);
		mSpinnerResolution = (Spinner) elem.findViewById(R.id.spDesSubItenCombo);

		// Same layout as the event spinner: prompt at 0 and resolution i at i + 1, undone by
		// savefinalized's minus one.
		String listaTipoPunto[] = new String[mListResolution.size() + 1];
		listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
		for (int index = 1; index < mListResolution.size() + 1; index++) {
			listaTipoPunto[index] = mListResolution.get(index - 1).getResolutionType();
		}

		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoPunto);
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerResolution.setAdapter(adapter_state);

		// Preselects the stored resolution for this work, scanning positions from 1 upward as in
		// loadForeignEvents.
		int pos = 1;
		for (Resolucion ajenos : mListResolution) {
			RelTipoResolucion relTipoResolucion = DaoRelTipoResolucion.getRelTipoResolucion(getActivity(), this.idTrabajo, ajenos.getIdResolutionType());
			if (relTipoResolucion != null) {
				mSpinnerResolution.setSelection(pos);
			}
			pos++;
		}

		mTableLayoutResolution.addView(elem);
	}

	/**
	 * Metodo para cargar la data del borrador
	 */
	private void loadEraser() {
		// Repeats what the checkbox listeners would do, since they are not attached yet.
		// loadFirmData runs before the stored signature description is matched below, so the match
		// uses the finalized or rejected list as appropriate.
		if (mCheck.isFinalizado()) {
			allViewField(true);
			loadFirmData(false);
			mLinearLayoutEvent.setVisibility(View.GONE);
			mCheckBoxFinalized.setChecked(true);
		} else {
			allViewField(true);
			loadFirmData(true);
			mCheckBoxOffcast.setChecked(true);
			mLinearLayoutFail.setVisibility(View.GONE);
            mLinearLayoutImageData.setVisibility(View.GONE);
		}

		// For the current client the name keeps the work's customer name set in initVar; otherwise
		// the saved name is shown and made editable.
		if (mCheck.isClienteActual()) {
			mCheckBoxClientCurrent.setChecked(true);
			mEditTextNameAllClient.setEnabled(false);
		} else {
			mEditTextNameAllClient.setText(mCheck.getNomCliente());
			mCheckBoxClientCurrent.setChecked(false);
			mEditTextNameAllClient.setEnabled(true);
		}
		mEditTextEmailClient.setText(mCheck.getCorreoCliente());
		mEditTextDNI.setText(mCheck.getCiCliente());
		mCheckBoxChangeConnection.setChecked(mCheck.isChangeTypeConexion());

		// Without a saved bitmap, the stored description picks the spinner index with an equal
		// entry. For example, a description equal to dataFirm[2] selects position 2; no match
		// leaves the selection as it is.
		if (!mCheck.isFirmaCliente()) {
			if (mCheck.getDesFirma() != null) {
				for (int index = 0; index < dataFirm.length; index++) {
					if (mCheck.getDesFirma().equals(dataFirm[index])) {
						mSpinnerTypeFirm.setSelection(index);
					}
				}
			}
		} else {
			// Restoring the bitmap together with existFirm makes a later save keep the signature
			// instead of the spinner text.
			mBitmapFirmClient = mCheck.getBmFirmaCliente();
			existFirm = true;
			mImageViewFirmClient.setImageBitmap(mBitmapFirmClient);
		}

		// Coordinates are shown only when both were saved.
		if (mCheck.getLatitud() != null && mCheck.getLongitud() != null) {
			mTextViewLongitude.setText(mCheck.getLongitud());
			mTextViewLatitud.setText(mCheck.getLatitud());
		}

		mTextViewComment.setText(mCheck.getComment());
		// Loads the stored gallery photos after the fields are restored.
		verifyImageSave();
	}

	/**
	 * Cargrar datos de tipo de firma
	 */
	private void loadFirmData(boolean rejected) {
		// Rejected forms offer the items_tipo_firma_visit_tp choices and finalized forms the
		// items_tipo_firma choices. A new adapter resets the spinner to its first entry.
		if (rejected) {
			dataFirm = getResources().getStringArray(R.array.items_tipo_firma_visit_tp);
		} else {
			dataFirm = getResources().getStringArray(R.array.items_tipo_firma);
		}

		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, dataFirm);
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerTypeFirm.setAdapter(adapter_state);
	}

	/**
	 * Metodo para reestablecer la firma.
	 */
	private void reestablishFirm() {
		// Shows the placeholder image and clears existFirm. mBitmapFirmClient is left as it is,
		// but saves ignore it while the flag is false.
		Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_firma);
		mImageViewFirmClient.setImageBitmap(bm);
		existFirm = false;
	}

	/**
	 * Passes the listener to ActivityFirma through its static setter before starting it. Accept
	 * stores and shows the bitmap; cancel clears both the flag and the bitmap. Either way the
	 * listener is dropped after one use.
	 */
	public void showFormClient() {
		mListenerFirma = new OnListenerFirma() {
			@Override
			public void onCancel() {
				existFirm = false;
				mListenerFirma = null;
				mBitmapFirmClient = null;
			}
			@Override
			public void onAceptFirma(Bitmap bitmap) {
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
	 * Metodo para iniciar la ventana modal que posibilita obtener la ubicacion
	 * en tiempo real
	 */
	private void getLocation() {
		// The chosen location is written as plain decimal strings. These TextViews are what
		// checkDataForm tests for emptiness and what saveData stores. Both callbacks close the map
		// dialog through dlgDialogFragmentMap.
		mListenerMiUbicacion = new OnListenerMiUbicacion() {

			@Override
			public void onMiUbicacion(Location location) {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
				mTextViewLatitud.setText(location.getLatitude() + "");
				mTextViewLongitude.setText(location.getLongitude() + "");
			}

			@Override
			public void onCancel() {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
			}
		};

		// The map dialog is shown with the child fragment manager, and its listener is passed
		// through DialogFragmentMap's static setter.
		FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMap = new DialogFragmentMap();
		DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion, false, null, 0);
		dlgDialogFragmentMap.show(fm, "dlgMap");
	}

	/**
	 * Builds a new InstallLte on every call: ids and fixed fields come from mCheck, form values
	 * from the widgets. The capture and gallery buttons call it as a draft (eraser true, send
	 * false). The confirm dialogs call it with eraser false and send true for an upload or false
	 * for a local save.
	 */
	private void saveData(boolean finalized, boolean eraser, boolean send) {
		InstallLte instalacion = new InstallLte();

		instalacion.setIdInstallLte(mCheck.getIdInstallLte());
		instalacion.setIdCod(mCheck.getIdCod());
		instalacion.setIdTrabajo(mCheck.getIdTrabajo());
		instalacion.setConnectionType(mCheck.getConnectionType());
		instalacion.setFormId(mCheck.getFormId());
		instalacion.setProcessId(mCheck.getProcessId());
		instalacion.setTacState(mCheck.getTacState());
        Log.e("st",mCheckBoxChangeConnection.isChecked()+"");
		instalacion.setChangeTypeConexion(mCheckBoxChangeConnection.isChecked());

		instalacion.setNomCliente(mEditTextNameAllClient.getText().toString());
		instalacion.setCiCliente(mEditTextDNI.getText().toString());
		instalacion.setCorreoCliente(mEditTextEmailClient.getText().toString());

		// The signature is stored either as the bitmap or as the selected spinner text, never
		// both, as decided by existFirm.
		if (!existFirm) {
			instalacion.setFirmaCliente(false);
			instalacion.setDesFirma(mSpinnerTypeFirm.getSelectedItem().toString());
		} else {
			instalacion.setBmFirmaCliente(mBitmapFirmClient);
			instalacion.setFirmaCliente(true);
		}

		// Coordinates are written only when the latitude text is non-empty; otherwise the new
		// record leaves them unset.
		if (!mTextViewLatitud.getText().toString().equals("")
				&& !mTextViewLatitud.getText().toString().equals("")) {
			instalacion.setLongitud(mTextViewLongitude.getText().toString().trim());
			instalacion.setLatitud(mTextViewLatitud.getText().toString().trim());
		}

		// Only the five image types that have an InstallLte path field are copied; other rows have
		// no case here. A path may still be null when that photo has not been taken.
		for (ItemImage imageItem : mListItemImage) {
			EnumImageCheck type = imageItem.getEnumImageCheck();
			switch (type) {
				case ImagenMedidorLuz:
					instalacion.setPathImageMeasurer(imageItem.getPathImage());
					break;
				case ImagenFachadaCasa:
					instalacion.setPathImageFacade(imageItem.getPathImage());
					break;
				case ImagenCliente:
					instalacion.setPathImageClient(imageItem.getPathImage());
					break;
				case ImageDiagnosticoMenu:
					instalacion.setPathImageDiagnostic(imageItem.getPathImage());
					break;
				case ImagenSpeedTest:
					instalacion.setPathImageSpeed(imageItem.getPathImage());
					break;
				default:
					break;
			}
		}


		instalacion.setComment(mTextViewComment.getText().toString());

		// A draft changes only the draft flag. A final save sets PENDIENTE when sending or
		// EN_ESPERA when kept on the device, stored both as ordinal and as name, and clears the
		// draft flag.
		if (!eraser) {
			if (send) {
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

		// The checkbox decides which branch writes the resolution or the foreign-event relation.
		// Both branches then write photos, the work and the record, in that order.
		if (finalized) {
			savefinalized(eraser, send, instalacion);
		} else {
			saveRejected(eraser, send, instalacion);
		}
	}

	/**
	 * Saves a rejected visit. The foreign event picked in the spinner is stored as a relation row
	 * for the work. Photos, the work and the record are then written, and the screen either starts
	 * an upload or closes, unless this is a draft save.
	 */
	private void saveRejected(boolean eraser, boolean send, InstallLte instalacion) {
		instalacion.setFinalizado(false);

		// Position 0 is the prompt, so nothing is written unless an event is chosen.
		if (mSpinnerNonSystem.getSelectedItemPosition() != 0) {
			int position = mSpinnerNonSystem.getSelectedItemPosition() - 1;
			EventosAjenos eventoAjeno = mListEventosAjenos.get(position);
			RelTipoEvenoAjeno relTipoResolucion = DaoRelTipoAjeno.getRelTipoEvenoAjeno(getActivity(), this.idTrabajo, eventoAjeno.getId_non_system_failure());

			// The lookup is by work and event id, so re-saving the same event deletes the work's
			// event rows before inserting it again, rather than adding a second row.
			if (relTipoResolucion != null) {
				DaoRelTipoAjeno.deleteItems(getActivity(), this.idTrabajo);
			}

			RelTipoEvenoAjeno relTipoResolucion1 = new RelTipoEvenoAjeno();
			relTipoResolucion1.setIdProblemaAjeno(eventoAjeno.getId_non_system_failure());
			relTipoResolucion1.setIdTrabajo(this.idTrabajo);
			relTipoResolucion1.setProblemaAjeno(eventoAjeno.getNon_system_failure());
			DaoRelTipoAjeno.saveRelTipoAjeno(getActivity(), relTipoResolucion1);
		}

		instalacion.setComment(mTextViewComment.getText().toString());
		instalacion.setFechaFinalizacion(UtilFecha.fechaActual());
		// Gallery photos are stored under the InstallLte id and the work, tagged with the
		// IFIXED_VERIFY ordinal.
		DaoFotografia.saveListImage(getActivity(), listPathImages, mCheck.getIdInstallLte(), mTrabajo, TipoFormulario.IFIXED_VERIFY.ordinal());
		DaoTrabajo.update(getActivity(), mTrabajo);
		// Updates the row selected by mCheck's id, so the new object replaces the stored record's
		// values.
		DaoInstallLte.updateInstallLte(getActivity(), instalacion, DaoInstallLte.queryId(mCheck.getIdInstallLte()));

		// Draft saves leave the screen open. A send starts the upload, and the screen closes later
		// from handlerMensaje; a local save closes the screen at once through actualizar.
		if (!eraser) {
			if (send) {
				actulizarLista();
			} else {
				actualizar();
			}
		}
	}

	/**
	 * Saves a finalized visit. The chosen resolution is stored as a relation row for the work, the
	 * client fields are set, and the record is written the same way as in saveRejected.
	 */
	private void savefinalized(boolean eraser, boolean send, InstallLte instalacion) {
		instalacion.setFinalizado(true);

		// Prompt at 0 is skipped. Re-saving the same resolution deletes the work's resolution rows
		// before inserting it again.
		if (mSpinnerResolution.getSelectedItemPosition() != 0) {
			int position = mSpinnerResolution.getSelectedItemPosition() - 1;

			Resolucion resolucion = mListResolution.get(position);
			RelTipoResolucion relTipoResolucion = DaoRelTipoResolucion.getRelTipoResolucion(getActivity(), this.idTrabajo, resolucion.getIdResolutionType());

			if (relTipoResolucion != null) {
				DaoRelTipoResolucion.deleteItems(getActivity(), this.idTrabajo);
			}

			RelTipoResolucion relTipoResolucion1 = new RelTipoResolucion();
			relTipoResolucion1.setIdResolucion(resolucion.getIdResolutionType());
			relTipoResolucion1.setIdTrabajo(this.idTrabajo);
			relTipoResolucion1.setResolucion(resolucion.getResolutionType());
			DaoRelTipoResolucion.saveRelTypeResolution(getActivity(), relTipoResolucion1);
		}

		// Only this branch sets the current-client flag; saveRejected never sets it.
		instalacion.setClienteActual(mCheckBoxClientCurrent.isChecked());
		instalacion.setNomCliente(mEditTextNameAllClient.getText().toString());
		instalacion.setCiCliente(mEditTextDNI.getText().toString());
		instalacion.setCorreoCliente(mEditTextEmailClient.getText().toString());
		instalacion.setChangeTypeConexion(mCheckBoxChangeConnection.isChecked());

		if (!existFirm) {
			instalacion.setFirmaCliente(false);
			instalacion.setDesFirma(mSpinnerTypeFirm.getSelectedItem().toString());
		} else {
			instalacion.setBmFirmaCliente(mBitmapFirmClient);
			instalacion.setFirmaCliente(true);
		}
		instalacion.setComment(mTextViewComment.getText().toString());
		instalacion.setFechaFinalizacion(UtilFecha.fechaActual());
		DaoFotografia.saveListImage(getActivity(), listPathImages, mCheck.getIdInstallLte(), mTrabajo, TipoFormulario.IFIXED_VERIFY.ordinal());
		DaoTrabajo.update(getActivity(), mTrabajo);
		DaoInstallLte.updateInstallLte(getActivity(), instalacion, DaoInstallLte.queryId(mCheck.getIdInstallLte()));

		if (!eraser) {
			if (send) {
				actulizarLista();
			} else {
				actualizar();
			}
		}
	}

	/* Envia el formulario al servidor */
	public void actulizarLista() {

		// The callback does not touch the UI. It posts the result's enum name to handlerMensaje,
		// which parses it back with valueOf.
		mAuditoriaEnviado = new OnListenerTrabajoEnviado() {
			 @Override
			 public void onEnviado(TipoMensaje tipo) {
				 Message message = new Message();
				 message.obj = tipo.name();
				 handlerMensaje.sendMessage(message);
				 mAuditoriaEnviado = null;
			 }
		 };

        // A fresh sender is reset, given the activity and both ids, then started with the
        // listener.
        SendCheck enviarAuditoria = new SendCheck();
		enviarAuditoria.reset();
		enviarAuditoria.setActivity(getActivity());
		enviarAuditoria.setVariablesIntalacion(mCheck.getIdInstallLte(), mTrabajo.getId_trabajo());
		enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);
	}

	 /**
	  * Built with the no-argument constructor, so it runs on the looper of the thread that created
	  * the fragment. If the fragment is detached, only AUDITADO does anything, refreshing the form
	  * list through the static call; other results are dropped. Each failure shows a toast and
	  * raises intentosEnvio.
	  */
	 Handler handlerMensaje = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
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
					 Toast.makeText(getActivity(), R.string.servidor_caido,	Toast.LENGTH_SHORT).show();
					 intentosEnvio++;
					 break;
				 case SIN_INTERNET:
					 Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
					 intentosEnvio++;
					 break;
				 case ENVIADO_ERROR:
					 Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
					 // The server's text sits in Conexion.MENSAJE_ERROR. The invalid-session text
					 // adds a login toast, any other non-empty text opens a dialog through
					 // verDialogHora, and empty text shows only the generic toast.
					 if (Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
						 Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
					 } else {
						 if (!Conexion.MENSAJE_ERROR.equals("")) {
							 UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
						 }
					 }
					 intentosEnvio++;
					 break;
				 case SIN_SESSION:
					 Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
							 Toast.LENGTH_SHORT).show();
					 intentosEnvio++;
					 break;
				 case AUDITADO:
					 Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();

					 if (mAuditoriaEnviado != null) {
						 mAuditoriaEnviado.onEnviado(tipo);
					 }
					 Log.i("TIPO", nombreTipo);
					 // A successful send closes the screen. getActivity is known to be non-null
					 // here because of the check above.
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
	 * Refreshes the form list through its static method and finishes the host activity, so it must
	 * not run while the fragment is detached.
	 */
	public void actualizar() {
		ActivityFormulario.actualizar();
		getActivity().finish();
	}
	
	/**
	 * Checks run in this order, and the first failure shows a message and stops. With neither box
	 * checked, nothing else runs. Finalized requires a resolution, then a path on every image row,
	 * then signature and client data, then a location. Rejected requires a foreign event, then the
	 * same signature and location checks, with no image check. Validation continues only when
	 * UtilForm.verificarDatosCliente returns false. Passing forms open verDialogGuar with borrador
	 * false, passing the result of VerificarInternet.verificaConexion as the last argument.
	 */
	private void checkDataForm() {
		if (!mCheckBoxFinalized.isChecked() && !mCheckBoxOffcast.isChecked()) {
			UtilMensaje.mensaje(getActivity(),R.string.msg_seleccionar_tipo_finalinalizado);
		} else {
			if (mCheckBoxFinalized.isChecked()) {
				// Validar los sp
				if (mSpinnerResolution.getSelectedItemPosition() != 0) {

					for (ItemImage image : mListItemImage) {
						if (image.getPathImage() == null || image.getPathImage().isEmpty()) {
							// The message names the first image row that has no path, for example
							// "Completar image de :" followed by that row's title.
							String message = "Completar image de :" + image.getTitle();
							UtilMensaje.mensaje(getActivity(), message);
							return;
						}
					}

					// "No aplica" skips the client data check, since the client table is hidden
					// for that choice.
					if (mSpinnerTypeFirm.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica))) {
						if (mTextViewLatitud.getText().toString().equals("")) {
							UtilMensaje.mensaje(getActivity(), R.string.msg_ubicacion_no_encontrada);
						} else {
							if (VerificarInternet.verificaConexion(getActivity(),true)) {
								verDialogGuar(true, false,"Desea enviar datos o guardalos en el dipositivo",true);
							} else {
								verDialogGuar(true, false,"Desea enviar datos o guardalos en el dipositivo",false);
							}
						}

					} else {
						if (!UtilForm.verificarDatosCliente(mCheckBoxClientCurrent, mEditTextNameAllClient, mEditTextDNI, existFirm, mSpinnerTypeFirm, getActivity())) {
							if (mTextViewLatitud.getText().toString().equals("")) {
								UtilMensaje.mensaje(getActivity(), R.string.msg_ubicacion_no_encontrada);
							} else {
								if(VerificarInternet.verificaConexion(getActivity(),true)){
									verDialogGuar(true, false,"Desea enviar datos o guardalos en el dipositivo",true);
								}else{
									verDialogGuar(true, false,"Desea enviar datos o guardalos en el dipositivo",false);
								}
							}
						}
					}
				} else {
					UtilMensaje.mensaje(getActivity(),getString(R.string.msg_sin_seleccion_tipo_resolucion));
				}
			} else {
				if (mSpinnerNonSystem.getSelectedItemPosition() != 0) {
					if (mSpinnerTypeFirm.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica))) {
						if (mTextViewLatitud.getText().toString().equals("")) {
							UtilMensaje.mensaje(getActivity(), R.string.msg_ubicacion_no_encontrada);
						} else {
							if (VerificarInternet.verificaConexion(getActivity(),true)) {
								verDialogGuar(false, false,"Desea enviar datos o guardalos en el dipositivo",true);
							} else {
								verDialogGuar(false, false,"Desea enviar datos o guardalos en el dipositivo",false);
							}
						}
					} else {
						if (!UtilForm.verificarDatosCliente(mCheckBoxClientCurrent, mEditTextNameAllClient, mEditTextDNI, existFirm, mSpinnerTypeFirm, getActivity())) {
							if (mTextViewLatitud.getText().toString().equals("")) {
								UtilMensaje.mensaje(getActivity(), R.string.msg_ubicacion_no_encontrada);
							} else {
								if (VerificarInternet.verificaConexion(getActivity(),true)) {
									verDialogGuar(false, false,"Desea enviar datos o guardalos en el dipositivo",true);
								} else {
									verDialogGuar(false, false,"Desea enviar datos o guardalos en el dipositivo",false);
								}
							}
						}
					}
				}
				else{
					UtilMensaje.mensaje(getActivity(),getString(R.string.msg_sin_seleccion_evento_ajeno));
				}
			}
		}
	}

	/**
	 * The first dialog offers save or send. Send leads to a confirmation with tipoGuardado true.
	 * Save arrives as onCancelar(true) and leads to a confirmation with tipoGuardado false;
	 * onCancelar(false) only closes the dialog.
	 */
	public void verDialogGuar(final boolean finalizar,final boolean borrador,
			String mensaje, boolean sinInternet) {

		mDialogInf = new OnListenerDialogInf() {
			@Override
			public void onCancelar(boolean accion) {

				dlgInf.cancel();
				mDialogInf = null;
				// borrador
				if (accion) {
					verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_guardar),sinInternet, false);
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
		
		// The save option stays visible unless intentosEnvio has passed 3 or verificaConexion
		// reports no connection. With intentosEnvio at 1 the default text shows; after three
		// failed sends it is 4 and the caller's message shows instead.
		boolean verGuardar=true;
		String mensajeActual = "Enviar los datos ingresados";
		if (intentosEnvio > 3) {
			verGuardar=false;
			mensajeActual=mensaje;
		}

		if(!VerificarInternet.verificaConexion(getActivity(),true)){
			verGuardar=false;
		}
		
		// The sixth argument is the negation of sinInternet, written as a conditional.
		dlgInf = new DialogInformacion(getActivity(), getActivity()
				.getResources().getString(R.string.opcion), mensajeActual,
				getActivity().getResources().getString(R.string.guardar),
				getActivity().getResources().getString(R.string.enviar),
				(sinInternet)?false:true, mDialogInf, verGuardar);
		dlgInf.show();
	}

	/**
	 * Yes/no confirmation. Yes either goes on to verificarEnvio for an upload, or calls saveData
	 * with send false, which marks the work EN_ESPERA and closes the screen. No only closes the
	 * dialog.
	 */
	public void verDialogEjecutarAccion(final boolean finalizar,
			final boolean borrador, String mensaje, boolean sinInternet,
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
					saveData(finalizar, borrador, false);
				}

			}
		};
		dlgInf = new DialogInformacion(
				getActivity(),
				getActivity().getResources().getString(R.string.opcion),
				mensaje,
				getActivity().getResources().getString(R.string.no),
				getActivity().getResources().getString(R.string.si), false,
				mDialogInf, false);
		dlgInf.show();
	}

	public void verificarEnvio(final boolean finalizado,final boolean borrador,
			boolean enviarWS) {
		// On a slow connection the user must confirm before saveData runs with send true. On a
		// fast one it runs at once.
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
					saveData(finalizado, borrador, true);
				}
			};
			dlgInf = new DialogInformacion(getActivity(),
					"Advertencia",
					"Actualmente esta con señal 2G, desea enviar los datos",
					"Cancelar", "Enviar", false, mListenerDialogInf, false);
			dlgInf.show();
		} else {
			saveData(finalizado, borrador, true);
		}
	}

	/**
	 * Appends each stored photo for this work, InstallLte and form type to both lists in the same
	 * order, keeping them parallel. The gallery is built only when at least one photo exists.
	 */
	private void verifyImageSave() {
		List<Fotografias> list;
		list = DaoFotografia.getListFotos(getActivity(), this.idTrabajo,
				mCheck.getIdInstallLte(),
				TipoFormulario.IFIXED_VERIFY.ordinal());

		if (list.size() > 0) {
			for (Fotografias item : list) {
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
	 * The array is sized from listFileImages and filled by index up to listPathImages' size. This
	 * works because every method here adds to and rebuilds both lists together. Tapping a
	 * thumbnail opens the image dialog at that position.
	 */
	public void loadGallery() {
		images = new File[listFileImages.size()];

		for (int i = 0; i < listPathImages.size(); i++) {
			images[i] = listFileImages.get(i);
		}

		mGallery.setAdapter(new GalleryAdapter(getActivity(), images));
		mGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				showDialogImagen(position);
			}
		});
	}

	/**
	 * The dialog returns the surviving files. Each current path not among them is queued for
	 * deletion, and both lists are rebuilt from the survivors with empty comments. For example,
	 * with paths a, b and c and a returned a and c, b is queued and the lists become a, c.
	 */
	public void showDialogImagen(final int position) {
		mListenerImagenes = new OnListenerImagenes() {
			@Override
			public void onImagenesActuales(File[] imagenesNuevas,
					List<PathCommet> listPathCommetss, boolean isChange) {

				Log.e("SIZE imagenesNuevas",imagenesNuevas.length+"");
				Log.e("SIZE listPathCommetss",listPathCommetss.size()+"");

				boolean eliminarFoto;
				int dim = imagenesNuevas.length;

				for (PathCommet ruta : listPathImages) {
					eliminarFoto = true;
					for (int i = 0; i < dim; i++) {
						// Stored paths are compared with getAbsolutePath, so a path kept in a
						// relative form would not match and would be queued for deletion.
						if (ruta.getPathImage().equals(imagenesNuevas[i].getAbsolutePath())) {
							eliminarFoto = false;
						}
					}
					if (eliminarFoto) {
						listEliminarfoto.add(ruta.getPathImage());
					}
				}

				// images ends up as the array the dialog returned, and the lists below are filled
				// from it.
				images = new File[imagenesNuevas.length];
				images = imagenesNuevas;

				listFileImages = new ArrayList<File>();
				int limit = imagenesNuevas.length;
				PathCommet pathCommet;
				listPathImages = new ArrayList<PathCommet>();
				for (int i = 0; i < limit; i++) {
					listFileImages.add(images[i]);
					pathCommet = new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(images[i].getAbsolutePath());
					listPathImages.add(pathCommet);
				}

				// The dialog is closed before the gallery is rebuilt and the queued deletions run.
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

		// The dialog gets the current array, the tapped position and the path list.
		dglFotos = new DialogImagen(getActivity(),images, position, mListenerImagenes,true,listPathImages,true);
		dglFotos.show();
	}

	/**
	 * Removes the queued paths for this work from the database, and does nothing when the queue is
	 * empty.
	 */
	public void eliminarFotos() {
		Log.e("DELETE IMAGES",listEliminarfoto.size() + "");
		if (!listEliminarfoto.isEmpty()) {
			DaoFotografia.deleteImages(getActivity(), listEliminarfoto, this.idTrabajo);
		}

	}


    private void loadDataImageData(){

        // Every row receives this same value, which adicionarItemImage uses only in the
        // gallery-pick call.
        int position = 0;

        // One row per EnumImageCheck value, in declaration order. A value without a case adds no
        // row and so is not validated. InstallLte keeps no path for the ID and invoice photos, so
        // their rows start empty.
        for (EnumImageCheck type: EnumImageCheck.values()){
            switch (type){
                case ImagenMedidorLuz:
                    // The first five types show the path saved in mCheck, so a reopened form shows
                    // earlier photos and passes the image check without new captures.
                    adicionarItemImage(getString(R.string.fc_measurer), position, type, mCheck.getPathImageMeasurer());
                    break;
                case ImagenFachadaCasa:
                    adicionarItemImage(getString(R.string.fc_facade), position, type, mCheck.getPathImageFacade());
                    break;
                case ImagenCliente:
                    adicionarItemImage(getString(R.string.fc_client), position, type, mCheck.getPathImageClient());
                    break;
                case ImageDiagnosticoMenu:
                    adicionarItemImage(getString(R.string.fc_diagnostic), position, type, mCheck.getPathImageDiagnostic());
                    break;
                case ImagenSpeedTest:
                    adicionarItemImage(getString(R.string.fc_speed), position, type, mCheck.getPathImageSpeed());
                    break;
                case ImageDniFront:
                    adicionarItemImage(getString(R.string.fc_dni_front), position, type, null);
                    break;
                case ImageDniBack:
                    adicionarItemImage(getString(R.string.fc_dni_back), position, type, null);
                    break;
                case ImageInvoiceLight:
                    adicionarItemImage(getString(R.string.fc_invoice_ligth), position, type, null);
                    break;
            }
        }
    }

    /**
     * Adiciona un item de la imagen
     */
    public void adicionarItemImage(String title, int position, final EnumImageCheck enumImageCheck, final String path) {

        // Inflates one image row. Both of its buttons save a draft before launching the camera or
        // the picker, tagging the request with the enum name; the camera also uses the name plus
        // "_" as a prefix. setPathItemImage finds the row by that same name.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout vi = (LinearLayout) layoutInflater.inflate(R.layout.item_image, null);

        TextView textViewTitle = (TextView) vi.findViewById(R.id.item_image_textview_title);
        textViewTitle.setText(title);

        LinearLayout layoutCapture = (LinearLayout) vi.findViewById(R.id.item_image_button_capture);
        LinearLayout layoutGalery = (LinearLayout) vi.findViewById(R.id.item_image_button_galery);

        ImageView imageView = (ImageView) vi.findViewById(R.id.item_image_imageview_banner);

        layoutCapture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveData(mCheckBoxFinalized.isChecked(), true, false);
                UtilImage.capturarImagen(getActivity(), enumImageCheck.name() + "_", Conexion.CAPTURAR_FOTO, TipoFormulario.IFIXED_VERIFY.name(), 0, enumImageCheck.name());
            }
        });

        layoutGalery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveData(mCheckBoxFinalized.isChecked(), true, false);
                UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE, TipoFormulario.IFIXED_VERIFY.name(), position, enumImageCheck.name());
            }
        });

        // A preview is drawn only for a non-empty path. BitmapFactory.decodeFile returns null for
        // a file it cannot read, which leaves the view empty.
        if (path != null && !path.isEmpty()){
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imageView.setImageBitmap(bitmap);
        }

        // The entry keeps its ImageView so setPathItemImage can update the preview in place.
        ItemImage itemImage = new ItemImage();
        itemImage.setEnumImageCheck(enumImageCheck);
        itemImage.setPathImage(path);
        itemImage.setImageView(imageView);
        itemImage.setTitle(title);

        mListItemImage.add(itemImage);
        // Rows go into the image section in creation order, matching mListItemImage.
        mLinearLayoutImageData.addView(vi);
    }

	/**
	 * Finds rows by enum name, for example "ImagenCliente", stores the path and redraws the
	 * preview; saveData then writes it to the client image field. position moves in step with the
	 * loop to index the same entry. An unknown name changes nothing.
	 */
	public void setPathItemImage(String path, String itemImage) {
		int position = 0;
		for (ItemImage itemImg : mListItemImage) {
			Log.e("type data",itemImg.getEnumImageCheck().name() + " - " + itemImage);
			if (itemImg.getEnumImageCheck().name().equals(itemImage)) {
				mListItemImage.get(position).setPathImage(path);
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				mListItemImage.get(position).getImageView().setImageBitmap(bitmap);
			}
			position++;
		}
	}

	/**
	 * Adds a photo to the general gallery only if the file exists, appending to both lists so they
	 * stay parallel. These photos are stored by saveListImage, not through the image rows.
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
	 * The dialog opens with the current comment. Accepted text goes into mTextViewComment, which
	 * the save methods read as the comment, and the keyboard is then hidden.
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
				mTextViewComment.setText(comentario);
				dlgComentario.cancel();
				mListenerComentario = null;
				UtilUsuario.ocultarTeclado(getActivity());
			}
		};

		dlgComentario = new DialogComentario(
				getActivity(),
				mTextViewComment.getText().toString(),
				getResources().getString(R.string.comentario),
				mListenerComentario);
		dlgComentario.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the work id goes into the bundle. onActivityCreated reloads the records from the
		// database with it.
		outState.putLong(Conexion.str_ID_TRABAJO, this.idTrabajo);
	}

	


}
