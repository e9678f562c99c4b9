/*
 * Consumes one in-app purchase off the main thread and passes the outcome to
 * ChargeServicePlugin.SetReceiptResult. The Purchase is rebuilt from the stored json with an empty
 * signature. Success reports the json back; an IabException reports the store's response code with
 * null, and a JSONException reports IABHELPER_BAD_RESPONSE with null.
 */
package jp.welnoren.unityplugin.charge;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;

import jp.co.se.android.recipe.chapter17.util.IabException;
import jp.co.se.android.recipe.chapter17.util.IabHelper;
import jp.co.se.android.recipe.chapter17.util.Purchase;

/**
 * Consumes the purchase given by its json and reports through ChargeServicePlugin.SetReceiptResult:
 * 0 with the json, or the failing response code with null.
 */
public class ChargeConsumeTask extends AsyncTask<String, Void, Void> {
	private static final String TAG = "ChargeConsumeTask";

	private final IabHelper iabHelper;
	private final String purchaseToken;
	private final String originalJson;
	private final String genreId;

	public ChargeConsumeTask( IabHelper iabHelper, String purchaseToken, String originalJson, String genreId ){
		this.iabHelper = iabHelper;
		this.purchaseToken = purchaseToken;
		this.originalJson = originalJson;
		this.genreId = genreId;
	}

	@Override
	protected Void doInBackground( String... params ){
		// purchaseToken and genreId serve only this log line.
		Log.d( TAG, "consume [" + purchaseToken + "] genre [" + genreId + "]" );
		try {
			iabHelper.consume( new Purchase( IabHelper.ITEM_TYPE_INAPP, originalJson, "" ) );
			ChargeServicePlugin.SetReceiptResult( IabHelper.BILLING_RESPONSE_RESULT_OK, originalJson );
		} catch( IabException e ){
			ChargeServicePlugin.SetReceiptResult( e.getResult().getResponse(), null );
		} catch( JSONException e ){
			Log.d( TAG, "bad purchase json: " + e.getMessage() );
			ChargeServicePlugin.SetReceiptResult( IabHelper.IABHELPER_BAD_RESPONSE, null );
		}
		// Nothing is returned, because the outcome is reported only through SetReceiptResult.
		return null;
	}
}
