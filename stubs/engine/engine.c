/*
 * Stand-in for the game engine's native library (the Lua VM and renderer the app ships).
 * It runs no Lua and draws nothing. It keeps the engine's dict (named dicts of int and string
 * values) and its system strings, stores the surface size, counts frames, touches, keys, pauses
 * and resumes in the dict "engine", and records each call_lua(name) in the dict "call_lua"
 * (name -> number of calls) and on stderr, so a run can read what the engine was asked to do.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct entry {
	char *dict, *key, *str;
	int num;
	struct entry *next;
} entry;

static entry *dicts, *sys;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static entry *find(entry **list, const char *dict, const char *key, int create) {
	entry *e;
	for (e = *list; e; e = e->next)
		if (!strcmp(e->dict, dict) && !strcmp(e->key, key))
			return e;
	if (!create)
		return NULL;
	e = calloc(1, sizeof(entry));
	e->dict = strdup(dict);
	e->key = strdup(key);
	e->next = *list;
	*list = e;
	return e;
}

static void set_int(const char *dict, const char *key, int value) {
	pthread_mutex_lock(&lock);
	entry *e = find(&dicts, dict, key, 1);
	free(e->str);
	e->str = NULL;
	e->num = value;
	pthread_mutex_unlock(&lock);
}

static int get_int(const char *dict, const char *key, int def) {
	pthread_mutex_lock(&lock);
	entry *e = find(&dicts, dict, key, 0);
	int value = (e && !e->str) ? e->num : def;
	pthread_mutex_unlock(&lock);
	return value;
}

static void count(const char *dict, const char *key) {
	set_int(dict, key, get_int(dict, key, 0) + 1);
}

static void set_str(entry **list, const char *dict, const char *key, const char *value) {
	pthread_mutex_lock(&lock);
	entry *e = find(list, dict, key, 1);
	free(e->str);
	e->str = strdup(value ? value : "");
	pthread_mutex_unlock(&lock);
}

static jstring get_str(JNIEnv *env, entry **list, const char *dict, const char *key) {
	pthread_mutex_lock(&lock);
	entry *e = find(list, dict, key, 0);
	jstring value = (e && e->str) ? (*env)->NewStringUTF(env, e->str) : NULL;
	pthread_mutex_unlock(&lock);
	return value;
}

#define UTF(s) ((s) ? (*env)->GetStringUTFChars(env, s, NULL) : NULL)
#define FREE(j, c) if (c) (*env)->ReleaseStringUTFChars(env, j, c)

/* com.lanveria.made.AppActivity */

JNIEXPORT void JNICALL Java_com_lanveria_made_AppActivity_dict_1set_1int(JNIEnv *env, jclass c,
		jstring dict, jstring key, jint value) {
	const char *d = UTF(dict), *k = UTF(key);
	set_int(d, k, value);
	FREE(dict, d); FREE(key, k);
}

JNIEXPORT jint JNICALL Java_com_lanveria_made_AppActivity_dict_1get_1int(JNIEnv *env, jclass c,
		jstring dict, jstring key, jint def) {
	const char *d = UTF(dict), *k = UTF(key);
	int value = get_int(d, k, def);
	FREE(dict, d); FREE(key, k);
	return value;
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppActivity_dict_1set_1string(JNIEnv *env, jclass c,
		jstring dict, jstring key, jstring value) {
	const char *d = UTF(dict), *k = UTF(key), *v = UTF(value);
	set_str(&dicts, d, k, v);
	FREE(dict, d); FREE(key, k); FREE(value, v);
}

JNIEXPORT jstring JNICALL Java_com_lanveria_made_AppActivity_dict_1get_1string(JNIEnv *env,
		jclass c, jstring dict, jstring key) {
	const char *d = UTF(dict), *k = UTF(key);
	jstring value = get_str(env, &dicts, d, k);
	FREE(dict, d); FREE(key, k);
	return value;
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppActivity_sys_1set_1string(JNIEnv *env, jclass c,
		jstring key, jstring value) {
	const char *k = UTF(key), *v = UTF(value);
	set_str(&sys, "", k, v);
	FREE(key, k); FREE(value, v);
}

/* android_audio_full_file is the audio folder (android_audio_path) joined with
 * android_audio_file. */
JNIEXPORT jstring JNICALL Java_com_lanveria_made_AppActivity_sys_1get_1string(JNIEnv *env,
		jclass c, jstring key) {
	const char *k = UTF(key);
	jstring value;
	if (!strcmp(k, "android_audio_full_file")) {
		char path[4096];
		pthread_mutex_lock(&lock);
		entry *dir = find(&sys, "", "android_audio_path", 0);
		entry *file = find(&sys, "", "android_audio_file", 0);
		snprintf(path, sizeof(path), "%s/%s", dir && dir->str ? dir->str : "",
				file && file->str ? file->str : "");
		pthread_mutex_unlock(&lock);
		value = (*env)->NewStringUTF(env, path);
	} else {
		value = get_str(env, &sys, "", k);
	}
	FREE(key, k);
	return value;
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppActivity_call_1lua(JNIEnv *env, jclass c,
		jstring name) {
	const char *n = UTF(name);
	count("call_lua", n);
	fprintf(stderr, "call_lua %s\n", n);
	FREE(name, n);
}

/* com.lanveria.made.AppRenderer */

JNIEXPORT void JNICALL Java_com_lanveria_made_AppRenderer_nativeInit(JNIEnv *env, jclass c,
		jint w, jint h, jint sw, jint sh, jint form) {
	set_int("engine", "width", w);
	set_int("engine", "height", h);
	count("engine", "inits");
}

JNIEXPORT jint JNICALL Java_com_lanveria_made_AppRenderer_nativeRender(JNIEnv *env, jclass c) {
	count("engine", "frames");
	return 0;
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppRenderer_nativeTouchesBegin(JNIEnv *env,
		jclass c, jint id, jfloat x, jfloat y) {
	count("engine", "touches");
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppRenderer_nativeTouchesEnd(JNIEnv *env,
		jclass c, jint id, jfloat x, jfloat y) {
	count("engine", "touches");
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppRenderer_nativeTouchesMove(JNIEnv *env,
		jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
	count("engine", "touches");
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppRenderer_nativeTouchesCancel(JNIEnv *env,
		jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
	count("engine", "touches");
}

JNIEXPORT jboolean JNICALL Java_com_lanveria_made_AppRenderer_nativeKeyDown(JNIEnv *env,
		jclass c, jint keyCode) {
	count("engine", "keys");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppRenderer_nativeOnPause(JNIEnv *env, jclass c) {
	count("engine", "pauses");
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppRenderer_nativeOnResume(JNIEnv *env, jclass c) {
	count("engine", "resumes");
}
