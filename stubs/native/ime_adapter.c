/*
 * Stand-in for the prediction engine library "ime_adapter" that
 * com.melvalia.inputmethod.engine.IMECoreInterface loads (every native it declares).
 *
 * Data: <dataDir>/libs/<lang>_sys is the language's word list (UTF-8 lines "word<TAB>freq",
 * optionally "<TAB>key" with the Latin spelling typed for it); when that file is missing the
 * asset of the same name is read through the Context given to nativeSetInputMethod.
 * libldb_<lang>.so in the same folder is the older packaging that nativeCovertData turns into
 * <lang>_sys. Learned words are kept in <dataDir>/urd/<lang>.txt ("word<TAB>count").
 * Options: 1 = nearest-key correction on (CapacityError); set-options 8 = match the key column.
 * Candidate flags: 4 marks a contact name, its contact slot in the bits above 8.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "text.h"

#define MAX_WORDS 8192
#define WLEN 48
#define MAX_CANDS 50
#define LEARN_WEIGHT 150
#define MAX_CONTACTS 512

typedef struct { jchar text[WLEN]; jchar key[WLEN]; int len, keylen, freq, learned; } Entry;
typedef struct { int code, cx, cy; } KeyPos;
typedef struct { jint id; jchar name[WLEN]; int len; jstring fields[5]; } Contact;

static Entry lex[MAX_WORDS];
static int nlex;
static char dataDir[512], lang[32];
static int corrections, options;
static KeyPos keys[128];
static int nkeys, keyW = 1, keyH = 1;
static jint flags[MAX_CANDS];
static float gx[4096], gy[4096];
static int gn, gestureUpper;
static Contact contacts[MAX_CONTACTS];
static int ncontacts;

#define FN(name) Java_com_melvalia_inputmethod_engine_IMECoreInterface_##name

/* ---------- word list ---------- */

static int find_word(const jchar *w, int n) {
    for (int i = 0; i < nlex; i++)
        if (lex[i].len == n && !memcmp(lex[i].text, w, n * sizeof(jchar))) return i;
    return -1;
}

static int add_word(const jchar *w, int n, int freq) {
    int i = find_word(w, n);
    if (i >= 0 || n <= 0 || n >= WLEN || nlex >= MAX_WORDS) return i;
    Entry *e = &lex[nlex];
    memset(e, 0, sizeof(*e));
    memcpy(e->text, w, n * sizeof(jchar));
    e->len = n;
    e->freq = freq;
    return nlex++;
}

/* Lines "word<TAB>number[<TAB>key]"; learned=1 puts the number into the learned count. */
static int parse_list(const char *buf, int learned) {
    int count = 0;
    while (*buf) {
        const char *end = strchr(buf, '\n');
        if (!end) end = buf + strlen(buf);
        const char *tab = memchr(buf, '\t', end - buf);
        if (*buf != '#' && tab && tab > buf) {
            jchar w[WLEN];
            int n = utf8_to_u16(buf, tab - buf, w, WLEN - 1);
            int num = atoi(tab + 1);
            int i = add_word(w, n, learned ? 0 : num);
            if (i >= 0) {
                if (learned) lex[i].learned = num;
                const char *tab2 = memchr(tab + 1, '\t', end - tab - 1);
                if (tab2) {
                    int kl = end - tab2 - 1;
                    if (kl > 0 && tab2[kl] == '\r') kl--;
                    lex[i].keylen = utf8_to_u16(tab2 + 1, kl, lex[i].key, WLEN - 1);
                }
                count++;
            }
        }
        buf = *end ? end + 1 : end;
    }
    return count;
}

static void learned_path(char *out, int max) {
    snprintf(out, max, "%s/urd/%s.txt", dataDir, lang);
}

static void save_learned(void) {
    char path[640], line[WLEN * 3 + 16];
    learned_path(path, sizeof(path));
    FILE *f = fopen(path, "w");
    if (!f) return;
    for (int i = 0; i < nlex; i++) {
        if (lex[i].learned <= 0) continue;
        u16_to_utf8(lex[i].text, lex[i].len, line, sizeof(line));
        fprintf(f, "%s\t%d\n", line, lex[i].learned);
    }
    fclose(f);
}

