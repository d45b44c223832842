/*
 * Fetches one reply by adviceid, and handleResponse parses the advice object inside the reply into
 * an Advice that it returns to the caller.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import com.bralatra.psytalk.Advice;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

//adviceid : 조회할 답글 id
public class GetAdviceTask extends GosangsoBaseTask {

    private static final String API = "/advice/";
    private final String[] PARAMS = {"adviceid"};

    public GetAdviceTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }

    @Override
    public Object handleResponse(String response) {
        // As GetArticleTask: an empty Advice when the reply has no advice object.
        Advice advice = new Advice();
        if (response != null) {
            try {
                // Only JSONException is caught here, and a null response skips parsing altogether,
                // so in both cases the caller still gets a non-null Advice rather than null.
                advice.parseJsonObject(new JSONObject(response).getJSONObject("advice"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return advice;
    }
}
