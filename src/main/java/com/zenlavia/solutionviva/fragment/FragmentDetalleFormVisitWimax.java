/*
 * Shows the read-only detail of one finished or rejected WiMax visit and lets the technician send
 * it to the server. The visit id arrives in the fragment arguments. onCreateView binds every
 * widget through initVar, and onActivityCreated then loads the visit, its job, the logged user and
 * the equipment picked up from the local database, and fills either the finished or the rejected
 * layout. Photos stored for the visit feed a gallery whose dialog can hand back a new image set.
 * Sending runs verificarConexion, verificarEnvio and actulizarLista in that order, and the
 * sender's result returns through handlerMensaje, which shows a toast and, on success, refreshes
 * the parent list and closes the activity.
 */
package com.zenlavia.solutionviva.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityDetalleForm;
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
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasWiMax;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitWimax;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Widgets are bound once in initVar, so any method that touches a view needs onCreateView to have
 * run first; onActivityCreated relies on that lifecycle order.
 */
public class FragmentDetalleFormVisitWimax extends Fragment {

    private View mView;
    private VisitasWiMax mVisitWiMax;
    private TextView txtNumFormulario, txtNumTac, txtNumBoleta, txtFechaLimite, txtTiempoRestante,
            txtNomCliente, txtTelReferencia, txtCiudadAsl, txtDireccion, txtProblemareportado, txtTipoConexion,
            txtPlan, txtFechaReclamo, txtModeloCPE, txtEntidadConsumo, txtTipoReclamo, txtFall,
            txtHorarioAtencion;
    private LinearLayout lnlCampoCambioEquipoDetalle, lnlCampoDatosCliente, lnlCampoDatosUsuario,
            lnlCampoEventosAjenos, lnlCampoFallas, lnlCampoFechaFinalizacion, lnlCampoResolucion,
            lnlCampoUbicacion, lnlCampoFirma, lnlCampoFotoEstadoSen, lnlCampoDetalleCambioCPE,
            lnlCampoUsuarioItem;
    private CheckBox cbxCambios, cbxFinalizado, cbxRechazado;
    private Button btnGuardar;
    private TextView txtNombreCliente, txtCorreoCliente, txtCiCliente, txtDesNoFirma, txtFechaActual,
            txtLatitud, txtLongitud;
    private ImageView imgFirmaCliente, imgFotoEstadoFin, imgFotoEstadoIni;
    private TextView txtNombreUsuario, txtCiUsuario, txtGrupoUsuario;
    private LinearLayout lnlCampoFotografias, lnlCampoBtnsFoto;
    private Gallery glFotografias;
    /**
     * idVisit is the key of the VisitasWiMax row shown here; it comes from the arguments or from
     * the saved state.
     */
    private long idTrabajo, idVisit;
    /**
     * Equipment rows of this job marked seRecoge=1, loaded in onActivityCreated before
     * completarDatosFinalizado can pass them to llenarEquipo.
     */
    private List<EquiposCPE> lEquipoSeRecoge;
    private OnListenerTrabajoEnviado mAuditoriaEnviado;
    /**
     * Holds the photo files that exist on disk; cargarGaleriaAmbiente copies it into imagenes for
     * the gallery adapter.
     */
    private List<File> ruta_imagenes;
    private DialogImagen dglFotos;
    /**
     * Path and comment pairs kept in step with ruta_imagenes and handed to the image dialog; every
     * comment is set to empty here.
     */
    private List<PathCommet> listaRutaImagenes;
    /**
     * Array form of the current photo set, shared by the gallery adapter and the image dialog.
     */
    private File[] imagenes;
    /**
     * Receives the comment of each previous photo whose path is missing from the set the image
     * dialog returns.
     */
    List<String> listEliminarfoto = new ArrayList<>();
    private TextView txtFalla, txtEventoAjeno, txtResolucion;
    private OnListenerImagenes mListenerImagenes;
    private Usuarios mUsuario;
    private Trabajos mTrabajo;
    /**
     * Listener and dialog are shared by both confirmation steps: each callback nulls the listener
     * and cancels the dialog, and the next step replaces both.
     */
    OnListenerDialogInf mListenerDialogInf;
    DialogInformacion dlgInf;

