/*
 * Shows a month-and-year picker built from two DatePickers that are kept on the same date, and on
 * accept writes the chosen month name and year into a template text for the listener. The
 * constructor styles the window and calls getview, which wires the buttons and registers this
 * dialog as the date listener of both pickers. onDateChanged stores the selection in year_dat,
 * month_dat and year_dat_current, and verificarFechas reads those fields when Aceptar is pressed.
 * A selection earlier than the year and month from UtilFecha is refused with a toast, and the
 * listener is not called.
 */
package com.zenlavia.solutionviva.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.util.UtilFecha;

@SuppressLint("NewApi") public class DialogCalendar extends Dialog implements OnDateChangedListener{
	
	/**
	 * Indexed by the DatePicker's zero-based monthOfYear, so index 0 is ENERO; used both for the
	 * label and for the text substitution.
	 */
	private static String [] MES={"ENERO","FEBRERO","MARZO","ABRIL","MAYO","JUNIO",
		"JULIO","AGOSTO","SEPTIEMBRE","OCTUBRE","NOVIEMBRE","DICIEMBRE"};
	
	private Button btnAceptar,btnCancelar,btnConfirmarFechaFin
	,btnConfirmarFechaIni;
	private ImageView imgBack;
	private TextView txtFechaFin,txtFechaIni;
	private DatePicker dpFechaFin,dpFechaIni;
	
	private ViewGroup mViewGroup;
	
	/**
	 * Year as text for the substitution; "1990" stays only until the first onDateChanged call.
	 */
	private String year_dat="1990";
	private int month_dat=0;
	/**
	 * 0 means "no usable selection": it is below any real current year, so verificarFechas refuses
	 * acceptance until onDateChanged stores a year.
	 */
	private int year_dat_current=0;
	
	private Context mContext;
	
	/**
	 * Template text; verificarFechas overwrites it with the substituted result, so a later accept
	 * starts from already replaced text.
	 */
	private String textoCuerpo;
	private OnListenerComentario mListenerComentario;	
	
	/**
	 * requestFeature must run before setContentView, or Android throws; the black background at
	 * alpha 130 of 255 dims what lies behind the dialog.
	 */
	public DialogCalendar(Context context, final OnListenerComentario listener ,String cuerpo) {
		super(context);
		mContext = context;
		mListenerComentario = listener;
		this.textoCuerpo = cuerpo;
		Drawable d = new ColorDrawable(Color.BLACK);
		d.setAlpha(130);
		getWindow().setBackgroundDrawable(d);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		this.setCanceledOnTouchOutside(false);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(this.getview());
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Back notifies the listener and cancels the dialog, then still passes the key to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 mListenerComentario.onCancelar();
			 cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Inflates the layout, shows the first picker as a calendar and the second as spinners, and
	 * starts both on 1 January 2015 (month 0) with this dialog as their change listener.
	 */
	public ViewGroup getview() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_calendar, null);
		
		btnAceptar = (Button) mViewGroup.findViewById(R.id.btnAceptarDlgCalendar);
		btnCancelar = (Button) mViewGroup.findViewById(R.id.btnCancelarDlgCalendar);
		btnConfirmarFechaFin = (Button) mViewGroup.findViewById(R.id.btnConfirmarFechaFinDlgCalendar);
		btnConfirmarFechaIni = (Button) mViewGroup.findViewById(R.id.btnConfirmarFechaIniDlgCalendar);
		txtFechaFin = (TextView) mViewGroup.findViewById(R.id.txtFechaFinDlgCalendar);
		txtFechaIni = (TextView) mViewGroup.findViewById(R.id.txtFechaIniDlgCalendar);
		dpFechaFin = (DatePicker) mViewGroup.findViewById(R.id.DatePicker02);
		dpFechaIni = (DatePicker) mViewGroup.findViewById(R.id.DatePicker01);
		
		dpFechaIni.setCalendarViewShown(true);
		dpFechaIni.setSpinnersShown(false);
		
		dpFechaFin.setCalendarViewShown(false);
		dpFechaFin.setSpinnersShown(true);
		
		btnAceptar.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				verificarFechas();
			}
		});
		
		// Only notifies the listener; closing the dialog is left to the listener.
		btnCancelar.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				mListenerComentario.onCancelar();
			}
		});
		
		dpFechaIni.init(2015, 0, 1, this);
		dpFechaFin.init(2015, 0, 1, this);
		
		return mViewGroup;
    }
	
	/**
	 * Example: if UtilFecha gives year 2016 and month 5, a selection of 2015 or of 2016 month 3
	 * shows "Fecha invalida", while 2016 month 5 or any later date is accepted.
	 */
	private void verificarFechas(){
	
		int year_current=UtilFecha.obtainYear();
		int mont_current=UtilFecha.obtainMont();
		
		if(year_dat_current<year_current){
			Toast.makeText(mContext, "Fecha invalida", Toast.LENGTH_SHORT).show();
		}else if (year_dat_current==year_current && month_dat<mont_current){
			Toast.makeText(mContext, "Fecha invalida", Toast.LENGTH_SHORT).show();
		}else{
			// replaceAll reads its first argument as a regular expression and treats '$' and '\'
			// as special in the replacement; month names and digit strings contain neither.
			textoCuerpo = textoCuerpo.replaceAll(Conexion.INTERCAMBIO_1, MES[month_dat]);
			textoCuerpo = textoCuerpo.replaceAll(Conexion.INTERCAMBIO_2, year_dat);
			mListenerComentario.onAceptarComentario(textoCuerpo);
		}
		
	}

	/**
	 * Records the date from either picker and mirrors it to the other one.
	 */
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		
		// 1 January 2014 counts as "no date": the label is cleared and year_dat_current reset,
		// while year_dat and month_dat keep their previous values.
		if (2014 == year && 0 == monthOfYear && 1 == dayOfMonth)
        {
        	txtFechaIni.setText("");
        	year_dat_current=0;
        }else{
        	year_dat=String.valueOf(year);
        	month_dat=monthOfYear;
        	// For example, month 2 and year 2015 display "MARZO - 2015".
        	txtFechaIni.setText(MES[monthOfYear]+" - "+year);
        	year_dat_current=year;
        }
        
        // Keep both pickers showing the same date
        if (dpFechaIni.getId() == view.getId())
        {
        	dpFechaFin.init(year, monthOfYear, dayOfMonth, this);
        }
        else 
        {
        	dpFechaIni.init(year, monthOfYear, dayOfMonth, this);
        }
	}
}
