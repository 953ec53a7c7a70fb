/*
 * Shows an error alert with a single OK button. The title and message come from the fragment's
 * arguments, and fixed English defaults are used when there are no arguments or a key is missing.
 */
package com.briderio.rrscs.smartgaganG2C.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.briderio.rrscs.smartgaganG2C.R;

public class ErrorDialogFragment extends DialogFragment {

	/**
	 * creates an AlertDialog for the error. the message is then displayed
	 * 
	 * @param savedInstanceState
	 */

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = this.getArguments();
		final Context context = this.getActivity();

		AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);

		// A null listener means the button only closes the dialog.
		errorDialog.setPositiveButton(
				context.getString(R.string.error_ok_button_text), null);

		if (args != null) {
			// The default is returned only when the key is absent, so an explicitly stored null
			// title is kept as null.
			errorDialog.setTitle(args.getString("title", "Sorry"));
			errorDialog.setMessage(args.getString("message",
					"There was an error."));
		} else {
			errorDialog.setTitle("Sorry");
			errorDialog.setMessage("There was an error.");
		}

		return errorDialog.create();
	}
}
