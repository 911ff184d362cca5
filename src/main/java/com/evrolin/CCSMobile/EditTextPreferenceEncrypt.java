/*
 * Keeps an EditTextPreference's value through SecurePrefs instead of the plain preference file, by
 * overriding the two persistence hooks.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * An EditTextPreference whose value is kept through SecurePrefs (keys ending in "_X"): the stored
 * preference is the encrypted text and getText() is the plain one.
 */
public class EditTextPreferenceEncrypt extends EditTextPreference {

	public EditTextPreferenceEncrypt(Context context, AttributeSet attrs) {
		super(context, attrs);
		// SecurePrefs is initialized here, before either hook calls getInstance.
		SecurePrefs.initialize(context);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// With persistence off the default is returned unchanged; with it on the default is
		// ignored.
		return shouldPersist() ? SecurePrefs.getInstance().get(getKey()) : defaultReturnValue;
	}

	@Override
	protected boolean persistString(String value) {
		if (!shouldPersist())
			return false;
		SecurePrefs.getInstance().put(getKey(), value);
		return true;
	}
}
