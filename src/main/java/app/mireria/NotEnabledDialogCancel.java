package app.mireria;

import android.app.Dialog;

/** The not-enabled dialog's cancel: does what the enable-assist dialog's does. */
class NotEnabledDialogCancel extends EnableDialogCancel {

	NotEnabledDialogCancel(AdvancedSavingFragment fragment, Dialog dialog) {
		super(fragment, dialog);
	}
}
