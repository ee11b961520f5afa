/*
 * Robolectric tests of the main screen, each reached through the splash screen with the local news
 * server from NewsTestBase behind it. They cover the title tabs and pager, the pull-to-refresh
 * header, the paging footer, the slide gallery and its timer thread, and the "more" category list.
 * The helpers imitate the user: they dispatch raw MotionEvents to the list, call the list's
 * private scroll listener through reflection, and work out where the cursor's slide animation
 * ends. Loads finish asynchronously, so the tests poll with waitFor or drain the main looper
 * before asserting.
 */
package com.fm1039.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1039.news.bean.SlideNews;
import com.fm1039.news.ui.NewsDetailActivity;
import com.fm1039.news.widget.MyGallery;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends NewsTestBase {

	/**
	 * Reads the title's current text colour, which the tests compare with the title_choose_bg and
	 * title_bg colour resources.
	 */
	private static int color(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	private static void touch(ListView list, int action, int y) {
		// Down and event time are both "now", the x position is fixed at 100 and the meta state is
		// 0; the event is recycled after dispatch because obtain takes it from a shared pool.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	// a finger put down at y = 100 and moved down by the given distance, step by step
	private static void pull(ListView list, int distance) {
		touch(list, MotionEvent.ACTION_DOWN, 100);
		// The moves go in 10-pixel steps. A distance of 60 gives six moves ending at y = 160, a
		// distance of 300 gives thirty moves ending at y = 400, and a distance under 10 gives no
		// move at all.
		for (int y = 110; y <= 100 + distance; y += 10)
			touch(list, MotionEvent.ACTION_MOVE, y);
	}

	private static String header(ListView list, int id) {
		// Position 0 is the pull header, and the adapter hands back the header's own view, so the
		// text read is the one currently shown.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	private static void scrollStops(ListView list) {
		// AbsListView keeps its listener in the private field mOnScrollListener. Telling it that
		// scrolling went idle is what the footer test relies on to make the list ask for the next
		// page.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	// the cursor, once its slide has ended, lies within the tab's fifth of the screen
	private static void assertCursorUnder(MainActivity main, int tab) {
		ImageView cursor = main.findViewById(R.id.cursor);
		Animation slide = cursor.getAnimation();
		// The animation is initialised and its start pinned to time 0, so asking for the
		// transformation at time = duration yields its end state without running any frames.
		slide.initialize(0, 0, 0, 0);
		slide.setStartTime(0);
		Transformation end = new Transformation();
		slide.getTransformation(slide.getDuration(), end);
		float[] image = new float[9], slid = new float[9];
		cursor.getImageMatrix().getValues(image);
		end.getMatrix().getValues(slid);
		// The cursor's left edge is its image-matrix offset plus the x translation at the end of
		// the animation.
		float left = image[Matrix.MTRANS_X] + slid[Matrix.MTRANS_X];
		float fifth = main.getResources().getDisplayMetrics().widthPixels / 5f;
		// With a 320-pixel-wide screen a fifth is 64 pixels, so for tab 1 the whole drawable must
		// lie between 64 and 128.
		assertTrue(left + " under tab " + tab, left >= tab * fifth && left + cursor.getDrawable().getIntrinsicWidth() <= (tab + 1) * fifth);
	}

	// the threads inside a run() of MainActivity's own, such as the gallery's timer
	private static Set<Thread> timers() {
		Set<Thread> threads = new HashSet<Thread>();
		// Every live thread's stack is scanned. A thread counts if any frame is a run method of a
		// nested or anonymous class of MainActivity, so threads that have not yet entered run, or
		// have already left it, are missed.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().startsWith(MainActivity.class.getName() + "$") && frame.getMethodName().equals("run"))
					threads.add(thread.getKey());
		return threads;
	}

	@Test
	public void titleTapAndSwipeChangePageCursorColoursAndLoadThatTab() throws Exception {
		MainActivity main = launchMain();
		ViewPager pager = main.findViewById(R.id.vPager);
		int chosen = main.getResources().getColor(R.color.title_choose_bg);
		int normal = main.getResources().getColor(R.color.title_bg);

		// Tapping the second title must move the pager to page 1, swap the two titles' colours,
		// slide the cursor and fill that tab's list.
		main.findViewById(R.id.categorytext2).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(chosen, color(main, R.id.categorytext2));
		assertEquals(normal, color(main, R.id.categorytext1));
		assertCursorUnder(main, 1);
		// waitForTitles needs exactly two news, because the tab's list is filled only after its
		// load comes back.
		assertEquals(Arrays.asList("早高峰主干道车流增加", "机场快线调整发车时间"), waitForTitles(main.findViewById(R.id.frame_listview_cat2), 2));

		// Setting the page directly, as a swipe ends, must bring the same colour and cursor
		// changes as a title tap.
		pager.setCurrentItem(2);
		assertEquals(chosen, color(main, R.id.categorytext3));
		assertEquals(normal, color(main, R.id.categorytext2));
		assertCursorUnder(main, 2);
		assertEquals("社区图书馆周末延长开放", waitForTitles(main.findViewById(R.id.frame_listview_cat3), 2).get(0));
	}

	@Test
	public void pullPastHeaderRefreshesAndShortPullDoesNot() throws Exception {
		MainActivity main = launchMain();
		ListView list = main.findViewById(R.id.frame_listview_cat1);
		waitForTitles(list, 5);
		// The first news gets a new title on the server, so only a real reload can show it at the
		// top of the list.
		server.data().getJSONArray("news").getJSONObject(0).put("title", "新标题");

		// A 60-pixel pull stays short of the refresh threshold, and the header keeps its first
		// tip.
		pull(list, 60);
		assertEquals("下拉可以刷新", header(list, R.id.head_tipsTextView));
		touch(list, MotionEvent.ACTION_UP, 140);
		// The sleep and the looper drain give any refresh time to land; without them, the
		// unchanged first title would prove nothing.
		Thread.sleep(300);
		shadowOf(main.getMainLooper()).idle();
		assertEquals("市区新开三条公交线路", titles(list).get(0));

		// A 300-pixel pull passes the threshold, and the tip switches to the release text. Letting
		// go then shows the refreshing text until the new title arrives.
		pull(list, 300);
		assertEquals("松开可以刷新", header(list, R.id.head_tipsTextView));
		touch(list, MotionEvent.ACTION_UP, 400);
		assertEquals("正在刷新···", header(list, R.id.head_tipsTextView));
		waitFor(() -> "新标题".equals(titles(list).get(0)) ? true : null);
		assertTrue(header(list, R.id.head_lastUpdatedTextView).startsWith("最近更新："));
		assertEquals("下拉可以刷新", header(list, R.id.head_tipsTextView));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void footerLoadsPagesAfterLastIdUntilServerHasNoMore() throws Exception {
		MainActivity main = launchMain();
		ListView list = main.findViewById(R.id.frame_listview_cat1);
		waitForTitles(list, 5);
		shadowOf(main.getMainLooper()).idle();
		// The h2000dp qualifier makes the screen tall enough to show the whole first page and the
		// footer, so an idle scroll asks for the page after the last id.
		scrollStops(list);
		while (titles(list).size() < 7)
			shadowOf(main.getMainLooper()).runOneTask();
		// The list holds 10 rows: the 7 news plus the pull header, the slide header and the
		// footer.
		assertEquals(10, list.getCount());
		assertEquals("高速公路服务区扩建完工", titles(list).get(6));
		// Draining the looper again must load nothing more, because a page is asked for only on an
		// idle scroll.
		shadowOf(main.getMainLooper()).idle();
		assertEquals(10, list.getCount());
		TextView more = list.findViewById(R.id.listview_foot_more);
		assertEquals("更多", more.getText().toString());

		// A second idle scroll asks for the page after the seventh news. The server has none, so
		// the footer turns to its finished text and the count stays at 7.
		scrollStops(list);
		waitFor(() -> "加载完毕".equals(more.getText().toString()) ? true : null);
		assertEquals(7, titles(list).size());
	}

	@Test
	public void slidesShowTitlesAdvanceAndOpenTheirNews() throws Exception {
		MainActivity main = launchMain();
		MyGallery gallery = main.findViewById(R.id.mg_img_gallery);
		// The gallery gets its adapter only once the slides have loaded, so waitFor returns that
		// adapter.
		Adapter slides = waitFor(() -> gallery.getAdapter());
		assertEquals(3, slides.getCount());
		assertEquals("全市迎来今冬首场降雪", ((SlideNews) slides.getItem(1)).getTitle());
		assertEquals(0, gallery.getSelectedItemPosition());
		// The gallery starts at slide 0; its timer must move it on to slide 1 without any touch.
		waitFor(() -> gallery.getSelectedItemPosition() == 1 ? true : null);

		// Clicking slide 1 must start NewsDetailActivity, carrying that slide's news id and title
		// as extras.
		gallery.performItemClick(slides.getView(1, null, gallery), 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("102", intent.getStringExtra("NEWS_ID"));
		assertEquals("全市迎来今冬首场降雪", intent.getStringExtra("NEWS_TITLE"));

		// The timer threads already alive are noted first, so the one found next belongs to the
		// second MainActivity built here.
		Set<Thread> running = timers();
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		Thread timer = waitFor(() -> timers().stream().filter(t -> !running.contains(t)).findFirst().orElse(null));
		// Destroying that activity must end its timer thread within five seconds.
		closed.destroy();
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void moreTabListsLaterCategoriesAndTapMovesOneIntoFourthTab() throws Exception {
		MainActivity main = launchMain();
		// Tapping the "more" title shows the list of the categories that are not in the four tabs.
		main.findViewById(R.id.moretext).performClick();
		ListView more = main.findViewById(R.id.frame_listview_category);
		assertEquals(3, more.getAdapter().getCount());
		assertEquals("娱乐", ((TextView) more.getAdapter().getView(1, null, more).findViewById(R.id.tv_category_more_text)).getText().toString());

		// Position 1 is clicked with id 4. Its category must move into the fourth title, and the
		// pager must go to page 3 and load that category's news.
		more.performItemClick(more.getAdapter().getView(1, null, more), 1, 4);
		assertEquals("娱乐", ((TextView) main.findViewById(R.id.categorytext4)).getText().toString());
		assertEquals(3, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("电台年度晚会举行", waitForTitles(main.findViewById(R.id.frame_listview_cat4), 2).get(0));
		// The category that the fourth tab held before now takes position 1 of the "more" list, so
		// the two categories swap places.
		assertEquals("财经", ((TextView) more.getAdapter().getView(1, null, more).findViewById(R.id.tv_category_more_text)).getText().toString());
	}
}
