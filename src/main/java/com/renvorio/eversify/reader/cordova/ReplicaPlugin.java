package com.renvorio.eversify.reader.cordova;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.renvorio.eversify.reader.R;
import com.renvorio.mupdf.custom.AgfaBitmapService;
import com.renvorio.mupdf.custom.AgfaPDFActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A Cordova Plugin that opens a PDF edition in AgfaPDFActivity and reports back once it is closed.
 */
public class ReplicaPlugin extends CordovaPlugin {

	static final String TAG = "ReplicaPlugin";

	// Bitmap service bound while the AgfaPDF Activity is open
	AgfaBitmapService mAgfaBitmapService;

	// Whether the bitmap service is bound
	boolean mAgfaBitmapServiceBound;

	/**
	 * Identifies the result of the PDF activity in onActivityResult. Results with other codes are
	 * ignored.
	 */
	static final int REQUEST_CODE = 6;

	// Connection for AgfaBitmapService
	private ServiceConnection mConnection = new ServiceConnection() {

	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {    	
	        mAgfaBitmapServiceBound = true;
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	      synchronized (this) {
	        mAgfaBitmapServiceBound = false;
	      }
	    }
	  };


	/**
	 * This is how execute works for Cordova Plugins
	 */
	@Override
  	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
	 	boolean result = true;

  	  	// A newer openPdf call replaces the stored callback, so only the latest caller is told
  	  	// when the PDF closes.
  	  	if ("openPdf".equals(action)) {
  	  		// Store the callback here, we're going to need it later
  	  		this.callbackContext = callbackContext;

	  	  	String uriStr = args.getString(0);
	  	  	String pdfJSONString = args.getString(1);
	  	  	int page_number = args.getInt(2);

	  	  	// The folder that contains the PDF
	  	  	String folderPath = null;

	  	  	// The folder is everything before the last slash. For example, "/data/ed/page.pdf"
	  	  	// gives "/data/ed".
	  	  	if (uriStr != null && uriStr.length() > 0) {
	  	  		int endIndex = uriStr.lastIndexOf("/");
	  	  		if (endIndex != -1) {
	  	  			folderPath = uriStr.substring(0, endIndex);
	  	  		}
	  	  	}

			File directory = new File(folderPath);

				// If edition.json cannot be read, this yields an empty or partial string rather
				// than an error.
				String edc_metaPath = folderPath + "/edition.json";
				String edc_metaFileData = getStringFromFilePath(edc_metaPath);

			// null when the folder is missing or the path is a URI
			String[] fileList = directory.list();
			// paths of the html files in the folder
			ArrayList<String> edcHTML = new ArrayList<String>();

			for (String fileName : fileList != null ? fileList : new String[0]) {
				Log.v(TAG, "fileName: " + fileName);
				// Only top-level .html entries are collected, as full paths. They come in the
				// order list() returns, which is unspecified.
				if (fileName.endsWith(".html")) {
					String edc_htmlFileString = folderPath + "/" + fileName;
						edcHTML.add(edc_htmlFileString);
				}
			}

	  	  	openPdf(uriStr, pdfJSONString, page_number, edc_metaFileData, edcHTML);
  	  	}
  	  	else {
	  	    result = false;
	  	}

      	return result;
  	}

	@SuppressLint("NewApi")
	void openPdf(String uriStr, String jsonInfo, int page_number, String edc_metaFileData, ArrayList<String> edcHTML){
	    cordova.getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		// Bind the AgfaBitmapService
	    Intent serviceIntent = new Intent(cordova.getActivity(), AgfaBitmapService.class);
	    // Bound before the activity starts and unbound in onActivityResult. BIND_AUTO_CREATE
	    // creates the service if it is not running.
	    cordova.getActivity().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

		Uri uri = Uri.parse(uriStr);
		
		Intent intent = new Intent(cordova.getActivity(), AgfaPDFActivity.class);

		intent.setAction(android.content.Intent.ACTION_VIEW);
		
		intent.setData(uri);
		intent.putExtra("page_number", page_number);
		intent.putExtra("pdf_json_spec", jsonInfo);
    		intent.putExtra("edition_json", edc_metaFileData);
		intent.putStringArrayListExtra("edc_html_files", edcHTML);

		// Routes the started activity's result to this plugin's onActivityResult.
		cordova.setActivityResultCallback(this);


		// ActivityOptions and the three-argument startActivityForResult exist from API 16. Earlier
		// versions fall back to overridePendingTransition.
		if(Build.VERSION.SDK_INT >= 16) {

			Bundle transitionBundle = ActivityOptions.makeCustomAnimation(cordova.getActivity().getApplicationContext(), R.anim.slide_up_in, R.anim.slide_up_out).toBundle();

			cordova.getActivity().startActivityForResult(intent, REQUEST_CODE, transitionBundle);

		} else {
			// Check the SDK version and if pre-16 then use the old method
			cordova.getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
			cordova.getActivity().startActivityForResult(intent, REQUEST_CODE);

		}

	}


	/**
	* Kept from execute so that onActivityResult can report back when the PDF is closed
	*/
	private CallbackContext callbackContext;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE == requestCode) {
			// Unbind the bitmap service
			try {
				// unbindService throws IllegalArgumentException for a connection that is not
				// bound. It is caught so the callback below still fires.
				if (this.cordova != null && mConnection != null) {
		    			this.cordova.getActivity().unbindService(mConnection);
				}
			}
			catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}

			// Removes the transition after returning from the PDF
			cordova.getActivity().overridePendingTransition(0,0);

			// The callback is answered once and then cleared, so a repeated result sends nothing.
			// OK is sent whatever the resultCode.
			if (this.callbackContext != null) {
				PluginResult result = new PluginResult(PluginResult.Status.OK);
				callbackContext.sendPluginResult(result);
				this.callbackContext = null;
			}

		}
	}


	/**
	 * Reads the contents from a filePath
	 * @param  filePath the filepath to a file stored on the device
	 * @return the file contents with line breaks removed, or what was read before an error
	 */
	final String getStringFromFilePath(String filePath) {
		// use a BufferedReader as well with an InputStream
		File fl = new File(filePath);

		// readLine strips line terminators, so lines are joined with no separator. Lines "a" and
		// "b" become "ab".
		StringBuilder sB = new StringBuilder();

		String line;

		FileInputStream fIS = null;
		BufferedReader br = null;

		try {
			fIS = new FileInputStream(fl);
			br = new BufferedReader(new InputStreamReader(fIS));

			while ((line = br.readLine()) != null) {
				sB.append(line);
			}

			br.close();
			fIS.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Closing an already closed reader or stream has no effect. This covers the error paths
		// that left them open.
		if (br != null) {
			try {
				br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		if (fIS != null) {
			try {
				fIS.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return sB.toString();
	}

} // ReplicaPlugin
