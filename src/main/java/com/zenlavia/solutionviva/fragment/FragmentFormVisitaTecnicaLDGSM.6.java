package com.zenlavia.solutionviva.fragment;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.FotografiasVisitasAnteriores;
import com.zenlavia.solutionviva.database.RelEventosAjenosVisitas;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjenosVisitas;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This fragment handles the technical visit form for LD GSM jobs: its photo gallery, the save or
 * send dialogs, and storing a rejected or waiting visit with its external events.
 */
public class FragmentFormVisitaTecnicaLDGSM extends Fragment implements OnListenerChangeMode {

    private static int[] $SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem;

    private List<EventosAjenos> mListEventosAjenos;
    private List<EntItemForm> mListEventosAjenosItems;
    private Trabajos mTrabajo;
    private VisitasLDGSM mVisitasLDGSM;

    private TextView txtLongitudEspera, txtLatitudEspera;
    private Spinner spTipoFirma;
    private Visitas mVisitaHis;

    private OnListenerImagenes mListenerImagenes;
    private DialogImagen dglFotos;
    private Gallery glFotografias;
    private File[] imagenes;
    List<String> listEliminarfoto;
    private CheckBox cbxClienteActual;
    private EditText edtNombreCliente, edtCiCliente, edtCorreoCliente;
    private Bitmap bmFirmaCliente;
    private boolean blnFirma;
    private List<File> ruta_imagenes;
    private List<PathCommet> listaRutaImagenes;
    private int intentosEnvio = 1;

    private DialogInformacion dlgInf;
    private OnListenerDialogInf mDialogInf;

    public void verDialogGuar(final boolean finalizar, final boolean borrador,
            String mensaje, final boolean sinInternet) {
        mDialogInf = new OnListenerDialogInf() {
            @Override
            public void onCancelar(boolean accion) {
                dlgInf.cancel();
                mDialogInf = null;
                if (accion == true) {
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
        boolean verGuardar = true;
        String mensajeActual = "Enviar los datos ingresados";
        Log.e("intentosEnvio", "" + intentosEnvio);
        // intentosEnvio starts at 1. Once it is above 3, the caller's message replaces the default
        // text and the save flag is cleared.
        if (intentosEnvio > 3) {
            verGuardar = false;
            mensajeActual = mensaje;
        }
        // Without a connection the save flag is also cleared, whatever the attempt count.
        if (VerificarInternet.verificaConexion(getActivity(), true) == false) {
            verGuardar = false;
        }
        dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString(R.string.opcion), mensajeActual,
                getActivity().getResources().getString(R.string.guardar), getActivity().getResources()
                .getString(R.string.enviar), sinInternet == false ? true : false, mDialogInf, verGuardar);
        dlgInf.show();
    }

    public void verDialogEjecutarAccion(final boolean finalizar, final boolean borrador,
            String mensaje, boolean sinInternet, final boolean tipoGuardado) {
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
                // tipoGuardado true sends, after the speed check. Otherwise the data is saved
                // locally with enviarWS false.
                if (tipoGuardado == true) {
                    verificarEnvio(finalizar, borrador, true);
                } else {
                    guardarDatos_DB(finalizar, borrador, false);
                }
            }
        };
        dlgInf = new DialogInformacion(getActivity(), getActivity().getResources().getString(R.string.opcion), mensaje,
                getActivity().getResources().getString(R.string.no), getActivity().getResources()
                .getString(R.string.si), false, mDialogInf, false);
        dlgInf.show();
    }

    OnListenerDialogInf mListenerDialogInf;

    public void verificarEnvio(final boolean finalizar, final boolean borrador, final boolean enviarWS) {
        // On a slow connection the user must confirm before sending. Both branches save with
        // enviarWS true.
        if (!Connectivity.isConnectedFast(getActivity())) {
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
            dlgInf = new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar", false, mListenerDialogInf, false);
            dlgInf.show();
        } else {
            guardarDatos_DB(finalizar, borrador, true);
        }
    }

