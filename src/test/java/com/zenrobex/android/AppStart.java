package com.zenrobex.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here, Robolectric: each screen launched the way Android launches it,
 * printing what it shows. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that Android's package manager resolves for the intent. */
    private <T extends android.app.Activity> T launch(Class<T> screen, Intent intent) {
        String resolved = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(screen.getName(), resolved);
        return Robolectric.buildActivity(screen, intent.setClassName(app, resolved)).setup().get();
    }

    @Test
    public void start() {
        Await.webViewPackage();
        MainActivity main = launch(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("MainActivity: Capacitor bridge at " + main.getBridge().getAppUrl()
                + ", plugin Http " + (main.getBridge().getPlugin("Http") != null ? "registered" : "missing"));

        // The web app stores the session key here once signed in.
        app.getSharedPreferences("wf.share", Context.MODE_PRIVATE).edit()
                .putString("sid", "session-from-the-web-app").commit();
        ShareActivity share = launch(ShareActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Call Ann\nabout the trip"));
        System.out.println("ShareActivity: " + ((TextView) share.findViewById(R.id.tv_header_title)).getText()
                + " / text: " + ((TextView) share.findViewById(R.id.et_text_input)).getText());

        QuickAddActivity quickAdd = launch(QuickAddActivity.class, new Intent(Intent.ACTION_VIEW)
                .setClassName(app, QuickAddActivity.class.getName()));
        System.out.println("QuickAddActivity: input focused "
                + quickAdd.findViewById(R.id.quick_add_input).isFocused()
                + ", hint: " + ((TextView) quickAdd.findViewById(R.id.quick_add_input)).getHint());
    }
}
