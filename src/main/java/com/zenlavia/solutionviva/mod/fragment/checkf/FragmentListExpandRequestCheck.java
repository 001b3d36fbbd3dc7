/*
 * Shows LteVerify records in three expandable sections grouped by form state: NUEVO, PENDIENTE DE
 * ENVIO and ENVIADO. cargarLista runs one DaoLteVerify query per section and installs a fresh
 * adapter. It needs expandList, so it can run only once onActivityCreated has looked that view up.
 * The ENVIADO section is filtered by typeForm, which comes from the arguments or the saved state.
 * Tapping a row registers a reload callback on ActivityFormulario and then opens that form. The
 * search icon on the ENVIADO header lets the user pick a state and passes it to
 * ActivityRequestCheck.loadData, so the host activity must be an ActivityRequestCheck.
 */
package com.zenlavia.solutionviva.mod.fragment.checkf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.ActivityRequestCheck;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerActualizar;
import com.zenlavia.solutionviva.mod.fragment.UtilData;
import com.zenlavia.solutionviva.model.GroupRequestCheck;
import com.zenlavia.solutionviva.net.Conexion;

import java.util.ArrayList;
import java.util.List;

public class FragmentListExpandRequestCheck extends Fragment {
	/**
	 * Inflated root view, kept so onActivityCreated can find the list inside it.
	 */
	private View mView;
	private ExpandableListView expandList;
	/**
	 * Replaced by a new list, with new queries, on every cargarLista call.
	 */
	private ArrayList<GroupRequestCheck> expListItems;
	private ExpandListAdapter expAdapter;
	/**
	 * State filter for the ENVIADO section; an empty string selects all seven sent-type states,
	 * and it must never be null.
	 */
	private String typeForm;
	
	/**
	 * Keeps typeForm in the arguments under "type_form" so that onActivityCreated reads it on
	 * first creation; instances must come from here, or getArguments() would be missing.
	 */
	public static FragmentListExpandRequestCheck newInstance(String typeForm){
		Bundle bundle = new Bundle();
		bundle.putString("type_form", typeForm);
		FragmentListExpandRequestCheck fragmentListExpandRequestCheck = new FragmentListExpandRequestCheck();
		fragmentListExpandRequestCheck.setArguments(bundle);
		return fragmentListExpandRequestCheck;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_list_expand_request_check, container, false);
		return mView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first creation the value comes from the arguments; after the fragment is recreated,
		// the copy written by onSaveInstanceState is used.
		if (savedInstanceState == null) {
			typeForm = getArguments().getString("type_form");
		}else {
			typeForm = savedInstanceState.getString("type_form");
		}
		
		expandList = (ExpandableListView) mView.findViewById(R.id.fragment_lsit_expand_request_check_expand);
		// The list must be assigned before cargarLista, which calls setAdapter on it.
		cargarLista();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("type_form", typeForm);
	}
	
/**
 * Also called from a row's AUDITADO callback, so that after auditing every section is queried
 * again and the counts refresh.
 */
