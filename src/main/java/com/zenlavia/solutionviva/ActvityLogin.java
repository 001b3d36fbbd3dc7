/*
 * Runs the login screen: it checks the alias and password fields, builds a query string from them
 * plus the last update date, the device IMEI, the app version and the phone's date, and gives it
 * to User to send. The result comes back through an OnListenerUsuario. On success the returned
 * user is compared with the stored one. A matching alias saves it and enters by role, first asking
 * about updates if the server flagged any. A different alias first asks to wipe the previous
 * user's data. Failure messages are posted to the Handler puente; when the server is down or there
 * is no internet, a stored user whose credentials match may enter offline. Before any of this,
 * onCreate adds missing tables and columns to the local SQLite file.
 */
package com.zenlavia.solutionviva;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.expandlist.ActivityExpandList;
import com.zenlavia.solutionviva.listener.OnListenerActualizar;
import com.zenlavia.solutionviva.listener.OnListenerUsuario;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.User;
import com.zenlavia.solutionviva.util.BorrarInformacion;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * puente is an anonymous Handler subclass that holds a reference to this activity; the annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class ActvityLogin extends Activity{
	
	/**
	 * Root of the inflated layout; every view lookup in initVar goes through it.
	 */
	private View mView;
	
	/**
	 * Read once in initVar and appended unencoded to every login query.
	 */
	private String imei;
	/**
	 * Trimmed alias with spaces already turned into %20; verificarUser and verificarDatos(String)
	 * compare stored data against this form, not the raw text.
	 */
	private String nameUsuario;
	/**
	 * Trimmed password in the same %20 form; it is also written into the returned user's log
	 * field, so the stored log is later compared with it.
	 */
	private String pass;
	/**
	 * Session id from the last successful login; stored with the user by guardarDatosUsuario.
	 */
	private String sesionID;
	
	
	/**
	 * Passed to the next activity. It starts from the server's flag, is forced true after a wipe
	 * and is cleared when the update prompt is cancelled.
	 */
	private boolean actualizarTab;
	
	/**
	 * Per-classifier update flags from the server, passed on as an extra; borrartodo overwrites
	 * them in place after a wipe.
	 */
	private boolean[]listActualizarCla;
	
	private Button btnIngresar;
	private Button btnIngresarPrueba;
	private CheckBox cbxRecordar;
	private CheckBox cbxLog;
	private TextView txtVersion;
	private EditText edtUsuario;
	private EditText edtLogin;
	private EditText edtEmpresa;
	
	/**
	 * A new Message is created for each failure; this field only holds the latest one.
	 */
	private Message msg;
	
	/**
	 * Set either by the success callback or, on the offline path, from storage; ingresar routes on
	 * its role.
	 */
	private Usuarios mUsuario;
	/**
	 * Offline-entry dialog from mosrtrarDialogAlert; dlgInformacionAct is the update prompt. Each
	 * dialog's listener cancels it.
	 */
	private DialogInformacion dlgInformacion;
	private DialogInformacion dlgInformacionAct;
	
	/**
	 * Warning dialog shown when the phone's date and time are not set automatically.
	 */
	private DialogInformacion dlgInf;
	/**
	 * Query string rebuilt from scratch on each valid submit and read by enviarDatos.
	 */
	private String urlCondition;
	

	private OnListenerDialogInf mDialogAct;
	/**
	 * Shared by mosrtrarDialogAlert and verDialogHora, so whichever runs last owns this field.
	 */
	private OnListenerDialogInf mDialogInf;
	
	/**
	 * Listener for the pending login; each callback sets it to null once it fires.
	 */
	private OnListenerUsuario mListenerUsuario;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mView = getLayoutInflater().inflate(R.layout.activity_login, null);
		setContentView(mView);
		initVar();
		
		// Runs on every launch. Each schema step first checks whether the table or column exists,
		// so repeat runs change nothing.
		verificarModificacionesDB();
		
	}
	
	/**
	 * Binds the views and their listeners, fills in the saved credentials when enabled, and warns
	 * about manual time settings.
	 */
	public void initVar(){
		
		imei = UtilUsuario.getIMEI(this);
		
		btnIngresar = (Button) mView.findViewById(R.id.btnIngresarAL);
		
		edtEmpresa = (EditText) mView.findViewById(R.id.edtEmpresaAL);
		edtLogin = (EditText) mView.findViewById(R.id.edtLoginAL);
		edtUsuario = (EditText) mView.findViewById(R.id.edtUsuarioAL);
		cbxRecordar = (CheckBox) mView.findViewById(R.id.cbxRecordarAL);
		cbxLog = (CheckBox) mView.findViewById(R.id.cbxVerlogAL);
		txtVersion = (TextView) mView.findViewById(R.id.txtVersionActLog);
		btnIngresarPrueba = (Button) mView.findViewById(R.id.btnIngresarPrueba);
		
		// The checkbox switches the password field between plain text and masked text.
		cbxLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					edtLogin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else
				{
					edtLogin.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		// Both buttons run the same validation and login path.
		btnIngresar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verificarDatos();
			}
		});
		
		btnIngresarPrueba.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verificarDatos();
			}
		});
		
		// Fills in the fields only when the stored preference asks for it.
		if (UtilUsuario.mostrarDatos(this)){
			
			llenarDatos();
		}
		
		
		VivaATT_DB data =new VivaATT_DB(this);
		try {
			data.connect();
			
			
			data.close();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
		txtVersion.setText("Version: 1.35");
		
		
		// Only shows a warning; login is not blocked when automatic date and time are off.
		if(!UtilUsuario.verificarHoraFechaAutomatica(this))
		{
			verDialogHora();
		}
	}

	/**
	 * Checks the fields in order: all three empty, then alias empty, then password empty. The
	 * company field only matters in the first case; with the alias and password filled in it is
	 * ignored. When the fields are valid, the query is built by appending user, password, last
	 * update (if any), IMEI, version (if any) and phone date with the Conexion separators, then
	 * sent.
	 */
	public void verificarDatos(){
		if(edtUsuario.getText().toString().equals("") && edtLogin.getText().toString().equals("")&& edtEmpresa.getText().toString().equals("")){
			Toast.makeText(this, R.string.msg_introducir_datos_login, Toast.LENGTH_SHORT).show();
		}else if(edtUsuario.getText().toString().equals("")){
			Toast.makeText(this, R.string.msg_introducir_usuario, Toast.LENGTH_SHORT).show();
		}else if(edtLogin.getText().toString().equals("")){
			Toast.makeText(this, R.string.msg_introducir_login, Toast.LENGTH_SHORT).show();
		}else{
			// Example: "ana maria" becomes "ana%20maria" here, and codificar keeps that %20 while
			// escaping other reserved characters.
			nameUsuario=reemplazarSpace(edtUsuario.getText().toString().trim());
			pass =reemplazarSpace(edtLogin.getText().toString().trim());
		
			  				   
			urlCondition = Conexion.LOGIN + Conexion.LOGIN_USER+codificar(nameUsuario) + Conexion.str_AND 
					      + Conexion.LOGIN_PASS + codificar(pass) ;
			
			String ultimaActualizacion = UtilUsuario.ultimUpdate(this);
			// An empty date means there is no previous update (borrartodo stores ""), so the
			// parameter is left out entirely.
			if (!ultimaActualizacion.equals("")){
				urlCondition += Conexion.str_AND + Conexion.str_ULTIMA_ACTUALIZACION + reemplazarSpace(ultimaActualizacion);
			}
			urlCondition +=  Conexion.str_AND + Conexion.str_IMEI_DEVICE + imei;
			String version=UtilUsuario.obtenerVersion(this);
			if(!version.equals("")){
				urlCondition +=  Conexion.str_AND + Conexion.str_VERSION + version;
			}
			// The phone's current date goes with every login, with its spaces replaced.
			urlCondition+=Conexion.str_AND + Conexion.MOBILE_DATE + UtilFecha.reemplazarSpace(UtilFecha.fechaActual_ws());
			enviarDatos();
		}
	}
	/**
	 * A role of exactly "vendedor" opens ActivityRequestCheck; any other role opens
	 * ActivityExpandList. Both get the same update extras. finish() removes the login screen from
	 * the back stack.
	 */
	public void ingresar(){
		
		
		if (mUsuario.getRolUsuario().equals("vendedor")){
			
			Intent intent =new Intent(ActvityLogin.this,ActivityRequestCheck.class);
			intent.putExtra(Conexion.str_ACTUALIZAR_TAB, actualizarTab);
			intent.putExtra(Conexion.str_ACTUALIZAR_CLASIFICADORES_ARRAY, listActualizarCla);
			startActivity(intent);
			finish();
		}else {
			Intent intent =new Intent(ActvityLogin.this,ActivityExpandList.class);
			intent.putExtra(Conexion.str_ACTUALIZAR_TAB, actualizarTab);
			intent.putExtra(Conexion.str_ACTUALIZAR_CLASIFICADORES_ARRAY, listActualizarCla);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * The stored log field holds the password (see enviarDatos), so it goes back into the password
	 * box; the remember box is ticked to match.
	 */
	public void llenarDatos(){
		Usuarios usuario =UtilUsuario.recuperarUsuario(this);
		
		edtLogin.setText(usuario.getLogUsuario());
		edtUsuario.setText(usuario.getAliUsuario());
		cbxRecordar.setChecked(true);
		
	}
	
	/**
	 * Replaces only the ASCII space; tabs and other whitespace pass through unchanged. Example: "a
	 * b c" gives "a%20b%20c", and an empty string gives "".
	 */
	public String reemplazarSpace(String text){
		String cadena_nueva="";
		    int limite_cadena = text.length();
		    for (int indice = 0; indice < limite_cadena; indice++ )
		    {
		    	if( text.charAt( indice ) == ' ' )
		    		{
		    		cadena_nueva += "%20" ;
		    		}else{
		    			cadena_nueva += text.charAt( indice );
		    		}
		}
		return cadena_nueva;
	}
	// text already carries its spaces as %20 (reemplazarSpace), as the stored password does
	private String codificar(String text){
		try {
			// URLEncoder turns "%20" into "%2520"; the replace puts it back. Example: "a%20b&c"
			// encodes to "a%2520b%26c" and returns "a%20b%26c". The fallback can't run in
			// practice, because UTF-8 support is mandatory in Java.
			return URLEncoder.encode(text, "UTF-8").replace("%2520", "%20");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	/**
	 * Creates the result listener and passes it with the password and query to
	 * User.executeClasificadores. Success continues in verificarBorrarDatosUsuario; failures are
	 * forwarded to puente.
	 */
	public void enviarDatos(){
		
		mListenerUsuario = new OnListenerUsuario() {
			
			@Override
			public void onUsuarioIdentificado(Usuarios usuario, String idSession,boolean act_clasificadores, boolean[] lisClas) {
				mListenerUsuario = null;
				// Overwrites the returned log with the password typed here, so a later offline
				// check in verificarDatos(String) can match it.
				usuario.setLogUsuario(pass);
				mUsuario = usuario;
					
				sesionID = idSession;
				
				listActualizarCla=lisClas;
				actualizarTab=act_clasificadores;
				verificarBorrarDatosUsuario(); 
			}
			
			@Override
			public void onUsuarioMensaje(TipoMensaje tipoMensaje) {
					Log.i("mensaje", tipoMensaje.name());
					mListenerUsuario=null;
					msg =new Message();
					msg.obj=tipoMensaje;
					// Handing the message to puente moves the failure handling onto the thread
					// that created the handler, the activity's thread.
					puente.sendMessage(msg);
			}
		};
		
		User user =new User();
		user.setLogin(pass);
		user.setUrkConexion(urlCondition);
		user.executeClasificadores(this, mListenerUsuario);
		
		
		
	}
	/**
	 * A stored user with the same alias is saved with the current remember choice; then either the
	 * update prompt appears or the next screen opens. With no stored user or a different alias,
	 * the wipe confirmation appears instead and nothing is saved yet.
	 */
	public void verificarBorrarDatosUsuario() {
		
		if (verificarUser()){
			guardarDatosUsuario(cbxRecordar.isChecked());
			
			if (actualizarTab){
				mosrtrarDialogConsultarActualizacion(getResources().getString(R.string.actualizar),getResources().getString(R.string.msg_existen_actualizaciones));
			}else {
				ingresar();
			}
			}else {
				verDialogConsultaUsuario();
				
			
		}
	}
	/**
	 * Accepting starts the wipe; cancelling only closes the dialog and leaves the user on the
	 * login screen.
	 */
	public void verDialogConsultaUsuario(){
		AlertDialog.Builder alertDialog = new  AlertDialog.Builder(ActvityLogin.this);
		  
        // Setting Dialog Title 
        alertDialog.setTitle("Cambio de usuario"); 
  
        // Setting Dialog Message 
        alertDialog.setMessage("Se borrara toda la información del usuario anterior, para actualizar información de usuario actual"); 
  
        // Setting Positive "Yes" Button 
        alertDialog.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() { 
        		
        	@Override 
        	public void onClick(DialogInterface dialog, int which) { 
        	borrartodo();
        		}
		}); 
  
        	// Setting Negative "NO" Button 
        	alertDialog.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() { 
        	@Override
        	public void onClick(DialogInterface dialog, int which) { 
        	} 
        }); 
		
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert); 
	  
	        // Showing Alert Message 
	  alertDialog.show();

		
		
	}
	/**
	 * After BorrarInformacion finishes, the new user is saved and the last update date is reset to
	 * "", so the next login query omits it. Update flags are then forced. Example with four flags:
	 * a "vendedor" gets [false, false, false, true]; any other role gets all four true. This
	 * relies on listActualizarCla having been set by the login response.
	 */
	public void borrartodo(){
		
		OnListenerActualizar mListenerActualizar = new OnListenerActualizar() {
			
			@Override
			public void onActualizado(TipoMensaje tipoMensaje) {
				
				guardarDatosUsuario(cbxRecordar.isChecked());
				UtilUsuario.guardarFechaActualizacion(ActvityLogin.this, "");					
				
				actualizarTab =true;
				int limit = listActualizarCla.length;
				if(mUsuario.getRolUsuario().equals("vendedor")){
					
					for(int i=0; i<limit-1;i++){
						listActualizarCla[i]=false;
					}
					listActualizarCla[limit-1]=true;
				}else{
					for(int i=0; i<limit;i++){
						listActualizarCla[i]=true;
					}

				}
				ingresar();
				
			}
		};
		BorrarInformacion bi =new BorrarInformacion();
		bi.executeObtainAuditorias(this, mListenerActualizar, null);
	}
	/**
	 * True only when a stored user exists and its alias equals nameUsuario exactly; the check is
	 * case-sensitive and uses the %20 form.
	 */
	public boolean verificarUser(){
		boolean usuarioAnterior = false;
		Usuarios usuario =UtilUsuario.recuperarUsuario(this);
		if(usuario !=null){
			if(usuario.getAliUsuario().equals(nameUsuario) ){
					usuarioAnterior=true;
			}
		
		}
		
		return usuarioAnterior;
	}
	/**
	 * Offline fallback, called from puente when the server is down or there is no internet. The
	 * entry dialog appears only when both the stored alias and the stored password log match what
	 * was typed; otherwise only the toast shown by puente remains.
	 */
	public void verificarDatos(String mensaje) {
		mUsuario = UtilUsuario.recuperarUsuario(this);
		
		if (mUsuario != null && mUsuario.getAliUsuario().equals(nameUsuario) && mUsuario.getLogUsuario().equals(pass)) {
			
			mosrtrarDialogAlert("Ingresar",mensaje + ", no se podran actualizar la informacion actual, desea ingresar" );
				
		}
		
	}
	/**
	 * Accepting enters with the stored user. actualizarTab and listActualizarCla keep whatever
	 * values they last had in this activity, because no login response set them.
	 */
	public void mosrtrarDialogAlert(String title,String mensaje ){
		mDialogInf = new OnListenerDialogInf() {
			
			@Override
			public void onCancelar(boolean accion) {
				dlgInformacion.cancel();
				mDialogInf=null;
				dlgInformacion.cancel();
			}
			
			@Override
			public void onAceptar() {
				dlgInformacion.cancel();
				mDialogInf=null;
				ingresar();
				dlgInformacion.cancel();
			}
		};
		dlgInformacion = new DialogInformacion(this, 
				title,
				mensaje, 
				"Cancelar", "Aceptar", false, mDialogInf, false);
		
		dlgInformacion.show();
	}
	public void guardarDatosUsuario(boolean recordar){
		
		UtilUsuario.guardarUsuario(this, mUsuario,recordar,sesionID);
		
	}
	/**
	 * Deletes every Trabajos row one by one by id. For each photo it deletes the file at its
	 * stored path before deleting its row.
	 */
	public void borrarTodo() {
		
		VivaATT_DB data = new VivaATT_DB(this);
		try {
			
			data.connect();
			List<Trabajos> lisTrabajos = data.select(Trabajos.class);
			for(Trabajos tra : lisTrabajos){
				data.delete(Trabajos.class, new Condition("id_trabajo="+tra.getId_trabajo()));
			}
			
			List<Fotografias> lisFotografias = data.select(Fotografias.class);
			for(Fotografias foto: lisFotografias){
				File file = new File(foto.getRutaFoto());
				file.delete();
				data.delete(Fotografias.class, new Condition("idFoto="+foto.getIdFoto()));
			}
			data.close();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
	}
	
	// consultadores
	private Handler puente=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			TipoMensaje tipoMensaje=(TipoMensaje)msg.obj;
			switch (tipoMensaje) {
			case SERVIDOR_CAIDO:
				Toast.makeText(ActvityLogin.this, getResources().getString(R.string.servidor_caido), Toast.LENGTH_SHORT).show();
				verificarDatos(getResources().getString(R.string.servidor_caido));
				break;
			case SIN_INTERNET:
				Toast.makeText(ActvityLogin.this, getResources().getString(R.string.sin_internet), Toast.LENGTH_SHORT).show();
				verificarDatos(getResources().getString(R.string.sin_internet));
				break;
			case REVISAR_DATOS:
				Toast.makeText(ActvityLogin.this, Conexion.MENSAJE_ERROR, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Both buttons enter the app. Cancelling clears actualizarTab before entering, while
	 * listActualizarCla is passed along unchanged.
	 */
	public void mosrtrarDialogConsultarActualizacion(String title,String mensaje){
		mDialogAct = new OnListenerDialogInf() {
			
			@Override
			public void onCancelar(boolean accion) {
				dlgInformacionAct.cancel();
				mDialogAct=null;
				actualizarTab =false;
				ingresar();
			}
			@Override
			public void onAceptar() {
				dlgInformacionAct.cancel();
				mDialogAct=null;
				ingresar();
			}
		};
		dlgInformacionAct = new DialogInformacion(this,
				title,
				mensaje, 
				"Cancelar", "Aceptar", false, mDialogAct, false);
		dlgInformacionAct.show();
	}

	
	/**
	 * Opens the database file read-only to read the Fotografias column names, and adds a comment
	 * column through the helper when none exists.
	 */
	private void verificarCampos() {
		VivaATT_DB data = new VivaATT_DB(this);
		try {
			data.connect();
			SQLiteDatabase mDataBase = SQLiteDatabase.openDatabase(
					getDir("database", Activity.MODE_PRIVATE).getAbsolutePath()+File.separator+"viva_tec.sqlitle",
					null,
					SQLiteDatabase.OPEN_READONLY);
			Cursor c = mDataBase.rawQuery("SELECT * FROM Fotografias", null);
			
			String upgradeQueryboolean = "ALTER TABLE Fotografias ADD COLUMN comment String";
			
			try {
				String[] columnNames = c.getColumnNames();
				boolean addColumn = false;
				for (String name : columnNames) {
					if (name.equals("comment")) {
						addColumn = true;
					}
				}
				if (!addColumn) {
					Log.e("COLUM comment", "AGREGADO");
					data.executeSQL(upgradeQueryboolean);
				
				}
				
			} finally {
				c.close();
			}

			
		} catch (EjecutionDBExcepcion e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Both buttons only close the warning; nothing is saved or changed.
	 */
	public void verDialogHora(){
		mDialogInf = new OnListenerDialogInf() {
			@Override
			public void onCancelar(boolean accion) {
				dlgInf.cancel();
				mDialogInf=null;
			}
			@Override
			public void onAceptar() {
				dlgInf.cancel();
				mDialogInf=null;
			}
		};
		dlgInf = new DialogInformacion(this,getResources()
                .getString(R.string.advertencia),
                "La fecha y hora no estan siendo actualizadas automaticamente, en caso de no tener la hora y fecha correcta no podra hacer ningún tipo de operación"
				, getResources()
                .getString(R.string.guardar),
                getResources().getString(R.string.cerrar), false,
                mDialogInf,true);
		
		dlgInf.show();
	}
	
	
	/**
	 * Uses two handles on the same file. The helper data runs the CREATE and ALTER statements, and
	 * a separate read-only SQLiteDatabase inspects the schema. Tables are detected by querying
	 * sqlite_master for a row with their name; columns by the column names of a SELECT * cursor,
	 * which are available even when the table has no rows.
	 */
	private void verificarModificacionesDB() {
		VivaATT_DB data = new VivaATT_DB(this);
		try {
			data.connect();
			String path = getDir("database", Activity.MODE_PRIVATE).getAbsolutePath()+File.separator+"viva_tec.sqlitle";
			SQLiteDatabase mDataBase = SQLiteDatabase.openDatabase(
					path,
					null,
					SQLiteDatabase.OPEN_READONLY);
			
			boolean existeTabla ;
			
			//TABLA Diagnostico
			Cursor cursor = mDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'Diagnostico'", null);
			existeTabla=false;
			if(cursor!=null){
			    // Any row means the table exists, so the CREATE below is skipped.
			    if(cursor.getCount()>0){
			    	cursor.close();
			    	existeTabla=true;
			    }
			    cursor.close();
			}
			if(!existeTabla){
				Log.e("Agregando Tabla", "Diagnostico");
				//creamos la nueva tabla
				  final String CREATE_CONTACTS_TABLE = 
				    " CREATE TABLE Diagnostico (idDiagnosticType INTEGER PRIMARY KEY , category TEXT , diagnosticType TEXT , consumptionEntityType TEXT , orderField INTEGER , audEnabled BOOLEAN , otherField BOOLEAN  );";

				  data.executeSQL(CREATE_CONTACTS_TABLE);
			}
			//TABLA SubDiagnostico
			cursor = mDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'SubDiagnostico'", null);
			existeTabla=false;
			if(cursor!=null){
				if(cursor.getCount()>0){
					cursor.close();
					existeTabla=true;
				}
				cursor.close();
			}
			if(!existeTabla){
				Log.e("Agregando Tabla", "SubDiagnostico");
				//creamos la nueva tabla
				final String CREATE_CONTACTS_TABLE = 
						" CREATE TABLE SubDiagnostico (idSubDiagnosticType INTEGER PRIMARY KEY , templateResponse TEXT , orderField INTEGER , labelField TEXT , lengthField INTEGER , idDiagnosticType INTEGER , typeField TEXT , audEnabled BOOLEAN , templateActive BOOLEAN , required BOOLEAN );";
				
				data.executeSQL(CREATE_CONTACTS_TABLE);
			}
			//TABLA RelDiagnostico
			cursor = mDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'RelDiagnostico'", null);
			existeTabla=false;
			if(cursor!=null){
				if(cursor.getCount()>0){
					cursor.close();
					existeTabla=true;
				}
				cursor.close();
			}
			if(!existeTabla){
				Log.e("Agregando Tabla", "RelDiagnostico");
				//creamos la nueva tabla
				final String CREATE_CONTACTS_TABLE = 
						" CREATE TABLE RelDiagnostico (idRelDiagnostico INTEGER PRIMARY KEY , idDiagnostico INTEGER , diagnostico TEXT , idTrabajo INTEGER );";
				
				data.executeSQL(CREATE_CONTACTS_TABLE);
			}
			//TABLA RelSubDiagnostico
			cursor = mDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'RelSubDiagnostico'", null);
			existeTabla=false;
			if(cursor!=null){
				if(cursor.getCount()>0){
					cursor.close();
					existeTabla=true;
				}
				cursor.close();
			}
			if(!existeTabla){
				Log.e("Agregando Tabla", "RelSubDiagnostico");
				//creamos la nueva tabla
				final String CREATE_CONTACTS_TABLE = 
						" CREATE TABLE RelSubDiagnostico (idRelSubDiagnostico INTEGER PRIMARY KEY , idDiagnostico INTEGER , idSubDiagnostico INTEGER , labelField TEXT , idTrabajo INTEGER );";
				
				data.executeSQL(CREATE_CONTACTS_TABLE);
			}
				
			//COLUMNA comment EN Fotografias
			
			Cursor c = mDataBase.rawQuery("SELECT * FROM Fotografias", null);
			String upgradeQueryboolean = "ALTER TABLE Fotografias ADD COLUMN comment TEXT";
			String[] columnNames = c.getColumnNames();
			boolean addColumn1 = false;
			for (String name : columnNames) {
				if (name.equals("comment")) {
					addColumn1 = true;
				}
			}
			if (!addColumn1) {
				Log.e("ADD column", "comment");
				data.executeSQL(upgradeQueryboolean);
			}
			
//			TABLA INSTALACION LTE
			cursor = mDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'InstallLte'", null);
			existeTabla=false;
			if(cursor!=null){
				if(cursor.getCount()>0){
					cursor.close();
					existeTabla=true;
				}
				cursor.close();
			}
			// The CREATE below has no pathImageMeasurer, pathImageFacade, pathImageClient,
			// pathImageDiagnostic or pathImageSpeed columns. A newly created table therefore gets
			// them from the column checks that follow, so those checks have to run after this.
			if(!existeTabla){
				Log.e("Agregando Tabla", "Install Lte");
				//creamos la nueva tabla
				final String CREATE_CONTACTS_TABLE = 
						" CREATE TABLE InstallLte (idInstallLte INTEGER PRIMARY KEY , idTrabajo INTEGER , nueva_Inst BOOLEAN , tipoPuntoInst TEXT , sin_firma TEXT , firmaCliente BOOLEAN , finalizado BOOLEAN , tipoRechazo TEXT , nivel_senal TEXT , Radio_base TEXT , latitud TEXT , longitud TEXT , clienteActual BOOLEAN , estadoInstalacion INTEGER , nomCliente TEXT , ciCliente TEXT , correoCliente TEXT , comment TEXT , desFirma TEXT , hasComment BOOLEAN , enviadoFirma BOOLEAN , idFirmaWS INTEGER , idCod TEXT , correoElectronico TEXT , tipoSen TEXT , connectionType TEXT , formId TEXT , processId TEXT , tacState TEXT , locationDevice TEXT , deviceOperable BOOLEAN , changeTypeConexion BOOLEAN , bmFirmaCliente BLOB , pathImageStateInit TEXT , pathImageStateEnd TEXT , fechaFinalizacion TEXT , sendStateImageSignalIni BOOLEAN , idStateImageSignalIni INTEGER , sendStateImageSignalEnd BOOLEAN , idStateImageSignalEnd INTEGER  );";
				
				data.executeSQL(CREATE_CONTACTS_TABLE);
			}
			
//			TABLA Visita LTE
			cursor = mDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'VisitLte'", null);
			existeTabla=false;
			if(cursor!=null){
				if(cursor.getCount()>0){
					cursor.close();
					existeTabla=true;
				}
				cursor.close();
			}
			if(!existeTabla){
				Log.e("Agregando Tabla", "Visit Lte");
				//creamos la nueva tabla
				final String CREATE_CONTACTS_TABLE = 
						" CREATE TABLE VisitLte (idVisitLte INTEGER PRIMARY KEY , idTrabajo INTEGER , form TEXT , idCod TEXT , nomCliente TEXT , ciCliente TEXT , correoCliente TEXT , firmaCliente BOOLEAN , desFirma TEXT , nivelSen TEXT , radioBase TEXT , latitud TEXT , longitud TEXT , fechafinalizacion TEXT , finalizado BOOLEAN , clienteActual BOOLEAN , enviadoFirma BOOLEAN , idFirmaWS INTEGER , comentario TEXT , tipoSen TEXT , datoConexion TEXT , claimProblem TEXT , typeConexion TEXT , ltePlan TEXT , cpeModel TEXT , serviceIdentifier TEXT , claimType TEXT , claimFailure TEXT , visitingHours TEXT , visitingHoursObs TEXT , cpeMac TEXT , idClaim TEXT , madeForm TEXT , tacState TEXT , telpuEquipment TEXT , telpuError TEXT , telpuOpeningDays TEXT , telpuOpeningHours TEXT , telpuQuantity TEXT , wimaxPlan TEXT , telpuType TEXT , comment TEXT , changeCpe BOOLEAN , selectChangeCpe BOOLEAN , pathImageStateInit TEXT , pathImageStateEnd TEXT , sendImageStateInit BOOLEAN , sendImageStateEnd BOOLEAN , idImageStateInit INTEGER , idImageStateEnd INTEGER , bmFirmaCliente BLOB );";
				
				data.executeSQL(CREATE_CONTACTS_TABLE);
			}
			//COLUMNA LTE IMAGENES
			
			c.close();
			// Each image path column is checked on its own, so a partly upgraded InstallLte gets
			// only the columns it lacks.
			c = mDataBase.rawQuery("SELECT * FROM InstallLte", null);
			  upgradeQueryboolean = "ALTER TABLE InstallLte ADD COLUMN pathImageMeasurer TEXT";
			  columnNames = c.getColumnNames();
			  boolean addColumn = false;
			  for (String name : columnNames) {
			    if (name.equals("pathImageMeasurer")) {
				addColumn = true;
			    }
			  }
			  if (!addColumn) {
			    Log.e("ADD column", "pathImageMeasurer");
			    data.executeSQL(upgradeQueryboolean);
			  }
			
			 c.close();
			 c = mDataBase.rawQuery("SELECT * FROM InstallLte", null);
			  upgradeQueryboolean = "ALTER TABLE InstallLte ADD COLUMN pathImageFacade TEXT";
			  columnNames = c.getColumnNames();
			  addColumn = false;
			  for (String name : columnNames) {
			    if (name.equals("pathImageFacade")) {
				addColumn = true;
			    }
			  }
			  if (!addColumn) {
			    Log.e("ADD column", "pathImageFacade");
			    data.executeSQL(upgradeQueryboolean);
			  }
			  
			   c.close();
			   c = mDataBase.rawQuery("SELECT * FROM InstallLte", null);
			  upgradeQueryboolean = "ALTER TABLE InstallLte ADD COLUMN pathImageClient TEXT";
			  columnNames = c.getColumnNames();
			  addColumn = false;
			  for (String name : columnNames) {
			    if (name.equals("pathImageClient")) {
				addColumn = true;
			    }
			  }
			  if (!addColumn) {
			    Log.e("ADD column", "pathImageClient");
			    data.executeSQL(upgradeQueryboolean);
			  }
			  
			   c.close();
			   c = mDataBase.rawQuery("SELECT * FROM InstallLte", null);
			  upgradeQueryboolean = "ALTER TABLE InstallLte ADD COLUMN pathImageDiagnostic TEXT";
			  columnNames = c.getColumnNames();
			  addColumn = false;
			  for (String name : columnNames) {
			    if (name.equals("pathImageDiagnostic")) {
				addColumn = true;
			    }
			  }
			  if (!addColumn) {
			    Log.e("ADD column", "pathImageDiagnostic");
			    data.executeSQL(upgradeQueryboolean);
			  }
			  
			   c.close();
			   c = mDataBase.rawQuery("SELECT * FROM InstallLte", null);
			  upgradeQueryboolean = "ALTER TABLE InstallLte ADD COLUMN pathImageSpeed TEXT";
			  columnNames = c.getColumnNames();
			  addColumn = false;
			  for (String name : columnNames) {
			    if (name.equals("pathImageSpeed")) {
				addColumn = true;
			    }
			  }
			  if (!addColumn) {
			    Log.e("ADD column", "pathImageSpeed");
			    data.executeSQL(upgradeQueryboolean);
			  }
			  
				//TABLA lTE VERIFICADOR 
				cursor = mDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'LteVerify'", null);
				existeTabla=false;
				if(cursor!=null){
					if(cursor.getCount()>0){
						cursor.close();
						existeTabla=true;
					}
					cursor.close();
				}
				if(!existeTabla){
					Log.e("Agregando Tabla", "Lte SALE");
					//creamos la nueva tabla
					final String CREATE_CONTACTS_TABLE = 
							" CREATE TABLE LteVerify (idLteVerify INTEGER PRIMARY KEY , idTrabajo INTEGER , customerName TEXT , customerCi TEXT , documentType TEXT , customerAddress TEXT , phoneContact TEXT , phoneReference TEXT , phoneReferenceTwo TEXT , departamentName TEXT , cityName TEXT , zoneName TEXT , build TEXT , floor TEXT , streetAvenue TEXT , planType TEXT , latitude REAL , longitude REAL , tacEndDate TEXT , tacState TEXT , customerAddressObs TEXT , dateSave TEXT , dateUpdate TEXT , dateSaveLit TEXT , dateUpdateLit TEXT , lastAssignedUser TEXT , lastComment TEXT , eraser BOOLEAN , audCreateDate TEXT , audCreateUser TEXT , audEnabled BOOLEAN , audUpdateUser TEXT , betweenStreet1 TEXT , betweenStreet2 TEXT , hasCoverage BOOLEAN , idTacVerifyLte TEXT , idUserAssigned TEXT , imei TEXT , madeForm TEXT , numberHome TEXT , observation TEXT , productType TEXT , quantity TEXT , rejectDesc TEXT , sell TEXT , signalLevel TEXT , sinrLevel TEXT , fieldWork TEXT , finalizeDesc TEXT , indoor BOOLEAN , sin_firma TEXT ,firmaCliente BOOLEAN , finalizado BOOLEAN ,tipoRechazo TEXT ,nivel_senal TEXT ,radio_base TEXT ,latitudText TEXT ,longitudText TEXT ,clienteActual BOOLEAN ,estadoInstalacion INTEGER ,nomCliente TEXT ,ciCliente TEXT ,correoCliente TEXT ,comment TEXT ,desFirma TEXT ,hasComment BOOLEAN ,enviadoFirma BOOLEAN ,idFirmaWS INTEGER ,idCod TEXT ,correoElectronico TEXT ,tipoSen TEXT ,bmFirmaCliente BLOB ,fechaFinalizacion TEXT ,typeCoverage TEXT ,tacStateVerify TEXT );";
					
					data.executeSQL(CREATE_CONTACTS_TABLE);
				}			
			//COLUMNA TRABAJO subAction
			c.close();
			// Trabajos gets subAction only when it is missing.
			c = mDataBase.rawQuery("SELECT * FROM Trabajos", null);
		 	upgradeQueryboolean = "ALTER TABLE Trabajos ADD COLUMN subAction TEXT";
		 	columnNames = c.getColumnNames();
		 	boolean addColumnX = false;
			for (String name : columnNames) {
				if (name.equals("subAction")) {
					addColumnX = true;
				}
			}
			if (!addColumnX) {
				Log.e("ADD column", "subAction");
				data.executeSQL(upgradeQueryboolean);
			}
			c.close();
			c = mDataBase.rawQuery("SELECT * FROM Trabajos", null);
			columnNames = c.getColumnNames();
			c.close();
			for(String names : columnNames){
				
			}
			
			// Only description is checked. When it is missing, observation and invalidate are
			// added too, so the presence of description alone decides all three.
			c = mDataBase.rawQuery("SELECT * FROM EquiposCPE", null);
		 	upgradeQueryboolean = "ALTER TABLE EquiposCPE ADD COLUMN description TEXT";
		 	columnNames = c.getColumnNames();
		 	c.close();
		 	boolean addColumnY = false;
			for (String name : columnNames) {
				if (name.equals("description")) {
					addColumnY = true;
				}
			}
			if (!addColumnY) {
				Log.e("ADD column", "E_cps");
				data.executeSQL(upgradeQueryboolean);
				upgradeQueryboolean = "ALTER TABLE EquiposCPE ADD COLUMN observation TEXT";
				data.executeSQL(upgradeQueryboolean);
				upgradeQueryboolean = "ALTER TABLE EquiposCPE ADD COLUMN invalidate BOOLEAN";
				data.executeSQL(upgradeQueryboolean);
			}
			
			c = mDataBase.rawQuery("SELECT * FROM EquiposCPE", null);
			columnNames = c.getColumnNames();
			c.close();
			// The read-only handle is closed before the helper connection.
			mDataBase.close();
			data.close();
			for(String names : columnNames){
				
			}
			
		
		} catch (EjecutionDBExcepcion e1) {
			e1.printStackTrace();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 10001 is handled; its "code_message" extra
		// replaces the alias field text.
		if (resultCode == Activity.RESULT_OK && requestCode == 10001) {
			String code = data.getExtras().getString("code_message");
			Log.e("massage", code);
			edtUsuario.setText(code);
		}
	}
	
}
