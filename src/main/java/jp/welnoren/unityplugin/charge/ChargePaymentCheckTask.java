package jp.welnoren.unityplugin.charge;

import android.os.AsyncTask;
import android.util.Log;

import jp.co.se.android.recipe.chapter17.util.IabException;
import jp.co.se.android.recipe.chapter17.util.IabHelper;
import jp.co.se.android.recipe.chapter17.util.Inventory;
import jp.co.se.android.recipe.chapter17.util.Purchase;

/**
 * Checks with the store that the product is owned under the payload it was bought with, and
 * reports through ChargeServicePlugin.SetReceiptResult: 0 with the purchase json, or the failing
 * response code (8, not owned) with null. The client id and secret are for the store's web
 * receipt service; the check asks the store through IabHelper instead, so it does not use them.
 */
public class ChargePaymentCheckTask extends AsyncTask<String, Void, Void> {
	private static final String TAG = "ChargePaymentCheckTask";

	private final IabHelper iabHelper;
	private final String productId;
	private final String payload;

	public ChargePaymentCheckTask( IabHelper iabHelper, String productId, String payload, String clientId, String clientSecret ){
		this.iabHelper = iabHelper;
		this.productId = productId;
		this.payload = payload;
	}

	@Override
	protected Void doInBackground( String... params ){
		Log.d( TAG, "check [" + productId + "]" );
		try {
			Inventory inventory = iabHelper.queryInventory( false, null );
			Purchase purchase = inventory.getPurchase( productId );
			if( purchase != null && purchase.getDeveloperPayload().equals( payload ) ){
				ChargeServicePlugin.SetReceiptResult( IabHelper.BILLING_RESPONSE_RESULT_OK, purchase.getOriginalJson() );
			}else{
				ChargeServicePlugin.SetReceiptResult( IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, null );
			}
		} catch( IabException e ){
			ChargeServicePlugin.SetReceiptResult( e.getResult().getResponse(), null );
		}
		return null;
	}
}
