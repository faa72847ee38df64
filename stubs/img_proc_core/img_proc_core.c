/*
 * Stand-in for the native image library img_proc_core, which can't be had: the JNI calls that
 * ImgDither, ImgFilter, ImgUtil and ImgColor declare. Where a call's name says what it computes
 * (binarizing, threshold, dithering, brightness / contrast / saturation and colour key, splitting
 * to fit, corners, crop) it does that; the named looks (filters, cartoon, line draft, colour)
 * hand the pixels back unchanged.
 *
 * Pixels are 4 bytes each in the order that Bitmap.copyPixelsToBuffer gives under Robolectric's
 * legacy graphics: A, R, G, B.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define A_ 0
#define R_ 1
#define G_ 2
#define B_ 3

#define IMG_DITHER(name) Java_com_lanlavo_algorithm_utils_ImgDither_##name
#define IMG_FILTER(name) Java_com_lanlavo_algorithm_utils_ImgFilter_##name
#define IMG_UTIL(name) Java_com_lanlavo_algorithm_utils_ImgUtil_##name
#define IMG_COLOR(name) Java_com_lanlavo_algorithm_utils_ImgColor_##name

static const char *IMAGE = "com/lanlavo/algorithm/comm/Image";
static const char *MODEL = "com/lanlavo/algorithm/m/ImgStructModel";

static int int_field(JNIEnv *env, jobject obj, const char *name) {
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"));
}

static void set_int(JNIEnv *env, jobject obj, const char *name, int value) {
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"), value);
}

static void set_bytes(JNIEnv *env, jobject obj, const char *name, jbyteArray value) {
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "[B"), value);
}

static jbyteArray image_bytes(JNIEnv *env, jobject image) {
    return (jbyteArray) (*env)->GetObjectField(env, image,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, image), "imgBytes", "[B"));
}

static unsigned char *read_pixels(JNIEnv *env, jbyteArray bytes, jsize *length) {
    *length = (*env)->GetArrayLength(env, bytes);
    unsigned char *pixels = malloc(*length > 0 ? *length : 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, *length, (jbyte *) pixels);
    return pixels;
}

static jbyteArray to_array(JNIEnv *env, const unsigned char *pixels, jsize length) {
    jbyteArray out = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, out, 0, length, (const jbyte *) pixels);
    return out;
}

static jobject new_object(JNIEnv *env, const char *class_name) {
    jclass cls = (*env)->FindClass(env, class_name);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static jobject new_model(JNIEnv *env, int width, int height, jbyteArray data) {
    jobject model = new_object(env, MODEL);
    set_int(env, model, "iWidth", width);
    set_int(env, model, "iHeight", height);
    set_int(env, model, "iChannels", 4);
    set_bytes(env, model, "pData", data);
    return model;
}

static int clamp(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

static int gray(const unsigned char *p) {
    return (p[R_] * 299 + p[G_] * 587 + p[B_] * 114) / 1000;
}

static void set_gray(unsigned char *p, int v) {
    p[A_] = 255;
    p[R_] = p[G_] = p[B_] = (unsigned char) v;
}

/* Otsu's threshold of the grey levels; 128 when all pixels are alike. */
static int otsu(const unsigned char *pixels, int count) {
    long hist[256] = {0};
    long total = 0;
    for (int i = 0; i < count; i++) {
        hist[gray(pixels + 4 * i)]++;
    }
    for (int t = 0; t < 256; t++) {
        total += (long) t * hist[t];
    }
    double best = 0;
    long below = 0, below_sum = 0;
    int threshold = 128;
    for (int t = 0; t < 255; t++) {
        below += hist[t];
        below_sum += (long) t * hist[t];
        long above = count - below;
        if (below == 0 || above == 0) {
            continue;
        }
        double diff = (double) below_sum / below - (double) (total - below_sum) / above;
        double between = (double) below * above * diff * diff;
        if (between > best) {
            best = between;
            threshold = t + 1;
        }
    }
    return threshold;
}

/* Black below Otsu's threshold, white from it on. */
static jbyteArray binarize(JNIEnv *env, jbyteArray bytes) {
    jsize length;
    unsigned char *pixels = read_pixels(env, bytes, &length);
    int count = length / 4;
    int t = otsu(pixels, count);
    for (int i = 0; i < count; i++) {
        set_gray(pixels + 4 * i, gray(pixels + 4 * i) < t ? 0 : 255);
    }
    jbyteArray out = to_array(env, pixels, length);
    free(pixels);
    return out;
}

