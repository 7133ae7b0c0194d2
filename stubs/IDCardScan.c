/*
 * Stand-in for the IDCardScan recognition engine (libIDCardScan.so), the maker's native library,
 * which can't be had here. It is not the engine. It holds only the natives that the SDK calls:
 * - InitEngine, the engine's key check, always refuses (-1).
 * - The card is the bounding box of the light pixels (luma >= 128) on a darker ground.
 * - The printed lines are not read from pixels: the input carries them after the image bytes as
 *   UTF-8 text, one "TYPE TEXT" a line, TYPE being IDCardScan's item number.
 * Input is an NV21 preview frame, or a binary PGM file (P5, maxval 255) for still images.
 * The build compiles it with gcc into target/native/libIDCardScan.so for the tests.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_LINES 32
#define MAX_TEXT_BYTES (240 * 4)

typedef struct {
    int w, h;
    const unsigned char *luma;   /* w * h bytes */
    const unsigned char *chroma; /* interleaved VU bytes; NULL for a PGM */
    long chromaLen;
    const char *text;            /* the card's lines, after the image bytes */
    long textLen;
} Image;

typedef struct { int left, top, right, bottom; } Box;

typedef struct { int type; const char *text; int len; } Line;

/* x, y, width, height of each item in the 600x378 frame of the trimmed card */
static const int LAYOUT[][5] = {
    {0, 190, 300, 380, 40},   /* ID number */
    {1, 100, 40, 200, 40},    /* name */
    {2, 100, 90, 60, 36},     /* sex */
    {3, 230, 90, 80, 36},     /* nationality */
    {4, 100, 135, 220, 36},   /* birthday */
    {5, 100, 180, 280, 80},   /* address */
    {7, 220, 320, 300, 36},   /* validity */
    {14, 220, 270, 300, 36},  /* issuing authority */
    {30, 400, 50, 170, 210},  /* head */
};

/* A frame: w*h luma bytes, then the VU bytes, then the text. Returns the buffer to free. */
static unsigned char *loadFrame(JNIEnv *env, jbyteArray data, int w, int h, Image *img) {
    if (data == NULL || w <= 0 || h <= 0) return NULL;
    long len = (*env)->GetArrayLength(env, data);
    long imageLen = (long) w * h + 2L * ((w + 1) / 2) * ((h + 1) / 2);
    if (len < imageLen) return NULL;
    unsigned char *buf = malloc(len);
    if (buf == NULL) return NULL;
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) buf);
    img->w = w;
    img->h = h;
    img->luma = buf;
    img->chroma = buf + (long) w * h;
    img->chromaLen = imageLen - (long) w * h;
    img->text = (const char *) buf + imageLen;
    img->textLen = len - imageLen;
    return buf;
}

static long skipSpace(const unsigned char *b, long len, long p) {
    while (p < len) {
        if (b[p] == '#') {
            while (p < len && b[p] != '\n') p++;
        } else if (b[p] == ' ' || b[p] == '\t' || b[p] == '\n' || b[p] == '\r') {
            p++;
        } else {
            break;
        }
    }
    return p;
}

static int readNumber(const unsigned char *b, long len, long *p) {
    int value = 0, digits = 0;
    *p = skipSpace(b, len, *p);
    while (*p < len && b[*p] >= '0' && b[*p] <= '9' && digits < 9) {
        value = value * 10 + (b[*p] - '0');
        (*p)++;
        digits++;
    }
    return digits > 0 ? value : -1;
}

/* A binary PGM file, then the text. Returns the buffer to free. */
static unsigned char *loadPgm(JNIEnv *env, jstring path, Image *img) {
    if (path == NULL) return NULL;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    long len = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = len > 0 ? malloc(len) : NULL;
    if (buf == NULL || (long) fread(buf, 1, len, f) != len) {
        fclose(f);
        free(buf);
        return NULL;
    }
    fclose(f);
    long p = 2;
    int w, h, maxval;
    if (len < 2 || buf[0] != 'P' || buf[1] != '5'
            || (w = readNumber(buf, len, &p)) <= 0 || (h = readNumber(buf, len, &p)) <= 0
            || (maxval = readNumber(buf, len, &p)) != 255
            || ++p + (long) w * h > len) {
        free(buf);
        return NULL;
    }
    img->w = w;
    img->h = h;
    img->luma = buf + p;
    img->chroma = NULL;
    img->chromaLen = 0;
    img->text = (const char *) buf + p + (long) w * h;
    img->textLen = len - p - (long) w * h;
    return buf;
}

