package com.zenlavia.solutionviva.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityFirma;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.servicenetwork.MonitorService;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Form fragment for an LD GSM technical visit: general visit data, checklist
 * rows for external events, failures and equipment parts, the location and
 * signature dialogs, and the network monitoring service toggle.
 */
public class FragmentFormVisitaTecnicaLDGSM extends Fragment implements
		OnListenerChangeMode {

	private static int[] $SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem;

	private TextView txtNumFormulario;
	private TextView txtNumTac;
	private TextView txtNumBoleta;
	private TextView txtFechaLimite;
	private TextView txtTiempoRestante;
	private TextView txtDelegado;
	private TextView txtNumeroLineaLD;
	private TextView txtLocalidad;
	private TextView txtProblemaReportado;
	private TextView txtFechaFinalizacion;
	private TextView txtFechaReclamo;
	private EditText edtNombreCliente;
	private ImageView imgFirma;
	private CheckBox cbxClienteActual;
	private TextView txtNombreUsuario;
	private TextView txtCiUsuario;
	private TextView txtGrupoUsuario;


	private DialogFragmentMap dlgDialogFragmentMap;
	private OnListenerMiUbicacion mListenerMiUbicacion;
	private OnListenerFirma mListenerFirma;

	private Trabajos mTrabajo;
	private VisitasLDGSM mVisitasLDGSM;
	private Usuarios mUsuario;
	private Bitmap bmFirmaCliente;

	private TableLayout tbCampoItemParteEquipo, tbCampoItemFalla,
			tbCampoItemEventoAjeno;

	private List<Partes_Equipo> mListEquip;
	private List<EventosAjenos> mListEventosAjenos;
	private List<Fallas> mListFalla;

	private List<EntItemForm> mListEquipItems, mListFallaItems,
			mListEventosAjenosItems;

	private boolean blnFirma;

	private View mView;
	private TelephonyManager tm;
	private TextView txtNivelSen;
	private int networkTypeActual;


	private TextView txtLongitud,txtLatitud,txtLongitudEspera,txtLatitudEspera;



	/**
	 * Set to false in onDestroy.
	 */
	private boolean actuzalizar = true;

	private void cargarDatosGenerales() {
		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mVisitasLDGSM.getIdCod());
		UtilCont utl = new UtilCont();
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(),
				mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);
		txtDelegado.setText(mTrabajo.getCustomerName());
		txtNumeroLineaLD.setText(mTrabajo.getCustomerPhone());
		txtLocalidad.setText(mTrabajo.getCustomerLocality());
		txtProblemaReportado.setText(mVisitasLDGSM.getClaimProblem());
		txtNombreUsuario.setText(mUsuario.getNomUsuario() + " "
				+ mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
		// The finalization date is the current date at the moment the form is loaded.
		txtFechaFinalizacion.setText(UtilFecha.fechaActualSH());
		txtFechaReclamo.setText(mTrabajo.getStartDate());
		// Prefills the editable client name with the job's customer name and marks the
		// current-client box by default.
		edtNombreCliente.setText(mTrabajo.getCustomerName());
		cbxClienteActual.setChecked(true);
	}

	
	private void cargarDatosEventosAjenos(final VivaATT_DB data)
			throws EjecutionDBExcepcion {
		// Views and the item list are rebuilt from scratch, so loading again does not duplicate
		// rows.
		tbCampoItemEventoAjeno.removeAllViews();
		mListEventosAjenosItems = new ArrayList<EntItemForm>();
		final int limit = mListEventosAjenos.size();

		for (int index = 0; index < limit; index++) {
			EventosAjenos eventoAjeno = mListEventosAjenos.get(index);
			adicionarItemEventosAjenos(eventoAjeno, index, data);
		}
	}
	
	/**
	 * Adds one checkbox row for an external event. When isOtherField() and isAud_enabled() both
	 * hold and a SubEventosAjenos record exists, it also adds a hidden sub field under the row.
	 */
	public void adicionarItemEventosAjenos(final EventosAjenos eventosAjenos,
			final int position, final VivaATT_DB data)
			throws EjecutionDBExcepcion {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);

		final TextView txtItem = (TextView) vi
				.findViewById(R.id.txtDescripcionITC);

		final CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);

		txtItem.setText(eventosAjenos.getNon_system_failure());

		cbxOpcion
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {

						if (eventosAjenos.isOtherField()
								&& eventosAjenos.isAud_enabled()
								&& mListEventosAjenosItems.get(position).getLnlCampo() != null) {
							if (arg1) {
								mListEventosAjenosItems.get(position).getLnlCampo()
										.setVisibility(View.VISIBLE);
							} else {
								mListEventosAjenosItems.get(position).getLnlCampo()
										.setVisibility(View.GONE);
							}

						}
					}
				});

		final EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		tbCampoItemEventoAjeno.addView(vi);


		if (eventosAjenos.isOtherField() && eventosAjenos.isAud_enabled()) {
			final SubEventosAjenos subEventosAjenos = data.selectFirst(
					SubEventosAjenos.class,
					new Condition("idNonSystemFailure="
							+ eventosAjenos.getId_non_system_failure()));

			// Without a sub record the item keeps only its checkbox and title.
			if (subEventosAjenos != null) {
				final TipoSubItem tipoDato = TipoSubItem.valueOf(subEventosAjenos.getTypeField());

				// Case 2 builds a free-text sub field and case 3 a spinner. Any other type adds no
				// sub field and leaves getLnlCampo() null, so the checkbox listener does nothing
				// for that row.
				switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[tipoDato.ordinal()]) {
					case 2:
						final LinearLayout lnlItem = (LinearLayout) inflater.inflate(
								R.layout.sub_item_text, null);
						final EditText edtDescripcion = (EditText) lnlItem
								.findViewById(R.id.edtDesSubItemText);
						edtDescripcion.setHint(eventosAjenos.getNon_system_failure());
						// Hidden until the row's checkbox is checked. The checkbox listener
						// switches it between VISIBLE and GONE.
						lnlItem.setVisibility(View.GONE);
						itemForm.setLnlCampo(lnlItem);
						itemForm.setTipo(tipoDato.name());
						itemForm.setEdtDescripcionText(edtDescripcion);
						itemForm.setIdSubItem(subEventosAjenos.getIdSubNonServiceFailure());

						tbCampoItemEventoAjeno.addView(lnlItem);
						break;

					case 3:
						final LinearLayout lnlItemCB = (LinearLayout) inflater.inflate(
								R.layout.sub_item_combobox, null);
						final Spinner spDes = (Spinner) lnlItemCB.findViewById(R.id.spDesSubItenCombo);
						final List<SubEventosAjenos> listSubEventos = data.select(SubEventosAjenos.class, new Condition("idNonSystemFailure="
								+ eventosAjenos.getId_non_system_failure()));
						// Slot 0 holds the "select" prompt and the labels are shifted by one.
						// Three sub-events give an array of four with labels at 1 to 3, so spinner
						// position p maps to listSubEventos.get(p - 1).
						String[] listaTipoPunto = new String[listSubEventos.size() + 1];
						listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
						final int limit = listSubEventos.size() + 1;
						for (int index = 1; index < limit; index++) {
							listaTipoPunto[index] = listSubEventos.get(index - 1).getLabelField();
						}

						final ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
								getActivity(), R.layout.spinner_item, listaTipoPunto);
						adapter_state
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spDes.setAdapter(adapter_state);
						lnlItemCB.setVisibility(View.GONE);
						itemForm.setLnlCampo(lnlItemCB);
						itemForm.setTipo(tipoDato.name());
						itemForm.setSpSeleccion(spDes);

						tbCampoItemEventoAjeno.addView(lnlItemCB);


						break;
					default:
						break;
				}
			}
		}

		// Appending last keeps the list index equal to the position passed in, which the checkbox
		// listener relies on. Callers must pass positions 0, 1, 2… in order, right after the list
		// is reset.
		mListEventosAjenosItems.add(itemForm);
}


