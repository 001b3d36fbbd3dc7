/*
 * Lists the visits of one job, read from the local database, as rows showing the date, the joined
 * names of the linked non-system failures and a sent or pending state. The job id lives in a
 * static field set through setlistenerFirma and is also kept in the saved instance state. Tapping
 * a row opens a detail dialog; confirming sends that visit through SendVisitVsatLdHistorial. The
 * send outcome comes back as a Message to handlerMensajeHis, which shows a toast and rebuilds the
 * list.
 */
package com.zenlavia.solutionviva;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.RelEventosAjenosVisitas;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogDetalleHistorial;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerEnviarFormHis;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitVsatLdHistorial;

import java.util.List;

public class ActivityListaVisita extends SherlockActivity {

	/**
	 * Static, so it is shared by every instance and must hold the wanted job before this activity
	 * is created.
	 */
	private static long id_Trabajo;
	private View mView;
	private LinearLayout lnlCampoListaItem;
	private OnListenerEnviarFormHis mListenerEnviarFormHis;
	private DialogDetalleHistorial dlgHis;
	private OnListenerTrabajoEnviado mEnviadoHis;
	private Trabajos mTrabajo;

	public static void setlistenerFirma(long idTrabajo) {
		id_Trabajo = idTrabajo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Falls back to the current static value when the bundle lacks the key.
			id_Trabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO, id_Trabajo);
		}
		// Set before cargar calls setContentView, so the inflated layout gets this theme.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#414244")));
		cargar();
	}

	/**
	 * initVar needs mView, so inflating and setting the content must come first.
	 */
	public void cargar() {
		mView = this.getLayoutInflater().inflate(
				R.layout.actvity_lista_visita, null);
		this.setContentView(mView);
		initVar();
		cargarDatoItem();
	}

	public void initVar() {
		lnlCampoListaItem = (LinearLayout) mView
		.findViewById(R.id.lnlCampoItemsActListaVist);

	}

	private void cargarDatoItem() {
		// Cleared first because the handler calls this method again after each send; without it
		// rows would be duplicated.
		lnlCampoListaItem.removeAllViews();
		VivaATT_DB data = new VivaATT_DB(this);
		try {
			data.connect();
			List<Visitas> mVisitas = data.select(Visitas.class, new Condition("idTrabajo="+id_Trabajo));
			// Kept for enviarHis, which picks the send variant from this job's form type.
			mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo="+id_Trabajo));
			int cont=0;
			for (final Visitas visita : mVisitas) {
				lnlCampoListaItem.addView(adicionarItem(data, visita, cont));
				cont++;
			}
			data.close();

		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the caller's open connection, so it must run between connect and close in
	 * cargarDatoItem.
	 */
	public LinearLayout adicionarItem(VivaATT_DB data, final Visitas visita, int position ) throws EjecutionDBExcepcion {
		final LayoutInflater inflater = (LayoutInflater) ActivityListaVisita.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final LinearLayout vi = (LinearLayout) inflater.inflate(R.layout.item_visita_anterior, null);
		TextView txtFecha = (TextView) vi.findViewById(R.id.txtFechaItemVisitAnt);
		TextView txtEventoAjeno = (TextView) vi.findViewById(R.id.txtEventoAjenoItemVisitAnt);
		TextView txtEstado = (TextView) vi.findViewById(R.id.txtUbicacionItemVisitAnt);
		ImageView imgEstado = (ImageView) vi.findViewById(R.id.imgEstadoItemVisitAnt);
		List<RelEventosAjenosVisitas> mListEventosAjenosVisitas = data.select(RelEventosAjenosVisitas.class, 
				new Condition("idTrabajo="+id_Trabajo+" AND idVisitaEspera="+visita.getIdVisita()));
		String mensaje = "";
		for (RelEventosAjenosVisitas rel : mListEventosAjenosVisitas) {
			EventosAjenos eventoAjeno = data.selectFirst(EventosAjenos.class, new Condition("id_non_system_failure="+rel.getIdEventoAjeno()));
			// Each name adds a leading space and a trailing ", "; for names A and B the text
			// becomes " A,  B, ".
			mensaje+= " "+eventoAjeno.getNon_system_failure()+", ";					
		}
		// Strips the last ", " (" A,  B, " becomes " A,  B"); the guard skips visits with no
		// linked failures, where substring would get a negative end.
		if(mensaje.length()>0){
			mensaje = mensaje.substring(0,mensaje.length()-2);
		}
		txtFecha.setText(visita.getFechaVisita());
		txtEventoAjeno.setText(mensaje);
		if(!visita.isEnviadoWS()){
			txtEstado.setText("Pendiente");
			// Only pending rows get the red circle; sent rows keep the layout's image.
			imgEstado.setImageDrawable(getResources().getDrawable(R.drawable.ic_circle_red));
		}else{
			txtEstado.setText("Enviado");
		}
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verDialogDetalle(visita);
			}
		});

		return vi;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The home arrow enabled in onCreate closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong(Conexion.str_ID_TRABAJO, id_Trabajo);
		super.onSaveInstanceState(outState);
	}

	private void verDialogDetalle(final Visitas visita) {
		// A new listener per tap; it closes the dialog and sends only when the user chose to send.
		mListenerEnviarFormHis = new OnListenerEnviarFormHis() {
			@Override
			public void onEnviar(boolean enviar) {
				dlgHis.cancel();
				mListenerEnviarFormHis = null;
				if (enviar) {
					enviarHis(visita);
				}
			}
		};
		dlgHis = new DialogDetalleHistorial(this,
				visita.getIdVisita(), mListenerEnviarFormHis);
		dlgHis.show();
	}

	public void enviarHis(final Visitas visitas) {
		// The callback only posts the result name to handlerMensajeHis, so the toast and the list
		// reload run on the thread that created the Handler.
		mEnviadoHis = new OnListenerTrabajoEnviado() {

			@Override
			public void onEnviado(TipoMensaje tipo) {
				Message message = new Message();
				message.obj = tipo.name();
				handlerMensajeHis.sendMessage(message);
				mEnviadoHis = null;
			}

		};
		SendVisitVsatLdHistorial enviar = new SendVisitVsatLdHistorial();
		// The sender is reset, given the activity and its visit variables, and only then started.
		enviar.reset();
		enviar.setActivity(this);
		// valueOf throws if the stored form name matches no constant; any other form type leaves
		// the visit variables unset but is still sent.
		TipoFormulario tipo = TipoFormulario.valueOf(mTrabajo.getNameTipoForm());
		switch (tipo) {
		case VSAT_LD_VISITA_TECNICA:
			Log.i("VSAT_LD", "ok");
			// The last argument is true for the VSAT LD form and false for the LD GSM form.
			enviar.setVariablesIntalacion(visitas.getIdVisita(), visitas.getIdTrabajo(), true);				
			break;
		case LD_GSM_VISITA_TECNICA:
			Log.i("LD_GSM", "ok");				
			enviar.setVariablesIntalacion(visitas.getIdVisita(), visitas.getIdTrabajo(), false);
			break;
		default:
			break;
		}
		enviar.executeEnvio(this, mEnviadoHis);
	}

	Handler handlerMensajeHis = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final String str_tipo = (String) msg.obj;
			// The message carries the enum name, turned back into the constant here.
			TipoMensaje tipo = TipoMensaje.valueOf(str_tipo);
			switch (tipo) {
			case SERVIDOR_CAIDO:
				Toast.makeText(ActivityListaVisita.this, R.string.servidor_caido, Toast.LENGTH_SHORT).show();
				break;
			case SIN_INTERNET:
				Toast.makeText(ActivityListaVisita.this, R.string.sin_internet, Toast.LENGTH_SHORT).show();
				break;
			case ENVIADO_ERROR:
				Toast.makeText(ActivityListaVisita.this, R.string.error_enviar, Toast.LENGTH_SHORT).show();
				// When the shared error text is this session message, the login screen is opened
				// as well.
				if (Conexion.MENSAJE_ERROR.equals("Sesi\u00f3n inv\u00e1lida")) {
					Toast.makeText(ActivityListaVisita.this, R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ActivityListaVisita.this, ActvityLogin.class);
					startActivity(intent);							
				}							
				break;
			case SIN_SESSION:
				Toast.makeText(ActivityListaVisita.this, R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				break;
			case AUDITADO:
				Toast.makeText(ActivityListaVisita.this, R.string.informe_enviado, Toast.LENGTH_SHORT).show();												
				break;
			case ERROR_TIEMPO:
				Toast.makeText(ActivityListaVisita.this, R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Every outcome reloads the rows, so a visit marked as sent in the database shows its
			// new state.
			cargarDatoItem();
		}
	};

}
