/*
 * Drives a technician's visit form for one work order: it loads the order and its visit record
 * from the local database by id and lets the user mark the visit finalized or rejected. It then
 * takes the checklist answers, device swap data, client signature, GPS position and photos, and
 * saves them as a draft or a final record, with the option to send it. onActivityCreated loads
 * both records and calls initVar, which binds the views, builds the three checklist tables,
 * restores any saved draft and only then attaches the listeners. Each checklist keeps a list of
 * catalogue rows and a list of EntItemForm holders that share the same index, and the save code
 * walks them side by side. The save button runs checkDataForm, then the two confirmation dialogs
 * and verificarEnvio or saveData. saveData dispatches to savefinalized or saveRejected, and a
 * final send goes through SendVisitLte, whose result comes back through handlerMensaje.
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
import com.zenlavia.solutionviva.database.VisitLte;
import com.zenlavia.solutionviva.database.dao.DaoEquimentCPE;
import com.zenlavia.solutionviva.database.dao.DaoFail;
import com.zenlavia.solutionviva.database.dao.DaoForeignEvent;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoRelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelSubTypeFail;
import com.zenlavia.solutionviva.database.dao.DaoRelSubTypeResolution;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoAjeno;
import com.zenlavia.solutionviva.database.dao.DaoRelTipoResolucion;
import com.zenlavia.solutionviva.database.dao.DaoRelTypeFail;
import com.zenlavia.solutionviva.database.dao.DaoResolution;
import com.zenlavia.solutionviva.database.dao.DaoSubFail;
import com.zenlavia.solutionviva.database.dao.DaoSubForeignEvent;
import com.zenlavia.solutionviva.database.dao.DaoSubResolution;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.database.dao.DaoVisitLte;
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
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.addsend.SendVisitLte;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.servicenetwork.MonitorChangeAvion;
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
 * Registers itself in onCreateView as the OnListenerChangeMode callback for MonitorChangeAvion,
 * but its onChange does nothing, so a mode change has no effect on the form.
 */
public class FragmentFormVisitTechniqueLte extends FragmentSignal implements OnListenerChangeMode {
    private View mView;
    /**
     * Work order id read from the fragment arguments; every DAO read and every delete/insert of
     * checklist relations, devices and photos is keyed by it.
     */
    private long idTrabajo;
    /**
     * Work order and visit record loaded once in onActivityCreated; either may be null, in which
     * case initVar leaves the header and client fields empty and skips draft restore.
     */
    private Trabajos mTrabajo;
    private VisitLte mVisitLte;

    //Data End
    private LinearLayout mLinearLayoutDataEnd;
    /**
     * Section containers shown or hidden together by allViewField and then individually by the
     * finalized/rejected choice.
     */
    private LinearLayout mLinearLayoutDataUser;
    private LinearLayout mLinearLayoutEvent;
    private LinearLayout mLinearLayoutFail;
    private LinearLayout mLinearLayoutLocation;
    private LinearLayout mLinearLayoutStateSignal;
    private LinearLayout mLinearLayoutResolution;
    private LinearLayout mLinearLayoutDeviceChange;
    private LinearLayout mLinearLayoutDateEnd;
    private LinearLayout mlLinearLayoutGallery;
    private LinearLayout linearLayoutSubAction;
    private TextView textViewSubAction;
    private Button mButtonCaptureStateEnd;
    private Button mButtonCaptureStateInit;

    private EditText mEditTextNameAllClient;
    private EditText mEditTextDNI;
    private EditText mEditTextEmailClient;
    /*Variables cambio Cpe*/
    private EditText mEditTextImeiPrevius;
    /**
     * Device swap fields; only read by savefinalized and checkDataForm when the yes-CPE box is
     * checked.
     */
    private EditText mEditTextSerialPrevius;
    private EditText mEditTextProblem;
    private EditText mEditTextImeiNew;
    private EditText mEditTextSeriaNew;

    private ImageView mImageViewStateEnd;
    private ImageView mImageViewStateInit;
    private CheckBox mCheckBoxFinalized;
    private CheckBox mCheckBoxOffcast;
    private CheckBox mCheckYesCPE;
    private CheckBox mCheckNotCPE;
    private Spinner mSpinnerTypeFirm;

    /**
     * Set to true only by setPathImageInit/setPathImageEnd or by loadEraser when the saved file
     * still exists; checkDataForm refuses a finalized save until both are true.
     */
    private Boolean isImageStateInit = false;
    private Boolean isImageStateEnd = false;

    private String pathImageStateInit;
    private String pathImageStateEnd;

    /*Variables Lista y CheckBox*/
    private LinearLayout mLinearLayoutSelectImage;
    private LinearLayout mLinearLayoutCaptureImage;
    /**
     * Catalogue rows and their EntItemForm holders are parallel lists: entry i of
     * mEntItemFormsEvent belongs to mListEventosAjenos.get(i), and the same holds for failures and
     * resolutions, because each load method passes the loop index as the row position.
     */
    private List<EventosAjenos> mListEventosAjenos;
    private List<Fallas> mListFail;
    private List<Resolucion> mListResolution;
    private List<EntItemForm> mEntItemFormsEvent;
    private List<EntItemForm> mEntItemFormFail;
    private List<EntItemForm> mEntItemFormResolution;

    private TableLayout mTableLayoutEvent;
    private TableLayout mTableLayoutFail;
    private TableLayout mTableLayoutResolution;


    /*Variables para firma*/
    private Bitmap mBitmapFirmClient;
    /**
     * True only after a signature was accepted in ActivityFirma or restored from a draft; saveData
     * stores the bitmap when true and the spinner description when false.
     */
    private boolean existFirm;
    /**
     * Options currently in the signature-type spinner; loadEraser searches this array to restore
     * the saved choice, so loadFirmData must have run before that search.
     */
    private String[] dataFirm;
    private OnListenerFirma mListenerFirma = null;
    private ImageView mImageViewFirmClient;
    private Button mButtonFirmDelete;
    private LinearLayout mLinearLayoutFieldFirm;
    private TableLayout mTableLayoutDataClient;
    private CheckBox mCheckBoxClientCurrent;

    /*Variables para ubicacion WS*/
    private TextView mTextViewLatitud;
    private TextView mTextViewLongitude;
    private Button mButtonLocation;

    private DialogFragmentMap dlgDialogFragmentMap;
    private OnListenerMiUbicacion mListenerMiUbicacion = null;
    private OnListenerDialogInf mListenerDialogInf = null;
    /*Variables para imagenes*/
    private Gallery mGallery;
    /**
     * Path list and file list are kept in the same order and length; loadGallery builds the
     * gallery array from the file list, and savefinalized/saveRejected persist the path list.
     */
    private List<PathCommet> listPathImages;
    private List<File> listFileImages;
    private File images[];
    private DialogImagen dglFotos;
    private OnListenerImagenes mListenerImagenes = null;
    /**
     * Paths the user removed in the image dialog; eliminarFotos sends this whole list to
     * DaoFotografia.deleteImages.
     */
    List<String> listEliminarfoto;
    private TextView mTextViewDateCurrent;
    private OnListenerDialogInf mDialogInf = null;
    private DialogInformacion dlgInf;
    private OnListenerTrabajoEnviado mAuditoriaEnviado = null;
    /**
     * Send-attempt counter starting at 1 and raised by every failure message in handlerMensaje;
     * once it passes 3 (after three failures it is 4), verDialogGuar changes its prompt and turns
     * off the save-state flag.
     */
    private int intentosEnvio = 1;

    /*Instacia*/
    public static FragmentFormVisitTechniqueLte newInstance(long idInstalacion) {
        // Stores the work order id under Conexion.str_ID_TRABAJO, the same key onActivityCreated
        // reads back.
        FragmentFormVisitTechniqueLte f = new FragmentFormVisitTechniqueLte();
        Bundle b = new Bundle();
        b.putLong(Conexion.str_ID_TRABAJO, idInstalacion);
        f.setArguments(b);
        return f;
    }

    /**
     * Inflates the form layout and registers this fragment with MonitorChangeAvion; view binding
     * is deferred to onActivityCreated so the activity is available for database access.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_form_visita_tecnica_lte,
                container, false);
        MonitorChangeAvion.executeMonitorChangeAvion(getActivity(),this);

        return mView;
    }

    /**
     * Chooses the work order id from saved state when present, falling back to the argument value
     * as the default, then loads the records that initVar needs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO, getArguments().getLong(Conexion.str_ID_TRABAJO));
        } else {
            Bundle args = getArguments();
            idTrabajo = args.getLong(Conexion.str_ID_TRABAJO);
        }
        // Both lookups use the same id; initVar must run after them because it reads mTrabajo and
        // mVisitLte directly.
        mTrabajo = DaoTrabajo.getTrabajo(getActivity(), idTrabajo);
        mVisitLte = DaoVisitLte.getVisitLte(getActivity(), idTrabajo);
        initVar();
    }

    private Button mButtonSave;

    /*Metodo para la inicializacion de variables*/
    private void initVar() {
        //Formulario
        TextView txtNumberFormFI = (TextView) mView.findViewById(R.id.txtNumFormFI);
        // initVar binds every view, builds the checklists, restores a draft and only at the end
        // attaches listeners. Because the finalized/rejected and CPE listeners are attached after
        // loadEraser, the programmatic setChecked calls made during restore do not fire them,
        // which is why loadEraser sets the visibilities itself.
        TextView txtNumberTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
        TextView txtNumber = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);