/****************************Monitor de red***************************/

	private void setUpViews() {
		tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneStateListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		// The checked state is set before the listener is attached. Reflecting an already running
		// service therefore does not start or stop it again.
		final ToggleButton tb=(ToggleButton)mView.findViewById(R.id.toggleButton1);
		tb.setChecked(isServiceRunning("com.zenlavia.solutionviva.servicenetwork.MonitorService"));
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					getActivity().startService(new Intent(getActivity(), MonitorService.class));
				} else {
					detenerseñal();
				}
			}
		});
	}

	private boolean isServiceRunning(String serviceName){
		boolean serviceRunning = false;
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 50 running services are scanned. The match is on the fully qualified
		// class name, so moving or renaming MonitorService requires changing the string passed in.
		List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(50);
		Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningServiceInfo runningServiceInfo = i.next();
			if(runningServiceInfo.service.getClassName().equals(serviceName)){
				serviceRunning = true;
			}
		}
		return serviceRunning;
	}

	private void verificandoTipo(){
		// Every listed type clears the signal text. Any other network type leaves the previous
		// text in place.
		switch (networkTypeActual) {

			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				txtNivelSen.setText("");
				break;

			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				txtNivelSen.setText("");
				break;

			case TelephonyManager.NETWORK_TYPE_IDEN:
				txtNivelSen.setText("");
				break;
		}
	}


	/**
	 * When tipoUbi is true the main latitude and longitude fields are filled; when false, the
	 * waiting-location fields.
	 */
	private void obtenerUbicacion(final boolean tipoUbi) {

		mListenerMiUbicacion = new OnListenerMiUbicacion() {

			@Override
			public void onMiUbicacion(Location location) {
				// Both outcomes drop the listener and close the dialog, so each call handles a
				// single location result.
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
				if (tipoUbi) {
					txtLatitud.setText(location.getLatitude() + "");
					txtLongitud.setText(location.getLongitude() + "");
				}else {
					txtLatitudEspera.setText(location.getLatitude()+"");
					txtLongitudEspera.setText(location.getLongitude()+"");
				}
			}

			@Override
			public void onCancel() {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
			}
		};

		final FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMap = new DialogFragmentMap();
		// The listener goes through a static setter and is registered before show(), so it is in
		// place when the dialog starts.
		DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion, false,
				null, 0);
		dlgDialogFragmentMap.show(fm, "dlgMap");
	}

	public void detenerseñal(){
		getActivity().stopService(new Intent(getActivity(), MonitorService.class));
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener added in setUpViews. tm must have been assigned there before
		// the fragment is destroyed.
		tm.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
		actuzalizar = false;
		super.onDestroy();
	}

