package com.zenlavia.solutionviva.util;

/**
 * Ruta de una foto del formulario con su comentario.
 */
public class PathCommet {

	private String pathImage;
	private String comment;

	public String getPathImage() {
		return pathImage;
	}

	public void setPathImage(String pathImage) {
		this.pathImage = pathImage;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