/* The bounding box of luma >= 128 inside the bounds; -1 stands for the frame's own edge. */
static int findCard(const Image *img, int left, int top, int right, int bottom, Box *box) {
    if (left < 0) left = 0;
    if (top < 0) top = 0;
    if (right < 0 || right >= img->w) right = img->w - 1;
    if (bottom < 0 || bottom >= img->h) bottom = img->h - 1;
    box->left = img->w;
    box->top = img->h;
    box->right = -1;
    box->bottom = -1;
    for (int y = top; y <= bottom; y++) {
        for (int x = left; x <= right; x++) {
            if (img->luma[(long) y * img->w + x] >= 128) {
                if (x < box->left) box->left = x;
                if (x > box->right) box->right = x;
                if (y < box->top) box->top = y;
                if (y > box->bottom) box->bottom = y;
            }
        }
    }
    return box->right >= 0;
}

/* "TYPE TEXT" lines; room is kept for the head line. */
static int parseLines(const Image *img, Line *lines) {
    const char *p = img->text, *end = img->text + img->textLen;
    int n = 0;
    while (p < end && n < MAX_LINES - 1) {
        const char *eol = memchr(p, '\n', end - p);
        if (eol == NULL) eol = end;
        const char *q = p;
        int type = 0, digits = 0;
        while (q < eol && *q >= '0' && *q <= '9' && digits < 9) {
            type = type * 10 + (*q - '0');
            q++;
            digits++;
        }
        if (digits > 0 && q < eol && *q == ' ') {
            const char *textEnd = eol;
            if (textEnd > q + 1 && textEnd[-1] == '\r') textEnd--;
            lines[n].type = type;
            lines[n].text = q + 1;
            lines[n].len = (int) (textEnd - q - 1);
            n++;
        }
        p = eol + 1;
    }
    return n;
}

static void setInt(JNIEnv *env, jobject obj, jclass cls, const char *name, int value) {
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
}

static jobject getArray(JNIEnv *env, jobject obj, jclass cls, const char *name, const char *sig) {
    return (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, sig));
}

static int fillResult(JNIEnv *env, jobject result, const Image *img, const Box *box,
        Line *lines, int n) {
    int back = 0, color = 0;
    for (int i = 0; i < n; i++) {
        if (lines[i].type == 7 || lines[i].type == 14) back = 1;
    }
    if (!back) {
        lines[n].type = 30;
        lines[n].text = "";
        lines[n].len = 0;
        n++;
    }
    for (long i = 0; i < img->chromaLen; i++) {
        if (img->chroma[i] != 128) {
            color = 1;
            break;
        }
    }
    jclass cls = (*env)->GetObjectClass(env, result);
    jintArray types = getArray(env, result, cls, "lineType", "[I");
    jintArray positions = getArray(env, result, cls, "linePos", "[I");
    jobjectArray texts = getArray(env, result, cls, "lineText", "[Ljava/lang/String;");
    char text[MAX_TEXT_BYTES + 1];
    for (int i = 0; i < n; i++) {
        jint pos[4] = {0, 0, 0, 0};
        for (size_t k = 0; k < sizeof(LAYOUT) / sizeof(LAYOUT[0]); k++) {
            if (LAYOUT[k][0] == lines[i].type) memcpy(pos, &LAYOUT[k][1], sizeof(pos));
        }
        int len = lines[i].len < MAX_TEXT_BYTES ? lines[i].len : MAX_TEXT_BYTES;
        memcpy(text, lines[i].text, len);
        text[len] = '\0';
        jstring str = (*env)->NewStringUTF(env, text);
        (*env)->SetIntArrayRegion(env, types, i, 1, &lines[i].type);
        (*env)->SetIntArrayRegion(env, positions, i * 4, 4, pos);
        (*env)->SetObjectArrayElement(env, texts, i, str);
        (*env)->DeleteLocalRef(env, str);
    }
    setInt(env, result, cls, "linesNum", n);
    setInt(env, result, cls, "type", back ? 2 : 0);
    setInt(env, result, cls, "isCompleteCard", box->left > 0 && box->top > 0
            && box->right < img->w - 1 && box->bottom < img->h - 1);
    setInt(env, result, cls, "isColorImage", color);
    setInt(env, result, cls, "rotateAngle", 0);
    (*env)->SetBooleanField(env, result, (*env)->GetFieldID(env, cls, "idGrayOrColorCard", "Z"),
            color ? JNI_TRUE : JNI_FALSE);
    return n;
}

