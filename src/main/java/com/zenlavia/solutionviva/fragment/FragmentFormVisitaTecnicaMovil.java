package com.zenlavia.solutionviva.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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
import android.widget.TextView;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Diagnostico;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubDiagnostico;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.dialog.DialogCalendar;
import com.zenlavia.solutionviva.dialog.DialogComentario;
import com.zenlavia.solutionviva.dialog.DialogFirma;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.EntTipoSenUbi;
import com.zenlavia.solutionviva.enumclass.TipoConexion;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.RadioBase;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.List;

/**
 * Form fragment for a mobile technical visit. Follows the signal strength and the
 * data network type of the device and updates the related form fields.
 */
@SuppressWarnings("deprecation")
public class FragmentFormVisitaTecnicaMovil extends Fragment implements OnListenerChangeMode{
	private static final String TAG = "ActivityTag";

	@SuppressWarnings("unused")
	private View mView;
	private TextView txtFechaReclamo, txtFechaLimite, txtFechaActual, txtTiempoRestante,
	txtCiudadAsl,txtNumFormulario,txtNumBoleta, txtNumeroIdentificador,
	txtNomCliente,txtDireccion,txtTelReferencia,txtNumTac,txtGrupoUsuario,
	txtNombreUsuario,txtCiUsuario,txtComentario, 
	txtProblema;
	private EditText edtCiCliente, edtCorreoElectronico, edtNombreCliente;
	private LinearLayout lnlCampoDatoUsuario, lnlCampoDatoCliente,
	lnlCampoSenUbi, lnlCampoFalla, lnlCampoeventoAjeno, 
	lnlCampoDiagnosticoVisita, lnlCampoResolucion, lnlCampoFinalizacion,
	lnlCampoFoto,lnlCampoBtnFoto, lnlCampoComentario, lnlCampoDatoSenUbi,lnlCampoFirma;
	private TableLayout tbCampoDatoUsuarioItem, tbCampoItemFalla, tbCampoItemDiagnostico, 
	tbCampoItemEventoAjeno, tbCampoItemResolucion,tblCampoItemSenRb;
	private Gallery glFotografias;
	private Button btnAgregar,btnGuardar,btnCambiarSen,btnBuscarMiUbicacion,btnMiUbicacion,
			btnDetener,btnBorrarFirma;
	private LinearLayout btnAgregarFoto,btnSeleccionarImagen;
	private Spinner spTipoFirma;
	private ImageView imgComentario,imgFirmaCliente;
	private TextView txtLatitud,txtLongitud,txtTipoSenRad;
	private CheckBox cbxFinalizado,cbxClienteActual,cbxRechazado;
	private Trabajos mTrabajo;
	private VisitasMovil mVisitaMovil;
	private Usuarios mUsuario;
	private File[] imagenes;
	private OnListenerImagenes mListenerImagenes;
	private Bitmap bmFirmaCliente;
	private List<File>  ruta_imagenes;
	private static int CAPTURAR_FOTO = 10;
	private OnListenerMiUbicacion mListenerMiUbicacion;
	private OnListenerDialogInf mDialogInf;
	private OnListenerDialogInf mListenerDialogInf;
	private DialogInformacion dlgInf;
	private String[] listaTipoFirma;
	private long idTrabajo;
	private boolean blnFotoFirma;
	private DialogImagen dglFotos; 
	private DialogComentario dlgComentario;
	private OnListenerComentario  mListenerComentario;
	private DialogFirma dlgFirma;
	private OnListenerFirma mListenerFirma;
	private List<Fallas> mListFalla, mListFallaGrupo;
	private List<EntItemForm> mListDiagnosticoItem, mListFallaItem, 
				mListEventoAjenoItem,mListResolucionItem;
	private List<Diagnostico> mListDiagnostico;
	private List<EventosAjenos> mListEventoAjeno; 
	private List<Resolucion> mListResolucion;
	private List<PathCommet> listaRutaImagenes;
	private List<String> listEliminarfoto;
	private DialogComentario mDialogComentario;
	private OnListenerComentario mOnListenerComentario;
	private DialogCalendar dlgCalendar;
	private EntItemForm entDiagnostico;
	private OnListenerTrabajoEnviado mAuditoriaEnviado;
	@SuppressLint("NewApi") 
	private DialogFragmentMap dlgDialogFragmentMap;
	private TelephonyManager tm;
	private boolean datosMedidos2G;
	private String radiobase;
	private String[] listaTipoSen;
	private List<EntTipoSenUbi> listEntTipoSenUbi;
	private String estadoActualSen;
	private int networkTypeActual;
	private boolean actuzalizar = true;
	private String tipoConexion="";
	private boolean datosActuales=false;
	private boolean modoAvion = false;
	private int intentosEnvio = 1;
	private String comentarioDiagnostico="";
	private SubDiagnostico mSubDiagnosticoSeleccionado=null;
	private int positionDiagnosticoSeleccion=-1;

