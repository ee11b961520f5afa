/*
 * Base class for the Robolectric tests. Before each test it starts a fresh local news server from
 * stubs/news-data.json and publishes the server's URL as the news.server system property, and it
 * stops the server afterwards. Tests change the answers by editing server.data(). The helpers wait
 * for results that arrive asynchronously: the callables passed to waitFor return null while their
 * condition is unmet and a value once it holds. launchMain and next follow started intents from
 * one activity to the next.
 */
package com.fm1039.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fm1039.news.bean.NewsIntro;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import newsserver.NewsServer;
import newsserver.NewsStart;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the stand-in news server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class NewsTestBase {
	/**
	 * Replaced before every test, so no server data edited by one test carries over to the next.
	 */
	protected NewsServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; url() reports the port actually bound.
		server = new NewsServer(new File("stubs/news-data.json"), 0);
		// This is set before any activity is built, because activities are built only in the test
		// bodies that run after this method.
		System.setProperty("news.server", server.url());
	}

	@After
	public void stopServer() {
		// Stopping the server after each test frees its port and its listener thread.
		server.stop();
	}

	protected static <T> T waitFor(Callable<T> call) throws Exception {
		return NewsStart.waitFor(call);
	}

	/** The next screen the activity started, built from its intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started intent
		// is seen by only one caller.
		Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		// The next activity is built with the received intent, so it gets the same extras the app
		// passed.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the app from its splash screen and follows it into MainActivity. */
	protected MainActivity launchMain() throws Exception {
		return next(Robolectric.buildActivity(NewsSplashActivity.class).setup().get(), MainActivity.class);
	}

	protected static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// The adapter is checked on every pass, so a list with no adapter yet gives an empty list
		// instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Header and footer rows do not hold NewsIntro items, so only news titles are
			// collected.
			if (list.getAdapter().getItem(i) instanceof NewsIntro)
				titles.add(((NewsIntro) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** Waits until the list shows the given number of news. */
	protected static List<String> waitForTitles(ListView list, int count) throws Exception {
		// The count must match exactly, so both too few and too many news keep the wait going.
		return waitFor(() -> titles(list).size() == count ? titles(list) : null);
	}
}
