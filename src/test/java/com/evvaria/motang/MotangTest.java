/*
 * Checks that the motang tab lists a category's posts and that tapping one of a post's pictures
 * opens the photo viewer at that picture. The test seeds one post and three images, opens the
 * fourth category tab, reads the first row of that category's list, then taps the second picture
 * and checks the viewer screen that opens next.
 */
package com.evvaria.motang;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.evvaria.AppTestBase;
import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.home.HomeTest;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.upload.ActivityPhoto;
import com.google.gson.JsonObject;
import org.junit.Test;

/** Job 5: the motang tab's category lists of posts and the photo viewer. */
public class MotangTest extends AppTestBase {

	@Test
	public void aCategoryListsItsPostsAndAPictureOpensTheViewerThere() {
		JsonObject post = HomeTest.work("", 6, ",\"uploadType\":2,\"productInfo\":\"四格习作\"");
		// Three image rows of kind 1, all tied to the post's id, so the photo viewer's pager
		// should hold exactly three pages.
		for (int i = 0; i < 3; i++) Server.store().add("images", Store.row("kind", 1, "productID", Store.I(post, "id"), "imgPath", "p" + i + ".jpg"));
		MainActivity main = mainTab(R.id.rb_motang_page).get();
		// The main pager builds its pages lazily, so the test waits until page 2, the motang page,
		// exists before looking inside it.
		waitFor(() -> page(main.findViewById(R.id.viewpager), 2) != null);
		View motang = page(main.findViewById(R.id.viewpager), 2);
		// The indicator's first child holds one view per category; child 3 is the tab labelled 漫画,
		// and page 3 of the inner pager is its list.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) motang.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("漫画", ((TextView) tabs.getChildAt(3)).getText());
		tabs.getChildAt(3).performClick();
		final ViewPager pager = (ViewPager) motang.findViewById(R.id.pager);
		waitFor(() -> page(pager, 3) != null);
		final ListView posts = list(page(pager, 3));
		// The list gets its adapter only once the category's posts have loaded.
		waitFor(() -> posts.getAdapter() != null);
		assertEquals(2, posts.getAdapter().getCount());
		assertEquals("四格习作", text(row(posts, 0), R.id.summary_tv));
		assertEquals("青竹画室", text(row(posts, 0), R.id.user_name_tv));

		GridView pictures = (GridView) posts.getChildAt(0).findViewById(R.id.noScrollgridview);
		// Clicks position 1, the second of the three pictures, so the viewer should open on page 1
		// rather than page 0.
		pictures.performItemClick(pictures.getChildAt(1), 1, 1);
		ActivityPhoto photo = next(main);
		ViewPager shown = (ViewPager) photo.findViewById(R.id.photo_pager);
		assertEquals(3, shown.getAdapter().getCount());
		assertEquals(1, shown.getCurrentItem());
	}
}
