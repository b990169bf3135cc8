/*
 * Opens ProductDetailActivity for a work made by newWork() and checks its fields and its like,
 * follow, author, image and buy actions. It also checks the videos and comments tabs, and what a
 * guest, a sold work, a missing extra and failed or empty replies lead to. Rows go into the shared
 * store st first, and then workPage() starts the screen, which loads the rest itself, so each
 * check waits before reading a view. Logged-in checks use danqing, whose id the store rows expect
 * to be 3.
 */
package com.evvaria.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.VideoView;
import com.evvaria.R;
import com.evvaria.bean.Product;
import com.evvaria.comment.CommentListActivity;
import com.evvaria.discovery.ActivityUserInfo;
import com.evvaria.login.LoginActivity;
import com.evvaria.pay.ActivityOrderConfirm;
import com.evvaria.server.Store;
import com.evvaria.setting.ActivityVideoPlay;
import com.evvaria.upload.ActivityPhoto;
import java.util.ArrayList;
import org.junit.Test;

/** Job 7: a work's page (ProductDetailActivity), its videos tab and its comments tab. */
public class HomeWorkTest extends WorkTestBase {

	@Test
	public void workPageShowsTheWorkAndItsActionsWork() throws Exception {
		Product work = newWork();
		login("danqing", "123456");
		final ProductDetailActivity a = workPage(work);
		final ViewGroup images = (ViewGroup) a.findViewById(R.id.top_images_viewpager);
		// The page is ready when the images, the author name and the view count have all loaded;
		// opening the page once must bring viewCount to 1.
		waitFor(() -> images.getChildCount() > 0 && text(a, R.id.user_name_tv).equals("松风") && Store.I(st.get("products", workID), "viewCount") == 1);
		waitForQuiet(); // the like state is asked twice on start
		assertEquals("寒江独钓", text(a, R.id.name_TextView));
		// Built from writerName, type 2 shown as 国画, and width by height: 50 and 70 give 50 X 70.
		assertEquals("作者:松风居士　类型:国画　尺寸:50 X 70", text(a, R.id.info_TextView));
		assertEquals("¥1200.5", text(a, R.id.price_TextView));
		assertEquals(R.drawable.ic_male, shadowOf(((ImageView) a.findViewById(R.id.sex_iv_img)).getDrawable()).getCreatedFromResId());

		// A first tap stores a like by user 3 and shows 1; a second tap removes it and shows 0,
		// leaving the likes table empty.
		a.findViewById(R.id.like_bar).performClick();
		waitFor(() -> text(a, R.id.tv_like_count).equals("1"));
		assertTrue(st.marked("likes", "productID", workID, 3));
		a.findViewById(R.id.like_bar).performClick();
		waitFor(() -> text(a, R.id.tv_like_count).equals("0"));
		assertTrue(st.all("likes").isEmpty());

		a.findViewById(R.id.follow_btn).performClick();
		waitFor(() -> text(a, R.id.follow_btn).equals("取消关注"));
		// Exactly one follows row may link fan 3 to the artist.
		assertEquals(1, st.where("follows", "fansID", 3).stream().filter(f -> Store.I(f, "userID") == artistID).count());

		a.findViewById(R.id.user_head_img).performClick();
		Intent next = nextIntent(a);
		assertEquals(ActivityUserInfo.class.getName(), next.getComponent().getClassName());
		assertEquals("" + artistID, next.getStringExtra("userID"));

		page(images.getChildAt(0), 1).performClick(); // the second image
		next = nextIntent(a);
		assertEquals(1, next.getIntExtra("index", -1));
		ViewPager photos = (ViewPager) start(ActivityPhoto.class, next).get().findViewById(R.id.photo_pager);
		assertEquals(1, photos.getCurrentItem());
		// urllist holds full addresses built from each imgPath in stored order, so index 1 comes
		// from w/b.jpg.
		assertEquals("http://203.0.113.1/res?f=w/b.jpg", ((ArrayList<?>) next.getSerializableExtra("urllist")).get(1));

		a.findViewById(R.id.go_to_buy_btn).performClick();
		next = nextIntent(a);
		assertEquals(ActivityOrderConfirm.class.getName(), next.getComponent().getClassName());
		assertEquals(workID, ((Product) next.getSerializableExtra("product")).getId());
	}

	@Test
	public void videosTabListsTheWorksVideosAndOnePlays() throws Exception {
		Product work = newWork();
		int video = Store.I(st.add("videos", Store.row("userID", artistID, "videoPath", "video/snow.mp4")), "id");
		st.add("videos", Store.row("userID", artistID, "videoPath", "video/other.mp4"));
		st.add("videoLinks", Store.row("productID", workID, "videoID", video));
		final ProductDetailActivity a = workPage(work);
		tab(a.findViewById(android.R.id.content), 0);
		final ListView videos = (ListView) a.findViewById(R.id.video_lv);
		waitFor(() -> videos.getAdapter() != null);
		// Two videos belong to the artist, but only one is linked to this work through videoLinks,
		// so the list holds one.
		assertEquals(1, videos.getAdapter().getCount());
		shadowOf(videos).performItemClick(0);
		VideoView view = (VideoView) ((ActivityVideoPlay) next(a)).findViewById(R.id.video_view);
		assertEquals("http://203.0.113.1/res?f=video/snow.mp4", shadowOf(view).getVideoURIString());
		// ActivityVideoPlay turns the videoPath into a full address and starts playing at once.
		assertTrue(view.isPlaying());
	}

