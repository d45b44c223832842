/*
 * Models one article as fields read from and written to JSON on top of the superclass's own
 * fields, with its author as a nested User and its pictures kept as JSON array text. Helpers
 * decode that text into absolute URLs, test bits in the inherited status and in category, and pick
 * a category icon from resource arrays. show binds everything into a row or detail view and
 * tolerates layouts that omit the notice, picture, pager, category, content, timestamp and counter
 * views. It handles the author block the same way Advice.show does.
 */
package com.bralatra.psytalk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.dotone.library.StateViewPager;

import com.bralatra.psytalk.activities.UserInfoActivity;
import com.bralatra.psytalk.adapters.ImagesAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article extends PsyTalk {
	public static final String ARTICLE				= "article";
	public static final String ARTICLES				= "articles";
	public static final String ARTICLEID			= "articleid";
	public static final String TITLE				= "title";
	public static final String CONTENT				= "content";
	public static final String PICTURES				= "pictures";

	private final String VIEWS						= "views";
	private final String ADVICES					= "advices";
	private final String LIKES						= "likes";
	private final String HATES						= "hates";

	/**
	 * These are bits of the inherited status: status 3 sets both disallow flags, and status 2 sets
	 * only the self-delete one.
	 */
	public static final int STATUS_DISALLOW_SECRET_ADVICE	= 1;
	public static final int STATUS_DISALLOW_SELF_DELETE		= 2;
	public static final int STATUS_HOT						= 4;

	public User user				= new User();
	public int articleid			= 0;
	/**
	 * Bit set of categories; with no initializer it starts at 0 until parsed.
	 */
	public int category;
	public String title				= "title";
	public String content			= "content";
	public int views				= 0;
	public int advices				= 0;
	public int likes				= 0;
	public int hates				= 0;
	/**
	 * Holds JSON array text of picture paths; the default "pictures" is not valid JSON, so
	 * hasPicture is false until parsed.
	 */
	public String pictures			= "pictures";

	@Override
	public void parseJsonObject(JSONObject json) {
		super.parseJsonObject(json);
		if (json != null) {
			user.parseJsonObject(json.optJSONObject("user"));
			articleid	= json.optInt(ARTICLEID);
			category	= json.optInt(Category.CATEGORY);
			title		= json.optString(TITLE, "title");
			content		= json.optString(CONTENT, "content");
			views		= json.optInt(VIEWS);
			advices		= json.optInt(ADVICES);
			likes		= json.optInt(LIKES);
			hates		= json.optInt(HATES);
			pictures	= json.optString(PICTURES, "pictures");
		}
	}

	@Override
	public JSONObject encodeJsonObject() {
		JSONObject json = super.encodeJsonObject();

		try {
			json.put(ARTICLEID, articleid);
			json.put(Category.CATEGORY, category);
			json.put(TITLE, title);
			json.put(CONTENT, content);
			json.put(VIEWS, views);
			json.put(ADVICES, advices);
			json.put(LIKES, likes);
			json.put(HATES, hates);
			json.put(PICTURES, pictures);

			// The author is nested under "user", matching what parseJsonObject reads back.
			json.put("user", user.encodeJsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public String toString() {
		JSONObject json = encodeJsonObject();
		return json.toString();
	}

	public boolean isDisallowSecretAdvice() {
		return (this.status & STATUS_DISALLOW_SECRET_ADVICE) == STATUS_DISALLOW_SECRET_ADVICE;
	}

	public boolean isDisallowSelfDelete() {
		return (this.status & STATUS_DISALLOW_SELF_DELETE) == STATUS_DISALLOW_SELF_DELETE;
	}

	public int getCategoryImageResource(Context context) {
		int resourceid = R.drawable.ic_launcher;

		// Selected articles always use ic_selected; others take the icon at the first index whose
		// id contains every bit of category.
		if (isSelected() == false) {
			int [] category_ids = context.getResources().getIntArray(R.array.category_ids);
			TypedArray category_resourceids = context.getResources().obtainTypedArray(R.array.category_icons);

			// For example, category 0x100 matches an id of 0x300 because 0x300 & 0x100 = 0x100,
			// and category 0 matches the first entry, since any value masked with 0 is 0. With no
			// match, the launcher icon stays.
			for (int i = 0; i < category_ids.length; i++) {
				//여기서의 비교는 "포함되는가"를 보아야 한다.
				if ((category_ids[i] & category) == category) {
					resourceid = category_resourceids.getResourceId(i, R.drawable.ic_launcher);
					break;
				}
			}
			// The TypedArray must be recycled once its ids have been read.
			category_resourceids.recycle();
		}
		else {
			resourceid = R.drawable.ic_selected;
		}

		return resourceid;
	}

	public boolean hasPicture() {
		// Returns false for empty text, text that is not a JSON array, or an empty array.
		boolean hasPicture = false;

		if (!TextUtils.isEmpty(pictures)) {
			try {
				JSONArray pictures = new JSONArray(this.pictures);
				if (pictures.length() > 0) {
					hasPicture = true;
				}
			} catch (JSONException e) {}
		}

		return hasPicture;
	}

	public String picture() {
		// Returns the first path made absolute, or null when there is none or the text fails to
		// parse.
		String picture = null;

		try {
			JSONArray pictures = new JSONArray(this.pictures);
			if (pictures.length() > 0) {
				picture = makeFullUrl(pictures.getString(0));
			}
		} catch (JSONException e) {}

		return picture;
	}

	private String makeFullUrl(String url) {
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}

		return url;
	}

	public ArrayList<String> pictures() {
		// A parse error stops the loop and returns the URLs collected so far, which is an empty
		// list for invalid text.
		ArrayList<String> listPictures = new ArrayList<String>();

		try {
			JSONArray pictures = new JSONArray(this.pictures);
			for (int i = 0; i < pictures.length(); i++) {
				listPictures.add(makeFullUrl(pictures.getString(i)));
			}
		} catch (JSONException e) {}

		return listPictures;
	}

	public boolean isMine(Context context) {
		return User.getUID(context).equals(user.uid);
	}

	public boolean isValid() {
		return articleid != 0;
	}

	public boolean isSuda() {
		// Tests a single fixed bit of category.
		return (category & 0x00800000) == 0x00800000;
	}

	public void show(View view) {
		// Debuggable builds still draw deleted articles and keep the profile link on secret ones.
		boolean isDebuggable = (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		if (isDebuggable == false && isDeleted()) {
			return;
		}

		TextView disallow = (TextView) view.findViewById(R.id.disallow);
		if (disallow != null) {
			// Notices are joined with no separator, self-delete first; with neither flag set, the
			// view is hidden.
			StringBuilder builder = new StringBuilder();
			if (isDisallowSelfDelete()) {
				builder.append(view.getContext().getString(R.string.status_disallow_self_delete));
			}
			if (isDisallowSecretAdvice()) {
				builder.append(view.getContext().getString(R.string.status_disallow_secret_advice));
			}

			if (builder.length() > 0) {
				disallow.setText(builder.toString());
				disallow.setVisibility(View.VISIBLE);
			}
			else {
				disallow.setVisibility(View.GONE);
			}
		}

		ImageView picture = (ImageView) view.findViewById(R.id.picture);
		ImageView category = (ImageView) view.findViewById(R.id.category);
		StateViewPager pictures = (StateViewPager) view.findViewById(R.id.pictures);

		if (picture != null) {
			if (hasPicture()) {
				picture.setVisibility(View.VISIBLE);
				// The article thumbnail uses a 10 px corner radius, against 80 px for profile
				// images.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showImageOnFail(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
				ImageLoader.getInstance().displayImage(picture(), picture, options);
			}
			else {
				picture.setVisibility(View.GONE);
			}
		}

		if (pictures != null) {
			if (hasPicture()) {
				pictures.setVisibility(View.VISIBLE);

				// The adapter gets its own copy of the list along with the pager.
				ArrayList<String> listPictures = new ArrayList<String>(pictures());
				ImagesAdapter adapter = new ImagesAdapter(view.getContext(), pictures, listPictures);
				pictures.setAdapter(adapter);
			}
			else {
				pictures.setVisibility(View.GONE);
			}
		}

		if (category != null) {
			category.setVisibility(View.VISIBLE);
			// A category view is always made visible and takes its icon from
			// getCategoryImageResource.
			category.setImageResource(getCategoryImageResource(view.getContext()));
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);
		// title must exist in every layout passed here; content is optional.
		title.setText(this.title);
		if (content != null) {
			content.setText(this.content);
		}

		ImageView profile		= (ImageView) view.findViewById(R.id.profile);
		ImageView gender		= (ImageView) view.findViewById(R.id.gender);
		TextView nickname		= (TextView) view.findViewById(R.id.nickname);
		TextView age			= (TextView) view.findViewById(R.id.age);
		// profile, gender, nickname and age are not null-checked and are assumed present whenever
		// R.id.user exists.
		LinearLayout user		= (LinearLayout) view.findViewById(R.id.user);

		if (user != null) {
			if (isSecret() == false) {
				if (this.user.hasProfile()) {
					profile.setVisibility(View.VISIBLE);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true)
					.showImageOnFail(R.drawable.ic_launcher)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(80))
					.build();
					ImageLoader.getInstance().displayImage(this.user.profile(), profile, options);
					int dimensionInDp = 40;
					// 40dp is converted to pixels for the left padding, which is 80 px at density
					// 2.0.
					float dimension = TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							dimensionInDp,
							view.getContext().getResources().getDisplayMetrics());
					user.setPadding((int)dimension, 0, 0, 0);
				}
				else {
					profile.setVisibility(View.GONE);
					user.setPadding(0, 0, 0, 0);
				}

				if (this.user.isMale()) {
					gender.setImageResource(R.drawable.gender1);
				}
				else {
					gender.setImageResource(R.drawable.gender0);
				}
				nickname.setText(this.user.nickname);
				age.setText(Integer.toString(this.user.age()));

				// The uid rides in the tag so the listener reads it from the clicked view.
				user.setTag(this.user.uid);

				user.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String uid = (String) v.getTag();
						Intent i = new Intent(v.getContext(), UserInfoActivity.class);
						i.putExtra("uid", uid);
						v.getContext().startActivity(i);
					}
				});
			}
			else {
				// Secret articles blank the nickname and age and show a generic gender icon.
				profile.setVisibility(View.GONE);
				user.setPadding(0, 0, 0, 0);
				gender.setImageResource(R.drawable.ic_gender_secret);
				nickname.setText("");
				age.setText("");

				if (isDebuggable) {
					user.setTag(this.user.uid);

					user.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String uid = (String) v.getTag();
							Intent i = new Intent(v.getContext(), UserInfoActivity.class);
							i.putExtra("uid", uid);
							v.getContext().startActivity(i);
						}
					});
				}
				else {
					// Clears a listener left on this view by an earlier call to show.
					user.setOnClickListener(null);
				}
			}
		}

		TextView timestamp = (TextView) view.findViewById(R.id.timestamp);
		if (timestamp != null) {
			// The inherited timestamp is read as epoch milliseconds.
			timestamp.setText(DateUtils.getRelativeTimeSpanString(this.timestamp));
		}

		TextView views = (TextView) view.findViewById(R.id.views);
		TextView advices = (TextView) view.findViewById(R.id.advices);
		TextView likes = (TextView) view.findViewById(R.id.likes);
		TextView hates = (TextView) view.findViewById(R.id.hates);

		// advices, likes and hates are assumed present whenever views is.
		if (views != null) {
			views.setText(Integer.toString(this.views));
			advices.setText(Integer.toString(this.advices));
			likes.setText(Integer.toString(this.likes));
			hates.setText(Integer.toString(this.hates));
		}

	}

}
