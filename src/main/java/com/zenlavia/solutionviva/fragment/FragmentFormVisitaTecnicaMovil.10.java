package com.zenlavia.solutionviva.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityFormulario;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.Fallas;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.RelDiagnostico;
import com.zenlavia.solutionviva.database.RelSubResolucion;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjeno;
import com.zenlavia.solutionviva.database.RelSubTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoEvenoAjeno;
import com.zenlavia.solutionviva.database.RelTipoFalla;
import com.zenlavia.solutionviva.database.RelTipoResolucion;
import com.zenlavia.solutionviva.database.Resolucion;
import com.zenlavia.solutionviva.database.SubDiagnostico;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VisitasMovil;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.database.dao.DaoSubDiagnostico;
import com.zenlavia.solutionviva.dialog.DialogCalendar;
import com.zenlavia.solutionviva.enumclass.EntTipoSenUbi;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoSubItem;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.utilequipo.EntItemForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentFormVisitaTecnicaMovil extends Fragment implements OnListenerChangeMode {

	private static int[] $SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem;

	private TextView txtLatitud, txtLongitud, txtComentario;
	private Bitmap bmFirmaCliente;

	private Spinner spTipoFirma;
	private CheckBox cbxFinalizado, cbxRechazado;
	private TextView txtTipoSenRad;
	private OnListenerComentario mListenerComentario;
	private CheckBox cbxClienteActual;
	private EditText edtNombreCliente, edtCorreoElectronico;
	private EditText edtCiCliente;
	private String[] listaTipoFirma, listaTipoSen;
	private Trabajos mTrabajo;
	private ImageView imgFirmaCliente;
	private TableLayout tblCampoItemSenRb;

	private List<EventosAjenos> mListEventoAjeno;
	private List<Resolucion> mListResolucion;
	private List<Fallas> mListFalla;

	private List<EntItemForm> mListDiagnosticoItem, mListEventoAjenoItem, mListResolucionItem, mListFallaItem;

	private List<EntTipoSenUbi> listEntTipoSenUbi;
	private DialogCalendar dlgCalendar;

	private boolean datosActuales = false;
	private long idTrabajo;
	private boolean blnFotoFirma;
	private List<PathCommet> listaRutaImagenes;
	private List<File> ruta_imagenes;
	private VisitasMovil mVisitaMovil;
	private boolean modoAvion = false;


	/**
	 * Fills the form from the saved visit; a finished visit restores faults and resolutions, any
	 * other visit restores the outside events and is marked as rejected.
	 */
	private void cargarBorrador(VivaATT_DB data) throws EjecutionDBExcepcion {

		if (mVisitaMovil.isFinalizado()) {

			cbxFinalizado.setChecked(true);
			data.select(RelDiagnostico.class, new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));

			List<RelTipoFalla> mListaFalla = data.select(
					RelTipoFalla.class,
					new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
			
			// cont is the position in mListFalla and must also be the position in mListFallaItem,
			// so both lists need the same order and length.
			int cont = 0;
			for (Fallas falla : mListFalla) {
				for (RelTipoFalla itemFalla : mListaFalla) {
					if (falla.getId_failure() == itemFalla.getIdFailure()) {
						mListFallaItem.get(cont).getCbxOpcion().setChecked(true);
						if (falla.isOtherField()) {
							TipoSubItem tipo = TipoSubItem.valueOf(mListFallaItem.get(cont).getTipo());
							// Only the case 2 sub item gets saved free text loaded into its edit
							// field; every other kind just keeps the checkbox ticked.
							switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[tipo.ordinal()]) {
								case 2:
									RelSubTipoFalla subFalla = data.selectFirst(
											RelSubTipoFalla.class, new Condition(
											"idFailure=" + itemFalla.getIdFailure()));
									if (subFalla != null) {
										mListFallaItem.get(cont).getEdtDescripcionText()
												.setText(subFalla.getLabelField());
									}
									break;
	
								default:
									break;
							}
						}
					}
				}
				// Advances once per fault whether or not it matched, so the indexes stay aligned.
				cont++;
			}

			// VERIFICACION DE CHECKBOX RESOLUCION

				List<RelTipoResolucion> mListaRelResolucion = data.select(
					RelTipoResolucion.class,
					new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));

			// Same index alignment as for faults, here between mListResolucion and
			// mListResolucionItem.
			cont = 0;
			for (Resolucion resolucion : mListResolucion) {
				
				for (RelTipoResolucion itemResolucion : mListaRelResolucion) {
					if (itemResolucion.getIdResolucion() == resolucion.getIdResolutionType()) {
						mListResolucionItem.get(cont).getCbxOpcion().setChecked(true);
						if (resolucion.isOtherField()) {
							TipoSubItem tipo = TipoSubItem.valueOf(mListResolucionItem.get(cont).getTipo());
							
							switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[tipo.ordinal()]) {
								case 2:
									RelSubResolucion subResolucion = data.selectFirst(RelSubResolucion.class, new Condition("idResolucion=" + itemResolucion.getIdResolucion()));
									if (subResolucion != null) {
										mListResolucionItem.get(cont).getEdtDescripcionText().setText(subResolucion.getLabelField());
									}
									break;
								default:
									break;
							}
						}
					}
				}
				cont++;
			}
			// When the saved visit has a different client, the name field is unlocked for editing;
			// for the current client only the stored name is filled in.
			if (!mVisitaMovil.isClienteActual()) {
				cbxClienteActual.setChecked(false);
				edtNombreCliente.setEnabled(true);
			} else {
				edtNombreCliente.setText(mVisitaMovil.getNomCliente());
			}
			edtCorreoElectronico.setText(mVisitaMovil.getCorreoCliente());
			edtCiCliente.setText(mVisitaMovil.getCiCliente());
			// The signature is restored only when there is also a stored image, which keeps
			// blnFotoFirma and bmFirmaCliente consistent.
			if (mVisitaMovil.isFirmaCliente() && mVisitaMovil.getImagenFirma() != null) {
				imgFirmaCliente.setImageBitmap(mVisitaMovil.getImagenFirma());
				blnFotoFirma = true ;
				bmFirmaCliente = mVisitaMovil.getImagenFirma();
			}
			// A null coordinate leaves whatever text the view already shows.
			if (mVisitaMovil.getLatitud() != null) {
				txtLatitud.setText(mVisitaMovil.getLatitud());
			}
			if (mVisitaMovil.getLongitud() != null) {
				txtLongitud.setText(mVisitaMovil.getLongitud());
			}
			txtComentario.setText(mVisitaMovil.getComentario());
			verificarFotografias();
		} else {
			cbxRechazado.setChecked(true);

			List<RelTipoEvenoAjeno> mRelListaEventoAjeno = data.select(
					RelTipoEvenoAjeno.class,
					new Condition("idTrabajo=" + mVisitaMovil.getIdTrabajo()));
			// EVENTOS AJENOS
			int cont = 0;
			for (EventosAjenos eventoAjeno : mListEventoAjeno) {
				Log.i("eventoAjeno", eventoAjeno.toString());
				for (RelTipoEvenoAjeno itemEventoAjeno : mRelListaEventoAjeno) {
					if (eventoAjeno.getId_non_system_failure() == itemEventoAjeno
							.getIdProblemaAjeno()) {
						Log.i("itemEventoAjeno", itemEventoAjeno.toString());
						mListEventoAjenoItem.get(cont).getCbxOpcion()
								.setChecked(true);
						if (eventoAjeno.isOtherField()) {
							TipoSubItem tipo = TipoSubItem
									.valueOf(mListEventoAjenoItem.get(cont)
											.getTipo());
							switch ($SWITCH_TABLE$com$zenlavia$solutionviva$enumclass$TipoSubItem()[tipo.ordinal()]) {
							case 2:
								RelSubTipoEventoAjeno subEventoAjeno = data
										.selectFirst(
												RelSubTipoEventoAjeno.class,
												new Condition(
														"idEventoAjeno="
																+ itemEventoAjeno
																		.getIdProblemaAjeno()));
								if (subEventoAjeno != null) {
									mListEventoAjenoItem.get(cont)
											.getEdtDescripcionText()
											.setText(
													subEventoAjeno.getLabelField());
								}
								break;
							default:
								break;
							}

						}
					}
				}
				cont++;

			}

			if (!mVisitaMovil.isClienteActual()) {
				cbxClienteActual.setChecked(false);
				edtNombreCliente.setEnabled(true);
			} else {
				edtNombreCliente.setText(mVisitaMovil.getNomCliente());
			}
			edtCorreoElectronico.setText(mVisitaMovil.getCorreoCliente());
			edtCiCliente.setText(mVisitaMovil.getCiCliente());

			// In this branch the signature flag alone decides, without checking that an image is
			// present.
			if (mVisitaMovil.isFirmaCliente()) {

				imgFirmaCliente.setImageBitmap(mVisitaMovil.getImagenFirma());
				blnFotoFirma = true;
				bmFirmaCliente = mVisitaMovil.getImagenFirma();

			} else if (mVisitaMovil.getDesFirma() != null) {

				int limit = listaTipoFirma.length;
				for (int index = 0; index < limit; index++) {
					if (mVisitaMovil.getDesFirma().equals(
							listaTipoFirma[index])) {
						spTipoFirma.setSelection(index);
					}
				}
			}
			if (mVisitaMovil.getLatitud() != null) {
				txtLatitud.setText(mVisitaMovil.getLatitud());
			}
			if (mVisitaMovil.getLongitud() != null) {
				txtLongitud.setText(mVisitaMovil.getLongitud());
			}
			txtComentario.setText(mVisitaMovil.getComentario());
			verificarFotografias();
		}
	}

	/**
	 * Appends this visit's photos to ruta_imagenes and listaRutaImagenes without clearing them
	 * first, so every call adds the entries again.
	 */
	public void verificarFotografias() {
		VivaATT_DB data = new VivaATT_DB(getActivity());
		try {
			data.connect();
			// tipoForm is matched by enum ordinal, so reordering TipoFormulario changes which
			// stored photos are found.
			List<Fotografias> list_fotos = data.select(
					Fotografias.class,
					new Condition("tipoForm="
							+ TipoFormulario.MOVIL_VISITA_TECNICA.ordinal() + " AND idForm="
							+ mVisitaMovil.getIdVisitaMovil() + " AND idTrab="
							+ mTrabajo.getId_trabajo()));
			// The gallery is only reloaded when at least one photo exists.
			if (list_fotos.size() > 0) {
				Log.i("cantidad foto", list_fotos.size() + "");
				for (Fotografias item : list_fotos) {
					File file = new File(item.getRutaFoto());
					ruta_imagenes.add(file);
					PathCommet pathCommet = new PathCommet();
					pathCommet.setComment(item.getComment());
					pathCommet.setPathImage(item.getRutaFoto());
					listaRutaImagenes.add(pathCommet);
				}

				cargarGaleriaAmbiente();

			}
		} catch (EjecutionDBExcepcion e) {
			// Database errors are only logged, so the gallery keeps its current state.
			e.printStackTrace();
		}
	}
	public void actualizar() {
		// Refreshes the parent activity before closing it.
		ActivityFormulario.actualizar();
		getActivity().finish();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the job id so a recreated fragment can reload the same job.
		outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onChange(boolean estado) {
		// The cast throws for any other activity type, so this check is false only when the
		// fragment is detached and getActivity() returns null.
		if ((ActivityFormulario) getActivity() instanceof ActivityFormulario) {
			this.modoAvion = estado;
			// The airplane flag is always stored, but the signal fields are only cleared while
			// datosActuales is false.
			if (!datosActuales) {
				if (estado) {
					sinCobertura(getActivity().getResources().getString(R.string.sin_cobertura));
					txtTipoSenRad.setText("");
				} else {
					sinCobertura("");
					txtTipoSenRad.setText("");
				}
			}
		}
	}

	/**
	 * Each row's index in listEntTipoSenUbi equals its index in listaTipoSen, which the button
	 * listener relies on.
	 */
	private void cargarDatoTipoSen() {
		int limit = listaTipoSen.length;
		// The list is replaced, but rows already added to tblCampoItemSenRb stay, so a second call
		// adds another set of rows.
		listEntTipoSenUbi = new ArrayList<EntTipoSenUbi>();

		for (int i = 0; i < limit; i++) {
			EntTipoSenUbi entTipoSenUbi = new EntTipoSenUbi();
			adicionarItemSen(listaTipoSen[i], i, entTipoSenUbi);
		}
	}

	private void adicionarItemSen(String tipo, final int position, EntTipoSenUbi entTipoSenUbi) {
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TableRow tableRow = (TableRow) vi.inflate(
				R.layout.item_tipo_conexion, null);

		TextView txtTipo = (TextView) tableRow.findViewById(R.id.txtTipoItemTC);
		final TextView txtValorSen = (TextView) tableRow
				.findViewById(R.id.txtNivelSenItemTC);
		final TextView txtValorRadioBase = (TextView) tableRow
				.findViewById(R.id.txtRadioBaseItemTC);
		
		final TextView txtCapturaNS = (TextView) tableRow
				.findViewById(R.id.txtCapturaNivelSenItemTC);
		final TextView txtCapturaRB = (TextView) tableRow
				.findViewById(R.id.txtCapturaRadioBaseItemTC);

		final Button btnEstado = (Button) tableRow
				.findViewById(R.id.btnEstadoItemTC);

		txtTipo.setText(tipo);

		txtValorSen.setText(Conexion.DEFAULT_SEN);
		txtValorRadioBase.setText("");

		entTipoSenUbi.setBtnDetener(btnEstado);
		entTipoSenUbi.setTipoSen(tipo);
		entTipoSenUbi.setTxtRadioBase(txtValorRadioBase);
		entTipoSenUbi.setTxtSen(txtValorSen);
		
		entTipoSenUbi.setTxtCapturaRB(txtCapturaRB);
		entTipoSenUbi.setTxtCapturaSen(txtCapturaNS);
		btnEstado.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Looks up by position, so the entry must already be in the list at that index
				// when the button is clicked.
				EntTipoSenUbi item = listEntTipoSenUbi.get(position);
				// The button state is read from its label. Matching the "detener" string freezes
				// the current signal and base values into the capture fields; any other label
				// clears them.
				if (item.getBtnDetener().getText().toString()
						.equals(getActivity().getResources().getString(R.string.detener))) {
					item.getBtnDetener().setText(getActivity().getResources().getString(R.string.actualizar));
					txtCapturaNS.setText(txtValorSen.getText().toString());
					txtCapturaRB.setText(txtValorRadioBase.getText().toString());
				} else {
					item.getBtnDetener().setText(getActivity().getResources().getString(R.string.detener));
					txtCapturaNS.setText("");
					txtCapturaRB.setText("");
				}
			}
		});

		// Adding at the end keeps the list index equal to position only if rows are added in order
		// starting from an empty list.
		listEntTipoSenUbi.add(entTipoSenUbi);
		tblCampoItemSenRb.addView(tableRow);
	}

	/**
	 * Shows cadena in every signal field and always empties the radio base fields.
	 */
	private void sinCobertura(String cadena) {

		int limit = listEntTipoSenUbi.size();

		for (int i = 0; i < limit; i++) {
			listEntTipoSenUbi.get(i).getTxtSen().setText(cadena);
			listEntTipoSenUbi.get(i).getTxtRadioBase().setText("");
		}
	}

	private void verDialogCalendar(final int position) {
		SubDiagnostico item = DaoSubDiagnostico.getSubDiagnostico(
				getActivity(), mListDiagnosticoItem.get(position)
						.getIdSubItem());
		// The listener is cleared before the dialog is cancelled, on both accept and cancel.
		mListenerComentario = new OnListenerComentario() {

			@Override
			public void onCancelar() {
				mListenerComentario = null;
				dlgCalendar.cancel();
			}

			@Override
			public void onAceptarComentario(String comentario) {
				mListenerComentario = null;
				dlgCalendar.cancel();
				// The accepted text replaces the title of the diagnostic item at that position.
				mListDiagnosticoItem.get(position).getTxtTitulo()
						.setText(comentario);
			}
		};
		dlgCalendar = new DialogCalendar(getActivity(), mListenerComentario,
				item.getTemplateResponse());
		dlgCalendar.show();
	}

	/**
	 * The close button has no action of its own; pressing it only dismisses the dialog.
	 */
	public void verDialogInf(String mensaje) {
		new AlertDialog.Builder(getActivity()).setTitle("Informe")
				.setMessage(mensaje)
				.setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}


}
