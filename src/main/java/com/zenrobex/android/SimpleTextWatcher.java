/*
 * Lets subclasses implement only onTextChanged by giving the other two TextWatcher callbacks empty
 * bodies.
 */
package com.zenrobex.android;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    abstract public void onTextChanged(CharSequence s, int start, int before, int count);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {};

    @Override
    public void afterTextChanged(Editable s) {}
}
