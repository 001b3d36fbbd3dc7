/*
 * Decodes the image file at pathImage into a Bitmap and shows it in the ImageView, but only when
 * the file exists. If the file is missing, the view keeps whatever it showed before.
 */
package com.zenlavia.solutionviva.mod.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class UtilView {
	public static void loadImageView(String pathImage, String pathImageView, boolean isImage, ImageView imageView){
		File file = new File(pathImage);
		if (file.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(pathImage);
			imageView.setImageBitmap(bm);
		}
	}
}
