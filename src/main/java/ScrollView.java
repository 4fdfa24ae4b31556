/*
 * Draws text lists and scroll bars in one static viewport whose origin and size are shared by both
 * drawing methods. setViewport must be called first, because drawList and drawScrollBar read only
 * those statics. drawScrollBar can smooth the knob's movement across calls through the shared
 * smoothY value.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollView
{
	public static int originX    = 0;
	public static int originY    = 0; // 显示区域参考座标系
	public static int viewWidth  = 176;
	public static int viewHeight = 208;
	public static int   smoothY      = 0;

	private ScrollView()
	{
	}

	public static void setViewport(int x, int y, int width, int height)
	{
		originX = x;
		originY = y;
		viewWidth = width;
		viewHeight = height;
	}

	public static void drawList(Graphics g, String[] list, int startIndex, int lineHeight, int anchor, int[] bkgColors)
	{	
		// Integer division drops any partial row; for example 208 / 16 = 13 rows.
		int visibleLines = viewHeight / lineHeight;
		int currentY = originY;
		int maxIndex = Math.min(startIndex + visibleLines, list.length);

		// The loop covers every visible row, even past the end of the list, so background stripes
		// fill the whole viewport while text is drawn only for real items.
		int until = startIndex + visibleLines;

		int oldColor = g.getColor();
		int bkgColorLength = 0;
		if (bkgColors != null)
		{
			bkgColorLength = bkgColors.length;
		}
		// Centers the text vertically; a 20-pixel line with a 14-pixel font gives an offset of 3.
		int lineOffset = (lineHeight - BaseCanvas.fontHeight(g.getFont())) >> 1;

		for (int i = startIndex; i < until; i++)
		{
			if (bkgColors != null)
			{
				// Colors are chosen by absolute item index, so each stripe stays with its item as
				// the list scrolls.
				g.setColor(bkgColors[i % bkgColorLength]);

				BaseCanvas.fillRect(g, originX, currentY, viewWidth, lineHeight);

				g.setColor(oldColor);
			}

			if (i < maxIndex)

			{
				BaseCanvas.drawText(g, list[i],
				               originX, currentY + lineOffset, anchor);
			}

			currentY += lineHeight;
		}
	}

	public static void drawScrollBar(Graphics g, int totalLines, int currentIndex, int lineHeight,
	                                 int trackFF,
	                                 int trackLine,
	                                 int scKnobFF,
	                                 int scKnobLine,
	                                 boolean cache,
	                                 int maxHeight)
	{
		drawScrollBarWithMargin(g, totalLines, currentIndex, lineHeight,
		                        trackFF, trackLine,
		                        scKnobFF, scKnobLine,
		                        cache, maxHeight, 1);
	}

	private static void drawScrollBarWithMargin(Graphics g, int totalLines, int currentIndex, int lineHeight,
	                                            int trackFF,
	                                            int trackLine,
	                                            int scKnobFF,
	                                            int scKnobLine,
	                                            boolean cache,
	                                            int maxHeight,
	                                            int paddingY)
	{
		int visibleLines = viewHeight / lineHeight;
		// When every line fits, nothing is drawn, not even the track.
		if (totalLines <= visibleLines)
		{
			return;
		}
		// A color of 0x88888888 skips the fill, and an outline is drawn only when its color
		// differs from the fill.
		if (trackFF != 0x88888888)
		{
			BaseCanvas.fillRectColor(g, originX, originY, viewWidth, viewHeight, trackFF);
		}

		if (trackFF != trackLine && trackLine != 0x88888888)
		{
			BaseCanvas.drawRectColor(g, originX, originY,
			               viewWidth - 1, viewHeight - 1, trackLine);
		}


		int hiddenLines = totalLines - visibleLines;

		int ys = originY + paddingY;

		int minHeight = viewHeight - (paddingY << 1);

		// maxHeight works as the minimum knob height. With viewHeight 100 and padding 1, minHeight
		// is 98; with 20 lines and 10 visible, 98 / 11 gives 8, so the larger of 8 and maxHeight
		// is used.
		int h = Math.max(minHeight / (hiddenLines + 1), maxHeight);
		// At currentIndex 5 with a knob height of 8, this gives (98 - 8) * 5 / 10 = 45, plus the
		// top offset.
		int rangeH = (minHeight - h) * currentIndex / hiddenLines;
		rangeH += ys;
		if (cache)
		{
			// The knob moves half the remaining distance on each call; drawn from 10 toward a
			// target of 50, it appears at 30 and then at 40.
			if (Math.abs(smoothY - rangeH) < 1)
			{
				smoothY = rangeH;
			}
			else
			{
				rangeH = (rangeH + smoothY) >> 1;
				smoothY = rangeH;
			}
		}

		if (scKnobFF != 0x88888888)
		{
			BaseCanvas.fillRectColor(g, originX + paddingY, rangeH, viewWidth - (paddingY << 1), h, scKnobFF);
		}

		if (scKnobFF != scKnobLine && scKnobLine != 0x88888888)
		{
			BaseCanvas.drawRectColor(g, originX + paddingY, rangeH,
			               viewWidth - (paddingY << 1) - 1, h - 1, scKnobLine);
		}
	}
}
