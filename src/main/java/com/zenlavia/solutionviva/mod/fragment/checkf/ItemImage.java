package com.zenlavia.solutionviva.mod.fragment.checkf;

import android.widget.ImageView;

/**
 * Imagen con titulo del formulario de verificacion: su ruta, la vista que la muestra y su tipo.
 */
public class ItemImage {

	private String title;
	private String pathImage;
	private ImageView imageView;
	private EnumImageCheck enumImageCheck;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPathImage() {
		return pathImage;
	}

	public void setPathImage(String pathImage) {
		this.pathImage = pathImage;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public EnumImageCheck getEnumImageCheck() {
		return enumImageCheck;
	}

	public void setEnumImageCheck(EnumImageCheck enumImageCheck) {
		this.enumImageCheck = enumImageCheck;
	}

}
