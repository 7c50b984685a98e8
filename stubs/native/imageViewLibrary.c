/*
 * Stand-in for the splash screen's native library imageViewLibrary (not available here).
 * It decodes nothing: both methods return an empty name.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_pelnevex_dictionary_albanian_MainActivity_getimageviewOne(JNIEnv *env, jobject thiz, jstring icon)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_pelnevex_dictionary_albanian_MainActivity_getimageviewTwo(JNIEnv *env, jobject thiz, jstring mets)
{
    return (*env)->NewStringUTF(env, "");
}
