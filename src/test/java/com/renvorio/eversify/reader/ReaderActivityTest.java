package com.renvorio.eversify.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.webkit.WebView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    @Test
    public void launcherLoadsTheLaunchPageOfConfigXml() {
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebView appView = (WebView) activity.findViewById(100);
        assertEquals("file:///android_asset/www/index.html", shadowOf(appView).getLastLoadedUrl());
    }

    @Test
    public void localeOfOneOrTwoPartsIsAppliedAndBlankKeepsTheSystemLocale() {
        assertEquals(new Locale("de"), localeAfterStart("de"));
        assertEquals(new Locale("fr", "CA"), localeAfterStart("fr_CA"));
        assertEquals(new Locale("en", "GB"), localeAfterStart("en-GB"));
        Locale system = RuntimeEnvironment.getApplication().getResources().getConfiguration().locale;
        assertEquals(system, localeAfterStart(" "));
    }

    /** Starts the application with the given value in place of R.string.locale. */
    private static Locale localeAfterStart(final String localeValue) {
        Resources base = RuntimeEnvironment.getApplication().getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.locale ? localeValue : super.getString(id);
            }
        };
        EversifyApplication application = new EversifyApplication() {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        application.onCreate();
        return resources.getConfiguration().locale;
    }
}
