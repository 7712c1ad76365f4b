/*
 * Positive-button handler for OpenFeintManager.showMessageDialog; tapping it queues the end-dialog
 * command to GameSurfaceView.
 */
package jp.co.pridera.ChainsawBunny;

import android.content.DialogInterface;

final class LoginDismissListener implements DialogInterface.OnClickListener{
	private OpenFeintManager manager;
	
    LoginDismissListener (OpenFeintManager manager) {
    	this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
	}

}
