/*
 * Declares an empty singleton object with no members here.
 */
package com.mitenia.parentclient.util

object ViewUtil
