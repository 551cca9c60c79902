package com.garvadex.utils;

/**
 * One part of a WebMultipartSvcTask's form: a text field, or a file's stream
 * with its filename
 */
public class FormData {
	String mKey;
	String mFilename;
	Object mValue;

	public FormData(String sKey, String sValue) {
		mKey = sKey;
		mValue = sValue;
	}

	public FormData(String sKey, String sFilename, Object oValue) {
		mKey = sKey;
		mFilename = sFilename;
		mValue = oValue;
	}

	public String getKey() {
		return mKey;
	}

	public String getFilename() {
		return mFilename;
	}

	public Object getValue() {
		return mValue;
	}

	public boolean isString() {
		return mValue instanceof String;
	}
}
