package csdk.glucentralservices.devicetiers;

import android.content.Context;
import android.graphics.Point;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES10;
import android.opengl.GLES30;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.Scanner;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * A collection of useful methods for interacting with the local device.
 */
public class DeviceUtil {
    private static boolean sGlesDataEvaluated;
    private static GlesData sGlesData;

    /**
     * Returns the number of CPU cores available to this app.
     *
     * @return the number of CPU cores available to this app.
     */
    public static int getCpuCount() {
        if (Build.VERSION.SDK_INT >= 17) {
            return Runtime.getRuntime().availableProcessors();
        } else {
            Scanner s = null;
            try {
                s = new Scanner(new File("/sys/devices/system/cpu/present"));
                String cpuInfo;
                while (s.hasNextLine()) {
                    cpuInfo = s.nextLine();
                    // The expected results are either "0" for a single core, or "0-1" for dual core.
                    if (cpuInfo.length() > 2) {
                        return Integer.parseInt(cpuInfo.substring(cpuInfo.length() - 1)) + 1;
                    }
                }
                return 1;
            } catch (Exception e) {
                // The file is missing or unreadable; use the Runtime result below.
            } finally {
                if (s != null) {
                    s.close();
                }
            }
            return Runtime.getRuntime().availableProcessors();
        }
    }

    /**
     * Returns the total resolution of the screen, in pixels. Note that if the phone is in landscape
     * mode, this will return a larger value for x than for y.
     *
     * @return the total resolution of the screen, in pixels. Note that if the phone is in landscape
     * mode, this will return a larger value for x than for y.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            // getRealSize includes system decoration areas, so it can be larger than the size
            // reported by the older APIs below.
            display.getRealSize(size);
        } else {
            if (Build.VERSION.SDK_INT < 13) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                size = new Point(metrics.widthPixels, metrics.heightPixels);
            } else {
                display.getSize(size);
            }
        }
        return size;
    }

    /**
     * Returns the data for this device about the GLES GPU and which texture formats it supports.
     */
    public static GlesData getGlesData() {
        // Evaluated once per process under the class lock. The flag is set in finally, so a failed
        // or null result is cached too and never retried.
        synchronized (DeviceUtil.class) {
            if (!sGlesDataEvaluated) {
                try {
                    sGlesData = doGetGlesData();
                } finally {
                    sGlesDataEvaluated = true;
                }
            }
            return sGlesData;
        }
    }

    private static GlesData doGetGlesData() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(egl.EGL_DEFAULT_DISPLAY);

