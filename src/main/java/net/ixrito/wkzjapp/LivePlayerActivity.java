/*
 * Plays one live class stream next to a chat page. onCreate reads the live id and session id from
 * the launching intent and stores the session as a cookie for the chat WebView. It then sets up
 * the GiraffePlayer and the chat WebView, lays out the screen with initView and fetches stream
 * details with getLiveStreamInfo. A successful fetch reaches play() through
 * mGetLiveStreamInfoHandler, which either starts the stream or shows the cover overlay with a
 * status text. The chat page can later ask for a refetch or a pause through the jScript bridge and
 * liveHandler. Full-screen switching depends on isFullScreen, isChange2FullScreen and
 * isChange2Normal, and the last two survive a rebuild through the saved instance state.
 */
package net.ixrito.wkzjapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer.GiraffePlayer;

public class LivePlayerActivity extends Activity {

    //监听直播状态的常数
    private static final int LIVE_STATUS_05 = 5;
    /**
     * Codes for the server status strings "05", "10" and "50" as mapped by LiveStream.getStatus;
     * play() waits on 5, plays on 10 and shows the ended text on 50.
     */
    private static final int LIVE_STATUS_10 = 10;
    private static final int LIVE_STATUS_50 = 50;
    /**
     * Message codes sent from the fetch callback to mGetLiveStreamInfoHandler.
     */
    private static final int CONNECT_FAILED = 0;
    private static final int CONNECT_SUCCESS = 1;
    private Context mContext;
    //直播对象
    private LiveStream liveStream;
    //直播ID
    private String mLiveId;
    //Session
    private String sessionid;
    //直播窗口
    private LinearLayout mLive;
    //屏幕尺寸
    private int mScreenHeight;
    /**
     * Display size in pixels, measured once in onCreate, so it reflects the orientation the
     * activity was created in; initView sizes the player from it.
     */
    private int mScreenWidth;

    //播放器框架
    private GiraffePlayer player;
    private FrameLayout mPlayerContainer;

    //直播提示窗口
    private TextView mLiveTitleView;
    private TextView mLiveUserView;
    private TextView mLiveGradeView;
    private TextView mLiveStatusView;
    private LinearLayout mLiveInfoView;
    private ImageView mLiveThumView;
    private ImageView mLiveThumBackView;

    //聊天窗口
    private WebView mChatView;

