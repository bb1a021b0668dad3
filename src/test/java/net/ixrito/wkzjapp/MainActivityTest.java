/*
 * Robolectric tests of MainActivity and the update flow it starts, with the Site rule serving the
 * files each test puts. They check that the site's mobile page loads behind a splash dialog that
 * is hidden after 6000 ms, and that no active network gives a close-only dialog and no web view.
 * They also check that back needs a second press within 800 ms to exit, and that a newer
 * version.xml leads through the notice and download dialogs to an installer intent for the saved
 * APK. An equal, broken or absent file shows no dialog.
 */
package net.ixrito.wkzjapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Path of version.xml under the Site folder, where the update check looks.
     */
    static final String VERSION_XML = "static/mobile/apk/version.xml";

    @Rule
    public final Site site = new Site();

    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        // Cordova's splash screen only shows again once its activity is destroyed.
        controller.pause().stop().destroy();
    }

    /**
     * The name wkzjapp makes the saved file wkzjapp.apk, and the url points back into the Site
     * folder.
     */
    static String version(int version) {
        return "<update><version>" + version + "</version><name>wkzjapp</name>"
                + "<url>https://www.liveclass.example/static/mobile/apk/wkzjapp.apk</url></update>";
    }

    @Test
    public void loadsTheSiteBehindTheSplashScreenForAtMost6000ms() {
        MainActivity activity = start();

        WebView appView = activity.findViewById(100);
        assertEquals("https://www.liveclass.example/mobile?from=client_android",
                shadowOf(appView).getLastLoadedUrl());
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(R.drawable.splashscreen, shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());

        // Advances the main looper's clock by 6000 ms so the delayed hiding of the splash runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertFalse(splash.isShowing());
    }

    @Test
    public void withoutANetworkADialogOffersToClose() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the activity treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("网络连接不可用，请连接网络后再打开应用。", shadowOf(dialog).getMessage());
        assertEquals("关闭", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Offline, no web view with id 100 is built.
        assertNull(activity.findViewById(100));
    }

    @Test
    public void backToastsFirstAndOnlyASecondPressWithin800msExits() {
        MainActivity activity = start();

        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // firstTime holds the time of the first press.
        assertTrue(activity.firstTime > 0);

        // A second press more than 800 ms later only shows the hint again; within 800 ms it
        // calls System.exit, which a test can't survive.
        activity.firstTime -= 801;
        activity.onBackPressed();
        assertEquals(2, shadowOf(activity.getApplication()).getShownToasts().size());
    }

    @Test
    public void aNewerVersionIsDownloadedIntoBoilerAndHandedToTheInstaller() throws Exception {
        site.put(VERSION_XML, version(2));
        // 50000 seeded random bytes take at least 49 reads of at most 1024 bytes, so the progress
        // path runs many times.
        byte[] apk = new byte[50000];
        new Random(7).nextBytes(apk);
        site.put("static/mobile/apk/wkzjapp.apk", apk);
        start();

        // Waits for CHECK_NEWER to reach the handler and show the notice.
        assertTrue(Site.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(notice).getTitle());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any main-looper work the click left queued before the download dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在更新", shadowOf(download).getTitle());
        // The download dialog closes on DOWNLOAD_FINISH, just before the installer starts.
        assertTrue(Site.waitFor(() -> !download.isShowing()));
        // boiler under external storage is the save path the activity passes to Update.
        File saved = new File(Environment.getExternalStorageDirectory(), "boiler/wkzjapp.apk");
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(saved), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void noDialogForTheSameVersionABrokenFileOrNoFile() throws Exception {
        // Version 1 is taken as the installed one; the second body breaks off inside the version
        // tag; null deletes the file.
        for (String body : new String[] {version(1), "<update><version>two", null}) {
            if (body != null) {
                site.put(VERSION_XML, body);
            } else {
                new File(site.getRoot(), VERSION_XML).delete();
            }
            // The first round has no activity yet.
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            // With no new dialog the latest stays the same object, so comparing it shows that none
            // appeared.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            start();
            // There is nothing to wait for when no dialog should come, so the check thread just
            // gets a second.
            Site.settle();
            assertEquals(body, before, ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
