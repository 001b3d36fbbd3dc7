/*
 * Holds one equipment entry with four EditText fields for each of the SD and SR groups and a
 * separate problem-description field for the SR side. It also holds the ids of both sides and the
 * enviadoWS and guardado flags. It is a plain reference holder: each getter returns exactly what
 * its setter stored, and nothing checks values or call order.
 */
package com.zenlavia.solutionviva.utilequipo;

import android.widget.EditText;

public class EntTarCod {
    private EditText edtNumSD, edtImeiSD, edtSimSD, edtIdeSD;
    private EditText edtNumSR, edtImeiSR, edtSimSR, edtIdeSR;
    /**
     * Only the SR side has a description field; there is no SD counterpart.
     */
    private EditText edtDescripcionProblemaSR;
    /**
     * Both ids are 0 until their setters run.
     */
    private long idEquipoSR, idEquipoSD;
    /**
     * No constructor is declared, so both flags take Java's default of false. A fresh object
     * therefore starts in the same not-saved, not-sent state that EntEquipoLdGsm and EntItemCPE
     * set explicitly in their constructors.
     */
    private boolean enviadoWS, guardado;

    public EditText getEdtNumSD() {
        return edtNumSD;
    }

    public void setEdtNumSD(EditText edtNumSD) {
        this.edtNumSD = edtNumSD;
    }

    public EditText getEdtImeiSD() {
        return edtImeiSD;
    }

    public void setEdtImeiSD(EditText edtImeiSD) {
        this.edtImeiSD = edtImeiSD;
    }

    public EditText getEdtSimSD() {
        return edtSimSD;
    }

    public void setEdtSimSD(EditText edtSimSD) {
        this.edtSimSD = edtSimSD;
    }

    public EditText getEdtIdeSD() {
        return edtIdeSD;
    }

    public void setEdtIdeSD(EditText edtIdeSD) {
        this.edtIdeSD = edtIdeSD;
    }

    public EditText getEdtNumSR() {
        return edtNumSR;
    }

    public void setEdtNumSR(EditText edtNumSR) {
        this.edtNumSR = edtNumSR;
    }

    public EditText getEdtImeiSR() {
        return edtImeiSR;
    }

    public void setEdtImeiSR(EditText edtImeiSR) {
        this.edtImeiSR = edtImeiSR;
    }

    public EditText getEdtSimSR() {
        return edtSimSR;
    }

    public void setEdtSimSR(EditText edtSimSR) {
        this.edtSimSR = edtSimSR;
    }

    public EditText getEdtIdeSR() {
        return edtIdeSR;
    }

    public void setEdtIdeSR(EditText edtIdeSR) {
        this.edtIdeSR = edtIdeSR;
    }

    public EditText getEdtDescripcionProblemaSR() {
        return edtDescripcionProblemaSR;
    }

    public void setEdtDescripcionProblemaSR(EditText edtDescripcionProblemaSR) {
        this.edtDescripcionProblemaSR = edtDescripcionProblemaSR;
    }

    public long getIdEquipoSR() {
        return idEquipoSR;
    }

    public void setIdEquipoSR(long idEquipoSR) {
        this.idEquipoSR = idEquipoSR;
    }

    public long getIdEquipoSD() {
        return idEquipoSD;
    }

    public void setIdEquipoSD(long idEquipoSD) {
        this.idEquipoSD = idEquipoSD;
    }

    public boolean isEnviadoWS() {
        return enviadoWS;
    }

    /**
     * A plain assignment: marking an object sent does not touch guardado, so the two flags can be
     * set in any combination.
     */
    public void setEnviadoWS(boolean enviadoWS) {
        this.enviadoWS = enviadoWS;

    }

    public boolean isGuardado() {
        return guardado;
    }

    public void setGuardado(boolean guardado) {
        this.guardado = guardado;

    }

    @Override
    public String toString() {
        // Lists all thirteen fields, with the SR id printed before the SD id. Widgets appear
        // through their own toString, not their typed text.
        return "EntTarCod [edtNumSD=" + edtNumSD + ", edtImeiSD=" + edtImeiSD
                + ", edtSimSD=" + edtSimSD + ", edtIdeSD=" + edtIdeSD
                + ", edtNumSR=" + edtNumSR + ", edtImeiSR=" + edtImeiSR
                + ", edtSimSR=" + edtSimSR + ", edtIdeSR=" + edtIdeSR
                + ", edtDescripcionProblemaSR=" + edtDescripcionProblemaSR
                + ", idEquipoSR=" + idEquipoSR + ", idEquipoSD=" + idEquipoSD
                + ", enviadoWS=" + enviadoWS + ", guardado=" + guardado + "]";
    }
}
