/*
 * Shows a stored WiMAX installation form read-only and lets the technician send it again.
 * newInstance puts the installation id in the arguments, onCreateView inflates the layout and
 * binds every view in initVar, and onActivityCreated loads the installation, its job, the current
 * user and the equipment parts from the local database. It then fills either the finished or the
 * rejected layout, and after that the general data both share. The send button starts a chain of
 * connectivity checks and confirmation dialogs that ends in SendInstalacionWimax, whose result
 * comes back through handlerMensaje as a TipoMensaje name. Photos stored for the form feed a
 * gallery, and its image dialog can replace the photo list.
 */
package com.zenlavia.solutionviva.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityDetalleForm;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstalacionWimax;
import com.zenlavia.solutionviva.database.Partes_Equipo;
import com.zenlavia.solutionviva.database.RelPartesEquipo;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.Sujecion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.CategoriaForm;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendInstalacionWimax;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemEquipoMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentDetalleFormInstWimax extends Fragment {

	// datos generales
	private TextView txtNumFormulario, txtNumTac, txtNumBoleta, txtFechaLimite,
			txtTiempoRestante, txtNomCliente, txtTelReferencia,
			txtCiudadAsl, txtDireccion, txtFechaReclamo, txtDatosVisita,
			txtEntidadConsumo, txtDireccionCorrecta, txtObsDirreccionCorrecta, 
			txtPcRequisitosMinimos,
			txtObsPcRequisitosMinimos, txtTipoConexion, txtSerial, txtMac,
			txtUbicacionEquipo, txtTipoSujecion, txtEventoAjeno;
	/**
	 * Section containers. completarDatosFinalizado and completarDatosRechazado each show or hide a
	 * different subset, so which sections appear depends on whether the installation was finished
	 * or rejected.
	 */
	private LinearLayout lnlCampoDetalleAtencion, lnlCampoDatosCliente,
			lnlCampoDatosUsuario, lnlCampoFechaFinalizacion, lnlCampoUbicacion,
			lnlCampoBtnsFoto, lnlCamposFoto, lnlCampoEstadoSen,
			lnlCampoFotografias, lnlCampoDetalleAtencionDirCorrecta,
			lnlCampoSujecion, lnlCampoUsuarioItem, lnlCampoComentario,
			lnlCampoEventosAjenos;
	private TableLayout tbCampoMaterial;
	private CheckBox cbxFinalizado,cbxRechazado;
	/**
	 * Campos cliente
	 */
	private TextView txtNombreCliente, txtCiCliente, txtCorreoElectronico,
			txtDesFirma, txtFechaActual, txtLatitud, txtLongitud;
	private ImageView imgFirmaCliente, imgFotoEstadoUno, imgFotoEstadoDos;
	OnListenerDialogInf mListenerDialogInf;

	/**
	 * Campos usuario
	 */
	private TextView txtNombreUsuario, txtCiUsuario, txtGrupoUsuario;
	private DialogImagen dglFotos;
	private Gallery glGallery, glFotografias;
	/**
	 * imagenes, ruta_imagenes and listaRutaImagenes hold the same photos in the same order. The
	 * array feeds the gallery adapter and the image dialog, the file list is what the array is
	 * copied from, and the path list is handed to the dialog.
	 */
	private File[] imagenes;
	private List<PathCommet> listaRutaImagenes;
	private CheckBox cbxEquipoOperable, cbxCambioTipoConexion;

	private List<File> ruta_imagenes;
	/**
	 * Paths of photos the image dialog no longer returned, collected in onImagenesActuales; this
	 * list is only ever appended to.
	 */
	List<String> listEliminarfoto;
	private OnListenerImagenes mListenerImagenes;
	private TextView txtFechaFinalizacion, txtComentario;
	private OnListenerTrabajoEnviado mAuditoriaEnviado;
	private View mView;
	private Trabajos mTrabajo;
	private InstalacionWimax mInstalacionWimax;
	private Usuarios mUsuario;
	private List<Partes_Equipo> mListParteEquipoMaterial;

	DialogInformacion dlgInf;
	private LinearLayout lnlCampoFirma;
	private Button btnEnviar;
	public FragmentDetalleFormInstWimax() {
	}

	/**
	 * idVisit is the InstalacionWimax row id. It is read from the arguments or the saved state and
	 * written back in onSaveInstanceState.
	 */
	private long idVisit, idTrabajo;

	/**
	 * Stores the id under Conexion.str_ID_INSTALACION, the same key that onActivityCreated and
	 * onSaveInstanceState use. On a first start, onActivityCreated reads the id only from these
	 * arguments.
	 */
	public static FragmentDetalleFormInstWimax newInstance(long idInstalacion) {
		FragmentDetalleFormInstWimax f = new FragmentDetalleFormInstWimax();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_INSTALACION, idInstalacion);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_detalle_instalacion_wimax,
				container, false);

		// Only binds views and listeners here; no field is filled until onActivityCreated has
		// loaded the records.
		initVar();

		return mView;
	}

	private void initVar() {
		txtNumFormulario = (TextView) mView.findViewById(R.id.txtNumFormFI);
		txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		txtNumBoleta = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		txtTiempoRestante = (TextView) mView
				.findViewById(R.id.txtTiempoRestanteFI);
		txtNomCliente = (TextView) mView
				.findViewById(R.id.txtNombreComercializadorDatComInsW);
		txtTelReferencia = (TextView) mView
				.findViewById(R.id.txtTelefonoRefDatComInsW);
		txtCiudadAsl = (TextView) mView
				.findViewById(R.id.txtCiudadAslDatComInsW);
		txtDireccion = (TextView) mView
				.findViewById(R.id.txtDireccionCorrectaFDInstW);
		txtFechaReclamo = (TextView) mView
				.findViewById(R.id.txtFechaIngresoFInstW);
		txtEntidadConsumo = (TextView) mView
				.findViewById(R.id.txtEntidadConsumoFInstW);
		txtDatosVisita = (TextView) mView.findViewById(R.id.txtDatoVisitaFDInstW);

		// campos linear
		lnlCampoDetalleAtencion = (LinearLayout) mView
				.findViewById(R.id.lnlCampoDetalleAtencionFDInstW);
		lnlCampoDatosCliente = (LinearLayout) mView
				.findViewById(R.id.lnlCampoDatosClienteFDInstW);
		lnlCampoDatosUsuario = (LinearLayout) mView
				.findViewById(R.id.lnlCampoDatosUsuarioFDInstW);
		lnlCampoEstadoSen = (LinearLayout) mView
				.findViewById(R.id.lnlCampoValoresSenFDInstW);
		lnlCampoEventosAjenos = (LinearLayout) mView
				.findViewById(R.id.lnlCampoEventosAjenosFDInstW);
		lnlCampoFechaFinalizacion = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFinalizacionFDInstW);
		lnlCampoUbicacion = (LinearLayout) mView
				.findViewById(R.id.lnlCampoUbicacionFDInstW);
		lnlCampoFotografias = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFotoFDInstW);
		lnlCampoDetalleAtencionDirCorrecta = (LinearLayout) mView
				.findViewById(R.id.lnlCampoDetalleAtencionDirCorrectaFDinstW);
		tbCampoMaterial = (TableLayout) mView
				.findViewById(R.id.tbCampoMaterialFDInstW);
		lnlCampoUsuarioItem = (LinearLayout) mView
				.findViewById(R.id.lnlCampoItemDetalleVG);
		lnlCampoComentario = (LinearLayout) mView
				.findViewById(R.id.lnlCampoComentarioFDInstW);
		// checkbox
		cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
		// button
		btnEnviar = (Button) mView.findViewById(R.id.btnEnviarFDIntW);
		// cliente
		txtNombreCliente = (TextView) mView
				.findViewById(R.id.txtNombreClienteDetalleClieUsu);
		txtCiCliente = (TextView) mView
				.findViewById(R.id.txtCiClieDetailClieUsu);
		txtCorreoElectronico = (TextView) mView
				.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
		txtDesFirma = (TextView) mView
				.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
		txtFechaActual = (TextView) mView
				.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);
		txtLatitud = (TextView) mView.findViewById(R.id.txtLatDatDetUbi);
		txtLongitud = (TextView) mView.findViewById(R.id.txtLonDatDetUbi);
		imgFirmaCliente = (ImageView) mView
				.findViewById(R.id.imgFimaDetalleClieUsu);
		imgFotoEstadoUno = (ImageView) mView
				.findViewById(R.id.imgValorSenUnoFDInstW);
		imgFotoEstadoDos = (ImageView) mView
				.findViewById(R.id.imgValorSenDosFDInstW);
		txtNombreUsuario = (TextView) mView
				.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		txtCiUsuario = (TextView) mView
				.findViewById(R.id.txtCiUDetailClieUsu);
		txtGrupoUsuario = (TextView) mView
				.findViewById(R.id.txtGrupoDetalleClieUsu);
		lnlCamposFoto = (LinearLayout) mView
				.findViewById(R.id.lnlCampoFotografiaFVisitTW);
		lnlCampoBtnsFoto = (LinearLayout) mView
				.findViewById(R.id.lnlCampoBtnsFi);
		// The photo buttons stay hidden, since nothing in this fragment makes them visible again,
		// so photos can only be viewed here.
		lnlCampoBtnsFoto.setVisibility(View.GONE);
		glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);
		txtDireccionCorrecta = (TextView) mView
				.findViewById(R.id.txtDireccionCorrectaFDInstW);
		txtObsDirreccionCorrecta = (TextView) mView
				.findViewById(R.id.txtObsDireccionCorrectaFDInstW);
		txtEventoAjeno = (TextView) mView
				.findViewById(R.id.txtEventoAjenoFDInstW);
		txtPcRequisitosMinimos = (TextView) mView
				.findViewById(R.id.txtPcRequisitosMinimosFDInstW);
		txtObsPcRequisitosMinimos = (TextView) mView
				.findViewById(R.id.txtObsPCReqMinFDInstW);
		txtTipoConexion = (TextView) mView
				.findViewById(R.id.txtTipoConexionFDInstW);
		txtSerial = (TextView) mView.findViewById(R.id.txtSerialFDInstW);
		txtMac = (TextView) mView.findViewById(R.id.txtMacFDInstW);
		txtUbicacionEquipo = (TextView) mView
				.findViewById(R.id.txtUbicacionEquipoFDInstW);
		txtTipoSujecion = (TextView) mView
				.findViewById(R.id.txtTipoSujecionFDInstW);
		cbxEquipoOperable = (CheckBox) mView
				.findViewById(R.id.cbxSedejaEquipoOKFDInstW);
		cbxCambioTipoConexion = (CheckBox) mView
				.findViewById(R.id.cbxCambioTipoConexionFDInstW);
		glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);
		lnlCampoSujecion = (LinearLayout) mView
				.findViewById(R.id.lnlCampoSujecionFDVisitW);
		txtFechaFinalizacion = (TextView) mView
				.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);
		// These lists start empty and must exist before verificarFotografias appends to them from
		// onActivityCreated.
		ruta_imagenes = new ArrayList<File>();
		listaRutaImagenes = new ArrayList<PathCommet>();
		listEliminarfoto = new ArrayList<String>();
		txtComentario = (TextView) mView.findViewById(R.id.txtComentarioP);
		// Every tap starts the verificarConexion chain; whether the button is visible at all is
		// decided later from the job state.
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				verificarConexion();
			}
		});
		// Hidden by default; only completarDatosFinalizado shows it, and only for a connection
		// that is not indoor.
		lnlCampoSujecion.setVisibility(View.GONE);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation the saved id wins; on a first start it comes from the newInstance
		// arguments.
		if (savedInstanceState != null) {
			idVisit = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);
		} else {
			idVisit = getArguments().getLong(Conexion.str_ID_INSTALACION);
		}
		// One connection serves every load below and is closed in finally. If EjecutionDBExcepcion
		// is thrown, it is only printed and the remaining views stay unfilled.
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			// The installation has to be loaded first, because the job query uses its idTrabajo.
			mInstalacionWimax = data.selectFirst(InstalacionWimax.class, new Condition(
					"idInstalacionWimax=" + idVisit));
			mTrabajo = data.selectFirst(Trabajos.class, new Condition(
					"id_trabajo=" + mInstalacionWimax.getIdTrabajo()));
			mUsuario = UtilUsuario.recuperarUsuario(getActivity());
			// The parts list must be loaded before completarDatosFinalizado, because
			// llenarCampoMaterial iterates it. Rows are filtered by the enum names WIMAX and
			// INSTALACIÓN, written as quoted SQL strings.
			mListParteEquipoMaterial = data.select(Partes_Equipo.class,
					new Condition("consumption_entity_type='"
							+ TipoFormSimple.WIMAX.name() + "' AND category='"
							+ CategoriaForm.INSTALACIÓN.name() + "'"));

			Log.i("trabajo", mTrabajo.toString());
			Log.i("instalacion", mInstalacionWimax.toString());
			// Any installation not marked finished is shown with the rejected layout.
			if(mInstalacionWimax.isFinalizado()){
				completarDatosFinalizado(data);
			}else{
				completarDatosRechazado(data);
			}
			
			// Only a job whose state is exactly 2L gets the send button; any other value hides it.
			if (mTrabajo.getEstadoTrab() == 2L) {
				btnEnviar.setVisibility(View.VISIBLE);
			} else {
				btnEnviar.setVisibility(View.GONE);
			}
			// Runs after either branch, so the visibility it sets for the finalization date, the
			// comment and the photos overrides theirs.
			cargarDatosGenerales();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key newInstance uses, so a recreated fragment reloads the same
		// installation.
		outState.putLong(Conexion.str_ID_INSTALACION, idVisit);
	}
	
	private void cargarDatosGenerales() {
		// datos basicos
		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mInstalacionWimax.getIdCod());
		UtilCont utl = new UtilCont();
		// Hands UtilCont the job's maximum attention hours and start date together with the
		// limit-date and remaining-time views.
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.
				getStartDate(), txtFechaLimite, txtTiempoRestante);
		// datos comerciales
		txtNomCliente.setText(mTrabajo.getCustomerName());
		txtTelReferencia.setText(mTrabajo.getCustomerPhone());
		// Locality and ASL are joined with a slash: locality X and ASL Y show as "X/Y".
		txtCiudadAsl.setText(mTrabajo.getCustomerLocality() + "/"
				+ mTrabajo.getCustomerAsl());
		txtDireccion.setText(mTrabajo.getCustomerAddress());
		txtFechaReclamo.setText(mTrabajo.getStartDate());
		txtEntidadConsumo.setText(mTrabajo.getConsumptionEntityId());
		txtDatosVisita.setText(mTrabajo.getTacAction());
		// datos tecnico
		txtNombreUsuario.setText(mUsuario.getNomUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
		txtFechaFinalizacion.setText(mInstalacionWimax.getFechaFinalizacion());
		// solo lectura
		cbxEquipoOperable.setEnabled(false);
		cbxFinalizado.setEnabled(false);
		cbxRechazado.setEnabled(false);
		cbxCambioTipoConexion.setEnabled(false);
		lnlCampoFechaFinalizacion.setVisibility(View.VISIBLE);

		// verificarFotografias opens its own database connection instead of using the one in
		// onActivityCreated.
		verificarFotografias();
		// The comment section appears only when the stored comment is not the empty string.
		if(!mInstalacionWimax.getComentario().equals("")){
			lnlCampoComentario.setVisibility(View.VISIBLE);
			txtComentario.setText(mInstalacionWimax.getComentario());
		}else{
			lnlCampoComentario.setVisibility(View.GONE);
		}
	}

	/**
	 * Database errors are not caught here; they propagate to the catch in onActivityCreated.
	 */
	private void completarDatosFinalizado(VivaATT_DB  data) throws EjecutionDBExcepcion{
		lnlCampoEventosAjenos.setVisibility(View.GONE);
		cbxFinalizado.setChecked(true);
		txtLatitud.setText(mInstalacionWimax.getLatitud());
		txtLongitud.setText(mInstalacionWimax.getLongitud());
		txtFechaActual.setText(mInstalacionWimax.getFechaFinalizacion());
		lnlCampoDetalleAtencion.setVisibility(View.VISIBLE);
		lnlCampoDatosCliente.setVisibility(View.VISIBLE);
		lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
		lnlCampoEstadoSen.setVisibility(View.VISIBLE);
		lnlCampoFechaFinalizacion.setVisibility(View.VISIBLE);
		lnlCampoUbicacion.setVisibility(View.VISIBLE);
		lnlCampoFotografias.setVisibility(View.VISIBLE);
		lnlCampoDetalleAtencionDirCorrecta.setVisibility(View.VISIBLE);
			// si es outdoor
			if(!mInstalacionWimax.isConexionINDOOR()) {
				lnlCampoSujecion.setVisibility(View.VISIBLE);
				txtTipoSujecion.setText(mInstalacionWimax.getTipoSujecion());
				txtTipoConexion.setText(getActivity().getResources().getString(R.string.outdoor));
				// Single quotes are doubled inside the SQL literal, so O'Neil becomes 'O''Neil'.
				// String.valueOf turns a null type into the text "null".
				Sujecion sujecion = data.selectFirst(Sujecion.class, new Condition(
						"fastener='"+String.valueOf(mInstalacionWimax.getTipoSujecion()).replace("'", "''")+"'"));
				if(sujecion!=null){
					// When the matching fastening type has an "other" field, its free text is
					// appended with no space: "Poste" with "Muro" gives "Poste(Muro)". If no row
					// matches, only the plain type is shown.
					if(sujecion.isOtherField()){
						txtTipoSujecion.setText(mInstalacionWimax.getTipoSujecion()+"("
								+mInstalacionWimax.getOtroTipoSujecion()+")");
					}
				}
			} else {
				txtTipoConexion.setText(getActivity().getResources().getString(R.string.indoor));
			}

		txtSerial.setText(mInstalacionWimax.getSerial());
		txtMac.setText(mInstalacionWimax.getMac());
		txtUbicacionEquipo.setText(mInstalacionWimax.getUbicacionEquipo());
		// Exactly one of the signature text or the signature image is shown.
		if (!mInstalacionWimax.isFirmaCliente()) {
			txtDesFirma.setText(mInstalacionWimax.getDesFirma());
			imgFirmaCliente.setVisibility(View.GONE);
		} else {
			txtDesFirma.setVisibility(View.GONE);
			// llenar la imagen firma
			imgFirmaCliente.setImageBitmap(mInstalacionWimax
					.getBmFirmaCliente());
		}
		cbxEquipoOperable.setChecked(mInstalacionWimax.isEquipoOperable());
		cbxCambioTipoConexion.setChecked(mInstalacionWimax.isCambioTipoConexion());
		
		txtNombreCliente.setText(mInstalacionWimax.getNomCliente());
		txtCorreoElectronico.setText(mInstalacionWimax.getCorreoCliente());
		txtCiCliente.setText(mInstalacionWimax.getCiCliente());
		
		// BitmapFactory.decodeFile returns null for a missing or undecodable file, so that image
		// view is simply left empty.
		Bitmap bm = BitmapFactory.decodeFile(mInstalacionWimax
				.getRutaFotoEstadoSenUno());
		imgFotoEstadoUno.setImageBitmap(bm);
		bm = BitmapFactory.decodeFile(mInstalacionWimax
				.getRutaFotoEstadoSenDos());
		imgFotoEstadoDos.setImageBitmap(bm);
		// Material rows are built with the same open connection, so it must still be connected
		// here.
		llenarCampoMaterial(data);
	}
	
	/**
	 * For a rejected form the attention detail is hidden and the external events section is shown
	 * in its place.
	 */
	private void completarDatosRechazado(VivaATT_DB data)throws EjecutionDBExcepcion {
		lnlCampoDetalleAtencion.setVisibility(View.GONE);
		lnlCampoEventosAjenos.setVisibility(View.VISIBLE);
		lnlCampoDatosCliente.setVisibility(View.VISIBLE);
		lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
		lnlCampoUbicacion.setVisibility(View.VISIBLE);
		lnlCampoFotografias.setVisibility(View.VISIBLE);
		
		cbxRechazado.setChecked(true);
		String cadena = "";
		// Loads every external-event relation for the job, then resolves each one to its event row
		// by id.
		List<RelTipoEvenoAjeno> list_rel_evento_ajeno = data.select(RelTipoEvenoAjeno.class,new Condition("idTrabajo="+mInstalacionWimax.getIdTrabajo()));
		for(RelTipoEvenoAjeno rel:list_rel_evento_ajeno){
			EventosAjenos falla = data.selectFirst(EventosAjenos.class, new Condition("id_non_system_failure="+rel.getIdProblemaAjeno()));
			// Relations whose event row is missing are skipped. Each found event adds " name," or
			// " name (label),".
			if(falla!=null){
				cadena += " "+falla.getNon_system_failure();
				if(falla.isOtherField()){
					// An event with an "other" field gets the label of this job's
					// RelSubTipoEventoAjeno row in parentheses, when that row exists.
					RelSubTipoEventoAjeno relSubTipoEventoAjeno = data.selectFirst(RelSubTipoEventoAjeno.class,
							new Condition("idTrabajo="+mInstalacionWimax.getIdTrabajo()+" AND idEventoAjeno="+falla.getId_non_system_failure()));
					cadena+=relSubTipoEventoAjeno != null ? " ("+relSubTipoEventoAjeno.getLabelField()+")," : ",";
				}else{
					cadena+=",";
				}
			}
		}
		// quitar la ultima coma
		if(cadena.length()>1){
			cadena = cadena.substring(0,cadena.length()-1);
		}
		txtEventoAjeno.setText(cadena);
		if (!mInstalacionWimax.isFirmaCliente()) {
			// A signature description equal to the no_aplica string hides the whole user item
			// section instead of showing the text.
			if(!mInstalacionWimax.getDesFirma().equals(getActivity().getResources().getString(R.string.no_aplica))){
				imgFirmaCliente.setVisibility(View.GONE);
				txtDesFirma.setText(mInstalacionWimax.getDesFirma());
			}else{
				lnlCampoUsuarioItem.setVisibility(View.GONE);
			}
			
		} else {
			txtDesFirma.setVisibility(View.GONE);
			// llenar la imagen firma
			imgFirmaCliente.setImageBitmap(mInstalacionWimax
					.getBmFirmaCliente());
		}
		txtNombreCliente.setText(mInstalacionWimax.getNomCliente());
		txtCorreoElectronico.setText(mInstalacionWimax.getCorreoCliente());
		txtCiCliente.setText(mInstalacionWimax.getCiCliente());
		txtLatitud.setText(mInstalacionWimax.getLatitud());
		txtLongitud.setText(mInstalacionWimax.getLongitud());
		
	}
	
	/**
	 * First step of sending: it needs an internet connection, and on a slow connection it asks
	 * before going on to verificarEnvio.
	 */
	private void verificarConexion() {

		if (VerificarInternet.verificaConexion(getActivity(), true)) {
			
			// On a slow link, accepting the warning continues to verificarEnvio and cancelling
			// stops the chain.
			if (!Connectivity.isConnectedFast(getActivity())) {
				
				// Both callbacks clear the listener and close the dialog before doing anything
				// else.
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
						verificarEnvio();
					}
				};
				dlgInf = new DialogInformacion(getActivity(), "Advertencia",
						"Actualmente esta con señal 2G, desea enviar los datos",
						"Cancelar", "Enviar", false, mListenerDialogInf, false);

				dlgInf.show();

			} else {
				verificarEnvio();
			}

		} else {
			Toast.makeText(getActivity(), "Sin conexion a internet",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Second step: it checks connectivity again, because the warning dialog may have stayed open,
	 * and then asks for final confirmation before actulizarLista.
	 */
	private void verificarEnvio() {

		if (VerificarInternet.verificaConexion(getActivity(), true)) {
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
					actulizarLista();
				}
			};
			dlgInf = new DialogInformacion(getActivity(), "Enviar",
					"Desea enviar el formulario?", "Cancelar", "Enviar", false,
					mListenerDialogInf, false);
			dlgInf.show();
		} else {
			Toast.makeText(getActivity(), "Sin conexion a internet",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Last step: it checks connectivity once more and hands the installation and job ids to
	 * SendInstalacionWimax. The result arrives in onEnviado.
	 */
	public void actulizarLista() {
		if (VerificarInternet.verificaConexion(getActivity(), true)) {

			mAuditoriaEnviado = new OnListenerTrabajoEnviado() {

				@Override
				public void onEnviado(TipoMensaje tipo) {
					// Only the enum name travels in message.obj; handlerMensaje turns it back into
					// a TipoMensaje with valueOf.
					Message message = new Message();
					message.obj = tipo.name();
					handlerMensaje.sendMessage(message);
					mAuditoriaEnviado = null;
					Log.i("handlerMensaje", "ok");
				}
			};
			SendInstalacionWimax enviarAuditoria = new SendInstalacionWimax();
			// The sender is reset before the activity and ids are set, and it is executed only
			// after that.
			enviarAuditoria.reset();
			enviarAuditoria.setActivity(getActivity());
			enviarAuditoria.setVariablesIntalacion(mInstalacionWimax
					.getIdInstalacionWimax(),mTrabajo.getId_trabajo());
			enviarAuditoria.executeEnvio(getActivity(),mAuditoriaEnviado);
		} else {
			Toast.makeText(getActivity(), "Sin conexion a internet",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the photo section, then hides it again when the query returns no photos.
	 */
	public void verificarFotografias() {
		lnlCampoFotografias.setVisibility(View.VISIBLE);
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
				// Photos are matched on tipoForm=4 together with this installation's id and job
				// id.
				List<Fotografias> list_fotos = data.select(Fotografias.class,new Condition(
						"tipoForm=4"+
						" AND idForm="+mInstalacionWimax.getIdInstalacionWimax()+
						" AND idTrab="+mTrabajo.getId_trabajo()));
				if(list_fotos.size()>0){
					for(Fotografias item:list_fotos){
						// Each photo adds a File and a PathCommet with an empty comment, so both
						// lists stay index-aligned.
						File file = new File(item.getRutaFoto());
						ruta_imagenes.add(file);
						PathCommet pathCommet = new PathCommet();
						pathCommet.setComment("");
						pathCommet.setPathImage(item.getRutaFoto());
						listaRutaImagenes.add(pathCommet);
					}
					cargarGaleriaAmbiente();
				}else{
					lnlCampoFotografias.setVisibility(View.GONE);
				}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			data.close();
		}

	}

	/**
	 * Copies the file list into the array and sets a new adapter on every call, so a changed list
	 * shows up after a reload.
	 */
	public void cargarGaleriaAmbiente() {
		imagenes = new File[ruta_imagenes.size()];
		for (int i = 0; i < ruta_imagenes.size(); i++) {
			imagenes[i] = ruta_imagenes.get(i);
		}

		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
		glFotografias.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The tapped position is passed on so the dialog opens at that image.
				verDialogImagen(position);
			}

		});

	}

	/**
	 * Muestra las fotografias en un dialogo
	 * 
	 * @param position
	 */
	public void verDialogImagen(int position) {
		// When the dialog returns its current images, any old path not found among them is
		// recorded for deletion, and both lists are rebuilt from the returned array.
		mListenerImagenes = new OnListenerImagenes() {

			@Override
			public void onImagenesActuales(File[] imagenesNuevas,
					List<PathCommet> listPathCommets, boolean isChange) {
					boolean eliminarFoto;
					int dim;
					// Every old path is compared with every returned file. With old paths a, b, c
					// and returned a, c, only b is added to listEliminarfoto.
					for(PathCommet ruta:listaRutaImagenes){
						eliminarFoto = true;
						dim = imagenesNuevas.length;
						for(int i=0;i<dim;i++){
							if(imagenesNuevas[i].getAbsolutePath().equals(ruta.getPathImage())){
								eliminarFoto = false;
							}
						}
						if(eliminarFoto){
							listEliminarfoto.add(ruta.getPathImage());
						}
					}
					imagenes = new File[imagenesNuevas.length];
					imagenes = imagenesNuevas;
					// The lists are rebuilt in the order of the returned array, each entry with an
					// empty comment.
					ruta_imagenes = new ArrayList<File>();
					int limit = imagenesNuevas.length;
					listaRutaImagenes = new ArrayList<PathCommet>();
					for (int i = 0; i < limit; i++) {
						ruta_imagenes.add(imagenes[i]);
						PathCommet pathCommet = new PathCommet();
						pathCommet.setComment("");
						pathCommet.setPathImage(imagenes[i]
								.getAbsolutePath());
						listaRutaImagenes.add(pathCommet);
					}
					// The dialog is closed, the gallery is rebuilt from the new array, and the
					// listener is cleared.
					dglFotos.cancel();
					cargarGaleriaAmbiente();
					mListenerImagenes = null;
				}

			@Override
			public void onCerrar(boolean isChange) {
				dglFotos.cancel();
				mListenerImagenes = null;
			}
		};
		// The dialog receives the current array and path list, so it must be built after
		// cargarGaleriaAmbiente has filled imagenes.
		dglFotos = new DialogImagen(getActivity(), imagenes, position,
				mListenerImagenes, false, listaRutaImagenes, false);
		dglFotos.show();
	}

	/**
	 * The table is cleared first so that a repeated call does not duplicate rows. Each part gets
	 * one row, in list order.
	 */
	private void llenarCampoMaterial(VivaATT_DB data) throws EjecutionDBExcepcion {
		tbCampoMaterial.removeAllViews();
		Partes_Equipo material;
		int limit = mListParteEquipoMaterial.size();
		for (int index = 0; index < limit; index++) {
			material = mListParteEquipoMaterial.get(index);
			tbCampoMaterial.addView(adicionarItemMaterial(material, index,data));
		}
	}
	/**
	 * Inflates one row per part: the title is the equipment name, and the value is the usage type
	 * recorded for this job and equipment.
	 */
	public TableRow adicionarItemMaterial(Partes_Equipo material, int position,VivaATT_DB data) throws EjecutionDBExcepcion {
		TableRow vi = (TableRow) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.item_text_editext_linea, null);

		TextView txtItem = (TextView) vi
				.findViewById(R.id.txtTituloItemTextEdit);
		EditText edtDes = (EditText) vi.findViewById(R.id.edtDesItemTextEdit);
		EntItemEquipoMaterial itemTextEdit = new EntItemEquipoMaterial();
		itemTextEdit.setTxtTitulo(txtItem);
		itemTextEdit.setEdtDescripcion(edtDes);
		txtItem.setText(material.getEquipment());
		// Without a relation row for this job and equipment, the field stays blank.
		RelPartesEquipo relMaterial = data.selectFirst(RelPartesEquipo.class, new Condition(
				"idTrabajo="+mInstalacionWimax.getIdTrabajo()+" AND idEquipment="+ material.getId_equipment()));
		if (relMaterial != null) {
			edtDes.setText(relMaterial.getTipoUso());
		}
		// Disabled, because the form is read-only here.
		edtDes.setEnabled(false);
		return vi;

	}
	
	// resultado del envio del formulario
	Handler handlerMensaje = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the TipoMensaje name posted by onEnviado; valueOf throws on a name that
			// is not in the enum.
			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			// Once the fragment has no activity, only AUDITADO still triggers the static refresh
			// of ActivityDetalleForm; every other result is dropped.
			if (getActivity() == null) {
				if (tipo == TipoMensaje.AUDITADO)
					ActivityDetalleForm.actualizar();
				return;
			}
			switch (tipo) {
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();
				break;
			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet,
						Toast.LENGTH_SHORT).show();
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();
				// A session error shows the sign-in message. Any other non-empty error text is
				// shown in a dialog through UtilUsuario.verDialogHora.
				if (Conexion.MENSAJE_ERROR.equals("Sesi\u00f3n inv\u00e1lida")) {
					Toast.makeText(getActivity(),
							R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!Conexion.MENSAJE_ERROR.equals(""))
						UtilUsuario.verDialogHora(getActivity(),
								Conexion.MENSAJE_ERROR);
				}

				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
						Toast.LENGTH_SHORT).show();
				break;
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();
				if (mAuditoriaEnviado != null) {
					mAuditoriaEnviado.onEnviado(tipo);
				}
				Log.i("TIPO", nombreTipo);
				// A successful send refreshes the detail list and closes the host activity.
				actualizar();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Calls getActivity().finish(), so the fragment must still be attached; the handler only
	 * reaches this after its null check.
	 */
	public void actualizar(){
		ActivityDetalleForm.actualizar();
		getActivity().finish();
	}
}
