/*
 * Serves both as a Sugar record and as a Parcelable. lastLayerId is the only persisted field; the
 * @Ignore fields hold the section's metadata, orientation and pages from the issue, plus a link to
 * its Issue. A Parcel carries lastLayerId, metadata, orientation and the pages but not the issue
 * link, so an unparcelled section has a null issue and its pages lose their section link.
 */
package com.jalnodor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of an issue. Only the id of the last layer seen is stored, so that the section reopens
 * at that page; the rest comes from the issue's JSON.
 */
public class Section extends SugarRecord<Section> implements Parcelable {

	public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
		public Section createFromParcel(Parcel in) {
			return new Section(in);
		}

		public Section[] newArray(int size) {
			return new Section[size];
		}
	};

	private String lastLayerId;

	@Ignore
	private SectionMetadata metadata;
	@Ignore
	private String orientation;
	@Ignore
	private List<Page> pageList = new ArrayList<Page>();
	@Ignore
	private Issue issue;

	public Section() {
	}

	/**
	 * lastLayerId stays null until setLastLayerId is called.
	 */
	public Section(SectionMetadata metadata, String orientation, List<Page> pageList) {
		this.metadata = metadata;
		this.orientation = orientation;
		this.pageList = pageList;
	}

	/**
	 * Reads must match writeToParcel's order: last layer id, metadata, orientation, then the pages
	 * into the preset empty list.
	 */
	private Section(Parcel in) {
		this.lastLayerId = in.readString();
		this.metadata = in.readParcelable(SectionMetadata.class.getClassLoader());
		this.orientation = in.readString();
		in.readList(this.pageList, Page.class.getClassLoader());
	}

	public void setLastLayerId(String lastLayerId) {
		this.lastLayerId = lastLayerId;
	}

	public SectionMetadata getMetadata() {
		return this.metadata;
	}

	public String getOrientation() {
		return this.orientation;
	}

	public List<Page> getPageList() {
		return this.pageList;
	}

	public Issue getIssue() {
		return this.issue;
	}

	public void setIssue(Issue issue) {
		this.issue = issue;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lastLayerId);
		dest.writeParcelable(metadata, flags);
		dest.writeString(orientation);
		dest.writeList(pageList);
	}
}
