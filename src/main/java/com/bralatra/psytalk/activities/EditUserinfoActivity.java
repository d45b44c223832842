/*
 * Edits the user's profile: nickname, year, gender and a list of profile image URLs. On create,
 * GetUserTask loads the current user, and GetUserinfoHandler fills the fields and the image list
 * and enables submit. An image is added either as a typed web URL or as a gallery pick that
 * AddImageTask uploads, with the returned URL appended; both paths add to mListItems, which
 * mListAdapter shows in the pager. onSubmit validates the form and sends everything through
 * EditUserTask, and the activity finishes when that succeeds.
 */
package com.bralatra.psytalk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import apps.dotone.library.Callback;
import apps.dotone.library.StateViewPager;
import apps.dotone.library.TaskResult;

import com.bralatra.psytalk.PsyTalk;
import com.bralatra.psytalk.R;
import com.bralatra.psytalk.User;
import com.bralatra.psytalk.adapters.ImagesAdapter;
import com.bralatra.psytalk.tasks.AddImageTask;
import com.bralatra.psytalk.tasks.EditUserTask;
import com.bralatra.psytalk.tasks.GetUserTask;

import java.util.ArrayList;

import org.json.JSONArray;

public class EditUserinfoActivity extends Activity {
	private Context mContext = null;

	private Button mSubmit = null;
    private Button mAdd = null;
	private EditText mNickname = null;
	private EditText mYear = null;
	private Spinner mGender = null;
    private EditText mProfileUrl = null;
    private StateViewPager mImages = null;
    private ArrayList<String> mListItems = new ArrayList<String>();
    private ImagesAdapter mListAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_edituserinfo);
		
		mNickname = (EditText)findViewById(R.id.nickname);
		mYear = (EditText)findViewById(R.id.year);
		mGender = (Spinner)findViewById(R.id.gender);
		mSubmit = (Button)findViewById(R.id.submit);
        mAdd = (Button)findViewById(R.id.add);
        mProfileUrl = (EditText)findViewById(R.id.profile_url);
        mImages = (StateViewPager)findViewById(R.id.images);

        mListAdapter = new ImagesAdapter(mContext, mImages, mListItems, true);
        // After each notifyDataSetChanged this hides the pager when the adapter has no images and
        // shows it again once one is added.
        mListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(mListAdapter.getCount() == 0)
                    mImages.setVisibility(View.GONE);
                else
                    mImages.setVisibility(View.VISIBLE);
            }
        });
        mImages.setAdapter(mListAdapter);

        //adds the related info.
        new GetUserTask(this, new GetUserinfoHandler()).execute(User.getUID(this));
	}

    //Operation to submit task_article.
	
	public void onSubmit(View v) {
		//Disables the button to avoid duplicate access
		mSubmit.setEnabled(false);

        // Values are read before validation; gender is sent as the spinner's selected index in
        // text form, so the second entry becomes "1".
        String nickname = mNickname.getEditableText().toString();
		String year = mYear.getEditableText().toString();
		String gender = Integer.toString(mGender.getSelectedItemPosition());
        // The image URLs are sent as one JSON array string, in list order.
        JSONArray profiles = new JSONArray();
        for(int i=0; i < mListItems.size(); i++)
            profiles.put(mListItems.get(i));

        //validation check.
		if (TextUtils.isEmpty(nickname)) {
			// Each failed check re-enables submit so the user can correct the form; nickname is
			// checked before year, so only the first problem is reported.
			Toast.makeText(this, R.string.error_check_nickname, Toast.LENGTH_SHORT).show();
			mSubmit.setEnabled(true);
		} else if (TextUtils.isEmpty(year)) {
			Toast.makeText(this, R.string.error_check_bornyear, Toast.LENGTH_SHORT).show();
			mSubmit.setEnabled(true);
		}
        else
            //invoce EditUserTask task_article.
			new EditUserTask(mContext, new EditUserinfoHandler()).execute(gender, nickname, year, profiles.toString());
	}

    /**
     * Request code for the gallery pick; onActivityResult ignores any other code.
     */
    private final int SELECT_PHOTO = 0;
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch(requestCode) {
            case SELECT_PHOTO:
                if(resultCode == RESULT_OK){
                    // PsyTalk.getRealPathFromURI turns the picked content Uri into a file path,
                    // which is what the upload task receives.
                    final Uri selectedImage = imageReturnedIntent.getData();
                    //upload
                    new AddImageTask(this, new Callback() {
                        @Override
                        public void onResult(TaskResult result) {
                            // On failure nothing is added, but the add button is re-enabled
                            // whether the upload succeeded or not.
                            if(TaskResult.ERR_NONE == result.status) {
                                // Add the new imageurl to the end of the list
                                String imageurl = (String)result.result;
                                mListItems.add(imageurl);
                                //Refresh the images.
                                mListAdapter.notifyDataSetChanged();
                            }
                            //enables the appending button.
                            mAdd.setEnabled(true);
                        }
                    }).execute(PsyTalk.getRealPathFromURI(this, selectedImage));
                }
                else
                    //enables the appending button.
                    mAdd.setEnabled(true);
                break;
        }
    }

    public void onAddProfile(View v) {
        String profile_url = mProfileUrl.getEditableText().toString();

        if (TextUtils.isEmpty(profile_url)) {
            // no URL entered: let the user pick an image from the gallery
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, SELECT_PHOTO);
            // The add button stays disabled until the gallery answers.
            mAdd.setEnabled(false);
        }
        else {
            // Typed text must match Patterns.WEB_URL; on a mismatch the text stays in the field
            // for editing.
            if(!Patterns.WEB_URL.matcher(profile_url).matches())
                Toast.makeText(this, R.string.msg_worng_format, Toast.LENGTH_SHORT).show();
            else {
                // The field is cleared only after a valid URL has been accepted.
                mProfileUrl.setText("");
                // Add the new profile_url to the end of the list
                mListItems.add(profile_url);
                // Update the listview with the new profile_url.
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    private class GetUserinfoHandler implements Callback {
        public GetUserinfoHandler() {
        }

        @Override
        public void onResult(TaskResult result) {
            User user = (User)result.result;
            mNickname.setText(user.nickname);
            mYear.setText(Integer.toString(user.year));
            mGender.setSelection(user.gender);
            // The fetched profile images are appended to the list, which also collects any images
            // added before this result arrives.
            mListItems.addAll(user.profiles());
            mListAdapter.notifyDataSetChanged();
            // Submit is enabled here once the user's data has been filled in.
            mSubmit.setEnabled(true);
        }
    }

    private class EditUserinfoHandler implements Callback {
		@Override
		public void onResult(TaskResult result) {
			// A failed save keeps the form open for another try.
			if (TaskResult.ERR_NONE == result.status)
				finish();
			else
				mSubmit.setEnabled(true);
		}
	}

    /**
     * Starts the images activity with the current profile images.
     * @param view the clicked view
     */
    public void onImages(View view) {
        Intent i = new Intent(this, ImagesActivity.class);
        // Builds the same JSON array string that ImagesActivity parses from the PsyTalk.IMAGES
        // extra.
        JSONArray images = new JSONArray();
        for(int j=0; j < mListItems.size(); j++)
            images.put(mListItems.get(j));
        i.putExtra(PsyTalk.IMAGES, images.toString());
        startActivity(i);
    }
}
