/*
 * Stand-in for the Pinyin decoder library "jni_pinyinime" that
 * com.melvalia.inputmethod.engine.PinyinDecoder loads (every native it declares).
 *
 * The typed letters are split into Pinyin syllables (fewest syllables, the last one may be
 * incomplete, ' separates), then turned into characters and words from the system dictionary
 * <libs>/zh_CN_sys: UTF-8 lines "hanzi<TAB>freq<TAB>syllables separated by spaces".
 * Choice 0 is the whole sentence (the fixed part and the best conversion of the rest); choices
 * 1.. are the words that begin where the fixed part ends, longest first, then by frequency and
 * learned use. Chosen words are learned and kept in the user dictionary file
 * ("hanzi<TAB>count<TAB>syllables"). One Chinese character stands for one syllable.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "text.h"

#define MAX_LEMMAS 8192
#define MAX_HZ 16
#define MAX_PY 128
#define LEARN_WEIGHT 150

static const char *SYLLABLES =
    "a ai an ang ao e ei en eng er o ou "
    "ba bai ban bang bao bei ben beng bi bian biao bie bin bing bo bu "
    "pa pai pan pang pao pei pen peng pi pian piao pie pin ping po pou pu "
    "ma mai man mang mao me mei men meng mi mian miao mie min ming miu mo mou mu "
    "fa fan fang fei fen feng fo fou fu "
    "da dai dan dang dao de dei den deng di dia dian diao die ding diu dong dou du duan dui dun duo "
    "ta tai tan tang tao te teng ti tian tiao tie ting tong tou tu tuan tui tun tuo "
    "na nai nan nang nao ne nei nen neng ni nian niang niao nie nin ning niu nong nou nu nuan nun "
    "nuo nv nve "
    "la lai lan lang lao le lei leng li lia lian liang liao lie lin ling liu lo long lou lu luan lun "
    "luo lv lve "
    "ga gai gan gang gao ge gei gen geng gong gou gu gua guai guan guang gui gun guo "
    "ka kai kan kang kao ke kei ken keng kong kou ku kua kuai kuan kuang kui kun kuo "
    "ha hai han hang hao he hei hen heng hong hou hu hua huai huan huang hui hun huo "
    "ji jia jian jiang jiao jie jin jing jiong jiu ju juan jue jun "
    "qi qia qian qiang qiao qie qin qing qiong qiu qu quan que qun "
    "xi xia xian xiang xiao xie xin xing xiong xiu xu xuan xue xun "
    "zha zhai zhan zhang zhao zhe zhei zhen zheng zhi zhong zhou zhu zhua zhuai zhuan zhuang zhui "
    "zhun zhuo "
    "cha chai chan chang chao che chen cheng chi chong chou chu chua chuai chuan chuang chui chun chuo "
    "sha shai shan shang shao she shei shen sheng shi shou shu shua shuai shuan shuang shui shun shuo "
    "ran rang rao re ren reng ri rong rou ru rua ruan rui run ruo "
    "za zai zan zang zao ze zei zen zeng zi zong zou zu zuan zui zun zuo "
    "ca cai can cang cao ce cen ceng ci cong cou cu cuan cui cun cuo "
    "sa sai san sang sao se sen seng si song sou su suan sui sun suo "
    "ya yan yang yao ye yi yin ying yo yong you yu yuan yue yun "
    "wa wai wan wang wei wen weng wo wu";

typedef struct { jchar hz[MAX_HZ]; int nhz; short spl[MAX_HZ]; int freq, learned; } Lemma;

static char syl[500][8];
static int nsyl;
static Lemma lemmas[MAX_LEMMAS];
static int nlemmas;
static char usrPath[256];

/* decoding state */
static char py[MAX_PY + 1];
static int pyLen, parsedLen;
static int splStart[MAX_PY + 1], splId[MAX_PY], nspl;  /* splId -1: incomplete last syllable */
static jchar fixedHz[MAX_PY];
static int nfixed, chosen[MAX_PY], nchosen;
static int cands[MAX_LEMMAS], ncands;
static jchar sentence[MAX_PY];
static int nsentence;
static int predicts[MAX_LEMMAS], predictFrom[MAX_LEMMAS], npredicts;
static int lastGot, lastCount;

