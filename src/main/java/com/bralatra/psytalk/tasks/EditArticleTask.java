package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

//articleid : 글 id
//category : 카테고리
//title : 제목
//content :  글 내용
//pictures : 사진 url들
//status :  글 상태
public class EditArticleTask extends GosangsoBaseTask {

    private static final String API = "/editArticle/";
    /**
     * articleid comes first, then the same fields in the same order as AddArticleTask.
     */
    private final String[] PARAMS = {"articleid", "category", "title", "content", "pictures", "status"};

    public EditArticleTask(Context context, Callback callback) {
        // Uses the base constructor without the confirm flag.
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }
}
