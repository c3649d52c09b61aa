// Stand-in for the device's OpenGL ES binding (com.google.android.gles_jni.GLImpl), which EGL10's constants create and whose native part Robolectric does not load: a GL that draws nothing.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
