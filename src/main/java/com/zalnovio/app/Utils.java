package com.zalnovio.app;

/**
 * Small helpers shared by the app: string checks and logging.
 */
public final class Utils {

    private Utils() {
    }

    public static final class Strings {

        private Strings() {
        }

        /**
         * true for null, empty or whitespace-only strings
         */
        public static boolean isBlankString(String value) {
            // trim drops only chars at or below U+0020, so a no-break space or other Unicode space
            // counts as content.
            return value == null || value.trim().length() == 0;
        }
    }

    public static final class Log {

        private Log() {
        }

        public static void w(String tag, String message) {
            android.util.Log.w(tag, message);
        }

        public static void i(String tag, String message) {
            android.util.Log.i(tag, message);
        }
    }
}
