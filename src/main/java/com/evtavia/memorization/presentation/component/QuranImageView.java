/*
 * An ImageView that paints rectangular highlights over a Quran page image. It can highlight a
 * selected ayah or a long-pressed ayah, and it can mask the page's ayahs for memorization. Callers
 * set state through the highlight and setter methods, most of which call invalidate, and onDraw
 * then chooses which passes to run. Ayah line bounds are stored in page-image units, 1920 by 3106,
 * and PageScalingData fits and centers that page in the view to convert them. The memorize pass
 * recolors the shared highlightMemorizePaint for each ayah and reads lastAyahInMemorize without a
 * null check, so the memorize bounds must be set before it draws.
 */
package com.evtavia.memorization.presentation.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.Constants;
import com.evtavia.memorization.business.models.QuranAyah;
import com.evtavia.memorization.business.models.QuranPage;

public class QuranImageView extends ImageView {

	/**
	 * Fill used for the selected or long-pressed ayah. setHighlightAyahColor reuses its color
	 * value for the stacked selected ayah.
	 */
	private Paint highlightAyahPaint;

	/**
	 * When true and an ayah is selected, onDraw runs the memorize pass under the image instead of
	 * the plain selection highlight.
	 */
	private boolean isStacking = false;
	/**
	 * Cleared at the end of every onDraw, so a long-press highlight lasts for one draw unless it
	 * is set again.
	 */
	private boolean isLongPress = false;
	private QuranAyah ayah;
	private QuranAyah longPressAyah;
	/**
	 * Its color is overwritten before each use, per ayah in the memorize pass and once per call in
	 * the other helpers, so its value between draws means nothing.
	 */
	private Paint highlightMemorizePaint;
	private Paint clearAyahPaint;

	/**
	 * Read up to the first null slot that follows a checked entry, so callers can pass a partly
	 * filled array.
	 */
	private QuranAyah[] memorizeHighlitedAyahs;
	private QuranPage pageData;

	private QuranAyah firstAyahInMemorize;
	private QuranAyah lastAyahInMemorize;

	public QuranImageView(Context context) {
		this(context, null);
	}

	public QuranImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuranImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		highlightAyahPaint = new Paint();
		highlightAyahPaint.setDither(true);
		highlightAyahPaint.setColor(Color.parseColor("#AA6DEEDD"));
		highlightAyahPaint.setStyle(Paint.Style.FILL);
		highlightAyahPaint.setStrokeJoin(Paint.Join.ROUND);
		highlightAyahPaint.setStrokeCap(Paint.Cap.ROUND);
		highlightAyahPaint.setStrokeWidth(2);

		highlightMemorizePaint = new Paint();
		highlightMemorizePaint.setDither(true);
		highlightMemorizePaint.setColor(Color.parseColor("#8887CEFA"));
		highlightMemorizePaint.setStyle(Paint.Style.FILL);
		highlightMemorizePaint.setStrokeJoin(Paint.Join.ROUND);
		highlightMemorizePaint.setStrokeCap(Paint.Cap.ROUND);
		highlightMemorizePaint.setStrokeWidth(2);