/* Reads a whole asset through context.getAssets().open(name); NULL when it is missing. */
static char *read_asset(JNIEnv *env, jobject context, const char *name) {
    if (!context) return NULL;
    jclass cc = (*env)->GetObjectClass(env, context);
    jobject am = (*env)->CallObjectMethod(env, context,
            (*env)->GetMethodID(env, cc, "getAssets", "()Landroid/content/res/AssetManager;"));
    if ((*env)->ExceptionCheck(env) || !am) { (*env)->ExceptionClear(env); return NULL; }
    jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, am), "open",
            "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, am, open, (*env)->NewStringUTF(env, name));
    if ((*env)->ExceptionCheck(env) || !in) { (*env)->ExceptionClear(env); return NULL; }
    jclass ic = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, ic, "read", "([B)I");
    jbyteArray chunk = (*env)->NewByteArray(env, 8192);
    char *buf = NULL;
    long len = 0;
    for (;;) {
        jint n = (*env)->CallIntMethod(env, in, read, chunk);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); break; }
        if (n <= 0) break;
        buf = realloc(buf, len + n + 1);
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) buf + len);
        len += n;
    }
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, ic, "close", "()V"));
    (*env)->ExceptionClear(env);
    if (buf) buf[len] = 0;
    return buf;
}

JNIEXPORT void JNICALL FN(nativeInitKernel)(JNIEnv *env, jobject thiz, jstring dir) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(dataDir, sizeof(dataDir), "%s", d);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    nlex = 0;
}

JNIEXPORT void JNICALL FN(nativeDeInitKernel)(JNIEnv *env, jobject thiz) {
    nlex = 0;
    lang[0] = 0;
}

JNIEXPORT jboolean JNICALL FN(nativeSetInputMethod)(JNIEnv *env, jobject thiz, jstring name,
                                                     jcharArray layouts, jobject context) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(lang, sizeof(lang), "%s", n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    char path[640], file[64];
    snprintf(file, sizeof(file), "%s_sys", lang);
    snprintf(path, sizeof(path), "%s/libs/%s", dataDir, file);
    nlex = 0;
    char *buf = read_file(path, NULL);
    if (!buf) buf = read_asset(env, context, file);
    if (!buf) return JNI_FALSE;
    parse_list(buf, 0);
    free(buf);
    learned_path(path, sizeof(path));
    if ((buf = read_file(path, NULL)) != NULL) { parse_list(buf, 1); free(buf); }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(nativeCovertData)(JNIEnv *env, jobject thiz, jstring key) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    char src[640], dst[640];
    snprintf(src, sizeof(src), "%s/libs/libldb_%s.so", dataDir, k);
    snprintf(dst, sizeof(dst), "%s/libs/%s_sys", dataDir, k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    long len;
    char *buf = read_file(src, &len);
    if (!buf) return -1;
    int words = 0;
    for (long i = 0; i < len; i++) if (buf[i] == '\n') words++;
    FILE *f = fopen(dst, "wb");
    if (!f || fwrite(buf, 1, len, f) != (size_t) len) words = -1;
    if (f) fclose(f);
    free(buf);
    return words;
}

JNIEXPORT jint JNICALL FN(nativeAddExtraWord)(JNIEnv *env, jobject thiz, jstring word) {
    int n = (*env)->GetStringLength(env, word);
    if (n <= 0 || n >= WLEN) return 0;
    jchar w[WLEN];
    (*env)->GetStringRegion(env, word, 0, n, w);
    if (w[n - 1] == '\r') n--;
    return add_word(w, n, 1) >= 0;
}

JNIEXPORT jint JNICALL FN(nativeConfirmWord)(JNIEnv *env, jobject thiz, jstring word) {
    int n = word ? (*env)->GetStringLength(env, word) : 0;
    if (n <= 0 || n >= WLEN || !lang[0]) return 0;
    jchar w[WLEN];
    (*env)->GetStringRegion(env, word, 0, n, w);
    int i = find_word(w, n);
    if (i < 0) {  /* a capitalised form of a known word counts for that word */
        jchar low[WLEN];
        for (int k = 0; k < n; k++) low[k] = lower16(w[k]);
        i = find_word(low, n);
    }
    if (i < 0) i = add_word(w, n, 0);
    if (i < 0) return 0;
    lex[i].learned++;
    save_learned();
    return lex[i].learned;
}

/* ---------- keyboard ---------- */

/* key.<name>() of a Key, 0 when the Key has no such getter. */
static int int_getter(JNIEnv *env, jobject key, const char *name) {
    jclass c = (*env)->GetObjectClass(env, key);
    jmethodID m = (*env)->GetMethodID(env, c, name, "()I");
    int v = m ? (*env)->CallIntMethod(env, key, m) : 0;
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, c);
    return v;
}

