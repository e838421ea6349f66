/*
 * Tests for NPToolListActivity as the game opens it with stage.run("nsNewClient_ShowToolList"),
 * covering the tab buttons, the announcement board, banners and the VIP, account and
 * customer-service tabs. openToolList sets flags on the server's auth routes, starts the stage,
 * marks every account VIP and opens the tool list. It then finds the activity as the context of a
 * window's content view. Tests that need other answers swap a route with GameServer.route and
 * restore the defaults in finally, so later tests see the standard data. The helpers all, tabs and
 * tab search this activity's decor view, so toolList must be reassigned after the list is
 * reopened.
 */
package com.aldatia.toollist_three.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.gameserver.GameServer;
import com.aldatia.gameserver.ToolListRoutes;
import com.aldatia.sdk.android.UnityStage;
import com.aldatia.toollist_three.fragment.NPBannerFragment;
import com.aldatia.toollist_three.fragment.NPSuggestFragment;

import org.junit.Before;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The tool list as the game opens it (nsNewClient_ShowToolList) and its tabs' jobs. */
@RunWith(RobolectricTestRunner.class)
public class NPToolListActivityTest {

	private UnityStage stage;
	private NPToolListActivity toolList;

	/** The game opens the tool list itself (no floating icon: tool-list state 0) and the player is a VIP. */
	@Before
	public void openToolList() throws Exception {
		// Both flags are set before start(), so they are in place when the stage signs in.
		AuthRoutes.privacySwitch = 0;
		stage = new UnityStage();
		AuthRoutes.toolListStatus = 0;
		stage.start();
		// Accounts exist only after the start-up sign-in, so they can be marked VIP only here.
		// This has to happen before the tool list opens.
		for (AuthRoutes.Account account : AuthRoutes.accounts.values()) {
			account.vip = true;
		}
		stage.run("nsNewClient_ShowToolList");
		// shownToolList returns null when no window shows the activity, which the assert reports.
		toolList = shownToolList();
		assertNotNull("the tool list is shown", toolList);
	}

	@Test
	public void showToolListOpensTabsAndBoardPagesWithNewDot() throws Exception {
		// The default bookmark data gives five tag-carrying tab buttons.
		assertEquals(5, tabs().size());
		assertTrue(toolList.getFragmentManager().getFragments().get(0) instanceof NPBannerFragment);
		ViewGroup.LayoutParams banner = ((View) toolList.getFragmentManager().getFragments().get(0).getView().getParent()).getLayoutParams();
		// Height over width must be about 1.78 within 0.02. For example, a width of 900 and a
		// height of 1600 passes.
		assertEquals("the banner keeps 16:9, its long side down the portrait screen", 16.0 / 9, (double) banner.height / banner.width, 0.02);

		tab(1);
		View notes = UnityStage.find("Update notes").get(0), events = UnityStage.find("Events").get(0);
		assertTrue("NewPost 1 shows the NEW badge", ((ViewGroup) notes.getParent()).getChildAt(0) instanceof ImageView);
		// The Events row has NewPost 0, so its first sibling is not the badge image.
		assertFalse(((ViewGroup) events.getParent()).getChildAt(0) instanceof ImageView);
		stage.click("Events");
		assertEquals(1, UnityStage.find("Spring festival").size());
		assertEquals("2", GameServer.received("/AnnouncementListSecondPage").get(0).param("Index"));
	}

