/*
 * Declares an empty utility class with no fields or methods.
 */
package com.talvino.tm_mid_transform_lib.util;

public class MidUtil {
}
