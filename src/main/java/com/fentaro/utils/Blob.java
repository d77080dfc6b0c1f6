/*
 * Allocates a 300-float buffer, passes it with five file and path strings to the native
 * QNPUhandler method, logs each element, and returns that same buffer.
 */
package com.fentaro.utils;

import android.util.Log;

public class Blob {
    public float[]  getLandMarks(String i_c_file, String i_s_file, String pnt_model_file, String pnt_param_file, String path){
        Log.e("imaddd","12");
        // Fixed at 300 slots; any slot the native call does not write stays 0.0.
        float[] ans = new float[300];
        Log.e("imaddddeded",""+ans[0]);
        Log.e("pnt_model_file",pnt_model_file);
        Log.e("pnt_param_file",pnt_param_file);
        // The native call writes its results into ans.
        QNPUhandler.getFaceDetection(i_c_file,i_s_file,pnt_model_file,pnt_param_file, path,ans);
        Log.e("imaddd","13");
        for(int i=0;i<ans.length;i++){
            Log.e("displayeddd",""+ans[i]);
        }
        return ans;
    }
}
