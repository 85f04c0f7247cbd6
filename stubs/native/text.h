/*
 * Stand-in helpers shared by the two JNI stand-ins (ime_adapter.c, jni_pinyinime.c):
 * UTF-8 <-> UTF-16 for the plain-text data files, simple case mapping, reading a whole file.
 */
#ifndef STUB_TEXT_H
#define STUB_TEXT_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

/* UTF-8 bytes (BMP only) to UTF-16; returns the number of units written. */
static inline int utf8_to_u16(const char *s, int n, jchar *out, int max) {
    int i = 0, k = 0;
    while (i < n && k < max) {
        unsigned char c = (unsigned char) s[i];
        if (c < 0x80) { out[k++] = c; i += 1; }
        else if ((c & 0xE0) == 0xC0 && i + 1 < n) {
            out[k++] = (jchar) (((c & 0x1F) << 6) | (s[i + 1] & 0x3F)); i += 2;
        } else if ((c & 0xF0) == 0xE0 && i + 2 < n) {
            out[k++] = (jchar) (((c & 0x0F) << 12) | ((s[i + 1] & 0x3F) << 6) | (s[i + 2] & 0x3F)); i += 3;
        } else { i += 1; }
    }
    return k;
}

/* UTF-16 to NUL-terminated UTF-8; returns the byte length. */
static inline int u16_to_utf8(const jchar *s, int n, char *out, int max) {
    int k = 0;
    for (int i = 0; i < n; i++) {
        jchar c = s[i];
        if (c < 0x80) { if (k + 1 >= max) break; out[k++] = (char) c; }
        else if (c < 0x800) {
            if (k + 2 >= max) break;
            out[k++] = (char) (0xC0 | (c >> 6)); out[k++] = (char) (0x80 | (c & 0x3F));
        } else {
            if (k + 3 >= max) break;
            out[k++] = (char) (0xE0 | (c >> 12)); out[k++] = (char) (0x80 | ((c >> 6) & 0x3F));
            out[k++] = (char) (0x80 | (c & 0x3F));
        }
    }
    out[k] = 0;
    return k;
}

/* Lower case for ASCII, Latin-1, Latin Extended-A and the Vietnamese letters (U+1EA0..U+1EF9). */
static inline jchar lower16(jchar c) {
    if (c >= 'A' && c <= 'Z') return c + 32;
    if (c >= 0xC0 && c <= 0xDE && c != 0xD7) return c + 32;
    if (c >= 0x100 && c <= 0x17F && c != 0x130 && c != 0x131 && !(c & 1)) return c + 1;
    if (c >= 0x1EA0 && c <= 0x1EF9 && !(c & 1)) return c + 1;
    return c;
}

static inline jchar upper16(jchar c) {
    if (c >= 'a' && c <= 'z') return c - 32;
    if (c >= 0xE0 && c <= 0xFE && c != 0xF7) return c - 32;
    if (c >= 0x100 && c <= 0x17F && c != 0x130 && c != 0x131 && (c & 1)) return c - 1;
    if (c >= 0x1EA0 && c <= 0x1EF9 && (c & 1)) return c - 1;
    return c;
}

/* Whole file into a NUL-terminated buffer (caller frees), or NULL. */
static inline char *read_file(const char *path, long *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *buf = malloc(n + 1);
    if (buf && fread(buf, 1, n, f) != (size_t) n) { free(buf); buf = NULL; }
    fclose(f);
    if (buf) { buf[n] = 0; if (len) *len = n; }
    return buf;
}

#endif