public void cargarLista(){
		
		expListItems = setStandardGroups();
		expAdapter = new ExpandListAdapter(getActivity(), expListItems);
		expandList.setAdapter(expAdapter);
	}

	
	private void dialogSteteForm(){
		final CharSequence[] items = {"Todo", "PENDIENTE", "FINALIZADO", "RECHAZADO", "ASIGNADO", "EN_APROBACION", "EN_ESPERA"};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Seleccione ");
		builder.setItems(items, new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int item) {
				String data = items[item].toString();
				// "Todo" means no state filter
				if (data.equals(items[0].toString())) {
					data = "";
				}
				((ActivityRequestCheck)getActivity()).loadData(data);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Always builds exactly three groups, in the order the loop indexes 0 to 2 give; each count is
	 * the size of its own query result, so the header always agrees with its children.
	 */
	public  ArrayList<GroupRequestCheck> setStandardGroups() {
		ArrayList<GroupRequestCheck> list = new ArrayList<GroupRequestCheck>();
		
		for (int i = 0; i < 3; i++) {
			GroupRequestCheck gru = new GroupRequestCheck();
			
			switch (i) {
			// Newly registered records and pre-installation records share this first section.
			case 0:{
				gru.setName("NUEVO");
				List<String> listState = new ArrayList<>();
				listState.add(EstadoForm.REGISTRADO.name());
				listState.add(EstadoForm.PRE_INSTALACION.name());	
				ArrayList<LteVerify> ch_list = DaoLteVerify.getListArrayLteRequestCheck(getActivity(), DaoLteVerify.queryStatusList(listState));
				gru.setCount(ch_list.size());
				gru.setItems(ch_list);
			}
				
				break;
			case 1:{
				gru.setName("PENDIENTE DE ENVIO");
				List<String> listState = new ArrayList<>();
				listState.add(EstadoForm.PENDIENTE_ENVIO.name());		
				ArrayList<LteVerify> ch_list = DaoLteVerify.getListArrayLteRequestCheck(getActivity(), DaoLteVerify.queryStatusList(listState));
				gru.setCount(ch_list.size());
				gru.setItems(ch_list);
			}
				
				break;
			case 2:{	
				gru.setName("ENVIADO");
				List<String> listState;
				// With an empty typeForm the section covers the seven sent-type states; otherwise
				// it covers only that one state, such as "FINALIZADO" chosen in the dialog.
				if ((typeForm.isEmpty())) {
					listState = new ArrayList<>();
					listState.add(EstadoForm.ENVIADO.name());	
					listState.add(EstadoForm.PENDIENTE.name());	
					listState.add(EstadoForm.RECHAZADO.name());	
					listState.add(EstadoForm.ASIGNADO.name());	
					listState.add(EstadoForm.FINALIZADO.name());	
					listState.add(EstadoForm.EN_APROBACION.name());	
					listState.add(EstadoForm.EN_ESPERA.name());	
				} else {
					listState = new ArrayList<>();
					listState.add(typeForm);	
				}
				
				ArrayList<LteVerify> ch_list = DaoLteVerify.getListArrayLteRequestCheck(getActivity(), DaoLteVerify.queryStatusList(listState));
				gru.setCount(ch_list.size());
				gru.setItems(ch_list);
			}
				break;
	
			default:
				break;
			}
			
			list.add(gru);
		  }
		
		  return list;
	}
	
	class ExpandListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private ArrayList<GroupRequestCheck> groups;
	 
		public ExpandListAdapter(Context context,ArrayList<GroupRequestCheck> groups) {
		   this.context = context;
		   this.groups = groups;
		}
	 
		 @Override
		  public Object getChild(int groupPosition, int childPosition) {
		  // Positions index straight into the group's item list, so they must stay within the
		  // ranges that getGroupCount and getChildrenCount report.
		  ArrayList<LteVerify> chList =  groups.get(groupPosition).getItems();
		  return chList.get(childPosition);
		 }
	 
		 @Override
		 public long getChildId(int groupPosition, int childPosition) {
		  return childPosition;
		 }
	 
		 @Override
		 public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)  {
			 final LteVerify child = (LteVerify) getChild(groupPosition, childPosition);
			 // A recycled row is reused as it is, so every text field and the click listener below
			 // are set again on each bind to match the current child.
			 if(convertView == null) {
				 LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 convertView = infalInflater.inflate(R.layout.item_request_check, null);	    }    
				 TextView textViewTac = (TextView) convertView.findViewById(R.id.item_request_check_textview_tac);
				 TextView textViewState = (TextView) convertView.findViewById(R.id.item_request_check_textview_state);
				 TextView textViewNameClient = (TextView) convertView.findViewById(R.id.item_request_check_textview_name_client);
				 TextView textViewDateSave = (TextView) convertView.findViewById(R.id.item_request_check_textview_date_save);
				 // Each bind looks up the related Trabajos row only to show its TAC.
				 Trabajos trabajo = DaoTrabajo.getTrabajo(context, child.getIdTrabajo());
				 textViewTac.setText(trabajo.getTac());
				 // The PENDIENTE state is shown with the display title from UtilData; all other
				 // states are shown by their raw name.
				 if (child.getTacState().equals(EstadoForm.PENDIENTE.name())) {
					 textViewState.setText(UtilData.TITLE_PENDENT_ATENTION);
				} else {
					textViewState.setText(child.getTacState());
				}
				
				 textViewNameClient.setText(child.getCustomerName());
				 textViewDateSave.setText(child.getDateSaveLit());
				 // When the save date is null or empty, the audit creator is shown instead; if
				 // that is null too, the date text set above stays.
				 if (child.getDateSaveLit() == null || child.getDateSaveLit().equals("")) {
					 if (child.getAudCreateUser() != null) {
						 textViewDateSave.setText(child.getAudCreateUser());
					}
				}
				 convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The callback is registered before the form starts, so an AUDITADO result
						// rebuilds this list; any other message type only writes a log line.
						ActivityFormulario.setlistenerActualizar(new OnListenerActualizar() {
							@Override
							public void onActualizado(TipoMensaje tipoMensaje) {
								if (tipoMensaje.name().equals(TipoMensaje.AUDITADO.name())) {
									cargarLista();
								}
								
								Log.e("Cargar", "OK");
							}
						});
						Intent intent = new Intent(getActivity(), ActivityFormulario.class);
						// PRE_INSTALACION rows open the pre-install form type; rows in every other
						// state open the request-check form.
						if (child.getTacState().equals(EstadoForm.PRE_INSTALACION.name())) {
							intent.putExtra(Conexion.str_NAME_TIPO_FORMULARIO, TipoFormulario.IFIXED_PRE_INSTALL.name());
						}else {
							intent.putExtra(Conexion.str_NAME_TIPO_FORMULARIO, TipoFormulario.IFIXED_REQUEST_CHECK.name());
						}
						intent.putExtra(Conexion.str_ACTION_FORM, 0);
						Log.e("id", child.getIdTrabajo()+"");
						intent.putExtra(Conexion.str_ID_TRABAJO, child.getIdTrabajo());
						startActivity(intent);	
					}
				});
				 
			 
			 return convertView;
		 }
	 
		 @Override
		 public int getChildrenCount(int groupPosition) {
			 ArrayList<LteVerify> chList =  groups.get(groupPosition).getItems();
			 return chList.size();
		 }
	 
		 @Override
		 public Object getGroup(int groupPosition) {
		  return groups.get(groupPosition);
		 }
	 
		 @Override
		 public int getGroupCount() {
			return groups.size();
		 }
	 
		 @Override
		 public long getGroupId(int groupPosition) {
			 return groupPosition;
		 }
	 
		 @Override
		 public View getGroupView(final int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			 GroupRequestCheck group = (GroupRequestCheck) getGroup(groupPosition);
			 if(convertView == null) {
			 	LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			  	convertView = infalInflater.inflate(R.layout.item_section, null);
			 }
			 
			 TextView tv = (TextView) convertView.findViewById(R.id.txtSectionItemS);
			 TextView tvCantidad = (TextView) convertView.findViewById(R.id.txtCantidadItemS);
			 ImageView imageViewSearch = (ImageView) convertView.findViewById(R.id.item_section_imageview_search);
			 // The header is recognised by its name, which must match the "ENVIADO" string set in
			 // setStandardGroups; visibility is set in both branches because header views are
			 // recycled.
			 if (group.getName().equals("ENVIADO")) {
				imageViewSearch.setVisibility(View.VISIBLE);
				imageViewSearch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialogSteteForm();
					}
				});
			} else {
				imageViewSearch.setVisibility(View.GONE);
			}
			 tvCantidad.setText("" + group.getCount());
			 tv.setText(group.getName());
		 
		 	return convertView;
		 }
	 
		 /**
		  * Stable ids hold only while the group and child positions, which serve as ids, keep
		  * their meaning, and cargarLista installs a new adapter rather than changing this one.
		  */
		 @Override
		 public boolean hasStableIds() {
			 return true;
		 }
	 
		 @Override
		 public boolean isChildSelectable(int arg0, int arg1) {
		  return true;
		 }
		 
	} 

}
