/*
 * Persisted drawing attached to a layer id. The bitmap is held as Base64 text of its PNG bytes in
 * the data column: setBitmap encodes it and getBitmap decodes it again. findNote looks up the
 * stored note for a layer.
 */
package com.jalnodor.app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.jalnodor.app.components.SugarUtils;
import com.orm.SugarRecord;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class Note extends SugarRecord<Note> {

	private String layerId;
	private String data;

	public Note() {
	}

	public Note(String layerId, Bitmap bitmap) {
		this.layerId = layerId;
		setBitmap(bitmap);
	}

	public Bitmap getBitmap() {
		// Decodes Base64 back to PNG bytes and then to a bitmap. The copy turns the decoded bitmap
		// into a mutable ARGB_8888 bitmap that can be drawn on.
		byte[] pngAsBytes = Base64.decode(data.getBytes(), Base64.DEFAULT);
		Bitmap canvasBitmap = BitmapFactory.decodeByteArray(pngAsBytes, 0, pngAsBytes.length);
		return canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	public void setBitmap(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 75 for this format.
		bitmap.compress(Bitmap.CompressFormat.PNG, 75,
				byteArrayBitmapStream);
		byte[] bytearray = byteArrayBitmapStream.toByteArray();
		data = Base64.encodeToString(bytearray, Base64.DEFAULT);
	}

	public static Note findNote(String layerId) {
		List<Note> notes = SugarUtils.findAll(Note.class, "layer_id", layerId);

		// Returns null when the layer has no note; when several notes share the layer id, the
		// first one returned by the query wins.
		if (notes.size() == 0) {
			return null;
		} else {
			return notes.get(0);
		}
	}

	@Override
	public String toString() {
		return "Note{" + "layerId='" + layerId + '\'' + ", data='" + data + '\'' + '}';
	}
}
