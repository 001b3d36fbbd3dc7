/*
 * Shows a list of request-check forms by placing a FragmentListExpandRequestCheck in
 * content_frame, filtered by the current typeForm. On creation it reads classifier flags from the
 * launching intent or from saved state. If actualizar_tab is set, it first downloads classifiers,
 * and handlerMensajeClasificadores rebuilds the list when the result arrives; otherwise it shows
 * the list at once. The action bar offers create (a dialog that inserts a Trabajos row, then a
 * linked LteVerify row), refresh (RequestUpdate, then the same classifier download), map and
 * login. Errors are passed through the static Conexion.MENSAJE_ERROR.
 */
package com.zenlavia.solutionviva;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.zenlavia.solutionviva.database.LteVerify;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.dao.DaoLteVerify;
import com.zenlavia.solutionviva.database.dao.DaoTrabajo;
import com.zenlavia.solutionviva.dialog.DialogCreateForm;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerClasificadoresActualizado;
import com.zenlavia.solutionviva.listener.OnListenerCreateForm;
import com.zenlavia.solutionviva.listener.OnListenerUsuario;
import com.zenlavia.solutionviva.mod.fragment.checkf.FragmentListExpandRequestCheck;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.Sesion;
import com.zenlavia.solutionviva.propuestamap.ActivityMap;
import com.zenlavia.solutionviva.request.DescargarClasificadores;
import com.zenlavia.solutionviva.request.RequestUpdate;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilUsuario;

/**
 * Muestra Listado de Request Check
 * 
 *
 */
public class ActivityRequestCheck extends SherlockFragmentActivity {
	
	/**
	 * When true, the classifiers flagged in actulizar_clasificadores_array are downloaded before
	 * the list is shown; kept across recreation in onSaveInstanceState.
	 */
	private boolean actualizar_tab;
	private boolean actualizarTab;
	private boolean[] listActualizarCla;
	/**
	 * Update URL built by verificarActualizaciones from Conexion.UPDATES and the last update date.
	 */
	private String urlCondition;

	private OnListenerUsuario mListenerUsuario;
	
	/**
	 * Message object reused for each result that is posted to puente.
	 */
	private Message msg;
	private DialogInformacion dlgInf;
	private OnListenerDialogInf mDialogInf;
	/**
	 * Filter passed to FragmentListExpandRequestCheck.newInstance; it is "" on a fresh launch and
	 * is saved under the key "typeForm".
	 */
	private String typeForm;
	private FragmentListExpandRequestCheck mFragmentListExpandRequestCheck;
	private DialogCreateForm mDialogCreateForm;
	private OnListenerCreateForm mListenerCreateForm;
	/**
	 * Per-classifier flags handed to DescargarClasificadores; replaced by the server's list after
	 * a refresh.
	 */
	private boolean[] actulizar_clasificadores_array;
	private OnListenerClasificadoresActualizado mListenerClasificadores;

