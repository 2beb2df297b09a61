/*
 * Collects a feedback text and a contact from two input fields, checks that both are filled in,
 * and sends them to the server from an AsyncTask. The send button runs feedbackMessage, which
 * either starts FeedbackTask or shows a toast naming what is missing. The task reports the result
 * in a toast and closes the screen only on success. finish is overridden so every close, whether
 * from the back text or after a successful send, uses the same slide-out animation.
 */
package com.fennotix.gamenews;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotix.gamenews.protocol.Communication;

public class FeedbackActivity extends BaseActivity {
    public static final String TAG = FeedbackActivity.class.getSimpleName();

    private TextView backText;
    private TextView sendText;
    private EditText infoEdit;
    private EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_feedback);

        backText = (TextView) findViewById(R.id.back);
        sendText = (TextView) findViewById(R.id.text_send);
        infoEdit = (EditText) findViewById(R.id.edit_feedback);
        contactEdit = (EditText) findViewById(R.id.edit_contact);

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackMessage();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // 改变关闭效果
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void feedbackMessage() {
        String info = infoEdit.getText().toString();
        String contact = contactEdit.getText().toString();

        // The task starts only when both fields are non-empty; TextUtils.isEmpty treats null and
        // an empty string alike.
        if (!TextUtils.isEmpty(info) && !TextUtils.isEmpty(contact)) {
            new FeedbackTask().execute(info, contact);
        } else {
            // The tip is built in pieces. With both fields empty it reads the info-empty text,
            // then the empty_cat and contact-empty texts, then the friend_end text, which is
            // appended in every case.
            String tips = "";
            if (TextUtils.isEmpty(info)) {
                String empty_txt = getResources().getString(R.string.feedback_info_empty);
                tips += empty_txt;
            }
            if (TextUtils.isEmpty(contact)) {
                String empty_cat = getResources().getString(R.string.feedback_empty_cat);
                tips += empty_cat;

                String contact_empty = getResources().getString(R.string.feedback_contact_empty);
                tips += contact_empty;
            }
            String friend_end = getResources().getString(R.string.feedback_empty_friend_end);
            tips += friend_end;
            Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
        }
    }

    class FeedbackTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Parameters arrive in the order they were passed to execute: feedback text first,
            // contact second.
            String info = params[0];
            String contact = params[1];
            boolean isSuccess = Communication
                    .feedbackInfoToServer("http://v0.news.api.gamenews.example/game_news/feedback/", info, contact);

            return Boolean.valueOf(isSuccess);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // onPostExecute runs on the UI thread, and the isFinishing check skips both the toast
            // and finish when the screen is already closing.
            if (!isFinishing()) {
                int strId = 0;
                if (result) {
                    strId = R.string.feedback_success;
                    Toast.makeText(FeedbackActivity.this, strId, Toast.LENGTH_LONG).show();
                    FeedbackActivity.this.finish();
                } else {
                    strId = R.string.feedback_failed;
                    Toast.makeText(FeedbackActivity.this, strId, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
