/*
 * Reads values from the meta-data Bundle that an installed package declares in its manifest,
 * looked up through PackageManager. Every public reader goes through getPackageMetaData, which
 * returns null when the package is not found or has no meta-data. Each reader turns that null into
 * its own default: FALSE for booleans, null for strings and an empty list for string lists.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ApplicationMetaData {
	private static final String TAG = "com.amazon.identity.auth.device.io";

	/**
	 * Same as getMetaDataString, aimed at the calling app's own package.
	 */
	public static String getOwnMetaDataString(final Context context, final String metaDataConstant) {
		final String targetPackage = context.getPackageName();
		return getMetaDataString(context, targetPackage, metaDataConstant);
	}

	public static Boolean getMetaDataBoolean(final Context context, final String targetPackage,
			final String metaDataConstant) {
		final Bundle metaData = getPackageMetaData(context, targetPackage);
		if (metaData == null) {
			return Boolean.FALSE;
		}
		// Bundle.getBoolean falls back to false when the key is absent or holds a non-boolean.
		return Boolean.valueOf(metaData.getBoolean(metaDataConstant, false));
	}

	/**
	 * Reads a meta data string and splits it on '|'.
	 */
	public static List<String> getMetaDataStringList(final Context context,
			final String targetPackage, final String metaDataConstant) {
		List<String> result = new ArrayList<String>();
		String stringResult = getMetaDataString(context, targetPackage, metaDataConstant);
		// Null or empty values give an empty list rather than a list holding one empty string.
		if (!TextUtils.isEmpty(stringResult)) {
			// The pipe is escaped because split takes a regex, where | means alternation; "a||b|"
			// yields [a, "", b] since trailing empties are dropped.
			String[] elements = stringResult.split("\\|");
			for (String element : elements) {
				result.add(element);
			}
		}
		return result;
	}

	public static String getMetaDataString(final Context context, final String targetPackage,
			final String metaDataConstant) {

		final Bundle metaData = getPackageMetaData(context, targetPackage);
		if (metaData == null) {
			return null;
		}
		// Returns null when the key is absent or its value is not a String.
		return metaData.getString(metaDataConstant);
	}

	private static Bundle getPackageMetaData(final Context context, String targetPackage) {
		try {
			PackageManager packageManager = context.getPackageManager();
			// GET_META_DATA is required, or ApplicationInfo.metaData is left unfilled.
			ApplicationInfo apInfo = packageManager.getApplicationInfo(targetPackage, PackageManager.GET_META_DATA);
			if (apInfo == null) {
				AuthLog.info(TAG, "Could not get application meta data for installed package " + targetPackage + ".");
				return null;
			}
			return apInfo.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name is logged and treated like a package with no meta-data.
			AuthLog.warn(TAG, "Could not get meta data for the application", e);
			return null;
		}
	}
}
