/*
 * Two small helpers: one makes sure an array's runtime type is Object[], the other wraps one
 * element in an immutable single-element list.
 */
package t0;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

abstract class i_2 {

    public static final Object[] a(Object[] array, boolean copyContentDeep) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // Returns the same array only when copyContentDeep is true and its runtime type is exactly
        // Object[]. Otherwise it copies into a new Object[], so a String[] is always copied, and
        // an Object[] is copied when the flag is false.
        if (!copyContentDeep || !Intrinsics.areEqual(array.getClass(), Object[].class)) {
            array = Arrays.copyOf(array, array.length, Object[].class);
            Intrinsics.checkNotNullExpressionValue(array, "copyOf(this, this.size, Array<Any?>::class.java)");
        }
        return array;
    }

    public static List b(Object element) {
        List<Object> singletonList = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(element)");
        return singletonList;
    }

}
