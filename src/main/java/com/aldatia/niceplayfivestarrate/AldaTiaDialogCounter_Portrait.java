/*
 * Computes pixel sizes for a five-star rating dialog and its parts from the device screen, always
 * treating the longer screen side as the height. StartCount must run first. It reads the display
 * metrics, calls DialogCount to set the dialog's width and height, and only then calls the part
 * methods, each of which derives its sizes from those two fields. Until StartCount runs, every
 * getter returns 0. All sizes use integer arithmetic, so each result is truncated.
 */
package com.aldatia.niceplayfivestarrate;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class AldaTiaDialogCounter_Portrait {
	private int Dialog_FiveStar_Height;
	private int Dialog_FiveStar_Width;

	private int TitleBar_FiveStar_Height;
	private int TitleBar_FiveStar_Width;

	private int BannerPic_FiveStar_Height;
	private int BannerPic_FiveStar_Width;

	private int CancelBtn_FiveStar_Height;
	private int CancelBtn_FiveStar_Width;

	private int SubmitBtn_FiveStar_Height;
	private int SubmitBtn_FiveStar_Width;
	
	private int Edittext_FiveStar_Height;
	private int Edittext_FiveStar_Width;
	

	public int getDialogHeight() {
		return Dialog_FiveStar_Height;
	}

	public int getDialogWidth() {
		return Dialog_FiveStar_Width;
	}

	public int getBannerPic_Width() {
		return BannerPic_FiveStar_Width;
	}

	public int getBannerPic_Height() {
		return BannerPic_FiveStar_Height;
	}

	public int getTitleBar_Width() {
		return TitleBar_FiveStar_Width;
	}

	public int getTitleBar_Height() {
		return TitleBar_FiveStar_Height;
	}

	public int getCancelBtn_Width() {
		return CancelBtn_FiveStar_Width;
	}

	public int getCancelBtn_Height() {
		return CancelBtn_FiveStar_Height;
	}

	public int getSubmitBtn_Width() {
		return SubmitBtn_FiveStar_Width;
	}

	public int getSubmitBtn_Height() {
		return SubmitBtn_FiveStar_Height;
	}

	public int getEdittext_Width() {
		return Edittext_FiveStar_Width;
	}

	public int getEdittext_Height() {
		return Edittext_FiveStar_Height;
	}

	/**
	 * Always returns 0; callers read the results through the getters. For example, 1920x1080
	 * metrics in either orientation yield ScreenHeight 1920 and ScreenWidth 1080.
	 */
	public int StartCount(Activity a) {
		int ScreenHeight = 0;
		int ScreenWidth = 0;
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.heightPixels > dm.widthPixels) {
			ScreenHeight = dm.heightPixels;
			ScreenWidth = dm.widthPixels;
		} else {
			ScreenHeight = dm.widthPixels;
			ScreenWidth = dm.heightPixels;
		}
		// Must come before the part calls below, because they all read Dialog_FiveStar_Width and
		// Dialog_FiveStar_Height.
		DialogCount(ScreenWidth, ScreenHeight);
		FiveStarTitleBarCount();
		FiveStarBannerPictureCount();
		FiveStarCancelBtnCount();
		FiveStarSubmitBtnCount();
		FiveStarEdittextCount();
		return 0;
	}

	private void FiveStarTitleBarCount() {
		TitleBar_FiveStar_Width = Dialog_FiveStar_Width;
		// For a 1030x686 dialog this gives a 1030x98 title bar.
		TitleBar_FiveStar_Height = Dialog_FiveStar_Height / 7;
		Log.i("Print", "TitleBar_FiveStar_Width " + TitleBar_FiveStar_Width);
		Log.i("Print", "TitleBar_FiveStar_Height " + TitleBar_FiveStar_Height);
	}

	private void FiveStarBannerPictureCount() {
		// Multiplying before dividing keeps precision in int math: 1030*50/91 = 565 and 686*5/7 =
		// 490.
		BannerPic_FiveStar_Width = Dialog_FiveStar_Width * 50 / 91;
		BannerPic_FiveStar_Height = Dialog_FiveStar_Height * 5 / 7;
		Log.i("Print", "BannerPic_FiveStar_Width " + BannerPic_FiveStar_Width);
		Log.i("Print", "BannerPic_FiveStar_Height " + BannerPic_FiveStar_Height);
	}

	private void FiveStarCancelBtnCount() {
		// The button is square, one sixteenth of the dialog width: 1030/16 = 64, so it is 64x64.
		CancelBtn_FiveStar_Width = Dialog_FiveStar_Width / 16;
		CancelBtn_FiveStar_Height = CancelBtn_FiveStar_Width;
		Log.i("Print", "CancelBtn_FiveStar_Width " + CancelBtn_FiveStar_Width);
		Log.i("Print", "CancelBtn_FiveStar_Height "
				+ CancelBtn_FiveStar_Height);
	}

	private void FiveStarSubmitBtnCount() {
		// With a 1030x686 dialog this gives 1030*5/17 = 302 wide and 686*5/50 = 68 high.
		SubmitBtn_FiveStar_Width = Dialog_FiveStar_Width * 5 / 17;
		SubmitBtn_FiveStar_Height = Dialog_FiveStar_Height * 5 / 50;
		Log.i("Print", "SubmitBtn_FiveStar_Width " + SubmitBtn_FiveStar_Width);
		Log.i("Print", "SubmitBtn_FiveStar_Height "
				+ SubmitBtn_FiveStar_Height);
	}

	private void FiveStarEdittextCount() {
		// With a 1030x686 dialog this gives 1030*25/29 = 887 wide and 686/2 = 343 high.
		Edittext_FiveStar_Width = Dialog_FiveStar_Width * 25 / 29;
		Edittext_FiveStar_Height = Dialog_FiveStar_Height / 2;
		Log.i("Print", "Edittext_FiveStar_Width " + Edittext_FiveStar_Width);
		Log.i("Print", "Edittext_FiveStar_Height "
				+ Edittext_FiveStar_Height);
	}

	private void DialogCount(int ScreenWidth, int ScreenHeight) {
		Log.i("Print", "ScreenWidth " + ScreenWidth);
		Log.i("Print", "ScreenHeight " + ScreenHeight);
		// Leaves 50 pixels of margin across the width. On a 1080-wide screen the dialog is 1030
		// wide and (1030/3)*2 = 686 high.
		Dialog_FiveStar_Width = ScreenWidth - 50;  // width/height = 3/2
		Dialog_FiveStar_Height = (Dialog_FiveStar_Width / 3) * 2;

		Log.i("Print", "ScreenWidth " + ScreenWidth);
		Log.i("Print", "ScreenHeight " + ScreenHeight);
		// The dialog must leave at least 40 pixels of vertical room. Because StartCount passes the
		// longer side here, this test is false unless the screen is tiny, so the 3:2 size above is
		// normally kept.
		int delBottom = ScreenHeight - 40;
		if (delBottom <= Dialog_FiveStar_Height) {
			// In the fallback, the height is trimmed by 40 plus the last two digits of delBottom,
			// and the width is rebuilt at 3:2. For ScreenHeight 300: delBottom is 260, delnum is
			// 60+40 = 100, the height becomes 200 and the width 300.
			int delnum = delBottom % 100 + 40;
			Log.i("Print", "delnum " + delnum);
			Dialog_FiveStar_Height = ScreenHeight - delnum;
			Dialog_FiveStar_Width = (Dialog_FiveStar_Height / 2) * 3;
		}
		Log.i("Print", "DialogHeight " + Dialog_FiveStar_Height);
		Log.i("Print", "DialogWidth " + Dialog_FiveStar_Width);
	}
}
