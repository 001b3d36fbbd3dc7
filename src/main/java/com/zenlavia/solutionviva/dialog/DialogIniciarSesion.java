/*
 * Shows a login dialog prefilled from the user stored by UtilUsuario and, on the sign-in button,
 * sends that stored user to the server. The constructor builds the view through getview, which
 * loads mUsuario. enviarDatos then builds the request URL from mUsuario and the device IMEI and
 * runs it through User.executeClasificadores with an OnListenerUsuario. A success saves the user
 * with the returned session id and closes the dialog. Any other outcome posts a TipoMensaje to the
 * puente handler, which shows the matching toast, and also closes the dialog. The edit fields are
 * read-only, so the values sent come from mUsuario, not from typing.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Usuarios;
import com.zenlavia.solutionviva.enumclass.TipoMensaje;
import com.zenlavia.solutionviva.listener.OnListenerUsuario;
import com.zenlavia.solutionviva.net.Conexion;
import com.zenlavia.solutionviva.net.User;
import com.zenlavia.solutionviva.util.UtilUsuario;

public class DialogIniciarSesion extends Dialog {

	private Activity mActivity;
	private EditText edtLogin;
	private EditText edtUsuario;
	private CheckBox cbxVerLogin;
	private Button btnIniciarSesion;
	private ViewGroup layout;
	private Usuarios mUsuario;
	private OnListenerUsuario mListenerUsuario;
	private String sesionID;
	private ImageView imgBacK;
	private String imei;
	private String urlCondition;
	private String pass;
	private String nameUsuario;
	private Message msg;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the dialog and
     * shows toasts there, whichever thread the listener callback runs on. TipoMensaje values other
     * than the four handled cases show nothing.
     */
    private Handler puente = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			TipoMensaje tipoMensaje = (TipoMensaje) msg.obj;

			switch (tipoMensaje) {
			case SERVIDOR_CAIDO:
				Toast.makeText(
						mActivity,
						mActivity
								.getResources()
								.getString(
										R.string.servidor_caido),
						Toast.LENGTH_SHORT)
						.show();
				break;
            case SIN_INTERNET:
                Toast.makeText(
                        mActivity,
                        mActivity
                                .getResources()
                                .getString(
                                        R.string.sin_internet),
                        Toast.LENGTH_SHORT)
                        .show();
                break;
			case REVISAR_DATOS:

                Toast.makeText(mActivity,
						Conexion.MENSAJE_ERROR, Toast.LENGTH_SHORT)
						.show();
				break;

			case SIN_SESSION:
				Toast.makeText(
						mActivity,
						mActivity
								.getResources()
								.getString(
										R.string.debe_iniciar_sesion),
						Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	};
	
	public DialogIniciarSesion(Activity activity) {

		super(activity);
		mActivity = activity;

		setCanceledOnTouchOutside(false);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(getview());
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

	}

	public ViewGroup getview() {

		layout = (ViewGroup) ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_iniciar_sesion, null);

		edtLogin = (EditText) layout
				.findViewById(R.id.edtLoginDlgIniciarSesion);

		edtUsuario = (EditText) layout
				.findViewById(R.id.edtUsuarioDlgIniciarSesion);

		cbxVerLogin = (CheckBox) layout
				.findViewById(R.id.cbxVerlogDlgIniciarSesion);

		btnIniciarSesion = (Button) layout
				.findViewById(R.id.btnIngresarDlgIniciarSesion);
		imgBacK=(ImageView)layout.findViewById(R.id.imgBackDlgIniciarSesion);
		// mUsuario is loaded here and later read by enviarDatos and guardarDatosUsuario, so
		// getview must run before either of them.
		mUsuario = UtilUsuario.recuperarUsuario(mActivity);
		edtLogin.setText(mUsuario.getLogUsuario());
		edtUsuario.setText(mUsuario.getAliUsuario());
		
		cbxVerLogin
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {

						// Checked shows the login text in plain characters; unchecked masks it as
						// a password.
						if (arg1) {
							edtLogin.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
						} else {
							edtLogin.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						}
					}
				});

		btnIniciarSesion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				enviarDatos();

			}
		});
		
		imgBacK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				cancel();
			}
		});

		// Both fields only display the stored values; enviarDatos never reads their contents.
		edtLogin.setEnabled(false);
		edtUsuario.setEnabled(false);

		return layout;

	}

	public void enviarDatos() {

		mListenerUsuario = new OnListenerUsuario() {

            @Override
            public void onUsuarioIdentificado(Usuarios usuario, String idSession, boolean act_clasificadores, boolean[] lisClas) {

                mListenerUsuario = null;
                sesionID = idSession;
                Toast.makeText(mActivity, mActivity.getResources().getString(
                        R.string.sesion_iniciada), Toast.LENGTH_SHORT).show();

                // The remember flag comes from UtilUsuario.mostrarDatos. Because sesionID is set
                // just above, a later call to guardarDatosUsuario saves the same session id.
                UtilUsuario.guardarUsuario(mActivity, mUsuario,
                        UtilUsuario.mostrarDatos(mActivity), idSession);

                cancel();
            }

            @Override
			public void onUsuarioMensaje(TipoMensaje tipoMensaje) {
                Log.i("mensaje",tipoMensaje.name());
				mListenerUsuario = null;
				// A fresh Message is built for each report, because Android refuses to send a
				// Message that is still queued or in use.
				msg = new Message();
				msg.obj = tipoMensaje;
				puente.sendMessage(msg);
                cancel();

			}
		};

		User user = new User();
		user.setLogin(mUsuario.getLogUsuario());
		imei = UtilUsuario.getIMEI(mActivity);
		// The alias goes under the LOGIN_USER parameter and the stored login under LOGIN_PASS.
		// Replacing "%20" with a space first keeps Uri.encode from turning an already encoded
		// space into "%2520"; it ends up as a single "%20".
		urlCondition = Conexion.LOGIN + Conexion.LOGIN_USER
				+ Uri.encode(mUsuario.getAliUsuario()) + Conexion.str_AND
				+ Conexion.LOGIN_PASS + Uri.encode(mUsuario.getLogUsuario().replace("%20", " "));

		// The IMEI is appended without encoding, after the other parameters.
		urlCondition = urlCondition + Conexion.str_AND
				+ Conexion.str_IMEI_DEVICE + imei;

		user.setUrkConexion(urlCondition);

		user.executeClasificadores(mActivity, mListenerUsuario);
	}

	/**
	 * Before a successful login sesionID is still null, so the user is saved without a session id.
	 */
	public void guardarDatosUsuario(boolean recordar) {

		UtilUsuario.guardarUsuario(mActivity, mUsuario,
				recordar, sesionID);
	}

}
