// Stand-in for the ByteDance ad SDK's bundled downloader: the error a failed download reports.
package com.ss.android.socialbase.downloader.exception;

/**
 * This exception carries no error code or message here, unlike the downloader's exception.
 */
public class BaseException extends Exception {
}
