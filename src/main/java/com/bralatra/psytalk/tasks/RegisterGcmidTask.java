/*
 * Sends the push registration id to the server as the single gcmid field; it uses the
 * three-argument base constructor, and the base class adds iam and version alongside it.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

//gcmid : 푸시다이로 받은 아이디
public class RegisterGcmidTask extends GosangsoBaseTask {

    private static final String API = "/registerGcmid/";
    private final String[] PARAMS = {"gcmid"};

    public RegisterGcmidTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }
}
