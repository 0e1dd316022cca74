/*
 * Holds the app-specific cloud-to-device message permission name as a constant.
 */
package net.galvenex.motalk;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "net.galvenex.motalk.gcm.permission.C2D_MESSAGE";
	}
}
