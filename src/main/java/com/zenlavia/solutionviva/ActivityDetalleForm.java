/*
 * Hosts the detail screen of one form: onCreate reads the form kind, installation id, work id,
 * action and a connection flag from the launching intent, or from saved state on recreation, maps
 * the kind to a fragment factory that receives the installation id, and places that fragment in
 * the content frame. The options menu offers sign-in, an optional connection settings entry and,
 * for two visit kinds, a list of earlier visits. A static listener lets other code report an
 * audited update.
 */
package com.zenlavia.solutionviva;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.zenlavia.solutionviva.enumclass.CategoriaForm;
import com.zenlavia.solutionviva.enumclass.TipoFormulario;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.fragment.FragmentDetalleFomVisitLdGsm;
import com.zenlavia.solutionviva.fragment.FragmentDetalleFormDesinstalacionWimax;
import com.zenlavia.solutionviva.fragment.FragmentDetalleFormGeneral;
import com.zenlavia.solutionviva.fragment.FragmentDetalleFormInstTP;
import com.zenlavia.solutionviva.fragment.FragmentDetalleFormInstWimax;
import com.zenlavia.solutionviva.fragment.FragmentDetalleFormVisitMovil;
import com.zenlavia.solutionviva.fragment.FragmentDetalleFormVisitTP;
import com.zenlavia.solutionviva.fragment.FragmentDetalleFormVisitVsatLd;
import com.zenlavia.solutionviva.fragment.FragmentDetalleFormVisitWimax;
import com.zenlavia.solutionviva.listener.OnListenerActualizar;
import com.zenlavia.solutionviva.mod.fragment.FragmentDetailFormVisitLte;
import com.zenlavia.solutionviva.mod.fragment.FragmentDetailInstallLte;
import com.zenlavia.solutionviva.mod.fragment.checkf.FragmentDetailCheck;
import com.zenlavia.solutionviva.mod.fragment.checkf.FragmentFormDetailLteCheckSale;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.Sesion;

public class ActivityDetalleForm extends SherlockFragmentActivity {

	/**
	 * Fragment chosen in onCreate from the form kind and placed in R.id.content_frame.
	 */
	private Fragment mContent;
	private String nameFormulario;
	private int tipoFormulario;
	private String actionForm;
	private long idInstalacion;
	private long idTrabajo;
	private boolean cambiarConexion;

	/**
	 * Shared by all instances; it must be registered through setListenerActualizar before
	 * actualizar is called.
	 */
	private static OnListenerActualizar mActualizar;

