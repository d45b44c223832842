/*
 * Sends a new article as a multipart request to the addArticle path under the shared base URL.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

//category : 카테고리
//title : 제목
//content :  글 내용
//pictures : 사진 url들
//status :  글 상태
public class AddArticleTask extends GosangsoBaseTask {

    private static final String API = "/addArticle/";
    /**
     * These five names go to addParams in this order with the caller's values, so callers should
     * pass category, title, content, pictures and status in the same order.
     */
    private final String[] PARAMS = {"category", "title", "content", "pictures", "status"};

    public AddArticleTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }
}
