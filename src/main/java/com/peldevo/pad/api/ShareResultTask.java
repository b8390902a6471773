/*
 * Saves one Item to a note or read-later channel on a background thread and reports the outcome as
 * toasts on the given activity. onPreExecute runs on the UI thread: it logs the analytics event,
 * checks whether the channel is bound, and either announces the save or starts that channel's
 * login, storing the answer in shareAllowed. doShare then calls the matching ShareHelper saver and
 * returns 1, 2 or 3, setting needRelogin or shareException on failure. onPostExecute reads those
 * fields to clear stale auth and log in again, or to pick a message. The activity is held weakly,
 * and all UI work is skipped once it is gone.
 */
package com.peldevo.pad.api;

import android.os.AsyncTask;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.base.AppException;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.model.ShareChannel.ShareType;
import com.peldevo.pad.util.SectionAuth;

import java.lang.ref.WeakReference;

/**
 * 分享至同步类渠道
 * <ul>
 * <li>印象笔记</li>
 * <li>有道云笔记</li>
 * <li>Instapaper</li>
 * <li>Pocket</li>
 * </ul>
 *
 */
public final class ShareResultTask extends AsyncTask {
    /**
     * Each callback re-reads this reference and stops when it is null, so a running task does not
     * keep the activity alive.
     */
    private WeakReference activityRef;
    private ShareChannel shareChannel;
    private Item item;
    /**
     * Forwarded unchanged to every SectionAuth login call, both before the share and on relogin.
     */
    private int requestCode;

    /**
     * Written by onPreExecute and read by doShare, which AsyncTask runs afterwards. It defaults to
     * true, so if the activity is already gone in onPreExecute no check runs, and doShare's own
     * null check returns 2.
     */
    private boolean shareAllowed = true;
    /**
     * Set only by doShare and read in onPostExecute. There, needRelogin takes priority over
     * shareException, and both take priority over the return code.
     */
    private BaseException shareException = null;
    private boolean needRelogin = false; // 是否需要重新登录

    public ShareResultTask(BaseActivity activity, ShareChannel shareChannel, Item item, int requestCode) {
        activityRef = new WeakReference(activity);
        this.shareChannel = shareChannel;
        this.item = item;
        this.requestCode = requestCode;
    }

