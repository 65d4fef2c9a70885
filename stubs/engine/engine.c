/*
 * Stand-in for the game's native engine (liblanveria20). It is not the engine: it runs no Lua and
 * holds no game logic. It serves the 15 natives that com.lanveria.made.AppActivity declares:
 *  - the "sys" store and the "dict" store (section -> key -> int, double or bytes), in memory;
 *    dictDelete drops a whole section;
 *  - callLua prints the Lua function's name and the dict entries written since the previous
 *    callLua (what Lua would receive), and keeps the name in the sys store under "stub.call_lua"
 *    and the number of calls under "stub.call_count";
 *  - nativeCloseIme prints the text and type that the input box hands back, and keeps them in the
 *    sys store under "stub.ime_text" and "stub.ime_type".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

enum { T_INT, T_DOUBLE, T_BYTES };

typedef struct Entry {
    char *section; /* NULL for the sys store */
    char *key;
    int type;
    int i;
    double d;
    char *bytes;
    int len;
    int dirty; /* written since the previous callLua */
    struct Entry *next;
} Entry;

static Entry *entries = NULL; /* in the order they were first written */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int same(const char *a, const char *b) {
    if (a == NULL || b == NULL) return a == b;
    return strcmp(a, b) == 0;
}

static Entry *find(const char *section, const char *key, int create) {
    Entry *e, **tail;
    for (e = entries; e != NULL; e = e->next)
        if (same(e->section, section) && same(e->key, key)) return e;
    if (!create) return NULL;
    e = calloc(1, sizeof(Entry));
    e->section = section ? strdup(section) : NULL;
    e->key = strdup(key ? key : "");
    for (tail = &entries; *tail != NULL; tail = &(*tail)->next)
        ;
    *tail = e;
    return e;
}

static void set_value(Entry *e, int type, int i, double d, const char *bytes, int len) {
    free(e->bytes);
    e->bytes = NULL;
    e->len = 0;
    e->type = type;
    e->i = i;
    e->d = d;
    if (type == T_BYTES && bytes != NULL) {
        e->bytes = malloc(len + 1);
        memcpy(e->bytes, bytes, len);
        e->bytes[len] = 0;
        e->len = len;
    }
    if (e->section != NULL) e->dirty = 1;
}

static double as_double(Entry *e, double def) {
    char *end;
    double v;
    if (e == NULL) return def;
    if (e->type == T_INT) return e->i;
    if (e->type == T_DOUBLE) return e->d;
    if (e->bytes == NULL) return def;
    v = strtod(e->bytes, &end);
    return end == e->bytes ? def : v;
}

/* Text form of a value; the caller frees it. NULL when there is none. */
static char *as_text(Entry *e, int *len) {
    char buf[64];
    char *s;
    if (e == NULL) return NULL;
    if (e->type == T_BYTES) {
        if (e->bytes == NULL) return NULL;
        s = malloc(e->len + 1);
        memcpy(s, e->bytes, e->len + 1);
        *len = e->len;
        return s;
    }
    if (e->type == T_INT) snprintf(buf, sizeof buf, "%d", e->i);
    else snprintf(buf, sizeof buf, "%.17g", e->d);
    *len = (int) strlen(buf);
    return strdup(buf);
}

static char *jstr(JNIEnv *env, jstring s) {
    const char *c;
    char *copy;
    if (s == NULL) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static int put(JNIEnv *env, jstring section, jstring key, int type, int i, double d, jbyteArray bytes) {
    char *sec = jstr(env, section), *k = jstr(env, key);
    char *data = NULL;
    int len = 0;
    if (bytes != NULL) {
        len = (*env)->GetArrayLength(env, bytes);
        data = malloc(len + 1);
        (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *) data);
    }
    pthread_mutex_lock(&lock);
    set_value(find(section == NULL ? NULL : sec, k, 1), type, i, d, data, len);
    pthread_mutex_unlock(&lock);
    free(sec);
    free(k);
    free(data);
    return 0;
}

static Entry *get(JNIEnv *env, jstring section, jstring key, int is_sys) {
    char *sec = is_sys ? NULL : jstr(env, section), *k = jstr(env, key);
    Entry *e = find(sec, k, 0);
    free(sec);
    free(k);
    return e;
}

static void put_sys_text(const char *key, const char *text) {
    set_value(find(NULL, key, 1), T_BYTES, 0, 0, text, (int) strlen(text));
}

#define FN(name) Java_com_lanveria_made_AppActivity_##name

JNIEXPORT jint JNICALL FN(sysSetInt)(JNIEnv *env, jclass c, jstring key, jint v) {
    return put(env, NULL, key, T_INT, v, 0, NULL);
}

JNIEXPORT jint JNICALL FN(sysSetDouble)(JNIEnv *env, jclass c, jstring key, jdouble v) {
    return put(env, NULL, key, T_DOUBLE, 0, v, NULL);
}