/* Floyd-Steinberg dithering to black and white. */
static jbyteArray dither(JNIEnv *env, jobject image, jbyteArray bytes) {
    int w = int_field(env, image, "width"), h = int_field(env, image, "height");
    jsize length;
    unsigned char *pixels = read_pixels(env, bytes, &length);
    if ((long) w * h * 4 > length) {
        h = w > 0 ? length / 4 / w : 0;
    }
    int *err = calloc((size_t) w * h + 1, sizeof(int));
    for (int i = 0; i < w * h; i++) {
        err[i] = gray(pixels + 4 * i);
    }
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int i = y * w + x;
            int value = err[i] < 128 ? 0 : 255;
            int e = err[i] - value;
            set_gray(pixels + 4 * i, value);
            if (x + 1 < w) err[i + 1] += e * 7 / 16;
            if (y + 1 < h) {
                if (x > 0) err[i + w - 1] += e * 3 / 16;
                err[i + w] += e * 5 / 16;
                if (x + 1 < w) err[i + w + 1] += e / 16;
            }
        }
    }
    jbyteArray out = to_array(env, pixels, length);
    free(err);
    free(pixels);
    return out;
}

static jbyteArray copy_of(JNIEnv *env, jbyteArray bytes) {
    jsize length;
    unsigned char *pixels = read_pixels(env, bytes, &length);
    jbyteArray out = to_array(env, pixels, length);
    free(pixels);
    return out;
}

/* The pixels of the rectangle x0..x1, y0..y1 (inclusive) of a w-wide image. */
static jbyteArray cut(JNIEnv *env, jbyteArray bytes, int w, int x0, int y0, int x1, int y1) {
    int cw = x1 - x0 + 1, ch = y1 - y0 + 1;
    jsize length;
    unsigned char *pixels = read_pixels(env, bytes, &length);
    unsigned char *part = malloc((size_t) cw * ch * 4 + 1);
    for (int y = 0; y < ch; y++) {
        memcpy(part + (size_t) y * cw * 4, pixels + ((size_t) (y0 + y) * w + x0) * 4, (size_t) cw * 4);
    }
    jbyteArray out = to_array(env, part, cw * ch * 4);
    free(part);
    free(pixels);
    return out;
}

/* Corners clockwise from the top left. */
static jobjectArray corners(JNIEnv *env, jobject image) {
    int w = int_field(env, image, "width"), h = int_field(env, image, "height");
    jint points[4][2] = {{0, 0}, {w - 1, 0}, {w - 1, h - 1}, {0, h - 1}};
    jobjectArray out = (*env)->NewObjectArray(env, 4, (*env)->FindClass(env, "[I"), NULL);
    for (int i = 0; i < 4; i++) {
        jintArray point = (*env)->NewIntArray(env, 2);
        (*env)->SetIntArrayRegion(env, point, 0, 2, points[i]);
        (*env)->SetObjectArrayElement(env, out, i, point);
    }
    return out;
}

/* The bounding box of the points, kept inside the image: x0, y0, x1, y1. */
static void bounds(JNIEnv *env, jobjectArray points, int w, int h, int box[4]) {
    box[0] = w - 1; box[1] = h - 1; box[2] = 0; box[3] = 0;
    jsize n = points == NULL ? 0 : (*env)->GetArrayLength(env, points);
    for (int i = 0; i < n; i++) {
        jint p[2];
        (*env)->GetIntArrayRegion(env, (jintArray) (*env)->GetObjectArrayElement(env, points, i), 0, 2, p);
        int x = p[0] < 0 ? 0 : p[0] >= w ? w - 1 : p[0];
        int y = p[1] < 0 ? 0 : p[1] >= h ? h - 1 : p[1];
        if (x < box[0]) box[0] = x;
        if (y < box[1]) box[1] = y;
        if (x > box[2]) box[2] = x;
        if (y > box[3]) box[3] = y;
    }
    if (box[2] < box[0] || box[3] < box[1]) {
        box[0] = 0; box[1] = 0; box[2] = w - 1; box[3] = h - 1;
    }
}

