/*
 * Provides RxJava helpers that turn single values into one-item Observables and unwrap
 * BaseResponse envelopes. Both response transformers pass data on only when code equals "6000" and
 * data is non-null; otherwise they fail the stream with an Exception holding msg.
 * applyResponseSchedulers also subscribes on the io scheduler and delivers on the Android main
 * thread, while extractBaseResponse leaves threading to the caller.
 */
package app.util;

import com.obtetro.coloringbynumber.database.BaseResponse;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observable;

public class RxUtils {

    public static <T> Observable<T> createObservable(T t) {
        // Emits t once and completes; anything thrown while emitting becomes onError instead of
        // escaping create.
        return Observable.create(emitter -> {
            try {
                emitter.onNext(t);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }


    public static <T> ObservableTransformer<T, T> nullCheckTransformer() {
        return upstream -> upstream.flatMap(t -> {
            // A null item fails the stream with an Exception whose message is "nullException".
            if (t != null) {
                return createObservable(t);
            } else {
                return Observable.error(new Exception("nullException"));
            }
        });
    }

    /**
     * 统一处理线程切换逻辑|error 处理
     */
    public static <T> ObservableTransformer<BaseResponse<T>, T> applyResponseSchedulers() {

        // subscribeOn moves the upstream work to io, and observeOn delivers the unwrapped data and
        // any error on the main thread.
        return upstream -> upstream
                .flatMap(baseResponse -> {
                    if (baseResponse.code.equals("6000")) {
                        T data = baseResponse.data;
                        if (data != null) {
                            return createObservable(data);
                        } else {
                            return Observable.error(new Exception(baseResponse.msg));
                        }

                    } else {
                        return Observable.error(new Exception(baseResponse.msg));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<BaseResponse<T>, T> extractBaseResponse() {
        return upstream -> upstream
                .flatMap(baseResponse -> {
                    if (baseResponse.code.equals("6000")) {
                        T data = baseResponse.data;
                        if (data != null) {
                            return createObservable(data);
                        } else {
                            return Observable.error(new Exception(baseResponse.msg));
                        }

                    } else {
                        return Observable.error(new Exception(baseResponse.msg));
                    }
                });
    }

}