        int[] numConfigs = new int[1];
        // A failure here returns before the try block, so eglTerminate is not called for a display
        // that was never initialized.
        if (!egl.eglInitialize(display, null)) {
            return null;
        }
        try {
            boolean hasKhrCreateContext = hasExtension(
                    egl.eglQueryString(display, egl.EGL_EXTENSIONS), "EGL_KHR_create_context");

            // Determine the highest GLES version supported by any config.
            EGLConfig[] configs;
            if (!egl.eglGetConfigs(display, null, 0, numConfigs)) {
                return null;
            }
            configs = new EGLConfig[numConfigs[0]];
            if (!egl.eglGetConfigs(display, configs, numConfigs[0], numConfigs)) {
                return null;
            }
            EGLConfig config = null;
            int highestEsVersion = 0;
            int[] value = new int[1];
            for (int i = 0; i < numConfigs[0]; i++) {
                if (egl.eglGetConfigAttrib(display, configs[i], EGL14.EGL_RENDERABLE_TYPE, value)) {
                    // ES3 only counts when the display advertises EGL_KHR_create_context. The
                    // else-if chain classifies each config by its highest bit, and config keeps
                    // the first config seen at the highest level.
                    if (hasKhrCreateContext && (value[0] & EGLExt.EGL_OPENGL_ES3_BIT_KHR)
                            == EGLExt.EGL_OPENGL_ES3_BIT_KHR) {
                        if (highestEsVersion < 3) {
                            config = configs[i];
                            highestEsVersion = 3;
                        }
                    } else if ((value[0] & EGL14.EGL_OPENGL_ES2_BIT) == EGL14.EGL_OPENGL_ES2_BIT) {
                        if (highestEsVersion < 2) {
                            config = configs[i];
                            highestEsVersion = 2;
                        }
                    } else if ((value[0] & EGL14.EGL_OPENGL_ES_BIT) == EGL14.EGL_OPENGL_ES_BIT) {
                        if (highestEsVersion < 1) {
                            config = configs[i];
                            highestEsVersion = 1;
                        }
                    }
                }
            }

            GlesData data = new GlesData();
            data.highestEsVersion = highestEsVersion;
            // If no config had a usable renderable type, config is still null when it is passed on
            // here.
            addGpuData(egl, display, config, data);
            return data;
        } finally {
            // Runs after addGpuData has joined its thread, so the display stays initialized while
            // the GL queries run.
            egl.eglTerminate(display);
        }
    }

    /**
     * Retrieves GPU data using OpenGL ES 1.0, if available.
     */
    private static void addGpuData(final EGL10 egl, final EGLDisplay display,
                                   final EGLConfig config, final GlesData data)  {
        // The GL queries run on a separate thread that makes a temporary context current.
        Thread t = new Thread() {
            @Override
            public void run() {
                EGLContext context =
                        egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
                // On this return the finally block is not entered, since the try starts after this
                // check.
                if (context == null) {
                    return;
                }
                EGLSurface surface = null;
                try {
                    int[] attribList = {
                            EGL10.EGL_WIDTH, 16,
                            EGL10.EGL_HEIGHT, 16,
                            EGL10.EGL_NONE
                    };
                    surface = egl.eglCreatePbufferSurface(display, config, attribList);
                    if (egl.eglMakeCurrent(display, surface, surface, context)) {
                        data.gpuVendor = GLES10.glGetString(GLES10.GL_VENDOR);
                        data.gpuRenderer = GLES10.glGetString(GLES10.GL_RENDERER);

                        // Twenty slots serve both as the count buffer and as the format buffer
                        // when there are at most twenty formats, which avoids a second allocation.
                        int[] numFormats = new int[20];
                        GLES10.glGetIntegerv(GLES10.GL_NUM_COMPRESSED_TEXTURE_FORMATS,
                                numFormats, 0);
                        int numSupportedFormats = numFormats[0];
                        // Sanity check
                        if (numSupportedFormats < 1<<22) {
                            int[] formats;
                            if (numSupportedFormats > 20) {
                                formats = new int[numSupportedFormats];
                            } else {
                                formats = numFormats;
                            }
                            GLES10.glGetIntegerv(GLES10.GL_COMPRESSED_TEXTURE_FORMATS,
                                    formats, 0);
                            // Search for the ETC2 texture format (GL_COMPRESSED_RGB8_ETC2).
                            for (int i = 0; i < numSupportedFormats; i++) {
                                if (formats[i] == GLES30.GL_COMPRESSED_RGB8_ETC2) {
                                    data.supportedTextureFormat = "ETC2";
                                    break;
                                }
                            }
                        }
                        // The cleanup in finally runs on both this return and when eglMakeCurrent
                        // fails, so the context is always destroyed.
                        return;
                    }
                } finally {
                    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_CONTEXT);
                    if (surface != null) {
                        egl.eglDestroySurface(display, surface);
                    }
                    egl.eglDestroyContext(display, context);
                }
            }
        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true if {@code extension} is contained in list of extensions {@code extensions}.
     */
    private static boolean hasExtension(String extensions, String extension) {
        int start = 0;
        int extensionLen = extension.length();
        int idx = extensions.indexOf(extension, start);
        while (idx >= 0) {
            int afterExtension = idx + extensionLen;
            // A match counts only if it ends at the string end or at a space, so
            // "EGL_KHR_create_context" does not match a longer extension name with the same
            // prefix. The start of the match is not checked against a preceding space.
            if (afterExtension == extensions.length() || extensions.charAt(afterExtension) == ' ') {
                return true;
            }
            start = afterExtension;
            idx = extensions.indexOf(extension, start);
        }
        return false;
    }

    /**
     * GPU configuration data obtained from GLES 1.0.
     */
    public static class GlesData {
        /** The GPU vendor. */
        public String gpuVendor;

        /** The exact GPU model. */
        public String gpuRenderer;

        /** "ETC2" if the GPU supports ETC2 compressed textures, otherwise null. */
        public String supportedTextureFormat;

        /** The highest supported OpenGL ES version. */
        public int highestEsVersion;
    }
}
