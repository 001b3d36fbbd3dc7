/*
 * Shows, checks and saves the LD GSM technical visit form for one job, whose id comes in through
 * newInstance. onActivityCreated reads the job, its visit row and the catalog of failures,
 * external events and equipment parts, builds one checkbox row for each, restores a saved draft,
 * and then starts watching signal strength and network type. The Finalizado path is checked in
 * verificarDatosForm, then writes the visit with its failure, part, equipment and photo rows, and
 * either finishes the activity or sends the job's unsent history visits one by one followed by the
 * visit itself. The Espera (Rechazado) path inserts a new Visitas history row with its events and
 * photos and sends it at once. Each send reports back as a TipoMensaje name through one of three
 * Handlers, which show toasts, count failed attempts and trigger the next step.
 */
package com.zenlavia.solutionviva.fragment;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityFirma;
import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquipoLdGsm;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.FotografiasVisitasAnteriores;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.RelEventosAjenosVisitas;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjenosVisitas;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.UtilDB;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogFirma;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.MostrarDialog;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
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
import com.zenlavia.solutionviva.send.SendVisitVsatLdHistorial;
import com.zenlavia.solutionviva.send.SendVisitaLdGsm;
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
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntEquipoLdGsm;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Technical visit form for LD/GSM work; shows live signal, cell and network type, and reports send
 * results through handlerMensaje.
 *
 * Form fragment for an LD GSM technical visit. initVar binds the views and wires the visibility
 * rules, which hinge on whether the visit is marked Finalizado or Rechazado (labelled "espera").
 *
 * Form fragment for an LD GSM technical visit: general visit data, checklist
 * rows for external events, failures and equipment parts, the location and
 * signature dialogs, and the network monitoring service toggle.
 *
 * Visit form for LD GSM equipment. Each check in verificarDatosForm returns on the first failure
 * with one message, and only a fully valid form reaches the save/send dialog.
 *
 * This fragment handles the technical visit form for LD GSM jobs: its photo gallery, the save or
 * send dialogs, and storing a rejected or waiting visit with its external events.
 *
 * LDGSM technical visit form fragment: saving of a finished visit and the
 * list update that sends it.
 */
