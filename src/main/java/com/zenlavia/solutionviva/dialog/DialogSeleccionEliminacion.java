/*
 * Shows a full-screen dialog that lists every stored job whose state is finished or rejected, one
 * row with a checkbox for each, and hands the checked jobs to a listener. The constructor builds
 * the view through getview, which wires the back and delete buttons and then loads the rows from
 * the database. Rows are appended in the same order as mListTrabajo, so the checkbox at index i in
 * mlistEliminacion belongs to job i, and verificarEliminacion relies on that pairing. The dialog
 * deletes nothing itself; the listener's onEliminar or onCancelar decides what follows.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.enumclass.CategoriaForm;
import com.zenlavia.solutionviva.enumclass.EstadoForm;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.listener.OnlistenerEliminacionTrabajo;

import java.util.ArrayList;
import java.util.List;

public class DialogSeleccionEliminacion extends Dialog {

	private Activity mActivity;
	private ViewGroup layout;

	private LinearLayout lnlCampoItemTrabajo;

	/**
	 * Checkboxes in row order; index i always pairs with mListTrabajo.get(i).
	 */
	private List<CheckBox> mlistEliminacion;
	private List<Trabajos> mListTrabajo;
	/**
	 * Rebuilt on each press of the delete button, holding only the jobs checked at that moment.
	 */
	private List<Trabajos> mListTrabajoEliminacion;

	private Button btnEliminar;
	private ImageView imgBack;

	private boolean hayEliminacion;

	private OnlistenerEliminacionTrabajo mListenerEliminacionTrabajo;

	public DialogSeleccionEliminacion(Activity activity,
			OnlistenerEliminacionTrabajo listener) {
		super(activity);
		mActivity = activity;
		mListenerEliminacionTrabajo = listener;
		// Semi-transparent black backdrop: an alpha of 130 out of 255 is roughly half opacity.
		Drawable d = new ColorDrawable(Color.BLACK);
		d.setAlpha(130);
		this.getWindow().setBackgroundDrawable(d);
		this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		this.setCanceledOnTouchOutside(false);
		// Android requires requestFeature before any content is set, so this must stay ahead of
		// setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(getview());
		// Sizing is applied after the content is set, stretching the window to the whole screen.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

	}

	public ViewGroup getview() {
		layout = (ViewGroup) ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.dialog_seleccion_eliminacion, null);
		imgBack = (ImageView) layout.findViewById(R.id.imgBackDlgEliminacion);
		lnlCampoItemTrabajo = (LinearLayout) layout
				.findViewById(R.id.lnlCampoItemFormularioDlgEliminacion);
		btnEliminar = (Button) layout.findViewById(R.id.btnEliminarDlgEliminacion);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only notifies the listener; the dialog does not dismiss itself here.
				mListenerEliminacionTrabajo.onCancelar();
			}
		});
		btnEliminar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verificarEliminacion();
			}
		});
		cargarFormulariosFinalizadoRechazados();
		return layout;
	}

	private void cargarFormulariosFinalizadoRechazados() {
		// Both the checkbox list and the row container are cleared so a reload cannot leave old
		// rows out of step with the new query result.
		mlistEliminacion = new ArrayList<CheckBox>();
		lnlCampoItemTrabajo.removeAllViews();
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();
			// The condition compares against enum ordinals, so stored estadoTrab values must
			// follow the declaration order of EstadoForm.
			mListTrabajo = data.select(Trabajos.class,
					new Condition("estadoTrab=" + EstadoForm.FINALIZADO.ordinal() +
							" or estadoTrab=" + EstadoForm.RECHAZADO.ordinal()));
			int cont = 0;
			for (Trabajos trabajo : mListTrabajo) {
				String tipoFormulario = "";
				// The stored name must match a TipoFormulario constant exactly for valueOf to
				// resolve it.
				TipoFormulario tipo = TipoFormulario.valueOf(trabajo
						.getNameTipoForm());
				// The label is the stored type name followed by a description, e.g. a
				// TELPU_INSTALACION job gets "TELPU_INSTALACION(Form. instalación TELPU)".
				switch (tipo) {
				case TELPU_INSTALACION:
					tipoFormulario = trabajo.getNameTipoForm()
							+ "(Form. instalación TELPU)";
					break;
				case TELPU_VISITA_TECNICA:
					tipoFormulario = trabajo.getNameTipoForm()
							+ "(Form. visita técnica TELPU)";
					break;
				case WIMAX_VISITA_TECNICA:
					tipoFormulario = trabajo.getNameTipoForm()
							+ "(Form. visita técnica WIMAX)";
					break;
				case WIMAX_INSTALACION:
					// WIMAX installations are split further by getTacAction, which must name a
					// CategoriaForm constant; any category other than the two handled leaves the
					// label empty.
					CategoriaForm cate = CategoriaForm.valueOf(trabajo
							.getTacAction());
					switch (cate) {
					case INSTALACIÓN:
						tipoFormulario = trabajo.getNameTipoForm()
								+ "(Form. instalación WIMAX)";
						break;
					case UNINSTALL:
						tipoFormulario = trabajo.getNameTipoForm()
								+ "(Form. desinstalación WIMAX)";

					}
					break;
				case VSAT_LD_VISITA_TECNICA:
					tipoFormulario = trabajo.getNameTipoForm()
							+ "(Form. visita técnica LD VSAT)";
					break;
				case LD_GSM_VISITA_TECNICA:
					tipoFormulario = trabajo.getNameTipoForm()
							+ "(Form. visita técnica LD GSM)";
					break;
				case MOVIL_VISITA_TECNICA:
					tipoFormulario = trabajo.getNameTipoForm()
							+ "(Form. visita técnica MOVIL)";
					break;
				case GENERAL:
					tipoFormulario = trabajo.getNameTipoForm()
							+ "(Form. visita GÉNERAL)";
					break;
				case IFIXED_INSTALACION:
					tipoFormulario = trabajo.getNameTipoForm()
							+ "(Form. visita instalación LTE)";
					break;
				case IFIXED_VISITA_TECNICA:
					tipoFormulario = trabajo.getNameTipoForm()
							+ "(Form. visita técnica LTE)";
					break;
				case IFIXED_VERIFY:
					tipoFormulario = trabajo.getNameTipoForm()
							+ "(Form. verificación LTE)";
					break;
				case IFIXED_VERIFY_SALE:
					tipoFormulario = trabajo.getNameTipoForm()
							+ "(Form. verificación de ventas LTE)";
					break;
				// Types without a case still get a row, just with an empty title.
				default:
					break;

				}
				// cont is the row index, later used to tie the checkbox back to its job.
				adicionarItemSeccion(tipoFormulario, cont, trabajo);
				cont++;
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure, so the connection is released either way.
			data.close();
		}
	}

	/**
	 * Inflates one row, fills in the type label, the state description and getTac, and registers
	 * its checkbox.
	 */
	public void adicionarItemSeccion(String titulo, final int position, Trabajos trabajo) {
		LinearLayout vi = (LinearLayout) ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.item_eliminacion_trabajo, null);
		TextView txtTipoFormulario = (TextView) vi.findViewById(R.id.txtTipoFormItemEliTrab);
		TextView txtEstadoForm = (TextView) vi.findViewById(R.id.txtEstadoItemEliTrab);
		TextView txtTac = (TextView) vi.findViewById(R.id.txtNumTacItemEliTrab);
		CheckBox cbxOpcion = (CheckBox) vi.findViewById(R.id.cbxOpcionItemEliTrab);
		txtTipoFormulario.setText(titulo);
		txtEstadoForm.setText(trabajo.getDesEstadoTrab());
		txtTac.setText(trabajo.getTac());
		cbxOpcion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mlistEliminacion.get(position).setChecked(isChecked);				
			}
		});
		// Rows are appended starting at zero, so after this add the checkbox's index equals
		// position.
		mlistEliminacion.add(cbxOpcion);
		this.lnlCampoItemTrabajo.addView(vi);
	}
	
	/**
	 * Walks the checkboxes with a counter in step with mListTrabajo; e.g. with three rows and rows
	 * 0 and 2 checked, the list passed on holds jobs 0 and 2.
	 */
	private void verificarEliminacion(){
		hayEliminacion = false;
		mListTrabajoEliminacion = new ArrayList<Trabajos>();
		int cont = 0;
		for(Checkable itemcheck : this.mlistEliminacion){
			if(itemcheck.isChecked() == true){
				mListTrabajoEliminacion.add(mListTrabajo.get(cont));				
				Log.i("trababajo a eliminar", mListTrabajo.get(cont).toString());
				hayEliminacion = true;
			}
			cont++;			
		}
		// With nothing checked, only a toast is shown and the listener is not called.
		if(hayEliminacion == false){
			Toast.makeText(mActivity, "No se selecciono ningún formulario", Toast.LENGTH_SHORT).show();
		}
		else{
			this.mListenerEliminacionTrabajo.onEliminar(mListTrabajoEliminacion);
		}
	}

}
