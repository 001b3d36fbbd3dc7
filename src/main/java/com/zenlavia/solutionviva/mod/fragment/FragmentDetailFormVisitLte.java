/*
 * Shows a saved LTE technical visit in read-only form and lets the technician send it to the
 * server again. The fragment gets a visit id from its arguments and loads the visit and its parent
 * job from the local database in onActivityCreated. initVar then binds every view and fills it
 * from those two records and the logged-in user, and it branches to loadDataFinalize or
 * loadDataOffcast depending on whether the visit was finalized. Stored photos feed a gallery whose
 * items open an image dialog. The send button starts a chain of connectivity check, optional
 * slow-link warning, confirmation dialog and SendVisitLte upload, and the outcome comes back as a
 * message to handlerMensaje, which reports it and, on success, refreshes the detail activity and
 * closes it.
 */
package com.zenlavia.solutionviva.mod.fragment;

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
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitLte;
import com.zenlavia.solutionviva.database.dao.DaoEquimentCPE;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoResolucion;
import com.zenlavia.solutionviva.database.dao.DaoRelTypeFail;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.database.dao.DaoVisitLte;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.addsend.SendVisitLte;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle order matters here: onCreateView must have inflated mView before onActivityCreated
 * runs initVar, because every findViewById call goes through mView.
 */
public class FragmentDetailFormVisitLte extends Fragment {
    private View mView;
    /**
     * The visit and its job are loaded once per onActivityCreated. Either can be null, and then
     * initVar leaves the fields empty and hides the send button.
     */
    private VisitLte mVisitLte;
    private Trabajos mTrabajo;
    /**
     * This listener is created for each send in actulizarLista and set back to null once it has
     * posted its result.
     */
    private OnListenerTrabajoEnviado mAuditoriaEnviado;

    private LinearLayout mLinearLayoutDataUser;
    private LinearLayout mLinearLayoutEvent;
    private LinearLayout mLinearLayoutFail;
    private LinearLayout mLinearLayoutLocation;
    private LinearLayout mLinearLayoutStateSignal;
    private LinearLayout mLinearLayoutResolution;
    private LinearLayout mLinearLayoutDeviceChange;
    private LinearLayout mLinearLayoutDateEnd;

    private CheckBox mCheckBoxFinalized;
    private CheckBox mCheckBoxOffcast;
    private CheckBox mCheckYesCPE;
    private CheckBox mCheckNotCPE;

    private TextView mTextViewFail;
    private TextView mTextViewEvent;
    private TextView mTextViewResolution;
    private TextView mTextViewDateSave;

    private EditText mEditTextImeiPrevius;
    private EditText mEditTextSerialPrevius;
    private EditText mEditTextProblem;
    private EditText mEditTextImeiNew;
    private EditText mEditTextSeriaNew;

    private TextView mTextViewDescriptionFirm;
    private Button mButtonCaptureStateEnd;
    private Button mButtonCaptureStateInit;
    private ImageView mImageViewStateEnd;
    private ImageView mImageViewStateInit;
    private Button mButtonSend;
    private ImageView mImageViewFirm;

    private TextView mTextViewNameAllClient;
    private TextView mTextViewDNI;
    private TextView mTextViewEmailClient;

    private LinearLayout mLinearLayoutCaptureImage;
    private LinearLayout mLinearLayoutSelectImage;
    private LinearLayout mLinearLayoutDataUserFirm;

    private Gallery mGallery;
    /**
     * These two lists are grown in step by verifyImageSave, one File and one PathCommet per stored
     * photo. loadGallery relies on both lists having the same length and order.
     */
    private List<File> listFileImages;
    private List<PathCommet> listPathImages;

    private LinearLayout linearLayoutSubAction;
    private TextView textViewSubAction;

    private LinearLayout linearLayoutArticleLte;
    private LinearLayout linearLayoutDataArticleLte;

    /**
     * This is the visit id shown by the fragment. It is written to the saved state so that a
     * recreated fragment reloads the same visit instead of relying only on the arguments.
     */
    private long idVisit;

