package com.dorrira.app.gamewatcher.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes quietly: a null stream is ignored and a failing close is only logged.
     */
    public static void close(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            Logger.errorWithException("IoUtils", e.getMessage(), e);
        }
    }
}
