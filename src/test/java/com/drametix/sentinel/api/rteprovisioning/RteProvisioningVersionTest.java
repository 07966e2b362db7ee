/*
 * Checks version reporting and the native-library loading path. The version test expects error
 * code 0 from both the provisioning object and the version object. The loading test points both
 * library-name fields at a name that cannot load and captures standard output. It restores both
 * fields and the stream in finally so that later tests in the same JVM still load the real
 * library.
 */
package com.drametix.sentinel.api.rteprovisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RteProvisioningVersionTest {

	@Test
	public void getVersionReturnsTheNativeNumbers() {
		RteProvisioning provisioning = new RteProvisioning();
		RteProvisioningVersion version = provisioning.getVersion();
		assertEquals(0, provisioning.getLastError());
		assertEquals(0, version.getLastError());
		// The stand-in's numbers, from stubs/sfnt_jni_rte.c.
		assertEquals(1, version.majorVersion());
		assertEquals(4, version.minorVersion());
		assertEquals(27, version.buildNumber());
	}

	@Test
	public void initPrintsAndReturnsWhenTheLibraryIsMissing() {
		String x64 = RteProvisioningStatus.runtime_library_x64_linux;
		String other = RteProvisioningStatus.runtime_library_default;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		RteProvisioningStatus.runtime_library_x64_linux = "no_such_library";
		RteProvisioningStatus.runtime_library_default = "no_such_library";
		System.setOut(new PrintStream(printed, true));
		try {
			// Init is expected to print a message and return rather than throw when loading fails.
			RteProvisioningStatus.Init();
		} finally {
			System.setOut(out);
			RteProvisioningStatus.runtime_library_x64_linux = x64;
			RteProvisioningStatus.runtime_library_default = other;
		}
		assertTrue(printed.toString().contains("Cannot find required library."));
	}
}
