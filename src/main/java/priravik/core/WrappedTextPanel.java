package priravik.core;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * A panel that wraps text and can be sized to fit its contents.
 * 
 */

class WrappedTextPanel extends Panel {

	private String text;
	private Font font = new Font("Helvetica", Font.PLAIN, 11);
	final MessageDialog owner;

	WrappedTextPanel(final MessageDialog owner, final String text) {
		super();
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void paint(Graphics g) {
		// Text is wrapped at 400 pixels, the same width that minimumSize uses, so the painted text
		// fits the reported size.
		layoutText(g, text, 400);
	}

	/**
	 * A private utility routine used by paint() and minimumSize()
	 */
	private Dimension layoutText(Graphics g, String text, int wraplen) {
		FontMetrics fm = getMetrics();

		// Treat a Graphics argument of null as a flag to return a size

		if (g != null)
			g.setFont(font);

		// Words are split on single spaces only; tabs and line breaks are not treated as breaks.
		final int spacewidth = fm.stringWidth(" ");
		int x = 0;
		int y = fm.getAscent();
		int maxx = 0;
		StringTokenizer words = new StringTokenizer(text, " ");

		while (words.hasMoreTokens()) { // Loop through the words

			String word = words.nextToken(); // And display them
			int width = fm.stringWidth(word);

			// If this word would extend past the right margin, then move down
			// one line.
			if ((x > 0) && ((x + spacewidth + width) > wraplen)) {
				y += fm.getHeight();
				x = 0;
			}

			// Draw the word
			if (g != null)
				g.drawString(word, x + ((x == 0) ? 0 : spacewidth), y);

			// Advance past the current word
			x += width + ((x == 0) ? 0 : spacewidth);

			// Update the text width
			maxx = Math.max(maxx, x);
		}

		// Height is the baseline of the last line plus the descent; for example 2 lines with
		// ascent 10, height 13 and descent 3 give 26.
		return new Dimension(maxx, y + fm.getDescent());
	}

	private FontMetrics getMetrics() {
		return getToolkit().getFontMetrics(font);
	}

	/**
	 * A null Graphics makes layoutText measure the text without drawing it.
	 */
	@Override
	public Dimension minimumSize() {
		return layoutText(null, text, 400);
	}

	@Override
	public Dimension preferredSize() {
		return minimumSize();
	}
}
