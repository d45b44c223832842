/*
 * Fetches one user by uid, and handleResponse parses the user object in the reply into a User,
 * which is left unfilled when the response is null or parsing fails.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import com.bralatra.psytalk.User;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

public class GetUserTask extends GosangsoBaseTask {

    private static final String API = "/user/";
    private final String[] PARAMS = { "uid" };

    public GetUserTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }

    @Override
    public Object handleResponse(String response) {
        User user = new User();
        if (response != null) {
            try {
                JSONObject jObject = new JSONObject(response);
                JSONObject jUser = jObject.getJSONObject("user");
                user.parseJsonObject(jUser);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

}