JNIEXPORT jint JNICALL FN(nativeSetKeyboardDatabase)(JNIEnv *env, jobject thiz, jobject keyboard) {
    nkeys = 0;
    if (!keyboard) return 0;
    jclass kc = (*env)->GetObjectClass(env, keyboard);
    jobject list = (*env)->GetObjectField(env, keyboard,
            (*env)->GetFieldID(env, kc, "mSortedKeys", "Ljava/util/List;"));
    jclass lc = (*env)->FindClass(env, "java/util/List");
    jmethodID size = (*env)->GetMethodID(env, lc, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, list, size);
    long sw = 0, sh = 0;
    for (int i = 0; i < n && nkeys < 128; i++) {
        jobject key = (*env)->CallObjectMethod(env, list, get, i);
        int code = int_getter(env, key, "getCode"), x = int_getter(env, key, "getX");
        int y = int_getter(env, key, "getY"), w = int_getter(env, key, "getWidth");
        int h = int_getter(env, key, "getHeight");
        (*env)->DeleteLocalRef(env, key);
        if (code <= ' ') continue;  /* function keys have negative codes, space is 32 */
        keys[nkeys++] = (KeyPos) {lower16((jchar) code), x + w / 2, y + h / 2};
        sw += w;
        sh += h;
    }
    if (nkeys) { keyW = sw / nkeys; keyH = sh / nkeys; }
    return nkeys;
}

static KeyPos *key_of(jchar c) {
    for (int i = 0; i < nkeys; i++) if (keys[i].code == c) return &keys[i];
    return NULL;
}

/* Neighbours: next key in the row, or the half-offset keys of the rows above and below. */
static int near_keys(jchar a, jchar b) {
    KeyPos *p = key_of(a), *q = key_of(b);
    if (!p || !q || p == q) return 0;
    return abs(p->cx - q->cx) * 10 <= keyW * 12 && abs(p->cy - q->cy) * 10 <= keyH * 12;
}

/* ---------- candidates ---------- */

typedef struct { int entry, group, score, contact; } Cand;

static int cand_cmp(const void *a, const void *b) {
    const Cand *x = a, *y = b;
    if (x->group != y->group) return x->group - y->group;
    return y->score - x->score;
}

static int starts_with(const jchar *w, int n, const jchar *p, int m) {
    if (n < m) return 0;
    for (int i = 0; i < m; i++) if (lower16(w[i]) != p[i]) return 0;
    return 1;
}

/* Number of typed letters replaced by a neighbouring key, or -1 when it is no such correction. */
static int correction_cost(const jchar *w, int n, const jchar *p, int m) {
    if (n < m) return -1;
    int subs = 0;
    for (int i = 0; i < m; i++) {
        jchar c = lower16(w[i]);
        if (c == p[i]) continue;
        if (!near_keys(p[i], c)) return -1;
        subs++;
    }
    return subs <= (m + 2) / 3 ? subs : -1;
}

static int is_separator(jchar c) {
    return c <= ' ' || (c < 128 && strchr(".,!?;:\"()[]{}<>/\\@#$%^&*+=|~`_-", c)) || c == 0x3002;
}

static void put_word(JNIEnv *env, jobjectArray out, int slot, const jchar *w, int n, int mode) {
    jchar t[WLEN * 2];
    for (int i = 0; i < n; i++) t[i] = (mode == 2 || (mode == 1 && i == 0)) ? upper16(w[i]) : w[i];
    jstring s = (*env)->NewString(env, t, n);
    (*env)->SetObjectArrayElement(env, out, slot, s);
    (*env)->DeleteLocalRef(env, s);
}

