// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result that is already known when the call returns; the callback still gets it on the main
 * thread, after the caller has returned.
 */
public class PendingResult<R extends Result> {
    private final R result;
    private boolean canceled;

    public PendingResult(R result) {
        this.result = result;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
