/*
 * Stand-in for the native library sfnt_jni_rte (sfnt_jni_rte_x86_64 on x86_64 Linux), which
 * can't be had here. It implements only the natives that the Java classes call, doing the work
 * on the files it is given: the installer package it writes holds each input in argument order,
 * as a line with the input's path and its size in bytes, then its bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define STUB_MAJOR_VERSION 1
#define STUB_MINOR_VERSION 4
#define STUB_BUILD_NUMBER 27

/* Status codes, as in RteProvisioningStatus. */
#define SRMINST_ERR_OK 0
#define SRMINST_ERR_NODESTPATH 2
#define SRMINST_ERR_DATA 6
#define SRMINST_ERR_PACK_FAILURE 9
#define SRMINST_ERR_V2C_NOTFOUND 11

#define MAX_ARGS 5

static FILE *log_file;

/* Size of a readable regular file, or -1. */
static long long readable_size(const char *path) {
	struct stat st;
	FILE *f = fopen(path, "rb");
	long long size = -1;
	if (f == NULL) {
		return -1;
	}
	if (fstat(fileno(f), &st) == 0 && S_ISREG(st.st_mode)) {
		size = (long long) st.st_size;
	}
	fclose(f);
	return size;
}

/* Whether the folder of path exists; an empty path has none. */
static int folder_exists(const char *path) {
	char folder[4096];
	const char *slash = strrchr(path, '/');
	struct stat st;
	if (path[0] == '\0') {
		return 0;
	}
	if (slash == NULL || slash == path) {
		return 1;
	}
	if ((size_t) (slash - path) >= sizeof(folder)) {
		return 0;
	}
	memcpy(folder, path, slash - path);
	folder[slash - path] = '\0';
	return stat(folder, &st) == 0 && S_ISDIR(st.st_mode);
}

/* Builds the package from inputs[0..count-1] into output. */
static int build(const char **inputs, int count, const char *output) {
	long long sizes[MAX_ARGS];
	char buffer[8192];
	size_t n;
	int i, failed = 0;
	FILE *out;
	for (i = 0; i < count; i++) {
		sizes[i] = readable_size(inputs[i]);
		if (sizes[i] < 0) {
			return i == 0 ? SRMINST_ERR_V2C_NOTFOUND : SRMINST_ERR_DATA;
		}
	}
	if (!folder_exists(output)) {
		return SRMINST_ERR_NODESTPATH;
	}
	out = fopen(output, "wb");
	if (out == NULL) {
		return SRMINST_ERR_PACK_FAILURE;
	}
	for (i = 0; i < count && !failed; i++) {
		FILE *in = fopen(inputs[i], "rb");
		if (in == NULL) {
			failed = 1;
			break;
		}
		fprintf(out, "%s %lld\n", inputs[i], sizes[i]);
		while (!failed && (n = fread(buffer, 1, sizeof(buffer), in)) > 0) {
			failed = fwrite(buffer, 1, n, out) != n;
		}
		failed = failed || ferror(in);
		fclose(in);
	}
	if (fclose(out) != 0 || failed) {
		return SRMINST_ERR_PACK_FAILURE;
	}
	return SRMINST_ERR_OK;
}

/* Appends the call's line to the log, if one is enabled. */
static void log_call(const char *name, const char **args, int count, int code) {
	int i;
	if (log_file == NULL) {
		return;
	}
	fprintf(log_file, "%s(", name);
	for (i = 0; i < count; i++) {
		fprintf(log_file, i == 0 ? "%s" : ", %s", args[i]);
	}
	fprintf(log_file, ") = %d\n", code);
	fflush(log_file);
}

/* Converts the Java strings, runs the build or the check, logs it and returns its code. */
static jint run(JNIEnv *env, const char *name, jstring *strings, int count) {
	const char *args[MAX_ARGS];
	int i, code;
	for (i = 0; i < count; i++) {
		args[i] = (*env)->GetStringUTFChars(env, strings[i], NULL);
	}
	if (count == 1) {
		long long size = readable_size(args[0]);
		code = size < 0 ? SRMINST_ERR_V2C_NOTFOUND : size == 0 ? SRMINST_ERR_DATA : SRMINST_ERR_OK;
	} else {
		code = build(args, count - 1, args[count - 1]);
	}
	log_call(name, args, count, code);
	for (i = 0; i < count; i++) {
		(*env)->ReleaseStringUTFChars(env, strings[i], args[i]);
	}
	return code;
}

JNIEXPORT jint JNICALL Java_com_drametix_sentinel_api_rteprovisioning_RteProvisioningVersion_GetVersion
		(JNIEnv *env, jclass cls, jintArray major_version, jintArray minor_version, jintArray build_number) {
	jint major = STUB_MAJOR_VERSION, minor = STUB_MINOR_VERSION, build_no = STUB_BUILD_NUMBER;
	(*env)->SetIntArrayRegion(env, major_version, 0, 1, &major);
	(*env)->SetIntArrayRegion(env, minor_version, 0, 1, &minor);
	(*env)->SetIntArrayRegion(env, build_number, 0, 1, &build_no);
	return SRMINST_ERR_OK;
}

JNIEXPORT jint JNICALL Java_com_drametix_sentinel_api_rteprovisioning_RteProvisioning_BuildArg3
		(JNIEnv *env, jclass cls, jstring v2c_path, jstring v2cresp_path, jstring output_path) {
	jstring strings[] = { v2c_path, v2cresp_path, output_path };
	return run(env, "BuildArg3", strings, 3);
}

JNIEXPORT jint JNICALL Java_com_drametix_sentinel_api_rteprovisioning_RteProvisioning_BuildArg4
		(JNIEnv *env, jclass cls, jstring v2c_path, jstring v2cresp_path, jstring config_xml_path, jstring output_path) {
	jstring strings[] = { v2c_path, v2cresp_path, config_xml_path, output_path };
	return run(env, "BuildArg4", strings, 4);
}

JNIEXPORT jint JNICALL Java_com_drametix_sentinel_api_rteprovisioning_RteProvisioning_BuildArg5
		(JNIEnv *env, jclass cls, jstring v2c_path, jstring v2cresp_path, jstring config_xml_path,
		jstring database_xml_path, jstring output_path) {
	jstring strings[] = { v2c_path, v2cresp_path, config_xml_path, database_xml_path, output_path };
	return run(env, "BuildArg5", strings, 5);
}

JNIEXPORT jint JNICALL Java_com_drametix_sentinel_api_rteprovisioning_RteProvisioning_IsUserMode
		(JNIEnv *env, jclass cls, jstring v2c_path) {
	jstring strings[] = { v2c_path };
	return run(env, "IsUserMode", strings, 1);
}

JNIEXPORT jint JNICALL Java_com_drametix_sentinel_api_rteprovisioning_RteProvisioning_EnableLog
		(JNIEnv *env, jclass cls, jstring log_path) {
	const char *path;
	FILE *opened;
	path = (*env)->GetStringUTFChars(env, log_path, NULL);
	opened = fopen(path, "a");
	(*env)->ReleaseStringUTFChars(env, log_path, path);
	if (opened == NULL) {
		return 0;
	}
	if (log_file != NULL) {
		fclose(log_file);
	}
	log_file = opened;
	return 1;
}
