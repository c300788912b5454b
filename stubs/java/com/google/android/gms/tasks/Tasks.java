// Stand-in for Play services' Tasks: makes tasks that are already complete.
package com.google.android.gms.tasks;

public final class Tasks {
    public static <TResult> Task<TResult> forResult(final TResult result) {
        return complete(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return complete(null, exception);
    }

    private static <TResult> Task<TResult> complete(final TResult result, final Exception exception) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return exception == null;
            }

            @Override
            public TResult getResult() {
                // On a failed task this gives null, unlike Play services, which throws
                // RuntimeExecutionException.
                return result;
            }

            @Override
            public Exception getException() {
                return exception;
            }
        };
    }
}
