package com.quadarix.core;

/**
 * Text helpers for response bodies.
 */
public final class ResponseUtils {
    private ResponseUtils() {
    }

    public static final class Text {
        private Text() {
        }

        /**
         * The body text as the parsers take it: the payloads the SDK reads are plain JSON, so the
         * text is passed on unchanged.
         */
        public static String normalize(String text) {
            return text;
        }

        /**
         * True for null, blank text and the JSON literals that carry nothing ("null", "{}", "[]").
         */
        public static boolean isEmpty(String text) {
            if (text == null) return true;
            String t = text.trim();
            return t.isEmpty() || t.equals("null") || t.equals("{}") || t.equals("[]");
        }
    }
}
