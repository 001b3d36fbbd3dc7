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
import android.widget.TextView;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.dialog.DialogComentario;
import com.zenlavia.solutionviva.dialog.MostrarDialog;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilAnim;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Form for a mobile technical visit. Every section starts hidden and appears once the visit is
 * marked finished or rejected.
 */
public class FragmentFormVisitaTecnicaMovil extends Fragment implements OnListenerChangeMode{

	private View mView;
    private Trabajos mTrabajo;

    private List<File> ruta_imagenes;
    private List<PathCommet> listaRutaImagenes;
    private List<String> listEliminarfoto;

    //###############################INFORMACION DEL Trabajo############################################//
	private TextView txtNumFormulario;
	private TextView txtNumTac;
	private TextView txtNumBoleta;
	private TextView txtFechaLimite;
	private TextView txtTiempoRestante;
	private TextView txtNomCliente;
	private TextView txtTelReferencia;
	private TextView txtCiudadAsl;
	private TextView txtDireccion;
	private TextView txtProblema;
    private TextView txtNumeroIdentificador;
	private TextView txtFechaReclamo;
	private CheckBox cbxFinalizado;
	private CheckBox cbxRechazado;
    private CheckBox cbxClienteActual;
    private EditText edtNombreCliente;
    private EditText edtCorreoElectronico;
    private EditText edtCiCliente;


	//##########################INFORMACION DEL CAMPO#########################################//
	private LinearLayout lnlCampoResolucion;
	private LinearLayout lnlCampoDatoCliente;
	private LinearLayout lnlCampoDatoUsuario;
    private LinearLayout lnlCampoDiagnosticoVisita;
    private LinearLayout lnlCampoFalla;
	private LinearLayout lnlCampoFinalizacion;
	private LinearLayout lnlCampoFoto;
	private LinearLayout lnlCampoComentario;

	//######################VALORES DEL USUARIO##################################################//
	private TextView txtNombreUsuario;
	private TextView txtCiUsuario;
	private TextView txtGrupoUsuario;
	private ImageView imgFirmaCliente;

	private Spinner spTipoFirma;
	private ImageView imgComentario;

    private boolean blnFotoFirma;
    /**
     * Request code passed with the camera capture, so the capture result can be told apart from
     * the gallery pick that uses Conexion.SELECT_IMAGE.
     */
    private static int CAPTURAR_FOTO = 10;

    private LinearLayout lnlCampoeventoAjeno;
    private LinearLayout lnlCampoDatoSenUbi;
    private LinearLayout lnlCampoSenUbi;

    //#############CAMPO TABLE##############
    private TableLayout tbCampoDatoUsuarioItem;
    private TableLayout tbCampoItemFalla;
    private TableLayout tbCampoItemDiagnostico;
    private TableLayout tbCampoItemEventoAjeno;
    private TableLayout tbCampoItemResolucion;

	//########################INFO ADICIONAL#########################################//
    private TextView txtFechaActual;

    private String[] listaTipoSen;
    private TableLayout tblCampoItemSenRb;
    private TextView txtTipoSenRad;
     private Gallery glFotografias;


    private LinearLayout btnAgregarFoto;
	private Button btnGuardar;
    private LinearLayout btnSeleccionarImagen;
	private Button btnBorrarFirma;


    private LinearLayout lnlCampoFirma;

    private TextView txtLatitud;
    private TextView txtLongitud;
    private Button btnMiUbicacion;
    private Button btnCambiarSen;
    private Button btnDetener;
    private TextView txtComentario;
    private OnListenerComentario mListenerComentario;
    private DialogComentario dlgComentario;
    private LinearLayout lnlCampoBtnFoto;


