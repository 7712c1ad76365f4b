/*
 * Cancel handler for OpenFeintManager's cannot-connect dialog. Backing out opens a follow-up
 * message dialog with the network-connection text, and that dialog's own handlers queue
 * end-dialog.
 */
package jp.co.pridera.ChainsawBunny;

import android.content.Context;
import android.content.DialogInterface;

final class NetConnectCancelListener implements DialogInterface.OnCancelListener{
	private final Context context;
	private OpenFeintManager manager;
	
    NetConnectCancelListener (OpenFeintManager manager, Context context) {
    	this.manager = manager;
		this.context = context;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		manager.showMessageDialog(context, context.getResources().getString(R.string.prease_netconnect));
	}

}