		clearAyahPaint = new Paint();
		clearAyahPaint.setDither(true);
		clearAyahPaint.setColor(Color.TRANSPARENT);
		clearAyahPaint.setStyle(Paint.Style.FILL);
		clearAyahPaint.setStrokeJoin(Paint.Join.ROUND);
		clearAyahPaint.setStrokeCap(Paint.Cap.ROUND);
		clearAyahPaint.setStrokeWidth(2);
	}

	/**
	 * Passes drawn before super.onDraw lie under the page image, and the memorize pass drawn
	 * afterwards lies over it. The first matching branch wins: long press, then a plain selection,
	 * then the stacked memorize underlay, which is skipped in reading mode.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		if (isLongPress && (longPressAyah != null)) {
			highlightLines(canvas, longPressAyah);

		} else if ((ayah != null) && (!isStacking)) {
			highlightLines(canvas, ayah);

		} else if (ayah != null && !Constants.isReadingMode && memorizeHighlitedAyahs != null && memorizeHighlitedAyahs.length > 0
				&& isStacking) {
			highlightMemorizeAyahs(canvas, memorizeHighlitedAyahs, pageData, false);
		}

		super.onDraw(canvas);

		// Runs on every draw that has highlighted ayahs, with isUpText true, whatever branch ran
		// above.
		if (memorizeHighlitedAyahs != null && memorizeHighlitedAyahs.length > 0) {
			highlightMemorizeAyahs(canvas, memorizeHighlitedAyahs, pageData, true);
		}

		isLongPress = false;

	}

	/**
	 * Does not invalidate, so the new array shows on the next redraw.
	 */
	public void setHighlightAyat(QuranAyah[] ayat) {
		memorizeHighlitedAyahs = ayat;
	}

	public void setFirstAyahInMemorize(QuranAyah ayah) {
		firstAyahInMemorize = ayah;
	}

	public void setLastAyahInMemorize(QuranAyah ayah) {
		lastAyahInMemorize = ayah;
	}

	public void highlightPageWithGray(Canvas canvas) {
		highlightMemorizePaint.setColor(getResources().getColor(R.color.memorize_highlight_color));
		Drawable page = this.getDrawable();
		if (page == null)
			return;
		PageScalingData scalingData = new PageScalingData(page);

		// The bounds are fixed page-image coordinates. With both factors at 0.5 this gives 15,10
		// to 495,820 before the offset.
		RectF r = new RectF(30 * scalingData.widthFactor, 20 * scalingData.heightFactor, 990 * scalingData.widthFactor, 1640
				* scalingData.heightFactor);

		r.offset(scalingData.offsetX, scalingData.offsetY);
		canvas.drawRect(r, highlightMemorizePaint);
	}

	/**
	 * Builds touching vertical bands from the highlighted ayahs' lines. Each rectangle's top is
	 * the previous rectangle's bottom, so no gaps show between lines. It stops at the first null
	 * entry and draws nothing when there is no page data or no drawable.
	 */
	public void highlightAyahs(Canvas canvas, QuranAyah[] highlightedAyahs, QuranPage pageData) {

		if (pageData == null || pageData.getAyahs().size() == 0)
			return;
		Drawable d = this.getDrawable();
		if (d == null)
			return;
		PageScalingData scalingData = new PageScalingData(d);
		highlightMemorizePaint.setColor(getResources().getColor(R.color.memorize_highlight_color));
		float min_y = 0;
		float max_y = 0;
		for (int i = 0; i < highlightedAyahs.length; i++) {
			QuranAyah ayah = highlightedAyahs[i];
			if (ayah == null) {
				return;
			}
			for (int j = 0; j < ayah.getAyahLines().size(); j++) {
				// The very first line keeps its own top and bottom.
				if (i == 0 && j == 0) {
					min_y = ayah.getAyahLines().get(j).getMinY() * scalingData.heightFactor;
					max_y = ayah.getAyahLines().get(j).getMaxY() * scalingData.heightFactor;
				}

				else if (j == 0 && i != 0 && highlightedAyahs[i - 1].getAyahLines().get(highlightedAyahs[i - 1].getAyahLines().size() - 1)
						.getLineNumber() == highlightedAyahs[i].getAyahLines().get(0).getLineNumber()) {
					// This ayah starts on the line where the previous one ended, so the band keeps
					// its current top and takes that line's bottom.
					max_y = highlightedAyahs[i - 1].getAyahLines().get(highlightedAyahs[i - 1].getAyahLines().size() - 1).getMaxY()
							* scalingData.heightFactor;
				} else if (j == 0 && i != 0 && highlightedAyahs[i - 1].getAyahLines().get(highlightedAyahs[i - 1].getAyahLines().size() - 1)
						.getLineNumber() != highlightedAyahs[i].getAyahLines().get(0).getLineNumber()) {
					// A new line starts at the previous ayah's last bottom, so any space between
					// lines is covered.
					min_y = highlightedAyahs[i - 1].getAyahLines().get(highlightedAyahs[i - 1].getAyahLines().size() - 1).getMaxY()
							* scalingData.heightFactor;
					max_y = ayah.getAyahLines().get(j).getMaxY()

					* scalingData.heightFactor;
				}

				else {
					// Later lines of the same ayah continue from the previous rectangle's bottom.
					min_y = max_y;
					max_y = ayah.getAyahLines().get(j).getMaxY() * scalingData.heightFactor;
				}

				float min_x = ayah.getAyahLines().get(j).getMinX();
				min_x = min_x * scalingData.widthFactor;
				float max_x = ayah.getAyahLines().get(j).getMaxX() * scalingData.widthFactor;
				RectF r = new RectF(min_x, min_y, max_x, max_y);
				r.offset(scalingData.offsetX, scalingData.offsetY);
				canvas.drawRect(r, highlightMemorizePaint);

			}
		}
	}

	/**
	 * Walks every ayah on the page, not only the highlighted ones. For each ayah it picks a color
	 * with setHighlightAyahColor and draws one rectangle per line, stacking each rectangle from
	 * the previous bottom. isUpText tells whether the pass is drawn over the image.
	 */
	private void highlightMemorizeAyahs(Canvas canvas, QuranAyah[] highlightedAyahs, QuranPage pageData, boolean isUpText) {

		if (pageData == null || pageData.getAyahs().size() == 0)
			return;
		if (highlightedAyahs[0] == null) {
			return;
		}
		Drawable d = this.getDrawable();
		if (d == null)
			return;
		PageScalingData scalingData = new PageScalingData(d);
		float min_y = 0;
		float max_y = 0;
		float min_x;
		float max_x;
		// Computed once per draw and used to clamp short left edges on later pages.
		int minXForFirstLine = getMinxForFirstLine(pageData);

		for (int i = 0; i < pageData.getAyahs().size(); i++) {
			QuranAyah ayah = pageData.getAyahs().get(i);
			if (ayah == null) {
				return;
			}
			setHighlightAyahColor(highlightedAyahs, ayah, isUpText);
			// True when the selected ayah's surah is this ayah's surah or a later one. It makes
			// the header of a later surah transparent.
			boolean isCompleteSura = false;
			if (this.ayah != null && this.ayah.getSurahNumber() >= ayah.getSurahNumber()) {
				isCompleteSura = true;
			}
			for (int j = 0; j < ayah.getAyahLines().size(); j++) {
				min_x = ayah.getAyahLines().get(j).getMinX();
				max_x = ayah.getAyahLines().get(j).getMaxX();
				if (i == 0 && j == 0) {

					if (pageData.getPageNumber() == 1 || pageData.getPageNumber() == 2) {
						min_y = ayah.getAyahLines().get(j).getMinY() * scalingData.heightFactor;
						max_y = (ayah.getAyahLines().get(j).getMaxY() * scalingData.heightFactor);
					} else {
						min_y = ayah.getAyahLines().get(j).getMinY() * scalingData.heightFactor;
						max_y = ayah.getAyahLines().get(j).getMaxY() * scalingData.heightFactor;
					}
				} else if (j == 0 && i != 0 && pageData.getAyahs().get(i - 1).getAyahLines().get(

							pageData.getAyahs().get(i - 1).getAyahLines().size() - 1).getLineNumber() == pageData
						.getAyahs().get(i).getAyahLines().get(0).getLineNumber()) {
					// This ayah shares a line with the end of the previous ayah, so the right edge
					// stops where the previous ayah's last segment begins. The y band stays the
					// same.
					max_x = pageData.getAyahs().get(i - 1).getAyahLines().get(

							pageData.getAyahs().get(i - 1).getAyahLines().size() - 1).getMinX();

				} else if (j == 0 && i != 0 && pageData.getAyahs().get(i - 1).getAyahLines().get(

							pageData.getAyahs().get(i - 1).getAyahLines().size() - 1).getLineNumber() != pageData
						.getAyahs().get(i).getAyahLines().get(0).getLineNumber()) {
					// A surah change between lines means a header sits between the previous bottom
					// and this line's top. It is painted unless this is ayah 1 of the first
					// memorize surah and the memorize range itself starts at ayah 1.
					if (pageData.getAyahs().get(i).getSurahNumber() != pageData.getAyahs().get(i - 1)

					.getSurahNumber()) {
						if (!((ayah.getSurahNumber() == firstAyahInMemorize.getSurahNumber() && ayah.getAyahNumber() == 1) && (firstAyahInMemorize
								.getAyahNumber() == 1))) {
							// A surah after the first memorize surah gets a masked header only
							// while the selection is still before it. Earlier surahs' headers are
							// transparent.
							if (ayah.getSurahNumber() > firstAyahInMemorize.getSurahNumber()) {
								if (isCompleteSura) {
									highlightSuraHeader(canvas, max_y,
											ayah.getAyahLines().get(j).getMinY() * scalingData.heightFactor, scalingData,
											pageData, Color.TRANSPARENT);
								} else {
									highlightSuraHeader(canvas, max_y,
											ayah.getAyahLines().get(j).getMinY() * scalingData.heightFactor, scalingData,
											pageData, getResources().getColor(R.color.memorize_highlight_color));
								}
							} else {
								highlightSuraHeader(canvas, max_y, ayah.getAyahLines().get(j).getMinY()
										* scalingData.heightFactor, scalingData, pageData, Color.TRANSPARENT);
							}
						}
						if (pageData.getPageNumber() == 1 || pageData.getPageNumber() == 2) {
							// After a header the band restarts at this line's top, so the header
							// gap is not filled twice.
							min_y = ayah.getAyahLines().get(j).getMinY() * scalingData.heightFactor;
						} else {
							min_y = ayah.getAyahLines().get(j).getMinY() * scalingData.heightFactor;
						}
					} else {
						// Without a surah change, the band continues from the previous bottom.
						min_y = max_y;
					}
					if (pageData.getPageNumber() == 1 || pageData.getPageNumber() == 2) {
						max_y = (ayah.getAyahLines().get(j).getMaxY() * scalingData.heightFactor);
					} else {
						max_y = ayah.getAyahLines().get(j).getMaxY() * scalingData.heightFactor;
					}
				}

				else {
					min_y = max_y;
					if (pageData.getPageNumber() == 1 || pageData.getPageNumber() == 2) {
						max_y = (ayah.getAyahLines().get(j).getMaxY() * scalingData.heightFactor);
					} else {
						max_y = ayah.getAyahLines().get(j).getMaxY() * scalingData.heightFactor;
					}
				}
				// Only pages above 2 are clamped. A right edge past 940 snaps to the first line's
				// right edge plus 10, and a left edge under 100 becomes minXForFirstLine minus 20.
				// For example, 60 with 120 gives 100.
				if (pageData.getAyahs().get(0).getPageNumber() > 2) {
					if (max_x > 940) {
						max_x = pageData.getAyahs().get(0).getAyahLines().get(0).getMaxX() + 10;
					}
				}
				if (pageData.getAyahs().get(0).getPageNumber() > 2) {
					if (min_x < 100) {
						min_x = minXForFirstLine - 20;
					}
				}

				if (ayah.getAyahLines().get(j).getLineNumber() == 15) {

					max_y += 5;
				}
				// Only the x values still need scaling, because the y values were scaled when they
				// were assigned.
				RectF r = new RectF(min_x * scalingData.widthFactor, min_y, max_x * scalingData.widthFactor, max_y);
				r.offset(scalingData.offsetX, scalingData.offsetY);
				canvas.drawRect(r, highlightMemorizePaint);

			}
		}
		System.gc();
	}

	/**
	 * The color starts transparent. Ayahs after the last memorize ayah in its surah, or in later
	 * surahs, are masked; with last ayah 2:10, both 2:12 and 3:1 are masked. Other ayahs are
	 * masked only if they appear in highlightedAyahs. The selected ayah and ayahs before it are
	 * then revealed, except that the stacked underlay paints the selected ayah in the selection
	 * color.
	 */
	private void setHighlightAyahColor(QuranAyah[] highlightedAyahs, QuranAyah ayah, boolean isUpText) {
		highlightMemorizePaint.setColor(Color.TRANSPARENT);
		if (ayah.getSurahNumber() == lastAyahInMemorize.getSurahNumber() && ayah.getAyahNumber() > lastAyahInMemorize.getAyahNumber()) {
			highlightMemorizePaint.setColor(getResources().getColor(R.color.memorize_highlight_color));
		} else if (ayah.getSurahNumber() <= lastAyahInMemorize.getSurahNumber()) {

			for (int i = 0; i < highlightedAyahs.length; i++) {
				if (ayah.getAyahNumber() == highlightedAyahs[i].getAyahNumber()

				&& ayah.getSurahNumber() == highlightedAyahs[i].getSurahNumber()) {
					highlightMemorizePaint.setColor(getResources().getColor(R.color.memorize_highlight_color));
					// In the stacked underlay (isUpText false) the selected ayah gets the
					// selection color. In the overlay it is transparent, so the image shows.
					if (this.isStacking && this.ayah != null) {
						if (this.ayah.getAyahNumber() == ayah.getAyahNumber() && this.ayah.getSurahNumber() == ayah.getSurahNumber()) {
							if (!isUpText) {
								highlightMemorizePaint.setColor(Color.parseColor("#AA6DEEDD"));
							} else {
								highlightMemorizePaint.setColor(Color.TRANSPARENT);
							}
							return;
						} else if (ayah.getAyahNumber() < this.ayah.getAyahNumber()

						&& ayah.getSurahNumber() == this.ayah.getSurahNumber()) {
							if (!isUpText) {
								highlightMemorizePaint.setColor(Color.TRANSPARENT);
							} else {
								highlightMemorizePaint.setColor(Color.TRANSPARENT);
							}
							return;
						} else if (ayah.getSurahNumber() < this.ayah.getSurahNumber()) {
							if (!isUpText) {
								highlightMemorizePaint.setColor(Color.TRANSPARENT);
							} else {
								highlightMemorizePaint.setColor(Color.TRANSPARENT);
							}
							return;
						}
					} else if (this.ayah != null) {
						if (this.ayah.getAyahNumber() == ayah.getAyahNumber() && this.ayah.getSurahNumber() == ayah.getSurahNumber()) {
							highlightMemorizePaint.setColor(Color.TRANSPARENT);
							return;
						} else if (ayah.getAyahNumber() < this.ayah.getAyahNumber()

						&& ayah.getSurahNumber() == this.ayah.getSurahNumber()) {
							highlightMemorizePaint.setColor(Color.TRANSPARENT);
							return;
						} else if (ayah.getSurahNumber() < this.ayah.getSurahNumber()) {
							highlightMemorizePaint.setColor(Color.TRANSPARENT);
							return;
						}
					}
					return;
				}
				// A null in the next slot ends the search, so entries after it are never read.
				if (i < (highlightedAyahs.length - 1) && highlightedAyahs[i + 1] == null) {
					return;
				}
			}
		} else {
			highlightMemorizePaint.setColor(getResources().getColor(R.color.memorize_highlight_color));
		}
	}

	private int getMinxForFirstLine(QuranPage pageData) {
		if (pageData != null) {
			for (int i = 0; i < pageData.getAyahs().size(); i++) {
				QuranAyah ayah = pageData.getAyahs().get(i);
				for (int j = 0; j < ayah.getAyahLines().size(); j++) {
					if (j + 1 < ayah.getAyahLines().size()) {
						if (ayah.getAyahLines().get(j).getLineNumber() != ayah.getAyahLines().get(j + 1)
								.getLineNumber()) {
							return ayah.getAyahLines().get(j).getMinX();
						}
					}
				}
				if (i + 1 < pageData.getAyahs().size()) {
					if (ayah.getAyahLines().get(ayah.getAyahLines().size() - 1).getLineNumber() != pageData

					.getAyahs().get(i + 1).getAyahLines().get(0).getLineNumber()) {

						return ayah.getAyahLines().get(ayah.getAyahLines().size() - 1).getMinX();

					}
				}
			}
		} else {
			return 50;
		}
		return 50;
	}

	/**
	 * min_y is the previous line's bottom and max_y is the next line's top, both already in view
	 * pixels.
	 */
	private void highlightSuraHeader(Canvas canvas, float min_y, float max_y, PageScalingData scalingData, QuranPage pageData, int color) {

		// Spans from 25 left of the first line's start to 10 past its right edge. The shared
		// paint's color, chosen for the ayah being drawn, is restored afterwards.
		int max_x = pageData.getAyahs().get(0).getAyahLines().get(0).getMaxX() + 10;

		int min_x = getMinxForFirstLine(pageData) - 25;
		RectF r = new RectF(min_x * scalingData.widthFactor, min_y, max_x * scalingData.widthFactor, max_y);
		r.offset(scalingData.offsetX, scalingData.offsetY);
		int ayahColor = highlightMemorizePaint.getColor();
		highlightMemorizePaint.setColor(color);
		canvas.drawRect(r, highlightMemorizePaint);
		highlightMemorizePaint.setColor(ayahColor);
	}

	/**
	 * Draws one rectangle per line of the ayah with the selection paint, and does nothing while no
	 * drawable is set.
	 */
	private void highlightLines(Canvas canvas, QuranAyah ayah) {
		Drawable d = this.getDrawable();
		if (d != null) {
			PageScalingData scalingData = new PageScalingData(d);
			for (int i = 0; i < ayah.getAyahLines().size(); i++) {
				RectF r = null;
				if (ayah.getPageNumber() == 1 || ayah.getPageNumber() == 2) {
					r = new RectF(ayah.getAyahLines().get(i).getMinX() * scalingData.widthFactor,
							ayah.getAyahLines().get(i).getMinY() * scalingData.heightFactor,
							ayah.getAyahLines().get(i).getMaxX() * scalingData.widthFactor,
							ayah.getAyahLines().get(i).getMaxY() * scalingData.heightFactor);
				} else {
					r = new RectF(ayah.getAyahLines().get(i).getMinX() * scalingData.widthFactor,
							ayah.getAyahLines().get(i).getMinY() * scalingData.heightFactor,
							ayah.getAyahLines().get(i).getMaxX() * scalingData.widthFactor,
							ayah.getAyahLines().get(i).getMaxY() * scalingData.heightFactor);
				}
				r.offset(scalingData.offsetX, scalingData.offsetY);
				canvas.drawRect(r, highlightAyahPaint);
			}
		}
		System.gc();
	}

	public void highlightAyah(QuranAyah ayah, boolean isStacking) {
		this.ayah = ayah;
		this.isStacking = isStacking;
		invalidate();

	}

	/**
	 * Sets the selected ayah to the last memorize ayah. Once the one-draw long press ends, the
	 * memorize passes treat that ayah as the selection.
	 */
	public void highlightLongPressAyah(QuranAyah ayah, boolean isLongPress) {
		this.ayah = lastAyahInMemorize;

		this.longPressAyah = ayah;
		this.isLongPress = isLongPress;

		invalidate();
	}

	public void highlightMemorize(QuranAyah[] ayahs, QuranPage pageData) {
		memorizeHighlitedAyahs = ayahs;
		this.pageData = pageData;
		invalidate();
	}

	/**
	 * Inverts the PageScalingData mapping. In a 1080 by 1920 view, a touch at (540, 986.4) maps to
	 * (960, 1600). It then subtracts 1920/50 = 38 (integer division), giving y 1562. Returns null
	 * without a drawable.
	 */
	public float[] getPageXY(float x, float y) {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		PageScalingData scalingData = new PageScalingData(d);
		x = (x - scalingData.offsetX) / scalingData.widthFactor;
		y = (y - scalingData.offsetY) / scalingData.heightFactor;
		int touchYOffset = getHeight() / 50;
		return new float[] { x, y - touchYOffset };
	}

	public void unHighlightAyah() {
		ayah = null;
		invalidate();

	}

	/**
	 * Compute the scaling Information of the currently assigned pager page
	 * drawable Simplifies the scaling of lines, words and ayat from page size
	 * to screen size
	 */

	private class PageScalingData {
		/**
		 * Field initializers run before this body, so both ratios are set. A view taller than the
		 * page ratio, 3106/1920 or about 1.618, fits by width and is centered vertically. A 1200
		 * by 1600 view, ratio 1.333, fits by height: width 989.05 and offsetX 105.47.
		 */
		public PageScalingData(Drawable d) {
			if (screenRatio < pageRatio) {
				scaledPageHeight = getHeight();
				scaledPageWidth = (float) (getHeight() * 1. / 3106 * 1920);
			} else {
				scaledPageWidth = getWidth();
				scaledPageHeight = (float) (getWidth() * 1. / 1920 * 3106);
			}

			widthFactor = scaledPageWidth / 1920;
			heightFactor = scaledPageHeight / 3106;
			offsetX = (getWidth() - scaledPageWidth) / 2;
			offsetY = (getHeight() - scaledPageHeight) / 2;
		}

		float screenRatio = getHeight() * 1f / (getWidth() * 1f);
		float pageRatio = 3106f / 1920;
		float scaledPageWidth;
		float scaledPageHeight;
		float widthFactor;
		float heightFactor;
		float offsetX;
		float offsetY;
	}

	/**
	 * Does not invalidate. With the array and page cleared, later draws skip the memorize passes
	 * and the plain selection.
	 */
	public void freeResources() {
		memorizeHighlitedAyahs = null;
		pageData = null;
		ayah = null;
	}
}
