/*
 * Shows one feed article, built from an id and a like count that come from the intent or saved
 * state. onCreate starts ArticleDetailTask and adds ArticleDetailFragment, which reads the article
 * data back through the ArticleDetailCallbacks getters. buildHtml needs article to be set: it
 * rewrites the article body so each image points at its cached file or a loading placeholder, and
 * it fills the parallel imageUrls and imageNames arrays that the image, save and share methods
 * index into. Favoriting writes to the ArticlesContract provider and sends a like request. APK
 * downloads go through DownloadManager; the download id is stored in the provider so
 * syncFavoriteAndDownload can report progress to the detail fragments later.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telmerex.feed.dtd.data.ArticleInfoData;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.ArticlesContract;
import com.telmerex.flocker.settings.ShareDialogActivity;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.LibConfig;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.DiskUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.stats.StatisticsReporter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ArticleDetailActivity extends FragmentActivity implements ArticleDetailCallbacks {
    static final String TAG = LibConfig.logTagPrefix + "ArticleDetail";
    /**
     * Hex colors without the leading '#'; buildHtml picks one by articleId modulo 8, e.g. id 10
     * gives index 2, "f58933".
     */
    static final String[] CARD_COLORS = {
            "f49fbb", "31ae64", "f58933", "3b99d9",
            "93d126", "e64942", "9959b3", "e1b60b"
    };
    /**
     * Read from the "id" extra, default 0, and written back on save so re-creation keeps it.
     */
    long articleId;
    ArticleInfoData article;
    /**
     * Parallel arrays filled by buildHtml: imageNames[i] is the last path segment of imageUrls[i].
     * Both stay null until an article with at least one image is built.
     */
    String[] imageNames;
    String[] imageUrls;
    String htmlContent;
    private long likeCount;
    /**
     * Set by syncFavoriteAndDownload: -1 when the provider has no row, otherwise the stored
     * favorite column, and 1 if the query throws.
     */
    int favoriteState;
    /**
     * DownloadManager id of the current APK download; values of 0 or below are treated as no
     * download.
     */
    long downloadId;
    private DownloadCompleteReceiver downloadObserver;
    /**
     * Set by saveImage so onActivityResult knows which cached file to copy.
     */
    private int pendingImageIndex;

    public static void start(Context context, long articleId, long likeCount) {
        // NO_HISTORY keeps the screen out of the back stack; NEW_TASK lets a non-activity context
        // start it.
        Intent activityIntent = new Intent(context, ArticleDetailActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("id", articleId)
                .putExtra("likes", likeCount);
        context.startActivity(activityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        // On re-creation the saved bundle is used because onSaveInstanceState writes the same "id"
        // and "likes" keys.
        Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        articleId = extras.getLong("id", 0);
        likeCount = extras.getLong("likes", 0);
        // The load task is started on every create, including after re-creation; the serial
        // executor runs such tasks one at a time.
        new ArticleDetailTask(this).executeOnExecutor(TaskExecutor.SERIAL_EXECUTOR);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added only on first creation; after re-creation the fragment manager
        // restores the existing one, so adding again would duplicate it.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.fragment_container,
                    ArticleDetailFragment.newInstance()).commit();
        }
        StatisticsReporter.reportArticleOpened(articleId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current; articleId and likeCount are not re-read from the new intent.
        setIntent(intent);
        FileLogger.error(TAG, "ArticleDetailActivity was launched while it hadn't been finished. " +
                "This should never have happened!");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("id", articleId);
        outState.putLong("likes", likeCount);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created lazily by startDownload or syncFavoriteAndDownload, so it is
        // unregistered only if one exists.
        if (downloadObserver != null) {
            downloadObserver.unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Any throwable from the back-stack pop is logged instead of propagating.
            super.onBackPressed();
        } catch (Throwable t) {
            FileLogger.error(TAG, "onBackPressed failed", t);
        }
    }

    @Override
    public long getArticleId() {
        return articleId;
    }

    @Override
    public ArticleInfoData getArticleInfo() {
        return article;
    }

    @Override
    public String getArticleHtml() {
        return htmlContent;
    }

    @Override
    public String[] getImageUrls() {
        // Returns an empty array before buildHtml has found images, so callers can iterate without
        // a null check; getDownloadUrls returns the raw array, which can be null.
        if (imageNames == null) {
            return new String[0];
        }
        return imageNames;
    }

    @Override
    public String[] getDownloadUrls() {
        return imageUrls;
    }

    @Override
    public long getCommentCount() {
        return likeCount;
    }

    @Override
    public boolean isImageMode() {
        // True only when the provider row has favorite > 0; -1 (no row) and 0 both give false.
        return favoriteState > 0;
    }

    @Override
    public final String getImageDir() {
        // The trailing slash lets buildImagePath append a file name directly.
        return DiskUtils.getImageCacheDir(this) + "/";
    }

    @Override
    public File getImageFile(int index) {
        // Requires buildHtml to have filled imageNames and index to be within its bounds.
        return new File(getImageDir(), imageNames[index]);
    }

    @Override
    public void selectPage(int index) {
        // Replacing with a back-stack entry means Back returns to the detail fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ArticlePhotoFragment.newInstance(index))
                .addToBackStack(null).commit();
    }

    @Override
    public void saveImage(int index) {
        // Stored before the storage check so onActivityResult can use it regardless of which path
        // saves the file.
        pendingImageIndex = index;
        // A null external files dir is taken as storage not mounted. SaveImageTask copies into the
        // public Pictures directory, not into this directory.
        if (getExternalFilesDir("article_images") == null) {
            Toast.makeText(this, R.string.msg_save_failed_sd_unmounted, Toast.LENGTH_SHORT).show();
        } else {
            TaskExecutor.execute(new SaveImageTask(this, index));
        }
    }

    @Override
    public void openImage(String name) {
        int i = 0;
        // Finds the first image whose file name equals name; when none matches, the loop stops
        // with i equal to imageNames.length.
        while (i < imageNames.length && !imageNames[i].equals(name)) {
            i++;
        }
        selectPage(i);
    }

    private String buildImagePath(int index) {
        return getImageDir() + imageNames[index];
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void startDownload(String url, String title) {
        // Storage is checked first. Before Gingerbread there is no DownloadManager, so the URL is
        // handed to PackageUtils.openUrl instead.
        if (getExternalCacheDir() == null) {
            Toast.makeText(this, R.string.msg_down_app_failed_sd_unmounted, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            PackageUtils.openUrl(this, url);
            return;
        }
        // One completion receiver per activity, kept until onDestroy.
        if (downloadObserver == null) {
            downloadObserver = new DownloadCompleteReceiver(this);
            downloadObserver.register(this);
        }
        DownloadManager mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The file goes to the public Downloads directory as title plus ".apk", e.g. "Game"
        // becomes "Game.apk".
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setVisibleInDownloadsUi(true)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".apk");
        // setNotificationVisibility exists only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The id is kept in the field and written to the provider by FavoriteInsertTask off the UI
        // thread, so syncFavoriteAndDownload can find it in a later session.
        downloadId = mDownloadManager.enqueue(request);
        Toast.makeText(this, getString(R.string.msg_down_app_started, title), Toast.LENGTH_SHORT).show();
        TaskExecutor.execute(new FavoriteInsertTask(this));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void pauseDownload() {
        DownloadManager mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // remove cancels the download and clears the provider's reference; the downloadId field
        // itself keeps its value here.
        mDownloadManager.remove(downloadId);
        clearDownloadId(downloadId);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void installApp() {
        DownloadManager mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        try {
            // Passes the local URI of the finished download to the installer; nothing happens when
            // DownloadManager has no row for the id.
            cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor.moveToFirst()) {
                PackageUtils.installPackage(this, Uri.parse(cursor.getString(
                        cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))));
            }
        } catch (Throwable t) {
            FileLogger.error(TAG, "Get downloaded file uri failed", t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only request code 1 with RESULT_OK is handled: the cached image at pendingImageIndex is
        // copied into the document URI, which is opened for writing. The returns inside try skip
        // super for this case; every other result falls through to super.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            ParcelFileDescriptor pfd = null;
            FileOutputStream fileOutputStream = null;
            FileInputStream input = null;
            try {
                pfd = getContentResolver().openFileDescriptor(resultData.getData(), "w");
                fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                input = new FileInputStream(getImageFile(pendingImageIndex));
                FileUtils.copyStream(input, fileOutputStream);
                return;
            } catch (Throwable t) {
                FileLogger.error(TAG, "ACTION_CREATE_DOCUMENT failed", t);
                return;
            } finally {
                // Each of the three handles is closed quietly, whether the copy succeeded or not.
                if (pfd != null) {
                    FileUtils.closeQuietly(pfd);
                }
                if (fileOutputStream != null) {
                    FileUtils.closeQuietly(fileOutputStream);
                }
                if (input != null) {
                    FileUtils.closeQuietly((Closeable) input);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public long getDownloadCount() {
        // Marks the article as a favorite and stores favorites_count as likeCount + 1. It inserts
        // a new row when favoriteState says none exists, and otherwise updates the row by id. On
        // success it sends the like, reports it, and returns the incremented count (likeCount 4
        // stores and returns 5); on failure it returns -1 and likeCount is unchanged.
        boolean success;
        ContentResolver contentResolver = getContentResolver();
        ContentValues values = new ContentValues(2);
        values.put("favorite", 1);
        values.put("favorites_count", likeCount + 1);
        if (favoriteState < 0) {
            values.put("article_id", articleId);
            success = contentResolver.insert(ArticlesContract.contentUri, values) != null;
        } else {
            int updated = getContentResolver().update(ContentUris.withAppendedId(
                    ArticlesContract.contentUri, articleId), values, null, null);
            success = updated != 0;
        }
        if (success) {
            TaskExecutor.execute(new LikeArticleTask(this));
            StatisticsReporter.reportArticleFavorited(articleId);
            return ++likeCount;
        }
        return -1;
    }

    @Override
    public void shareImage(int index) {
        // Needs article to be loaded and imageNames filled for index.
        FlockerFunction.openShareWaterImage(this, articleId, article.getTitle(), buildImagePath(index));
    }

    @Override
    public void openLink() {
        long shareId = articleId;
        String title = article.getTitle();
        // The first image's cached path is used as the share image when the article has any
        // images; otherwise null.
        String imagePath = imageNames == null ? null :
                imageNames.length > 0 ? buildImagePath(0) : null;
        String articleLink = article.getArticleLink();
        try {
            Intent intent = new Intent(this, ShareDialogActivity.class);
            String content = getString(R.string.app_share_text);
            intent.putExtra("ShareTitle", title);
            intent.putExtra("ShareContent", content);
            intent.putExtra("ShareImagePath", imagePath);
            intent.putExtra("ShareId", shareId);
            intent.putExtra("ShareLinkUrl", articleLink);
            intent.putExtra("ShareType", 0);
            intent.putExtra("ShareFrom", 4);
            startActivity(intent);
        } catch (Exception e) {
            FileLogger.warn("FL.FlockerFunction", "FlockerFunction openShareWaterWeb has an error", e);
        }
    }

    @Override
    public void onAppInstalled() {
        // Only a positive id is cleared in the provider; the field is then set to -1 so a second
        // call does nothing.
        if (downloadId > 0) {
            clearDownloadId(downloadId);
            downloadId = -1;
        }
    }

    // Reads the favorite state and pending download id, then reports the download's status to the fragments.
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final void syncFavoriteAndDownload() {
        Cursor cursor = null;
        try {
            // Reads the provider row for this article; columns 0 and 1 are favorite and
            // download_id, in that order.
            cursor = getContentResolver().query(
                    ContentUris.withAppendedId(ArticlesContract.contentUri, articleId),
                    new String[]{"favorite", "download_id"}, null, null, null);
            if (cursor.moveToFirst()) {
                favoriteState = cursor.getInt(0);
                downloadId = cursor.getLong(1);
            } else {
                favoriteState = -1;
                downloadId = -1;
            }
        } catch (Exception e) {
            // When the query throws, the article is treated as a favorite with no download.
            favoriteState = 1;
            downloadId = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // DownloadManager is queried only when a positive id was stored.
        if (downloadId > 0) {
            try {
                DownloadManager mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Status codes sent to the fragments: 2 means finished with the file still
                    // present, 0 means failed or file missing (the stored id is also cleared), 1
                    // means any other state such as pending or running.
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String uriString = cursor.getString(cursor.getColumnIndex(
                                DownloadManager.COLUMN_LOCAL_URI));
                        File file = new File(URLDecoder.decode(uriString.substring("file://".length())));
                        if (file.exists()) {
                            notifyImageFragments(2);
                        } else {
                            notifyImageFragments(0);
                            resetDownloadState();
                        }
                    } else if (DownloadManager.STATUS_FAILED == status) {
                        notifyImageFragments(0);
                        resetDownloadState();
                    } else {
                        notifyImageFragments(1);
                    }
                }
            } catch (Throwable t) {
                FileLogger.error(TAG, "Query download status failed", t);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // A receiver is registered for a download that is still active, unless one already exists;
        // after a reset, downloadId is -1 and none is added.
        if (downloadId > 0 && downloadObserver == null) {
            downloadObserver = new DownloadCompleteReceiver(this);
            downloadObserver.register(this);
        }
    }

    private void resetDownloadState() {
        // Clears the id in the provider before resetting the field, because clearDownloadId
        // matches on the old value.
        clearDownloadId(downloadId);
        downloadId = -1;
    }

    private static String htmlText(String text) {
        // A null field appears as the literal text "null" in the page; other text is HTML-escaped.
        return text == null ? "null" : TextUtils.htmlEncode(text);
    }

    void clearDownloadId(long downloadId) {
        // Updates every provider row whose download_id equals the given id, not just this
        // article's row.
        ContentValues values = new ContentValues(1);
        values.put("download_id", -1);
        getContentResolver().update(ArticlesContract.contentUri, values,
                "download_id=?",
                new String[]{String.valueOf(downloadId)});
    }

    final void notifyImageFragments(int status) {
        // Null entries in the fragment list are skipped; each detail fragment also receives
        // whether it is currently visible.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof ArticleDetailFragment) {
                ((ArticleDetailFragment) fragment).setAppStatus(status, fragment.isVisible());
            }
        }
    }

    final void buildHtml() {
        // An article with empty text closes the activity instead of showing an empty page.
        String words = article.getWords();
        if (TextUtils.isEmpty(words)) {
            finish();
            return;
        }
        // Splitting on src=" leaves every piece after the first starting with an image URL. For
        // example, 'a<img src="h/x/p.jpg" style="w">b' splits into 'a<img ' and 'h/x/p.jpg"
        // style="w">b', so count is 1.
        String[] result = words.split("src=\\\"");
        int count = result.length - 1;
        if (count > 0) {
            imageUrls = new String[count];
            imageNames = new String[count];
            String dir = getImageDir();
            StringBuilder stringBuilder = new StringBuilder(result[0]);
            for (int i = 1; i <= count; i++) {
                String item = result[i];
                // Removes the first style="..." anywhere in the piece, including text after the
                // tag, up to the next image.
                Matcher matcher = Pattern.compile("style\\s*=\\s*\"[^\"]*\"").matcher(item);
                if (matcher.find()) {
                    Log.d(TAG, "style matched");
                    item = matcher.replaceFirst("");
                }
                // Position of the quote that closes the URL; the text before it is the image URL.
                int index = item.indexOf('\"');
                stringBuilder.append("src=\"");
                String imageUrl = item.substring(0, index);
                imageUrls[i - 1] = imageUrl;
                // The file name is the segment after the last '/', e.g. "p.jpg"; it is also the
                // key into the image cache directory.
                int index2 = imageUrl.lastIndexOf('/');
                imageNames[i - 1] = imageUrl.substring(index2 + 1);
                File file = new File(dir, imageNames[i - 1]);
                // A cached copy is shown directly; otherwise the bundled loading GIF stands in
                // until the image is cached.
                if (file.exists()) {
                    stringBuilder.append(Uri.fromFile(file).toString());
                } else {
                    stringBuilder.append("file:///android_asset/loading.gif");
                }
                // The id attribute holds the file name so the image can be found by name; every
                // image is forced to fit the page width.
                stringBuilder.append("\" id=\"").append(imageNames[i - 1]).append("\" ");
                stringBuilder.append(" style=\"max-width:100%; height:auto\" ");
                stringBuilder.append(item.substring(index + 1));
            }
            words = stringBuilder.toString();
        }
        // Wraps the body in a page with a colored header card holding the escaped title and
        // source, the rewritten text, and an action button that has no label.
        htmlContent = "<html><head><meta name=\"viewport\" " +
                "content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, " +
                "maximum-scale=1.0 user-scalable=no\">" +
                "<style type=\"text/css\">.green{width: 100%;line-height: 45px;text-align: center;" +
                "font-size:18px;color: #fff;border-radius: 5px;border:0px;" +
                "margin:0px;position: relative;overflow: hidden;background: #97c13c}" +
                ".green:hover{background: #8bb237}.green:active{background: #8bb237}</style></head>" +
                "<body " +
                "style=\"border:0px; padding:0px; margin:0px\">" +
                "<div style=\"width:100%-32px; padding:30px 16px 40px 16px; color:#FFFFFF; " +
                "background-color:#" + CARD_COLORS[(int) (articleId % CARD_COLORS.length)] + "\">" +
                "<div style=\"line-height:34px; font-size:26px; padding:10px 0px\">" + htmlText(article.getTitle()) +
                "</div>" +
                "<div style=\"line-height:16px; font-size:12px\">" + htmlText(article.getSource()) +
                "</div>" +
                "</div>" +
                "<div style=\"width:100%-32px; margin:16px; font-size:15px; line-height:26px\">" +
                words +
                "</div>" +
                "<div id=\"actionButtonDiv\" style=\"width:100%-32px; padding:16px\">" +
                "<button type=\"button\" class=\"green\" id=\"actionButton\"></button>" +
                "</div>" +
                "</body>" +
                "</html>";
    }
}
