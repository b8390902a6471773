/*
 * Lets the user rate a section from 0 to 5 by touching a star bar, add a text comment, and post
 * both in the background. onCreate builds the layout, draws a dashed separator into a bitmap, and
 * wires the buttons and the star touch listener, which keeps the chosen value in score. The OK
 * button starts a BackgroundTask that reads the comment and posts the form. On a "true" result the
 * task messages handler, which shows a toast on the thread that created the dialog. The dialog
 * closes right after the task starts, without waiting for the reply.
 */
package com.peldevo.pad.sectioncenter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.LogUtil;
import com.peldevo.pad.util.ThemeManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScoreDialog extends Dialog implements View.OnClickListener {
  private EditText commentView;
  BaseActivity activity;
  Section section;
  /**
   * Set from the comment box inside the background task, just before the form is built.
   */
  String comment;
  /**
   * Last value chosen on the star bar; it stays 0 if the bar is never touched, and that 0 is what
   * gets posted.
   */
  int score;

  public ScoreDialog(BaseActivity activity, Section section) {
    super(activity, R.style.cp_mark_dialog);
    this.section = section;
    this.activity = activity;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.score_dialog);
    ImageView sectionTitleSeperateLine = (ImageView) findViewById(R.id.section_title_seperate_line);

    int width = DeviceUtil.getWidthForOrientation(activity, activity.getResources().getConfiguration().orientation);
    // Falls back to a 500-pixel-wide line when no positive width is reported, since
    // Bitmap.createBitmap rejects a width of zero or less.
    if (width <= 0) {
      width = 500;
    }

    Paint separateLinePaint = new Paint(1);
    separateLinePaint.setFilterBitmap(false);

    int colorId = activity.getThemeHelper().isDayMode() ? R.color.bg_detail_banner_dash_line : R.color.night_dash_line;
    separateLinePaint.setColor(activity.getResources().getColor(colorId));
    separateLinePaint.setStyle(Paint.Style.STROKE);
    float density = activity.getResources().getDisplayMetrics().density;
    // The dash pattern is in pixels scaled by density: 2.5 on, 1.8 off, repeated. At density 2.0
    // that gives 5 px dashes with 3.6 px gaps, starting 1 px into the pattern.
    DashPathEffect effect = new DashPathEffect(new float[] { density * 2.5F, density * 1.8F, density * 2.5F,
        density * 1.8F }, 1.0F);
    separateLinePaint.setAntiAlias(true);
    separateLinePaint.setPathEffect(effect);
    separateLinePaint.setStrokeWidth(1.0F);

    // A one-pixel-high bitmap as wide as the screen holds the dashed line, drawn along y = 0 and
    // shown in the separator ImageView.
    Bitmap bmp = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    canvas.drawLine(0.0F, 0.0F, width, 0.0F, separateLinePaint);
    sectionTitleSeperateLine.setImageBitmap(bmp);
    ((TextView) findViewById(R.id.subscription_preview_title)).setText(section.getTitle());

    TextView cancel = (TextView) findViewById(R.id.btn_cancel);
    TextView confirm = (TextView) findViewById(R.id.btn_ok);
    ThemeManager theme = ThemeManager.getInstance();
    theme.setBackground(cancel, R.drawable.bg_favtag_cancel);
    theme.setBackground(confirm, R.drawable.bg_favtag_confirm);
    cancel.setOnClickListener(this);
    confirm.setOnClickListener(this);

    commentView = (EditText) findViewById(R.id.comment_mark_view);
    theme.setBackground(commentView, R.drawable.comment_mark_view_background);
    theme.setBackground(findViewById(R.id.score_mark_dialog), R.drawable.score_dialog);
    // The touch position along the star bar selects a score from 0 to 5
    findViewById(R.id.star_mark_view).setOnTouchListener(new View.OnTouchListener() {
      public final boolean onTouch(View v, MotionEvent event) {
        float randomX = event.getX();
        // Maps x onto six bands and rounds to the nearest. On a 300 px bar, x = 140 gives 140 * 6
        // / 300 = 2.8, rounded to 3. x = 290 gives 5.8, rounded to 6, which is then capped to 5
        // below.
        score = Math.round(randomX * 6 / v.getWidth());
        if (score > 5) {
          score = 5;
        }
        // The drawable is looked up by name, so the theme needs one star_mark_view_N image for
        // each score the bar can produce.
        v.setBackgroundResource(ThemeManager.getInstance().getDrawableId("star_mark_view_" + score));
        // Returning false leaves the touch unconsumed by this listener.
        return false;
      }
    });
  }

  public final void onClick(View view) {
    int id = view.getId();
    switch (id) {
      case R.id.btn_cancel:
        onBackPressed();
        break;
      case R.id.btn_ok:
        BackgroundTask task = new BackgroundTask() {
          @Override
          public final void doTask() {
            comment = commentView.getText().toString().trim();

            Map postData = new HashMap();
            postData.put("sectionid", section.getId());
            // Section type and score go out as decimal strings of their numeric values, and the
            // comment is URL-encoded before posting.
            postData.put("sectiontype", new StringBuilder(String.valueOf(section.getSectionType().value)).toString());
            postData.put("score", new StringBuilder(String.valueOf(score)).toString());
            postData.put("comment", ContentUtils.urlEncode(comment));

            try {
              String result = HttpUtil.httpPostWithRetry("http://api.example/i/section/addscore.json?key=YOUR_API_KEY",
                  postData);
              JSONObject jsonObj = new JSONObject(result);
              String isSuccess = ContentUtils.getNonNullString(jsonObj, "result");
              // Only a literal "true" in the result field counts as success. Any other value, a
              // BaseException from the post, or unparsable JSON ends with at most a log entry and
              // no toast.
              if ("true".equals(isSuccess)) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = isSuccess;
                handler.sendMessage(msg);
              }
            } catch (BaseException e) {
              LogUtil.error("Update RecommendCenterList Error!", e.toString());
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        };
        task.start();
        // The dialog closes at once; the outcome arrives later through handler.
        onBackPressed();
        break;
    }
  }

  /**
   * Bound to the thread that constructs the dialog, so handleMessage and its toast run there
   * rather than on the task's thread.
   */
  Handler handler = new Handler() {
    @Override
    public final void handleMessage(Message msg) {
      if (msg.what == 1) {
        ActivityNavigator.showToastText("评分成功", activity);
      }
    }
  };
}
