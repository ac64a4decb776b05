package com.garvirio.crema.lunar.manager;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

// 파일 다운로드를 위한 Retrofit 인터페이스 정의
interface FileDownloadApi {
    /**
     * Streaming keeps Retrofit from loading the whole body into memory. The caller reads the
     * response and must close it.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
