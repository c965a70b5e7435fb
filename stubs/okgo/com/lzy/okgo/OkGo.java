// Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry serves: only the members
// this app calls, written from its callers, doing real HTTP through okhttp3.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Holds the shared OkHttpClient and starts requests; callbacks run on the main thread.
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient = new OkHttpClient();

    /** Calls started and not yet handed to their callback. */
    private final Set<Call> calls = Collections.synchronizedSet(new HashSet<Call>());

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(url);
    }

    public Call newCall(Request request) {
        Call call = okHttpClient.newCall(request);
        calls.add(call);
        return call;
    }

    /** Cancels the calls started with this tag: their callbacks are not called. */
    public void cancelTag(Object tag) {
        synchronized (calls) {
            for (Call call : calls) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /** Hands the call's result to its callback on the main thread, unless the call was cancelled. */
    public static void deliver(final Call call, final Runnable task) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                INSTANCE.calls.remove(call);
                if (!call.isCanceled()) {
                    task.run();
                }
            }
        });
    }

    /** Runs the task on the main thread. */
    public static void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
