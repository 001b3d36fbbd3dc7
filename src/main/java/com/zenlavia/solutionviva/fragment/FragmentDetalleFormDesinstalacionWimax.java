/*
 * Shows a stored WiMAX uninstallation form for one record as a read-only screen and lets the
 * technician submit it. The record id comes from the fragment arguments or the saved state.
 * onActivityCreated loads the installation row, its job, the CPE equipment, the current user and
 * the equipment-parts list, then fills either the completed or the rejected layout, and only after
 * that the shared header, photos and comment. Photos come from the Fotografias table into two
 * parallel lists that feed a Gallery and a viewer dialog. Sending runs through repeated
 * connectivity checks and confirmation dialogs, then a background sender whose result returns as a
 * Message to handlerMensaje.
 */
package com.zenlavia.solutionviva.fragment;

import android.content.Context;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityDetalleForm;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquiposCPE;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstalacionWimax;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.Sujecion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.CategoriaForm;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendDesinstalacionWimax;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemEquipoMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every input widget is either disabled or filled from the database, so the screen only displays
 * data. The one action is the send button, which is visible only when the job state is 2.
 */
public class FragmentDetalleFormDesinstalacionWimax extends Fragment{

    /**
     * These records are loaded once in onActivityCreated and then read by every fill method, so
     * none of those methods may run before that load.
     */
    private InstalacionWimax mInstalacionWimax;
    private Trabajos mTrabajo;
    private Usuarios mUsuario;
    private EquiposCPE mEquipoCpe;
    /**
     * Equipment parts of WiMAX type and installation category. llenarCampoMaterial builds one
     * table row per entry, and only for completed forms.
     */
    private List<Partes_Equipo> mListParteEquipoMaterial;

    private View mView;
    private TextView txtFechaLimite, txtTiempoRestante, txtNomCliente, txtTelReferencia,
            txtCiudadAsl, txtDireccion, txtFechaReclamo, txtEntidadConsumo, txtNombreUsuario,
            txtComentario, txtTipoConexion, txtNumFormulario, txtNumTac, txtNumBoleta,
            txtNombreCliente, txtCiCliente, txtCorreoElectronico, txtDesFirma, txtCiUsuario,
            txtGrupoUsuario, txtTipoSujecion, txtFechaFinalizacion, txtLatitud, txtLongitud, txtEventosAjenos;

    private EditText edtMac, edtSerial;

    private ImageView imgFirmaCliente;

    private CheckBox cbxDesInstalacionCorte, cbxDesinstalacionTraslado, cbxCpe,cbxFinalizado,
            cbxRechazado, cbxFuente, cbxAntenaExterna;

    private Button btnEnviar;

    private TableLayout tbCampoMaterial;

    private Gallery glGallery;
    /**
     * Array copy of ruta_imagenes that is handed to the gallery adapter and to DialogImagen. It is
     * rebuilt whenever the list changes.
     */
    private File[] imagenes;
    /**
     * ruta_imagenes and listaRutaImagenes stay in the same order with one entry per photo. Both
     * are rebuilt together after the viewer dialog reports a new set.
     */
    private List<File> ruta_imagenes;
    private LinearLayout lnlCampoDetalleAtencion, lnlCampoDatosCliente, lnlCampoDatosUsuario,
            lnlCampoEventosAjenos, lnlCampoFechaFinalizacion, lnlCampoUbicacion, lnlCampoFotografias, lnlCampoComentario,
            lnlCampoDatosDesconexion, lnlCampoUsuarioItem, lnlCampoSujecion, lnlCampoBtnsFoto, lnlCamposFoto, lnlCampoFirma;
    private OnListenerImagenes mListenerImagenes;
    private DialogImagen dglFotos;

    private long idVisit;
    private long idTrabajo;

    private List<PathCommet> listaRutaImagenes;
    /**
     * Collects the paths of photos that vanished from the viewer dialog's result. Entries are only
     * ever appended here, never removed.
     */
    List<String> listEliminarfoto = new ArrayList<>();