    /**
     * The id is stored under the same Conexion.str_ID_INSTALACION key that onActivityCreated and
     * onSaveInstanceState use, so all three must stay in agreement.
     */
    public static FragmentDetailFormVisitLte newInstance(long idInstalacion) {
        FragmentDetailFormVisitLte f = new FragmentDetailFormVisitLte();
        Bundle b = new Bundle();
        b.putLong(Conexion.str_ID_INSTALACION, idInstalacion);
        f.setArguments(b);
        return f;
    }

    /**
     * Only inflates the layout and keeps the root in mView. All binding waits until
     * onActivityCreated, when the activity needed by the DAO calls is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_detail_form_visit_lte, container, false);
        return mView;
    }

    /**
     * The database reads happen here rather than in onCreateView because they need getActivity()
     * as their context.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved state takes precedence over the arguments. After a configuration change, the id
        // written by onSaveInstanceState is used.
        if (savedInstanceState != null) {
            idVisit = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);
        } else {
            idVisit = getArguments().getLong(Conexion.str_ID_INSTALACION);
        }

        mVisitLte = DaoVisitLte.getVisitLteIdVisit(getActivity(), idVisit);
        // The job is found through the visit's own idTrabajo, so a missing visit leaves both
        // fields null rather than loading an unrelated job.
        mTrabajo = mVisitLte != null ? DaoTrabajo.getTrabajo(getActivity(), mVisitLte.getIdTrabajo()) : null;
        Log.e("Visit", String.valueOf(mVisitLte));
        initVar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(Conexion.str_ID_INSTALACION, idVisit);
    }

    /**
     * The dialogs and their listeners are kept in fields so that the anonymous callbacks can reach
     * the dialog and cancel it from inside their own methods.
     */
    private DialogImagen dglFotos;
    private OnListenerImagenes mListenerImagenes;
    private File[] images;

    /**
     * Binds every view, then fills the form only when both the job and the visit exist. It decides
     * the send button's visibility in every case, which means it runs even when the records are
     * missing.
     */
    private void initVar() {

        TextView textViewNumberForm = (TextView) mView.findViewById(R.id.txtNumFormFI);
        TextView textViewNumberTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
        TextView textViewNumber = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);

