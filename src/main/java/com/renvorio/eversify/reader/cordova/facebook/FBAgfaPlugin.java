/*
 * Bridges JavaScript calls from a Cordova web view to the Facebook Android SDK. execute maps an
 * action name to login, logout, a feed dialog post, an installed-app check or a key hash log.
 * Login and wallPost touch SDK UI, so they are posted to the activity's UI thread; the other
 * actions run on the calling thread and answer at once. The plugin registers itself for activity
 * results on every call, so onActivityResult can pass the login activity's result into the active
 * Session, which completes an interactive login. Login, logout and both post methods all work
 * through the single active Session kept by the SDK.
 */
package com.renvorio.eversify.reader.cordova.facebook;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements access to Facebook
 * 
 */
public class FBAgfaPlugin extends CordovaPlugin {

	final static String TAG = "FBAgfaPlugin";

	public FBAgfaPlugin() {
	}

	/**
	 * Implements Java interface for Facebook
	 * 
	 * @param action
	 *            The actions: "login": opens a session "logout": clears session
	 *            data "wallPost", "isFBAppInstalled", "fbLogHash"
	 * @param args
	 *            JSONArray of arguments for the actions.
	 * @param callbackContext
	 *            The callback id used when calling back into JavaScript.
	 * @return True if the action returned okay
	 * @throws JSONException
	 */
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// Stays true for every recognised action; returning false lets Cordova report that this
		// plugin does not handle the action.
		boolean actionFound = true;

		// Receive activity results so they can be passed on to the Facebook session
		cordova.setActivityResultCallback(this);

