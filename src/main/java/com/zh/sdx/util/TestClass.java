/*
 * Declares an empty public class with no members.
 */
package com.zh.sdx.util;

public class TestClass {
}