    /**
     * isFullScreen says whether the full-screen layout is applied now; isChange2FullScreen and
     * isChange2Normal carry a pending switch across the rebuild that can follow a requested
     * rotation.
     */
    private boolean isFullScreen;
    private boolean isChange2FullScreen;
    private boolean isChange2Normal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player);

        // The application context is kept for the toast shown by mGetLiveStreamInfoHandler.
        mContext = getApplicationContext();
        //加载组件
        mLiveThumView = (ImageView) findViewById(R.id.live_player_thum);
        mLiveInfoView = (LinearLayout) findViewById(R.id.live_player_info);
        mLiveTitleView = (TextView) findViewById(R.id.live_player_info_title);
        mLiveUserView = (TextView) findViewById(R.id.live_player_info_user);
        mLiveGradeView = (TextView) findViewById(R.id.live_player_info_gradedesc);
        mLiveStatusView = (TextView) findViewById(R.id.live_player_info_status);
        mLiveThumBackView = (ImageView) findViewById(R.id.live_thum_back);

        isFullScreen = false;
        // Restores the pending switch flags; the restored id is then replaced by the one from the
        // intent below.
        if(savedInstanceState != null) {
            isChange2FullScreen = savedInstanceState.getBoolean("isChange2FullScreen", false);
            isChange2Normal = savedInstanceState.getBoolean("isChange2Normal", false);
            mLiveId = savedInstanceState.getString("mLiveId", null);
        }
        liveStream = new LiveStream();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // The launching intent must carry a "webArgs" bundle holding liveId and sessionid.
        Bundle bundle = this.getIntent().getBundleExtra("webArgs");
        mLiveId = bundle.getString("liveId");
        sessionid = bundle.getString("sessionid");

        // Old cookies are cleared first, then the session id is set as the PHPSESSID cookie for
        // the site, so pages the chat WebView loads are sent with that session.
        String[] cookies = {"PHPSESSID=" + sessionid};
        clearCookies(this);
        setCookies(this, cookies, "https://www.liveclass.example");

        mLive = (LinearLayout) findViewById(R.id.live);
        mPlayerContainer = (FrameLayout) findViewById(R.id.live_player_container);
        player = new GiraffePlayer(this);
        // Marks the source as live; completion and errors both show the paused overlay rather than
        // closing anything.
        player.live(true);
        player.onComplete(new Runnable() {
            @Override
            public void run() {
                livePause();
            }
        }).onInfo(new GiraffePlayer.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                switch (what) {
                    default:
                        break;
                }
            }
        }).onError(new GiraffePlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {
                livePause();
            }
        }).setCustomOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player's full-screen button toggles the layout; its finish button leaves
                // full screen first if it is on, otherwise blanks the chat page and closes, the
                // same as onBackPressed.
                if(v.getId() == R.id.app_video_fullscreen) {
                    toggleFullScreen();
                } else if(v.getId() == R.id.app_video_finish) {
                    if(isFullScreen) {
                        toggleFullScreen();
                    } else {
                        mChatView.loadUrl("");
                        LivePlayerActivity.this.finish();
                    }
                }
            }
        });

        mChatView = (WebView) findViewById(R.id.live_chat);
        mChatView.getSettings().setJavaScriptEnabled(true);
        mChatView.getSettings().setDefaultTextEncodingName("UTF-8");
        mChatView.setWebViewClient(new WebViewClient());
        mChatView.setWebChromeClient(new WebChromeClient());
        // Exposes start() and pause() to the chat page's JavaScript under the name jScript.
        JavaScript javaScript = new JavaScript();
        mChatView.addJavascriptInterface(javaScript, "jScript");
        mChatView.loadUrl("https://www.liveclass.example/shared/livestream/mobiledetail/" + mLiveId);

        initView();
        getLiveStreamInfo(mLiveId);
    }

    /**
     * Applies one of three layouts. With isChange2FullScreen set, the player fills the whole
     * measured screen, chat is hidden and the window goes full screen. With isChange2Normal on a
     * phone, it only requests portrait and clears the flag, leaving the layout to a later run.
     * Otherwise a tablet is forced to landscape with the player at two thirds of the width (1920
     * px gives 1280) and chat beside it. A phone is forced to portrait with a 16:9 player stacked
     * with chat (1080 px wide gives 1080 * 9 / 16 = 607.5, truncated to 607).
     */
    private void initView() {
        if(isChange2FullScreen) {
            mChatView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth, mScreenHeight);
            mPlayerContainer.setLayoutParams(layoutParams);
            toggleFullScreen(true);
            isChange2FullScreen = false;
            isFullScreen = true;
            player.updateFullScreenButton(true);
        } else if(isChange2Normal && !isTablet(this)) {
            isChange2Normal = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mLive.setOrientation(LinearLayout.HORIZONTAL);
                int playerWidth = mScreenWidth * 2 / 3;
                int playerHeight = mScreenHeight;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(playerWidth, playerHeight);
                mPlayerContainer.setLayoutParams(layoutParams);
                mChatView.setVisibility(View.VISIBLE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mLive.setOrientation(LinearLayout.VERTICAL);
                int playerWidth = mScreenWidth;
                int playerHeight = (int) (playerWidth * 9.0f / 16.0f);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(playerWidth, playerHeight);
                mPlayerContainer.setLayoutParams(layoutParams);
                mChatView.setVisibility(View.VISIBLE);
            }
            // Both normal layouts clear the window's full-screen flags and reset the player's
            // button.
            toggleFullScreen(false);
            player.updateFullScreenButton(false);
        }
    }
    /**
     * Leaving full screen runs initView with isChange2Normal set. A tablet gets its side-by-side
     * layout back at once, while a phone only requests portrait. Entering full screen requests
     * landscape. A tablet applies the full-screen layout here. A phone only keeps
     * isChange2FullScreen set, so the layout is applied when initView next runs with that flag, as
     * after a rebuild that restores it from the saved state.
     */
    public void toggleFullScreen() {
        if(isFullScreen) {
            isChange2Normal = true;
            initView();
            // On a tablet, initView's last branch leaves this flag set, so it is cleared here.
            isChange2Normal = false;
            isFullScreen = false;
        } else {
            isChange2FullScreen = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if(isTablet(this)) {
                mChatView.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth, mScreenHeight);
                mPlayerContainer.setLayoutParams(layoutParams);
                toggleFullScreen(true);
                isChange2FullScreen = false;
                isFullScreen = true;
                player.updateFullScreenButton(true);
            }
        }
    }
    /**
     * Adds or removes FLAG_FULLSCREEN through the window attributes, which hides or shows the
     * status bar, together with FLAG_LAYOUT_NO_LIMITS, which lets the window extend past the
     * screen bounds.
     */
    public void toggleFullScreen(boolean fullScreen) {
        if(fullScreen) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    /**
     * Runs on the main thread once liveStream holds fetched data. Status 10 hides the cover, info
     * panel and back icon and starts the stream URL; 5 and 50 show the overlay with waiting or
     * ended text. The overlay texts and images are filled for every status, so they are ready when
     * a later pause or end shows them.
     */
    private void play() {

        player.setTitle(liveStream.getTitle());
        switch (liveStream.getStatus()) {
            case LIVE_STATUS_05 :
                liveWait();
                break;
            case LIVE_STATUS_10 :
                mLiveThumView.setVisibility(View.GONE);
                mLiveInfoView.setVisibility(View.GONE);
                mLiveThumBackView.setVisibility(View.GONE);
                player.play(liveStream.getLiveUrl());
                break;
            case LIVE_STATUS_50 :
                liveFinish();
                break;
            default :
                break;
        }

        // The thumbnail name kept by setThum is looked up among the app's drawables; a name
        // without a matching drawable yields 0.
        int id = getResourceByReflect(liveStream.getThum());
        mLiveThumView.setImageResource(id);
        mLiveTitleView.setText(liveStream.getTitle());
        mLiveUserView.setText(liveStream.getUserName());
        mLiveGradeView.setText(liveStream.getGradeDesc() + " " + liveStream.getSubjectDesc());
        mLiveThumBackView.setImageResource(R.drawable.ic_chevron_left_white_36dp);
    }

    /**
     * Refetches the stream details instead of playing directly, so the server's current status
     * decides in play() whether the stream starts.
     */
    private void liveStart() {
        getLiveStreamInfo(mLiveId);
    }

    /**
     * Shows the start time as shortened by LiveStream.setStartTime.
     */
    private void liveWait() {
        mLiveStatusView.setText("即将开课 (" + liveStream.getStartTime() + ")");
        mLiveThumView.setVisibility(View.VISIBLE);
        mLiveInfoView.setVisibility(View.VISIBLE);
        mLiveThumBackView.setVisibility(View.VISIBLE);
    }

    private void livePause() {
        mLiveStatusView.setText("直播暂停");
        mLiveThumView.setVisibility(View.VISIBLE);
        mLiveInfoView.setVisibility(View.VISIBLE);
        mLiveThumBackView.setVisibility(View.VISIBLE);
    }
    private void liveFinish() {
        mLiveStatusView.setText("直播结束");
        mLiveThumView.setVisibility(View.VISIBLE);
        mLiveInfoView.setVisibility(View.VISIBLE);
        mLiveThumBackView.setVisibility(View.VISIBLE);
    }

    /**
     * Each lifecycle event is forwarded to GiraffePlayer when it exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    /**
     * onSaveInstanceState empties the chat page; coming back without being rebuilt loads it again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mChatView.loadUrl("https://www.liveclass.example/shared/livestream/mobiledetail/" + mLiveId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mChatView.loadUrl("");
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        if(isFullScreen) {
            toggleFullScreen();
        } else {
            mChatView.loadUrl("");
            this.finish();
        }
    }

    /**
     * Saves the pending switch flags and the live id so onCreate can finish a switch that a
     * rotation interrupted.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isChange2FullScreen", isChange2FullScreen);
        outState.putBoolean("isChange2Normal", isChange2Normal);
        outState.putString("mLiveId",mLiveId);
        mChatView.loadUrl("");
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void clearCookies(Context context) {
        // API 22 and later use the asynchronous removeAllCookies with no callback and then flush
        // to storage; older versions wrap the removal in a CookieSyncManager sync.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager
                    .createInstance(context);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    /**
     * Sets every string in cookieString as a cookie for url, wrapped in a CookieSyncManager sync
     * below API 22.
     */
    private void setCookies(Context context, String[] cookieString, String url) {

        if (Build.VERSION.SDK_INT >= 22) {
            // If versionCode >=22 ,使用CookieManager.setCookie(String url, String value)方法
            CookieManager cookieManager = CookieManager.getInstance();
            setCookie(cookieManager, cookieString, url);
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager
                    .createInstance(context);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            setCookie(cookieManager, cookieString, url);
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    private void setCookie(CookieManager cookieManager, String[] cookies,
                           String url) {
        for (String cookie : cookies) {
            cookieManager.setCookie(url, cookie);
        }
    }

    /**
     * True for the large and xlarge screen-size buckets, because the masked size values grow with
     * screen size.
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Bridge methods called from the chat page's JavaScript. The WebView calls them off the main
     * thread, so each one posts a message to liveHandler instead of touching views; what 0 means
     * start and 1 means pause.
     */
    class JavaScript {
        @JavascriptInterface
        public void start() {
            Message msg = new Message();
            msg.what = 0;
            liveHandler.sendMessage(msg);
        }
        @JavascriptInterface
        public void pause() {
            Message msg = new Message();
            msg.what = 1;
            liveHandler.sendMessage(msg);
        }
    }

    /**
     * Fields of one fetched stream; each setter returns this so parseLiveStream can chain them.
     */
    class LiveStream {
        private String liveId;
        private String title;
        private String liveDesc;
        private String thum;
        private String userName;
        private String status;
        private String startTime;
        private String liveUrl;
        private String gradeDesc;
        private String subjectDesc;

        public LiveStream setLiveId(String liveId) {
            this.liveId = liveId;
            return this;
        }
        public LiveStream setTitle(String title) {
            this.title = title;
            return this;
        }
        public LiveStream setLiveDesc(String liveDesc) {
            this.liveDesc = liveDesc;
            return this;
        }
        /**
         * Keeps only the file name without directory or extension, so "img/cover.jpg" becomes
         * "cover" and "img/cover" becomes "cover". A value with no "/" is stored unchanged.
         */
        public LiveStream setThum(String thum) {
            if(thum != null && thum.contains("/")) {
                int dot = thum.lastIndexOf(".");
                this.thum = thum.substring(thum.lastIndexOf("/") + 1, dot > thum.lastIndexOf("/") ? dot : thum.length());
            } else {
                this.thum = thum;
            }
            return this;
        }
        public LiveStream setUserName(String userName) {
            this.userName = userName;
            return this;
        }
        public LiveStream setStatus(String status) {
            this.status = status;
            return this;
        }
        public LiveStream setStartTime(String startTime) {
            // A 19-character value in the form yyyy-MM-dd HH:mm:ss is cut to characters 5 to 15,
            // leaving MM-dd HH:mm; any other length is kept as given.
            if(startTime != null && startTime.length() == 19) {
                this.startTime = startTime.substring(5,16);
            } else {
                this.startTime = startTime;
            }

            return this;
        }
        public LiveStream setLiveUrl(String liveUrl) {
            this.liveUrl = liveUrl;
            return this;
        }

        public LiveStream setGradeDesc(String gradeDesc) {
            this.gradeDesc = gradeDesc;
            return this;
        }

        public LiveStream setSubjectDesc(String subjectDesc) {
            this.subjectDesc = subjectDesc;
            return this;
        }

        public String getLiveId() {
            return this.liveId;
        }

        public String getTitle() {
            return this.title;
        }

        public String getLiveDesc() {
            return this.liveDesc;
        }

        public String getThum() {
            return this.thum;
        }

        public String getUserName() {
            return this.userName;
        }

        /**
         * Maps "05", "10" and "50" to 5, 10 and 50; any other string falls back to 5, so play()
         * shows the waiting overlay.
         */
        public int getStatus() {
            int i = LIVE_STATUS_05;
            if(this.status.equals("05")) {
                i = LIVE_STATUS_05;
            } else if (this.status.equals("10")) {
                i = LIVE_STATUS_10;
            } else if (this.status.equals("50")) {
                i = LIVE_STATUS_50;
            }
            return i;
        }

        public String getStartTime() {
            return this.startTime;
        }

        public String getLiveUrl() {
            return this.liveUrl;
        }

        public String getGradeDesc(){
            return this.gradeDesc;
        }

        public String getSubjectDesc() {
            return this.subjectDesc;
        }
    }

    /**
     * Created on the main thread along with the activity, so play() and the toast run there
     * whichever thread sent the message.
     */
    private Handler mGetLiveStreamInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_FAILED :
                    Toast.makeText(mContext, "访问服务器失败", Toast.LENGTH_SHORT).show();
                    break;
                case CONNECT_SUCCESS :
                    play();
                    break;
                default :
                    break;
            }
        }
    };

    /**
     * Turns bridge calls into UI work on the main thread: 0 refetches through liveStart, 1 shows
     * the paused overlay.
     */
    private Handler liveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    liveStart();
                    break;
                case 1:
                    livePause();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests the stream details by GET and reports through mGetLiveStreamInfoHandler. It sends
     * CONNECT_SUCCESS after a JSON reply whose success is true and whose data parses. It sends
     * CONNECT_FAILED on a network failure, on a false success, or on any exception while parsing.
     */
    private void getLiveStreamInfo(final String liveId) {
        final String url = "https://www.liveclass.example/mobile/index/ajaxlivestreaminfo/" + liveId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String error) {
                        Message msg = new Message();
                        msg.what = CONNECT_FAILED;
                        mGetLiveStreamInfoHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            String result = new String(response.result.getBytes("UTF-8"));
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                parseLiveStream(data);
                                Message msg = new Message();
                                msg.what = CONNECT_SUCCESS;
                                mGetLiveStreamInfoHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = CONNECT_FAILED;
                                mGetLiveStreamInfoHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            Message msg = new Message();
                            msg.what = CONNECT_FAILED;
                            mGetLiveStreamInfoHandler.sendMessage(msg);
                        }
                    }
                });
            }
        }).run();
    }

    /**
     * Replaces liveStream with a new object. A missing key throws, so the fetch reports
     * CONNECT_FAILED.
     */
    private void parseLiveStream(JSONObject jsonObject) throws JSONException {
        liveStream = new LiveStream();
        liveStream.setLiveId(jsonObject.getString("LIVEID"))
                .setTitle(jsonObject.getString("TITLE"))
                .setLiveDesc(jsonObject.getString("LIVEDESC"))
                .setLiveUrl(jsonObject.getString("LIVEURL"))
                .setStatus(jsonObject.getString("STATUS"))
                .setThum(jsonObject.getString("THUMLARGE"))
                .setUserName(jsonObject.getString("USERNAME"))
                .setStartTime(jsonObject.getString("STARTTIME"))
                .setGradeDesc(jsonObject.getString("GRADEDESC"))
                .setSubjectDesc(jsonObject.getString("SUBJECTDESC"));
    }

    /**
     * Reads the static field of R.drawable named imageName; for a static field getInt ignores its
     * argument. A missing name, null included, leaves the result at 0.
     */
    private int getResourceByReflect(String imageName) {
        Class drawable = R.drawable.class;
        Field field = null;
        int r_id = 0;
        try {
            field = drawable.getField(imageName);
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
        }
        return r_id;
    }
}
