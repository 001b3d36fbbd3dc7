package com.zenlavia.solutionviva.fragment;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubDiagnostico;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoDiagnistico;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the mobile technical-visit form. It builds one checkbox row per Diagnostico and per
 * Resolucion. Each row may also get a hidden sub-field that is shown when its checkbox is checked.
 */
public class FragmentFormVisitaTecnicaMovil extends Fragment implements OnListenerChangeMode {
    private static int[] $SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem;

    /** The m list diagnostico item. */
    private List<EntItemForm> mListDiagnosticoItem;

    /** The m list resolucion item. */
    private List<EntItemForm> mListResolucionItem;

    /**
     * Must be indexed like mListDiagnosticoItem, because the listener reads it with the same row
     * position.
     */
    private List<Diagnostico> mListDiagnostico;
    private List<Resolucion> mListResolucion;
    /**
     * -1 means no diagnostico is selected. It is checked in the resolution listener.
     */
    private int positionDiagnosticoSeleccion = -1;
    private TableLayout tbCampoItemDiagnostico;
    private TableLayout tbCampoItemResolucion;
    /** The lnl campo falla. */
    private LinearLayout lnlCampoFalla;

    /**
     * Cargar sub item.
     *
     * @param inflater
     *            the inflater
     * @param campo
     *            the campo
     * @param desDiagnostico
     *            the des diagnostico
     */
    private void cargarSubItem(LayoutInflater inflater, LinearLayout campo, String desDiagnostico) {
        // Rebuilds a single sub-item for the diagnostico with the given description. A null result
        // leaves the field empty and mListDiagnosticoItem empty.
        SubDiagnostico subDiagnostico = DaoDiagnistico.getSubDianostico(getActivity(), desDiagnostico);
        campo.removeAllViews();
        // This replaces the list that the row listeners index into. Any earlier row positions no
        // longer match after this call.
        mListDiagnosticoItem = new ArrayList<>();
        EntItemForm itemForm = new EntItemForm();
        if (subDiagnostico != null) {
            TipoSubItem tipo = TipoSubItem.valueOf(subDiagnostico.getTypeField());
            // The sub-item type decides which field layout is added
            switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[tipo.ordinal()]) {
                case 2:
                    LinearLayout elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
                    EditText edtSubItem = (EditText) elem.findViewById(R.id.edtDesSubItemText);
                    elem.setVisibility(View.GONE);
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipo.name());
                    itemForm.setEdtDescripcionText(edtSubItem);
                    itemForm.setIdSubItem(subDiagnostico.getIdSubDiagnosticType());
                    tbCampoItemDiagnostico.addView(elem);
                    break;
                case 4:
                    elem = (LinearLayout) inflater.inflate(R.layout.sub_item_label, null);
                    TextView txtTitleLabel = (TextView) elem.findViewById(R.id.txtLabelSubItemLabel);
                    txtTitleLabel.setText(subDiagnostico.getTemplateResponse());
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipo.name());
                    itemForm.setTxtTitulo(txtTitleLabel);
                    itemForm.setIdSubItem(subDiagnostico.getIdSubDiagnosticType());
                    campo.addView(elem);
                    break;
                case 5:
                    elem = (LinearLayout) inflater.inflate(R.layout.sub_item_month_year, null);
                    LinearLayout lnlCalendario = (LinearLayout) elem.findViewById(R.id.btnCalendarSubItemMont);
                    TextView txtTitle = (TextView) elem.findViewById(R.id.txtFechaSubItemMont);
                    lnlCalendario.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            verDialogCalendar(0);
                        }
                    });
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipo.name());
                    itemForm.setIdSubItem(subDiagnostico.getIdSubDiagnosticType());
                    itemForm.setTxtTitulo(txtTitle);
                    campo.addView(elem);
                    break;
                case 6:
                    elem = (LinearLayout) inflater.inflate(R.layout.item_sub_interval, null);
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipo.name());
                    itemForm.setIdSubItem(subDiagnostico.getIdSubDiagnosticType());
                    tbCampoItemDiagnostico.addView(elem);
                    break;
                default:
                    break;
            }
            // The item is added only when a sub-diagnostico was found.
            mListDiagnosticoItem.add(itemForm);
        }

    }

    /**
     * Adds one diagnostico row and, when the diagnostico has an active sub-field, that hidden
     * sub-field. position must equal the index this row gets in mListDiagnosticoItem and
     * mListDiagnostico.
     */
    public void adicionarItemDiagnostico(final Diagnostico eventosAjenos, final int position, VivaATT_DB data)
            throws EjecutionDBExcepcion {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
        TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
        CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
        txtItem.setText(eventosAjenos.getDiagnosticType());
        cbxOpcion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                boolean verMensaje = false;
                int positionCheck = 0;
                // The loop runs over every row, so each call costs time in proportion to the
                // number of diagnosticos.
                for (EntItemForm eventCheck : mListDiagnosticoItem) {
                    // The row at position is the one that fired. Setting it to its current state
                    // is not a change, so the listener does not fire again.
                    if (positionCheck == position) {
                        if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
                            mListDiagnosticoItem.get(positionCheck).getCbxOpcion().setChecked(arg1);
                            if (arg1) {
                                verMensaje = true;
                                mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                            } else {
                                verMensaje = false;
                                mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Only one diagnostico can stay checked, so every other row is cleared.
                        // Android fires a listener only on a real change, so only a previously
                        // checked row reacts to this.
                        mListDiagnosticoItem.get(positionCheck).getCbxOpcion().setChecked(false);
                        if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
                            if (arg1) {
                                mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                                verMensaje = true;
                            } else {
                                mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.GONE);
                                verMensaje = false;
                            }
                        } else if (arg1) {
                            verMensaje = true;
                        }
                    }
                    positionCheck++;
                }
                // This runs after the loop on purpose. Unchecking another row fires that row's
                // listener, which sets its own visibility and lnlCampoFalla. The state set here
                // and below must come last so that it wins.
                if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
                    if (arg1) {
                        mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                    } else {
                        mListDiagnosticoItem.get(position).getLnlCampo().setVisibility(View.GONE);
                    }
                }
                String mensaje;
                if (arg1) {
                    mensaje = "Quedan inhabilitada las opciones: ";
                    mensaje += " Derivar a O&M (Resolucion) ";
                    // Diagnostico id 1 also hides the failure panel and adds that restriction to
                    // the message. Any other id keeps the panel visible.
                    if (mListDiagnostico.get(position).getIdDiagnosticType() == 1l) {
                        lnlCampoFalla.setVisibility(View.GONE);
                        mensaje += "y Fallas encontradas.";
                    } else {
                        lnlCampoFalla.setVisibility(View.VISIBLE);
                    }

                } else {
                    lnlCampoFalla.setVisibility(View.VISIBLE);
                    mensaje = "Sin restriciones";
                }
                // The dialog is shown only for a check, never for an uncheck. The recursive calls
                // from rows being cleared pass false, so they never show it.
                if (verMensaje) {
                    verDialogInf(mensaje);
                }
            }
        });
        EntItemForm itemForm = new EntItemForm();
        itemForm.setCbxOpcion(cbxOpcion);
        itemForm.setTxtTitulo(txtItem);
        tbCampoItemDiagnostico.addView(vi);
        // lnlCampo is set only inside this branch, and only for a matched sub-item type. The
        // listener guards its getLnlCampo calls with the same check.
        if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
            // Only the first active sub-item is used. If none exists, the row gets no sub-field.
            SubDiagnostico subEvent = data.selectFirst(SubDiagnostico.class, new Condition(
                    "idDiagnosticType" + "=" + eventosAjenos.getIdDiagnosticType() + " AND audEnabled" + "=" + 1));
            if (subEvent != null) {
                TipoSubItem tipoDato = TipoSubItem.valueOf(subEvent.getTypeField());
                Log.i("subEvent", subEvent.toString());
                switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[tipoDato.ordinal()]) {
                    case 2:
                        LinearLayout elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
                        EditText edtSubItem = (EditText) elem.findViewById(R.id.edtDesSubItemText);
                        edtSubItem.setHint(eventosAjenos.getDiagnosticType());
                        // Sub-fields start hidden and are shown only by the row's checkbox
                        // listener.
                        elem.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setEdtDescripcionText(edtSubItem);
                        itemForm.setIdSubItem(subEvent.getIdSubDiagnosticType());
                        tbCampoItemDiagnostico.addView(elem);
                        break;
                    case 3:
                        elem = (LinearLayout) inflater.inflate(R.layout.sub_item_combobox, null);
                        Spinner spDes = (Spinner) elem.findViewById(R.id.spDesSubItenCombo);
                        List<SubDiagnostico> listSubEventos = data.select(SubDiagnostico.class, new Condition(
                                "idDiagnosticType" + "=" + eventosAjenos.getIdDiagnosticType()));
                        // Slot 0 holds the "select" placeholder and the labels follow shifted by
                        // one. For example, 3 sub-items give an array of length 4 with labels at
                        // indexes 1 to 3. With no sub-items, only the placeholder is shown.
                        String[] listaTipoPunto = new String[listSubEventos.size() + 1];
                        listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
                        // i runs from 1 to size inclusive, so get(i - 1) reads sub-items 0 to size
                        // - 1.
                        for (int i = 1, size = listSubEventos.size() + 1; i < size; i++) {
                            listaTipoPunto[i] = listSubEventos.get(i - 1).getLabelField();
                        }

                        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(),
                                R.layout.spinner_item, listaTipoPunto);
                        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spDes.setAdapter(adapter_state);
                        elem.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setSpSeleccion(spDes);
                        tbCampoItemDiagnostico.addView(elem);
                        break;
                    case 4:
                        elem = (LinearLayout) inflater.inflate(R.layout.sub_item_label, null);
                        TextView txtTitleLabel = (TextView) elem.findViewById(R.id.txtLabelSubItemLabel);
                        elem.setVisibility(View.GONE);
                        txtTitleLabel.setText(subEvent.getTemplateResponse());
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setTxtTitulo(txtTitleLabel);
                        itemForm.setIdSubItem(subEvent.getIdSubDiagnosticType());
                        tbCampoItemDiagnostico.addView(elem);
                        break;
                    case 5:
                        elem = (LinearLayout) inflater.inflate(R.layout.sub_item_month_year, null);
                        LinearLayout lnlCalendario = (LinearLayout) elem.findViewById(R.id.btnCalendarSubItemMont);
                        TextView txtTitle = (TextView) elem.findViewById(R.id.txtFechaSubItemMont);
                        lnlCalendario.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The row position is passed so the calendar result can be tied to
                                // this row. cargarSubItem passes 0 instead.
                                verDialogCalendar(position);
                            }
                        });
                        elem.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setIdSubItem(subEvent.getIdSubDiagnosticType());
                        itemForm.setTxtTitulo(txtTitle);
                        tbCampoItemDiagnostico.addView(elem);
                        break;
                    case 6:
                        elem = (LinearLayout) inflater.inflate(R.layout.item_sub_interval, null);
                        elem.setVisibility(View.GONE);
                        itemForm.setLnlCampo(elem);
                        itemForm.setTipo(tipoDato.name());
                        itemForm.setIdSubItem(subEvent.getIdSubDiagnosticType());
                        tbCampoItemDiagnostico.addView(elem);
                        break;
                    default:
                        break;
                }
            }
        }
        // Added on every call, even when there is no sub-field. This keeps each list index equal
        // to the row position the listeners use.
        mListDiagnosticoItem.add(itemForm);
    }

    /**
     * Metodo para crear lista de resolucion
     *
     * @throws EjecutionDBExcepcion
     */
    private void cargarDatosResolucion(VivaATT_DB data) throws EjecutionDBExcepcion {
        tbCampoItemResolucion.removeAllViews();
        mListResolucionItem = new ArrayList<EntItemForm>();
        mListResolucion = new ArrayList<Resolucion>();
        // The ORDER BY sets the row order. That order becomes each row's position and its index in
        // both resolution lists.
        List<Resolucion> mlistResolution = data.select(Resolucion.class, new Condition(
                "consumptionEntityType" + "='" + TipoFormSimple.MOVIL.name() + "'" + " AND audEnabled" + "=" + 1
                        + " ORDER BY orderField ASC"));

        // cont is passed as position. It matches the index in mListResolucionItem because
        // adicionarItemResolucion always adds exactly one item.
        int cont = 0;
        for (Resolucion resolucion : mlistResolution) {
            adicionarItemResolucion(resolucion, cont, data);
            mListResolucion.add(resolucion);
            cont++;
        }
    }

    /**
     * Adds one resolution row and, when the resolution has an active sub-field, that hidden
     * sub-field. position must match the index in mListResolucion and mListResolucionItem.
     */
    public void adicionarItemResolucion(final Resolucion eventosAjenos, final int position, VivaATT_DB data)
            throws EjecutionDBExcepcion {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
        final TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
        CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
        txtItem.setText(eventosAjenos.getResolutionType());
        cbxOpcion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // -1 is read here as "no diagnostico selected". Only the shown initial value sets
                // it, and any other value enables the id 26 rule below.
                if (positionDiagnosticoSeleccion == -1) {
                    if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
                        if (arg1) {
                            mListResolucionItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                        } else {
                            mListResolucionItem.get(position).getLnlCampo().setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Once a diagnostico is selected, resolution id 26 cannot stay checked. It is
                    // cleared at once, and that clear fires this listener again with false.
                    if (mListResolucion.get(position).getIdResolutionType() != 26l) {
                        if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
                            if (arg1) {
                                mListResolucionItem.get(position).getLnlCampo().setVisibility(View.VISIBLE);
                            } else {
                                mListResolucionItem.get(position).getLnlCampo().setVisibility(View.GONE);
                            }
                        }
                    } else {
                        mListResolucionItem.get(position).getCbxOpcion().setChecked(false);
                    }
                }
            }
        });
        EntItemForm itemForm = new EntItemForm();
        itemForm.setCbxOpcion(cbxOpcion);
        itemForm.setTxtTitulo(txtItem);
        tbCampoItemResolucion.addView(vi);
        // The sub-field is built only for resolutions with an active sub-field. For any other row,
        // getLnlCampo stays unset.
        if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
            LinearLayout elem;
            // The first sub-resolution gives the field type. A combobox lists every sub-resolution
            // of this resolution.
            SubResolucion subEventosAjenos = data.selectFirst(SubResolucion.class, new Condition(
                    "idResolutionType" + "=" + eventosAjenos.getIdResolutionType()));
            TipoSubItem tipoDato = TipoSubItem.valueOf(subEventosAjenos.getTypeField());
            switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[tipoDato.ordinal()]) {
                case 2:
                    elem = (LinearLayout) inflater.inflate(R.layout.sub_item_text, null);
                    EditText edtSubItem = (EditText) elem.findViewById(R.id.edtDesSubItemText);
                    edtSubItem.setHint(eventosAjenos.getResolutionType());
                    elem.setVisibility(View.GONE);
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipoDato.name());
                    itemForm.setEdtDescripcionText(edtSubItem);
                    itemForm.setIdSubItem(subEventosAjenos.getIdSubResolutionType());
                    tbCampoItemResolucion.addView(elem);
                    break;
                case 3:
                    elem = (LinearLayout) inflater.inflate(R.layout.sub_item_combobox, null);
                    Spinner spDes = (Spinner) elem.findViewById(R.id.spDesSubItenCombo);
                    List<SubResolucion> listSubEventos = data.select(SubResolucion.class, new Condition(
                            "idResolutionType" + "=" + eventosAjenos.getIdResolutionType()));
                    String[] listaTipoPunto = new String[listSubEventos.size() + 1];
                    listaTipoPunto[0] = getActivity().getResources().getString(R.string.seleccionar);
                    for (int i = 1, size = listSubEventos.size() + 1; i < size; i++) {
                        listaTipoPunto[i] = listSubEventos.get(i - 1).getLabelField();
                    }

                    ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                            listaTipoPunto);
                    adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spDes.setAdapter(adapter_state);
                    elem.setVisibility(View.GONE);
                    itemForm.setLnlCampo(elem);
                    itemForm.setTipo(tipoDato.name());
                    itemForm.setSpSeleccion(spDes);
                    tbCampoItemResolucion.addView(elem);
                    break;
                default:
                    break;
            }
        }
        // Added on every call so that row positions stay aligned with this list.
        mListResolucionItem.add(itemForm);
    }
}
