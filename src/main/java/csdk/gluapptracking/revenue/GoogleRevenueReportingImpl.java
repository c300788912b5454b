/*
 * Keeps purchases in two local tables until a validator confirms them. trackRevenue stores each
 * purchase in the unverified table. queryUnverifiedStoreItems asks the Google Play billing library
 * for the listed products. Each answer moves the matching rows into the unvalidated table, with
 * their localized currency and price, and publishes them through the callback for receipt
 * validation. validateInAppPurchases republishes every unvalidated row on resume or a user id
 * change, and handleEvent deletes a row once the validation event reports it valid or a duplicate.
 * All table access runs on one single-thread executor, so the constructor's table setup runs
 * before any later task.
 */
package csdk.gluapptracking.revenue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import csdk.gluapptracking.IRevenueReportingImpl;
import csdk.gluapptracking.eventbus.GluEventBus;
import csdk.gluapptracking.eventbus.IAppTrackingInternalCallback;
import csdk.gluapptracking.util.Common;
import csdk.gluapptracking.util.ConfigUtil;
import csdk.gluapptracking.util.JsonUtil;
import csdk.gluapptracking.util.SqlHelper;
import csdk.gluapptracking.util.log.YLogger;
import csdk.gluapptracking.util.log.YLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;

public class GoogleRevenueReportingImpl implements IRevenueReportingImpl {
	/**
	 * Dispatcher id given to the event bus for this handler, and the channel whose events carry
	 * validation results.
	 */
	private static final String ID_HANDLER = "@csdk.gluAppTracking.singular.iapValidationStatus";
	private static final String CHANNEL_SINGULAR_EVT = "#csdk.gluAppTracking.singular.evt";
	
	/**
	 * Purchases waiting for a store price lookup, then purchases waiting for validation; a row
	 * moves from the first table to the second under the same nonce.
	 */
	private static final String TABLE_IAP_UNVERIFIED_REPORT = "unverified";
    private static final String TABLE_IAP_UNVALIDATED_REPORT = "unvalidatedgvs";
	
	/**
	 * Short column names shared by both tables; the nonce column is the key that add, has and
	 * delete are given.
	 */
	private static final String COLUMN_NONCE = "n";
 	private static final String COLUMN_PRODUCT_ID = "pI";
 	private static final String COLUMN_RECEIPT = "r";
    private static final String COLUMN_EXTRA = "e";
     
 	private static final String COLUMN_PRODUCT_PRICE_CURRENCY = "pPC";
	private static final String COLUMN_PRODUCT_PRICE = "pP";
	
	private YLogger mLog = YLoggerFactory.getLogger(getClass());
	
	private BillingClient mBillingClient;
	
	/**
	 * Single thread, so every queued database task runs in submission order and never in parallel.
	 */
	private ScheduledExecutorService mBackgroundExecutor;
	
	/**
	 * Assigned only inside the constructor's executor task; later tasks depend on that task having
	 * run first.
	 */
	private SqlHelper mDB;

	private IAppTrackingInternalCallback mCallback = null;

	private GluEventBus mEventBus = null;

	/**
	 * Subscription handle returned by the event bus; destroy passes it back to unsubscribe.
	 */
	private Object mToken;

	private Activity mActivity;

	private final String mIapReceiptEnvironment;
	private final String mIapValidationEndpoint;
	
