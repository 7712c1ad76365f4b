/*
 * Cancel handler for dialogs from OpenFeintManager.showMessageDialog; backing out queues the
 * end-dialog command to GameSurfaceView.
 */
package jp.co.pridera.ChainsawBunny;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnCancelListener{
	private OpenFeintManager manager;
	
    LoginCancelListener (OpenFeintManager manager) {
    	this.manager = manager;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
	}

}
