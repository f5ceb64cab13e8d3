/*
 * Declares three ways to read a reply stream into a Response: by an int key, by a name and a flag,
 * or with neither.
 */
package com.synelix.sdk.net;

import com.synelix.sdk.core.Response;

import java.io.InputStream;

/**
 * Turns a server reply into a Response.
 */
public interface IApiParser {

    Response doParser(int key, InputStream is) throws Exception;

    Response doParser(String localName, boolean who, InputStream is) throws Exception;

    Response doParser(InputStream inputStream) throws Exception;
}
