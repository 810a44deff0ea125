/*
 * Applies the locale named by the R.string.locale resource to the app's resources before the rest
 * of startup runs.
 */
package com.renvorio.eversify.reader;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Locale;

public class EversifyApplication extends Application {
  private static final String TAG = "EversifyApplication";
  
  @Override
  public void onCreate() {
    Locale locale = null;
    String localeString = getResources().getString(R.string.locale);
    Log.d(TAG, "Locale string resource: " + localeString);
    
    // Splits on "_" or "-": "pt_BR" gives Locale("pt", "BR"), "en" gives Locale("en"); blank text
    // or three or more parts keeps the default.
    if(!StringUtils.isBlank(localeString)) {
      String parts[] = localeString.split("[_-]");
      
      if(parts.length == 1) {
        locale = new Locale(parts[0]);
      } else if(parts.length == 2) {
        locale = new Locale(parts[0], parts[1]);
      }
    }
    
    if(locale != null) {
      Configuration config = new Configuration();
      Log.d(TAG, "Overriding Application default locale with: " + locale.toString());
      config.locale = locale;
      getResources().updateConfiguration(config, null);
    }
    
    super.onCreate();
  }
}
