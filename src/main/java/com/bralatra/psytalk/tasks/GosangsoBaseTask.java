/*
 * Shared base for the server tasks: each constructor puts a base URL, read from a system property,
 * in front of the subclass's endpoint path, and addCommonMultiparts adds the user's uid under iam
 * and the app's version name under version.
 */
package com.bralatra.psytalk.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import apps.dotone.library.BaseTask;
import apps.dotone.library.Callback;
import apps.dotone.library.ResponseHandler;

import com.bralatra.psytalk.User;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public abstract class GosangsoBaseTask extends BaseTask implements ResponseHandler {

    private final String VERSION = "version";
    /**
     * Static and final, so this is read once when the class loads, and setting psytalk.base_url
     * later has no effect; for example, API /user/ becomes the base value followed by /user/.
     */
    private static final String BASE_URL = System.getProperty("psytalk.base_url", "https://www.api-host.example/gosangso2");

    public GosangsoBaseTask(Context context, Callback callback, String api) {
        super(context, callback, BASE_URL + api);
    }

    public GosangsoBaseTask(Context context, Callback callback, String api, boolean confirm) {
        super(context, callback, BASE_URL + api, confirm);
    }

    @Override
    protected void addCommonMultiparts(MultipartEntity multipartEntity, String... params) throws UnsupportedEncodingException {
        multipartEntity.addPart("iam", new StringBody(User.getUID(mContext)));
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // If the package lookup throws NameNotFoundException, the version part is left out and
            // the request still carries iam.
            multipartEntity.addPart(VERSION, new StringBody(packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
