package com.zenlavia.solutionviva.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Diagnostico;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.EntTipoSenUbi;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.fragment.mod.UtilForm;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;
import java.util.List;

/**
 * Form fragment for a mobile technical visit. It checks the form, then chains confirmation dialogs
 * that end in storing the visit locally or sending it.
 */
public class FragmentFormVisitaTecnicaMovil extends Fragment implements OnListenerChangeMode{
	
	/**
	 * Starts at 1. Once it is above 3, the save/send dialog shows the caller's message and hides
	 * the save option.
	 */
	private int intentosEnvio=1;
	
	private List<Fallas> mListFalla;
	private List<EntItemForm> mListFallaItem;

	private List<Diagnostico> mListDiagnostico;
	
	private List<EventosAjenos> mListEventoAjeno;
	private List<EntItemForm> mListEventoAjenoItem;

	private List<Resolucion> mListResolucion;
	private List<EntItemForm> mListResolucionItem;

	private List<EntTipoSenUbi> listEntTipoSenUbi;
	
	private DialogInformacion dlgInf;
	private OnListenerDialogInf mListenerDialogInf;
	private OnListenerDialogInf mDialogInf;
	
	private Spinner spTipoFirma;
	private TextView txtLatitud;
	
	private LinearLayout lnlCampoFalla;
	
	private CheckBox cbxFinalizado;
	private CheckBox cbxRechazado;
		
	private EditText edtCiCliente;
	private EditText edtNombreCliente;
	
				
	private boolean blnFotoFirma;
	private CheckBox cbxClienteActual;
	
