package com.zenlavia.solutionviva.fragment;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.dialog.MostrarDialog;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.RadioBase;
import com.zenlavia.solutionviva.util.UtilAnim;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.utilequipo.EntEquipoLdGsm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Form fragment for an LD GSM technical visit. initVar binds the views and wires the visibility
 * rules, which hinge on whether the visit is marked Finalizado or Rechazado (labelled "espera").
 */
public class FragmentFormVisitaTecnicaLDGSM extends Fragment implements OnListenerChangeMode {

    private Trabajos mTrabajo;
    private View mView;
    private ImageView imgFirma;
    private TextView txtProvincia, txtDelegado, txtDepartamento, txtLocalidad, txtNumFormulario, txtFechaFinalizacion,
            txtNumeroLineaLD, txtNumBoleta, txtProblemaReportado, txtNombreUsuario, txtFechaLimite, txtTiempoRestante, txtNumTac,
            txtNivelSen, txtRadioBase, txtLatitud, txtLongitud, txtCiUsuario, txtGrupoUsuario, txtFechaReclamo,
            txtLatitudEspera, txtLongitudEspera;

    private EditText edtNombresOperadores, edtCiCliente, edtCorreoCliente, edtNombreCliente;
    private Spinner spTipoFirma;
    private CheckBox cbxCartillaDiscadoSi, cbxCartillaDiscadoNo, cbxExisteOtroOperadoresSi,
            cbxExisteOtroOperadoresNo, cbxReemplazoNo, cbxReemplazoSi, cbxClienteActual, cbxCambio;
    private CheckBox cbxCambioDelegadoNo, cbxCambioDelegadoSi, cbxCambioUbicacionCabNo, cbxCambioUbicacionCabSi, cbxSeDejoNotaNo, cbxSeDejoNotaSi;
    private LinearLayout lnlCampoDatosCliente, lnlCampoDatosUsuario, lnlCampoEventoAjeno, lnlCampoFalla, lnlCampoFinalizacion, lnlCampoFirma,
            lnlCampoFoto, lnlCampoInformacionComplementaria, lnlCampoOtrosOperadores, lnlCampoResolucion, lnlCampoSenUbi, lnlCampoUbicacionEspera,
            lnlCampoItemNombresEmpresas, lnlCampoItemTarifador, lnlCampoCambioEquipo, lnlCampoBtnFoto;
    private LinearLayout btnSeleccionarImagen;

    private TableLayout tbCampoDatoUsuarioItem, tbCampoItemEventoAjeno, tbCampoItemFalla, tbCampoItemParteEquipo;
    private TableRow trReemplazo;
    private Button btnAgregarEquipo, btnMiUbicacion, btnMiUbicacionEspera, btnBorrarFirma, btnGuardar;
    private CheckBox cbxFinalizado, cbxRechazado;
    private LinearLayout btnAgregarFoto;
    private Gallery glFotografias;

    // mostrar nivel de senal
    private Button btnCambiarSen, btnDetener;
    /**
     * Toggled only by btnDetener. Each toggle also flips that button's label between
     * establecer_datos and actualizar_datos.
     */
    private boolean datosActuales = false;
    /**
     * Starts empty, and btnDetener treats empty the same as the listed 3G types. The toggle stays
     * blocked until something stores another value here.
     */
    private String tipoConexion = "";
    /**
     * While true, btnDetener only shows a toast and never toggles datosActuales.
     */
    private boolean modoAvion = false;

    private List<EntEquipoLdGsm> mlistaEquipoTar;

    /**
     * Request code passed with the camera capture, so the activity result can be matched to this
     * capture.
     */
    private int CAPTURAR_FOTO = 10;

    //para almacenar la ruta de las imagenes
    private List<File> ruta_imagenes;
    private List<PathCommet> listaRutaImagenes;
    List<String> listEliminarfoto;


