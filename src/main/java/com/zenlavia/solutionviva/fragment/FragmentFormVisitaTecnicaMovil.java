/*
 * Drives the form for one job's mobile technical visit, from loading its data to storing or
 * sending it. onActivityCreated reads the job and visit rows and builds checkbox rows for faults,
 * external events and resolutions from MOVIL catalog rows. It also adds a diagnosis dropdown and
 * restores a draft. setUpViews then registers a PhoneStateListener that writes live signal level
 * and cell id into rows the technician freezes. Saving runs verificarDatosForm, then chained
 * DialogInformacion prompts, then guardarDatos_DB, which replaces the job's relation rows and then
 * sends or finishes the activity. Catalog lists and their EntItemForm lists are read by a shared
 * index.
 */
package com.zenlavia.solutionviva.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.zenlavia.solutionviva.database.Diagnostico;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.RelDiagnostico;
import com.zenlavia.solutionviva.database.RelSubDiagnostico;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubDiagnostico;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoDiagnistico;
import com.zenlavia.solutionviva.database.dao.DaoSubDiagnostico;
import com.zenlavia.solutionviva.dialog.DialogCalendar;
import com.zenlavia.solutionviva.dialog.DialogComentario;
import com.zenlavia.solutionviva.dialog.DialogFirma;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.MostrarDialog;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.EntTipoSenUbi;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoConexion;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.fragment.mod.UtilForm;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitaMovil;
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
import com.zenlavia.solutionviva.utilequipo.EntItemForm;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Form fragment for a mobile technical visit. Follows the signal strength and the
 * data network type of the device and updates the related form fields.
 *
 * Form for a mobile technical visit. Every section starts hidden and appears once the visit is
 * marked finished or rejected.
 *
 * Form fragment for a mobile technical visit: general job data, a checklist of faults and of
 * external events, and a diagnostic dropdown, all built from rows filtered to the MOVIL form type.
 *
 * Fragment for the mobile technical-visit form. It builds one checkbox row per Diagnostico and per
 * Resolucion. Each row may also get a hidden sub-field that is shown when its checkbox is checked.
 *
 * Form fragment for a mobile technical visit. It checks the form, then chains confirmation dialogs
 * that end in storing the visit locally or sending it.
 */
@SuppressWarnings("deprecation")
public class FragmentFormVisitaTecnicaMovil extends Fragment implements OnListenerChangeMode{
	private static final String TAG = "ActivityTag";

	/**
	 * Root view inflated in onCreateView. initVar and setUpViews find every widget through it, so
	 * neither can run before onCreateView has set it.
	 */
	@SuppressWarnings("unused")
	private View mView;
	//###############################INFORMACION DEL Trabajo############################################//
	//######################VALORES DEL USUARIO##################################################//
	//########################INFO ADICIONAL#########################################//
	private TextView txtFechaReclamo, txtFechaLimite, txtFechaActual, txtTiempoRestante,
	txtCiudadAsl,txtNumFormulario,txtNumBoleta, txtNumeroIdentificador,
	txtNomCliente,txtDireccion,txtTelReferencia,txtNumTac,txtGrupoUsuario,
	txtNombreUsuario,txtCiUsuario,txtComentario, 
	txtProblema;
	/**
	 * Customer identity fields for the signature block. While cbxClienteActual is checked, the
	 * name field is disabled and holds the job's customer name. Unchecking it clears all three and
	 * enables the name for typing.
	 */
	private EditText edtCiCliente, edtCorreoElectronico, edtNombreCliente;
	//##########################INFORMACION DEL CAMPO#########################################//
	/** The lnl campo falla. */
	/** Layout Firma del cliente **/
	private LinearLayout lnlCampoDatoUsuario, lnlCampoDatoCliente,
	lnlCampoSenUbi, lnlCampoFalla, lnlCampoeventoAjeno, 
	lnlCampoDiagnosticoVisita, lnlCampoResolucion, lnlCampoFinalizacion,
	lnlCampoFoto,lnlCampoBtnFoto, lnlCampoComentario, lnlCampoDatoSenUbi,lnlCampoFirma;
	//#############CAMPO TABLE##############
	private TableLayout tbCampoDatoUsuarioItem, tbCampoItemFalla, tbCampoItemDiagnostico, 
	tbCampoItemEventoAjeno, tbCampoItemResolucion,tblCampoItemSenRb;
	// ESPACIO DE GALERIA AMBIENTES
	/** Muestra las imagenes Ambientes **/
	private Gallery glFotografias;
	/**
	 * btnGuardar starts validation and btnBorrarFirma restores the empty signature image.
	 * btnCambiarSen opens the system data roaming settings, and btnMiUbicacion opens the map
	 * dialog that fills latitude and longitude.
	 */
	private Button btnAgregar,btnGuardar,btnCambiarSen,btnBuscarMiUbicacion,btnMiUbicacion,
			btnDetener,btnBorrarFirma;
	/**
	 * Both are layouts used as buttons. Each first stores a draft through guardarDatos_DB and then
	 * hands off to the camera or the image picker, so the form's current state is kept before the
	 * other activity takes over.
	 */
	private LinearLayout btnAgregarFoto,btnSeleccionarImagen;
	/** Spinner **/
	private Spinner spTipoFirma;
	/** Imageview Firma del Cliente **/
	private ImageView imgComentario,imgFirmaCliente;
	/**
	 * txtTipoSenRad holds the label written by onDataConnectionStateChanged ("_2G", "_3G", "_4G",
	 * "Otro" or empty). onSignalStrengthsChanged feeds that text to TipoConexion.valueOf to choose
	 * which signal row to refresh.
	 */
	private TextView txtLatitud,txtLongitud,txtTipoSenRad;
	/**
	 * cbxFinalizado and cbxRechazado are kept opposite by their listeners. The checked one decides
	 * which sections show, which checks verificarDatosForm runs and whether guardarFinalizadoVisit
	 * or guradarVisitRechazado stores the visit.
	 */
	private CheckBox cbxFinalizado,cbxClienteActual,cbxRechazado;
	/** Trabajo **/
	private Trabajos mTrabajo;
	/**
	 * Visit row loaded for idTrabajo. Its job id and visit id key every relation delete and
	 * insert, the photo rows and the final update, so it must be non-null before any save.
	 */
	private VisitasMovil mVisitaMovil;
	/**
	 * Logged-in user read through UtilUsuario. Only its name, CI and group are shown in the
	 * header.
	 */
	private Usuarios mUsuario;
	/** Lista de Imagenes **/
	private File[] imagenes;
	/** Listener Para Reemplazar Imagenes **/
	private OnListenerImagenes mListenerImagenes;
	/** Imagen de la firma **/
	private Bitmap bmFirmaCliente;
	/** lista de ruta de la imagenes **/
	private List<File>  ruta_imagenes;
	/**
	 * Request code passed to UtilImage.capturarImagen for the camera capture.
	 */
	private static int CAPTURAR_FOTO = 10;
	/** Obtenemos la ubicacion gps actual **/
	private OnListenerMiUbicacion mListenerMiUbicacion;
	/**
	 * Listener of the dialog currently shown by verDialogGuar or verDialogEjecutarAccion. Each
	 * callback clears it after closing the dialog.
	 */
	private OnListenerDialogInf mDialogInf;
	/**
	 * Listener of the slow-connection warning shown by verificarEnvio.
	 */
	private OnListenerDialogInf mListenerDialogInf;
	/**
	 * Single holder for whichever DialogInformacion is open. Each prompt in the save chain
	 * overwrites it, so every listener cancels the dialog shown last, which is the one it belongs
	 * to.
	 */
	private DialogInformacion dlgInf;
	/** Tipo de Firmas **/
	private String[] listaTipoFirma;
	/**
	 * Job id taken from saved state when present, otherwise from the fragment arguments.
	 * onSaveInstanceState writes it back under the same key.
	 */
	private long idTrabajo;
	/** Firma cliente **/
	private boolean blnFotoFirma;
	/**
	 * Photo viewer opened from the gallery. Its listener closes it through this field.
	 */
	private DialogImagen dglFotos; 
	/**
	 * General comment dialog opened from imgComentario.
	 */
	private DialogComentario dlgComentario;
	private OnListenerComentario  mListenerComentario;
	private DialogFirma dlgFirma;
	/** Listener de la firma **/
	private OnListenerFirma mListenerFirma;
	/**
	 * mListFalla holds the faults in the order their rows were added, so index i matches
	 * mListFallaItem index i. mListFallaGrupo holds one row per category from the grouped query.
	 */
	private List<Fallas> mListFalla, mListFallaGrupo;
	/** The m list diagnostico item. */
	/** The m list resolucion item. */
	private List<EntItemForm> mListDiagnosticoItem, mListFallaItem, 
				mListEventoAjenoItem,mListResolucionItem;
	/**
	 * Diagnoses in dropdown order. Spinner position p maps to index p-1 here, and
	 * positionDiagnosticoSeleccion stores that index.
	 */
	private List<Diagnostico> mListDiagnostico;
	/**
	 * External events in row order, aligned by index with mListEventoAjenoItem.
	 */
	private List<EventosAjenos> mListEventoAjeno; 
	/**
	 * Resolutions in row order, aligned by index with mListResolucionItem. The resolution listener
	 * reads ids from it by row position.
	 */
	private List<Resolucion> mListResolucion;
	/** Lista de comentario **/
	private List<PathCommet> listaRutaImagenes;
	/** Lista de rutas a eliminar **/
	private List<String> listEliminarfoto;
	/** Dialog Comentario **/
	private DialogComentario mDialogComentario;
	/** Listener OnComentario **/
	private OnListenerComentario mOnListenerComentario;
	/**
	 * Month-year picker opened by verDialogCalendar and closed by its listener.
	 */
	private DialogCalendar dlgCalendar;
	private EntItemForm entDiagnostico;
	/**
	 * Send-result callback created in actulizarLista. It forwards the result to handlerMensaje and
	 * then clears itself.
	 */
	private OnListenerTrabajoEnviado mAuditoriaEnviado;
	@SuppressLint("NewApi") 
	private DialogFragmentMap dlgDialogFragmentMap;
	/**
	 * Telephony service fetched in setUpViews. It stays null if setUpViews never ran, which
	 * onDestroy checks before unregistering.
	 */
	private TelephonyManager tm;
	/**
	 * Set true for GPRS, EDGE and CDMA and false for the other listed network types.
	 */
	private boolean datosMedidos2G;
	/**
	 * Scratch value in the signal callback. It first holds the cell id, which is tested for
	 * emptiness, and then the formatted dB text.
	 */
	private String radiobase;
	/**
	 * Labels for the signal rows, read from R.array.items_tipo_conexion. cargarDatoTipoSen creates
	 * one row per label, in array order.
	 */
	private String[] listaTipoSen;
	/**
	 * One EntTipoSenUbi per signal row, in label order. The signal callback reaches the 2G, 3G and
	 * 4G rows by index 0, 1 and 2, and validation and saving walk the whole list.
	 */
	private List<EntTipoSenUbi> listEntTipoSenUbi;
	private String estadoActualSen;
	/** Estado del Celular **/
	private int networkTypeActual;
	/**
	 * Cleared in onDestroy.
	 */
	private boolean actuzalizar = true;
	/**
	 * Name of the last reported data network type, or empty when the type is not one the switch
	 * lists.
	 */
	private String tipoConexion="";
	/**
	 * While false, signal updates and airplane-mode changes rewrite the signal rows. The shown
	 * code only reads it.
	 */
	private boolean datosActuales=false;
	/**
	 * Airplane-mode state pushed in through onChange. While true, signal updates show the
	 * no-coverage text instead of a level.
	 */
	private boolean modoAvion = false;
	/**
	 * Starts at 1. Once it is above 3, the save/send dialog shows the caller's message and offers
	 * the save option.
	 */
	private int intentosEnvio = 1;
	private String comentarioDiagnostico="";
	private SubDiagnostico mSubDiagnosticoSeleccionado=null;
	/**
	 * Index into mListDiagnostico of the chosen diagnostic, or -1 while the placeholder entry is
	 * selected.
	 *
	 * -1 means no diagnostico is selected. It is checked in the resolution listener.
	 *
	 * -1 means no diagnosis is chosen. Any other value indexes mListDiagnostico and decides
	 * whether a failure type is required.
	 */
	private int positionDiagnosticoSeleccion=-1;

