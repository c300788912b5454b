/*
 * Keeps in-app purchase transactions that still need consuming in three tables held by SqlHelper,
 * and consumes them either through the store implementation or through a validation service. Each
 * consume request is first written to an unconsumed table on the caller's thread, then consume
 * runs on the shared executor. Rows are removed only from success callbacks, so anything left
 * behind is retried by consumeAllPendingTransactions. GVS transactions that succeed are copied to
 * a consumed table, and later attempts check it to drop duplicates. The constructor creates the
 * tables in a pool task, and every other method reads mDB, which that task assigns.
 */
package csdk.gluiap.consume;

import android.content.Context;

import csdk.gluiap.IInAppPurchaseImpl;
import csdk.gluiap.IPurchaseValidation;
import csdk.gluiap.IPurchaseValidationListener;
import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.gvs.response.GVSResponse;
import csdk.gluiap.util.ConfigUtil;
import csdk.gluiap.util.SqlHelper;
import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

@SuppressWarnings("WeakerAccess")
public class ConsumeManager {
    /**
     * Store transactions awaiting consumption; a row leaves this table only when the store
     * implementation runs the consume callback.
     */
    private static final String TABLE_STORE_UNCONSUMED = "unconsumed";

    /**
     * GVS transactions not yet accepted by the validation service; the consumed table below
     * records accepted ones so a repeated request for the same transaction is dropped.
     */
    private static final String TABLE_GVS_UNCONSUMED = "unconsumedgvs";
    private static final String TABLE_GVS_CONSUMED = "consumedgvs";

    /**
     * All three tables share these three TEXT columns in this order, which matches the Object
     * arrays passed to mDB.add.
     */
    private static final String COLUMN_TRANSACTION_ID = "transactionId";
    private static final String COLUMN_PRODUCT_ID = "productId";
    private static final String COLUMN_REQUEST_BODY = "validationRequestBody";

    /**
     * Held weakly: once either target is collected, consume returns without touching the database,
     * so pending rows stay for a later retry.
     */
    private WeakReference<IInAppPurchaseImpl> mIapImpl;
    private WeakReference<IPurchaseValidation> mIAPValidation;
    /**
     * Assigned inside the constructor's pool task rather than in the constructor body, so it is
     * set only once that task has run.
     */
    private SqlHelper mDB;
    private final YLogger mLog = YLoggerFactory.getLogger(this.getClass());
    private ExecutorService mThreadPool;

