/*
 * Screen for writing or editing an article with a category, title, text, option checkboxes and a
 * list of picture URLs. onCreate fills the category spinner, shows two fewer categories in
 * non-debuggable builds, and preselects the category saved in preferences. If an "article" extra
 * is present, it prefills the form from it. Pictures come from a typed web URL or from a gallery
 * pick, which AddImageTask uploads before its URL joins mListItems. The images pager shows or
 * hides as that list changes. onSubmit saves the chosen category, validates the form, and starts
 * AddArticleTask or EditArticleTask. Their handlers finish with RESULT_OK, but only while mSubmit
 * is still non-null, which onDestroy ends.
 */
package com.bralatra.psytalk.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import apps.dotone.library.Callback;
import apps.dotone.library.StateViewPager;
import apps.dotone.library.TaskResult;

import com.bralatra.psytalk.Article;
import com.bralatra.psytalk.Category;
import com.bralatra.psytalk.PsyTalk;
import com.bralatra.psytalk.R;
import com.bralatra.psytalk.adapters.ImagesAdapter;
import com.bralatra.psytalk.tasks.AddArticleTask;
import com.bralatra.psytalk.tasks.AddImageTask;
import com.bralatra.psytalk.tasks.EditArticleTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddArticleActivity extends ActionBarActivity {
    /**
     * Request code for the gallery pick; onActivityResult matches on it.
     */
    private final int SELECT_PHOTO = 0;

    private Spinner mCategory;
    private EditText mTitle;
    private EditText mContent;
    private CheckBox mSecret;
    private CheckBox mDisallowSelfDelete;
    private CheckBox mDisallowSecretAdvice;

    private Button mSubmit;

    private ImagesAdapter mListAdapter;
    private EditText mPictureUrl;
    private StateViewPager mPictures;

    private Button mAdd            = null;

    /**
     * Backing list shared with ImagesAdapter. onAddPicture, the gallery result and displayArticle
     * add to it; onSubmit and onImages turn it into a JSON array in order.
     */
    private ArrayList<String> mListItems
                                   = new ArrayList<String>();

    /**
     * Stays a default instance unless an "article" extra parses. Its isValid result picks edit
     * over add on submit.
     */
    private Article mArticle       = new Article();

    private SharedPreferences mSP  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addarticle);

        mSP          = PreferenceManager.getDefaultSharedPreferences(this);

        mSubmit      = (Button)findViewById(R.id.submit);
        mAdd         = (Button)findViewById(R.id.add);

        mCategory    = (Spinner)findViewById(R.id.category);
        mTitle       = (EditText)findViewById(R.id.title);
        mContent     = (EditText)findViewById(R.id.content);

        mPictureUrl  = (EditText)findViewById(R.id.picture_url);
        mPictures    = (StateViewPager)findViewById(R.id.pictures);

        mSecret      = (CheckBox)findViewById(R.id.secret);
        mDisallowSelfDelete
                     = (CheckBox)findViewById(R.id.disallow_self_delete);

        mDisallowSecretAdvice
                     = (CheckBox)findViewById(R.id.disallow_secret_advice);

        // The last category used is remembered; DEFAULT_CATEGORY applies when none is saved.
        int category = mSP.getInt(PsyTalk.PREF_CATEGORY, Category.DEFAULT_CATEGORY);
        boolean isDebuggable
                     = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);    

        // The ids and titles arrays are read as parallel, so index i of one pairs with index i of
        // the other.
        int[] category_ids
                     = getResources().getIntArray(R.array.category_ids);
        
        String[] category_titles
                     = getResources().getStringArray(R.array.cagegory_titles);
        
        if (!isDebuggable) { // release builds hide the first two categories
            // Dropping the first two entries shifts every position by two. onSubmit and
            // displayArticle repeat the same trim so spinner position i still maps to
            // category_ids[i].
            category_ids
                     = Arrays.copyOfRange(category_ids, 2, category_ids.length);
            category_titles
                     = Arrays.copyOfRange(category_titles, 2, category_titles.length);
        }

        List<HashMap<String, String>> categories 
                     = new ArrayList<HashMap<String, String>>();
        
        // If the saved category is not among the shown ids, for example a debug-only one in a
        // release build, the spinner falls back to position 0. With duplicate ids, the last match
        // wins.
        int selectedCategoryPosition
                     = 0;
        for (int i = 0; i < category_ids.length; i++) {
            HashMap<String, String> map
                             = new HashMap<String, String>();
            map.put("title", category_titles[i]);
            categories.add(map);
            if (category == category_ids[i])
                selectedCategoryPosition
                             = i;
        }

        // Each row map holds only a "title", which is shown in text1.
        SimpleAdapter adapter
                     = new SimpleAdapter(
                             this, categories, android.R.layout.simple_selectable_list_item,
                             new String[]{"title"}, new int[]{android.R.id.text1, android.R.id.icon1});
        
        mCategory.setAdapter(adapter);
        mCategory.setSelection(selectedCategoryPosition, true);

        mListAdapter = new ImagesAdapter(this, mPictures, mListItems, true);
        // Fires on every notifyDataSetChanged: the pager is hidden while the list is empty and
        // shown once it has an entry.
        mListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mListAdapter.getCount() == 0) {
                    mPictures.setVisibility(View.GONE);
                } else {
                    mPictures.setVisibility(View.VISIBLE);
                }
            }
        });
        
        mPictures.setAdapter(mListAdapter);

        Bundle b = getIntent().getExtras();
        
        // Malformed article JSON is logged and leaves mArticle as a default instance, so a later
        // submit takes the add path.
        if (null != b && b.containsKey("article")) {
            try {
                mArticle.parseJsonObject(new JSONObject(b.getString("article")));
                displayArticle();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing mSubmit lets the task handlers detect a destroyed screen and skip finishing it
        // or touching the button.
        mSubmit      = null;
    }

    public void onAddPicture(View v) {
        // An empty field opens the gallery picker, text that is not a web URL shows a toast, and a
        // valid URL goes straight into the list. The add button stays disabled until
        // onActivityResult re-enables it.
        String picture_url
                     = mPictureUrl.getEditableText().toString();
        if (TextUtils.isEmpty(picture_url)) {
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, SELECT_PHOTO);
            mAdd.setEnabled(false);
        } else if (!Patterns.WEB_URL.matcher(picture_url).matches()) {
            Toast.makeText(AddArticleActivity.this, R.string.msg_worng_format, Toast.LENGTH_SHORT)
                 .show();
        } else {
            mPictureUrl.setText("");
            mListItems.add(picture_url);
            mListAdapter.notifyDataSetChanged();
        }
    }

    public void onSubmit(View view) {
        // Every validation failure below re-enables the button, as do the handlers on a failed
        // task.
        mSubmit.setEnabled(false);
        
        String title = mTitle.getEditableText().toString();
        String content 
                     = mContent.getEditableText().toString();
        
        // High flags and the article option bits share one int sent as status.
        int status   = PsyTalk.DEFAULT_STATUS;
        if (mSecret.isChecked())
            status  |= PsyTalk.STATUS_SECRET;
        
        // Low option bits, read back by isDisallowSecretAdvice and isDisallowSelfDelete.
        // They combine with the high flags, e.g. secret plus both options gives 0x4003.
        if (mDisallowSecretAdvice.isChecked())
            status  |= Article.STATUS_DISALLOW_SECRET_ADVICE;
        
        if (mDisallowSelfDelete.isChecked())
            status  |= Article.STATUS_DISALLOW_SELF_DELETE;
        
        boolean isDebuggable
                     = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);

        // Rebuilt with the same trim as in onCreate so the selected spinner position indexes the
        // matching id. In a release build, position 0 gives the original category_ids[2].
        int[] category_ids
                     = getResources().getIntArray(R.array.category_ids);

        if (!isDebuggable) { // release builds hide the first two categories
            category_ids
                     = Arrays.copyOfRange(category_ids, 2, category_ids.length);
        }

        int category = category_ids[mCategory.getSelectedItemPosition()];
        
        SharedPreferences sp
                     = PreferenceManager.getDefaultSharedPreferences(this);
        
        SharedPreferences.Editor e
                     = sp.edit();
        
        // The category is saved before validation, so even a rejected submit remembers the choice;
        // commit writes synchronously.
        e.putInt(PsyTalk.PREF_CATEGORY, category);
        e.commit();
        
        JSONArray pictures 
                     = new JSONArray();
        for (int i = 0; i < mListItems.size(); i++)
            pictures.put(mListItems.get(i));
        
        // Validation runs in order: title, then text, then the secret restriction; the first
        // failure shows its toast and stops.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, R.string.error_title, Toast.LENGTH_SHORT).show();
            mSubmit.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.error_need_article, Toast.LENGTH_SHORT).show();
            mSubmit.setEnabled(true);
            return;
        }
        // The category with id 8388608 rejects secret articles.
        if (category == 8388608 && mSecret.isChecked()) {
            Toast.makeText(this, R.string.error_cannot_secret, Toast.LENGTH_SHORT).show();
            mSubmit.setEnabled(true);
            return;
        }
        
        // The add path sends category, title, text, picture array text and status, all as strings.
        if (!mArticle.isValid()) {
            new AddArticleTask(this, new AddArticleHandler()).execute(
                    Integer.toString(category),
                    title,
                    content,
                    pictures.toString(),
                    Integer.toString(status)
                    );
        } else {
            // The edit path sends the same fields with the article id first.
            new EditArticleTask(this, new EditArticleHandler()).execute(
                    Integer.toString(mArticle.articleid),
                    Integer.toString(category),
                    title,
                    content,
                    pictures.toString(),
                    Integer.toString(status)
                    );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

        // Only the gallery request is handled; any other request code just passes through to
        // super.
        switch(requestCode) {
        case SELECT_PHOTO:
            if (resultCode == RESULT_OK) {
                // The picked content URI is turned into a file path, and AddImageTask uploads that
                // file. On success result.result is the image URL added to the list. The add
                // button is re-enabled in both outcomes, and also on a cancelled pick.
                Uri selectedImage 
                         = imageReturnedIntent.getData();

                new AddImageTask(this, new Callback() {

                    @Override
                    public void onResult(TaskResult result) {
                        if (TaskResult.ERR_NONE == result.status) {
                            String imageurl = (String)result.result;
                            mListItems.add(imageurl);
                            mListAdapter.notifyDataSetChanged();
                        }
                        mAdd.setEnabled(true);
                    }
                }).execute(PsyTalk.getRealPathFromURI(this, selectedImage));
            } else {
                mAdd.setEnabled(true);
            }
            break;
        }
    }

    private void displayArticle() {
        // Prefills the checkboxes from the article's status bits, then the title and text.
        mSecret.setChecked(mArticle.isSecret());
        mDisallowSelfDelete.setChecked(mArticle.isDisallowSelfDelete());
        mDisallowSecretAdvice.setChecked(mArticle.isDisallowSecretAdvice());
        
        mTitle.setText(mArticle.title);
        mContent.setText(mArticle.content);
        
        int[] category_ids
                     = getResources().getIntArray(R.array.category_ids);

        // isDebug tests the same flag as the inline checks, so this list lines up with the
        // spinner's.
        if (!PsyTalk.isDebug(this)) { // match the spinner's shortened list
            category_ids
                     = Arrays.copyOfRange(category_ids, 2, category_ids.length);
        }
        
        // The last matching id wins. With no match, the spinner keeps the saved-preference
        // position set in onCreate.
        for (int i = 0; i < category_ids.length; i++) {
            if (category_ids[i] == mArticle.category)
                mCategory.setSelection(i);
        }
        
        // Appends to the shared list and notifies the adapter, which also triggers the pager
        // visibility observer.
        mListItems.addAll(mArticle.pictures());
        mListAdapter.notifyDataSetChanged();
    }

    public void onImages(View view) {
        // Passes the current picture list as JSON array text under the IMAGES key.
        Intent intent= new Intent(this, ImagesActivity.class);
        
        JSONArray images
                     = new JSONArray();
        for (int i = 0; i < mListItems.size(); i++)
            images.put(mListItems.get(i));
        
        intent.putExtra(PsyTalk.IMAGES, images.toString());
        startActivity(intent);
    }

    /**
     * Handles the result of the add article task
     */
    private class AddArticleHandler implements Callback {

        @Override
        public void onResult(TaskResult result) {
            // A null mSubmit means onDestroy has already run, so the result is dropped.
            if (null != mSubmit) {
                if (TaskResult.ERR_NONE == result.status) {
                    AddArticleActivity.this.setResult(RESULT_OK);
                    AddArticleActivity.this.finish();
                } else {
                    mSubmit.setEnabled(true);
                }
            }
        }
    }

    /**
     * Handles the result of the edit article task
     */
    private class EditArticleHandler implements Callback {

        @Override
        public void onResult(TaskResult result) {
            // The same destroyed-screen guard as the add handler.
            if (null != mSubmit) {
                if (TaskResult.ERR_NONE == result.status) {
                    AddArticleActivity.this.setResult(RESULT_OK);
                    AddArticleActivity.this.finish();
                } else {
                    mSubmit.setEnabled(true);
                }
            }
        }
    }
}
