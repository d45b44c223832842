/*
 * Shows a set of images in a pager; it reads them from the PsyTalk.IMAGES extra as a JSON array
 * string of URLs.
 */
package com.bralatra.psytalk.activities;

import android.app.Activity;
import android.os.Bundle;

import apps.dotone.library.StateViewPager;

import com.bralatra.psytalk.PsyTalk;
import com.bralatra.psytalk.R;
import com.bralatra.psytalk.adapters.ImagesAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ImagesActivity extends Activity {
    private StateViewPager mImages = null;
    private ImagesAdapter mAdapter = null;
    ArrayList<String> mImageURLs = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey(PsyTalk.IMAGES)) {
            String images = b.getString(PsyTalk.IMAGES);
            try {
                JSONArray jsonImages = new JSONArray(images);
                // If an element fails to read, the URLs read before it are kept; a string that is
                // not a JSON array yields none.
                for (int i=0; i < jsonImages.length(); i++)
                    mImageURLs.add(jsonImages.getString(i));
            }
            catch (JSONException e) {
            }
        }

        mImages = (StateViewPager) findViewById(R.id.images);
        // With no URLs, no adapter is set, so the pager stays empty.
        if(mImageURLs.size() > 0) {
            mAdapter = new ImagesAdapter(this, mImages, mImageURLs, false, true);
            mImages.setAdapter(mAdapter);
        }
    }

}