    public void guardarDatos_DB(boolean finalizado, boolean borrador, boolean enviarWS) {
        Log.i("met guardarDatosDB", "" + finalizado + " " + borrador);
        VivaATT_DB data = new VivaATT_DB(getActivity());
        try {
            data.connect();
            // finalizado selects the path. The finished-visit save takes true, and the rejected or
            // waiting visit, written by guradarVisitRechazado, takes false.
            if (finalizado) {
                guardarFinalizadoVisit(data, borrador, enviarWS);
            } else {
                guradarVisitRechazado(data, borrador, enviarWS);
            }
            data.close();
        } catch (EjecutionDBExcepcion e) {
            e.printStackTrace();
        }
    }

    /**
     * Only existing files are added. ruta_imagenes and listaRutaImagenes grow together and must
     * stay the same length.
     */
    public void setRutaFoto(String rutaFoto) {
        File file = new File(rutaFoto);
        if (file.exists()) {
            ruta_imagenes.add(file);
            PathCommet pathCommet = new PathCommet();
            pathCommet.setPathImage(rutaFoto);
            pathCommet.setComment("");
            listaRutaImagenes.add(pathCommet);
            cargarGaleriaAmbiente();
        }
    }

    public void cargarGaleriaAmbiente() {
        // The array and adapter are rebuilt on every call, so the gallery always mirrors
        // ruta_imagenes.
        imagenes = new File[ruta_imagenes.size()];

        for (int i = 0; i < ruta_imagenes.size(); i++) {
            imagenes[i] = ruta_imagenes.get(i);
        }
        glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
        glFotografias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                verDialogImagen(position);
            }
        });
    }

    public void verDialogImagen(int position) {
        mListenerImagenes = new OnListenerImagenes() {
            @Override
            public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommets, boolean isChange) {
                boolean eliminarFoto;
                // Paths no longer present in the dialog are queued for deletion
                for (PathCommet ruta : listaRutaImagenes) {
                    eliminarFoto = true;
                    for (File f : imagenesNuevas) {
                        if (ruta.getPathImage().equals(f.getAbsolutePath())) {
                            eliminarFoto = false;
                        }
                    }
                    if (eliminarFoto) {
                        listEliminarfoto.add(ruta.getPathImage());
                    }
                }
                imagenes = new File[imagenesNuevas.length];
                imagenes = imagenesNuevas;
                // The lists are rebuilt from the dialog result in its order, so comments on the
                // kept photos are reset to empty.
                ruta_imagenes = new ArrayList<File>();
                listaRutaImagenes = new ArrayList<PathCommet>();
                PathCommet pathCommet;
                for (int i = 0, dim = imagenesNuevas.length; i < dim; i++) {
                    ruta_imagenes.add(imagenes[i]);
                    pathCommet = new PathCommet();
                    pathCommet.setComment("");
                    pathCommet.setPathImage(imagenes[i].getAbsolutePath());
                    listaRutaImagenes.add(pathCommet);
                }
                dglFotos.cancel();
                // The gallery is reloaded before the queued files are deleted, so it never points
                // at removed files.
                cargarGaleriaAmbiente();
                eliminarFotos();
                mListenerImagenes = null;
            }

            @Override
            public void onCerrar(boolean isChange) {
                dglFotos.cancel();
                mListenerImagenes = null;
            }
        };
        dglFotos = new DialogImagen(getActivity(), imagenes, position, mListenerImagenes, true, listaRutaImagenes, false);
        dglFotos.show();
    }

    public void eliminarFotos() {
        if (!listEliminarfoto.isEmpty()) {
            VivaATT_DB data = new VivaATT_DB(getActivity());
            try {
                data.connect();
                for (String ruta : listEliminarfoto) {
                    // The file is deleted only when a photo row for this job and path exists.
                    // Files without a row stay on disk.
                    Fotografias foto = data.selectFirst(Fotografias.class,
                            new Condition("idTrab=" + mTrabajo.getId_trabajo() + " AND rutaFoto=" + DatabaseUtils.sqlEscapeString(ruta)));
                    if (foto != null) {
                        Log.i("foto", foto.toString());
                        data.delete(Fotografias.class,
                                new Condition("idTrab=" + mTrabajo.getId_trabajo() + " AND rutaFoto=" + DatabaseUtils.sqlEscapeString(ruta)));
                        File file = new File(ruta);
                        file.delete();
                    }
                }
                data.close();
            } catch (EjecutionDBExcepcion e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores one waiting-visit photo row per listed path for the visit idVisita.
     */
    public void guardarFotosVisitaEspera(VivaATT_DB data, boolean borrador, String fecha,
            long idVisita) throws EjecutionDBExcepcion {
        FotografiasVisitasAnteriores foto_anterior;
        for (PathCommet ruta : listaRutaImagenes) {
            FotografiasVisitasAnteriores foto = new FotografiasVisitasAnteriores();
            foto.setIdForm(mVisitasLDGSM.getIdVisitaLdGsm());
            foto.setIdTrab(mTrabajo.getId_trabajo());
            foto.setRutaFoto(ruta.getComment());
            foto.setIdVisitaEspera(idVisita);
            File file = new File(ruta.getPathImage());
            // Paths whose file no longer exists get no row at all.
            if (file.exists()) {
                foto.setTipoForm(TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal());
                // The mobile code is file name, form ordinal and job id. For example, IMG_1.jpg
                // with ordinal 3 and job 42 gives "IMG_1.jpg_3_42". Because the enum ordinal is
                // stored, reordering TipoFormulario changes the codes.
                foto.setMobileCode(file.getName() + "_"
                        + TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal() + "_"
                        + mTrabajo.getId_trabajo());
                foto.setNomFoto(file.getName());
                foto.setFecha(fecha);
                // A row for the same form type, form, job, path and waiting visit is not inserted
                // again, so saving twice keeps one row per photo.
                foto_anterior = data.selectFirst(FotografiasVisitasAnteriores.class,
                        new Condition("tipoForm=" + TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal()
                                + " AND idForm=" + mVisitasLDGSM.getIdVisitaLdGsm() + " AND idTrab="
                                + mTrabajo.getId_trabajo() + " AND rutaFoto=" + DatabaseUtils.sqlEscapeString(ruta.getPathImage())
                                + " AND idVisitaEspera=" + idVisita));
                if (foto_anterior == null) {
                    data.insert(foto);
                }
            }
            Log.i("foto", foto.toString());
        }
    }

    public void guardarFotos(VivaATT_DB data, boolean borrador) throws EjecutionDBExcepcion {
        Fotografias foto, foto_anterior;
        for (PathCommet ruta : listaRutaImagenes) {
            foto = new Fotografias();
            foto.setIdForm(mVisitasLDGSM.getIdVisitaLdGsm());
            foto.setIdTrab(mTrabajo.getId_trabajo());
            foto.setRutaFoto(ruta.getPathImage());
            File file = new File(ruta.getPathImage());
            if (file.exists()) {
                foto.setTipoForm(TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal());
                foto.setMobileCode(file.getName() + "_"
                        + TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal() + "_"
                        + mTrabajo.getId_trabajo());
                foto.setNomFoto(file.getName());
                // Same duplicate rule as for waiting-visit photos, but without the visit id. A
                // photo is stored once per form and job.
                foto_anterior = data.selectFirst(Fotografias.class,
                        new Condition("tipoForm=" + TipoFormulario.LD_GSM_VISITA_TECNICA.ordinal()
                                + " AND idForm=" + mVisitasLDGSM.getIdVisitaLdGsm() + " AND idTrab="
                                + mTrabajo.getId_trabajo() + " AND rutaFoto=" + DatabaseUtils.sqlEscapeString(ruta.getPathImage())));
                if (foto_anterior == null) {
                    data.insert(foto);
                }
            }
            Log.i("foto", foto.toString());
        }
    }

    private void guradarVisitRechazado(VivaATT_DB data, boolean borrador, boolean enviarWS)
            throws EjecutionDBExcepcion {
        Visitas visita;
        int cont = 0;
        String fecha = UtilFecha.fechaActual();
        visita = new Visitas();
        visita.setFechaVisita(fecha);
        visita.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
        visita.setLatitud(txtLatitudEspera.getText().toString());
        visita.setLongitud(txtLongitudEspera.getText().toString());
        // The spinner item is compared with the "no aplica" string. Any other choice takes the
        // client data from the form.
        if (!spTipoFirma.getSelectedItem().equals(getResources().getString(R.string.no_aplica))) {
            visita.setClienteActual(cbxClienteActual.isChecked());
            visita.setNombreCliente(edtNombreCliente.getText().toString());
            visita.setCiCliente(edtCiCliente.getText().toString());
            visita.setCorreoCliente(edtCorreoCliente.getText().toString());
            // With a captured signature the bitmap is stored. Otherwise the spinner text is kept
            // as the reason for having no signature.
            if (blnFirma) {
                visita.setFirmaCliente(true);
                visita.setBmFirmaCliente(bmFirmaCliente);
            } else {
                visita.setFirmaCliente(false);
                visita.setDesFirma(spTipoFirma.getSelectedItem().toString());
            }
        } else {
            // With "no aplica", the client is taken to be the current one, named from the job,
            // with blank CI and email.
            visita.setDesFirma(spTipoFirma.getSelectedItem().toString());
            visita.setClienteActual(true);
            visita.setNombreCliente(mTrabajo.getCustomerName());
            visita.setCiCliente("");
            visita.setCorreoCliente("");
        }
        data.insert(visita);
        visita = data.select(Visitas.class,
                new Condition("idTrabajo=" + mVisitasLDGSM.getIdTrabajo() + " ORDER BY idVisita DESC ")).get(0);
        mVisitaHis = visita;
        Log.i("creado", "" + mVisitaHis.getIdVisita());
        // Photos are attached to the new visit id, so they must be saved after the read-back.
        guardarFotosVisitaEspera(data, borrador, fecha, visita.getIdVisita());
        // cont indexes mListEventosAjenos in step with the form items and is incremented for every
        // item, checked or not. Both lists must therefore have the same order and at least the
        // same length.
        for (EntItemForm item : mListEventosAjenosItems) {
            if (item.getCbxOpcion().isChecked()) {
                EventosAjenos eventoAjeno = mListEventosAjenos.get(cont);
                RelEventosAjenosVisitas rel = new RelEventosAjenosVisitas();
                rel.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
                rel.setIdTrabajo(mVisitasLDGSM.getIdTrabajo());
                rel.setFecha(fecha);
                rel.setIdVisitaEspera(visita.getIdVisita());
                if (eventoAjeno.isOtherField()) {
                    TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
                    RelSubTipoEventoAjenosVisitas relSubTipoeventoAjeno = new RelSubTipoEventoAjenosVisitas();
                    // 2: free-text sub item, 3: sub item chosen from a spinner
                    switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[subItem.ordinal()]) {
                        case 2:
                            relSubTipoeventoAjeno.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
                            relSubTipoeventoAjeno.setIdTrabajo(mTrabajo.getId_trabajo());
                            relSubTipoeventoAjeno.setLabelField(item.getEdtDescripcionText().getText().toString());
                            relSubTipoeventoAjeno.setIdSubEventoAjeno(item.getIdSubItem());
                            relSubTipoeventoAjeno.setFecha(fecha);
                            relSubTipoeventoAjeno.setIdVisitaEspera(visita.getIdVisita());
                            data.insert(relSubTipoeventoAjeno);
                            break;
                        case 3:
                            relSubTipoeventoAjeno.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
                            relSubTipoeventoAjeno.setIdTrabajo(mTrabajo.getId_trabajo());
                            relSubTipoeventoAjeno.setLabelField(item.getSpSeleccion()
                                    .getSelectedItem()
                                    .toString());
                            // The spinner only shows the label, so the sub event id is looked up
                            // by label text together with the parent event id.
                            SubEventosAjenos subEventoItem = data.selectFirst(SubEventosAjenos.class,
                                    new Condition("labelField=" + DatabaseUtils.sqlEscapeString(item.getSpSeleccion()
                                            .getSelectedItem()
                                            .toString()) + " AND idNonSystemFailure=" + eventoAjeno.getId_non_system_failure()));
                            relSubTipoeventoAjeno.setIdSubEventoAjeno(subEventoItem.getIdSubNonServiceFailure());
                            relSubTipoeventoAjeno.setFecha(fecha);
                            relSubTipoeventoAjeno.setIdVisitaEspera(visita.getIdVisita());
                            data.insert(relSubTipoeventoAjeno);
                            break;
                        default:
                            break;
                    }
                }
                // The parent relation is written after any sub-item row and only for checked
                // items. Unchecked items write nothing.
                data.insert(rel);
            }
            cont++;
        }
        // Runs only after every row for this visit has been inserted.
        enviarFormRechazado(visita);
    }

}
