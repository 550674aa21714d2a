/*
 * Immutable rectangle of x, y, width and height that can be passed through a Parcel.
 */
package com.jalnodor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bounds implements Parcelable {

	public static final Parcelable.Creator<Bounds> CREATOR = new Parcelable.Creator<Bounds>() {
		public Bounds createFromParcel(Parcel in) {
			return new Bounds(in);
		}

		public Bounds[] newArray(int size) {
			return new Bounds[size];
		}
	};

	private final int x;
	private final int y;
	private final int width;
	private final int height;

	/**
	 * Parameters come in the order y, width, x, height: new Bounds(5, 100, 10, 50) has x 10, y 5,
	 * width 100 and height 50.
	 */
	public Bounds(int y, int width, int x, int height) {
		this.y = y;
		this.width = width;
		this.x = x;
		this.height = height;
	}

	private Bounds(Parcel in) {
		this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the constructor's parameter order, which lets the Parcel constructor pass the
		// four reads straight to it; changing one order means changing the other.
		dest.writeInt(y);
		dest.writeInt(width);
		dest.writeInt(x);
		dest.writeInt(height);
	}
}
