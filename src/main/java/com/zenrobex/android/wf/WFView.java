/*
 * Inflates the share screen's view binding, makes its root the activity's content view, and
 * returns the binding so callers can reach its views.
 */
package com.zenrobex.android.wf;

import android.app.Activity;

import com.zenrobex.android.databinding.ActivityShareBinding;

public class WFView {

    private WFView() {
    }

    public static ActivityShareBinding bind(Activity act) {
        ActivityShareBinding binding = ActivityShareBinding.inflate(act.getLayoutInflater());
        act.setContentView(binding.getRoot());
        return binding;
    }
}