#define FN(name) Java_com_melvalia_inputmethod_engine_PinyinDecoder_##name

static int syllable_id(const char *s, int n) {
    for (int i = 0; i < nsyl; i++) if ((int) strlen(syl[i]) == n && !strncmp(syl[i], s, n)) return i;
    return -1;
}

static int is_syllable_prefix(const char *s, int n) {
    for (int i = 0; i < nsyl; i++) if (!strncmp(syl[i], s, n)) return 1;
    return 0;
}

static void init_syllables(void) {
    if (nsyl) return;
    for (const char *p = SYLLABLES; *p;) {
        int n = strcspn(p, " ");
        memcpy(syl[nsyl], p, n);
        syl[nsyl++][n] = 0;
        p += n + (p[n] == ' ');
    }
}

/* "ni hao" -> syllable ids; returns the count, or -1 for an unknown syllable. */
static int parse_spellings(const char *s, int n, short *out) {
    int k = 0;
    for (int i = 0; i < n;) {
        while (i < n && s[i] == ' ') i++;
        int j = i;
        while (j < n && s[j] != ' ' && s[j] != '\r') j++;
        if (j == i) break;
        int id = syllable_id(s + i, j - i);
        if (id < 0 || k >= MAX_HZ) return -1;
        out[k++] = id;
        i = j;
    }
    return k;
}

static int find_lemma(const jchar *hz, int n, const short *spl) {
    for (int i = 0; i < nlemmas; i++)
        if (lemmas[i].nhz == n && !memcmp(lemmas[i].hz, hz, n * sizeof(jchar))
            && !memcmp(lemmas[i].spl, spl, n * sizeof(short))) return i;
    return -1;
}

/* Lines "hanzi<TAB>number<TAB>syllables"; learned=1 adds the number to the learned count. */
static int load_lines(const char *buf, char sep, int learned) {
    int count = 0;
    while (*buf) {
        const char *end = strchr(buf, sep);
        if (!end) end = buf + strlen(buf);
        const char *t1 = memchr(buf, '\t', end - buf), *t2 = t1 ? memchr(t1 + 1, '\t', end - t1 - 1) : NULL;
        if (*buf != '#' && t2 && nlemmas < MAX_LEMMAS) {
            Lemma l = {0};
            l.nhz = utf8_to_u16(buf, t1 - buf, l.hz, MAX_HZ);
            if (parse_spellings(t2 + 1, end - t2 - 1, l.spl) == l.nhz && l.nhz > 0) {
                int i = find_lemma(l.hz, l.nhz, l.spl);
                if (i < 0) { i = nlemmas++; lemmas[i] = l; }
                if (learned) lemmas[i].learned += atoi(t1 + 1); else lemmas[i].freq = atoi(t1 + 1);
                count++;
            }
        }
        buf = *end ? end + 1 : end;
    }
    return count;
}

/* Learned lemmas as "hanzi<TAB>count<TAB>syllables" joined by sep, from index `from`. */
static int dump_learned(char *out, int max, char sep, int from, int *count) {
    int k = 0;
    *count = 0;
    out[0] = 0;
    for (int i = from; i < nlemmas; i++) {
        if (lemmas[i].learned <= 0) continue;
        char hz[64], line[256];
        u16_to_utf8(lemmas[i].hz, lemmas[i].nhz, hz, sizeof(hz));
        int n = snprintf(line, sizeof(line), "%s\t%d\t", hz, lemmas[i].learned);
        for (int s = 0; s < lemmas[i].nhz; s++)
            n += snprintf(line + n, sizeof(line) - n, s ? " %s" : "%s", syl[lemmas[i].spl[s]]);
        if (k + n + 2 >= max) break;
        k += sprintf(out + k, "%s%c", line, sep);
        (*count)++;
    }
    return k;
}

static void save_user_dict(void) {
    if (!usrPath[0]) return;
    static char buf[MAX_LEMMAS * 64];
    int count, n = dump_learned(buf, sizeof(buf), '\n', 0, &count);
    FILE *f = fopen(usrPath, "w");
    if (f) { fwrite(buf, 1, n, f); fclose(f); }
}

