package com.zenlavia.solutionviva.fragment;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Diagnostico;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.RelDiagnostico;
import com.zenlavia.solutionviva.database.RelSubDiagnostico;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubDiagnostico;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.EntTipoSenUbi;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFormVisitaTecnicaMovil extends Fragment implements OnListenerChangeMode {

	private static int[] $SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem;
	private VisitasMovil mVisitaMovil;
	private Trabajos mTrabajo;

	private int positionDiagnosticoSeleccion = -1;

	private List<EntTipoSenUbi> listEntTipoSenUbi;
	
	private EditText edtNombreCliente;
	private EditText edtCiCliente;
	private EditText edtCorreoElectronico;
	private CheckBox cbxClienteActual;
	
	private TextView txtLatitud;
	private TextView txtLongitud;
	
	private Bitmap bmFirmaCliente;
	private boolean blnFotoFirma;

	private List<Diagnostico> mListDiagnostico;
	private List<EntItemForm> mListDiagnosticoItem;
	private List<Fallas> mListFalla;
	private List<EntItemForm> mListFallaItem;
	private List<Resolucion> mListResolucion;
	private List<EntItemForm> mListResolucionItem;
	private Spinner spTipoFirma;
	private TextView txtComentario;
	
	/*
	 * Saves a finished technical visit: stores the visit and job data, rewrites the
	 * diagnosis, failure and resolution relations, records the customer signature and
	 * the connection data, and then updates the database.
	 */
	public void guardarFinalizadoVisit(final VivaATT_DB data, final boolean borrador,boolean enviarWS) throws EjecutionDBExcepcion {
		Log.i("guardarFinalizadoVisit", "ok");
		// A fresh VisitasMovil is filled from the current one and then written over the row with
		// the same idVisitaMovil, so any field not set here takes its default in that update.
		final VisitasMovil visit = new VisitasMovil();
		
		visit.setFinalizado(true);
		// States are stored as enum ordinals, so reordering EstadoForm changes the meaning of
		// saved rows. A draft save leaves the job state unchanged.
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
		// Every stored diagnosis relation of this job is deleted row by row before the current
		// selection is inserted. Saving the same job again therefore replaces its relations
		// instead of duplicating them.
		RelDiagnostico mRelTipoFallaTP;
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
			Diagnostico diagnostico = mListDiagnostico.get(positionDiagnosticoSeleccion);
			Log.e("diagnostico", diagnostico.toString());
			RelDiagnostico rel = new RelDiagnostico();
			rel.setIdDiagnostico(diagnostico.getIdDiagnosticType());
			rel.setDiagnostico(diagnostico.getDiagnosticType());
			rel.setIdTrabajo(mVisitaMovil.getIdTrabajo());
			// Diagnosis type id 1 never records a sub-item. For every other type, only the first
			// form item is read, so mListDiagnosticoItem must not be empty.
			if(diagnostico.getIdDiagnosticType()!=1L){
				EntItemForm item = mListDiagnosticoItem.get(0);
				if(diagnostico.isOtherField()){
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubDiagnostico relSubTipoDiagnostico = new RelSubDiagnostico();
					// The case labels are the values this table holds for each TipoSubItem
					// ordinal, not the ordinals themselves. Any other value, including an
					// unmatched type, stores no sub-relation.
					switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[subItem.ordinal()]) {
					case 2:
						relSubTipoDiagnostico.setIdDiagnostico(diagnostico.getIdDiagnosticType());
						relSubTipoDiagnostico.setIdSubDiagnostico(item.getIdSubItem());
						relSubTipoDiagnostico.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoDiagnostico.setLabelField(item.getEdtDescripcionText().getText().toString());
						data.insert(relSubTipoDiagnostico);
						break;
					case 3:
						relSubTipoDiagnostico.setIdDiagnostico(diagnostico.getIdDiagnosticType());
						relSubTipoDiagnostico.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoDiagnostico.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
						// Single quotes in the spinner label are doubled so it fits inside the SQL
						// string literal; a label like it's is sent as it''s.
						SubDiagnostico subEventoItem = data.selectFirst(SubDiagnostico.class, new Condition("labelField='"+ item.getSpSeleccion().getSelectedItem().toString().replace("'", "''")+"' AND idDiagnosticType="+diagnostico.getIdDiagnosticType()));
						// For a spinner item, the sub-diagnosis id comes from the row whose label
						// matches, not from item.getIdSubItem().
						relSubTipoDiagnostico.setIdSubDiagnostico(subEventoItem.getIdSubDiagnosticType());
						data.insert(relSubTipoDiagnostico);
						break;
					case 4:
						relSubTipoDiagnostico.setIdDiagnostico(diagnostico.getIdDiagnosticType());
						relSubTipoDiagnostico.setIdSubDiagnostico(item.getIdSubItem());
						relSubTipoDiagnostico.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoDiagnostico.setLabelField(item.getTxtTitulo().getText().toString());
						data.insert(relSubTipoDiagnostico);
						break;	
					case 5:
						relSubTipoDiagnostico.setIdDiagnostico(diagnostico.getIdDiagnosticType());
						relSubTipoDiagnostico.setIdSubDiagnostico(item.getIdSubItem());
						relSubTipoDiagnostico.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoDiagnostico.setLabelField(item.getTxtTitulo().getText().toString());
						data.insert(relSubTipoDiagnostico);
						break;	
					case 6:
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
			// The sub-diagnosis row, if any, is inserted before its parent relation.
			data.insert(rel);
			i++;
		}	

		//FIN Diagnostico	
		
		List<RelTipoFalla> lisRelTipoFallaTPs = data.select(RelTipoFalla.class, new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
		RelTipoFalla mRelTipoFallaTP;
		Iterator<RelTipoFalla> iterator2 = lisRelTipoFallaTPs.iterator();
		while (iterator2.hasNext()) {
			mRelTipoFallaTP = iterator2.next();
			data.delete(RelTipoFalla.class, new Condition("idRelTipoFallaTP=" + mRelTipoFallaTP.getIdRelTipoFallaTP()));
		}
		
		List<RelSubTipoFalla> lisRelSubTipoFalla = data.select(RelSubTipoFalla.class, new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
		RelSubTipoFalla mRelSubTipoFallaTP;
		Iterator<RelSubTipoFalla> iterator3 = lisRelSubTipoFalla.iterator();
		while (iterator3.hasNext()) {
			mRelSubTipoFallaTP = iterator3.next();
			data.delete(RelSubTipoFalla.class, new Condition("idRelSubTipoFalla=" + mRelSubTipoFallaTP.getIdRelSubTipoFalla()));
		}
		i=0;
		// Failures are skipped only when the diagnosis at position 0 is selected. With no
		// selection (-1) the checked failures are still saved.
		if(positionDiagnosticoSeleccion !=0){
			//RelTipoFalla
			for (EntItemForm item : mListFallaItem) {
				if (item.getCbxOpcion().isChecked()) {
					// i walks mListFalla in step with mListFallaItem and is advanced for every
					// item, checked or not, so both lists must have the same order and length.
					Fallas falla = mListFalla.get(i);
					RelTipoFalla rel = new RelTipoFalla();
					rel.setIdFailure(falla.getId_failure());
					rel.setFailure(falla.getFailure());
					rel.setIdTrabajo(mVisitaMovil.getIdTrabajo());
					if(falla.isOtherField()){
						TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
						RelSubTipoFalla relSubTipoFalla = new RelSubTipoFalla();
						switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[subItem.ordinal()]) {
						case 2:
							relSubTipoFalla.setIdFailure(falla.getId_failure());
							relSubTipoFalla.setIdSubFailure(item.getIdSubItem());
							relSubTipoFalla.setIdTrabajo(mVisitaMovil.getIdTrabajo());
							relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText().toString());
							data.insert(relSubTipoFalla);
							break;
						case 3:
							relSubTipoFalla.setIdFailure(falla.getId_failure());
							relSubTipoFalla.setIdTrabajo(mVisitaMovil.getIdTrabajo());
							relSubTipoFalla.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
							SubFallas subEventoItem = data.selectFirst(SubFallas.class, new Condition("labelField='"+ item.getSpSeleccion().getSelectedItem().toString().replace("'", "''")+"' AND idFailure="+falla.getId_failure()));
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
		// Resolutions use the same parallel indexing as failures: i must match the position in
		// mListResolution.
		for (EntItemForm item : mListResolucionItem) {
			if (item.getCbxOpcion().isChecked()) {
				Resolucion resolucion = mListResolucion.get(i);
				RelTipoResolucion rel = new RelTipoResolucion();
				rel.setIdResolucion(resolucion.getIdResolutionType());
				rel.setResolucion(resolucion.getResolutionType());
				rel.setIdTrabajo(mVisitaMovil.getIdTrabajo());
				if(resolucion.isOtherField()){
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubResolucion relSubTipoResolucion = new RelSubResolucion();
					switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[subItem.ordinal()]) {
					case 2:
						relSubTipoResolucion.setIdResolucion(resolucion.getIdResolutionType());
						relSubTipoResolucion.setIdSubResolucion(item.getIdSubItem());
						relSubTipoResolucion.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoResolucion.setLabelField(item.getEdtDescripcionText().getText().toString());
						data.insert(relSubTipoResolucion);
						break;
					case 3:
						relSubTipoResolucion.setIdResolucion(resolucion.getIdResolutionType());
						relSubTipoResolucion.setIdTrabajo(mVisitaMovil.getIdTrabajo());
						relSubTipoResolucion.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
						SubResolucion subEventoItem = data.selectFirst(SubResolucion.class, new Condition("labelField='"+ item.getSpSeleccion().getSelectedItem().toString().replace("'", "''")+"' AND idResolutionType="+resolucion.getIdResolutionType()));
						// When no sub-resolution matches the label, only the sub-relation is
						// dropped; the resolution relation itself is still inserted below.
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
		
		// The selected spinner object is compared with the no_aplica text. Any other choice keeps
		// the customer data typed into the form.
		if (!spTipoFirma.getSelectedItem().equals(getResources().getString(R.string.no_aplica))) {
			visit.setClienteActual(cbxClienteActual.isChecked());
			visit.setNomCliente(edtNombreCliente.getText().toString());
			visit.setCiCliente(edtCiCliente.getText().toString());
			visit.setCorreoCliente(edtCorreoElectronico.getText().toString());
			// A photographed signature stores the bitmap. Otherwise the chosen signature type is
			// kept as its description.
			if (blnFotoFirma) {
				visit.setFirmaCliente(true);
				visit.setImagenFirma(bmFirmaCliente);
			} else {
				visit.setFirmaCliente(false);
				visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
			}
		} else {
			// Without a signature, the visit takes the customer name from the job and saves empty
			// ID and email.
			visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
			visit.setClienteActual(true);
			visit.setNomCliente(mTrabajo.getCustomerName());
			visit.setCiCliente("");
			
			visit.setFirmaCliente(false);
			visit.setCorreoCliente("");
		}
		visit.setLatitud(txtLatitud.getText().toString());
		visit.setLongitud(txtLongitud.getText().toString());
		// One JSON object is built per signal entry; an empty list yields "[]". An entry that
		// fails to serialize is logged and left out, so two entries with one failing give a
		// one-element array.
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
		visit.setFechafinalizacion(UtilFecha.fechaActual());

		visit.setIdVisitaMovil(mVisitaMovil.getIdVisitaMovil());
		visit.setIdTrabajo(mVisitaMovil.getIdTrabajo());
		visit.setComentario(txtComentario.getText().toString());
		// This repeats the draft flag set above so the job row always matches the borrador
		// argument.
		mTrabajo.setGuardadoBorrador(borrador);
		// Photos are saved before the job and visit rows are updated.
		guardarFotos(data, borrador);
		data.update(mTrabajo, new Condition("id_trabajo=" + mVisitaMovil.getIdTrabajo()));
		data.update(visit, new Condition("idVisitaMovil=" + mVisitaMovil.getIdVisitaMovil()));
		
		
		// Only a final save refreshes afterwards. Sending to the web service calls
		// actulizarLista(); otherwise actualizar() runs.
		if (!borrador) {
			if (enviarWS){
				actulizarLista();
			} else {
				actualizar();
			}
		}
		Log.i("guardarFinalizadoVisit", "acabado");
	}
		
}
