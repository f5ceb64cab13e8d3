/*
 * Five counters for a network session, set once through the constructor and only read after that,
 * since there are no setters.
 */
package com.synelix.sdk.core.model;

public class NetworkStatistic {

	private long duration;
	private long txBytes;
	private long rxBytes;
	private long sendWifi;
	private long recvWifi;

	/**
	 * Leaves every counter at zero, and with no setters they stay zero.
	 */
	public NetworkStatistic() {

	}

	/**
	 * Arguments follow the field order, so txBytes comes before rxBytes.
	 */
	public NetworkStatistic(long duration, long txBytes, long rxBytes, long sendWifi, long recvWifi) {
		super();
		this.duration = duration;
		this.txBytes = txBytes;
		this.rxBytes = rxBytes;
		this.sendWifi = sendWifi;
		this.recvWifi = recvWifi;
	}

	public long getDuration() {
		return duration;
	}

	public long getTxBytes() {
		return txBytes;
	}

	public long getSendWifi() {
		return sendWifi;
	}

	public long getRecvWifi() {
		return recvWifi;
	}

	public long getRxBytes() {
		return rxBytes;
	}

}