    /**
     * Callback handed to the sender. It is also kept in this field so the AUDITADO branch of
     * handlerMensaje can check whether it is still set.
     */
    private OnListenerTrabajoEnviado mAuditoriaEnviado;

    DialogInformacion dlgInf;
    OnListenerDialogInf mListenerDialogInf;

    /**
     * Stores the installation id under Conexion.str_ID_INSTALACION. onActivityCreated reads it
     * back with the same key, so both places must keep using that constant.
     */
    public static FragmentDetalleFormDesinstalacionWimax newInstance(long id) {
        FragmentDetalleFormDesinstalacionWimax fragment = new FragmentDetalleFormDesinstalacionWimax();
        Bundle args = new Bundle();
        args.putLong(Conexion.str_ID_INSTALACION, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This method only inflates the layout and binds the views. The data is loaded later, in
        // onActivityCreated.
        mView = inflater.inflate(R.layout.fragment_detalle_form_desinstalacion_wimx, container, false);
        initVar();
        return mView;
    }

    /**
     * Binds every widget reference used later. Any method that touches a view must run after this
     * one, which is why loading happens in onActivityCreated.
     */
    private void initVar(){
        txtNumFormulario = (TextView)mView.findViewById(R.id.txtNumFormFI);
        txtNumTac =  (TextView)mView.findViewById(R.id.txtNumTacFI);
        txtNumBoleta = (TextView)mView.findViewById(R.id.txtNumeroBolProcFI);
        txtFechaLimite = (TextView)mView.findViewById(R.id.txtFechaLimiteFI);
        txtTiempoRestante = (TextView)mView.findViewById(R.id.txtTiempoRestanteFI);
        txtNomCliente = (TextView)mView.findViewById(R.id.txtNombreComercializadorDatComInsW);
        txtTelReferencia = (TextView)mView.findViewById(R.id.txtTelefonoRefDatComInsW);
        txtCiudadAsl = (TextView)mView.findViewById(R.id.txtCiudadAslDatComInsW);
        txtDireccion = (TextView)mView.findViewById(R.id.txtDireccionDatComInsW);
        txtFechaReclamo = (TextView)mView.findViewById(R.id.txtFechaIngresoFInstW);
        txtEntidadConsumo = (TextView)mView.findViewById(R.id.txtEntidadConsumoFInstW);
        //btns
        cbxDesInstalacionCorte = (CheckBox)mView.findViewById(R.id.cbxDesCorteFDesw);
        cbxDesinstalacionTraslado = (CheckBox)mView.findViewById(R.id.cbxDesTrasladoFDesW);
        cbxCpe = (CheckBox)mView.findViewById(R.id.cbxCpeFDesW);
        //campos
        cbxAntenaExterna = (CheckBox)mView.findViewById(R.id.cbxAntenaExternaFDesW);
        lnlCampoDetalleAtencion = (LinearLayout)mView.findViewById(R.id.lnlCampoDatoVisitaFDDesWimax);
        lnlCampoDatosCliente = (LinearLayout)mView.findViewById(R.id.lnlCampoDatoClienteFDDesWimax);
        lnlCampoDatosUsuario = (LinearLayout)mView.findViewById(R.id.lnlCampoUsuarioFDDesWimax);
        lnlCampoEventosAjenos = (LinearLayout)mView.findViewById(R.id.lnlCampoEventoAjenoFDDesWimax);
        lnlCampoFechaFinalizacion = (LinearLayout)mView.findViewById(R.id.lnlCampoFinalizacionFDDesWimax);
        lnlCampoUbicacion = (LinearLayout)mView.findViewById(R.id.lnlCampoUbicacionFDDesWimax);
        lnlCampoFotografias = (LinearLayout)mView.findViewById(R.id.lnlCampoFotoFDDesWimax);
        lnlCampoDatosDesconexion = (LinearLayout)mView.findViewById(R.id.lnlCampoDatoDesconexionFDDesWimax);
        lnlCampoUsuarioItem = (LinearLayout)mView.findViewById(R.id.lnlCampoItemDetalleVG);
        lnlCampoComentario = (LinearLayout)mView.findViewById(R.id.lnlCampoComentarioFDDesWimax);
        //campo material
        tbCampoMaterial = (TableLayout)mView.findViewById(R.id.tbCampoMaterialFDDInstW);
        cbxFinalizado = (CheckBox)mView.findViewById(R.id.cbxFinalizadoOpcFin);
        cbxRechazado = (CheckBox)mView.findViewById(R.id.cbxRechazadoOpcFin);
        btnEnviar = (Button)mView.findViewById(R.id.btnEnviarFFDDesWimax);
        //////datos cliente
        txtNombreCliente = (TextView)mView.findViewById(R.id.txtNombreClienteDetalleClieUsu);
        txtCiCliente = (TextView)mView.findViewById(R.id.txtCiClieDetailClieUsu);
        txtCorreoElectronico = (TextView)mView.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
        txtDesFirma= (TextView)mView.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);

        txtFechaFinalizacion = (TextView)mView.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);
        txtLatitud = (TextView)mView.findViewById(R.id.txtLatDatDetUbi);
        txtLongitud = (TextView)mView.findViewById(R.id.txtLonDatDetUbi);
        txtComentario = (TextView)mView.findViewById(R.id.txtComentarioP);

