/*
 * Drives the profile, phone-change, notification-settings and help screens with Robolectric, and
 * checks what each one shows, stores or starts. Every test starts from the state `setUp` builds: a
 * reset database, a signed-in family user and English as the language. Screens are built with
 * `Robolectric.buildActivity` and driven through clicks and dialog picks. Results are read back
 * from views, from SharedPreferences files, from database paths and from the next started Intent.
 * Intents captured in one step are often fed into the next screen, so a flow can be followed
 * across activities.
 */
package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.lorbefen.layers.model.DataHolder;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Profile and language, phone change, notification settings, help; user u1. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        // The database is reset before signing in, so data left by an earlier test does not reach
        // this one.
        FirebaseDatabase.reset();
        ListsTest.signedInToFamily();
        // The language is set to "en" before each test because the profile test expects "English"
        // on the language button first.
        DataHolder.setLangCode("en");
        app = RuntimeEnvironment.getApplication();
    }


    /**
     * Returns the text of the view with id `id`, cast to `TextView`; a view of another type makes
     * the cast throw.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks row `item` of the list in the most recently shown `AlertDialog`, passing the row
     * index as both position and id, then calls `Launcher.run(200)`.
     */
    private static void pickInLatestDialog(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        Launcher.run(200);
    }

    @Test
    public void profileShowsUserAndKeepsChosenLanguage() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Ann Martin", text(activity, R.id.name_et));
        assertEquals("+33611111111", text(activity, R.id.phone_tv));
        assertEquals("ann@example.com", text(activity, R.id.email_et));
        assertEquals("English", text(activity, R.id.language_button));

        activity.findViewById(R.id.language_button).performClick();
        Launcher.run(300);
        // Row 2 of the language dialog is expected to be French: the next asserts read "Français"
        // on the button and "fr" in storage.
        pickInLatestDialog(2);
        assertEquals("Français", text(activity, R.id.language_button));
        // The choice is stored in the "langCode" preferences file under key "langCode_". A null
        // default makes the assert fail if nothing was written.
        assertEquals("fr", app.getSharedPreferences("langCode", Context.MODE_PRIVATE).getString("langCode_", null));
        assertEquals("fr", DataHolder.getLangCode());
        // A new ProfileActivity still shows "Français", so the button's label comes from the
        // stored choice and not from the first screen's state.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Français", text(again, R.id.language_button));

        activity.findViewById(R.id.phone_tv).performClick();
        assertEquals("com.lorbefen.layers.PhoneEditVerification", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void phoneChangeIsVerifiedThenSavedAndAppRestarts() {
        PhoneEditVerification edit = Robolectric.buildActivity(PhoneEditVerification.class).setup().get();
        Spinner ccp = edit.findViewById(R.id.ccp);
        // There is no break, so if several entries contain "(DE) +49" the last one stays selected.
        for (int i = 0; i < ccp.getCount(); i++) {
            if (ccp.getItemAtPosition(i).toString().contains("(DE) +49")) ccp.setSelection(i);
        }
        Launcher.run(300);
        ((EditText) edit.findViewById(R.id.editTextPhone)).setText("15112345678");
        edit.findViewById(R.id.buttonContinue).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        // The country prefix "+49" and the typed "15112345678" are joined into "+4915112345678".
        assertEquals("+4915112345678", next.getStringExtra("phonenumber"));

        // A wrong code is refused: the screen closes and the number stays.
        Activity verify = Robolectric.buildActivity(VerifyPhoneEditActivity.class, next).setup().get();
        Launcher.run(300);
        // The code is chosen to differ from the last sent SMS code: "111111" if that code is
        // "000000", otherwise "000000". The entered code therefore never matches.
        String wrong = "000000".equals(PhoneAuthProvider.getLastSmsCode()) ? "111111" : "000000";
        ((EditText) verify.findViewById(R.id.editTextCode)).setText(wrong);
        verify.findViewById(R.id.buttonNext).performClick();
        Launcher.run(300);
        assertTrue(verify.isFinishing());
        assertEquals("+33611111111", ListsTest.read("Users/u1/phonenumber"));

        // A second screen is built from the same `next` Intent, because the first one finished
        // after the refused code.
        verify = Robolectric.buildActivity(VerifyPhoneEditActivity.class, next).setup().get();
        Launcher.run(300);
        ((EditText) verify.findViewById(R.id.editTextCode)).setText(PhoneAuthProvider.getLastSmsCode());
        verify.findViewById(R.id.buttonNext).performClick();
        Launcher.run(300);
        assertEquals("+4915112345678", ListsTest.read("Users/u1/phonenumber"));
        Intent restart = shadowOf(verify).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must equal exactly CLEAR_TASK plus NEW_TASK; any extra flag would fail this
        // comparison.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
    }

    @Test
    public void notificationSettingsAreSavedWhereThePushReaderLooks() {
        NotifSettActivity activity = Robolectric.buildActivity(NotifSettActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.lvExp);
        // The list is measured and laid out at a fixed 1080×3000 so that `getChildAt` returns row
        // views. An unlaid-out list has no children to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);

        // Messaging (group 1): tone, then vibration "Short", then switched off.
        int tone = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        list.performItemClick(list.getChildAt(tone), tone, 0);
        Launcher.run(300);
        pickInLatestDialog(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(200);
        assertEquals("content://settings/system/ringtone",
                app.getSharedPreferences("mNotifUri", Context.MODE_PRIVATE).getString("mNotifUri_", null));

        // The vibration row sits directly below the tone row. Picking row 2 stores 2 in
        // "mss"/"mss_".
        list.performItemClick(list.getChildAt(tone + 1), tone + 1, 1);
        pickInLatestDialog(2);
        assertEquals(2, app.getSharedPreferences("mss", Context.MODE_PRIVATE).getInt("mss_", -1));

        View messaging = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)));
        assertEquals("Messaging", ((TextView) messaging.findViewById(R.id.groupHeader)).getText().toString());
        ((Switch) messaging.findViewById(R.id.groupSwitch)).performClick();
        // The default `true` makes the assert fail unless `false` was actually written.
        assertEquals(false, app.getSharedPreferences("messNotif", Context.MODE_PRIVATE).getBoolean("messNotifBool_", true));
        // Switching Messaging off collapses group 1, while group 2 stays expanded.
        assertTrue(!list.isGroupExpanded(1) && list.isGroupExpanded(2));

        // To-do-list (group 3): its tone is kept for its pushes and shown again.
        for (int pick : new int[]{1, -1}) {
            NotifSettActivity screen = Robolectric.buildActivity(NotifSettActivity.class).setup().get();
            list = screen.findViewById(R.id.lvExp);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 3000);
            tone = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0));
            list.performItemClick(list.getChildAt(tone), tone, 0);
            Launcher.run(300);
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            if (pick < 0) {
                assertEquals(1, picker.getListView().getCheckedItemPosition());
                break;
            }
            pickInLatestDialog(pick);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Launcher.run(200);
        }
        assertEquals("content://settings/system/ringtone",
                app.getSharedPreferences("tNotifUri", Context.MODE_PRIVATE).getString("tNotifUri_", null));
    }

    @Test
    public void helpOpensHowToUseAndPrivacyPolicy() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView rv = help.findViewById(R.id.helpRv);
        // `measure(0, 0)` passes UNSPECIFIED specs with size 0. `layout` then creates the row
        // views so rows 0 and 1 can be clicked.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(0).performClick();
        Intent howTo = shadowOf(help).getNextStartedActivity();
        assertEquals(HowToUse.class.getName(), howTo.getComponent().getClassName());
        rv.getChildAt(1).performClick();
        Intent pp = shadowOf(help).getNextStartedActivity();
        assertEquals(PPWebViewActivity.class.getName(), pp.getComponent().getClassName());

        Activity howToUse = Robolectric.buildActivity(HowToUse.class, howTo).setup().get();
        assertTrue(text(howToUse, R.id.howToUseTV).contains("current group"));

        Activity page = Robolectric.buildActivity(PPWebViewActivity.class, pp).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.ppwv)).getLastLoadedUrl();
        assertEquals("file:///android_asset/layerspp.html", url);
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The `\A` delimiter makes Scanner return the whole stream as a single token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>Privacy policy</h1>"));
        }
    }
}
