/*
 * Exercises the provisioning object against files in a per-test temporary folder: the helpers
 * write inputs, name paths that don't exist yet, and read outputs back. Each check reads
 * getLastError directly after the failing call, before the next call can change it. One shared
 * instance serves every call in a test, including calls from two threads in the concurrency test.
 */
package com.drametix.sentinel.api.rteprovisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RteProvisioningTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final RteProvisioning provisioning = new RteProvisioning();

	private String file(String name, String content) throws IOException {
		return Files.writeString(folder.getRoot().toPath().resolve(name), content).toString();
	}

	private String path(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	private String read(String path) throws IOException {
		return Files.readString(Paths.get(path));
	}

	@Test
	public void buildInstallerPacksEachInputInOrder() throws IOException {
		String v2c = file("a.v2c", "v2c"), resp = file("a.v2cresp", "resp");
		String config = file("c.xml", "<c/>"), database = file("d.xml", "<d/>"), output = path("setup.pkg");
		// Each packed input is its path, a space, its byte length, a newline and then its
		// contents, so "v2c" becomes path + " 3\nv2c". Config and database are appended after
		// these in that order when given.
		String packed = v2c + " 3\nv2c" + resp + " 4\nresp";

		assertTrue(provisioning.buildInstaller(v2c, resp, output));
		assertEquals(packed, read(output));
		assertTrue(provisioning.buildInstaller(v2c, resp, config, output));
		assertEquals(packed + config + " 4\n<c/>", read(output));
		assertTrue(provisioning.buildInstaller(v2c, resp, config, database, output));
		assertEquals(packed + config + " 4\n<c/>" + database + " 4\n<d/>", read(output));
	}

	@Test
	public void buildInstallerReportsBadInputsAndOutputs() throws IOException {
		String v2c = file("a.v2c", "v2c"), resp = file("a.v2cresp", "resp"), output = path("setup.pkg");

		assertFalse(provisioning.buildInstaller(path("missing"), resp, output));
		assertEquals(RteProvisioningStatus.SRMINST_ERR_V2C_NOTFOUND, provisioning.getLastError());
		assertFalse(provisioning.buildInstaller(v2c, resp, path("missing"), output));
		assertEquals(RteProvisioningStatus.SRMINST_ERR_DATA, provisioning.getLastError());
		// An output whose parent folder doesn't exist reports no destination path. An output that
		// is itself an existing folder, in the next pair, passes that check and fails at packing
		// instead.
		assertFalse(provisioning.buildInstaller(v2c, resp, path("missing/setup.pkg")));
		assertEquals(RteProvisioningStatus.SRMINST_ERR_NODESTPATH, provisioning.getLastError());
		assertFalse(provisioning.buildInstaller(v2c, resp, folder.getRoot().getPath()));
		assertEquals(RteProvisioningStatus.SRMINST_ERR_PACK_FAILURE, provisioning.getLastError());
	}

	@Test
	public void checkV2CFileNeedsAReadableNonEmptyFile() throws IOException {
		assertTrue(provisioning.checkV2CFile(file("a.v2c", "v2c")));
		assertFalse(provisioning.checkV2CFile(path("missing")));
		assertEquals(RteProvisioningStatus.SRMINST_ERR_V2C_NOTFOUND, provisioning.getLastError());
		assertFalse(provisioning.checkV2CFile(file("empty.v2c", "")));
		assertEquals(RteProvisioningStatus.SRMINST_ERR_DATA, provisioning.getLastError());
	}

	@Test
	public void checkV2CFileReturnsItsOwnResultUnderConcurrentCalls() throws Exception {
		String v2c = file("a.v2c", "v2c"), missing = path("missing");
		// One flag per thread, each written only by its own thread; join makes the other thread's
		// writes visible before the assert. The loops are long so the calls interleave, and a
		// result taken from the other thread's call would set a flag.
		boolean[] wrong = new boolean[2];
		Thread other = new Thread(() -> {
			for (int i = 0; i < 200000; i++) {
				wrong[1] |= provisioning.checkV2CFile(missing);
			}
		});
		other.start();
		for (int i = 0; i < 200000; i++) {
			wrong[0] |= !provisioning.checkV2CFile(v2c);
		}
		other.join();
		assertFalse(wrong[0] || wrong[1]);
	}

	@Test
	public void enableLogRecordsEachCall() throws IOException {
		String v2c = file("a.v2c", "v2c"), resp = file("a.v2cresp", "resp"), output = path("setup.pkg");

		assertFalse(provisioning.enableLog(path("missing/rte.log")));
		assertTrue(provisioning.enableLog(path("rte.log")));
		provisioning.buildInstaller(v2c, resp, output);
		// Only calls made after a successful enableLog are recorded, one line per call with its
		// arguments and returned status 0. The failed enableLog on a missing folder leaves no log.
		assertEquals("BuildArg3(" + v2c + ", " + resp + ", " + output + ") = 0\n", read(path("rte.log")));
	}
}