	/**
	 * Looks up every view, wires the listeners and resets the photo lists. It must run after mView
	 * is set, since every lookup goes through it. It leaves all sections hidden.
	 */
	private void initVar() {

		txtNumFormulario = (TextView) mView.findViewById(R.id.txtNumFormFI);
		txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		txtNumBoleta = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		txtTiempoRestante = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);
		txtNomCliente = (TextView) mView.findViewById(R.id.txtClienteDatClienteMov);
		txtTelReferencia = (TextView) mView.findViewById(R.id.txtTelRefDatClienteMov);
		txtCiudadAsl = (TextView) mView.findViewById(R.id.txtCiudadAslDatClienteMov);
		txtDireccion = (TextView) mView.findViewById(R.id.txtDireccionDatClienteMov);
		txtProblema = (TextView) mView.findViewById(R.id.txtProblemaDatClienteMov);
        txtNumeroIdentificador = (TextView) mView.findViewById(R.id.txtNumeroIdentificadoDatClienteMov);
		txtFechaReclamo = (TextView) mView.findViewById(R.id.txtFechaIngresoDatIngresoBol);
		lnlCampoDatoCliente = (LinearLayout) mView.findViewById(R.id.lnlCampoDatoClienteFVisitM);
		lnlCampoDatoUsuario = (LinearLayout) mView.findViewById(R.id.lnlCampoDatoUsuarioFVisitM);
        lnlCampoDiagnosticoVisita = (LinearLayout) mView.findViewById(R.id.lnlCampoDiagnosticoVisitaFVisitM);
		lnlCampoFalla = (LinearLayout) mView.findViewById(R.id.lnlCampoFallaFVisitM);
        lnlCampoeventoAjeno = (LinearLayout) mView.findViewById(R.id.lnlCampoEventoAjenoFVisitM);

		lnlCampoFinalizacion = (LinearLayout) mView.findViewById(R.id.lnlCampoFinalizacionFVisitM);
		lnlCampoFoto = (LinearLayout)mView.findViewById(R.id.lnlCampoFotoFVisitM);
		lnlCampoResolucion = (LinearLayout) mView.findViewById(R.id.lnlCampoResolucionFVisitM);
        lnlCampoSenUbi = (LinearLayout) mView.findViewById(R.id.lnlCampoSenUbiFVisitM);
        lnlCampoComentario = (LinearLayout) mView.findViewById(R.id.lnlCampoObservacionesFVisitM);

        tbCampoItemEventoAjeno = (TableLayout) mView.findViewById(R.id.tbCampoItemEventoAjenoFVisitM);
        tbCampoItemFalla = (TableLayout) mView.findViewById(R.id.tbCampoItemFallaFVisitM);
        tbCampoItemResolucion = (TableLayout) mView.findViewById(R.id.tbCampoItemResolucionFVisitM);
        tbCampoDatoUsuarioItem = (TableLayout) mView.findViewById(R.id.tbCampoUsuarioItemDCT);
        tbCampoItemDiagnostico = (TableLayout) mView.findViewById(R.id.tbDiagnosticoFVisitM);

		cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);

        cbxClienteActual = (CheckBox) mView.findViewById(R.id.cbxRepetirDatosClienteDCT);
        edtCiCliente= (EditText) mView.findViewById(R.id.edtCiComDCT);
        edtCorreoElectronico= (EditText) mView.findViewById(R.id.edtCorreoElectronicoDCT);
        edtNombreCliente = (EditText) mView.findViewById(R.id.edtNomComDCT);

		spTipoFirma = (Spinner) mView.findViewById(R.id.spTipoFirmaDCT);
        txtNombreUsuario = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
        txtCiUsuario=  (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
        txtGrupoUsuario=  (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);
		imgFirmaCliente = (ImageView) mView.findViewById(R.id.imgFirmaDCT);

        txtNombreUsuario = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
        txtCiUsuario=  (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
        txtGrupoUsuario=  (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);
		txtFechaActual= (TextView) mView.findViewById(R.id.txtFechaFinalizacionFechFin);
        txtLatitud = (TextView) mView.findViewById(R.id.txtLatitudeDatSenUbiFM);
        txtLongitud = (TextView) mView.findViewById(R.id.txtLongitudeDatSenUbiFM);

        btnCambiarSen = (Button) mView.findViewById(R.id.btnCambiarTipoSenDatSenUbiFM);
        btnMiUbicacion = (Button) mView.findViewById(R.id.btnUbicacionDatSenUbiFM);
        btnDetener = (Button) mView.findViewById(R.id.btnEstablecerDatosDUS);
        imgComentario = (ImageView) mView.findViewById(R.id.imgComentarioItemCom);

        btnAgregarFoto = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
        lnlCampoBtnFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoBtnsFi);
		btnSeleccionarImagen =(LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);
        btnBorrarFirma = (Button) mView.findViewById(R.id.btnBorrarFirmaDCT);

        btnMiUbicacion = (Button) mView.findViewById(R.id.btnUbicacionDatSenUbiFM);
        btnGuardar = (Button) mView.findViewById(R.id.btnGuardarFFVisitM);
        glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);
        lnlCampoFirma = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);

        // The name starts locked because the "current customer" box starts checked. That box is
        // checked before its listener is attached, so the name is not filled from the job here.
        edtNombreCliente.setEnabled(false);
        cbxClienteActual.setChecked(true);

        txtComentario = (TextView) mView.findViewById(R.id.txtComentarioItemCom);
        lnlCampoDatoSenUbi=  (LinearLayout) mView.findViewById(R.id.lnlCampo2SenUbiFVisitM);
        listaTipoSen = getResources().getStringArray(R.array.items_tipo_conexion);

        tblCampoItemSenRb= (TableLayout) mView.findViewById(R.id.tblCampoItemDatSenUbiFM);
        txtTipoSenRad = (TextView) mView.findViewById(R.id.txtTipoSenDatSenUbiFM);
		


		imgFirmaCliente.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				firmaCliente();

			}
		});

		btnAgregarFoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stores the form with the current finished state before the camera opens. The
				// same call runs before the gallery pick below.
				guardarDatos_DB(cbxFinalizado.isChecked(),true,false);
                UtilImage.capturarImagen(getActivity(),"", CAPTURAR_FOTO, TipoFormulario.MOVIL_VISITA_TECNICA.name(),0,"");


			}
		});

		btnSeleccionarImagen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				guardarDatos_DB(cbxFinalizado.isChecked(),true,false);
                UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE, TipoFormulario.TELPU_VISITA_TECNICA.name(),0,"");

			}
		});

        cbxClienteActual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked means the signer is the job's customer: the name comes from the job and
                // is locked. Unchecked clears it and moves focus there for manual entry. ID and
                // e-mail are cleared either way.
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

        btnBorrarFirma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                reestablecerFirma();

            }
        });


		// Finished and rejected act as a radio pair. Each listener flips the other box.
		// CompoundButton only fires its listener when the state actually changes, so the bounce
		// stops after one round. Once either box is touched, exactly one of them stays checked.
		cbxFinalizado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// These sections are shared by both outcomes, so they are shown before the branch.
				lnlCampoDatoCliente.setVisibility(View.VISIBLE);
				lnlCampoDatoUsuario.setVisibility(View.VISIBLE);
                lnlCampoDatoSenUbi.setVisibility(View.VISIBLE);
				lnlCampoFinalizacion.setVisibility(View.VISIBLE);
				lnlCampoFoto.setVisibility(View.VISIBLE);
                lnlCampoComentario.setVisibility(View.VISIBLE);
				if(isChecked){

                    // Finished shows diagnosis, fault and resolution and hides the external-event
                    // section.
                    lnlCampoDiagnosticoVisita.setVisibility(View.VISIBLE);
					lnlCampoFalla.setVisibility(View.VISIBLE);
					lnlCampoResolucion.setVisibility(View.VISIBLE);
                    lnlCampoeventoAjeno.setVisibility(View.GONE);
					cbxRechazado.setChecked(false);
                    UtilAnim.expand(lnlCampoDiagnosticoVisita);
				}else{
					// Unchecking finished checks rejected, so the form is never left with neither
					// outcome.
					cbxRechazado.setChecked(true);
				}
			}
		});

		// Mirror of the finished listener. Rejected hides diagnosis, fault and resolution and
		// expands the external-event section instead.
		cbxRechazado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                lnlCampoDatoCliente.setVisibility(View.VISIBLE);
                lnlCampoDatoUsuario.setVisibility(View.VISIBLE);
                lnlCampoDatoSenUbi.setVisibility(View.VISIBLE);
                lnlCampoFinalizacion.setVisibility(View.VISIBLE);
                lnlCampoFoto.setVisibility(View.VISIBLE);
                lnlCampoComentario.setVisibility(View.VISIBLE);
                if(isChecked){

                    cbxFinalizado.setChecked(false);
					lnlCampoDiagnosticoVisita.setVisibility(View.GONE);
					lnlCampoFalla.setVisibility(View.GONE);
                    lnlCampoResolucion.setVisibility(View.GONE);
                    UtilAnim.expand(lnlCampoeventoAjeno);
                }else{

                    // Unchecking rejected checks finished again, which keeps the pair exclusive.
                    cbxFinalizado.setChecked(true);
                }
			}
		});

        btnMiUbicacion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                obtenerUbicacion();
            }
        });

        btnCambiarSen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                verificandoTipo();

                // After checking the connection type, this opens the system data-roaming settings
                // so the technician can switch the network type by hand.
                Intent in=new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(in);

            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

              // Validation only runs when the current date is in range of the job's start date.
              // Otherwise a warning dialog is shown and nothing is checked or saved.
              if(UtilFecha.isWithinRange(mTrabajo.getStartDate(),UtilFecha.fechaActual())) {

                 verificarDatosForm();

             }else{


                  MostrarDialog.verDialogInformacion(getActivity(), getString(R.string.advertencia), getString(R.string.msg_fecha_actual_erronea));


              }

            }
        });

        imgComentario.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               verDialogComentario();

            }
        });

        // Default layout: every section hidden until an outcome is chosen. lnlCampoSenUbi is only
        // hidden here and is never shown again in this class.
        lnlCampoDatoCliente.setVisibility(View.GONE);
        lnlCampoSenUbi.setVisibility(View.GONE);
        lnlCampoDiagnosticoVisita.setVisibility(View.GONE);
		lnlCampoFalla.setVisibility(View.GONE);
		lnlCampoFinalizacion.setVisibility(View.GONE);
		lnlCampoFoto.setVisibility(View.GONE);
        lnlCampoFoto.setVisibility(View.GONE);
		lnlCampoDatoUsuario.setVisibility(View.GONE);
        lnlCampoeventoAjeno.setVisibility(View.GONE);
		lnlCampoResolucion.setVisibility(View.GONE);
        lnlCampoComentario.setVisibility(View.GONE);
        lnlCampoDatoSenUbi.setVisibility(View.GONE);

		// Inicializamos las listas de fotografias
        ruta_imagenes = new ArrayList<File>();
        // The photo lists start empty each time the views are set up.
        listaRutaImagenes =  new ArrayList<PathCommet>();
        listEliminarfoto =  new ArrayList<String>();

        btnCambiarSen.setText(R.string.cambiar_4G_3G_2G);
        // The signature-photo flag starts false.
        blnFotoFirma = false;
	}


  /**
   * Opens the comment dialog with the current comment text as its starting value. A new listener
   * is built for each opening.
   */
  private void  verDialogComentario(){

      mListenerComentario = new OnListenerComentario() {

          @Override
          public void onCancelar() {

              // Cancel leaves txtComentario unchanged. Both callbacks drop the listener reference
              // once the dialog closes.
              mListenerComentario = null;
              dlgComentario.cancel();
          }

          @Override
          public void onAceptarComentario(String comentario) {

              // Accepting copies the text into txtComentario, closes the dialog, drops the
              // listener reference and hides the keyboard.
              txtComentario.setText(comentario);
              dlgComentario.cancel();
              mListenerComentario = null;
             UtilUsuario.ocultarTeclado(getActivity());
          }
      };

      dlgComentario = new DialogComentario(getActivity(),txtComentario.getText().toString(),getResources().getString(R.string.comentario),
              mListenerComentario);

      dlgComentario.show();

  }


}
