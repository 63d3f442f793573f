// Stand-in for DSBridge: how an asynchronous Java method of a JS object hands its result to the page.
package wendu.dsbridge;

/**
 * DSBridge's CompletionHandler also has complete() and setProgressData; this stub offers only
 * complete(value).
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
