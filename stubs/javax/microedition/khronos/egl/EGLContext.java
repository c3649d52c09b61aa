// Stand-in for the device's EGL entry point (javax.microedition.khronos.egl.EGLContext), whose native part Robolectric does not load: getEGL() answers one config and success to every call.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGLDisplay DISPLAY = new EGLDisplay() {
    };
    private static final EGLConfig CONFIG = new EGLConfig() {
    };
    private static final EGLSurface SURFACE = new EGLSurface() {
    };
    private static final EGLContext CONTEXT = new EGLContext() {
        @Override
        public GL getGL() {
            return new com.google.android.gles_jni.GLImpl();
        }
    };
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class},
            (proxy, method, args) -> {
                final Class<?> type = method.getReturnType();
                // Each eglChooseConfig call hands back the same single config and a count of one,
                // whatever attributes are asked for, whereas real EGL returns only configs
                // matching the attribute list.
                if (method.getName().equals("eglChooseConfig")) {
                    if (args[2] != null) ((EGLConfig[]) args[2])[0] = CONFIG;
                    ((int[]) args[4])[0] = 1;
                }
                if (method.getName().equals("equals")) return proxy == args[0];
                if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                if (type == boolean.class) return true;
                if (type == int.class) return EGL10.EGL_SUCCESS;
                if (type == String.class) return "";
                if (type == EGLDisplay.class) return DISPLAY;
                if (type == EGLSurface.class) return SURFACE;
                return type == EGLContext.class ? CONTEXT : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