static int compose_jamo(const jchar *in, int n, jchar *out);

static int predict(JNIEnv *env, jstring input, int typedLen, int softOptions, jobjectArray out) {
    int len = (*env)->GetStringLength(env, input);
    if (typedLen > len) typedLen = len;
    jchar *in = malloc((typedLen + 1) * sizeof(jchar));
    (*env)->GetStringRegion(env, input, 0, typedLen, in);
    int start = typedLen;
    while (start > 0 && !is_separator(in[start - 1])) start--;
    int m = typedLen - start;
    memset(flags, 0, sizeof(flags));
    if (m == 0 || m >= WLEN) { free(in); return m == 0 ? typedLen : -1; }
    int mode = (softOptions & 8) ? 2 : (upper16(in[start]) == in[start] && lower16(in[start]) != in[start]);
    /* The typed word stands first (jamo as the syllables they make); the words follow it. */
    jchar typed[WLEN], p[WLEN];
    memcpy(typed, in + start, m * sizeof(jchar));
    free(in);
    for (int i = 0; i < m; i++)
        if (typed[i] >= 0x3131 && typed[i] <= 0x3163) { m = compose_jamo(typed, m, p); memcpy(typed, p, m * sizeof(jchar)); break; }
    for (int i = 0; i < m; i++) p[i] = lower16(typed[i]);

    static Cand cands[MAX_WORDS + MAX_CONTACTS];
    int nc = 0;
    for (int i = 0; i < ncontacts; i++) {
        Contact *c = &contacts[i];
        int hit = starts_with(c->name, c->len, p, m);
        for (int k = 1; !hit && k < c->len; k++)
            if (c->name[k - 1] == ' ') hit = starts_with(c->name + k, c->len - k, p, m);
        if (hit) cands[nc++] = (Cand) {i, 0, 0, 1};
    }
    int maxCands = (*env)->GetArrayLength(env, out);
    for (int i = 0; i < nlex; i++) {
        Entry *e = &lex[i];
        int score = e->freq + LEARN_WEIGHT * e->learned;
        if (e->len == m && starts_with(e->text, e->len, p, m)) continue;
        if (starts_with(e->text, e->len, p, m) || ((options & 8) && starts_with(e->key, e->keylen, p, m))) {
            cands[nc++] = (Cand) {i, 1, score, 0};
        } else if (corrections && nkeys) {
            int subs = correction_cost(e->text, e->len, p, m);
            if (subs > 0) cands[nc++] = (Cand) {i, 2, score / (subs + 1), 0};
        }
    }
    qsort(cands, nc, sizeof(Cand), cand_cmp);
    put_word(env, out, 0, typed, m, 0);
    if (nc > maxCands - 1) nc = maxCands - 1;
    if (nc > MAX_CANDS - 1) nc = MAX_CANDS - 1;
    for (int i = 0; i < nc; i++) {
        if (cands[i].contact) {
            Contact *c = &contacts[cands[i].entry];
            put_word(env, out, i + 1, c->name, c->len, 0);
            flags[i + 1] = 4 | (cands[i].entry << 8);
        } else {
            Entry *e = &lex[cands[i].entry];
            put_word(env, out, i + 1, e->text, e->len, mode);
        }
    }
    return start;
}

JNIEXPORT jint JNICALL FN(nativeGetPredictiveCandidates)(JNIEnv *env, jobject thiz, jstring input,
        jint typedLen, jint userData, jint softOptions, jobjectArray cands) {
    return predict(env, input, typedLen, softOptions, cands);
}

JNIEXPORT jint JNICALL FN(nativeGetPredictiveCandidatesWithCorrection)(JNIEnv *env, jobject thiz,
        jstring input, jstring dic, jbyteArray status, jint typedLen, jint userData, jint softOptions,
        jobjectArray cands) {
    return predict(env, input, typedLen, softOptions, cands);
}