static void putCorners(JNIEnv *env, jintArray out, const Box *box) {
    jint corners[8] = {box->left, box->top, box->right, box->top,
                       box->right, box->bottom, box->left, box->bottom};
    if (out != NULL && (*env)->GetArrayLength(env, out) >= 8) {
        (*env)->SetIntArrayRegion(env, out, 0, 8, corners);
    }
}

static int recognize(JNIEnv *env, unsigned char *buf, const Image *img, jobject result,
        jintArray corners) {
    Box box;
    Line lines[MAX_LINES];
    int n = 0;
    if (buf != NULL && findCard(img, -1, -1, -1, -1, &box) && (n = parseLines(img, lines)) > 0) {
        putCorners(env, corners, &box);
        n = fillResult(env, result, img, &box, lines, n);
    }
    free(buf);
    return n;
}

/* The card cropped, as RGBA: grey from the luma, alpha 255. */
static int process(JNIEnv *env, unsigned char *buf, const Image *img, jobject result) {
    Box box;
    int ok = buf != NULL && findCard(img, -1, -1, -1, -1, &box);
    if (ok) {
        int w = box.right - box.left + 1, h = box.bottom - box.top + 1;
        jbyteArray pixels = (*env)->NewByteArray(env, w * h * 4);
        jbyte *rgba = (*env)->GetByteArrayElements(env, pixels, NULL);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                jbyte grey = (jbyte) img->luma[(long) (box.top + y) * img->w + box.left + x];
                jbyte *px = rgba + ((long) y * w + x) * 4;
                px[0] = px[1] = px[2] = grey;
                px[3] = (jbyte) 255;
            }
        }
        (*env)->ReleaseByteArrayElements(env, pixels, rgba, 0);
        jclass cls = (*env)->GetObjectClass(env, result);
        (*env)->SetObjectField(env, result,
                (*env)->GetFieldID(env, cls, "processedImage", "[B"), pixels);
        setInt(env, result, cls, "newWidth", w);
        setInt(env, result, cls, "newHeight", h);
    }
    free(buf);
    return ok;
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_IDCardScan_InitEngine(
        JNIEnv *env, jclass cls, jobject context, jstring key) {
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_pelrofen_nativelib_IDCardScan_GetVersion(
        JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in engine (stubs/IDCardScan.c), not the recognition engine");
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_IDCardScan_DetectCard(
        JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height,
        jint left, jint top, jint right, jint bottom, jintArray out) {
    Image img;
    Box box;
    unsigned char *buf = loadFrame(env, data, width, height, &img);
    int found = buf != NULL && findCard(&img, left, top, right, bottom, &box);
    if (found) putCorners(env, out, &box);
    free(buf);
    return found;
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_IDCardScan_RecognizeCardPreview(
        JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height, jobject result,
        jint multiThread) {
    Image img;
    return recognize(env, loadFrame(env, data, width, height, &img), &img, result, NULL);
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_IDCardScan_RecognizeCardPICImg(
        JNIEnv *env, jclass cls, jstring path, jobject result) {
    Image img;
    return recognize(env, loadPgm(env, path, &img), &img, result, NULL);
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_IDCardScan_RecognizeCardSelectImg(
        JNIEnv *env, jclass cls, jstring path, jobject result, jintArray corners) {
    Image img;
    return recognize(env, loadPgm(env, path, &img), &img, result, corners);
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_IDCardScan_ProcessImagePreview(
        JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height, jobject result) {
    Image img;
    return process(env, loadFrame(env, data, width, height, &img), &img, result);
}

JNIEXPORT jint JNICALL
Java_com_pelrofen_nativelib_IDCardScan_ProcessImage__Ljava_lang_String_2IILcom_pelrofen_nativelib_IDCardScan_00024Result_2(
        JNIEnv *env, jclass cls, jstring path, jint angle, jint isSmallImg, jobject result) {
    Image img;
    return process(env, loadPgm(env, path, &img), &img, result);
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_IDCardScan_ReleaseMemory(
        JNIEnv *env, jclass cls) {
    return 0;
}
