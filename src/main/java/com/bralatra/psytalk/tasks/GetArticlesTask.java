/*
 * Fetches one page of articles in a category by sending category and lastid, and handleResponse
 * turns the articles array in the reply into an ArrayList of Article in the order the server lists
 * them.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import com.bralatra.psytalk.Article;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

//category : 카테고리
//lastid : 마지막으로 조회된 글 id
public class GetArticlesTask extends GosangsoBaseTask {

    private static final String API = "/articles/";
    private final String[] PARAMS = {"category", "lastid"};

    public GetArticlesTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        addParams(multipartEntity, PARAMS, params);
    }

    @Override
    public Object handleResponse(String response) {
        // The list is returned even when the response is null, as an empty list.
        final ArrayList<Article> items = new ArrayList<Article>();
        if (response != null) {
            try {
                JSONObject jObject = new JSONObject(response);
                JSONArray jArticles = jObject.getJSONArray("articles");
                for (int i = 0; i < jArticles.length(); i++) {
                    JSONObject eachArticle = (JSONObject) jArticles.get(i);
                    Article article = new Article();
                    article.parseJsonObject(eachArticle);
                    items.add(article);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }
}
