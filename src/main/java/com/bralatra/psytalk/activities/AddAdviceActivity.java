/*
 * Screen for writing a new advice or editing an existing one. onCreate fills three models from
 * optional JSON extras: "article", "advice" and "parent". Only the advice model prefills the form.
 * onSubmit validates the text, builds the status bits, and starts AddAdviceTask or EditAdviceTask
 * depending on whether the advice model is valid. Each task's handler finishes the screen with
 * RESULT_OK on success, or re-enables the submit button so the user can retry.
 */
package com.bralatra.psytalk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import apps.dotone.library.Callback;
import apps.dotone.library.TaskResult;

import com.bralatra.psytalk.Advice;
import com.bralatra.psytalk.Article;
import com.bralatra.psytalk.PsyTalk;
import com.bralatra.psytalk.R;
import com.bralatra.psytalk.tasks.AddAdviceTask;
import com.bralatra.psytalk.tasks.EditAdviceTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAdviceActivity extends Activity {
    private Button mSubmit;

    /**
     * The models start as default instances and stay that way for any missing extra. onSubmit's
     * add-or-edit choice follows mAdvice.isValid().
     */
    private Article mArticle         = new Article();
    private Advice mAdvice           = new Advice();
    private Advice mParent           = new Advice();
    private EditText mContent        = null;
    private CheckBox mSecret         = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addadvice);

        mContent     = (EditText)findViewById(R.id.content);      
        mSecret      = (CheckBox)findViewById(R.id.secret);

        Bundle b = getIntent().getExtras();
        
        // Each extra is parsed on its own. Malformed JSON is logged and leaves that model as
        // constructed.
        if (null != b && b.containsKey("article")) {
            try {
                mArticle.parseJsonObject(new JSONObject(b.getString("article")));
                displayArticle();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } 
        
        if (null != b && b.containsKey("advice")) {
            try {
                mAdvice.parseJsonObject(new JSONObject(b.getString("advice")));
                displayAdvice();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } 
        
        if (null != b && b.containsKey("parent")) {
            try {
                mParent.parseJsonObject(new JSONObject(b.getString("parent")));
                displayParent();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mSubmit      = (Button)findViewById(R.id.submit);
    }

    public void onSubmit(View view) {
        // Disabling first blocks repeated taps. Every early return below re-enables the button,
        // and so does each handler on failure.
        mSubmit.setEnabled(false);
        
        String content 
                     = mContent.getEditableText().toString();
        boolean secret
                     = mSecret.isChecked();

        // Status starts with no flags; ticking the secret box adds 0x4000.
        int status   = PsyTalk.DEFAULT_STATUS;
        
        if (secret)    status |= PsyTalk.STATUS_SECRET;
        
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this,
                    R.string.error_need_advice, Toast.LENGTH_SHORT).show();
            mSubmit.setEnabled(true);
            return;
        }
        
        // Checks permission
        if (mArticle.isDisallowSecretAdvice() && secret) {
            Toast.makeText(this,
                    R.string.error_secret_advice_not_allowed,
                    Toast.LENGTH_SHORT).show();
            mSubmit.setEnabled(true);
            return;
        }
        
        if (!mAdvice.isValid()) {
            // The add path sends, as strings: the article id, the parent's parentid, the text and
            // the status.
            new AddAdviceTask(this, new AddAdviceHandler()).execute(
                    Integer.toString(mArticle.articleid),
                    Integer.toString(mParent.parentid),
                    content,
                    Integer.toString(status)
                    );
        } else {
            // The edit path sends only the advice id, the text and the status; article and parent
            // are not included.
            new EditAdviceTask(this, new EditAdviceHandler()).execute(
                    Integer.toString(mAdvice.adviceid),
                    content,
                    Integer.toString(status)
                    );
        }
    }

    /**
     * displayArticle and displayParent do nothing, so those two extras only supply ids and options
     * to onSubmit.
     */
    private void displayArticle() {
    }
    
    private void displayParent() {
    }

    private void displayAdvice() {
        // Prefills the form, so editing starts from the advice's current text and secret flag.
        mContent.setText(mAdvice.content);
        mSecret.setChecked(mAdvice.isSecret());
    }

    /**
     * Handles the result of the add advice task
     */
    private class AddAdviceHandler implements Callback {

        @Override
        public void onResult(TaskResult result) {
            // Success returns RESULT_OK to the caller and closes the screen; any other status
            // keeps the screen open for a retry.
            if (TaskResult.ERR_NONE == result.status) {
                AddAdviceActivity.this.setResult(RESULT_OK);
                AddAdviceActivity.this.finish();
            } else {
                mSubmit.setEnabled(true);
            }
        }
    }

    /**
     * Handles the result of the edit advice task
     */
    private class EditAdviceHandler implements Callback {

        @Override
        public void onResult(TaskResult result) {
            if (TaskResult.ERR_NONE == result.status) {
                AddAdviceActivity.this.setResult(RESULT_OK);
                AddAdviceActivity.this.finish();
            } else {
                mSubmit.setEnabled(true);
            }
        }
    }
}
