package com.zenlavia.solutionviva.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquipoLdGsm;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitVsatLdHistorial;
import com.zenlavia.solutionviva.servicenetwork.MonitorChangeAvion;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.utilequipo.EntEquipoLdGsm;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.List;

public class FragmentFormVisitaTecnicaLDGSM extends Fragment implements OnListenerChangeMode
{
	private VisitasLDGSM mVisitasLDGSM;
	private Trabajos mTrabajo;

	private List<Partes_Equipo> mListEquip;
	private List<EntItemForm> mListEquipItems;
	private List<Fallas> mListFalla;
	private List<EntItemForm> mListFallaItems;
	private long idTrabajo;
	private List<EntEquipoLdGsm> mlistaEquipoTar;
	private List<File> ruta_imagenes;
	private List<PathCommet> listaRutaImagenes;
	private boolean blnFirma;
	private Bitmap bmFirmaCliente;
	private String[] listaTipoFirma;
	private boolean datosActuales=false;
	private boolean modoAvion=false;
	private List<Visitas> mListVisita;
	private OnListenerDialogInf mDialogInf;
	private int enviarHistorialCantidad;
	private int enviarHistorialPos;
	private OnListenerTrabajoEnviado mEnviadoHis;
	private DialogInformacion dlgInf;
	
	private CheckBox cbxExisteOtroOperadoresSi;
	private CheckBox cbxExisteOtroOperadoresNo;
	private CheckBox cbxSeDejoNotaSi;
	private CheckBox cbxSeDejoNotaNo;
	private CheckBox cbxClienteActual;
	private CheckBox cbxCartillaDiscadoSi;
	private CheckBox cbxCartillaDiscadoNo;
	private CheckBox cbxReemplazoSi;
	private CheckBox cbxReemplazoNo;
	private EditText edtNombresOperadores;
	private CheckBox cbxCambioDelegadoSi;
	private CheckBox cbxCambioDelegadoNo;
	private CheckBox cbxCambioUbicacionCabSi;
	private CheckBox cbxCambioUbicacionCabNo;
	private CheckBox cbxFinalizado;
	private LinearLayout lnlCampoCambioEquipo;
	private CheckBox cbxCambio;

	private EditText edtNombreCliente;
	private EditText edtCorreoCliente;
	private EditText edtCiCliente;
	private ImageView imgFirma;
	private TextView txtNivelSen;
	private TextView txtRadioBase;
	private TextView txtLatitud, txtLongitud;
	private Spinner spTipoFirma;
	
