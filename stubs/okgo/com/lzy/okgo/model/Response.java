// Stand-in for OkGo's Response (com.lzy.okgo, not served): the body, or what went wrong.
package com.lzy.okgo.model;

/**
 * Only the body or the exception is kept; OkGo's Response also carries the raw okhttp3 call and
 * response.
 */
public class Response<T> {

    private T body;
    private Throwable exception;

    public static <T> Response<T> success(T body) {
        Response<T> response = new Response<T>();
        response.body = body;
        return response;
    }

    public static <T> Response<T> error(Throwable exception) {
        Response<T> response = new Response<T>();
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return exception == null ? "Response{body=" + body + "}" : "Response{exception=" + exception + "}";
    }
}