    public ConsumeManager(final Context context, final Map<String, Object> sdkConfig, IInAppPurchaseImpl iapImpl, IPurchaseValidation iapValidation, String logTag, ExecutorService threadPool) {
        mThreadPool = threadPool;
        mIapImpl = new WeakReference<>(iapImpl);
        mIAPValidation = new WeakReference<>(iapValidation);

        // createTable runs before any query so that the debug dump, and every later read, finds
        // the tables in place.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mDB = new SqlHelper(context);

                String[] tableRow = {COLUMN_TRANSACTION_ID, COLUMN_PRODUCT_ID, COLUMN_REQUEST_BODY};
                String[] tableColType = {"TEXT", "TEXT", "TEXT"};

                mDB.createTable(TABLE_STORE_UNCONSUMED, tableRow, tableColType); // store
                mDB.createTable(TABLE_GVS_UNCONSUMED, tableRow, tableColType); // gvs
                mDB.createTable(TABLE_GVS_CONSUMED, tableRow, tableColType); // gvs

                // With debug logging on, every pending store and GVS row is logged at startup; the
                // consumed table is not listed.
                if (mLog.isDebugEnabled()) {
                    List<Map<String, Object>> storeUnconsumedData = mDB.query(TABLE_STORE_UNCONSUMED, null);
                    for (int i=0; i<storeUnconsumedData.size(); ++i) {
                        mLog.d("UNCONSUMED.STORE", "PRODUCT.ID", storeUnconsumedData.get(i).get(COLUMN_PRODUCT_ID), "TRANSACTION.ID", storeUnconsumedData.get(i).get(COLUMN_TRANSACTION_ID));
                    }

                    List<Map<String, Object>> gvsUnconsumedData = mDB.query(TABLE_GVS_UNCONSUMED, null);
                    for (int i=0; i<gvsUnconsumedData.size(); ++i) {
                        mLog.d("UNCONSUMED.GVS", "PRODUCT.ID", gvsUnconsumedData.get(i).get(COLUMN_PRODUCT_ID), "TRANSACTION.ID", gvsUnconsumedData.get(i).get(COLUMN_TRANSACTION_ID));
                    }
                }
            }
        };

        try {
            mThreadPool.execute(runnable);
        } catch (RejectedExecutionException exception) {
            mLog.d("THREAD", "Exception", exception.getMessage());
            // If the pool refuses the task, setup runs synchronously on the caller's thread so mDB
            // is still created.
            runnable.run();
        }
    }

    public void destroy() {
    }

    public boolean doesStoreTransactionExist(String transactionID) {
        return mDB.has(TABLE_STORE_UNCONSUMED, transactionID);
    }

    public boolean doesGVSTransactionExist(String transactionID) {
        // A GVS transaction counts as known whether it is still pending or already accepted.
        return (mDB.has(TABLE_GVS_UNCONSUMED, transactionID) || mDB.has(TABLE_GVS_CONSUMED, transactionID));
    }

    public void consumeAllPendingTransactions() {
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // queryIfHasNew may return null, which both loops treat as no rows; each row
                    // is passed back through consume, which deletes it only on success.
                    List<Map<String, Object>> storeUnconsumedData = mDB.queryIfHasNew(TABLE_STORE_UNCONSUMED, null);
                    for (int i=0; storeUnconsumedData != null && i<storeUnconsumedData.size(); ++i) {
                        String transactionID = ConfigUtil.getString(storeUnconsumedData.get(i), COLUMN_TRANSACTION_ID);
                        String productID = ConfigUtil.getString(storeUnconsumedData.get(i), COLUMN_PRODUCT_ID);
                        consume(true, transactionID, productID, null);
                    }

                    List<Map<String, Object>> gvsUnconsumedData = mDB.queryIfHasNew(TABLE_GVS_UNCONSUMED, null);
                    for (int i=0; gvsUnconsumedData != null && i<gvsUnconsumedData.size(); ++i) {
                        String transactionID = ConfigUtil.getString(gvsUnconsumedData.get(i), COLUMN_TRANSACTION_ID);
                        String productID = ConfigUtil.getString(gvsUnconsumedData.get(i), COLUMN_PRODUCT_ID);
                        String requestBody = ConfigUtil.getString(gvsUnconsumedData.get(i), COLUMN_REQUEST_BODY);
                        consume(false, transactionID, productID, requestBody);
                    }
                }
            });
        } catch (RejectedExecutionException exception) {
            // When the pool rejects the task nothing is attempted, and the rows stay in their
            // tables for the next call.
            mLog.d("THREAD", "Exception", exception.getMessage());
        }
    }

    public void consumeWithStore(final String transactionID, final String productID) {
        // The row is saved before the async attempt, so a failed or interrupted consume leaves it
        // for consumeAllPendingTransactions; the request-body column is null for store rows.
        mDB.add(TABLE_STORE_UNCONSUMED, new Object[] { transactionID, productID, null });

        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    consume(true, transactionID, productID, null);
                }
            });
        } catch (RejectedExecutionException exception) {
            mLog.d("THREAD", "Exception", exception.getMessage());
        }
    }

    public void consumeWithGVS(final String transactionID, final String productID, final String validationRequestBody) {
        // The request body is stored as well because a retry from consumeAllPendingTransactions
        // has to resend it.
        mDB.add(TABLE_GVS_UNCONSUMED, new Object[] { transactionID, productID, validationRequestBody });

        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    consume(false, transactionID, productID, validationRequestBody);
                }
            });
        } catch (RejectedExecutionException exception) {
            mLog.d("THREAD", "Exception", exception.getMessage());
        }
    }

    private void consume(boolean fromStore, final String transactionID, final String productID, final String validationRequestBody) {
        // Runs on a pool thread; if the implementation is gone, the attempt ends and the row is
        // kept.
        IInAppPurchaseImpl iapImpl = mIapImpl.get();
        if (iapImpl == null) {
            return;
        }

        if (fromStore) {
            // The store row is deleted only when consumePurchase runs this callback.
            iapImpl.consumePurchase(productID, transactionID, new Runnable() {
                @Override
                public void run() {
                    mDB.delete(TABLE_STORE_UNCONSUMED, transactionID);
                }
            });
        } else {
            IPurchaseValidation iapValidation = mIAPValidation.get();
            if (iapValidation == null) {
                return;
            }

            // 去重
            if (mDB.has(TABLE_GVS_CONSUMED, transactionID)) {
                // 因为{TABLE_GVS_CONSUMED}已存在，若{TABLE_GVS_UNCONSUMED}中正好有此记录，则删除
                mDB.delete(TABLE_GVS_UNCONSUMED, transactionID);
                // Already accepted, so the service is not called again for this transaction.
                return;
            }

            // An unknown product ends the attempt with the row still in the unconsumed table.
            InAppPurchaseProduct product = iapImpl.getProduct(productID);
            if (product == null) {
                mLog.d("CONSUME.GVS.ERROR", "m", productID + " is not available");
                return;
            }

            // The subscription flag is sent to the service and also picks the GSS or GVS log tags.
            final boolean isSubscription = product.isSubscription();
            iapValidation.ConsumePurchase(validationRequestBody, transactionID, isSubscription, new IPurchaseValidationListener() {
                @Override
                public void onResponse(Throwable error, GVSResponse response) {
                    if (error == null) {
                        if (isSubscription) {
                            mLog.d("CONSUME.GSS.SUCCESS", "awardID", transactionID);
                        } else {
                            mLog.d("CONSUME.GVS.SUCCESS", "transactionID", transactionID);
                        }
                        // Adding to the consumed table before deleting the pending row means an
                        // interruption between the two steps leaves a row that the duplicate check
                        // above clears on the next attempt.
                        mDB.add(TABLE_GVS_CONSUMED, new Object[] { transactionID, productID, validationRequestBody });
                        mDB.delete(TABLE_GVS_UNCONSUMED, transactionID);
                    } else {
                        // On error nothing is written, so the pending row is retried by a later
                        // consumeAllPendingTransactions.
                        if (isSubscription) {
                            mLog.d("CONSUME.GSS.FAILED", "m", error.getMessage());
                        } else {
                            mLog.d("CONSUME.GVS.FAILED", "m", error.getMessage());
                        }
                    }
                }
            }, null);
        }
    }
}
