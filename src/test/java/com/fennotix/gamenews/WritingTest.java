/*
 * Checks writing comments and feedback. A signed-in user opens an article, writes a comment in
 * CommentActivity and sends it, and the stub server records it. Once the result returns to the
 * article, the count and the first list page show the comment. Empty or failed comments keep the
 * screen and its text. Feedback needs both a message and a contact before it is sent and the
 * screen closes.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotix.gamenews.entity.CommentItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WritingTest extends AppTestBase {

    @Test
    public void sentCommentListsFirstOnTheArticle() throws Exception {
        signIn();
        MainActivity main = MainActivityTest.startLoaded();
        final DetailActivity detail = DetailActivityTest.open(main, "冒险解谜新作评测").get();
        final TextView count = (TextView) detail.findViewById(R.id.action_comment_count);
        // The article's count starts at 0, so a later 1 can only come from the new comment.
        waitFor(() -> "0".equals(count.getText().toString()));
        detail.findViewById(R.id.action_write).performClick();
        // The write button starts CommentActivity, and its intent is reused to build that screen
        // with the same extras.
        Intent write = shadowOf(detail).getNextStartedActivity();
        final CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
        assertEquals("写评论", ((TextView) comment.findViewById(R.id.back)).getText().toString());
        ((EditText) comment.findViewById(R.id.edit_comment)).setText("好文章");
        comment.findViewById(R.id.text_send).performClick();
        waitFor(comment::isFinishing);
        // Result code 1 is what the article screen gets back after a comment is sent.
        assertEquals(1, shadowOf(comment).getResultCode());
        // The server records the signed-in user's nickname with the comment.
        assertTrue(serverFile("comments.jsonl").contains("\"user_name\":\"Local player\""));

        // The two screens were built separately, so the comment screen's result is passed to the
        // article by hand.
        shadowOf(detail).receiveResult(write, shadowOf(comment).getResultCode(), null);
        waitFor(() -> "1".equals(count.getText().toString()) && DetailActivityTest.comments(detail, 0).getCount() == 1);
        assertEquals("好文章", ((CommentItem) DetailActivityTest.comments(detail, 0).getItem(0)).getContent());
    }

    @Test
    public void emptyOrFailedCommentsStay() throws Exception {
        signIn();
        // The screen is built directly with a news id extra instead of being opened from an
        // article.
        Intent write = new Intent().putExtra("newsid", 111L);
        final CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
        comment.findViewById(R.id.text_send).performClick();
        // An empty comment is refused with a toast.
        assertEquals(comment.getString(R.string.comment_info_empty), ShadowToast.getTextOfLatestToast());

        // With the server stopped, the next send fails.
        stopServer();
        ((EditText) comment.findViewById(R.id.edit_comment)).setText("好文章");
        comment.findViewById(R.id.text_send).performClick();
        waitFor(() -> comment.getString(R.string.comment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(comment.isFinishing());
        assertEquals("好文章", ((EditText) comment.findViewById(R.id.edit_comment)).getText().toString());
        // Neither attempt reached the server's comment log.
        assertEquals("", serverFile("comments.jsonl"));
    }

    @Test
    public void feedbackNeedsBothFieldsAndClosesWhenSent() throws Exception {
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.back)).getText().toString());
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("加个夜间模式");
        feedback.findViewById(R.id.text_send).performClick();
        // Without a contact the form is refused with a toast whose text begins with a space.
        assertEquals(" 联系方式不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.edit_contact)).setText("player@mail.example");
        feedback.findViewById(R.id.text_send).performClick();
        waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // The server receives the contact and the message together as one JSON object.
        assertTrue(serverFile("feedback.jsonl").contains("{\"contact\":\"player@mail.example\",\"message\":\"加个夜间模式\"}"));
    }
}
