/*
 * Turns map lists and Bundles into Base64 text by writing them into an Android Parcel, marshalling
 * its bytes and encoding them. Decoding reverses this: Base64 is decoded, unmarshalled into a
 * fresh Parcel and rewound before reading. Output of encodeMapList is read back with
 * decodeSerializable, and output of encodeBundle with decodeBundle. Null input yields null, and
 * the encode methods and decodeBundle recycle each Parcel they obtain in a finally block.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
@Deprecated
public final class ParcelEncoder {

	private static final String TAG = "com.amazon.identity.auth.device.is";

	public static String encodeMapList(final Collection<Map<String, String>> mapList) {
		if (mapList == null) {
			return null;
		}

		final Parcel data = Parcel.obtain();

		try {
			// Copies into concrete ArrayList and HashMap types, which are Serializable, whatever
			// Collection or Map implementation the caller passed.
			final ArrayList<HashMap<String, String>> serializableWrapper = new ArrayList<HashMap<String, String>>();
			for (final Map<String, String> map : mapList) {
				serializableWrapper.add(new HashMap<String, String>(map));
			}
			data.writeSerializable(serializableWrapper);
			// The bytes are captured before the finally block recycles the Parcel.
			return marshalToBase64(data);
		} finally {
			data.recycle();
		}
	}

	public static String encodeBundle(final Bundle bundle) {
		if (bundle == null) {
			return null;
		}

		final Parcel bundleData = Parcel.obtain();

		try {
			bundleData.writeBundle(bundle);
			return marshalToBase64(bundleData);
		} finally {
			bundleData.recycle();
		}
	}

	/**
	 * Decode a Bundle
	 *
	 * @param parcelString Input String Parcel
	 * @return Decoded bundle
	 */
	public static Bundle decodeBundle(final String parcelString) {
		if (parcelString == null) {
			return null;
		}

		try {
			final Parcel bundleData = decodeParcel(parcelString);

			if (bundleData != null) {
				try {
					// Any failure here or in decoding, such as malformed Base64 or bytes that are
					// not a Bundle, is caught below and turned into null.
					return bundleData.readBundle();
				} finally {
					bundleData.recycle();
				}
			}
		} catch (final Exception e) {
			AuthLog.error(TAG, "Failed to deserialize parcel", e);
		}
		return null;
	}

	private static String marshalToBase64(final Parcel aParcel) {
		final byte[] data = aParcel.marshall();
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	private static Parcel decodeParcel(final String parcelString) {
		// Expects text produced by marshalToBase64 with the same DEFAULT flags.
		byte[] data = Base64.decode(parcelString, Base64.DEFAULT);
		if (data == null) {
			return null;
		}

		Parcel toReturn = Parcel.obtain();
		toReturn.unmarshall(data, 0, data.length);
		// unmarshall leaves the position at the end of the data, so reads would find nothing
		// without this rewind.
		toReturn.setDataPosition(0);
		return toReturn;
	}

	public static Serializable decodeSerializable(final String serializedString) {
		if (serializedString == null) {
			return null;
		}

		Parcel data = decodeParcel(serializedString);

		try {
			// Unlike decodeBundle, decoding errors here propagate to the caller instead of being
			// logged.
			return data.readSerializable();
		} finally {
			data.recycle();
		}
	}

}
