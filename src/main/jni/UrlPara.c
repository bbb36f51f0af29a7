/*
 * Native part of air.function.UrlPara: the addresses of the app's servers.
 * They are built from one setting, the environment variable MEIYO_SERVER (the host, default
 * 127.0.0.1): the web API at http://HOST:8090/..., the chat server at HOST:8091.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define WEB_PORT "8090"
#define CHAT_PORT "8091"
#define CHAT_DOMAIN "meiyo.chat"

static const char *host(void) {
	const char *h = getenv("MEIYO_SERVER");
	return (h && *h) ? h : "127.0.0.1";
}

/* http://HOST:8090/path, with an optional member number appended. */
static jstring web(JNIEnv *env, const char *path, jstring member) {
	char url[512];
	const char *no = member ? (*env)->GetStringUTFChars(env, member, NULL) : NULL;
	snprintf(url, sizeof url, "http://%s:" WEB_PORT "/%s%s", host(), path, no ? no : "");
	if (no) (*env)->ReleaseStringUTFChars(env, member, no);
	return (*env)->NewStringUTF(env, url);
}

#define GETTER(name, path) \
	JNIEXPORT jstring JNICALL Java_air_function_UrlPara_##name(JNIEnv *env, jobject self) { \
		return web(env, path, NULL); \
	}

GETTER(JNIServerHost, "")
GETTER(JNIRegister, "register")
GETTER(JNILogin, "login")
GETTER(JNIHostLogistic, "logistic")
GETTER(JNIHostUploadFile, "upload")
GETTER(JNIHostBusiness, "business")
GETTER(JNISearch, "search")
GETTER(JNIGetUser, "user")
GETTER(JNIAmendMeiYoID, "amendmeiyoid")
GETTER(JNIUserEdit, "useredit")
GETTER(JNIEditPwd, "editpwd")

JNIEXPORT jstring JNICALL Java_air_function_UrlPara_JNIUserEditHeadImg(JNIEnv *env, jobject self, jstring no) {
	return web(env, "headimg?member_no=", no);
}

JNIEXPORT jstring JNICALL Java_air_function_UrlPara_JNIDelPic(JNIEnv *env, jobject self, jstring no) {
	return web(env, "delpic?member_no=", no);
}

JNIEXPORT jstring JNICALL Java_air_function_UrlPara_JNIHost(JNIEnv *env, jobject self) {
	return (*env)->NewStringUTF(env, host());
}

JNIEXPORT jstring JNICALL Java_air_function_UrlPara_JNIHostPort(JNIEnv *env, jobject self) {
	return (*env)->NewStringUTF(env, CHAT_PORT);
}

JNIEXPORT jstring JNICALL Java_air_function_UrlPara_JNIHostName(JNIEnv *env, jobject self) {
	return (*env)->NewStringUTF(env, CHAT_DOMAIN);
}
