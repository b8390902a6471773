/*
 * Shows one tweet as a detail page, with an optional retweet, avatar and image, and lets the user
 * move to the previous or next article by pulling. The constructor picks a layout by screen size
 * and the page-direction setting. Only the pull-to-refresh variant wires TweetPullRefreshListener,
 * which calls back through changeListener. populateContent fills the views from item and ends with
 * applyThemeColors; refresh and showImages both run it again, and showImages forces image loading
 * first. A click on the author row opens that author's item list.
 */
package com.peldevo.pad.activity;

import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

public final class TweetDetailView extends DetailView implements View.OnClickListener {
	private GestureDetector gestureDetector;
	/**
	 * Read by TweetPullRefreshListener. While this is null, a pull selects no article and the
	 * refresh is never completed.
	 */
	ArticleChangeListener changeListener;
	/**
	 * Non-null only when the pull layout was built; the title setters check it, and only this
	 * variant has a refresh listener.
	 */
	PullToRefreshScrollView refreshLayout;
	/**
	 * Set by showImages so the tweet image loads even when ImageHelper.canLoadImage refuses it.
	 */
	private boolean forceShare;

	private String previousTitle;
	private String nextTitle;
	private Item item;
	private BaseActivity activity;
	private View contentView;

	public TweetDetailView(BaseActivity activity, Item item) {
		super(activity);
		TaskExecutor.register(this);
		this.activity = activity;
		this.item = item;
		this.forceShare = false;

		// Extra-large screens get their own layout with no pull wrapper, so refreshLayout stays
		// null there.
		if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
			this.contentView = activity.getLayoutInflater().inflate(R.layout.detailpage_for_xlargetweet, null);
			this.addView(this.contentView);
		} else {
			int pageDirection = ConfigPrefs.getPageDirection(activity);
			// Any non-zero page direction selects the pull variant, which wraps the content in a
			// pull-to-refresh scroll view.
			boolean disableRotate = (pageDirection != 0);
			if (disableRotate) {
				this.contentView = activity.getLayoutInflater().inflate(R.layout.detailpage_for_tweet, null);

				refreshLayout = new PullToRefreshScrollView(activity);
				refreshLayout.setPullNeedScollBack(false);
				// The header, pulled from the top, is labelled for the previous article and the
				// footer for the next. This matches how TweetPullRefreshListener reads
				// hasPullFromTop.
				LoadingLayout headerLoadingLayout = refreshLayout.getHeaderLayout();
				headerLoadingLayout.setPullLabel("下拉上一篇");
				headerLoadingLayout.setReleaseLabel("下拉上一篇");
				headerLoadingLayout.setRefreshingLabel("翻页中...");
				ImageView arrowImageView = (ImageView) headerLoadingLayout.findViewById(R.id.list_refresh_bottom);
				activity.getThemeHelper().applyBackground(arrowImageView, R.drawable.list_refresh_bottom);

				LoadingLayout footerLoadingLayout = refreshLayout.getFooterLayout();
				footerLoadingLayout.setPullLabel("上拉下一篇");
				footerLoadingLayout.setReleaseLabel("上拉下一篇");
				footerLoadingLayout.setRefreshingLabel("翻页中...");
				arrowImageView = (ImageView) footerLoadingLayout.findViewById(R.id.list_refresh_top);
				activity.getThemeHelper().applyBackground(arrowImageView, R.drawable.list_refresh_top);

				ScrollView scrollView = refreshLayout.getRefreshableView();
				scrollView.addView(contentView);
				refreshLayout.setOnRefreshListener(new TweetPullRefreshListener(this));
				this.addView(refreshLayout);
			} else {
				this.contentView = activity.getLayoutInflater().inflate(R.layout.detailpage_for_tweet, null);
				this.addView(this.contentView);
			}
		}
	}

	@Override
	public final void setPreviousTitle(String title) {
		this.previousTitle = title;
		if (this.previousTitle == null) {
			this.previousTitle = "已经到第一页，返回看看别的吧";
		}
		if (refreshLayout != null) refreshLayout.getHeaderLayout().setSubTitle(this.previousTitle);
	}

	@Override
	public final void setNextTitle(String title) {
		this.nextTitle = title;
		if (this.nextTitle == null) {
			this.nextTitle = "加载更多文章";
		}
		if (refreshLayout != null) refreshLayout.getFooterLayout().setSubTitle(this.nextTitle);
	}

	public final void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public final void setOnChangeArticleListener(ArticleChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		if (this.gestureDetector != null && this.gestureDetector.onTouchEvent(event)) {
			return true;
		} else {
			boolean handled = super.dispatchTouchEvent(event);
			return handled;
		}
	}

	/**
	 * Needs the contentView inflated by the constructor and reads all text from item. It is safe
	 * to rerun, since each call sets every view again.
	 */
	public final void populateContent() {
		BaseActivity activity = this.activity;
		Item item = this.item;

		String thumbUrl = item.getAuthorAvatar();
		String authorName = item.getAuthorName();
		String tweetCreateTime = item.getCreateTimeDisplay();
		String tweetContent = item.getContent();
		String tweetImageUrl = ImageHelper.buildTweetImageUrl(item);
		item.getOriginalImagePath();
		String retweetContent = item.getRetweetContent();

		TextView tweetContentView = (TextView) contentView.findViewById(R.id.tweet_content);
		TextView retweetContentView = (TextView) contentView.findViewById(R.id.retweet_content);
		ImageView tweetImageView = (ImageView) contentView.findViewById(R.id.tweet_image);
		TextView authorNameView = (TextView) contentView.findViewById(R.id.tweet_author_name);
		ImageView avatarImageView = (ImageView) contentView.findViewById(R.id.tweet_athor_avatar);
		TextView createTimeView = (TextView) contentView.findViewById(R.id.tweet_create_time);
		LinearLayout referContainer = (LinearLayout) contentView.findViewById(R.id.tweet_refer);

		// Looked up on this view rather than on contentView; it is still found because
		// findViewById searches all descendants.
		View authorLayout = this.findViewById(R.id.tweet_author_layout);
		authorLayout.setOnClickListener(this);

		// For a retweet, the retweet text gets an "@author:" prefix, an empty own text becomes a
		// fixed forward label, the image target switches to retweet_image and the refer box is
		// shown. Example: author "ann" and text "hi" give "@ann:hi".
		if (retweetContent != null) {
			String retweetAuthorName = item.getRetweetAuthorName();
			retweetContent = "@" + retweetAuthorName + ":" + retweetContent;
			if (tweetContent == null || "".equals(tweetContent)) {
				tweetContent = "转发微博";
			}

			CharSequence rtCtWithLinks = ContentUtils.buildLinkedText(activity, this.item, retweetContent);
			retweetContentView.setText(rtCtWithLinks);
			retweetContentView.setMovementMethod(LinkMovementMethod.getInstance());

			tweetImageView = (ImageView) contentView.findViewById(R.id.retweet_image);
			referContainer.setVisibility(View.VISIBLE);
		}

		boolean canLoadImage = ImageHelper.canLoadImage(tweetImageUrl);
		// The image loads when policy allows or after showImages. A null or empty URL still skips
		// both loading and touch wiring.
		if (canLoadImage || forceShare) {
			String shareContent = item.getShareContent();
			if (tweetImageUrl != null && !tweetImageUrl.equals("")) {
				ImageManager.load(tweetImageUrl, tweetImageView);
				ShareGestureListener shareGestureListener = new ShareGestureListener(shareContent, tweetImageUrl, activity);
				GestureDetector tweetDetector = new GestureDetector(activity, shareGestureListener);
				// The touch listener returns the detector's result, so the image view claims the
				// touch and a single tap opens the viewer.
				tweetImageView.setOnTouchListener(new GestureTouchListener(tweetDetector));
			}
		}

		ImageManager.load(thumbUrl, avatarImageView);

		CharSequence tcWithLinks = ContentUtils.buildLinkedText(activity, this.item, tweetContent);
		tweetContentView.setText(tcWithLinks);
		tweetContentView.setMovementMethod(LinkMovementMethod.getInstance());
		authorNameView.setText(authorName);
		createTimeView.setText(tweetCreateTime);
		// Colors are reapplied on every populate, so a rebuilt page matches the current theme.
		applyThemeColors();
	}

	/**
	 * Applies theme backgrounds, text colors and the avatar foreground to views inside
	 * contentView. applyTheme calls only this, so a theme switch restyles the page without
	 * reloading content.
	 */
	private void applyThemeColors() {
		final ThemeManager tm = activity.getThemeHelper();
		tm.applyBackground(contentView.findViewById(R.id.tweet_refer), R.drawable.tweet_window);
		tm.applyBackground(contentView.findViewById(R.id.detailpage_tweet_layout), R.drawable.background);
		tm.applyBackground(contentView.findViewById(R.id.tweet_athor_avatar), R.drawable.avatar_background);
		tm.applyBackground(contentView.findViewById(R.id.tweet_banner_line), R.drawable.divider_dash);
		tm.applyTextColor((TextView) contentView.findViewById(R.id.tweet_author_name), R.color.tweet_content_color);
		tm.applyTextColor((TextView) contentView.findViewById(R.id.tweet_create_time), R.color.subhead_color);
		tm.applyTextColor((TextView) contentView.findViewById(R.id.tweet_content), R.color.tweet_content_color);
		tm.applyTextColor((TextView) contentView.findViewById(R.id.retweet_content), R.color.retweet_content_color);
		tm.applyForeground((FrameLayout) contentView.findViewById(R.id.avatar_frame), R.drawable.common_image_forceground);
		contentView.findViewById(R.id.tweet_image);
		contentView.findViewById(R.id.retweet_image);
		contentView.findViewById(R.id.tweet_athor_avatar);
	}

	@Override
	public final void applyTheme() {
		applyThemeColors();
	}

	@Override
	protected final void refresh() {
		this.populateContent();
	}

	/**
	 * Tweet pages have no previous or next part within themselves.
	 */
	@Override
	public final boolean pageDown() {
		return false;
	}

	@Override
	public final boolean pageUp() {
		return false;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
			case R.id.tweet_author_layout:
				Section section = SectionFactory.createSection(this.item.getFirstSectionId(), this.item.getSectionType(), this.item.getAuthorId(), this.item.getAuthorName(), this.item.isAuthorAlive());
				App.getInstance().setCurrentSection(section);
				ActivityNavigator.openItemList(this.activity);
				break;
		}
	}

	@Override
	public final void showImages() {
		// Setting the flag before populating makes the image load even where canLoadImage refuses
		// it. The whole content is rebuilt, not just the image.
		this.forceShare = true;
		this.populateContent();
	}
}
