/*
 * Stand-in for libgpen_api_so, the native handwriting recognizer that HandWritingBoardView loads.
 * The real recognizer and its data can't be had; this plain rule lets the input method run.
 *
 * Input: ptNum x,y pairs; (-1,0) ends a stroke, (-1,-1) ends the character.
 * Output: 20 chars, each holding one GBK byte, or "fff" when nothing is recognized.
 * Rule, with n the number of strokes:
 *   - gestures (target bit 0x0200), one stroke only: left to right and five times wider than high
 *     gives space (32); ending at least 20 px lower and 20 px further left gives enter (13);
 *   - Chinese (0x1800): the numerals 一二三四五六七八九十 starting at the n-th;
 *   - digits (0x0030) from n%10 on; capitals (0x0003) and small letters (0x000c) from the n-th
 *     letter on; punctuation (0x00c0) from the n-th of a fixed row of marks.
 */
#include <jni.h>

static const char CHS[] = "\xd2\xbb\xb6\xfe\xc8\xfd\xcb\xc4\xce\xe5\xc1\xf9\xc6\xdf\xb0\xcb\xbe\xc5\xca\xae";
static const char MARKS[] = ",.?!:;'\"()-+=*/@#&%_";

JNIEXPORT jcharArray JNICALL Java_net_zenlarel_scutgPen_IM_HandWritingBoardView_iHCRRecognize(
		JNIEnv *env, jobject self, jintArray pt, jint ptNum, jint config)
{
	jchar out[20] = { 0 };
	jint *p = (*env)->GetIntArrayElements(env, pt, NULL);
	int i, n = 0, first = -1, last = -1, minX = 0, maxX = 0, minY = 0, maxY = 0, found = 1;
	for (i = 0; i < ptNum; i++) {
		int x = p[2 * i], y = p[2 * i + 1];
		if (x == -1) {
			n += (y == 0);
			continue;
		}
		if (first < 0) {
			first = i;
			minX = maxX = x;
			minY = maxY = y;
		}
		last = i;
		minX = x < minX ? x : minX;
		maxX = x > maxX ? x : maxX;
		minY = y < minY ? y : minY;
		maxY = y > maxY ? y : maxY;
	}
	int dx = first < 0 ? 0 : p[2 * last] - p[2 * first];
	int dy = first < 0 ? 0 : p[2 * last + 1] - p[2 * first + 1];
	(*env)->ReleaseIntArrayElements(env, pt, p, JNI_ABORT);

	if (first < 0 || n == 0) {
		found = 0;
	} else if ((config & 0x0200) && n == 1 && dx > 0 && maxX - minX >= 5 * (maxY - minY)) {
		out[0] = 32;
	} else if ((config & 0x0200) && n == 1 && dy >= 20 && dx <= -20) {
		out[0] = 13;
	} else if (config & 0x1800) {
		for (i = 0; i < 20; i++)
			out[i] = (unsigned char) CHS[((n - 1 + i / 2) % 10) * 2 + i % 2];
	} else if (config & 0x0030) {
		for (i = 0; i < 20; i++)
			out[i] = '0' + (n + i) % 10;
	} else if (config & 0x000f) {
		for (i = 0; i < 20; i++)
			out[i] = ((config & 0x0003) ? 'A' : 'a') + (n - 1 + i) % 26;
	} else if (config & 0x00c0) {
		for (i = 0; i < 20; i++)
			out[i] = MARKS[(n - 1 + i) % 20];
	} else {
		found = 0;
	}
	if (!found) {
		out[0] = out[1] = out[2] = 'f';
	}
	jcharArray result = (*env)->NewCharArray(env, 20);
	(*env)->SetCharArrayRegion(env, result, 0, 20, out);
	return result;
}
