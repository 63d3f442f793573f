/*
 * One-shot result callback of a model request, typed by its data.
 */
package base;

/**
 * Reports the result of one model request: onSuccess with its data, or onFailure.
 */
public interface DataCallback<T> {
    void onSuccess(T data);

    void onFailure();
}
