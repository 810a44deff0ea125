/*
 * Finds the activity that the manifest marks as launcher for the app's own package, starts it
 * through Robolectric's full setup, and lets its posted work run. It then prints the application
 * class, the launcher activity, the locale, every Cordova plugin entry, and the URL last loaded
 * into the activity's web view. It checks nothing, so it passes unless a step throws.
 */
package de.evrador.eversify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.apache.cordova.Config;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as Android does: the manifest's application class, then the
 * activity that the manifest names as launcher; prints what it shows. Not part of the test suite:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        // A MAIN/LAUNCHER intent limited to this package resolves to the launcher activity. If the
        // manifest has none, resolveActivity returns null and the next line throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and making it visible, as a
        // real launch does.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Idling runs work the activity posted during startup, so that the page load is recorded
        // before it is printed.
        ShadowLooper.idleMainLooper();

        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("launcher activity: " + activityClass.getName());
        System.out.println("locale: " + activity.getResources().getConfiguration().locale);
        for (PluginEntry entry : Config.getPluginEntries()) {
            System.out.println("plugin: " + entry.service + " -> " + entry.pluginClass);
        }
        // The web view is looked up by id 100, the same id PageBridge uses for the Cordova web
        // view.
        WebView webView = (WebView) activity.findViewById(100);
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
