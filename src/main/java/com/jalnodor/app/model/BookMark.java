package com.jalnodor.app.model;

import com.orm.SugarRecord;

/**
 * A bookmarked page, known by the id of its first layer.
 */
public class BookMark extends SugarRecord<BookMark> {

	private String channelToken;
	private String issueId;
	private String layerId;

	public BookMark() {
	}

	public BookMark(String channelToken, String issueId, String layerId) {
		this.channelToken = channelToken;
		this.issueId = issueId;
		this.layerId = layerId;
	}

	public String getIssueId() {
		return this.issueId;
	}

	public String getLayerId() {
		return this.layerId;
	}
}
