/*
 * Lays out a block of text beside a reserved image box and draws both, with a loading placeholder
 * until a bitmap arrives. bindItem picks the text and, when an image is wanted, records its known
 * size and starts an asynchronous load aimed at this view through RichTextTarget; setImageBitmap
 * stores the result and redraws the box. onMeasure sizes the box and breaks the text into lines,
 * narrow ones beside the box and full-width ones below it. onDraw paints those lines and then the
 * image or the placeholder. bindItem must run before the first measure, since onMeasure reads the
 * text and, with an image, the item.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.image.RichTextTarget;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public class RichTextView extends View {
	private boolean hasImage;
	private ThemeManager themeHelper;
	Bitmap image;
	private String text;

	private int sectionSpacing;

	Paint textPaint;

	/**
	 * Holds the String lines built by each onMeasure pass; onDraw reads them in order.
	 */
	ArrayList lines = new ArrayList();

	int lineHeight;
	/**
	 * Number of lines that sit beside the image box; in onDraw the line at this index and all
	 * later ones start at the left edge.
	 */
	int maxLineCount;
	int textBaseline;

	/**
	 * Four times the text size; in the narrow branch of onMeasure, a leftover width below this
	 * makes the image take the full width.
	 */
	int largeGap;
	int smallGap;

	int viewWidth;
	int viewHeight;
	int imageViewHeight = 0;
	int imageViewWidth = 0;
	/**
	 * Source image size, taken from the item at bind time or from the bitmap when the server gives
	 * no size.
	 */
	int imageHeight = 0;
	int imageWidth = 0;
	int imageOffsetX = 0;
	int textOffsetX = 0;

	Item item;

	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RichTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The text colour is chosen from the day or night mode when the view is built and is not
	 * changed elsewhere in this class.
	 */
	private final void init() {
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		float textSize = getResources().getDimension(R.dimen.section_text_size);
		largeGap = (int) (4 * textSize);
		smallGap = (int) (2 * textSize);
		textPaint.setTextSize(textSize);
		themeHelper = ThemeManager.getInstance();
		if (themeHelper.isDayMode()) {
			textPaint.setColor(getResources().getColor(R.color.section_text_color));
		} else {
			textPaint.setColor(getResources().getColor(R.color.night_section_text_color));
		}
		sectionSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_10);
	}

	/**
	 * Placeholder icons are decoded on first use and shared by every instance.
	 */
	private static Bitmap dayLoadingBitmap;
	private static Bitmap nightLoadingBitmap;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = widthSize;
		viewHeight = heightSize;

		if (!hasImage) {
			imageViewWidth = 0;
			imageViewHeight = 0;
		} else {// 图片
			// Wider view: the image sits at the right, at most half the width. Example: a 600x300
			// view and a 400x200 image (aspect 2) give a 300x150 box at x offset 300.
			if (widthSize > heightSize) {// 大图
				if (!item.canGetImageSizeFromServer()) {// 注意：过来的高宽比只是在服务器可以给大小时有意义
					imageViewWidth = (int) (widthSize * 0.5);
					imageViewHeight = heightSize;
				} else {
					float aspectRatio = (float) imageWidth / imageHeight;
					imageViewWidth = (int) (widthSize * 0.5);
					imageViewHeight = (int) (imageViewWidth / aspectRatio);
					if (imageViewHeight > heightSize) {
						imageViewHeight = heightSize;
						imageViewWidth = (int) (imageViewHeight * aspectRatio);
					}
				}
				imageOffsetX = widthSize - imageViewWidth;
				textOffsetX = 0;
			} else {// 非大图，包括横大于1s
				// Without a known size, the image takes the top half of the view at full width.
				if (!item.canGetImageSizeFromServer()) {
					imageViewHeight = (int) (heightSize * 0.5);
					imageViewWidth = widthSize;
					imageOffsetX = 0;
					textOffsetX = 0;
				} else {// 有宽高信息
					float aspectRatio = (float) imageWidth / imageHeight;
					// Box width is 0.618 of the height times the aspect ratio; if that leaves less
					// than largeGap for text, the image spans the full width instead. Example:
					// height 400, aspect 1, width 280 and largeGap 56 give 247, leaving 33, so the
					// box becomes 280x280.
					imageViewWidth = (int) ((int) (heightSize * 0.618) * aspectRatio);
					if ((widthSize - imageViewWidth) < largeGap) {
						imageViewWidth = widthSize;
						imageViewHeight = (int) (imageViewWidth / aspectRatio);
					} else {
						imageViewHeight = (int) (imageViewWidth / aspectRatio);
					}
					imageOffsetX = widthSize - imageViewWidth;
					textOffsetX = 0;
				}

			}
		}
		// measure text
		lines.removeAll(lines);
		// textBuilder shrinks as lines are consumed, while index tracks the matching offset into
		// text.
		StringBuilder textBuilder = new StringBuilder();
		textBuilder.append(text);
		int index = 0;
		int breakTextLength = 0;
		// Line height covers the font's full top-to-bottom extent plus leading.
		lineHeight = Math.abs(textPaint.getFontMetricsInt().top) + Math.abs(textPaint.getFontMetricsInt().bottom)
				+ textPaint.getFontMetricsInt().leading;
		textBaseline = (int) (-textPaint.ascent() + textPaint.descent());
		// Rounded up so a partly covered line still counts as beside the image: a 150 px box with
		// 20 px lines gives 8.
		maxLineCount = imageViewHeight / lineHeight;
		if (imageViewHeight % lineHeight != 0) {
			maxLineCount++;
		}
		int lineCount = 0;
		while (index < text.length()) {
			if (lineCount < maxLineCount) {
				// breakText returns how many characters fit the width: narrowed by the box and
				// spacing for the first maxLineCount lines, the full view width after that.
				breakTextLength = textPaint.breakText(textBuilder.substring(0), true, viewWidth - imageViewWidth
						- sectionSpacing, null);
			} else {
				breakTextLength = textPaint.breakText(textBuilder.substring(0), true, viewWidth, null);
			}
			String breakText = new String(textBuilder.substring(0, breakTextLength));
			int pos = breakText.indexOf('\n');
			// A newline ends the line early; the +1 also consumes the newline, and whitespace-only
			// pieces are dropped without using a line slot.
			if (pos != -1) {
				breakText = breakText.substring(0, pos);
				breakTextLength = breakText.length() + 1;
				if (breakText.trim().length() > 0) { // TODO: 也许应该在这之前预处理一遍，不做二次的trim
					lines.add(breakText);
					lineCount++;
				}
			} else {
				lines.add(breakText);
				lineCount++;
			}

			textBuilder.delete(0, breakTextLength);
			index += breakTextLength;
		}
		// Takes the spec sizes as given, whatever their mode.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public final void bindItem(Item item, boolean hasImage) {
		// Only stores data and starts the load; it does not request a new layout.
		this.item = item;
		this.hasImage = hasImage;
		// bind text
		if (item.getItemType() == ItemType.TWEET_TEXT) {
			text = item.getContent();
		} else {
			text = item.getArticleDesc();
		}
		// load image
		if (this.hasImage) {
			String url = ImageHelper.buildTweetImageUrl(item);
			imageHeight = item.getImageHeight();
			imageWidth = item.getImageWidth();
			ImageManager.loadTarget(url, new RichTextTarget(this, url));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// textBaseline is ascent plus descent, so each baseline sits that far below the top of its
		// line slot.
		int heightOffset = textBaseline;
		int x = textOffsetX;
		for (int index = 0, count = lines.size(); index < count; index++) {
			String line = (String) lines.get(index);
			int y = lineHeight * index + heightOffset;
			// The first line whose baseline reaches the view height stops drawing.
			if (y < viewHeight) {
				if (index == maxLineCount) {
					x = 0;
				}
				canvas.drawText(line, x, y, textPaint);
			} else {
				break;
			}
		}

		// drawImage
		if (image != null) {
			// 图片和view的高宽比都是“宽/高”，不成问题
			float dstToSrcYRatio = imageViewHeight / (float) imageHeight;
			float dstToSrcXRatio = imageViewWidth / (float) imageWidth;
			// Uses the larger scale so the scaled image covers the whole box. Example: a 300x150
			// box and a 400x400 image give ratios 0.375 and 0.75; 0.75 scales it to 300x300, which
			// is then cropped to its top 300x150.
			if (!(dstToSrcYRatio > dstToSrcXRatio)) {
				dstToSrcYRatio = dstToSrcXRatio;
			}

			int dstTotalWidth = (int) (imageWidth * dstToSrcYRatio);
			int dstTotalHeight = (int) (imageHeight * dstToSrcYRatio);

			// A scaled copy is made on each draw and recycled right after it is drawn.
			Bitmap matchedViewBmp = Bitmap.createScaledBitmap(image, dstTotalWidth, dstTotalHeight, true);

			Rect sourceRect = new Rect();
			float viewRatio = imageViewWidth / (float) imageViewHeight;

			// 同第一次处理一样，为了保证dstTotalHeight >= imageViewHeight && dstTotalWidth >= imageViewWidth，这里面是必然会裁边的，针对这一条下面有了个判断

			int srcWidth;
			int srcHeight;
			int srcLeft;
			// A bitmap wider than the box keeps its full height and is cropped centred.
			// Otherwise it keeps its full width and is cropped from the top.
			if (matchedViewBmp.getWidth() > imageViewWidth) {
				srcHeight = matchedViewBmp.getHeight();
				srcWidth = (int) (srcHeight * viewRatio);
				srcLeft = (matchedViewBmp.getWidth() - srcWidth) / 2;
			} else {
				srcWidth = matchedViewBmp.getWidth();
				srcHeight = (int) (srcWidth / viewRatio);
				srcLeft = 0;
			}
			sourceRect.set(srcLeft, 0, srcWidth + srcLeft, srcHeight);

			Rect dstRect = new Rect();
			dstRect.set(imageOffsetX, 0, imageOffsetX + imageViewWidth, imageViewHeight);

			Paint paint = new Paint();
			// Night mode draws the image partly transparent.
			if (!themeHelper.isDayMode()) {
				paint.setAlpha(150);
			}

			canvas.drawBitmap(matchedViewBmp, sourceRect, dstRect, paint);
			matchedViewBmp.recycle();

		} else if (canvas != null) {
			// 先填空白
			Paint drawPaint = new Paint();
			// No bitmap yet: fill the box with the theme's loading colour, then centre the loading
			// icon in it.
			if (themeHelper.isDayMode()) {
				drawPaint.setColor(getResources().getColor(R.drawable.image_loading_bg_color));
			} else {
				drawPaint.setColor(getResources().getColor(R.drawable.night_image_loading_bg_color));
			}
			Rect dstRect = new Rect();
			dstRect.set(imageOffsetX, 0, imageOffsetX + imageViewWidth, imageViewHeight);
			canvas.drawRect(dstRect, drawPaint);

			// 再画loading
			Bitmap loadingBmp;
			if (themeHelper.isDayMode()) {
				if (dayLoadingBitmap == null) {
					dayLoadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_loading_bg);
				}
				loadingBmp = dayLoadingBitmap;
			} else {
				if (nightLoadingBitmap == null) {
					nightLoadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.night_image_loading_bg);
				}
				loadingBmp = nightLoadingBitmap;
			}
			int imgWidth = loadingBmp.getWidth();
			int imgHeight = loadingBmp.getHeight();
			float widthf = (float) imgWidth / imageViewWidth;
			float heightf = (float) imgHeight / imageViewHeight;
			// The icon is only shrunk, never enlarged, by its larger overflow factor. Example: a
			// 200x100 icon in a 100x300 box gives factors 2 and 0.33, so it is drawn at 100x50.
			if (widthf > 1 || heightf > 1) {
				if (widthf > heightf) {
					imgWidth = (int) ((float) imgWidth / widthf);
					imgHeight = (int) ((float) imgHeight / widthf);
				} else {
					imgWidth = (int) ((float) imgWidth / heightf);
					imgHeight = (int) ((float) imgHeight / heightf);
				}
			}
			Rect srcBmpRect = new Rect();
			srcBmpRect.set(0, 0, loadingBmp.getWidth(), loadingBmp.getHeight());

			int dstImageLeft = imageOffsetX + (imageViewWidth - imgWidth) / 2;
			int dstImageTop = (imageViewHeight - imgHeight) / 2;
			dstRect.set(dstImageLeft, dstImageTop, dstImageLeft + imgWidth, dstImageTop + imgHeight);

			canvas.drawBitmap(loadingBmp, srcBmpRect, dstRect, null);
		}

	}

	public void setImageBitmap(Bitmap iconBmp) {
		// A null bitmap is ignored. The box from the last measure is kept, so only that area is
		// invalidated and the view is not remeasured.
		if (iconBmp != null) {
			this.image = iconBmp;
			if (!item.canGetImageSizeFromServer()) {
				imageHeight = iconBmp.getHeight();
				imageWidth = iconBmp.getWidth();
			}
			Rect rect = new Rect();
			rect.set(imageOffsetX, 0, imageOffsetX + imageViewWidth, imageViewHeight);
			invalidate(rect);
		}
	}

}
