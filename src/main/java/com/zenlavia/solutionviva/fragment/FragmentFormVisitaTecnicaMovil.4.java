package com.zenlavia.solutionviva.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Diagnostico;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;
import java.util.ArrayList;
import java.util.List;

/**
 * Form fragment for a mobile technical visit: general job data, a checklist of faults and of
 * external events, and a diagnostic dropdown, all built from rows filtered to the MOVIL form type.
 */
public class FragmentFormVisitaTecnicaMovil extends Fragment implements OnListenerChangeMode{
	// ordinal -> case index table for switches on TipoSubItem
	private static int[] $SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem;
	
	private Trabajos mTrabajo;
	private Usuarios mUsuario;
	private VisitasMovil mVisitaMovil;
	
	private CheckBox cbxClienteActual;
	private EditText edtNombreCliente;
	private TextView txtNumFormulario;
	private TextView txtNumTac;
	private TextView txtNumBoleta;
	private TextView txtFechaLimite;
	private TextView txtTiempoRestante;
	private TextView txtNomCliente;
	private TextView txtNumeroIdentificador;
	private TextView txtTelReferencia;
	private TextView txtCiudadAsl;
	private TextView txtProblema;
	private TextView txtDireccion;
	private TextView txtFechaReclamo;
	private TextView txtFechaActual;
	private TextView txtNombreUsuario;
	private TextView txtCiUsuario;
	private TextView txtGrupoUsuario;
	private LinearLayout lnlCampoFalla;
	private TableLayout tbCampoItemFalla;
	
	/**
	 * mListFalla and mListFallaItem are filled in the same order, so index i of one matches index
	 * i of the other; the same holds for mListEventoAjeno and mListEventoAjenoItem.
	 */
	private List<Fallas> mListFalla;
	private List<Fallas> mListFallaGrupo;
	private List<EntItemForm> mListFallaItem;
	private List<EntItemForm> mListEventoAjenoItem;
	private List<EventosAjenos> mListEventoAjeno;
	private List<Diagnostico> mListDiagnostico;
	private TableLayout tbCampoItemEventoAjeno;
	private TableLayout tbCampoItemDiagnostico;
	private List<EntItemForm> mListResolucionItem;
	
