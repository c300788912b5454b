/*
 * A countdown gate: a worker thread calls create(n), hands off work, then blocks in await() until
 * release() has run n times. release keeps the first non-null error, which getError returns
 * afterwards.
 */
package csdk.gluiap.util;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class Signal {
    private CountDownLatch mSignal;
    private Exception mError;

    public synchronized void create(int count) throws Exception {
        mError = null;
        mSignal = new CountDownLatch(count);
    }
    
    public void await() throws Exception {
        if (mSignal != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new Exception("Can't wait on main thread");
            }
            mSignal.await();
        }
    }
    
    public void destroy() {
        
    }
    
    public void release(Exception error) {
        synchronized (this) {
            // Later errors are ignored once one is stored, and a null error leaves the slot open.
            if (mError == null) {
                mError = error;
            }            
        }
        CountDownLatch signal = mSignal;
        if (signal != null) {
            signal.countDown();
        }        
    }
    
    public Exception getError() {
        return mError;
    }
}
