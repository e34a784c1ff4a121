/*
 * Declares an empty utility class with no members.
 */
package com.lorrefen.utils;

public class ShareUtils {
}
