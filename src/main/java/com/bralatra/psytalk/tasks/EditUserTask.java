/*
 * Updates the current user's profile by sending gender, nickname, year and profiles as multipart
 * fields; no user id is among them, because addCommonMultiparts in the base class adds an iam
 * part.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

//gender : 성별
//nickname : 닉네임
//year : 태어난 해
//profiles : 프로파일
public class EditUserTask extends GosangsoBaseTask {

    private static final String API = "/editUser/";
    private final String[] PARAMS = {"gender", "nickname", "year", "profiles"};

    public EditUserTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }
}
