/*
 * Shows a two-button dialog and passes the choice to a Callback, which must not be null.
 */
package com.zenvavio.shixunlive.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenvavio.shixunlive.R;

/**
 * Asks the user to confirm an action; the title is left out when null.
 */
public class ConfirmDialog {
	public interface Callback {
		void onConfirm();

		void onCancel();
	}

	public static void show(Context context, String message, String title, final Callback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Either button also closes the dialog; closing it with back or an outside tap
				// calls neither method.
				callback.onConfirm();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onCancel();
			}
		});
		builder.show();
	}
}