	@Test
	public void boardRefreshesAfterAFailedRefreshAnEarlyBackAndLeavingDuringARefresh() throws Exception {
		try {
			tab(1);
			SwipeRefreshLayout swipe = (SwipeRefreshLayout) all(SwipeRefreshLayout.class).get(0);
			// A handler that returns null makes the main-page request fail. The spinner must still
			// stop.
			GameServer.route("/api/ToolList/AnnouncementListMainPage", request -> null);
			// SwipeRefreshLayout keeps its refresh listener in the private mListener field.
			// setRefreshing(true) only shows the spinner and does not call the listener, so the
			// test calls onRefresh itself, as a pull would.
			java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			swipe.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
			stage.settle();
			assertFalse("a failed refresh stops the spinner", swipe.isRefreshing());
			// With the routes restored, Events loads its second page normally.
			ToolListRoutes.install();
			stage.click("Events");
			assertEquals(1, UnityStage.find("Spring festival").size());

			// back from the second layer before its list arrives
			all(ImageButton.class).get(0).performClick();
			stage.settle();
			((View) UnityStage.find("Events").get(0).getParent()).performClick();
			// Back is pressed before settle(), so the second layer's list is still on its way when
			// the layer closes.
			all(ImageButton.class).get(0).performClick();
			stage.settle();
			// The late list must not show on the first layer.
			assertEquals(0, UnityStage.find("Spring festival").size());
			// Looked up again after the layer change instead of reusing the earlier reference.
			swipe = (SwipeRefreshLayout) all(SwipeRefreshLayout.class).get(0);
			swipe.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
			stage.settle();
			assertFalse("the first layer refreshes its own list", swipe.isRefreshing());

			// another tab while the board refreshes: back on the board, its list shows again
			swipe = (SwipeRefreshLayout) all(SwipeRefreshLayout.class).get(0);
			swipe.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
			// Tab 0 is clicked while the refresh is still running. Only then does settle() let its
			// answer arrive.
			tabs().get(0).performClick();
			stage.settle();
			tab(1);
			assertEquals(1, UnityStage.find("Events").size());
		} finally {
			ToolListRoutes.install();
		}
	}

	@Test
	public void aNextPageRowOnTheSecondLayerOpensANewSecondLayer() throws Exception {
		try {
			// The second page answers with one row of Type "Nextpage" titled "More events".
			GameServer.route("/api/ToolList/AnnouncementListSecondPage", request -> new JSONObject().put("Status", "1").put("LogDate", 20240102)
					.put("Data", new JSONArray().put(new JSONObject().put("Index", 2).put("Title", "More events").put("Type", "Nextpage")
							.put("NewPost", 0).put("Url", ""))).toString());
			tab(1);
			stage.click("Events");
			stage.click("More events");
			// The new layer shows the text twice: once as its title and once in its row.
			assertEquals("the new layer's title and its row", 2, UnityStage.find("More events").size());
			all(ImageButton.class).get(0).performClick();
			stage.settle();
			assertEquals(0, UnityStage.find("More events").size());
		} finally {
			ToolListRoutes.install();
		}
	}

	/** A first bookmark with no tab of its own: a VIP tab for a player who is no VIP, or an Active one. */
	@Test
	public void otherTabsOpenWhenTheFirstBookmarkHasNoButton() throws Exception {
		try {
			// Each round replaces the bookmark route and reopens the tool list, so each first
			// bookmark gets a fresh activity.
			for (String first : new String[] { "VIP", "Active6" }) {
				// With every account non-VIP, a VIP first bookmark gets no tab button.
				for (AuthRoutes.Account account : AuthRoutes.accounts.values()) {
					account.vip = false;
				}
				// The bookmarks get IDs 1 to 3 and images tab2 to tab4. The "Account" bookmark
				// sits at index 2.
				String[] types = { first, "9sGroup", "Account" };
				GameServer.route("/api/ToolList/GetToolListBookmark", request -> {
					JSONArray data = new JSONArray();
					for (int i = 0; i < types.length; i++) {
						data.put(new JSONObject().put("Status", 1).put("ID", i + 1).put("Bookmark", types[i]).put("Memo", "")
								.put("Logdate", "20240102").put("Type", types[i]).put("WebViewURL", "")
								.put("PicUrlRelease", ToolListRoutes.IMAGE_HOST + "/toollist/tab" + (i + 2) + ".png")
								.put("PicUrlPressed", ToolListRoutes.IMAGE_HOST + "/toollist/tab" + (i + 2) + "r.png"));
					}
					return new JSONObject().put("Status", 1).put("Message", "OK").put("Data", data).toString();
				});
				// The tool list is closed and opened again so that it fetches the replaced
				// bookmark list.
				toolList.finish();
				stage.settle();
				stage.run("nsNewClient_ShowToolList");
				toolList = shownToolList();
				assertFalse(NPPlayGameSDK.isVIPPlayer);
				// Tabs are tagged with their bookmark's index, so tag 2 is the Account bookmark,
				// which holds the QR login row.
				tab(2);
				assertEquals(first, 1, UnityStage.find("QR code login").size());
			}
		} finally {
			AuthRoutes.install();
		}
	}

