/*
 * Shows a read-only detail view of one stored visit in a full-screen dialog. The constructor sets
 * up the window and calls getview, which binds the widgets and then runs cargarDatos to fill them
 * from the database. When the visit is found, verificarFotografias collects its photo paths into
 * two parallel lists, and cargarGaleriaAmbiente turns them into a gallery. Tapping a photo opens a
 * DialogImagen whose callback replaces both lists and rebuilds the gallery. The back image and the
 * send button only report to the OnListenerEnviarFormHis, with false and true; the dialog never
 * closes itself.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavia.database.error.EjecutionDBExcepcion;
import com.zenlavia.database.sql.cond.Condition;
import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.database.EventosAjenos;
import com.zenlavia.solutionviva.database.FotografiasVisitasAnteriores;
import com.zenlavia.solutionviva.database.RelEventosAjenosVisitas;
import com.zenlavia.solutionviva.database.RelSubTipoEventoAjenosVisitas;
import com.zenlavia.solutionviva.database.Visitas;
import com.zenlavia.solutionviva.database.VivaATT_DB;
import com.zenlavia.solutionviva.listener.OnListenerEnviarFormHis;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.util.GalleryAdapter;
import com.zenlavia.solutionviva.util.PathCommet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DialogDetalleHistorial extends Dialog{

	private Activity mActivity;

	private ImageView imgBack;
	private TextView txtEventoAjeno;
	private TextView txtFecha;
	private TextView txtUbicacion;
	private TextView textViewComment;
	private ViewGroup layout;
	private Visitas mvisita;
	private long idVisita;
	private Gallery glGallery;


	/*
	 * Firma
	 */
	private LinearLayout lnlCampoUsuarioItem;
	private ImageView imgFirmaCliente;
	private TextView txtNombreCliente;
	private TextView txtDesNoFirma;
	private TextView txtCiCliente;
	private TextView txtCorreoCliente;
	private Button btnEnviar;
	private OnListenerEnviarFormHis listenerEnviarFormHis;

	/**
	 * Imagenes cargadas en la galeria
	 * 
	 */
	private File imagenes[];
	/**
	 * Lista de rutas de todas las imagenes
	 * List<File> ruta_imagenes correspondientes a las imagenes ambientes
	 * 
	 */
	private List<File> ruta_imagenes;

	/**
	 * Dialog que muestra las imagenes
	 * 
	 */
	private DialogImagen dglFotos;

	/**
	 *Escucha todas acciones de dialog de imagenes
	 */
	private OnListenerImagenes mListenerImagenes;

	/**
	 * Kept in step with ruta_imagenes, one PathCommet with an empty comment per file; it is handed
	 * to DialogImagen and used to find photos that dialog removed.
	 */
	private List<PathCommet> listaRutaImagenes;

	public DialogDetalleHistorial(Activity activity,long idIdVisita,OnListenerEnviarFormHis listener) {
		super(activity);
		this.mActivity = activity;
		this.idVisita = idIdVisita;
		this.listenerEnviarFormHis=listener;
		// An alpha of 130 out of 255 gives a roughly half-opaque black layer behind the content.
		ColorDrawable cd = new ColorDrawable(Color.BLACK);
		cd.setAlpha(130);
		getWindow().setBackgroundDrawable(cd);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		setCanceledOnTouchOutside(false);
		// Must run before setContentView below, because Android rejects window feature requests
		// once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(getview());
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

	}

	/**
	 * The widgets are bound before cargarDatos is called, because cargarDatos writes straight into
	 * them.
	 */
	public ViewGroup getview() {

		layout = (ViewGroup) ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_detalle_historial, null);

		imgBack=(ImageView)layout.findViewById(R.id.imgBackDlgDetalleHis);
		txtEventoAjeno=(TextView)layout.findViewById(R.id.txtEventoAjenoDlgDetalleHis);
		txtFecha=(TextView)layout.findViewById(R.id.txtFechaDlgDetalleHis);
		txtUbicacion=(TextView)layout.findViewById(R.id.txtUbicacionDlgDetalleHis);
		LinearLayout  l=(LinearLayout)layout.findViewById(R.id.lnlCampoBtnsFi);
		// The form's action row is always hidden here, since this dialog only displays a past
		// visit.
		l.setVisibility(View.GONE); //Esconder los botones

		textViewComment = (TextView) layout.findViewById(R.id.dialog_detalle_historial_textview_comment);

		glGallery=(Gallery)layout.findViewById(R.id.glFotografiaFI);
		ruta_imagenes=new ArrayList<File>();
		listaRutaImagenes=new ArrayList<PathCommet>();

		txtCiCliente=(TextView)layout.findViewById(R.id.txtCiItemDetalleVG);
		txtCorreoCliente=(TextView)layout.findViewById(R.id.txtCorreoElectronicoItemDetalleVG);
		txtDesNoFirma=(TextView)layout.findViewById(R.id.txtDetalleFirmaItemDetalleVG);
		txtNombreCliente=(TextView)layout.findViewById(R.id.txtNombreItemDetalleVG);
		lnlCampoUsuarioItem=(LinearLayout)layout.findViewById(R.id.lnlCampoItemDetalleVG);
		imgFirmaCliente=(ImageView)layout.findViewById(R.id.imgFimaItemDetalleVG);

		btnEnviar = (Button) layout.findViewById(R.id.btnEnviarFormDlgDetalleHis);
		imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listenerEnviarFormHis.onEnviar(false);
            }
        });

		btnEnviar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listenerEnviarFormHis.onEnviar(true);
			}
		});
		// Photos are looked up only when a visit row was found, because the photo query needs its
		// job and visit ids.
		cargarDatos();
		if(mvisita!=null){
			verificarFotografias();
		}
		return layout;
	}

	/**
	 * Opens its own connection, reads the visit by idVisita, and fills the date, the "latitude
	 * longitude" location, the event list, the client block, the signature and the comment. A
	 * database error is printed, and any field not reached by then keeps its layout default.
	 */
	private void cargarDatos(){
		VivaATT_DB data=new VivaATT_DB(mActivity);
		try {
			data.connect();
			mvisita= data.selectFirst(Visitas.class,new Condition("idVisita="+idVisita));
			txtFecha.setText(mvisita.getFechaVisita());
			txtUbicacion.setText(mvisita.getLatitud()+" "+mvisita.getLongitud());
			// Related events are matched by both the visit's job id and its visit id.
			List<RelEventosAjenosVisitas> mListVisitas = data.select(RelEventosAjenosVisitas.class, new Condition("idTrabajo="+mvisita.getIdTrabajo()+" AND idVisitaEspera="+mvisita.getIdVisita()));
			String strEventoAjeno="";
			// Each event adds its name plus ", ". Events flagged isOtherField also list, in
			// parentheses, the sub-type labels recorded on the same fecha. For example, event A
			// with labels x and y followed by plain event B yields "A(x, y), B" after trimming.
			for (RelEventosAjenosVisitas rel : mListVisitas) {
				EventosAjenos eAjenos= data.selectFirst(EventosAjenos.class, new Condition("id_non_system_failure="+rel.getIdEventoAjeno()));
				String subDes="";
				if(eAjenos.isOtherField()){
					List<RelSubTipoEventoAjenosVisitas> relSubEAV=data.select(RelSubTipoEventoAjenosVisitas.class, new Condition("idEventoAjeno="+eAjenos.getId_non_system_failure()+" AND fecha='"+rel.getFecha()+"'"));
					for (RelSubTipoEventoAjenosVisitas itemSub : relSubEAV) {
						subDes+=itemSub.getLabelField()+", ";
					}
					// Drops the trailing two-character ", " separator; with no labels the
					// parentheses stay empty.
					if(subDes.length()>0){
						subDes=subDes.substring(0, subDes.length()-2);
					}
				}
				if(eAjenos.isOtherField()){
					strEventoAjeno+=eAjenos.getNon_system_failure()+"("+subDes+")"+", ";
				}else{
					strEventoAjeno+=eAjenos.getNon_system_failure()+", ";
				}

			}
			// The same trim applies to the whole list; with no related events, the text is set to
			// an empty string.
			if(strEventoAjeno.length()>0){
				strEventoAjeno=strEventoAjeno.substring(0, strEventoAjeno.length()-2);
			}
			txtEventoAjeno.setText(strEventoAjeno);

			/*
			 * Cargar todo del Cliente
			 */
			txtNombreCliente.setText(mvisita.getNombreCliente());
			txtCiCliente.setText(mvisita.getCiCliente());
			txtCorreoCliente.setText(mvisita.getCorreoCliente());

			/*
			 * Cargar la firma
			 */
			if(!mvisita.isFirmaCliente()){
				if(!mvisita.getDesFirma().equals(mActivity.getResources().getString(R.string.no_aplica))){
					imgFirmaCliente.setVisibility(View.GONE);
					txtDesNoFirma.setText(mvisita.getDesFirma());
				}else{
					lnlCampoUsuarioItem.setVisibility(View.GONE);
				}


			}else{
				txtDesNoFirma.setVisibility(View.GONE);
				imgFirmaCliente.setImageBitmap(mvisita.getBmFirmaCliente());
			}
			
			if(mvisita.getComentario() != null){
				this.textViewComment.setText(mvisita.getComentario());
			}else{
				this.textViewComment.setText("");
			}

			// A visit already sent to the web service cannot be sent again, so its send button is
			// hidden.
			if(mvisita.isEnviadoWS()){
				btnEnviar.setVisibility(View.GONE);
			}

		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}
	}

	/**
	 * Verificar si hay fotografias de la visita y cargarlas en la galeria
	 */
	public void verificarFotografias(){
		VivaATT_DB data = new VivaATT_DB(mActivity);
		try {
			data.connect();
			List<FotografiasVisitasAnteriores> list_fotos = data.select(FotografiasVisitasAnteriores.class, new Condition("idTrab="+mvisita.getIdTrabajo()+" AND idVisitaEspera="+mvisita.getIdVisita()));
			if(list_fotos.size()>0){
				for (FotografiasVisitasAnteriores item : list_fotos) {
					File file=new File(item.getRutaFoto());
					PathCommet pathCommet = new PathCommet();

					ruta_imagenes.add(file);

					pathCommet.setComment("");
					pathCommet.setPathImage(item.getRutaFoto());
					listaRutaImagenes.add(pathCommet);

				}
				this.cargarGaleriaAmbiente();
			}
		} catch (EjecutionDBExcepcion e) {
			e.printStackTrace();
		}

	}

	/**
	 *Metodo encargado de cargar todas las imagenes ambientes
	 */
	public void cargarGaleriaAmbiente(){
		// Copies the list into an array because GalleryAdapter takes a File array.
		imagenes=new File[ruta_imagenes.size()];
		for (int i = 0; i < ruta_imagenes.size(); i++) {
			imagenes[i]=ruta_imagenes.get(i);
		}

		// Each call installs a fresh adapter and listener, so it can safely rerun after the photo
		// set changes.
		glGallery.setAdapter(new GalleryAdapter(mActivity,imagenes));
		glGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				verDialogImagen(position);

			}
		});
	}


	/**
	 *Mostrar todas las fotos q estan en el datelle del informe
	 */
	List<String> listEliminarfoto = new ArrayList<String>();
	/**
	 * The listener is built before the DialogImagen because it is passed to its constructor; the
	 * dialog opens at the tapped position.
	 */
	public void verDialogImagen(int position) {

		mListenerImagenes = new OnListenerImagenes() {

			@Override
			public void onImagenesActuales(File[] imagenesNuevas, List<PathCommet> listPathCommets, boolean isChange) {

				boolean eliminarFoto=false;
				// A known path is marked as removed unless some returned file has the same
				// absolute path. With known paths a, b and c and returned files a and c, only b is
				// added.
				for (PathCommet ruta : listaRutaImagenes) {
					eliminarFoto=true;
					for (int i = 0, dim = imagenesNuevas.length; i < dim; i++) {
						if(imagenesNuevas[i].getAbsolutePath().equals(ruta.getPathImage())){
							eliminarFoto=false;
						}
					}
					if(eliminarFoto)
						listEliminarfoto.add(ruta.getPathImage());
				}
				// Both lists are rebuilt from the returned array, so any comments held in the old
				// PathCommet entries are reset to empty.
				imagenes=new File[imagenesNuevas.length];
				imagenes=imagenesNuevas;
				ruta_imagenes=new ArrayList<File>();
				int limit = imagenesNuevas.length;
				listaRutaImagenes=new ArrayList<PathCommet>();
				PathCommet  pathCommet=new PathCommet();
				for (int i = 0; i <  limit; i++) {

					ruta_imagenes.add(imagenes[i]);
					pathCommet =new PathCommet();
					pathCommet.setPathImage(imagenes[i].getAbsolutePath());
					pathCommet.setComment("");
					listaRutaImagenes.add(pathCommet);
				}

				// The image dialog is closed and the gallery rebuilt so it shows the new set, and
				// the listener reference is dropped.
				dglFotos.cancel();
				cargarGaleriaAmbiente();
				mListenerImagenes = null;
			}

			@Override
			public void onCerrar(boolean isChange) {
				// Closing without a change leaves both photo lists and the gallery as they were.
				dglFotos.cancel();
				mListenerImagenes = null;
			}
		};

		dglFotos = new DialogImagen(mActivity, imagenes, position,
				mListenerImagenes, false, listaRutaImagenes, false);

		dglFotos.show();
	}
}
