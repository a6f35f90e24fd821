package app.mireria;

import android.app.Dialog;

/** The not-enabled dialog's enable_now: does what the enable-assist dialog's does. */
class NotEnabledDialogClick extends EnableDialogClick {

	NotEnabledDialogClick(AdvancedSavingFragment fragment, Dialog dialog) {
		super(fragment, dialog);
	}
}
