package com.zh.sdx.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Posts request beans as JSON and hands the parsed answer to a ResultCallback on the main thread.
 */
public class OkHttpClientManager {

    public enum RequestType {
        JSON
    }

    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The answer is read as the callback's type argument: String gets the raw body, an empty body
     * gives null, and a body that does not parse, a failed connection or a status other than 2xx
     * reaches onError.
     */
    public static <T> void postAsyn(String url, Object params, RequestType type, final ResultCallback<T> callback) {
        final Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MEDIA_JSON, gson.toJson(params))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                mainHandler.post(() -> callback.onError(request, e));
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    String body = response.body().string();
                    final Object result;
                    if (callback.mType == String.class) {
                        result = body;
                    } else if (TextUtils.isEmpty(body)) {
                        result = null;
                    } else {
                        result = gson.fromJson(body, callback.mType);
                    }
                    mainHandler.post(() -> callback.onResponse((T) result));
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onError(request, e));
                }
            }
        });
    }

    public static abstract class ResultCallback<T> {
        Type mType;

        public ResultCallback() {
            mType = getSuperclassTypeParameter(getClass());
        }

        /**
         * The type argument of the anonymous subclass; a type variable (a callback made inside a
         * generic method) parses as a plain JSON tree.
         */
        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (!(superclass instanceof ParameterizedType)) {
                return Object.class;
            }
            Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            return argument instanceof TypeVariable ? Object.class : $Gson$Types.canonicalize(argument);
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
