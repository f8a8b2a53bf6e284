/*
 * Drives the SDK the way a game would, under Robolectric: play() builds UnityGameActivity and
 * sends each non-blank line of the file named by the "messages" system property to
 * mApi.OnGameMessageReturn, printing what comes back. After each message, settle() keeps idling
 * the main looper while report() prints whatever is new. That includes Unity messages, toasts,
 * dialogs, help-desk shows and started screens. show() acts as the player and the store for the
 * screens that need an answer. The counters mUnitySent, mToasts and mDialogs and the array
 * mHelpShown hold what was already printed, so each event is reported once.
 */
package com.dormefen.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.dormefen.sdk.abroadlib.SdkTestCase;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.unity3d.player.UnityPlayer;
import com.zalnetia.sdk.anyApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Unity game's part: a game activity that starts the SDK bridge and sends it each line
 * of the messages file, printing what the player and the game get back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityExample extends SdkTestCase {


    /** The Unity game's activity: it starts the bridge and forwards what the bridge asks for. */
    public static class UnityGameActivity extends Activity {
        /**
         * One api object per activity; play() reaches it through mGame.mApi, so messages and
         * lifecycle callbacks reach the same instance.
         */
        final anyApi mApi = new anyApi();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs after super.onCreate, so the activity is fully created when the api receives
            // it.
            mApi.Init(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // show() calls this with the purchase screen's answer, which is how the result gets
            // from the screen to mApi.
            mApi.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results go only to mApi; show() calls this directly with all-granted results after a
            // permission request.
            mApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        protected void onDestroy() {
            // mApi is torn down before the activity's own onDestroy runs.
            mApi.onDestroy();
            super.onDestroy();
        }
    }

    private UnityGameActivity mGame;
    /**
     * Toasts already printed; report() compares it with ShadowToast.shownToastCount().
     */
    private int mToasts;
    /**
     * Index of the next shown dialog to print; it persists across report() calls.
     */
    private int mDialogs;
    /**
     * Size of UnityPlayer.sent already seen.
     */
    private int mUnitySent;
    /**
     * Compared by reference, so only a new array from getLastShown counts as a new show.
     */
    private String[] mHelpShown;

    @Test
    public void play() throws Exception {
        // setup() drives create, start and resume, so mApi.Init has run before the first message
        // is sent.
        ActivityController<UnityGameActivity> controller = Robolectric.buildActivity(UnityGameActivity.class).setup();
        mGame = controller.get();
        // The "messages" property must be set; Paths.get rejects a null path.
        for (String message : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            if (message.trim().isEmpty()) {
                continue;
            }
            System.out.println();
            System.out.println("game sends: " + message);
            // The answer may be null; it is printed bare, and non-null answers are quoted, so null
            // and "" stay distinguishable.
            String answer = mGame.mApi.OnGameMessageReturn(mGame, message);
            System.out.println("  returns: " + (answer == null ? "null" : "\"" + answer + "\""));
            // Settling after each message prints every effect under the message that caused it.
            settle();
        }
        System.out.println();
        System.out.println("game closes");
        // Destroying the controller reaches onDestroy and so mApi.onDestroy.
        controller.pause().stop().destroy();
    }

    /** Runs the main looper until nothing new has happened for a second. */
    private void settle() throws Exception {
        // Each event resets the window, so if a toast appears at 400 ms, the loop runs on until
        // about 1400 ms.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000) {
            // Runs tasks posted to the main looper, including callbacks that background threads
            // post back.
            ShadowLooper.idleMainLooper();
            if (report()) {
                quietSince = System.currentTimeMillis();
            }
            // The short sleep gives worker threads time to post their results before the next
            // idle.
            Thread.sleep(5);
        }
    }

    /** Prints (and answers as the player) what appeared since the last look; true if anything did. */
    private boolean report() {
        boolean seen = false;
        if (UnityPlayer.sent.size() > mUnitySent) {
            // UnityPlayer prints each message itself.
            mUnitySent = UnityPlayer.sent.size();
            seen = true;
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            seen = true;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Every dialog shown since the last call is printed in order, and mDialogs advances past
        // it.
        for (; mDialogs < dialogs.size(); mDialogs++) {
            Dialog dialog = dialogs.get(mDialogs);
            System.out.println("  dialog: " + (dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getName()));
            seen = true;
        }
        String[] helpShown = ELvaChatServiceSdk.getLastShown();
        if (helpShown != mHelpShown) {
            mHelpShown = helpShown;
            System.out.println("  help desk opens for (userName, userId, serverId, flag): " + Arrays.toString(helpShown));
            seen = true;
        }
        Intent started;
        // getNextStartedActivity removes each intent it returns, so this drains every screen
        // started since the last look.
        while ((started = shadowOf(mGame.getApplication()).getNextStartedActivity()) != null) {
            show(started);
            seen = true;
        }
        return seen;
    }

    /**
     * Shows a screen the SDK opened. The player allows what the permission dialog asks; the Play
     * Store purchase screen is answered by the stand-in.
     */
    private void show(Intent intent) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // The permission screen's intent carries no list itself; the requested permissions and
            // request code come from the activity's last request.
            ShadowActivity.PermissionsRequest asked = shadowOf(mGame).getLastRequestedPermission();
            System.out.println("  screen: permission dialog asks " + Arrays.toString(asked.requestedPermissions) + "; player allows");
            // Granting in the shadow application makes later permission checks see these
            // permissions as held.
            shadowOf(mGame.getApplication()).grantPermissions(asked.requestedPermissions);
            // All zeros: PERMISSION_GRANTED for each permission.
            mGame.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            return;
        }
        if ("com.android.vending.billing.PURCHASE".equals(intent.getAction())) {
            // playStore supplies the result code and data that the purchase screen answers with.
            PlayStoreBillingStandIn.PurchaseScreenResult result = playStore.finishPurchaseScreen();
            // This is the request code passed to startIntentSenderForResult, so the answer reaches
            // the pending purchase request.
            int requestCode = shadowOf(mGame).getLastIntentSenderRequest().requestCode;
            System.out.println("  screen: Play Store purchase; it answers result " + result.resultCode
                    + " RESPONSE_CODE " + result.data.getIntExtra("RESPONSE_CODE", 0)
                    + " to onActivityResult(" + requestCode + ")");
            mGame.onActivityResult(requestCode, result.resultCode, result.data);
            return;
        }
        // An intent without a component cannot be opened as a class, so it is printed as is.
        if (intent.getComponent() == null) {
            System.out.println("  screen: " + intent);
            return;
        }
        try {
            // If the class named by the component cannot be found, the catch below prints the
            // intent instead.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() creates and resumes the screen, so its layout is inflated and can be read.
            Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
            List<String> texts = new ArrayList<>();
            collectTexts(opened.getWindow().getDecorView(), texts);
            System.out.println("  screen: " + screen.getSimpleName() + " shows " + texts);
        } catch (ClassNotFoundException e) {
            System.out.println("  screen: " + intent);
        }
    }

    /**
     * Walks the view tree depth first in child order, collecting non-empty texts and skipping any
     * subtree that is not VISIBLE.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
