/*
 * Works out pixel sizes for a rating dialog and its parts from the current screen size. StartCount
 * reads the display metrics and takes the shorter side as the width and the longer side as the
 * height. It then runs DialogCount first, because every other count method derives its sizes from
 * the dialog fields DialogCount sets. All getters return 0 until StartCount has run, and every
 * step logs its values under the "Print" tag.
 */
package com.aldatia.niceplayfivestarrate;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class AldaTiaDialogCounter_LandScape {
	private int Dialog_FiveStar_Width;
	private int Dialog_FiveStar_Height;
	
	private int BannerPic_FiveStar_Width;
	private int BannerPic_FiveStar_Height;
	
	private int TitleBar_FiveStar_Width;
	private int TitleBar_FiveStar_Height;
	
	
	private int CancelBtn_FiveStar_Width;
	private int CancelBtn_FiveStar_Height;	
	
	private int SubmitBtn_FiveStar_Width;
	private int SubmitBtn_FiveStar_Height;

	private int Edittext_FiveStar_Width;
	private int Edittext_FiveStar_Height;

	
	/**
	 * 五星評價系統對話視窗元件大小計算函式
	 */
	public AldaTiaDialogCounter_LandScape()
	{
		
	}
	
	/**
	 * 取對話視窗的高度
	 * @return 對話視窗的高度
	 */
	public int getDialogHeight()
	{
		return Dialog_FiveStar_Height;
	}
	
	/**
	 * 取對話視窗的寬度
	 * @return 對話視窗的寬度
	 */
	public int getDialogWidth()
	{
		return Dialog_FiveStar_Width;
	}
	
	/**
	 * 取banner圖檔的寬度
	 * @return banner圖檔的寬度
	 */
	public int getBannerPic_Width()
	{
		return BannerPic_FiveStar_Width;
	}
	
	/**
	 * 取banner圖檔的高度
	 * @return banner圖檔的高度
	 */
	public int getBannerPic_Height()
	{
		return BannerPic_FiveStar_Height;
	}
	
	/**
	 * 取對話視窗標題列的寬度
	 * @return 對話視窗標題列的寬度
	 */
	public int getTitleBar_Width()
	{
		return TitleBar_FiveStar_Width;
	}
	
	/**
	 * 取對話視窗標題列的高度
	 * @return 對話視窗標題列的高度
	 */	
	public int getTitleBar_Height()
	{
		return TitleBar_FiveStar_Height;
	}
	

	/**
	 * 取取消按鈕的寬度
	 * @return 取消按鈕寬度
	 */	
	public int getCancelBtn_Width()
	{
		return CancelBtn_FiveStar_Width;
	}
	
	/**
	 * 取取消按鈕的高度
	 * @return 取消按鈕高度
	 */	
	public int getCancelBtn_Height()
	{
		return CancelBtn_FiveStar_Height;
	}	
	
	/**
	 * 取"送出評價"按鈕的寬度
	 * @return "送出評價"按鈕寬度
	 */	
	public int getSubmitBtn_Width()
	{
		return SubmitBtn_FiveStar_Width;
	}
	
	/**
	 * 取"送出評價"按鈕的高度
	 * @return "送出評價"按鈕高度
	 */	
	public int getSubmitBtn_Height()
	{
		return SubmitBtn_FiveStar_Height;
	}
	
	/**
	 * 取評價輸入框的寬度
	 * @return 評價輸入框寬度
	 */	
	public int getEdittext_Width()
	{
		return Edittext_FiveStar_Width;
	}
	
	/**
	 * 取評價輸入框的高度
	 * @return 評價輸入框高度
	 */	
	public int getEdittext_Height()
	{
		return Edittext_FiveStar_Height;
	}
	
	
	/**
	 * 啟動五星評價系統對話視窗元件大小計算函式
	 */
	public int StartCount(Activity act)
	{
		//取得螢幕長度
	    DisplayMetrics dm = new DisplayMetrics();
	    act.getWindowManager().getDefaultDisplay().getMetrics(dm);
	       
	    //(長度比較短的當寬度)
	    int ScreenWidth = 0;
	    int ScreenHeight = 0;
	    
	    // When width and height are equal, the else branch runs, which gives the same values.
	    if(dm.heightPixels > dm.widthPixels)
	    {
	    	ScreenWidth = dm.widthPixels;
	    	ScreenHeight = dm.heightPixels;
	    }
	    else
	    {
	    	ScreenWidth = dm.heightPixels;
	    	ScreenHeight = dm.widthPixels;
	    }
	    
	    
		// The arguments are swapped, so DialogCount's ScreenWidth receives the longer side and its
		// ScreenHeight the shorter one, which suits a landscape dialog.
		DialogCount(ScreenHeight,ScreenWidth);
		FiveStarTitleBarCount();
		FiveStarBannerPictureCount();
		FiveStarCancelBtnCount();
		FiveStarSubmitBtnCount();
		FiveStarEdittextCount();
		// The result is always 0; callers read the sizes through the getters.
		return 0;
	}
	
	
	/**
	 * 對話視窗標題列元件大小計算
	 */
	private void FiveStarTitleBarCount()
	{
		TitleBar_FiveStar_Width = Dialog_FiveStar_Width;
		// The title bar spans the full dialog width and one seventh of its height; a 1166x776
		// dialog gives 1166x110.
		TitleBar_FiveStar_Height = Dialog_FiveStar_Height/7;
		Log.i("Print", "TitleBar_FiveStar_Width "+TitleBar_FiveStar_Width);
		Log.i("Print", "TitleBar_FiveStar_Height "+TitleBar_FiveStar_Height);
	}
	
	/**
	 * 對話視窗banner圖片元件大小計算
	 */	
	private void FiveStarBannerPictureCount()
	{
		// Multiplying before dividing keeps integer precision: 50*1166/91 = 640 and 5*776/7 = 554.
		BannerPic_FiveStar_Width = 50*Dialog_FiveStar_Width/91;
		BannerPic_FiveStar_Height = 5*Dialog_FiveStar_Height/7;
		Log.i("Print", "BannerPic_FiveStar_Width "+BannerPic_FiveStar_Width);
		Log.i("Print", "BannerPic_FiveStar_Height "+BannerPic_FiveStar_Height);
	}
	
	/**
	 * 對話視窗取消按鈕元件大小計算
	 */	
	private void FiveStarCancelBtnCount()
	{
		CancelBtn_FiveStar_Width = Dialog_FiveStar_Width/16;
		// The cancel button is square, with sides one sixteenth of the dialog width: 1166/16 = 72.
		CancelBtn_FiveStar_Height = CancelBtn_FiveStar_Width;
		Log.i("Print", "CancelBtn_FiveStar_Width "+CancelBtn_FiveStar_Width);
		Log.i("Print", "CancelBtn_FiveStar_Height "+CancelBtn_FiveStar_Height);
	}
	
	/**
	 * 對話視窗送出評價按鈕元件大小計算
	 */	
	private void FiveStarSubmitBtnCount()
	{
		// For a 1166x776 dialog this gives 5*1166/17 = 342 wide and 5*776/50 = 77 high.
		SubmitBtn_FiveStar_Width = 5*(Dialog_FiveStar_Width)/17;
		SubmitBtn_FiveStar_Height = 5*(Dialog_FiveStar_Height)/50;
		Log.i("Print", "SubmitBtn_FiveStar_Width "+SubmitBtn_FiveStar_Width);
		Log.i("Print", "SubmitBtn_FiveStar_Height "+SubmitBtn_FiveStar_Height);
	}

	/**
	 * 對話視窗評價輸入框元件大小計算
	 */	
	private void FiveStarEdittextCount()
	{
		// For a 1166x776 dialog this gives 25*1166/29 = 1005 wide and 776/2 = 388 high.
		Edittext_FiveStar_Width = 25*(Dialog_FiveStar_Width)/29;
		Edittext_FiveStar_Height = (Dialog_FiveStar_Height)/2;
		Log.i("Print", "Edittext_FiveStar_Width "+Edittext_FiveStar_Width);
		Log.i("Print", "Edittext_FiveStar_Height "+Edittext_FiveStar_Height);
	}
	
	
	
	/**
	 * 對話視窗高度計算
	 */
	private void DialogCount(int ScreenWidth,int ScreenHeight)
	{
		
		Log.i("Print", "ScreenWidth "+ScreenWidth);
		Log.i("Print", "ScreenHeight "+ScreenHeight);
		
		// Dividing first truncates. With a long side of 1920, 1920/18 = 106, then *11 = 1166, and
		// the height is 1166/3*2 = 776.
		Dialog_FiveStar_Width = ScreenWidth/18*11;
		Dialog_FiveStar_Height = Dialog_FiveStar_Width/3*2;
		
		Log.i("Print", "DialogHeight "+Dialog_FiveStar_Height);
		Log.i("Print", "DialogWidth "+Dialog_FiveStar_Width);	
		
		/*=============================================================================
		 *若畫面超過螢幕高度則縮小畫面高度，且寬度調整為高度的3/2倍大小
		 *===========================================================================*/
		int delnum = 40 + ((ScreenHeight-40)%100);
		
		// This only triggers on very elongated screens. For a 400x1200 screen the dialog is
		// 726x484 and 360 <= 484, so delnum = 40 + 360%100 = 100, the height becomes 300 and the
		// width 450.
		if(ScreenHeight-40 <= Dialog_FiveStar_Height)
		{
			Log.i("Print", "delnum "+delnum);
			Dialog_FiveStar_Height = ScreenHeight-delnum;
	    	// Halving before multiplying truncates an odd height, so 301 gives 150*3 = 450.
	    	Dialog_FiveStar_Width = Dialog_FiveStar_Height/2*3;		
		}
	

		Log.i("Print", "DialogHeight "+Dialog_FiveStar_Height);
		Log.i("Print", "DialogWidth "+Dialog_FiveStar_Width);			
	}
}
