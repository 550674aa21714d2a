/*
 * Persisted media entry for a channel, linked both by the channelToken string and by a Channel
 * reference. The media type and local file path are filled only through their setters; updated is
 * kept as a long.
 */
package com.jalnodor.app.model;

import com.orm.SugarRecord;

public class ChannelMedia extends SugarRecord<ChannelMedia> {

	private Channel channel;
	private int channelMediaId;
	private String url;
	private String channelToken;
	private long updated;
	private String mediaType;
	private String localFile;


	public ChannelMedia() {
	}

	/**
	 * Leaves channel, mediaType and localFile unset (null) until their setters are called.
	 */
	public ChannelMedia(int channelMediaId, String url, String channelToken, long updated) {
		this.channelMediaId = channelMediaId;
		this.url = url;
		this.channelToken = channelToken;
		this.updated = updated;
	}

	public String getMediaType() {
		return this.mediaType;
	}

	public String getLocalFile() {
		return this.localFile;
	}

	public Channel getChannel() {
		return this.channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public void setChannelMediaId(int channelMediaId) {
		this.channelMediaId = channelMediaId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setChannelToken(String channelToken) {
		this.channelToken = channelToken;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public int getChannelMediaId() {
		return this.channelMediaId;
	}

	public String getUrl() {
		return this.url;
	}

	public String getChannelToken() {
		return this.channelToken;
	}

	public long getUpdated() {
		return this.updated;
	}

	/**
	 * Prints only the id, url, token and updated value; channel, mediaType and localFile are left
	 * out, and updated is shown in quotes even though it is a number.
	 */
	@Override
	public String toString() {
		return "ChannelMedia{" + "channelMediaId=" + channelMediaId + ", url='" + url + '\''
				+ ", channelToken='" + channelToken + '\'' + ", updated='" + updated + '\'' + '}';
	}
}