	/**
	 * Registered in setUpViews for signal strength and data connection state, and unregistered in
	 * onDestroy. Both callbacks write straight into widgets, so they depend on the views and
	 * signal rows already existing.
	 */
	final PhoneStateListener phoneStateListener = new PhoneStateListener() {

		// Nothing happens unless datosActuales is false. In airplane mode, or when RadioBase
		// returns an empty cell id, every row shows the no-coverage text and the type label is
		// cleared. Otherwise, only the row matching txtTipoSenRad is updated, and only while its
		// button shows the R.string.detener text, meaning the row is still live. Example: ASU 20
		// gives 20*2-113 = -73, shown as "-73 dB".
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {

			//dB = -113 + 2*ASU
			//Calculado mantiene el nombre de variable pero correponde a DB
			int calculado = -113+2*signalStrength.getGsmSignalStrength();
			Log.i("ActivityTagGSMSigASU", String.valueOf(calculado));
			if(!datosActuales){
				if(!modoAvion){
					// An empty cell id is treated as no coverage, so the else branch further down
					// blanks every row.
					radiobase = RadioBase.getCellId(getActivity());
					if(!radiobase.equals("")){
						
						radiobase = signalStrength.getGsmSignalStrength()*2-113+" dB";
						Log.e("signalStrength.getGsmSignalStrength()",String.valueOf(signalStrength.getGsmSignalStrength()));
						Log.e("signalStrength.getGsmSignalStrength()*2",String.valueOf(signalStrength.getGsmSignalStrength()*2));
						Log.e("signalStrength.getGsmSignalStrength()*2-113",String.valueOf(signalStrength.getGsmSignalStrength()*2-113));

						// An empty label means no known network type, and no row is refreshed. Any
						// other text must name a TipoConexion constant, because valueOf throws
						// IllegalArgumentException on an unknown name.
						if (!txtTipoSenRad.getText().toString().equals("")) {
							TipoConexion tipo=TipoConexion.valueOf(txtTipoSenRad.getText().toString()); 
							switch (tipo) {
							case _4G:
								Log.e("ssignal",signalStrength.toString());
								// LTE value read from the ninth field of the signal description
								String[] parts = signalStrength.toString().split(" ");
									
								// This relies on the third row built from
								// R.array.items_tipo_conexion being the 4G one. A frozen row,
								// whose button no longer shows the detener text, keeps its values.
								if (listEntTipoSenUbi.get(2).getBtnDetener().getText().toString().equals(getActivity().getResources().getString(R.string.detener))) 
									{
										// The same ASU-to-dB formula is applied to the ninth
										// space-separated token. The value is left as is when that
										// token is missing or is not a plain integer.
										if (parts.length > 8 && parts[8].matches("-?\\d+")) listEntTipoSenUbi.get(2).getTxtSen().setText(((Integer.parseInt(parts[8])*2)-113) + " dB");
										// The cell id is refreshed together with the level so both
										// columns describe the same moment.
										listEntTipoSenUbi.get(2).getTxtRadioBase().setText(RadioBase.getCellId(getActivity()));
									}
								break;
							case _3G:
								// The second row is treated as 3G and uses the GSM ASU value with
								// the same formula.
								if (listEntTipoSenUbi.get(1).getBtnDetener().getText().toString().equals(getActivity().getResources().getString(R.string.detener))) 
									{
										listEntTipoSenUbi.get(1).getTxtSen().setText((signalStrength.getGsmSignalStrength()*2-113) + " dB");
										listEntTipoSenUbi.get(1).getTxtRadioBase().setText(RadioBase.getCellId(getActivity()));
									}
								break;
							case _2G:
								// The first row is treated as 2G. Example: ASU 10 gives 10*2-113 =
								// -93, shown as "-93 dB".
								if (listEntTipoSenUbi.get(0).getBtnDetener().getText().toString().equals(getActivity().getResources().getString(R.string.detener))) 
									{
										listEntTipoSenUbi.get(0).getTxtSen().setText((signalStrength.getGsmSignalStrength()*2-113) + " dB");
										listEntTipoSenUbi.get(0).getTxtRadioBase().setText(RadioBase.getCellId(getActivity()));
									}
									break;
							}
	
						}
					}else{
						// No cell id: every row's level shows the no-coverage text and every radio
						// base column is blanked through sinCobertura.
						sinCobertura(getActivity().getResources().getString(R.string.sin_cobertura));
						txtTipoSenRad.setText("");
					}

					// in percentage
					int sdncParam = (int) (signalStrength.getGsmSignalStrength() / 31.0 * 100.0);
					// sdncParam scales ASU to a percentage of 31. Example: ASU 15 gives
					// 15/31.0*100 = 48.39, truncated to 48. The value is only logged.
					Log.i("ActivityTagsignalStrengthOut", String.valueOf(sdncParam));
				}else{
					// Airplane mode takes precedence over any reading and blanks every row the
					// same way.
					sinCobertura(getActivity().getResources().getString(R.string.sin_cobertura));
					txtTipoSenRad.setText("");
				}
			
			}

		}

		// Turns the reported network type into the label the signal callback reads. GPRS, EDGE and
		// CDMA give "_2G"; UMTS, HSDPA, HSUPA and HSPA give "_3G"; EVDO_0, EVDO_A, 1xRTT and IDEN
		// give "Otro"; the literal 13 gives "_4G"; UNKNOWN clears it. For an unlisted type, the
		// label, datosMedidos2G and networkTypeActual keep their values and tipoConexion becomes
		// empty. The state argument is not read.
		@Override
		public void onDataConnectionStateChanged(final int state, final int networkType){
			String name = "";
			// networkType follows the TelephonyManager.NETWORK_TYPE_* codes
			switch (networkType) {
			// Clearing the label stops the signal callback from touching any row until a known
			// type is reported.
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				name = "UNKNOWN";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_UNKNOWN;
				Log.i("ActivityTag NetworkType", String.valueOf(networkType)
						+ " is " + name);
				txtTipoSenRad.setText("");
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				name = "GPRS";
				datosMedidos2G=true;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_GPRS;
				// "_2G", "_3G" and "_4G" must match TipoConexion constant names exactly, or
				// valueOf in the signal callback throws.
				txtTipoSenRad.setText("_2G");
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				name = "EDGE";
				datosMedidos2G=true;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_EDGE;
				txtTipoSenRad.setText("_2G");
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				name = "UMTS";
				datosMedidos2G=false;
				// For UMTS, networkTypeActual is set to NETWORK_TYPE_UNKNOWN rather than to the
				// UMTS constant.
				networkTypeActual=TelephonyManager.NETWORK_TYPE_UNKNOWN;
				txtTipoSenRad.setText("_3G");
					break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				name = "CDMA";
				datosMedidos2G=true;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_CDMA;
				txtTipoSenRad.setText("_2G");
					break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				name = "EVDO0";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_EVDO_0;
				txtTipoSenRad.setText("Otro");
					break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				name = "EVDOA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_EVDO_A;
				txtTipoSenRad.setText("Otro");
					break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				name = "1xRTT";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_1xRTT;
				txtTipoSenRad.setText("Otro");
					break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				name = "HSDPA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_HSDPA;
				txtTipoSenRad.setText("_3G");
					break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				name = "HSUPA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_HSUPA;
				txtTipoSenRad.setText("_3G");
					break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				name = "HSPA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_HSPA;
				txtTipoSenRad.setText("_3G");
					break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				name = "IDEN";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_IDEN;
				txtTipoSenRad.setText("Otro");
					break;
				// The numeric case label stands next to the named constants. This branch names the
				// type LTE and routes readings to the 4G row.
				case 13:
					name = "LTE";
					datosMedidos2G=false;
					networkTypeActual=TelephonyManager.NETWORK_TYPE_LTE;
					txtTipoSenRad.setText("_4G");
						break;
			}
			// Airplane mode overrides whatever label the switch chose, so no row is refreshed
			// while it is on.
			if(modoAvion){
				txtTipoSenRad.setText("");
			}
			Log.e("name", name);
			tipoConexion = name;
		}
	};

	/**
	 * Receives the TipoMensaje name posted by the listener from actulizarLista and shows the
	 * result on the thread that created the handler. AUDITADO finishes the screen. Every failure
	 * kind shows a toast and increments intentosEnvio. Example: starting at 1, three failed sends
	 * bring it to 4, and the next save dialog then uses the caller's message text.
	 */
	Handler handlerMensaje = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String mensaje = (String) msg.obj;			
			// valueOf throws if the text is not a TipoMensaje name. The only sender in this class
			// posts tipo.name().
			TipoMensaje tipo = TipoMensaje.valueOf(mensaje);
			
