package com.amazon.identity.auth.device;

/**
 * Facts about the platform the identity classes run on.
 */
public final class PlatformUtils {

	private PlatformUtils() {
	}

	/**
	 * System properties are read directly when the platform's property reader can be reached;
	 * otherwise they have to be looked up through a Context.
	 */
	public static boolean isContextLookupRequired() {
		return !SystemPropertiesWrapper.isDirectLookupAvailable();
	}
}
