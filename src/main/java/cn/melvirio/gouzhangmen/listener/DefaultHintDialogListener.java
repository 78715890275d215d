/*
 * Gives cancel clicks an empty default, so subclasses only implement confirm.
 */
package cn.melvirio.gouzhangmen.listener;

public abstract class DefaultHintDialogListener implements HintDialogListener {

	@Override
	public void clickCancelButton() {

	}
}
