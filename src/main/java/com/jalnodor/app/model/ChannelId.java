package com.jalnodor.app.model;

/**
 * The id the channel authentication answers for a valid channel token.
 */
public class ChannelId {

	private final int channelId;

	public ChannelId(int channelId) {
		this.channelId = channelId;
	}
}
