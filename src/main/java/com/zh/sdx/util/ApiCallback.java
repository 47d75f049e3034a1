/*
 * Base class for result handlers: a subclass fixes T, the constructor captures that concrete type
 * by reflection into mType, and a result is then delivered either as a T to onResponse or as a
 * code and message to onError, using the 50x constants below.
 */
package com.zh.sdx.util;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T> {

    Type mType;

    public ApiCallback() {
        this.mType = getSuperclassTypeParameter(getClass());
    }

    /**
     * Looks only at the direct superclass. For example, new ApiCallback<User>(){...} yields User,
     * but a class that extends a non-generic subclass sees a plain Class and throws when it is
     * constructed.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /**
     * 成功
     *
     * @param t
     */
    public abstract void onResponse(T t);

    /**
     * 失败
     *
     * @param code
     * @param message
     */
    public abstract void onError(int code,String message);


    public static int ERROR_NET_FAIL=501;
    public static int ERR_SIGN_FAIL=502;
    public static int ERR_NULL_POINT=503;
    public static int ERR_UNKNOWN=504;
    public static int ERR_PARAMS_ERR=505;
    public static int ERR_WAIT=506;
    public static int ERR_SIGN_=507;
    public static int ERR_ACCOUNT_UNNORMAL=508;


}
