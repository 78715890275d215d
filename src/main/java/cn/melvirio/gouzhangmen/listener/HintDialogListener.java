/*
 * Callbacks for the confirm and cancel buttons of a hint dialog.
 */
package cn.melvirio.gouzhangmen.listener;

public interface HintDialogListener {

	void clickConfirmButton();

	void clickCancelButton();
}
