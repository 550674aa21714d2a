/*
 * Persisted channel row identified by channelToken. The issue previews, media list and theme are
 * marked @Ignore, so they are not stored as columns: each getter loads them on first use from its
 * own table by matching channel_token and caches the result in the field. The setters replace
 * these cached values directly, and the four-argument constructor fills all of them at once so
 * that no query runs.
 */
package com.jalnodor.app.model;

import com.jalnodor.app.components.SugarUtils;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;

public class Channel extends SugarRecord<Channel> {

	@Ignore
	private List<IssuePreview> issuePreviewList;
	@Ignore
	private List<ChannelMedia> channelMediaList;
	@Ignore
	private Theme theme;

	private String channelToken;

	public Channel() {
	}

	public Channel(List<IssuePreview> issuePreviewList, List<ChannelMedia> channelMediaList,
			Theme theme, String channelToken) {
		this.issuePreviewList = issuePreviewList;
		this.channelMediaList = channelMediaList;
		this.theme = theme;
		this.channelToken = channelToken;
	}

	public List<IssuePreview> getIssuePreviewList() {
		// Queried only while the field is null, so rows saved after the first call are not seen
		// until the list is replaced through the setter.
		if (this.issuePreviewList == null) {
			this.issuePreviewList = SugarUtils.findAll(IssuePreview.class,
					"channel_token", this.channelToken);
		}
		return this.issuePreviewList;
	}

	public String getChannelToken() {
		return this.channelToken;
	}

	public List<ChannelMedia> getChannelMediaList() {
		if (this.channelMediaList == null) {
			this.channelMediaList = SugarUtils.findAll(ChannelMedia.class,
					"channel_token", this.channelToken);
		}
		return this.channelMediaList;
	}

	public void setIssuePreviewList(List<IssuePreview> issuePreviewList) {
		this.issuePreviewList = issuePreviewList;
	}

	public void setChannelMediaList(List<ChannelMedia> channelMediaList) {
		this.channelMediaList = channelMediaList;
	}

	public Theme getTheme() {
		// Takes the first theme with this token. When none exists the field stays null, and the
		// query runs again on the next call.
		if (this.theme == null) {
			List<Theme> themeList = SugarUtils.findAll(Theme.class,
					"channel_token", this.channelToken);
			if (themeList.size() != 0) {
				this.theme = themeList.get(0);
			}
		}
		return this.theme;
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	public void setChannelToken(String channelToken) {
		this.channelToken = channelToken;
	}

	@Override
	public String toString() {
		return "Channel{" + "issuePreviewList=" + issuePreviewList + ", channelMediaList="
				+ channelMediaList + ", theme=" + theme + ", channelToken='" + channelToken + '\''
				+ '}';
	}
}
