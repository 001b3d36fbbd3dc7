/*
 * Shows and saves the installation form for one work order, identified by a job id that comes from
 * the fragment arguments or from the saved state. onCreateView binds the views and wires their
 * listeners. onActivityCreated then loads the job, the form and the equipment rows from
 * VivaATT_DB, fills the screen and restores any draft before it registers the phone-state
 * listener. Two mutually exclusive checkboxes choose between the finished and rejected paths and
 * show or hide the matching sections. The phone listener keeps the signal level, cell id and
 * network name current until the user freezes them, and verificarCampos uses those values to allow
 * or block saving. A valid form goes through a chain of dialogs to guardarDatos_DB, which writes
 * the job, photo and form rows and then either sends them through SendInstalacionTP, with the
 * result posted to handlerMensaje, or closes the activity.
 */
package com.zenlavia.solutionviva.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityFirma;
import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquiposCabinas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstalacionesForm;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogComentario;
import com.zenlavia.solutionviva.dialog.DialogFirma;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.fragment.mod.UtilForm;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendInstalacionTP;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.servicenetwork.MonitorChangeAvion;
import com.zenlavia.solutionviva.servicenetwork.MonitorService;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.RadioBase;
import com.zenlavia.solutionviva.util.UtilAnim;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnListenerChangeMode so that MonitorChangeAvion, registered in onCreateView, can
 * report airplane-mode changes through onChange.
 */
public class FragmentFormInstalacionTP extends Fragment  implements OnListenerChangeMode {

    private TextView txtNumForm;
    private TextView txtCodForm;
    private TextView txtTituloCodForm;
    private TextView txtTipoInstalacion;
    private TextView txtLocalidadASL;
    private TextView txtAsl;
    private TextView txtFechaLimite;
    private TextView txtFechaIngreso;
    private TextView txtTiempoRestante;
    private TextView txtNumTac;
    private TextView txtDireccion;
    private TextView txtDireccioRef;
    private TextView txtTelReferencia;
    private TextView txtNombreComercializador;
    private TextView txtMensajeComentario;

    private TextView txtCiTecnico;
    private TextView txtNombreTecnico;
    private TextView txtGrupoTecnico;
    private TextView txtNivelSen;
    private TextView txtRadioBase;
    private TextView txtLat;
    private TextView txtLon;

    /**
     * The finished and rejected listeners check each other. Once either box is checked, unchecking
     * one checks the other, so after the first choice exactly one stays checked. Before the first
     * choice both are unchecked, and verificarCampos rejects that state.
     */
    private CheckBox cbxFinalizado;
    private CheckBox cbxRechazado;
    private CheckBox cbxDatosAnterioresCliente;

    //if finalizado
    private LinearLayout lnlDetalleInstalacion;
    private Spinner spTipoPunto;
    private TextView txtDetalleInst;
    private TextView txtFechaFinalizacion;
    private LinearLayout lnlCampoEquipos;
    private LinearLayout lnlCampoBtnFoto;
    private LinearLayout lnlCampoFotografia;
    //if rechazado
    private LinearLayout lnlCampoTipoRechazo;
    private Spinner spTipoRechazo;
    private LinearLayout lyCampoFirma;
    private Button btnBorrarFirma;
    //Datsos del cliente
    private EditText edtNombreCliente;
    private EditText edtCiCliente;
    private EditText edtCorreoElectronico;
    private Spinner spTipoFirma;
    //Botones agregar foto
    private LinearLayout btnAgregarFoto;
    private LinearLayout btnSeleccionarImagen;
    //campo de fotografia
    private Gallery glFotografias;

    private Button btnGuardar;

    private ImageView imgComentario;
    //mi ubicacion
    private Button btnBuscarMiUbicacion;
    private Button btnCapturarDatos;


    private LinearLayout lnlCampoComentario;
    private LinearLayout lnlCampoFechaFin;
    private LinearLayout lnlCampoDatosFin;

    //campos de sennal
    private LinearLayout lnlCampoDatSen;

    private TextView txtComentario;




    private ImageView bmFirma;

    /**
     * ruta_imagenes, listaRutaImagenes and imagenes describe the same photos in three forms: a
     * File list, path objects with empty comments, and an array rebuilt from ruta_imagenes for the
     * gallery adapter. Every method that changes the photos updates the first two together.
     */
    private List<File> ruta_imagenes;
    private List<PathCommet> listaRutaImagenes;
    private File[] imagenes;

    /**
     * The three spinner arrays are kept so that cargarDatosAnteriores can match saved strings back
     * to spinner positions by text.
     */
    private String[] listaTipoPunto;
    private String[] listaTipoRechazo;
    private String[] listaTipoFirma;

    /**
     * Equipment rows for the job. Their count picks the tipo-punto item array, and a non-empty
     * list makes choosing a tipo punto mandatory in verificarCampos.
     */
    private List<EquiposCabinas> lEquipo;

    private Usuarios mUsuario;
    private Trabajos mTrabajo;
    private InstalacionesForm mInstalacion;
    private long idTrabajo;

    /**
     * True only while a signature bitmap is present, either accepted in ActivityFirma or restored
     * from a draft. When it is false, the save methods store the spinner's no-signature reason
     * instead of an image.
     */
    private boolean imagenFirma;




    private DialogFirma dlgFirma;
    private DialogImagen dglFotos;


    private OnListenerFirma mListenerFirma;

    private View mView;


    private static final String TAG = "ActivityTag";
    private TelephonyManager tm;

    private Button btnActDes3G;
    /**
     * Name of the last data network type reported by the phone listener, and empty until the first
     * report. HSDPA, UMTS, HSUPA, HSPA or an empty value block reading capture and saving unless
     * the readings are already frozen.
     */
    private String tipoConexion = "";

    private DialogInformacion dlgInf;
    private OnListenerDialogInf mDialogInf;

    private DialogComentario dlgComentario;
    private OnListenerComentario mListenerComentario;

    private OnListenerImagenes mListenerImagenes;

    private OnListenerDialogInf mListenerDialogInf;

    private OnListenerMiUbicacion mListenerMiUbicacion;

    private DialogFragmentMap dlgDialogFragmentMap;

    private boolean datosMedidos2G;
    /**
     * When true, the signal level and cell id are frozen: the phone listener and onChange stop
     * overwriting them, and verificarCampos requires this state before saving.
     */
    private boolean datosActuales=false;

    private String miPosition;

