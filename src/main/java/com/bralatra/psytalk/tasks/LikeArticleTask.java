/*
 * Sends a like on one article by articleid, a single-field request that passes confirm as true to
 * the four-argument base constructor, and leaves the response unparsed in this class.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

//articleid : 글 id
public class LikeArticleTask extends GosangsoBaseTask {

    private static final String API = "/likeArticle/";
    private final String[] PARAMS = {"articleid"};

    public LikeArticleTask(Context context, Callback callback) {
        super(context, callback, API, true);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }

}
