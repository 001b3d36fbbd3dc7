package com.zenlavia.solutionviva.fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EquipoLdGsm;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.fragment.mod.UtilForm;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.utilequipo.EntEquipoLdGsm;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;
import java.util.ArrayList;
import java.util.List;

/**
 * Visit form for LD GSM equipment. Each check in verificarDatosForm returns on the first failure
 * with one message, and only a fully valid form reaches the save/send dialog.
 */
public class FragmentFormVisitaTecnicaLDGSM extends Fragment implements OnListenerChangeMode {
    private static int[] $SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem;
    private CheckBox cbxExisteOtroOperadoresSi;
    private CheckBox cbxExisteOtroOperadoresNo;
    private EditText edtNombresOperadores;
    private CheckBox cbxSeDejoNotaSi;
    private CheckBox cbxSeDejoNotaNo;
    private CheckBox cbxReemplazoSi;
    private CheckBox cbxReemplazoNo;
    private EditText edtNombreCliente;
    private EditText edtCiCliente;
    private CheckBox cbxCambioDelegadoSi;
    private CheckBox cbxCambioDelegadoNo;
    private CheckBox cbxCambioUbicacionCabSi;
    private CheckBox cbxCambioUbicacionCabNo;
    private CheckBox cbxFinalizado;
    private CheckBox cbxRechazado;
    private CheckBox cbxCartillaDiscadoSi;
    private CheckBox cbxCartillaDiscadoNo;
    private CheckBox cbxClienteActual;
    private ImageView imgFirma;
    private String[] listaTipoFirma;
    private Spinner spTipoFirma;
    private boolean blnFirma;
    private LinearLayout lnlCampoCambioEquipo;
    private LinearLayout lnlCampoFirma;
    private CheckBox cbxCambio;
    private TableLayout tbCampoDatoUsuarioItem;


    private List<EntItemForm> mListEquipItems, mListFallaItems, mListEventosAjenosItems;
    private List<EventosAjenos> mListEventosAjenos;
    private List<EntEquipoLdGsm> mlistaEquipoTar;
    private TextView txtLatitud;

    private TextView txtLatitudEspera;

    //Crear un campo dinamico
    public TableRow adicionarItemEquiment(Partes_Equipo eventosAjenos, int position) {
        TableRow vi;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
        TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
        CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
        txtItem.setText(eventosAjenos.getEquipment());
        EntItemForm itemForm = new EntItemForm();
        itemForm.setCbxOpcion(cbxOpcion);
        itemForm.setTxtTitulo(txtItem);
        itemForm.setIdSubItem(eventosAjenos.getId_equipment());
        mListEquipItems.add(itemForm);
        return vi;
    }

    private void llenarTipoFirmaFinalizado() {
        listaTipoFirma = getResources().getStringArray(R.array.items_tipo_firma);
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoFirma);
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoFirma.setAdapter(adapter_state);

