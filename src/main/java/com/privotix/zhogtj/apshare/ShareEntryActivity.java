/*
 * Declares an empty public class with no fields or methods.
 */
package com.privotix.zhogtj.apshare;

public class ShareEntryActivity {

}
