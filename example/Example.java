/*
 * Command-line driver that prints the native version, turns on logging beside the output file,
 * checks the V2C file and then builds the installer. It prints each result together with the last
 * error code the provisioning object reports right after that call.
 */
import com.drametix.sentinel.api.rteprovisioning.RteProvisioning;
import com.drametix.sentinel.api.rteprovisioning.RteProvisioningVersion;

/**
 * Builds an installer package: V2C V2CRESP OUTPUT [CONFIG_XML [DATABASE_XML]].
 */
public class Example {
	public static void main(String[] args) {
		RteProvisioning rte = new RteProvisioning();
		RteProvisioningVersion version = rte.getVersion();
		System.out.println("version " + version.majorVersion() + "." + version.minorVersion() + "."
				+ version.buildNumber() + ", last error " + rte.getLastError());
		System.out.println("enableLog " + rte.enableLog(args[2] + ".log") + ", last error " + rte.getLastError());
		System.out.println("checkV2CFile " + rte.checkV2CFile(args[0]) + ", last error " + rte.getLastError());
		// Picks the overload by argument count and moves OUTPUT (args[2]) to the last position
		// each overload expects.
		boolean built = args.length == 3 ? rte.buildInstaller(args[0], args[1], args[2])
				: args.length == 4 ? rte.buildInstaller(args[0], args[1], args[3], args[2])
				: rte.buildInstaller(args[0], args[1], args[3], args[4], args[2]);
		System.out.println("buildInstaller " + built + ", last error " + rte.getLastError());
	}
}
