package com.zenlavia.solutionviva.fragment;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.ActivityFirma;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.Fotografias;
import com.zenlavia.solutionviva.database.Trabajos;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.dialog.DialogComentario;
import com.zenlavia.solutionviva.dialog.DialogFragmentMap;
import com.zenlavia.solutionviva.dialog.DialogImagen;
import com.zenlavia.solutionviva.listener.OnListenerChangeMode;
import com.zenlavia.solutionviva.listener.OnListenerComentario;
import com.zenlavia.solutionviva.listener.OnListenerFirma;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.listener.OnListenerMiUbicacion;
import com.zenlavia.solutionviva.servicenetwork.MonitorService;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.UtilUsuario;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class FragmentFormVisitaTecnicaMovil extends Fragment implements
		OnListenerChangeMode {
	private DialogFragmentMap dlgDialogFragmentMap;
	/** Obtenemos la ubicacion gps actual **/
	private OnListenerMiUbicacion mListenerMiUbicacion;
	private View mView;
	/** Trabajo **/
	private Trabajos mTrabajo;
	private TelephonyManager tm;
	private boolean actuzalizar = true;
	private TableLayout tbCampoDatoUsuarioItem;
	/** Estado del Celular **/
	private int networkTypeActual;
	/** Spinner **/
	private Spinner spTipoFirma;
	private TextView txtLatitud;
	private TextView txtLongitud;
	/** Dialog Comentario **/
	private DialogComentario mDialogComentario;
	/** Tipo de Firmas **/
	private String listaTipoFirma[];
	/** Firma cliente **/
	private boolean blnFotoFirma;
	/** Imagen de la firma **/
	private Bitmap bmFirmaCliente;
	/** Listener de la firma **/
	private OnListenerFirma mListenerFirma;
	/** Layout Firma del cliente **/
	private LinearLayout lnlCampoFirma;
	/** Imageview Firma del Cliente **/
	private ImageView imgFirmaCliente;
	// ESPACIO DE GALERIA AMBIENTES
	/** Muestra las imagenes Ambientes **/
	private Gallery glFotografias;
	private DialogImagen dglFotos;
	/** Listener OnComentario **/
	private OnListenerComentario mOnListenerComentario;
	/** lista de ruta de la imagenes **/
	private List<File> ruta_imagenes;
	/** Lista de Imagenes **/
	private File[] imagenes;
	/** Lista de comentario **/
	private List<PathCommet> listaRutaImagenes;
	/** Listener Para Reemplazar Imagenes **/
	private OnListenerImagenes mListenerImagenes;
	/** Lista de rutas a eliminar **/
	private List<String> listEliminarfoto;

	// ESPACIO DE GALERIA AMBIENTES

	private void setUpViews() {

		tm = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);

		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS|
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

		final ToggleButton btn = (ToggleButton) mView
				.findViewById(R.id.toggleButton1);
		// The state is set before the listener is attached, so reflecting a running service does
		// not start it again. The string must match MonitorService's fully qualified class name.
		btn.setChecked(isServiceRunning("com.zenlavia.solutionviva.servicenetwork.MonitorService"));
		btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					getActivity().startService(
							new Intent(getActivity(), MonitorService.class));
				} else {

					detenerseñal();

				}

			}
		});

	}

	private boolean isServiceRunning(String service) {
		boolean existe = false;
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 50 running services are checked. A match beyond that reads as not
		// running.
		List<RunningServiceInfo> services = manager.getRunningServices(50);
		Iterator<RunningServiceInfo> iterator = services.iterator();
		// The loop does not stop at the first match; the result is true if any entry matches.
		while (iterator.hasNext()) {
			RunningServiceInfo runningServiceInfo = iterator.next();
			if (runningServiceInfo.service.getClassName().equals(service)) {
				existe = true;
			}
		}
		return existe;
	}

	public void detenerseñal() {
		getActivity().stopService(
				new Intent(getActivity(), MonitorService.class));

	}

	private void obtenerUbicacion() {

		mListenerMiUbicacion = new OnListenerMiUbicacion() {

			@Override
			public void onMiUbicacion(Location location) {
				// The listener clears itself before closing the dialog, so each location request
				// gets a new listener.
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
				txtLatitud.setText(String.valueOf(location.getLatitude()));
				txtLongitud.setText(String.valueOf(location.getLongitude()));

			}

			@Override
			public void onCancel() {
				mListenerMiUbicacion = null;
				dlgDialogFragmentMap.getDialog().cancel();
			}
		};
		FragmentManager fm = getChildFragmentManager();
		dlgDialogFragmentMap = new DialogFragmentMap();
		// The listener is handed over through a static setter, so it must be set before show() and
		// is shared by every DialogFragmentMap.
		DialogFragmentMap.setListenerUbicacion(mListenerMiUbicacion, false,
				null, 0);
		dlgDialogFragmentMap.show(fm, "dlgMap");
	}

	private void llenarTipoFirmaRechazado() {

		// Spinner Drop down elements
		listaTipoFirma = getResources().getStringArray(
				R.array.items_tipo_firma_visit_tp);

		// Creating adapter for spinner
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				getActivity(),
				R.layout.spinner_item, listaTipoFirma);
		// Drop down layout style - list view with radio button
		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spTipoFirma.setAdapter(adapter_state);
		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String m = (String) parentView.getItemAtPosition(position);
				// The choice is matched by its displayed text, so these strings must appear
				// exactly in items_tipo_firma_visit_tp.
				if (m.equals(getActivity().getResources().getString(
						R.string.no_sabe_firmar))
						|| m.equals(getActivity().getResources().getString(
								R.string.no_quiso_firmar))
						|| m.equals(getActivity().getResources().getString(
								R.string.no_aplica))) {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
					// Only "no aplica" also hides the user data table. The other no-signature
					// choices keep it visible.
					if (m.equals(getActivity().getResources().getString(
							R.string.no_aplica)))
						tbCampoDatoUsuarioItem.setVisibility(View.GONE);
					else
						tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
				} else {
					lnlCampoFirma.setVisibility(View.VISIBLE);
					tbCampoDatoUsuarioItem.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void verificandoTipo() {

		switch (networkTypeActual) {
		}
	}

	public void firmaCliente() {
		mListenerFirma = new OnListenerFirma() {
			@Override
			public void onCancel() {
				// Cancelling also drops any bitmap accepted earlier.
				blnFotoFirma = false;
				mListenerFirma = null;
				bmFirmaCliente = null;
			}

			@Override
			public void onAceptFirma(Bitmap bitmap) {
				blnFotoFirma = true;
				bmFirmaCliente = bitmap;
				imgFirmaCliente.setImageBitmap(bmFirmaCliente);
				mListenerFirma = null;
			}
		};
		Intent intent = new Intent(getActivity(), ActivityFirma.class);
		// As with the map dialog, the listener is passed statically and must be set before
		// startActivity.
		ActivityFirma.setlistenerFirma(mListenerFirma);
		startActivity(intent);
	}

	private void llenarTipoFirmaFinalizado() {

		// Spinner Drop down elements
		listaTipoFirma = getResources().getStringArray(R.array.items_tipo_firma);

		// Creating adapter for spinner
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				getActivity(),
				R.layout.spinner_item, listaTipoFirma);
		// Drop down layout style - list view with radio button
		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spTipoFirma.setAdapter(adapter_state);
		spTipoFirma.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String m = (String) parentView.getItemAtPosition(position);
				// Unlike the rejected variant, this list never changes tbCampoDatoUsuarioItem.
				if (m.equals(getActivity().getResources().getString(
						R.string.no_sabe_firmar))
						|| m.equals(getActivity().getResources().getString(
								R.string.no_quiso_firmar))) {
					lnlCampoFirma.setVisibility(View.GONE);
					reestablecerFirma();
				} else {
					lnlCampoFirma.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * This resets the placeholder image and blnFotoFirma only. bmFirmaCliente keeps its last
	 * value, so blnFotoFirma is the flag to check.
	 */
	public void reestablecerFirma() {
		Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.ic_firma);
		imgFirmaCliente.setImageBitmap(bm);
		blnFotoFirma = false;
	}

	/**
	 * Establece la ruta de la foto si ya fue tomada a la lista de imagenes
	 * 
	 * @param rutaFoto
	 */
	public void setRutaFoto(String rutaFoto) {
		File foto = new File(rutaFoto);
		// A path that does not exist on disk is ignored, with no error and no gallery reload.
		if (foto.exists()) {
			ruta_imagenes.add(foto);
			PathCommet pathComment = new PathCommet();
			pathComment.setPathImage(rutaFoto);
			pathComment.setComment("");
			listaRutaImagenes.add(pathComment);
			cargarGaleriaAmbiente();
			// The new photo is the last entry, so its index is size() - 1. The comment dialog
			// opens empty for it.
			showComment(listaRutaImagenes.size() - 1, "");
		}
	}

	/**
	 * Muestra un dialogo para comentar la imágen
	 */
	private void showComment(final int position, String message) {
		mOnListenerComentario = new OnListenerComentario() {

			@Override
			public void onCancelar() {
				mOnListenerComentario = null;
				mDialogComentario.cancel();
				UtilUsuario.ocultarTeclado(getActivity());
			}

			@Override
			public void onAceptarComentario(String comentario) {
				Log.e("cooment",comentario);
				// position is the index captured when the dialog opened.
				listaRutaImagenes.get(position).setComment(comentario);
				mOnListenerComentario = null;
				mDialogComentario.cancel();
				UtilUsuario.ocultarTeclado(getActivity());
			}
		};
		mDialogComentario = new DialogComentario(getActivity(), message,
				"Comentario Fotograf\u00eda", mOnListenerComentario);
		mDialogComentario.show();

	}


	public void cargarGaleriaAmbiente() {

		// The list is copied into an array because GalleryAdapter takes File[]. The adapter is
		// rebuilt on every call.
		imagenes = new File[ruta_imagenes.size()];

		for (int i = 0; i < ruta_imagenes.size(); i++)
			imagenes[i] = ruta_imagenes.get(i);

		glFotografias.setAdapter(new GalleryAdapter(getActivity(), imagenes));
		glFotografias.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> padre, View v, int position,
					long id) {
				verDialogImagen(position);
			}

		});
	}

	/**
	 * Ver imagen desde un dialog
	 */
	public void verDialogImagen(int position) {
		mListenerImagenes = new OnListenerImagenes() {

			@Override
			public void onImagenesActuales(File[] imagenesNuevas,
					List<PathCommet> listPathCommets, boolean isChange) {
				Log.e("onImagenesActuales","OK");
				if (isChange) {
					boolean eliminarFoto;
					// Every path held before the change that is not among the returned files is
					// queued for deletion. Stored paths are compared with getAbsolutePath(), so a
					// path stored in any other form never matches and is queued.
					for (PathCommet ruta : listaRutaImagenes) {
						eliminarFoto = true;
						for (File file : imagenesNuevas) {

							if (ruta.getPathImage().equals(
									file.getAbsolutePath())) {
								eliminarFoto = false;
							}
						}
						if (eliminarFoto) {
							listEliminarfoto.add(ruta.getPathImage());
						}
					}
					// From here the old lists are dropped and rebuilt from the dialog's result.
					// Comments are paired with images by index, so listPathCommets must have at
					// least imagenesNuevas.length entries, in the same order.
					imagenes = new File[imagenesNuevas.length];
					imagenes = imagenesNuevas;
					ruta_imagenes = new ArrayList<File>();
					PathCommet pathComment;
					int imagseSize = imagenesNuevas.length;
					listaRutaImagenes = new ArrayList<PathCommet>();
					for (int i = 0; i < imagseSize; i++) {
						ruta_imagenes.add(imagenes[i]);
						pathComment = new PathCommet();
						pathComment.setPathImage(imagenes[i].getAbsolutePath());
						pathComment.setComment(listPathCommets.get(i)
								.getComment());
						listaRutaImagenes.add(pathComment);
					}
					cargarGaleriaAmbiente();
					// This runs after the gallery has been reloaded from the new list.
					// listEliminarfoto is not cleared here, so earlier paths are looked up again
					// on later calls.
					eliminarFotos();
				}
				dglFotos.cancel();
				mListenerImagenes = null;
			}
			@Override
			public void onCerrar(boolean isChange) {
				Log.e("onCerrar","OK");
				dglFotos.cancel();
				mListenerImagenes = null;
			}

		};

		dglFotos = new DialogImagen(getActivity(), imagenes, position,
				mListenerImagenes, true, listaRutaImagenes, true);
		dglFotos.show();
	}

	@Override
	public void onDestroy() {
		// This unregisters the same listener registered in setUpViews. tm must already be set, so
		// setUpViews has to have run before onDestroy.
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		actuzalizar = false;
		super.onDestroy();
	}

	public void eliminarFotos() {
		if (!listEliminarfoto.isEmpty()) {
			VivaATT_DB data = new VivaATT_DB(getActivity());
			Fotografias fotografia;
			try {
				data.connect();
				for (String ruta : listEliminarfoto) {
					// escape single quotes so the path is a safe SQL literal
					String rutaSql = ruta.replace("'", "''");
					fotografia = (Fotografias) data.selectFirst(
							Fotografias.class, new Condition("idTrab="
									+ mTrabajo.getId_trabajo() + " AND rutaFoto='" + rutaSql+"'"));
					// The file on disk is removed only when a row with the same idTrab and path
					// exists. A path with no row leaves its file in place.
					if (fotografia != null) {
						Log.i("foto", fotografia.toString());
						data.delete(
								Fotografias.class,
								new Condition("idTrab="
										+ mTrabajo.getId_trabajo()
										+ " AND rutaFoto='" + rutaSql+"'"));
						File file = new File(ruta);
						file.delete();
					}
				}
				data.close();
			} catch (EjecutionDBExcepcion e) {
				e.printStackTrace();
			}
		}
	}

}
