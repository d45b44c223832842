/*
 * Shows one user's profile. onCreate binds the views, picks whose profile to show and starts
 * GetUserTask; GetUserinfoHandler fills the views when the result arrives. mListImageItems is one
 * list shared by the pager's adapter, the handler that fills it and onImages, which forwards it to
 * ImagesActivity.
 */
package com.bralatra.psytalk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import apps.dotone.library.Callback;
import apps.dotone.library.TaskResult;

import com.bralatra.psytalk.PsyTalk;
import com.bralatra.psytalk.R;
import com.bralatra.psytalk.User;
import com.bralatra.psytalk.adapters.ImagesAdapter;
import com.bralatra.psytalk.tasks.GetUserTask;

import java.util.ArrayList;

import org.json.JSONArray;

public class UserInfoActivity extends Activity {
	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.activity_userinfo);

		mGender = (ImageView)findViewById(R.id.gender);
		mNickname = (TextView)findViewById(R.id.nickname);
		mAge = (TextView)findViewById(R.id.age);
		mImages = (ViewPager)findViewById(R.id.images);
		mArticles = (TextView)findViewById(R.id.articles);
		mAdvices = (TextView)findViewById(R.id.advices);
		mBests = (TextView)findViewById(R.id.bests);
		mJoined = (TextView)findViewById(R.id.joined);
		mMemo = (TextView)findViewById(R.id.memo);
		mGreeting = (TextView)findViewById(R.id.greeting);

		mListImagesAdapter = new ImagesAdapter(mContext, mListImageItems);
		// Runs on each notifyDataSetChanged, so the pager is hidden whenever the user has no
		// profile images and shown when there is at least one.
		mListImagesAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

				if (mListImagesAdapter.getCount() == 0)
					mImages.setVisibility(View.GONE);
				else
					mImages.setVisibility(View.VISIBLE);
			}
		});
		mImages.setAdapter(mListImagesAdapter);

		// The signed-in user's profile is the default; a "uid" extra replaces it. When that uid
		// differs from the signed-in one, the edit button is disabled so only your own profile can
		// be edited.
		String uid = User.getUID(this);
		if (getIntent().getExtras() != null) {
			uid = getIntent().getExtras().getString("uid");
			if (!uid.equals(User.getUID(this)))
				findViewById(R.id.edituserinfo).setEnabled(false);
		}

		// The fetch runs asynchronously, so every view is filled later in GetUserinfoHandler and
		// not here.
		new GetUserTask(this, new GetUserinfoHandler()).execute(uid);

		if (PsyTalk.isDebug(this)) {
			findViewById(R.id.secretinfo).setVisibility(View.VISIBLE);
		}
	}

	public void onEditUserinfo(View v) {
		Intent i = new Intent(this, EditUserinfoActivity.class);
		startActivity(i);
	}

	private ImageView mGender = null;
	private TextView mNickname = null;
	private TextView mAge = null;
	private ViewPager mImages = null;
	private ImagesAdapter mListImagesAdapter;
	private ArrayList<String> mListImageItems = new ArrayList<String>();
	private TextView mArticles = null;
	private TextView mAdvices = null;
	private TextView mBests = null;
	private TextView mJoined = null;
	private TextView mMemo = null;
	private TextView mGreeting = null;

	private class GetUserinfoHandler implements Callback {

		@Override
		public void onResult(TaskResult result) {
			User user = (User)result.result;

			if (user.isMale())
				mGender.setImageResource(R.drawable.gender1);
			else
				mGender.setImageResource(R.drawable.gender0);
			mNickname.setText(user.nickname);
			mAge.setText(Integer.toString(user.age()));

			// Appends to the same list the adapter reads, then notifies it, which also runs the
			// visibility observer set up in onCreate.
			mListImageItems.addAll(user.profiles());
			mListImagesAdapter.notifyDataSetChanged();

			mArticles.setText(Integer.toString(user.articles));
			mAdvices.setText(Integer.toString(user.advices));
			mBests.setText(Integer.toString(user.bests));
			mGreeting.setText(user.greeting);
			// DateUtils treats the timestamp as epoch milliseconds and renders it relative to now,
			// for example "3 days ago".
			mJoined.setText(DateUtils.getRelativeTimeSpanString(user.timestamp));
			mMemo.setText(user.memo);
		}
	}

	public void onImages(View view) {
		Intent intent = new Intent(this, ImagesActivity.class);
		// Copies the image URLs in pager order into a JSON array, so two URLs a and b travel as
		// the string ["a","b"] under PsyTalk.IMAGES.
		JSONArray images = new JSONArray();
		for (int i=0; i<mListImageItems.size(); i++) {
			images.put(mListImageItems.get(i));
		}
		intent.putExtra(PsyTalk.IMAGES, images.toString());
		startActivity(intent);
	}
}