	@Test
	public void bannerLinkAsksThenOpensBrowser() throws Exception {
		ViewPager pager = (ViewPager) all(ViewPager.class).get(0);
		pager.getChildAt(0).performClick();
		stage.settle();
		// The banner link first asks for confirmation, and only OK starts the browser.
		stage.click("OK");
		Intent browser = stage.started.get(stage.started.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.gameplatform.example/news", browser.getDataString());
	}

	@Test
	public void bannerLinksOpenWebViewAndPreRegistrationWithSmsBind() throws Exception {
		ViewPager pager = (ViewPager) all(ViewPager.class).get(0);
		// Jumps to page 1 without animation, so the next settle() has no scroll to wait for.
		pager.setCurrentItem(1, false);
		stage.settle();
		pager.getChildAt(1).performClick();
		stage.settle();
		assertEquals("LinkType 3 opens the in-app WebView", "https://www.gameplatform.example/event",
				shadowOf((WebView) all(WebView.class).get(0)).getLastLoadedUrl());

		// Returning to tab 0 builds the banner page again, so the pager is looked up anew.
		tab(0);
		pager = (ViewPager) all(ViewPager.class).get(0);
		pager.setCurrentItem(1, false);
		stage.settle();
		pager.getChildAt(2).performClick();
		stage.settle();
		assertEquals("PRE001", GameServer.received("/PreLoginModal_Get").get(0).param("PreAppID"));
		// The server keys sent codes and bound phones by this uid.
		String uid = LocalData.getNPUid(toolList, true);
		for (View field : all(EditText.class)) {
			// The fields are found by their hints: the phone field shows "912345678" and the code
			// field shows "Code".
			if ("912345678".equals(String.valueOf(((EditText) field).getHint()))) {
				((EditText) field).setText("912345678");
			}
		}
		stage.click("Send code");
		// The number goes out with +886 in front: "912345678" becomes "+886912345678".
		assertEquals("+886912345678", ToolListRoutes.sentCodes.get(uid)[0]);
		for (View field : all(EditText.class)) {
			if ("Code".equals(String.valueOf(((EditText) field).getHint()))) {
				((EditText) field).setText(ToolListRoutes.lastCode(uid));
			}
		}
		((CheckBox) all(CheckBox.class).get(0)).setChecked(true);
		// The box is checked just before this, then Register is clicked.
		stage.click("Register");
		stage.settle();
		assertEquals("+886912345678", ToolListRoutes.boundPhones.get(uid));
		assertEquals("the gift page shows", 1, UnityStage.find("Your gift arrives on launch day.").size());
	}

	/** Layout 1 (memo 1): the hero is the banner with the lowest Index, whatever the server's order. */
	@Test
	public void heroBannerTapUsesTheLowestIndexBanner() throws Exception {
		try {
			GameServer.route("/api/ToolList/GetToolListBookmark", request -> new JSONObject().put("Status", 1).put("Message", "OK")
					.put("Data", new JSONArray().put(new JSONObject().put("Status", 1).put("ID", 1).put("Bookmark", "Banner").put("Memo", "1")
							.put("Logdate", "20240102").put("Type", "Banner").put("WebViewURL", "")
							.put("PicUrlRelease", ToolListRoutes.IMAGE_HOST + "/toollist/tab1.png")
							.put("PicUrlPressed", ToolListRoutes.IMAGE_HOST + "/toollist/tab1r.png"))).toString());
			// Index 2 is listed first and Index 1 second. Index 1 is the pre-registration banner
			// with PRE001, so a PRE001 request shows the lowest Index was used rather than the
			// first one listed.
			GameServer.route("/api/ToolList/Banner", request -> new JSONObject().put("Status", "1").put("Data", new JSONArray()
					.put(new JSONObject().put("Index", 2).put("PicUrl", ToolListRoutes.IMAGE_HOST + "/toollist/banner2.png")
							.put("Url", "https://www.gameplatform.example/event").put("LinkType", 3).put("PreAppID", ""))
					.put(new JSONObject().put("Index", 1).put("PicUrl", ToolListRoutes.IMAGE_HOST + "/toollist/banner3.png")
							.put("Url", "").put("LinkType", 4).put("PreAppID", "PRE001"))).toString());
			toolList.finish();
			stage.settle();
			stage.run("nsNewClient_ShowToolList");
			toolList = shownToolList();
			// The hero image view is the private firstpartPiciv field of NPBannerFragment, read by
			// reflection.
			java.lang.reflect.Field hero = NPBannerFragment.class.getDeclaredField("firstpartPiciv");
			hero.setAccessible(true);
			((View) hero.get(toolList.getFragmentManager().getFragments().get(0))).performClick();
			stage.settle();
			assertEquals("PRE001", GameServer.received("/PreLoginModal_Get").get(0).param("PreAppID"));
		} finally {
			AuthRoutes.install();
			ToolListRoutes.install();
		}
	}

	@Test
	public void vipTabShowsNewsSerialNumbersAndStoreLink() throws Exception {
		tab(4);
		stage.click("VIP news");
		assertEquals(1, UnityStage.find("2024-01-07").size());

		stage.click("Gift codes");
		assertEquals(1, UnityStage.find("Your codes").size());
		stage.click("VIP gift");
		List<String> loaded = new ArrayList<String>();
		for (View web : all(WebView.class)) {
			loaded.add(shadowOf((WebView) web).getLastLoadedUrl());
		}
		// Gathers the last URL of every WebView and prints the list if the VIP gift page is not
		// among them.
		assertTrue(loaded.toString(), loaded.contains("https://service-webpage.example/VIP/Gift"));

		stage.click("VIP store");
		stage.click("OK");
		Intent browser = stage.started.get(stage.started.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// startsWith leaves room for whatever query the store link adds.
		assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://service-webpage.example/VIP/Store"));
	}

	@Test
	public void accountTabHandsQrScanToQrLogin() throws Exception {
		// The token starts with an empty value. A successful QR login fills it in, as the assert
		// further down checks.
		ToolListRoutes.qrTokens.put("qr-token-1", "");
		tab(2);
		stage.click("QR code login");
		stage.click("OK");
		assertEquals("com.google.zxing.client.android.SCAN", stage.started.get(stage.started.size() - 1).getAction());

		// the player chose Korean; back from the scanner with the system locale in place, the saved language applies again
		stage.launch.nsNewClient_SetLanguage(4);
		// Sets the US locale on the activity's resources, as if the language had been reset on
		// return from the scanner.
		Configuration config = toolList.getResources().getConfiguration();
		config.setLocale(Locale.US);
		toolList.getResources().updateConfiguration(config, toolList.getResources().getDisplayMetrics());
		// Passes the scan result straight to onActivityResult with TOOLLIST_QRCODE and a
		// SCAN_RESULT extra, as the scanner would.
		toolList.onActivityResult(NPToolListActivity.TOOLLIST_QRCODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr-token-1"));
		stage.settle();
		assertEquals(Locale.KOREA, toolList.getResources().getConfiguration().getLocales().get(0));
		stage.click("OK");
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		assertFalse("the token is used by the player", ToolListRoutes.qrTokens.get("qr-token-1").isEmpty());

		// a token no web page shows: the server's refusal reaches the listener too
		toolList.onActivityResult(NPToolListActivity.TOOLLIST_QRCODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr-token-1"));
		stage.settle();
		stage.click("OK");
		assertEquals("qrcode login err", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerServiceTabSendsQuestionWithPicture() throws Exception {
		tab(3);
		assertEquals(1, UnityStage.find("Payment").size());
		stage.click("Bug report");
		assertEquals(1, UnityStage.find("Tell us what happened and attach a screenshot.").size());
		((EditText) all(EditText.class).get(0)).setText("The shop does not open");

		// A real PNG file on disk, so the picture can be read from a file URI as a gallery pick
		// would give it.
		File picture = File.createTempFile("shot", ".png");
		java.nio.file.Files.write(picture.toPath(), GameServer.png(0x123456));
		Fragment suggest = toolList.getFragmentManager().getFragments().get(0);
		assertTrue(suggest instanceof NPSuggestFragment);
		stage.click("Add a picture");
		// The result goes to the fragment, not the activity, with the gallery request code.
		suggest.onActivityResult(NPToolListActivity.REQUEST_CODE_SCAN_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		stage.settle();
		// After one picture is added, the button label carries the count: "(1)".
		assertEquals(1, UnityStage.find("Add a picture (1)").size());
		stage.click("Send");

		assertEquals("Your question was sent.", ShadowToast.getTextOfLatestToast());
		Map<String, String> question = ToolListRoutes.questions.get(ToolListRoutes.questions.size() - 1);
		assertEquals("3", question.get("QuestionType"));
		assertEquals("The shop does not open", question.get("Content"));
		assertEquals("1", question.get("pictures"));
	}

	@Test
	public void customerServiceSendsAgainAfterAFailedSendWithItsTextIntact() throws Exception {
		try {
			tab(3);
			stage.click("Bug report");
			((EditText) all(EditText.class).get(0)).setText("商店打不開");
			// A null answer makes the upload fail. The Send button must be usable again
			// afterwards.
			GameServer.route("/api/CSTools/PostFile", request -> null);
			stage.click("Send");
			assertTrue("a failed send lets the player send again", UnityStage.find("Send").get(0).isEnabled());

			ToolListRoutes.install();
			stage.click("Send");
			assertEquals("Your question was sent.", ShadowToast.getTextOfLatestToast());
			// The Chinese text survives the failed send and is posted unchanged on the second try.
			assertEquals("商店打不開", ToolListRoutes.questions.get(ToolListRoutes.questions.size() - 1).get("Content"));
		} finally {
			ToolListRoutes.install();
		}
	}

	@Test
	public void emptyListAndServerErrorRules() throws Exception {
		try {
			// The account tab's list comes back empty, and the QR login route fails.
			GameServer.route("/api/ToolList/GetToolListAccount", request -> "{\"Status\":\"1\",\"Data\":[]}");
			GameServer.route("/api/MemberV3/QRCodeLogin", request -> null);
			tab(2);
			// No ProgressBar is left in the window once the empty list arrives.
			assertEquals("an empty list shows no rows and no spinner", 0, all(android.widget.ProgressBar.class).size());
			assertEquals(0, UnityStage.find("QR code login").size());

			com.aldatia.auth.util.NPQRCodeTool.createQRCodeLoginHttpClient(toolList);
			toolList.onActivityResult(NPToolListActivity.TOOLLIST_QRCODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr-token-2"));
			stage.settle();
			stage.click("OK");
			assertEquals("an HTTP error reaches the QR listener", "qrcode login err", ShadowToast.getTextOfLatestToast());
		} finally {
			ToolListRoutes.install();
		}
	}

	private NPToolListActivity shownToolList() {
		for (View root : UnityStage.windows()) {
			ViewGroup content = root.findViewById(android.R.id.content);
			// The tool list is found as the context of the first child of a window's content view.
			// The method gives null when no window shows it.
			if (content != null && content.getChildCount() > 0 && content.getChildAt(0).getContext() instanceof NPToolListActivity) {
				return (NPToolListActivity) content.getChildAt(0).getContext();
			}
		}
		return null;
	}

	private List<View> all(Class<?> type) {
		List<View> found = new ArrayList<View>();
		// Searches only the current toolList's window.
		collect(toolList.getWindow().getDecorView(), type, found);
		return found;
	}

	private static void collect(View view, Class<?> type, List<View> into) {
		// A depth-first walk that also tests the root and collects every view of the given type.
		if (type.isInstance(view)) {
			into.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, into);
			}
		}
	}

	/** The tab buttons: tagged with their bookmark's index. */
	private List<View> tabs() {
		List<View> tabs = new ArrayList<View>();
		for (View button : all(Button.class)) {
			if (button.getTag() instanceof Integer) {
				tabs.add(button);
			}
		}
		return tabs;
	}

	private void tab(int index) throws Exception {
		for (View button : tabs()) {
			// The tag is unboxed and compared as an int. Every button with that index is clicked,
			// and settle() runs even when none matched.
			if ((Integer) button.getTag() == index) {
				button.performClick();
			}
		}
		stage.settle();
	}
}
