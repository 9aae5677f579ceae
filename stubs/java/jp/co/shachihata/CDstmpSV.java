// Stand-in for the outside seal-image generator (placeholder until issue 5).
package jp.co.shachihata;

public class CDstmpSV {
	public CDstmpSV(String stampFile) {
		throw new UnsupportedOperationException("CDstmpSV: see issue 5");
	}

	public boolean IsEnable() {
		throw new UnsupportedOperationException("CDstmpSV: see issue 5");
	}

	public long GetTime() {
		throw new UnsupportedOperationException("CDstmpSV: see issue 5");
	}

	public void SetTime(long millis) {
		throw new UnsupportedOperationException("CDstmpSV: see issue 5");
	}

	public void SetStampColor(int color) {
		throw new UnsupportedOperationException("CDstmpSV: see issue 5");
	}

	public void SetDateFormat(int format) {
		throw new UnsupportedOperationException("CDstmpSV: see issue 5");
	}

	public byte[] GenerateBMP() {
		throw new UnsupportedOperationException("CDstmpSV: see issue 5");
	}

	public long GetPixelsWidth() {
		throw new UnsupportedOperationException("CDstmpSV: see issue 5");
	}

	public long GetPixelsHeight() {
		throw new UnsupportedOperationException("CDstmpSV: see issue 5");
	}

	public long GetVertDpi() {
		throw new UnsupportedOperationException("CDstmpSV: see issue 5");
	}

	public long GetHorzDpi() {
		throw new UnsupportedOperationException("CDstmpSV: see issue 5");
	}
}
