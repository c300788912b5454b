/*
 * Builds Future objects that are either already resolved or resolved once by hand, so callers can
 * read results without waiting on threads. successful and failed wrap a fixed value or error in
 * futures that report done at once. settable returns a SettableFuture that becomes done through
 * the first call to set, setException or cancel; any later call returns false and changes nothing.
 * A SettableFuture is read by polling: get with a zero timeout throws TimeoutException until it is
 * done, then returns the value or throws the matching exception.
 */
package csdk.gluads.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Futures {
    /**
     * The returned future reports done at once, and both get overloads return value.
     */
    public static <V> Future<V> successful(V value) {
        return new SuccessfulFuture<V>(value);
    }

    /**
     * Every get on the returned future throws an ExecutionException whose cause is failure.
     */
    public static <V> Future<V> failed(Throwable failure) {
        return new FailedFuture<V>(failure);
    }

    private static class SuccessfulFuture<V> implements Future<V> {
        public final V value;

        private SuccessfulFuture(V value) {
            this.value = value;
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            return value;
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            // The timeout is ignored because the value is already available.
            return get();
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancellation is always refused because the future is already done.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    }

    private static class FailedFuture<V> implements Future<V> {
        public final Throwable failure;

        public FailedFuture(Throwable failure) {
            this.failure = failure;
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            // Each call builds a new ExecutionException around the same stored failure.
            throw new ExecutionException(failure);
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return get();
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    }

    public static class SettableFuture<V> implements Future<V> {
        /**
         * doneRes leaves INITIAL at most once, because set, setException and cancel all check
         * isDone while holding the object's lock.
         */
        private static final int DONE_RES_INITIAL = 0;
        private static final int DONE_RES_COMPLETED = 1;
        private static final int DONE_RES_FAILED = 2;
        private static final int DONE_RES_CANCELLED = 3;

        /**
         * Holds the value after COMPLETED or the Throwable after FAILED; both fields are volatile
         * so a polling thread sees writes made by the completing thread.
         */
        private volatile Object result;
        private volatile int doneRes;

        @Override
        public boolean isDone() {
            return doneRes != DONE_RES_INITIAL;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public V get() {
            throw new UnsupportedOperationException("Blocking get is not supported.");
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws ExecutionException, TimeoutException {
            // Only non-positive timeouts are accepted, so get(0, TimeUnit.MILLISECONDS) is the way
            // to poll.
            if (timeout > 0) {
                throw new UnsupportedOperationException("Blocking get() is not supported.");
            }

            if (!isDone()) {
                // Not done yet is reported as a timeout instead of waiting.
                throw new TimeoutException();
            }

            if (doneRes == DONE_RES_CANCELLED) {
                throw new CancellationException();
            } else if (doneRes == DONE_RES_FAILED) {
                throw new ExecutionException((Throwable) result);
            }

            return (V) result;
        }

        @Override
        synchronized public boolean cancel(boolean mayInterruptIfRunning) {
            if (isDone()) {
                return false;
            }

            doneRes = DONE_RES_CANCELLED;
            return true;
        }

        synchronized public boolean set(V result) {
            if (isDone()) {
                return false;
            }

            // result is written before doneRes, so a reader that sees COMPLETED through the
            // volatile field also sees the stored value.
            this.result = result;
            doneRes = DONE_RES_COMPLETED;
            return true;
        }

        synchronized public boolean setException(Throwable throwable) {
            if (isDone()) {
                return false;
            }

            // As in set, the Throwable is stored before the state changes to FAILED.
            this.result = throwable;
            doneRes = DONE_RES_FAILED;
            return true;
        }
    }

    public static <V> SettableFuture<V> settable() {
        return new SettableFuture<V>();
    }
}
