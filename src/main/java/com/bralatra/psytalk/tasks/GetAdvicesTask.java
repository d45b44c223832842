/*
 * Fetches one page of replies for an article: addMultiparts sends articleid and then lastid, and
 * handleResponse turns the advices array in the reply into an ArrayList of Advice in the order the
 * server lists them.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import com.bralatra.psytalk.Advice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//articleid : 글 id
//lastid : 마지막으로 조회된 답글 id
public class GetAdvicesTask extends GosangsoBaseTask {

    private static final String API = "/advices/";
    private final String[] PARAMS = {"articleid", "lastid"};

    public GetAdvicesTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }

    @Override
    public Object handleResponse(String response) {
        // The list is returned even for a null response, as an empty list, so callers need no null
        // check on the result.
        final ArrayList<Advice> items = new ArrayList<Advice>();
        if (response != null) {
            try {
                JSONObject jObject = new JSONObject(response);
                JSONArray jAdvices = jObject.getJSONArray("advices");
                for (int i = 0; i < jAdvices.length(); i++) {
                    // Each element is cast to JSONObject before parsing. When a JSONException
                    // stops the loop, the items added before it are kept, so a bad third element
                    // returns a list of two.
                    JSONObject eachAdvice = (JSONObject) jAdvices.get(i);
                    Advice advice = new Advice();
                    advice.parseJsonObject(eachAdvice);
                    items.add(advice);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }
}