	/**
	 * Restores saved answers into the widgets only when the visit is finalized; otherwise it does
	 * nothing.
	 */
	private void cargarBorrador(VivaATT_DB data) throws EjecutionDBExcepcion
	{
		if(mVisitasLDGSM.isFinalizado())
		{
			cbxFinalizado.setChecked(true);
			List<RelTipoFalla> mListaFalla = data.select(RelTipoFalla.class, new Condition("idTrabajo="+mVisitasLDGSM.getIdTrabajo()));
			int cont=0;
			// cont indexes mListFallaItems and advances once per falla, matched or not, so
			// mListFallaItems must hold one item per entry of mListFalla in the same order.
			for (Fallas falla : mListFalla) 
			{
				for (RelTipoFalla itemFalla : mListaFalla) 
				{
					if(falla.getId_failure()==itemFalla.getIdFailure())
					{
						mListFallaItems.get(cont).getCbxOpcion().setChecked(true);
						if(falla.isOtherField())
						{
							// The item's tipo string must equal a TipoSubItem constant name, or
							// valueOf throws IllegalArgumentException; grupo restores the
							// sub-failure label, texto leaves the field untouched.
							TipoSubItem tipo = TipoSubItem.valueOf(mListFallaItems.get(cont).getTipo());
							switch (tipo) 
							{
								case grupo:
								RelSubTipoFalla subFalla = data.selectFirst(RelSubTipoFalla.class, new Condition("idFailure="+itemFalla.getIdFailure()));
								mListFallaItems.get(cont).getEdtDescripcionText().setText(subFalla.getLabelField());
								break;
								case texto:
								break;
							}
						}
					}
				}
				cont++;
			}
			
			List<RelPartesEquipo> mListaRelEquip = data.select(RelPartesEquipo.class, new Condition("idTrabajo="+mVisitasLDGSM.getIdTrabajo()));
			cont=0;
			// Same parallel-index rule: mListEquipItems must line up one-to-one with mListEquip.
			for (Partes_Equipo equip : mListEquip) 
			{
				for (RelPartesEquipo itemEquip : mListaRelEquip) 
				{
					Log.i("itemEquip.getIdEquipment()", itemEquip.getIdEquipment()+"");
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
				// Only rows with retirado=1 drive the loop; each one points to its replacement
				// through getIdNuevoEquipo, which is loaded as equipoSD.
				List<EquipoLdGsm> listEquipo = data.select(EquipoLdGsm.class, new Condition("idTrabajo="+mVisitasLDGSM.getIdTrabajo()+" AND retirado=1"));
				for (EquipoLdGsm equipoSR : listEquipo) 
				{
					EquipoLdGsm equipoSD = data.selectFirst(EquipoLdGsm.class, new Condition("idEquipoLdGsm="+equipoSR.getIdNuevoEquipo()));
					EntEquipoLdGsm itemEquipo = new EntEquipoLdGsm();
					
					// These EditTexts only carry values into EntEquipoLdGsm and are not added to
					// any layout here.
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
					// The index passed is one past the current list size, e.g. 3 when
					// mlistaEquipoTar holds 2 entries.
					lnlCampoCambioEquipo.addView(adicionarItemTarifadorActualAnterior(mlistaEquipoTar.size()+1, false, itemEquipo));
				}
			}
			
			// Each yes/no pair is ticked only when its Seleccionado flag shows the question was
			// answered; otherwise both boxes stay as they are.
			if(mVisitasLDGSM.isSeleccionadoExisteCartilla())
			{
				if(mVisitasLDGSM.isExistenCartillas()==false)
				{
					cbxCartillaDiscadoNo.setChecked(true);
					// The replacement answer is restored only when the cartillas answer is No.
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
					
					// The note answer is restored only when other operators exist.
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
	
			// A non-current client gets an editable name field with the stored name; a current
			// client shows the customer name from mTrabajo.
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
			edtCorreoCliente.setText(mVisitasLDGSM.getCorreoCliente());
			edtCiCliente.setText(mVisitasLDGSM.getCiCliente());
			if(mVisitasLDGSM.isFirmaCliente())
			{
				imgFirma.setImageBitmap(mVisitasLDGSM.getBmFirmaCliente());
				blnFirma = true;
				bmFirmaCliente = mVisitasLDGSM.getBmFirmaCliente();
			}
			else 
			{
				// The signature type is restored only when no signature image was saved; if
				// several entries are equal, the last match wins, and no match leaves the spinner
				// unchanged.
				if(mVisitasLDGSM.getDesFirma()!=null)
				{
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
			
			if(mVisitasLDGSM.getLatitud()!=null)
			{
				txtLatitud.setText(mVisitasLDGSM.getLatitud());
			}
			
			if(mVisitasLDGSM.getLongitud()!=null)
			{
				txtLongitud.setText(mVisitasLDGSM.getLongitud());
			}
			
			verificarFotografias();
		}
	}
	
	/**
	 * Appends to ruta_imagenes and listaRutaImagenes without clearing them, so a second call adds
	 * the same paths again; database errors are only printed.
	 */
	public void verificarFotografias()
	{
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			// Matching on TipoFormulario ordinal ties stored rows to the enum's declaration order,
			// so reordering its constants changes which photos match.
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
		} catch (EjecutionDBExcepcion e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Sends the job's visits still marked enviadoWS=0, starting at position 0; with none pending
	 * it refreshes the list directly.
	 */
	private void enviarHistorial()
    {
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			mListVisita = data.select(Visitas.class, new Condition("idTrabajo="+mVisitasLDGSM.getIdTrabajo()+" AND enviadoWS=0"));
			Log.i("Cantidad his sin enviar",mListVisita.size()+"");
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
	
	public void enviarHis(Visitas visitas)
	{
		// The result name is posted to the handler rather than handled here, and the listener
		// clears itself after its single callback.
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
		enviar.setVariablesIntalacion(visitas.getIdVisita(),mTrabajo.getId_trabajo(), false);
		enviar.executeEnvio(getActivity(), mEnviadoHis);
	}
	
	/**
	 * Needs an attached activity, since getActivity is finished right after the static refresh.
	 */
	public void actualizar()
	{
		ActivityFormulario.actualizar();
		getActivity().finish();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// The job id is kept under Conexion.str_ID_TRABAJO so it survives the fragment being
		// recreated.
		outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onChange(boolean estado) 
	{
		// Signal fields react only while hosted in ActivityFormulario and while datosActuales is
		// false; true resets through resetDatosSen, false through resetDatos.
		if(getActivity() instanceof ActivityFormulario)
		{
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
	 * Same send flow as enviarHis for one visit, but the result goes to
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
	 * Both buttons close the dialog, but only accepting finishes the activity through actualizar.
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
		if(enviado)
		{
			mensaje="El formulario fue enviado existosamente";
		}
		else
		{
			mensaje="El formulario no fue enviado, los datos fueron guardados en sus VISITAS ANTERIORES reenvielo cuando se solucione el problema actual";
		}
		dlgInf = new DialogInformacion(getActivity(),getActivity().getResources().getString(R.string.opcion), mensaje, getActivity().getResources().getString(R.string.guardar),getActivity().getResources().getString(R.string.aceptar),false,mDialogInf,true);
		dlgInf.show();
    }

}
