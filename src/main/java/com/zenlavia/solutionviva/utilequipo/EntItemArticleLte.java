/*
 * Holds the widgets of one article item (three labels, two editable fields, a check box and a
 * count label) plus the article's numeric id. Code that builds a list of such items can then reach
 * every control of a given item through one object. It only stores and returns references, with no
 * validation or text handling.
 */
package com.zenlavia.solutionviva.utilequipo;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class EntItemArticleLte {

    private TextView textViewTitle;
    private TextView textViewCode;
    private TextView textViewSerial;
    private EditText editTextObservation;
    /**
     * This EditText is kept apart from the observation field, and nothing here links its content
     * to textViewSerial or checkBoxSerial.
     */
    private EditText editTextVerifySerial;
    /**
     * As a primitive long it is 0 until set, so the class cannot tell an unset id from an id of 0.
     */
    private long idArticleLte;
    private CheckBox checkBoxSerial;
    private TextView textViewObservationCount;

    /**
     * Every widget field stays null until its setter runs, so a getter called before that returns
     * null.
     */
    public EntItemArticleLte() {

    }

    public EditText getEditTextVerifySerial() {
        return editTextVerifySerial;
    }

    public void setEditTextVerifySerial(EditText editTextVerifySerial) {
        this.editTextVerifySerial = editTextVerifySerial;
    }

    public TextView getTextViewTitle() {
        return textViewTitle;
    }

    public void setTextViewTitle(TextView textViewTitle) {
        this.textViewTitle = textViewTitle;
    }

    public TextView getTextViewCode() {
        return textViewCode;
    }

    public void setTextViewCode(TextView textViewCode) {
        this.textViewCode = textViewCode;
    }

    public TextView getTextViewSerial() {
        return textViewSerial;
    }

    public void setTextViewSerial(TextView textViewSerial) {
        this.textViewSerial = textViewSerial;
    }

    public EditText getEditTextObservation() {
        return editTextObservation;
    }

    public void setEditTextObservation(EditText editTextObservation) {
        this.editTextObservation = editTextObservation;
    }

    public long getIdArticleLte() {
        return idArticleLte;
    }

    public void setIdArticleLte(long idArticleLte) {
        this.idArticleLte = idArticleLte;
    }

    public CheckBox getCheckBoxSerial() {
        return checkBoxSerial;
    }

    public void setCheckBoxSerial(CheckBox checkBoxSerial) {
        this.checkBoxSerial = checkBoxSerial;
    }

    public TextView getTextViewObservationCount() {
        return textViewObservationCount;
    }

    public void setTextViewObservationCount(TextView textViewObservationCount) {
        this.textViewObservationCount = textViewObservationCount;
    }
}