    @Override
    protected final void onPreExecute() {
        BaseActivity activity = (BaseActivity) activityRef.get();
        if (activity != null) {
            // 未绑定的渠道先提示登录
            boolean canShare;
            // A bound channel shows a progress toast and allows the share. An unbound one shows
            // need_to_login and starts that channel's login instead; Instapaper uses
            // startClientLogin. Any other type, such as WEIXIN, falls to default and is refused.
            switch (shareChannel.shareType) {
            case EVERNOTE:
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_yinxiang);
                if (SectionAuth.isEvernoteBound()) {
                    activity.showToast("保存到 " + shareChannel.shareType.getName() + " 中...");
                    canShare = true;
                    break;
                }
                activity.showToast(R.string.need_to_login);
                SectionAuth.startEvernoteLogin(activity, requestCode);
                canShare = false;
                break;
            case EVERNOTE_INTERNATIONAL:
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_evernote);
                if (SectionAuth.isEvernoteInternationalBound()) {
                    activity.showToast("保存到 Evernote 中...");
                    canShare = true;
                    break;
                }
                activity.showToast(R.string.need_to_login);
                SectionAuth.startEvernoteInternationalLogin(activity, requestCode);
                canShare = false;
                break;
            case YOUDAO_NOTE:
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_youdao);
                if (SectionAuth.isYoudaoBound()) {
                    activity.showToast("保存到 " + shareChannel.shareType.getName() + " 中...");
                    canShare = true;
                    break;
                }
                activity.showToast(R.string.need_to_login);
                SectionAuth.startYoudaoLogin(activity, requestCode);
                canShare = false;
                break;
            case INSTAPAPER:
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_instapaper);
                if (SectionAuth.isInstapaperBound()) {
                    activity.showToast("分享到 " + shareChannel.shareType.getName() + " 中...");
                    canShare = true;
                    break;
                }
                activity.showToast(R.string.need_to_login);
                SectionAuth.startClientLogin(activity, requestCode);
                canShare = false;
                break;
            case POCKET:
                FlurryHelper.logEventResourceParam(R.string.event_share_way, R.string.event_share, R.string.event_share_pocket);
                if (SectionAuth.isPocketBound()) {
                    activity.showToast("分享到 " + shareChannel.shareType.getName() + " 中...");
                    canShare = true;
                    break;
                }
                activity.showToast(R.string.need_to_login);
                SectionAuth.startPocketLogin(activity, requestCode);
                canShare = false;
                break;
            default:
                canShare = false;
                break;
            }
            shareAllowed = canShare;
        }
    }

    @Override
    protected final Object doInBackground(Object... arg0) {
        // The Integer from doShare becomes the result handed to onPostExecute.
        return doShare();
    }

    /**
     * 具体分享方法
     */
    private Integer doShare() {
        // Returns 1 when saved, 2 when it failed or the activity is gone, and 3 when onPreExecute
        // refused the share.
        BaseActivity activity = (BaseActivity) activityRef.get();
        if (activity == null)
            return 2;
        if (!shareAllowed)
            return 3;
        try {
            String title = item.getArticleTitle();
            // Title falls back to the author name, and body falls back to the plain content, when
            // the article fields are null. The link has no fallback, so a null link makes
            // saveToPocket return false.
            if (title == null) {
                title = item.getAuthorName();
            }
            String body = item.getArticleContent();
            if (body == null) {
                body = item.getContent();
            }
            String link = item.getArticleLink();
            boolean bSuccess = false;
            // A type with no case here leaves bSuccess false, which gives 2.
            switch (shareChannel.shareType) {
            case POCKET:
                bSuccess = ShareHelper.saveToPocket(link);
                break;
            case INSTAPAPER:
                bSuccess = ShareHelper.saveToInstapaper(link, title);
                break;
            case YOUDAO_NOTE:
                bSuccess = ShareHelper.saveToYoudao(title, body, link);
                break;
            case EVERNOTE:
                bSuccess = ShareHelper.saveToEvernote(title, body, link);
                break;
            case EVERNOTE_INTERNATIONAL:
                bSuccess = ShareHelper.saveToEvernoteInternational(title, body, link);
                break;
            default:
                break;
            }

            if (bSuccess) {
                return 1;
            } else {
                return 2;
            }

        } catch (AppException e) {
            // 需要重新登录
            if ("10001".equals(e.getCode())) {
                // Only code 10001 flags a relogin. An AppException with any other code sets
                // nothing and ends as an ordinary failure toast for result 2.
                needRelogin = true;
            }
        } catch (BaseException e) {
            // The message of any other BaseException, such as the network error from
            // saveToInstapaper, is shown unchanged by onPostExecute.
            shareException = e;
        }
        return 2;
    }

    @Override
    protected final void onPostExecute(Object result) {
        BaseActivity activity = (BaseActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        ShareType type = shareChannel.shareType;
        // WEIXIN and WEIXIN_TIMELINE are refused in onPreExecute and skipped here, so they show no
        // toast at all.
        switch (shareChannel.shareType) {
        case WEIXIN:
        case WEIXIN_TIMELINE:
            break;
        default:
            // On relogin, the channel's stored auth is cleared first, then its login starts with
            // requestCode, using the same login call per channel as onPreExecute.
            if (needRelogin) {
                activity.showToast(R.string.need_to_relogin);
                // 清除失效的授权后重新登录
                switch (type) {
                case EVERNOTE:
                    SectionAuth.clearEvernoteAuth();
                    SectionAuth.startEvernoteLogin(activity, requestCode);
                    break;
                case EVERNOTE_INTERNATIONAL:
                    SectionAuth.clearEvernoteInternationalAuth();
                    SectionAuth.startEvernoteInternationalLogin(activity, requestCode);
                    break;
                case YOUDAO_NOTE:
                    SectionAuth.clearYoudaoAuth();
                    SectionAuth.startYoudaoLogin(activity, requestCode);
                    break;
                case INSTAPAPER:
                    SectionAuth.clearInstapaperAuth();
                    SectionAuth.startClientLogin(activity, requestCode);
                    break;
                case POCKET:
                    SectionAuth.clearPocketAuth();
                    SectionAuth.startPocketLogin(activity, requestCode);
                    break;
                default:
                    break;
                }
            } else if (shareException != null) {
                activity.showToast(shareException.getMessage());
            } else {
                // Result 3 matches neither branch, so a refused share adds nothing to the login
                // prompt already shown. Note channels use the save_to_note messages, while
                // Instapaper and Pocket use the share messages.
                int ret = (Integer) result;
                switch (type) {
                case EVERNOTE:
                case EVERNOTE_INTERNATIONAL:
                case YOUDAO_NOTE:
                    if (ret == 1) {
                        activity.showToast(R.string.save_to_note_success);
                    } else if (ret == 2) {
                        activity.showToast(R.string.save_to_note_fail);
                    }
                    break;
                default:
                    if (ret == 1) {
                        activity.showToast(R.string.share_success);
                    } else if (ret == 2) {
                        activity.showToast(R.string.share_fail);
                    }
                }
            }
        }
    }

}
