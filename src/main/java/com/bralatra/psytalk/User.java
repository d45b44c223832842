/*
 * User profile model built on PsyTalk's JSON handling. It adds an identity, birth year, gender,
 * nickname, a profiles field holding JSON array text, activity counters, a memo and a greeting.
 * parseJsonObject and encodeJsonObject call the super versions first, so status and timestamp
 * share the same JSON object. The profile helpers re-parse the profiles text on every call. getUID
 * reads a persisted ID from the default SharedPreferences. On first run it builds the ID from a
 * device account email or a random UUID, saves it, and starts RegisterUserTask.
 */
package com.bralatra.psytalk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.bralatra.psytalk.tasks.RegisterUserTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends PsyTalk {
    private static final String GOOGLE_ACCOUNT_TYPE
                                 = "com.google";

    /**
     * Used when the JSON lacks a year; age() then measures from 2000.
     */
    private final int DEFAULT_YEAR
                                 = 2000;
    private final int DEFAULT_GENDER 
                                 = 0;
    
    public final static String USER      = "user";
    
    public final static String UID       = "uid";
    public final static String YEAR      = "year";
    public final static String GENDER    = "gender";
    public final static String NICKNAME  = "nickname";

    public final static String PROFILES  = "profiles";

    public final static String GCMID     = "gcmid";

    public final static String MEMO      = "memo";

    public final static String ARTICLES  = "articles";
    public final static String ADVICES   = "advices";
    public final static String BESTS     = "bests";

    public final static String GREETING  = "greeting";
    public final static String IAM       = "iam";
    
    /**
     * Several string fields default to their own key names. getUID uses the "uid" key name in the
     * same way, as a placeholder default.
     */
    public String uid            = "uid";
    public int year              = DEFAULT_YEAR;
    public int gender            = DEFAULT_GENDER;
    public String nickname       = "nickname";

    /**
     * Holds JSON array text. The default "profiles" is not a JSON array, so hasProfile gives
     * false, profile() gives null and profiles() gives an empty list.
     */
    public String profiles       = "profiles";

    public String gcmid          = "gcmid";
    
    public int articles          = 0;
    public int advices           = 0;
    public int bests             = 0;
    
    public String memo     = "memo";
    
    public String greeting = "greeting";

    @Override
    public void parseJsonObject(JSONObject json) {
        super.parseJsonObject(json);
        if (null != json) {
            // Each missing key falls back to the same default the field starts with, so parsing a
            // sparse object resets the absent fields.
            uid      = json.optString(UID, "uid");
            year     = json.optInt(YEAR, DEFAULT_YEAR);
            gender   = json.optInt(GENDER, DEFAULT_GENDER);
            nickname = json.optString(NICKNAME, "nickname");

            profiles = json.optString(PROFILES, "profiles");

            gcmid    = json.optString(GCMID, "gcmid");
            
            articles = json.optInt(ARTICLES, 0);
            advices  = json.optInt(ADVICES, 0);
            bests    = json.optInt(BESTS, 0);
            
            memo     = json.optString(MEMO, "memo");
            
            greeting = json.optString(GREETING, "greeting");
        }
    }
    
    @Override
    public JSONObject encodeJsonObject() {
        // Starts from the base object, so the result also carries status and timestamp.
        JSONObject json = super.encodeJsonObject();
        try {
            json.put(UID, uid);
            json.put(YEAR, year);
            json.put(GENDER, gender);
            json.put(NICKNAME, nickname);

            json.put(PROFILES, profiles);

            json.put(GCMID, gcmid);

            json.put(ARTICLES, articles);
            json.put(ADVICES, advices);
            json.put(BESTS, bests);
            
            json.put(MEMO, memo);
            
            json.put(GREETING, greeting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    @Override
    public String toString() {
        return encodeJsonObject().toString();
    }
    
    /*
     * Extra Utilities
     */
    public boolean hasProfile() {
        // Returns false for empty text, text that is not a JSON array, or an empty array; only an
        // array with at least one entry gives true.
        boolean result       = false;
        
        if (!TextUtils.isEmpty(profiles)) {
            try {
                JSONArray array  = new JSONArray(profiles);
                if (array.length() > 0) {
                    result   = true;
                }
            } catch (JSONException e) {
                // Nothing
            }
        }
        
        return result;
    }

    public String profile() {
        // Returns the first array entry. It returns null when the array is empty or the text does
        // not parse.
        String result        = null;
        
        try {
            JSONArray array  = new JSONArray(profiles);
            if (array.length() > 0) {
                result       = array.getString(0);
            }
        } catch (JSONException e) {
            // Nothing
        }
        
        return result;
    }

    public ArrayList<String> profiles() {
        // Returns the entries in array order, or an empty list when profiles does not parse as an
        // array.
        ArrayList<String> result
                             = new ArrayList<String>();
        
        try {
            JSONArray array  = new JSONArray(profiles);
            for (int i = 0, l = array.length(); i < l; i++) {
                String item  = array.getString(i);
                result.add(item);
            }
        } catch (JSONException e) {
            // Nothing
        }
        
        return result;
    }

    public static String getUID(Context context) {
        SharedPreferences sp
                             = PreferenceManager.getDefaultSharedPreferences(context);
        // When no UID is saved yet, the preference lookup returns the default passed in, User.UID,
        // and that marks the first run.
        String uid           = sp.getString(User.UID, User.UID);
        
        if (User.UID == uid) {
            // first run: try to get user email as UID
            Pattern emailPattern    
                             = Patterns.EMAIL_ADDRESS;
            Account[] accounts    
                             = AccountManager.get(context).getAccounts();
            // Each account name shaped like an email overwrites uid, so the last match wins unless
            // a Google-type account matches, which stops the loop. For accounts [other a@x, google
            // b@y, other c@z], the result is b@y.
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    uid      = account.name;
                    if (GOOGLE_ACCOUNT_TYPE.equals(account.type)) 
                        break;
                }
            }
            
            // With no email-shaped account, the UID becomes a random UUID with its dashes removed,
            // 32 hex characters.
            if (User.UID == uid) {
                uid          = UUID.randomUUID().toString().replace("-", "");
            }
            
            // Saves UID
            SharedPreferences.Editor e
                             = sp.edit();
            
            e.putString(UID, uid);
            // commit writes synchronously, so later calls find the saved ID and skip this
            // first-run branch.
            e.commit();
            
            // registers user
            (new RegisterUserTask(context, null)).execute();
        }
        
        return uid;
    }

    public boolean isMale() {
        // Only gender 1 counts as male; every other value, including the default 0, gives false.
        return gender == 1;
    }

    public int age() {
        Calendar cal         = Calendar.getInstance(); 
        // The birth year counts as age 1: a year 24 years before the current one gives 25.
        return cal.get(Calendar.YEAR) - year + 1;
    }
}
