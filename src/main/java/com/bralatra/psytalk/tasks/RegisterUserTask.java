/*
 * Registers the current user without any named fields of its own: PARAMS is empty, so the only
 * named parts shown are iam and version, which come from addCommonMultiparts in the base class.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

public class RegisterUserTask extends GosangsoBaseTask {

    private static final String API = "/registerUser/";
    private final String[] PARAMS = {};

    public RegisterUserTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }
}
