/*
 * Title, headline and url of a section, implementing Parcelable so it can be passed between
 * Android components. The private parcel constructor reads the three strings in the same order
 * that writeToParcel writes them.
 */
package com.jalnodor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SectionMetadata implements Parcelable {

	private String title;
	private String headline;
	private String url;

	public static final Parcelable.Creator<SectionMetadata> CREATOR = new Parcelable.Creator<SectionMetadata>() {
		public SectionMetadata createFromParcel(Parcel in) {
			return new SectionMetadata(in);
		}

		public SectionMetadata[] newArray(int size) {
			return new SectionMetadata[size];
		}
	};

	public SectionMetadata(String title, String headline, String url) {
		this.title = title;
		this.headline = headline;
		this.url = url;
	}

	public String getTitle() {
		return this.title;
	}

	public String getHeadline() {
		return this.headline;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "SectionMetadata{title='" + title + '\'' + ", headline='" + headline + '\'' + ", url='"
				+ url + '\'' + '}';
	}

	/**
	 * Reads title, headline and url in writeToParcel's order; reordering only one side would swap
	 * the values silently, since all three are strings.
	 */
	private SectionMetadata(Parcel in) {
		this.title = in.readString();
		this.headline = in.readString();
		this.url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(headline);
		dest.writeString(url);
	}
}
