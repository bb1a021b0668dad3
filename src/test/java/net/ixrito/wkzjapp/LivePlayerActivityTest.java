/*
 * Robolectric tests of LivePlayerActivity run against the HTTPS server of the Site rule, which
 * serves the files put into its temporary folder. Most tests write the live-info JSON at INFO with
 * a chosen STATUS, build the activity from the intent LivePlayerPlugin makes, and wait until the
 * title fills or a toast appears. They then check the overlay texts and thumbnail, the video path,
 * the chat page and cookie, and the player size and full-screen state on phone and large-land
 * screens. They also check back and finish, the chat page's JavaScript calls, the player listeners
 * and the lifecycle.
 */
package net.ixrito.wkzjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {

    /**
     * The activity's info request for live 1001 reads this file, so the liveId in intent() must
     * stay 1001.
     */
    static final String INFO = "mobile/index/ajaxlivestreaminfo/1001";
    static final String URL = "https://www.liveclass.example/live/1001.m3u8";

    @Rule
    public final Site site = new Site();

    private ActivityController<LivePlayerActivity> controller;
    private LivePlayerActivity activity;

    @After
    public void tearDown() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Only STATUS, STARTTIME and THUMLARGE vary; TITLE is what open waits for.
     */
    static String info(String status, String startTime, String thum) {
        return "{\"success\": true, \"data\": {\"LIVEID\": \"1001\", \"TITLE\": \"函数\", \"LIVEDESC\": \"\", \"LIVEURL\": \""
                + URL + "\", \"STATUS\": \"" + status + "\", \"THUMLARGE\": \"" + thum + "\", \"USERNAME\": \"王老师\","
                + " \"STARTTIME\": \"" + startTime + "\", \"GRADEDESC\": \"初二\", \"SUBJECTDESC\": \"数学\"}}";
    }

    /** The intent as LivePlayerPlugin builds it. */
    static Intent intent() {
        Bundle bundle = new Bundle();
        bundle.putString("liveId", "1001");
        bundle.putString("sessionid", "s1");
        return new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class).putExtra("webArgs", bundle);
    }

    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup();
        activity = controller.get();
        // Either a filled title (info read) or a toast (fetch failed) ends the wait; neither
        // within five seconds fails the test.
        assertTrue(Site.waitFor(() -> text(R.id.live_player_info_title).length() > 0 || ShadowToast.shownToastCount() > 0));
    }

    private void open(String status) throws Exception {
        site.put(INFO, info(status, "2026-12-18 19:30:00", "a/splashscreen.jpg"));
        open(intent());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private ShadowVideoView video() {
        return shadowOf((VideoView) activity.findViewById(R.id.video_view));
    }

    private String chatUrl() {
        return shadowOf((WebView) activity.findViewById(R.id.live_chat)).getLastLoadedUrl();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The player's size as a fraction of the screen, and whether the window is full screen. */
    private void assertPlayer(int widthThirds, float heightByWidth, boolean fullScreen) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        View player = activity.findViewById(R.id.live_player_container);
        // A widthThirds of 3 is full width and 2 is two thirds; heightByWidth 0 means full screen
        // height, otherwise a share of the width, so a 360-pixel-wide screen at 9/16 expects 202.
        assertEquals(dm.widthPixels * widthThirds / 3, player.getLayoutParams().width);
        assertEquals(heightByWidth == 0 ? dm.heightPixels : (int) (dm.widthPixels * heightByWidth),
                player.getLayoutParams().height);
        assertEquals(fullScreen, (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(fullScreen ? View.GONE : View.VISIBLE, visibility(R.id.live_chat));
    }

    @Test
    public void theSitesPluginCallOpensTheLiveClass() throws Exception {
        site.put(INFO, info("05", "", "x"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((CordovaWebView) main.get().findViewById(100)).pluginManager.exec("LivePlayer", "play", "LivePlayer1", "[\"1001\",\"s1\"]");
        // Robolectric only records the started intent, so open builds the player activity from it.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();

        open(started);
        assertEquals("https://www.liveclass.example/shared/livestream/mobiledetail/1001", chatUrl());
        // The sessionid from the plugin call must reach the cookie store as PHPSESSID.
        assertEquals("PHPSESSID=s1", CookieManager.getInstance().getCookie("https://www.liveclass.example"));
        assertEquals("函数", text(R.id.live_player_info_title));
    }

    @Test
    public void liveInfoFillsTheOverlayByStatus() throws Exception {
        // Status 05 shows the upcoming text with the start time and plays nothing.
        open("05");
        assertEquals("即将开课 (12-18 19:30)", text(R.id.live_player_info_status));
        assertEquals("王老师", text(R.id.live_player_info_user));
        assertEquals("初二 数学", text(R.id.live_player_info_gradedesc));
        ImageView thum = activity.findViewById(R.id.live_player_thum);
        assertEquals(R.drawable.splashscreen, shadowOf(thum.getDrawable()).getCreatedFromResId());
        assertNull(video().getVideoPath());
        controller.pause().stop().destroy();

        // Any other STARTTIME length is shown as it comes; a thumbnail with no drawable shows none.
        site.put(INFO, info("05", "19:30", "a/cover.jpg"));
        open(intent());
        assertEquals("即将开课 (19:30)", text(R.id.live_player_info_status));
        assertNull(((ImageView) activity.findViewById(R.id.live_player_thum)).getDrawable());
        controller.pause().stop().destroy();

        // Status 10 hides the overlay, plays LIVEURL and puts the title in the video bar.
        open("10");
        assertEquals(View.GONE, visibility(R.id.live_player_info));
        assertEquals(URL, video().getVideoPath());
        assertEquals("函数", text(R.id.app_video_title));
        controller.pause().stop().destroy();

        open("50");
        assertEquals("直播结束", text(R.id.live_player_info_status));
        assertEquals(View.VISIBLE, visibility(R.id.live_player_info));
    }

    @Test
    public void aFailedFetchToasts() throws Exception {
        // A failure result, a non-JSON body, data missing its fields and, as null, a stopped
        // server must each end in the same toast.
        for (String body : new String[] {"{\"success\": false}", "<html>", "{\"success\": true, \"data\": {\"LIVEID\": \"1001\"}}", null}) {
            if (body == null) {
                site.stop();
            } else {
                site.put(INFO, body);
            }
            // Without the reset, open's wait would end at once on the toast count left by the
            // previous round.
            ShadowToast.reset();
            open(intent());
            assertEquals(body, "访问服务器失败", ShadowToast.getTextOfLatestToast());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aPhoneShowsTheVideoAt16by9AboveTheChat() throws Exception {
        open("05");
        // A phone is held in portrait, with the player stacked above the chat at full width and
        // 9/16 of that width in height.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) activity.findViewById(R.id.live)).getOrientation());
        assertPlayer(3, 9f / 16f, false);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void aTabletShowsTheVideoBesideTheChat() throws Exception {
        open("05");
        // A large landscape screen is held in landscape, with the player two thirds wide and full
        // height beside the chat.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) activity.findViewById(R.id.live)).getOrientation());
        assertPlayer(2, 0, false);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void aTabletGoesFullScreenAtOnceAndBackLeavesItFirst() throws Exception {
        open("05");
        // On a tablet the button goes full screen without turning the screen, and changes its own
        // text.
        click(R.id.app_video_fullscreen);
        assertPlayer(3, 0, true);
        assertEquals("退出全屏", text(R.id.app_video_fullscreen));

        // The first back only leaves full screen; the second finishes and empties the chat page.
        activity.onBackPressed();
        assertPlayer(2, 0, false);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("", chatUrl());
    }

    @Test
    public void aPhoneGoesFullScreenWhenRebuiltInLandscapeAndFinishLeavesItFirst() throws Exception {
        open("05");
        click(R.id.app_video_fullscreen);
        // On a phone the click only asks for landscape; full screen follows when the activity is
        // rebuilt in landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        // recreate returns a new activity, so the field must be replaced before the helpers use
        // it.
        activity = controller.recreate().get();
        assertPlayer(3, 0, true);

        // The finish button first turns back to portrait, and only a second click finishes.
        click(R.id.app_video_finish);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        click(R.id.app_video_finish);
        assertTrue(activity.isFinishing());
        assertEquals("", chatUrl());
    }

    @Test
    public void theChatPageStartsAndPausesTheLive() throws Exception {
        open("05");
        // The object the activity registered for the chat page under jScript, called here as the
        // page's script would call it.
        LivePlayerActivity.JavaScript jScript = (LivePlayerActivity.JavaScript)
                shadowOf((WebView) activity.findViewById(R.id.live_chat)).getJavascriptInterface("jScript");

        // start is expected to read the info again, so the status is set to 10 before the call.
        site.put(INFO, info("10", "", ""));
        jScript.start();
        // The effects reach the views through the main looper, so the test polls instead of
        // checking at once.
        assertTrue(Site.waitFor(() -> URL.equals(video().getVideoPath())));

        jScript.pause();
        assertTrue(Site.waitFor(() -> text(R.id.live_player_info_status).equals("直播暂停")));
        assertEquals(View.VISIBLE, visibility(R.id.live_player_info));
    }

    @Test
    public void thePlayersEndAndErrorShowThePause() throws Exception {
        open("10");
        // The listeners are called directly, with null for the player, as the player would call
        // them at the end of the stream.
        video().getOnCompletionListener().onCompletion(null);
        assertEquals("直播暂停", text(R.id.live_player_info_status));
        assertEquals(View.VISIBLE, visibility(R.id.live_player_info));

        ((TextView) activity.findViewById(R.id.live_player_info_status)).setText("");
        // A what of 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN.
        video().getOnErrorListener().onError(null, 1, 0);
        assertEquals("直播暂停", text(R.id.live_player_info_status));
    }

    @Test
    public void theLifecycleReachesThePlayer() throws Exception {
        open("10");
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        // Home and back: the chat page that onSaveInstanceState emptied is loaded again.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        assertEquals("https://www.liveclass.example/shared/livestream/mobiledetail/1001", chatUrl());
        controller.pause().stop().destroy();
        // Destroying stops the video and empties the chat page.
        assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
        assertEquals("", chatUrl());
    }
}
