package com.seltara.sections.guide;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One place in a guide section. The place travels as JSON text, so the section lists can be put
 * in an Intent as a Serializable extra.
 */
public class GuideItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient JSONObject data;

	public GuideItem(JSONObject data) {
		this.data = data;
	}

	public JSONObject getData() {
		return data;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeUTF(data.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException {
		try {
			data = new JSONObject(in.readUTF());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
