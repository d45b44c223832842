/*
 * Fetches one article by articleid, and handleResponse parses the article object inside the reply
 * into a new Article and returns it.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import com.bralatra.psytalk.Article;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

//articleid : 조회할 글 id
public class GetArticleTask extends GosangsoBaseTask {

    private static final String API = "/article/";
    private final String[] PARAMS = {"articleid"};

    public GetArticleTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }

    @Override
    public Object handleResponse(String response) {
        // The Article is created before parsing, so a null response or a JSONException still
        // returns an Article holding whatever its constructor set.
        Article article = new Article();
        if (response != null) {
            try {
                JSONObject jObject = new JSONObject(response);
                JSONObject jArticle = jObject.getJSONObject("article");
                // getJSONObject and parseJsonObject both run inside the try, so a reply without an
                // article key is only logged, and the unfilled Article is returned.
                article.parseJsonObject(jArticle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return article;
    }
}
