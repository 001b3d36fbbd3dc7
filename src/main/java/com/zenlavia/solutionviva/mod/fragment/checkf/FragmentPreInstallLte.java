/*
 * Shows a pre-install check form for one job: it loads the job and its LTE check record by id,
 * lets the user attach photos to eight slots and pick a location on a map. The photo flow is split
 * in two. A camera or gallery button opens a slot dialog, which stores the chosen slot index and
 * starts the capture or gallery pick through UtilImage. The public setImageSelect later takes the
 * resulting file path and routes it to that slot. The location flow chains a map dialog into an
 * address lookup whose callback fills the city and address fields. The record and the views must
 * be loaded in onActivityCreated before either flow runs.
 */
package com.zenlavia.solutionviva.mod.fragment.checkf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.dialog.DialogFragmentMapSelectLocation;
import com.zenlavia.solutionviva.dialog.DialogSelectImage;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerCreateForm;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.model.LocationAddress;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.request.RequestLocation;
import com.zenlavia.solutionviva.util.UtilImage;

import java.util.List;

public class FragmentPreInstallLte extends Fragment {

	private View mView;
	private TextView textViewNumberForm, textViewState,textViewMod;
	private EditText editTextNameUser, editTextObsLocation, editTextPhoneUser;
	private TextView textViewCity,textViewLocation;
	private ImageView mImageViewClient, mImageViewDiagnostic, mImageViewDniFront, mImageViewDniBack, mImageViewFacade, mImageViewEnvoice, mImageViewMed, mImageViewSpeed;
	private Button buttonLocation;
	private TextView textViewLatitude, textViewLongitude;
	private LinearLayout mLinearLayoutCamera, mLinearLayoutGallery;
	private DialogSelectImage mDialogSelectImage;
	private OnListenerCreateForm mListener;
	/**
	 * Job id, read from the arguments on first creation or from saved state after recreation, and
	 * used to load both mTrabajo and mCheck.
	 */
	private long idTrabajo;
	private Trabajos mTrabajo;
	/**
	 * Check record for this job; setImageSelect writes photo paths into it and loadData reads its
	 * tac state.
	 */
	private LteVerify mCheck;

	private List<ItemImage> mListItemImage;
	/**
	 * Set by whichever button opened the slot dialog, and read only when the dialog reports a
	 * slot, to choose between camera capture and gallery pick.
	 */
	private boolean isCaptureImage;
	private DialogFragmentMapSelectLocation dlgDialogFragmentMapSelect;
	private OnListenerMiUbicacion mListenerMiUbicacion;
	private RequestLocation requestLocation;
	/**
	 * Slot index chosen in the dialog; it is saved and restored so a recreated fragment still
	 * routes the next setImageSelect path to the same slot.
	 */
	private int positionImageSelect;
	 

	/**
	 * Last address lookup result, assigned in the RequestLocation callback whatever the outcome.
	 */
	private LocationAddress mLocationAddress;
	
	
	/**
	 * The id goes into the arguments under Conexion.str_ID_TRABAJO, the same key onActivityCreated
	 * and onSaveInstanceState use.
	 */
	public static FragmentPreInstallLte newInstance(long id) {
		FragmentPreInstallLte f = new FragmentPreInstallLte();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_TRABAJO, id);
		f.setArguments(b);
		return f;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only inflates here; view lookup waits for onActivityCreated because loadData needs
		// mCheck loaded first.
		mView = inflater.inflate(R.layout.fragment_form_lte_pre_install, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A saved state takes precedence over the arguments, so a recreated fragment keeps the id
		// and the photo slot it had before.
		if (savedInstanceState != null) {
			idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
			positionImageSelect = savedInstanceState.getInt("positionImageSelect");
		} else {
			idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
		}
		// The check record is fetched with a query built from the same job id, so both objects
		// describe one job.
		mTrabajo = DaoTrabajo.getTrabajo(getActivity(), idTrabajo);
		String query = DaoLteVerify.queryIdTrabajo(idTrabajo);
		mCheck = DaoLteVerify.getLteRequestCheck(getActivity(), query);
		// Must come after mCheck is loaded, since initVar ends in loadData, which dereferences it.
		initVar();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keep the job id and the chosen photo slot so they can be restored in onActivityCreated
		outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		outState.putInt("positionImageSelect", positionImageSelect);
	}
	