	@Test
	public void commentsTabShowsAverageRatingsAndLatestComments() throws Exception {
		Product work = newWork();
		comment(1, "\\u6c14\\u97f5\\u751f\\u52a8", 4, 3, 2, 5);
		comment(4, "ok", 2, 4, 3, 4);
		for (int i = 0; i < 4; i++) comment(2, "\\u597d" + i);
		final ProductDetailActivity a = workPage(work);
		final ListView list = (ListView) a.findViewById(R.id.comment_lv);
		final View pager = a.findViewById(R.id.pager), viewAll = a.findViewById(R.id.view_all_bar);
		// Once pager is taller than list, layout has run, so the list rows can be read by child
		// index.
		waitFor(() -> list.getAdapter() != null && pager.getHeight() > list.getHeight());
		assertEquals("墨评(6)", text(a, R.id.commentTitle_TextView));
		// Averages use only the two rated comments: artistry (4 + 2) / 2 = 3, original (3 + 4) / 2
		// = 3.5, priceAccept (2 + 3) / 2 = 2.5, composite (5 + 4) / 2 = 4.5.
		assertEquals(3f, ((RatingBar) a.findViewById(R.id.artistry_ratingBar)).getRating(), 0);
		assertEquals(3.5f, ((RatingBar) a.findViewById(R.id.original_ratingBar)).getRating(), 0);
		assertEquals(2.5f, ((RatingBar) a.findViewById(R.id.priceAccept_ratingBar)).getRating(), 0);
		assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.composite_ratingBar)).getRating(), 0);
		// Six comments are stored but the tab shows five; the title counts all six, and
		// view_all_bar leads to the full list.
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getChildAt(4);
		// Row 4 is user 4's ok comment; the time column shows only the date part of createTime.
		assertEquals("纸鸢画材 2021-03-04 ok", text(row, R.id.user_name_tv) + " " + text(row, R.id.time_tv) + " " + text(row, R.id.comment_tv));
		assertEquals(View.VISIBLE, viewAll.getVisibility());
		viewAll.performClick();
		Intent all = nextIntent(a);
		assertEquals(CommentListActivity.class.getName(), all.getComponent().getClassName());
		assertEquals(workID, ((Product) all.getSerializableExtra("product")).getId());
	}

	@Test
	public void aGuestIsSentToLogInAndNothingIsStored() throws Exception {
		final ProductDetailActivity a = workPage(newWork());
		// Each guarded action must start LoginActivity instead of sending its own request.
		for (int id : new int[] { R.id.like_bar, R.id.follow_btn, R.id.comment_btn_image, R.id.go_to_buy_btn }) {
			a.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), nextIntent(a).getComponent().getClassName());
		}
		waitForQuiet();
		assertTrue(st.all("likes").isEmpty() && st.all("follows").isEmpty());
	}

	@Test
	public void aSoldWorkShowsTheBadgeInsteadOfTheBuyButton() throws Exception {
		Product work = newWork();
		// An order of type 1 in orderState 3 marks the work sold.
		st.add("orders", Store.row("productID", workID, "userID", 3, "sellerID", artistID, "type", 1, "orderState", 3));
		final ProductDetailActivity a = workPage(work);
		final View badge = a.findViewById(R.id.order_state_img);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.go_to_buy_btn).getVisibility());
		assertEquals(R.drawable.ic_to_sold, shadowOf(((ImageView) badge).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aPageWithoutItsWorkOrWithEmptyRepliesStaysUp() throws Exception {
		start(ProductDetailActivity.class, new Intent());
		Product work = newWork();
		final ArrayList<ProductDetailActivity> a = new ArrayList<>();
		// Every reply is status 200 with an empty body, so nothing loads; the page must still
		// open.
		whileAnswering(200, "", () -> a.add(workPage(work)));
		a.get(0).findViewById(R.id.user_head_img).performClick();
		// With no author loaded, a tap on the head image starts nothing.
		assertNull(shadowOf(a.get(0)).getNextStartedActivity());
	}

	@Test
	public void aFailedLikeKeepsTheCount() throws Exception {
		Product work = newWork();
		// Pre-marks a like by user 1, so the count starts at 1.
		st.mark("likes", "productID", workID, 1, true, true);
		login("danqing", "123456");
		final ProductDetailActivity a = workPage(work);
		waitFor(() -> text(a, R.id.tv_like_count).equals("1"));
		waitForQuiet();
		// The like request fails, so the shown count must stay at 1.
		whileFailing(() -> a.findViewById(R.id.like_bar).performClick());
		assertEquals("1", text(a, R.id.tv_like_count));
	}
}
