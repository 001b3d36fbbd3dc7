/*
 * Full-screen image viewer that steps through an array of files and can show and edit one comment
 * per image, held in the caller's PathCommet list by the same index. The constructor keeps a copy
 * of every comment and path, and the back key or exit button writes those values back, discarding
 * edits. Deleting rebuilds the arrays without the current image and sets imagenDelete, so "apply"
 * reports the reduced set through OnListenerImagenes instead of just closing. posicion is shared
 * by navigation, delete and apply, and limit must follow the array length.
 */
package com.zenlavia.solutionviva.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlavia.solutionviva.R;
import com.zenlavia.solutionviva.listener.OnListenerImagenes;
import com.zenlavia.solutionviva.util.PathCommet;
import com.zenlavia.solutionviva.util.TouchImageViewNew;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DialogImagen extends Dialog{
    private Activity mActivity;
    private File []imagen;
    private int posicion;
    private File [] nueva_imagen;
    private ViewGroup layout;
    private ImageView adelante,atras,salir,borrar,seeComment;
    private Bitmap bp;
    private TouchImageViewNew foto; 
    private boolean imagenDelete,eliminar,showComment;
    private int limit;
    private OnListenerImagenes mListener;
    /**
     * The caller's list, edited in place; when comments are shown it must have an entry for each
     * index of imagen.
     */
    private List<PathCommet> listPathComment;
    /**
     * Comment and path strings copied by index at construction, used to undo edits.
     */
    private List<String> listCommnetAnt,listPathAnt;
    /**
     * A new list holding the same PathCommet objects as the caller's list, so restoring through it
     * rewrites the caller's objects even after borrarImagen has replaced listPathComment.
     */
    private List<PathCommet> listPathOriginal;
    private Button btnEfectuarCambios;
    private LinearLayout fieldComment;
    private EditText edtCommnet;
    
    
	public DialogImagen(Activity activity,File []file, int pos,OnListenerImagenes listener,boolean borrar, List<PathCommet>listComentario, boolean showCommentFlag) {
		super(activity);
		imagen=file;
		posicion=pos;
		mActivity=activity;	
		limit=imagen.length;
		mListener=listener;
		eliminar=borrar;
		listPathComment=listComentario;
		listCommnetAnt=new ArrayList<String>();
		listPathAnt=new ArrayList<String>();
		listPathOriginal=new ArrayList<PathCommet>(listComentario);
		// Keep a copy of the original comments so they can be restored on exit
		for(PathCommet item:listPathComment){
			listCommnetAnt.add(item.getComment());
			listPathAnt.add(item.getPathImage());
		}
		showComment=showCommentFlag;
		imagenDelete=false;
	   	// Alpha 130 of 255 gives a black backdrop at about 51% opacity.
	   	Drawable d = new ColorDrawable(Color.BLACK);
        d.setAlpha(130);
        this.getWindow().setBackgroundDrawable(d);
		
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		setCanceledOnTouchOutside(false);
		
		// The no-title feature is requested before setContentView, because Android rejects feature
		// requests once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(getview());
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The original comments are written back before the dialog is cancelled; the key is still
		// passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			restaurarComentarios();
			cancel();
		}
		return super.onKeyDown(keyCode, event);                            
	}
	public ViewGroup getview(){
		LayoutInflater inflater =(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout=(ViewGroup)inflater.inflate(R.layout.dialog_imagen,null);
		foto=(TouchImageViewNew)layout.findViewById(R.id.imgPortadaDI);
		adelante=(ImageView)layout.findViewById(R.id.btnSiguienteDI);
		atras=(ImageView)layout.findViewById(R.id.btnAtrasDI);
		salir=(ImageView)layout.findViewById(R.id.imBackDI);
		borrar=(ImageView)layout.findViewById(R.id.imEliminarDI);
		seeComment=(ImageView)layout.findViewById(R.id.imgShowAllCommentDI);
		fieldComment=(LinearLayout)layout.findViewById(R.id.lnlFieldCommentDI);
		edtCommnet =(EditText) layout.findViewById(R.id.edtCommentDI);
		// The first image shown is the one at pos, so pos must be a valid index.
		bp = BitmapFactory.decodeFile(imagen[posicion].getAbsolutePath());
		foto.setImageBitmap(bp);
		btnEfectuarCambios=(Button)layout.findViewById(R.id.btnEfectuarCambiosDI);
		
		if (showComment) {
			fieldComment.setVisibility(View.VISIBLE);
			edtCommnet.setText(listPathComment.get(posicion).getComment());
		} else {
			fieldComment.setVisibility(View.GONE);
		}
		// Without delete rights the dialog is read-only: no delete, no apply, comment not
		// editable.
		if(!eliminar){
			borrar.setVisibility(View.GONE);
			btnEfectuarCambios.setVisibility(View.GONE);
			edtCommnet.setEnabled(false);
		}
		
		adelante.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Increment first, then roll back if out of range. Example: limit 3, posicion 2
				// goes to 3, fails the check and returns to 2. The comment of the image being left
				// (posicion-1) is saved before the next one's is loaded.
				posicion++;
				if (posicion < limit) {
					bp = BitmapFactory.decodeFile(imagen[posicion]
							.getAbsolutePath());
					foto.setImageBitmap(bp);
					if (showComment)
						listPathComment.get(posicion-1).setComment(edtCommnet.getText().toString());
					if (showComment)
						edtCommnet.setText(listPathComment.get(posicion).getComment());
						
						
				}else{
					--posicion;
				}

			}
			
		});
		atras.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mirror of "next": at index 0 the decrement is undone, and the text is saved into
				// posicion+1, the image being left.
				posicion--;
				if (posicion >= 0) {
					bp = BitmapFactory.decodeFile(imagen[posicion]
							.getAbsolutePath());
					if (showComment)
						listPathComment.get(posicion + 1).setComment(edtCommnet.getText().toString());
					foto.setImageBitmap(bp);
					if (showComment)
						edtCommnet.setText(listPathComment.get(posicion).getComment());
				}else{
					++posicion;
			
				}
				
	
			}
		});
		
		btnEfectuarCambios.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Saves the text being edited into the current entry. The updated arrays are
				// reported only if a deletion happened; otherwise the dialog just asks to close.
				if (posicion >= 0 && listPathComment.size() != 0)
				listPathComment.get(posicion).setComment(edtCommnet.getText().toString());
				if(imagenDelete)
				mListener.onImagenesActuales(imagen,listPathComment,true);
				else
				mListener.onCerrar(false);
			}
		});
		
		borrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Marks a deletion so that "apply" later reports the reduced arrays.
				imagenDelete = true;
				borrarImagen(posicion);
			}
		});
		
		salir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e("CErrar","OK");
				// After restoring the comment objects, empties whatever list listPathComment now
				// refers to and refills it with new PathCommet objects built from the copied
				// comments and paths.
				restaurarComentarios();
				
				int count=0;
				// The size is read once before removing, because the list shrinks as index 0 is
				// removed on each pass.
				int limit=listPathComment.size();	
				
					for(int i=0;i<limit;i++){
						 listPathComment.remove(0);
					}
				
				Log.e("listPathComment",String.valueOf(listPathComment.size()));
				// Restore the original comments, discarding any edits
				for(String commnet:listCommnetAnt)
				{
					PathCommet pathCommet = new PathCommet();
					pathCommet.setComment(commnet);
					pathCommet.setPathImage(listPathAnt.get(count));
					listPathComment.add(pathCommet);
					++count;
				}
				
				mListener.onCerrar(false);
			}
		});
		
		return layout;
	}
	
	/**
	 * Drops index posi from both the files and the comments and shows the first remaining image.
	 * Example: 3 images, posi 1, so contar is 2 and indices 0 and 2 are kept. With a single image
	 * the else branch empties everything.
	 */
	public void borrarImagen(int posi){
		int contar=imagen.length-1;
		if(contar>0 && imagen.length != 1){
		List<PathCommet> tmp=new ArrayList<PathCommet>();
		nueva_imagen=new File[contar];
		int posicionT=0;
		for(int i=0;i<=contar;i++){
			if(posi!=i){
				nueva_imagen[posicionT]=imagen[i];
				tmp.add(listPathComment.get(i));
				posicionT++;
			}
		}
		imagen=new File[nueva_imagen.length];
		imagen=nueva_imagen;
		// listPathComment now points to a new list, so later edits no longer reach the caller's
		// list unless it is reported through onImagenesActuales.
		listPathComment=new ArrayList<PathCommet>();
		listPathComment=tmp;
		bp = BitmapFactory.decodeFile(imagen[0].getAbsolutePath());
		foto.setImageBitmap(bp);
		limit=imagen.length;
		posicion=0;
		edtCommnet.setText(listPathComment.get(0).getComment());
		}else{
			// Deleting the last image leaves empty arrays, clears the picture and hides the
			// comment editor.
			imagen=new File[0];
			listPathComment=new ArrayList<PathCommet>();
			limit=imagen.length;
			bp = null;
			foto.setImageBitmap(bp);
			edtCommnet.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the copied comments back by index into the original PathCommet objects that the
	 * caller still holds.
	 */
	private void restaurarComentarios(){
		for(int i=0;i<listPathOriginal.size();i++){
			listPathOriginal.get(i).setComment(listCommnetAnt.get(i));
		}
	}


}
