package com.renvorio.eversify.reader.cordova;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.PatternSyntaxException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The rule lists are static, so every plugin instance and the static check methods share the same
 * rules.
 */
public class RSSPageStoragePlugin extends CordovaPlugin {
	// Stores a list of substrings representing URLs to recognize internet RSS articles
	static ArrayList<String> substringChecks = null;

	// Stores a list of regular expressions representing URLs to recognize internet RSS articles
	static ArrayList<String> regExprChecks = null;

	static ArrayList<String> blackListSubstringChecks = null;

	static final String TAG = "RSSPageStoragePlugin";

	static final int substringFlag = 0;
	static final int regExprFlag = 1;

  	@Override
  	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
  	  // Only an unknown action returns false. Failures within a known action are reported through
  	  // the callback.
  	  boolean result = true;

  	  if ("storeSubstringsAndRegExprs".equals(action)) {
    	try {
			storeSubstringsAndRegExprs(args, callbackContext);
    	}
  		catch (JSONException ex) {
  			// A malformed entry stops the loop. Entries read before it stay stored, and the caller
  			// gets an error instead of success.
  			callbackContext.error("JSONException: " + ex);
  		}
  	  }
  	  else if ("checkPageBlacklistForUrl".equals(action)) {
		String urlStr = args.getString(0);
  	  	checkPageBlacklistForUrl(urlStr, callbackContext);
  	  }
  	  else if ("checkPageWhitelistForUrl".equals(action)) {
		String urlStr = args.getString(0);
  	  	checkPageWhitelistForUrl(urlStr, callbackContext);
  	  }
  	  else if ("emptyContents".equals(action)) {
  	  	emptyContents(callbackContext);
  	  }
  	  else {
  	    result = false;
  	  }

      return result;
  	}


  	/**
	 * Stores the logic we provide to recognize substrings and regular expressions
	 * @param conditionsList An array that contains arrays
	 * Each child contains 0 for simple substring comparison or 1 for comparison by regular expression,
	 * and then the string being compared
	 * @param callbackContext CallbackContext
	 */
  	void storeSubstringsAndRegExprs( JSONArray conditionsList, CallbackContext callbackContext )
  	  	throws JSONException {
  		// Ensure that the lists are defined
		if (substringChecks == null) {
			substringChecks = new ArrayList<String>();
		}

		// The blacklist is only built here, and emptyContents leaves it untouched. Blacklist
		// checks return false until this method has run once.
		if (blackListSubstringChecks == null) {
			String[] blackListSubstrings = {
				"pubads.g.doubleclick.net",
				"doubleclick.net",
			};

			blackListSubstringChecks = new ArrayList<String>( Arrays.asList(blackListSubstrings) );
		}

		if (regExprChecks == null) {
			regExprChecks = new ArrayList<String>();
		}

		// Rules are appended, so repeated calls accumulate rules, including duplicates. Each entry
		// looks like [1, ".*feed.*"]. Flags other than 0 and 1 are skipped.
		for (int i=0; i < conditionsList.length(); i++) {
			JSONArray whitelistItems = conditionsList.getJSONArray(i);
			int whitelistFlag = whitelistItems.getInt(0);
			String whitelistItem = whitelistItems.getString(1);

			if (whitelistFlag == substringFlag) {
				substringChecks.add(whitelistItem);
			}
			else if (regExprFlag == whitelistFlag) {
				regExprChecks.add(whitelistItem);
			}
		}

		// Success!
		callbackContext.success();
	}


	/**
	 * Reports success if the URL contains a blacklist substring, an error otherwise
	 * @param urlStr The string of the URL being considered
	 * @param callbackContext CallbackContext
	 */
	void checkPageBlacklistForUrl(String urlStr, CallbackContext callbackContext) {
		boolean blacklistItemExists = checkPageBlacklistForUrl(urlStr);

		if (blacklistItemExists) {
			callbackContext.success();
		}
		else {
			callbackContext.error("No blacklist item");
		}
	}


	/**
	 * Reports success if the URL matches a whitelist substring or regular expression, an error otherwise
	 * @param urlStr The string of the URL being considered
	 * @param callbackContext CallbackContext
	 */
	void checkPageWhitelistForUrl( String urlStr, CallbackContext callbackContext ) {
		boolean whitelistItemExists = checkPageWhitelistForUrl(urlStr);

		if (whitelistItemExists) {
			callbackContext.success();
		}
		else {
			callbackContext.error("No whitelist item");
		}
	}


	/**
	 * Clears only the whitelist rules. The blacklist survives.
	 */
	void emptyContents(CallbackContext callbackContext) {
		if (substringChecks != null) {
			substringChecks.clear();
		}

		if (regExprChecks != null) {
			regExprChecks.clear();
		}

		callbackContext.success();
	}


  	public static boolean checkPageWhitelistForUrl(String urlStr) {
		boolean substringWhitelistItemExists = checkUrlStrForSubstrings(urlStr);
		boolean regExprWhitelistItemExists = checkUrlStrByRegularExpression(urlStr);

		// Both checks always run, so a substring match does not skip the regular expression pass.
		return (substringWhitelistItemExists || regExprWhitelistItemExists);
	}


	public static boolean checkPageBlacklistForUrl(String urlStr) {
		return checkUrlStrForBlackListSubstrings(urlStr);
	}


  	/**
	 * Outputs if the urlStr contains a blackListSubstring.
	 * @param  urlStr The string of the URL being considered
	 * @return True if the URL contains a blacklist substring.
	 */
  	static boolean checkUrlStrForBlackListSubstrings(String urlStr) {
		boolean result = false;

		if (blackListSubstringChecks == null) {
			return result;
		}

		// Loop through the URL checks and return whether or not the string passes
		for (String substringCheck : blackListSubstringChecks) {
			// Test the substring to see if the urlStr contains it
			if (urlStr.contains(substringCheck)) {
				result = true;
				break;
			}
		}

		return result;
	}


	static boolean checkUrlStrForSubstrings(String urlStr) {
		boolean result = false;

		// Null means no rules have been stored yet, so nothing matches.
		if (substringChecks == null) {
			return result;
		}

		// Loop through the URL checks and return whether or not the string passes
		for (String substringCheck : substringChecks) {
			// Test the substring to see if the urlStr contains it
			if (urlStr.contains(substringCheck)) {
				result = true;
				break;
			}
		}

		return result;
	}


	static boolean checkUrlStrByRegularExpression(String urlStr) {
		boolean result = false;

		if (regExprChecks == null) {
			return result;
		}

		// Loop through the URL checks and return whether or not the string passes
		for (String regExpr : regExprChecks) {
			// Test the regular expression and see if the urlStr passes
			try {
				// String.matches requires the whole URL to match. A pattern like "rss" matches
				// only the exact string "rss", so partial matches need surrounding ".*". Each
				// pattern is compiled again on every call.
				if (urlStr.matches(regExpr)) {
					result = true;
					break;
				}
			}
			catch (PatternSyntaxException ex) {
				ex.printStackTrace();
				// An invalid pattern is logged and skipped. The remaining patterns are still
				// tried.
				Log.e(TAG, "Pattern failed compile w/ regExpr: " + regExpr);
			}
		}

		return result;
	}
}