JNIEXPORT jint JNICALL FN(nativeGetCandidateFlags)(JNIEnv *env, jobject thiz, jintArray out) {
    int n = (*env)->GetArrayLength(env, out);
    (*env)->SetIntArrayRegion(env, out, 0, n < MAX_CANDS ? n : MAX_CANDS, flags);
    return MAX_CANDS;
}

/* ---------- gestures ---------- */

static void add_points(JNIEnv *env, jfloatArray x, jfloatArray y) {
    int n = x ? (*env)->GetArrayLength(env, x) : 0;
    if (n > (int) (sizeof(gx) / sizeof(gx[0])) - gn) n = sizeof(gx) / sizeof(gx[0]) - gn;
    (*env)->GetFloatArrayRegion(env, x, 0, n, gx + gn);
    (*env)->GetFloatArrayRegion(env, y, 0, n, gy + gn);
    gn += n;
}

/* The keys the path passes over, in order, repeats collapsed. */
static int path_keys(jchar *seq, int max) {
    int n = 0;
    for (int i = 0; i < gn; i++) {
        int best = -1;
        double bd = 0;
        for (int k = 0; k < nkeys; k++) {
            double dx = gx[i] - keys[k].cx, dy = gy[i] - keys[k].cy;
            if (best < 0 || dx * dx + dy * dy < bd) { best = k; bd = dx * dx + dy * dy; }
        }
        if (best >= 0 && (n == 0 || seq[n - 1] != keys[best].code) && n < max) seq[n++] = keys[best].code;
    }
    return n;
}

/* Letters of the word (doubles collapsed) found in order along seq, first and last on its ends. */
static int follows_path(const Entry *e, const jchar *seq, int n) {
    if (lower16(e->text[0]) != seq[0] || lower16(e->text[e->len - 1]) != seq[n - 1]) return 0;
    int j = 0, used = 0;
    for (int i = 0; i < e->len; i++) {
        jchar c = lower16(e->text[i]);
        if (i > 0 && c == lower16(e->text[i - 1])) continue;
        while (j < n && seq[j] != c) j++;
        if (j == n) return 0;
        used++;
    }
    return used;
}

static int gesture(JNIEnv *env, jobjectArray out) {
    static jchar seq[4096];
    static Cand cands[MAX_WORDS];
    int n = path_keys(seq, 4096), nc = 0;
    memset(flags, 0, sizeof(flags));
    if (n == 0) return 0;
    for (int i = 0; i < nlex; i++) {
        int used = follows_path(&lex[i], seq, n);
        if (used) cands[nc++] = (Cand) {i, -used, lex[i].freq + LEARN_WEIGHT * lex[i].learned, 0};
    }
    qsort(cands, nc, sizeof(Cand), cand_cmp);
    int max = (*env)->GetArrayLength(env, out);
    if (nc > max) nc = max;
    for (int i = 0; i < nc; i++) put_word(env, out, i, lex[cands[i].entry].text, lex[cands[i].entry].len, gestureUpper);
    return nc;
}

JNIEXPORT jint JNICALL FN(nativeTouchStart)(JNIEnv *env, jobject thiz, jint bitFlag, jfloatArray x,
        jfloatArray y, jintArray key, jstring prevWord, jint prevNonEnglishFlag, jint wordFlag, jint roundCnt) {
    gn = 0;
    gestureUpper = (roundCnt & 8) ? 2 : 0;
    add_points(env, x, y);
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeTouchMove)(JNIEnv *env, jobject thiz, jint flag, jfloatArray x,
        jfloatArray y, jintArray touched, jobjectArray words) {
    add_points(env, x, y);
    gesture(env, words);
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeTouchEnd)(JNIEnv *env, jobject thiz, jint flag, jfloatArray x,
        jfloatArray y, jintArray touched, jobjectArray words) {
    add_points(env, x, y);
    return gesture(env, words) > 0 ? 0 : -1;
}

/* ---------- Hangul ---------- */

