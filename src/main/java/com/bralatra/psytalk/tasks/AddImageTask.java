/*
 * Uploads one local image file and turns the server's reply into a full picture URL: addMultiparts
 * attaches the file, and handleResponse joins a configurable prefix to the returned filename.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;

import apps.dotone.library.Callback;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

//userfile : 파일
public class AddImageTask extends GosangsoBaseTask {

    private static final String API = "/addImage/";

    public AddImageTask(Context context, Callback callback) {
        super(context, callback, API);
    }

    @Override
    protected void addMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        // params[0] is read as a file path, so a call with no values throws
        // ArrayIndexOutOfBoundsException.
        File file = new File(params[0]);
        multipartEntity.addPart("userfile", new FileBody(file));
    }

    @Override
    public Object handleResponse(String response) {
        // The prefix comes from the psytalk.image_url system property, with a built-in default,
        // and a null response returns the prefix alone.
        String picture = System.getProperty("psytalk.image_url", "http://www.api-host.example/images/gosangso2/");
        if (response != null) {
            try {
                JSONObject jObject = new JSONObject(response);
                String filename = jObject.getString("filename");
                picture += filename;
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON or a missing filename key falls back here, so a reply with
                // filename a.jpg gives prefix + a.jpg, while an unparsable reply gives prefix +
                // default.jpg.
                picture += "default.jpg";
            }
        }
        return picture;
    }
}
