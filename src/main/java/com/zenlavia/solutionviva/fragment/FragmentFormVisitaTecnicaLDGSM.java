package com.zenlavia.solutionviva.fragment;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.dialog.DialogFirma;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.RadioBase;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntEquipoLdGsm;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.List;

/**
 * Technical visit form for LD/GSM work; shows live signal, cell and network type, and reports send
 * results through handlerMensaje.
 */
public class FragmentFormVisitaTecnicaLDGSM extends Fragment implements
		OnListenerChangeMode {

	private static final String TAG = "ActivityTag";
	private View mView;
	private List<Visitas> mListVisita;
	private Bitmap bmFirmaCliente;
	private boolean datosActuales = false;
	private List<PathCommet> listaRutaImagenes;
	private DialogInformacion dlgInf;
	private List<File> ruta_imagenes;
	private long idTrabajo;
	private int networkTypeActual;
	// Declarando Objcto
	private Visitas mVisitaHis;
	private VisitasLDGSM mVisitasLDGSM;
	private Usuarios mUsuario;
	private Trabajos mTrabajo;
	/** Listener para informar si se envio el informe **/
	private OnListenerTrabajoEnviado mAuditoriaEnviado;
	private File[] imagenes;
	private int enviarHistorialCantidad;
	private int enviarHistorialPos;

	private List<EntEquipoLdGsm> mlistaEquipoTar;
	List<String> listEliminarfoto;

	private TelephonyManager tm;
	private boolean blnFirma;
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

	private List<Fallas> mListFalla;
	/** Vincula con las TABLAS Fallas **/
	private List<EntItemForm> mListFallaItems;

	private List<EventosAjenos> mListEventosAjenos;

	/** Vincula con las TABLAS EventosAjenos **/
	private List<EntItemForm> mListEventosAjenosItems;

	/**
	 * Stays empty until the first data-connection callback arrives.
	 */
	private String tipoConexion = "";

	// Pregunta si estoy en modo avion
	private boolean modoAvion = false;

	/**
	 * Starts at 1 and every failure case in handlerMensaje adds one, so it holds the number of the
	 * attempt about to be made.
	 */
	private int intentosEnvio = 1;

	private int CAPTURAR_FOTO = 10;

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
	private LinearLayout lnlCampoFirma, lnlCampoFoto;

	private ImageView imgFirma;
	// Declarando Editext
	private EditText edtNombreCliente, edtCiCliente, edtNombresOperadores,
			edtCorreoCliente;

	private TableRow trReemplazo;

	private LinearLayout btnSeleccionarImagen, btnAgregarFoto, lnlCampoBtnFoto,
			lnlCampoOtrosOperadores, lnlCampoNombresEmpresas,
			lnlCampoItemNombresEmpresas, lnlCampoItemTarifador;

	private Button btnCambiarSen, btnMiUbicacion, btnMiUbicacionEspera,
			btnDetener,
			// Para la Firma
			btnBorrarFirma;

	private Button btnAgregarEquipo, btnGuardar;

	private TableLayout tbCampoDatoUsuarioItem, tbCampoItemParteEquipo,
			tbCampoItemFalla, tbCampoItemEventoAjeno;

	private Gallery glFotografias;

	private DialogImagen dglFotos;

	private Spinner spTipoFirma;

	// SACA LA INFORMACION DE LA LA LOCALIZACION
	private DialogFragmentMap dlgDialogFragmentMap;

	private OnListenerFirma mListenerFirma;

	private DialogFirma dlgFirma;

	final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// GSM signal arrives as ASU; dBm = ASU * 2 - 113, so the 0..31 range maps to
			// -113..-51, e.g. ASU 20 gives -73.
			Log.i("ActivityTagGSMSigASU",
					String.valueOf(signalStrength.getGsmSignalStrength() * 2
							- 113));
			signalStrength.getGsmBitErrorRate();
			signalStrength.getEvdoSnr();
			signalStrength.getEvdoEcio();
			signalStrength.getEvdoDbm();
			signalStrength.getCdmaEcio();

			// Labels only follow live readings while datosActuales is false; once it is true they
			// keep whatever they last showed.
			if (datosActuales == false) {
				if (modoAvion == false) {

					txtRadioBase.setText(RadioBase.getCellId(getActivity()));
					// An empty cell id is taken as no coverage, so no dB figure is shown even when
					// a signal value arrives.
					if ((txtRadioBase.getText()).equals("")) {
						txtNivelSen
								.setText(getActivity().getResources().getString(
										R.string.sin_cobertura));
					} else {
						// Same ASU-to-dBm conversion as the log above; ASU 15 is shown as "-83
						// dB".
						txtNivelSen.setText(String.valueOf(signalStrength
								.getGsmSignalStrength() * 2 - 113)
								+ " dB");

					}
					// Logs signal as a percentage of the top ASU value 31, e.g. ASU 15 gives 48.
					Log.i("ActivityTagsignalStrengthOut", String.valueOf((int) (signalStrength.getGsmSignalStrength()
							/ 31.0 * 100.0)));
				} else {
					txtNivelSen.setText(getActivity().getResources().getString(
							R.string.sin_cobertura));
				}

			}
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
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
			// Types not listed above leave tipoConexion empty and leave networkTypeActual at its
			// previous value.
			default:
				net = "";
			}
			// Overwritten on every callback, so it only reflects the latest data-connection
			// change.
			tipoConexion = net;

		}
	};

	private boolean actuzalizar = true;

	// Declaracion para Dialogo Informacion de para le Recibir Message
	OnListenerDialogInf mListenerDialogInf;

	/**
	 * Bound to the looper of the thread that builds the fragment; the Toasts and dialogs below
	 * need that to be the main thread.
	 */
	Handler handlerMensaje = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj must be a String naming a TipoMensaje constant; any other name makes valueOf
			// throw IllegalArgumentException, and null throws NullPointerException.
			String mensaje = (String) msg.obj;
			TipoMensaje tipoMensaje = TipoMensaje.valueOf(mensaje);

			switch (tipoMensaje) {


			// Enviado si
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();
				if (mAuditoriaEnviado != null)
					mAuditoriaEnviado.onEnviado(tipoMensaje);
				Log.i("TIPO", mensaje);
				actualizar();

				break;

			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();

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
				// Matches the server text exactly, accents included, to show the login prompt; any
				// other non-empty text is shown in a dialog, and an empty text only gets the
				// generic toast.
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

			// Any other TipoMensaje value is ignored.
			default:
				break;

			}
		}
	};
}