    /**
     * Needs mView already inflated and the fragment attached, because getActivity() is used below.
     * If an id is missing from the layout, findViewById returns null and the first call on that
     * view throws.
     */
    private void initVar() {
        txtNumFormulario = (TextView) mView.findViewById(R.id.txtNumFormFI);
        txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
        txtNumBoleta = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
        txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
        txtTiempoRestante = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);
        txtDelegado = (TextView) mView.findViewById(R.id.txtDelegadoDatDel);
        txtNumeroLineaLD = (TextView) mView.findViewById(R.id.txtNumeroLineaLDDatDel);
        txtLocalidad = (TextView) mView.findViewById(R.id.txtLocalidadDatDel);
        txtProvincia = (TextView) mView.findViewById(R.id.txtProvinciaDatDel);
        txtDepartamento = (TextView) mView.findViewById(R.id.txtDepartamentoDatDel);
        txtProblemaReportado = (TextView) mView.findViewById(R.id.txtProblemaReportadoDatDel);
        txtFechaReclamo = (TextView) mView.findViewById(R.id.txtFechaIngresoDatIngresoBol);

        // datos cliente
        lnlCampoDatosCliente = (LinearLayout) mView.findViewById(R.id.lnlCampoDatosClienteFVisitLdGsm);
        lnlCampoDatosUsuario = (LinearLayout) mView.findViewById(R.id.lnlCampoUsuarioFVisitLdGsm);
        lnlCampoEventoAjeno = (LinearLayout) mView.findViewById(R.id.lnlCampoEventoAjenoFVisitLdGsm);
        lnlCampoFalla = (LinearLayout) mView.findViewById(R.id.lnlCampoFallaFVisitLdGsm);
        lnlCampoFinalizacion = (LinearLayout) mView.findViewById(R.id.lnlCampoFinalizacionFVisitLdGsm);
        lnlCampoFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoFotoFVisitLdGsm);
        lnlCampoInformacionComplementaria = (LinearLayout) mView.findViewById(R.id.lnlCampoInformacionComplementariaFVisitLdGsm);
        lnlCampoOtrosOperadores = (LinearLayout) mView.findViewById(R.id.lnlCampoCoberturaOtrosOperadoresFVisitLdGsm);
        lnlCampoResolucion = (LinearLayout) mView.findViewById(R.id.lnlCampoResolucionFVisitLdGsm);
        lnlCampoSenUbi = (LinearLayout) mView.findViewById(R.id.lnlCampoUbicacionFVisitLdGsm);
        lnlCampoCambioEquipo = (LinearLayout) mView.findViewById(R.id.lnlCampoItemsCambioEquipoFVisitLdGsm);
        lnlCampoUbicacionEspera = (LinearLayout) mView.findViewById(R.id.lnlCampoUbicacionEsperaFVisitLdGsm);
        //datos items usuario
        tbCampoDatoUsuarioItem = (TableLayout) mView.findViewById(R.id.tbCampoUsuarioItemDCT);
        //datos evento ajeno
        tbCampoItemEventoAjeno = (TableLayout) mView.findViewById(R.id.tbCampoItemEventoAjenoFVisitLdGsm);
        //datos fallas
        tbCampoItemFalla = (TableLayout) mView.findViewById(R.id.tbCampoItemFallasFVisitLdGsm);
        //datos tbCampContEquipo
        tbCampoItemParteEquipo = (TableLayout) mView.findViewById(R.id.tbCampoItemResolucionLdGsm);
        //datos reemplazo
        trReemplazo = (TableRow) mView.findViewById(R.id.trCampoItemReemplazoFVisitLdGsm);
        //datos nombres otros operadores
        lnlCampoItemNombresEmpresas = (LinearLayout) mView.findViewById(R.id.lnlCampoItemNombresEmpresasFVisitLdGsm);
        //campo de la firma
        lnlCampoFirma = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);
        //campo items tarifador
        lnlCampoItemTarifador = (LinearLayout) mView.findViewById(R.id.lnlCampoItemTarifadorFVisitLdGsm);
        //spinner de la firma
        spTipoFirma = (Spinner) mView.findViewById(R.id.spTipoFirmaDCT);

        //muestra a cerca de la ubicacion y nivel de senal
        txtNivelSen = (TextView) mView.findViewById(R.id.txtNivelSenalDUS);
        txtRadioBase = (TextView) mView.findViewById(R.id.txtRadioBasDUS);
        txtLatitud = (TextView) mView.findViewById(R.id.txtLatDUS);
        txtLongitud = (TextView) mView.findViewById(R.id.txtLonDUS);

        txtLatitudEspera = (TextView) mView.findViewById(R.id.txtLatitudDatUbi);
        txtLongitudEspera = (TextView) mView.findViewById(R.id.txtLongitudDatUbi);

        btnMiUbicacionEspera = (Button) mView.findViewById(R.id.btnBuscarUbicacionDatUbi);

        // datos que llenan al momento q el usuario se acerca
        txtNombreUsuario = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
        txtCiUsuario = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
        txtGrupoUsuario = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);

        //galeria de fotografias
        glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);

        //fecha de finalizacion
        txtFechaFinalizacion = (TextView) mView.findViewById(R.id.txtFechaFinalizacionFechFin);
        //campos importantes de fotografias
        btnAgregarFoto = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);

        lnlCampoBtnFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoBtnsFi);
        btnSeleccionarImagen = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);
        //campos importantes de botones y firma
        btnBorrarFirma = (Button) mView.findViewById(R.id.btnBorrarFirmaDCT);
        btnCambiarSen = (Button) mView.findViewById(R.id.btnActDes3GDUS);
        btnDetener = (Button) mView.findViewById(R.id.btnEstablecerDatosDUS);
        btnGuardar = (Button) mView.findViewById(R.id.btnGuardarFFVisitLdGsm);
        btnMiUbicacion = (Button) mView.findViewById(R.id.btnBuscarMiUbicacionDUS);

        // datos que ejecitaran eventos para mostrar y ocultar campos
        cbxCambio = (CheckBox) mView.findViewById(R.id.cbxCambioFVisitLdGsm);
        cbxCambioDelegadoNo = (CheckBox) mView.findViewById(R.id.cbxCambioDelegadoNoFVisitLdGsm);
        cbxCambioDelegadoSi = (CheckBox) mView.findViewById(R.id.cbxCambioDelegadoSiFVisitLdGsm);

        cbxCambioUbicacionCabNo = (CheckBox) mView.findViewById(R.id.cbxCambioCabinaNoFVisitLdGsm);
        cbxCambioUbicacionCabSi = (CheckBox) mView.findViewById(R.id.cbxCambioCabinaSiFVisitLdGsm);

        cbxCartillaDiscadoNo = (CheckBox) mView.findViewById(R.id.cbxExisteCartillaDiscadoLdNOFVisitLdGsm);
        cbxCartillaDiscadoSi = (CheckBox) mView.findViewById(R.id.cbxExisteCartillaDiscadoLdSIFVisitLdGsm);
        cbxClienteActual = (CheckBox) mView.findViewById(R.id.cbxRepetirDatosClienteDCT);
        cbxExisteOtroOperadoresNo = (CheckBox) mView.findViewById(R.id.cbxExisteCoberturaOtroOpNoFVisitLdGsm);
        cbxExisteOtroOperadoresSi = (CheckBox) mView.findViewById(R.id.cbxExisteCoberturaOtroOpSiFVisitLdGsm);
        cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
        cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
        cbxReemplazoNo = (CheckBox) mView.findViewById(R.id.cbxReemplazoNoFVisitLdGsm);
        cbxReemplazoSi = (CheckBox) mView.findViewById(R.id.cbxReemplazoSiFVisitLdGsm);
        cbxSeDejoNotaNo = (CheckBox) mView.findViewById(R.id.cbxSeDejoNotaConstanciaNoFVisitLdGsm);
        cbxSeDejoNotaSi = (CheckBox) mView.findViewById(R.id.cbxSeDejoNotaConstanciaSiFVisitLdGsm);

        btnAgregarEquipo = (Button) mView.findViewById(R.id.btnAgregarCambioFVisitLdGsm);
        btnGuardar = (Button) mView.findViewById(R.id.btnGuardarFFVisitLdGsm);

        edtNombresOperadores = (EditText) mView.findViewById(R.id.edtNombresOperadoresFVisitLdGsm);
        // de la firma
        edtCiCliente = (EditText) mView.findViewById(R.id.edtCiComDCT);
        edtCorreoCliente = (EditText) mView.findViewById(R.id.edtCorreoElectronicoDCT);
        edtNombreCliente = (EditText) mView.findViewById(R.id.edtNomComDCT);
        /**
         * para la imagen de la firma
         */
        imgFirma = (ImageView) mView.findViewById(R.id.imgFirmaDCT);


        // Every section starts hidden. Sections appear only after Finalizado or Rechazado is
        // toggled; until then the form shows just the header fields.
        lnlCampoDatosCliente.setVisibility(View.GONE);
        lnlCampoDatosUsuario.setVisibility(View.GONE);
        lnlCampoEventoAjeno.setVisibility(View.GONE);
        lnlCampoFalla.setVisibility(View.GONE);
        lnlCampoFinalizacion.setVisibility(View.GONE);
        lnlCampoFirma.setVisibility(View.GONE);
        lnlCampoFoto.setVisibility(View.GONE);
        lnlCampoInformacionComplementaria.setVisibility(View.GONE);
        lnlCampoOtrosOperadores.setVisibility(View.GONE);
        lnlCampoResolucion.setVisibility(View.GONE);
        lnlCampoSenUbi.setVisibility(View.GONE);
        lnlCampoUbicacionEspera.setVisibility(View.GONE);

        // Finalizado and Rechazado form an either/or pair. Unchecking one checks the other, so
        // after the first toggle exactly one of them stays checked. setChecked only notifies a
        // listener when the state actually changes, so the cross calls stop after one round.
        cbxFinalizado.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // These sections are shown in both outcomes, including when this listener runs
                // only because Rechazado was checked.
                lnlCampoDatosCliente.setVisibility(View.VISIBLE);
                lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
                lnlCampoSenUbi.setVisibility(View.VISIBLE);
                lnlCampoFinalizacion.setVisibility(View.VISIBLE);
                lnlCampoFoto.setVisibility(View.VISIBLE);

                if (isChecked == true) {
                    // Runs the Rechazado listener with false first. Its visibility changes land
                    // before the hides below, so the hides here decide the final state.
                    cbxRechazado.setChecked(false);
                    lnlCampoEventoAjeno.setVisibility(View.GONE);
                    UtilAnim.expand(lnlCampoFalla);
                    lnlCampoResolucion.setVisibility(View.VISIBLE);
                    lnlCampoInformacionComplementaria.setVisibility(View.VISIBLE);
                    lnlCampoOtrosOperadores.setVisibility(View.VISIBLE);
                    lnlCampoUbicacionEspera.setVisibility(View.GONE);

                    llenarTipoFirmaFinalizado();
                } else {
                    cbxRechazado.setChecked(true);
                }
            }
        });

        cbxRechazado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
                lnlCampoFinalizacion.setVisibility(View.VISIBLE);
                lnlCampoFoto.setVisibility(View.VISIBLE);
                lnlCampoDatosCliente.setVisibility(View.VISIBLE);

                if (isChecked == true) {
                    // Keep this before the hides below. It runs the Finalizado listener, which
                    // makes lnlCampoSenUbi visible. The GONE on the next lines must come
                    // afterwards to override it.
                    cbxFinalizado.setChecked(false);

                    lnlCampoSenUbi.setVisibility(View.GONE);
                    lnlCampoResolucion.setVisibility(View.GONE);
                    lnlCampoInformacionComplementaria.setVisibility(View.GONE);
                    lnlCampoOtrosOperadores.setVisibility(View.GONE);
                    lnlCampoFalla.setVisibility(View.GONE);
                    UtilAnim.expand(lnlCampoEventoAjeno);
                    lnlCampoEventoAjeno.setVisibility(View.VISIBLE);
                    lnlCampoUbicacionEspera.setVisibility(View.VISIBLE);

                    // Only the checked branch fills the signature type list, so the list always
                    // matches the selected outcome.
                    llenarTipoFirmaRechazado();
                } else {
                    // Re-checks Finalizado when Rechazado is cleared, so the form can never have
                    // neither outcome selected.
                    cbxFinalizado.setChecked(true);

                }
            }
        });


        btnAgregarEquipo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agregarTarifador();
            }
        });

        // The tarifador item list is visible only while cbxCambio is checked. Its initial GONE is
        // set at the end of initVar.
        cbxCambio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lnlCampoItemTarifador.setVisibility(View.VISIBLE);
                } else {
                    lnlCampoItemTarifador.setVisibility(View.GONE);
                }
            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is allowed only when UtilFecha.isWithinRange accepts the job's start date
                // against the current date. Otherwise a warning dialog appears and nothing is
                // verified or saved. mTrabajo must be set before this button is pressed.
                if (UtilFecha.isWithinRange(mTrabajo.getStartDate(), UtilFecha.fechaActual()) == true) {
                    verificarDatosForm();
                } else {
                    MostrarDialog.verDialogInformacion(getActivity(),
                            getString(R.string.advertencia),
                            getString(R.string.msg_fecha_actual_erronea));
                }
            }
        });

        // The cartilla pair controls trReemplazo. The replacement row is visible only while "No"
        // is checked and hidden while "Si" is checked.
        cbxCartillaDiscadoSi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxCartillaDiscadoNo.setChecked(false);
                    trReemplazo.setVisibility(View.GONE);
                } else {
                    cbxCartillaDiscadoNo.setChecked(true);
                    trReemplazo.setVisibility(View.VISIBLE);
                }
            }
        });

        cbxCartillaDiscadoNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxCartillaDiscadoSi.setChecked(false);
                    trReemplazo.setVisibility(View.VISIBLE);
                } else {
                    cbxCartillaDiscadoSi.setChecked(true);
                    trReemplazo.setVisibility(View.GONE);
                }
            }
        });

        // Same either/or rule as the other Si/No pairs: clearing one box checks its partner, so
        // the user cannot leave both empty once one is chosen.
        cbxReemplazoSi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxReemplazoNo.setChecked(false);
                } else {
                    cbxReemplazoNo.setChecked(true);
                }
            }
        });

        cbxReemplazoNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxReemplazoSi.setChecked(false);
                } else {
                    cbxReemplazoSi.setChecked(true);
                }

            }
        });

        // Either/or pair with no visibility side effects. Unchecking one side checks the other.
        cbxCambioDelegadoSi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxCambioDelegadoNo.setChecked(false);
                } else {
                    cbxCambioDelegadoNo.setChecked(true);
                }
            }
        });

        cbxCambioDelegadoNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxCambioDelegadoSi.setChecked(false);
                } else {
                    cbxCambioDelegadoSi.setChecked(true);
                }
            }
        });

        // Either/or pair for the cabin location change. It only keeps the two boxes opposite.
        cbxCambioUbicacionCabSi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxCambioUbicacionCabNo.setChecked(false);
                } else {
                    cbxCambioUbicacionCabNo.setChecked(true);
                }
            }
        });

        cbxCambioUbicacionCabNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxCambioUbicacionCabSi.setChecked(false);
                } else {
                    cbxCambioUbicacionCabSi.setChecked(true);
                }
            }
        });

        // Either/or pair for whether a note was left. It only keeps the two boxes opposite.
        cbxSeDejoNotaSi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxSeDejoNotaNo.setChecked(false);
                } else {
                    cbxSeDejoNotaNo.setChecked(true);
                }
            }
        });

        cbxSeDejoNotaNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxSeDejoNotaSi.setChecked(false);
                } else {
                    cbxSeDejoNotaSi.setChecked(true);
                }
            }
        });


        // The company names field is visible only while "Si" is checked. Clearing "Si" checks "No"
        // and hides the field again.
        cbxExisteOtroOperadoresSi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxExisteOtroOperadoresNo.setChecked(false);
                    lnlCampoItemNombresEmpresas.setVisibility(View.VISIBLE);
                } else {
                    cbxExisteOtroOperadoresNo.setChecked(true);
                    lnlCampoItemNombresEmpresas.setVisibility(View.GONE);

                }
            }
        });

        // Mirror of the "Si" listener. Both paths leave lnlCampoItemNombresEmpresas visible
        // exactly when "Si" ends up checked.
        cbxExisteOtroOperadoresNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbxExisteOtroOperadoresSi.setChecked(false);
                    lnlCampoItemNombresEmpresas.setVisibility(View.GONE);
                } else {
                    cbxExisteOtroOperadoresSi.setChecked(true);
                    lnlCampoItemNombresEmpresas.setVisibility(View.VISIBLE);
                }
            }
        });

        /**
         * para detectar el cambio del switch para usar los datos del cliente
         * actual
         */
        cbxClienteActual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Using the current client copies only the name from mTrabajo and locks that
                // field. CI and email are cleared in both branches, so they are always entered by
                // hand.
                if (isChecked) {
                    edtCiCliente.setText("");
                    edtCorreoCliente.setText("");
                    edtNombreCliente.setText(mTrabajo.getCustomerName());
                    edtNombreCliente.setEnabled(false);
                } else {
                    // Turning it off clears the copied name and unlocks the field for manual
                    // entry.
                    edtCiCliente.setText("");
                    edtNombreCliente.setText("");
                    edtCorreoCliente.setText("");
                    edtNombreCliente.setEnabled(true);
                    edtNombreCliente.requestFocus();
                }
            }
        });

        imgFirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firmaCliente();
            }
        });


        btnCambiarSen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // verificandoTipo runs before the settings screen opens, so it works on the state
                // before the user changes anything there.
                verificandoTipo();
                Intent in = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(in);
            }
        });

        btnDetener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data toggle works only when airplane mode is off and the connection type is
                // neither a listed 3G type nor empty. In those cases the user is asked to switch
                // to 2G instead.
                if (modoAvion == false) {
                    if (tipoConexion.equals("HSDPA") || tipoConexion.equals("UMTS") ||
                            tipoConexion.equals("HSUPA") || tipoConexion.equals("HSPA") || tipoConexion.equals("")) {
                        Toast.makeText(getActivity(),
                                R.string.msg_cambiar_2g,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // datosActuales flips on each accepted press. The label shows the action
                        // the next press will perform.
                        if (datosActuales == true) {
                            btnDetener.setText(getActivity().getResources().getString(R.string.establecer_datos));
                            datosActuales = false;
                        } else {
                            btnDetener.setText(getActivity().getResources().getString(R.string.actualizar_datos));

                            datosActuales = true;
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Deshabilitar modo avion",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnMiUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true and false select which location block is filled: the signal/location
                // section or the waiting-location section.
                obtenerUbicacion(true);
            }
        });

        btnMiUbicacionEspera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerUbicacion(false);
            }
        });

        btnAgregarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In Finalizado mode the form is saved through guardarDatos_DB before the camera
                // opens. In Rechazado/espera mode nothing is saved here before the capture.
                if (cbxFinalizado.isChecked() == true) {
                    guardarDatos_DB(true, true, false);
                }

                // The capture uses request code CAPTURAR_FOTO (10) and tags the image with the
                // LD_GSM_VISITA_TECNICA form type.
                UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO,
                        TipoFormulario.LD_GSM_VISITA_TECNICA.name(), 0, "");
            }
        });

        btnSeleccionarImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery pick uses Conexion.SELECT_IMAGE as its request code, so its result
                // is distinct from the camera capture's.
                UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE,
                        TipoFormulario.TELPU_VISITA_TECNICA.name(), 0, "");
            }
        });

        // The cell id is read once, when the views are bound. This code does not refresh it.
        txtRadioBase.setText(RadioBase.getCellId(getActivity()));
        // Each initVar call starts with an empty equipment list. Items are added only through
        // btnAgregarEquipo.
        mlistaEquipoTar = new ArrayList<>();
        lnlCampoItemTarifador.setVisibility(View.GONE);
        // Hidden at start even though no cartilla box is checked yet. It becomes visible only
        // after a cartilla toggle selects "No".
        trReemplazo.setVisibility(View.GONE);
        lnlCampoItemNombresEmpresas.setVisibility(View.GONE);
        // The Rechazado box is relabelled with the espera string. The box and its listener stay
        // the same; only the text shown to the user changes.
        cbxRechazado.setText(getActivity().getResources().getString(R.string.espera));

        // The image path lists and the delete list start empty on every initVar call, so nothing
        // from a previous binding is kept.
        ruta_imagenes = new ArrayList<>();
        listaRutaImagenes = new ArrayList<>();
        listEliminarfoto = new ArrayList<>();
    }

}
