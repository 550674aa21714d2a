/*
 * Persisted summary of one issue in a channel. It can be written to a Parcel to pass between
 * Android components, and it sorts by its sorting value in descending order. Every field except
 * shareContents is both a database column and a parcel entry. shareContents is marked @Ignore and
 * is never written to the parcel, so it survives neither storage nor a parcel round trip. The
 * parcel constructor and writeToParcel must read and write in exactly the same order.
 */
package com.jalnodor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

public class IssuePreview extends SugarRecord<IssuePreview> implements Parcelable, Comparable<IssuePreview> {

	/**
	 * Android uses this creator to rebuild instances and arrays from a Parcel; it delegates to the
	 * private parcel constructor.
	 */
	public static final Parcelable.Creator<IssuePreview> CREATOR = new Parcelable.Creator<IssuePreview>() {
		public IssuePreview createFromParcel(Parcel in) {
			return new IssuePreview(in);
		}

		public IssuePreview[] newArray(int size) {
			return new IssuePreview[size];
		}
	};

	private int issueId;
	private String channelToken;
	private long published;
	private long updated;
	private String title;
	private String description;
	private String tags;
	private String thumbnail;
	private String thumbnailHd;
	private boolean active;
	private boolean subscription;
	private String url;
	private String excerptUrl;
	private int sorting;
	/**
	 * json and excerptJson are filled only through their setters, never by the public constructor.
	 */
	private String json;
	private String excerptJson;
	private String lastPosition;
	private boolean isDownloading;
	/**
	 * Starts as an empty list; an instance rebuilt from a Parcel keeps this empty list, because
	 * writeToParcel omits share contents.
	 */
	@Ignore
	private List<ShareContent> shareContents = new ArrayList<ShareContent>();

	public IssuePreview() {
	}

	/**
	 * channelToken, json, excerptJson, lastPosition and isDownloading are not parameters here and
	 * must be set afterwards through their setters.
	 */
	public IssuePreview(int issueId, String title, String description, String tags, String thumbnail, String thumbnailHd, boolean isActive,
			boolean isSubscription, long published, long updated, String url, String excerptUrl, int sorting, List<ShareContent> shareContents) {
		this.issueId = issueId;
		this.title = title;
		this.description = description;
		this.tags = tags;
		this.thumbnail = thumbnail;
		this.thumbnailHd = thumbnailHd;
		this.active = isActive;
		this.subscription = isSubscription;
		this.published = published;
		this.updated = updated;
		this.url = url;
		this.excerptUrl = excerptUrl;
		this.sorting = sorting;
		this.shareContents = shareContents;
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them. A new field must be added at the
	 * same position on both sides, or every later value lands in the wrong field.
	 */
	private IssuePreview(Parcel in) {
		this.issueId = in.readInt();
		this.channelToken = in.readString();
		this.published = in.readLong();
		this.updated = in.readLong();
		this.title = in.readString();
		this.description = in.readString();
		this.tags = in.readString();
		this.thumbnail = in.readString();
		this.thumbnailHd = in.readString();
		// Booleans travel as single bytes: 1 for true and 0 for false, and any non-zero byte reads
		// back as true.
		this.active = (in.readByte() != 0);
		this.subscription = (in.readByte() != 0);
		this.url = in.readString();
		this.excerptUrl = in.readString();
		this.sorting = in.readInt();
		this.json = in.readString();
		this.excerptJson = in.readString();
		this.lastPosition = in.readString();
		this.isDownloading = (in.readByte() != 0);
	}



	@Override
	public String toString() {
		return "IssuePreview{" +
				"issueId=" + issueId +
				", channelToken='" + channelToken + '\'' +
				", published=" + published +
				", updated=" + updated +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", tags='" + tags + '\'' +
				", thumbnail='" + thumbnail + '\'' +
				", thumbnailHd='" + thumbnailHd + '\'' +
				", active=" + active +
				", subscription=" + subscription +
				", url='" + url + '\'' +
				", excerptUrl='" + excerptUrl + '\'' +
				", sorting=" + sorting +
				", json='" + json + '\'' +
				", excerptJson='" + excerptJson + '\'' +
				", lastPosition='" + lastPosition + '\'' +
				", isDownloading=" + isDownloading +
				", shareContents=" + shareContents +
				'}';
	}

	public List<ShareContent> getShareContents() {
		return this.shareContents;
	}

	public void setShareContents(List<ShareContent> shareContents) {
		this.shareContents = shareContents;
	}

	public void setIssueId(int issueId) {
		this.issueId = issueId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setThumbnailHd(String thumbnailHd) {
		this.thumbnailHd = thumbnailHd;
	}

	public void setPublished(long published) {
		this.published = published;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setExcerptUrl(String excerptUrl) {
		this.excerptUrl = excerptUrl;
	}

	public void setSorting(int sorting) {
		this.sorting = sorting;
	}

	public void setChannelToken(String channelToken) {
		this.channelToken = channelToken;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setExcerptJson(String excerptJson) {
		this.excerptJson = excerptJson;
	}

	public int getIssueId() {
		return this.issueId;
	}

	public String getTitle() {
		return this.title;
	}

	public String getDescription() {
		return this.description;
	}

	public String getTags() {
		return this.tags;
	}

	public String getThumbnail() {
		return this.thumbnail;
	}

	public String getThumbnailHd() {
		return this.thumbnailHd;
	}

	public long getPublished() {
		return this.published;
	}

	public long getUpdated() {
		return this.updated;
	}

	public String getUrl() {
		return this.url;
	}

	public String getExcerptUrl() {
		return this.excerptUrl;
	}

	public int getSorting() {
		return this.sorting;
	}

	public String getChannelToken() {
		return this.channelToken;
	}

	public boolean isActive() {
		return this.active;
	}

	public boolean isSubscription() {
		return this.subscription;
	}

	public String getJson() {
		return this.json;
	}

	public String getExcerptJson() {
		return this.excerptJson;
	}

	public String getLastPosition() {
		return this.lastPosition;
	}

	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}

	public boolean isDownloading() {
		return this.isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	/**
	 * 0 means the parcel carries no special objects such as file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the contract with the parcel constructor: int, string, two longs, five
	 * strings, two flag bytes, two strings, int, three strings, and a final flag byte.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(issueId);
		dest.writeString(channelToken);
		dest.writeLong(published);
		dest.writeLong(updated);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(tags);
		dest.writeString(thumbnail);
		dest.writeString(thumbnailHd);
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeByte((byte) (subscription ? 1 : 0));
		dest.writeString(url);
		dest.writeString(excerptUrl);
		dest.writeInt(sorting);
		dest.writeString(json);
		dest.writeString(excerptJson);
		dest.writeString(lastPosition);
		dest.writeByte((byte) (isDownloading ? 1 : 0));
	}

	@Override
	public int compareTo(IssuePreview another) {
		// Higher sorting values come first. For example, with this.sorting = 5 and another.sorting
		// = 2 the result is 2 - 5 = -3, so this preview is placed before the other one.
		return another.getSorting() - this.getSorting();
	}
}
