package app.mireria;

import android.app.Dialog;
import android.view.View;

/** The enable-assist dialog's cancel: goes on without the assist, opening each checked app's details screen. */
class EnableDialogCancel implements View.OnClickListener {
	private final AdvancedSavingFragment fragment;
	private final Dialog dialog;

	EnableDialogCancel(AdvancedSavingFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		AdvancedSavingFragment.launchSettingsForSelected(fragment);
	}
}
