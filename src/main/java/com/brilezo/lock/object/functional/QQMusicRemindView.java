/*
 * Runs a full-screen lock-screen panel that controls an external music player service and, in a
 * second mode, shows the download and install of that player's package. The container calls onLoad
 * once to scale layout values and load textures. After that, onInit and onDraw run every frame:
 * onInit polls playback numbers and advances the integer stage state machine, and onDraw paints
 * whatever the current stage calls for. onTouch and the key handlers feed user actions back
 * through setStage or direct service calls. Playback state comes from refreshPlayerState and the
 * per-frame poll, while lyric loading, album bitmaps and sharing go through task objects and
 * pools. releaseAll unregisters, unbinds and frees the loaded textures and labels.
 */
package com.brilezo.lock.object.functional;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.TextWrapper;
import com.telmerex.lib.graphics.gl10.GLCircle;
import com.telmerex.lib.graphics.gl10.GLCircleFan;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.device2.FileUtils;
import com.brilezo.lock.blur.GaussBlur;
import com.brilezo.lock.blur.ViewPictureUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.music.LyricParser;
import com.brilezo.lock.daemon.DaemonPool;
import com.brilezo.lock.prefs.DownloadStats;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.task.ScheduledTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.lock.sync.UpdateDownloader;
import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;
import com.tencent.qqmusic.third.IQQMusicCallbackForThird;
import com.tencent.qqmusic.third.IQQMusicServiceForThird;
import com.tencent.qqmusic.third.SongInfoForThird;

import java.io.File;
import java.math.BigDecimal;

import javax.microedition.khronos.opengles.GL10;

/**
 * Several fields, such as playerService, musicCallback, lyricLines, lyricPath and the lyric flags,
 * are package-private rather than private. Classes in this package that receive this instance,
 * such as the callback, connection and task objects built here, can therefore read and write them
 * directly.
 */