static void path_from(JNIEnv *env, jbyteArray a, char *out, int max) {
    int n = (*env)->GetArrayLength(env, a);
    if (n >= max) n = max - 1;
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) out);
    out[n] = 0;
}

/* ---------- splitting ---------- */

/* Fewest syllables covering py[0..end); the last may be incomplete. Fills the split, 1 on success. */
static int split(int end) {
    static int best[MAX_PY + 1], step[MAX_PY + 1];
    best[end] = 0;
    for (int i = end - 1; i >= 0; i--) {
        best[i] = 1 << 20;
        if (py[i] == '\'') { best[i] = best[i + 1]; step[i] = -1; continue; }
        for (int n = 6; n >= 1; n--) {
            if (i + n > end) continue;
            int complete = syllable_id(py + i, n) >= 0;
            int partial = !complete && i + n == end && is_syllable_prefix(py + i, n);
            if ((complete || partial) && 1 + best[i + n] < best[i]) { best[i] = 1 + best[i + n]; step[i] = n; }
        }
    }
    if (best[0] >= 1 << 20) return 0;
    nspl = 0;
    for (int i = 0; i < end;) {
        if (step[i] < 0) { i++; continue; }
        splStart[nspl] = i;
        splId[nspl++] = syllable_id(py + i, step[i]);
        i += step[i];
    }
    splStart[nspl] = end;
    return 1;
}

static void resplit(void) {
    parsedLen = pyLen;
    while (parsedLen > 0 && !split(parsedLen)) parsedLen--;
    if (parsedLen == 0) nspl = 0;
    while (nfixed > nspl && nchosen > 0) nfixed -= chosen[--nchosen];
}

/* ---------- candidates ---------- */

/* Does the lemma match the typed syllables from `at` on? The last typed syllable matches by prefix. */
static int lemma_matches(const Lemma *l, int at) {
    if (at + l->nhz > nspl) return 0;
    for (int t = 0; t < l->nhz; t++) {
        int s = at + t;
        if (s == nspl - 1) {
            int n = splStart[s + 1] - splStart[s];
            if (strncmp(syl[l->spl[t]], py + splStart[s], n)) return 0;
        } else if (splId[s] != l->spl[t]) {
            return 0;
        }
    }
    return 1;
}

static int score(int i) { return lemmas[i].freq + LEARN_WEIGHT * lemmas[i].learned; }

/* 0 when the lemma ends on the last typed syllable only by a longer syllable ("xian" for xiang). */
static int exact_at(const Lemma *l, int at) {
    int last = at + l->nhz - 1;
    return last != nspl - 1 || splId[last] == l->spl[l->nhz - 1];
}

static int exact[MAX_LEMMAS];

static int cand_cmp(const void *a, const void *b) {
    int x = *(const int *) a, y = *(const int *) b;
    if (lemmas[x].nhz != lemmas[y].nhz) return lemmas[y].nhz - lemmas[x].nhz;
    if (exact[x] != exact[y]) return exact[y] - exact[x];
    return score(y) - score(x);
}

/* Best conversion of the unfixed syllables: fewest words, then the highest frequency. */
static void make_sentence(void) {
    static int words[MAX_PY + 1], total[MAX_PY + 1], from[MAX_PY + 1], by[MAX_PY + 1];
    int m = nspl - nfixed;
    for (int j = 0; j <= m; j++) words[j] = 1 << 20;
    words[0] = total[0] = 0;
    for (int j = 0; j < m; j++) {
        if (words[j] >= 1 << 20) continue;
        for (int i = 0; i < nlemmas; i++) {
            int k = j + lemmas[i].nhz;
            if (!lemma_matches(&lemmas[i], nfixed + j)) continue;
            int sc = total[j] + score(i) - (exact_at(&lemmas[i], nfixed + j) ? 0 : 1 << 16);
            if (words[j] + 1 < words[k] || (words[j] + 1 == words[k] && sc > total[k])) {
                words[k] = words[j] + 1; total[k] = sc; from[k] = j; by[k] = i;
            }
        }
        if (words[j] + 10 < words[j + 1]) {  /* no character for it: keep the letters */
            words[j + 1] = words[j] + 10; total[j + 1] = total[j]; from[j + 1] = j; by[j + 1] = -1;
        }
    }
    jchar tmp[MAX_PY * 2];
    int n = 0;
    for (int k = m; k > 0; k = from[k]) {
        jchar piece[MAX_PY];
        int len = 0;
        if (by[k] >= 0) { memcpy(piece, lemmas[by[k]].hz, lemmas[by[k]].nhz * sizeof(jchar)); len = lemmas[by[k]].nhz; }
        else for (int c = splStart[nfixed + from[k]]; c < splStart[nfixed + k]; c++) piece[len++] = py[c];
        memmove(tmp + len, tmp, n * sizeof(jchar));
        memcpy(tmp, piece, len * sizeof(jchar));
        n += len;
    }
    nsentence = 0;
    memcpy(sentence, fixedHz, nfixed * sizeof(jchar));
    memcpy(sentence + nfixed, tmp, (n < MAX_PY - nfixed ? n : MAX_PY - nfixed) * sizeof(jchar));
    nsentence = nfixed + (n < MAX_PY - nfixed ? n : MAX_PY - nfixed);
}