	/**
	 * Both callbacks share txtTipoSenRad. The data-connection callback writes the generation
	 * label, and the signal callback reads it to choose the row to fill.
	 */
	final PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {

			//dB = -113 + 2*ASU
			//Calculado mantiene el nombre de variable pero correponde a DB
			int calculado = (int)(-113+2*signalStrength.getGsmSignalStrength());
			// This dB value is computed only for this log line.
			Log.i("ActivityTagGSMSigASU", String.valueOf(calculado));
			// While datosActuales is true, signal events leave every field untouched.
			if(!datosActuales){
				if(!modoAvion){
					radiobase = RadioBase.getCellId(getActivity());
					// An empty cell id counts as no coverage.
					if(!radiobase.equals("")){
						
						// radiobase first holds the cell id only to test for coverage, then is
						// replaced by the signal text. The conversion is dB = 2 × ASU − 113, so
						// ASU 20 gives −73 dB.
						radiobase = signalStrength.getGsmSignalStrength()*2-113+" dB";
						Log.e("signalStrength.getGsmSignalStrength()",String.valueOf(signalStrength.getGsmSignalStrength()));
						Log.e("signalStrength.getGsmSignalStrength()*2",String.valueOf(signalStrength.getGsmSignalStrength()*2));
						Log.e("signalStrength.getGsmSignalStrength()*2-113",String.valueOf(signalStrength.getGsmSignalStrength()*2-113));

						if (!txtTipoSenRad.getText().toString().equals("")) {
							// valueOf needs the label to be the exact name of a TipoConexion
							// constant. It reads the label last written by
							// onDataConnectionStateChanged, so the two callbacks must keep the
							// same label strings.
							TipoConexion tipo=TipoConexion.valueOf(txtTipoSenRad.getText().toString()); 
							switch (tipo) {
							case _4G:
								Log.e("ssignal",signalStrength.toString());
								// LTE value read from the ninth field of the signal description
								String[] parts = signalStrength.toString().split(" ");
									
								// Rows are found by index: 2 is 4G, 1 is 3G and 0 is 2G. A row is
								// refreshed only while its button shows the "detener" text, which
								// means a measurement is running.
								if (listEntTipoSenUbi.get(2).getBtnDetener().getText().toString().equals(getActivity().getResources().getString(R.string.detener))) 
									{
										// The same ASU-to-dB formula is applied to the ninth
										// space-separated token. If that token is not a plain
										// integer, parseInt throws NumberFormatException.
										listEntTipoSenUbi.get(2).getTxtSen().setText(((Integer.parseInt(parts[8])*2)-113) + " dB");
										listEntTipoSenUbi.get(2).getTxtRadioBase().setText(RadioBase.getCellId(getActivity()));
									}
								break;
							case _3G:
								if (listEntTipoSenUbi.get(1).getBtnDetener().getText().toString().equals(getActivity().getResources().getString(R.string.detener))) 
									{
										listEntTipoSenUbi.get(1).getTxtSen().setText((signalStrength.getGsmSignalStrength()*2-113) + " dB");
										listEntTipoSenUbi.get(1).getTxtRadioBase().setText(RadioBase.getCellId(getActivity()));
									}
								break;
							case _2G:
								if (listEntTipoSenUbi.get(0).getBtnDetener().getText().toString().equals(getActivity().getResources().getString(R.string.detener))) 
									{
										listEntTipoSenUbi.get(0).getTxtSen().setText((signalStrength.getGsmSignalStrength()*2-113) + " dB");
										listEntTipoSenUbi.get(0).getTxtRadioBase().setText(RadioBase.getCellId(getActivity()));
									}
									break;
							}
	
						}
					}else{
						// Clearing the label makes the next signal event skip the per-row update
						// until a network type is reported again.
						sinCobertura(getActivity().getResources().getString(R.string.sin_cobertura));
						txtTipoSenRad.setText("");
					}

					// in percentage
					int sdncParam = (int) (signalStrength.getGsmSignalStrength() / 31.0 * 100.0);
					// The percentage assumes ASU runs from 0 to 31, so ASU 20 gives 64. The value
					// is only logged.
					Log.i("ActivityTagsignalStrengthOut", String.valueOf(sdncParam));
				}else{
					sinCobertura(getActivity().getResources().getString(R.string.sin_cobertura));
					txtTipoSenRad.setText("");
				}
			
			}

		}

