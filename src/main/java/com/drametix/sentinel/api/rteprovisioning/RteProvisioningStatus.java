package com.drametix.sentinel.api.rteprovisioning;

/**
 * Contatins static initializer and RteProvisioning status codes.
 * 
 */
public class RteProvisioningStatus {
	/**
	 * The build and check methods treat 0 as success.
	 */
	public final static int SRMINST_ERR_OK=0, 
			SRMINST_ERR_NOINST=1,
			SRMINST_ERR_NODESTPATH=2,
			SRMINST_ERR_NOAKSUPACK=3,
			SRMINST_ERR_NOAKSPACK=4,
			SRMINST_ERR_NOCABARC=5,
			SRMINST_ERR_DATA=6,
			SRMINST_ERR_CUSTOMIZED=7,
			SRMINST_ERR_OLDINST=8,
			SRMINST_ERR_PACK_FAILURE=9,
			SRMINST_ERR_MEMALLOC=10,
			SRMINST_ERR_V2C_NOTFOUND=11,
			SRMINST_ERR_VLIB_NOTFOUND=12,
            SRMINST_ERR_CERT_NOTREMOVED=13,
            SRMINST_ERR_DUPLICATEINST=14,
            SRMINST_ERR_SL_UM_NOT_ALLOWED=15;
	
	/**
	 * Default library that is loaded for the jni library
	 * on platforms other than x64.
	 */
	public static String runtime_library_default = "sfnt_jni_rte";
	/**
	 * Windows library used for x64 platforms.
	 */
	public static String runtime_library_x64_windows = "sfnt_jni_rte_x64";
	/**
	 * Linux library used for x64 platforms.
	 */
	public static String runtime_library_x64_linux = "sfnt_jni_rte_x86_64";
    /**
	 * This is the static initializer for the Sentinel API.
	 * The initializer checks the operating system and loads
	 * the proper library, either 32-bit or 64-bit where applicable.
	 */
	public static void Init(){
		try{
			String os_name = System.getProperty("os.name");
			String os_arch = System.getProperty("os.arch");
			
			// This is a case-sensitive substring match. Any other OS loads nothing, and later
			// native calls throw UnsatisfiedLinkError.
			if (os_name.indexOf("Windows") != -1){
				// Only these two arch names select the 64-bit library. Other architectures fall
				// back to runtime_library_default.
				if(os_arch.equals("x86_64") || os_arch.equals("amd64")){
					// loadLibrary adds the platform prefix and suffix, so sfnt_jni_rte_x64 becomes
					// sfnt_jni_rte_x64.dll.
					System.loadLibrary(runtime_library_x64_windows);
				}
				else{
					System.loadLibrary(runtime_library_default);
				}
			}
			else if (os_name.indexOf("Linux") != -1){
				if(os_arch.equals("x86_64") || os_arch.equals("amd64")){
					System.loadLibrary(runtime_library_x64_linux);
				}
				else{
					System.loadLibrary(runtime_library_default);
				}
			}
			else{
				System.out.println("Not supported platform, sfnt_jni_rte library can't be loaded");
			}
		}
		catch(UnsatisfiedLinkError err){
			// The error is only printed, so class initialization still completes and the failure
			// surfaces at the first native call.
			System.out.println("Cannot find required library." + 
					" Please make sure sfnt_jni_rte" +
					".dll exist on Windows or libsfnt_jni_rte.so exist on Linux.");
		}
	}
}