@SuppressLint("WrongCall")
public final class QQMusicRemindView extends LockElement {
    /**
     * Glyph table for the download byte counter. Each entry's index is the number the draw loops
     * compute for a character: digits '0'-'9' map to 0-9, K to 10, M to 11, B to 12, '/' to 13 and
     * '.' to 14. Reordering this array breaks that mapping.
     */
    private static final String[] countChars = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "K", "M", "B", "/", "."};
    /**
     * Glyph table for the playback time text. Digits map to 0-9, '/' to 10, ':' to 11 and ' ' to
     * 12, matching the index computation in onDraw.
     */
    private static final String[] timeChars = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "/", ":", " "};
    /**
     * These character constants are what the counter loops compare against. SLASH is also the
     * separator that formatTimes puts between the two sizes.
     */
    private static final char K = 'K';
    private static final char M = 'M';
    private static final char B = 'B';
    private static final char SLASH = '/';
    private static final char DOT = '.';

    /**
     * Remote player interface. It stays null until the service connection assigns it, and every
     * use in this class checks for null and wraps the remote call in a try block.
     */
    IQQMusicServiceForThird playerService;

    /**
     * Created only in mode 0 during onLoad. releaseAll unregisters it from the service before the
     * reference is dropped.
     */
    IQQMusicCallbackForThird musicCallback;

    /**
     * Exists only in mode 0. releaseAll unbinds only when it is non-null, so the download modes
     * never call unbindService.
     */
    private ServiceConnection serviceConnection;

    /**
     * Layout values here and below are design units. onLoad (or loadModeResources) multiplies them
     * by getDensity() in place, so they hold screen pixels only after that has run.
     */
    private float logoX = 410.0f, logoY = 30.0f, logoWidth = 39.0f, logoHeight = 41.0f;

    /**
     * Warning icon that is drawn only on a non-Wi-Fi network connection while the buffered length
     * still differs from the total length.
     */
    private float warningX = 174.0f, warningY = 33.0f, warningWidth = 21.0f, warningHeight = 21.0f;

    private float noticeX = 205.0f, noticeY = 33.0f;

    /**
     * prevY is turned into a distance from the panel bottom during onLoad. At density 1.5 with
     * panelHeight 1280, it becomes 1280 - 456*1.5 = 596.
     */
    private float prevX = 30.0f, prevY = 456.0f, prevWidth = 62.0f, prevHeight = 62.0f;

    /**
     * The next button has no size of its own: its rect and drawing reuse prevWidth, prevHeight and
     * prevImage, with the image rotated by 180 degrees.
     */
    private float nextX = 388.0f;

    private float nextY = 456.0f;

    /**
     * Measured up from the panel bottom after scaling, like prevY. onLoad compares it with
     * lyricBottom to decide whether the lyric band must move up.
     */
    private float songNameY = 488.0f;

    private float singerNameY = 456.0f;

    private float nameSpacing = 28.0f;

    /**
     * Baseline of the time text, also converted to a distance from the panel bottom in onLoad.
     */
    private float timeY = 416.0f;

    /**
     * Diameter of the album cover. It is also the bitmap size requested from the service and twice
     * the radius of the stencil fan that clips the cover.
     */
    private float albumSize = 174.0f;

    /**
     * Horizontal centre of the panel. Every disc, arc, counter and centred text is placed relative
     * to it.
     */
    private float centerX = GlobalParam.minScreenSize / 2;

    /**
     * Full height of the panel, usable height plus the navigation bar. Button and text Y values
     * are subtracted from it.
     */
    private float panelHeight = GlobalParam.usableHeight + GlobalParam.navBarHeight;

    /**
     * Bottom reference for the disc. Its centre is always drawn at baseY + discOffsetY -
     * discSize/2 + slideOffset.
     */
    private float baseY = GlobalParam.usableHeight + GlobalParam.navBarHeight;

    private float cdSize = 441.0f;

    /**
     * Scaled first in onLoad because slideOffset starts at this value, which places the panel one
     * disc height below its resting place. The closing stages dismiss once slideOffset grows back
     * to it.
     */
    private float discSize = 443.0f;

    private float discOffsetY = 57.0f;

    private float playButtonWidth = 197.0f;

    private float playButtonHeight = 198.0f;

    /**
     * Geometry of the tone-arm image. It is drawn at y = panelHeight + playerOffsetY - playerY +
     * slideOffset and rotated about (playerPivotX, playerPivotY) by scrollOffset.
     */
    private float playerX = 333.0f, playerSize = 150.0f, playerY = 315.0f, playerPivotX = 54.0f, playerPivotY = 240.0f,
            playerOffsetY = 44.0f;

    private float shareX = 18.0f, shareSize = 33.0f, shareHeight = 33.0f, shareTouchX = 43.0f, shareTouchY = 35.0f;

    /**
     * Height of the bottom bar rect, which is anchored to baseY.
     */
    private float bottomBarHeight = 62.0f;

    /**
     * Distance of the share icon above the panel bottom. onLoad uses it for the share rect before
     * scaling it, so that line multiplies by the density itself.
     */
    private float bottomBarHeightValue = 40.0f;

    /**
     * Vertical space added after each lyric line. It is also the margin kept between the lyric
     * band and the song name when the band is moved up.
     */
    float lyricGap = 20.0f;

    private float lyricTop = 115.0f;

    private float lyricBottom = 330.0f;

    /**
     * The current lyric line is aligned to this Y. Lines above and below fade in proportion to
     * their distance from it.
     */
    private float lyricFocusY = 208.0f;

    /**
     * Together with lyricBottom, sets how fast lines below the focus fade: alpha reaches 0 at
     * (lyricBottom - lyricFocusBand) pixels below lyricFocusY.
     */
    private float lyricFocusBand = 238.0f;

    private float arcRadius = 112.0f;

    private float loadingSize = 218.0f;

    private float loadingHeight = 218.0f;

    private float remindTop = 75.0f;

    private float remindWidth = 420.0f;

    private float remindHeight = 135.0f;

    private float remindTextX = 30.0f;

    private float remindTextY = 55.0f;

    private float remindLineGap = 10.0f;

    /**
     * Radius of the circle that both discs travel along during the next/previous swing animation
     * in stages 7 and 8.
     */
    private float swingRadius = 306.0f;

    /**
     * Alpha from 0 to 1, changed in steps of 0.15 per frame. It fades the logo and the download
     * banners in and out.
     */
    private float fadeAlpha = 0.0f;

    /**
     * Alpha of the song, singer, time and lyric text. The lyric alpha is capped by it while it is
     * below 1.
     */
    private float contentAlpha = 0.0f;

    /**
     * Alpha of the previous/next buttons. It fades to 0 around a track switch and back to 1 in
     * stages 2 and 4.
     */
    private float panelAlpha = 0.0f;

    /**
     * Degrees of arc the discs travel in stages 7 and 8. With dragProgress steps of 8, 13 frames
     * are needed, since 12*8 = 96 is still below 98.
     */
    private float arcSweepValue = 98.0f;

    private float cdMaskSize = 255.0f;

    private float cdMaskBaseY = 148.0f;

    private float cdMaskShift = 53.0f;

    /**
     * Set by a tap on the share button and consumed at the end of the next onDraw. The screen
     * capture needs the GL context, which only the draw call has.
     */
    private boolean shareRequested = false;

    /**
     * Blocks further share taps until saveDataNeedReset runs or the capture returns no path.
     */
    boolean shareInProgress = false;

    private float stopWidth = 197.0f;

    private float stopHeight = 198.0f;

    private float selectPlayY = 16.0f;

    private float selectPlayWidth = 198.0f;

    private float selectPlayHeight = 19.0f;

    private float downloadBeginSize = 102.0f;

    private float downloadBeginOffsetY = 85.0f;

    private float downloadStopSize = 34.0f;

    private float downloadStopOffsetY = 37.0f;

    /**
     * Counter baseline. loadModeResources turns it into a distance from the bottom of the element:
     * (usableHeight + topInset) - countY.
     */
    private float countY = 200.0f;

    private float installSize = 63.0f;

    private float installOffsetY = 78.0f;

    private float clickDownloadWidth = 263.0f;

    private float clickDownloadHeight = 23.0f;

    private float clickDownloadY = 332.0f;

    private float bigMessageWidth = 261.0f;

    private float bigMessageHeight = 171.0f;

    private float bigMessageY = 161.0f;

    private float continueSize = 32.0f;

    private float continueHeight = 37.0f;

    /**
     * Maximum line width handed to the lyric parser.
     */
    private float lyricViewWidth = 400.0f;

    private float downloadStateWidth = 197.0f;

    private float downloadStateHeight = 198.0f;

    /**
     * Navigation-bar height. It is subtracted from touch Y for the logo, lyric and download rects,
     * and added to the element height in onTransformChanged.
     */
    private float topInset = GlobalParam.navBarHeight;

    /**
     * Worker pool that runs the lyric reload tasks submitted by refreshPlayerState. releaseAll
     * shuts it down and nulls it.
     */
    private DaemonPool lyricLoader = new DaemonPool((byte) 0);

    /**
     * Divisor for the lyric scroll easing: each frame the list moves 1/lyricScrollSpeed of the
     * remaining distance. With 20 and a 100 px gap, the list moves 5 px.
     */
    private int lyricScrollSpeed = GlobalParam.notifyStyle == 0 ? 20 : GlobalParam.notifyStyle;

    /**
     * Listens for the local remove action. It is registered in the constructor and unregistered in
     * releaseAll.
     */
    private BroadcastReceiver removeReceiver = new QQMusicRemoveReceiver(this);

    /**
     * Spinner rotation in degrees. It drops by 10 each frame while the service is missing and
     * wraps from -360 back to 0.
     */
    private int loadingAngle = 0;

    /**
     * Constructor argument. It selects the onLoad branch (0 binds the service, 11 and 12 load the
     * download resources) and is also the first stage.
     */
    private int mode;

    /**
     * Current state of the panel animation. 0 fades in, 1 slides up, 4 fades the controls in, and
     * 2 is the interactive player. 3 and 15 slide out and dismiss. 5 and 6 start a next/previous
     * switch, 7 and 8 swing the discs, 9 and 10 bring the arm back and skip. 11 and 12 fade in the
     * download view, 13 slides it in, and 14 is the interactive download view. onInit, onDraw and
     * onTouch all switch on it.
     */
    private int stage;

    /**
     * Hit rects below are padded by 5 px around the drawn images. Only the logo, lyric and
     * download rects are tested with the touch Y shifted by topInset.
     */
    private Rect logoRect;

    private Rect prevButtonRect;

    private Rect nextButtonRect;

    private Rect albumRect;

    private Rect playButtonRect;

    private Rect shareRect;

    private Rect bottomBarRect;

    /**
     * Scratch rect reused each frame to draw the bottom bar shifted by slideOffset, so onDraw does
     * not allocate one per frame.
     */
    private Rect bottomBarMoved;

    private Rect backgroundRect;

    private Rect lyricRect;

    private Rect remindRect;

    private Rect downloadRect;

    private Sprite logoImage;

    private Sprite warningImage;

    private Sprite prevImage;

    private Sprite playIcon;

    private Sprite playerImage;

    private Sprite shareImage;

    /**
     * Cover of the current song. Its sprite name is the album path it was loaded from, and
     * refreshPlayerState compares that name to spot a song change.
     */
    private Sprite albumImage;

    /**
     * Fallback cover, drawn whenever albumImage is null and in every download stage.
     */
    private Sprite defaultAlbumImage;

    private Sprite cdImage;

    private Sprite cdMaskImage;

    private Sprite loadingImage;

    private Sprite stopImage;

    private Sprite selectPlayImage;

    private Sprite downloadBeginImage;

    private Sprite downloadStopImage;

    private Sprite installImage;

    private Sprite clickDownloadImage;

    private Sprite bigMessageImage;

    private Sprite continueImage;

    private Sprite downloadStateImage;

    private NinePatchTexture bottomBackground;

    private NinePatchTexture background;

    private NinePatchTexture remindBackground;

    private NinePatchTexture selectBackground;

    private TextLabel noticeText;

    private TextLabel singerText;

    private TextLabel songText;

    TextLabel loadingText;

    /**
     * Labels of the current lyric, supplied from outside this listing's methods. Drawing needs it
     * non-null, and lyric dragging needs more than two lines.
     */
    TextLabel[] lyricLines;

    /**
     * Created lazily in onDraw with one label per wrapped remind line, then reused on every later
     * frame.
     */
    private TextLabel[] remindTextLines;

    /**
     * One label per countChars entry, built only by loadModeResources, so it stays null in mode 0.
     */
    private TextLabel[] numberGlyphs;

    /**
     * One label per timeChars entry, built in onLoad with timePaint.
     */
    private TextLabel[] timeGlyphs;

    private Paint noticePaint;

    private Paint singerPaint;

    private Paint songPaint;

    private Paint timePaint;

    Paint lyricPaint;

    private Paint lyricHighlightPaint;

    private Paint remindPaint;

    private Paint countPaint;

    /**
     * Lyric parser. onDraw seeks it to currentTime and reads the scroll offset and line progress;
     * lyric dragging maps an offset back to a time with getOffsetAt.
     */
    LyricParser lyricView;

    /**
     * Filled circle of radius albumSize/2 built at the origin. drawDisc draws it into the stencil
     * at the disc centre so only the round part of the cover shows.
     */
    private GLCircleFan albumMask;

    /**
     * Progress rings at the disc centre: bufferArc shows the buffered share, playArc the played
     * share (or the downloaded share in the download stages).
     */
    private GLCircle bufferArc;

    private GLCircle playArc;

    private Matrix rotationMatrix;

    /**
     * Remind message wrapped to the remind rect width in onLoad.
     */
    private String[] remindLines;

    private String songName;

    private String singerName;

    private String albumPath;

    String lyricPath;

    /**
     * Shared text buffer. The download stages write a used/total size into it, and the player
     * stages write the time text, each just before drawing.
     */
    private String countText;

    /**
     * Playback numbers read from the service. Times are in milliseconds, since the time text
     * divides by 3,600,000 for hours and by 60,000 for minutes.
     */
    private int bufferPercent;

    private long bufferLength;

    private long totalLength;

    private long currentTime;

    private long duration;

    /**
     * Player state code from the service. Several switches act only on codes 0 to 3, and in stage
     * 2 any other code sets pendingStop.
     */
    private int playState;

    private int playlistSize;

    private int playPos;

    /**
     * A value of 2 is required for the controls to be available; see isUnavailable.
     */
    private int connectionState;

    /**
     * Mirrors the service's playing flag. It decides whether the disc spins, whether the arm is in
     * and whether the play or stop image is drawn.
     */
    private boolean playingFromUi;

    /**
     * Pressed flags below are true while a finger holds the matching control, which is then drawn
     * at half alpha.
     */
    private boolean playPressed;

    private boolean nextPressed;

    private boolean prevPressed;

    private boolean downloadPressed;

    private boolean sharePressed;

    private boolean musicPressed;

    /**
     * Disc and cover rotation in degrees. It decreases by 1 per frame while playing and wraps at
     * -360, so 360 + (-360) restarts at 0.
     */
    private float discAngle;

    /**
     * Arm rotation in degrees, kept between 0 (away) and -18 (on the disc) in steps of 3.
     */
    private float scrollOffset;

    /**
     * Disc angle captured when a switch or drag starts. The swing animation and the drag handlers
     * add their offsets to it.
     */
    private float savedAngle;

    private float dragStartAngle;

    /**
     * Vertical shift added to the panel parts. It is discSize while the panel is hidden below and
     * 0 when it is in place.
     */
    private float slideOffset;

    /**
     * Finger offset at the previous lyric drag event, so each event only applies the movement
     * since the last one. It is reset to 0 on release.
     */
    private float lastDragY;

    /**
     * Degrees travelled so far in the swing animation, from 0 up to arcSweepValue in steps of 8.
     */
    private float dragProgress;

    /**
     * Reciprocals of the fade distances below and above the focus line, set in onLoad so the
     * per-line alpha needs only a multiplication.
     */
    private float lyricScaleDown;

    private float lyricScaleUp;

    private float lyricAlpha;

    /**
     * Value handed to the parser as its line height when the parser reports 0. clearCounts zeroes
     * it for the next lyric.
     */
    float lyricStartOffset;

    /**
     * Eased Y of the lyric list. Zero means no previous position, so the next frame jumps straight
     * to the target.
     */
    float lyricScrollY;

    boolean lyricLoading;

    /**
     * True from the moment a lyric load is submitted until setLrcReadCount runs. While it or
     * lyricLoading is set, refreshPlayerState only reloads on a path change.
     */
    boolean lyricPending;

    /**
     * Set when a next/previous switch begins. While it is true, onDraw skips the lyric lines.
     */
    boolean switching;

    /**
     * When true, the lyric band shows loadingText at the focus line instead of lyrics.
     */
    boolean showingNotice;

    /**
     * While set in stage 2, the control panel fades out and the rest of that frame's stage work is
     * skipped. It clears once playState is 0 to 3.
     */
    private boolean pendingStop;

    /**
     * True while a lyric or disc drag is in progress. It stops the per-frame time poll from
     * overwriting the dragged time, and stops the disc's own rotation.
     */
    private boolean dragging;

    /**
     * Pending skip direction recorded by stages 5 and 6. Stage 3 still performs it if the panel
     * closes mid-switch, and setStage(2) clears both.
     */
    private boolean wantNext;

    private boolean wantPrev;

    /**
     * Zero means no drag has started. Drags only change the time after being held for 200 ms from
     * this moment.
     */
    private long dragStartTime;

    /**
     * Share taps closer than 500 ms to the previous one are ignored.
     */
    private long lastShareTime;

    /**
     * In stage 14 the download stats are reread at most every 500 ms.
     */
    private long lastRefreshTime;

    /**
     * Time of the last onShow. pause compares against it to decide whether to cancel the finish
     * check.
     */
    private long lastFocusTime;

    /**
     * Download state from DownloadStats: 0 shows begin/continue, 1 shows stop and the counter, 2
     * shows install.
     */
    private int remindMode;

    private long usedBytes;

    private long totalBytes;

    /**
     * Sets up the element before onLoad: it registers the remove receiver, makes the element
     * movable and touchable, and gives it a fixed depth, layer and anchor. The mode doubles as the
     * starting stage, so 0 starts the player fade-in and 11 or 12 start the download view.
     */
    public QQMusicRemindView(String name, int mode) {
        super(name);
        initBroadcastRecv();
        setCanMove(true);
        setCanTouch(true);
        setTopDown(false);
        setDepth(9888025);
        setObjType(100);
        // The display name comes from a resource and replaces the name passed to super.
        setName(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.qqmusic));
        setLayer(100);
        setAnchor(20);
        setEditable(false);
        setNotEditShow(false);
        setSpriteComponent(false);
        clearAppComponent();
        this.mode = mode;
        // setStage runs its side effects here too, but for stages 0, 11 and 12 it only stores the
        // value.
        setStage(mode);
    }

    /**
     * Registers removeReceiver on the application context for the remove action. A registration
     * failure is only printed, and the element still works without the receiver.
     */
    private void initBroadcastRecv() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brilezo.lock.qqmusic.remove");
            // Not exported, as only this app sends the action (the flag is honoured from API 33).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                FLockerApp.appContext.registerReceiver(removeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                FLockerApp.appContext.registerReceiver(removeReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts a double to four decimal places and returns it as a float. Rounding mode 1 is
     * BigDecimal's ROUND_DOWN, which truncates toward zero: 12.34567 becomes 12.3456 and -12.34567
     * becomes -12.3456.
     */
    private static float roundTo4(double value) {
        BigDecimal decimal = new BigDecimal(value);
        decimal = decimal.setScale(4, 1);
        return decimal.floatValue();
    }

    /**
     * Maps a touch point on the album rect to an angle in degrees and, as a side effect, writes
     * the matching playback position into currentTime. With a null rect it returns 0 and leaves
     * currentTime alone.
     */
    private float touchToAngle(Rect rect, float x, float y) {
        float angle = 0f;
        if (rect != null) {
            // Long division, so milliseconds per degree are truncated: a duration of 240,000 gives
            // 666, not 666.67.
            float timePerDegree = duration / 360L;
            // A point exactly on the vertical centre line gets position 0 below the centre and
            // half the duration above it. The returned angle stays 0.
            if (x == (rect.left + (rect.width() / 2))) {
                if (y > (rect.top + (rect.height() / 2))) {
                    currentTime = 0L;
                } else {
                    currentTime = duration / 2;
                }
            } else if (y == (rect.top + (rect.height() / 2))) {
                if (x < (rect.left + (rect.width() / 2))) {
                    currentTime = duration / 4;
                } else {
                    currentTime = (duration * 3) / 4;
                }
            } else {
                float centerX = rect.left + (rect.width() / 2);
                float centerY = rect.top + (rect.height() / 2);
                if (x == centerX) {
                    angle = 0f;
                } else {
                    // atan2 returns radians and 180/3.14 turns them into degrees. Screen Y grows
                    // downward, so points below the centre give positive angles.
                    angle = roundTo4(((Math.atan2((y - centerY), (x - centerX)) * 180.0d) / 3.14d));
                }
                if (x < (rect.left + (rect.width() / 2))) {
                    if (y > (rect.top + (rect.height() / 2))) {
                        // Lower-left quadrant, where the angle is between 90 and 180. At 135
                        // degrees with 666 ms per degree, this gives 45*666 = 29,970 ms.
                        currentTime = (long) (timePerDegree * Math.abs(angle - 90f));
                    } else {
                        // Upper-left quadrant, where the angle is negative. At -135 degrees this
                        // gives 180,000 - 89,910 = 90,090 ms for a 240,000 ms track.
                        currentTime = ((duration * 3) / 4) + (long) (timePerDegree * angle);
                    }
                } else {
                    // Right half. At 45 degrees (below the centre) this gives 180,000 + 29,970 =
                    // 209,970 ms, and at -45 degrees (above) 150,030 ms, for a 240,000 ms track.
                    currentTime = ((duration * 3) / 4)
                            + (long) (timePerDegree * angle);
                }
            }
        }
        return angle;
    }

    /**
     * Despite its name, this builds the "used/total" byte-size text from FileUtils.formatSize. The
     * counter can only draw characters that exist in countChars.
     */
    private static String formatTimes(long usedBytes, long totalBytes) {
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append(FileUtils.formatSize(usedBytes)).append(SLASH).append(FileUtils.formatSize(totalBytes)).toString();
    }

    /**
     * Stores the new stage and runs its entry actions. Stages without a case only change the
     * stored value and leave the per-frame work to onInit.
     */
    private void setStage(int value) {
        stage = value;
        switch (stage) {
            case 2:
                // Entering the interactive stage ends any switch: the pending skip flags are
                // cleared and the disc restarts at angle 0.
                wantNext = false;
                wantPrev = false;
                discAngle = 0.0f;
                break;
            case 3:
                // Closing during a switch still carries out the skip that was requested.
                if (wantNext) {
                    playNext();
                }
                if (wantPrev) {
                    skipPrevious();
                }
                break;
            case 5:
            case 6:
                // Starting a switch: lyrics are hidden, the panel fades out, the direction is
                // recorded, playback stops if it is running, and the disc angle is kept so the
                // swing animation continues from it.
                switching = true;
                pendingStop = true;
                if (stage == 5) {
                    wantNext = true;
                }
                if (stage == 6) {
                    wantPrev = true;
                }
                if (playingFromUi) {
                    try {
                        if (playerService != null) {
                            playerService.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                savedAngle = discAngle;
                break;
            default:
                break;
        }
    }

    /**
     * Asks the service to jump to the given position in milliseconds. Drag handlers call it only
     * on release.
     */
    private void seekTo(long progress) {
        try {
            if (playerService != null) {
                playerService.seek(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one disc at its centre (centerX, baseY + discOffsetY - discSize/2 + slideOffset). The
     * layers go from bottom to top: progress rings, shadow mask, spinning CD, round cover and
     * play/stop button. Passing a null album draws the default cover, and showProgress false hides
     * the rings for the incoming disc of a switch.
     */
    private void drawDisc(GL10 gl, GlCanvas canvas, Sprite album, boolean showProgress) {
        if (bufferArc != null && totalLength != 0L && showProgress) {
            // The sweep is negative so the ring runs the opposite way. With bufferLength at half
            // of totalLength, it is -180 degrees. A zero total skips the ring rather than dividing
            // by zero.
            bufferArc.draw(gl, canvas, centerX, baseY + discOffsetY - discSize / 2.0f + slideOffset, -12040120,
                    -360L * bufferLength * 1.0f / totalLength * 1.0f);
        }
        // Played share of the track: 60,000 ms of 240,000 ms gives a sweep of -90 degrees.
        if (playArc != null && duration != 0L && showProgress) {
            playArc.draw(gl, canvas, centerX, baseY + discOffsetY - discSize / 2.0f + slideOffset, -12480746,
                    -360L * currentTime * 1.0f / duration * 1.0f);
        }
        if (cdMaskImage != null) {
            float scale = cdMaskSize / cdMaskImage.getWidth();
            canvas.drawTextureScaled(gl, cdMaskImage, centerX - cdMaskSize / 2.0f,
                    baseY - cdMaskShift - cdMaskBaseY + slideOffset, scale, scale, 1.0f);
        }
        if (cdImage != null) {
            float scale = cdSize / cdImage.getWidth();
            canvas.drawTextureRotated(gl, cdImage, centerX, baseY + discOffsetY - discSize / 2.0f + slideOffset, 3, scale,
                    discAngle, 1.0f);
        }
        if (album != null) {
            float scale = albumSize / album.getWidth();
            // 用圆形遮罩裁剪专辑封面
            GlCanvas.beginStencilWrite(gl);
            // Only the fan's pixels are written to the stencil, centred on the disc, so the cover
            // below is clipped to a circle of radius albumSize/2.
            albumMask.draw(gl, canvas, centerX, baseY + discOffsetY - discSize / 2.0f + slideOffset);
            GlCanvas.beginStencilTest(gl);
            canvas.drawTextureRotated(gl, album, centerX - albumSize / 2.0f,
                    baseY + discOffsetY - discSize / 2.0f - albumSize / 2.0f + slideOffset, 0, scale, discAngle, 1.0f);
            // Stencil use ends here, so the layers drawn after the cover are not clipped.
            GlCanvas.endStencil(gl);
        } else if (defaultAlbumImage != null) {
            float scale = albumSize / defaultAlbumImage.getWidth();
            canvas.drawTextureRotated(gl, defaultAlbumImage, centerX - albumSize / 2.0f,
                    baseY + discOffsetY - discSize / 2.0f - albumSize / 2.0f + slideOffset, 0, scale, discAngle, 1.0f);
        }
        // The button layer is hidden while the controls are unavailable. While playing, the stop
        // image is drawn at full alpha instead of the play icon.
        if (playIcon != null && !isUnavailable()) {
            if (!playingFromUi) {
                float scale = playButtonWidth / playIcon.getWidth();
                canvas.drawTextureScaled(gl, playIcon, centerX - playButtonWidth / 2.0f,
                        baseY + discOffsetY - discSize / 2.0f - playButtonHeight / 2.0f + slideOffset, scale, scale,
                        pressedAlpha(playPressed));
            } else if (stopImage != null) {
                float scale = stopWidth / stopImage.getWidth();
                canvas.drawTextureScaled(gl, stopImage, centerX - stopWidth / 2.0f,
                        baseY + discOffsetY - discSize / 2.0f - stopHeight / 2.0f + slideOffset, scale, scale, 1.0f);
            }
        }
    }

    /**
     * Asks the service for the previous track. Failures are printed and ignored.
     */
    private void skipPrevious() {
        try {
            if (playerService != null) {
                playerService.prev();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the service is bound, the playlist is empty and connectionState is 2. onDraw
     * then shows the remind box. With no service, it calls refreshPlayerState and returns false.
     */
    private boolean isReadyToPlay() {
        boolean readyToPlay = false;
        try {
            if (playerService == null) {
                refreshPlayerState();
            } else if (playlistSize == 0 && connectionState == 2) {
                readyToPlay = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readyToPlay;
    }

    /**
     * Alpha for a control: 0.5 while pressed, 1.0 otherwise.
     */
    private static float pressedAlpha(boolean state) {
        return (state ? 0.5f : 1.0f);
    }

    /**
     * Cancels and removes the scheduled task that onShow registers under the same name. It does
     * nothing when no such task exists.
     */
    private static void cancelFinishCheck() {
        Task task = TaskManager.getInstance().findTask("checkfinishqqfinish");
        if (task != null) {
            task.cancel();
            TaskManager.getInstance().removeTask("checkfinishqqfinish");
        }
    }

    /** A newly loaded lyric starts scrolled to its top. */
    final void resetLrcReadCount() {
        lyricScrollY = 0.0f;
    }

    /** The first line of the next lyric sets the start offset again. */
    final void clearCounts() {
        lyricStartOffset = 0.0f;
    }

    /** The lyric load that was asked for has run; a later path change may ask again. */
    final void setLrcReadCount() {
        lyricPending = false;
    }

    /** The share screen was opened (or failed): the share button takes touches again. */
    final void saveDataNeedReset() {
        shareInProgress = false;
    }

    /** The player service went away: nothing plays from the panel any more. */
    final void syncMusicState() {
        playState = 2;
        playingFromUi = false;
        GlobalParam.isAutoStart = false;
    }

    /**
     * Asks the owning container to remove this element. onInit calls it when a closing slide ends,
     * and the install action calls it too.
     */
    final void dismiss() {
        getCallback().removeElement(this);
    }

    /**
     * Routes a close request to the matching exit stage. The download stages go to 15 and the rest
     * go to 3, and onInit then fades and slides the panel out in both cases.
     */
    final void togglePanel() {
        switch (stage) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                setStage(15);
                break;
            default:
                setStage(3);
                break;
        }
    }

    /**
     * Loads the download-view textures and glyphs and takes a first snapshot of the download
     * stats. onLoad runs it only for modes 11 and 12, after its own layout scaling.
     */
    private void loadModeResources() {
        // Screens wider than 480 px on their short side take textures from the high-density
        // folder.
        String languageType = "qq/";
        if (GlobalParam.minScreenSize > 480) {
            languageType = "qq_hdpi/";
        }

        downloadStateImage = TextureLoader.loadTexture(languageType + "qqdownstatebg.png");
        downloadStateWidth *= getDensity();
        downloadStateHeight *= getDensity();

        selectBackground = TextureLoader.loadNinePatch("qqselectmsgbg", R.drawable.qqselectmsgbg);

        selectPlayImage = TextureLoader.loadTexture(languageType + "qqselect_music_play.png");

        selectPlayY *= getDensity();
        selectPlayWidth *= getDensity();
        selectPlayHeight *= getDensity();

        // Full-width strip 52 design units tall at the top. A tap on it in stage 14 sends the add
        // broadcast and closes the panel.
        downloadRect = new Rect(0, 0, GlobalParam.minScreenSize,
                (int) (52.0f * getDensity()));

        downloadBeginImage = TextureLoader.loadTexture(languageType + "qqdownbegin.png");

        downloadBeginSize *= getDensity();
        downloadBeginOffsetY *= getDensity();

        downloadStopImage = TextureLoader.loadTexture(languageType + "qqdownstop.png");
        downloadStopSize *= getDensity();
        downloadStopOffsetY *= getDensity();

        countY *= getDensity();
        // The scaled value is measured up from the bottom of the element. For example, 200 at
        // density 1.5 with a usable height of 1200 and inset 80 gives 1280 - 300 = 980.
        countY = (GlobalParam.usableHeight + topInset) - countY;

        countPaint = new Paint();
        countPaint.setTextSize(15.0f * getDensity());
        countPaint.setColor(Color.WHITE);
        countPaint.setAntiAlias(true);

        // Reads the state, the downloaded size and the total size once, builds the first counter
        // text, then flushes the stats object.
        DownloadStats downloadStats = new DownloadStats(FLockerApp.appContext);
        remindMode = downloadStats.getState();
        usedBytes = downloadStats.getDownloadedSize();
        totalBytes = downloadStats.getTotalSize();

        countText = formatTimes(usedBytes, totalBytes);

        downloadStats.flush();

        installImage = TextureLoader.loadTexture(languageType + "installaction5_0.png");
        installSize *= getDensity();
        installOffsetY *= getDensity();

        clickDownloadWidth *= getDensity();
        clickDownloadHeight *= getDensity();
        clickDownloadY *= getDensity();
        // Converted to a distance from the bottom of the element in the same way as countY.
        clickDownloadY = (GlobalParam.usableHeight + topInset) - clickDownloadY;

        clickDownloadImage = TextureLoader.loadTexture(languageType + "qqclickdownmsg.png");

        bigMessageWidth *= getDensity();
        bigMessageHeight *= getDensity();
        bigMessageY *= getDensity();

        bigMessageImage = TextureLoader.loadTexture(languageType + "qqbigmsg.png");

        continueImage = TextureLoader.loadTexture(languageType + "qqcontinue.png");

        continueSize *= getDensity();
        continueHeight *= getDensity();

        int length = countChars.length;
        numberGlyphs = new TextLabel[length];

        // One label per glyph, so drawing a counter never renders text. It only places prebuilt
        // labels side by side.
        for (int n = 0; n < length; n++) {
            numberGlyphs[n] = new TextLabel();
            numberGlyphs[n].setText(countChars[n], countPaint);
        }
    }

    /**
     * True when the playlist is empty or the service is not in connection state 2. The controls
     * are then hidden and the overlay is drawn instead.
     */
    private boolean isUnavailable() {
        return playlistSize <= 0 || connectionState != 2;
    }

    /**
     * Copies the song, times, play state, playlist and connection state from the service into
     * fields, starts a lyric reload when needed, and swaps the cover bitmap when the album path
     * changes. Any failure is logged, and the fields already updated keep their new values.
     */
    final void refreshPlayerState() {
        Bitmap bmp = null;
        try {
            if (playerService != null) {
                // XXX: 这里可能会抛异常, try-catch包装.
                SongInfoForThird song = playerService.getPlaySong();
                if (song != null) {
                    singerName = song.mSingerName;
                    if (singerPaint != null) {
                        // A name wider than the screen is cut to the first wrapped line plus
                        // "...". The wrap width is reduced by the width of "..." so the dots still
                        // fit.
                        if (singerPaint.measureText(singerName) > GlobalParam.minScreenSize) {
                            String[] lines = TextWrapper.wrap(singerName,
                                    GlobalParam.minScreenSize - singerPaint.measureText("..."),
                                    singerPaint);
                            if (lines != null && lines.length != 0) {
                                singerName = lines[0] + "...";
                            }
                        }
                    }

                    songName = song.mSongName;

                    if (songPaint != null) {
                        if (songPaint.measureText(songName) > GlobalParam.minScreenSize) {
                            String[] lines = TextWrapper.wrap(songName,
                                    GlobalParam.minScreenSize - songPaint.measureText("..."),
                                    songPaint);
                            if (lines != null && lines.length != 0) {
                                songName = lines[0] + "...";
                            }
                        }
                    }
                }

                bufferPercent = playerService.getBufferPercent();
                bufferLength = playerService.getBufferLength();
                totalLength = playerService.getTotalLength();
                currentTime = playerService.getCurrTime();
                duration = playerService.getDuration();
                playingFromUi = playerService.isPlayingFromUI();
                // The global autostart flag follows the service's playing-from-UI state on every
                // refresh.
                GlobalParam.isAutoStart = playingFromUi;

                playState = playerService.getPlayState();

                playPos = playerService.getPlayPos();

                albumPath = playerService.getListPoseSongAlbumPath(true, playPos);

                // An empty or missing playlist both count as size 0, which makes isUnavailable
                // true.
                playlistSize = playerService.getPlayList() != null ? playerService.getPlayList().length
                        : 0;

                connectionState = playerService.getConnectionState();

                if (playerService.getPlaySongLyricPath() != null) {
                    // A reload is submitted when the lyric path changed, or when no load is
                    // running or pending. lyricPending is set first, so the next refresh does not
                    // submit the same path again.
                    if (!playerService.getPlaySongLyricPath().equals(lyricPath)
                            || (!lyricLoading && !lyricPending)) {
                        lyricPath = playerService.getPlaySongLyricPath();
                        lyricPending = true;

                        if (lyricLoader != null) {
                            lyricLoader.submit(null, null, new ReloadPathTask(this));
                        }
                    }
                }

                // With no cover loaded, a bitmap of albumSize by albumSize is requested for a
                // non-empty path. The sprite takes the path as its name for later comparisons.
                if (albumImage == null) {

                    if (albumPath != null && !"".equals(albumPath)) {
                        FileLogger.info("LEN", "albumPath img == null = " + albumPath);
                        bmp = playerService.getPlaySongAlbumBitmap(true, (int) albumSize,
                                (int) albumSize, albumPath);
                    }

                    if (bmp != null) {
                        albumImage = new Sprite(albumPath);
                        albumImage.setBitmap(bmp);
                    }
                } else if (!albumImage.getName().equals(albumPath)) {
                    albumImage.recycle();
                    albumImage = null;

                    if (albumPath != null && !"".equals(albumPath)) {
                        FileLogger.info("LEN", "albumPath = " + albumPath);
                        bmp = playerService.getPlaySongAlbumBitmap(true, (int) albumSize,
                                (int) albumSize, albumPath);
                    }

                    if (bmp != null) {
                        albumImage = new Sprite(albumPath);
                        albumImage.setBitmap(bmp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.error("LEN", "e =" + e.getMessage());
        }
    }

    private void playNext() {
        try {
            if (playerService != null) {
                playerService.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 状态管理, 每次都会从父视图管理器调用一次到这，可以用来做一些状态管理
     */
    @Override
    public final void onInit() {
        // Per-frame state step. It first polls the service, then advances the animation values of
        // the current stage by fixed steps and moves to the next stage when a target is reached.
        super.onInit();
        if (playerService != null) {
            try {
                // A failing remote call skips the rest of the poll for this frame but not the
                // stage work below.
                playState = playerService.getPlayState();

                // Polling is skipped while dragging is set. The lyric and album drags write
                // currentTime themselves, and a poll would overwrite it before the seek on
                // release.
                if (playerService != null && !dragging) {
                    try {
                        currentTime = playerService.getCurrTime();
                        bufferPercent = playerService.getBufferPercent();
                        bufferLength = playerService.getBufferLength();
                        totalLength = playerService.getTotalLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        switch (stage) {
            case 0:
                // Fade-in: 0.15 per frame reaches 1 after 7 frames (1.05 is clamped to 1), and
                // then the slide-up begins.
                fadeAlpha = (float) (fadeAlpha + 0.15);
                if (fadeAlpha >= 1.0f) {
                    fadeAlpha = 1.0f;
                    setStage(1);
                }
                break;
            case 1:
                // Slide-up by 60 density units per frame. With discSize 664.5 at density 1.5, the
                // step is 90, so 8 frames reach 0 and the controls fade in.
                slideOffset -= 60.0f * getDensity();
                if (slideOffset <= 0.0f) {
                    slideOffset = 0.0f;
                    setStage(4);
                }
                break;
            case 2:
                if (playingFromUi) {
                    if (!dragging) {
                        // 图片逆时针旋转
                        discAngle += -1.0f;
                    }
                    // Keeps the angle inside (-360, 0]: -360 becomes 0 and -361 would become -1.
                    if (discAngle <= -360.0f) {
                        discAngle = 360.0f + discAngle;
                    }
                    // scrollOffset is the arm angle used to rotate the player image. It moves in
                    // 3 degree steps between 0 and -18, so a full swing in or out takes 6 frames.
                    if (scrollOffset <= -18.0f) {
                        scrollOffset = -18.0f;
                    } else {
                        scrollOffset -= 3.0f;
                    }
                } else if (scrollOffset >= 0.0f) {
                    scrollOffset = 0.0f;
                } else {
                    scrollOffset += 3.0f;
                }
                // While a stop is pending, only the panel fade runs. The frame returns before the
                // fade-in below, and the flag clears once playState is back in 0 to 3.
                if (pendingStop) {
                    panelAlpha -= 0.15f;
                    if (panelAlpha <= 0.0f) {
                        panelAlpha = 0.0f;
                    }
                    switch (playState) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            pendingStop = false;
                            return;
                        default:
                            return;
                    }
                }
                // A state code outside 0 to 3 starts the fade-out from the next frame on.
                // Otherwise the panel fades back toward full alpha.
                switch (playState) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        break;
                    default:
                        pendingStop = true;
                        break;
                }
                panelAlpha += 0.15f;
                if (panelAlpha >= 1.0f) {
                    panelAlpha = 1.0f;
                }
                break;
            case 3:
            case 15:
                // Closing: every alpha falls by 0.15 per frame while the panel slides down by 60
                // density units per frame. The element is removed once slideOffset reaches
                // discSize.
                fadeAlpha = (float) (fadeAlpha - 0.15);
                if (fadeAlpha <= 0.0f) {
                    fadeAlpha = 0.0f;
                }
                contentAlpha -= 0.15f;
                if (contentAlpha <= 0.0f) {
                    contentAlpha = 0.0f;
                }
                panelAlpha -= 0.15f;
                if (panelAlpha <= 0.0f) {
                    panelAlpha = 0.0f;
                }
                slideOffset += 60.0f * getDensity();
                if (slideOffset >= discSize) {
                    dismiss();
                }
                break;
            case 4:
                // Both alphas start at 0 and rise by 0.15, so the switch to stage 2 happens on the
                // 7th frame, when both are clamped to 1.
                panelAlpha += 0.15f;
                if (panelAlpha >= 1.0f) {
                    panelAlpha = 1.0f;
                }
                contentAlpha += 0.15f;
                if (contentAlpha >= 1.0f && panelAlpha >= 1.0f) {
                    contentAlpha = 1.0f;
                    panelAlpha = 1.0f;
                    setStage(2);
                }
                break;
            case 5:
                // The arm returns to 0 in +3 steps while the buttons fade. The swing only starts
                // once both have finished, which takes 6 frames from -18.
                if (scrollOffset >= 0.0f && panelAlpha == 0.0f) {
                    scrollOffset = 0.0f;
                    setStage(7);
                    break;
                }
                scrollOffset += 3.0f;
                if (scrollOffset >= 0.0f) {
                    scrollOffset = 0.0f;
                }
                panelAlpha -= 0.15f;
                if (panelAlpha <= 0.0f) {
                    panelAlpha = 0.0f;
                }
                break;
            case 6:
                if (scrollOffset >= 0.0f && panelAlpha == 0.0f) {
                    scrollOffset = 0.0f;
                    setStage(8);
                    break;
                }
                scrollOffset += 3.0f;
                if (scrollOffset >= 0.0f) {
                    scrollOffset = 0.0f;
                }
                panelAlpha -= 0.15f;
                if (panelAlpha <= 0.0f) {
                    panelAlpha = 0.0f;
                }
                break;
            case 7:
                // The swing in onDraw reads dragProgress. It reaches 98 after 13 frames, then
                // resets for the next switch.
                dragProgress += 8.0f;
                if (dragProgress >= arcSweepValue) {
                    setStage(9);
                    dragProgress = 0.0f;
                }
                break;
            case 8:
                dragProgress += 8.0f;
                if (dragProgress >= arcSweepValue) {
                    setStage(10);
                    dragProgress = 0.0f;
                }
                break;
            case 9:
                // The arm swings back on over 6 frames. The skip is sent only when playState is 1,
                // 2 or 3, and stage 2 then clears the pending flags.
                if (scrollOffset <= -18.0f) {
                    scrollOffset = -18.0f;
                    switch (playState) {
                        case 1:
                        case 2:
                        case 3:
                            playNext();
                            break;
                        default:
                            break;
                    }
                    setStage(2);
                    break;
                }
                scrollOffset -= 3.0f;
                break;
            case 10:
                if (scrollOffset <= -18.0f) {
                    scrollOffset = -18.0f;
                    switch (playState) {
                        case 1:
                        case 2:
                        case 3:
                            skipPrevious();
                            break;
                        default:
                            break;
                    }
                    setStage(2);
                    break;
                }
                scrollOffset -= 3.0f;
                break;
            case 11:
            case 12:
                // The download banners fade in over 7 frames, then the view slides in.
                fadeAlpha = (float) (fadeAlpha + 0.15);
                if (fadeAlpha >= 1.0f) {
                    fadeAlpha = 1.0f;
                    setStage(13);
                }
                break;
            case 13:
                slideOffset -= 60.0f * getDensity();
                // Slide and content fade run together. Stage 14 starts only when both have reached
                // their end values.
                contentAlpha += 0.15f;
                if (contentAlpha >= 1.0f) {
                    contentAlpha = 1.0f;
                }
                if (slideOffset <= 0.0f) {
                    slideOffset = 0.0f;
                }
                if (slideOffset == 0.0f && contentAlpha == 1.0f) {
                    setStage(14);
                }
                break;
            case 14:
                // Download stats are reread at most every 500 ms, so state changes made elsewhere
                // show up without a read on each frame.
                if (System.currentTimeMillis() - lastRefreshTime >= 500L) {
                    lastRefreshTime = System.currentTimeMillis();
                    DownloadStats downloadStats = new DownloadStats(FLockerApp.appContext);
                    totalBytes = downloadStats.getTotalSize();
                    usedBytes = downloadStats.getDownloadedSize();
                    remindMode = downloadStats.getState();
                    downloadStats.flush();
                }
                // While downloading, the disc spins and the arm moves on, as during playback. In
                // any other state the arm moves away and the disc stops.
                if (remindMode == 1) {
                    discAngle += -1.0f;
                    if (discAngle <= -360.0f) {
                        discAngle = 360.0f + discAngle;
                    }
                    if (scrollOffset <= -18.0f) {
                        scrollOffset = -18.0f;
                        break;
                    }
                    scrollOffset -= 3.0f;
                    break;
                }
                if (scrollOffset >= 0.0f) {
                    scrollOffset = 0.0f;
                    break;
                }
                scrollOffset += 3.0f;
                break;
            default:
                break;
        }
    }

    /**
     * 初始化景象的时候会调用到这里. 把所有的控件初始化
     */
    @Override
    public final void onLoad(GL10 gl) {
        // Scales every layout value by the density, builds hit rects and paints, loads textures,
        // then binds the service or loads the download resources according to mode. Any exception
        // is logged with the element's type, name and bin, and what was loaded up to that point
        // stays in place.
        super.onLoad(gl);
        try {
            // The blur effect is reset before this element starts drawing it in onDraw.
            GaussBlur.reset();
            if (AppFeatures.debugLog) {
                FileLogger.info("LEN", "Music runLoad start.. init");
            }
            discSize *= getDensity();
            // The panel starts one disc height below its resting place, and stages 1 and 13 slide
            // it up to 0.
            slideOffset = discSize;
            rotationMatrix = new Matrix();

            String languageType = "qq/";
            if (GlobalParam.minScreenSize > 480) {
                languageType = "qq_hdpi/";
            }

            logoX *= getDensity();
            logoY *= getDensity();
            logoWidth *= getDensity();
            logoHeight *= getDensity();

            // The logo hit rect is 5 px larger on each side than the drawn logo.
            logoRect = new Rect((int) logoX - 5, (int) logoY - 5, (int) (logoX + logoWidth + 5.0f),
                    (int) (logoY + logoHeight + 5.0f));
            logoImage = TextureLoader.loadTexture(languageType + "qqplaymusiclogo.png");

            warningX *= getDensity();
            warningY *= getDensity();
            warningWidth *= getDensity();
            warningHeight *= getDensity();

            warningImage = TextureLoader.loadTexture(languageType + "qqplaywarning5_0.png");

            noticePaint = new Paint();
            noticePaint.setTextSize(16.0f * getDensity());
            noticePaint.setColor(Color.WHITE);
            noticePaint.setAntiAlias(true);

            noticeX *= getDensity();
            noticeY *= getDensity();
            noticeText = new TextLabel();

            noticeText.setText(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.qqnotwifi), noticePaint);

            prevX *= getDensity();
            prevY *= getDensity();
            // Converted from a design distance above the bottom into a screen Y.
            prevY = panelHeight - prevY;
            prevWidth *= getDensity();
            prevHeight *= getDensity();

            prevButtonRect = new Rect((int) prevX - 5, (int) prevY - 5, (int) (prevX + prevWidth
                    + 5.0f), (int) (prevY + prevHeight + 5.0f));

            prevImage = TextureLoader.loadTexture(languageType + "prev5_0.png");

            nextX *= getDensity();
            nextY *= getDensity();
            nextY = panelHeight - nextY;

            // Built from prevWidth and prevHeight, because the next button is the previous image
            // turned around.
            nextButtonRect = new Rect((int) nextX - 5, (int) nextY - 5, (int) (nextX
                    + prevWidth + 5.0f), (int) (nextY + prevHeight + 5.0f));

            songNameY *= getDensity();
            songNameY = panelHeight - songNameY;

            singerNameY *= getDensity();
            singerNameY = panelHeight - singerNameY;

            nameSpacing *= getDensity();

            singerText = new TextLabel();
            singerPaint = new Paint();
            singerPaint.setTextSize(22.0f * getDensity());
            // Integer.MAX_VALUE is ARGB 0x7FFFFFFF, white at about half alpha, which dims the
            // singer line compared with the song line.
            singerPaint.setColor(Integer.MAX_VALUE);
            singerPaint.setAntiAlias(true);

            songText = new TextLabel();
            songPaint = new Paint();
            songPaint.setTextSize(22.0f * getDensity());
            songPaint.setColor(Color.WHITE);
            songPaint.setAntiAlias(true);

            timeY *= getDensity();
            timeY = panelHeight - timeY;
            timePaint = new Paint();
            timePaint.setTextSize(13.0f * getDensity());
            timePaint.setColor(Integer.MAX_VALUE);

            defaultAlbumImage = TextureLoader.loadTexture(languageType + "imgdef5_0.png");

            albumSize *= getDensity();

            cdImage = TextureLoader.loadTexture(languageType + "qqcd.png");

            cdSize *= getDensity();
            discOffsetY *= getDensity();

            arcRadius *= getDensity();

            // Disc drag area: 294 design units wide, centred, with its top 332 units above baseY
            // and 280 units tall. It is built from baseY without slideOffset.
            albumRect = new Rect(
                    (int) (centerX - ((294.0f * getDensity()) / 2.0f)),
                    (int) (baseY - 332.0f * getDensity()),
                    (int) (centerX + ((294.0f * getDensity()) / 2.0f)),
                    (int) (baseY - (332.0f * getDensity()) + (280.0f * getDensity())));

            swingRadius *= getDensity();

            cdMaskImage = TextureLoader.loadTexture(languageType + "qqcdzhezhao.png");

            cdMaskSize *= getDensity();
            cdMaskBaseY *= getDensity();
            cdMaskShift *= getDensity();

            playButtonWidth *= getDensity();
            playButtonHeight *= getDensity();

            playIcon = TextureLoader.loadTexture(languageType + "play5_0.png");

            // Play button hit rect around the disc centre, 5 px larger on each side. The bottom
            // adds 10 because the top was already moved up by 5.
            int playButtonLeft = (int) ((GlobalParam.minScreenSize / 2
                    - playButtonWidth / 2.0f) - 5.0f);
            int playButtonTop = (int) ((baseY + discOffsetY
                    - discSize / 2.0f - playButtonHeight / 2.0f) - 5.0f);
            int playButtonRight = (int) ((GlobalParam.minScreenSize / 2
                    - playButtonWidth / 2.0f + playButtonWidth) + 5.0f);
            int playButtonBottom = (int) (playButtonTop + playButtonHeight + 10.0f);
            playButtonRect = new Rect(playButtonLeft, playButtonTop,
                    playButtonRight, playButtonBottom);

            playerImage = TextureLoader.loadTexture(languageType + "player.png");

            playerX *= getDensity();
            playerSize *= getDensity();

            playerY *= getDensity();
            playerPivotX *= getDensity();
            playerPivotY *= getDensity();

            playerOffsetY *= getDensity();

            shareImage = TextureLoader.loadTexture(languageType + "qqplayshare.png");
            shareX *= getDensity();
            shareSize *= getDensity();
            shareHeight *= getDensity();
            shareTouchX *= getDensity();
            shareTouchY *= getDensity();
            int shareBackButtonLeft = (int) (shareX - 5.0f);
            // bottomBarHeightValue is still in design units here (it is scaled a few lines below),
            // so this line multiplies by the density itself.
            int shareBackButtonTop = (int) ((baseY - bottomBarHeightValue * getDensity()) - 5.0f);
            int shareBackButtonRight = (int) (shareX + shareSize + 5.0f);
            int shareBackButtonBottom = (int) baseY;
            shareRect = new Rect(shareBackButtonLeft, shareBackButtonTop,
                    shareBackButtonRight,
                    shareBackButtonBottom);

            bottomBackground = TextureLoader.loadNinePatch("qqbottombg", R.drawable.qqbottombg);
            bottomBarHeight *= getDensity();
            bottomBarHeightValue *= getDensity();
            int bottomBarLeft = 0;
            int bottomBarTop = (int) (baseY - bottomBarHeight);
            int bottomBarRight = GlobalParam.minScreenSize;
            int bottomBarBottom = (int) baseY;
            bottomBarRect = new Rect(bottomBarLeft, bottomBarTop, bottomBarRight,
                    bottomBarBottom);
            bottomBarMoved = new Rect();

            background = TextureLoader.loadNinePatch("qqbg5_0", R.drawable.qqbg5_0);

            // Full-width rect covering the whole panel height, used for the backdrop and for the
            // overlay drawn when the player is unavailable.
            backgroundRect = new Rect(0, 0, GlobalParam.minScreenSize,
                    (int) panelHeight);

            lyricPaint = new Paint();
            lyricPaint.setTextSize(20.0f * getDensity());
            lyricPaint.setColor(Color.WHITE);
            lyricPaint.setAntiAlias(true);

            lyricHighlightPaint = new Paint();
            lyricHighlightPaint.setTextSize(20.0f * getDensity());
            lyricHighlightPaint.setColor(Integer.MAX_VALUE);
            lyricHighlightPaint.setAntiAlias(true);

            lyricViewWidth *= getDensity();
            // The parser wraps lyric lines to lyricViewWidth with lyricPaint.
            lyricView = new LyricParser();
            lyricView.setMaxWidth(lyricViewWidth);
            lyricView.setPaint(lyricPaint);

            lyricGap *= getDensity();
            lyricTop *= getDensity();
            lyricBottom *= getDensity();
            lyricFocusY *= getDensity();
            lyricFocusBand *= getDensity();

            // Built from the unshifted lyric bounds. The overlap check below moves it together
            // with the lyric values.
            lyricRect = new Rect(0, (int) lyricTop, GlobalParam.minScreenSize,
                    (int) lyricBottom);

            loadingImage = TextureLoader.loadTexture(languageType + "loading5_0.png");

            loadingSize *= getDensity();
            loadingHeight *= getDensity();

            remindPaint = new Paint();
            remindPaint.setTextSize(17.0f * getDensity());
            remindPaint.setColor(Color.WHITE);
            remindPaint.setAntiAlias(true);

            remindBackground = TextureLoader.loadNinePatch("qqremindbg5_0", R.drawable.qqremindbg5_0);

            remindTop *= getDensity();
            remindWidth *= getDensity();
            remindHeight *= getDensity();

            float remindLeft = (GlobalParam.minScreenSize - remindWidth) / 2.0f;

            remindRect = new Rect((int) remindLeft, (int) remindTop,
                    (int) (remindLeft + remindWidth),
                    (int) (remindTop + remindHeight));

            // The remind text is wrapped once here at the remind rect width, and onDraw only
            // places the lines.
            remindLines = TextWrapper.wrap(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.qqremind),
                    remindRect.width(),
                    remindPaint);

            remindTextX = remindTextX * getDensity();
            remindTextY = remindTextY * getDensity();

            remindLineGap = remindLineGap * getDensity();

            loadingText = new TextLabel();

            lyricScaleDown = 1.0f / (lyricBottom - lyricFocusBand);
            lyricScaleUp = 1.0f / (lyricFocusY - lyricTop);

            stopImage = TextureLoader.loadTexture(languageType + "stopbg.png");

            stopWidth = stopWidth * getDensity();
            stopHeight = stopHeight * getDensity();

            int timeCharLen = timeChars.length;

            timeGlyphs = new TextLabel[timeCharLen];

            for (int n = 0; n < timeCharLen; n++) {
                timeGlyphs[n] = new TextLabel();
                timeGlyphs[n].setText(timeChars[n], timePaint);
            }

            // 歌词区域与歌名重叠时整体上移
            if (lyricBottom >= songNameY) {
                // At density 1 with panelHeight 800, songNameY is 312, so dy = 330 - 312 + 20 =
                // 38. The band moves to 77..292 and the focus line to 170.
                float dy = lyricBottom - songNameY + lyricGap;
                lyricTop -= dy;
                lyricFocusY -= dy;
                lyricFocusBand -= dy;
                lyricBottom -= dy;

                lyricRect.set(lyricRect.left, (int) (lyricRect.top - dy), lyricRect.right,
                        (int) (lyricRect.bottom - dy));
            }

            // Only mode 0 talks to the player service. Modes 11 and 12 build the download view
            // instead.
            switch (mode) {
                case 0:
                    try {
                        // The callback and the connection are built before binding, because the
                        // connection is passed to bindService.
                        musicCallback = new MusicCallback(this);
                        serviceConnection = new MusicServiceConnection(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The service is started as well as bound. The intent action is the
                        // interface's class name, aimed at QQ Music's package: since Android 5 a
                        // service intent must be explicit.
                        Intent intent = new Intent(IQQMusicServiceForThird.class.getName())
                                .setPackage("com.tencent.qqmusic");
                        FLockerApp.appContext.startService(intent);
                        FLockerApp.appContext.bindService(intent, serviceConnection,
                                Context.BIND_AUTO_CREATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // bindService delivers the connection asynchronously, so playerService may
                    // still be null here. In that case this call changes nothing, and the
                    // connection's handling fills the fields later.
                    refreshPlayerState();
                    break;
                case 11:
                case 12:
                    loadModeResources();
                    break;
                default:
                    break;
            }

            albumMask = new GLCircleFan();
            // The fan is built around the origin. drawDisc places it by passing the disc centre
            // when drawing.
            albumMask.build(albumSize / 2.0f, 0.0f, 0.0f);

            // Both rings share the radius and the disc centre. drawDisc and the download stages
            // pass the centre again with slideOffset added.
            bufferArc = new GLCircle(arcRadius, centerX, baseY + discOffsetY - discSize / 2.0f);
            playArc = new GLCircle(arcRadius, centerX, baseY + discOffsetY - discSize / 2.0f);
            // The panel takes every touch on the screen: its bounds are the full screen.
            onTransformChanged();

        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleQQMusicRemindV5");
            FileLogger.error(e);
        }

        if (AppFeatures.debugLog) {
            FileLogger.info("LEN", "Music runLoad all end.. ");
        }
    }

    /**
     * 每次绘制的时候会调到这里.
     */
    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        // 模糊背景的绘制
        try {
            // The blurred backdrop is drawn first so every other layer of the panel lies on top of
            // it. Blur failures are silently skipped.
            GaussBlur.drawWithSource(gl, canvas, this);
            // 慢慢显示
            GaussBlur.fadeIn(gl, canvas);
        } catch (Exception e) {
        }

        // Backdrop nine-patch covering the whole panel.
        if (background != null && backgroundRect != null) {
            canvas.drawNinePatch(gl, background, backgroundRect);
        }

        // On a network connection other than Wi-Fi, the warning icon and text are shown only while
        // the buffered length differs from the total length.
        if (AppUtils.isNetworkConnected(FLockerApp.appContext) && !AppUtils.isWifiConnected(FLockerApp.appContext)) {
            boolean notEqual = bufferLength != totalLength;
            if (notEqual) {
                if (warningImage != null) {
                    float scale = warningWidth / warningImage.getWidth();
                    canvas.drawTextureScaled(gl, warningImage, warningX, warningY, scale, scale, 1.0f);
                }
                if (noticeText != null) {
                    noticeText.setText(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.qqnotwifi), noticePaint);
                    noticeText.draw(gl, canvas, noticeX, noticeY);
                }
            }
        }

        // Top controls: the download stages show the banner strip and message, while the player
        // stages show the previous and next buttons.
        switch (stage) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (selectBackground != null && selectPlayImage != null && downloadRect != null) {
                    canvas.drawNinePatch(gl, selectBackground, downloadRect.left, downloadRect.top,
                            downloadRect.width(),
                            downloadRect.height(), fadeAlpha);
                    float scale = selectPlayWidth / selectPlayImage.getWidth();
                    canvas.drawTextureScaled(gl, selectPlayImage, (GlobalParam.minScreenSize / 2
                            - selectPlayWidth / 2.0f), selectPlayY, scale, scale, fadeAlpha);
                }
                if (bigMessageImage != null) {
                    float scale = bigMessageWidth / bigMessageImage.getWidth();
                    canvas.drawTextureScaled(gl, bigMessageImage, (centerX - bigMessageWidth / 2.0f), bigMessageY,
                            scale, scale,
                            fadeAlpha);
                }
                break;
            default:
                if (prevImage != null && !isUnavailable()) {
                    float scale = prevWidth / prevImage.getWidth();
                    // While the panel is fading, the buttons follow panelAlpha. Once it is fully
                    // shown they show their pressed state.
                    canvas.drawTextureScaled(gl, prevImage, prevX, prevY, scale, scale,
                            (panelAlpha == 1.0f) ? pressedAlpha(prevPressed) : panelAlpha);

                    scale = prevWidth / prevImage.getWidth();
                    canvas.drawTextureRotated(gl, prevImage, nextX, nextY, 0, scale, 180.0f,
                            (panelAlpha == 1.0f) ? pressedAlpha(nextPressed) : panelAlpha);
                }
                break;
        }

        // Discs by stage. Stages 7 and 8 draw two discs moving along a circle, 9 and 10 draw only
        // the new bare disc, the download stages draw their own disc, and every other stage draws
        // the current disc.
        switch (stage) {
            case 7: {
                // The offset is (R cos t, R sin t + R) with t in degrees, turned into radians by
                // the factor. At t = 270 it is about (0, 0). At t = 172 with R = 306 it is about
                // (-303, 349), so the old disc rolls off to the lower left.
                float x = swingRadius
                        * roundTo4(Math.cos((270.0f - dragProgress) * 0.017444445f));
                float y = swingRadius
                        * roundTo4(Math.sin((270.0f - dragProgress) * 0.017444445f))
                        + swingRadius;

                // The outgoing disc keeps turning from the angle it had when the switch began.
                discAngle = savedAngle + dragProgress;

                canvas.translate(x, y);
                drawDisc(gl, canvas, albumImage, true);
                canvas.translate(-x, -y);

                // The incoming disc starts at t = 270 + 98, about (303, 349), on the lower right,
                // and reaches the resting place as dragProgress reaches 98.
                x = swingRadius
                        * roundTo4(
                        Math.cos((270.0f + arcSweepValue - dragProgress)
                                * 0.017444445f));
                y = swingRadius
                        * roundTo4(
                        Math.sin((270.0f + arcSweepValue - dragProgress)
                                * 0.017444445f))
                        + swingRadius;

                // The new disc turns from -98 to 0 degrees as it arrives, with no cover and no
                // rings.
                discAngle = -arcSweepValue + dragProgress;

                canvas.translate(x, y);
                drawDisc(gl, canvas, null, false);
                canvas.translate(-x, -y);
                break;
            }
            case 8: {
                // Mirror of stage 7: the old disc leaves to the lower right and the new one
                // arrives from the lower left.
                float x = swingRadius
                        * roundTo4(
                        Math.cos((270.0f + dragProgress) * 0.017444445f));
                float y = swingRadius
                        * roundTo4(
                        Math.sin((270.0f + dragProgress) * 0.017444445f))
                        + swingRadius;

                discAngle = savedAngle - dragProgress;
                canvas.translate(x, y);
                drawDisc(gl, canvas, albumImage, true);
                canvas.translate(-x, -y);

                x = swingRadius
                        * roundTo4(Math.cos(
                        (270.0f - arcSweepValue + dragProgress)
                                * 0.017444445f));
                y = swingRadius
                        * roundTo4(Math.sin(
                        (270.0f - arcSweepValue + dragProgress)
                                * 0.017444445f))
                        + swingRadius;

                discAngle = arcSweepValue - dragProgress;
                canvas.translate(x, y);
                drawDisc(gl, canvas, null, false);
                canvas.translate(-x, -y);
                break;
            }
            case 9:
            case 10:
                // Until stage 2 and the next refresh, only the bare new disc is shown.
                drawDisc(gl, canvas, null, false);
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // Both rings show the downloaded share. State 2 draws a full circle even when the
                // total is 0, and a zero total otherwise skips the ring so nothing divides by
                // zero.
                if (bufferArc != null && (totalBytes != 0L || remindMode == 2)) {
                    bufferArc.draw(
                            gl,
                            canvas,
                            centerX,
                            baseY + discOffsetY
                                    - discSize / 2.0f + slideOffset,
                            -12040120,
                            -360.0f *
                                    (remindMode == 2 ? 1.0f : usedBytes * 1.0f / totalBytes * 1.0f));
                }

                if (playArc != null && (totalBytes != 0L || remindMode == 2)) {
                    playArc.draw(
                            gl,
                            canvas,
                            centerX,
                            baseY + discOffsetY
                                    - discSize / 2.0f + slideOffset,
                            -12480746,
                            -360.0f *
                                    (remindMode == 2 ? 1.0f : usedBytes * 1.0f / totalBytes * 1.0f));
                }

                if (cdMaskImage != null) {
                    float scale = cdMaskSize
                            / cdMaskImage.getWidth();
                    canvas.drawTextureScaled(gl, cdMaskImage, centerX - cdMaskSize / 2.0f,
                            baseY - cdMaskShift - cdMaskBaseY
                                    + slideOffset,
                            scale, scale, 1.0f);
                }

                if (cdImage != null) {
                    float scale = cdSize / cdImage.getWidth();
                    canvas.drawTextureRotated(gl, cdImage, centerX,
                            baseY + discOffsetY - discSize / 2.0f + slideOffset,
                            3,
                            scale, discAngle, 1.0f);
                }

                if (defaultAlbumImage != null) {
                    float scale = albumSize / defaultAlbumImage.getWidth();
                    canvas.drawTextureRotated(gl, defaultAlbumImage, centerX - albumSize
                                    / 2.0f,
                            baseY + discOffsetY - discSize / 2.0f
                                    - albumSize / 2.0f + slideOffset,
                            0, scale, discAngle, 1.0f);
                }

                if (downloadStateImage != null) {
                    float scale = downloadStateWidth
                            / downloadStateImage.getWidth();

                    canvas.drawTextureRotated(gl, downloadStateImage, centerX
                                    - downloadStateWidth / 2.0f, baseY + discOffsetY
                                    - discSize / 2.0f - downloadStateHeight / 2.0f
                                    + slideOffset, 0,
                            scale, discAngle, 1.0f);
                }

                switch (remindMode) {
                    case 0:
                        if (downloadBeginImage != null && continueImage != null) {
                            // Nothing downloaded yet shows the begin icon. A partial download
                            // shows the continue icon at the disc centre instead.
                            if (usedBytes == 0L) {
                                float scale = downloadBeginSize
                                        / downloadBeginImage.getWidth();
                                canvas.drawTextureScaled(
                                        gl,
                                        downloadBeginImage,
                                        centerX - downloadBeginSize
                                                / 2.0f,
                                        baseY + discOffsetY
                                                - discSize / 2.0f
                                                - downloadBeginOffsetY
                                                / 2.0f + slideOffset,
                                        scale, scale, pressedAlpha(downloadPressed));
                            } else {
                                float scale = downloadBeginSize
                                        / downloadBeginImage.getWidth();
                                canvas.drawTextureScaled(
                                        gl,
                                        continueImage,
                                        centerX - continueSize / 2.0f,
                                        baseY + discOffsetY - discSize
                                                / 2.0f + slideOffset,
                                        scale, scale, pressedAlpha(downloadPressed));
                            }
                        }

                        if (clickDownloadImage != null) {
                            float scale = clickDownloadWidth
                                    / clickDownloadImage.getWidth();

                            canvas.drawTextureScaled(gl, clickDownloadImage,
                                    centerX - clickDownloadWidth / 2.0f, clickDownloadY, scale,
                                    scale, contentAlpha);
                        }
                        // The counter is shown only when both sizes are non-zero. It is drawn with
                        // glyph labels in two passes: the first sums the glyph widths, the second
                        // draws from centerX - width/2. A character missing from the table reuses
                        // the previous index.
                        if (countPaint != null && totalBytes != 0L && usedBytes != 0L) {
                            countText = formatTimes(usedBytes, totalBytes);
                            if (!TextUtils.isEmpty(countText)) {
                                int len = countText.length();
                                float tw = 0.0f;
                                int ci = 0;

                                for (int i = 0; i < len; i++) {
                                    char c = countText.charAt(i);
                                    if (c >= '0' && c <= '9') {
                                        ci = c - 48;
                                    } else if (c == K) {
                                        ci = 10;
                                    } else if (c == M) {
                                        ci = 11;
                                    } else if (c == B) {
                                        ci = 12;
                                    } else if (c == SLASH) {
                                        ci = 13;
                                    } else if (c == DOT) {
                                        ci = 14;
                                    }

                                    if (numberGlyphs != null && numberGlyphs[ci] != null) {
                                        tw += numberGlyphs[ci].getWidth();
                                    }
                                }

                                float drawX = centerX - tw / 2.0f;

                                for (int i = 0; i < len; i++) {
                                    char c = countText.charAt(i);
                                    if (c >= '0' && c <= '9') {
                                        ci = c - 48;
                                    } else if (c == K) {
                                        ci = 10;
                                    } else if (c == M) {
                                        ci = 11;
                                    } else if (c == B) {
                                        ci = 12;
                                    } else if (c == SLASH) {
                                        ci = 13;
                                    } else if (c == DOT) {
                                        ci = 14;
                                    }

                                    if (numberGlyphs != null && numberGlyphs[ci] != null) {
                                        numberGlyphs[ci].draw(gl, canvas, drawX, countY + slideOffset);
                                        drawX = drawX + numberGlyphs[ci].getWidth();
                                    }
                                }
                            }
                        }
                        break;
                    // While downloading, the stop icon is shown and the counter is drawn even when
                    // nothing has been received yet.
                    case 1:
                        if (downloadStopImage != null) {
                            float scale = downloadStopSize
                                    / downloadStopImage.getWidth();
                            canvas.drawTextureScaled(gl, downloadStopImage, (centerX - downloadStopSize / 2.0f),
                                    baseY + discOffsetY - discSize / 2.0f + slideOffset, scale, scale,
                                    pressedAlpha(downloadPressed));
                        }
                        if (countPaint != null && totalBytes != 0L) {
                            countText = formatTimes(usedBytes, totalBytes);
                            if (!TextUtils.isEmpty(countText) && !TextUtils.isEmpty(countText)) {
                                int len = countText.length();
                                float tw = 0.0f;
                                int ci = 0;

                                for (int i = 0; i < len; i++) {
                                    char c = countText.charAt(i);
                                    if (c >= '0' && c <= '9') {
                                        ci = c - 48;
                                    } else if (c == K) {
                                        ci = 10;
                                    } else if (c == M) {
                                        ci = 11;
                                    } else if (c == B) {
                                        ci = 12;
                                    } else if (c == SLASH) {
                                        ci = 13;
                                    } else if (c == DOT) {
                                        ci = 14;
                                    }

                                    if (numberGlyphs != null && numberGlyphs[ci] != null) {
                                        tw += numberGlyphs[ci].getWidth();
                                    }
                                }
                                float drawX = centerX - tw / 2.0f;
                                for (int i = 0; i < len; i++) {
                                    char c = countText.charAt(i);
                                    if (c >= '0' && c <= '9') {
                                        ci = c - 48;
                                    } else if (c == K) {
                                        ci = 10;
                                    } else if (c == M) {
                                        ci = 11;
                                    } else if (c == B) {
                                        ci = 12;
                                    } else if (c == SLASH) {
                                        ci = 13;
                                    } else if (c == DOT) {
                                        ci = 14;
                                    }

                                    if (numberGlyphs != null && numberGlyphs[ci] != null) {
                                        numberGlyphs[ci].draw(gl, canvas, drawX, countY + slideOffset);

                                        drawX = drawX + numberGlyphs[ci].getWidth();
                                    }
                                }
                            }
                        }
                        break;
                    // Finished download: the install icon is shown, and a tap on the button rect
                    // opens the package.
                    case 2:
                        if (installImage != null) {
                            float scale = installSize
                                    / installImage.getWidth();
                            canvas.drawTextureScaled(gl, installImage, (centerX - installSize / 2.0f),
                                    baseY + discOffsetY - discSize / 2.0f + slideOffset -
                                            installOffsetY / 2.0f,
                                    scale, scale, pressedAlpha(downloadPressed));
                        }
                        break;
                    default:
                        break;
                }

                // The stop ring image is drawn over the disc in every download stage.
                if (stopImage != null) {
                    float scale = stopWidth / stopImage.getWidth();

                    canvas.drawTextureScaled(gl, stopImage,
                            centerX - stopWidth / 2.0f, baseY + discOffsetY
                                    - discSize / 2.0f - stopHeight / 2.0f + slideOffset,
                            scale, scale, 1.0f);
                }

                break;
            default:
                drawDisc(gl, canvas, albumImage, true);
                break;
        }

        if (bottomBackground != null && bottomBarRect != null) {
            // A non-zero slideOffset moves the bar down with the panel using the scratch rect. At
            // rest the fixed rect is used.
            if (slideOffset != 0.0f) {
                bottomBarMoved.set(bottomBarRect.left, (int) (bottomBarRect.top + slideOffset),
                        bottomBarRect.right,
                        (int) (bottomBarRect.bottom + slideOffset));
                canvas.drawNinePatch(gl, bottomBackground, bottomBarMoved);
            } else {
                canvas.drawNinePatch(gl, bottomBackground, bottomBarRect);
            }
        }

        if (shareImage != null) {
            float scale = shareSize / shareImage.getWidth();

            // The share icon sits bottomBarHeightValue above the panel bottom and follows the
            // slide.
            canvas.drawTextureScaled(gl, shareImage, shareX, panelHeight - bottomBarHeightValue
                            + slideOffset, scale, scale,
                    pressedAlpha(sharePressed));
        }

        if (playerImage != null) {
            // The arm image is scaled first, then rotated by scrollOffset around its pivot, so
            // the pivot is in scaled pixels.
            rotationMatrix.reset();
            float scale = playerSize / playerImage.getWidth();
            rotationMatrix.postScale(scale, scale);
            rotationMatrix.postRotate(scrollOffset, playerPivotX, playerPivotY);
            canvas.drawTextureMatrix(gl, playerImage, rotationMatrix, playerX,
                    panelHeight + playerOffsetY - playerY + slideOffset);
        }

        // Song, singer, time and lyrics are drawn only in stages 0 to 4. Switches and the download
        // view leave them out.
        switch (stage) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                break;
            default:
                if (songText != null) {
                    songText.setText(songName, songPaint);
                    songText.draw(gl, canvas, GlobalParam.minScreenSize
                                    / 2 - songText.getWidth() / 2, songNameY,
                            0, contentAlpha);
                }
                if (singerText != null) {
                    singerText.setText(singerName, singerPaint);
                    singerText.draw(gl, canvas, GlobalParam.minScreenSize
                                    / 2 - singerText.getWidth() / 2, singerNameY,
                            0, contentAlpha);
                }

                // Splits the times into hours, minutes and seconds. Hours are shown for both only
                // when the duration has hours: 754,000 of 3,723,000 ms gives "0 : 12 : 34 / 1 : 02
                // : 03".
                if (!isUnavailable()) {
                    long tm = currentTime;
                    long temptm = tm;
                    long du = duration;
                    long tempdu = du;
                    long h = tm / 3600000L;
                    tm = (tm - h * 60L * 1000L * 60L) / 60000L;
                    long s = (temptm - h * 60L * 1000L * 60L
                            - tm * 60L
                            * 1000L) / 1000L;
                    long dh = du / 3600000L;
                    du = (du - dh * 60L * 1000L * 60L) / 60000L;
                    long ds = (tempdu - dh * 60L * 1000L * 60L
                            - 60L * du * 1000L) / 1000L;

                    countText = new StringBuilder().append(dh != 0L ? (h + " : ") : "").append(
                                    tm / 10L).append(tm % 10L)
                            .append(" : ").append(s / 10L).append(
                                    s % 10L).append(" / ").append(dh != 0L ? (dh + " : ")
                                    : "").append(du / 10L).append(du % 10L).append(" : ").append(
                                    ds / 10L).append(
                                    ds % 10L).toString();

                    // Same two-pass centring as the counter, using the time glyphs. Here the index
                    // restarts at 0 for each character, so an unmapped character draws the '0'
                    // glyph.
                    if (!TextUtils.isEmpty(countText) && timeGlyphs != null) {
                        int len = countText.length();
                        float tw = 0.0f;

                        for (int i = 0; i < len; i++) {
                            int ci = 0;
                            char c = countText.charAt(i);
                            if (c >= '0' && c <= '9') {
                                ci = c - 48;
                            } else if (c == '/') {
                                ci = 10;
                            } else if (c == ':') {
                                ci = 11;
                            } else if (c == ' ') {
                                ci = 12;
                            }

                            if (timeGlyphs[ci] != null) {
                                tw = tw + timeGlyphs[ci].getWidth();
                            }
                        }

                        float drawX = centerX - tw / 2.0f;

                        for (int i = 0; i < len; i++) {
                            char c = countText.charAt(i);
                            int ci = 0;
                            if (c >= '0' && c <= '9') {
                                ci = c - 48;
                            } else if (c == '/') {
                                ci = 10;
                            } else if (c == ':') {
                                ci = 11;
                            } else if (c == ' ') {
                                ci = 12;
                            }

                            if (timeGlyphs[ci] != null) {
                                timeGlyphs[ci].draw(gl, canvas, drawX, timeY, 0,
                                        contentAlpha);
                                drawX += timeGlyphs[ci].getWidth();
                            }
                        }
                    }
                }

                if (!showingNotice) {
                    // Lyrics are clipped to the band between lyricTop and lyricBottom, and the
                    // scissor is turned off after the lines.
                    canvas.clipRect(gl, 0.0f, lyricTop, GlobalParam.minScreenSize,
                            lyricBottom - lyricTop);
                    if (lyricLines != null && lyricView != null && !switching) {
                        lyricView.seekTo(currentTime);

                        float lh = lyricView.getLineHeight();
                        if (lh == 0.0f) {
                            lyricView.setLineHeight(lyricStartOffset);
                        }

                        // Y of the first line such that the current line, at getOffsetY plus the
                        // in-line progress, sits on the focus line.
                        float drawY = lyricFocusY
                                - lyricView.getOffsetY()
                                - lyricView.getLineProgress();

                        // 歌词滚动的平滑过渡
                        if (drawY != lyricFocusY) {
                            // Each frame the list moves 1/lyricScrollSpeed of the gap: from 100
                            // toward 300 with speed 20, it goes to 110, then 119.5. A first frame
                            // or a drag jumps straight to the target.
                            lyricScrollY = (lyricScrollY == 0.0f) ? drawY
                                    : (dragging ? drawY : lyricScrollY);
                            float smoothY = lyricScrollY
                                    + (drawY - lyricScrollY) / lyricScrollSpeed;
                            lyricScrollY = (drawY - lyricScrollY) / lyricScrollSpeed
                                    + lyricScrollY;
                            drawY = smoothY;
                        }

                        for (TextLabel line : lyricLines) {
                            if (line != null) {
                                // Lines below the focus fade toward 0 and lines above fade with
                                // their distance. The result is capped by contentAlpha while the
                                // panel fades in or out.
                                if (drawY >= lyricFocusY) {
                                    lyricAlpha = 1.0f - (drawY - lyricFocusY)
                                            * lyricScaleDown;
                                    if (lyricAlpha <= 0.0f) {
                                        lyricAlpha = 0.0f;
                                    }

                                    if (contentAlpha != 1.0f && lyricAlpha >= contentAlpha) {
                                        lyricAlpha = contentAlpha;
                                    }
                                } else {
                                    lyricAlpha = 1.0f - (lyricFocusY - drawY)
                                            * lyricScaleUp;
                                    if (lyricAlpha >= 1.0f) {
                                        lyricAlpha = 1.0f;
                                    }

                                    if (contentAlpha != 1.0f && lyricAlpha >= contentAlpha) {
                                        lyricAlpha = contentAlpha;
                                    }
                                }

                                line.draw(gl, canvas, GlobalParam.minScreenSize / 2 - line
                                                .getWidth() / 2, drawY,
                                        0, lyricAlpha);
                                // Each line moves the next one down by its height plus lyricGap.
                                // Zero-height lines add nothing.
                                if (line.getHeight() != 0) {
                                    drawY += line.getHeight()
                                            + lyricGap;
                                }
                            }
                        }
                    }

                    GlCanvas.disableScissor(gl);
                } else if (loadingText != null) {
                    loadingText.draw(gl, canvas, GlobalParam.minScreenSize / 2
                                    - loadingText.getWidth() / 2, lyricFocusY,
                            0, contentAlpha);
                }
                break;
        }

        switch (stage) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                break;
            default:
                // When the controls are unavailable, the backdrop is painted again over everything
                // drawn so far. The spinner shows while there is no service, and the remind box
                // while the service is connected but the playlist is empty.
                if (isUnavailable()) {
                    if (background != null && backgroundRect != null) {
                        canvas.drawNinePatch(gl, background, backgroundRect);
                    }

                    if (playerService == null || playlistSize == -1) {
                        loadingAngle -= 10;
                        if (loadingAngle <= -360) {
                            loadingAngle = 0;
                        }
                        if (loadingImage != null) {
                            float scale = loadingSize
                                    / loadingImage.getWidth();
                            float loadingX = GlobalParam.minScreenSize / 2;
                            float loadingY = GlobalParam.usableHeight / 2;

                            canvas.drawTextureRotated(gl, (GlRenderable) loadingImage, loadingX,
                                    loadingY, 3, scale, (float) loadingAngle, 1.0f);
                        }
                    }

                    // The remind labels are created on first use and reset each frame, with the
                    // lines stacked by their height plus remindLineGap.
                    if (isReadyToPlay()) {
                        if (remindBackground != null && remindRect != null) {
                            canvas.drawNinePatch(gl, remindBackground, remindRect);
                        }
                        float x = remindRect.left + remindTextX;
                        float y = remindRect.top + remindTextY;

                        if (remindTextLines == null && remindLines != null
                                && remindLines.length != 0) {
                            remindTextLines = new TextLabel[remindLines.length];
                        }

                        if (remindTextLines != null) {
                            for (int i = 0; i < remindLines.length; i++) {
                                if (remindTextLines[i] == null) {
                                    remindTextLines[i] = new TextLabel();
                                }
                                remindTextLines[i].setText(remindLines[i], remindPaint);
                                remindTextLines[i].draw(gl, canvas, x, y);

                                y = y + remindLineGap + remindTextLines[i].getHeight();
                            }
                        }
                    }
                }

                if (logoImage != null) {
                    float scale = logoWidth / logoImage.getWidth();

                    // The logo follows fadeAlpha during the fades and shows its pressed state once
                    // fully visible.
                    canvas.drawTextureScaled(gl, logoImage, logoX, logoY, scale, scale, fadeAlpha == 1.0f ?
                            pressedAlpha(musicPressed) : fadeAlpha);
                }
                break;
        }

        // The share capture runs after every layer so the saved picture shows the complete frame.
        // Song and singer are copied into the task, so later refreshes do not change what is
        // shared. A failed capture frees the share button at once.
        if (shareRequested) {
            shareRequested = false;

            String capturePath = ViewPictureUtils.captureSharePic(gl);
            if (capturePath != null) {
                String singerStr = singerName;
                String songStr = songName;
                if (GlobalParam.downloadPool != null) {
                    GlobalParam.downloadPool.submit(null, "openShareMusic", new SaveSettingsTask(
                            this, singerStr, songStr, capturePath));
                }
            } else {
                shareInProgress = false;
            }
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Any key release closes the panel and is reported as handled.
        togglePanel();
        return true;
    }

    @Override
    public final boolean onTouch(TouchTracker arg) {
        // The base class decides whether this touch is taken. Only taken touches reach the control
        // hit tests.
        boolean isMoveLocked = super.onTouch(arg);
        switch (stage) {
            case 2:
                try {
                    if (isMoveLocked) {
                        // Hit tests run in this order and the first match wins. The play button
                        // lies inside the album rect, so a tap on it never starts a disc drag.
                        if (!isUnavailable() && playButtonRect != null
                                && playButtonRect.contains((int) arg.getStartPos().x,
                                (int) arg.getStartPos().y)) {
                            if (arg.isMoveLocked() && !arg.isDragging()) {
                                // The pressed look is shown only when paused, because the stop
                                // image has no pressed state. Moving the finger cancels it.
                                playPressed = !playingFromUi ? true : false;
                            } else if (arg.isDragging()) {
                                playPressed = false;
                            } else if (arg.isDisabled() && !arg.isDragging()) {
                                playPressed = false;
                                // The action fires in the isDisabled branch without a drag. While
                                // playing, state 0 pauses; when not playing, state 1 resumes and
                                // states 2 and 3 start playback.
                                if (playingFromUi) {
                                    if (playState == 0) {
                                        try {
                                            if (playerService != null) {
                                                playerService.pause();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    switch (playState) {
                                        case 1:
                                            try {
                                                if (playerService != null) {
                                                    playerService.resume();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                            try {
                                                if (playerService != null) {
                                                    playerService.play();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else if (logoRect != null && logoRect.contains((int) arg.getStartPos().x,
                                (int) (arg.getStartPos().y - topInset))) {
                            if (arg.isDisabled()) {
                                musicPressed = false;
                                if (playerService != null && !arg.isDragging()) {
                                    if (AppFeatures.debugLog) {
                                        FileLogger.info("LEN", "发送了信息打开qq音乐进入判定");
                                    }
                                    // With code type 0, the player's own activity is opened in a
                                    // new task. Otherwise the lock view is opened with a flag
                                    // extra.
                                    new SceneCodeSettings(FLockerApp.appContext).close();
                                    if (SceneCodeSettings.getCodeType() == 0) {
                                        Intent intent = new Intent();
                                        intent.setAction("com.tencent.qqmusic.forthird.activity.MY_MUSIC");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        FLockerApp.appContext.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("qqmusic", true);
                                        LockViewController.getInstance().openFirstLockView(intent,
                                                "qqmusic open.");
                                    }
                                }
                            } else if (arg.isMoveLocked()) {
                                musicPressed = true;
                            }
                        } else if (!isUnavailable() && nextButtonRect != null
                                && nextButtonRect.contains((int) arg.getStartPos().x,
                                (int) arg.getStartPos().y)) {
                            if (arg.isMoveLocked() && !arg.isDragging()) {
                                nextPressed = true;
                            } else if (arg.isDragging()) {
                                nextPressed = false;
                            } else if (arg.isDisabled() && !arg.isDragging()) {
                                // A next tap starts the switch only for play states 0 to 3. Stage
                                // 5 then stops playback and runs the animation before the skip is
                                // sent.
                                nextPressed = false;
                                switch (playState) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                        setStage(5);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (!isUnavailable() && prevButtonRect != null
                                && prevButtonRect.contains((int) arg.getStartPos().x,
                                (int) arg.getStartPos().y)) {
                            if (arg.isMoveLocked() && !arg.isDragging()) {
                                prevPressed = true;
                            } else if (arg.isDragging()) {
                                prevPressed = false;
                            } else if (arg.isDisabled() && !arg.isDragging()) {
                                prevPressed = false;
                                switch (playState) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                        setStage(6);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (lyricRect != null && lyricRect.contains((int) arg.getStartPos().x,
                                (int) (arg.getStartPos().y - topInset))) {
                            boolean shouldSeek = false;
                            // Lyric dragging needs more than two lines. The first locked event
                            // records the start time and disc angle, and changes only begin after
                            // 200 ms.
                            if (lyricLines != null && lyricLines.length > 2) {
                                dragging = true;
                                if (arg.isMoveLocked() && dragStartTime == 0L) {
                                    dragStartTime = System
                                            .currentTimeMillis();
                                    savedAngle = discAngle;
                                } else if (System
                                        .currentTimeMillis()
                                        - dragStartTime >= 200L) {
                                    shouldSeek = true;
                                    if (arg.isDragging()) {
                                        // The disc turns one degree per pixel the finger moves
                                        // vertically from the start point.
                                        discAngle = savedAngle + (arg.getCurPos().y
                                                - arg.getStartPos().y);
                                        float y = arg.getCurPos().y
                                                - arg.getStartPos().y;
                                        if (lyricView != null && lastDragY != y) {
                                            // Finger movement since the last event moves the lyric
                                            // offset the other way. Offset 400 plus progress 10
                                            // with a 30 px move down gives 380, and getOffsetAt
                                            // turns that into the new currentTime.
                                            float offsetY = (lyricView
                                                    .getOffsetY()
                                                    + lyricView
                                                    .getLineProgress()) - (y
                                                    - lastDragY);
                                            currentTime = lyricView.getOffsetAt(offsetY);

                                            lastDragY = y;
                                        }
                                    }
                                }
                                // On release the dragged time is sent only if the 200 ms hold had
                                // passed. Clearing dragStartTime makes the next touch start fresh.
                                if (arg.isDisabled()) {
                                    lastDragY = 0.0f;
                                    if (shouldSeek) {
                                        seekTo(currentTime);
                                    }
                                    dragging = false;
                                    dragStartTime = 0L;
                                }
                            }
                        } else if (!isUnavailable() && albumRect != null
                                && albumRect.contains((int) arg.getStartPos().x,
                                (int) arg.getStartPos().y)) {
                            boolean onListPoseUpdate = false;
                            dragging = true;
                            if (arg.isMoveLocked() && dragStartTime == 0L) {
                                dragStartTime = System.currentTimeMillis();
                                savedAngle = discAngle;
                                // The start angle from touchToAngle also sets currentTime to the
                                // touched position.
                                dragStartAngle = touchToAngle(albumRect, arg.getStartPos().x,
                                        arg.getStartPos().y);
                            } else if (System.currentTimeMillis()
                                    - dragStartTime >= 200L) {
                                onListPoseUpdate = true;
                                if (arg.isDragging()) {
                                    // The disc turns by the angle swept since the start. A start
                                    // of 10, a current of 40 and a saved -100 give -130, and
                                    // positive results have 360 subtracted.
                                    float tmpAngle = dragStartAngle - touchToAngle(
                                            albumRect, arg
                                                    .getCurPos().x, arg
                                                    .getCurPos().y) + savedAngle;
                                    discAngle = tmpAngle;
                                    if (discAngle > 0.0f) {
                                        discAngle -= 360.0f;
                                    }
                                }
                            }
                            if (arg.isDisabled()) {
                                dragStartAngle = 0.0f;
                                if (onListPoseUpdate) {
                                    seekTo(currentTime);
                                }
                                dragging = false;
                                dragStartTime = 0L;
                            }
                        } else if (shareRect != null && shareRect.contains((int) arg.getStartPos().x,
                                (int) arg.getStartPos().y) && !shareInProgress) {
                            if (arg.isDisabled()) {
                                sharePressed = false;
                                if (System.currentTimeMillis() - lastShareTime >= 500L
                                        && !arg.isDragging()) {
                                    shareRequested = true;
                                    shareInProgress = true;
                                    lastShareTime = System.currentTimeMillis();
                                }
                            } else if (arg.isMoveLocked()) {
                                sharePressed = true;
                            }
                        }
                    } else if (getSubState() == 0) {
                        if (!arg.isDisabled() && !arg.isDragging()) {
                            return true;
                        }
                        togglePanel();
                        return true;
                    } else if (arg.isDisabled() || arg.isDragging()) {
                        togglePanel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 14:
                if (isMoveLocked) {
                    // In the download view, the play button rect serves as the download button,
                    // and its action depends on the stored download state.
                    if (playButtonRect != null && playButtonRect.contains((int) arg.getStartPos().x,
                            (int) arg.getStartPos().y)) {
                        if (arg.isMoveLocked() && !arg.isDragging()) {
                            downloadPressed = true;
                        } else if (arg.isDragging()) {
                            downloadPressed = false;
                        } else if (arg.isDisabled() && !arg.isDragging()) {
                            downloadPressed = false;
                            DownloadStats downloadStats = new DownloadStats(
                                    FLockerApp.appContext);

                            switch (downloadStats.getState()) {
                                case 0:
                                    String s;
                                    // State 0 with a network: storage must be available, and low
                                    // storage with the close-net preference set blocks the start.
                                    // Otherwise the download starts, and the action notice is sent
                                    // when nothing has been downloaded yet.
                                    if (AppUtils.isNetworkConnected(FLockerApp.appContext)) {
                                        try {
                                            if (!FlockerUtils.isStorageAvailable()) {
                                                Toast.makeText(
                                                                FLockerApp.appContext,
                                                                FlockerUtils.getStringSafe(FLockerApp.appContext,
                                                                        R.string.download_not_sd),
                                                                Toast.LENGTH_SHORT)
                                                        .show();
                                            } else if (FlockerUtils.isLowStorage()
                                                    && FlockerPreferences
                                                    .isCloseNetEnabled(FLockerApp.appContext)) {
                                                s = FlockerUtils.getStringSafe(FLockerApp.appContext,
                                                        R.string.lowbatteryremind);
                                                Toast.makeText(
                                                                FLockerApp.appContext,
                                                                s,
                                                                Toast.LENGTH_SHORT)
                                                        .show();
                                            } else {
                                                s = FlockerUtils.getStringSafe(FLockerApp.appContext,
                                                        R.string.beginload);
                                                Toast.makeText(
                                                                FLockerApp.appContext,
                                                                s,
                                                                Toast.LENGTH_SHORT)
                                                        .show();
                                                UpdateDownloader.getInstance()
                                                        .startDownload();
                                                if (downloadStats.getDownloadedSize() == 0L) {
                                                    s = FlockerUtils.getStringSafe(FLockerApp.appContext,
                                                            R.string.ymqqclickdown);
                                                    notifyActionType();
                                                }
                                            }
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A failure while starting puts the stored state back
                                            // to 0.
                                            downloadStats.setState(0);
                                            break;
                                        }
                                    }
                                    // Reached only without a network, because every connected path
                                    // above ends with break.
                                    try {
                                        s = FlockerUtils.getStringSafe(FLockerApp.appContext,
                                                R.string.tip_feedback_notopen);
                                        Toast.makeText(
                                                        FLockerApp.appContext,
                                                        s,
                                                        Toast.LENGTH_SHORT)
                                                .show();
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                case 1:
                                    // State 1: releasing the downloader stops the running
                                    // download, and the stats are flushed.
                                    try {
                                        UpdateDownloader.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    downloadStats.flush();
                                    break;
                                case 2:
                                    // State 2 opens the downloaded package through a file URI with
                                    // the package MIME type. A missing file resets the state to 0
                                    // and shows an error instead. Other code types open the lock
                                    // view with a flag extra, and the panel closes in both cases.
                                    if (FlockerUtils.isStorageAvailable()) {
                                        FlockerUtils.getStringSafe(FLockerApp.appContext,
                                                R.string.ymqqdowncomplete);
                                        notifyActionType();
                                    }
                                    new SceneCodeSettings(
                                            FLockerApp.appContext).close();
                                    if (SceneCodeSettings.getCodeType() == 0) {
                                        if (FlockerUtils.isStorageAvailable()) {
                                            Intent intent = new Intent();
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setAction(Intent.ACTION_VIEW);
                                            File f = new File(FlockerUtils.getQQUpdatePath());
                                            Uri uri = Uri.fromFile(f);
                                            intent.setDataAndType(uri,
                                                    "application/vnd.android.package-archive");
                                            if (!f.exists()) {
                                                downloadStats.setState(0);
                                                Toast.makeText(
                                                                FLockerApp.appContext,
                                                                FlockerUtils.getStringSafe(FLockerApp.appContext,
                                                                        R.string.pageerror),
                                                                Toast.LENGTH_SHORT)
                                                        .show();
                                            } else if (FLockerApp.appContext != null) {
                                                FLockerApp.appContext.startActivity(intent);
                                            }
                                        } else {
                                            Toast.makeText(
                                                            FLockerApp.appContext,
                                                            FlockerUtils.getStringSafe(FLockerApp.appContext,
                                                                    R.string.sdnotfind),
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("qqinstance", true);
                                        LockViewController.getInstance().openFirstLockView(
                                                intent,
                                                "qqinstance ok.");
                                    }
                                    downloadStats.flush();
                                    dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (downloadRect != null && downloadRect.contains((int) arg.getStartPos().x,
                            (int) (arg.getStartPos().y - topInset)) && arg.isDisabled() && !arg.isDragging()) {
                        if (FLockerApp.appContext != null) {
                            Intent intent = new Intent();
                            intent.setAction("com.brilezo.lock.qqmusic.add");
                            FLockerApp.appContext.sendBroadcast(intent);
                        }
                        togglePanel();
                    }
                }
                break;
            default:
                break;
        }
        // The base class result is returned unchanged, except for the early returns of sub-state 0
        // above.
        return isMoveLocked;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Any key press also closes the panel and is reported as handled.
        togglePanel();
        return true;
    }

    @Override
    public final void onTransformChanged() {
        // The element always covers the whole screen, including the top inset, so it receives
        // every touch.
        setLeft(0.0f);
        setTop(0.0f);
        setWidth(GlobalParam.minScreenSize);
        setHeight(GlobalParam.usableHeight + topInset);
    }

    @Override
    public final void onShow() {
        // When nothing plays, a 5-second task is scheduled with the reset callback, and the name
        // lookup prevents a duplicate. When playing, any scheduled check is cancelled.
        super.onShow();
        lastFocusTime = System.currentTimeMillis();
        try {
            if (!playingFromUi) {
                if (TaskManager.getInstance().findTask("checkfinishqqfinish") == null) {
                    Task task = new ScheduledTask("checkfinishqqfinish");
                    task.setDelaySeconds(5);
                    TaskManager.getInstance().addTask(task, new ResetCallback(this));
                }
            } else {
                cancelFinishCheck();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void pause() {
        super.pause();
        try {
            // The finish check is cancelled on pause only when at least 5 seconds have passed
            // since the last onShow. Within that window it is left to run.
            if (System.currentTimeMillis() - lastFocusTime >= 5000L) {
                cancelFinishCheck();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 控件的资源在这里释放, 每次会调到这里来回收资源.
     */
    @Override
    public final void releaseAll() {
        // Frees everything in one try block: receiver, service callback, binding, lyric pool and
        // scheduled task first, then textures, labels and shapes, then the base class. The first
        // exception ends the sequence, so super.releaseAll runs only if nothing before it throws.
        if (AppFeatures.debugLog) {
            FileLogger.info("LEN", "QQMusicRemindV5 onDestroy 回调");
        }
        try {
            if (removeReceiver != null && FLockerApp.appContext != null) {
                FLockerApp.appContext
                        .unregisterReceiver(removeReceiver);
            }
            // The callback is unregistered while the service reference is still valid, before both
            // references are dropped.
            if (playerService != null) {
                playerService.unRegisterCallback(musicCallback);
            }
            playerService = null;
            musicCallback = null;

            if (serviceConnection != null) {
                FLockerApp.appContext.unbindService(serviceConnection);
            }

            // Shutting the pool down and nulling it also makes refreshPlayerState skip lyric
            // submits, since it checks for null.
            if (lyricLoader != null) {
                lyricLoader.shutdown();
            }
            lyricLoader = null;
            cancelFinishCheck();
            if (timeGlyphs != null) {
                int len = timeGlyphs.length;

                for (int i = 0; i < len; i++) {
                    if (timeGlyphs[i] != null) {
                        timeGlyphs[i].release();
                    }
                    timeGlyphs[i] = null;
                }
            }
            timeGlyphs = null;
            if (numberGlyphs != null) {
                int len = numberGlyphs.length;
                for (int i = 0; i < len; i++) {
                    if (numberGlyphs[i] != null) {
                        numberGlyphs[i].release();
                    }
                    numberGlyphs[i] = null;
                }
            }
            numberGlyphs = null;
            if (downloadStateImage != null) {
                downloadStateImage.release();
            }
            downloadStateImage = null;
            if (continueImage != null) {
                continueImage.release();
            }
            continueImage = null;
            if (bigMessageImage != null) {
                bigMessageImage.release();
            }
            bigMessageImage = null;
            if (clickDownloadImage != null) {
                clickDownloadImage.release();
            }
            clickDownloadImage = null;
            if (installImage != null) {
                installImage.release();
            }
            countPaint = null;
            if (downloadBeginImage != null) {
                downloadBeginImage.release();
            }
            downloadBeginImage = null;
            if (downloadStopImage != null) {
                downloadStopImage.release();
            }
            downloadStopImage = null;

            if (selectBackground != null) {
                selectBackground.release();
            }

            selectBackground = null;

            if (selectPlayImage != null) {
                selectPlayImage.release();
            }

            selectPlayImage = null;
            downloadRect = null;

            // Releases the blur state that onLoad reset and onDraw used.
            GaussBlur.release();

            if (stopImage != null) {
                stopImage.release();
            }

            stopImage = null;
            if (loadingText != null) {
                loadingText = null;
            }
            loadingText = null;
            if (cdMaskImage != null) {
                cdMaskImage.release();
            }

            cdMaskImage = null;
            bottomBarMoved = null;

            if (remindRect != null) {
                remindRect = null;
            }

            if (remindBackground != null) {
                remindBackground.release();
            }

            remindBackground = null;

            if (remindTextLines != null) {
                for (int n = 0; n < remindTextLines.length; n++) {
                    if (remindTextLines[n] != null) {
                        remindTextLines[n].release();
                    }
                    remindTextLines[n] = null;
                }
            }

            remindTextLines = null;

            if (loadingImage != null) {
                loadingImage.release();
            }

            loadingImage = null;
            lyricRect = null;

            rotationMatrix = null;

            if (lyricView != null) {
                lyricView.release();
            }

            lyricView = null;
            logoRect = null;
            if (logoImage != null) {
                logoImage.recycle();
            }

            logoImage = null;

            if (warningImage != null) {
                warningImage.recycle();
            }

            warningImage = null;
            if (noticeText != null) {
                noticeText.release();
            }

            noticeText = null;
            noticePaint = null;

            prevButtonRect = null;
            if (prevImage != null) {
                prevImage.recycle();
            }
            prevImage = null;
            nextButtonRect = null;
            if (songText != null) {
                songText.release();
            }
            songText = null;
            songPaint = null;
            if (singerText != null) {
                singerText.release();
            }

            singerText = null;
            singerPaint = null;
            timePaint = null;
            if (albumImage != null) {
                albumImage.recycle();
            }
            albumImage = null;
            if (defaultAlbumImage != null) {
                defaultAlbumImage.recycle();
            }
            defaultAlbumImage = null;

            if (cdImage != null) {
                cdImage.recycle();
            }
            cdImage = null;
            albumRect = null;

            if (playIcon != null) {
                playIcon.recycle();
            }

            playIcon = null;
            playButtonRect = null;

            if (playerImage != null) {
                playerImage.recycle();
            }

            playerImage = null;

            if (shareImage != null) {
                shareImage.recycle();
            }

            shareImage = null;
            shareRect = null;
            if (bottomBackground != null) {
                bottomBackground.recycle();
            }

            bottomBackground = null;
            bottomBarRect = null;
            if (background != null) {
                background.recycle();
            }

            background = null;
            backgroundRect = null;

            // Each lyric label is released and its slot cleared before the array itself is
            // dropped.
            if (lyricLines != null) {
                for (int i = 0; i < lyricLines.length; i++) {
                    lyricLines[i].release();
                    lyricLines[i] = null;
                }
            }

            lyricLines = null;
            lyricPaint = null;
            lyricHighlightPaint = null;

            if (albumMask != null) {
                albumMask.release();
            }

            albumMask = null;
            if (bufferArc != null) {
                bufferArc.release();
            }

            bufferArc = null;

            if (playArc != null) {
                playArc.release();
            }

            playArc = null;
            // The base class release runs last, after this element's own resources.
            super.releaseAll();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
