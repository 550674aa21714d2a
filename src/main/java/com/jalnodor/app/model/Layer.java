/*
 * Page layer identified by string id, source and index, together with its list of hit-area
 * overlays. It implements Parcelable so it can be passed between Android components, writing and
 * reading the four values in the same order: id, source, index, then the list.
 */
package com.jalnodor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnodor.app.model.overlays.HitAreaOverlay;

import java.util.ArrayList;
import java.util.List;

public class Layer implements Parcelable {

	public static final Parcelable.Creator<Layer> CREATOR = new Parcelable.Creator<Layer>() {
		public Layer createFromParcel(Parcel in) {
			return new Layer(in);
		}

		public Layer[] newArray(int size) {
			return new Layer[size];
		}
	};

	private String id;

	private String source;

	private String index;

	/**
	 * Initialised here so that the parcel constructor has a list to read into; the public
	 * constructor replaces it with the caller's list.
	 */
	private List<HitAreaOverlay> hitAreaOverlayList = new ArrayList<HitAreaOverlay>();

	private Layer(Parcel in) {
		this.id = in.readString();
		this.source = in.readString();
		this.index = in.readString();
		// readList appends the elements to the existing list, using the HitAreaOverlay class
		// loader to recreate each one.
		in.readList(this.hitAreaOverlayList, HitAreaOverlay.class.getClassLoader());
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show up in this layer.
	 */
	public Layer(String id, String source,
			List<HitAreaOverlay> hitAreaOverlayList, String index) {
		this.id = id;
		this.source = source;
		this.hitAreaOverlayList = hitAreaOverlayList;
		this.index = index;
	}

	public String getId() {
		return this.id;
	}

	public String getSource() {
		return this.source;
	}

	public List<HitAreaOverlay> getHitAreaOverlayList() {
		return this.hitAreaOverlayList;
	}

	public String getIndex() {
		return this.index;
	}

	@Override
	public String toString() {
		return "Layer{" +
				"id=" + id +
				", source='" + source + '\'' +
				", index=" + index +
				", hitAreaList=" + hitAreaOverlayList +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(source);
		dest.writeString(index);
		// writeList writes each element with Parcel.writeValue, so every overlay must be a type
		// that writeValue supports, such as a Parcelable.
		dest.writeList(hitAreaOverlayList);
	}
}