			switch (tipo) {
			// The null check matters: onEnviado clears mAuditoriaEnviado right after posting, so
			// by the time this runs the field is normally null. actualizar then refreshes the list
			// and finishes the activity.
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
				if (mAuditoriaEnviado != null) mAuditoriaEnviado.onEnviado(tipo);
				Log.i("TIPO", mensaje);
				
				actualizar();
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
				// The server message in Conexion.MENSAJE_ERROR is "Sesión inválida", empty or
				// other text. The first shows a login toast, an empty message adds nothing, and
				// any other text is shown in UtilUsuario's dialog.
				if (!Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
					}
				} else {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				}
				// Each failure raises the attempt count that verDialogGuar compares with 3.
				intentosEnvio++;
				break;
			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case ERROR_TIEMPO:
				Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			}
			
		}
	};

	/**
	 * The job id is stored under Conexion.str_ID_TRABAJO. onActivityCreated reads it back from
	 * here only when there is no saved instance state.
	 */
	public static FragmentFormVisitaTecnicaMovil newInstance(long id_averia){
		FragmentFormVisitaTecnicaMovil fragment = new FragmentFormVisitaTecnicaMovil();
		Bundle args = new Bundle();
		args.putLong(Conexion.str_ID_TRABAJO, id_averia);
		fragment.setArguments(args);				
		return fragment;
	}

	/**
	 * Only inflates and binds widgets here. Loading data waits for onActivityCreated because it
	 * needs the activity and the database. This fragment is registered with MonitorChangeAvion so
	 * airplane-mode changes reach onChange.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mView = inflater.inflate(R.layout.fragment_form_visita_tecnica_movil, container, false);
		
		initVar();
		MonitorChangeAvion.executeMonitorChangeAvion(getActivity(), this);		
		return mView;
	}

	/**
	 * The load order matters. The signal rows must exist before anything touches
	 * listEntTipoSenUbi. Resolutions are built before the diagnosis dropdown because its listener
	 * walks mListResolucionItem. The draft restore runs after every list is filled because it
	 * indexes them. If the database throws, the connection is closed and setUpViews is skipped, so
	 * no phone listener is registered.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(savedInstanceState != null){
			// Saved state wins over the arguments, so a recreated fragment reopens the same job.
			idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
		}else{
			idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
		}


		VivaATT_DB data = new VivaATT_DB(getActivity());
		try{
			data.connect();
			
			// Later steps read mTrabajo and mVisitaMovil directly, so both rows must exist for
			// this id.
			mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo=" + idTrabajo));
			
			mVisitaMovil = data.selectFirst(VisitasMovil.class, new Condition("idTrabajo=" + idTrabajo));
			mUsuario = UtilUsuario.recuperarUsuario(getActivity());
			
			// The 2G flag is reset before the connection callback can report a type.
			datosMedidos2G = false;
			
			cargarDatoTipoSen();
			
			cargarDatosGenerales();
			cargarDatosFallas(data);
			cargarDatosEventosAjenos(data);
			cargarDatosResolucion(data);	
			cargarDatosDiagnostico(data);
			
			// The signature-type spinner is first filled with the list used for rejected visits,
			// which includes the no_aplica choice.
			llenarTipoFirmaRechazado();
			
			// A stored draft is restored only after all rows exist, because restoring checks boxes
			// by their list index.
			if (mTrabajo.isGuardadoBorrador()) {
				cargarBorrador(data);
			}
			
			data.close();
			// Runs after the database is closed. It starts the telephony listener and the service
			// toggle, whose callbacks need the signal rows built above.
			setUpViews(); 
			
		}catch(EjecutionDBExcepcion e){
			e.printStackTrace();
			data.close();
		}
		
	}

	private void initVar() {

		// Binds every widget of the inflated layout, wires the listeners, hides the sections until
		// a finished or rejected choice is made, and creates the empty photo lists that
		// setRutaFoto and verificarFotografias append to.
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

        // The form starts with the job's customer as signer, so the name field is locked until the
        // box is unchecked.
        edtNombreCliente.setEnabled(false);
        cbxClienteActual.setChecked(true);

        txtComentario = (TextView) mView.findViewById(R.id.txtComentarioItemCom);
        lnlCampoDatoSenUbi=  (LinearLayout) mView.findViewById(R.id.lnlCampo2SenUbiFVisitM);
        // Labels for the signal rows, read here so cargarDatoTipoSen can build them later in
        // onActivityCreated.
        listaTipoSen = getResources().getStringArray(R.array.items_tipo_conexion);

        tblCampoItemSenRb= (TableLayout) mView.findViewById(R.id.tblCampoItemDatSenUbiFM);
        txtTipoSenRad = (TextView) mView.findViewById(R.id.txtTipoSenDatSenUbiFM);
		


		// Tapping the signature image opens ActivityFirma. The result arrives through the listener
		// set in firmaCliente.
		imgFirmaCliente.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				firmaCliente();

			}
		});

		btnAgregarFoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A draft is stored first, with borrador true and enviarWS false, so the save
				// neither changes the job status nor leaves the screen. The capture is then tagged
				// with the MOVIL_VISITA_TECNICA form name.
				guardarDatos_DB(cbxFinalizado.isChecked(),true,false);
                UtilImage.capturarImagen(getActivity(),"", CAPTURAR_FOTO, TipoFormulario.MOVIL_VISITA_TECNICA.name(),0,"");


			}
		});

		btnSeleccionarImagen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Same draft save as for the camera, before the image picker opens with request
				// code Conexion.SELECT_IMAGE.
				guardarDatos_DB(cbxFinalizado.isChecked(),true,false);
                UtilImage.SeleccionarImagenSD(getActivity(), Conexion.SELECT_IMAGE, TipoFormulario.TELPU_VISITA_TECNICA.name(),0,"");

			}
		});

        // Both branches clear CI and email. Checked restores the job's customer name and locks it;
        // unchecked empties the name, enables it and moves focus there.
        cbxClienteActual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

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

        btnBorrarFirma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                reestablecerFirma();

            }
        });


		// Either choice shows the shared sections. Checking "finished" shows diagnosis, faults and
		// resolution, hides external events and unchecks "rejected". Unchecking it checks
		// "rejected". setChecked fires a listener only when the state changes, so the pair
		// settles. Example: with "rejected" on, checking "finished" unchecks "rejected"; that
		// listener's else branch checks "finished", which is already checked, so nothing more
		// fires.
		cbxFinalizado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				lnlCampoDatoCliente.setVisibility(View.VISIBLE);
				lnlCampoDatoUsuario.setVisibility(View.VISIBLE);
                lnlCampoDatoSenUbi.setVisibility(View.VISIBLE);
				lnlCampoFinalizacion.setVisibility(View.VISIBLE);
				lnlCampoFoto.setVisibility(View.VISIBLE);
                lnlCampoComentario.setVisibility(View.VISIBLE);
				if(isChecked){

                    lnlCampoDiagnosticoVisita.setVisibility(View.VISIBLE);
					lnlCampoFalla.setVisibility(View.VISIBLE);
					lnlCampoResolucion.setVisibility(View.VISIBLE);
                    lnlCampoeventoAjeno.setVisibility(View.GONE);
					cbxRechazado.setChecked(false);
                    UtilAnim.expand(lnlCampoDiagnosticoVisita);
				}else{
					cbxRechazado.setChecked(true);
				}
			}
		});

		// Mirror of the "finished" listener. Checking "rejected" hides diagnosis, faults and
		// resolution, unchecks "finished" and expands the external events section.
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

        // Opens the system data roaming settings screen after verificandoTipo runs.
        btnCambiarSen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                verificandoTipo();

                Intent in=new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(in);

            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

              // Validation runs only when UtilFecha.isWithinRange accepts the job's start date
              // against the current date. Otherwise a warning dialog about the device date is
              // shown and nothing is checked or saved.
              if(UtilFecha.isWithinRange(mTrabajo.getStartDate(),UtilFecha.fechaActual())) {

                 verificarDatosForm();

             }else{


                  MostrarDialog.verDialogInformacion(getActivity(), getString(R.string.advertencia), getString(R.string.msg_fecha_actual_erronea));


              }

            }
        });

        // Tapping the comment icon edits the visit comment shown in txtComentario.
        imgComentario.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               verDialogComentario();

            }
        });

        // Every section starts hidden. The finished and rejected listeners are the only code here
        // that makes them visible again.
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
        listaRutaImagenes =  new ArrayList<PathCommet>();
        listEliminarfoto =  new ArrayList<String>();

        // The signature starts empty, so the signature check fails until ActivityFirma returns a
        // bitmap.
        btnCambiarSen.setText(R.string.cambiar_4G_3G_2G);
        blnFotoFirma = false;
	}

  private void  verDialogComentario(){

      // The dialog opens with the current comment text. Accept copies the edited text back into
      // txtComentario and hides the keyboard. Cancel only closes. Both clear the listener field.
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

      dlgComentario = new DialogComentario(getActivity(),txtComentario.getText().toString(),getResources().getString(R.string.comentario),
              mListenerComentario);

      dlgComentario.show();

  }

	/**
	 * Fills the header from the job, the visit and the user. UtilCont.tiempoRestante writes the
	 * deadline and the remaining time from the job's maximum attention hours and start date into
	 * the two given views.
	 */
	private void cargarDatosGenerales(){
		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mVisitaMovil.getIdCod());
		UtilCont utl=new UtilCont();
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);
		txtNomCliente.setText(mTrabajo.getCustomerName());
		txtTelReferencia.setText(mTrabajo.getCustomerPhone());
		// Locality and ASL are shown joined by a slash, for example "A/B".
		txtCiudadAsl.setText(mTrabajo.getCustomerLocality()+"/"+mTrabajo.getCustomerAsl());
		txtDireccion.setText(mTrabajo.getCustomerAddress());
		txtProblema.setText(mVisitaMovil.getClaimProblem());
		txtNumeroIdentificador.setText(mVisitaMovil.getServiceIdentifier());
		edtNombreCliente.setText(mTrabajo.getCustomerName());
		cbxClienteActual.setChecked(true);
		txtFechaReclamo.setText(mTrabajo.getStartDate());
		txtNombreUsuario.setText(mUsuario.getNomUsuario()+" "+mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
		// The finishing date label shows the current date when the form opens. The stored date is
		// stamped again at save time.
		txtFechaActual.setText(UtilFecha.fechaActualSH());
	}

	/**
	 * The fault table gets a title row per category, each followed by that category's faults in
	 * orderField order, then an empty title and the faults with no category. cont runs across all
	 * groups, so each EntItemForm lands at the same index as its Fallas in mListFalla. Title rows
	 * are only added to the table, so table child positions differ from list indexes.
	 */
	private void cargarDatosFallas(VivaATT_DB data) throws EjecutionDBExcepcion{
		mListFalla=new ArrayList<Fallas>();
		Fallas falla;
		tbCampoItemFalla.removeAllViews();
		// GROUP BY category yields one row per category among enabled MOVIL faults. A null
		// category, if present, also forms a group. Its title row gets null text, and its faults
		// are skipped here and added after the untitled title below.
		mListFallaGrupo=data.select(Fallas.class, new Condition("aud_enabled=1 AND consumption_entity_type='"+TipoFormSimple.MOVIL.name()+"' GROUP BY category"));
		mListFallaItem=new ArrayList<EntItemForm>();
		List<Fallas> mFallasItemGroup;
		int cont=0;
		int limite=0;
		limite=mListFallaGrupo.size();
		Log.i("cantidad grupos", limite+"");
		for(int i=0;i<limite;i++){
			falla=mListFallaGrupo.get(i);
			adicionarItemSeccion(falla.getCategory(), i);
			if(falla.getCategory()!=null){
				mFallasItemGroup=data.select(Fallas.class, new Condition("category='"+falla.getCategory()+"' AND aud_enabled=1 AND consumption_entity_type='"+TipoFormSimple.MOVIL.name()+"' ORDER BY orderField ASC"));
				final int limit = mFallasItemGroup.size();
				for(int k=0;k<limit;k++){
					falla=mFallasItemGroup.get(k);
					adicionarItemFalla(falla, cont,data);
					cont++;
					mListFalla.add(falla);
				}
			}
		}
		// fallas sin categoria
		adicionarItemSeccion("", 0);
		// Every enabled MOVIL fault is fetched again, and only those with a null category are
		// kept, so categorised faults are not added twice.
		mFallasItemGroup=data.select(Fallas.class, new Condition("consumption_entity_type='"+TipoFormSimple.MOVIL.name()+"' AND aud_enabled=1 ORDER BY orderField ASC"));
		for(Fallas dato: mFallasItemGroup){
			Log.i("fallas", dato.toString());
			if(dato.getCategory()==null){
				adicionarItemFalla(dato, cont, data);
				cont++;
				mListFalla.add(dato);
			}
		}
		
	}

	/**
	 * Adds a title row to the fault table only. The position argument is not read.
	 */
	public void adicionarItemSeccion(String titulo, final int position){
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow)inflater.inflate(R.layout.item_titulo, null);
		TextView txtItem=(TextView)vi.findViewById(R.id.txtTituloItemTitulo);
		txtItem.setText(titulo);
		tbCampoItemFalla.addView(vi);
	}

	/**
	 * Adds a checkbox row for one fault. When the fault has otherField and aud_enabled and a
	 * SubFallas row exists, a hidden text or combobox field goes right below it, and the checkbox
	 * shows or hides that field. The caller must pass position equal to the current size of
	 * mListFallaItem, because the listener looks its entry up by that index when clicked.
	 */
	public void adicionarItemFalla(final Fallas falla, final int position, final VivaATT_DB data) throws EjecutionDBExcepcion{
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final TableRow vi = (TableRow)inflater.inflate(R.layout.item_txt_cbx, null);
		final TextView txtItem=(TextView)vi.findViewById(R.id.txtDescripcionITC);
		final CheckBox cbxOpcion=(CheckBox)vi.findViewById(R.id.cbxOpcionITC);
		EntItemForm itemForm ;
		txtItem.setText(falla.getFailure());
		cbxOpcion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(falla.isOtherField() &&  falla.isAud_enabled() && mListFallaItem.get(position).getLnlCampo()!=null){
					if(arg1){
						mListFallaItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
					} else{
						mListFallaItem.get(position).getLnlCampo().setVisibility(View.GONE);
					}
				}
			}
		});
		Log.i("falla", falla.toString());
		itemForm=new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		tbCampoItemFalla.addView(vi);
		if(falla.isOtherField() &&  falla.isAud_enabled()){
			// The first SubFallas row for the fault decides the kind of sub field. For a combobox,
			// every SubFallas of that fault becomes an option.
			SubFallas subFalla=data.selectFirst(SubFallas.class, new Condition("idFailure="+falla.getId_failure()));
			Log.i("subFalla", String.valueOf(subFalla));
			if(subFalla!=null){
			    // valueOf throws if the stored type text is not a TipoSubItem constant name.
			    TipoSubItem tipoDato=TipoSubItem.valueOf(subFalla.getTypeField());
				// Case text builds a free-text field and case combobox a dropdown; any other type
				// adds no sub field.
				switch (tipoDato) {
				case text:
					LinearLayout elem=(LinearLayout)inflater.inflate(R.layout.sub_item_text, null);
					EditText edtSubItem=(EditText)elem.findViewById(R.id.edtDesSubItemText);
					edtSubItem.setHint(falla.getFailure());
					elem.setVisibility(View.GONE);
					itemForm.setLnlCampo(elem);
					itemForm.setTipo(tipoDato.name());
					itemForm.setEdtDescripcionText(edtSubItem);
					itemForm.setIdSubItem(subFalla.getIdSubFailure());
					Log.i("EntItemForm", itemForm.toString());
					tbCampoItemFalla.addView(elem);
					break;
				case combobox:
					elem=(LinearLayout)inflater.inflate(R.layout.sub_item_combobox, null);
					Spinner spDes=(Spinner)elem.findViewById(R.id.spDesSubItenCombo);
					List<SubFallas> listSubEventos=data.select(SubFallas.class, new Condition("idFailure="+falla.getId_failure()));
					// Option 0 is the "select" placeholder, and validation treats position 0 as
					// nothing chosen. Example: 3 sub rows give an array of 4 with the labels at
					// positions 1 to 3.
					String[] listaTipoPunto=new String[listSubEventos.size()+1];
					listaTipoPunto[0]=getActivity().getResources().getString(R.string.seleccionar);
					int limit = listSubEventos.size()+1;
					for(int i=1;i<limit;i++){
						listaTipoPunto[i]= listSubEventos.get(i-1).getLabelField();
					}
					ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoPunto);
					adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        spDes.setAdapter(adapter_state);	
					elem.setVisibility(View.GONE);
					itemForm.setLnlCampo(elem);
					itemForm.setTipo(tipoDato.name());
					itemForm.setSpSeleccion(spDes);
					tbCampoItemFalla.addView(elem);
					break;
				default:
					break;
				}
			}
		}
		// Added even when no sub field was built, so the index stays aligned with mListFalla. Such
		// entries have a null type and lnlCampo.
		mListFallaItem.add(itemForm);
	}

	/**
	 * Only enabled MOVIL events in category 'RECLAMO' are listed. cont passes each row's index so
	 * that mListEventoAjenoItem and mListEventoAjeno stay aligned.
	 */
	private void cargarDatosEventosAjenos(VivaATT_DB data) throws EjecutionDBExcepcion{
		tbCampoItemEventoAjeno.removeAllViews();
		mListEventoAjenoItem=new ArrayList<EntItemForm>();
		mListEventoAjeno=new ArrayList<EventosAjenos>();
		List<EventosAjenos> mlistEventoAjeno=data.select(EventosAjenos.class, new Condition("consumption_entity_type='"+TipoFormSimple.MOVIL.name()+"' AND category='RECLAMO' AND aud_enabled=1 ORDER BY orderField ASC"));
		int cont=0;
		for(EventosAjenos eventoAjeno:mlistEventoAjeno){
			adicionarItemEventosAjenos(eventoAjeno, cont, data);	
			mListEventoAjeno.add(eventoAjeno);
			cont++;
		}
	}

	/**
	 * Same pattern as the fault rows, on the external event table. The sub row must have
	 * audEnabled=1 to be found. The combobox options, however, are read for the event without that
	 * filter.
	 */
	public void adicionarItemEventosAjenos(final EventosAjenos eventosAjenos, final int position, VivaATT_DB data) throws EjecutionDBExcepcion{
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final TableRow vi = (TableRow)inflater.inflate(R.layout.item_txt_cbx, null);
		final TextView txtItem=(TextView)vi.findViewById(R.id.txtDescripcionITC);
		CheckBox cbxOpcion=(CheckBox)vi.findViewById(R.id.cbxOpcionITC);
		EntItemForm itemForm ;
		txtItem.setText(eventosAjenos.getNon_system_failure());
		cbxOpcion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(eventosAjenos.isOtherField()  && eventosAjenos.isAud_enabled() && mListEventoAjenoItem.get(position).getLnlCampo()!=null){
					if(arg1){
						mListEventoAjenoItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
					} else{
						mListEventoAjenoItem.get(position).getLnlCampo().setVisibility(View.GONE);
					}
				}
			}
		});
		itemForm=new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		tbCampoItemEventoAjeno.addView(vi);
		LinearLayout elem;
		if(eventosAjenos.isOtherField()  && eventosAjenos.isAud_enabled()){
			SubEventosAjenos subEvent=data.selectFirst(SubEventosAjenos.class, new Condition("idNonSystemFailure="+eventosAjenos.getId_non_system_failure()+" AND audEnabled=1"));
			if(subEvent!=null){
				// valueOf throws if the stored type is not a TipoSubItem name. Types other than
				// text and combobox leave the entry without a sub field.
				TipoSubItem tipoDato=TipoSubItem.valueOf(subEvent.getTypeField());
				Log.i("subEvent", subEvent.toString());
				switch (tipoDato) {
				case text:
					elem=(LinearLayout)inflater.inflate(R.layout.sub_item_text, null);
					EditText edtSubItem=(EditText)elem.findViewById(R.id.edtDesSubItemText);
					edtSubItem.setHint(eventosAjenos.getNon_system_failure());
					elem.setVisibility(View.GONE);
					itemForm.setLnlCampo(elem);
					itemForm.setTipo(tipoDato.name());
					itemForm.setEdtDescripcionText(edtSubItem);
					itemForm.setIdSubItem(subEvent.getIdSubNonServiceFailure());
					tbCampoItemEventoAjeno.addView(elem);
					break;
				case combobox:
					elem=(LinearLayout)inflater.inflate(R.layout.sub_item_combobox, null);
					Spinner spDes=(Spinner)elem.findViewById(R.id.spDesSubItenCombo);
					List<SubEventosAjenos> listSubEventos=data.select(SubEventosAjenos.class, new Condition("idNonSystemFailure="+eventosAjenos.getId_non_system_failure()));
					// Position 0 holds the placeholder, so n options give an array of n+1.
					String[] listaTipoPunto=new String[listSubEventos.size()+1];
					listaTipoPunto[0]=getActivity().getResources().getString(R.string.seleccionar);
					int limit = listSubEventos.size()+1;
					for(int i=1;i<limit;i++){
						listaTipoPunto[i]= listSubEventos.get(i-1).getLabelField();
					}
					ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoPunto);
					adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        spDes.setAdapter(adapter_state);	
					elem.setVisibility(View.GONE);
					itemForm.setLnlCampo(elem);
					itemForm.setTipo(tipoDato.name());
					itemForm.setSpSeleccion(spDes);
					tbCampoItemEventoAjeno.addView(elem);
					break;
				default:
					break;
				}
			}
		}
		// Added for every event row so the index matches mListEventoAjeno.
		mListEventoAjenoItem.add(itemForm);
	}

	/**
	 * Diagnoses are shown as one dropdown filled from the enabled MOVIL rows in orderField order.
	 */
	private void cargarDatosDiagnostico(VivaATT_DB data)throws EjecutionDBExcepcion{
		tbCampoItemDiagnostico.removeAllViews();
		mListDiagnostico=data.select(Diagnostico.class, new Condition("consumptionEntityType='"+TipoFormSimple.MOVIL.name()+"' AND audEnabled=1 ORDER BY orderField ASC"));
		adicionarItemDiagnosticoDrop(mListDiagnostico);
	}

	/**
	 * Position 0 is the "select" placeholder and positions 1 to n are diagnosis names, so position
	 * p maps to index p-1. Choosing a real diagnosis unchecks the resolution titled "Derivar a
	 * O&M" and shows an info dialog. It hides faults when the name is "Funcionamiento normal",
	 * stores the index and rebuilds the detail field. The placeholder resets the index to -1 and
	 * shows faults again.
	 */
	public void adicionarItemDiagnosticoDrop(final List<Diagnostico> list){
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout vi = (LinearLayout)inflater.inflate(R.layout.item_drop_diagnostico, null);
		final Spinner spDiagnostico=(Spinner)vi.findViewById(R.id.spOpcionItemDrop);
		final LinearLayout lnlCampoDetalle=(LinearLayout)vi.findViewById(R.id.lnlCampoDetalleItemDrop);
		String[] listaTipoPunto=new String[list.size()+1];
		listaTipoPunto[0]=getActivity().getResources().getString(R.string.seleccionar);
		int limit = list.size()+1;
		for(int i=1;i<limit;i++){
			listaTipoPunto[i]=list.get(i-1).getDiagnosticType();
		}
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoPunto);
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDiagnostico.setAdapter(adapter_state);	
		spDiagnostico.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		       String item=(String)parentView.getItemAtPosition(position);
		       Log.e("seleccion", item);
		       if(position!=0){
		    	   String mensaje="Quedan inhabilitada las opciones: ";
		    	   mensaje+=" Derivar a O&M (Resolucion) ";
		    	   // The resolution is found by its visible title text, so renaming it in the
		    	   // catalog stops this uncheck from happening.
		    	   for(EntItemForm itemRes:mListResolucionItem){
		    		   if(itemRes.getTxtTitulo().getText().toString().equals("Derivar a O&M")){
		    			   itemRes.getCbxOpcion().setChecked(false);
		    		   }
		    	   }
		    	   if(mListDiagnostico.get(position-1).getDiagnosticType().equals("Funcionamiento normal")){
		    			   mensaje+="y Fallas encontradas.";
			    		   lnlCampoFalla.setVisibility(View.GONE);
			    		   verDialogInf(mensaje);
	    		   } else{
					   lnlCampoFalla.setVisibility(View.VISIBLE);
					   verDialogInf(mensaje);
					}
		    	   // Example: the third real entry at spinner position 3 stores index 2. The
		    	   // resolution listener and the save code read mListDiagnostico at this index.
		    	   positionDiagnosticoSeleccion=position-1;
		    	   // The detail field is looked up by the displayed diagnosis text, not by id.
		    	   cargarSubItem(inflater,lnlCampoDetalle, item);
		       } else{
		    	   lnlCampoFalla.setVisibility(View.VISIBLE);
		    	   positionDiagnosticoSeleccion=-1;
		       }
		    }
	
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		
		    }
	
		});
		tbCampoItemDiagnostico.addView(vi);
	}

    /**
     * Cargar sub item.
     *
     * @param inflater
     *            the inflater
     * @param campo
     *            the campo
     * @param desDiagnostico
     *            the des diagnostico
     */
    private void cargarSubItem(LayoutInflater inflater, LinearLayout campo, String desDiagnostico) {
        // The sub-diagnosis is looked up by the diagnosis text through DaoDiagnistico. The detail
        // area is cleared and mListDiagnosticoItem is rebuilt, so it holds at most one entry;
        // guardarFinalizadoVisit reads that entry as item 0. With no sub-diagnosis, the list stays
        // empty and no sub relation is saved.
        SubDiagnostico subDiagnostico = DaoDiagnistico.getSubDianostico(getActivity(), desDiagnostico);
        campo.removeAllViews();
        mListDiagnosticoItem = new ArrayList<>();
        EntItemForm itemForm = new EntItemForm();
        if (subDiagnostico != null) {
            TipoSubItem tipo = TipoSubItem.valueOf(subDiagnostico.getTypeField());
            // The sub-item type decides which field layout is added
            switch (tipo) {
                case text:
                    LinearLayout elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
                    EditText edtSubItem = (EditText) elem.findViewById(R.id.edtDesSubItemText);
                    elem.setVisibility(View.VISIBLE);
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipo.name());
                    itemForm.setEdtDescripcionText(edtSubItem);
                    itemForm.setIdSubItem(subDiagnostico.getIdSubDiagnosticType());
                    campo.addView(elem);
                    break;
                case label:
                    elem = (LinearLayout) inflater.inflate(R.layout.sub_item_label, null);
                    TextView txtTitleLabel = (TextView) elem.findViewById(R.id.txtLabelSubItemLabel);
                    // A label sub item shows fixed template text, which the save code stores as
                    // the chosen value.
                    txtTitleLabel.setText(subDiagnostico.getTemplateResponse());
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipo.name());
                    itemForm.setTxtTitulo(txtTitleLabel);
                    itemForm.setIdSubItem(subDiagnostico.getIdSubDiagnosticType());
                    campo.addView(elem);
                    break;
                case month_year:
                    elem = (LinearLayout) inflater.inflate(R.layout.sub_item_month_year, null);
                    LinearLayout lnlCalendario = (LinearLayout) elem.findViewById(R.id.btnCalendarSubItemMont);
                    TextView txtTitle = (TextView) elem.findViewById(R.id.txtFechaSubItemMont);
                    lnlCalendario.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Index 0 is passed because the list rebuilt above holds this single
                            // entry.
                            verDialogCalendar(0);
                        }
                    });
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipo.name());
                    itemForm.setIdSubItem(subDiagnostico.getIdSubDiagnosticType());
                    itemForm.setTxtTitulo(txtTitle);
                    campo.addView(elem);
                    break;
                case interval_time:
                    elem = (LinearLayout) inflater.inflate(R.layout.item_sub_interval, null);
                    itemForm.setTxtTitulo((TextView) elem.findViewById(R.id.txtIntervaloSubItem));
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipo.name());
                    itemForm.setIdSubItem(subDiagnostico.getIdSubDiagnosticType());
                    tbCampoItemDiagnostico.addView(elem);
                    break;
                default:
                    break;
            }
            mListDiagnosticoItem.add(itemForm);
        }

    }

    /**
     * Checkbox variant of a diagnosis row. Checking one box unchecks every other entry in
     * mListDiagnosticoItem and toggles this row's hidden sub field. Each uncheck of another box
     * fires that box's own listener, which runs this loop for its position. Type id 1 hides the
     * fault section, and any other state shows it. A message dialog appears when verMensaje ends
     * true.
     */
    public void adicionarItemDiagnostico(final Diagnostico eventosAjenos, final int position, VivaATT_DB data)
            throws EjecutionDBExcepcion {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
        TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
        CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
        txtItem.setText(eventosAjenos.getDiagnosticType());
        cbxOpcion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                boolean verMensaje = false;
                int positionCheck = 0;
                for (EntItemForm eventCheck : mListDiagnosticoItem) {
                    if (positionCheck == position) {
                        if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
                            // For the clicked row itself, the stored checkbox is set to the new
                            // state, which matches this row's own box.
                            mListDiagnosticoItem.get(positionCheck).getCbxOpcion().setChecked(arg1);
                            if (arg1) {
                                verMensaje = true;
                                mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                            } else {
                                verMensaje = false;
                                mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.GONE);
                            }
                        }
                    } else {
                        mListDiagnosticoItem.get(positionCheck).getCbxOpcion().setChecked(false);
                        if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
                            if (arg1) {
                                mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                                verMensaje = true;
                            } else {
                                mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.GONE);
                                verMensaje = false;
                            }
                        } else if (arg1) {
                            verMensaje = true;
                        }
                    }
                    positionCheck++;
                }
                if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
                    if (arg1) {
                        mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                    } else {
                        mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.GONE);
                    }
                }
                String mensaje;
                if (arg1) {
                    mensaje = "Quedan inhabilitada las opciones: ";
                    mensaje += " Derivar a O&M (Resolucion) ";
                    // Checking a type-1 diagnosis hides the fault section and adds the fault note
                    // to the message.
                    if (mListDiagnostico.get(position).getIdDiagnosticType() == 1l) {
                        lnlCampoFalla.setVisibility(View.GONE);
                        mensaje += "y Fallas encontradas.";
                    } else {
                        lnlCampoFalla.setVisibility(View.VISIBLE);
                    }

                } else {
                    lnlCampoFalla.setVisibility(View.VISIBLE);
                    // Unchecking clears the restriction text, but the dialog still shows only if
                    // verMensaje was set to true inside the loop.
                    mensaje = "Sin restriciones";
                }
                if (verMensaje) {
                    verDialogInf(mensaje);
                }
            }
        });
        EntItemForm itemForm = new EntItemForm();
        itemForm.setCbxOpcion(cbxOpcion);
        itemForm.setTxtTitulo(txtItem);
        tbCampoItemDiagnostico.addView(vi);
        // The hidden sub field below the row is built only when the diagnosis has otherField and
        // audEnabled and an enabled SubDiagnostico exists. It supports text, combobox, label,
        // month_year and interval_time.
        if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
            SubDiagnostico subEvent = data.selectFirst(SubDiagnostico.class, new Condition(
                    "idDiagnosticType" + "=" + eventosAjenos.getIdDiagnosticType() + " AND audEnabled" + "=" + 1));
            if (subEvent != null) {
                TipoSubItem tipoDato = TipoSubItem.valueOf(subEvent.getTypeField());
                Log.i("subEvent", subEvent.toString());
                switch (tipoDato) {
                    case text:
                        LinearLayout elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
                        EditText edtSubItem = (EditText) elem.findViewById(R.id.edtDesSubItemText);
                        edtSubItem.setHint(eventosAjenos.getDiagnosticType());
                        elem.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setEdtDescripcionText(edtSubItem);
                        itemForm.setIdSubItem(subEvent.getIdSubDiagnosticType());
                        tbCampoItemDiagnostico.addView(elem);
                        break;
                    case combobox:
                        elem = (LinearLayout) inflater.inflate(R.layout.sub_item_combobox, null);
                        Spinner spDes = (Spinner) elem.findViewById(R.id.spDesSubItenCombo);
                        List<SubDiagnostico> listSubEventos = data.select(SubDiagnostico.class, new Condition(
                                "idDiagnosticType" + "=" + eventosAjenos.getIdDiagnosticType()));
                        String[] listaTipoPunto = new String[listSubEventos.size() + 1];
                        listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
                        for (int i = 1, size = listSubEventos.size() + 1; i < size; i++) {
                            listaTipoPunto[i] = listSubEventos.get(i - 1).getLabelField();
                        }

                        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(),
                                R.layout.spinner_item, listaTipoPunto);
                        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spDes.setAdapter(adapter_state);
                        elem.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setSpSeleccion(spDes);
                        tbCampoItemDiagnostico.addView(elem);
                        break;
                    case label:
                        elem = (LinearLayout) inflater.inflate(R.layout.sub_item_label, null);
                        TextView txtTitleLabel = (TextView) elem.findViewById(R.id.txtLabelSubItemLabel);
                        elem.setVisibility(View.GONE);
                        txtTitleLabel.setText(subEvent.getTemplateResponse());
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setTxtTitulo(txtTitleLabel);
                        itemForm.setIdSubItem(subEvent.getIdSubDiagnosticType());
                        tbCampoItemDiagnostico.addView(elem);
                        break;
                    case month_year:
                        elem = (LinearLayout) inflater.inflate(R.layout.sub_item_month_year, null);
                        LinearLayout lnlCalendario = (LinearLayout) elem.findViewById(R.id.btnCalendarSubItemMont);
                        TextView txtTitle = (TextView) elem.findViewById(R.id.txtFechaSubItemMont);
                        lnlCalendario.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The month-year button passes this row's position, so
                                // verDialogCalendar writes the date into this row's title view.
                                verDialogCalendar(position);
                            }
                        });
                        elem.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setIdSubItem(subEvent.getIdSubDiagnosticType());
                        itemForm.setTxtTitulo(txtTitle);
                        tbCampoItemDiagnostico.addView(elem);
                        break;
                    case interval_time:
                        elem = (LinearLayout) inflater.inflate(R.layout.item_sub_interval, null);
                        itemForm.setTxtTitulo((TextView) elem.findViewById(R.id.txtIntervaloSubItem));
                        elem.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setIdSubItem(subEvent.getIdSubDiagnosticType());
                        tbCampoItemDiagnostico.addView(elem);
                        break;
                    default:
                        break;
                }
            }
        }
        // Added for every row so the index stays equal to the position the listener uses.
        mListDiagnosticoItem.add(itemForm);
    }

    /**
     * Metodo para crear lista de resolucion
     *
     * @throws EjecutionDBExcepcion
     */
    private void cargarDatosResolucion(VivaATT_DB data) throws EjecutionDBExcepcion {
        // Clears the resolution table and rebuilds both lists from enabled MOVIL rows in
        // orderField order. cont keeps each EntItemForm at the index of its Resolucion.
        tbCampoItemResolucion.removeAllViews();
        mListResolucionItem = new ArrayList<EntItemForm>();
        mListResolucion = new ArrayList<Resolucion>();
        List<Resolucion> mlistResolution = data.select(Resolucion.class, new Condition(
                "consumptionEntityType" + "='" + TipoFormSimple.MOVIL.name() + "'" + " AND audEnabled" + "=" + 1
                        + " ORDER BY orderField ASC"));

        int cont = 0;
        for (Resolucion resolucion : mlistResolution) {
            adicionarItemResolucion(resolucion, cont, data);
            mListResolucion.add(resolucion);
            cont++;
        }
    }

    /**
     * Builds a checkbox row for one resolution and its optional hidden sub field. With no
     * diagnosis chosen, the box only toggles its sub field. With one chosen, the resolution with
     * id 26 cannot stay checked. Example: checking it fires the listener with true,
     * setChecked(false) fires it again with false, and that second pass calls setChecked(false) on
     * an already unchecked box, which fires nothing.
     */
    public void adicionarItemResolucion(final Resolucion eventosAjenos, final int position, VivaATT_DB data)
            throws EjecutionDBExcepcion {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
        final TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
        CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
        txtItem.setText(eventosAjenos.getResolutionType());
        cbxOpcion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (positionDiagnosticoSeleccion == -1) {
                    if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled() && mListResolucionItem.get(position).getLnlCampo() != null) {
                        if (arg1) {
                            mListResolucionItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                        } else {
                            mListResolucionItem.get(position).getLnlCampo().setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The id is read from mListResolucion by row position, which relies on the two
                    // lists being aligned.
                    if (mListResolucion.get(position).getIdResolutionType() != 26l) {
                        if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled() && mListResolucionItem.get(position).getLnlCampo() != null) {
                            if (arg1) {
                                mListResolucionItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                            } else {
                                mListResolucionItem.get(position).getLnlCampo().setVisibility(View.GONE);
                            }
                        }
                    } else {
                        mListResolucionItem.get(position).getCbxOpcion().setChecked(false);
                    }
                }
            }
        });
        EntItemForm itemForm = new EntItemForm();
        itemForm.setCbxOpcion(cbxOpcion);
        itemForm.setTxtTitulo(txtItem);
        tbCampoItemResolucion.addView(vi);
        if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
            LinearLayout elem;
            SubResolucion subEventosAjenos = data.selectFirst(SubResolucion.class, new Condition(
                    "idResolutionType" + "=" + eventosAjenos.getIdResolutionType()));
            if (subEventosAjenos != null) {
            // valueOf throws if the stored type is not a TipoSubItem name. Types other than text
            // and combobox add no sub field.
            TipoSubItem tipoDato = TipoSubItem.valueOf(subEventosAjenos.getTypeField());
            switch (tipoDato) {
                case text:
                    elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
                    EditText edtSubItem = (EditText) elem.findViewById(R.id.edtDesSubItemText);
                    edtSubItem.setHint(eventosAjenos.getResolutionType());
                    elem.setVisibility(View.GONE);
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipoDato.name());
                    itemForm.setEdtDescripcionText(edtSubItem);
                    itemForm.setIdSubItem(subEventosAjenos.getIdSubResolutionType());
                    tbCampoItemResolucion.addView(elem);
                    break;
                case combobox:
                    elem = (LinearLayout) inflater.inflate(R.layout.sub_item_combobox, null);
                    Spinner spDes = (Spinner) elem.findViewById(R.id.spDesSubItenCombo);
                    List<SubResolucion> listSubEventos = data.select(SubResolucion.class, new Condition(
                            "idResolutionType" + "=" + eventosAjenos.getIdResolutionType()));
                    String[] listaTipoPunto = new String[listSubEventos.size() + 1];
                    listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
                    for (int i = 1, size = listSubEventos.size() + 1; i < size; i++) {
                        listaTipoPunto[i] = listSubEventos.get(i - 1).getLabelField();
                    }

                    ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                            listaTipoPunto);
                    adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spDes.setAdapter(adapter_state);
                    elem.setVisibility(View.GONE);
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipoDato.name());
                    itemForm.setSpSeleccion(spDes);
                    tbCampoItemResolucion.addView(elem);
                    break;
                default:
                    break;
            }
            }
        }
        // Every row adds an entry, including those without a sub field, to keep the index aligned.
        mListResolucionItem.add(itemForm);
    }

	// ESPACIO DE GALERIA AMBIENTES

	private void setUpViews() {

		// Registers the phone listener for signal strength and data connection state. It then sets
		// the toggle to whether MonitorService is running: checking starts the service, and
		// unchecking stops it through detenerseñal.
		tm = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);

		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS|
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

		final ToggleButton btn = (ToggleButton) mView
				.findViewById(R.id.toggleButton1);
		// The class name string must match MonitorService's fully qualified name for the toggle to
		// show the right state.
		btn.setChecked(isServiceRunning("com.zenlavia.solutionviva.servicenetwork.MonitorService"));
		btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					getActivity().startService(
							new Intent(getActivity(), MonitorService.class));
				} else {

					detenerseñal();

				}

			}
		});

	}

	/**
	 * Returns true when any of up to 50 running services reported by ActivityManager has this
	 * class name. The loop keeps scanning after a match, which does not change the result.
	 */
	private boolean isServiceRunning(String service) {
		boolean existe = false;
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> services = manager.getRunningServices(50);
		Iterator<RunningServiceInfo> iterator = services.iterator();
		while (iterator.hasNext()) {
			RunningServiceInfo runningServiceInfo = iterator.next();
			if (runningServiceInfo.service.getClassName().equals(service)) {
				existe = true;
			}
		}
		return existe;
	}

	/**
	 * Stops MonitorService. Stopping a service that is not running has no effect.
	 */
	public void detenerseñal() {
		getActivity().stopService(
				new Intent(getActivity(), MonitorService.class));

	}

	private void obtenerUbicacion() {

		// The map dialog reports a Location or a cancel. Both close the dialog and clear the
		// listener, and a location fills the latitude and longitude labels that verificarDatosForm
		// requires.
		mListenerMiUbicacion = new OnListenerMiUbicacion() {

			@Override
			public void onMiUbicacion(Location location) {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
				txtLatitud.setText(String.valueOf(location.getLatitude()));
				txtLongitud.setText(String.valueOf(location.getLongitude()));

			}

			@Override
			public void onCancel() {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
			}
		};
		FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMap = new DialogFragmentMap();
		// The listener is handed over through a static setter before show, so only the most
		// recently opened map dialog's listener is held.
		DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion, false,
				null, 0);
		dlgDialogFragmentMap.show(fm, "dlgMap");
	}

	/**
	 * Fills the signature-type spinner from the rejected-visit list. "Cannot sign", "refused to
	 * sign" and "not applicable" hide the signature pad and reset it; "not applicable" also hides
	 * the customer data table. Any other choice shows both.
	 */
	private void llenarTipoFirmaRechazado() {

		// Spinner Drop down elements
		listaTipoFirma = getResources().getStringArray(
				R.array.items_tipo_firma_visit_tp);

		// Creating adapter for spinner
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				getActivity(),
				R.layout.spinner_item, listaTipoFirma);
		// Drop down layout style - list view with radio button
		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spTipoFirma.setAdapter(adapter_state);
		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String m = (String) parentView.getItemAtPosition(position);
				if (m.equals(getActivity().getResources().getString(
						R.string.no_sabe_firmar))
						|| m.equals(getActivity().getResources().getString(
								R.string.no_quiso_firmar))
						|| m.equals(getActivity().getResources().getString(
								R.string.no_aplica))) {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
					if (m.equals(getActivity().getResources().getString(
							R.string.no_aplica)))
						tbCampoDatoUsuarioItem.setVisibility(View.GONE);
					else
						tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
				} else {
					lnlCampoFirma.setVisibility(View.VISIBLE);
					tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void verificandoTipo() {

		switch (networkTypeActual) {
		}
	}

	public void firmaCliente() {
		// Accept stores the bitmap, shows it and sets blnFotoFirma, which the save code checks
		// before storing the image. Cancel clears both. The listener is passed to ActivityFirma
		// through a static setter before the activity starts.
		mListenerFirma = new OnListenerFirma() {
			@Override
			public void onCancel() {
				blnFotoFirma = false;
				mListenerFirma = null;
				bmFirmaCliente = null;
			}

			@Override
			public void onAceptFirma(Bitmap bitmap) {
				blnFotoFirma = true;
				bmFirmaCliente = bitmap;
				imgFirmaCliente.setImageBitmap(bmFirmaCliente);
				mListenerFirma = null;
			}
		};
		Intent intent = new Intent(getActivity(), ActivityFirma.class);
		ActivityFirma.setlistenerFirma(mListenerFirma);
		startActivity(intent);
	}

	/**
	 * Same as the rejected-visit version, but with the items_tipo_firma list and without the "not
	 * applicable" branch, so the customer table is never hidden here.
	 */
	private void llenarTipoFirmaFinalizado() {

		// Spinner Drop down elements
		listaTipoFirma = getResources().getStringArray(R.array.items_tipo_firma);

		// Creating adapter for spinner
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				getActivity(),
				R.layout.spinner_item, listaTipoFirma);
		// Drop down layout style - list view with radio button
		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spTipoFirma.setAdapter(adapter_state);
		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String m = (String) parentView.getItemAtPosition(position);
				if (m.equals(getActivity().getResources().getString(
						R.string.no_sabe_firmar))
						|| m.equals(getActivity().getResources().getString(
								R.string.no_quiso_firmar))) {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
				} else {
					lnlCampoFirma.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Shows the placeholder drawable and clears blnFotoFirma. bmFirmaCliente keeps its old value,
	 * but saving reads the bitmap only when blnFotoFirma is true.
	 */
	public void reestablecerFirma() {
		Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.ic_firma);
		imgFirmaCliente.setImageBitmap(bm);
		blnFotoFirma = false;
	}

	/**
	 * Establece la ruta de la foto si ya fue tomada a la lista de imagenes
	 * 
	 * @param rutaFoto
	 */
	public void setRutaFoto(String rutaFoto) {
		// A path with no file behind it is ignored. Otherwise the photo is added to both lists,
		// the gallery is rebuilt and the comment dialog opens for the new last index. Example:
		// with two photos already listed, the new one gets index 2.
		File foto = new File(rutaFoto);
		if (foto.exists()) {
			ruta_imagenes.add(foto);
			PathCommet pathComment = new PathCommet();
			pathComment.setPathImage(rutaFoto);
			pathComment.setComment("");
			listaRutaImagenes.add(pathComment);
			cargarGaleriaAmbiente();
			showComment(listaRutaImagenes.size() - 1, "");
		}
	}

	/**
	 * Muestra un dialogo para comentar la imágen
	 */
	private void showComment(final int position, String message) {
		// The position is captured when the dialog opens. Accept writes the comment into
		// listaRutaImagenes at that index, and both outcomes hide the keyboard.
		mOnListenerComentario = new OnListenerComentario() {

			@Override
			public void onCancelar() {
				mOnListenerComentario = null;
				mDialogComentario.cancel();
				UtilUsuario.ocultarTeclado(getActivity());
			}

			@Override
			public void onAceptarComentario(String comentario) {
				Log.e("cooment",comentario);
				listaRutaImagenes.get(position).setComment(comentario);
				mOnListenerComentario = null;
				mDialogComentario.cancel();
				UtilUsuario.ocultarTeclado(getActivity());
			}
		};
		mDialogComentario = new DialogComentario(getActivity(), message,
				"Comentario Fotograf\u00eda", mOnListenerComentario);
		mDialogComentario.show();

	}

	public void cargarGaleriaAmbiente() {

		// imagenes is a snapshot of ruta_imagenes. Both the gallery adapter and DialogImagen work
		// from it, so it is rebuilt on every change to the list.
		imagenes = new File[ruta_imagenes.size()];

		for (int i = 0; i < ruta_imagenes.size(); i++)
			imagenes[i] = ruta_imagenes.get(i);

		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
		glFotografias.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> padre, View v, int position,
					long id) {
				verDialogImagen(position);
			}

		});
	}

	/**
	 * Ver imagen desde un dialog
	 */
	public void verDialogImagen(int position) {
		// DialogImagen reports the remaining files and their comments. When isChange is true,
		// every old path not among the returned files is queued for deletion, and both lists are
		// rebuilt in the returned order with the comment at the same index. The gallery is then
		// refreshed and eliminarFotos runs. Example: old a, b, c and returned a, c queue b.
		mListenerImagenes = new OnListenerImagenes() {

			@Override
			public void onImagenesActuales(File[] imagenesNuevas,
					List<PathCommet> listPathCommets, boolean isChange) {
				Log.e("onImagenesActuales","OK");
				if (isChange) {
					boolean eliminarFoto;
					for (PathCommet ruta : listaRutaImagenes) {
						eliminarFoto = true;
						for (File file : imagenesNuevas) {

							if (ruta.getPathImage().equals(
									file.getAbsolutePath())) {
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
					PathCommet pathComment;
					int imagseSize = imagenesNuevas.length;
					listaRutaImagenes = new ArrayList<PathCommet>();
					for (int i = 0; i < imagseSize; i++) {
						ruta_imagenes.add(imagenes[i]);
						pathComment = new PathCommet();
						pathComment.setPathImage(imagenes[i].getAbsolutePath());
						// Comments are read by index i, so listPathCommets must be in the same
						// order as imagenesNuevas.
						pathComment.setComment(listPathCommets.get(i)
								.getComment());
						listaRutaImagenes.add(pathComment);
					}
					cargarGaleriaAmbiente();
					eliminarFotos();
				}
				// The viewer is closed whether or not anything changed.
				dglFotos.cancel();
				mListenerImagenes = null;
			}
			@Override
			public void onCerrar(boolean isChange) {
				Log.e("onCerrar","OK");
				dglFotos.cancel();
				mListenerImagenes = null;
			}

		};

		dglFotos = new DialogImagen(getActivity(), imagenes, position,
				mListenerImagenes, true, listaRutaImagenes, true);
		dglFotos.show();
	}

	@Override
	public void onDestroy() {
		// This unregisters the same listener registered in setUpViews. tm is only set once
		// setUpViews has run.
		if (tm != null) tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		actuzalizar = false;
		super.onDestroy();
	}

	public void eliminarFotos() {
		// For each queued path, the Fotografias row of this job with that path is looked up. Only
		// when one exists are the row and the file on disk deleted. Paths with no row are left
		// alone.
		if (!listEliminarfoto.isEmpty()) {
			VivaATT_DB data = new VivaATT_DB(getActivity());
			Fotografias fotografia;
			try {
				data.connect();
				for (String ruta : listEliminarfoto) {
					// escape single quotes so the path is a safe SQL literal
					String rutaSql = ruta.replace("'", "''");
					fotografia = data.selectFirst(
							Fotografias.class, new Condition("idTrab="
									+ mTrabajo.getId_trabajo() + " AND rutaFoto='" + rutaSql+"'"));
					if (fotografia != null) {
						Log.i("foto", fotografia.toString());
						data.delete(
								Fotografias.class,
								new Condition("idTrab="
										+ mTrabajo.getId_trabajo()
										+ " AND rutaFoto='" + rutaSql+"'"));
						File file = new File(ruta);
						file.delete();
					}
				}
				// The connection is closed on both the normal path and the error path.
				data.close();
			} catch (EjecutionDBExcepcion e) {
				e.printStackTrace();
				data.close();
			}
		}
	}

	/**
	 * Checks the form in a fixed order and stops at the first failure, showing its message. For a
	 * finished visit, these are faults, fault sub fields, resolutions and resolution sub fields.
	 * For a rejected visit, they are events and event sub fields. After that come customer data,
	 * frozen signal rows and latitude. If everything passes, the save dialog opens. With neither
	 * checkbox ticked, only the "choose a type" message appears.
	 */
	private void verificarDatosForm() {
		int cont;
		boolean blnRegistrado = false;
		if (cbxFinalizado.isChecked() || cbxRechazado.isChecked()) {
			if (cbxFinalizado.isChecked()) {
				
				// With no diagnosis chosen, at least one fault must be checked. With a diagnosis
				// chosen, the fault check below is skipped for type id 1.
				if(positionDiagnosticoSeleccion==-1){
					//-------------------------------------- Se verifica si existe tipo de falla seleccionado------------------------------------------------------------//
					blnRegistrado=false;
					for (EntItemForm opcion : mListFallaItem) {
						
						if (opcion.getCbxOpcion().isChecked()) {
							blnRegistrado = true;
						}
					}
					if (!blnRegistrado) {
						UtilMensaje.mensaje(getActivity(),
								R.string.msg_sin_seleccion_tipo_falla);
						lnlCampoFalla.setVisibility(View.VISIBLE);
						return;
					}
				}else{
					
					Diagnostico diag=mListDiagnostico.get(positionDiagnosticoSeleccion);
					if(diag.getIdDiagnosticType()!=1){
						blnRegistrado=false;
						for (EntItemForm opcion : mListFallaItem) {
							
							if (opcion.getCbxOpcion().isChecked()) {
								blnRegistrado = true;
							}
						}
						if (!blnRegistrado) {
							UtilMensaje.mensaje(getActivity(),
									R.string.msg_sin_seleccion_tipo_falla);
							lnlCampoFalla.setVisibility(View.VISIBLE);
							return;
						}
						
					}
					
				}
				
				//------------------------------------------------Fin--------------------------------------------------------------------------------------------------------//
				
				//------------------------------------------Se verifica existe adicionales en fallas-------------------------------------------------------------------------//
				blnRegistrado=false;
				String campo="";
				cont=0;
				// cont walks every fault row, checked or not, so it stays aligned with mListFalla.
				// A checked fault with a sub field fails when its text is empty or its combobox is
				// still on the placeholder. campo keeps the last such name. Example: if both the
				// first and third faults lack detail, the message names the third.
				for (EntItemForm opcion : mListFallaItem) {

					if (opcion.getCbxOpcion().isChecked()) {

						Fallas tipoEquipFalEven = mListFalla.get(cont);
						if (tipoEquipFalEven.isOtherField() && tipoEquipFalEven.isAud_enabled() && opcion.getTipo() != null) {

							TipoSubItem tipoSub = TipoSubItem.valueOf(opcion.getTipo()); 
							switch (tipoSub) {
							case text:

								if (opcion.getEdtDescripcionText().getText().toString().equals("")) {
										campo=mListFalla.get(cont).getFailure();
									blnRegistrado = true;
								}

								break;

							case combobox:

								if (opcion.getSpSeleccion().getSelectedItemPosition() == 0) {
									campo=mListFalla.get(cont).getFailure();
									blnRegistrado = true;
								}

								break;
							}
						}
					}
					cont++;
				}
				if (blnRegistrado) {
					UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_sin_adicion_tipo_falla_pun), campo);
					return;
				}
				//------------------------------------------------Fin-------------------------------------------------------------------------------------------------------//
				
				//------------------------------------------Se verifica si hay resolucion seleccionado---------------------------------------------------------------------//
				blnRegistrado=false;
				// At least one resolution must be checked for a finished visit, whatever diagnosis
				// was chosen.
				for (EntItemForm opcion : mListResolucionItem) {
					
					if (opcion.getCbxOpcion().isChecked()) {
						blnRegistrado = true;
					}
				}
				if (!blnRegistrado) {
					UtilMensaje.mensaje(getActivity(),
							R.string.msg_sin_seleccion_tipo_resolucion);
					return;
				}
				//------------------------------------------------Fin-------------------------------------------------------------------------------------------------------//

				cont=0;
				blnRegistrado=false;
				campo="";
				// Same sub-field rule as for faults, using the resolution name in the message.
				for (EntItemForm opcion : mListResolucionItem) {

					if (opcion.getCbxOpcion().isChecked()) {

						Resolucion tipoEquipFalEven = mListResolucion.get(cont);
						if (tipoEquipFalEven.isOtherField() && tipoEquipFalEven.isAudEnabled() && opcion.getTipo() != null) {

							TipoSubItem tipoSub = TipoSubItem.valueOf(opcion.getTipo()); 
							switch (tipoSub) {
							case text:

								if (opcion.getEdtDescripcionText().getText().toString().equals("")) {
									campo=mListResolucion.get(cont).getResolutionType();
									blnRegistrado = true;
								}

								break;

							case combobox:

								if (opcion.getSpSeleccion().getSelectedItemPosition() == 0) {
									campo=mListResolucion.get(cont).getResolutionType();
									blnRegistrado = true;
								}

								break;
							}
						}
					}
					cont++;
				}
				if (blnRegistrado) {
					UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_sin_adicion_tipo_resolucion_pun), campo);
					return;
				}
				
			} else {

				
				//-------------------------------------- Se verifica si hay evento ajeno seleccionado------------------------------------------------------------//
				blnRegistrado=false;
				// A rejected visit needs at least one checked external event.
				for (EntItemForm opcion : mListEventoAjenoItem) {
					
					if (opcion.getCbxOpcion().isChecked()) {
						blnRegistrado = true;
					}
				}
				if (!blnRegistrado) {
					UtilMensaje.mensaje(getActivity(),
							R.string.msg_sin_seleccion_evento_ajeno);
					return;
				}
				//------------------------------------------------Fin--------------------------------------------------------------------------------------------------------//
				
				
				//------------------------------------------Se verifica existe adicionales en eventos ajenos-------------------------------------------------------------------------//
				blnRegistrado=false;
				String campo="";
				cont=0;
				// Checked events with a text or combobox sub field must have it filled. campo ends
				// with the last offending name.
				for (EntItemForm opcion : mListEventoAjenoItem) {

					if (opcion.getCbxOpcion().isChecked()) {

						EventosAjenos tipoEquipFalEven = mListEventoAjeno.get(cont);
						if (tipoEquipFalEven.isOtherField() && tipoEquipFalEven.isAud_enabled() && opcion.getTipo() != null) {

							TipoSubItem tipoSub = TipoSubItem.valueOf(opcion.getTipo()); 
							switch (tipoSub) {
							case text:

								if (opcion.getEdtDescripcionText().getText().toString().equals("")) {
									campo=mListEventoAjeno.get(cont).getNon_system_failure();
									blnRegistrado = true;
								}

								break;

							case combobox:

								if (opcion.getSpSeleccion().getSelectedItemPosition() == 0) {
									campo=mListEventoAjeno.get(cont).getNon_system_failure();
									blnRegistrado = true;
								}

								break;
							}
						}
					}
					cont++;
				}
				if (blnRegistrado) {
					UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_sin_adicion_tipo_evento_ajeno_pun), campo);
					return;
				}
				//------------------------------------------------Fin-------------------------------------------------------------------------------------------------------//
				
			}

			// Customer name, CI and signature are checked by UtilForm unless the signature type is
			// "not applicable". UtilForm returning true stops the save.
			if (!spTipoFirma.getSelectedItem().equals( getActivity().getResources().getString(R.string.no_aplica))) {
				if (UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFotoFirma, spTipoFirma, getActivity())) {
					return;
				}
			}

			// Rows are checked in order. The first one whose button still shows the detener text,
			// meaning it is live, stops the save with its type name. So does a row whose level
			// text is empty.
			for (int j = 0, size =  listEntTipoSenUbi.size(); j < size; j++) {
				if (listEntTipoSenUbi.get(j).getBtnDetener().getText().toString().equals(getResources().getString(R.string.detener))) {
					UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_detener_en), listEntTipoSenUbi.get(j).getTipoSen());
					Log.e("detenido", "ok");
					return;
				} else if (listEntTipoSenUbi.get(j).getTxtSen().getText().equals("")) {
					UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_verificar_datos_de), listEntTipoSenUbi.get(j).getTipoSen());
					Log.e("detenido", "ok");
					return;
				}
				Log.e("continuando", "ok");
			}

			// A location must have been captured through the map dialog, since latitude is stored
			// with the visit.
			if (txtLatitud.getText().toString().equals("")) {
				Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
				return;
			}

			// The last argument is true when VerificarInternet reports a connection and false
			// otherwise. verDialogGuar hides the send button when that argument is true.
			if (VerificarInternet.verificaConexion(getActivity(), true)) {

				verDialogGuar(cbxFinalizado.isChecked(), false, "Desea enviar datos o guardalos en el dipositivo", true);

			} else {

				verDialogGuar(cbxFinalizado.isChecked(), false, "Desea enviar datos o guardalos en el dipositivo", false);

			}
			return;

		}
		// Debe seleccionarse un tipo finalizado
		UtilMensaje.mensaje(getActivity(), R.string.msg_seleccionar_tipo_finalinalizado);
	}

	/**
	 * First step of the save chain. Aceptar, the send button, opens a yes/no confirmation that
	 * will send. onCancelar with accion true opens one that will only store, and with accion false
	 * it just closes. Until intentosEnvio passes 3, the fixed text is shown. After that the
	 * caller's message is used and verGuardar is false.
	 */
	public void verDialogGuar(final boolean finalizar, final boolean borrador, String mensaje, final boolean sinInternet) {
		
		
		mDialogInf = new OnListenerDialogInf() {

			@Override
			public void onCancelar(boolean accion) {

				dlgInf.cancel();
				mDialogInf = null;
				
				if(accion){
				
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
		boolean verEnviar=true;
		
		String mensajeActual="Enviar los datos ingresados";
		Log.e("intentosEnvio", ""+intentosEnvio);
		// Example: after three failed sends, intentosEnvio is 4, so the caller's text is shown
		// here.
		if(intentosEnvio>3){ 
			mensajeActual=mensaje;
			verGuardar=false;
		}
		 
		
		// With no connection, the save option is shown (verGuardar true hides it).
		if(!VerificarInternet.verificaConexion(getActivity(), true)){
			verGuardar=false;
		}
		
		// The send button's visibility comes from this flag alone.
		if(sinInternet){
			verEnviar=false;
		}
	
		dlgInf = new DialogInformacion(getActivity(),getActivity().getResources().getString(R.string.opcion),mensajeActual, getActivity().getResources().getString(R.string.guardar), getActivity().getResources().getString(R.string.enviar), verEnviar ? true : false, mDialogInf,verGuardar);

		dlgInf.show();
	}

	/**
	 * Second step: a yes/no prompt. Yes with tipoGuardado true goes on to verificarEnvio. Yes with
	 * tipoGuardado false stores locally through guardarDatos_DB with enviarWS false, which leaves
	 * the job EN_ESPERA. No just closes.
	 */
	public void verDialogEjecutarAccion(final boolean finalizar, final boolean borrador, String mensaje, final boolean sinInternet, final boolean tipoGuardado){
		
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
				
				if(tipoGuardado){
					
					verificarEnvio(finalizar, borrador, true);
				}else{
					guardarDatos_DB(finalizar, borrador, false);
				}
				
			}
		};
		 
		dlgInf = new DialogInformacion(getActivity(),getActivity().getResources().getString(R.string.opcion),mensaje, getActivity().getResources().getString(R.string.no), getActivity().getResources().getString(R.string.si), false, mDialogInf, false);

		dlgInf.show();
	}

	public void verificarEnvio(final boolean finalizar, final boolean borrador, boolean enviarWS)
	{
		// A connection that Connectivity does not rate as fast gets a warning dialog first, and
		// the data is sent only if the user presses Enviar. A fast connection sends at once. Both
		// paths call guardarDatos_DB with enviarWS true.
		if(!Connectivity.isConnectedFast(getActivity()))
		{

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
			dlgInf = new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar", false, mListenerDialogInf,false);
			dlgInf.show();
			
		}
		else
		{
			guardarDatos_DB(finalizar, borrador, true);
		}
	}

	public void guardarDatos_DB(boolean finalizado, boolean borrador, boolean enviarWS)
	{
		Log.i("met guardarDatosDB", finalizado +" "+ borrador);
		// Opens one connection for the whole save and picks the finished or rejected writer from
		// the flag. A database error is logged and the connection closed, with no message to the
		// user.
		VivaATT_DB data = new VivaATT_DB(getActivity());

		try
		{
			data.connect();
			if(finalizado)
			{
				guardarFinalizadoVisit(data, borrador, enviarWS);
			} else{
				guradarVisitRechazado(data, borrador, enviarWS);
			}
			
			data.close();
		}
		catch(EjecutionDBExcepcion e)
		{
			e.printStackTrace();
			data.close();
		}
	}

	/*
	 * Saves a finished technical visit: stores the visit and job data, rewrites the
	 * diagnosis, failure and resolution relations, records the customer signature and
	 * the connection data, and then updates the database.
	 */
	public void guardarFinalizadoVisit(final VivaATT_DB data, final boolean borrador,boolean enviarWS) throws EjecutionDBExcepcion {
		// Builds a fresh VisitasMovil and copies over the claim fields of the loaded row. The
		// closing update by visit id overwrites the stored row with this object.
		Log.i("guardarFinalizadoVisit", "ok");
		final VisitasMovil visit = new VisitasMovil();
		
		visit.setFinalizado(true);
		// A draft keeps the job's status and only sets the draft flag. A final save sets PENDIENTE
		// when it will be sent and EN_ESPERA when only stored, and clears the flag.
		if(borrador==false){
			if (enviarWS){
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
			}else{
				mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
			}
			mTrabajo.setGuardadoBorrador(false);
		}else{
			mTrabajo.setGuardadoBorrador(true);
		}
		visit.setClaimFailure(mVisitaMovil.getClaimFailure());
		visit.setClaimProblem(mVisitaMovil.getClaimProblem());
		visit.setClaimType(mVisitaMovil.getClaimType());
		visit.setCpeMac(mVisitaMovil.getCpeMac());
		visit.setCpeModel(mVisitaMovil.getCpeModel());
		visit.setIdClaim(mVisitaMovil.getIdClaim());
		visit.setMadeForm(mVisitaMovil.getMadeForm());
		visit.setServiceIdentifier(mVisitaMovil.getServiceIdentifier());
		visit.setTacState(mVisitaMovil.getTacState());
		visit.setTelpuEquipment(mVisitaMovil.getTelpuEquipment());
		visit.setTelpuError(mVisitaMovil.getTelpuError());
		visit.setTelpuOpeningDays(mVisitaMovil.getTelpuOpeningDays());
		visit.setTelpuOpeningHours(mVisitaMovil.getTelpuOpeningHours());
		visit.setTelpuQuantity(mVisitaMovil.getTelpuQuantity());
		visit.setTelpuType(mVisitaMovil.getTelpuType());
		visit.setTypeConexion(mVisitaMovil.getTypeConexion());
		visit.setIdCod(mVisitaMovil.getIdCod());
		
		//Tabla Diagno
		List<RelDiagnostico> lisRelTipoDiagnostico = data.select(RelDiagnostico.class, new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
		RelDiagnostico mRelTipoFallaTP;
		// Every RelDiagnostico and RelSubDiagnostico row for this job is deleted by its id before
		// new rows are inserted. Saving twice leaves only the latest choice.
		Iterator<RelDiagnostico> iterator = lisRelTipoDiagnostico.iterator();
		while (iterator.hasNext()) {
			mRelTipoFallaTP = iterator.next();
			data.delete(RelDiagnostico.class, new Condition("idRelDiagnostico=" + mRelTipoFallaTP.getIdRelDiagnostico()));
		}
		
		List<RelSubDiagnostico> lisRelSubDiagnostico = data.select(RelSubDiagnostico.class, new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
		RelSubDiagnostico mRelSubTipoFallaTP;
		Iterator<RelSubDiagnostico> iterator1 = lisRelSubDiagnostico.iterator();
		while (iterator1.hasNext()) {
			mRelSubTipoFallaTP = iterator1.next();
			data.delete(RelSubDiagnostico.class, new Condition("idRelSubDiagnostico=" + mRelSubTipoFallaTP.getIdRelSubDiagnostico()));
		}
		int i=0;
		//RelDiagnostico
		if (positionDiagnosticoSeleccion != -1) {
			// The chosen diagnosis is stored with its id and name. Its sub-relation, when one
			// applies, is inserted before it.
			Diagnostico diagnostico = mListDiagnostico.get(positionDiagnosticoSeleccion);
			Log.e("diagnostico", diagnostico.toString());
			RelDiagnostico rel = new RelDiagnostico();
			rel.setIdDiagnostico(diagnostico.getIdDiagnosticType());
			rel.setDiagnostico(diagnostico.getDiagnosticType());
			rel.setIdTrabajo(mVisitaMovil.getIdTrabajo());
			// Diagnosis type id 1 never records a sub-item. For every other type, only the first
			// form item is read, and only when mListDiagnosticoItem has one.
			if(diagnostico.getIdDiagnosticType()!=1L && !mListDiagnosticoItem.isEmpty()){
				EntItemForm item = mListDiagnosticoItem.get(0);
				if(diagnostico.isOtherField() && item.getTipo() != null){
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubDiagnostico relSubTipoDiagnostico = new RelSubDiagnostico();
					// Any type without a case below stores no sub-relation.
					switch (subItem) {
					case text:
						relSubTipoDiagnostico.setIdDiagnostico(diagnostico.getIdDiagnosticType());
						relSubTipoDiagnostico.setIdSubDiagnostico(item.getIdSubItem());
						relSubTipoDiagnostico.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoDiagnostico.setLabelField(item.getEdtDescripcionText().getText().toString());
						data.insert(relSubTipoDiagnostico);
						break;
					case combobox:
						relSubTipoDiagnostico.setIdDiagnostico(diagnostico.getIdDiagnosticType());
						relSubTipoDiagnostico.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoDiagnostico.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
						// The sub id is found again from the selected label and the diagnosis id,
						// with single quotes doubled inside the literal.
						SubDiagnostico subEventoItem = data.selectFirst(SubDiagnostico.class, new Condition("labelField='"+ item.getSpSeleccion().getSelectedItem().toString().replace("'", "''")+"' AND idDiagnosticType="+diagnostico.getIdDiagnosticType()));
						relSubTipoDiagnostico.setIdSubDiagnostico(subEventoItem.getIdSubDiagnosticType());
						data.insert(relSubTipoDiagnostico);
						break;
					case label:
						relSubTipoDiagnostico.setIdDiagnostico(diagnostico.getIdDiagnosticType());
						relSubTipoDiagnostico.setIdSubDiagnostico(item.getIdSubItem());
						relSubTipoDiagnostico.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoDiagnostico.setLabelField(item.getTxtTitulo().getText().toString());
						data.insert(relSubTipoDiagnostico);
						break;	
					case month_year:
						relSubTipoDiagnostico.setIdDiagnostico(diagnostico.getIdDiagnosticType());
						relSubTipoDiagnostico.setIdSubDiagnostico(item.getIdSubItem());
						relSubTipoDiagnostico.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoDiagnostico.setLabelField(item.getTxtTitulo().getText().toString());
						data.insert(relSubTipoDiagnostico);
						break;	
					case interval_time:
						relSubTipoDiagnostico.setIdDiagnostico(diagnostico.getIdDiagnosticType());
						relSubTipoDiagnostico.setIdSubDiagnostico(item.getIdSubItem());
						relSubTipoDiagnostico.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoDiagnostico.setLabelField(item.getTxtTitulo().getText().toString());
						data.insert(relSubTipoDiagnostico);
						break;
					default:
						break;
					}
					Log.e("Rel relSubTipoDiagnostico", relSubTipoDiagnostico.toString());
				}
			}
			Log.e("Rel rel", rel.toString());
			data.insert(rel);
			i++;
		}	

		//FIN Diagnostico	
		
		List<RelTipoFalla> lisRelTipoFallaTPs = data.select(RelTipoFalla.class, new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
		// Old fault relations and fault sub-relations of this job are removed first, each by its
		// own id.
		RelTipoFalla mRelTipoFalla;
		Iterator<RelTipoFalla> iterator2 = lisRelTipoFallaTPs.iterator();
		while (iterator2.hasNext()) {
			mRelTipoFalla = iterator2.next();
			data.delete(RelTipoFalla.class, new Condition("idRelTipoFallaTP=" + mRelTipoFalla.getIdRelTipoFallaTP()));
		}
		
		List<RelSubTipoFalla> lisRelSubTipoFalla = data.select(RelSubTipoFalla.class, new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
		RelSubTipoFalla mRelSubTipoFalla;
		Iterator<RelSubTipoFalla> iterator3 = lisRelSubTipoFalla.iterator();
		while (iterator3.hasNext()) {
			mRelSubTipoFalla = iterator3.next();
			data.delete(RelSubTipoFalla.class, new Condition("idRelSubTipoFalla=" + mRelSubTipoFalla.getIdRelSubTipoFalla()));
		}
		i=0;
		// Failures are skipped only when the selected diagnosis has type id 1. With no
		// selection (-1) the checked failures are still saved.
		if(positionDiagnosticoSeleccion == -1 || mListDiagnostico.get(positionDiagnosticoSeleccion).getIdDiagnosticType() != 1L){
			//RelTipoFalla
			for (EntItemForm item : mListFallaItem) {
				// i advances for every row, checked or not, so it always indexes the matching
				// Fallas in mListFalla.
				if (item.getCbxOpcion().isChecked()) {
					Fallas falla = mListFalla.get(i);
					RelTipoFalla rel = new RelTipoFalla();
					rel.setIdFailure(falla.getId_failure());
					rel.setFailure(falla.getFailure());
					rel.setIdTrabajo(mVisitaMovil.getIdTrabajo());
					if(falla.isOtherField() && item.getTipo() != null){
						TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
						RelSubTipoFalla relSubTipoFalla = new RelSubTipoFalla();
						switch (subItem) {
						case text:
							relSubTipoFalla.setIdFailure(falla.getId_failure());
							relSubTipoFalla.setIdSubFailure(item.getIdSubItem());
							relSubTipoFalla.setIdTrabajo(mVisitaMovil.getIdTrabajo());
							relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
							data.insert(relSubTipoFalla);
							break;
						case combobox:
							relSubTipoFalla.setIdFailure(falla.getId_failure());
							relSubTipoFalla.setIdTrabajo(mVisitaMovil.getIdTrabajo());
							relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
							SubFallas subEventoItem = data.selectFirst(SubFallas.class, new Condition("labelField='"+ item.getSpSeleccion().getSelectedItem().toString().replace("'", "''")+"' AND idFailure="+falla.getId_failure()));
							// No sub row matches the selected label, so the sub-relation is
							// skipped. The fault relation itself is still inserted below.
							if (subEventoItem == null)
								break;
							relSubTipoFalla.setIdSubFailure(subEventoItem.getIdSubFailure());
							data.insert(relSubTipoFalla);
							break;	
						default:
							break;
						}
					}
					data.insert(rel);
				}
				i++;
			}
		}
		//FIN RES-FALLA
		
		List<RelTipoResolucion> lisRelResolution = data.select(RelTipoResolucion.class, new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
		// Old resolution relations and sub-relations of this job are removed before the checked
		// ones are stored again.
		RelTipoResolucion idRelTipoRes;
		Iterator<RelTipoResolucion> iterator4 = lisRelResolution.iterator();
		while (iterator4.hasNext()) {
			idRelTipoRes = iterator4.next();
			data.delete(RelTipoResolucion.class, new Condition("idRelTipoResolucion=" + idRelTipoRes.getIdRelTipoResolucion()));
		}
		
		List<RelSubResolucion> lisRelSubRes = data.select(RelSubResolucion.class, new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
		RelSubResolucion itemRelSubRes;
		Iterator<RelSubResolucion> iterator5 = lisRelSubRes.iterator();
		while (iterator5.hasNext()) {
			itemRelSubRes = iterator5.next();
			data.delete(RelSubResolucion.class, new Condition("idRelSubResolucion=" + itemRelSubRes.getIdRelSubResolucion()));
		}
		i=0;
		// Resolutions are stored whatever diagnosis was chosen. i stays aligned with
		// mListResolucion because it advances on every row.
		for (EntItemForm item : mListResolucionItem) {
			if (item.getCbxOpcion().isChecked()) {
				Resolucion resolucion = mListResolucion.get(i);
				RelTipoResolucion rel = new RelTipoResolucion();
				rel.setIdResolucion(resolucion.getIdResolutionType());
				rel.setResolucion(resolucion.getResolutionType());
				rel.setIdTrabajo(mVisitaMovil.getIdTrabajo());
				if(resolucion.isOtherField() && item.getTipo() != null){
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubResolucion relSubTipoResolucion = new RelSubResolucion();
					switch (subItem) {
					case text:
						relSubTipoResolucion.setIdResolucion(resolucion.getIdResolutionType());
						relSubTipoResolucion.setIdSubResolucion(item.getIdSubItem());
						relSubTipoResolucion.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoResolucion.setLabelField(item.getEdtDescripcionText().getText().toString());
						data.insert(relSubTipoResolucion);
						break;
					case combobox:
						relSubTipoResolucion.setIdResolucion(resolucion.getIdResolutionType());
						relSubTipoResolucion.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoResolucion.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
						SubResolucion subEventoItem = data.selectFirst(SubResolucion.class, new Condition("labelField='"+ item.getSpSeleccion().getSelectedItem().toString().replace("'", "''")+"' AND idResolutionType="+resolucion.getIdResolutionType()));
						// A combobox label with no matching SubResolucion row stores no
						// sub-relation, but the resolution row is still inserted.
						if (subEventoItem != null) {
							relSubTipoResolucion.setIdSubResolucion(subEventoItem.getIdSubResolutionType());
							data.insert(relSubTipoResolucion);
						}						
						break;
					default:
						break;
					}
				}
				data.insert(rel);
			}
			i++;
		}
		
		// When "not applicable" is chosen, the signer becomes the job's customer, CI and email are
		// empty, and only the signature type text is stored. Otherwise the typed values are used,
		// plus either the bitmap (when a signature was drawn) or the chosen type text.
		if (!spTipoFirma.getSelectedItem().equals(getResources().getString(R.string.no_aplica))) {
			visit.setClienteActual(cbxClienteActual.isChecked());
			visit.setNomCliente(edtNombreCliente.getText().toString());
			visit.setCiCliente(edtCiCliente.getText().toString());
			visit.setCorreoCliente(edtCorreoElectronico.getText().toString());
			if (blnFotoFirma) {
				visit.setFirmaCliente(true);
				visit.setImagenFirma(bmFirmaCliente);
			} else {
				visit.setFirmaCliente(false);
				visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
			}
		} else {
			visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
			visit.setClienteActual(true);
			visit.setNomCliente(mTrabajo.getCustomerName());
			visit.setCiCliente("");
			
			visit.setFirmaCliente(false);
			visit.setCorreoCliente("");
		}
		visit.setLatitud(txtLatitud.getText().toString());
		visit.setLongitud(txtLongitud.getText().toString());
		// Each signal row becomes one JSON object holding its type label and its frozen level and
		// cell id, taken from the capture fields rather than the live ones. The array is stored as
		// text. Example: three rows give an array of three objects.
		final int limit = listEntTipoSenUbi.size();
		JSONArray ja = new JSONArray();
		for (int j = 0; j < limit; j++) {
			try {
				JSONObject jo = new JSONObject();
				jo.put(Conexion.str_TIPO_CONEXION, listEntTipoSenUbi.get(j).getTipoSen().toString());
				jo.put(Conexion.str_NIVEL_SEN, listEntTipoSenUbi.get(j).getTxtCapturaSen().getText().toString());
				jo.put(Conexion.str_RADIO_BASE, listEntTipoSenUbi.get(j).getTxtCapturaRB().getText().toString());
				ja.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		visit.setDatoConexion(ja.toString());
		// The finishing date is stamped on every save, drafts included.
		visit.setFechafinalizacion(UtilFecha.fechaActual());

		visit.setIdVisitaMovil(mVisitaMovil.getIdVisitaMovil());
		visit.setIdTrabajo(mVisitaMovil.getIdTrabajo());
		visit.setComentario(txtComentario.getText().toString());
		mTrabajo.setGuardadoBorrador(borrador);
		// Photos are written before the job and visit rows are updated.
		guardarFotos(data, borrador);
		// Both rows are updated in place. The visit update uses the freshly built object, so
		// fields not set on it take whatever the new object holds.
		data.update(mTrabajo, new Condition("id_trabajo=" + mVisitaMovil.getIdTrabajo()));
		data.update(visit, new Condition("idVisitaMovil=" + mVisitaMovil.getIdVisitaMovil()));
		
		
		// Drafts stay on screen. A final save either sends through actulizarLista, whose result
		// comes back via handlerMensaje, or goes straight to actualizar, which finishes the
		// activity.
		if (!borrador) {
			if (enviarWS){
				actulizarLista();
			} else {
				actualizar();
			}
		}
		Log.i("guardarFinalizadoVisit", "acabado");
	}

    public void actulizarLista() {
	// The listener turns the send result into a Message carrying the TipoMensaje name, so the
	// toast and finish work run through handlerMensaje instead of on the thread that calls
	// onEnviado.
	mAuditoriaEnviado = new OnListenerTrabajoEnviado() {
	    @Override
	    public void onEnviado(TipoMensaje tipo) {
		Message msg = new Message();
		msg.obj = tipo.name();
		handlerMensaje.sendMessage(msg);
		mAuditoriaEnviado = null;
		Log.i("handlerMensaje", "ok");
	    }
	};
	SendVisitaMovil enviar = new SendVisitaMovil();
	// The sender is reset and then given the activity and the visit and job ids before the send
	// starts.
	enviar.reset();
	enviar.setActivity(getActivity());
	enviar.setVariablesIntalacion(mVisitaMovil.getIdVisitaMovil(),mTrabajo.getId_trabajo());
	enviar.executeEnvio(getActivity(), mAuditoriaEnviado);
    }

    private void guradarVisitRechazado(VivaATT_DB data, boolean borrador,
            boolean enviarWS) throws EjecutionDBExcepcion {
        // Same structure as the finished save, but it stores external events instead of diagnosis,
        // faults and resolutions. Relation rows of those three kinds saved earlier for this job
        // are not touched here.
        VisitasMovil visit = new VisitasMovil();
	visit.setFinalizado(false);
	// Status rules match the finished save: PENDIENTE when sending, EN_ESPERA when only stored,
	// and a draft keeps its status and just sets the flag.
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

	visit.setClaimFailure(mVisitaMovil.getClaimFailure());
	visit.setClaimProblem(mVisitaMovil.getClaimProblem());
	visit.setClaimType(mVisitaMovil.getClaimType());
	visit.setCpeMac(mVisitaMovil.getCpeMac());
	visit.setCpeModel(mVisitaMovil.getCpeModel());
	visit.setIdClaim(mVisitaMovil.getIdClaim());
	visit.setMadeForm(mVisitaMovil.getMadeForm());
	visit.setServiceIdentifier(mVisitaMovil.getServiceIdentifier());
	visit.setTacState(mVisitaMovil.getTacState());
	visit.setTelpuEquipment(mVisitaMovil.getTelpuEquipment());
	visit.setTelpuError(mVisitaMovil.getTelpuError());
	visit.setTelpuOpeningDays(mVisitaMovil.getTelpuOpeningDays());
	visit.setTelpuOpeningHours(mVisitaMovil.getTelpuOpeningHours());
	visit.setTelpuQuantity(mVisitaMovil.getTelpuQuantity());
	visit.setTelpuType(mVisitaMovil.getTelpuType());
	visit.setTypeConexion(mVisitaMovil.getTypeConexion());
        visit.setIdCod(mVisitaMovil.getIdCod());
	List<RelTipoEvenoAjeno> lisRelTipoEventoAjeno = data
		.select(RelTipoEvenoAjeno.class, new Condition("idTrabajo="
			        + mVisitaMovil.getIdTrabajo()));
	// Old event relations and event sub-relations of this job are deleted by id before the checked
	// ones are inserted.
	Iterator<RelTipoEvenoAjeno> iterator = lisRelTipoEventoAjeno.iterator();
	while (iterator.hasNext()) {
	    RelTipoEvenoAjeno idRelTipoEventoAjeno = iterator.next();
	    data.delete(
		    RelTipoEvenoAjeno.class,
		    new Condition("idRelProbAjenoVisitTP="
			            + idRelTipoEventoAjeno
			            .getIdRelProbAjenoVisitTP()));
	}
	List<RelSubTipoEventoAjeno> lisRelSubTipoEventoAjeno = data
		.select(RelSubTipoEventoAjeno.class, new Condition(
			        "idTrabajo=" + mVisitaMovil.getIdTrabajo()));
	Iterator<RelSubTipoEventoAjeno> iteratorSub = lisRelSubTipoEventoAjeno.iterator();
	while (iteratorSub.hasNext()) {
	    RelSubTipoEventoAjeno idRelSubTipoFalla = iteratorSub.next();
	    data.delete(
		    RelSubTipoEventoAjeno.class,
		    new Condition("idRelSubTipoEventoAjeno="
			            + idRelSubTipoFalla
			            .getIdRelSubTipoEventoAjeno()));
	}
	int cont = 0;
	// cont advances for every row so it stays aligned with mListEventoAjeno.
	for (EntItemForm item : mListEventoAjenoItem) {
	    if (item.getCbxOpcion().isChecked()) {
		EventosAjenos eventoAjeno = mListEventoAjeno.get(cont);
		Log.i("evento ajeno", eventoAjeno.toString());
		RelTipoEvenoAjeno rel = new RelTipoEvenoAjeno();
		rel.setIdProblemaAjeno(eventoAjeno.getId_non_system_failure());
		rel.setProblemaAjeno(eventoAjeno.getNon_system_failure());
		rel.setIdTrabajo(mVisitaMovil.getIdTrabajo());
		if (eventoAjeno.isOtherField() && item.getTipo() != null) {

		    TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());

		    RelSubTipoEventoAjeno relSubTipoFalla = new RelSubTipoEventoAjeno();
		    switch (subItem) {

		    case text:
			relSubTipoFalla.setIdEventoAjeno(eventoAjeno
				.getId_non_system_failure());
			relSubTipoFalla.setIdSubEventoAjeno(item
				.getIdSubItem());
			relSubTipoFalla.setIdTrabajo(mVisitaMovil
				.getIdTrabajo());
			relSubTipoFalla.setLabelField(item.getEdtDescripcionText()
				.getText().toString());
			data.insert(relSubTipoFalla);
			Log.i("relSubTipoFalla tx",
				relSubTipoFalla.toString());
			break;
		    case combobox:
			relSubTipoFalla.setIdEventoAjeno(eventoAjeno
				.getId_non_system_failure());
			relSubTipoFalla.setIdTrabajo(mVisitaMovil
				.getIdTrabajo());
			relSubTipoFalla.setLabelField(item.getSpSeleccion()
				.getSelectedItem().toString());
			// Single quotes are doubled so the label cannot break the SQL literal
			SubEventosAjenos subEventoItem = data
				.selectFirst(
					SubEventosAjenos.class,
					new Condition(
						        "labelField='"
						                + item.getSpSeleccion()
						                .getSelectedItem()
						                .toString().replace("'", "''")
						                + "' AND idNonSystemFailure="
						                + eventoAjeno
						                .getId_non_system_failure()));
			// A label with no matching SubEventosAjenos row stores no sub-relation, while the
			// event relation is still inserted.
			if (subEventoItem == null)
			    break;
			relSubTipoFalla.setIdSubEventoAjeno(subEventoItem
				.getIdSubNonServiceFailure());
			data.insert(relSubTipoFalla);
			Log.i("relSubTipoFalla cb",
				relSubTipoFalla.toString());
			break;
		    default:
			break;
		    }
		}
		Log.i("relEventoAjeno", rel.toString());
		data.insert(rel);
	    }
	    cont++;
	}
	// Signer data follows the same rules as in the finished save.
	if (!spTipoFirma.getSelectedItem().equals(
		getResources().getString(R.string.no_aplica))) {
	    visit.setClienteActual(cbxClienteActual.isChecked());
	    visit.setNomCliente(edtNombreCliente.getText().toString());
	    visit.setCiCliente(edtCiCliente.getText().toString());
	    visit.setCorreoCliente(edtCorreoElectronico.getText().toString());
	    if (blnFotoFirma) {
		visit.setFirmaCliente(true);
		visit.setImagenFirma(bmFirmaCliente);
	    } else {
		visit.setFirmaCliente(false);
		visit.setDesFirma(spTipoFirma.getSelectedItem().toString());

	    }
	} else {

	    visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
	    visit.setClienteActual(true);
	    visit.setNomCliente(mTrabajo.getCustomerName());
	    visit.setCiCliente("");
	    visit.setCorreoCliente("");
	    visit.setFirmaCliente(false);
	}
	visit.setLatitud(txtLatitud.getText().toString());
	visit.setLongitud(txtLongitud.getText().toString());

	// Same JSON of frozen signal captures as in the finished save, one object per row.
	int limit = listEntTipoSenUbi.size();
	JSONArray ja = new JSONArray();
	for (int i = 0; i < limit; i++) {
	    JSONObject jo = new JSONObject();
	    try {
		jo.put(Conexion.str_TIPO_CONEXION, listEntTipoSenUbi
			.get(i).getTipoSen());

		jo.put(Conexion.str_NIVEL_SEN,
			listEntTipoSenUbi.get(i).getTxtCapturaSen().getText()
			        .toString());
		jo.put(Conexion.str_RADIO_BASE,
			listEntTipoSenUbi.get(i).getTxtCapturaRB().getText()
			        .toString());
		ja.put(jo);

	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
	visit.setDatoConexion(ja.toString());
	visit.setFechafinalizacion(UtilFecha.fechaActual());

	visit.setIdVisitaMovil(mVisitaMovil.getIdVisitaMovil());
	visit.setIdTrabajo(mVisitaMovil.getIdTrabajo());

	visit.setComentario(txtComentario.getText().toString());

	// Photos are written before the job and visit rows are updated, as in the finished save.
	guardarFotos(data, borrador);

	data.update(mTrabajo, new Condition("id_trabajo=" + mVisitaMovil.getIdTrabajo()));
	data.update(visit, new Condition("idVisitaMovil=" + mVisitaMovil.getIdVisitaMovil()));

	if (!borrador) {
	    if (enviarWS) {
		actulizarLista();
	    } else {
		actualizar();
	    }
	}
    }

    public void guardarFotos(VivaATT_DB data, boolean borrador)
	    throws EjecutionDBExcepcion {

	// Paths whose file no longer exists are skipped. A row matching form type, visit, job and path
	// only gets its comment updated, and otherwise a new row is inserted. The mobile code joins
	// file name, form-type ordinal and job id with underscores. Example: file a.jpg for job 42
	// gives a.jpg_, then the ordinal, then _42. The borrador argument is not read.
	for (PathCommet ruta : listaRutaImagenes) {
	    File file = new File(ruta.getPathImage());
	    if (file.exists()) {

		// Single quotes are doubled so the path cannot break the SQL literal
		Fotografias foto_anterior = data.selectFirst(
			Fotografias.class,
			new Condition("tipoForm="
				+ (TipoFormulario.MOVIL_VISITA_TECNICA.ordinal())
				+ " AND idForm=" + mVisitaMovil.getIdVisitaMovil()
				+ " AND idTrab=" + mVisitaMovil.getIdTrabajo()
				+ " AND rutaFoto='" + ruta.getPathImage().replace("'", "''") + "'"));

		if (foto_anterior == null) {
		    Fotografias foto = new Fotografias();
		    foto.setIdForm(mVisitaMovil.getIdVisitaMovil());
		    foto.setIdTrab(mTrabajo.getId_trabajo());
		    foto.setRutaFoto(ruta.getPathImage());
		    foto.setComment(ruta.getComment());
		    foto.setTipoForm(TipoFormulario.MOVIL_VISITA_TECNICA
			    .ordinal());
		    foto.setMobileCode(file.getName() + "_"
			    + TipoFormulario.MOVIL_VISITA_TECNICA.ordinal()
			    + "_" + mTrabajo.getId_trabajo());
		    foto.setNomFoto(file.getName());
		    data.insert(foto);
		} else {
		    foto_anterior.setComment(ruta.getComment());
		    data.update(foto_anterior, new Condition("idFoto="
			            + foto_anterior.getIdFoto()));

		}

	    }
	}
    }

	private void cargarBorrador(VivaATT_DB data) throws EjecutionDBExcepcion {

		// The draft is restored according to the stored finished flag. Checking the box fires its
		// listener, which shows the matching sections and unchecks the other box.
		if (mVisitaMovil.isFinalizado()) {

			cbxFinalizado.setChecked(true);
			List<RelDiagnostico> mListaRelDiagnostico = data.select(RelDiagnostico.class, new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
			// The saved diagnosis is selected in the dropdown, whose listener then sets the selection index.
			Spinner spDiagnostico = (Spinner) tbCampoItemDiagnostico.findViewById(R.id.spOpcionItemDrop);
			for (RelDiagnostico itemDiagnostico : mListaRelDiagnostico) {
				for (int index = 0; index < mListDiagnostico.size(); index++) {
					// If several stored diagnoses match, the last one matched decides the
					// selection.
					if (mListDiagnostico.get(index).getIdDiagnosticType() == itemDiagnostico.getIdDiagnostico()) {
						spDiagnostico.setSelection(index + 1);
					}
				}
			}

			List<RelTipoFalla> mListaFalla = data.select(
					RelTipoFalla.class,
					new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
			
			int cont = 0;
			// cont indexes mListFallaItem in step with mListFalla. A box is checked when any
			// stored relation has the same fault id.
			for (Fallas falla : mListFalla) {
				for (RelTipoFalla itemFalla : mListaFalla) {
					if (falla.getId_failure() == itemFalla.getIdFailure()) {
						mListFallaItem.get(cont).getCbxOpcion().setChecked(true);
						if (falla.isOtherField() && mListFallaItem.get(cont).getTipo() != null) {
							TipoSubItem tipo = TipoSubItem.valueOf(mListFallaItem.get(cont).getTipo());
							// Only the text sub item gets saved free text loaded into its edit
							// field; every other kind just keeps the checkbox ticked.
							switch (tipo) {
								case text:
									RelSubTipoFalla subFalla = data.selectFirst(
											RelSubTipoFalla.class, new Condition(
											"idFailure=" + itemFalla.getIdFailure() + " AND idTrabajo=" + mVisitaMovil.getIdTrabajo()));
									if (subFalla != null) {
										mListFallaItem.get(cont).getEdtDescripcionText()
												.setText(subFalla.getLabelField());
									}
									break;
	
								default:
									break;
							}
						}
					}
				}
				cont++;
			}

			// VERIFICACION DE CHECKBOX RESOLUCION

				List<RelTipoResolucion> mListaRelResolucion = data.select(
					RelTipoResolucion.class,
					new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));

			// Resolutions are restored the same way, by id match against the stored relations, and
			// their text sub field is refilled.
			cont = 0;
			for (Resolucion resolucion : mListResolucion) {
				
				for (RelTipoResolucion itemResolucion : mListaRelResolucion) {
					if (itemResolucion.getIdResolucion() == resolucion.getIdResolutionType()) {
						mListResolucionItem.get(cont).getCbxOpcion().setChecked(true);
						if (resolucion.isOtherField() && mListResolucionItem.get(cont).getTipo() != null) {
							TipoSubItem tipo = TipoSubItem.valueOf(mListResolucionItem.get(cont).getTipo());
							
							switch (tipo) {
								case text:
									RelSubResolucion subResolucion = data.selectFirst(RelSubResolucion.class, new Condition("idResolucion=" + itemResolucion.getIdResolucion() + " AND idTrabajo=" + mVisitaMovil.getIdTrabajo()));
									if (subResolucion != null) {
										mListResolucionItem.get(cont).getEdtDescripcionText().setText(subResolucion.getLabelField());
									}
									break;
								default:
									break;
							}
						}
					}
				}
				cont++;
			}
			// Unchecking cbxClienteActual fires its listener, which clears CI and email. They are
			// refilled right after, so this order must stay.
			if (!mVisitaMovil.isClienteActual()) {
				cbxClienteActual.setChecked(false);
				edtNombreCliente.setEnabled(true);
			} else {
				edtNombreCliente.setText(mVisitaMovil.getNomCliente());
			}
			edtCorreoElectronico.setText(mVisitaMovil.getCorreoCliente());
			edtCiCliente.setText(mVisitaMovil.getCiCliente());
			// The stored signature is restored only when the flag is set and an image exists, and
			// then it counts as drawn for validation.
			if (mVisitaMovil.isFirmaCliente() && mVisitaMovil.getImagenFirma() != null) {
				imgFirmaCliente.setImageBitmap(mVisitaMovil.getImagenFirma());
				blnFotoFirma = true ;
				bmFirmaCliente = mVisitaMovil.getImagenFirma();
			}
			// Stored coordinates are shown only when present, so latitude stays empty, and
			// validation fails, until a location is captured.
			if (mVisitaMovil.getLatitud() != null) {
				txtLatitud.setText(mVisitaMovil.getLatitud());
			}
			if (mVisitaMovil.getLongitud() != null) {
				txtLongitud.setText(mVisitaMovil.getLongitud());
			}
			txtComentario.setText(mVisitaMovil.getComentario());
			// Loads the photos saved for this visit into the gallery.
			verificarFotografias();
		} else {
			// Checking "rejected" fires its listener, which hides diagnosis, faults and resolution
			// and expands the events.
			cbxRechazado.setChecked(true);

			List<RelTipoEvenoAjeno> mRelListaEventoAjeno = data.select(
					RelTipoEvenoAjeno.class,
					new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
			// EVENTOS AJENOS
			int cont = 0;
			// cont stays aligned with mListEventoAjeno. Each stored event id checks its row and
			// refills its text sub field.
			for (EventosAjenos eventoAjeno : mListEventoAjeno) {
				Log.i("eventoAjeno", eventoAjeno.toString());
				for (RelTipoEvenoAjeno itemEventoAjeno : mRelListaEventoAjeno) {
					if (eventoAjeno.getId_non_system_failure() == itemEventoAjeno
							.getIdProblemaAjeno()) {
						Log.i("itemEventoAjeno", itemEventoAjeno.toString());
						mListEventoAjenoItem.get(cont).getCbxOpcion()
								.setChecked(true);
						if (eventoAjeno.isOtherField() && mListEventoAjenoItem.get(cont).getTipo() != null) {
							TipoSubItem tipo = TipoSubItem
									.valueOf(mListEventoAjenoItem.get(cont)
											.getTipo());
							switch (tipo) {
							case text:
								RelSubTipoEventoAjeno subEventoAjeno = data
										.selectFirst(
												RelSubTipoEventoAjeno.class,
												new Condition(
														"idEventoAjeno="
																+ itemEventoAjeno
																		.getIdProblemaAjeno() + " AND idTrabajo=" + mVisitaMovil.getIdTrabajo()));
								if (subEventoAjeno != null) {
									mListEventoAjenoItem.get(cont)
											.getEdtDescripcionText()
											.setText(
													subEventoAjeno.getLabelField());
								}
								break;
							default:
								break;
							}

						}
					}
				}
				cont++;

			}

			if (!mVisitaMovil.isClienteActual()) {
				cbxClienteActual.setChecked(false);
				edtNombreCliente.setEnabled(true);
			} else {
				edtNombreCliente.setText(mVisitaMovil.getNomCliente());
			}
			edtCorreoElectronico.setText(mVisitaMovil.getCorreoCliente());
			edtCiCliente.setText(mVisitaMovil.getCiCliente());

			// In the rejected branch, the flag alone restores the stored image. Without it, the
			// stored signature type text selects the matching spinner entry.
			if (mVisitaMovil.isFirmaCliente()) {

				imgFirmaCliente.setImageBitmap(mVisitaMovil.getImagenFirma());
				blnFotoFirma = true;
				bmFirmaCliente = mVisitaMovil.getImagenFirma();

			} else if (mVisitaMovil.getDesFirma() != null) {

				// The saved type text is matched against listaTipoFirma, which here is the
				// rejected-visit list loaded in onActivityCreated. The matching index is selected,
				// and the last match wins.
				int limit = listaTipoFirma.length;
				for (int index = 0; index < limit; index++) {
					if (mVisitaMovil.getDesFirma().equals(
							listaTipoFirma[index])) {
						spTipoFirma.setSelection(index);
					}
				}
			}
			if (mVisitaMovil.getLatitud() != null) {
				txtLatitud.setText(mVisitaMovil.getLatitud());
			}
			if (mVisitaMovil.getLongitud() != null) {
				txtLongitud.setText(mVisitaMovil.getLongitud());
			}
			txtComentario.setText(mVisitaMovil.getComentario());
			verificarFotografias();
		}
	}

	public void verificarFotografias() {
		// Loads photos for this form type, visit and job, and appends them to both lists without
		// clearing them first, so it is meant to run once per screen. The gallery is rebuilt only
		// when at least one row is found. The connection is closed in finally.
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			List<Fotografias> list_fotos = data.select(
					Fotografias.class,
					new Condition("tipoForm="
							+ TipoFormulario.MOVIL_VISITA_TECNICA.ordinal() + " AND idForm="
							+ mVisitaMovil.getIdVisitaMovil() + " AND idTrab="
							+ mTrabajo.getId_trabajo()));
			if (list_fotos.size() > 0) {
				Log.i("cantidad foto", list_fotos.size() + "");
				for (Fotografias item : list_fotos) {
					File file = new File(item.getRutaFoto());
					ruta_imagenes.add(file);
					PathCommet pathCommet = new PathCommet();
					pathCommet.setComment(item.getComment());
					pathCommet.setPathImage(item.getRutaFoto());
					listaRutaImagenes.add(pathCommet);
				}

				cargarGaleriaAmbiente();

			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}

	/**
	 * Calls the static ActivityFormulario.actualizar and then finishes the hosting activity. It is
	 * reached after a send succeeds or after a final local save.
	 */
	public void actualizar() {
		ActivityFormulario.actualizar();
		getActivity().finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the job id so onActivityCreated can reload the same job after the fragment is
		// recreated.
		outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onChange(boolean estado) {
		// Called by MonitorChangeAvion. Turning airplane mode on makes every row show the
		// no-coverage text. Turning it off blanks them. The type label is cleared in both cases,
		// so no row updates until the next connection report.
		if ((ActivityFormulario) getActivity() instanceof ActivityFormulario) {
			this.modoAvion = estado;
			if (!datosActuales) {
				if (estado) {
					sinCobertura(getActivity().getResources().getString(R.string.sin_cobertura));
					txtTipoSenRad.setText("");
				} else {
					sinCobertura("");
					txtTipoSenRad.setText("");
				}
			}
		}
	}

	private void cargarDatoTipoSen() {
		// One row is built per label in listaTipoSen, and its index i becomes its position in
		// listEntTipoSenUbi.
		int limit = listaTipoSen.length;
		listEntTipoSenUbi = new ArrayList<EntTipoSenUbi>();

		for (int i = 0; i < limit; i++) {
			EntTipoSenUbi entTipoSenUbi = new EntTipoSenUbi();
			adicionarItemSen(listaTipoSen[i], i, entTipoSenUbi);
		}
	}

	private void adicionarItemSen(String tipo, final int position, EntTipoSenUbi entTipoSenUbi) {
		// Creates one signal row: live level starting at Conexion.DEFAULT_SEN, live cell id,
		// frozen copies of both, and a toggle button. The button's first text comes from the
		// layout.
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TableRow tableRow = (TableRow) vi.inflate(
				R.layout.item_tipo_conexion, null);

		TextView txtTipo = (TextView) tableRow.findViewById(R.id.txtTipoItemTC);
		final TextView txtValorSen = (TextView) tableRow
				.findViewById(R.id.txtNivelSenItemTC);
		final TextView txtValorRadioBase = (TextView) tableRow
				.findViewById(R.id.txtRadioBaseItemTC);
		
		final TextView txtCapturaNS = (TextView) tableRow
				.findViewById(R.id.txtCapturaNivelSenItemTC);
		final TextView txtCapturaRB = (TextView) tableRow
				.findViewById(R.id.txtCapturaRadioBaseItemTC);

		final Button btnEstado = (Button) tableRow
				.findViewById(R.id.btnEstadoItemTC);

		txtTipo.setText(tipo);

		txtValorSen.setText(Conexion.DEFAULT_SEN);
		txtValorRadioBase.setText("");

		entTipoSenUbi.setBtnDetener(btnEstado);
		entTipoSenUbi.setTipoSen(tipo);
		entTipoSenUbi.setTxtRadioBase(txtValorRadioBase);
		entTipoSenUbi.setTxtSen(txtValorSen);
		
		entTipoSenUbi.setTxtCapturaRB(txtCapturaRB);
		entTipoSenUbi.setTxtCapturaSen(txtCapturaNS);
		// Pressing while the button shows the detener text freezes the row: the live values are
		// copied into the capture fields and the button shows actualizar. Pressing again clears
		// the captures and shows detener. Saving reads the capture fields, and validation rejects
		// any row left showing detener.
		btnEstado.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EntTipoSenUbi item = listEntTipoSenUbi.get(position);
				if (item.getBtnDetener().getText().toString()
						.equals(getActivity().getResources().getString(R.string.detener))) {
					item.getBtnDetener().setText(getActivity().getResources().getString(R.string.actualizar));
					txtCapturaNS.setText(txtValorSen.getText().toString());
					txtCapturaRB.setText(txtValorRadioBase.getText().toString());
				} else {
					item.getBtnDetener().setText(getActivity().getResources().getString(R.string.detener));
					txtCapturaNS.setText("");
					txtCapturaRB.setText("");
				}
			}
		});

		// The list position must equal the position captured by the click listener, which holds
		// because rows are added in index order.
		listEntTipoSenUbi.add(entTipoSenUbi);
		tblCampoItemSenRb.addView(tableRow);
	}

	private void sinCobertura(String cadena) {

		// Writes the given text into every row's live level and blanks every live cell id. Frozen
		// captures are left as they are.
		int limit = listEntTipoSenUbi.size();

		for (int i = 0; i < limit; i++) {
			listEntTipoSenUbi.get(i).getTxtSen().setText(cadena);
			listEntTipoSenUbi.get(i).getTxtRadioBase().setText("");
		}
	}

	private void verDialogCalendar(final int position) {
		// Reads the SubDiagnostico by the sub id stored in the entry at position and opens the
		// calendar with its template response. Accepting writes the chosen text into that entry's
		// title view, which the save code stores for a month_year sub item.
		SubDiagnostico item = DaoSubDiagnostico.getSubDiagnostico(
				getActivity(), mListDiagnosticoItem.get(position)
						.getIdSubItem());
		mListenerComentario = new OnListenerComentario() {

			@Override
			public void onCancelar() {
				mListenerComentario = null;
				dlgCalendar.cancel();
			}

			@Override
			public void onAceptarComentario(String comentario) {
				mListenerComentario = null;
				dlgCalendar.cancel();
				mListDiagnosticoItem.get(position).getTxtTitulo()
						.setText(comentario);
			}
		};
		dlgCalendar = new DialogCalendar(getActivity(), mListenerComentario,
				item.getTemplateResponse());
		dlgCalendar.show();
	}

	public void verDialogInf(String mensaje) {
		// Shows a titled alert with the given message and a single close button that does nothing
		// beyond dismissing it.
		new AlertDialog.Builder(getActivity()).setTitle("Informe")
				.setMessage(mensaje)
				.setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}
}
