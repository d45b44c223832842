/*
 * Sends a new reply to an article as a multipart request: the constructor joins API to the shared
 * base URL, and addMultiparts hands the four field names in PARAMS, with the caller's values, to
 * addParams.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

//articleid : 글 id
//parentid : 답글의 부모 id
//content : 답글 내용
//status : 답글 상태
public class AddAdviceTask extends GosangsoBaseTask {

    private static final String API = "/addAdvice/";
    private final String[] PARAMS = {"articleid", "parentid", "content", "status"};

    public AddAdviceTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }
}
