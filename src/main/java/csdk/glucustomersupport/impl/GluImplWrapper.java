/*
 * Proxy that accepts calls before the real implementation exists. Each interface method except
 * init wraps its call to mImpl in a Runnable and hands it to a GluTaskQueue. The queue is
 * suspended at construction and resumed only in setImpl, after mImpl is assigned. setImpl must
 * therefore be called for any of the queued work to reach an implementation.
 */
package csdk.glucustomersupport.impl;

import csdk.glucustomersupport.IGluCustomerSupport;
import csdk.glucustomersupport.IGluCustomerSupportListener;
import csdk.glucustomersupport.eventbus.GluEventHandler;
import csdk.glucustomersupport.util.GluTaskQueue;

import java.util.List;
import java.util.Map;

public class GluImplWrapper implements IGluCustomerSupport {
    private IGluCustomerSupport mImpl;
    private GluTaskQueue mQueue;

    public GluImplWrapper() {
        mQueue = new GluTaskQueue();
        // Resumed only in setImpl; a task run before then would call a null mImpl.
        mQueue.suspend();
    }

    @Override
    public void login(Map<String, Object> info) {
        mQueue.run(new Runnable() {
            @Override
            public void run() {
                mImpl.login(info);
            }
        });
    }

    @Override
    public void logout() {
        mQueue.run(new Runnable() {
            @Override
            public void run() {
                mImpl.logout();
            }
        });
    }

    @Override
    public void queryNotificationCount() {
        // Unlike the other calls, this one is posted with runOnUiThread, so the query is issued on
        // the UI thread.
        mQueue.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImpl.queryNotificationCount();
            }
        });
    }

    @Override
    public void show(String type, Map<String, Object> options) {
        mQueue.run(new Runnable() {
            @Override
            public void run() {
                mImpl.show(type, options);
            }
        });
    }

    @Override
    public void close() {
        mQueue.run(new Runnable() {
            @Override
            public void run() {
                mImpl.close();
            }
        });
    }

    @Override
    public void setMetadata(Map<String, Object> metadata, List<Object> tags, Map<String, Object> fields) {
        mQueue.run(new Runnable() {
            @Override
            public void run() {
                mImpl.setMetadata(metadata, tags, fields);
            }
        });
    }

    @Override
    public void setLanguageCode(String languageCode) {
        mQueue.run(new Runnable() {
            @Override
            public void run() {
                mImpl.setLanguageCode(languageCode);
            }
        });
    }

    @Override
    public void destroy() {
        mQueue.run(new Runnable() {
            @Override
            public void run() {
                // destroy is queued like the rest, so it is ordered behind any calls already
                // posted.
                mImpl.destroy();
            }
        });
    }

    @Override
    public void setListener(IGluCustomerSupportListener listener) {
        mQueue.run(new Runnable() {
            @Override
            public void run() {
                mImpl.setListener(listener);
            }
        });
    }

    @Override
    public void setPushToken(String pushToken) {
        mQueue.run(new Runnable() {
            @Override
            public void run() {
                mImpl.setPushToken(pushToken);
            }
        });
    }

    @Override
    public void init(GluEventHandler eventHandler) {}

    @Override
    public void setConsentFlags(Map<String, ?> consentFlags) {
        mQueue.run(new Runnable() {
            @Override
            public void run() {
                mImpl.setConsentFlags(consentFlags);
            }
        });
    }

    public void setImpl(IGluCustomerSupport impl) {
        // Assigned before resume, since resuming can let queued tasks call mImpl at once.
        mImpl = impl;
        mQueue.resume();
    }
}
