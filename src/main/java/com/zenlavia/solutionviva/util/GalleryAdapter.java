/*
 * Feeds an array of image files to a Gallery, one square thumbnail per file; each item is the File
 * itself and its id is its position. getView sizes each cell to 100 dp and gets its bitmap from
 * miniatura, which downsamples while decoding so the full photo is never held in memory.
 */
package com.zenlavia.solutionviva.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

/**
 * Adaptador de las galerias de fotos de los formularios: una miniatura por archivo.
 */
@SuppressWarnings("deprecation")
public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private File[] imagenes;

	public GalleryAdapter(Context context, File[] imagenes) {
		this.context = context;
		this.imagenes = imagenes;
	}

	@Override
	public int getCount() {
		return imagenes.length;
	}

	@Override
	public Object getItem(int position) {
		return imagenes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imagen = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// 100 dp in pixels, for example 300 on a density-3 screen; the same value is the minimum
		// side passed to miniatura.
		int lado = (int) (100 * context.getResources().getDisplayMetrics().density);
		imagen.setLayoutParams(new Gallery.LayoutParams(lado, lado));
		imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imagen.setImageBitmap(miniatura(imagenes[position].getAbsolutePath(), lado));
		return imagen;
	}

	/**
	 * La foto reducida (en potencias de 2) a no menos del lado pedido, para no cargarla entera.
	 */
	private static Bitmap miniatura(String ruta, int lado) {
		BitmapFactory.Options opciones = new BitmapFactory.Options();
		// First pass fills only outWidth and outHeight, so the sample size can be chosen before
		// any pixels are decoded.
		opciones.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(ruta, opciones);
		int muestra = 1;
		// Doubles the sample while both halved sides still reach lado. For a 4000x3000 photo and
		// lado 300 it stops at 8 (500x375), because 16 would give 187 in height.
		while (opciones.outWidth / (muestra * 2) >= lado && opciones.outHeight / (muestra * 2) >= lado) {
			muestra *= 2;
		}
		opciones.inJustDecodeBounds = false;
		opciones.inSampleSize = muestra;
		return BitmapFactory.decodeFile(ruta, opciones);
	}

}
