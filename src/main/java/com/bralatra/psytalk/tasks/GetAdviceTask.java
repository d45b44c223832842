package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

//adviceid : 조회할 답글 id
public class GetAdviceTask extends GosangsoBaseTask {

    private static final String API = "/advice/";
    /**
     * Only one value is expected, the advice id to fetch.
     */
    private final String[] PARAMS = {"adviceid"};

    public GetAdviceTask(Context context, Callback callback) {
        // Uses the base constructor without the confirm flag.
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }
}
