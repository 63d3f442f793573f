package app.util;

import com.obtetro.coloringbynumber.database.BaseResponse;

import o9.b_2;

import p8.a_2;

public class RxUtils {

    /**
     * Emits t once, then completes.
     */
    public static <T> m8.z_2<T> createObservable(T t) {
        return m8.z_2.create(emitter -> {
            try {
                emitter.onNext(t);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }


    /**
     * Turns a null item into an error with message "nullException" instead of emitting it.
     */
    public static <T> m8.f0_2<T, T> nullCheckTransformer() {
        return upstream -> upstream.flatMap(t -> {
            if (t != null) {
                return createObservable(t);
            } else {
                return m8.z_2.error(new Exception("nullException"));
            }
        });
    }

    /**
     * 统一处理线程切换逻辑|error 处理
     */
    public static <T> m8.f0_2<BaseResponse<T>, T> applyResponseSchedulers() {

        // Only code "6000" with non-null data passes the data on. Any other code, or null data,
        // becomes an error carrying baseResponse.msg. Work is subscribed on one scheduler and
        // observed on another.
        return upstream -> upstream
                .flatMap(baseResponse -> {
                    if (baseResponse.code.equals("6000")) {
                        T data = baseResponse.data;
                        if (data != null) {
                            return createObservable(data);
                        } else {
                            return m8.z_2.error(new Exception(baseResponse.msg));
                        }

                    } else {
                        return m8.z_2.error(new Exception(baseResponse.msg));
                    }
                })
                .subscribeOn(b_2.c())
                .observeOn(a_2.c());
    }

    /**
     * Same unwrapping as applyResponseSchedulers but with no thread switching, so the caller picks
     * the schedulers.
     */
    public static <T> m8.f0_2<BaseResponse<T>, T> extractBaseResponse() {
        return upstream -> upstream
                .flatMap(baseResponse -> {
                    if (baseResponse.code.equals("6000")) {
                        T data = baseResponse.data;
                        if (data != null) {
                            return createObservable(data);
                        } else {
                            return m8.z_2.error(new Exception(baseResponse.msg));
                        }

                    } else {
                        return m8.z_2.error(new Exception(baseResponse.msg));
                    }
                });
    }

}
