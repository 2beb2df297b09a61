package com.fennotix.gamenews;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fennotix.common.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the server stand-in with its sample data, then the app as Android starts it
 * (the application class, then the manifest's launcher activity); prints what the main screen
 * shows once its lists have loaded. Run it with: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(
                launch.getComponent().getClassName());
        final MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        final HorizontalListView bar = (HorizontalListView) main.findViewById(R.id.list_view_category);
        waitFor(() -> bar.getChildCount() > 0 && !MainActivityTest.shownTitles(main).isEmpty());
        List<String> categories = new ArrayList<String>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView label = (TextView) bar.getChildAt(i);
            categories.add(label.isSelected() ? "[" + label.getText() + "]" : label.getText().toString());
        }
        System.out.println("== " + ((TextView) main.findViewById(R.id.text_current_date)).getText() + " "
                + ((TextView) main.findViewById(R.id.text_current_week)).getText());
        System.out.println("== categories: " + String.join(" ", categories));
        for (String title : MainActivityTest.shownTitles(main)) {
            System.out.println("== " + title);
        }
        assertFalse(categories.isEmpty());
    }
}
