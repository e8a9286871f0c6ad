/*
 * All of the work is in one test. Each tab's intent is checked against the expected class before
 * that screen is built, so a wrong tab target fails before anything is drawn. The two menu checks
 * read the started-activity queue in click order. Drawing relies on the class's native graphics
 * mode, which makes the saved picture hold real pixels.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.dialogues.PasswordChangeDialogue;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start runner: starts RootActivity as the launcher would and does the tab host's part that
 * Robolectric leaves out: it builds each tab's screen from the tab's intent with RootActivity as its
 * parent, puts the tab indicators in the tab strip and the chosen screen (-Dtab=N) in the tab
 * content, and saves a picture of the whole to target/root-activity.png. Its menu opens mobile money
 * and the password change.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RootActivityTest {

    @Test
    public void startsWithItsThreeTabScreens() throws Exception {
        // setup() runs create, start, resume and visible, so the tab host and its tag-to-spec
        // table exist before the loop reads them.
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        TabHost tabHost = root.getTabHost();
        String[] tags = {"calllog", "phonebook", "messages"};
        Class<?>[] screens = {CallLogActivity.class, PhoneBookContainerActivity.class, IMSFragmentActivity.class};
        // Reads the system property "tab". For example, -Dtab=2 shows the messages screen; when
        // the property is absent or not a number, the value is 0, the call log.
        int shown = Integer.getInteger("tab", 0);
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tags[i]);
            Intent intent = shadowOf(spec).getContentAsIntent();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // asSubclass turns the Class<?> from the array into an Activity class, which
            // buildActivity needs; it throws at once if the entry is not an activity.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent);
            // The parent is set before create() so the screen already sees RootActivity as its
            // parent during onCreate.
            shadowOf(controller.get()).setParent(root);
            Activity screen = controller.create().start().postCreate(null).resume().get();
            assertSame(root, screen.getParent());
            // A view that already has a parent throws when it is added to another, so the
            // indicator is first detached from its current parent.
            View indicator = shadowOf(spec).getIndicatorAsView();
            ((ViewGroup) indicator.getParent()).removeView(indicator);
            tabHost.getTabWidget().addView(indicator);
            // Only the chosen screen's decor view goes into the tab content, so the picture shows
            // a single screen; the others are created but not attached.
            if (i == shown) {
                tabHost.setCurrentTab(i);
                shadowOf(root).setCurrentActivity(screen);
                ((ViewGroup) root.findViewById(android.R.id.tabcontent)).addView(screen.getWindow().getDecorView());
            }
        }
        // Runs after every indicator is in the strip, so the selected indicator matches the shown
        // screen.
        tabHost.getTabWidget().setCurrentTab(shown);
        // getNextStartedActivity removes the entry it returns, so each assertion checks exactly
        // the activity started by the click just before it.
        shadowOf(root).clickMenuItem(R.id.menu_mobile_money);
        assertEquals(MoneyTransferActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        shadowOf(root).clickMenuItem(R.id.menu_change_password);
        assertEquals(PasswordChangeDialogue.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        View view = root.getWindow().getDecorView();
        // Measuring and laying out at exactly 480 by 800 matches the bitmap size, so the whole
        // decor view fills the picture with no blank edges.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist there;
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/root-activity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
