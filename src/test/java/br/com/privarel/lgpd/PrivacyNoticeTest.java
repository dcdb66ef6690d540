/*
 * Tests the privacy notice that MainActivity shows at start. A tap on the link in its description
 * and the know-more button both open UseAndPrivacyActivity, the first with the policy url as its
 * "url" extra and the second with none. Understand dismisses the notice, and it is not shown at
 * the next start. Understand also closes a notice shown by hand before remote config has answered.
 */
package br.com.privarel.lgpd;

import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.view.MotionEvent;
import android.widget.TextView;

import br.com.privarel.lgpd.privacymenu.UseAndPrivacyActivity;
import br.com.privarel.lgpd.util.widget.PrivacyNoticeBottomSheetDialog;

import com.ralmetor.app.AppHost;
import com.ralmetor.app.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyNoticeTest {

    private static final String POLICY_URL = "https://privacy.example/politica-de-privacidade";

    private static PrivacyNoticeBottomSheetDialog notice(MainActivity activity) {
        // The notice is looked up by its class name as tag; null once it has been dismissed or was
        // never shown.
        return (PrivacyNoticeBottomSheetDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(PrivacyNoticeBottomSheetDialog.class.getName());
    }

    @Test
    public void theLinkAndKnowMoreOpenTheUseAndPrivacyScreen() {
        MainActivity activity = AppHost.start().get();
        PrivacyNoticeBottomSheetDialog notice = notice(activity);
        assertTrue(notice.getDialog().isShowing());

        TextView description = notice.requireView().findViewById(R.id.txtDescription);
        Layout layout = description.getLayout();
        // Three characters before the end of the text, inside the link that closes the
        // description.
        int offset = description.getText().length() - 3;
        int line = layout.getLineForOffset(offset);
        // x is the character's horizontal position plus the left padding, y the middle of its line
        // plus the top padding: the reverse of what the movement method subtracts, so the lift
        // maps back to that offset.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                layout.getPrimaryHorizontal(offset) + description.getTotalPaddingLeft(),
                (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + description.getTotalPaddingTop(), 0);
        // The lift goes straight to the description's movement method, with no down event before
        // it.
        description.getMovementMethod().onTouchEvent(description, (Spannable) description.getText(), tap);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UseAndPrivacyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(POLICY_URL, opened.getStringExtra("url"));

        notice.requireView().findViewById(R.id.btnKnowMore).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UseAndPrivacyActivity.class.getName(), opened.getComponent().getClassName());
        // Know more opens the screen with no url, so it shows its own menu first.
        assertNull(opened.getStringExtra("url"));
    }

    @Test
    public void understandClosesTheNoticeForGood() {
        MainActivity activity = AppHost.start().get();
        notice(activity).requireView().findViewById(R.id.btnUnderstand).performClick();
        // The dismissal completes only once the main looper has run.
        AppHost.idle();
        assertNull(notice(activity));

        // A new start shows no notice, so the choice persists across starts.
        assertNull(notice(AppHost.start().get()));
    }

    @Test
    public void understandBeforeTheRemoteConfigAnswersClosesTheNotice() {
        MainActivity activity = AppHost.start().get();
        // A notice shown by hand, pressed at once, before any remote-config answer; after pending
        // transactions and the looper have run it must have no view left.
        PrivacyNoticeBottomSheetDialog notice = new PrivacyNoticeBottomSheetDialog();
        notice.show(activity.getSupportFragmentManager());
        activity.getSupportFragmentManager().executePendingTransactions();
        notice.requireView().findViewById(R.id.btnUnderstand).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        AppHost.idle();
        assertNull(notice.getView());
    }
}
