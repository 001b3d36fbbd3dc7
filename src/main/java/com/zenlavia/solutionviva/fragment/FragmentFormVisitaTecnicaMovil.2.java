package com.zenlavia.solutionviva.fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.servicenetwork.MonitorChangeAvion;
import com.zenlavia.solutionviva.util.UtilUsuario;

public class FragmentFormVisitaTecnicaMovil extends Fragment implements OnListenerChangeMode{

	private View mView;
	private long idTrabajo;
	private Trabajos mTrabajo;
	private VisitasMovil mVisitaMovil;
	private Usuarios mUsuario;
	private boolean datosMedidos2G;
	private int intentosEnvio = 1;
	
	private OnListenerTrabajoEnviado mAuditoriaEnviado;
	
	/**
	 * The id is stored under Conexion.str_ID_TRABAJO, the key onActivityCreated reads back.
	 */
	public static FragmentFormVisitaTecnicaMovil newInstance(long id_averia){
		FragmentFormVisitaTecnicaMovil fragment = new FragmentFormVisitaTecnicaMovil();
		Bundle args = new Bundle();
		args.putLong(Conexion.str_ID_TRABAJO, id_averia);
		fragment.setArguments(args);				
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mView = inflater.inflate(R.layout.fragment_form_visita_tecnica_movil, container, false);
		
		initVar();
		MonitorChangeAvion.executeMonitorChangeAvion(getActivity(), this);		
		return mView;
	}

	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A saved id takes precedence over the one passed to newInstance, under the same key.
		if(savedInstanceState != null){
			idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
		}else{
			idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
		}


		VivaATT_DB data = new VivaATT_DB(getActivity());
		try{
			data.connect();
			
			mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo=" + idTrabajo));
			
			mVisitaMovil = data.selectFirst(VisitasMovil.class, new Condition("idTrabajo=" + idTrabajo));
			mUsuario = UtilUsuario.recuperarUsuario(getActivity());
			
			datosMedidos2G = false;
			
			cargarDatoTipoSen();
			
			cargarDatosGenerales();
			cargarDatosFallas(data);
			cargarDatosEventosAjenos(data);
			cargarDatosResolucion(data);	
			cargarDatosDiagnostico(data);
			
			llenarTipoFirmaRechazado();
			
			// The draft is loaded only after all catalogs are filled, while the connection is
			// still open.
			if (mTrabajo.isGuardadoBorrador()) {
				cargarBorrador(data);
			}
			
			// Views are set up only after the connection is closed, and only if no query failed.
			data.close();
			setUpViews(); 
			
		}catch(EjecutionDBExcepcion e){
			e.printStackTrace();
		}
		
	}
	
	Handler handlerMensaje = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String mensaje = (String) msg.obj;			
			// msg.obj must be a String that exactly matches a TipoMensaje constant name, or
			// valueOf throws IllegalArgumentException.
			TipoMensaje tipo = TipoMensaje.valueOf(mensaje);
			
			switch (tipo) {
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
				// The sent listener is optional, so it is notified only when one has been set.
				if (mAuditoriaEnviado != null) mAuditoriaEnviado.onEnviado(tipo);
				Log.i("TIPO", mensaje);
				
				actualizar();
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
				// The "Sesión inválida" message shows the login toast instead of a dialog, and an
				// empty message shows no dialog.
				if (!Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
					}
				} else {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				}
				// Every failure case increments the attempt count, which starts at 1; only
				// AUDITADO leaves it unchanged.
				intentosEnvio++;
				break;
			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case ERROR_TIEMPO:
				Toast.makeText(getActivity(), R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				intentosEnvio++;
				break;
			}
			
		}
	};


}
