/*
 * Turns an XML stream into a Response with an XmlPull parser, and leaves it to subclasses to
 * choose the Response type and read the body elements. After the root tag is checked, a push
 * message has its var attribute read and each child handed to handleParseReceiveMsg. Any other
 * reply has statusCode and statusMsg filled here, and every other child of the root is passed to
 * handleParseResponseMsg. A non-null stream is closed when parsing ends, and any failure releases
 * the partly built Response and is rethrown as CCPXmlParserException.
 */
package com.synelix.sdk.net;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.exception.CCPXmlParserException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class BaseParser {
    /**
     * 解析返回连接
     * @param key	解析KEY
     * @param is	对应解析内容
     * @return	返回解析对象
     * @throws CCPXmlParserException
     */
	public Response doParser(int key, InputStream is) throws CCPXmlParserException {
		// Passing null for R lets getResponseByKey or getResponseByVar choose the Response to
		// fill.
		return doParser(key , is , null);
	}
	

	/**
	 * 解析返回连接
	 * @param key	解析KEY
	 * @param is	对应解析内容
	 * @param R	解析额外参数
	 * @return	返回解析对象
	 * @throws CCPXmlParserException	抛出解析异常
	 */
	public Response doParser(int key , InputStream is , Response R) throws CCPXmlParserException {
        // This check runs before the try block, so a null stream is reported as
        // IllegalArgumentException rather than wrapped in CCPXmlParserException.
        if (is == null) {
            throw new IllegalArgumentException("resource is null.");
        }

        Response response = null;
        try {

                // 采用PULL解析器
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                // 指定xml内容和编码
                parser.setInput(is, null);
            // 返回读取的xml资源的码标 如START_DOCUMENT,START_TAG,END_DOCUMENT等
            parser.nextTag();
            // 取返回书体的根部tag，是Response
            String rootTag = parser.getName();
            // isRootNode accepts Response, VoiceMessage or InstanceMessage in any letter case;
            // this exception is raised inside the try, so the caller sees it as
            // CCPXmlParserException.
            if (!isRootNode(rootTag)) {
                throw new IllegalArgumentException("xml root node is invalid.");
            }

            if (ParseMatrix.KEY_PUSH_MESSAGE_ARRIVED == key) {
                // 解析Var属性
                int var = parseReceiveMsgVar(parser);
                
                // A missing or non-numeric var attribute makes parseInt fail, and a root other
                // than VoiceMessage or InstanceMessage gives var 0 before the subclass is asked
                // for a Response.
                response = (null == R) ? getResponseByVar(var) : R;
                parseReceiveMsg(parser, response , var);
            } else {
                response = (null == R) ? getResponseByKey(key) : R;
                // 确认当前是根节点的开始标签
                parser.require(XmlPullParser.START_TAG, null, rootTag);
                // 检测是<statusCode 节点还是 <有VoiceMessage或InstanceMessage
                while (parser.nextTag() != XmlPullParser.END_TAG) {
                    String currentNodeTag = parser.getName();
                    if (null != currentNodeTag
                            && (currentNodeTag.equals("statusCode") || currentNodeTag.equals("statuscode"))) {
                        // statuCode节点存文本内容
                        response.statusCode = parser.nextText();
                    } else if (null != currentNodeTag && currentNodeTag.equals("statusMsg")) {
                        // statusMsg节点存文本内容
                        response.statusMsg = parser.nextText();
                    } else {
                        // The handler starts on the child's start tag and, when it returns true,
                        // must leave the parser on that child's end tag so the next nextTag
                        // reaches the following sibling; on false the child is treated as
                        // text-only and skipped by nextText.
                        if (!handleParseResponseMsg(parser, response, key)) {
                            parser.nextText();
                        }
                    }
                }
                // Once the loop has stopped on the root's end tag, require then checks that only
                // the end of the document follows it, else the parse fails.
                parser.require(XmlPullParser.END_TAG, null, rootTag);
                parser.next(); // 跳出Response节点
                parser.require(XmlPullParser.END_DOCUMENT, null, null);
            }
            print(response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            if(response!=null){
                // Lets the partly filled response, including one passed in as R, release what it
                // holds before the error is rethrown.
                response.released();
            }
            throw new CCPXmlParserException("ApiParser.doParser parse xml occur errors:" + e.getMessage());
        } finally {
            // Runs on success and failure alike, and a failing close is only printed, so it never
            // changes the result or the exception.
            if (is != null) {
                try {
                	is.close();
                } catch (IOException ignored) {
                	ignored.printStackTrace();
                }
            }
        }
    }
	
	private static void print(Response response) {
        if (response!=null) {
        	response.print();
        }
    }
	
	private int parseReceiveMsgVar(XmlPullParser parser) throws Exception {
        // 当前开始标签为VoiceMessage或InstanceMessage
        String tag = parser.getName();
        if (null != tag && (tag.equals("VoiceMessage")
                || tag.equals("InstanceMessage"))) {
            String varStr = parser.getAttributeValue(null, "var");
            return Integer.parseInt(varStr);
        }
        return 0;
    }
	
	private void parseReceiveMsg(XmlPullParser parser, Response response, int var) throws Exception {
        // 当前开始标签为VoiceMessage或InstanceMessage
        String tag = parser.getName();
        if (null != tag && (tag.equals("VoiceMessage")
                || tag.equals("InstanceMessage"))) {
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                handleParseReceiveMsg(parser, response, var);
            }

        } else {
            parser.nextText();
        }
    }
	
	private boolean isRootNode(String tag) {
        return (tag == null) ? false : tag.equalsIgnoreCase("Response") || tag.equalsIgnoreCase("VoiceMessage") || tag.equalsIgnoreCase("InstanceMessage");
    }
	
	/**
	 * 处理解析返回响应包
	 * @param parser	解析器
	 * @param response	返回响应
	 * @param key	解析KEY
	 * @return	返回处理结果
	 * @throws Exception	异常重定向
	 */
	protected abstract boolean handleParseResponseMsg(XmlPullParser parser, Response response, int key) throws Exception;
	
	/**
	 *  处理解析接收的Push消息。
	 * @param parser	解析器
	 * @param response	返回对象
	 * @param var		标识符
	 * @return	返回处理结果
	 * @throws Exception	异常重定向
	 */
	protected abstract boolean handleParseReceiveMsg(XmlPullParser parser, Response response, int var) throws Exception;
	
	/**
	 * 返回响应对象
	 * @param key	解析KEY
	 * @return	返回响应对象
	 */
	protected abstract Response getResponseByKey(int key);
	
	/**
	 * 返回Push var对象
	 * @param var	var标识符
	 * @return	返回响应对象
	 */
	protected abstract Response getResponseByVar(int var);

	/**
	 * Callback that yields a Response; it takes no arguments, so the implementer alone decides
	 * which Response to build.
	 */
	public interface OnBuildParseResponse {
		public Response onBuildResponse();
	}
}
