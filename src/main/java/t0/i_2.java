package t0;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

abstract class i_2 {

    public static final Object[] a(Object[] array, boolean copyContentDeep) {
        b1.h_2.e(array, "<this>");
        // Copies unless a deep copy was requested and the array is exactly Object[]; subtype
        // arrays are always copied into an Object[].
        if (!copyContentDeep || !b1.h_2.a(array.getClass(), Object[].class)) {
            array = Arrays.copyOf(array, array.length, Object[].class);
            b1.h_2.d(array, "copyOf(this, this.size, Array<Any?>::class.java)");
        }
        return array;
    }

    public static List b(Object element) {
        List<Object> singletonList = Collections.singletonList(element);
        b1.h_2.d(singletonList, "singletonList(element)");
        return singletonList;
    }

}
