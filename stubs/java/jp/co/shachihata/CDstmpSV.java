// Stand-in for the outside seal-image generator: draws a round date seal from a text file as a BMP.
package jp.co.shachihata;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The seal: a circle with the first text line above, the date between two bars and the second line (if any) below.
 * Colour 0 red, 1 blue, 2 black (else red); date format 0 yyyy.MM.dd, 1 yy.MM.dd, 2 yyyy/MM/dd (else 0).
 */
public class CDstmpSV {
	private static final int SIZE = 120;
	private static final int DPI = 96;
	private static final Color[] COLORS = { new Color(0xD0, 0x10, 0x10), new Color(0x10, 0x30, 0xC0), Color.BLACK };
	private static final String[] DATE_FORMATS = { "yyyy.MM.dd", "yy.MM.dd", "yyyy/MM/dd" };

	private final List<String> lines = new ArrayList<>();
	private long time = System.currentTimeMillis();
	private int color;
	private int dateFormat;
	private BufferedImage image;

	public CDstmpSV(String stampFile) {
		try {
			for (String line : Files.readAllLines(Path.of(stampFile), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty()) {
					lines.add(line.trim());
				}
			}
		} catch (IOException | RuntimeException e) {
			lines.clear();
		}
	}

	/** @return true when the seal text file was read and holds text */
	public boolean IsEnable() {
		return !lines.isEmpty();
	}

	public long GetTime() {
		return time;
	}

	public void SetTime(long millis) {
		time = millis;
	}

	public void SetStampColor(int color) {
		this.color = color;
	}

	public void SetDateFormat(int format) {
		dateFormat = format;
	}

	/** @return the seal as a 24-bit BMP file, or null when there is no text */
	public byte[] GenerateBMP() {
		if (!IsEnable()) {
			return null;
		}
		image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, SIZE, SIZE);
			g.setColor(color >= 0 && color < COLORS.length ? COLORS[color] : COLORS[0]);
			g.setStroke(new BasicStroke(3f));
			g.drawOval(3, 3, SIZE - 7, SIZE - 7);
			g.setStroke(new BasicStroke(1.5f));
			g.drawLine(8, SIZE / 2 - 14, SIZE - 9, SIZE / 2 - 14);
			g.drawLine(8, SIZE / 2 + 14, SIZE - 9, SIZE / 2 + 14);
			String date = new SimpleDateFormat(dateFormat >= 0 && dateFormat < DATE_FORMATS.length
					? DATE_FORMATS[dateFormat] : DATE_FORMATS[0]).format(new Date(time));
			centre(g, date, SIZE / 2, 16, SIZE - 24);
			centre(g, lines.get(0), SIZE / 2 - 30, 15, SIZE - 44);
			if (lines.size() > 1) {
				centre(g, lines.get(1), SIZE / 2 + 30, 15, SIZE - 44);
			}
		} finally {
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(image, "bmp", out)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}

	private static void centre(Graphics2D g, String text, int y, int maxSize, int maxWidth) {
		int size = maxSize;
		FontMetrics fm;
		do {
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
			fm = g.getFontMetrics();
		} while (fm.stringWidth(text) > maxWidth && --size > 6);
		g.drawString(text, (SIZE - fm.stringWidth(text)) / 2, y + (fm.getAscent() - fm.getDescent()) / 2);
	}

	public long GetPixelsWidth() {
		return image == null ? 0 : image.getWidth();
	}

	public long GetPixelsHeight() {
		return image == null ? 0 : image.getHeight();
	}

	public long GetVertDpi() {
		return DPI;
	}

	public long GetHorzDpi() {
		return DPI;
	}
}
