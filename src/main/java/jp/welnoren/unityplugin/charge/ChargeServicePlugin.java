/*
 * Bridges Unity game code to in-app billing through one static IabHelper, leaving every result in
 * static fields that Unity reads later instead of getting it back from the call. InitializeProduct
 * creates the helper and starts setup. On success, the setup listener queries the inventory for
 * the comma-separated product ids, and the inventory listener builds the list of ids that have SKU
 * details, sets initializeResult to 0 and clears the busy flag. PaymentProduct starts a purchase
 * whose listener saves the purchase JSON and reports the outcome to the Unity object "Accounting".
 * Checking and consuming a purchase are handed to separate task classes.
 */
package jp.welnoren.unityplugin.charge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.co.se.android.recipe.chapter17.util.IabHelper;
import jp.co.se.android.recipe.chapter17.util.IabResult;
import jp.co.se.android.recipe.chapter17.util.Inventory;
import jp.co.se.android.recipe.chapter17.util.Purchase;
import jp.co.se.android.recipe.chapter17.util.SkuDetails;

public class ChargeServicePlugin {
	private static final String TAG = "ChargeServicePlugin";

	/**
	 * Request code given to launchPurchaseFlow; the helper matches the activity result passed to
	 * OnActivityResult against it.
	 */
	protected static final int RC_REQUEST = 10001;
	/**
	 * Null before InitializeProduct and after OnDestory; the listeners return early when it is
	 * null, so callbacks that arrive after disposal do nothing.
	 */
	protected static IabHelper iabHelper;

	protected static boolean isInitializeBusy;
	/**
	 * -1 while initialization runs, 0 after a successful inventory query, otherwise the failing
	 * response code from setup or from the query.
	 */
	protected static int initializeResult;
	/**
	 * Comma-separated ids, for example "a,b"; it is split once to build the query list and again
	 * to read the inventory.
	 */
	protected static String productIdData;
	/**
	 * Ids from productIdData that have SKU details, joined with commas; empty when none do.
	 */
	protected static String resultProductIdData;
	protected static String paymentProductId;
	protected static String paymentPayload;
	/**
	 * Holds the JSON of the last matching purchase, or whatever SetReceiptResult stored; null
	 * after a new check or purchase starts.
	 */
	protected static String resultPaymentData;
	protected static int resultPaymentResponse;

	public static Activity GetActivity (){
		return( UnityPlayer.currentActivity );
	}

	public static void OnDestory (){
		Log.d( TAG, "Destroying helper." );
		if( iabHelper != null ){
			iabHelper.dispose();
			iabHelper = null;
		}
	}

	/**
	 * Returns false when no helper exists; otherwise returns whether the helper handled the
	 * result.
	 */
	public static boolean OnActivityResult( int requestCode, int resultCode, Intent data ){
		if( iabHelper != null ){
			Log.d( TAG, "onActivityResult [" + requestCode + "] " + resultCode );
			return( iabHelper.handleActivityResult( requestCode, resultCode, data ) );
		}
		return( false );
	}

