/*
 * Sends a select request for one reply of an article, with articleid first and adviceid second,
 * and like the like, hate and delete tasks it passes confirm as true to the base constructor.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

//articleid : 글 id
//adviceid : 답글 id
public class SelectAdviceTask extends GosangsoBaseTask {

    private static final String API = "/selectAdvice/";
    private final String[] PARAMS = {"articleid", "adviceid"};

    public SelectAdviceTask(Context context, Callback callback) {
        super(context, callback, API, true);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }
}
