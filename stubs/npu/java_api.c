/*
 * Stand-in for the NPU SDK's libjava_api: QNPUhandler.getFaceDetection without the NPU.
 *
 * It checks that the four model files can be read, takes the smallest face size from the face
 * model's text file ("min_face N"), and reads the width and height of the JPEG at path. An image
 * that is no JPEG, or smaller than min_face on a side, holds no face: ans[0] = -1000. Otherwise
 * ans gets a face box (x1, y1, x2, y2) centred in the image, its side 60% of the shorter image
 * side, followed by five landmarks (eyes, nose, mouth corners) as x, y pairs placed in that box.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define NO_FACE -1000.0f

static int readable(const char *file) {
    FILE *f = fopen(file, "rb");
    if (f == NULL) return 0;
    fclose(f);
    return 1;
}

static int min_face(const char *model) {
    int n = 0;
    char key[32];
    FILE *f = fopen(model, "r");
    if (f == NULL) return 0;
    while (fscanf(f, "%31s %d", key, &n) == 2) {
        if (strcmp(key, "min_face") == 0) break;
        n = 0;
    }
    fclose(f);
    return n;
}

/* Width and height from the JPEG's start-of-frame segment; 0 when the file is no JPEG. */
static int jpeg_size(const char *path, int *w, int *h) {
    unsigned char b[8];
    int ok = 0;
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    if (fread(b, 1, 2, f) == 2 && b[0] == 0xFF && b[1] == 0xD8) {
        while (fread(b, 1, 4, f) == 4 && b[0] == 0xFF) {
            int marker = b[1], len = (b[2] << 8) | b[3];
            int sof = marker >= 0xC0 && marker <= 0xCF
                      && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
            if (sof) {
                if (fread(b, 1, 5, f) == 5) {
                    *h = (b[1] << 8) | b[2];
                    *w = (b[3] << 8) | b[4];
                    ok = 1;
                }
                break;
            }
            if (fseek(f, len - 2, SEEK_CUR) != 0) break;
        }
    }
    fclose(f);
    return ok;
}

JNIEXPORT void JNICALL Java_com_fentaro_utils_QNPUhandler_getFaceDetection(
        JNIEnv *env, jclass cls, jstring i_c_file, jstring i_s_file, jstring pnt_model_file,
        jstring pnt_param_file, jstring path, jfloatArray ans) {
    const char *face_model = (*env)->GetStringUTFChars(env, i_c_file, NULL);
    const char *face_param = (*env)->GetStringUTFChars(env, i_s_file, NULL);
    const char *pnt_model = (*env)->GetStringUTFChars(env, pnt_model_file, NULL);
    const char *pnt_param = (*env)->GetStringUTFChars(env, pnt_param_file, NULL);
    const char *image = (*env)->GetStringUTFChars(env, path, NULL);
    jsize n = (*env)->GetArrayLength(env, ans);
    jfloat out[14] = {NO_FACE};
    int w = 0, h = 0, min = min_face(face_model);

    if (readable(face_param) && readable(pnt_model) && readable(pnt_param) && min > 0
            && jpeg_size(image, &w, &h) && w >= min && h >= min) {
        /* Landmarks as fractions of the face box: left eye, right eye, nose, mouth corners. */
        static const float marks[10] = {0.3f, 0.4f, 0.7f, 0.4f, 0.5f, 0.6f, 0.35f, 0.8f, 0.65f, 0.8f};
        float side = 0.6f * (w < h ? w : h);
        float x1 = (w - side) / 2, y1 = (h - side) / 2;
        int i;
        out[0] = x1;
        out[1] = y1;
        out[2] = x1 + side;
        out[3] = y1 + side;
        for (i = 0; i < 10; i += 2) {
            out[4 + i] = x1 + marks[i] * side;
            out[5 + i] = y1 + marks[i + 1] * side;
        }
    }
    (*env)->SetFloatArrayRegion(env, ans, 0, n < 14 ? n : 14, out);

    (*env)->ReleaseStringUTFChars(env, i_c_file, face_model);
    (*env)->ReleaseStringUTFChars(env, i_s_file, face_param);
    (*env)->ReleaseStringUTFChars(env, pnt_model_file, pnt_model);
    (*env)->ReleaseStringUTFChars(env, pnt_param_file, pnt_param);
    (*env)->ReleaseStringUTFChars(env, path, image);
}