/* Compatibility consonants U+3131.. as initial (choseong) and final (jongseong) indexes. */
static const signed char INITIAL[30] = {0, 1, -1, 2, -1, -1, 3, 4, 5, -1, -1, -1, -1, -1, -1, -1,
                                        6, 7, 8, -1, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
static const signed char FINAL[30] = {1, 2, 3, 4, 5, 6, 7, 0, 8, 9, 10, 11, 12, 13, 14, 15,
                                      16, 17, 0, 18, 19, 20, 21, 22, 0, 23, 24, 25, 26, 27};
/* {compound, first, second}: consonants as offsets from U+3131, vowels as medial indexes. */
static const unsigned char TAILS[11][3] = {{2, 0, 20}, {4, 3, 23}, {5, 3, 29}, {9, 8, 0}, {10, 8, 16},
        {11, 8, 17}, {12, 8, 20}, {13, 8, 27}, {14, 8, 28}, {15, 8, 29}, {19, 17, 20}};
static const unsigned char VOWELS[7][3] = {{9, 8, 0}, {10, 8, 1}, {11, 8, 20}, {14, 13, 4},
        {15, 13, 5}, {16, 13, 20}, {19, 18, 20}};

static int combine(const unsigned char (*t)[3], int n, int a, int b) {
    for (int i = 0; i < n; i++) if (t[i][1] == a && t[i][2] == b) return t[i][0];
    return -1;
}

/* One syllable being built: lead consonant, vowel, up to two tail consonants (-1 = none). */
typedef struct { int lead, vowel, t1, t2; } Syl;

static int flush(Syl *s, jchar *out, int k) {
    if (s->lead >= 0 && s->vowel >= 0) {
        int tail = s->t1 < 0 ? 0 : FINAL[s->t2 < 0 ? s->t1 : combine(TAILS, 11, s->t1, s->t2)];
        out[k++] = 0xAC00 + (INITIAL[s->lead] * 21 + s->vowel) * 28 + tail;
    } else if (s->lead >= 0) {
        out[k++] = 0x3131 + s->lead;
    } else if (s->vowel >= 0) {
        out[k++] = 0x314F + s->vowel;
    }
    *s = (Syl) {-1, -1, -1, -1};
    return k;
}

/* Composes the jamo of in[0..n) into syllables in out (room for n units); returns the length. */
static int compose_jamo(const jchar *in, int n, jchar *out) {
    Syl s = {-1, -1, -1, -1};
    int k = 0;
    for (int i = 0; i < n; i++) {
        jchar ch = in[i];
        if (ch >= 0xAC00 && ch <= 0xD7A3) {  /* a composed syllable is taken apart to go on from it */
            int v = ch - 0xAC00, tail = v % 28;
            k = flush(&s, out, k);
            for (int c = 0; c < 30; c++) if (INITIAL[c] == v / 28 / 21) s.lead = c;
            s.vowel = v / 28 % 21;
            for (int c = 0; c < 30 && tail; c++) if (FINAL[c] == tail) s.t1 = c;
            for (int t = 0; t < 11; t++) if (s.t1 == TAILS[t][0]) { s.t1 = TAILS[t][1]; s.t2 = TAILS[t][2]; }
        } else if (ch >= 0x3131 && ch <= 0x314E) {
            int c = ch - 0x3131;
            if (s.lead >= 0 && s.vowel >= 0 && s.t1 < 0 && FINAL[c]) s.t1 = c;
            else if (s.lead >= 0 && s.vowel >= 0 && s.t1 >= 0 && s.t2 < 0 && combine(TAILS, 11, s.t1, c) >= 0) s.t2 = c;
            else { k = flush(&s, out, k); if (INITIAL[c] >= 0) s.lead = c; else out[k++] = ch; }
        } else if (ch >= 0x314F && ch <= 0x3163) {
            int v = ch - 0x314F, cv;
            if (s.lead >= 0 && s.vowel >= 0 && s.t1 >= 0) {  /* the last tail consonant starts the next syllable */
                for (int t = 0; t < 11 && s.t2 < 0; t++)
                    if (s.t1 == TAILS[t][0]) { s.t1 = TAILS[t][1]; s.t2 = TAILS[t][2]; }
                int lead = s.t2 >= 0 ? s.t2 : s.t1;
                if (s.t2 >= 0) s.t2 = -1; else s.t1 = -1;
                k = flush(&s, out, k);
                s.lead = lead;
                s.vowel = v;
            } else if (s.vowel >= 0 && (cv = combine(VOWELS, 7, s.vowel, v)) >= 0) {
                s.vowel = cv;
            } else if (s.lead >= 0 && s.vowel < 0) {
                s.vowel = v;
            } else {
                k = flush(&s, out, k);
                s.vowel = v;
            }
        } else {
            k = flush(&s, out, k);
            out[k++] = ch;
        }
    }
    return flush(&s, out, k);
}

JNIEXPORT jstring JNICALL FN(nativeCjamos2Syllables)(JNIEnv *env, jobject thiz, jstring cjamos) {
    int n = (*env)->GetStringLength(env, cjamos);
    jchar *in = malloc((n + 1) * sizeof(jchar)), *out = malloc((n + 1) * sizeof(jchar));
    (*env)->GetStringRegion(env, cjamos, 0, n, in);
    jstring r = (*env)->NewString(env, out, compose_jamo(in, n, out));
    free(in);
    free(out);
    return r;
}

/* ---------- contacts ---------- */

JNIEXPORT void JNICALL FN(nativeEmptyContacts)(JNIEnv *env, jobject thiz) {
    for (int i = 0; i < ncontacts; i++)
        for (int f = 0; f < 5; f++) (*env)->DeleteGlobalRef(env, contacts[i].fields[f]);
    ncontacts = 0;
}

JNIEXPORT void JNICALL FN(nativeImportContacts)(JNIEnv *env, jobject thiz, jintArray ids,
        jobjectArray names, jobjectArray nicks, jobjectArray phones, jobjectArray emails,
        jobjectArray notes, jint size) {
    jobjectArray cols[5] = {names, nicks, phones, emails, notes};
    for (int i = 0; i < size && ncontacts < MAX_CONTACTS; i++) {
        Contact *c = &contacts[ncontacts];
        jstring name = (*env)->GetObjectArrayElement(env, names, i);
        c->len = (*env)->GetStringLength(env, name);
        if (c->len == 0 || c->len >= WLEN) continue;
        (*env)->GetStringRegion(env, name, 0, c->len, c->name);
        (*env)->DeleteLocalRef(env, name);
        (*env)->GetIntArrayRegion(env, ids, i, 1, &c->id);
        for (int f = 0; f < 5; f++) {
            jobject v = (*env)->GetObjectArrayElement(env, cols[f], i);
            c->fields[f] = (*env)->NewGlobalRef(env, v);
            (*env)->DeleteLocalRef(env, v);
        }
        ncontacts++;
    }
}

/* names[0..4] = full name, nickname, phone, second phone (none is imported), e-mail. */
JNIEXPORT jint JNICALL FN(nativeConfirmContact)(JNIEnv *env, jobject thiz, jint candidateId, jobjectArray names) {
    int slot = candidateId >> 8;
    if (!(candidateId & 4) || slot >= ncontacts) return 0;
    Contact *c = &contacts[slot];
    jobject f[5] = {c->fields[0], c->fields[1], c->fields[2], NULL, c->fields[3]};
    for (int i = 0; i < 5 && i < (*env)->GetArrayLength(env, names); i++)
        (*env)->SetObjectArrayElement(env, names, i, f[i]);
    return 1;
}

/* ---------- options ---------- */

JNIEXPORT jboolean JNICALL FN(nativeSetOption)(JNIEnv *env, jobject thiz, jint key, jint value) {
    if (key == 1) corrections = value;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(nativeSetOptions)(JNIEnv *env, jobject thiz, jint value) {
    options = value;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(nativeIsBreakBySpace)(JNIEnv *env, jobject thiz) {
    return strncmp(lang, "zh", 2) && strncmp(lang, "ja", 2) && strncmp(lang, "th", 2);
}

JNIEXPORT jstring JNICALL FN(nativeGetVersions)(JNIEnv *env, jobject thiz) {
    char v[64];
    snprintf(v, sizeof(v), "ime_adapter/%s/1.0", lang[0] ? lang : "none");
    return (*env)->NewStringUTF(env, v);
}