JNIEXPORT jint JNICALL FN(sysSetString)(JNIEnv *env, jclass c, jstring key, jstring v) {
    jbyteArray bytes = NULL;
    if (v != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, v, NULL);
        int len = (int) strlen(s);
        bytes = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) s);
        (*env)->ReleaseStringUTFChars(env, v, s);
    }
    return put(env, NULL, key, T_BYTES, 0, 0, bytes);
}

JNIEXPORT jint JNICALL FN(sysGetInt)(JNIEnv *env, jclass c, jstring key, jint def) {
    jint v;
    pthread_mutex_lock(&lock);
    v = (jint) as_double(get(env, NULL, key, 1), def);
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jdouble JNICALL FN(sysGetDouble)(JNIEnv *env, jclass c, jstring key, jdouble def) {
    jdouble v;
    pthread_mutex_lock(&lock);
    v = as_double(get(env, NULL, key, 1), def);
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jstring JNICALL FN(sysGetString)(JNIEnv *env, jclass c, jstring key) {
    int len = 0;
    char *s;
    jstring r = NULL;
    pthread_mutex_lock(&lock);
    s = as_text(get(env, NULL, key, 1), &len);
    pthread_mutex_unlock(&lock);
    if (s != NULL) r = (*env)->NewStringUTF(env, s);
    free(s);
    return r;
}

JNIEXPORT jint JNICALL FN(dictSetInt)(JNIEnv *env, jclass c, jstring section, jstring key, jint v) {
    return put(env, section, key, T_INT, v, 0, NULL);
}

JNIEXPORT jint JNICALL FN(dictSetDouble)(JNIEnv *env, jclass c, jstring section, jstring key, jdouble v) {
    return put(env, section, key, T_DOUBLE, 0, v, NULL);
}

JNIEXPORT jint JNICALL FN(dictSetString)(JNIEnv *env, jclass c, jstring section, jstring key, jbyteArray v) {
    return put(env, section, key, T_BYTES, 0, 0, v);
}

JNIEXPORT jint JNICALL FN(dictGetInt)(JNIEnv *env, jclass c, jstring section, jstring key, jint def) {
    jint v;
    pthread_mutex_lock(&lock);
    v = (jint) as_double(get(env, section, key, 0), def);
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jdouble JNICALL FN(dictGetDouble)(JNIEnv *env, jclass c, jstring section, jstring key, jdouble def) {
    jdouble v;
    pthread_mutex_lock(&lock);
    v = as_double(get(env, section, key, 0), def);
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jbyteArray JNICALL FN(dictGetString)(JNIEnv *env, jclass c, jstring section, jstring key) {
    int len = 0;
    char *s;
    jbyteArray r = NULL;
    pthread_mutex_lock(&lock);
    s = as_text(get(env, section, key, 0), &len);
    pthread_mutex_unlock(&lock);
    if (s != NULL) {
        r = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, r, 0, len, (const jbyte *) s);
    }
    free(s);
    return r;
}

JNIEXPORT jint JNICALL FN(dictDelete)(JNIEnv *env, jclass c, jstring section) {
    char *sec = jstr(env, section);
    Entry **p = &entries;
    pthread_mutex_lock(&lock);
    while (*p != NULL) {
        Entry *e = *p;
        if (e->section != NULL && same(e->section, sec)) {
            *p = e->next;
            free(e->section);
            free(e->key);
            free(e->bytes);
            free(e);
        } else {
            p = &e->next;
        }
    }
    pthread_mutex_unlock(&lock);
    free(sec);
    return 0;
}

JNIEXPORT jint JNICALL FN(callLua)(JNIEnv *env, jclass c, jstring name) {
    char *fn = jstr(env, name);
    Entry *e;
    Entry *count;
    pthread_mutex_lock(&lock);
    printf("call_lua %s\n", fn ? fn : "(null)");
    for (e = entries; e != NULL; e = e->next) {
        int len = 0;
        char *text;
        if (!e->dirty) continue;
        text = as_text(e, &len);
        printf("  %s/%s = %s\n", e->section, e->key, text ? text : "");
        free(text);
        e->dirty = 0;
    }
    fflush(stdout);
    put_sys_text("stub.call_lua", fn ? fn : "");
    count = find(NULL, "stub.call_count", 1);
    set_value(count, T_INT, count->type == T_INT ? count->i + 1 : 1, 0, NULL, 0);
    pthread_mutex_unlock(&lock);
    free(fn);
    return 0;
}

JNIEXPORT void JNICALL FN(nativeCloseIme)(JNIEnv *env, jclass c, jbyteArray text, jint type) {
    int len = text == NULL ? 0 : (*env)->GetArrayLength(env, text);
    char *s = malloc(len + 1);
    char buf[16];
    if (len > 0) (*env)->GetByteArrayRegion(env, text, 0, len, (jbyte *) s);
    s[len] = 0;
    printf("nativeCloseIme type=%d text=%s\n", (int) type, s);
    fflush(stdout);
    pthread_mutex_lock(&lock);
    put_sys_text("stub.ime_text", s);
    snprintf(buf, sizeof buf, "%d", (int) type);
    put_sys_text("stub.ime_type", buf);
    pthread_mutex_unlock(&lock);
    free(s);
}