    /**
     * Stores the job id under Conexion.str_ID_TRABAJO, the same key that onActivityCreated and
     * onSaveInstanceState use.
     */
    public static FragmentFormInstalacionTP newInstance(long idInstalacion){
        FragmentFormInstalacionTP  fragment = new FragmentFormInstalacionTP();
        Bundle bundle = new Bundle();
        bundle.putLong(Conexion.str_ID_TRABAJO, idInstalacion);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the form and wires every listener in initVar before any data is loaded. The
     * airplane-mode monitor receives this fragment as its OnListenerChangeMode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_form_instalacion, container, false);
        initVar();
        MonitorChangeAvion.executeMonitorChangeAvion(getActivity(), this);
        return mView;
    }

    /**
     * A saved state takes priority over the arguments, so after recreation the id comes from
     * onSaveInstanceState. Everything else is reloaded from the database.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
        } else {
            idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
        }
        VivaATT_DB data = new VivaATT_DB(getActivity());
        try {
            data.connect();
            mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo=" + idTrabajo));
            mInstalacion = data.selectFirst(InstalacionesForm.class, new Condition("idTrabajo=" + idTrabajo));
            // The equipment query uses the id of the loaded job row, which the preceding condition
            // matched to idTrabajo.
            lEquipo = data.select(EquiposCabinas.class, new Condition("idTrabajo=" + mTrabajo.getId_trabajo()));
            Log.i("mInstalacion", mInstalacion.toString());
            Log.i("mTrabajo", mTrabajo.toString());
            datosMedidos2G=false;
            // The order matters. completarDatos checks cbxDatosAnterioresCliente, whose listener
            // reads mTrabajo, so the job must already be loaded. llenarDatosTipoPunto fills
            // listaTipoPunto before cargarDatosAnteriores searches it. Draft restoring runs last
            // so that it can overwrite the defaults.
            completarDatos();
            mostrarEquipo();
            llenarDatosTipoPunto();
            cargarDatosAnteriores();
            data.close();
        } catch (EjecutionDBExcepcion e) {
            e.printStackTrace();
        }
        // Registers the phone listener and the monitor toggle after the data load. It also runs
        // when the database call throws, since it sits outside the try block.
        setUpViews();
    }


    /**
     * Binds all views, attaches listeners and sets the starting visibility. Listeners that read
     * mTrabajo only fire after onActivityCreated has loaded it, because the checkbox is first set
     * in completarDatos.
     */
    private void initVar() {
        txtCiTecnico = (TextView) mView.findViewById(R.id.txtCiDCT);

        txtDireccion = (TextView) mView.findViewById(R.id.txtDireccionFI);
        txtFechaFinalizacion = (TextView) mView.findViewById(R.id.txtFechaFinalizacionFI);
        txtFechaIngreso = (TextView) mView.findViewById(R.id.txtFechaIngresoFI);

        txtLat = (TextView) mView.findViewById(R.id.txtLatDUS);
        txtLocalidadASL = (TextView) mView.findViewById(R.id.txtLocalidadASLFI);
        txtLon = (TextView) mView.findViewById(R.id.txtLonDUS);
        txtNivelSen = (TextView) mView.findViewById(R.id.txtNivelSenalDUS);
        txtNombreComercializador = (TextView) mView.findViewById(R.id.txtNombreComercializadorFI);
        txtNombreTecnico = (TextView) mView.findViewById(R.id.txtNombreTecnicoDCT);
        txtNumForm = (TextView) mView.findViewById(R.id.txtNumFormFI);
        txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
        txtRadioBase = (TextView) mView.findViewById(R.id.txtRadioBasDUS);
        txtTelReferencia = (TextView) mView.findViewById(R.id.txtTelefonoRefFI);
        txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
        txtTipoInstalacion = (TextView) mView.findViewById(R.id.txtTipoInstFI);
        txtGrupoTecnico = (TextView) mView.findViewById(R.id.txtGrupoTecnicoDUS);
        txtMensajeComentario = (TextView) mView.findViewById(R.id.txtMensajeEquipoFI);
        //Campo de equipos
        lnlCampoEquipos = (LinearLayout) mView.findViewById(R.id.lyCampoEquipoFI);
        lnlCampoTipoRechazo = (LinearLayout) mView.findViewById(R.id.lyCampoTipoRechazoFI);
        lyCampoFirma = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);
        //Lineal de detalle de la instalacion
        lnlDetalleInstalacion = (LinearLayout) mView.findViewById(R.id.lnlDetalleInstalacionFI);
        lnlCampoDatSen = (LinearLayout) mView.findViewById(R.id.lnlDatosUbiSenFI);
        lnlCampoComentario = (LinearLayout) mView.findViewById(R.id.lnlComentarioFI);

        //inicializando opciones de tipo de formulario
        cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoFI);
        cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoFI);
        cbxDatosAnterioresCliente = (CheckBox) mView.findViewById(R.id.cbxRepetirDatosClienteDCT);
        spTipoFirma = (Spinner) mView.findViewById(R.id.spTipoFirmaDCT);
        spTipoPunto = (Spinner) mView.findViewById(R.id.spTipoClasePuntoFI);
        spTipoRechazo = (Spinner) mView.findViewById(R.id.spTipoRechazoFI);
        //firma
        bmFirma = (ImageView) mView.findViewById(R.id.imgFirmaDCT);

        //Datosdel cliente
        edtCiCliente = (EditText) mView.findViewById(R.id.edtCiComDCT);
        edtCorreoElectronico = (EditText) mView.findViewById(R.id.edtCorreoElectronicoDCT);
        edtNombreCliente = (EditText) mView.findViewById(R.id.edtNomComDCT);


        txtDetalleInst = (TextView) mView.findViewById(R.id.txtDetalleIET);
        txtTiempoRestante = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);

        btnGuardar = (Button) mView.findViewById(R.id.btnGuardarFFI);
        btnActDes3G = (Button) mView.findViewById(R.id.btnActDes3GDUS);
        btnBuscarMiUbicacion = (Button) mView.findViewById(R.id.btnBuscarMiUbicacionDUS);
        btnBorrarFirma = (Button) mView.findViewById(R.id.btnBorrarFirmaDCT);

        //Btnes de seleccion y tomar fotos
        btnAgregarFoto = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
        lnlCampoBtnFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoBtnsFi);
        btnSeleccionarImagen = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);
        glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);
        //campo de fotografia
        lnlCampoFotografia = (LinearLayout) mView.findViewById(R.id.lnlCampoFotografiaFI);
        btnCapturarDatos = (Button) mView.findViewById(R.id.btnEstablecerDatosDUS);

        lnlCampoDatosFin = (LinearLayout) mView.findViewById(R.id.lnlCampoDatFinFI);
        lnlCampoFechaFin = (LinearLayout) mView.findViewById(R.id.lnlCampoFechaFinalizacionFI);

        txtComentario = (TextView) mView.findViewById(R.id.txtComentarioItemCom);
        imgComentario = (ImageView) mView.findViewById(R.id.imgComentarioItemCom);

        txtCodForm = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
        txtTituloCodForm = (TextView) mView.findViewById(R.id.txtTipoBoletaFI);

        txtAsl = (TextView) mView.findViewById(R.id.txtAslFI);

        txtDireccioRef = (TextView) mView.findViewById(R.id.txtDireccionRefFI);


        ruta_imagenes = new ArrayList<File>();
        listaRutaImagenes = new ArrayList<PathCommet>();
        // Initialised here because the field has no initializer, and both eliminarFotos and the
        // image dialog callback add to or iterate this list.
        listEliminarfoto = new ArrayList<String>();

        // Tapping the reference address switches between single-line and full display.
        // expandDirRef remembers the current mode, so each tap flips it.
        txtDireccioRef.setSingleLine(true);
        expandDirRef = false;
        txtDireccioRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandDirRef) {
                    txtDireccioRef.setSingleLine(true);
                    expandDirRef = false;
                } else {
                    txtDireccioRef.setSingleLine(false);
                    expandDirRef = true;
                }

            }
        });


        // Checked: the name is taken from the job's customer and locked. Unchecked: the name, CI
        // and email are cleared and the name gets focus. Both branches clear CI and email, so any
        // toggle discards typed values.
        cbxDatosAnterioresCliente.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtCiCliente.setText("");
                    edtCorreoElectronico.setText("");
                    edtNombreCliente.setText(mTrabajo.getCustomerName());
                    edtNombreCliente.setEnabled(false);

                } else {
                    edtCiCliente.setText("");
                    edtNombreCliente.setText("");
                    edtCorreoElectronico.setText("");
                    edtNombreCliente.setEnabled(true);
                    edtNombreCliente.requestFocus();
                }

            }
        });

        // Both branches reveal the signal and comment sections. Checking hides the rejection type
        // and opens the finished-only sections. Unchecking forces the rejected box on and opens
        // the rejection type.
        cbxFinalizado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lnlCampoDatSen.setVisibility(View.VISIBLE);
                lnlCampoComentario.setVisibility(View.VISIBLE);
                if (isChecked) {
                    cbxRechazado.setChecked(false);
                    lnlCampoTipoRechazo.setVisibility(View.GONE);
                    lnlCampoFotografia.setVisibility(View.VISIBLE);
                    lnlCampoDatosFin.setVisibility(View.VISIBLE);
                    lnlCampoFechaFin.setVisibility(View.VISIBLE);
                    UtilAnim.expand(lnlDetalleInstalacion);
                } else {
                    Log.i("cbxFinalizado", "finalizado false");
                    // Checking the rejected box runs its listener, which calls
                    // cbxFinalizado.setChecked(false). The box is already false, so no further
                    // event fires and the pair does not loop.
                    cbxRechazado.setChecked(true);
                    lnlCampoDatosFin.setVisibility(View.GONE);
                    UtilAnim.expand(lnlCampoTipoRechazo);
                }

            }
        });
        // Mirror of the finished listener. Checking rejected unchecks finished and shows the
        // rejection type, and unchecking it forces finished back on.
        cbxRechazado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lnlCampoDatSen.setVisibility(View.VISIBLE);
                lnlCampoComentario.setVisibility(View.VISIBLE);
                if (isChecked) {
                    cbxFinalizado.setChecked(false);
                    UtilAnim.expand(lnlCampoTipoRechazo);
                    // Spinner positions 1 and 3 hide the closing-data block, and any other
                    // position shows it. The rejection spinner's own listener also changes these
                    // sections when the selection changes.
                    if (spTipoRechazo.getSelectedItemPosition() == 1 || spTipoRechazo.getSelectedItemPosition() == 3) {
                        lnlCampoDatosFin.setVisibility(View.GONE);
                    } else {
                        lnlCampoDatosFin.setVisibility(View.VISIBLE);
                    }
                    // The installation detail belongs only to the finished path, so it is hidden
                    // whenever rejected is checked.
                    lnlDetalleInstalacion.setVisibility(View.GONE);
                } else {
                    Log.i("cbxFinalizado", "rechazado false");
                    cbxFinalizado.setChecked(true);
                }

            }
        });

        bmFirma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                firmaCliente();
            }
        });
        btnGuardar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verificarCampos();
            }
        });
        // verificandoTipo first clears the shown level when the current network type is one of its
        // listed types. The button then opens the system data roaming settings screen.
        btnActDes3G.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verificandoTipo();
                Intent in = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(in);
            }
        });
        btnBuscarMiUbicacion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                obtenerUbicacion();

            }
        });
        btnBorrarFirma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reestablecerFirma();

            }
        });
        //LISTNER DE LOS BTNES DE SELECCION Y TOMAR FOTO
        btnAgregarFoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves the current form as a draft before leaving for the camera. With borrador
                // true, the job is only flagged as a draft, and neither a send nor a finish
                // follows.
                guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
                // CAPTURAR_FOTO is the request code. The TELPU_INSTALACION name tags the capture
                // with this form type.
                UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO, TipoFormulario.TELPU_INSTALACION.name(), 0, "");
            }
        });
        // Toggles between live and frozen readings. It works only when airplane mode is off and
        // tipoConexion is a non-empty name other than HSDPA, UMTS, HSUPA or HSPA. Example: with
        // "EDGE" a tap freezes the readings and relabels the button, and with "HSPA" the
        // msg_cambiar_2g toast appears instead.
        btnCapturarDatos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!modoAvion) {


                    if (!tipoConexion.equals("HSDPA") && !tipoConexion.equals("UMTS") && !tipoConexion.equals("HSUPA") && !tipoConexion.equals("HSPA") && !tipoConexion.equals("")) {
                        if (datosActuales) {
                            btnCapturarDatos.setText(getActivity().getResources().getString(R.string.establecer_datos));
                            datosActuales = false;
                            if (modoAvion) {
                                MonitorChangeAvion.resetDatosSen(txtNivelSen, txtRadioBase);
                            }
                        } else {
                            btnCapturarDatos.setText(getActivity().getResources().getString(R.string.actualizar_datos));
                            datosActuales = true;
                        }
                    } else {

                        Toast.makeText(getActivity(), R.string.msg_cambiar_2g, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Deshabilitar modo avion", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //LISTNERS DE COOMENTARIO
        imgComentario.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verDialogComentario();
            }
        });

        //LISTERS BTNS
        btnSeleccionarImagen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guardarDatos_DB(cbxFinalizado.isChecked(), true, false);
                UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE, TipoFormulario.TELPU_INSTALACION.name(), 0, "");
            }
        });

         // Shows a cell id right away, before the first signal callback refreshes it.
         txtRadioBase.setText(RadioBase.getCellId(getActivity()));

        // The optional sections start hidden. They appear only when one of the finished or
        // rejected boxes is checked.
        llenarDatosTipoRechazo();
        imagenFirma = false;
        lnlCampoDatosFin.setVisibility(View.GONE);
        lnlCampoDatSen.setVisibility(View.GONE);
        lnlCampoFotografia.setVisibility(View.GONE);
        lnlDetalleInstalacion.setVisibility(View.GONE);
        lnlCampoComentario.setVisibility(View.GONE);
        llenarTipoFirma();
        // Airplane mode that is already on at start-up sets modoAvion and resets the readings.
        // Later changes arrive through onChange.
        if (MonitorChangeAvion.isAirplaneModeOn(getActivity())) {
            modoAvion = true;
            MonitorChangeAvion.resetDatosSen(txtNivelSen, txtRadioBase);
        }

    }

    /**
     * Fills the header from the job and form rows and the technician block from the stored user.
     * UtilCont.tiempoRestante uses the job's maximum attention hours and start date to write into
     * the limit-date and remaining-time views.
     */
    private void completarDatos() {
        //info superior
        txtCodForm.setText(mInstalacion.getIdCod());
        txtTituloCodForm.setText(getActivity().getResources().getString(R.string.numero_proceso));
        txtFechaLimite.setText(mTrabajo.getEndDate());
        txtFechaIngreso.setText(mTrabajo.getStartDate());
        // Locality and ASL are only written when present, so a null value leaves the layout's
        // default text.
        if (mTrabajo.getCustomerLocality() != null) {
            txtLocalidadASL.setText(mTrabajo.getCustomerLocality());
        }
        if (mTrabajo.getCustomerAsl() != null) {
            txtAsl.setText(mTrabajo.getCustomerAsl());
        }
        txtNombreComercializador.setText(mTrabajo.getCustomerName());
        txtNumTac.setText(mTrabajo.getTac());
        txtDireccion.setText(mTrabajo.getCustomerAddress());
        txtTelReferencia.setText(mTrabajo.getCustomerPhone());
        txtDireccioRef.setText(mTrabajo.getCustomerAddressRef());

        edtNombreCliente.setText(mTrabajo.getCustomerName());
        // Checking the box runs its listener. That clears CI and email and sets the name from
        // mTrabajo again.
        cbxDatosAnterioresCliente.setChecked(true);

        // This date is only shown on screen. The save methods take the current date again when
        // they write the record.
        txtFechaFinalizacion.setText(UtilFecha.fechaActualSH());

        txtDetalleInst.setText(mTrabajo.getTacAction());
        txtNumForm.setText(mTrabajo.getCodForm());


        mUsuario = UtilUsuario.recuperarUsuario(getActivity());
        //info usuario
        txtCiTecnico.setText(mUsuario.getCiUsuario());
        txtNombreTecnico.setText(mUsuario.getNomUsuario() + " " + mUsuario.getApeUsuario());
        txtGrupoTecnico.setText(mUsuario.getGruUsuario());
        //desHabilitar ciertos campos

        edtNombreCliente.setEnabled(false);
        txtTipoInstalacion.setText(mTrabajo.getTacAction());

        UtilCont utl = new UtilCont();
        utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);
    }

    /**
     * With exactly one equipment row the _1 items are used, and with two or more the _2 items.
     * With none, the _1 items are used and the no-elements message is shown. Example: two cabinets
     * select items_tipo_punto_2 and hide the message.
     */
    private void llenarDatosTipoPunto() {

        if (lEquipo.size() > 0) {

            txtMensajeComentario.setVisibility(View.GONE);
            if (lEquipo.size() == 1) {
                listaTipoPunto = getResources().getStringArray(R.array.items_tipo_punto_1);
            } else {
                listaTipoPunto = getResources().getStringArray(R.array.items_tipo_punto_2);
            }
        } else {
            txtMensajeComentario.setText(getActivity().getResources().getString(R.string.no_existen_elementos));
            listaTipoPunto = getResources().getStringArray(R.array.items_tipo_punto_1);
        }

        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoPunto);
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoPunto.setAdapter(adapter_state);


    }

    /**
     * The rejection listener compares the chosen item's text with string resources rather than
     * positions, so renaming a resource changes which sections appear.
     */
    private void llenarDatosTipoRechazo() {
        listaTipoRechazo = getResources().getStringArray(R.array.items_tipo_rechazo);
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoRechazo);
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoRechazo.setAdapter(adapter_state);

        spTipoRechazo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String item = (String) parentView.getItemAtPosition(position);
                // Client not found or wrong address shows the photo section and hides the closing
                // data. The finish-date section is left as it was.
                if (item.equals(getActivity().getResources().getString(R.string.cliente_no_encotrado)) || item.equals(getActivity().getResources().getString(R.string.direccion_erronea))) {

                    lnlCampoFotografia.setVisibility(View.VISIBLE);
                    lnlCampoDatosFin.setVisibility(View.GONE);
                }
                else if (item.equals(getActivity().getResources().getString(R.string.seleccionar))) {
                    lnlCampoDatosFin.setVisibility(View.GONE);
                    lnlCampoFechaFin.setVisibility(View.GONE);
                } else {
                    lnlCampoFotografia.setVisibility(View.VISIBLE);
                    lnlCampoDatosFin.setVisibility(View.VISIBLE);
                    lnlCampoFechaFin.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

    /**
     * Choosing either no-signature reason hides the signature pad and calls reestablecerFirma,
     * which clears imagenFirma. The save methods then store the spinner text instead of a bitmap.
     */
    private void llenarTipoFirma() {
        listaTipoFirma = getResources().getStringArray(R.array.items_tipo_firma);
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoFirma);
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoFirma.setAdapter(adapter_state);

        spTipoFirma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String item = (String) parentView.getItemAtPosition(position);
                if (item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar)) || item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar))) {
                    lyCampoFirma.setVisibility(View.GONE);
                    reestablecerFirma();
                } else {
                    lyCampoFirma.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

    /**
     * Rebuilds the equipment list from scratch and numbers the rows from 1. Example: two items
     * produce rows labelled "1" and "2".
     */
    public void mostrarEquipo() {
        lnlCampoEquipos.removeAllViews();
        int position = 1;
        for (EquiposCabinas item : lEquipo) {
            lnlCampoEquipos.addView(adicionarItemEquipo(item, position));
            position++;
        }
    }

    /**
     * Inflates one equipment row and fills its number, service identifier, serial, IMEI and SIM.
     * The row is returned for the caller to attach.
     */
    public ViewGroup adicionarItemEquipo(EquiposCabinas item, int position) {
        ViewGroup vi = null;
        LayoutInflater inflater = null;
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = (ViewGroup) inflater.inflate(R.layout.item_equipo_tel, null);
        TextView txtNumTarifador = (TextView) vi.findViewById(R.id.txtNumeroTarIET);
        TextView txtNumCab = (TextView) vi.findViewById(R.id.txtNumIET);
        TextView txtIde = (TextView) vi.findViewById(R.id.txtIdeIET);
        TextView txtSim = (TextView) vi.findViewById(R.id.txSimIET);
        TextView txtImei = (TextView) vi.findViewById(R.id.txtImeiIET);
        txtNumTarifador.setText(String.valueOf(position));
        txtNumCab.setText(item.getServiceIdentifier());
        txtIde.setText(item.getSerial());
        txtImei.setText(item.getImei());
        txtSim.setText(item.getSim());
        return vi;
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops. A true result from
     * UtilForm.verificarDatosCliente also ends the chain, with nothing more done here. Only a form
     * that passes every check reaches verDialogGuar, always with borrador false.
     */
    public void verificarCampos() {
        if (!cbxFinalizado.isChecked() && !cbxRechazado.isChecked()) {
            Toast.makeText(getActivity(), R.string.msg_seleccionar_tipo_finalinalizado, Toast.LENGTH_SHORT).show();
        } else if (cbxFinalizado.isChecked()) {
            // A tipo punto is required only when the job has equipment. With no equipment, any
            // selection is accepted.
            if (lEquipo.size() > 0 && spTipoPunto.getSelectedItem().toString().equals(getActivity().getResources().getString(R.string.seleccionar))) {
                Toast.makeText(getActivity(), R.string.msg_seleccionar_tipo_punto, Toast.LENGTH_SHORT).show();
            } else if (UtilForm.verificarDatosCliente(cbxDatosAnterioresCliente, edtNombreCliente, edtCiCliente, imagenFirma, spTipoFirma, getActivity())) {
            } else if (!datosActuales && (tipoConexion.equals("HSDPA") || tipoConexion.equals("UMTS") || tipoConexion.equals("HSUPA") || tipoConexion.equals("HSPA") || tipoConexion.equals(""))) {
                Toast.makeText(getActivity(), R.string.msg_cambiar_2g, Toast.LENGTH_SHORT).show();
            } else if (!txtNivelSen.getText().toString().equals("") && !datosActuales) {
                Toast.makeText(getActivity(), R.string.msg_detener, Toast.LENGTH_SHORT).show();

            }
            else if (txtLat.getText().toString().equals("")) {
                Toast.makeText(getActivity(), R.string.posicoon_no_encontrada, Toast.LENGTH_SHORT).show();
            } else {
                // The connectivity result is passed as verDialogGuar's last parameter.
                // verDialogGuar inverts it into one of the dialog's flags.
                if (VerificarInternet.verificaConexion(getActivity(), actuzalizar)) {
                    verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", true);
                } else {
                    verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", false);
                }
            }
        } else {
            // A rejection still set to the placeholder item is refused first.
            if (spTipoRechazo.getSelectedItem().toString().equals(getActivity().getResources().getString(R.string.seleccionar))) {
                Toast.makeText(getActivity(), R.string.msg_seleccionar_tipo_rechazo, Toast.LENGTH_SHORT).show();
            } else if (spTipoRechazo.getSelectedItem().toString().equals(getActivity().getResources().getString(R.string.cliente_no_encotrado)) || spTipoRechazo.getSelectedItem().toString().equals(getActivity().getResources().getString(R.string.direccion_erronea))) {
                if (!datosActuales && (tipoConexion.equals("HSDPA") || tipoConexion.equals("UMTS") || tipoConexion.equals("HSUPA") || tipoConexion.equals("HSPA") || tipoConexion.equals(""))) {
                    Toast.makeText(getActivity(), R.string.msg_cambiar_2g, Toast.LENGTH_SHORT).show();
                } else if (!txtNivelSen.getText().toString().equals("")) {
                    if (!datosActuales) {
                        Toast.makeText(getActivity(), R.string.msg_detener, Toast.LENGTH_SHORT).show();
                    } else if (txtLat.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), R.string.posicoon_no_encontrada, Toast.LENGTH_SHORT).show();
                    } else if (listaRutaImagenes.size() == 0) {
                        Toast.makeText(getActivity(), R.string.msg_sin_fotos, Toast.LENGTH_SHORT).show();
                    } else {
                        if (VerificarInternet.verificaConexion(getActivity(), actuzalizar)) {
                            verDialogGuar(false, false, "Desea enviar información o guardalos en el dispositivo", true);
                        } else {
                            verDialogGuar(false, false, "Sin conexión, desea guardar la informacíon en el dispositivo", false);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.esperando_sn, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (UtilForm.verificarDatosCliente(cbxDatosAnterioresCliente, edtNombreCliente, edtCiCliente, imagenFirma, spTipoFirma, getActivity())) {
                } else if (!datosActuales && (tipoConexion.equals("HSDPA") || tipoConexion.equals("UMTS") || tipoConexion.equals("HSUPA") || tipoConexion.equals("HSPA") || tipoConexion.equals(""))) {
                    Toast.makeText(getActivity(), R.string.msg_cambiar_2g, Toast.LENGTH_SHORT).show();
                } else if (txtNivelSen.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.esperando_sn, Toast.LENGTH_SHORT).show();
                } else if (!txtNivelSen.getText().toString().equals("") && !datosActuales) {
                    Toast.makeText(getActivity(), R.string.msg_detener, Toast.LENGTH_SHORT).show();
                } else if (txtRadioBase.getText().toString().equals("") || txtRadioBase.getText().toString().equals("-1")) {
                    Toast.makeText(getActivity(), R.string.esperando_radio_base, Toast.LENGTH_SHORT).show();
                } else {
                    if (txtLat.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), R.string.posicoon_no_encontrada, Toast.LENGTH_SHORT).show();
                    } else {
                        if (VerificarInternet.verificaConexion(getActivity(), actuzalizar)) {
                            verDialogGuar(false, false, "Desea enviar información o guardalos en el dispositivo", true);
                        } else {
                            verDialogGuar(false, false, "Sin conexión, desea guardar la informacíon en el dispositivo", false);
                        }
                    }
                }
            }
        }
    }


    /**
     * ActivityFirma receives the callback through a static setter before it starts. Accepting
     * stores the bitmap, shows it and sets imagenFirma. Cancelling clears both. In each case the
     * listener field is dropped after use.
     */
    public void firmaCliente() {
        mListenerFirma = new OnListenerFirma() {

            @Override
            public void onCancel() {
                imagenFirma = false;
                mListenerFirma = null;
                bmFirmaCliente=null;
            }

            @Override
            public void onAceptFirma(Bitmap bitmap) {
                imagenFirma = true;
                bmFirmaCliente=bitmap;
                bmFirma.setImageBitmap(bitmap);

                mListenerFirma = null;
            }
        };
        Intent intent = new Intent(getActivity(), ActivityFirma.class);
        ActivityFirma.setlistenerFirma(mListenerFirma);
        startActivity(intent);
    }


    /**
     * Asks ActivityManager for at most 50 running services and compares each class name with
     * serviceName. The loop does not stop at a match, and the result is false when nothing
     * matches.
     */
    private boolean isServiceRunning(String serviceName) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(50);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

            if (runningServiceInfo.service.getClassName().equals(serviceName)) {
                serviceRunning = true;
            }


        }
        return serviceRunning;
    }

    /**
     * Registers phoneStateListener for signal strength and data connection changes. onDestroy
     * unregisters it, and it relies on tm being set here.
     */
    private void setUpViews() {
        tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        ToggleButton monitorButton = (ToggleButton) mView.findViewById(R.id.toggleButton1);
        // The toggle starts checked only when a service with exactly this class name is running.
        // Turning it on starts MonitorService, and turning it off stops it through detenerseñal.
        monitorButton.setChecked(isServiceRunning("com.zenlavia.solutionviva.servicenetwork.MonitorService"));
        monitorButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getActivity().startService(new Intent(getActivity(), MonitorService.class));
                } else {
                    detenerseñal();
                }
            }
        });

    }


    /**
     * Request code passed to UtilImage.capturarImagen when a photo is taken.
     */
    private int CAPTURAR_FOTO = 10;
    /**
     * Paths the image dialog removed, waiting for eliminarFotos to delete their rows and files.
     * Only actualizarGaleria resets the list.
     */
    List<String> listEliminarfoto;

    public void detenerseñal() {
        getActivity().stopService(new Intent(getActivity(), MonitorService.class));
    }

    /**
     * Restores the placeholder drawable and clears imagenFirma. bmFirmaCliente keeps its old
     * bitmap, but the save methods read it only while imagenFirma is true.
     */
    public void reestablecerFirma() {
        Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_firma);
        bmFirma.setImageBitmap(bm);
        imagenFirma = false;
    }

    /**
     * Loads stored photos matching this form type's ordinal, the form id and the job id, and
     * appends them to the current lists instead of replacing them. The gallery is refreshed only
     * when at least one row is found.
     */
    public void verificarFotografias() {
        VivaATT_DB data = new VivaATT_DB(getActivity());
        try {
            data.connect();
            List<Fotografias> list_fotos = data.select(Fotografias.class, new Condition("tipoForm="
                    + TipoFormulario.TELPU_INSTALACION.ordinal() + " AND idForm=" + mInstalacion.getIdInst()
                    + " AND idTrab=" + mTrabajo.getId_trabajo()));
            if (list_fotos.size() > 0) {
                for (Fotografias item : list_fotos) {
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
            data.close();
        } catch (EjecutionDBExcepcion e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies ruta_imagenes into a fresh array and gives the gallery a new adapter over it. An
     * empty list yields an empty gallery. A tap opens the viewer at the tapped position.
     */
    public void cargarGaleriaAmbiente() {
        imagenes = new File[ruta_imagenes.size()];
        for (int i = 0; i < ruta_imagenes.size(); i++) {
            imagenes[i] = ruta_imagenes.get(i);
        }
        glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
        glFotografias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                verDialogImagen(position);
            }
        });

    }

    /**
     * The viewer returns the files that remain. Every old path whose absolute path is missing from
     * that set is queued for deletion. Both lists are then rebuilt from the new array with empty
     * comments. Example: old a, b, c and new a, c queue b.
     */
    public void verDialogImagen(int position) {
        mListenerImagenes = new OnListenerImagenes() {
            @Override
            public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommets, boolean isChange) {
                for (PathCommet ruta : listaRutaImagenes) {
                    boolean eliminarFoto = true;
                    int dim = imagenesNuevas.length;
                    for (int i = 0; i < dim; i++) {
                        if (ruta.getPathImage().equals(imagenesNuevas[i].getAbsolutePath())) {
                            eliminarFoto = false;
                        }
                    }
                    if (eliminarFoto) {
                        listEliminarfoto.add(ruta.getPathImage());
                    }
                }
                imagenes = new File[imagenesNuevas.length];
                imagenes = imagenesNuevas;
                ruta_imagenes = new ArrayList<File>();
                int dim = imagenesNuevas.length;
                listaRutaImagenes = new ArrayList<>();
                for (int i = 0; i < dim; i++) {
                    ruta_imagenes.add(imagenes[i]);
                    PathCommet pathCommet = new PathCommet();
                    pathCommet.setComment("");
                    pathCommet.setPathImage(imagenes[i].getAbsolutePath());
                    listaRutaImagenes.add(pathCommet);
                }
                // The dialog is closed before the gallery is reloaded. eliminarFotos runs last, so
                // the files are deleted only after the gallery stops listing them.
                dglFotos.cancel();
                cargarGaleriaAmbiente();
                eliminarFotos();
                mListenerImagenes = null;
            }

            @Override
            public void onCerrar(boolean isChange) {
                dglFotos.cancel();
                mListenerImagenes = null;
            }
        };
        dglFotos = new DialogImagen(getActivity(), imagenes, position, mListenerImagenes, true, listaRutaImagenes, false);
        dglFotos.show();
    }

    /**
     * For each queued path, the row is looked up by job id and path. The row and the file are
     * deleted only when a row exists, so a photo never saved stays on disk. The list is not
     * cleared, so later calls look up the same paths again and find no row.
     */
    public void eliminarFotos() {
        if (!listEliminarfoto.isEmpty()) {
            VivaATT_DB data = new VivaATT_DB(getActivity());
            try {
                data.connect();
                for (String ruta : listEliminarfoto) {
                    // comillas simples escapadas para la consulta SQL
                    String rutaSql = ruta.replace("'", "''");
                    Fotografias foto = data.selectFirst(Fotografias.class, new Condition("idTrab="
                            + mTrabajo.getId_trabajo() + " AND rutaFoto=" + "'" + rutaSql + "'"));
                    if (foto != null) {
                        Log.i("foto", foto.toString());
                        data.delete(Fotografias.class, new Condition("idTrab=" + mTrabajo.getId_trabajo() + " AND rutaFoto=" + "'" + rutaSql + "'"));
                        File file = new File(ruta);
                        file.delete();
                    }
                }
                data.close();
            } catch (EjecutionDBExcepcion e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A path that does not exist on disk is ignored. An existing one is appended to both lists,
     * and the gallery is reloaded.
     */
    public void setRutaFoto(String rutaFoto) {
        File file = new File(rutaFoto);
        if (file.exists()) {
            ruta_imagenes.add(file);
            PathCommet pathCommet = new PathCommet();
            pathCommet.setComment("");
            pathCommet.setPathImage(rutaFoto);
            listaRutaImagenes.add(pathCommet);
            cargarGaleriaAmbiente();
        }
    }

    /**
     * Empties all photo lists and the deletion queue and shows an empty gallery. The database and
     * the files are left untouched.
     */
    public void actualizarGaleria() {
        ruta_imagenes = new ArrayList<File>();
        listaRutaImagenes = new ArrayList<PathCommet>();
        listEliminarfoto = new ArrayList<String>();
        cargarGaleriaAmbiente();
    }

    /**
     * Opens one connection, passes it to the finished or rejected saver and closes it afterwards.
     * An EjecutionDBExcepcion is only printed.
     */
    public void guardarDatos_DB(boolean finalizado, boolean borrador, boolean enviarWS) {
        VivaATT_DB data = new VivaATT_DB(getActivity());
        try {
            data.connect();
            if (finalizado) {
                Log.i("guardando", "finalizado");
                guardarInstalacion(data, borrador, enviarWS);
            } else {
                Log.i("guardando", "rechazado");
                guardarInsRechazo(data, borrador, enviarWS);
            }

            data.close();
        } catch (EjecutionDBExcepcion e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new form record from the views and copies the ids and code from the loaded form.
     * The job state depends on the flags. Not a draft and sending gives PENDIENTE. Not a draft and
     * not sending gives EN_ESPERA. A draft only sets the draft flag and keeps the previous state.
     */
    public void guardarInstalacion(VivaATT_DB data, boolean borrador, boolean enviarWS) throws EjecutionDBExcepcion {
        InstalacionesForm instalaciones = new InstalacionesForm();
        instalaciones.setFinalizado(true);
        instalaciones.setTipoPuntoInst(spTipoPunto.getSelectedItem().toString());
        instalaciones.setNomCliente(edtNombreCliente.getText().toString());
        instalaciones.setCiCliente(edtCiCliente.getText().toString());
        instalaciones.setCorreoElectronico(edtCorreoElectronico.getText().toString());
        if (cbxDatosAnterioresCliente.isChecked()) {
            instalaciones.setClienteActual(true);
        } else {
            instalaciones.setClienteActual(false);
        }
        // Without a signature image, the no-signature reason from the spinner is stored instead.
        // With one, the kept bitmap is stored.
        if (!imagenFirma) {
            instalaciones.setFirmaCliente(false);
            instalaciones.setSin_firma(spTipoFirma.getSelectedItem().toString());
        } else {
            instalaciones.setFirmaClienteImage(bmFirmaCliente);
            instalaciones.setFirmaCliente(true);
        }
        instalaciones.setNivel_senal(txtNivelSen.getText().toString());
        instalaciones.setRadio_base(txtRadioBase.getText().toString());
        instalaciones.setLat_inst(txtLat.getText().toString());
        instalaciones.setLong_inst(txtLon.getText().toString());
        // The finish date is the moment of saving, not the date shown on screen.
        instalaciones.setFecha_finalizacion(UtilFecha.fechaActual());
        instalaciones.setIdInst(mInstalacion.getIdInst());
        instalaciones.setIdTrabajo(mInstalacion.getIdTrabajo());
        instalaciones.setIdCod(mInstalacion.getIdCod());
        if (!borrador) {
            if (enviarWS) {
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

        instalaciones.setComentarioIns(txtComentario.getText().toString());
        // The job row is updated first, then new photo rows are inserted, then the form row is
        // updated. All three use the connection that guardarDatos_DB opened.
        data.update(mTrabajo, new Condition("id_trabajo=" + mInstalacion.getIdTrabajo()));
        guardarFotos(data, borrador);
        data.update(instalaciones, new Condition("idInst=" + mInstalacion.getIdInst()));
        Log.i("instalcionTp", instalaciones.toString());
        // A non-draft save either starts the asynchronous send, whose outcome comes back through
        // handlerMensaje, or closes the activity at once. Drafts keep the user on the form.
        if (!borrador) {
            if (enviarWS) {
                actulizarLista();
            } else {
                actualizar();
            }
        }

    }


    /**
     * True while the reference address is shown in full.
     */
    boolean expandDirRef;

    /**
     * Stops the phone listener with LISTEN_NONE. It also clears actuzalizar, the flag passed to
     * VerificarInternet.verificaConexion during validation.
     */
    @Override
    public void onDestroy() {
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        actuzalizar = false;
        super.onDestroy();
    }

    /**
     * Created with the fragment but registered only in setUpViews. The callbacks write to the
     * views bound in initVar.
     */
    final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Converts GSM ASU to dBm as 2 × ASU − 113. Example: ASU 20 gives 40 − 113 = −73.
            Log.i("ActivityTagGSMSigASU", String.valueOf(signalStrength.getGsmSignalStrength() * 2 - 113));

            int bitsEr = signalStrength.getGsmBitErrorRate();
            int snr = signalStrength.getEvdoSnr();
            int ecio = signalStrength.getEvdoEcio();
            int decibelios = signalStrength.getEvdoDbm();
            int cdmaEcio = signalStrength.getCdmaEcio();
            // The readings are rewritten only while they are not frozen. In airplane mode the
            // no-coverage text is shown instead of a level.
            if(!datosActuales){
                if(!modoAvion){
                    txtRadioBase.setText(RadioBase.getCellId(getActivity()));

                    // The level is written in dB unless the cell id text compares equal to an
                    // empty string. In that case the no-coverage text is shown.
                    if (!txtRadioBase.getText().equals("")) {
                        txtNivelSen.setText(String.valueOf(signalStrength.getGsmSignalStrength() * 2 - 113) + " dB" );
                    } else {
                        txtNivelSen.setText(getActivity().getResources().getString(R.string.sin_cobertura));
                    }
                    // Percentage of the GSM maximum of 31 ASU, used only in the log. Example: ASU
                    // 20 gives 20 / 31 × 100 = 64.5, truncated to 64.
                    int siglevel = (int) ((signalStrength.getGsmSignalStrength() / 31.0) * 100);
                    Log.i("ActivityTagsignalStrengthOut", String.valueOf(siglevel));
                }else{
                    txtNivelSen.setText(getActivity().getResources().getString(R.string.sin_cobertura));
                }
            }
        }

        // Turns the reported network type into a name for tipoConexion and keeps a type code for
        // verificandoTipo. A type not listed here leaves the name empty, which the checks treat
        // like a 3G type.
        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            String name = "";

            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    name = "1xRTT";
                    datosMedidos2G = false;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_1xRTT;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    name = "CDMA";
                    datosMedidos2G = true;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_CDMA;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    name = "EDGE";
                    datosMedidos2G = true;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_EDGE;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    name = "EVDO0";
                    datosMedidos2G = false;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_EVDO_0;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    name = "EVDOA";
                    datosMedidos2G = false;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_EVDO_A;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    name = "GPRS";
                    datosMedidos2G = true;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_GPRS;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    name = "HSDPA";
                    datosMedidos2G = false;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_HSDPA;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    name = "HSPA";
                    datosMedidos2G = false;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_HSPA;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    name = "HSUPA";
                    datosMedidos2G = false;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_HSUPA;
                    break;
                // UMTS stores NETWORK_TYPE_UNKNOWN as its type code. verificandoTipo clears the
                // level for both values, so the outcome there is the same.
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    name = "UMTS";
                    datosMedidos2G = false;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    name = "UNKNOWN";
                    datosMedidos2G = false;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                    Log.i(TAG + " NetworkType", networkTypeActual + " is UNKNOWN");
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    name = "IDEN";
                    datosMedidos2G = false;
                    networkTypeActual = TelephonyManager.NETWORK_TYPE_IDEN;
                    break;
                default:
                    break;
            }
            Log.e("onDataConnectionStateChanged", name);
            tipoConexion = name;
        }
    };

    /**
     * Saves a row for each listed path whose file exists. The row is inserted only when no row has
     * the same form type, form id, job id and path, so repeated draft saves do not duplicate
     * photos. Example: IMG_1.jpg on job 42 gets the mobile code IMG_1.jpg_ plus the form ordinal
     * plus _42.
     */
    public void guardarFotos(VivaATT_DB data, boolean borrador) throws EjecutionDBExcepcion {
        for (PathCommet ruta : listaRutaImagenes) {
            Fotografias foto = new Fotografias();
            foto.setIdForm(mInstalacion.getIdInst());
            foto.setIdTrab(mTrabajo.getId_trabajo());
            foto.setRutaFoto(ruta.getPathImage());
            foto.setComment("");
            File file = new File(ruta.getPathImage());
            if (file.exists()) {
                foto.setTipoForm(TipoFormulario.TELPU_INSTALACION.ordinal());
                foto.setMobileCode(file.getName() + "_" + TipoFormulario.TELPU_INSTALACION.ordinal() + "_" + mTrabajo.getId_trabajo());
                foto.setNomFoto(file.getName());
                Fotografias foto_anterior = data.selectFirst(Fotografias.class, new Condition("tipoForm="
                        + TipoFormulario.TELPU_INSTALACION.ordinal() + " AND idForm="
                        + mInstalacion.getIdInst() + " AND idTrab=" + mTrabajo.getId_trabajo() + " AND rutaFoto=" + "'" + ruta.getPathImage().replace("'", "''") + "'"));
                if (foto_anterior == null) {
                    data.insert(foto);
                }
            }
            Log.i("foto", foto.toString());
        }

    }

    /**
     * Saves a rejected form. Client and signature data are stored only for the no_se_pudo_instalar
     * and sin_condicion_proceder reasons. Photos are inserted before the job and form rows are
     * updated. The job state follows the same draft and send rules as the finished save.
     */
    public void guardarInsRechazo(VivaATT_DB data, boolean borrador, boolean enviarWS) throws EjecutionDBExcepcion {
        InstalacionesForm instalaciones = new InstalacionesForm();
        instalaciones.setIdInst(mInstalacion.getIdInst());

        instalaciones.setIdTrabajo(mInstalacion.getIdTrabajo());
        instalaciones.setIdCod(mInstalacion.getIdCod());
        instalaciones.setTipoRechazo(spTipoRechazo.getSelectedItem().toString());
        instalaciones.setNivel_senal(txtNivelSen.getText().toString());
        instalaciones.setRadio_base(txtRadioBase.getText().toString());
        instalaciones.setLat_inst(txtLat.getText().toString());
        instalaciones.setLong_inst(txtLon.getText().toString());
        instalaciones.setIdCod(mInstalacion.getIdCod());
        instalaciones.setFecha_finalizacion(UtilFecha.fechaActual());
        instalaciones.setComentarioIns(txtComentario.getText().toString());
        // The job's end date is set to the moment of saving and is written by the job update
        // below.
        mTrabajo.setEndDate(UtilFecha.fechaActual());
        if (spTipoRechazo.getSelectedItem().toString().equals(getActivity().getResources().getString(R.string.no_se_pudo_instalar)) || spTipoRechazo.getSelectedItem().toString().equals(getActivity().getResources().getString(R.string.sin_condicion_proceder))) {
            if (cbxDatosAnterioresCliente.isChecked()) {
                instalaciones.setClienteActual(true);
            } else {
                instalaciones.setClienteActual(false);
            }
            instalaciones.setNomCliente(edtNombreCliente.getText().toString());
            instalaciones.setCiCliente(edtCiCliente.getText().toString());
            instalaciones.setCorreoElectronico(edtCorreoElectronico.getText().toString());
            if (!imagenFirma) {
                instalaciones.setFirmaCliente(false);
                instalaciones.setSin_firma(spTipoFirma.getSelectedItem().toString());
            } else {
                instalaciones.setFirmaClienteImage(bmFirmaCliente);
                instalaciones.setFirmaCliente(true);
            }
        }
        instalaciones.setNivel_senal(txtNivelSen.getText().toString());
        instalaciones.setRadio_base(txtRadioBase.getText().toString());
        instalaciones.setLat_inst(txtLat.getText().toString());
        instalaciones.setLong_inst(txtLon.getText().toString());


        guardarFotos(data, borrador);
        // Marks the record as rejected, so a reload restores it through the rejected branch of
        // cargarDatosAnteriores.
        instalaciones.setFinalizado(false);
        if (!borrador) {
            if (enviarWS) {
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

        data.update(mTrabajo, new Condition("id_trabajo=" + mInstalacion.getIdTrabajo()));
        data.update(instalaciones, new Condition("idInst=" + mInstalacion.getIdInst()));
        Log.i("trav", mTrabajo.toString());
        Log.i("instalacion_rec", instalaciones.toString() + "ok");
        if (!borrador) {
            if (enviarWS) {
                actulizarLista();
            } else {
                actualizar();
            }
        }

    }

    /**
     * Refreshes the list in ActivityFormulario through its static method and then closes the host
     * activity.
     */
    public void actualizar() {
        ActivityFormulario.actualizar();
        getActivity().finish();
    }

    /**
     * Signature bitmap kept for saving. It is read only when imagenFirma is true.
     */
    private Bitmap bmFirmaCliente;

    /**
     * Only the job id is saved. onActivityCreated reloads everything else from the database.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
    }

    /**
     * Passed to VerificarInternet.verificaConexion during validation. It starts true, and
     * onDestroy clears it.
     */
    private boolean actuzalizar = true;

    //dialog salida
    public void verDialogGuar(final boolean finalizar, final boolean borrador, String mensaje, final boolean sinInternet) {
        mDialogInf = new OnListenerDialogInf() {
            @Override
            public void onCancelar(boolean accion) {
                dlgInf.cancel();
                mDialogInf = null;
                if (accion) {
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
        boolean verGuardar=true;
        String mensajeActual = "Enviar los datos ingresados";
        Log.e("intentosEnvio", String.valueOf(intentosEnvio));
        // intentosEnvio starts at 1, and each failed send adds one. After three failures it
        // reaches 4, so the caller's message replaces the default text and verGuardar turns false.
        if (intentosEnvio > 3) {
            verGuardar=false;
            mensajeActual = mensaje;
        }
        // No connection at this moment also turns verGuardar false before the dialog is built.
        if(!VerificarInternet.verificaConexion(getActivity(), true)){
            verGuardar=false;
        }
        dlgInf = new DialogInformacion(
                getActivity(),
                getActivity().getResources().getString(R.string.opcion),
               mensajeActual,
                getActivity().getResources().getString(R.string.guardar),
                getActivity().getResources().getString(R.string.enviar),
                sinInternet ? false : true, mDialogInf ,verGuardar);
        dlgInf.show();

    }

    /**
     * Confirmation dialog. Yes either leads to verificarEnvio when tipoGuardado is true, or to a
     * local save with enviarWS false. Since borrador is false on this path, a local save marks the
     * job EN_ESPERA and closes the activity.
     */
    public void verDialogEjecutarAccion(final boolean finalizar, final boolean borrador, String mensaje, boolean sinInternet, final boolean tipoGuardado) {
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
                    guardarDatos_DB(finalizar, borrador, false);
                }
            }
        };
        dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString(R.string.opcion), mensaje, getActivity().getResources().getString(R.string.no), getActivity().getResources().getString(R.string.si), false, mDialogInf ,false);
        dlgInf.show();

    }

    /**
     * When Connectivity.isConnectedFast reports a slow link, the user must confirm sending over 2G
     * first. Otherwise the form is saved and sent at once. Both routes save with enviarWS true,
     * whatever value the argument has.
     */
    public void verificarEnvio(final boolean finalizar, final boolean borrador, boolean enviarWS) {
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
                    guardarDatos_DB(finalizar, borrador, true);

                }
            };
            dlgInf = new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar", false, mListenerDialogInf ,false);
            dlgInf.show();

        } else {
            guardarDatos_DB(finalizar, borrador, true);
        }
    }

    /**
     * Receives a TipoMensaje name in msg.obj and converts it with Enum.valueOf, which throws for
     * any name outside the enum. When the fragment has no activity, only AUDITADO is acted on, by
     * refreshing the list.
     */
    Handler handlerMensaje = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String nombreTipo = (String) msg.obj;
            TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
            if (getActivity() == null) {
                if (tipo == TipoMensaje.AUDITADO)
                    ActivityFormulario.actualizar();
                return;
            }
            switch (tipo) {
                case SERVIDOR_CAIDO:
                    Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
                    // Each failure result shows its toast and increments intentosEnvio, which
                    // verDialogGuar reads to change its text and flag.
                    intentosEnvio++;

                    break;
                case SIN_SESSION:
                    Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;
                    break;
                case SIN_INTERNET:
                    Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;
                    break;
                case ERROR_TIEMPO:
                    Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;
                    break;
                case ENVIADO_ERROR:
                    Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
                    // The exact server text "Sesión inválida" shows the login toast. Any other
                    // non-empty server message is shown through UtilUsuario.verDialogHora.
                    if (Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
                        Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    } else if (!Conexion.MENSAJE_ERROR.equals("")) {
                        UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
                    }
                    intentosEnvio++;
                    break;
                // A successful send notifies the pending callback if it is still set. It then
                // refreshes the list and closes the activity.
                case AUDITADO:
                    Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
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
     * Starts at 1, so verDialogGuar switches its message only after three failed sends.
     */
    private int intentosEnvio = 1;
    private OnListenerTrabajoEnviado mAuditoriaEnviado;

    /**
     * The send callback turns the result into a message for handlerMensaje, so handling runs on
     * the looper of the thread that built the fragment, which is the one the no-argument Handler
     * constructor binds. The sender is reset, given the activity and the form and job ids, and
     * then executed.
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
        SendInstalacionTP enviarAuditoria = new SendInstalacionTP();
        enviarAuditoria.reset();
        enviarAuditoria.setActivity(getActivity());
        enviarAuditoria.setVariablesIntalacion(mInstalacion.getIdInst(),
                mTrabajo.getId_trabajo());
        enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);
    }

    /**
     * The editor opens with the current comment. An accepted text replaces it and hides the
     * keyboard, and the save methods store it with setComentarioIns.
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
                txtComentario.setText(comentario);
                dlgComentario.cancel();
                mListenerComentario = null;
                UtilUsuario.ocultarTeclado(getActivity());
            }
        };
        dlgComentario = new DialogComentario(getActivity(), txtComentario.getText().toString(), getResources().getString(R.string.comentario), mListenerComentario);
        dlgComentario.show();
    }

    /**
     * Starts at 0, the value of NETWORK_TYPE_UNKNOWN, until the first connection-state callback.
     */
    private int networkTypeActual;

    /**
     * Clears the level for every listed non-2G type, and the unknown case also covers the UMTS
     * mapping. GPRS, EDGE and CDMA keep it. An empty level then makes verificarCampos wait for a
     * new reading.
     */
    private void verificandoTipo() {

        switch (networkTypeActual) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                txtNivelSen.setText("");
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                txtNivelSen.setText("");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                txtNivelSen.setText("");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                txtNivelSen.setText("");
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                txtNivelSen.setText("");
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                txtNivelSen.setText("");
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                txtNivelSen.setText("");
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                txtNivelSen.setText("");
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                txtNivelSen.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * The comment is restored whenever it is present. The rest is restored only for jobs saved as
     * drafts, through the finished or rejected branch. Photo rows are loaded at the end in every
     * case.
     */
    private void cargarDatosAnteriores() {
        if (mInstalacion.getComentarioIns() != null) {
            txtComentario.setText(mInstalacion.getComentarioIns());
        }
        if (mTrabajo.isGuardadoBorrador()) {
            if (mInstalacion.isFinalizado()) {
                // Checking the box fires the finished listener, which opens the finished sections
                // before the values are restored.
                cbxFinalizado.setChecked(true);

                // The saved tipo punto is matched by text. When nothing matches, the spinner keeps
                // its current selection.
                int limit = listaTipoPunto.length;
                if (mInstalacion != null) {
                    for (int index = 0; index < limit; index++) {
                        if (mInstalacion.getTipoPuntoInst().equals(listaTipoPunto[index])) {
                            spTipoPunto.setSelection(index);
                        }
                    }
                }
                //datos del ciente
                if (!mInstalacion.isClienteActual()) {
                    // Unchecking the box fires its listener, which clears name, CI and email. The
                    // saved values are written after that, so they are the ones that remain.
                    cbxDatosAnterioresCliente.setChecked(false);
                    edtNombreCliente.setEnabled(true);
                }
                edtCorreoElectronico.setText(mInstalacion.getCorreoElectronico());
                edtCiCliente.setText(mInstalacion.getCiCliente());

                edtNombreCliente.setText(mInstalacion.getNomCliente());

                if (mInstalacion.isFirmaCliente()) {
                    bmFirma.setImageBitmap(mInstalacion.getFirmaClienteImage());
                    imagenFirma = true;
                    bmFirmaCliente=mInstalacion.getFirmaClienteImage();
                } else {
                    if (mInstalacion.getSin_firma() != null) {
                        int limit1 = listaTipoFirma.length;
                        for (int index = 0; index < limit1; index++) {
                            if (mInstalacion.getSin_firma().equals(listaTipoFirma[index])) {
                                spTipoFirma.setSelection(index);
                            }
                        }
                    }
                }
                //Coordenadas
                txtNivelSen.setText(mInstalacion.getNivel_senal());
                txtRadioBase.setText(mInstalacion.getRadio_base());

                txtLat.setText(mInstalacion.getLat_inst());
                txtLon.setText(mInstalacion.getLong_inst());

            } else {
                // Checking the box fires the rejected listener, which unchecks finished and shows
                // the rejection type.
                cbxRechazado.setChecked(true);
                if (mInstalacion.getTipoRechazo() != null) {
                    int limit = listaTipoRechazo.length;
                    int tipo = 0;
                    for (int index = 0; index < limit; index++) {
                        if (mInstalacion.getTipoRechazo().equals(listaTipoRechazo[index])) {
                            tipo = index;
                            spTipoRechazo.setSelection(index);
                        }
                    }
                    // tipo remains 0 when the saved reason matches no item. Indexes 2 and 4
                    // restore readings, client data and signature. Other indexes restore only
                    // readings and coordinates, and 0 restores nothing.
                    switch (tipo) {
                        case 0:
                            break;
                        case 2:
                        case 4:
                            //Coordenadas
                            txtNivelSen.setText(mInstalacion.getNivel_senal());
                            txtRadioBase.setText(mInstalacion.getRadio_base());
                            txtLat.setText(mInstalacion.getLat_inst());
                            txtLon.setText(mInstalacion.getLong_inst());

                            //datos del ciente
                            if (!mInstalacion.isClienteActual()) {
                                cbxDatosAnterioresCliente.setChecked(false);
                                edtNombreCliente.setEnabled(true);
                                edtNombreCliente.setText(mInstalacion.getNomCliente());
                            } else {
                                edtNombreCliente.setText(mInstalacion.getNomCliente());
                            }
                            edtCorreoElectronico.setText(mInstalacion.getCorreoElectronico());
                            edtCiCliente.setText(mInstalacion.getCiCliente());

                            if (mInstalacion.isFirmaCliente()) {
                                bmFirma.setImageBitmap(mInstalacion.getFirmaClienteImage());
                                imagenFirma = true;
                                bmFirmaCliente=mInstalacion.getFirmaClienteImage();
                            } else {
                                if (mInstalacion.getSin_firma() != null) {
                                    int limit1 = listaTipoFirma.length;
                                    for (int index = 0; index < limit1; index++) {
                                        if (mInstalacion.getSin_firma().equals(listaTipoFirma[index])) {
                                            spTipoFirma.setSelection(index);
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            txtNivelSen.setText(mInstalacion.getNivel_senal());
                            txtRadioBase.setText(mInstalacion.getRadio_base());
                            txtLat.setText(mInstalacion.getLat_inst());
                            txtLon.setText(mInstalacion.getLong_inst());
                            break;
                    }
                }
            }
        }
        // Photo rows are loaded for drafts and non-drafts alike.
        verificarFotografias();
    }

    /**
     * Opens the map dialog in the child fragment manager with a static listener. A chosen location
     * closes it and writes latitude and longitude as text, which verificarCampos requires to be
     * non-empty. Cancel only closes it.
     */
    private void obtenerUbicacion() {
        mListenerMiUbicacion = new OnListenerMiUbicacion() {
            @Override
            public void onMiUbicacion(Location location) {
                mListenerMiUbicacion = null;
                dlgDialogFragmentMap.getDialog().cancel();
                txtLat.setText(String.valueOf(location.getLatitude()));
                txtLon.setText(String.valueOf(location.getLongitude()));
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
     * Mirrors the airplane-mode state. It blocks the capture button and makes the phone listener
     * show the no-coverage text.
     */
    private boolean modoAvion = false;

    /**
     * Acts only when hosted by ActivityFormulario. It records the new state and, unless the
     * readings are frozen, resets them with resetDatosSen when airplane mode turns on and with
     * resetDatos when it turns off.
     */
    @Override
    public void onChange(boolean estado) {
        if (getActivity() instanceof ActivityFormulario) {
            modoAvion = estado;
            if (!datosActuales) {
                if (estado) {
                    MonitorChangeAvion.resetDatosSen(txtNivelSen, txtRadioBase);
                } else {
                    MonitorChangeAvion.resetDatos(txtNivelSen, txtRadioBase);
                }
            }
        }
    }
}