	/**
	 * Receives the TipoMensaje name as a String, not the enum, and converts it back with valueOf,
	 * which throws IllegalArgumentException on an unknown name. Every case except the version
	 * error rebuilds the list, so the fragment appears only after the download finishes.
	 */
	Handler handlerMensajeClasificadores = new Handler(){
		public void handleMessage(Message msg) {
			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			switch (tipo) {
			case GUARDADO:
				Toast.makeText(getApplicationContext(), R.string.actualizacion_existosa, Toast.LENGTH_SHORT).show();
				// Only a successful save records the update date; failures still reload the list
				// from local data.
				actualizarFechaActualizacion();
				loadData(typeForm);

				break;
			case SERVIDOR_CAIDO:
				Toast.makeText(getApplicationContext(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
				loadData(typeForm);

				break;
			case SIN_INTERNET:
				Toast.makeText(getApplicationContext(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
				loadData(typeForm);

				break;
			case ENVIADO_ERROR:
				// For an invalid session this shows the login toast, then falls through to
				// loadData below.
				if (Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					Toast.makeText(getApplicationContext(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
				} else {
					boolean presencia = Conexion.MENSAJE_ERROR.contains("versión");
					if (presencia) {
						Toast.makeText(getApplicationContext(), Conexion.MENSAJE_ERROR, Toast.LENGTH_SHORT).show();
						// verDialogUpdate reads MENSAJE_ERROR into the dialog, so the error is
						// cleared only afterwards. The break skips loadData, so the list is not
						// rebuilt in this case.
						verDialogUpdate();
						Conexion.MENSAJE_ERROR = "";
						break;
					}
				}
				loadData(typeForm);
				break;
			case CANCELADO:
				loadData(typeForm);
				break;
			}
		}
	};
	
	
	/**
	 * Unlike handlerMensajeClasificadores, this handler gets the TipoMensaje enum itself in
	 * msg.obj. It only shows toasts and never reloads the list; other types are ignored.
	 */
	private Handler puente = new Handler() {
		public void handleMessage(Message msg) {
			TipoMensaje tipoMensaje = (TipoMensaje) msg.obj;
			switch (tipoMensaje) {
			
			case SERVIDOR_CAIDO:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.servidor_caido), Toast.LENGTH_SHORT).show();
				break;
			case SIN_INTERNET:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.sin_internet), Toast.LENGTH_SHORT).show();
				break;
			case REVISAR_DATOS:
				// Shows the server's own error text instead of a string resource.
				Toast.makeText(getApplicationContext(), Conexion.MENSAJE_ERROR, Toast.LENGTH_SHORT).show();
				break;
			case SIN_SESSION:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.debe_iniciar_sesion), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#414244")));
		setContentView(R.layout.content_frame);

		if (savedInstanceState == null) {
			// On a fresh launch the intent must carry extras, or getExtras() returns null and this
			// line fails.
			actulizar_clasificadores_array = getIntent().getExtras().getBooleanArray(Conexion.str_ACTUALIZAR_CLASIFICADORES_ARRAY);
			actualizar_tab = getIntent().getExtras().getBoolean(Conexion.str_ACTUALIZAR_TAB);
		} else {
			actulizar_clasificadores_array = savedInstanceState.getBooleanArray(Conexion.str_ACTUALIZAR_CLASIFICADORES_ARRAY);
			actualizar_tab = savedInstanceState.getBoolean(Conexion.str_ACTUALIZAR_TAB);
		}
		
		// When state is restored, the key is present because onSaveInstanceState always writes it.
		typeForm = savedInstanceState == null ? "" : savedInstanceState.getString("typeForm");
		if(actualizar_tab)
			actualizarClasificadores();
		else
			loadData(typeForm);

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves exactly what onCreate restores, so a rotation does not download the classifiers
		// again.
		outState.putBooleanArray(Conexion.str_ACTUALIZAR_CLASIFICADORES_ARRAY, actulizar_clasificadores_array);
		outState.putBoolean(Conexion.str_ACTUALIZAR_TAB, actualizar_tab);
		outState.putString("typeForm", typeForm);
	}

	/**
	 * Downloads the classifiers flagged in actulizar_clasificadores_array. The list is rebuilt on
	 * GUARDADO, SERVIDOR_CAIDO, SIN_INTERNET, CANCELADO or an ENVIADO_ERROR without "versión".
	 */
	public void actualizarClasificadores() {
		// Refreshes the static session id before the download, which runs with it.
		Conexion.ID_SESSION_USUARIO = UtilUsuario.recuperarIdSession(this);
		
		if (actualizar_tab) {
			mListenerClasificadores = new OnListenerClasificadoresActualizado() {
				@Override
				public void onActualizado(TipoMensaje tipo) {
					// Sends the type's name through the handler so the toasts and fragment work
					// run on the handler's looper.
					Message message = new Message();
					message.obj = tipo.name();
					handlerMensajeClasificadores.sendMessage(message);
				}
			};

			DescargarClasificadores descargarClasificadores = new DescargarClasificadores();
			descargarClasificadores.setListActualizar(actulizar_clasificadores_array, this);
			descargarClasificadores.updateAllSorter(this, mListenerClasificadores);
		} else {
			// Resets the filter to "", unlike onCreate, which passes the saved typeForm.
			loadData("");
		}

	}

	
	public void loadData(String data){
		typeForm = data;
		mFragmentListExpandRequestCheck = FragmentListExpandRequestCheck.newInstance(typeForm);
		// commitAllowingStateLoss lets this run from handler callbacks that arrive after
		// onSaveInstanceState without throwing IllegalStateException.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFragmentListExpandRequestCheck).commitAllowingStateLoss();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// onOptionsItemSelected matches this title text, so the resource string is the routing
		// key.
		SubMenu subMenu2 = menu.addSubMenu(getResources().getString(R.string.create));
		MenuItem subMenu2Item = subMenu2.getItem();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		subMenu2Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// Overflow submenu with an empty title and the ic_menu icon; its three items are also
		// matched by title.
		SubMenu subMenu1 = menu.addSubMenu("");
		subMenu1.add(getResources().getString(R.string.actualizar)).setIcon(
				R.drawable.ic_actualizar);
		
		subMenu1.add(getResources().getString(R.string.mi_ubicacion)).setIcon(
				R.drawable.ic_location_verde_png);

		subMenu1.add(getResources().getString(R.string.iniciar_sesion)).setIcon(
				R.drawable.ic_person);

		MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1Item.setIcon(R.drawable.ic_menu);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bol = true;

		// Items are routed by comparing titles to string resources, except home, which is matched
		// by id. Two items with the same text would take the first branch that matches.
		if (item.getTitle().equals(getResources().getString(R.string.create))) { 
			Log.e("CREATE","OK");
			createForm();

		}else if (item.getItemId() == android.R.id.home) {
			finish();

		}  else if (item.getTitle().equals(getResources().getString(R.string.actualizar))) {

			verificarActualizaciones();

		} else if (item.getTitle().equals(getResources().getString(R.string.mi_ubicacion))) {

			cargarMapa();

		} else if (item.getTitle().equals(getResources().getString(R.string.iniciar_sesion))) {

			Sesion.IniciarSesion(this);

		} else {
			// Any unmatched item is passed to the superclass, and its result is returned.
			bol = super.onOptionsItemSelected(item);
		}

		return bol;

	}
	
	
	/**
	 * Inserts an empty Trabajos row, then an LteVerify row linked to it with state REGISTRADO. A
	 * returned id of 0 counts as failure and stops the steps. On success the fragment is rebuilt
	 * with the current typeForm so the new form shows up.
	 */
	private void create(){
		Trabajos trabajo = new Trabajos();
		long idTrabajo = DaoTrabajo.insert(this, trabajo);
		if(idTrabajo!=0){
			LteVerify lteRequestCheck = new LteVerify();
			lteRequestCheck.setIdTrabajo(idTrabajo);
			lteRequestCheck.setTacState(EstadoForm.REGISTRADO.name());
			long id = DaoLteVerify.saveLteRequestCheck(this, lteRequestCheck);
			if(id!=0){
				mFragmentListExpandRequestCheck = FragmentListExpandRequestCheck.newInstance(typeForm);
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFragmentListExpandRequestCheck).commit();
			}
		}
	}
	
	/**
	 * Same steps as create(), but the LteVerify row starts in the PRE_INSTALACION state.
	 */
	private void createRequesPreInstall(){
		Trabajos trabajo = new Trabajos();
		long idTrabajo = DaoTrabajo.insert(this, trabajo);
		if(idTrabajo!=0){
			LteVerify lteRequestCheck = new LteVerify();
			lteRequestCheck.setIdTrabajo(idTrabajo);
			lteRequestCheck.setTacState(EstadoForm.PRE_INSTALACION.name());
			long id = DaoLteVerify.saveLteRequestCheck(this, lteRequestCheck);
			if(id!=0){
				mFragmentListExpandRequestCheck = FragmentListExpandRequestCheck.newInstance(typeForm);
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFragmentListExpandRequestCheck).commit();
			}
		}
	}

	/**
	 * Confirmation dialog whose accept button runs create(); both buttons close the dialog and
	 * drop the listener.
	 */
	public void verDialogGuar() {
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
				create();
			}

		};
		dlgInf = new DialogInformacion(this, getResources().getString(R.string.app_name_customer_support),
				"Crear formulario de solicitud",
				getResources().getString(R.string.cancelar),
				getResources().getString(R.string.aceptar), false, mDialogInf, false);
		dlgInf.show();
	}

	/**
	 * Opens the type chooser; "REQUEST" leads to create(), and any other value leads to
	 * createRequesPreInstall().
	 */
	private void createForm(){
		mListenerCreateForm = new OnListenerCreateForm() {
			
			@Override
			public void onCreateForm(String typeForm) {
				// The dialog closes before the database inserts run.
				cancelDialogCreate();				
				if(typeForm.equals("REQUEST")){
					create();
				}else{
					createRequesPreInstall();
				}
			}

			@Override
			public void onCancel() {
				cancelDialogCreate();
			}
		};
		mDialogCreateForm = new DialogCreateForm(this, mListenerCreateForm);
		mDialogCreateForm.show();
	}
	
	/**
	 * Expects mDialogCreateForm to be set, which only createForm does.
	 */
	public void cancelDialogCreate(){
		mDialogCreateForm.cancel();
		mListenerCreateForm = null;
	}

	/**
	 * Shows the current MENSAJE_ERROR; both buttons are labelled cerrar and only close the dialog.
	 */
	public void verDialogUpdate() {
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
			}

		};
		dlgInf = new DialogInformacion(this,
				getResources().getString(R.string.app_name_customer_support), Conexion.MENSAJE_ERROR,
				getResources().getString(R.string.cerrar), getResources().getString(R.string.cerrar), false, mDialogInf, true);
		dlgInf.show();
	}

	public void actualizarFechaActualizacion() {
		// Current date in UtilFecha's web-service format, saved through UtilUsuario.
		String fecha_actualizacion =  UtilFecha.fechaActual_ws();
		UtilUsuario.guardarFechaActualizacion(this, fecha_actualizacion);

	}
	
	public void verificarActualizaciones() {
		String fecha = UtilUsuario.ultimUpdate(this); 
		
		urlCondition = Conexion.UPDATES;
		// With an empty stored date the URL is just Conexion.UPDATES; otherwise the separator, the
		// parameter name and the date are appended.
		if(!fecha.equals(""))
			urlCondition += Conexion.str_COM + Conexion.str_ULTIMA_ACTUALIZACION + fecha;
		
		mListenerUsuario = new OnListenerUsuario() {
			
			@Override
			public void onUsuarioIdentificado(Usuarios usuario, String idSession, boolean act_clasificadores, boolean[] lisClas) {
				mListenerUsuario = null;
				// Takes the server's flags and then calls actualizarClasificadores, which
				// downloads only when act_clasificadores is true and otherwise reloads with filter
				// "".
				actulizar_clasificadores_array = lisClas;
				actualizar_tab = act_clasificadores;
				actualizarClasificadores();
			}
			
			@Override
			public void onUsuarioMensaje(TipoMensaje tipoMensaje) {
				Log.i("mensaje", tipoMensaje.name());
				mListenerUsuario = null;
				// Failures go to puente, which only shows a toast, so the current list stays as it
				// is.
				msg = new Message();
				msg.obj = tipoMensaje;
				puente.sendMessage(msg);
			}

		};
		RequestUpdate update = new RequestUpdate();
		update.setUrkConexion(urlCondition);
		update.executeClasificadores(this, mListenerUsuario);
		
	}

	private void cargarMapa(){
		// Opens ActivityMap for the "mi_ubicacion" item.
		Intent intent = new Intent(this,ActivityMap.class);
		startActivity(intent);
	}
	
}
