/*
 * Wraps the Amazon in-app purchasing service behind the IInAppPurchaseImpl interface, turning its
 * asynchronous callbacks into results for the supplied Listener. connect registers this object as
 * the PurchasingListener and requests user data; purchase, consume and restore calls are refused
 * until onUserDataResponse has stored mUser. Product queries and restores block the calling
 * thread: they arm mSignal, issue a request, and wait until the matching callback fills a shared
 * field (mQueriedItems or mRestoredItems) and releases the signal. Purchases do not block;
 * onPurchaseResponse reports them to the listener using the request-id map filled by
 * requestPurchase.
 */
package csdk.gluiap.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import csdk.gluiap.IInAppPurchaseImpl;
import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.eventbus.GluIAPEventHandler;
import csdk.gluiap.kvstore.StringStore;
import csdk.gluiap.util.Common;
import csdk.gluiap.util.Signal;
import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AmazonIAPImpl implements IInAppPurchaseImpl, PurchasingListener {
	/**
	 * Product ids are sent to getProductData in batches of at most this many.
	 */
	private final static int MAX_SKU_PER_GET_PRODUCT_DATA = 100;

	private final YLogger mLog = YLoggerFactory.getLogger(getClass());

	private Activity mActivity;
	private Listener mListener;

	private Signal mSignal;
	private UserData mUser;
	private List<InAppPurchaseProduct> mQueriedItems;

	private Map<String, InAppPurchaseProduct> mAvailableProducts;
	/**
	 * Maps each purchase request id string to the product id it was issued for, so
	 * onPurchaseResponse can name the product even when no receipt comes back.
	 */
	private Map<String, String> mPurchaseRequests;
	/**
	 * Raw store products kept by sku for isConsumable; filled only by product queries, so an id
	 * that was never queried is treated as non-consumable.
	 */
	private Map<String, Product> mAmazonProducts;

	/**
	 * mRestoreTypes and mRestoredItems are set only while getPurchasedItems is waiting, and read
	 * by onPurchaseUpdatesResponse during that time.
	 */
	private Set<String> mRestoreTypes;
	private PurchasedItems mRestoredItems;
	private String mCurrencyCode;
	private GluIAPEventHandler mEventHandler;

	@Override
	public void init(Activity activity, Listener listener) {
		mActivity = activity;
		mListener = listener;

		mAvailableProducts = new ConcurrentHashMap<>();
		mPurchaseRequests = new HashMap<>();
		mAmazonProducts = new HashMap<>();

		mSignal = new Signal();
	}

	@Override
	public void setEventHandler(GluIAPEventHandler eventHandler) {
		mEventHandler = eventHandler;
	}

	@Override
	public boolean hasBeenConsumed(String productId) {
		return false;
	}

	@Override
	public void destroy() {
		mSignal.destroy();
	}

	@Override
	public void connect() {
		mLog.d("CONNECT", "V", "2.0.76.4", "Sandbox", PurchasingService.IS_SANDBOX_MODE);

		// Cleared on every connect; it is set again in onUserDataResponse, and products built
		// before then carry a null currency code.
		mCurrencyCode = null;

		Context context = mActivity.getApplicationContext();
		PurchasingService.registerListener(context, this);

		PurchasingService.getUserData();
	}

	@Override
	public void onGameSetListener() {
	}

	@Override
	public void queryProducts(final List<String> productIds) {
		// On failure queryStoreItemsImpl has already sent onQueryProducts with the error and
		// returns null, so only a success is reported here.
		List<InAppPurchaseProduct> result = queryStoreItemsImpl(productIds);
		if (result != null)
			mListener.onQueryProducts(result, null);
	}

	@Override
	public void requestPurchase(final InAppPurchaseProduct product, boolean subscribe) {
		if (mUser == null) {
			Exception error = Common.createError("UnknownError", "Service is not connected yet");
			mListener.onRequestPurchase(product.productId, null, error);
			return;
		}

		// The service answers asynchronously in onPurchaseResponse; the returned request id is the
		// only link back to this product.
		String requestId = PurchasingService.purchase(product.productId).toString();
		mPurchaseRequests.put(requestId, product.productId);
	}

	@Override
	public boolean isConsumable(String productId) {
		Product product = mAmazonProducts.get(productId);
		return product != null && product.getProductType() == ProductType.CONSUMABLE;
	}

	@Override
	public void consumePurchase(String productId, String token, Runnable completionBlock) {
		if (mUser == null) {
			mLog.d("CONSUME.PURCHASE", "Exception", "Service is not connected yet");
			return;
		}

		// The token is the receipt id taken from a PurchasedItem. The completion block runs right
		// after the notification is sent, without waiting for any reply; when not connected, the
		// method returns without running it.
		PurchasingService.notifyFulfillment(token, FulfillmentResult.FULFILLED);
		completionBlock.run();
	}

	@Override
	public boolean verifyPurchase(String type, String data, String signature) {
		// Only checks that data is non-empty; type and signature are not used.
		return !(data == null || data.length() <= 0);
	}

	@Override
	public void restorePurchases() {
		if (mUser == null) {
			Exception error = Common.createError("UnknownError", "Service is not connected yet");
			mListener.onRestorePurchases(null, error);
			return;
		}

		// Asks for both product kinds; onPurchaseUpdatesResponse keeps only receipts whose type
		// converts to one of these strings.
		String[] types = new String[]{"inapp", "subs"};
		mListener.onRestorePurchases(getPurchasedItems(types), null);
	}

	@Override
	public InAppPurchaseProduct getProduct(String productId) {
		if (productId == null)
			return null;

		InAppPurchaseProduct product = mAvailableProducts.get(productId);
		if (product == null) {
			List<InAppPurchaseProduct> result = queryStoreItemsImpl(Collections.singletonList(productId));
			product = (result != null && !result.isEmpty()) ? result.get(0) : null;
		}

		return product;
	}

	/**
	 * Synchronized with queryStoreItemsImpl because both share mSignal and wait on it, so only one
	 * blocking request can be outstanding. The passed true asks the service for purchase updates
	 * from the beginning; the result carries the items collected across all pages, plus an error
	 * when the store or the wait failed.
	 */
	private synchronized PurchasedItems getPurchasedItems(String[] types) {
		PurchasedItems result = null;
		try {
			result = new PurchasedItems();
			result.items = new ArrayList<PurchasedItem>();

			mRestoredItems = result;
			mRestoreTypes = new HashSet<>(Arrays.asList(types));
			mSignal.create(1);

			PurchasingService.getPurchaseUpdates(true);

			mSignal.await();
		} catch (Throwable e) {
			mLog.d("GET.PURCHASED.ITEMS", "Exception", e.getMessage());
			if (mRestoredItems.error == null)
				mRestoredItems.error = Common.createError("UnknownError", "" + e);
		} finally {
			mRestoreTypes = null;
			mRestoredItems = null;
		}

		mLog.d("GET.PURCHASED.ITEMS", "Count", result.items.size());
		return result;
	}

	/**
	 * Splits the ids into batches and waits on mSignal for each one. For example, 250 ids give the
	 * batches 0–100, 100–200 and 200–250, since toIndex is capped at the list size. Items from
	 * each batch's callback are appended, and the loop stops at the first batch whose release
	 * carried an error.
	 */
	private synchronized List<InAppPurchaseProduct> queryStoreItemsImpl(List<String> productIds) {
		List<InAppPurchaseProduct> result = new ArrayList<>();
		Exception error = null;

		try {
			for (int i = 0; i < productIds.size(); ) {
				int toIndex = i + MAX_SKU_PER_GET_PRODUCT_DATA > productIds.size() ? productIds.size() : i + MAX_SKU_PER_GET_PRODUCT_DATA;

				mSignal.create(1);
				PurchasingService.getProductData(new HashSet<>(productIds.subList(i, toIndex)));
				mSignal.await();

				i = toIndex;

				if (mQueriedItems != null)
					result.addAll(mQueriedItems);

				if ((error = mSignal.getError()) != null)
					break;
			}
		} catch (Throwable e) {
			error = Common.createError("UnknownError", "" + e);
		} finally {
			// Cleared so a later call never picks up stale items from this query.
			mQueriedItems = null;
		}

		// Items gathered before the failing batch are dropped, and the error goes to the listener
		// here instead of the caller.
		if (error != null) {
			mListener.onQueryProducts(null, error);
			return null;
		}

		return result;
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		Exception error = null;
		mQueriedItems = null;

		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		if (status == ProductDataResponse.RequestStatus.SUCCESSFUL) {
			for (String sku : response.getUnavailableSkus()) {
				mLog.d("QUERY.PRODUCTS", "Unavailable Sku", sku);
			}

			mQueriedItems = new ArrayList<InAppPurchaseProduct>();

			final Map<String, Product> products = response.getProductData();
			for (String key : products.keySet()) {
				final Product product = products.get(key);
				// Subscriptions are skipped, so they never reach mAvailableProducts or
				// mAmazonProducts and getProduct or isConsumable cannot find them.
				if (product.getProductType() == ProductType.SUBSCRIPTION) {
					mLog.d("QUERY.PRODUCTS", "Subscription is not supported", key);
					continue;
				}

				mAmazonProducts.put(key, product);

				InAppPurchaseProduct aProduct = new InAppPurchaseProduct(
						product.getSku(),
						product.getTitle(),
						product.getDescription(),
						convertProductType(product.getProductType()),
						getProductPrice(product),
						product.getPrice(),
						getCurrencyCode(),
						null
				);

				mAvailableProducts.put(key, aProduct);
				mQueriedItems.add(aProduct);

				if (mEventHandler != null)
					mEventHandler.publishProductPrice(aProduct.productId, aProduct.priceString);
			}
		} else {
			error = Common.createError("StoreError", status.toString());
		}

		// Wakes the thread waiting in queryStoreItemsImpl, which then reads mQueriedItems and the
		// error.
		mSignal.release(error);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		String sku = null;
		Exception error = null;
		PurchasedItem item = null;

		if (response.getRequestId() != null)
			sku = mPurchaseRequests.put(response.getRequestId().toString(), null);

		PurchaseResponse.RequestStatus status = response.getRequestStatus();
		if (status == PurchaseResponse.RequestStatus.SUCCESSFUL) {
			final Receipt receipt = response.getReceipt();

			// On success the sku from the receipt replaces the one taken from the request map.
			sku = receipt.getSku();
			if (receipt.isCanceled()) {
				error = Common.createError("StoreError", "CANCELED");
			} else {
				item = new PurchasedItem();
				item.data = receipt.toString();
				item.jsonData = receipt.toJSON();
				item.productId = receipt.getSku();
				item.transactionId = receipt.getReceiptId();
				item.userId = mUser.getUserId();
			}
		} else {
			error = Common.createError("StoreError", status.toString());
		}

		mListener.onRequestPurchase(sku, item, error);
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
		if (status == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			for (Receipt receipt : response.getReceipts()) {
				if (receipt.isCanceled()) {
					mLog.d("RESTORE.PURCHASES", "Canceled", receipt.getSku());
					continue;
				}

				// Drops receipts whose converted type is not among the requested types; a type
				// that converts to null is never contained and is dropped too.
				if (!mRestoreTypes.contains(convertProductType(receipt.getProductType())))
					continue;

				PurchasedItem item = new PurchasedItem();
				item.data = receipt.toString();
				item.jsonData = receipt.toJSON();
				item.productId = receipt.getSku();
				item.transactionId = receipt.getReceiptId();
				item.userId = mUser.getUserId();

				mRestoredItems.items.add(item);
			}

			// Further pages are requested; the signal is released once all have arrived
			if (response.hasMore()) {
				PurchasingService.getPurchaseUpdates(false);
				return;
			}
		} else {
			// On failure, items from pages that were already received are kept, and the error is
			// added next to them.
			mRestoredItems.error = Common.createError("StoreError", status.toString());
		}

		mSignal.release(null);
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		UserDataResponse.RequestStatus status = response.getRequestStatus();
		mLog.d("USERDATA.RESPONSE", "Status", status.toString());

		if (status == UserDataResponse.RequestStatus.SUCCESSFUL) {
			mUser = response.getUserData();

			// The listener is told it is connected before the locale and currency below are worked
			// out, and it is told even if that later step fails.
			mListener.onConnected();

			try {
				if (mUser != null)
					mLog.d("USERDATA.RESPONSE", "MarketPlace", mUser.getMarketplace());

				Locale locale = getLocale();
				StringStore.set(StringStore.Key.LOCALE, locale.toString());

				// Throws if the locale's country is not a valid currency region; the catch then
				// leaves mCurrencyCode null.
				mCurrencyCode = Currency.getInstance(locale).getCurrencyCode();
				mLog.d("USERDATA.RESPONSE", "CurrencyCode", mCurrencyCode, "Locale", locale);
			} catch (Exception e) {
				mLog.d("USERDATA.RESPONSE", "Exception", e.getMessage());
			}
		}
	}

	@Override
	public void setUserID(String userID) {
	}

	private String convertProductType(ProductType type) {
		if (type == ProductType.CONSUMABLE || type == ProductType.ENTITLED) {
			return "inapp";
		} else if (type == ProductType.SUBSCRIPTION) {
			return "subs";
		} else {
			return null;
		}
	}

	private Double getProductPrice(Product product) {
		Double result = null;
		try {
			// Keeps only digits, dots and commas before parsing with the store locale; for
			// example, "$1,234.56" becomes "1,234.56", which in an en_US locale parses to 1234.56.
			// If parsing fails, the price is null.
			String priceDigits = product.getPrice().replaceAll("[^\\d.,]","");
			result = NumberFormat.getInstance(getLocale()).parse(priceDigits).doubleValue();
		} catch (Throwable e) {
			mLog.d("GET.PRODUCT.PRICE", product.getSku() + ": " + product.getPrice(), e.getMessage());
		}

		return result;
	}

	private String getCurrencyCode() {
		return mCurrencyCode;
	}

	private Locale getLocale() {
		Locale locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = Resources.getSystem().getConfiguration().getLocales().get(0);
		} else {
			//noinspection deprecation
			locale = Resources.getSystem().getConfiguration().locale;
		}

		// Keeps the system language but uses the user's marketplace as the country; for example,
		// language "en" with marketplace "US" gives en_US.
		if (mUser != null)
			locale = new Locale(locale.getLanguage(), mUser.getMarketplace());

		return locale;
	}
}