/* Recomputes everything after a change; returns the number of choices. */
static int search(void) {
    resplit();
    ncands = 0;
    if (nspl == 0) { nsentence = 0; return 0; }
    if (nfixed == nspl) { memcpy(sentence, fixedHz, nfixed * sizeof(jchar)); nsentence = nfixed; return 1; }
    for (int i = 0; i < nlemmas; i++) {
        if (!lemma_matches(&lemmas[i], nfixed)) continue;
        exact[i] = exact_at(&lemmas[i], nfixed);
        cands[ncands++] = i;
    }
    qsort(cands, ncands, sizeof(int), cand_cmp);
    make_sentence();
    return 1 + ncands;
}

static void reset(void) { pyLen = parsedLen = nspl = nfixed = nchosen = ncands = nsentence = 0; py[0] = 0; }

/* ---------- JNI ---------- */

JNIEXPORT jboolean JNICALL FN(nativeImOpenDecoder)(JNIEnv *env, jclass c, jbyteArray sys, jbyteArray usr) {
    char path[256];
    init_syllables();
    path_from(env, sys, path, sizeof(path));
    char *buf = read_file(path, NULL);
    if (!buf) return JNI_FALSE;
    nlemmas = 0;
    load_lines(buf, '\n', 0);
    free(buf);
    path_from(env, usr, usrPath, sizeof(usrPath));
    if ((buf = read_file(usrPath, NULL)) != NULL) { load_lines(buf, '\n', 1); free(buf); }
    reset();
    return nlemmas > 0;
}