	/**
	 * -1 means no diagnosis is chosen. Any other value indexes mListDiagnostico and decides
	 * whether a failure type is required.
	 */
	private int positionDiagnosticoSeleccion=-1;
	
	
	/**
	 * Checks run in a fixed order and stop at the first one that fails, showing a message. Only a
	 * form that passes every check opens the save/send dialog.
	 */
	private void verificarDatosForm() {
		int cont;
		boolean blnRegistrado = false;
		// Finished or rejected must be checked. If both are checked, the finished branch runs.
		if (cbxFinalizado.isChecked() || cbxRechazado.isChecked()) {
			if (cbxFinalizado.isChecked()) {
				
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
					// Only a diagnosis whose type id is 1 skips the check for a selected failure
					// type.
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
				// cont walks mListFalla in step with mListFallaItem, so both lists must have the
				// same order and length. It grows for every item, checked or not.
				for (EntItemForm opcion : mListFallaItem) {

					if (opcion.getCbxOpcion().isChecked()) {

						Fallas tipoEquipFalEven = mListFalla.get(cont);
						if (tipoEquipFalEven.isOtherField() && tipoEquipFalEven.isAud_enabled() ) {

							// valueOf throws IllegalArgumentException if the item's type is not
							// the exact name of a TipoSubItem constant.
							TipoSubItem tipoSub = TipoSubItem.valueOf(opcion.getTipo()); 
							switch (tipoSub) {
							case TipoDescripcion:

								if (opcion.getEdtDescripcionText().getText().toString().equals("")) {
										campo=mListFalla.get(cont).getFailure();
									blnRegistrado = true;
								}

								break;

							case TipoSpinner:

								// Position 0 counts as no choice made in the spinner.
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
				// campo keeps only the last checked item that lacks its extra field, so the
				// message names one item even when several are missing.
				if (blnRegistrado) {
					UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_sin_adicion_tipo_falla_pun), campo);
					return;
				}
				//------------------------------------------------Fin-------------------------------------------------------------------------------------------------------//
				
				//------------------------------------------Se verifica si hay resolucion seleccionado---------------------------------------------------------------------//
				blnRegistrado=false;
				// A finished visit needs at least one resolution checked. This runs only after
				// every failure check passes.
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
				// Same parallel indexing as for failures: mListResolution and mListResolucionItem
				// must line up one to one.
				for (EntItemForm opcion : mListResolucionItem) {

					if (opcion.getCbxOpcion().isChecked()) {

						Resolucion tipoEquipFalEven = mListResolucion.get(cont);
						if (tipoEquipFalEven.isOtherField() && tipoEquipFalEven.isAudEnabled() ) {

							TipoSubItem tipoSub = TipoSubItem.valueOf(opcion.getTipo()); 
							switch (tipoSub) {
							case TipoDescripcion:

								if (opcion.getEdtDescripcionText().getText().toString().equals("")) {
									campo=mListResolucion.get(cont).getResolutionType();
									blnRegistrado = true;
								}

								break;

							case TipoSpinner:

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
				// A rejected visit needs at least one external event instead of failures and
				// resolutions.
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
				// cont indexes mListEventoAjeno in parallel with mListEventoAjenoItem.
				for (EntItemForm opcion : mListEventoAjenoItem) {

					if (opcion.getCbxOpcion().isChecked()) {

						EventosAjenos tipoEquipFalEven = mListEventoAjeno.get(cont);
						if (tipoEquipFalEven.isOtherField() && tipoEquipFalEven.isAud_enabled() ) {

							TipoSubItem tipoSub = TipoSubItem.valueOf(opcion.getTipo()); 
							switch (tipoSub) {
							case TipoDescripcion:

								if (opcion.getEdtDescripcionText().getText().toString().equals("")) {
									campo=mListEventoAjeno.get(cont).getNon_system_failure();
									blnRegistrado = true;
								}

								break;

							case TipoSpinner:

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

			// Client and signature data are checked only when the signature type is not "no
			// aplica". A true result from verificarDatosCliente stops the submission.
			if (!spTipoFirma.getSelectedItem().equals( getActivity().getResources().getString(R.string.no_aplica))) {
				if (UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFotoFirma, spTipoFirma, getActivity())) {
					return;
				}
			}

			for (int j = 0, size =  listEntTipoSenUbi.size(); j < size; j++) {
				// A sensor whose button still reads "detener" is still measuring and blocks the
				// submission. So does a sensor with no value.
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

			// An empty latitude means no location was captured, and the visit is not submitted.
			if (txtLatitud.getText().toString().equals("")) {
				Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
				return;
			}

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
	
	public void verDialogGuar(final boolean finalizar, final boolean borrador, String mensaje, final boolean sinInternet) {
		
		
		// Each handler cancels the current dialog and clears its listener before opening the next
		// dialog, because dlgInf is reassigned.
		mDialogInf = new OnListenerDialogInf() {

			@Override
			public void onCancelar(boolean accion) {

				dlgInf.cancel();
				mDialogInf = null;
				
				// Cancelling goes on to the save confirmation only when the dialog reports accion
				// as true. Otherwise nothing further happens.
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
		if(intentosEnvio>3){ 
			mensajeActual=mensaje;
			verGuardar=false;
		}
		 
		
		// With no connection, the save option is hidden.
		if(!VerificarInternet.verificaConexion(getActivity(), true)){
			verGuardar=false;
		}
		
		// When sinInternet is true, the send option is hidden.
		if(sinInternet){
			verEnviar=false;
		}
	
		dlgInf = new DialogInformacion(getActivity(),getActivity().getResources().getString(R.string.opcion),mensajeActual, getActivity().getResources().getString(R.string.guardar), getActivity().getResources().getString(R.string.enviar), verEnviar ? true : false, mDialogInf,verGuardar);

		dlgInf.show();
	}
	
	/**
	 * Yes/no confirmation. With tipoGuardado true, accepting goes through the connection-speed
	 * check to send. Otherwise it stores locally with enviarWS false.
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
		// A slow connection asks the user before sending. A fast one goes straight to storing and
		// sending.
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
	
	/**
	 * finalizado picks the finished or rejected record path. borrador and enviarWS are passed
	 * through unchanged. Database errors are only printed.
	 */
	public void guardarDatos_DB(boolean finalizado, boolean borrador, boolean enviarWS)
	{
		Log.i("met guardarDatosDB", finalizado +" "+ borrador);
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
		}
	}




}