        spTipoFirma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String item = (String) parentView.getItemAtPosition(position);
                // "No sabe firmar" and "no quiso firmar" hide the signature area and clear any
                // signature drawn. Any other choice shows the area again.
                if (item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar))
                        || item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar))) {
                    lnlCampoFirma.setVisibility(View.GONE);
                    reestablecerFirma();
                } else {
                    lnlCampoFirma.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    private void llenarTipoFirmaRechazado() {
        listaTipoFirma = getResources().getStringArray(R.array.items_tipo_firma_visit_tp);
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, listaTipoFirma);
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoFirma.setAdapter(adapter_state);
        spTipoFirma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String item = (String) parentView.getItemAtPosition(position);
                // The rejected-visit list adds "no aplica", which also hides the client data
                // table. The other two no-signature choices keep that table visible.
                if (item.equals(getActivity().getResources().getString(R.string.no_sabe_firmar))
                        || item.equals(getActivity().getResources().getString(R.string.no_quiso_firmar))
                        || item.equals(getActivity().getResources().getString(R.string.no_aplica))) {
                    lnlCampoFirma.setVisibility(View.GONE);
                    reestablecerFirma();
                    if (item.equals(getActivity().getResources().getString(R.string.no_aplica))) {
                        tbCampoDatoUsuarioItem.setVisibility(View.GONE);
                    } else {
                        tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
                    }
                } else {
                    lnlCampoFirma.setVisibility(View.VISIBLE);
                    tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Puts the placeholder image back and sets blnFirma to false, so the client check sees no
     * signature.
     */
    public void reestablecerFirma() {
        Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_firma);
        imgFirma.setImageBitmap(bm);
        blnFirma = false;
    }

    public void agregarTarifador() {
        // The number shown on the row is size()+1, read before the new entry is appended. For
        // example, with two rows the new one shows 3 and its delete button removes index 2.
        lnlCampoCambioEquipo.addView(adicionarItemTarifadorActualAnterior((mlistaEquipoTar.size() + 1), true, null));
    }

    public ViewGroup adicionarItemTarifadorActualAnterior(final int position,
                                                          boolean nuevo, EntEquipoLdGsm equipoAnterior) {
        ViewGroup vi;

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = (ViewGroup) inflater.inflate(R.layout.item_tarifador_ld_gsm, null);
        EditText edtIdeSD = (EditText) vi.findViewById(R.id.edtIdeSDItemTLG);
        EditText edtIdeSR = (EditText) vi.findViewById(R.id.edtIdeSRItemTLG);
        EditText edtImeiSD = (EditText) vi.findViewById(R.id.edtImeiSDItemTLG);
        EditText edtImeiSR = (EditText) vi.findViewById(R.id.edtImeiSRItemTLG);
        EditText edtSimSD = (EditText) vi.findViewById(R.id.edtSimSDItemTLG);
        EditText edtSimSR = (EditText) vi.findViewById(R.id.edtSimSRItemTLG);
        EditText edtDesFalla = (EditText) vi.findViewById(R.id.edtProblemaSRItemTLG);

        TextView txtNumTarifador = (TextView) vi.findViewById(R.id.txtNumItemTLG);
        Button btnEliminar = (Button) vi.findViewById(R.id.btnEliminarItemTLG);
        txtNumTarifador.setText(position + "");

        // Nuevo Equipo
        EntEquipoLdGsm itemLdGsm = new EntEquipoLdGsm();
        itemLdGsm.setEdtIdeSD(edtIdeSD);
        itemLdGsm.setEdtIdeSR(edtIdeSR);
        itemLdGsm.setEdtImeiSD(edtImeiSD);
        itemLdGsm.setEdtImeiSR(edtImeiSR);
        itemLdGsm.setEdtProblemaSR(edtDesFalla);
        itemLdGsm.setEdtSimSD(edtSimSD);
        itemLdGsm.setEdtSimSR(edtSimSR);

        btnEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured here is fixed when the row is built. It stays a valid list
                // index only because every removal rebuilds all rows through llenarDuplaTarifador,
                // which renumbers them from 1.
                borrarItemsTarifador(position - 1);
            }
        });
        // When nuevo is false, equipoAnterior must be non-null. Its ids and sent flag carry over,
        // and the entry is marked as saved.
        if (!nuevo) {
            edtIdeSD.setText(equipoAnterior.getEdtIdeSD().getText().toString());
            edtIdeSR.setText(equipoAnterior.getEdtIdeSR().getText().toString());
            edtImeiSD.setText(equipoAnterior.getEdtImeiSD().getText().toString());
            edtImeiSR.setText(equipoAnterior.getEdtImeiSR().getText().toString());
            edtSimSD.setText(equipoAnterior.getEdtSimSD().getText().toString());
            edtSimSR.setText(equipoAnterior.getEdtSimSR().getText().toString());
            edtDesFalla.setText(equipoAnterior.getEdtProblemaSR().getText().toString());

            itemLdGsm.setIdEquipoSD(equipoAnterior.getIdEquipoSD());
            itemLdGsm.setIdEquipoSR(equipoAnterior.getIdEquipoSR());
            itemLdGsm.setGuardado(true);
            itemLdGsm.setEnviadoWS(equipoAnterior.isEnviadoWS());

            // Rows already sent to the web service keep no delete button, so they cannot be
            // removed from the form.
            if (equipoAnterior.isEnviadoWS()) {
                btnEliminar.setVisibility(View.GONE);
            }

        } else {
            itemLdGsm.setGuardado(false);
        }

        // Each row is registered in the same order as it is added to lnlCampoCambioEquipo.
        // Deletion relies on list index = shown number - 1.
        mlistaEquipoTar.add(itemLdGsm);
        return vi;
    }

    public void borrarItemsTarifador(int pos) {
        // Only entries flagged as saved are deleted from the database, by both their SR and SD
        // ids. If the database call fails, the entry is still dropped from the list and the views.
        if (mlistaEquipoTar.get(pos).isGuardado()) {
            VivaATT_DB data = new VivaATT_DB(getActivity());
            try {
                data.connect();
                // Eliminando el equipo en serio
                data.delete(EquipoLdGsm.class,
                        new Condition("idEquipoLdGsm=" + mlistaEquipoTar.get(pos).getIdEquipoSR()));
                data.delete(EquipoLdGsm.class,
                        new Condition("idEquipoLdGsm=" + mlistaEquipoTar.get(pos).getIdEquipoSD()));

                data.close();
            } catch (EjecutionDBExcepcion e) {
                e.printStackTrace();
            }
        }
        mlistaEquipoTar.remove(pos);
        llenarDuplaTarifador(mlistaEquipoTar); //Se refresca el listado en cada caso necesario
    }

    public void llenarDuplaTarifador(List<EntEquipoLdGsm> actual) {
        lnlCampoCambioEquipo.removeAllViews();
        // The field gets a new list before the loop because adicionarItemTarifadorActualAnterior
        // appends to mlistaEquipoTar. When called from borrarItemsTarifador, actual is the old
        // field list, so appending to it while iterating it would throw
        // ConcurrentModificationException.
        mlistaEquipoTar = new ArrayList<EntEquipoLdGsm>();
        int index = 0;
        for (EntEquipoLdGsm gsm : actual) {
            // Every rebuilt row takes the nuevo=false path and copies its text from the old row's
            // views, so actual.get(index) must be non-null.
            lnlCampoCambioEquipo.addView(adicionarItemTarifadorActualAnterior(index + 1, false, actual.get(index)));
            index++;
        }
    }

    private void verificarDatosForm() {
        // One of finalizado or rechazado must be checked, otherwise only the message at the end is
        // shown.
        if (cbxFinalizado.isChecked() || cbxRechazado.isChecked()) {
            if (cbxFinalizado.isChecked()) {
                //Verificar falla y equipos
                boolean seleccion = false;
                // At least one failure type and, below, at least one equipment item must be
                // checked. The first empty group ends the check with its message.
                for (EntItemForm opcionItem : mListFallaItems) {
                    if (opcionItem.getCbxOpcion().isChecked()) {
                        seleccion = true;
                    }
                }

                if (!seleccion) {
                    UtilMensaje.mensaje(getActivity(), R.string.msg_sin_seleccion_tipo_falla);
                    return;
                }

                seleccion = false;
                for (EntItemForm opcionItem : mListEquipItems) {
                    if (opcionItem.getCbxOpcion().isChecked()) {
                        seleccion = true;
                    }
                }

                if (!seleccion) {
                    UtilMensaje.mensaje(getActivity(), R.string.msg_sin_seleccion_cambios_accesorios);
                    return;
                }

                // Verificar Datos Tarifador
                String campo = "";
                seleccion = false;
                if (cbxCambio.isChecked()) {
                    // When the change option is checked, at least one tarifador is required and
                    // all seven of its fields must be non-empty. The check stops at the first
                    // incomplete row.
                    if (mlistaEquipoTar.size() <= 0) {
                        UtilMensaje.mensaje(getActivity(), R.string.ningun_tarifador_adicionado);
                        return;
                    }
                    for (EntEquipoLdGsm item : mlistaEquipoTar) {
                        if (item.getEdtIdeSD().getText().toString().equals("")
                                || item.getEdtIdeSR().getText().toString().equals("")
                                || item.getEdtImeiSD().getText().toString().equals("")
                                || item.getEdtImeiSR().getText().toString().equals("")
                                || item.getEdtSimSD().getText().toString().equals("")
                                || item.getEdtSimSR().getText().toString().equals("")
                                || item.getEdtProblemaSR().getText().toString().equals("")
                                ) {
                            seleccion = true;
                            campo = "Completar información en el tarifador: " + 1;
                            break;
                        }
                    }
                }

                if (seleccion) {
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                }
                //Verificar información complementaria
                //Verificar cartilla
                if (!cbxCartillaDiscadoNo.isChecked() && !cbxCartillaDiscadoSi.isChecked()) {
                    campo = getActivity().getResources().getString(R.string.msg_seleccionar_existen_cartillas_discado_ld_material_publicitario) + " (Información complementaria)";
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                }
                // Verificar reemplazo material
                if (cbxCartillaDiscadoNo.isChecked() && !cbxReemplazoSi.isChecked() && !cbxReemplazoNo.isChecked()) {
                    campo = getActivity().getResources().getString(R.string.msg_seleccionar_reemplazo) + " (Información complementaria)";
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                }
                // Verifificar comunidad soilicito cambio
                if (!cbxCambioDelegadoNo.isChecked() && !cbxCambioDelegadoSi.isChecked()) {
                    campo = getActivity().getResources().getString(R.string.msg_seleccionar_comunidad_solicita_cambio_delegado) + " (Información complementaria)";
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                }
                if (!cbxCambioUbicacionCabNo.isChecked() && !cbxCambioUbicacionCabSi.isChecked()) {
                    campo = getActivity().getResources().getString(R.string.msg_seleccionar_comunidad_solicita_cambio_ubicacion_cabina) + " (Información complementaria)";
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                }

                //verificar cobertura ot roperador
                if (!cbxExisteOtroOperadoresNo.isChecked() && !cbxExisteOtroOperadoresSi.isChecked()) {
                    campo = getActivity().getResources().getString(R.string.msg_seleccionar_cobertura_otros_operadores) + " (Constancia de cobertura de otros operadores)";
                    UtilMensaje.mensaje(getActivity(), campo);
                    return;
                } else {

                    // Operator names and the note answer are only required when other operators
                    // exist.
                    if (cbxExisteOtroOperadoresSi.isChecked()) {
                        if (edtNombresOperadores.getText().toString().equals("")) {
                            campo = getActivity().getResources().getString(R.string.msg_describir_nombre_operadors) + " (Constancia de cobertura de otros operadores)";
                            UtilMensaje.mensaje(getActivity(), campo);
                            return;
                        } else {
                            if (!cbxSeDejoNotaSi.isChecked() && !cbxSeDejoNotaNo.isChecked()) {
                                campo = getActivity().getResources().getString(R.string.msg_seleccionar_se_dejo_nota_constancia) + " (Constancia de cobertura de otros operadores)";
                                UtilMensaje.mensaje(getActivity(), campo);
                                return;
                            }
                        }
                    }

                }
                // A false result from verificarDatosCliente means the client data passed, and only
                // then is the location checked.
                if (!UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFirma, spTipoFirma, getActivity())) {
                    // Verificar ubicación
                    if (txtLatitud.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
                    } else {
                        if (VerificarInternet.verificaConexion(getActivity(), true)) {
                            // The last argument passes on the connectivity result. The prompt text
                            // is the same either way.
                            verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", true);
                        } else {
                            verDialogGuar(true, false, "Desea enviar datos o guardalos en el dipositivo", false);
                        }
                    }
                }
            } else { // Verificar sí el tipo de evento ajeno pertenece a lo ingresado
                boolean seleccion = false;
                for (EntItemForm opcion : mListEventosAjenosItems) {
                    if (opcion.getCbxOpcion().isChecked()) {
                        seleccion = true;
                    }
                }

                if (!seleccion) {
                    UtilMensaje.mensaje(getActivity(), R.string.msg_sin_seleccion_evento_ajeno);
                    return;
                }

                // Verificar evento ajeno, si escogio cierto numero y no ingreso lo pedido
                seleccion = false;
                int cont = 0;
                String campo = "";
                for (EntItemForm opcionItem : mListEventosAjenosItems) {
                    if (opcionItem.getCbxOpcion().isChecked()) {
                        // cont walks mListEventosAjenosItems and mListEventosAjenos in step, so
                        // both lists must have the same length and order.
                        if (mListEventosAjenos.get(cont).isOtherField()) {
                            TipoSubItem tipo = TipoSubItem.valueOf(mListEventosAjenosItems.get(cont).getTipo());
                            // The case numbers are values read from the lookup table at
                            // tipo.ordinal(), not the ordinal itself.
                            switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[tipo.ordinal()]) {
                                case 2:
                                    if (mListEventosAjenosItems.get(cont).getEdtDescripcionText().getText().toString().equals("")) {
                                        seleccion = true;
                                        campo = mListEventosAjenos.get(cont).getNon_system_failure();
                                    }
                                    break;
                                case 3:
                                    // Spinner position 0 counts as nothing chosen.
                                    if (mListEventosAjenosItems.get(cont).getSpSeleccion().getSelectedItemPosition() == 0) {
                                        seleccion = true;
                                        campo = mListEventosAjenos.get(cont).getNon_system_failure();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    cont++;
                }

                // The loop does not break, so campo names the last checked event whose extra field
                // is missing.
                if (seleccion) {
                    UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_sin_adicion_tipo_evento_ajeno_pun), campo);
                    return;
                } else {
                    // Con "no aplica" no se piden los datos del cliente
                    if (!spTipoFirma.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica))
                            && UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFirma, spTipoFirma, getActivity())) {
                        return;
                    }
                    if (txtLatitudEspera.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
                    } else {
                        if (VerificarInternet.verificaConexion(getActivity(), true)) {
                            if (cbxFinalizado.isChecked()) {
                                verDialogGuar(false, false, "Desea enviar información o guardalos en el dispositivo", true);
                            } else {
                                verDialogGuar(false, false, "Desea guardar información en el dispositivo", true);
                            }
                        } else {
                            verDialogGuar(false, false, "Sin conexión, desea guardar la informacíon en el dispositivo", false);
                        }
                    }
                }
            }
        } else {
            UtilMensaje.mensaje(getActivity(), R.string.msg_seleccionar_tipo_finalinalizado);
        }
    }
}
