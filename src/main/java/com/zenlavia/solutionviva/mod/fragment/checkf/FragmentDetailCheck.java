package com.zenlavia.solutionviva.mod.fragment.checkf;

import android.content.Context;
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
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.solutionviva.ActivityDetalleForm;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstallLte;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.dao.DaoFotografia;
import com.zenlavia.solutionviva.database.dao.DaoInstallLte;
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
import com.zenlavia.solutionviva.send.addsend.SendCheck;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only detail of a stored check form and its job: client data, signature, location, photos
 * and either the resolution or the external events, plus a send button for jobs in state 2.
 */
public class FragmentDetailCheck extends Fragment
{

    /**
     * Instancia de la vista que se esta viendo
     */
    private View mView;

    /** Layout de Detalle de la parte inicial del formulario */
    private LinearLayout mLinearLayoutDetail;

    /** Layout correspondiente a las causas de inconforme (Evento A|Jeno) */
    private LinearLayout mLinearLayoutEvent;

    /** Layout correspondiente a la parte de tipo de images captura de imagees */
    private LinearLayout mLinearLayoutDataImportant;

    /** Layout correspondiente a los datos de solucion */
    private LinearLayout mLinearLayoutResolution;

    /**
     * Formulario de chequeo
     */
    private InstallLte mCheckForm;
    private Trabajos mTrabajo;

    /** Contrlo que realizara el envio del formulario */
    private Button mButtonSend;

    /** Seccion de validaciones del formulario */
    private CheckBox mCheckBoxFinalized, mCheckBoxOffcast, mCheckBoxChangeLocation;

    private TextView
        /** Detalle del evento de chequeo */
        mTextViewEvent,
        /** Detalle del tipo de resolucion de chequeo */
        mTextViewResolution,
        /** Detalle del nombre del cliente */
        mTextViewNameAllClient,
        /** Detalle de la cedula del formulario */
        mTextViewDNI,
        /** detalle del email del cliente */
        mTextViewEmailClient,
        /** Detalle de la descripcion de la firma */
        mTextViewDescriptionFirm,
        /** Detalle del comentario del formulario */
        mTextViewComment,
        /** Fecha de guardado de formulario **/
        mTextViewDateSave;

    private ImageView mImageViewFirm;

    /** Boton para poder capturar una imagen */
    private LinearLayout mLinearLayoutCaptureImage;

    /** Boton para poder seleccionar una imagen de la galeria del movil */
    private LinearLayout mLinearLayoutSelectImage;


    /**
     * Parallel to listPathImages: entry i of both lists comes from the same stored photo.
     */
    private List<File> listFileImages;

    /**
     * Snapshot of listFileImages given to the gallery adapter and to DialogImagen; null until
     * loadGallery runs.
     */
    private File[] images;

    /**
     * dialogo que permitira ver las imagenes, y verificar si existe un dialogo de informacion
     */
    private DialogImagen dglFotos;
    private List<PathCommet> listPathImages;

    /**
     * Identificador de la instalacion
     */
    private long idInstall;

    /**
     * Instancia del Gallery
     */
    private Gallery mGallery;

    /**
     * Listener de las imagenes
     */
    private OnListenerImagenes mListenerImagenes;

    /**
     * Instancia del dialogo de informacion
     */
    DialogInformacion dlgInf;

    /**
     * Instancia del listener del dialogo de informacion
     */
    OnListenerDialogInf mListenerDialogInf;

    /**
     * Instancia para el listener de lista de trabajos enviado
     */
    private OnListenerTrabajoEnviado mAuditoriaEnviado;

