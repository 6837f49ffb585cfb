// Stand-in for the ksoap2-android library (not served by any registry reachable here):
// only the members the app's Soap and Soap12 classes use.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