		// Try to find the behavior
		if ("login".equals(action)) {
			// The login runs later on the UI thread, so execute returns true before the session
			// opens; the outcome reaches JavaScript only through the status callback in login.
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					login(args, callbackContext);
				}
			});

		} else if ("logout".equals(action)) {
			logout();
			callbackContext.success();

		} else if ("wallPost".equals(action)) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
		            try {
		                // Expects args[0] to be an object with string keys name, caption, link and
		                // description; getString throws when any key is missing, and that is
		                // reported as an error instead of opening the dialog.
		                JSONObject jsonObject = (JSONObject) args.get(0);
			            String name = jsonObject.getString("name");
			            String caption = jsonObject.getString("caption");
			            String link = jsonObject.getString("link");
			            // No picture comes from JavaScript, so wallPost never puts a picture
			            // parameter into the dialog.
			            String link_to_image = null;
			            String description = jsonObject.getString("description");
					    wallPost(name, caption, link, link_to_image, description, callbackContext);
					} catch (JSONException e) {
						callbackContext.error("JSONException: " + e);
					}
				}
			});
 
		} else if ("isFBAppInstalled".equals(action)) {
            try {
                List<PackageInfo> packageInfos = cordova.getActivity().getPackageManager().getInstalledPackages(0);
                Log.v(TAG, "packageInfos: " + packageInfos);
            	// getApplicationInfo throws NameNotFoundException when the package is not
            	// installed, so success is reported only if this lookup returns normally.
            	cordova.getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            	callbackContext.success();
            } catch (PackageManager.NameNotFoundException e) {
            	callbackContext.error("Package not found: " + e.getMessage());
            }

		} else if ("fbLogHash".equals(action)) {
			fbLogHash();
			
		} else {	// Unknown action
			actionFound = false;	// Even though this behavior isn't found here, it might be found in another plugin
		}

		return actionFound;
	}

	/**
	 * Opens the active Facebook session, or reuses it, and lets the SDK show its login UI; the
	 * args array is not read. The status callback can run several times as the session moves
	 * through states, and only the opened and closed states answer JavaScript, while intermediate
	 * states are ignored.
	 */
	void login(JSONArray fbJSONArray, final CallbackContext callbackContext) {
		boolean isMainThread = (Looper.getMainLooper().getThread() == Thread.currentThread());
		Log.v(TAG, "current thread: " + Thread.currentThread() + ", isMainThread: " + isMainThread);
		
		try {
			Session.openActiveSession(cordova.getActivity(), true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {			// If open succeeded
						callbackContext.success();
					} else if (session.isClosed()) {	// If it failed (which includes user denied permissions)
						callbackContext.error("Closed");
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Facebook login error.", e);
		}
	}

	/**
	 * Clears the cached token as well as closing the session, so the next login must authenticate
	 * again; nothing happens when there is no session or it is already closed.
	 */
	void logout() {
		boolean isMainThread = (Looper.getMainLooper().getThread() == Thread.currentThread());
		Log.v(TAG, "current thread: " + Thread.currentThread() + ", isMainThread: " + isMainThread);
		
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}
	
    /**
     * Builds the feed dialog parameters from the non-null arguments, mapping link_to_image to the
     * "picture" key, and shows the dialog over the current activity with the active session.
     * Success or error is reported only when the dialog completes, not when this method returns.
     */
    void wallPost(String name, String caption, 
        String link, String link_to_image, String description, final CallbackContext callbackContext){
		boolean isMainThread = (Looper.getMainLooper().getThread() == Thread.currentThread());
		Log.v(TAG, "current thread: " + Thread.currentThread() + ", isMainThread: " + isMainThread);

        Bundle postParameter = new Bundle();
        if (name != null) {
        	postParameter.putString("name", name);
        }
        if (caption != null) {
        	postParameter.putString("caption", caption);
        }
        if (link != null) {
        	postParameter.putString("link", link);
        }
        if (link_to_image != null) {
        	postParameter.putString("picture", link_to_image);
        }
        if (description != null) {
        	postParameter.putString("description", description);
        }
         
        WebDialog.OnCompleteListener completeListener = new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // A null error means the dialog finished normally; any FacebookException is sent
                // to JavaScript as its text.
                if(error == null)
                {
                	callbackContext.success();
                }
                else {
                	callbackContext.error("FacebookException: " + error);
                }
            }
        };
 
        try {
            WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(cordova.getActivity(),
                    Session.getActiveSession(),
                    postParameter))
                .setOnCompleteListener(completeListener)
                .build();
            feedDialog.show();
        } catch (FacebookException e) {	// no open session
        	callbackContext.error("FacebookException: " + e);
        }
    }

    /**
     * Posts your contents to the user's feed with a Graph API request and
     * shows the result in a toast.
     * 
     * @param name
     * @param caption
     * @param link
     * @param link_to_image
     * @param description
     */
    void wallPostJS(String name, String caption,
		    String link, String link_to_image, String description, final CallbackContext callbackContext){
        // Uses the same null-skipping parameter mapping as wallPost, but sends the values straight
        // to the Graph "feed" edge as a POST with the active session, with no dialog.
        Bundle postParameter = new Bundle();
        if (name != null) {
        	postParameter.putString("name", name);
        }
        if (caption != null) {
        	postParameter.putString("caption", caption);
        }
        if (link != null) {
        	postParameter.putString("link", link);
        }
        if (link_to_image != null) {
        	postParameter.putString("picture", link_to_image);
        }
        if (description != null) {
        	postParameter.putString("description", description);
        } 

        //Creating a facebook request and call back
        Request.Callback graphCallback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // Reads the new post's id from the response body; if the id is absent, the JSON
                // error is only logged and postId stays null.
                JSONObject graphResponse = response
                                           .getGraphObject()
                                           .getInnerJSONObject();
                String postId = null;
                try {
                    postId = graphResponse.getString("id");
                } catch (JSONException e) {
                    Log.i(TAG,
                        "JSON error "+ e.getMessage());
                }
                FacebookRequestError error = response.getError();
                // A request error shows its message in a short toast; otherwise the post id is
                // shown in a long toast.
                if (error != null) {
                    Toast.makeText(cordova.getActivity()
                         .getApplicationContext(),
                         error.getErrorMessage(),
                         Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(cordova.getActivity()
                             .getApplicationContext(), 
                             postId,
                             Toast.LENGTH_LONG).show();
                    }
                }
        };

        Request request = new Request(Session.getActiveSession(), "feed", postParameter,
            HttpMethod.POST, graphCallback);
 
        // RequestAsyncTask runs the request off the UI thread and invokes graphCallback when the
        // response arrives.
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }

    /**
     * Passes activity results on to the active Facebook session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cordova also calls this with RESULT_CANCELED when the next action registers, which can be
        // before any session exists.
        if (Session.getActiveSession() != null) {
            // Forwarding lets the session finish the login flow that openActiveSession started in
            // another activity, so that the status callback in login can see the opened state.
            Session.getActiveSession().onActivityResult(cordova.getActivity(), requestCode, resultCode, data);
        }
    }

    /**
     * Helper function that logs the Facebook key hash of the package's
     * signatures.
     */
    void fbLogHash() {
        // For each signing certificate of this package, computes the Base64 text of its SHA-1
        // digest, the form Facebook uses as an Android key hash, and writes it to the error log.
        try {
            PackageInfo info = cordova.getActivity().getPackageManager()
                    .getPackageInfo(cordova.getActivity().getPackageName(),
                            PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest is created for each signature, so each hash covers only that
                // certificate's bytes.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which ends the encoded text with a newline.
                String keyHash = new String(Base64.encode(md.digest(), 0));
                Log.e("hash key", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

}
