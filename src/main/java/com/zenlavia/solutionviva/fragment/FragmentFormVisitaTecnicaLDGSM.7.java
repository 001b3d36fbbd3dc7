package com.zenlavia.solutionviva.fragment;

import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.EquipoLdGsm;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitaLdGsm;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.utilequipo.EntEquipoLdGsm;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;
import java.util.Iterator;
import java.util.List;

/**
 * LDGSM technical visit form fragment: saving of a finished visit and the
 * list update that sends it.
 */
public class FragmentFormVisitaTecnicaLDGSM extends Fragment implements
		OnListenerChangeMode {

	// Lookup table mapping TipoSubItem ordinals to switch case indexes
	private static int[] $SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem;

	private VisitasLDGSM mVisitasLDGSM;
	private Trabajos mTrabajo;
	private CheckBox cbxClienteActual;
	private CheckBox cbxCambio;
	private CheckBox cbxCartillaDiscadoSi;
	private CheckBox cbxCartillaDiscadoNo;
	private CheckBox cbxReemplazoSi;
	private CheckBox cbxReemplazoNo;
	private CheckBox cbxCambioDelegadoSi;
	private CheckBox cbxCambioDelegadoNo;
	private CheckBox cbxCambioUbicacionCabSi;
	private CheckBox cbxCambioUbicacionCabNo;
	private CheckBox cbxExisteOtroOperadoresSi;
	private CheckBox cbxExisteOtroOperadoresNo;
	private CheckBox cbxSeDejoNotaSi;
	private CheckBox cbxSeDejoNotaNo;
	private EditText edtNombreCliente;
	private EditText edtCiCliente;
	private EditText edtCorreoCliente;
	private EditText edtNombresOperadores;

	private List<EntItemForm> mListEquipItems;
	private List<Fallas> mListFalla;
	private List<EntItemForm> mListFallaItems;
	private List<EntEquipoLdGsm> mlistaEquipoTar;

	private OnListenerTrabajoEnviado mAuditoriaEnviado;
    private Bitmap bmFirmaCliente;
    private boolean blnFirma;
    private Spinner spTipoFirma;
    private TextView txtNivelSen,txtLatitud,txtLongitud, txtRadioBase;

	/**
	 * Saves the visit form, its fault, part and equipment rows and the job state. A draft keeps
	 * its state and is neither sent nor refreshed. Otherwise enviarWS picks PENDIENTE plus
	 * sending, or EN_ESPERA plus a local refresh.
	 */
	public void guardarFinalizadoVisit(VivaATT_DB data, boolean borrador,boolean enviarWS)
			throws EjecutionDBExcepcion {
		Log.i("guardarFinalizadoVisit", "ok");
		// A fresh visit object is filled and then written over the existing row by idVisitaLdGsm.
		// Fields not set here are written with the object's defaults.
		VisitasLDGSM visit = new VisitasLDGSM();
		visit.setFinalizado(true);
		if (!borrador) {
			if(enviarWS){
				// The state is stored both as ordinal and as name, so reordering EstadoForm
				// changes the numbers saved for new jobs.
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

		// Fault relations are deleted and rebuilt from the checkboxes on every save, so unchecked
		// faults disappear and repeated saves add no duplicates.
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

		for (EntItemForm item : mListFallaItems) {
			if (item.getCbxOpcion().isChecked()) {
				// mListFalla is read by position, so it must be in the same order as
				// mListFallaItems; i advances for every item, checked or not.
				Fallas falla = mListFalla.get(i);

				RelTipoFalla rel = new RelTipoFalla();
				rel.setIdFailure(falla.getId_failure());
				rel.setFailure(falla.getFailure());
				rel.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());

				if (falla.isOtherField()) {

					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubTipoFalla relSubTipoFalla = new RelSubTipoFalla();
					// The case labels are indexes from the switch lookup table, not enum ordinals.
					// Case 2 stores the typed description with the item's sub-item id, case 3
					// stores the spinner choice, and any other kind adds no sub-failure row.
					switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[subItem.ordinal()]) {

					case 2:

						relSubTipoFalla.setIdFailure(falla.getId_failure());
						relSubTipoFalla.setIdSubFailure(item.getIdSubItem());
						relSubTipoFalla.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
						relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
						data.insert(relSubTipoFalla);
						break;
					case 3:

						relSubTipoFalla.setIdFailure(falla.getId_failure());
						relSubTipoFalla.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
						relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());

						// Single quotes are doubled so the label is a safe SQL literal
						SubFallas subEventoItem = data.selectFirst(SubFallas.class,
										new Condition("labelField='"+ item.getSpSeleccion().getSelectedItem().toString().replace("'", "''")
														+ "' AND idFailure="+ falla.getId_failure()));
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

		// Equipment parts follow the same delete-then-reinsert rule as the fault relations.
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


		if (cbxCambio.isChecked()) {
			visit.setCambioEquipo(true);
			// i is reused here as the position in mlistaEquipoTar, so get(i) is always the current
			// item.
			i= 0;
			// Ticking the change box without any equipment pair records no equipment change.
			if(mlistaEquipoTar.size()>0){
				for (EntEquipoLdGsm item : mlistaEquipoTar) {
					Log.i("itemUP", item.toString());
					
					
					EquipoLdGsm equipoSD = new EquipoLdGsm();
					equipoSD.setDesProblema("");
					equipoSD.setIde(item.getEdtIdeSD().getText().toString());
					equipoSD.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
					equipoSD.setIdVisit(mVisitasLDGSM.getIdVisitaLdGsm());
					equipoSD.setImei(item.getEdtImeiSD().getText().toString());
					equipoSD.setRetirado(false);
					equipoSD.setSim(item.getEdtSimSD().getText().toString());
					
					EquipoLdGsm equipoSR = new EquipoLdGsm();
					equipoSR.setDesProblema(item.getEdtProblemaSR().getText().toString());
					equipoSR.setIde(item.getEdtIdeSR().getText().toString());
					equipoSR.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
					equipoSR.setIdVisit(mVisitasLDGSM.getIdVisitaLdGsm());
					equipoSR.setImei(item.getEdtImeiSR().getText().toString());
					equipoSR.setRetirado(true);
					equipoSR.setSim(item.getEdtSimSR().getText().toString());
					
					// An already saved pair is updated in place by its stored ids; a new pair is
					// inserted only when all six IDE, IMEI and SIM fields are filled.
					if(item.isGuardado()){
						Log.i("ids SD SR",item.getIdEquipoSD() + "-"+ item.getIdEquipoSR());
						EquipoLdGsm equipoSD_anterior = data.selectFirst(EquipoLdGsm.class,
										new Condition("idEquipoLdGsm="+ item.getIdEquipoSD()));
						EquipoLdGsm equipoSR_anterior = data.selectFirst(EquipoLdGsm.class,
								new Condition("idEquipoLdGsm="+ item.getIdEquipoSR()));
						Log.i("equipoSD_anterior", equipoSD_anterior.toString());
						Log.i("equipoSR_anterior", equipoSR_anterior.toString());
						
						// Pairs already sent keep their server id and sent flag, because the rows
						// are rewritten from new objects.
						if(item.isEnviadoWS()){
							equipoSD.setIdEquipoWS(equipoSD_anterior.getIdEquipoWS());
							equipoSD.setEnviadoWS(true);
							equipoSR.setIdEquipoWS(equipoSR_anterior.getIdEquipoWS());
							equipoSR.setEnviadoWS(true);
						}
						
						equipoSR.setDesProblema(equipoSR.getDesProblema());
						// The retired row stays linked to the row that replaced it.
						equipoSR.setIdNuevoEquipo(equipoSD_anterior.getIdEquipoLdGsm());
						
						
						Log.i("equipoSR_upd", equipoSR.toString());
						Log.i("equipoSD_upd", equipoSD.toString());
						data.update(equipoSD,new Condition("idEquipoLdGsm="+ item.getIdEquipoSD()));
						data.update(equipoSR,new Condition("idEquipoLdGsm="+ item.getIdEquipoSR()));


					}else if (!equipoSD.getIde().equals("") && 
							  !equipoSD.getImei().equals("") &&
							  !equipoSD.getSim().equals("") &&
							  !equipoSR.getIde().equals("") && 
							  !equipoSR.getImei().equals("") &&
							  !equipoSR.getSim().equals("")){

						equipoSD.setIdTrabajo(mTrabajo.getId_trabajo());
						data.insert(equipoSD);

						// The newest row of the job, by descending id, is taken as the SD row just
						// inserted; this relies on ids growing with each insert.
						List<EquipoLdGsm> listEquipoGsm = data.select(EquipoLdGsm.class,
										new Condition("idTrabajo="+ mVisitasLDGSM.getIdTrabajo()
														+ " ORDER BY idEquipoLdGsm DESC"));
						EquipoLdGsm equipoSD1 = listEquipoGsm.get(0);
						equipoSR.setIdNuevoEquipo(equipoSD1.getIdEquipoLdGsm());
						data.insert(equipoSR);
						// The SR row is found again through idNuevoEquipo, which points at the new
						// SD id.
						EquipoLdGsm equipoSR1 = data.selectFirst(EquipoLdGsm.class,
								new Condition("idNuevoEquipo="+ equipoSD1.getIdEquipoLdGsm()));
						
						// Storing both ids and the saved flag makes the next save update these
						// rows instead of inserting another pair.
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
				visit.setCambioEquipo(false);
			}

		}

		// The seleccionado flags tell an unanswered question from a "no". Replacement is only
		// recorded when there are no dialing cards, and if both boxes are ticked, No wins.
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
		// The Si box alone decides the value once either box is ticked; with neither ticked,
		// nothing is set.
		if (cbxCambioDelegadoNo.isChecked() || cbxCambioDelegadoSi.isChecked()) {
			visit.setSeleccionadoCambioDelegado(true);
			visit.setCambioDelegado(cbxCambioDelegadoSi.isChecked());
		}
		if (cbxCambioUbicacionCabNo.isChecked()
				|| cbxCambioUbicacionCabSi.isChecked()) {
			visit.setSeleccionadoCambioUbiCabina(true);
			visit.setCambioUbicacionCabina(cbxCambioUbicacionCabSi.isChecked());
		}
		if (cbxExisteOtroOperadoresSi.isChecked() || cbxExisteOtroOperadoresNo.isChecked()) {
			visit.setSeleccionadoOtroOperador(true);
			// Operator names and the note answer are kept only when other operators exist.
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
		
		// Without a captured signature, the chosen reason from the spinner is stored instead of
		// the bitmap.
		if(!blnFirma){
			visit.setFirmaCliente(false);
			visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
		}else{
			visit.setBmFirmaCliente(bmFirmaCliente);
			visit.setFirmaCliente(true);
		}

		visit.setLatitud(txtLatitud.getText().toString());
		visit.setLongitud(txtLongitud.getText().toString());
		visit.setNivelSen(txtNivelSen.getText().toString());
		visit.setRadioBase(txtRadioBase.getText().toString());

		visit.setFechafinalizacion(UtilFecha.fechaActual());
		visit.setIdVisitaLdGsm(mVisitasLDGSM.getIdVisitaLdGsm());
		visit.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());

		mTrabajo.setGuardadoBorrador(borrador);

		// Photos are saved before the job and visit rows are updated.
		guardarFotos(data, borrador);

		data.update(mTrabajo, new Condition("id_trabajo="+ mVisitasLDGSM.getIdTrabajo()));
		data.update(visit, new Condition("idVisitaLdGsm="+ mVisitasLDGSM.getIdVisitaLdGsm()));
		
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
	 * Sends the visit and its job. The one-shot listener forwards the result type name to
	 * handlerMensaje and then clears itself.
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

		SendVisitaLdGsm enviar = new SendVisitaLdGsm();
		// The sender is reset before its activity and ids are set, so nothing from an earlier send
		// is carried over.
		enviar.reset();
		enviar.setActivity(getActivity());
		enviar.setVariablesIntalacion(mVisitasLDGSM.getIdVisitaLdGsm(),
				mTrabajo.getId_trabajo());
		enviar.executeEnvio(getActivity(), mAuditoriaEnviado);

	}

}
