/*
 * Reports a view of one article by sending its articleid; unlike the like, hate and delete tasks
 * it uses the three-argument base constructor without a confirm flag, and it leaves the response
 * unparsed in this class.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

//articleid : 글 id
public class ViewArticleTask extends GosangsoBaseTask {

    private static final String API = "/viewArticle/";
    private final String[] PARAMS = {"articleid"};

    public ViewArticleTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }
}
