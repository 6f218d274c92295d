/*
 * Stand-in for Desugar's runtime ThrowableExtension, which no registry serves: only the
 * printStackTrace that the downloader calls, handed to the platform's own.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
