/*
 * Stand-in for CameraX's AspectRatio (androidx.camera:camera-core), which is not available here;
 * an enum as in the early 1.0.0 alphas.
 */
package androidx.camera.core;

public enum AspectRatio {
    RATIO_4_3, RATIO_16_9
}
