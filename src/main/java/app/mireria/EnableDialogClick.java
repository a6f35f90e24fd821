package app.mireria;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/** The enable-assist dialog's enable_now: opens the accessibility settings to switch the assist on (request code 1). */
class EnableDialogClick implements View.OnClickListener {
	private final AdvancedSavingFragment fragment;
	private final Dialog dialog;

	EnableDialogClick(AdvancedSavingFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		fragment.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 1);
	}
}
