/*
 * Updates an existing reply: addMultiparts hands adviceid, content and status to addParams in that
 * order, and the three-argument base constructor is used, so no confirm flag is passed.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

//adviceid : 답글 id
//content : 답글 내용
//status : 답글 상태
public class EditAdviceTask extends GosangsoBaseTask {

    private static final String API = "/editAdvice/";
    private final String[] PARAMS = {"adviceid", "content", "status"};

    public EditAdviceTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }
}
