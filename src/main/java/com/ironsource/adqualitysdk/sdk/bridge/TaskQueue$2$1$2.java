package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Unregisters itself once completed and sends the pending request.
 */
final class TaskQueue$2$1$2 implements CompletionListener {
    private TaskQueue$2$1 parent;
    private PendingRequest val$request;
    private ResponseHandler val$handler;

    TaskQueue$2$1$2(TaskQueue$2$1 parent, PendingRequest pendingRequest, ResponseHandler responseHandler) {
        this.parent = parent;
        this.val$request = pendingRequest;
        this.val$handler = responseHandler;
    }

    @Override
    public final void onComplete() {
        // Stop listening
        this.parent.outer.queue.getListenerRegistry().getListeners().remove(this);
        // Send the pending request
        this.parent.outer.queue.sendRequest(this.val$request, this.val$handler);
    }
}
