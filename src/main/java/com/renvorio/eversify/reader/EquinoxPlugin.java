/*
 * Gives the web layer device facts and native screens. initialize measures the display once,
 * corrects the density for a few models, and stores a device class in deviceId. getStartupInfo
 * later reports that class together with the current rotation. The other actions start activities
 * for video, the internal browser, email or a tweet, toggle the soft keyboard, or show a settings
 * screen whose result returns through the saved callback.
 */
package com.renvorio.eversify.reader;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class EquinoxPlugin extends CordovaPlugin {
  private static final String ACTION_GET_STARTUP_INFO = "getStartupInfo";
  private static final String ACTION_PLAY_VIDEO = "playVideo";
  private static final String ACTION_SHOW_KEYBOARD = "showKeyboard";
  private static final String ACTION_HIDE_KEYBOARD = "hideKeyboard";
  private static final String ACTION_OPEN_INTERNAL_BROWSER = "openInternalBrowser";
  private static final String ACTION_TWEET = "tweet";
  
  private static final String TAG = "equinox";
  
  
  /**
   * Device class sent by getStartupInfo: 2, 5 or 4, set once in initialize from the diagonal size.
   */
  private int deviceId;
  
  
  @Override
  public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
    super.initialize(cordova, webView);
    
    final Activity activity = cordova.getActivity();
    
    /* Gather and log device information */
    DisplayMetrics displayMetrics = new DisplayMetrics();
    Display display = activity.getWindowManager().getDefaultDisplay();
    display.getMetrics(displayMetrics);
    
    // Some devices report inaccurate density values; these are corrected below.
    float xdpi = displayMetrics.xdpi;
    float ydpi = displayMetrics.ydpi;
    
    // Logs the densities as reported, before any override below.
    String deviceInfo = String.format(Build.MODEL + " Display Properties: width=%d height=%d xdpi=%.2f ydpi=%.2f",
        displayMetrics.widthPixels,
        displayMetrics.heightPixels,
        displayMetrics.xdpi,
        displayMetrics.ydpi);
    
    Log.d(TAG, deviceInfo);

    // Matching model strings get fixed densities; the last model is overridden only when either
    // axis reads below 250.
    if (Build.MODEL.equals("MB860")) {
      xdpi = ydpi = 275;

      Log.d(TAG, "This is Motorola Atrix. Overriding resolution reported by device with " + xdpi);
    } else if (Build.MODEL.equals("A955") || Build.MODEL.equals("A956")) {
      xdpi = ydpi = 265;
      
      Log.d(TAG, "This is Motorola Droid 2. Overriding resolution reported by device with " + xdpi);
    } else if (Build.MODEL.equals("SPH-L710")) {
      // Only override xdpi and ydpi if they are not correctly reported.
      if (xdpi < 250 || ydpi < 250) {
        xdpi = ydpi = 306;
        Log.d(TAG, "Overriding wrong density reported by device with " + xdpi);
      }
    }
    
    double diagonalDisplaySize = getDiagonalScreenSize(displayMetrics.widthPixels, xdpi, displayMetrics.heightPixels, ydpi);
    Log.d(TAG, String.format("Dialgonal display size is %.2f inches.", diagonalDisplaySize));
    
    // Example: 1280 by 800 pixels at 160 dpi is 8 by 5 inches, a diagonal near 9.43, so deviceId
    // becomes 2; exactly 9 or 6 falls into the lower class.
    if (diagonalDisplaySize > 9) {
      deviceId = 2; // large tablet
      Log.d(TAG, "This device is a large tablet.");
    } else if (diagonalDisplaySize > 6) {
      deviceId = 5; // medium tablet
      Log.d(TAG, "This device is a medium tablet.");
    } else {
      deviceId = 4; // phone
      Log.d(TAG, "This device is a phone.");
    }
  }


  /**
   * Divides pixels by dots per inch on each axis and applies Pythagoras; the division is float, so
   * a density of 0 gives infinity, not an exception.
   */
  private double getDiagonalScreenSize(int widthPixels, float xdpi, int heightPixels, float ydpi) {
    float widthInches = widthPixels / xdpi;
    float heightInches = heightPixels / ydpi;
    return Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
  }
  
  
  /**
   * Where R.bool.large_screen is true the settings appear as a dialog; otherwise the fragment
   * fills android.R.id.content and joins the back stack so Back closes it. Saving returns the
   * settings and cancelling returns false, both as OK on the same callback.
   */
  private void showSettingsDialog(JSONObject settings, final CallbackContext callbackContext) {
    FragmentManager fm = cordova.getActivity().getFragmentManager();
    SettingsDialog settingsFragment = new SettingsDialog();
    settingsFragment.setSettings(settings);
    settingsFragment.setSettingsDialogDismissedListener(new SettingsDialog.SettingsDialogDismissedListener() {
      @Override
      public void onSettingsSaved(JSONObject settings) {
        callbackContext.success(settings);
      }
      
      @Override
      public void onCancelled() {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
      }
    });
    
    boolean largeScreen = cordova.getActivity().getResources().getBoolean(R.bool.large_screen);
    if (largeScreen) {
      settingsFragment.show(fm, "fragment_settings");
    } else {
      FragmentTransaction transaction = fm.beginTransaction();
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.add(android.R.id.content, settingsFragment).addToBackStack(null).commit();
    }
  }
  
  
  /**
   * Every handled action except showSettings answers the callback right away; showSettings answers
   * when its screen is dismissed. Unknown actions return false.
   */
  @Override
  public boolean execute(String action,
                         CordovaArgs args,
                         CallbackContext callbackContext)
        throws JSONException {
    boolean handled = true;
    Log.d(TAG, String.format("Executing action \"%s\"", action));
    
    if (ACTION_GET_STARTUP_INFO.equals(action)) {
      // Send device info created in initialize method
      Display display = cordova.getActivity().getWindowManager().getDefaultDisplay();
      int orientationId = display.getRotation();
      int currentOrientation = 0;
      
      // Maps rotation constants 1, 2 and 3 to 90, 180 and 270 degrees; anything else stays 0.
      if (orientationId == 1) {
        currentOrientation = 90;
      } else if (orientationId == 2) {
        currentOrientation = 180;
      } else if (orientationId == 3) {
        currentOrientation = 270;
      }
      
      boolean displayIsLandscape = display.getWidth() > display.getHeight();
      // The natural orientation is portrait when the shape disagrees with the rotation. Example:
      // landscape at 90 degrees gives true XOR false, so portrait; landscape at 0 degrees gives
      // false.
      boolean naturalOrientationIsPortrait = displayIsLandscape ^ (currentOrientation % 180 == 0);
      
      Log.d(TAG, "naturalOrientationIsPortrait: " + naturalOrientationIsPortrait);
      Log.d(TAG, "currentOrientation: " + currentOrientation);
      
      JSONObject message = new JSONObject();
      message.put("deviceId", deviceId);
      message.put("naturalOrientationIsPortrait", naturalOrientationIsPortrait);
      message.put("currentOrientation", currentOrientation);
      message.put("twitterSupported", true);
      message.put("androidSdkVersion", Build.VERSION.SDK_INT);
      callbackContext.success(message);
    } else if (ACTION_PLAY_VIDEO.equals(action)) {
      String src = args.getString(0);
      Log.d(TAG, "Playing video file " + src);
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(src), cordova.getActivity(), VideoPlayerActivity.class);
      cordova.getActivity().startActivity(intent);
      callbackContext.success();
    } else if (ACTION_TWEET.equals(action)) {
      String status = args.getString(0);
      // Encoding keeps spaces and ampersands in the text from breaking the query string.
      status = Uri.encode(status);
      String tweetUrl = "https://twitter.com/intent/tweet?text=" + status;
      
      // If there is a URL parameter use that as well. 
      String url = args.isNull(1) ? null : args.optString(1);
      if (url != null) {
        url = Uri.encode(url);
        tweetUrl += "&url=" + url;
      }
      
      Uri uri = Uri.parse(tweetUrl);
      cordova.getActivity().startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
      
      callbackContext.success();
    } else if ("showSettings".equals(action)) {
      JSONObject settings = args.getJSONObject(0);
      showSettingsDialog(settings, callbackContext);
    } else if (ACTION_SHOW_KEYBOARD.equals(action)) {
      InputMethodManager mgr = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      mgr.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
      callbackContext.success();
    } else if (ACTION_HIDE_KEYBOARD.equals(action)) {
      InputMethodManager mgr = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      mgr.hideSoftInputFromWindow(webView.getWindowToken(), 0);
      callbackContext.success();
    } else if (ACTION_OPEN_INTERNAL_BROWSER.equals(action)) {
      String url = args.getString(0);

      if(url != null) {
        Log.d(TAG, "ACTION_OPEN_INTERNAL_BROWSER with url: " + url);

        if(url.toLowerCase().startsWith("mailto:")) {
          // Everything after the last "mailto:" becomes the single recipient; "MAILTO:someone"
          // yields "someone", since the lowercased copy has the same length.
          String mailTo = url.substring(url.toLowerCase().lastIndexOf("mailto:") + 7);
          Log.d(TAG, "Sending email intent with url: " + mailTo);
          
          final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
          emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          emailIntent.setType("vnd.android.cursor.item/email");
          emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailTo });
          cordova.getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
        } else {
          // PDF links open through a hosted viewer, the original url encoded as its parameter,
          // instead of loading directly.
          if (url.toLowerCase().endsWith(".pdf")) {
            url = Uri.encode(url);
            url = "https://docs.google.com/gview?embedded=true&url=" + url;
          }
          
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), cordova.getActivity(), InternalBrowserActivity.class);
          cordova.getActivity().startActivity(intent);
        }
      }
    
      // Success is sent even when the url was null and nothing opened.
      callbackContext.success();
    } else {
      handled = false;
    }

    return handled;
  }

}
