/*
 * Shows the jobs stored on the device in an expandable list with three sections, and sends a tap
 * on a row to the screen that edits or displays that job's form. onCreate first puts up a loading
 * layout. When the launch flag asks for it, classifiers are downloaded and
 * handlerMensajeClasificadores swaps in the list once a result arrives; otherwise the list is
 * built at once. SetStandardGroups reads the local database into Group and Child objects, the
 * inner ExpandListAdapter draws them, and tiempoRestante colours each row by the hours left. The
 * options menu starts an update check, the map, login, or a two-dialog delete flow that ends by
 * rebuilding the list.
 */
package com.zenlavia.solutionviva.expandlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityDetalleForm;
import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.InstalacionWimax;
import com.zenlavia.solutionviva.database.InstalacionesForm;
import com.zenlavia.solutionviva.database.InstallLte;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.UtilDB;
import com.zenlavia.solutionviva.database.VisitLte;
import com.zenlavia.solutionviva.database.VisitasGeneral;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VisitasTP;
import com.zenlavia.solutionviva.database.VisitasVsatLD;
import com.zenlavia.solutionviva.database.VisitasWiMax;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoInstallLte;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
import com.zenlavia.solutionviva.database.dao.DaoVisitLte;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.DialogProgressCustom;
import com.zenlavia.solutionviva.dialog.DialogSeleccionEliminacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.CategoriaForm;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerActualizar;
import com.zenlavia.solutionviva.listener.OnListenerClasificadoresActualizado;
import com.zenlavia.solutionviva.listener.OnListenerEliminar;
import com.zenlavia.solutionviva.listener.OnListenerUsuario;
import com.zenlavia.solutionviva.listener.OnlistenerEliminacionTrabajo;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.Sesion;
import com.zenlavia.solutionviva.propuestamap.ActivityMap;
import com.zenlavia.solutionviva.request.DescargarClasificadores;
import com.zenlavia.solutionviva.request.RequestUpdate;
import com.zenlavia.solutionviva.util.UtilBorrarFormulario;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityExpandList extends SherlockActivity {
    /***
     * Atributos
     */
    private ExpandListAdapter ExpAdapter;
    /**
     * Sections built by SetStandardGroups, in the fixed order pending, waiting to send, and
     * finished or rejected. The same list is handed to ExpandListAdapter, and it is replaced on
     * every cargarLista call.
     */
    private ArrayList<Group> ExpListItems;
    /**
     * The ExpandableListView found in activity_main. It is only set once mostrarLista has switched
     * layouts, so cargarLista must not run before that.
     */
    private ExpandableListView ExpandList;
    /**
     * Per-classifier update flags. They come from the intent extras or the saved state, or from
     * the update check's listener. They are passed to DescargarClasificadores.setListActualizar
     * and written back in onSaveInstanceState.
     */
    private boolean[] actulizar_clasificadores_array;
    /**
     * When true, the classifiers are downloaded before the list is shown; when false, the list is
     * built at once. It is saved and restored together with the flag array.
     */
    private boolean actualizar_tab;
    /**
     * Time in milliseconds of the last back press, used by onBackPressed. Because it is static,
     * the value survives a new instance of this activity within the same process.
     */
    private static long back_pressed;
    /**
     * Message object reused by the update listener to pass a TipoMensaje to puente.
     */
    private Message msg;
    /**
     * Confirmation dialog of the delete flow. Its own listener cancels it, so it must be assigned
     * before the dialog can call back.
     */
    private DialogInformacion dlgInf;
    /**
     * Helper that runs the deletion. It is dropped again in onDeleteOk once the list has been
     * reloaded.
     */
    private UtilBorrarFormulario borrarForm;
    private OnListenerEliminar mlistenerRespuestaEli;
    /**
     * Jobs picked in the selection dialog. After a cancel or a finished deletion it is reset to an
     * empty list.
     */
    private List<Trabajos> mListEliminar;
    private OnlistenerEliminacionTrabajo mListenerEliminacionTrabajo;
    private OnListenerDialogInf mListenerDialogInf;
    /**
     * Request URL for the update check. verificarActualizaciones rebuilds it on every call.
     */
    private String urlCondition;
    private OnListenerUsuario mListenerUsuario;
    private OnListenerClasificadoresActualizado mListenerClasificadores;
    private boolean actualizarTab;
    private DialogSeleccionEliminacion dlgEliminacion;
    private DialogProgressCustom dlp;
    /**
     * Message view inside the loading layout. It is only on screen while prueba_cargando is the
     * content view, because mostrarLista replaces the whole layout.
     */
    private TextView txtMensaje;
    private String filtro;
    private boolean[] listActualizarCla;
    private int tipoActualizacion;
    /***
     * Metodo para mostrar el mensaje al momento de actualizar los clasificadores
     */
    Handler handlerMensajeClasificadores = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The sender puts the enum's name (a String) in obj, not the enum itself. valueOf
            // turns it back into the enum, and a name that is not a TipoMensaje constant would
            // throw IllegalArgumentException.
            String nombreTipo = (String)msg.obj;
            TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
            switch (tipo){
                case GUARDADO:{
                    // Only a GUARDADO result records the update date, so the stored date moves
                    // forward only when the classifiers were saved.
                    Toast.makeText(ActivityExpandList.this,R.string.actualizacion_existosa,Toast.LENGTH_SHORT).show();
                    actualizarFechaActualizacion();
                    mostrarLista();
                    break;
                }case SERVIDOR_CAIDO:{
                    Toast.makeText(ActivityExpandList.this, R.string.servidor_caido,Toast.LENGTH_SHORT).show();
                    mostrarLista();
                    break;
                }case SIN_INTERNET:{
                    Toast.makeText(ActivityExpandList.this, R.string.sin_internet,Toast.LENGTH_SHORT).show();
                    mostrarLista();
                    break;
                }case ENVIADO_ERROR:{
                    // Matched by exact text: only a message equal to "Sesión inválida" gets the
                    // login toast, and then the list is shown.
                    if(Conexion.MENSAJE_ERROR.equals("Sesión inválida")){
                        Toast.makeText(ActivityExpandList.this,R.string.debe_iniciar_sesion,Toast.LENGTH_SHORT).show();
                    }else{
                        // Any other error text that contains "versión" takes the early break
                        // below, so the loading layout stays up. All other texts fall through to
                        // mostrarLista.
                        boolean presencia = Conexion.MENSAJE_ERROR.contains("versión");
                        if(presencia){
                            Toast.makeText(ActivityExpandList.this,Conexion.MENSAJE_ERROR,Toast.LENGTH_SHORT).show();
                            // A version message keeps the loading layout up, which is why
                            // txtMensaje can still show the message here.
                            txtMensaje.setText(Conexion.MENSAJE_ERROR);
                            // Clearing the shared static text means later reads of
                            // Conexion.MENSAJE_ERROR, here or in puente, no longer see this
                            // message unless it is set again.
                            Conexion.MENSAJE_ERROR = "";
                            break;
                        }
                    }
                    mostrarLista();
                    break;
                }case CANCELADO:{
                    // A cancelled download shows the list built from whatever is already stored,
                    // without a toast.
                    mostrarLista();
                    break;
                }default:{
                    // Any other message type is ignored, and the loading layout stays on screen.
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        // The theme is set before any setContentView call, so the views inflated afterwards use
        // it.
        setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
        // The home arrow is handled in onOptionsItemSelected, where android.R.id.home closes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleColor(getResources().getColor(R.color.viva_fond_title_principal_form));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#414244")));

        // The loading layout comes first. mostrarLista later replaces it with activity_main,
        // either here directly or from the handler once a download ends.
        setContentView(R.layout.prueba_cargando);
        txtMensaje = (TextView)findViewById(R.id.txtMensaje);

        // On first launch the flags come from the intent, so the activity must be started with
        // extras; a null getExtras() would throw here. After recreation they come from the bundle
        // written in onSaveInstanceState.
        if(savedInstanceState == null){
            actulizar_clasificadores_array = getIntent().getExtras().getBooleanArray(Conexion.str_ACTUALIZAR_CLASIFICADORES_ARRAY);
            actualizar_tab = getIntent().getExtras().getBoolean(Conexion.str_ACTUALIZAR_TAB);
        }else{
            actulizar_clasificadores_array = savedInstanceState.getBooleanArray(Conexion.str_ACTUALIZAR_CLASIFICADORES_ARRAY);
            actualizar_tab = savedInstanceState.getBoolean(Conexion.str_ACTUALIZAR_TAB);
        }

        // The flag is not cleared here, so an activity recreated while it is still true starts the
        // download again.
        if(actualizar_tab){
            actualizarClasificadores();
        }else{
            mostrarLista();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps both flags across recreation, for example a rotation, so onCreate can restore them
        // from the bundle.
        super.onSaveInstanceState(outState);
        outState.putBooleanArray(Conexion.str_ACTUALIZAR_CLASIFICADORES_ARRAY, actulizar_clasificadores_array);
        outState.putBoolean(Conexion.str_ACTUALIZAR_TAB, actualizar_tab);
    }
    /***
     * Cargar formularios en la lista
     */
    public void cargarLista() {
        // Builds a new adapter on every call, so the list always matches the current database
        // rows. It requires ExpandList to be set already, which mostrarLista does just before
        // calling this.
        ExpListItems = SetStandardGroups();
        ExpAdapter = new ExpandListAdapter(ActivityExpandList.this,ExpListItems);
        ExpandList.setAdapter(ExpAdapter);
    }
    /***
     * Seleccionar datos de los trabajos
     */
    public ArrayList<Group> SetStandardGroups() {
        ArrayList<Group> list = new ArrayList<Group>();
        VivaATT_DB data = new VivaATT_DB(this);
        try {
            data.connect();
            // The loop index chooses the section: 0 is pending, 1 is waiting to send, 2 is
            // finished or rejected. Each group is added only after its case has finished.
            for (int i = 0; i < 3; i++) {
                Group gru = new Group();
                switch (i) {
                    case 0: {
                        gru.setName(EstadoForm.PENDIENTE.name());
                        ArrayList<Child> ch_list = new ArrayList<Child>();
                        // The stored state column holds the EstadoForm ordinal, so reordering the
                        // enum constants would change which rows match. enabled=1 leaves out
                        // disabled jobs.
                        List<Trabajos> lista_trab = data.select(Trabajos.class,
                                new Condition("estadoTrab=" + EstadoForm.PENDIENTE.ordinal() + " AND enabled=1"));
                        // The number shown in the section header is the number of rows fetched,
                        // not the number of children that get built.
                        gru.setCantidad(lista_trab.size());
                        Child ch;
                        for (Trabajos trabajo : lista_trab) {
                            List<Trabajos> tra = data.select(Trabajos.class,
                                    new Condition("estadoTrab=" + EstadoForm.PENDIENTE.ordinal()));
                            ch = new Child();
                            Log.e("trabajoREV",trabajo.toString());
                            // The consumption entity type fills both the name and the address
                            // field. The adapter shows the name and puts the code and tac on the
                            // second line.
                            ch.setName(trabajo.getConsumptionEntityType());
                            ch.setDir(trabajo.getConsumptionEntityType());
                            ch.setId_trab(trabajo.getId_trabajo());
                            // The value is round-tripped through its string form, so it must print
                            // as a plain integer. For example 7 becomes "7" and then 7; anything
                            // else throws NumberFormatException.
                            ch.setTipo_formulario(Integer.parseInt(String.valueOf(trabajo.getId_tipo_formulario())));
                            ch.setTac(trabajo.getTac());
                            Log.e("TRABAJO",trabajo.toString());
                            // The stored type name must match a TipoFormulario constant. If it
                            // does not, IllegalArgumentException is thrown, which the
                            // EjecutionDBExcepcion handler does not catch.
                            TipoFormulario tipo = TipoFormulario.valueOf(trabajo.getNameTipoForm());
                            ch.setName_tipo_formulario(tipo.name());
                            // The action comes from tacAction first. Some cases below replace it,
                            // or replace a null with a default category.
                            ch.setActionForm(trabajo.getTacAction());
                            // The start date and the maximum hours are used by tiempoRestante to
                            // place the deadline.
                            ch.setFechaFinal(trabajo.getStartDate());
                            ch.setMaxHora(trabajo.getMaxHourAtention());
                            // Each type reads its first form record for this job from its own
                            // table and shows that record's idCod. When no record exists the code
                            // becomes "". A type missing from this switch leaves the code unset,
                            // and the adapter treats null like "".
                            switch (tipo) {
                                case TELPU_INSTALACION:
                                    InstalacionesForm instalacion = data.selectFirst(InstalacionesForm.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (instalacion != null) {
                                        ch.setNumeroBolPro(instalacion.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case TELPU_VISITA_TECNICA:
                                    // This table is keyed by idTrab, unlike the other form tables,
                                    // which use idTrabajo.
                                    VisitasTP visit = data.selectFirst(VisitasTP.class,
                                            new Condition("idTrab=" + trabajo.getId_trabajo()));
                                    if (visit != null) {
                                        ch.setNumeroBolPro(visit.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case WIMAX_VISITA_TECNICA:
                                    VisitasWiMax visitW = data.selectFirst(VisitasWiMax.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitW != null) {
                                        ch.setNumeroBolPro(visitW.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case WIMAX_INSTALACION:
                                    Log.i("tac action",trabajo.getTacAction() + "__ok");
                                    // A null tacAction is replaced by the INSTALACIÓN category, so
                                    // the adapter's CategoriaForm.valueOf on WIMAX rows always
                                    // gets a name.
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    } else {
                                        ch.setActionForm(CategoriaForm.INSTALACIÓN.name());
                                    }
                                    InstalacionWimax instW = data.selectFirst(InstalacionWimax.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (instW != null) {
                                        ch.setNumeroBolPro(instW.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case VSAT_LD_VISITA_TECNICA:
                                    VisitasVsatLD visitVsatLd = data.selectFirst(VisitasVsatLD.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitVsatLd != null) {
                                        ch.setNumeroBolPro(visitVsatLd.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case LD_GSM_VISITA_TECNICA:
                                    VisitasLDGSM visitLdGsm = data.selectFirst(VisitasLDGSM.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitLdGsm != null) {
                                        ch.setNumeroBolPro(visitLdGsm.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case MOVIL_VISITA_TECNICA:
                                    VisitasMovil visitM = data.selectFirst(VisitasMovil.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitM != null) {
                                        ch.setNumeroBolPro(visitM.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case GENERAL:
                                    VisitasGeneral visitG = data.selectFirst(VisitasGeneral.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitG != null) {
                                        ch.setNumeroBolPro(visitG.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case IFIXED_INSTALACION:
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    } else {
                                        ch.setActionForm(CategoriaForm.INSTALACIÓN.name());
                                    }
                                    InstallLte installLte = data.selectFirst(InstallLte.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (installLte != null) {
                                        ch.setNumeroBolPro(installLte.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case IFIXED_VISITA_TECNICA:
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    } else {
                                        ch.setActionForm(CategoriaForm.INSTALACIÓN.name());
                                    }
                                    // Here a null action becomes INSTALACIÓN; the waiting-to-send
                                    // section uses RECLAMO for the same type.
                                    VisitLte visitLte = data.selectFirst(VisitLte.class, new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitLte != null) {
                                        ch.setNumeroBolPro(visitLte.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                // The verify type reads its code from the InstallLte table, the
                                // same table used by the install type.
                                case IFIXED_VERIFY:
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    }else {
                                        ch.setActionForm(CategoriaForm.VERIFY.name());
                                    }
                                    InstallLte checkForm = data.selectFirst(InstallLte.class, new Condition("idTrabajo=" +trabajo.getId_trabajo()));
                                    if (checkForm != null){
                                        ch.setNumeroBolPro(checkForm.getIdCod());
                                    }else{
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                 case IFIXED_VERIFY_SALE:
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    }else {
                                        ch.setActionForm(CategoriaForm.VERIFY_SALE.name());
                                    }
                                     // The verify-sale type is the only type whose code comes from
                                     // the LteVerify table.
                                     LteVerify checkFormSale = data.selectFirst(LteVerify.class,
                                             new Condition("idTrabajo="+trabajo.getId_trabajo()));
                                     if (checkFormSale != null){
                                         ch.setNumeroBolPro(checkFormSale.getIdCod());
                                     }else{
                                         ch.setNumeroBolPro("");
                                     }
                                    break;
                            }
                            ch_list.add(ch);
                        }
                        gru.setItems(ch_list);
                        break;
                    }
                    case 1: {
                        // This section's name is literal text, not an EstadoForm name like the
                        // other two sections.
                        gru.setName("PENDIENTE DE ENVIO");
                        ArrayList<Child> ch_list = new ArrayList<Child>();
                        // Jobs in the EN_ESPERA state. Tapping one opens the detail screen with
                        // the connection-change flag set to true.
                        List<Trabajos> lista_trab = data.select(Trabajos.class,
                                new Condition("estadoTrab=" + EstadoForm.EN_ESPERA.ordinal() + " AND enabled=1"));
                        gru.setCantidad(lista_trab.size());
                        for (Trabajos trabajo : lista_trab) {
                            Child ch = new Child();
                            ch.setName(trabajo.getConsumptionEntityType());
                            ch.setDir(trabajo.getConsumptionEntityType());
                            ch.setId_trab(trabajo.getId_trabajo());
                            ch.setTipo_formulario(Integer.parseInt(String.valueOf(trabajo.getId_tipo_formulario())));
                            TipoFormulario tipo = TipoFormulario.valueOf(trabajo.getNameTipoForm());
                            ch.setName_tipo_formulario(tipo.name());
                            // The start date and hours are kept, so rows in this section are
                            // coloured by time left, as pending rows are.
                            ch.setFechaFinal(trabajo.getStartDate());
                            ch.setMaxHora(trabajo.getMaxHourAtention());
                            switch (tipo) {
                                case TELPU_INSTALACION:
                                    InstalacionesForm instalacion = data.selectFirst(InstalacionesForm.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (instalacion != null) {
                                        ch.setNumeroBolPro(instalacion.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case TELPU_VISITA_TECNICA:
                                    VisitasTP visit = data.selectFirst(VisitasTP.class,
                                            new Condition("idTrab=" + trabajo.getId_trabajo()));
                                    if (visit != null) {
                                        ch.setNumeroBolPro(visit.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case WIMAX_VISITA_TECNICA:
                                    VisitasWiMax visitW = data.selectFirst(VisitasWiMax.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitW != null) {
                                        ch.setNumeroBolPro(visitW.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case WIMAX_INSTALACION:
                                    Log.e("tac action",trabajo.getTacAction() + " __ok");
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    } else {
                                        ch.setActionForm(CategoriaForm.INSTALACIÓN.name());
                                    }
                                    InstalacionWimax instW = data.selectFirst(InstalacionWimax.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (instW != null) {
                                        ch.setNumeroBolPro(instW.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case VSAT_LD_VISITA_TECNICA:
                                    VisitasVsatLD visitVsatLd = data.selectFirst(VisitasVsatLD.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitVsatLd != null) {
                                        ch.setNumeroBolPro(visitVsatLd.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case LD_GSM_VISITA_TECNICA:
                                    VisitasLDGSM visitLdGsm = data.selectFirst(VisitasLDGSM.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitLdGsm != null) {
                                        ch.setNumeroBolPro(visitLdGsm.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case MOVIL_VISITA_TECNICA:
                                    VisitasMovil visitM = data.selectFirst(VisitasMovil.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitM != null) {
                                        ch.setNumeroBolPro(visitM.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case GENERAL:
                                    VisitasGeneral visitG = data.selectFirst(VisitasGeneral.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitG != null) {
                                        ch.setNumeroBolPro(visitG.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case IFIXED_INSTALACION:
                                    Log.i("tac action",trabajo.getTacAction() + " __ok");
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    } else {
                                        ch.setActionForm(CategoriaForm.INSTALACIÓN.name());
                                    }
                                    InstallLte installLte = data.selectFirst(InstallLte.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (installLte != null) {
                                        ch.setNumeroBolPro(installLte.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case IFIXED_VISITA_TECNICA:
                                    Log.i("tac action",trabajo.getTacAction() + " __ok");
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    } else {
                                        // In this section a null action on the LTE visit type
                                        // defaults to RECLAMO.
                                        ch.setActionForm(CategoriaForm.RECLAMO.name());
                                    }
                                    VisitLte visitLte = data.selectFirst(VisitLte.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitLte != null) {
                                        ch.setNumeroBolPro(visitLte.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case IFIXED_VERIFY:
                                    Log.i("tac action",trabajo.getTacAction() + " __ok");
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    }else {
                                        ch.setActionForm(CategoriaForm.VERIFY.name());
                                    }
                                    InstallLte checkForm = data.selectFirst(InstallLte.class, new Condition("idTrabajo=" +trabajo.getId_trabajo()));
                                    if (checkForm != null){
                                        ch.setNumeroBolPro(checkForm.getIdCod());
                                    }else{
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case IFIXED_VERIFY_SALE:
                                    Log.i("tac action",trabajo.getTacAction() + " __ok");
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    }else {
                                        ch.setActionForm(CategoriaForm.VERIFY_SALE.name());
                                    }
                                    LteVerify checkFormSale = data.selectFirst(LteVerify.class,
                                            new Condition("idTrabajo="+trabajo.getId_trabajo()));
                                    if (checkFormSale != null){
                                        ch.setNumeroBolPro(checkFormSale.getIdCod());
                                    }else{
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                            }
                            // The tac is set after the switch here, while the pending section sets
                            // it before. Either way every child gets it.
                            ch.setTac(trabajo.getTac());
                            ch_list.add(ch);
                        }
                        gru.setItems(ch_list);
                        break;
                    }
                    case 2: {
                        // The header joins the two state names with " - ", because this section
                        // lists both states.
                        gru.setName(EstadoForm.FINALIZADO.name() + " - " + EstadoForm.RECHAZADO.name());
                        ArrayList<Child> ch_list = new ArrayList<Child>();
                        List<Trabajos> lista_trab = data.select(Trabajos.class,
                                new Condition("(estadoTrab=" + EstadoForm.FINALIZADO.ordinal() + " OR estadoTrab=" + EstadoForm.RECHAZADO.ordinal() + ") AND enabled=1"));
                        gru.setCantidad(lista_trab.size());
                        for (Trabajos trabajo : lista_trab) {
                            Child ch = new Child();
                            ch.setName(trabajo.getConsumptionEntityType());
                            ch.setDir(trabajo.getConsumptionEntityType());
                            ch.setId_trab(trabajo.getId_trabajo());
                            ch.setTipo_formulario(Integer.parseInt(String.valueOf(trabajo.getId_tipo_formulario())));
                            TipoFormulario tipo = TipoFormulario.valueOf(trabajo.getNameTipoForm());
                            ch.setName_tipo_formulario(tipo.name());
                            // The empty date and hours make tiempoRestante return early with the
                            // neutral icon, and no hour count is ever parsed for this section.
                            ch.setFechaFinal("");
                            ch.setMaxHora("");
                            switch (tipo) {
                                case TELPU_INSTALACION:
                                    InstalacionesForm instalacion = data.selectFirst(InstalacionesForm.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (instalacion != null) {
                                        ch.setNumeroBolPro(instalacion.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case TELPU_VISITA_TECNICA:
                                    VisitasTP visit = data.selectFirst(VisitasTP.class,
                                            new Condition("idTrab=" + trabajo.getId_trabajo()));
                                    if (visit != null) {
                                        ch.setNumeroBolPro(visit.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case WIMAX_VISITA_TECNICA:
                                    VisitasWiMax visitW = data.selectFirst(VisitasWiMax.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitW != null) {
                                        ch.setNumeroBolPro(visitW.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case WIMAX_INSTALACION:
                                    Log.i("tac action",trabajo.getTacAction() + " __ok");
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    } else {
                                        ch.setActionForm(CategoriaForm.INSTALACIÓN.name());
                                    }
                                    InstalacionWimax instW = data.selectFirst(InstalacionWimax.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (instW != null) {
                                        ch.setNumeroBolPro(instW.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case VSAT_LD_VISITA_TECNICA:
                                    VisitasVsatLD visitVsatLd = data.selectFirst(VisitasVsatLD.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitVsatLd != null) {
                                        ch.setNumeroBolPro(visitVsatLd.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case LD_GSM_VISITA_TECNICA:
                                    VisitasLDGSM visitLdGsm = data.selectFirst(VisitasLDGSM.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitLdGsm != null) {
                                        ch.setNumeroBolPro(visitLdGsm.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case MOVIL_VISITA_TECNICA:
                                    VisitasMovil visitM = data.selectFirst(VisitasMovil.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitM != null) {
                                        ch.setNumeroBolPro(visitM.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case GENERAL:
                                    VisitasGeneral visitG = data.selectFirst(VisitasGeneral.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    // Only in this section are GENERAL rows renamed to the enum
                                    // name instead of the entity type.
                                    ch.setName(TipoFormulario.GENERAL.name());
                                    if (visitG != null) {
                                        ch.setNumeroBolPro(visitG.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case IFIXED_INSTALACION:
                                    Log.i("tac action",trabajo.getTacAction() + " __ok");
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    } else {
                                        ch.setActionForm(CategoriaForm.INSTALACIÓN.name());
                                    }
                                    InstallLte installLte = data.selectFirst(InstallLte.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (installLte != null) {
                                        ch.setNumeroBolPro(installLte.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case IFIXED_VISITA_TECNICA:
                                    Log.i("tac action",trabajo.getTacAction() + " __ok");
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    } else {
                                        ch.setActionForm(CategoriaForm.INSTALACIÓN.name());
                                    }
                                    VisitLte visitLte = data.selectFirst(VisitLte.class,
                                            new Condition("idTrabajo=" + trabajo.getId_trabajo()));
                                    if (visitLte != null) {
                                        ch.setNumeroBolPro(visitLte.getIdCod());
                                    } else {
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case IFIXED_VERIFY:
                                    Log.i("tac action",trabajo.getTacAction() + " __ok");
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    }else {
                                        // In this section a null action on the verify type
                                        // defaults to INSTALACIÓN, not VERIFY.
                                        ch.setActionForm(CategoriaForm.INSTALACIÓN.name());
                                    }
                                    InstallLte checkForm = data.selectFirst(InstallLte.class, new Condition("idTrabajo=" +trabajo.getId_trabajo()));
                                    if (checkForm != null){
                                        ch.setNumeroBolPro(checkForm.getIdCod());
                                    }else{
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                                case IFIXED_VERIFY_SALE:
                                    Log.i("tac action",trabajo.getTacAction() + " __ok");
                                    if (trabajo.getTacAction() != null) {
                                        ch.setActionForm(trabajo.getTacAction());
                                    }else {
                                        ch.setActionForm(CategoriaForm.VERIFY_SALE.name());
                                    }
                                    LteVerify checkFormSale = data.selectFirst(LteVerify.class,
                                            new Condition("idTrabajo="+trabajo.getId_trabajo()));
                                    if (checkFormSale != null){
                                        ch.setNumeroBolPro(checkFormSale.getIdCod());
                                    }else{
                                        ch.setNumeroBolPro("");
                                    }
                                    break;
                            }
                            ch.setTac(trabajo.getTac());
                            ch_list.add(ch);
                        }
                        gru.setItems(ch_list);
                        break;
                    }
                }
                list.add(gru);
            }
        } catch (EjecutionDBExcepcion e) {
            // Only the database exception is caught. Parsing errors from valueOf or parseInt
            // propagate to the caller.
            e.printStackTrace();
        } finally {
            // The connection is closed on every path, including after a caught exception.
            data.close();
        }
        return list;
    }
    /***
     * Mostrar los datos en la lista
     */
    public void mostrarLista() {
        setContentView(R.layout.activity_main);
        ExpandList = (ExpandableListView) findViewById(R.id.exp_list);
        cargarLista();
    }
    /***
     * Guardar la fecha de actualizacion del ws
     */
     public void actualizarFechaActualizacion(){
         // The date comes from UtilFecha.fechaActual_ws, which is a separate call from the
         // fechaActual used for row colouring.
         UtilUsuario.guardarFechaActualizacion(this, UtilFecha.fechaActual_ws());
     }

    /**
     * Called by the form screens' listeners after an AUDITADO result, so the list reloads and
     * shows any new job states.
     */
    public void actualizar(){
        mostrarLista();
    }

    /**
     * Copies the stored session id into the static Conexion field before the download starts. The
     * listener posts the result through the handler instead of touching views, so the handling
     * runs on the handler's thread whatever thread the callback arrives on.
     */
    public void actualizarClasificadores(){

        Conexion.ID_SESSION_USUARIO = UtilUsuario.recuperarIdSession(this);
        if(actualizar_tab){
            mListenerClasificadores = new OnListenerClasificadoresActualizado() {
                @Override
                public void onActualizado(TipoMensaje tipo) {
                    // obj carries the enum's name as a String, because
                    // handlerMensajeClasificadores casts it to String. puente, by contrast,
                    // expects the enum itself.
                    Message message = new Message();
                    message.obj = tipo.name();
                    handlerMensajeClasificadores.sendMessage(message);
                }
            };
            DescargarClasificadores descargarClasificadores = new DescargarClasificadores();
            // The update flags are passed in before updateAllSorter runs, so the download knows
            // which classifiers to refresh.
            descargarClasificadores.setListActualizar(actulizar_clasificadores_array,this);
            descargarClasificadores.updateAllSorter(this,mListenerClasificadores);
        }else{
            // With the flag false there is nothing to download, so the list is shown directly.
            mostrarLista();
        }
    }

    /**
     * Opens the map screen on top of this one; the list stays in the back stack.
     */
    private void cargarMapa(){
        Intent intent = new Intent(this, ActivityMap.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu subMenu2 = menu.addSubMenu(getResources().getString(R.string.vacio));
        item = subMenu2.getItem();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        item.setIcon(R.drawable.ic_logo);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        SubMenu subMenu1 = menu.addSubMenu("");
        // These four titles are the ones compared in onOptionsItemSelected. Changing one of these
        // resources changes both sides together.
        subMenu1.add(getResources().getString(R.string.actualizar)).setIcon(R.drawable.ic_actualizar);
        subMenu1.add(getResources().getString(R.string.mi_ubicacion)).setIcon(R.drawable.ic_location_verde_png);
        subMenu1.add(getResources().getString(R.string.iniciar_sesion)).setIcon(R.drawable.ic_person);
        subMenu1.add(getResources().getString(R.string.eliminar)).setIcon(R.drawable.ic_elimimar);
        item = subMenu1.getItem();
        item.setIcon(R.drawable.ic_menu);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean seleccion = false;
        // The home arrow, enabled in onCreate, simply closes the activity.
        if(item.getItemId()==android.R.id.home){
            finish();
            seleccion = true;
        }else if(item.getTitle().equals(getResources().getString(R.string.actualizar))){
            verificarActualizaciones();
            seleccion = true;
        }else if(item.getTitle().equals(getResources().getString(R.string.mi_ubicacion))){
            cargarMapa();
            seleccion = true;
        }else if(item.getTitle().equals(getResources().getString(R.string.iniciar_sesion))){
            Sesion.IniciarSesion(this);
            seleccion = true;
        }else if(item.getTitle().equals(getResources().getString(R.string.eliminar))){
            eliminarFormularios();
            seleccion = true;
        }else if(item.getTitle().equals("Form. VSAT")){
            seleccion = true;
            showFormTest(CategoriaForm.RECLAMO, TipoFormulario.VSAT_LD_VISITA_TECNICA);
        }else if(item.getTitle().equals("Formulario LTE")){
            seleccion = true;
            // Asks which LTE test form to open before starting it.
            dialogSelectTestFom();
        }else{
            seleccion = super.onOptionsItemSelected(item);
        }
        return seleccion;
    }
    /***
     * Verificar si hay actulizaciones para los clasificadores
     */
    public void verificarActualizaciones() {
        String fecha = UtilUsuario.ultimUpdate(this);
        urlCondition = Conexion.UPDATES;
        // ultimUpdate must not return null, because equals is called on it. An empty date sends
        // the base URL with no date parameter.
        if (!fecha.equals("")){
            // The result is the base URL, then Conexion.str_COM, then the parameter name, then the
            // stored date, all joined as text.
            urlCondition = urlCondition + Conexion.str_COM + Conexion.str_ULTIMA_ACTUALIZACION + fecha;
        }
        mListenerUsuario = new OnListenerUsuario() {
            @Override
            public void onUsuarioIdentificado(Usuarios usuario,String idSession,boolean act_clasificadores,boolean[] isClas) {
                mListenerUsuario = null;
                // The server's flags replace the current ones and are saved later by
                // onSaveInstanceState. actualizarClasificadores then downloads only if
                // act_clasificadores is true; otherwise it just shows the list.
                actulizar_clasificadores_array = isClas;
                actualizar_tab = act_clasificadores;
                actualizarClasificadores();
            }

            @Override
            public void onUsuarioMensaje(TipoMensaje tipoMensaje) {
                Log.i("mensaje",tipoMensaje.name());
                mListenerUsuario = null;
                msg = new Message();
                // Here obj carries the TipoMensaje itself, matching the cast in puente.
                msg.obj = tipoMensaje;
                puente.sendMessage(msg);
            }
        };
        RequestUpdate update = new RequestUpdate();
        update.setUrkConexion(urlCondition);
        update.executeClasificadores(ActivityExpandList.this,mListenerUsuario);
    }
    /***
     * Mandar mensaje de advertencia al usuario
     */
    private Handler puente = new Handler() {
        public void handleMessage(Message msg) {
            TipoMensaje tipoMensaje = (TipoMensaje) msg.obj;
            switch (tipoMensaje) {
                case SERVIDOR_CAIDO:
                    Toast.makeText(ActivityExpandList.this, getResources().getString(R.string.servidor_caido), Toast.LENGTH_SHORT).show();
                    break;
                case SIN_INTERNET:
                    Toast.makeText(ActivityExpandList.this, getResources().getString(R.string.sin_internet), Toast.LENGTH_SHORT).show();
                    break;
                case REVISAR_DATOS:
                    // REVISAR_DATOS shows the shared error text as it is, which can be empty if it
                    // was cleared elsewhere.
                    Toast.makeText(ActivityExpandList.this, Conexion.MENSAJE_ERROR, Toast.LENGTH_SHORT).show();
                    break;
                case SIN_SESSION:
                    Toast.makeText(ActivityExpandList.this, getResources().getString(R.string.debe_iniciar_sesion), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /***
     * Colocar el estado de los formularios
     * @param fechaActual
     * @param fechaTrabajo
     * @param estado
     * @param maxHora
     */
    private void tiempoRestante(String fechaActual, String fechaTrabajo,ImageView estado,String maxHora) {

        // Rows with no start date, which includes every finished or rejected row, get the neutral
        // icon before anything is parsed.
        if(fechaTrabajo == null || fechaTrabajo.equals("")){
            estado.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_next_black));
            return;
        }

        String dateStart = fechaActual;
        String dateStop = fechaTrabajo;
        // maxHora is parsed outside the try block, so a null or non-numeric value throws
        // NumberFormatException instead of falling back to the neutral icon.
        dateStop = UtilFecha.sumarHorasFecha(Integer.parseInt(maxHora),dateStop);
        Log.i("fecha ini:fin",fechaActual + "  _  " + fechaTrabajo);
        Log.i("fecha dateStart--dateStop",dateStart + "  _  " + dateStop);

        //HH converts hour in 24 hours format (0-23), day calculation
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        // Both strings must follow the dd/MM/yyyy HH:mm pattern above. A ParseException is
        // printed and the row gets the neutral icon.
        Date d1 = null;
        Date d2 = null;

        try {
            d1 = format.parse(dateStart);
            d2 = format.parse(dateStop);
        } catch (ParseException e) {
            e.printStackTrace();
            estado.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_next_black));
            return;
        }

        //in milliseconds
        long diff = d2.getTime() - d1.getTime();

        // Integer division truncates toward zero. With 59 minutes left the result is 0 and the row
        // turns red; with 90 minutes left it is 1 and the row is orange.
        long diffHours = diff / (60 * 60 * 1000);
        Log.i("diffHours",diffHours + "");

        // Positive means the deadline is still ahead. The nested checks give green from 24 hours,
        // yellow from 12 to 23, and orange from 1 to 11.
        if(diffHours > 0){
            if (diffHours < 24 ){
                if(diffHours < 12){
                    estado.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_orange));
                }else{
                    estado.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_yellow));
                }
            }else{
                estado.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_green));
            }
        }else {
            // A deadline that has passed, or is less than one full hour away, shows red.
            estado.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_red));
        }
    }
    /***
     * Obtener el OnListener de la eliminacion de los formularios
     */
    private void eliminarFormularios(){
        mListenerEliminacionTrabajo = new OnlistenerEliminacionTrabajo() {
            @Override
            public void onEliminar(List<Trabajos> listEliminarTarbajos) {
                mListenerEliminacionTrabajo = null;
                dlgEliminacion.cancel();
                mListEliminar = listEliminarTarbajos;
                verificarEliminarElementos();
            }

            @Override
            public void onCancelar() {
                mListenerEliminacionTrabajo = null;
                dlgEliminacion.cancel();
            }
        };
        dlgEliminacion = new DialogSeleccionEliminacion(this,mListenerEliminacionTrabajo);
        dlgEliminacion.show();
    }

    @Override
    public void onBackPressed() {

        if ((back_pressed + 2000) > System.currentTimeMillis()) {
            super.onBackPressed();
        } else { Toast.makeText(getBaseContext(), "Presione otra vez para salir",Toast.LENGTH_SHORT).show(); }
        // The time is recorded after either branch, so each press starts a new 2000 ms window.
        back_pressed = System.currentTimeMillis();

    }
    /***
     * Crear el dialog para la eliminacion de los formularios
     */
    public void verificarEliminarElementos(){
        mListenerDialogInf = new OnListenerDialogInf() {
                @Override
                public void onCancelar(boolean accion) {
                    mListenerDialogInf = null;
                    dlgInf.cancel();
                    mListEliminar  = new ArrayList<Trabajos>();
                }

                @Override
                public void onAceptar() {
                    mListenerDialogInf = null;
                    dlgInf.cancel();
                    eliminarElementos();
                }
        };
        dlgInf = new DialogInformacion(ActivityExpandList.this,
                "Advertencia",
                "Desea eliminar las boletas seleccionadas",
                "Cancelar",
                "Aceptar",
                false,
                mListenerDialogInf,
                false);
        dlgInf.show();
    }
    /***
     * Metodo para el borrado de los formularios
     */
    private void eliminarElementos(){
        Log.i("Eliminacion","ok");
        mlistenerRespuestaEli = new OnListenerEliminar() {
            @Override
            public void onDeleteOk(boolean opcion) {
                borrarForm= null;
                mlistenerRespuestaEli = null;
                mListEliminar  = new ArrayList<Trabajos>();
                mostrarLista();
            }

        };
        borrarForm = new UtilBorrarFormulario();
        borrarForm.setReset();
        borrarForm.setValores(ActivityExpandList.this,mListEliminar,mlistenerRespuestaEli);
        borrarForm.executeEliminarFormularios();
    }
    /***
     * Abrir un formulario de prueba
     * @param categoriaForm - categoria del formulario
     * @param formulario - tipo de formulario
     */
    private void showFormTest(CategoriaForm categoriaForm, TipoFormulario formulario){
        Intent i = new Intent(this, ActivityFormulario.class);
        i.putExtra(Conexion.str_NAME_TIPO_FORMULARIO,formulario.name());
        i.putExtra(Conexion.str_ACTION_FORM, categoriaForm.name());
        i.putExtra(Conexion.str_ID_TRABAJO, 1);
        startActivity(i);
    }
    /***
     * Seleccionar formulario para prueba (test)
     */
    private void dialogSelectTestFom(){
        CharSequence[] records = {"Instalación", "Visita Tecnica"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Formulario LTE");
        builder.setItems(records, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0:
                        showFormTest(CategoriaForm.INSTALACIÓN, TipoFormulario.IFIXED_INSTALACION);
                        break;
                    case 1:
                        showFormTest(CategoriaForm.INSTALACIÓN, TipoFormulario.IFIXED_VISITA_TECNICA);
                        break;
                }
            }
        });
        builder.show();
    }



    /**
     * An inner, non-static adapter, so its rows can call the activity's tiempoRestante and
     * actualizar. Group and child ids are simply their positions, and the group list is the same
     * object as ExpListItems.
     */
    class ExpandListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private ArrayList<Group> groups;

        public ExpandListAdapter(Context context,ArrayList<Group> groups) {
            this.context = context;
            this.groups = groups;
        }

        /**
         * Both positions must be in range; ArrayList.get throws IndexOutOfBoundsException
         * otherwise.
         */
        public Object getChild(int groupPosition,int childPosition){
            ArrayList<Child> chList = groups.get(groupPosition).getItems();
            return chList.get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Recycled row views keep their old text, icon and click listener, so every bind sets all
         * of them again. The new click listener captures this row's child and group position.
         */
        public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
            final Child child = (Child) getChild(groupPosition, childPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_trabajo, null);
            }
            RelativeLayout rlCampoInf = (RelativeLayout)convertView.findViewById(R.id.rlCampoInf);
            TextView nombre_estacion = (TextView) convertView.findViewById(R.id.txtNombreEstacionItemEP);
            TextView direccion_estacion = (TextView) convertView.findViewById(R.id.txtUbicacionItemEP);
            ImageView imgEstado = (ImageView)convertView.findViewById(R.id.imgEstadoItemEP);

            // For example, a code "A12" with tac "T9" shows "A12/T9". A null or empty code shows
            // only the tac.
            if(child.getNumeroBolPro() != null && !child.getNumeroBolPro().equals("")){
                direccion_estacion.setText(child.getNumeroBolPro() + "/" +child.getTac());
            }else{
                direccion_estacion.setText(child.getTac());
            }

            // The stored type name must match a TipoFormulario constant, as in SetStandardGroups,
            // or valueOf throws.
            TipoFormulario tipo = TipoFormulario.valueOf(child.getName_tipo_formulario());
            // The current time from UtilFecha.fechaActual must follow the dd/MM/yyyy HH:mm
            // pattern. If it does not, parsing fails and the row gets the neutral icon.
            tiempoRestante(UtilFecha.fechaActual(),child.getFechaFinal(),imgEstado,child.getMaxHora());
            switch (tipo) {
                case TELPU_INSTALACION:
                    nombre_estacion.setText(child.getName().toString()+"(Form. instalación TELPU)");
                    break;
                case TELPU_VISITA_TECNICA:
                    nombre_estacion.setText(child.getName().toString()+"(Form. visita técnica TELPU)");
                    break;
                case WIMAX_VISITA_TECNICA:
                    nombre_estacion.setText(child.getName().toString()+"(Form. visita técnica WIMAX)");
                    break;
                case WIMAX_INSTALACION:
                    // Every section of SetStandardGroups fills the action for WIMAX rows, either
                    // from tacAction or with INSTALACIÓN, so valueOf gets a name. A tacAction that
                    // is not a CategoriaForm name would throw. Categories other than the two below
                    // set no text on this row.
                    CategoriaForm cate = CategoriaForm.valueOf(child.getActionForm());
                    Log.i("cate",cate.name());
                    switch (cate) {
                        case INSTALACIÓN:
                            nombre_estacion.setText(child.getName().toString() + "(Form. instalación WIMAX)");
                            break;
                        case UNINSTALL:
                            nombre_estacion.setText(child.getName().toString() + "(Form. desinstalación WIMAX)");
                            break;
                    }
                    break;
                case VSAT_LD_VISITA_TECNICA:
                    nombre_estacion.setText(child.getName().toString()+"(Form. visita técnica LD VSAT)");
                    break;
                case LD_GSM_VISITA_TECNICA:
                    nombre_estacion.setText(child.getName().toString()+"(Form. visita técnica LD GSM)");
                    break;
                case MOVIL_VISITA_TECNICA:
                    nombre_estacion.setText(child.getName().toString()+"(Form. visita técnica MOVIL)");
                    break;
                case GENERAL:
                    nombre_estacion.setText(child.getName().toString()+"(Form. visita GÉNERAL)");
                    break;
                case IFIXED_INSTALACION:
                    nombre_estacion.setText(child.getName().toString()+"(Form. visita instalación LTE)");
                    break;
                case IFIXED_VISITA_TECNICA:
                    nombre_estacion.setText(child.getName().toString()+"(Form. visita técnica LTE)");
                    break;
                case IFIXED_VERIFY:
                    nombre_estacion.setText(child.getName().toString()+"(Form. verificación LTE)");
                    break;
                case IFIXED_VERIFY_SALE:
                    nombre_estacion.setText(child.getName().toString()+"(Form. verificación de ventas LTE)");
                    break;
            }
            // What a tap does depends on the section. Pending rows open the editable form, and the
            // other two sections open the read-only detail screen.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (groupPosition) {
                        case 0: {
                            Intent intent = new Intent(context, ActivityFormulario.class);

                            // The listener is set through a static setter before the screen
                            // starts, so the latest tap replaces any earlier listener. Only
                            // AUDITADO reloads the list.
                            ActivityFormulario.setlistenerActualizar(new OnListenerActualizar() {
                                @Override
                                public void onActualizado(TipoMensaje tipoMensaje) {
                                    if(tipoMensaje.name().equals(TipoMensaje.AUDITADO.name())){
                                        actualizar();
                                    }
                                }
                            });

                            intent.putExtra(Conexion.str_NAME_TIPO_FORMULARIO, child.getName_tipo_formulario());
                            intent.putExtra(Conexion.str_ID_TRABAJO, child.getId_trab());
                            // Only WIMAX install rows pass their action, which the form uses to
                            // choose install or uninstall. Every other type gets an empty action.
                            TipoFormulario tipoForm = TipoFormulario.valueOf(child.getName_tipo_formulario());
                            //Utilizado para saber si el formulario de wimax es para instalacion o para desinstalar
                            switch (tipoForm){
                                case WIMAX_INSTALACION:{
                                    intent.putExtra(Conexion.str_ACTION_FORM, child.getActionForm());
                                    break;
                                }default:{
                                    intent.putExtra(Conexion.str_ACTION_FORM, "");
                                    break;
                                }
                            }
                            context.startActivity(intent);
                            break;
                        }
                        case 1: {
                            Intent intent = new Intent(context, ActivityDetalleForm.class);

                            // The connection-change flag is true for waiting-to-send rows and
                            // false for finished ones.
                            intent.putExtra(Conexion.str_TIPO_FORMULARIO,child.getTipo_formulario());
                            intent.putExtra(Conexion.str_CAMBIAR_CONEXION,true);
                            intent.putExtra(Conexion.str_NAME_TIPO_FORMULARIO, child.getName_tipo_formulario());
                            intent.putExtra(Conexion.str_ID_TRABAJO, child.getId_trab());

                            ActivityDetalleForm.setListenerActualizar(new OnListenerActualizar() {
                                @Override
                                public void onActualizado(TipoMensaje tipoMensaje) {
                                    if(tipoMensaje.name().equals(TipoMensaje.AUDITADO.name())){
                                        actualizar();
                                    }
                                }
                            });

                            TipoFormulario tipo = TipoFormulario.valueOf(child.getName_tipo_formulario());
                            // An empty action is stored first. The WIMAX branch overwrites it,
                            // because a later putExtra with the same key replaces the earlier
                            // value.
                            intent.putExtra(Conexion.str_ACTION_FORM, "");
                            switch (tipo) {
                                case TELPU_INSTALACION:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdInstalacion(context,child.getId_trab()));
                                    break;
                                case TELPU_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdVisitTP(context,child.getId_trab()));
                                    break;
                                case WIMAX_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdVisitWimax(context,child.getId_trab()));
                                    break;
                                case WIMAX_INSTALACION:
                                    intent.putExtra(Conexion.str_ACTION_FORM, child.getActionForm());
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdInstalacionWimax(context,child.getId_trab()));
                                    break;
                                case VSAT_LD_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdVisitVsatLd(context,child.getId_trab()));
                                    break;
                                case LD_GSM_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdVisitLdGsm(context,child.getId_trab()));
                                    break;
                                case MOVIL_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdVisitMovil(context,child.getId_trab()));
                                    break;
                                case GENERAL:
                                    intent.putExtra(Conexion.str_ID_INSTALACION, UtilDB.obtenerIdVisitGeneral(context,child.getId_trab()));
                                    break;
                                case IFIXED_INSTALACION:
                                    intent.putExtra(Conexion.str_ID_INSTALACION, DaoInstallLte.getIdInstallLteIdLte(context, child.getId_trab()));
                                    break;
                                case IFIXED_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION, DaoVisitLte.getIdInstallLteIdLte(context, child.getId_trab()));
                                    break;
                                case IFIXED_VERIFY:
                                    // The verify types find the form id in two steps: first a
                                    // query built from the job id, then a lookup of the check id
                                    // with that query.
                                    intent.putExtra(Conexion.str_ID_INSTALACION, DaoInstallLte.getCheckId(context,
                                            DaoInstallLte.queryIdWork(child.getId_trab())));
                                    break;
                                case IFIXED_VERIFY_SALE:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,
                                            DaoLteVerify.getCheckId(context,
                                                    DaoLteVerify.queryIdTrabajo(child.getId_trab())));
                                    break;
                            }
                            context.startActivity(intent);
                            break;
                        }
                        // Finished or rejected rows register no refresh listener. Only WIMAX rows
                        // get an action extra, and the other types pass none at all.
                        case 2: {
                            Intent intent = new Intent(context, ActivityDetalleForm.class);
                            TipoFormulario tipo = TipoFormulario.valueOf(child.getName_tipo_formulario());
                            switch (tipo) {
                                case TELPU_INSTALACION:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdInstalacion(context,child.getId_trab()));
                                    break;
                                case TELPU_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdVisitTP(context,child.getId_trab()));
                                    break;
                                case WIMAX_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdVisitWimax(context,child.getId_trab()));
                                    break;
                                case WIMAX_INSTALACION:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdInstalacionWimax(context,child.getId_trab()));
                                    intent.putExtra(Conexion.str_ACTION_FORM, child.getActionForm());
                                    break;
                                case VSAT_LD_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdVisitVsatLd(context,child.getId_trab()));
                                    break;
                                case LD_GSM_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdVisitLdGsm(context,child.getId_trab()));
                                    break;
                                case MOVIL_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,UtilDB.obtenerIdVisitMovil(context,child.getId_trab()));
                                    break;
                                case GENERAL:
                                    intent.putExtra(Conexion.str_ID_INSTALACION, UtilDB.obtenerIdVisitGeneral(context,child.getId_trab()));
                                    break;
                                case IFIXED_INSTALACION:
                                    intent.putExtra(Conexion.str_ID_INSTALACION, DaoInstallLte.getIdInstallLteIdLte(context, child.getId_trab()));
                                    break;
                                case IFIXED_VISITA_TECNICA:
                                    intent.putExtra(Conexion.str_ID_INSTALACION, DaoVisitLte.getIdInstallLteIdLte(context, child.getId_trab()));
                                    break;
                                case IFIXED_VERIFY:
                                    intent.putExtra(Conexion.str_ID_INSTALACION, DaoInstallLte.getCheckId(context,
                                            DaoInstallLte.queryIdWork(child.getId_trab())));
                                    break;
                                case IFIXED_VERIFY_SALE:
                                    intent.putExtra(Conexion.str_ID_INSTALACION,
                                            DaoLteVerify.getCheckId(context,
                                                    DaoLteVerify.queryIdTrabajo(child.getId_trab())));
                                    break;
                            }
                            intent.putExtra(Conexion.str_TIPO_FORMULARIO,child.getTipo_formulario());
                            intent.putExtra(Conexion.str_CAMBIAR_CONEXION,false);
                            intent.putExtra(Conexion.str_ID_TRABAJO, child.getId_trab());
                            intent.putExtra(Conexion.str_NAME_TIPO_FORMULARIO, child.getName_tipo_formulario());
                            Log.e("tipo form",child.getName_tipo_formulario());
                            context.startActivity(intent);
                            break;
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * The number of children comes from the built item list, not from the count shown in the
         * header.
         */
        public int getChildrenCount(int groupPosition) {
            ArrayList<Child> chList = groups.get(groupPosition).getItems();
            return chList.size();

        }

        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getGroupCount() {
            return groups.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * The header shows the group's image, the number of rows fetched and the section name. A
         * recycled view is refilled in full on every bind.
         */
        public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {

            Group group = (Group) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_section, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.txtSectionItemS);
            TextView tvCantidad = (TextView) convertView.findViewById(R.id.txtCantidadItemS);
            ImageView imgDepartamento = (ImageView)convertView.findViewById(R.id.imgDepartamentoItemS);
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), group.getIdImage());
            imgDepartamento.setImageBitmap(bm);
            // Prefixing "" turns the int into text. Passing the int itself to setText would treat
            // it as a string resource id.
            tvCantidad.setText("" + group.getCantidad());
            tv.setText(group.getName());
            return convertView;
        }

        /**
         * Reports ids as stable; the ids here are the positions returned by getGroupId and
         * getChildId.
         */
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Every child counts as selectable, and taps are handled by the listener set on each row
         * view in getChildView.
         */
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }
}