public class FragmentFormVisitaTecnicaLDGSM extends Fragment implements
		OnListenerChangeMode {

	private static final String TAG = "ActivityTag";
	private View mView;
	private List<Visitas> mListVisita;
	private Bitmap bmFirmaCliente;
	/**
	 * When true, the displayed signal level and cell id are frozen: onSignalStrengthsChanged and
	 * onChange both skip their updates, so the values saved with the visit are the ones shown when
	 * the user pressed btnDetener.
	 */
	private boolean datosActuales = false;
	/**
	 * Paths of the photos attached to this form, kept in step with ruta_imagenes; guardarFotos and
	 * guardarFotosVisitaEspera read this list to write photo rows, and verDialogImagen compares it
	 * with the dialog's result to find removed photos.
	 */
	private List<PathCommet> listaRutaImagenes;
	/**
	 * The one information dialog currently shown; each dialog builder replaces it, and the
	 * listeners cancel whichever instance it holds when a button is pressed.
	 */
	private DialogInformacion dlgInf;
	//para almacenar la ruta de las imagenes
	private List<File> ruta_imagenes;
	/**
	 * Id of the job being edited; read from the saved state or the arguments in onActivityCreated
	 * and stored again by onSaveInstanceState so a recreated fragment reloads the same job.
	 */
	private long idTrabajo;
	/**
	 * Last network type constant received by onDataConnectionStateChanged; verificandoTipo
	 * switches on it. Types outside the listed cases leave the previous value in place.
	 */
	private int networkTypeActual;
	// Declarando Objcto
	private Visitas mVisitaHis;
	/**
	 * Visit row loaded for the job; its ids key every relation, equipment and photo row that this
	 * form writes, and its saved fields drive cargarBorrador.
	 */
	private VisitasLDGSM mVisitasLDGSM;
	private Usuarios mUsuario;
	/**
	 * Job row; its state, draft flag and customer data are read when the form loads and written
	 * back by guardarFinalizadoVisit.
	 */
	private Trabajos mTrabajo;
	/** Listener para informar si se envio el informe **/
	private OnListenerTrabajoEnviado mAuditoriaEnviado;
	/**
	 * Array form of ruta_imagenes handed to the gallery adapter and the image dialog; rebuilt by
	 * cargarGaleriaAmbiente and replaced by the dialog result.
	 */
	private File[] imagenes;
	/**
	 * Number of unsent history visits found by enviarHistorial; the history chain stops asking for
	 * the next one once enviarHistorialPos reaches it.
	 */
	private int enviarHistorialCantidad;
	/**
	 * Index of the history visit currently being sent; handlerMensajeHis advances it after each
	 * successful send.
	 */
	private int enviarHistorialPos;

	/**
	 * One entry per billing unit (tarifador) row on screen, in display order; each entry holds the
	 * row's seven EditTexts plus the database ids of its installed (SD) and removed (SR) equipment
	 * once saved.
	 */
	private List<EntEquipoLdGsm> mlistaEquipoTar;
	/**
	 * Paths dropped in the image dialog, waiting for eliminarFotos to remove their photo rows and
	 * files.
	 */
	List<String> listEliminarfoto;

	/**
	 * Set in setUpViews and used by onDestroy to stop the phone state listener.
	 */
	private TelephonyManager tm;
	/**
	 * True only while a signature bitmap has been accepted for this form; the save methods store
	 * the bitmap when true and the selected no-signature reason when false.
	 */
	private boolean blnFirma;
	/**
	 * Entries of the signature type spinner as last loaded; cargarBorrador matches the saved
	 * reason against it to restore the selection.
	 */
	private String[] listaTipoFirma;

	// Listener para informar si se termino de enviar el Historial
	private OnListenerTrabajoEnviado mEnviadoHis;

	// Realiza con el Dialog de Informacion cuando se realizo un envio
	private OnListenerDialogInf mDialogInf;

	// Listener realiza con el Listener de la LOCACLIZACION
	private OnListenerMiUbicacion mListenerMiUbicacion;

	// Listener realiza con el Listener de las Imagenes
	private OnListenerImagenes mListenerImagenes;

	// Vincula con las TABLAS

	private List<Partes_Equipo> mListEquip;
	/** Vincula con las TABLAS Equipos **/
	private List<EntItemForm> mListEquipItems;

	/**
	 * Failure catalog in the same order as mListFallaItems, so index i in one list describes row i
	 * in the other; guardarFinalizadoVisit and cargarBorrador rely on this pairing.
	 */
	private List<Fallas> mListFalla;
	/** Vincula con las TABLAS Fallas **/
	private List<EntItemForm> mListFallaItems;

	/**
	 * External event catalog for LD GSM claims, in the same order as mListEventosAjenosItems; the
	 * save and check loops pair the two lists by index.
	 */
	private List<EventosAjenos> mListEventosAjenos;

	/** Vincula con las TABLAS EventosAjenos **/
	private List<EntItemForm> mListEventosAjenosItems;

	/**
	 * Stays empty until the first data-connection callback arrives.
	 *
	 * Starts empty, and btnDetener treats empty the same as the listed 3G types. The toggle stays
	 * blocked until something stores another value here.
	 */
	private String tipoConexion = "";

	// Pregunta si estoy en modo avion
	private boolean modoAvion = false;

	/**
	 * Starts at 1 and every failure case in handlerMensaje adds one, so it holds the number of the
	 * attempt about to be made.
	 *
	 * Starts at 1 and counts batch send attempts. Only failures increment it.
	 */
	private int intentosEnvio = 1;

	/**
	 * Request code passed to UtilImage.capturarImagen when a photo is taken.
	 */
	private int CAPTURAR_FOTO = 10;

	/**
	 * Read-only labels filled from the job, the visit, the user, the phone state and the map
	 * dialog; the latitude, longitude, signal and cell texts are read back when saving.
	 */
	private TextView txtNumBoleta,
			txtCiUsuario, txtNombreUsuario, txtGrupoUsuario, txtDepartamento,
			txtProvincia, txtLocalidad, txtProblemaReportado, txtFechaReclamo,
			txtFechaLimite, txtNumFormulario,
			txtNumeroLineaLD, txtNumTac, txtFechaFinalizacion, txtTiempoRestante,
			// Radio Base
			txtNivelSen, txtRadioBase,
			// Localizacion
			txtLatitud, txtLongitud, txtLatitudEspera, txtLongitudEspera,
			txtDelegado;

	// Check de Cambios
	private CheckBox cbxExisteOtroOperadoresNo, cbxExisteOtroOperadoresSi,
			cbxCambio, cbxCartillaDiscadoNo, cbxCartillaDiscadoSi,
			cbxRechazado, cbxClienteActual, cbxSeDejoNotaNo, cbxSeDejoNotaSi,
			cbxReemplazoNo, cbxReemplazoSi, cbxCambioUbicacionCabNo,
			cbxCambioUbicacionCabSi, cbxCambioDelegadoNo, cbxCambioDelegadoSi,
			cbxFinalizado;

	// Campos del Formulario
	private LinearLayout lnlCampoDatosUsuario, lnlCampoEventoAjeno,
			lnlCampoCambioEquipo, lnlCampoFalla, lnlCampoDatosCliente,
			lnlCampoInformacionComplementaria, lnlCampoResolucion,
			lnlCampoFinalizacion, lnlCampoSenUbi, lnlCampoUbicacionEspera;
	/**
	 * Signature area; hidden when the chosen signature type says the customer could not or would
	 * not sign.
	 */
	private LinearLayout lnlCampoFirma, lnlCampoFoto;

	/**
	 * Shows the accepted signature, or the placeholder restored by reestablecerFirma; a tap opens
	 * the signature activity.
	 */
	private ImageView imgFirma;
	// Declarando Editext
	private EditText edtNombreCliente, edtCiCliente, edtNombresOperadores,
			edtCorreoCliente;

	/**
	 * Row asking whether the dialing card material was replaced; shown only while the "No" option
	 * for existing cards is checked.
	 */
	private TableRow trReemplazo;

	private LinearLayout btnSeleccionarImagen, btnAgregarFoto, lnlCampoBtnFoto,
			lnlCampoOtrosOperadores, lnlCampoNombresEmpresas,
			lnlCampoItemNombresEmpresas, lnlCampoItemTarifador;

	// mostrar nivel de senal
	private Button btnCambiarSen, btnMiUbicacion, btnMiUbicacionEspera,
			btnDetener,
			// Para la Firma
			btnBorrarFirma;

	private Button btnAgregarEquipo, btnGuardar;

	private TableLayout tbCampoDatoUsuarioItem, tbCampoItemParteEquipo,
			tbCampoItemFalla, tbCampoItemEventoAjeno;

	/**
	 * Photo strip; its adapter is rebuilt by cargarGaleriaAmbiente, and a tap opens the image
	 * dialog at that position.
	 */
	private Gallery glFotografias;

	/**
	 * Image dialog opened by verDialogImagen; its listener cancels it when the user closes or
	 * confirms.
	 */
	private DialogImagen dglFotos;

	/**
	 * Signature type selector; its entries depend on whether Finalizado or Espera is checked, and
	 * its text is saved as the no-signature reason.
	 */
	private Spinner spTipoFirma;

	// SACA LA INFORMACION DE LA LA LOCALIZACION
	private DialogFragmentMap dlgDialogFragmentMap;

	/**
	 * Listener handed to ActivityFirma; the field keeps it reachable until the activity calls
	 * back, and each callback clears it.
	 */
	private OnListenerFirma mListenerFirma;

	private DialogFirma dlgFirma;

	/**
	 * Receives signal strength and data connection changes once setUpViews registers it with the
	 * TelephonyManager; it fills the signal and cell labels and records the current network type.
	 */
	final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// getGsmSignalStrength returns an ASU value from 0 to 31, and 2 * ASU - 113 converts
			// it to dBm; for example ASU 15 gives 30 - 113 = -83.
			Log.i("ActivityTagGSMSigASU",
					String.valueOf(signalStrength.getGsmSignalStrength() * 2
							- 113));
			signalStrength.getGsmBitErrorRate();
			signalStrength.getEvdoSnr();
			signalStrength.getEvdoEcio();
			signalStrength.getEvdoDbm();
			signalStrength.getCdmaEcio();

			// Skipped while the user has frozen the readings with btnDetener, so the saved values
			// do not change under them.
			if (datosActuales == false) {
				if (modoAvion == false) {

					// The cell id is refreshed on every signal callback; an empty id is taken to
					// mean no coverage.
					txtRadioBase.setText(RadioBase.getCellId(getActivity()));
					// With no cell id, the coverage text replaces a numeric level that would have
					// no cell to refer to.
					if ((txtRadioBase.getText()).equals("")) {
						txtNivelSen
								.setText(getActivity().getResources().getString(
										R.string.sin_cobertura));
					} else {
						// Same conversion as the log above: ASU 20 shows "-73 dB".
						txtNivelSen.setText(String.valueOf(signalStrength
								.getGsmSignalStrength() * 2 - 113)
								+ " dB");

					}
					// Logs the signal as a share of the 31-step ASU scale; ASU 15 gives (int)(15 /
					// 31.0 * 100.0) = 48.
					Log.i("ActivityTagsignalStrengthOut", String.valueOf((int) (signalStrength.getGsmSignalStrength()
							/ 31.0 * 100.0)));
				} else {
					// In airplane mode the level is always shown as no coverage, without reading
					// the cell id.
					txtNivelSen.setText(getActivity().getResources().getString(
							R.string.sin_cobertura));
				}

			}
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			// Each case sets both the label kept in tipoConexion and the matching constant in
			// networkTypeActual.
			String net = "";
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				net = "1xRTT";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_1xRTT;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				net = "CDMA";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_CDMA;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				net = "EDGE";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_EDGE;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				net = "EVDO0";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_EVDO_0;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				net = "EVDOA";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_EVDO_A;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				net = "GPRS";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_GPRS;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				net = "HSDPA";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_HSDPA;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				net = "HSPA";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_HSPA;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				net = "HSUPA";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_HSUPA;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				net = "UMTS";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_UMTS;
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				net = "UNKNOWN";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_UNKNOWN;
				Log.i("ActivityTag NetworkType", networkType + " is UNKNOWN");
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				net = "IDEN";
				networkTypeActual = TelephonyManager.NETWORK_TYPE_IDEN;
				break;
			// Any type not listed, LTE for example, leaves the label empty and keeps the previous
			// networkTypeActual; btnDetener then refuses to freeze the readings, as it does for
			// the 3G labels.
			default:
				net = "";
			}
			// Written on every callback, so btnDetener always sees the latest label.
			tipoConexion = net;

		}
	};

	/**
	 * Cleared in onDestroy.
	 */
	private boolean actuzalizar = true;

	// Declaracion para Dialogo Informacion de para le Recibir Message
	OnListenerDialogInf mListenerDialogInf;

	/**
	 * Handles the final result of sending this form's visit; each case matches a TipoMensaje name
	 * posted by the listener created in actulizarLista.
	 */
	Handler handlerMensaje = new Handler() {
		public void handleMessage(Message msg) {
			String mensaje = (String) msg.obj;
			// msg.obj must hold the exact name of a TipoMensaje constant, because valueOf throws
			// IllegalArgumentException for any other text.
			TipoMensaje tipoMensaje = TipoMensaje.valueOf(mensaje);

			switch (tipoMensaje) {


			// Enviado si
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();
				// The listener may already have been cleared by the callback that posted this
				// message, so it is checked for null first.
				if (mAuditoriaEnviado != null)
					mAuditoriaEnviado.onEnviado(tipoMensaje);
				Log.i("TIPO", mensaje);
				// A successful send refreshes the host list and finishes the activity, so nothing
				// after this case runs on the form.
				actualizar();

				break;

			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();

				// Each failure case adds one attempt; verDialogGuar reads this count to change its
				// options after three failures.
				intentosEnvio++;
				break;

			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet,
						Toast.LENGTH_SHORT).show();

				intentosEnvio++;
				break;

			case ERROR_TIEMPO:
				Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida,
						Toast.LENGTH_SHORT).show();

				intentosEnvio++;
				break;

			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();
				// The server's error text is compared with its invalid-session message to show the
				// login toast; any other non-empty text is shown in a dialog.
				if (Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
							Toast.LENGTH_SHORT).show();
				} else if (!Conexion.MENSAJE_ERROR.equals("")) {
					UtilUsuario.verDialogHora(getActivity(),
							Conexion.MENSAJE_ERROR);
				}

				intentosEnvio++;

				break;

			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
						Toast.LENGTH_SHORT).show();

				intentosEnvio++;
				break;

			default:
				break;

			}
		}
	};

    /**
     * Handles the result of each history visit sent by enviarHis. A failure only shows a toast and
     * counts the attempt, so the chain stops there and the remaining visits wait for the next
     * save.
     */
    Handler handlerMensajeHis = new Handler() {
        public void handleMessage(Message msg) {
            String nombreTipo = (String) msg.obj;
            TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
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
                    if (!Conexion.MENSAJE_ERROR.equals("Sesi\u00f3n inv\u00e1lida")) {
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
                    // Send the next pending visit, or refresh the list when all have been sent
                    enviarHistorialPos++;
                    // With three pending visits the positions run 0, 1 and 2; after the third
                    // success the position becomes 3, equal to the count, and the LD GSM visit
                    // itself is sent.
                    if (enviarHistorialPos < enviarHistorialCantidad) {
                        enviarHis(mListVisita.get(enviarHistorialPos));
                    } else {
                        actulizarLista();
                    }
                    break;
                case ERROR_TIEMPO:
                    Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the result of sending the single history visit created on the Espera path; every
     * case except ENVIADO_ERROR ends in the closing dialog of verDialogGuarHistorial.
     */
    Handler handlerMensajeHisIndividual = new Handler() {
        public void handleMessage(Message msg) {
            String nombreTipo = (String) msg.obj;
            TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
            // Only AUDITADO sets this to true, so every other case opens the dialog with the
            // not-sent message.
            boolean enviado = false;
            switch (tipo) {
                case SERVIDOR_CAIDO:
                    Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
                    verDialogGuarHistorial(enviado);
                    break;
                case SIN_INTERNET:
                    Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
                    verDialogGuarHistorial(enviado);
                    break;
                case ENVIADO_ERROR:
                    Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
                    if (!Conexion.MENSAJE_ERROR.equals("Sesi\u00f3n inv\u00e1lida")) {
                        if (!Conexion.MENSAJE_ERROR.equals("")) {
                            UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    }
                    // On ENVIADO_ERROR the history visit just written is removed through UtilDB
                    // and the reference dropped, and no dialog follows.
                    UtilDB.borrarDatosIngresados(getActivity(), mVisitaHis);
                    mVisitaHis = null;
                    break;
                case SIN_SESSION:
                    Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    verDialogGuarHistorial(enviado);
                    break;
                case AUDITADO:
                    enviado = true;
                    Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
                    verDialogGuarHistorial(enviado);
                    break;
                case ERROR_TIEMPO:
                    Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
                    verDialogGuarHistorial(enviado);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the job id in the arguments bundle, which onActivityCreated reads when there is no
     * saved state.
     */
    public static FragmentFormVisitaTecnicaLDGSM newInstance(long idTrabajo) {
        FragmentFormVisitaTecnicaLDGSM f = new FragmentFormVisitaTecnicaLDGSM();
        Bundle b = new Bundle();
        b.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initVar runs right after inflation because it binds every view and listener that the
        // data loading in onActivityCreated writes into.
        mView = inflater.inflate(R.layout.fragment_form_visita_tecnica_ld_gsm, container, false);
        initVar();
        // Registers this fragment for airplane mode changes, which arrive through onChange.
        MonitorChangeAvion.executeMonitorChangeAvion(getActivity(), this);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved state takes precedence over the arguments, so a recreated fragment keeps the job
        // it was showing.
        if (savedInstanceState != null) {
            idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
        } else {
            idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
        }

        // One connection serves the whole load and is closed on both the success and the failure
        // path.
        VivaATT_DB data = new VivaATT_DB(getActivity());
        try {
            data.connect();

            mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo=" + idTrabajo));
            mVisitasLDGSM = data.selectFirst(VisitasLDGSM.class, new Condition("idTrabajo=" + idTrabajo));
            mUsuario = UtilUsuario.recuperarUsuario(getActivity());

            // Events and parts are limited to LD GSM claim entries; events follow orderField and
            // parts follow the equipment name, which fixes the row order the index-based loops
            // rely on.
            mListEventosAjenos = data.select(EventosAjenos.class, new Condition("consumption_entity_type='" + TipoFormSimple.LD_GSM.name() + "' AND category='RECLAMO'  ORDER BY orderField ASC"));
            mListEquip = data.select(Partes_Equipo.class, new Condition("consumption_entity_type='" + TipoFormSimple.LD_GSM.name() + "' AND category='RECLAMO' ORDER BY equipment ASC"));

            // The failure, event and part rows must exist before cargarBorrador, which ticks their
            // checkboxes by index.
            cargarDatosGenerales();
            cargarDatosFallas(data);
            cargarDatosEventosAjenos(data);
            cargarDatosParteEquipo();

            // Only a job marked as saved draft gets its previous answers restored.
            if (mTrabajo.isGuardadoBorrador()) {
                cargarBorrador(data);
            }

            // Closed before setUpViews, which needs no database; after a database error the phone
            // listener and service toggle are not set up.
            data.close();
            setUpViews();
        } catch (EjecutionDBExcepcion eBP) {
            eBP.printStackTrace();
            data.close();
        }
    }

    /**
     * Binds every view, hides the sections until Finalizado or Espera is chosen, and wires the
     * click and check listeners; the final lines reset the per-form lists.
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


        // All sections start hidden; checking Finalizado or Espera decides which of them appear.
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

        // Finalizado shows the failure, resolution, extra information and other operator sections,
        // and loads the signature types for a finished visit.
        cbxFinalizado.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // These sections are shown on any change, since they belong to both outcomes.
                lnlCampoDatosCliente.setVisibility(View.VISIBLE);
                lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
                lnlCampoSenUbi.setVisibility(View.VISIBLE);
                lnlCampoFinalizacion.setVisibility(View.VISIBLE);
                lnlCampoFoto.setVisibility(View.VISIBLE);

                // Checking this box unchecks Espera; unchecking it checks Espera, so after the
                // first choice exactly one of the two stays checked.
                if (isChecked == true) {
                    cbxRechazado.setChecked(false);
                    lnlCampoEventoAjeno.setVisibility(View.GONE);
                    UtilAnim.expand(lnlCampoFalla);
                    lnlCampoResolucion.setVisibility(View.VISIBLE);
                    lnlCampoInformacionComplementaria.setVisibility(View.VISIBLE);
                    lnlCampoOtrosOperadores.setVisibility(View.VISIBLE);
                    lnlCampoUbicacionEspera.setVisibility(View.GONE);

                    // Reloads the signature types each time Finalizado is chosen, which also
                    // resets the signature spinner selection.
                    llenarTipoFirmaFinalizado();
                } else {
                    // Checking Espera here runs its listener, which sets up the Espera sections.
                    cbxRechazado.setChecked(true);
                }
            }
        });

        // Espera mirrors Finalizado: it hides the resolution and failure sections and shows the
        // external event list and its own location fields.
        cbxRechazado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
                lnlCampoFinalizacion.setVisibility(View.VISIBLE);
                lnlCampoFoto.setVisibility(View.VISIBLE);
                lnlCampoDatosCliente.setVisibility(View.VISIBLE);

                if (isChecked == true) {
                    cbxFinalizado.setChecked(false);

                    // The signal and location section belongs only to a finished visit; Espera
                    // uses lnlCampoUbicacionEspera instead.
                    lnlCampoSenUbi.setVisibility(View.GONE);
                    lnlCampoResolucion.setVisibility(View.GONE);
                    lnlCampoInformacionComplementaria.setVisibility(View.GONE);
                    lnlCampoOtrosOperadores.setVisibility(View.GONE);
                    lnlCampoFalla.setVisibility(View.GONE);
                    UtilAnim.expand(lnlCampoEventoAjeno);
                    lnlCampoEventoAjeno.setVisibility(View.VISIBLE);
                    lnlCampoUbicacionEspera.setVisibility(View.VISIBLE);

                    // The Espera signature list adds a not-applicable choice, which also hides the
                    // user data table.
                    llenarTipoFirmaRechazado();
                } else {
                    cbxFinalizado.setChecked(true);

                }
            }
        });


        // Each press appends one empty billing unit row, numbered after the existing ones.
        btnAgregarEquipo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agregarTarifador();
            }
        });

        // The billing unit rows stay in mlistaEquipoTar while hidden, but validation and saving
        // look at them only when this box is checked.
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

        // Saving is refused when UtilFecha.isWithinRange rejects the job's start date against the
        // current date, and a warning is shown instead.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilFecha.isWithinRange(mTrabajo.getStartDate(), UtilFecha.fechaActual()) == true) {
                    verificarDatosForm();
                } else {
                    MostrarDialog.verDialogInformacion(getActivity(),
                            getString(R.string.advertencia),
                            getString(R.string.msg_fecha_actual_erronea));
                }
            }
        });

        // The Si and No boxes of each pair keep each other exclusive: checking one unchecks the
        // other, and unchecking one checks the other. The nested call stops after one step because
        // setting a box to the state it already has fires no change event.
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

        // Choosing No shows the replacement question; choosing Si hides it.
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

        // Replacement answer pair; only read when existing cards is No.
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

        // Delegate change answer pair; validation needs one of the two checked.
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

        // Booth location change answer pair.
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

        // Note left answer pair; only asked when other operators have coverage.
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


        // Choosing that other operators exist shows the field for their names; No hides it.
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
            // Checked means the signer is the job's customer: the name comes from the job and is
            // locked. Unchecked clears the fields for a different signer. Both branches clear the
            // id and email, so callers that restore saved values must set them after changing this
            // box.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtCiCliente.setText("");
                    edtCorreoCliente.setText("");
                    edtNombreCliente.setText(mTrabajo.getCustomerName());
                    edtNombreCliente.setEnabled(false);
                } else {
                    edtCiCliente.setText("");
                    edtNombreCliente.setText("");
                    edtCorreoCliente.setText("");
                    edtNombreCliente.setEnabled(true);
                    edtNombreCliente.requestFocus();
                }
            }
        });

        // Opens ActivityFirma; the result comes back through the listener built in firmaCliente.
        imgFirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firmaCliente();
            }
        });


        // verificandoTipo clears the level text for the listed network types before the data
        // roaming settings screen opens.
        btnCambiarSen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                verificandoTipo();
                Intent in = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(in);
            }
        });

        // Toggles the frozen state of the signal and cell readings and flips the button text to
        // match.
        btnDetener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modoAvion == false) {
                    // For example tipoConexion "EDGE" allows the toggle, while "HSPA" or an empty
                    // label only shows the message asking for 2G.
                    if (tipoConexion.equals("HSDPA") || tipoConexion.equals("UMTS") ||
                            tipoConexion.equals("HSUPA") || tipoConexion.equals("HSPA") || tipoConexion.equals("")) {
                        Toast.makeText(getActivity(),
                                R.string.msg_cambiar_2g,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Pressing again while frozen resumes live updates from the phone state
                        // listener.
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

        // The main location fills txtLatitud and txtLongitud, which a finished visit requires.
        btnMiUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerUbicacion(true);
            }
        });

        // The waiting location fills the Espera latitude and longitude, which the Espera path
        // requires.
        btnMiUbicacionEspera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerUbicacion(false);
            }
        });

        // For a finished visit the current answers are saved as a draft first, without sending or
        // closing, and then the camera is launched.
        btnAgregarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cbxFinalizado.isChecked() == true) {
                    guardarDatos_DB(true, true, false);
                }

                // The request code and form type let the photo result be matched to this form.
                UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO,
                        TipoFormulario.LD_GSM_VISITA_TECNICA.name(), 0, "");
            }
        });

        btnSeleccionarImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks an existing image from storage under the SELECT_IMAGE request code.
                UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE,
                        TipoFormulario.TELPU_VISITA_TECNICA.name(), 0, "");
            }
        });

        // Shows the cell id at once, before the first signal callback arrives.
        txtRadioBase.setText(RadioBase.getCellId(getActivity()));
        mlistaEquipoTar = new ArrayList<>();
        lnlCampoItemTarifador.setVisibility(View.GONE);
        trReemplazo.setVisibility(View.GONE);
        lnlCampoItemNombresEmpresas.setVisibility(View.GONE);
        // The Rechazado box is shown with the "espera" label.
        cbxRechazado.setText(getActivity().getResources().getString(R.string.espera));

        // These lists must exist before cargarBorrador and verificarFotografias add photos to
        // them.
        ruta_imagenes = new ArrayList<>();
        listaRutaImagenes = new ArrayList<>();
        listEliminarfoto = new ArrayList<>();
    }

	/**
	 * Fills the header, customer and technician labels from the job, the visit and the stored
	 * user.
	 */
	private void cargarDatosGenerales() {
		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mVisitasLDGSM.getIdCod());
		UtilCont utl = new UtilCont();
		// UtilCont computes the limit date and the remaining time from the job's maximum attention
		// hours and start date and writes them into the two labels.
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(),
				mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);
		txtDelegado.setText(mTrabajo.getCustomerName());
		txtNumeroLineaLD.setText(mTrabajo.getCustomerPhone());
		txtLocalidad.setText(mTrabajo.getCustomerLocality());
		txtProblemaReportado.setText(mVisitasLDGSM.getClaimProblem());
		txtNombreUsuario.setText(mUsuario.getNomUsuario() + " "
				+ mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
		txtFechaFinalizacion.setText(UtilFecha.fechaActualSH());
		txtFechaReclamo.setText(mTrabajo.getStartDate());
		edtNombreCliente.setText(mTrabajo.getCustomerName());
		// Checking the box runs its listener, which sets the customer name from the job, locks it
		// and clears the id and email.
		cbxClienteActual.setChecked(true);
	}

	/**
	 * Rebuilds the external event rows from mListEventosAjenos; each call to
	 * adicionarItemEventosAjenos adds exactly one entry, so item index equals catalog index.
	 */
	private void cargarDatosEventosAjenos(final VivaATT_DB data)
			throws EjecutionDBExcepcion {
		tbCampoItemEventoAjeno.removeAllViews();
		mListEventosAjenosItems = new ArrayList<EntItemForm>();
		final int limit = mListEventosAjenos.size();

		for (int index = 0; index < limit; index++) {
			EventosAjenos eventoAjeno = mListEventosAjenos.get(index);
			adicionarItemEventosAjenos(eventoAjeno, index, data);
		}
	}

	/**
	 * Adds one checkbox row for an external event and, when the event asks for more detail, a
	 * hidden text or spinner sub field below it. The entry joins mListEventosAjenosItems only at
	 * the end, at index position.
	 */
	public void adicionarItemEventosAjenos(final EventosAjenos eventosAjenos,
			final int position, final VivaATT_DB data)
			throws EjecutionDBExcepcion {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);

		final TextView txtItem = (TextView) vi
				.findViewById(R.id.txtDescripcionITC);

		final CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);

		// The row shows the event description; the same text is the hint of a text sub field.
		txtItem.setText(eventosAjenos.getNon_system_failure());

		cbxOpcion
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {

						// The listener runs only on user taps, after the item is in the list, so
						// get(position) finds it; rows without a sub field have a null container
						// and are left alone.
						if (eventosAjenos.isOtherField()
								&& eventosAjenos.isAud_enabled()
								&& mListEventosAjenosItems.get(position).getLnlCampo() != null) {
							if (arg1) {
								mListEventosAjenosItems.get(position).getLnlCampo()
										.setVisibility(View.VISIBLE);
							} else {
								mListEventosAjenosItems.get(position).getLnlCampo()
										.setVisibility(View.GONE);
							}

						}
					}
				});

		// The item keeps its checkbox and title, and any sub field the switch below adds, so
		// validation and saving can read them later.
		final EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		// The event row is added before its sub field so the hidden field sits directly below it.
		tbCampoItemEventoAjeno.addView(vi);


		// A sub field is built only for events marked as needing other detail and enabled, and
		// only if a sub event row exists for them.
		if (eventosAjenos.isOtherField() && eventosAjenos.isAud_enabled()) {
			final SubEventosAjenos subEventosAjenos = data.selectFirst(
					SubEventosAjenos.class,
					new Condition("idNonSystemFailure="
							+ eventosAjenos.getId_non_system_failure()));

			if (subEventosAjenos != null) {
				final TipoSubItem tipoDato = TipoSubItem.valueOf(subEventosAjenos.getTypeField());

				// Case text builds a free-text sub field and case combobox a spinner. Any other type adds no
				// sub field and leaves getLnlCampo() null, so the checkbox listener does nothing
				// for that row.
				switch (tipoDato) {
					case text:
						final LinearLayout lnlItem = (LinearLayout) inflater.inflate(
								R.layout.sub_item_text, null);
						final EditText edtDescripcion = (EditText) lnlItem
								.findViewById(R.id.edtDesSubItemText);
						edtDescripcion.setHint(eventosAjenos.getNon_system_failure());
						lnlItem.setVisibility(View.GONE);
						itemForm.setLnlCampo(lnlItem);
						itemForm.setTipo(tipoDato.name());
						itemForm.setEdtDescripcionText(edtDescripcion);
						itemForm.setIdSubItem(subEventosAjenos.getIdSubNonServiceFailure());

						tbCampoItemEventoAjeno.addView(lnlItem);
						break;

					case combobox:
						final LinearLayout lnlItemCB = (LinearLayout) inflater.inflate(
								R.layout.sub_item_combobox, null);
						final Spinner spDes = (Spinner) lnlItemCB.findViewById(R.id.spDesSubItenCombo);
						final List<SubEventosAjenos> listSubEventos = data.select(SubEventosAjenos.class, new Condition("idNonSystemFailure="
								+ eventosAjenos.getId_non_system_failure()));
						// Slot 0 holds the "select" placeholder and the labels follow; two sub
						// events give an array of three, and validation treats position 0 as
						// nothing chosen.
						String[] listaTipoPunto = new String[listSubEventos.size() + 1];
						listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
						final int limit = listSubEventos.size() + 1;
						for (int index = 1; index < limit; index++) {
							listaTipoPunto[index] = listSubEventos.get(index - 1).getLabelField();
						}

						final ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
								getActivity(), R.layout.spinner_item, listaTipoPunto);
						adapter_state
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spDes.setAdapter(adapter_state);
						lnlItemCB.setVisibility(View.GONE);
						itemForm.setLnlCampo(lnlItemCB);
						itemForm.setTipo(tipoDato.name());
						itemForm.setSpSeleccion(spDes);

						tbCampoItemEventoAjeno.addView(lnlItemCB);


						break;
					default:
						break;
				}
			}
		}

		// Added last, so the entry index matches the event's position in mListEventosAjenos.
		mListEventosAjenosItems.add(itemForm);
}

/****************************Monitor de red***************************/

	private void setUpViews() {
		// Listens for signal strength and data connection changes, which drive the signal label
		// and tipoConexion.
		tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneStateListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		final ToggleButton tb=(ToggleButton)mView.findViewById(R.id.toggleButton1);
		// The toggle starts in the state of MonitorService, looked up by its class name among
		// running services.
		tb.setChecked(isServiceRunning("com.zenlavia.solutionviva.servicenetwork.MonitorService"));
		// Turning the toggle on starts MonitorService; turning it off stops it through
		// detenerseñal.
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
	 * Scans at most 50 running services and returns true if any has the given class name.
	 */
	private boolean isServiceRunning(String serviceName){
		boolean serviceRunning = false;
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(50);
		Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningServiceInfo runningServiceInfo = i.next();
			if(runningServiceInfo.service.getClassName().equals(serviceName)){
				serviceRunning = true;
			}
		}
		return serviceRunning;
	}

	/**
	 * Clears the signal text for unknown, 3G and iDEN types before the roaming settings screen
	 * opens; GPRS, EDGE, CDMA and unlisted types keep it.
	 */
	private void verificandoTipo(){
		switch (networkTypeActual) {

			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				txtNivelSen.setText("");
				break;

			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				txtNivelSen.setText("");
				break;

			case TelephonyManager.NETWORK_TYPE_IDEN:
				txtNivelSen.setText("");
				break;
		}
	}

	/**
	 * Opens the map dialog and writes the picked position into the main location fields when
	 * tipoUbi is true or the waiting location fields when false.
	 */
	private void obtenerUbicacion(final boolean tipoUbi) {

		mListenerMiUbicacion = new OnListenerMiUbicacion() {

			@Override
			public void onMiUbicacion(Location location) {
				// Both callbacks drop the listener and cancel the dialog, so each map dialog
				// delivers at most one position.
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
				if (tipoUbi) {
					txtLatitud.setText(location.getLatitude() + "");
					txtLongitud.setText(location.getLongitude() + "");
				}else {
					txtLatitudEspera.setText(location.getLatitude()+"");
					txtLongitudEspera.setText(location.getLongitude()+"");
				}
			}

			@Override
			public void onCancel() {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
			}
		};

		final FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMap = new DialogFragmentMap();
		// The listener is handed over through a static setter before the dialog is shown.
		DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion, false,
				null, 0);
		dlgDialogFragmentMap.show(fm, "dlgMap");
	}

	/**
	 * Stops MonitorService, the counterpart of the start in the toggle listener.
	 */
	public void detenerseñal(){
		getActivity().stopService(new Intent(getActivity(), MonitorService.class));
	}

	@Override
	public void onDestroy() {
		// Unregisters the phone listener so it stops writing into the fragment's views.
		tm.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
		actuzalizar = false;
		super.onDestroy();
	}

