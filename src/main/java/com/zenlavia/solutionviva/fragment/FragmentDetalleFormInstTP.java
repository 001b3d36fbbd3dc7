/*
 * Shows one stored installation form as a read-only detail screen and lets the user send it to the
 * server. The form id comes from the arguments bundle or from saved state. onActivityCreated uses
 * it to load the form, its linked job and the job's equipment from the local database. It then
 * fills the views through either the finalized branch or the rejected branch, and both branches
 * load the saved photos into a gallery. Sending runs verificarConexion, then verificarEnvio, then
 * actulizarLista. The send result comes back as a TipoMensaje name posted to handlerMensaje, which
 * shows a toast and on success refreshes ActivityDetalleForm and finishes the host activity.
 */
package com.zenlavia.solutionviva.fragment;

import android.content.Context;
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
import com.zenlavia.solutionviva.database.EquiposCabinas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.InstalacionesForm;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.dialog.DialogInformacion;
import com.zenlavia.solutionviva.dialog.OnListenerDialogInf;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.VerificarInternet;
import com.zenlavia.solutionviva.send.OnListenerTrabajoEnviado;
import com.zenlavia.solutionviva.send.SendInstalacionTP;
import com.zenlavia.solutionviva.servicenetwork.Connectivity;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilCont;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentDetalleFormInstTP extends Fragment
{
	/**
	 * Root view inflated in onCreateView. initVar looks up every other view from it, so it must be
	 * set before initVar runs.
	 */
	private View mView;
	/**
	 * Form record loaded in onActivityCreated. Every fill method and the send path read from it,
	 * so they assume that load succeeded.
	 */
	private InstalacionesForm mInstalacion;
	/**
	 * Key of the form row, read from saved state or the arguments and written back in
	 * onSaveInstanceState.
	 */
	private long idInstalacion;

	private TextView txtNombreCliente;
	private TextView txtCiCliente;
	private TextView txtCorreoelectronico;
	private TextView txtGrupo;
	private TextView txtCiUsuario;
	private TextView txtComentario;
	private TextView txtTipoAccion;
	private LinearLayout lnlComentario;
	private ImageView imgFirma;
	private TextView txtDesFirma;
	private CheckBox cbxRechazado;
	private TextView txtTipoPunto;
	private TextView txtTipoRechazo;
	private CheckBox cbxFinalizado;
	private LinearLayout lnlCampoFinalizado;
	private TextView txtTiempoRestante;
	private LinearLayout lnlCampoRechazado;
	private LinearLayout lnlCampoEquipos;
	/**
	 * Job row linked through the form's idTrabajo. Its id also selects the equipment and photo
	 * rows.
	 */
	private Trabajos mTrabajo;
	private Usuarios mUsuario;
	private TextView txtNivelSenal;
	private LinearLayout lnlCampoUsuario;
	private TextView txtFechaIngreso;
	private TextView txtNombreUsuario;
	private TextView txtFechaFinalizacion;
	private TextView txtDetalle;
	private TextView txtNomComercializador;
	private TextView txtNumForm;
	private TextView txtNumtac;
	private TextView txtRadioBase;
	private TextView txtDireccion;
	private TextView txtDireccionRef;
	private TextView txtTelReferencia;
	private TextView txtFechaLimite;
	private TextView txtLocalidadAsl;
	private TextView txtLat;
	private TextView txtLon;
	private LinearLayout lnlCampoTecnico;
	private TextView txtNumeroProceso;
	private Button btnEnviar;

	private Gallery glFotografias;
	/**
	 * Array handed to GalleryAdapter and DialogImagen. cargarGaleriaAmbiente rebuilds it from
	 * ruta_imagenes, and the dialog callback replaces it.
	 */
	private File[] imagenes;
	/**
	 * Photo files in gallery order, kept index-aligned with listaRutaImagenes.
	 */
	private List<File> ruta_imagenes;

	private DialogImagen dglFotos;
	private OnListenerImagenes mListenerImagenes;

	/**
	 * Tracks whether the reference address is expanded, so each click flips between one line and
	 * full text.
	 */
	boolean expandDirRef;

	private LinearLayout lnlCampoBtnsFoto;
	private LinearLayout lnlCampoSenUbi;
	private LinearLayout lnlCampoFoto;

	/**
	 * Send callback. actulizarLista sets it, and its own onEnviado clears it after posting the
	 * result.
	 */
	private OnListenerTrabajoEnviado mAuditoriaEnviado;

	private String miPosition;
	/**
	 * Listener and dialog shared by the connection-warning and send-confirmation dialogs. Each
	 * dialog replaces both fields, and each button clears the listener before closing.
	 */
	OnListenerDialogInf mListenerDialogInf;
	DialogInformacion dlgInf;

	/**
	 * Stores the id under Conexion.str_ID_INSTALACION, the same key that onActivityCreated reads
	 * and onSaveInstanceState writes.
	 */
	public static FragmentDetalleFormInstTP newInstance(long idInstalacion)
	{
		FragmentDetalleFormInstTP f = new FragmentDetalleFormInstTP();

		Bundle b = new Bundle();
		b.putLong(Conexion.str_ID_INSTALACION, idInstalacion);

		f.setArguments(b);
		return f;
	}

	/**
	 * Inflates the layout and wires the views only. Data is filled later in onActivityCreated, so
	 * until then the views show their layout defaults.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_detalle_form_ins, container, false);
		initVar();
		return mView;
	}

	/**
	 * Looks up the views and hides the finalized, rejected, photo and photo-button sections. It
	 * also creates the photo lists that verificarFotografias and the dialog callback append to, so
	 * it must run before onActivityCreated.
	 */
	public void initVar()
	{
		txtCiCliente = (TextView) mView.findViewById(R.id.txtCiClieDetailClieUsu);
		txtCorreoelectronico = (TextView) mView.findViewById(R.id.txtCorreoElectronicoDetalleClieUsu);
		txtCiUsuario = (TextView) mView.findViewById(R.id.txtCiUDetailClieUsu);
		txtDesFirma = (TextView) mView.findViewById(R.id.txtDetalleFirmaDetalleClieUsu);
		txtDetalle = (TextView) mView.findViewById(R.id.txtDetalleIET);
		txtDireccion = (TextView) mView.findViewById(R.id.txtDireccionFI);
		txtDireccionRef = (TextView) mView.findViewById(R.id.txtDireccionRefFI);
		txtFechaFinalizacion = (TextView) mView.findViewById(R.id.txtFechaFinalizacionDatDetalleFin);
		txtFechaIngreso = (TextView) mView.findViewById(R.id.txtFechaIngresoDatIngresoBol);
		txtFechaLimite = (TextView) mView.findViewById(R.id.txtFechaLimiteFI);
		txtLat = (TextView) mView.findViewById(R.id.txtLatFDFI);
		txtLon = (TextView) mView.findViewById(R.id.txtLonFDFI);
		txtLocalidadAsl = (TextView) mView.findViewById(R.id.txtLocalidadASLFI);
		txtNivelSenal = (TextView) mView.findViewById(R.id.txtNivelSenalFDFI);
		txtNombreCliente = (TextView) mView.findViewById(R.id.txtNombreClienteDetalleClieUsu);
		txtNombreUsuario = (TextView) mView.findViewById(R.id.txtNombreTecnicoDetalleClieUsu);
		txtNomComercializador = (TextView) mView.findViewById(R.id.txtNombreComercializadorFI);
		txtNumForm = (TextView) mView.findViewById(R.id.txtNumFormFI);
		txtNumtac = (TextView) mView.findViewById(R.id.txtNumTacFI);
		txtRadioBase = (TextView) mView.findViewById(R.id.txtRadioBasFDFI);
		txtTelReferencia = (TextView) mView.findViewById(R.id.txtTelefonoRefFI);
		imgFirma = (ImageView) mView.findViewById(R.id.imgFimaDetalleClieUsu);
		lnlCampoEquipos = (LinearLayout) mView.findViewById(R.id.lnlCampoEquipoFDFI);
		txtTipoRechazo = (TextView) mView.findViewById(R.id.txtTipoRechazoFDFI);
		lnlCampoBtnsFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoBtnsFi);
		glFotografias = (Gallery) mView.findViewById(R.id.glFotografiaFI);

		// The photo edit buttons stay hidden on this screen. Photos can be viewed and, through the
		// dialog, reordered or dropped from the in-memory list only.
		lnlCampoBtnsFoto.setVisibility(View.GONE);

		txtTipoPunto = (TextView) mView.findViewById(R.id.txtClasePuntoFDFI);

		lnlCampoFinalizado = (LinearLayout) mView.findViewById(R.id.lnlCampoFinalizadoFDFI);
		lnlCampoFoto = (LinearLayout) mView.findViewById(R.id.lnlCampoFotFDFI);
		lnlCampoRechazado = (LinearLayout) mView.findViewById(R.id.lnlCampoRechazadoFDFI);
		lnlCampoUsuario = (LinearLayout) mView.findViewById(R.id.lnlDatoUsuarioAA);

		btnEnviar = (Button) mView.findViewById(R.id.btnEnviarForIns);

		txtGrupo = (TextView) mView.findViewById(R.id.txtGrupoDetalleClieUsu);

		txtTiempoRestante = (TextView) mView.findViewById(R.id.txtTiempoRestanteFI);

		lnlComentario = (LinearLayout) mView.findViewById(R.id.lnlComentarioP);
		txtComentario = (TextView) mView.findViewById(R.id.txtComentarioP);

		txtTipoAccion = (TextView) mView.findViewById(R.id.txtTipoAccionFDFI);

		txtNumeroProceso = (TextView) mView.findViewById(R.id.txtNumeroBolProcFI);

		lnlCampoFinalizado.setVisibility(View.GONE);

		lnlCampoFoto.setVisibility(View.GONE);

		lnlCampoRechazado.setVisibility(View.GONE);

		ruta_imagenes = new ArrayList<File>();
		listaRutaImagenes = new ArrayList<PathCommet>();
		listEliminarfoto = new ArrayList<String>();

		cbxFinalizado = (CheckBox) mView.findViewById(R.id.cbxFinalizadoOpcFin);
		cbxRechazado = (CheckBox) mView.findViewById(R.id.cbxRechazadoOpcFin);

		// The reference address starts collapsed to one line. Clicking the text toggles it, with
		// expandDirRef recording the current state.
		txtDireccionRef.setSingleLine(true);
		expandDirRef = false;

		txtDireccionRef.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if(expandDirRef)
				{
					txtDireccionRef.setSingleLine(true);
					expandDirRef = false;
				}
				else
				{
					txtDireccionRef.setSingleLine(false);
					expandDirRef = true;
				}
			}
		});

		// Sending starts with the connectivity checks in verificarConexion rather than sending
		// directly.
		btnEnviar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				verificarConexion();
			}
		});
		
		// The checkboxes only show the status set by completarDatosFinalizado or
		// completarDatosRechazado. Disabling them stops the user from changing it.
		cbxFinalizado.setEnabled(false);
		cbxRechazado.setEnabled(false);
	}

	/**
	 * Receives results posted by the send callback. msg.obj carries a TipoMensaje name, which
	 * valueOf turns back into the constant, so the posted string must match a constant name
	 * exactly. The Handler is bound to the looper of the thread that constructs the fragment.
	 */
	Handler		handlerMensaje	= new Handler()
								{
									@Override
									public void handleMessage(Message msg)
									{
										
										String nombreTipo = (String) msg.obj;
										TipoMensaje tipo = TipoMensaje.valueOf(nombreTipo);
										// Once the fragment has no activity, no toast can be
										// shown. A successful send still refreshes
										// ActivityDetalleForm through its static method, and every
										// other result is dropped.
										if(getActivity() == null)
										{
											if(tipo == TipoMensaje.AUDITADO)
												ActivityDetalleForm.actualizar();
											return;
										}

										switch(tipo)
										{
											case SERVIDOR_CAIDO:
												Toast.makeText(getActivity(), R.string.servidor_caido, Toast.LENGTH_SHORT).show();
											break;
											case SIN_INTERNET:
												Toast.makeText(getActivity(), R.string.sin_internet, Toast.LENGTH_SHORT).show();
											break;
											// After the generic error toast, the server text in
											// Conexion.MENSAJE_ERROR is shown in a dialog when it
											// is non-empty. When it equals the invalid-session
											// text, a log-in toast is shown instead.
											case ENVIADO_ERROR:
												Toast.makeText(getActivity(), R.string.error_enviar, Toast.LENGTH_SHORT).show();
												if(!Conexion.MENSAJE_ERROR.equals("Sesión inválida"))
												{
													if(!Conexion.MENSAJE_ERROR.equals(""))
														UtilUsuario.verDialogHora(getActivity(), Conexion.MENSAJE_ERROR);
												}
												else
												{
													Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
												}
											break;
											case SIN_SESSION:
												Toast.makeText(getActivity(), R.string.debe_iniciar_sesion, Toast.LENGTH_SHORT).show();
												break;
												
											// On success the toast is shown, the send listener is
											// notified if it is still set, and actualizar finishes
											// the host activity. That closes this screen as well.
											case AUDITADO:
												
												Toast.makeText(getActivity(), R.string.informe_enviado, Toast.LENGTH_SHORT).show();

												if(mAuditoriaEnviado != null)
													mAuditoriaEnviado.onEnviado(tipo);
												
												Log.i("TIPO", nombreTipo);
												
												actualizar();
												break;

											default:
											break;
										}
									}
								};

	/**
	 * Reads the id from saved state first, falling back to the arguments. It then loads the form,
	 * its job through idTrabajo and the job's equipment, and chooses the finalized or rejected
	 * branch. A database error disables the send button, and the connection is closed in both
	 * cases.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if(savedInstanceState != null)
		{
			idInstalacion = savedInstanceState.getLong(Conexion.str_ID_INSTALACION);
		}
		else
		{
			Bundle b = getArguments();
			idInstalacion = b.getLong(Conexion.str_ID_INSTALACION);
		}

		VivaATT_DB data = new VivaATT_DB(getActivity());
		try
		{
			data.connect();
			// Each condition is built by concatenating a numeric id into the where text, for
			// example idInst=42.
			mInstalacion = data.selectFirst(InstalacionesForm.class, new Condition("idInst=" + idInstalacion));

			mTrabajo = data.selectFirst(Trabajos.class, new Condition("id_trabajo=" + mInstalacion.getIdTrabajo()));

			lEquipo = data.select(EquiposCabinas.class, new Condition("idTrabajo=" + mTrabajo.getId_trabajo()));

			// The finalized flag chooses which set of sections is shown. Every form that is not
			// finalized is shown as rejected.
			if(mInstalacion.isFinalizado())
			{
				completarDatosFinalizado();
				lnlCampoFinalizado.setVisibility(View.VISIBLE);
			}
			else
			{
				completarDatosRechazado();
			}

			// The process number is shown in both branches.
			txtNumeroProceso.setText(mInstalacion.getIdCod());

			Log.i("mtrabajo", mTrabajo.toString());
			Log.i("mInstalacion", mInstalacion.toString());
			mostrarEquipo();
		}
		catch(EjecutionDBExcepcion e)
		{
			e.printStackTrace();
			btnEnviar.setEnabled(false);
		}
		finally
		{
			data.close();
		}
	}

	/**
	 * Keeps the id so that a re-created fragment reloads the same form without relying on the
	 * arguments.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong(Conexion.str_ID_INSTALACION, idInstalacion);
	}

	/**
	 * Equipment rows of the job, filled in onActivityCreated and read by mostrarEquipo.
	 */
	private List<EquiposCabinas> lEquipo;

	/**
	 * Clears the container before adding rows, so a repeated call does not duplicate them. Rows
	 * are numbered from 1, so three equipment rows are labelled 1, 2 and 3.
	 */
	public void mostrarEquipo()
	{
		int position = 1;
		lnlCampoEquipos.removeAllViews();
		for(EquiposCabinas equipo : lEquipo)
		{
			lnlCampoEquipos.addView(adicionarItemEquipo(equipo, position));
			position++;
		}
	}

	/**
	 * Inflates one equipment row with no parent and fills its number, SIM, IMEI, service
	 * identifier and serial. mostrarEquipo attaches the row to the container.
	 */
	public ViewGroup adicionarItemEquipo(EquiposCabinas equipo, int position)
	{
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup lnl = (ViewGroup) vi.inflate(R.layout.item_equipo_tel, null);

		TextView txtNumeroTar = (TextView) lnl.findViewById(R.id.txtNumeroTarIET);
		TextView txtNumCab = (TextView) lnl.findViewById(R.id.txtNumIET);
		TextView txtIde = (TextView) lnl.findViewById(R.id.txtIdeIET);
		TextView txtSim = (TextView) lnl.findViewById(R.id.txSimIET);
		TextView txtImei = (TextView) lnl.findViewById(R.id.txtImeiIET);

		txtNumeroTar.setText(String.valueOf(position));
		txtSim.setText(equipo.getSim());
		txtImei.setText(equipo.getImei());
		txtNumCab.setText(equipo.getServiceIdentifier());
		txtIde.setText(equipo.getSerial());

		return lnl;
	}

	/**
	 * Fills the finalized view from the job, the form and the current user. Later assignments
	 * replace earlier ones. txtDetalle ends up showing the installation or relocation label, and
	 * txtNombreCliente shows the form's client name rather than the job's customer name.
	 */
	public void completarDatosFinalizado()
	{
		cbxFinalizado.setChecked(true);

		// The technician fields come from the user returned by UtilUsuario.recuperarUsuario, not
		// from the form record.
		mUsuario = UtilUsuario.recuperarUsuario(getActivity());
		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtDesFirma.setText(mInstalacion.getSin_firma());
		txtDetalle.setText(mTrabajo.getTacAction());
		if(mInstalacion.isNueva_Inst())
			txtDetalle.setText(getActivity().getResources().getString(R.string.instalacion));
		else
			txtDetalle.setText(getActivity().getResources().getString(R.string.traslado));
		txtDireccion.setText(mTrabajo.getCustomerAddress());
		txtDireccionRef.setText(mTrabajo.getCustomerAddressRef());
		txtFechaFinalizacion.setText(mInstalacion.getFecha_finalizacion());
		txtFechaIngreso.setText(mTrabajo.getStartDate());
		txtFechaLimite.setText("");
		txtLat.setText(mInstalacion.getLat_inst());
		txtLocalidadAsl.setText(mTrabajo.getCustomerAsl());
		txtLon.setText(mInstalacion.getLong_inst());
		txtNivelSenal.setText(mInstalacion.getNivel_senal());
		txtNombreCliente.setText(mTrabajo.getCustomerName());
		txtNombreUsuario.setText(mUsuario.getNomUsuario() + " " + mUsuario.getApeUsuario());
		txtNomComercializador.setText(mTrabajo.getCustomerName());
		txtNumForm.setText(mTrabajo.getCodForm());
		txtNumtac.setText(mTrabajo.getTac());
		txtTipoPunto.setText(mInstalacion.getTipoPuntoInst());
		// The comment block appears only when the form comment is non-empty.
		if(!mInstalacion.getComentarioIns().equals(""))
		{
			lnlComentario.setVisibility(View.VISIBLE);
			txtComentario.setText(mInstalacion.getComentarioIns());
		}
		else
			lnlComentario.setVisibility(View.GONE);

		txtNombreCliente.setText(mInstalacion.getNomCliente());
		txtCiCliente.setText(mInstalacion.getCiCliente());
		txtCorreoelectronico.setText(mInstalacion.getCorreoElectronico());
		txtRadioBase.setText(mInstalacion.getRadio_base());
		txtTelReferencia.setText(mTrabajo.getCustomerPhone());

		// Without a client signature the no-signature text is shown and the image is hidden.
		// Otherwise the stored signature bitmap is displayed.
		if(!mInstalacion.isFirmaCliente())
		{
			txtDesFirma.setText(mInstalacion.getSin_firma());
			imgFirma.setVisibility(View.GONE);
		}
		else
		{
			imgFirma.setImageBitmap(mInstalacion.getFirmaClienteImage());
		}

		// The photo section is made visible first, and verificarFotografias hides it again when
		// the form has no photos.
		lnlCampoFoto.setVisibility(View.VISIBLE);
		verificarFotografias();

		txtGrupo.setText(mUsuario.getGruUsuario());

		if(mInstalacion.isNueva_Inst())
			txtTipoAccion.setText(getActivity().getResources().getString(R.string.instalacion));
		else
			txtTipoAccion.setText(getActivity().getResources().getString(R.string.traslado));

		// UtilCont.tiempoRestante takes the job's maximum attention hours and start date and
		// writes into the limit-date and remaining-time views. It replaces the empty limit text
		// set above. The remaining time is then hidden, so only the limit date shows.
		UtilCont utl = new UtilCont();
		utl.tiempoRestante(mTrabajo.getMaxHourAtention(), mTrabajo.getStartDate(), txtFechaLimite, txtTiempoRestante);
		txtTiempoRestante.setVisibility(View.GONE);
	}

	/**
	 * Fills the rejected view. The user, signature and photo sections appear only for the
	 * rejection types that allow them. The limit date comes directly from the job's end date
	 * rather than being computed.
	 */
	public void completarDatosRechazado()
	{
		cbxRechazado.setChecked(true);

		mUsuario = UtilUsuario.recuperarUsuario(getActivity());

		lnlCampoRechazado.setVisibility(View.VISIBLE);

		// These two rejection types show the user and signature section and the photos.
		if(mInstalacion.getTipoRechazo().equals(getActivity().getResources().getString(R.string.sin_condicion_proceder)) ||
				mInstalacion.getTipoRechazo().equals(getActivity().getResources().getString(R.string.no_se_pudo_instalar)))
		{
			lnlCampoUsuario.setVisibility(View.VISIBLE);
			lnlCampoFoto.setVisibility(View.VISIBLE);
			if(!mInstalacion.isFirmaCliente())
			{
				txtDesFirma.setText(mInstalacion.getSin_firma());
				imgFirma.setVisibility(View.GONE);
			}
			else
			{
				imgFirma.setImageBitmap(mInstalacion.getFirmaClienteImage());
			}

			txtNomComercializador.setText(mInstalacion.getNomCliente());
			txtCiCliente.setText(mInstalacion.getCiCliente());
			txtCorreoelectronico.setText(mInstalacion.getCorreoElectronico());
		}
		else
			lnlCampoUsuario.setVisibility(View.GONE);

		txtNombreCliente.setText(mTrabajo.getCustomerName());

		txtNomComercializador.setText(mTrabajo.getCustomerName());
		txtNumForm.setText(mTrabajo.getCodForm());
		txtNumtac.setText(mTrabajo.getTac());

		txtDireccion.setText(mTrabajo.getCustomerAddress());
		txtDireccionRef.setText(mTrabajo.getCustomerAddressRef());
		txtTelReferencia.setText(mTrabajo.getCustomerPhone());
		txtLocalidadAsl.setText(mTrabajo.getCustomerAsl());

		txtDetalle.setText(mTrabajo.getDetalle_trab());

		if(mInstalacion.isNueva_Inst())
			txtDetalle.setText(getActivity().getResources().getString(R.string.instalacion));
		else
			txtDetalle.setText(getActivity().getResources().getString(R.string.traslado));

		txtFechaFinalizacion.setText(mInstalacion.getFecha_finalizacion());
		txtFechaIngreso.setText(mTrabajo.getStartDate());
		txtFechaLimite.setText(mTrabajo.getEndDate());

		txtTipoRechazo.setText(mInstalacion.getTipoRechazo());
		// The photo section is also shown for these two other rejection types. For all remaining
		// types it stays hidden.
		if(mInstalacion.getTipoRechazo() != null)
			if(mInstalacion.getTipoRechazo().equals(getActivity().getResources().getString(R.string.cliente_no_encotrado)) ||
					mInstalacion.getTipoRechazo().equals(getActivity().getResources().getString(R.string.direccion_erronea)))
				lnlCampoFoto.setVisibility(View.VISIBLE);

		txtLat.setText(mInstalacion.getLat_inst());
		txtLon.setText(mInstalacion.getLong_inst());
		txtNivelSenal.setText(mInstalacion.getNivel_senal());
		txtRadioBase.setText(mInstalacion.getRadio_base());

		txtCiUsuario.setText(mUsuario.getCiUsuario());
		txtNombreUsuario.setText(mUsuario.getNomUsuario() + " " + mUsuario.getApeUsuario());
		txtGrupo.setText(mUsuario.getGruUsuario());
		if(!mInstalacion.getComentarioIns().equals(""))
		{
			lnlComentario.setVisibility(View.VISIBLE);
			txtComentario.setText(mInstalacion.getComentarioIns());
		}
		else
			lnlComentario.setVisibility(View.GONE);

		// As in the finalized branch, the form's own client name, ID and email replace the job
		// values written above.
		txtNombreCliente.setText(mInstalacion.getNomCliente());
		txtCiCliente.setText(mInstalacion.getCiCliente());
		txtCorreoelectronico.setText(mInstalacion.getCorreoElectronico());

		if(mInstalacion.isNueva_Inst())
			txtTipoAccion.setText(getActivity().getResources().getString(R.string.instalacion));
		else
			txtTipoAccion.setText(getActivity().getResources().getString(R.string.traslado));

		// Runs after every visibility choice, so a form with no stored photos always ends with the
		// photo section hidden.
		verificarFotografias();
	}

	/**
	 * Loads the photo rows that match type 1, this form's id and the job id. It appends them to
	 * ruta_imagenes and listaRutaImagenes with empty comments and then builds the gallery. For
	 * example, two rows yield two files and two PathCommet entries in the same order.
	 */
	public void verificarFotografias()
	{
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try
		{
			data.connect();
			List<Fotografias> list_fotos = data.select(Fotografias.class, new Condition(
					"tipoForm=1 AND idForm=" + mInstalacion.getIdInst() + " AND idTrab=" + mTrabajo.getId_trabajo()));
			if(list_fotos.size() > 0)
			{
				for(Fotografias item : list_fotos)
				{
					File file = new File(item.getRutaFoto());
					ruta_imagenes.add(file);

					PathCommet pathCommet = new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(item.getRutaFoto());

					listaRutaImagenes.add(pathCommet);
				}

				cargarGaleriaAmbiente();
			}
			else
			{
				// An empty result hides the section, overriding any visibility set by the calling
				// branch.
				lnlCampoFoto.setVisibility(View.GONE);
			}
		}
		catch(EjecutionDBExcepcion e)
		{
			e.printStackTrace();
		}
		finally
		{
			data.close();
		}
	}

	/**
	 * Copies the file list into the array the adapter needs. A tap on an item opens the image
	 * dialog at that index.
	 */
	public void cargarGaleriaAmbiente()
	{
		imagenes = new File[ruta_imagenes.size()];

		for(int i = 0; i < ruta_imagenes.size(); i++)
			imagenes[i] = ruta_imagenes.get(i);

		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
		glFotografias.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				verDialogImagen(position);
			}
		});
	}

	/**
	 * Opens DialogImagen on the current array at the tapped position. When it returns a new image
	 * set, the callback records removed paths and rebuilds both lists and the gallery from the
	 * returned files.
	 */
	public void verDialogImagen(int position)
	{
		mListenerImagenes = new OnListenerImagenes()
		{
			@Override
			public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommets, boolean isChange)
			{
				// Paths no longer present among the returned images are marked for removal
				boolean eliminarFoto;
				// Compares every old path with every returned file. For example, old paths a, b, c
				// and returned a, c add only b to listEliminarfoto.
				for(PathCommet ruta : listaRutaImagenes)
				{
					eliminarFoto = true;
					for(int i = 0, dim = imagenesNuevas.length; i < dim; i++)
					{
						if(imagenesNuevas[i].getAbsolutePath().equals(ruta.getPathImage()))
						{
							eliminarFoto = false;
						}
					}
					if(eliminarFoto)
					{
						listEliminarfoto.add(ruta.getPathImage());
					}
				}

				// Both lists are rebuilt from the returned array with comments reset to empty, so
				// they match the new gallery order.
				imagenes = new File[imagenesNuevas.length];
				imagenes = imagenesNuevas;
				ruta_imagenes = new ArrayList<File>();
				listaRutaImagenes = new ArrayList<PathCommet>();

				for(int i = 0, limit = imagenesNuevas.length; i < limit; i++)
				{
					ruta_imagenes.add(imagenes[i]);

					PathCommet pathCommet = new PathCommet();
					pathCommet.setComment("");
					pathCommet.setPathImage(imagenes[i].getAbsolutePath());
					listaRutaImagenes.add(pathCommet);
				}

				// The dialog is closed before the gallery is rebuilt, and the listener is dropped
				// so the next tap creates a fresh one.
				dglFotos.cancel();
				cargarGaleriaAmbiente();
				mListenerImagenes = null;
			}

			@Override
			public void onCerrar(boolean isChange)
			{
				dglFotos.cancel();
				mListenerImagenes = null;
			}
		};

		dglFotos = new DialogImagen(getActivity(), imagenes, position, mListenerImagenes, false, listaRutaImagenes, false);
		dglFotos.show();
	}

	/**
	 * Paths of photos dropped in the image dialog. In this fragment they are only appended.
	 */
	List<String>	listEliminarfoto;
	private List<PathCommet>	listaRutaImagenes;

	/**
	 * Rechecks the connection, then runs SendInstalacionTP for this form and job. The callback
	 * posts the result type's name to handlerMensaje, so the toasts and the finish run on the
	 * handler's thread rather than the sender's. reset is called before the setters so state from
	 * an earlier send does not carry over.
	 */
	public void actulizarLista()
	{
		if(VerificarInternet.verificaConexion(getActivity(), true))
		{

			mAuditoriaEnviado = new OnListenerTrabajoEnviado()
			{
				@Override
				public void onEnviado(TipoMensaje tipo)
				{
					Message message = new Message();
					message.obj = tipo.name();
					handlerMensaje.sendMessage(message);
					mAuditoriaEnviado = null;
				}
			};
			SendInstalacionTP enviarAuditoria = new SendInstalacionTP();
			enviarAuditoria.reset();
			enviarAuditoria.setActivity(getActivity());
			enviarAuditoria.setVariablesIntalacion(mInstalacion.getIdInst(), mTrabajo.getId_trabajo());
			enviarAuditoria.executeEnvio(getActivity(), mAuditoriaEnviado);
		}
		else
		{
			Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Refreshes the list in ActivityDetalleForm and closes the host activity. It needs an attached
	 * activity, which handlerMensaje checks before calling it.
	 */
	public void actualizar()
	{
		ActivityDetalleForm.actualizar();
		getActivity().finish();
	}
	
	/**
	 * First step of sending. With no internet it shows a toast. On a slow connection it shows a
	 * warning dialog whose accept button continues to verificarEnvio. On a fast connection it
	 * continues directly.
	 */
	private void verificarConexion()
	{
		if(VerificarInternet.verificaConexion(getActivity(), true))
		{
			if(!Connectivity.isConnectedFast(getActivity()))
			{
				mListenerDialogInf = new OnListenerDialogInf()
				{
					
					@Override
					public void onCancelar(boolean accion)
					{
						// The listener is cleared before the dialog closes, since the next dialog
						// creates its own.
						mListenerDialogInf = null;
						dlgInf.cancel();
					}
					
					@Override
					public void onAceptar()
					{
						mListenerDialogInf = null;
						dlgInf.cancel();
						verificarEnvio();
					}
				};
				dlgInf = new DialogInformacion(getActivity(), "Advertencia", "Actualmente esta con señal 2G, desea enviar los datos", "Cancelar", "Enviar", false, mListenerDialogInf, false);
				dlgInf.show();
			}
			else
			{
				verificarEnvio();
			}
		}
		else
		{
			Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Second step of sending. It rechecks the connection and asks for confirmation, and accepting
	 * calls actulizarLista. A send on a slow connection therefore passes three connectivity checks
	 * and two dialogs.
	 */
	private void verificarEnvio()
	{
		if(VerificarInternet.verificaConexion(getActivity(), true))
		{
			mListenerDialogInf = new OnListenerDialogInf()
			{
				
				@Override
				public void onCancelar(boolean accion)
				{
					mListenerDialogInf = null;
					dlgInf.cancel();
				}
				
				@Override
				public void onAceptar()
				{
					mListenerDialogInf = null;
					dlgInf.cancel();
					actulizarLista();
				}
			};
			
			dlgInf = new DialogInformacion(getActivity(), "Enviar", "Desea enviar el formulario?", "Cancelar", "Enviar", false, mListenerDialogInf, false);
			dlgInf.show();
		}
		else
		{
			Toast.makeText(getActivity(), "Sin conexion a internet", Toast.LENGTH_SHORT).show();
		}
	}
}