        mLinearLayoutDataUser = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linearlayout_data_user);
        mLinearLayoutEvent = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linearlayout_event);
        mLinearLayoutFail = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linearlayout_fail);
        mLinearLayoutLocation = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linearlayout_location);
        mLinearLayoutStateSignal = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linearlayout_state_signal);
        mLinearLayoutResolution = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linearlayout_resolution);
        mLinearLayoutDeviceChange = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linearlayout_device_change);
        mLinearLayoutDateEnd = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linearlayout_date_end);
        mlLinearLayoutGallery = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linearlayout_gallery);
        mLinearLayoutDataUserFirm = (LinearLayout) mView.findViewById(R.id.lnlCampodetItemDetalleVG);
        mButtonSend = (Button) mView.findViewById(R.id.fragment_detail_form_visit_lte_button_send);

        TextView textViewNameCliente = (TextView) mView.findViewById(R.id.txtClienteDCW);
        TextView textViewPhoneReference = (TextView) mView.findViewById(R.id.txtTelefonoReferenciaDCW);
        TextView textViewCityAsl = (TextView) mView.findViewById(R.id.txtCiudadAslDCW);
        TextView textViewAddress = (TextView) mView.findViewById(R.id.txtDireccionDCW);
        TextView textViewReportProblem = (TextView) mView.findViewById(R.id.txtProblemaReportadoDCW);
        TextView textViewTypeConnnetion = (TextView) mView.findViewById(R.id.txtTipoConexionDCW);
        TextView textViewPlan = (TextView) mView.findViewById(R.id.txtPlanDCW);

        TextView textViewDateSignIn = (TextView) mView.findViewById(R.id.txtFechaReclamoFVisitTW);
        TextView textViewModelCpe = (TextView) mView.findViewById(R.id.txtModeloCpeFVisitTW);
        TextView textViewEntityConsume = (TextView) mView.findViewById(R.id.txtEntidadConsumoFVisitTW);
        TextView textViewTypeComplain = (TextView) mView.findViewById(R.id.txtTipoReclamoFVisitTW);
        TextView textViewFail = (TextView) mView.findViewById(R.id.txtFallaFVisitTW);
        TextView textViewHoraryAttention = (TextView) mView.findViewById(R.id.txtHorarioAtencionFVisitTW);

        TextView textViewDateLimit = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
        TextView textViewTimeRemaining = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);

        TextView textViewUser = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
        TextView textViewUserDNI = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
        TextView textViewGroup = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);

        mCheckBoxFinalized = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
        mCheckBoxOffcast = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);

        mTextViewFail = (TextView) mView.findViewById(R.id.form_detail_visit_lte_textview_fail);
        mTextViewEvent = (TextView) mView.findViewById(R.id.form_detail_visit_lte_textview_event);
        mTextViewResolution = (TextView) mView.findViewById(R.id.form_detail_visit_lte_textview_resolution);
        mCheckYesCPE = (CheckBox) mView.findViewById(R.id.form_detail_visit_lte_checkbox_yes_cpe);
        mCheckNotCPE = (CheckBox) mView.findViewById(R.id.form_detail_visit_lte_checkbox_not_cpe);
        mEditTextImeiPrevius = (EditText) mView.findViewById(R.id.item_device_change_edittext_imei_device_previus);
        mEditTextSerialPrevius = (EditText) mView.findViewById(R.id.item_device_change_edittext_serial_device_previus);
        mEditTextProblem = (EditText) mView.findViewById(R.id.item_device_change_edittext_problem);
        mEditTextImeiNew = (EditText) mView.findViewById(R.id.item_device_change_edittext_imei_new);
        mEditTextSeriaNew = (EditText) mView.findViewById(R.id.item_device_change_edittext_serial_device_new);

        mButtonCaptureStateEnd = (Button) mView.findViewById(R.id.form_detail_visit_lte_button_capture_image_end);
        mButtonCaptureStateInit = (Button) mView.findViewById(R.id.form_detail_visit_lte_button_caprture_image_init);
        mImageViewStateEnd = (ImageView) mView.findViewById(R.id.form_detail_visit_lte_imageview_state_end);
        mImageViewStateInit = (ImageView) mView.findViewById(R.id.form_detail_visit_lte_imageview_state_init);

        mTextViewNameAllClient = (TextView) mView.findViewById(R.id.txtNombreClienteDetalleClieUsu);
        mTextViewDNI = (TextView) mView.findViewById(R.id.txtCiClieDetailClieUsu);
        mTextViewEmailClient = (TextView) mView.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);

        mTextViewDescriptionFirm = (TextView) mView.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
        mImageViewFirm = (ImageView) mView.findViewById(R.id.imgFimaDetalleClieUsu);
        listFileImages = new ArrayList<>();
        listPathImages = new ArrayList<>();

        TextView textViewLatitude = (TextView) mView.findViewById(R.id.txtLatDatDetUbi);
        TextView textViewLongitude = (TextView) mView.findViewById(R.id.txtLonDatDetUbi);

        mGallery = (Gallery) mView.findViewById(R.id.glFotografiaFI);
        mLinearLayoutCaptureImage = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
        mLinearLayoutSelectImage = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);

        // Adding or capturing photos is hidden because this screen only displays the images
        // already stored for the visit.
        mLinearLayoutCaptureImage.setVisibility(View.GONE);
        mLinearLayoutSelectImage.setVisibility(View.GONE);

        mTextViewDateSave = (TextView) mView.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);

        linearLayoutArticleLte = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linear_layout_article);
        linearLayoutDataArticleLte = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linear_layout_article_list);

        textViewSubAction = (TextView) mView.findViewById(R.id.form_detail_visit_lte_text_view_sub_action);
        linearLayoutSubAction = (LinearLayout) mView.findViewById(R.id.form_detail_visit_lte_linear_layout_sub_action);

        if (mTrabajo != null && mVisitLte != null) {

            textViewNumberForm.setText(mTrabajo.getCodForm());
            textViewNumberTac.setText(mTrabajo.getTac());
            textViewNumber.setText(mVisitLte.getIdCod());

            textViewNameCliente.setText(mTrabajo.getCustomerName());
            textViewPhoneReference.setText(mTrabajo.getCustomerPhone());
            // Locality and ASL are joined with a slash. For example, locality "Centro" and ASL
            // "12" display as "Centro/12".
            textViewCityAsl.setText(mTrabajo.getCustomerLocality() + "/" + mTrabajo.getCustomerAsl());
            textViewAddress.setText(mTrabajo.getCustomerAddress());

            textViewReportProblem.setText(mVisitLte.getClaimProblem());
            textViewTypeConnnetion.setText(mVisitLte.getTypeConexion());

            textViewPlan.setText(mVisitLte.getLtePlan());
            textViewDateSignIn.setText(mTrabajo.getStartDate());
            textViewModelCpe.setText(mVisitLte.getCpeModel());
            textViewEntityConsume.setText(mVisitLte.getServiceIdentifier());
            textViewTypeComplain.setText(mVisitLte.getClaimType());
            // The fail text is set only when a claim problem exists, so a null value leaves the
            // layout's default text in place.
            if (mVisitLte.getClaimProblem() != null) {
                textViewFail.setText(mVisitLte.getClaimProblem());
            }
            // Builds the attention-hours text from two optional parts. For example, hours
            // "08:00-12:00" with the note "call first" gives "08:00-12:00 (call first)". A note
            // without hours gives " (call first)", and when both are null the text is empty.
            String horaAtencion = "";

            if (mVisitLte.getVisitingHours() != null) {
                horaAtencion += mVisitLte.getVisitingHours();
            }

            if (mVisitLte.getVisitingHoursObs() != null) {
                horaAtencion += " (" + mVisitLte.getVisitingHoursObs() + ")";
            }

            textViewHoraryAttention.setText(horaAtencion);
            UtilCont utl = new UtilCont();
            // UtilCont computes the deadline and the remaining time from the job's maximum
            // attention hours and its start date, and writes both results directly into the two
            // TextViews it is given.
            utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), textViewDateLimit, textViewTimeRemaining);
            Usuarios usuario = UtilUsuario.recuperarUsuario(getActivity());
            // Technician data is shown only when the stored user has a name, so the three user
            // fields stay blank for a user record without one.
            if (usuario.getNomUsuario() != null) {
                textViewUser.setText(usuario.getNomUsuario() + " " + usuario.getApeUsuario());
                textViewUserDNI.setText(usuario.getCiUsuario());
                textViewGroup.setText(usuario.getGruUsuario());
            }

            // Without a client signature, the stored description replaces the signature image.
            // When that description equals the no_aplica string resource, the whole
            // client-signature block is hidden. With a signature, only the bitmap is shown.
            if (!mVisitLte.isFirmaCliente()) {
                mTextViewDescriptionFirm.setText(mVisitLte.getDesFirma());
                mImageViewFirm.setVisibility(View.GONE);
                if (mVisitLte.getDesFirma().equals(getResources().getString(R.string.no_aplica))) {
                    mLinearLayoutDataUserFirm.setVisibility(View.GONE);
                }
            } else {
                mTextViewDescriptionFirm.setVisibility(View.GONE);
                mImageViewFirm.setImageBitmap(mVisitLte.getBmFirmaCliente());
            }

            mTextViewNameAllClient.setText(mVisitLte.getNomCliente());
            mTextViewEmailClient.setText(mVisitLte.getCorreoCliente());
            mTextViewDNI.setText(mVisitLte.getCiCliente());


            textViewLatitude.setText(mVisitLte.getLatitud());
            textViewLongitude.setText(mVisitLte.getLongitud());

            // Must run after listFileImages and listPathImages are created above, because it
            // appends to both.
            verifyImageSave();

            mTextViewDateSave.setText(mVisitLte.getFechafinalizacion());

            // The sub-action row is shown only for a non-empty sub-action. Both null and "" hide
            // it.
            if (mTrabajo.getSubAction() == null || mTrabajo.getSubAction().isEmpty()) {
                linearLayoutSubAction.setVisibility(View.GONE);
            } else {
                linearLayoutSubAction.setVisibility(View.VISIBLE);
                textViewSubAction.setText(mTrabajo.getSubAction());
            }

            // A visit is shown either as finalized or as rejected, never both. Each loader hides
            // the sections that belong to the other outcome and checks its own checkbox.
            if (mVisitLte.isFinalizado()) {
                loadDataFinalize();
            } else {
                loadDataOffcast();
            }
            // The checkboxes are disabled only after the branch above has checked the right one,
            // so the user sees the stored outcome but cannot change it.
            mCheckBoxFinalized.setEnabled(false);
            mCheckBoxOffcast.setEnabled(false);
            mCheckNotCPE.setEnabled(false);
            mCheckYesCPE.setEnabled(false);
        }

        // The send button is offered only when a job exists and its state equals 2. A null job, or
        // any other state, hides it.
        if (mTrabajo != null && mTrabajo.getEstadoTrab() == 2L) {
            mButtonSend.setVisibility(View.VISIBLE);
        } else {
            mButtonSend.setVisibility(View.GONE);
        }
        // The listener is attached whether the button is visible or not. It only starts the
        // connectivity and confirmation chain, and the upload itself happens in actulizarLista.
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificarConexion();
            }
        });
    }

    private LinearLayout mlLinearLayoutGallery;

    /**
     * Reads the photos stored for this job and visit under the IFIXED_VISITA_TECNICA form type,
     * passed by its ordinal. Each stored path becomes both a File and a PathCommet with an empty
     * comment.
     */
    private void verifyImageSave() {
        List<Fotografias> list;
        list = DaoFotografia.getListFotos(getActivity(), mTrabajo.getId_trabajo(), mVisitLte.getIdVisitLte(), TipoFormulario.IFIXED_VISITA_TECNICA.ordinal());
        Log.e("Dim IMAGES", "" + list.size());
        // The gallery adapter is set only when at least one photo exists. With none, the gallery
        // keeps no adapter and clicks never reach showDialogImagen.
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
     * Copies the collected files into the images array shared with showDialogImagen, so the dialog
     * and the gallery index the same photos.
     */
    public void loadGallery() {
        // The array is sized from listPathImages but filled from listFileImages, which works
        // because verifyImageSave adds to both in step. With three photos, images holds indexes 0
        // to 2.
        images = new File[listPathImages.size()];

        for (int i = 0; i < listPathImages.size(); i++) {
            images[i] = listFileImages.get(i);
        }

        // A new adapter replaces any previous one each time this runs.
        mGallery.setAdapter(new GalleryAdapter(getActivity(), images));

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showDialogImagen(position);
            }
        });
    }

    /**
     * Opens the image viewer at the tapped position over the same images array and path list that
     * the gallery shows.
     */
    public void showDialogImagen(int position) {
        // Both callbacks only close the dialog and drop the listener. Any images or comments the
        // dialog reports back are ignored, so nothing stored for the visit changes.
        mListenerImagenes = new OnListenerImagenes() {
            @Override
            public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPatCommetss, boolean isChange) {

                dglFotos.cancel();
                mListenerImagenes = null;
            }

            @Override
            public void onCerrar(boolean isChange) {
                dglFotos.cancel();
                mListenerImagenes = null;
            }
        };
        dglFotos = new DialogImagen(getActivity(), images, position, mListenerImagenes, false, listPathImages, true);
        dglFotos.show();
    }

    /**
     * Fills the finalized-visit sections. Fail and resolution texts are looked up through the job
     * id, not the visit id.
     */
    private void loadDataFinalize() {

        // The external-event section belongs only to rejected visits, so it is hidden here.
        mLinearLayoutEvent.setVisibility(View.GONE);

        mCheckBoxFinalized.setChecked(true);
        mTextViewFail.setText(DaoRelTypeFail.getTextRelTipoFail(getActivity(), mTrabajo.getId_trabajo()));
        mTextViewResolution.setText(DaoRelTipoResolucion.getTextRelTipoResolution(getActivity(), mTrabajo.getId_trabajo()));
        // The CPE device-change block is shown only when the visit records a change. Otherwise the
        // "No" checkbox is checked and the block is hidden.
        if (mVisitLte.isChangeCpe()) {
            mLinearLayoutDeviceChange.setVisibility(View.VISIBLE);
            mCheckYesCPE.setChecked(true);
            // A true flag loads the device that was replaced, and its MAC value goes into the
            // previous-IMEI field. Any missing record leaves its fields empty.
            EquiposCPE cpe = DaoEquimentCPE.getEquipoCPE_LTE(getActivity(), mTrabajo.getId_trabajo(), true);
            if (cpe != null) {
                mEditTextImeiPrevius.setText(cpe.getMac());
                mEditTextSerialPrevius.setText(cpe.getSerial());
                mEditTextProblem.setText(cpe.getProblema());
            }
            // A false flag loads the installed device, which fills the new IMEI and serial fields.
            // The problem text exists only for the previous device.
            cpe = DaoEquimentCPE.getEquipoCPE_LTE(getActivity(), mTrabajo.getId_trabajo(), false);
            if (cpe != null) {
                mEditTextImeiNew.setText(cpe.getMac());
                mEditTextSeriaNew.setText(cpe.getSerial());
            }
        } else {
            mCheckNotCPE.setChecked(true);
            mLinearLayoutDeviceChange.setVisibility(View.GONE);
        }

        // The fields are disabled even when the change block is hidden, so the form stays
        // read-only in every case.
        mEditTextImeiPrevius.setEnabled(false);
        mEditTextSerialPrevius.setEnabled(false);
        mEditTextProblem.setEnabled(false);
        mEditTextImeiNew.setEnabled(false);
        mEditTextSeriaNew.setEnabled(false);

        // A state image is decoded only when its path is set and the file still exists on the
        // device. Otherwise the ImageView keeps the layout's default.
        if (mVisitLte.getPathImageStateInit() != null) {
            File file = new File(mVisitLte.getPathImageStateInit());
            Bitmap bm;
            if (file.exists()) {
                bm = BitmapFactory.decodeFile(mVisitLte.getPathImageStateInit());
                mImageViewStateInit.setImageBitmap(bm);
            }

        }

        if (mVisitLte.getPathImageStateEnd() != null) {
            File file = new File(mVisitLte.getPathImageStateEnd());
            Bitmap bm;
            if (file.exists()) {
                bm = BitmapFactory.decodeFile(mVisitLte.getPathImageStateEnd());
                mImageViewStateEnd.setImageBitmap(bm);
            }

        }
    }

    /**
     * Fills the rejected-visit view. Fail, signal-state and resolution sections are hidden, and
     * only the external-event text is loaded, looked up by job id.
     */
    private void loadDataOffcast() {
        mLinearLayoutFail.setVisibility(View.GONE);
        mLinearLayoutStateSignal.setVisibility(View.GONE);
        mLinearLayoutResolution.setVisibility(View.GONE);

        mCheckBoxOffcast.setChecked(true);
        mTextViewEvent.setText(DaoRelTipoAjeno.getTextRelTipoEvenoAjeno(getActivity(), mTrabajo.getId_trabajo()));

    }

    /**
     * This is the first step of sending. Without a connection, only a toast is shown. On a fast
     * connection it goes straight to the confirmation step, and on a slow one it first asks
     * whether to send anyway.
     */
    private void verificarConexion() {
        if (VerificarInternet.verificaConexion(getActivity(), true)) {

            // When the connection is judged slow, the user must accept an extra warning dialog, so
            // a slow-link send shows two dialogs before anything is uploaded.
            if (Connectivity.isConnectedFast(getActivity())) {
                verificarEnvio();
            } else {
                // Each callback clears the listener and cancels dlgInf before acting. Only
                // onAceptar continues to verificarEnvio.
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
                dlgInf = new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar", false, mListenerDialogInf, false);
                dlgInf.show();
            }

        } else {
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the connection again, because time may have passed while the warning dialog was open.
     * It then asks for confirmation, and only onAceptar calls actulizarLista.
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
            dlgInf = new DialogInformacion(getActivity(), "Enviar", "Desea enviar el formulario?", "Cancelar", "Enviar", false, mListenerDialogInf, false);
            dlgInf.show();
        } else {
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These are reused by verificarConexion and verificarEnvio. Each new dialog overwrites the
     * previous references, and the callbacks cancel whichever dialog was stored last.
     */
    DialogInformacion dlgInf;
    OnListenerDialogInf mListenerDialogInf;

    /**
     * Performs the upload after a final connectivity check. The outcome arrives later through the
     * listener, not as a return value.
     */
    public void actulizarLista() {
        if (VerificarInternet.verificaConexion(getActivity(), true)) {
            // The enum is sent by name in message.obj and rebuilt with valueOf in handlerMensaje.
            // This round trip means constant names must not change on only one side.
            mAuditoriaEnviado = new OnListenerTrabajoEnviado() {

                @Override
                public void onEnviado(TipoMensaje tipo) {
                    // The result is routed through handlerMensaje so that the toasts and
                    // navigation run on the handler's looper thread rather than directly inside
                    // the sender's callback.
                    Message message = new Message();
                    message.obj = tipo.name();
                    handlerMensaje.sendMessage(message);
                    mAuditoriaEnviado = null;
                }
            };
            // A fresh sender is created and reset for each send. It gets the activity, and then
            // the visit and job ids that identify what to upload, before executeEnvio starts.
            SendVisitLte enviarAuditoria = new SendVisitLte();
            enviarAuditoria.reset();
            enviarAuditoria.setActivity(getActivity());

            enviarAuditoria.setData(mVisitLte.getIdVisitLte(), mTrabajo.getId_trabajo());
            enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);

        } else {
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that creates the fragment instance.
     */
    Handler handlerMensaje = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj always holds a TipoMensaje name here, because onEnviado is the only code
            // that posts to this handler.
            String nombreTipo = (String) msg.obj;
            TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);

            // If the fragment has been detached by the time the result arrives, no toast can be
            // shown. A successful send still refreshes the detail activity through its static
            // actualizar method.
            if (getActivity() == null) {
                if (tipo == TipoMensaje.AUDITADO) {
                    ActivityDetalleForm.actualizar();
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
                    // After the generic error toast, the server message in Conexion.MENSAJE_ERROR
                    // decides what follows. "Sesión inválida" adds a login toast, any other
                    // non-empty text opens a dialog, and "" adds nothing.
                    if (Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
                        Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    } else if (!Conexion.MENSAJE_ERROR.equals("")) {
                        UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
                    }
                    break;
                // Success is the only outcome that leaves the screen, through actualizar. The
                // other cases show a toast and keep the form open for another try.
                case AUDITADO:
                    Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
                    if (mAuditoriaEnviado != null) {
                        mAuditoriaEnviado.onEnviado(tipo);
                    }
                    Log.i("TIPO", nombreTipo);
                    actualizar();
                    break;
                case SIN_SESSION:
                    Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * Refreshes the detail activity's data, then closes the host activity. getActivity() is
     * non-null here because handlerMensaje returns early when the fragment is detached.
     */
    public void actualizar() {
        ActivityDetalleForm.actualizar();
        getActivity().finish();
    }
}