	/**
	 * Returns true at once, since the outcome arrives asynchronously; callers poll
	 * IsBusyInitializeProduct, then read GetInitializeResult.
	 */
	public static boolean InitializeProduct (String base64PublicKey, String productIdData ){
		Log.d( TAG, "InitializeProduct start [" + base64PublicKey + "]");
		Log.d( TAG, "    productIdData [" + productIdData + "]");
		// Stored in the static field because the listeners read it after this method has returned.
		ChargeServicePlugin.productIdData = productIdData;
		iabHelper = new IabHelper( GetActivity(), base64PublicKey );
		iabHelper.enableDebugLogging( true );
		// Set before startSetup, so a poll made before any callback sees initialization as busy,
		// with result -1.
		isInitializeBusy = true;
		initializeResult = -1;
		Log.i( TAG, "InitializeProduct start ");

		    iabHelper.startSetup( new IabHelper.OnIabSetupFinishedListener (){
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.i( TAG, "InitializeProduct onIabSetupFinished result [" + result.getResponse() + "] " + result.getMessage() );
				    if( iabHelper == null ) return;
				    if( result.isSuccess() == true ){
				        List< String > productIdList = new ArrayList<String>();
						{

					        // Splits on commas only, with no trimming, so "a, b" gives the ids "a"
					        // and " b".
					        String[] set = ChargeServicePlugin.productIdData.split(",") ;
				        	resultProductIdData = "";
					        for( String productId : set ){
					        	productIdList.add( productId );
				        	}
						}
						// The true flag also requests SKU details, which gotInventoryListener
						// needs to decide which ids go into resultProductIdData.
						iabHelper.queryInventoryAsync( true, productIdList, gotInventoryListener );
					}else{
						Log.i( TAG, "InitializeProduct onIabSetupFinished error" );
						// On a setup failure, initialization ends here with the setup's response
						// code, and no inventory query is made.
						initializeResult = result.getResponse();
				        isInitializeBusy = false;
					}
				}
		    });
		return( true );
	}

	public static boolean IsBusyInitializeProduct (){
		return( isInitializeBusy );
	}
	public static int GetInitializeResult (){
		return( initializeResult );
	}
	public static String GetProductList (){
		// Returns null until initialization has succeeded, so it also returns null while busy,
		// when the result is -1.
		if( initializeResult != 0 ) return( null );

		return( resultProductIdData );
	}
	public static String GetPurchaseList (){
		if( initializeResult != 0 ) return( null );

		return( resultProductIdData );
	}


	// 在庫照会完了リスナー
	protected static IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener (){
		public void onQueryInventoryFinished(IabResult result, Inventory inventory ) {
			Log.d( TAG, "InitializeProduct onQueryInventoryFinished" );
			// Cleared first so that a failed query leaves an empty list.
			resultProductIdData = "";
			// If the helper was disposed, the listener stops here and leaves initializeResult and
			// isInitializeBusy unchanged.
			if( iabHelper == null ) return;
			Log.d( TAG, "    result " + result.isSuccess() + " [" + result.getMessage() + "] " + productIdData );
			if( result.isSuccess() == true ){
				inventory.checkSkus();

				// 存在している場合はトークンを取得
		        String[] set = productIdData.split(",") ;
		        List< Purchase > purchaseList = new ArrayList<Purchase>();
		        for( String productId : set ){
		        	Purchase purchase = inventory.getPurchase( productId );
		        	SkuDetails skuDetails = inventory.getSkuDetails( productId );
		        	Log.i( TAG, "    productId item [" + productId + "] " + purchase );
		        	Log.i( TAG, "    productId detail [" + productId + "] " + skuDetails );
					if( purchase != null ){ purchaseList.add( purchase ); };
					if( purchase != null ){
				        Log.d( TAG, "    getToken: " + purchase.getToken() );
				        Log.d( TAG, "    getOriginalJson: " + purchase.getOriginalJson() );
				    }
					// Only ids with SKU details are appended; for ids "a,b,c" with details for a
					// and c, the list becomes "a,c".
					if( skuDetails != null ){
						if( resultProductIdData != "" ){ resultProductIdData += ","; }
						resultProductIdData += productId;
					}
		        }
					// Only this path sets 0, and GetProductList needs 0 before it returns the
					// list.
					initializeResult = 0;
			        isInitializeBusy = false;
        	}else{
				Log.i( TAG, "InitializeProduct onQueryInventoryFinished error" );
				initializeResult = result.getResponse();
		        isInitializeBusy = false;
			}
		}
	};

	// 残っていたアイテム消費リスナー
	protected static IabHelper.OnConsumeMultiFinishedListener initializeProductConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener (){
		public void onConsumeMultiFinished(List<Purchase> purchaseList, List<IabResult> resultList ){
			Log.d( TAG, "InitializeProduct onConsumeMultiFinished" );
			if( iabHelper != null ){
				// Purchases and results are paired by index, so both lists are assumed to be the
				// same length.
				for( int cnt = 0; cnt < resultList.size(); cnt++ ){
					Purchase purchase = purchaseList.get( cnt );
					IabResult result = resultList.get( cnt );
					Log.d( TAG, "    purchase [" + purchase.getSku() + "] " + result.isSuccess() );
				}
			}
	        isInitializeBusy = false;
		}
	};

	/**
	 * Clears resultPaymentData so that GetReceiptData returns null until new data is stored;
	 * returns true before the task has done anything.
	 */
	public static boolean PaymentCheck ( String productId, String tmpData, String clientId, String clientSecret ){
		Log.d( TAG, "PaymentCheck [" + productId + "]");
        paymentProductId = productId;
        paymentPayload = tmpData;
        resultPaymentData = null;
		new ChargePaymentCheckTask( iabHelper, productId, tmpData, clientId, clientSecret ).execute( "Test" );
		return( true );
	}

	public static boolean PaymentProduct ( String productId, String tmpData ){
        paymentProductId = productId;
        paymentPayload = tmpData;
        resultPaymentData = null;
		// Needs the helper from InitializeProduct; the answer comes back through OnActivityResult
		// and then purchaseFinishedListener.
		iabHelper.launchPurchaseFlow( GetActivity(), paymentProductId, RC_REQUEST, purchaseFinishedListener, paymentPayload );
		return( true );
	}

	// 購入リスナー
	protected static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d( TAG, "PaymentProduct onIabPurchaseFinished result " + result.isSuccess() + " [" + result.getResponse() + "] " + result.getMessage() );
			if( iabHelper == null ) return;

	        // Stored for success and failure alike, once a helper exists.
	        resultPaymentResponse = result.getResponse();
            if( result.isSuccess() == true ){
				// 購入アイテムの情報を保存?

			    if( purchase.getSku().equals(paymentProductId) == true ){
			        Log.i( TAG, "    getToken: " + purchase.getToken() );
			        Log.i( TAG, "    getOriginalJson: " + purchase.getOriginalJson() );
			        resultPaymentData = purchase.getOriginalJson();
					UnityPlayer.UnitySendMessage( "Accounting", "OnPaymentItemOwned", "" );
			    }

	        }else{
				// Each failure is sent to a separate Unity method; any code not handled by a case
				// arrives as its number, in string form, in OnPaymentUnknown.
				switch( result.getResponse() ){
				case IabHelper.IABHELPER_USER_CANCELLED:
					Log.d( TAG, "PaymentProduct onIabPurchaseFinished cancel" );
					UnityPlayer.UnitySendMessage( "Accounting", "OnPaymentCancel", "[Cancel]" );
					break;
				case 7:
					Log.d( TAG, "PaymentProduct onIabPurchaseFinished Item Already Owned" );
					UnityPlayer.UnitySendMessage( "Accounting", "OnPaymentItemAlreadyOwned", "[ItemAlreadyOwned]" );
					break;
				default:
					Log.d( TAG, "PaymentProduct onIabPurchaseFinished error [" + result.getResponse() + "] " + result.getMessage() );
					UnityPlayer.UnitySendMessage( "Accounting", "OnPaymentUnknown", "" + result.getResponse() );
					break;
				}
	        }
		}
	};

	public static void PaymentConsume ( String purchaseToken, String originalJson, String genreId ){
		Log.d( TAG, "PaymentConsume [" + purchaseToken + "]");
		new ChargeConsumeTask( iabHelper, purchaseToken, originalJson, genreId ).execute( "Test" );
	}

	/**
	 * Overwrites the same fields the purchase listener writes, so GetReceiptResponse and
	 * GetReceiptData return whichever write came last.
	 */
	public static void SetReceiptResult ( int response, String dataJson ){
		resultPaymentResponse = response;
		resultPaymentData = dataJson;
	}

	public static int GetReceiptResponse (){
		return( resultPaymentResponse );
	}
	public static String GetReceiptData (){
		return( resultPaymentData );
	}


}