	private void initVar() {
		textViewNumberForm = (TextView) mView.findViewById(R.id.form_pre_install_lte_textview_tac);
		textViewState = (TextView) mView.findViewById(R.id.form_pre_install_lte_textview_state);	
		textViewMod = (TextView)mView.findViewById(R.id.form_pre_install_lte_textview_modification);
		editTextNameUser = (EditText) mView.findViewById(R.id.form_pre_install_lte_edittext_name_client);	
		editTextObsLocation = (EditText) mView.findViewById(R.id.form_pre_install_lte_edittext_obs_address);
		editTextPhoneUser = (EditText) mView.findViewById(R.id.form_pre_install_lte_edittext_reference_phone);
		textViewCity = (TextView) mView.findViewById(R.id.form_pre_install_lte_textview_city);
		textViewLocation = (TextView) mView.findViewById(R.id.form_pre_install_lte_textview_address);
		mLinearLayoutCamera = (LinearLayout) mView.findViewById(R.id.form_pre_install_lte_linearlayout_camera);
		mLinearLayoutGallery = (LinearLayout) mView.findViewById(R.id.form_pre_install_lte_linearlayout_gallery);
		mImageViewClient = (ImageView) mView.findViewById(R.id.form_pre_install_lte_imageview_client);
		mImageViewDiagnostic = (ImageView) mView.findViewById(R.id.form_pre_install_lte_imageview_diagnostic);
		mImageViewDniBack = (ImageView) mView.findViewById(R.id.form_pre_install_lte_imageview_dni_reverse);
		mImageViewDniFront = (ImageView) mView.findViewById(R.id.form_pre_install_lte_imageview_dni_front);
		mImageViewEnvoice = (ImageView) mView.findViewById(R.id.form_pre_install_lte_imageview_invoice);
		mImageViewFacade = (ImageView) mView.findViewById(R.id.form_pre_install_lte_imageview_facade);
		mImageViewMed = (ImageView) mView.findViewById(R.id.form_pre_install_lte_imageview_measurer);
		mImageViewSpeed = (ImageView) mView.findViewById(R.id.form_pre_install_lte_imageview_speed);
		textViewLatitude = (TextView) mView.findViewById(R.id.txtLatitudDatUbi);
		textViewLongitude = (TextView) mView.findViewById(R.id.txtLongitudDatUbi);
		buttonLocation = (Button) mView.findViewById(R.id.btnBuscarUbicacionDatUbi);
		
		// Both buttons open the same dialog and differ only in the flag they set just before it.
		mLinearLayoutCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isCaptureImage = true;
				openDialog("Capturar");
			}
		});
		mLinearLayoutGallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isCaptureImage = false;
				openDialog("Capturar");
			}
		});

		buttonLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FragmentPreInstallLte.this.getLocation();
			}
		});

		loadData();
	}
	/**
	 * Only the tac state from the check record is put on screen here.
	 */
	private void loadData() {
		textViewState.setText(mCheck.getTacState());
	}


	/**
	 * Each call builds a fresh listener and dialog. On selection the position string is parsed
	 * into the slot index, so "3" routes the next image to the DNI back slot; a non-numeric string
	 * throws NumberFormatException.
	 */
	private void openDialog(final String  title) {
		mListener = new OnListenerCreateForm() {
			public void onCreateForm(String position) {
				positionImageSelect = Integer.parseInt(position);
				if (isCaptureImage) {
						// Both launches pass a Conexion request code and the form type name; the
						// image result is not received here but through setImageSelect.
						UtilImage.capturarImagen(getActivity(), "", Conexion.SELECT_IMAGE_CAPTURE, TipoFormulario.IFIXED_PRE_INSTALL.name(), 0, "");
				} else {
					UtilImage.SeleccionarImagenSD(getActivity(),Conexion.SELECT_IMAGE_GALLERY,TipoFormulario.IFIXED_PRE_INSTALL.name(), 0, "");
				}
				resetDialog();
				
			}
			public void onCancel() {
				resetDialog();
			}
		};
		mDialogSelectImage = new DialogSelectImage(getActivity(), mListener, "Seleccione la imagen a capturar");
		mDialogSelectImage.show();
	}

	/**
	 * Closes the dialog and drops the listener; openDialog always assigns mDialogSelectImage
	 * before any callback can reach this.
	 */
	private void resetDialog() {
		mDialogSelectImage.cancel();
		mListener = null;
	}
	/**
	 * Despues de capturar la imagen
	 * @param path
	 */
	public void setImageSelect(String path){
		// BitmapFactory.decodeFile returns null for a file it cannot decode; the path is still
		// stored and setImageBitmap(null) leaves that slot blank.
		Bitmap bp = BitmapFactory.decodeFile(path);
		// Slot indexes 0 to 7 map to client, diagnostic, DNI front, DNI back, facade, invoice,
		// measurer and speed; for example 5 stores through setPathInvoiceLigth and shows in
		// mImageViewEnvoice. Any other index ignores the path.
		switch (positionImageSelect) {
		case 0:
			mCheck.setPathImageClient(path);
			mImageViewClient.setImageBitmap(bp);
			break;
		case 1:
			mCheck.setPathImageDiagnostic(path);
			mImageViewDiagnostic.setImageBitmap(bp);
			break;
		case 2:
			mCheck.setPathDniFront(path);
			mImageViewDniFront.setImageBitmap(bp);
			break;
			
		case 3:
			mCheck.setPathDniBack(path);
			mImageViewDniBack.setImageBitmap(bp);
			break;
			
		case 4:
			mCheck.setPathImageFacade(path);
			mImageViewFacade.setImageBitmap(bp);
			break;
			
		case 5:
			mCheck.setPathInvoiceLigth(path);
			mImageViewEnvoice.setImageBitmap(bp);
			break;
		case 6:
			mCheck.setPathImageMeasurer(path);
			mImageViewMed.setImageBitmap(bp);
			break;
		case 7:
			mCheck.setPathImageSpeed(path);
			mImageViewSpeed.setImageBitmap(bp);
			break;
	
		default:
			break;
		}		
		
	}
	

	/**
	 * The listener is registered through a static setter, together with Conexion.RADIO_200, before
	 * the dialog is shown under the "dlgMap" tag in the child fragment manager.
	 */
	private void getLocation() {
		mListenerMiUbicacion = new OnListenerMiUbicacion() {	
			public void onMiUbicacion(Location location) {
				// Clears the listener and closes the map dialog before using the result, on both
				// the pick and cancel paths.
				mListenerMiUbicacion = null;
				dlgDialogFragmentMapSelect.getDialog().cancel();
				// Coordinates are shown as plain double text through string concatenation.
				textViewLatitude.setText(location.getLatitude() + "");
				textViewLongitude.setText(location.getLongitude() + "");
				FragmentPreInstallLte.this.updateLocation(location);
			}
			
			public void onCancel() {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMapSelect.getDialog().cancel();
				
			}
		};
		FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMapSelect = new DialogFragmentMapSelectLocation();
		DialogFragmentMapSelectLocation.setListenerUbicacion(mListenerMiUbicacion, Conexion.RADIO_200);
		dlgDialogFragmentMapSelect.show(fm, "dlgMap");
	}
	
	/**
	 * Starts a reverse address lookup for the picked point; the result only arrives in the
	 * callback.
	 */
	private void updateLocation(Location location) {
		requestLocation = new RequestLocation() {
			public void onLocation(TipoMensaje tipoMensaje, LocationAddress locationAddress) {
				// Stored even when the lookup fails, so it can hold a result whose fields were not
				// shown. Nothing is shown once the screen is gone.
				mLocationAddress = locationAddress;
				if (getActivity() == null) return;
				// GUARDADO is treated as success; any other message clears both fields and shows a
				// toast.
				if (tipoMensaje.name().equals(TipoMensaje.GUARDADO.name())) {
					textViewCity.setText(locationAddress.getCity());
					textViewLocation.setText(locationAddress.getAddress());
					// An empty or null city still counts as success, but the user is warned that
					// no detail was found.
					if (textViewCity.getText().toString().equals("")) {
						Toast.makeText(getActivity(), R.string.sorry_not_detail_location, Toast.LENGTH_SHORT).show();
					}			
				} else {
					Toast.makeText(getActivity(), R.string.sorry_not_detail_description, Toast.LENGTH_SHORT).show();
					textViewCity.setText("");
					textViewLocation.setText("");
				}				
			}
		};
		requestLocation.executeClasificadores(getActivity(), location.getLatitude(), location.getLongitude());
	}
}
