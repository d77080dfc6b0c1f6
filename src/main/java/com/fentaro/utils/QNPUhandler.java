/*
 * Loads three native libraries once at class initialization, then exposes one native method that
 * fills a caller-supplied float array.
 */
package com.fentaro.utils;

public class QNPUhandler {

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("NNCompiler");
        System.loadLibrary("java_api");
    }
    /**
     * Results come back through ans, since the method returns void.
     */
    public static native void getFaceDetection(String i_c_file, String i_s_file, String pnt_model_file, String pnt_param_file, String path, float[] ans);
}
