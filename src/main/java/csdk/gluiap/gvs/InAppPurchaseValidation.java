/*
 * Sends purchase validation, consumption and subscription lookups to two HTTP services. Receipts
 * go to the GVS endpoint; subscriptions go to the GSS endpoint, which is enabled only for the
 * googleplay store. Each public call builds a GVSRequest holding the method, path pieces, body and
 * a fresh nonce. request() runs it on the given executor or inline, checks the returned nonce and
 * hands the status and body to the request's own parser. Validate and consume can resend the same
 * body on server errors, with retry counters kept per body. Final outcomes reach the listener,
 * when one is given, as a throwable, a parsed response or both.
 */
package csdk.gluiap.gvs;

import android.text.TextUtils;

import csdk.gluiap.IPurchaseValidation;
import csdk.gluiap.IPurchaseValidationListener;
import csdk.gluiap.gvs.response.GVSConsumeResponse;
import csdk.gluiap.gvs.response.GVSResponse;
import csdk.gluiap.gvs.response.GVSSubscriptionAwardsResponse;
import csdk.gluiap.gvs.response.GVSSubscriptionConsumeResponse;
import csdk.gluiap.gvs.response.GVSSubscriptionValidateResponse;
import csdk.gluiap.gvs.response.GVSSubscriptionsResponse;
import csdk.gluiap.gvs.response.GVSValidateResponse;
import csdk.gluiap.network.NetworkResponse;
import csdk.gluiap.network.NetworkUtils;
import csdk.gluiap.util.Common;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class InAppPurchaseValidation implements IPurchaseValidation {

    /**
     * Retries allowed per purchase body after a 500 or 503, so one body gets at most four validate
     * attempts.
     */
    private static final int MAX_GVS_VALIDATE_RETRY_COUNT = 3;
    /**
     * Consume retries only on 503, with up to ten resends, which is eleven attempts in total per
     * body.
     */
    private static final int MAX_GVS_CONSUME_RETRY_COUNT = 10;

    private final String mApplicationId;
    private final String mIapEndpoint;
    private final String mSubEndpoint;
    private final int mTimeout;
    /**
     * Keyed by the request body JSON. A counter is created on the first server error and is not
     * reset here, so later calls with the same body share it.
     */
    private final ConcurrentMap<String, AtomicInteger> mValidateRetryCount;
    private final ConcurrentMap<String, AtomicInteger> mConsumeRetryCount;

    public InAppPurchaseValidation(String applicationId, String gvsEndpoint, String gssEndpoint, String store, long timeout) {
        mApplicationId = applicationId;
        // Caps the timeout at 60 seconds and converts it to milliseconds: 90 gives 60000, 15 gives
        // 15000.
        mTimeout = 1000 * (int) Math.min(60, timeout);
        // An empty store or google both become googleplay, which is also the only store that
        // enables subscription calls.
        if (TextUtils.isEmpty(store) || store.equals("google")) {
            store = "googleplay";
        }
        // The single %s takes the request path. For example, /validate gives
        // gvsEndpoint/gvs/v2/receipt/validate/googleplay/appId; param is never used for receipts.
        mIapEndpoint = gvsEndpoint + "/gvs/v2/receipt%s/" + store + "/" + mApplicationId;
        if (store.equals("googleplay") && !TextUtils.isEmpty(gssEndpoint)) {
            // The two %s slots take the path and then the param. For example, consume with token t
            // gives gssEndpoint/v2/subscription/consume/game/appId/store/googleplay/ids/t.
            mSubEndpoint = gssEndpoint + "/v2/subscription%s/game/" + mApplicationId + "/store/" + store + "%s";
        } else {
            // A null endpoint disables every subscription call, and each one then fails at once
            // with RequestError: GSS is not enabled.
            mSubEndpoint = null;
        }
        mValidateRetryCount = new ConcurrentHashMap<>();
        mConsumeRetryCount = new ConcurrentHashMap<>();
    }

    /**
     * Holds one attempt's settings plus its response parser; every retry builds a new one, so each
     * attempt gets its own nonce.
     */
    private abstract class GVSRequest {
        public String url, param, method, body, nonce;
        public boolean isSub;
        public ExecutorService executor;

        @Override
        public String toString() {
            return "GVSRequest:" +
                    "\nurl: " + url +
                    "\nparam: " + param +
                    "\nmethod: " + method +
                    "\nnonce: " + nonce +
                    "\nisSub: " + isSub +
                    "\nbody: " + body;
        }

        public abstract void onResponse(int code, String response, IPurchaseValidationListener listener);
    }

    /**
     * Any failure before the parser returns becomes a single listener call with a null response:
     * an exception, a transport error or a nonce mismatch.
     */
    private void request(final GVSRequest gvsRequest, final IPurchaseValidationListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                Throwable throwable = null;
                try {
                    final NetworkResponse networkResponse = NetworkUtils.sendRequest(
                            gvsRequest.method,
                            getUrl(gvsRequest.url, gvsRequest.param, gvsRequest.isSub),
                            getHeaders(gvsRequest.nonce),
                            gvsRequest.body,
                            mTimeout);
                    if (networkResponse.throwable == null) {
                        // The nonce sent in the header must match the nonce on the network
                        // response; on a mismatch the body is not parsed and HttpError is
                        // reported.
                        if (gvsRequest.nonce == null || gvsRequest.nonce.equals(networkResponse.nonce)) {
                            // Exceptions thrown while parsing are caught below and reported like
                            // network failures.
                            gvsRequest.onResponse(networkResponse.code, new String(networkResponse.body), listener);
                            return;
                        } else {
                            throwable = createThrowable("HttpError", gvsRequest.isSub, "nonce " + gvsRequest.nonce + " != " + networkResponse.nonce);
                        }
                    } else {
                        throwable = createThrowable("NetworkError", gvsRequest.isSub, networkResponse.throwable.getMessage());
                    }
                } catch (Exception e) {
                    throwable = e;
                }
                if (listener != null) {
                    listener.onResponse(throwable, null);
                }
            }
        }, listener, gvsRequest.executor);
    }

    @Override
    public void ValidatePurchase(final String purchaseJson, final boolean isSubscription, IPurchaseValidationListener listener, ExecutorService executor) {
        // Rejected on the caller's thread, without touching the executor.
        if (isSubscription && TextUtils.isEmpty(mSubEndpoint)) {
            if (listener != null) {
                listener.onResponse(createThrowable("RequestError", isSubscription, "is not enabled"), null);
            }
        } else {
            final GVSRequest gvsRequest = new GVSRequest() {
                @Override
                public void onResponse(int code, String response, IPurchaseValidationListener listener) {
                    final GVSResponse gvsResponse = isSubscription ?
                            GVSSubscriptionValidateResponse.build(response) :
                            GVSValidateResponse.build(response);
                    onValidateResponse(this, code, gvsResponse, listener);
                }
            };
            gvsRequest.url = "/validate";
            gvsRequest.param = "";
            gvsRequest.method = "POST";
            gvsRequest.body = purchaseJson;
            gvsRequest.isSub = isSubscription;
            gvsRequest.nonce = getNonce();
            gvsRequest.executor = executor;
            request(gvsRequest, listener);
        }
    }

    @Override
    public void ConsumePurchase(final String purchaseJson, final String purchaseToken, final boolean isSubscription, IPurchaseValidationListener listener, ExecutorService executor) {
        // Subscriptions address the purchase by token in the path, such as /ids/abc. Receipts pass
        // an empty param, which their URL ignores anyway.
        final String tokenParam = isSubscription ? "/ids/" + purchaseToken : "";
        ConsumePurchaseImpl(purchaseJson, tokenParam, isSubscription, listener, executor);
    }

    private void ConsumePurchaseImpl(final String purchaseJson, String tokenParam, final boolean isSubscription, IPurchaseValidationListener listener, ExecutorService executor) {
        if (isSubscription && TextUtils.isEmpty(mSubEndpoint)) {
            if (listener != null) {
                listener.onResponse(createThrowable("RequestError", isSubscription, "is not enabled"), null);
            }
        } else {
            final GVSRequest gvsRequest = new GVSRequest() {
                @Override
                public void onResponse(int code, String response, IPurchaseValidationListener listener) {
                    final GVSResponse gvsResponse = isSubscription ?
                            GVSSubscriptionConsumeResponse.build(response) :
                            GVSConsumeResponse.build(response);

                    onConsumeResponse(this, code, gvsResponse, listener);
                }
            };
            gvsRequest.url = "/consume";
            // Stored on the request so that a 503 retry resends to the same token path.
            gvsRequest.param = tokenParam;
            gvsRequest.method = "POST";
            gvsRequest.body = purchaseJson;
            gvsRequest.isSub = isSubscription;
            gvsRequest.nonce = getNonce();
            gvsRequest.executor = executor;
            request(gvsRequest, listener);
        }
    }

    @Override
    public void GetSubscriptionAwards(String userId, IPurchaseValidationListener listener, ExecutorService executor) {
        // The user id is checked before the endpoint, so a missing id is reported even when
        // subscriptions are disabled.
        if (TextUtils.isEmpty(userId)) {
            if (listener != null) {
                listener.onResponse(createThrowable("RequestError", true, "User ID is null"), null);
            }
        } else if (TextUtils.isEmpty(mSubEndpoint)) {
            if (listener != null) {
                listener.onResponse(createThrowable("RequestError", true, "is not enabled"), null);
            }
        } else {
            final GVSRequest gvsRequest = new GVSRequest() {
                @Override
                public void onResponse(int code, String response, IPurchaseValidationListener listener) {
                    final GVSResponse gvsResponse = GVSSubscriptionAwardsResponse.build(response);

                    onDefaultResponse(this, code, gvsResponse, listener);
                }
            };
            gvsRequest.url = "/award";
            gvsRequest.param = "/user/" + userId;
            gvsRequest.method = "GET";
            gvsRequest.body = null;
            gvsRequest.isSub = true;
            gvsRequest.nonce = getNonce();
            gvsRequest.executor = executor;
            request(gvsRequest, listener);
        }
    }

    @Override
    public void GetSubscriptions(String userId, IPurchaseValidationListener listener, ExecutorService executor) {
        if (TextUtils.isEmpty(userId)) {
            if (listener != null) {
                listener.onResponse(createThrowable("RequestError", true, "User ID is null"), null);
            }
        } else if (TextUtils.isEmpty(mSubEndpoint)) {
            if (listener != null) {
                listener.onResponse(createThrowable("RequestError", true, "is not enabled"), null);
            }
        } else {
            final GVSRequest gvsRequest = new GVSRequest() {
                @Override
                public void onResponse(int code, String response, IPurchaseValidationListener listener) {
                    final GVSResponse gvsResponse = GVSSubscriptionsResponse.build(response);

                    onDefaultResponse(this, code, gvsResponse, listener);
                }
            };
            gvsRequest.url = "";
            // An empty path plus this param yields
            // gssEndpoint/v2/subscription/game/appId/store/googleplay/user/id?activeOnly=1.
            gvsRequest.param = "/user/" + userId + "?activeOnly=1";
            gvsRequest.method = "GET";
            gvsRequest.body = null;
            gvsRequest.isSub = true;
            gvsRequest.nonce = getNonce();
            gvsRequest.executor = executor;
            request(gvsRequest, listener);
        }
    }

    private void onValidateResponse(final GVSRequest gvsRequest, int code, final GVSResponse gvsResponse, IPurchaseValidationListener listener) {
        boolean success = false;
        switch (code) {
            case 200: // (OK)
                success = true;
                break;
            case 500: // (Internal Server Error)
            case 503: // (Service Unavailable)
                if (mValidateRetryCount.get(gvsRequest.body) == null) {
                    mValidateRetryCount.put(gvsRequest.body, new AtomicInteger(0));
                }
                // For example, the first 503 reads 0, raises the counter to 1 and resends. The
                // fourth consecutive server error reads 3 and falls through to the error path.
                final int retryCount = mValidateRetryCount.get(gvsRequest.body).get();
                if (retryCount < MAX_GVS_VALIDATE_RETRY_COUNT) {
                    mValidateRetryCount.get(gvsRequest.body).incrementAndGet();
                    // The resend goes through the public method, so it gets a fresh nonce and the
                    // same listener; this call returns without notifying.
                    ValidatePurchase(gvsRequest.body, gvsRequest.isSub, listener, gvsRequest.executor);
                    return;
                }
                break;
        }
        // If a body was parsed, its own error is used; otherwise a status-code error such as
        // HttpError: GVS statusCode = 404 is built.
        Throwable throwable = success ? null : createHttpThrowable(code, gvsRequest, gvsResponse);
        // A 200 can still carry an error inside the body, and that error is passed along with the
        // response.
        if ((throwable == null) && (gvsResponse != null)) {
            throwable = gvsResponse.getError();
        }
        if (listener != null) {
            listener.onResponse(throwable, gvsResponse);
        }
    }

    private void onConsumeResponse(final GVSRequest gvsRequest, int code, final GVSResponse gvsResponse, IPurchaseValidationListener listener) {
        boolean success = false;
        switch (code) {
            case 200: // (OK)
                success = true;
                break;
            case 400: // (Bad Request)
                // A receipt that was already consumed counts as success, so no HTTP error is built
                // for it.
                if ((gvsResponse != null) && ("RECEIPT_ALREADY_CONSUMED".equals(gvsResponse.errorCode))) {
                    success = true;
                }
                break;
            // Unlike validate, a 500 is not retried here.
            case 503: // (Service Unavailable)
                if (mConsumeRetryCount.get(gvsRequest.body) == null) {
                    mConsumeRetryCount.put(gvsRequest.body, new AtomicInteger(0));
                }
                final int retryCount = mConsumeRetryCount.get(gvsRequest.body).get();
                if (retryCount < MAX_GVS_CONSUME_RETRY_COUNT) {
                    mConsumeRetryCount.get(gvsRequest.body).incrementAndGet();
                    // Calls ConsumePurchaseImpl with the stored param rather than ConsumePurchase,
                    // which would build the /ids/ prefix again from a raw token.
                    ConsumePurchaseImpl(gvsRequest.body, gvsRequest.param, gvsRequest.isSub, listener, gvsRequest.executor);
                    return;
                }
                break;
        }
        Throwable throwable = success ? null : createHttpThrowable(code, gvsRequest, gvsResponse);
        if ((throwable == null) && (gvsResponse != null)) {
            throwable = gvsResponse.getError();
        }
        if (listener != null) {
            listener.onResponse(throwable, gvsResponse);
        }
    }

    private void onDefaultResponse(final GVSRequest gvsRequest, int code, final GVSResponse gvsResponse, IPurchaseValidationListener listener) {
        // There are no retries here; any status other than 200 goes straight to the error path.
        boolean success = (code == 200);
        Throwable throwable = success ? null : createHttpThrowable(code, gvsRequest, gvsResponse);
        if ((throwable == null) && (gvsResponse != null)) {
            throwable = gvsResponse.getError();
        }
        if (listener != null) {
            listener.onResponse(throwable, gvsResponse);
        }
    }

    private Map<String, String> getHeaders(String nonce) {
        final Map<String, String> result = Common.createMap();
        result.put("Content-Type", "application/json");
        // request() compares this value with the nonce on the network response.
        result.put("nonce", nonce);
        return result;
    }

    private String getNonce() {
        return Common.uuid();
    }

    private URL getUrl(String url, String param, boolean isSubscription) throws MalformedURLException {
        return new URL(isSubscription ? String.format(mSubEndpoint, url, param) : String.format(mIapEndpoint, url));
    }

    private Throwable createThrowable(String prefix, boolean isSubscription, String message) {
        // Produces messages such as RequestError: GSS is not enabled, naming which service the
        // call was for.
        return new Throwable(prefix + ": " + (isSubscription ? "GSS " : "GVS ") + message);
    }

    private Throwable createHttpThrowable(int code, GVSRequest gvsRequest, GVSResponse gvsResponse) {
        return (gvsResponse != null) ? gvsResponse.getError() : createThrowable("HttpError", gvsRequest.isSub, "statusCode = " + code);
    }

    private void run(Runnable runnable, IPurchaseValidationListener listener, ExecutorService executor) {
        // A null executor runs the request on the calling thread, so the network call blocks that
        // thread.
        if (executor != null) {
            try {
                executor.execute(runnable);
            } catch (RejectedExecutionException e) {
                if (listener != null) {
                    listener.onResponse(e, null);
                }
            }
        } else {
            runnable.run();
        }
    }
}
