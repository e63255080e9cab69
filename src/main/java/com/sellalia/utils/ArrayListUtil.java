package com.sellalia.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class ArrayListUtil {

    /** A new, changeable list holding the array's elements in order. */
    public static <T> ArrayList<T> createArrayList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
