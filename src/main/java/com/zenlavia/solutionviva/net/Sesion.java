/*
 * Opens the login dialog over an activity, keeping the most recent dialog in a static field.
 */
package com.zenlavia.solutionviva.net;

import android.app.Activity;

import com.zenlavia.solutionviva.dialog.DialogIniciarSesion;

public class Sesion {

    private static DialogIniciarSesion dlgIniciarSesion;

    public static void IniciarSesion(Activity mActivity) {

        dlgIniciarSesion = new DialogIniciarSesion(mActivity);
        dlgIniciarSesion.show();
    }

}
