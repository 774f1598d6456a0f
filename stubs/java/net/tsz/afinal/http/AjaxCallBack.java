package net.tsz.afinal.http;

/**
 * Stand-in for afinal 0.5.x AjaxCallBack: the result of a FinalHttp request, delivered on the
 * main thread. Subclasses override what they need and call super.
 */
public abstract class AjaxCallBack<T> {
    /** The response body (a String). */
    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status, or -1 when no response came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