        mLinearLayoutDataEnd = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_data_end);
        mLinearLayoutDataUser = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_data_user);
        mLinearLayoutEvent = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_event);
        mLinearLayoutFail = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_fail);
        mLinearLayoutLocation = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_data_location);
        mLinearLayoutStateSignal = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_state_signal);
        mLinearLayoutResolution = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_resolution);
        mLinearLayoutDeviceChange = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_device_change);
        mLinearLayoutDateEnd = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_date_end);
        mlLinearLayoutGallery = (LinearLayout) mView.findViewById(R.id.form_visit_lte_linearlayout_gallery);

        mTableLayoutEvent = (TableLayout) mView.findViewById(R.id.form_visit_lte_tablelayout_data_event);
        mTableLayoutFail = (TableLayout) mView.findViewById(R.id.form_visit_lte_tablelayout_data_fail);
        mTableLayoutResolution = (TableLayout) mView.findViewById(R.id.form_visit_technique_lte_tablelayout_resolution);
        /*Variables cambio Cpe*/
        mEditTextImeiPrevius = (EditText) mView.findViewById(R.id.item_device_change_edittext_imei_device_previus);
        mEditTextSerialPrevius = (EditText) mView.findViewById(R.id.item_device_change_edittext_serial_device_previus);
        mEditTextProblem = (EditText) mView.findViewById(R.id.item_device_change_edittext_problem);
        mEditTextImeiNew = (EditText) mView.findViewById(R.id.item_device_change_edittext_imei_new);
        mEditTextSeriaNew = (EditText) mView.findViewById(R.id.item_device_change_edittext_serial_device_new);


        //Datos cliente
        TextView txtCliente = (TextView) mView.findViewById(R.id.txtClienteDCW);
        TextView txtTelefono = (TextView) mView.findViewById(R.id.txtTelefonoReferenciaDCW);
        TextView txtCiudadAsl = (TextView) mView.findViewById(R.id.txtCiudadAslDCW);
        TextView txtDireccion = (TextView) mView.findViewById(R.id.txtDireccionDCW);
        TextView txtProblemaReportado = (TextView) mView.findViewById(R.id.txtProblemaReportadoDCW);

        TextView txtTipoConexion = (TextView) mView.findViewById(R.id.txtTipoConexionDCW);
        TextView txtPlan = (TextView) mView.findViewById(R.id.txtPlanDCW);

        //Datos reclamo
        TextView txtFechaReclamo = (TextView) mView.findViewById(R.id.txtFechaReclamoFVisitTW);
        TextView txtModeloCpe = (TextView) mView.findViewById(R.id.txtModeloCpeFVisitTW);
        TextView txtEntidadConsumo = (TextView) mView.findViewById(R.id.txtEntidadConsumoFVisitTW);
        TextView txtTipoReclamo = (TextView) mView.findViewById(R.id.txtTipoReclamoFVisitTW);
        TextView txtFalla = (TextView) mView.findViewById(R.id.txtFallaFVisitTW);
        TextView txtHorarioAtencion = (TextView) mView.findViewById(R.id.txtHorarioAtencionFVisitTW);
        TextView mTextViewDateLimit = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
        TextView mTextViewTimeRemaining = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);

        //Tipo de Finalizacion
        mCheckBoxFinalized = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
        mCheckBoxOffcast = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
        mCheckYesCPE = (CheckBox) mView.findViewById(R.id.form_visit_lte_checkbox_yes_cpe);
        mCheckNotCPE = (CheckBox) mView.findViewById(R.id.form_visit_lte_checkbox_not_cpe);
        //Finalizado
        mButtonCaptureStateEnd = (Button) mView.findViewById(R.id.btnFotoEstadoFinFVisitTW);
        mButtonCaptureStateInit = (Button) mView.findViewById(R.id.btnFotoEstadoSenIniFVisitTW);

        mImageViewStateEnd = (ImageView) mView.findViewById(R.id.imgFotoEstadoFinFVisitTW);
        mImageViewStateInit = (ImageView) mView.findViewById(R.id.imgFotoEstadoIniFVisitTW);


        //Finalizado Rechazado y Cancelado

        mImageViewFirmClient = (ImageView) mView.findViewById(R.id.imgFirmaDCT);
        mSpinnerTypeFirm = (Spinner) mView.findViewById(R.id.spTipoFirmaDCT);
        mButtonFirmDelete = (Button) mView.findViewById(R.id.btnBorrarFirmaDCT);
        mLinearLayoutFieldFirm = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);
        mEditTextDNI = (EditText) mView.findViewById(R.id.edtCiComDCT);
        mEditTextEmailClient = (EditText) mView.findViewById(R.id.edtCorreoElectronicoDCT);
        mEditTextNameAllClient = (EditText) mView.findViewById(R.id.edtNomComDCT);
        mCheckBoxClientCurrent = (CheckBox) mView.findViewById(R.id.cbxRepetirDatosClienteDCT);

        //Datos de usuario Actual
        TextView txtNombreTecnico = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
        TextView txtCiUsuario = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
        TextView txtGrupoUsuario = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);

        mTextViewLatitud = (TextView) mView.findViewById(R.id.txtLatitudDatUbi);
        mTextViewLongitude = (TextView) mView.findViewById(R.id.txtLongitudDatUbi);
        mButtonLocation = (Button) mView.findViewById(R.id.btnBuscarUbicacionDatUbi);

        mGallery = (Gallery) mView.findViewById(R.id.glFotografiaFI);
        mLinearLayoutCaptureImage = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
        mLinearLayoutSelectImage = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);
        mTextViewDateCurrent = (TextView) mView.findViewById(R.id.txtFechaFinalizacionFechFin);
        mButtonSave = (Button) mView.findViewById(R.id.fragment_form_visita_tecnica_lte_button_save);

        mTableLayoutDataClient = (TableLayout) mView.findViewById(R.id.tbCampoUsuarioItemDCT);

        linearLayoutSubAction = (LinearLayout) mView.findViewById(R.id.form_visit_technique_lte_linear_layout_sub_action);
        textViewSubAction = (TextView) mView.findViewById(R.id.form_visit_technique_lte_text_view_sub_action);

        // Starts with all sections hidden; they appear once a finalized/rejected box changes or a
        // draft is restored.
        allViewField(false);
        loadDataFail();
        loadForeignEvents();
        loadDataResolution();
        // The image lists must exist before loadEraser runs, since verifyImageSave appends saved
        // photos to them.
        listFileImages = new ArrayList<File>();
        listPathImages = new ArrayList<PathCommet>();
        listEliminarfoto = new ArrayList<String>();
        // The device swap block stays hidden until the yes-CPE box is checked or a draft with a
        // swap is restored.
        mLinearLayoutDeviceChange.setVisibility(View.GONE);
        //Start Date
        mTextViewDateCurrent.setText(UtilFecha.fechaActualSH());
        if (mTrabajo != null && mVisitLte != null) {
            txtNumberFormFI.setText(mTrabajo.getCodForm());
            txtNumberTac.setText(mTrabajo.getTac());
            txtNumber.setText(mVisitLte.getIdCod());


            txtCliente.setText(mTrabajo.getCustomerName());
            txtTelefono.setText(mTrabajo.getCustomerPhone());
            // Locality and ASL are joined with a slash, for example "Centro" and "12" show as
            // "Centro/12".
            txtCiudadAsl.setText(mTrabajo.getCustomerLocality() + "/" + mTrabajo.getCustomerAsl());
            txtDireccion.setText(mTrabajo.getCustomerAddress());
            txtProblemaReportado.setText(mVisitLte.getClaimProblem());

            txtTipoConexion.setText(mVisitLte.getTypeConexion());
            txtPlan.setText(mVisitLte.getLtePlan());

            txtFechaReclamo.setText(mTrabajo.getStartDate());
            txtModeloCpe.setText(mVisitLte.getCpeModel());
            txtEntidadConsumo.setText(mVisitLte.getServiceIdentifier());
            txtTipoReclamo.setText(mVisitLte.getClaimType());
            if (mVisitLte.getClaimProblem() != null) {
                txtFalla.setText(mVisitLte.getClaimProblem());
            }
            // Builds the visiting-hours text: hours, then observation in parentheses. For example
            // "08-12" with "call first" gives "08-12 (call first)"; with only the observation the
            // text starts with a space, " (call first)".
            String horaAtencion = "";
            if (mVisitLte.getVisitingHours() != null) {
                horaAtencion = horaAtencion + mVisitLte.getVisitingHours();
            }
            if (mVisitLte.getVisitingHoursObs() != null) {
                horaAtencion = horaAtencion + " (" + (mVisitLte.getVisitingHoursObs() + ")");
            }
            txtHorarioAtencion.setText(horaAtencion);
            UtilCont utl = new UtilCont();
            // UtilCont fills the limit date and remaining-time views from the maximum attention
            // hours and the start date.
            utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), mTextViewDateLimit, mTextViewTimeRemaining);

            // Technician fields are filled only when the stored user has a name; otherwise they
            // keep their layout text.
            Usuarios usuario = UtilUsuario.recuperarUsuario(getActivity());
            if (usuario.getNomUsuario() != null) {
                txtNombreTecnico.setText(usuario.getNomUsuario() + " " + usuario.getApeUsuario());
                txtCiUsuario.setText(usuario.getCiUsuario());
                txtGrupoUsuario.setText(usuario.getGruUsuario());
            }
            //uso de datos de usuario
            mEditTextNameAllClient.setEnabled(false);
            // Defaults the signer to the work order customer with the name locked; the DNI comes
            // from the order and is cleared if the user later toggles this box.
            mCheckBoxClientCurrent.setChecked(true);
            mEditTextNameAllClient.setText(mTrabajo.getCustomerName());
            mEditTextDNI.setText(mTrabajo.getCiCliente());
            // A draft flag on the work order triggers loadEraser, which overrides these defaults
            // with the saved values.
            if (mTrabajo.isGuardadoBorrador()) {
                loadEraser();
            }

            // The sub-action row is shown only for a non-null, non-empty value.
            if (mTrabajo.getSubAction() != null && !mTrabajo.getSubAction().isEmpty()) {
                linearLayoutSubAction.setVisibility(View.VISIBLE);
                textViewSubAction.setText(mTrabajo.getSubAction());
            } else {
                linearLayoutSubAction.setVisibility(View.GONE);
            }
        }

        mCheckBoxFinalized.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both termination boxes first reveal every section, then hide what does not
                // apply. Unchecking one checks the other, and since a CompoundButton only notifies
                // on an actual state change, the pair acts like a radio group that cannot be
                // emptied once touched. Finalized hides the foreign events section and loads the
                // finalized signature options.
                allViewField(true);
                if (isChecked) {
                    mCheckBoxOffcast.setChecked(false);
                    mLinearLayoutEvent.setVisibility(View.GONE);

                    loadFirmData(false);

                } else {
                    mCheckBoxOffcast.setChecked(true);
                }
            }
        });

        mCheckBoxOffcast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rejected keeps the foreign events section but hides failures, signal state and
                // resolutions, and loads the alternative signature option array.
                allViewField(true);
                if (isChecked) {
                    mCheckBoxFinalized.setChecked(false);
                    //Metodo para quitar campos
                    mLinearLayoutFail.setVisibility(View.GONE);
                    mLinearLayoutStateSignal.setVisibility(View.GONE);
                    mLinearLayoutResolution.setVisibility(View.GONE);

                    loadFirmData(true);
                } else {
                    mCheckBoxFinalized.setChecked(true);
                }
            }
        });


        mCheckYesCPE.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one CPE box unchecks the other, but unchecking does not re-check
                // anything, so both can end up unchecked; savefinalized then records no swap.
                if (isChecked) {
                    mLinearLayoutDeviceChange.setVisibility(View.VISIBLE);
                    mCheckNotCPE.setChecked(false);
                }
            }
        });

        mCheckNotCPE.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLinearLayoutDeviceChange.setVisibility(View.GONE);
                    mCheckYesCPE.setChecked(false);
                }
            }
        });

        mButtonCaptureStateEnd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current input as a draft (borrador true, so the order is not finished
                // and no status is set) before leaving for the camera; the photo type constant
                // tells the receiver this is the end-state picture.
                saveData(mCheckBoxFinalized.isChecked(), true, false);
                UtilImage.capturarImagen(getActivity(), "", Conexion.CAPTURAR_FOTO, TipoFormulario.IFIXED_VISITA_TECNICA.name(), Conexion.TIPO_FOTO_ESTAD_FIN, "");
            }
        });

        mButtonCaptureStateInit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same draft save, with the initial-state photo type.
                saveData(mCheckBoxFinalized.isChecked(), true, false);

                UtilImage.capturarImagen(getActivity(), "", Conexion.CAPTURAR_FOTO, TipoFormulario.IFIXED_VISITA_TECNICA.name(), Conexion.TIPO_FOTO_ESTADO_INI, "");
            }
        });
        mSpinnerTypeFirm.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The three special options are matched against string resources. Any of them
                // hides the drawing area and resets the signature; only "not applicable" also
                // hides the client data table, whose values saveData then replaces with the work
                // order name.
                String item = (String) parentView.getItemAtPosition(position);
                if (item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar)) || item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar)) || item.equals(getActivity().getResources().getString(R.string.no_aplica))) {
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
        mImageViewFirmClient.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the signature image opens ActivityFirma; the result arrives through the
                // listener set up in showFormClient.
                showFormClient();
            }
        });

        mButtonFirmDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reestablishFirm();
            }
        });

        mCheckBoxClientCurrent.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches clear DNI and email. Checked refills the locked name from the work
                // order; unchecked empties the name and unlocks it for another signer.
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
            public void onClick(View view) {
                // Opens the map dialog; the chosen coordinates land in the latitude/longitude text
                // views, which saveData reads.
                getLocation();

            }
        });
        mLinearLayoutCaptureImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Draft save, then capture with photo type 0, which is the general gallery photo
                // rather than a state photo.
                saveData(mCheckBoxFinalized.isChecked(), true, false);
                //capturar fotografia desde la camara
                UtilImage.capturarImagen(getActivity(), "", Conexion.CAPTURAR_FOTO, TipoFormulario.IFIXED_VISITA_TECNICA.name(), 0, "");
            }
        });
        mLinearLayoutSelectImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Draft save, then pick an existing image from storage for the general gallery.
                saveData(mCheckBoxFinalized.isChecked(), true, false);

                //Seleccionar fotografia desde la memoria del telefono
                UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE, TipoFormulario.IFIXED_VISITA_TECNICA.name(), 0, "");
            }
        });
        mButtonSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Save only validates here; the actual write happens after the confirmation
                // dialogs that checkDataForm opens.
                checkDataForm();

            }
        });

    }

    /**
     * Toggles the nine main sections at once; the device swap block and the sub-action row are
     * handled elsewhere.
     */
    private void allViewField(boolean field) {
        if (field) {
            mLinearLayoutDataEnd.setVisibility(View.VISIBLE);
            mLinearLayoutDataUser.setVisibility(View.VISIBLE);
            mLinearLayoutEvent.setVisibility(View.VISIBLE);
            mLinearLayoutFail.setVisibility(View.VISIBLE);
            mLinearLayoutLocation.setVisibility(View.VISIBLE);
            mLinearLayoutStateSignal.setVisibility(View.VISIBLE);
            mLinearLayoutDateEnd.setVisibility(View.VISIBLE);
            mLinearLayoutResolution.setVisibility(View.VISIBLE);
            mlLinearLayoutGallery.setVisibility(View.VISIBLE);
        } else {
            mLinearLayoutDataEnd.setVisibility(View.GONE);
            mLinearLayoutDataUser.setVisibility(View.GONE);
            mLinearLayoutEvent.setVisibility(View.GONE);
            mLinearLayoutFail.setVisibility(View.GONE);
            mLinearLayoutLocation.setVisibility(View.GONE);
            mLinearLayoutStateSignal.setVisibility(View.GONE);
            mLinearLayoutDateEnd.setVisibility(View.GONE);
            mLinearLayoutResolution.setVisibility(View.GONE);
            mlLinearLayoutGallery.setVisibility(View.GONE);
        }
    }

    /*Metodo para cargar los eventos Anejos y verificar si fueron guardados*/
    private void loadForeignEvents() {
        // Clears the table before rebuilding so repeated calls do not duplicate rows; the list is
        // filtered by the IFIXED form type and RECLAMO category.
        mTableLayoutEvent.removeAllViews();
        mListEventosAjenos = DaoForeignEvent.getListForeignEvent(getActivity(), TipoFormSimple.IFIXED, CategoriaForm.RECLAMO);
        mEntItemFormsEvent = new ArrayList<EntItemForm>();
        int cont = 0;
        // Fetches every sub event only to log it; the rows below use their own per-event lookups.
        List<SubEventosAjenos> list = DaoSubForeignEvent.getListSubForeignEventALL(getActivity());
        Log.e("LIST SubEventosAjenos", list.size() + "");
        for (SubEventosAjenos sub : list) {
            Log.e("SubEventosAjenos", sub.toString());
        }
        for (EventosAjenos eventoAjeno : mListEventosAjenos) {
            adicionarItemEventoAjeno(eventoAjeno, cont);
            cont++;
        }
    }

    /**
     * Builds one checklist row for a foreign event and its EntItemForm holder. When the event
     * allows an extra field, it adds a hidden text or combobox sub-row filled from the saved
     * relation. The holder is appended to mEntItemFormsEvent before the box is checked for a saved
     * relation, so the listener can find the holder at this position and reveal the sub-row.
     */
    public void adicionarItemEventoAjeno(final EventosAjenos eventoAjeno, final int position) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
        TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
        CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
        txtItem.setText(eventoAjeno.getNon_system_failure());
        cbxOpcion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener reads the holder by position at click time, so it relies on
                // position matching the holder's index in mEntItemFormsEvent.
                if (eventoAjeno.isOtherField() && eventoAjeno.isAud_enabled()) {
                    if (mEntItemFormsEvent.get(position).getLnlCampo() != null) {
                        if (isChecked) {
                            mEntItemFormsEvent.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                        } else {
                            mEntItemFormsEvent.get(position).getLnlCampo().setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // A saved relation for this job and event means the item was chosen in an earlier save; it
        // is applied at the end of the method.
        RelTipoEvenoAjeno relTipoEvenoAjeno = DaoRelTipoAjeno.getRelTipoEvenoAjeno(getActivity(), idTrabajo, eventoAjeno.getId_non_system_failure());
        EntItemForm itemForm = new EntItemForm();
        itemForm.setCbxOpcion(cbxOpcion);
        itemForm.setTxtTitulo(txtItem);
        mTableLayoutEvent.addView(vi);
        if (eventoAjeno.isOtherField() && eventoAjeno.isAud_enabled()) {
            SubEventosAjenos subEventosAjenos = DaoSubForeignEvent.getSubForeignEvent(getActivity(), eventoAjeno);
            if (subEventosAjenos != null) {
                Log.e("SubEventosAjenos ", eventoAjeno.getNon_system_failure() + " / " + subEventosAjenos.toString());
                // valueOf throws IllegalArgumentException when the stored type is not the name of
                // a TipoSubItem constant, so the catalogue must hold exactly "text" or "combobox".
                TipoSubItem tipoDato = TipoSubItem.valueOf(subEventosAjenos.getTypeField());
                switch (tipoDato) {
                    case text:
                        LinearLayout elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
                        EditText edtSubItem = (EditText) elem.findViewById(R.id.edtDesSubItemText);
                        edtSubItem.setHint(eventoAjeno.getNon_system_failure());
                        elem.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setEdtDescripcionText(edtSubItem);
                        itemForm.setIdSubItem(subEventosAjenos.getIdSubNonServiceFailure());
                        // Restores the saved free text for this job, event and sub-item.
                        RelSubTipoEventoAjeno relSubTipoEventoAjeno = DaoRelSubTipoEventoAjeno.getSubTipoEventoAjeno(getActivity(), idTrabajo, eventoAjeno.getId_non_system_failure(), subEventosAjenos.getIdSubNonServiceFailure());
                        if (relSubTipoEventoAjeno != null) {
                            edtSubItem.setText(relSubTipoEventoAjeno.getLabelField());
                        }
                        mTableLayoutEvent.addView(elem);
                        break;
                    case combobox:
                        LinearLayout elem2 = (LinearLayout) inflater.inflate(R.layout.sub_item_combobox, null);
                        Spinner spDes = (Spinner) elem2.findViewById(R.id.spDesSubItenCombo);
                        List<SubEventosAjenos> listSubEventos = DaoSubForeignEvent.getListSubForeignEvent(getActivity(), eventoAjeno);
                        // Option array has one extra slot: index 0 is the "select" prompt and
                        // sub-item k sits at k+1. For three sub events the array has four entries,
                        // and checkDataForm treats position 0 as no answer.
                        String[] listaTipoPunto = new String[listSubEventos.size() + 1];
                        listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
                        for (int index = 1; index < listSubEventos.size() + 1; index++) {
                            listaTipoPunto[index] = listSubEventos.get(index - 1).getLabelField();
                        }
                        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoPunto);
                        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spDes.setAdapter(adapter_state);
                        elem2.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem2);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setSpSeleccion(spDes);
                        // For each sub-item with a saved relation, selects the option whose label
                        // equals the saved label, shifted by one for the prompt; when several
                        // match, the last one wins.
                        for (SubEventosAjenos sub : listSubEventos) {
                            RelSubTipoEventoAjeno relSubTipoEventoAjenos = DaoRelSubTipoEventoAjeno.getSubTipoEventoAjeno(getActivity(), idTrabajo, eventoAjeno.getId_non_system_failure(), sub.getIdSubNonServiceFailure());
                            if (relSubTipoEventoAjenos != null) {
                                for (int index = 0; index < listSubEventos.size(); index++) {
                                    if (relSubTipoEventoAjenos.getLabelField().equals(listSubEventos.get(index).getLabelField())) {
                                        spDes.setSelection(index + 1);
                                    }
                                }
                            }
                        }
                        mTableLayoutEvent.addView(elem2);
                        break;
                }

            }
        }

        mEntItemFormsEvent.add(itemForm);
        // Checking here fires the listener above, which shows the sub-row because the holder is
        // already in the list.
        if (relTipoEvenoAjeno != null) {
            cbxOpcion.setChecked(true);
        }
    }

    /*Metodo para las fallas y su carga de datos*/
    private void loadDataFail() {
        // Same rebuild pattern as the foreign events, over the IFIXED failure catalogue; the loop
        // index becomes the row position.
        mListFail = DaoFail.getListFail(getActivity(), TipoFormSimple.IFIXED);
        mTableLayoutFail.removeAllViews();
        mEntItemFormFail = new ArrayList<EntItemForm>();
        for (int index = 0; index < mListFail.size(); index++) {
            Fallas falla = mListFail.get(index);
            addItemFail(falla, index);
        }
    }

    /**
     * Builds a failure row like adicionarItemEventoAjeno: a hidden sub-row for failures that allow
     * an extra field, prefilled from saved relations. The holder is added before the saved check
     * is applied so the listener can reveal the sub-row.
     */
    public void addItemFail(final Fallas falla, final int position) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
        TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
        CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
        txtItem.setText(falla.getFailure());
        cbxOpcion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (falla.isOtherField() && falla.isAud_enabled()) {
                    if (mEntItemFormFail.get(position).getLnlCampo() != null) {
                        if (isChecked) {
                            //Visible
                            mEntItemFormFail.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                        } else {
                            //Gone
                            mEntItemFormFail.get(position).getLnlCampo().setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        EntItemForm itemForm = new EntItemForm();
        itemForm.setCbxOpcion(cbxOpcion);
        itemForm.setTxtTitulo(txtItem);
        mTableLayoutFail.addView(vi);
        // Looks up the saved failure relation for this job; if it exists the box is checked at the
        // end.
        RelTipoFalla relTipoFalla = DaoRelTypeFail.getRelTipoEvenoAjeno(getActivity(), idTrabajo, falla.getId_failure());
        if (falla.isOtherField() && falla.isAud_enabled()) {
            SubFallas subFalla = DaoSubFail.getSubFallasIdFailure(getActivity(), falla.getId_failure());
            Log.i("falla", falla.toString());
            if (subFalla != null) {
                TipoSubItem tipoSubItem = TipoSubItem.valueOf(subFalla.getTypeField());
                switch (tipoSubItem) {
                    case text:
                        LinearLayout elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
                        EditText edtSubItem = (EditText) elem.findViewById(R.id.edtDesSubItemText);
                        edtSubItem.setHint(falla.getFailure());
                        elem.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoSubItem.name());
                        itemForm.setEdtDescripcionText(edtSubItem);
                        itemForm.setIdSubItem(subFalla.getIdSubFailure());
                        RelSubTipoFalla relSubTipoFalla = DaoRelSubTypeFail.getSubTipoFail(getActivity(), idTrabajo, falla.getId_failure(), subFalla.getIdSubFailure());
                        if (relSubTipoFalla != null) {
                            edtSubItem.setText(relSubTipoFalla.getLabelField());
                        }
                        mTableLayoutFail.addView(elem);
                        break;
                    case combobox:
                        LinearLayout elem2 = (LinearLayout) inflater.inflate(R.layout.sub_item_combobox, null);
                        Spinner spDes = (Spinner) elem2.findViewById(R.id.spDesSubItenCombo);
                        // Combobox options come from all sub-failures of this failure, with the
                        // prompt prepended at index 0.
                        List<SubFallas> listSubEventos = DaoSubFail.getListSubFailIdFailure(getActivity(), falla.getId_failure());
                        String[] listaTipoPunto = new String[listSubEventos.size() + 1];
                        listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
                        for (int index = 1; index < listSubEventos.size() + 1; index++) {
                            listaTipoPunto[index] = listSubEventos.get(index - 1).getLabelField();
                        }
                        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoPunto);
                        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spDes.setAdapter(adapter_state);
                        elem2.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem2);
                        itemForm.setTipo(tipoSubItem.name());
                        itemForm.setSpSeleccion(spDes);
                        // Restores the combobox selection by label match, shifted by one for the
                        // prompt.
                        for (SubFallas subFallas : listSubEventos) {
                            RelSubTipoFalla relSubTipoFallas = DaoRelSubTypeFail.getSubTipoFail(getActivity(), idTrabajo, falla.getId_failure(), subFallas.getIdSubFailure());
                            if (relSubTipoFallas != null) {
                                for (int i = 0; i < listSubEventos.size(); i++) {
                                    if (relSubTipoFallas.getLabelField().equals(listSubEventos.get(i).getLabelField())) {
                                        spDes.setSelection(i + 1);
                                    }
                                }
                            }
                        }
                        mTableLayoutFail.addView(elem2);
                        break;
                }
            }
        }
        mEntItemFormFail.add(itemForm);
        if (relTipoFalla != null) {
            cbxOpcion.setChecked(true);
        }
    }


    /*Metodo Carga de resolucion*/
    private void loadDataResolution() {
        // Same rebuild pattern over the IFIXED resolution catalogue, with an empty string as the
        // extra filter argument.
        mListResolution = DaoResolution.getListResolution(getActivity(), TipoFormSimple.IFIXED, "");
        mTableLayoutResolution.removeAllViews();
        mEntItemFormResolution = new ArrayList<EntItemForm>();
        for (int index = 0; index < mListResolution.size(); index++) {
            Resolucion resolucion = mListResolution.get(index);
            addItemResolution(resolucion, index);
        }
    }

    /**
     * Builds a resolution row with the same hidden sub-row and restore logic as the failure rows;
     * only the text sub-row records the sub-item id in the holder.
     */
    public void addItemResolution(final Resolucion resolucion, final int position) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
        TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
        CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
        txtItem.setText(resolucion.getResolutionType());
        cbxOpcion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (resolucion.isOtherField() && resolucion.isAudEnabled()) {
                    if (mEntItemFormResolution.get(position).getLnlCampo() != null) {
                        if (isChecked) {
                            //Visible
                            mEntItemFormResolution.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                        } else {
                            //Gone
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
        RelTipoResolucion relTipoResolucion = DaoRelTipoResolucion.getRelTipoResolucion(getActivity(), idTrabajo, resolucion.getIdResolutionType());
        if (resolucion.isOtherField() && resolucion.isAudEnabled()) {
            // Only one sub-resolution definition is fetched to decide the sub-row type; for a
            // combobox, the option list is then loaded by that definition's resolution id.
            SubResolucion subResolucion = DaoSubResolution.getSubFallasIdResolution(getActivity(), resolucion.getIdResolutionType());
            if (subResolucion != null) {
                TipoSubItem tipoSubItem = TipoSubItem.valueOf(subResolucion.getTypeField());
                switch (tipoSubItem) {
                    case text:
                        LinearLayout elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
                        EditText edtSubItem = (EditText) elem.findViewById(R.id.edtDesSubItemText);
                        edtSubItem.setHint(resolucion.getResolutionType());
                        elem.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoSubItem.name());
                        itemForm.setEdtDescripcionText(edtSubItem);
                        itemForm.setIdSubItem(subResolucion.getIdSubResolutionType());
                        RelSubResolucion relSubResolucion = DaoRelSubTypeResolution.getRelSubResolucion(getActivity(), idTrabajo, resolucion.getIdResolutionType(), subResolucion.getIdSubResolutionType());
                        if (relSubResolucion != null) {
                            edtSubItem.setText(relSubResolucion.getLabelField());
                        }
                        mTableLayoutResolution.addView(elem);
                        break;
                    case combobox:
                        LinearLayout elem2 = (LinearLayout) inflater.inflate(R.layout.sub_item_combobox, null);
                        Spinner spDes = (Spinner) elem2.findViewById(R.id.spDesSubItenCombo);
                        List<SubResolucion> listSubResolucions = DaoSubResolution.getListSubResolucionsIdResolution(getActivity(), subResolucion.getIdResolutionType());
                        String[] listaTipoPunto = new String[listSubResolucions.size() + 1];
                        listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
                        for (int index = 1; index < listSubResolucions.size() + 1; index++) {
                            listaTipoPunto[index] = listSubResolucions.get(index - 1).getLabelField();
                        }
                        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoPunto);
                        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spDes.setAdapter(adapter_state);
                        elem2.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem2);
                        itemForm.setTipo(tipoSubItem.name());
                        itemForm.setSpSeleccion(spDes);
                        for (SubResolucion sub_Resolucion : listSubResolucions) {
                            RelSubResolucion relSubResolucions = DaoRelSubTypeResolution.getRelSubResolucion(getActivity(), idTrabajo, resolucion.getIdResolutionType(), sub_Resolucion.getIdSubResolutionType());
                            if (relSubResolucions != null) {
                                for (int i = 0; i < listSubResolucions.size(); i++) {
                                    if (relSubResolucions.getLabelField().equals(listSubResolucions.get(i).getLabelField())) {
                                        spDes.setSelection(i + 1);
                                    }
                                }
                            }
                        }
                        mTableLayoutResolution.addView(elem2);
                        break;
                }
            }
        }
        // Added before the saved check so the listener can find the holder at this position.
        mEntItemFormResolution.add(itemForm);
        if (relTipoResolucion != null) {
            cbxOpcion.setChecked(true);
        }
    }


    /**
     * Shows the decoded picture and records its path and flag; savefinalized stores the path and
     * checkDataForm requires the flag.
     */
    public void setPathImageInit(String pathImageInit) {
        Bitmap bitmap = BitmapFactory.decodeFile(pathImageInit);
        mImageViewStateInit.setImageBitmap(bitmap);
        isImageStateInit = true;
        pathImageStateInit = pathImageInit;
    }

    /**
     * Counterpart for the end-state photo; both must be set before a finalized save passes
     * validation.
     */
    public void setPathImageEnd(String pathImageEnd) {
        Bitmap bitmap = BitmapFactory.decodeFile(pathImageEnd);
        mImageViewStateEnd.setImageBitmap(bitmap);
        isImageStateEnd = true;
        pathImageStateEnd = pathImageEnd;

    }

    /**
     * Chooses the option array: true for the rejected flow, false for finalized. Replacing the
     * adapter replaces the spinner choices, and dataFirm keeps the same array for loadEraser's
     * lookup.
     */
    private void loadFirmData(boolean tp) {
        if (tp) {
            dataFirm = getResources().getStringArray(R.array.items_tipo_firma_visit_tp);
        } else {
            dataFirm = getResources().getStringArray(R.array.items_tipo_firma);
        }
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, dataFirm);
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerTypeFirm.setAdapter(adapter_state);
    }

    /**
     * Puts back the placeholder drawable and clears the flag; the previous bitmap stays in
     * mBitmapFirmClient, but saveData ignores it while existFirm is false.
     */
    private void reestablishFirm() {
        Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_firma);
        mImageViewFirmClient.setImageBitmap(bm);
        existFirm = false;
    }


    /**
     * Hands the listener to ActivityFirma through its static setter before starting it. Accept
     * stores the bitmap, sets the flag and shows it; cancel clears both. Each callback drops the
     * listener reference.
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
            public void onAceptFirma(Bitmap bmFirma) {
                existFirm = true;
                mBitmapFirmClient = bmFirma;
                mImageViewFirmClient.setImageBitmap(mBitmapFirmClient);
                mListenerFirma = null;
            }
        };
        Intent intent = new Intent(getActivity(), ActivityFirma.class);
        ActivityFirma.setlistenerFirma(mListenerFirma);
        startActivity(intent);
    }

    /**
     * Shows the map dialog in the child fragment manager; both callbacks dismiss it, and only a
     * found location writes the coordinates as text.
     */
    private void getLocation() {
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
        FragmentManager fm = getChildFragmentManager();
        dlgDialogFragmentMap = new DialogFragmentMap();
        DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion, false, null, 0);
        dlgDialogFragmentMap.show(fm, "dlgMap");
    }

    /**
     * Callback from MonitorChangeAvion; the form does not react to the change.
     */
    @Override
    public void onChange(boolean changer) {

    }

    /**
     * Replays a saved draft. It reproduces what the finalized/rejected listeners would do, because
     * those listeners are not attached yet, then restores the devices, state photos, signer data,
     * signature, coordinates and gallery.
     */
    private void loadEraser() {
        if (mVisitLte.isFinalizado()) {
            allViewField(true);
            loadFirmData(false);
            mLinearLayoutEvent.setVisibility(View.GONE);
            mCheckBoxFinalized.setChecked(true);
            // Device data is restored only if a finalized save already recorded a CPE choice.
            // Previous and new devices are told apart by the boolean passed to getEquipoCPE_LTE,
            // which matches setSeRecoge in savefinalized.
            if (mVisitLte.isSelectChangeCpe()) {
                if (mVisitLte.isChangeCpe()) {
                    mLinearLayoutDeviceChange.setVisibility(View.VISIBLE);
                    mCheckYesCPE.setChecked(true);
                    EquiposCPE cpe = DaoEquimentCPE.getEquipoCPE_LTE(getActivity(), idTrabajo, true);
                    if (cpe != null) {
                        mEditTextImeiPrevius.setText(cpe.getMac());
                        mEditTextSerialPrevius.setText(cpe.getSerial());
                        mEditTextProblem.setText(cpe.getProblema());
                    }
                    cpe = DaoEquimentCPE.getEquipoCPE_LTE(getActivity(), idTrabajo, false);
                    if (cpe != null) {
                        mEditTextImeiNew.setText(cpe.getMac());
                        mEditTextSeriaNew.setText(cpe.getSerial());
                    }
                } else {
                    mCheckNotCPE.setChecked(true);
                }
            }
            // State photos are restored only when the stored file still exists on disk; otherwise
            // the flag stays false and validation asks for a new photo.
            if (mVisitLte.getPathImageStateInit() != null) {
                File file = new File(mVisitLte.getPathImageStateInit());
                if (file.exists()) {
                    isImageStateInit = true;
                    pathImageStateInit = mVisitLte.getPathImageStateInit();
                    Bitmap bm = BitmapFactory.decodeFile(mVisitLte.getPathImageStateInit());
                    mImageViewStateInit.setImageBitmap(bm);
                }
            }

            if (mVisitLte.getPathImageStateEnd() != null) {
                File file = new File(mVisitLte.getPathImageStateEnd());
                if (file.exists()) {
                    isImageStateEnd = true;
                    pathImageStateEnd = mVisitLte.getPathImageStateEnd();
                    Bitmap bm = BitmapFactory.decodeFile(mVisitLte.getPathImageStateEnd());
                    mImageViewStateEnd.setImageBitmap(bm);
                }
            }

        } else {
            // Rejected draft: same visibilities as the rejected listener, with the alternative
            // signature options.
            allViewField(true);
            loadFirmData(true);
            mCheckBoxOffcast.setChecked(true);
            mLinearLayoutFail.setVisibility(View.GONE);
            mLinearLayoutStateSignal.setVisibility(View.GONE);
            mLinearLayoutResolution.setVisibility(View.GONE);
        }

        // With the current-client flag the name keeps the work order value set in initVar;
        // otherwise the saved signer name is shown and editable.
        if (mVisitLte.isClienteActual()) {
            mCheckBoxClientCurrent.setChecked(true);
            mEditTextNameAllClient.setEnabled(false);
        } else {
            mEditTextNameAllClient.setText(mVisitLte.getNomCliente());
            mCheckBoxClientCurrent.setChecked(false);
            mEditTextNameAllClient.setEnabled(true);
        }
        mEditTextEmailClient.setText(mVisitLte.getCorreoCliente());
        mEditTextDNI.setText(mVisitLte.getCiCliente());
        // Without a saved bitmap, the saved description is matched against dataFirm, which one of
        // the branches above has just loaded.
        if (!mVisitLte.isFirmaCliente()) {
            if (mVisitLte.getDesFirma() != null) {
                for (int index = 0; index < dataFirm.length; index++) {
                    if (mVisitLte.getDesFirma().equals(dataFirm[index])) {
                        mSpinnerTypeFirm.setSelection(index);
                    }
                }
            }
        } else {
            mBitmapFirmClient = mVisitLte.getBmFirmaCliente();
            existFirm = true;
            mImageViewFirmClient.setImageBitmap(mBitmapFirmClient);
        }
        // Coordinates are restored only when both are present.
        if (mVisitLte.getLatitud() != null && mVisitLte.getLongitud() != null) {
            mTextViewLongitude.setText(mVisitLte.getLongitud());
            mTextViewLatitud.setText(mVisitLte.getLatitud());
        }
        verifyImageSave();
    }

    private void verifyImageSave() {
        // Loads saved photo rows for this job, visit and form type; each adds matching entries to
        // both image lists with an empty comment.
        List<Fotografias> list = DaoFotografia.getListFotos(getActivity(), idTrabajo, mVisitLte.getIdVisitLte(), TipoFormulario.IFIXED_VISITA_TECNICA.ordinal());
        // With no saved photos the gallery keeps no adapter.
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
     * Builds a fresh VisitLte that copies the server-provided fields from mVisitLte and adds the
     * form's signer, signature and coordinates. tipo picks finalized (true) or rejected (false).
     * borrador only marks the order as a draft. Otherwise enviado chooses PENDIENTE (to be sent)
     * or EN_ESPERA (kept on device).
     */
    private void saveData(boolean tipo, boolean borrador, boolean enviado) {
        VisitLte visitLte = new VisitLte();
        visitLte.setIdVisitLte(mVisitLte.getIdVisitLte());
        visitLte.setIdTrabajo(idTrabajo);
        visitLte.setIdCod(mVisitLte.getIdCod());
        visitLte.setClaimFailure(mVisitLte.getClaimFailure());
        visitLte.setClaimProblem(mVisitLte.getClaimProblem());
        visitLte.setClaimType(mVisitLte.getClaimType());
        visitLte.setCpeMac(mVisitLte.getCpeMac());
        visitLte.setCpeModel(mVisitLte.getCpeModel());
        visitLte.setIdClaim(mVisitLte.getIdClaim());
        visitLte.setMadeForm(mVisitLte.getMadeForm());
        visitLte.setServiceIdentifier(mVisitLte.getServiceIdentifier());

        visitLte.setTacState(mVisitLte.getTacState());
        visitLte.setTelpuEquipment(mVisitLte.getTelpuEquipment());
        visitLte.setTelpuError(mVisitLte.getTelpuError());
        visitLte.setTelpuOpeningDays(mVisitLte.getTelpuOpeningDays());
        visitLte.setTelpuOpeningHours(mVisitLte.getTelpuOpeningHours());
        visitLte.setTelpuQuantity(mVisitLte.getTelpuQuantity());
        visitLte.setTelpuType(mVisitLte.getTelpuType());
        visitLte.setTypeConexion(mVisitLte.getTypeConexion());
        visitLte.setIdCod(mVisitLte.getIdCod());
        visitLte.setWimaxPlan(mVisitLte.getWimaxPlan());
        visitLte.setLtePlan(mVisitLte.getLtePlan());
        visitLte.setVisitingHours(mVisitLte.getVisitingHours());
        visitLte.setVisitingHoursObs(mVisitLte.getVisitingHoursObs());

        // Signer fields are taken from the form here; savefinalized overwrites them again unless
        // "not applicable" was chosen.
        visitLte.setNomCliente(mEditTextNameAllClient.getText().toString());
        visitLte.setCiCliente(mEditTextDNI.getText().toString());
        visitLte.setCorreoCliente(mEditTextEmailClient.getText().toString());
        if (!existFirm) {
            visitLte.setFirmaCliente(false);
            visitLte.setDesFirma(mSpinnerTypeFirm.getSelectedItem().toString());

            // "Not applicable" stores the work order customer as the signer with empty DNI and
            // email.
            if (mSpinnerTypeFirm.getSelectedItem().equals(getResources().getString(R.string.no_aplica))) {
                visitLte.setClienteActual(true);
                visitLte.setNomCliente(mTrabajo.getCustomerName());
                visitLte.setCiCliente("");
                visitLte.setCorreoCliente("");
            }

        } else {
            visitLte.setBmFirmaCliente(mBitmapFirmClient);
            visitLte.setFirmaCliente(true);
        }
        // Coordinates are copied only when the latitude text is non-empty; otherwise the new
        // record has no coordinates set.
        if (!mTextViewLatitud.getText().toString().equals("") && !mTextViewLatitud.getText().toString().equals("")) {
            visitLte.setLongitud(mTextViewLongitude.getText().toString().trim());
            visitLte.setLatitud(mTextViewLatitud.getText().toString().trim());
        }

        // Status changes only for non-draft saves; a draft save just sets the flag so initVar will
        // call loadEraser next time.
        if (!borrador) {
            if (enviado) {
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

        if (tipo) {
            savefinalized(borrador, enviado, visitLte);
        } else {
            saveRejected(borrador, enviado, visitLte);
        }
    }

    /**
     * Rewrites the failure and resolution relations for this job by deleting all existing rows and
     * inserting one per checked item. It then records the device swap, state photos, signer,
     * signature and date, and writes photos, work order and visit in that order. cont walks the
     * catalogue list in step with the holders, since both share the same index.
     */
    private void savefinalized(boolean borrador, boolean enviado, VisitLte visit) {
        visit.setFinalizado(true);

        int cont = 0;
        DaoRelTypeFail.deleteItems(getActivity(), idTrabajo);
        DaoRelSubTypeFail.deleteItems(getActivity(), idTrabajo);
        for (EntItemForm item : mEntItemFormFail) {
            if (item.getCbxOpcion().isChecked()) {
                Fallas falla = mListFail.get(cont);
                RelTipoFalla rel = new RelTipoFalla();
                rel.setIdFailure(falla.getId_failure());
                rel.setFailure(falla.getFailure());
                rel.setIdTrabajo(idTrabajo);
                // A sub relation is written only when the catalogue row allows an extra field and
                // a sub-row was actually built (tipo is null when no sub definition was found).
                if (falla.isOtherField() && item.getTipo() != null) {
                    TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
                    RelSubTipoFalla relSubTipoFalla = new RelSubTipoFalla();
                    switch (subItem) {
                        case text:
                            relSubTipoFalla.setIdFailure(falla.getId_failure());
                            relSubTipoFalla.setIdSubFailure(item.getIdSubItem());
                            relSubTipoFalla.setIdTrabajo(idTrabajo);
                            relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
                            relSubTipoFalla.setIdSubFailure(item.getIdSubItem());
                            DaoRelSubTypeFail.saveRelTypeFail(getActivity(), relSubTipoFalla);
                            break;
                        case combobox:
                            relSubTipoFalla.setIdFailure(falla.getId_failure());
                            relSubTipoFalla.setIdTrabajo(idTrabajo);
                            relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
                            // The combobox answer is resolved back to a sub-failure id by its
                            // label. If nothing matches, for example when the prompt at index 0 is
                            // still selected, the sub relation is skipped but the main failure
                            // relation is still saved.
                            SubFallas subEventoItem = DaoSubFail.getSubFallasIdFailureDescription(getActivity(), falla.getId_failure(), item.getSpSeleccion().getSelectedItem().toString());
                            if (subEventoItem != null) {
                                Log.e("Select", subEventoItem.toString());
                                relSubTipoFalla.setIdSubFailure(subEventoItem.getIdSubFailure());
                                DaoRelSubTypeFail.saveRelTypeFail(getActivity(), relSubTipoFalla);
                            }
                            break;
                    }
                }
                Log.i("relEventoAjeno", rel.toString());
                DaoRelTypeFail.saveRelTypeFail(getActivity(), rel);
            }
            cont++;
        }
        cont = 0;
        DaoRelTipoResolucion.deleteItems(getActivity(), idTrabajo);
        DaoRelSubTypeResolution.deleteItems(getActivity(), idTrabajo);
        for (EntItemForm item : mEntItemFormResolution) {
            if (item.getCbxOpcion().isChecked()) {
                Resolucion resolucion = mListResolution.get(cont);
                RelTipoResolucion rel = new RelTipoResolucion();
                rel.setIdResolucion(resolucion.getIdResolutionType());
                rel.setResolucion(resolucion.getResolutionType());
                rel.setIdTrabajo(idTrabajo);
                if (resolucion.isOtherField() && item.getTipo() != null) {
                    TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
                    RelSubResolucion relSubTipoFalla = new RelSubResolucion();
                    switch (subItem) {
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
                            // Same label-to-id lookup for resolution sub-items; an unmatched label
                            // skips only the sub relation.
                            SubResolucion subEventoItem = DaoSubResolution.getSubResolutionIdResolutionDescription(getActivity(), resolucion.getIdResolutionType(), item.getSpSeleccion().getSelectedItem().toString());
                            if (subEventoItem != null) {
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

        // Marks that a CPE choice was made, which is what lets loadEraser restore it. The previous
        // device is saved with seRecoge true and the new one with false, which is how the two are
        // told apart on reload.
        visit.setSelectChangeCpe(true);
        visit.setChangeCpe(mCheckYesCPE.isChecked());
        if (mCheckYesCPE.isChecked()) {
            EquiposCPE cpePrevius = new EquiposCPE();
            cpePrevius.setIdTrabajo(idTrabajo);
            cpePrevius.setMac(mEditTextImeiPrevius.getText().toString());
            cpePrevius.setProblema(mEditTextProblem.getText().toString());
            cpePrevius.setSerial(mEditTextSerialPrevius.getText().toString());
            cpePrevius.setSeRecoge(true);
            DaoEquimentCPE.saveUpdateEquimentNew(getActivity(), cpePrevius);

            EquiposCPE cpeNew = new EquiposCPE();
            cpeNew.setIdTrabajo(idTrabajo);
            cpeNew.setMac(mEditTextImeiNew.getText().toString());
            cpeNew.setProblema("");
            cpeNew.setSerial(mEditTextSeriaNew.getText().toString());
            cpeNew.setSeRecoge(false);
            DaoEquimentCPE.saveUpdateEquimentNew(getActivity(), cpeNew);
        } else {
            visit.setChangeCpe(false);
        }
        // With no signature and "not applicable" selected, the signer values set in saveData are
        // kept; otherwise the current-client flag and signer fields come from the form.
        boolean noAplica = !existFirm && mSpinnerTypeFirm.getSelectedItem().equals(getResources().getString(R.string.no_aplica));
        if (!noAplica) {
            visit.setClienteActual(mCheckBoxClientCurrent.isChecked());
        }
        if (isImageStateInit) {
            visit.setPathImageStateInit(pathImageStateInit);
        }
        if (isImageStateEnd) {
            visit.setPathImageStateEnd(pathImageStateEnd);
        }
        if (!noAplica) {
            visit.setNomCliente(mEditTextNameAllClient.getText().toString());
            visit.setCiCliente(mEditTextDNI.getText().toString());
            visit.setCorreoCliente(mEditTextEmailClient.getText().toString());
        }
        if (!existFirm) {
            visit.setFirmaCliente(false);
            visit.setDesFirma(mSpinnerTypeFirm.getSelectedItem().toString());
        } else {
            visit.setBmFirmaCliente(mBitmapFirmClient);
            visit.setFirmaCliente(true);
        }
        // The finalization date is refreshed on every save, drafts included.
        visit.setFechafinalizacion(UtilFecha.fechaActual());
        // Photos are saved before the work order and visit updates; a draft save also persists
        // them.
        DaoFotografia.saveListImage(getActivity(), listPathImages, visit.getIdVisitLte(), mTrabajo, TipoFormulario.IFIXED_VISITA_TECNICA.ordinal());
        DaoTrabajo.update(getActivity(), mTrabajo);
        DaoVisitLte.updateVisitLte(getActivity(), visit);
        // Drafts stay on screen. A send goes to actulizarLista, and a local-only final save
        // refreshes the list and closes the activity.
        if (!borrador) {
            if (enviado) {
                actulizarLista();

            } else {
                actualizar();
            }
        }
    }

    /**
     * Rejected save: rewrites only the foreign event relations for this job, with the same
     * delete-then-insert and parallel-index walk as savefinalized, then saves photos, work order
     * and visit. Failure, resolution and device rows are left as they were.
     */
    private void saveRejected(boolean borrador, boolean enviado, VisitLte visitLte) {
        visitLte.setFinalizado(false);
        int cont = 0;
        DaoRelTipoAjeno.deleteItems(getActivity(), idTrabajo);
        DaoRelSubTipoEventoAjeno.deleteItems(getActivity(), idTrabajo);
        for (EntItemForm item : mEntItemFormsEvent) {
            if (item.getCbxOpcion().isChecked()) {
                EventosAjenos eventoAjeno = mListEventosAjenos.get(cont);
                RelTipoEvenoAjeno rel = new RelTipoEvenoAjeno();
                rel.setIdProblemaAjeno(eventoAjeno.getId_non_system_failure());
                rel.setProblemaAjeno(eventoAjeno.getNon_system_failure());
                rel.setIdTrabajo(idTrabajo);
                if (eventoAjeno.isOtherField() && item.getTipo() != null) {
                    TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
                    RelSubTipoEventoAjeno relSubTipoFalla = new RelSubTipoEventoAjeno();
                    switch (subItem) {
                        case text:
                            relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
                            relSubTipoFalla.setIdSubEventoAjeno(item.getIdSubItem());
                            relSubTipoFalla.setIdTrabajo(idTrabajo);
                            relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
                            relSubTipoFalla.setIdSubEventoAjeno(item.getIdSubItem());
                            DaoRelSubTipoEventoAjeno.saveRelSubTipoEventoAjeno(getActivity(), relSubTipoFalla);
                            break;
                        case combobox:
                            relSubTipoFalla.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
                            relSubTipoFalla.setIdTrabajo(idTrabajo);
                            relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
                            // Resolves the combobox label to a sub event id for this event; an
                            // unmatched label, such as the prompt, skips the sub relation only.
                            SubEventosAjenos subEventoItem = DaoSubForeignEvent.getSubForeignEventLabel(getActivity(), item.getSpSeleccion().getSelectedItem().toString(), eventoAjeno.getId_non_system_failure());
                            if (subEventoItem != null) {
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
        // Same save order and post-save dispatch as the finalized path.
        visitLte.setFechafinalizacion(UtilFecha.fechaActual());
        DaoFotografia.saveListImage(getActivity(), listPathImages, visitLte.getIdVisitLte(), mTrabajo, TipoFormulario.IFIXED_VISITA_TECNICA.ordinal());
        DaoTrabajo.update(getActivity(), mTrabajo);
        DaoVisitLte.updateVisitLte(getActivity(), visitLte);
        if (!borrador) {
            if (enviado) {
                actulizarLista();
            } else {
                actualizar();
            }
        }
    }

    /*Metodo para la visualizacion de la imagen*/
    public void showDialogImagen(int position) {
        // Opens the image dialog at the tapped position. On confirm, every previous path not among
        // the returned files is queued for deletion, and both image lists are rebuilt from the
        // returned files with empty comments. For example, paths A, B and C with A and C returned
        // queue B and leave A and C. Close just dismisses.
        mListenerImagenes = new OnListenerImagenes() {
            @Override
            public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommetss, boolean eliminar) {
                Log.e("SIZE imagenesNuevas", imagenesNuevas.length + "");
                Log.e("SIZE listPathCommetss", listPathCommetss.size() + "");
                int dim = imagenesNuevas.length;
                for (PathCommet ruta : listPathImages) {
                    boolean eliminarFoto = true;
                    for (int i = 0; i < dim; i++) {
                        if (ruta.getPathImage().equals(imagenesNuevas[i].getAbsolutePath())) {
                            eliminarFoto = false;
                        }
                    }
                    if (eliminarFoto) {
                        listEliminarfoto.add(ruta.getPathImage());
                    }
                }

                images = new File[imagenesNuevas.length];
                images = imagenesNuevas;
                listFileImages = new ArrayList<File>();
                int limit = imagenesNuevas.length;
                listPathImages = new ArrayList<PathCommet>();
                for (int i = 0; i < limit; i++) {
                    listFileImages.add(images[i]);
                    PathCommet pathCommet = new PathCommet();
                    pathCommet.setComment("");
                    pathCommet.setPathImage(images[i].getAbsolutePath());
                    listPathImages.add(pathCommet);
                }
                // The dialog is dismissed and the gallery rebuilt before the queued deletions are
                // sent to the database.
                dglFotos.cancel();
                loadGallery();
                eliminarFotos();
                mListenerImagenes = null;
            }

            @Override
            public void onCerrar(boolean actualizar) {
                dglFotos.cancel();
                mListenerImagenes = null;
            }
        };
        dglFotos = new DialogImagen(getActivity(), images, position, mListenerImagenes, true, listPathImages, true);
        dglFotos.show();
    }

    /**
     * Skips the database call when nothing was removed.
     */
    public void eliminarFotos() {
        Log.e("DELETE IMAGES", listEliminarfoto.size() + "");
        if (!listEliminarfoto.isEmpty()) {
            DaoFotografia.deleteImages(getActivity(), listEliminarfoto, idTrabajo);
        }
    }

    /**
     * Copies the file list into the array shared with the image dialog and rebinds the gallery.
     * The copy loop is bounded by the path list, so it relies on both lists having the same
     * length.
     */
    public void loadGallery() {

        images = new File[listFileImages.size()];
        for (int i = 0; i < listPathImages.size(); i++) {
            images[i] = listFileImages.get(i);
        }
        mGallery.setAdapter(new GalleryAdapter(getActivity(), images));

        // A tap opens the viewer at that index of the same array.
        mGallery.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showDialogImagen(position);
            }
        });
    }

    /**
     * Adds the photo to both lists in step and refreshes the gallery only if the file exists; a
     * missing path is ignored.
     */
    public void addImage(String mCurrentPhotoPath) {
        File file = new File(mCurrentPhotoPath);
        if (file.exists()) {
            listFileImages.add(file);
            PathCommet pathCommet = new PathCommet();
            pathCommet.setComment("");
            pathCommet.setPathImage(mCurrentPhotoPath);
            listPathImages.add(pathCommet);
            loadGallery();
        }
    }

    /**
     * Receives the send result as a TipoMensaje name in msg.obj. If the fragment is detached, only
     * a successful audit triggers the static list refresh. Every failure shows a toast and raises
     * intentosEnvio, while success notifies the listener, if still set, and closes the form
     * through actualizar.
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
                    Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;
                    break;
                case SIN_INTERNET:
                    Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;

                    break;
                case ENVIADO_ERROR:
                    Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();

                    // A specific session-error literal in Conexion.MENSAJE_ERROR leads to the
                    // login toast; any other non-empty message is shown in a dialog, and an empty
                    // one shows nothing extra.
                    if (!Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
                        if (!Conexion.MENSAJE_ERROR.equals("")) {
                            UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    }

                    intentosEnvio++;
                    break;
                case SIN_SESSION:
                    Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;

                    break;
                case AUDITADO:
                    Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
                    if (mAuditoriaEnviado != null) {
                        mAuditoriaEnviado.onEnviado(tipo);
                    }
                    Log.i("TIPO", nombreTipo);
                    actualizar();
                    break;
                case ERROR_TIEMPO:
                    Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;
                    break;
            }
        }
    };

    /**
     * Sends the saved visit with SendVisitLte. The result listener turns the TipoMensaje into a
     * handler message so the UI reaction runs in handlerMensaje, then drops its own reference.
     * reset and setData must come before executeEnvio.
     */
    public void actulizarLista() {
        mAuditoriaEnviado = new OnListenerTrabajoEnviado() {
            @Override
            public void onEnviado(TipoMensaje tipo) {
                Message message = new Message();
                message.obj = tipo.name();
                handlerMensaje.sendMessage(message);
                mAuditoriaEnviado = null;
            }
        };
        SendVisitLte enviarAuditoria = new SendVisitLte();
        enviarAuditoria.reset();
        enviarAuditoria.setActivity(getActivity());
        enviarAuditoria.setData(mVisitLte.getIdVisitLte(), mTrabajo.getId_trabajo());
        enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);

    }

    /**
     * Refreshes the form list through the static ActivityFormulario call and closes the host
     * activity; it needs an attached activity.
     */
    public void actualizar() {
        ActivityFormulario.actualizar();
        getActivity().finish();
    }

    /**
     * Validates in a fixed order and shows only the first problem. Finalized: one failure checked,
     * its sub fields answered, a consistent CPE choice with all swap fields, both state photos,
     * then signer data unless "not applicable", and a location. Rejected: one foreign event
     * checked, its sub fields, signer data and location. Resolutions are not checked. Passing
     * opens verDialogGuar with borrador false.
     */
    private void checkDataForm() {
        if (mCheckBoxFinalized.isChecked() || mCheckBoxOffcast.isChecked()) {
            boolean estado = false;
            if (mCheckBoxFinalized.isChecked()) {
                boolean selectData = false;
                for (EntItemForm entItemForm : mEntItemFormFail) {
                    if (entItemForm.getCbxOpcion().isChecked()) {
                        selectData = true;
                    }
                }
                if (!selectData) {
                    UtilMensaje.mensaje(getActivity(), R.string.msg_sin_seleccion_tipo_falla);
                } else {
                    selectData = false;
                    String campo = "";
                    int cont = 0;
                    for (EntItemForm opcionItem : mEntItemFormFail) {
                        // A checked item with a sub-row counts as missing when its text is empty
                        // or its combobox is still on the prompt; campo keeps the name of the last
                        // such item for the message.
                        if (opcionItem.getCbxOpcion().isChecked() && mListFail.get(cont).isOtherField() && opcionItem.getTipo() != null) {
                            TipoSubItem tipo = TipoSubItem.valueOf(opcionItem.getTipo());
                            switch (tipo) {
                                case text:
                                    if (opcionItem.getEdtDescripcionText().getText().toString().equals("")) {
                                        selectData = true;
                                        campo = mListFail.get(cont).getFailure();
                                    }
                                    break;
                                case combobox:
                                    if (opcionItem.getSpSeleccion().getSelectedItemPosition() == 0) {
                                        selectData = true;
                                        campo = mListFail.get(cont).getFailure();
                                    }
                                    break;
                            }
                        }
                        cont++;
                    }
                    if (selectData) {
                        UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_sin_adicion_tipo_falla_pun), campo);
                    } else {
                        // Both CPE boxes checked is rejected here even though the listeners
                        // normally uncheck the other box.
                        if (mCheckNotCPE.isChecked() && mCheckYesCPE.isChecked()) {
                            UtilMensaje.mensaje(getActivity(), R.string.msg_select_state_cpe);
                        } else {
                            if (mCheckYesCPE.isChecked()) {
                                // Swap fields are checked one at a time: previous serial, previous
                                // IMEI, problem, new serial, new IMEI; the first empty one is
                                // reported.
                                if (mEditTextSerialPrevius.getText().toString().equals("")) {
                                    UtilMensaje.mensaje(getActivity(), R.string.msg_data_incomplete_serial_cpe_previus);
                                } else {
                                    if (mEditTextImeiPrevius.getText().toString().equals("")) {
                                        UtilMensaje.mensaje(getActivity(), R.string.msg_data_incomplete_imei_cpe_previus);
                                    } else {
                                        if (mEditTextProblem.getText().toString().equals("")) {
                                            UtilMensaje.mensaje(getActivity(), R.string.msg_data_incomplete_problem_cpe_previus);
                                        } else {
                                            if (mEditTextSeriaNew.getText().toString().equals("")) {
                                                UtilMensaje.mensaje(getActivity(), R.string.msg_data_incomplete_serial_cpe_next);
                                            } else {
                                                if (mEditTextImeiNew.getText().toString().equals("")) {
                                                    UtilMensaje.mensaje(getActivity(), R.string.msg_data_incomplete_imei_cpe_next);
                                                } else {
                                                    estado = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                estado = true;
                            }
                            // estado is true when no swap is chosen or all swap fields are filled;
                            // the state photos are checked next.
                            if (estado) {
                                if (!isImageStateInit) {
                                    UtilMensaje.mensaje(getActivity(), R.string.msg_no_existe_foto_estado);
                                } else {
                                    if (!isImageStateEnd) {
                                        UtilMensaje.mensaje(getActivity(), R.string.msg_no_existe_foto_estado);
                                    } else {
                                        // "Not applicable" skips the signer check and goes
                                        // straight to the location check.
                                        if (mSpinnerTypeFirm.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica))) {
                                            if (mTextViewLatitud.getText().toString().equals("")) {
                                                UtilMensaje.mensaje(getActivity(), R.string.msg_ubicacion_no_encontrada);
                                            } else {
                                                // The current connectivity result is passed as the
                                                // sinInternet argument; both branches use the same
                                                // prompt text.
                                                if (VerificarInternet.verificaConexion(getActivity(), true)) {
                                                    verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", true);
                                                } else {
                                                    verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", false);
                                                }
                                            }
                                        } else {
                                            // Continues only when UtilForm.verificarDatosCliente
                                            // returns false; otherwise it is left to that helper
                                            // to report the problem.
                                            if (!UtilForm.verificarDatosCliente(mCheckBoxClientCurrent, mEditTextNameAllClient, mEditTextDNI, existFirm, mSpinnerTypeFirm, getActivity())) {
                                                if (mTextViewLatitud.getText().toString().equals("")) {
                                                    UtilMensaje.mensaje(getActivity(), R.string.msg_ubicacion_no_encontrada);
                                                } else {
                                                    if (VerificarInternet.verificaConexion(getActivity(), true)) {
                                                        verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", true);
                                                    } else {
                                                        verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", false);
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
            } else {
                boolean selectData = false;
                for (EntItemForm entItemForm : mEntItemFormsEvent) {
                    if (entItemForm.getCbxOpcion().isChecked()) {
                        selectData = true;
                    }
                }

                // Rejected flow needs at least one foreign event checked before its sub fields are
                // checked.
                if (!selectData) {
                    UtilMensaje.mensaje(getActivity(), R.string.msg_sin_seleccion_evento_ajeno);
                } else {
                    selectData = false;
                    String campo = "";
                    int cont = 0;
                    for (EntItemForm opcionItem : mEntItemFormsEvent) {
                        if (opcionItem.getCbxOpcion().isChecked() && mListEventosAjenos.get(cont).isOtherField() && opcionItem.getTipo() != null) {
                            TipoSubItem tipo = TipoSubItem.valueOf(opcionItem.getTipo());
                            switch (tipo) {
                                case text:
                                    if (opcionItem.getEdtDescripcionText().getText().toString().equals("")) {
                                        selectData = true;
                                        campo = mListEventosAjenos.get(cont).getNon_system_failure();
                                    }
                                    break;
                                case combobox:
                                    if (opcionItem.getSpSeleccion().getSelectedItemPosition() == 0) {
                                        selectData = true;
                                        campo = mListEventosAjenos.get(cont).getNon_system_failure();
                                    }
                                    break;
                            }
                        }
                        cont++;
                    }
                    if (selectData) {
                        UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_sin_adicion_tipo_evento_ajeno_pun), campo);
                    } else {
                        // Same signer, location and connectivity steps as the finalized flow, but
                        // verDialogGuar gets finalizar false so saveData goes to saveRejected.
                        if (mSpinnerTypeFirm.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica))) {
                            if (mTextViewLatitud.getText().toString().equals("")) {
                                UtilMensaje.mensaje(getActivity(), R.string.msg_ubicacion_no_encontrada);
                            } else {
                                if (VerificarInternet.verificaConexion(getActivity(), true)) {
                                    verDialogGuar(false, false, "Desea enviar datos o guardalos en el dipositivo", true);
                                } else {
                                    verDialogGuar(false, false, "Desea enviar datos o guardalos en el dipositivo", false);
                                }
                            }
                        } else {
                            if (!UtilForm.verificarDatosCliente(mCheckBoxClientCurrent, mEditTextNameAllClient, mEditTextDNI, existFirm, mSpinnerTypeFirm, getActivity())) {
                                if (mTextViewLatitud.getText().toString().equals("")) {
                                    UtilMensaje.mensaje(getActivity(), R.string.msg_ubicacion_no_encontrada);
                                } else {
                                    if (VerificarInternet.verificaConexion(getActivity(), true)) {
                                        verDialogGuar(false, false, "Desea enviar datos o guardalos en el dipositivo", true);
                                    } else {
                                        verDialogGuar(false, false, "Desea enviar datos o guardalos en el dipositivo", false);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } else {
            UtilMensaje.mensaje(getActivity(), R.string.msg_seleccionar_tipo_finalinalizado);

        }
    }

    /**
     * First prompt: accept leads to a send confirmation, and cancel with menu true leads to a
     * save-on-device confirmation. Both carry finalizar, borrador and sinInternet forward.
     */
    public void verDialogGuar(final boolean finalizar, final boolean borrador, String mensaje, final boolean sinInternet) {
        mDialogInf = new OnListenerDialogInf() {
            @Override
            public void onCancelar(boolean menu) {
                dlgInf.cancel();
                mDialogInf = null;
                if (menu) {
                    verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_guardar), sinInternet, false);
                }
            }

            @Override
            public void onAceptar() {
                dlgInf.cancel();
                mDialogInf = null;
                verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_enviar), sinInternet, true);
            }

        };
        String mensajeActual = "Enviar los datos ingresados";
        boolean guardarEstado = true;
        // After more than three failed attempts (intentosEnvio is 4 after three failures) the
        // caller's message replaces the default and the save-state flag is turned off.
        if (intentosEnvio > 3) {
            mensajeActual = mensaje;
            guardarEstado = false;
        }
        // No connection also turns the save-state flag off for the dialog.
        if (!VerificarInternet.verificaConexion(getActivity(), true)) {
            guardarEstado = false;
        }
        dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString(R.string.opcion), mensajeActual, getActivity().getResources().getString(R.string.guardar), getActivity().getResources().getString(R.string.enviar),
                sinInternet ? false : true, mDialogInf, guardarEstado);
        dlgInf.show();
    }

    /**
     * Second, yes/no confirmation. Yes on a send goes through verificarEnvio; yes on a save calls
     * saveData with enviado false, which with borrador false sets EN_ESPERA and closes the form.
     */
    public void verDialogEjecutarAccion(final boolean finalizar, final boolean borrador, String mensaje, boolean sinInternet, final boolean tipoGuardado) {
        mDialogInf = new OnListenerDialogInf() {
            @Override
            public void onCancelar(boolean menu) {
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

        dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString(R.string.opcion), mensaje, getActivity().getResources().getString(R.string.no), getActivity().getResources().getString(R.string.si),
                false, mDialogInf, false);
        dlgInf.show();
    }

    /**
     * On a connection not rated fast, asks for confirmation before saving with enviado true;
     * otherwise saves and sends directly. The enviarWS argument does not change the flow.
     */
    public void verificarEnvio(final boolean finalizar, final boolean borrador, boolean enviarWS) {
        if (!Connectivity.isConnectedFast(getActivity())) {
            mListenerDialogInf = new OnListenerDialogInf() {
                @Override
                public void onCancelar(boolean menu) {
                    mListenerDialogInf = null;
                    dlgInf.cancel();
                }

                @Override
                public void onAceptar() {
                    mListenerDialogInf = null;
                    dlgInf.cancel();
                    saveData(finalizar, borrador, true);
                }

            };
            dlgInf = new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar",
                    false, mListenerDialogInf, false);
            dlgInf.show();
        } else {
            saveData(finalizar, borrador, true);
        }


    }
}