	public static void setListenerActualizar(OnListenerActualizar actualizar) {
		mActualizar = actualizar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#414244")));
		// A fresh launch takes every value from intent extras; recreation takes the values
		// onSaveInstanceState wrote.
		if (savedInstanceState == null) {
			tipoFormulario = getIntent().getExtras().getInt(
					Conexion.str_TIPO_FORMULARIO);
			idInstalacion = getIntent().getExtras().getLong(
					Conexion.str_ID_INSTALACION);
			cambiarConexion = getIntent().getBooleanExtra(
					Conexion.str_CAMBIAR_CONEXION, false);
			actionForm = getIntent().getStringExtra(Conexion.str_ACTION_FORM);
			nameFormulario = getIntent().getExtras().getString(
					Conexion.str_NAME_TIPO_FORMULARIO);
			idTrabajo = getIntent().getExtras().getLong(Conexion.str_ID_TRABAJO);
		} else {
			// The form name is not saved in onSaveInstanceState, so both branches read it from the
			// intent, which the activity keeps across recreation.
			nameFormulario = getIntent().getExtras().getString(
					Conexion.str_NAME_TIPO_FORMULARIO);
			tipoFormulario = savedInstanceState
					.getInt(Conexion.str_TIPO_FORMULARIO);
			idInstalacion = savedInstanceState
					.getLong(Conexion.str_ID_INSTALACION);
			cambiarConexion = savedInstanceState.getBoolean(
					Conexion.str_CAMBIAR_CONEXION, false);
			actionForm = savedInstanceState.getString(Conexion.str_ACTION_FORM);
			idTrabajo = savedInstanceState.getLong(Conexion.str_ID_TRABAJO);
		}

		// valueOf needs the exact enum constant name; an unknown name throws
		// IllegalArgumentException and a null one NullPointerException.
		TipoFormulario tipo = TipoFormulario.valueOf(nameFormulario);

		Log.e("Tipo form", tipo.name());
		switch (tipo) {
		case TELPU_INSTALACION:
			this.mContent = FragmentDetalleFormInstTP
					.newInstance(idInstalacion);
			break;
		case TELPU_VISITA_TECNICA:
			this.mContent = FragmentDetalleFormVisitTP
					.newInstance(idInstalacion);
			break;
		case WIMAX_VISITA_TECNICA:
			this.mContent = FragmentDetalleFormVisitWimax
					.newInstance(idInstalacion);
			break;
		case WIMAX_INSTALACION:
			// Wimax installations split further by the action string, which must name a
			// CategoriaForm constant; these branches attach the fragment themselves and return
			// instead of reaching the shared code below.
			CategoriaForm cat = CategoriaForm.valueOf(actionForm);
			switch (cat) {
			case INSTALACIÓN:
				this.mContent = FragmentDetalleFormInstWimax
						.newInstance(idInstalacion);
				setContentView(R.layout.content_frame);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, mContent).commit();
				return;
			case UNINSTALL:
				this.mContent = FragmentDetalleFormDesinstalacionWimax
						.newInstance(idInstalacion);
				setContentView(R.layout.content_frame);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, mContent).commit();
				return;
			default:
				setContentView(R.layout.content_frame);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, mContent).commit();
				return;
			}

		case VSAT_LD_VISITA_TECNICA:
			this.mContent = FragmentDetalleFormVisitVsatLd
					.newInstance(idInstalacion);
			break;
		case LD_GSM_VISITA_TECNICA:
			this.mContent = FragmentDetalleFomVisitLdGsm
					.newInstance(idInstalacion);
			break;
		case MOVIL_VISITA_TECNICA:
			this.mContent = FragmentDetalleFormVisitMovil
					.newInstance(idInstalacion);
			break;
		case GENERAL:
			this.mContent = FragmentDetalleFormGeneral
					.newInstance(idInstalacion);
			break;
		case IFIXED_INSTALACION:
			this.mContent = FragmentDetailInstallLte.newInstance(idInstalacion);
			break;
		case IFIXED_VISITA_TECNICA:
			this.mContent = FragmentDetailFormVisitLte
					.newInstance(idInstalacion);
			break;
		case IFIXED_VERIFY:
			this.mContent = FragmentDetailCheck.newInstance(idInstalacion);
			break;
		case IFIXED_VERIFY_SALE:
			this.mContent = FragmentFormDetailLteCheckSale
					.newInstance(idInstalacion);
			break;
		default:
			break;
		}
		// Every other kind shares this step; it runs on recreation too, so a freshly built
		// fragment replaces any that the fragment manager restored into the frame.
		setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();
	}

	/**
	 * Entries are matched by title text against string resources, so titles must stay equal to
	 * those added in onCreateOptionsMenu; the home arrow finishes the activity and unmatched items
	 * go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = true;

		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getTitle().equals(
				getResources().getString(R.string.configuracion))) {
			cambiarTipoSen();
		} else if (item.getTitle().equals(
				getResources().getString(R.string.iniciar_sesion))) {
			Sesion.IniciarSesion(this);
		} else if (item.getTitle().equals(
				getResources().getString(R.string.visitas_anteriores))) {
			verVisitasAnteriores();
		} else
			handle = super.onOptionsItemSelected(item);

		return handle;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single submenu under a menu icon, always shown in the action bar; its entries are
		// plain titles with no ids, which is why onOptionsItemSelected compares titles.
		SubMenu subMenu1 = menu.addSubMenu("");
		MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1Item.setIcon(R.drawable.ic_menu);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		subMenu1.add(getResources().getString(R.string.iniciar_sesion));
		// The connection settings entry appears only when cambiarConexion was set by the intent or
		// saved state.
		if (cambiarConexion)
			subMenu1.add(getResources().getString(R.string.configuracion));
		// Only the VSAT LD and LD GSM visit kinds get the earlier-visits entry, matching the cases
		// handled in verVisitasAnteriores.
		TipoFormulario tipo = TipoFormulario.valueOf(nameFormulario);
		switch (tipo) {
		case VSAT_LD_VISITA_TECNICA:
			subMenu1.add(getResources().getString(R.string.visitas_anteriores));
			break;
		case LD_GSM_VISITA_TECNICA:
			subMenu1.add(getResources().getString(R.string.visitas_anteriores));
			break;
		default:
			break;
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Forwards an AUDITADO message to the registered listener; being static, callers need no
	 * reference to this activity.
	 */
	public static void actualizar() {
		mActualizar.onActualizado(TipoMensaje.AUDITADO);
	}

	/**
	 * Opens the system data roaming settings screen through its intent action string.
	 */
	private void cambiarTipoSen() {
		Intent in = new Intent("android.settings.DATA_ROAMING_SETTINGS");
		startActivity(in);
	}

	private void verVisitasAnteriores() {

		TipoFormulario tipo = TipoFormulario.valueOf(nameFormulario);
		switch (tipo) {
		case VSAT_LD_VISITA_TECNICA:
			Intent intent1 = new Intent(this, ActivityListaVisita.class);
			// The work id is handed over through a static setter rather than an intent extra, so
			// this call must come before startActivity.
			ActivityListaVisita.setlistenerFirma(idTrabajo);
			startActivity(intent1);
			break;
		case LD_GSM_VISITA_TECNICA:
			Intent intent = new Intent(this, ActivityListaVisita.class);
			ActivityListaVisita.setlistenerFirma(idTrabajo);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Writes the values that the recreation branch of onCreate reads back; the form name is left
	 * out because it comes from the intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(Conexion.str_TIPO_FORMULARIO, tipoFormulario);
		outState.putLong(Conexion.str_ID_INSTALACION, idInstalacion);
		outState.putBoolean(Conexion.str_CAMBIAR_CONEXION, cambiarConexion);
		outState.putString(Conexion.str_ACTION_FORM, actionForm);
		outState.putLong(Conexion.str_ID_TRABAJO, idTrabajo);
		super.onSaveInstanceState(outState);
	}
}
