/*
 * The start, run by `mvn -q test -Dtest=NewsStart`: starts the stand-in news server with its
 * sample data, launches NewsSplashActivity in Robolectric (the app's host here), follows the app's
 * own flow into MainActivity and prints what the main screen shows.
 */
package newsserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1039.news.MainActivity;
import com.fm1039.news.NewsSplashActivity;
import com.fm1039.news.R;
import com.fm1039.news.bean.NewsIntro;
import com.fm1039.news.bean.SlideNews;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsStart {

	@Test
	public void start() throws Exception {
		NewsServer server = new NewsServer(new File("stubs/news-data.json"), 0);
		System.setProperty("news.server", server.url());
		try {
			NewsSplashActivity splash = Robolectric.buildActivity(NewsSplashActivity.class).setup().get();
			Intent intent = waitFor(() -> shadowOf(splash).getNextStartedActivity());
			MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			ListView list = main.findViewById(R.id.frame_listview_cat1);
			AdapterView<?> gallery = main.findViewById(R.id.mg_img_gallery);
			waitFor(() -> countOf(list.getAdapter(), NewsIntro.class) > 0 && countOf(gallery.getAdapter(), SlideNews.class) > 0 ? true : null);
			StringBuilder out = new StringBuilder("Tabs:");
			for (int id : new int[] { R.id.categorytext1, R.id.categorytext2, R.id.categorytext3, R.id.categorytext4, R.id.moretext })
				out.append(" [").append(((TextView) main.findViewById(id)).getText()).append(']');
			out.append("\nNews (").append(((TextView) main.findViewById(R.id.categorytext1)).getText()).append("):");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof NewsIntro)
					out.append("\n  ").append(((NewsIntro) list.getAdapter().getItem(i)).getTitle());
			}
			out.append("\nSlides:");
			for (int i = 0; i < gallery.getAdapter().getCount(); i++)
				out.append("\n  ").append(((SlideNews) gallery.getAdapter().getItem(i)).getTitle());
			System.out.println(out);
		} finally {
			server.stop();
		}
	}

	private static int countOf(Adapter adapter, Class<?> type) {
		int n = 0;
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i)))
				n++;
		}
		return n;
	}

	/**
	 * Runs the main looper until the call answers something other than null (10 s at most), as the
	 * app's background tasks post their results there.
	 */
	public static <T> T waitFor(Callable<T> call) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			T value = call.call();
			if (value != null)
				return value;
		}
		throw new AssertionError("timed out waiting");
	}
}