/* Pieces of at most `fit` rows (by_rows) or columns. */
static jobjectArray split(JNIEnv *env, jobject image, int fit, int by_rows) {
    int w = int_field(env, image, "width"), h = int_field(env, image, "height");
    jbyteArray bytes = image_bytes(env, image);
    int size = by_rows ? h : w;
    if (fit <= 0) fit = size;
    int count = size == 0 ? 0 : (size + fit - 1) / fit;
    jobjectArray out = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, MODEL), NULL);
    for (int i = 0; i < count; i++) {
        int from = i * fit, to = (i + 1) * fit > size ? size - 1 : (i + 1) * fit - 1;
        jobject model = by_rows
                ? new_model(env, w, to - from + 1, cut(env, bytes, w, 0, from, w - 1, to))
                : new_model(env, to - from + 1, h, cut(env, bytes, w, from, 0, to, h - 1));
        (*env)->SetObjectArrayElement(env, out, i, model);
    }
    return out;
}

/* Key colours (ImageUtil.DeColor) turn white; then brightness, contrast and saturation. */
static jbyteArray adjust(JNIEnv *env, jbyteArray bytes, int brightness, int contrast, int saturation,
                         int key, int tolerance) {
    jsize length;
    unsigned char *pixels = read_pixels(env, bytes, &length);
    for (int i = 0; i + 3 < length; i += 4) {
        unsigned char *p = pixels + i;
        int r = p[R_], g = p[G_], b = p[B_];
        int max = r > g ? (r > b ? r : b) : (g > b ? g : b);
        int min = r < g ? (r < b ? r : b) : (g < b ? g : b);
        if (((key & 1) && r - tolerance > g && r - tolerance > b)
                || ((key & 2) && b - tolerance > r && b - tolerance > g)
                || ((key & 4) && max - min > tolerance)) {
            r = g = b = 255;
        }
        int c[3] = {r, g, b};
        int lum = (r * 299 + g * 587 + b * 114) / 1000;
        for (int k = 0; k < 3; k++) {
            int v = lum + (c[k] - lum) * (100 + saturation) / 100;
            v = (v - 128) * (100 + contrast) / 100 + 128 + brightness;
            c[k] = clamp(v);
        }
        p[R_] = (unsigned char) c[0];
        p[G_] = (unsigned char) c[1];
        p[B_] = (unsigned char) c[2];
    }
    jbyteArray out = to_array(env, pixels, length);
    free(pixels);
    return out;
}

/* ---- ImgDither ---- */

JNIEXPORT jobjectArray JNICALL IMG_DITHER(imgSuctionSides)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes) {
    return corners(env, image);
}

JNIEXPORT jobjectArray JNICALL IMG_DITHER(imgSuctionSides2)(JNIEnv *env, jclass cls, jobject image) {
    return corners(env, image);
}

JNIEXPORT jobject JNICALL IMG_DITHER(imgPerspective)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes,
                                                      jobjectArray points) {
    int w = int_field(env, image, "width"), h = int_field(env, image, "height");
    int box[4];
    bounds(env, points, w, h, box);
    jobject out = new_object(env, IMAGE);
    set_int(env, out, "width", box[2] - box[0] + 1);
    set_int(env, out, "height", box[3] - box[1] + 1);
    set_int(env, out, "type", int_field(env, image, "type"));
    set_int(env, out, "byteCount", (box[2] - box[0] + 1) * (box[3] - box[1] + 1) * 4);
    set_bytes(env, out, "imgBytes", cut(env, bytes, w, box[0], box[1], box[2], box[3]));
    return out;
}

JNIEXPORT jobject JNICALL IMG_DITHER(imgPerspective2)(JNIEnv *env, jclass cls, jobject image, jobjectArray points) {
    int w = int_field(env, image, "width"), h = int_field(env, image, "height");
    int box[4];
    bounds(env, points, w, h, box);
    return new_model(env, box[2] - box[0] + 1, box[3] - box[1] + 1,
                     cut(env, image_bytes(env, image), w, box[0], box[1], box[2], box[3]));
}

JNIEXPORT jbyteArray JNICALL IMG_DITHER(imgProc)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes,
                                                  jobjectArray sides, jint points) {
    return dither(env, image, bytes);
}

JNIEXPORT jbyteArray JNICALL IMG_DITHER(imgProcess)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes) {
    return dither(env, image, bytes);
}

