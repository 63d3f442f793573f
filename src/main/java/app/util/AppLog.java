/*
 * Static logging hooks shared by the utilities; of the three, only error text is passed on, to
 * LogWriter.write.
 */
package app.util;

import logging.LogWriter;

public class AppLog {

    /**
     * 日志打印（空实现）
     */
    public static void logMessage(String tag, Object text) {
    }

    /**
     * 记录错误日志
     */
    public static void logError(String text) {
        LogWriter.write(text);
    }

    /**
     * 事件打点（空实现）
     */
    public static void logEvent(String eventID) {
    }

}
