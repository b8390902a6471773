/*
 * Composes and sends a short post, optionally with an image, in one of several modes chosen by the
 * integer "key_extra_type" extra: -1, 1, 2, 4, 6 and 7. onCreate fills the shared fields (content,
 * section, sectionType, selectedSections, originalImageUrl) from the intent. Image pickers, the
 * camera and TweetImageLoadTask jobs feed the image fields. The send button checks length,
 * emptiness and target account before starting a SendTweetTask. publish() dispatches on the same
 * type to the matching StatusApi or ShareHelper call, and onAuthExpired handles expired logins per
 * type; for types -1, 4 and 7, account choices are saved as per-section config flags and read back
 * into selectedSections by applyOrientation.
 */
package com.peldevo.pad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.SectionAdapter;
import com.peldevo.pad.api.ShareHelper;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.api.StatusApi;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.SectionAuth;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.ContentUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TweetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ThemeManager themeManager;
	private PopupWindow sectionPopup = null;
	private SectionAdapter sectionAdapter;
	private ListView sectionListView;
	/**
	 * Sections listed in the account popup, filled by initSectionList; onItemClick indexes it by
	 * list position.
	 */
	private ArrayList sections;

	int publishType;
	EditText editText;
	TextView wordNumberView;
	/**
	 * On send, a negative value blocks sending with the word-limit toast, and a value equal to
	 * emptyWordCount counts as no text.
	 */
	int remainingWords = 140;
	/**
	 * Value of remainingWords that means the post is empty: 140, lowered in type 1 when article
	 * content is appended outside the editor.
	 */
	int emptyWordCount;
	private int imageSourceArrayId = R.array.image_source;
	ImageView imageOperView;
	/**
	 * An image counts as attached when either imageBytes or originalImageUrl is non-null; removing
	 * the image clears both.
	 */
	byte[] imageBytes = null;
	String originalImageUrl = null;
	/**
	 * Target file of a pending camera capture, carried through the saved instance state so request
	 * code 4 can still load it after recreation.
	 */
	Uri cameraImageUri = null;
	/**
	 * Text prefilled from the intent; in type 1 with an article it is kept out of the editor and
	 * joined after the editor text at publish time.
	 */
	String content = null;
	String articleTitle = null;
	String articleUrl = null;
	ImageView shareArticleImageView;
	private String title = null;
	Item item = null;

	SectionType sectionType = null;
	Section section = null;
	/**
	 * Accounts for multi-account posts; applyOrientation replaces this list as a whole.
	 */
	ArrayList selectedSections = new ArrayList(4);
	private SectionManager sectionManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restore the pending camera target, since the activity may be recreated while the camera
		// app is in front.
		if (savedInstanceState != null) {
			cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
		}
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		themeManager = themeHelper;

		setContentView(R.layout.tweet_publish);
		Window window = getWindow();
		// Below XLARGE the window fills the screen (-1 is MATCH_PARENT); on XLARGE it gets an
		// orientation-dependent size and a day or night popup background.
		if (DeviceUtil.getScreenType() != ScreenSize.XLARGE) {
			window.setLayout(-1, -1);
		} else {
			window.setLayout(ScreenLayoutHelper.getAdaptiveWidth(this, getResources().getConfiguration().orientation),
					ScreenLayoutHelper.getAdaptiveHeight(this, getResources().getConfiguration().orientation));
			if (ThemeManager.getInstance().isDayTheme()) {
				window.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_enter_popupwindow));
			} else {
				window.setBackgroundDrawable(getResources().getDrawable(R.drawable.night_register_enter_popupwindow));
			}
		}

		sectionManager = SectionManager.getInstance();
		editText = (EditText) findViewById(R.id.tweet_edit_text);
		wordNumberView = (TextView) findViewById(R.id.word_number);
		imageOperView = (ImageView) findViewById(R.id.image_oper);
		editText.addTextChangedListener(new TweetTextWatcher(this));

		setLeftButton(R.drawable.btn_back, this);
		setRightButton(R.drawable.icon_send, this);

		Intent intent = getIntent();
		emptyWordCount = 140;

		// A missing type extra yields -1, so such intents take the shared-content path.
		publishType = intent.getIntExtra("key_extra_type", -1);
		switch (publishType) {
		case -1: {
			// Content shared into the app by another application
			Bundle extras = intent.getExtras();
			Object stream = null;
			if (extras == null) {
				content = "";
			} else {
				content = extras.getString(Intent.EXTRA_TEXT);
				stream = extras.get(Intent.EXTRA_STREAM);
			}
			// Only a Uri stream is loaded, and file URIs that resolve inside this app's own data
			// directory are refused.
			if (stream instanceof Uri && !isPrivateFileUri((Uri) stream)) {
				TaskExecutor.execute(new TweetImageLoadTask(this), new Uri[] { (Uri) stream });
			}
			imageOperView.setOnClickListener(this);
			applyOrientation();
			break;
		}
		case 2:
			title = intent.getStringExtra("key_extra_title");
			item = (Item) intent.getSerializableExtra("key_extra_other_info");
			setBannerText("转发到 " + title);

			// The forward target comes from the item's section type; without a matching section
			// the screen closes at once.
			section = ShareUtil.findSection(item.getSectionType());
			if (section == null) {
				finish();
				return;
			}
			sectionType = section.getSectionType();

			// Existing forwarded content is prefilled as " //@author:content".
			if (item.getRetweetContent() != null) {
				content = " //@" + item.getAuthorName() + ":" + item.getContent();
			}
			// Forwarding sends no image, so the image button is hidden while keeping its space.
			imageOperView.setVisibility(View.INVISIBLE);
			break;

		case 4:
			imageOperView.setOnClickListener(this);
			applyOrientation();
			break;
		case 1:
			section = (Section) intent.getSerializableExtra("key_extra_tweet_section");
			content = intent.getStringExtra("key_extra_content");
			String iconImageUrl = intent.getStringExtra("key_extra_image_url");
			originalImageUrl = intent.getStringExtra("key_extra_original_image_url");
			articleTitle = intent.getStringExtra("key_extra_article_title");
			articleUrl = intent.getStringExtra("key_extra_article_url");
			String articleTimeAuthor = intent.getStringExtra("key_extra_article_time_author");
			// section must be present in type 1; its type selects the TENCENT branch in publish
			// and the re-login in onAuthExpired.
			sectionType = section.getSectionType();
			// With article content, a preview card shows title and time/author and image attaching
			// is disabled; without it the image button stays active.
			if (content != null) {
				RelativeLayout shareItem = (RelativeLayout) findViewById(R.id.share_item);
				shareItem.setVisibility(View.VISIBLE);

				shareArticleImageView = (ImageView) findViewById(R.id.share_article_image);
				TextView shareTitle = (TextView) findViewById(R.id.share_title);
				TextView shareArticleTimeAuthor = (TextView) findViewById(R.id.share_article_time_author);

				shareTitle.setText(articleTitle);
				shareArticleTimeAuthor.setText(articleTimeAuthor);

				imageOperView.setVisibility(View.GONE);
			} else {
				imageOperView.setOnClickListener(this);
			}

			// The cached file of the original image is preferred over the icon's; if neither has a
			// file Uri nothing loads. Example: original uncached and icon cached loads the icon
			// file.
			if (!TextUtils.isEmpty(iconImageUrl) || !TextUtils.isEmpty(originalImageUrl)) {
				Uri uri = ImageCache.getInstance().getFileUri(originalImageUrl);
				if (uri == null) {
					uri = ImageCache.getInstance().getFileUri(iconImageUrl);
				}

				if (uri != null) {
					TaskExecutor.execute(new TweetImageLoadTask(this), new Uri[] { uri });
				}
			} else {
				// No image URL at all hides the preview image, if the card was set up above.
				if (shareArticleImageView != null) {
					shareArticleImageView.setVisibility(View.GONE);
				}
			}

			setBannerText(section.getTitle());
			break;

		case 6:
			content = intent.getStringExtra("key_extra_content");
			String iconImageUrl1 = intent.getStringExtra("key_extra_image_url");
			originalImageUrl = intent.getStringExtra("key_extra_original_image_url");

			// Same lookup as type 1: original image first, then icon.
			if (!TextUtils.isEmpty(iconImageUrl1) || !TextUtils.isEmpty(originalImageUrl)) {
				Uri uri = ImageCache.getInstance().getFileUri(originalImageUrl);
				if (uri == null) {
					uri = ImageCache.getInstance().getFileUri(iconImageUrl1);
				}

				if (uri != null) {
					TaskExecutor.execute(new TweetImageLoadTask(this), new Uri[] { uri });
				}
			}

			imageOperView.setOnClickListener(this);
			setBannerText(ShareChannel.ShareType.DOUBAN_BROADCAST.getName());
			break;
		case 7:
			content = intent.getStringExtra("key_extra_content");
			String iconImageUrl2 = intent.getStringExtra("key_extra_image_url");
			originalImageUrl = intent.getStringExtra("key_extra_original_image_url");

			if (!TextUtils.isEmpty(iconImageUrl2) || !TextUtils.isEmpty(originalImageUrl)) {
				Uri uri = ImageCache.getInstance().getFileUri(originalImageUrl);
				if (uri == null) {
					uri = ImageCache.getInstance().getFileUri(iconImageUrl2);
				}

				if (uri != null) {
					TaskExecutor.execute(new TweetImageLoadTask(this), new Uri[] { uri });
				}
			}

			imageOperView.setOnClickListener(this);
			// Type 7, like -1 and 4, builds selectedSections from the saved account flags.
			applyOrientation();
			break;
		default:
			break;
		}

		// For type 1 with article content the editor starts empty and the allowance shrinks by
		// half the content's weighted length plus 2. Example: content "abcd" weighs 4, so
		// emptyWordCount = 140 - (4/2 + 2) = 136.
		if (publishType == 1 && content != null) {
			emptyWordCount -= countWeiboChars(content) / 2 + 2;
			editText.setText("");
		} else {
			editText.setText(content);
		}
	}

	/**
	 * Rebuilds selectedSections from SINA, QQ and RENREN, in that order, taking each section that
	 * exists and whose config flag under its id is set. The banner then shows the single account's
	 * title, a prompt to choose when none is set, or the all-accounts label. Runs at creation for
	 * types -1, 4 and 7 and whenever the account popup closes.
	 */
	final void applyOrientation() {
		ArrayList list = new ArrayList();
		Section section = ShareUtil.findSection(SectionType.SINA);
		if (section != null) {
			if (ConfigPrefs.getConfigFlag(section.getId(), this)) {
				list.add(section);
			}
		}
		section = ShareUtil.findSection(SectionType.QQ);
		if (section != null) {
			if (ConfigPrefs.getConfigFlag(section.getId(), this)) {
				list.add(section);
			}
		}
		section = ShareUtil.findSection(SectionType.RENREN);
		if (section != null) {
			if (ConfigPrefs.getConfigFlag(section.getId(), this)) {
				list.add(section);
			}
		}
		selectedSections = list;
		if (selectedSections.size() == 1) {
			setBannerTitle(((Section) selectedSections.get(0)).getTitle(), this);
		} else {
			if (selectedSections.size() == 0) {
				setBannerTitle(getString(R.string.please_select_twitter), this);
			} else {
				setBannerTitle(getString(R.string.all_account), this);
			}
		}

	}

	/**
	 * Sends according to publishType and returns the API result; a type with no case returns
	 * false, and exceptions from the API calls reach the caller.
	 */
	boolean publish() throws BaseException {
		boolean success = false;
		switch (publishType) {
		case -1:
		case 4:
		case 7:
			success = StatusApi.postStatusToSections(selectedSections, editText.getText().toString(), imageBytes,
					originalImageUrl);
			break;
		case 1: {
			// Joins editor text and article content: "hi" with content "x" gives "hi//x"; an empty
			// editor sends the content alone, or "" when there is none.
			String text = editText.getText().toString();
			String fullText;
			if (text != null && !"".equals(text)) {
				fullText = content != null ? text + "//" + content : text;
			} else {
				fullText = content == null ? "" : content;
			}
			// TENCENT sections post one request URL built from section id, editor text, article
			// title, article URL and original image URL, and never reach postStatus.
			if (section.getSectionType() == SectionType.TENCENT) {
				success = StatusApi.postPicture(
						"http://api.newsreader.example/i/statuses/update.json?key=YOUR_API_KEY&idlist="
								+ section.getId() + "&status=" + ContentUtils.urlEncode(text) + "&title="
								+ ContentUtils.urlEncode(articleTitle) + "&url=" + articleUrl + "&picurl="
								+ ContentUtils.urlEncode(originalImageUrl), null);
				break;
			}
			success = StatusApi.postStatus(section, fullText, imageBytes, originalImageUrl);
			break;
		}
		case 2:
			success = StatusApi.forwardStatus(section.getId(), sectionType, item, editText.getText().toString());
			break;
		case 6:
			success = ShareHelper.shareToDouban(editText.getText().toString(), imageBytes, originalImageUrl);
			break;
		default:
			break;
		}
		return success;
	}

	/**
	 * Types 1 and 2 log out of the section's service and, unless it is PELDEVO, start a re-login
	 * with request code 5; sectionType must be non-null there. Type 6 re-logs in to Douban. Types
	 * 1, 2, 6 and 7 finish the screen.
	 */
	void onAuthExpired() {
		switch (publishType) {
		case 1:
		case 2:
			if (sectionType == SectionType.SINA) {
				SectionAuth.clearSinaAuth();
			} else if (sectionType == SectionType.QQ) {
				SectionAuth.clearQqAuth();
			} else if (sectionType == SectionType.RENREN) {
				SectionAuth.clearRenrenAuth();
			}
			if (sectionType != SectionType.PELDEVO) {
				SectionAuth.startOAuthWithRequestCode(this, sectionType.getValue(), 5);
			}
			// falls through
		case 7:
			ActivityNavigator.showToast(R.string.need_to_relogin, this);
			finish();
			break;
		case 6:
			ActivityNavigator.showToast(R.string.need_to_relogin, this);
			SectionAuth.clearDoubanAuth();
			SectionAuth.startDoubanLogin(this, 5);
			finish();
			break;
		default:
			break;
		}
	}

	// Non-ASCII characters count double
	static int countWeiboChars(CharSequence charsequence) {
		// Each char above U+00FF counts 2, every other char 1: "ab中" gives 1 + 1 + 2 = 4. Null
		// input gives 0.
		if (charsequence != null) {
			int i = 0;
			for (int j = 0; j < charsequence.length(); j++) {
				if (String.valueOf(charsequence.charAt(j)).matches("[^\\x00-\\xff]")) {
					i += 2;
				} else {
					i++;
				}
			}

			return i;
		}
		return 0;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("camera_image_uri", cameraImageUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 0 is RESULT_CANCELED, so a cancelled picker, camera or login changes nothing.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		// A returned section id is marked selected and the popup list reloaded to show it.
		case 1:
			if (intent != null) {
				String sectionId = intent.getStringExtra("section_id");
				if (sectionId != null) {
					ConfigPrefs.putConfigBoolean(sectionId, true, this);
					initSectionList();
				}
			}
			break;
		case 3:
			if (intent != null) {
				Uri uri = intent.getData();
				String string = uri.toString();
				boolean isImageFile = true;
				if (!string.startsWith("content")) {
					isImageFile = false;
					String extension = string.substring(string.lastIndexOf(".") + 1);
					for (String type : new String[] { "jpg", "jpeg", "png", "ico", "bmp", "gif" }) {
						if (extension.equalsIgnoreCase(type)) {
							isImageFile = true;
							break;
						}
					}
				}

				if (isImageFile && !isPrivateFileUri(uri)) {
					// Clearing the remote URL makes the picked file replace any image that came
					// from the intent.
					originalImageUrl = null;
					TaskExecutor.execute(new TweetImageLoadTask(this), new Uri[] { uri });
				}
			}
			break;
		case 4:
			// The pending target is consumed before loading, and the file is also passed to the
			// media scanner.
			Uri uri = cameraImageUri;
			cameraImageUri = null;
			originalImageUrl = null;
			TaskExecutor.execute(new TweetImageLoadTask(this), new Uri[] { uri });
			ActivityNavigator.scanMediaFile(this, uri);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_banner_title:
			// Popup width, also used to centre the popup under the banner title.
			int maxLimit = ScreenLayoutHelper.getAdaptiveMaxLimit(this, getResources().getConfiguration().orientation);
			// The popup is built once and reused; closing it reruns applyOrientation so toggles
			// made in the list take effect.
			if (sectionPopup == null) {
				View inflate = getLayoutInflater().inflate(R.layout.tweet_section_select, null);

				themeManager.setViewBackground(inflate, R.drawable.window);
				sectionPopup = new PopupWindow(inflate, maxLimit,
						ScreenLayoutHelper.getAdaptiveContentHeight(this, getResources().getConfiguration().orientation));
				sectionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public final void onDismiss() {
						applyOrientation();
					}
				});
				sectionListView = (ListView) inflate.findViewById(R.id.tweet_section_list);
				themeManager.setViewBackground(sectionListView, R.drawable.sliding_item_line);
				sectionListView.setOnItemClickListener(this);
				if (sectionAdapter == null) {
					initSectionList();
				}
			}

			sectionPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
			sectionPopup.setFocusable(true);
			sectionPopup.update();
			View bannerTitle = findViewById(R.id.top_banner_title);
			// The x offset centres the popup on the title: width 400 and title width 200 give -200
			// + 100 = -100.
			sectionPopup.showAsDropDown(bannerTitle, -(maxLimit / 2) + bannerTitle.getWidth() / 2, -9);
			break;
		case R.id.left_button:
			onMenuTouch();
			break;
		case R.id.right_button:
			switch (publishType) {
			case -1:
			case 1:
			case 4:
			case 7:
				// Checks run in order: over the limit, then empty (count unchanged and no image),
				// then no target account; type 1 passes the last check through its fixed section.
				if (remainingWords < 0) {
					ActivityNavigator.showToast(R.string.exceed_word_limit, this);
					return;
				}
				if (remainingWords == emptyWordCount && imageBytes == null && originalImageUrl == null) {
					ActivityNavigator.showToast(R.string.weibo_content_empty, this);
					return;
				}
				if (section == null && (selectedSections == null || selectedSections.size() == 0)) {
					ActivityNavigator.showToastText("请选择分享帐号", this);
					return;
				}
				TaskExecutor.execute(new SendTweetTask(this), new String[0]);
				break;
			// Forwards are sent without any of these checks.
			case 2:
				TaskExecutor.execute(new SendTweetTask(this), new String[0]);
				break;

			// Douban posting has no account list, so only length and emptiness are checked.
			case 6:
				if (remainingWords < 0) {
					ActivityNavigator.showToast(R.string.exceed_word_limit, this);
					return;
				}
				if (remainingWords == emptyWordCount && imageBytes == null && originalImageUrl == null) {
					ActivityNavigator.showToast(R.string.weibo_content_empty, this);
					return;
				}
				TaskExecutor.execute(new SendTweetTask(this), new String[0]);
				break;
			default:
				break;
			}
			break;
		case R.id.image_oper:
			// Offer the add-image choices when nothing is attached, the manage choices otherwise.
			if (imageBytes == null && originalImageUrl == null) {
				imageSourceArrayId = R.array.image_source;
			} else {
				imageSourceArrayId = R.array.image_oper;
			}
			TaskExecutor.createAlertBuilder(this).setTitle(R.string.setting).setItems(imageSourceArrayId,
					new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// Item 0 photographs into a timestamped .png in the app images
							// directory (request 4), item 1 picks any image through a chooser
							// (request 3), and item 2 removes the attached image and restores the
							// placeholder icon.
							if (which == 0) {
								Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
								// Without an app able to handle the capture intent, only a toast
								// is shown.
								if (intent.resolveActivity(getPackageManager()) == null) {
									ActivityNavigator.showToast(R.string.no_camera, TweetActivity.this);
									return;
								}
								String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
								String fileName = AppStorage.getImagesDir(TweetActivity.this) + dateString + ".png";
								cameraImageUri = Uri.fromFile(new File(fileName));
								intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
								startActivityForResult(intent, 4);
							} else if (which == 1) {
								Intent intent = new Intent("android.intent.action.GET_CONTENT");
								intent.setType("image/*");
								startActivityForResult(Intent.createChooser(intent, null), 3);
							} else if (which == 2) {
								imageBytes = null;
								originalImageUrl = null;
								imageOperView.setImageResource(R.drawable.image_oper);
								imageOperView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							}
						}
					}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * True only for file URIs whose canonical path is the app's data directory or lies beneath it;
	 * canonicalising resolves ".." and links first. The separator suffix keeps a sibling such as
	 * "/data/data/app2" from matching "/data/data/app". An I/O failure while resolving counts as
	 * private, so the URI is refused.
	 */
	private boolean isPrivateFileUri(Uri uri) {
		if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
			return false;
		}
		try {
			String path = new File(uri.getPath()).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Loads the manager's default sections into a new adapter; needs sectionListView, which exists
	 * only once the popup has been opened.
	 */
	private void initSectionList() {
		sections = sectionManager.getDefaultSections();
		sectionAdapter = new SectionAdapter(this, sections);
		sectionListView.setAdapter(sectionAdapter);
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position, long id) {
		switch (adapterview.getId()) {
		case R.id.tweet_section_list:
			Section section = (Section) sections.get(position);
			// A section without an id starts OAuth for its type instead of toggling.
			if (section.getId() == null) {
				SectionAuth.startOAuth(this, section.getSectionType().getValue());
			} else {
				final ImageView selectImage = (ImageView) view.findViewById(R.id.right_image);
				// The check icon's visibility is the toggle state; the flag saved under the
				// section id is what applyOrientation reads back.
				if (selectImage.getVisibility() == View.VISIBLE) {
					selectImage.setVisibility(View.GONE);
					ConfigPrefs.putConfigBoolean(section.getId(), false, this);
				} else {
					selectImage.setImageResource(R.drawable.setting_check_on);
					selectImage.setVisibility(View.VISIBLE);
					ConfigPrefs.putConfigBoolean(section.getId(), true, this);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		onMenuTouch();
	}

	@Override
	public final void onMenuTouch() {
		String text = editText.getText().toString();
		// Blank or whitespace-only text exits at once; anything else asks for confirmation before
		// discarding it.
		if (text == null || text.trim().equals("")) {
			finish();
			return;
		}
		AlertDialog.Builder builder = TaskExecutor.createAlertBuilder(this);
		builder.setTitle("确定退出吗？");
		builder.setMessage("尚未发布，确定退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				finish();
			}

		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	public final void applyTheme() {
		// Theme backgrounds and the editor text colour are applied on top of the base theming.
		super.applyTheme();
		themeManager.setBackgroundById(this, R.id.content_view, R.drawable.background);
		themeManager.setBackgroundById(this, R.id.tweet_public_banner_down, R.drawable.tweet_publish_bottom_banner);
		themeManager.setTextColorById(this, R.id.tweet_edit_text, R.color.black);
		themeManager.setBackgroundById(this, R.id.share_item, R.drawable.list_frame_item_background_normal);
	}
}
