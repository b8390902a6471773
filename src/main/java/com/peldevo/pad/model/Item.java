/*
 * Serializable model for one feed entry, either an article or a tweet-like post, with ad, counter
 * and tracking fields. Besides plain accessors it derives values: share texts, a share body
 * flattened from HTML, a share image url, a display time and an image size scaled for the screen.
 * For QQ sections, two setters add a size suffix to urls, so sectionType must be set before them.
 * Identity is itemId plus sectionType in equals and hashCode, and ordering mixes score with scaled
 * image height.
 */
package com.peldevo.pad.model;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.TimeFormatter;

import java.io.Serializable;

public class Item implements Serializable, Cloneable, Comparable {

    private static final long serialVersionUID = 1L;

    /**
     * Together with sectionType it defines identity in equals and hashCode.
     */
    private String itemId;
    /**
     * Passed to TimeFormatter.formatTime for display.
     */
    private int time;
    private String content;
    private String sectionId;
    private ItemType itemType;
    private boolean isFav;
    private SectionType sectionType;
    /**
     * Main key in compareTo, where a higher score sorts first.
     */
    private int score;
    private String retweetAuthorName;
    private String retweetContent;
    private String articleDesc;
    /**
     * Set either through setOriginalImagePath, which adds the QQ suffix, or through
     * setDataImagePath, which stores the path as given.
     */
    private String originalImagePath;
    private Box box;
    private String articleTitle;
    private String articleContent;
    private String articleAuthorName;
    private long articleTime;
    private String articleLink;
    private boolean isRead;
    private long favTime;
    /**
     * When null, getAuthorName fills it on first read from feedName or with "".
     */
    private String authorName;
    private String authorAvatar;
    private String sectionTitle;
    private String cursorId;
    private String feedName;
    private String mediaId;
    private String ownerId;
    private String authorId;
    private boolean isAuthorAlive;
    private boolean isHasContent = false;

    /**
     * -1 means the size is unknown; setImageSize replaces both values with scaled ones.
     */
    private int imageHeight = -1;
    private int imageWidth = -1;
    private float readingOffset;
    private String userName;
    /**
     * In getShareImageUrl a non-empty imagePath1 replaces the original image, but only while
     * imagePath3 is non-null.
     */
    private String imagePath1;

    private String imagePath2;
    private String imagePath3;
    private int statusType;
    private String commentNum;
    private int likeNum;
    private int disLikeNum;
    private String list_show;
    private String list_click;
    private String detail_show;
    private boolean is_redirect;
    private boolean isLiked = false;
    private boolean isDisLiked = false;
    private String recommendArticles;

    private String articleTag;
    private String ad_redirect_address;
    private int ad_redirect_type;
    private int ad_show_type;
    /**
     * When null, getShareLink returns articleLink instead.
     */
    private String shareLink;

    @Override
    public int compareTo(Object another) {
        // Casts to Item and hands off to the typed compareTo(Item).
        return compareTo((Item) another);
    }

