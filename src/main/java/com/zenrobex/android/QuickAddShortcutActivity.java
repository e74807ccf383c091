/*
 * Answers a launcher's request to create a shortcut. It builds a shortcut that opens
 * QuickAddActivity, returns it as this activity's result, and finishes without showing any screen.
 */
package com.zenrobex.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

public class QuickAddShortcutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent activityIntent = new Intent(this, QuickAddActivity.class);
        // A shortcut's intent must have an action set, or building the shortcut fails.
        activityIntent.setAction(Intent.ACTION_VIEW);

        // The fixed ID means every request describes the same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, "quick_add_shortcut")
            .setShortLabel("Quick Add")
            .setLongLabel("Quick Add to ZenroBex")
            .setIcon(IconCompat.createWithResource(this, R.drawable.ic_shortcut_add))
            .setIntent(activityIntent)
            .build();

        Intent resultIntent = ShortcutManagerCompat.createShortcutResultIntent(this, shortcut);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