    /**
     * Metodo que devuelve el resultado de las pregunta dadas hacia el usuario
     * <p>
     * ENVIAR AUDITORIA
     */
    Handler handlerMensaje = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // msg.obj must carry the name of a TipoMensaje constant, as onEnviado in
            // actulizarLista sends it. valueOf throws IllegalArgumentException on any other string
            // and NullPointerException on null.
            String nombreTipo = (String) msg.obj;
            TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
            if (getActivity() == null)
            {
                if (tipo == TipoMensaje.AUDITADO)
                {
                    ActivityDetalleForm.actualizar();
                }
                return;
            }
            switch (tipo)
            {
                case SERVIDOR_CAIDO:
                    Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
                    break;

                case SIN_INTERNET:
                    Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
                    break;

                case ENVIADO_ERROR:
                    Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
                    // After the generic error toast there are three outcomes. "Sesión inválida"
                    // adds the login toast, an empty message adds nothing, and any other message
                    // is shown through verDialogHora.
                    if (!Conexion.MENSAJE_ERROR.equals("Sesión inválida"))
                    {
                        if (!Conexion.MENSAJE_ERROR.equals(""))
                        {
                            UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case SIN_SESSION:
                    Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    break;

                case AUDITADO:
                    Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
                    if (mAuditoriaEnviado != null)
                    {
                        mAuditoriaEnviado.onEnviado(tipo);
                    }
                    Log.i("TIPO", nombreTipo);
                    // A successful send ends here by refreshing through ActivityDetalleForm and
                    // finishing the host activity.
                    actualizar();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; the id
     * travels in the arguments instead.
     */
    public FragmentDetailCheck()
    {

    }

    /**
     * Constructor de la clase Fragment, que sirve principalmente para poder instancearlo dentro del Adapter {
     * ViewPager}
     *
     * @return Fragment
     */
    public static FragmentDetailCheck newInstance(long idInstalacion)
    {
        FragmentDetailCheck f = new FragmentDetailCheck();
        Bundle b = new Bundle();
        b.putLong(Conexion.str_ID_INSTALACION, idInstalacion);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_detail_check, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Saved state is read first so the id survives recreation; on first creation it comes from
        // the arguments set by newInstance.
        if (savedInstanceState != null)
        {
            idInstall = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);
        }
        else
        {
            idInstall = getArguments().getLong(Conexion.str_ID_INSTALACION);
        }
        // The form is loaded by installation id and its job by the form's job id; initVar fills
        // the data views only when both were found.
        mCheckForm = DaoInstallLte.getCheck(getActivity(), DaoInstallLte.queryId(idInstall));
        mTrabajo = mCheckForm != null ? DaoTrabajo.getTrabajo(getActivity(), mCheckForm.getIdTrabajo()) : null;
        Log.e("InstallLte", String.valueOf(mCheckForm));
        initVar();
    }

    /**
     * Guarda el identificador de la instalacion para restaurarlo al recrear el fragment
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onActivityCreated.
        outState.putLong(Conexion.str_ID_INSTALACION, idInstall);
    }

    /**
     * Metodo que inicializa las variables globales componentes hacia el screen
     */
    private void initVar()
    {
        mLinearLayoutDetail = (LinearLayout) mView.findViewById(R.id.form_detail_check_linearlayout_detail);
        mLinearLayoutEvent = (LinearLayout) mView.findViewById(R.id.form_detail_check_linearlayout_event);
        mLinearLayoutDataImportant = (LinearLayout) mView.findViewById(R.id.form_detail_linearlayout_type_image);
        mLinearLayoutResolution = (LinearLayout) mView.findViewById(R.id.form_detail_check_linearlayout_resolution);
        mButtonSend = (Button) mView.findViewById(R.id.fragment_detail_form_check_button_send);

        TextView
                /** Numero de Formulario */
                textViewNumberForm = (TextView) mView.findViewById(R.id.txtNumFormFI),
        /** Numero de Ticket */
        textViewNumberTac = (TextView) mView.findViewById(R.id.txtNumTacFI),
        /** Numero de la factura generado por el servicio tecnico */
        textViewNumber = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI),
        /** Nombre del Comercializador */
        textViewNameClient = (TextView) mView.findViewById(R.id.txtNombreComercializadorDatComInsW),
                /** Numero de telefono de referencia */
                textViewPhoneReference = (TextView) mView.findViewById(R.id.txtTelefonoRefDatComInsW),
        /** Nombre de la ciudad, ASL */
        textViewCityAsl = (TextView) mView.findViewById(R.id.txtCiudadAslDatComInsW),
        /** Direccion domiciliaria del cliente */
        textViewAddress = (TextView) mView.findViewById(R.id.txtDireccionDatComInsW),
                /** Fecha del Reclamo */
                textViewDateComplaint = (TextView) mView.findViewById(R.id.txtFechaIngresoFInstW),
                /** Entidad de consumo */
                textViewEntityConsumption = (TextView) mView.findViewById(R.id.txtEntidadConsumoFInstW),
                /** Nombre de usuario */
                textViewUser = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu),
                /** Cedula de identidad */
                textViewUserDNI = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu),
                /** Grupo al que pertenece el usuario */
                textViewGroup = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);

        mCheckBoxFinalized = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
        mCheckBoxOffcast = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
        mCheckBoxChangeLocation = (CheckBox) mView.findViewById(R.id.form_detail_check_checkbox_change_type_connection);
        mTextViewEvent = (TextView) mView.findViewById(R.id.form_detail_check_textview_event);
        mTextViewResolution = (TextView) mView.findViewById(R.id.form_detail_check_textview_resolution);

        mTextViewNameAllClient = (TextView) mView.findViewById(R.id.txtNombreClienteDetalleClieUsu);
        mTextViewDNI = (TextView) mView.findViewById(R.id.txtCiClieDetailClieUsu);
        mTextViewEmailClient = (TextView) mView.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
        mTextViewDescriptionFirm = (TextView) mView.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
        mImageViewFirm = (ImageView) mView.findViewById(R.id.imgFimaDetalleClieUsu);
        listFileImages = new ArrayList<File>();
        listPathImages = new ArrayList<PathCommet>();

        TextView
                textViewLatitude = (TextView) mView.findViewById(R.id.txtLatDatDetUbi),
                textViewLongitude = (TextView) mView.findViewById(R.id.txtLonDatDetUbi);

        mGallery = (Gallery) mView.findViewById(R.id.glFotografiaFI);
        mLinearLayoutCaptureImage = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
        mLinearLayoutSelectImage = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);

        // Capture and gallery buttons stay hidden; the gallery is filled only from photos already
        // stored for the form.
        mLinearLayoutCaptureImage.setVisibility(View.GONE);
        mLinearLayoutSelectImage.setVisibility(View.GONE);

        mTextViewComment = (TextView) mView.findViewById(R.id.txtComentarioP);

        mTextViewDateSave = (TextView) mView.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);

        // Without both the job and the check form, every field stays as inflated and neither
        // result branch runs. The send button visibility is still decided after this block.
        if (mTrabajo != null && mCheckForm != null)
        {
            /** Numero de formulario */
            textViewNumberForm.setText(mTrabajo.getCodForm());
            /** Numero de ticket generado */
            textViewNumberTac.setText(mTrabajo.getTac());
            /** Numero de factura generado por servicio tecnico */
            textViewNumber.setText(mCheckForm.getIdCod());
            /** nombre del cliente */
            textViewNameClient.setText(mTrabajo.getCustomerName());
            /** Telefono de referencia */
            textViewPhoneReference.setText(mTrabajo.getCustomerPhone());
            /** Localidad / ASL del cliente */
            textViewCityAsl.setText(mTrabajo.getCustomerLocality() + "/" + mTrabajo.getCustomerAsl());
            /** Direccion del clietne */
            textViewAddress.setText(mTrabajo.getCustomerAddress());
            /** Fecha del reclamo */
            textViewDateComplaint.setText(mTrabajo.getStartDate());
            /** Entidad de consumo */
            textViewEntityConsumption.setText(mTrabajo.getConsumptionEntityId());

            TextView
                    textViewDateLimit = (TextView) mView.findViewById(R.id.txtFechaLimiteFI),
                    textViewTimeRemaining = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);
            UtilCont utl = new UtilCont();
            utl.tiempoRestante(mTrabajo.getMaxHourAtention(),
                    mTrabajo.getStartDate(),
                    textViewDateLimit,
                    textViewTimeRemaining);

            /** Datos del tecnico realcionado al formulario */
            Usuarios usuario = UtilUsuario.recuperarUsuario(getActivity());
            // Technician data is filled only when the stored user has a name; otherwise those
            // three fields stay as inflated.
            if (usuario.getNomUsuario() != null)
            {
                // A null surname would print as "null" after the name.
                textViewUser.setText(usuario.getNomUsuario() + " " + usuario.getApeUsuario());
                textViewUserDNI.setText(usuario.getCiUsuario());
                textViewGroup.setText(usuario.getGruUsuario());
            }
            /** Datos del usuario recibido */
            if (!mCheckForm.isFirmaCliente())
            {
                mTextViewDescriptionFirm.setText(mCheckForm.getDesFirma());
                mImageViewFirm.setVisibility(View.GONE);
            }
            else
            {
                mTextViewDescriptionFirm.setVisibility(View.GONE);
                mImageViewFirm.setImageBitmap(mCheckForm.getBmFirmaCliente());
            }

            mTextViewNameAllClient.setText(mCheckForm.getNomCliente());
            mTextViewEmailClient.setText(mCheckForm.getCorreoCliente());
            mTextViewDNI.setText(mCheckForm.getCiCliente());

            /** Datos de ubicacion */

            textViewLatitude.setText(mCheckForm.getLatitud());
            textViewLongitude.setText(mCheckForm.getLongitud());

            verifyImageSave();

            mTextViewComment.setText(mCheckForm.getComment());
            mTextViewDateSave.setText(mCheckForm.getFechaFinalizacion());

            // Finalized forms show the resolution and the photo items and hide the event section.
            // Otherwise loadDataOffcast hides the resolution, detail and image sections and lists
            // the external events.
            if (mCheckForm.isFinalizado())
            {
                loadDataFinalize();
            }
            else
            {
                loadDataOffcast();
            }
            // Both result checkboxes are display only; the branch above has already checked one of
            // them.
            mCheckBoxFinalized.setEnabled(false);
            mCheckBoxOffcast.setEnabled(false);
        }

        // The send button appears only when the job's state is 2. Any other state, or no job
        // found, hides it.
        if (mTrabajo != null && mTrabajo.getEstadoTrab() == 2)
        {
            mButtonSend.setVisibility(View.VISIBLE);
        }
        else
        {
            mButtonSend.setVisibility(View.GONE);
        }
        /** LISTENERS DEL CONTROL DE LA VISTA */
        mButtonSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                verificarConexion();
            }
        });
    }

    /**
     * Metodo que reference a la carga de los datos cuando el formulaio esta finalizado
     */
    private void loadDataFinalize()
    {
        mLinearLayoutEvent.setVisibility(View.GONE);
        mCheckBoxFinalized.setChecked(true);
        mTextViewResolution.setText(DaoRelTipoResolucion.getTextRelTipoResolution(getActivity(), mTrabajo.getId_trabajo()));
        mCheckBoxChangeLocation.setChecked(mCheckForm.isChangeTypeConexion());
        mCheckBoxChangeLocation.setEnabled(false);

        int position = 0;
        // Items are added in the declaration order of EnumImageCheck; constants without a case add
        // no item.
        for (EnumImageCheck type : EnumImageCheck.values())
        {
            switch (type)
            {
                case ImagenMedidorLuz:
                    adicionarItemImage(getString(R.string.fc_measurer), position, type, mCheckForm.getPathImageMeasurer());
                    break;

                case ImagenFachadaCasa:
                    adicionarItemImage(getString(R.string.fc_facade), position, type, mCheckForm.getPathImageFacade());
                    break;

                case ImagenCliente:
                    adicionarItemImage(getString(R.string.fc_client), position, type, mCheckForm.getPathImageClient());
                    break;
                case ImageDiagnosticoMenu:
                    adicionarItemImage(getString(R.string.fc_diagnostic), position, type, mCheckForm.getPathImageDiagnostic());
                    break;
                case ImagenSpeedTest:
                    adicionarItemImage(getString(R.string.fc_speed), position, type, mCheckForm.getPathImageSpeed());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Metodo que realiza la creacion del item que contendra la forma, y si posee imagenes correspondientes a imagenes seteadas
     *
     * @param title       {@link String} parametro que contiene el titulo del item
     * @param position    {@link Integer} contiene la posicion de adicion del control
     * @param enumImageCheck {@link EnumImageCheck} contiene el tipo de imagen correspondiente
     * @param path        {@link String} ruta de la imagen guardada
     */
    public void adicionarItemImage(String title, int position, EnumImageCheck enumImageCheck, String path)
    {
        LinearLayout vi = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_image, null);
        TextView textViewTitle = (TextView) vi.findViewById(R.id.item_image_textview_title);
        textViewTitle.setText(title);
        LinearLayout
                layoutCapture = (LinearLayout) vi.findViewById(R.id.item_image_button_capture),
                layoutGalery = (LinearLayout) vi.findViewById(R.id.item_image_button_galery);
        ImageView imageView = (ImageView) vi.findViewById(R.id.item_image_imageview_banner);
        // Items here offer no capture or gallery selection, matching the screen-level buttons
        // hidden in initVar.
        layoutCapture.setVisibility(View.GONE);
        layoutGalery.setVisibility(View.GONE);

        // A null or empty path leaves the banner from the item layout. A path that BitmapFactory
        // cannot decode yields a null bitmap, which clears the view.
        if (path != null && !path.isEmpty())
        {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }

        ItemImage itemImage = new ItemImage();
        itemImage.setEnumImageCheck(enumImageCheck);
        itemImage.setPathImage(path);
        itemImage.setImageView(imageView);
        itemImage.setTitle(title);

        mLinearLayoutDataImportant.addView(vi);
    }

    /**
     * Metodo que reference a la carga de los datos cuando el formulaio es offcasteado
     */
    private void loadDataOffcast()
    {
        mLinearLayoutResolution.setVisibility(View.GONE);
        mLinearLayoutDetail.setVisibility(View.GONE);
        mLinearLayoutDataImportant.setVisibility(View.GONE);
        mCheckBoxOffcast.setChecked(true);

        List<RelTipoEvenoAjeno> list = DaoRelTipoAjeno.getRelTipoEvenoAjenosIdTrabajo(getActivity(), mCheckForm.getIdTrabajo());

        String cadena = "";
        for (RelTipoEvenoAjeno rel : list)
        {
            cadena += rel.getProblemaAjeno() + ", ";
        }

        // Joining leaves a trailing ", " that is cut here. For example, problems "A" and "B" build
        // "A, B, " and end as "A, B". An empty list keeps "" and skips the substring.
        if (cadena.length() > 0)
        {
            cadena = cadena.substring(0, cadena.length() - 2);
        }

        mTextViewEvent.setText(cadena);
    }

    /**
     * Metodo que carga el gallery con las images correspondientes a los datos obtenidos
     */
    public void loadGallery()
    {
        //Call the galleryAdapter class and pass images in array.
        images = new File[listPathImages.size()];
        // images is sized from listPathImages but filled from listFileImages. verifyImageSave
        // appends to both lists in the same step, so they have equal length and images[i] and
        // listPathImages.get(i) describe the same photo. DialogImagen receives both at the same
        // position.
        for (int i = 0; i < listPathImages.size(); i++)
        {
            images[i] = listFileImages.get(i);
        }
        mGallery.setAdapter(new GalleryAdapter(getActivity(), images));
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id)
            {
                showDialogImagen(position);
            }
        });
    }


    /**
     * Metodo que verifica la existencia de las images en la base de datos correspondientes a las images tomadas
     */
    private void verifyImageSave()
    {
        // The last filter is the ordinal of TipoFormulario.IFIXED_VERIFY, so reordering that
        // enum's constants changes which stored photos match.
        List<Fotografias> list = DaoFotografia.getListFotos(getActivity(), mTrabajo.getId_trabajo(), mCheckForm.getIdInstallLte(), TipoFormulario.IFIXED_VERIFY.ordinal());
        Log.e("Dim IMAGES", list.size() + "");
        Fotografias item;
        // With no stored photos no adapter is set, so the gallery stays empty and images stays
        // null.
        if (list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                item = list.get(i);
                File file = new File(item.getRutaFoto());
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
     * Metodo donde se visualiza una imagen particular de la lista enviada
     *
     * @param position
     */
    public void showDialogImagen(int position)
    {
        // Both callbacks close the viewer and drop the listener; changes reported through
        // onImagenesActuales are not kept.
        mListenerImagenes = new OnListenerImagenes()
        {
            @Override
            public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommetss, boolean isChange)
            {
                dglFotos.cancel();
                mListenerImagenes = null;
            }

            @Override
            public void onCerrar(boolean isChange)
            {
                dglFotos.cancel();
                mListenerImagenes = null;
            }
        };
        dglFotos = new DialogImagen(getActivity(), images, position, mListenerImagenes, false, listPathImages, true);
        dglFotos.show();
    }

    //*************************************************************************************************************************************
    //*************************************************************************************************************************************
    //METODOS PARA ENVIAR REPORTE

    /**
     * Metodo de para comprobar que existe conexion a Internet **
     */
    private void verificarConexion()
    {
        // Connectivity is checked again in verificarEnvio and actulizarLista because it can change
        // while a dialog is open. On a slow link the user confirms twice: first the slow-signal
        // warning, then the send itself.
        if (VerificarInternet.verificaConexion(getActivity(), true))
        {
            if (!Connectivity.isConnectedFast(getActivity()))
            {
                // Both answers clear the listener and close the dialog; only accepting continues
                // to verificarEnvio.
                mListenerDialogInf = new OnListenerDialogInf()
                {
                    @Override
                    public void onCancelar(boolean accion)
                    {
                        mListenerDialogInf = null;
                        dlgInf.cancel();
                    }

                    @Override
                    public void onAceptar()
                    {
                        mListenerDialogInf = null;
                        dlgInf.cancel();
                        verificarEnvio();
                    }
                };
                dlgInf = new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar", false, mListenerDialogInf, false);
                dlgInf.show();
            }
            else
            {
                verificarEnvio();
            }
        }
        else
        {
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Metodo donde se verifica si se envia o no el formulario, verificando si tiene conexion a internet
     */
    private void verificarEnvio()
    {
        if (VerificarInternet.verificaConexion(getActivity(), true))
        {
            // Both answers clear the listener and close the dialog; only accepting starts the send
            // in actulizarLista.
            mListenerDialogInf = new OnListenerDialogInf()
            {
                @Override
                public void onCancelar(boolean accion)
                {
                    mListenerDialogInf = null;
                    dlgInf.cancel();
                }

                @Override
                public void onAceptar()
                {
                    mListenerDialogInf = null;
                    dlgInf.cancel();
                    actulizarLista();
                }
            };
            dlgInf = new DialogInformacion(getActivity(), "Enviar", "Desea enviar el formulario?", "Cancelar", "Enviar", false, mListenerDialogInf, false);
            dlgInf.show();
        }
        else
        {
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Metodo que realiza el proceso de envio de informacion a la base central.
     * ACTUALIZACION EN LAS LISTAS
     */
    public void actulizarLista()
    {

        if (VerificarInternet.verificaConexion(getActivity(), true))
        {
            mAuditoriaEnviado = new OnListenerTrabajoEnviado()
            {
                @Override
                public void onEnviado(TipoMensaje tipo)
                {
                    // The result goes through handlerMensaje, so the toasts and finish run on the
                    // looper of the thread that created this fragment rather than on the thread
                    // that calls onEnviado.
                    Message message = new Message();
                    message.obj = tipo.name();
                    handlerMensaje.sendMessage(message);
                    mAuditoriaEnviado = null;
                }
            };
            // The send is keyed by the form's install id and the job id, and reports its result
            // through the listener created above.
            SendCheck enviarAuditoria = new SendCheck();
            enviarAuditoria.reset();
            enviarAuditoria.setActivity(getActivity());
            enviarAuditoria.setVariablesIntalacion(mCheckForm.getIdInstallLte(), mTrabajo.getId_trabajo());
            enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);
        }
        else
        {
            Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Metodo que realiza el llamado a un mensaje reportando
     */
    public void actualizar()
    {
        ActivityDetalleForm.actualizar();
        // This needs the fragment still attached, since getActivity() is dereferenced. It closes
        // the host screen after a successful send.
        getActivity().finish();
    }

}
