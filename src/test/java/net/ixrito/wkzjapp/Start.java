/*
 * Starts MainActivity under Robolectric with native graphics on a 360dp by 640dp screen, against
 * an HTTPS server serving stubs/site, then prints what the screen shows and saves it as a PNG.
 * With the live system property set, it also calls the LivePlayer plugin as the page would and
 * captures the started LivePlayerActivity the same way. show prints the activity window and each
 * showing dialog through print, and draws them into one bitmap with the dialogs centered. It then
 * prints the latest toast and writes the file. The server is stopped in finally whatever fails.
 */
package net.ixrito.wkzjapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, not part of the test suite (mvn test -Dtest=Start): runs MainActivity in its
 * host, Robolectric, against the site stand-in serving stubs/site, prints what the screen shows and
 * writes target/screen-main.png. With -Dlive=ID it then opens that live class through the
 * LivePlayer plugin, as the site's JavaScript does, and shows that screen (target/screen-live.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The folder path is relative to the working directory.
        HttpsServer server = site.SiteServer.start(new File("stubs/site"));
        try {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The result is ignored: after at most five seconds the screen is captured whether or
            // not an alert dialog came.
            Site.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            show(main, "target/screen-main.png");

            String live = System.getProperty("live");
            if (live != null) {
                ((CordovaWebView) main.findViewById(100)).pluginManager.exec("LivePlayer", "play", "LivePlayer1",
                        "[\"" + live + "\", \"start-session\"]");
                Intent intent = shadowOf(main).getNextStartedActivity();
                // The live screen comes in front of MainActivity's dialogs.
                ShadowDialog.reset();
                Activity player = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().get();
                // Same wait as the tests: a filled title or any toast.
                Site.waitFor(() -> ((TextView) player.findViewById(R.id.live_player_info_title)).length() > 0
                        || ShadowToast.getLatestToast() != null);
                show(player, "target/screen-live.png");
            }
        } finally {
            server.stop(0);
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's size; native graphics mode is what makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                View first = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
                // 0 stands for no background, printed as a bare dialog line.
                int image = first.getBackground() == null ? 0 : shadowOf(first.getBackground()).getCreatedFromResId();
                System.out.println("dialog" + (image == 0 ? ":" : ": drawable/" + activity.getResources().getResourceEntryName(image)));
                print(window);
                // save and restore keep each dialog's translation from adding to the next; a
                // 600-pixel dialog on a 720-pixel screen is moved right by 60.
                canvas.save();
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        // Only the latest toast is printed.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
    }

    /** Prints the URLs, the video and the texts that a window shows. */
    private static void print(View view) {
        // WebView is checked first because it is itself a ViewGroup; its URL prints even when
        // hidden, and its children are never walked.
        if (view instanceof WebView) {
            System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl()
                    + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        } else if (view.getVisibility() != View.VISIBLE) {
            // Any other hidden view ends the walk of its branch.
            return;
        } else if (view instanceof VideoView) {
            System.out.println("  video: " + shadowOf((VideoView) view).getVideoPath());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            // Buttons are TextViews too, so their labels print; an empty TextView prints nothing.
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