/**********************************************************************/

/***********************Firma de Cliente**********************************/

	public void firmaCliente() {

		mListenerFirma = new OnListenerFirma() {

			@Override
			public void onCancel() {
				blnFirma = false;
				mListenerFirma = null;
				bmFirmaCliente = null;
			}

			@Override
			public void onAceptFirma(Bitmap bitmap) {
				blnFirma = true;
				bmFirmaCliente = bitmap;
				imgFirma.setImageBitmap(bitmap);
				mListenerFirma = null;

			}
		};

		Intent intent = new Intent(getActivity(), ActivityFirma.class);
		// The listener goes through a static setter before the activity starts. blnFirma records
		// whether a signature was accepted, and cancelling clears the stored bitmap.
		ActivityFirma.setlistenerFirma(mListenerFirma);
		startActivity(intent);
	}

/*************************************************************************/

	private void cargarDatosFallas(final VivaATT_DB data) throws EjecutionDBExcepcion {
		// Both lists are reset before the loop, keeping positions starting at 0 for the checkbox
		// listeners.
		tbCampoItemFalla.removeAllViews();
		mListFallaItems = new ArrayList<EntItemForm>();
		mListFalla = new ArrayList<Fallas>();
		// Ordered by orderField, so the loop index follows display order. mListFalla and
		// mListFallaItems are filled in step and share indexes.
		final List<Fallas> listaFalla = data.select(Fallas.class, new Condition("consumption_entity_type='"+ TipoFormSimple.LD_GSM.name()+"' ORDER BY orderField ASC"));

		int index = 0;
		Fallas falla;
		for (Fallas fallas : listaFalla) {
			falla = fallas;
			adicionarItemFalla(falla, index, data);
			mListFalla.add(falla);
			index ++;
		}
	}

	/**
	 * Same row structure as adicionarItemEventosAjenos, keyed by the failure id, and it must
	 * follow the same ordering rule for position.
	 */
	public void adicionarItemFalla(final Fallas falla, final int position, final VivaATT_DB data) throws EjecutionDBExcepcion {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);

		final TextView txtItem = (TextView) vi
				.findViewById(R.id.txtDescripcionITC);

		final CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);

		txtItem.setText(falla.getFailure());

		cbxOpcion
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
												 boolean arg1) {

						if (falla.isOtherField() && falla.isAud_enabled()  && mListFallaItems.get(position).getLnlCampo() != null) {
							if (arg1) {
									mListFallaItems.get(position).getLnlCampo()
											.setVisibility(View.VISIBLE);
							} else {
									mListFallaItems.get(position).getLnlCampo()
											.setVisibility(View.GONE);
							}

						}
					}
				});

		final EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		tbCampoItemFalla.addView(vi);


		if (falla.isOtherField() && falla.isAud_enabled()) {
			final SubFallas subFalla = data.selectFirst(SubFallas.class, new Condition("idFailure=" + falla.getId_failure()));
			Log.i("falla", falla.toString());
			if (subFalla != null){
				final TipoSubItem tipoDato = TipoSubItem.valueOf(subFalla.getTypeField());

				switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[tipoDato.ordinal()]) {
					case 2:
						final LinearLayout lnlItem = (LinearLayout) inflater.inflate(
								R.layout.sub_item_text, null);
						final EditText edtDescripcion = (EditText) lnlItem
								.findViewById(R.id.edtDesSubItemText);
						edtDescripcion.setHint(falla.getFailure());
						lnlItem.setVisibility(View.GONE);
						itemForm.setLnlCampo(lnlItem);
						itemForm.setTipo(tipoDato.name());
						itemForm.setEdtDescripcionText(edtDescripcion);
						itemForm.setIdSubItem(subFalla.getIdSubFailure());

						tbCampoItemFalla.addView(lnlItem);
						break;

					case 3:
						final LinearLayout lnlItemCB = (LinearLayout) inflater.inflate(
								R.layout.sub_item_combobox, null);
						final Spinner spDes = (Spinner) lnlItemCB.findViewById(R.id.spDesSubItenCombo);
						final List<SubFallas> listSubEventos = data.select(SubFallas.class, new Condition("idFailure="
								+ falla.getId_failure()));
						// Same layout as the external events spinner: position 0 is the prompt,
						// and position p maps to listSubEventos.get(p - 1).
						String[] listaTipoPunto = new String[listSubEventos.size() + 1];
						listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
						final int limit = listSubEventos.size() + 1;
						for (int index = 1; index < limit; index++) {
							listaTipoPunto[index] = listSubEventos.get(index - 1).getLabelField();
						}

						final ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
								getActivity(), R.layout.spinner_item, listaTipoPunto);
						adapter_state
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spDes.setAdapter(adapter_state);
						lnlItemCB.setVisibility(View.GONE);
						itemForm.setLnlCampo(lnlItemCB);
						itemForm.setTipo(tipoDato.name());
						itemForm.setSpSeleccion(spDes);

						tbCampoItemFalla.addView(lnlItemCB);


						break;
					default:
						break;
				}
			}
		}

		mListFallaItems.add(itemForm);
	}

	/**
	 * Equipment rows are only the views returned by adicionarItemEquiment. No sub fields are built
	 * here.
	 */
	private void cargarDatosParteEquipo() {
		tbCampoItemParteEquipo.removeAllViews();
		mListEquipItems = new ArrayList<EntItemForm>();
		final int limit = mListEquip.size();
		for (int index = 0; index < limit; index++) {
			final Partes_Equipo parte = mListEquip.get(index);
			tbCampoItemParteEquipo.addView(adicionarItemEquiment(parte, index));
		}
	}



}
