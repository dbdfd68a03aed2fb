/*
 * Shows a loading dialog with a caller-supplied message; touches outside do not close it.
 */
package com.prinelia.agency.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.prinelia.agency.R;

public class LoadingActionDialog extends Dialog {

	private String contentString;
	private TextView content;

	public LoadingActionDialog(Context context, String contentString) {
		super(context, R.style.HelperDialogTheme);
		this.setCanceledOnTouchOutside(false);
		this.contentString = contentString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		// The text view exists only after setContentView, so the message stored by the constructor
		// is applied here.
		content = (TextView) findViewById(R.id.dialogConent);
		content.setText(contentString);
	}
}