	public GoogleRevenueReportingImpl(final Activity activity, final String iapReceiptEnvironment, final String iapValidationEndpoint) {
        mActivity = activity;
        mIapReceiptEnvironment = iapReceiptEnvironment;
        mIapValidationEndpoint = iapValidationEndpoint;
        
        mBackgroundExecutor = Executors.newSingleThreadScheduledExecutor();
        
        // Creates both tables on the executor so the calling thread does no disk work; only the
        // unvalidated table stores currency and a DOUBLE price.
        Runnable action = new Runnable() {
            public void run() {
	            mDB = new SqlHelper(activity.getApplicationContext()); 
	            mDB.createTable(TABLE_IAP_UNVERIFIED_REPORT, 
	            		new String[]{COLUMN_NONCE, COLUMN_PRODUCT_ID, COLUMN_RECEIPT, COLUMN_EXTRA}, 
	            		new String[]{"TEXT", "TEXT", "TEXT", "TEXT"});
	        	mDB.createTable(TABLE_IAP_UNVALIDATED_REPORT, 
	            		new String[]{COLUMN_NONCE, COLUMN_PRODUCT_ID, COLUMN_RECEIPT, COLUMN_EXTRA, COLUMN_PRODUCT_PRICE_CURRENCY, COLUMN_PRODUCT_PRICE}, 
	            		new String[]{"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "DOUBLE"});
	        	
        	// When debug logging is on, dumps every queued row of both tables so a restart shows
        	// what is still pending.
        	if (mLog.isDebugEnabled()) {
	            List<Map<String, Object>> unverifiedReports = mDB.query(TABLE_IAP_UNVERIFIED_REPORT, null);
	            for (int index = 0; index < unverifiedReports.size(); index++) {
		            mLog.d("UNVERIFIED PRODUCTS", null, null, "nonce", unverifiedReports.get(index).get(COLUMN_NONCE), "productId", unverifiedReports.get(index).get(COLUMN_PRODUCT_ID), "receipt", unverifiedReports.get(index).get(COLUMN_RECEIPT));
		        }
	
	            List<Map<String, Object>> unvalidatedReports = mDB.query(TABLE_IAP_UNVALIDATED_REPORT, null);
	            for (int index = 0; index < unvalidatedReports.size(); index++) {
		            mLog.d("UNVALIDATED PURCHASES", null, null, "nonce", unvalidatedReports.get(index).get(COLUMN_NONCE), "productId", unvalidatedReports.get(index).get(COLUMN_PRODUCT_ID), "receipt", unvalidatedReports.get(index).get(COLUMN_RECEIPT), "currency", unvalidatedReports.get(index).get(COLUMN_PRODUCT_PRICE_CURRENCY), "price", unvalidatedReports.get(index).get(COLUMN_PRODUCT_PRICE));
		        }
        	}
        }
        };
        
        try {
	        mBackgroundExecutor.execute(action);
        } catch (RejectedExecutionException f) {
	        mLog.d("THREAD", "Exception", f.getMessage());
	        
	        // If the executor refuses the task, it runs on the calling thread instead, so mDB is
	        // still set before any other method uses it.
	        action.run();
        }
	}
	
	@Override
	public void init(IAppTrackingInternalCallback context) {
		// The callback must be stored here before rows can be published; validateInAppPurchase
		// returns without doing anything while it is null.
		mCallback = context;
		
		connect();
	}

	@Override
	public void onResume() {
		// Both calls only queue work on the executor. The price lookup for new purchases is queued
		// ahead of the retry of purchases already waiting for validation.
		queryUnverifiedStoreItems();
		
		validateInAppPurchases();
	}
	
	@Override
	public void setUserID(String accountID) {
		// A user id change triggers the same two passes as a resume, so pending rows are sent
		// again.
		queryUnverifiedStoreItems();
		
		validateInAppPurchases();
	}

	@Override
	public void trackRevenue(String productId, String purchaseToken, Map<String, Object> extras /*iap extra params */) {
		String extraParams = null;
		// A null extras map is stored as "{}", so the extra column always holds JSON object text.
		if (extras == null) {
			extraParams = "{}";
		}
		else {
			extraParams = JsonUtil.toJson(extras);
		}
		
		String nonce = Common.uuid();
		
		mLog.d("ADD", "TABLE", TABLE_IAP_UNVERIFIED_REPORT, "nonce", nonce, "productId", productId, "receipt", purchaseToken, "extra", extraParams);
    	// The purchase is stored with a fresh nonce before any store lookup, so it survives a
    	// restart; that nonce then follows the row through both tables and comes back in the
    	// validation answer.
    	// Added on the executor, where the constructor's task has already opened the database.
    	final Object[] row = new Object[]{nonce, productId, purchaseToken, extraParams};
    	mBackgroundExecutor.execute(new Runnable() {
    		@Override
    		public void run() {
    			mDB.add(TABLE_IAP_UNVERIFIED_REPORT, row);
    		}
    	});
    	
    	// Queued after the add task on the same thread, so the lookup sees the row just stored.
    	queryUnverifiedStoreItems();
	}


	@Override
	public void handleIAPEvents(GluEventBus eventBus) {
		mLog.d("Register IAP event listener", null, null, null, null);
			
		mEventBus = eventBus;
    	// Registers this object for validation events only on the one channel; the returned token
    	// is kept for destroy.
    	mToken = eventBus.subscribe(GluEventBus.GLOBAL_TOKEN, ID_HANDLER, Arrays.asList(CHANNEL_SINGULAR_EVT), GoogleRevenueReportingImpl.this);
	}

	@Override
	public void destroy() {
		// A null check, because destroy may run without handleIAPEvents ever having been called.
		if (mEventBus != null) {
			mEventBus.unsubscribe(mToken);
		}
		
		if (mBillingClient != null) {
			mBillingClient.endConnection();
		}
	}

	@Override
	public void handleEvent(GluEventBus eventBus, Object token, String dispatcherID, GluEventBus.Event evt) {
        Map<String, Object> data = evt.data;
		
		// Events on other channels are ignored. On this channel, any action other than
		// inAppPurchaseValidated throws.
		if (CHANNEL_SINGULAR_EVT.equals(evt.channel)) {
			if (!evt.action.equals("inAppPurchaseValidated")) {
				throw new UnsupportedOperationException();
			}
			
			//remove from unvalidated queue
			String nonce = ConfigUtil.getString(data, "nonce");
			String errorCode = ConfigUtil.getString(data, "errorCode");

			boolean receiptValid = ConfigUtil.getBoolean(data, "receiptValid");
			
			mLog.d("handleEvent", "V", "event = " + evt.action + " nonce = " + nonce + " receiptValid =  errorCode = " + errorCode);
			//Delete only if the validator answered that the receipt is valid
			//or that it is a duplicate of an already accepted receipt
			
			if (!Common.isNullOrEmpty(nonce) 
					&& 
					(receiptValid || errorCode.equals("DUPLICATE_RECEIPT"))
					&& mDB.has(TABLE_IAP_UNVALIDATED_REPORT, nonce)) {	
				mLog.d("DELETE", "TABLE", TABLE_IAP_UNVALIDATED_REPORT, "nonce", nonce);
				mDB.delete(TABLE_IAP_UNVALIDATED_REPORT, nonce);
			}
		}
	}

	/**
	 * Collects distinct product ids from the unverified table; rows for products A, B, A give the
	 * list [A, B]. An empty table makes no billing call. A rejected task is only logged, and the
	 * rows stay for a later pass.
	 */
	private void queryUnverifiedStoreItems() {
    	try {
	    	mBackgroundExecutor.execute(new Runnable() {
		    	@Override
		    	public void run() {
					List<String> skus = new ArrayList<String>();
					List<Map<String, Object>> rows = mDB.query(TABLE_IAP_UNVERIFIED_REPORT, null);
					
					if (rows == null || rows.size() == 0) {
						return;
					}
					
					for (int index = 0; index < rows.size(); index++) {
						// Stops early if the executor was shut down while this task was running.
						if (mBackgroundExecutor.isShutdown()) {
							return;
						}
						
						String productId = ConfigUtil.getString(rows.get(index), COLUMN_PRODUCT_ID);
						if (skus.contains(productId) == false) {
							skus.add(productId);
						}
					}
					
					queryStoreItems(skus);
					}
	    	});
    	} catch (RejectedExecutionException f) {
    		mLog.d("THREAD", "Exception", f.getMessage());
            
    	}
	}
	
	/**
	 * Runs on the executor thread. connect only starts an asynchronous setup, so if the client is
	 * not ready yet this logs and returns, and the rows stay in the unverified table for the next
	 * call.
	 */
	private void queryStoreItems(List<String> skus) {
		connect();
			
		if (!mBillingClient.isReady()) {
			mLog.e("QUERY.STORE.ITEMS", "V", "BILLING SERVICE is not connected");
	        return;
	    }
		
		try {
			// Only one-time in-app product details are requested; the loop runs once.
			final String[] types = { BillingClient.SkuType.INAPP };
			
			for (int i = 0; i < types.length; i++) {
				final String type = types[i];
				
				SkuDetailsParams params = SkuDetailsParams.newBuilder()
            		.setSkusList(skus)
            		.setType(type)
            		.build();
				
				mLog.d("QUERY.STORE.ITEMS", "v", skus.toString());
				
				// Each product in a successful answer queues its own executor task, so the
				// database work stays on the same thread as all other table access.
				mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
							int responseCode = billingResult.getResponseCode();
							
							if (responseCode == BillingClient.BillingResponseCode.OK) {
								for (SkuDetails product : skuDetails) {
									final String productId = product.getSku();
									final String localizedCurrencyCode = product.getPriceCurrencyCode();
									final double localizedPrice = getProductPrice(product);

									mLog.d("QUERY.STORE.ITEMS", "V", "onSkuDetailsResponse productId = " + productId + " currencyCode = " + localizedCurrencyCode + " price = " + localizedPrice);
									
									try {
		    							mBackgroundExecutor.execute(new Runnable() {
		    	    						@Override
		    	    						public void run() {
		    	    							if (mBackgroundExecutor.isShutdown()) {
		    										return;
		    									}
		    	    							
		    	    							// Every unverified row with this product id is
		    	    							// moved, so two purchases of the same product are
		    	    							// both handled. Adding before deleting means a
		    	    							// failure between the two steps leaves the row in
		    	    							// both tables, not in neither.
		    	    							List<Map<String, Object>> list = mDB.query(TABLE_IAP_UNVERIFIED_REPORT, null);
		    									for (int index = 0; list != null && index < list.size(); index++) {
		    										if (productId.equals(ConfigUtil.getString(list.get(index), COLUMN_PRODUCT_ID))) {
		    		    	    							String nonce = ConfigUtil.getString(list.get(index), COLUMN_NONCE);
		    		    	    							String receipt = ConfigUtil.getString(list.get(index), COLUMN_RECEIPT);
		    		    	    							String extra = ConfigUtil.getString(list.get(index), COLUMN_EXTRA);
		    		    	    							
		    		    	    							mLog.d("ADD", "TABLE", TABLE_IAP_UNVALIDATED_REPORT, "nonce", nonce, "productId", productId, "receipt", receipt, "extra", extra, 
		    												"localizedCurrencyCode", localizedCurrencyCode, "localizedPrice", localizedPrice);
		    		    	    	    					mDB.add(TABLE_IAP_UNVALIDATED_REPORT, new Object[]{nonce, productId, receipt, extra, localizedCurrencyCode, localizedPrice});
		    		    	    	    					
		    												mLog.d("DELETE", "TABLE", TABLE_IAP_UNVERIFIED_REPORT, "nonce", nonce, "productId", productId, "receipt", receipt, "extra", extra);
		    		    	    		            		mDB.delete(TABLE_IAP_UNVERIFIED_REPORT, nonce);
		    		    	    	    			
		    		    	    						// Published right after the move. If this publish
		    		    	    						// fails, validateInAppPurchases retries it later
		    		    	    						// from the unvalidated table.
		    		    	    						validateInAppPurchase(nonce, productId, receipt, extra, localizedCurrencyCode, localizedPrice);
		    										}
		    	    							}
		    	    						}
		    	    					});
									} catch (RejectedExecutionException f) {
							    		mLog.d("THREAD", "Exception", f.getMessage());
							    	}
								}
							}
							else {
								// On a non-OK response the rows stay in the unverified table.
								mLog.e("QUERY.STORE.ITEMS", "V", "onSkuDetailsResponse " + "ResponseCode = " + responseCode + "Message = " + billingResult.getDebugMessage());
							}
						}
				});
			}	
		}
		catch (Throwable e) {
			mLog.e("QUERY.STORE.ITEMS", "Exception", e.getMessage());
		}
	}

	/**
	 * Rebuilds the client whenever there is none or it is not ready. It logs the library version
	 * found by reflection, or "Unknown", ends any old connection, builds a new client and starts
	 * an asynchronous connection whose result is only logged.
	 */
	private void connect() {
		if (mBillingClient == null || !mBillingClient.isReady()) {	
			try {
				mLog.d("CONNECT", "V", null, Class.forName("com.android.billingclient.BuildConfig").getField("VERSION_NAME").get(null));
			}
			catch (Exception e) {
				mLog.d("CONNECT", "V", "Unknown");
			}
			
			try {
				if (mBillingClient != null) {
					mBillingClient.endConnection();
				}
			}
			catch (Exception e) {
				mLog.e("CONNECT", "Exception", e.getMessage());
			}
			
			// Store purchase updates are ignored; purchases enter this class only through
			// trackRevenue.
			final PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {
				@Override
				public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				}
			};
			
			mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(listener).build();
			
			try {
				mBillingClient.startConnection(new BillingClientStateListener() {
					@Override
			        public void onBillingSetupFinished(BillingResult billingResult) {
						mLog.d("ON.BILLING.SETUP.FINISHED", "Result", getBillingResult(billingResult));
					}
					
					@Override
			        public void onBillingServiceDisconnected() {
						mLog.d("ON.BILLING.SERVICE.DISCONNECTED", null, null);
			        }
				});
			}
			catch (Throwable e) {
				mLog.e("CONNECT", "Exception", e.getMessage());
			}
		}
	}

	/**
	 * Converts micro-units to units, so 4990000 micros gives 4.99. Any error is logged and null is
	 * returned.
	 */
	private Double getProductPrice(SkuDetails product) {
		Double price;
		
		try {
			price = ((double)product.getOriginalPriceAmountMicros()) * 1e-06;
		}
		catch (Throwable e) {
			mLog.d("GET.PRODUCT.PRICE", product.getSku() + ": " + product.getPrice(), e.getMessage());
			
			price = null;
		}
		
		return price;
	}

	/**
	 * Publishes every unvalidated row again. Rows leave this table only through handleEvent, so a
	 * row is resent on each pass until a matching answer arrives.
	 */
	private void validateInAppPurchases() {
		try {
			mBackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					List<Map<String, Object>> rows = mDB.query(TABLE_IAP_UNVALIDATED_REPORT, null);
					if (rows == null) {
						return;
					}
					
					for (int index = 0; index < rows.size(); index++) {
						if (mBackgroundExecutor.isShutdown()) {
							return;
						}
						
						String nonce = ConfigUtil.getString(rows.get(index), COLUMN_NONCE);
						String productId = ConfigUtil.getString(rows.get(index), COLUMN_PRODUCT_ID);
						String purchaseToken = ConfigUtil.getString(rows.get(index), COLUMN_RECEIPT);
						String extra = ConfigUtil.getString(rows.get(index), COLUMN_EXTRA);
						
						String localizedCurrencyCode = ConfigUtil.getString(rows.get(index), COLUMN_PRODUCT_PRICE_CURRENCY);
						// The price is read back as a Double, since the column type is DOUBLE.
						Double localizedPrice = ConfigUtil.getDouble(rows.get(index), COLUMN_PRODUCT_PRICE);
						
						validateInAppPurchase(nonce, productId, purchaseToken, extra, localizedCurrencyCode, localizedPrice);
						
					}
				}
			});
		}
		catch (RejectedExecutionException f) {
    		mLog.d("THREAD", "Exception", f.getMessage());
    	}
	}

	/**
	 * The receipt is parsed as JSON. A missing purchaseToken key becomes an empty string, while a
	 * missing packageName or unparsable receipt returns without publishing. In either case the row
	 * stays where it is.
	 */
	private void validateInAppPurchase(String nonce, String productId, String receipt, String extra, String localizedCurrencyCode, Double localizedPrice) {
		String purchaseToken;
		String packageName;
		
		if (mCallback == null) {
			return;
		}
		
		try {
			//The receipt is a json document; the token to validate is the value of its 'purchaseToken' key
			
			Map<String, Object> map = JsonUtil.parseJsonObject(receipt);
			if (map.containsKey("purchaseToken")) {
				purchaseToken = map.get("purchaseToken").toString();
			}
			else {
				purchaseToken = "";
			}
			if (!map.containsKey("packageName")) {
				mLog.d("VALIDATE.INAPP.PURCHASE", "Error", "missing purchaseToken, original receipt: " + receipt);
				
				return;
			}
			
			packageName = map.get("packageName").toString();
		}
		catch (JSONException e) {
			mLog.d("VALIDATE.INAPP.PURCHASE", "Exception", e.getMessage());
			
			return;
		}
		
		Map<String, Object> data = Common.createMap();

		data.put("nonce", nonce);
		data.put("productId", productId);
		data.put("localizedPrice", localizedPrice);
		data.put("localizedCurrencyCode", localizedCurrencyCode);
		data.put("purchaseToken", purchaseToken);
		data.put("packageName", packageName);
		data.put("receiptEnvironment", mIapReceiptEnvironment);
		// The endpoint is used as given, with the receipt path appended directly after it.
		data.put("baseUrl",  mIapValidationEndpoint + "/v2/receipt/store-receipt/googleplay");
		data.put("autoConsume", true);
		data.put("enableReporting", true);
		data.put("extra", extra);
		data.put("store", "google");
		
		mLog.d("VALIDATE.INAPP.PURCHASE", "V", "nonce = " + nonce + " productId = " + productId + " purchaseToken = " + purchaseToken);
		// The answer returns through handleEvent, carrying this nonce, which selects the row to
		// delete.
		mCallback.publishValidateInAppPurchase(data);
	}

	/**
	 * Turns a response code into a readable name for logging; OK gives
	 * "BILLING_RESPONSE_RESULT_OK", and any code not listed gives
	 * "BILLING_RESPONSE_RESULT_Unknown".
	 */
	private String getBillingResult(BillingResult billingResult) {
		String result;
	
		switch (billingResult.getResponseCode()) {
		case BillingClient.BillingResponseCode.SERVICE_TIMEOUT: result = "SERVICE_TIMEOUT"; break;
		case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: result = "FEATURE_NOT_SUPPORTED"; break;
		case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: result = "SERVICE_DISCONNECTED"; break;
		case BillingClient.BillingResponseCode.OK: result = "OK"; break;
		case BillingClient.BillingResponseCode.USER_CANCELED: result = "USER_CANCELED"; break;
		case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: result = "SERVICE_UNAVAILABLE"; break;
		case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: result = "BILLING_UNAVAILABLE"; break;
		case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: result = "ITEM_UNAVAILABLE"; break;
		case BillingClient.BillingResponseCode.DEVELOPER_ERROR: result = "DEVELOPER_ERROR"; break;
		case BillingClient.BillingResponseCode.ERROR: result = "ERROR"; break;
		case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: result = "ITEM_ALREADY_OWNED"; break;
		case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: result = "ITEM_NOT_OWNED"; break;
		default: result = "Unknown"; break;
		}
	
		return "BILLING_RESPONSE_RESULT_" + result;
	}
}