        //galeria
        lnlCamposFoto = (LinearLayout)mView.findViewById(R.id.lnlCampoFotografiaFVisitTW);
        lnlCampoBtnsFoto = (LinearLayout)mView.findViewById(R.id.lnlCampoBtnsFi);
        // The add and remove photo buttons stay hidden because this screen only views existing
        // photos.
        lnlCampoBtnsFoto.setVisibility(View.GONE);
        glGallery = (Gallery) mView.findViewById(R.id.glFotografiaFI);

        txtTipoConexion = (TextView)mView.findViewById(R.id.txtTipoConexionFDDesWimax);
        edtMac = (EditText)mView.findViewById(R.id.edtMacFDesW);
        edtSerial = (EditText)mView.findViewById(R.id.edtSerialFDesW);
        cbxFuente = (CheckBox)mView.findViewById(R.id.cbxFuenteFDesW);
        txtNombreUsuario = (TextView)mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
        txtCiUsuario = (TextView)mView.findViewById(R.id.txtCiUDetailClieUsu);
        txtGrupoUsuario = (TextView)mView.findViewById(R.id.txtGrupoDetalleClieUsu);
        txtTipoSujecion = (TextView)mView.findViewById(R.id.txtTipoSujecionFDDesWimax);
        txtEventosAjenos = (TextView)mView.findViewById(R.id.txtEventoAjenosFDDEsWimax);

        lnlCampoSujecion = (LinearLayout)mView.findViewById(R.id.lnlCampoTipoSujecionFDDesWimax);

        // These lists are created here, before verificarFotografias appends to them; otherwise
        // those add calls would hit null.
        ruta_imagenes = new ArrayList<>();
        listaRutaImagenes = new ArrayList<>();
        imgFirmaCliente = (ImageView)mView.findViewById(R.id.imgFimaDetalleClieUsu);

