package com.synelix.sdk.core.model;

public class CallBackEntity {

	private String src;
	private String dest;
	private String srcSerNum;
	private String destSerNum;

	/**
	 * @return the src
	 */
	public String getSrc() {
		return src;
	}

	/**
	 * @param src
	 *            the src to set
	 */
	public void setSrc(String src) {
		this.src = src;
	}

	/**
	 * @return the dest
	 */
	public String getDest() {
		return dest;
	}

	/**
	 * @param dest
	 *            the dest to set
	 */
	public void setDest(String dest) {
		this.dest = dest;
	}

	/**
	 * @return the srcSerNum
	 */
	public String getSrcSerNum() {
		return srcSerNum;
	}

	/**
	 * @param srcSerNum
	 *            the srcSerNum to set
	 */
	public void setSrcSerNum(String srcSerNum) {
		this.srcSerNum = srcSerNum;
	}

	/**
	 * @return the destSerNum
	 */
	public String getDestSerNum() {
		return destSerNum;
	}

	/**
	 * @param destSerNum
	 *            the destSerNum to set
	 */
	public void setDestSerNum(String destSerNum) {
		this.destSerNum = destSerNum;
	}

	public CallBackEntity() {
	}

	public CallBackEntity(String src, String dest, String srcSerNum, String destSerNum) {
		this.src = src;
		this.dest = dest;
		this.srcSerNum = srcSerNum;
		this.destSerNum = destSerNum;
	}

}
