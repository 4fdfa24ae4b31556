/*
 * Draws a vertical text menu inside a bordered box and highlights the selected item with a bar in
 * the border color.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuDrawer
{
	public static void drawMenu(Graphics g, String[] labels, int x, int y, int itemHeight, int textColor,
	                            int bgColor, int borderColor, int selectedIndex)
	{
		int h = (labels.length + 1) * itemHeight;
		// The box width is taken from labels[0] alone plus one item height, and the height adds
		// one extra item to give half an item of padding above and below.
		int w = itemHeight + BaseCanvas.textWidth(labels[0], g.getFont());
		drawFrame(g, x, y, w, h, bgColor, borderColor);

		y += itemHeight >> 1;
		// 绘制选中项背景
		g.setColor(borderColor);
		BaseCanvas.fillRect(g, x, y + selectedIndex * itemHeight - 1, w, itemHeight + 2);

		x += w / 2;
		g.setColor(textColor);

		for (int i = 0; i < labels.length; i++)
		{
			BaseCanvas.drawText(g, labels[i],
			               x, y, Graphics.TOP | Graphics.HCENTER);
			y += itemHeight;
		}
	}

	private static void drawFrame(Graphics g, int x, int y, int w, int h, int bgColor, int borderColor)
	{
		BaseCanvas.fillRectColor(g, x - 4, y - 4, w + 8, h + 8, borderColor);
		BaseCanvas.fillRectColor(g, x, y, w, h, bgColor);
	}
}