        // A click only starts the chain of connection checks and dialogs. Nothing is sent directly
        // from here.
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verificarConexion();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored instance reads the id saved by onSaveInstanceState, while a fresh one reads
        // the newInstance argument. Both return 0 if the key is absent.
        if (savedInstanceState != null){
            idVisit = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);

        }else{
            idVisit = getArguments().getLong(Conexion.str_ID_INSTALACION);

        }
        VivaATT_DB data = new VivaATT_DB(getActivity());
        try {
            data.connect();
            // This row drives every later query, because its idTrabajo selects the job, the CPE
            // equipment, the part relations and the failure events. It must exist, since the
            // following lines use it without a null check.
            mInstalacionWimax = data.selectFirst(InstalacionWimax.class, new Condition("idInstalacionWimax="+idVisit));
            mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo="+mInstalacionWimax.getIdTrabajo()));
            mUsuario = UtilUsuario.recuperarUsuario(getActivity());
            mEquipoCpe = data.selectFirst(EquiposCPE.class, new Condition("idTrabajo="+mInstalacionWimax.getIdTrabajo()));
            // Loaded for every record, but only llenarCampoMaterial reads it, and that runs only
            // for completed forms.
            mListParteEquipoMaterial = data.select(Partes_Equipo.class,
                    new Condition("consumption_entity_type='"+ TipoFormSimple.WIMAX.name()+"' AND category='"+ CategoriaForm.INSTALACIÓN.name()+"'"));

            Log.i("trabajo", mTrabajo.toString());

            Log.i("instalacion", mInstalacionWimax.toString());

            // Any form that is not finalized gets the rejected layout; there is no third case.
            // Each branch shows or hides its own sections before the common fields are filled.
            if(mInstalacionWimax.isFinalizado()){
                completarDatosFinalizado(data);
            }else{
                completarDatosRechazado(data);
            }
            // Only a job in state 2 can be submitted from here. Any other state hides the button,
            // so the send chain cannot start.
            if(mTrabajo.getEstadoTrab() == 2L){
                btnEnviar.setVisibility(View.VISIBLE);
            }else{
                btnEnviar.setVisibility(View.GONE);
            }


            // Runs after the branch, once mTrabajo and mInstalacionWimax are loaded, because the
            // photo query and the header fields depend on both.
            cargarDatosGenerales();
        } catch (EjecutionDBExcepcion ejecutionDBExcepcion) {
            ejecutionDBExcepcion.printStackTrace();
        } finally {
            // The connection is closed on every path, including a failure.
            data.close();
        }


    }

    private void cargarDatosGenerales(){
        txtNumFormulario.setText(mTrabajo.getCodForm());
        txtNumTac.setText(mTrabajo.getTac());
        txtNumBoleta.setText(mInstalacionWimax.getIdCod());
        UtilCont utl = new UtilCont();
        // UtilCont fills both the deadline view and the remaining-time view from the maximum
        // attention hours and the start date.
        utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), txtFechaLimite,
                txtTiempoRestante);
        txtNomCliente.setText(mTrabajo.getCustomerName());
        txtTelReferencia.setText(mTrabajo.getCustomerPhone());
        // Joins locality and ASL with a slash, so locality "Norte" and ASL "12" give "Norte/12".
        // String.valueOf turns a null locality into "null".
        txtCiudadAsl.setText(new StringBuilder(String.valueOf(mTrabajo.getCustomerLocality()))
                .append("/").append(mTrabajo.getCustomerAsl()).toString());
        txtDireccion.setText(mTrabajo.getCustomerAddress());
        txtFechaReclamo.setText(mTrabajo.getStartDate());
        txtEntidadConsumo.setText(mTrabajo.getConsumptionEntityId());
        txtNombreUsuario.setText(mUsuario.getNomUsuario());
        txtCiUsuario.setText(mUsuario.getCiUsuario());
        txtGrupoUsuario.setText(mUsuario.getGruUsuario());
        //toca los checkbox
        cbxFinalizado.setEnabled(false);
        cbxRechazado.setEnabled(false);

        cbxFuente.setEnabled(false);
        cbxDesInstalacionCorte.setEnabled(false);
        cbxDesinstalacionTraslado.setEnabled(false);
        cbxCpe.setEnabled(false);
        cbxAntenaExterna.setEnabled(false);
        // Opens its own database connection, separate from the one passed to the branch methods.
        verificarFotografias();

        // An empty comment hides the whole comment section instead of showing a blank field.
        if(mInstalacionWimax.getComentario().equals(""))
            lnlCampoComentario.setVisibility(View.GONE);
        else
            txtComentario.setText(mInstalacionWimax.getComentario());
    }

    /**
     * Completed form: hides the external-events section, shows the visit, client, user,
     * completion-date, location and photo sections, and fills in the equipment and material data.
     */
    private void completarDatosFinalizado(VivaATT_DB data) throws EjecutionDBExcepcion {
        lnlCampoEventosAjenos.setVisibility(View.GONE);
        cbxFinalizado.setChecked(true);
        txtLatitud.setText(mInstalacionWimax.getLatitud());
        txtLongitud.setText(mInstalacionWimax.getLongitud());
        txtFechaFinalizacion.setText(mInstalacionWimax.getFechaFinalizacion());

        lnlCampoDetalleAtencion.setVisibility(View.VISIBLE);
        lnlCampoDatosCliente.setVisibility(View.VISIBLE);
        lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
        lnlCampoFechaFinalizacion.setVisibility(View.VISIBLE);
        lnlCampoUbicacion.setVisibility(View.VISIBLE);
        lnlCampoFotografias.setVisibility(View.VISIBLE);

        // Outdoor connections also show the fastening type. Indoor ones leave that section as the
        // layout defines it.
        if(!mInstalacionWimax.isConexionINDOOR()){
            lnlCampoSujecion.setVisibility(View.VISIBLE);
            txtTipoSujecion.setText(mInstalacionWimax.getTipoSujecion());
            // The fastening catalogue row decides whether a free-text value applies. With
            // otherField set, type "Poste" plus other text "metal" shows "Poste(metal)". When no
            // catalogue row matches, the plain type stays.
            Sujecion sujecion = data.selectFirst(Sujecion.class, new Condition("fastener='"+mInstalacionWimax.getTipoSujecion()+"'"));
            if(sujecion != null){
                if(sujecion.isOtherField()){
                    txtTipoSujecion.setText(mInstalacionWimax.getTipoSujecion()+"("+
                            mInstalacionWimax.getOtroTipoSujecion()+")");
                }
            }
            txtTipoConexion.setText(getActivity().getResources().getString(R.string.outdoor));
        }else
            txtTipoConexion.setText(getActivity().getResources().getString(R.string.indoor));


        edtSerial.setText(mInstalacionWimax.getSerial());
        edtMac.setText(mInstalacionWimax.getMac());

        //////datos cliente
        if(!mInstalacionWimax.isFirmaCliente()){
            txtDesFirma.setText(mInstalacionWimax.getDesFirma());
            imgFirmaCliente.setVisibility(View.GONE);
        }else{
            txtDesFirma.setVisibility(View.GONE);
            imgFirmaCliente.setImageBitmap(mInstalacionWimax.getBmFirmaCliente());
        }

        txtNombreCliente.setText(mInstalacionWimax.getNomCliente());
        txtCorreoElectronico.setText(mInstalacionWimax.getCorreoCliente());
        txtCiCliente.setText(mInstalacionWimax.getCiCliente());

        txtLatitud.setText(mInstalacionWimax.getLatitud());
        txtLongitud.setText(mInstalacionWimax.getLongitud());

        cbxFuente.setChecked(mInstalacionWimax.isFuente());
        // Exactly one of the two uninstall-reason boxes is checked: traslado when the flag is set,
        // corte otherwise.
        if(mInstalacionWimax.isDesisntalacionTraslado()){
            cbxDesinstalacionTraslado.setChecked(true);
        }else {
            cbxDesInstalacionCorte.setChecked(true);
        }
        cbxAntenaExterna.setChecked(mInstalacionWimax.isAntenaExterna());
        cbxCpe.setChecked(mInstalacionWimax.isCpe());
        llenarCampoMaterial(data);
    }

    /**
     * Clears the table first so rows are not duplicated on a repeat call, then adds one row per
     * part in list order.
     */
    private void llenarCampoMaterial(VivaATT_DB data) throws EjecutionDBExcepcion {
        tbCampoMaterial.removeAllViews();
        int limit = mListParteEquipoMaterial.size();
        for(int index = 0; index < limit; index++){
            Partes_Equipo material = mListParteEquipoMaterial.get(index);
            tbCampoMaterial.addView(adicionarItemMaterial(material, index, data));
        }
    }

    /**
     * Builds one read-only row that shows the part name as its title. If a RelPartesEquipo row
     * exists for this job and equipment id, its usage type goes into the field; otherwise the
     * field stays empty.
     */
    public TableRow adicionarItemMaterial(Partes_Equipo material, int position, VivaATT_DB data) throws EjecutionDBExcepcion {
        TableRow fila;

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fila = (TableRow) inflater.inflate(R.layout.item_text_editext_linea, null);

        TextView txtItem = (TextView)fila.findViewById(R.id.txtTituloItemTextEdit);
        EditText edtDes = (EditText)fila.findViewById(R.id.edtDesItemTextEdit);
        EntItemEquipoMaterial itemTextEdit = new EntItemEquipoMaterial();

        itemTextEdit.setTxtTitulo(txtItem);
        itemTextEdit.setEdtDescripcion(edtDes);

        txtItem.setText(material.getEquipment());

        RelPartesEquipo relMaterial = data.selectFirst(RelPartesEquipo.class, new Condition("idTrabajo="+mInstalacionWimax.getIdTrabajo()+
                " AND idEquipment="+material.getId_equipment()));
        if(relMaterial != null)
            edtDes.setText(relMaterial.getTipoUso());
        edtDes.setEnabled(false);
        return fila;
    }

    /**
     * Shows the photo section only when at least one photo row matches this form. Each match adds
     * a File and a PathCommet with an empty comment, in the same order, before the gallery is
     * built.
     */
    public void verificarFotografias(){
        lnlCampoFotografias.setVisibility(View.VISIBLE);
        VivaATT_DB data = new VivaATT_DB(getActivity());
        try {
            data.connect();
            // Photos are matched by form-type ordinal, installation id and job id, so the
            // WIMAX_DESINSTALACION ordinal must match the value the rows were stored with.
            List<Fotografias> list_fotos = data.select(Fotografias.class, new Condition
                    ("tipoForm="+TipoFormulario.WIMAX_DESINSTALACION.ordinal()+
                            " AND idForm="+mInstalacionWimax.getIdInstalacionWimax()+
                            " AND idTrab="+mTrabajo.getId_trabajo()));
            if(list_fotos.size()>0){
                for (Fotografias item : list_fotos){
                    File file = new File(item.getRutaFoto());
                    ruta_imagenes.add(file);
                    PathCommet pathCommet = new PathCommet();
                    pathCommet.setComment("");
                    pathCommet.setPathImage(item.getRutaFoto());
                    listaRutaImagenes.add(pathCommet);
                }
                cargarGaleriaAmbiente();
            }else
                lnlCampoFotografias.setVisibility(View.GONE);

        } catch (EjecutionDBExcepcion ejecutionDBExcepcion) {
            ejecutionDBExcepcion.printStackTrace();
        } finally {
            data.close();
        }
    }

    /**
     * Rebuilds the array from ruta_imagenes and gives the Gallery a fresh adapter. Tapping an item
     * opens the viewer at that position.
     */
    public void cargarGaleriaAmbiente(){
        imagenes = new File[ruta_imagenes.size()];
        for(int i=0; i<ruta_imagenes.size();i++){
            imagenes[i]=ruta_imagenes.get(i);
        }
        glGallery.setAdapter(new GalleryAdapter(getActivity(), imagenes));
        glGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                verDialogImagen(position);
            }
        });
    }

    /**
     * Opens the viewer on the current array. The listener passed to it reconciles both lists when
     * the dialog returns a new set of photos.
     */
    public void verDialogImagen(int position) {
        mListenerImagenes = new OnListenerImagenes() {
            @Override
            public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommets, boolean isChange) {
                // A stored path is marked for deletion when no returned file has the same absolute
                // path. For example, stored a, b, c and returned a, c add only b to
                // listEliminarfoto.
                for(PathCommet ruta : listaRutaImagenes){
                    boolean eliminarFoto = true;

                    for(int j = 0, p = imagenesNuevas.length; j < p; j++){

                        if(ruta.getPathImage().equals(imagenesNuevas[j].getAbsolutePath())){
                            eliminarFoto = false;
                        }

                    }

                    if(eliminarFoto){
                        listEliminarfoto.add(ruta.getPathImage());
                    }
                }
                // The array and both lists are replaced by the returned files, so the gallery, the
                // dialog input and listaRutaImagenes stay in step. All comments are reset to
                // empty.
                imagenes = new File[imagenesNuevas.length];
                imagenes = imagenesNuevas;
                ruta_imagenes = new ArrayList<File>();
                listaRutaImagenes = new ArrayList<PathCommet>();
                for(int i = 0, limit = imagenesNuevas.length; i < limit; i++){
                    ruta_imagenes.add(imagenes[i]);

                    PathCommet pathCommet = new PathCommet();
                    pathCommet.setComment("");
                    pathCommet.setPathImage(imagenes[i].getAbsolutePath());
                    listaRutaImagenes.add(pathCommet);
                }
                // Closes the dialog before rebuilding the gallery and drops the listener
                // reference, so the next tap creates a fresh one.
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
        dglFotos = new DialogImagen(getActivity(), imagenes, position, mListenerImagenes, false, listaRutaImagenes, false);
        dglFotos.show();
    }


    /**
     * Rejected form: hides the visit-detail, fastening and disconnection sections, then fills the
     * external failure events, the client data and the signature.
     */
    private void completarDatosRechazado(VivaATT_DB data) throws EjecutionDBExcepcion {
        lnlCampoDetalleAtencion.setVisibility(View.GONE);
        lnlCampoSujecion.setVisibility(View.GONE);
        lnlCampoDatosDesconexion.setVisibility(View.GONE);
        cbxRechazado.setChecked(true);

        // Builds a list of failure names. Each name gets a leading space and a trailing comma,
        // plus a free-text label in parentheses when the event type allows one.
        String cadena = "";
        List<RelTipoEvenoAjeno> list_rel_evento_ajeno = data.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo="+mInstalacionWimax.getIdTrabajo()));
        for(RelTipoEvenoAjeno rel : list_rel_evento_ajeno){
            EventosAjenos falla = data.selectFirst(EventosAjenos.class,
                    new Condition("id_non_system_failure="+rel.getIdProblemaAjeno()));
            if(falla != null){
                cadena += " "+falla.getNon_system_failure();
                if(falla.isOtherField()){
                    RelSubTipoEventoAjeno relSubTipoEventoAjeno = data.selectFirst(RelSubTipoEventoAjeno.class,
                            new Condition("idTrabajo="+mInstalacionWimax.getIdTrabajo()+
                                    " AND idEventoAjeno="+falla.getId_non_system_failure()));
                    // When no sub-type row exists, only the comma is added, so the name appears
                    // without parentheses.
                    cadena += relSubTipoEventoAjeno != null ? " ("+relSubTipoEventoAjeno.getLabelField()+")," : ",";
                }else
                    cadena+=",";
            }

        }
        // Drops the trailing comma. For example, events A and B, with B labelled x, give " A, B
        // (x)," and then " A, B (x)"; the leading space stays. With no events the text stays
        // empty.
        if(cadena.length()>1)
            cadena = cadena.substring(0, cadena.length()-1);
        txtEventosAjenos.setText(cadena);
        txtNombreCliente.setText(mInstalacionWimax.getNomCliente());
        txtCiCliente.setText(mInstalacionWimax.getCiCliente());
        txtCorreoElectronico.setText(mInstalacionWimax.getCorreoCliente());

        if(!mInstalacionWimax.isFirmaCliente()){
            // Without a drawn signature, a reason equal to the not-applicable string hides the
            // whole user item section. Any other reason is shown as text with the image hidden.
            if(!mInstalacionWimax.getDesFirma().equals(getActivity().getResources().getString(R.string.no_aplica))){
                imgFirmaCliente.setVisibility(View.GONE);
                txtDesFirma.setText(mInstalacionWimax.getDesFirma());
            }else
                lnlCampoUsuarioItem.setVisibility(View.GONE);
        }else{
            txtDesFirma.setVisibility(View.GONE);
            imgFirmaCliente.setImageBitmap(mInstalacionWimax.getBmFirmaCliente());
        }
        // Location and completion date are shown for rejected forms too.
        txtLatitud.setText(mInstalacionWimax.getLatitud());
        txtLongitud.setText(mInstalacionWimax.getLongitud());
        txtFechaFinalizacion.setText(mInstalacionWimax.getFechaFinalizacion());

    }

    /**
     * First step of sending. With no connection, only a toast appears. If Connectivity does not
     * judge the connection fast, a warning dialog asks before going on to verificarEnvio;
     * otherwise it goes straight there.
     */
    private void verificarConexion(){
        if(VerificarInternet.verificaConexion(getActivity(), true)) {
            if (!Connectivity.isConnectedFast(getActivity())) {
                mListenerDialogInf = new OnListenerDialogInf() {
                    @Override
                    public void onCancelar(boolean isChange) {
                        // Both callbacks clear the listener field and close the dialog. Only
                        // accepting moves on to the next step.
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

                dlgInf = new DialogInformacion(getActivity(), "Advertencia",
                        "Actualmente esta con señal 2G, desea enviar los datos","Cancelar","Enviar", false,
                        mListenerDialogInf, false);
                dlgInf.show();

            } else {
                verificarEnvio();
            }
        }else
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();

    }

    /**
     * Second step: checks the connection again, since time may pass while the warning dialog is
     * open, and asks for a final confirmation before actulizarLista.
     */
    private void verificarEnvio(){
        if(VerificarInternet.verificaConexion(getActivity(), true)){
            mListenerDialogInf = new OnListenerDialogInf() {
                @Override
                public void onCancelar(boolean isChange) {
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

            dlgInf = new DialogInformacion(getActivity(), "Enviar", "Desea enviar el formulario?",
                    "Cancelar", "Enviar", false, mListenerDialogInf, false);
            dlgInf.show();

        }else
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
    }

    /**
     * Last step: hands the installation and job ids to a new SendDesinstalacionWimax and starts
     * it. The result arrives through onEnviado.
     */
    public void actulizarLista(){
        if(VerificarInternet.verificaConexion(getActivity(), true)) {
            mAuditoriaEnviado = new OnListenerTrabajoEnviado() {
                @Override
                public void onEnviado(TipoMensaje tipoMensaje) {
                    // The result is passed by enum name and rebuilt with valueOf in
                    // handlerMensaje, so it is handled there rather than inside this callback.
                    Message message = new Message();
                    message.obj = tipoMensaje.name();
                    handlerMensaje.sendMessage(message);
                    mAuditoriaEnviado = null;
                    Log.i("handlerMensaje", "ok");
                }
            };


            SendDesinstalacionWimax enviarAuditoria = new SendDesinstalacionWimax();

            enviarAuditoria.reset();
            enviarAuditoria.setActivity(getActivity());
            enviarAuditoria.setVariablesIntalacion(mInstalacionWimax.getIdInstalacionWimax(), mTrabajo.getId_trabajo());

            enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);
        }else
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives sender results and turns each TipoMensaje into a toast. AUDITADO also refreshes the
     * detail activity and closes this one.
     */
    Handler handlerMensaje = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String nombreTipo = (String) msg.obj;
            TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
            // If the fragment is no longer attached, no toast can be shown. Only AUDITADO still
            // refreshes ActivityDetalleForm, and every other result is dropped.
            if (getActivity() == null) {
                if (tipo == TipoMensaje.AUDITADO)
                    ActivityDetalleForm.actualizar();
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

                    // The text in Conexion.MENSAJE_ERROR decides the follow-up. The session
                    // message asks the user to log in again, any other non-empty text opens the
                    // UtilUsuario dialog, and an empty one adds nothing.
                    if(Conexion.MENSAJE_ERROR.equals("Sesión inválida"))
                        Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    else if(!Conexion.MENSAJE_ERROR.equals(""))
                        UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
                    break;

                case SIN_SESSION:
                    Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    break;

                // On success, the callback is forwarded only if it is still set. Then actualizar
                // refreshes the list screen and finishes the activity.
                case AUDITADO:
                    Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
                    if (mAuditoriaEnviado != null) {
                        mAuditoriaEnviado.onEnviado(tipo);
                    }
                    Log.i("TIPO",nombreTipo);
                    actualizar();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Needs an attached activity; handlerMensaje calls it only after its getActivity check.
     */
    public void actualizar(){
        ActivityDetalleForm.actualizar();
        getActivity().finish();
    }

    /**
     * Saves the id so onActivityCreated can reload the same record after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(Conexion.str_ID_INSTALACION, idVisit);
        super.onSaveInstanceState(outState);
    }
}
