/*
 * Reports the active thread estimate for the caller's thread group and the bytes allocated on the
 * native heap, both boxed.
 */
package com.ishumei.sensors;

import android.os.Debug;

public final class ProcessInfo {

    public static Integer getThreadCount() {
        return Thread.activeCount();
    }

    public static Long getNativeHeap() {
        return Debug.getNativeHeapAllocatedSize();
    }
}
