/*
 * Collects the parameters of one REST request in insertion order and turns them into an XML body
 * under a root tag, leaving the Authorization entry out so it can go in the header.
 */
package com.synelix.sdk.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one REST request. "Authorization" travels as the HTTP header; the others form the
 * XML body, whose root element is the tag key (e.g. &lt;Request&gt;&lt;sig&gt;..&lt;/sig&gt;&lt;/Request&gt;).
 */
public class CCPParameters {

    public static final String AUTHORIZATION = "Authorization";

    /**
     * A LinkedHashMap keeps the order of add, so the XML elements come out in that order; adding a
     * key again replaces its value but keeps its first position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private String mParamerTagKey = "Request";

    public CCPParameters() {
    }

    public void add(String key, Object value) {
        // A null value is stored as "" and any other object as String.valueOf(value), so getValue
        // never tells a null apart from an empty value.
        mParams.put(key, value == null ? "" : String.valueOf(value));
    }

    public String getValue(String key) {
        return mParams.get(key);
    }

    public void setParamerTagKey(String tagKey) {
        this.mParamerTagKey = tagKey;
    }

    public String getParamerTagKey() {
        return mParamerTagKey;
    }

    public String getAuthorization() {
        return mParams.get(AUTHORIZATION);
    }

    /**
     * The body parameters (all but Authorization) as XML, values escaped.
     */
    public String toXMLBody() {
        // For example add("sig", "a&b") with the default tag gives the XML declaration followed by
        // <Request><sig>a&amp;b</sig></Request>.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append('<').append(mParamerTagKey).append('>');
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            if (AUTHORIZATION.equals(e.getKey())) {
                continue;
            }
            sb.append('<').append(e.getKey()).append('>')
                    .append(escape(e.getValue()))
                    .append("</").append(e.getKey()).append('>');
        }
        sb.append("</").append(mParamerTagKey).append('>');
        return sb.toString();
    }

    private static String escape(String s) {
        // "&" is replaced first; otherwise the "&" of entities already written would be escaped a
        // second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public String toString() {
        return "CCPParameters[" + mParamerTagKey + "] " + mParams;
    }
}
