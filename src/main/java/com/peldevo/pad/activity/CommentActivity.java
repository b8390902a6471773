/*
 * Shows the comments on one item passed in the launching intent and lets the user post a comment,
 * reply to a comment, or page in more comments. onCreate reads the item and calls
 * applyOrientation, which picks the account used for commenting, wires up the list, footer, input
 * and send button, and is run again after a login screen returns. loadComments hands each load to
 * a background CommentLoadTask with a mode string and a start index. Tapping a comment records its
 * position and opens a popup whose reply action reads that position back. A separate listener
 * floats a short-lived "+1" label where a like happened.
 */
package com.peldevo.pad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.CommentAdapter;
import com.peldevo.pad.adapter.LikePositionListener;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.model.Comment;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.SectionAuth;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CommentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Reference to this activity, used from the anonymous listeners and runnables below.
     */
    CommentActivity activity;
    StickyListHeadersListView commentList;
    EditText commentInput;
    CommentAdapter adapter;
    Button sendButton;
    View footerView;
    TextView moreText;
    ProgressBar loadingProgress;
    Item item;
    Section section;
    /**
     * Adapter position of the last tapped comment, or -1 until one is tapped; the popup's reply
     * action reads it.
     */
    private int selectedPosition = -1;
    /**
     * Created once and reused across reruns of applyOrientation; back shows it and onMenuTouch
     * finishes the activity.
     */
    private SlidingMenu slidingMenu2;
    private LinearLayout contentTop;
    private ThemeManager themeManager;
    /**
     * Holds the most recent popup; each comment tap replaces it, and replying dismisses it first.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.comment);
        Intent intent = getIntent();
        // The intent must carry the serializable "item" extra, because applyOrientation calls
        // item.getSectionType() straight away.
        item = (Item)intent.getSerializableExtra("item");
        themeManager = themeHelper;
        applyOrientation();
        // First load uses mode "0" from index 0; the footer loads with "1" and the current count,
        // and "more" rows load with "2" and their own position.
        loadComments("0", 0);
    }
    
    /**
     * Safe to call more than once: the sliding menu and the footer are created only when missing,
     * while the account section, listeners and input state are rebuilt on every call.
     */
    private void applyOrientation() {
        if (slidingMenu2 == null) slidingMenu2 = createSlidingMenu();
        SectionType sectionType = item.getSectionType();
        // Pick the account used for commenting from the item's source
        switch (ShareUtil.getSectionTypeOrdinals()[sectionType.ordinal()]) {
            // Each branch builds a Section from a stored token and profile in SectionAuth, or sets
            // it to null when no token is stored; the default branch uses the app account from
            // AccountUtil instead.
            case 1:
            case 2:
                String token = SectionAuth.getSinaToken();
                if (token != null) {
                    section = new Section();
                    section.setId(token);
                    String beingsId = AccountUtil.getBeingsId();
                    section.setBeingsId(beingsId);
                    // Both ordinals of this branch get the same fixed section type, while the
                    // later branches copy the item's own type.
                    section.setSectionType(SectionType.SINA);
                    section.setScreenName(SectionAuth.getSinaScreenName());
                    section.setAvatar(SectionAuth.getSinaAvatar());
                    section.setTitle("新浪微博");
                } else {
                    section = null;
                }
                break;
            case 3:
            case 4:
                token = SectionAuth.getQqToken();
                if (token != null) {
                    section = new Section();
                    section.setId(token);
                    String beingsId = AccountUtil.getBeingsId();
                    section.setBeingsId(beingsId);
                    section.setSectionType(SectionType.QQ);
                    section.setScreenName(SectionAuth.getQqScreenName());
                    section.setAvatar(SectionAuth.getQqAvatar());
                    section.setTitle("腾讯微博");
                } else {
                    section = null;
                }
                break;
            case 7:
                token = SectionAuth.getRenrenToken();
                if (token != null) {
                    section = new Section();
                    section.setId(token);
                    String beingsId = AccountUtil.getBeingsId();
                    section.setBeingsId(beingsId);
                    section.setSectionType(sectionType);
                    section.setScreenName(SectionAuth.getRenrenScreenName());
                    section.setAvatar(SectionAuth.getRenrenAvatar());
                    section.setTitle("人人网");
                } else {
                    section = null;
                }
                break;
            // This mapping never has a commenting account, so section is always null here.
            case 9:
                section = null;
                break;
            default:
                // Null when no one is logged in, which leaves section null.
                String userId = AccountUtil.getUserId();
                if (userId != null) {
                    section = new Section();
                    section.setId(userId);
                    String beingsId = AccountUtil.getBeingsId();
                    section.setBeingsId(beingsId);
                    section.setSectionType(sectionType);
                    section.setScreenName(AccountUtil.getScreenName());
                    section.setAvatar(AccountUtil.getAvatar());
                    section.setTitle("青枫社区");
                } else {
                    section = null;
                }
                break;
        }
        commentList = (StickyListHeadersListView) findViewById(R.id.comment_list);
        setLeftButton(R.drawable.btn_back, this);
        setBannerTextRes(R.string.detail_comment);
        // Guards against a second "load more" footer when applyOrientation reruns after a login
        // result.
        if (commentList.getFooterViewsCount() == 0) {
            footerView = LayoutInflater.from(this).inflate(R.layout.comment_more_row, null);
            moreText = (TextView)footerView.findViewById(R.id.comment_more);
            moreText.setText(R.string.footer_more);
            loadingProgress = (ProgressBar)footerView.findViewById(R.id.comment_more_progress);
            footerView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // The footer stays disabled while its load runs, so another tap cannot start a
                    // second request for the same index.
                    footerView.setEnabled(false);
                    moreText.setText("加载中...");
                    loadingProgress.setVisibility(View.VISIBLE);
                    // Mode "1" continues after the rows already shown; for example, with 20
                    // comments in the adapter the next page starts at index 20.
                    loadComments("1", adapter.getCount());
                }});
            footerView.setEnabled(true);
            commentList.addFooterView(footerView);
        }
        // The list shows this view whenever its adapter has no rows.
        commentList.setEmptyView(findViewById(R.id.empy_view));
        commentList.setOnItemClickListener(this);
        ((TextView)findViewById(R.id.empy_view).findViewById(R.id.empty_text)).setTextColor(Color.GRAY);
        themeManager.setBackground(findViewById(R.id.empy_view), R.drawable.common_background);
        SectionType itemSectionType = item.getSectionType();
        sendButton = (Button)findViewById(R.id.comment_send);
        sendButton.setOnClickListener(this);
        contentTop = (LinearLayout)findViewById(R.id.comment_content_top);
        contentTop.setOnClickListener(this);
        TextView hint = (TextView)findViewById(R.id.comment_hint);
        commentInput = (EditText)findViewById(R.id.comment_content);
        // For items of this kind a guest cannot type; the hint asks for a login, and tapping the
        // top bar opens registration instead.
        if (itemSectionType.isXGNormal() && !AccountUtil.isLoggedIn()) {
            commentInput.setEnabled(false);
            hint.setText("请登录您的青枫账号");
        } else {
            commentInput.setEnabled(true);
            hint.setText(getResources().getString(R.string.comment_content_hint));
        }
        commentInput.addTextChangedListener(new TextWatcher() {
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void afterTextChanged(Editable s) {
                // Re-checked on every edit, so the send button is enabled only while the input
                // holds at least one character.
                sendButton.setEnabled(s.length() > 0);
            }
        });
    }
    
    /**
     * code selects the kind of load and index the start position; the task is run through
     * TaskExecutor with an empty string array as its parameters.
     */
    private void loadComments(String code, int index) {
        CommentLoadTask loadTask = new CommentLoadTask(this, item, code, index);
        TaskExecutor.execute(loadTask, new String[0]);
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_content_top:
                openReplyInput(null);
                break;
            case R.id.comment_send:
                FlurryHelper.logEventResourceParam(R.string.event_comment_way, R.string.event_comment, R.string.event_send_comment);
                // Posting runs in the background through CommentPostTask, which receives this
                // activity.
                TaskExecutor.execute(new CommentPostTask(this, (byte) 0), new String[0]);
                break;
            case R.id.toast_comment:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // selectedPosition was set by onItemClick just before this popup was shown, so it
                // names the comment being replied to.
                openReplyInput(((Comment)adapter.getItem(selectedPosition)).getAuthorName());
                break;
        }
    }

    /**
     * authorName null means a plain comment; otherwise the input is replaced by a reply prefix
     * naming that author. Guests on items that need an account are sent to registration with
     * request code 1, and its result comes back through onActivityResult.
     */
    private void openReplyInput(String authorName) {
        SectionType itemSectionType = item.getSectionType();
        if (itemSectionType.isXGNormal() && !AccountUtil.isLoggedIn()) {
            ActivityNavigator.openRegisterAccountForResult(activity, "CommentActivity", 1);
        } else {
            contentTop.setVisibility(View.GONE);
            commentInput.requestFocus();
            if (authorName != null) {
                commentInput.setText("回复@" + authorName + ":");
            }
            // Moves the cursor past any prefilled reply prefix so typing continues after it.
            commentInput.setSelection(commentInput.length());
            // The keyboard is forced open 100 ms later on a main-thread handler, after the input
            // has taken focus.
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager)commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
                }
            }, 100);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancel, whatever the request code, reruns applyOrientation so the
        // commenting account and input state follow a new login.
        if (resultCode != Activity.RESULT_CANCELED) {
            applyOrientation();
        }
    }
    
    public final void applyTheme() {
        super.applyTheme();
        themeManager.setViewBackground(this, R.id.comment, R.drawable.background);
        themeManager.setViewBackground(this, R.id.comment_send, R.drawable.send);
        themeManager.setViewTextColor(this, R.id.comment_content, R.color.detail_newtag_text_color);
        themeManager.setViewBackground(this, R.id.comment_content, R.drawable.bg_comment_input);
        themeManager.setViewBackground(this, R.id.comment_send_layout, R.drawable.bg_comment_send_layout);
        themeManager.setViewBackground(this, R.id.comment_more_layout, R.drawable.btn_comment_more);
        themeManager.setViewTextColor(this, R.id.comment_more, R.color.comment_header_color);
    }
    
    @Override
    public void onBackPressed() {
        // Back opens the sliding menu rather than closing; the activity closes from onMenuTouch.
        slidingMenu2.showMenu();
    }
    
    public final void onMenuTouch() {
        super.onMenuTouch();
        finish();
    }

     // Floats a "+1" label up from the point where a comment was liked
     LikePositionListener plusOneListener = new LikePositionListener() {
         // x and y are where the like came from; the label is placed there in the root layout,
         // raised by the list top size plus the text size, e.g. y 500 with dimensions of 60 and 14
         // pixels gives a top margin of 426.
         public final void onLikeOrigin(float x, float y) {
             final TextView likeNumText = new TextView(activity);
             likeNumText.setText("+1");
             ThemeManager.getInstance().setTextColor(likeNumText, R.color.comment_author_color);
             likeNumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.comment_time_text_size));
             // Kept hidden until the animation starts so it does not flash at its resting place.
             likeNumText.setVisibility(View.INVISIBLE);
            final RelativeLayout rl = (RelativeLayout) findViewById(R.id.comment);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                 RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
             params.setMargins((int) x, (int) y - (getResources().getDimensionPixelSize(R.dimen.comment_list_top_size) + getResources().getDimensionPixelSize(R.dimen.comment_time_text_size)), 0, 0);
             rl.addView(likeNumText, params);

             // Timeline: it grows from 0.4 to full size around its centre over 250 ms, fades in
             // from 0.2 over the first 100 ms, then fades back to 0.2 between 100 and 250 ms.
             AnimationSet aset = new AnimationSet(true);
             ScaleAnimation scaleAnimation = new ScaleAnimation(0.4f, 1.0f, 0.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                     Animation.RELATIVE_TO_SELF, 0.5f);
             scaleAnimation.setDuration(250);

             AlphaAnimation AlphaAnimationIn = new AlphaAnimation(0.2f, 1.0f);
             AlphaAnimationIn.setDuration(100);

             AlphaAnimation AlphaAnimationOut = new AlphaAnimation(1, 0.2f);
             AlphaAnimationOut.setDuration(150);
             AlphaAnimationOut.setStartOffset(100);

             aset.addAnimation(scaleAnimation);
             aset.addAnimation(AlphaAnimationIn);
             aset.addAnimation(AlphaAnimationOut);

             aset.setAnimationListener(new Animation.AnimationListener() {
                 @Override
                 public void onAnimationStart(Animation arg0) {
                     likeNumText.setVisibility(View.VISIBLE);
                 }

                 @Override
                 public void onAnimationRepeat(Animation arg0) {
                 }

                 @Override
                 public void onAnimationEnd(Animation arg0) {
                     likeNumText.setVisibility(View.INVISIBLE);
                     // Removal is posted to the layout's queue so the view is detached after the
                     // animation callback has returned.
                     rl.post(new Runnable() {

                         @Override
                         public void run() {
                             rl.removeViewInLayout(likeNumText);
                         }

                     });
                 }
             });

             // The animation is attached rather than started, so it begins when the newly added
             // label is first drawn.
             likeNumText.setAnimation(aset);
           }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Comment comment = (Comment)adapter.getItem(position);
        // Rows whose comment id is "more" are load-more markers inside the list; they show
        // progress in place and load with mode "2" from that row's position.
        if ("more".equals(comment.getCommentId())) {
            ((TextView)view.findViewById(R.id.comment_more)).setText("正在加载中...");
            view.findViewById(R.id.comment_more_progress).setVisibility(View.VISIBLE);
            loadComments("2", position);
        }  else {
            selectedPosition = position;
            View toastView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_comment, null);
            toastView.setOnClickListener(this);
            popupWindow = new PopupWindow(toastView, LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.comment_toast_height));
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
            // A focusable popup with a background drawable closes on touches outside it.
            popupWindow.setFocusable(true);
            popupWindow.update();
            View viewBackground = view.findViewById(R.id.comment);
            int[] location = new int[2];
            viewBackground.getLocationOnScreen(location);
            // Left edge at half the physical screen width; top at the row's screen top minus the
            // toast height minus 5 pixels, e.g. row top 800 with a 60-pixel toast gives 735, just
            // above the row.
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY , DeviceUtil.getPhysicalWidth(this) / 2, location[1] - getResources().getDimensionPixelSize(R.dimen.comment_toast_height) - 5);
        }
    }
    
    /**
     * Any touch-down outside the send bar hides the keyboard; the event is still dispatched
     * normally afterwards.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect frame = new Rect();
        findViewById(R.id.comment_send_layout).getHitRect(frame);
        if (!frame.contains((int)ev.getX(), (int)ev.getY())
                && ev.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }
}
