/*
 * Lets the user write a comment on one news item and post it to the server off the main thread.
 * The news id comes from the launching intent's "newsid" extra and is kept across recreation
 * through the saved state under the same key. The send button reads the text, disables itself and
 * starts a CommentTask. The task's result sets the activity result code, then either closes the
 * screen or re-enables the button.
 */
package com.fennotix.gamenews;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotix.gamenews.protocol.Communication;

public class CommentActivity extends BaseActivity {

	public static final String TAG = CommentActivity.class.getSimpleName();

	private TextView backText;
	private TextView sendText;
	private EditText infoEdit;
	/**
	 * Target of the comment; its key "newsid" is shared by the intent extra and the saved state.
	 */
	private long newsId;

	// Result code: STATUS_FAILED or, once the comment is sent, STATUS_SUCCESS
	private int status = STATUS_FAILED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment_writing);

		// A recreated activity takes the id from its saved state rather than the intent extras.
		if (savedInstanceState != null) {
			newsId = savedInstanceState.getLong("newsid");
		} else {
			newsId = getIntent().getExtras().getLong("newsid");
		}

		backText = (TextView) findViewById(R.id.back);
		sendText = (TextView) findViewById(R.id.text_send);
		infoEdit = (EditText) findViewById(R.id.edit_comment);

		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("newsid", newsId);
	}

	@Override
	public void finish() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
			Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before leaving so it does not stay over the previous screen.
		boolean isOpen = imm.isActive();
		if(isOpen){
            imm.hideSoftInputFromWindow(infoEdit.getWindowToken(),0);
        }
		super.finish();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}

	private void sendComment() {
		String info = infoEdit.getText().toString();
		if (!TextUtils.isEmpty(info)) {
			// One send at a time: the button comes back only after a failed send.
			sendText.setEnabled(false);
			// Both values travel as strings because the task's parameter type is String.
			new CommentTask().execute(Long.toString(newsId), info);
		} else {
			Toast.makeText(this, R.string.comment_info_empty, Toast.LENGTH_LONG)
					.show();
		}
	}

	class CommentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String newsIdStr = params[0];
			String info = params[1];

			// Runs on a background thread; the id string is parsed back to the long it was built
			// from.
			return Communication.sendCommentToServer(Long.parseLong(newsIdStr), info);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A result arriving after the screen started closing changes nothing.
			if (!isFinishing()) {
				int strId = 0;
				if (result) {
					CommentActivity.this.status = STATUS_SUCCESS;
					strId = R.string.comment_success;
					// The status value itself is the result code, so DetailActivity's
					// onActivityResult compares it with STATUS_SUCCESS.
					CommentActivity.this.setResult(status);
					Toast.makeText(CommentActivity.this, strId,
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					CommentActivity.this.status = STATUS_FAILED;
					sendText.setEnabled(true);
					strId = R.string.comment_failed;
					CommentActivity.this.setResult(status);
					Toast.makeText(CommentActivity.this, strId,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
