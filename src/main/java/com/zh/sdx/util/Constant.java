/*
 * Holds one shared string constant, TAG_LOG, whose value equals its name.
 */
package com.zh.sdx.util;

public class Constant {

    public static final String TAG_LOG = "TAG_LOG";

}
