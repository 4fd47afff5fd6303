/* Stand-in for Google Play services' PendingResult: hands a result to its callback once both are there. */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private R result;
    private ResultCallback<? super R> callback;

    public void setResultCallback(ResultCallback<? super R> callback) { this.callback = callback; deliver(); }

    public void setResult(R result) { this.result = result; deliver(); }

    private void deliver() {
        if (result != null && callback != null) { callback.onResult(result); callback = null; }
    }
}
