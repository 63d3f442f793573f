/*
 * Reports the start, success or failure of one asynchronous load.
 */
package template.detail;

public interface TemplateLoadCallback<T> {
    void onSuccess(T result);

    void onStart();

    void onError();
}
