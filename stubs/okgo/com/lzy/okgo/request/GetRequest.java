// Stand-in for OkGo's GetRequest (com.lzy.okgo, not served): a GET through okhttp3 on its worker
// threads, with the result handed to the callback on the main thread.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest<T> {

    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void execute(final Callback<T> callback) {
        // Only the URL and tag are sent in this stub; OkGo's GetRequest also adds the common
        // headers and params set on OkGo and applies its cache mode.
        Request request = new Request.Builder().url(url).tag(tag).build();
        OkGo.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) {
                        throw new IOException("HTTP " + raw.code() + " for " + url);
                    }
                    final T body = callback.convertResponse(raw);
                    OkGo.deliver(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(Response.success(body));
                        }
                    });
                } catch (Throwable e) {
                    deliverError(call, callback, e);
                } finally {
                    raw.close();
                }
            }
        });
    }

    private static <T> void deliverError(Call call, final Callback<T> callback, final Throwable e) {
        OkGo.deliver(call, new Runnable() {
            @Override
            public void run() {
                callback.onError(Response.<T>error(e));
            }
        });
    }
}
