/*
 * Shows and saves the technical visit form of one job, stored in a VisitasVsatLD row: it loads the
 * job, that visit row and the catalogues of failures, outside events and resolutions from the
 * local database, builds one checkbox row per catalogue entry, and lets the technician mark the
 * visit finished or rejected. onActivityCreated must run the builders before cargarBorrador,
 * because restoring a draft indexes the item lists they fill. Saving runs through
 * verificarDatosForm, two confirmation dialogs and guardarDatos_DB. A finished visit replaces the
 * job's relation rows and can then send unsent history visits one after another before the form
 * itself, while a rejected visit is stored as a new history visit and sent at once. Send results
 * arrive through three Handlers, and two of them count failures in intentosEnvio, which changes
 * the next save dialog.
 */
package com.zenlavia.solutionviva.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityFirma;
import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.FotografiasVisitasAnteriores;
import com.zenlavia.solutionviva.database.RelEventosAjenosVisitas;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjenosVisitas;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubEventosAjenos;
import com.zenlavia.solutionviva.database.SubFallas;
import com.zenlavia.solutionviva.database.SubResolucion;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.UtilDB;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VisitasVsatLD;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogCommentCount;
import com.zenlavia.solutionviva.dialog.DialogFirma;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.MostrarDialog;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormSimple;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.fragment.mod.UtilForm;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendVisitVsatLd;
import com.zenlavia.solutionviva.send.SendVisitVsatLdHistorial;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilAnim;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilFecha;
import com.zenlavia.solutionviva.util.UtilImage;
import com.zenlavia.solutionviva.util.UtilMensaje;
import com.zenlavia.solutionviva.util.UtilUsuario;
import com.zenlavia.solutionviva.utilequipo.EntItemEquipoMaterial;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentFormVisitaTecnicaVsatLD extends Fragment {

	/**
	 * Id of the job being edited; read from the saved state or the arguments and written back in
	 * onSaveInstanceState, so it survives recreation. The job and visit rows are loaded with it in
	 * onActivityCreated.
	 */
	private long idTrabajo;
	private View mView;
	private LinearLayout lnlCampoConstanciaCoberturaOtroOperador,
			lnlCampoDatosCliente, lnlCampoDatosUsuario,
			lnlCampoDescripcionTrabajoRealizado, lnlCampoEventosAjenos,
			lnlCampoFallas, lnlCampoFinalizacion, lnlCampoFirma,
			lnlCampoInformacionComplementaria, lnlCampoInfSistemaEnergia,
			lnlCampoRelevaminetoDatosSistSat, lnlCampoUbicacion, lnlCampoFoto,
			lnlCampoItemExisteEnergiaLoc, lnlCampoNombreEmpresa,
			lnlCampoNombresEmpresas;
	private CheckBox cbxCambioDelegadoNo, cbxCambioDelegadoSi,
			cbxCambioUbiCabinaNo, cbxCambioUbiCabinaSi, cbxCartilasDiscadoNo,
			cbxCartilasDiscadoSi, cbxClienteActual, cbxEnergiaComercialAc,
			cbxExisteEnergiaComAcNo, cbxExisteEnergiaComAcSi, cbxFinalizado,
			cbxFotovoltaicaDc, cbxRechazado, cbxReemplazoNo, cbxReemplazoSi,
			cbxExisteOtrosOperadoresSi, cbxExisteOtrosOperadoresNo,
			cbxSeDejoNotaSi, cbxSeDejoNotaNo;
	private Button btnGuardar, btnBorrarFirma, btnMiUbicacion;
	private LinearLayout btnCapturarFoto, btnSeleccionarImagen, lnlCampoBtnFoto;
	private EditText edtCiCliente, edtNombreCliente, edtCorreoCliente,
			edtNombreEmpresa, edtNombresOperadores;
	private ImageView imgFirmaCliente, imgComentario;
	private TextView txtNumFormulario, txtNumTac, txtNumBoleta,
			txtFechaLimite, txtTiempoRestante, txtDelegado, txtNumeroLineaLD,
			txtLocalidad, txtProvincia, txtDepartamento, txtProblemaReportado,
			txtNumRef, txtFechaReclamo, txtNombreUsuario, txtCiUsuario,
			txtGrupoUsuario, txtLat, txtLon, txtFechaActual, txtComentario;
	private Spinner spTipoFirma;
	/**
	 * Job row loaded in onActivityCreated; the save paths read its customer name and change its
	 * state and draft flag, and guardarFinalizadoVisit writes it back with data.update.
	 */
	private Trabajos mTrabajo;
	/**
	 * History visit inserted by guradarVisitRechazado; kept so handlerMensajeHisIndividual can
	 * hand it to UtilDB.borrarDatosIngresados when sending ends in ENVIADO_ERROR.
	 */
	private Visitas mVisitaHis;
	private Usuarios mUsuario;
	private String[] listaTipoFirma;
	private TableLayout tbCampoDatoUsuarioItem, tbCampoItemFalla,
			tbCampoItemEventoAjeno, tbCampoItemTrabajoRealizado,tbCampoItemRelevamientoDatSist;
	/**
	 * Signature bitmap from the signature activity or from a restored draft; the save paths store
	 * it only while blnFotoFirma is true, so reestablecerFirma can leave it set without it being
	 * saved.
	 */
	private Bitmap bmFirmaCliente;
	/**
	 * Request code passed to UtilImage.capturarImagen when the camera is started.
	 */
	private static int CAPTURAR_FOTO = 10;
	private File[] imagenes;
	/**
	 * True only after a signature was accepted or restored; reestablecerFirma and a cancelled
	 * signature reset it. The save paths use it to choose between storing the bitmap and storing
	 * the spinner's reason for having no signature.
	 */
	private boolean blnFotoFirma;
	/**
	 * Photo files shown in the gallery; kept in step with listaRutaImagenes, which holds the same
	 * paths with empty comments and is the list the save paths iterate.
	 */
	private List<File> ruta_imagenes;
	/**
	 * cargarDatosFallas rebuilds mListFalla so that index i is the failure behind mListFallaItems
	 * index i; the save and draft code depend on that pairing. mListFallaGrupo holds one row per
	 * category and is used only for the category names.
	 */
	private List<Fallas> mListFalla, mListFallaGrupo;
	/**
	 * One EntItemForm per catalogue row, in the order the rows were added, holding its checkbox
	 * and, for rows with a sub-field, the hidden sub-field view, its type name and, for text
	 * sub-fields, the sub-item id.
	 */
	private List<EntItemForm> mListFallaItems, mListEventosAjenosItems,
			mListResolucionItems;
	/**
	 * Enabled outside events of category RECLAMO; index i is the event behind
	 * mListEventosAjenosItems index i.
	 */
	private List<EventosAjenos> mListEventosAjenos;
	private TableRow trCampoItemReemplazo;
	private DialogInformacion dlgInf;
	private DialogFirma dlgFirma;
	private DialogImagen dglFotos;
	private DialogCommentCount dlgComentario;
	private OnListenerImagenes mListenerImagenes;
	private OnListenerComentario mListenerComentario;
	private OnListenerFirma mListenerFirma;
	private OnListenerMiUbicacion mListenerMiUbicacion;
	private DialogFragmentMap dlgDialogFragmentMap;
	private OnListenerDialogInf mDialogInf;
	/**
	 * Visit row for this job loaded in onActivityCreated; it supplies header data and draft
	 * values, and its id and job id key the writes of both save paths.
	 */
	private VisitasVsatLD mVisitaVsatLD;

	/**
	 * Send callbacks: mEnviadoHis for single history visits, mAuditoriaEnviado for the form
	 * itself; each callback drops its own reference after posting the result.
	 */
	private OnListenerTrabajoEnviado mEnviadoHis, mAuditoriaEnviado;
	private List<Visitas> mListVisita;
	/**
	 * Number of unsent history visits found by enviarHistorial and the index of the one being
	 * sent; handlerMensajeHis advances the index on each success.
	 */
	private int enviarHistorialCantidad, enviarHistorialPos;
	/**
	 * Paths removed in the image dialog; eliminarFotos deletes the stored photo row and the file
	 * for each path that has a row for this job.
	 */
	private List<String> listEliminarfoto;
	private List<PathCommet> listaRutaImagenes;
	private List<Resolucion> mListResolucion;
	private LinearLayout linearLayoutComment;
	private OnListenerDialogInf mListenerDialogInf;
	/**
	 * Labels of the survey rows from R.array.items_relevamiento_datos; index i labels
	 * mlistRelevamientoDatItem index i, and both the save and the draft code match survey fields
	 * by this label text.
	 */
	private String[] mlistRelevamientoDatos;
	private List<EntItemEquipoMaterial> mlistRelevamientoDatItem;
	
	
	/**
	 * Inflates the form and wires every view in initVar; data is not loaded here but in
	 * onActivityCreated, once the host activity is available.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_form_visit_vsat_ld, container,false);
		initVar();
		return mView;
	}

	/**
	 * Puts the job id in the arguments bundle under Conexion.str_ID_TRABAJO, the same key that
	 * onActivityCreated reads and onSaveInstanceState writes.
	 */
	public static FragmentFormVisitaTecnicaVsatLD newInstance(long idTrabajo) {
		FragmentFormVisitaTecnicaVsatLD f = new FragmentFormVisitaTecnicaVsatLD();
		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation the saved state takes precedence over the arguments; both carry the id
		// under the same key.
		if (savedInstanceState != null) {
			idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
		} else {
			idTrabajo = getArguments().getLong(Conexion.str_ID_TRABAJO);
		}
		// One connection serves every loading step below and is closed on both the normal and the
		// exception path; a database error is only printed, leaving the form with whatever was
		// filled before it.
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			mTrabajo = data.selectFirst(Trabajos.class,
					new Condition("id_trabajo=" + idTrabajo));
			mVisitaVsatLD = data.selectFirst(VisitasVsatLD.class,
			new Condition("idTrabajo=" + idTrabajo));
			mUsuario = UtilUsuario.recuperarUsuario(getActivity());
			// This list is replaced in cargarDatosFallas by one built in display order, which is
			// the list the index-based code uses.
			mListFalla = data.select(
					Fallas.class,
					new Condition("consumption_entity_type='"
							+ TipoFormSimple.LD_VSAT.name() + "'"));
			// GROUP BY category yields one row per category among enabled failures, sorted by
			// orderField; only each row's category name is used afterwards.
			mListFallaGrupo = data.select(
					Fallas.class,
					new Condition("consumption_entity_type='"
							+ TipoFormSimple.LD_VSAT.name() + "' AND aud_enabled=1  GROUP BY category ORDER BY orderField ASC"));
			// Only enabled outside events of category RECLAMO are offered, sorted by orderField;
			// the list index becomes the position of the matching EntItemForm.
			mListEventosAjenos = data.select(
					EventosAjenos.class,
					new Condition("consumption_entity_type='"
							+ TipoFormSimple.LD_VSAT.name()
							+ "' AND category='RECLAMO' AND aud_enabled=1  ORDER BY orderField ASC"));
			// cargarDatosResolucion replaces this list with one read in orderField order, matching
			// the order of the resolution items.
			mListResolucion = data.select(
					Resolucion.class,
					new Condition("consumptionEntityType='"
							+ TipoFormSimple.LD_VSAT.name() + "' AND audEnabled=1 ORDER BY resolutionType ASC"));
			// The builders must run before cargarBorrador, which checks boxes and fills fields by
			// index in mListFallaItems, mListResolucionItems and mlistRelevamientoDatItem;
			// cargarDatosGenerales also builds the survey rows through cargarDatosRelevamiento.
			cargarDatosGenerales();
			cargarDatosFallas(data);
			cargarDatosResolucion(data);
			cargarDatosEventosAjenos(data);
			// Draft values are restored only when the job carries the draft flag; cargarBorrador
			// also requires the visit row to be marked finished.
			if (mTrabajo.isGuardadoBorrador()) {
				cargarBorrador(data);
			}
			data.close();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			data.close();
		}
	}

	/**
	 * Looks up every view, attaches the listeners and then hides every optional section, so
	 * nothing below the finish choice is visible until Finalizado or Rechazado is checked. It also
	 * creates the empty photo lists that setRutaFoto and verificarFotografias append to.
	 */
	private void initVar() {
		txtNumFormulario = (TextView) mView.findViewById(R.id.txtNumFormFI);
		txtNumTac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		txtNumBoleta = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);
		txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		txtTiempoRestante = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);
		txtDelegado = (TextView) mView.findViewById(R.id.txtDelegadoDatDel);
		txtNumeroLineaLD = (TextView) mView.findViewById(R.id.txtNumeroLineaLDDatDel);
		txtLocalidad = (TextView) mView.findViewById(R.id.txtLocalidadDatDel);
		txtProvincia = (TextView) mView.findViewById(R.id.txtProvinciaDatDel);
		txtDepartamento = (TextView) mView.findViewById(R.id.txtDepartamentoDatDel);
		txtProblemaReportado = (TextView) mView.findViewById(R.id.txtProblemaReportadoDatDel);
		txtNumRef = (TextView) mView.findViewById(R.id.txtTelRefDatDel);
		txtFechaReclamo = (TextView) mView.findViewById(R.id.txtFechaIngresoDatIngresoBol);
		cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
		lnlCampoConstanciaCoberturaOtroOperador = (LinearLayout) mView.findViewById(R.id.lnlCampoConstanciaCoberturaOtroOperadorFVisitVsatLd);
		lnlCampoDatosCliente = (LinearLayout) mView.findViewById(R.id.lnlCampoDatosClienteFVisitVsatLd);
		lnlCampoDatosUsuario = (LinearLayout) mView.findViewById(R.id.lnlCampoDatosUsuarioFVisitVsatLd);
		lnlCampoDescripcionTrabajoRealizado = (LinearLayout) mView.findViewById(R.id.lnlCampoDescripcionTrabRelalizadoFVisitVsatLd);
		lnlCampoEventosAjenos = (LinearLayout) mView.findViewById(R.id.lnlCampoEventoAjenoFVisitVsatLd);
		lnlCampoFallas = (LinearLayout) mView.findViewById(R.id.lnlCampoFallaFVisitVsatLd);
		lnlCampoFinalizacion = (LinearLayout) mView.findViewById(R.id.lnlCampoFinalizacionFVisitVsatLd);
		lnlCampoInformacionComplementaria = (LinearLayout) mView.findViewById(R.id.lnlCampoInformacionComplementariaFVisitVsatLd);
		lnlCampoInfSistemaEnergia = (LinearLayout) mView.findViewById(R.id.lnlCampoInformacionSistemaEnergiaFVisitVsatLd);
		lnlCampoRelevaminetoDatosSistSat = (LinearLayout) mView.findViewById(R.id.lnlCampoRelevamientoDatosSistemaSatFVisitVsatLd);
		lnlCampoUbicacion = (LinearLayout) mView.findViewById(R.id.lnlCampoUbicacionFVisitVsatLd);
		lnlCampoFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoFotoFVisitVsatLd);
		lnlCampoFirma = (LinearLayout) mView.findViewById(R.id.lyCampoFirmaDCT);
		tbCampoDatoUsuarioItem = (TableLayout) mView.findViewById(R.id.tbCampoUsuarioItemDCT);
		tbCampoItemFalla = (TableLayout) mView.findViewById(R.id.tbCampoItemFallaFVisitVsatLd);
		tbCampoItemEventoAjeno = (TableLayout) mView.findViewById(R.id.tbCampoItemEventoAjenoFVisitVsatLd);
		tbCampoItemTrabajoRealizado = (TableLayout) mView.findViewById(R.id.tbCampoItemTrabRealizadoFVisitVsatLd);
		tbCampoItemRelevamientoDatSist = (TableLayout) mView.findViewById(R.id.tbCampoItemRelevamientoDatSistemaFVisitVsatLd);
		lnlCampoItemExisteEnergiaLoc = (LinearLayout) mView.findViewById(R.id.lnlCampoItemExisteEnergiaLocFVisitVsatLd);
		trCampoItemReemplazo = (TableRow) mView.findViewById(R.id.trCampoItemReemplazoFVisitVsatLd);
		lnlCampoNombreEmpresa = (LinearLayout) mView.findViewById(R.id.lnlCampoItemNombreEmpresaVsatLd);
		lnlCampoNombresEmpresas = (LinearLayout) mView.findViewById(R.id.lnlCampoItemNombresEmpresasFVisitVsatLd);
		cbxCambioDelegadoNo = (CheckBox) mView.findViewById(R.id.cbxCambioDelegadoNoFVisitVsatLd);
		cbxCambioDelegadoSi = (CheckBox) mView.findViewById(R.id.cbxCambioDelegadoSiFVisitVsatLd);
		cbxCambioUbiCabinaNo = (CheckBox) mView.findViewById(R.id.cbxCambioCabinaNoFVisitVsatLd);
		cbxCambioUbiCabinaSi = (CheckBox) mView.findViewById(R.id.cbxCambioCabinaSiFVisitVsatLd);
		cbxCartilasDiscadoNo = (CheckBox) mView.findViewById(R.id.cbxExisteCartillaDiscadoLdNOFVisitVsatld);
		cbxCartilasDiscadoSi = (CheckBox) mView.findViewById(R.id.cbxExisteCartillaDiscadoLdSIFVisitVsatld);
		cbxClienteActual = (CheckBox) mView.findViewById(R.id.cbxRepetirDatosClienteDCT);
		cbxEnergiaComercialAc = (CheckBox) mView.findViewById(R.id.cbxEnergiaComercialACFVisitVsatLd);
		cbxExisteEnergiaComAcNo = (CheckBox) mView.findViewById(R.id.cbxExisteEnergiaComercialAClocNoFVisitVsatLd);
		cbxExisteEnergiaComAcSi = (CheckBox) mView.findViewById(R.id.cbxExisteEnergiaComercialAClocSiFVisitVsatLd);
		cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxFotovoltaicaDc = (CheckBox) mView.findViewById(R.id.cbxFotovoltaicaFVisitVsatLd);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);
		cbxReemplazoNo = (CheckBox) mView.findViewById(R.id.cbxReemplazoNoFVisitVsatLd);
		cbxReemplazoSi = (CheckBox) mView.findViewById(R.id.cbxReemplazoSiFVisitVsatLd);
		cbxExisteOtrosOperadoresSi = (CheckBox) mView.findViewById(R.id.cbxExisteCoberturaOtroOpSiFVisitVsatLd);
		cbxExisteOtrosOperadoresNo = (CheckBox) mView.findViewById(R.id.cbxExisteCoberturaOtroOpNoFVisitVsatLd);
		cbxSeDejoNotaSi = (CheckBox) mView.findViewById(R.id.cbxSeDejoNotaConstanciaSiFVisitVsatLd);
		cbxSeDejoNotaNo = (CheckBox) mView.findViewById(R.id.cbxSeDejoNotaConstanciaNoFVisitVsatLd);
		edtCiCliente = (EditText) mView.findViewById(R.id.edtCiComDCT);
		edtCorreoCliente = (EditText) mView.findViewById(R.id.edtCorreoElectronicoDCT);
		edtNombreCliente = (EditText) mView.findViewById(R.id.edtNomComDCT);
		edtNombreEmpresa = (EditText) mView.findViewById(R.id.edtNombreEmpresaFVisitVsatLd);
		edtNombresOperadores = (EditText) mView.findViewById(R.id.edtNombresOperadoresFVisitVsatLd);
		spTipoFirma = (Spinner) mView.findViewById(R.id.spTipoFirmaDCT);
		imgFirmaCliente = (ImageView) mView.findViewById(R.id.imgFirmaDCT);
		btnBorrarFirma = (Button) mView.findViewById(R.id.btnBorrarFirmaDCT);
		btnCapturarFoto = (LinearLayout) mView.findViewById(R.id.btnAgregarFotoFI);
		lnlCampoBtnFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoBtnsFi);
		btnSeleccionarImagen = (LinearLayout) mView.findViewById(R.id.btnAgregarImagenFI);
		btnGuardar = (Button) mView.findViewById(R.id.btnGuardarFFVisitVsatLd);
		btnMiUbicacion = (Button) mView.findViewById(R.id.btnBuscarUbicacionDatUbi);
		txtNombreUsuario = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		txtCiUsuario = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		txtGrupoUsuario = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);
		txtLat = (TextView) mView.findViewById(R.id.txtLatitudDatUbi);
		txtLon = (TextView) mView.findViewById(R.id.txtLongitudDatUbi);
		txtFechaActual = (TextView) mView.findViewById(R.id.txtFechaFinalizacionFechFin);
		glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);

		// comentario
		linearLayoutComment = (LinearLayout) mView.findViewById(R.id.form_visit_tecnica_vsat_ld_linearlayout_comment);
		// The comment panel stays hidden until a finish choice is made; both finish listeners show
		// it.
		linearLayoutComment.setVisibility(View.GONE);
		imgComentario = (ImageView) mView.findViewById(R.id.imgComentarioItemCom);
		txtComentario = (TextView) mView.findViewById(R.id.txtComentarioItemCom);

		// Either state shows the common sections. Checking shows the finished-only sections and
		// loads the finished signature types; unchecking checks Rechazado, whose listener then
		// hides them. CompoundButton.setChecked notifies only when the state changes, so the
		// paired listeners stop after one round: unchecking Finalizado checks Rechazado, which
		// sets Finalizado false again without a further callback.
		cbxFinalizado.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				lnlCampoDatosCliente.setVisibility(View.VISIBLE);
				lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
				lnlCampoUbicacion.setVisibility(View.VISIBLE);
				lnlCampoFinalizacion.setVisibility(View.VISIBLE);
				lnlCampoFoto.setVisibility(View.VISIBLE);
				linearLayoutComment.setVisibility(View.VISIBLE);
				if (arg1) {

					cbxRechazado.setChecked(false);
					lnlCampoEventosAjenos.setVisibility(View.GONE);
					// The failures section is revealed through UtilAnim.expand rather than a plain
					// visibility change.
					UtilAnim.expand(lnlCampoFallas);
					lnlCampoConstanciaCoberturaOtroOperador
							.setVisibility(View.VISIBLE);
					lnlCampoDescripcionTrabajoRealizado
							.setVisibility(View.VISIBLE);
					lnlCampoInformacionComplementaria
							.setVisibility(View.VISIBLE);
					lnlCampoInfSistemaEnergia.setVisibility(View.VISIBLE);
					lnlCampoRelevaminetoDatosSistSat.setVisibility(View.VISIBLE);
					llenarTipoFirmaFinalizado();
				} else {
					cbxRechazado.setChecked(true);
				}
			}
		});
		// Mirror of the Finalizado listener: checking hides the finished-only sections, failures
		// included, shows the outside-events list and switches the signature spinner to the
		// rejected list; unchecking checks Finalizado instead. After the first tap one of the two
		// boxes stays checked.
		cbxRechazado.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				lnlCampoDatosUsuario.setVisibility(View.VISIBLE);
				lnlCampoUbicacion.setVisibility(View.VISIBLE);
				lnlCampoFinalizacion.setVisibility(View.VISIBLE);
				lnlCampoFoto.setVisibility(View.VISIBLE);
				lnlCampoDatosCliente.setVisibility(View.VISIBLE);
				linearLayoutComment.setVisibility(View.VISIBLE);
				if (arg1) {					
					cbxFinalizado.setChecked(false);
					lnlCampoConstanciaCoberturaOtroOperador.setVisibility(View.GONE);
					lnlCampoDescripcionTrabajoRealizado.setVisibility(View.GONE);
					lnlCampoInformacionComplementaria.setVisibility(View.GONE);
					lnlCampoInfSistemaEnergia.setVisibility(View.GONE);
					lnlCampoRelevaminetoDatosSistSat.setVisibility(View.GONE);
					lnlCampoFallas.setVisibility(View.GONE);
					UtilAnim.expand(lnlCampoEventosAjenos);
					lnlCampoEventosAjenos.setVisibility(View.VISIBLE);
					llenarTipoFirmaRechazado();
				} else {
					cbxFinalizado.setChecked(true);
				}
			}
		});
		// The Si/No pairs below work the same way: checking one unchecks its partner and
		// unchecking one checks its partner, so once touched exactly one box of the pair is
		// checked. This pair also shows the company-name field only while Si is checked.
		cbxExisteEnergiaComAcSi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxExisteEnergiaComAcNo.setChecked(false);
							lnlCampoNombreEmpresa.setVisibility(View.VISIBLE);
						} else {
							cbxExisteEnergiaComAcNo.setChecked(true);
							lnlCampoNombreEmpresa.setVisibility(View.GONE);
						}
					}
				});
		cbxExisteEnergiaComAcNo
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxExisteEnergiaComAcSi.setChecked(false);
							lnlCampoNombreEmpresa.setVisibility(View.GONE);
						} else {
							cbxExisteEnergiaComAcSi.setChecked(true);
							lnlCampoNombreEmpresa.setVisibility(View.VISIBLE);
						}
					}
				});
		// Here the follow-up is inverted: the replacement question only applies when no dialing
		// cards exist, so its row is visible while No is checked and hidden while Si is.
		cbxCartilasDiscadoSi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxCartilasDiscadoNo.setChecked(false);
							trCampoItemReemplazo.setVisibility(View.GONE);
						} else {
							cbxCartilasDiscadoNo.setChecked(true);
							trCampoItemReemplazo.setVisibility(View.VISIBLE);
						}
					}
				});
		cbxCartilasDiscadoNo
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxCartilasDiscadoSi.setChecked(false);
							trCampoItemReemplazo.setVisibility(View.VISIBLE);
						} else {
							cbxCartilasDiscadoSi.setChecked(true);
							trCampoItemReemplazo.setVisibility(View.GONE);
						}
					}
				});
		cbxReemplazoSi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxReemplazoNo.setChecked(false);
						} else {
							cbxReemplazoNo.setChecked(true);
						}
					}
				});
		cbxReemplazoNo
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxReemplazoSi.setChecked(false);
						} else {
							cbxReemplazoSi.setChecked(true);
						}
					}
				});
		cbxCambioDelegadoSi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxCambioDelegadoNo.setChecked(false);
						} else {
							cbxCambioDelegadoNo.setChecked(true);
						}
					}
				});
		cbxCambioDelegadoNo
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxCambioDelegadoSi.setChecked(false);
						} else {
							cbxCambioDelegadoSi.setChecked(true);
						}
					}
				});
		cbxCambioUbiCabinaSi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxCambioUbiCabinaNo.setChecked(false);
						} else {
							cbxCambioUbiCabinaNo.setChecked(true);
						}
					}
				});

		cbxCambioUbiCabinaNo
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxCambioUbiCabinaSi.setChecked(false);
						} else {
							cbxCambioUbiCabinaSi.setChecked(true);
						}
					}
				});
		// The operator-names field is shown only while Si is checked; verificarDatosForm then
		// requires it to be filled.
		cbxExisteOtrosOperadoresSi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxExisteOtrosOperadoresNo.setChecked(false);
							lnlCampoNombresEmpresas.setVisibility(View.VISIBLE);
						} else {
							cbxExisteOtrosOperadoresNo.setChecked(true);
							lnlCampoNombresEmpresas.setVisibility(View.GONE);
						}
					}
				});
		cbxExisteOtrosOperadoresNo
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxExisteOtrosOperadoresSi.setChecked(false);
							lnlCampoNombresEmpresas.setVisibility(View.GONE);
						} else {
							cbxExisteOtrosOperadoresSi.setChecked(true);
							lnlCampoNombresEmpresas.setVisibility(View.VISIBLE);
						}
					}
				});
		cbxSeDejoNotaSi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxSeDejoNotaNo.setChecked(false);
						} else {
							cbxSeDejoNotaNo.setChecked(true);
						}
					}
				});
		cbxSeDejoNotaNo.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxSeDejoNotaSi.setChecked(false);
						} else {
							cbxSeDejoNotaSi.setChecked(true);
						}
					}
				});
		// Checked means the person signing is the job's customer: the name comes from the job and
		// is locked, CI and mail are cleared. Unchecked clears all three fields and unlocks the
		// name for typing. Any code that changes this box therefore also clears CI and mail, which
		// cargarBorrador accounts for by filling them afterwards.
		cbxClienteActual.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,boolean arg1) {
						if (arg1) {
							edtCiCliente.setText("");
							edtCorreoCliente.setText("");
							edtNombreCliente.setText(mTrabajo.getCustomerName());
							edtNombreCliente.setEnabled(false);
						} else {
							edtCiCliente.setText("");
							edtNombreCliente.setText("");
							edtCorreoCliente.setText("");
							edtNombreCliente.setEnabled(true);
							edtNombreCliente.requestFocus();
						}
					}
				});

		// Only the photovoltaic choice has a follow-up question about commercial power in the
		// locality, shown while it is checked. Checking commercial AC unchecks photovoltaic, and
		// that listener hides the follow-up.
		cbxFotovoltaicaDc
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxEnergiaComercialAc.setChecked(false);
							lnlCampoItemExisteEnergiaLoc
									.setVisibility(View.VISIBLE);
						} else {
							cbxEnergiaComercialAc.setChecked(true);
							lnlCampoItemExisteEnergiaLoc
									.setVisibility(View.GONE);
						}
					}
				});
		cbxEnergiaComercialAc
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cbxFotovoltaicaDc.setChecked(false);
						} else {
							cbxFotovoltaicaDc.setChecked(true);
						}
					}
				});

		// Saving is allowed only when UtilFecha.isWithinRange accepts the job start date against
		// the current date; otherwise a warning about a wrong device date is shown and no
		// validation runs.
		btnGuardar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			if (UtilFecha.isWithinRange(mTrabajo.getStartDate(),UtilFecha.fechaActual())) {
				verificarDatosForm();
			} else {
				MostrarDialog.verDialogInformacion(getActivity(),
						getString(R.string.advertencia),
						getString(R.string.msg_fecha_actual_erronea));
			  }
			}
		});
		btnBorrarFirma.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						reestablecerFirma();
					}
				});
		imgFirmaCliente.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						firmaCliente();
					}
				});
		btnMiUbicacion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				obtenerUbicacion();
			}
		});

		// For a finished visit the form is first saved as a draft without sending, so checked
		// items and fields are in the database while the camera runs; then the camera is started
		// with request code CAPTURAR_FOTO.
		btnCapturarFoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cbxFinalizado.isChecked()) {
					guardarDatos_DB(true, true, false);
				}
				UtilImage.capturarImagen(getActivity(), "", CAPTURAR_FOTO,
						TipoFormulario.VSAT_LD_VISITA_TECNICA.name(), 0, "");
			}
		});

		btnSeleccionarImagen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UtilImage.SeleccionarImagenSD(getActivity(),
						Conexion.SELECT_IMAGE,
						TipoFormulario.TELPU_VISITA_TECNICA.name(),
						0, "");
			}
		});
		imgComentario.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						verDialogComentario();
					}
				});		
		
		// The rejected box is relabelled at runtime with R.string.espera; the code keeps treating
		// that box as the rejected choice.
		cbxRechazado.setText(getActivity().getString(R.string.espera));
		lnlCampoConstanciaCoberturaOtroOperador.setVisibility(View.GONE);
		lnlCampoDatosCliente.setVisibility(View.GONE);
		lnlCampoDatosUsuario.setVisibility(View.GONE);
		lnlCampoDescripcionTrabajoRealizado.setVisibility(View.GONE);
		lnlCampoEventosAjenos.setVisibility(View.GONE);
		lnlCampoFallas.setVisibility(View.GONE);
		lnlCampoFinalizacion.setVisibility(View.GONE);
		lnlCampoInformacionComplementaria.setVisibility(View.GONE);
		lnlCampoInfSistemaEnergia.setVisibility(View.GONE);
		lnlCampoRelevaminetoDatosSistSat.setVisibility(View.GONE);
		lnlCampoUbicacion.setVisibility(View.GONE);
		lnlCampoFoto.setVisibility(View.GONE);
		lnlCampoItemExisteEnergiaLoc.setVisibility(View.GONE);
		lnlCampoNombreEmpresa.setVisibility(View.GONE);
		trCampoItemReemplazo.setVisibility(View.GONE);
		lnlCampoNombresEmpresas.setVisibility(View.GONE);
		// The photo lists start empty here; verificarFotografias fills them from the database when
		// a draft is restored.
		ruta_imagenes = new ArrayList<File>();
		listaRutaImagenes = new ArrayList<PathCommet>();
		listEliminarfoto = new ArrayList<String>();
		blnFotoFirma=false;
	}

	/**
	 * Fills the read-only header from the job, visit and user rows; UtilCont.tiempoRestante
	 * receives the maximum attention hours and the start date and writes into the deadline and
	 * remaining-time views. It ends by building the survey rows and checking the current-customer
	 * box, whose listener puts the job customer's name in the locked name field.
	 */
	private void cargarDatosGenerales() {
		txtNumFormulario.setText(mTrabajo.getCodForm());
		txtNumTac.setText(mTrabajo.getTac());
		txtNumBoleta.setText(mVisitaVsatLD.getIdCod());
		UtilCont utl = new UtilCont();
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(),
				mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);
		txtDelegado.setText(mTrabajo.getCustomerName());
		txtNumeroLineaLD.setText(mVisitaVsatLD.getServiceIdentifier());
		txtLocalidad.setText(mTrabajo.getCustomerLocality());
		txtProvincia.setText(mTrabajo.getCustomerProv());
		txtDepartamento.setText(mTrabajo.getCustomerDepto());
		txtProblemaReportado.setText(mVisitaVsatLD.getClaimProblem());
		txtNumRef.setText(mTrabajo.getCustomerPhone());
		txtFechaReclamo.setText(mTrabajo.getStartDate());
		txtNombreUsuario.setText(mUsuario.getNomUsuario() + " "
				+ mUsuario.getApeUsuario());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtGrupoUsuario.setText(mUsuario.getGruUsuario());
		txtFechaActual.setText(UtilFecha.fechaActualSH());
		edtNombreCliente.setText(mTrabajo.getCustomerName());
		cargarDatosRelevamiento();
		cbxClienteActual.setChecked(true);
		edtNombreCliente.setEnabled(false);
	}

	/**
	 * Replaces the spinner's adapter and listener each time Finalizado is checked. Choosing either
	 * no-signature reason hides the signature pad and resets it, which sets blnFotoFirma false so
	 * a signature drawn earlier is not saved; any other entry shows the pad.
	 */
	private void llenarTipoFirmaFinalizado() {
		listaTipoFirma = this.getResources().getStringArray(
				R.array.items_tipo_firma);
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, listaTipoFirma);
		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoFirma.setAdapter(adapter_state);
		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String item = (String) parentView.getItemAtPosition(position);
				if (item.equals(getActivity().getResources().getString(
						R.string.no_sabe_firmar))) {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
				} else if (item.equals(getActivity().getResources().getString(
						R.string.no_quiso_firmar))) {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
				} else {
					lnlCampoFirma.setVisibility(View.VISIBLE);
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});
	}

	/**
	 * Same as the finished variant but with the rejected list. Its no-applies entry also hides the
	 * client data table; on save guradarVisitRechazado then takes the client from the job instead
	 * of the form, and verificarDatosForm skips the client check.
	 */
	private void llenarTipoFirmaRechazado() {
		listaTipoFirma = this.getResources().getStringArray(
				R.array.items_tipo_firma_visit_tp);
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, listaTipoFirma);
		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoFirma.setAdapter(adapter_state);
		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String item = (String) parentView.getItemAtPosition(position);
				if (item.equals(getActivity().getResources().getString(
						R.string.no_sabe_firmar))) {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
					tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
				} else if (item.equals(getActivity().getResources().getString(
						R.string.no_quiso_firmar))) {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
					tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
				} else if (item.equals(getActivity().getResources().getString(
						R.string.no_aplica))) {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
					tbCampoDatoUsuarioItem.setVisibility(View.GONE);
				} else {
					lnlCampoFirma.setVisibility(View.VISIBLE);
					tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});
	}

	/**
	 * Restores the placeholder icon and clears blnFotoFirma; bmFirmaCliente keeps its value, but
	 * the save paths do not store it while the flag is false.
	 */
	public void reestablecerFirma() {
		Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.ic_firma);
		imgFirmaCliente.setImageBitmap(bm);
		blnFotoFirma = false;
	}

	/**
	 * The listener is handed to ActivityFirma through a static setter before the activity starts,
	 * so it must be set first. Accepting stores the bitmap and sets blnFotoFirma; cancelling
	 * clears both; each callback drops the listener reference.
	 */
	public void firmaCliente() {
		mListenerFirma = new OnListenerFirma() {

			@Override
			public void onCancel() {
				blnFotoFirma = false;
				mListenerFirma = null;
				bmFirmaCliente = null;
			}

			@Override
			public void onAceptFirma(Bitmap bitmap) {
				blnFotoFirma = true;
				bmFirmaCliente = bitmap;
				imgFirmaCliente.setImageBitmap(bitmap);
				mListenerFirma = null;
			}
		};
		Intent intent = new Intent(getActivity(), ActivityFirma.class);
		ActivityFirma.setlistenerFirma(mListenerFirma);
		startActivity(intent);
	}
	
	/**
	 * Opens the map dialog in the child fragment manager. On a fix the coordinates are written as
	 * decimal text into txtLat and txtLon, which verificarDatosForm requires to be non-empty and
	 * the save paths store; either callback closes the dialog.
	 */
	private void obtenerUbicacion() {
		mListenerMiUbicacion = new OnListenerMiUbicacion() {

			@Override
			public void onMiUbicacion(Location location) {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
				txtLat.setText(location.getLatitude() + "");
				txtLon.setText(location.getLongitude() + "");
			}

			@Override
			public void onCancel() {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
			}

		};
		FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMap = new DialogFragmentMap();
		DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion, false,
				null, 0);
		dlgDialogFragmentMap.show(fm, "dlgMap");

	}

	/**
	 * Builds the failure table as titled sections, one per category row in mListFallaGrupo,
	 * followed by an untitled section for failures without a category. contador runs across all
	 * sections, so it is the item's index in both mListFalla and mListFallaItems; title rows add
	 * no item. Example: category A with two failures, B with one and one uncategorised failure
	 * give positions 0 and 1 for A, 2 for B and 3 for the last.
	 */
	private void cargarDatosFallas(VivaATT_DB data) throws EjecutionDBExcepcion {
		int contador = 0;
		mListFalla = new ArrayList<Fallas>();
		int limit;
		tbCampoItemFalla.removeAllViews();
		mListFallaItems = new ArrayList<EntItemForm>();
		limit = mListFallaGrupo.size();
		Log.i("cantidad grupos", limit + "");
		
		for (int index = 0; index < limit; index++) {
			Fallas fallaG = mListFallaGrupo.get(index);
			adicionarItemSeccion(fallaG.getCategory(),index);
     	// A group whose category is null gets only a title row here; its failures are added by the
     	// final loop.
     	if (fallaG.getCategory() != null) {
				// The category goes through escaparComillas before it is placed inside the quoted
				// SQL literal.
				List<Fallas> mFallasItemGroup = data
						.select(Fallas.class,
								new Condition("consumption_entity_type='"
										+ TipoFormSimple.LD_VSAT.name() + "' AND category='"
										+ escaparComillas(fallaG.getCategory()) + "' AND aud_enabled=1 ORDER BY orderField ASC"));

				

				int limit_x = mFallasItemGroup.size();
				for (int index_x = 0; index_x < limit_x; index_x++) {
					Fallas fallas = mFallasItemGroup.get(index_x);
					adicionarItemFalla(fallas, contador, data);
					contador++;
					mListFalla.add(fallas);
				}
			}
		}

		// fallas sin categoria
		adicionarItemSeccion("", 0);
		// This query returns every enabled failure; only those with a null category are added
		// here, since the others were added in their sections above.
		List<Fallas> mFallasItemGroup = data.select(Fallas.class,
				new Condition("consumption_entity_type='"
						+ TipoFormSimple.LD_VSAT.name()+"' AND aud_enabled=1 ORDER BY orderField ASC"));
		for (Fallas fallas : mFallasItemGroup) {
			Log.i("fallas", fallas.toString());
			if (fallas.getCategory() == null) {
				adicionarItemFalla(fallas, contador, data);
				contador++;
				mListFalla.add(fallas);
			}
		}
	}

	/**
	 * Adds a checkbox row and, for failures with otherField and aud_enabled that have a SubFallas
	 * row, a hidden sub-field right under it. The checkbox listener looks the sub-field up by
	 * position at click time, which works because the item is appended to mListFallaItems before
	 * any click can happen.
	 */
	public void adicionarItemFalla(final Fallas falla, final int position,
			VivaATT_DB data) throws EjecutionDBExcepcion {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
		TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
		CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
		txtItem.setText(falla.getFailure());
		cbxOpcion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (falla.isOtherField() && falla.isAud_enabled()) {
					if (mListFallaItems.get(position).getLnlCampo() != null) {
						if (arg1) {
							mListFallaItems.get(position).getLnlCampo()
									.setVisibility(View.VISIBLE);
						} else {
							mListFallaItems.get(position).getLnlCampo()
									.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		tbCampoItemFalla.addView(vi);
		// The sub-field kind comes from the first SubFallas row's typeField, parsed with
		// TipoSubItem.valueOf; a value that is not an enum constant name makes valueOf throw
		// IllegalArgumentException and stops the loading.
		if (falla.isOtherField() && falla.isAud_enabled()) {
			SubFallas subFalla = data.selectFirst(SubFallas.class,
					new Condition("idFailure="
							+ falla.getId_failure()));
			Log.i("falla", falla.toString());
			if (subFalla != null) {
				TipoSubItem tipoDato = TipoSubItem.valueOf(subFalla
						.getTypeField());

				switch (tipoDato) {
				case text:
					LinearLayout elem = (LinearLayout) inflater.inflate(
							R.layout.sub_item_text, null);
					EditText edtSubItem = (EditText) elem
							.findViewById(R.id.edtDesSubItemText);
					edtSubItem.setHint(falla.getFailure());
					elem.setVisibility(View.GONE);

					// A text sub-field keeps its sub-item id now, since the save path stores that
					// id with the typed text.
					itemForm.setLnlCampo(elem);
					itemForm.setTipo(tipoDato.name());
					itemForm.setEdtDescripcionText(edtSubItem);
					itemForm.setIdSubItem(subFalla.getIdSubFailure());

					tbCampoItemFalla.addView(elem);
					break;
				case combobox:
					LinearLayout elemx = (LinearLayout) inflater.inflate(
							R.layout.sub_item_combobox, null);
					Spinner spDes = (Spinner) elemx
							.findViewById(R.id.spDesSubItenCombo);
					List<SubFallas> listSubEventos = data.select(
							SubFallas.class,
							new Condition("idFailure="
									+ falla.getId_failure()));

					// The spinner's first entry is the R.string.seleccionar placeholder, followed
					// by every SubFallas label of this failure; with two rows X and Y the array is
					// [placeholder, X, Y], length 3. No sub-item id is kept: the save path finds
					// it again by the selected label.
					String[] listaTipoPunto = new String[listSubEventos.size() + 1];
					listaTipoPunto[0] = getActivity().getResources().getString(
							R.string.seleccionar);
					int limit = listSubEventos.size() + 1;
					for (int index = 1; index < limit; index++) {
						listaTipoPunto[index] = listSubEventos.get(index - 1)
								.getLabelField();
					}

					ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
							getActivity(), R.layout.spinner_item,
							listaTipoPunto);
					adapter_state
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spDes.setAdapter(adapter_state);
					elemx.setVisibility(View.GONE);

					itemForm.setLnlCampo(elemx);
					itemForm.setTipo(tipoDato.name());
					itemForm.setSpSeleccion(spDes);
					tbCampoItemFalla.addView(elemx);
					break;
				}
			}
		}
		mListFallaItems.add(itemForm);
	}

	/**
	 * Adds a title row to the failure table; it creates no EntItemForm, so it does not shift item
	 * positions.
	 */
	public void adicionarItemSeccion(String titulo, int position) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater.inflate(R.layout.item_titulo, null);
		TextView txtItem = (TextView) vi.findViewById(R.id.txtTituloItemTitulo);
		txtItem.setText(titulo);
		tbCampoItemFalla.addView(vi);
	}

	/**
	 * Clears the outside-events table and adds one row per entry of mListEventosAjenos, passing
	 * the list index as position so item and event share an index.
	 */
	private void cargarDatosEventosAjenos(VivaATT_DB data) throws EjecutionDBExcepcion {
		int limit;
		tbCampoItemEventoAjeno.removeAllViews();
		mListEventosAjenosItems = new ArrayList<EntItemForm>();
		limit = mListEventosAjenos.size();
		for (int index = 0; index < limit; index++) {
			EventosAjenos eventoAjeno = mListEventosAjenos.get(index);
			adicionarItemEventosAjenos(eventoAjeno, index, data);
		}
	}

	/**
	 * Same pattern as adicionarItemFalla, using the event description as label and
	 * SubEventosAjenos rows for the sub-field; the listener only toggles a sub-field that was
	 * actually built.
	 */
	public void adicionarItemEventosAjenos(final EventosAjenos eventosAjenos,
			final int position, VivaATT_DB data)
			throws EjecutionDBExcepcion {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
		TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
		CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
		txtItem.setText(eventosAjenos.getNon_system_failure());
		cbxOpcion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (eventosAjenos.isOtherField() && eventosAjenos.isAud_enabled() && mListEventosAjenosItems.get(position).getLnlCampo() != null) {
					if (arg1) {
						mListEventosAjenosItems.get(position).getLnlCampo()
								.setVisibility(View.VISIBLE);
					} else {
						mListEventosAjenosItems.get(position).getLnlCampo()
								.setVisibility(View.GONE);
					}
				}
			}
		});
		EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		tbCampoItemEventoAjeno.addView(vi);
		if (eventosAjenos.isOtherField() && eventosAjenos.isAud_enabled()) {

			// Without a SubEventosAjenos row the event gets no sub-field.
			SubEventosAjenos subEventosAjenos = data.selectFirst(
					SubEventosAjenos.class,
					new Condition("idNonSystemFailure="
							+ eventosAjenos.getId_non_system_failure()));
			if (subEventosAjenos != null) {
			TipoSubItem tipoDato = TipoSubItem.valueOf(subEventosAjenos
					.getTypeField());
		
			switch (tipoDato) {
			case text:
				LinearLayout elem = (LinearLayout) inflater.inflate(
						R.layout.sub_item_text, null);
				EditText edtSubItem = (EditText) elem
						.findViewById(R.id.edtDesSubItemText);
				edtSubItem.setHint(eventosAjenos.getNon_system_failure());
				elem.setVisibility(View.GONE);

				itemForm.setLnlCampo(elem);
				itemForm.setTipo(tipoDato.name());
				itemForm.setEdtDescripcionText(edtSubItem);
				itemForm.setIdSubItem(subEventosAjenos.getIdSubNonServiceFailure());

				tbCampoItemEventoAjeno.addView(elem);
				break;
			case combobox:
				LinearLayout elemx = (LinearLayout) inflater.inflate(
						R.layout.sub_item_combobox, null);
				Spinner spDes = (Spinner) elemx
						.findViewById(R.id.spDesSubItenCombo);
				List<SubEventosAjenos> listSubEventos = data.select(
						SubEventosAjenos.class,
						new Condition("idNonSystemFailure="
								+ eventosAjenos.getId_non_system_failure()));

				// As with failures, index 0 holds the placeholder; verificarDatosForm treats a
				// spinner still at position 0 as no choice.
				String[] listaTipoPunto = new String[listSubEventos.size() + 1];
				listaTipoPunto[0] = getActivity().getResources().getString(
						R.string.seleccionar);
				int limit = listSubEventos.size() + 1;
				for (int index = 1; index < limit; index++) {
					listaTipoPunto[index] = listSubEventos.get(index - 1)
							.getLabelField();
				}

				ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
						getActivity(), R.layout.spinner_item, listaTipoPunto);
				adapter_state
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spDes.setAdapter(adapter_state);
				elemx.setVisibility(View.GONE);

				itemForm.setLnlCampo(elemx);
				itemForm.setTipo(tipoDato.name());
				itemForm.setSpSeleccion(spDes);

				tbCampoItemEventoAjeno.addView(elemx);

				break;
			}			
			}
		}
		mListEventosAjenosItems.add(itemForm);
	}

	/**
	 * Queries the resolutions again in orderField order and rebuilds mListResolucion from the same
	 * rows it turns into items, so index cont names the same resolution in both lists.
	 */
	private void cargarDatosResolucion(VivaATT_DB data) throws EjecutionDBExcepcion {
		tbCampoItemTrabajoRealizado.removeAllViews();
		mListResolucionItems = new ArrayList<EntItemForm>();
		mListResolucion = new ArrayList<Resolucion>();
		int cont=0;
		List<Resolucion> mlistResolution = data.select(Resolucion.class, new Condition("consumptionEntityType='"+TipoFormSimple.LD_VSAT.name()+"' AND audEnabled=1 ORDER BY orderField ASC"));
		for(Resolucion resolucion : mlistResolution){
			adicionarItemResolucion(resolucion, cont, data);
			mListResolucion.add(resolucion);
			cont++;
		}
	}
	
	/**
	 * Same pattern as the failure items, with the resolution type text as label and SubResolucion
	 * rows, matched by idResolutionType, for the sub-field.
	 */
	public void adicionarItemResolucion(final Resolucion eventosAjenos,final int position,VivaATT_DB data) throws EjecutionDBExcepcion {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow vi = (TableRow) inflater.inflate(R.layout.item_txt_cbx, null);
		TextView txtItem = (TextView) vi.findViewById(R.id.txtDescripcionITC);
		CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionITC);
		txtItem.setText(eventosAjenos.getResolutionType());
		cbxOpcion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled() && mListResolucionItems.get(position).getLnlCampo() != null) {
					if (arg1) {
						mListResolucionItems.get(position).getLnlCampo().setVisibility(View.VISIBLE);
					} else {
						mListResolucionItems.get(position).getLnlCampo().setVisibility(View.GONE);
					}
				}
			}
		});
		EntItemForm itemForm = new EntItemForm();
		itemForm.setCbxOpcion(cbxOpcion);
		itemForm.setTxtTitulo(txtItem);
		tbCampoItemTrabajoRealizado.addView(vi);
		if (eventosAjenos.isOtherField() && eventosAjenos.isAudEnabled()) {
			// Without a SubResolucion row the resolution gets no sub-field.
			SubResolucion subEventosAjenos = data.selectFirst(SubResolucion.class, new Condition("idResolutionType="+ eventosAjenos.getIdResolutionType()));
			if (subEventosAjenos != null) {
			TipoSubItem tipoDato = TipoSubItem.valueOf(subEventosAjenos.getTypeField());

			switch (tipoDato) {
			case text:
				LinearLayout elem = (LinearLayout) inflater.inflate(
						R.layout.sub_item_text, null);
				EditText edtSubItem = (EditText) elem
						.findViewById(R.id.edtDesSubItemText);
				edtSubItem.setHint(eventosAjenos.getResolutionType());
				elem.setVisibility(View.GONE);

				itemForm.setLnlCampo(elem);
				itemForm.setTipo(tipoDato.name());
				itemForm.setEdtDescripcionText(edtSubItem);
				itemForm.setIdSubItem(subEventosAjenos.getIdSubResolutionType());

				tbCampoItemTrabajoRealizado.addView(elem);
				break;
			case combobox:
				LinearLayout elemx = (LinearLayout) inflater.inflate(
						R.layout.sub_item_combobox, null);
				Spinner spDes = (Spinner) elemx
						.findViewById(R.id.spDesSubItenCombo);
				List<SubResolucion> listSubEventos = data.select(
						SubResolucion.class,
						new Condition("idResolutionType="
								+ eventosAjenos.getIdResolutionType()));

				String[] listaTipoPunto = new String[listSubEventos.size() + 1];
				listaTipoPunto[0] = getActivity().getResources().getString(
						R.string.seleccionar);
				int limit = listSubEventos.size() + 1;
				for (int index = 1; index < limit; index++) {
					listaTipoPunto[index] = listSubEventos.get(index - 1)
							.getLabelField();
				}

				ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
						getActivity(), R.layout.spinner_item, listaTipoPunto);
				adapter_state
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spDes.setAdapter(adapter_state);
				elemx.setVisibility(View.GONE);

				itemForm.setLnlCampo(elemx);
				itemForm.setTipo(tipoDato.name());
				itemForm.setSpSeleccion(spDes);

				tbCampoItemTrabajoRealizado.addView(elemx);

				break;
			}
			}
		}
		mListResolucionItems.add(itemForm);
	}
	/**
	 * Creates one labelled text row per entry of R.array.items_relevamiento_datos, in array order,
	 * and collects their editors in mlistRelevamientoDatItem.
	 */
	private void cargarDatosRelevamiento() {
		tbCampoItemRelevamientoDatSist.removeAllViews();
		
		mlistRelevamientoDatos = getResources().getStringArray(R.array.items_relevamiento_datos);
		mlistRelevamientoDatItem = new ArrayList<EntItemEquipoMaterial>();
		int limit = mlistRelevamientoDatos.length;
		for(int index=0;index<limit;index++){
			tbCampoItemRelevamientoDatSist.addView(adicionarItemRelevameintoDatos(mlistRelevamientoDatos[index], index));
		}
	}

	
	/**
	 * Returns the row for the caller to add to the table; registering the editor in
	 * mlistRelevamientoDatItem happens here as a side effect.
	 */
	public TableRow adicionarItemRelevameintoDatos(String titulo,int position){
	 	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	 	
	 	TableRow vi = (TableRow) inflater.inflate(R.layout.item_text_editext_linea, null);	 	
	 	TextView txtItem = (TextView) vi.findViewById(R.id.txtTituloItemTextEdit);
	 	EditText edtDes = (EditText) vi.findViewById(R.id.edtDesItemTextEdit);	 	
	 	txtItem.setText(titulo);	 
	 	EntItemEquipoMaterial itemForm = new EntItemEquipoMaterial();
	 	itemForm.setEdtDescripcion(edtDes);
	 	itemForm.setTxtTitulo(txtItem);
	 	mlistRelevamientoDatItem.add(itemForm);
	 	return vi;
	}
	/**
	 * Checks the form top to bottom and stops at the first problem with a message, so only a form
	 * passing every check reaches verDialogGuar. The finished branch requires at least one failure
	 * and one resolution, an answer to each Si/No question that applies and the texts that go with
	 * a Si; the rejected branch requires an outside event with its sub-fields filled and a
	 * location.
	 */
	private void verificarDatosForm() {
		if (!cbxFinalizado.isChecked() && !cbxRechazado.isChecked()) {
			UtilMensaje.mensaje(getActivity(),
					R.string.msg_seleccionar_tipo_finalinalizado);
			return;
		}
		if (cbxFinalizado.isChecked()) {
			boolean seleccion = false;
			// The loop only records that some box is checked; sub-fields of checked failures are
			// not examined.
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
			for (EntItemForm opcionItem : mListResolucionItems) {
				if (opcionItem.getCbxOpcion().isChecked()) {
					seleccion = true;
				}
			}
			if (!seleccion) {
				UtilMensaje.mensaje(getActivity(), R.string.msg_sin_seleccion_tipo_resolucion);
				return;
			}
			
			
			// Each message gets the section name appended so the technician knows where to look.
			String mensaje="";
			if (!cbxFotovoltaicaDc.isChecked()
					&& !cbxEnergiaComercialAc.isChecked()) {
				mensaje = getActivity()
						.getResources()
						.getString(
								R.string.msg_sin_seleccion_fotovoltaica_energia_comercial_ac)
						+ " (Información del sistema de energia)";
				UtilMensaje.mensaje(getActivity(),mensaje);
				return;
			}
			// Only the photovoltaic choice needs the locality power answer, and a Si there needs
			// the company name.
			if (cbxFotovoltaicaDc.isChecked()) {
					if (!cbxExisteEnergiaComAcSi.isChecked()
							&& !cbxExisteEnergiaComAcNo.isChecked()) {
						mensaje = getActivity().getResources().getString(R.string.msg_selecionar_opcion_existe_energia_com_loc)+" (Información de sistema de energia)";
						UtilMensaje.mensaje(getActivity(),mensaje);
						return;
					}
					if (cbxExisteEnergiaComAcSi.isChecked() && edtNombreEmpresa.getText().toString().equals("")) {
						mensaje = getActivity().getResources().getString(R.string.msg_describir_nombre_empresa) +" (Información de sistema de energia)";
						UtilMensaje.mensaje(getActivity(),mensaje);
						return;
					}
			}
			if (!cbxCartilasDiscadoNo.isChecked() && !cbxCartilasDiscadoSi.isChecked()) {
					mensaje = getActivity().getResources().getString(R.string.msg_seleccionar_existen_cartillas_discado_ld_material_publicitario)+" (Información complementaria)";
					UtilMensaje.mensaje(getActivity(),mensaje);
					return;
				}
			// The replacement answer is required only when No dialing cards was chosen, matching
			// the row's visibility.
			if (cbxCartilasDiscadoNo.isChecked() && !cbxReemplazoSi.isChecked() && !cbxReemplazoNo.isChecked()) {
				mensaje = getActivity().getResources().getString(R.string.msg_seleccionar_reemplazo)+" (Información complementaria)";
				UtilMensaje.mensaje(getActivity(),mensaje);
						return;
					}
			if (!cbxCambioDelegadoNo.isChecked() && !cbxCambioDelegadoSi.isChecked()) {
				mensaje = getActivity().getResources().getString(R.string.msg_seleccionar_comunidad_solicita_cambio_delegado)+" (Información complementaria)";
				UtilMensaje.mensaje(getActivity(),mensaje);
				return;
			}
			if (!cbxCambioUbiCabinaNo.isChecked() && !cbxCambioUbiCabinaSi.isChecked()) {
				mensaje = getActivity().getResources().getString(R.string.msg_seleccionar_comunidad_solicita_cambio_ubicacion_cabina)+" (Información complementaria)";
				UtilMensaje.mensaje(getActivity(),mensaje);
				return;
			}
			if (!cbxExisteOtrosOperadoresSi.isChecked() && !cbxExisteOtrosOperadoresNo.isChecked()) {
				mensaje = getActivity().getResources().getString(R.string.msg_seleccionar_cobertura_otros_operadores)+" (Constancia de cobertura de otros operadores)";
				UtilMensaje.mensaje(getActivity(),mensaje);
				return;
			}
			if(cbxExisteOtrosOperadoresSi.isChecked()){
				if (!cbxExisteOtrosOperadoresSi.isChecked() && !cbxExisteOtrosOperadoresNo.isChecked()) {
					mensaje = getActivity().getResources().getString(R.string.msg_seleccionar_cobertura_otros_operadores)+" (Constancia de cobertura de otros operadores)";
					UtilMensaje.mensaje(getActivity(),mensaje);
					return;
				}
				if(cbxExisteOtrosOperadoresSi.isChecked()){
					if(edtNombresOperadores.getText().toString().equals("")){
						mensaje = getActivity().getResources().getString(R.string.msg_describir_nombre_operadors)+" (Constancia de cobertura de otros operadores)";
						UtilMensaje.mensaje(getActivity(),mensaje);
						return;
					}
					if (!cbxSeDejoNotaSi.isChecked() && !cbxSeDejoNotaNo.isChecked()) {
						mensaje = getActivity().getResources().getString(R.string.msg_seleccionar_se_dejo_nota_constancia)+" (Constancia de cobertura de otros operadores)";
						UtilMensaje.mensaje(getActivity(),mensaje);
						return;
					}
				}
			}
			
			// UtilForm.verificarDatosCliente is treated as reporting a problem when it returns
			// true, so the dialog is reached only on false; in this branch the client check
			// applies to every signature type.
			if(!UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFotoFirma, spTipoFirma, getActivity())){
				if(txtLat.getText().toString().equals("")){
					Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				// The fourth argument of verDialogGuar receives the connection check result, so it
				// is true when a connection is available.
				if (VerificarInternet.verificaConexion(getActivity(), true)) {
					
					verDialogGuar(
							true,
							false,
							"Desea enviar datos o guardalos en el dipositivo",
							true);
					
				} else {
				
					verDialogGuar(
							true,
							false,
							"Desea enviar datos o guardalos en el dipositivo",
							false);
				}
			}
		  }else{
				boolean seleccion = false;
				for(EntItemForm opcion : mListEventosAjenosItems){
					if (opcion.getCbxOpcion().isChecked()){
						seleccion = true;					
					}
				}
				if(!seleccion){
					UtilMensaje.mensaje(getActivity(),R.string.msg_sin_seleccion_evento_ajeno);
					return;
				}
				
		// Second pass over the checked outside events: a text sub-field left empty or a spinner
		// still on the placeholder marks the form incomplete. campo keeps the last such event's
		// description, so with two incomplete events the message names the later one.
		int cont = 0;
		String campo = "";
		seleccion = false;
		for(EntItemForm opcion : mListEventosAjenosItems){
			if (opcion.getCbxOpcion().isChecked()){		
				// cont indexes mListEventosAjenos in step with the item being examined.
				EventosAjenos eventoAjeno = mListEventosAjenos.get(cont);
				if (eventoAjeno.isOtherField() && eventoAjeno.isAud_enabled() && opcion.getTipo() != null) {
					TipoSubItem tipo = TipoSubItem.valueOf(opcion.getTipo());
					switch (tipo) {
					case text:
						if (opcion.getEdtDescripcionText().getText().toString().equals("")) {
							campo = mListEventosAjenos.get(cont).getNon_system_failure();
							seleccion = true; 							
						}
						break;
					case combobox:
						if (opcion.getSpSeleccion().getSelectedItemPosition() == 0) {
														campo = mListEventosAjenos.get(cont).getNon_system_failure();
							seleccion = true;
						}
						break;
					}
				}
			}
			cont++;
		}
		if (seleccion) {
			UtilMensaje.mensaje(getActivity(), getResources().getString(R.string.msg_sin_adicion_tipo_evento_ajeno_pun),campo);
			return;
		}
		// Client data is checked unless the signature spinner shows the no-applies entry, for
		// which the save path uses the job's customer.
		if(!spTipoFirma.getSelectedItem().equals(getActivity().getResources().getString(R.string.no_aplica))){
					if(UtilForm.verificarDatosCliente(cbxClienteActual, edtNombreCliente, edtCiCliente, blnFotoFirma, spTipoFirma, getActivity())){
						return;
					}
		}
		if(txtLat.getText().toString().equals("")){
			Toast.makeText(getActivity(), R.string.msg_ubicacion_no_encontrada, Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog message depends on the connection check; the rest of the flow is the same as
		// for a finished visit.
		if (VerificarInternet.verificaConexion(getActivity(), true)) {
			if (cbxFinalizado.isChecked()) {
				verDialogGuar(
						false,
						false,
						"Desea enviar información o guardalos en el dispositivo",
						true);
			}else{
				verDialogGuar(
						false,
						false,
						"Desea guardar información en el dispositivo",
						false);
			}
		} else {
			
			verDialogGuar(
					false,
					false,
					"Sin conexión, desea guardar la informacíon en el dispositivo",
					false);
		  }
		}
	}
	
	/**
	 * Starts at 1 and grows by one on every failed send reported to handlerMensajeHis or
	 * handlerMensaje; verDialogGuar changes its dialog once it exceeds 3, that is after three
	 * failures.
	 */
	private int intentosEnvio = 1;
/**
 * Asks whether to send or save. The negative callback with accion true leads to a save-only
 * confirmation and the positive one to a send confirmation, both through verDialogEjecutarAccion
 * with the same finalizar, borrador and sinInternet values. The default send prompt is shown until
 * intentosEnvio passes 3, then the caller's message; verGuardar becomes false in that case and
 * whenever the connection check fails. The boolean before the listener is the negation of
 * sinInternet.
 */
public void verDialogGuar(boolean finalizar,boolean borrador,String mensaje,boolean sinInternet){
	mDialogInf = new OnListenerDialogInf() {
		@Override
		public void onCancelar(boolean accion) {
			dlgInf.cancel();
			mDialogInf = null;
			if (accion) {
				verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_guardar),sinInternet,false);
			}
		}
		@Override
		public void onAceptar() {
			dlgInf.cancel();
			mDialogInf = null;
			verDialogEjecutarAccion(finalizar, borrador, getActivity().getResources().getString(R.string.msg_accion_enviar),sinInternet,true);
		}
	  };
	boolean verGuardar = true;
	String mensajeActual = "Enviar los datos ingresados";

	Log.e("intentosEnvio", intentosEnvio + "");
	// tras varios intentos fallidos se muestra el mensaje recibido
	if (intentosEnvio > 3) {
		verGuardar = false;
		mensajeActual = mensaje;
	}
	if (!VerificarInternet.verificaConexion(getActivity(), true)) {
		verGuardar = false;
	}

	dlgInf = new DialogInformacion(
			getActivity(),
			getActivity().getResources().getString(R.string.opcion),
			mensajeActual, getActivity().getResources().getString(R.string.guardar),
			getActivity().getResources().getString(R.string.enviar),
			sinInternet ? false : true, mDialogInf, verGuardar);
	dlgInf.show();
  }
 /**
  * Yes/no confirmation of the chosen action: yes with tipoGuardado true goes to verificarEnvio,
  * otherwise the data is only saved with enviarWS false; no just closes the dialog and leaves the
  * form as it is.
  */
 public void verDialogEjecutarAccion(final boolean finalizar,final boolean borrador,
		String mensaje, boolean sinInternet,final boolean tipoGuardado) {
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
			if (tipoGuardado) {
				verificarEnvio(finalizar, borrador, true);				
			} else {
				guardarDatos_DB(finalizar, borrador, false);
			}
		}				
	  };
	dlgInf = new DialogInformacion(
			getActivity(),
			getActivity().getResources().getString(R.string.opcion),
			mensaje, getActivity().getResources().getString(R.string.no),
			getActivity().getResources().getString(R.string.si), false, mDialogInf,
			false);
	dlgInf.show();
  }

	/**
	 * Connectivity.isConnectedFast decides whether to warn about a slow 2G connection first; the
	 * technician can still send from the warning. Either way the data is saved with enviarWS true,
	 * which makes a finished save start the send chain.
	 */
	public void verificarEnvio(final boolean finalizar,final boolean borrador,boolean enviarWS){
		if(!Connectivity.isConnectedFast(getActivity())){
			mListenerDialogInf = new OnListenerDialogInf() {

				@Override
				public void onCancelar(boolean accion) {
					mListenerDialogInf=null;
					dlgInf.cancel();
				}

				@Override
				public void onAceptar() {
					mListenerDialogInf=null;
					dlgInf.cancel();
					guardarDatos_DB(finalizar, borrador, true);
				}
			};
			dlgInf=new DialogInformacion(getActivity(), 
					"Advertencia",
					"Actualmente esta con señal 2G, desea enviar los datos", 
					"Cancelar",
					"Enviar",
					false,
					mListenerDialogInf, false);
			dlgInf.show();
		}else{
			guardarDatos_DB(finalizar, borrador, true);
		}
	}

	
	/**
	 * Opens one connection for the whole save and routes by finalizado; a database error is
	 * printed and the connection closed without any message to the technician.
	 */
	public void guardarDatos_DB(boolean finalizado, boolean borrador,boolean enviarWS) {
		Log.i("met guardarDatosDB", finalizado + " " + borrador);
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			if(finalizado){
				guardarFinalizadoVisit(data,borrador,enviarWS);
			}else{
				guradarVisitRechazado(data,borrador,enviarWS);
			}
			data.close();
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
			data.close();
		}
	}
	/**
	 * Builds a fresh VisitasVsatLD from the form and overwrites the visit row by id after
	 * replacing the job's failure and resolution relation rows. A draft only sets the job's draft
	 * flag; a final save sets PENDIENTE when sending and EN_ESPERA when only saving, stored as
	 * ordinal and name. Afterwards a final save either starts the send chain or closes the form,
	 * while a draft leaves the form open, which the photo button relies on.
	 */
	public void guardarFinalizadoVisit(VivaATT_DB data, boolean borrador,boolean enviarWS) throws EjecutionDBExcepcion{
		Log.i("guardarFinalizadoVisit","ok");
		VisitasVsatLD visit = new VisitasVsatLD();
		visit.setFinalizado(true);
		if(!borrador){
			if(enviarWS){
				mTrabajo.setEstadoTrab(EstadoForm.PENDIENTE.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.PENDIENTE.name());
			}else{
				mTrabajo.setEstadoTrab(EstadoForm.EN_ESPERA.ordinal());
				mTrabajo.setDesEstadoTrab(EstadoForm.EN_ESPERA.name());
			}				
			mTrabajo.setGuardadoBorrador(false);
		}else{
			mTrabajo.setGuardadoBorrador(true);
		}
		
	    // Claim and equipment data the form does not edit are copied from the loaded row so the
	    // update keeps them.
	    visit.setClaimFailure(mVisitaVsatLD.getClaimFailure());
		visit.setClaimProblem(mVisitaVsatLD.getClaimProblem());
		visit.setClaimType(mVisitaVsatLD.getClaimType());
		visit.setCpeMac(mVisitaVsatLD.getCpeMac());
		visit.setCpeModel(mVisitaVsatLD.getCpeModel());
		visit.setIdClaim(mVisitaVsatLD.getIdClaim());
		visit.setMadeForm(mVisitaVsatLD.getMadeForm());
		visit.setServiceIdentifier(mVisitaVsatLD.getServiceIdentifier());
		visit.setTacState(mVisitaVsatLD.getTacState());
		visit.setTelpuEquipment(mVisitaVsatLD.getTelpuEquipment());
		visit.setTelpuError(mVisitaVsatLD.getTelpuError());
		visit.setTelpuOpeningDays(mVisitaVsatLD.getTelpuOpeningDays());
		visit.setTelpuOpeningHours(mVisitaVsatLD.getTelpuOpeningHours());		
		visit.setTelpuQuantity(mVisitaVsatLD.getTelpuQuantity());
		visit.setTelpuType(mVisitaVsatLD.getTelpuType());
		visit.setTypeConexion(mVisitaVsatLD.getTypeConexion());
		visit.setIdCod(mVisitaVsatLD.getIdCod());
	
		// tipo fallas
		List<RelTipoFalla> lisRelTipoFallaTPs = data.select(
				RelTipoFalla.class,
				new Condition("idTrabajo="
						+ mVisitaVsatLD.getIdTrabajo()));
		// Existing failure relations and sub-relations of the job are deleted before the checked
		// ones are inserted again, so repeated saves replace rows instead of adding duplicates.
		for (RelTipoFalla mRelTipoFallaTP : lisRelTipoFallaTPs) {
			data.delete(
					RelTipoFalla.class,
					new Condition("idRelTipoFallaTP="
							+ mRelTipoFallaTP.getIdRelTipoFallaTP()));
		}
		// tipo subfallas
		List<RelSubTipoFalla> lisRelSubTipoFalla = data.select(
				RelSubTipoFalla.class,
				new Condition("idTrabajo="
						+ mVisitaVsatLD.getIdTrabajo()));
		for (RelSubTipoFalla mRelSubTipoFallaTP : lisRelSubTipoFalla) {
			data.delete(
					RelSubTipoFalla.class,
					new Condition("idRelSubTipoFalla="
							+ mRelSubTipoFallaTP.getIdRelSubTipoFalla()));
		}
		int cont = 0;
		// cont walks mListFallaItems and mListFalla in step; the relation row is inserted whether
		// or not a sub-field row could be stored.
		for (EntItemForm item : mListFallaItems) {
			if (item.getCbxOpcion().isChecked()) {
				Fallas falla = mListFalla.get(cont);
				RelTipoFalla rel = new RelTipoFalla();
				rel.setIdFailure(falla.getId_failure());
				rel.setFailure(falla.getFailure());
				rel.setIdTrabajo(mVisitaVsatLD.getIdTrabajo());			
				

				if (falla.isOtherField() && item.getTipo() != null) {
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());	
					RelSubTipoFalla relSubTipoFalla = new RelSubTipoFalla();
					
					switch (subItem) {
					case text:
						relSubTipoFalla.setIdFailure(falla.getId_failure());
						relSubTipoFalla.setIdSubFailure(item.getIdSubItem());
						relSubTipoFalla.setIdTrabajo(mVisitaVsatLD.getIdTrabajo());
						relSubTipoFalla.setLabelField(item.getEdtDescripcionText().getText()
								.toString());
						data.insert(relSubTipoFalla);
						break;
					case combobox:
						relSubTipoFalla.setIdFailure(falla.getId_failure());
						relSubTipoFalla.setIdTrabajo(mVisitaVsatLD.getIdTrabajo());
						relSubTipoFalla.setLabelField(item.getSpSeleccion()
								.getSelectedItem().toString());
						SubFallas subEventoItem = data.selectFirst(
								SubFallas.class,
								new Condition("labelField='"
										+ escaparComillas(item.getSpSeleccion()
												.getSelectedItem().toString())
										+ "' AND idFailure="
										+ falla.getId_failure()));
						// When no SubFallas row of this failure carries the selected label, no
						// sub-row is stored, but the failure relation below still is.
						if (subEventoItem == null) {
							break;
						}
						relSubTipoFalla.setIdSubFailure(subEventoItem.getIdSubFailure());
						data.insert(relSubTipoFalla);						
						break;
					}
				}				
				data.insert(rel);				
			}
			cont++;
		}
		
		// Resolution relations are replaced the same way: one delete per relation row, then a
		// single delete of all sub-resolution rows of the job.
		List<RelTipoResolucion> lisRelResolution = data.select(RelTipoResolucion.class,new Condition("idTrabajo="+mVisitaVsatLD.getIdTrabajo()));
		for(RelTipoResolucion idRelTipoRes : lisRelResolution){
			data.delete(RelTipoResolucion.class, new Condition("idRelTipoResolucion="+idRelTipoRes.getIdRelTipoResolucion()));
		}
		data.delete(RelSubResolucion.class, new Condition("idTrabajo="+mVisitaVsatLD.getIdTrabajo()));
		
		cont = 0;
		for (EntItemForm item : mListResolucionItems) {
			if (item.getCbxOpcion().isChecked()) {
				Resolucion resolucion = mListResolucion.get(cont);
				RelTipoResolucion rel = new RelTipoResolucion();
				rel.setIdResolucion(resolucion.getIdResolutionType());
				rel.setResolucion(resolucion.getResolutionType());
				rel.setIdTrabajo(mVisitaVsatLD.getIdTrabajo());
				if (resolucion.isOtherField() && item.getTipo() != null) {
					TipoSubItem subItem = TipoSubItem.valueOf(item	.getTipo());
					RelSubResolucion relSubTipoResolucion = new RelSubResolucion();
					switch (subItem) {
					case text:
						relSubTipoResolucion.setIdResolucion(resolucion.getIdResolutionType());
						relSubTipoResolucion.setIdSubResolucion(item.getIdSubItem());
						relSubTipoResolucion.setIdTrabajo(mVisitaVsatLD.getIdTrabajo());
						relSubTipoResolucion.setLabelField(item.getEdtDescripcionText().getText().toString());
						data.insert(relSubTipoResolucion);
						break;	
					case combobox:
						relSubTipoResolucion.setIdResolucion(resolucion.getIdResolutionType());
						relSubTipoResolucion.setIdTrabajo(mVisitaVsatLD.getIdTrabajo());
						relSubTipoResolucion.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
						SubResolucion subEventoItem = data.selectFirst(SubResolucion.class, new Condition("labelField='"+escaparComillas(item.getSpSeleccion()	.getSelectedItem().toString())+"' AND idResolutionType="
								+ resolucion.getIdResolutionType()));
						if (subEventoItem == null) {
							break;
						}
						relSubTipoResolucion.setIdSubResolucion(subEventoItem.getIdSubResolutionType());
						data.insert(relSubTipoResolucion);
						break;
					}
				}
				data.insert(rel);
			}
			cont++;
		}
		
		// Survey values are assigned by comparing each row's title with the resource strings; a
		// title matching none of them is not saved.
		for (EntItemEquipoMaterial item : mlistRelevamientoDatItem) {		
			if (item.getTxtTitulo().getText().toString().equals(getActivity().getResources().getString(R.string.rd_buc_tx_power))) {
				visit.setBuc_rx_power(item.getEdtDescripcion().getText().toString());
			}
			if (item.getTxtTitulo().getText().toString().equals(getActivity().getResources().getString(R.string.rd_es_nol))) {
				visit.setEs_no(item.getEdtDescripcion().getText().toString());	
			}
			if (item.getTxtTitulo().getText().toString().equals(getActivity().getResources().getString(R.string.rd_rx_status))) {
				visit.setRx_status(item.getEdtDescripcion().getText().toString());
			}
			if (item.getTxtTitulo().getText().toString().equals(getActivity().getResources().getString(R.string.rd_service_status))) {
				visit.setService_status(item.getEdtDescripcion().getText().toString());
			}
			if (item.getTxtTitulo().getText().toString().equals(getActivity().getResources().getString(R.string.rd_soft_status))) {
				visit.setSoft_status(item.getEdtDescripcion().getText().toString());
			}
			if (item.getTxtTitulo().getText().toString().equals(getActivity().getResources().getString(R.string.rd_sqf))) {
				  visit.setSqf(item.getEdtDescripcion().getText().toString());
		    }
			if (item.getTxtTitulo().getText().toString().equals(getActivity().getResources().getString(R.string.rd_tcp_acele_status))) {
				visit.setTcp_aceleration_status(item.getEdtDescripcion().getText().toString());
			}
			if (item.getTxtTitulo().getText().toString().equals(getActivity().getResources().getString(R.string.rd_tx_status))) {
				visit.setTx_status(item.getEdtDescripcion().getText().toString());
			}
		}
		// Each question stores a seleccionado flag beside its value so cargarBorrador can tell an
		// unanswered question from an answered No. Example: photovoltaic with locality power Si
		// sets seleccionadoFotovolcaitaEnergia, fotovolcaita, seleccionadoEnergiaComercialAC and
		// energiaComercialLocalidad plus the company name; commercial AC alone sets
		// seleccionadoFotovolcaitaEnergia and energiaComercialAC.
		if (cbxFotovoltaicaDc.isChecked()
				|| cbxEnergiaComercialAc.isChecked()) {
			visit.setSeleccionadoFotovolcaitaEnergia(true);
			if (cbxFotovoltaicaDc.isChecked()) {
				visit.setFotovolcaita(true);
				if (cbxExisteEnergiaComAcSi.isChecked()
						|| cbxExisteEnergiaComAcNo.isChecked()) {
					visit.setSeleccionadoEnergiaComercialAC(true);
					if (cbxExisteEnergiaComAcSi.isChecked()) {
						visit.setEnergiaComercialLocalidad(true);
						visit.setNombreEmpresa(edtNombreEmpresa.getText().toString());
					}
				}
			}else{
				visit.setEnergiaComercialAC(true);
			}
		}
		// Example: No dialing cards with replacement Si gives seleccionadoExisteCartilla true,
		// existenCartillaMaterial false, seleccionadoReemplazo true and reemplazo true.
		if (cbxCartilasDiscadoNo.isChecked()
				|| cbxCartilasDiscadoSi.isChecked()) {
			visit.setSeleccionadoExisteCartilla(true);
			if (cbxCartilasDiscadoNo.isChecked()) {
				visit.setExistenCartillaMaterial(false);
				if (cbxReemplazoSi.isChecked() || cbxReemplazoNo.isChecked()) {
					visit.setSeleccionadoReemplazo(true);
					visit.setReemplazo(cbxReemplazoSi.isChecked());
				}
			} else {
				visit.setExistenCartillaMaterial(true);
			}
		}
		
		// Only a Si answer sets the value; a No sets just the seleccionado flag and leaves the
		// value as the new object holds it.
		if (cbxCambioDelegadoSi.isChecked()
				|| cbxCambioDelegadoNo.isChecked()) {
			visit.setSeleccionadoCambioDelegado(true);
			if (cbxCambioDelegadoSi.isChecked()) {
				visit.setCambioDelegado(true);
			}
		}
		if (cbxCambioUbiCabinaNo.isChecked()
				|| cbxCambioUbiCabinaSi.isChecked()) {
			visit.setSeleccionadoCambioUbiCabina(true);
			if (cbxCambioUbiCabinaSi.isChecked()) {
				visit.setCambioCabina(true);
			}
		}
		if (cbxExisteOtrosOperadoresSi.isChecked()
				|| cbxExisteOtrosOperadoresNo.isChecked()) {
			visit.setSeleccionadoOtroOperador(true);
			if (cbxExisteOtrosOperadoresSi.isChecked()) {
				visit.setOtrosOperadores(true);
				visit.setNombresOperadores(edtNombresOperadores.getText().toString());
				if (cbxSeDejoNotaSi.isChecked()
						|| cbxSeDejoNotaNo.isChecked()) {
					visit.setSeleccionadoDejoNota(true);
					visit.setSeDejoNota(cbxSeDejoNotaSi.isChecked());
				}
			}
		}
		visit.setClienteActual(cbxClienteActual.isChecked());
		visit.setNombreCliente(edtNombreCliente.getText().toString());
		visit.setCiCliente(edtCiCliente.getText().toString());
		visit.setCorreoCliente(edtCorreoCliente.getText().toString());
		
		// Without an accepted signature the spinner's entry is stored as the reason; with one the
		// bitmap is stored instead.
		if (!blnFotoFirma) {
			visit.setFirmaCliente(false);
			visit.setDesFirma(spTipoFirma.getSelectedItem().toString());
		} else {
			visit.setBmFirmaCliente(bmFirmaCliente);
			visit.setFirmaCliente(true);
		}
		visit.setLatitud(txtLat.getText().toString());
		visit.setLongitud(txtLon.getText().toString());
		visit.setFechaFinalizacion(UtilFecha.fechaActual());
		visit.setIdVisitaVsatLD(mVisitaVsatLD.getIdVisitaVsatLD());
		visit.setIdTrabajo(mVisitaVsatLD.getIdTrabajo());
		visit.setComentario(txtComentario.getText().toString());
		mTrabajo.setGuardadoBorrador(borrador);
		// Photos are recorded before the job and visit rows are updated; guardarFotos inserts only
		// paths not stored yet.
		guardarFotos(data, borrador);
		data.update(
				mTrabajo,
				new Condition("id_trabajo="
						+ mVisitaVsatLD.getIdTrabajo()));
		data.update(visit,
				new Condition("idVisitaVsatLD="
						+ mVisitaVsatLD.getIdVisitaVsatLD()));
		// Only a final save continues: with enviarWS it sends unsent history visits and then the
		// form, otherwise it refreshes the list and closes the activity.
		if(!borrador){
			if(enviarWS){
				enviarHistorial();
			}else{
				actualizar();
			}
		}
		Log.i("guardarFinalizadoVisit","acabado");
	}
	
	/**
	 * Records the rejected attempt as a new Visitas row without touching the VisitasVsatLD row,
	 * links the photos and checked outside events to that visit, and sends it at once through
	 * enviarFormRechazado, whatever borrador and enviarWS are.
	 */
	private void guradarVisitRechazado(VivaATT_DB data, boolean borrador,boolean enviarWS) throws EjecutionDBExcepcion{
		int cont = 0;
		String fecha = UtilFecha.fechaActual();
		Visitas visita =new Visitas();
		visita.setFechaVisita(fecha);
		visita.setIdTrabajo(mVisitaVsatLD.getIdTrabajo());
		visita.setLatitud(txtLat.getText().toString());
		visita.setLongitud(txtLon.getText().toString());
		visita.setComentario(txtComentario.getText().toString());
		// With the no-applies signature entry the client is taken to be the job's customer with
		// empty CI and mail, and no signature is stored.
		if(!spTipoFirma.getSelectedItem().equals(getResources().getString(R.string.no_aplica))){
			visita.setClienteActual(cbxClienteActual.isChecked());
			visita.setNombreCliente(edtNombreCliente.getText().toString());
			visita.setCiCliente(edtCiCliente.getText().toString());
			visita.setCorreoCliente(edtCorreoCliente.getText().toString());
			if(blnFotoFirma){
				visita.setFirmaCliente(true);
				visita.setBmFirmaCliente(bmFirmaCliente);
			}else{
				visita.setFirmaCliente(false);
				visita.setDesFirma(spTipoFirma.getSelectedItem().toString());			
			}				
		}else{
			visita.setDesFirma(spTipoFirma.getSelectedItem().toString());
			visita.setClienteActual(true);
			visita.setNombreCliente(mTrabajo.getCustomerName());
			visita.setCiCliente("");
			visita.setCorreoCliente("");		
		}
		data.insert(visita);
		// The new visit's id is obtained by reading the job's visits newest first, which relies on
		// idVisita growing with each insert.
		visita=data.select(Visitas.class,new Condition("idTrabajo="+mVisitaVsatLD.getIdTrabajo()+" ORDER BY idVisita DESC")).get(0);
		this.mVisitaHis=visita;
		// The current photos are copied as FotografiasVisitasAnteriores rows tied to this visit
		// id, so each attempt keeps its own photo set.
		guardarFotosVisitaEspera(getActivity(), data,
				borrador, fecha, mVisitaVsatLD.getIdVisitaVsatLD(), mVisitaVsatLD.getIdTrabajo(),
				listaRutaImagenes, visita.getIdVisita());
		// Each checked outside event is linked to the visit through idVisitaEspera and the same
		// date; sub-field rows follow the same text and combobox handling as the finished path.
		for(EntItemForm item : mListEventosAjenosItems){
			if (item.getCbxOpcion().isChecked()) {
				EventosAjenos eventoAjeno = mListEventosAjenos.get(cont);
				RelEventosAjenosVisitas rel= new RelEventosAjenosVisitas();
				rel.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
				rel.setIdTrabajo(mVisitaVsatLD.getIdTrabajo());
				rel.setIdVisitaEspera(visita.getIdVisita());
				rel.setFecha(fecha);
				if (eventoAjeno.isOtherField() && item.getTipo() != null) {
					TipoSubItem subItem = TipoSubItem.valueOf(item.getTipo());
					RelSubTipoEventoAjenosVisitas relSubTipoeventoAjeno = new RelSubTipoEventoAjenosVisitas();					
					switch (subItem) {
					case text:
						relSubTipoeventoAjeno.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
						relSubTipoeventoAjeno.setIdTrabajo(mTrabajo.getId_trabajo());
						relSubTipoeventoAjeno.setLabelField(item.getEdtDescripcionText().getText().toString());
						relSubTipoeventoAjeno.setIdSubEventoAjeno(item.getIdSubItem());
						relSubTipoeventoAjeno.setFecha(fecha);	
						relSubTipoeventoAjeno.setIdVisitaEspera(visita.getIdVisita());
						data.insert(relSubTipoeventoAjeno);
						break;				
					case combobox:
						relSubTipoeventoAjeno.setIdEventoAjeno(eventoAjeno.getId_non_system_failure());
						relSubTipoeventoAjeno.setIdTrabajo(mTrabajo.getId_trabajo());
						relSubTipoeventoAjeno.setLabelField(item.getSpSeleccion().getSelectedItem().toString());
						SubEventosAjenos subEventoItem = data.selectFirst(SubEventosAjenos.class,new Condition("labelField='"
								+escaparComillas(item.getSpSeleccion().getSelectedItem().toString())+"' AND idNonSystemFailure="
								+eventoAjeno.getId_non_system_failure()));
						relSubTipoeventoAjeno.setIdSubEventoAjeno(subEventoItem.getIdSubNonServiceFailure());
						relSubTipoeventoAjeno.setFecha(fecha);
						relSubTipoeventoAjeno.setIdVisitaEspera(visita.getIdVisita());
						data.insert(relSubTipoeventoAjeno);
						break;
					}					
				}
				data.insert(rel);
			}
			cont++;
		}
		enviarFormRechazado(visita);
	}

	/**
	 * Sends unsent history visits (enviadoWS=0) before the form itself. Only the first send starts
	 * here; handlerMensajeHis starts each next one on success and sends the form after the last.
	 * With no unsent visits the form is sent directly.
	 */
	private void enviarHistorial() {
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			mListVisita = data.select(Visitas.class,new Condition("idTrabajo="+mVisitaVsatLD.getIdTrabajo()
					+ " AND enviadoWS=0"));
			data.close();
			enviarHistorialCantidad = mListVisita.size();
			Log.i("enviarHistorialCantidad",enviarHistorialCantidad+"");
			if (mListVisita.size() > 0) {
				enviarHistorialPos = 0;
				enviarHis(mListVisita.get(enviarHistorialPos));
			}else{
				actulizarLista();				
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends one history visit; the result callback only posts the TipoMensaje name to
	 * handlerMensajeHis, so the follow-up runs on the handler's thread, and then drops the
	 * listener.
	 */
	public void enviarHis(Visitas visitas){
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
		enviar.reset();
		enviar.setActivity(getActivity());
		enviar.setVariablesIntalacion(visitas.getIdVisita(),
				mTrabajo.getId_trabajo(),true);
		enviar.executeEnvio(getActivity(), mEnviadoHis);
	}
	/**
	 * Sends the VisitasVsatLD form; its result goes to handlerMensaje, which closes the form on
	 * success.
	 */
	public void actulizarLista() {
		mAuditoriaEnviado = new OnListenerTrabajoEnviado() {
			@Override
			public void onEnviado(TipoMensaje tipo) {
				Message message = new Message();
				message.obj = tipo.name();
				handlerMensaje.sendMessage(message);
				mAuditoriaEnviado = null;
			}
		};		
		SendVisitVsatLd enviar = new SendVisitVsatLd();
		enviar.reset();
		enviar.setActivity(getActivity());
		enviar.setVariablesIntalacion(mVisitaVsatLD.getIdVisitaVsatLD(),mTrabajo.getId_trabajo());
		enviar.executeEnvio(getActivity(), mAuditoriaEnviado);
	}
	
	/**
	 * Adds a photo path only if the file exists, with an empty comment, and rebuilds the gallery.
	 * The path reaches the database only on the next save, through guardarFotos or
	 * guardarFotosVisitaEspera.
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
	
	/**
	 * Gallery view found in initVar; cargarGaleriaAmbiente replaces its adapter whenever the photo
	 * list changes.
	 */
	private Gallery glFotografias;
	/**
	 * Copies ruta_imagenes into the imagenes array, which the image dialog also receives, and
	 * gives the gallery a new adapter; tapping a picture opens the dialog at that position.
	 */
	public void cargarGaleriaAmbiente() {
		imagenes = new File[ruta_imagenes.size()];
		for (int i = 0; i < ruta_imagenes.size(); i++) {
			imagenes[i] = ruta_imagenes.get(i);
		}
		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
		glFotografias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						verDialogImagen(position);
					}
				});
	}

	/**
	 * Opens the image dialog on the current photos. When it reports the remaining images, every
	 * old path missing from them is queued in listEliminarfoto, both photo lists are rebuilt from
	 * the remaining files with empty comments, the gallery is refreshed and the queued photos are
	 * deleted. Example: old paths a, b, c and remaining a, c queue b.
	 */
	public void verDialogImagen(int position) {
		mListenerImagenes = new OnListenerImagenes() {

			@Override
			public void onImagenesActuales(File[] imagenesNuevas,
					List<PathCommet> listPathCommets, boolean isChange) {
				boolean eliminarFoto = true;
				// las fotos que ya no estan en la lista se marcan para eliminar
				for (PathCommet ruta : listaRutaImagenes) {
					eliminarFoto = true;
					int dim = imagenesNuevas.length;
					for (int i = 0; i < dim; i++) {
						if (ruta.getPathImage().equals(
								imagenesNuevas[i].getAbsolutePath())) {
							eliminarFoto = false;
						}
					}
					if (eliminarFoto) {
						listEliminarfoto.add(ruta.getPathImage());
					}
				}
				imagenes = new File[imagenesNuevas.length];
				imagenes = imagenesNuevas;
				ruta_imagenes = new ArrayList<File>();
				int dim = imagenesNuevas.length;
				listaRutaImagenes = new ArrayList<PathCommet>();
				for (int i = 0; i < dim; i++) {
					ruta_imagenes.add(imagenes[i]);
					PathCommet pathCommet = new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(imagenes[i].getAbsolutePath());
					listaRutaImagenes.add(pathCommet);
				}
				dglFotos.cancel();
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
		dglFotos = new DialogImagen(getActivity(), imagenes, position,
				mListenerImagenes, true, listaRutaImagenes, false);
		dglFotos.show();
	}
	
	/**
	 * Deletes the Fotografias row and the file for each queued path that has a row for this job; a
	 * path never saved has no row, so its file is kept. The queue is not emptied, so later calls
	 * look the same paths up again and find no row.
	 */
	public void eliminarFotos() {
		if (!listEliminarfoto.isEmpty()) {
			VivaATT_DB data = new VivaATT_DB(getActivity());
			try {
				data.connect();
				Fotografias foto;
				for (String ruta : listEliminarfoto) {					 
					foto = data.selectFirst(Fotografias.class,
							new Condition("idTrab="
									+ mTrabajo.getId_trabajo() + " AND rutaFoto='" + escaparComillas(ruta)
									+ "'"));
					if (foto != null) {
						Log.i("foto", foto.toString());
						data.delete(
								Fotografias.class,
								new Condition("idTrab="
										+ mTrabajo.getId_trabajo() + " AND rutaFoto='"
										+ escaparComillas(ruta) + "'"));
						File file = new File(ruta);
						file.delete();
					}
				}
				data.close();
			} catch (EjecutionDBExcepcion e) {
				e.printStackTrace();
				data.close();
			}
		}
		
	}
	
	/**
	 * Refills the form from a saved finished draft; for a visit not marked finished nothing is
	 * restored. Checking Finalizado comes first because its listener shows the finished sections
	 * and loads the signature types the rest refills. Every restore that checks a Si or No box
	 * fires that pair's listener, which unchecks the partner and sets sub-field visibility as a
	 * tap would.
	 */
	private void cargarBorrador(VivaATT_DB data) throws EjecutionDBExcepcion {
		if(mVisitaVsatLD.isFinalizado()){
			cbxFinalizado.setChecked(true);
			List<RelTipoFalla> mListaFalla = data.select(
					RelTipoFalla.class,
					new Condition("idTrabajo="
							+ mVisitaVsatLD.getIdTrabajo()));
			int cont = 0;
			// For each catalogue failure, a saved relation with the same id checks the item at the
			// same index; a text sub-field gets its text from the RelSubTipoFalla row with that
			// failure and job.
			for (Fallas falla : mListFalla) {
				for (RelTipoFalla itemFalla : mListaFalla) {
					if (falla.getId_failure() == itemFalla.getIdFailure()) {
						mListFallaItems.get(cont).getCbxOpcion().setChecked(true);
						if (falla.isOtherField() && mListFallaItems.get(cont).getTipo() != null) {
							TipoSubItem tipo = TipoSubItem.valueOf(mListFallaItems.get(cont).getTipo());
							switch (tipo) {
							case text:
								RelSubTipoFalla subFalla = data.selectFirst(RelSubTipoFalla.class,new Condition("idFailure="+itemFalla.getIdFailure()+" AND idTrabajo="+mVisitaVsatLD.getIdTrabajo()));
								if (subFalla != null) {
									mListFallaItems.get(cont).getEdtDescripcionText().setText(subFalla.getLabelField());
								}
								break;
							}
						}
					}
				}
				cont++;
			}			
			// Resolutions are restored the same way, matching idResolucion against
			// idResolutionType and index cont against mListResolucionItems.
			List<RelTipoResolucion> mListaRelResolucion = data.select(RelTipoResolucion.class,new Condition("idTrabajo="+mVisitaVsatLD.getIdTrabajo()));
			cont = 0;
			for (Resolucion resolucion : mListResolucion) {
				for (RelTipoResolucion itemResolucion : mListaRelResolucion) {
					if (itemResolucion.getIdResolucion() == resolucion.getIdResolutionType()) {
						mListResolucionItems.get(cont).getCbxOpcion().setChecked(true);
						if (resolucion.isOtherField() && mListResolucionItems.get(cont).getTipo() != null) {
							TipoSubItem tipo = TipoSubItem.valueOf(mListResolucionItems.get(cont).getTipo());
							switch (tipo) {
							case text:
								RelSubResolucion subResolucion = data.selectFirst(RelSubResolucion.class,new Condition("idResolucion="+itemResolucion.getIdResolucion()+" AND idTrabajo="+mVisitaVsatLD.getIdTrabajo()));
								if (subResolucion != null) {
									mListResolucionItems.get(cont).getEdtDescripcionText().setText(subResolucion.getLabelField());
								}
								break;
							}
						 }
					}			
				  }
				cont++;
			}			
			
			// The array is read again from the same resource as mlistRelevamientoDatos, so the
			// index matches both it and mlistRelevamientoDatItem.
			String[] mlistRelevamiento = getResources().getStringArray(R.array.items_relevamiento_datos);
			int limit = mlistRelevamiento.length;
			for(int index = 0;index<limit;index++){
				if(mlistRelevamientoDatos[index].equals(getActivity().getResources().getString(R.string.rd_buc_tx_power))){				
					mlistRelevamientoDatItem.get(index).getEdtDescripcion().setText(mVisitaVsatLD.getBuc_rx_power());
				}
				if(mlistRelevamientoDatos[index].equals(getActivity().getResources().getString(R.string.rd_es_nol))){				
					mlistRelevamientoDatItem.get(index).getEdtDescripcion().setText(mVisitaVsatLD.getEs_no());
				}
				if(mlistRelevamientoDatos[index].equals(getActivity().getResources().getString(R.string.rd_rx_status))){				
					mlistRelevamientoDatItem.get(index).getEdtDescripcion().setText(mVisitaVsatLD.getRx_status());
				}
				if(mlistRelevamientoDatos[index].equals(getActivity().getResources().getString(R.string.rd_service_status))){				
					mlistRelevamientoDatItem.get(index).getEdtDescripcion().setText(mVisitaVsatLD.getService_status());
				}
				if(mlistRelevamientoDatos[index].equals(getActivity().getResources().getString(R.string.rd_soft_status))){				
					mlistRelevamientoDatItem.get(index).getEdtDescripcion().setText(mVisitaVsatLD.getSoft_status());
				}
				if(mlistRelevamientoDatos[index].equals(getActivity().getResources().getString(R.string.rd_sqf))){				
					mlistRelevamientoDatItem.get(index).getEdtDescripcion().setText(mVisitaVsatLD.getSqf());
				}
				if(mlistRelevamientoDatos[index].equals(getActivity().getResources().getString(R.string.rd_tcp_acele_status))){				
					mlistRelevamientoDatItem.get(index).getEdtDescripcion().setText(mVisitaVsatLD.getTcp_aceleration_status());
				}
				if(mlistRelevamientoDatos[index].equals(getActivity().getResources().getString(R.string.rd_tx_status))){				
					mlistRelevamientoDatItem.get(index).getEdtDescripcion().setText(mVisitaVsatLD.getTx_status());
				}
			}
			
			// The seleccionado flags decide whether a question was answered; when one is false
			// neither box of its pair is checked.
			if (mVisitaVsatLD.isSeleccionadoFotovolcaitaEnergia()) {				
				if (mVisitaVsatLD.isFotovolcaita()) {
					cbxFotovoltaicaDc.setChecked(true);
					if (mVisitaVsatLD
							.isSeleccionadoEnergiaComercialAC()) {

						if (mVisitaVsatLD.isEnergiaComercialLocalidad()) {

							cbxExisteEnergiaComAcSi
									.setChecked(true);

							edtNombreEmpresa
									.setText(mVisitaVsatLD.getNombreEmpresa());
						} else {
							cbxExisteEnergiaComAcNo
									.setChecked(true);
						}
					}
				} else {
					cbxEnergiaComercialAc.setChecked(true);
				}
			}
			if (mVisitaVsatLD.isSeleccionadoExisteCartilla()) {
				if (!mVisitaVsatLD.isExistenCartillaMaterial()) {
					cbxCartilasDiscadoNo.setChecked(true);
					if (mVisitaVsatLD.isSeleccionadoReemplazo()) {
						if (mVisitaVsatLD.isReemplazo()) {
							cbxReemplazoSi.setChecked(true);
						} else {
							cbxReemplazoNo.setChecked(true);
						}
					}
				}else{
					cbxCartilasDiscadoSi.setChecked(true);
				}
			}
			
			if(mVisitaVsatLD.isSeleccionadoCambioDelegado()){
				if(mVisitaVsatLD.isCambioDelegado()){
					cbxCambioDelegadoSi.setChecked(true);
				}else{
					cbxCambioDelegadoNo.setChecked(true);
				}
			   }
			if(mVisitaVsatLD.isSeleccionadoCambioUbiCabina()){
				if(mVisitaVsatLD.isCambioCabina()){
					cbxCambioUbiCabinaSi.setChecked(true);
				}else{
					cbxCambioUbiCabinaNo.setChecked(true);
				}
			  }
			if(mVisitaVsatLD.isSeleccionadoOtroOperador()){
				if(mVisitaVsatLD.isOtrosOperadores()){
					cbxExisteOtrosOperadoresSi.setChecked(true);
					edtNombresOperadores.setText(mVisitaVsatLD.getNombresOperadores());
					if(mVisitaVsatLD.isSeleccionadoDejoNota()){
						if(mVisitaVsatLD.isSeDejoNota()){
							cbxSeDejoNotaSi.setChecked(true);
						}else{
							cbxSeDejoNotaNo.setChecked(true);
						}
					}
					
				}else{
					cbxExisteOtrosOperadoresNo.setChecked(true);
				}
			}
			// A stored signature counts only if its bitmap is present; then blnFotoFirma is set so
			// the next save keeps it.
			if (mVisitaVsatLD.isFirmaCliente()) {
				if (mVisitaVsatLD.getBmFirmaCliente() != null) {
					imgFirmaCliente.setImageBitmap(mVisitaVsatLD.getBmFirmaCliente());
					blnFotoFirma = true;
					bmFirmaCliente = mVisitaVsatLD.getBmFirmaCliente();
				}
			} 
			// Unchecking the current-customer box clears and unlocks the client fields through its
			// listener, so the stored name is written after it, and CI and mail are filled after
			// both cases.
			if (!mVisitaVsatLD.isClienteActual()) {
				cbxClienteActual.setChecked(false);
				edtNombreCliente.setText(mVisitaVsatLD.getNombreCliente());
			}
			edtCiCliente.setText(mVisitaVsatLD.getCiCliente());
			edtCorreoCliente.setText(mVisitaVsatLD.getCorreoCliente());
			if (mVisitaVsatLD.getLatitud() != null) {
				txtLat.setText(mVisitaVsatLD.getLatitud());
			}
			if (mVisitaVsatLD.getLongitud() != null) {
				txtLon.setText(mVisitaVsatLD.getLongitud());
			}
			// Loads the stored photos last, after the form fields, into the gallery.
			verificarFotografias();					
			}
	}
	
	/**
	 * Loads the photo rows stored for this form type, visit and job, appends their paths to both
	 * photo lists with empty comments and shows them. Paths are added even when the file no longer
	 * exists; guardarFotos later skips such files.
	 */
	public void verificarFotografias() {
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			List<Fotografias> list_fotos = data.select(
					Fotografias.class,
					new Condition("tipoForm="
							+ TipoFormulario.VSAT_LD_VISITA_TECNICA.ordinal()
							+ " AND idForm="
							+ mVisitaVsatLD.getIdVisitaVsatLD() + " AND idTrab="
							+ mTrabajo.getId_trabajo()));
			data.close();
			if (list_fotos.size() > 0) {
				Log.i("cantidad foto", list_fotos.size() + "");
				for (Fotografias item : list_fotos) {
					File file = new File(item.getRutaFoto());
					ruta_imagenes.add(file);
					PathCommet pathCommet = new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(item.getRutaFoto());
					listaRutaImagenes.add(pathCommet);
				}
				cargarGaleriaAmbiente();
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts a Fotografias row for each listed file that exists and has no row yet with the same
	 * form type, visit, job and path, so saving twice stores one row per photo. mobileCode joins
	 * file name, form type ordinal and job id; for IMG_1.jpg, an ordinal of 3 and job 42 it would
	 * be IMG_1.jpg_3_42.
	 */
	public void guardarFotos(VivaATT_DB data, boolean borrador) throws EjecutionDBExcepcion {
		for (PathCommet ruta : listaRutaImagenes) {
			File file = new File(ruta.getPathImage());
			if (file.exists()) {
				Fotografias foto_anterior = data.selectFirst(
						Fotografias.class,
						new Condition("tipoForm="
								+ TipoFormulario.VSAT_LD_VISITA_TECNICA	.ordinal() + " AND idForm="
								+ mVisitaVsatLD.getIdVisitaVsatLD() + " AND idTrab="
								+ mVisitaVsatLD.getIdTrabajo() + " AND rutaFoto='"
								+ escaparComillas(ruta.getPathImage()) + "'"));
				if (foto_anterior == null) {
					Fotografias foto = new Fotografias();
					foto.setIdForm(mVisitaVsatLD.getIdVisitaVsatLD());
					foto.setIdTrab(mTrabajo.getId_trabajo());
					foto.setRutaFoto(ruta.getPathImage());
					foto.setComment("");
					foto.setTipoForm(TipoFormulario.VSAT_LD_VISITA_TECNICA.ordinal());
					foto.setMobileCode(file.getName()+"_"+TipoFormulario.VSAT_LD_VISITA_TECNICA	.ordinal()+"_"+mTrabajo.getId_trabajo());
					foto.setNomFoto(file.getName());
					data.insert(foto);
				}
			}
		}
	}
	
	/**
	 * Static variant for history visits: rows go to FotografiasVisitasAnteriores and are also
	 * keyed by idVisitaEspera, so the same photo can be linked to several visits but only once to
	 * each. Files that no longer exist are skipped.
	 */
	public static void guardarFotosVisitaEspera(Activity activity,
			VivaATT_DB data, boolean borrador, String fecha, long idForm,
			long idTrabajo, List<PathCommet> listaRutaImagenes, long idVisita)
			throws EjecutionDBExcepcion {
		for (PathCommet ruta : listaRutaImagenes) {
			FotografiasVisitasAnteriores foto = new FotografiasVisitasAnteriores();
			foto.setIdForm(idForm);
			foto.setIdTrab(idTrabajo);
			foto.setRutaFoto(ruta.getPathImage());
			foto.setIdVisitaEspera(idVisita);
			File file = new File(ruta.getPathImage());
			if (file.exists()) {
				foto.setTipoForm(TipoFormulario.VSAT_LD_VISITA_TECNICA
						.ordinal());
				foto.setMobileCode(file.getName() + "_"
						+ TipoFormulario.VSAT_LD_VISITA_TECNICA.ordinal() + "_"
						+ idTrabajo);
				foto.setNomFoto(file.getName());
				foto.setFecha(fecha);
				FotografiasVisitasAnteriores foto_anterior = data
						.selectFirst(
								FotografiasVisitasAnteriores.class,
								new Condition("tipoForm="
										+ TipoFormulario.VSAT_LD_VISITA_TECNICA
												.ordinal()
										+ " AND idForm="
										+ idForm
										+ " AND idTrab="
										+ idTrabajo
										+ " AND rutaFoto='"
										+ escaparComillas(ruta.getPathImage())
										+ "' AND idVisitaEspera="
										+ idVisita));
				if (foto_anterior == null) {
					data.insert(foto);
				}
			}
			
			Log.i("foto", foto.toString());
		}		
	}

	/**
	 * Makes a value fit inside a single-quoted SQL literal by doubling each single quote, so ab'c
	 * becomes ab''c. String.valueOf turns null into the text null rather than throwing.
	 */
	private static String escaparComillas(String valor) {
		return String.valueOf(valor).replace("'", "''");
	}

	/**
	 * Asks ActivityFormulario to refresh through its static method and finishes the host activity,
	 * which closes the form.
	 */
	public void actualizar() {
		ActivityFormulario.actualizar();
		getActivity().finish();
	}

	/**
	 * Only the job id is saved; the form contents are rebuilt from the database when the fragment
	 * is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		super.onSaveInstanceState(outState);
	}
	

	/**
	 * Receives the results of history sends from enviarHis. Each failure type shows a message and
	 * adds one to intentosEnvio without sending further, leaving the rest of the chain for a later
	 * save; AUDITADO moves on to the next unsent visit, or after the last one to the form itself.
	 * Example: with two unsent visits, the second success makes the position 2, equal to the
	 * count, and actulizarLista runs.
	 */
	Handler handlerMensajeHis = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			switch (tipo) {
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();
				intentosEnvio = intentosEnvio + 1;
				break;

			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet,
						Toast.LENGTH_SHORT).show();
				intentosEnvio = intentosEnvio + 1;
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();
				// For ENVIADO_ERROR the text in Conexion.MENSAJE_ERROR decides the extra message:
				// an invalid-session text asks for a new login, and any other non-empty text is
				// shown in a dialog.
				if (Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario.verDialogHora(getActivity(),Conexion.MENSAJE_ERROR);
					}
				}
				intentosEnvio = intentosEnvio + 1;
				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
						Toast.LENGTH_SHORT).show();
				intentosEnvio = intentosEnvio + 1;
				break;

			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();
	            enviarHistorialPos=enviarHistorialPos+1;
	            if(enviarHistorialPos<enviarHistorialCantidad){
	            	enviarHis(mListVisita.get(enviarHistorialPos));
	            }else{
	            	actulizarLista();
	            }
				
				break;
			case ERROR_TIEMPO:
				Toast.makeText(getActivity(),R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
				intentosEnvio = intentosEnvio + 1;
				break;
			}
		}
	};
	/**
	 * Results of sending the form itself. Failures count in intentosEnvio as in handlerMensajeHis;
	 * AUDITADO closes the form through actualizar.
	 */
	Handler handlerMensaje = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			switch (tipo) {
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();
				intentosEnvio = intentosEnvio + 1;
				break;

			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet,
						Toast.LENGTH_SHORT).show();
				intentosEnvio = intentosEnvio + 1;
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();
				if (Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario.verDialogHora(getActivity(),Conexion.MENSAJE_ERROR);
					}
				}
				intentosEnvio = intentosEnvio + 1;
				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
						Toast.LENGTH_SHORT).show();
				intentosEnvio = intentosEnvio + 1;
				break;

			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();
				if (mAuditoriaEnviado != null) {
					mAuditoriaEnviado.onEnviado(tipo);
				}

				Log.i("TIPO", nombreTipo);
				
				actualizar();
				break;
			case ERROR_TIEMPO:
				Toast.makeText(getActivity(),
						R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT)
						.show();
				intentosEnvio = intentosEnvio + 1;
				break;
			}
		}
	};
	
	/**
	 * Sends the just-saved history visit on its own; its result goes to
	 * handlerMensajeHisIndividual, which does not touch intentosEnvio.
	 */
	private void enviarFormRechazado(Visitas visita){
		mEnviadoHis = new OnListenerTrabajoEnviado() {
			@Override
			public void onEnviado(TipoMensaje tipo) {
				Message message = new Message();
				message.obj = tipo.name();
				handlerMensajeHisIndividual.sendMessage(message);
			mEnviadoHis = null;
			}
		};		
		SendVisitVsatLdHistorial enviar = new SendVisitVsatLdHistorial();
		enviar.reset();
		enviar.setActivity(getActivity());
		enviar.setVariablesIntalacion(visita.getIdVisita(),
				mTrabajo.getId_trabajo(),true);
		enviar.executeEnvio(getActivity(), mEnviadoHis);
	}
	

	

	

	/**
	 * Results of sending a rejected visit. Most failures show a dialog saying the data stays among
	 * the previous visits for resending, and success shows a confirmation; accepting either dialog
	 * closes the form. ENVIADO_ERROR instead passes the saved visit to
	 * UtilDB.borrarDatosIngresados, clears mVisitaHis and shows no dialog, so the form stays open.
	 */
	Handler handlerMensajeHisIndividual = new Handler() {
		public void handleMessage(Message msg) {
			String nombreTipo = (String) msg.obj;
			TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
			boolean enviado=false;
			switch (tipo) {
			case SERVIDOR_CAIDO:
				Toast.makeText(getActivity(), R.string.servidor_caido,
						Toast.LENGTH_SHORT).show();
				verDialogGuarHistorial(enviado);
				break;
			case SIN_INTERNET:
				Toast.makeText(getActivity(), R.string.sin_internet,
						Toast.LENGTH_SHORT).show();
				verDialogGuarHistorial(enviado);
				break;
			case ENVIADO_ERROR:
				Toast.makeText(getActivity(), R.string.error_enviar,
						Toast.LENGTH_SHORT).show();
				if (Conexion.MENSAJE_ERROR.equals("Sesión inválida")) {
					Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!Conexion.MENSAJE_ERROR.equals("")) {
						UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
					}
				}
				UtilDB.borrarDatosIngresados(getActivity(), mVisitaHis);
				mVisitaHis = null;
				break;
			case SIN_SESSION:
				Toast.makeText(getActivity(), R.string.debe_iniciar_sesion,
						Toast.LENGTH_SHORT).show();
				verDialogGuarHistorial(enviado);
				break;
			case AUDITADO:
				Toast.makeText(getActivity(), R.string.informe_enviado,
						Toast.LENGTH_SHORT).show();
				verDialogGuarHistorial(true);
				break;
			case ERROR_TIEMPO:
				Toast.makeText(getActivity(),R.string.tiempo_conexion_excedida, Toast.LENGTH_SHORT).show();
				verDialogGuarHistorial(enviado);
				break;
			}
		}
	};
	
	
	/**
	 * Chooses the success or kept-for-resend message by enviado; accepting closes the form through
	 * actualizar, while cancelling only dismisses the dialog and leaves the form open.
	 */
	public void verDialogGuarHistorial(boolean enviado){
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
				actualizar();
			}
		  };
		String mensaje;
		if(enviado){
			mensaje="El formulario fue enviado existosamente";
		}else{
			mensaje="El formulario no fue enviado, los datos fueron guardados en sus VISITAS ANTERIORES reenvielo cuando se solucione el problema actual";
		}
		dlgInf = new DialogInformacion(
				getActivity(),
				getActivity().getResources().getString(R.string.opcion),
				mensaje,
				getActivity().getResources().getString(R.string.guardar),
				getActivity().getResources().getString(R.string.aceptar),
				false, mDialogInf,
				true);
		dlgInf.show();
	  }

	/**
	 * Opens the comment dialog prefilled with the current text; an accepted comment goes into
	 * txtComentario, which both save paths store, and the keyboard is hidden.
	 */
	private void verDialogComentario() {
		mListenerComentario = new OnListenerComentario() {

			@Override
			public void onCancelar() {
				mListenerComentario = null;
				dlgComentario.cancel();
			}

			@Override
			public void onAceptarComentario(String comentario) {
				txtComentario.setText(comentario);
				dlgComentario.cancel();
				mListenerComentario = null;
				UtilUsuario.ocultarTeclado(getActivity());
			}
		};
		dlgComentario = new  DialogCommentCount(getActivity(),
				txtComentario.getText().toString(),
				getResources().getString(R.string.comentario),
				mListenerComentario);
		dlgComentario.show();
	}
}
