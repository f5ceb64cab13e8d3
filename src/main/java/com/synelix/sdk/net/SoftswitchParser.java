/*
 * Implements the three IApiParser doParser overloads, each of which returns null without reading
 * the stream it is given, so callers receive no Response.
 */
package com.synelix.sdk.net;

import com.synelix.sdk.core.Response;

import java.io.InputStream;

/**
 * 查询软交换地址解析器类
 */
public class SoftswitchParser implements IApiParser {

	@Override
	public Response doParser(int key, InputStream is) throws Exception {
		return null;
	}

	@Override
	public Response doParser(String localName, boolean who, InputStream is) throws Exception {
		return null;
	}

	@Override
	public Response doParser(InputStream inputStream) throws Exception {
		return null;
	}

}