    public boolean canGetImageSizeFromServer() {
        // True once both sizes differ from -1, for example after setImageSize received non-zero
        // sizes.
        return imageHeight != -1 && imageWidth != -1;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getFirstSectionId() {
        // sectionId may hold several ids joined by "$"; "a$b$c" gives "a", and an id without "$"
        // is returned whole.
        if (sectionId.contains("$")) {
            return sectionId.substring(0, sectionId.indexOf("$"));
        } else {
            return sectionId;
        }
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getItemId() {
        return itemId;
    }

    public SectionType getSectionType() {
        return sectionType;
    }

    public void setSectionType(SectionType sectionType) {
        this.sectionType = sectionType;
    }

    public String getFeedName() {
        return feedName;
    }

    public void setFeedName(String feedName) {
        this.feedName = feedName;
    }

    public int getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public boolean isFav() {
        return isFav;
    }

    public int getScore() {
        return score;
    }

    public String getRetweetAuthorName() {
        // Stores "" in place of null, so the field stays non-null after the first read.
        if (this.retweetAuthorName == null)
            this.retweetAuthorName = "";
        return retweetAuthorName;
    }

    public void setRetweetContent(String retweetContent) {
        this.retweetContent = retweetContent;
    }

    public String getArticleDesc() {
        return articleDesc;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setRetweetAuthorName(String retweetAuthorName) {
        this.retweetAuthorName = retweetAuthorName;
    }

    public void setArticleDesc(String articleDesc) {
        this.articleDesc = articleDesc;
    }

    public void setDataImagePath(String imagePath) {
        // Stores the path without the QQ "/2000" suffix that setOriginalImagePath adds.
        this.originalImagePath = imagePath;
    }

    public String getOriginalImagePath() {
        return originalImagePath;
    }

    public void setOriginalImagePath(String originalImagePath) {
        if (sectionType == SectionType.QQ || sectionType == SectionType.QQ_DEFINED) {
            if (originalImagePath != null)
                originalImagePath = originalImagePath + "/2000";
        }
        this.originalImagePath = originalImagePath;
    }

    public void setBox(Box tweetBox) {
        this.box = tweetBox;
    }

    public Box getBox() {
        return box;
    }

    /**
     * Orders in descending order, but image height is added to the score difference instead of
     * only breaking ties.
     */
    public int compareTo(Item another) {
        // Desc
        int result = another.score - score;
        // The height difference is divided by 20 with integer division. For this score 3 and
        // height 100 against another with score 2 and height 200: (2-3) + 100/20 = 4, which is
        // positive, so this item sorts after the other despite its higher score.
        result = result + (another.imageHeight - imageHeight) / 20;
        return result;
    }

    public String getCreateTimeDisplay() {
        if (retweetContent != null) {
            // A retweet gets the prefix "转发于" before the formatted time.
            return "转发于" + TimeFormatter.formatTime(time);
        } else {
            return TimeFormatter.formatTime(time);
        }
    }

    public boolean equals(Object object) {
        // Equal when both item id and section type match; a null argument gives false.
        boolean result = false;
        if (object != null) {
            Item anotherObj = (Item)object;
            if (anotherObj == this) {
                result = true;
            } else {
                if (this.itemId.equals(anotherObj.itemId)
                        && this.sectionType == anotherObj.sectionType) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    public int hashCode() {
        // Uses the same two fields as equals, so equal items hash alike.
        return this.itemId.hashCode() + this.sectionType.hashCode();
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }

    public String getArticleAuthorName() {
        return articleAuthorName;
    }

    public void setArticleAuthorName(String articleAuthor) {
        this.articleAuthorName = articleAuthor;
    }

    public long getArticleTime() {
        return articleTime;
    }

    public void setArticleTime(long articleTime) {
        this.articleTime = articleTime;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorName() {
        // The fallback is written back into authorName, so a later setFeedName does not change it.
        if (authorName == null && feedName != null) {
            authorName = feedName;
        } else if (authorName == null) {
            authorName = "";
        }
        return authorName;
    }

    public void setAuthorAvatar(String authorAvatar) {
        if (sectionType == SectionType.QQ || sectionType == SectionType.QQ_DEFINED) {
            // QQ avatars get "/50" appended; sectionType must already be set for the suffix to
            // apply.
            authorAvatar = authorAvatar + "/50";
        }
        this.authorAvatar = authorAvatar;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public String getShareContent() {
        // Only ARTICLE items use the article form; every other type, ads included, shares the
        // tweet text.
        if (itemType != ItemType.ARTICLE) {
            return getShareTweet();
        } else {
            return getShareArticle();
        }
    }

    public String getShareArticle() {
        // With title "T" and link "L" the result is "【T】   L ( 分享自 @NewsApp )"; without a link
        // only the spaces and the credit follow the title.
        String result = "【" + articleTitle + "】 ";
        String suffix;
        if (articleLink != null) {
            suffix = " " + articleLink + " ";
        } else {
            suffix = " ";
        }
        suffix += "( 分享自 @NewsApp )";
        return result + " " + suffix;
    }

    public String getShareTweet() {
        String result = this.getContent();
        if (retweetContent != null) {
            // The retweet is added as "RT//@author:content" straight after the tweet text.
            result += "RT//@" + retweetAuthorName + ":" + retweetContent;
        }
        return result;
    }

    public String getShareTitle() {
        String result;
        // Tweets without an article title get the fixed title "分享微博"; otherwise the title is
        // prefixed with "[分享]".
        if (getArticleTitle() == null) {
            result = "分享微博";
        } else {
            result = "[分享]" + getArticleTitle();
        }
        return result;
    }

    public String getShareArticleContent() {
        // Builds an HTML body, replaces image tags, then flattens it to plain text through
        // Html.fromHtml.
        StringBuilder sb = new StringBuilder("");

        // Only TWEET_TEXT builds the tweet body; every other type gets the article heading and
        // content, and only if articleContent is non-null.
        if (itemType == ItemType.TWEET_TEXT) {

            // tweet body
            sb.append("@").append(authorName).append("：").append(getContent());
            if (retweetContent != null) {
                sb.append("RT//@").append(retweetAuthorName).append("：").append(retweetContent);
            }
            // The image url is used both as the href and as the visible link text, so it remains
            // in the text after the tags are stripped.
            if (originalImagePath != null) {
                sb.append("<p>").append("附图地址 : ").append("<br/>");
                sb.append("<a href=\"").append(originalImagePath).append("\">").append(originalImagePath).append("</a>")
                        .append("</p>");
            }

        } else {

            // article body
            if (articleContent != null) {
                sb.append("<h1>").append(articleTitle).append("</h1>");
                sb.append(articleContent);
            }

        }

        // link
        if (articleLink != null) {
            // The original link and the app credit are appended for any item type that has an
            // articleLink.
            sb.append("查看原文: ").append("<br/>");
            sb.append("<a href=\"").append(articleLink).append("\">").append(articleLink).append("</a>");
            sb.append(" <p>(分享自 ").append("<a href=\"http://newsapp.example/apps\">NewsApp</a>");
            sb.append(": ").append("http://newsapp.example/apps").append(")");
        }

        // Html.fromHtml(String.source) will do html entities transfer and html
        // tags check.
        return Html.fromHtml(ContentUtils.replaceImageTags(sb.toString())).toString();
    }

    public String getShareWeiXinContent() {
        if (itemType != ItemType.ARTICLE) {
            return getShareTweet();
        } else {
            // Articles share their description, falling back to content when the description is
            // null or empty.
            if (!TextUtils.isEmpty(articleDesc)) {
                return articleDesc;
            } else {
                return content;
            }
        }
    }

    public String getShareImageUrl() {
        String imagePath;
        // Weibo sections, tweet text and no-image mode use the tweet image url; everything else
        // uses the proxied original image, or the proxied imagePath1 when imagePath3 is set and
        // imagePath1 is non-empty.
        if (sectionType.isWeibo() || sectionType.isWeiboDefined() || itemType == ItemType.TWEET_TEXT || DeviceUtil.isNoImageMode()) {
            imagePath = ImageHelper.buildTweetImageUrl(this);
        } else {
            imagePath = ImageHelper.buildProxyUrl(originalImagePath);
            if (imagePath3 != null && !TextUtils.isEmpty(this.imagePath1)) {
                imagePath = ImageHelper.buildProxyUrl(imagePath1);
            }
        }
        return imagePath;
    }

    public String getRetweetContent() {
        return retweetContent;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setFavTime(long favTime) {
        this.favTime = favTime;
    }

    public long getFavTime() {
        return favTime;
    }

    public boolean hasImage() {
        // An empty path counts as having no image.
        return (this.getOriginalImagePath() != null && !"".equals(this.getOriginalImagePath()));
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public String getCursorId() {
        return cursorId;
    }

    public void setCursorId(String cursorId) {
        this.cursorId = cursorId;
    }

    public void setImageSize(Context context, int imageHeight, int imageWidth) {
        // If either dimension is zero, the stored size is left unchanged, keeping -1 unless set
        // before.
        if (imageHeight == 0 || imageWidth == 0) {
            return;
        }

        float scale;
        // QQ caps width at 460. Normal screens cap width at 250 for non-tweet items or height at
        // 500 for tweet text, and other screens use 420 or 600. For a normal-screen article 1000
        // wide and 500 high, scale is 0.25, giving 250 by 125.
        if (sectionType == SectionType.QQ || sectionType == SectionType.QQ_DEFINED) {
            scale = imageWidth > 460 ? 460f / imageWidth : 1;
        } else {
            if (DeviceUtil.getScreenType() == ScreenSize.NORMAL) {
                if (itemType != ItemType.TWEET_TEXT) {
                    scale = imageWidth > 250 ? 250f / imageWidth : 1;
                } else {
                    scale = imageHeight > 500 ? 500f / imageHeight : 1;
                }
            } else {
                if (itemType != ItemType.TWEET_TEXT) {
                    scale = imageWidth > 420 ? 420f / imageWidth : 1;
                } else {
                    scale = imageHeight > 600 ? 600f / imageHeight : 1;
                }
            }
        }

        // Height is truncated and width rounded up, so 165.8 becomes 165 and 249.2 becomes 250; a
        // size within the cap keeps scale 1 and stays unchanged.
        this.imageHeight = (int)(imageHeight * scale);
        this.imageWidth = (int)Math.ceil(imageWidth * scale);
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public float getReadingOffset() {
        return readingOffset;
    }

    public void setReadingOffset(float readingOffset) {
        this.readingOffset = readingOffset;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public boolean isAuthorAlive() {
        return isAuthorAlive;
    }

    public void setAuthorAlive(boolean isAuthorAlive) {
        this.isAuthorAlive = isAuthorAlive;
    }

    public boolean isHasContent() {
        return isHasContent;
    }

    public void setHasContent(boolean isHasContent) {
        this.isHasContent = isHasContent;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImagePath1() {
        return imagePath1;
    }

    public void setImagePath1(String imagePath1) {
        this.imagePath1 = imagePath1;
    }

    public String getImagePath2() {
        return imagePath2;
    }

    public void setImagePath2(String imagePath2) {
        this.imagePath2 = imagePath2;
    }

    public String getImagePath3() {
        return imagePath3;
    }

    public void setImagePath3(String imagePath3) {
        this.imagePath3 = imagePath3;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getDisLikeNum() {
        return disLikeNum;
    }

    public void setDisLikeNum(int disLikeNum) {
        this.disLikeNum = disLikeNum;
    }

    public String getList_show() {
        return list_show;
    }

    public void setList_show(String list_show) {
        this.list_show = list_show;
    }

    public String getList_click() {
        return list_click;
    }

    public void setList_click(String list_click) {
        this.list_click = list_click;
    }

    public String getDetail_show() {
        return detail_show;
    }

    public void setDetail_show(String detail_show) {
        this.detail_show = detail_show;
    }

    public boolean is_redirect() {
        return is_redirect;
    }

    public void setIs_redirect(boolean is_redirect) {
        this.is_redirect = is_redirect;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isDisLiked() {
        return isDisLiked;
    }

    public void setDisLiked(boolean isDisLiked) {
        this.isDisLiked = isDisLiked;
    }

    public String getRecommendArticles() {
        return recommendArticles;
    }

    public void setRecommendArticles(String recommendArticles) {
        this.recommendArticles = recommendArticles;
    }

    public String getArticleTag() {
        return articleTag;
    }

    public void setArticleTag(String articleTag) {
        this.articleTag = articleTag;
    }

    public String getAd_redirect_address() {
        return ad_redirect_address;
    }

    public void setAd_redirect_address(String ad_redirect_address) {
        this.ad_redirect_address = ad_redirect_address;
    }

    public int getAd_redirect_type() {
        return ad_redirect_type;
    }

    public void setAd_redirect_type(int ad_redirect_type) {
        this.ad_redirect_type = ad_redirect_type;
    }

    public int getAd_show_type() {
        return ad_show_type;
    }

    public void setAd_show_type(int ad_show_type) {
        this.ad_show_type = ad_show_type;
    }

    public String getShareLink() {
        // Falls back to articleLink when no share link has been set.
        return shareLink != null ? shareLink : articleLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

}
