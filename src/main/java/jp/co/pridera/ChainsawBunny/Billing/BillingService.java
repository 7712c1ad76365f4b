/*
 * Runs API version 1 in-app billing calls against the market billing service through a bound
 * IMarketBillingService binder held in a static field. Each call is a BillingRequest subclass. Its
 * start sends at once when a binder is held; otherwise it binds and queues itself in
 * pendingRequests, and onServiceConnected drains that queue. Requests that get a non-negative id
 * wait in requestsById until a RESPONSE_CODE intent reaches onStart, which hands the code to that
 * request's onResult. PURCHASE_STATE_CHANGED intents are verified through Security, shown through
 * BillingHelper, confirmed back to the market, and reduced to the static purchased flag.
 */
package jp.co.pridera.ChainsawBunny.Billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import jp.co.pridera.ChainsawBunny.Billing.PurchaseInfo.PurchaseState;
import jp.co.pridera.ChainsawBunny.Billing.PurchaseInfo.ResponseCode;
import jp.co.pridera.ChainsawBunny.Billing.Security.VerifiedPurchase;

public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "BillingService";
    /**
     * Requests waiting for a binder, in the order start queued them. The list is static, so every
     * instance of this service shares it, and onServiceConnected sends them first in, first out.
     */
    private static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
    /**
     * Sent requests that await a RESPONSE_CODE intent, keyed by the id the market returned. An
     * entry is removed when a response for its id arrives.
     */
    private static HashMap<Long, BillingRequest> requestsById = new HashMap<Long, BillingRequest>();
    private String lastAction;
    /**
     * Set in onServiceConnected and cleared on disconnect or on a remote failure. send treats null
     * as not bound, which sends start down the bind-and-queue path.
     */
    private static IMarketBillingService service;
    /**
     * Gives an instance made with new a base context, so that getPackageName and bindService work.
     * It must be called before any request is started on such an instance.
     */
    public final void setContext(Context context)
    {
        attachBaseContext(context);
    }
    
    /**
     * Outcome of the last PURCHASE_STATE_CHANGED batch: true only if the first item_max entry in
     * that batch was PURCHASED. It is public and static, so it is read without an instance.
     */
    public static boolean purchased = false;
    
    public BillingService(){
    	Log.i(TAG, "Constructor");
    }
    
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    
    private static void dispatchResponse(long requestId,PurchaseInfo.ResponseCode responseCode)
    {
        BillingRequest resultOfRequest = requestsById.get(requestId);
        if(resultOfRequest != null)
        {
            Log.d(TAG,resultOfRequest.getClass().getSimpleName()+": "+responseCode);
            resultOfRequest.onResult(responseCode);
        }
        requestsById.remove(requestId);
    }
    
    private void handleCommand(Intent intent, int startId) {
        String action = intent.getAction();
        Log.i(TAG,"handleCommand() action: "+action);
        if("sample.adtest.CONFIRM_NOTIFICATION".equals(action))
        {
            String[] notifyIds = intent.getStringArrayExtra("notification_id");
            confirmNotifications(startId,notifyIds);
        } else if("sample.adtest.GET_PURCHASE_INFORMATION".equals(action)) {
        	String notifyId = intent.getStringExtra("notification_id");
            getPurchaseInformation(startId,new String[]{notifyId});
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            handlePurchaseStateChanged(startId,signedData,signature);
        } else if("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
        	Log.i("purchase", Boolean.toString(purchased));
            long requestId = intent.getLongExtra("request_id",-1);
            int responseCodeIndex = intent.getIntExtra("response_code",ResponseCode.RESULT_ERROR.ordinal());
            PurchaseInfo.ResponseCode responseCode = PurchaseInfo.ResponseCode.fromCode(responseCodeIndex);
            BillingRequest request = requestsById.get(requestId);
            if(request != null)
            {
                Log.d(TAG,request.getClass().getSimpleName()+": "+responseCode);
                request.onResult(responseCode);
            }
            requestsById.remove(requestId);
            Log.i("purchase", Boolean.toString(purchased));
        }
    }
    
    // Sends queued requests; binds again if one fails, stops the service when all went out.
    private void runPendingRequests() {
        BillingRequest request;
        int startId = -1;
        
        while((request = pendingRequests.peek()) != null) {
        	if(request.send()) {
        		pendingRequests.remove();
        		startId = (startId < request.getStartId()) ? request.getStartId() : startId;
        	} else {
            bindToMarketService();
            return;
        	}
        }
        if(startId >= 0) {
        	Log.i(TAG, "stopping service, startId: "+startId);
        	stopSelf(startId);
        }
    }
    
    /**
     * Wraps the binder, then sends queued requests in order. If a send fails, the loop stops, that
     * request stays at the head, and a new bind is asked for so it is retried on the next connect.
     * Once the queue is empty, stopSelf gets the largest startId sent; for example, queued ids -1,
     * 3 and 5 give stopSelf(5). If only -1 ids were sent, the service is not stopped.
     */
    public void onServiceConnected(ComponentName name, IBinder iservice) {
    	Log.d(TAG, "Billing service connected");
    	service = IMarketBillingService.Stub.asInterface(iservice);
        BillingRequest request;
        int startId = -1;
        
        while((request = pendingRequests.peek()) != null) {
        	if(request.send()) {
        		pendingRequests.remove();
        		startId = (startId < request.getStartId()) ? request.getStartId() : startId;
        	} else {
            bindToMarketService();
            return;
        	}
        }
        if(startId >= 0) {
        	Log.i(TAG, "stopping service, startId: "+startId);
        	stopSelf(startId);
        }
    }
    
    public void onServiceDisconnected(ComponentName name) {
    	Log.w(TAG, "Billing service disconnected");
    	// Later sends then fail, and start binds again.
    	service = null;
    }
    @Override
    public void onStart(Intent intent, int startId){
    	if (intent == null) {
    		Log.i(TAG, "onStart : Intent = null");
    	} else {
	        String action = intent.getAction();
	        
	        Log.i(TAG,"handleCommand() action: "+action);
	        if("sample.adtest.CONFIRM_NOTIFICATION".equals(action))
	        {
	            // The notification ids arrive as an array and are confirmed in one request.
	            String[] notifyIds = intent.getStringArrayExtra("notification_id");
	            confirmNotifications(startId,notifyIds);
	        } else if("sample.adtest.GET_PURCHASE_INFORMATION".equals(action)) {
	        	// The single notification id is wrapped into a one-element array.
	        	String notifyId = intent.getStringExtra("notification_id");
	            getPurchaseInformation(startId,new String[]{notifyId});
	        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
	            // The signed data and its signature go to Security for verification before any
	            // purchase is acted on.
	            String signedData = intent.getStringExtra("inapp_signed_data");
	            String signature = intent.getStringExtra("inapp_signature");
	            handlePurchaseStateChanged(startId,signedData,signature);
	        } else if("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
	        	Log.i("purchase", Boolean.toString(purchased));
	            // A missing request_id gives -1, which cannot match because send stores only ids
	            // of 0 or more. A missing response_code defaults to RESULT_ERROR's ordinal, so
	            // codes are handled here as ResponseCode ordinals.
	            long requestId = intent.getLongExtra("request_id",-1);
	            int responseCodeIndex = intent.getIntExtra("response_code",ResponseCode.RESULT_ERROR.ordinal());
	            PurchaseInfo.ResponseCode responseCode = PurchaseInfo.ResponseCode.fromCode(responseCodeIndex);
	            BillingRequest request = requestsById.get(requestId);
	            if(request != null)
	            {
	                Log.d(TAG,request.getClass().getSimpleName()+": "+responseCode);
	                request.onResult(responseCode);
	            }
	            // The entry is removed even when it was not found. A repeated response for the
	            // same id then finds nothing, so onResult runs at most once per stored request.
	            requestsById.remove(requestId);
	            Log.i("purchase", Boolean.toString(purchased));
	        }
    	}
    }
    
    /**
     * Returns false only when the request could neither be sent nor queued behind a bind.
     */
    private boolean confirmNotifications(int startId,String[] notifyIds) {
        ConfirmNotificationsRequest request = new ConfirmNotificationsRequest(startId,notifyIds);
        return request.start();
    }
    
    /**
     * The startId ties this request to the intent that started the service, so it counts toward
     * stopSelf.
     */
    private boolean getPurchaseInformation(int startId,String[] notifyIds) {
        GetPurchaseInfoRequest request = new GetPurchaseInfoRequest(startId,notifyIds);
        return request.start();
    }
    
    /**
     * Sends RESTORE_TRANSACTIONS with a fresh nonce. Its startId of -1 never raises the id passed
     * to stopSelf.
     */
    class RestoreTransactionsRequest extends BillingRequest implements Callback {
        private long nonce;
        public RestoreTransactionsRequest() { super(-1); }
        @Override
        protected long execute() throws RemoteException
        {
            nonce = Security.generateNonce();
            Bundle request = makeBundle("RESTORE_TRANSACTIONS");
            request.putLong("NONCE",nonce);
            Bundle response = service.sendBillingRequest(request);
            logResponse("restoreTransactions",response);
            // The market's request id, or defaultRequestId when the bundle has none.
            return response.getLong("REQUEST_ID",PurchaseInfo.defaultRequestId);
        }
        @Override
        protected void onRemoteFailure(RemoteException e)
        {
            super.onRemoteFailure(e);
            // The nonce was generated before the remote call, so it is dropped from Security when
            // that call throws.
            Security.removeNonce(nonce);
        }
        @Override
        protected void onResult(ResponseCode responseCode)
        {
            BillingHelper.handleRestoreResponse(responseCode);
        }
    }
    
    /**
     * Asks the market to buy itemId and hands the returned PendingIntent to BillingHelper. The
     * later RESPONSE_CODE reaches onResult with this object, so BillingHelper can read itemId and
     * developerPayload.
     */
    final class RequestPurchaseRequest extends BillingRequest {
    	private BillingService owner;
        public final String itemId;
        public final String developerPayload;
        
        private RequestPurchaseRequest(String itemId) {
            this(itemId,null);
        }
        
        public RequestPurchaseRequest(String itemId,String developerPayload) {
            super(-1);
            owner = BillingService.this;
            this.itemId = itemId;
            this.developerPayload = developerPayload;
        }
        @Override
        protected long execute() throws RemoteException {
            Bundle request = makeBundle("REQUEST_PURCHASE");
            request.putString("ITEM_ID",itemId);
            // The payload key is added only when a payload was given.
            if(developerPayload != null) {
            	request.putString("DEVELOPER_PAYLOAD",developerPayload);
            }
            Bundle response = service.sendBillingRequest(request);
            PendingIntent pendingIntent = (PendingIntent)response.getParcelable("PURCHASE_INTENT");
            // Without a PURCHASE_INTENT there is nothing to launch. send still counts the call as
            // sent, so start neither binds nor queues it again.
            if(pendingIntent == null) {
                Log.e(TAG,"Error with requestPurchase");
                return PurchaseInfo.defaultRequestId;
            } else {
            	Intent intent = new Intent();
            	BillingHelper.startBuyIntent(pendingIntent,intent);
            	return response.getLong("REQUEST_ID",PurchaseInfo.defaultRequestId);
            }
        }
        @Override
        protected void onResult(ResponseCode responseCode) {
        	Log.i(TAG, "Purchase Response");
        	BillingHelper.handlePurchaseResponse(this,responseCode);
        }
    } 
    
    /**
     * Sends GET_PURCHASE_INFORMATION with a fresh nonce and the given notification ids. It keeps
     * the base class's empty onResult, so its response code is only logged.
     */
    class GetPurchaseInfoRequest extends BillingRequest {
        private long nonce;
        private BillingService owner;
        private String[] notifyIds;
        public GetPurchaseInfoRequest(int startId,String[] notifyIds) {
            super(startId);
            owner = BillingService.this;
            this.notifyIds = notifyIds;
        }
        @Override
        protected long execute() throws RemoteException {
            nonce = Security.generateNonce();
            Bundle request = makeBundle("GET_PURCHASE_INFORMATION");
            request.putLong("NONCE",nonce);
            request.putStringArray("NOTIFY_IDS",notifyIds);
            Bundle response = service.sendBillingRequest(request);
            logResponse("getPurchaseInformation",response);
            return response.getLong("REQUEST_ID",PurchaseInfo.defaultRequestId);
        }
        @Override
        protected void onRemoteFailure(RemoteException e)
        {
            super.onRemoteFailure(e);
            Security.removeNonce(nonce);
        }
    }

    
     /**
      * Sends CONFIRM_NOTIFICATIONS for the given ids. No nonce is used, so a remote failure leaves
      * nothing to undo beyond clearing service.
      */
     class ConfirmNotificationsRequest extends BillingRequest {
        private String[] notifyIds;
        private BillingService owner;
        public ConfirmNotificationsRequest(int startId,String[] notifyIds) {
            super(startId);
            owner = BillingService.this;
            this.notifyIds = notifyIds;
        }
        @Override
        protected long execute() throws RemoteException {
            Bundle request = makeBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS",notifyIds);
            Bundle response = service.sendBillingRequest(request);
            logResponse("confirmNotifications",response);
            return response.getLong("REQUEST_ID",PurchaseInfo.defaultRequestId);
        }
    }
    
    
    /**
     * Base for every billing call. A subclass builds and sends its bundle in execute, while start
     * and send deal with a missing binder, the queue and the id map. onResult does nothing unless
     * a subclass overrides it.
     */
    abstract class BillingRequest {
        /**
         * Id returned by the last execute; only values of 0 or more are registered for a response.
         */
        private long requestId;
        /**
         * Service start id this request belongs to, or -1 for requests made by direct calls. It is
         * used to choose the id passed to stopSelf.
         */
        private final int startId;
        private BillingService owner = BillingService.this;
        
        public BillingRequest(int startId) {
            this.startId = startId;
        }
        protected abstract long execute() throws RemoteException;
        protected void onRemoteFailure(RemoteException e) {
            Log.w(TAG,"remote billing service crashed");
            // Clearing service makes the next send fail, which leads start to bind again.
            service = null;
        }
        protected void onResult(ResponseCode responseCode) {
        }
        
        public final int getStartId() {
            return startId;
        }
        /**
         * Sends at once when bound; otherwise binds and queues this request for
         * onServiceConnected. Returns false when both fail, for example when bindService returns
         * false or throws SecurityException, and the request is then dropped.
         */
        public final boolean start() {
            boolean success = send();
            if(!success) {
                success = owner.bindToMarketService();
                if(success) {
                    pendingRequests.add(this);
                }
            }
            return success;
        }
        /**
         * Returns true once execute completes, whatever response code the market gave. Returns
         * false when there is no binder or the remote call throws; in that case onRemoteFailure
         * has already cleared service.
         */
        public final boolean send() {
            boolean success = false;
            Log.d(TAG,getClass().getSimpleName());
            if(service != null) {
                try {
                    requestId = execute();
                    success = true;
                    Log.d(TAG,"request id: "+requestId);
                    // A negative id means no response is expected, so nothing is stored for it.
                    if(requestId >= 0) {
                        requestsById.put(requestId,this);
                    }
                } catch(RemoteException e) {
                    onRemoteFailure(e);
                }
            }
            return success;
        }
        /**
         * Every request carries its method name, API version 1 and this app's package name.
         * getPackageName needs a base context, so setContext or a system start must come first.
         */
        protected final Bundle makeBundle(String method) {
            Bundle request = new Bundle();
            request.putString("BILLING_REQUEST",method);
            request.putInt("API_VERSION",1);
            request.putString("PACKAGE_NAME",owner.getPackageName());
            return request;
        }
        /**
         * Only logs the code. The callers return the request id whatever that code is.
         */
        protected static void logResponse(String request,Bundle response) {
            ResponseCode code = PurchaseInfo.ResponseCode.fromCode(response.getInt("RESPONSE_CODE"));
            Log.e(TAG,request+" received "+code.toString());
        }
    }
    
    /**
     * Answered within the call itself: execute sets BillingHelper's support flag and returns
     * defaultRequestId, since no RESPONSE_CODE is awaited.
     */
    final class CheckSupportedRequest extends BillingRequest {
    	private BillingService owner;
        public CheckSupportedRequest() {
            super(-1);
            owner = BillingService.this;
        }
        @Override
        protected final long execute() throws RemoteException {
            Bundle request = makeBundle("CHECK_BILLING_SUPPORTED");
            Bundle response = service.sendBillingRequest(request);
            int resultCode = response.getInt("RESPONSE_CODE");
            PurchaseInfo.ResponseCode code = PurchaseInfo.ResponseCode.fromCode(resultCode);
            Log.i(TAG,"CheckBillingSupported response code: "+code);
            
            // The raw code is compared with an ordinal, so it must line up with the order in which
            // ResponseCode declares its constants.
            boolean supported = (resultCode == PurchaseInfo.ResponseCode.RESULT_OK .ordinal());
            BillingHelper.setBillingSupported(supported);
            return PurchaseInfo.defaultRequestId;
        }
    }

    /**
     * Each public entry point builds a request with startId -1 and starts it. A true result means
     * sent or queued, not that the market has answered.
     */
    public final boolean checkBillingSupported() {
        CheckSupportedRequest request = new CheckSupportedRequest();
        return request.start();
    }
    
    public final boolean requestPurchase(String itemId,String developerPayload) {
        RequestPurchaseRequest request = new RequestPurchaseRequest(itemId,developerPayload);
        return request.start();
    }
    
    public final boolean restoreTransactions() {
        RestoreTransactionsRequest request = new RestoreTransactionsRequest();
        return request.start();
    }
    
    interface Callback {
    }
    
    /**
     * A null result from verification stops here, so nothing is shown or confirmed. Each verified
     * purchase is shown on its own thread, and all of their notification ids are confirmed in one
     * request that carries this startId.
     */
    private void handlePurchaseStateChanged(int startId,String signedData,String signature)
    {
        ArrayList<VerifiedPurchase> purchases;
        purchases = Security.verifyPurchase(signedData,signature);
        if(purchases == null) {
        	return;
        }
        ArrayList<String> notifyList = new ArrayList<String>();
        for(VerifiedPurchase vp : purchases) { 
        	if (vp.notificationId != null) {
        		notifyList.add(vp.notificationId);
        	}
        	// These values are copied into locals so that each thread gets this purchase's values.
        	PurchaseState purchaseState = vp.state;
        	String productId = vp.productId;
        	String orderId = vp.orderId;
        	long purchaseTime = vp.purchaseTime;
        	String developerPayload = vp.developerPayload;
        	
        	// Each thread is started in turn, with no join, so the order in which
        	// showPurchaseResult runs across purchases is not fixed.
        	Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					BillingHelper.showPurchaseResult(purchaseState,productId,orderId,purchaseTime,developerPayload);
				}
        		
        	});
        	thread.start();
        }
        // Purchases without a notification id are shown but not confirmed. If none has an id, no
        // confirm request is sent.
        if(!notifyList.isEmpty()) {
        	String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
        	confirmNotifications(startId, notifyIds);
        }
        
        	        
        Log.i(TAG,"purchase research");
        // The flag is reset before the scan, so a batch without item_max leaves it false. The
        // first item_max entry decides it, true for PURCHASED and false for any other state, and
        // the break skips any later entries.
        purchased = false;
        for(VerifiedPurchase vp : purchases){
            String productID = vp.productId;
        	Log.i(TAG, productID);
        	Log.i(TAG, vp.state.toString());
			if(productID.equals( "item_max" )) {
				Log.i(TAG, "productID == ItemName");
				if(vp.state.toString().equals("PURCHASED")){
					purchased = true;
					Log.i(TAG,"purchased");
				} else {
					purchased = false;
				}
				break;
			}
        }
        Log.i("purchase" , Boolean.toString(purchased));
		Log.i(TAG,"purchase research end");
    }
    
    /**
     * Binds by action to the billing service in the com.android.vending package. True only means
     * the bind was accepted; the binder arrives later in onServiceConnected. A SecurityException
     * is caught and reported as false.
     */
    private boolean bindToMarketService()
    {
        try {
            Log.i(TAG, "binding to Market billing service");
            boolean bindResult = bindService(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),this,Context.BIND_AUTO_CREATE);
            if(bindResult) {
                return true;
            } else {
                Log.e(TAG,"Could not bind to service.");
            }
        } catch(SecurityException e) {
            Log.e(TAG,"Security exception: "+e);
        }
        return false;
    }
    
    /**
     * unbindService throws IllegalArgumentException when this connection is not bound. That
     * exception is swallowed, so calling unbind twice or before any bind has no effect.
     */
    public final void unbind() {
        try {
            unbindService(this);
        } catch(IllegalArgumentException e) {
        }
    }
}
