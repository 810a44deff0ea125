/*
 * Edits a settings JSONObject that must be supplied through setSettings before the view is built,
 * and reports the result to a listener. The server URL row and the account section appear only
 * when flags in that object enable them; otherwise their views are removed. Save builds a fresh
 * JSONObject from the visible fields and passes it to onSettingsSaved. Cancel calls onCancelled.
 * Detaching without pressing either button also reports onCancelled. The fragment can be shown as
 * a dialog or as a plain fragment, and it closes itself the matching way.
 */
package com.renvorio.eversify.reader;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsDialog extends DialogFragment implements View.OnClickListener {

	private static final String TAG = "SettingsDialog";
	
	/**
	 * This must be set before onCreateView, because a null value there throws a
	 * NullPointerException on the first optBoolean call.
	 */
	private JSONObject settings;
	/**
	 * This stays null when the server URL is not configurable, and onClick uses that null to leave
	 * serverUrl out of the result.
	 */
	private EditText serverUrlField;
	private CheckBox useCellularDataCheckBox;
	private EditText userIdField;
	private EditText passwordField;

	/**
	 * Read in onCreateView, this decides whether userId and password are written into the saved
	 * result.
	 */
	private boolean userAccountSettingsEnabled;

	/**
	 * Makes sure the prefilled password is wiped only once, so text the user has already typed is
	 * not erased on later focus or toggle events.
	 */
	private boolean passwordCleared = false; 
	/**
	 * onClick uses this to choose between dismiss() and popping the fragment back stack.
	 */
	private boolean dialogMode = false;	// false: shown as a plain fragment, not as a dialog
		

	@Override
	public void onDetach() {
		// If the fragment goes away through back navigation or removal without a button press, the
		// listener still hears one outcome: a cancellation.
		if ((this.listener != null) && !listenerNotified) {
			this.listener.onCancelled();
		}
		super.onDetach();
	}

	/**
	 * onClick sets this before any callback, so onDetach cannot send a second notification.
	 */
	private boolean listenerNotified = false;
	public static interface SettingsDialogDismissedListener {
		public void onSettingsSaved(JSONObject settings);
		public void onCancelled();
	}
	
	private SettingsDialogDismissedListener listener;

	
	public SettingsDialog() {
		super();
	}
	
	public void setSettings(JSONObject settings) {
		this.settings = settings;
	}
	
	public void setSettingsDialogDismissedListener(SettingsDialogDismissedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings, container, false);

		// When the key is absent it defaults to false, and the server URL row is removed.
		if (settings.optBoolean("serverUrlConfigurable", false)) {
			serverUrlField = (EditText) view.findViewById(R.id.server_url);
			serverUrlField.setText(settings.optString("serverUrl", ""));
		}
		else {
			ViewGroup serverUrlBox = (ViewGroup) view.findViewById(R.id.server_url_box);
			((ViewGroup)serverUrlBox.getParent()).removeView(serverUrlBox);
		}

		useCellularDataCheckBox = (CheckBox) view.findViewById(R.id.use_cell_data_checkbox);
		// When the key is absent, cellular data defaults to allowed.
		useCellularDataCheckBox.setChecked(settings.optBoolean("useCellularData", true));

		userAccountSettingsEnabled = settings.optBoolean("enableUserAccountSettings", false);
		if (userAccountSettingsEnabled) {
			userIdField = (EditText) view.findViewById(R.id.user_id);
			userIdField.setText(settings.optString("userId", ""));

			passwordField = (EditText) view.findViewById(R.id.password);
			// The field is prefilled with the stored password. clearPassword wipes it on first
			// focus or when "show password" is ticked, so revealing the field only ever shows text
			// the user typed.
			passwordField.setText(settings.optString("password", ""));

			CheckBox showPasswordCheckBox = (CheckBox) view.findViewById(R.id.show_password_checkbox);
			showPasswordCheckBox.setChecked(false);
			showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						clearPassword();
						// The class and variation flags are combined. Dropping TYPE_CLASS_TEXT
						// would leave a variation with no input class.
						passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					} else {
						passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					}
				}
			});

			// Focusing the field empties it, so the user retypes from scratch. Later focus changes
			// do nothing because passwordCleared is already true.
			passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						clearPassword();
					}
				}
			});
		}
		else {
			View userAccountBox = view.findViewById(R.id.user_account_box);
			((ViewGroup)userAccountBox.getParent()).removeView(userAccountBox);
		}

		((TextView) view.findViewById(R.id.version)).setText(settings.optString("version", ""));
		((TextView) view.findViewById(R.id.build_date)).setText(settings.optString("buildDate", ""));

		// Watch for button clicks.
		Button button = (Button) view.findViewById(R.id.saveButton);
		button.setOnClickListener(this);
		button = (Button) view.findViewById(R.id.cancelButton);
		button.setOnClickListener(this);

		return view;
	}
		
	@Override
	public android.app.Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
		this.dialogMode = true;
		// The dialog has no title, resizes when the soft keyboard opens, and has a transparent
		// window so only the inflated layout shows.
		android.app.Dialog dialog = new android.app.Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Make background transparent so that only the layout is shown
   		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);	// Disallow dismissing dialog window by touching outside the dialog

		return dialog;
	}
	
	private void clearPassword() {
		if (! passwordCleared) {
			this.passwordCleared = true;
			passwordField.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// This is set even when no listener exists, so onDetach stays quiet after any button
		// press.
		this.listenerNotified = true;
		if (listener != null) {
			if (v.getId() == R.id.saveButton) {
				// The result is a new object holding only the edited keys, not a copy of the input
				// settings. For example, with account settings disabled and no server URL row, it
				// contains only useCellularData.
				JSONObject settings = new JSONObject();
				try {
					if (serverUrlField != null) {
						settings.put("serverUrl", serverUrlField.getText().toString());
					}
					settings.put("useCellularData", useCellularDataCheckBox.isChecked());
					if (userAccountSettingsEnabled) {
						settings.put("userId", userIdField.getText().toString());
						settings.put("password", passwordField.getText().toString());
					}
				} catch (JSONException e) {
				}

				listener.onSettingsSaved(settings);
			}
			else {
				listener.onCancelled();
			}
		}

		// The fragment closes the same way it was shown: dismiss for a dialog, or a back-stack pop
		// when it was added as a plain fragment.
		if (dialogMode) {
			dismiss();
		}
		else {
			getFragmentManager().popBackStack();
		}
	}
}
