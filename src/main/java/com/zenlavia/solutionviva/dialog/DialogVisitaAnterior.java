/*
 * Shows a full-screen list of the visits recorded for one job id, each row giving the visit date,
 * the names of unrelated events stored for that job on that date, and latitude and longitude. All
 * rows are built while one database connection is open, because adicionarItem runs further queries
 * per visit through the connection it is handed. Tapping a row toggles its three text views
 * between single-line and multi-line display, with mListMostrar keeping the state of each row.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.RelEventosAjenosVisitas;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VivaATT_DB;

import java.util.ArrayList;
import java.util.List;

public class DialogVisitaAnterior extends Dialog {

	private Activity mActivity;	
	private ViewGroup layout;

	private LinearLayout lnlCampoItem;

	private ImageView imgBack;
	
	/**
	 * One flag per row index; true means the next tap expands the row, false means it collapses
	 * it.
	 */
	private List<Boolean> mListMostrar;
	
	private long idTrabajo;

	public DialogVisitaAnterior(Activity activity, long idTrabajo) {
		super(activity);
		mActivity = activity;
		this.idTrabajo = idTrabajo;
		Drawable d = new ColorDrawable(Color.BLACK);
		d.setAlpha(130);
		this.getWindow().setBackgroundDrawable(d);
		this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		this.setCanceledOnTouchOutside(false);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(getview());
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

	}

	public ViewGroup getview() {
		layout = (ViewGroup) ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_visitas_anteriores, null);
		lnlCampoItem = (LinearLayout) layout
				.findViewById(R.id.lnlCampoItemDlgVisitasAnt);
		imgBack = (ImageView) layout.findViewById(R.id.imgBackDlgVisitasAnt);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels the dialog directly; no listener is involved.
				cancel();				
			}
		});
		cargarDatoItem();
		return layout;
	}

	private void cargarDatoItem() {
		mListMostrar = new ArrayList<Boolean>();
		lnlCampoItem.removeAllViews();
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();
			// The job id is concatenated into the condition, so every visit row shares the same
			// idTrabajo.
			List<Visitas> mVisitas = data.select(Visitas.class, new Condition("idTrabajo=" + idTrabajo));
			data.select(RelEventosAjenosVisitas.class, new Condition("idTrabajo=" + idTrabajo));
			int cont = 0 ;
			for(Visitas visita : mVisitas){
				// cont starts at zero and matches the index the row's flag gets in mListMostrar.
				lnlCampoItem.addView(adicionarItem(data, visita, cont));
				cont ++ ;
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		} finally {
			// Closed after every row has been built, since adicionarItem needs the connection
			// still open.
			data.close();
		}
	}

	/**
	 * Expects data to be connected; a query failure is thrown to cargarDatoItem, whose catch stops
	 * adding further rows.
	 */
	public LinearLayout adicionarItem(VivaATT_DB data, Visitas visita, final int position) throws EjecutionDBExcepcion {
		LinearLayout vi = (LinearLayout) ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.item_visita_anterior, null);

		final TextView txtFecha = (TextView) vi
				.findViewById(R.id.txtFechaItemVisitAnt);
		final TextView txtEventoAjeno = (TextView) vi
				.findViewById(R.id.txtEventoAjenoItemVisitAnt);
		final TextView txtUbicacion = (TextView) vi
				.findViewById(R.id.txtUbicacionItemVisitAnt);
		// Appended in position order, so mListMostrar.get(position) is this row's flag.
		mListMostrar.add(true);
		
		// Events are matched by job and by the visit's date string, quoted as text, so the stored
		// dates must be written identically in both tables.
		List<RelEventosAjenosVisitas> mListEventosAjenosVisitas = data.select(RelEventosAjenosVisitas.class, new Condition("idTrabajo=" + idTrabajo + " AND fecha='" + visita.getFechaVisita()+ "'"));
		String mensaje = "";
		for(RelEventosAjenosVisitas rel : mListEventosAjenosVisitas){
			EventosAjenos eventoAjeno = data.selectFirst(EventosAjenos.class, new Condition("id_non_system_failure=" + rel.getIdEventoAjeno()));
			// Each name is followed by ", "; e.g. events A and B give " A,  B, ", trimmed below to
			// " A,  B".
			mensaje = mensaje + " " + eventoAjeno.getNon_system_failure() + ", ";
		}
		// Drops the trailing ", "; the length check keeps an empty message empty, since substring
		// would throw on a negative end index.
		if(mensaje.length() > 0){
			mensaje = mensaje.substring(0,mensaje.length() - 2);
		}
		txtFecha.setText(visita.getFechaVisita());
		txtEventoAjeno.setText(mensaje);
		// Latitude and longitude are joined with a single space.
		txtUbicacion.setText(visita.getLatitud() + " " + visita.getLongitud());
		// Toggles between expanded and single-line display of the item
		vi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The captured position selects this row's flag, so each row toggles independently
				// of the others.
				if(mListMostrar.get(position)){
					txtFecha.setSingleLine(false);
					txtEventoAjeno.setSingleLine(false);
					txtUbicacion.setSingleLine(false);	
					mListMostrar.set(position, false);
				}
				else{
					txtFecha.setSingleLine(true);
					txtEventoAjeno.setSingleLine(true);
					txtUbicacion.setSingleLine(true);
					mListMostrar.set(position, true);
				}
			}
		});
		return vi;
	}

}
