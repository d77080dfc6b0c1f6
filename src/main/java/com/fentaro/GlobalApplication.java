/*
 * Holds process-wide statics: onCreate builds the shared ImageApi Retrofit client and the IWXAPI
 * handle, while MainActivity later fills the size fields and replaces USER_ID, so readers must run
 * after those points.
 */
package com.fentaro;

import android.app.Application;

import com.fentaro.api.ImageApi;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GlobalApplication extends Application {

  public static int SCREEN_HEIGHT;
  public static int SCREEN_WIDTH;
  public static int VIEW_HEIGHT;
  public static int VIEW_WIDTH;

  public static String USER_ID = "1001";

  public static ImageApi sImageApi;

  @Override
  public void onCreate() {
    super.onCreate();

    // Called before the builder so that Util.BASE_URL is read after this call.
    Util.readServerSetting();
    sImageApi = new Retrofit.Builder()
        .baseUrl(Util.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ImageApi.class);

    api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
    api.registerApp("WX_APP_ID_PLACEHOLDER");
  }

  public static IWXAPI api;
}
