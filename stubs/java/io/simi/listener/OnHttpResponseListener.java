// Stand-in for io.simi's HTTP listener: the four steps of a request the app's EKZClient reports.
package io.simi.listener;

public interface OnHttpResponseListener {
    void onStart();

    void onSuccess(String response);

    void onFailure(Exception e);

    void onFinish();
}