/**********************************************************************/

/***********************Firma de Cliente**********************************/

	public void firmaCliente() {

		// Each call builds a new listener and passes it to ActivityFirma through a static setter
		// before starting it.
		mListenerFirma = new OnListenerFirma() {

			@Override
			public void onCancel() {
				// Cancelling drops any earlier signature bitmap and flag but leaves the image view
				// as it was.
				blnFirma = false;
				mListenerFirma = null;
				bmFirmaCliente = null;
			}

			@Override
			public void onAceptFirma(Bitmap bitmap) {
				// Accepting stores the bitmap that the save methods write to the visit and shows
				// it in place of the placeholder.
				blnFirma = true;
				bmFirmaCliente = bitmap;
				imgFirma.setImageBitmap(bitmap);
				mListenerFirma = null;

			}
		};

		Intent intent = new Intent(getActivity(), ActivityFirma.class);
		ActivityFirma.setlistenerFirma(mListenerFirma);
		startActivity(intent);
	}

/*************************************************************************/

	private void cargarDatosFallas(final VivaATT_DB data) throws EjecutionDBExcepcion {
		// Rebuilds the failure rows and mListFalla together, so both lists share one order.
		tbCampoItemFalla.removeAllViews();
		mListFallaItems = new ArrayList<EntItemForm>();
		mListFalla = new ArrayList<Fallas>();
		// Failures are filtered by LD GSM only and ordered by orderField.
		final List<Fallas> listaFalla = data.select(Fallas.class, new Condition("consumption_entity_type='"+ TipoFormSimple.LD_GSM.name()+"' ORDER BY orderField ASC"));

		int index = 0;
		Fallas falla;
		for (Fallas fallas : listaFalla) {
			falla = fallas;
			// index counts rows so each row's listener can look up its own entry.
			adicionarItemFalla(falla, index, data);
			mListFalla.add(falla);
			index ++;
		}
	}

	/**
	 * Same layout as adicionarItemEventosAjenos, for a failure: a checkbox row and, when marked as
	 * needing detail and enabled, a hidden text or spinner sub field taken from SubFallas.
	 */
	public void adicionarItemFalla(final Fallas falla, final int position, final VivaATT_DB data) throws EjecutionDBExcepcion {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);

		final TextView txtItem = (TextView) vi
				.findViewById(R.id.txtDescripcionITC);

		final CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);

		txtItem.setText(falla.getFailure());

		cbxOpcion
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
												 boolean arg1) {

						// Shows or hides the row's sub field on each tap; rows without one are
						// skipped.
						if (falla.isOtherField() && falla.isAud_enabled()  && mListFallaItems.get(position).getLnlCampo() != null) {
							if (arg1) {
									mListFallaItems.get(position).getLnlCampo()
											.setVisibility(View.VISIBLE);
							} else {
									mListFallaItems.get(position).getLnlCampo()
											.setVisibility(View.GONE);
							}

						}
					}
				});

		final EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		tbCampoItemFalla.addView(vi);


		// The first SubFallas row for the failure decides whether the sub field is text or a
		// combobox.
		if (falla.isOtherField() && falla.isAud_enabled()) {
			final SubFallas subFalla = data.selectFirst(SubFallas.class, new Condition("idFailure=" + falla.getId_failure()));
			Log.i("falla", falla.toString());
			if (subFalla != null){
				final TipoSubItem tipoDato = TipoSubItem.valueOf(subFalla.getTypeField());

				switch (tipoDato) {
					case text:
						final LinearLayout lnlItem = (LinearLayout) inflater.inflate(
								R.layout.sub_item_text, null);
						final EditText edtDescripcion = (EditText) lnlItem
								.findViewById(R.id.edtDesSubItemText);
						edtDescripcion.setHint(falla.getFailure());
						lnlItem.setVisibility(View.GONE);
						itemForm.setLnlCampo(lnlItem);
						itemForm.setTipo(tipoDato.name());
						itemForm.setEdtDescripcionText(edtDescripcion);
						itemForm.setIdSubItem(subFalla.getIdSubFailure());

						tbCampoItemFalla.addView(lnlItem);
						break;

					case combobox:
						final LinearLayout lnlItemCB = (LinearLayout) inflater.inflate(
								R.layout.sub_item_combobox, null);
						final Spinner spDes = (Spinner) lnlItemCB.findViewById(R.id.spDesSubItenCombo);
						final List<SubFallas> listSubEventos = data.select(SubFallas.class, new Condition("idFailure="
								+ falla.getId_failure()));
						// Position 0 is the placeholder, so a failure with three sub options gives
						// four entries.
						String[] listaTipoPunto = new String[listSubEventos.size() + 1];
						listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
						final int limit = listSubEventos.size() + 1;
						for (int index = 1; index < limit; index++) {
							listaTipoPunto[index] = listSubEventos.get(index - 1).getLabelField();
						}

						final ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
								getActivity(), R.layout.spinner_item, listaTipoPunto);
						adapter_state
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spDes.setAdapter(adapter_state);
						lnlItemCB.setVisibility(View.GONE);
						itemForm.setLnlCampo(lnlItemCB);
						itemForm.setTipo(tipoDato.name());
						itemForm.setSpSeleccion(spDes);

						tbCampoItemFalla.addView(lnlItemCB);


						break;
					default:
						break;
				}
			}
		}

		// Added last so the entry sits at index position, matching mListFalla.
		mListFallaItems.add(itemForm);
	}

	/**
	 * Each equipment part becomes a plain checkbox row; the item keeps the part id for the
	 * relation rows written when saving.
	 */
	private void cargarDatosParteEquipo() {
		tbCampoItemParteEquipo.removeAllViews();
		mListEquipItems = new ArrayList<EntItemForm>();
		final int limit = mListEquip.size();
		for (int index = 0; index < limit; index++) {
			final Partes_Equipo parte = mListEquip.get(index);
			tbCampoItemParteEquipo.addView(adicionarItemEquiment(parte, index));
		}
	}

    //Crear un campo dinamico
    public TableRow adicionarItemEquiment(Partes_Equipo eventosAjenos, int position) {
        TableRow vi;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
        TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
        CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
        txtItem.setText(eventosAjenos.getEquipment());
        EntItemForm itemForm = new EntItemForm();
        itemForm.setCbxOpcion(cbxOpcion);
        itemForm.setTxtTitulo(txtItem);
        // The part id is stored in the sub item slot, which guardarFinalizadoVisit writes as the
        // equipment id of each checked part.
        itemForm.setIdSubItem(eventosAjenos.getId_equipment());
        mListEquipItems.add(itemForm);
        return vi;
    }

    /**
     * Loads the signature types for a finished visit; the two "cannot sign" and "did not want to
     * sign" choices hide the signature area and reset it.
     */
    private void llenarTipoFirmaFinalizado() {
        listaTipoFirma = getResources().getStringArray(R.array.items_tipo_firma);
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoFirma);
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoFirma.setAdapter(adapter_state);

        spTipoFirma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String item = (String) parentView.getItemAtPosition(position);
                // Compares with the localized strings, so the array entries must match those
                // resources exactly.
                if (item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar))
                        || item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar))) {
                    lnlCampoFirma.setVisibility(View.GONE);
                    reestablecerFirma();
                } else {
                    lnlCampoFirma.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Loads the signature types for a waiting visit, which also accept "not applicable".
     */
    private void llenarTipoFirmaRechazado() {
        listaTipoFirma = getResources().getStringArray(R.array.items_tipo_firma_visit_tp);
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoFirma);
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoFirma.setAdapter(adapter_state);
        spTipoFirma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String item = (String) parentView.getItemAtPosition(position);
                // Any of the three no-signature choices hides the signature area and discards the
                // signature.
                if (item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar))
                        || item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar))
                        || item.equals(getActivity().getResources().getString(R.string.no_aplica))) {
                    lnlCampoFirma.setVisibility(View.GONE);
                    reestablecerFirma();
                    // "Not applicable" also hides the user data table, and guradarVisitRechazado
                    // then saves the job's customer instead of the typed fields.
                    if (item.equals(getActivity().getResources().getString(R.string.no_aplica))) {
                        tbCampoDatoUsuarioItem.setVisibility(View.GONE);
                    } else {
                        tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
                    }
                } else {
                    lnlCampoFirma.setVisibility(View.VISIBLE);
                    tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Restores the placeholder image and marks the form as unsigned, so the save methods store the
     * spinner reason.
     */
    public void reestablecerFirma() {
        Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_firma);
        imgFirma.setImageBitmap(bm);
        blnFirma = false;
    }

    /**
     * The new row is numbered one past the current count: with two rows present it becomes row 3.
     */
    public void agregarTarifador() {
        lnlCampoCambioEquipo.addView(adicionarItemTarifadorActualAnterior((mlistaEquipoTar.size() + 1), true, null));
    }

    /**
     * Inflates one billing unit row numbered position, registers it in mlistaEquipoTar and returns
     * it for the caller to add. When nuevo is false the fields, ids and sent state are copied from
     * equipoAnterior, whose EditTexts must hold text.
     */
    public ViewGroup adicionarItemTarifadorActualAnterior(final int position,
                                                          boolean nuevo, EntEquipoLdGsm equipoAnterior) {
        ViewGroup vi;

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = (ViewGroup) inflater.inflate(R.layout.item_tarifador_ld_gsm, null);
        EditText edtIdeSD = (EditText) vi.findViewById(R.id.edtIdeSDItemTLG);
        EditText edtIdeSR = (EditText) vi.findViewById(R.id.edtIdeSRItemTLG);
        EditText edtImeiSD = (EditText) vi.findViewById(R.id.edtImeiSDItemTLG);
        EditText edtImeiSR = (EditText) vi.findViewById(R.id.edtImeiSRItemTLG);
        EditText edtSimSD = (EditText) vi.findViewById(R.id.edtSimSDItemTLG);
        EditText edtSimSR = (EditText) vi.findViewById(R.id.edtSimSRItemTLG);
        EditText edtDesFalla = (EditText) vi.findViewById(R.id.edtProblemaSRItemTLG);

        TextView txtNumTarifador = (TextView) vi.findViewById(R.id.txtNumItemTLG);
        Button btnEliminar = (Button) vi.findViewById(R.id.btnEliminarItemTLG);
        // The number shown is one-based; the delete button turns it back into the list index.
        txtNumTarifador.setText(position + "");

        // Nuevo Equipo
        EntEquipoLdGsm itemLdGsm = new EntEquipoLdGsm();
        itemLdGsm.setEdtIdeSD(edtIdeSD);
        itemLdGsm.setEdtIdeSR(edtIdeSR);
        itemLdGsm.setEdtImeiSD(edtImeiSD);
        itemLdGsm.setEdtImeiSR(edtImeiSR);
        itemLdGsm.setEdtProblemaSR(edtDesFalla);
        itemLdGsm.setEdtSimSD(edtSimSD);
        itemLdGsm.setEdtSimSR(edtSimSR);

        // The index is fixed when the row is built; this stays correct because every delete
        // rebuilds all rows with fresh numbers.
        btnEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                borrarItemsTarifador(position - 1);
            }
        });
        // Copies the previous row's values, so a rebuilt row keeps what the user typed and the ids
        // of its saved equipment.
        if (!nuevo) {
            edtIdeSD.setText(equipoAnterior.getEdtIdeSD().getText().toString());
            edtIdeSR.setText(equipoAnterior.getEdtIdeSR().getText().toString());
            edtImeiSD.setText(equipoAnterior.getEdtImeiSD().getText().toString());
            edtImeiSR.setText(equipoAnterior.getEdtImeiSR().getText().toString());
            edtSimSD.setText(equipoAnterior.getEdtSimSD().getText().toString());
            edtSimSR.setText(equipoAnterior.getEdtSimSR().getText().toString());
            edtDesFalla.setText(equipoAnterior.getEdtProblemaSR().getText().toString());

            itemLdGsm.setIdEquipoSD(equipoAnterior.getIdEquipoSD());
            itemLdGsm.setIdEquipoSR(equipoAnterior.getIdEquipoSR());
            itemLdGsm.setGuardado(true);
            itemLdGsm.setEnviadoWS(equipoAnterior.isEnviadoWS());

            // A unit already sent to the server cannot be deleted from the form.
            if (equipoAnterior.isEnviadoWS()) {
                btnEliminar.setVisibility(View.GONE);
            }

        } else {
            itemLdGsm.setGuardado(false);
        }

        // Every row built here is appended, so the list order follows the display order.
        mlistaEquipoTar.add(itemLdGsm);
        return vi;
    }

    /**
     * Deletes the row at pos, removing both saved equipment rows first when it was stored before,
     * and then rebuilds every row. For rows 1, 2, 3, deleting row 2 removes index 1 and redraws
     * the other two as 1 and 2.
     */
    public void borrarItemsTarifador(int pos) {
        // Only saved rows have database ids; an unsaved row only leaves the list.
        if (mlistaEquipoTar.get(pos).isGuardado()) {
            VivaATT_DB data = new VivaATT_DB(getActivity());
            try {
                data.connect();
                // Eliminando el equipo en serio
                data.delete(EquipoLdGsm.class,
                        new Condition("idEquipoLdGsm=" + mlistaEquipoTar.get(pos).getIdEquipoSR()));
                data.delete(EquipoLdGsm.class,
                        new Condition("idEquipoLdGsm=" + mlistaEquipoTar.get(pos).getIdEquipoSD()));

                data.close();
            } catch (EjecutionDBExcepcion e) {
                e.printStackTrace();
            }
        }
        // Removed after the database delete, which reads the ids from this entry.
        mlistaEquipoTar.remove(pos);
        llenarDuplaTarifador(mlistaEquipoTar); //Se refresca el listado en cada caso necesario
    }

    /**
     * The list is replaced before the loop, so each rebuilt row registers itself in the new list
     * while its values are read from the old one.
     */
    public void llenarDuplaTarifador(List<EntEquipoLdGsm> actual) {
        lnlCampoCambioEquipo.removeAllViews();
        mlistaEquipoTar = new ArrayList<EntEquipoLdGsm>();
        int index = 0;
        for (EntEquipoLdGsm gsm : actual) {
            lnlCampoCambioEquipo.addView(adicionarItemTarifadorActualAnterior(index + 1, false, actual.get(index)));
            index++;
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first missing answer with one message; a
     * form that passes every check opens the save or send choice.
     */
    private void verificarDatosForm() {
        // One outcome must be chosen; the exclusive listeners leave at most one checked.
        if (cbxFinalizado.isChecked() || cbxRechazado.isChecked()) {
            if (cbxFinalizado.isChecked()) {
                //Verificar falla y equipos
                boolean seleccion = false;
                // At least one failure must be ticked; the loop keeps going after a match, so the
                // result is only whether any box is checked.
                for (EntItemForm opcionItem : mListFallaItems) {
                    if (opcionItem.getCbxOpcion().isChecked()) {
                        seleccion = true;
                    }
                }

                if (!seleccion) {
                    UtilMensaje.mensaje(getActivity(), R.string.msg_sin_seleccion_tipo_falla);
                    return;
                }

                seleccion = false;
                for (EntItemForm opcionItem : mListEquipItems) {
                    if (opcionItem.getCbxOpcion().isChecked()) {
                        seleccion = true;
                    }
                }

                if (!seleccion) {
                    UtilMensaje.mensaje(getActivity(), R.string.msg_sin_seleccion_cambios_accesorios);
                    return;
                }

                // Verificar Datos Tarifador
                String campo = "";
                seleccion = false;
                // Billing units are checked only when the equipment change box is on, and then at
                // least one row is required.
                if (cbxCambio.isChecked()) {
                    if (mlistaEquipoTar.size() <= 0) {
                        UtilMensaje.mensaje(getActivity(), R.string.ningun_tarifador_adicionado);
                        return;
                    }
                    // Every one of the seven fields of a row must be filled; the first incomplete
                    // row stops the loop, and its one-based number goes in the message, so a gap
                    // in the second row reports 2.
                    for (EntEquipoLdGsm item : mlistaEquipoTar) {
                        if (item.getEdtIdeSD().getText().toString().equals("")
                                || item.getEdtIdeSR().getText().toString().equals("")
                                || item.getEdtImeiSD().getText().toString().equals("")
                                || item.getEdtImeiSR().getText().toString().equals("")
                                || item.getEdtSimSD().getText().toString().equals("")
                                || item.getEdtSimSR().getText().toString().equals("")
                                || item.getEdtProblemaSR().getText().toString().equals("")
                                ) {
                            seleccion = true;
                            campo = "Completar información en el tarifador: " + (mlistaEquipoTar.indexOf(item) + 1);
                            break;
                        }
                    }
                }

                if (seleccion) {
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                }
                //Verificar información complementaria
                //Verificar cartilla
                if (!cbxCartillaDiscadoNo.isChecked() && !cbxCartillaDiscadoSi.isChecked()) {
                    campo = getActivity().getResources().getString(R.string.msg_seleccionar_existen_cartillas_discado_ld_material_publicitario) + " (Información complementaria)";
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                }
                // Verificar reemplazo material
                if (cbxCartillaDiscadoNo.isChecked() && !cbxReemplazoSi.isChecked() && !cbxReemplazoNo.isChecked()) {
                    campo = getActivity().getResources().getString(R.string.msg_seleccionar_reemplazo) + " (Información complementaria)";
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                }
                // Verifificar comunidad soilicito cambio
                if (!cbxCambioDelegadoNo.isChecked() && !cbxCambioDelegadoSi.isChecked()) {
                    campo = getActivity().getResources().getString(R.string.msg_seleccionar_comunidad_solicita_cambio_delegado) + " (Información complementaria)";
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                }
                if (!cbxCambioUbicacionCabNo.isChecked() && !cbxCambioUbicacionCabSi.isChecked()) {
                    campo = getActivity().getResources().getString(R.string.msg_seleccionar_comunidad_solicita_cambio_ubicacion_cabina) + " (Información complementaria)";
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                }

                //verificar cobertura ot roperador
                if (!cbxExisteOtroOperadoresNo.isChecked() && !cbxExisteOtroOperadoresSi.isChecked()) {
                    campo = getActivity().getResources().getString(R.string.msg_seleccionar_cobertura_otros_operadores) + " (Constancia de cobertura de otros operadores)";
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                } else {

                    // With other operators present, their names and then the note answer are
                    // required.
                    if (cbxExisteOtroOperadoresSi.isChecked()) {
                        if (edtNombresOperadores.getText().toString().equals("")) {
                            campo = getActivity().getResources().getString(R.string.msg_describir_nombre_operadors) + " (Constancia de cobertura de otros operadores)";
                            UtilMensaje.mensaje(getActivity(), campo);
                            return;
                        } else {
                            if (!cbxSeDejoNotaSi.isChecked() && !cbxSeDejoNotaNo.isChecked()) {
                                campo = getActivity().getResources().getString(R.string.msg_seleccionar_se_dejo_nota_constancia) + " (Constancia de cobertura de otros operadores)";
                                UtilMensaje.mensaje(getActivity(), campo);
                                return;
                            }
                        }
                    }

                }
                // UtilForm.verificarDatosCliente returns true when it finds a problem with the
                // customer data or the signature, so the checks go on only when it returns false.
                if (!UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFirma, spTipoFirma, getActivity())) {
                    // Verificar ubicación
                    if (txtLatitud.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog's last argument records whether verificaConexion saw a
                        // connection at this moment.
                        if (VerificarInternet.verificaConexion(getActivity(), true)) {
                            verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", true);
                        } else {
                            verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", false);
                        }
                    }
                }
            } else { // Verificar sí el tipo de evento ajeno pertenece a lo ingresado
                // For Espera at least one external event must be ticked.
                boolean seleccion = false;
                for (EntItemForm opcion : mListEventosAjenosItems) {
                    if (opcion.getCbxOpcion().isChecked()) {
                        seleccion = true;
                    }
                }

                if (!seleccion) {
                    UtilMensaje.mensaje(getActivity(), R.string.msg_sin_seleccion_evento_ajeno);
                    return;
                }

                // Verificar evento ajeno, si escogio cierto numero y no ingreso lo pedido
                seleccion = false;
                int cont = 0;
                String campo = "";
                // cont pairs each item with its catalog event. The loop does not stop on a gap, so
                // when several ticked events lack detail the message names the last one.
                for (EntItemForm opcionItem : mListEventosAjenosItems) {
                    if (opcionItem.getCbxOpcion().isChecked()) {
                        // Only items built with a sub field carry a type; for a combobox, position
                        // 0 is the placeholder and counts as not chosen.
                        if (mListEventosAjenos.get(cont).isOtherField() && mListEventosAjenosItems.get(cont).getTipo() != null) {
                            TipoSubItem tipo = TipoSubItem.valueOf(mListEventosAjenosItems.get(cont).getTipo());
                            switch (tipo) {
                                case text:
                                    if (mListEventosAjenosItems.get(cont).getEdtDescripcionText().getText().toString().equals("")) {
                                        seleccion = true;
                                        campo = mListEventosAjenos.get(cont).getNon_system_failure();
                                    }
                                    break;
                                case combobox:
                                    if (mListEventosAjenosItems.get(cont).getSpSeleccion().getSelectedItemPosition() == 0) {
                                        seleccion = true;
                                        campo = mListEventosAjenos.get(cont).getNon_system_failure();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    cont++;
                }

                // The resource message is shown together with the name of the event whose detail
                // is missing.
                if (seleccion) {
                    UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_sin_adicion_tipo_evento_ajeno_pun), campo);
                    return;
                } else {
                    // Con "no aplica" no se piden los datos del cliente
                    if (!spTipoFirma.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica))
                            && UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFirma, spTipoFirma, getActivity())) {
                        return;
                    }
                    // The waiting location is required; without it only a toast is shown.
                    if (txtLatitudEspera.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
                    } else {
                        if (VerificarInternet.verificaConexion(getActivity(), true)) {
                            if (cbxFinalizado.isChecked()) {
                                verDialogGuar(false, false, "Desea enviar información o guardalos en el dispositivo", true);
                            } else {
                                verDialogGuar(false, false, "Desea guardar información en el dispositivo", true);
                            }
                        } else {
                            verDialogGuar(false, false, "Sin conexión, desea guardar la informacíon en el dispositivo", false);
                        }
                    }
                }
            }
        } else {
            UtilMensaje.mensaje(getActivity(), R.string.msg_seleccionar_tipo_finalinalizado);
        }
    }

    /**
     * Offers to send or save the form. Pressing accept leads to the send confirmation, and a
     * cancel that reports an action leads to the save confirmation. After three failed sends the
     * caller's message replaces the default one and the save option flag turns false.
     */
    public void verDialogGuar(final boolean finalizar, final boolean borrador,
            String mensaje, final boolean sinInternet) {
        mDialogInf = new OnListenerDialogInf() {
            @Override
            public void onCancelar(boolean accion) {
                dlgInf.cancel();
                mDialogInf = null;
                // accion distinguishes the save button from a plain close; only the save button
                // asks for confirmation.
                if (accion == true) {
                    verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_guardar), sinInternet, false);
                }
            }

            @Override
            public void onAceptar() {
                dlgInf.cancel();
                mDialogInf = null;
                // The send path confirms with the send message and then goes through
                // verificarEnvio.
                verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_enviar), sinInternet, true);
            }
        };
        boolean verGuardar = true;
        String mensajeActual = "Enviar los datos ingresados";
        Log.e("intentosEnvio", "" + intentosEnvio);
        // intentosEnvio starts at 1 and grows on each failure, so the fourth dialog, after three
        // failures, takes this branch.
        if (intentosEnvio > 3) {
            verGuardar = false;
            mensajeActual = mensaje;
        }
        // Without a connection the save option flag is also false, whatever the attempt count.
        if (VerificarInternet.verificaConexion(getActivity(), true) == false) {
            verGuardar = false;
        }
        // The flag passed here is the inverse of sinInternet.
        dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString(R.string.opcion), mensajeActual,
                getActivity().getResources().getString(R.string.guardar), getActivity().getResources()
                .getString(R.string.enviar), sinInternet == false ? true : false, mDialogInf, verGuardar);
        dlgInf.show();
    }

    /**
     * Asks yes or no before acting; yes sends when tipoGuardado is true and otherwise saves
     * locally without sending.
     */
    public void verDialogEjecutarAccion(final boolean finalizar, final boolean borrador,
            String mensaje, boolean sinInternet, final boolean tipoGuardado) {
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
                // The send path goes through the connection speed check; the save path writes
                // directly with sending off.
                if (tipoGuardado == true) {
                    verificarEnvio(finalizar, borrador, true);
                } else {
                    guardarDatos_DB(finalizar, borrador, false);
                }
            }
        };
        dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString(R.string.opcion), mensaje,
                getActivity().getResources().getString(R.string.no), getActivity().getResources()
                .getString(R.string.si), false, mDialogInf, false);
        dlgInf.show();
    }

    /**
     * On a slow connection, as judged by Connectivity.isConnectedFast, asks before saving and
     * sending; on a fast one it saves and sends at once.
     */
    public void verificarEnvio(final boolean finalizar, final boolean borrador, final boolean enviarWS) {
        // Cancelling the 2G warning leaves the form unsaved.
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
            dlgInf = new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar", false, mListenerDialogInf, false);
            dlgInf.show();
        } else {
            guardarDatos_DB(finalizar, borrador, true);
        }
    }

    /**
     * Opens one connection for the whole save and picks the Finalizado or Espera writer; the
     * connection is closed on both paths.
     */
    public void guardarDatos_DB(boolean finalizado, boolean borrador, boolean enviarWS) {
        Log.i("met guardarDatosDB", "" + finalizado + " " + borrador);
        VivaATT_DB data = new VivaATT_DB(getActivity());
        try {
            data.connect();
            if (finalizado) {
                guardarFinalizadoVisit(data, borrador, enviarWS);
            } else {
                guradarVisitRechazado(data, borrador, enviarWS);
            }
            data.close();
        } catch (EjecutionDBExcepcion e) {
            e.printStackTrace();
            data.close();
        }
    }

    /**
     * Adds a photo only if the file exists, then redraws the gallery; the photo rows themselves
     * are written when the form is saved.
     */
    public void setRutaFoto(String rutaFoto) {
        File file = new File(rutaFoto);
        if (file.exists()) {
            ruta_imagenes.add(file);
            PathCommet pathCommet = new PathCommet();
            pathCommet.setPathImage(rutaFoto);
            pathCommet.setComment("");
            listaRutaImagenes.add(pathCommet);
            cargarGaleriaAmbiente();
        }
    }

    /**
     * Copies the file list into a fresh array and gives the gallery a new adapter, so every change
     * to the photos must end with a call here.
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
     * Opens the image dialog at the tapped photo; on confirm it replaces the form's photo lists
     * with the dialog's files and queues the missing ones for deletion.
     */
    public void verDialogImagen(int position) {
        mListenerImagenes = new OnListenerImagenes() {
            @Override
            public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommets, boolean isChange) {
                boolean eliminarFoto;
                // Paths no longer present in the dialog are queued for deletion
                for (PathCommet ruta : listaRutaImagenes) {
                    eliminarFoto = true;
                    for (File f : imagenesNuevas) {
                        if (ruta.getPathImage().equals(f.getAbsolutePath())) {
                            eliminarFoto = false;
                        }
                    }
                    if (eliminarFoto) {
                        listEliminarfoto.add(ruta.getPathImage());
                    }
                }
                // Every kept photo is stored with an empty comment, so comments from the dialog
                // are not carried into these lists.
                imagenes = new File[imagenesNuevas.length];
                imagenes = imagenesNuevas;
                ruta_imagenes = new ArrayList<File>();
                listaRutaImagenes = new ArrayList<PathCommet>();
                PathCommet pathCommet;
                for (int i = 0, dim = imagenesNuevas.length; i < dim; i++) {
                    ruta_imagenes.add(imagenes[i]);
                    pathCommet = new PathCommet();
                    pathCommet.setComment("");
                    pathCommet.setPathImage(imagenes[i].getAbsolutePath());
                    listaRutaImagenes.add(pathCommet);
                }
                dglFotos.cancel();
                cargarGaleriaAmbiente();
                // Runs after the lists are rebuilt, so the deleted paths are already gone from the
                // gallery.
                eliminarFotos();
                mListenerImagenes = null;
            }

            @Override
            public void onCerrar(boolean isChange) {
                dglFotos.cancel();
                mListenerImagenes = null;
            }
        };
        // The dialog receives the current files and paths and the position to open at.
        dglFotos = new DialogImagen(getActivity(), imagenes, position, mListenerImagenes, true, listaRutaImagenes, false);
        dglFotos.show();
    }

    /**
     * For each queued path, deletes the photo row of this job and its file only when such a row
     * exists; a photo never saved to the database keeps its file.
     */
    public void eliminarFotos() {
        if (!listEliminarfoto.isEmpty()) {
            VivaATT_DB data = new VivaATT_DB(getActivity());
            try {
                data.connect();
                for (String ruta : listEliminarfoto) {
                    // The path is escaped with DatabaseUtils.sqlEscapeString, which quotes it for
                    // the SQL text.
                    Fotografias foto = data.selectFirst(Fotografias.class,
                            new Condition("idTrab=" + mTrabajo.getId_trabajo() + " AND rutaFoto=" + DatabaseUtils.sqlEscapeString(ruta)));
                    if (foto != null) {
                        Log.i("foto", foto.toString());
                        data.delete(Fotografias.class,
                                new Condition("idTrab=" + mTrabajo.getId_trabajo() + " AND rutaFoto=" + DatabaseUtils.sqlEscapeString(ruta)));
                        File file = new File(ruta);
                        // The file goes only after its row has been deleted.
                        file.delete();
                    }
                }
                data.close();
            } catch (EjecutionDBExcepcion e) {
                e.printStackTrace();
                data.close();
            }
        }
    }

    /**
     * Writes a photo row tied to the waiting visit idVisita for each attached photo whose file
     * still exists, with the visit date; a row already present for the same form, job, path and
     * visit is not inserted again.
     */
    public void guardarFotosVisitaEspera(VivaATT_DB data, boolean borrador, String fecha,
            long idVisita) throws EjecutionDBExcepcion {
        FotografiasVisitasAnteriores foto_anterior;
        for (PathCommet ruta : listaRutaImagenes) {
            FotografiasVisitasAnteriores foto = new FotografiasVisitasAnteriores();
            foto.setIdForm(mVisitasLDGSM.getIdVisitaLdGsm());
            foto.setIdTrab(mTrabajo.getId_trabajo());
            foto.setRutaFoto(ruta.getPathImage());
            foto.setIdVisitaEspera(idVisita);
            File file = new File(ruta.getPathImage());
            if (file.exists()) {
                foto.setTipoForm(TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal());
                // The mobile code joins the file name, the form type ordinal and the job id with
                // underscores: "a.jpg", ordinal n and job 42 give "a.jpg_n_42".
                foto.setMobileCode(file.getName() + "_"
                        + TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal() + "_"
                        + mTrabajo.getId_trabajo());
                foto.setNomFoto(file.getName());
                foto.setFecha(fecha);
                // The existing-row check includes idVisitaEspera, so the same photo can be
                // recorded once per waiting visit.
                foto_anterior = data.selectFirst(FotografiasVisitasAnteriores.class,
                        new Condition("tipoForm=" + TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal()
                                + " AND idForm=" + mVisitasLDGSM.getIdVisitaLdGsm() + " AND idTrab="
                                + mTrabajo.getId_trabajo() + " AND rutaFoto=" + DatabaseUtils.sqlEscapeString(ruta.getPathImage())
                                + " AND idVisitaEspera=" + idVisita));
                if (foto_anterior == null) {
                    data.insert(foto);
                }
            }
            Log.i("foto", foto.toString());
        }
    }

    /**
     * Same as guardarFotosVisitaEspera but for the finished visit: one row per photo of this form
     * and job, skipped when a row with the same path exists, so saving a draft again does not
     * duplicate photos.
     */
    public void guardarFotos(VivaATT_DB data, boolean borrador) throws EjecutionDBExcepcion {
        Fotografias foto, foto_anterior;
        for (PathCommet ruta : listaRutaImagenes) {
            foto = new Fotografias();
            foto.setIdForm(mVisitasLDGSM.getIdVisitaLdGsm());
            foto.setIdTrab(mTrabajo.getId_trabajo());
            foto.setRutaFoto(ruta.getPathImage());
            File file = new File(ruta.getPathImage());
            if (file.exists()) {
                foto.setTipoForm(TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal());
                foto.setMobileCode(file.getName() + "_"
                        + TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal() + "_"
                        + mTrabajo.getId_trabajo());
                foto.setNomFoto(file.getName());
                // Matching on form type, form id, job and escaped path makes the insert idempotent
                // for repeated saves.
                foto_anterior = data.selectFirst(Fotografias.class,
                        new Condition("tipoForm=" + TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal()
                                + " AND idForm=" + mVisitasLDGSM.getIdVisitaLdGsm() + " AND idTrab="
                                + mTrabajo.getId_trabajo() + " AND rutaFoto=" + DatabaseUtils.sqlEscapeString(ruta.getPathImage())));
                if (foto_anterior == null) {
                    data.insert(foto);
                }
            }
            Log.i("foto", foto.toString());
        }
    }

    /**
     * Stores a waiting visit as a new Visitas history row with its location, signer, photos and
     * ticked external events, then sends it. Each call adds another row; earlier visits are kept.
     */
    private void guradarVisitRechazado(VivaATT_DB data, boolean borrador, boolean enviarWS)
            throws EjecutionDBExcepcion {
        Visitas visita;
        int cont = 0;
        String fecha = UtilFecha.fechaActual();
        visita = new Visitas();
        // The same timestamp goes on the visit, its photos and its event rows, tying them
        // together.
        visita.setFechaVisita(fecha);
        visita.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
        visita.setLatitud(txtLatitudEspera.getText().toString());
        visita.setLongitud(txtLongitudEspera.getText().toString());
        // Unless the signature type is "not applicable", the typed signer data is saved along with
        // either the bitmap or the chosen reason.
        if (!spTipoFirma.getSelectedItem().equals(getResources().getString(R.string.no_aplica))) {
            visita.setClienteActual(cbxClienteActual.isChecked());
            visita.setNombreCliente(edtNombreCliente.getText().toString());
            visita.setCiCliente(edtCiCliente.getText().toString());
            visita.setCorreoCliente(edtCorreoCliente.getText().toString());
            if (blnFirma) {
                visita.setFirmaCliente(true);
                visita.setBmFirmaCliente(bmFirmaCliente);
            } else {
                visita.setFirmaCliente(false);
                visita.setDesFirma(spTipoFirma.getSelectedItem().toString());
            }
        } else {
            // For "not applicable" the job's customer is recorded as the current client with empty
            // id and email.
            visita.setDesFirma(spTipoFirma.getSelectedItem().toString());
            visita.setClienteActual(true);
            visita.setNombreCliente(mTrabajo.getCustomerName());
            visita.setCiCliente("");
            visita.setCorreoCliente("");
        }
        data.insert(visita);
        // The new row's id is taken from the highest idVisita of the job, which is the row just
        // inserted.
        visita = data.select(Visitas.class,
                new Condition("idTrabajo=" + mVisitasLDGSM.getIdTrabajo() + " ORDER BY idVisita DESC ")).get(0);
        // Kept so the individual send handler can delete this visit's data if the server rejects
        // it.
        mVisitaHis = visita;
        Log.i("creado", "" + mVisitaHis.getIdVisita());
        guardarFotosVisitaEspera(data, borrador, fecha, visita.getIdVisita());
        // cont pairs each item with its catalog event by index, the order built in
        // cargarDatosEventosAjenos.
        for (EntItemForm item : mListEventosAjenosItems) {
            if (item.getCbxOpcion().isChecked()) {
                EventosAjenos eventoAjeno = mListEventosAjenos.get(cont);
                RelEventosAjenosVisitas rel = new RelEventosAjenosVisitas();
                rel.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
                rel.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
                rel.setFecha(fecha);
                rel.setIdVisitaEspera(visita.getIdVisita());
                if (eventoAjeno.isOtherField() && item.getTipo() != null) {
                    TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
                    RelSubTipoEventoAjenosVisitas relSubTipoeventoAjeno = new RelSubTipoEventoAjenosVisitas();
                    // 2: free-text sub item, 3: sub item chosen from a spinner
                    switch (subItem) {
                        case text:
                            relSubTipoeventoAjeno.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
                            relSubTipoeventoAjeno.setIdTrabajo(mTrabajo.getId_trabajo());
                            relSubTipoeventoAjeno.setLabelField(item.getEdtDescripcionText().getText().toString());
                            relSubTipoeventoAjeno.setIdSubEventoAjeno(item.getIdSubItem());
                            relSubTipoeventoAjeno.setFecha(fecha);
                            relSubTipoeventoAjeno.setIdVisitaEspera(visita.getIdVisita());
                            data.insert(relSubTipoeventoAjeno);
                            break;
                        case combobox:
                            relSubTipoeventoAjeno.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
                            relSubTipoeventoAjeno.setIdTrabajo(mTrabajo.getId_trabajo());
                            relSubTipoeventoAjeno.setLabelField(item.getSpSeleccion()
                                    .getSelectedItem()
                                    .toString());
                            // For a spinner choice the sub event id is found by its label and
                            // event id, the label escaped with sqlEscapeString.
                            SubEventosAjenos subEventoItem = data.selectFirst(SubEventosAjenos.class,
                                    new Condition("labelField=" + DatabaseUtils.sqlEscapeString(item.getSpSeleccion()
                                            .getSelectedItem()
                                            .toString()) + " AND idNonSystemFailure=" + eventoAjeno.getId_non_system_failure()));
                            relSubTipoeventoAjeno.setIdSubEventoAjeno(subEventoItem.getIdSubNonServiceFailure());
                            relSubTipoeventoAjeno.setFecha(fecha);
                            relSubTipoeventoAjeno.setIdVisitaEspera(visita.getIdVisita());
                            data.insert(relSubTipoeventoAjeno);
                            break;
                        default:
                            break;
                    }
                }
                // The event relation is inserted after any sub field row, and for every ticked
                // event whether or not it has a sub field.
                data.insert(rel);
            }
            cont++;
        }
        // The waiting visit is sent right away; the result arrives in handlerMensajeHisIndividual.
        enviarFormRechazado(visita);
    }

	/**
	 * Writes the finished visit for the job. It replaces the failure, sub failure and part
	 * relations with the ticked ones, inserts or updates the billing unit equipment pairs, copies
	 * the answer pairs and signer into a VisitasLDGSM update, and saves photos. Outside draft mode
	 * it then sends or closes.
	 */
	public void guardarFinalizadoVisit(VivaATT_DB data, boolean borrador,boolean enviarWS)
			throws EjecutionDBExcepcion {
		Log.i("guardarFinalizadoVisit", "ok");
		VisitasLDGSM visit = new VisitasLDGSM();
		visit.setFinalizado(true);
		// Outside draft mode the job becomes PENDIENTE when it will be sent and EN_ESPERA when
		// only saved; a draft keeps its state.
		if (!borrador) {
			if(enviarWS){
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
			}else{
				mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
			}
			mTrabajo.setGuardadoBorrador(false);
		} else {
			mTrabajo.setGuardadoBorrador(true);
		}

		// The claim fields are copied from the loaded visit because the update writes this new
		// object over the stored row.
		visit.setClaimFailure(mVisitasLDGSM.getClaimFailure());
		visit.setClaimProblem(mVisitasLDGSM.getClaimProblem());
		visit.setClaimType(mVisitasLDGSM.getClaimType());
		visit.setCpeMac(mVisitasLDGSM.getCpeMac());
		visit.setCpeModel(mVisitasLDGSM.getCpeModel());
		visit.setIdClaim(mVisitasLDGSM.getIdClaim());
		visit.setMadeForm(mVisitasLDGSM.getMadeForm());
		visit.setServiceIdentifier(mVisitasLDGSM.getServiceIdentifier());
		visit.setTacState(mVisitasLDGSM.getTacState());
		visit.setTelpuEquipment(mVisitasLDGSM.getTelpuEquipment());
		visit.setTelpuError(mVisitasLDGSM.getTelpuError());
		visit.setTelpuOpeningDays(mVisitasLDGSM.getTelpuOpeningDays());
		visit.setTelpuOpeningHours(mVisitasLDGSM.getTelpuOpeningHours());
		visit.setTelpuQuantity(mVisitasLDGSM.getTelpuQuantity());
		visit.setTelpuType(mVisitasLDGSM.getTelpuType());
		visit.setTypeConexion(mVisitasLDGSM.getTypeConexion());
		visit.setIdCod(mVisitasLDGSM.getIdCod());

		// Existing failure relations of the job are deleted first so each save writes only the
		// current selection.
		List<RelTipoFalla> lisRelTipoFalla = data.select(RelTipoFalla.class,new Condition("idTrabajo=" + mVisitasLDGSM.getIdTrabajo()));


		for (RelTipoFalla mRelTipoFallaTP : lisRelTipoFalla) {
			data.delete(RelTipoFalla.class,new Condition("idRelTipoFallaTP="+ mRelTipoFallaTP.getIdRelTipoFallaTP()));
		}


		List<RelSubTipoFalla> lisR = data.select(RelSubTipoFalla.class,new Condition("idTrabajo="+ mVisitasLDGSM.getIdTrabajo()));
		for (RelSubTipoFalla mRelSubTipoFallaTP : lisR) {
			data.delete(RelSubTipoFalla.class,
					new Condition("idRelSubTipoFalla="+ mRelSubTipoFallaTP.getIdRelSubTipoFalla()));
		}

		int i = 0;

		// i walks mListFallaItems and mListFalla together because both were filled in the same
		// loop.
		for (EntItemForm item : mListFallaItems) {
			if (item.getCbxOpcion().isChecked()) {
				// Only ticked failures get a relation row; the index pairing gives the catalog
				// entry for this checkbox.
				Fallas falla = mListFalla.get(i);

				RelTipoFalla rel = new RelTipoFalla();
				rel.setIdFailure(falla.getId_failure());
				rel.setFailure(falla.getFailure());
				rel.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());

				if (falla.isOtherField() && item.getTipo() != null) {

					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubTipoFalla relSubTipoFalla = new RelSubTipoFalla();
					// Case text stores the typed description with the item's sub-item id, case combobox
					// stores the spinner choice, and any other kind adds no sub-failure row.
					switch (subItem) {

					case text:

						relSubTipoFalla.setIdFailure(falla.getId_failure());
						relSubTipoFalla.setIdSubFailure(item.getIdSubItem());
						relSubTipoFalla.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
						relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
						data.insert(relSubTipoFalla);
						break;
					case combobox:

						relSubTipoFalla.setIdFailure(falla.getId_failure());
						relSubTipoFalla.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
						relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());

						// Single quotes are doubled so the label is a safe SQL literal
						SubFallas subEventoItem = data.selectFirst(SubFallas.class,
										new Condition("labelField='"+ item.getSpSeleccion().getSelectedItem().toString().replace("'", "''")
														+ "' AND idFailure="+ falla.getId_failure()));
						// With no sub failure matching the label, for example while the
						// placeholder is selected, no sub failure row is written; the failure
						// relation below still is.
						if (subEventoItem == null) {
							break;
						}
						relSubTipoFalla.setIdSubFailure(subEventoItem.getIdSubFailure());
						data.insert(relSubTipoFalla);
						break;
					default:
						break;
					}
				}
				// Inserted after any sub failure row, once per ticked failure.
				data.insert(rel);
			}

			i++;
		}

		// Part relations are replaced the same way: all existing rows of the job are deleted and
		// the ticked parts inserted.
		List<RelPartesEquipo> listRelPartes = data.select(RelPartesEquipo.class,
								new Condition("idTrabajo=" + mVisitasLDGSM.getIdTrabajo()));

		for (RelPartesEquipo idRelTipoRes : listRelPartes) {
			data.delete(RelPartesEquipo.class,
					new Condition("idRelPartesEquipoVisitTP="+ idRelTipoRes.getIdRelPartesEquipoVisitTP()));
		}

		for (EntItemForm entItem : mListEquipItems) {
			if (entItem.getCbxOpcion().isChecked()) {
				RelPartesEquipo rel = new RelPartesEquipo();
				rel.setIdEquipment(entItem.getIdSubItem());
				rel.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
				rel.setIdVisitTP(mVisitasLDGSM.getIdVisitaLdGsm());
				data.insert(rel);
				Log.i("rel", rel.toString());
			}
		}


		// Billing units are written only while equipment change is checked; otherwise the rows on
		// screen are not saved.
		if (cbxCambio.isChecked()) {
			visit.setCambioEquipo(true);
			i= 0;
			if(mlistaEquipoTar.size()>0){
				for (EntEquipoLdGsm item : mlistaEquipoTar) {
					Log.i("itemUP", item.toString());
					
					
					// The installed unit (SD) has no problem text and is marked not removed.
					EquipoLdGsm equipoSD = new EquipoLdGsm();
					equipoSD.setDesProblema("");
					equipoSD.setIde(item.getEdtIdeSD().getText().toString());
					equipoSD.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
					equipoSD.setIdVisit(mVisitasLDGSM.getIdVisitaLdGsm());
					equipoSD.setImei(item.getEdtImeiSD().getText().toString());
					equipoSD.setRetirado(false);
					equipoSD.setSim(item.getEdtSimSD().getText().toString());
					
					// The removed unit (SR) carries the problem description and is marked removed;
					// cargarBorrador finds these pairs through the removed rows.
					EquipoLdGsm equipoSR = new EquipoLdGsm();
					equipoSR.setDesProblema(item.getEdtProblemaSR().getText().toString());
					equipoSR.setIde(item.getEdtIdeSR().getText().toString());
					equipoSR.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
					equipoSR.setIdVisit(mVisitasLDGSM.getIdVisitaLdGsm());
					equipoSR.setImei(item.getEdtImeiSR().getText().toString());
					equipoSR.setRetirado(true);
					equipoSR.setSim(item.getEdtSimSR().getText().toString());
					
					// A unit saved before is updated in place by its stored ids, and keeps its
					// server id and sent flag when it was already sent.
					if(item.isGuardado()){
						Log.i("ids SD SR",item.getIdEquipoSD() + "-"+ item.getIdEquipoSR());
						EquipoLdGsm equipoSD_anterior = data.selectFirst(EquipoLdGsm.class,
										new Condition("idEquipoLdGsm="+ item.getIdEquipoSD()));
						EquipoLdGsm equipoSR_anterior = data.selectFirst(EquipoLdGsm.class,
								new Condition("idEquipoLdGsm="+ item.getIdEquipoSR()));
						Log.i("equipoSD_anterior", equipoSD_anterior.toString());
						Log.i("equipoSR_anterior", equipoSR_anterior.toString());
						
						if(item.isEnviadoWS()){
							equipoSD.setIdEquipoWS(equipoSD_anterior.getIdEquipoWS());
							equipoSD.setEnviadoWS(true);
							equipoSR.setIdEquipoWS(equipoSR_anterior.getIdEquipoWS());
							equipoSR.setEnviadoWS(true);
						}
						
						equipoSR.setDesProblema(equipoSR.getDesProblema());
						// The removed row points to its installed row through idNuevoEquipo, the
						// link cargarBorrador follows.
						equipoSR.setIdNuevoEquipo(equipoSD_anterior.getIdEquipoLdGsm());
						
						
						Log.i("equipoSR_upd", equipoSR.toString());
						Log.i("equipoSD_upd", equipoSD.toString());
						// Both rows are overwritten by id, so edits in the form replace the stored
						// values.
						data.update(equipoSD,new Condition("idEquipoLdGsm="+ item.getIdEquipoSD()));
						data.update(equipoSR,new Condition("idEquipoLdGsm="+ item.getIdEquipoSR()));


					}else if (!equipoSD.getIde().equals("") && 
							  !equipoSD.getImei().equals("") &&
							  !equipoSD.getSim().equals("") &&
							  !equipoSR.getIde().equals("") && 
							  !equipoSR.getImei().equals("") &&
							  !equipoSR.getSim().equals("")){

						// A new unit is inserted only when its ide, IMEI and SIM fields are all
						// filled for both sides; the problem text is not checked here.
						equipoSD.setIdTrabajo(mTrabajo.getId_trabajo());
						data.insert(equipoSD);

						// The installed row's id is read back as the highest idEquipoLdGsm of the
						// job, which is the row just inserted.
						List<EquipoLdGsm> listEquipoGsm = data.select(EquipoLdGsm.class,
										new Condition("idTrabajo="+ mVisitasLDGSM.getIdTrabajo()
														+ " ORDER BY idEquipoLdGsm DESC"));
						EquipoLdGsm equipoSD1 = listEquipoGsm.get(0);
						equipoSR.setIdNuevoEquipo(equipoSD1.getIdEquipoLdGsm());
						data.insert(equipoSR);
						// The removed row is found by its link to the installed row, which gives
						// its generated id.
						EquipoLdGsm equipoSR1 = data.selectFirst(EquipoLdGsm.class,
								new Condition("idNuevoEquipo="+ equipoSD1.getIdEquipoLdGsm()));
						
						// Storing both ids and marking the entry saved makes the next save take
						// the update branch instead of inserting again.
						mlistaEquipoTar.get(i).setIdEquipoSD(equipoSD1.getIdEquipoLdGsm());
						mlistaEquipoTar.get(i).setIdEquipoSR(equipoSR1.getIdEquipoLdGsm());
						mlistaEquipoTar.get(i).setGuardado(true);
						Log.i("item ",mlistaEquipoTar.get(i).toString());
						Log.i("equipoSR_ins", equipoSR1.toString());
						Log.i("equipoSD_ins", equipoSD1.toString());
					}
					i++;
				}
				
			}else{
				// With the box checked but no rows, the visit records no equipment change.
				visit.setCambioEquipo(false);
			}

		}

		// Each question stores whether it was answered and, if so, the answer; the replacement
		// answer is stored only when existing cards is No.
		if (cbxCartillaDiscadoNo.isChecked()
				|| cbxCartillaDiscadoSi.isChecked()) {
			visit.setSeleccionadoExisteCartilla(true);
			if (cbxCartillaDiscadoNo.isChecked()) {
				visit.setExistenCartillas(false);
				if (cbxReemplazoNo.isChecked() || cbxReemplazoSi.isChecked()) {
					visit.setSeleccionadoReemplazo(true);
					visit.setReemplazo(cbxReemplazoSi.isChecked());
				}
			} else {
				visit.setExistenCartillas(true);
			}
		}
		if (cbxCambioDelegadoNo.isChecked() || cbxCambioDelegadoSi.isChecked()) {
			visit.setSeleccionadoCambioDelegado(true);
			visit.setCambioDelegado(cbxCambioDelegadoSi.isChecked());
		}
		if (cbxCambioUbicacionCabNo.isChecked()
				|| cbxCambioUbicacionCabSi.isChecked()) {
			visit.setSeleccionadoCambioUbiCabina(true);
			visit.setCambioUbicacionCabina(cbxCambioUbicacionCabSi.isChecked());
		}
		// Operator names and the note answer are stored only when other operators exist.
		if (cbxExisteOtroOperadoresSi.isChecked() || cbxExisteOtroOperadoresNo.isChecked()) {
			visit.setSeleccionadoOtroOperador(true);
			if (cbxExisteOtroOperadoresSi.isChecked()) {
				visit.setExisteOtrosOperadores(true);
				visit.setNombresOperadores(edtNombresOperadores.getText().toString());
				if (cbxSeDejoNotaSi.isChecked() || cbxSeDejoNotaNo.isChecked()) {
					visit.setSeleccionadoDejoNota(true);
					visit.setNotaConstancia(cbxSeDejoNotaSi.isChecked());
				}
			}

		}
		
		visit.setClienteActual(cbxClienteActual.isChecked());
		visit.setNombreCliente(edtNombreCliente.getText().toString());
		visit.setCiCliente(edtCiCliente.getText().toString());
		visit.setCorreoCliente(edtCorreoCliente.getText().toString());
		
		// Without an accepted signature the spinner text is stored as the reason.
		if(!blnFirma){
			visit.setFirmaCliente(false);
			visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
		}else{
			visit.setBmFirmaCliente(bmFirmaCliente);
			visit.setFirmaCliente(true);
		}

		// Location, signal level and cell id are taken from the labels as shown, including frozen
		// readings.
		visit.setLatitud(txtLatitud.getText().toString());
		visit.setLongitud(txtLongitud.getText().toString());
		visit.setNivelSen(txtNivelSen.getText().toString());
		visit.setRadioBase(txtRadioBase.getText().toString());

		visit.setFechafinalizacion(UtilFecha.fechaActual());
		visit.setIdVisitaLdGsm(mVisitasLDGSM.getIdVisitaLdGsm());
		visit.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());

		mTrabajo.setGuardadoBorrador(borrador);

		// Photos are written before the job and visit updates, all on the same connection.
		guardarFotos(data, borrador);

		// The job and visit rows are updated by id; the visit row must already exist, since it is
		// updated rather than inserted.
		data.update(mTrabajo, new Condition("id_trabajo="+ mVisitasLDGSM.getIdTrabajo()));
		data.update(visit, new Condition("idVisitaLdGsm="+ mVisitasLDGSM.getIdVisitaLdGsm()));
		
		// A draft stops here; a final save either starts the history send chain or refreshes the
		// list and closes.
		if (!borrador) {
			if(enviarWS){
				enviarHistorial();
			}else{
				actualizar();
			}
		}
		Log.i("guardarFinalizadoVisit", "acabado");
	}

	/**
	 * Sends the LD GSM visit itself; the listener posts the result name to handlerMensaje, which
	 * refreshes and closes on success.
	 */
	public void actulizarLista() {

		mAuditoriaEnviado = new OnListenerTrabajoEnviado() {
			@Override
			public void onEnviado(TipoMensaje tipo) {
				Message message = new Message();
				message.obj = tipo.name();
				handlerMensaje.sendMessage(message);
				mAuditoriaEnviado = null;
				Log.i("handlerMensaje", "ok");
			}
		};

		// A fresh sender is reset and given this visit's and job's ids before it runs.
		SendVisitaLdGsm enviar = new SendVisitaLdGsm();
		enviar.reset();
		enviar.setActivity(getActivity());
		enviar.setVariablesIntalacion(mVisitasLDGSM.getIdVisitaLdGsm(),
				mTrabajo.getId_trabajo());
		enviar.executeEnvio(getActivity(), mAuditoriaEnviado);

	}

	/**
	 * Restores a finished draft into the form: outcome, ticked failures and parts, billing unit
	 * rows, answer pairs, signer, signature, location and photos. Drafts not marked finished are
	 * left empty.
	 */
	private void cargarBorrador(VivaATT_DB data) throws EjecutionDBExcepcion
	{
		// Only finished drafts are restored; Espera visits are stored as separate history rows.
		if(mVisitasLDGSM.isFinalizado())
		{
			// Checking Finalizado runs its listener, which shows the sections and fills
			// listaTipoFirma; the signature restore below depends on that list.
			cbxFinalizado.setChecked(true);
			List<RelTipoFalla> mListaFalla = data.select(RelTipoFalla.class, new Condition("idTrabajo="+mVisitasLDGSM.getIdTrabajo()));
			int cont=0;
			// cont follows mListFalla, which shares its order with mListFallaItems, so a matching
			// relation ticks the right checkbox.
			for (Fallas falla : mListFalla) 
			{
				for (RelTipoFalla itemFalla : mListaFalla) 
				{
					if(falla.getId_failure()==itemFalla.getIdFailure())
					{
						mListFallaItems.get(cont).getCbxOpcion().setChecked(true);
						if(falla.isOtherField() && mListFallaItems.get(cont).getTipo() != null)
						{
							// The item's tipo string must equal a TipoSubItem constant name, or
							// valueOf throws IllegalArgumentException; text restores the
							// sub-failure label, combobox leaves the field untouched.
							TipoSubItem tipo = TipoSubItem.valueOf(mListFallaItems.get(cont).getTipo());
							switch (tipo) 
							{
								case text:
								// Restores the typed detail of a text sub failure from the first
								// stored row for this failure and job.
								RelSubTipoFalla subFalla = data.selectFirst(RelSubTipoFalla.class, new Condition("idFailure="+itemFalla.getIdFailure()+" AND idTrabajo="+mVisitasLDGSM.getIdTrabajo()));
								if (subFalla != null)
									mListFallaItems.get(cont).getEdtDescripcionText().setText(subFalla.getLabelField());
								break;
								case combobox:
								break;
							}
						}
					}
				}
				cont++;
			}
			
			List<RelPartesEquipo> mListaRelEquip = data.select(RelPartesEquipo.class, new Condition("idTrabajo="+mVisitasLDGSM.getIdTrabajo()));
			cont=0;
			for (Partes_Equipo equip : mListEquip) 
			{
				for (RelPartesEquipo itemEquip : mListaRelEquip) 
				{
					Log.i("itemEquip.getIdEquipment()", itemEquip.getIdEquipment()+"");
					// Each relation's part is looked up by id and compared with the catalog entry;
					// a match ticks the row at cont.
					Partes_Equipo parte = data.selectFirst(Partes_Equipo.class, new Condition("id_equipment="+itemEquip.getIdEquipment()));
					if(equip.getId_equipment()==parte.getId_equipment())
					{
						mListEquipItems.get(cont).getCbxOpcion().setChecked(true);
					}
				}
				cont++;
			}
			
			if(mVisitasLDGSM.isCambioEquipo())
			{
				cbxCambio.setChecked(true);
				// Pairs are rebuilt from the removed rows (retirado=1), each pointing to its
				// installed row through idNuevoEquipo.
				List<EquipoLdGsm> listEquipo = data.select(EquipoLdGsm.class, new Condition("idTrabajo="+mVisitasLDGSM.getIdTrabajo()+" AND retirado=1"));
				for (EquipoLdGsm equipoSR : listEquipo) 
				{
					EquipoLdGsm equipoSD = data.selectFirst(EquipoLdGsm.class, new Condition("idEquipoLdGsm="+equipoSR.getIdNuevoEquipo()));
					EntEquipoLdGsm itemEquipo = new EntEquipoLdGsm();
					
					// Detached EditTexts carry the saved values, because
					// adicionarItemTarifadorActualAnterior copies text from the previous entry's
					// fields.
					EditText edt = new EditText(getActivity());
					edt.setText(equipoSD.getIde());
					itemEquipo.setEdtIdeSD(edt);
					
					EditText edt1 = new EditText(getActivity());
					edt1.setText(equipoSR.getIde());
					itemEquipo.setEdtIdeSR(edt1);
					
					EditText edt2 = new EditText(getActivity());
					edt2.setText(equipoSD.getImei());
					itemEquipo.setEdtImeiSD(edt2);
					
					EditText edt3 = new EditText(getActivity());
					edt3.setText(equipoSR.getImei());
					itemEquipo.setEdtImeiSR(edt3);
					
					EditText edt4 = new EditText(getActivity());
					edt4.setText(equipoSR.getDesProblema());
					itemEquipo.setEdtProblemaSR(edt4);
					
					EditText edt5 = new EditText(getActivity());
					edt5.setText(equipoSD.getSim());
					itemEquipo.setEdtSimSD(edt5);
					
					EditText edt6 = new EditText(getActivity());
					edt6.setText(equipoSR.getSim());
					itemEquipo.setEdtSimSR(edt6);
					
					itemEquipo.setGuardado(true);
					itemEquipo.setEnviadoWS(equipoSR.isEnviadoWS());
					itemEquipo.setIdEquipoSD(equipoSD.getIdEquipoLdGsm());
					itemEquipo.setIdEquipoSR(equipoSR.getIdEquipoLdGsm());
					Log.i("equipoSR",equipoSR.toString());
					Log.i("equipoSD",equipoSD.toString());
					// Each restored unit is numbered one past the current count and marked saved,
					// so later saves update it.
					lnlCampoCambioEquipo.addView(adicionarItemTarifadorActualAnterior(mlistaEquipoTar.size()+1, false, itemEquipo));
				}
			}
			
			// Each pair is restored only when the saved visit marks it answered; checking one box
			// unchecks its partner through the listeners.
			if(mVisitasLDGSM.isSeleccionadoExisteCartilla())
			{
				if(mVisitasLDGSM.isExistenCartillas()==false)
				{
					cbxCartillaDiscadoNo.setChecked(true);
					if(mVisitasLDGSM.isSeleccionadoReemplazo())
					{
						if(mVisitasLDGSM.isReemplazo())
						{
							cbxReemplazoSi.setChecked(true);
						}
						else
						{
							cbxReemplazoNo.setChecked(true);
						}
					}
				}
				else
				{
					cbxCartillaDiscadoSi.setChecked(true);
				}
			}
			
			if(mVisitasLDGSM.isSeleccionadoCambioDelegado())
			{
				if(mVisitasLDGSM.isCambioDelegado())
				{
					cbxCambioDelegadoSi.setChecked(true);
				}
				else
				{
					cbxCambioDelegadoNo.setChecked(true);
				}
			}
			
			if(mVisitasLDGSM.isSeleccionadoCambioUbiCabina())
			{
				if(mVisitasLDGSM.isCambioUbicacionCabina())
				{
					cbxCambioUbicacionCabSi.setChecked(true);
				}
				else
				{
					cbxCambioUbicacionCabNo.setChecked(true);
				}
			}
			
			if(mVisitasLDGSM.isSeleccionadoOtroOperador())
			{
				if(mVisitasLDGSM.isExisteOtrosOperadores())
				{
					cbxExisteOtroOperadoresSi.setChecked(true);
					edtNombresOperadores.setText(mVisitasLDGSM.getNombresOperadores());
					
					if(mVisitasLDGSM.isSeleccionadoDejoNota())
					{
						if(mVisitasLDGSM.isNotaConstancia())
						{
							cbxSeDejoNotaSi.setChecked(true);
						}
						else
						{
							cbxSeDejoNotaNo.setChecked(true);
						}
					}
				}
				else
				{
					cbxExisteOtroOperadoresNo.setChecked(true);
				}
			}
	
			// Unchecking the current-client box clears the fields through its listener, so the
			// saved name is written after it.
			if(mVisitasLDGSM.isClienteActual()==false)
			{
				cbxClienteActual.setChecked(false);
				edtNombreCliente.setEnabled(true);
				edtNombreCliente.setText(mVisitasLDGSM.getNombreCliente());
			}
			else
			{
				edtNombreCliente.setText(mTrabajo.getCustomerName());
			}
			// Email and id are set after the client box changes, because its listener clears them.
			edtCorreoCliente.setText(mVisitasLDGSM.getCorreoCliente());
			edtCiCliente.setText(mVisitasLDGSM.getCiCliente());
			// A stored signature restores the bitmap and flag; otherwise the saved reason is
			// looked up in the spinner entries.
			if(mVisitasLDGSM.isFirmaCliente())
			{
				imgFirma.setImageBitmap(mVisitasLDGSM.getBmFirmaCliente());
				blnFirma = true;
				bmFirmaCliente = mVisitasLDGSM.getBmFirmaCliente();
			}
			else 
			{
				if(mVisitasLDGSM.getDesFirma()!=null)
				{
					// The saved reason selects the entry with the same text; no match leaves the
					// selection unchanged.
					int limit = listaTipoFirma.length;
					for (int i = 0; i < limit; i++) 
					{
						if(mVisitasLDGSM.getDesFirma().equals(listaTipoFirma[i]))
						{
							spTipoFirma.setSelection(i);
						}
					}
				}
			}
			
			// Only non-null saved coordinates overwrite the empty labels.
			if(mVisitasLDGSM.getLatitud()!=null)
			{
				txtLatitud.setText(mVisitasLDGSM.getLatitud());
			}
			
			if(mVisitasLDGSM.getLongitud()!=null)
			{
				txtLongitud.setText(mVisitasLDGSM.getLongitud());
			}
			
			// Photos are loaded last, after the answers.
			verificarFotografias();
		}
	}

	/**
	 * Adds every saved photo of this form and job to the photo lists and redraws the gallery; with
	 * no saved photos the gallery is left unchanged.
	 */
	public void verificarFotografias()
	{
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			// The photos are matched on form type ordinal, visit id and job id, as guardarFotos
			// writes them.
			List<Fotografias> list_fotos = data.select(Fotografias.class, new Condition("tipoForm="+TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal()+" AND idForm="+mVisitasLDGSM.getIdVisitaLdGsm()+" AND idTrab="+mTrabajo.getId_trabajo()));
			if(list_fotos.size()>0)
			{
				Log.i("cantidad foto",list_fotos.size()+"");
				for (Fotografias item : list_fotos) 
				{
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
		} catch (EjecutionDBExcepcion e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Finds the job's history visits not yet sent and sends them in order, ending with the LD GSM
	 * visit; with none pending it sends the visit directly.
	 */
	private void enviarHistorial()
    {
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			// enviadoWS=0 selects the history visits that still need sending.
			mListVisita = data.select(Visitas.class, new Condition("idTrabajo="+mVisitasLDGSM.getIdTrabajo()+" AND enviadoWS=0"));
			data.close();
			Log.i("Cantidad his sin enviar",mListVisita.size()+"");
			// The count fixes how many visits the chain in handlerMensajeHis will send.
			enviarHistorialCantidad = mListVisita.size();
			if(mListVisita.size()>0)
			{
				enviarHistorialPos=0;
				enviarHis(mListVisita.get(enviarHistorialPos));
			}
			else
			{
				actulizarLista();
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
    }

	/**
	 * Sends one history visit; the listener posts the result name to handlerMensajeHis, which
	 * sends the next one or the main visit.
	 */
	public void enviarHis(Visitas visitas)
	{
		mEnviadoHis = new OnListenerTrabajoEnviado() {
			
			@Override
			public void onEnviado(TipoMensaje tipo) {
				Message message = new Message();
				message.obj = tipo.name();
				handlerMensajeHis.sendMessage(message);
				mEnviadoHis=null;
			}
		};
		SendVisitVsatLdHistorial enviar = new SendVisitVsatLdHistorial();
		enviar.reset();
		enviar.setActivity(getActivity());
		// The same sender setup is used for every history visit, keyed by visit id and job id.
		enviar.setVariablesIntalacion(visitas.getIdVisita(),mTrabajo.getId_trabajo(), false);
		enviar.executeEnvio(getActivity(), mEnviadoHis);
	}

	/**
	 * Refreshes the host list through ActivityFormulario and closes the host activity.
	 */
	public void actualizar()
	{
		ActivityFormulario.actualizar();
		getActivity().finish();
	}

	/**
	 * Keeps the job id so onActivityCreated can reload the same job after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called on airplane mode changes; resets the signal and cell labels for the new mode unless
	 * the readings are frozen.
	 */
	@Override
	public void onChange(boolean estado) 
	{
		// Only acts when hosted by ActivityFormulario.
		if(getActivity() instanceof ActivityFormulario)
		{
			// While frozen the mode is not recorded either, so modoAvion keeps its earlier value
			// until the readings are released.
			if(datosActuales==false)
			{
				modoAvion = estado;
				if(estado)
				{
					MonitorChangeAvion.resetDatosSen(txtNivelSen, txtRadioBase);
				}
				else
				{
					MonitorChangeAvion.resetDatos(txtNivelSen, txtRadioBase);
				}
			}
		}
	}

	/**
	 * Sends the waiting visit just stored; the listener posts the result name to
	 * handlerMensajeHisIndividual.
	 */
	private void enviarFormRechazado(Visitas visita)
	{
		mEnviadoHis = new OnListenerTrabajoEnviado() {
			
			@Override
			public void onEnviado(TipoMensaje tipo) {
				Message message = new Message();
				message.obj = tipo.name();
				handlerMensajeHisIndividual.sendMessage(message);
				mEnviadoHis=null;
			}
		};
		SendVisitVsatLdHistorial enviar = new SendVisitVsatLdHistorial();
		enviar.reset();
		enviar.setActivity(getActivity());
		enviar.setVariablesIntalacion(visita.getIdVisita(),mTrabajo.getId_trabajo(), false);
		enviar.executeEnvio(getActivity(), mEnviadoHis);
	}

	/**
	 * Shows the closing message for a waiting visit send; accepting refreshes the list and closes
	 * the activity, cancelling only closes the dialog.
	 */
	public void verDialogGuarHistorial(boolean enviado)
    {
		mDialogInf = new OnListenerDialogInf() {
			
			@Override
			public void onCancelar(boolean accion) 
			{
				dlgInf.cancel();
				mDialogInf=null;
			}
			
			@Override
			public void onAceptar() 
			{
				dlgInf.cancel();
				mDialogInf=null;
				actualizar();
			}
		};
		String mensaje;
		// The not-sent text tells the user the data stays among the previous visits for a later
		// resend.
		if(enviado)
		{
			mensaje="El formulario fue enviado existosamente";
		}
		else
		{
			mensaje="El formulario no fue enviado, los datos fueron guardados en sus VISITAS ANTERIORES reenvielo cuando se solucione el problema actual";
		}
		// Both buttons are offered, and only the accept button leaves the form.
		dlgInf = new DialogInformacion(getActivity(),getActivity().getResources().getString(R.string.opcion), mensaje, getActivity().getResources().getString(R.string.guardar),getActivity().getResources().getString(R.string.aceptar),false,mDialogInf,true);
		dlgInf.show();
    }
}
