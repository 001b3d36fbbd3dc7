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
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.EntTipoSenUbi;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitaMovil;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFormVisitaTecnicaMovil extends Fragment implements
	OnListenerChangeMode {
    private VisitasMovil mVisitaMovil;
    private Trabajos mTrabajo;;

    private List<EventosAjenos> mListEventoAjeno;

    private Bitmap bmFirmaCliente;
    private OnListenerTrabajoEnviado mAuditoriaEnviado;
    private boolean blnFotoFirma;

    private List<PathCommet> listaRutaImagenes;

    public void actulizarLista() {
	// Posts the result name to handlerMensaje and then clears itself.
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
	enviar.reset();
	enviar.setActivity(getActivity());
	enviar.setVariablesIntalacion(mVisitaMovil.getIdVisitaMovil(),mTrabajo.getId_trabajo());
	enviar.executeEnvio(getActivity(), mAuditoriaEnviado);
    }

    private List<EntTipoSenUbi> listEntTipoSenUbi;

    private List<EntItemForm> mListEventoAjenoItem;

    private CheckBox cbxClienteActual;
    private EditText edtNombreCliente;
    private EditText edtCiCliente;
    private EditText edtCorreoElectronico;
    private Spinner spTipoFirma;
    private TextView txtLatitud, txtLongitud;;

    private TextView txtComentario;
    /**
     * Builds a new visit from mVisitaMovil plus the form fields, rewrites the event relations and
     * photos, and then updates the job and visit rows. Only a final save goes on to send or
     * refresh.
     */
    private void guradarVisitRechazado(VivaATT_DB data, boolean borrador,
            boolean enviarWS) throws EjecutionDBExcepcion {
        VisitasMovil visit = new VisitasMovil();
	visit.setFinalizado(false);
	// A draft only sets the draft flag and leaves the job state as it was. A final save becomes
	// PENDIENTE when it is sent to the service, or EN_ESPERA otherwise. Both the ordinal and the
	// name are stored, so reordering EstadoForm changes what the saved ordinals mean.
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
	// Existing type and sub-type relations for this job are deleted before the checked ones are
	// inserted again, so saving a draft and then saving again does not duplicate rows.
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
	for (EntItemForm item : mListEventoAjenoItem) {
	    if (item.getCbxOpcion().isChecked()) {
		// The event is picked by position, so mListEventoAjenoItem and mListEventoAjeno must be in
		// the same order, and the item list must be no longer than the event list.
		EventosAjenos eventoAjeno = mListEventoAjeno.get(cont);
		Log.i("evento ajeno", eventoAjeno.toString());
		RelTipoEvenoAjeno rel = new RelTipoEvenoAjeno();
		rel.setIdProblemaAjeno(eventoAjeno.getId_non_system_failure());
		rel.setProblemaAjeno(eventoAjeno.getNon_system_failure());
		rel.setIdTrabajo(mVisitaMovil.getIdTrabajo());
		if (eventoAjeno.isOtherField()) {

		    // getTipo() must match a TipoSubItem constant name exactly, or valueOf throws
		    // IllegalArgumentException.
		    TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());

		    RelSubTipoEventoAjeno relSubTipoFalla = new RelSubTipoEventoAjeno();
		    switch (subItem) {

		    case TX:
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
		    // A combo stores the selected label, and the sub-event id comes from the catalogue row
		    // with that label under the same event.
		    case CB:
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
			relSubTipoFalla.setIdSubEventoAjeno(subEventoItem
				.getIdSubNonServiceFailure());
			data.insert(relSubTipoFalla);
			Log.i("relSubTipoFalla cb",
				relSubTipoFalla.toString());
			break;
		    // Other sub-item types store only the parent relation inserted below.
		    default:
			break;
		    }
		}
		Log.i("relEventoAjeno", rel.toString());
		data.insert(rel);
	    }
	    // This increments for every item, checked or not, so the position stays aligned with
	    // mListEventoAjeno.
	    cont++;
	}
	// With "no aplica" the client is taken from the job's customer name, with an empty ID number
	// and email and no signature.
	if (!spTipoFirma.getSelectedItem().equals(
		getResources().getString(R.string.no_aplica))) {
	    visit.setClienteActual(cbxClienteActual.isChecked());
	    visit.setNomCliente(edtNombreCliente.getText().toString());
	    visit.setCiCliente(edtCiCliente.getText().toString());
	    visit.setCorreoCliente(edtCorreoElectronico.getText().toString());
	    // With a photographed signature the bitmap is kept. Otherwise the selected signature type
	    // text is stored instead.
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

	int limit = listEntTipoSenUbi.size();
	JSONArray ja = new JSONArray();
	// Builds one JSON object per signal capture. A JSONException drops only that entry, and an
	// empty list stores "[]".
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

	guardarFotos(data, borrador);

	data.update(mTrabajo, new Condition("id_trabajo=" + mVisitaMovil.getIdTrabajo()));
	data.update(visit, new Condition("idVisitaMovil=" + mVisitaMovil.getIdVisitaMovil()));

	// A draft stops here. A final save then sends or refreshes, after all rows are written.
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

	// Paths whose file no longer exists are skipped. A photo is matched by form type, visit, job
	// and path, so saving again only updates its comment instead of adding a row.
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
		    // For example, IMG_1.jpg on job 57 gives "IMG_1.jpg_<MOVIL_VISITA_TECNICA
		    // ordinal>_57".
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

}
