package com.welsatra.utils;

import android.os.Handler;
import android.os.Looper;

import com.welsatra.ClassGlobal;
import com.welsatra.model.BaseRetroResponse;
import com.welsatra.model.Category;
import com.welsatra.model.DealerName;
import com.welsatra.model.Product;
import com.welsatra.model.RefreshAllowData;
import com.welsatra.model.TargetAchievement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class MyRetrofit {
    private static Api api;
    private static String apiUrl;

    /** Built once per Base_Url; callbacks run on the main looper. */
    public static synchronized Api getRetrofitAPI() {
        if (api == null || !ClassGlobal.Base_Url.equals(apiUrl)) {
            apiUrl = ClassGlobal.Base_Url;
            api = new Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    public interface Api {
        @FormUrlEncoded
        @POST("getRefreshmentData")
        Call<BaseRetroResponse<List<RefreshAllowData>>> getRefreshmentData(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("get_dealer_details")
        Call<BaseRetroResponse<ArrayList<DealerName>>> get_dealer_details(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("getProducts")
        Call<BaseRetroResponse<ArrayList<Category>>> getProducts(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("getProductStock")
        Call<BaseRetroResponse<ArrayList<Product>>> getProductStock(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("addStock")
        Call<BaseRetroResponse<String>> addStock(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("placeOrder")
        Call<BaseRetroResponse<String>> placeOrder(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("getEmployeeAchievement")
        Call<BaseRetroResponse<TargetAchievement>> getEmployeeAchievement(@FieldMap Map<String, String> params);
    }
}