    /**
     * Stores the visit id under the str_ID_INSTALACION key, which is the same key
     * onActivityCreated and onSaveInstanceState use for idVisit.
     */
    public static FragmentDetalleFormVisitWimax newInstance(long idInstalacion) {
        FragmentDetalleFormVisitWimax f = new FragmentDetalleFormVisitWimax();

        Bundle b = new Bundle();
        b.putLong(Conexion.str_ID_INSTALACION, idInstalacion);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved state takes priority over the arguments, so after recreation the id written by
        // onSaveInstanceState is used.
        if (savedInstanceState != null)
            idVisit = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);
        else
            idVisit = getArguments().getLong(Conexion.str_ID_INSTALACION);

        // One connection serves every query below, and it is passed on to the completarDatos
        // methods and llenarEquipo; the finally block closes it even when a query throws.
        VivaATT_DB data = new VivaATT_DB(getActivity());

        try {
            data.connect();

            // The job is found through the visit's idTrabajo, and the equipment through the job's
            // id, so these lookups must run in this order.
            mVisitWiMax = data.selectFirst(VisitasWiMax.class, new Condition("idVisitWiMax=" + idVisit));
            mTrabajo = data.selectFirst(Trabajos.class,
                    new Condition("id_trabajo=" + mVisitWiMax.getIdTrabajo()));
            mUsuario = UtilUsuario.recuperarUsuario(getActivity());
            lEquipoSeRecoge = data.select(EquiposCPE.class, new Condition(
                    "idTrabajo=" + mTrabajo.getId_trabajo() + " AND seRecoge=1"));
            Log.i("mVisitWiMax", mVisitWiMax.toString());
            Log.i("mTrabajo", mTrabajo.toString());

            // The finished flag picks which sections are filled and shown; every visit that is not
            // finished takes the rejected layout.
            if (mVisitWiMax.isFinalizado()) {
                completarDatosFinalizado(data);
                Log.i("cant_quipos", String.valueOf(lEquipoSeRecoge.size()));
            } else {
                completarDatosRechazado(data);
            }

            txtNumBoleta.setText(mVisitWiMax.getIdCod());

            // solo se puede enviar si el trabajo esta en estado 2
            if (mTrabajo.getEstadoTrab() == 2)
                btnGuardar.setVisibility(View.VISIBLE);
            else
                btnGuardar.setVisibility(View.GONE);

            // Runs for both states, after the state-specific filling; if a query throws, the catch
            // skips it and the header fields stay as inflated.
            cargarDatosGenerales();
        } catch (EjecutionDBExcepcion e) {
            e.printStackTrace();
        } finally {
            data.close();
        }
    }

    /**
     * Only the visit id is kept; everything else is read again from the database when the fragment
     * is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(Conexion.str_ID_INSTALACION, idVisit);
    }

    /**
     * Fills the header and customer fields shared by finished and rejected visits, reading from
     * both the job and the visit.
     */
    private void cargarDatosGenerales() {
        txtNumFormulario.setText(mTrabajo.getCodForm());
        txtNumTac.setText(mTrabajo.getTac());
        txtNumBoleta.setText(mVisitWiMax.getIdCod());

        UtilCont utl = new UtilCont();
        // UtilCont derives the deadline and remaining time from the maximum attention hours and
        // the start date and writes them into the two text views. The remaining-time view was
        // already hidden by completarDatosFinalizado or completarDatosRechazado.
        utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), txtFechaLimite,
                txtTiempoRestante);

        txtNomCliente.setText(mTrabajo.getCustomerName());
        txtTelReferencia.setText(mTrabajo.getCustomerPhone());
        // Locality and ASL are joined with a slash, so "A" and "B" show as "A/B".
        txtCiudadAsl.setText(mTrabajo.getCustomerLocality() + "/" + mTrabajo.getCustomerAsl());
        txtProblemareportado.setText(mVisitWiMax.getClaimProblem());
        txtTipoConexion.setText(mVisitWiMax.getTypeConexion());
        txtPlan.setText(mVisitWiMax.getWimaxPlan());
        txtDireccion.setText(mTrabajo.getCustomerAddress());
        txtFechaReclamo.setText(mTrabajo.getStartDate());
        txtModeloCPE.setText(mVisitWiMax.getCpeModel());
        txtEntidadConsumo.setText(mTrabajo.getConsumptionEntityId());
        txtTipoReclamo.setText(mVisitWiMax.getClaimType());
        txtFall.setText(mVisitWiMax.getClaimFailure());

        // With both hours and notes present the text reads hours(notes), for example
        // "08-12(morning)"; with only notes it shows the notes; with only hours, or neither, the
        // view is left untouched.
        if (mVisitWiMax.getVisitingHours() != null) {
            if(mVisitWiMax.getVisitingHoursObs() != null)
                txtHorarioAtencion.setText(mVisitWiMax.getVisitingHours() + "("+mVisitWiMax.getVisitingHoursObs() + ")");
        } else {
            if(mVisitWiMax.getVisitingHoursObs() != null)
                txtHorarioAtencion.setText(mVisitWiMax.getVisitingHoursObs());
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_detalle_visit_wimax, container, false);

        // Binding happens here, before the view is returned, so the widgets exist when
        // onActivityCreated fills them.
        initVar();

        return mView;
    }


    /**
     * Looks up every widget from mView into the fields and wires the send button; the ids belong
     * to the fragment_detalle_visit_wimax layout inflated just before.
     */
    private void initVar() {

        txtNumFormulario = (TextView) mView.findViewById(R.id.txtNumFormFI);
        txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
        txtNumBoleta = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
        txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
        txtTiempoRestante = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);
        txtNomCliente = (TextView) mView.findViewById(R.id.txtClienteDCW);
        txtTelReferencia = (TextView) mView.findViewById(R.id.txtTelefonoReferenciaDCW);
        txtCiudadAsl = (TextView) mView.findViewById(R.id.txtCiudadAslDCW);
        txtDireccion = (TextView) mView.findViewById(R.id.txtDireccionDCW);
        txtProblemareportado = (TextView) mView.findViewById(R.id.txtProblemaReportadoDCW);
        txtTipoConexion = (TextView) mView.findViewById(R.id.txtTipoConexionDCW);
        txtPlan = (TextView) mView.findViewById(R.id.txtPlanDCW);
        txtFechaReclamo = (TextView) mView.findViewById(R.id.txtFechaReclamoFVisitTW);
        txtModeloCPE = (TextView) mView.findViewById(R.id.txtModeloCpeFVisitTW);
        txtEntidadConsumo = (TextView) mView.findViewById(R.id.txtEntidadConsumoFVisitTW);
        txtTipoReclamo = (TextView) mView.findViewById(R.id.txtTipoReclamoFVisitTW);
        txtFall = (TextView) mView.findViewById(R.id.txtFallaFVisitTW);
        txtHorarioAtencion = (TextView) mView.findViewById(R.id.txtHorarioAtencionFVisitTW);
        lnlCampoCambioEquipoDetalle = (LinearLayout) mView.findViewById(R.id.lnlCampoCambioFDVisitTW);
        lnlCampoDatosCliente = (LinearLayout) mView.findViewById(R.id.lnlCampoDetalleClienteFDVisitTW);
        lnlCampoDatosUsuario = (LinearLayout) mView.findViewById(R.id.lnlCampoDetalleUsuarioFDVisitTW);
        lnlCampoEventosAjenos = (LinearLayout) mView.findViewById(R.id.lnlCampoEventoAjenoFDVisitTW);
        lnlCampoFallas = (LinearLayout) mView.findViewById(R.id.lnlCampoFallaFDVisitTW);
        lnlCampoFechaFinalizacion = (LinearLayout) mView.findViewById(R.id.lnlCampoFinalizacionFDVisitTW);
        lnlCampoResolucion = (LinearLayout) mView.findViewById(R.id.lnlCampoResolucionFDVisitTW);
        lnlCampoUbicacion = (LinearLayout) mView.findViewById(R.id.lnlCampoUbicacionFDVisitTW);
        lnlCampoFirma = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);
        lnlCampoFotoEstadoSen = (LinearLayout) mView.findViewById(R.id.lnlCampoFotoEstadoFDVisitTW);
        lnlCampoDetalleCambioCPE = (LinearLayout) mView.findViewById(R.id.lnlCampoItemEquipoCpeFDVisitTW);
        lnlCampoUsuarioItem = (LinearLayout) mView.findViewById(R.id.lnlCampoItemDetalleVG);
        cbxCambios = (CheckBox) mView.findViewById(R.id.cbxCambioCpeFDVisitTW);
        cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
        cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
        btnGuardar = (Button) mView.findViewById(R.id.btnEnviarFDVisitWimax);
        txtNombreCliente = (TextView) mView.findViewById(R.id.txtNombreClienteDetalleClieUsu);
        txtCorreoCliente = (TextView) mView.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
        txtCiCliente = (TextView) mView.findViewById(R.id.txtCiClieDetailClieUsu);
        txtDesNoFirma = (TextView) mView.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
        txtFechaActual = (TextView) mView.findViewById(R.id.txtFechaFinalizacionFDVisitTW);
        txtLatitud = (TextView) mView.findViewById(R.id.txtLatDatDetUbi);
        txtLongitud = (TextView) mView.findViewById(R.id.txtLonDatDetUbi);
        imgFirmaCliente = (ImageView) mView.findViewById(R.id.imgFimaDetalleClieUsu);
        imgFotoEstadoFin = (ImageView) mView.findViewById(R.id.imgFotoEstadoSenFinFDVisitTW);
        imgFotoEstadoIni = (ImageView) mView.findViewById(R.id.imgFotoEstadoSenIniFDVisitTW);
        txtNombreUsuario = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
        txtCiUsuario = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
        txtGrupoUsuario = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);
        lnlCampoFotografias = (LinearLayout) mView.findViewById(R.id.lnlCampoFotoFDVisitTW);
        lnlCampoBtnsFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoBtnsFi);
        glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);
        txtFalla = (TextView) mView.findViewById(R.id.txtFallaFDVisitTW);
        txtEventoAjeno = (TextView) mView.findViewById(R.id.txtEventoAjenoFDVisitTW);
        txtResolucion = (TextView) mView.findViewById(R.id.txtResolucionFDVisitTW);


        // The photo action buttons are hidden because this screen only views existing photos.
        lnlCampoBtnsFoto.setVisibility(View.GONE);

        // A tap starts the send chain; actual sending happens only after the connection checks and
        // the confirmations pass.
        btnGuardar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                verificarConexion();
            }
        });
    }

    /**
     * Fills the finished layout: failures text, resolutions text, replaced equipment, signal
     * photos, signature, technician, location and photo gallery, then locks the checkboxes. It
     * needs the open connection from the caller and the already loaded mVisitWiMax, mTrabajo and
     * lEquipoSeRecoge.
     */
    public void completarDatosFinalizado(VivaATT_DB data) throws EjecutionDBExcepcion {

        mUsuario = UtilUsuario.recuperarUsuario(getActivity());

        // The events section belongs only to rejected visits.
        lnlCampoEventosAjenos.setVisibility(View.GONE);

        cbxFinalizado.setChecked(true);

        String cadena = "";

        // Builds one text from each failure linked to the job. Failures with otherField get their
        // typed label in brackets. Example: failures A (plain) and B with label "x" give " A, B
        // (x),", and the trailing comma is removed below. Relations whose failure row is missing
        // add nothing.
        List<RelTipoFalla> list_rel_falla = data.select(RelTipoFalla.class, new Condition("idTrabajo=" + mVisitWiMax.getIdTrabajo()));
        for (RelTipoFalla rel : list_rel_falla) {
            Fallas falla = data.selectFirst(Fallas.class, new Condition("id_failure=" + rel.getIdFailure()));
            if (falla != null) {
                cadena += " " + falla.getFailure();
                if (falla.isOtherField()) {
                    RelSubTipoFalla relSubTipoFalla = data.selectFirst(RelSubTipoFalla.class, new Condition("idTrabajo=" + mVisitWiMax.getIdTrabajo() + " AND idFailure=" + falla.getId_failure()));
                    if (relSubTipoFalla != null) {
                        cadena += " (" + relSubTipoFalla.getLabelField() + "),";
                    } else {
                        cadena += ",";
                    }
                } else {
                    cadena += ",";
                }
            }
        }

        // quita la ultima coma
        if (cadena.length() > 1) {
            cadena = cadena.substring(0, cadena.length() - 1);
        }

        txtFalla.setText(cadena);

        cadena = "";

        // Same text pattern for resolutions, looked up by idResolutionType, with the label from
        // RelSubResolucion for otherField entries.
        List<RelTipoResolucion> list_rel_res = data.select(RelTipoResolucion.class, new Condition("idTrabajo=" + mVisitWiMax.getIdTrabajo()));
        for (RelTipoResolucion rel : list_rel_res) {

            Resolucion resolucion = data.selectFirst(Resolucion.class, new Condition("idResolutionType=" + rel.getIdResolucion()));
            if (resolucion != null) {
                cadena += " " + resolucion.getResolutionType();
                if (resolucion.isOtherField()) {
                    RelSubResolucion relSubTipoRes = data.selectFirst(RelSubResolucion.class, new Condition("idTrabajo=" + mVisitWiMax.getIdTrabajo() + " AND idResolucion=" + resolucion.getIdResolutionType()));
                    if (relSubTipoRes != null) {
                        cadena += " (" + relSubTipoRes.getLabelField() + "),";
                    } else {
                        cadena += ",";
                    }
                } else {
                    cadena += ",";
                }
            }
        }

        // An empty result, with no linked rows, has length 0 and is left as is; otherwise the last
        // character, the trailing comma, is dropped.
        if (cadena.length() > 1) {
            cadena = cadena.substring(0, cadena.length() - 1);
        }
        txtResolucion.setText(cadena);

        // Equipment rows are built only when a CPE change is flagged; the checkbox label is also
        // switched to the "yes" string.
        if (mVisitWiMax.isCambioCPE()) {

            cbxCambios.setChecked(true);
            cbxCambios.setText(getActivity().getResources().getString(R.string.si));
            llenarEquipo(data);
        }

        // BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
        // image view empty instead of failing.
        Bitmap bitmap = BitmapFactory.decodeFile(mVisitWiMax.getRutaForoEstadoSenFin());
        imgFotoEstadoFin.setImageBitmap(bitmap);
        bitmap = BitmapFactory.decodeFile(mVisitWiMax.getRutaFotoEstadoSenIni());
        imgFotoEstadoIni.setImageBitmap(bitmap);

        txtNombreCliente.setText(mVisitWiMax.getNomCliente());
        txtCorreoCliente.setText(mVisitWiMax.getCorreoCliente());
        txtCiCliente.setText(mVisitWiMax.getCiCliente());

        // Without a signature the reason text is shown and the image hidden; with one, the stored
        // bitmap is shown and the reason hidden.
        if (!mVisitWiMax.isFirmaCliente()) {
            txtDesNoFirma.setText(mVisitWiMax.getDesFirma());
            imgFirmaCliente.setVisibility(View.GONE);
        } else {
            txtDesNoFirma.setVisibility(View.GONE);
            imgFirmaCliente.setImageBitmap(mVisitWiMax.getBmFirmaCliente());
        }

        txtNombreUsuario.setText(mUsuario.getNomUsuario() + " " + mUsuario.getApeUsuario());
        txtCiUsuario.setText(mUsuario.getCiUsuario());
        txtGrupoUsuario.setText(mUsuario.getGruUsuario());

        txtLatitud.setText(mVisitWiMax.getLatitud());
        txtLongitud.setText(mVisitWiMax.getLongitud());

        // The countdown is hidden because the visit is already closed.
        txtTiempoRestante.setVisibility(View.GONE);

        // Opens a second connection of its own to load photo rows; the caller's connection stays
        // open meanwhile.
        verificarFotografias();

        txtFechaActual.setText(mVisitWiMax.getFechaFinalizacion());

        // All three checkboxes only display the stored state, so they are disabled.
        cbxCambios.setEnabled(false);
        cbxFinalizado.setEnabled(false);
        cbxRechazado.setEnabled(false);
    }

    /**
     * Adds one row per picked-up device, pairing it with its replacement. The row number starts at
     * 1.
     */
    private void llenarEquipo(VivaATT_DB data) throws EjecutionDBExcepcion {
        int cont = 1;
        // Clearing first keeps the rows from being duplicated if this runs again.
        lnlCampoDetalleCambioCPE.removeAllViews();

        for (EquiposCPE equipo : lEquipoSeRecoge) {
            // The replacement device is found through the removed device's idNuevoEquipo.
            EquiposCPE mEquipo = data.selectFirst(EquiposCPE.class,
                    new Condition("idEquipoCpe=" + equipo.getIdNuevoEquipo()));

            // cont starts at 1, so cont - 1 gives a zero-based position; the row shows position +
            // 1.
            lnlCampoDetalleCambioCPE.addView(
                    adicionarItemTarifadorActualAnterior(cont - 1, equipo, mEquipo));
            cont++;
        }

    }


    /**
     * Inflates one read-only row. The SR fields show the removed device (MAC, serial, problem) and
     * the SD fields show the new one.
     */
    public ViewGroup adicionarItemTarifadorActualAnterior(int position, EquiposCPE anterior,
                                                          EquiposCPE equipoActual) {

        // Inflated without a parent; the layout params come from the container when llenarEquipo
        // adds the row.
        ViewGroup vi = (ViewGroup) ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_sr_sd_cpe, null);

        final EditText edtMacSR = (EditText) vi.findViewById(R.id.edtMacSRItemCPE),
                edtMacSD = (EditText) vi.findViewById(R.id.edtMacSDItemCPE),
                edtSerialSR = (EditText) vi.findViewById(R.id.edtSerialSRItemCPE),
                edtSerialSD = (EditText) vi.findViewById(R.id.edtSerialSDItemCPE),
                edtProblema = (EditText) vi.findViewById(R.id.edtProblemaSRItemCPE);

        final TextView txtNumTarifador = (TextView) vi.findViewById(R.id.txtNumItemCPE);

        final Button btnEliminar = (Button) vi.findViewById(R.id.btnEliminarItemCPE);

        // The delete button is hidden because rows here cannot be edited.
        btnEliminar.setVisibility(View.GONE);

        // The addition runs before the concatenation, so position 0 gives 1 and then "1".
        txtNumTarifador.setText(position + 1 + "");

        edtMacSR.setText(anterior.getMac());
        edtMacSD.setText(equipoActual.getMac());
        edtSerialSR.setText(anterior.getSerial());
        edtSerialSD.setText(equipoActual.getSerial());
        edtProblema.setText(anterior.getProblema());

        edtMacSR.setEnabled(false);
        edtMacSD.setEnabled(false);
        edtSerialSR.setEnabled(false);
        edtSerialSD.setEnabled(false);
        edtProblema.setEnabled(false);

        return vi;

    }

    /**
     * Reloads the photo lists from the database, using its own connection, and fills the gallery
     * or hides its section.
     */
    public void verificarFotografias() {

        ruta_imagenes = new ArrayList<>();
        listaRutaImagenes = new ArrayList<>();
        VivaATT_DB data = new VivaATT_DB(getActivity());
        try {
            data.connect();
            // Rows are matched by form type 3, this visit's id and this job's id.
            List<Fotografias> list_fotos = data.select(Fotografias.class, new Condition("tipoForm=3 AND idForm="
                    + mVisitWiMax.getIdVisitWiMax() + " AND idTrab=" + mTrabajo.getId_trabajo()));
            // Rows whose file no longer exists are skipped. If every file is missing, the gallery
            // still gets an empty array and the section stays visible; it is hidden only when no
            // rows exist at all.
            if (list_fotos.size() > 0) {
                for (Fotografias item : list_fotos) {
                    File file = new File(item.getRutaFoto());
                    if (file.exists()) {
                        ruta_imagenes.add(file);

                        PathCommet pathCommet = new PathCommet();
                        pathCommet.setComment("");
                        pathCommet.setPathImage(item.getRutaFoto());
                        listaRutaImagenes.add(pathCommet);
                    }
                }
                cargarGaleriaAmbiente();
            } else {
                lnlCampoFotografias.setVisibility(View.GONE);
            }
        } catch (EjecutionDBExcepcion e) {
            e.printStackTrace();
        } finally {
            data.close();
        }

    }

    /**
     * Copies ruta_imagenes into imagenes and sets a fresh adapter, so the gallery always reflects
     * the latest list; a tap opens the dialog at that index.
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
     * Opens the image dialog on the tapped photo. The dialog's listener either accepts a new image
     * set or just closes.
     */
    public void verDialogImagen(int position) {

        mListenerImagenes = new OnListenerImagenes() {

            @Override
            public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommets, boolean isChange) {

                // Compares each old path with every returned file. Example: old a, b, c and
                // returned a, c mark only b, whose comment is added to listEliminarfoto.
                for (PathCommet ruta : listaRutaImagenes) {
                    boolean eliminarFoto = true;

                    for (int i = 0, dim = imagenesNuevas.length; i < dim; i++) {
                        if (ruta.getPathImage().equals(imagenesNuevas[i].getAbsolutePath())) {
                            eliminarFoto = false;
                        }

                    }

                    if (eliminarFoto) {
                        listEliminarfoto.add(ruta.getComment());
                    }
                }

                // The returned array becomes the current set, and both lists are rebuilt from it
                // with empty comments, so all three stay in step.
                imagenes = new File[imagenesNuevas.length];
                imagenes = imagenesNuevas;

                ruta_imagenes = new ArrayList<File>();

                int limit = imagenesNuevas.length;
                listaRutaImagenes = new ArrayList<PathCommet>();
                for (int i = 0; i < limit; i++) {
                    ruta_imagenes.add(imagenes[i]);

                    PathCommet pathCommet = new PathCommet();
                    pathCommet.setComment("");
                    pathCommet.setPathImage(imagenes[i].getAbsolutePath());

                    listaRutaImagenes.add(pathCommet);
                }

                // The dialog is closed before the gallery is rebuilt with the new array; the
                // listener is then released.
                dglFotos.cancel();
                cargarGaleriaAmbiente();
                mListenerImagenes = null;
            }

            @Override
            public void onCerrar(boolean isChange) {
                dglFotos.cancel();

                mListenerImagenes = null;
            }
        };
        // The dialog receives the current array and path list and opens at the tapped position.
        dglFotos = new DialogImagen(getActivity(), imagenes, position, mListenerImagenes,
                false, listaRutaImagenes, false);
        dglFotos.show();
    }

    /**
     * Fills the rejected layout: hides the finished-only sections, builds the unrelated-events
     * text, and shows the signature, technician, location and photos with the checkboxes locked.
     */
    public void completarDatosRechazado(VivaATT_DB data) throws EjecutionDBExcepcion {

        mUsuario = UtilUsuario.recuperarUsuario(getActivity());

        // Failures, equipment change, signal photos and resolution apply only to finished visits.
        lnlCampoFallas.setVisibility(View.GONE);
        lnlCampoDetalleCambioCPE.setVisibility(View.GONE);
        lnlCampoFotoEstadoSen.setVisibility(View.GONE);
        lnlCampoResolucion.setVisibility(View.GONE);
        lnlCampoCambioEquipoDetalle.setVisibility(View.GONE);

        mUsuario = UtilUsuario.recuperarUsuario(getActivity());

        lnlCampoEventosAjenos.setVisibility(View.VISIBLE);

        cbxFinalizado.setChecked(false);
        cbxRechazado.setChecked(true);
        String cadena = "";

        // Same text pattern as failures. The sub-type label is looked up by the relation's job id
        // and event id, and a missing event row adds nothing.
        List<RelTipoEvenoAjeno> list_rel_evento_ajeno = data.select(RelTipoEvenoAjeno.class,
                new Condition("idTrabajo=" + mVisitWiMax.getIdTrabajo()));
        for (RelTipoEvenoAjeno rel : list_rel_evento_ajeno) {

            EventosAjenos Evento = data.selectFirst(EventosAjenos.class,
                    new Condition("id_non_system_failure=" + rel.getIdProblemaAjeno()));
            Log.i("falla", String.valueOf(Evento));
            Log.i("rel", rel.toString());
            if (Evento != null) {
                cadena += " " + Evento.getNon_system_failure();
                if (Evento.isOtherField()) {
                    RelSubTipoEventoAjeno relSubTipoEventoAjeno = data.selectFirst(RelSubTipoEventoAjeno.class,
                            new Condition("idTrabajo=" + rel.getIdTrabajo() + " AND idEventoAjeno=" + rel.getIdProblemaAjeno()));
                    List<RelSubTipoEventoAjeno> rellisrt = data.select(RelSubTipoEventoAjeno.class);
                    for (RelSubTipoEventoAjeno ajeno : rellisrt) {
                        Log.i("releve", ajeno.toString());

                    }
                    if (relSubTipoEventoAjeno != null) {
                        cadena += " (" + relSubTipoEventoAjeno.getLabelField() + "),";
                    } else {
                        cadena += ",";
                    }
                } else {
                    cadena += ",";
                }
            }
        }

        if (cadena.length() > 1) {
            cadena = cadena.substring(0, cadena.length() - 1);
        }

        txtEventoAjeno.setText(cadena);
        txtNombreCliente.setText(mVisitWiMax.getNomCliente());
        txtCiCliente.setText(mVisitWiMax.getCiCliente());
        txtCorreoCliente.setText(mVisitWiMax.getCorreoCliente());

        // There are three outcomes: a signature shows its bitmap; no signature with a reason other
        // than the "not applicable" string shows that reason; a "not applicable" reason hides the
        // whole user item section.
        if (!mVisitWiMax.isFirmaCliente()) {
            if (!mVisitWiMax.getDesFirma().equals(getActivity().getResources().getString(R.string.no_aplica))) {
                imgFirmaCliente.setVisibility(View.GONE);
                txtDesNoFirma.setText(mVisitWiMax.getDesFirma());
            } else {
                lnlCampoUsuarioItem.setVisibility(View.GONE);
            }

        } else {
            txtDesNoFirma.setVisibility(View.GONE);
            imgFirmaCliente.setImageBitmap(mVisitWiMax.getBmFirmaCliente());
        }
        txtNombreUsuario.setText(mUsuario.getNomUsuario() + " " + mUsuario.getApeUsuario());
        txtCiUsuario.setText(mUsuario.getCiUsuario());
        txtGrupoUsuario.setText(mUsuario.getGruUsuario());

        txtLatitud.setText(mVisitWiMax.getLatitud());
        txtLongitud.setText(mVisitWiMax.getLongitud());

        txtTiempoRestante.setVisibility(View.GONE);

        verificarFotografias();

        txtFechaActual.setText(mVisitWiMax.getFechaFinalizacion());

        cbxCambios.setEnabled(false);
        cbxFinalizado.setEnabled(false);
        cbxRechazado.setEnabled(false);
    }

    /**
     * First step of sending. It stops with a toast when there is no connection. On a slow link it
     * asks for an extra confirmation before going on to verificarEnvio.
     */
    private void verificarConexion() {
        if (VerificarInternet.verificaConexion(getActivity(), true)) {
            // con conexion lenta se pide confirmacion antes de enviar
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
                        verificarEnvio();
                    }
                };

                // Cancelling only closes the dialog; accepting moves on to the normal send
                // confirmation, so a slow link shows two dialogs in a row.
                dlgInf = new DialogInformacion(getActivity(), "Advertencia",
                        "Actualmente esta con se\u00f1al 2G, desea enviar los datos", "Cancelar", "Enviar", false,
                        mListenerDialogInf, false);
                dlgInf.show();
            } else {
                verificarEnvio();
            }
        } else {
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second step of sending. It checks the connection again, since it may have dropped while the
     * first dialog was open, then asks to confirm the send.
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
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Final step of sending. It runs SendVisitWimax for this visit and job and routes the result
     * to handlerMensaje.
     */
    public void actulizarLista() {
        if (VerificarInternet.verificaConexion(getActivity(), true)) {
            mAuditoriaEnviado = new OnListenerTrabajoEnviado() {

                @Override
                public void onEnviado(TipoMensaje tipo) {
                    // Only the enum name travels in the message; handleMessage turns it back into
                    // the constant with valueOf.
                    Message message = new Message();
                    message.obj = tipo.name();
                    handlerMensaje.sendMessage(message);

                    mAuditoriaEnviado = null;
                }
            };

            // The sender is reset, given the activity and the visit and job ids, and only then
            // executed, so this setup order comes before executeEnvio.
            SendVisitWimax enviarAuditoria = new SendVisitWimax();
            enviarAuditoria.reset();
            enviarAuditoria.setActivity(getActivity());
            enviarAuditoria.setVariablesIntalacion(mVisitWiMax.getIdVisitWiMax(),mTrabajo.getId_trabajo());
            enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);
        } else {
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with the no-argument constructor on the thread building the fragment, so
     * handleMessage runs on that thread's looper and can safely touch views there.
     */
    Handler handlerMensaje = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            String nombreTipo = (String) msg.obj;

            // valueOf needs an exact constant name; the only sender here passes tipo.name(), which
            // always matches.
            TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
            // When the fragment is no longer attached, no toast is shown. A successful send still
            // refreshes the parent list, and every other result is dropped.
            if (getActivity() == null) {
                if (tipo == TipoMensaje.AUDITADO)
                    ActivityDetalleForm.actualizar();
                return;
            }

            switch (tipo) {

                case AUDITADO:

                    Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();

                    if (mAuditoriaEnviado != null) {
                        mAuditoriaEnviado.onEnviado(tipo);
                    }

                    Log.i("TIPO", nombreTipo);

                    actualizar();
                    break;
                case SIN_SESSION:
                    Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case ENVIADO_ERROR:
                    Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
                    // An invalid-session error message asks the user to log in again; any other
                    // non-empty server message is shown in a dialog.
                    if (Conexion.MENSAJE_ERROR.equals("Sesi\u00f3n inv\u00e1lida")) {
                        Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
                                Toast.LENGTH_SHORT).show();
                    } else if(!Conexion.MENSAJE_ERROR.equals("")){

                        UtilUsuario.verDialogHora(getActivity(),Conexion.MENSAJE_ERROR);
                    }
                    break;
                case SERVIDOR_CAIDO:
                    Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
                    break;
                case SIN_INTERNET:
                    Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Refreshes the list in ActivityDetalleForm, then closes the hosting activity; it needs an
     * attached activity, which handleMessage checks before reaching here.
     */
    public void actualizar() {
        ActivityDetalleForm.actualizar();
        getActivity().finish();
    }
}
