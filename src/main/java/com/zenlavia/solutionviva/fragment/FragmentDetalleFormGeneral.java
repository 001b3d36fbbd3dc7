/*
 * Shows one stored general visit form as a read-only detail screen and lets the user send it. The
 * visit is found in the local database by the id passed in the fragment arguments. onCreateView
 * inflates the layout and binds the views. onActivityCreated then loads the visit, its job and the
 * current user, fills the fields and builds a gallery from the stored photo files. The send button
 * runs a chain of steps: a connection check, a warning dialog on a slow network, a confirmation
 * dialog, then SendVisitaGeneral, whose result reaches a Handler that shows a toast and, on
 * AUDITADO, closes the activity.
 */
package com.zenlavia.solutionviva.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityDetalleForm;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VisitasGeneral;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitaGeneral;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentDetalleFormGeneral extends Fragment{

	/**
	 * Visit row loaded in onActivityCreated. cargarDatosGenerales, verificarFotografias and
	 * actulizarLista read it without null checks, so they depend on that load having succeeded.
	 */
	private VisitasGeneral mVisitGeneral;
	
	/**
	 * Each of these listener fields is assigned just before its dialog or send starts, and its own
	 * callback sets it back to null.
	 */
	private OnListenerDialogInf mListenerDialogInf;
	private OnListenerTrabajoEnviado mListenerEnviado;
	private OnListenerImagenes mListenerImagenes;
	
	private  Trabajos mTrabajo;
	private  Usuarios mUsuario;
	
	/**
	 * Visit id, taken from the saved state when that holds the key, otherwise from the arguments
	 * written by newInstance.
	 */
	private  long idVisit;
	
	
	/**
	 * ruta_imagenes and listaRutaImagenes are kept in the same order, so index i in both refers to
	 * the same photo. imagenes holds the same files as an array for GalleryAdapter and
	 * DialogImagen.
	 */
	private List<File> ruta_imagenes;
	private List<PathCommet> listaRutaImagenes;
	private  DialogImagen dglFotos;
	private  File[] imagenes;
	
	private TextView txtNumFormulario;
	private TextView txtNumTac;
	private TextView txtNumBoleta;	
	private TextView txtFechaLimite;
	private TextView txtTiempoRestante;
	private TextView txtNomCliente;
	private TextView txtTelReferencia;
	private TextView txtCiudadAsl;
	private TextView txtDireccion;
	private TextView txtFechaReclamo;
	private TextView txtTipoAccion;
	private TextView txtDetTrabajoRealizado;
	private TextView txtNombreCliente;
	private TextView txtCorreoCliente;
	private TextView txtCiCliente;
	private TextView txtFechaActual;
	private TextView txtDesNoFirma;
	private TextView txtNombreUsuario;
	private TextView txtCiUsuario;
	private TextView txtGrupoUsuario;
	private TextView txtRadioBase;
	private TextView txtNivelSen;
	private TextView txtLatitud;
	private TextView txtLongitud;
	
	private CheckBox cbxFinalizado;
	private CheckBox cbxRechazado;
	
	private Button btnGuardar;
	
	private Gallery glFotografias;
	private ImageView imgFirmaCliente;
	private View mView;
	
	private LinearLayout lnlCampoFoto;
	private LinearLayout lnlCampoBtnsFoto;
	private  DialogInformacion dlgInf;
	
	/**
	 * Collects paths that were in the gallery before the photo dialog but were missing from the
	 * files it returned. Entries accumulate across dialog sessions.
	 */
	List<String> listEliminarfoto = new ArrayList<String>();
	
	/**
	 * The id is stored under Conexion.str_ID_INSTALACION, the same key onActivityCreated reads
	 * back.
	 */
	public static FragmentDetalleFormGeneral newInstance(long idInstalacion) {
		FragmentDetalleFormGeneral f = new FragmentDetalleFormGeneral();
        Bundle b = new Bundle();
        b.putLong(Conexion.str_ID_INSTALACION, idInstalacion);
        f.setArguments(b);
        return f;
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView= inflater.inflate(R.layout.fragment_detalle_form_general, container, false);
		// initVar must run after the inflate, because it looks every view up in mView.
		initVar();
		return mView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        
        if (savedInstanceState != null && savedInstanceState.containsKey(Conexion.str_ID_INSTALACION)) {
        	idVisit = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);
        }else{
        	idVisit = getArguments().getLong(Conexion.str_ID_INSTALACION);
        }
        VivaATT_DB data= new VivaATT_DB(getActivity());
        try {
			data.connect();
			// The condition is built by concatenating the long id. The first matching row is used
			// directly.
			mVisitGeneral =data.selectFirst(VisitasGeneral.class, new Condition("idVisitaGeneral="+idVisit));
			
			// The job is looked up through the visit's job id, so the visit must be loaded first.
			mTrabajo=data.selectFirst(Trabajos.class, new Condition("id_trabajo="+mVisitGeneral.getIdTrabajo()));
			mUsuario=UtilUsuario.recuperarUsuario(getActivity());
			// Fields are filled only after the visit, the job and the user are all loaded. On
			// EjecutionDBExcepcion the stack trace is printed and the views stay empty.
			cargarDatosGenerales();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the connection on both the success path and the
			// exception path.
			data.close();
		}
        
	}
	
	
	/**
	 * Binds every view field, hides the photo button row and wires the send button to
	 * verificarConexion. These fields are used later by cargarDatosGenerales and the gallery
	 * methods.
	 */
	private void initVar(){
		txtNumFormulario =(TextView)mView.findViewById(R.id.txtNumFormFI);
		txtNumTac=(TextView)mView.findViewById(R.id.txtNumTacFI);
		txtNumBoleta=(TextView)mView.findViewById(R.id.txtNumeroBolProcFI);
		txtFechaLimite=(TextView)mView.findViewById(R.id.txtFechaLimiteFI);
		txtTiempoRestante=(TextView)mView.findViewById(R.id.txtTiempoRestanteFI);
		txtNomCliente=(TextView)mView.findViewById(R.id.txtNombreComercializadorDatComInsW);
		txtTelReferencia=(TextView)mView.findViewById(R.id.txtTelefonoRefDatComInsW);
		txtCiudadAsl=(TextView)mView.findViewById(R.id.txtCiudadAslDatComInsW);
		txtDireccion=(TextView)mView.findViewById(R.id.txtDireccionDatComInsW);
		txtFechaReclamo=(TextView)mView.findViewById(R.id.txtFechaIngresoDatIngresoBol);
		txtTipoAccion=(TextView)mView.findViewById(R.id.txtTipoAccionFDVisitG);
		txtDetTrabajoRealizado=(TextView)mView.findViewById(R.id.txtDetalleTrabFDVisitG);
		cbxFinalizado=(CheckBox)mView.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxRechazado=(CheckBox)mView.findViewById(R.id.cbxRechazadoOpcFin);
		txtRadioBase=(TextView)mView.findViewById(R.id.txtRadioBaseDetSenUbi);
		txtNivelSen=(TextView)mView.findViewById(R.id.txtNivelSenDetSenUbi);
		txtLongitud =(TextView)mView.findViewById(R.id.txtLonDetSenUbi);
		txtLatitud =(TextView)mView.findViewById(R.id.txtLatDetSenUbi);
		txtNombreCliente=(TextView)mView.findViewById(R.id.txtNombreClienteDetalleClieUsu);
		txtCorreoCliente=(TextView)mView.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
		txtCiCliente=(TextView)mView.findViewById(R.id.txtCiClieDetailClieUsu);
		txtDesNoFirma =(TextView)mView.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
		txtFechaActual=(TextView)mView.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);
		imgFirmaCliente =(ImageView)mView.findViewById(R.id.imgFimaDetalleClieUsu);
		glFotografias=(Gallery)mView.findViewById(R.id.glFotografiaFI);
		lnlCampoBtnsFoto=(LinearLayout)mView.findViewById(R.id.lnlCampoBtnsFi);
		lnlCampoFoto=(LinearLayout)mView.findViewById(R.id.lnlCampoFotoFDVisitG);
		btnGuardar =(Button)mView.findViewById(R.id.btnEnviarFFDVisitG);
		lnlCampoBtnsFoto.setVisibility(View.GONE);
		txtNombreUsuario=(TextView)mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		txtCiUsuario=(TextView)mView.findViewById(R.id.txtCiUDetailClieUsu);
		txtGrupoUsuario=(TextView)mView.findViewById(R.id.txtGrupoDetalleClieUsu);
		btnGuardar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				verificarConexion();
			}
		});
	}
	
	/**
	 * Fills the views in this order: job header, customer, technician, status, client, signature,
	 * signal and location, photos, completion date. It then locks the status checkboxes.
	 */
	private void cargarDatosGenerales(){

		txtNumBoleta.setText(mVisitGeneral.getIdCod());
		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mVisitGeneral.getIdCod());
		UtilCont utl = new UtilCont();
		// UtilCont writes the limit date and the remaining time into the two views. The
		// remaining-time view is hidden further down.
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);
		txtNomCliente.setText(mTrabajo.getCustomerName());
		txtTelReferencia.setText(mTrabajo.getCustomerPhone());
		txtCiudadAsl.setText(mTrabajo.getCustomerLocality()+"/"+mTrabajo.getCustomerAsl());
		txtDireccion.setText(mTrabajo.getCustomerAddress());
		
		txtNombreUsuario.setText(mUsuario.getNomUsuario()+" "+mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
		
		// Exactly one box ends up checked: Finalizado when the visit is finished, Rechazado
		// otherwise.
		if(mVisitGeneral.isFinalizado()){
			cbxFinalizado.setChecked(true);
		}else{
			cbxRechazado.setChecked(true);
		}
		
		txtTipoAccion.setText(mVisitGeneral.getTipoAccion());
		txtDetTrabajoRealizado.setText(mVisitGeneral.getDesTrabajoRealizado());
		txtNombreCliente.setText(mVisitGeneral.getNomCliente());
		txtCorreoCliente.setText(mVisitGeneral.getCorreoCliente());
		txtCiCliente.setText(mVisitGeneral.getCiCliente());
		// Without a client signature, the stored reason text is shown and the image is hidden.
		// With a signature, the text is hidden and the bitmap is shown.
		if(!mVisitGeneral.isFirmaCliente()){
			txtDesNoFirma.setText(mVisitGeneral.getDesFirma());
			imgFirmaCliente.setVisibility(View.GONE);
		}else{
			txtDesNoFirma.setVisibility(View.GONE);
			imgFirmaCliente.setImageBitmap(mVisitGeneral.getImagenFirma());
		}
		txtNombreUsuario.setText(mUsuario.getNomUsuario()+" "+mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
		txtRadioBase.setText(mVisitGeneral.getRadioBase());
		txtNivelSen.setText(mVisitGeneral.getNivelSen());
		txtLatitud.setText(mVisitGeneral.getLatitud());
		txtLongitud.setText(mVisitGeneral.getLongitud());
		txtTiempoRestante.setVisibility(View.GONE);		
		verificarFotografias();		
		txtFechaActual.setText(mVisitGeneral.getFechafinalizacion());
		// Both checkboxes are disabled so the displayed status cannot be edited here.
		cbxFinalizado.setEnabled(false);
		cbxRechazado.setEnabled(false);
	}
	/*Verificar si existen fotos guardadas en el dispositivo*/
	public void verificarFotografias(){
		// Creating fresh lists on each call keeps repeated calls from duplicating entries.
		ruta_imagenes =new ArrayList<File>();
		listaRutaImagenes=new ArrayList<PathCommet>();
		VivaATT_DB data = new VivaATT_DB(getActivity());

		try {
			data.connect();
			// Photos are matched on three values together: the ordinal of TipoFormulario.GENERAL,
			// this visit's id and this job's id.
			List<Fotografias> list_fotos= data.select(Fotografias.class, new Condition("tipoForm="+TipoFormulario.GENERAL.ordinal()+" AND idForm="+mVisitGeneral.getIdVisitaGeneral()+" AND idTrab="+mTrabajo.getId_trabajo()));
			// With no matching rows, the photo section is hidden and the method returns before
			// building the gallery; finally still closes the database. Rows whose file no longer
			// exists are skipped. For example, 3 rows with 1 missing file give 2 entries in each
			// list. If every file is missing, the gallery is built empty and the section stays
			// visible.
			if(list_fotos.size()>0){
				PathCommet pathCommet= new PathCommet();
				for (Fotografias item :list_fotos) {
					File file =new File(item.getRutaFoto());				
					if(file.exists()){
						ruta_imagenes.add(file);
						pathCommet= new PathCommet();
						pathCommet.setComment("");
						pathCommet.setPathImage(item.getRutaFoto());
						listaRutaImagenes.add(pathCommet);
					}
				}
			}else{
				lnlCampoFoto.setVisibility(View.GONE);
				return;
			}
			cargarGaleriaAmbiente();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();

		} finally {
			data.close();
		}
	}
	/**
	 * Copies ruta_imagenes into the imagenes array and sets a new adapter on every call. Tapping
	 * an item opens the photo dialog at that position.
	 */
	public void cargarGaleriaAmbiente(){
		imagenes =new File[ruta_imagenes.size()];
		for (int i = 0; i < ruta_imagenes.size(); i++) {
			imagenes[i]=ruta_imagenes.get(i);
		}				
		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
		glFotografias.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				verDialogImagen(position);
			}
		});
	}
	
	/**
	 * Builds the callback first and then opens DialogImagen with the current array, the tapped
	 * position and the path list. The callback replaces the gallery contents with whatever set the
	 * dialog returns.
	 */
	public void verDialogImagen(int position){
		mListenerImagenes= new OnListenerImagenes() {
			
			@Override
			public void onImagenesActuales(File[] imagenesNuevas,
					List<PathCommet> listPathCommets, boolean isChange) {
				// Each previous path counts as removed unless some returned file has the same
				// absolute path. For example, old A, B, C with returned A, C adds only B to
				// listEliminarfoto.
				boolean eliminarFoto=true;
				for (PathCommet ruta : listaRutaImagenes) {
					eliminarFoto=true;
					for (int i = 0,f= imagenesNuevas.length; i <f; i++) {
						if(imagenesNuevas[i].getAbsolutePath().equals(ruta.getPathImage())){
							eliminarFoto=false;
						}
					}
					if(eliminarFoto){
						listEliminarfoto.add(ruta.getPathImage());
					}
				}
				
				// The freshly allocated array is replaced at once, so imagenes ends up referring
				// to the dialog's own array.
				imagenes=new File[imagenesNuevas.length];
				imagenes=imagenesNuevas;
				// Both lists are rebuilt from the returned files so they stay index-aligned with
				// imagenes. Every comment is reset to an empty string.
				ruta_imagenes =new ArrayList<File>();
				int limit =imagenesNuevas.length;
				listaRutaImagenes=new ArrayList<PathCommet>();
				PathCommet pathCommet= new PathCommet();
				for (int i = 0; i < limit; i++) {
					ruta_imagenes.add(imagenes[i]);
					pathCommet= new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(imagenes[i].getAbsolutePath());
					listaRutaImagenes.add(pathCommet);
				}
				// The dialog is closed before the gallery is rebuilt from the new set. The
				// callback reference is then cleared.
				dglFotos.cancel();
				cargarGaleriaAmbiente();
				mListenerImagenes=null;
			}

			@Override
			public void onCerrar(boolean isChange) {
				dglFotos.cancel();
				mListenerImagenes=null;
			}
		};
		dglFotos= new DialogImagen(getActivity(), imagenes,position, mListenerImagenes,false,listaRutaImagenes,false);
		dglFotos.show();
	}

	
	

	/**
	 * With no connection, a toast is shown. With a connection that Connectivity does not consider
	 * fast, a warning dialog appears and only Enviar continues to verificarEnvio. With a fast
	 * connection, verificarEnvio runs directly.
	 */
	private void verificarConexion(){
		
		if(VerificarInternet.verificaConexion(getActivity(), true)){
			if(!Connectivity.isConnectedFast(getActivity())){
				mListenerDialogInf =new OnListenerDialogInf() {
					
					@Override
					public void onCancelar(boolean accion) {
						mListenerDialogInf=null;
						dlgInf.cancel();
						
					}
					
					@Override
					public void onAceptar() {
						mListenerDialogInf=null;
						dlgInf.cancel();
						verificarEnvio();
					}
				};
				
				dlgInf = new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar",false,mListenerDialogInf,false);
				dlgInf.show();
			}else{
				verificarEnvio();
			}
		}else{			
			Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Connectivity is checked again because the user may have spent time in the warning dialog.
	 * Accepting the confirmation dialog calls actulizarLista.
	 */
	private void verificarEnvio(){
		
		if(VerificarInternet.verificaConexion(getActivity(), true)){
			mListenerDialogInf =new OnListenerDialogInf() {

				@Override
				public void onCancelar(boolean accion) {
					mListenerDialogInf=null;
					dlgInf.cancel();
				}

				@Override
				public void onAceptar() {
					mListenerDialogInf=null;
					dlgInf.cancel();
					actulizarLista();
				}
			};

			dlgInf = new DialogInformacion(getActivity(), "Enviar", "Desea enviar el formulario?", "Cancelar", "Enviar",false,mListenerDialogInf,false);
			dlgInf.show();
		}else{
			Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A third connectivity check runs right before the send. The result is posted to
	 * handlerMensaje, so the reaction runs in handleMessage on that Handler's looper rather than
	 * inside the callback.
	 */
	public void actulizarLista(){		
		if(VerificarInternet.verificaConexion(getActivity(), true)){
			mListenerEnviado= new OnListenerTrabajoEnviado() {						
				@Override
				public void onEnviado(TipoMensaje tipo) {
					// The field is cleared before posting, so the check in the AUDITADO branch
					// normally finds it null and does not call the listener again.
					mListenerEnviado =null;
					Message message = new Message();		
					// The enum travels as its name string, and handleMessage turns it back with
					// TipoMensaje.valueOf.
					message.obj=tipo.name();
					handlerMensaje.sendMessage(message);
				}
			};				
			SendVisitaGeneral enviar =new SendVisitaGeneral();				
			// The sender is reset before the activity and the visit and job ids are set, and only
			// then is the send executed.
			enviar.reset();
			enviar.setActivity(getActivity());
			enviar.setVariablesIntalacion(mVisitGeneral.getIdVisitaGeneral(), mTrabajo.getId_trabajo());
			enviar.executeEnvio(getActivity(), mListenerEnviado);
		}else{
			Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
		}
	}

	Handler handlerMensaje = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String nombreTipo =(String)msg.obj;
			TipoMensaje tipo =TipoMensaje.valueOf(nombreTipo);
			// When the fragment is no longer attached, only AUDITADO has an effect: it calls
			// ActivityDetalleForm.actualizar() without finishing anything. Every other type is
			// dropped, since the toasts need an activity.
			if (getActivity() == null) {
				if (tipo == TipoMensaje.AUDITADO)
					ActivityDetalleForm.actualizar();
				return;
			}
			switch (tipo) {
				case SERVIDOR_CAIDO:
					Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
					break;
				case SIN_INTERNET:
					Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
					break;
				case ENVIADO_ERROR:
					Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
					// After the generic error toast, the shared Conexion.MENSAJE_ERROR decides
					// what follows. The invalid-session text adds a login toast. Any other
					// non-empty text is shown through UtilUsuario.verDialogHora. An empty text
					// adds nothing.
					if(Conexion.MENSAJE_ERROR.equals("Sesi\u00f3n inv\u00e1lida")){
						Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
					}else{
						if(!Conexion.MENSAJE_ERROR.equals("")){
							UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
						}					
					}
					break;
				case SIN_SESSION:			
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
					break;
				case AUDITADO:
					Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();
					// Because the listener cleared itself before posting, this call is normally
					// skipped.
					if(mListenerEnviado!=null){
						mListenerEnviado.onEnviado(tipo);
					}
					Log.i("TIPO", nombreTipo);
					actualizar();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Calls the activity's static refresh and then finishes the host activity. It assumes
	 * getActivity() is non-null, which the handler checks before it reaches the switch.
	 */
	public void actualizar(){
		ActivityDetalleForm.actualizar();
		getActivity().finish();
	}
}