	/**
	 * Index into mListDiagnostico of the chosen diagnostic, or -1 while the placeholder entry is
	 * selected.
	 */
	private int positionDiagnosticoSeleccion=-1;
	
	
	/**
	 * Requires mTrabajo, mVisitaMovil, mUsuario and all views to be set before it is called.
	 */
	private void cargarDatosGenerales(){
		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mVisitaMovil.getIdCod());
		UtilCont utl=new UtilCont();
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);
		txtNomCliente.setText(mTrabajo.getCustomerName());
		txtTelReferencia.setText(mTrabajo.getCustomerPhone());
		txtCiudadAsl.setText(mTrabajo.getCustomerLocality()+"/"+mTrabajo.getCustomerAsl());
		txtDireccion.setText(mTrabajo.getCustomerAddress());
		txtProblema.setText(mVisitaMovil.getClaimProblem());
		txtNumeroIdentificador.setText(mVisitaMovil.getServiceIdentifier());
		edtNombreCliente.setText(mTrabajo.getCustomerName());
		// Starts with the current customer checked and the name field prefilled with that
		// customer.
		cbxClienteActual.setChecked(true);
		txtFechaReclamo.setText(mTrabajo.getStartDate());
		txtNombreUsuario.setText(mUsuario.getNomUsuario()+" "+mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
		txtFechaActual.setText(UtilFecha.fechaActualSH());
	}
	private void cargarDatosFallas(VivaATT_DB data) throws EjecutionDBExcepcion{
		mListFalla=new ArrayList<Fallas>();
		Fallas falla;
		// Clears earlier rows and restarts the lists and counter, so reloading does not duplicate
		// entries or shift indexes.
		tbCampoItemFalla.removeAllViews();
		// One row per category, used only to get the distinct category names for section headers.
		mListFallaGrupo=data.select(Fallas.class, new Condition("aud_enabled=1 AND consumption_entity_type='"+TipoFormSimple.MOVIL.name()+"' GROUP BY category"));
		mListFallaItem=new ArrayList<EntItemForm>();
		List<Fallas> mFallasItemGroup;
		// Counts only fault rows, not section headers, so it matches the index in mListFallaItem,
		// not the row index in the table.
		int cont=0;
		int limite=0;
		limite=mListFallaGrupo.size();
		Log.i("cantidad grupos", limite+"");
		for(int i=0;i<limite;i++){
			falla=mListFallaGrupo.get(i);
			adicionarItemSeccion(falla.getCategory(), i);
			// A null category still gets a header above, but its faults are listed under the
			// trailing untitled section instead.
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
		// Reads every enabled MOVIL fault and keeps only the uncategorized ones.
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
	 * Adds a header row to the fault table; it adds no entry to mListFallaItem, so item indexes
	 * are unaffected.
	 */
	public void adicionarItemSeccion(String titulo, final int position){
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow)inflater.inflate(R.layout.item_titulo, null);
		TextView txtItem=(TextView)vi.findViewById(R.id.txtTituloItemTitulo);
		txtItem.setText(titulo);
		tbCampoItemFalla.addView(vi);
	}
	/**
	 * position must equal the current size of mListFallaItem, because the item is appended at the
	 * end and the checkbox listener looks it up by that index.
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
				// Only rows that built a sub field have getLnlCampo() set; for the rest, toggling
				// the checkbox does nothing here.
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
			SubFallas subFalla=data.selectFirst(SubFallas.class, new Condition("idFailure="+falla.getId_failure()));
			Log.i("subFalla", String.valueOf(subFalla));
			if(subFalla!=null){
			    // Enum.valueOf throws IllegalArgumentException when typeField matches no constant
			    // name, and NullPointerException when it is null.
			    TipoSubItem tipoDato=TipoSubItem.valueOf(subFalla.getTypeField());
				// Case values come from the switch table, not from the ordinals: case 2 builds a
				// free-text field and case 3 a dropdown; any other type adds no sub field.
				switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[tipoDato.ordinal()]) {
				case 2:
					LinearLayout elem=(LinearLayout)inflater.inflate(R.layout.sub_item_text, null);
					EditText edtSubItem=(EditText)elem.findViewById(R.id.edtDesSubItemText);
					edtSubItem.setHint(falla.getFailure());
					// The sub field stays hidden until the fault's checkbox is checked.
					elem.setVisibility(View.GONE);
					itemForm.setLnlCampo(elem);
					itemForm.setTipo(tipoDato.name());
					itemForm.setEdtDescripcionText(edtSubItem);
					itemForm.setIdSubItem(subFalla.getIdSubFailure());
					Log.i("EntItemForm", itemForm.toString());
					tbCampoItemFalla.addView(elem);
					break;
				case 3:
					elem=(LinearLayout)inflater.inflate(R.layout.sub_item_combobox, null);
					Spinner spDes=(Spinner)elem.findViewById(R.id.spDesSubItenCombo);
					List<SubFallas> listSubEventos=data.select(SubFallas.class, new Condition("idFailure="+falla.getId_failure()));
					// Slot 0 holds the "select" prompt, so spinner position p maps to list entry
					// p-1; with 3 sub faults the array has 4 entries.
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
		// Appended after the listener is set; the listener reads it lazily by position when the
		// box is checked.
		mListFallaItem.add(itemForm);
	}
	/**
	 * Only enabled MOVIL events of category RECLAMO are listed, in orderField order.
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
	 * position must equal the current size of mListEventoAjenoItem, for the same reason as in
	 * adicionarItemFalla.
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
			// Only the first enabled sub event sets the sub field type.
			SubEventosAjenos subEvent=data.selectFirst(SubEventosAjenos.class, new Condition("idNonSystemFailure="+eventosAjenos.getId_non_system_failure()+" AND audEnabled=1"));
			if(subEvent!=null){
				TipoSubItem tipoDato=TipoSubItem.valueOf(subEvent.getTypeField());
				Log.i("subEvent", subEvent.toString());
				switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[tipoDato.ordinal()]) {
				case 2:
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
				case 3:
					elem=(LinearLayout)inflater.inflate(R.layout.sub_item_combobox, null);
					Spinner spDes=(Spinner)elem.findViewById(R.id.spDesSubItenCombo);
					List<SubEventosAjenos> listSubEventos=data.select(SubEventosAjenos.class, new Condition("idNonSystemFailure="+eventosAjenos.getId_non_system_failure()));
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
		mListEventoAjenoItem.add(itemForm);
	}
	private void cargarDatosDiagnostico(VivaATT_DB data)throws EjecutionDBExcepcion{
		tbCampoItemDiagnostico.removeAllViews();
		mListDiagnostico=data.select(Diagnostico.class, new Condition("consumptionEntityType='"+TipoFormSimple.MOVIL.name()+"' AND audEnabled=1 ORDER BY orderField ASC"));
		adicionarItemDiagnosticoDrop(mListDiagnostico);
	}
	/**
	 * Builds one dropdown holding every diagnostic, with the "select" prompt at position 0.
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
		       // Position 0 is the prompt: it shows the fault section again and clears the
		       // selection.
		       if(position!=0){
		    	   String mensaje="Quedan inhabilitada las opciones: ";
		    	   mensaje+=" Derivar a O&M (Resolucion) ";
		    	   // mListResolucionItem must be filled before a real diagnostic is chosen, since
		    	   // it is iterated here.
		    	   for(EntItemForm itemRes:mListResolucionItem){
		    		   // Matched by the displayed title, so the label must be exactly "Derivar a
		    		   // O&M".
		    		   if(itemRes.getTxtTitulo().getText().toString().equals("Derivar a O&M")){
		    			   itemRes.getCbxOpcion().setChecked(false);
		    		   }
		    	   }
		    	   // Shifted by one for the prompt; "Funcionamiento normal" hides the fault
		    	   // section, every other diagnostic shows it.
		    	   if(mListDiagnostico.get(position-1).getDiagnosticType().equals("Funcionamiento normal")){
		    			   mensaje+="y Fallas encontradas.";
			    		   lnlCampoFalla.setVisibility(View.GONE);
			    		   verDialogInf(mensaje);
	    		   } else{
					   lnlCampoFalla.setVisibility(View.VISIBLE);
					   verDialogInf(mensaje);
					}
		    	   // Stored as a list index, e.g. spinner position 3 is stored as 2.
		    	   positionDiagnosticoSeleccion=position-1;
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
}