JNIEXPORT jboolean JNICALL FN(nativeImOpenDecoderFd)(JNIEnv *env, jclass c, jobject fd, jlong start,
                                                     jlong length, jbyteArray usr) {
    jint fdno = (*env)->GetIntField(env, fd, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I"));
    char *buf = malloc(length + 1);
    if (!buf || pread(fdno, buf, length, start) != length) { free(buf); return JNI_FALSE; }
    buf[length] = 0;
    init_syllables();
    nlemmas = 0;
    load_lines(buf, '\n', 0);
    free(buf);
    path_from(env, usr, usrPath, sizeof(usrPath));
    if ((buf = read_file(usrPath, NULL)) != NULL) { load_lines(buf, '\n', 1); free(buf); }
    reset();
    return nlemmas > 0;
}

JNIEXPORT jboolean JNICALL FN(nativeImCloseDecoder)(JNIEnv *env, jclass c) {
    save_user_dict();
    nlemmas = 0;
    reset();
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(nativeImSetMaxLens)(JNIEnv *env, jclass c, jint maxSps, jint maxHzs) {}

JNIEXPORT jint JNICALL FN(nativeImSearch)(JNIEnv *env, jclass c, jbyteArray buf, jint len) {
    reset();
    if (len > MAX_PY) len = MAX_PY;
    (*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) py);
    for (pyLen = 0; pyLen < len && py[pyLen]; pyLen++) py[pyLen] = (char) lower16(py[pyLen]);
    py[pyLen] = 0;
    return search();
}

JNIEXPORT jint JNICALL FN(nativeImAddLetter)(JNIEnv *env, jclass c, jbyte ch) {
    if (pyLen < MAX_PY) { py[pyLen++] = (char) lower16(ch); py[pyLen] = 0; }
    return search();
}

JNIEXPORT jint JNICALL FN(nativeImDelSearch)(JNIEnv *env, jclass c, jint pos, jboolean inSpl, jboolean clearFixed) {
    int from = pos, to = pos + 1, syllable = 0;
    if (inSpl) {
        if (pos < 0 || pos >= nspl) return 1 + ncands;
        from = splStart[pos]; to = splStart[pos + 1]; syllable = pos;
    } else {
        if (pos < 0 || pos >= pyLen) return 1 + ncands;
        while (syllable + 1 < nspl && splStart[syllable + 1] <= pos) syllable++;
    }
    memmove(py + from, py + to, pyLen - to + 1);
    pyLen -= to - from;
    while (nfixed > syllable && nchosen > 0) nfixed -= chosen[--nchosen];
    return search();
}

JNIEXPORT void JNICALL FN(nativeImResetSearch)(JNIEnv *env, jclass c) { reset(); }

JNIEXPORT jboolean JNICALL FN(nativeImCancelInput)(JNIEnv *env, jclass c) { reset(); return JNI_TRUE; }

JNIEXPORT jstring JNICALL FN(nativeImGetPyStr)(JNIEnv *env, jclass c, jboolean decoded) {
    char s[MAX_PY + 1];
    int n = decoded ? parsedLen : pyLen;
    memcpy(s, py, n);
    s[n] = 0;
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jint JNICALL FN(nativeImGetPyStrLen)(JNIEnv *env, jclass c, jboolean decoded) {
    return decoded ? parsedLen : pyLen;
}

/* [0] = number of syllables, then the start of each and the end of the last. */
JNIEXPORT jintArray JNICALL FN(nativeImGetSplStart)(JNIEnv *env, jclass c) {
    jint a[MAX_PY + 2];
    a[0] = nspl;
    for (int i = 0; i <= nspl; i++) a[i + 1] = splStart[i];
    jintArray r = (*env)->NewIntArray(env, nspl + 2);
    (*env)->SetIntArrayRegion(env, r, 0, nspl + 2, a);
    return r;
}

JNIEXPORT jstring JNICALL FN(nativeImGetChoice)(JNIEnv *env, jclass c, jint id) {
    if (id == 0) return (*env)->NewString(env, sentence, nsentence);
    if (id < 1 || id > ncands) return NULL;
    return (*env)->NewString(env, lemmas[cands[id - 1]].hz, lemmas[cands[id - 1]].nhz);
}

JNIEXPORT jint JNICALL FN(nativeImChoose)(JNIEnv *env, jclass c, jint id) {
    if (nspl == 0 || id < 0 || id > ncands) return 1 + ncands;
    int n;
    if (id == 0) {
        n = nsentence - nfixed;
        memcpy(fixedHz + nfixed, sentence + nfixed, n * sizeof(jchar));
        n = nspl - nfixed;
    } else {
        Lemma *l = &lemmas[cands[id - 1]];
        memcpy(fixedHz + nfixed, l->hz, l->nhz * sizeof(jchar));
        n = l->nhz;
        l->learned++;
    }
    nfixed += n;
    chosen[nchosen++] = n;
    return search();
}

JNIEXPORT jint JNICALL FN(nativeImCancelLastChoice)(JNIEnv *env, jclass c) {
    if (nchosen > 0) nfixed -= chosen[--nchosen];
    return search();
}

JNIEXPORT jint JNICALL FN(nativeImGetFixedLen)(JNIEnv *env, jclass c) { return nfixed; }

JNIEXPORT jboolean JNICALL FN(nativeImFlushCache)(JNIEnv *env, jclass c) { save_user_dict(); return JNI_TRUE; }

/* Words that go on from the end of the committed text: the longest matching tail first. */
JNIEXPORT jint JNICALL FN(nativeImGetPredictsNum)(JNIEnv *env, jclass c, jstring fixedStr) {
    npredicts = 0;
    int n = fixedStr ? (*env)->GetStringLength(env, fixedStr) : 0;
    jchar s[MAX_HZ];
    if (n > MAX_HZ - 1) { (*env)->GetStringRegion(env, fixedStr, n - (MAX_HZ - 1), MAX_HZ - 1, s); n = MAX_HZ - 1; }
    else if (n > 0) (*env)->GetStringRegion(env, fixedStr, 0, n, s);
    for (int tail = n; tail >= 1; tail--) {
        int first = npredicts;
        for (int i = 0; i < nlemmas; i++) {
            Lemma *l = &lemmas[i];
            if (l->nhz <= tail || memcmp(l->hz, s + n - tail, tail * sizeof(jchar))) continue;
            int dup = 0;
            for (int p = 0; p < npredicts && !dup; p++)
                dup = lemmas[predicts[p]].nhz - predictFrom[p] == l->nhz - tail
                      && !memcmp(lemmas[predicts[p]].hz + predictFrom[p], l->hz + tail, (l->nhz - tail) * sizeof(jchar));
            if (!dup) { predicts[npredicts] = i; predictFrom[npredicts++] = tail; }
        }
        for (int a = first; a < npredicts; a++)  /* by frequency within one tail length */
            for (int b = a + 1; b < npredicts; b++)
                if (score(predicts[b]) > score(predicts[a])) {
                    int t = predicts[a]; predicts[a] = predicts[b]; predicts[b] = t;
                }
    }
    return npredicts;
}

JNIEXPORT jstring JNICALL FN(nativeImGetPredictItem)(JNIEnv *env, jclass c, jint pos) {
    if (pos < 0 || pos >= npredicts) return NULL;
    Lemma *l = &lemmas[predicts[pos]];
    return (*env)->NewString(env, l->hz + predictFrom[pos], l->nhz - predictFrom[pos]);
}

/* ---------- user dictionary sync: lemmas as "hanzi<TAB>count<TAB>syllables" joined by ';' ---------- */

JNIEXPORT jstring JNICALL FN(nativeSyncUserDict)(JNIEnv *env, jclass c, jbyteArray usr, jstring tx) {
    path_from(env, usr, usrPath, sizeof(usrPath));
    if (tx) {
        const char *s = (*env)->GetStringUTFChars(env, tx, NULL);
        load_lines(s, ';', 1);
        (*env)->ReleaseStringUTFChars(env, tx, s);
    }
    save_user_dict();
    static char buf[MAX_LEMMAS * 64];
    int count;
    dump_learned(buf, sizeof(buf), ';', 0, &count);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jboolean JNICALL FN(nativeSyncBegin)(JNIEnv *env, jclass c, jbyteArray usr) {
    path_from(env, usr, usrPath, sizeof(usrPath));
    lastGot = lastCount = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(nativeSyncFinish)(JNIEnv *env, jclass c) { save_user_dict(); return JNI_TRUE; }

JNIEXPORT jint JNICALL FN(nativeSyncPutLemmas)(JNIEnv *env, jclass c, jstring lemmasStr) {
    const char *s = (*env)->GetStringUTFChars(env, lemmasStr, NULL);
    int n = load_lines(s, ';', 1);
    (*env)->ReleaseStringUTFChars(env, lemmasStr, s);
    return n;
}

JNIEXPORT jstring JNICALL FN(nativeSyncGetLemmas)(JNIEnv *env, jclass c) {
    static char buf[MAX_LEMMAS * 64];
    dump_learned(buf, sizeof(buf), ';', lastGot, &lastCount);
    lastGot = nlemmas;
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL FN(nativeSyncGetLastCount)(JNIEnv *env, jclass c) { return lastCount; }

JNIEXPORT jint JNICALL FN(nativeSyncGetTotalCount)(JNIEnv *env, jclass c) {
    int n = 0;
    for (int i = 0; i < nlemmas; i++) n += lemmas[i].learned > 0;
    return n;
}

JNIEXPORT jboolean JNICALL FN(nativeSyncClearLastGot)(JNIEnv *env, jclass c) { lastGot = 0; lastCount = 0; return JNI_TRUE; }

JNIEXPORT jint JNICALL FN(nativeSyncGetCapacity)(JNIEnv *env, jclass c) { return MAX_LEMMAS - nlemmas; }
