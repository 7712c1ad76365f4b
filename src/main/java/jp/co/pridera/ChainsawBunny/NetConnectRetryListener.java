/*
 * Positive-button handler for OpenFeintManager's cannot-connect dialog. It opens a follow-up
 * message dialog with the network-connection text, and that dialog's handlers queue end-dialog.
 */
package jp.co.pridera.ChainsawBunny;

import android.content.Context;
import android.content.DialogInterface;

final class NetConnectRetryListener implements DialogInterface.OnClickListener{
	private final Context context;
	private OpenFeintManager manager;

	NetConnectRetryListener (OpenFeintManager manager, Context context) {
    	this.manager = manager;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		manager.showMessageDialog(context, context.getResources().getString(R.string.prease_netconnect));
	}
}
