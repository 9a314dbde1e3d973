/*
 * libmortargame stand-in: a plain stand-in for the game's native engine (a whole engine is not
 * rebuilt). It implements one JNI function for every `native` method of the project's classes and
 * logs each call through android.util.Log.i under the tag "MortarEngine", one line a call: the
 * Java method name without its "native_" prefix and the arguments, e.g. SystemInit(800,480,en).
 * Strings are written as-is, null as null, booleans true/false, arrays as [len].
 * DispatchMessage logs DispatchMessage(<type>,<from>,<to>){k1=v1,k2=v2}, keys in the order added.
 *
 * It keeps only the state its answers need: messages being built, the setSettingValue values and
 * the licensed flag (default false). Answers: GLESVersion 2, step true, no quit/restart request,
 * InitOpenSLSoundManager false (no OpenSL ES here, so the Java sound path runs).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* A growing text buffer. */
typedef struct { char *s; size_t len, cap; } Buf;

static void put(Buf *b, const char *text)
{
	size_t n = strlen(text);
	if (b->len + n + 1 > b->cap) {
		b->cap = (b->len + n + 1) * 2;
		b->s = realloc(b->s, b->cap);
	}
	memcpy(b->s + b->len, text, n + 1);
	b->len += n;
}

static void put_jstring(JNIEnv *env, Buf *b, jstring str)
{
	if (str == NULL) {
		put(b, "null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
	put(b, chars);
	(*env)->ReleaseStringUTFChars(env, str, chars);
}

/*
 * Appends the arguments as text, comma-separated. Each letter of types gives one argument:
 * i jint, j jlong, f jfloat, d jdouble, z jboolean, s jstring, a array, o any other object.
 */
static void put_args(JNIEnv *env, Buf *b, const char *types, va_list ap)
{
	char num[64];
	for (const char *t = types; *t; t++) {
		if (t != types)
			put(b, ",");
		num[0] = 0;
		switch (*t) {
		case 'i': snprintf(num, sizeof num, "%d", va_arg(ap, jint)); break;
		case 'j': snprintf(num, sizeof num, "%lld", (long long)va_arg(ap, jlong)); break;
		case 'f': snprintf(num, sizeof num, "%.7g", va_arg(ap, double)); break;
		case 'd': snprintf(num, sizeof num, "%.15g", va_arg(ap, double)); break;
		case 'z': put(b, va_arg(ap, int) ? "true" : "false"); break;
		case 's': put_jstring(env, b, va_arg(ap, jstring)); break;
		case 'a': {
			jarray arr = va_arg(ap, jarray);
			if (arr == NULL)
				put(b, "null");
			else
				snprintf(num, sizeof num, "[%d]", (int)(*env)->GetArrayLength(env, arr));
			break;
		}
		case 'o': put(b, va_arg(ap, jobject) == NULL ? "null" : "object"); break;
		}
		put(b, num);
	}
}

/* Writes one line through android.util.Log.i(tag, line). */
static void log_line(JNIEnv *env, const char *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL)
		return;
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "MortarEngine");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, info, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Logs name(args) for one call. */
static void log_call(JNIEnv *env, const char *name, const char *types, ...)
{
	Buf b = {0};
	va_list ap;
	put(&b, name);
	put(&b, "(");
	va_start(ap, types);
	put_args(env, &b, types, ap);
	va_end(ap);
	put(&b, ")");
	log_line(env, b.s);
	free(b.s);
}

/* ---- engine state ---- */

/* A message being built: "type,from,to" and its "k1=v1,k2=v2" values. The handle is its address. */
typedef struct { Buf head, values; } Message;

typedef struct Setting { char *key; jint value; struct Setting *next; } Setting;
static Setting *settings;

static jboolean licensed = JNI_FALSE;

static Setting *find_setting(JNIEnv *env, jstring key, int create)
{
	Buf k = {0};
	put_jstring(env, &k, key);
	for (Setting *s = settings; s; s = s->next) {
		if (strcmp(s->key, k.s) == 0) {
			free(k.s);
			return s;
		}
	}
	if (!create) {
		free(k.s);
		return NULL;
	}
	Setting *s = calloc(1, sizeof *s);
	s->key = k.s;
	s->next = settings;
	settings = s;
	return s;
}

static void add_value(JNIEnv *env, jlong ptr, jstring key, const char *types, ...)
{
	Message *m = (Message *)(size_t)ptr;
	va_list ap;
	if (m->values.len)
		put(&m->values, ",");
	put_jstring(env, &m->values, key);
	put(&m->values, "=");
	va_start(ap, types);
	put_args(env, &m->values, types, ap);
	va_end(ap);
}

#define NGL(name) Java_com_taltatia_mortar_NativeGameLib_native_1##name

/* ---- com.taltatia.mortar.NativeGameLib ---- */

JNIEXPORT void JNICALL NGL(threadEntry)(JNIEnv *env, jclass c, jlong evt)
{ log_call(env, "threadEntry", "j", evt); }

JNIEXPORT jint JNICALL NGL(GLESVersion)(JNIEnv *env, jclass c)
{ log_call(env, "GLESVersion", ""); return 2; }

JNIEXPORT void JNICALL NGL(SystemInit)(JNIEnv *env, jclass c, jint width, jint height, jstring lang)
{ log_call(env, "SystemInit", "iis", width, height, lang); }

JNIEXPORT void JNICALL NGL(GameInit)(JNIEnv *env, jclass c)
{ log_call(env, "GameInit", ""); }

JNIEXPORT void JNICALL NGL(SetStartupTexture)(JNIEnv *env, jclass c, jintArray image, jint width, jint height, jboolean alpha)
{ log_call(env, "SetStartupTexture", "aiiz", image, width, height, alpha); }

JNIEXPORT jboolean JNICALL NGL(step)(JNIEnv *env, jclass c)
{ log_call(env, "step", ""); return JNI_TRUE; }

JNIEXPORT void JNICALL NGL(InitFileManager)(JNIEnv *env, jclass c, jstring assetPath, jstring savePath, jstring cachePath, jstring externalCachePath, jboolean manageExternal)
{ log_call(env, "InitFileManager", "ssssz", assetPath, savePath, cachePath, externalCachePath, manageExternal); }

JNIEXPORT void JNICALL NGL(InitDeviceProperties)(JNIEnv *env, jclass c)
{ log_call(env, "InitDeviceProperties", ""); }

JNIEXPORT void JNICALL NGL(LaunchedFromUrl)(JNIEnv *env, jclass c, jstring url)
{ log_call(env, "LaunchedFromUrl", "s", url); }

JNIEXPORT jboolean JNICALL NGL(InitOpenSLSoundManager)(JNIEnv *env, jclass c, jobject assets)
{ log_call(env, "InitOpenSLSoundManager", "o", assets); return JNI_FALSE; }

JNIEXPORT void JNICALL NGL(InitJavaSoundManager)(JNIEnv *env, jclass c)
{ log_call(env, "InitJavaSoundManager", ""); }

JNIEXPORT void JNICALL NGL(touchEvent)(JNIEnv *env, jclass c, jint action, jlong time, jint pointer, jfloat x, jfloat y, jfloat pressure, jfloat size)
{ log_call(env, "touchEvent", "ijiffff", action, time, pointer, x, y, pressure, size); }

JNIEXPORT void JNICALL NGL(keyEvent)(JNIEnv *env, jclass c, jint key, jboolean down, jboolean canceled, jint device)
{ log_call(env, "keyEvent", "izzi", key, down, canceled, device); }

JNIEXPORT void JNICALL NGL(motionEvent)(JNIEnv *env, jclass c, jint action, jint axis, jfloat x, jfloat y)
{ log_call(env, "motionEvent", "iiff", action, axis, x, y); }

JNIEXPORT void JNICALL NGL(onGameControllerAttach)(JNIEnv *env, jclass c, jint device, jstring name)
{ log_call(env, "onGameControllerAttach", "is", device, name); }

JNIEXPORT void JNICALL NGL(onGameControllerDetach)(JNIEnv *env, jclass c, jint device)
{ log_call(env, "onGameControllerDetach", "i", device); }

JNIEXPORT void JNICALL NGL(onViewInsetsUpdated)(JNIEnv *env, jclass c, jint left, jint right, jint top, jint bottom)
{ log_call(env, "onViewInsetsUpdated", "iiii", left, right, top, bottom); }

JNIEXPORT void JNICALL NGL(onPause)(JNIEnv *env, jclass c)
{ log_call(env, "onPause", ""); }

JNIEXPORT void JNICALL NGL(onResume)(JNIEnv *env, jclass c, jintArray image, jint width, jint height, jboolean alpha)
{ log_call(env, "onResume", "aiiz", image, width, height, alpha); }

JNIEXPORT jboolean JNICALL NGL(onResumeStep)(JNIEnv *env, jclass c)
{ log_call(env, "onResumeStep", ""); return JNI_FALSE; } /* resumed at once: stepping goes on */

JNIEXPORT void JNICALL NGL(onFocusRetrieved)(JNIEnv *env, jclass c)
{ log_call(env, "onFocusRetrieved", ""); }

JNIEXPORT void JNICALL NGL(onFocusLost)(JNIEnv *env, jclass c)
{ log_call(env, "onFocusLost", ""); }

JNIEXPORT void JNICALL NGL(pauseAudioSL)(JNIEnv *env, jclass c)
{ log_call(env, "pauseAudioSL", ""); }

JNIEXPORT void JNICALL NGL(resumeAudioSL)(JNIEnv *env, jclass c)
{ log_call(env, "resumeAudioSL", ""); }

JNIEXPORT void JNICALL NGL(saveOnExit)(JNIEnv *env, jclass c)
{ log_call(env, "saveOnExit", ""); }

JNIEXPORT void JNICALL NGL(keyboardUpdateText)(JNIEnv *env, jclass c, jstring buf, jint sPos, jint ePos, jint csPos, jint cePos)
{ log_call(env, "keyboardUpdateText", "siiii", buf, sPos, ePos, csPos, cePos); }

JNIEXPORT jboolean JNICALL NGL(keyboardProcessDone)(JNIEnv *env, jclass c)
{ log_call(env, "keyboardProcessDone", ""); return JNI_TRUE; }

JNIEXPORT void JNICALL NGL(keyboardProcessCancelled)(JNIEnv *env, jclass c)
{ log_call(env, "keyboardProcessCancelled", ""); }

JNIEXPORT void JNICALL NGL(locationCallback)(JNIEnv *env, jclass c, jdouble latitude, jdouble longitude)
{ log_call(env, "locationCallback", "dd", latitude, longitude); }

JNIEXPORT void JNICALL NGL(userRewardPointsCallback)(JNIEnv *env, jclass c, jint points)
{ log_call(env, "userRewardPointsCallback", "i", points); }

JNIEXPORT void JNICALL NGL(userRewardSubmittedCallback)(JNIEnv *env, jclass c, jint status)
{ log_call(env, "userRewardSubmittedCallback", "i", status); }

JNIEXPORT jint JNICALL NGL(getSettingValue)(JNIEnv *env, jclass c, jstring key)
{
	log_call(env, "getSettingValue", "s", key);
	Setting *s = find_setting(env, key, 0);
	return s ? s->value : 0;
}

/* The engine's settings menu has no controls or descriptions here. */
JNIEXPORT jint JNICALL NGL(getSettingControl)(JNIEnv *env, jclass c, jstring name)
{ log_call(env, "getSettingControl", "s", name); return 0; }

JNIEXPORT jstring JNICALL NGL(getSettingDescription)(JNIEnv *env, jclass c, jstring name)
{ log_call(env, "getSettingDescription", "s", name); return NULL; }

JNIEXPORT jboolean JNICALL NGL(setSettingValue)(JNIEnv *env, jclass c, jstring key, jint value)
{
	log_call(env, "setSettingValue", "si", key, value);
	find_setting(env, key, 1)->value = value;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL NGL(SetAppLicensed)(JNIEnv *env, jclass c, jboolean isLicensed)
{ log_call(env, "SetAppLicensed", "z", isLicensed); licensed = isLicensed; }

JNIEXPORT jboolean JNICALL NGL(GetIsAppLicensed)(JNIEnv *env, jclass c)
{ log_call(env, "GetIsAppLicensed", ""); return licensed; }

JNIEXPORT jboolean JNICALL NGL(gameRequestedQuit)(JNIEnv *env, jclass c)
{ log_call(env, "gameRequestedQuit", ""); return JNI_FALSE; }

JNIEXPORT jboolean JNICALL NGL(gameRequestedRestart)(JNIEnv *env, jclass c)
{ log_call(env, "gameRequestedRestart", ""); return JNI_FALSE; }

JNIEXPORT void JNICALL NGL(confirmQuitRequest)(JNIEnv *env, jclass c, jboolean permitQuit)
{ log_call(env, "confirmQuitRequest", "z", permitQuit); }

JNIEXPORT jlong JNICALL NGL(CreateMessage)(JNIEnv *env, jclass c, jstring type, jstring from, jstring to)
{
	log_call(env, "CreateMessage", "sss", type, from, to);
	Message *m = calloc(1, sizeof *m);
	put_jstring(env, &m->head, type);
	put(&m->head, ",");
	put_jstring(env, &m->head, from);
	put(&m->head, ",");
	put_jstring(env, &m->head, to);
	put(&m->values, "");
	return (jlong)(size_t)m;
}

JNIEXPORT void JNICALL NGL(AddStringValueToMessage)(JNIEnv *env, jclass c, jlong ptr, jstring key, jstring value)
{
	log_call(env, "AddStringValueToMessage", "jss", ptr, key, value);
	add_value(env, ptr, key, "s", value);
}

JNIEXPORT void JNICALL NGL(AddIntValueToMessage)(JNIEnv *env, jclass c, jlong ptr, jstring key, jlong value)
{
	log_call(env, "AddIntValueToMessage", "jsj", ptr, key, value);
	add_value(env, ptr, key, "j", value);
}

JNIEXPORT void JNICALL NGL(AddDoubleValueToMessage)(JNIEnv *env, jclass c, jlong ptr, jstring key, jdouble value)
{
	log_call(env, "AddDoubleValueToMessage", "jsd", ptr, key, value);
	add_value(env, ptr, key, "d", value);
}

/* The engine takes the message: it is logged whole and freed. */
JNIEXPORT void JNICALL NGL(DispatchMessage)(JNIEnv *env, jclass c, jlong ptr)
{
	Message *m = (Message *)(size_t)ptr;
	Buf b = {0};
	put(&b, "DispatchMessage(");
	put(&b, m->head.s);
	put(&b, "){");
	put(&b, m->values.s);
	put(&b, "}");
	log_line(env, b.s);
	free(b.s);
	free(m->head.s);
	free(m->values.s);
	free(m);
}

JNIEXPORT void JNICALL NGL(PushRegisterSuccess)(JNIEnv *env, jclass c, jstring regId)
{ log_call(env, "PushRegisterSuccess", "s", regId); }

JNIEXPORT void JNICALL NGL(StoragePermissionResult)(JNIEnv *env, jclass c, jboolean success)
{ log_call(env, "StoragePermissionResult", "z", success); }

JNIEXPORT void JNICALL NGL(PushReceived)(JNIEnv *env, jclass c, jboolean isLocal, jboolean canWarnUser)
{ log_call(env, "PushReceived", "zz", isLocal, canWarnUser); }

/* ---- the other classes' natives ---- */

JNIEXPORT void JNICALL Java_com_taltatia_mortar_MortarGameActivity_NotifyHandleOpenURLNative(JNIEnv *env, jclass c, jstring uri)
{ log_call(env, "NotifyHandleOpenURLNative", "s", uri); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_GGSProvider_GotServerAuthCodeNative(JNIEnv *env, jclass c, jstring token)
{ log_call(env, "GotServerAuthCodeNative", "s", token); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_FacebookAndroid_GotCurrentSessionInfoNative(JNIEnv *env, jclass c, jstring facebookId, jstring accessToken, jstring expiresIn)
{ log_call(env, "GotCurrentSessionInfoNative", "sss", facebookId, accessToken, expiresIn); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_FacebookAndroid_LoginFinishedNative(JNIEnv *env, jclass c, jstring error)
{ log_call(env, "LoginFinishedNative", "s", error); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_FacebookAndroid_GotAppLinkDataNative(JNIEnv *env, jclass c, jstring url)
{ log_call(env, "GotAppLinkDataNative", "s", url); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_PribeLixManager_GotTagValueNative(JNIEnv *env, jclass c, jstring tagName, jstring tagValue)
{ log_call(env, "GotTagValueNative", "ss", tagName, tagValue); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_PribeLixManager_InterstitialLinkClicked(JNIEnv *env, jclass c, jstring url)
{ log_call(env, "InterstitialLinkClicked", "s", url); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_Provider_1IronSrcBackend_ReportAdRevenue(JNIEnv *env, jclass c, jfloat revenue, jstring serviceName, jstring adUnitId, jstring placement)
{ log_call(env, "ReportAdRevenue", "fsss", revenue, serviceName, adUnitId, placement); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_Provider_1AppsFlyerBackend_native_1GotAttribution(JNIEnv *env, jclass c, jstring status, jstring mediaSource, jstring campaign)
{ log_call(env, "GotAttribution", "sss", status, mediaSource, campaign); }
