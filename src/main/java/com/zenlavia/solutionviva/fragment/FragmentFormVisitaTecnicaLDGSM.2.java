package com.zenlavia.solutionviva.fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.UtilDB;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VisitasLDGSM;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.servicenetwork.MonitorChangeAvion;
import com.zenlavia.solutionviva.util.UtilUsuario;
import java.util.List;

public class FragmentFormVisitaTecnicaLDGSM extends Fragment implements OnListenerChangeMode {

    private View mView;

    private long idTrabajo;

    private Trabajos mTrabajo;
    private Usuarios mUsuario;

    private VisitasLDGSM mVisitasLDGSM;
    private List<Visitas> mListVisita;
    private Visitas mVisitaHis;
    private int enviarHistorialPos;
    /**
     * enviarHistorialPos indexes mListVisita. The chain ends once it reaches
     * enviarHistorialCantidad.
     */
    private int enviarHistorialCantidad;

    private List<Partes_Equipo> mListEquip;
    private List<EventosAjenos> mListEventosAjenos;

    /**
     * Starts at 1 and counts batch send attempts. Only failures increment it.
     */
    private int intentosEnvio = 1;

    /**
     * Bound to the looper of the thread that creates the fragment, so toasts and dialogs run
     * there. It drives the batch send of history visits: only AUDITADO moves to the next visit,
     * and every other outcome stops the chain and adds one to intentosEnvio.
     */
    Handler handlerMensajeHis = new Handler() {
        public void handleMessage(Message msg) {
            // msg.obj must be the name of a TipoMensaje constant. valueOf throws on any other
            // string, and on null.
            String nombreTipo = (String) msg.obj;
            TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
            switch (tipo) {
                case SERVIDOR_CAIDO:
                    Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;
                    break;
                case SIN_INTERNET:
                    Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;
                    break;
                case ENVIADO_ERROR:
                    Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
                    // A session-invalid server message shows the login toast instead of the
                    // dialog, and an empty message shows nothing more.
                    if (!Conexion.MENSAJE_ERROR.equals("Sesi\u00f3n inv\u00e1lida")) {
                        if (!Conexion.MENSAJE_ERROR.equals("")) {
                            UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    }
                    intentosEnvio++;
                    break;
                case SIN_SESSION:
                    Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;
                    break;
                case AUDITADO:
                    Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
                    // Send the next pending visit, or refresh the list when all have been sent
                    enviarHistorialPos++;
                    if (enviarHistorialPos < enviarHistorialCantidad) {
                        enviarHis(mListVisita.get(enviarHistorialPos));
                    } else {
                        actulizarLista();
                    }
                    break;
                case ERROR_TIEMPO:
                    Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
                    intentosEnvio++;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles a single send of mVisitaHis. Only AUDITADO passes true to verDialogGuarHistorial.
     */
    Handler handlerMensajeHisIndividual = new Handler() {
        public void handleMessage(Message msg) {
            String nombreTipo = (String) msg.obj;
            TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
            boolean enviado = false;
            switch (tipo) {
                case SERVIDOR_CAIDO:
                    Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
                    verDialogGuarHistorial(enviado);
                    break;
                case SIN_INTERNET:
                    Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
                    verDialogGuarHistorial(enviado);
                    break;
                case ENVIADO_ERROR:
                    Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
                    if (!Conexion.MENSAJE_ERROR.equals("Sesi\u00f3n inv\u00e1lida")) {
                        if (!Conexion.MENSAJE_ERROR.equals("")) {
                            UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    }
                    // On ENVIADO_ERROR no dialog is shown. The entered data for the visit is
                    // deleted and the reference is dropped.
                    UtilDB.borrarDatosIngresados(getActivity(), mVisitaHis);
                    mVisitaHis = null;
                    break;
                case SIN_SESSION:
                    Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
                    verDialogGuarHistorial(enviado);
                    break;
                case AUDITADO:
                    enviado = true;
                    Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
                    verDialogGuarHistorial(enviado);
                    break;
                case ERROR_TIEMPO:
                    Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
                    verDialogGuarHistorial(enviado);
                    break;
                default:
                    break;
            }
        }
    };

    public static FragmentFormVisitaTecnicaLDGSM newInstance(long idTrabajo) {
        FragmentFormVisitaTecnicaLDGSM f = new FragmentFormVisitaTecnicaLDGSM();
        Bundle b = new Bundle();
        // onActivityCreated reads the id back under this same key.
        b.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_form_visita_tecnica_ld_gsm, container, false);
        initVar();
        // This fragment is passed in as the OnListenerChangeMode listener. initVar runs first, so
        // its fields are set before the monitor starts.
        MonitorChangeAvion.executeMonitorChangeAvion(getActivity(), this);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state, when present, takes precedence over the arguments. getLong returns 0 if the
        // key is absent.
        if (savedInstanceState != null) {
            idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
        } else {
            idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
        }

        VivaATT_DB data = new VivaATT_DB(getActivity());
        try {
            data.connect();

            mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo=" + idTrabajo));
            mVisitasLDGSM = data.selectFirst(VisitasLDGSM.class, new Condition("idTrabajo=" + idTrabajo));
            mUsuario = UtilUsuario.recuperarUsuario(getActivity());

            // Only LD_GSM entries in the RECLAMO category are loaded. Events are sorted by
            // orderField and equipment parts by equipment name.
            mListEventosAjenos = data.select(EventosAjenos.class, new Condition("consumption_entity_type='" + TipoFormSimple.LD_GSM.name() + "' AND category='RECLAMO'  ORDER BY orderField ASC"));
            mListEquip = data.select(Partes_Equipo.class, new Condition("consumption_entity_type='" + TipoFormSimple.LD_GSM.name() + "' AND category='RECLAMO' ORDER BY equipment ASC"));

            // The events and equipment lists queried above must be filled before these loaders
            // run.
            cargarDatosGenerales();
            cargarDatosFallas(data);
            cargarDatosEventosAjenos(data);
            cargarDatosParteEquipo();

            // The draft is loaded only for jobs saved as a draft, and only after all base data is
            // in place.
            if (mTrabajo.isGuardadoBorrador()) {
                cargarBorrador(data);
            }

            // The connection is closed before setUpViews, so the views work from data already in
            // memory.
            data.close();
            setUpViews();
        } catch (EjecutionDBExcepcion eBP) {
            eBP.printStackTrace();
        }
    }
}