JNIEXPORT jobjectArray JNICALL IMG_DITHER(GetFitHeightImgForTextImg)(JNIEnv *env, jclass cls, jobject image, jint height) {
    return split(env, image, height, 1);
}

JNIEXPORT jobjectArray JNICALL IMG_DITHER(GetFitWidthImgForTextImg)(JNIEnv *env, jclass cls, jobject image, jint width) {
    return split(env, image, width, 0);
}

JNIEXPORT jbyteArray JNICALL IMG_DITHER(textBinary)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes) {
    return binarize(env, bytes);
}

/* ---- ImgFilter ---- */

JNIEXPORT jobject JNICALL IMG_FILTER(getScanFilterImg2)(JNIEnv *env, jclass cls, jobject bitmap, jint type) {
    return bitmap;
}

JNIEXPORT jobject JNICALL IMG_FILTER(getScanFilterImg3)(JNIEnv *env, jclass cls, jobject bitmap, jint type) {
    return bitmap;
}

JNIEXPORT jobject JNICALL IMG_FILTER(setScanImgAdjust)(JNIEnv *env, jclass cls, jobject image, jint brightness,
                                                        jint contrast, jint saturation) {
    return new_model(env, int_field(env, image, "width"), int_field(env, image, "height"),
                     adjust(env, image_bytes(env, image), brightness, contrast, saturation, 0, 0));
}

JNIEXPORT jobject JNICALL IMG_FILTER(getScanFilterImg)(JNIEnv *env, jclass cls, jobject image, jint type) {
    return new_model(env, int_field(env, image, "width"), int_field(env, image, "height"),
                     copy_of(env, image_bytes(env, image)));
}

JNIEXPORT jbyteArray JNICALL IMG_FILTER(imgFilter)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes,
                                                    jint first, jint second) {
    return copy_of(env, bytes);
}

JNIEXPORT jbyteArray JNICALL IMG_FILTER(getPicKaTong)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes) {
    return copy_of(env, bytes);
}

JNIEXPORT jbyteArray JNICALL IMG_FILTER(getPicMMFilter2)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes,
                                                          jint type, jobject para) {
    return copy_of(env, bytes);
}

JNIEXPORT jobject JNICALL IMG_FILTER(getPicMMFilter)(JNIEnv *env, jclass cls, jobject image, jint type, jobject para) {
    return new_model(env, int_field(env, image, "width"), int_field(env, image, "height"),
                     copy_of(env, image_bytes(env, image)));
}

JNIEXPORT jbyteArray JNICALL IMG_FILTER(getPicLineDraft)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes) {
    return copy_of(env, bytes);
}

/* ---- ImgUtil ---- */

/* dstType: ImgUtil.THRESH_BINARY, THRESH_BINARY_INV, THRESH_OTSU; type: the threshold. */
JNIEXPORT jbyteArray JNICALL IMG_UTIL(threshold)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes,
                                                  jint dstType, jint maxValue, jint type) {
    jsize length;
    unsigned char *pixels = read_pixels(env, bytes, &length);
    int count = length / 4;
    int t = (dstType & 4) ? otsu(pixels, count) : type;
    for (int i = 0; i < count; i++) {
        int above = gray(pixels + 4 * i) > t;
        set_gray(pixels + 4 * i, (above != ((dstType & 2) != 0)) ? clamp(maxValue) : 0);
    }
    jbyteArray out = to_array(env, pixels, length);
    free(pixels);
    return out;
}

/* 1 when the image fits the printer's width, else 0. */
JNIEXPORT jint JNICALL IMG_UTIL(textSuitablePrint)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes,
                                                    jint wordVaultType, jint width) {
    return int_field(env, image, "width") <= width ? 1 : 0;
}

JNIEXPORT jbyteArray JNICALL IMG_UTIL(wordBinary)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes, jint format) {
    return binarize(env, bytes);
}

/* ---- ImgColor ---- */

JNIEXPORT jbyteArray JNICALL IMG_COLOR(adjust)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes,
                                                jint brightness, jint contrast, jint saturation, jint key,
                                                jint tolerance) {
    return adjust(env, bytes, brightness, contrast, saturation, key, tolerance);
}

JNIEXPORT jbyteArray JNICALL IMG_COLOR(colorProcess)(JNIEnv *env, jclass cls, jobject image, jbyteArray bytes) {
    return copy_of(env, bytes);
}
