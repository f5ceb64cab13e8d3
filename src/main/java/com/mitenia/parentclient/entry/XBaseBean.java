/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.mitenia.parentclient.entry;

public class XBaseBean {
}
