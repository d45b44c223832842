/*
 * Models one advice, tied to an article by articleid, as fields read from and written to JSON on
 * top of the superclass's own fields, with the author kept as a nested User. show binds those
 * fields into an existing row view. It skips deleted advices in release builds, hides the author's
 * identity for secret ones, and makes the author block open UserInfoActivity with the author's
 * uid. Lookups of the marker icons, timestamp and counters tolerate layouts that lack those views.
 */
package com.bralatra.psytalk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralatra.psytalk.activities.UserInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class Advice extends PsyTalk {
	public static final String ADVICE	= "advice";
	public static final String ADVICES	= "advices";
	public static final String ADVICEID	= "adviceid";
	public static final String ARTICLEID= "articleid";
	public static final String PARENT	= "parent";
	public static final String PARENTID	= "parentid";
	public static final String CONTENT	= "content";

	private final String LIKES			= "likes";
	private final String HATES			= "hates";

	/**
	 * Bit in the inherited status field that isBest tests.
	 */
	private final int STATUS_BEST 		= 1;

	public User user					= new User();
	public int adviceid					= 0;
	public int articleid				= 0;
	public int parentid					= 0;
	public String content				= "content";
	public int likes					= 0;
	public int hates					= 0;

	@Override
	public void parseJsonObject(JSONObject json) {
		super.parseJsonObject(json);
		// A null object leaves every field of this class at its current value; missing keys read
		// as 0, or as the literal "content" for the text.
		if (json != null) {
			user.parseJsonObject(json.optJSONObject("user"));
			adviceid	= json.optInt(ADVICEID);
			articleid	= json.optInt(ARTICLEID);
			parentid	= json.optInt(PARENTID);
			content		= json.optString(CONTENT, "content");
			hates		= json.optInt(HATES);
			likes		= json.optInt(LIKES);
		}
	}

	@Override
	public JSONObject encodeJsonObject() {
		JSONObject json = super.encodeJsonObject();

		// A JSONException is only printed, so the caller may get an object that lacks the later
		// keys.
		try {
			json.put(ADVICEID, adviceid);
			json.put(ARTICLEID, articleid);
			json.put(PARENTID, parentid);
			json.put(CONTENT, content);
			json.put(HATES, hates);
			json.put(LIKES, likes);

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

	public boolean isValid() {
		// 0 is the value optInt gives when adviceid is absent, so it marks a record that was never
		// filled.
		return adviceid != 0;
	}

	public boolean isBest() {
		// Masks one bit: status 3 gives 3 & 1 = 1, so the advice is best; status 2 gives 0.
		return (this.status & STATUS_BEST) == STATUS_BEST;
	}

	public boolean isMine(Context context) {
		return User.getUID(context).equals(user.uid);
	}

	public boolean isChild() {
		// An advice counts as a child whenever parentid differs from its own id: adviceid 12 with
		// parentid 12 is not a child, and with parentid 5 it is.
		return adviceid != parentid;
	}

	public void show(View view) {
		// Debuggable builds still draw deleted advices and keep the profile link on secret ones.
		boolean isDebuggable = (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		if (isDebuggable == false && isDeleted()) {
			return;
		}

		ImageView child = (ImageView) view.findViewById(R.id.child);
		if (child != null) {
			if (isChild()) {
				child.setVisibility(View.VISIBLE);
			}
			else {
				child.setVisibility(View.GONE);
			}
		}

		ImageView best = (ImageView) view.findViewById(R.id.best);
		if (best != null) {
			// The best marker is shown when the inherited isSelected check holds.
			if (isSelected()) {
				best.setVisibility(View.VISIBLE);
			}
			else {
				best.setVisibility(View.GONE);
			}
		}

		// content is not null-checked, so every layout passed here must contain R.id.content; the
		// profile, gender, nickname and age views are likewise assumed present whenever R.id.user
		// exists.
		TextView content = (TextView) view.findViewById(R.id.content);
		content.setText(this.content);

		ImageView profile		= (ImageView) view.findViewById(R.id.profile);
		ImageView gender		= (ImageView) view.findViewById(R.id.gender);
		TextView nickname		= (TextView) view.findViewById(R.id.nickname);
		TextView age			= (TextView) view.findViewById(R.id.age);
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
					// Converts 40dp to pixels for the left padding; at density 2.0 that is 80 px.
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

				// The uid travels in the view's tag so the click listener reads it from whichever
				// view was clicked.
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
				// Secret advices blank the nickname and age and show a generic gender icon.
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
			// getRelativeTimeSpanString reads the inherited timestamp as epoch milliseconds.
			timestamp.setText(DateUtils.getRelativeTimeSpanString(this.timestamp));
		}

		TextView likes = (TextView) view.findViewById(R.id.likes);
		TextView hates = (TextView) view.findViewById(R.id.hates);

		// hates is assumed present whenever likes is.
		if (likes != null) {
			likes.setText(Integer.toString(this.likes));
			hates.setText(Integer.toString(this.hates));
		}
	}

}
