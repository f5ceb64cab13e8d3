/*
 * An empty base type for the holders that pager adapters keep in page view tags.
 */
package com.mitenia.parentclient.adapter.base;

public abstract class BaseHolder {
}
