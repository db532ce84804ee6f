package com.lf.vfslib.lang;

import com.lf.vfslib.net.VFSConnection;

import java.util.Arrays;

/**
 * Static helpers for arrays. A grown array keeps the runtime component type of the given one.
 */
public class JavaUtils {

	/**
	 * Returns a copy of the array, one longer, with the element appended. The copy has the same
	 * runtime type as the given array, so a Class[] stays a Class[].
	 */
	public static <T> T[] addToArray(T[] array, T element) {
		final T[] copy = Arrays.copyOf(array, array.length + 1);
		copy[array.length] = element;
		return copy;
	}

	/**
	 * True if an element of the array equals the object.
	 */
	public static boolean elementOf(Object object, Object[] array) {
		return VFSConnection.elementOf(object, array);
	}
}
