/*
 * Tests the help centre and the about page: a question type expands into its questions, a question
 * opens a web page, the about text is loaded, and a server error is shown as a toast. The web
 * pages are checked only through the extras of the intent that starts CommonWebActivity.
 */
package com.elritix.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.common.CommonWebActivity;
import com.elritix.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Help centre, about us. */
public class HelpAboutTest extends AppTestBase {

    @Test
    public void helpCentreExpandsTypeAndOpensAnswer() throws InterruptedException {
        // One question type with one question, whose answerContent is a URL rather than text.
        BackendStub.answer("community/sysquestionsfrequently/listHelpCenter",
                "[{\"questionsTypeName\":\"账户\",\"frequentlyEntityList\":[{\"questionsTitle\":\"如何注册\",\"answerContent\":\"http://a/1\"}]}]");
        HelpCentreActivity a = Robolectric.buildActivity(HelpCentreActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_problem);
        assertTrue(idleUntil(() -> rv.getChildCount() == 1));
        TextView type = rv.findViewById(R.id.tv_type_name);
        assertEquals("账户", type.getText().toString());
        ListView questions = rv.findViewById(R.id.list_problem);
        // Question lists start collapsed.
        assertEquals(View.GONE, questions.getVisibility());
        tap(type);
        // The looper is run for 100 ms after the tap so posted work can finish before the
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView shown = rv.findViewById(R.id.list_problem);
        assertEquals(View.VISIBLE, shown.getVisibility());
        tapItem(shown, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        // The answer URL is passed on unchanged as web_url, and the page title is fixed to 问题详情.
        assertEquals("http://a/1", next.getStringExtra("web_url"));
        assertEquals("问题详情", next.getStringExtra("name"));
    }

    @Test
    public void aboutShowsTextAndOpensAgreement() {
        // The answer body is a JSON string, and it is shown without its quotes.
        BackendStub.answer("sysPersonalCenter/aboutUs", "\"我们是谁\"");
        AboutAppActivity a = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        TextView about = a.findViewById(R.id.tv_about_us);
        assertTrue(idleUntil(() -> about.getText().toString().equals("我们是谁")));
        tap(a.findViewById(R.id.tv_xieyi));
        assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("about:blank", next.getStringExtra("web_url"));
        // The agreement link sends type "1" to getRegistrationAgreement before the web page opens.
        assertEquals("1", BackendStub.last("community/appuserinfo/getRegistrationAgreement").fields.get("type"));
    }

    @Test
    public void serverErrorShowsItsMessage() {
        // A non-default code with a message makes the page show that message as a toast.
        BackendStub.answer("sysPersonalCenter/aboutUs", 1, "服务繁忙", "null");
        Robolectric.buildActivity(AboutAppActivity.class).setup();
        assertTrue(idleUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast())));
    }
}