		@Override
		public void onDataConnectionStateChanged(final int state, final int networkType){
			String name = "";
			// networkType follows the TelephonyManager.NETWORK_TYPE_* codes
			switch (networkType) {
			// An unknown type clears the label, so signal events stop filling rows.
			case 0:
				name = "UNKNOWN";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_UNKNOWN;
				Log.i("ActivityTag NetworkType", String.valueOf(networkType)
						+ " is " + name);
				txtTipoSenRad.setText("");
				break;
			case 1:
				name = "GPRS";
				// datosMedidos2G is true only for GPRS, EDGE and CDMA.
				datosMedidos2G=true;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_GPRS;
				txtTipoSenRad.setText("_2G");
				break;
			case 2:
				name = "EDGE";
				datosMedidos2G=true;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_EDGE;
				txtTipoSenRad.setText("_2G");
				break;
			case 3:
				name = "UMTS";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_UNKNOWN;
				txtTipoSenRad.setText("_3G");
					break;
			case 4:
				name = "CDMA";
				datosMedidos2G=true;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_CDMA;
				txtTipoSenRad.setText("_2G");
					break;
			case 5:
				name = "EVDO0";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_EVDO_0;
				// EVDO 0, EVDO A, 1xRTT and iDEN are labelled "Otro".
				txtTipoSenRad.setText("Otro");
					break;
			case 6:
				name = "EVDOA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_EVDO_A;
				txtTipoSenRad.setText("Otro");
					break;
			case 7:
				name = "1xRTT";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_1xRTT;
				txtTipoSenRad.setText("Otro");
					break;
			case 8:
				name = "HSDPA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_HSDPA;
				txtTipoSenRad.setText("_3G");
					break;
			case 9:
				name = "HSUPA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_HSUPA;
				txtTipoSenRad.setText("_3G");
					break;
			case 10:
				name = "HSPA";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_HSPA;
				txtTipoSenRad.setText("_3G");
					break;
			case 11:
				name = "IDEN";
				datosMedidos2G=false;
				networkTypeActual=TelephonyManager.NETWORK_TYPE_IDEN;
				txtTipoSenRad.setText("Otro");
					break;
				// Codes with no case, such as 12 and anything above 13, keep the previous label,
				// datosMedidos2G and networkTypeActual. Only name stays empty for them.
				case 13:
					name = "LTE";
					datosMedidos2G=false;
					networkTypeActual=TelephonyManager.NETWORK_TYPE_LTE;
					txtTipoSenRad.setText("_4G");
						break;
			}
			// Airplane mode overrides any label set above, regardless of the reported type.
			if(modoAvion){
				txtTipoSenRad.setText("");
			}
			Log.e("name", name);
			// tipoConexion keeps the readable name, or "" for codes with no case.
			tipoConexion = name;
		}
	};

}
